/*
 * Changes the user's contact phone number in three network steps. Tapping the gain-code button
 * validates the number and requests an SMS code, storing the returned VerificationCode. Tapping
 * confirm checks that the stored code was issued for the number now typed, verifies the entered
 * code with the server, and only on success sends the user update. On that final success the
 * number is written to UserData, saved with sync, and a USER_CHANGE event is dispatched before the
 * screen closes; every failure is shown as a toast.
 */
package com.dg11185.car.home.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.data.event.UserChangeEvent;
import com.dg11185.car.db.bean.VerificationCode;
import com.dg11185.car.net.BaseHttpIn;
import com.dg11185.car.net.BaseHttpOut;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.CheckCodeHttpIn;
import com.dg11185.car.net.user.CheckCodeHttpOut;
import com.dg11185.car.net.user.GainCodeHttpIn;
import com.dg11185.car.net.user.GainCodeHttpOut;
import com.dg11185.car.util.Tools;

/**
 * 修改联系方式：向新手机号发送验证码，验证通过后保存为用户的联系方式
 */
public class AlterTelActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private EditText et_tel;
    private EditText et_code;
    private TextView tv_gain_code;

    /**
     * Set by a successful code request and holds the number the code was sent to plus the
     * timestamp that checkCode sends back; while it is null, confirming is refused.
     */
    private VerificationCode verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_alter_tel);

        et_tel = (EditText) findViewById(R.id.alter_tel);
        et_code = (EditText) findViewById(R.id.alter_verification_code);
        tv_gain_code = (TextView) findViewById(R.id.alter_gain_verification_code);

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.alter_confirm).setOnClickListener(this);
        tv_gain_code.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alter_tel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alter_gain_verification_code:
                gainVerificationCode();
                break;
            case R.id.alter_confirm:
                checkCode();
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    private void gainVerificationCode() {
        String tel = et_tel.getText().toString();
        // The new number must pass the format check and differ from the current one before any
        // request is sent.
        if (!Tools.checkTel(tel)) {
            Tools.showToast("手机号格式错误");
        } else if (tel.equals(UserData.getInstance().tel)) {
            Tools.showToast("新手机号与当前联系方式相同");
        } else {
            // The button stays disabled while the request is in flight so the user cannot request
            // codes twice at once; both callbacks enable it again.
            tv_gain_code.setEnabled(false);
            GainCodeHttpIn in = new GainCodeHttpIn();
            in.addData("telphone", tel, true);
            in.setActionListener(new HttpIn.ActionListener<GainCodeHttpOut>() {
                @Override
                public void onSuccess(GainCodeHttpOut result) {
                    // Replacing the stored code means only the latest request's number and
                    // timestamp can be confirmed.
                    verificationCode = result.verificationCode;
                    tv_gain_code.setEnabled(true);
                    tv_gain_code.setText("重新获取");
                    Tools.showToast("验证码已发送");
                }

                @Override
                public void onFailure(String errInfo) {
                    tv_gain_code.setEnabled(true);
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        }
    }

    /**
     * 验证码须是发给当前输入的手机号的
     */
    private void checkCode() {
        final String tel = et_tel.getText().toString();
        String smsCode = et_code.getText().toString();
        // Editing the number after requesting a code makes this comparison fail, so the user must
        // request a fresh code for the new number.
        if (verificationCode == null || !tel.equals(verificationCode.tel)) {
            Tools.showToast("请获取验证码");
        } else if (smsCode.length() < 4) {
            Tools.showToast("请正确输入验证码");
        } else {
            // The timestamp from the code request is sent along with the number and the entered
            // code.
            CheckCodeHttpIn in = new CheckCodeHttpIn(tel, smsCode, String.valueOf(verificationCode.timestamp));
            in.setActionListener(new HttpIn.ActionListener<CheckCodeHttpOut>() {
                @Override
                public void onSuccess(CheckCodeHttpOut result) {
                    // tel is captured as final when confirm is tapped, so the number the server
                    // verified is the one saved, even if the field is edited while the request
                    // runs.
                    alterTel(tel);
                }

                @Override
                public void onFailure(String errInfo) {
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        }
    }

    private void alterTel(final String tel) {
        BaseHttpIn in = new BaseHttpIn();
        in.setMethodName("user/updateUser.do");
        // The current user id and name are sent unchanged alongside the new mobile number.
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("mobilephone", tel, true);
        in.addData("username", UserData.getInstance().name, true);
        in.setActionListener(new HttpIn.ActionListener<BaseHttpOut>() {
            @Override
            public void onSuccess(BaseHttpOut result) {
                Tools.showToast("修改成功");
                // Local state changes only after the server confirms; sync saves it and the
                // dispatched event notifies listeners of the user change before the screen closes.
                UserData.getInstance().tel = tel;
                UserData.getInstance().sync();
                UserData.getInstance().dispatch(
                        new UserChangeEvent(UserChangeEvent.USER_CHANGE, null));
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }
}
