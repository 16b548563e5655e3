/*
 * Checks rules that cross screens and the test backend. A user already bound cannot bind a second
 * manager, and cars saved on the server show on the home list after an SMS login. The backend
 * refuses or filters requests by session, county and page. post sends form-encoded requests
 * straight to the test backend over HTTP, so server state can be set up or checked without the UI.
 */
package com.dg11185.car.home.user;

import static com.dg11185.car.home.user.UserScreens.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.CommonApi;

@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    /** A user bound to a manager can't bind another: the screen shows the one he has. */
    @Test
    public void boundUserCantBindAnother() throws Exception {
        UserActivity user = UserScreens.openUserCenter("13800138091");
        MyManagerActivity manager = (MyManagerActivity) UserScreens.open(user, R.id.user_manager);
        UserScreens.findManager(manager, 440106, "13800001001");
        manager.findViewById(R.id.btn_bind).performClick();
        // The first bind works as in the other manager tests.
        TestApp.await(() -> "解除绑定".equals(text(manager, R.id.btn_bind)));

        // 另一位经理的名片扫出的地址也能找到他，但绑定被拒
        manager.getManagerInfo(2, post("common/getQRCode.do", null, "projName", "traffic", "busType", "managerPhone",
                "codeVal", "13800001002").getJSONObject("data").getString("QRCode"));
        TestApp.await(() -> "陈晓敏".equals(text(manager, R.id.tv_my_manager_name)));
        manager.findViewById(R.id.btn_bind).performClick();
        // The refusal shows the remind bar, and the screen goes back to the manager already bound.
        TestApp.await(() -> manager.findViewById(R.id.remind_bar).getVisibility() == View.VISIBLE);
        assertEquals("您已绑定了以下营销员无法绑定其他营销员！", text(manager, R.id.remind_bar));
        assertEquals("王立新", text(manager, R.id.tv_my_manager_name));
    }

    /** After an SMS login the home tab lists the cars the server keeps for the user. */
    @Test
    public void loginShowsTheUsersCars() {
        String tel = "13800138093";
        // TestApp.login only supplies a session to save a car on the server; openUserCenter(null)
        // then drops it before the login through the UI.
        TestApp.login(tel);
        post("car/saveCar.do", UserData.getInstance().sessionId, "carNumber", "粤A12345", "areaNum", "00019", "seriesId", "101");
        UserActivity user = UserScreens.openUserCenter(null);
        LoginActivity login = (LoginActivity) UserScreens.open(user, R.id.user_ticket);
        UserScreens.type(login, R.id.login_tel, tel);
        login.findViewById(R.id.login_gain_verification_code).performClick();
        TestApp.await(() -> text(login, R.id.login_gain_verification_code).endsWith("秒后"));
        UserScreens.type(login, R.id.login_verification_code, CommonApi.lastCode(tel));
        login.findViewById(R.id.login).performClick();
        TestApp.await(login::isFinishing);
        TestApp.idle();
        // UserScreens.main is the main screen openUserCenter started, whose home list holds the
        // car in row 1.
        RecyclerView home = (RecyclerView) UserScreens.main.findViewById(R.id.recycler_view);
        assertEquals("粤A12345", ((TextView) home.getChildAt(1).findViewById(R.id.car_license)).getText().toString());
    }

    /** The user's paths need his session; a manager is found only in his county; the lists filter and page. */
    @Test
    public void backendRules() throws Exception {
        // Without a session, a user path answers SESSION_INVALID.
        assertEquals("SESSION_INVALID", post("message/messageList.do", null).getString("status"));
        String tel = "13800138092";
        // The login request needs the timestamp from the SMS code response as well as the code
        // itself.
        JSONObject code = post("common/getSmsCode.do", null, "telphone", tel).getJSONObject("data");
        String session = post("user/login.do", null, "loginName", tel, "loginPwd", CommonApi.lastCode(tel), "timestamp",
                code.getString("timestamp"), "loginType", "TRA").getJSONObject("data").getString("sessionId");

        // The manager's phone with an area number other than his gives NO_MANAGER.
        assertEquals("NO_MANAGER", post("yxxt/getManagerInfo.do", session, "type", "1", "mobilePhone", "13800001001",
                "areaNum", "000190000100002").getString("status"));
        // An ordinary user asking for manager 1001's performance gets NO_PERMISSION.
        assertEquals("NO_PERMISSION", post("yxxt/myPerformance.do", session, "managerId", "1001").getString("status"));

        JSONObject news = post("message/messageList.do", session, "msgModule", "2", "page.curPage", "1").getJSONObject("data");
        assertEquals(2, news.getJSONObject("pageInfo").getInt("totalRows"));
        // The wiki list needs no session; with 9 rows and 4 per page, page 2 holds rows 5 to 8.
        JSONObject page2 = post("wiki/getWikiList.do", null, "page.curPage", "2", "page.rowsPerPage", "4").getJSONObject("data");
        assertEquals(9, page2.getJSONObject("pageInfo").getInt("totalRows"));
        assertEquals("103", page2.getJSONArray("wikiList").getJSONObject(0).getString("ids"));
    }

    private static JSONObject post(String path, String session, String... pairs) {
        try {
            // Each pair below is prefixed with '&', so without a session the body starts with it:
            // post(p, null, "a", "b") sends "&a=b".
            StringBuilder form = new StringBuilder(session == null ? "" : "sessionId=" + session);
            // Values are read in pairs, so an odd count throws out of bounds, which the catch
            // below rethrows.
            for (int i = 0; i < pairs.length; i += 2) {
                // Only values are URL-encoded; keys are sent as given.
                form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(TestApp.backend().url() + path).openConnection();
            // Allowing output makes HttpURLConnection send the request as a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws on an HTTP error status, which also ends up as
            // IllegalStateException.
            try (InputStream in = c.getInputStream()) {
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
            }
            // The body is decoded only after all bytes are in, so multi-byte UTF-8 characters are
            // never split.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
