/*
 * Feeds the home screen list. Position 0 is a header showing weather, today's date and four fuel
 * prices. Each later position shows one car with its series image, license, insurance expiry and
 * violation count; when there are no cars, a single placeholder row appears instead. getItemCount,
 * getItemViewType and the minus-one offset used in binding and clicks must agree that car i sits
 * at position i+1. Header buttons open the insurance, violation-query, wiki and add-car screens.
 * Tapping a car row opens CarDetailActivity with a shared-element transition and the car's index.
 */
package com.dg11185.car.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.Oil;
import com.dg11185.car.db.bean.Weather;
import com.dg11185.car.home.car.CarDetailActivity;
import com.dg11185.car.home.car.CarEditActivity;
import com.dg11185.car.home.car.VrQueryActivity;
import com.dg11185.car.home.insurance.CarInfoStep1Activity;
import com.dg11185.car.home.wiki.WikiCategoryActivity;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

//车牌，车险到期日，车类型logo，天气，油价，违章条数
class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Row type codes. The header is always at position 0, and the empty type only occurs at
     * position 1 when carList is empty.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_EMPTY = 1;
    private static final int VIEW_CAR = 2;

    private LayoutInflater inflater;
    private List<Car> carList;
    private List<Oil> oilList;
    private Weather mWeather;
    /**
     * Formats the current date as month, day and Chinese weekday name, for example 3月5日 星期四.
     */
    private SimpleDateFormat sdf;
    /**
     * Used for inflating layouts and for starting screens. onClick casts it to AppCompatActivity
     * for the car transition, so it must be one.
     */
    private Context mContext;

    HomeAdapter(Context context, List<Car> carList, List<Oil> oilList, Weather weather) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.carList = carList;
        this.oilList = oilList;
        mWeather = weather;
        sdf = new SimpleDateFormat("M月d日 EEEE", Locale.CHINA);
    }

    //位置0为头部，返回VIEW_HEADER；没有车辆信息时位置1为空视图，返回VIEW_EMPTY；其余为VIEW_CAR
    @Override
    public int getItemViewType(int position) {
        // Example: with no cars, positions 0 and 1 give HEADER and EMPTY; with two cars, positions
        // 0, 1 and 2 give HEADER, CAR and CAR.
        int viewType = VIEW_CAR;
        if (position == 0) {
            viewType = VIEW_HEADER;
        } else if (carList.size() == 0 && position == 1) {
            viewType = VIEW_EMPTY;
        }
        return viewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        // Empty and car rows share item_home_car. The ViewHolder only wires views for VIEW_CAR, so
        // an empty row keeps the layout's default contents and has no click handler.
        switch (viewType) {
            case VIEW_HEADER:
                rootView = inflater.inflate(R.layout.item_home_head, parent, false);
                break;
            case VIEW_CAR:
            case VIEW_EMPTY:
            default:
                rootView = inflater.inflate(R.layout.item_home_car, parent, false);
                break;
        }
        return new ViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The type is recomputed from the position. VIEW_EMPTY matches neither branch, so it binds
        // nothing.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_HEADER) {

            // When weather is unavailable, a sunny background and icon with 天气未知 are shown
            // instead; the date is still filled in either way.
            if (mWeather.isEnable()) {
                holder.view_weather.setBackgroundResource(mWeather.getBackgroundRes());
                holder.view_icon.setBackgroundResource(mWeather.getIconRes());
                holder.tv_temperature.setText(String.format(Locale.CHINA, "%s %s", mWeather.temperature, mWeather.getWeather()));
                // The date is read at bind time, so the header shows the date of its most recent
                // bind.
                holder.tv_date.setText(sdf.format(System.currentTimeMillis()));
                holder.tv_wash.setText(String.format(Locale.CHINA, "%s洗车", mWeather.washCar));
            } else {
                holder.view_weather.setBackgroundResource(R.drawable.bg_weather_sunny);
                holder.view_icon.setBackgroundResource(R.drawable.ic_weather_00_day);
                holder.tv_temperature.setText("天气未知");
                holder.tv_date.setText(sdf.format(System.currentTimeMillis()));
                holder.tv_wash.setText("");
            }

            // Prices are taken by index: 0, 1 and 2 for 90#, 93# and 97# petrol, and 3 for 0#
            // diesel, so the list must be in that order. Entries past the fourth are ignored, and
            // a null or shorter list shows 0.00 everywhere.
            if(oilList != null && oilList.size() >= 4) {
                holder.tv_petrol_90.setText(oilList.get(0).price);
                holder.tv_petrol_93.setText(oilList.get(1).price);
                holder.tv_petrol_97.setText(oilList.get(2).price);
                holder.tv_oil.setText(oilList.get(3).price);
            } else {
                holder.tv_petrol_90.setText("0.00");
                holder.tv_petrol_93.setText("0.00");
                holder.tv_petrol_97.setText("0.00");
                holder.tv_oil.setText("0.00");
            }

        } else if (viewType == VIEW_CAR) {

            // Subtracts one for the header, so position 1 is carList index 0.
            Car car = carList.get(position - 1);
            ImageLoader.getInstance().displayImage(car.series.displayUrl, holder.iv_icon, ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
            holder.tv_license.setText(car.license);
            // A null or empty expiry shows 未知 rather than an empty date.
            if(car.insExpiry != null && car.insExpiry.length() > 0) {
                holder.tv_expiry.setText(String.format(Locale.CHINA, "车险到期：%s", car.insExpiry));
            } else {
                holder.tv_expiry.setText("车险到期：未知");
            }
            holder.tv_vr_total.setText(String.format(Locale.CHINA, "违章总数：%d", car.vrTotalCount));
        }
    }

    @Override
    public int getItemCount() {
        // Example: 0 cars gives 2 rows (header plus placeholder); 3 cars gives 4 rows (header plus
        // one per car).
        return carList.size() == 0 ? 2 : carList.size() + 1;
    }

    /**
     * One holder class serves all three row types. Only the fields for its own type are looked up;
     * the rest stay null, and an empty row sets none of them.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_icon;
        TextView tv_license;
        TextView tv_expiry;
        TextView tv_vr_total;
        TextView tv_vr_pending;

        TextView tv_temperature;//温度天气
        TextView tv_date;//日期星期
        TextView tv_wash;//洗车状态

        TextView tv_petrol_90;//90#汽油
        TextView tv_petrol_93;//93#汽油
        TextView tv_petrol_97;//97#汽油
        TextView tv_oil;//0#柴油

        View view_weather;//天气背景
        View view_icon;//天气图标

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_HEADER) {
                view_weather = itemView.findViewById(R.id.home_weather);
                view_icon = itemView.findViewById(R.id.home_weather_icon);

                tv_temperature = (TextView) itemView.findViewById(R.id.home_weather_temperature);
                tv_date = (TextView) itemView.findViewById(R.id.home_weather_date);
                tv_wash = (TextView) itemView.findViewById(R.id.home_weather_wash);

                tv_oil = (TextView) itemView.findViewById(R.id.home_oil);
                tv_petrol_90 = (TextView) itemView.findViewById(R.id.home_petrol_90);
                tv_petrol_93 = (TextView) itemView.findViewById(R.id.home_petrol_93);
                tv_petrol_97 = (TextView) itemView.findViewById(R.id.home_petrol_97);

                // The holder itself is the listener; onClick tells the buttons apart by view id.
                itemView.findViewById(R.id.home_insurance).setOnClickListener(this);
                itemView.findViewById(R.id.home_violate_regulation).setOnClickListener(this);
                itemView.findViewById(R.id.home_wiki).setOnClickListener(this);
                itemView.findViewById(R.id.home_add_car).setOnClickListener(this);

            } else if (viewType == VIEW_CAR) {
                // The whole row listens, and onClick matches it against R.id.car_item, so that
                // must be the id of item_home_car's root view for the tap to do anything.
                itemView.setOnClickListener(this);
                iv_icon = (ImageView) itemView.findViewById(R.id.car_icon);
                tv_license = (TextView) itemView.findViewById(R.id.car_license);
                tv_expiry = (TextView) itemView.findViewById(R.id.car_insurance_expiry);
                tv_vr_total = (TextView) itemView.findViewById(R.id.car_vr_total);
                tv_vr_pending = (TextView) itemView.findViewById(R.id.car_vr_pending);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update is pending;
            // the position checks below then skip the action.
            final int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.car_item:
                    if (position > 0 && carList.size() > 0) {
                        AppCompatActivity activity = (AppCompatActivity) mContext;
                        // Pairs the car icon with the name transition_img so that it can animate
                        // into the matching view on the detail screen.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View, String>(iv_icon, "transition_img"));
                        Intent intent = new Intent(activity, CarDetailActivity.class);
                        // Converts the list position to a carList index; for example, tapping
                        // position 3 sends CAR_POSITION 2.
                        int carPosition = position - 1;
                        intent.putExtra("CAR_POSITION", carPosition);
                        ActivityCompat.startActivity(activity, intent, options.toBundle());
                    }
                    break;

                case R.id.home_insurance:
                    // Header buttons act only when the holder is still bound at position 0.
                    if (position == 0) {
                        mContext.startActivity(new Intent(mContext, CarInfoStep1Activity.class));
                    }
                    break;
                case R.id.home_violate_regulation:
                    if (position == 0) {
                        mContext.startActivity(new Intent(mContext, VrQueryActivity.class));
                    }
                    break;
                case R.id.home_wiki:
                    if (position == 0) {
                        mContext.startActivity(new Intent(mContext, WikiCategoryActivity.class));
                    }
                    break;
                case R.id.home_add_car:
                    if (position == 0) {
                        mContext.startActivity(new Intent(mContext, CarEditActivity.class));
                    }
                    break;
            }
        }
    }
}
