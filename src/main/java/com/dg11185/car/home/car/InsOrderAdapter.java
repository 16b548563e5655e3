/*
 * Shows one car's insurance orders as a RecyclerView list whose rows depend on the load state.
 * While the car has no order list there is a progress or retry row; with an empty list there is a
 * prompt row; otherwise there is one row per order and then an add row. An ad row always comes
 * last. gainInsOrderData fetches the orders and stores them on the Car, clicks on rows open
 * InsOrderEditActivity or an InsLaunchDialog, and the ad row loads its own ads when its holder is
 * created.
 */
package com.dg11185.car.home.car;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Ad;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.InsOrderTiny;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsOrderTinyListHttpIn;
import com.dg11185.car.net.car.InsOrderTinyListHttpOut;
import com.dg11185.car.net.mall.AdHttpIn;
import com.dg11185.car.net.mall.AdHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.AdControl;
import com.dg11185.ui.InsLaunchDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The row layout follows from insOrderList and isLoading: null gives PROGRESS then AD, empty gives
 * EMPTY then AD, and n orders give n ITEM rows, one ADD row and one AD row.
 */
class InsOrderAdapter extends RecyclerView.Adapter<InsOrderAdapter.ViewHolder> {
    /**
     * The view-type constants are both the values getItemViewType returns and the keys
     * onCreateViewHolder and the ViewHolder constructor switch on, so all three switches must stay
     * in step.
     */
    private static final int VIEW_TYPE_PROGRESS = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_ADD = 3;
    private static final int VIEW_TYPE_AD = 4;

    private LayoutInflater mInflater;
    private CarInsFragment mFragment;
    private Car mCar;
    /**
     * Index of mCar in the user's garage, passed to InsOrderEditActivity as CAR_POSITION; it is
     * computed once, so it goes stale if the garage is reordered while this adapter lives.
     */
    private int carPosition;
    /**
     * Points at the same list object as mCar.insOrderList, so refilling one refills the other;
     * null means the orders are not loaded or the last load failed.
     */
    private List<InsOrderTiny> insOrderList;
    private List<Ad> adList;
    /**
     * True only while an order request is in flight; it picks the progress row's text and stops
     * the retry click from starting a second request.
     */
    private boolean isLoading;
    private SimpleDateFormat sdf;

    /**
     * Reuses orders already cached on the Car, and only starts a network load when the car has
     * none.
     */
    InsOrderAdapter(CarInsFragment fragment, Car car) {
        mFragment = fragment;
        mInflater = LayoutInflater.from(mFragment.getActivity());
        mCar = car;
        insOrderList = car.insOrderList;
        if (insOrderList == null) {
            gainInsOrderData();
        }
        adList = new ArrayList<>();
        sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        // indexOf matches by equals, so the result is -1 if the car is not in the garage.
        carPosition = UserData.getInstance().garage.indexOf(mCar);
    }

    /**
     * Always refetches, even when orders are already shown; on success the shared list is refilled
     * in place.
     */
    void reload() {
        gainInsOrderData();
    }

    /**
     * Marks the load as running, asks for the orders of this user and licence plate, and on either
     * result updates the Car, the fragment's empty view and the whole list.
     */
    private void gainInsOrderData() {
        isLoading = true;
        // Redraws row 0 so a retry row switches to its loading text; when orders are shown, row 0
        // is the first order and only gets rebound.
        notifyItemChanged(0);
        InsOrderTinyListHttpIn in = new InsOrderTinyListHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("carNumber", mCar.license, true);
        in.setActionListener(new HttpIn.ActionListener<InsOrderTinyListHttpOut>() {
            @Override
            public void onSuccess(InsOrderTinyListHttpOut result) {
                mFragment.setEmptyView(null, false);
                isLoading = false;
                // First load: the result list becomes the Car's cached list. Later loads keep the
                // existing list object, so every holder of that reference sees the new contents.
                if (mCar.insOrderList == null) {
                    mCar.insOrderList = result.list;
                    insOrderList = result.list;
                } else {
                    mCar.insOrderList.clear();
                    mCar.insOrderList.addAll(result.list);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo) {
                // A failure drops the cached orders, so getItemViewType falls back to the PROGRESS
                // row, which now shows the retry text because isLoading is false.
                mFragment.setEmptyView(errInfo, true);
                if (mCar.insOrderList != null) {
                    mCar.insOrderList = null;
                    insOrderList = null;
                }
                isLoading = false;
                notifyDataSetChanged();
            }
        });
        HttpClient.post(in);
    }

    /**
     * One holder class serves all five row types; only the fields for its type are set, and the
     * others stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_loading_state;
        View view_loading;
        TextView tv_ins_company;
        TextView tv_ins_info;
        TextView tv_ins_duration;
        ImageView iv_ins_state;

        CheckedTextView ctv_launch;
        AdControl adControl;

        /**
         * The type argument must match the layout inflated in onCreateViewHolder, because the view
         * ids looked up here differ between layouts.
         */
        ViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case VIEW_TYPE_PROGRESS:
                    tv_loading_state = (TextView) itemView.findViewById(R.id.progress_state);
                    view_loading = itemView.findViewById(R.id.progress_bar);
                    itemView.setOnClickListener(this);
                    break;
                case VIEW_TYPE_EMPTY:
                    tv_ins_info = (TextView) itemView.findViewById(R.id.insurance_order_info);
                    itemView.findViewById(R.id.insurance_order_launch).setOnClickListener(this);
                    tv_ins_info.setOnClickListener(this);
                    break;
                case VIEW_TYPE_ITEM:
                    itemView.findViewById(R.id.insurance_order_item).setOnClickListener(this);
                    itemView.findViewById(R.id.insurance_order_launch).setOnClickListener(this);
                    tv_ins_info = (TextView) itemView.findViewById(R.id.insurance_order_info);
                    iv_ins_state = (ImageView) itemView.findViewById(R.id.insurance_order_state);
                    ctv_launch = (CheckedTextView) itemView.findViewById(R.id.insurance_order_launch);
                    tv_ins_company = (TextView) itemView.findViewById(R.id.insurance_company);
                    tv_ins_duration = (TextView) itemView.findViewById(R.id.insurance_order_duration);
                    break;
                case VIEW_TYPE_ADD:
                    itemView.setOnClickListener(this);
                    break;
                case VIEW_TYPE_AD:
                    adControl = (AdControl) itemView.findViewById(R.id.ad_control);
                    // Ads are fetched each time an AD holder is created, not on bind; the results
                    // are appended to the adapter-wide adList.
                    gainAdData();
                    itemView.findViewById(R.id.ic_car_detail_ins_wiki).setOnClickListener(this);
                    itemView.findViewById(R.id.ic_car_detail_ins_accident).setOnClickListener(this);
                    break;
            }
        }

        /**
         * Requests the ads for the car_detail code and the current city's area; a failure is
         * ignored and leaves the ad row empty.
         */
        private void gainAdData() {
            AdHttpIn in = new AdHttpIn();
            in.addData("code", "car_detail", true);
            in.addData("areaNum", CityData.getInstance().currentCity.area, true);
            in.setActionListener(new HttpIn.ActionListener<AdHttpOut>() {
                @Override
                public void onSuccess(AdHttpOut result) {
                    // The shared adList also lets onBindViewHolder fill an AD holder that is
                    // rebound later.
                    adList.addAll(result.adList);
                    if (adControl != null && result.adList.size() > 0) {
                        adControl.initData(result.adList, 2.3006134f);
                    }
                }

                @Override
                public void onFailure(String errInfo) {
                }
            });
            HttpClient.post(in);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION appears when the row is being removed or the data changed after a layout
            // pass, so the click is dropped instead of indexing a stale position.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                // Retry only when no request is already in flight; while loading, the click does
                // nothing.
                case R.id.progress_view:
                    if (!isLoading) {
                        gainInsOrderData();
                    }
                    break;
                // Edits an existing order. ORDER_POSITION equals the list index because ITEM rows
                // start at position 0, and TRAFFIC_EXIST leaves out this order.
                case R.id.insurance_order_item: {
                    Intent intent = new Intent(mFragment.getActivity(), InsOrderEditActivity.class);
                    intent.putExtra("CAR_POSITION", carPosition);
                    intent.putExtra("ORDER_POSITION", position);
                    intent.putExtra("TRAFFIC_EXIST", isTrafficExist(insOrderList, position));
                    mFragment.startActivityForResult(intent, 0);
                }
                break;
                // From the empty-state prompt: opens the editor for a new order, and -1 makes
                // isTrafficExist check every order.
                case R.id.insurance_order_info: {
                    Intent intent = new Intent(mFragment.getActivity(), InsOrderEditActivity.class);
                    intent.putExtra("CAR_POSITION", carPosition);
                    intent.putExtra("TRAFFIC_EXIST", isTrafficExist(insOrderList, -1));
                    mFragment.startActivityForResult(intent, 0);
                }
                break;
                // The toggle is checked before the dialog opens and undone by the dialog's cancel
                // listener in showEditDialog.
                case R.id.insurance_order_launch:
                    ((CheckedTextView) v).toggle();
                    // Position 0 in an empty list is the EMPTY row, which has no order, so the
                    // dialog gets null; ITEM rows pass the order at their index.
                    if (insOrderList.size() == 0 && position == 0) {
                        showEditDialog((CheckedTextView) v, mCar, null);
                    } else {
                        showEditDialog((CheckedTextView) v, mCar, insOrderList.get(position));
                    }
                    break;
                case R.id.item_car_ins_add: {
                    Intent intent = new Intent(mFragment.getActivity(), InsOrderEditActivity.class);
                    intent.putExtra("CAR_POSITION", carPosition);
                    intent.putExtra("TRAFFIC_EXIST", isTrafficExist(insOrderList, -1));
                    mFragment.startActivityForResult(intent, 0);
                }
                break;
            }
        }

        /**
         * Returns true if any order other than the one at position has scope A or F and a positive
         * trafficRemainDays. Example: [F with 30 days, B] gives false for position 0 and true for
         * -1.
         */
        private boolean isTrafficExist(List<InsOrderTiny> list, int position) {
            boolean trafficExist = false;
            if (list != null && list.size() != 0) {
                int count = 0;

                for (InsOrderTiny item : list) {
                    // count is incremented on each pass, so the order whose index equals position
                    // is skipped; -1 never matches, so no order is skipped.
                    if (position == count++) {
                        continue;
                    }

                    if (item.quoteScope.equals("A") || item.quoteScope.equals("F")) {
                        if (item.trafficRemainDays > 0) {
                            trafficExist = true;
                            break;
                        }
                    }
                }
            }

            return trafficExist;
        }
    }

    /**
     * Example with 3 orders: positions 0 to 2 are ITEM, 3 is ADD, and 4 falls through to AD.
     */
    @Override
    public int getItemViewType(int position) {
        if (insOrderList == null) {
            if (position == 0) {
                return VIEW_TYPE_PROGRESS;
            }
        } else if (insOrderList.isEmpty()) {
            if (position == 0) {
                return VIEW_TYPE_EMPTY;
            }
        } else {
            if (position < insOrderList.size()) {
                return VIEW_TYPE_ITEM;
            } else if (position == insOrderList.size()) {
                return VIEW_TYPE_ADD;
            }
        }
        // Reached for every position not matched above, which includes position 1 in the null and
        // empty states.
        return VIEW_TYPE_AD;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case VIEW_TYPE_PROGRESS:
                itemView = mInflater.inflate(R.layout.item_car_detail_progress, parent, false);
                break;
            case VIEW_TYPE_EMPTY:
                itemView = mInflater.inflate(R.layout.item_car_ins_empty, parent, false);
                break;
            case VIEW_TYPE_ITEM:
                itemView = mInflater.inflate(R.layout.item_car_ins, parent, false);
                break;
            case VIEW_TYPE_ADD:
                itemView = mInflater.inflate(R.layout.item_car_ins_add, parent, false);
                break;
            default:
                itemView = mInflater.inflate(R.layout.item_car_ins_ad, parent, false);
                break;
        }
        return new ViewHolder(itemView, viewType);
    }

    /**
     * Binds rows by recomputing the type from the current data, so a row's look always follows
     * insOrderList and isLoading at bind time.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_PROGRESS:
                if (isLoading) {
                    holder.tv_loading_state.setText("正在查询，请稍后...");
                    holder.tv_loading_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.view_loading.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_loading_state.setText("网络出现问题，请点击重试！");
                    holder.tv_loading_state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insurance_warning, 0, 0, 0);
                    holder.tv_loading_state.setCompoundDrawablePadding((int) Tools.dp2px(mFragment.getActivity(), 8));
                    holder.view_loading.setVisibility(View.INVISIBLE);
                }
                break;
            case VIEW_TYPE_EMPTY:
                String info = "未检测到车辆投保信息，请补充！";
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(info);
                // Index 12 starts the last two characters before the final punctuation in this
                // 15-character prompt, so those two characters are coloured and underlined; these
                // offsets must change if the text changes.
                int start = 12;
                int end = start + 2;

                ssBuilder.setSpan(new ForegroundColorSpan(mFragment.getResources().getColor(R.color.primary_yellow)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssBuilder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_ins_info.setText(ssBuilder);
                break;
            case VIEW_TYPE_ITEM:
                InsOrderTiny order = insOrderList.get(position);
                int remainDays;
                String orderType;
                String durationInfo;

                // B uses the commercial-policy fields and F the compulsory traffic-policy fields;
                // any other scope, such as A, gets a generic label with the traffic fields.
                switch (order.quoteScope.toUpperCase()) {
                    case "B":
                        orderType = "商业险";
                        remainDays = order.commerceRemainDays;
                        durationInfo = String.format(Locale.CHINA, "保险起讫：%s-%s", sdf.format(order.commerceValidTime), sdf.format(order.commerceInvalidTime));
                        break;
                    case "F":
                        orderType = "交强险";
                        remainDays = order.trafficRemainDays;
                        durationInfo = String.format(Locale.CHINA, "保险起讫：%s-%s", sdf.format(order.trafficValidTime), sdf.format(order.trafficInvalidTime));
                        break;
                    default:
                        orderType = "车险";
                        remainDays = order.trafficRemainDays;
                        durationInfo = String.format(Locale.CHINA, "保险起讫：%s-%s", sdf.format(order.trafficValidTime), sdf.format(order.trafficInvalidTime));
                        break;
                }

                if (remainDays > 0) {
                    // Over 365 days left is shown as days until the policy starts: 400 becomes 35
                    // with the continue icon. From 1 to 365 days it is shown as days until expiry
                    // with the safeguard icon.
                    if (remainDays > 365) {
                        remainDays -= 365;
                        info = String.format(Locale.CHINA, "距%s生效剩 %d 天", orderType, remainDays);
                        holder.iv_ins_state.setImageResource(R.drawable.ic_ins_order_continue);
                    } else {
                        info = String.format(Locale.CHINA, "距%s到期剩 %d 天", orderType, remainDays);
                        holder.iv_ins_state.setImageResource(R.drawable.ic_ins_order_safeguard);
                    }

                    ssBuilder = new SpannableStringBuilder(info);

                    // The formatted text ends with a space and one character after the number, so
                    // end is length minus 2. Example: a 12-character text with 30 days gives end
                    // 10 and start 8, which covers exactly the digits.
                    end = ssBuilder.length() - 2;
                    start = end - String.valueOf(remainDays).length();

                    ssBuilder.setSpan(new ForegroundColorSpan(mFragment.getResources().getColor(R.color.primary_yellow)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The day count is drawn at 28 dp (the true flag means dip), in addition to
                    // the yellow colour.
                    ssBuilder.setSpan(new AbsoluteSizeSpan(28, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.tv_ins_info.setText(ssBuilder);
                } else {
                    info = String.format(Locale.CHINA, "%s已到期", orderType);
                    holder.iv_ins_state.setImageResource(R.drawable.ic_ins_order_timeout);
                    holder.tv_ins_info.setText(info);
                }

                holder.tv_ins_company.setText(order.compName);
                holder.tv_ins_duration.setText(durationInfo);
                break;
            case VIEW_TYPE_AD:
                // Ads fetched by an earlier holder are reused here; with none yet, the control is
                // left as the fetch in gainAdData leaves it.
                if (adList.size() > 0)
                    holder.adControl.initData(adList, 2.3006134f);
                break;
        }
    }

    /**
     * Stops the ad control's timer when its row leaves the screen; other row types have no timer.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.getItemViewType() == VIEW_TYPE_AD && holder.adControl != null) {
            holder.adControl.stopTimer();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Two extra rows in both branches: null gives PROGRESS and AD, and n orders give n items
        // plus ADD and AD, which for n = 0 are EMPTY and AD.
        return insOrderList == null ? 2 : insOrderList.size() + 2;
    }

    /**
     * Opens the launch dialog near the tapped toggle; cancelling it flips the toggle back, undoing
     * the toggle made in onClick.
     */
    private void showEditDialog(final CheckedTextView view, Car car, InsOrderTiny order) {
        final int[] location = new int[2];
        // The toggle's on-screen top edge is read before the dialog opens and used for the
        // vertical offset below.
        view.getLocationOnScreen(location);

        InsLaunchDialog dialog = new InsLaunchDialog(mFragment.getActivity(), car, order);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                view.toggle();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.InsLaunchDialogAnimStyle);
        }

        // The title feature is requested before show, since Android only accepts window features
        // before the dialog content is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.RIGHT | Gravity.TOP;

        float density = mFragment.getResources().getDisplayMetrics().density;
        // Places the dialog 76 dp above the toggle's top edge: at density 3 with the toggle at y =
        // 900 px, y becomes 900 - 228 = 672.
        wlp.y = location[1] - Math.round(76 * density);
        dialog.show();
    }
}
