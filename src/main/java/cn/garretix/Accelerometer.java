/*
 * Java handle to a native accelerometer: the constructor gets a native object from _ctor for
 * RefBase to hold, and each native method below acts on that object.
 */
package cn.garretix;

@TypeId("C814FB55D")
public class Accelerometer extends RefBase {
    protected Accelerometer(long cdata, RefBase ref) { super(cdata, ref); }
    @MethodId("CD33483F0")
    private static native long _ctor();

    public Accelerometer()
    {
        super(_ctor(), null);
    }

    @MethodId("CE93DF2A9")
    public native boolean isAvailable();

    @MethodId("C2348F998")
    public native boolean open();

    @MethodId("C835F60A9")
    public native boolean openWithSamplingPeriod(int period);

    @MethodId("C310FF200")
    public native void close();

    @MethodId("C06C2D301")
    public native AccelerometerResult getCurrentResult();
}
