/*
 * Wraps a native scheduler; its constructor only forwards cdata and ref to RefBase.
 */
package cn.garretix;

/**
 * Native object that decides where callbacks run; passed to CalibrationDownloader.download.
 */
public class CallbackScheduler extends RefBase {
    protected CallbackScheduler(long cdata, RefBase ref) { super(cdata, ref); }
}
