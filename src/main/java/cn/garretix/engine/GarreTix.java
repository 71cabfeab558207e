/*
 * Loads the native library on first use of the class and stores the activity given to initialize.
 */
package cn.garretix.engine;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The engine's entry: loads its native library and keeps the activity it was initialised with,
 * on which the permission requests run.
 */
public class GarreTix {
    static {
        System.loadLibrary("garretix");
    }

    /**
     * Weak, so get() on it returns null before initialize has run or after the activity has been
     * collected.
     */
    private static WeakReference<Activity> initializeActivity_ = new WeakReference<>(null);

    public static void initialize(Activity activity) {
        initializeActivity_ = new WeakReference<>(activity);
    }

    public static WeakReference<Activity> getInitializeActivity() {
        return initializeActivity_;
    }
}
