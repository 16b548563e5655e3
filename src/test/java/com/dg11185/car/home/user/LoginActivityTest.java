/*
 * Drives the SMS login flow end to end under Robolectric: a logged-out personal centre, the login
 * screen its ticket entry opens, the code request with its countdown, an empty and a wrong code
 * refused, the right one accepted, and the state after logout. It runs as one method because each
 * step depends on the one before. The personal centre opened first is the one whose name and
 * message count must update after login. The countdown started on the first login screen is
 * checked again on the second.
 */
package com.dg11185.car.home.user;

import static com.dg11185.car.home.user.UserScreens.open;
import static com.dg11185.car.home.user.UserScreens.text;
import static com.dg11185.car.home.user.UserScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.CommonApi;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** A visitor's entry asks for login; the SMS code is asked for, a wrong or empty code refused, the right one logs in. */
    @Test
    public void smsLogin() {
        // A null phone makes openUserCenter drop any session and skip logging in, so the centre
        // opens as a visitor's.
        UserActivity user = UserScreens.openUserCenter(null);
        assertEquals("点击登录", text(user, R.id.user_name));
        LoginActivity login = (LoginActivity) open(user, R.id.user_ticket);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        assertEquals("用户协议", text(open(login, R.id.login_service_protocol), R.id.title_bar_title));

        String tel = "13800138011";
        type(login, R.id.login_tel, tel);
        login.findViewById(R.id.login_gain_verification_code).performClick();
        // The label only gains its countdown suffix once the code request has been answered; the
        // phone field is checked as locked after that.
        TestApp.await(() -> text(login, R.id.login_gain_verification_code).endsWith("秒后"));
        assertFalse(login.findViewById(R.id.login_tel).isEnabled());

        // No code has been typed yet, so this click shows the input-check toast.
        login.findViewById(R.id.login).performClick();
        assertEquals("请正确输入验证码", ShadowToast.getTextOfLatestToast());
        // lastCode reads the code the test backend issued for this phone.
        String code = CommonApi.lastCode(tel);
        // The first five characters are kept and the sixth is swapped so the code surely differs:
        // "123450" becomes "123451", while "123457" becomes "123450".
        type(login, R.id.login_verification_code, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        login.findViewById(R.id.login).performClick();
        TestApp.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserData.isEnable());

        type(login, R.id.login_verification_code, code);
        login.findViewById(R.id.login).performClick();
        // The login screen finishing is the sign of success; only then are UserData and the
        // personal centre's name checked.
        TestApp.await(login::isFinishing);
        assertTrue(UserData.isEnable());
        assertEquals(tel, text(user, R.id.user_name));
        TestApp.await(() -> "4".equals(text(user, R.id.user_message_count)));

        // 验证码保存在 MainApp 中：再次打开登录页时仍在冷却
        UserData.destroy();
        // With the session destroyed, the order entry leads to login again, and the phone and
        // running countdown carry over.
        LoginActivity again = (LoginActivity) open(user, R.id.user_order);
        assertEquals(tel, text(again, R.id.login_tel));
        assertTrue(text(again, R.id.login_gain_verification_code).endsWith("秒后"));
    }
}
