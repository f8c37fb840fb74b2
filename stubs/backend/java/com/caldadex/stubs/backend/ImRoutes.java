// Backend stand-in: area F — chat (IM) side: business cards of the available guides, a guide's
// local time, greeting / reminder / help messages to send over IM, and the activity share.
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import static com.caldadex.stubs.backend.Store.i;
import static com.caldadex.stubs.backend.Store.pick;
import static com.caldadex.stubs.backend.Store.s;

final class ImRoutes {
    private ImRoutes() { }

    static void register(Map<String, Server.Route> m) {
        Store st = Store.get();
        m.put("guide/getGuideAvalableAll.do", r -> {
            st.user(r);
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonObject g : st.all("guides")) {
                if (!"1".equals(s(g, "workState"))) continue;
                String first = s(g, "pinyin").isEmpty() ? "#" : s(g, "pinyin").substring(0, 1).toUpperCase();
                groups.computeIfAbsent(first.matches("[A-Z]") ? first : "#", k -> new JsonArray())
                        .add(pick(g, "nickname", "mobile", "avatar", "guideId", "profile", "cityName"));
            }
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonArray> e : groups.entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        });
        m.put("guide/getGuideLocalTime.do", r -> {
            st.user(r);
            JsonObject g = GuideRoutes.guide(r), out = new JsonObject();
            JsonObject city = st.find("districts", "code", s(g, "cityCode"));
            JsonObject country = st.find("countries", "countryCode", s(g, "countryCode"));
            out.addProperty("cityName", s(g, "cityName"));
            out.addProperty("nationalFlag", country == null ? "" : s(country, "nationalFlag"));
            // the guide's wall-clock time, as the app shows it with the device's zone (UTC here)
            out.addProperty("time", System.currentTimeMillis() + (city == null ? 0 : i(city, "timeZone")) * 3600000L);
            return out;
        });
        m.put("im/sendGuideReceptionIm.do", r -> message(r, "guide", "您好，我是" + s(GuideRoutes.guide(r), "nickname") + "，很高兴为您服务！"));
        m.put("sms/sendGuideReceptionIm.do", r -> message(r, "guide", "您好，我是" + s(GuideRoutes.guide(r), "nickname") + "，很高兴为您服务！"));
        m.put("sms/sendGuideRemindMsg.do", r -> message(r, "guide", "您有一位游客在等待回复"));
        m.put("im/pushNotOnline.do", r -> message(r, "guide", r.str("content").isEmpty() ? "您有一条新消息" : r.str("content")));
        m.put("sms/sendConsultantHelpIm.do", r -> message(r, "consultant", "旅行顾问将尽快协助您"));
        m.put("lottery/prizeShare.do", r -> {
            JsonObject u = st.user(r), rec = new JsonObject();
            rec.add("userId", u.get("userId"));
            rec.addProperty("time", System.currentTimeMillis());
            st.add("shares", rec);
            JsonObject out = new JsonObject();
            out.addProperty("shareCount", st.where("shares", "userId", s(u, "userId")).size());
            return out;
        });
    }

    /** Stores an IM message that the servers would send on the user's behalf. */
    private static JsonObject message(Server.Req r, String to, String text) {
        Store st = Store.get();
        JsonObject u = st.user(r), msg = new JsonObject();
        msg.addProperty("id", st.id());
        msg.add("userId", u.get("userId"));
        msg.addProperty("to", to);
        msg.addProperty("guideId", r.str("guideId"));
        msg.addProperty("text", text);
        msg.addProperty("time", System.currentTimeMillis());
        st.add("messages", msg);
        Server.log("IM to " + to + " " + r.str("guideId") + ": " + text);
        return msg;
    }
}
