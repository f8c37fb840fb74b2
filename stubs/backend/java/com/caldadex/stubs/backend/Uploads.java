// Backend stand-in: Qiniu's storage, which com.qiniu:qiniu-android-sdk uploads pictures to: the zone
// query (uc.qbox.me/v2/query) names this stand-in as the up host (upload.qiniup.com), the form upload
// (key, token, file) keeps the bytes under the key, and the image hosts serve them at /<key>.
package com.caldadex.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Uploads {
    private Uploads() { }

    private static final String UP_HOST = "upload.qiniup.com";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** Answers the zone query, an upload or an uploaded file's address; false for any other path. */
    static boolean serve(HttpExchange ex, String path) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (path.equals("/v2/query")) {
            JsonObject up = new JsonObject(), hosts = new JsonObject();
            JsonArray main = new JsonArray();
            main.add(UP_HOST);
            hosts.add("main", main);
            for (String k : new String[]{"acc", "src", "old_acc", "old_src"}) up.add(k, hosts);
            JsonObject out = new JsonObject();
            out.addProperty("ttl", 86400);
            out.add("up", up);
            log(ex, path + "?" + ex.getRequestURI().getRawQuery(), out);
            json(ex, 200, out);
            return true;
        }
        if (ex.getRequestMethod().equals("POST") && type.startsWith("multipart/form-data")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int k; (k = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, k);
            Map<String, byte[]> form = multipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9));
            JsonObject out = new JsonObject();
            // Only the presence of file and token is checked here; the token is never verified,
            // whereas Qiniu rejects an upload whose token it cannot verify.
            if (form.get("file") == null || form.get("token") == null) {
                out.addProperty("error", "file or token is missing");
                json(ex, 400, out);
                return true;
            }
            String hash = etag(form.get("file"));
            String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
            // An existing key is silently overwritten in this stub; Qiniu, under a policy whose
            // scope names only the bucket as token() builds it, refuses a second upload of
            // different content to the same key.
            FILES.put(key, form.get("file"));
            out.addProperty("key", key);
            out.addProperty("hash", hash);
            log(ex, path + " (" + form.get("file").length + " bytes)", out);
            json(ex, 200, out);
            return true;
        }
        byte[] file = FILES.get(path.substring(1));
        if (file == null) return false;
        // The served type is guessed from the key's extension alone, falling back to octet-stream,
        // and the part's own Content-Type is dropped; Qiniu keeps a MIME type with each stored
        // file.
        String mime = URLConnection.guessContentTypeFromName(path);
        Server.send(ex, 200, mime == null ? "application/octet-stream" : mime, file);
        return true;
    }

    /** An upload token as the SDK reads it: access key, signature and the policy (bucket, deadline). */
    static String token() {
        String policy = "{\"scope\":\"caldadex\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return "stand-in:" + Store.token() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    /** The form's parts by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary.replace("\"", "");
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int head = at + delimiter.length() + 2, next = text.indexOf("\r\n" + delimiter, head);
            if (next < 0) break;
            int start = text.indexOf("\r\n\r\n", head) + 4;
            String headers = text.substring(head, start), name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            parts.put(name, Arrays.copyOfRange(body, start, next));
            at = next + 2;
        }
        return parts;
    }

    /** Qiniu's hash of a file: SHA-1 of each 4 MB block, URL-safe Base64 after a prefix byte. */
    private static String etag(byte[] b) throws Exception {
        ByteArrayOutputStream sums = new ByteArrayOutputStream();
        for (int off = 0; off == 0 || off < b.length; off += 4 << 20)
            sums.write(sha1(Arrays.copyOfRange(b, off, Math.min(b.length, off + (4 << 20)))));
        byte[] s = sums.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(s.length > 20 ? 0x96 : 0x16);
        out.write(s.length > 20 ? sha1(s) : s);
        return Base64.getUrlEncoder().encodeToString(out.toByteArray());
    }

    private static byte[] sha1(byte[] b) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(b);
    }

    private static void json(HttpExchange ex, int status, JsonObject out) throws Exception {
        ex.getResponseHeaders().set("X-Reqid", Store.token());
        Server.send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void log(HttpExchange ex, String what, JsonObject out) {
        Server.log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + what + " -> " + out);
    }
}
