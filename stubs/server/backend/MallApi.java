/*
 * Serves the mall's request paths from catalogue arrays loaded in register, which also indexes
 * shops by merchantId and binds each path to its handler. List replies are built from
 * merchantFields and item, filtered by area-code prefix with inArea, then sorted by sort and paged
 * through r.page; distance is a haversine figure from the asker's lat and lng. Claiming a coupon,
 * newOrder and markPaid change the shared catalogue objects in place (stock and sales), as do
 * activityDetail, joinActivity and likeActivity (read, sign-up and like counts). These paths draw
 * ids and codes from the shared counters nextId and nextCode under the instance lock, while each
 * user's Owner keeps their favourites, coupons, orders, sign-ups and likes. Coupon tickets and
 * paid-order tickets share one map keyed by code and are told apart by a preId or goId field, so
 * an order has no tickets to list or look up until markPaid has run on it.
 */
package backend;

import static backend.Backend.copy;
import static backend.Backend.list;
import static backend.Backend.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Backend stand-in paths for the mall, coupons, tickets, orders, favourites, ads and activities.
 * The catalogue (industries, shops, deals, coupons, ads, hot words, activities, selected deals)
 * comes from stubs/server/data/mall; favourites, claimed coupons, orders with their tickets, and
 * sign-ups and likes are kept per user in memory. Payment (groupon/pay, common/payConfirm) is a
 * stand-in that answers unpaid: only a test's own call of {@link #markPaid} pays an order. The
 * order list also shows the user's car-insurance orders, read from {@link InsuranceApi}.
 */
public class MallApi implements Backend.Api {

    private Backend backend;
    private JSONArray industries, merchants, products, preferentials, ads, labels, activities, choices;
    private final Map<Integer, JSONObject> merchantById = new HashMap<>();

    /** A user's own mall state. */
    private static class Owner {
        final List<JSONObject> favorites = new ArrayList<>();
        final List<JSONObject> preCoupons = new ArrayList<>();
        final List<JSONObject> orders = new ArrayList<>();
        final Set<Integer> joined = new LinkedHashSet<>();
        final Set<Integer> liked = new LinkedHashSet<>();
    }

    private final Map<Integer, Owner> owners = new HashMap<>();
    /** Every group-buy order by its number, and every ticket (coupon code) by its number. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> tickets = new HashMap<>();
    private int nextId = 1;
    private long nextCode = 800100200300L;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        industries = Backend.readArray("mall/industries.json");
        merchants = Backend.readArray("mall/merchants.json");
        products = Backend.readArray("mall/products.json");
        preferentials = Backend.readArray("mall/preferentials.json");
        ads = Backend.readArray("mall/ads.json");
        labels = Backend.readArray("mall/labels.json");
        activities = Backend.readArray("mall/activities.json");
        choices = Backend.readArray("mall/choices.json");
        for (JSONObject m : list(merchants)) {
            merchantById.put(m.optInt("merchantId"), m);
        }

        backend.on("common/adList.do", this::adList);
        backend.on("common/getQRCode.do", this::qrCode);
        backend.on("industry/areaIndustry.do", this::areaIndustry);
        backend.on("industry/areaLabel.do", this::areaLabel);
        backend.on("merchant/searchCandidates.do", this::searchCandidates);
        backend.on("merchant/list.do", this::merchantList);
        backend.on("merchant/detail.do", this::merchantDetail);
        backend.on("merchant/getByProductId.do", r -> merchantsOf(r, products, "productId"));
        backend.on("merchant/getByPreferentialId.do", r -> merchantsOf(r, preferentials, "preferentialId"));
        backend.on("product/mainPage.do", this::mainPage);
        backend.on("product/list.do", r -> r.page(items(r, products, "productId"), "products"));
        backend.on("product/detail.do", this::productDetail);
        backend.on("product/getByMerchantId.do", r -> r.page(ofMerchant(r, products, "productId"), "products"));
        backend.on("preferential/list.do", r -> r.page(items(r, preferentials, "preferentialId"), "preferentials"));
        backend.on("preferential/detail.do", this::preferentialDetail);
        backend.on("preferential/getByMerchantId.do",
                r -> r.page(ofMerchant(r, preferentials, "preferentialId"), "preferentials"));
        backend.on("preCoupon/createPreCoupon.do", this::createPreCoupon);
        backend.on("preCoupon/queryCouponsByUserId.do", this::preCoupons);
        backend.on("preCoupon/couponDetail.do", this::preCouponDetail);
        backend.on("collection/add.do", this::addFavorite);
        backend.on("collection/cancel.do", this::cancelFavorite);
        backend.on("collection/listByUserId.do", r -> r.page(new JSONArray(owner(r.user()).favorites), "collectionList"));
        backend.on("groupon/saveGrouponOrder.do", this::saveOrder);
        backend.on("groupon/pay.do", this::pay);
        backend.on("common/payConfirm.do", this::payConfirm);
        backend.on("groupon/grouponOrderDetail.do", this::orderDetail);
        backend.on("groupon/queryGCDByUserId.do", this::groupTickets);
        backend.on("groupon/couponDetail.do", this::groupTicketDetail);
        backend.on("common/orderList.do", this::orderList);
        backend.on("activity/activityList.do", r -> r.page(activityItems(r, a -> inArea(a, r.str("areaNum"))), "activityList"));
        backend.on("activity/userActivityList.do", this::userActivities);
        backend.on("activity/activityDetail.do", this::activityDetail);
        backend.on("activity/joinActivity.do", this::joinActivity);
        backend.on("activity/likeActivity.do", this::likeActivity);
        backend.on("selectMer/list.do", this::choiceList);
    }

    // ---------------------------------------------------------------- helpers

    private synchronized Owner owner(Backend.User user) {
        return owners.computeIfAbsent(user.ids, k -> new Owner());
    }

    /**
     * Whether an area code lies in the asked area: codes nest by prefix (province 00019, city
     * 0001900017, district 000190000100004), so a city holds its districts. A missing or empty
     * area holds everything.
     */
    static boolean inArea(String code, String area) {
        return area == null || area.isEmpty() || code != null && code.startsWith(area);
    }

    private static boolean inArea(JSONObject item, String area) {
        String code = item.optString("areaNum");
        return code.isEmpty() || inArea(code, area);
    }

    /** Metres between two points; 0 when the asker gave no position. */
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        if (Double.isNaN(lat1) || Double.isNaN(lng1) || (lat1 == 0 && lng1 == 0)) {
            return 0;
        }
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
    }

    private int distance(Request r, JSONObject merchant) {
        return distance(r.number("lat", Double.NaN), r.number("lng", Double.NaN),
                merchant.optDouble("latitude"), merchant.optDouble("longitude"));
    }

    private String industryName(int id) {
        for (JSONObject i : list(industries)) {
            if (i.optInt("industryId") == id) {
                return i.optString("industryName");
            }
        }
        return "";
    }

    /** The merchant fields every shop-shaped reply carries, with its distance from the asker. */
    private JSONObject merchantFields(Request r, JSONObject m) {
        JSONObject o = new JSONObject();
        for (String key : new String[] {"merchantId", "merchantName", "landMark", "fatherIndustryName", "industryId",
                "province", "city", "district", "areaNum", "longitude", "latitude", "telePhone", "address", "merchantScore"}) {
            put(o, key, m.opt(key));
        }
        return put(o, "industryName", industryName(m.optInt("industryId")),
                "merchantCover", backend.image(m.optString("merchantCover")), "distance", distance(r, m));
    }

    private JSONObject merchant(int id) throws Backend.Reply {
        JSONObject m = merchantById.get(id);
        if (m == null) {
            throw new Backend.Reply("NOT_FOUND", "商家不存在");
        }
        return m;
    }

    private static JSONObject find(JSONArray array, String key, int id) throws Backend.Reply {
        for (JSONObject o : list(array)) {
            if (o.optInt(key) == id) {
                return o;
            }
        }
        throw new Backend.Reply("NOT_FOUND", "没有找到该商品");
    }

    /** The shops of a deal or coupon, nearest first. */
    private List<JSONObject> shopsOf(Request r, JSONObject item) {
        List<JSONObject> shops = new ArrayList<>();
        JSONArray ids = item.optJSONArray("merchantIds");
        for (int i = 0; i < ids.length(); i++) {
            shops.add(merchantById.get(ids.optInt(i)));
        }
        shops.sort(Comparator.comparingInt(m -> distance(r, m)));
        return shops;
    }

    /**
     * A deal (productId) or coupon (preferentialId) as the list replies show it: its nearest shop
     * in the asked area, then its own fields under the names the app reads.
     */
    private JSONObject item(Request r, JSONObject item, String key, String area) {
        JSONObject shop = null;
        for (JSONObject m : shopsOf(r, item)) {
            if (inArea(m, area)) {
                shop = m;
                break;
            }
        }
        if (shop == null) {
            return null;
        }
        JSONObject o = merchantFields(r, shop);
        boolean product = key.equals("productId");
        String prefix = product ? "product" : "preferential";
        put(o, key, item.optInt(key), prefix + "Name", item.optString("name"),
                prefix + "Cover", backend.image(item.optString("cover")), prefix + "Brief", item.optString("brief"),
                prefix + "Score", item.optInt("score"), "stock", item.optInt("stock"), "sales", item.optInt("sales"));
        if (product) {
            put(o, "price", item.optDouble("price"), "originalPrice", item.optDouble("originalPrice"));
        } else {
            put(o, "label", item.optString("label"), "memberTypeId", item.optInt("memberTypeId"),
                    "typePhoto", item.optInt("memberTypeId") > 0 ? backend.image("favor.png") : "");
        }
        return o;
    }

    /** Deals or coupons in the asked area (and industry, when sent), nearest first. */
    private JSONArray items(Request r, JSONArray all, String key) {
        int industry = r.integer("industryId", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : list(all)) {
            JSONObject o = item(r, p, key, r.str("areaNum"));
            if (o != null && (industry == 0 || o.optInt("industryId") == industry)) {
                found.add(o);
            }
        }
        sort(found, r.integer("orderField", 1), r.integer("orderType", 0), key.equals("productId") ? "productScore" : "preferentialScore");
        return new JSONArray(found);
    }

    /** Sorts by order field 1 distance, 2 score, 3 sales; order type 0 ascending, 1 descending. */
    private static void sort(List<JSONObject> list, int field, int type, String scoreKey) {
        String key = field == 1 ? "distance" : field == 2 ? scoreKey : field == 3 ? "sales" : null;
        if (key == null) {
            return;
        }
        Comparator<JSONObject> by = Comparator.comparingDouble(o -> o.optDouble(key, 0));
        list.sort(type == 1 ? by.reversed() : by);
    }

    /** Whether a deal or coupon can be used at the shop. */
    private static boolean sells(JSONObject item, int merchantId) {
        JSONArray ids = item.optJSONArray("merchantIds");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optInt(i) == merchantId) {
                return true;
            }
        }
        return false;
    }

    /** A shop's own deals or coupons. */
    private JSONArray ofMerchant(Request r, JSONArray all, String key) throws Backend.Reply {
        int id = Integer.parseInt(r.need("merchantId"));
        JSONArray found = new JSONArray();
        for (JSONObject p : list(all)) {
            if (sells(p, id)) {
                found.put(item(r, p, key, null));
            }
        }
        return found;
    }

    private static JSONArray photos(Backend backend, JSONArray photos) {
        JSONArray out = new JSONArray();
        for (int i = 0; photos != null && i < photos.length(); i++) {
            JSONObject p = photos.optJSONObject(i);
            out.put(put(new JSONObject(), "url", backend.image(p.optString("url")), "brief", p.optString("brief")));
        }
        return out;
    }

    private boolean isFavorite(Request r, int type, int id) {
        Backend.User user = r.userOrNull();
        if (user == null) {
            return false;
        }
        for (JSONObject f : owner(user).favorites) {
            if (f.optInt("collectionType") == type && f.optInt("collectionId") == id) {
                return true;
            }
        }
        return false;
    }

    private synchronized String newCode() {
        return String.valueOf(nextCode++);
    }

    // ---------------------------------------------------------------- ads, QR codes, industries, search

    private Object adList(Request r) throws Backend.Reply {
        String code = r.need("code");
        JSONArray list = new JSONArray();
        for (JSONObject ad : list(ads)) {
            if (ad.optString("code").equals(code) && inArea(ad, r.str("areaNum"))) {
                JSONObject o = copy(ad);
                o.remove("code");
                o.remove("areaNum");
                list.put(put(o, "imgUrl", backend.image(ad.optString("imgUrl"))));
            }
        }
        return put(new JSONObject(), "list", list);
    }

    /** The text a QR code of a project's business code holds; the app draws the code from it. */
    private Object qrCode(Request r) throws Backend.Reply {
        return put(new JSONObject(), "QRCode", r.str("projName", "") + ":" + r.need("busType") + ":" + r.need("codeVal"));
    }

    /** The industries that have shops in the area, by weight. */
    private Object areaIndustry(Request r) {
        JSONArray list = new JSONArray();
        for (JSONObject i : list(industries)) {
            for (JSONObject m : list(merchants)) {
                if (m.optInt("industryId") == i.optInt("industryId") && inArea(m, r.str("areaNum"))) {
                    list.put(put(new JSONObject(), "industryId", i.optInt("industryId"),
                            "industryName", i.optString("industryName"), "industryUrl", backend.image(i.optString("industryUrl"))));
                    break;
                }
            }
        }
        return put(new JSONObject(), "industrys", list);
    }

    private Object areaLabel(Request r) {
        JSONArray list = new JSONArray();
        for (JSONObject l : list(labels)) {
            if (inArea(l, r.str("areaNum"))) {
                list.put(put(new JSONObject(), "keyword", l.optString("keyword")));
            }
        }
        return put(new JSONObject(), "labels", list);
    }

    /** Whether a shop answers a search word: its name, industry, address, deals or coupons. */
    private boolean matches(JSONObject m, String kw) {
        if (m.optString("merchantName").contains(kw) || industryName(m.optInt("industryId")).contains(kw)
                || m.optString("address").contains(kw)) {
            return true;
        }
        for (JSONArray all : new JSONArray[] {products, preferentials}) {
            for (JSONObject p : list(all)) {
                if (p.optString("name").contains(kw) && sells(p, m.optInt("merchantId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shop names, industries and deal names in the area that contain the typed text, each with its shop count. */
    private Object searchCandidates(Request r) throws Backend.Reply {
        String kw = r.need("kw");
        Set<String> words = new LinkedHashSet<>();
        for (JSONObject i : list(industries)) {
            words.add(i.optString("industryName"));
        }
        for (JSONObject p : list(products)) {
            words.add(p.optString("name").replaceAll("^\\S+\\s+", ""));
        }
        for (JSONObject m : list(merchants)) {
            words.add(m.optString("merchantName"));
        }
        JSONArray list = new JSONArray();
        for (String word : words) {
            if (!word.contains(kw) || list.length() >= 10) {
                continue;
            }
            int count = 0;
            for (JSONObject m : list(merchants)) {
                if (inArea(m, r.str("areaNum")) && matches(m, word)) {
                    count++;
                }
            }
            if (count > 0) {
                list.put(put(new JSONObject(), "keyword", word, "count", count));
            }
        }
        return put(new JSONObject(), "candidates", list);
    }

    // ---------------------------------------------------------------- shops

    /** Shops by search word, industry, area and radius, sorted and paged, each with its first deal and coupon. */
    private Object merchantList(Request r) {
        String kw = r.str("kw");
        int industry = r.integer("industryId", 0);
        int radius = r.integer("radius", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : list(merchants)) {
            if ((kw == null || kw.isEmpty() || matches(m, kw)) && (industry == 0 || m.optInt("industryId") == industry)
                    && inArea(m, r.str("areaNum")) && (radius <= 0 || distance(r, m) <= radius)) {
                JSONObject o = merchantFields(r, m);
                for (JSONObject p : list(products)) {
                    if (p.optJSONArray("merchantIds").optInt(0) == m.optInt("merchantId")) {
                        put(o, "productId", p.optInt("productId"), "productName", p.optString("name"),
                                "productPrice", p.optDouble("price"), "productOriginalPrice", p.optDouble("originalPrice"),
                                "productStock", p.optInt("stock"), "productSales", p.optInt("sales"));
                        break;
                    }
                }
                for (JSONObject p : list(preferentials)) {
                    if (p.optJSONArray("merchantIds").optInt(0) == m.optInt("merchantId")) {
                        put(o, "preferentialId", p.optInt("preferentialId"), "preferentialName", p.optString("name"),
                                "preferentialStock", p.optInt("stock"), "preferentialSales", p.optInt("sales"),
                                "preferentialLabel", p.optString("label"));
                        break;
                    }
                }
                found.add(o);
            }
        }
        sort(found, r.integer("orderField", 0), r.integer("orderType", 0), "merchantScore");
        return r.page(new JSONArray(found), "merchants");
    }

    private Object merchantDetail(Request r) throws Backend.Reply {
        JSONObject m = merchant(Integer.parseInt(r.need("merchantId")));
        JSONObject o = put(merchantFields(r, m), "description", m.optString("description"),
                "collectionFlag", isFavorite(r, 1, m.optInt("merchantId")) ? 1 : 0,
                "photos", photos(backend, m.optJSONArray("photos")));
        return put(new JSONObject(), "merchant", o);
    }

    /** The shops where a deal or coupon can be used, nearest first, paged. */
    private Object merchantsOf(Request r, JSONArray all, String key) throws Backend.Reply {
        JSONObject item = find(all, key, Integer.parseInt(r.need(key)));
        JSONArray list = new JSONArray();
        for (JSONObject m : shopsOf(r, item)) {
            list.put(merchantFields(r, m));
        }
        return r.page(list, "merchants");
    }

    // ---------------------------------------------------------------- deals and coupons

    private Object mainPage(Request r) {
        JSONObject data = new JSONObject();
        int rows = Math.max(1, r.integer("page.rowsPerPage", 10));
        for (String[] kind : new String[][] {{"productId", "products"}, {"preferentialId", "preferentials"}}) {
            JSONArray all = items(r, kind[0].equals("productId") ? products : preferentials, kind[0]);
            JSONArray list = new JSONArray();
            for (int i = 0; i < Math.min(rows, all.length()); i++) {
                list.put(all.opt(i));
            }
            put(data, kind[1], list);
        }
        return data;
    }

    private Object productDetail(Request r) throws Backend.Reply {
        JSONObject p = find(products, "productId", Integer.parseInt(r.need("productId")));
        JSONObject o = new JSONObject();
        for (String key : new String[] {"name", "brief", "score", "price", "originalPrice", "stock", "sales",
                "buyDeadline", "consumeDeadline", "status", "instructions", "pagckages"}) {
            put(o, key, p.opt(key));
        }
        put(o, "id", p.optInt("productId"), "cover", backend.image(p.optString("cover")),
                "photos", photos(backend, p.optJSONArray("photos")),
                "collectionFlag", isFavorite(r, 2, p.optInt("productId")) ? 1 : 0);
        return put(new JSONObject(), "product", o);
    }

    private Object preferentialDetail(Request r) throws Backend.Reply {
        JSONObject p = find(preferentials, "preferentialId", Integer.parseInt(r.need("preferentialId")));
        JSONObject o = new JSONObject();
        for (String key : new String[] {"name", "brief", "score", "stock", "sales", "label", "deadline", "status", "instructions"}) {
            put(o, key, p.opt(key));
        }
        put(o, "id", p.optInt("preferentialId"), "cover", backend.image(p.optString("cover")),
                "photos", photos(backend, p.optJSONArray("photos")));
        if (p.optInt("memberTypeId") > 0) {
            put(o, "memberType", put(new JSONObject(), "ids", p.optInt("memberTypeId"), "typePhoto", backend.image("favor.png")));
        }
        return put(new JSONObject(), "preferential", o);
    }

    /** Claims one coupon of an offer for the user: the stock goes down, the sales up. */
    private Object createPreCoupon(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        JSONObject p = find(preferentials, "preferentialId", Integer.parseInt(r.need("preferentialId")));
        synchronized (this) {
            if (p.optInt("stock") <= 0) {
                throw new Backend.Reply("STOCK_EMPTY", "优惠券已领完");
            }
            put(p, "stock", p.optInt("stock") - 1, "sales", p.optInt("sales") + 1);
            JSONObject shop = merchantById.get(p.optJSONArray("merchantIds").optInt(0));
            JSONObject coupon = put(new JSONObject(), "ids", nextId++, "preId", p.optInt("preferentialId"),
                    "couponNum", newCode(), "status", 0, "invalidDate", endOfDay(p.optString("deadline")),
                    "createDate", System.currentTimeMillis(), "useDate", 0L, "couponName", p.optString("name"),
                    "merchantId", shop.optInt("merchantId"), "merchantName", shop.optString("merchantName"));
            owner(user).preCoupons.add(0, coupon);
            tickets.put(coupon.optString("couponNum"), coupon);
            return put(new JSONObject(), "preCoupon", coupon);
        }
    }

    private static long endOfDay(String date) {
        return java.time.LocalDate.parse(date).atTime(23, 59, 59).atZone(java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
    }

    private Object preCoupons(Request r) throws Backend.Reply {
        return put(new JSONObject(), "coupons", new JSONArray(owner(r.user()).preCoupons));
    }

    private JSONObject ticket(Request r) throws Backend.Reply {
        JSONObject t = tickets.get(r.need("couponNum"));
        if (t == null) {
            throw new Backend.Reply("NOT_FOUND", "没有找到该券");
        }
        return t;
    }

    private Object preCouponDetail(Request r) throws Backend.Reply {
        JSONObject t = ticket(r);
        if (!t.has("preId")) {
            throw new Backend.Reply("NOT_FOUND", "没有找到该券");
        }
        JSONObject p = find(preferentials, "preferentialId", t.optInt("preId"));
        return put(new JSONObject(), "preCoupon", t, "instructions", p.optJSONArray("instructions"));
    }

    // ---------------------------------------------------------------- favourites

    private Object addFavorite(Request r) throws Backend.Reply {
        Owner owner = owner(r.user());
        int type = Integer.parseInt(r.need("collectionType"));
        int id = Integer.parseInt(r.need("collectionId"));
        if (isFavorite(r, type, id)) {
            throw new Backend.Reply("COLLECTION_EXIST", "已收藏");
        }
        int sales = 0;
        if (type == 2) {
            sales = find(products, "productId", id).optInt("sales");
        } else {
            merchant(id);
        }
        JSONObject f = put(new JSONObject(), "collectionType", type, "collectionId", id, "distance", 0,
                "cover", r.str("cover", ""), "merchantName", r.str("merchantName", ""), "productName", r.str("productName", ""),
                "price", r.number("price", 0), "originalPrice", r.number("originalPrice", 0),
                "label", r.str("label", ""), "sales", sales);
        synchronized (owner) {
            owner.favorites.add(0, f);
        }
        return null;
    }

    private Object cancelFavorite(Request r) throws Backend.Reply {
        Owner owner = owner(r.user());
        int type = Integer.parseInt(r.need("collectionType"));
        int id = Integer.parseInt(r.need("collectionId"));
        synchronized (owner) {
            if (!owner.favorites.removeIf(f -> f.optInt("collectionType") == type && f.optInt("collectionId") == id)) {
                throw new Backend.Reply("NOT_FOUND", "未收藏");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- group-buy orders and tickets

    private Object saveOrder(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        JSONObject p = find(products, "productId", Integer.parseInt(r.need("productId")));
        int quantity = r.integer("quantity", 0);
        if (quantity < 1 || quantity > p.optInt("stock")) {
            throw new Backend.Reply("PARAM_ERROR", "购买数量有误");
        }
        JSONObject reply = copy(newOrder(user, p, quantity));
        put(reply, "totoalPrice", reply.optDouble("totalPrice"));
        return put(new JSONObject(), "grouponOrder", reply);
    }

    /** A new, unpaid order of the user for a quantity of a deal. */
    private synchronized JSONObject newOrder(Backend.User user, JSONObject p, int quantity) {
        JSONObject order = put(new JSONObject(), "ids", nextId++, "orderNum", "G" + newCode(),
                "title", p.optString("name"), "quantity", quantity, "price", p.optDouble("price"),
                "totalPrice", Math.round(p.optDouble("price") * quantity * 100) / 100.0, "userId", user.ids,
                "productId", p.optInt("productId"), "couponNum", "", "state", 0, "createTime", System.currentTimeMillis());
        orders.put(order.optString("orderNum"), order);
        owner(user).orders.add(0, order);
        return order;
    }

    private JSONObject order(Request r, String key) throws Backend.Reply {
        JSONObject order = orders.get(r.need(key));
        if (order == null || order.optInt("userId") != r.user().ids) {
            throw new Backend.Reply("NOT_FOUND", "订单不存在");
        }
        return order;
    }

    /** Payment stand-in: no payment is made here, so the order stays unpaid. */
    private Object pay(Request r) throws Backend.Reply {
        order(r, "orderNo");
        return put(new JSONObject(), "payUrl", "");
    }

    private Object payConfirm(Request r) throws Backend.Reply {
        JSONObject order = order(r, "orderNo");
        return put(new JSONObject(), "payFlow", put(new JSONObject(), "orderNo", order.optString("orderNum"),
                "flowNo", order.optString("flowNo"), "state", order.optInt("state") == 1 ? 1 : 0));
    }

    /** Marks an order paid and issues one ticket per item bought: for a test's own call only. */
    public synchronized void markPaid(String orderNum) throws Backend.Reply {
        JSONObject order = orders.get(orderNum);
        JSONObject p = find(products, "productId", order.optInt("productId"));
        put(order, "state", 1, "flowNo", "F" + newCode(), "payTime", System.currentTimeMillis());
        put(p, "stock", p.optInt("stock") - order.optInt("quantity"), "sales", p.optInt("sales") + order.optInt("quantity"));
        JSONArray coupons = new JSONArray();
        for (int i = 0; i < order.optInt("quantity"); i++) {
            JSONObject t = put(new JSONObject(), "ids", nextId++, "goId", order.optInt("ids"), "couponNum", newCode(),
                    "couponName", order.optString("title"), "status", 0, "useDate", 0L, "productId", p.optInt("productId"),
                    "invalidDate", endOfDay(p.optString("consumeDeadline")), "orderNum", orderNum);
            coupons.put(t);
            tickets.put(t.optString("couponNum"), t);
        }
        put(order, "coupons", coupons, "couponNum", coupons.optJSONObject(0).optString("couponNum"));
        backend.api(UserApi.class).addMessage(order.optInt("userId"), "consumeRemind", 1, "消费提醒", "您购买的"
                + order.optString("title") + "已出券，到店出示券码即可消费。", order.optString("couponNum"));
    }

    /** Creates a paid group-buy order for a user, as a purchase made elsewhere would: for tests. */
    public String buy(Backend.User user, int productId, int quantity) throws Backend.Reply {
        JSONObject order = newOrder(user, find(products, "productId", productId), quantity);
        markPaid(order.optString("orderNum"));
        return order.optString("orderNum");
    }

    private Object orderDetail(Request r) throws Backend.Reply {
        JSONObject order = order(r, "orderNum");
        JSONObject go = copy(order);
        go.remove("coupons");
        JSONArray coupons = order.optJSONArray("coupons");
        return put(new JSONObject(), "gow", put(new JSONObject(), "go", go, "couponList", coupons == null ? new JSONArray() : coupons));
    }

    private Object groupTickets(Request r) throws Backend.Reply {
        JSONArray all = new JSONArray();
        for (JSONObject order : owner(r.user()).orders) {
            JSONArray coupons = order.optJSONArray("coupons");
            for (int i = 0; coupons != null && i < coupons.length(); i++) {
                all.put(coupons.opt(i));
            }
        }
        JSONObject data = r.page(all, "couponList");
        data.remove("pageInfo");
        return data;
    }

    private Object groupTicketDetail(Request r) throws Backend.Reply {
        JSONObject t = ticket(r);
        if (!t.has("goId")) {
            throw new Backend.Reply("NOT_FOUND", "没有找到该券");
        }
        JSONObject p = find(products, "productId", t.optInt("productId"));
        JSONObject shop = merchantById.get(p.optJSONArray("merchantIds").optInt(0));
        JSONObject detail = put(copy(t), "productName", p.optString("name"), "merchantId", shop.optInt("merchantId"),
                "merchantName", shop.optString("merchantName"));
        return put(new JSONObject(), "couponDetail", detail, "instructions", p.optJSONArray("instructions"));
    }

    /**
     * The user's orders as the order list shows them, newest first: group-buy orders (type 3)
     * from here, car-insurance orders (type 2) from {@link InsuranceApi#ordersOf}.
     */
    private Object orderList(Request r) throws Backend.Reply {
        Backend.User user = r.user();
        int type = r.integer("orderType", 0);
        List<JSONObject> list = new ArrayList<>();
        if (type == 0 || type == 3) {
            for (JSONObject order : owner(user).orders) {
                JSONObject p = find(products, "productId", order.optInt("productId"));
                list.add(put(new JSONObject(), "ids", order.optInt("ids"), "orderType", 3, "orderState", order.optInt("state"),
                        "userId", order.optInt("userId"), "orderNo", order.optString("orderNum"), "orderCount", order.optInt("quantity"),
                        "orderflag", 1, "orderPrice", order.optDouble("totalPrice"), "orderTime", order.optLong("createTime"),
                        "payType", 0, "payTime", order.optLong("payTime"), "finishTime", 0L, "cancelTime", 0L,
                        "needPost", 0, "postFee", 0, "carNumber", "", "option1", backend.image(p.optString("cover")),
                        "option2", order.optString("title"), "option3", ""));
            }
        }
        if (type == 0 || type == 2) {
            for (JSONObject order : r.backend.api(InsuranceApi.class).ordersOf(user.ids)) {
                double price = order.optDouble("insrncRealPrm", 0) + order.optDouble("traffRealPrm", 0) + order.optDouble("taxRealPrm", 0);
                list.add(put(new JSONObject(), "ids", order.optInt("ids"), "orderType", 2, "orderState", order.optInt("orderState"),
                        "userId", user.ids, "orderNo", order.optString("orderNo"), "orderCount", 1, "orderflag", 1,
                        "orderPrice", (int) Math.round(price), "orderTime", order.optLong("orderTime"), "payType", 0,
                        "payTime", 0L, "finishTime", 0L, "cancelTime", 0L, "needPost", 0, "postFee", 0,
                        "carNumber", order.optString("carNumber"), "option1", "", "option2", "",
                        "option3", String.valueOf(order.optInt("orderState"))));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("orderTime")).reversed());
        return r.page(new JSONArray(list), "orderList");
    }

    // ---------------------------------------------------------------- activities and selected deals

    private JSONArray activityItems(Request r, Predicate<JSONObject> which) {
        JSONArray list = new JSONArray();
        for (JSONObject a : list(activities)) {
            if (which.test(a)) {
                JSONObject o = copy(a);
                o.remove("images");
                o.remove("areaNum");
                list.put(put(o, "cover", backend.image(a.optString("cover"))));
            }
        }
        return list;
    }

    private Object userActivities(Request r) throws Backend.Reply {
        Owner owner = owner(r.user());
        return r.page(activityItems(r, a -> owner.joined.contains(a.optInt("ids"))), "activityList");
    }

    private JSONObject activity(Request r) throws Backend.Reply {
        return find(activities, "ids", Integer.parseInt(r.need("activityId")));
    }

    private Object activityDetail(Request r) throws Backend.Reply {
        JSONObject a = activity(r);
        synchronized (this) {
            put(a, "readCount", a.optInt("readCount") + 1);
        }
        JSONObject o = copy(a);
        o.remove("images");
        o.remove("areaNum");
        JSONArray images = new JSONArray();
        JSONArray names = a.optJSONArray("images");
        for (int i = 0; names != null && i < names.length(); i++) {
            images.put(put(new JSONObject(), "url", backend.image(names.optString(i))));
        }
        Backend.User user = r.userOrNull();
        Owner owner = user == null ? null : owner(user);
        return put(new JSONObject(), "activity", put(o, "cover", backend.image(a.optString("cover"))),
                "joinState", owner != null && owner.joined.contains(a.optInt("ids")) ? 1 : 0,
                "likeState", owner != null && owner.liked.contains(a.optInt("ids")) ? 1 : 0, "activityImgs", images);
    }

    private Object joinActivity(Request r) throws Backend.Reply {
        Owner owner = owner(r.user());
        JSONObject a = activity(r);
        synchronized (this) {
            if (owner.joined.contains(a.optInt("ids"))) {
                throw new Backend.Reply("JOINED", "您已报名该活动");
            }
            if (a.optInt("joinPerson") >= a.optInt("maxPerson")) {
                throw new Backend.Reply("FULL", "报名人数已满");
            }
            owner.joined.add(a.optInt("ids"));
            put(a, "joinPerson", a.optInt("joinPerson") + 1);
        }
        return null;
    }

    private Object likeActivity(Request r) throws Backend.Reply {
        Owner owner = owner(r.user());
        JSONObject a = activity(r);
        synchronized (this) {
            if (owner.liked.add(a.optInt("ids"))) {
                put(a, "likeCount", a.optInt("likeCount") + 1);
            }
        }
        return null;
    }

    private Object choiceList(Request r) {
        JSONArray list = new JSONArray();
        for (JSONObject c : list(choices)) {
            if (inArea(c, r.str("areaNum"))) {
                JSONObject o = copy(c);
                o.remove("areaNum");
                o.remove("productId");
                list.put(put(o, "cover", backend.image(c.optString("cover"))));
            }
        }
        return r.page(list, "selectMerList");
    }
}
