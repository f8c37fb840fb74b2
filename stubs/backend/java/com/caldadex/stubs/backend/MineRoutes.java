// Backend stand-in: area D — the Mine tab's screens: orders and their cancel/refund/confirm,
// coupons, collection, custom trips, profile and password, comments, activities, countries.
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.caldadex.stubs.backend.Store.d;
import static com.caldadex.stubs.backend.Store.i;
import static com.caldadex.stubs.backend.Store.page;
import static com.caldadex.stubs.backend.Store.pick;
import static com.caldadex.stubs.backend.Store.s;

final class MineRoutes {
    private MineRoutes() { }

    static final String[] APPLY_STR = {"orderCode", "guideName", "expressNo", "customerNickname", "itemType", "remark", "flightNo", "faceValue"};
    static final String[] APPLY_NUM = {"orderType", "guideId", "orderStatus", "isConfirm", "adultNum", "childrenNum", "deliveryWay", "decorId",
            "couponId", "refundPolicy", "startDate", "endDate", "expireDate", "userConfirmDeadline", "fundAmount", "amount", "totalFee", "createDate"};

    static void register(Map<String, Server.Route> m) {
        Store st = Store.get();
        m.put("activityCenter/getActivityList.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : st.all("activities")) out.add(pick(a, "activityId", "activityName", "activityImage", "linkUrl", "isValid"));
            return out;
        });
        m.put("region/getRegionList.do", r -> {
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonObject c : st.all("regions"))
                groups.computeIfAbsent(s(c, "pinyin").substring(0, 1).toUpperCase(), k -> new JsonArray()).add(pick(c, "districtName", "districtId", "pinyin"));
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonArray> e : groups.entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        });
        m.put("account/modifyUserInfo.do", r -> {
            JsonObject u = st.user(r);
            for (String k : new String[]{"avatar", "nickname", "realname", "age"}) if (r.p.containsKey(k)) u.addProperty(k, r.str(k));
            if (r.p.containsKey("sex")) u.addProperty("sex", r.num("sex", -1));
            return AccountRoutes.user(u);
        });
        m.put("account/modifyPassword.do", r -> {
            JsonObject u = st.user(r);
            if (!s(u, "password").isEmpty() && !s(u, "password").equalsIgnoreCase(r.str("oldPwd"))) throw new Server.Fail(400, "原密码错误");
            if (r.str("newPwd").isEmpty()) throw new Server.Fail(400, "请输入新密码");
            u.addProperty("password", r.str("newPwd"));
            return null;
        });
        m.put("upload/uploadToken.do", r -> {
            JsonObject out = new JsonObject();
            JsonArray keys = new JsonArray();
            for (int k = 0; k < Math.max(1, r.num("count", 1)); k++) keys.add(Store.token());
            out.addProperty("token", Uploads.token());
            out.add("keys", keys);
            out.add("key", keys.get(0));
            return out;
        });
        m.put("order/getUserCouponList.do", r -> {
            JsonObject u = st.user(r);
            JsonArray out = new JsonArray();
            for (JsonObject uc : st.where("userCoupons", "userId", s(u, "userId"))) {
                JsonObject c = coupon(uc);
                c.addProperty("useState", i(uc, "useState"));
                out.add(c);
            }
            return out;
        });
        m.put("order/getOrderAvailableCouponList.do", r -> {
            JsonObject u = st.user(r);
            JsonArray out = new JsonArray();
            for (JsonObject uc : st.where("userCoupons", "userId", s(u, "userId"))) {
                if (i(uc, "useState") != 0) continue;
                JsonObject c = coupon(uc);
                String why = usable(st.find("coupons", "couponId", s(uc, "couponId")), r.num("orderType", 0), r.dbl("totalAmount"));
                c.addProperty("validFlag", why.isEmpty() ? 1 : 0);
                c.addProperty("invalidReason", why);
                out.add(c);
            }
            return out;
        });
        m.put("account/getUserCollectionList.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.where("collections", "userId", s(st.user(r), "userId"))) {
                JsonObject g = st.find("guides", "guideId", s(c, "guideId"));
                if (g == null) continue;
                JsonObject o = pick(g, "guideId", "photo", "profile", "nickname", "cityName");
                o.add("id", c.get("id"));
                out.add(o);
            }
            return out;
        });
        m.put("account/deleteUserCollection.do", r -> {
            JsonObject u = st.user(r);
            List<String> ids = Arrays.asList(r.str("id").split(","));
            for (JsonObject c : st.where("collections", "userId", s(u, "userId")))
                if (ids.contains(s(c, "id"))) st.created("collections").remove(c);
            return null;
        });
        m.put("comment/saveOrderComment.do", r -> {
            JsonObject u = st.user(r), o = order(r);
            if (i(o, "orderStatus") != 3) throw new Server.Fail(400, "订单未完成，暂不能评价");
            if (i(o, "commented") == 1) throw new Server.Fail(400, "订单已评价");
            if (r.str("content").isEmpty()) throw new Server.Fail(400, "请输入评价内容");
            JsonObject c = new JsonObject();
            c.addProperty("commentId", st.id());
            c.add("guideId", o.get("guideId"));
            c.add("userId", u.get("userId"));
            c.addProperty("orderCode", s(o, "orderCode"));
            c.addProperty("nickname", s(u, "nickname"));
            c.addProperty("avatar", s(u, "avatar"));
            c.addProperty("content", r.str("content"));
            c.addProperty("photo", r.str("photo"));
            double star = (r.dbl("faceScore") + r.dbl("satisfyScore") + r.dbl("serviceScore")) / 3;
            c.addProperty("star", Math.round(star * 10) / 10.0);
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("replyContent", "");
            st.add("comments", c);
            o.addProperty("commented", 1);
            return null;
        });
        m.put("order/getOrderApplyListOfVisitor.do", r -> {
            JsonObject u = st.user(r);
            int status = r.num("orderStatus", -1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : st.where("orders", "userId", s(u, "userId"))) {
                if (status >= 0 && i(o, "orderStatus") != status) continue;
                JsonObject item = new JsonObject();
                item.add("orderApplyRsp", apply(o));
                JsonObject g = st.find("guides", "guideId", s(o, "guideId"));
                item.add("guideBaseInfoRsp", g == null ? pick(new JsonObject(), "avatar", "cityName") : pick(g, "avatar", "cityName", "nickname"));
                item.add("orderCancelBriefRsp", cancel(o));
                item.add("guideItemList", items(o));
                item.addProperty("buttonType", i(o, "guideId") > 0 ? 1 : 2);
                list.add(item);
            }
            list.sort(Comparator.comparingLong(x -> -x.getAsJsonObject("orderApplyRsp").get("createDate").getAsLong()));
            return page(list, r.num("page", 1), 10);
        });
        m.put("order/getOrderApplyDetail.do", r -> {
            JsonObject o = order(r), out = new JsonObject();
            JsonObject g = st.find("guides", "guideId", s(o, "guideId"));
            out.addProperty("buttonType", g == null ? 2 : 1);
            out.add("orderApplyRsp", apply(o));
            JsonObject brief = new JsonObject();
            int policy = Math.max(1, i(o, "refundPolicy"));
            brief.addProperty("policy", policy);
            brief.addProperty("priceDesc", g == null ? "" : s(g, "priceDesc"));
            brief.addProperty("policyDesc", policyText(policy));
            out.add("guideDecorBriefRsp", brief);
            out.add("orderCancelBriefRsp", cancel(o));
            JsonObject gi = new JsonObject();
            gi.addProperty("mobile", g == null ? "" : s(g, "mobile"));
            JsonObject c = g == null ? null : st.find("countries", "countryCode", s(g, "countryCode"));
            gi.addProperty("countryCode", c == null ? "86" : s(c, "districtId"));
            out.add("guideInfoRsp", gi);
            out.add("guideItemList", items(o));
            return out;
        });
        m.put("cancelOrder/getCancelReasonList.do", r -> Store.arr(st.all("cancelReasons")));
        m.put("cancelOrder/getRefundPolicy.do", r -> new JsonPrimitive(policyText(r.num("refundPolicy", 1))));
        m.put("cancelOrder/getRefundAmount.do", r -> {
            JsonObject o = order(r), out = new JsonObject();
            double rate = rate(i(o, "refundPolicy"));
            out.addProperty("amount", refund(o));
            out.addProperty("desc", i(o, "orderStatus") == 0 ? "订单未支付，取消后不产生费用"
                    : "按退订政策退还实付金额的" + Math.round(rate * 100) + "%，旅行基金与优惠券原路退回");
            return out;
        });
        m.put("cancelOrder/cancelOrder.do", r -> {
            JsonObject o = order(r);
            int status = i(o, "orderStatus");
            if (status >= 3) throw new Server.Fail(400, "订单当前状态不可取消");
            JsonObject c = new JsonObject();
            c.addProperty("isPay", status == 0 ? 0 : 1);
            c.addProperty("cancelStatus", 0);
            c.addProperty("actualRefundAmount", refund(o));
            c.addProperty("cancelReason", r.str("cancelReason"));
            c.addProperty("cancelReasonType", r.str("cancelReasonType"));
            c.addProperty("remark", r.str("remark"));
            o.add("cancel", c);
            if (status == 0) giveBack(o);
            o.addProperty("orderStatus", status == 0 ? 5 : 4);
            return null;
        });
        m.put("cancelOrder/confirmOrderOfUser.do", r -> {
            JsonObject o = order(r);
            if (i(o, "orderStatus") != 4) throw new Server.Fail(400, "订单不在退款中");
            o.getAsJsonObject("cancel").addProperty("cancelStatus", 2);
            giveBack(o);
            o.addProperty("orderStatus", 6);
            return null;
        });
        Server.Route confirm = r -> {
            JsonObject o = order(r);
            if (i(o, "orderStatus") != 2) throw new Server.Fail(400, "服务尚未开始，不能确认完成");
            o.addProperty("orderStatus", 3);
            o.addProperty("isConfirm", 2);
            return null;
        };
        m.put("order/confirmOrderOfUser.do", confirm);
        m.put("orderCustom/confirmOrderCustomOfUser.do", confirm);
        m.put("ordervisa/getVisaCompanyAddress.do", r -> {
            JsonObject o = order(r), out = new JsonObject();
            out.addProperty("recevier", s(o, "companyRecevier"));
            out.addProperty("phone", s(o, "companyPhone"));
            out.addProperty("address", s(o, "companyAddress"));
            return out;
        });
        m.put("customorder/submitCustomOrder.do", r -> {
            JsonObject u = st.user(r), app = st.obj("app");
            if (r.str("destination").isEmpty()) throw new Server.Fail(400, "请填写目的地");
            if (r.str("mobile").isEmpty()) throw new Server.Fail(400, "请填写联系电话");
            JsonObject c = new JsonObject();
            c.addProperty("customId", st.id());
            c.add("userId", u.get("userId"));
            for (String k : new String[]{"customerName", "destination", "mobile", "remark", "tag"}) c.addProperty(k, r.str(k));
            c.addProperty("playDay", r.num("playDay", 1));
            c.addProperty("title", r.str("destination") + r.num("playDay", 1) + "天定制游");
            c.addProperty("dealState", 0);
            c.addProperty("isConfirm", 0);
            c.addProperty("createDate", System.currentTimeMillis());
            c.addProperty("customerNickname", s(app, "customerNickname"));
            c.addProperty("customerAvatar", s(app, "customerAvatar"));
            c.add("items", new JsonArray());
            st.add("customs", c);
            return c.get("customId");
        });
        m.put("customorder/getCustomOrderByUserId.do", r -> {
            JsonObject u = st.user(r), app = st.obj("app");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("customs", "userId", s(u, "userId"))) {
                JsonObject o = pick(c, "customId", "title", "dealState", "noteBook");
                o.addProperty("customerNickname", s(app, "customerNickname"));
                o.addProperty("customerAvatar", s(app, "customerAvatar"));
                out.add(o);
            }
            out.sort(Comparator.comparingInt(o -> -i(o, "customId")));
            return page(out, r.num("page", 1), 10);
        });
        m.put("customorder/getCustomOrderDetail.do", r -> {
            JsonObject c = custom(r), out = new JsonObject();
            out.add("customOrderBriefRsp", customBrief(c));
            JsonArray items = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("items"))
                items.add(pick(e.getAsJsonObject(), "journeyUrl", "totalFee", "customId", "itemId", "status", "itemName", "modifyDate", "coverImage"));
            out.add("customItemBriefRspList", items);
            return out;
        });
        m.put("customorder/getCustomOfJourney.do", r -> {
            JsonObject[] ci = customItem(r);
            JsonObject out = new JsonObject(), item = ci[1];
            out.add("customOrderBriefRsp", customBrief(ci[0]));
            JsonObject fee = new JsonObject();
            double paid = sum(item.getAsJsonArray("feesPaid")), wait = sum(item.getAsJsonArray("feesWaitPay"));
            fee.addProperty("totalFee", d(item, "totalFee"));
            fee.addProperty("payFee", paid);
            fee.addProperty("waitPayFee", wait);
            fee.addProperty("fundAmount", d(st.user(r), "fundAmount"));
            out.add("customItemBriefRsp", fee);
            out.add("customItemFeeDetailRspsOfPay", item.get("feesPaid"));
            out.add("customItemFeeDetailRspsOfWaitPay", item.get("feesWaitPay"));
            return out;
        });
        m.put("orderCustom/createOrderCustomOfJourney.do", r -> {
            JsonObject[] ci = customItem(r);
            JsonObject item = ci[1];
            if (i(item, "status") == 2) throw new Server.Fail(400, "该行程已确认");
            JsonObject o = BookingRoutes.newOrder(st.user(r), 4, sum(item.getAsJsonArray("feesWaitPay")), r);
            o.add("customId", ci[0].get("customId"));
            o.add("itemId", item.get("itemId"));
            o.addProperty("itemIds", s(item, "itemId"));
            o.addProperty("itemType", "2");
            o.add("guideId", item.get("guideId"));
            JsonObject g = st.find("guides", "guideId", s(item, "guideId"));
            o.addProperty("guideName", g == null ? "" : s(g, "nickname"));
            o.addProperty("refundPolicy", 2);
            o.add("items", new JsonArray());
            item.addProperty("status", 2);
            return o.get("orderCode");
        });
    }

    /** The request's order (orderCode), which must belong to the request's user. */
    static JsonObject order(Server.Req r) {
        JsonObject u = Store.get().user(r);
        JsonObject o = Store.get().need("orders", "orderCode", r.str("orderCode"), "订单不存在");
        if (!s(o, "userId").equals(s(u, "userId"))) throw new Server.Fail(403, "无权查看该订单");
        return o;
    }

    static JsonObject apply(JsonObject o) {
        JsonObject a = pick(o, APPLY_STR);
        for (String k : APPLY_NUM) a.addProperty(k, o.has(k) ? o.get(k).getAsNumber() : 0);
        if (i(o, "orderType") == 4) a.add("guideId", o.get("customId")); // a custom order's row carries its customId here (MyOrders_Activity:228)
        a.addProperty("currentDate", System.currentTimeMillis());
        return a;
    }

    static JsonObject cancel(JsonObject o) {
        JsonObject c = o.has("cancel") ? o.getAsJsonObject("cancel") : new JsonObject();
        JsonObject out = pick(c, "cancelReason", "remark");
        out.addProperty("isPay", i(c, "isPay"));
        out.addProperty("cancelStatus", i(c, "cancelStatus"));
        out.addProperty("actualRefundAmount", d(c, "actualRefundAmount"));
        return out;
    }

    static JsonArray items(JsonObject o) {
        JsonArray out = new JsonArray();
        if (o.has("items")) for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject(), x = pick(it, "itemModel", "otherPlay", "pickPlace");
            x.addProperty("airportType", i(it, "airportType")); // an int in the app (OrderService_Info)
            for (String k : new String[]{"itemType", "itemSit", "otherDay", "itemFee"}) x.addProperty(k, it.has(k) ? it.get(k).getAsNumber() : 0);
            out.add(x);
        }
        return out;
    }

    static String policyText(int policy) {
        JsonObject p = Store.get().find("refundPolicies", "policy", String.valueOf(policy));
        return p == null ? "" : s(p, "text");
    }

    static double rate(int policy) {
        JsonObject p = Store.get().find("refundPolicies", "policy", String.valueOf(policy));
        return p == null ? 1 : d(p, "rate");
    }

    static double refund(JsonObject o) {
        return i(o, "orderStatus") == 0 ? 0 : Math.round(d(o, "amount") * rate(i(o, "refundPolicy")) * 100) / 100.0;
    }

    /** Returns the travel fund and the coupon that an order took. */
    static void giveBack(JsonObject o) {
        Store st = Store.get();
        JsonObject u = st.find("users", "userId", s(o, "userId"));
        if (u != null) u.addProperty("fundAmount", d(u, "fundAmount") + d(o, "fundAmount"));
        for (JsonObject uc : st.where("userCoupons", "userId", s(o, "userId")))
            if (s(uc, "couponId").equals(s(o, "couponId")) && i(uc, "useState") == 1) { uc.addProperty("useState", 0); break; }
    }

    private static JsonObject coupon(JsonObject uc) {
        JsonObject c = Store.get().need("coupons", "couponId", s(uc, "couponId"), "优惠券不存在");
        JsonObject o = pick(c, "couponId", "couponName", "faceValue", "validDateDesc", "availableDesc", "orderTypeDesc");
        o.addProperty("expireFlag", d(c, "expireDate") > System.currentTimeMillis() ? 1 : 0);
        return o;
    }

    /** "" when the coupon can pay this order, else the name of the rule it fails. */
    static String usable(JsonObject c, int orderType, double total) {
        if (d(c, "expireDate") <= System.currentTimeMillis()) return "validDateDesc";
        if (i(c, "orderType") >= 0 && i(c, "orderType") != orderType && !(i(c, "orderType") == 6 && orderType == 7)) return "orderTypeDesc";
        if (total < d(c, "minAmount")) return "availableDesc";
        return "";
    }

    private static JsonObject custom(Server.Req r) {
        JsonObject u = Store.get().user(r), c = Store.get().need("customs", "customId", r.str("customId"), "定制单不存在");
        if (!s(c, "userId").equals(s(u, "userId"))) throw new Server.Fail(403, "无权查看该定制单");
        return c;
    }

    private static JsonObject[] customItem(Server.Req r) {
        JsonObject u = Store.get().user(r);
        for (JsonObject c : Store.get().where("customs", "userId", s(u, "userId")))
            for (JsonElement e : c.getAsJsonArray("items"))
                if (s(e.getAsJsonObject(), "itemId").equals(r.str("itemId"))) return new JsonObject[]{c, e.getAsJsonObject()};
        throw new Server.Fail(404, "行程方案不存在");
    }

    static final String[] BRIEF_STR = {"bookUrl", "customerName", "destination", "mobile", "tag", "startAddress", "flightRequire", "hotelStar", "appointHotel",
            "hotelAddress", "hotelHomeType", "dinnerRequire", "carRequire", "guideRequire", "journeyRequire", "remark", "budget"};
    static final String[] BRIEF_NUM = {"dealState", "createDate", "playDay", "adultNum", "childrenNum", "startDate", "isTransfer", "isConfirm"};

    static JsonObject customBrief(JsonObject c) {
        JsonObject o = pick(c, BRIEF_STR);
        for (String k : BRIEF_NUM) o.addProperty(k, c.has(k) ? c.get(k).getAsNumber() : 0);
        return o;
    }

    static double sum(JsonArray fees) {
        double t = 0;
        for (JsonElement e : fees) t += d(e.getAsJsonObject(), "price");
        return t;
    }
}
