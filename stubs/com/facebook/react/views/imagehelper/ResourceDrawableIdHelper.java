// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.views.imagehelper;

import android.content.Context;

import java.util.Locale;

/** Resolves an image source name to the app's drawable of that name. */
public class ResourceDrawableIdHelper {
    private static final ResourceDrawableIdHelper INSTANCE = new ResourceDrawableIdHelper();

    public static ResourceDrawableIdHelper getInstance() {
        return INSTANCE;
    }

    public int getResourceDrawableId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        name = name.toLowerCase(Locale.ROOT).replace("-", "_");
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
