/*
 * Returns true on the first sign of an emulator: a build field that starts with or contains a
 * known emulator marker, or one of the qemu files existing. Only a device passing every check
 * returns false.
 */
package com.jalvivel.foundation.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Tells an emulator from a device by what the system reports of its build and by the emulator's own files. */
public class CheckSimulator {
    private static final String[] QEMU_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/bin/qemu-props"};

    public static boolean isSimulator(Context context) {
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || Build.PRODUCT.startsWith("sdk_gphone")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")) {
            return true;
        }
        // Reached only when no build field matched; any one existing file is enough.
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
