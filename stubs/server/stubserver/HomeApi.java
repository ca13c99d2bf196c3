/*
 * The stub backend's home area: news, meetings and their guests, the cover contest with its votes,
 * activities, exhibitors with their halls, exhibits (products), favourites of these, contact us,
 * partner media and the schedule image. Part of the stand-in for the backend (see StubServer).
 * Lists are filtered by the exhibition the request names (pid or exhibitionId) and paged.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.s;

class HomeApi {

    static void register(StubServer server) {
        Store store = server.store;

        // ---- news: the topics (/news/more) are in CoreApi ----
        server.on("/news/more/list", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : where(store, "newsArticles", a -> s(a, "typeId").equals(req.get("typeId")))) {
                out.add(pick(a, "id", "title", "image", "date"));
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/news/detail/head", req -> {
            JsonObject a = store.find("newsArticles", "id", req.get("newsId"));
            if (a == null) {
                return fail("资讯不存在");
            }
            JsonObject data = pick(a, "id", "title", "adImage", "adURL");
            data.addProperty("time", s(a, "date"));
            return ok(data);
        });
        // the article body that the detail screen's WebView loads, /news/android/{id}.html
        server.on("/news/android/", req -> {
            JsonObject a = store.find("newsArticles", "id", req.path.replaceAll(".*/|\\.html$", ""));
            if (a == null) {
                return fail("资讯不存在");
            }
            return new JsonPrimitive("<html><body><h1>" + s(a, "title") + "</h1>" + s(a, "body") + "</body></html>");
        });

        // ---- meetings (forums) and their guests ----
        server.on("/meeting", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : where(store, "meetings", m -> s(m, "exhibitionId").equals(req.get("pid"))
                    && s(m, "name").contains(req.get("name")))) {
                out.add(pick(m, "id", "name", "date", "addr1", "addr2"));
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/meeting/detail", req -> {
            JsonObject m = store.find("meetings", "id", req.get("forumId"));
            if (m == null) {
                return fail("会议不存在");
            }
            JsonObject data = pick(m, "name", "theme", "title", "addr1", "date", "videos");
            data.addProperty("favor", favor(store, req, "meeting", s(m, "id")));
            JsonArray guests = new JsonArray();
            for (JsonElement g : m.getAsJsonArray("guests")) {
                guests.add(pick(g.getAsJsonObject(), "id", "date", "name", "company", "position", "title", "head", "theme"));
            }
            data.add("dataArray", guests);
            return ok(data);
        });
        server.on("/meeting/guests/detail", req -> {
            for (JsonElement e : store.list("meetings")) {
                JsonObject m = e.getAsJsonObject();
                for (JsonElement ge : m.getAsJsonArray("guests")) {
                    JsonObject g = ge.getAsJsonObject();
                    if (s(g, "id").equals(req.get("forumSpeakerId"))) {
                        JsonObject data = pick(m, "addr1", "date", "theme");
                        data.addProperty("forumName", s(m, "name"));
                        data.addProperty("speakerName", s(g, "name"));
                        data.addProperty("speakerHead", s(g, "head"));
                        data.addProperty("speakerVideos", s(g, "videos"));
                        data.addProperty("title", s(g, "title"));
                        data.addProperty("speakerTitle", s(g, "theme"));
                        data.addProperty("speakerDte", s(g, "date"));
                        data.addProperty("speakerPosition", s(g, "company") + " " + s(g, "position"));
                        data.addProperty("speakerIntro", s(g, "intro"));
                        data.addProperty("favor", favor(store, req, "meeting", s(m, "id")));
                        return ok(data);
                    }
                }
            }
            return fail("嘉宾不存在");
        });
        server.on("/collect/forum", req -> toggle(store, req, "meeting", "meetings", req.get("forumId")));

        // ---- cover contest: the newest issue of the exhibition is open, older ones are closed ----
        server.on("/contest", req -> {
            JsonObject current = null;
            for (JsonObject c : where(store, "contests", c -> s(c, "exhibitionId").equals(req.get("exhibitionId")))) {
                current = c;
            }
            if (current == null) {
                JsonObject none = new JsonObject();
                none.addProperty("year", "");
                return ok(none);
            }
            JsonObject data = pick(current, "id", "year", "issue");
            data.add("dataContest", entries(store, req, current, "img"));
            return ok(data);
        });
        server.on("/contest/Previous", req -> {
            JsonArray out = new JsonArray();
            JsonArray issues = new JsonArray();
            for (JsonObject c : where(store, "contests", c -> s(c, "exhibitionId").equals(req.get("exhibitionId")))) {
                issues.add(c);
            }
            // newest first, without the current (last) issue
            for (int i = issues.size() - 2; i >= 0; i--) {
                JsonObject c = issues.get(i).getAsJsonObject();
                JsonObject data = pick(c, "id", "year", "issue");
                data.add("dataContest", entries(store, req, c, "images"));
                out.add(data);
            }
            return ok(out);
        });
        server.on("/contest/detail", req -> {
            JsonObject[] found = entry(store, req.get("contestEntryId"));
            if (found == null) {
                return fail("作品不存在");
            }
            JsonObject data = pick(found[1], "id", "title", "intro");
            StringBuilder attrs = new StringBuilder();
            for (JsonElement a : found[1].getAsJsonArray("attrs")) {
                attrs.append(attrs.length() > 0 ? "\n" : "").append(a.getAsString());
            }
            data.addProperty("attrs", attrs.toString());
            data.addProperty("contestVote", vote(store, req, found[0], found[1]));
            return ok(data);
        });
        server.on("/contest/vote", req -> {
            JsonObject user = store.user(req);
            if (user == null) {
                return fail("请先登录");
            }
            JsonObject[] found = entry(store, req.get("entryId"));
            if (found == null || !s(found[0], "id").equals(req.get("contestId"))) {
                return fail("作品不存在");
            }
            if (vote(store, req, found[0], found[1]) == 0) {
                JsonObject v = new JsonObject();
                v.addProperty("user", s(user, "id"));
                v.addProperty("entryId", s(found[1], "id"));
                store.list("contestVotes").add(v);
                found[1].addProperty("votes", found[1].get("votes").getAsInt() + 1);
            }
            JsonObject data = new JsonObject();
            data.addProperty("contestVote", vote(store, req, found[0], found[1]));
            return ok(data);
        });

        // ---- activities ----
        server.on("/activity", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : where(store, "activities", a -> s(a, "exhibitionId").equals(req.get("exhibitionId"))
                    && s(a, "name").contains(req.get("name"))
                    && (req.get("exhibitorId").isEmpty() || s(a, "exhibitorId").equals(req.get("exhibitorId"))))) {
                JsonObject row = pick(a, "id", "name", "intro");
                row.addProperty("image", firstImage(a.getAsJsonArray("image")));
                out.add(row);
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/activity/Detail", req -> {
            JsonObject a = store.find("activities", "id", req.get("exhibitorActivityId"));
            if (a == null) {
                return fail("活动不存在");
            }
            JsonObject data = pick(a, "id", "name", "booths", "intro", "video", "url", "exhibitorId", "image");
            data.addProperty("favor", favor(store, req, "activity", s(a, "id")));
            return ok(data);
        });
        server.on("/activity/date", req -> {
            JsonObject a = store.find("activities", "id", req.get("activityId"));
            JsonArray out = new JsonArray();
            for (JsonElement d : a == null ? new JsonArray() : a.getAsJsonArray("dates")) {
                JsonObject date = d.getAsJsonObject();
                if (req.get("scheduleId").isEmpty()) {
                    out.add(pick(date, "id", "date"));
                } else if (s(date, "id").equals(req.get("scheduleId"))) {
                    out = date.getAsJsonArray("times");
                }
            }
            return ok(out);
        });
        server.on("/collect/exhibitorActivity", req -> toggle(store, req, "activity", "activities", req.get("activityId")));

        // ---- exhibitors and halls ----
        server.on("/exhibitors/twolist", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject h : where(store, "halls", h -> s(h, "exhibitionId").equals(req.get("pid")))) {
                out.add(pick(h, "id", "name"));
            }
            return ok(out);
        });
        server.on("/exhibitors/namelist", req -> {
            String exhibition = req.get("exhibitionId").isEmpty() ? req.get("pid") : req.get("exhibitionId");
            JsonArray out = new JsonArray();
            for (JsonObject x : where(store, "exhibitors", x -> s(x, "exhibitionId").equals(exhibition)
                    && (req.get("hallId").isEmpty() || s(x, "hallId").equals(req.get("hallId")))
                    && s(x, "name").contains(req.get("name")))) {
                JsonObject row = pick(x, "id", "booths");
                row.addProperty("exhibitorName", s(x, "name"));
                out.add(row);
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/exhibitors/detail", req -> {
            JsonObject x = store.find("exhibitors", "id", req.get("exhibitionExhibitorId"));
            if (x == null) {
                return fail("展商不存在");
            }
            JsonObject data = pick(x, "code", "booths", "name", "addr", "url", "intro", "logo");
            data.addProperty("favor", favor(store, req, "exhibitor", s(x, "id")));
            data.addProperty("id", s(x, "id"));
            data.addProperty("productNum", String.valueOf(where(store, "exhibits", p -> s(p, "exhibitorId").equals(s(x, "id"))).size()));
            data.addProperty("activityNum", String.valueOf(where(store, "activities", a -> s(a, "exhibitorId").equals(s(x, "id"))).size()));
            return ok(data);
        });
        server.on("/collect/exhibitionExhibitor", req ->
                toggle(store, req, "exhibitor", "exhibitors", req.get("exhibitionExhibitorId")));

        // ---- exhibits (the products of the exhibitors) ----
        server.on("/exhibitions/type", req -> ok(store.list("gameTypes")));
        server.on("/exhibitions", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : where(store, "exhibits", p -> s(p, "exhibitionId").equals(req.get("exhibitionId"))
                    && (req.get("gameTypeId").isEmpty() || s(p, "gameTypeId").equals(req.get("gameTypeId")))
                    && s(p, "name").contains(req.get("name")))) {
                out.add(pick(p, "id", "name", "type", "gameType", "img"));
            }
            return ok(StubServer.page(out, req, 1));
        });
        server.on("/exhibitions/detail", req -> {
            JsonObject p = store.find("exhibits", "id", req.get("exhibitorParticularsId"));
            if (p == null) {
                return fail("展品不存在");
            }
            JsonObject data = pick(p, "img", "name", "type", "gameType", "intro", "booths", "exhibitorId", "video");
            data.addProperty("favor", favor(store, req, "exhibit", s(p, "id")));
            return ok(data);
        });
        server.on("/collect/exhibitorProduct", req -> toggle(store, req, "exhibit", "exhibits", req.get("particularsId")));

        // ---- contact us, partner media, schedule ----
        server.on("/contact/us", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : store.list("contactGroups")) {
                out.add(pick(c.getAsJsonObject(), "id", "title"));
            }
            return ok(out);
        });
        server.on("/contact/detail", req -> {
            JsonObject c = store.find("contactGroups", "id", req.get("id"));
            return c == null ? fail("没有该联系方式") : ok(c.getAsJsonArray("groups"));
        });
        server.on("/partner/media", req -> ok(store.data.get("partnerMedia")));
        server.on("/exhibition/schedule", req -> ok(store.data.get("scheduleImage")));
    }

    /** The records of a list that match, in list order. */
    static List<JsonObject> where(Store store, String list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list(list)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first of an activity's images, without its size ("*750/400"), or "". */
    static String firstImage(JsonArray images) {
        return images.size() == 0 ? "" : images.get(0).getAsString().replaceAll("\\*.*$", "");
    }

    /** A copy of the named fields of a record. */
    static JsonObject pick(JsonObject from, String... names) {
        JsonObject out = new JsonObject();
        for (String name : names) {
            if (from.has(name)) {
                out.add(name, from.get(name).deepCopy());
            }
        }
        return out;
    }

    /** 1 when the caller has this record among their favourites, else 0. */
    static int favor(Store store, StubServer.Req req, String kind, String id) {
        return store.isFavourite(store.user(req), kind, id) ? 1 : 0;
    }

    /** Toggles a favourite of the caller and answers the new state as {favor: 0|1}. */
    static JsonObject toggle(Store store, StubServer.Req req, String kind, String list, String id) {
        JsonObject user = store.user(req);
        if (user == null) {
            return fail("请先登录");
        }
        if (store.find(list, "id", id) == null) {
            return fail("记录不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("favor", store.toggleFavourite(user, kind, id) ? 1 : 0);
        return ok(data);
    }

    /** The contest and the entry with this id, or null. */
    static JsonObject[] entry(Store store, String entryId) {
        for (JsonElement c : store.list("contests")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("entries")) {
                if (s(e.getAsJsonObject(), "id").equals(entryId)) {
                    return new JsonObject[] {c.getAsJsonObject(), e.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The caller's vote state of an entry: 2 closed, 1 voted, 0 not yet. */
    static int vote(Store store, StubServer.Req req, JsonObject contest, JsonObject entry) {
        if (contest.get("closed").getAsBoolean()) {
            return 2;
        }
        JsonObject user = store.user(req);
        return where(store, "contestVotes", v -> user != null && s(v, "user").equals(s(user, "id"))
                && s(v, "entryId").equals(s(entry, "id"))).isEmpty() ? 0 : 1;
    }

    /** An issue's entries as the lists read them, with the caller's vote state. */
    static JsonArray entries(Store store, StubServer.Req req, JsonObject contest, String imageField) {
        JsonArray out = new JsonArray();
        for (JsonElement e : contest.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject row = pick(entry, "id", "title", "attrs");
            row.addProperty(imageField, s(entry, "img"));
            row.addProperty("contestVote", vote(store, req, contest, entry));
            out.add(row);
        }
        return out;
    }
}
