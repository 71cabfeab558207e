/*
 * Replays an engine session and prints each call beside the native records it caused. call() first
 * drains and prints the records so far, so every "engine <-" line sits under the call that led to
 * it. received() picks up what arrived after the last call. The device side comes from
 * EngineDevicesTest's helpers, so the example and the tests feed the bindings the same way.
 */
package cn.garretix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import cn.garretix.EngineRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zaltador.publish.PublishMainActivity;

/**
 * Calls the AR engine bindings under Robolectric as the game engine would: launches PublishMainActivity and
 * initialises GarreTix with it, opens a location session and feeds it the fixes given in the system property
 * "fixes" ("lat,lon" entries separated by ";"; the user has granted location), opens the magnetometer and feeds
 * it one reading, then requests the camera permission, which the user answers as "camera" says (granted or
 * denied). What the engine's library receives is printed as "engine <- ...".
 * Run: mvn -q test -Dtest=ArEngineExample -Dfixes='31.2304,121.4737;39.9042,116.4074' -Dcamera=denied
 */
@RunWith(RobolectricTestRunner.class)
public class ArEngineExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(PublishMainActivity.class).setup().get();
        GarreTix.initialize(activity);
        // Grants fine location and enables GPS before the session opens.
        android.location.LocationManager gps = EngineDevicesTest.gpsOn(activity);
        call("LocationManager.requestPermissions(1)");
        LocationManager.requestPermissions(1);
        LocationManager locations = new LocationManager(activity);
        call("LocationManager.open, available " + locations.isAvailable());
        LocationManager.IClosable session = locations.open(new LocationManager.NativeOnUpdated());
        long time = 0;
        for (String fix : System.getProperty("fixes", "31.2304,121.4737").split(";")) {
            String[] latLon = fix.split(",");
            // Each fix is stamped 1000 ms after the previous one, starting at 1000.
            shadowOf(gps).simulateLocation(EngineDevicesTest.fix(Double.parseDouble(latLon[0].trim()),
                    Double.parseDouble(latLon[1].trim()), time += 1000));
            // Idling the LocMgr looper delivers this fix to the session before the next one is
            // simulated.
            shadowOf(EngineDevicesTest.sessionLooper()).idle();
            // Advances the simulated clock, so consecutive fixes get different elapsed-realtime
            // stamps.
            SystemClock.sleep(1000);
        }
        session.close();

        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor sensor = EngineDevicesTest.addMagnetometer(sensors);
        call("Magnetometer.open");
        Magnetometer.IClosable magnetometer = new Magnetometer(activity).open(SensorManager.SENSOR_DELAY_GAME, new Magnetometer.NativeOnUpdated());
        EngineDevicesTest.sendReading(sensors, sensor, new float[] {22.5f, -4f, 41f}, SystemClock.elapsedRealtimeNanos());
        magnetometer.close();

        call("CameraDeviceUtil.requestPermissions(2)");
        CameraDeviceUtil.requestPermissions(2);
        // Every requested name gets the same answer, and any value of "camera" other than denied
        // counts as granted.
        EngineDevicesTest.answerPermissions(activity, "denied".equals(System.getProperty("camera"))
                ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        received();
    }

    /** Prints the engine's call, after what the engine's library received before it. */
    private static void call(String what) {
        received();
        System.out.println("engine -> " + what);
    }

    /**
     * take() clears the records, so each one is printed exactly once.
     */
    private static void received() {
        for (String record : EngineRecords.take()) {
            System.out.println("engine <- " + record);
        }
    }
}
