/*
 * Hosts two ticket lists as TicketFragment pages 0 and 1 in a ViewPager, with a two-button
 * RadioGroup acting as tabs. Checking a radio button jumps the pager to that page without
 * animation. Selecting a page checks the matching button, so the tabs and the pager stay in step
 * whichever one the user moves. A bar view sized to one tab's width slides under the tabs as the
 * pages scroll. The starting tab comes from the intent.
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

public class TicketActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Index of the initial tab, read from the TICKET_TYPE extra with default 0. It indexes
     * radioButtonArray directly, so it must be 0 or 1.
     */
    private int ticketType;
    private List<Fragment> fragmentList;
    private RadioButton[] radioButtonArray;

    private RadioGroup rg_tab_host;
    private View view_tab_bar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_ticket);
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ticket;
    }

    private void initData() {
        ticketType = getIntent().getIntExtra("TICKET_TYPE", 0);
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(TicketFragment.newInstance(0));
        fragmentList.add(TicketFragment.newInstance(1));
        // Sized to match the two fragments, because check() indexes it by page position.
        radioButtonArray = new RadioButton[2];
    }

    private void initUI() {
        rg_tab_host = (RadioGroup) findViewById(R.id.tab_host);
        view_tab_bar = findViewById(R.id.tab_bar);
        viewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
        radioButtonArray[0] = (RadioButton) findViewById(R.id.tab_bar1);
        radioButtonArray[1] = (RadioButton) findViewById(R.id.tab_bar2);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        // Both cases call setCurrentItem with smoothScroll false, so tapping a tab switches pages
        // at once and onPageScrolled does not animate the bar through the pages in between.
        rg_tab_host.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_bar1:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.tab_bar2:
                        viewPager.setCurrentItem(1, false);
                        break;
                }
            }
        });

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams();
        // One tab's share of the screen width; for example, 1080 px across two fragments gives a
        // 540 px bar.
        lp.width = getResources().getDisplayMetrics().widthPixels / fragmentList.size();
        view_tab_bar.setLayoutParams(lp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams();
                // Moves the bar in step with the swipe. For example, at position 0 with offset 0.5
                // and width 540, the left margin is 270, halfway between the two tabs.
                lp.leftMargin = (int) ((position + positionOffset) * lp.width);
                // Changing the params object in place does not trigger a relayout, so it is
                // requested explicitly.
                view_tab_bar.requestLayout();
            }
            @Override
            public void onPageSelected(int position) {
                check(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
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
        // Runs after the checked-change listener and the adapter are set, so checking the initial
        // button also moves the pager to that page.
        check(ticketType);
    }

    private void check(int position) {
        // A position outside 0–1 throws ArrayIndexOutOfBoundsException.
        radioButtonArray[position].setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
