/*
 * The stub backend's profile and account area: the user's profile and its edits (fields, phone,
 * e-mail, password), the country and city lists, and removing the account. Part of the stand-in
 * for the backend (see StubServer).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.s;

class ProfileApi {

    /** Profile fields that /user/info/edit sets by its type, and the user record's field for each. */
    private static final Map<String, String> FIELDS = new HashMap<>();

    static {
        for (String f : new String[] {"name", "position", "idNo", "idType", "country", "city", "gender",
                "birth", "nickName", "head"}) {
            FIELDS.put(f, f);
        }
        // the record's "company" is the company-profile flag the login hands out; the name is apart
        FIELDS.put("company", "companyName");
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.on("/user/info", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonObject data = new JsonObject();
            for (Map.Entry<String, String> f : FIELDS.entrySet()) {
                data.addProperty(f.getKey(), s(user, f.getValue()));
            }
            data.addProperty("phone", s(user, "mobile"));
            data.addProperty("email", s(user, "email"));
            data.addProperty("interest", interestNames(store, s(user, "interests")));
            return ok(data);
        });

        server.on("/user/info/edit", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            String type = req.get("type");
            String value = req.get("data");
            if ("loginPwd".equals(type)) {
                if (!s(user, "password").equals(req.get("oldPwd"))) {
                    return fail("原密码错误");
                }
                if (value.isEmpty()) {
                    return fail("新密码不能为空");
                }
                user.addProperty("password", value);
                return ok(null);
            }
            if ("mobile".equals(type) || "email".equals(type)) {
                // a new phone or address: its code (made by /note or /email with the type the
                // screen sends as mobileType) is checked, and no other account may hold it
                JsonObject holder = store.userByAccount(value);
                if (value.isEmpty() || holder != null && holder != user) {
                    return fail("mobile".equals(type) ? "手机号已被使用" : "邮箱已被使用");
                }
                String wrong = store.checkCode(value, req.get("mobileType"), req.get("vcode"));
                if (wrong != null) {
                    return fail(wrong);
                }
                user.addProperty(type, value);
                return ok(null);
            }
            if (!FIELDS.containsKey(type)) {
                return fail("不支持的类型");
            }
            user.addProperty(FIELDS.get(type), value);
            return ok(null);
        });

        server.on("/user/state", req -> ok(store.list("countries")));
        server.on("/user/city", req -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : store.list("cities")) {
                if (req.get("name").equals(s(e.getAsJsonObject(), "country"))) {
                    groups.add(e);
                }
            }
            return groups.size() == 0 ? fail("没有该国家的城市") : ok(groups);
        });

        server.on("/account/setting/remove/account", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            store.list("users").remove(user);
            store.logoutEverywhere(user);
            return ok(null);
        });
    }

    /** The names of the picked interests ("1,3," = 1-based positions in the list), joined by ",". */
    static String interestNames(Store store, String picks) {
        JsonArray all = store.list("interests");
        StringBuilder names = new StringBuilder();
        for (String id : picks.split(",")) {
            try {
                int at = Integer.parseInt(id.trim()) - 1;
                if (at >= 0 && at < all.size()) {
                    names.append(names.length() == 0 ? "" : ",").append(s(all.get(at).getAsJsonObject(), "interestname"));
                }
            } catch (NumberFormatException ignored) {
                // an empty pick list
            }
        }
        return names.toString();
    }
}
