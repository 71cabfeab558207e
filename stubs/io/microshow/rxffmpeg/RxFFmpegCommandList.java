/*
 * Stand-in for RxFFmpeg's RxFFmpegCommandList (RxFFmpeg is not served by any registry): an ffmpeg
 * command line that starts with "ffmpeg -y", to which the caller appends its arguments.
 */
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String argument) {
        add(argument);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
