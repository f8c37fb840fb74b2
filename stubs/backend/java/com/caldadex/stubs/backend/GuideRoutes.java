// Backend stand-in: area B — guide lists and search, guide home page and details, destinations,
// cities, comments, stories and the collect toggle.
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.caldadex.stubs.backend.Store.d;
import static com.caldadex.stubs.backend.Store.i;
import static com.caldadex.stubs.backend.Store.page;
import static com.caldadex.stubs.backend.Store.pick;
import static com.caldadex.stubs.backend.Store.s;

final class GuideRoutes {
    private GuideRoutes() { }

    static final String[] LIST_KEYS = {"guideId", "nickname", "photo", "star", "dealNum", "tag", "price", "itemType", "bookState", "workState"};

    static void register(Map<String, Server.Route> m) {
        Store st = Store.get();
        m.put("home/searchGuideList.do", r -> page(search(r), r.num("page", 1), 10));
        m.put("home/getGuideListByCountry.do", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.where("guides", "countryCode", r.str("countryCode"))) out.add(pick(g, LIST_KEYS));
            return page(out, r.num("page", 1), 10);
        });
        m.put("home/searchMoreGuide.do", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.all("guides"))
                if (r.str("cityCode").isEmpty() || r.str("cityCode").equals(s(g, "cityCode")))
                    out.add(pick(g, "guideId", "photo", "star", "nickname", "cityName", "profile", "avatar"));
            return page(out, r.num("page", 1), 10);
        });
        m.put("region/getHotDestination.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.all("countries")) {
                JsonArray cities = new JsonArray();
                for (JsonObject dist : st.where("districts", "countryCode", s(c, "countryCode"))) {
                    if (i(dist, "hot") != 1) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("cityName", s(dist, "city"));
                    o.addProperty("cityCode", s(dist, "code"));
                    cities.add(o);
                }
                JsonObject o = pick(c, "countryName", "countryCode");
                o.add("city", cities);
                if (cities.size() > 0) out.add(o);
            }
            return out;
        });
        m.put("home/searchDestCity.do", r -> {
            String name = r.str("cityName");
            Map<String, JsonArray> byCountry = new LinkedHashMap<>();
            for (JsonObject dist : st.all("districts")) {
                JsonObject c = st.find("countries", "countryCode", s(dist, "countryCode"));
                String country = c == null ? "" : s(c, "countryName");
                boolean hit = name.isEmpty() ? i(dist, "hot") == 1 : s(dist, "city").contains(name) || country.contains(name);
                if (!hit) continue;
                JsonObject o = new JsonObject();
                o.addProperty("country", country);
                o.addProperty("city", s(dist, "city"));
                o.addProperty("code", s(dist, "code"));
                byCountry.computeIfAbsent(country, k -> new JsonArray()).add(o);
            }
            return Store.arr(byCountry.values());
        });
        m.put("home/searchMoreCity.do", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject dist : st.all("districts")) out.add(city(dist));
            return page(out, r.num("page", 1), 10);
        });
        m.put("publish/getGuideHomePage.do", r -> {
            JsonObject g = guide(r), out = summary(g);
            JsonObject u = st.find("users", "userId", r.str("userId"));
            boolean collected = u != null && s(u, "token").equals(r.str("token")) && collection(u, g) != null;
            out.addProperty("isCollect", collected ? 1 : 0);
            out.addProperty("priceDesc", s(g, "priceDesc"));
            out.addProperty("buttonType", i(g, "buttonType"));
            out.addProperty("shareUrl", s(st.obj("app"), "shareUrl") + s(g, "guideId"));
            out.add("comments", page(comments(g), 1, 3));
            out.add("baseInfo", baseInfo(g));
            JsonArray routes = new JsonArray(), story = new JsonArray();
            for (JsonObject rt : st.where("routes", "guideId", s(g, "guideId"))) {
                JsonObject o = pick(rt, "routeId", "routeName", "dayNum", "cover");
                int n = 0;
                for (com.google.gson.JsonElement day : rt.getAsJsonArray("days")) n += day.getAsJsonArray().size();
                o.addProperty("scenicNum", n);
                routes.add(o);
            }
            out.add("routes", routes);
            for (JsonObject s : st.where("stories", "guideId", s(g, "guideId"))) story.add(story(s));
            out.add("story", story);
            out.addProperty("storyNum", story.size());
            return out;
        });
        m.put("publish/getGuideDetail.do", r -> {
            JsonObject g = guide(r), out = summary(g), branchs = new JsonObject();
            JsonArray routes = new JsonArray();
            for (JsonObject rt : st.where("routes", "guideId", s(g, "guideId"))) {
                routes.add(pick(rt, "routeId", "routeName"));
                branchs.add(s(rt, "routeId"), BookingRoutes.branchs(rt));
            }
            out.add("routes", routes);
            out.add("branchs", branchs);
            return out;
        });
        m.put("guide/getGuideBaseInfo.do", r -> baseInfo(guide(r)));
        m.put("account/userCollection.do", r -> {
            JsonObject u = st.user(r), g = guide(r), c = collection(u, g);
            if (c != null) st.created("collections").remove(c);
            else {
                c = new JsonObject();
                c.addProperty("id", st.id());
                c.add("userId", u.get("userId"));
                c.add("guideId", g.get("guideId"));
                st.add("collections", c);
            }
            JsonObject out = new JsonObject();
            out.addProperty("isCollect", c != null && st.created("collections").contains(c) ? 1 : 0);
            return out;
        });
        m.put("account/getUserCollectState.do", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("isCollect", collection(st.user(r), guide(r)) == null ? 0 : 1);
            return out;
        });
        m.put("comment/getUserComment.do", r -> {
            List<JsonObject> all = comments(guide(r));
            if (r.num("orderType", 0) == 1) all.sort(Comparator.comparingDouble(c -> -d(c, "star")));
            JsonObject out = new JsonObject();
            out.add("comments", page(all, r.num("page", 1), 10));
            out.addProperty("total", all.size());
            return out;
        });
        m.put("publish/getGuideStory.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : st.where("stories", "guideId", s(guide(r), "guideId"))) out.add(story(s));
            return out;
        });
        m.put("publish/searchScenic.do", r -> {
            String key = r.str("keyword").isEmpty() ? r.str("scenicName") : r.str("keyword");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sc : st.all("scenics"))
                if ((s(sc, "title") + s(sc, "cityName")).contains(key) && (r.str("cityName").isEmpty() || r.str("cityName").equals(s(sc, "cityName"))))
                    out.add(sc);
            return page(out, r.num("page", 1), 10);
        });
        m.put("decor/getDecorBrief.do", r -> {
            for (JsonObject g : st.all("guides")) {
                JsonObject dec = g.getAsJsonObject("decor");
                if (s(dec, "decorId").equals(r.str("decorId")) || s(g, "guideId").equals(r.str("guideId"))) {
                    JsonObject out = pick(dec, "decorId", "policy", "refundPolicy", "carFee", "extraFee", "mealFee", "itemHours", "driveDistance");
                    out.addProperty("priceDesc", s(g, "priceDesc"));
                    return out;
                }
            }
            throw new Server.Fail(404, "服务不存在");
        });
    }

    static JsonObject guide(Server.Req r) {
        return Store.get().need("guides", "guideId", r.str("guideId"), "导游不存在");
    }

    /** The guide list, filtered, sorted and (by the caller) paged. */
    static List<JsonObject> search(Server.Req r) {
        String city = r.str("cityCode"), country = r.str("countryCode").replace("null", ""), name = r.str("cityName");
        List<String> types = r.str("itemType").isEmpty() ? null : Arrays.asList(r.str("itemType").split("\\|"));
        long from = r.lng("startDate"), to = Math.max(from, r.lng("endDate"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : Store.get().all("guides")) {
            if (!city.isEmpty() && !city.equals(s(g, "cityCode"))) continue;
            if (!country.isEmpty() && !country.equals(s(g, "countryCode"))) continue;
            if (r.str("searchFlag").equals("1") && !(s(g, "cityName") + s(g, "nickname")).contains(name)) continue;
            if (types != null) {
                boolean has = false;
                for (com.google.gson.JsonElement it : g.getAsJsonArray("items"))
                    has |= types.contains(it.getAsJsonObject().get("itemType").getAsString());
                if (!has) continue;
            }
            if (from > 0 && busy(g, from, to)) continue;
            out.add(pick(g, LIST_KEYS));
        }
        Comparator<JsonObject> by;
        switch (r.str("sortType")) {
            case "2": by = Comparator.comparingDouble(g -> d(g, "price")); break;
            case "3": by = Comparator.comparingDouble(g -> d(g, "dealNum")); break;
            case "4": by = Comparator.comparingDouble(g -> d(g, "star")); break;
            default: by = Comparator.comparingInt(g -> i(g, "guideId"));
        }
        out.sort(r.str("sortFlag").equals("false") ? by.reversed() : by);
        return out;
    }

    /** True when the guide rests (seconds) or is booked (ms) on a day within [from, to] seconds. */
    private static boolean busy(JsonObject g, long from, long to) {
        List<String> days = new ArrayList<>(Arrays.asList(s(g.getAsJsonObject("decor"), "restTime").split(",")));
        for (String b : s(g, "bookTime").split(",")) if (!b.isEmpty()) days.add(String.valueOf(Long.parseLong(b) / 1000));
        for (String day : days) {
            if (day.isEmpty()) continue;
            long t = Long.parseLong(day);
            if (t >= from - 86399 && t <= to + 86399) return true;
        }
        return false;
    }

    /** Fields shared by the guide home page and the guide detail. */
    private static JsonObject summary(JsonObject g) {
        JsonObject out = pick(g, "nickname", "cityName", "star", "dealNum", "bookTime");
        double lo = Double.MAX_VALUE, hi = 0;
        for (com.google.gson.JsonElement it : g.getAsJsonArray("items")) {
            double fee = it.getAsJsonObject().get("itemFee").getAsDouble();
            lo = Math.min(lo, fee);
            hi = Math.max(hi, fee);
        }
        out.addProperty("lowestPrice", String.valueOf((int) (hi == 0 ? 0 : lo)));
        out.addProperty("highestPrice", String.valueOf((int) hi));
        out.addProperty("commentTotal", comments(g).size());
        out.add("decor", g.get("decor"));
        out.add("items", g.get("items"));
        return out;
    }

    static JsonObject baseInfo(JsonObject g) {
        return pick(g, "guideId", "nickname", "realname", "sex", "age", "profName", "cityName", "remainTime", "language", "hometown", "avatar");
    }

    static List<JsonObject> comments(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Store.get().where("comments", "guideId", s(g, "guideId")))
            out.add(pick(c, "nickname", "content", "createTime", "star", "avatar", "photo", "replyContent"));
        out.sort(Comparator.comparingLong(c -> -c.get("createTime").getAsLong()));
        return out;
    }

    private static JsonObject story(JsonObject s) {
        return pick(s, "storyContent", "storyImage", "imageWidth", "imageHeight");
    }

    private static JsonObject collection(JsonObject u, JsonObject g) {
        for (JsonObject c : Store.get().where("collections", "userId", s(u, "userId")))
            if (s(c, "guideId").equals(s(g, "guideId"))) return c;
        return null;
    }

    /** A city as DistrictsInfo, with the number of guides serving it. */
    static JsonObject city(JsonObject dist) {
        JsonObject o = pick(dist, "city", "code", "cityImages");
        o.addProperty("guideCount", Store.get().where("guides", "cityCode", s(dist, "code")).size());
        return o;
    }
}
