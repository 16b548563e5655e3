/*
 * Lets the user crop a picked image and hands back the path of the saved result. onCreate reads
 * the source (a URI in the intent data or a File in the IMAGE_FILE extra) and a type code, and
 * initViews decodes a scaled-down bitmap into the crop view. Type 2 uses a 2:3 frame; every other
 * type keeps the view's own ratio and later gets rounded corners. On confirm, the cropped bitmap
 * is shrunk, saved as a PNG by saveImageFile, and its absolute path is returned as the FILE_PATH
 * extra with RESULT_OK.
 */
package com.dg11185.car.home.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.util.BitmapUtil;
import com.dg11185.car.util.Tools;
import com.dg11185.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片
 */
public class CropImageActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    private Uri imageUri;
    private File image;
    /**
     * Only 2 selects the 2:3 path. Any other value, including the default 0 when the extra is
     * missing, takes the square-bounded, rounded-corner path.
     */
    private int type;
    /**
     * Decoded source image. It stays null when the intent carries neither a URI nor a file.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUri = getIntent().getData();
        image = (File) getIntent().getSerializableExtra("IMAGE_FILE");
        type = getIntent().getIntExtra("IMAGE_TYPE", 0);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);

        // 裁剪图片，先缩放图片
        try {
            if (type == 2) {
                cropImageView.setAspectRatio(2, 3);

                // The URI wins when both sources are present. The 600x900 bound matches the 2:3
                // frame set just above.
                if (imageUri != null) {
                    bitmap = BitmapUtil.compressBitmap(imageUri, 600, 900);
                } else if (image != null) {
                    bitmap = BitmapUtil.compressBitmap(image.getAbsolutePath(), 600, 900);
                }
            } else {
                if (imageUri != null) {
                    bitmap = BitmapUtil.compressBitmap(imageUri, 600, 600);
                } else if (image != null) {
                    bitmap = BitmapUtil.compressBitmap(image.getAbsolutePath(), 600, 600);
                }
            }

            // Locks the crop frame to the ratio, so dragging the frame cannot change its
            // proportions.
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setGuidelines(0);
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Tools.showToast("获取图片异常");
            e.printStackTrace();
        }

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:
                intent = new Intent();
                if (type == 2) {
                    // The 2:3 crop is scaled within 200x200 and saved as is, with no rounding.
                    intent.putExtra("FILE_PATH", saveImageFile(BitmapUtil.compressBitmap(cropImageView.getCroppedImage(), 200, 200)));
                } else {
                    Bitmap bitmap = cropImageView.getCroppedImage();
                    bitmap = BitmapUtil.compressBitmap(bitmap, 200, 200);
                    // Rounding is applied after scaling, so the radius of 100 refers to the
                    // already reduced bitmap.
                    bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 100);

                    intent.putExtra("FILE_PATH", saveImageFile(bitmap));
                }

                // The caller reads FILE_PATH from the result intent.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private String saveImageFile(Bitmap bitmap) {
        FileOutputStream fos = null;
        File file = null;
        try {
            // deleteOnExit only removes the file when the JVM ends normally, so the file exists
            // for the caller to read after this activity finishes.
            file = new File(Tools.getTempImgPath());
            file.deleteOnExit();
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // Runs in finally, so the stream is flushed and closed whether or not compress
                    // succeeded.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getAbsolutePath();
    }
}
