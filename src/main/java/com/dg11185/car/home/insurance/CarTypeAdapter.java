/*
 * Shows a list of car models in a RecyclerView and hands the tapped model back to whoever asked
 * for it. Each row formats the model's description, launch year, displacement, seat count and
 * price, and shows "暂无" when a value is missing or zero. A tap takes one of two paths. Without a
 * dialog, the model's name, number and seat count go back to the hosting Activity as its result,
 * and that Activity finishes. With a dialog, the model is stored on the dialog's company and the
 * dialog is dismissed. The adapter keeps the caller's list by reference, so changes the caller
 * makes to that list show here once notified.
 */
package com.dg11185.car.home.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.CarType;
import com.dg11185.ui.CarTypeDialog;

import java.util.List;
import java.util.Locale;

/**
 * 车型选择结果列表
 */
public class CarTypeAdapter extends RecyclerView.Adapter<CarTypeAdapter.ViewHolder> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Caller-owned list; rows are read from it by position at bind time and at click time.
     */
    private List<CarType> carTypeList;
    /**
     * When null, a tap returns the result to the Activity; otherwise the tap writes into this
     * dialog's company.
     */
    private CarTypeDialog mDialog;

    public CarTypeAdapter(Context context, List<CarType> list, CarTypeDialog dialog) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        carTypeList = list;
        mDialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mLayoutInflater.inflate(R.layout.item_car_type, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CarType carType = carTypeList.get(position);

        holder.tv_title.setText(carType.getTitle());
        // A null or empty description shows "暂无"; otherwise each single space becomes three tabs,
        // to widen the gaps between words.
        holder.tv_description.setText(String.format(Locale.CHINA, "品牌描述：%s",
                (carType.modelDescription == null || carType.modelDescription.length() == 0) ? "暂无" :
                        carType.modelDescription.replaceAll(" ", "\t\t\t")));
        // Needs at least four characters and keeps only the first four. For example, "2015-06"
        // shows as "2015年", while null or "201" shows "暂无".
        holder.tv_market.setText(String.format(Locale.CHINA, "上市年份：%s",
                (carType.marketTime == null || carType.marketTime.length() < 4)
                        ? "暂无" : carType.marketTime.substring(0, 4) + "年"));
        // Zero is treated as unknown here and in the seat and price lines below, so a real value
        // of 0 also shows "暂无".
        holder.tv_gas.setText(String.format(Locale.CHINA, "排量大小：%s", carType.gasOut == 0 ? "暂无" : carType.gasOut + "毫升"));
        holder.tv_load_limit.setText(String.format(Locale.CHINA, "核载人数：%s", carType.limitLoadPerson == 0 ? "暂无" : carType.limitLoadPerson + "座"));
        holder.tv_price.setText(String.format(Locale.CHINA, "参考价格：%s", carType.newCarPrice == 0 ? "暂无" : carType.newCarPrice + "元"));
    }

    @Override
    public int getItemCount() {
        return carTypeList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * Non-static inner class, so the click handler can read the adapter's list, context and dialog
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_title;
        TextView tv_description;
        TextView tv_market;
        TextView tv_gas;
        TextView tv_load_limit;
        TextView tv_price;

        public ViewHolder(View view) {
            super(view);

            /* 绑定View相关事件 */
            view.findViewById(R.id.item_car_layout).setOnClickListener(this);

            tv_title = (TextView) view.findViewById(R.id.car_title);
            tv_description = (TextView) view.findViewById(R.id.car_description);
            tv_market = (TextView) view.findViewById(R.id.car_market);
            tv_gas = (TextView) view.findViewById(R.id.car_gas);
            tv_load_limit = (TextView) view.findViewById(R.id.car_load_limit);
            tv_price = (TextView) view.findViewById(R.id.car_price);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_car_layout: {
                    // getLayoutPosition maps the clicked holder back to its current index in
                    // carTypeList.
                    CarType carType = carTypeList.get(getLayoutPosition());
                    if (mDialog == null) {  // 无对话框时直接返回结果给Activity
                        // If the context is not an Activity, there is nowhere to deliver a result,
                        // so the tap does nothing.
                        if (mContext instanceof Activity) {
                            Intent intent = new Intent();
                            intent.putExtra("MODEL_NAME", carType.modelName);
                            intent.putExtra("MODEL_NO", carType.modelNo);
                            // The seat count is formatted without the zero check used for display.
                            // For example, 5 becomes "5人", and 0 becomes "0人".
                            intent.putExtra("MODEL_PASSENGERS", String.format(Locale.CHINA, "%d人", carType.limitLoadPerson));

                            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                            ((Activity) mContext).finish();
                        }
                    } else {  // 将车型设置到对话框所属的保险公司
                        // The company is the one the dialog was opened for; dismissing the dialog
                        // fires whatever dismiss listener its creator registered.
                        mDialog.company.carType = carType;
                        mDialog.dismiss();
                    }
                    break;
                }
            }
        }
    }
}
