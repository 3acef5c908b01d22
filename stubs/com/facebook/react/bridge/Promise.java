// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.bridge;

/** Settles the JS caller's promise; the caller hands it in. */
public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(Throwable throwable);
}
