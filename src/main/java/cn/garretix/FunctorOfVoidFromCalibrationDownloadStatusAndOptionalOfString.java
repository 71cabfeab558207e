package cn.garretix;

/**
 * Status callback of CalibrationDownloader.download; native code calls it.
 */
public interface FunctorOfVoidFromCalibrationDownloadStatusAndOptionalOfString {
}
