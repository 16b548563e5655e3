/*
 * Shows one of three text pages (user agreement, usage help or about), chosen by the PROTOCOL_TYPE
 * extra of the starting intent. The about page also reveals a link that starts another instance of
 * this activity with the type PRO.
 */
package com.dg11185.car.home.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;

/**
 * 车保无忧用户协议
 *
 */

public class ProtocolActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private TextView protocolTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.title_bar_return);
        title = (TextView) findViewById(R.id.title_bar_title);
        protocolTV = (TextView) findViewById(R.id.protocol_text);

        back.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing extra is treated as HELP, and any unrecognized value gets the same help text
        // through the default branch.
        String type = intent.getStringExtra("PROTOCOL_TYPE");
        if (type == null) {
            type = "HELP";
        }
        switch (type) {
            case "PRO": // 用户协议
                title.setText(R.string.setting_user_protocol_title);
                protocolTV.setText(R.string.setting_user_protocol);
                break;
            case "HELP": // 使用说明
                title.setText(R.string.setting_help_title);
                protocolTV.setText(R.string.setting_help);
                break;
            case "ABOUT":
                // These views are made visible only for ABOUT, so clicks on about_protocol can
                // only come from that page.
                findViewById(R.id.about_iv).setVisibility(View.VISIBLE);
                TextView about_protocol = (TextView) findViewById(R.id.about_protocol);
                about_protocol.setVisibility(View.VISIBLE);
                about_protocol.setOnClickListener(this);
                findViewById(R.id.about_text).setVisibility(View.VISIBLE);
                title.setText(R.string.activity_resume);
                protocolTV.setText(R.string.setting_about_text);
                break;
            default:
                title.setText(R.string.setting_help_title);
                protocolTV.setText(R.string.setting_help);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.about_protocol:
                // Opens the agreement on top of the about page; its return button finishes it and
                // goes back.
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("PROTOCOL_TYPE", "PRO");
                startActivity(intent);
                break;
        }
    }

}
