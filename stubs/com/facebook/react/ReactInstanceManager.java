/*
 * Stand-in for React Native (the host framework of the RN layer, whose maps need Android-only
 * native libraries that no JVM here loads): only the members this project calls, plus what the host
 * does for them (building modules from packages, the current activity, events emitted to JS).
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final List<ReactPackage> packages;
    private final ReactApplicationContext context;

    /**
     * The context and its modules are built at once, so getCurrentReactContext is non-null right
     * after build; React Native creates its context in the background and returns null until then.
     */
    private ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.packages = packages;
        this.context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return context;
    }

    /**
     * Only records the activity; React Native's onHostResume also moves modules to the resumed
     * state and notifies their lifecycle listeners.
     */
    public void onHostResume(Activity activity) {
        context.setCurrentActivity(activity);
    }

    public static class Builder {
        private Application application;
        private final List<ReactPackage> packages = new ArrayList<>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder addPackages(List<ReactPackage> list) {
            packages.addAll(list);
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(application, packages);
        }
    }
}
