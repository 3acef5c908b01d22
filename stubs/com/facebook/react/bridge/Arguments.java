// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = new WritableMap();
        for (String key : bundle.keySet()) {
            map.put(key, toJsValue(bundle.get(key)));
        }
        return map;
    }

    public static WritableMap makeNativeMap(Map<String, Object> values) {
        WritableMap map = new WritableMap();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            map.put(entry.getKey(), toJsValue(entry.getValue()));
        }
        return map;
    }

    private static Object toJsValue(Object value) {
        if (value instanceof Bundle) {
            return fromBundle((Bundle) value).toHashMap();
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(toJsValue(Array.get(value, i)));
            }
            return list;
        }
        // Unlike React Native, which throws IllegalArgumentException for a value type it cannot
        // convert, this stub passes any other value through unchanged.
        return value;
    }
}
