/*
 * Bridges a native camera-permission request to Android: requestPermissions answers through the
 * native onPermissionCallback with the caller's ptr, either at once or later through a
 * PermissionFragment. Status 0 with an empty string is sent when no request is needed, and 2 with
 * ContextMiss when no activity is available.
 */
package cn.garretix.engine;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.garretix.FunctorOfVoidFromInputFrame;
import cn.garretix.InputFrame;

import java.util.ArrayList;

class CameraDeviceUtil {
    public static void requestPermissions(long ptr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = GarreTix.getInitializeActivity().get();
            if (activity == null) {
                onPermissionCallback(ptr, 2, "ContextMiss");
                return;
            }
            final ArrayList<String> permissions = new ArrayList<>();
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.CAMERA)) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // With the camera permission already granted, no fragment is added and success is
            // reported straight away.
            if (permissions.size() == 0) {
                onPermissionCallback(ptr, 0, "");
                return;
            }
            PermissionFragment.PermissionCallback callback = new PermissionFragment.PermissionCallback() {
                @Override
                public void invoke(long ptr, int status, String missingPermission) {
                    onPermissionCallback(ptr, status, missingPermission);
                }
            };
            FragmentManager fm = activity.getFragmentManager();
            PermissionFragment fragment = PermissionFragment.newInstance(ptr, permissions.toArray(new String[0]), callback, fm);
            FragmentTransaction transaction = fm.beginTransaction();
            // Container ID 0 adds the fragment without placing it in any view.
            transaction.add(0, fragment);
            transaction.commit();
        } else {
            // Before Android 6.0 permissions are granted at install, so success is reported
            // directly.
            onPermissionCallback(ptr, 0, "");
        }
    }

    private static native void onPermissionCallback(long ptr, int status, String missingPermission);

    /**
     * Forwards each InputFrame to native code with rawPointer; holding lock across nativeInvoke
     * makes setRawPointer wait for an in-flight call, so the pointer never changes mid-call.
     */
    private static class InputFrameHandler implements FunctorOfVoidFromInputFrame {
        private long rawPointer = 0;
        private final Object lock = new Object();

        private static native void nativeInvoke(long rawPointer, InputFrame inputFrame);

        @Override
        public void invoke(final InputFrame inputFrame) {
            synchronized (lock) {
                nativeInvoke(rawPointer, inputFrame);
            }
        }

        public void setRawPointer(long rawPointer) {
            synchronized (lock) {
                this.rawPointer = rawPointer;
            }
        }
    }
}
