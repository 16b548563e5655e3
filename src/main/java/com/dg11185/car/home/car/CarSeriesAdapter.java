/*
 * A RecyclerView adapter that shows each car series with its name and logo. Tapping a row ends the
 * hosting activity with RESULT_OK and the tapped CarSeries in a CAR_SERIES extra, the key
 * CarEditActivity reads when its series request returns.
 */
package com.dg11185.car.home.car;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.CarSeries;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class CarSeriesAdapter extends RecyclerView.Adapter<CarSeriesAdapter.ViewHolder> {

    private List<CarSeries> list;

    private LayoutInflater mInflater;

    private Activity mActivity;

    /**
     * Keeps the caller's list reference itself; binding, counting and clicks all read it directly,
     * so any change to it needs a RecyclerView notify call.
     */
    CarSeriesAdapter(Activity activity, List<CarSeries> seriesList) {
        this.mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        list = seriesList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.item_car_series, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.iv_name.setText(list.get(position).name);
        // The logo loads asynchronously through Universal Image Loader with the display options
        // from ImageLoaderConfig.init(2).
        ImageLoader.getInstance().displayImage(list.get(position).logo, holder.iv_logo,
                ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each row is its own click target; the listener is set once here rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_logo;

        private TextView iv_name;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            iv_logo = (ImageView) view.findViewById(R.id.series_logo);
            iv_name = (TextView) view.findViewById(R.id.series_name);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION arises when the row was removed or the data changed before the next
            // layout; the click is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CarSeries series = list.get(position);
            Intent intent = new Intent();
            intent.putExtra("CAR_SERIES", series);
            // The result goes to whichever activity started mActivity for a result.
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }
}
