/*
 * Mall home screen: it shows group-buy and coupon lists for the current city through a
 * RecyclerView adapter and lets the user search, open the shake map or switch city through a
 * drop-down window. The fragment owns groupList and favorList, which the adapter holds by
 * reference, so each load clears and refills them in place. onUpdate reloads ad, category and list
 * data. It runs when the view is first built and there is no data or the city has changed, and it
 * also serves as the city window listener's update callback. The root view is built once and
 * reused on later onCreateView calls.
 */
package com.dg11185.car.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.map.MapShakeActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.MallHomeHttpIn;
import com.dg11185.car.net.mall.MallHomeHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.CityPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Class 商城页面
 */
public class MallFragment extends Fragment implements View.OnClickListener, CityPopWindow.OnWindowListener {

    private CheckedTextView tv_city;

    /**
     * Area code that the last list request was sent for; null until the first request.
     */
    private String areaCode; // 所属区域代码
    private List<Group> groupList; // 抢购列表数据
    private List<Favor> favorList; // 优惠券列表数据

    private View rootView;
    private CityPopWindow popWindow;

    private GroupRvAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupList = new ArrayList<>();
        favorList = new ArrayList<>();
        // The adapter receives both lists by reference, so they must remain the same objects for
        // the fragment's lifetime.
        mAdapter = new GroupRvAdapter(this, groupList, favorList, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later calls, so the listeners, city
        // window and adapter set up below are created only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mall, container, false);
            // 先判断数据是否为空，是否已更新过城市定位，再决定是否加载网络数据
            if ((groupList.size() == 0 && favorList.size() == 0)
                    || areaCode == null || !CityData.getInstance().currentCity.area.equals(areaCode)) {
                onUpdate();
            }
            tv_city = (CheckedTextView) rootView.findViewById(R.id.title_bar_city);
            tv_city.setOnClickListener(this);
            popWindow = new CityPopWindow(this, rootView, tv_city);
            tv_city.setText(popWindow.getShowCity().name);
            popWindow.setWindowListener(this);
            rootView.findViewById(R.id.title_bar_action_image).setOnClickListener(this);
            TextView tv_search = (TextView) rootView.findViewById(R.id.title_bar_search);
            tv_search.setOnClickListener(this);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(mAdapter);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.title_bar_action_image:
                startActivity(new Intent(getActivity(), MapShakeActivity.class));
                break;
            case R.id.title_bar_city:
                // The checked state of the city label decides whether the tap opens or closes the
                // city window.
                if (!tv_city.isChecked()) {
                    popWindow.openTopSheet();
                } else {
                    popWindow.closeTopSheet();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A city picked elsewhere returns under request code 100 with a City parcelable in the
        // CITY extra and is passed to the city window.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    popWindow.updateCity((City) data.getParcelableExtra("CITY"));
                    break;
            }
        }
    }

    // 获取商城网络数据
    private void gainNetData() {
        // 显示正在加载
        mAdapter.setLoading(true);
        // Notifying right away lets the adapter show its loading state before the response
        // arrives.
        mAdapter.notifyDataSetChanged();
        MallHomeHttpIn in = new MallHomeHttpIn();
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        // Recorded when the request is sent, not when it succeeds, so a failed load still counts
        // as done for this area in onCreateView's check.
        areaCode = CityData.getInstance().currentCity.area;
        in.addData("lng", CityData.getInstance().lng, true);
        in.addData("lat", CityData.getInstance().lat, true);
        // Fixed paging and ordering parameters sent with every home request.
        in.addData("page.rowsPerPage", 10, true);
        in.addData("orderField", 1, true);
        in.addData("orderType", 0, true);
        in.setActionListener(new HttpIn.ActionListener<MallHomeHttpOut>() {
            @Override
            public void onSuccess(MallHomeHttpOut result) {
                mAdapter.setLoading(false);
                // 清除旧数据
                if (groupList.size() != 0) {
                    groupList.clear();
                }
                if (favorList.size() != 0) {
                    favorList.clear();
                }
                // 装入新数据
                groupList.addAll(result.groupList);
                favorList.addAll(result.favorList);
                // 刷新列表
                mAdapter.setIsFirst(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo) {
                // The lists stay as onUpdate left them, empty; only the loading state is turned
                // off.
                Tools.showLog("Ad " + errInfo);
                // 刷新列表
                mAdapter.setLoading(false);
                mAdapter.notifyDataSetChanged();
            }
        });
        HttpClient.post(in);
    }

    /**
     * Left empty, so these window-listener callbacks have no effect.
     */
    @Override
    public void onAppear() {

    }

    @Override
    public void onDisappear() {

    }

    @Override
    public void onUpdate() {
        // Clearing first means entries from the previous city are not shown while the new requests
        // are pending.
        groupList.clear();
        favorList.clear();
        // 请求广告网络数据
        mAdapter.gainAdData();
        // 请求类目网络数据
        mAdapter.gainIndustryData();
        // 请求抢购列表网络数据
        gainNetData();
    }

    /**
     * Must be called only after onCreateView, which creates popWindow.
     */
    public void updateLocation(City city) {
        popWindow.updateCity(city);
    }
}
