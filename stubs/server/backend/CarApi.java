package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in paths for the garage, car brands and series, weather, oil prices, violations,
 * insurers and self-entered policies. Each user's cars and policies are kept in memory; the
 * catalogues come from stubs/server/data/car.
 */
public class CarApi implements Backend.Api {

    private static final long DAY = 24L * 3600 * 1000;

    private final JSONArray brands = Backend.readArray("car/brands.json");
    private final JSONArray series = Backend.readArray("car/series.json");
    private final JSONArray weathers = Backend.readArray("car/weather.json");
    private final JSONArray oils = Backend.readArray("car/oil.json");
    private final JSONArray vrCities = Backend.readArray("car/vr_cities.json");
    private final JSONArray violations = Backend.readArray("car/violations.json");
    private final JSONArray companies = Backend.readArray("car/companies.json");

    private final Map<Integer, JSONArray> cars = new HashMap<>();
    private final Map<Integer, JSONArray> policies = new HashMap<>();
    private final List<JSONObject> identifyRecords = new ArrayList<>();
    private int nextCarId = 1;
    private int nextPolicyId = 1;
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        on("car/getCarList.do", r -> new JSONObject().put("carList", carList(r.user())));
        on("car/saveCar.do", this::saveCar);
        on("car/deleteCar.do", this::deleteCar);
        on("car/getBrandList.do", r -> brandList());
        on("car/getCarSeries.do", this::carSeries);
        on("car/imgIdentRecordState.do", r -> new JSONObject().put("isOpen", 1));
        on("car/addImgIdentifyRecord.do", this::addIdentifyRecord);
        on("weather/query.do", this::weather);
        on("oilprice/query.do", this::oilPrice);
        on("trafficIllegal/getCities.do", this::vrCities);
        on("trafficIllegal/queryIllegal.do", this::queryIllegal);
        on("insurance/getInsureComp.do", this::insureComps);
        on("insurance/getInsOrdByCarNumber.do", this::policiesOfCar);
        on("insurance/addMakeupInsOrd.do", r -> savePolicy(r, false));
        on("insurance/updateMakeupInsOrd.do", r -> savePolicy(r, true));
        on("insurance/deleteMakeupInsOrd.do", this::deletePolicy);
    }

    private interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Registers a handler whose JSON slips are the server's own faults. */
    private void on(String path, Handler handler) {
        backend.on(path, r -> {
            try {
                return handler.handle(r);
            } catch (Backend.Reply | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // ------------------------------------------------------------------ for other areas

    /** The user's cars as car/getCarList.do lists them (live objects: don't change them). */
    public synchronized JSONArray carsOf(Backend.User user) {
        return carList(user);
    }

    /**
     * Adds a policy bought on this platform to the user's policies of its car (fields as
     * insurance/getInsOrdByCarNumber.do returns them: carNumber, insCompId, quoteScope,
     * totalRealPrm, quoteOrdNo, orderNo, trafficBgnTm/EndTm, insrncBgnTm/EndTm "yyyy-MM-dd ...").
     */
    public synchronized void addPolicy(Backend.User user, JSONObject policy) {
        try {
            policy.put("insOrdId", nextPolicyId++).put("userId", user.ids).put("orderFrom", 1);
            policiesOf(user).put(policy);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ garage

    private synchronized JSONArray carsStore(Backend.User user) {
        return cars.computeIfAbsent(user.ids, k -> new JSONArray());
    }

    private synchronized JSONArray carList(Backend.User user) {
        JSONArray list = carsStore(user);
        for (int i = 0; i < list.length(); i++) {
            countViolations(list.optJSONObject(i));
        }
        return list;
    }

    private JSONObject findCar(Backend.User user, String carNumber) {
        JSONArray list = carsStore(user);
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("carNumber").equals(carNumber)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private synchronized Object saveCar(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        String carNumber = r.need("carNumber").toUpperCase(Locale.ROOT);
        String areaNum = r.need("areaNum");
        if (carNumber.length() != 7) {
            throw new Backend.Reply("PARAM_ERROR", "车牌号格式错误");
        }
        JSONObject car;
        int ids = r.integer("ids", 0);
        JSONObject same = findCar(user, carNumber);
        if (ids != 0) {
            car = null;
            JSONArray list = carsStore(user);
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i).optInt("ids") == ids) {
                    car = list.optJSONObject(i);
                }
            }
            if (car == null) {
                throw new Backend.Reply("NOT_FOUND", "车辆不存在");
            }
            if (same != null && same != car) {
                throw new Backend.Reply("CAR_EXIST", "该车牌已在车库中");
            }
        } else {
            if (same != null) {
                throw new Backend.Reply("CAR_EXIST", "该车牌已在车库中");
            }
            car = new JSONObject();
            put(car, "ids", nextCarId++);
            carsStore(user).put(car);
        }
        put(car, "carNumber", carNumber);
        put(car, "areaNum", areaNum);
        put(car, "areaName", r.str("areaName", ""));
        if (r.str("frameNo") != null) {
            put(car, "frameNo", r.str("frameNo").toUpperCase(Locale.ROOT));
        }
        if (r.str("engineNo") != null) {
            put(car, "engineNo", r.str("engineNo").toUpperCase(Locale.ROOT));
        }
        JSONObject serie = find(series, "ids", r.integer("seriesId", 0));
        if (serie != null) {
            JSONObject brand = find(brands, "ids", serie.optInt("brandId"));
            put(car, "brandId", brand.optInt("ids"));
            put(car, "brandName", brand.optString("brandName"));
            put(car, "seriesId", serie.optInt("ids"));
            put(car, "seriesName", serie.optString("seriesName"));
            put(car, "logoUrl", backend.image(serie.optString("logo")));
            put(car, "bigImgUrl", backend.image(serie.optString("bigImg")));
        }
        if (r.str("insuranceTo") != null) {
            try {
                put(car, "insuranceTo", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(r.str("insuranceTo")).getTime());
            } catch (ParseException e) {
                throw new Backend.Reply("PARAM_ERROR", "日期格式错误");
            }
        }
        countViolations(car);
        try {
            JSONObject reply = new JSONObject(car.toString());
            reply.remove("bigImgUrl");
            return new JSONObject().put("car", reply);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Object deleteCar(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        JSONObject car = findCar(user, r.need("carNumber"));
        if (car == null) {
            throw new Backend.Reply("NOT_FOUND", "车辆不存在");
        }
        JSONArray list = carsStore(user);
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i) == car) {
                list.remove(i);
                break;
            }
        }
        return null;
    }

    private void countViolations(JSONObject car) {
        JSONObject known = find(violations, "carNumber", car.optString("carNumber"));
        int total = 0;
        int waiting = 0;
        if (known != null) {
            JSONArray list = known.optJSONArray("trafficIllegals");
            total = list.length();
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i).optInt("handled") == 0) {
                    waiting++;
                }
            }
        }
        put(car, "totalWzCount", total);
        put(car, "waitDealCount", waiting);
        put(car, "newIllegalCount", waiting);
    }

    private Object addIdentifyRecord(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        JSONObject record = new JSONObject();
        put(record, "userId", user.ids);
        put(record, "carNumber", r.need("carNumber"));
        put(record, "areaNum", r.str("areaNum", ""));
        synchronized (this) {
            identifyRecords.add(record);
        }
        return null;
    }

    // ------------------------------------------------------------------ brands and series

    private Object brandList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < brands.length(); i++) {
            JSONObject brand = new JSONObject(brands.optJSONObject(i).toString());
            brand.put("logoUrl", backend.image(brand.optString("logo")));
            brand.remove("logo");
            list.put(brand);
        }
        return new JSONObject().put("brandList", list);
    }

    private Object carSeries(Request r) throws Backend.Reply, JSONException {
        JSONObject brand = find(brands, "brandName", r.need("brandName"));
        JSONArray list = new JSONArray();
        for (int i = 0; brand != null && i < series.length(); i++) {
            JSONObject item = series.optJSONObject(i);
            if (item.optInt("brandId") == brand.optInt("ids")) {
                list.put(new JSONObject()
                        .put("ids", item.optInt("ids"))
                        .put("brandId", brand.optInt("ids"))
                        .put("brandName", brand.optString("brandName"))
                        .put("seriesName", item.optString("seriesName"))
                        .put("pinyin", item.optString("pinyin"))
                        .put("pinyinPrex", item.optString("pinyinPrex"))
                        .put("logoUrl", backend.image(item.optString("logo")))
                        .put("bigImgUrl", backend.image(item.optString("bigImg")))
                        .put("serialNum", item.optInt("serialNum")));
            }
        }
        return new JSONObject().put("carSeries", list);
    }

    // ------------------------------------------------------------------ weather and oil

    /** The entry of a list whose "area" is the longest prefix of the city code ("" matches all). */
    private static JSONObject byArea(JSONArray list, String cityCode) {
        JSONObject best = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            String area = item.optString("area");
            if (cityCode.startsWith(area) && (best == null || area.length() > best.optString("area").length())) {
                best = item;
            }
        }
        return best;
    }

    private Object weather(Request r) throws Backend.Reply, JSONException {
        String cityCode = r.need("cityCode");
        JSONObject item = byArea(weathers, cityCode);
        if (item == null) {
            throw new Backend.Reply("NO_DATA", "暂无该城市天气");
        }
        Calendar now = Calendar.getInstance();
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        JSONObject today = new JSONObject()
                .put("weather_id", new JSONObject().put("fa", item.optInt("weather_id")).put("fb", item.optInt("weather_id")))
                .put("temperature", item.optString("temperature"))
                .put("city", item.optString("city", cityCode))
                .put("date_y", new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(now.getTime()))
                .put("wash_index", item.optString("wash_index"))
                .put("week", weeks[now.get(Calendar.DAY_OF_WEEK) - 1]);
        JSONObject sk = new JSONObject()
                .put("time", new SimpleDateFormat("HH:mm", Locale.CHINA).format(now.getTime()))
                .put("temp", item.optString("temp"));
        return new JSONObject().put("weather", new JSONObject().put("sk", sk).put("today", today));
    }

    private Object oilPrice(Request r) throws Backend.Reply, JSONException {
        JSONObject item = byArea(oils, r.need("cityCode"));
        if (item == null) {
            throw new Backend.Reply("NO_DATA", "暂无该城市油价");
        }
        return new JSONObject().put("oilPrices", new JSONArray().put(new JSONObject().put("price", item.optJSONArray("price"))));
    }

    // ------------------------------------------------------------------ violations

    private Object vrCities(Request r) throws Backend.Reply, JSONException {
        String provCode = r.need("provCode");
        JSONArray list = new JSONArray();
        for (int i = 0; i < vrCities.length(); i++) {
            JSONObject city = vrCities.optJSONObject(i);
            if (city.optString("cityCode").startsWith(provCode)) {
                list.put(city);
            }
        }
        return new JSONObject().put("cityList", list);
    }

    /** The violation city of a code: the same city, or the city a county code belongs to. */
    private JSONObject vrCity(String cityCode) {
        for (int i = 0; i < vrCities.length(); i++) {
            JSONObject city = vrCities.optJSONObject(i);
            if (cityCode.startsWith(city.optString("cityCode"))) {
                return city;
            }
        }
        return null;
    }

    private Object queryIllegal(Request r) throws Backend.Reply, JSONException {
        JSONObject city = vrCity(r.need("cityCode"));
        if (city == null) {
            throw new Backend.Reply("CITY_NOT_SUPPORT", "暂不支持该城市的违章查询.");
        }
        String carNumber = r.need("carNumber").toUpperCase(Locale.ROOT);
        JSONObject known = find(violations, "carNumber", carNumber);
        if (known != null) {
            if (city.optInt("needFrame") == 1 && !matches(known.optString("frameNo"), r.str("frameNo"), city.optInt("frameNo"))
                    || city.optInt("needEngine") == 1 && !matches(known.optString("engineNo"), r.str("engineNo"), city.optInt("engineNo"))) {
                throw new Backend.Reply("CHECK_ERROR", "车架号或发动机号错误");
            }
        } else if (city.optInt("needFrame") == 1 && r.str("frameNo") == null
                || city.optInt("needEngine") == 1 && r.str("engineNo") == null) {
            throw new Backend.Reply("CHECK_ERROR", "缺少车架号或发动机号");
        }
        JSONArray list = new JSONArray();
        if (known != null) {
            JSONArray all = known.optJSONArray("trafficIllegals");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = new JSONObject(all.optJSONObject(i).toString());
                item.put("wzNum", i + 1).put("carNumber", carNumber);
                list.put(item);
            }
        }
        return new JSONObject().put("trafficIllegals", list);
    }

    /** Whether the sent code is the known one or, where the city asks for a tail, ends it (tail or longer). */
    private static boolean matches(String known, String sent, int tail) {
        if (sent == null) {
            return false;
        }
        sent = sent.toUpperCase(Locale.ROOT);
        return tail == 0 ? known.equals(sent) : sent.length() >= tail && known.endsWith(sent);
    }

    // ------------------------------------------------------------------ insurers and policies

    private Object insureComps(Request r) throws JSONException {
        String areaNum = r.str("areaNum", "");
        JSONArray list = new JSONArray();
        for (int i = 0; i < companies.length(); i++) {
            JSONObject comp = new JSONObject(companies.optJSONObject(i).toString());
            if (!areaNum.startsWith(comp.optString("areaNum"))) {
                continue;
            }
            comp.put("logoUrl", backend.image(comp.optString("logo")));
            comp.put("ordPayUrl", backend.url() + "insurance/toOrdPayPage.do");
            comp.remove("logo");
            comp.remove("claimPhone");
            list.put(comp);
        }
        return new JSONObject().put("insureComps", list);
    }

    private synchronized JSONArray policiesOf(Backend.User user) {
        return policies.computeIfAbsent(user.ids, k -> new JSONArray());
    }

    private synchronized Object policiesOfCar(Request r) throws Backend.Reply, JSONException {
        Backend.User user = r.user();
        String carNumber = r.need("carNumber");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JSONArray list = new JSONArray();
        JSONArray all = policiesOf(user);
        for (int i = 0; i < all.length(); i++) {
            JSONObject policy = all.optJSONObject(i);
            if (!policy.optString("carNumber").equals(carNumber)) {
                continue;
            }
            JSONObject item = new JSONObject(policy.toString());
            JSONObject comp = find(companies, "ids", item.optInt("insCompId"));
            if (comp != null) {
                item.put("compName", comp.optString("names"))
                        .put("compShortName", comp.optString("shortName"))
                        .put("compLogUrl", backend.image(comp.optString("logo")))
                        .put("compClaimPhone", comp.optString("claimPhone"));
            }
            item.put("insrncExpDays", daysTo(item.optString("insrncEndTm"), format));
            item.put("trafficExpDays", daysTo(item.optString("trafficEndTm"), format));
            list.put(item);
        }
        return new JSONObject().put("insOrds", list);
    }

    /** Whole days from now until the date (0 once it has passed or when there is none). */
    private static int daysTo(String date, SimpleDateFormat format) {
        try {
            long left = format.parse(date).getTime() - System.currentTimeMillis();
            return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
        } catch (ParseException e) {
            return 0;
        }
    }

    private synchronized Object savePolicy(Request r, boolean update) throws Backend.Reply {
        Backend.User user = r.user();
        String carNumber = r.need("carNumber");
        if (findCar(user, carNumber) == null) {
            throw new Backend.Reply("NOT_FOUND", "车辆不存在");
        }
        JSONObject comp = find(companies, "ids", r.integer("insureCompId", 0));
        if (comp == null) {
            throw new Backend.Reply("PARAM_ERROR", "保险公司不存在");
        }
        String scope = r.need("quoteScope");
        boolean traffic = scope.equals("F") || scope.equals("A");
        boolean commerce = scope.equals("B") || scope.equals("A");
        if (!traffic && !commerce) {
            throw new Backend.Reply("PARAM_ERROR", "保险类型错误");
        }
        JSONObject policy;
        if (update) {
            policy = find(policiesOf(user), "insOrdId", r.integer("ids", 0));
            if (policy == null || policy.optInt("orderFrom") == 1) {
                throw new Backend.Reply("NOT_FOUND", "保单不存在");
            }
        } else {
            policy = new JSONObject();
            put(policy, "insOrdId", nextPolicyId++);
            put(policy, "userId", user.ids);
            put(policy, "orderFrom", 2);
            policiesOf(user).put(policy);
        }
        put(policy, "carNumber", carNumber);
        put(policy, "insCompId", comp.optInt("ids"));
        put(policy, "quoteScope", scope);
        put(policy, "totalRealPrm", r.number("totalRealPrm", 0));
        put(policy, "trafficBgnTm", traffic ? r.need("trafficBgnTm") + " 00:00:00" : "");
        put(policy, "trafficEndTm", traffic ? r.need("trafficEndTm") + " 00:00:00" : "");
        put(policy, "insrncBgnTm", commerce ? r.need("insrncBgnTm") + " 00:00:00" : "");
        put(policy, "insrncEndTm", commerce ? r.need("insrncEndTm") + " 00:00:00" : "");
        return null;
    }

    private synchronized Object deletePolicy(Request r) throws Backend.Reply {
        JSONArray all = policiesOf(r.user());
        int id = r.integer("insOrdId", 0);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("insOrdId") == id && all.optJSONObject(i).optInt("orderFrom") != 1) {
                all.remove(i);
                return null;
            }
        }
        throw new Backend.Reply("NOT_FOUND", "保单不存在");
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject find(JSONArray list, String key, Object value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (String.valueOf(value).equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
