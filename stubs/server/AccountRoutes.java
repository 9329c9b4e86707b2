package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static server.Store.d;
import static server.Store.i;
import static server.Store.l;
import static server.Store.page;
import static server.Store.s;

/**
 * Stands in for the backend's account endpoints (app/api/BookApi2.kt user and address calls,
 * BookApi.kt cart calls, CourseApi.kt bookshelf courses, FeedbackApi.kt): sign-in by phone code,
 * third-party sign-in (a thirdKey bound to a user signs that user in, an unknown one answers
 * username "0" and is bound by phone binding, which marks WeChat bound for a WeChat one),
 * WeChat binding, the user and profile, avatar and file upload, addresses, cart, bookshelf,
 * feedback and messages.
 */
final class AccountRoutes {

    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(Map<String, BackendServer.Endpoint> routes, Store st) {
        routes.put("sms/sendCode", r -> {
            String phone = r.str("phone");
            String region = r.str("regionNumber");
            if (!phone.matches("\\d{5,15}")) throw new Store.Fail("手机号格式不正确");
            boolean known = false;
            for (JsonElement e : st.root().getAsJsonArray("areaCodes")) known |= e.getAsString().equals(region);
            if (!known) throw new Store.Fail("暂不支持该地区的手机号");
            st.codes.put(phone, new String[]{region, String.format("%06d", RANDOM.nextInt(1_000_000))});
            return new JsonObject();
        });
        routes.put("user/phoneLogin", r -> login(s(userByCode(st, r, "phoneCode"), "username")));
        routes.put("user/thirdLogin", r -> {
            String key = r.str("thirdKey");
            JsonObject u = userByThirdKey(st, key);
            if (u == null) st.thirdSources.put(key, r.opt("source", ""));
            return login(u == null ? "0" : s(u, "username"));
        });
        routes.put("user/bindPhone", r -> {
            String key = r.str("thirdKey");
            JsonObject u = userByCode(st, r, "code");
            bindThirdKey(st, u, key);
            if ("1".equals(st.thirdSources.remove(key))) u.addProperty("bind_wechat", true);
            return st.userBean(u);
        });
        routes.put("user/bindWechat", r -> {
            JsonObject u = userByName(st, r);
            bindThirdKey(st, u, r.str("thirdKey"));
            u.addProperty("bind_wechat", true);
            return st.userBean(u);
        });
        routes.put("user/get", r -> st.userBean(userByName(st, r)));
        routes.put("user/edit", r -> {
            JsonObject u = userByName(st, r);
            String nickname = r.str("nickname");
            u.addProperty("nickname", nickname);
            u.addProperty("city", r.opt("city", ""));
            return st.userBean(u);
        });
        routes.put("user/changeAvatar", r -> {
            JsonObject u = userByName(st, r);
            // a data URI ("data:image/jpeg;base64,..."): the image is the part after the comma
            String file = r.str("file");
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1));
            } catch (IllegalArgumentException e) {
                throw new Store.Fail("图片格式不正确");
            }
            String path = "/upload/avatar-" + l(u, "id") + "-" + (st.uploads.size() + 1) + ".png";
            st.uploads.put(path, image);
            u.addProperty("avatar", path);
            return st.userBean(u);
        });
        routes.put("file/get", r -> {
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Store.Fail("请选择文件");
            String name;
            try {
                name = URLDecoder.decode(r.fileNames.get("file"), "UTF-8").replaceAll("[^\\w.-]", "_");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            String path = "/upload/" + (st.uploads.size() + 1) + "-" + name;
            st.uploads.put(path, file);
            JsonObject o = new JsonObject();
            o.addProperty("url", path);
            return o;
        });
        routes.put("user/cancel", r -> {
            JsonObject u = userByName(st, r);
            st.remove("users", e -> e == u);
            return st.userBean(u);
        });

        routes.put("userAddress/list", r -> {
            long user = l(st.user(r), "id");
            List<JsonObject> list = st.where("addresses", a -> l(a, "user_id") == user);
            list.sort(Comparator.comparing((JsonObject a) -> -i(a, "default_status")));
            JsonArray a = new JsonArray();
            for (JsonObject e : list) a.add(st.addressBean(e));
            return a;
        });
        routes.put("userAddress/add", r -> {
            JsonObject u = st.user(r);
            JsonObject a = new JsonObject();
            a.addProperty("user_id", l(u, "id"));
            address(st, r, a);
            st.insert("addresses", a);
            return new JsonObject();
        });
        routes.put("userAddress/edit", r -> {
            long user = l(st.user(r), "id");
            JsonObject a = st.need("addresses", r.lng("id"), "地址不存在");
            if (l(a, "user_id") != user) throw new Store.Fail("地址不存在");
            address(st, r, a);
            return new JsonObject();
        });
        routes.put("userAddress/delete", r -> {
            JsonObject a = st.need("addresses", r.lng("id"), "地址不存在");
            st.remove("addresses", e -> e == a);
            return new JsonObject();
        });

        // a guest (user id 0) has no cart lines
        routes.put("cart/count", r -> r.opt("user_id", "0").equals("0") ? 0 : cartCount(st, l(st.user(r), "id")));
        routes.put("cart/list", r -> {
            long user = l(st.user(r), "id");
            JsonArray a = new JsonArray();
            for (JsonObject c : st.where("cart", c -> l(c, "user_id") == user)) {
                JsonObject book = st.book(l(c, "book_id"));
                JsonObject o = new JsonObject();
                o.addProperty("id", l(c, "id"));
                o.addProperty("book_id", l(book, "id"));
                o.addProperty("book_name", s(book, "title"));
                o.addProperty("stock", i(book, "stock"));
                o.addProperty("vip_price", d(book, "vip_price"));
                o.addProperty("promotion_price", d(book, "promotion_price"));
                o.addProperty("cover_url", s(book, "cover_url"));
                o.addProperty("quantity", i(c, "quantity"));
                o.addProperty("invalid", i(book, "stock") == 0 ? 1 : 0);
                o.addProperty("disabled", Store.b(book, "is_disabled") ? 1 : 0);
                o.addProperty("status", Store.b(book, "is_disabled") ? 0 : 1);
                a.add(o);
            }
            return a;
        });
        routes.put("cart/add", r -> {
            long user = l(st.user(r), "id");
            JsonObject book = st.book(r.lng("book_id"));
            if (i(book, "type") != 0 || Store.b(book, "is_disabled")) throw new Store.Fail("该商品不能加入购物车");
            JsonObject line = st.first("cart", c -> l(c, "user_id") == user && l(c, "book_id") == l(book, "id"));
            int quantity = (line == null ? 0 : i(line, "quantity")) + r.integer("quantity", 1);
            if (quantity > i(book, "stock")) throw new Store.Fail("库存不足");
            if (line == null) {
                line = new JsonObject();
                line.addProperty("user_id", user);
                line.addProperty("book_id", l(book, "id"));
                st.insert("cart", line);
            }
            line.addProperty("quantity", quantity);
            return cartCount(st, user);
        });
        routes.put("cart/updateQuantity", r -> {
            long user = l(st.user(r), "id");
            long bookId = r.lng("book_id");
            JsonObject line = st.first("cart", c -> l(c, "user_id") == user && l(c, "book_id") == bookId);
            if (line == null) throw new Store.Fail("购物车中没有该商品");
            int quantity = r.integer("quantity", 0);
            if (quantity < 1) throw new Store.Fail("数量不正确");
            if (quantity > i(st.book(bookId), "stock")) throw new Store.Fail("库存不足");
            line.addProperty("quantity", quantity);
            return new JsonObject();
        });
        routes.put("cart/delete", r -> {
            List<Long> ids = idList(r.str("cart_ids"));
            st.remove("cart", c -> ids.contains(l(c, "id")));
            return new JsonObject();
        });

        routes.put("bookshelf/add", r -> {
            JsonObject u = st.user(r);
            String type = shelfType(st, r);
            long id = r.lng("id");
            if (!st.onShelf(u, type, id)) {
                JsonObject e = new JsonObject();
                e.addProperty("user_id", l(u, "id"));
                e.addProperty("type", type);
                e.addProperty("id", id);
                e.addProperty("create_time", Store.now());
                st.root().getAsJsonArray("bookshelf").add(e);
            }
            return true;
        });
        routes.put("bookshelf/remove", r -> {
            long user = l(st.user(r), "id");
            String type = shelfType(st, r);
            long id = r.lng("id");
            st.remove("bookshelf", e -> l(e, "user_id") == user && s(e, "type").equals(type) && l(e, "id") == id);
            return new JsonObject();
        });
        routes.put("bookshelf/bookList", r -> {
            JsonObject u = st.user(r);
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject e : shelf(st, u, "book")) books.add(st.book(l(e, "id")));
            return st.bookBeans(page(books, r.integer("start", 0), r.integer("count", 20)), u);
        });
        routes.put("bookshelf/courseList", r -> {
            JsonObject u = st.user(r);
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject e : shelf(st, u, "course")) courses.add(st.course(l(e, "id")));
            return st.courseBeans(page(courses, r.integer("start", 0), r.integer("count", 20)), u);
        });

        routes.put("feedback/save", r -> {
            JsonObject u = st.user(r);
            String text = r.opt("info", "");
            String image = r.opt("imgPaths", "");
            if (text.trim().isEmpty() && image.isEmpty()) throw new Store.Fail("请输入反馈内容");
            JsonObject f = new JsonObject();
            f.addProperty("user_id", l(u, "id"));
            f.addProperty("text", text);
            f.addProperty("image", image);
            f.addProperty("reply_to", 0);
            f.addProperty("create_time", Store.now());
            f.addProperty("app_version", r.opt("appVersion", ""));
            f.addProperty("device", r.opt("md", "") + " " + r.opt("p", "") + " " + r.opt("os", ""));
            st.insert("feedback", f);
            return new JsonObject();
        });
        routes.put("feedback/getByUser", r -> {
            long user = l(st.user(r), "id");
            String cursor = r.str("cursor");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : st.all("feedback")) {
                JsonObject asked = l(f, "reply_to") == 0 ? f : st.byId("feedback", l(f, "reply_to"));
                if (asked != null && l(asked, "user_id") == user && s(f, "create_time").compareTo(cursor) < 0) list.add(f);
            }
            list.sort(Comparator.comparing((JsonObject f) -> s(f, "create_time")).thenComparing(f -> l(f, "id")));
            int count = r.integer("count", 20);
            JsonArray a = new JsonArray();
            for (JsonObject f : list.subList(Math.max(0, list.size() - count), list.size())) {
                JsonObject o = new JsonObject();
                boolean reply = l(f, "reply_to") != 0;
                o.addProperty("id", reply ? 0 : l(f, "id"));
                o.addProperty("image", s(f, "image"));
                o.addProperty("createTime", s(f, "create_time"));
                o.addProperty("replyId", l(f, "reply_to"));
                o.addProperty("text", s(f, "text"));
                a.add(o);
            }
            return a;
        });
        routes.put("sysnotice/get", r -> {
            JsonObject u = st.user(r);
            List<JsonObject> list = st.messagesOf(u, m -> true);
            list.sort(Comparator.comparing((JsonObject m) -> s(m, "create_time")).reversed());
            u.addProperty("read_time", Store.now());
            JsonArray a = new JsonArray();
            for (JsonObject m : page(list, r.integer("start", 0), r.integer("count", 20))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l(m, "id"));
                o.addProperty("title", s(m, "title"));
                o.addProperty("description", s(m, "description"));
                o.addProperty("link", st.absolute(s(m, "link")));
                o.addProperty("msg_type", i(m, "msg_type"));
                o.addProperty("create_time", s(m, "create_time"));
                o.addProperty("user_id", l(m, "user_id"));
                o.addProperty("object_id", l(m, "object_id"));
                a.add(o);
            }
            return a;
        });
    }

    /** The LoginBean of a sign-in: a new session for username. */
    private static JsonObject login(String username) {
        JsonObject o = new JsonObject();
        o.addProperty("sessionKey", Long.toHexString(RANDOM.nextLong()));
        o.addProperty("username", username);
        return o;
    }

    /** The user a third-party account (its thirdKey) is bound to, or null. */
    private static JsonObject userByThirdKey(Store st, String key) {
        return st.first("users", u -> u.has("third_keys") && u.getAsJsonArray("third_keys").contains(new JsonPrimitive(key)));
    }

    /** Binds a third-party account to u; an account signs in one user only. */
    private static void bindThirdKey(Store st, JsonObject u, String key) {
        JsonObject bound = userByThirdKey(st, key);
        if (bound == u) return;
        if (bound != null) throw new Store.Fail("该账号已绑定其他用户");
        if (!u.has("third_keys")) u.add("third_keys", new JsonArray());
        u.getAsJsonArray("third_keys").add(key);
    }

    /** The user of the phone whose code sms/sendCode sent (the code under codeKey), made on first sign-in. */
    private static JsonObject userByCode(Store st, BackendServer.Req r, String codeKey) {
        String phone = r.str("phone");
        String[] sent = st.codes.get(phone);
        if (sent == null || !sent[0].equals(r.str("regionNumber")) || !sent[1].equals(r.str(codeKey))) {
            throw new Store.Fail("验证码错误");
        }
        st.codes.remove(phone);
        JsonObject u = st.first("users", e -> s(e, "mobile").equals(phone));
        if (u == null) {
            u = new JsonObject();
            u.addProperty("username", phone);
            u.addProperty("mobile", phone);
            u.addProperty("avatar", "");
            u.addProperty("nickname", "用户" + phone.substring(phone.length() - 4));
            u.addProperty("status", "1");
            u.addProperty("activated", 1);
            u.addProperty("create_time", Store.now());
            st.insert("users", u);
        }
        u.addProperty("client_id", r.opt("clientId", ""));
        return u;
    }

    /** user/get and the profile calls name the user by username alone. */
    private static JsonObject userByName(Store st, BackendServer.Req r) {
        JsonObject u = st.userByName(r.str("username"));
        if (u == null) throw new Store.Fail("用户不存在");
        return u;
    }

    private static void address(Store st, BackendServer.Req r, JsonObject a) {
        for (String k : new String[]{"name", "phone_number", "province", "city", "region", "detail_address"}) {
            a.addProperty(k, r.str(k));
        }
        int isDefault = r.integer("default_status", 0);
        if (isDefault == 1) {
            for (JsonObject e : st.where("addresses", e -> l(e, "user_id") == l(a, "user_id"))) {
                e.addProperty("default_status", 0);
            }
        }
        a.addProperty("default_status", isDefault);
    }

    private static int cartCount(Store st, long user) {
        return st.where("cart", c -> l(c, "user_id") == user).size();
    }

    static List<Long> idList(String commaSeparated) {
        List<Long> ids = new ArrayList<>();
        try {
            for (String id : commaSeparated.split(",")) if (!id.trim().isEmpty()) ids.add(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            throw new Store.Fail("参数错误");
        }
        return ids;
    }

    private static String shelfType(Store st, BackendServer.Req r) {
        String type = r.str("type");
        if (type.equals("book")) st.book(r.lng("id"));
        else if (type.equals("course")) st.course(r.lng("id"));
        else throw new Store.Fail("参数错误type");
        return type;
    }

    private static List<JsonObject> shelf(Store st, JsonObject u, String type) {
        List<JsonObject> list = st.where("bookshelf", e -> l(e, "user_id") == l(u, "id") && s(e, "type").equals(type));
        list.sort(Comparator.comparing((JsonObject e) -> s(e, "create_time")).reversed());
        return list;
    }
}
