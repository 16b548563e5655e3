/*
 * Shows the details of one activity whose id arrives in the intent, and lets a logged-in user sign
 * up for it or mark interest in it. onCreate reads the id, binds the views, wires the click
 * listeners and posts the detail request. The reply fills the shared activity field, which
 * initDetailModule then renders. The sign-up and interest buttons each post their own request, and
 * a user who is not logged in is sent to LoginActivity first. onActivityResult reloads the details
 * after a login, and either closes this screen or shows the signed-up badge after the result
 * screen returns.
 */
package com.dg11185.car.hot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Hot;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.mall.PictureActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.hot.ActivityDetailHttpIn;
import com.dg11185.car.net.hot.ActivityDetailHttpOut;
import com.dg11185.car.net.hot.ActivityJoinHttpIn;
import com.dg11185.car.net.hot.ActivityJoinHttpOut;
import com.dg11185.car.net.hot.ActivityLikeHttpIn;
import com.dg11185.car.net.hot.ActivityLikeHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    // request-code
    private static final int ACTIVITY_PARTICIPATE = 1;// 报名/关注
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a login
     * return from a return from the sign-up result screen.
     */
    private static final int ACTIVITY_LOGIN = 2;// 登录

    /**
     * Taken from the ACTIVITY_ID extra, where 0 marks a missing id; sent as activityId in the
     * detail, sign-up and interest requests.
     */
    private int activityId;
    /**
     * Stays null until a detail request succeeds with a non-null result; initDetailModule and
     * openGallery read it, and a reload after login replaces it.
     */
    private Hot activity;
    /**
     * Formats the start and end times in the duration row as year, month and day in Chinese.
     */
    private SimpleDateFormat sdf;

    // 布局
    private View view_content;
    private View view_progress;
    private TextView view_empty;
    private View view_action;
    private View view_participate;
    private CheckBox cb_like;
    private TextView tv_participate;
    private ImageView iv_logo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.title_bar_title)).setText(R.string.activity_activity_detail);

        // initData must run first because combine posts the detail request with activityId, and
        // initUI must run before combine because the listeners attach to the views it looks up.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activity_detail;
    }

    private void initData() {
        activityId = getIntent().getIntExtra("ACTIVITY_ID", 0);
        if (activityId == 0) {
            // finish only marks the screen to close, so onCreate still goes on to initUI and
            // combine.
            Tools.showToast("数据错误");
            finish();
        }

        sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    }

    private void initUI() {
        view_content = findViewById(R.id.content_view);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
        view_action = findViewById(R.id.operate_bar);
        view_participate = findViewById(R.id.activity_participated);
        cb_like = (CheckBox) findViewById(R.id.activity_liked);
        tv_participate = (TextView) findViewById(R.id.activity_participate);
        iv_logo = (ImageView) findViewById(R.id.activity_logo);
    }

    private void combine() {
        tv_participate.setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        // Called last, after the listeners are attached; the screen fills in when the reply
        // arrives.
        gainActivityData();
    }

    /**
     * 初始化详情模块
     */
    private void initDetailModule() {
        TextView tv_name = (TextView) findViewById(R.id.activity_name);
        TextView tv_interest = (TextView) findViewById(R.id.activity_interest);
        TextView tv_participated = (TextView) findViewById(R.id.participate_count);
        TextView tv_duration = (TextView) findViewById(R.id.activity_duration);
        TextView tv_address = (TextView) findViewById(R.id.activity_address);
        TextView tv_max_count = (TextView) findViewById(R.id.activity_max_count);
        TextView tv_detail = (TextView) findViewById(R.id.activity_detail);

        // 非报名类活动隐藏操作栏
        if (activity.theme != 1) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view_content.getLayoutParams();
            mlp.bottomMargin = 0;
            view_content.setLayoutParams(mlp);

            view_action.setVisibility(View.GONE);
        }

        // 设置值
        ImageLoader.getInstance().displayImage(activity.url, iv_logo, ImageLoaderConfig.init(0).getDisplayImageOptions(),
                new ImageShowListener());
        // The logo only becomes clickable when the album has photos, so openGallery is reached
        // only through a non-empty list.
        if (activity.photoList.size() > 0) {
            iv_logo.setOnClickListener(this);
        }
        tv_name.setText(activity.name);
        tv_address.setText(activity.address);
        // For example, like = 12 gives "12人感兴趣"; Locale.CHINA keeps the digits Western whatever
        // the device locale.
        tv_interest.setText(String.format(Locale.CHINA, "%d人感兴趣", activity.like));
        tv_participated.setText(String.format(Locale.CHINA, "%d人已报名", activity.join));
        // The two formatted dates are joined with a double dash, giving a span of whole days.
        tv_duration.setText(sdf.format(activity.startTime) + "——" + sdf.format(activity.endTime));
        tv_max_count.setText(String.format(Locale.CHINA, "%d名", activity.maxPerson));
        tv_detail.setText(activity.detail);

        if (activity.theme != 1) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view_content.getLayoutParams();
            mlp.bottomMargin = 0;
            view_content.setLayoutParams(mlp);

            view_action.setVisibility(View.GONE);
        } else {
            // The joined and liked flags come from the detail reply, which carries a userId only
            // when the user is logged in.
            if (activity.joined) {// 已参加
                tv_participate.setText("已报名");
                tv_participate.setEnabled(false);
                view_participate.setVisibility(View.VISIBLE);
            }

            if (activity.liked) {// 已点赞
                // The listener is removed before setChecked(true), so showing the stored interest
                // cannot fire a second like request.
                cb_like.setOnCheckedChangeListener(null);
                cb_like.setChecked(true);
                cb_like.setEnabled(false);
            } else {
                cb_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // 根据是否登录，选择展示
                            if (UserData.isEnable()) {
                                like();
                            } else {
                                // Unchecking calls this listener again with isChecked false, which
                                // it ignores, so the box returns to empty without sending a
                                // request.
                                cb_like.setChecked(false);// 先重置选择状态
                                Tools.showToast("请先登录");
                                // The ACTIVITY_LOGIN result makes onActivityResult reload the
                                // details, and that reload sets up this listener again.
                                startActivityForResult(new Intent(ActivityDetailActivity.this, LoginActivity.class), ACTIVITY_LOGIN);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取活动数据
     */
    private void gainActivityData() {
        ActivityDetailHttpIn in = new ActivityDetailHttpIn();
        in.addData("activityId", activityId, true);
        // userId is sent only when logged in, so the reply can report whether this user has
        // already signed up or shown interest.
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<ActivityDetailHttpOut>() {
            @Override
            public void onSuccess(ActivityDetailHttpOut result) {
                activity = result.hot;
                if (activity != null) {
                    // Passing null reveals the content and the operate bar. initDetailModule runs
                    // afterwards, so it can hide the bar again for activities that take no
                    // sign-ups.
                    setEmptyView(null);
                    initDetailModule();
                } else {
                    // A successful reply with no activity inside is shown the same way as a
                    // failure, as text in the empty view.
                    view_empty.setText("活动详情获取失败");
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_empty.setText(errInfo);
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 设置 EmptyView
     * @param view 要显示的内容
     */
    private void setEmptyView(View view) {
        if (view == view_progress) {
            view_progress.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.GONE);
        } else if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            view_content.setVisibility(View.VISIBLE);
            view_action.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 报名
     */
    private void apply() {
        // The button is disabled while the request runs so a second tap cannot send a duplicate
        // sign-up.
        tv_participate.setText("报名中");
        tv_participate.setEnabled(false);

        ActivityJoinHttpIn in = new ActivityJoinHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("activityId", activityId, true);
        in.setActionListener(new HttpIn.ActionListener<ActivityJoinHttpOut>() {
            @Override
            public void onSuccess(ActivityJoinHttpOut result) {
                tv_participate.setText("已报名");
                tv_participate.setEnabled(false);

                // The result screen returns RESULT_OK when the user asks to view details, which
                // closes this screen; any other result shows the signed-up badge.
                startActivityForResult(new Intent(ActivityDetailActivity.this, ActivityResultActivity.class), ACTIVITY_PARTICIPATE);
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);

                // On failure the label and enabled state go back to their initial values so the
                // user can try again.
                tv_participate.setText("我要报名");
                tv_participate.setEnabled(true);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 点赞活动
     */
    private void like() {
        // On success nothing else changes, so the box stays checked and disabled, the same state
        // as a stored interest; only a failure unchecks it and enables it again.
        cb_like.setEnabled(false);

        ActivityLikeHttpIn in = new ActivityLikeHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("activityId", activityId, true);
        in.setActionListener(new HttpIn.ActionListener<ActivityLikeHttpOut>() {
            @Override
            public void onSuccess(ActivityLikeHttpOut result) {
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);

                cb_like.setEnabled(true);
                cb_like.setChecked(false);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 点击活动图片打开活动相册
     */
    private void openGallery() {
        // The null check is kept even though the logo listener is attached only when the list is
        // non-empty.
        if (activity.photoList != null && activity.photoList.size() > 0) {
            Intent intent = new Intent(ActivityDetailActivity.this, PictureActivity.class);
            // The cast needs photoList to be an ArrayList at runtime whose elements are
            // Parcelable, since it travels in the intent as a parcelable list.
            intent.putParcelableArrayListExtra("PICTURE_LIST", (ArrayList<? extends Parcelable>) activity.photoList);
            startActivity(intent);
        } else {
            Tools.showToast("未创建活动相册");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.activity_participate:// 我要报名
                // Sign-up needs a logged-in user because apply sends the user id; otherwise the
                // login screen opens, and its OK result reloads the details.
                if (UserData.isEnable()) {
                    apply();
                } else {
                    Tools.showToast("请先登录");
                    startActivityForResult(new Intent(this, LoginActivity.class), ACTIVITY_LOGIN);
                }
                break;
            case R.id.activity_logo:// 活动相册
                openGallery();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed first by resultCode and then by request code. A login that is
        // cancelled falls through both switches and changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_PARTICIPATE:// 报名成功后查看详情，关闭本页
                    // The user chose to view details on the result screen, which also opened
                    // another screen, so this page closes.
                    finish();
                    break;
                case ACTIVITY_LOGIN:
                    // Reloading after login sends the new userId, so the joined and liked state is
                    // rendered for this user.
                    gainActivityData();
                    break;
            }
        } else {
            switch (requestCode) {
                case ACTIVITY_PARTICIPATE:// 显示已报名标识

                    // The sign-up has already succeeded by this point, so leaving the result
                    // screen any other way still shows the signed-up badge.
                    view_participate.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
