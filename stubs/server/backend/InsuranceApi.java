/*
 * Serves the car-insurance paths by letting quote and insure fill in-memory maps that the detail,
 * history and pay-state paths then read. Every handler goes through the private on wrapper and so
 * runs while holding this instance's lock, and one nextId counter numbers sessions, check codes,
 * quotes and orders alike. Insure accepts only a quote of the same user whose expireDate is not
 * before today(), and it opens an order in state 0 if online and state 3 otherwise. Pay, reached
 * only through markPaid, moves state 0 to 1, and payState treats states 1, 2 and 5 as paid. The
 * static daysPassed shifts today() for every instance at once.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Backend stand-in paths for insurance quotes, car models, orders and payment.
 *
 * Quotes are computed from the request's cover (insrncKindsJson), the car's price (from the
 * insurer's model library in data/insurance/car_models.json) and the insurer's rules
 * (data/insurance/rules.json); the car's policy of last year (data/insurance/prior_policies.json)
 * decides start-date and transfer checks. Quotes, check codes and orders are kept in memory.
 * Stand-ins without real work: the insurers' model-lookup page, the pay page (it takes no
 * payment, so an order stays unpaid unless a test calls {@link #markPaid}) and the licence-photo
 * recognition host (it recognises nothing and answers -110). A quote that is not live and an
 * order that is paid send the user a message.
 */
public class InsuranceApi implements Backend.Api {

    private static final long DAY = 24L * 3600 * 1000;
    private static final List<InsuranceApi> INSTANCES = new CopyOnWriteArrayList<>();
    /** Days the server's calendar runs ahead of the clock; see {@link #passDays}. */
    private static volatile int daysPassed;

    private final JSONArray models = Backend.readArray("insurance/car_models.json");
    private final JSONObject rules = Backend.readObject("insurance/rules.json");
    private final JSONArray priorPolicies = Backend.readArray("insurance/prior_policies.json");
    private final JSONObject kindNames = Backend.readObject("insurance/kinds.json");

    private final Map<String, JSONObject> quotes = new LinkedHashMap<>();
    private final Map<String, String> checkCodes = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Integer, Integer> identifyCounts = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1;
    private String lastCheckCode;
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        INSTANCES.add(this);
        on("insurance/getCarModels.do", this::carModels);
        on("insurance/paic/getVehicleToken.do", this::vehicleToken);
        on("insurance/paic/vehiclePage.do", this::vehiclePage);
        on("insurance/quote.do", this::quote);
        on("insurance/getQuotedCars.do", this::quotedCars);
        on("insurance/getQuotedHistory.do", this::quotedHistory);
        on("insurance/getQuotedHistoryDetail.do", this::quotedHistoryDetail);
        on("insurance/getQuotedCarDetail.do", this::quotedCarDetail);
        on("insurance/insure.do", r -> insure(r, true));
        on("insurance/apptInsure.do", r -> insure(r, false));
        on("insurance/insOrderDetail.do", this::orderDetail);
        on("insurance/toOrdPayPage.do", this::payPage);
        on("insurance/nl/paySuccess.htm", r -> "<html><body><p>支付结果以保险公司确认为准</p></body></html>");
        on("insurance/payStateConfirm.do", this::payState);
        on("car/addImgIdentifyRecord.do", this::addIdentifyRecord);
        // 行驶证识别服务的替身：什么也认不出
        on("ocr/recognize", r -> {
            throw new Backend.Reply("-110", "识别失败");
        });
    }

    private void on(String path, Backend.Handler handler) {
        backend.on(path, r -> {
            synchronized (this) {
                return handler.handle(r);
            }
        });
    }

    // ------------------------------------------------------------------ for tests

    /** Marks an order paid, as only the insurer's payment could; for tests. */
    public static void markPaid(String orderNo) {
        for (InsuranceApi api : INSTANCES) {
            synchronized (api) {
                JSONObject order = api.orders.get(orderNo);
                if (order != null) {
                    api.pay(order);
                }
            }
        }
    }

    /** Lets the server's calendar run on by some days, so quotes and orders can lapse; for tests. */
    public static void passDays(int days) {
        daysPassed += days;
    }

    /** The code in the last check-code image, as the user reads it off the picture; for tests. */
    public synchronized String lastCheckCode() {
        return lastCheckCode;
    }

    /** The user's orders, newest last (live objects: don't change them). */
    public synchronized List<JSONObject> ordersOf(int userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (order.optInt("userId") == userId) {
                list.add(order);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ car models

    private JSONObject rule(String shortName) {
        JSONObject rule = rules.optJSONObject("insurers").optJSONObject(shortName);
        return rule != null ? rule : new JSONObject();
    }

    /** The insurer as getInsureComp lists it (from the insurers' catalogue; an unknown one by its short name). */
    private JSONObject insurer(String shortName, int quoteWay) throws JSONException {
        JSONObject comp = new JSONObject().put("shortName", shortName).put("names", shortName).put("state", 1);
        JSONArray companies = Backend.readArray("car/companies.json");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = companies.getJSONObject(i);
            if (shortName.equals(c.optString("shortName"))) {
                comp = new JSONObject().put("ids", c.optInt("ids")).put("names", c.optString("names"))
                        .put("shortName", shortName).put("logoUrl", backend.image(c.optString("logo")))
                        .put("benefit", c.optString("benefit")).put("state", c.optInt("state"));
            }
        }
        return comp.put("quoteWay", quoteWay);
    }

    /** A model of the library as the insurer names it: its code carries the insurer's prefix. */
    private JSONObject modelFor(JSONObject model, String shortName) throws JSONException {
        JSONObject item = new JSONObject(model.toString());
        item.remove("code");
        item.put("modelNo", shortName + "-" + model.getString("code"));
        return item;
    }

    private JSONArray findModels(String shortName, String keyword) throws JSONException {
        String key = keyword == null ? "" : keyword.replace("牌", "").toUpperCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = models.getJSONObject(i);
            String text = (m.optString("modelName") + m.optString("brandName") + m.optString("modelFamily")
                    + m.optString("code")).toUpperCase(Locale.ROOT);
            if (key.length() >= 2 && (text.contains(key) || key.contains(m.optString("code"))
                    || key.contains(m.optString("modelFamily")))) {
                list.put(modelFor(m, shortName));
            }
        }
        return list;
    }

    /** The model of this insurer's library named by modelNo, or null. */
    private JSONObject modelByNo(String shortName, String modelNo) throws JSONException {
        if (modelNo == null || !modelNo.startsWith(shortName + "-")) {
            return null;
        }
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = models.getJSONObject(i);
            if (modelNo.equals(shortName + "-" + m.getString("code"))) {
                return modelFor(m, shortName);
            }
        }
        return null;
    }

    private Object carModels(Request r) throws Exception {
        r.user();
        String comp = r.need("insrncComp");
        if (rule(comp).optBoolean("modelCheck")) {
            String checkNo = r.str("checkNo");
            if (checkNo == null || !checkCodes.containsKey(checkNo)) {
                throw new Backend.Reply("CARMODEL_QUERY_CHCK_CODE_ERROR", "请输入车型查询码",
                        newCheck(null, "请输入图片中的车型查询码"));
            }
            String code = checkCodes.remove(checkNo);
            if (!code.equalsIgnoreCase(r.str("checkCode", ""))) {
                throw new Backend.Reply("PROXY_ERROR", "查询码错误");
            }
        }
        JSONArray list = findModels(comp, r.str("carBrand"));
        return new JSONObject().put("sessionId", comp + "-S" + (nextId++)).put("carModleList", list)
                .put("tips", list.length() == 0 ? "未找到匹配车型" : "");
    }

    /** The insurer's model-lookup page, whose URL the app loads in its web view. */
    private Object vehicleToken(Request r) throws Exception {
        r.user();
        String url = backend.url() + "insurance/paic/vehiclePage.do?keyword="
                + URLEncoder.encode(r.str("keyword", ""), "UTF-8") + "&areaNum=" + r.str("areaNum", "");
        return new JSONObject().put("vehicleApiUrl", url);
    }

    /**
     * Stand-in for the insurer's model page: each matching model is a link that sends it to the
     * app's bridge handler nt_sendItem; with none, the page reports nt_sendError.
     */
    private Object vehiclePage(Request r) throws Exception {
        JSONArray list = findModels("CPIC", r.str("keyword"));
        StringBuilder html = new StringBuilder("<html><body><h3>选择车型</h3>");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            JSONObject item = new JSONObject().put("autoModelCode", m.getString("modelNo"))
                    .put("autoModelName", m.optString("modelName")).put("brandName", m.optString("brandName"))
                    .put("purchasePrice", m.optInt("newCarPrice")).put("seats", m.optInt("limitLoadPerson"))
                    .put("exhaustMeasure", m.optInt("gasOut") / 1000.0).put("familyName", m.optString("modelFamily"))
                    .put("fullWeight", m.optInt("wholeWeight")).put("remark", m.optString("modelDescn"))
                    .put("firstSaleDate", m.optString("marketTime"));
            html.append("<p><a href=\"").append(bridgeUrl("nt_sendItem", item.toString())).append("\">")
                    .append(m.optString("modelName")).append(' ').append(m.optString("modelDescn")).append("</a></p>");
        }
        if (list.length() == 0) {
            html.append("<p><a href=\"").append(bridgeUrl("nt_sendError", "未找到匹配车型")).append("\">未找到匹配车型</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String bridgeUrl(String handler, String data) throws Exception {
        JSONArray messages = new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data));
        return "yy://return/_fetchQueue/" + URLEncoder.encode(messages.toString(), "UTF-8").replace("+", "%20");
    }

    // ------------------------------------------------------------------ check codes

    /** A new 4-character check code and the verification data that shows it as an image. */
    private JSONObject newCheck(String quoteOrdNo, String tips) throws Exception {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXY3456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        String checkNo = "C" + (nextId++);
        checkCodes.put(checkNo, code.toString());
        lastCheckCode = code.toString();
        JSONObject data = new JSONObject().put("checkFlag", checkNo).put("checkNo", checkNo)
                .put("checkCode", codeImage(code.toString())).put("tips", tips);
        if (quoteOrdNo != null) {
            data.put("quoteOrdNo", quoteOrdNo);
        }
        return data;
    }

    private static String codeImage(String code) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(0x1E88E5));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code, 16, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ------------------------------------------------------------------ quotes

    private static SimpleDateFormat day() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    private static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + daysPassed * DAY;
    }

    private static long parseDay(String text) throws Backend.Reply {
        try {
            return day().parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new Backend.Reply("PARAM_ERROR", "日期格式错误: " + text);
        }
    }

    private JSONObject priorPolicy(String carNumber) {
        for (int i = 0; i < priorPolicies.length(); i++) {
            JSONObject p = priorPolicies.optJSONObject(i);
            if (p.optString("carNumber").equals(carNumber)) {
                return p;
            }
        }
        return null;
    }

    private Object quote(Request r) throws Exception {
        Backend.User user = r.user();
        String comp = r.need("insrncComp");
        String scope = r.need("quoteScope");
        String carNumber = r.need("carNumber");
        int quoteWay = r.integer("quoteWay", 1);
        JSONObject rule = rule(comp);

        // the car's price comes from the insurer's own model library
        JSONObject model = modelByNo(comp, r.str("modelNo"));
        if (model == null) {
            JSONArray list = findModels(comp, r.str("carBrand"));
            throw new Backend.Reply("NO_MODEL_ERROR", "未提供车型无法报价", new JSONObject()
                    .put("sessionId", comp + "-S" + (nextId++)).put("carModleList", list)
                    .put("tips", "车型不在" + comp + "车型库中，请重选车型"));
        }
        double price = model.optDouble("newCarPrice");

        // the new policy can only start when last year's ends
        long insBgn = parseDay(r.need("insrncBgnTm"));
        long trafBgn = parseDay(r.need("trafficBgnTm"));
        if (insBgn < today() + DAY || trafBgn < today() + DAY) {
            throw new Backend.Reply("INSBGNTM_ERROR", "起保日期有误", new JSONObject()
                    .put("lastInsEndTm", day().format(Math.max(insBgn, today() + DAY)))
                    .put("lastTrafEndTm", day().format(Math.max(trafBgn, today() + DAY)))
                    .put("tips", "起保日期最早为明天"));
        }
        JSONObject prior = priorPolicy(carNumber);
        if (prior != null) {
            long insEnd = today() + prior.optInt("insEndInDays") * DAY;
            long trafEnd = today() + prior.optInt("trafEndInDays") * DAY;
            boolean insEarly = !"F".equals(scope) && insBgn < insEnd;
            boolean trafEarly = !"B".equals(scope) && trafBgn < trafEnd;
            if (insEarly || trafEarly) {
                throw new Backend.Reply("INSBGNTM_ERROR", "起保日期有误", new JSONObject()
                        .put("lastInsEndTm", day().format(Math.max(insBgn, insEnd)))
                        .put("lastTrafEndTm", day().format(Math.max(trafBgn, trafEnd)))
                        .put("tips", "上年保单尚未到期，起保日期已调整为上年保单到期日"));
            }
            // a car insured elsewhere last year needs the transfer check of this insurer
            if (rule.optBoolean("transferCheck") && !comp.equals(prior.optString("insurer"))) {
                String checkFlag = r.str("checkFlag");
                String code = checkFlag == null ? null : checkCodes.get(checkFlag);
                if (code == null || !code.equalsIgnoreCase(r.str("checkCode", ""))) {
                    if (checkFlag != null) {
                        checkCodes.remove(checkFlag);
                    }
                    throw new Backend.Reply("TRANS_INS_CHECK_ERROR", "需要转保验证", newCheck("QO" + (nextId++),
                            code == null && checkFlag == null ? "该车上年在其他公司投保，请输入转保验证码" : "转保验证码错误，请重新输入"));
                }
                checkCodes.remove(checkFlag);
            }
        }

        // premiums
        JSONArray kinds = new JSONArray(r.need("insrncKindsJson"));
        Map<Integer, Double> base = new LinkedHashMap<>();
        JSONArray kindList = new JSONArray();
        double discount = rule.optDouble("discount", 1);
        double commerce = 0;
        double commerceOrg = 0;
        if (!"F".equals(scope)) {
            for (int i = 0; i < kinds.length(); i++) {
                JSONObject kind = kinds.getJSONObject(i);
                int id = kind.optInt("kindId");
                String amountText = kind.optString("insrncAmt");
                int seats = kind.optInt("seatNum");
                int amount = amountText.matches("\\d+") ? Integer.parseInt(amountText) : 0;
                double prm = premium(id, amountText, amount, seats, price, base);
                base.put(id, prm);
                if (id == 1 || id == 5 || id == 12) {
                    amount = (int) price;
                }
                prm = Math.round(prm * 100) / 100.0;
                double realPrm = Math.round(prm * discount * 100) / 100.0;
                commerceOrg += prm;
                commerce += realPrm;
                kindList.put(new JSONObject().put("kindId", id).put("kindName", kindNames.optString(String.valueOf(id)))
                        .put("amount", amount).put("prm", prm).put("realPrm", realPrm).put("seatNum", seats));
            }
        }
        double traffic = 0;
        double tax = 0;
        if (!"B".equals(scope)) {
            JSONObject traf = rules.getJSONObject("trafficPremium");
            traffic = r.integer("limitLoadPerson", 5) < 6 ? traf.getInt("seatsBelow6") : traf.getInt("seats6AndMore");
            JSONArray taxes = rules.getJSONArray("vehicleTax");
            for (int i = 0; i < taxes.length(); i++) {
                if (model.optInt("gasOut") <= taxes.getJSONObject(i).getInt("upTo")) {
                    tax = taxes.getJSONObject(i).getInt("tax");
                    break;
                }
            }
        }
        commerce = Math.round(commerce * 100) / 100.0;
        commerceOrg = Math.round(commerceOrg * 100) / 100.0;

        String id = String.valueOf(nextId++);
        String quoteOrdNo = "QO" + id;
        long created = System.currentTimeMillis();
        long expire = Math.min(today() + rules.optInt("quoteValidDays", 2) * DAY, Math.min(insBgn, trafBgn) - DAY);
        JSONObject quoteBase = new JSONObject().put("areaNum", r.str("areaNum", "")).put("quoteParamId", id)
                .put("orderNo", id).put("quoteOrdNo", quoteOrdNo)
                .put("insrncRealPrm", commerce).put("insrncPrm", commerceOrg)
                .put("traffRealPrm", traffic).put("traffPrm", traffic).put("taxRealPrm", tax).put("taxPrm", tax)
                .put("totalRealPrm", commerce + traffic + tax).put("totalPrm", commerceOrg + traffic + tax)
                .put("claimCount", 0).put("insureType", scope).put("expireDate", day().format(expire))
                .put("quoteState", 1).put("quotePlanType", r.integer("quotePlanType", 0))
                .put("modelDesc", model.toString());
        JSONObject car = new JSONObject().put("areaNum", r.str("areaNum", "")).put("isNewCar", r.integer("isNewCar", 0))
                .put("carNumber", carNumber).put("engineNo", r.str("engineNo", "")).put("frameNo", r.str("frameNo", ""))
                .put("carBrand", r.str("carBrand", "")).put("modelNo", model.getString("modelNo"))
                .put("regDate", r.str("regDate", "")).put("fuelType", r.integer("fuelType", 0))
                .put("limitLoadPerson", r.integer("limitLoadPerson", 5)).put("ownerName", r.str("ownerName", ""))
                .put("telphone", r.str("telphone", "")).put("ownerSex", r.str("ownerSex", "男"))
                .put("ownerAge", r.integer("ownerAge", 0)).put("ownerIdentType", r.str("ownerIdentType", ""))
                .put("ownerIdentNo", r.str("ownerIdentNo", "")).put("quoteScope", scope)
                .put("chgOwnerFlag", r.integer("chgOwnerFlag", 0)).put("chgOwnerDate", r.str("chgOwnerDate", ""))
                .put("insrncBgnTm", day().format(insBgn)).put("trafficBgnTm", day().format(trafBgn))
                .put("modelDesc", model.toString());
        JSONObject quote = new JSONObject().put("userId", user.ids).put("createTime", created)
                .put("insureComp", insurer(comp, quoteWay)).put("quoteBase", quoteBase).put("quotedCar", car)
                .put("kindQuoteList", kindList);
        quotes.put(quoteOrdNo, quote);
        if (quoteWay == 2) {
            // a quote that is not live reaches the user by message once the insurer has priced it
            backend.api(UserApi.class).addMessage(user.ids, "quoteSuccess", 1, "报价完成", "您的车辆" + carNumber + "的"
                    + quote.getJSONObject("insureComp").optString("names") + "报价已完成，点击查看详情。", id);
        }
        return new JSONObject().put("insureComp", quote.get("insureComp")).put("quoteBase", quoteBase)
                .put("kindQuoteList", kindList);
    }

    /** The standard premium of one cover; no-deductible covers are a share of their main cover. */
    private double premium(int id, String amountText, int amount, int seats, double price, Map<Integer, Double> base) {
        JSONObject thirdDuty = rules.optJSONObject("thirdDuty");
        JSONObject scratch = rules.optJSONObject("scratch");
        switch (id) {
            case 1: return 459 + price * 0.01088;
            case 3: return thirdDuty.has(String.valueOf(amount)) ? thirdDuty.optDouble(String.valueOf(amount)) : amount * 0.003;
            case 5: return 120 + price * 0.0049;
            case 7: return amount * 0.0042;
            case 9: return amount * 0.0027 * Math.max(seats, 1);
            case 11: return price * ("进口".equals(amountText) ? 0.0031 : 0.0019);
            case 12: return price * 0.0015;
            case 14: return orZero(base, 1) * 0.10;
            case 15: return orZero(base, 1) * 0.05;
            case 17: return scratch.has(String.valueOf(amount)) ? scratch.optDouble(String.valueOf(amount)) : amount * 0.06;
            case 19: return orZero(base, 1) * 0.025;
            case 2: return orZero(base, 1) * 0.15;
            case 4: return orZero(base, 3) * 0.15;
            case 6: return orZero(base, 5) * 0.20;
            case 8: return orZero(base, 7) * 0.15;
            case 10: return orZero(base, 9) * 0.15;
            case 13: return orZero(base, 12) * 0.20;
            case 16: return orZero(base, 17) * 0.15;
            case 18: return orZero(base, 15) * 0.15;
            default: return 0;
        }
    }

    private static double orZero(Map<Integer, Double> map, int key) {
        Double value = map.get(key);
        return value == null ? 0 : value;
    }

    /** A stored quote with its validity as of today. */
    private JSONObject current(JSONObject quote) throws Exception {
        JSONObject copy = new JSONObject(quote.toString());
        JSONObject base = copy.getJSONObject("quoteBase");
        boolean live = parseDay(base.getString("expireDate")) >= today();
        base.put("quoteState", live ? 1 : 0);
        return copy;
    }

    private List<JSONObject> quotesOf(int userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject quote : quotes.values()) {
            if (quote.optInt("userId") == userId) {
                list.add(quote);
            }
        }
        return list;
    }

    private Object quotedCars(Request r) throws Exception {
        Backend.User user = r.user();
        Map<String, JSONObject> cars = new LinkedHashMap<>();
        List<JSONObject> list = quotesOf(user.ids);
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject car = list.get(i).getJSONObject("quotedCar");
            if (!cars.containsKey(car.getString("carNumber"))) {
                cars.put(car.getString("carNumber"), new JSONObject(car.toString())
                        .put("createTime", list.get(i).getLong("createTime")));
            }
        }
        return r.page(new JSONArray(cars.values()), "quotedCars");
    }

    private Object quotedHistory(Request r) throws Exception {
        Backend.User user = r.user();
        String carNumber = r.need("carNumber");
        Map<Integer, Map<String, JSONObject>> plans = new LinkedHashMap<>();
        for (JSONObject quote : quotesOf(user.ids)) {
            if (carNumber.equals(quote.getJSONObject("quotedCar").getString("carNumber"))) {
                int type = quote.getJSONObject("quoteBase").optInt("quotePlanType");
                plans.computeIfAbsent(type, k -> new LinkedHashMap<>())
                        .put(quote.getJSONObject("insureComp").optString("shortName"), quote);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Map<String, JSONObject>> plan : plans.entrySet()) {
            JSONArray his = new JSONArray();
            for (JSONObject quote : plan.getValue().values()) {
                JSONObject q = current(quote);
                q.remove("quotedCar");
                q.remove("userId");
                his.put(q);
            }
            list.put(new JSONObject().put("quotePlanType", plan.getKey()).put("quotedHisList", his));
        }
        return new JSONObject().put("quotePlanHisList", list);
    }

    private JSONObject findQuote(Request r, Backend.User user) throws Exception {
        String paramId = r.str("quoteParamId");
        String ordNo = r.str("quoteOrdNo");
        for (JSONObject quote : quotes.values()) {
            JSONObject base = quote.getJSONObject("quoteBase");
            if (quote.optInt("userId") == user.ids && (base.getString("quoteParamId").equals(paramId)
                    || base.getString("quoteOrdNo").equals(ordNo))) {
                return quote;
            }
        }
        throw new Backend.Reply("NO_DATA", "报价不存在");
    }

    private Object quotedHistoryDetail(Request r) throws Exception {
        JSONObject quote = current(findQuote(r, r.user()));
        quote.remove("userId");
        return new JSONObject().put("quotedHisDetail", quote);
    }

    private Object quotedCarDetail(Request r) throws Exception {
        Backend.User user = r.user();
        String carNumber = r.str("carNumber", "");
        JSONObject found = null;
        for (JSONObject quote : quotesOf(user.ids)) {
            if (carNumber.equals(quote.getJSONObject("quotedCar").getString("carNumber"))) {
                found = quote.getJSONObject("quotedCar");
            }
        }
        return found == null ? new JSONObject() : new JSONObject().put("quotedCarDetail", found);
    }

    // ------------------------------------------------------------------ orders and payment

    private Object insure(Request r, boolean online) throws Exception {
        Backend.User user = r.user();
        String quoteOrdNo = r.need("quoteOrdNo");
        JSONObject quote = quotes.get(quoteOrdNo);
        if (quote == null || quote.optInt("userId") != user.ids) {
            throw new Backend.Reply("NO_DATA", "报价不存在");
        }
        JSONObject base = current(quote).getJSONObject("quoteBase");
        if (base.optInt("quoteState") != 1) {
            throw new Backend.Reply("QUOTE_EXPIRED", "报价已过期，请重新报价");
        }
        JSONObject car = quote.getJSONObject("quotedCar");
        JSONObject comp = quote.getJSONObject("insureComp");
        String orderNo = "IO" + (nextId++);
        JSONObject order = new JSONObject();
        for (String key : new String[] {"receiveName", "receiveTel", "receiveAddrProvCode", "receiveAddrCityCode",
                "receiveAddrDistrictCode", "receiveAddr", "appName", "appTel", "appSex", "appEmail", "appAddr",
                "appIdentType", "appIdentNo", "insrntIndentNo", "insrntName", "insrntTel", "insrntSex", "insrntAddr",
                "insrntIdentType"}) {
            order.put(key, r.str(key, ""));
        }
        long bgn = parseDay(car.getString("insrncBgnTm"));
        long trafBgn = parseDay(car.getString("trafficBgnTm"));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        order.put("ids", nextId).put("orderId", nextId).put("userId", user.ids).put("orderNo", orderNo)
                .put("insrncOrdNo", comp.optString("shortName") + orderNo).put("insrncOrdType", 1)
                .put("swipeCardNo", online && rule(comp.optString("shortName")).optBoolean("pos") ? "P" + orderNo : "")
                .put("insrncBgnTm", time.format(bgn)).put("insrncEndTm", time.format(bgn + 365 * DAY - 1000))
                .put("trafficBgnTm", time.format(trafBgn)).put("trafficEndTm", time.format(trafBgn + 365 * DAY - 1000))
                .put("areaNum", base.optString("areaNum")).put("orderTime", System.currentTimeMillis())
                .put("orderState", online ? 0 : 3).put("quotePlanType", base.optInt("quotePlanType"))
                .put("quoteScope", car.optString("quoteScope")).put("carNumber", car.getString("carNumber"))
                .put("quoteOrdNo", quoteOrdNo).put("expireDate", base.getString("expireDate"))
                .put("trafficDocNo", "").put("busDocNo", "").put("trafficOrdNo", "").put("busOrdNo", "");
        for (String key : new String[] {"insrncRealPrm", "insrncPrm", "traffRealPrm", "traffPrm", "taxRealPrm", "taxPrm",
                "claimCount", "insureType"}) {
            order.put(key, base.opt(key));
        }
        order.put("insCar", new JSONObject().put("ownerIndentNo", r.str("ownerIndentNo", car.optString("ownerIdentNo")))
                .put("ownerName", r.str("ownerName", car.optString("ownerName"))).put("ownerTelphone", car.optString("telphone"))
                .put("ownerIndentType", r.str("ownerIndentType", car.optString("ownerIdentType")))
                .put("ownerSex", r.str("ownerSex", car.optString("ownerSex"))).put("engineNo", car.optString("engineNo"))
                .put("frameNo", car.optString("frameNo")).put("regDate", car.optString("regDate"))
                .put("vehicleCode", car.optString("carBrand")));
        order.put("insComp", comp).put("insKindList", quote.getJSONArray("kindQuoteList"));
        orders.put(orderNo, order);
        return new JSONObject().put("order", new JSONObject().put("insrncOrdNo", order.getString("insrncOrdNo"))
                .put("orderNo", orderNo).put("swipeCardNo", order.getString("swipeCardNo")));
    }

    private JSONObject ownOrder(Request r) throws Exception {
        Backend.User user = r.user();
        JSONObject order = orders.get(r.need("orderNo"));
        if (order == null || order.optInt("userId") != user.ids) {
            throw new Backend.Reply("NO_DATA", "订单不存在");
        }
        return order;
    }

    private Object orderDetail(Request r) throws Exception {
        JSONObject order = new JSONObject(ownOrder(r).toString());
        // an unpaid order whose quote has lapsed can only be quoted again
        if (order.optInt("orderState") == 0 && parseDay(order.getString("expireDate")) < today()) {
            order.put("orderState", -2);
        }
        JSONObject data = new JSONObject().put("insCar", order.remove("insCar")).put("insComp", order.remove("insComp"))
                .put("insKindList", order.remove("insKindList"))
                .put("orderPost", new JSONObject().put("state", 0).put("company", "").put("emsNo", ""));
        order.remove("userId");
        return data.put("insOrder", order);
    }

    /** Stand-in for the insurer's pay page: it takes no payment, so the order stays unpaid. */
    private Object payPage(Request r) throws Exception {
        JSONObject order = ownOrder(r);
        double total = order.optDouble("insrncRealPrm") + order.optDouble("traffRealPrm") + order.optDouble("taxRealPrm");
        return "<html><body><h3>" + order.getJSONObject("insComp").optString("names") + " 保费支付</h3>"
                + "<p>订单号：" + order.getString("orderNo") + "</p>"
                + String.format(Locale.CHINA, "<p>应付金额：￥%.2f</p>", total)
                + "<p>订单状态：" + (order.optInt("orderState") == 1 ? "已支付" : "未支付") + "</p>"
                + "<p>本页为支付通道的替身，不能完成付款。</p>"
                + "<p><a href=\"" + backend.url() + "insurance/nl/paySuccess.htm?orderNo=" + order.getString("orderNo")
                + "\">返回商户</a></p></body></html>";
    }

    private void pay(JSONObject order) {
        try {
            if (order.optInt("orderState") == 0) {
                String scope = order.optString("quoteScope");
                order.put("orderState", 1);
                order.put("busOrdNo", "F".equals(scope) ? "" : "B" + order.getString("orderNo"));
                order.put("trafficOrdNo", "B".equals(scope) ? "" : "T" + order.getString("orderNo"));
                backend.api(UserApi.class).addMessage(order.optInt("userId"), "insOrderSureSuccess", 1, "确认成功",
                        "您的车辆" + order.optString("carNumber") + "的车险订单已支付，保险公司已确认承保。", order.getString("orderNo"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object payState(Request r) throws Exception {
        JSONObject order = ownOrder(r);
        boolean paid = order.optInt("orderState") == 1 || order.optInt("orderState") == 2 || order.optInt("orderState") == 5;
        JSONObject data = new JSONObject().put("payState", paid ? 1 : 0);
        if (paid) {
            data.put("busOrdNo", order.optString("busOrdNo")).put("trafficOrdNo", order.optString("trafficOrdNo"));
        }
        return data;
    }

    // ------------------------------------------------------------------ licence photos

    private Object addIdentifyRecord(Request r) throws Exception {
        Backend.User user = r.user();
        identifyCounts.merge(user.ids, 1, Integer::sum);
        return new JSONObject().put("count", identifyCounts.get(user.ids));
    }
}
