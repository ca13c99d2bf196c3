/*
 * Converts JSON text to objects with one shared Gson instance, to lists by parsing the array and
 * converting each element, and to a HashMapParams of string values through org.json. Each
 * converter returns null for null or empty input and for text it cannot parse, logging the
 * exception.
 */
package net.landelio.chinajoy.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与对象之间的转换。解析失败时返回 null。
 */
public class JsonHelper {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static <T> T json2Bean(String json, Class<T> clazz) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(json)) return null;
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> json2ListBean(String json, Class<T> clazz) {
        return json2ListBean(gson, json, clazz);
    }

    /** JSON 数组转为对象列表,用给定的 Gson 解析每一项 */
    public static <T> List<T> json2ListBean(Gson gson, String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // getAsJsonArray throws when the top level is not an array, so an object reply also
            // yields null.
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            List<T> list = new ArrayList<>();
            for (JsonElement element : array) {
                // Each element is converted with the Gson passed in, so its registered adapters
                // apply per item.
                list.add(gson.fromJson(element, clazz));
            }
            return list;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** JSON 对象转为参数表:JSON null 记为 "",其余值记为其文字 */
    public static HashMapParams jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject object = new JSONObject(json);
            HashMapParams map = new HashMapParams();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For example {"a":1,"b":null,"c":{"d":2}} gives a="1", b="" and c='{"d":2}'.
                map.put(key, object.isNull(key) ? "" : object.get(key).toString());
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
