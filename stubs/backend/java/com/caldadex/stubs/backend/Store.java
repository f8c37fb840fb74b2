// Backend stand-in: its data. stubs/backend/seed.json (what the servers would hold) loaded into
// memory, plus everything the app's users create while it runs (users, orders, comments, ...).
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Store {
    private static Store instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** All data by name: seed.json's contents, to which created records are added. */
    final JsonObject data;
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    // users 10000 and 10001 are the customer-service accounts (the app chats as "kf"+id with them)
    private long nextId = 10001;

    static synchronized Store get() {
        if (instance == null) instance = new Store();
        return instance;
    }

    private Store() {
        String path = System.getProperty("stub.seed", System.getProperty("user.dir") + "/stubs/backend/seed.json");
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed data " + path, e);
        }
        int months = (int) ChronoUnit.MONTHS.between(YearMonth.parse(data.get("seedMonth").getAsString()), YearMonth.now());
        for (String name : new String[]{"guides", "orders", "customs"}) moveDates(created(name), months);
    }

    private static final List<String> DATES = Arrays.asList("startDate", "endDate", "expireDate", "createDate", "modifyDate", "arriveDate", "userConfirmDeadline", "transferStartDate");

    /**
     * The seed's dates (UTC digits) are written as of its seedMonth: each is served as the same wall-clock
     * time in this machine's zone, moved by whole months to today's month, so it stays as far from today.
     */
    private static void moveDates(JsonElement e, int months) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) moveDates(x, months);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String k : new ArrayList<>(o.keySet())) {
            if (DATES.contains(k) && o.get(k).getAsLong() > 0) o.addProperty(k, moved(o.get(k).getAsLong(), months));
            else if (k.equals("bookTime") || k.equals("restTime")) { // lists of days, in ms and in seconds
                long unit = k.equals("restTime") ? 1000 : 1;
                StringBuilder sb = new StringBuilder();
                for (String t : s(o, k).split(",")) if (!t.isEmpty()) sb.append(sb.length() > 0 ? "," : "").append(moved(Long.parseLong(t) * unit, months) / unit);
                o.addProperty(k, sb.toString());
            } else moveDates(o.get(k), months);
        }
    }

    private static long moved(long ms, int months) {
        return LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000), (int) Math.floorMod(ms, 1000) * 1000000, ZoneOffset.UTC)
                .plusMonths(months).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The records stored under a name (seeded ones first, then created ones). */
    JsonArray created(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : created(name)) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) if (p.test(o)) out.add(o);
        return out;
    }

    List<JsonObject> where(String name, String key, String value) {
        return where(name, o -> o.has(key) && value.equals(o.get(key).getAsString()));
    }

    JsonObject find(String name, String key, String value) {
        List<JsonObject> l = where(name, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject need(String name, String key, String value, String message) {
        JsonObject o = find(name, key, value);
        if (o == null) throw new Server.Fail(404, message);
        return o;
    }

    JsonObject obj(String name) { return data.getAsJsonObject(name); }

    JsonObject add(String name, JsonObject o) { created(name).add(o); return o; }

    long id() { return ++nextId; }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    /** The user named by the request's userId and token, or a failure asking to log in again. */
    JsonObject user(Server.Req r) {
        JsonObject u = find("users", "userId", r.str("userId"));
        if (u == null || r.str("token").isEmpty() || !r.str("token").equals(u.get("token").getAsString()))
            throw new Server.Fail(401, "登录已失效，请重新登录");
        return u;
    }

    /** Makes a new 6-digit code for this phone and logs it (there is no phone here). */
    void sendCode(String mobile) {
        if (mobile.isEmpty()) throw new Server.Fail(400, "请输入手机号");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        Server.log("SMS code for " + mobile + ": " + code);
    }

    void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) throw new Server.Fail(400, "验证码错误");
        smsCodes.remove(mobile);
    }

    static JsonArray page(List<JsonObject> list, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(list.size(), page * size); i++) out.add(list.get(i));
        return out;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** A copy of src with only these keys ("" for a missing one). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k) : new com.google.gson.JsonPrimitive(""));
        return o;
    }

    static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    static int i(JsonObject o, String k) { try { return o.has(k) ? o.get(k).getAsInt() : 0; } catch (RuntimeException e) { return 0; } }
    static double d(JsonObject o, String k) { try { return o.has(k) ? o.get(k).getAsDouble() : 0; } catch (RuntimeException e) { return 0; } }
}
