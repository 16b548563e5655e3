/*
 * Scans a QR code from the camera preview and returns its text. The camera is opened in onResume
 * and released in onPause, while the preview surface arrives separately through the SurfaceHolder
 * callbacks. startPreview is called from both sides and starts only when the camera and the
 * surface both exist, so the order in which they appear does not matter. Each preview frame is
 * decoded with zxing, and the first frame that yields text is returned in the "result" extra with
 * RESULT_OK.
 */
package com.dg11185.car.home.user;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.util.Tools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：摄像头预览，逐帧识别二维码，识别出后把内容放在 "result" 中返回
 */
public class CaptureActivity extends BaseSwipeBackActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        View.OnClickListener {

    /**
     * Non-null only between a successful open in onResume and its release in onPause.
     */
    Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is reused for every frame, which is why decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_capture);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera cannot be opened; both cases end the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Tools.showToast("无法打开摄像头");
            finish();
            return;
        }
        // The callback is attached before the preview starts, so the first frame already reaches
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before release so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // Whichever of onResume and surfaceCreated runs last is the one that actually starts the
        // preview.
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                Tools.showToast("无法打开摄像头");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps a later startPreview from using a destroyed surface.
        surfaceHolder = null;
    }

    /**
     * 预览帧为 NV21 格式，其前 width*height 字节即亮度，交给 zxing 识别
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            // finish leads to onPause, which stops the preview and releases the camera, so no more
            // frames are decoded.
            finish();
        }
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The crop rectangle is the whole frame, from 0,0 at full width and height, and the
            // image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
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
