package backend;

import static backend.Backend.copy;
import static backend.Backend.list;
import static backend.Backend.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in paths for the user's profile, messages, customer managers, feedback, version and wiki.
 * Profiles live in each user's {@link Backend.User#profile}; every user's messages start from
 * stubs/server/data/user/messages.json and are kept (with their read state) in memory; the customer
 * managers, their performance records and their clients, the wiki and the app version come from the
 * files in stubs/server/data/user. Bindings of users to managers and feedback are kept in memory.
 * Messages of other kinds come with their events: see {@link #addMessage}.
 */
public class UserApi implements Backend.Api {

    private Backend backend;
    private JSONArray managers, performances, clients, wikiCategories, wikis, messageSeeds;
    private JSONObject version;

    /** Each user's messages, newest first. */
    private final Map<Integer, List<JSONObject>> messages = new HashMap<>();
    /** The manager each user is bound to (a manager's own phone binds him to himself). */
    private final Map<Integer, JSONObject> bindings = new HashMap<>();
    /** The feedback received, in order. */
    public final List<JSONObject> suggestions = new ArrayList<>();
    private int nextMessageId = 1;
    /** The cars (id@end of insurance) whose near end the user was reminded of. */
    private final java.util.Set<String> reminded = new java.util.HashSet<>();

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        managers = Backend.readArray("user/managers.json");
        performances = Backend.readArray("user/performances.json");
        clients = Backend.readArray("user/clients.json");
        wikiCategories = Backend.readArray("user/wiki_categories.json");
        wikis = Backend.readArray("user/wikis.json");
        messageSeeds = Backend.readArray("user/messages.json");
        version = Backend.readObject("user/version.json");

        backend.on("common/checkSmsCode.do", this::checkSmsCode);
        backend.on("user/updateUser.do", this::updateUser);
        backend.on("user/modifyUserPhoto.do", this::modifyUserPhoto);
        backend.on("message/getMsgCount.do", this::msgCount);
        backend.on("message/messageList.do", this::messageList);
        backend.on("message/readMessage.do", this::readMessage);
        backend.on("yxxt/getUserManager.do", this::userManager);
        backend.on("yxxt/getManagerInfo.do", this::managerInfo);
        backend.on("yxxt/bindManager.do", this::bindManager);
        backend.on("yxxt/unbindManager.do", this::unbindManager);
        backend.on("yxxt/myPerformance.do", this::myPerformance);
        backend.on("yxxt/performanceInfo.do", this::performanceInfo);
        backend.on("yxxt/myBindUser.do", this::myBindUser);
        backend.on("common/saveSuggest.do", this::saveSuggest);
        backend.on("common/getAppVersion.do", r -> put(new JSONObject(), "appVersion",
                put(copy(version), "downloadUrl", backend.image(version.optString("downloadUrl")))));
        backend.on("wiki/getCategoryList.do", this::wikiCategoryList);
        backend.on("wiki/getWikiList.do", this::wikiList);
    }

    // ---------------------------------------------------------------- profile

    /** Checks a code against the one CommonApi's SMS stand-in last sent to the phone. */
    private Object checkSmsCode(Request r) throws Backend.Reply {
        String code = CommonApi.lastCode(r.need("telphone"));
        if (code == null || !code.equals(r.need("smsCode"))) {
            throw new Backend.Reply("SMS_CODE_ERROR", "验证码错误");
        }
        return null;
    }

    /** Changes the fields sent (username, gender, birthday, areaNum + address, mobilephone) of the session's user. */
    private Object updateUser(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        String username = r.need("username");
        if (username.trim().isEmpty() || username.length() > 16) {
            throw new Backend.Reply("PARAM_ERROR", "昵称须为1到16个字");
        }
        put(user.profile, "username", username);
        for (String key : new String[] {"gender", "birthday", "areaNum", "address", "mobilephone"}) {
            if (r.str(key) != null) {
                put(user.profile, key, r.str(key));
            }
        }
        return null;
    }

    /** Keeps the uploaded photo and answers the address it is served at. */
    private Object modifyUserPhoto(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        File photo = r.file("userPhoto");
        if (photo == null || photo.length() == 0) {
            throw new Backend.Reply("PARAM_ERROR", "请上传头像");
        }
        String url = r.fileUrl(photo);
        put(user.profile, "userPhoto", url);
        return put(new JSONObject(), "userPhoto", url);
    }

    // ---------------------------------------------------------------- messages

    /** The user's messages; the first call gives him a copy of the seed messages. */
    public synchronized List<JSONObject> messagesOf(Backend.User user) {
        return messagesOf(user.ids);
    }

    private List<JSONObject> messagesOf(int userId) {
        List<JSONObject> list = messages.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(userId, list);
            long time = System.currentTimeMillis();
            for (int i = 0; i < messageSeeds.length(); i++) {
                JSONObject m = copy(messageSeeds.optJSONObject(i));
                put(m, "ids", nextMessageId++, "readState", 0, "createTime", time - i * 3600000L,
                        "cover", m.optString("cover").isEmpty() ? "" : backend.image(m.optString("cover")));
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Sends the user a message when its event happens (a quote priced, an insurance order paid, a
     * group ticket issued, a car's insurance near its end); it is listed first.
     */
    public synchronized JSONObject addMessage(int userId, String msgType, int msgModule, String title,
                                              String content, String msgData) {
        JSONObject m = put(new JSONObject(), "ids", nextMessageId++, "title", title, "content", content,
                "createTime", System.currentTimeMillis(), "msgType", msgType, "msgData", msgData,
                "readState", 0, "msgModule", msgModule, "cover", "", "areaNum", "");
        messagesOf(userId).add(0, m);
        return m;
    }

    /**
     * Reminds the user once of each car whose insurance (the 车险到期 date the garage shows) ends
     * within 30 days; the message names the car by its id.
     */
    private synchronized void remindExpiring(Backend.User user) {
        JSONArray cars = backend.api(CarApi.class).carsOf(user);
        long now = System.currentTimeMillis();
        for (JSONObject car : list(cars)) {
            long end = car.optLong("insuranceTo", 0);
            String key = car.optInt("ids") + "@" + end;
            if (end + 24L * 3600 * 1000 > now && end - now <= 30L * 24 * 3600 * 1000 && reminded.add(key)) {
                addMessage(user.ids, "insuranceExpires", 1, "车险到期提醒", "您的爱车" + car.optString("carNumber")
                        + "的车险将于" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(end))
                        + "到期，请及时续保。", String.valueOf(car.optInt("ids")));
            }
        }
    }

    private Object msgCount(Request r) throws Backend.Reply {
        remindExpiring(r.user());
        int count = 0;
        for (JSONObject m : messagesOf(r.user())) {
            if (m.optInt("readState") != 1) {
                count++;
            }
        }
        return put(new JSONObject(), "msgCount", count);
    }

    /** The user's messages of one module (all without msgModule), those of another city left out. */
    private Object messageList(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        remindExpiring(user);
        int module = r.integer("msgModule", 0);
        String area = r.str("areaNum", "");
        JSONArray all = new JSONArray();
        for (JSONObject m : messagesOf(user)) {
            String at = m.optString("areaNum");
            if ((module == 0 || m.optInt("msgModule") == module) && (at.isEmpty() || area.isEmpty() || at.equals(area))) {
                JSONObject o = copy(m);
                o.remove("areaNum");
                all.put(o);
            }
        }
        return r.page(all, "messageList");
    }

    private Object readMessage(Request r) throws Backend.Reply {
        int id = r.integer("messageId", -1);
        for (JSONObject m : messagesOf(r.user())) {
            if (m.optInt("ids") == id) {
                put(m, "readState", 1);
                return null;
            }
        }
        throw new Backend.Reply("NOT_FOUND", "消息不存在");
    }

    // ---------------------------------------------------------------- customer managers

    private JSONObject managerInfo(JSONObject manager) {
        JSONObject o = copy(manager);
        o.remove("areaNum");
        return o;
    }

    private JSONObject managerByPhone(String phone) {
        for (JSONObject m : list(managers)) {
            if (m.optString("managerPhone").equals(phone)) {
                return m;
            }
        }
        return null;
    }

    private Object userManager(Request r) throws Backend.Reply {
        JSONObject bound = bindings.get(r.user().ids);
        if (bound == null) {
            throw new Backend.Reply("NO_MANAGER", "您还未绑定客户经理");
        }
        return put(new JSONObject(), "managerInfo", put(managerInfo(bound), "createTime", bound.optString("bindTime")));
    }

    /**
     * Type 1 finds the manager of a phone in the county asked for; type 2 the manager of a scanned
     * business card, whose content names the card's code ("...:managerPhone:PHONE", as
     * common/getQRCode.do gives it).
     */
    private Object managerInfo(Request r) throws Backend.Reply {
        String phone = r.need("mobilePhone");
        JSONObject m;
        if (r.integer("type", 1) == 2) {
            m = managerByPhone(cardPhone(phone));
        } else {
            m = managerByPhone(phone);
            String area = r.str("areaNum", "");
            if (m != null && !area.isEmpty() && !m.optString("areaNum").equals(area)) {
                m = null;
            }
        }
        if (m == null) {
            throw new Backend.Reply("NO_MANAGER", "未找到该客户经理");
        }
        return put(new JSONObject(), "managerInfo", managerInfo(m));
    }

    private static final Pattern CARD = Pattern.compile("managerPhone[:=](\\d{11})");

    private String cardPhone(String content) {
        Matcher matcher = CARD.matcher(content);
        return matcher.find() ? matcher.group(1) : content;
    }

    /**
     * Binds the user to a manager: a source "1" manager is named by his id, any other by name and
     * phone. A user already bound (or a manager bound to himself) is refused with bindStatus "0"
     * and the manager he has.
     */
    private Object bindManager(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        JSONObject m = null;
        if ("1".equals(r.need("managerSource"))) {
            for (JSONObject each : list(managers)) {
                if (each.optString("managerId").equals(r.need("managerId"))) {
                    m = each;
                }
            }
        } else {
            m = managerByPhone(r.need("managerPhone"));
            if (m != null && !m.optString("managerName").equals(r.need("managerName"))) {
                m = null;
            }
        }
        if (m == null) {
            throw new Backend.Reply("NO_MANAGER", "未找到该客户经理");
        }
        JSONObject bound = bindings.get(user.ids);
        if (bound != null) {
            return put(new JSONObject(), "bindStatus", "0", "managerInfo", managerInfo(bound));
        }
        JSONObject binding = put(copy(m), "bindTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date()), "userId", String.valueOf(user.ids), "userTel", user.tel,
                "userName", user.profile.optString("username", r.str("userName", "")));
        bindings.put(user.ids, binding);
        if (user.tel.equals(m.optString("managerPhone")) && !m.optString("managerId").isEmpty()) {
            // a manager bound to himself: his profile (and so each later login) names him
            put(user.profile, "managerId", Integer.parseInt(m.optString("managerId")));
        }
        return put(new JSONObject(), "bindStatus", "1", "managerInfo", managerInfo(m));
    }

    private Object unbindManager(Request r) throws Backend.Reply {
        if (bindings.remove(r.user().ids) == null) {
            throw new Backend.Reply("NO_MANAGER", "您还未绑定客户经理");
        }
        put(r.user().profile, "managerId", 0);
        return null;
    }

    /** The session's user must be the manager whose data is asked for. */
    private void needManager(Request r, String managerId) throws Backend.Reply {
        JSONObject m = managerByPhone(r.user().tel);
        if (m == null || !m.optString("managerId").equals(managerId)) {
            throw new Backend.Reply("NO_PERMISSION", "您不是该营销员");
        }
    }

    private Object myPerformance(Request r) throws Backend.Reply {
        String managerId = r.need("managerId");
        needManager(r, managerId);
        JSONArray all = new JSONArray();
        double total = 0;
        for (JSONObject p : list(performances)) {
            if (p.optString("managerId").equals(managerId)) {
                all.put(put(new JSONObject(), "ids", p.optString("perfId"), "perfType", p.optInt("perfType"),
                        "points", p.optString("points"), "createTime", p.optString("createTime")));
                total += p.optDouble("points", 0);
            }
        }
        return put(r.page(all, "perfList"), "totalPerf", total);
    }

    private Object performanceInfo(Request r) throws Backend.Reply {
        String id = r.need("perfId");
        for (JSONObject p : list(performances)) {
            if (p.optString("perfId").equals(id) && p.optInt("perfType") == r.integer("perfType", 0)) {
                needManager(r, p.optString("managerId"));
                return put(new JSONObject(), "perfInfo", copy(p));
            }
        }
        throw new Backend.Reply("NOT_FOUND", "业绩不存在");
    }

    /** The manager's clients (those in clients.json and the users bound to him), filtered by name or phone. */
    private Object myBindUser(Request r) throws Backend.Reply {
        String managerId = r.need("managerId");
        needManager(r, managerId);
        String keyword = r.str("keyword", "");
        JSONArray all = new JSONArray();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : list(clients)) {
            if (c.optString("managerId").equals(managerId)) {
                mine.add(c);
            }
        }
        for (JSONObject b : bindings.values()) {
            if (b.optString("managerId").equals(managerId) && !b.optString("userTel").equals(b.optString("managerPhone"))) {
                mine.add(0, put(new JSONObject(), "ids", "u" + b.optString("userId"), "userId", b.optString("userId"),
                        "userName", b.optString("userName"), "mobilePhone", b.optString("userTel"),
                        "managerId", managerId, "remark", ""));
            }
        }
        for (JSONObject c : mine) {
            if (keyword.isEmpty() || c.optString("userName").contains(keyword) || c.optString("mobilePhone").contains(keyword)) {
                all.put(c);
            }
        }
        return r.page(all, "bindUserList");
    }

    // ---------------------------------------------------------------- feedback, wiki

    private Object saveSuggest(Request r) throws Backend.Reply {
        String suggest = r.need("suggest");
        int type = r.integer("suggestType", 0);
        if (type < 1 || type > 3 || suggest.length() > 50) {
            throw new Backend.Reply("PARAM_ERROR", "反馈内容有误");
        }
        synchronized (suggestions) {
            suggestions.add(put(new JSONObject(), "userId", r.integer("userId", 0), "suggest", suggest, "suggestType", type));
        }
        return null;
    }

    private Object wikiCategoryList(Request r) {
        JSONArray list = new JSONArray();
        for (JSONObject c : list(wikiCategories)) {
            list.put(put(copy(c), "icon", backend.image(c.optString("icon"))));
        }
        return put(new JSONObject(), "wikiCategoryList", list);
    }

    /** The articles of one category (all without categoryId), hot ones first. */
    private Object wikiList(Request r) {
        String category = r.str("categoryId", "");
        JSONArray all = new JSONArray();
        List<JSONObject> hot = new ArrayList<>();
        List<JSONObject> rest = new ArrayList<>();
        for (JSONObject w : list(wikis)) {
            if (category.isEmpty() || w.optString("categoryId").equals(category)) {
                String name = "";
                for (JSONObject c : list(wikiCategories)) {
                    if (c.optString("ids").equals(w.optString("categoryId"))) {
                        name = c.optString("names");
                    }
                }
                JSONObject o = put(copy(w), "cover", backend.image(w.optString("cover")), "categoryName", name);
                ("1".equals(w.optString("isHot")) ? hot : rest).add(o);
            }
        }
        hot.addAll(rest);
        for (JSONObject o : hot) {
            all.put(o);
        }
        return r.page(all, "wikiList");
    }
}
