/*
 * Stand-in for RxFFmpeg (not served by any registry). Skeleton until issue 8 lands.
 */
package io.microshow.rxffmpeg;

public class RxFFmpegInvoke {
    public static RxFFmpegInvoke getInstance() {
        throw new UnsupportedOperationException("RxFFmpeg stand-in: issue 8");
    }

    public Flow runCommandRxJava(String[] command) {
        throw new UnsupportedOperationException("RxFFmpeg stand-in: issue 8");
    }

    public String getMediaInfo(String path) {
        throw new UnsupportedOperationException("RxFFmpeg stand-in: issue 8");
    }

    /** A started command, which reports to one subscriber. */
    public interface Flow {
        void subscribe(RxFFmpegSubscriber subscriber);
    }
}
