/*
 * The stub backend's ticket area: the user's tickets and certificates (coupons with a serial number,
 * a holder, a transfer code and a state), their transfer, the exhibitor's coupons and the temporary
 * permit applications with their staff review. Part of the stand-in for the backend (see StubServer).
 * Staff are the users with "staff": "1"; the seed adds one (13800000008) from data.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.s;

class TicketApi {

    static final String[] HOLDER = {"name", "mobile", "idType", "idNo", "country", "city"};
    static final String[] PERMIT = {"name", "idType", "idNo", "mobile", "mediaName", "dept", "position", "mediaType",
            "domain", "website", "purpose", "wx", "email", "cardImage", "jobImage", "idNoImage"};

    static void register(StubServer server) {
        Store store = server.store;
        for (JsonElement staff : store.list("permitStaff")) {
            store.list("users").add(staff);
        }

        // ---- tickets and certificates of the user ----
        server.on("/tickets/list", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            String kind = req.get("couponType");
            JsonArray mine = new JsonArray();
            for (JsonElement e : store.list("coupons")) {
                JsonObject c = e.getAsJsonObject();
                String type = s(c, "couponType");
                // the "other" tab asks for "8": every type past the six named ones
                if (s(c, "user").equals(s(user, "id")) && ("8".equals(kind) ? type.compareTo("7") >= 0 : type.equals(kind))) {
                    JsonObject row = c.deepCopy();
                    row.remove("transferCode");
                    mine.add(row);
                }
            }
            return ok(StubServer.page(mine, req, 1));
        });
        server.on("/tickets/Details", req -> {
            JsonObject c = myCoupon(store, req);
            if (c == null) {
                return fail("券不存在");
            }
            JsonObject data = c.deepCopy();
            data.remove("transferCode");
            data.addProperty("onOff", "1");
            for (String f : HOLDER) {
                data.addProperty(f, s(c, f));
            }
            return ok(data);
        });
        server.on("/user/coupon/seriNo", req -> {
            JsonObject c = myCoupon(store, req);
            if (c == null) {
                return fail("券不存在");
            }
            if ("1".equals(req.get("dmCode"))) {
                return ok(StubServer.str(s(c, "serialNo"))); // the entry QR: the coupon's serial number
            }
            if (!"0".equals(s(c, "flag"))) {
                return fail("已绑定的券不能转赠");
            }
            if (s(c, "transferCode").isEmpty()) {
                c.addProperty("transferCode", "ZZ" + store.nextId() + s(c, "id"));
            }
            return ok(StubServer.str(s(c, "transferCode")));
        });
        server.on("/share", req -> {
            JsonObject c = store.find("coupons", "id", req.get("productId"));
            String name = c == null ? "展会门票" : s(c, "productName");
            return ok(StubServer.str("我转赠给你一张「" + name + "」\\n打开 App 我的门票，点「领取」输入转赠码即可领取"));
        });
        server.on("/tickets/skip", req -> {
            JsonObject c = myCoupon(store, req);
            if (c == null) {
                return fail("券不存在");
            }
            if (!"0".equals(s(c, "flag"))) {
                return fail("该券已绑定");
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", s(c, "id"));
            data.addProperty("productName", s(c, "productName"));
            data.addProperty("question", s(c, "question"));
            data.addProperty("type", s(c, "couponType"));
            data.addProperty("validTime", s(c, "validTime"));
            return ok(data);
        });
        server.on("/tickets/edit", req -> {
            JsonObject c = myCoupon(store, req);
            if (c == null) {
                return fail("券不存在");
            }
            if (!"0".equals(s(c, "flag"))) {
                return fail("该券已绑定");
            }
            if (req.get("name").isEmpty() || req.get("mobile").isEmpty() || req.get("idNo").isEmpty()) {
                return fail("请填写持证人姓名、手机号和证件号码");
            }
            for (String f : HOLDER) {
                c.addProperty(f, req.get(f));
            }
            c.addProperty("flag", "1");
            c.remove("transferCode");
            JsonObject data = new JsonObject();
            data.addProperty("memberType", s(store.user(req), "memberType"));
            return ok(data);
        });
        server.on("/user/coupon/recipient", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonObject c = req.get("couponSeriNo").isEmpty() ? null : store.find("coupons", "transferCode", req.get("couponSeriNo"));
            if (c == null) {
                return fail("转赠码不存在或已被领取");
            }
            if (s(c, "user").equals(s(user, "id"))) {
                return fail("不能领取自己转赠的券");
            }
            JsonObject data = new JsonObject();
            data.addProperty("type", s(c, "couponType"));
            data.addProperty("dcode", s(c, "dcode"));
            data.addProperty("couponId", s(c, "id"));
            if (!"1".equals(s(c, "dcode")) && !"2".equals(s(c, "dcode"))) {
                c.addProperty("user", s(user, "id"));
                c.addProperty("type", "2");
                c.remove("transferCode");
            }
            JsonObject reply = ok(data);
            reply.addProperty("msg", "领取成功");
            return reply;
        });

        // ---- the exhibitor's coupons, by company ----
        server.on("/user/exhibitorCoupon/list", req -> {
            JsonObject user = store.user(req);
            if (user == null || "0".equals(s(user, "company")) || s(user, "company").isEmpty()) {
                return fail("您还不是展商");
            }
            String kind = req.get("type");
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("exhibitorCoupons")) {
                JsonObject x = e.getAsJsonObject();
                int type = Integer.parseInt(s(x, "type"));
                // the certificate tab ("1") holds all five kinds of pass; tickets are "6", the rest "7"
                boolean match = "1".equals(kind) ? type <= 5 : "6".equals(kind) ? type == 6 : type >= 7;
                if (match && s(x, "company").equals(s(user, "company"))) {
                    out.add(counted(store, x));
                }
            }
            return ok(out);
        });
        server.on("/user/exhibitorCoupon/Detail", req -> {
            JsonObject user = store.user(req);
            JsonObject x = store.find("exhibitorCoupons", "id", req.get("exhibitorCouponId"));
            if (user == null || x == null || !s(x, "company").equals(s(user, "company"))) {
                return fail("券不存在");
            }
            JsonObject data = counted(store, x);
            data.addProperty("remark", s(x, "remark"));
            data.addProperty("img", s(x, "img"));
            return ok(data);
        });

        // ---- temporary permits ----
        server.on("/apply/List", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            boolean review = "1".equals(req.get("type"));
            if (review && !isStaff(user)) {
                return fail("没有审核权限");
            }
            JsonArray rows = new JsonArray();
            boolean open = false;
            JsonArray all = store.list("permits");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject p = all.get(i).getAsJsonObject();
                boolean mine = s(p, "user").equals(s(user, "id"));
                if (!s(p, "exhibitionId").equals(req.get("exhibitionId")) || (review ? "1".equals(s(p, "flag")) : !mine)) {
                    continue;
                }
                open |= mine && !"4".equals(s(p, "flag"));
                JsonObject row = new JsonObject();
                for (String f : new String[] {"name", "createTime", "flag", "id"}) {
                    row.addProperty(f, s(p, f));
                }
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            // a new application may be made while none of the user's is a draft, pending or passed
            data.addProperty("typeFlag", open ? "1" : "0");
            data.addProperty("staff", isStaff(user) ? "1" : "0");
            data.add("applyListData", rows);
            return ok(data);
        });
        server.on("/apply/Detail", req -> {
            JsonObject user = store.user(req);
            JsonObject p = store.find("permits", "id", req.get("temporaryApplyId"));
            if (user == null || p == null || !(s(p, "user").equals(s(user, "id")) || isStaff(user))) {
                return fail("申请不存在");
            }
            return ok(p);
        });
        server.on("/apply/Edit", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            String flag = req.get("flag");
            if (req.get("name").isEmpty() || !("1".equals(flag) || "2".equals(flag))) {
                return fail("请输入姓名");
            }
            if ("2".equals(flag) && (req.get("cardImage").isEmpty() || req.get("jobImage").isEmpty() || req.get("idNoImage").isEmpty())) {
                return fail("请上传名片、工作证和证件照片");
            }
            // the app sends no id: the user's draft for this exhibition is the one edited
            JsonObject p = null;
            for (JsonElement e : store.list("permits")) {
                JsonObject x = e.getAsJsonObject();
                if (s(x, "user").equals(s(user, "id")) && s(x, "exhibitionId").equals(req.get("exhibitionId"))) {
                    if ("1".equals(s(x, "flag"))) {
                        p = x;
                    } else if (!"4".equals(s(x, "flag"))) {
                        return fail("已有申请，不能重复提交");
                    }
                }
            }
            if (p == null) {
                p = new JsonObject();
                p.addProperty("id", String.valueOf(store.nextId()));
                p.addProperty("user", s(user, "id"));
                p.addProperty("exhibitionId", req.get("exhibitionId"));
                store.list("permits").add(p);
            }
            for (String f : PERMIT) {
                p.addProperty(f, req.get(f));
            }
            p.addProperty("flag", flag);
            p.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            return ok(null);
        });
        server.on("/apply/Audit/Detail", req -> {
            JsonObject p = store.find("permits", "id", req.get("temporaryApplyId"));
            return !isStaff(store.user(req)) ? fail("没有审核权限") : p == null ? fail("申请不存在") : ok(p);
        });
        server.on("/apply/Audit/notarize", req -> {
            JsonObject p = store.find("permits", "id", req.get("temporaryApplyId"));
            if (!isStaff(store.user(req))) {
                return fail("没有审核权限");
            }
            if (p == null || !"2".equals(s(p, "flag"))) {
                return fail("该申请不在待审核状态");
            }
            p.addProperty("flag", "1".equals(req.get("flag")) ? "3" : "4");
            return ok(null);
        });
    }

    /** The coupon named by the request's couponId, if it belongs to the caller. */
    static JsonObject myCoupon(Store store, StubServer.Req req) {
        JsonObject user = store.user(req);
        JsonObject c = store.find("coupons", "id", req.get("couponId"));
        return user == null || c == null || !s(c, "user").equals(s(user, "id")) ? null : c;
    }

    static boolean isStaff(JsonObject user) {
        return user != null && "1".equals(s(user, "staff"));
    }

    /** An exhibitor coupon with its counts: the coupons issued from it and bound to a holder. */
    static JsonObject counted(Store store, JsonObject x) {
        int bound = 0;
        for (JsonElement e : store.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "exhibitorCoupon").equals(s(x, "id")) && "1".equals(s(c, "flag"))) {
                bound++;
            }
        }
        int sum = Integer.parseInt(s(x, "sum"));
        JsonObject row = new JsonObject();
        row.addProperty("id", Integer.parseInt(s(x, "id")));
        row.addProperty("productName", s(x, "productName"));
        row.addProperty("type", Integer.parseInt(s(x, "type")));
        row.addProperty("activationTime", s(x, "activationTime"));
        row.addProperty("sum", sum);
        row.addProperty("yesQuantity", bound);
        row.addProperty("noQuantity", sum - bound);
        return row;
    }
}
