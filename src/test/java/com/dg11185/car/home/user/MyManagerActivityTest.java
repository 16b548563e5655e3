/*
 * Runs the manager binding screen in three passes: find a manager by county and phone then bind,
 * reopen to see the bound manager and unbind, then find another by scanning his card. For the
 * scan, frame builds a camera frame holding a QR code, and the camera shadow hands it to
 * CaptureActivity's preview callback. The scanner's result intent is then passed back to the
 * manager screen with receiveResult.
 */
package com.dg11185.car.home.user;

import static com.dg11185.car.home.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyManagerActivityTest {

    /** Find a manager by county and phone, bind and unbind him, then find one by scanning his card. */
    @Test
    public void bindByPhoneAndByScan() throws Exception {
        UserActivity user = UserScreens.openUserCenter("13800138051");
        MyManagerActivity manager = (MyManagerActivity) UserScreens.open(user, R.id.user_manager);
        UserScreens.findManager(manager, 440106, "13800001001");
        assertEquals("广东省、广州市、天河区", text(manager, R.id.manager_area));
        assertEquals("王立新", text(manager, R.id.tv_my_manager_name));
        assertEquals("邮政营销系统", text(manager, R.id.tv_classes));
        manager.findViewById(R.id.btn_bind).performClick();
        // Binding is done when the button's label turns to the unbind text.
        TestApp.await(() -> "解除绑定".equals(text(manager, R.id.btn_bind)));

        // 再次进入：显示已绑定的经理，解除绑定后回到查找
        MyManagerActivity bound = (MyManagerActivity) UserScreens.open(user, R.id.user_manager);
        // The reopened screen loads the bound manager asynchronously, so the name view appears
        // only later.
        TestApp.await(() -> bound.findViewById(R.id.tv_my_manager_name) != null);
        assertEquals("王立新", text(bound, R.id.tv_my_manager_name));
        bound.findViewById(R.id.btn_bind).performClick();
        // After unbinding, the search panel comes back and a toast confirms it.
        TestApp.await(() -> bound.findViewById(R.id.btn_search) != null);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());

        bound.findViewById(R.id.btn_qrcode).performClick();
        CaptureActivity scanner = (CaptureActivity) TestApp.next(bound);
        // The frame is made at the camera's preview size, so the bytes match the width and height
        // the decoder uses.
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        shadowOf(scanner.camera).invokePreviewCallback(frame("traffic:managerPhone:13800001002", size.width, size.height));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // scanner.getIntent() stands for the request, paired with the result intent the scanner
        // set before finishing.
        shadowOf(bound).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        TestApp.await(() -> bound.findViewById(R.id.tv_my_manager_name) != null);
        assertEquals("陈晓敏", text(bound, R.id.tv_my_manager_name));
    }

    /** A camera frame (NV21: the luminance plane first) showing the QR code of {@code text}. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a square with the shorter side, drawn in the top-left corner: a 640×480
        // preview gets a 480×480 code in the first 480 columns.
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full luminance plane plus half as many chroma bytes: 640×480 needs 307200 +
        // 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Filling with 255 makes the background white; only the first width×height bytes are then
        // drawn on.
        java.util.Arrays.fill(data, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // Rows are indexed with the full frame width as stride, not the code's side.
                    data[y * width + x] = 0;
                }
            }
        }
        return data;
    }
}
