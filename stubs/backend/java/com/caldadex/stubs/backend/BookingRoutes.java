// Backend stand-in: area C — booking a guide: travel fund, other services, routes and scenic
// spots, order submission and the payment requests (which never pay by themselves).
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.caldadex.stubs.backend.Store.d;
import static com.caldadex.stubs.backend.Store.i;
import static com.caldadex.stubs.backend.Store.pick;
import static com.caldadex.stubs.backend.Store.s;

final class BookingRoutes {
    private BookingRoutes() { }

    static void register(Map<String, Server.Route> m) {
        Store st = Store.get();
        m.put("accountFund/getUserTravelFund.do", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("fundAmount", d(st.user(r), "fundAmount"));
            return out;
        });
        m.put("home/getOtherItemData.do", r -> {
            JsonObject out = st.obj("otherService").deepCopy();
            out.add("banners", AccountRoutes.banners("other"));
            return out;
        });
        m.put("publish/getRouteDetail.do", r -> {
            JsonObject rt = st.need("routes", "routeId", r.str("routeId"), "路线不存在");
            JsonObject out = pick(rt, "routeId", "routeName", "cover", "routeType", "dayNum");
            out.add("branchs", branchs(rt));
            return out;
        });
        m.put("publish/getScenicDetail.do", r -> pick(st.need("scenics", "scenicId", r.str("scenicId"), "景点不存在"),
                "scenicId", "scenicType", "title", "scenicImages", "adviseTime", "star", "scenicDesc", "phoneNumber", "address", "businessHours", "latitude", "longitude"));
        m.put("order/submitOrder.do", r -> {
            JsonObject u = st.user(r), g = GuideRoutes.guide(r);
            JsonArray items = new JsonArray();
            for (String part : r.str("itemIds").split(";")) {
                if (part.trim().isEmpty()) continue;
                String[] f = part.split(",");
                JsonObject it = null;
                for (JsonElement e : g.getAsJsonArray("items"))
                    if (e.getAsJsonObject().get("itemId").getAsString().equals(f[0].trim())) it = e.getAsJsonObject();
                if (it == null) throw new Server.Fail(400, "服务项目不存在");
                JsonObject o = pick(it, "itemId", "itemType", "itemModel", "itemSit", "itemFee", "otherPlay", "pickPlace");
                int type = i(it, "itemType");
                o.addProperty("otherDay", type >= 3 && f.length > 1 ? Integer.parseInt(f[1].trim()) : i(it, "otherDay"));
                o.addProperty("airportType", type <= 2 ? (f.length > 1 ? f[1].trim() : String.valueOf(type)) : "");
                items.add(o);
            }
            if (items.size() == 0) throw new Server.Fail(400, "请选择服务项目");
            JsonObject o = newOrder(u, 0, r.dbl("totalFee"), r);
            o.add("guideId", g.get("guideId"));
            o.addProperty("guideName", r.str("guideName").isEmpty() ? s(g, "nickname") : r.str("guideName"));
            o.add("decorId", g.getAsJsonObject("decor").get("decorId"));
            o.addProperty("startDate", r.lng("startDate") * 1000);
            o.addProperty("endDate", r.lng("endDate") * 1000);
            o.addProperty("adultNum", r.num("adultNum", 1));
            o.addProperty("childrenNum", r.num("childrenNum", 0));
            o.addProperty("refundPolicy", r.num("refundPolicy", i(g.getAsJsonObject("decor"), "policy")));
            o.addProperty("flightNo", r.str("flightNo"));
            o.addProperty("itemType", String.valueOf(i(items.get(0).getAsJsonObject(), "itemType")));
            o.add("items", items);
            return o.get("orderCode");
        });
        m.put("alipay/mobileOrder.do", r -> {
            JsonObject o = payable(r);
            String order = "partner=\"stand-in\"&out_trade_no=\"" + s(o, "orderCode") + "\"&total_fee=\"" + d(o, "amount") + "\"";
            return new com.google.gson.JsonPrimitive(order + "&sign=\"" + md5(order) + "\"");
        });
        m.put("alipay/html5Order.do", r -> {
            JsonObject o = payable(r);
            return new com.google.gson.JsonPrimitive("<form action=\"https://h5.tourapp.example/pay\"><input name=\"orderCode\" value=\"" + s(o, "orderCode") + "\"/></form>");
        });
        m.put("wxpay/unifiedOrder.do", r -> {
            JsonObject o = payable(r), out = new JsonObject();
            String nonce = Store.token().substring(0, 16), ts = String.valueOf(System.currentTimeMillis() / 1000);
            out.addProperty("appid", "YOUR_WECHAT_APP_ID");
            out.addProperty("partnerid", "stand-in");
            out.addProperty("prepayid", "wx" + md5(s(o, "orderCode")).substring(0, 20));
            out.addProperty("pkg", "Sign=WXPay");
            out.addProperty("noncestr", nonce);
            out.addProperty("timestamp", ts);
            out.addProperty("sign", md5(s(o, "orderCode") + nonce + ts).toUpperCase());
            return out;
        });
        m.put("unionpay/appConsume.do", r -> {
            JsonObject o = payable(r), out = new JsonObject();
            out.addProperty("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s(o, "orderCode").replaceAll("\\D", ""));
            return out;
        });
    }

    /** A route's days as BranchsInfo arrays, joined with the stored scenic spots. */
    static JsonArray branchs(JsonObject rt) {
        JsonArray days = new JsonArray();
        JsonArray plan = rt.getAsJsonArray("days");
        for (int dIdx = 0; dIdx < plan.size(); dIdx++) {
            JsonArray day = new JsonArray();
            JsonArray ids = plan.get(dIdx).getAsJsonArray();
            for (int k = 0; k < ids.size(); k++) {
                JsonObject sc = Store.get().need("scenics", "scenicId", ids.get(k).getAsString(), "景点不存在");
                JsonObject b = pick(sc, "scenicId", "scenicType", "scenicExp", "cityName", "scenicImages", "star", "adviseTime", "longitude", "latitude");
                b.addProperty("branchId", i(rt, "routeId") * 100 + dIdx * 10 + k);
                b.add("routeId", rt.get("routeId"));
                b.add("scenicName", sc.get("title"));
                b.addProperty("day", dIdx + 1);
                b.addProperty("sort", k + 1);
                b.addProperty("state", "N");
                day.add(b);
            }
            days.add(day);
        }
        return days;
    }

    /**
     * A new order of the user: coupon and travel fund are checked and taken, amount is what is
     * left to pay; status 0 = waiting for payment (1 when nothing is left to pay).
     */
    static JsonObject newOrder(JsonObject u, int orderType, double totalFee, Server.Req r) {
        Store st = Store.get();
        double fund = Math.max(0, r.dbl("fundAmount")), face = 0;
        if (fund > d(u, "fundAmount") + 1e-6) throw new Server.Fail(400, "旅行基金余额不足");
        JsonObject uc = null;
        if (r.num("couponId", 0) > 0) {
            for (JsonObject c : st.where("userCoupons", "userId", s(u, "userId")))
                if (s(c, "couponId").equals(r.str("couponId")) && i(c, "useState") == 0) uc = c;
            JsonObject coupon = st.find("coupons", "couponId", r.str("couponId"));
            if (uc == null || coupon == null || !MineRoutes.usable(coupon, orderType, totalFee).isEmpty())
                throw new Server.Fail(400, "优惠券不可用");
            face = d(coupon, "faceValue");
            uc.addProperty("useState", 1);
        }
        u.addProperty("fundAmount", d(u, "fundAmount") - fund);
        String prefix = orderType == 0 ? "G" : orderType == 4 ? "C" : "P";
        JsonObject o = new JsonObject();
        o.addProperty("orderCode", prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + st.id());
        o.addProperty("orderType", orderType);
        o.add("userId", u.get("userId"));
        o.addProperty("customerNickname", s(u, "nickname"));
        double amount = Math.max(0, Math.round((totalFee - face - fund) * 100) / 100.0);
        o.addProperty("totalFee", totalFee);
        o.addProperty("amount", amount);
        o.addProperty("faceValue", face > 0 ? String.valueOf((int) face) : "");
        o.addProperty("couponId", r.num("couponId", 0));
        o.addProperty("fundAmount", fund);
        o.addProperty("orderStatus", amount == 0 ? 1 : 0);
        o.addProperty("isConfirm", 0);
        o.addProperty("remark", r.str("remark"));
        long now = System.currentTimeMillis();
        o.addProperty("createDate", now);
        o.addProperty("expireDate", now + 30 * 60 * 1000L);
        o.addProperty("userConfirmDeadline", 0);
        return st.add("orders", o);
    }

    /** The user's order named by orderCode, which must still wait for payment. */
    static JsonObject payable(Server.Req r) {
        JsonObject o = MineRoutes.order(r);
        if (i(o, "orderStatus") != 0) throw new Server.Fail(400, "订单无需支付");
        return o;
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
