/*
 * Lets the user browse car brands and then the series of a chosen brand. Brands load once into an
 * indexed list with fast scroll; tapping one fills a header with its logo and name, opens the end
 * drawer and requests that brand's series into a RecyclerView inside it. The drawer stays locked
 * closed until a brand is picked, and swipe-back is off while the drawer is open and back on when
 * it closes.
 */
package com.dg11185.car.home.car;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.db.bean.CarBrand;
import com.dg11185.car.db.bean.CarSeries;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarBrandHttpIn;
import com.dg11185.car.net.car.CarBrandHttpOut;
import com.dg11185.car.net.car.CarSeriesHttpIn;
import com.dg11185.car.net.car.CarSeriesHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.IndexListView;

import java.util.ArrayList;
import java.util.List;

public class CarBrandActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private        DrawerLayout    mDrawerLayout;
    private        IndexListView   mListView;
    private        RecyclerView    mRecyclerView;
    private        TextView        view_empty;
    private        ImageView       iv_logo;
    private        TextView        tv_name;
    private CarBrandAdapter  brandAdapter;
    private List<CarBrand>   brandList;
    private CarSeriesAdapter seriesAdapter;
    private List<CarSeries>  seriesList;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes brandList directly, the same list the brand adapter shows.
        CarBrand carBrand = brandList.get(position);

        // The logo is read from assets by the brand's name_pinyin, e.g. a value xyz gives
        // carlogo/xyz.png; if no bitmap is returned the previous brand's logo stays in place.
        Bitmap bitmap = Tools.getImageFromAssetsFile(this, "carlogo/" + carBrand.name_pinyin + ".png");
        if (bitmap != null) {
            iv_logo.setImageBitmap(bitmap);
        }
        tv_name.setText(carBrand.name);

        // The drawer must be unlocked before opening because bindData locks it closed; swipe-back
        // is turned off so it stays off while the drawer is showing.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerLayout.openDrawer(Gravity.END);
        setSwipeBackEnable(false);

        // The previous brand's series stay visible until the new reply arrives, and remain if the
        // request fails.
        gainSeriesData(carBrand.name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = (TextView) findViewById(R.id.title_bar_title);
        textView.setText(R.string.activity_car_brand);

        // initData must come first so the adapters exist, and initView before bindData so the
        // views are found before they are wired.
        initData();
        initView();
        bindData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_brand;
    }

    private void initView() {
        mListView = (IndexListView) findViewById(R.id.list_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
        iv_logo = (ImageView) findViewById(R.id.brand_logo);
        tv_name = (TextView) findViewById(R.id.brand_name);
    }

    private void initData() {
        brandList = new ArrayList<>();
        seriesList = new ArrayList<>();
        brandAdapter = new CarBrandAdapter(this, brandList);
        seriesAdapter = new CarSeriesAdapter(this, seriesList);
    }

    private void bindData() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(brandAdapter);
        mListView.setOnItemClickListener(this);
        // The empty view shows until the brand request fills brandList.
        mListView.setEmptyView(view_empty);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(seriesAdapter);

        setSwipeBackEnable(true);
        // Locked closed at start so the drawer cannot be swiped open before a brand is chosen; the
        // listener below keeps lock mode and swipe-back in step with whether the drawer is open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) { }

            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setSwipeBackEnable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setSwipeBackEnable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) { }
        });

        gainBrandData();
    }

    private void gainBrandData() {
        CarBrandHttpIn in = new CarBrandHttpIn();
        in.setActionListener(new HttpIn.ActionListener<CarBrandHttpOut>() {
            @Override
            public void onSuccess(CarBrandHttpOut result) {
                // Replaces the list contents in place so the adapter built in initData keeps
                // working on the same list; a failure leaves the list as it was and only shows a
                // toast.
                brandList.clear();
                brandList.addAll(result.carBrandList);
                brandAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void gainSeriesData(String brandName) {
        CarSeriesHttpIn in = new CarSeriesHttpIn();
        // Series are looked up by the brand's display name, not by name_pinyin.
        in.addData("brandName", brandName, true);
        in.setActionListener(new HttpIn.ActionListener<CarSeriesHttpOut>() {
            @Override
            public void onSuccess(CarSeriesHttpOut result) {
                seriesList.clear();
                seriesList.addAll(result.carSeriesList);
                seriesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

}
