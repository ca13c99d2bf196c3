/*
 * The stub backend's core area: the splash, version check, home tab, sign-in, registration and
 * password reset, and the upload path. Part of the stand-in for the backend (see StubServer).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.s;

public class CoreApi {

    static void register(StubServer server) {
        Store store = server.store;

        server.on("/home/ad/first", req -> ok(store.list("ads")));
        server.on("/sys/QueryVersion", req -> {
            JsonArray newer = new JsonArray();
            for (JsonElement e : store.list("versions")) {
                if (compareVersions(s(e.getAsJsonObject(), "version_no"), req.get("version")) > 0) {
                    newer.add(e);
                }
            }
            return ok(newer);
        });
        server.on("/exhibitors/list", req -> ok(store.list("exhibitions")));
        server.on("/advertHonme", req -> ok(store.list("banners")));
        server.on("/homeMessageNum", req -> {
            JsonArray notices = store.list("announcements");
            JsonObject data = new JsonObject();
            data.addProperty("num", String.valueOf(notices.size()));
            data.addProperty("str", notices.size() == 0 ? ""
                    : s(notices.get(notices.size() - 1).getAsJsonObject(), "title"));
            return ok(data);
        });
        server.on("/catalogue", req -> ok(store.list("catalogue")));
        server.on("/news/more", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("newsTopics")) {
                JsonObject topic = e.getAsJsonObject().deepCopy();
                if ("2".equals(req.get("lang"))) {
                    topic.addProperty("name", s(topic, "english"));
                }
                out.add(topic);
            }
            return ok(out);
        });
        // type "1": the order filter of my orders (orderTypes, id "1" = all); else the home tiles
        server.on("/order/listType", req -> ok(store.list("1".equals(req.get("type")) ? "orderTypes" : "shopTypes")));

        // ---- sign-in, registration, password reset ----
        server.on("/adminLogin", req -> {
            JsonObject user = store.userByAccount(req.get("loginName"));
            if (user == null) {
                return fail("账号不存在");
            }
            if (!s(user, "password").equals(req.get("loginPwd"))) {
                return fail("密码错误");
            }
            return ok(session(store, user));
        });
        server.on("/mobileLogin", req -> {
            JsonObject user = store.userByAccount(req.get("mobile"));
            if (user == null) {
                return fail("手机号不存在");
            }
            String wrong = store.checkCode(req.get("mobile"), "2", req.get("vcode"));
            return wrong != null ? fail(wrong) : ok(session(store, user));
        });
        server.on("/note", req -> sendCode(store, req.get("phone"), req.get("type")));
        server.on("/email", req -> {
            JsonObject reply = sendCode(store, req.get("email"), req.get("type"));
            // the e-mail bind/change screens (types "4", "5") check the code themselves: data.yzm
            if (reply.get("code").getAsInt() == 200 && req.get("type").matches("[45]")) {
                JsonObject data = new JsonObject();
                data.addProperty("yzm", store.lastCode(req.get("email"), req.get("type")));
                reply.add("data", data);
            }
            return reply;
        });
        server.on("/adminRegister", req -> register(store, "mobile", req.get("mobile"), req));
        server.on("/emailRegister", req -> register(store, "email", req.get("email"), req));
        server.on("/admin/edit", req -> resetPassword(store, req.get("mobile"), req));
        server.on("/admin/edit/e", req -> resetPassword(store, req.get("email"), req));
        server.on("/registrationProtocol", req -> {
            JsonObject data = new JsonObject();
            String lang = "2".equals(req.get("lang")) ? "en" : "zh";
            data.addProperty("url", server.base + "/pages/agreement-" + lang + ".html");
            data.addProperty("url2", server.base + "/pages/privacy-" + lang + ".html");
            return ok(data);
        });
        server.on("/sys/IsToken", req -> {
            JsonObject reply = ok(null);
            reply.addProperty("msg", store.user(req) == null ? "0" : "1");
            return reply;
        });

        // ---- interests: picked by position in the list (1-based), kept per user ----
        server.on("/getmyInterestlist", req -> ok(StubServer.page(store.list("interests"), req, 1)));
        server.on("/getmyInterest", req -> {
            JsonArray picks = new JsonArray();
            JsonObject user = store.user(req);
            for (String id : user == null ? new String[0] : s(user, "interests").split(",")) {
                if (!id.trim().isEmpty()) {
                    JsonObject pick = new JsonObject();
                    pick.addProperty("interestid", Integer.parseInt(id.trim()));
                    picks.add(pick);
                }
            }
            return ok(picks);
        });
        server.on("/domyInterest", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            StringBuilder picks = new StringBuilder(); // only positions in the list, as "1,3,"
            for (String id : req.get("interestid").split(",")) {
                int n = id.trim().matches("\\d{1,4}") ? Integer.parseInt(id.trim()) : 0;
                if (n >= 1 && n <= store.list("interests").size()) {
                    picks.append(n).append(',');
                }
            }
            user.addProperty("interests", picks.toString());
            return ok(null);
        });

        // ---- uploads: the file is kept and served back under its URL ----
        server.on("/upload", req -> {
            if (req.files.isEmpty()) {
                return fail("没有文件");
            }
            String name = store.nextId() + "-" + req.fileNames.values().iterator().next();
            store.uploads.put(name, req.files.values().iterator().next());
            JsonArray data = new JsonArray();
            data.add(server.base + "/img/" + name);
            return ok(data);
        });
    }

    /** What a login answers: the user's name, a new token, member type, head and company. */
    static JsonObject session(Store store, JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("nickName", s(user, "nickName"));
        data.addProperty("token", store.login(user));
        data.addProperty("memberType", s(user, "memberType"));
        data.addProperty("head", s(user, "head"));
        data.addProperty("company", s(user, "company").isEmpty() ? "0" : s(user, "company"));
        return data;
    }

    static JsonObject sendCode(Store store, String account, String type) {
        if (account.isEmpty()) {
            return fail("账号不能为空");
        }
        String refused = store.makeCode(account, type);
        return refused == null ? ok(null) : fail(refused);
    }

    static JsonObject register(Store store, String field, String account, StubServer.Req req) {
        if (account.isEmpty() || req.get("loginPwd").isEmpty()) {
            return fail("账号和密码不能为空");
        }
        if (store.userByAccount(account) != null) {
            return fail("账号已存在");
        }
        String wrong = store.checkCode(account, "1", req.get("vcode"));
        if (wrong != null) {
            return fail(wrong);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(store.nextId()));
        user.addProperty(field, account);
        user.addProperty("password", req.get("loginPwd"));
        user.addProperty("nickName", "用户" + account.substring(Math.max(0, account.length() - 4)));
        user.addProperty("memberType", "普通观众");
        user.addProperty("head", "");
        user.addProperty("company", "0");
        store.list("users").add(user);
        return ok(session(store, user));
    }

    static JsonObject resetPassword(Store store, String account, StubServer.Req req) {
        JsonObject user = store.userByAccount(account);
        if (user == null) {
            return fail("账号不存在");
        }
        String wrong = store.checkCode(account, "3", req.get("vcode"));
        if (wrong != null) {
            return fail(wrong);
        }
        user.addProperty("password", req.get("loginPwd"));
        return ok(null);
    }

    /** Compares dotted version numbers: 1.10 is newer than 1.9. */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
