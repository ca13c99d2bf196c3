/*
 * The stub backend's company area: each user's company profile (details, logo, the game / comic /
 * other attributes as A003_… codes) and the business negotiation between companies (member list,
 * invitations with day and slot, their state: waiting, agreed, refused, cancelled). Part of the
 * stand-in for the backend (see StubServer). Seed: stubs/server/data.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static stubserver.Store.s;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

class CompanyApi {

    /** Per category: the goal type the screens ask for, its code, its name and its fields. */
    static final String[][] CATEGORIES = {
            {"Game", "A003_001", "游戏", "game", "property", "run", "clientSideType", "degree", "jobNum"},
            {"Anime", "A003_002", "动漫", "anime", "property", "impowerType", "impowerNum", "jobNum"},
            {"Else", "A003_003", "其他", "else", "property", "jobNum"}};
    static final String[] CARD_TYPES = {"", "身份证", "港澳台胞证", "护照"};
    static final String WAITING = "waiting", AGREED = "agreed", REFUSED = "refused", CANCELLED = "cancelled";

    static void register(StubServer server) {
        Store store = server.store;

        // ---- company profile ----
        server.on("/user/company/Detail", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            return ok(detail(store, company(store, user)));
        });
        server.on("/user/company/Detail/edit", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonObject c = company(store, user);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("id", String.valueOf(store.nextId()));
                c.add("booths", new JsonArray());
                store.list("companies").add(c);
                user.addProperty("company", s(c, "id"));
            }
            for (String f : new String[] {"logo", "company", "company_n", "url", "companyEmail", "companyMobile",
                    "companyLinkman", "companyLinkmanGender", "companyPosition", "companyIDnumType", "companyIDnum",
                    "companyLinkmanMobile", "companyLinkmanEmail"}) {
                if (req.form.containsKey(f)) {
                    c.addProperty(f, req.get(f));
                }
            }
            // a category the form leaves empty keeps what is stored (its screen was not opened)
            for (String[] cat : CATEGORIES) {
                boolean given = false;
                for (int i = 4; i < cat.length; i++) {
                    given |= !req.get(cat[3] + "_" + cat[i]).isEmpty();
                }
                for (int i = 4; given && i < cat.length; i++) {
                    String f = cat[3] + "_" + cat[i];
                    c.addProperty(f, String.join(",", codes(req.get(f), prefix(cat, i))));
                }
            }
            JsonObject reply = ok(null);
            reply.addProperty("msg", "保存成功");
            return reply;
        });
        server.on("/user/company/android/goal", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonObject c = company(store, user);
            JsonObject data = new JsonObject();
            for (String[] cat : CATEGORIES) {
                if (cat[0].equals(req.get("type"))) {
                    for (int i = 4; i < cat.length; i++) {
                        String f = cat[3] + "_" + cat[i];
                        data.addProperty(cat[i], c == null ? "" : String.join(",", codes(s(c, f), prefix(cat, i))));
                    }
                }
            }
            return ok(data);
        });

        // ---- members to invite ----
        server.on("/user/invite/memberList", req -> members(store, req, null));
        server.on("/user/invite/search", req -> members(store, req, req.get("name").toLowerCase()));

        // ---- days and slots ----
        server.on("/user/invite/dateList", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject day : days(store, req.get("exhibitionId"))) {
                out.add(s(day, "date"));
            }
            return ok(out);
        });
        server.on("/user/invite/dateVisitedList", req -> {
            JsonObject user = store.user(req);
            String mine = user == null ? null : companyId(user);
            if (mine == null) {
                return fail("请先完善公司信息");
            }
            JsonArray out = new JsonArray();
            for (JsonElement slot : store.list("inviteSlots")) {
                JsonObject inv = busy(store, mine, req.get("date") + " " + slot.getAsString(), -1);
                JsonObject row = new JsonObject();
                row.addProperty("date", slot.getAsString());
                row.addProperty("flag", inv == null ? "" : WAITING.equals(s(inv, "state")) ? "1" : "2");
                row.addProperty("code", inv == null ? "0" : "1");
                row.addProperty("method", inv == null ? "" : s(inv, "method"));
                row.addProperty("booth", inv == null ? "" : s(inv, "booth"));
                row.addProperty("company", inv == null ? "" : name(store, other(inv, mine)));
                row.addProperty("meetingSoftName", inv == null ? "" : s(inv, "meetingSoftName"));
                row.addProperty("meetingSoftId", inv == null ? "" : s(inv, "meetingSoftId"));
                out.add(row);
            }
            return ok(out);
        });

        // ---- invitations ----
        server.on("/user/invite/visitedExhibitorDate", req -> {
            JsonObject user = store.user(req);
            JsonObject them = store.find("companies", "id", req.get("exhibitorId"));
            if (user == null || them == null) {
                return fail(user == null ? "请先登录" : "展商不存在");
            }
            JsonObject data = new JsonObject();
            JsonArray booths = them.has("booths") ? them.getAsJsonArray("booths").deepCopy() : new JsonArray();
            JsonObject mine = company(store, user);
            if (mine != null && mine.has("booths")) {
                booths.addAll(mine.getAsJsonArray("booths"));
            }
            data.add("booths", booths);
            data.addProperty("company", s(them, "company"));
            data.addProperty("date", req.get("mdDate") + " " + req.get("hmDate"));
            data.addProperty("theme", "商务洽谈");
            data.addProperty("explain", "与" + s(them, "company") + "洽谈 " + s(them, "project"));
            data.addProperty("flag", s(them, "online").isEmpty() ? "1" : s(them, "online"));
            return ok(data);
        });
        server.on("/user/invite/visited/edit", req -> {
            JsonObject user = store.user(req);
            String mine = user == null ? null : companyId(user);
            String to = req.get("exhibitiorId");
            if (mine == null || store.find("companies", "id", to) == null || to.equals(mine)) {
                return fail(mine == null ? "请先完善公司信息" : "展商不存在");
            }
            String date = req.get("date");
            String method = req.get("method");
            if (!validSlot(store, date)) {
                return fail("请选择洽谈时段");
            }
            if ("1".equals(method) ? req.get("booth").isEmpty()
                    : !"2".equals(method) || req.get("meetingSoftId").isEmpty() || req.get("meetingSoftName").isEmpty()) {
                return fail("请填写洽谈方式");
            }
            if (busy(store, mine, date, -1) != null || busy(store, to, date, -1) != null) {
                return fail("该时段已有安排");
            }
            JsonObject inv = new JsonObject();
            inv.addProperty("id", store.nextId());
            inv.addProperty("fromUser", s(user, "id"));
            inv.addProperty("fromCompany", mine);
            inv.addProperty("toCompany", to);
            inv.addProperty("date", date);
            for (String f : new String[] {"method", "booth", "meetingSoftName", "meetingSoftId", "content"}) {
                inv.addProperty(f, req.get(f));
            }
            inv.addProperty("state", WAITING);
            store.list("companyInvites").add(inv);
            return ok(null);
        });
        server.on("/user/invite/update", req -> {
            JsonObject user = store.user(req);
            String mine = user == null ? null : companyId(user);
            JsonObject inv = invite(store, mine, req.get("visitedId"));
            String date = req.get("date") + " " + req.get("time");
            if (inv == null || !mine.equals(s(inv, "fromCompany")) || !WAITING.equals(s(inv, "state"))) {
                return fail("只能修改我发出的待回复邀请");
            }
            if (!validSlot(store, date)) {
                return fail("请选择洽谈时段");
            }
            int id = inv.get("id").getAsInt();
            if (busy(store, mine, date, id) != null || busy(store, s(inv, "toCompany"), date, id) != null) {
                return fail("该时段已有安排");
            }
            inv.addProperty("date", date);
            return ok(null);
        });
        server.on("/user/invite/schedule/button", req -> {
            JsonObject user = store.user(req);
            String mine = user == null ? null : companyId(user);
            JsonObject inv = invite(store, mine, req.get("visitedId"));
            if (inv == null || !WAITING.equals(s(inv, "state"))) {
                return fail("该邀请已处理");
            }
            boolean sent = mine.equals(s(inv, "fromCompany"));
            String type = req.get("type");
            if (sent ? !"3".equals(type) : !"1".equals(type) && !"2".equals(type)) {
                return fail("不能这样处理该邀请");
            }
            inv.addProperty("state", "1".equals(type) ? AGREED : "2".equals(type) ? REFUSED : CANCELLED);
            return ok(null);
        });

        // ---- my schedule and records by day ----
        server.on("/user/invite/date", req -> {
            JsonObject user = store.user(req);
            String mine = user == null ? null : companyId(user);
            TreeMap<String, String> days = new TreeMap<>();
            for (JsonObject inv : invites(store, mine, "")) {
                String day = s(inv, "date").split(" ")[0];
                JsonObject known = store.find("inviteDays", "date", day);
                days.put(day, known == null ? day : s(known, "label"));
            }
            JsonArray out = new JsonArray();
            days.forEach((day, label) -> {
                JsonArray pair = new JsonArray();
                pair.add(day);
                pair.add(label);
                out.add(pair);
            });
            return ok(out);
        });
        server.on("/user/invite/schedule", req -> {
            JsonObject user = store.user(req);
            String mine = user == null ? null : companyId(user);
            JsonArray out = new JsonArray();
            for (JsonObject inv : invites(store, mine, req.get("date"))) {
                if (WAITING.equals(s(inv, "state")) || AGREED.equals(s(inv, "state"))) {
                    out.add(row(store, inv, mine));
                }
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/user/invite/records", req -> {
            JsonObject user = store.user(req);
            String mine = user == null ? null : companyId(user);
            JsonArray out = new JsonArray();
            for (JsonObject inv : invites(store, mine, req.get("date"))) {
                JsonObject row = row(store, inv, mine);
                row.addProperty("methodId", Integer.parseInt(s(inv, "method")));
                row.addProperty("type", mine.equals(s(inv, "fromCompany")) ? "我发出的邀请" : "我收到的邀请");
                out.add(row);
            }
            return ok(out);
        });
    }

    /** The user's company id, or null when the user has none ("0" or absent). */
    static String companyId(JsonObject user) {
        String id = s(user, "company");
        return id.isEmpty() || "0".equals(id) ? null : id;
    }

    static JsonObject company(Store store, JsonObject user) {
        String id = companyId(user);
        return id == null ? null : store.find("companies", "id", id);
    }

    static String name(Store store, String companyId) {
        JsonObject c = store.find("companies", "id", companyId);
        return c == null ? "" : s(c, "company");
    }

    static String prefix(String[] cat, int field) {
        return cat[1] + "_00" + (field - 3) + "_";
    }

    /** The codes of a comma list (a trailing comma tolerated) that belong to one group, in order. */
    static List<String> codes(String list, String prefix) {
        Set<String> out = new TreeSet<>();
        for (String code : list.split(",")) {
            if (code.trim().startsWith(prefix)) {
                out.add(code.trim());
            }
        }
        return new ArrayList<>(out);
    }

    static String booths(JsonObject c) {
        List<String> out = new ArrayList<>();
        if (c.has("booths")) {
            c.getAsJsonArray("booths").forEach(b -> out.add(b.getAsString()));
        }
        return String.join(",", out);
    }

    /** What the profile screens read: basic, linkman, logo and one goal entry per category in use. */
    static JsonObject detail(Store store, JsonObject c) {
        JsonObject data = new JsonObject();
        JsonArray basic = new JsonArray();
        JsonArray linkman = new JsonArray();
        JsonArray goal = new JsonArray();
        data.addProperty("logo", c == null ? "" : s(c, "logo"));
        data.addProperty("memberType", 1);
        if (c != null) {
            JsonObject b = new JsonObject();
            for (String f : new String[] {"company", "company_n", "intro", "companyRegistration", "companyEmail",
                    "url", "companyMobile"}) {
                b.addProperty(f, s(c, f));
            }
            b.addProperty("booths", booths(c));
            basic.add(b);
            JsonObject l = new JsonObject();
            for (String f : new String[] {"companyLinkman", "companyLinkmanGender", "companyPosition", "companyIDnum",
                    "companyLinkmanMobile", "companyLinkmanTelephone", "companyLinkmanEmail"}) {
                l.addProperty(f, s(c, f));
            }
            int card = 0;
            try {
                card = Integer.parseInt(s(c, "companyIDnumType"));
            } catch (NumberFormatException ignored) {
                // no type chosen
            }
            l.addProperty("companyIDnumType", card > 0 && card < CARD_TYPES.length ? CARD_TYPES[card] : "");
            linkman.add(l);
            for (String[] cat : CATEGORIES) {
                JsonArray types = new JsonArray();
                boolean used = false;
                for (int i = 4; i < cat.length; i++) {
                    List<String> labels = new ArrayList<>();
                    for (String code : codes(s(c, cat[3] + "_" + cat[i]), prefix(cat, i))) {
                        JsonObject known = store.find("companyCodes", "code", code);
                        labels.add(known == null ? code : s(known, "name"));
                    }
                    used |= !labels.isEmpty();
                    JsonObject t = new JsonObject();
                    t.addProperty("type", String.join("、", labels));
                    types.add(t);
                }
                if (used) {
                    JsonObject g = new JsonObject();
                    g.addProperty("code", cat[1]);
                    g.addProperty("name", cat[2]);
                    g.add("type", types);
                    goal.add(g);
                }
            }
        }
        data.add("basic", basic);
        data.add("linkman", linkman);
        data.add("goal", goal);
        return data;
    }

    /** Companies other than the user's own, matching every filter field given (or the name searched). */
    static JsonObject members(Store store, StubServer.Req req, String name) {
        JsonObject user = store.user(req);
        if (user == null) {
            return fail("请先登录");
        }
        String mine = companyId(user);
        JsonObject my = company(store, user);
        Set<String> myCodes = my == null ? new LinkedHashSet<>() : allCodes(my);
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("companies")) {
            JsonObject c = e.getAsJsonObject();
            boolean match = !s(c, "id").equals(mine);
            if (name != null) {
                match &= (s(c, "company") + " " + s(c, "company_n")).toLowerCase().contains(name);
            }
            for (String[] cat : CATEGORIES) {
                for (int i = 4; match && i < cat.length; i++) {
                    String f = cat[3] + "_" + cat[i];
                    List<String> wanted = codes(req.get(f), prefix(cat, i));
                    if (!wanted.isEmpty()) {
                        wanted.retainAll(codes(s(c, f), prefix(cat, i)));
                        match = !wanted.isEmpty();
                    }
                }
            }
            if (!match) {
                continue;
            }
            Set<String> theirs = allCodes(c);
            int total = theirs.size();
            theirs.retainAll(myCodes);
            JsonObject row = new JsonObject();
            row.addProperty("id", Integer.parseInt(s(c, "id")));
            row.addProperty("title", s(c, "company"));
            row.addProperty("project", s(c, "project"));
            row.addProperty("booths", booths(c));
            row.addProperty("matching", "匹配度 " + (total == 0 ? 0 : theirs.size() * 100 / total) + "%");
            out.add(row);
        }
        return ok(out);
    }

    static Set<String> allCodes(JsonObject c) {
        Set<String> out = new LinkedHashSet<>();
        for (String[] cat : CATEGORIES) {
            for (int i = 4; i < cat.length; i++) {
                out.addAll(codes(s(c, cat[3] + "_" + cat[i]), prefix(cat, i)));
            }
        }
        return out;
    }

    /** The negotiation days of an exhibition (those of exhibition "1" when it has none). */
    static List<JsonObject> days(Store store, String exhibitionId) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : new String[] {exhibitionId, "1"}) {
            for (JsonElement e : store.list("inviteDays")) {
                if (id.equals(s(e.getAsJsonObject(), "exhibitionId"))) {
                    out.add(e.getAsJsonObject());
                }
            }
            if (!out.isEmpty()) {
                break;
            }
        }
        return out;
    }

    /** "day slot" with a known day and slot. */
    static boolean validSlot(Store store, String date) {
        String[] parts = date.split(" ");
        if (parts.length != 2 || store.find("inviteDays", "date", parts[0]) == null) {
            return false;
        }
        for (JsonElement slot : store.list("inviteSlots")) {
            if (slot.getAsString().equals(parts[1])) {
                return true;
            }
        }
        return false;
    }

    /** The company's waiting or agreed meeting at that time (other than the one excluded), or null. */
    static JsonObject busy(Store store, String companyId, String date, int exclude) {
        for (JsonObject inv : invites(store, companyId, date)) {
            String state = s(inv, "state");
            if (inv.get("id").getAsInt() != exclude && (WAITING.equals(state) || AGREED.equals(state))) {
                return inv;
            }
        }
        return null;
    }

    /** The company's invitations (sent or received) whose date starts with the given text, by date. */
    static List<JsonObject> invites(Store store, String companyId, String date) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("companyInvites")) {
            JsonObject inv = e.getAsJsonObject();
            if (companyId != null && (companyId.equals(s(inv, "fromCompany")) || companyId.equals(s(inv, "toCompany")))
                    && s(inv, "date").startsWith(date)) {
                out.add(inv);
            }
        }
        out.sort((a, b) -> s(a, "date").compareTo(s(b, "date")));
        return out;
    }

    static JsonObject invite(Store store, String companyId, String id) {
        for (JsonObject inv : invites(store, companyId, "")) {
            if (s(inv, "id").equals(id)) {
                return inv;
            }
        }
        return null;
    }

    static String other(JsonObject inv, String mine) {
        return mine.equals(s(inv, "fromCompany")) ? s(inv, "toCompany") : s(inv, "fromCompany");
    }

    /** A meeting as one side sees it: 1 I invited, 5 invited me, 2 agreed, 3/7 refused, 4 cancelled. */
    static JsonObject row(Store store, JsonObject inv, String mine) {
        boolean sent = mine.equals(s(inv, "fromCompany"));
        String state = s(inv, "state");
        int flag = WAITING.equals(state) ? (sent ? 1 : 5) : AGREED.equals(state) ? 2
                : REFUSED.equals(state) ? (sent ? 3 : 7) : 4;
        String desc = flag == 1 ? "等待对方回复" : flag == 5 ? "待我回复" : flag == 2 ? "已确认"
                : flag == 3 ? "对方已拒绝" : flag == 7 ? "我已拒绝" : "已取消";
        JsonObject invitee = sent ? store.find("users", "company", s(inv, "toCompany")) : null;
        String otherUser = sent ? (invitee == null ? "" : s(invitee, "id")) : s(inv, "fromUser");
        JsonObject row = new JsonObject();
        row.addProperty("id", inv.get("id").getAsInt());
        row.addProperty("date", s(inv, "date"));
        row.addProperty("flag", flag);
        row.addProperty("flagDesc", desc);
        row.addProperty("method", "1".equals(s(inv, "method")) ? "展位洽谈" : s(inv, "meetingSoftName"));
        row.addProperty("methodId", s(inv, "method"));
        row.addProperty("booth", s(inv, "booth"));
        row.addProperty("mettingId", s(inv, "meetingSoftId"));
        row.addProperty("company", name(store, other(inv, mine)));
        row.addProperty("memberFlag", flag == 2 && sent ? 1 : 0);
        row.addProperty("fromMemberId", otherUser.matches("\\d+") ? Integer.parseInt(otherUser) : 0);
        return row;
    }
}
