// Stand-in for React Native (its Java side needs Android-only native libraries): only what this app calls.
package com.facebook.react.uimanager;

/** A native view type exposed to JS; this app exposes none. */
public abstract class ViewManager {
}
