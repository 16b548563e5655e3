/*
 * Builds the settings screen, where a single onClick switch handles every row and button. After
 * super.onCreate the views are looked up in a fixed order: initView must run before bindData,
 * which uses btn_logout and tv_version. Rows open other screens, dial the service number, open the
 * market page, check for an upgrade, or clear the image cache after a confirmation dialog. Logout
 * wipes user and record data and then closes the screen. The version label and the upgrade row
 * both compare the current and target version codes held by the shared VersionHelper instance, and
 * permission results go to whatever listener PermissionUtil last stored through
 * setPermissionListener.
 */
package com.dg11185.car.home.user;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.VersionHelper;
import com.dg11185.lib.base.utils.PermissionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

/**
 * 设置页面
 */
public class SettingActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        PermissionUtil.ActivityPermissionListener
{
    /**
     * Hidden in bindData when no user is logged in; a click on it logs out.
     */
    private Button btn_logout;

    /**
     * Stored by setPermissionListener and read when permission results arrive; it stays null until
     * something sets it.
     */
    private PermissionUtil.PermissionListener permissionListener;

    /**
     * Shows either the newer target version in red or the current version in the default colour.
     */
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_setting);

        // initView has to run before bindData, because bindData uses btn_logout and tv_version
        // right away.
        initData();
        initView();
        bindData();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_setting;
    }

    private void initData()
    {
    }

    private void initView()
    {
        tv_version = (TextView) findViewById(R.id.setting_version_value);
        btn_logout = (Button) findViewById(R.id.logout);
    }

    private void bindData()
    {
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        findViewById(R.id.setting_tone).setOnClickListener(this);
        findViewById(R.id.setting_manual).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_service_phone).setOnClickListener(this);
        findViewById(R.id.setting_version).setOnClickListener(this);
        findViewById(R.id.setting_rating).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        btn_logout.setOnClickListener(this);

        // Logout only applies to a logged-in user, so otherwise the button is set to GONE and
        // takes no space.
        if (!UserData.isEnable())
        {
            btn_logout.setVisibility(View.GONE);
        }

        VersionHelper versionHelper = VersionHelper.getInstance(this);
        // Example: current code 12 and target code 15 give the red label with the target version
        // name; equal codes, or a current code above the target, show the current version name
        // instead.
        if (versionHelper.version.curVersionCode < versionHelper.version.targetVersionCode)
        {
            tv_version.setTextColor(getResources().getColor(R.color.primary_red));
            // The first %s is filled with an empty string, so the prefix is followed directly by a
            // space, V and the version name.
            tv_version.setText(String.format(Locale.CHINA, "最新%s V%s", "", versionHelper.version.targetVersionName));
        }
        else
        {
            tv_version.setText(String.format(Locale.CHINA, "当前%s V%s", "", versionHelper.version.curVersionName));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.setting_tone:
                startActivity(new Intent(this, SettingToneActivity.class));
                break;
            case R.id.setting_manual:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_about:
                Intent intent = new Intent(this, AboutActivity.class);
                // The opened screen receives AboutActivity.SETTING_ABOUT under the key
                // SETTING_TYPE.
                intent.putExtra("SETTING_TYPE", AboutActivity.SETTING_ABOUT);
                startActivity(intent);
                break;
            case R.id.setting_rating:
                // Opens the installed market app on this package's details page. If no app handles
                // market: links, a toast is shown instead.
                String mAddress = "market://details?id=" + getPackageName();
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setData(Uri.parse(mAddress));
                try
                {
                    startActivity(marketIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Tools.showToast("未找到应用市场");
                }
                break;
            case R.id.setting_service_phone:
                callServicePhone();
                break;
            case R.id.setting_version:
                showUpgradeDialog();
                break;
            case R.id.setting_clear_cache:
                showCacheDialog();
                break;
            case R.id.logout:
                // Destroys the user data and clears the records before finishing; there is no
                // confirmation step.
                UserData.destroy();
                RecordData.clear();
                finish();
                break;
            case R.id.title_bar_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 提示升级
     */
    private void showUpgradeDialog()
    {
        VersionHelper versionHelper = VersionHelper.getInstance(this);
        versionHelper.setVersionOptListener(null);
        // Uses the same comparison as bindData: an older current code starts forceUpdateVersion,
        // otherwise a toast says the app is already up to date.
        if (versionHelper.version.curVersionCode < versionHelper.version.targetVersionCode)
        {
            versionHelper.forceUpdateVersion();
        }
        else
        {
            Tools.showToast("棒棒哒，当前已经是最新版！");
        }
    }

    /**
     * 拨打服务电话
     */
    private void callServicePhone()
    {
        // ACTION_DIAL only opens the dialer with the number from the string resource filled in;
        // the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.setting_service_phone_value)));
        startActivity(intent);
    }

    /**
     * Asks for confirmation before clearing. The positive button clears the caches and shows a
     * success toast, and an AlertDialog closes itself after either button is pressed.
     */
    private void showCacheDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("清理缓存")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        clearCache();
                        Tools.showToast("缓存清理成功");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .create();

        // The window exists only once create() has run, so gravity and the animation style are set
        // between create and show.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.alert_dialog_anim_style);
        dialog.show();
    }

    private void clearCache()
    {
        // Empties both the in-memory and the on-disk cache of the shared Universal Image Loader
        // instance.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /** 升级下载所需的存储权限由 PermissionUtil 申请，结果交回它的监听 */
    @Override
    public void setPermissionListener(PermissionUtil.PermissionListener listener)
    {
        permissionListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Passes the grant results to the stored listener, so the flow that asked for the
        // permission gets its answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(permissionListener, requestCode, grantResults);
    }
}
