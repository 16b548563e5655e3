/*
 * One activity class shows three screens chosen by the "SETTING_TYPE" extra: about, version info
 * and download-by-scan, with about as the default. getLayoutId maps the type to a layout, and
 * initData, run from onCreate after the base class setup, sets the title and the click targets for
 * that screen. The about screen opens the other two as new instances of this same class with a
 * different type. The version screen can open the user agreement.
 */
package com.dg11185.car.home.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.util.ShareUtil;

/**
 * 关于页面（含版本信息、扫码下载）
 */
public class AboutActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * Values of the "SETTING_TYPE" extra, each selecting one layout and one branch of initData.
     */
    public static final int SETTING_ABOUT = 1;
    public static final int SETTING_RESUME = 2;
    public static final int SETTING_DOWNLOAD = 3;

    private ShareUtil shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public int getLayoutId() {
        int type = getIntent().getIntExtra("SETTING_TYPE", SETTING_ABOUT);
        // Any type other than the three constants returns 0.
        int layoutId = 0;

        switch (type) {
            case SETTING_ABOUT:
                layoutId = R.layout.activity_about;
                break;
            case SETTING_RESUME:
                layoutId = R.layout.activity_resume;
                break;
            case SETTING_DOWNLOAD:
                layoutId = R.layout.activity_app_download;
                break;
            default:
                break;
        }

        return layoutId;
    }

    /** 初始化数据 */
    private void initData() {
        // This must read the same extra with the same default as getLayoutId, so the views looked
        // up here belong to the chosen layout; for example, a missing extra means SETTING_ABOUT in
        // both places.
        int type = getIntent().getIntExtra("SETTING_TYPE", SETTING_ABOUT);

        switch (type) {
            case SETTING_ABOUT:     // 关于
                ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_about);

                // shareUtil is built only on the about screen, and only that branch registers
                // about_recommend, so share() runs only after it has been created.
                shareUtil = new ShareUtil(this,
                        "我在使用185爱车客户端",
                        "买车险、查违章、爱车花销记账、享受精品商家优惠、参与热门活动尽在185爱车手机客户端！",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.dg11185.car");

                findViewById(R.id.title_bar_return).setOnClickListener(this);
                findViewById(R.id.about_resume).setOnClickListener(this);
                findViewById(R.id.about_scan).setOnClickListener(this);
                findViewById(R.id.about_recommend).setOnClickListener(this);
                break;
            case SETTING_RESUME:    // 版本信息
                ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_resume);

                findViewById(R.id.title_bar_return).setOnClickListener(this);
                findViewById(R.id.about_protocol).setOnClickListener(this);
                break;
            case SETTING_DOWNLOAD:  // 扫码下载
                ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_app_download);
                findViewById(R.id.title_bar_return).setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_resume:         // 版本信息
                // Opens a new instance stacked on top; its return button finishes it and brings
                // the about screen back.
                Intent resume = new Intent(this, AboutActivity.class);
                resume.putExtra("SETTING_TYPE", SETTING_RESUME);
                startActivity(resume);
                break;
            case R.id.about_scan:           // 扫码下载
                Intent scan = new Intent(this, AboutActivity.class);
                scan.putExtra("SETTING_TYPE", SETTING_DOWNLOAD);
                startActivity(scan);
                break;
            case R.id.about_recommend:      // 推荐给好友
                shareUtil.share();
                break;
            case R.id.about_protocol:      // 用户协议
                // The "PRO" type is passed to ProtocolActivity as "PROTOCOL_TYPE" when the user
                // agreement is opened from the version screen.
                Intent protocol = new Intent(this, ProtocolActivity.class);
                protocol.putExtra("PROTOCOL_TYPE", "PRO");
                startActivity(protocol);
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
}
