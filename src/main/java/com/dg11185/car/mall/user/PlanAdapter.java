/*
 * Builds a scrolling list made of a car header, one checkable row per quote plan and a fixed
 * footer; the plan rows form a single-choice group. Rows map to planList with an offset of one for
 * the header. The checked state lives in each Plan rather than in the views, so toggling a box
 * updates the Plan objects and then rebinds every row. Only the checked plan shows its price list.
 */
package com.dg11185.car.mall.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.InsCar;
import com.dg11185.car.db.bean.Plan;
import com.dg11185.car.util.Tools;

import java.util.List;

class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder>{
    private static final int VIEW_TYPE_HEAD = 0;
    private static final int VIEW_TYPE_LIST = 1;
    private static final int VIEW_TYPE_FOOT = 2;

    private Activity activity;
    private List<Plan> planList;
    private LayoutInflater inflater;
    private InsCar insCar;

    PlanAdapter(Activity activity, InsCar insCar, List<Plan> planList) {
        this.planList = planList;
        this.activity = activity;
        this.insCar = insCar;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // With three plans, position 0 is the header, positions 1 to 3 are plans and position 4 is
        // the footer.
        return position == 0 ? VIEW_TYPE_HEAD : position <= planList.size() ? VIEW_TYPE_LIST : VIEW_TYPE_FOOT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        switch (viewType) {
            case VIEW_TYPE_HEAD:
                rootView = inflater.inflate(R.layout.layout_insurance_car, parent, false);
                break;
            case VIEW_TYPE_LIST:
                rootView = inflater.inflate(R.layout.layout_insurance_quoted_type, parent, false);
                break;
            default:
                rootView = inflater.inflate(R.layout.layout_insurance_warning, parent, false);
                break;
        }

        return new ViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The footer has no case here, so its inflated layout is shown as is.
        switch (getItemViewType(position)){
            case VIEW_TYPE_HEAD:
                holder.tv_license.setText(insCar.license);
                holder.tv_reg_date.setText(String.format("注册时间：%s", insCar.regDate));
                holder.tv_frame.setText(String.format("车架号：%s", insCar.frameCode));
                holder.tv_engine.setText(String.format("发动机号：%s", insCar.engineCode));
                holder.tv_type.setText(String.format("品牌型号：%s", insCar.carType));
                break;
            case VIEW_TYPE_LIST:
                Plan plan = planList.get(position - 1);
                holder.checkBox.setText(plan.name);
                // The box is set only on a mismatch, so a recycled checkbox fires its listener
                // only when the shown state must change. That listener then finds plan.checked
                // already equal and does not notify again.
                if (holder.checkBox.isChecked() != plan.checked) {
                    holder.checkBox.setChecked(plan.checked);
                }
                // An adapter is attached only for a checked plan that has prices. Otherwise the
                // line below hides the list, whatever adapter it still holds.
                if (plan.checked && plan.insPriceList.size() > 0) {
                    holder.listView.setAdapter(new InsPriceAdapter(activity, plan.insPriceList));
                }
                holder.listView.setVisibility(plan.checked ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the footer.
        return planList.size() + 2;
    }

    /**
     * Fields for the row types not being built stay null; only the matching bind case uses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{

        TextView tv_license;
        TextView tv_reg_date;
        TextView tv_frame;
        TextView tv_engine;
        TextView tv_type;
        CheckBox checkBox;
        ListView listView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    tv_license = (TextView) itemView.findViewById(R.id.car_license);
                    tv_reg_date = (TextView) itemView.findViewById(R.id.register_date);
                    tv_frame = (TextView) itemView.findViewById(R.id.car_frame_code);
                    tv_engine = (TextView) itemView.findViewById(R.id.car_engine_code);
                    tv_type = (TextView) itemView.findViewById(R.id.car_type);
                    break;
                case VIEW_TYPE_LIST:
                    checkBox = (CheckBox) itemView.findViewById(R.id.quoted_plan);
                    checkBox.setTag(getAdapterPosition());
                    checkBox.setOnCheckedChangeListener(this);
                    listView = (ListView) itemView.findViewById(R.id.list);
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // getLayoutPosition minus one maps the row back to its plan, matching the offset used
            // in onBindViewHolder.
            Plan plan = planList.get(getLayoutPosition() - 1);
            if (isChecked) {
                // A disabled plan is refused: the toast is shown and the box is unchecked. This
                // re-enters the method with isChecked false, but plan.checked is already false by
                // then, so nothing is redrawn.
                if (!plan.enable) {
                    Tools.showToast(String.format("暂无%s记录哦", plan.name));
                    buttonView.setChecked(false);
                    plan.checked = false;
                    return;
                }

                // Keeps at most one plan checked by clearing every other plan's flag before this
                // one is set.
                for (Plan p : planList) {
                    if (p != plan) {
                        p.checked = false;
                    }
                }
            }

            // notifyDataSetChanged rebinds all rows, so the other boxes uncheck and this plan's
            // price list appears or hides. It runs only when the flag actually changes, which
            // stops the rebind from looping back through setChecked.
            if (plan.checked != isChecked) {
                plan.checked = isChecked;
                PlanAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
