/*
 * The stub backend's in-memory store: the seed data (lists by name), the users with their tokens,
 * and the verification codes that /note and /email hand out. Part of the stand-in for the backend.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** How long a verification code stays valid, and how soon another may be asked for. */
    static final long CODE_LIFE_MS = 5 * 60 * 1000;
    static final long CODE_GAP_MS = 1000;

    public final JsonObject data;
    /** Uploaded files by name, served back under /img/<name>. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private int lastId = 1000;

    Store(JsonObject data) {
        this.data = data;
    }

    /** A list of the seed data by name, created empty when the data has none. */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /**
     * Favourites of every kind (exhibit, exhibitor, activity, meeting, commodity), toggled by the
     * detail screens and listed by the personal tab. Returns whether it is a favourite now.
     */
    public boolean toggleFavourite(JsonObject user, String kind, String id) {
        JsonArray all = list("favourites");
        for (int i = 0; i < all.size(); i++) {
            JsonObject f = all.get(i).getAsJsonObject();
            if (s(f, "user").equals(s(user, "id")) && s(f, "kind").equals(kind) && s(f, "id").equals(id)) {
                all.remove(i);
                return false;
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("user", s(user, "id"));
        f.addProperty("kind", kind);
        f.addProperty("id", id);
        all.add(f);
        return true;
    }

    public boolean isFavourite(JsonObject user, String kind, String id) {
        if (user == null) {
            return false;
        }
        for (JsonElement e : list("favourites")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "user").equals(s(user, "id")) && s(f, "kind").equals(kind) && s(f, "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    public int nextId() {
        return ++lastId;
    }

    public static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first item of a list whose field has the given value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            if (value.equals(s(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject userByAccount(String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(s(u, "mobile")) || account.equals(s(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    /** The user a request comes from, by its token field; null when not logged in. */
    public JsonObject user(StubServer.Req req) {
        return tokens.get(req.get("token"));
    }

    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public void logoutEverywhere(JsonObject user) {
        tokens.values().removeIf(u -> u == user);
    }

    /**
     * Makes a code for an account (phone or address) and type; prints it, as the server is its own
     * SMS and mail gateway. Returns null, or the refusal when codes are asked for too fast.
     */
    public String makeCode(String account, String type) {
        String key = type + ":" + account;
        String[] old = codes.get(key);
        long now = System.currentTimeMillis();
        if (old != null && now - Long.parseLong(old[1]) < CODE_GAP_MS) {
            return "err:短信获取过快"; // the msg the app's code screens compare
        }
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        codes.put(key, new String[] {code, String.valueOf(now)});
        System.out.println("[stub server] code for " + account + " (type " + type + "): " + code);
        return null;
    }

    /** The code last made for this account and type (what the SMS or mail would have carried). */
    public String lastCode(String account, String type) {
        String[] c = codes.get(type + ":" + account);
        return c == null ? null : c[0];
    }

    /** Checks a code: null when right, else the app's message for it. A right code is used up. */
    public String checkCode(String account, String type, String code) {
        String[] c = codes.get(type + ":" + account);
        if (c == null || !c[0].equals(code)) {
            return "验证码错误";
        }
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE_MS) {
            return "验证码已过期";
        }
        codes.remove(type + ":" + account);
        return null;
    }
}
