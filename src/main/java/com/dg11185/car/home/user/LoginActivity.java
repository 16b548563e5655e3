/*
 * Phone-number and SMS-code login with a resend cooldown. The last code request is held in
 * MainApp, so a cooldown started before this screen opened is restored in bindData. A Timer then
 * recomputes the remaining milliseconds every second and posts uiHandle to the UI thread until the
 * time runs out. Login needs several things at once: the agreement box checked, an
 * eleven-character number, a stored code requested for that same number, and a code of at least
 * four characters. On successful login, the car list and message count are fetched. The activity
 * finishes once the garage has been refreshed.
 */
package com.dg11185.car.home.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.MainApp;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.db.bean.VerificationCode;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarListHttpIn;
import com.dg11185.car.net.car.CarListHttpOut;
import com.dg11185.car.net.user.GainCodeHttpIn;
import com.dg11185.car.net.user.GainCodeHttpOut;
import com.dg11185.car.net.user.GainUserHttpIn;
import com.dg11185.car.net.user.GainUserHttpOut;
import com.dg11185.car.net.user.MessageCountHttpIn;
import com.dg11185.car.net.user.MessageCountHttpOut;
import com.dg11185.car.util.Tools;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录
 */
public class LoginActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private EditText et_tel;
    private EditText et_verification_code;
    private TextView tv_gain_verification_code;
    private CheckBox cb_agree;
    private TextView tv_protocol;
    private Button btn_login;

    /**
     * Last code request, shared app-wide through MainApp. It supplies the tel, the start time for
     * the cooldown, and the timestamp sent at login.
     */
    private VerificationCode verificationCode;
    /**
     * Created lazily by startTimer and set back to null by stopTimer, because a cancelled Timer
     * cannot schedule new tasks.
     */
    private Timer timer;
    /**
     * Milliseconds left in the resend cooldown. The timer thread writes it, and uiHandle reads it
     * on the UI thread.
     */
    private long remainTime;

    /**
     * Runs on the UI thread once per tick. While time remains it shows a countdown; otherwise it
     * unlocks the number field and the resend button, then stops the timer.
     */
    private Runnable uiHandle = new Runnable() {
        @Override
        public void run() {
            if (remainTime > 0) {
                // Adding 500 rounds to the nearest second. Example: 29400 ms becomes 29900 / 1000
                // = 29, and 29600 ms becomes 30.
                tv_gain_verification_code.setText(String.format(Locale.CHINA, "%d秒后", (remainTime + 500) / 1000));
            } else {
                tv_gain_verification_code.setEnabled(true);
                tv_gain_verification_code.setTextColor(getResources().getColor(R.color.primary));
                et_tel.setEnabled(true);
                tv_gain_verification_code.setText("重新获取");
                stopTimer();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvTit = (TextView) findViewById(R.id.title_bar_title);
        tvTit.setText(R.string.activity_login);

        initData();
        initView();
        bindData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    private void initData() {
        verificationCode = MainApp.getContext().getVerificationCode();
    }

    private void initView() {
        et_tel = (EditText) findViewById(R.id.login_tel);
        et_verification_code = (EditText) findViewById(R.id.login_verification_code);
        tv_gain_verification_code = (TextView) findViewById(R.id.login_gain_verification_code);
        cb_agree = (CheckBox) findViewById(R.id.login_agree);
        tv_protocol = (TextView) findViewById(R.id.login_service_protocol);
        btn_login = (Button) findViewById(R.id.login);
    }

    private void bindData() {
        tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tv_protocol.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_gain_verification_code.setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);

        // The code button is usable only at exactly 11 characters. Whether the number is well
        // formed is checked later by Tools.checkTel.
        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 11) {
                    tv_gain_verification_code.setEnabled(true);
                    tv_gain_verification_code.setTextColor(getResources().getColor(R.color.primary));
                } else {
                    tv_gain_verification_code.setEnabled(false);
                    tv_gain_verification_code.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                }
            }
        });

        // The watcher is attached first, so the setText below fires it and enables the button for
        // an 11-digit number. An active cooldown then disables the button again.
        if (verificationCode != null) {
            et_tel.setText(verificationCode.tel);
            // Example: a code requested 20000 ms ago with a BLOCK_TIME of 60000 leaves 40000 ms,
            // which shows as 40 seconds.
            remainTime = verificationCode.startTime + VerificationCode.BLOCK_TIME
                    - System.currentTimeMillis();
            if (remainTime > 0) {
                et_tel.setEnabled(false);
                tv_gain_verification_code.setEnabled(false);
                tv_gain_verification_code.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                tv_gain_verification_code.setText(String.format(Locale.CHINA, "%d秒后", (remainTime + 500) / 1000));
                startTimer();
            } else {
                tv_gain_verification_code.setText("重新获取");
            }
        }

        // Login stays enabled only while the agreement box is checked.
        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btn_login.setEnabled(isChecked);
            }
        });
    }

    private void startTimer() {
        if (timer == null)
            timer = new Timer("Verification Code", false);

        // A delay of 0 gives the first tick immediately, then one every 1000 ms. The task runs on
        // the timer thread, so it only recomputes the time and hands all view updates to
        // runOnUiThread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                remainTime = verificationCode.startTime + VerificationCode.BLOCK_TIME
                        - System.currentTimeMillis();
                LoginActivity.this.runOnUiThread(uiHandle);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            // purge drops the cancelled tasks, and the field is cleared so the next startTimer
            // builds a fresh Timer.
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_gain_verification_code:
                gainVerificationCode();
                break;
            case R.id.login:
                verifyCode();
                break;
            case R.id.login_service_protocol:
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("PROTOCOL_TYPE", "PRO");
                startActivity(intent);
                break;
            case R.id.title_bar_return:
                // 取消所有请求
                HttpClient.cleanAll();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 取消所有请求
        HttpClient.cleanAll();
        super.onBackPressed();
    }

    /**
     * 验证手机号和验证码
     */
    private void verifyCode() {
        // Validation runs in order: empty number, bad format, no stored code, changed number,
        // short code. Each failure shows a toast and stops.
        String tel = et_tel.getText().toString();
        if (tel.length() == 0) {
            Tools.showToast("请输入手机号");
            et_tel.requestFocus();
        } else if (!Tools.checkTel(tel)) {
            Tools.showToast("手机号格式错误");
            et_tel.requestFocus();
        } else {
            // The two literals differ, so this block always runs. A code must have been requested,
            // and for the exact number now typed.
            if (!"official".equals("beta")) {
                if (verificationCode == null) {
                    Tools.showToast("请获取验证码");
                    return;
                }

                if (!tel.equals(verificationCode.tel)) {
                    Tools.showToast("请重新获取验证码");
                    return;
                }
            }

            String smsCode = et_verification_code.getText().toString();
            // Only a minimum length of four is checked here. Whether the code matches is up to the
            // server.
            if (smsCode.length() < 4) {
                Tools.showToast("请正确输入验证码");
                et_verification_code.requestFocus();
            } else {
                // This is false for the same reason, so login uses the tel and timestamp stored
                // with the code request.
                if ("official".equals("beta")) {
                    login(tel, smsCode, System.currentTimeMillis());
                } else {
                    login(verificationCode.tel, smsCode, verificationCode.timestamp);
                }
            }
        }
    }

    private void login(String tel, String smsCode, long timestamp) {
        // All five fields are added with the same third flag. The device number comes from
        // Tools.buildUUID.
        GainUserHttpIn in = new GainUserHttpIn();
        in.setMethodName("user/login.do");
        in.addData("loginName", tel, true);
        in.addData("loginType", "TRA", true);
        in.addData("loginPwd", smsCode, true);
        in.addData("timestamp", timestamp, true);
        in.addData("deviceNo", Tools.buildUUID(this), true);
        in.setActionListener(new HttpIn.ActionListener<GainUserHttpOut>() {
            @Override
            public void onSuccess(GainUserHttpOut result) {
                // RESULT_OK is set before the follow-up requests, but the activity finishes only
                // in gainCarData's success path.
                setResult(RESULT_OK);
                // 查找车辆数据
                gainCarData();
                // 更新消息数据
                updateMsgData();
            }

            @Override
            public void onFailure(String errInfo) {
                // 取消所有请求
                HttpClient.cleanAll();
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 查找车辆
     */
    private void gainCarData() {
        // When the user is not enabled, nothing is requested and the screen stays open.
        if (UserData.isEnable()) {
            CarListHttpIn in = new CarListHttpIn();
            in.addData("userId", UserData.getInstance().id, true);

            in.setActionListener(new HttpIn.ActionListener<CarListHttpOut>() {
                @Override
                public void onSuccess(CarListHttpOut result) {
                    // Replaces the garage contents instead of merging, then syncs them and
                    // notifies listeners with a CAR_ADD event.
                    UserData.getInstance().garage.clear();
                    UserData.getInstance().garage.addAll(result.carList);
                    UserData.getInstance().syncGarage();
                    UserData.getInstance().dispatch(
                            new UserChangeEvent(UserChangeEvent.CAR_ADD, null));

                    HttpClient.postAll();
                    LoginActivity.this.finish();
                }

                @Override
                public void onFailure(String errInfo) {
                    // 取消所有请求
                    HttpClient.cleanAll();
                    Tools.showToast(errInfo);
                }
            });

            HttpClient.post(in);
        }
    }

    /**
     * 更新消息数据
     */
    private void updateMsgData() {
        // Nothing is done with the result here, because both callbacks are empty.
        MessageCountHttpIn in = new MessageCountHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<MessageCountHttpOut>() {
            @Override
            public void onSuccess(MessageCountHttpOut result) {
            }

            @Override
            public void onFailure(String errInfo) {
            }
        });
        HttpClient.post(in);
    }

    private void gainVerificationCode() {
        String tel = et_tel.getText().toString();
        if (tel.length() == 0) {
            Tools.showToast("请输入手机号");
            et_tel.requestFocus();
        } else if (!Tools.checkTel(tel)) {
            Tools.showToast("手机号格式错误");
            et_tel.requestFocus();
        } else {
            // The button is disabled before posting, so repeated taps cannot send a second code
            // request while one is pending.
            tv_gain_verification_code.setEnabled(false);
            tv_gain_verification_code.setTextColor(getResources().getColor(R.color.secondary_text_dark));
            GainCodeHttpIn in = new GainCodeHttpIn();
            in.addData("telphone", tel, true);

            in.setActionListener(new HttpIn.ActionListener<GainCodeHttpOut>() {
                @Override
                public void onSuccess(GainCodeHttpOut result) {
                    verificationCode = result.verificationCode;
                    // Stored app-wide so the cooldown and the code survive if this screen is
                    // closed and reopened.
                    MainApp.getContext().setVerificationCode(verificationCode);
                    remainTime = verificationCode.startTime + VerificationCode.BLOCK_TIME
                            - System.currentTimeMillis();
                    if (remainTime > 0) {
                        et_tel.setEnabled(false);
                        tv_gain_verification_code.setEnabled(false);
                        tv_gain_verification_code.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                        tv_gain_verification_code.setText(String.format(Locale.CHINA, "%d秒后", (remainTime + 500) / 1000));
                        startTimer();
                    } else {
                        tv_gain_verification_code.setEnabled(true);
                        tv_gain_verification_code.setTextColor(getResources().getColor(R.color.primary));
                        tv_gain_verification_code.setText("重新获取");
                    }
                }

                @Override
                public void onFailure(String errInfo) {
                    // On failure the button is re-enabled so the user can ask again. The number
                    // field was never locked.
                    tv_gain_verification_code.setEnabled(true);
                    tv_gain_verification_code.setTextColor(getResources().getColor(R.color.primary));
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        }
    }
}
