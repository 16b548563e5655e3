/*
 * Lets the user pick the speech voice from a ToneAdapter list that shares one TtsHelper with this
 * activity. The choice is saved and the helper destroyed only when the activity stops while
 * finishing, so a stop caused by leaving for another app or screen keeps both alive.
 */
package com.dg11185.car.home.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.SettingData;
import com.dg11185.car.record.ifytek.TtsHelper;

/**
 * 语音播报：选择记账语音的发音人，选中后试读一句，离开时保存
 */
public class SettingToneActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private TtsHelper ttsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_setting_tone);
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        // new Handler() binds to the looper of the thread running onCreate, the main thread.
        ttsHelper = new TtsHelper(this, new Handler());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tone_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ToneAdapter(this, ttsHelper));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_tone;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing separates a real exit from a stop caused by the screen being covered; only
        // the exit saves settings and releases the speech helper.
        if (isFinishing()) {
            // 保存选中的发音人
            SettingData.getInstance().syncData();
            ttsHelper.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
