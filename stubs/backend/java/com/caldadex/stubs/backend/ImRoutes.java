// Backend stand-in: area F — chat (IM) side: business cards of the available guides, a guide's
// local time, greeting / reminder / help messages to send over IM, and the activity share; for the
// IM stand-in (NimServer), the accounts' names and avatars and the messages sent to an account.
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
        Server.Route greeting = r -> {
            JsonObject kf = st.find("users", "mobile", r.str("guideId")); // a service account ("kf"+mobile) greets too
            if (kf != null) return message(r, "kf" + s(kf, "mobile"), true, "您好，我是" + s(kf, "nickname") + "，很高兴为您服务！");
            JsonObject g = GuideRoutes.guide(r);
            return message(r, "gs" + s(g, "guideId"), true, "您好，我是" + s(g, "nickname") + "，很高兴为您服务！");
        };
        m.put("im/sendGuideReceptionIm.do", greeting);
        m.put("sms/sendGuideReceptionIm.do", greeting);
        m.put("sms/sendGuideRemindMsg.do", r -> message(r, "gs" + r.str("guideId"), false, "您有一位游客在等待回复"));
        m.put("im/pushNotOnline.do", r -> message(r, "gs" + r.str("guideId"), false, r.str("content").isEmpty() ? "您有一条新消息" : r.str("content")));
        m.put("sms/sendConsultantHelpIm.do", r -> message(r, "kf10001", false, "旅行顾问将尽快协助您"));
        // asked by the IM stand-in (NimServer): an account's name and avatar, and the messages sent to it
        m.put("im/userInfo.do", r -> userInfo(r.str("account")));
        m.put("im/pull.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject msg : st.where("messages", "to", r.str("account"))) {
                if (msg.has("pulled")) continue;
                msg.addProperty("pulled", true);
                out.add(pick(msg, "from", "to", "text", "time"));
            }
            return out;
        });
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

    /** Stores an IM message that the servers send between the user ("ts"+userId) and peer, either way. */
    private static JsonObject message(Server.Req r, String peer, boolean toUser, String text) {
        Store st = Store.get();
        JsonObject u = st.user(r), msg = new JsonObject();
        String user = "ts" + s(u, "userId");
        msg.addProperty("id", st.id());
        msg.add("userId", u.get("userId"));
        msg.addProperty("from", toUser ? peer : user);
        msg.addProperty("to", toUser ? user : peer);
        msg.addProperty("text", text);
        msg.addProperty("time", System.currentTimeMillis());
        st.add("messages", msg);
        Server.log("IM " + s(msg, "from") + " -> " + s(msg, "to") + ": " + text);
        return msg;
    }

    /** The IM account's profile: "ts"+userId and "kf"+mobile are users, "gs"+guideId guides. */
    private static JsonObject userInfo(String account) {
        Store st = Store.get();
        String id = account.length() > 2 ? account.substring(2) : "";
        JsonObject p = account.startsWith("ts") ? st.find("users", "userId", id)
                : account.startsWith("kf") ? st.find("users", "mobile", id)
                : account.startsWith("gs") ? st.find("guides", "guideId", id) : null;
        if (p == null) throw new Server.Fail(404, "账号不存在: " + account);
        JsonObject out = new JsonObject();
        out.addProperty("account", account);
        out.addProperty("name", s(p, "nickname"));
        out.addProperty("avatar", s(p, "avatar").isEmpty() ? s(p, "photo") : s(p, "avatar"));
        return out;
    }
}
