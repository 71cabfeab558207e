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
    private Activity activity;

    @Before
    public void initializeEngine() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarreTix.initialize(activity);
        EngineRecords.take();
    }

    private static Location fix(double latitude, long time) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(121.5);
        location.setAltitude(10);
        location.setAccuracy(5);
        location.setVerticalAccuracyMeters(3);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Looper sessionLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("LocMgr")) {
                return looper;
            }
        }
        return null;
    }

    @Test
    public void locationUpdatesReachTheEngineBetweenOpenAndClose() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = activity.getSystemService(android.location.LocationManager.class);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        LocationManager manager = new LocationManager(activity);
        assertTrue(manager.isAvailable());

        LocationManager.IClosable session = manager.open(new LocationManager.NativeOnUpdated());
        assertNull(manager.open(new LocationManager.NativeOnUpdated()));
        Looper looper = sessionLooper();
        shadowOf(system).simulateLocation(fix(31.25, 1_000_000));
        shadowOf(looper).idle();
        assertArrayEquals(new String[] {"location 31.25 121.5 10 5 3 1 1 1"}, EngineRecords.take());

        session.close();
        shadowOf(system).simulateLocation(fix(32, 3_000_000));
        assertEquals(0, EngineRecords.take().length);
        session = manager.open(new LocationManager.NativeOnUpdated());
        assertNotNull(session);
        session.close();
    }

    @Test
    public void magnetometerReadingsReachTheEngineUntilClosed() {
        assertFalse(new Magnetometer(activity).isAvailable());
        SensorManager system = activity.getSystemService(SensorManager.class);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(system).addSensor(sensor);
        Magnetometer magnetometer = new Magnetometer(activity);

        Magnetometer.IClosable session = magnetometer.open(SensorManager.SENSOR_DELAY_GAME, new Magnetometer.NativeOnUpdated());
        shadowOf(system).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {12.5f, -3f, 40f}).setTimestamp(123456789L).build());
        assertArrayEquals(new String[] {"magnetometer 12.5 -3 40 123456789"}, EngineRecords.take());

        session.close();
        shadowOf(system).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {1f, 2f, 3f}).setTimestamp(2L).build());
        assertEquals(0, EngineRecords.take().length);
    }

    @Test
    public void cameraRequestReportsTheRefusedPermission() {
        CameraDeviceUtil.requestPermissions(7);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        assertArrayEquals(new String[] {"camera-permission 7 1 android.permission.CAMERA"}, EngineRecords.take());
    }

    @Test
    public void heldPermissionOrMissingActivityAnswersAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager.requestPermissions(3);
        GarreTix.initialize(null);
        CameraDeviceUtil.requestPermissions(5);
        assertArrayEquals(new String[] {"location-permission 3 0 ", "camera-permission 5 2 ContextMiss"}, EngineRecords.take());
    }
}
