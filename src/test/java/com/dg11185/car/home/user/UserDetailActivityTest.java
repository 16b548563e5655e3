/*
 * Edits one logged-in user's profile through each field of the detail screen: nickname, region,
 * contact phone, then an avatar from the gallery and one from the camera. After each change it
 * checks the screen and the profile stored by the test backend. The order matters, because the
 * camera upload is recognised as a change from the URL the gallery upload left. Native graphics
 * mode makes the bitmap written, cropped and uploaded carry real pixels.
 */
package com.dg11185.car.home.user;

import static com.dg11185.car.home.user.UserScreens.open;
import static com.dg11185.car.home.user.UserScreens.text;
import static com.dg11185.car.home.user.UserScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.dao.CityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.CommonApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserDetailActivityTest {

    /** Nickname, region, contact number and a cropped avatar (gallery and camera) are changed on the server and shown. */
    @Test
    public void editProfile() throws Exception {
        UserActivity user = UserScreens.openUserCenter("13800138031");
        Backend.User account = TestApp.backend().usersByTel.get("13800138031");
        // The avatar entry of the personal centre opens the detail screen.
        UserDetailActivity detail = (UserDetailActivity) open(user, R.id.user_avatar);

        detail.findViewById(R.id.user_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("车友小明");
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The server round trip is waited for. The new name must then show in the backend's
        // profile and also in the personal centre still open behind.
        TestApp.await(() -> "车友小明".equals(text(detail, R.id.user_name_value)));
        assertEquals("车友小明", account.profile.optString("username"));
        assertEquals("车友小明", text(user, R.id.user_name));

        detail.findViewById(R.id.user_address).performClick();
        // The city picker is not run; its answer, county 440106 from CityDao, is delivered by
        // hand.
        Intent picker = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("CITY", CityDao.getInstance().getCity(440106)));
        TestApp.await(() -> "天河区".equals(text(detail, R.id.user_address_value)));
        // The profile stores the region as a code string, not the county id.
        assertEquals("000190000100004", account.profile.optString("areaNum"));

        AlterTelActivity alter = (AlterTelActivity) open(detail, R.id.user_tel);
        type(alter, R.id.alter_tel, "13900139031");
        alter.findViewById(R.id.alter_gain_verification_code).performClick();
        // This waits both for the backend to have issued a code for the new phone and for the
        // button's label to change.
        TestApp.await(() -> CommonApi.lastCode("13900139031") != null && "重新获取".equals(text(alter, R.id.alter_gain_verification_code)));
        type(alter, R.id.alter_verification_code, CommonApi.lastCode("13900139031"));
        alter.findViewById(R.id.alter_confirm).performClick();
        // The change screen finishing marks success; the new phone must then show on the screen
        // and in the profile.
        TestApp.await(alter::isFinishing);
        assertEquals("13900139031", text(detail, R.id.user_tel_value));
        assertEquals("13900139031", account.profile.optString("mobilephone"));

        // 头像：从相册选图，裁剪后上传，服务器保存并返回地址
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 400×300 single-colour PNG in the cache directory plays the gallery picture, whose file
        // URI is returned as the pick result.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        detail.findViewById(R.id.user_avatar).performClick();
        // Item 0 is the gallery choice, as the ACTION_PICK intent it starts shows.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageActivity crop = (CropImageActivity) TestApp.next(detail);
        crop.findViewById(R.id.confirm).performClick();
        // The crop screen's result is handed back by hand, with its own starting intent as the
        // request.
        shadowOf(detail).receiveResult(crop.getIntent(), Activity.RESULT_OK,
                shadowOf(crop).getResultIntent());
        // The uploaded avatar's URL points at the backend's files path.
        TestApp.await(() -> UserData.getInstance().avatar.startsWith(TestApp.backend().url() + "files/"));
        String served = UserData.getInstance().avatar;
        assertEquals(served, account.profile.optString("userPhoto"));
        // The URL's last path segment names the file the backend wrote under target/uploads, which
        // must not be empty.
        assertTrue(new File("target/uploads", served.substring(served.lastIndexOf('/') + 1)).length() > 0);

        // 头像：拍照，裁剪后上传
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.user_avatar).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // Item 1 is the camera choice; TestApp.takePhoto answers the capture request it starts.
        TestApp.takePhoto(detail);
        CropImageActivity shot = (CropImageActivity) TestApp.next(detail);
        shot.findViewById(R.id.confirm).performClick();
        shadowOf(detail).receiveResult(shot.getIntent(), Activity.RESULT_OK, shadowOf(shot).getResultIntent());
        // The avatar is done once it differs from the gallery upload's URL.
        TestApp.await(() -> !served.equals(UserData.getInstance().avatar));
        assertEquals(UserData.getInstance().avatar, account.profile.optString("userPhoto"));
    }
}
