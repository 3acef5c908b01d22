// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
