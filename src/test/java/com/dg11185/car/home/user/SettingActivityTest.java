/*
 * Drives the user centre's settings screens under Robolectric and checks their effects on shared
 * singletons, the backend's recorded requests, and started intents. Each test opens screens with
 * UserScreens.open from an entry id. Before asserting, it pumps the main looper with TestApp.idle
 * or TestApp.await, because clicks, replies and dialogs complete later. The tone test reads
 * SettingData, feedback is read back from the suggestions list kept by the backend's UserApi, and
 * logout is checked through UserData. The version test zeroes VersionHelper's check and remind
 * times before the main activity starts, then follows the reminder dialog to a downloaded package
 * and an install intent.
 */
package com.dg11185.car.home.user;

import static com.dg11185.car.home.user.UserScreens.open;
import static com.dg11185.car.home.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.SettingData;
import com.dg11185.car.data.UserData;
import com.dg11185.lib.base.VersionHelper;
import com.iflytek.cloud.SpeechSynthesizer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import backend.UserApi;

/**
 * Runs on the JVM with Robolectric, so dialogs, toasts and started activities are read back
 * through shadows instead of being shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Voice, help, feedback, sharing, service call, cache and logout from the settings. */
    @Test
    public void settings() {
        UserActivity user = UserScreens.openUserCenter("13800138081");
        SettingActivity setting = (SettingActivity) open(user, R.id.title_bar_action_image);

        SettingToneActivity tone = (SettingToneActivity) open(setting, R.id.setting_tone);
        RecyclerView tones = (RecyclerView) tone.findViewById(R.id.tone_list);
        // Idling lets pending work such as the list's layout run; without it position 2 may have
        // no view holder yet.
        TestApp.idle();
        tones.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestApp.idle();
        // The click must store the row index itself in the SettingData singleton and mark that row
        // checked.
        assertEquals(2, SettingData.getInstance().tonePosition);
        assertTrue(((CheckedTextView) tones.findViewHolderForAdapterPosition(2).itemView).isChecked());

        assertEquals("使用说明", text(open(setting, R.id.setting_manual), R.id.title_bar_title));

        FeedbackActivity feedback = (FeedbackActivity) open(setting, R.id.setting_feedback);
        assertFalse(feedback.findViewById(R.id.feedback_submit).isEnabled());
        UserScreens.type(feedback, R.id.feedback_content, "希望增加保养提醒");
        // The counter shows the characters left: the typed text is 8 characters and 42 remain, so
        // the limit is 50.
        assertEquals("42", text(feedback, R.id.tv_remain_input));
        // Picking this category is what the backend later records as suggestType 3.
        feedback.findViewById(R.id.fb_other).performClick();
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Submitting is asynchronous; once the activity is finishing, the newest entry in the
        // backend's suggestion list must be this one.
        TestApp.await(feedback::isFinishing);
        List<JSONObject> got = TestApp.backend().api(UserApi.class).suggestions;
        assertEquals("希望增加保养提醒", got.get(got.size() - 1).optString("suggest"));
        assertEquals(3, got.get(got.size() - 1).optInt("suggestType"));

        AboutActivity about = (AboutActivity) open(setting, R.id.setting_about);
        assertEquals("版本信息", text(open(about, R.id.about_resume), R.id.title_bar_title));
        about.findViewById(R.id.about_recommend).performClick();
        // The recommend button starts a wrapping intent, and the share text sits in the intent
        // carried under EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=com.dg11185.car"));

        setting.findViewById(R.id.setting_service_phone).performClick();
        // The service entry starts a dial intent whose data is a tel: URI.
        assertEquals("tel:400-000-0185", shadowOf(setting).getNextStartedActivity().getData().toString());

        // Clearing asks for confirmation first; only the positive button clears, and the toast
        // appears after idling.
        setting.findViewById(R.id.setting_clear_cache).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());

        // Logout clears UserData at once, and the user centre, still open behind settings, must
        // switch to its logged-out label.
        setting.findViewById(R.id.logout).performClick();
        assertFalse(UserData.isEnable());
        assertEquals("点击登录", text(user, R.id.user_name));
    }

    /** A speech engine that fails to start says so when a voice is tried, and nothing keeps retrying. */
    @Test
    public void toneWithAFailedSpeechEngine() {
        // initCode is static and every synthesizer created afterwards reports it, so it is set
        // before any screen opens and reset in finally so later tests get a working engine.
        SpeechSynthesizer.initCode = 21001;
        try {
            SettingActivity setting = (SettingActivity) open(UserScreens.openUserCenter("13800138081"),
                    R.id.title_bar_action_image);
            SettingToneActivity tone = (SettingToneActivity) open(setting, R.id.setting_tone);
            RecyclerView tones = (RecyclerView) tone.findViewById(R.id.tone_list);
            TestApp.idle();
            tones.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Advancing the clock one second runs the posted init callback with the failing code,
            // plus any delayed work queued in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("语音组件发生错误，请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            SpeechSynthesizer.initCode = 0;
        }
    }

    /** At start the app asks for the latest version, reminds of it, and the upgrade downloads the package. */
    @Test
    public void versionCheckAndUpgrade() {
        VersionHelper version = VersionHelper.getInstance(RuntimeEnvironment.getApplication());
        // Both times are cleared so that no recent check or reminder is on record when the main
        // activity starts.
        version.updateCheckTime = 0;
        version.updateRemindTime = 0;
        UserScreens.grantPermissions();
        MainActivity main = TestApp.startMain();
        // The reminder follows a network reply, so the wait is for a dialog with this exact title,
        // not just any dialog.
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "存在新版本 2.0.0".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 新增汽车百科\n2. 优化登录与消息中心", text(remind, R.id.update_content));

        remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda may only
        // read effectively final locals.
        Intent[] install = new Intent[1];
        TestApp.await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(main.getExternalFilesDir(null), "car-2.0.0.apk");
        // The downloaded file must be exactly as long as the package file in the served data
        // directory.
        assertEquals(new File("stubs/server/data/img/user/car-2.0.0.apk").length(), apk.length());

        // 设置中显示新版本，点击即提示升级
        main.findViewById(R.id.title_bar_action_image).performClick();
        // TestApp.next(main) returns the screen that the title bar button started; that screen's
        // own title bar button then opens settings.
        SettingActivity setting = (SettingActivity) open(TestApp.next(main), R.id.title_bar_action_image);
        assertEquals("最新 V2.0.0", text(setting, R.id.setting_version_value));
        setting.findViewById(R.id.setting_version).performClick();
        assertEquals("更新至版本 2.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // 未授权存储时先申请，用户允许后下载随即开始
        shadowOf(setting.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, confirming the upgrade must request the permission rather than
        // start downloading.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The permissions the activity asked for are granted and echoed back; a zero-filled array
        // means PERMISSION_GRANTED for each, and the test relies on the activity using request
        // code 1.
        String[] asked = shadowOf(setting).getLastRequestedPermission().requestedPermissions;
        shadowOf(setting.getApplication()).grantPermissions(asked);
        setting.onRequestPermissionsResult(1, asked, new int[asked.length]);
        TestApp.await(() -> (install[0] = shadowOf(setting).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
