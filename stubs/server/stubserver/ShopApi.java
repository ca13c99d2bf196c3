/*
 * The stub backend's shop area: goods lists and details, product favourites, promo codes, orders
 * (made from the goods per user, paid, cancelled, deleted), the tickets a paid order brings, and
 * invoices with their e-invoice. Part of the stand-in for the backend (see StubServer). There is
 * no payment service behind it: /payment/porder hands out a made-up pay order that only the
 * billing stand-ins in stubs/libs receive, and they always answer unpaid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.s;

class ShopApi {

    static final String[] FLAGS = {"", "待付款", "已付款", "已取消"};
    static final String[] PAY_TYPES = {"", "微信支付", "支付宝", "PayPal"};
    static final String[] INVOICE_FLAGS = {"", "未开票", "已申请", "已开票"};
    static final String[] ENTERPRISE_TYPES = {"", "企业", "机关事业单位", "个人", "其他"};

    static void register(StubServer server) {
        Store store = server.store;
        String base = server.base;

        // ---- goods ----
        server.on("/shopping/lsit", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (s(g, "type").equals(req.get("name")) && (req.get("exhibitionId").isEmpty()
                        || s(g, "exhibitionId").equals(req.get("exhibitionId")))) {
                    JsonObject row = new JsonObject();
                    for (String f : new String[] {"id", "img", "name", "max"}) {
                        row.add(f, g.get(f));
                    }
                    row.addProperty("price1", s(g, "price"));
                    out.add(row);
                }
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/shopping/Detail", req -> {
            JsonObject g = store.find("goods", "id", req.get("productId"));
            if (g == null) {
                return fail("商品不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("id", s(g, "id"));
            JsonArray img = new JsonArray();
            img.add(s(g, "img"));
            img.add(base + "/img/goods-" + s(g, "id") + "-2.png");
            d.add("img", img);
            JsonArray intro = new JsonArray();
            intro.add(base + "/img/intro-" + s(g, "id") + ".png*750/1000");
            d.add("intro", intro);
            d.addProperty("name", s(g, "name"));
            d.addProperty("price1", s(g, "price"));
            d.add("max", g.get("max"));
            d.addProperty("favor", store.isFavourite(store.user(req), "commodity", s(g, "id")) ? 1 : 0);
            d.addProperty("url", "shop/detail.html?id=" + s(g, "id"));
            d.addProperty("stitle", s(g, "name"));
            d.addProperty("sdesc", "￥" + s(g, "price"));
            d.addProperty("simg", s(g, "img"));
            d.addProperty("freight", s(g, "freight"));
            return ok(d);
        });
        server.on("/collect/product", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            if (store.find("goods", "id", req.get("productId")) == null) {
                return fail("商品不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("favor", store.toggleFavourite(user, "commodity", req.get("productId")) ? 1 : 0);
            return ok(d);
        });

        // ---- ordering ----
        server.on("/order/confirmation", req -> {
            JsonObject g = store.find("goods", "id", req.get("productId"));
            if (store.user(req) == null || g == null) {
                return fail(g == null ? "商品不存在" : "请先登录");
            }
            JsonObject d = new JsonObject();
            d.addProperty("img", s(g, "img"));
            d.addProperty("productId", s(g, "id"));
            for (String f : new String[] {"name", "price", "max", "freight", "sign"}) {
                d.add(f, g.get(f));
            }
            // goods with a purchase survey name a questionnaire (the message area's list)
            JsonObject q = store.find("questionnaires", "id", s(g, "question"));
            d.addProperty("questionId", q == null ? "" : s(q, "id"));
            d.addProperty("questionName", q == null ? "" : s(q, "title"));
            return ok(d);
        });
        server.on("/order/confirmation/check/discounts", req -> {
            JsonObject g = store.find("goods", "id", req.get("productId"));
            JsonObject d = new JsonObject();
            if (req.get("promotion_code").isEmpty()) {
                // no code (the field was cleared): no discount, nothing to refuse
                d.addProperty("discountsId", 0);
                d.addProperty("isValid", false);
                d.addProperty("price", "");
                d.addProperty("type", "true");
                return ok(d);
            }
            JsonObject c = store.find("discounts", "code", req.get("promotion_code").toUpperCase());
            if (c == null || g == null) {
                return fail("优惠码无效");
            }
            d.add("discountsId", c.get("id"));
            d.addProperty("isValid", true);
            d.addProperty("price", s(c, "price"));
            d.addProperty("type", String.valueOf(applies(c, g)));
            return ok(d);
        });
        server.on("/order/confirmation/save/order", req -> {
            JsonObject user = store.user(req);
            JsonObject g = store.find("goods", "id", req.get("productId"));
            int quantity = req.getInt("quantity", 0);
            if (user == null || g == null) {
                return fail(g == null ? "商品不存在" : "请先登录");
            }
            if (req.get("name").isEmpty() || req.get("phone").isEmpty()) {
                return fail("请完善订单信息");
            }
            if ("4".equals(s(g, "type")) && req.get("addr").isEmpty()) {
                return fail("请填写收货地址");
            }
            if (quantity < 1 || quantity > g.get("max").getAsInt()) {
                return fail("库存不足");
            }
            JsonObject c = store.find("discounts", "id", req.get("discountsId"));
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(store.nextId()));
            o.addProperty("user", s(user, "id"));
            o.addProperty("productId", s(g, "id"));
            o.addProperty("quantity", quantity);
            for (String f : new String[] {"name", "phone", "addr", "idType", "idNo"}) {
                o.addProperty(f, req.get(f));
            }
            o.addProperty("discountsId", c != null && applies(c, g) ? c.get("id").getAsInt() : 0);
            o.addProperty("flag1", "1");
            o.addProperty("payType", "");
            o.addProperty("createTime", now());
            o.addProperty("payTime", "");
            store.list("orders").add(o);
            JsonObject d = new JsonObject();
            d.addProperty("orderId", s(o, "id"));
            d.addProperty("camount", amount(store, o).toPlainString()); // what the survey hands on to the pay screen
            return ok(d);
        });

        // ---- paying ----
        server.on("/payment/porder", req -> {
            JsonObject o = ownOrder(store, req, req.get("orderId"));
            if (o == null || !"1".equals(s(o, "flag1"))) {
                return fail(o == null ? "订单不存在" : "订单已支付或已取消");
            }
            JsonObject d = new JsonObject();
            String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
            if ("1".equals(req.get("type"))) {
                d.addProperty("appid", "stub-wechat-app");
                d.addProperty("partnerid", "stub-partner");
                d.addProperty("prepayid", "stub-prepay-" + s(o, "id"));
                d.addProperty("package", "Sign=WXPay");
                d.addProperty("noncestr", nonce);
                d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is a fixed string rather than a signature computed over the other
                // fields with a merchant key, as WeChat Pay requires, so the WeChat app would
                // refuse this pay request.
                d.addProperty("sign", "stub-unsigned");
            } else if ("2".equals(req.get("type"))) {
                // Alipay's orderString carries an RSA signature made with the merchant's key; here
                // sign is a fixed string, so only a receiver that ignores the signature can take
                // this order.
                d.addProperty("orderString", "out_trade_no=" + seriNo(o) + "&total_amount="
                        + amount(store, o).toPlainString() + "&nonce=" + nonce + "&sign=stub-unsigned");
            } else {
                return fail("不支持的支付方式");
            }
            return ok(d);
        });
        server.on("/payment/porderSucc", req -> {
            if ("1".equals(req.get("typeFlag"))) {
                JsonObject t = store.find("coupons", "id", req.get("couponId"));
                JsonObject user = store.user(req);
                if (t == null || user == null || !s(t, "user").equals(s(user, "id"))) {
                    JsonObject reply = fail("票券不存在");
                    reply.add("data", new JsonObject());
                    return reply;
                }
                return ok(couponResult(store, t));
            }
            JsonObject o = ownOrder(store, req, req.get("orderId"));
            if (o == null || !"1".equals(s(o, "flag1"))) {
                return fail(o == null ? "订单不存在" : "订单已支付或已取消");
            }
            o.addProperty("flag1", "2");
            o.addProperty("payType", req.get("payType"));
            o.addProperty("payTime", now());
            JsonObject g = goods(store, o);
            if (!"1".equals(s(g, "sign"))) {
                return ok(null);
            }
            JsonObject first = null;
            for (int i = 0; i < o.get("quantity").getAsInt(); i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", String.valueOf(store.nextId()));
                t.addProperty("user", s(o, "user"));
                t.addProperty("orderId", s(o, "id"));
                t.addProperty("productId", s(g, "id"));
                t.addProperty("productName", s(g, "name"));
                t.addProperty("couponType", new String[] {"", "6", "3", "4"}[Integer.parseInt(s(g, "type"))]);
                t.addProperty("type", "1");
                // the holder named on the order holds the first ticket; the others are bound later
                boolean holder = i == 0 && !s(o, "idNo").isEmpty();
                t.addProperty("flag", holder ? 1 : 0);
                t.addProperty("name", holder ? s(o, "name") : "");
                t.addProperty("mobile", holder ? s(o, "phone") : "");
                t.addProperty("idType", holder ? s(o, "idType") : "");
                t.addProperty("idNo", holder ? s(o, "idNo") : "");
                store.list("coupons").add(t);
                first = first == null ? t : first;
            }
            JsonObject d = couponResult(store, first);
            d.addProperty("orderId", s(o, "id"));
            d.addProperty("msg", "1".equals(s(first, "flag")) ? "" : "待绑定持票人");
            return ok(d);
        });

        // ---- my orders ----
        server.on("/order/list", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            boolean invoice = "1".equals(req.get("invoice"));
            JsonObject type = store.find("orderTypes", "id", req.get("typeId"));
            JsonArray out = new JsonArray();
            List<JsonObject> mine = orders(store, user);
            for (JsonObject o : mine) {
                JsonObject g = goods(store, o);
                if (invoice ? "2".equals(s(o, "flag1")) && s(o, "invoiceId").isEmpty()
                        : type == null || s(type, "goodsType").isEmpty() || s(type, "goodsType").equals(s(g, "type"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", s(o, "id"));
                    row.addProperty("amount", amount(store, o).toPlainString());
                    row.addProperty("flag", FLAGS[Integer.parseInt(s(o, "flag1"))]);
                    row.addProperty("flag1", s(o, "flag1"));
                    row.addProperty("img", s(g, "img"));
                    row.addProperty("name", s(g, "name"));
                    row.addProperty("price", amount(store, o).toPlainString());
                    row.addProperty("quantity", s(o, "quantity"));
                    out.add(row);
                }
            }
            return ok(invoice ? out : StubServer.page(out, req, 1));
        });
        server.on("/order/Detail", req -> {
            JsonObject o = ownOrder(store, req, req.get("orderId"));
            if (o == null) {
                return fail("订单不存在");
            }
            JsonObject g = goods(store, o);
            JsonObject d = new JsonObject();
            for (String f : new String[] {"id", "flag1", "name", "phone", "addr", "quantity", "createTime",
                    "payTime", "idType", "idNo"}) {
                d.addProperty(f, s(o, f));
            }
            BigDecimal off = discount(store, o);
            d.addProperty("flag", FLAGS[Integer.parseInt(s(o, "flag1"))]);
            d.addProperty("payType", s(o, "payType").isEmpty() ? "" : PAY_TYPES[Integer.parseInt(s(o, "payType"))]);
            d.addProperty("img", s(g, "img"));
            d.addProperty("productName", s(g, "name"));
            d.addProperty("productPrice", s(g, "price"));
            d.addProperty("seriNo", seriNo(o));
            d.addProperty("total", amount(store, o).add(off).toPlainString());
            d.addProperty("discountsPrice", off.signum() == 0 ? "" : off.toPlainString());
            d.addProperty("amount", amount(store, o).toPlainString());
            return ok(d);
        });
        server.on("/order/info", req -> {
            JsonObject o = ownOrder(store, req, req.get("orderId"));
            if (o == null) {
                return fail("订单不存在");
            }
            JsonObject g = goods(store, o);
            JsonObject c = store.find("discounts", "id", s(o, "discountsId"));
            JsonObject d = new JsonObject();
            for (String f : new String[] {"name", "phone", "addr", "idType", "idNo"}) {
                d.addProperty(f, s(o, f));
            }
            d.addProperty("img", s(g, "img"));
            d.addProperty("productName", s(g, "name"));
            d.addProperty("productPrice", s(g, "price"));
            d.addProperty("discountsCode", c == null ? "" : s(c, "code"));
            d.addProperty("discountsPrice", c == null ? "" : discount(store, o).toPlainString());
            d.addProperty("freight", s(g, "freight"));
            d.addProperty("sign", s(g, "sign"));
            return ok(d);
        });
        server.on("/order/edit", req -> {
            JsonObject o = ownOrder(store, req, req.get("orderId"));
            if (o == null) {
                return fail("订单不存在");
            }
            if ("2".equals(req.get("type"))) {
                if (!"1".equals(s(o, "flag1"))) {
                    return fail("只能取消待付款的订单");
                }
                o.addProperty("flag1", "3");
            } else if ("1".equals(req.get("type"))) {
                if ("1".equals(s(o, "flag1"))) {
                    return fail("待付款的订单请先取消");
                }
                store.list("orders").remove(o);
            } else {
                return fail("操作类型错误");
            }
            return ok(null);
        });

        // ---- invoices ----
        server.on("/order/invoice", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            String type = req.get("type");
            String[] needed = "1".equals(type)
                    ? new String[] {"title", "taxNo", "companyAddr", "companyPhone", "bankName", "bankNo",
                            "contactName", "contactPhone", "contactAddr"}
                    : new String[] {"title", "taxNo", "contactPhone", "contactEmail"};
            if (!"1".equals(type) && !"2".equals(type)) {
                return fail("发票类型错误");
            }
            for (String f : needed) {
                if (req.get(f).isEmpty()) {
                    return fail("请填写完整的开票信息");
                }
            }
            List<JsonObject> picked = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement id : JsonParser.parseString(req.get("orders").isEmpty() ? "[]" : req.get("orders")).getAsJsonArray()) {
                JsonObject o = ownOrder(store, req, id.getAsString());
                if (o == null || !"2".equals(s(o, "flag1")) || !s(o, "invoiceId").isEmpty()) {
                    return fail("订单不可开票");
                }
                picked.add(o);
                total = total.add(amount(store, o));
            }
            if (picked.isEmpty()) {
                return fail("请至少选择一个订单");
            }
            if ("2".equals(type) && (picked.size() > 8 || total.compareTo(BigDecimal.valueOf(10000)) > 0)) {
                return fail("普票最多8个订单、10000元");
            }
            JsonObject inv = new JsonObject();
            inv.addProperty("id", String.valueOf(store.nextId()));
            inv.addProperty("user", s(user, "id"));
            inv.addProperty("amount", total.toPlainString());
            inv.addProperty("invoiceFlag", "2");
            inv.addProperty("createTime", now());
            for (String f : new String[] {"type", "title", "taxNo", "enterpriseType", "companyAddr", "companyPhone",
                    "bankName", "bankNo", "contactName", "contactPhone", "contactAddr", "contactEmail", "orders"}) {
                inv.addProperty(f, req.get(f));
            }
            for (String f : new String[] {"seriNo", "url", "pdf", "img"}) {
                inv.addProperty(f, "");
            }
            for (JsonObject o : picked) {
                o.addProperty("invoiceId", s(inv, "id"));
            }
            store.list("invoices").add(inv);
            JsonObject reply = ok(null);
            reply.addProperty("msg", "发票申请已提交");
            return reply;
        });
        server.on("/order/invoice/list", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonArray out = new JsonArray();
            JsonArray all = store.list("invoices");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject inv = all.get(i).getAsJsonObject();
                if (s(inv, "user").equals(s(user, "id"))) {
                    JsonObject row = new JsonObject();
                    for (String f : new String[] {"id", "amount", "title", "createTime", "type", "invoiceFlag"}) {
                        row.addProperty(f, s(inv, f));
                    }
                    out.add(row);
                }
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/order/invoice/Details", req -> {
            JsonObject inv = store.find("invoices", "id", req.get("invoiceId"));
            JsonObject user = store.user(req);
            if (inv == null || user == null || !s(inv, "user").equals(s(user, "id"))) {
                return fail("发票不存在");
            }
            JsonObject d = new JsonObject();
            for (String f : new String[] {"title", "seriNo", "amount", "createTime", "url", "pdf", "img"}) {
                d.addProperty(f, s(inv, f));
            }
            d.addProperty("type", "1".equals(s(inv, "type")) ? "专票" : "普票");
            int kind = s(inv, "enterpriseType").isEmpty() ? 0 : Integer.parseInt(s(inv, "enterpriseType"));
            d.addProperty("enterpriseType", ENTERPRISE_TYPES[kind]);
            d.addProperty("invoiceFlag", INVOICE_FLAGS[Integer.parseInt(s(inv, "invoiceFlag"))]);
            return ok(d);
        });
        server.on("/order/elecinvoice", req -> {
            // asked without a token: the invoice id alone names it
            JsonObject inv = store.find("invoices", "id", req.get("id"));
            if (inv == null || !"2".equals(s(inv, "type"))) {
                JsonObject reply = fail(inv == null ? "发票不存在" : "专票不开具电子发票");
                reply.add("data", new JsonObject());
                return reply;
            }
            if (!"3".equals(s(inv, "invoiceFlag"))) {
                inv.addProperty("invoiceFlag", "3");
                inv.addProperty("seriNo", String.format("0440319%05d", Integer.parseInt(s(inv, "id"))));
                inv.addProperty("url", base + "/pages/invoice-" + s(inv, "id") + ".html");
                inv.addProperty("pdf", base + "/files/invoice-" + s(inv, "id") + ".pdf");
                inv.addProperty("img", base + "/img/invoice-" + s(inv, "id") + ".png");
            }
            JsonObject d = new JsonObject();
            d.addProperty("url", s(inv, "url"));
            d.addProperty("pdf", s(inv, "pdf"));
            return ok(d);
        });
    }

    /** Whether a promo code covers the goods' type. */
    static boolean applies(JsonObject code, JsonObject goods) {
        return ("," + s(code, "types") + ",").contains("," + s(goods, "type") + ",");
    }

    static JsonObject goods(Store store, JsonObject order) {
        return store.find("goods", "id", s(order, "productId"));
    }

    /** The order with this id if it belongs to the caller, else null. */
    static JsonObject ownOrder(Store store, StubServer.Req req, String id) {
        JsonObject user = store.user(req);
        JsonObject o = store.find("orders", "id", id);
        return user == null || o == null || !s(o, "user").equals(s(user, "id")) ? null : o;
    }

    /** The caller's orders, newest first. */
    static List<JsonObject> orders(Store store, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("orders")) {
            if (s(e.getAsJsonObject(), "user").equals(s(user, "id"))) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out;
    }

    static BigDecimal discount(Store store, JsonObject order) {
        JsonObject c = store.find("discounts", "id", s(order, "discountsId"));
        return c == null ? BigDecimal.ZERO : new BigDecimal(s(c, "price"));
    }

    /** What the buyer pays: price × quantity + freight − discount, never below 0. */
    static BigDecimal amount(Store store, JsonObject order) {
        JsonObject g = goods(store, order);
        BigDecimal sum = new BigDecimal(s(g, "price")).multiply(new BigDecimal(s(order, "quantity")))
                .add(new BigDecimal(s(g, "freight"))).subtract(discount(store, order));
        return sum.max(BigDecimal.ZERO).stripTrailingZeros();
    }

    static String seriNo(JsonObject order) {
        return "SO" + s(order, "createTime").replaceAll("\\D", "").substring(0, 8) + s(order, "id");
    }

    /** A ticket as the pay result shows it; flag "0" when its holder is bound already. */
    static JsonObject couponResult(Store store, JsonObject t) {
        JsonObject o = store.find("orders", "id", s(t, "orderId"));
        JsonObject d = new JsonObject();
        d.addProperty("couponId", s(t, "id"));
        d.addProperty("title", s(t, "productName"));
        d.addProperty("amount", o == null ? "" : amount(store, o).toPlainString());
        d.addProperty("name", s(t, "name"));
        d.addProperty("idNo", s(t, "idNo"));
        d.addProperty("flag", "1".equals(s(t, "flag")) ? "0" : "1");
        return d;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
