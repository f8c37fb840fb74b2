// Backend stand-in: the app's servers (every host under /services/...), answered by this JVM on
// 127.0.0.1:443 (HTTPS) and :80 (HTTP). The hosts file and trust store in stubs/ point the app here.
package com.caldadex.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's backend calls inside this JVM instead of the real servers, from Store's
 * in-memory seed data and the records created while it runs. TLS and plain listeners on ports 443
 * and 80 relay each connection to a JDK HttpServer on a loopback port, percent-encoding
 * request-target characters that server rejects. serve() looks up a Route by the path after
 * /services/ and runs it while holding the Store lock. It wraps the result, or a Fail, as {code,
 * message, result} JSON sent with HTTP status 200, so a missing route or a failed check is
 * reported only in that JSON.
 */
public final class Server {

    /** A request's parameters: query string, form body and JSON body, merged. */
    public static final class Req {
        public final String path;
        public final Map<String, String> p = new HashMap<>();
        public JsonObject body = new JsonObject();

        Req(String path) { this.path = path; }

        public String str(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        public int num(String k, int def) { try { return (int) Double.parseDouble(str(k)); } catch (NumberFormatException e) { return def; } }
        public long lng(String k) { try { return (long) Double.parseDouble(str(k)); } catch (NumberFormatException e) { return 0; } }
        public double dbl(String k) { try { return Double.parseDouble(str(k)); } catch (NumberFormatException e) { return 0; } }
    }

    /** A failure answer: {"code":code,"message":message}. */
    public static final class Fail extends RuntimeException {
        final int code;
        public Fail(int code, String message) { super(message); this.code = code; }
    }

    public interface Route { JsonElement handle(Req r); }

    static final Map<String, Route> ROUTES = new HashMap<>();

    private static HttpServer http;
    private static final List<ServerSocket> fronts = new ArrayList<>();
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private static byte[] png;

    /**
     * Starts once per JVM (in the system class loader, whoever asks). The JDK server rejects the
     * raw '|' that OkHttp leaves in queries (itemType=1|2), so it listens on a loopback port of its
     * own behind two fronts, TLS on 443 and plain on 80, which percent-encode each request line.
     */
    public static synchronized void start() {
        Class<?> home = home();
        if (home != Server.class) { call(home, "start"); return; }
        if (http != null) return;
        try {
            if (ROUTES.isEmpty()) {
                AccountRoutes.register(ROUTES);
                GuideRoutes.register(ROUTES);
                BookingRoutes.register(ROUTES);
                MineRoutes.register(ROUTES);
                TransferRoutes.register(ROUTES);
                ImRoutes.register(ROUTES);
            }
            // -Dstub.address (a loopback address that stubs/hosts names) lets several runs share a machine
            InetAddress lo = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            http.createContext("/", Server::serve);
            http.setExecutor(pool);
            http.start();
            fronts.add(sslContext().getServerSocketFactory().createServerSocket(443, 50, lo));
            fronts.add(new ServerSocket(80, 50, lo));
            for (ServerSocket front : fronts) pool.execute(() -> accept(front));
            log("listening on " + lo.getHostAddress() + ":443 (https) and :80 (http)");
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        Class<?> home = home();
        if (home != Server.class) { call(home, "stop"); return; }
        for (ServerSocket front : fronts) try { front.close(); } catch (IOException ignored) { }
        fronts.clear();
        if (http != null) http.stop(0);
        http = null;
    }

    private static void accept(ServerSocket front) {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                if (!front.isClosed()) log("accept failed: " + e);
            }
        }
    }

    /** Passes one connection to the JDK server, request by request, mending each request line. */
    private static void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            pool.execute(() -> {
                try { copy(back.getInputStream(), c.getOutputStream(), Long.MAX_VALUE); c.close(); } catch (IOException ignored) { }
            });
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = back.getOutputStream();
            String head;
            while ((head = head(in)) != null) {
                int eol = head.indexOf("\r\n");
                String[] line = head.substring(0, eol).split(" ", 3);
                if (line.length == 3) head = line[0] + " " + encode(line[1]) + " " + line[2] + head.substring(eol);
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                String h = head.toLowerCase();
                int cl = h.indexOf("\r\ncontent-length:");
                long len = cl < 0 ? 0 : Long.parseLong(h.substring(cl + 17, h.indexOf("\r\n", cl + 2)).trim());
                copy(in, out, h.contains("transfer-encoding: chunked") ? Long.MAX_VALUE : len);
                out.flush();
            }
            back.shutdownOutput();
            Thread.sleep(200);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** The request head up to and with the blank line, as Latin-1 text; null at the end. */
    private static String head(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            sb.append((char) b);
            if (b == '\n' && sb.length() >= 4 && sb.charAt(sb.length() - 3) == '\n') return sb.toString();
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        int k;
        while (n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) >= 0) {
            out.write(buf, 0, k);
            out.flush();
            n -= k;
        }
    }

    private static String encode(String target) {
        StringBuilder sb = new StringBuilder();
        for (char ch : target.toCharArray()) {
            if (ch <= 0x20 || ch >= 0x7f || "\"<>\\^`{|}".indexOf(ch) >= 0) sb.append(String.format("%%%02X", (int) ch));
            else sb.append(ch);
        }
        return sb.toString();
    }

    /** The last SMS code sent to this phone (the stand-in also logs it), or null. */
    public static String smsCode(String mobile) {
        Class<?> home = home();
        if (home != Server.class) return (String) call(home, "smsCode", mobile);
        return Store.get().smsCodes.get(mobile);
    }

    /** What the stand-in stored under this name (users, orders, comments, ...), as JSON text. */
    public static String stored(String name) {
        Class<?> home = home();
        if (home != Server.class) return (String) call(home, "stored", name);
        synchronized (Store.get()) { return Store.get().created(name).toString(); }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        log("running; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    static void log(String s) { System.out.println("[backend stand-in] " + s); }

    private static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            int i = path.indexOf("/services/");
            // Any path outside /services/ that Uploads does not serve gets the same 64×64
            // single-colour PNG, whichever picture was asked for.
            if (i < 0) { if (!Uploads.serve(ex, path)) send(ex, 200, "image/png", placeholder()); return; }
            Req r = new Req(path.substring(i + "/services/".length()));
            parse(r, ex);
            JsonObject out = new JsonObject();
            Route route = ROUTES.get(r.path);
            try {
                if (route == null) throw new Fail(404, "接口不存在: " + r.path);
                JsonElement result;
                synchronized (Store.get()) { result = route.handle(r); }
                out.addProperty("code", 200);
                out.addProperty("message", "success");
                out.add("result", result);
            } catch (Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("message", f.getMessage());
            }
            // the IM stand-in polls im/pull.do twice a second: log only the pulls that carry messages
            if (!r.path.equals("im/pull.do") || out.has("result") && out.get("result").toString().length() > 2) {
                log(ex.getRequestMethod() + " " + r.path + " " + r.p + " -> " + out.get("code"));
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void parse(Req r, HttpExchange ex) throws Exception {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(r, q.replace('?', '&'));
        Scanner sc = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = sc.hasNext() ? sc.next().trim() : "";
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.startsWith("{")) {
            r.body = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                JsonElement v = e.getValue();
                r.p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (!body.isEmpty() && type.contains("form")) {
            form(r, body);
        }
    }

    private static void form(Req r, String s) throws Exception {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            r.p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** One plain placeholder picture for every image URL. */
    private static synchronized byte[] placeholder() throws Exception {
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x9ec9f0);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            png = bos.toByteArray();
        }
        return png;
    }

    /** Key store: -Dstub.keystore, else beside the trust store, else <user.dir>/target/stub-keystore.jks. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (path == null && trust != null && new File(new File(trust).getParentFile(), "stub-keystore.jks").isFile())
            path = new File(new File(trust).getParentFile(), "stub-keystore.jks").getPath();
        if (path == null) path = System.getProperty("user.dir") + "/target/stub-keystore.jks";
        char[] pw = "caldadex".toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The Server class of the system class loader, so one instance serves plain and Robolectric tests. */
    private static Class<?> home() {
        try {
            return Class.forName(Server.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return Server.class;
        }
    }

    private static Object call(Class<?> home, String name, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = home.getMethod(name, types);
            return m.invoke(null, (Object[]) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
