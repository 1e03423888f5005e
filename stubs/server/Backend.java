// Backend stand-in (not the real service): a small HTTP server on loopback that answers the app's /<Name>.aspx calls
// (form POST, urlencoded or multipart, and GET) from state it keeps in memory: users, tokens, verification codes
// (printed to its log instead of an SMS), measurements, records, uploads. The catalogue (constants, areas, foods,
// sports, drugs, doctors, news, notices, ads, columns, apps, info texts, version) comes from seed.json beside it.
// Answers are JSON {ret, msg, ...}; ret 0 = done, 1 = refused (bad input, wrong password/code), 2 = not logged in.
// Run on its own: java server.Backend [port]. In-process: Backend.start() sets the system property jinmoer.url.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Backend {
    /** The system property URLConnection reads for its base address. */
    public static final String PROPERTY = "jinmoer.url";
    /** Optional system property: the seed file to load instead of stubs/server/seed.json. */
    public static final String SEED_PROPERTY = "jinmoer.seed";

    private static Backend running;

    // ------------------------------------------------------------------ running it

    /** Starts the stand-in on a free loopback port (once per class loader), sets jinmoer.url, returns the base URL. */
    public static synchronized String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (running == null) {
            try {
                running = new Backend(port, false);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        System.setProperty(PROPERTY, running.base);
        return running.base;
    }

    /** The running stand-in (started if it is not). */
    public static synchronized Backend get() {
        start();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend b = new Backend(port, true);
        running = b;
        System.setProperty(PROPERTY, b.base);
        System.out.println("[server] backend stand-in at " + b.base + "  (app setting: -D" + PROPERTY + "=" + b.base + ")");
    }

    // ------------------------------------------------------------------ accessors for tests and the start

    public String baseUrl() {
        return base;
    }

    /** The last verification code sent to a phone (null if none is pending). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The version GetVersion offers. */
    public synchronized int versionCode() {
        return version.get("code").getAsInt();
    }

    public synchronized void setVersion(int code, String name) {
        version.addProperty("code", code);
        version.addProperty("name", name);
    }

    /** The newest token issued to a phone's user (null if not logged in). */
    public synchronized String tokenOf(String phone) {
        U u = byPhone(phone);
        return u == null ? null : u.lastToken;
    }

    /** Runs one endpoint in-process as if called over HTTP; key/value pairs as params. Returns the JSON text. */
    public String call(String name, String... keyValues) {
        Request r = new Request(name);
        for (int i = 0; i + 1 < keyValues.length; i += 2) r.params.put(keyValues[i], keyValues[i + 1]);
        return gson.toJson(answer(r));
    }

    /** Forgets all users, records and uploads' references; reloads the seed. */
    public synchronized void reset() {
        loadSeed();
    }

    // ------------------------------------------------------------------ state

    private static class U {
        String uid;
        String lastToken;
        JsonObject p = new JsonObject();                         // profile, sent as GetConstant "info"
        TreeMap<String, double[]> sugar = new TreeMap<>();       // day -> 8 slots, 0 = empty
        TreeMap<String, Double> weight = new TreeMap<>();
        TreeMap<String, Double> cruorin = new TreeMap<>();
        TreeMap<String, JsonObject> bp = new TreeMap<>();        // day#period -> reading
        TreeMap<String, Integer> bloodfat = new TreeMap<>();
        List<JsonObject> foods = new ArrayList<>(), sports = new ArrayList<>(), drugs = new ArrayList<>(),
                remarks = new ArrayList<>(), pictures = new ArrayList<>(), feedback = new ArrayList<>(),
                guestbooks = new ArrayList<>(), consultations = new ArrayList<>(), points = new ArrayList<>();
        TreeSet<String> reminds = new TreeSet<>();               // "HH:mm"
        TreeMap<String, int[]> drugFlags = new TreeMap<>();      // day -> flags of the 4 slots
        LinkedHashSet<Integer> follows = new LinkedHashSet<>();
        Set<String> pointDays = new HashSet<>();                 // rule#day already rewarded
        int balance;
    }

    private static final String[] SUGAR_SLOTS = {"kf", "zch", "wq", "wh", "wcq", "wch", "sq", "lc"};
    private static final String[] MEALS = {"zc", "swjc", "wc", "xwjc", "wanc", "wsjc"};
    private static final String[] DRUG_SLOTS = {"早餐", "午餐", "晚餐", "睡前"};
    private static final String[] PROFILE_TEXT = {"nickname", "birthday", "confirmed", "bp", "bloodfat", "cruorin",
            "currsymptom", "complication", "mergesymptom"};
    private static final String[] PROFILE_INT = {"sex", "usertype", "stature", "activitylevel", "treatment",
            "sugartype", "ifsmoke", "medicalhistory"};
    private static final String[] PROFILE_NUM = {"weight", "abdominal", "waistline"};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;
    private final Path files;
    private final boolean verbose;
    private final Map<String, Handler> handlers = new HashMap<>();

    private JsonObject seed, version;
    private Map<String, U> users, tokens;
    private Map<String, String> codes;
    private Set<String> verified;
    private List<JsonObject> doctors, columns, posts;
    private Map<Integer, List<JsonObject>> comments;
    private Map<Integer, LinkedHashSet<String>> members;
    private Set<String> votes;
    private Map<Integer, Integer> newsReads;
    private int nextId;

    private Backend(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        files = Files.createTempDirectory("jinmoer-server");
        files.toFile().deleteOnExit();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        registerHandlers();
        loadSeed();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    private synchronized void loadSeed() {
        String text;
        try {
            text = new String(readSeed(), StandardCharsets.UTF_8).replace("\"@/", "\"" + base + "/");
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
        seed = JsonParser.parseString(text).getAsJsonObject();
        version = seed.getAsJsonObject("version").deepCopy();
        users = new LinkedHashMap<>();
        tokens = new HashMap<>();
        codes = new HashMap<>();
        verified = new HashSet<>();
        comments = new HashMap<>();
        members = new HashMap<>();
        votes = new HashSet<>();
        newsReads = new HashMap<>();
        nextId = 1000;
        doctors = objects(seed.getAsJsonArray("doctors"));
        columns = objects(seed.getAsJsonArray("columns"));
        posts = new ArrayList<>();
        for (JsonObject post : objects(seed.getAsJsonArray("posts"))) {
            post.addProperty("id", ++nextId);
            posts.add(post);
        }
        for (JsonObject su : objects(seed.getAsJsonArray("users"))) {
            newUser(su.get("phone").getAsString(), su.get("password").getAsString(),
                    su.get("nickname").getAsString(), su.get("sex").getAsInt());
        }
    }

    private byte[] readSeed() throws IOException {
        String prop = System.getProperty(SEED_PROPERTY);
        if (prop != null) return Files.readAllBytes(Paths.get(prop));
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in != null) return Request.readAll(in);
        }
        List<Path> tries = new ArrayList<>();
        tries.add(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json"));
        try {
            Path classes = Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path p = classes; p != null; p = p.getParent()) tries.add(p.resolve("stubs/server/seed.json"));
        } catch (URISyntaxException | RuntimeException ignored) {
            // no code source: only the working directory is tried
        }
        for (Path p : tries) if (Files.isRegularFile(p)) return Files.readAllBytes(p);
        throw new IOException("seed.json: tried " + tries);
    }

    // ------------------------------------------------------------------ HTTP

    private interface Handler {
        JsonObject handle(Request r, U u);
    }

    private static class Refused extends RuntimeException {
        final int ret;

        Refused(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private static Refused fail(String msg) {
        return new Refused(1, msg);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/Appraise.aspx")) {               // the symptom assessment page (HealthPingGu, a WebView)
                send(ex, 200, "text/html;charset=UTF-8",
                        "<html><body><h3>糖尿病症状评估</h3></body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/AppGroom.aspx")) {   // the 推荐App page the 我的 tab opens in a WebView
                StringBuilder html = new StringBuilder("<html><body><h3>推荐App</h3>");
                for (JsonObject a : objects(seed.getAsJsonArray("apps"))) {
                    html.append("<p><a href=\"").append(str(a, "azurl")).append("\">").append(str(a, "name"))
                            .append("</a> ").append(str(a, "intro")).append("</p>");
                }
                send(ex, 200, "text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".aspx")) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
                Request r = Request.read(ex, name);
                JsonObject out = answer(r);
                if (verbose) System.out.println("[server] " + name + " " + r.params.keySet() + " -> ret " + out.get("ret"));
                send(ex, out.get("ret").getAsInt() == 404 ? 404 : 200, "application/json;charset=UTF-8",
                        gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                Path f = files.resolve(path.substring(7)).normalize();
                if (!f.startsWith(files) || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, contentType(f.toString()), Files.readAllBytes(f));
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", picture(path));
            } else if (path.startsWith("/page/")) {
                String title = path.substring(6);
                send(ex, 200, "text/html;charset=UTF-8",
                        ("<html><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    /** A small PNG for a catalogue picture, coloured from its name. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(path.hashCode() & 0xffffff);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The package the version offer points at: as long as the version says, made from its name and notes. */
    private synchronized byte[] apk() {
        byte[] text = (version.get("name").getAsString() + "\n" + version.get("intro").getAsString())
                .getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[version.get("size").getAsInt()];
        for (int i = 0; i < out.length; i++) out[i] = text[i % text.length];
        return out;
    }

    private synchronized JsonObject answer(Request r) {
        Handler h = handlers.get(r.name);
        if (h == null) return envelope(404, "没有这个接口: " + r.name);
        try {
            U u = null;
            if (needsLogin.contains(r.name) || (optionalLogin.contains(r.name) && !r.token().isEmpty())) u = user(r);
            JsonObject out = h.handle(r, u);
            if (!out.has("ret")) {
                JsonObject env = envelope(0, "成功");
                for (Map.Entry<String, JsonElement> e : out.entrySet()) env.add(e.getKey(), e.getValue());
                out = env;
            }
            return out;
        } catch (Refused e) {
            return envelope(e.ret, e.getMessage());
        }
    }

    private static JsonObject envelope(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(String msg) {
        return envelope(0, msg);
    }

    private U user(Request r) {
        String t = r.token();
        if (t.isEmpty()) throw new Refused(2, "请先登录");
        U u = tokens.get(t);
        if (u == null) throw new Refused(2, "登录已失效，请重新登录");
        return u;
    }

    private final Set<String> needsLogin = new HashSet<>();
    private final Set<String> optionalLogin = new HashSet<>();

    private void on(String name, Handler h) {
        handlers.put(name, h);
    }

    private void onUser(String name, Handler h) {
        needsLogin.add(name);
        handlers.put(name, h);
    }

    private void onMaybeUser(String name, Handler h) {
        optionalLogin.add(name);
        handlers.put(name, h);
    }

    // ------------------------------------------------------------------ parameter helpers

    private static String need(Request r, String key, String msg) {
        String v = r.get(key);
        if (v.isEmpty()) throw fail(msg);
        return v;
    }

    private static String day(Request r, String key) {
        String v = r.get(key);
        try {
            return LocalDate.parse(v).toString();
        } catch (DateTimeParseException e) {
            throw fail("日期格式不正确");
        }
    }

    private static double number(Request r, String key, String msg) {
        try {
            return Double.parseDouble(r.get(key));
        } catch (NumberFormatException e) {
            throw fail(msg);
        }
    }

    private static int integer(Request r, String key, String msg) {
        try {
            return Integer.parseInt(r.get(key));
        } catch (NumberFormatException e) {
            throw fail(msg);
        }
    }

    private static int integer(Request r, String key, int dflt) {
        try {
            return Integer.parseInt(r.get(key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static double round1(double d) {
        return Math.round(d * 10) / 10.0;
    }

    private static boolean inRange(String day, String from, String to) {
        return day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    private JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o.deepCopy());
        return a;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Pages a list by pn (from 1) and ps into out.results, with out.pagecount. */
    private JsonObject page(List<JsonObject> list, Request r, int defaultSize, JsonObject out) {
        int pn = Math.max(1, integer(r, "pn", 1));
        int ps = Math.max(1, integer(r, "ps", defaultSize));
        int from = Math.min(list.size(), (pn - 1) * ps);
        out.addProperty("pagecount", (list.size() + ps - 1) / ps);
        out.add("results", array(list.subList(from, Math.min(list.size(), from + ps))));
        return out;
    }

    private JsonObject results(List<JsonObject> list) {
        JsonObject o = new JsonObject();
        o.add("results", array(list));
        return o;
    }

    private JsonObject catalogueItem(String list, String id, String msg) {
        for (JsonObject o : objects(seed.getAsJsonArray(list))) if (str(o, "id").equals(id)) return o;
        throw fail(msg);
    }

    /** Stores an uploaded part and answers its URL. */
    private String store(Request.Part part) {
        String ext = "";
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0) ext = part.fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String name = (++nextId) + ext;
        try {
            Files.write(files.resolve(name), part.data);
        } catch (IOException e) {
            throw fail("文件保存失败");
        }
        return base + "/files/" + name;
    }

    private Request.Part file(Request r, String key) {
        Request.Part p = r.files.get(key);
        if (p == null && !r.files.isEmpty()) p = r.files.values().iterator().next();
        if (p == null || p.data.length == 0) throw fail("请选择文件");
        return p;
    }

    /** Points for a kind of record, once per kind and day. */
    private void reward(U u, String rule) {
        JsonObject ru = seed.getAsJsonObject("rules").getAsJsonObject(rule);
        if (ru == null || !u.pointDays.add(rule + "#" + today())) return;
        u.balance += ru.get("amount").getAsInt();
        JsonObject e = new JsonObject();
        e.addProperty("rulename", str(ru, "rulename"));
        e.addProperty("amount", ru.get("amount").getAsInt());
        e.addProperty("balance", u.balance);
        e.addProperty("gentime", today());
        u.points.add(0, e);
    }

    // ------------------------------------------------------------------ users

    private U byPhone(String phone) {
        for (U u : users.values()) if (str(u.p, "phone").equals(phone)) return u;
        return null;
    }

    private U newUser(String phone, String password, String nickname, int sex) {
        U u = new U();
        u.uid = String.valueOf(++nextId);
        u.p.addProperty("uid", u.uid);
        u.p.addProperty("phone", phone);
        u.p.addProperty("password", password);
        u.p.addProperty("nickname", nickname);
        u.p.addProperty("header", "");
        for (String k : PROFILE_TEXT) if (!u.p.has(k)) u.p.addProperty(k, "");
        for (String k : PROFILE_INT) u.p.addProperty(k, 0);
        for (String k : PROFILE_NUM) u.p.addProperty(k, 0);
        u.p.addProperty("sex", sex);
        u.p.addProperty("ifsmoke", -1);
        u.p.addProperty("medicalhistory", -1);
        users.put(u.uid, u);
        reward(u, "register");
        return u;
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        verified.remove(phone);
        System.out.println("[server] SMS to " + phone + ": 您的验证码是 " + code);
        return code;
    }

    private JsonArray chosen(String constant, String ids) {
        JsonArray out = new JsonArray();
        if (ids.isEmpty()) return out;
        Set<String> want = new HashSet<>();
        for (String id : ids.split(",")) want.add(id.trim());
        for (JsonObject o : objects(seed.getAsJsonObject("constants").getAsJsonArray(constant))) {
            if (want.contains(str(o, "id"))) out.add(o);
        }
        return out;
    }

    private JsonObject info(U u) {
        JsonObject info = u.p.deepCopy();
        info.remove("password");
        return info;
    }

    // ------------------------------------------------------------------ the endpoints

    private void registerHandlers() {
        // --- start-up and catalogue
        on("ListConstant", (r, u) -> {
            JsonArray a = seed.getAsJsonObject("constants").getAsJsonArray(need(r, "name", "缺少name"));
            if (a == null) throw fail("没有这个列表: " + r.get("name"));
            JsonObject o = new JsonObject();
            o.add("results", a.deepCopy());
            return o;
        });
        on("GetVersion", (r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", version.get("code").getAsInt());
            o.addProperty("name", str(version, "name"));
            o.addProperty("intro", str(version, "intro"));
            o.addProperty("android", base + "/download/" + str(version, "file"));
            o.addProperty("androidsize", version.get("size").getAsInt());
            return o;
        });
        on("GetArea", (r, u) -> {
            JsonObject o = new JsonObject();
            o.add("results", seed.getAsJsonArray("areas").deepCopy());
            return o;
        });
        on("AdvertiseList", (r, u) -> {
            JsonObject o = new JsonObject();
            o.add("advertises", seed.getAsJsonArray("advertises").deepCopy());
            return o;
        });
        on("NewsList", (r, u) -> {
            String type = r.get("typeid");
            List<JsonObject> list = filter(articles("news"), n -> type.isEmpty() || str(n, "typeid").equals(type));
            list.sort(Comparator.comparing((JsonObject n) -> str(n, "gentime")).reversed());
            for (JsonObject n : list) n.remove("content");
            return page(list, r, 10, new JsonObject());
        });
        on("NewsDetail", (r, u) -> detail("news", r));
        on("NoticeList", (r, u) -> {
            List<JsonObject> list = articles("notices");
            list.sort(Comparator.comparing((JsonObject n) -> str(n, "gentime")).reversed());
            for (JsonObject n : list) n.remove("content");
            return page(list, r, 100, new JsonObject());
        });
        on("NoticeDetail", (r, u) -> detail("notices", r));
        on("GetInfo", (r, u) -> {
            JsonElement text = seed.getAsJsonObject("infos").get(need(r, "id", "缺少id"));
            if (text == null) throw fail("没有这条信息");
            JsonObject item = new JsonObject();
            item.addProperty("id", r.get("id"));
            item.add("intro", text);
            return results(List.of(item));
        });
        on("ListApp", (r, u) -> results(objects(seed.getAsJsonArray("apps"))));

        // --- account
        on("Login", (r, u) -> {
            String phone = need(r, "phone", "请输入手机号码");
            U x = byPhone(phone);
            if (x == null) throw fail("该手机号未注册");
            if (!str(x.p, "password").equals(r.get("password"))) throw fail("密码错误");
            x.lastToken = newToken();
            tokens.put(x.lastToken, x);
            JsonObject o = ok("登录成功");
            o.addProperty("uid", x.uid);
            o.addProperty("token", x.lastToken);
            o.addProperty("nickname", str(x.p, "nickname"));
            return o;
        });
        onUser("LoginOut", (r, u) -> {
            tokens.remove(r.token());
            return ok("已退出登录");
        });
        on("Reg", (r, u) -> {
            String phone = r.get("phone");
            checkPhone(phone);
            String pwd = need(r, "password", "请输入密码");
            if (byPhone(phone) != null) throw fail("该手机号已注册");
            String nick = r.get("nickname").isEmpty() ? "用户" + phone : r.get("nickname");
            U x = newUser(phone, pwd, nick, integer(r, "sex", 1));
            JsonObject o = ok("注册成功");
            o.addProperty("uid", x.uid);
            return o;
        });
        on("VerificationSend", (r, u) -> {
            String phone = r.get("phone");
            checkPhone(phone);
            if (byPhone(phone) != null) throw fail("该手机号已注册");
            sendCode(phone);
            return ok("验证码已发送");
        });
        on("VerificationSend0", (r, u) -> {
            String phone = r.get("phone");
            checkPhone(phone);
            if (byPhone(phone) == null) throw fail("该手机号未注册");
            sendCode(phone);
            return ok("验证码已发送");
        });
        on("VerificationConfirm", (r, u) -> {
            String phone = r.get("phone");
            String sent = codes.get(phone);
            if (sent == null) throw fail("请先获取验证码");
            if (!sent.equals(r.get("code"))) throw fail("验证码错误");
            codes.remove(phone);
            verified.add(phone);
            return ok("验证成功");
        });
        on("PasswordEdit0", (r, u) -> {
            String phone = r.get("phone");
            U x = byPhone(phone);
            if (x == null) throw fail("该手机号未注册");
            if (!verified.contains(phone)) throw fail("请先验证手机号");
            x.p.addProperty("password", need(r, "password", "请输入新密码"));
            verified.remove(phone);
            for (Map.Entry<String, U> e : new ArrayList<>(tokens.entrySet())) if (e.getValue() == x) tokens.remove(e.getKey());
            return ok("密码修改成功");
        });
        onUser("GetConstant", (r, u) -> {
            JsonObject o = new JsonObject();
            o.add("info", info(u));
            o.add("types", chosen("sugartype", String.valueOf(u.p.get("sugartype").getAsInt())));
            o.add("currsymptoms", chosen("currsymptom", str(u.p, "currsymptom")));
            o.add("complications", chosen("complication", str(u.p, "complication")));
            o.add("mergesymptoms", chosen("mergesymptom", str(u.p, "mergesymptom")));
            o.add("pictures", array(u.pictures));
            return o;
        });
        onUser("EditBaseInfo", (r, u) -> {
            String nick = need(r, "nickname", "请输入昵称");
            String phone = r.get("phone");
            if (!phone.isEmpty() && !phone.equals(str(u.p, "phone"))) {
                checkPhone(phone);
                if (byPhone(phone) != null) throw fail("该手机号已注册");
                u.p.addProperty("phone", phone);
            }
            if (!r.get("password").isEmpty()) u.p.addProperty("password", r.get("password"));
            u.p.addProperty("nickname", nick);
            return ok("修改成功");
        });
        onUser("EditPersonInfo", (r, u) -> {
            if (r.params.containsKey("jysm") || !r.files.isEmpty()) return picture(r, u);
            int changed = 0;
            for (String k : PROFILE_TEXT) {
                if (r.params.containsKey(k)) {
                    u.p.addProperty(k, r.get(k));
                    changed++;
                }
            }
            for (String k : PROFILE_INT) {
                if (r.params.containsKey(k)) {
                    u.p.addProperty(k, integer(r, k, "数值格式不正确"));
                    changed++;
                }
            }
            for (String k : PROFILE_NUM) {
                if (r.params.containsKey(k)) {
                    u.p.addProperty(k, number(r, k, "数值格式不正确"));
                    changed++;
                }
            }
            if (changed == 0) throw fail("没有要修改的内容");
            return ok("修改成功");
        });
        onUser("UpdatePersonHeader", (r, u) -> {
            String url = store(file(r, "file"));
            u.p.addProperty("header", url);
            JsonObject o = ok("头像上传成功");
            o.addProperty("header", url);
            return o;
        });
        onUser("GuestbookSave", (r, u) -> {
            JsonObject f = new JsonObject();
            f.addProperty("intro", need(r, "intro", "请输入反馈内容"));
            f.addProperty("times", now());
            u.feedback.add(f);
            return ok("提交成功");
        });

        // --- blood sugar, score
        onUser("SugarSave", (r, u) -> {
            String d = day(r, "day");
            double amount = number(r, "amount", "请输入血糖值");
            int period = integer(r, "period", "时段不正确");
            if (amount <= 0) throw fail("请输入血糖值");
            if (period < 1 || period > SUGAR_SLOTS.length) throw fail("时段不正确");
            u.sugar.computeIfAbsent(d, k -> new double[SUGAR_SLOTS.length])[period - 1] = amount;
            reward(u, "sugar");
            return ok("保存成功");
        });
        onUser("SugarHistory", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, double[]> e : u.sugar.subMap(from, true, to, true).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("day", e.getKey());
                for (int i = 0; i < SUGAR_SLOTS.length; i++) o.addProperty(SUGAR_SLOTS[i], e.getValue()[i]);
                list.add(o);
            }
            return results(list);
        });
        onUser("ListDetail", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            JsonObject o = results(filter(u.points, p -> inRange(str(p, "gentime"), from, to)));
            o.addProperty("currentPoint", u.balance);
            return o;
        });

        // --- weight, HbA1c, blood pressure, blood fat
        onUser("WeightSave", (r, u) -> {
            String d = day(r, "day");
            double w = number(r, "weight", "请输入体重");
            if (w <= 0) throw fail("请输入体重");
            u.weight.put(d, w);
            if (d.equals(u.weight.lastKey())) u.p.addProperty("weight", w);
            reward(u, "weight");
            return ok("保存成功");
        });
        onUser("WeightHistory", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            double h = u.p.get("stature").getAsDouble() / 100;
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, Double> e : u.weight.subMap(from, true, to, true).entrySet()) {
                Map.Entry<String, Double> before = u.weight.lowerEntry(e.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("day", e.getKey());
                o.addProperty("weight", e.getValue());
                o.addProperty("BMI", h > 0 ? round1(e.getValue() / (h * h)) : 0);
                o.addProperty("variation", before == null ? 0 : round1(e.getValue() - before.getValue()));
                list.add(o);
            }
            return results(list);
        });
        onUser("CruorinSave", (r, u) -> {
            String d = day(r, "day");
            double a = number(r, "amount", "请输入糖化血红蛋白值");
            if (a <= 0) throw fail("请输入糖化血红蛋白值");
            u.cruorin.put(d, a);
            reward(u, "cruorin");
            return ok("保存成功");
        });
        onUser("CruorinHistory", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, Double> e : u.cruorin.subMap(from, true, to, true).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("day", e.getKey());
                o.addProperty("amount", e.getValue());
                list.add(o);
            }
            return results(list);
        });
        onUser("BpSave", (r, u) -> {
            String d = day(r, "day");
            // the app sends the systolic value as "hight"; it is answered as "high"
            double high = number(r, r.params.containsKey("hight") ? "hight" : "high", "请输入收缩压");
            double low = number(r, "low", "请输入舒张压");
            int period = integer(r, "period", "时段不正确");
            if (high <= 0 || low <= 0) throw fail("请输入血压值");
            if (period != 1 && period != 2) throw fail("时段不正确");
            JsonObject o = new JsonObject();
            o.addProperty("day", d);
            o.addProperty("high", high);
            o.addProperty("low", low);
            o.addProperty("period", period);
            u.bp.put(d + "#" + period, o);
            reward(u, "bp");
            return ok("保存成功");
        });
        onUser("BpHistory", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            return results(new ArrayList<>(u.bp.subMap(from + "#", true, to + "#9", true).values()));
        });
        onUser("BloodfatSave", (r, u) -> {
            String d = day(r, "day");
            int standard = integer(r, "standard", "请选择是否达标");
            if (standard != 1 && standard != 2) throw fail("请选择是否达标");
            u.bloodfat.put(d, standard);
            if (d.equals(u.bloodfat.lastKey())) u.p.addProperty("bloodfat", String.valueOf(standard));
            return ok("保存成功");
        });

        // --- diet
        on("FoodListclass", (r, u) -> results(objects(seed.getAsJsonArray("foodclasses"))));
        on("FoodListinfo", (r, u) -> {
            String cid = need(r, "cid", "缺少分类");
            return results(filter(objects(seed.getAsJsonArray("foods")), f -> str(f, "cid").equals(cid)));
        });
        onUser("FoodSave", (r, u) -> {
            JsonObject food = catalogueItem("foods", r.get("fid"), "没有这种食物");
            String d = day(r, "day");
            int period = integer(r, "period", "餐次不正确");
            double amount = number(r, "amount", "请输入食用量");
            if (period < 1 || period > MEALS.length) throw fail("餐次不正确");
            if (amount <= 0) throw fail("请输入食用量");
            JsonObject e = new JsonObject();
            e.addProperty("id", String.valueOf(++nextId));
            e.addProperty("fid", str(food, "id"));
            e.addProperty("fname", str(food, "name"));
            e.addProperty("picture", str(food, "picture"));
            e.addProperty("amount", amount);
            for (String k : new String[]{"caloric", "protein", "carbohydrate", "fattiness"}) {
                // the app sends what it worked out for the amount; without it the catalogue's per-100 g values count
                double v = r.get(k).isEmpty() ? food.get(k).getAsDouble() * amount / 100 : number(r, k, "营养数值不正确");
                e.addProperty(k, round1(v));
            }
            e.addProperty("type", r.get("type"));
            e.addProperty("day", d);
            e.addProperty("period", period);
            u.foods.add(e);
            reward(u, "food");
            return ok("保存成功");
        });
        onUser("FoodListdatail", (r, u) -> {
            String d = day(r, "day");
            JsonObject o = new JsonObject();
            for (int i = 0; i < MEALS.length; i++) {
                int period = i + 1;
                o.add(MEALS[i], array(filter(u.foods, f -> str(f, "day").equals(d) && f.get("period").getAsInt() == period)));
            }
            return o;
        });
        onUser("FoodHistory", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            TreeMap<String, JsonObject> days = new TreeMap<>();
            for (JsonObject f : u.foods) {
                if (!inRange(str(f, "day"), from, to)) continue;
                JsonObject sum = days.computeIfAbsent(str(f, "day"), k -> {
                    JsonObject s = new JsonObject();
                    s.addProperty("day", k);
                    s.addProperty("count", 0);
                    for (String n : new String[]{"caloric", "protein", "carbohydrate", "fattiness"}) s.addProperty(n, 0.0);
                    return s;
                });
                sum.addProperty("count", sum.get("count").getAsInt() + 1);
                for (String n : new String[]{"caloric", "protein", "carbohydrate", "fattiness"}) {
                    sum.addProperty(n, round1(sum.get(n).getAsDouble() + f.get(n).getAsDouble()));
                }
            }
            return results(new ArrayList<>(days.values()));
        });

        // --- sport
        onMaybeUser("SportListItem", (r, u) -> {
            JsonObject o = new JsonObject();
            o.add("items", seed.getAsJsonArray("sports").deepCopy());
            return o;
        });
        onUser("SportSave", (r, u) -> {
            JsonObject item = catalogueItem("sports", r.get("itemid"), "没有这个运动项目");
            String d = day(r, "day");
            String time = r.get("time");
            String digits = time.replaceAll("\\D", "");
            if (digits.isEmpty() || Integer.parseInt(digits) <= 0) throw fail("请选择运动时间");
            int minutes = Integer.parseInt(digits);
            JsonObject e = new JsonObject();
            e.addProperty("id", String.valueOf(++nextId));
            e.addProperty("itemid", str(item, "id"));
            e.addProperty("itemname", str(item, "name"));
            e.addProperty("name", str(item, "name"));
            e.addProperty("picture", str(item, "picture"));
            e.addProperty("sporttime", time);
            e.addProperty("minutes", minutes);
            e.addProperty("calories", round1(item.get("calories").getAsDouble() * minutes));
            e.addProperty("day", d);
            u.sports.add(e);
            reward(u, "sport");
            return ok("保存成功");
        });
        Handler sportRange = (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            JsonObject o = new JsonObject();
            o.add("items", array(filter(u.sports, s -> inRange(str(s, "day"), from, to))));
            return o;
        };
        onUser("SportHistoryAll", sportRange);
        onUser("SportHistory", sportRange);
        onUser("SportHistoryDay", (r, u) -> {
            String d = day(r, "day");
            JsonObject o = new JsonObject();
            o.add("items", array(filter(u.sports, s -> str(s, "day").equals(d))));
            return o;
        });
        onUser("SportDel", (r, u) -> {
            String id = r.get("id");
            if (!u.sports.removeIf(s -> str(s, "id").equals(id))) throw fail("没有这条运动记录");
            return ok("删除成功");
        });

        // --- medicines
        on("DrugListItem", (r, u) -> {
            String cat = r.get("category");
            return results(filter(objects(seed.getAsJsonArray("drugs")), d -> cat.isEmpty() || str(d, "category").equals(cat)));
        });
        onUser("DrugSave", (r, u) -> {
            JsonObject drug = catalogueItem("drugs", r.get("itemid"), "没有这种药品");
            int plantype = integer(r, "plantype", "用药时段不正确");
            if (plantype < 1 || plantype > DRUG_SLOTS.length) throw fail("用药时段不正确");
            String amount = need(r, "amount", "请选择用量");
            int hour = integer(r, "hour", "请选择时间"), minute = integer(r, "minute", "请选择时间");
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) throw fail("时间不正确");
            JsonObject e = new JsonObject();
            e.addProperty("id", String.valueOf(++nextId));
            e.addProperty("itemid", str(drug, "id"));
            e.addProperty("drugName", str(drug, "name"));
            e.addProperty("plantype", plantype);
            e.addProperty("amount", amount);
            e.addProperty("unit", r.get("unit").isEmpty() ? str(drug, "unitname") : r.get("unit"));
            e.addProperty("hour", String.format("%02d", hour));
            e.addProperty("minute", String.format("%02d", minute));
            e.addProperty("day", r.get("day"));
            u.drugs.add(e);
            return ok("保存成功");
        });
        onUser("DrugListRecord", (r, u) -> {
            JsonObject o = results(u.drugs);
            o.addProperty("remind", String.join(",", u.reminds));
            return o;
        });
        onUser("DrugDelRecord", (r, u) -> {
            String id = r.get("id");
            if (!u.drugs.removeIf(d -> str(d, "id").equals(id))) throw fail("没有这条用药记录");
            return ok("删除成功");
        });
        onUser("DrugSetItem", (r, u) -> {
            String t = clock(r);
            if (!u.reminds.add(t)) throw fail("该提醒时间已存在");
            return ok("设置成功");
        });
        onUser("DrugDelRemind", (r, u) -> {
            if (!u.reminds.remove(clock(r))) throw fail("没有这个提醒时间");
            return ok("删除成功");
        });
        onUser("DrugUpdateUsedflag", (r, u) -> {
            String d = day(r, "day");
            int plantype = integer(r, "plantype", "用药时段不正确");
            int flag = integer(r, "usedflag", "用药状态不正确");
            if (plantype < 1 || plantype > DRUG_SLOTS.length) throw fail("用药时段不正确");
            if (flag < 0 || flag > 2) throw fail("用药状态不正确");
            u.drugFlags.computeIfAbsent(d, k -> new int[DRUG_SLOTS.length])[plantype - 1] = flag;
            return ok("修改成功");
        });
        onUser("DrugListUsedflag", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, int[]> e : u.drugFlags.subMap(from, true, to, true).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("day", e.getKey());
                for (int i = 0; i < DRUG_SLOTS.length; i++) o.addProperty(DRUG_SLOTS[i], e.getValue()[i]);
                list.add(o);
            }
            return results(list);
        });

        // --- memos
        onUser("RemarkSave", (r, u) -> {
            JsonObject e = new JsonObject();
            e.addProperty("id", String.valueOf(++nextId));
            e.addProperty("day", day(r, "day"));
            e.addProperty("content", r.get("content"));
            e.addProperty("voice", "");
            u.remarks.add(e);
            JsonObject o = ok("保存成功");
            o.addProperty("id", str(e, "id"));
            return o;
        });
        onUser("RemarkUpdate", (r, u) -> {
            JsonObject e = remark(u, r.get("id"));
            if (!r.get("content").isEmpty()) e.addProperty("content", r.get("content"));
            if (!r.files.isEmpty()) e.addProperty("voice", store(file(r, "file")));
            JsonObject o = ok("保存成功");
            o.addProperty("voice", str(e, "voice"));
            return o;
        });
        onUser("RemarkHistory", (r, u) -> {
            String from = day(r, "from"), to = day(r, "to");
            return results(filter(u.remarks, m -> inRange(str(m, "day"), from, to)));
        });
        onUser("RemarkDel", (r, u) -> {
            u.remarks.remove(remark(u, r.get("id")));
            return ok("删除成功");
        });

        // --- doctors and consultations
        onMaybeUser("DoctorList", (r, u) -> {
            List<JsonObject> list;
            if (u != null) {
                list = filter(doctors, d -> u.follows.contains(d.get("id").getAsInt()));
            } else {
                String aid = r.get("aid"), kw = r.get("keywords"), service = r.get("service");
                int begin = integer(r, "pricebegin", 0), end = integer(r, "priceend", 0);
                list = filter(doctors, d -> {
                    if (!aid.isEmpty() && !str(d, "aid").equals(aid)) return false;
                    if (!service.isEmpty() && !("," + str(d, "service") + ",").contains("," + service + ",")) return false;
                    if (!kw.isEmpty() && !(str(d, "name") + str(d, "units") + str(d, "good") + str(d, "professionals")
                            + str(d, "title")).contains(kw)) return false;
                    if (!r.get("pricebegin").isEmpty()) {
                        String key = "2".equals(service) ? "consultp" : "3".equals(service) ? "consultv" : "consultt";
                        int price = d.get(key).getAsInt();
                        if (price < begin || (end > 0 && price > end)) return false;
                    }
                    return true;
                });
                // taxis 1: most evaluated first; otherwise the catalogue's order
                if ("1".equals(r.get("taxis"))) {
                    list.sort(Comparator.comparingInt((JsonObject d) -> d.getAsJsonArray("evaluations").size()).reversed());
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : list) out.add(doctorRow(d));
            return results(out);
        });
        onMaybeUser("DoctorInfo", (r, u) -> {
            JsonObject d = doctor(r.get("id"));
            JsonObject o = doctorRow(d);
            JsonArray ev = d.getAsJsonArray("evaluations");
            int[] levels = new int[5];
            for (JsonElement e : ev) levels[e.getAsJsonObject().get("level").getAsInt()]++;
            o.addProperty("evaluateall", ev.size());
            for (int i = 1; i <= 4; i++) o.addProperty("evaluate" + i, levels[i]);
            o.addProperty("mydoctor", u != null && u.follows.contains(d.get("id").getAsInt()) ? 1 : 0);
            o.add("results", ev.deepCopy());
            return o;
        });
        onUser("DoctorPatientSave", (r, u) -> {
            JsonObject d = doctor(r.get("id"));
            if (!u.follows.add(d.get("id").getAsInt())) throw fail("已关注该医生");
            return ok("关注成功");
        });
        onUser("DoctorPatientDelete", (r, u) -> {
            JsonObject d = doctor(r.get("id"));
            if (!u.follows.remove(d.get("id").getAsInt())) throw fail("还没有关注该医生");
            return ok("已取消关注");
        });
        onUser("ConsultationPhotoUpload", (r, u) -> upload(r));
        onUser("PatientGuestbookSave", (r, u) -> {
            JsonObject e = consultation(u, need(r, "intro", "请输入咨询内容"), r.get("files"));
            u.guestbooks.add(e);
            u.consultations.add(0, e);
            return ok("提交成功");
        });
        onUser("PatientGuestbookList", (r, u) -> results(u.guestbooks));
        onUser("ConsultationSave", (r, u) -> {
            JsonObject d = doctor(r.get("did"));
            JsonObject e = consultation(u, need(r, "intro", "请输入咨询内容"), r.get("files"));
            for (String k : new String[]{"name", "title", "units", "photo"}) e.add(k, d.get(k));
            e.addProperty("did", d.get("id").getAsInt());
            e.addProperty("class", r.get("class"));
            e.addProperty("pay", integer(r, "pay", 0));
            e.addProperty("moneys", r.get("moneys"));
            u.consultations.add(0, e);
            return ok("提交成功");
        });
        onUser("ConsultationList", (r, u) -> page(u.consultations, r, 20, new JsonObject()));

        // --- community
        on("CommunityColumn", (r, u) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : columns) list.add(columnRow(c));
            return results(list);
        });
        on("CommunityColumnInfo", (r, u) -> {
            JsonObject c = column(r.get("id"));
            JsonObject o = columnRow(c);
            o.add("intro", c.get("intro"));
            o.add("leader", c.get("leader"));
            return o;
        });
        on("CommunityArticleGroom", (r, u) -> {
            List<JsonObject> list = filter(posts, p -> p.get("groom").getAsInt() == 1);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : list) out.add(postRow(p));
            return results(out);
        });
        on("CommunityArticleEssence", (r, u) -> {
            int cid = column(r.get("id")).get("id").getAsInt();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : posts) {
                if (p.get("cid").getAsInt() == cid && p.get("essence").getAsInt() == 1) out.add(postRow(p));
            }
            return results(out);
        });
        on("CommunityArticle", (r, u) -> {
            int cid = column(r.get("id")).get("id").getAsInt();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : posts) if (p.get("cid").getAsInt() == cid) out.add(postRow(p));
            out.sort(Comparator.comparing((JsonObject p) -> str(p, "times")).reversed());
            return page(out, r, 10, new JsonObject());
        });
        on("CommunityArticleIntro", (r, u) -> {
            JsonObject p = post(r.get("id"));
            JsonObject o = postRow(p);
            List<JsonObject> list = new ArrayList<>(comments.getOrDefault(p.get("id").getAsInt(), new ArrayList<>()));
            return page(list, r, 10, o);
        });
        onUser("CommunityUser", (r, u) -> {
            JsonObject c = column(r.get("id"));
            JsonObject o = new JsonObject();
            o.addProperty("member", membersOf(c).contains(u.uid) ? 1 : 0);
            return o;
        });
        onUser("CommunityUserJoin", (r, u) -> {
            if (!membersOf(column(r.get("id"))).add(u.uid)) throw fail("您已加入该圈子");
            return ok("加入成功");
        });
        onUser("CommunityUserOut", (r, u) -> {
            if (!membersOf(column(r.get("id"))).remove(u.uid)) throw fail("您还没有加入该圈子");
            return ok("已退出圈子");
        });
        on("CommunityUserAll", (r, u) -> {
            List<JsonObject> list = new ArrayList<>();
            for (String uid : membersOf(column(r.get("id")))) {
                U m = users.get(uid);
                JsonObject o = new JsonObject();
                o.addProperty("uid", uid);
                o.add("nickname", m.p.get("nickname"));
                o.add("header", m.p.get("header"));
                list.add(o);
            }
            return results(list);
        });
        onUser("CommunityArticlePhotoUpload", (r, u) -> upload(r));
        onUser("CommunityArticleSave", (r, u) -> {
            JsonObject c = column(r.get("cid"));
            String title = need(r, "title", "请输入标题");
            String intro = need(r, "intro", "请输入内容");
            int id = integer(r, "id", 0);
            JsonObject p;
            if (id != 0) {
                p = post(String.valueOf(id));
                if (!str(p, "uid").equals(u.uid)) throw fail("只能修改自己的帖子");
            } else {
                p = new JsonObject();
                p.addProperty("id", ++nextId);
                p.addProperty("uid", u.uid);
                p.addProperty("good", 0);
                p.addProperty("bad", 0);
                p.addProperty("essence", 0);
                p.addProperty("groom", 0);
                p.addProperty("times", now());
                posts.add(p);
            }
            p.add("cid", c.get("id"));
            p.addProperty("title", title);
            p.addProperty("intro", intro);
            p.addProperty("describe", r.get("describe").isEmpty() ? intro : r.get("describe"));
            p.addProperty("files", r.get("files"));
            p.add("author", u.p.get("nickname"));
            p.add("header", u.p.get("header"));
            JsonObject o = ok("发布成功");
            o.add("id", p.get("id"));
            return o;
        });
        onUser("CommunityDiscussSave", (r, u) -> {
            JsonObject p = post(r.get("id"));
            JsonObject c = new JsonObject();
            c.add("dauthor", u.p.get("nickname"));
            c.addProperty("dintro", need(r, "intro", "请输入评论内容"));
            c.add("dphoto", u.p.get("header"));
            c.addProperty("dtimes", now());
            comments.computeIfAbsent(p.get("id").getAsInt(), k -> new ArrayList<>()).add(c);
            return ok("评论成功");
        });
        onUser("CommunityEvaluate", (r, u) -> {
            JsonObject p = post(r.get("id"));
            int estate = integer(r, "estate", "评价不正确");
            if (estate != 0 && estate != 1) throw fail("评价不正确");
            if (!votes.add(u.uid + "#" + p.get("id").getAsInt())) throw fail("您已经评价过了");
            String key = estate == 1 ? "good" : "bad";
            p.addProperty(key, p.get(key).getAsInt() + 1);
            return ok("评价成功");
        });
    }

    // ------------------------------------------------------------------ endpoint helpers

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** News or notices with their current read counts. */
    private List<JsonObject> articles(String list) {
        List<JsonObject> out = objects(seed.getAsJsonArray(list));
        for (JsonObject n : out) {
            int key = (list.equals("news") ? 0 : 100000) + n.get("id").getAsInt();
            n.addProperty("rcount", n.get("rcount").getAsInt() + newsReads.getOrDefault(key, 0));
            n.addProperty("id", str(n, "id"));
        }
        return out;
    }

    /** One news item or notice; reading it counts. */
    private JsonObject detail(String list, Request r) {
        String id = need(r, "id", "缺少id");
        for (JsonObject n : articles(list)) {
            if (str(n, "id").equals(id)) {
                int key = (list.equals("news") ? 0 : 100000) + Integer.parseInt(id);
                newsReads.merge(key, 1, Integer::sum);
                n.addProperty("rcount", n.get("rcount").getAsInt() + 1);
                return results(List.of(n));
            }
        }
        throw fail("内容不存在");
    }

    private JsonObject picture(Request r, U u) {
        String id = r.get("id").isEmpty() ? "0" : r.get("id");
        JsonObject pic;
        if (id.equals("0")) {
            if (r.files.isEmpty()) throw fail("请选择图片");
            pic = new JsonObject();
            pic.addProperty("id", ++nextId);
            u.pictures.add(pic);
        } else {
            pic = null;
            for (JsonObject p : u.pictures) if (str(p, "id").equals(id)) pic = p;
            if (pic == null) throw fail("没有这张图片");
        }
        if (!r.files.isEmpty()) pic.addProperty("picture", store(file(r, "picture")));
        pic.addProperty("description", r.get("jysm"));
        JsonObject o = ok(id.equals("0") ? "添加成功" : "修改成功");
        o.add("id", pic.get("id"));
        o.add("picture", pic.get("picture"));
        return o;
    }

    private static String clock(Request r) {
        int hour = integer(r, "hour", "请选择时间"), minute = integer(r, "minute", "请选择时间");
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) throw fail("时间不正确");
        return String.format("%02d:%02d", hour, minute);
    }

    private static JsonObject remark(U u, String id) {
        for (JsonObject m : u.remarks) if (str(m, "id").equals(id)) return m;
        throw fail("没有这条备忘");
    }

    private JsonObject upload(Request r) {
        JsonObject o = ok("上传成功");
        o.addProperty("filename", store(file(r, "file")));
        return o;
    }

    private JsonObject doctor(String id) {
        for (JsonObject d : doctors) if (str(d, "id").equals(id)) return d;
        throw fail("没有这位医生");
    }

    private JsonObject doctorRow(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("evaluations");
        o.addProperty("evaluate", d.getAsJsonArray("evaluations").size());
        return o;
    }

    private JsonObject consultation(U u, String intro, String files) {
        JsonObject e = new JsonObject();
        e.addProperty("id", ++nextId);
        e.addProperty("did", 0);
        e.addProperty("name", "");
        e.addProperty("title", "");
        e.addProperty("units", "");
        e.addProperty("photo", "");
        e.addProperty("intro", intro);
        e.addProperty("files", files);
        e.addProperty("times", now());
        e.add("nickname", u.p.get("nickname"));
        e.add("header", u.p.get("header"));
        e.addProperty("state", 0);
        return e;
    }

    private JsonObject column(String id) {
        for (JsonObject c : columns) if (str(c, "id").equals(id)) return c;
        throw fail("没有这个圈子");
    }

    private LinkedHashSet<String> membersOf(JsonObject c) {
        return members.computeIfAbsent(c.get("id").getAsInt(), k -> new LinkedHashSet<>());
    }

    private JsonObject columnRow(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("title", c.get("title"));
        o.add("photo", c.get("photo"));
        o.addProperty("counts", membersOf(c).size());
        return o;
    }

    private JsonObject post(String id) {
        for (JsonObject p : posts) if (str(p, "id").equals(id)) return p;
        throw fail("帖子不存在");
    }

    private JsonObject postRow(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("uid");
        JsonObject c = column(str(p, "cid"));
        o.add("cname", c.get("title"));
        String files = str(p, "files");
        o.addProperty("photo", files.isEmpty() ? "" : files.split(",")[0]);
        if (!o.has("intro")) o.add("intro", p.get("describe"));
        o.addProperty("counts", comments.getOrDefault(p.get("id").getAsInt(), List.of()).size());
        return o;
    }
}
