// Backend stand-in: area A — SMS codes, login and register, account, home page, update check,
// banners, feedback, online records and the visa mail.
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.caldadex.stubs.backend.Store.d;
import static com.caldadex.stubs.backend.Store.pick;
import static com.caldadex.stubs.backend.Store.s;

final class AccountRoutes {
    private AccountRoutes() { }

    static void register(Map<String, Server.Route> m) {
        Store st = Store.get();
        m.put("sms/sendLoginCode.do", r -> { st.sendCode(r.str("mobile")); return null; });
        m.put("sms/sendWechatLoginCode.do", r -> { st.sendCode(r.str("mobile")); return null; });
        m.put("sms/sendFindPwdCode.do", r -> {
            if (st.find("users", "mobile", r.str("mobile")) == null) throw new Server.Fail(404, "该手机号未注册");
            st.sendCode(r.str("mobile"));
            return null;
        });
        m.put("sms/sendRegisterCode.do", r -> {
            JsonObject u = st.find("users", "mobile", r.str("mobile"));
            JsonObject out = new JsonObject();
            if (u != null && !s(u, "password").isEmpty()) throw new Server.Fail(409, "该手机号已注册");
            out.addProperty("passwordBlank", u != null);
            if (u == null) st.sendCode(r.str("mobile"));
            return out;
        });
        m.put("login/login.do", r -> {
            JsonObject u = st.find("users", "mobile", r.str("mobile"));
            if (u == null) throw new Server.Fail(404, "该手机号未注册");
            if (s(u, "password").isEmpty()) {
                JsonObject out = new JsonObject();
                out.addProperty("passwordBlank", true);
                return out;
            }
            if (!s(u, "password").equalsIgnoreCase(r.str("password"))) throw new Server.Fail(400, "密码错误");
            return login(u);
        });
        m.put("login/loginByVerifyCode.do", r -> {
            st.checkCode(r.str("mobile"), r.str("veriyCode"));
            JsonObject u = st.find("users", "mobile", r.str("mobile"));
            return login(u != null ? u : newUser(r.str("mobile"), r.str("countryCode"), ""));
        });
        m.put("account/register.do", r -> {
            if (st.find("users", "mobile", r.str("mobile")) != null) throw new Server.Fail(409, "该手机号已注册");
            if (r.str("password").isEmpty()) throw new Server.Fail(400, "请输入密码");
            st.checkCode(r.str("mobile"), r.str("verifyCode"));
            JsonObject u = newUser(r.str("mobile"), r.str("countryCode"), r.str("password"));
            u.addProperty("invitedCode", r.str("invitedCode"));
            u.addProperty("channel", r.str("channel"));
            return login(u);
        });
        m.put("account/findPassword.do", r -> {
            JsonObject u = st.find("users", "mobile", r.str("mobile"));
            if (u == null) throw new Server.Fail(404, "该手机号未注册");
            if (r.str("newPwd").isEmpty()) throw new Server.Fail(400, "请输入新密码");
            st.checkCode(r.str("mobile"), r.str("verifyCode"));
            u.addProperty("password", r.str("newPwd"));
            return login(u);
        });
        m.put("login/checkWechatLogin.do", r -> {
            JsonObject u = r.str("openId").isEmpty() ? null : st.find("users", "openId", r.str("openId"));
            if (u == null) {
                JsonObject out = new JsonObject();
                out.addProperty("mobile", "");
                return out;
            }
            return login(u);
        });
        m.put("login/wechatLogin.do", r -> {
            if (r.str("openId").isEmpty()) throw new Server.Fail(400, "缺少微信授权信息");
            st.checkCode(r.str("mobile"), r.str("verifyCode"));
            JsonObject u = st.find("users", "mobile", r.str("mobile"));
            if (u == null) {
                u = newUser(r.str("mobile"), r.str("countryCode"), "");
                u.addProperty("nickname", r.str("nickname"));
                u.addProperty("avatar", r.str("avatar"));
                u.addProperty("sex", r.num("sex", -1));
            }
            u.addProperty("openId", r.str("openId"));
            u.addProperty("unionId", r.str("unionId"));
            u.addProperty("bindWechat", 1);
            return login(u);
        });
        m.put("account/getUserInfo.do", r -> {
            JsonObject u = st.user(r);
            JsonObject out = user(u);
            out.addProperty("fundAmout", d(u, "fundAmount"));
            out.addProperty("activityValid", activityValid());
            return out;
        });
        m.put("home/home.do", r -> {
            JsonObject app = st.obj("app"), out = new JsonObject();
            out.add("banners", banners("home"));
            JsonArray guides = new JsonArray();
            for (JsonObject g : st.all("guides"))
                guides.add(pick(g, "guideId", "photo", "star", "nickname", "cityName", "profile", "avatar"));
            out.add("guides", guides);
            JsonArray cities = new JsonArray();
            for (JsonObject c : st.where("districts", "hot", "1")) cities.add(GuideRoutes.city(c));
            out.add("districts", cities);
            out.addProperty("customerNickname", s(app, "customerNickname"));
            out.addProperty("customerAvatar", s(app, "customerAvatar"));
            out.addProperty("activityValid", activityValid());
            return out;
        });
        m.put("banner/getBannerList.do", r -> banners(r.str("position").isEmpty() ? "custom" : r.str("position")));
        m.put("autoupdate/checkUserAutoUpdate.do", r -> {
            JsonObject app = st.obj("app"), out = new JsonObject();
            String v = r.str("version");
            out.addProperty("shouldUpdate", compare(v, s(app, "latestVersion")) < 0);
            out.addProperty("mustUpdate", compare(v, s(app, "minVersion")) < 0);
            out.addProperty("downloadUrl", s(app, "downloadUrl"));
            out.addProperty("latestVersion", s(app, "latestVersion"));
            out.addProperty("activityValid", activityValid());
            return out;
        });
        m.put("im/chatOnlineRecord.do", r -> {
            JsonObject u = st.user(r), rec = new JsonObject();
            rec.add("userId", u.get("userId"));
            rec.addProperty("appType", r.num("appType", 1));
            rec.addProperty("online", r.num("online", 0));
            rec.addProperty("time", System.currentTimeMillis());
            st.add("onlineRecords", rec);
            return null;
        });
        m.put("feedback/feedback.do", r -> {
            if (r.str("content").isEmpty()) throw new Server.Fail(400, "请输入反馈内容");
            JsonObject rec = new JsonObject();
            JsonObject u = st.find("users", "userId", r.str("userId"));
            rec.addProperty("id", st.id());
            rec.addProperty("userId", u == null ? 0 : u.get("userId").getAsLong());
            for (Map.Entry<String, String> e : r.p.entrySet())
                if (!e.getKey().equals("token") && !e.getKey().equals("userId")) rec.addProperty(e.getKey(), e.getValue());
            rec.addProperty("createTime", System.currentTimeMillis());
            return st.add("feedback", rec).get("id");
        });
        m.put("visa/sendVisaStuffEmail.do", r -> {
            JsonObject u = st.user(r);
            String email = r.str("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Server.Fail(400, "请输入正确的邮箱");
            JsonObject mail = new JsonObject();
            mail.add("userId", u.get("userId"));
            mail.addProperty("email", email);
            mail.addProperty("templateId", r.num("templateId", 0));
            mail.addProperty("time", System.currentTimeMillis());
            st.add("mails", mail);
            Server.log("visa material mailed to " + email);
            return null;
        });
    }

    /** A new user, with the newcomer coupons and travel fund. */
    static JsonObject newUser(String mobile, String districtId, String password) {
        Store st = Store.get();
        JsonObject u = new JsonObject();
        u.addProperty("userId", st.id());
        u.addProperty("mobile", mobile);
        u.addProperty("districtId", districtId.isEmpty() ? "86" : districtId);
        u.addProperty("password", password);
        u.addProperty("token", Store.token());
        String tail = mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile;
        u.addProperty("nickname", "用户" + tail);
        u.addProperty("avatar", "");
        u.addProperty("realname", "");
        u.addProperty("sex", -1);
        u.addProperty("age", "");
        u.addProperty("bindWechat", 0);
        u.addProperty("openId", "");
        u.addProperty("unionId", "");
        u.addProperty("fundAmount", d(st.obj("app"), "newUserFund"));
        u.addProperty("createTime", System.currentTimeMillis());
        st.add("users", u);
        for (JsonObject c : st.where("coupons", "newUser", "1")) {
            JsonObject uc = new JsonObject();
            uc.addProperty("id", st.id());
            uc.add("userId", u.get("userId"));
            uc.add("couponId", c.get("couponId"));
            uc.addProperty("useState", 0);
            st.add("userCoupons", uc);
        }
        return u;
    }

    /** A fresh token, then the USER record the app stores. */
    static JsonObject login(JsonObject u) {
        u.addProperty("token", Store.token());
        return user(u);
    }

    static JsonObject user(JsonObject u) {
        JsonObject o = pick(u, "userId", "mobile", "avatar", "nickname", "token", "realname", "sex", "age", "bindWechat");
        o.addProperty("passwordBlank", s(u, "password").isEmpty());
        return o;
    }

    static JsonArray banners(String position) {
        JsonArray out = new JsonArray();
        for (JsonObject b : Store.get().where("banners", "position", position))
            out.add(pick(b, "picture", "linkUrl", "needLogin", "title", "description"));
        return out;
    }

    static int activityValid() {
        return Store.get().where("activities", "isValid", "1").isEmpty() ? 0 : 1;
    }

    /** Compares dotted version names numerically ("1.0" < "1.1" < "1.10"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? parse(x[k]) : 0, q = k < y.length ? parse(y[k]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; } }
}
