/*
 * Shows the personal center: the user's name, avatar, VIP badge and unread-message badge, plus
 * either the contact-manager row or the performance row. When no user is logged in it shows a
 * visitor layout instead. The activity registers itself with UserData in initData, and
 * onUserChanged rebinds the parts that change; onResume re-applies the manager/performance choice.
 * Every entry row goes through loginAndRun, which opens the target screen only for a logged-in
 * user and sends visitors to LoginActivity. Pull-down scroll callbacks resize the header
 * background by changing its padding.
 */
package com.dg11185.car.home.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;
import com.dg11185.car.db.bean.Vip;
import com.dg11185.car.mall.user.ActivityActivity;
import com.dg11185.car.mall.user.FavoriteActivity;
import com.dg11185.car.mall.user.OrderListActivity;
import com.dg11185.car.mall.user.QuotedCarActivity;
import com.dg11185.car.mall.user.TicketActivity;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.OverScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心页面
 */
public class UserActivity extends BaseSwipeBackActivity implements View.OnClickListener, OverScrollView.OverScrollListener,
        OverScrollView.OverScrollTinyListener, UserChangeListener
{
    /**
     * Resting padding of the header image, applied to the left, right and bottom sides; pulling
     * down moves it toward 0 and releasing restores it.
     */
    private static final int PADDING = -100;//背景图片默认padding值，单位px

    private ImageView iv_avatar;//头像
    private ImageView iv_vip;
    private TextView tv_name;

    /**
     * Badge for unread messages; bindMsgCount sets which of its three states applies.
     */
    private TextView tv_msg_count;//未读消息数量

    //背景图片
    private ImageView mHeaderImage;

    /**
     * The user listener is removed on stop only when the activity is finishing, and always on destroy.
     * A stop that merely backgrounds the screen keeps it, so updates still arrive.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (isFinishing())
        {
            UserData.getInstance().removeEventListener(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        UserData.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_user);

        ImageView action = (ImageView) findViewById(R.id.title_bar_action_image);
        action.setImageResource(R.drawable.title_bar_action_setting);
        action.setVisibility(View.VISIBLE);

        // initView has to run before bindData, because bindData calls bindUserData, which writes
        // into the views just looked up.
        initData();
        initView();
        bindData();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_user;
    }

    private void initData()
    {
        // Registered once per creation and paired with the removal in onStop and onDestroy.
        UserData.getInstance().addEventListener(this);
    }

    private void initView()
    {
        iv_avatar = (ImageView) findViewById(R.id.user_avatar);
        iv_vip = (ImageView) findViewById(R.id.user_vip);
        tv_name = (TextView) findViewById(R.id.user_name);
        tv_msg_count = (TextView) findViewById(R.id.user_message_count);
    }

    private void bindData()
    {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.title_bar_action_image).setOnClickListener(this);

        findViewById(R.id.user_avatar).setOnClickListener(this);
        findViewById(R.id.user_ticket).setOnClickListener(this);
        findViewById(R.id.user_order).setOnClickListener(this);
        findViewById(R.id.user_message).setOnClickListener(this);
        findViewById(R.id.user_activity).setOnClickListener(this);
        findViewById(R.id.user_favorite).setOnClickListener(this);
        findViewById(R.id.user_history).setOnClickListener(this);

        findViewById(R.id.user_manager).setOnClickListener(this);
        findViewById(R.id.user_performance).setOnClickListener(this);

        bindUserData();
    }

    /**
     * Runs at creation and on login, logout or user-change events, so each branch sets the name,
     * avatar, VIP badge and both rows for its state. Otherwise values from the previous state
     * would remain.
     */
    private void bindUserData()
    {
        if (UserData.isEnable())
        {
            tv_name.setText(UserData.getInstance().name);

            ImageLoader.getInstance().displayImage(UserData.getInstance().avatar, iv_avatar,
                    ImageLoaderConfig.init(6).getDisplayImageOptions(), new ImageShowListener());

            // A managerId above 0 swaps the contact-manager row for the performance row; 0 or a
            // negative value shows the contact-manager row.
            if (UserData.getInstance().managerId > 0)
            {
                findViewById(R.id.user_manager_item).setVisibility(View.GONE);
                findViewById(R.id.user_performance_item).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.user_performance_item).setVisibility(View.GONE);
                findViewById(R.id.user_manager_item).setVisibility(View.VISIBLE);
            }

            List<Vip> vipList = UserData.getInstance().vipList;
            // Only the first VIP entry's logo is shown. A null or empty list makes the badge
            // INVISIBLE, keeping its space, while the visitor branch uses GONE.
            if (vipList != null && vipList.size() > 0)
            {
                iv_vip.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(vipList.get(0).logo, iv_vip, ImageLoaderConfig.init(0).getDisplayImageOptions(), new ImageShowListener());
            }
            else
            {
                iv_vip.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            tv_name.setText(R.string.user_visitor);
            iv_avatar.setImageResource(R.drawable.ic_user_avatar);
            iv_vip.setVisibility(View.GONE);
            findViewById(R.id.user_performance_item).setVisibility(View.GONE);
            findViewById(R.id.user_manager_item).setVisibility(View.VISIBLE);
        }

        bindMsgCount();
    }

    /**
     * There are three states. For a visitor the badge is GONE. For a logged-in user with 0 or
     * fewer unread messages it is INVISIBLE and keeps its space. Positive counts are shown, with
     * anything above 99 replaced by the max-count string, so 42 shows 42 and 150 shows the max
     * text.
     */
    private void bindMsgCount()
    {
        if (UserData.isEnable())
        {
            int unReadMsgCount = UserData.getInstance().unReadMsgCount;
            if (unReadMsgCount > 0)
            {
                tv_msg_count.setVisibility(View.VISIBLE);
                if (unReadMsgCount > 99)
                {
                    tv_msg_count.setText(R.string.user_message_max_count);
                }
                else
                {
                    tv_msg_count.setText(String.valueOf(unReadMsgCount));
                }
            }
            else
            {
                tv_msg_count.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            tv_msg_count.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.user_avatar://个人信息
                // The avatar is the only entry that sends a visitor to login without the toast.
                loginAndRun(UserDetailActivity.class, false);
                break;
            case R.id.user_ticket://我的卡券
                loginAndRun(TicketActivity.class);
                break;
            case R.id.user_order://我的订单
                loginAndRun(OrderListActivity.class);
                break;
            case R.id.user_message://消息中心
                loginAndRun(MessageActivity.class);
                break;
            case R.id.user_activity://我的活动
                loginAndRun(ActivityActivity.class);
                break;
            case R.id.user_favorite://我的收藏
                loginAndRun(FavoriteActivity.class);
                break;
            case R.id.user_history://历史报价
                loginAndRun(QuotedCarActivity.class);
                break;
            case R.id.user_manager://联系经理
                loginAndRun(MyManagerActivity.class);
                break;
            case R.id.user_performance://我的绩效
                loginAndRun(MyPerformanceActivity.class);
                break;
            case R.id.title_bar_action_image:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.title_bar_return://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shortcut that shows the login toast whenever a visitor taps the entry.
     */
    private void loginAndRun(Class<? extends Activity> activity)
    {
        loginAndRun(activity, true);
    }

    /**
     * The target screen opens only when UserData reports a logged-in user; otherwise LoginActivity
     * is started in its place, with the toast when showToast is true.
     */
    private void loginAndRun(Class<? extends Activity> activity, boolean showToast)
    {
        Intent intent;
        if (UserData.isEnable())
        {
            intent = new Intent(this, activity);
            startActivity(intent);
        }
        else
        {
            if (showToast)
                Tools.showToast("请先登录");
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onUserChanged(int eventType, JSONObject jsonObject)
    {
        switch (eventType)
        {
            // 用户信息变化
            case UserChangeEvent.USER_LOGIN:
            // USER_LOGIN, USER_LOGOUT and USER_CHANGE trigger a full user rebind. MSG_NEW and
            // MSG_READ refresh only the badge. Any other type is ignored.
            case UserChangeEvent.USER_LOGOUT:
            case UserChangeEvent.USER_CHANGE:
                bindUserData();
                break;
            // 消息数量变化
            case UserChangeEvent.MSG_NEW:
            case UserChangeEvent.MSG_READ:
                bindMsgCount();
                break;
            default:
                break;
        }
    }

    /**
     * 下拉背景图片也随着拉长
     *
     * @param tinyDistance
     * @param totalDistance
     */
    @Override
    public void scrollDistance(int tinyDistance, int totalDistance)
    {
        // Acts only while pulling down, meaning totalDistance is 0 or below and the movement step
        // is nonzero, and only while the image's bottom padding is not yet 0.
        if (totalDistance <= 0 && tinyDistance != 0 && mHeaderImage.getPaddingBottom() != 0)
        {
            // Half the pull distance is added to the resting padding: a totalDistance of -60 gives
            // -100 + 30 = -70, and -300 gives 50, which is clamped to 0.
            int padding = PADDING - totalDistance / 2;
            if (padding > 0) padding = 0;
            mHeaderImage.setPadding(padding, 0, padding, padding);
        }
    }

    /**
     * 释放图片回复到原来高度
     */
    @Override
    public void scrollLoosen()
    {
        // Puts the resting padding back on all three padded sides once the pull is released.
        int padding = PADDING;
        mHeaderImage.setPadding(padding, 0, padding, padding);
    }

    /**
     * Left empty: only the pull-distance and release callbacks change the header.
     */
    @Override
    public void headerScroll()
    {

    }

    @Override
    public void footerScroll()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-applies the managerId rule from bindUserData each time the screen comes back to the
        // front; for visitors the rows keep what bindUserData last set.
        if (UserData.isEnable())
        {
            if (UserData.getInstance().managerId > 0)
            {
                findViewById(R.id.user_manager_item).setVisibility(View.GONE);
                findViewById(R.id.user_performance_item).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.user_performance_item).setVisibility(View.GONE);
                findViewById(R.id.user_manager_item).setVisibility(View.VISIBLE);
            }
        }
    }
}
