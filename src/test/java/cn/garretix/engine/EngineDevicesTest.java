/*
 * Tests the device bindings end to end under Robolectric. The system's location manager, sensor
 * manager and permission results are driven through shadows, and what the bindings pass to the
 * native engine is read back through EngineRecords. The static helpers hold the device side and
 * are reused by ArEngineExample, so both see the same fixes, sensor and permission flow. Each test
 * starts from an initialised engine with the records emptied.
 */
package cn.garretix.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import cn.garretix.EngineRecords;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class EngineDevicesTest {
    /**
     * A fresh activity per test, bound to the engine in initializeEngine.
     */
    private Activity activity;

    @Before
    public void initializeEngine() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarreTix.initialize(activity);
        // Drops whatever initialisation recorded, so each test's assertions see only its own
        // records.
        EngineRecords.take();
    }

    // The device's part, shared with ArEngineExample.
    static Location fix(double latitude, double longitude, long time) {
        // Altitude 10, accuracy 5 and vertical accuracy 3 are fixed, and they appear after
        // latitude and longitude in the location record the tests expect.
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(10);
        location.setAccuracy(5);
        location.setVerticalAccuracyMeters(3);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The user has granted fine location and turned the GPS on; returns the system's location manager. */
    static android.location.LocationManager gpsOn(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = activity.getSystemService(android.location.LocationManager.class);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        return system;
    }

    /**
     * Finds the looper of the thread named "LocMgr", which is idled to deliver session updates; it
     * is null when no such thread exists.
     */
    static Looper sessionLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("LocMgr")) {
                return looper;
            }
        }
        return null;
    }

    /**
     * Registers a magnetic field sensor with the shadow manager; without it Magnetometer reports
     * itself unavailable.
     */
    static Sensor addMagnetometer(SensorManager system) {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(system).addSensor(sensor);
        return sensor;
    }

    /**
     * Sends one event to the listeners registered at that moment, so a closed session gets
     * nothing.
     */
    static void sendReading(SensorManager system, Sensor sensor, float[] values, long timestamp) {
        shadowOf(system).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timestamp).build());
    }

    /** The user answers the permission request the activity started, as the system delivers it; returns the request. */
    static ShadowActivity.IntentForResult answerPermissions(Activity activity, int result) {
        // Runs pending main-thread work first, so a queued permission request has been started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Gives one result per requested name, all of them equal.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Delivered the way the system answers a permission request, with names and results as
        // extras of a RESULT_OK intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return request;
    }

    @Test
    public void locationUpdatesReachTheEngineBetweenOpenAndClose() {
        android.location.LocationManager system = gpsOn(activity);
        LocationManager manager = new LocationManager(activity);
        assertTrue(manager.isAvailable());

        LocationManager.IClosable session = manager.open(new LocationManager.NativeOnUpdated());
        // A second open while a session is live returns null.
        assertNull(manager.open(new LocationManager.NativeOnUpdated()));
        Looper looper = sessionLooper();
        shadowOf(system).simulateLocation(fix(31.25, 121.5, 1_000_000));
        shadowOf(looper).idle();
        // One fix gives exactly one record.
        assertArrayEquals(new String[] {"location 31.25 121.5 10 5 3 1 1 1"}, EngineRecords.take());

        session.close();
        // After close, a fix produces no record.
        shadowOf(system).simulateLocation(fix(32, 121.5, 3_000_000));
        assertEquals(0, EngineRecords.take().length);
        // Closing frees the manager, so opening again succeeds.
        session = manager.open(new LocationManager.NativeOnUpdated());
        assertNotNull(session);
        session.close();
    }

    @Test
    public void magnetometerReadingsReachTheEngineUntilClosed() {
        assertFalse(new Magnetometer(activity).isAvailable());
        SensorManager system = activity.getSystemService(SensorManager.class);
        Sensor sensor = addMagnetometer(system);
        Magnetometer magnetometer = new Magnetometer(activity);

        Magnetometer.IClosable session = magnetometer.open(SensorManager.SENSOR_DELAY_GAME, new Magnetometer.NativeOnUpdated());
        sendReading(system, sensor, new float[] {12.5f, -3f, 40f}, 123456789L);
        // The record holds the three field values and then the event timestamp.
        assertArrayEquals(new String[] {"magnetometer 12.5 -3 40 123456789"}, EngineRecords.take());

        session.close();
        sendReading(system, sensor, new float[] {1f, 2f, 3f}, 2L);
        assertEquals(0, EngineRecords.take().length);
    }

    @Test
    public void cameraRequestReportsTheRefusedPermission() {
        CameraDeviceUtil.requestPermissions(7);
        ShadowActivity.IntentForResult request = answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The record carries request code 7, status 1 for a refusal, and the refused permission's
        // name.
        assertArrayEquals(new String[] {"camera-permission 7 1 android.permission.CAMERA"}, EngineRecords.take());
    }

    @Test
    public void heldPermissionOrMissingActivityAnswersAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Already granted, so it is answered at once with status 0 and no names, without a prompt.
        LocationManager.requestPermissions(3);
        // Without an activity, the camera request ends at once with status 2 and ContextMiss.
        GarreTix.initialize(null);
        CameraDeviceUtil.requestPermissions(5);
        assertArrayEquals(new String[] {"location-permission 3 0 ", "camera-permission 5 2 ContextMiss"}, EngineRecords.take());
    }
}
