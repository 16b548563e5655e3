/*
 * Shows the logged-in user's avatar, name, address and phone from the UserData singleton and lets
 * the user change them. Each edit is posted to the server; its success handler writes the new
 * value into UserData and dispatches a USER_CHANGE event, which comes back through onUserChanged
 * and re-binds the views. An avatar change is a chain of steps: a permission check, a chooser
 * dialog, the gallery or camera, CropImageActivity, then the upload. Each step is linked to the
 * next through request codes in onActivityResult. The activity registers itself as a UserData
 * listener in initData and unregisters in onStop or onDestroy.
 */
package com.dg11185.car.home.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.data.listener.UserChangeListener;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.db.dao.CityDao;
import com.dg11185.car.mall.CityPicker;
import com.dg11185.car.net.BaseHttpIn;
import com.dg11185.car.net.BaseHttpOut;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.AlterAvatarHttpIn;
import com.dg11185.car.net.user.AlterAvatarHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.SystemModel;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.utils.PermissionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class UserDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener, UserChangeListener {

    /**
     * Codes 0 and 1 share the onActivityResult switch with the literal codes 2 (crop) and 100
     * (city picker), so any new request code must avoid all four values.
     */
    private static final int REQUEST_CODE_IMAGE = 0; // 请求启动系统相册Activity的请求码
    private static final int REQUEST_CODE_CAMERA = 1; // 请求启动系统相机Activity的请求码

    /**
     * These values are matched twice in alterUserInfo: once to pick the request fields and again
     * in the success handler to pick which UserData field to update.
     */
    private static final int ACTION_ALTER_NAME = 1;
    private static final int ACTION_ALTER_SEX = 2;
    private static final int ACTION_ALTER_BIRTHDAY = 3;
    private static final int ACTION_ALTER_ADDRESS = 4;

    private ImageView iv_avatar;
    private TextView tv_name, tv_address, tv_tel;
    /**
     * Assigned only when the camera option is chosen; whatever it holds at result time is handed
     * to the crop screen as IMAGE_FILE, for gallery results as well as camera results.
     */
    private File tempFile;
    /**
     * Built in initData and shared by the permission check in onClick and by
     * onRequestPermissionsResult; onAllowed is the only way the avatar chooser dialog opens.
     */
    private PermissionUtil.PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置标题
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_user);

        // Order matters: initData must run first because it throws when no user is logged in and
        // registers the listener; initView must come before bindData, which writes into the view
        // fields initView assigns.
        initData();
        initView();
        bindData(true);
    }

    /**
     * @return 布局文件id
     */
    @Override
    public int getLayoutId() {
        // The ids looked up in onCreate, initView and bindData are expected to exist in this
        // layout.
        return R.layout.activity_user_detail;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listener removal and sync run here only when the activity is really going away; onDestroy
        // also removes the listener. A plain stop, such as opening the camera or the city picker,
        // keeps the registration alive so results can still refresh this screen.
        if (isFinishing()) {
            UserData.getInstance().removeEventListener(this);
            UserData.getInstance().sync();
        }
    }

    @Override
    protected void onDestroy() {
        // This removal runs whether or not onStop saw isFinishing, so the singleton does not keep
        // a reference to a destroyed activity.
        UserData.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    // 用户数据变化监听回调
    @Override
    public void onUserChanged(int eventType, JSONObject data) {
        // Any other event type is ignored, and bindData(false) only refreshes the values without
        // attaching click listeners again.
        switch (eventType) {

            // USER_CHANGE is the same code the edit success handlers dispatch, so a local edit
            // re-renders here without a network query.
            case UserChangeEvent.USER_CHANGE: // 查询个人信息结果
                bindData(false);
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Throwing here aborts onCreate before any listener is registered, so opening this screen
        // without a logged-in user crashes instead of showing empty fields.
        if (!UserData.isEnable())
            throw new RuntimeException("用户尚未登录");

        UserData.getInstance().addEventListener(this); // 注册用户数据变化监听事件

        // onAllowed opens the gallery/camera chooser, and onRejected only shows a toast, so
        // nothing else happens after a refusal.
        listener = new PermissionUtil.PermissionListener() {
            @Override
            public void onAllowed() {
                showAvatarDialog();
            }

            @Override
            public void onRejected() {
                Tools.showToast("未授予权限，无法获取摄像头或本地相册");
            }
        };
    }

    /**
     * 初始化视图
     */
    private void initView() {
        iv_avatar = (ImageView) findViewById(R.id.user_avatar_value);
        tv_name = (TextView) findViewById(R.id.user_name_value);
        tv_address = (TextView) findViewById(R.id.user_address_value);
        tv_tel = (TextView) findViewById(R.id.user_tel_value);
    }

    /**
     * 绑定数据
     *
     * @param isFirstBind 是否第一次绑定
     */
    private void bindData(boolean isFirstBind) {
        // Only the call from onCreate passes true; later refreshes skip this block because the
        // listeners are already attached.
        if (isFirstBind) {
            findViewById(R.id.title_bar_return).setOnClickListener(this);
            findViewById(R.id.user_avatar).setOnClickListener(this);
            findViewById(R.id.user_name).setOnClickListener(this);
            findViewById(R.id.user_address).setOnClickListener(this);
            findViewById(R.id.user_tel).setOnClickListener(this);
        }

        // The avatar is loaded asynchronously from the URL stored in UserData, so a new URL set
        // after an upload appears on the next bind.
        ImageLoader.getInstance().displayImage(UserData.getInstance().avatar, iv_avatar,
                ImageLoaderConfig.init(6).getDisplayImageOptions(), new ImageShowListener());
        tv_name.setText(UserData.getInstance().name);
        tv_address.setText(UserData.getInstance().address);
        tv_tel.setText(UserData.getInstance().tel);
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; ids not listed fall through to the empty default case.
        switch (view.getId()) {

            case R.id.title_bar_return: // 标题栏返回图标点击事件
                finish();
                break;

            case R.id.user_avatar: // 头像
                // 请求动态获取写sd和相机相关权限
                PermissionUtil.checkPermission(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        listener);
                break;

            case R.id.user_name: // 用户名称
                showEditDialog();
                break;

            case R.id.user_address: // 地址
                // Request code 100 is matched in onActivityResult, where the area of the returned
                // CITY parcel becomes the new address.
                Intent intent = new Intent(this, CityPicker.class);
                startActivityForResult(intent, 100);
                break;

            case R.id.user_tel: // 联系方式
                startActivity(new Intent(this, AlterTelActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 修改用户信息
     *
     * @param action 1：修改用户名 2：修改性别 3：修改生日 4：修改地址
     */
    private void alterUserInfo(final int action, final String value) {
        // Every request carries userId, and every action except a name change also resends the
        // current username alongside the changed field.
        BaseHttpIn in = new BaseHttpIn();
        in.setMethodName("user/updateUser.do");
        in.addData("userId", UserData.getInstance().id, true);
        switch (action) {
            case ACTION_ALTER_NAME: // 修改姓名
                in.addData("username", value, true);
                break;
            case ACTION_ALTER_SEX: // 修改性别
                in.addData("gender", value, true);
                in.addData("username", UserData.getInstance().name, true);
                break;
            case ACTION_ALTER_BIRTHDAY: // 修改生日
                in.addData("birthday", value, true);
                in.addData("username", UserData.getInstance().name, true);
                break;
            case ACTION_ALTER_ADDRESS: // 修改地址
                in.addData("areaNum", value, true);
                // The display address is not entered by the user; it is the name of the city that
                // the local city table holds for the given area code.
                in.addData("address", CityDao.getInstance().getCity(value).name, true);
                in.addData("username", UserData.getInstance().name, true);
                break;
        }
        in.setActionListener(new HttpIn.ActionListener<BaseHttpOut>() {
            @Override
            public void onSuccess(BaseHttpOut result) {
                Tools.showToast("修改成功");
                // The success handler mirrors the request into UserData; ACTION_ALTER_BIRTHDAY has
                // no branch here, so that case only dispatches the event.
                switch (action) {
                    case ACTION_ALTER_NAME: // 修改姓名
                        UserData.getInstance().name = value;
                        break;
                    case ACTION_ALTER_SEX: // 修改性别
                        UserData.getInstance().sex = value;
                        break;
                    case ACTION_ALTER_ADDRESS: // 修改地址
                        UserData.getInstance().areaNum = value;
                        UserData.getInstance().address = CityDao.getInstance().getCity(value).name;
                        break;
                }
                // Dispatching USER_CHANGE reaches onUserChanged on every registered listener,
                // which is how this screen redraws after the edit.
                UserData.getInstance().dispatch(
                        new UserChangeEvent(UserChangeEvent.USER_CHANGE, null));
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancelled picker, is ignored at every step, so
        // the avatar chain simply stops there.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE: // 相册
                    // The picker's own result intent is reused and retargeted, so whatever it
                    // carries, including the picked image's data, goes to the crop screen along
                    // with IMAGE_FILE.
                    data.setClass(this, CropImageActivity.class);
                    data.putExtra("IMAGE_FILE", tempFile);
                    startActivityForResult(data, 2);
                    break;

                case REQUEST_CODE_CAMERA: // 拍照
                    // The camera has already written its photo to tempFile through EXTRA_OUTPUT,
                    // so a fresh intent carrying only the file is enough.
                    Intent intent = new Intent();
                    intent.setClass(this, CropImageActivity.class);
                    intent.putExtra("IMAGE_FILE", tempFile);
                    startActivityForResult(intent, 2);
                    break;

                case 2: // 裁剪图片
                    // The crop screen reports its output through the FILE_PATH extra, which
                    // becomes the file to upload.
                    if (data != null) {
                        alterAvatar(data.getStringExtra("FILE_PATH"));
                    }
                    break;

                case 100:
                    // CityPicker returns a City under CITY; its area code is the value that
                    // alterUserInfo sends and later resolves to a name.
                    alterUserInfo(ACTION_ALTER_ADDRESS, ((City) data.getParcelableExtra("CITY")).area);
                    break;
            }
        }
    }

    /**
     * 修改头像
     *
     * @param filePath 头像路径
     */
    private void alterAvatar(String filePath) {
        File avatarFile = new File(filePath);
        // Only an existing regular file is uploaded; a missing path or a directory ends with a
        // failure toast and no request.
        if (avatarFile.exists() && avatarFile.isFile()) {
            AlterAvatarHttpIn in = new AlterAvatarHttpIn();
            in.addData("userId", UserData.getInstance().id, true);
            in.addData("userPhoto", avatarFile, false);
            in.setActionListener(new HttpIn.ActionListener<AlterAvatarHttpOut>() {
                @Override
                public void onSuccess(AlterAvatarHttpOut result) {
                    Tools.showToast("修改成功");
                    // The server's returned avatar URL replaces the local one, and the event that
                    // follows makes bindData load it.
                    UserData.getInstance().avatar = result.userAvatar;
                    UserData.getInstance().dispatch(
                            new UserChangeEvent(UserChangeEvent.USER_CHANGE, null));
                }

                @Override
                public void onFailure(String errInfo) {
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        } else {
            Tools.showToast("头像获取失败");
        }
    }

    /**
     * 显示编辑对话框
     */
    private void showEditDialog() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_user_editor, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(rootView).create();
        final EditText et_name = (EditText) rootView.findViewById(R.id.dialog_edit_text);
        et_name.setText(UserData.getInstance().name);
        rootView.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first. A blank or unchanged name only shows a toast and
                // leaves the dialog open; only a new name dismisses the dialog and posts the
                // change.
                String name = et_name.getText().toString().trim();
                if (name.length() == 0) {
                    Tools.showToast("请输入昵称");
                } else {
                    if (name.equals(UserData.getInstance().name)) { // 用户信息没有任何修改
                        Tools.showToast("没有任何修改");
                    } else {
                        dialog.dismiss();
                        alterUserInfo(ACTION_ALTER_NAME, name);
                    }
                }
            }
        });
        rootView.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window w = dialog.getWindow();
        // The animation is applied only when the dialog has a window; the dialog is shown either
        // way.
        if (w != null) {
            dialog.getWindow().setWindowAnimations(R.style.alert_dialog_anim_style);
        }
        dialog.show();
    }

    /**
     * 展示选择头像对话框
     */
    private void showAvatarDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("修改头像").setItems(getResources().getStringArray(R.array.avatar_picker),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The indices follow the order of the avatar_picker string array:
                                // 0 opens the gallery and 1 the camera, so reordering that array
                                // swaps the actions.
                                switch (which) {
                                    case 0:
                                        // 跳转到系统相册
                                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intentFromGallery, REQUEST_CODE_IMAGE);
                                        break;

                                    case 1:
                                        // 跳转到系统相机
                                        tempFile = new File(Tools.getTempImgPath());
                                        if (SystemModel.getInstance().isSdcardExist()) {
                                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // 判断版本大于等于7.0
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                // 通过FileProvider创建一个content类型的Uri，进行封装
                                                Uri imageContentUri = FileProvider.getUriForFile(UserDetailActivity.this, getApplicationContext().getPackageName() + ".fileProvider", tempFile);
                                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageContentUri);
                                            } else {
                                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                            }
                                            startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
                                        }
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only ON_PERMISSION_RESULT is handled here. A single denied permission out of the set
        // rejects the whole request, and an empty result array counts as allowed.
        if (requestCode == PermissionUtil.ON_PERMISSION_RESULT && listener != null) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    listener.onRejected();
                    return;
                }
            }
            listener.onAllowed();
        }
    }
}
