package stubserver;

import static stubserver.StubServer.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Points, purchases, VIP, the daily bonus, the offer wall, region unlock, crystals and the redeem
 * shop. Purchases are checked against the orders the store reported as paid ({@link
 * StubServer#addOrder}); nothing else makes one count.
 */
final class PointsEndpoints {

    private PointsEndpoints() {
    }

    /** Points each in-app product id gives. */
    static final Map<String, Integer> PRODUCT_POINTS = Map.of("aha.100", 100, "aha.500", 500,
            "aha.1k", 1000, "aha.5k", 5000, "aha.10k", 10000, "aha.50k", 50000);
    static final long VIP_MONTH = 30L * 24 * 3600 * 1000;
    static final int DAILY_BONUS = 50;
    static final long DAY = 24L * 3600 * 1000;
    /** The region unlock: its price in points and how long it lasts. */
    static final int UNLOCK_PRICE = 700;
    static final long UNLOCK_TIME = DAY;

    /** A purchase the app sends: the store's JSON (d or k) as a number of its bytes. */
    static JSONObject purchase(String number) throws Exception {
        return new JSONObject(new String(new BigInteger(number).toByteArray(), StandardCharsets.UTF_8));
    }

    /** The product of a paid order with this purchase's token, unused so far; else null. */
    static String paidProduct(StubServer s, JSONObject purchase) {
        String token = purchase.optString("purchaseToken");
        String product = s.shop.orders.get(token);
        if (product == null || s.shop.usedOrders.contains(token)
                || !product.equals(purchase.optString("productId", product))) {
            return null;
        }
        s.shop.usedOrders.add(token);
        return product;
    }

    static void register(StubServer s) {
        // points purchase verification (InitRequest): d the purchase, u its signature
        s.endpoints.put("apz", (me, p) -> {
            String product = paidProduct(s, purchase(p.get("d")));
            Integer add = product == null ? null : PRODUCT_POINTS.get(product);
            if (add == null) {
                return json("r", 402);
            }
            me.points += add;
            return json("r", 0, "pts", me.points, "add", add, "ts", System.currentTimeMillis());
        });
        // VIP subscription verification (SubmitRequest): k the purchase, u its signature
        s.operations.put("subm", (me, p) -> {
            String product = paidProduct(s, purchase(p.get("k")));
            if (!"vip".equals(product)) {
                return json("r", 402);
            }
            me.vip = Math.max(me.vip, System.currentTimeMillis()) + VIP_MONTH;
            return json("r", 0, "vip", me.vip);
        });
        // daily bonus: once a day; 195 with the seconds left ("l") before the next
        s.endpoints.put("cdbn", (me, p) -> {
            long now = System.currentTimeMillis();
            if (now - me.bonusTime < DAY) {
                return json("r", 195, "l", (me.bonusTime + DAY - now) / 1000);
            }
            me.bonusTime = now;
            me.points += DAILY_BONUS;
            return json("r", 0, "pts", me.points, "ts", now, "d", DAILY_BONUS);
        });
        // the offer wall: package ids (d), the points each gives (d2), descriptions (d3)
        s.endpoints.put("cap", (me, p) -> {
            JSONArray ids = new JSONArray();
            JSONArray pts = new JSONArray();
            JSONArray desc = new JSONArray();
            for (String[] o : s.shop.offers) {
                ids.put(o[0]);
                pts.put(Integer.parseInt(o[1]));
                desc.put(o[2]);
            }
            return json("r", 0, "d", ids, "d2", pts, "d3", desc);
        });
        // a watched rewarded ad (SignedActionRequest): f points, or for type (g) 1 f crystals
        s.operations.put("aap", (me, p) -> {
            int f = Integer.parseInt(p.getOrDefault("f", "0"));
            if ("1".equals(p.get("g"))) {
                me.crystals += f;
                me.crystalsEarned += f;
                return json("r", 0, "a", f, "d", me.crystals, "ts", System.currentTimeMillis());
            }
            me.points += f;
            return json("r", 0, "d", f, "pts", me.points, "ts", System.currentTimeMillis());
        });
        // all regions for a day, for points; the time (seconds) sits above bit 9 of the flags
        s.endpoints.put("unlock_area", (me, p) -> {
            if (me.points < UNLOCK_PRICE) {
                return json("r", 120);
            }
            me.points -= UNLOCK_PRICE;
            long until = (System.currentTimeMillis() + UNLOCK_TIME) / 1000;
            me.flags = (me.flags & 0x1ff) | (until << 9);
            return json("r", 0, "ut", me.flags, "pts", me.points, "ts", System.currentTimeMillis());
        });
        // crystals: left (d) and earned in all (k)
        s.operations.put("gmbp", (me, p) -> json("r", 0, "d", me.crystals, "k", me.crystalsEarned));
        // cash-out options and the e-mail of the last cash-out
        s.endpoints.put("withdraw_item", (me, p) -> {
            JSONArray list = new JSONArray();
            for (Object[] o : CASHOUTS) {
                list.put(new JSONObject(json("k", o[0], "crystal_cost", o[1], "currency", "USD", "value", o[2])));
            }
            return json("r", 0, "em", me.cashoutEmail, "d", list);
        });
        s.endpoints.put("withdraw_request", (me, p) -> {
            for (Object[] o : CASHOUTS) {
                if (o[0].equals(p.get("k"))) {
                    int cost = (Integer) o[1];
                    if (me.crystals < cost) {
                        return json("r", 213);
                    }
                    me.crystals -= cost;
                    me.cashoutEmail = p.getOrDefault("em", "");
                    s.shop.cashouts.add(json("h", me.id, "k", o[0], "em", me.cashoutEmail, "currency", p.get("currency")));
                    return json("r", 0);
                }
            }
            return json("r", 404);
        });
        // the redeem shop
        s.operations.put("gci", (me, p) -> {
            JSONArray list = new JSONArray();
            for (JSONObject item : s.shop.redeemItems.values()) {
                list.put(item);
            }
            return json("r", 0, "d", list);
        });
        // redeem item d (pts: the balance the app showed); 213 when the crystals don't cover it
        s.operations.put("crw", (me, p) -> {
            JSONObject item = s.shop.redeemItems.get(Integer.parseInt(p.getOrDefault("d", "-1")));
            if (item == null) {
                return json("r", 404);
            }
            if (me.crystals < item.getInt("d")) {
                return json("r", 213);
            }
            me.crystals -= item.getInt("d");
            JSONObject record = new JSONObject(json("k", "x" + me.id + "_" + me.redeemed.size(), "st", 2,
                    "ts", System.currentTimeMillis(), "em", p.getOrDefault("em", ""), "d", item));
            me.redeemed.add(0, record);
            return json("r", 0, "k", me.crystals, "l", me.crystalsEarned, "st", 2);
        });
        // the redeem history, newest first, from offset of
        s.operations.put("geh", (me, p) -> {
            JSONArray list = new JSONArray();
            int of = Integer.parseInt(p.getOrDefault("of", "0"));
            for (int i = of; i < Math.min(of + 20, me.redeemed.size()); i++) {
                list.put(me.redeemed.get(i));
            }
            return json("r", 0, "d", list);
        });
        // a new e-mail (d) for redeem record k
        s.operations.put("rsc", (me, p) -> {
            for (JSONObject record : me.redeemed) {
                if (record.getString("k").equals(p.get("k"))) {
                    record.put("em", p.getOrDefault("d", ""));
                    return json("r", 0, "st", record.getInt("st"));
                }
            }
            return json("r", 404);
        });
    }

    /** Cash-out options: key, crystal cost, value in USD. */
    static final Object[][] CASHOUTS = {{"c10", 1000, 10}, {"c50", 5000, 50}};

    /** What the server keeps for this area beside each user's own fields. */
    static final class State {
        /** Paid orders the store reported: purchase token -> product id. */
        final Map<String, String> orders = new HashMap<>();
        final Set<String> usedOrders = new HashSet<>();
        /** Offers on the wall: package id, points, description. */
        final List<String[]> offers = new ArrayList<>();
        /** Redeem shop items by type. */
        final Map<Integer, JSONObject> redeemItems = new java.util.LinkedHashMap<>();
        /** Cash-outs asked for. */
        final List<Map<String, Object>> cashouts = new ArrayList<>();
    }
}
