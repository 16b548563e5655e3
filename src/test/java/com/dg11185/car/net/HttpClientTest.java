package com.dg11185.car.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dg11185.car.TestApp;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.user.GainCodeHttpIn;
import com.dg11185.car.net.user.GainCodeHttpOut;
import com.dg11185.car.net.user.MessageListHttpIn;
import com.dg11185.car.net.user.MessageListHttpOut;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** Records what reaches a request's listener. */
    static class Result<T> implements HttpIn.ActionListener<T> {
        /**
         * A listener called with a null result and no error leaves done() false.
         */
        T out;
        String error;

        public void onSuccess(T out) {
            this.out = out;
        }

        public void onFailure(String errMsg) {
            error = errMsg;
        }

        boolean done() {
            return out != null || error != null;
        }
    }

    /**
     * postSafe hands the failure listener the whole reply body, which carries status and message.
     * post hands over only the message.
     */
    private static <T extends HttpOut> Result<T> send(HttpIn<T> in, boolean safe) {
        Result<T> result = new Result<>();
        in.setActionListener(result);
        if (safe) {
            HttpClient.postSafe(in);
        } else {
            HttpClient.post(in);
        }
        return result;
    }

    private static Result<GainCodeHttpOut> smsCode(String tel, boolean safe) {
        GainCodeHttpIn in = new GainCodeHttpIn();
        in.addData("telphone", tel, true);
        Result<GainCodeHttpOut> result = send(in, safe);
        TestApp.await(result::done);
        return result;
    }

    @Test
    public void repliesReachTheListener() throws Exception {
        TestApp.backend();
        Result<GainCodeHttpOut> ok = smsCode("13900000001", false);
        assertEquals("13900000001", ok.out.verificationCode.tel);

        assertEquals("手机号格式错误", smsCode("12345", false).error);
        JSONObject body = new JSONObject(smsCode("12345", true).error);
        assertEquals("PARAM_ERROR", body.getString("status"));
        assertEquals("手机号格式错误", body.getString("message"));

        // Nothing listens on port 1 of the loopback address, so the connection fails.
        System.setProperty("car.api.url", "http://127.0.0.1:1/");
        try {
            assertEquals("无法连接服务器，请检查网络", smsCode("13900000001", false).error);
        } finally {
            // The app is pointed back at the test backend even when the assertion fails.
            TestApp.backend();
        }
    }

    @Test
    public void refusedForWantOfSessionIsSentAgainAfterLogin() {
        Backend backend = TestApp.backend();
        AtomicInteger served = new AtomicInteger();
        // request.user() is what gets the call refused when nobody is logged in. Every call is
        // counted, refused or served.
        backend.on("test/session.do", request -> {
            served.incrementAndGet();
            request.user();
            return null;
        });
        UserData.destroy();
        BaseHttpIn first = new BaseHttpIn();
        first.setMethodName("test/session.do");
        Result<BaseHttpOut> held = send(first, false);
        // The refused request opens the login screen and is held, so no error reaches its
        // listener.
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.dg11185.car.home.user.LoginActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(held.error);
        TestApp.login();
        // The held request is resent after login. That makes two calls: the refused one and the
        // resent one.
        HttpClient.postAll();
        TestApp.await(() -> held.out != null);
        assertEquals(2, served.get());

        UserData.destroy();
        // Earlier started screens are drained, so the peek below sees only the new login screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened before
        }
        BaseHttpIn second = new BaseHttpIn();
        second.setMethodName("test/session.do");
        Result<BaseHttpOut> dropped = send(second, false);
        // held once the login screen opens for it
        TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // cleanAll drops the held request, so it is never resent and its listener never hears
        // back. The count is 4: two from above, the refused second call, and the third.
        HttpClient.cleanAll();
        TestApp.login();
        HttpClient.postAll();
        BaseHttpIn third = new BaseHttpIn();
        third.setMethodName("test/session.do");
        Result<BaseHttpOut> later = send(third, false);
        TestApp.await(later::done);
        assertEquals(4, served.get());
        assertEquals(false, dropped.done());
    }

    @Test
    public void pagedListEndsAtTotalRows() throws Exception {
        JSONArray all = new JSONArray();
        for (int i = 1; i <= 23; i++) {
            all.put(new JSONObject().put("ids", i).put("title", "消息" + i).put("cover", ""));
        }
        TestApp.backend().on("test/messageList.do", request -> request.page(all, "messageList"));
        int loaded = 0;
        int total = -1;
        // Pages of 10 over 23 rows load 10, 20, then 23. total starts at -1, so at least one page
        // is always asked for.
        for (int page = 1; loaded != total; page++) {
            MessageListHttpIn in = new MessageListHttpIn();
            in.setMethodName("test/messageList.do");
            in.addData("page.curPage", page, true);
            Result<MessageListHttpOut> result = send(in, false);
            TestApp.await(result::done);
            total = result.out.total;
            loaded += result.out.list.size();
            assertEquals(page == 3 ? 23 : page * 10, loaded);
        }
        assertEquals(23, total);
    }
}
