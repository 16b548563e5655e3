/*
 * Shows one row per expense type in a RecyclerView, with its name, icon, amount and a progress bar
 * that animates to the amount's share of the largest amount seen. The constructor takes the first
 * list entry's typeMoney as the starting scale. Binding raises that scale whenever a larger amount
 * appears, so rows bound earlier may have used a smaller maximum.
 */
package com.dg11185.car.record;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.ui.RoundCornerProgressBar;

import java.util.List;

class AnnualAdapter extends RecyclerView.Adapter<AnnualAdapter.AnnualHolder> {
    private LayoutInflater layoutInflater;
    private List<ReportBean> list = null;
    /**
     * Amount that fills the bar to 100; it starts as the first item's typeMoney and can only grow
     * as rows bind.
     */
    private double maxMoney;


    AnnualAdapter(Context context, List<ReportBean> list) {
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        // A null or empty list leaves the scale at 0 until a row binds.
        if(list != null && list.size() > 0){
            this.maxMoney = list.get(0).typeMoney;
        }else{
            maxMoney = 0;
        }
    }

    @Override
    public AnnualHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View annualView = layoutInflater.inflate(R.layout.item_annual_statement, parent, false);
        return new AnnualHolder(annualView);
    }

    @Override
    public void onBindViewHolder(final AnnualHolder holder, int position) {
        ReportBean reportBean = list.get(position);

        //确定最大金额
        if(reportBean.typeMoney > maxMoney){
            maxMoney = reportBean.typeMoney;
        }
        holder.type.setText(reportBean.typeName);
        holder.typeImg.setImageResource(RecordData.typeMap.get(reportBean.typeId));
        // Maps the amount onto 30..100 so that even small amounts show a visible bar: with
        // maxMoney 500, an amount of 250 gives 30 + 35 = 65, and the maximum itself gives 100.
        holder.progressBar.setProgress((int)(30 + reportBean.typeMoney * 70 / maxMoney));
        holder.progressBar.setProgressColor(RecordData.colorMap.get(reportBean.typeId));
        // The animation ends at the same scaled value as the static progress set above.
        final ValueAnimator animator = ValueAnimator.ofFloat(1f, (float) (30 + reportBean.typeMoney * 70 / maxMoney));
        animator.setTarget(holder.progressBar);
        animator.setDuration(1800).start();
        animator.setEvaluator(new TypeEvaluator<Float>() {
            // fraction：动画完成度，0~1， startValue：整个动画过程开始值，endValue：结束值
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                // Ignores startValue, so the bar grows linearly from 0 to endValue: at fraction
                // 0.5 with endValue 65 it shows 32.5.
                return endValue * fraction;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated float into the bar, replacing the value set
                // before the animation began.
                holder.progressBar.setProgress((float) animation.getAnimatedValue());
            }
        });
        holder.cost.setText("￥" + reportBean.typeMoney);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class AnnualHolder extends RecyclerView.ViewHolder {
        private TextView type;
        private RoundCornerProgressBar progressBar;
        private TextView cost;
        private ImageView typeImg;

        /**
         * Looks up the row's views once per holder, so binding only has to set their values.
         */
        AnnualHolder(View itemView) {
            super(itemView);
            typeImg = (ImageView)itemView.findViewById(R.id.type_img);
            type = (TextView) itemView.findViewById(R.id.type);
            progressBar = (RoundCornerProgressBar) itemView.findViewById(R.id.progress_bar);
            cost = (TextView) itemView.findViewById(R.id.cost);
        }
    }

}
