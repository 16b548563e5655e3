/*
 * Shows one car from the user's garage, chosen by the CAR_POSITION extra: its licence as the
 * title, a series image, and a tabbed pager with two fragments created for the same position. The
 * edit button opens CarEditActivity with that position, and a user-event listener refreshes the
 * title and image after a car change. initData must run before initView, since initView reads car
 * and fragmentList.
 */
package com.dg11185.car.home.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener, UserChangeListener {

    /**
     * Index into UserData's garage; it is also passed to both fragments and to the edit screen.
     */
    private int position;
    private Car car;
    private TextView tv_title;
    private ImageView iv_display;
    private List<Fragment> fragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_detail;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters as soon as the activity stops while finishing, so no events reach it during
        // teardown; onDestroy removes it again in any case.
        if (isFinishing()) {
            UserData.getInstance().removeEventListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        UserData.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    private void initData() {
        // A missing extra yields -1, which fails the range check like any index outside
        // 0..garage.size()-1; e.g. with 3 cars only 0, 1 and 2 pass, and anything else throws
        // instead of opening the screen.
        position = getIntent().getIntExtra("CAR_POSITION", -1);
        if (position < 0 || position >= UserData.getInstance().garage.size()) {
            throw new RuntimeException("未获取到车辆信息");
        }
        car = UserData.getInstance().garage.get(position);

        fragmentList = new ArrayList<>();
        // The order here sets the tab order, and the car_detail_fragments string array needs at
        // least two entries since getPageTitle indexes it by the same position.
        fragmentList.add(CarVrFragment.newInstance(position));
        fragmentList.add(CarInsFragment.newInstance(position));

        // Registered only after the car is resolved, so a failed lookup throws before any listener
        // is added.
        UserData.getInstance().addEventListener(this);
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom title bar is placed inside the toolbar, which is why the return, title
            // and action views are found through toolbar below; zero insets and padding let it
            // fill the toolbar.
            actionBar.setCustomView(R.layout.title_bar_activity);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setPadding(0, 0, 0, 0);

        toolbar.findViewById(R.id.title_bar_return).setOnClickListener(this);

        tv_title = (TextView) toolbar.findViewById(R.id.title_bar_title);
        tv_title.setText(car.license);

        ImageView action = (ImageView) toolbar.findViewById(R.id.title_bar_action_image);
        action.setVisibility(View.VISIBLE);
        action.setImageResource(R.drawable.title_bar_action_edit);
        action.setOnClickListener(this);

        iv_display = (ImageView) findViewById(R.id.car_display);
        // The series display image loads through ImageLoader with the options from
        // ImageLoaderConfig.init(2); onUserChanged repeats the same call.
        ImageLoader.getInstance()
                .displayImage(car.series.displayUrl, iv_display,
                        ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());

        final String[] mFragmentTitles = getResources().getStringArray(R.array.car_detail_fragments);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentStatePagerAdapter mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentTitles[position];
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances from fragmentList instead of creating new ones,
                // so the pager shows exactly the two fragments made in initData.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // only a first back press is passed on; every other key is consumed here
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Swipe-back is switched off before the default back handling runs.
            setSwipeBackEnable(false);
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.title_bar_action_image:
                Intent intent = new Intent(this, CarEditActivity.class);
                // The edit screen gets the same garage index, not the Car object itself.
                intent.putExtra("CAR_POSITION", position);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onUserChanged(int eventType, JSONObject jsonObject) {
        // Only CAR_ALTER refreshes the title and image, and it reads the Car object held since
        // start, so edits show only if they change that same object.
        if (eventType == UserChangeEvent.CAR_ALTER) {
            tv_title.setText(car.license);
            ImageLoader.getInstance()
                    .displayImage(car.series.displayUrl, iv_display,
                            ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
        }
    }
}
