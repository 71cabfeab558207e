/*
 * Stand-in for React Native (the host framework of the RN layer, whose maps need Android-only
 * native libraries that no JVM here loads): only the members this project calls, plus what the host
 * does for them (building modules from packages, the current activity, events emitted to JS).
 */
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    public final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
