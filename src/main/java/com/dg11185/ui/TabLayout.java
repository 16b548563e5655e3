/*
 * Builds a row of equal-width filter tabs for a shop list. Clicking a tab opens a drop-down grid
 * of choices under the row: categories from IndustryDao, the current city plus its sub-areas from
 * CityDao, or the fixed sort options. Picking a choice writes it straight into the shared
 * ShopParam, updates the tab text and closes the popup. onDismiss then unchecks every tab and
 * tells the OnDismissListener whether the filter actually changed. initView must run before any
 * tab is clicked, because it sets the activity, the tab views and the category list that the
 * handlers read.
 */
package com.dg11185.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.Industry;
import com.dg11185.car.db.bean.ShopParam;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.db.dao.IndustryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商家列表的筛选标签（分类、区域、排序），点击标签在其下方弹出选项，选中后修改 ShopParam
 */
public class TabLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    private static final int TAB_CLASSIFY = 0;
    private static final int TAB_AREA = 1;
    private static final int TAB_ORDER = 2;
    // 排序选项：名称，排序字段，排序方式
    private static final String[] ORDER_NAMES = {"离我最近", "评分最高"};
    /**
     * Each row is {orderColumn, orderType} for the name at the same index; the popup position
     * indexes this table directly.
     */
    private static final int[][] ORDER_VALUES = {{1, 0}, {2, 1}};

    /**
     * 标签参数：标签序号（0 分类，1 区域，2 排序），选项的列数，默认显示的文字
     */
    public static class TabParam {
        /**
         * One of TAB_CLASSIFY, TAB_AREA or TAB_ORDER; it decides which choices the tab offers.
         */
        public int index;
        /**
         * Number of grid columns in the popup; values below 1 are treated as 1.
         */
        public int columns;
        public String name;

        public TabParam(int index, int columns, String name) {
            this.index = index;
            this.columns = columns;
            this.name = name;
        }
    }

    public interface OnDismissListener {
        /**
         * 选项窗口关闭；isNeedUpdate 表示筛选条件已改变
         */
        void dismiss(boolean isNeedUpdate);
    }

    private Activity activity;
    private TabParam[] tabParams;
    private ShopParam shopParam;
    private CheckedTextView[] tabViews;
    private PopupWindow popupWindow;
    private OnDismissListener onDismissListener;
    /**
     * The tab whose popup is open; onItemClick reads it to know which field to change.
     */
    private TabParam current;
    /**
     * Set by onItemClick and consumed by onDismiss, so a popup closed without a choice reports no
     * change.
     */
    private boolean isNeedUpdate;
    /**
     * Kept so that a popup position maps straight back to the industry or area at that index.
     */
    private List<Industry> industryList;
    private List<City> areaList;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * 初始化标签；isSync 为 true 时标签文字取 shopParam 中已有的分类
     */
    public void initView(Activity activity, TabParam[] tabParams, ShopParam shopParam, boolean isSync) {
        this.activity = activity;
        this.tabParams = tabParams;
        this.shopParam = shopParam;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Calling initView again rebuilds the tabs rather than adding a second set.
        removeAllViews();
        tabViews = new CheckedTextView[tabParams.length];
        for (int i = 0; i < tabParams.length; i++) {
            CheckedTextView tab = new CheckedTextView(activity);
            tab.setText(tabParams[i].name);
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(0, padding, 0, padding);
            tab.setBackgroundResource(R.drawable.bg_radio_button);
            tab.setTag(tabParams[i]);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabViews[i] = tab;
        }
        industryList = IndustryDao.getInstance().getChildren(0);
        // Only the category tab is synced; a matching id puts that category's name on the tab.
        if (isSync && shopParam.industryId != 0) {
            for (Industry industry : industryList) {
                if (industry.id == shopParam.industryId) {
                    setTabText(TAB_CLASSIFY, industry.name);
                }
            }
        }
    }

    /**
     * Looks tabs up by TabParam.index, not by array position, so callers may order the tabs
     * freely; an index with no tab changes nothing.
     */
    private void setTabText(int index, String text) {
        for (int i = 0; i < tabParams.length; i++) {
            if (tabParams[i].index == index) {
                tabViews[i].setText(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        TabParam param = (TabParam) v.getTag();
        // Dismissing first runs onDismiss, which unchecks all tabs before this tab is checked
        // again; a second click on the open tab just closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (param == current) {
                return;
            }
        }
        current = param;
        ((CheckedTextView) v).setChecked(true);
        List<String> names = new ArrayList<>();
        switch (param.index) {
            case TAB_CLASSIFY:
                for (Industry industry : industryList) {
                    names.add(industry.name);
                }
                break;
            case TAB_AREA:
                City city = CityData.getInstance().currentCity;
                // Position 0 is the current city itself, labelled 全市, so each popup position i
                // maps to areaList.get(i).
                areaList = new ArrayList<>();
                areaList.add(city);
                areaList.addAll(CityDao.getInstance().getChildCity(city.id));
                names.add("全市");
                for (int i = 1; i < areaList.size(); i++) {
                    names.add(areaList.get(i).name);
                }
                break;
            case TAB_ORDER:
                for (String name : ORDER_NAMES) {
                    names.add(name);
                }
                break;
        }
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(Math.max(1, param.columns));
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        gridView.setOnItemClickListener(this);
        // Each popup starts with no change recorded.
        isNeedUpdate = false;
        // A focusable popup; setOutsideTouchable lets a touch outside close it, which also ends in
        // onDismiss.
        popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
        // Anchored to the whole tab row, so the grid opens under it at full width.
        popupWindow.showAsDropDown(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = (String) parent.getItemAtPosition(position);
        switch (current.index) {
            case TAB_CLASSIFY:
                // The position indexes industryList, which produced the names; id 0 restores the
                // tab's default text.
                int industryId = industryList.get(position).id;
                isNeedUpdate = industryId != shopParam.industryId;
                shopParam.industryId = industryId;
                setTabText(TAB_CLASSIFY, industryId == 0 ? current.name : name);
                break;
            case TAB_AREA:
                City area = areaList.get(position);
                // Areas are compared by their area field; having no area set before counts as a
                // change.
                isNeedUpdate = shopParam.city == null || !area.area.equals(shopParam.city.area);
                shopParam.city = area;
                setTabText(TAB_AREA, name);
                break;
            case TAB_ORDER:
                // Counts as changed if either the sort column or the sort direction differs from
                // the current one.
                isNeedUpdate = shopParam.orderColumn != ORDER_VALUES[position][0]
                        || shopParam.orderType != ORDER_VALUES[position][1];
                shopParam.orderColumn = ORDER_VALUES[position][0];
                shopParam.orderType = ORDER_VALUES[position][1];
                setTabText(TAB_ORDER, name);
                break;
        }
        // Dismissing hands the result to onDismiss.
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        for (CheckedTextView tab : tabViews) {
            tab.setChecked(false);
        }
        // Read and cleared before calling out, so each change is reported once.
        boolean update = isNeedUpdate;
        isNeedUpdate = false;
        if (onDismissListener != null) {
            onDismissListener.dismiss(update);
        }
    }
}
