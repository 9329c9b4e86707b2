package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.Store.d;
import static server.Store.i;
import static server.Store.l;
import static server.Store.money;
import static server.Store.page;
import static server.Store.s;

/**
 * Stands in for the backend's order and payment endpoints (app/api/OrderApi.kt, VipApi.kt,
 * BookApi2.kt order and account calls): book and e-book orders, course orders and charges, VIP
 * orders, and their pay queries. A payment stays unpaid until a test calls
 * BackendServer.markPaid; the WeChat payment itself cannot complete here.
 */
final class OrderRoutes {

    private static final String[] STATUS_NAMES = {"等待买家付款", "等待卖家发货", "卖家已发货", "交易成功", "交易关闭"};
    private static long sequence;

    private OrderRoutes() {
    }

    static void register(Map<String, BackendServer.Endpoint> routes, Store st) {
        routes.put("bookOrder/confirm", r -> {
            JsonObject u = st.user(r);
            Store.checkVip(r, u);
            List<JsonObject> lines = lines(st, r, u);
            JsonObject o = amounts(st, lines, u);
            JsonArray goods = new JsonArray();
            for (JsonObject line : lines) {
                JsonObject book = st.book(l(line, "book_id"));
                JsonObject g = new JsonObject();
                g.addProperty("title", s(book, "title"));
                g.addProperty("promotion_price", d(book, "promotion_price"));
                g.addProperty("vip_price", d(book, "vip_price"));
                g.addProperty("cover_url", s(book, "cover_url"));
                g.addProperty("quantity", i(line, "quantity"));
                goods.add(g);
            }
            o.add("order_goods", goods);
            List<JsonObject> addresses = st.where("addresses", a -> l(a, "user_id") == l(u, "id"));
            addresses.sort(Comparator.comparing((JsonObject a) -> -i(a, "default_status")));
            o.add("user_address", addresses.isEmpty() ? null : st.addressBean(addresses.get(0)));
            return o;
        });
        routes.put("bookOrder/create", r -> {
            JsonObject u = st.user(r);
            Store.checkVip(r, u);
            JsonObject address = st.need("addresses", r.lng("address_id"), "请选择收货地址");
            if (l(address, "user_id") != l(u, "id")) throw new Store.Fail("请选择收货地址");
            List<JsonObject> lines = lines(st, r, u);
            JsonObject order = order(st, u, 0, lines);
            order.addProperty("receiver_name", s(address, "name"));
            order.addProperty("receiver_phone", s(address, "phone_number"));
            order.addProperty("receiver_province", s(address, "province"));
            order.addProperty("receiver_city", s(address, "city"));
            order.addProperty("receiver_region", s(address, "region"));
            order.addProperty("receiver_detail_address", s(address, "detail_address"));
            for (JsonObject line : lines) {
                JsonObject book = st.book(l(line, "book_id"));
                book.addProperty("stock", i(book, "stock") - i(line, "quantity"));
            }
            if (r.params.containsKey("cart_ids")) {
                List<Long> ids = AccountRoutes.idList(r.str("cart_ids"));
                st.remove("cart", c -> ids.contains(l(c, "id")));
            }
            return created(order);
        });
        routes.put("eBookOrder/create", r -> {
            JsonObject u = st.user(r);
            Store.checkVip(r, u);
            JsonObject book = st.book(r.lng("book_id"));
            if (i(book, "type") == 0 || Store.b(book, "is_disabled")) throw new Store.Fail("该电子书不能购买");
            if (Store.b(st.bookBean(book, u), "is_buy")) throw new Store.Fail("您已购买该电子书");
            JsonObject line = new JsonObject();
            line.addProperty("book_id", l(book, "id"));
            line.addProperty("quantity", 1);
            List<JsonObject> lines = new ArrayList<>();
            lines.add(line);
            return created(order(st, u, 1, lines));
        });
        routes.put("bookOrderPay/pay", r -> pay(st, r, 0));
        routes.put("eBookOrderPay/pay", r -> pay(st, r, 1));
        routes.put("bookOrderPay/query", r -> payQuery(st, r, 0));
        routes.put("eBookOrderPay/query", r -> payQuery(st, r, 1));
        routes.put("bookOrder/list", r -> {
            long user = l(st.user(r), "id");
            int status = r.integer("status", -1);
            int type = r.integer("type", 0);
            List<JsonObject> orders = st.where("bookOrders", o -> l(o, "user_id") == user && i(o, "type") == type
                    && (status == -1 || i(o, "status") == status));
            orders.sort(Comparator.comparing((JsonObject o) -> -l(o, "id")));
            JsonArray a = new JsonArray();
            for (JsonObject o : page(orders, r.integer("start", 0), r.integer("count", 20))) {
                JsonObject e = new JsonObject();
                e.addProperty("id", l(o, "id"));
                e.addProperty("payAmount", d(o, "pay_amount"));
                e.addProperty("createTime", s(o, "create_time"));
                e.addProperty("orderSn", s(o, "order_sn"));
                e.addProperty("status", i(o, "status"));
                e.addProperty("deliverySn", s(o, "delivery_sn"));
                e.add("itemList", goods(st, o));
                a.add(e);
            }
            return a;
        });
        routes.put("bookOrder/detail", r -> {
            JsonObject o = st.need("bookOrders", r.lng("id"), "订单不存在");
            JsonObject e = new JsonObject();
            e.addProperty("id", l(o, "id"));
            e.addProperty("orderSn", s(o, "order_sn"));
            e.addProperty("status", i(o, "status"));
            e.addProperty("statusName", STATUS_NAMES[i(o, "status")]);
            for (String k : new String[]{"total", "pay", "freight", "promotion"}) {
                e.addProperty(k + "Amount", d(o, k + "_amount"));
                e.addProperty(k + "AmountStr", d(o, k + "_amount"));
            }
            e.addProperty("payType", i(o, "pay_type"));
            e.addProperty("payTypeName", i(o, "pay_type") == 1 ? "微信支付" : "");
            e.addProperty("receiverName", s(o, "receiver_name"));
            e.addProperty("receiverPhone", s(o, "receiver_phone"));
            e.addProperty("receiverProvince", s(o, "receiver_province"));
            e.addProperty("receiverCity", s(o, "receiver_city"));
            e.addProperty("receiverRegion", s(o, "receiver_region"));
            e.addProperty("receiverDetailAddress", s(o, "receiver_detail_address"));
            e.addProperty("createTime", s(o, "create_time"));
            e.addProperty("paymentTime", s(o, "payment_time"));
            e.addProperty("deliveryTime", s(o, "delivery_time"));
            e.addProperty("receiveTime", s(o, "receive_time"));
            e.addProperty("deliverySn", s(o, "delivery_sn"));
            e.add("itemList", goods(st, o));
            return e;
        });
        routes.put("bookOrder/editAddress", r -> {
            JsonObject o = st.need("bookOrders", r.lng("id"), "订单不存在");
            if (i(o, "type") != 0 || i(o, "status") > 1) throw new Store.Fail("订单已发货，不能修改地址");
            for (String k : new String[]{"name", "phone", "province", "city", "region", "detail_address"}) {
                o.addProperty("receiver_" + k, r.str("receiver_" + k));
            }
            return new JsonObject();
        });
        routes.put("bookOrder/confirmReceive", r -> {
            JsonObject o = st.need("bookOrders", r.lng("id"), "订单不存在");
            if (i(o, "status") != 2) throw new Store.Fail("订单当前不能确认收货");
            o.addProperty("status", 3);
            o.addProperty("receive_time", Store.now());
            return new JsonObject();
        });
        routes.put("bookOrder/deleteOrder", r -> {
            JsonObject o = st.need("bookOrders", r.lng("id"), "订单不存在");
            if (i(o, "status") < 3) throw new Store.Fail("订单未完成，不能删除");
            st.remove("bookOrders", e -> e == o);
            return new JsonObject();
        });

        routes.put("b_order/save", r -> {
            JsonObject u = st.user(r);
            Store.checkVip(r, u);
            JsonObject course = st.course(r.lng("course_id"));
            if (Store.b(course, "is_free")) throw new Store.Fail("免费课程无需购买");
            if (st.owns(u, course)) throw new Store.Fail("您已购买该课程");
            double price = d(course, Store.isVip(u) ? "vip_price" : "new_price");
            if (r.integer("amount", -1) != Math.round(price * 100)) throw new Store.Fail("订单金额不正确");
            JsonObject o = new JsonObject();
            o.addProperty("user_id", l(u, "id"));
            o.addProperty("course_id", l(course, "id"));
            o.addProperty("title", s(course, "name"));
            o.addProperty("order_number", number());
            o.addProperty("order_amount", price);
            o.addProperty("create_time", Store.now());
            o.addProperty("paid", false);
            st.insert("courseOrders", o);
            JsonObject created = new JsonObject();
            created.addProperty("order_id", l(o, "id"));
            return created;
        });
        routes.put("v2/pay/charge", r -> {
            JsonObject u = st.user(r);
            JsonObject o = st.need("courseOrders", r.lng("order_id"), "订单不存在");
            if (l(o, "user_id") != l(u, "id")) throw new Store.Fail("订单不存在");
            if (Store.b(o, "paid")) throw new Store.Fail("订单已支付");
            if (r.integer("amount", -1) != Math.round(d(o, "order_amount") * 100)) throw new Store.Fail("支付金额不正确");
            o.addProperty("charge_log_id", Long.parseLong(number().substring(8))); // HHmmss + sequence
            JsonObject charge = new JsonObject();
            charge.addProperty("charge_log_id", l(o, "charge_log_id"));
            charge.addProperty("prepay_id", "wx" + number());
            return charge;
        });
        routes.put("v2/pay/query", r -> {
            long user = l(st.user(r), "id");
            long charge = r.lng("charge_log_id");
            JsonObject o = st.first("courseOrders", e -> l(e, "user_id") == user && l(e, "charge_log_id") == charge);
            if (o == null) throw new Store.Fail("订单不存在");
            if (!Store.b(o, "paid")) throw new Store.Fail("订单未支付");
            return courseOrderDetail(o);
        });
        routes.put("b_order/list", r -> {
            long user = l(st.user(r), "id");
            List<JsonObject> orders = st.where("courseOrders", o -> l(o, "user_id") == user && Store.b(o, "paid"));
            orders.sort(Comparator.comparing((JsonObject o) -> s(o, "pay_time")).reversed());
            JsonArray a = new JsonArray();
            for (JsonObject o : page(orders, r.integer("start", 0), r.integer("count", 20))) {
                JsonObject course = st.course(l(o, "course_id"));
                JsonObject e = new JsonObject();
                e.addProperty("id", l(o, "id"));
                e.addProperty("title", s(o, "title"));
                e.addProperty("order_amount", d(o, "order_amount"));
                e.addProperty("thumbnail", s(course, "thumbnail"));
                e.addProperty("course_id", l(course, "id"));
                e.addProperty("create_time", s(o, "create_time"));
                e.addProperty("resource_type", i(course, "resource_type"));
                a.add(e);
            }
            return a;
        });
        routes.put("b_order/get", r -> {
            long user = l(st.user(r), "id");
            JsonObject o = st.need("courseOrders", r.lng("id"), "订单不存在");
            if (l(o, "user_id") != user) throw new Store.Fail("订单不存在");
            return courseOrderDetail(o);
        });
        routes.put("b_account/get", r -> {
            JsonObject u = st.user(r);
            JsonObject o = new JsonObject();
            o.addProperty("id", l(u, "id"));
            o.addProperty("coins_amount", d(u, "coins_amount"));
            JsonArray payLogs = new JsonArray();
            for (JsonObject e : st.where("courseOrders", e -> l(e, "user_id") == l(u, "id") && Store.b(e, "paid"))) {
                payLogs.add(payLog(l(e, "id"), s(e, "title"), l(e, "id"), s(e, "pay_time"), amount(d(e, "order_amount"))));
            }
            JsonArray chargeLogs = new JsonArray();
            for (JsonObject e : st.where("chargeLogs", e -> l(e, "user_id") == l(u, "id"))) {
                // the app names a charge itself: it marks one by an empty title
                chargeLogs.add(payLog(l(e, "id"), "", 0, s(e, "create_time"), amount(d(e, "amount"))));
            }
            o.add("pay_logs", payLogs);
            o.add("charge_logs", chargeLogs);
            return o;
        });

        routes.put("userVip/getVips", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : st.all("vipCards")) {
                JsonObject o = new JsonObject();
                o.addProperty("vip_type", i(c, "vip_type"));
                o.addProperty("duration", i(c, "duration"));
                o.addProperty("amount", i(c, "amount"));
                o.addProperty("amount_str", i(c, "amount") / 100.0);
                o.addProperty("id", s(c, "id"));
                o.addProperty("title", s(c, "title"));
                a.add(o);
            }
            return a;
        });
        routes.put("userVip/createOrder", r -> {
            JsonObject u = st.user(r);
            int type = r.integer("vip_type", 0);
            JsonObject card = st.first("vipCards", c -> i(c, "vip_type") == type);
            if (card == null) throw new Store.Fail("会员套餐不存在");
            JsonObject o = new JsonObject();
            o.addProperty("user_id", l(u, "id"));
            o.addProperty("order_sn", number());
            o.addProperty("vip_type", type);
            o.addProperty("title", s(card, "title"));
            o.addProperty("amount", i(card, "amount"));
            o.addProperty("status", 0);
            o.addProperty("pay_type", r.integer("pay_type", 1));
            o.addProperty("create_time", Store.now());
            o.addProperty("out_order_no", number());
            st.insert("vipOrders", o);
            return prepay(o);
        });
        routes.put("userVip/payQuery", r -> {
            String no = r.str("out_order_no");
            JsonObject o = st.first("vipOrders", e -> s(e, "out_order_no").equals(no));
            if (o == null) throw new Store.Fail("订单不存在");
            if (i(o, "status") != 1) throw new Store.Fail("订单未支付");
            JsonObject e = vipOrder(o);
            e.addProperty("total_amount", i(o, "amount") / 100.0);
            return e;
        });
        routes.put("userVip/orderList", r -> {
            long user = l(st.user(r), "id");
            List<JsonObject> orders = st.where("vipOrders", o -> l(o, "user_id") == user);
            orders.sort(Comparator.comparing((JsonObject o) -> -l(o, "id")));
            JsonArray a = new JsonArray();
            for (JsonObject o : page(orders, r.integer("start", 0), r.integer("count", 20))) {
                JsonObject e = vipOrder(o);
                e.addProperty("vip_type", i(o, "vip_type"));
                e.addProperty("total_amount", i(o, "amount"));
                e.addProperty("total_amount_str", i(o, "amount") / 100.0);
                a.add(e);
            }
            return a;
        });
    }

    /** Marks paid the order behind a payment number, with what the payment brings. */
    static void markPaid(Store st, String no) {
        for (JsonObject o : st.all("bookOrders")) {
            if ((no.equals(s(o, "out_order_no")) || no.equals(s(o, "order_sn"))) && i(o, "status") == 0) {
                o.addProperty("status", i(o, "type") == 0 ? 1 : 3);
                o.addProperty("pay_type", 1);
                o.addProperty("payment_time", Store.now());
                for (JsonElement e : o.getAsJsonArray("items")) {
                    JsonObject book = st.book(l(e.getAsJsonObject(), "book_id"));
                    book.addProperty("sale", i(book, "sale") + i(e.getAsJsonObject(), "quantity"));
                }
                return;
            }
        }
        for (JsonObject o : st.all("courseOrders")) {
            if ((no.equals(s(o, "charge_log_id")) || no.equals(s(o, "order_number"))) && !Store.b(o, "paid")) {
                JsonObject course = st.course(l(o, "course_id"));
                o.addProperty("paid", true);
                o.addProperty("pay_time", Store.now());
                o.addProperty("wechat_amount", d(o, "order_amount"));
                course.addProperty("sales_volume", i(course, "sales_volume") + 1);
                JsonObject g = grant(st, st.byId("users", l(o, "user_id")), course, "order");
                o.addProperty("expire_time", s(g, "end_time"));
                return;
            }
        }
        for (JsonObject o : st.all("vipOrders")) {
            if ((no.equals(s(o, "out_order_no")) || no.equals(s(o, "order_sn"))) && i(o, "status") == 0) {
                JsonObject u = st.byId("users", l(o, "user_id"));
                JsonObject card = st.first("vipCards", c -> i(c, "vip_type") == i(o, "vip_type"));
                String from = Store.isVip(u) ? s(u, "vip_end_time") : Store.now();
                u.addProperty("vip_end_time", Store.daysFrom(from, i(card, "duration")));
                u.addProperty("vip_type", i(o, "vip_type"));
                o.addProperty("status", 1);
                o.addProperty("payment_time", Store.now());
                return;
            }
        }
        throw new IllegalArgumentException("no unpaid payment or order numbered " + no);
    }

    /** Gives a user a course, for the course's validity_days (0: for good). */
    static JsonObject grant(Store st, JsonObject u, JsonObject course, String source) {
        JsonObject g = new JsonObject();
        g.addProperty("user_id", l(u, "id"));
        g.addProperty("course_id", l(course, "id"));
        g.addProperty("source", source);
        g.addProperty("start_time", Store.now());
        int days = i(course, "validity_days");
        g.addProperty("end_time", days == 0 ? "" : Store.daysFrom(Store.now(), days));
        return st.insert("courseGrants", g);
    }

    private static String number() {
        synchronized (OrderRoutes.class) {
            return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++sequence % 10000);
        }
    }

    private static String amount(double v) {
        return String.format("%.2f", v);
    }

    /** The order's lines: the named cart lines, or one copy of book_id. */
    private static List<JsonObject> lines(Store st, BackendServer.Req r, JsonObject u) {
        List<JsonObject> lines = new ArrayList<>();
        if (r.params.containsKey("book_id")) {
            JsonObject line = new JsonObject();
            line.addProperty("book_id", l(st.book(r.lng("book_id")), "id"));
            line.addProperty("quantity", 1);
            lines.add(line);
        } else {
            List<Long> ids = AccountRoutes.idList(r.str("cart_ids"));
            lines = st.where("cart", c -> l(c, "user_id") == l(u, "id") && ids.contains(l(c, "id")));
            if (lines.size() != ids.size()) throw new Store.Fail("购物车商品已失效");
        }
        for (JsonObject line : lines) {
            JsonObject book = st.book(l(line, "book_id"));
            if (i(book, "type") != 0 || Store.b(book, "is_disabled")) throw new Store.Fail(s(book, "title") + "已下架");
            if (i(line, "quantity") > i(book, "stock")) throw new Store.Fail(s(book, "title") + "库存不足");
        }
        return lines;
    }

    /** Goods at promotion price (total), at the user's price (promotion), VIP discount, freight, pay. */
    private static JsonObject amounts(Store st, List<JsonObject> lines, JsonObject u) {
        double total = 0;
        double own = 0;
        for (JsonObject line : lines) {
            JsonObject book = st.book(l(line, "book_id"));
            total += d(book, "promotion_price") * i(line, "quantity");
            own += d(book, Store.isVip(u) ? "vip_price" : "promotion_price") * i(line, "quantity");
        }
        double freight = d(st.root(), "freight_amount");
        JsonObject o = new JsonObject();
        o.addProperty("freight_amount", freight);
        o.addProperty("total_amount", money(total));
        o.addProperty("pay_amount", money(own + freight));
        o.addProperty("promotion_amount", money(own));
        o.addProperty("discount_amount", money(total - own));
        return o;
    }

    private static JsonObject order(Store st, JsonObject u, int type, List<JsonObject> lines) {
        JsonObject o = amounts(st, lines, u);
        if (type == 1) o.addProperty("freight_amount", 0.0);
        if (type == 1) o.addProperty("pay_amount", d(o, "promotion_amount"));
        JsonArray items = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject book = st.book(l(line, "book_id"));
            JsonObject item = new JsonObject();
            item.addProperty("book_id", l(book, "id"));
            item.addProperty("quantity", i(line, "quantity"));
            item.addProperty("price", d(book, Store.isVip(u) ? "vip_price" : "promotion_price"));
            items.add(item);
        }
        o.add("items", items);
        o.addProperty("user_id", l(u, "id"));
        o.addProperty("type", type);
        o.addProperty("order_sn", number());
        o.addProperty("status", 0);
        o.addProperty("pay_type", 0);
        o.addProperty("create_time", Store.now());
        return st.insert("bookOrders", o);
    }

    private static JsonObject created(JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l(order, "id"));
        o.addProperty("pay_amount_str", d(order, "pay_amount"));
        o.addProperty("order_sn", s(order, "order_sn"));
        o.addProperty("status", i(order, "status"));
        return o;
    }

    private static JsonObject pay(Store st, BackendServer.Req r, int type) {
        long user = l(st.user(r), "id");
        JsonObject o = st.need("bookOrders", r.lng("order_id"), "订单不存在");
        if (l(o, "user_id") != user || i(o, "type") != type) throw new Store.Fail("订单不存在");
        if (i(o, "status") != 0) throw new Store.Fail("订单已支付");
        o.addProperty("out_order_no", number());
        return prepay(o);
    }

    private static JsonObject prepay(JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("pre_pay_id", "wx" + number());
        o.addProperty("out_order_no", s(order, "out_order_no"));
        return o;
    }

    private static JsonObject payQuery(Store st, BackendServer.Req r, int type) {
        String no = r.str("out_order_no");
        JsonObject o = st.first("bookOrders", e -> i(e, "type") == type && s(e, "out_order_no").equals(no));
        if (o == null) throw new Store.Fail("订单不存在");
        if (i(o, "status") == 0) throw new Store.Fail("订单未支付");
        JsonObject e = new JsonObject();
        e.addProperty("id", l(o, "id"));
        e.addProperty("order_sn", s(o, "order_sn"));
        e.addProperty("payment_time", s(o, "payment_time"));
        e.addProperty("pay_amount_str", d(o, "pay_amount"));
        return e;
    }

    private static JsonArray goods(Store st, JsonObject order) {
        JsonArray a = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject book = st.book(l(item, "book_id"));
            JsonObject g = new JsonObject();
            g.addProperty("bookId", l(book, "id"));
            g.addProperty("bookQuantity", i(item, "quantity"));
            g.addProperty("bookPic", s(book, "cover_url"));
            g.addProperty("bookPrice", d(item, "price"));
            g.addProperty("realAmount", money(d(item, "price") * i(item, "quantity")));
            g.addProperty("bookName", s(book, "title"));
            a.add(g);
        }
        return a;
    }

    private static JsonObject courseOrderDetail(JsonObject o) {
        JsonObject e = new JsonObject();
        e.addProperty("id", l(o, "id"));
        e.addProperty("user_id", l(o, "user_id"));
        e.addProperty("course_id", l(o, "course_id"));
        e.addProperty("order_number", s(o, "order_number"));
        e.addProperty("coins_amount", d(o, "coins_amount"));
        e.addProperty("wechat_amount", d(o, "wechat_amount"));
        e.addProperty("expire_time", s(o, "expire_time"));
        e.addProperty("create_time", s(o, "create_time"));
        e.addProperty("pay_time", s(o, "pay_time"));
        e.addProperty("course_validity", s(o, "expire_time").isEmpty() ? "永久有效" : s(o, "expire_time"));
        e.addProperty("order_amount", d(o, "order_amount"));
        return e;
    }

    private static JsonObject payLog(long id, String title, long orderId, String time, String amount) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("b_order_id", orderId);
        o.addProperty("create_time", time);
        o.addProperty("amount", amount);
        return o;
    }

    private static JsonObject vipOrder(JsonObject o) {
        JsonObject e = new JsonObject();
        e.addProperty("id", s(o, "id"));
        e.addProperty("title", s(o, "title"));
        e.addProperty("order_sn", s(o, "order_sn"));
        e.addProperty("pay_amount_str", i(o, "amount") / 100.0);
        e.addProperty("pay_amount", i(o, "amount"));
        e.addProperty("pay_type", i(o, "pay_type"));
        e.addProperty("status", i(o, "status"));
        e.addProperty("create_time", s(o, "create_time"));
        e.addProperty("payment_time", s(o, "payment_time"));
        return e;
    }
}
