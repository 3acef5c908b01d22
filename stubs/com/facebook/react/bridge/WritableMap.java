// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map handed to JS: nested maps are HashMaps, arrays are ArrayLists. */
public class WritableMap {
    private final HashMap<String, Object> mValues = new HashMap<>();

    /**
     * Package-private, so only Arguments fills it, whereas React Native's WritableMap offers
     * public typed setters.
     */
    void put(String key, Object value) {
        mValues.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mValues);
    }
}
