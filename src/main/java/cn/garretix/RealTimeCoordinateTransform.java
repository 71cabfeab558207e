/*
 * Java handle to a native coordinate transform: the constructor obtains a native object from _ctor
 * for RefBase to keep, and insertData, getPoseInMap and the buffer-size accessors are all native
 * calls on it.
 */
package cn.garretix;

@TypeId("CE9799336")
public class RealTimeCoordinateTransform extends RefBase {
    protected RealTimeCoordinateTransform(long cdata, RefBase ref) { super(cdata, ref); }
    @MethodId("CD33483F0")
    private static native long _ctor();

    public RealTimeCoordinateTransform()
    {
        super(_ctor(), null);
    }

    @MethodId("C7D763536")
    public native boolean insertData(double timestamp, Matrix44F deviceT, Matrix44F cameraT);

    @MethodId("C949A799F")
    public native Matrix44F getPoseInMap(double timestamp, int extrapolateSize, Matrix44F deviceT);

    @MethodId("CB748CE17")
    public native void setBufferSize(int bufferSize);

    @MethodId("C6F79935C")
    public native int getBufferSize();
}
