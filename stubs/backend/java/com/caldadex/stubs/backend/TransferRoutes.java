// Backend stand-in: area E — airport transfer (airports, cities, places, flights, prices, pickup
// orders) and the custom-trip, visa and WiFi order details.
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import static com.caldadex.stubs.backend.Store.d;
import static com.caldadex.stubs.backend.Store.i;
import static com.caldadex.stubs.backend.Store.pick;
import static com.caldadex.stubs.backend.Store.s;

final class TransferRoutes {
    private TransferRoutes() { }

    static void register(Map<String, Server.Route> m) {
        Store st = Store.get();
        m.put("orderCustom/getOrderCustomDetail.do", r -> {
            JsonObject u = st.user(r), c = st.need("customs", "customId", r.str("customId"), "定制单不存在"), out = new JsonObject();
            if (!s(c, "userId").equals(s(u, "userId"))) throw new Server.Fail(403, "无权查看该定制单");
            out.add("customOrderBriefRsp", MineRoutes.customBrief(c));
            JsonArray orders = new JsonArray();
            for (JsonObject o : st.where("orders", "customId", s(c, "customId"))) {
                JsonObject x = pick(o, "itemIds", "orderCode");
                x.addProperty("itemType", Integer.parseInt(s(o, "itemType")));
                x.addProperty("orderStatus", i(o, "orderStatus"));
                x.addProperty("amount", d(o, "amount"));
                orders.add(x);
            }
            out.add("orderCustomBriefRsps", orders);
            return out;
        });
        m.put("orderCustom/getOrderCustomOfDeposit.do", r -> {
            JsonObject o = MineRoutes.order(r), out = new JsonObject();
            JsonObject dep = pick(o, "orderCode", "amount", "createDate", "orderStatus");
            dep.addProperty("customerName", s(custom(o), "customerName"));
            dep.addProperty("refundPolicy", MineRoutes.policyText(i(o, "refundPolicy")));
            out.add("orderCustomDepositRsp", dep);
            out.add("customOrderRsp", MineRoutes.customBrief(custom(o)));
            out.add("orderCancelBriefRsp", MineRoutes.cancel(o));
            return out;
        });
        m.put("orderCustom/getOrderCustomOfFlight.do", r -> {
            JsonObject o = MineRoutes.order(r), out = new JsonObject();
            JsonObject f = pick(o, "orderCode", "createDate", "content", "amount", "orderStatus");
            f.addProperty("refundPolicy", MineRoutes.policyText(i(o, "refundPolicy")));
            out.add("orderCustomFlightRsp", f);
            out.add("orderCancelBriefRsp", MineRoutes.cancel(o));
            JsonArray people = new JsonArray();
            if (o.has("applicants")) for (JsonElement e : o.getAsJsonArray("applicants")) people.add(pick(e.getAsJsonObject(), "applicantName", "passport"));
            out.add("orderApplicantRsps", people);
            out.add("customItemFlightRspList", o.has("flights") ? o.get("flights") : new JsonArray());
            return out;
        });
        m.put("orderCustom/getOrderCustomOfJourney.do", r -> {
            JsonObject o = MineRoutes.order(r), c = custom(o), item = null, out = new JsonObject();
            for (JsonElement e : c.getAsJsonArray("items")) if (s(e.getAsJsonObject(), "itemId").equals(s(o, "itemId"))) item = e.getAsJsonObject();
            if (item == null) throw new Server.Fail(404, "行程方案不存在");
            JsonObject j = pick(o, "orderCode", "createDate", "amount", "faceValue", "fundAmount", "orderStatus", "guideName");
            j.add("journeyUrl", item.get("journeyUrl"));
            j.addProperty("totalFee", d(item, "totalFee"));
            j.add("customId", c.get("customId"));
            j.addProperty("guideId", i(item, "guideId"));
            j.addProperty("refundPolicy", MineRoutes.policyText(i(o, "refundPolicy")));
            j.addProperty("payFee", MineRoutes.sum(item.getAsJsonArray("feesPaid")));
            j.addProperty("waitPayFee", MineRoutes.sum(item.getAsJsonArray("feesWaitPay")));
            JsonObject g = st.find("guides", "guideId", s(item, "guideId"));
            j.addProperty("guideAvatar", g == null ? "" : s(g, "avatar"));
            j.addProperty("guideMobile", g == null ? "" : s(g, "mobile"));
            JsonObject country = g == null ? null : st.find("countries", "countryCode", s(g, "countryCode"));
            j.addProperty("countryCode", country == null ? "86" : s(country, "districtId"));
            out.add("orderCustomJourneyRsp", j);
            out.add("orderCancelBriefRsp", MineRoutes.cancel(o));
            out.add("customItemFeeDetailRspsOfPay", item.get("feesPaid"));
            out.add("customItemFeeDetailRspsOfWaitPay", item.get("feesWaitPay"));
            return out;
        });
        m.put("ordervisa/getOrderApplyDetail.do", r -> {
            JsonObject o = MineRoutes.order(r);
            JsonObject v = pick(o, "guideName", "deliveryType", "companyRecevier", "companyPhone", "companyAddress", "recevierMobile", "recevierAddress",
                    "recevier", "contactMobile", "contactName", "contactEmail", "expressNo");
            for (String k : new String[]{"guideId", "orderStatus", "adultNum", "fundAmount", "amount", "unitPrice", "totalFee", "startDate", "expireDate"})
                v.addProperty(k, o.has(k) ? o.get(k).getAsNumber() : 0);
            if (!s(o, "faceValue").isEmpty()) v.add("faceValue", o.get("faceValue"));
            JsonArray people = new JsonArray();
            if (o.has("applicants")) for (JsonElement e : o.getAsJsonArray("applicants")) people.add(pick(e.getAsJsonObject(), "applicantName", "mobile"));
            v.add("applicants", people);
            v.add("refund", MineRoutes.cancel(o));
            v.addProperty("currentDate", System.currentTimeMillis());
            return v;
        });
        m.put("orderWifi/getWifiOrderDetail.do", r -> {
            JsonObject o = MineRoutes.order(r), out = new JsonObject();
            JsonObject w = pick(o, "orderCode", "guideName", "useDesc", "refundDesc", "remark");
            for (String k : new String[]{"orderStatus", "decorId", "fundAmount", "deliveryWay", "deposit", "wifiCount", "startDate", "endDate", "unitPrice",
                    "days", "totalFee", "amount", "expireDate", "isConfirm"})
                w.addProperty(k, o.has(k) ? o.get(k).getAsNumber() : 0);
            if (!s(o, "faceValue").isEmpty()) w.add("faceValue", o.get("faceValue"));
            w.addProperty("currentDate", System.currentTimeMillis());
            out.add("orderApplyWifiRsp", w);
            out.add("orderCancelBriefRsp", MineRoutes.cancel(o));
            if (o.has("self")) out.add("wifiAddressOfSelfRsp", o.get("self"));
            if (o.has("business")) out.add("wifiAddressOfBusinessRsp", o.get("business"));
            if (o.has("address")) out.add("orderAddressRsp", o.get("address"));
            return out;
        });
        m.put("orderPickup/getPickupOrderDetail.do", r -> {
            JsonObject o = MineRoutes.order(r), out = new JsonObject();
            JsonObject x = pick(o, "orderCode", "flightNo", "airline", "departure", "destination", "remark");
            for (String k : new String[]{"orderStatus", "orderType", "itemSit", "adultNum", "childrenNum", "isConfirm", "guideId", "expireDate", "startDate",
                    "userConfirmDeadline", "amount", "totalFee", "fundAmount"})
                x.addProperty(k, o.has(k) ? o.get(k).getAsNumber() : 0);
            x.addProperty("faceValue", d(o, "faceValue"));
            x.addProperty("policy", 1);
            JsonObject pol = st.obj("pickupPolicy"), g = st.find("guides", "guideId", s(o, "guideId"));
            x.addProperty("refundPolicy", s(pol, "refundPolicy"));
            x.addProperty("feeDescription", s(pol, "feeDescription"));
            x.addProperty("guideMobile", g == null ? "" : s(g, "mobile"));
            x.addProperty("guideCountryCode", "86");
            x.addProperty("currentDate", System.currentTimeMillis());
            out.add("orderDetail", x);
            out.add("orderCancelDetail", MineRoutes.cancel(o));
            return out;
        });
        m.put("airport/getGlobalCityThreeCode.do", r -> {
            JsonArray tabs = new JsonArray();
            for (int intl = 0; intl <= 1; intl++) {
                Map<String, JsonArray> groups = new TreeMap<>();
                JsonArray hot = new JsonArray();
                for (JsonObject c : st.where("cities3", "international", String.valueOf(intl))) {
                    JsonObject o = pick(c, "cityName", "firstLetter", "threeCode");
                    groups.computeIfAbsent(s(c, "firstLetter"), k -> new JsonArray()).add(o);
                    if (intl == 1 && i(c, "hot") == 1) {
                        JsonObject h = o.deepCopy();
                        h.addProperty("firstLetter", "热门");
                        hot.add(h);
                    }
                }
                JsonArray tab = new JsonArray();
                if (hot.size() > 0) tab.add(hot);
                for (JsonArray g : groups.values()) tab.add(g);
                tabs.add(tab);
            }
            return tabs;
        });
        m.put("orderPickup/getAirportInfoList.do", r -> {
            JsonObject out = new JsonObject();
            out.add("", new JsonArray());
            out.add("历史", new JsonArray());
            JsonArray hot = new JsonArray();
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonObject a : st.all("airports")) {
                JsonObject o = pick(a, "cityAndAirportName", "airportName", "cityCode", "lat", "lng", "threeCode", "cityLat", "cityLng", "cityName");
                if (i(a, "hot") == 1) hot.add(o);
                groups.computeIfAbsent(s(a, "firstLetter"), k -> new JsonArray()).add(o);
            }
            out.add("热门", hot);
            for (Map.Entry<String, JsonArray> e : groups.entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        });
        m.put("orderPickup/getSitePositionByKeyword.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : st.all("places")) {
                boolean near = r.str("cityLat").isEmpty() || km(r.dbl("cityLat"), r.dbl("cityLng"), d(p, "lat"), d(p, "lng")) < 150;
                if (near && (s(p, "placeName") + s(p, "address")).contains(r.str("keyword")))
                    out.add(pick(p, "placeName", "address", "lat", "lng"));
            }
            return out;
        });
        m.put("orderPickup/getFlightInfoByCity.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : st.where("flights", "startCityCode", r.str("startCityCode")))
                if (s(f, "endCityCode").equals(r.str("endCityCode"))) out.add(flight(f, r.str("startDate")));
            return out;
        });
        m.put("orderPickup/getFlightInfoByCode.do", r ->
                flight(st.need("flights", "flightNo", r.str("flightNo").toUpperCase(), "未查询到该航班"), r.str("startDate")));
        m.put("orderPickup/calculateDrivingPrice.do", r -> {
            JsonObject out = new JsonObject(), pol = st.obj("pickupPolicy");
            double km = Math.round(km(r.dbl("startLat"), r.dbl("startLng"), r.dbl("endLat"), r.dbl("endLng")) * 1.3 * 10) / 10.0;
            boolean reach = km > 0 && km < 300;
            out.addProperty("distance", String.valueOf(km));
            out.addProperty("duration", String.valueOf(Math.max(1, Math.round(km / 40 * 60))));
            out.addProperty("unreachReason", reach ? "" : km == 0 ? "起点与终点相同" : "距离超过300公里，暂不提供服务");
            out.addProperty("refundPolicy", s(pol, "refundPolicy"));
            out.addProperty("feeDescription", s(pol, "feeDescription"));
            JsonArray sits = new JsonArray();
            if (reach) for (JsonObject c : st.all("carSeats")) {
                JsonObject o = pick(c, "itemSit", "itemPic", "itemDesc");
                o.addProperty("pickupPrice", Math.round(d(c, "basePrice") + d(c, "perKm") * km));
                sits.add(o);
            }
            out.add("itemSits", sits);
            return out;
        });
        m.put("orderPickup/submitAirportPickupOrder.do", r -> {
            int type = r.num("orderType", 6);
            if (type != 6 && type != 7) throw new Server.Fail(400, "订单类型错误");
            if (r.str("departure").isEmpty() || r.str("destination").isEmpty()) throw new Server.Fail(400, "请填写出发地和目的地");
            if (r.dbl("totalFee") <= 0) throw new Server.Fail(400, "订单金额有误");
            JsonObject o = BookingRoutes.newOrder(Store.get().user(r), type, r.dbl("totalFee"), r);
            for (String k : new String[]{"airline", "cityCode", "cityName", "departure", "destination", "distance", "duration", "flightNo"}) o.addProperty(k, r.str(k));
            o.addProperty("adultNum", r.num("adultNum", 1));
            o.addProperty("childrenNum", r.num("childrenNum", 0));
            o.addProperty("itemSit", r.num("itemSit", 5));
            o.addProperty("startDate", r.lng("startDate"));
            o.addProperty("endDate", r.lng("startDate"));
            o.addProperty("guideId", 0);
            o.addProperty("guideName", type == 6 ? "中文接机" : "中文送机");
            o.addProperty("itemType", type == 6 ? "1" : "2");
            o.addProperty("refundPolicy", 1);
            JsonArray items = new JsonArray();
            JsonObject it = new JsonObject();
            it.addProperty("itemType", type == 6 ? 1 : 2);
            it.addProperty("itemSit", r.num("itemSit", 5));
            it.addProperty("itemFee", r.dbl("totalFee"));
            it.addProperty("pickPlace", type == 6 ? r.str("departure") : r.str("destination"));
            items.add(it);
            o.add("items", items);
            return o.get("orderCode");
        });
    }

    private static JsonObject custom(JsonObject order) {
        return Store.get().need("customs", "customId", s(order, "customId"), "定制单不存在");
    }

    /** A flight as FlightIno on a day ("yyyy-M-d"), with its arrival airport's place. */
    private static JsonObject flight(JsonObject f, String day) {
        JsonObject o = pick(f, "airCompanyName", "flightNo", "airline");
        String date = day;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(day));
        } catch (Exception ignored) { }
        o.addProperty("startTime", date + " " + s(f, "depart"));
        o.addProperty("endTime", date + " " + s(f, "arrive"));
        JsonObject a = Store.get().find("airports", "threeCode", s(f, "airport"));
        if (a != null) {
            o.addProperty("endAirport", s(a, "airportName"));
            for (String k : new String[]{"cityName", "cityCode", "threeCode", "lat", "lng", "cityLat", "cityLng"}) o.add(k, a.get(k));
        }
        return o;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lng2 - lng1) * p / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
    }
}
