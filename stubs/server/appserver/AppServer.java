// Stand-in for the app's HTTP server (API.BASE_SERVER_IP) and the fixed hosts the code names (identity, ads, images, agreements, downloads).
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {

    /** One request: method, host (without port), normalised path, parameters (query, form or JSON body), body, headers. */
    public static class Req {
        public final String method, host, path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        public final Headers headers;

        Req(HttpExchange ex) throws IOException {
            URI u = ex.getRequestURI();
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            String h = u.getHost() != null ? u.getHost() : String.valueOf(headers.getFirst("Host"));
            host = h.replaceAll(":\\d+$", "");
            // routed on the path as sent, as a web server does: an escaped slash (%2F) does not separate segments
            String p = u.getRawPath() == null ? "/" : u.getRawPath().replaceAll("/{2,}", "/");
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            parse(u.getRawQuery());
            String type = String.valueOf(headers.getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8));
            if (type.startsWith("application/json") && body.length > 0) {
                Object o = JSON.parse(new String(body, UTF_8));
                if (o instanceof JSONObject) ((JSONObject) o).forEach((k, v) -> params.put(k, String.valueOf(v)));
            }
        }

        private void parse(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

        public String param(String k) { return params.get(k); }

        public String header(String k) { return headers.getFirst(k); }
    }

    /** A refusal: sent as {"code":code,"msg":msg}. */
    public static class Fail extends RuntimeException {
        public final String code;
        public Fail(String code, String msg) { super(msg); this.code = code; }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] STYLES = {"card", "bluetooth", "face"};

    /** The seed as loaded, changed by the handlers. Handlers run while holding its lock. */
    public final JSONObject data;
    /** Phone of the member the requests act for: the last one who logged in (the app's requests carry no identity). */
    public volatile String current;
    private final HttpServer server;
    private final Map<String, Function<Req, Object>> routes = new ConcurrentHashMap<>();
    private final SecureRandom rnd = new SecureRandom();

    public static AppServer start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            AppServer a = new AppServer(s, loadSeed());
            s.createContext("/", a::handle);
            s.start();
            return a;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        AppServer s = FaceServer.register(start(args.length > 0 ? Integer.parseInt(args[0]) : 8085));
        System.out.println("AppServer listening at " + s.getBaseUrl() + " (also an HTTP proxy for the fixed hosts)");
        Thread.currentThread().join();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() { server.stop(0); }

    public AppServer pointAppHere() {
        System.setProperty("lock2.server", getBaseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    /** Serves path (any host) with handler; the result goes out as JSON, or as raw bytes if it is a byte[]. */
    public void on(String path, Function<Req, Object> handler) { routes.put(path, handler); }

    public String lastSmsCode(String phone) {
        synchronized (data) {
            List<JSONObject> l = all("sms", s -> phone.equals(s.getString("phone")));
            return l.isEmpty() ? null : l.get(l.size() - 1).getString("code");
        }
    }

    public static JSONObject ok(Object d) { return ok(d, "操作成功"); }

    public static JSONObject ok(Object d, String msg) { return obj("code", "200", "msg", msg, "data", d); }

    public static Fail no(String msg) { return new Fail("500", msg); }

    private static JSONObject loadSeed() throws IOException {
        String f = System.getProperty("appserver.seed");
        InputStream in = f == null ? AppServer.class.getResourceAsStream("seed.json") : null;
        byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get(f != null ? f : "stubs/server/appserver/seed.json"));
        return JSON.parseObject(new String(b, UTF_8));
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            Object out;
            synchronized (data) {
                Function<Req, Object> h = routes.get(r.path);
                try {
                    out = h != null ? h.apply(r) : file(r.host + r.path);
                } catch (Fail f) {
                    out = obj("code", f.code, "msg", f.getMessage());
                }
            }
            if (out == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            else if (out instanceof byte[]) send(ex, 200, type(r.path, routes.containsKey(r.path) ? "bin" : "html"), (byte[]) out);
            else send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(out).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (IOException ignored) { }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static String type(String p, String none) {
        String e = p.substring(p.lastIndexOf('/') + 1);
        e = e.contains(".") ? e.substring(e.lastIndexOf('.') + 1).toLowerCase() : none;
        switch (e) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "apk": return "application/vnd.android.package-archive";
            case "html": case "htm": return "text/html;charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    /** A stored file by host+path, or else by path alone (for requests that reach the server directly). */
    private byte[] file(String key) {
        JSONObject files = data.getJSONObject("files");
        String v = files.getString(key);
        String path = key.substring(key.indexOf('/'));
        for (String k : files.keySet()) if (v == null && k.substring(k.indexOf('/')).equals(path)) v = files.getString(k);
        return v == null ? null : v.startsWith("base64:") ? Base64.getDecoder().decode(v.substring(7)) : v.getBytes(UTF_8);
    }

    // ---- state helpers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (src.containsKey(k)) o.put(k, src.get(k));
        return o;
    }

    JSONArray arr(String k) {
        JSONArray a = data.getJSONArray(k);
        if (a == null) data.put(k, a = new JSONArray());
        return a;
    }

    static JSONArray arr(JSONObject o, String k) {
        JSONArray a = o.getJSONArray(k);
        if (a == null) o.put(k, a = new JSONArray());
        return a;
    }

    List<JSONObject> all(String coll, Predicate<JSONObject> p) {
        return arr(coll).stream().map(o -> (JSONObject) o).filter(p).collect(Collectors.toList());
    }

    JSONObject first(String coll, Predicate<JSONObject> p) {
        List<JSONObject> l = all(coll, p);
        return l.isEmpty() ? null : l.get(0);
    }

    static boolean eq(Object a, Object b) { return a != null && b != null && String.valueOf(a).equals(String.valueOf(b)); }

    static boolean empty(String s) { return s == null || s.isEmpty(); }

    static String now() { return LocalDateTime.now().format(TIME); }

    int seq() {
        int n = data.getIntValue("seq") + 1;
        data.put("seq", n);
        return n;
    }

    static String need(Req r, String k) {
        String v = r.param(k);
        if (empty(v)) throw no("缺少参数" + k);
        return v;
    }

    JSONObject member(String phone) { return first("members", m -> eq(m.get("phone"), phone)); }

    /** The member a request acts for: by a "token" header if the app sends one, else the last one logged in. */
    public JSONObject me(Req r) {
        String t = r.header("token");
        JSONObject m = t != null ? first("members", x -> eq(x.get("token"), t)) : member(current);
        if (m == null) throw new Fail("401", "请先登录");
        return m;
    }

    JSONObject estate(String requId) { return first("estates", e -> eq(e.get("requId"), requId)); }

    static JSONObject room(JSONObject e, Object id) {
        if (e == null) return null;
        for (Object o : arr(e, "rooms")) if (eq(((JSONObject) o).get("id"), id)) return (JSONObject) o;
        return null;
    }

    String floorName(String requId, Object furId) {
        JSONObject e = estate(requId);
        StringBuilder b = new StringBuilder();
        for (JSONObject r = room(e, furId); r != null; r = room(e, r.get("pid")))
            b.insert(0, r.getString("floorUnitLayerRoomName") + r.getString("unitName"));
        return b.toString();
    }

    String estateName(String requId) {
        JSONObject e = estate(requId);
        return e == null ? "" : e.getString("quartersName");
    }

    List<JSONObject> houses(JSONObject m) { return all("houses", h -> eq(h.get("phone"), m.get("phone"))); }

    JSONObject myHouse(Req r, String requId, String furId) {
        JSONObject h = first("houses", x -> eq(x.get("phone"), me(r).get("phone")) && eq(x.get("requId"), requId) && eq(x.get("furId"), furId));
        if (h == null) throw no("您不是该房屋的住户");
        return h;
    }

    JSONObject myHouse(Req r, String id) {
        JSONObject h = first("houses", x -> eq(x.get("id"), id) && eq(x.get("phone"), me(r).get("phone")));
        if (h == null) throw no("未找到该房屋");
        return h;
    }

    /** True if m holds (requId, furId) with the right to manage its members. */
    boolean manages(JSONObject m, Object requId, Object furId) {
        return first("houses", h -> eq(h.get("phone"), m.get("phone")) && eq(h.get("requId"), requId)
                && eq(h.get("furId"), furId) && h.getIntValue("premission") == 1) != null;
    }

    JSONObject houseJson(JSONObject h) {
        JSONObject o = pick(h, "requId", "furId", "memberType", "isDefault", "limitOpenDoor", "validTime", "valid", "premission");
        o.put("memberFurRequId", h.get("id"));
        o.put("quartersName", estateName(h.getString("requId")));
        o.put("floorName", floorName(h.getString("requId"), h.get("furId")));
        return o;
    }

    JSONObject appJson(JSONObject a) {
        JSONObject o = pick(a, "id", "phone", "requId", "furId", "realname", "idCard", "memberType", "status", "remindStatus", "applyTime", "floorSupplement");
        o.put("requName", estateName(a.getString("requId")));
        o.put("furName", floorName(a.getString("requId"), a.get("furId")) + (a.containsKey("floorSupplement") ? a.getString("floorSupplement") : ""));
        return o;
    }

    static List<JSONObject> page(Req r, List<JSONObject> l) {
        if (empty(r.param("page")) || empty(r.param("limit"))) return l;
        int p = Math.max(1, Integer.parseInt(r.param("page"))), n = Integer.parseInt(r.param("limit"));
        return l.subList(Math.min(l.size(), (p - 1) * n), Math.min(l.size(), p * n));
    }

    JSONObject equ(String idOrSerial) {
        return first("equipment", e -> eq(e.get("equId"), idOrSerial) || eq(e.get("serial"), idOrSerial));
    }

    /** The door serves the room if it names no rooms, or names the room or one of its buildings/units. */
    boolean serves(JSONObject eq, Object requId, Object furId) {
        if (!eq(eq.get("requId"), requId)) return false;
        JSONArray rooms = arr(eq, "rooms");
        if (rooms.isEmpty()) return true;
        JSONObject e = estate(eq.getString("requId"));
        for (JSONObject r = room(e, furId); r != null; r = room(e, r.get("pid"))) {
            Object id = r.get("id");
            if (rooms.stream().anyMatch(x -> eq(x, id))) return true;
        }
        return false;
    }

    /** May m open eq from house h (or from any of m's houses when h is null)? */
    boolean canOpen(JSONObject m, JSONObject eq, JSONObject h) {
        if (eq == null || arr(eq, "denied").contains(m.getString("phone"))) return false;
        for (JSONObject x : h != null ? List.of(h) : houses(m))
            if (x.getBooleanValue("valid") && x.getIntValue("limitOpenDoor") == 0 && serves(eq, x.get("requId"), x.get("furId"))) return true;
        return false;
    }

    /** Queues a whitelist command (0 add, 1 delete) on every card controller of the estate. */
    void queue(String requId, String card, int type) {
        for (JSONObject e : all("equipment", x -> eq(x.get("requId"), requId) && String.valueOf(x.get("brand")).startsWith("LLLW")))
            arr(e, "commands").add(obj("cardNumber", card, "type", type, "time", now()));
    }

    JSONObject myCard(Req r, String id) {
        JSONObject c = first("cards", x -> eq(x.get("id"), id));
        if (c == null || first("houses", h -> eq(h.get("id"), c.get("houseId")) && eq(h.get("phone"), me(r).get("phone"))) == null)
            throw no("卡片不存在");
        return c;
    }

    String requIdOfCard(JSONObject c) {
        JSONObject h = first("houses", x -> eq(x.get("id"), c.get("houseId")));
        return h == null ? null : h.getString("requId");
    }

    JSONObject propertyEqu(Req r, String equId) {
        JSONObject e = equ(equId);
        if (e == null) throw no("设备不存在");
        property(r, e.getString("requId"));
        return e;
    }

    void property(Req r, String requId) {
        if (!arr(me(r), "property").contains(requId)) throw no("您不是该小区的物业人员");
    }

    JSONObject sms(Req r, String phone) {
        JSONObject s = first("sms", x -> eq(x.get("key"), r.param("key")));
        return s != null && eq(s.get("code"), r.param("code")) && (phone == null || eq(s.get("phone"), phone)) ? s : null;
    }

    JSONObject login(JSONObject m) {
        m.put("token", UUID.randomUUID().toString());
        current = m.getString("phone");
        return ok(obj("token", m.get("token"), "phone", m.get("phone"), "nickName", m.get("nickName"), "lllwNumber", m.get("lllwNumber"),
                "alertPwd", !empty(m.getString("password")), "showPropertyManager", !arr(m, "property").isEmpty()));
    }

    static int cmpVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---- endpoints ----

    private AppServer(HttpServer s, JSONObject seed) {
        server = s;
        data = seed;
        auth();
        houses();
        applications();
        doors();
        hosts();
    }

    private void auth() {
        on("/api/member/auth/sendsms", r -> {
            String phone = need(r, "phone"), type = r.param("businesstype");
            if (!phone.matches("1\\d{10}")) throw no("手机号码格式不正确");
            if ("MEMBER_RETRIEVE_PASSWORD".equals(type) && member(phone) == null) throw no("该手机号未注册");
            String code = String.format("%06d", rnd.nextInt(1000000)), key = UUID.randomUUID().toString();
            arr("sms").add(obj("key", key, "phone", phone, "code", code, "type", type));
            System.out.println("[appserver] SMS " + type + " to " + phone + ": " + code);
            JSONObject o = ok(null);
            o.put("key", key);
            return o;
        });
        on("/api/member/auth/verifycode", r -> {
            JSONObject s = sms(r, null);
            if (s != null) s.put("verified", true);
            return ok(s == null ? 0 : 1);
        });
        Function<Req, Object> smsLogin = r -> {
            String phone = need(r, "phone");
            JSONObject s = sms(r, phone);
            if (s == null) throw no("验证码错误");
            arr("sms").remove(s);
            JSONObject m = member(phone);
            if (m == null) arr("members").add(m = obj("phone", phone, "password", "", "nickName", "", "sex", "", "birthday", "",
                    "lllwNumber", String.format("LL%06d", seq()), "property", new JSONArray()));
            return login(m);
        };
        on("/api/member/auth/loginBySmsCode", smsLogin);
        on("/api/member/auth/register", smsLogin);
        Function<Req, Object> pwdLogin = r -> {
            JSONObject m = member(need(r, "phone"));
            if (m == null || empty(m.getString("password")) || !eq(m.get("password"), need(r, "password"))) throw no("账号或密码错误");
            return login(m);
        };
        on("/api/member/auth/loginByPwd", pwdLogin);
        on("/api/member/auth/login", pwdLogin);
        on("/api/member/auth/loginByResetPwd", r -> {
            String phone = need(r, "phone"), pwd = need(r, "password");
            JSONObject m = member(phone);
            if (m == null) throw no("该手机号未注册");
            JSONObject s = first("sms", x -> eq(x.get("phone"), phone) && x.getBooleanValue("verified"));
            if (s == null && !phone.equals(current)) throw no("请先验证手机号");
            if (s != null) arr("sms").remove(s);
            m.put("password", pwd);
            return login(m);
        });
        on("/acs/members/getMembersInfo", r -> ok(pick(me(r), "phone", "lllwNumber", "nickName", "sex", "birthday", "headImg")));
        on("/acs/members/updateMembersInfo", r -> {
            JSONObject m = me(r);
            for (String k : new String[]{"birthday", "headImg", "lllwNumber", "sex"}) if (r.param(k) != null) m.put(k, r.param(k));
            if (r.param("nickname") != null) m.put("nickName", r.param("nickname"));
            return ok(null);
        });
        on("/acs/members/updatePhone", r -> {
            JSONObject m = me(r);
            String phone = need(r, "phone"), old = m.getString("phone");
            if (sms(r, phone) == null) throw no("验证码错误");
            if (member(phone) != null) throw no("该手机号已注册");
            all("houses", h -> eq(h.get("phone"), old)).forEach(h -> h.put("phone", phone));
            all("applications", a -> eq(a.get("phone"), old)).forEach(a -> a.put("phone", phone));
            all("applications", a -> eq(a.get("submitter"), old)).forEach(a -> a.put("submitter", phone));
            m.put("phone", phone);
            if (old.equals(current)) current = phone;
            return ok(null);
        });
        on("/acs/members/close", r -> {
            JSONObject m = me(r);
            arr("houses").removeAll(houses(m));
            arr("members").remove(m);
            current = null;
            return ok(null);
        });
        on("/device/loginRecord", r -> {
            arr("loginRecords").add(r.param("dto") != null ? JSON.parseObject(r.param("dto")) : new JSONObject(new HashMap<String, Object>(r.params)));
            return ok(null);
        });
        on("/api/version/selectIsNew", r -> {
            JSONObject v = data.getJSONObject("version");
            return ok(obj("isNew", cmpVersion(need(r, "versionNumber"), v.getString("versionNumber")) >= 0,
                    "versionNumber", v.get("versionNumber"), "downloadUrl", v.get("downloadUrl")));
        });
    }

    private void houses() {
        Function<JSONObject, JSONObject> estateJson = e -> pick(e, "requId", "quartersName", "pinYinHeadChar", "address", "lat", "lng");
        on("/api/quarters/getQuarterListNew", r -> ok(all("estates", e -> true).stream()
                .sorted(Comparator.comparing(e -> e.getString("pinYinHeadChar"))).map(estateJson).collect(Collectors.toList())));
        on("/api/quarters/listnearNew", r -> {
            double lat = Double.parseDouble(need(r, "lat")), lng = Double.parseDouble(need(r, "lng"));
            return ok(all("estates", e -> true).stream().map(e -> {
                JSONObject o = estateJson.apply(e);
                o.put("distance", Math.round(111.0 * Math.hypot(e.getDoubleValue("lat") - lat, e.getDoubleValue("lng") - lng) * 100) / 100.0);
                return o;
            }).sorted(Comparator.comparing(o -> o.getDouble("distance"))).collect(Collectors.toList()));
        });
        on("/api/quarters/propertyRequList", r -> {
            JSONArray p = arr(me(r), "property");
            return ok(all("estates", e -> p.contains(e.getString("requId"))).stream().map(estateJson).collect(Collectors.toList()));
        });
        on("/api/acs/room/requList", r -> {
            JSONObject e = estate(need(r, "requId"));
            if (e == null) throw no("小区不存在");
            String id = empty(r.param("id")) ? "0" : r.param("id");
            List<JSONObject> l = new ArrayList<>();
            for (Object o : arr(e, "rooms"))
                if (eq(((JSONObject) o).get("pid"), id)) {
                    JSONObject x = pick((JSONObject) o, "id", "pid", "floorUnitLayerRoomName", "unitName", "isLast", "whetherOneRoom");
                    x.put("requId", e.get("requId"));
                    l.add(x);
                }
            return ok(l);
        });
        on("/api/acs/quarters/myHouse", r -> ok(houses(me(r)).stream().map(this::houseJson).collect(Collectors.toList())));
        on("/api/acs/quarters/getDefalut", r -> {
            JSONObject h = houses(me(r)).stream().filter(x -> x.getIntValue("isDefault") == 1).findFirst().orElse(null);
            if (h == null) return ok(new JSONObject());
            JSONObject o = houseJson(h);
            o.put("requName", o.get("quartersName"));
            o.put("equBrandSet", all("equipment", e -> serves(e, h.get("requId"), h.get("furId"))).stream()
                    .map(e -> e.getString("brand")).distinct().collect(Collectors.toList()));
            return ok(o);
        });
        on("/api/acs/quarters/setIsDefault", r -> {
            JSONObject h = myHouse(r, need(r, "memberFurRequId"));
            houses(me(r)).forEach(x -> x.put("isDefault", 0));
            h.put("isDefault", 1);
            return ok(null);
        });
        on("/api/acs/quarters/delRelation", r -> {
            JSONObject m = me(r), h = first("houses", x -> eq(x.get("id"), r.param("memberFurRequId")));
            if (h == null) throw no("未找到该房屋");
            boolean own = eq(h.get("phone"), m.get("phone"));
            if (!own && (h.getIntValue("memberType") == 1 || !manages(m, h.get("requId"), h.get("furId")))) throw no("无权限操作");
            arr("houses").remove(h);
            List<JSONObject> rest = all("houses", x -> eq(x.get("phone"), h.get("phone")));
            if (h.getIntValue("isDefault") == 1 && !rest.isEmpty()) rest.get(0).put("isDefault", 1);
            return ok(null);
        });
        on("/api/acs/quarters/setAuditOr", r -> {
            JSONObject h = first("houses", x -> eq(x.get("id"), r.param("memberFurRequId")));
            if (h == null) throw no("未找到该住户");
            if (!manages(me(r), h.get("requId"), h.get("furId"))) throw no("无权限操作");
            h.put("premission", 1);
            return ok(null);
        });
        on("/api/acs/quarters/myHouseHoldNew", r -> {
            JSONObject mine = myHouse(r, need(r, "requId"), need(r, "furId"));
            return ok(all("houses", h -> eq(h.get("requId"), mine.get("requId")) && eq(h.get("furId"), mine.get("furId"))).stream()
                    .map(h -> obj("id", h.get("id"), "memberName", h.get("realname"), "idCard", h.get("idCard"), "phone", h.get("phone"),
                            "mySelf", h == mine ? 1 : 0, "premission", h.getIntValue("premission"), "memberType", h.get("memberType")))
                    .collect(Collectors.toList()));
        });
        on("/api/acs/quarters/getRequAuthLevel", r -> {
            JSONObject m = me(r), e = estate(need(r, "requId"));
            if (e == null) throw no("小区不存在");
            String furId = need(r, "furId");
            return ok(obj("phone", m.get("phone"), "realname", m.get("realname"), "idCard", m.get("idCard"), "userAuthLevel", m.get("userAuthLevel"),
                    "appAuthLevel", e.get("appAuthLevel"), "isApplyAuth",
                    first("houses", h -> eq(h.get("requId"), e.get("requId")) && eq(h.get("furId"), furId)) != null));
        });
    }

    private void applications() {
        on("/api/acs/lllwAcsMemberRequ/applyAuthSubmit", r -> {
            JSONObject m = me(r), e = estate(need(r, "requId"));
            String furId = need(r, "furId"), phone = empty(r.param("phone")) ? m.getString("phone") : r.param("phone");
            if (e == null || room(e, furId) == null) throw no("房屋不存在");
            if (first("applications", a -> a.getIntValue("status") == 0 && eq(a.get("phone"), phone)
                    && eq(a.get("requId"), e.get("requId")) && eq(a.get("furId"), furId)) != null) throw no("已提交申请，请等待审核");
            JSONObject a = obj("id", "A" + seq(), "phone", phone, "submitter", m.get("phone"), "requId", e.get("requId"),
                    "furId", Integer.parseInt(furId), "realname", need(r, "realname"), "idCard", r.param("idCard"),
                    "memberType", Integer.parseInt(need(r, "memberType")), "status", 0, "remindStatus", 0, "applyTime", now());
            if (!empty(r.param("floorSupplement"))) a.put("floorSupplement", r.param("floorSupplement"));
            arr("applications").add(a);
            return ok(null, "提交成功，请等待审核");
        });
        Function<Req, List<JSONObject>> mine = r -> {
            JSONObject m = me(r);
            return all("applications", a -> eq(a.get("submitter"), m.get("phone")) || eq(a.get("phone"), m.get("phone")));
        };
        Function<Req, List<JSONObject>> toReview = r -> {
            JSONObject m = me(r);
            return all("applications", a -> !eq(a.get("submitter"), m.get("phone")) && manages(m, a.get("requId"), a.get("furId")));
        };
        Function<List<JSONObject>, List<JSONObject>> newest = l -> l.stream()
                .sorted(Comparator.comparing((JSONObject a) -> a.getString("applyTime")).reversed()).map(this::appJson).collect(Collectors.toList());
        on("/api/acs/lllwAcsMemberRequ/applyRoomRecord", r -> ok(newest.apply(mine.apply(r))));
        on("/api/acs/lllwAcsMemberRequ/list", r -> ok(page(r, newest.apply(mine.apply(r)))));
        on("/api/acs/lllwAcsMemberRequ/authList", r -> ok(page(r, newest.apply(toReview.apply(r)))));
        on("/api/acs/lllwAcsMemberRequ/count", r -> ok((int) toReview.apply(r).stream().filter(a -> a.getIntValue("status") == 0).count()));
        on("/api/acs/lllwAcsMemberRequ/updateStatus", r -> {
            int st = Integer.parseInt(need(r, "status"));
            List<JSONObject> mayReview = toReview.apply(r);
            for (String id : need(r, "ids").split(",")) {
                JSONObject a = mayReview.stream().filter(x -> eq(x.get("id"), id.trim())).findFirst().orElseThrow(() -> no("无权限审核该申请"));
                if (st == 3) arr("applications").remove(a);
                else if (a.getIntValue("status") != 0) throw no("该申请已审核");
                else if (st == 1 || st == 2) {
                    a.put("status", st);
                    if (st == 1) approve(a);
                } else throw no("状态不正确");
            }
            return ok(null);
        });
        on("/api/acs/lllwAcsMemberRequ/remind", r -> {
            JSONObject a = mine.apply(r).stream().filter(x -> eq(x.get("id"), r.param("id"))).findFirst().orElseThrow(() -> no("申请不存在"));
            if (a.getIntValue("status") != 0) throw no("该申请已审核");
            if (a.getIntValue("remindStatus") == 1) throw no("已催审，请耐心等待");
            a.put("remindStatus", 1);
            return ok(null);
        });
        on("/api/acs/lllwAcsMemberRequ/getSimpleIdentityAndLiving", r -> {
            String name = need(r, "name"), idNum = need(r, "idNum");
            JSONObject tokens = data.getJSONObject("faceTokens");
            if (tokens == null || !tokens.containsKey(need(r, "tokenId"))) throw no("人脸核验未通过");
            if (first("identities", i -> eq(i.get("name"), name) && eq(i.get("idNum"), idNum)) == null) throw no("姓名与身份证号码不匹配");
            JSONObject m = me(r);
            m.put("realname", name);
            m.put("idCard", idNum);
            m.put("userAuthLevel", "4");
            return ok(null, "人脸核验通过");
        });
    }

    /** An approved application makes (or updates) the applicant's house. */
    void approve(JSONObject a) {
        JSONObject h = first("houses", x -> eq(x.get("phone"), a.get("phone")) && eq(x.get("requId"), a.get("requId")) && eq(x.get("furId"), a.get("furId")));
        if (h == null) {
            boolean first = first("houses", x -> eq(x.get("phone"), a.get("phone"))) == null;
            arr("houses").add(h = obj("id", seq(), "phone", a.get("phone"), "requId", a.get("requId"), "furId", a.get("furId"),
                    "isDefault", first ? 1 : 0, "limitOpenDoor", 0, "validTime", "", "valid", true, "applying", new JSONArray()));
        }
        h.put("realname", a.get("realname"));
        h.put("idCard", a.get("idCard"));
        h.put("memberType", a.get("memberType"));
        h.put("premission", a.getIntValue("memberType") == 1 ? 1 : h.getIntValue("premission"));
    }

    private void doors() {
        on("/api/acs/intelligence/requDoorList", r -> {
            String requId = r.param("requId"), furId = r.param("furId");
            return ok(houses(me(r)).stream().filter(h -> empty(requId) || empty(furId) || eq(h.get("requId"), requId) && eq(h.get("furId"), furId)).map(h -> {
                JSONObject o = houseJson(h), e = estate(h.getString("requId"));
                JSONArray styles = new JSONArray();
                for (String t : STYLES) {
                    int face = h.containsKey("face") ? h.getJSONObject("face").getIntValue("status") : 0;
                    boolean has = "face".equals(t) ? face == 2 : first("cards", c -> eq(c.get("houseId"), h.get("id")) && eq(c.get("type"), t)) != null;
                    boolean applying = "face".equals(t) ? face == 1 : arr(h, "applying").contains(t);
                    int st = e == null || !arr(e, "openStyles").contains(t) ? 0 : has ? 3 : applying ? 2 : 1;
                    styles.add(obj("type", t, "status", st, "desc", new String[]{"暂不支持", "立即申请", "申请中", "已开通"}[st]));
                }
                o.put("openStyleList", styles);
                return o;
            }).collect(Collectors.toList()));
        });
        for (String t : new String[]{"card", "bluetooth"})
            on("/api/acs/intelligence/apply" + Character.toUpperCase(t.charAt(0)) + t.substring(1), r -> {
                JSONObject h = myHouse(r, need(r, "requId"), need(r, "furId")), e = estate(h.getString("requId"));
                if (!arr(e, "openStyles").contains(t)) throw no("该小区暂不支持");
                if (arr(h, "applying").contains(t)) throw no("申请中，请勿重复申请");
                arr(h, "applying").add(t);
                return ok(null);
            });
        on("/api/acs/intelligence/cardList", r -> {
            JSONObject h = myHouse(r, need(r, "requId"), need(r, "furId"));
            String t = need(r, "type");
            List<JSONObject> l = all("cards", c -> eq(c.get("houseId"), h.get("id")) && eq(c.get("type"), t));
            if (l.isEmpty() && arr(h, "applying").contains(t))
                throw "card".equals(t) ? new Fail("1001", "办卡中") : new Fail("1002", "蓝牙模块办理中");
            return ok(l.stream().map(c -> pick(c, "id", "cardNumber", "cardFaceId", "createTime", "startTime", "overTime", "openDoor")).collect(Collectors.toList()));
        });
        on("/api/acs/intelligence/cardDelete", r -> {
            JSONObject c = myCard(r, need(r, "id"));
            arr("cards").remove(c);
            if (eq(c.get("type"), "card") && eq(c.get("openDoor"), "0")) queue(requIdOfCard(c), c.getString("cardNumber"), 1);
            return ok(null);
        });
        on("/api/acs/intelligence/cardEnableOrDisable", r -> {
            JSONObject c = myCard(r, need(r, "id"));
            String now = "0".equals(need(r, "type")) ? "1" : "0";
            if (eq(c.get("type"), "card") && !eq(c.get("openDoor"), now)) queue(requIdOfCard(c), c.getString("cardNumber"), now.equals("0") ? 0 : 1);
            c.put("openDoor", now);
            return ok(null);
        });
        on("/api/acs/intelligence/face", r -> {
            JSONObject h = myHouse(r, need(r, "requId"), need(r, "furId"));
            JSONObject f = h.containsKey("face") ? h.getJSONObject("face") : obj("status", 0);
            JSONObject o = pick(f, "status", "faceImg", "faceSubmitTime");
            o.putAll(obj("id", h.get("id"), "requId", h.get("requId"), "furId", h.get("furId"), "memberId", h.get("phone")));
            return ok(o);
        });
        on("/api/acs/intelligence/faceSubmit", r -> {
            JSONObject h = myHouse(r, need(r, "id"));
            h.put("face", obj("status", 1, "faceImg", need(r, "faceImg"), "faceSubmitTime", now()));
            return ok(null);
        });
        on("/api/acs/intelligence/faceDelete", r -> {
            myHouse(r, need(r, "id")).remove("face");
            return ok(null);
        });
        on("/api/acs/intelligence/openJur", r -> {
            JSONObject m = me(r), e = equ(need(r, "equId"));
            JSONObject h = first("houses", x -> eq(x.get("phone"), m.get("phone")) && eq(x.get("requId"), r.param("requId")) && eq(x.get("furId"), r.param("furId")));
            return ok(obj("jur", h != null && canOpen(m, e, h) ? 1 : 0));
        });
        on("/api/acs/quarters/getPosition", r -> {
            JSONObject m = me(r);
            JSONObject h = first("houses", x -> eq(x.get("phone"), m.get("phone")) && eq(x.get("requId"), r.param("requId")) && eq(x.get("furId"), r.param("furId")));
            return ok(h == null ? List.of() : all("equipment", e -> e.getBooleanValue("online") && canOpen(m, e, h)).stream()
                    .map(e -> pick(e, "positionName", "equId")).collect(Collectors.toList()));
        });
        on("/api/lock/openLock", r -> {
            JSONObject m = me(r), e = equ(need(r, "equId"));
            if (e == null) throw no("设备不存在");
            if (!e.getBooleanValue("online")) throw no("设备离线");
            if (!canOpen(m, e, null)) throw no("无开门权限");
            arr("openRecords").add(obj("equId", e.get("equId"), "phone", m.get("phone"), "time", now()));
            return ok(null, "开门成功");
        });
        on("/api/plant/getEquInfoByName", r -> {
            String n = need(r, "name");
            JSONObject e = first("equipment", x -> eq(x.get("name"), n));
            if (e == null) throw no("设备不存在");
            return ok(pick(e, "equId", "name", "brand", "secretKey"));
        });
        on("/api/acs/xs/record/getXSEquInfo", r -> {
            String n = need(r, "name");
            JSONObject e = first("equipment", x -> eq(x.get("brand"), "XS") && (eq(x.get("name"), n) || x.getString("name").length() > 6 && x.getString("name").substring(6).equals(n)));
            if (e == null) throw no("设备不存在");
            return ok(pick(e, "serial", "equId", "name"));
        });
        on("/api/plant/getCardByRequId", r -> {
            String requId = need(r, "requId");
            property(r, requId);
            return ok(all("cards", c -> eq(c.get("type"), "card") && eq(c.get("openDoor"), "0") && eq(requIdOfCard(c), requId)).stream()
                    .map(c -> c.getString("cardNumber")).collect(Collectors.toList()));
        });
        on("/equCommand/listEqu", r -> {
            String requId = need(r, "requId"), n = r.param("equName");
            property(r, requId);
            return ok(all("equipment", e -> eq(e.get("requId"), requId) && (empty(n) || e.getString("name").contains(n))).stream().map(e -> {
                JSONObject o = pick(e, "equId", "equType", "equPosition", "quantity", "lastTime");
                o.put("equNumber", e.get("name"));
                return o;
            }).collect(Collectors.toList()));
        });
        on("/api/plant/getEquPositionByRequId", r -> {
            String requId = need(r, "requId");
            property(r, requId);
            return ok(all("equipment", e -> eq(e.get("requId"), requId) && String.valueOf(e.get("brand")).startsWith("LLLW")).stream().map(e -> {
                JSONObject o = pick(e, "equId", "equType", "equPosition", "address");
                o.put("equNumber", e.get("name"));
                return o;
            }).collect(Collectors.toList()));
        });
        on("/equCommand/listCommand", r -> {
            JSONObject e = propertyEqu(r, need(r, "equId"));
            return ok(obj("time", now(), "equId", e.get("equId"), "list",
                    arr(e, "commands").stream().map(c -> pick((JSONObject) c, "cardNumber", "type")).collect(Collectors.toList())));
        });
        on("/equCommand/updateStatus", r -> {
            JSONObject e = propertyEqu(r, need(r, "equId"));
            String t = r.param("time");
            List<Object> done = arr(e, "commands").stream()
                    .filter(c -> empty(t) || t.isBlank() || ((JSONObject) c).getString("time").compareTo(t) <= 0).collect(Collectors.toList());
            int q = e.getIntValue("quantity");
            for (Object c : done) q += ((JSONObject) c).getIntValue("type") == 0 ? 1 : -1;
            arr(e, "commands").removeAll(done);
            e.put("quantity", Math.max(0, q));
            e.put("lastTime", empty(t) || t.isBlank() ? now() : t);
            return ok(null);
        });
        on("/equCommand/setEquDoorTime", r -> {
            propertyEqu(r, need(r, "equId")).put("doorTime", Integer.parseInt(need(r, "doorTime")));
            return ok(null);
        });
    }

    private void hosts() {
        on("/api/noauth/adv/getLockAdv", r -> ok(arr("ads")));
        on("/demo/test/identities/all", r -> {
            JSONObject i = first("identities", x -> eq(x.get("reqId"), r.param("reqId")));
            if (i == null) return obj("code", "404", "success", "false", "msg", "未找到身份信息", "data", new JSONObject());
            JSONObject d = (JSONObject) i.clone();
            d.remove("reqId");
            return obj("code", "200", "success", "true", "msg", "操作成功", "data", d);
        });
        on("/demo/test/identity/simples", r -> {
            boolean match = first("identities", x -> eq(x.get("name"), r.param("name")) && eq(x.get("idNum"), r.param("idNum"))) != null;
            return obj("code", "200", "success", String.valueOf(match), "msg", match ? "一致" : "不一致");
        });
        on("/api/base/file/upload/v2", r -> {
            byte[] file = r.body;
            String folder = r.param("path") == null ? "/upload/" : r.param("path"), name = "file.jpg";
            String type = String.valueOf(r.header("Content-Type"));
            if (type.startsWith("multipart/")) {
                file = null;
                String body = new String(r.body, ISO_8859_1), b = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
                for (String part : body.split(java.util.regex.Pattern.quote(b))) {
                    int i = part.indexOf("\r\n\r\n");
                    if (i < 0) continue;
                    String head = part.substring(0, i), content = part.substring(i + 4, Math.max(i + 4, part.length() - 2));
                    if (head.contains("filename=")) {
                        file = content.getBytes(ISO_8859_1);
                        name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    } else if (head.contains("name=\"path\"")) folder = new String(content.getBytes(ISO_8859_1), UTF_8);
                }
            }
            if (file == null || file.length == 0) throw no("请选择文件");
            folder = ("/" + folder + "/").replaceAll("/{2,}", "/");
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
            String path = folder + System.currentTimeMillis() + "_" + seq() + ext;
            data.getJSONObject("files").put("assets.example" + path, "base64:" + Base64.getEncoder().encodeToString(file));
            return ok("http://assets.example" + path);
        });
    }
}
