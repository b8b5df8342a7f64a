// Stand-in for the app's backend (kckphnapprest/..., the update service, the push server and the outside
// parties), which can't be had: a small HTTP server on this machine that keeps its data in memory.
package kckpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class KckpServer {

    /** One service path: the request fields (keys in lower case) in, the answer out. */
    interface Api {
        Object call(JSONObject req) throws Exception;
    }

    /** Thrown by a service to answer restate "0" with the message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static boolean verbose = Boolean.getBoolean("kckpserver.verbose");

    final String base;
    final Accounts accounts;
    final Cars cars;
    final Cases cases;
    final Services services;
    final Push push;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    private KckpServer(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true");
        base = "http://localhost:" + port + "/";
        push = new Push();
        accounts = new Accounts(this);
        cars = new Cars(this);
        cases = new Cases(this);
        services = new Services(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static KckpServer start(int port) throws IOException {
        return new KckpServer(port);
    }

    public void stop() {
        push.close();
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18686;
        start(port);
        log("listening on http://localhost:" + port + "/");
    }

    // ---------- registration ----------

    /** A service of the app, a page or an outside party's endpoint (path without slashes at the ends); its answer
     *  goes out as JSON, or as HTML when it is text. */
    void api(String path, Api api) {
        apis.put(path.toLowerCase(), api);
    }

    // ---------- helpers for the services ----------

    static void log(String text) {
        System.out.println("[kckpserver] " + text);
    }

    static JSONObject ok(String redes, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("restate", "1");
        o.put("redes", redes);
        if (data != null)
            o.put("data", data);
        return o;
    }

    static JSONObject fail(String redes) {
        JSONObject o = new JSONObject(true);
        o.put("restate", "0");
        o.put("redes", redes);
        return o;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            if (keyValues[i + 1] != null)
                o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** The field as text, null when absent or empty. */
    static String s(JSONObject o, String key) {
        Object v = o == null ? null : o.get(key);
        String text = v == null ? null : v.toString().trim();
        return text == null || text.isEmpty() ? null : text;
    }

    static String need(JSONObject o, String key, String message) {
        String v = s(o, key);
        if (v == null)
            throw new Fail(message);
        return v;
    }

    static int num(JSONObject o, String key, int def) {
        try {
            return s(o, key) == null ? def : (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(JSONObject o, String key) {
        try {
            return s(o, key) == null ? Double.NaN : Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Page pagenum (from 1) of size pagesize. */
    static JSONArray page(List<?> all, int pagenum, int pagesize) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (pagenum - 1) * pagesize); i < all.size() && out.size() < pagesize; i++)
            out.add(all.get(i));
        return out;
    }

    /** The rows after the one whose id is lastId (all when absent), at most pagesize. */
    static JSONArray after(List<JSONObject> all, String lastId, int pagesize) {
        JSONArray out = new JSONArray();
        boolean on = lastId == null;
        for (JSONObject row : all) {
            if (on && out.size() < pagesize)
                out.add(row);
            if (!on && lastId.equals(row.getString("id")))
                on = true;
        }
        return out;
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    String url(String path) {
        return base + path;
    }

    /** A picture sent as Base64 text is stored and served under /files/; a URL stays as it is. */
    String saveImage(String data, String prefix) {
        if (data == null || data.isEmpty())
            return null;
        if (data.startsWith("http://") || data.startsWith("https://"))
            return data;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Fail("图片数据有误");
        }
        return saveFile(prefix + "/" + nextId() + (bytes.length > 3 && bytes[1] == 'P' ? ".png" : ".jpg"), bytes);
    }

    String saveFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return url("files/" + name);
    }

    /** The bytes of a file this server stored, by its URL. */
    byte[] file(String url) {
        return files.get(url.substring(url.indexOf("/files/") + 7));
    }

    static JSONObject json(String name) {
        byte[] bytes = resource(name);
        return bytes == null ? new JSONObject() : JSON.parseObject(new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
    }

    static byte[] resource(String name) {
        try (InputStream in = KckpServer.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").replaceAll("/+", "/");
            if (path.toLowerCase().startsWith("restservices/"))
                path = path.substring("restservices/".length());
            String key = path.toLowerCase();
            if (key.equals("stream") || key.equals("sub") || key.equals("push")) {
                push.serve(ex, key, request(ex));
                return;
            }
            if (key.startsWith("files/")) {
                String name = path.substring(6);
                byte[] bytes = files.get(name);
                if (bytes == null && !name.contains(".."))
                    bytes = resource("files/" + name);
                send(ex, bytes == null ? 404 : 200, type(name), bytes == null ? new byte[0] : bytes);
                return;
            }
            JSONObject req = request(ex);
            Api api = apis.get(key);
            if (api == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes("UTF-8"));
                return;
            }
            Object answer;
            synchronized (this) {
                try {
                    answer = api.call(req);
                } catch (Fail f) {
                    answer = fail(f.getMessage());
                }
            }
            if (verbose)
                log(ex.getRequestMethod() + " /" + path + " " + abbreviate(req) + " -> " + abbreviate(answer));
            if (answer instanceof String)
                send(ex, 200, "text/html; charset=UTF-8", ((String) answer).getBytes("UTF-8"));
            else
                send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(answer).getBytes("UTF-8"));
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** The JSON body (or form fields) and the query parameters, keys in lower case. */
    static JSONObject request(HttpExchange ex) throws IOException {
        JSONObject req = query(ex);
        String body = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
        if (body.startsWith("{"))
            req.putAll(lower(JSON.parseObject(body)));
        else if (!body.isEmpty())
            req.putAll(form(body));
        return req;
    }

    static JSONObject query(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new JSONObject() : form(q);
    }

    private static JSONObject form(String text) throws IOException {
        JSONObject o = new JSONObject();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                o.put(URLDecoder.decode(pair.substring(0, i), "UTF-8").toLowerCase(), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return o;
    }

    /** Keys in lower case at every level, as the app's EntityBean keeps them. */
    @SuppressWarnings("unchecked")
    static JSONObject lower(Map<String, Object> map) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map)
                v = lower((Map<String, Object>) v);
            else if (v instanceof List) {
                JSONArray a = new JSONArray();
                for (Object item : (List<?>) v)
                    a.add(item instanceof Map ? lower((Map<String, Object>) item) : item);
                v = a;
            }
            o.put(e.getKey().toLowerCase(), v);
        }
        return o;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; )
            out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    private static String abbreviate(Object o) {
        String text = o instanceof String ? "(page)" : JSON.toJSONString(o);
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }
}
