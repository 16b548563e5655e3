/*
 * Lets the user load a photo of a vehicle licence, have it recognised remotely, correct the
 * recognised fields and return them in an Insurance object as the activity result. A photo can
 * come from the starting intent, the gallery or the camera. Each source goes through
 * compressBitMap, which leaves the displayed bitmap and a JPEG copy under 3 MB in the static bytes
 * field. The commit button has two roles, switched by isImageParsed. Before recognition it starts
 * ParseAsyncTask, whose static startScan sends bytes and hands the reply to handleResult and
 * parseResult. After recognition it runs checkData and finishes with RESULT_OK.
 */
package com.dg11185.car.home.insurance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.BaseHttpIn;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.util.BitmapUtil;
import com.dg11185.car.util.HttpUtil;
import com.dg11185.car.util.SystemModel;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.ScanBoxView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleLicenseActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 0;
    private ImageView iv_image;
    private TextView tv_remind;
    private Button btn_commit;
    private FrameLayout frameLayout;
    private ScanBoxView scanBoxView;
    private EditText et_license;
    private EditText et_name;
    private EditText et_frame;
    private EditText et_engine;
    private TextView tv_register_date;
    private EditText et_car_type;
    private View view_result;
    private Bitmap bitmap;
    /**
     * Static so that the static startScan can read it from the background task. Null means no
     * image has been loaded, which changes what the commit button does.
     */
    private static byte[] bytes;
    private Insurance insurance;
    private SimpleDateFormat sdf;
    /**
     * Set by takePhoto before the camera starts and read back when the camera result arrives,
     * because the camera writes its picture to this file rather than returning data.
     */
    private File tempFile;
    /**
     * False until parseResult has filled the fields. It decides whether the commit button starts
     * recognition or validates and submits.
     */
    private boolean isImageParsed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vehicle_license;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so the current image, fields and button state
        // stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    if (data == null) {
                        Tools.showToast("获取图片失败");
                        break;
                    }

                    Uri uri = data.getData();
                    if (uri != null) {
                        // A new image resets the flow: the old result is hidden and the button
                        // goes back to starting recognition.
                        isImageParsed = false;
                        view_result.setVisibility(View.GONE);
                        btn_commit.setEnabled(true);
                        btn_commit.setText("开始识别");

                        if (scanBoxView != null) {
                            // The overlay is dropped rather than hidden so setScanBoxViewVisible
                            // rebuilds it at the image view's current size.
                            frameLayout.removeView(scanBoxView);
                            scanBoxView = null;
                        }
                        compressBitMap(uri);
                        iv_image.setImageBitmap(bitmap);
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // The camera returns no Uri here; the picture is the file passed as
                    // EXTRA_OUTPUT in takePhoto.
                    if (tempFile != null) {
                        isImageParsed = false;
                        view_result.setVisibility(View.GONE);
                        btn_commit.setEnabled(true);
                        btn_commit.setText("开始识别");

                        if (scanBoxView != null) {
                            frameLayout.removeView(scanBoxView);
                            scanBoxView = null;
                        }
                        compressBitMap(tempFile.getAbsolutePath());
                        iv_image.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Shrinks the image until its JPEG fits in 3 MB (3,145,728 bytes). The bounds start at 1600
     * and are multiplied by 0.75, truncated back to int, after each pass: 1600, 1200, 900, 675 and
     * so on. Each pass decodes from the source again, so quality is not lost twice. The last pass
     * leaves bitmap for display and bytes for upload.
     */
    private void compressBitMap(String path) {
        int maxSize = 1600;
        do {
            bitmap = BitmapUtil.compressBitmap(path, maxSize, maxSize);
            bitmap = BitmapUtil.rotateBitmapHorizontal(bitmap);
            bytes = bitmap2Bytes(bitmap);
            maxSize *= 0.75f;
        } while (bytes.length > 3 * 1024 * 1024);
    }

    /**
     * Same loop as the path overload, but it decodes from a content Uri such as one returned by
     * the gallery picker.
     */
    private void compressBitMap(Uri path) {
        int maxSize = 1600;
        do {
            bitmap = BitmapUtil.compressBitmap(path, maxSize, maxSize);
            bitmap = BitmapUtil.rotateBitmapHorizontal(bitmap);
            bytes = bitmap2Bytes(bitmap);
            maxSize *= 0.75f;
        } while (bytes.length > 3 * 1024 * 1024);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_vehicle_license);
        // The title bar's action image becomes the "change picture" button, which opens
        // showPictureDialog.
        ImageView action = (ImageView) findViewById(R.id.title_bar_action_image);
        action.setVisibility(View.VISIBLE);
        action.setImageResource(R.drawable.title_bar_action_change);
        int padding_v = getResources().getDimensionPixelSize(R.dimen.dp4);
        int padding_h = getResources().getDimensionPixelSize(R.dimen.dp12);
        action.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dp72);
        action.setPadding(padding_h, padding_v, padding_h, padding_v);
        action.setOnClickListener(this);

        // The order matters. initData decodes the image into bitmap, initView finds the views, and
        // combine then shows bitmap in iv_image, which must already exist.
        initData();
        initView();
        combine();
    }

    private void initData() {
        isImageParsed = false;
        // This pattern matches the dates parseResult builds and the picker writes, so
        // iosDatePicker can parse the text back.
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        insurance = getIntent().getParcelableExtra("INSURANCE");
        // The INSURANCE extra is required; without it the activity fails to start with this
        // exception.
        if (insurance == null)
            throw new RuntimeException("未传入参数 INSURANCE");

        File imageFile = (File) getIntent().getSerializableExtra("IMAGE_FILE");
        Uri imageUri = getIntent().getData();
        // A Uri in the intent wins over an IMAGE_FILE extra. With neither, no image is loaded and
        // the image view shows nothing.
        bytes = null;
        if (imageUri != null) {
            compressBitMap(imageUri);
        } else if (imageFile != null) {
            compressBitMap(imageFile.getAbsolutePath());
        }
    }

    private void initView() {
        btn_commit = (Button) findViewById(R.id.vehicle_license_commit);
        tv_remind = (TextView) findViewById(R.id.remind_bar);
        iv_image = (ImageView) findViewById(R.id.vehicle_license_image);
        view_result = findViewById(R.id.vehicle_license_result);
        et_license = (EditText) findViewById(R.id.insurance_car_license);
        et_name = (EditText) findViewById(R.id.insurance_host_name);
        et_frame = (EditText) findViewById(R.id.insurance_frame_code);
        et_engine = (EditText) findViewById(R.id.insurance_engine_code);
        tv_register_date = (TextView) findViewById(R.id.insurance_register_date);
        et_car_type = (EditText) findViewById(R.id.insurance_car_type_edit);
        frameLayout = (FrameLayout) findViewById(R.id.vehicle_license_image_layout);
    }

    /**
     * Creates the overlay lazily on the first request to show it and toggles its visibility after
     * that. Asking to hide it while it does not exist does nothing.
     */
    private void setScanBoxViewVisible(boolean isVisible) {
        if (scanBoxView == null) {
            if (isVisible) {
                int padding = getResources().getDimensionPixelSize(R.dimen.dp8);
                scanBoxView = new ScanBoxView(this);
                // Uses the image view's laid-out size, which is known by the time this runs from a
                // click. The overlay is placed at top left with a dp8 margin.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iv_image.getWidth(), iv_image.getHeight());
                lp.gravity = 0;
                lp.setMargins(padding, padding, padding, padding);
                frameLayout.addView(scanBoxView, lp);
                scanBoxView.setScanRec(iv_image.getWidth(), iv_image.getHeight());
                scanBoxView.afterInitCustomAttrs();
            }
        } else {
            if (isVisible) {
                scanBoxView.setVisibility(View.VISIBLE);
            } else {
                scanBoxView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.vehicle_license_commit).setOnClickListener(this);
        findViewById(R.id.insurance_register_date).setOnClickListener(this);

        // This changes only how the text is shown; checkData uppercases the stored values
        // separately.
        et_license.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_frame.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_engine.setTransformationMethod(new Tools.AllCapTransformationMethod());
        et_car_type.setTransformationMethod(new Tools.AllCapTransformationMethod());
        // bitmap is null when the intent carried no image, so the view starts empty.
        iv_image.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.vehicle_license_commit:
                // When recognition is done, or there is no image to send, the fields are validated
                // instead. Finishing also needs isImageParsed, so with no image checkData still
                // runs and copies fields into insurance, but the activity stays open.
                if (isImageParsed || bytes == null) {
                    if (checkData() && isImageParsed) {
                        Intent intent = new Intent();
                        intent.putExtra("INSURANCE", insurance);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // Otherwise an image is loaded and not yet recognised, so recognition starts.
                    new ParseAsyncTask().execute();
                }
                break;
            case R.id.insurance_register_date:
                iosDatePicker(tv_register_date);
                break;
            case R.id.title_bar_action_image:
                showPictureDialog();
                break;
        }
    }

    /**
     * The overlay is hidden first whatever the reply. Only "OK" while not yet parsed fills the
     * fields. Any other status re-enables the button and shows a toast: a listed code maps to an
     * index and then to its message, so "-102" gives index 7, "file too large". Anything else,
     * including a missing status read as empty, gets the default message.
     */
    private void handleResult(String result) {
        setScanBoxViewVisible(false);
        try {
            JSONObject out = new JSONObject(result);
            String status = out.optString("status");
            if (status.equals("OK") && !isImageParsed) {
                parseResult(out.optJSONObject("data").optJSONObject("item"));
            } else {
                btn_commit.setEnabled(true);
                btn_commit.setText("开始识别");
                int index;
                switch (status) {
                    case "-90":
                        index = 0;
                        break;
                    case "-91":
                        index = 1;
                        break;
                    case "-92":
                        index = 2;
                        break;
                    case "-98":
                        index = 3;
                        break;
                    case "-99":
                        index = 4;
                        break;
                    case "-100":
                        index = 5;
                        break;
                    case "-101":
                        index = 6;
                        break;
                    case "-102":
                        index = 7;
                        break;
                    case "-106":
                        index = 8;
                        break;
                    case "-110":
                        index = 9;
                        break;
                    default:
                        index = -1;
                        break;
                }
                switch (index) {
                    case 0:
                        Tools.showToast("无此接口权限");
                        break;
                    case 1:
                        Tools.showToast("余额不足");
                        break;
                    case 2:
                        Tools.showToast("用户已冻结");
                        break;
                    case 3:
                        Tools.showToast("时间超限");
                        break;
                    case 4:
                        Tools.showToast("验证md5错误");
                        break;
                    case 5:
                        Tools.showToast("用户名或密码错误");
                        break;
                    case 6:
                        Tools.showToast("上传失败");
                        break;
                    case 7:
                        Tools.showToast("文件上传太大");
                        break;
                    case 8:
                        Tools.showToast("请求出现异常");
                        break;
                    case 9:
                        Tools.showToast("识别失败");
                        break;
                    default:
                        Tools.showToast("解析服务器内部错误");
                        break;
                }
            }
        } catch (JSONException e) {
            // Unparsable JSON puts the button back into recognition mode so the user can retry.
            btn_commit.setEnabled(true);
            btn_commit.setText("开始识别");
            e.printStackTrace();
            Tools.showToast("结果解析失败");
        }
    }

    /**
     * Posts a record of this recognition and does not read the reply. A plate that fails
     * Tools.checkLicense is sent as "*-*" instead.
     */
    private void countLicenseScan(String license) {
        BaseHttpIn in = new BaseHttpIn();
        in.setMethodName("car/addImgIdentifyRecord.do");
        in.addData("carNumber", (!Tools.checkLicense(license)) ? "*-*" : license, true);
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.addData("userId", UserData.getInstance().id, true);
        HttpClient.post(in);
    }

    private void parseResult(JSONObject result) {
        // The count uses the uppercased plate, while the field gets the raw text and only shows it
        // in capitals.
        countLicenseScan(result.optString("cardno").toUpperCase());
        et_license.setText(result.optString("cardno"));
        et_name.setText(result.optString("name"));
        et_frame.setText(result.optString("vin"));
        et_engine.setText(result.optString("enginePN"));
        String date = result.optString("registerDate");
        // Only an 8-character date is reformatted. For example, "20150312" becomes "2015-0312"
        // after the first insert and "2015-03-12" after the second; other lengths leave the date
        // view unchanged.
        if (date != null && date.length() == 8) {
            date = new StringBuffer(date).insert(4, "-").insert(7, "-").toString();
            tv_register_date.setText(date);
        }
        et_car_type.setText(result.optString("model"));
        view_result.setVisibility(View.VISIBLE);
        btn_commit.setEnabled(true);
        btn_commit.setText("确认无误？提交");
        // Set last, so the next commit click validates and submits instead of recognising again.
        isImageParsed = true;
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. Each field is
     * written into insurance before it is checked, so a failed call still leaves the earlier
     * fields, and the failing one, updated. Rules: plate passes Tools.checkLicense, name passes
     * Tools.checkName, frame code is exactly 17 characters, engine code has at least 6, and the
     * date and car type are not empty. The car type is not uppercased.
     */
    private boolean checkData() {
        boolean valid = false;
        insurance.license = et_license.getText().toString().toUpperCase();
        if (!Tools.checkLicense(insurance.license)) {
            Tools.showToast("请检查车牌号");
        } else {
            insurance.hostName = et_name.getText().toString();
            if (!Tools.checkName(insurance.hostName)) {
                Tools.showToast("请检查车主姓名");
            } else {
                insurance.frameCode = et_frame.getText().toString().toUpperCase();
                if (insurance.frameCode.length() != 17) {
                    Tools.showToast("请输入完整17位车架号");
                } else {
                    insurance.engineCode = et_engine.getText().toString().toUpperCase();
                    if (insurance.engineCode.length() < 6) {
                        Tools.showToast("请输入完整发动机号");
                    } else {
                        insurance.regDate = tv_register_date.getText().toString();
                        if (insurance.regDate.length() == 0) {
                            Tools.showToast("请选择注册日期");
                        } else {
                            insurance.carType = et_car_type.getText().toString();
                            if (insurance.carType.length() == 0) {
                                Tools.showToast("请输入品牌型号");
                            } else {
                                valid = true;
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Runs on the background thread of ParseAsyncTask. It sends the XML from HttpUtil.getSendXML
     * together with the current bytes. Its string result, possibly null, goes to onPostExecute.
     */
    public static String startScan() {
        String xml = HttpUtil.getSendXML();
        return HttpUtil.send(xml, bytes);
    }

    /**
     * Quality 100 keeps every encoding at full JPEG quality; all size reduction comes from the
     * shrinking bounds in compressBitMap.
     */
    private static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * onPreExecute runs before the request, disabling the button so a second recognition cannot
     * start while one is in flight, and showing the scan overlay.
     */
    class ParseAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            btn_commit.setEnabled(false);
            setScanBoxViewVisible(true);
            btn_commit.setText("正在解析...");
        }

        @Override
        protected String doInBackground(Void... params) {
            return startScan();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply hides the scan overlay and re-enables the button so recognition can be
            // started again.
            if (result != null) {
                Tools.showLog(result);
                handleResult(result);
            } else {
                setScanBoxViewVisible(false);
                btn_commit.setEnabled(true);
                btn_commit.setText("开始识别");
            }
        }
    }

    /**
     * The picker allows dates from the current moment 20 years ago up to now. It starts on the
     * date already shown, or on today if the text is empty or does not parse with sdf.
     */
    private void iosDatePicker(final TextView datePicker) {
        // The keyboard is hidden first so it does not cover the picker.
        closeInputMethodPane();
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        switch (datePicker.getId()) {
            case R.id.insurance_register_date:
                pvTime.setTitle("注册日期");
                break;
        }

        Calendar calendar = Calendar.getInstance();
        pvTime.setMaxDate(calendar.getTimeInMillis());
        // The year is stepped back on the same Calendar, so the minimum keeps today's day, month
        // and time.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 20);
        pvTime.setMinDate(calendar.getTimeInMillis());

        final String sDate = datePicker.getText().toString();
        if (sDate.length() == 0) {
            pvTime.setTime(new Date());
        } else {
            try {
                pvTime.setTime(sdf.parse(sDate));
            } catch (ParseException e) {
                pvTime.setTime(new Date());
            }
        }

        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Future dates are refused even though the maximum is set, and the text is written
                // only when the chosen date differs from the starting one.
                if (date.getTime() > System.currentTimeMillis()) {
                    Tools.showToast("无效时间，请重新选择");
                } else {
                    String dateStr = sdf.format(date);
                    if (!sDate.equals(dateStr)) {
                        datePicker.setText(dateStr);
                    }
                }
            }
        });
        pvTime.show();
    }

    private void closeInputMethodPane() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused there is no window token to hide the keyboard from, so nothing is
        // done.
        if (inputMethodManager != null) {
            View view = getCurrentFocus();
            if (view != null)
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showPictureDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择行驶证")
                .setItems(getResources().getStringArray(R.array.avatar_picker),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The indices follow the order of the avatar_picker array: 0 opens
                                // the gallery and 1 the camera.
                                switch (which) {
                                    case 0:
                                        importImg();
                                        break;
                                    case 1:
                                        takePhoto();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /*打开本地图库*/
    public void importImg() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery result comes back in onActivityResult under REQUEST_CODE_GALLERY with the
        // picked Uri in data.
        startActivityForResult(intentFromGallery, REQUEST_CODE_GALLERY);
    }

    /*打开本地相机*/
    public void takePhoto() {
        // tempFile is assigned even when no storage is present. In that case no camera starts and
        // onActivityResult never reads it.
        tempFile = new File(Tools.getTempImgPath());
        if (SystemModel.getInstance().isSdcardExist()) {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileProvider", tempFile));
            } else {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
        }
    }
}
