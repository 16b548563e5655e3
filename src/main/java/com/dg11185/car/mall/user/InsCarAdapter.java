/*
 * Fills RecyclerView rows with insured cars, showing licence, frame code, engine code and a
 * formatted quote time. Each ViewHolder listens for clicks on its whole row. A click looks up the
 * car at the row's current position and opens QuotedHistoryActivity with that car in the
 * INSURANCE_CAR extra.
 */
package com.dg11185.car.mall.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsCar;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 保险-选择车辆
 */
class InsCarAdapter extends RecyclerView.Adapter<InsCarAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<InsCar> carList;
    /**
     * One formatter, created in the constructor, is reused to render the quote time in every bound
     * row.
     */
    private SimpleDateFormat sdf;
    /**
     * Kept so row clicks can build and start the intent from this context.
     */
    private Context mContext;

    InsCarAdapter(Context context, List<InsCar> dataList) {
        mInflater = LayoutInflater.from(context);
        carList = dataList;
        mContext = context;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    @SuppressWarnings("ConstantConditions")
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv_portrait;
        TextView tv_licence;
        TextView tv_frame;
        TextView tv_engine;
        TextView tv_time;

        public ViewHolder(View view) {
            super(view);
            // The listener is set once when the holder is created and stays with the row view as
            // it is rebound to other cars.
            view.setOnClickListener(this);
            iv_portrait = (ImageView) view.findViewById(R.id.car_portrait);
            tv_licence = (TextView) view.findViewById(R.id.car_license);
            tv_frame = (TextView) view.findViewById(R.id.car_frame_code);
            tv_engine = (TextView) view.findViewById(R.id.car_engine_code);
            tv_time = (TextView) view.findViewById(R.id.car_quote_time);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current place in the layout, so the car fetched
            // matches the row the user tapped.
            InsCar insCar = carList.get(getLayoutPosition());
            Intent intent = new Intent(mContext, QuotedHistoryActivity.class);
            // Putting an InsCar into the intent requires it to be Serializable or Parcelable, as
            // putExtra accepts no other object type.
            intent.putExtra("INSURANCE_CAR", insCar);
            mContext.startActivity(intent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.item_insurance_car, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InsCar insCar = carList.get(position);
        holder.tv_licence.setText(insCar.license);
        holder.tv_frame.setText(String.format("车架号：%s", insCar.frameCode));
        holder.tv_engine.setText(String.format("发动机号：%s", insCar.engineCode));
        // SimpleDateFormat.format(Object) accepts a Date or a Number here; quoteTime of another
        // type throws IllegalArgumentException.
        holder.tv_time.setText(String.format("报价时间：%s", sdf.format(insCar.quoteTime)));
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }
}
