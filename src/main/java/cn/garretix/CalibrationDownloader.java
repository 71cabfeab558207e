/*
 * Java handle to a native calibration downloader whose one operation, download, passes a camera
 * ID, a callback scheduler and a status callback to native code.
 */
package cn.garretix;

@TypeId("CBEE5B485")
public class CalibrationDownloader extends RefBase {
    protected CalibrationDownloader(long cdata, RefBase ref) { super(cdata, ref); }
    @MethodId("CD33483F0")
    private static native long _ctor();

    public CalibrationDownloader()
    {
        super(_ctor(), null);
    }

    @MethodId("C68FF63FB")
    public native void download(Integer cameraID, CallbackScheduler scheduler, FunctorOfVoidFromCalibrationDownloadStatusAndOptionalOfString statusCallback);
}
