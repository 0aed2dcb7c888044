// Stand-in for the app's job server: answers every cmd of constants/API.kt under /api/ from the
// state it builds in memory out of stubs/server/data.json.
package jobserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class JobServer {
    private static final Set<String> NEED_LOGIN = new HashSet<>(Arrays.asList("account/get/user", "account/user/save",
            "account/job/save", "account/hide", "account/employee", "account/logout", "account/cancel",
            "job/collect/create", "job/collect/list", "job/apply/create", "job/apply/list", "job/invite/list",
            "job/notice/list", "advise/create"));
    private static final String[] STATUS = {"已报名", "已录用", "已完成"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final Path folder = Files.createTempDirectory("jobserver");
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final Map<Long, Job> jobs = new LinkedHashMap<>();
    private final Map<String, Integer> hotWords = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Long, Map<String, Object>> uploads = new LinkedHashMap<>();
    private final List<Map<String, Object>> apks = new ArrayList<>();
    private final List<Map<String, Object>> advice = new ArrayList<>();
    private long nextUserId = 1001, nextUploadId = 1, privacyAgreed;

    static class Job {
        JsonObject src, co;
        long id, published;
        int good, transmit, seedApply, copies;
        Set<Integer> tags = new HashSet<>();
    }

    static class User {
        long id;
        String phone, name, nickname, gender = "", sign = "", avatar = "", ip = "";
        int birthday = 2000, hide = 1;
        List<Integer> labels = new ArrayList<>();
        Map<String, String> resume;
        Map<Long, Long> collects = new LinkedHashMap<>();
        Map<Long, long[]> applies = new LinkedHashMap<>();
        List<Object[]> notices = new ArrayList<>();
    }

    static class Part {
        String name, fileName;
        byte[] bytes;
    }

    public static JobServer start(int port) {
        try {
            return new JobServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Runtime.getRuntime().addShutdownHook(new Thread(start(port)::stop));
        System.out.println("job server on http://127.0.0.1:" + port);
    }

    private JobServer(int port) throws IOException {
        Path file = Paths.get(System.getProperty("jobserver.data", "stubs/server/data.json"));
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("companies")) {
            companies.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("jobs")) {
            Job j = new Job();
            j.src = e.getAsJsonObject();
            j.id = j.src.get("id").getAsLong();
            j.co = companies.get(str(j.src, "company"));
            j.published = now - j.src.get("hours").getAsLong() * 3600_000L;
            j.good = num(j.src, "good");
            j.transmit = num(j.src, "transmit");
            j.seedApply = num(j.src, "apply");
            for (JsonElement t : j.src.getAsJsonArray("tags")) j.tags.add(t.getAsInt());
            j.tags.add(num(j.src, "trade"));
            if (num(j.co, "vip") == 1) j.tags.add(3);
            jobs.put(j.id, j);
        }
        for (JsonElement e : data.getAsJsonArray("hot_words")) hotWords.put(e.getAsString(), 0);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] fs = folder.toFile().listFiles();
        if (fs != null) for (File f : fs) f.delete();
        folder.toFile().delete();
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            String type = "application/json;charset=utf-8";
            int status = 200;
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    out = gson.toJson(api(path.substring(5), ex)).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/files/")) {
                    String name = path.substring(7);
                    Path f = folder.resolve(name.replaceAll("[/\\\\]", ""));
                    type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
                    if (Files.exists(f)) out = Files.readAllBytes(f);
                    else if (name.matches("[0-9a-f]{6}\\.png")) out = png(Integer.parseInt(name.substring(0, 6), 16));
                    else {
                        out = new byte[0];
                        status = 404;
                    }
                } else if (path.matches("/page/(agreement|privacy)")) {
                    type = "text/html;charset=utf-8";
                    out = ("<html><head><meta charset=\"utf-8\"></head><body>"
                            + str(data.getAsJsonObject("qingguo"), path.substring(6)) + "</body></html>").getBytes(StandardCharsets.UTF_8);
                } else {
                    out = new byte[0];
                    status = 404;
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String cmd, HttpExchange ex) throws IOException {
        List<Part> files = new ArrayList<>();
        Map<String, String> p = params(ex, files);
        String token = ex.getRequestHeaders().getFirst("AuthToken");
        User me = token == null ? null : tokens.get(token);
        if (NEED_LOGIN.contains(cmd) && me == null) return reply(10003, "用户未登录！", null);
        String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + http.getAddress().getPort());
        switch (cmd) {
            case "regions": return regions(p.get("search"));
            case "ad": {
                List<Object> ads = new ArrayList<>();
                for (JsonElement a : data.getAsJsonArray("ads")) ads.add(map("img_path", base + "/files/" + str(a.getAsJsonObject(), "color") + ".png"));
                return ok(map("results", ads));
            }
            case "job/list": return jobList(p, me);
            case "job/detail": return detail(p, me);
            case "job/collect/create": return collect(p, me);
            case "job/collect/list": return userJobs(p, me, new ArrayList<>(me.collects.keySet()), id -> me.collects.get(id));
            case "job/apply/create": return apply(p, me);
            case "job/apply/list": {
                List<Long> ids = new ArrayList<>();
                for (Map.Entry<Long, long[]> a : me.applies.entrySet()) {
                    if (!p.containsKey("apply") || String.valueOf(a.getValue()[0]).equals(p.get("apply"))) ids.add(a.getKey());
                }
                return userJobs(p, me, ids, id -> me.applies.get(id)[1]);
            }
            case "job/invite/list": return invites(p, me);
            case "job/notice/list": {
                List<Object[]> list = new ArrayList<>(me.notices);
                Collections.reverse(list);
                return ok(page(list, p, n -> {
                    Map<String, Object> m = job(jobs.get((Long) n[0]), me);
                    m.put("created", time((Long) n[1]));
                    m.put("content", n[2]);
                    return m;
                }));
            }
            case "job/copy": {
                Job j = jobs.get(lng(p, "job_id"));
                if (j != null) j.copies++;
                else privacyAgreed++;
                return ok(map("count", j != null ? j.copies : privacyAgreed));
            }
            case "job/love":
            case "job/transmit": {
                Job j = jobs.get(lng(p, "job_id"));
                if (j == null) return reply(1, "兼职不存在", null);
                if (cmd.equals("job/love")) j.good++;
                else j.transmit++;
                return ok(job(j, me));
            }
            case "account/types": {
                if ("1".equals(p.get("type"))) {
                    List<Object> types = new ArrayList<>();
                    for (String w : hotWords.keySet()) types.add(map("id", types.size() + 1, "name", w));
                    types.sort((x, y) -> hotWords.get(((Map<?, ?>) y).get("name")) - hotWords.get(((Map<?, ?>) x).get("name")));
                    return ok(map("types", types));
                }
                Map<String, Object> r = ok(null);
                r.put("d2", map("results", data.get("settles")));
                r.put("d4", map("results", data.get("genders")));
                r.put("d5", map("results", data.get("trades")));
                return r;
            }
            case "education":
            case "years":
                return ok(map("results", data.get(cmd)));
            case "job/status": return ok(map("results", data.get("job_status")));
            case "account/label": return ok(map("results", data.get("labels")));
            case "advise/create": {
                if (p.getOrDefault("content", "").trim().isEmpty()) return reply(1, "请输入反馈内容", null);
                advice.add(map("user_id", me.id, "contact", p.get("contact"), "content", p.get("content"), "created", time(System.currentTimeMillis())));
                System.out.println("advice from " + me.phone + ": " + p.get("content"));
                return ok(map("id", advice.size()));
            }
            case "qingguo":
                return ok(map("user_agree", base + "/page/agreement", "privacy", base + "/page/privacy",
                        "business", str(data.getAsJsonObject("qingguo"), "business")));
            case "account/avatar-img/upload":
            case "system/apk/create": {
                if (files.isEmpty()) return reply(1, "没有上传文件", null);
                if (cmd.startsWith("account")) return ok(save(files.get(0)));
                String code = p.get("version");
                if (code == null || !code.matches("\\d{1,9}")) return reply(1, "缺少版本号", null);
                Map<String, Object> u = save(files.get(0));
                u.put("version", code);
                u.put("name", p.getOrDefault("name", ""));
                apks.add(u);
                return ok(u);
            }
            case "check/app/version": {
                Map<String, Object> best = null;
                for (Map<String, Object> a : apks) {
                    if (best == null || Long.parseLong((String) a.get("version")) >= Long.parseLong((String) best.get("version"))) best = a;
                }
                if (best == null) return reply(0, "no version", null);
                return ok(map("name", best.get("name"), "version", best.get("version"), "url", best.get("url")));
            }
            case "account/send/code": {
                String to = p.getOrDefault("to", "");
                if (!to.matches("1\\d{10}")) return reply(1, "手机号格式不正确", null);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(to, code);
                System.out.println("code for " + to + ": " + code);
                return ok(null);
            }
            case "account/login": {
                String phone = p.getOrDefault("phone", "");
                if (codes.get(phone) == null || !codes.get(phone).equals(p.get("verification_code"))) return reply(1, "验证码错误", null);
                codes.remove(phone);
                User u = users.get(phone);
                if (u == null) {
                    u = new User();
                    u.id = nextUserId++;
                    u.phone = phone;
                    u.name = u.nickname = "用户" + phone.substring(7);
                    users.put(phone, u);
                }
                u.ip = ex.getRemoteAddress().getAddress().getHostAddress();
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, u);
                ex.getResponseHeaders().set("AuthToken", t);
                Map<String, Object> m = user(u);
                m.put("token", t);
                return ok(m);
            }
            case "account/get/user": return ok(user(me));
            case "account/user/save": {
                if (p.containsKey("avatar")) {
                    Map<String, Object> u = uploads.get(lng(p, "avatar"));
                    if (u == null) return reply(1, "头像文件不存在", null);
                    me.avatar = (String) u.get("url");
                }
                if (p.containsKey("nickname")) me.nickname = p.get("nickname");
                if (p.containsKey("sign")) me.sign = p.get("sign");
                if (p.containsKey("label_ids")) {
                    me.labels.clear();
                    for (String s : p.get("label_ids").split(",")) if (option("labels", s) != null) me.labels.add(Integer.parseInt(s.trim()));
                }
                return ok(user(me));
            }
            case "account/job/save": {
                if (p.getOrDefault("name", "").isEmpty()) return reply(1, "请输入姓名", null);
                me.resume = new HashMap<>(p);
                me.name = p.get("name");
                me.nickname = p.getOrDefault("nickname", me.nickname);
                me.gender = "2".equals(p.get("gender")) ? "女" : "男";
                if (p.getOrDefault("birthday", "").matches("\\d{4}")) me.birthday = Integer.parseInt(p.get("birthday"));
                return ok(null);
            }
            case "account/employee": return ok(resume(me));
            case "account/hide": {
                if (!p.getOrDefault("hide", "").matches("[01]")) return reply(1, "参数错误", null);
                me.hide = Integer.parseInt(p.get("hide"));
                return ok(null);
            }
            case "account/company": {
                JsonObject c = companies.get(p.getOrDefault("id", ""));
                if (c == null) return reply(1, "公司不存在", null);
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : new String[]{"name", "score", "trade", "intro", "address", "longitude", "latitude", "type",
                        "status", "capital", "created", "registrar", "code", "credit_code", "business"}) m.put(k, str(c, k));
                int count = 0;
                for (Job j : jobs.values()) if (j.co == c) count++;
                m.put("jobs", count);
                return ok(m);
            }
            case "account/logout": {
                tokens.remove(token);
                return ok(null);
            }
            case "account/cancel": {
                tokens.values().removeAll(Collections.singleton(me));
                users.remove(me.phone);
                return ok(null);
            }
            default:
                return reply(404, "未知接口 " + cmd, null);
        }
    }

    private Map<String, Object> regions(String search) {
        List<Object> hot = new ArrayList<>(), rest = new ArrayList<>();
        String s = search == null ? null : search.replaceAll("市$", "");
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            String name = str(c, "name");
            if (s != null && (s.isEmpty() || !(name.contains(s) || s.contains(name)))) continue;
            Map<String, Object> m = map("id", c.get("id").getAsLong(), "region_name", name, "sort_letters", str(c, "letter"));
            (c.has("hot") ? hot : rest).add(m);
        }
        hot.addAll(rest);
        return ok(map("results", hot));
    }

    private Map<String, Object> jobList(Map<String, String> p, User me) {
        String kw = p.getOrDefault("search", "").trim();
        // type: 0/1 all, 2/5 all by heat, 3 vip companies (大厂直招), 4/9/10/11 tags of data.json, 101+ trades
        int type = (int) lng(p, "type");
        List<Job> list = new ArrayList<>();
        for (Job j : jobs.values()) {
            if (type != 2 && type > 1 && type != 5 && !j.tags.contains(type)) continue;
            if (p.containsKey("city") && lng(p, "city") != num(j.src, "city")) continue;
            if (p.containsKey("time") && lng(p, "time") != 0 && lng(p, "time") != num(j.src, "time")) continue;
            String settle = p.containsKey("settle") ? p.get("settle") : p.get("settle_id");
            if (settle != null && !settle.equals(String.valueOf(num(j.src, "settle")))) continue;
            if (p.containsKey("gender") && lng(p, "gender") != 0 && num(j.src, "gender") != 0 && lng(p, "gender") != num(j.src, "gender")) continue;
            if (!kw.isEmpty() && !(str(j.src, "name") + str(j.co, "name") + str(j.co, "abbname") + str(j.src, "address")
                    + optionName("trades", num(j.src, "trade"))).contains(kw)) continue;
            list.add(j);
        }
        if (hotWords.containsKey(kw)) hotWords.put(kw, hotWords.get(kw) + 1);
        if (type == 2 || type == 5) list.sort((a, b) -> heat(b) - heat(a));
        else list.sort((a, b) -> Long.compare(b.published, a.published));
        return ok(page(list, p, j -> job(j, me)));
    }

    private Map<String, Object> detail(Map<String, String> p, User me) {
        Job j = jobs.get(lng(p, "job_id"));
        if (j == null) return reply(1, "兼职不存在", null);
        List<Job> like = new ArrayList<>();
        for (Job o : jobs.values()) if (o != j && num(o.src, "trade") == num(j.src, "trade")) like.add(o);
        Map<String, Object> r = ok(job(j, me));
        Map<String, String> first = new HashMap<>();
        first.put("Size", "5");
        r.put("like", page(like, first, o -> job(o, me)));
        return r;
    }

    private Map<String, Object> collect(Map<String, String> p, User me) {
        long id = lng(p, "job_id");
        if (!jobs.containsKey(id)) return reply(1, "兼职不存在", null);
        if ("0".equals(p.get("isCollect"))) {
            if (me.collects.remove(id) == null) return reply(1, "尚未收藏", null);
        } else {
            if (me.collects.containsKey(id)) return reply(1, "已收藏", null);
            me.collects.put(id, System.currentTimeMillis());
        }
        return ok(map("isCollect", me.collects.containsKey(id) ? 1 : 0));
    }

    private Map<String, Object> apply(Map<String, String> p, User me) {
        long id = lng(p, "job_id");
        Job j = jobs.get(id);
        if (j == null) return reply(1, "兼职不存在", null);
        long[] a = me.applies.get(id);
        long now = System.currentTimeMillis();
        switch (p.getOrDefault("apply", "")) {
            case "1":
                if (a != null) return reply(1, "您已报名该兼职", null);
                int status = num(j.co, "vip") == 1 ? 1 : 0;
                me.applies.put(id, new long[]{status, now});
                me.notices.add(new Object[]{id, now, "感谢您报名【" + str(j.src, "name") + "】"});
                if (status == 1) me.notices.add(new Object[]{id, now, str(j.co, "abbname") + "已录用您"});
                return ok(map("apply", status, "status", STATUS[status]));
            case "0":
                if (a == null || a[0] == 2) return reply(1, a == null ? "您未报名该兼职" : "该兼职已完成", null);
                me.applies.remove(id);
                me.notices.add(new Object[]{id, now, "您已取消报名【" + str(j.src, "name") + "】"});
                return ok(null);
            case "3":
                if (a == null || a[0] != 1) return reply(1, "该报名尚未被录用", null);
                a[0] = 2;
                me.notices.add(new Object[]{id, now, "您已确认【" + str(j.src, "name") + "】的工作"});
                return ok(map("apply", 2, "status", STATUS[2]));
            default:
                return reply(1, "参数错误", null);
        }
    }

    private Map<String, Object> invites(Map<String, String> p, User me) {
        List<Job> list = new ArrayList<>();
        int gender = "女".equals(me.gender) ? 2 : 1;
        if (me.resume != null && me.hide == 0) {
            for (Job j : jobs.values()) {
                int g = num(j.src, "gender");
                if (num(j.co, "vip") == 1 && (g == 0 || g == gender) && !me.applies.containsKey(j.id)) list.add(j);
            }
        }
        list.sort((a, b) -> Long.compare(b.published, a.published));
        return ok(page(list, p, j -> job(j, me)));
    }

    private Map<String, Object> userJobs(Map<String, String> p, User me, List<Long> ids, Function<Long, Long> when) {
        ids.sort((a, b) -> Long.compare(when.apply(b), when.apply(a)));
        return ok(page(ids, p, id -> {
            Map<String, Object> m = job(jobs.get(id), me);
            m.put("created", time(when.apply(id)));
            return m;
        }));
    }

    private int applies(Job j) {
        int n = j.seedApply;
        for (User u : users.values()) if (u.applies.containsKey(j.id)) n++;
        return n;
    }

    private int heat(Job j) {
        return j.good + j.transmit + applies(j);
    }

    private Map<String, Object> job(Job j, User me) {
        JsonObject s = j.src, hr = j.co.getAsJsonObject("hr");
        int collect = 0;
        for (User u : users.values()) if (u.collects.containsKey(j.id)) collect++;
        long mins = (System.currentTimeMillis() - j.published) / 60000;
        String name = str(s, "name"), time = optionName("times", num(s, "time"));
        return map("id", j.id, "job_id", j.id, "name", name, "job", name, "abbname", str(j.co, "abbname"),
                "company", str(j.co, "name"), "company_id", str(j.co, "id"), "address", str(s, "address"),
                "city", optionName("cities", num(s, "city")), "advert", "/files/" + str(j.co, "color") + ".png",
                "avatar", "/files/" + str(hr, "color") + ".png", "user_id", hr.get("id").getAsLong(), "user_name", str(hr, "name"),
                "ago", mins < 60 ? mins + "分钟前" : mins < 1440 ? mins / 60 + "小时前" : mins / 1440 + "天前",
                "created", time(j.published), "good", j.good, "transmit", j.transmit, "apply", applies(j), "collect", collect,
                "salary", str(s, "salary"), "unit", str(s, "unit"), "settle", optionName("settles", num(s, "settle")),
                "gender", optionName("genders", num(s, "gender")), "age", str(s, "age"), "time", time, "type", time,
                "experience", str(s, "experience"), "require", str(s, "require"), "trade", optionName("trades", num(s, "trade")),
                "score", str(j.co, "score"), "vip", num(j.co, "vip"), "publish", 1, "work_time", str(s, "work_time"),
                "contact", str(s, "contact"), "intro", str(s, "require") + "，" + str(s, "work_time"),
                "detail_xml", "<p>岗位：" + name + "</p><p>要求：" + str(s, "require") + "，" + str(s, "age") + "，" + str(s, "experience")
                        + "</p><p>时间：" + str(s, "work_time") + "</p><p>地点：" + str(s, "address") + "</p>",
                "isCollect", me != null && me.collects.containsKey(j.id) ? 1 : 0);
    }

    private Map<String, Object> user(User u) {
        List<Object> labels = new ArrayList<>();
        for (int id : u.labels) labels.add(map("id", id, "label", optionName("labels", id)));
        return map("username", u.phone, "gender", u.gender, "nickname", u.nickname, "name", u.name, "email", "", "phone", u.phone,
                "qq", "", "identity", 0, "birthday", u.birthday, "type", 1, "hide", u.hide, "ip", u.ip, "id", u.id,
                "avatar", u.avatar, "role", 0, "role_name", "求职者", "sign", u.sign, "labels", labels, "manage", false,
                "admin", false, "company_id", "", "company_name", "", "companyType_name", "", "director", false);
    }

    private Map<String, Object> resume(User u) {
        Map<String, String> r = u.resume != null ? u.resume : new HashMap<String, String>();
        Map<String, Object> m = map("name", u.name, "phone", r.getOrDefault("phone", u.phone), "gender", u.gender,
                "gender_id", u.gender.isEmpty() ? null : "女".equals(u.gender) ? 2 : 1, "birthday", u.resume == null ? null : String.valueOf(u.birthday));
        for (String k : new String[]{"years", "job_status", "education"}) {
            String name = optionName(k, (int) lng(r, k));
            m.put(k, name.isEmpty() ? null : name);
            m.put(k + "_id", name.isEmpty() ? null : r.get(k));
        }
        for (String k : new String[]{"university", "join_date", "graduation_date", "major", "company", "position",
                "start_date", "end_date", "work_content", "comment"}) m.put(k, r.get(k));
        return m;
    }

    private Map<String, Object> save(Part part) throws IOException {
        long id = nextUploadId++;
        String name = part.fileName.replaceAll("[^\\w.-]", "_");
        Files.write(folder.resolve(id + "-" + name), part.bytes);
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(part.bytes)) md5.append(String.format("%02x", b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> u = map("id", id, "filename", part.fileName, "url", "/files/" + id + "-" + name,
                "md5sum", md5.toString(), "create_time", time(System.currentTimeMillis()));
        uploads.put(id, u);
        return u;
    }

    private <T> Map<String, Object> page(List<T> list, Map<String, String> p, Function<T, Object> f) {
        int page = Math.max(1, (int) lng(p, p.containsKey("Page") ? "Page" : "page", 1));
        int size = Math.max(1, (int) lng(p, p.containsKey("Size") ? "Size" : "size", 10));
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) results.add(f.apply(list.get(i)));
        return map("paging", map("page", page, "size", size, "total", list.size()), "results", results);
    }

    private Map<String, String> params(HttpExchange ex, List<Part> files) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.contains("multipart/form-data")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            for (String s : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = s.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = s.substring(0, h), content = s.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Part part = new Part();
                part.name = attr(head, "name");
                part.fileName = attr(head, "filename");
                part.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (part.fileName != null) files.add(part);
                else if (part.name != null) p.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
        } else if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject option(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private String optionName(String list, int id) {
        JsonObject o = option(list, String.valueOf(id));
        return o == null ? "" : str(o, "name");
    }

    private static long lng(Map<String, String> p, String k) {
        return lng(p, k, 0);
    }

    private static long lng(Map<String, String> p, String k, long def) {
        try {
            return Long.parseLong(p.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object d) {
        return reply(0, "success", d);
    }

    private static Map<String, Object> reply(int c, String m, Object d) {
        Map<String, Object> r = map("c", c, "m", m);
        if (d != null) r.put("d", d);
        return r;
    }
}
