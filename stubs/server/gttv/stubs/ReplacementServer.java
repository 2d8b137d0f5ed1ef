/*
 * Stand-in for the app's backend, which cannot be had. It is a small, real replacement written
 * from the app's callers (api/*, net/request/*, service/gt/** and the screens that parse the
 * answers), not from any published source. It serves, over one loopback HTTP port:
 *  - /gttv-api_v2/<path>: the gttv-api_v2 REST API (POST, form body, JSON envelope
 *    {status, message, data}), including token/get and the encrypted streaming/get;
 *  - /CpMpAP/<ReqType>: the CpMpAP text API of the sign-in and OTP flows (RETCODE=id,code,...);
 *  - /sso_site_v5/<page>: plain HTML stand-ins of the SSO sign-in page and member pages, and
 *    /main/gttvMaintain.html, the maintenance page;
 * and, on a second loopback port, the STOMP 1.2 over WebSocket chat.
 * State lives in memory, seeded from the classpath resource /gttv/stubs/data.json.
 * Every host the app names is rewritten by the app to url(), keeping the path.
 */
package gttv.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+) (\\d\\d:\\d\\d(:\\d\\d)?)");
    private static final String FREE = "免費", DES = "DES/ECB/PKCS5Padding", AES = "AES/ECB/PKCS5Padding";

    private final JSONObject data;
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;
    private Chat chat;
    private boolean maintenance;
    private int seq = 1000;

    private final Map<Integer, JSONObject> menus = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> contents = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> plans = new LinkedHashMap<>();
    private final Map<String, JSONObject> redeemCodes = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Tx> transactions = new HashMap<>();
    private final List<JSONObject> viewTimes = new ArrayList<>();

    static final class Member {
        String uuid, imsi, account, email, nickname, loginCode, ssoAccount, ssoPassword, ssoToken, otp, usedOtp;
        int type, tvLogins;
        boolean active, signedIn, revoked;
        final List<Device> devices = new ArrayList<>();
        final Set<Integer> favourites = new LinkedHashSet<>();   // contentIds
        final Set<Integer> bookings = new LinkedHashSet<>();     // programIds
        final List<Integer> plays = new ArrayList<>();           // contentIds played, newest first
        final Map<Integer, Long> resume = new HashMap<>();              // contentId -> ms
        final List<Sub> subs = new ArrayList<>();
    }

    static final class Device {
        int id;
        String key, model, platform, name, loginDateTime;
    }

    static final class Sub {
        int planId;
        String kind, code = "";   // kind: monthly, times, redeemPay, redeemFree
        LocalDateTime start, end;
    }

    static final class Token {
        String memberUuid, deviceKey, model, platform, imsi;
    }

    static final class Tx {
        String id, uuid, status = "pending", orderNo = "";
        int planId;
    }

    /** An envelope failure; 401 and 500 also go out as the HTTP status. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    record Reply(int code, String type, String body) {
    }

    // ---------------------------------------------------------------- start, stop, accessors

    private ReplacementServer() throws Exception {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/gttv/stubs/data.json")) {
            if (in == null) throw new IOException("resource /gttv/stubs/data.json not found");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        rsa = gen.generateKeyPair();
        seed();
    }

    public static ReplacementServer start(int port) {
        try {
            ReplacementServer s = new ReplacementServer();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            s.chat = new Chat(new InetSocketAddress(loopback, 0));
            s.chat.setReuseAddr(true);
            s.chat.setDaemon(true);
            s.chat.start();
            if (!s.chat.started.await(10, TimeUnit.SECONDS)) throw new IOException("chat server did not start");
            s.http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the replacement server", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String chatUrl() {
        return "ws://127.0.0.1:" + chat.getPort();
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The users subscribed to a chat topic (such as /topic/chat/201), one entry a subscription. */
    public List<String> chatSubscribers(String topic) {
        return chat.subscribers(topic);
    }

    /** Drops every open chat connection with no closing handshake, as a failing network does. */
    public void dropChatConnections() {
        for (WebSocket conn : chat.getConnections()) conn.closeConnection(1006, "dropped");
    }

    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Revokes (or restores) a member's access: every token of theirs, fresh ones too, is refused with 401. */
    public synchronized void setRevoked(String uuid, boolean revoked) {
        members.get(uuid).revoked = revoked;
    }

    /** Rows received by record/viewtime/insert, oldest first. */
    public synchronized List<JSONObject> viewTimes() {
        return new ArrayList<>(viewTimes);
    }

    /** Resume points saved by vodLastActiveTime, keyed "uuid:contentId", in ms. */
    public synchronized Map<String, Long> resumePoints() {
        Map<String, Long> out = new TreeMap<>();
        for (Member m : members.values()) m.resume.forEach((c, ms) -> out.put(m.uuid + ":" + c, ms));
        return out;
    }

    /** The in-app transactions opened by transaction/get/vasctxid, as "uuid planId status" (pending, success, failed). */
    public synchronized List<String> transactions() {
        List<String> out = new ArrayList<>();
        for (Tx tx : transactions.values()) out.add(tx.uuid + " " + tx.planId + " " + tx.status);
        return out;
    }

    /** The current activation OTP of a pending account (no SMS can be sent), or null. */
    public synchronized String pendingOtp(String account) {
        for (Member m : members.values()) if (!m.active && m.account.equals(account)) return m.otp;
        return null;
    }

    /** The device a token was issued to, as "IMEI|DevToken|Model|Platform" of its token/get, or null. */
    public synchronized String deviceOf(String accessToken) {
        Token t = tokens.get(accessToken);
        return t == null ? null : t.deviceKey;
    }

    /** Adds a daily slot starting at start ("HH:mm") to a channel's program guide, as its editors would. */
    public synchronized void addProgram(int contentId, String start, String name) throws JSONException {
        JSONArray epg = contents.get(contentId).getJSONArray("epg"), out = new JSONArray();
        for (int i = 0; i < epg.length(); i++) {
            if (out.length() == i && epg.getJSONArray(i).getString(0).compareTo(start) > 0) out.put(new JSONArray().put(start).put(name));
            out.put(epg.get(i));
        }
        if (out.length() == epg.length()) out.put(new JSONArray().put(start).put(name));
        contents.get(contentId).put("epg", out);
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        System.out.println(s.publicKey());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    private void seed() throws JSONException {
        maintenance = data.optBoolean("maintenance");
        for (JSONObject o : list(data.getJSONArray("menus"))) menus.put(o.getInt("menuId"), o);
        for (JSONObject o : list(data.getJSONArray("contents"))) contents.put(o.getInt("contentId"), o);
        for (JSONObject o : list(data.getJSONArray("plans"))) plans.put(o.getInt("planId"), o);
        for (JSONObject o : list(data.getJSONArray("redeemCodes"))) redeemCodes.put(o.getString("code"), new JSONObject(o.toString()));
        for (JSONObject o : list(data.getJSONArray("members"))) {
            Member m = new Member();
            m.uuid = o.getString("uuid");
            m.imsi = o.optString("imsi");
            m.type = o.getInt("type");
            m.account = o.getString("account");
            m.email = o.optString("email");
            m.nickname = o.optString("nickname");
            m.loginCode = o.optString("loginCode");
            m.ssoAccount = o.optString("ssoAccount");
            m.ssoPassword = o.optString("ssoPassword");
            m.ssoToken = o.optString("ssoToken");
            m.active = o.optBoolean("active", true);
            m.signedIn = o.optBoolean("signedIn");
            m.otp = o.has("otp") ? o.getString("otp") : null;
            for (JSONObject d : list(o.optJSONArray("devices"))) {
                addDevice(m, d.getString("key"), d.optString("model"), d.optString("platform")).name = d.optString("name", d.optString("model"));
            }
            members.put(m.uuid, m);
        }
        for (JSONObject o : list(data.optJSONArray("subscriptions"))) {
            Sub s = new Sub();
            s.planId = o.getInt("planId");
            s.kind = plans.get(s.planId).getInt("quotaType") == 1 ? "monthly" : "times";
            s.start = at(o.getString("start"));
            s.end = at(o.getString("end"));
            members.get(o.getString("uuid")).subs.add(s);
        }
        for (JSONObject o : list(data.optJSONArray("favourites"))) {
            members.get(o.getString("uuid")).favourites.add(content(o.getInt("contentId")).getInt("contentId"));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>(form(ex.getRequestURI().getRawQuery()));
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/gttv-api_v2/")) {
                r = api(path.substring("/gttv-api_v2/".length()), p, ex.getRequestHeaders());
            } else if (path.startsWith("/CpMpAP/zul/")) {
                r = html(page("付款頁面", "<p>方案：" + esc(p.getOrDefault("name", "")) + "</p><p>sid：" + esc(p.getOrDefault("sid", "")) + "</p>"));
            } else if (path.startsWith("/CpMpAP/")) {
                r = new Reply(200, "text/plain; charset=UTF-8", cpmp(path.substring("/CpMpAP/".length()), p));
            } else if (path.startsWith("/sso_site_v5/")) {
                r = html(sso(path.substring("/sso_site_v5/".length()), p));
            } else if (path.equals("/cas/login")) {
                r = html(signInPage(""));
            } else if (path.equals("/main/gttvMaintain.html")) {
                r = html(page("系統維護", "<p>" + esc(data.optString("maintenanceMessage")) + "</p>"));
            } else {
                r = new Reply(404, "text/plain; charset=UTF-8", "not found");
            }
        } catch (Exception e) {
            r = new Reply(500, "application/json; charset=UTF-8", "{\"status\":500,\"message\":\"伺服器錯誤\"}");
        }
        byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null) return p;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=UTF-8", body);
    }

    private static JSONObject envelope(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static Reply json(JSONObject env) throws JSONException {
        int s = env.getInt("status");
        return new Reply(s == 401 || s == 500 || s == 503 ? s : 200, "application/json; charset=UTF-8", env.toString());
    }

    private static Reply ok(Object data) throws JSONException {
        return json(envelope(200, "OK").put("data", data));
    }

    private static Reply msg(String message) throws JSONException {
        return json(envelope(200, message));
    }

    // ---------------------------------------------------------------- gttv-api_v2

    private synchronized Reply api(String path, Map<String, String> p, Headers h) throws Exception {
        if (maintenance) return json(envelope(503, data.optString("maintenanceMessage")));
        try {
            if (path.equals("token/get")) return tokenGet(h);
            if (path.equals("upgrade/check")) {
                if (!basicAuth(h)) throw new Fail(401, "認證失敗");
                int latest = data.optInt("latestVersionCode", 1);
                return ok(new JSONObject().put("upgrade", num(h.getFirst("Version"), 0) < latest).put("versionCode", latest));
            }
            String auth = h.getFirst("Authorization");
            Token t = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
            if (t == null) throw new Fail(401, "token 無效，請重新取得");
            Member m = t.memberUuid == null ? null : members.get(t.memberUuid);
            if (m != null && m.revoked) throw new Fail(401, "帳號已停用");
            return route(path, p, t, m);
        } catch (Fail f) {
            return json(envelope(f.status, f.getMessage()));
        }
    }

    private Reply tokenGet(Headers h) throws JSONException {
        if (!basicAuth(h)) throw new Fail(401, "認證失敗");
        String uuid = header(h, "UUID"), imsi = header(h, "IMSI");
        Member found = null;
        for (Member m : members.values()) {
            if (!m.active || !m.signedIn) continue;
            if (!uuid.isEmpty() && m.uuid.equals(uuid) || !imsi.isEmpty() && imsi.equals(m.imsi)) {
                found = m;
                break;
            }
        }
        Token t = new Token();
        t.memberUuid = found == null ? null : found.uuid;
        t.model = header(h, "Model");
        t.platform = header(h, "Platform");
        t.imsi = imsi;
        t.deviceKey = header(h, "IMEI") + "|" + header(h, "DevToken") + "|" + t.model + "|" + t.platform;
        String token = hex(16);
        tokens.put(token, t);
        return ok(new JSONObject().put("accessToken", token).put("scope", found == null ? "default" : "member"));
    }

    private Reply route(String path, Map<String, String> p, Token t, Member m) throws Exception {
        switch (path) {
            case "checkService":
                return msg("OK");
            case "member/get": {
                JSONObject mem = m == null ? new JSONObject().put("type", 5) : new JSONObject().put("uuid", m.uuid).put("type", m.type)
                        .put("email", m.email).put("nickname", m.nickname).put("account", m.account);
                return ok(new JSONObject().put("member", mem));
            }
            case "member/updateNickName": {
                Member me = need(m);
                String name = req(p, "nickName").trim();
                if (name.isEmpty()) throw new Fail(400, "暱稱不可為空白");
                me.nickname = name;
                return msg("暱稱已更新");
            }
            case "gttv/memberInfo": {
                Member me = need(m);
                return ok(new JSONObject().put("account", me.account).put("uuid", me.uuid).put("type", me.type).put("email", me.email).put("nickname", me.nickname));
            }
            case "gttv/getmin15": {
                String imsi = m != null && !m.imsi.isEmpty() ? m.imsi : t.imsi;
                if (imsi.isEmpty()) throw new Fail(404, "無法取得門號，請使用行動網路");
                return ok(new JSONObject().put("gttvimsi", imsi));
            }
            case "TV/login": {
                Member me = need(m);
                if (p.getOrDefault("jwt", "").trim().isEmpty()) throw new Fail(400, "缺少 jwt");
                me.tvLogins++;
                return ok(new JSONObject().put("isSuccess", true).put("tvLogins", me.tvLogins));
            }
            case "gttvEncryptJsonString": {
                req(p, "cpId");
                String json;   // the value is URL-encoded JSON (plain JSON decodes to itself)
                try {
                    json = new JSONObject(URLDecoder.decode(req(p, "urlEncodeJson"), StandardCharsets.UTF_8)).toString();
                } catch (JSONException | IllegalArgumentException e) {
                    throw new Fail(400, "urlEncodeJson 不是 JSON");
                }
                return ok(new JSONObject().put("gttvEncryptJsonString", b64(crypt(DES, Cipher.ENCRYPT_MODE, desKey(), json.getBytes(StandardCharsets.UTF_8)))));
            }
            case "menu/list": {
                int parent = p.containsKey("parentId") ? num(p, "parentId") : 0;
                JSONArray out = new JSONArray();
                for (JSONObject menu : menus.values()) if (menu.optInt("parentId") == parent) out.put(menuJson(menu));
                return ok(new JSONObject().put("menuList", out));
            }
            case "content/list": {
                int menuId = p.containsKey("menuId") ? num(p, "menuId") : -1, contentId = p.containsKey("contentId") ? num(p, "contentId") : -1;
                String kw = p.getOrDefault("keyword", "").trim();
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject c : listed()) {
                    int cm = c.getInt("menuId");
                    if (menuId != -1 && cm != menuId && parentOf(cm) != menuId) continue;
                    if (contentId != -1 && c.getInt("contentId") != contentId) continue;
                    if (!kw.isEmpty() && !matches(c, kw)) continue;
                    hits.add(c);
                }
                return ok(new JSONObject().put("contentList", contentArray(page(hits, p), m)));
            }
            case "content/search": {
                String kw = p.getOrDefault("keyword", "").trim();
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject c : listed()) if (kw.isEmpty() || matches(c, kw)) hits.add(c);
                return ok(new JSONObject().put("contentList", contentArray(hits, m)));
            }
            case "content/info":
                return ok(new JSONObject().put("contentList", new JSONArray().put(contentJson(content(num(p, "contentId")), m))));
            case "program/list": {
                JSONObject c = content(num(p, "contentId"));
                LocalDate from;
                try {
                    from = LocalDate.parse(req(p, "startDate").trim());
                } catch (java.time.format.DateTimeParseException e) {
                    throw new Fail(400, "startDate 格式錯誤");
                }
                int days = Math.max(1, Math.min(7, p.containsKey("day") ? num(p, "day") : 3));
                JSONArray dayList = new JSONArray();
                for (int i = 0; i < days; i++) {
                    LocalDate day = from.plusDays(i);
                    JSONArray progs = new JSONArray();
                    for (JSONObject prog : programs(c, day)) progs.put(programJson(prog, m, false));
                    dayList.put(new JSONObject().put("date", day.toString()).put("programList", progs));
                }
                return ok(new JSONObject().put("dayList", dayList));
            }
            case "program/search": {
                String kw = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
                JSONArray out = new JSONArray();
                for (int i = 0; i < 3; i++) {
                    LocalDate day = LocalDate.now().plusDays(i);
                    JSONArray info = new JSONArray();
                    for (JSONObject c : listed())
                        for (JSONObject prog : programs(c, day))
                            if (prog.getString("programName").toLowerCase(Locale.ROOT).contains(kw)) info.put(programJson(prog, m, true));
                    if (info.length() > 0) out.put(new JSONObject().put("programDate", day.toString()).put("programInfo", info));
                }
                return ok(new JSONObject().put("programList", out));
            }
            case "favourite/list": {
                Member me = need(m);
                List<JSONObject> favs = new ArrayList<>();
                for (int id : me.favourites) favs.add(contents.get(id));
                return ok(new JSONObject().put("favouriteList", contentArray(favs, me)));
            }
            case "favourite/update": {
                Member me = need(m);
                JSONObject c = content(num(p, "contentId"));
                String type = req(p, "type");
                if (type.equals("insert")) {
                    me.favourites.add(c.getInt("contentId"));
                    return msg("已加入收藏");
                }
                if (type.equals("delete")) {
                    me.favourites.remove(c.getInt("contentId"));
                    return msg("已取消收藏");
                }
                throw new Fail(400, "type 須為 insert 或 delete");
            }
            case "reservation/list": {
                Member me = need(m);
                TreeMap<String, List<JSONObject>> byDate = new TreeMap<>();
                for (int id : me.bookings) {
                    JSONObject prog = findProgram(id);
                    if (prog != null) byDate.computeIfAbsent(prog.getString("date"), d -> new ArrayList<>()).add(prog);
                }
                JSONArray out = new JSONArray();
                for (Map.Entry<String, List<JSONObject>> day : byDate.entrySet()) {
                    JSONArray info = new JSONArray();
                    day.getValue().sort(Comparator.comparing(x -> x.optString("start")));
                    for (JSONObject prog : day.getValue()) info.put(programJson(prog, me, true));
                    out.put(new JSONObject().put("date", day.getKey()).put("infofmation", info));
                }
                return ok(new JSONObject().put("reservationList", out));
            }
            case "reservation/update": {
                Member me = need(m);
                int contentId = num(p, "contentId"), programId = num(p, "programId");
                JSONObject prog = findProgram(programId);
                if (prog == null || prog.getInt("contentId") != contentId) throw new Fail(404, "查無此節目");
                String type = req(p, "type");
                if (type.equals("insert")) {
                    if (!LocalDateTime.parse(prog.getString("date") + " " + prog.getString("end") + ":00", DT).isAfter(LocalDateTime.now()))
                        throw new Fail(400, "節目已播畢，無法預約");
                    me.bookings.add(programId);
                    return msg("預約成功");
                }
                if (type.equals("delete")) {
                    me.bookings.remove(programId);
                    return msg("已取消預約");
                }
                throw new Fail(400, "type 須為 insert 或 delete");
            }
            case "memberDevice/list": {
                Member me = need(m);
                JSONArray out = new JSONArray();
                for (Device d : me.devices)
                    out.put(new JSONObject().put("id", String.valueOf(d.id)).put("memberId", me.uuid).put("model", d.model).put("name", d.name)
                            .put("platform", d.platform).put("loginDateTime", d.loginDateTime).put("current", d.key.equals(t.deviceKey)));
                return ok(new JSONObject().put("allDevice", out));
            }
            case "memberDevice/check":   // a guest has no member devices to count
                return ok(new JSONObject().put("check", m == null || device(m, t) != null));
            case "memberDevice/register": {
                Member me = need(m);
                Device d = device(me, t);
                if (d != null) {
                    d.loginDateTime = now();
                    return json(envelope(200, "此裝置已登記").put("data", new JSONObject().put("isSuccess", true).put("id", String.valueOf(d.id))));
                }
                if (me.devices.size() >= 2) return json(envelope(200, "裝置數已達上限（最多兩台），請先刪除一台裝置").put("data", new JSONObject().put("isSuccess", false)));
                d = addDevice(me, t.deviceKey, t.model, t.platform);
                return json(envelope(200, "裝置已新增").put("data", new JSONObject().put("isSuccess", true).put("id", String.valueOf(d.id))));
            }
            case "memberDevice/delete": {
                Member me = need(m);
                Device d = deviceById(me, req(p, "id"));
                me.devices.remove(d);
                return ok(new JSONObject().put("carryOnToDelete", false));
            }
            case "memberDevice/changeName": {
                Member me = need(m);
                Device d = deviceById(me, req(p, "id"));
                String name = req(p, "newName").trim();
                if (name.isEmpty()) throw new Fail(400, "名稱不可為空白");
                d.name = name;
                return msg("名稱已更新");
            }
            case "streaming/get":
                return streamingGet(p, m);
            case "authority/play/get": {
                Member me = need(m);
                JSONObject c = content(num(p, "contentId"));
                if (!free(c) && !covered(me, c)) throw new Fail(400, "您尚未訂閱此內容，請先購買方案");
                return msg("OK");
            }
            case "play/inspection": {
                Member me = need(m);
                if (device(me, t) == null) throw new Fail(403, "此裝置已不在您的裝置清單中");
                return msg("OK");
            }
            case "record/play/insert": {
                Member me = need(m);
                JSONObject c = content(num(p, "contentId"));
                me.plays.add(0, c.getInt("contentId"));
                if (me.plays.size() > 200) me.plays.remove(200);
                return msg("OK");
            }
            case "record/play/list": {
                Member me = need(m);
                LinkedHashSet<Integer> seen = new LinkedHashSet<>();
                for (int id : me.plays) seen.add(base(contents.get(id)).getInt("contentId"));
                List<JSONObject> played = new ArrayList<>();
                for (int id : seen) played.add(contents.get(id));
                return ok(new JSONObject().put("contentList", contentArray(page(played, p), me)));
            }
            case "record/viewtime/insert": {
                JSONObject row = new JSONObject().put("uuid", m == null ? "" : m.uuid).put("device", t.deviceKey)
                        .put("contentId", num(p, "contentId")).put("menuId", num(p, "menuId"))
                        .put("startTime", req(p, "startTime")).put("endTime", req(p, "endTime"))
                        .put("playTime", longNum(p, "playTime")).put("receivedAt", now());
                viewTimes.add(row);
                return msg("OK");
            }
            case "vodLastActiveTime": {
                Member me = need(m);
                JSONObject c = content(num(p, "contentId"));
                long ms = longNum(p, "lastActiveTime");
                if (ms < 0) throw new Fail(400, "lastActiveTime 不可為負");
                me.resume.put(c.getInt("contentId"), ms);
                return msg("OK");
            }
            case "messageError/get": {
                JSONObject c = contents.get(num(p, "contentId"));
                JSONObject e = c == null ? null : c.optJSONObject("msgError");
                if (e == null || !inWindow(e.getString("beginDateTime"), e.getString("endDateTime"))) throw new Fail(404, "沒有訊息");
                return ok(new JSONObject().put("msgError", resolved(e)));
            }
            case "messageNews/get": {
                JSONArray out = new JSONArray();
                for (JSONObject n : list(data.getJSONArray("newsList")))
                    if (inWindow(n.getString("beginDateTime"), n.getString("endDateTime"))) out.put(resolved(n));
                return ok(new JSONObject().put("newsList", out));
            }
            case "note/get":
                return ok(new JSONObject().put("note", resolved(data.getJSONObject("note"))));
            case "notelist/get":
                return ok(new JSONObject().put("noteList", resolved(data.getJSONArray("noteList"))));
            case "copywritings":
                return ok(resolved(data.getJSONArray("copywritings")));
            case "questionAndAnswers":
                return ok(resolved(data.getJSONArray("questionAndAnswers")));
            case "adLayouts": {
                int parent = p.containsKey("parentMenuId") ? num(p, "parentMenuId") : -1, menuId = p.containsKey("menuId") ? num(p, "menuId") : -1;
                JSONArray out = new JSONArray();
                for (JSONObject a : list(data.getJSONArray("adLayouts"))) {
                    int am = a.getInt("menuId");
                    if (parent == -1 && menuId == -1 || am == parent || am == menuId) out.put(resolved(a));
                }
                return ok(new JSONObject().put("adLayouts", out));
            }
            case "plan/list":
                return planList(p);
            case "plan/subscribe": {
                Member me = need(m);
                JSONObject plan = plan(num(p, "planId"));
                if (plan.getInt("cashFlowPaymentType") != 1) throw new Fail(400, "此方案不支援電信帳單付款");
                if (me.type != 1) throw new Fail(400, "電信帳單付款僅限電信用戶");
                for (Sub s : me.subs) if (s.planId == plan.getInt("planId") && active(s)) throw new Fail(400, "您已訂閱此方案");
                subscribe(me, plan);
                return msg("訂閱成功");
            }
            case "record/subscription/list":
                return subscriptionList(need(m), p);
            case "subscription/cancel": {
                Member me = need(m);
                int planId = num(p, "planId");
                for (Iterator<Sub> it = me.subs.iterator(); it.hasNext(); ) {
                    Sub s = it.next();
                    if (s.planId == planId && active(s) && (s.kind.equals("monthly") || s.kind.equals("times"))) {
                        it.remove();
                        return msg("退租成功");
                    }
                }
                throw new Fail(404, "查無此方案的訂閱");
            }
            case "redeem/apply":
                return redeemApply(need(m), p);
            case "redeem/checkBindingPlan": {
                need(m);
                JSONObject code = redeemCodes.get(req(p, "serialNumber").trim().toUpperCase(Locale.ROOT));
                if (code == null) throw new Fail(404, "查無此序號");
                JSONObject bind = code.optJSONObject("bindingPlan");
                if (bind == null) return ok(new JSONObject().put("isBindingPlan", false).put("name", code.getString("name")));
                return ok(new JSONObject().put("isBindingPlan", true).put("name", bind.getString("name")).put("sid", bind.getString("sid"))
                        .put("gtRedirectBindingPageCpmpCode", bind.getString("gtRedirectBindingPageCpmpCode")));
            }
            case "transaction/get/vasctxid": {
                Member me = need(m);
                JSONObject plan = plan(num(p, "planId"));
                if (plan.getInt("cashFlowPaymentType") != 3) throw new Fail(400, "此方案不支援 App 購買");
                Tx tx = new Tx();
                tx.id = "VT" + (++seq) + hex(4);
                tx.uuid = me.uuid;
                tx.planId = plan.getInt("planId");
                transactions.put(tx.id, tx);
                return ok(new JSONObject().put("vascTxId", tx.id));
            }
            case "transaction/authorizeSuccess": {
                Member me = need(m);
                Tx tx = transaction(me, p);
                String orderNo = p.getOrDefault("orderNo", "");
                if (tx.status.equals("success")) {
                    if (tx.orderNo.equals(orderNo)) return msg("交易已完成");
                    throw new Fail(400, "此交易已處理");
                }
                if (tx.status.equals("failed")) throw new Fail(400, "此交易已失敗");
                tx.status = "success";
                tx.orderNo = orderNo;
                subscribe(me, plans.get(tx.planId));
                return json(envelope(200, "購買成功").put("data", new JSONObject().put("vascTxId", tx.id).put("planId", tx.planId).put("transactionStatus", 1)));
            }
            case "transaction/authorizeFailed": {
                Member me = need(m);
                Tx tx = transaction(me, p);
                if (!tx.status.equals("pending")) throw new Fail(400, "此交易已處理");
                tx.status = "failed";
                return msg("已記錄交易失敗");
            }
            default:
                return new Reply(404, "application/json; charset=UTF-8", envelope(404, "unknown path: " + path).toString());
        }
    }

    private Reply streamingGet(Map<String, String> p, Member m) throws Exception {
        byte[] aesKey;
        JSONObject request;
        try {
            byte[] key = crypt("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, rsa.getPrivate(), unb64(p.get("secretKey")));
            aesKey = Arrays.copyOf(key, 16);   // = Arrays.copyOf(key string as UTF-8, 16), as the client derives it
            request = new JSONObject(new String(crypt(AES, Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                    unb64(p.get("secretData"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Fail(500, "secretKey 或 secretData 無法解密");
        }
        JSONObject inner;
        JSONObject c = contents.get(request.optInt("contentId", -1));
        boolean preview = c != null && !free(c) && m == null;   // a guest gets a paid content's preview stream
        if (c == null) inner = envelope(404, "查無此內容");
        else if (preview && !c.has("previewUrl")) inner = envelope(403, "尚未登入");
        else if (!preview && !free(c) && !covered(m, c)) inner = envelope(400, "您沒有觀看此內容的權限");
        else {
            JSONArray urls = preview ? new JSONArray().put(c.getString("previewUrl")) : c.getJSONArray("urls");
            JSONObject d = new JSONObject();
            for (int i = 0; i < 4; i++) d.put(i == 0 ? "streamingUrl" : "streamingUrl" + (i + 1), urls.optString(i, ""));
            d.put("type", c.optInt("streamType", c.getInt("type")));
            d.put("vodLastActiveTime", m == null ? 0L : m.resume.getOrDefault(c.getInt("contentId"), 0L));
            d.put("watchMaxTime", c.optInt("watchMaxTime", data.optInt("watchMaxTime", 4)));
            inner = envelope(200, "OK").put("data", d);
        }
        byte[] cipher = crypt(AES, Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), inner.toString().getBytes(StandardCharsets.UTF_8));
        return ok(b64(cipher));
    }

    private Reply planList(Map<String, String> p) throws JSONException {
        Set<Integer> menuIds = new HashSet<>();
        if (p.containsKey("menuId")) {
            int id = num(p, "menuId");
            menuIds.add(id);
            menuIds.add(parentOf(id));
        }
        if (p.containsKey("contentId")) {
            JSONObject c = base(content(num(p, "contentId")));
            menuIds.add(c.getInt("menuId"));
            menuIds.add(parentOf(c.getInt("menuId")));
        }
        Set<String> payments = new HashSet<>();
        for (String s : p.getOrDefault("payment", "").split(",")) if (!s.trim().isEmpty()) payments.add(s.trim());
        JSONArray out = new JSONArray();
        for (JSONObject plan : plans.values()) {
            if (!payments.isEmpty() && !payments.contains(String.valueOf(plan.getInt("cashFlowPaymentType")))) continue;
            boolean hit = menuIds.isEmpty();
            for (int id : ints(plan.getJSONArray("menus"))) hit |= menuIds.contains(id);
            if (hit) out.put(copy(plan, "menus", "days").put("sid", plan.optString("sid"))
                    .put("gtRedirectCreditCardPageCpmpCode", plan.optString("gtRedirectCreditCardPageCpmpCode"))
                    .put("gtRedirectBindingPageCpmpCode", plan.optString("gtRedirectBindingPageCpmpCode")));
        }
        if (out.length() == 0) throw new Fail(404, "目前沒有可購買的方案");
        return ok(new JSONObject().put("planList", out));
    }

    private Reply subscriptionList(Member me, Map<String, String> p) throws JSONException {
        Map<String, List<JSONObject>> lists = new LinkedHashMap<>();
        for (String k : new String[]{"subscriptionMonthlyList", "subscriptionTimesList", "redeemPayList", "redeemFreeList"}) lists.put(k, new ArrayList<>());
        for (Sub s : me.subs) {
            JSONObject plan = plans.get(s.planId);
            boolean on = active(s);
            long days = on ? Math.max(0, ChronoUnit.DAYS.between(LocalDateTime.now(), s.end)) : 0;
            JSONObject o = new JSONObject().put("planId", s.planId).put("status", on ? (s.kind.equals("monthly") ? "訂閱中" : "使用中") : "已到期").put("remainingDays", days);
            if (s.kind.startsWith("redeem")) {
                JSONObject code = redeemCodes.get(s.code);
                o.put("pName", code.getString("name")).put("sNumber", s.code).put("beginDate", DT.format(s.start)).put("endDate", DT.format(s.end))
                        .put("exDate", when(code.getString("exDate")));
                lists.get(s.kind.equals("redeemPay") ? "redeemPayList" : "redeemFreeList").add(o);
            } else {
                o.put("name", plan.getString("name")).put("description", plan.getString("description")).put("price", plan.getInt("price"))
                        .put("startDateTime", DT.format(s.start)).put("endDateTime", DT.format(s.end));
                lists.get(s.kind.equals("monthly") ? "subscriptionMonthlyList" : "subscriptionTimesList").add(o);
            }
        }
        JSONObject out = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : lists.entrySet()) out.put(e.getKey(), new JSONArray(page(e.getValue(), p)));
        return ok(out);
    }

    private Reply redeemApply(Member me, Map<String, String> p) throws JSONException {
        String code = p.getOrDefault("code", "").trim().toUpperCase(Locale.ROOT);
        if (code.isEmpty()) throw new Fail(400, "請輸入序號");
        JSONObject r = redeemCodes.get(code);
        if (r == null) throw new Fail(400, "序號錯誤，請重新輸入");
        if (r.has("usedBy")) throw new Fail(400, "此序號已被使用");
        if (at(r.getString("exDate")).isBefore(LocalDateTime.now())) throw new Fail(400, "此序號已過期");
        r.put("usedBy", me.uuid).put("usedAt", now());
        Sub s = new Sub();
        s.planId = r.getInt("planId");
        s.kind = r.getString("kind").equals("free") ? "redeemFree" : "redeemPay";
        s.code = code;
        s.start = LocalDateTime.now().withNano(0);
        s.end = s.start.plusDays(r.getInt("days"));
        me.subs.add(s);
        return json(envelope(200, "兌換成功：" + r.getString("name")).put("data", new JSONObject().put("name", r.getString("name")).put("sNumber", code).put("planId", s.planId)));
    }

    // ---------------------------------------------------------------- store helpers

    private Member need(Member m) {
        if (m == null) throw new Fail(403, "尚未登入");
        return m;
    }

    private JSONObject content(int id) {
        JSONObject c = contents.get(id);
        if (c == null) throw new Fail(404, "查無此內容");
        return c;
    }

    private JSONObject plan(int id) {
        JSONObject plan = plans.get(id);
        if (plan == null) throw new Fail(404, "查無此方案");
        return plan;
    }

    private Tx transaction(Member me, Map<String, String> p) {
        Tx tx = transactions.get(req(p, "vascTxId"));
        if (tx == null || !tx.uuid.equals(me.uuid)) throw new Fail(404, "查無此交易");
        return tx;
    }

    private Device addDevice(Member m, String key, String model, String platform) {
        Device d = new Device();
        d.id = ++seq;
        d.key = key;
        d.model = model;
        d.platform = platform;
        d.name = model;
        d.loginDateTime = now();
        m.devices.add(d);
        return d;
    }

    private static Device device(Member m, Token t) {
        for (Device d : m.devices) if (d.key.equals(t.deviceKey)) return d;
        return null;
    }

    private static Device deviceById(Member m, String id) {
        for (Device d : m.devices) if (String.valueOf(d.id).equals(id.trim())) return d;
        throw new Fail(404, "查無此裝置");
    }

    private void subscribe(Member m, JSONObject plan) throws JSONException {
        Sub s = new Sub();
        s.planId = plan.getInt("planId");
        s.kind = plan.getInt("quotaType") == 1 ? "monthly" : "times";
        s.start = LocalDateTime.now().withNano(0);
        s.end = s.start.plusDays(plan.optInt("days", 30));
        m.subs.add(s);
    }

    private static boolean active(Sub s) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(s.start) && now.isBefore(s.end);
    }

    /** The series a content belongs to, or the content itself. */
    private JSONObject base(JSONObject c) throws JSONException {
        return c.has("seriesOf") ? contents.get(c.getInt("seriesOf")) : c;
    }

    private int parentOf(int menuId) throws JSONException {
        JSONObject menu = menus.get(menuId);
        return menu == null || menu.optInt("parentId") == 0 ? menuId : menu.getInt("parentId");
    }

    private boolean free(JSONObject c) throws JSONException {
        int menuId = base(c).getInt("menuId");
        for (int id : new int[]{menuId, parentOf(menuId)}) {
            JSONObject menu = menus.get(id);
            if (menu != null && (menu.optString("label").contains(FREE) || menu.optString("name").contains(FREE))) return true;
        }
        return false;
    }

    private boolean covered(Member m, JSONObject c) throws JSONException {
        int menuId = base(c).getInt("menuId"), parent = parentOf(menuId);
        for (Sub s : m.subs) {
            if (!active(s)) continue;
            for (int id : ints(plans.get(s.planId).getJSONArray("menus"))) if (id == menuId || id == parent) return true;
        }
        return false;
    }

    /** Contents shown in lists and searches (series episodes are reached through their series). */
    private List<JSONObject> listed() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : contents.values()) if (!c.has("seriesOf")) out.add(c);
        return out;
    }

    private static boolean matches(JSONObject c, String kw) throws JSONException {
        String k = kw.toLowerCase(Locale.ROOT);
        return c.getString("name").toLowerCase(Locale.ROOT).contains(k) || c.optString("englishName").toLowerCase(Locale.ROOT).contains(k);
    }

    private JSONObject menuJson(JSONObject menu) throws JSONException {
        JSONObject o = resolved(menu);
        o.put("parentMenuId", menu.optInt("parentId"));
        o.put("enabledFlag", 1);
        o.put("imageUrl", menu.optString("imageUrl", "https://img.example/menu/" + menu.getInt("menuId") + ".png"));
        o.put("startSellTime", o.optString("startSellTime")).put("endSellTime", o.optString("endSellTime"));
        return o;
    }

    private JSONArray contentArray(List<JSONObject> list, Member m) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list) out.put(contentJson(c, m));
        return out;
    }

    private JSONObject contentJson(JSONObject c, Member m) throws JSONException {
        int id = c.getInt("contentId"), menuId = c.getInt("menuId"), parentId = parentOf(menuId);
        JSONObject menu = menus.get(menuId), parent = menus.get(parentId);
        JSONObject o = copy(c, "urls", "epg", "msgError", "episodes", "chat", "seriesOf", "streamType", "watchMaxTime");
        // The flat menu shape: ContentObj reads parentMenuName and the sell times only from it.
        o.put("menuLayout", menu.getInt("layout")).put("menuName", menu.getString("name")).put("menuLabel", menu.optString("label")).put("menuDescription", menu.optString("description"))
                .put("parentMenuId", parentId).put("parentMenuName", parent.getString("name"));
        for (String k : new String[]{"description", "startDate", "endDate", "startSellTime", "endSellTime", "englishName", "runtime", "director",
                "actor", "actress", "releaseYear", "region", "trailerStreamingUrl", "filmRatingSystem", "filmGenre", "contentNumber", "needPassword"})
            if (!o.has(k)) o.put(k, "");
        if (!o.has("imageUrl")) o.put("imageUrl", "https://img.example/content/" + id + ".jpg");
        if (!o.has("tvImageUrl")) o.put("tvImageUrl", "https://img.example/content/" + id + "_tv.jpg");
        if (!o.has("tags")) o.put("tags", new JSONArray());
        o.put("concert", c.optBoolean("concert")).put("liveContentType", c.optInt("liveContentType")).put("authorizedPlatform", "Android Phone,Android TV,iOS");
        o.put("favourite", m != null && m.favourites.contains(id) ? "Y" : "N");
        o.put("vodLastActiveTime", m == null ? 0L : m.resume.getOrDefault(id, 0L));
        o.put("isChattingRoomOpen", c.optBoolean("chat"));
        if (c.optBoolean("chat"))
            o.put("contentChatroom", new JSONObject().put("wsUrl", chatUrl()).put("subscribe", "/topic/chat/" + id).put("send", "/app/chat/" + id));
        if (c.has("episodes")) {
            JSONArray kids = new JSONArray();
            for (int e : ints(c.getJSONArray("episodes"))) {
                JSONObject ep = contents.get(e);
                kids.put(new JSONObject().put("childContentId", e).put("childStreamingId", ep.getInt("streamingId")).put("name", ep.getString("name")));
            }
            o.put("contentSeriesChildContents", kids);
        }
        return o;
    }

    /** The programs of a channel on one day, generated from its "epg" slots (start time, name). */
    private List<JSONObject> programs(JSONObject c, LocalDate day) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray epg = c.optJSONArray("epg");
        if (epg == null) return out;
        int cid = c.getInt("contentId"), menuId = c.getInt("menuId");
        for (int i = 0; i < epg.length(); i++) {
            String start = epg.getJSONArray(i).getString(0), end = i + 1 < epg.length() ? epg.getJSONArray(i + 1).getString(0) : "23:59";
            String name = epg.getJSONArray(i).getString(1);
            out.add(new JSONObject().put("programId", (int) (day.toEpochDay() % 10000) * 100000 + cid * 100 + i).put("name", name).put("programName", name)
                    .put("contentId", cid).put("contentName", c.getString("name")).put("menuId", menuId).put("menuName", menus.get(menuId).getString("name"))
                    .put("parentMenuId", parentOf(menuId)).put("date", day.toString()).put("start", start).put("end", end));
        }
        return out;
    }

    /** Decodes a programId (day % 10000, contentId, slot) back to its program, or null. */
    private JSONObject findProgram(int programId) throws JSONException {
        JSONObject c = contents.get(programId / 100 % 1000);
        if (c == null || programId < 0) return null;
        long today = LocalDate.now().toEpochDay(), day = today - today % 10000 + programId / 100000;
        if (day - today > 5000) day -= 10000;
        if (today - day > 5000) day += 10000;
        List<JSONObject> progs = programs(c, LocalDate.ofEpochDay(day));
        int slot = programId % 100;
        return slot < progs.size() && progs.get(slot).getInt("programId") == programId ? progs.get(slot) : null;
    }

    private static JSONObject programJson(JSONObject prog, Member m, boolean withDate) throws JSONException {
        JSONObject o = copy(prog, "date", "start", "end");
        o.put("reservation", m != null && m.bookings.contains(prog.getInt("programId")) ? "Y" : "N");
        String date = prog.getString("date");
        if (withDate) o.put("programDate", date).put("programBeginTime", date + " " + prog.getString("start")).put("programEndTime", date + " " + prog.getString("end"));
        else o.put("startDateTime", prog.getString("start")).put("endDateTime", prog.getString("end"));
        return o;
    }

    // ---------------------------------------------------------------- CpMpAP

    private synchronized String cpmp(String reqType, Map<String, String> p) {
        String id = "R" + (++seq);
        if (!data.optString("cpid").equals(p.get("CPID"))) return "RETCODE=" + id + ",401,CPID 錯誤";
        String code;
        try {
            code = new String(crypt(DES, Cipher.DECRYPT_MODE, desKey(), unb64(p.get("CODE"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "RETCODE=" + id + ",900,CODE 無法解密";
        }
        switch (reqType) {
            case "LoginAuthReq":
                for (Member m : members.values())
                    if (m.active && !m.loginCode.isEmpty() && m.loginCode.equals(code)) return cpmpOk(id, m.uuid + ",1," + signIn(m));
                return "RETCODE=" + id + ",101,登入碼錯誤";
            case "RegisterReq":
                if (!"NEW".equals(p.get("ACTION"))) return "RETCODE=" + id + ",902,ACTION 錯誤";
                for (Member m : members.values()) {
                    if (!m.active && code.equals(m.otp)) {
                        m.active = true;
                        m.usedOtp = m.otp;
                        m.otp = null;
                        return cpmpOk(id, m.uuid + ",1," + signIn(m));
                    }
                    if (m.active && code.equals(m.usedOtp)) return cpmpOk(id, m.uuid + ",0,此驗證碼已使用");
                }
                return "RETCODE=" + id + ",201,驗證碼錯誤";
            case "ReSendActivationOTPReq":
                for (Member m : members.values()) {
                    if (!m.account.equals(code)) continue;
                    if (m.active) return cpmpOk(id, m.uuid + ",0,此帳號已啟用");
                    m.otp = String.format("%06d", random.nextInt(1_000_000));
                    return cpmpOk(id, m.uuid + ",1,驗證碼已重新發送");
                }
                return "RETCODE=" + id + ",301,查無待啟用的帳號";
            case "ReGenerateTokenReq":
                for (Member m : members.values())
                    if (m.active && m.signedIn && !m.ssoToken.isEmpty() && m.ssoToken.equals(code)) return cpmpOk(id, m.uuid + "," + signIn(m));
                return "RETCODE=" + id + ",103,ssoToken 無效";
            default:
                return "RETCODE=" + id + ",404,未知的請求";
        }
    }

    private static String cpmpOk(String id, String payload) {
        return "RETCODE=" + id + ",000,OK," + payload;
    }

    /** Marks the member signed in (known by uuid, and by imsi for GT members) and issues a new ssoToken. */
    private String signIn(Member m) {
        m.signedIn = true;
        m.ssoToken = "sso-" + hex(12);
        return m.ssoToken;
    }

    // ---------------------------------------------------------------- SSO pages

    private synchronized String sso(String page, Map<String, String> p) throws JSONException {
        if (page.endsWith("_imei_no_support2.html") || page.equals("index3.html")) return signInPage("");   // the app's sign-in page
        switch (page) {
            case "login_submit": {
                String account = p.getOrDefault("account", "").trim(), password = p.getOrDefault("password", "");
                for (Member m : members.values()) {
                    if (m.active && m.ssoAccount.equals(account) && m.ssoPassword.equals(password)) {
                        String sso = signIn(m);
                        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登入成功</title><script>"
                                + "function getImei(){return " + JSONObject.quote(m.uuid + ",U") + ";}"
                                + "function getToken(){return " + JSONObject.quote(sso) + ";}</script></head><body><h1>登入成功</h1><p>"
                                + esc(m.nickname) + "，歡迎回來。</p></body></html>";
                    }
                }
                return signInPage("帳號或密碼錯誤");
            }
            case "subscription/month.jsp":
            case "subscription/count.jsp": {
                Member m = memberByToken(p.get("token"));
                if (m == null) return page("訂閱記錄", "<p>請先登入</p>");
                StringBuilder li = new StringBuilder("<ul>");
                boolean monthly = page.endsWith("month.jsp");
                for (Sub s : m.subs)
                    if (s.kind.equals(monthly ? "monthly" : "times"))
                        li.append("<li>").append(esc(plans.get(s.planId).getString("name"))).append("：").append(DT.format(s.start)).append(" ~ ").append(DT.format(s.end)).append("</li>");
                return page(monthly ? "月租記錄" : "計次記錄", li.append("</ul>").toString());
            }
            case "out/memberInfoSetting.jsp": {
                Member m = memberByToken(p.get("token"));
                return page("會員資料", m == null ? "<p>請先登入</p>" : "<p>帳號：" + esc(m.account) + "</p><p>暱稱：" + esc(m.nickname) + "</p><p>Email：" + esc(m.email) + "</p>");
            }
            default:
                return page("會員服務", "<p>" + esc(page) + "</p>");
        }
    }

    private Member memberByToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null || t.memberUuid == null ? null : members.get(t.memberUuid);
    }

    private static String signInPage(String error) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>會員登入</title></head><body>"
                + "<h1>會員登入</h1>" + (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/sso_site_v5/login_submit\"><label>帳號 <input name=\"account\"></label>"
                + "<label>密碼 <input type=\"password\" name=\"password\"></label><button type=\"submit\">登入</button></form></body></html>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- small utilities

    private boolean basicAuth(Headers h) throws JSONException {
        String expected = "Basic " + b64(data.getString("clientCredential").getBytes(StandardCharsets.UTF_8));
        return expected.equals(h.getFirst("Authorization"));
    }

    private SecretKeySpec desKey() throws JSONException {
        return new SecretKeySpec(Arrays.copyOf(data.getString("appSecret").getBytes(StandardCharsets.US_ASCII), 8), "DES");
    }

    private static byte[] crypt(String transformation, int mode, java.security.Key key, byte[] in) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        return cipher.doFinal(in);
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        return Base64.getMimeDecoder().decode(s == null ? "" : s.trim());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String header(Headers h, String name) {
        String v = h.getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Fail(400, "缺少參數 " + key);
        return v;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(req(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "參數 " + key + " 必須是數字");
        }
    }

    private static long longNum(Map<String, String> p, String key) {
        try {
            return Long.parseLong(req(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "參數 " + key + " 必須是數字");
        }
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int offset = p.containsKey("offset") ? Math.max(0, num(p, "offset")) : 0;
        int length = p.containsKey("length") ? Math.max(0, num(p, "length")) : list.size();
        return offset >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(offset, (int) Math.min(list.size(), (long) offset + length)));
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static int[] ints(JSONArray a) throws JSONException {
        int[] out = new int[a.length()];
        for (int i = 0; i < out.length; i++) out[i] = a.getInt(i);
        return out;
    }

    private static String now() {
        return DT.format(LocalDateTime.now());
    }

    /** "+N HH:mm[:ss]" / "-N HH:mm[:ss]" = today plus N days at that time; other strings are returned as they are. */
    private static String when(String s) {
        Matcher m = RELATIVE.matcher(s);
        if (!m.matches()) return s;
        String time = m.group(2).length() == 5 ? m.group(2) + ":00" : m.group(2);
        return LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + " " + time;
    }

    private static LocalDateTime at(String s) {
        return LocalDateTime.parse(when(s), DT);
    }

    private static boolean inWindow(String begin, String end) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(at(begin)) && now.isBefore(at(end));
    }

    /** A deep copy with relative dates resolved and the given keys left out. */
    private static JSONObject copy(JSONObject src, String... drop) throws JSONException {
        JSONObject o = resolved(src);
        for (String k : drop) o.remove(k);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static <T> T resolved(T v) throws JSONException {
        if (v instanceof String s) return (T) when(s);
        if (v instanceof JSONArray a) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < a.length(); i++) out.put(resolved(a.opt(i)));
            return (T) out;
        }
        if (v instanceof JSONObject o) {
            JSONObject out = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, resolved(o.opt(k)));
            }
            return (T) out;
        }
        return v;
    }

    // ---------------------------------------------------------------- chat: STOMP 1.2 over WebSocket

    /**
     * ws://127.0.0.1:PORT/websocket?contentId=..&username=..&token=..; CONNECT, SUBSCRIBE, SEND to
     * /app/X (delivered as MESSAGE to subscribers of /topic/X), UNSUBSCRIBE, DISCONNECT. A SEND to
     * destination "" is the client's heartbeat and is ignored.
     */
    static final class Chat extends WebSocketServer {
        private static final Pattern HEAD_END = Pattern.compile("\r?\n\r?\n");
        final CountDownLatch started = new CountDownLatch(1);
        private final Map<WebSocket, Session> sessions = new HashMap<>();
        private long messageId;

        static final class Session {
            String user = "Guest", contentId = "";
            final Map<String, String> subscriptions = new HashMap<>();   // subscription id -> destination
        }

        Chat(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        synchronized List<String> subscribers(String topic) {
            List<String> out = new ArrayList<>();
            sessions.values().forEach(s -> s.subscriptions.values().forEach(d -> {
                if (d.equals(topic)) out.add(s.user);
            }));
            return out;
        }

        @Override
        public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
            String resource = handshake.getResourceDescriptor();
            int q = resource.indexOf('?');
            if (!(q < 0 ? resource : resource.substring(0, q)).equals("/websocket")) {
                conn.close(1008, "unknown path");
                return;
            }
            Map<String, String> query = form(q < 0 ? "" : resource.substring(q + 1));
            Session s = new Session();
            if (!query.getOrDefault("username", "").isEmpty()) s.user = query.get("username");
            s.contentId = query.getOrDefault("contentId", "");
            sessions.put(conn, s);
        }

        @Override
        public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
            sessions.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) started.countDown();
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
        }

        @Override
        public synchronized void onMessage(WebSocket conn, String message) {
            Session s = sessions.get(conn);
            if (s == null) return;
            for (String frame : message.split("\0")) {
                String f = frame.replaceFirst("^[\r\n]+", "");
                try {
                    if (!f.isEmpty()) frame(conn, s, f);
                } catch (JSONException e) {
                    send(conn, "ERROR", "message:bad frame", "");
                }
            }
        }

        private void frame(WebSocket conn, Session s, String frame) throws JSONException {
            Matcher end = HEAD_END.matcher(frame);
            boolean hasBody = end.find();
            String head = (hasBody ? frame.substring(0, end.start()) : frame).replace("\r", ""), body = hasBody ? frame.substring(end.end()) : "";
            String[] lines = head.split("\n");
            Map<String, String> h = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) h.putIfAbsent(lines[i].substring(0, c), unescape(lines[i].substring(c + 1)));
            }
            String dest = h.getOrDefault("destination", "");
            switch (lines[0].trim()) {
                case "CONNECT":
                case "STOMP":
                    send(conn, "CONNECTED", "version:1.2\nheart-beat:0,0\nserver:replacement-chat", "");
                    break;
                case "SUBSCRIBE":
                    s.subscriptions.put(h.getOrDefault("id", dest), dest);
                    break;
                case "UNSUBSCRIBE":
                    s.subscriptions.remove(h.getOrDefault("id", ""));
                    break;
                case "SEND":
                    if (dest.isEmpty()) break;   // heartbeat
                    String topic = dest.startsWith("/app/") ? "/topic/" + dest.substring(5) : dest, text;
                    String type = "CHAT";
                    try {
                        JSONObject in = new JSONObject(body);
                        text = in.optString("message", in.optString("content"));
                        type = in.optString("type", "CHAT");
                    } catch (JSONException e) {
                        text = body;
                    }
                    String out = new JSONObject().put("message", text).put("type", type).put("sender", s.user).toString();
                    sessions.forEach((c, other) -> other.subscriptions.forEach((id, d) -> {
                        if (d.equals(topic) && c.isOpen())
                            send(c, "MESSAGE", "destination:" + topic + "\nsubscription:" + id + "\nmessage-id:" + (++messageId) + "\ncontent-type:application/json", out);
                    }));
                    break;
                case "DISCONNECT":
                    if (h.containsKey("receipt")) send(conn, "RECEIPT", "receipt-id:" + h.get("receipt"), "");
                    conn.close(1000, "bye");
                    return;
                default:
                    send(conn, "ERROR", "message:unknown command", "");
                    return;
            }
            if (h.containsKey("receipt")) send(conn, "RECEIPT", "receipt-id:" + h.get("receipt"), "");
        }

        private static void send(WebSocket conn, String command, String headers, String body) {
            conn.send(command + "\n" + headers + "\n\n" + body + "\0");
        }

        private static String unescape(String v) {
            return v.replace("\\c", ":").replace("\\n", "\n").replace("\\r", "\r").replace("\\\\", "\\");
        }
    }
}
