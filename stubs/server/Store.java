package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stands in for the REST backend's database: the state of the backend stand-in, held in memory and
 * seeded from stubs/server/data.json, with the lookups and the JSON shapes of the app's beans
 * (com.torverex.book.bean.*) that the routes answer with.
 */
final class Store {

    /** An answer with a code other than "0"; the envelope carries code and msg. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }

        Fail(String msg) {
            this("-1", msg);
        }
    }

    private final Path file;
    private JsonObject db;
    final String baseUrl;
    /** phone -> {regionNumber, code} of the last sign-in code sent. */
    final Map<String, String[]> codes = new HashMap<>();
    /** path -> bytes of uploaded files (avatars, feedback images). */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** thirdKey -> source (1 WeChat, 2 QQ, 3 Weibo) of a third-party sign-in that no user is bound to yet. */
    final Map<String, String> thirdSources = new HashMap<>();

    Store(Path file, String baseUrl) {
        this.file = file;
        this.baseUrl = baseUrl;
        reload();
    }

    void reload() {
        codes.clear();
        uploads.clear();
        thirdSources.clear();
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    JsonObject root() {
        return db;
    }

    // ---------------------------------------------------------------- collections

    List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        if (!db.has(name)) db.add(name, new JsonArray());
        for (JsonElement e : db.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) if (p.test(o)) out.add(o);
        return out;
    }

    JsonObject first(String name, Predicate<JsonObject> p) {
        for (JsonObject o : all(name)) if (p.test(o)) return o;
        return null;
    }

    JsonObject byId(String name, long id) {
        return first(name, o -> l(o, "id") == id);
    }

    JsonObject need(String name, long id, String missing) {
        JsonObject o = byId(name, id);
        if (o == null) throw new Fail(missing);
        return o;
    }

    /** Adds o with the next free id and returns it. */
    JsonObject insert(String name, JsonObject o) {
        long max = 0;
        for (JsonObject e : all(name)) max = Math.max(max, l(e, "id"));
        o.addProperty("id", max + 1);
        db.getAsJsonArray(name).add(o);
        return o;
    }

    void remove(String name, Predicate<JsonObject> p) {
        JsonArray keep = new JsonArray();
        for (JsonObject o : all(name)) if (!p.test(o)) keep.add(o);
        db.add(name, keep);
    }

    // ---------------------------------------------------------------- field helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<Long> ids(JsonObject o, String k) {
        List<Long> out = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsLong());
        return out;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String daysFrom(String start, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return f.format(new Date(f.parse(start).getTime() + days * 86_400_000L));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.min(Math.max(start, 0), list.size());
        int to = count <= 0 ? list.size() : Math.min(from + count, list.size());
        return new ArrayList<>(list.subList(from, to));
    }

    /** A path of this server ("/h5/...") as an absolute URL; other values stay as they are. */
    String absolute(String link) {
        return link.startsWith("/") ? baseUrl + link : link;
    }

    // ---------------------------------------------------------------- users

    JsonObject userByName(String username) {
        return first("users", u -> s(u, "username").equals(username));
    }

    /** The user named by user_id, userId or username; null when the request names none. */
    JsonObject optUser(BackendServer.Req r) {
        String id = r.opt("user_id", r.opt("userId", ""));
        if (!id.isEmpty() && !id.equals("0")) return byId("users", Long.parseLong(id));
        String name = r.opt("username", "");
        return name.isEmpty() ? null : userByName(name);
    }

    JsonObject user(BackendServer.Req r) {
        JsonObject u = optUser(r);
        if (u == null) throw new Fail("用户不存在，请重新登录");
        return u;
    }

    static boolean isVip(JsonObject u) {
        return s(u, "vip_end_time").compareTo(now()) > 0;
    }

    /** Orders that carry is_vip are priced by it: a stale value means the app's user is out of date. */
    static void checkVip(BackendServer.Req r, JsonObject u) {
        if (r.integer("is_vip", 0) != (isVip(u) ? 1 : 0)) throw new Fail("-510", "您的会员信息发生改变");
    }

    JsonObject userBean(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l(u, "id"));
        o.addProperty("username", s(u, "username"));
        o.addProperty("mobile", s(u, "mobile"));
        o.addProperty("avatar", s(u, "avatar"));
        o.addProperty("province", s(u, "province"));
        o.addProperty("create_time", s(u, "create_time"));
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("status", s(u, "status"));
        o.addProperty("bind_wechat", b(u, "bind_wechat"));
        o.addProperty("city", s(u, "city"));
        JsonObject vip = new JsonObject();
        vip.addProperty("vip_type", i(u, "vip_type"));
        vip.addProperty("status", isVip(u) ? 1 : 0);
        vip.addProperty("vip_end_time", s(u, "vip_end_time"));
        o.add("vip_info", vip);
        o.addProperty("is_vip", isVip(u));
        o.addProperty("activated", i(u, "activated"));
        String read = s(u, "read_time");
        o.addProperty("new_notice", !messagesOf(u, m -> s(m, "create_time").compareTo(read) > 0).isEmpty());
        return o;
    }

    List<JsonObject> messagesOf(JsonObject u, Predicate<JsonObject> p) {
        long id = l(u, "id");
        return where("messages", m -> (l(m, "user_id") == 0 || l(m, "user_id") == id) && p.test(m));
    }

    // ---------------------------------------------------------------- catalogue

    JsonObject book(long id) {
        return need("books", id, "图书不存在");
    }

    JsonObject course(long id) {
        return need("courses", id, "课程不存在");
    }

    boolean onShelf(JsonObject u, String type, long id) {
        return u != null && first("bookshelf", e -> l(e, "user_id") == l(u, "id")
                && s(e, "type").equals(type) && l(e, "id") == id) != null;
    }

    /** The top-level category of a category id (itself when it has no parent). */
    long topCategory(long id) {
        JsonObject c = byId("categories", id);
        return c == null || l(c, "parentId") == 0 ? id : l(c, "parentId");
    }

    boolean inCategory(JsonObject item, long category) {
        long c = l(item, "category_id");
        return c == category || topCategory(c) == category;
    }

    JsonObject bookBean(JsonObject b, JsonObject u) {
        long id = l(b, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String k : new String[]{"title", "author", "publisher", "description", "cover_url", "detail_cover_url"}) {
            o.addProperty(k, s(b, k));
        }
        o.addProperty("promotion_price", d(b, "promotion_price"));
        o.addProperty("vip_price", d(b, "vip_price"));
        o.addProperty("sale", i(b, "sale"));
        o.addProperty("base_sale", i(b, "base_sale"));
        o.addProperty("type", i(b, "type"));
        o.addProperty("is_disabled", b(b, "is_disabled"));
        o.addProperty("is_favorite", onShelf(u, "book", id));
        o.addProperty("is_buy", u != null && first("bookOrders", e -> l(e, "user_id") == l(u, "id")
                && i(e, "type") == 1 && i(e, "status") == 3 && l(e.getAsJsonArray("items").get(0).getAsJsonObject(), "book_id") == id) != null);
        o.addProperty("book_course", !ids(b, "course_ids").isEmpty());
        o.addProperty("word_url", s(b, "word_url"));
        o.addProperty("electronic_resource", first("bookResources", e -> l(e, "book_id") == id) != null);
        o.addProperty("has_resource", first("audioGroups", e -> l(e, "bookId") == id) != null);
        for (String k : new String[]{"disk", "disk_password", "pdf_disk", "pdf_disk_password"}) {
            o.addProperty(k, s(b, k));
        }
        return o;
    }

    JsonArray bookBeans(List<JsonObject> books, JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books) a.add(bookBean(b, u));
        return a;
    }

    /** The user's course grant (from a paid order or an activation card), the latest first; null if none. */
    JsonObject grant(JsonObject u, long courseId) {
        JsonObject best = null;
        if (u == null) return null;
        for (JsonObject g : where("courseGrants", g -> l(g, "user_id") == l(u, "id") && l(g, "course_id") == courseId)) {
            if (best == null || expired(best) && !expired(g)) best = g;
        }
        return best;
    }

    static boolean expired(JsonObject grant) {
        String end = s(grant, "end_time");
        return !end.isEmpty() && end.compareTo(now()) <= 0;
    }

    boolean owns(JsonObject u, JsonObject course) {
        JsonObject g = grant(u, l(course, "id"));
        return g != null && !expired(g);
    }

    JsonObject courseBean(JsonObject c, JsonObject u) {
        long id = l(c, "id");
        JsonObject g = grant(u, id);
        boolean expired = g != null && expired(g);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", s(c, "name"));
        o.addProperty("thumbnail", s(c, "thumbnail"));
        o.addProperty("new_price", d(c, "new_price"));
        o.addProperty("old_price", d(c, "old_price"));
        o.addProperty("vip_price", d(c, "vip_price"));
        o.addProperty("base_sale", i(c, "base_sale"));
        o.addProperty("learn_count", i(c, "learn_count"));
        o.addProperty("sales_volume", i(c, "sales_volume"));
        o.addProperty("teacher_org_image", s(c, "teacher_org_image"));
        o.addProperty("teacher_org_name", s(c, "teacher_org_name"));
        o.addProperty("description", s(c, "description"));
        o.addProperty("overdue", expired ? 1 : 0);
        o.addProperty("is_buy", g != null && !expired);
        o.addProperty("is_favorite", onShelf(u, "course", id));
        o.addProperty("is_free", b(c, "is_free"));
        o.addProperty("is_expire", expired);
        o.addProperty("is_disabled", b(c, "is_disabled"));
        o.addProperty("resource_type", i(c, "resource_type"));
        return o;
    }

    JsonArray courseBeans(List<JsonObject> courses, JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject c : courses) a.add(courseBean(c, u));
        return a;
    }

    /** A lesson with the course that holds it, or a failure. */
    JsonObject[] lesson(long lessonId) {
        for (JsonObject c : all("courses")) {
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                for (JsonElement le : ch.getAsJsonObject().getAsJsonArray("lessons")) {
                    if (l(le.getAsJsonObject(), "id") == lessonId) return new JsonObject[]{c, le.getAsJsonObject()};
                }
            }
        }
        throw new Fail("课时不存在");
    }

    JsonObject addressBean(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l(a, "id"));
        for (String k : new String[]{"name", "phone_number", "province", "city", "region", "detail_address"}) {
            o.addProperty(k, s(a, k));
        }
        o.addProperty("default_status", i(a, "default_status"));
        return o;
    }
}
