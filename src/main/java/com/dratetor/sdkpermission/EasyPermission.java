/*
 * Built with with(), then permissions() and code(), then request(). The activity must pass its
 * permission result to handleResult, which answers only when the request code matches the one
 * stored by the last request.
 */
package com.dratetor.sdkpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions and turns the activity's result into one callback.
 */
public class EasyPermission {
    private final Context context;
    private final PermissionResultCallBack callBack;
    private final List<String> permissions = new ArrayList<>();
    /**
     * Zero unless code() or requestPermissions sets it; handleResult ignores results under any
     * other code.
     */
    private int code;

    private EasyPermission(Context context, PermissionResultCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public static EasyPermission with(Context context, PermissionResultCallBack callBack) {
        return new EasyPermission(context, callBack);
    }

    public EasyPermission permissions(String... names) {
        for (String name : names) {
            permissions.add(name);
        }
        return this;
    }

    public EasyPermission code(int code) {
        this.code = code;
        return this;
    }

    /** Asks for the permissions through the context's activity. */
    public void request() {
        // The context given to with must be an Activity, or this cast throws ClassCastException.
        requestPermissions((Activity) context, permissions.toArray(new String[0]), code);
    }

    /** Answers at once when every permission is held, else asks the user. */
    public void requestPermissions(Activity activity, String[] names, int code) {
        this.code = code;
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (ActivityCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        // With nothing missing, no dialog appears and no system result follows; success is
        // reported from here.
        if (missing.isEmpty()) {
            callBack.onBasicPermissionSuccess();
            return;
        }
        // Only permissions not yet held are asked for.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
    }

    public void handleResult(Activity activity, int code, String[] names, int[] results) {
        if (code != this.code) {
            return;
        }
        boolean rational = false;
        // Empty arrays, as when the request is interrupted, count as denial.
        boolean denied = names.length == 0;
        for (int i = 0; i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // Any denied permission that may still show a rationale selects NeedRational; e.g.
                // camera denied with a rationale and storage denied without one gives
                // onBasicPermissionFailedNeedRational.
                rational |= ActivityCompat.shouldShowRequestPermissionRationale(activity, names[i]);
            }
        }
        if (!denied) {
            callBack.onBasicPermissionSuccess();
        } else if (rational) {
            callBack.onBasicPermissionFailedNeedRational();
        } else {
            callBack.onBasicPermissionFailed();
        }
    }
}
