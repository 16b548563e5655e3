/*
 * Handlers registered with the backend answer the expense, report, trend, footprint and memo
 * paths, all reading and writing this object's in-memory record and memo lists under its lock, so
 * each report, footprint list and monthly page is rebuilt from the stored records on each request;
 * share percentages are whole numbers that go to the largest remainders until they reach 100, and
 * footprints group positioned records lying within fifty metres of an earlier place.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backend stand-in paths for the expense book, reports, memos and footprints. Records and memos
 * are kept in memory per user and car (the carNumber the app sends; a record can only be added to
 * a car of the user's garage, which CarApi keeps); the record types come from
 * data/record/types.json. Reports, the six-month trend and footprints are computed from the
 * stored records.
 */
public class RecordApi implements Backend.Api {

    /** Footprints within this many metres of each other count as one place. */
    private static final double SAME_PLACE = 50;

    private final List<JSONObject> records = new ArrayList<>();
    private final List<JSONObject> memos = new ArrayList<>();
    private final Map<Integer, String> typeNames = new LinkedHashMap<>();
    private long nextRecordId = 1;
    private long nextMemoId = 1;

    @Override
    public void register(Backend backend) {
        JSONArray types = Backend.readArray("record/types.json");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            typeNames.put(type.optInt("ids"), type.optString("names"));
        }
        backend.on("recordType/list.do", r -> obj("recordTypeList", types));
        backend.on("record/add.do", this::add);
        backend.on("record/delete.do", this::delete);
        backend.on("record/recordList.do", this::recordList);
        backend.on("record/list.do", r -> r.page(select(r.user(), r.str("carNumber"), r.str("recordTime", "")), "recordList"));
        backend.on("record/report.do", r -> report(select(r.user(), r.str("carNumber"), r.need("recordTime"))));
        backend.on("record/reportByMonthAmount.do", this::reportByMonthAmount);
        backend.on("record/getFootprint.do", this::footprint);
        backend.on("record/getFootprintDetail.do", this::footprintDetail);
        backend.on("record/monthReportCallback.do", this::monthReportPage);
        backend.on("memo/add.do", this::addMemo);
        backend.on("memo/changeState.do", this::changeMemoState);
        backend.on("memo/report.do", this::memoReport);
    }

    /**
     * Stores a record of the user's car, or updates the user's record whose id is given as "ids".
     * Also used by tests to give a car its earlier records.
     */
    public synchronized JSONObject save(int userId, Map<String, String> fields) throws Backend.Reply {
        int typeId = parseInt(fields.get("typeId"));
        if (!typeNames.containsKey(typeId)) {
            throw new Backend.Reply("PARAM_ERROR", "没有此记录类型");
        }
        String date = fields.get("recordDate");
        if (date == null || !date.matches("\\d{8}")) {
            throw new Backend.Reply("PARAM_ERROR", "记录日期有误");
        }
        double money;
        try {
            money = Double.parseDouble(fields.get("money"));
            if (Double.isNaN(money) || Double.isInfinite(money)) {
                throw new NumberFormatException();
            }
        } catch (RuntimeException e) {
            throw new Backend.Reply("PARAM_ERROR", "金额有误");
        }
        JSONObject record;
        if (fields.get("ids") != null && !fields.get("ids").isEmpty()) {
            record = find(userId, parseLong(fields.get("ids")));
        } else {
            record = new JSONObject();
            put(record, "ids", nextRecordId++);
            put(record, "userId", userId);
            put(record, "addTime", System.currentTimeMillis());
            put(record, "state", 0);
            records.add(record);
        }
        put(record, "recordDate", date);
        put(record, "recordTime", fields.get("recordTime") == null ? "000000" : fields.get("recordTime"));
        put(record, "money", Math.round(money * 100) / 100.0);
        put(record, "typeId", typeId);
        put(record, "typeName", typeNames.get(typeId));
        for (String key : new String[] {"carNumber", "remark", "address", "item", "option1", "option2"}) {
            if (fields.containsKey(key)) {
                put(record, key, fields.get(key));
            }
        }
        if (fields.containsKey("distince")) {
            put(record, "distince", parseInt(fields.get("distince")));
        }
        for (String key : new String[] {"lat", "lng"}) {
            if (fields.containsKey(key)) {
                double value = Double.NaN;
                try {
                    value = Double.parseDouble(fields.get(key));
                } catch (RuntimeException e) {
                    // not a number: the record has no position
                }
                if (Double.isNaN(value) || Double.isInfinite(value)) {
                    record.remove(key);
                } else {
                    put(record, key, value);
                }
            }
        }
        return record;
    }

    private Object add(Request r) throws Backend.Reply {
        Map<String, String> fields = new java.util.HashMap<>();
        for (String key : new String[] {"ids", "recordDate", "recordTime", "money", "typeId", "carNumber", "remark",
                "address", "item", "option1", "option2", "distince", "lat", "lng"}) {
            if (r.str(key) != null) {
                fields.put(key, r.str(key));
            }
        }
        Backend.User user = r.user();
        if (!ownsCar(r.backend, user, r.str("carNumber"))) {
            throw new Backend.Reply("CAR_NOT_EXIST", "车库中没有该车辆，请先添加车辆");
        }
        JSONObject record = save(user.ids, fields);
        return obj("ids", record.optLong("ids"));
    }

    /** Whether the car is in the user's garage (the garage is CarApi's). */
    private static boolean ownsCar(Backend backend, Backend.User user, String carNumber) {
        JSONArray cars = backend.api(CarApi.class).carsOf(user);
        for (int i = 0; i < cars.length(); i++) {
            if (cars.optJSONObject(i).optString("carNumber").equals(carNumber)) {
                return true;
            }
        }
        return false;
    }

    private synchronized Object delete(Request r) throws Backend.Reply {
        JSONObject record = find(r.user().ids, parseLong(r.need("recordId")));
        records.remove(record);
        return null;
    }

    private JSONObject find(int userId, long ids) throws Backend.Reply {
        for (JSONObject record : records) {
            if (record.optLong("ids") == ids && record.optInt("userId") == userId) {
                return record;
            }
        }
        throw new Backend.Reply("RECORD_NOT_EXIST", "该记录不存在");
    }

    /** The user's records of the car whose date starts with the given prefix, newest first. */
    private JSONArray select(Backend.User user, String carNumber, String datePrefix) {
        return select(user.ids, carNumber, datePrefix);
    }

    /** The user's records of the car, newest first. */
    public JSONArray records(int userId, String carNumber) {
        return select(userId, carNumber, "");
    }

    private synchronized JSONArray select(int userId, String carNumber, String datePrefix) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records) {
            if (record.optInt("userId") == userId && record.optString("carNumber").equals(carNumber == null ? "" : carNumber)
                    && record.optString("recordDate").startsWith(datePrefix)) {
                list.add(record);
            }
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("recordDate") + o.optString("recordTime"))
                .thenComparingLong(o -> o.optLong("ids")).reversed());
        return new JSONArray(list);
    }

    /** The records of the latest daySize dates that have records, newest first. */
    private Object recordList(Request r) throws Backend.Reply {
        JSONArray all = select(r.user(), r.str("carNumber"), r.str("recordTime", ""));
        int days = r.integer("daySize", 7);
        JSONArray list = new JSONArray();
        String lastDate = null;
        int dates = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.optJSONObject(i);
            if (!record.optString("recordDate").equals(lastDate)) {
                lastDate = record.optString("recordDate");
                if (++dates > days) {
                    break;
                }
            }
            list.put(record);
        }
        return obj("recordList", list);
    }

    /** Totals by type; the shares are whole percentages that add up to 100. */
    private JSONObject report(JSONArray list) {
        Map<Integer, Double> byType = new TreeMap<>();
        double total = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject record = list.optJSONObject(i);
            byType.merge(record.optInt("typeId"), record.optDouble("money"), Double::sum);
            total += record.optDouble("money");
        }
        List<Integer> types = new ArrayList<>(byType.keySet());
        int[] percents = new int[types.size()];
        double[] rests = new double[types.size()];
        int sum = 0;
        for (int i = 0; i < types.size(); i++) {
            double share = total == 0 ? 0 : byType.get(types.get(i)) * 100 / total;
            percents[i] = (int) share;
            rests[i] = share - percents[i];
            sum += percents[i];
        }
        // largest remainders get the missing points
        while (total > 0 && sum < 100) {
            int best = 0;
            for (int i = 1; i < rests.length; i++) {
                if (rests[i] > rests[best]) {
                    best = i;
                }
            }
            percents[best]++;
            rests[best] = -1;
            sum++;
        }
        JSONArray reports = new JSONArray();
        for (int i = 0; i < types.size(); i++) {
            JSONObject report = new JSONObject();
            put(report, "typeId", types.get(i));
            put(report, "typeName", typeNames.get(types.get(i)));
            put(report, "typeMoney", Math.round(byType.get(types.get(i)) * 100) / 100.0);
            put(report, "proportion", percents[i] + "%");
            reports.put(report);
        }
        JSONObject data = obj("reports", reports);
        put(data, "totalMoney", Math.round(total * 100) / 100.0);
        return data;
    }

    /** The totals of the last monthAmount months up to this one, oldest first. */
    private Object reportByMonthAmount(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        int months = Math.max(1, r.integer("monthAmount", 6));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1 - months);
        JSONArray reports = new JSONArray();
        for (int i = 0; i < months; i++) {
            String month = new SimpleDateFormat("yyyyMM", Locale.US).format(calendar.getTime());
            JSONObject report = new JSONObject();
            put(report, "recordMonth", Integer.parseInt(month));
            put(report, "totalMoney", report(select(user, r.str("carNumber"), month)).optDouble("totalMoney"));
            reports.put(report);
            calendar.add(Calendar.MONTH, 1);
        }
        return obj("reports", reports);
    }

    /** The places (records with a position) within radius metres, one entry per place. */
    private Object footprint(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        double lat = r.number("lat", 0);
        double lng = r.number("lng", 0);
        double radius = r.number("radius", 20000);
        JSONArray all = select(user, r.str("carNumber"), "");
        List<JSONObject> places = new ArrayList<>();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject record = all.optJSONObject(i);
            if (!record.has("lat") || !record.has("lng")
                    || distance(lat, lng, record.optDouble("lat"), record.optDouble("lng")) > radius) {
                continue;
            }
            JSONObject place = null;
            for (JSONObject p : places) {
                if (distance(p.optDouble("lat"), p.optDouble("lng"), record.optDouble("lat"), record.optDouble("lng")) <= SAME_PLACE) {
                    place = p;
                }
            }
            if (place == null) {
                place = new JSONObject();
                put(place, "userId", user.ids);
                put(place, "carNumber", record.optString("carNumber"));
                put(place, "lat", record.optDouble("lat"));
                put(place, "lng", record.optDouble("lng"));
                put(place, "totalTimes", 0);
                places.add(place);
            }
            // oldest first, so the last record sets the type, address and time
            put(place, "totalTimes", place.optInt("totalTimes") + 1);
            put(place, "typeId", record.optInt("typeId"));
            put(place, "address", record.optString("address", place.optString("address")));
            put(place, "lastTime", dateText(record));
        }
        return obj("footprintList", new JSONArray(places));
    }

    /** The records made at one place, newest first. */
    private Object footprintDetail(Request r) throws Backend.Reply {
        double lat = r.number("lat", 0);
        double lng = r.number("lng", 0);
        JSONArray all = select(r.user(), r.str("carNumber"), "");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.optJSONObject(i);
            if (record.has("lat") && record.has("lng")
                    && distance(lat, lng, record.optDouble("lat"), record.optDouble("lng")) <= SAME_PLACE) {
                JSONObject detail = new JSONObject();
                put(detail, "typeId", record.optInt("typeId"));
                put(detail, "typeName", record.optString("typeName"));
                put(detail, "time", dateText(record));
                put(detail, "str", "¥" + record.optDouble("money") + " " + record.optString("remark"));
                list.put(detail);
            }
        }
        return obj("footprintDetailList", list);
    }

    /** The shared month report: this month's totals by type of the user's car, as a page. */
    private Object monthReportPage(Request r) throws Backend.Reply {
        int userId = r.integer("userId", -1);
        Backend.User user = null;
        for (Backend.User u : r.backend.usersByTel.values()) {
            if (u.ids == userId) {
                user = u;
            }
        }
        if (user == null) {
            throw new Backend.Reply("USER_NOT_EXIST", "用户不存在");
        }
        String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
        JSONObject data = report(select(user, r.str("carNumber"), month));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>月度账单</title></head><body>");
        html.append("<h2>").append(escape(r.str("carNumber", ""))).append(" ").append(month, 0, 4).append("年")
                .append(Integer.parseInt(month.substring(4))).append("月账单</h2>");
        html.append("<p>总支出 ¥").append(data.optDouble("totalMoney")).append("</p><ul>");
        JSONArray reports = data.optJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.optJSONObject(i);
            html.append("<li>").append(report.optString("typeName")).append(" ¥").append(report.optDouble("typeMoney"))
                    .append(" (").append(report.optString("proportion")).append(")</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private synchronized Object addMemo(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        String date = r.need("memoDate");
        JSONObject memo = new JSONObject();
        put(memo, "ids", nextMemoId++);
        put(memo, "userId", user.ids);
        put(memo, "memoDate", date);
        put(memo, "memoContent", r.need("memoContent"));
        put(memo, "carNumber", r.str("carNumber", ""));
        put(memo, "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        put(memo, "state", 0);
        memos.add(memo);
        return obj("memo", memo);
    }

    private synchronized Object changeMemoState(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        String[] ids = r.need("memoId").split(",");
        String[] states = r.need("state").split(",");
        if (ids.length != states.length) {
            throw new Backend.Reply("PARAM_ERROR", "备忘与状态的个数不一致");
        }
        for (int i = 0; i < ids.length; i++) {
            for (JSONObject memo : memos) {
                if (memo.optInt("userId") == user.ids && String.valueOf(memo.optLong("ids")).equals(ids[i].trim())) {
                    put(memo, "state", parseInt(states[i]));
                }
            }
        }
        return null;
    }

    /** Type 1: the days of month memoTime (yyyyMM) that have memos; type 2: the memos of day memoTime. */
    private synchronized Object memoReport(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        String time = r.need("memoTime");
        String car = r.str("carNumber", "");
        JSONObject data = new JSONObject();
        if (r.integer("type", 1) == 1) {
            java.util.TreeSet<String> days = new java.util.TreeSet<>();
            for (JSONObject memo : memos) {
                if (memo.optInt("userId") == user.ids && memo.optString("carNumber").equals(car)
                        && memo.optString("memoDate").startsWith(time)) {
                    days.add(memo.optString("memoDate"));
                }
            }
            put(data, "dateList", new JSONArray(days));
        } else {
            JSONArray list = new JSONArray();
            for (JSONObject memo : memos) {
                if (memo.optInt("userId") == user.ids && memo.optString("carNumber").equals(car)
                        && memo.optString("memoDate").equals(time)) {
                    list.put(memo);
                }
            }
            put(data, "memoList", list);
        }
        return data;
    }

    private static String dateText(JSONObject record) {
        String d = record.optString("recordDate");
        String t = record.optString("recordTime", "000000") + "0000";
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " " + t.substring(0, 2) + ":" + t.substring(2, 4);
    }

    /** Metres between two points. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int parseInt(String value) throws Backend.Reply {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new Backend.Reply("PARAM_ERROR", "参数有误: " + value);
        }
    }

    private static long parseLong(String value) throws Backend.Reply {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            throw new Backend.Reply("PARAM_ERROR", "参数有误: " + value);
        }
    }

    private static JSONObject obj(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
