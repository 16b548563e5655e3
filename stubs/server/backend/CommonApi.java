package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in paths for sms codes, login and the city lists. The SMS gateway is a stand-in
 * too: the code sent to a phone is printed on System.out (and kept for tests, see lastCode).
 */
public class CommonApi implements Backend.Api {

    /** The code last sent to each phone, for tests in place of reading the phone. */
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    /** tel -> {code, timestamp} of the code that is still open. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();

    /** Test-only: the last SMS code sent to this phone, or null. */
    public static String lastCode(String tel) {
        return LAST_CODES.get(tel);
    }

    @Override
    public void register(Backend backend) {
        backend.on("common/getSmsCode.do", this::smsCode);
        backend.on("user/login.do", this::login);
        backend.on("common/getArea.do", request -> Backend.readObject("common/areas.json"));
        backend.on("insurance/getInscSupportArea.do", request -> Backend.readObject("common/insrcAreas.json"));
    }

    private Object smsCode(Request request) throws Backend.Reply, JSONException {
        String tel = request.need("telphone");
        if (!tel.matches("1\\d{10}")) {
            throw new Backend.Reply("PARAM_ERROR", "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        long timestamp = System.currentTimeMillis();
        codes.put(tel, new String[] {code, String.valueOf(timestamp)});
        LAST_CODES.put(tel, code);
        System.out.println("[SMS " + tel + "] 验证码 " + code);
        return new JSONObject().put("telphone", tel).put("timestamp", timestamp);
    }

    private Object login(Request request) throws Backend.Reply, JSONException {
        String tel = request.need("loginName");
        String[] sent = codes.get(tel);
        if (sent == null || !sent[0].equals(request.need("loginPwd")) || !sent[1].equals(request.str("timestamp"))) {
            throw new Backend.Reply("SMS_CODE_ERROR", "验证码错误");
        }
        codes.remove(tel);
        Backend.User user = request.backend.userFor(tel);
        synchronized (user) {
            if (!user.profile.has("ids")) {
                user.profile.put("ids", user.ids).put("mobilephone", tel).put("username", tel)
                        .put("gender", "男").put("userPhoto", "").put("areaNum", "").put("address", "")
                        .put("managerId", 0).put("memberTypeList", new JSONArray());
            }
            user.sessionId = UUID.randomUUID().toString().replace("-", "");
            request.backend.sessions.put(user.sessionId, user);
            return new JSONObject().put("sessionId", user.sessionId).put("user", user.profile);
        }
    }
}
