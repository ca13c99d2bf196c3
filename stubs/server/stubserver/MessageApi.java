/*
 * The stub backend's handlers for the personal tab's messages (announcements by kind with each
 * user's read state, letters between users), favourites, questionnaires and the catalogue.
 * Part of the stand-in for the backend (see StubServer). Seed: stubs/server/data.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.s;

class MessageApi {

    static void register(StubServer server) {
        Store store = server.store;

        // ---- announcements: kind 1 show notice, 2 safety, 3 entry; read when their list is opened ----
        server.on("/user/message", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonArray type1 = new JsonArray();
            for (String kind : new String[] {"1", "2", "3"}) {
                int unread = 0;
                String newest = "";
                for (JsonObject a : announcements(store, kind)) {
                    newest = newest.isEmpty() ? s(a, "title") : newest;
                    unread += read(store, user, "announcement", s(a, "id")) ? 0 : 1;
                }
                type1.add(count(Integer.parseInt(kind), unread, newest));
            }
            int unread = 0;
            String newest = "";
            for (JsonObject l : letters(store, user, null)) {
                if (s(l, "to").equals(s(user, "id")) && "0".equals(s(l, "read"))) {
                    newest = newest.isEmpty() ? s(l, "title") : newest;
                    unread++;
                }
            }
            JsonArray type2 = new JsonArray();
            type2.add(count(4, unread, newest));
            JsonObject data = new JsonObject();
            data.add("type1", type1);
            data.add("type2", type2);
            return ok(data);
        });
        server.on("/user/message/announcement", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonArray out = new JsonArray();
            for (JsonObject a : announcements(store, req.get("typeId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("time", s(a, "time"));
                row.addProperty("content", s(a, "content").isEmpty() ? s(a, "title")
                        : s(a, "title") + "\n" + s(a, "content"));
                out.add(row);
                markRead(store, user, "announcement", s(a, "id"));
            }
            return ok(out);
        });

        // ---- letters between users: {id, from, to, title, content, time, read "0"/"1"} ----
        server.on("/user/UserList", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonArray out = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonObject l : letters(store, user, null)) {
                String other = s(l, "from").equals(s(user, "id")) ? s(l, "to") : s(l, "from");
                JsonObject member = store.find("users", "id", other);
                if (member == null || !seen.add(other)) {
                    continue;
                }
                int unread = 0;
                for (JsonObject m : letters(store, user, other)) {
                    unread += s(m, "to").equals(s(user, "id")) && "0".equals(s(m, "read")) ? 1 : 0;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", Integer.parseInt(other));
                row.addProperty("company", s(member, "companyName").isEmpty() ? s(member, "nickName")
                        : s(member, "companyName"));
                row.addProperty("head", s(member, "head"));
                row.addProperty("name", s(member, "name").isEmpty() ? s(member, "nickName") : s(member, "name"));
                row.addProperty("num", unread);
                out.add(row);
            }
            return ok(out);
        });
        server.on("/user/UserMessages", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonArray out = new JsonArray();
            for (JsonObject l : letters(store, user, req.get("fromMemberId"))) {
                boolean mine = s(l, "from").equals(s(user, "id"));
                JsonObject row = new JsonObject();
                row.addProperty("time", s(l, "time"));
                row.addProperty("title", s(l, "title"));
                row.addProperty("status", mine ? "0" : "1");
                row.addProperty("content", s(l, "content"));
                out.add(row);
                if (!mine) {
                    l.addProperty("read", "1");
                }
            }
            return ok(out);
        });
        server.on("/user/UserToMessage", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            if (store.find("users", "id", req.get("fromMemberId")) == null) {
                return fail("收信人不存在");
            }
            if (req.get("title").isEmpty() || req.get("content").isEmpty()) {
                return fail("主题和内容不能为空");
            }
            JsonObject letter = new JsonObject();
            letter.addProperty("id", String.valueOf(store.nextId()));
            letter.addProperty("from", s(user, "id"));
            letter.addProperty("to", req.get("fromMemberId"));
            letter.addProperty("title", req.get("title"));
            letter.addProperty("content", req.get("content"));
            letter.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            letter.addProperty("read", "0");
            store.list("letters").add(letter);
            return ok(null);
        });

        // ---- favourites, newest first, looked up in the lists the detail screens show ----
        favourites(server, "/user/info/collect/exhibition", "exhibitor", "exhibitors",
                new String[] {"id", "name", "booths"}, new String[] {"id", "name|exhibitorName", "booths"});
        favourites(server, "/user/info/collect/eproduct", "exhibit", "exhibits",
                new String[] {"id", "name", "type", "gameType", "images"},
                new String[] {"id", "name", "type", "gameType", "img|images"});
        favourites(server, "/user/info/collect/activity", "activity", "activities",
                new String[] {"id", "name", "intro", "image"}, new String[] {"id", "name", "intro", "image|img"});
        favourites(server, "/user/info/collect/forum", "meeting", "meetings",
                new String[] {"id", "name", "date", "addr1", "addr2"}, new String[] {"id", "name", "date", "addr1", "addr2"});
        favourites(server, "/user/info/collect/product", "commodity", "goods",
                new String[] {"id", "name", "price1", "max", "img"}, new String[] {"id", "name", "price", "max", "img"});

        // ---- questionnaires: {id, title, questions[{id, seriNo, title, type, items, remark, flag}]} ----
        server.on("/user/questionList", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list("questionnaires")) {
                JsonObject row = new JsonObject();
                row.addProperty("id", s(e.getAsJsonObject(), "id"));
                row.addProperty("title", s(e.getAsJsonObject(), "title"));
                out.add(row);
            }
            return ok(out);
        });
        server.on("/user/question/Detail", req -> {
            JsonObject q = store.find("questionnaires", "id", req.get("questionId"));
            return q == null ? fail("问卷不存在") : ok(q.getAsJsonArray("questions"));
        });
        server.on("/user/question/edit", req -> {
            JsonObject user = store.user(req);
            JsonObject q = store.find("questionnaires", "id", req.get("questionId"));
            if (user == null) {
                return fail("请先登录");
            }
            if (q == null) {
                return fail("问卷不存在");
            }
            JsonObject answers = new JsonObject();
            for (JsonElement e : JsonParser.parseString(req.get("data")).getAsJsonArray()) {
                answers.add(s(e.getAsJsonObject(), "itemsId"), e.getAsJsonObject().getAsJsonArray("data"));
            }
            for (JsonElement e : q.getAsJsonArray("questions")) {
                String wrong = check(e.getAsJsonObject(), answers.getAsJsonArray(s(e.getAsJsonObject(), "id")));
                if (wrong != null) {
                    return fail(wrong);
                }
            }
            JsonArray all = store.list("questionAnswers");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (s(a, "user").equals(s(user, "id")) && s(a, "questionId").equals(s(q, "id"))) {
                    all.remove(i);
                }
            }
            JsonObject record = new JsonObject();
            record.addProperty("user", s(user, "id"));
            record.addProperty("questionId", s(q, "id"));
            record.add("answers", answers);
            all.add(record);
            JsonObject reply = ok(null);
            reply.addProperty("msg", "提交成功");
            return reply;
        });

        // ---- the catalogue (会刊) ----
        server.on("/user/magazineList", req -> ok(StubServer.page(store.list("magazines"), req, 1)));
    }

    /** A favourites list: the user's favourites of one kind, as rows of the given fields. */
    private static void favourites(StubServer server, String path, String kind, String list,
                                   String[] fields, String[] sources) {
        Store store = server.store;
        server.on(path, req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonArray rows = new JsonArray();
            JsonArray all = store.list("favourites");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject f = all.get(i).getAsJsonObject();
                JsonObject item = s(f, "user").equals(s(user, "id")) && s(f, "kind").equals(kind)
                        ? store.find(list, "id", s(f, "id")) : null;
                if (item == null) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (int k = 0; k < fields.length; k++) {
                    String value = "";
                    for (String source : sources[k].split("\\|")) {
                        if (value.isEmpty()) {
                            // an activity holds its images as a list: the first, as /activity lists it
                            value = item.get(source) instanceof JsonArray ? HomeApi.firstImage(item.getAsJsonArray(source)) : s(item, source);
                        }
                    }
                    row.addProperty(fields[k], value);
                }
                rows.add(row);
            }
            return ok(StubServer.page(rows, req, 1));
        });
    }

    /** null when the answer fits the question (type 1 one option, 2 options, 3 some text), else why not. */
    private static String check(JsonObject question, JsonArray answer) {
        String name = s(question, "seriNo") + "." + s(question, "title");
        if (answer == null || answer.size() == 0 || answer.get(0).getAsString().trim().isEmpty()) {
            return "请回答: " + name;
        }
        if ("3".equals(s(question, "type"))) {
            return null;
        }
        List<String> items = new ArrayList<>();
        for (JsonElement e : question.getAsJsonArray("items")) {
            items.add(e.getAsString());
        }
        for (JsonElement e : answer) {
            if (!items.contains(e.getAsString())) {
                return "没有这个选项: " + e.getAsString();
            }
        }
        return "1".equals(s(question, "type")) && answer.size() > 1 ? "单选题只能选一项: " + name : null;
    }

    private static List<JsonObject> announcements(Store store, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("announcements")) {
            if (s(e.getAsJsonObject(), "kind").equals(kind)) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
        return out;
    }

    /** The user's letters, newest first; only those with the other member when one is named. */
    private static List<JsonObject> letters(Store store, JsonObject user, String other) {
        List<JsonObject> out = new ArrayList<>();
        String me = s(user, "id");
        for (JsonElement e : store.list("letters")) {
            JsonObject l = e.getAsJsonObject();
            boolean from = s(l, "from").equals(me);
            boolean to = s(l, "to").equals(me);
            if ((from || to) && (other == null || s(l, from ? "to" : "from").equals(other))) {
                out.add(0, l);
            }
        }
        return out;
    }

    private static JsonObject count(int typeId, int num, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("typeId", typeId);
        o.addProperty("num", num);
        o.addProperty("content", content);
        return o;
    }

    private static boolean read(Store store, JsonObject user, String kind, String id) {
        for (JsonElement e : store.list("reads")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "user").equals(s(user, "id")) && s(r, "kind").equals(kind) && s(r, "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static void markRead(Store store, JsonObject user, String kind, String id) {
        if (!read(store, user, kind, id)) {
            JsonObject r = new JsonObject();
            r.addProperty("user", s(user, "id"));
            r.addProperty("kind", kind);
            r.addProperty("id", id);
            store.list("reads").add(r);
        }
    }
}
