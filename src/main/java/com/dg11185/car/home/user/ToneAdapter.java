/*
 * Lists the tone names from the setting_tones string array and checks the entry whose index equals
 * the shared SettingData tonePosition. Tapping a row stores its position there, redraws every row
 * so only one stays checked, and plays a spoken sample of that tone through the given TtsHelper.
 */
package com.dg11185.car.home.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dg11185.car.R;
import com.dg11185.car.data.SettingData;
import com.dg11185.car.record.ifytek.TtsHelper;

class ToneAdapter extends RecyclerView.Adapter<ToneAdapter.ViewHolder>
{
    private TtsHelper mTtsHelper;
    private LayoutInflater mInflater;
    private String[] tones;

    public ToneAdapter(Activity context, TtsHelper ttsHelper)
    {
        this.mTtsHelper = ttsHelper;
        mInflater = LayoutInflater.from(context);

        tones = context.getResources().getStringArray(R.array.setting_tones);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View rootView = mInflater.inflate(R.layout.item_setting_tone, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.ctv.setText(tones[position]);
        // Only the row at tonePosition is checked; a value outside 0 to length-1 checks none.
        holder.ctv.setChecked(position == SettingData.getInstance().tonePosition);
    }

    @Override
    public int getItemCount()
    {
        return tones.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        CheckedTextView ctv;

        public ViewHolder(View rootView)
        {
            super(rootView);

            ctv = (CheckedTextView)rootView.findViewById(R.id.tone_name);
            ctv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tone_name:
                    SettingData.getInstance().tonePosition = getLayoutPosition();
                    // A full refresh is needed because the row that was checked before must also
                    // be rebound to clear its mark.
                    notifyDataSetChanged();

                    mTtsHelper.startSpeaking("我是" + tones[SettingData.getInstance().tonePosition]);
                    break;
            }
        }
    }
}
