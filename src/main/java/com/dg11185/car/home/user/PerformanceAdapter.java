/*
 * Binds performance records to rows that show a colored type label, the creation time and the
 * points. On a row click it opens a bottom dialog whose layout matches the record type. The click
 * handler reads the type from the label text set in onBindViewHolder, so the labels and the layout
 * choice must stay in step. After showing the dialog, it passes the dialog view and row position
 * to the DialogActionListener, which loads and fills in the details.
 */
package com.dg11185.car.home.user;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.MyPerformance;

import java.util.List;

class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.PerformanceHolder> {
    interface DialogActionListener{
        void onItemClick(View view,int position);
        void onItemLongClick(View view,int position);
    }
    private LayoutInflater layoutInflater;
    private List<MyPerformance> list;
    private Context context;
    /**
     * perfType codes: 1 is car insurance, 2 is group buying and 3 is a discount. Being final with
     * constant values lets them serve as switch labels.
     */
    private final int insurance = 1;
    private final int group = 2;
    private final int favor = 3;
    private DialogActionListener dialogActionListener;

    public PerformanceAdapter(Context context, List<MyPerformance> list) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }


    /**
     * Keeps the given list reference rather than copying it, so later in-place changes by the
     * caller show up after a notify.
     */
    public void resetData(List<MyPerformance> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public PerformanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PerformanceHolder(layoutInflater.inflate(R.layout.item_my_performance_project, parent, false));
    }


    @Override
    public void onBindViewHolder(PerformanceHolder holder, int position) {
        MyPerformance myperformance = list.get(position);
        switch (myperformance.perfType) {
            case insurance:
                holder.perfType.setTextColor(context.getResources().getColor(R.color.primary_yellow));
                holder.perfType.setText("车险");
                break;
            case group:
                holder.perfType.setTextColor(context.getResources().getColor(R.color.primary));
                holder.perfType.setText("团购");
                break;
            case favor:
                holder.perfType.setTextColor(context.getResources().getColor(R.color.primary));
                holder.perfType.setText("优惠");
                break;
            default:
                break;
        }
        holder.createTime.setText(myperformance.createTime);
        holder.points.setText(myperformance.points);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PerformanceHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView perfType;
        private TextView createTime;
        private TextView points;

        PerformanceHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            perfType = (TextView) itemView.findViewById(R.id.perfType);
            createTime = (TextView) itemView.findViewById(R.id.createTime);
            points = (TextView) itemView.findViewById(R.id.points);
        }

        @Override
        public void onClick(View v) {
            // A row that is being removed or is not yet laid out has no position, and the listener
            // needs one to find the record.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            //点击弹出窗口展示业绩详细信息
            View performanceInfo = null;
            // The dialog layout is chosen from the displayed label text, so that text must equal
            // one of the strings set in onBindViewHolder.
            String perfType = ((TextView)v.findViewById(R.id.perfType)).getText().toString();
            if (perfType.equals("车险")) {  //车险业绩
                performanceInfo = LayoutInflater.from(context).inflate(R.layout.dialog_my_performance_income_insurance, null);

            }
            if (perfType.equals("团购")) { //团购业绩
                performanceInfo = LayoutInflater.from(context).inflate(R.layout.dialog_my_performance_income_group, null);
            }
            if (perfType.equals("优惠")) { //优惠业绩
                performanceInfo = LayoutInflater.from(context).inflate(R.layout.dialog_my_performance_income_favorite, null);
            }

            AlertDialog performanceInfoDialog = new AlertDialog.Builder(context, R.style.dialog).create();
            performanceInfoDialog.setView(performanceInfo);
            performanceInfoDialog.getWindow().setGravity(Gravity.BOTTOM);
            performanceInfoDialog.getWindow().setWindowAnimations(R.style.mypopwindow_anim_style);
            performanceInfoDialog.show();
            // Sized after show() so the dialog spans the full screen width at the bottom, with its
            // height fitting the content.
            performanceInfoDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(dialogActionListener!=null){
                // The listener receives the inflated dialog content rather than the row, so its
                // view lookups run against the dialog's views.
                dialogActionListener.onItemClick(performanceInfo,getAdapterPosition());
            }
        }
    }

    void setDialogActionListener(DialogActionListener dialogActionListener) {
        this.dialogActionListener = dialogActionListener;
    }
}
