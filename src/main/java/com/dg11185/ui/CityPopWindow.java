/*
 * Drives a top sheet that lists the cities CityDao returns for the shown city's pid, along with a
 * touch-outside overlay and a checkable anchor. Opening fills the list and expands the sheet.
 * Closing, dragging the sheet shut or picking a city collapses it, and setShown keeps the anchor,
 * the overlay and the listener callbacks in step. Picking a different city updates showCity,
 * CityData and the anchor text, then calls onUpdate.
 */
package com.dg11185.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.mall.CityPicker;
import com.github.brilenex.android.topsheet.TopSheetBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市切换窗口：宿主布局中的 TopSheet（R.id.top_sheet，含 window_list_primary 与 window_city_more，
 * 见 layout/window_city）列出当前省份的城市，“更多城市”由宿主 Fragment 以请求码 100 打开 CityPicker，
 * 宿主收到结果后调用 updateCity。锚点 CheckedTextView 的选中状态表示窗口是否打开。
 */
public class CityPopWindow {

    public static final int REQUEST_CODE_CITY = 100;

    public interface OnWindowListener {
        void onAppear();

        void onUpdate();

        void onDisappear();
    }

    private Fragment mFragment;
    private CheckedTextView mAnchor;
    private View outSide;
    private TopSheetBehavior topSheetBehavior;
    private ArrayAdapter<City> adapter;
    private List<City> cityList = new ArrayList<>();
    private City showCity;
    private OnWindowListener mListener;

    public CityPopWindow(Fragment fragment, View rootView, CheckedTextView anchor) {
        mFragment = fragment;
        mAnchor = anchor;
        // Starts from the app-wide current city; showCity must not be null, since openTopSheet and
        // updateCity read its fields.
        showCity = CityData.getInstance().currentCity;

        outSide = rootView.findViewById(R.id.top_sheet_touch_outside);
        outSide.setVisibility(View.GONE);
        outSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTopSheet();
            }
        });
        topSheetBehavior = TopSheetBehavior.from(rootView.findViewById(R.id.top_sheet));
        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
        topSheetBehavior.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                // 拖动收起时同样复位锚点与遮罩
                if (newState == TopSheetBehavior.STATE_COLLAPSED) {
                    // setShown returns early when the anchor already shows closed, so a collapse
                    // started by closeTopSheet does not fire onDisappear twice.
                    setShown(false);
                }
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.window_list_primary);
        // The adapter shares cityList, so refilling that list and calling notifyDataSetChanged
        // updates the rows; ArrayAdapter shows each City through its toString.
        adapter = new ArrayAdapter<>(fragment.getActivity(), R.layout.item_picker_city, cityList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateCity(cityList.get(position));
            }
        });
        rootView.findViewById(R.id.window_city_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the picker opens, so it is already collapsed when the
                // host comes back with the result.
                closeTopSheet();
                mFragment.startActivityForResult(new Intent(mFragment.getActivity(), CityPicker.class), REQUEST_CODE_CITY);
            }
        });
    }

    /** 标题栏显示的城市 */
    public City getShowCity() {
        return showCity;
    }

    public void setWindowListener(OnWindowListener listener) {
        mListener = listener;
    }

    public void openTopSheet() {
        // 列出当前城市所在省份的城市
        cityList.clear();
        // The list is rebuilt on every open, so it follows the current showCity after a change.
        cityList.addAll(CityDao.getInstance().getChildCity(showCity.pid));
        adapter.notifyDataSetChanged();
        setShown(true);
        topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
    }

    public void closeTopSheet() {
        setShown(false);
        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
    }

    /** 切换到另一城市：同步为当前城市并通知宿主重新加载，同一城市只关闭窗口 */
    public void updateCity(City city) {
        closeTopSheet();
        // Cities are compared by area: the same area, a null city or a city with no area only
        // closes the sheet, because closeTopSheet ran first.
        if (city == null || city.area == null || city.area.equals(showCity.area)) {
            return;
        }
        showCity = city;
        // CityData is synced before onUpdate, so the listener reloads against the new current
        // city.
        CityData.getInstance().syncCurrentCity(city);
        mAnchor.setText(city.name);
        if (mListener != null) {
            mListener.onUpdate();
        }
    }

    private void setShown(boolean shown) {
        // The anchor's checked state serves as the open flag, so a repeated call with the same
        // value does nothing and each onAppear pairs with one onDisappear.
        if (mAnchor.isChecked() == shown) {
            return;
        }
        mAnchor.setChecked(shown);
        outSide.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (mListener != null) {
            if (shown) {
                mListener.onAppear();
            } else {
                mListener.onDisappear();
            }
        }
    }
}
