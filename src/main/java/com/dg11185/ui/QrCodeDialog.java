/*
 * Shows a dialog with a name, a code and a QR image whose content comes from a server. onCreate
 * fills the texts and calls gainQrCode, which posts codeName and code as an EncodeHttpIn request.
 * Its success callback passes the returned encodeUrl to createImage, which renders it into a
 * bitmap with ZXing. A progress view and a tappable empty view share the space with the image,
 * switched by setEmptyView, and tapping the empty view sends the request again.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.EncodeHttpIn;
import com.dg11185.car.net.mall.EncodeHttpOut;
import com.dg11185.car.util.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * createImage sizes both the encoder matrix and the pixel buffer from these two values, so the
	 * buffer index math depends on them matching.
	 */
	private static final int QR_WIDTH = 300;
    private static final int QR_HEIGHT = 300;
    private ImageView iv_qr_code;
    private TextView view_empty;
    private View view_progress;

    /**
     * codeName is also sent as the request's busType and selects the managerPhone layout; it must
     * be non-null because onCreate calls equals on it.
     */
    private String name;
    private String codeName;
    private String code;

	public QrCodeDialog(Context context, String name, String codeName, String code) {
		super(context, R.style.CarDialog);
        this.name = name;
        this.codeName = codeName;
        this.code = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_ticket_code);
		TextView tv_name = (TextView)findViewById(R.id.ticket_name);
		TextView tv_code = (TextView)findViewById(R.id.ticket_code);
		view_empty = (TextView)findViewById(R.id.empty_view);
		view_progress = findViewById(R.id.progress_view);
		
		iv_qr_code = (ImageView)findViewById(R.id.ticket_qr_code);
		tv_name.setText(name);
		// Formatted codes longer than 14 characters drop to text size 20; shorter ones keep the
		// layout's size.
		String formatCode = Tools.getFormatCode(code);
		
		if(formatCode.length() > 14){
			tv_code.setTextSize(20);
		}
		
		Log.i(getClass() + " codeName", codeName);
		
		// For managerPhone the code itself is not shown; the line shows a fixed prompt to scan and
		// bind a customer, at size 16 in the primary color.
		if(!codeName.equals("managerPhone")) {
			tv_code.setText(formatCode);
		} else {
			tv_code.setText("扫描绑定客户");
			tv_code.setTextSize(16);
			tv_code.setTextColor(getContext().getResources().getColor(R.color.primary));
		}
		
		// The empty view doubles as a retry button, since onClick sends its taps back to
		// gainQrCode.
		view_empty.setOnClickListener(this);
		gainQrCode();
	}

    private void gainQrCode() {
        // The spinner shows first; each callback outcome replaces it with either the image or the
        // empty view carrying a message.
        setEmptyView(view_progress);
        EncodeHttpIn in = new EncodeHttpIn();
        in.addData("busType", codeName, true);
        in.addData("codeVal", code, true);
        in.setActionListener(new HttpIn.ActionListener<EncodeHttpOut>() {
            @Override
            public void onSuccess(EncodeHttpOut result) {
                // A response without encodeUrl is treated as a parse error and shows a fixed
                // message instead of an image.
                if (result.encodeUrl != null) {
                    createImage(result.encodeUrl, iv_qr_code);
                    setEmptyView(null);
                } else {
                    view_empty.setText("数据解析错误");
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
     * Three states: the empty view, the progress view, or, for null or any other view, neither
     * with the image shown. Only that last branch changes the image view's visibility.
     */
    private void setEmptyView(View view) {
    	if (view == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            view_progress.setVisibility(View.GONE);
        } else if (view == view_progress) {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            iv_qr_code.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.empty_view:
				gainQrCode();
				break;
		}
	}
	
	/**
     * 根据字符串生成二维码
     * 
     * @param contentStr
     * @param imageView
     */
    private void createImage(String contentStr, ImageView imageView) {
        try {
            // Null or empty content leaves the image view unchanged, and so does an encoding
            // failure, which is only printed.
            if (contentStr != null && contentStr.length() >= 1) {
                Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // MARGIN 0 asks the encoder for no blank border around the code.
                hints.put(EncodeHintType.MARGIN, 0);
                // 图像数据转换，使用了矩阵转换
                BitMatrix bitMatrix = new QRCodeWriter().encode(contentStr,
                        BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
                // Row-major buffer: module (x, y) lands at y * 300 + x, e.g. (5, 2) at 605. Set
                // modules become opaque black and the rest fully transparent, which ARGB_8888
                // keeps.
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                // 下面这里按照二维码的算法，逐个生成二维码的图片，
                // 两个for循环是图片横列扫描的结果
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * QR_WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * QR_WIDTH + x] = 0x00ffffff;
                        }
                    }
                }
                // 生成二维码图片的格式，使用ARGB_8888
                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
                imageView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
