/*
 * Hosts three OrderFragment pages in a ViewPager under a row of three radio-button tabs. Selecting
 * a tab moves the pager, and swiping the pager checks the matching tab. A bar view slides beneath
 * the tabs in step with the pager's scroll offset. onCreate must run initData, initUI and combine
 * in that order, because each one uses fields the previous one fills.
 */
package com.dg11185.car.mall.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    private RadioButton[] radioButtonArray;
    private List<Fragment> fragmentList;
    private RadioGroup rg_tab_host;
    private ViewPager viewPager;
    private View view_tab_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.title_bar_title)).setText(R.string.activity_order_list);
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_list;
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        // The ints are order type codes handed to each fragment as its ORDER_TYPE argument; the
        // list order is the page and tab order.
        fragmentList.add(OrderFragment.newInstance(0));
        fragmentList.add(OrderFragment.newInstance(2));
        fragmentList.add(OrderFragment.newInstance(3));

        // Sized for the three tabs; initUI fills in the buttons.
        radioButtonArray = new RadioButton[3];
    }

    private void initUI() {
        rg_tab_host = (RadioGroup) findViewById(R.id.tab_host);
        view_tab_bar = findViewById(R.id.tab_bar);
        viewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
        radioButtonArray[0] = (RadioButton) findViewById(R.id.tab_bar1);
        radioButtonArray[1] = (RadioButton) findViewById(R.id.tab_bar2);
        radioButtonArray[2] = (RadioButton) findViewById(R.id.tab_bar3);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        rg_tab_host.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Jumps without animation, so going from the first tab to the third does not
                // scroll through the middle page.
                switch (checkedId){
                    case R.id.tab_bar1:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.tab_bar2:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.tab_bar3:
                        viewPager.setCurrentItem(2, false);
                        break;
                }
            }
        });

        // init tab bar width
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams();
        // Each tab gets an equal share of the screen width; for example, 1080 px over three pages
        // gives a 360 px bar.
        lp.width = getResources().getDisplayMetrics().widthPixels / fragmentList.size();
        view_tab_bar.setLayoutParams(lp);

        // A limit equal to the page count keeps every other page retained, so switching tabs does
        // not destroy and rebuild a fragment's view.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams();
                // The margin follows the drag: at position 0 with offset 0.5 and a 360 px bar, it
                // is 180 px, halfway to the second tab.
                lp.leftMargin = (int) ((position + positionOffset) * lp.width);
                view_tab_bar.requestLayout();
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the tab fires the radio listener, which sets the pager to the page it
                // is already on.
                check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Returns the prebuilt fragments instead of creating new ones, so each page keeps the
        // instance made in initData.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });

        // Checking the first tab also drives the pager to page 0 through the radio listener.
        check(0);
    }

    private void check(int position) {
        radioButtonArray[position].setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
