/*
 * String-to-String HashMap that can be filled by chained add calls and copied into a Bundle or
 * into Intent extras, each entry as a string under the same key.
 */
package net.landelio.chinajoy.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串参数表:可链式 add,用作请求表单,也可转为 Bundle / Intent 传给页面。
 */
public class HashMapParams extends HashMap<String, String> {

    public HashMapParams add(String key, String value) {
        put(key, value);
        return this;
    }

    /** 取值,没有时返回 "" */
    public String getStringValue(String key) {
        // A missing key and a key mapped to null both give "".
        String value = get(key);
        return value == null ? "" : value;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Each call builds a fresh Bundle from the entries present at that moment.
        for (Map.Entry<String, String> entry : entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public Intent toIntent() {
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }
}
