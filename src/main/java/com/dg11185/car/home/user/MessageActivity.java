/*
 * Hosts the message center: three MessageFragment pages, one per message module (all, insurance,
 * information), in a ViewPager kept in step with three radio buttons and a sliding indicator bar.
 * onCreate runs initData, initUI and combine in that order, because initUI fills the
 * radioButtonArray that initData allocates, and combine needs fragmentList and the views that
 * initUI looks up. Tapping a tab moves the pager, selecting a page checks its button, and
 * scrolling shifts the indicator. An unread-count request is posted on creation and again on
 * destroy, and both of its callbacks are empty.
 */
package com.dg11185.car.home.user;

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
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.MessageCountHttpIn;
import com.dg11185.car.net.user.MessageCountHttpOut;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * These module codes are passed to MessageFragment.newInstance and compared with
     * Message.msgModule. They also match the page indices 0, 1 and 2, because initData adds the
     * fragments in this order.
     */
    public static final int MSG_TYPE_ALL = 0;// 消息类型
    public static final int MSG_TYPE_INSURANCE = 1;// 消息类型
    public static final int MSG_TYPE_INFORMATION = 2;// 消息类型

    private RadioGroup radioGroup;// 切换
    private RadioButton[] radioButtonArray;// 选项
    /**
     * Indicator under the tabs: its width is the screen width divided by the page count, and its
     * left margin follows the pager's scroll position.
     */
    private View tabBar;// 当前标签
    private ViewPager viewPager;// 选项内容区
    private List<Fragment> fragmentList;// 内容区对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.user_message_list_title);
        // initData must come first so that radioButtonArray exists before initUI fills it, and
        // combine needs both the views and fragmentList.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    /**
     * 准备数据
     */
    private void initData() {
        fragmentList = new ArrayList<>();
        fragmentList.add(MessageFragment.newInstance(MSG_TYPE_ALL));
        fragmentList.add(MessageFragment.newInstance(MSG_TYPE_INSURANCE));
        fragmentList.add(MessageFragment.newInstance(MSG_TYPE_INFORMATION));
        // Sized to match the three fragments, so index i is the button for page i.
        radioButtonArray = new RadioButton[3];

        updateMsgData();
    }

    @Override
    protected void onDestroy() {
        // Posts the unread-count request again while the screen closes, before the base class
        // tears down.
        updateMsgData();
        super.onDestroy();
    }
    // 更新未读消息
    private void updateMsgData(){
        // Builds a count request keyed by the current user's id and posts it; neither callback
        // touches this screen.
        MessageCountHttpIn in = new MessageCountHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<MessageCountHttpOut>() {
            @Override
            public void onSuccess(MessageCountHttpOut result) {

            }

            @Override
            public void onFailure(String errInfo) {

            }
        });
        HttpClient.post(in);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        radioGroup = (RadioGroup) findViewById(R.id.tab_host);
        tabBar = findViewById(R.id.tab_bar);
        viewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
        radioButtonArray[0] = (RadioButton) findViewById(R.id.tab_bar1);
        radioButtonArray[1] = (RadioButton) findViewById(R.id.tab_bar2);
        radioButtonArray[2] = (RadioButton) findViewById(R.id.tab_bar3);
    }

    /**
     * 绑定各种事件
     */
    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button id maps to its page index; false switches the page without a scroll
                // animation.
                switch (checkedId) {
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
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
        // Example: on a 1080-pixel-wide screen with three pages, the indicator is 360 pixels wide.
        lp.width = getResources().getDisplayMetrics().widthPixels / fragmentList.size();
        tabBar.setLayoutParams(lp);

        // With a limit equal to the page count, every page is kept alive off-screen, so switching
        // tabs does not destroy the other pages' views.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
                // position plus positionOffset is the fractional page; halfway from page 0 to page
                // 1 with a 360-pixel bar gives a margin of 180.
                lp.leftMargin = (int) ((position + positionOffset) * lp.width);
                // lp is the object already attached to tabBar, so a relayout request is enough to
                // apply the new margin.
                tabBar.requestLayout();
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires onCheckedChanged, which asks the pager for the page it
                // already shows.
                check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // getItem returns the prebuilt fragments instead of creating new ones, so each tab always
        // has the same fragment object.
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
        // 默认选中第一个标签
        check(0);
    }

    /**
     * 切换page
     */
    private void check(int position) {
        // position must be 0 to 2 because it indexes radioButtonArray directly; it comes either
        // from the default selection or from a pager page index.
        radioButtonArray[position].setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                // Only the title bar's return button is registered with this listener, so any
                // other id does nothing.
                finish();
                break;
        }
    }
}
