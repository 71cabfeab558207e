/*
 * Stand-in for React Native (the host framework of the RN layer, whose maps need Android-only
 * native libraries that no JVM here loads): only the members this project calls, plus what the host
 * does for them (building modules from packages, the current activity, events emitted to JS).
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> modules = new ArrayList<>();
    private Activity currentActivity;
    /** Events emitted to JS, as [name, data], oldest first. */
    public final List<Object[]> emitted = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void addNativeModule(NativeModule module) {
        modules.add(module);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    /**
     * Any requested type gets an emitter that appends [name, data] to emitted and prints it, where
     * React Native returns a proxy that calls into JS.
     */
    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> type) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> {
            synchronized (emitted) {
                emitted.add(new Object[]{name, data});
            }
            System.out.println("rn <- " + name + " " + data);
        };
        return (T) emitter;
    }
}
