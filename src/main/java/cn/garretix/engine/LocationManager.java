/*
 * Feeds GPS fixes to native code: requestPermissions asks for fine location and reports through
 * the native onPermissionCallback, and open starts a dedicated HandlerThread, registers a GPS
 * listener on its looper and returns an IClosable that stops both. Each fix is flattened into the
 * eight-argument IOnUpdated.invoke, which NativeOnUpdated implements natively. thread_ doubles as
 * the open flag, so one session runs per instance until close clears it.
 */
package cn.garretix.engine;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

class LocationManager {
    private android.location.LocationManager manager_;
    /**
     * Non-null while a session is open; open refuses to start another while it is set.
     */
    private HandlerThread thread_;

    /**
     * Same flow as the camera request, for ACCESS_FINE_LOCATION: 2 and ContextMiss without an
     * activity, 0 and an empty string when already granted or below Android 6.0, otherwise the
     * PermissionFragment result.
     */
    static public void requestPermissions(long ptr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = GarreTix.getInitializeActivity().get();
            if (activity == null) {
                onPermissionCallback(ptr, 2, "ContextMiss");
                return;
            }
            final ArrayList<String> permissions = new ArrayList<>();
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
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
            transaction.add(0, fragment);
            transaction.commit();
        } else {
            onPermissionCallback(ptr, 0, "");
        }
    }

    private static native void onPermissionCallback(long ptr, int status, String missingPermission);

    public LocationManager(Context context) {
        manager_ = (android.location.LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reports whether the GPS provider is enabled in settings, not whether permission has been
     * granted.
     */
    public boolean isAvailable() {
        return manager_.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns null when a session is already open or the update request fails; the returned
     * IClosable is the only way to stop updates.
     */
    public IClosable open(final IOnUpdated onUpdated) {
        if (thread_ != null) {
            return null;
        }
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // getVerticalAccuracyMeters exists from Android 8.0; on older versions vertical
                // accuracy is sent as 0 with hasVerticalAccuracy false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    onUpdated.invoke(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                            location.getAccuracy(), location.getVerticalAccuracyMeters(),
                            location.hasAltitude(), location.hasAccuracy(), location.hasVerticalAccuracy());
                } else {
                    onUpdated.invoke(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                            location.getAccuracy(), 0,
                            location.hasAltitude(), location.hasAccuracy(), false);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        // Updates are delivered on this thread's looper, so onUpdated runs off the caller's
        // thread.
        thread_ = new HandlerThread("LocMgr");
        thread_.start();
        Looper looper = thread_.getLooper();
        try {
            // minTime 1000 ms and minDistance 0 m: at most about one fix per second, with no
            // movement required.
            manager_.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000, 0, listener, looper);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                thread_.quitSafely();
            } else {
                thread_.quit();
            }
            thread_ = null;
            return null;
        }
        return new IClosable() {
            @Override
            public void close() {
                manager_.removeUpdates(listener);
                // quitSafely, available from Android 4.3, lets messages already due finish before
                // the looper stops; older versions fall back to quit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    thread_.quitSafely();
                } else {
                    thread_.quit();
                }
                thread_ = null;
            }
        };
    }

    public interface IClosable {
        void close();
    }

    public static class NativeOnUpdated implements IOnUpdated {
        @Override
        public native void invoke(double latitude, double longitude, double altitude, double horizontalAccuracy, double verticalAccuracy, boolean hasAltitude, boolean hasHorizontalAccuracy, boolean hasVerticalAccuracy);

        public long ptr;
    }

    public interface IOnUpdated {
        void invoke(double latitude, double longitude, double altitude, double horizontalAccuracy, double verticalAccuracy, boolean hasAltitude, boolean hasHorizontalAccuracy, boolean hasVerticalAccuracy);
    }
}
