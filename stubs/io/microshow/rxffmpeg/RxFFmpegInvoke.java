/*
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (RxFFmpeg is not served by any registry): runs an ffmpeg
 * command with the system's ffmpeg on a background thread, reporting progress (from ffmpeg's
 * "time=" against the input's "Duration:") and finish, cancel (ffmpeg stopped by a signal) or error
 * to the subscriber on the main thread; getMediaInfo asks ffprobe and answers "key=value;..." with
 * duration (ms) and the first video stream's videostream_codecpar_width, _height and _bit_rate
 * (kbps).
 */
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** A started command, which reports to one subscriber. */
    public interface Flow {
        void subscribe(RxFFmpegSubscriber subscriber);
    }

    /**
     * RxFFmpeg returns an RxJava Flowable here, but this stub returns a plain Flow, and each
     * subscribe call starts its own thread.
     */
    public Flow runCommandRxJava(final String[] command) {
        return subscriber -> {
            Thread thread = new Thread(() -> run(command, subscriber), "rxffmpeg");
            thread.start();
        };
    }

    private void run(String[] command, RxFFmpegSubscriber subscriber) {
        Handler main = new Handler(Looper.getMainLooper());
        StringBuilder log = new StringBuilder();
        try {
            // RxFFmpeg runs its bundled native ffmpeg inside the app, but this stub starts the
            // system's ffmpeg as a separate process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            subscriber.attach(process);
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            long duration = 0;
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                log.append(text).append('\n');
                Matcher d = DURATION.matcher(text);
                if (duration == 0 && d.find()) duration = micros(d);
                Matcher t = TIME.matcher(text);
                if (duration > 0 && t.find()) {
                    long time = micros(t);
                    int progress = (int) Math.min(100, time * 100 / duration);
                    post(main, subscriber, () -> subscriber.onProgress(progress, time));
                }
            }
            int code = process.waitFor();
            if (code == 0) {
                post(main, subscriber, subscriber::onFinish);
            } else if (code == 255 || code > 128) {
                post(main, subscriber, subscriber::onCancel);
            } else {
                String message = log.length() > 0 ? log.toString().trim() : "ffmpeg exited with " + code;
                post(main, subscriber, () -> subscriber.onError(message));
            }
        } catch (IOException | InterruptedException e) {
            post(main, subscriber, () -> subscriber.onError(e.toString()));
        }
    }

    private static void post(Handler main, RxFFmpegSubscriber subscriber, Runnable report) {
        main.post(() -> {
            if (!subscriber.isDisposed()) report.run();
        });
    }

    private static long micros(Matcher m) {
        double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3));
        return (long) (seconds * 1_000_000);
    }

    /**
     * RxFFmpeg reads the file with its bundled native library, but this stub asks an external
     * ffprobe process and gives an empty string if that fails.
     */
    public String getMediaInfo(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height,bit_rate:format=duration", "-of", "default=nw=1", path)
                    .redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder info = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = line.substring(0, eq);
                String value = line.substring(eq + 1).trim();
                if (value.equals("N/A")) continue;
                if (key.equals("duration")) {
                    info.append("duration=").append((long) (Double.parseDouble(value) * 1000)).append(';');
                } else if (key.equals("bit_rate")) {
                    info.append("videostream_codecpar_bit_rate=").append(Long.parseLong(value) / 1000).append("kbps;");
                } else {
                    info.append("videostream_codecpar_").append(key).append('=').append(value).append(';');
                }
            }
            process.waitFor();
            return info.toString();
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }
}
