package cn.garretix;

/**
 * A reading that Accelerometer.getCurrentResult returns from native code.
 */
public final class AccelerometerResult {
}
