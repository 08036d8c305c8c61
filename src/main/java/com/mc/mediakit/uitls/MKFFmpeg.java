package com.mc.mediakit.uitls;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one ffmpeg command at a time and reports its progress. execute blocks until the command
 * ends; the callback gets the processed time in milliseconds, each log line, and the return code
 * (0 is success). lastDuration is the duration in seconds of the last input ffmpeg reported.
 */
public final class MKFFmpeg {

    public interface MKFFmpegCallback {
        void executeTime(float time);

        void executeMassage(String massage);

        void executeComplete(int error);
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private static volatile float lastDuration;

    private MKFFmpeg() {
    }

    public static void execute(String command, final MKFFmpegCallback callback) {
        execute(command, null, callback);
    }

    /**
     * Runs ffmpeg with each element as one argument, so paths holding spaces stay whole.
     */
    public static void execute(String[] arguments, final MKFFmpegCallback callback) {
        execute(null, arguments, callback);
    }

    private static synchronized void execute(String command, String[] arguments, final MKFFmpegCallback callback) {
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                String text = message.getText();
                float duration = parseDuration(text);
                if (duration >= 0) {
                    lastDuration = duration;
                }
                if (callback != null) {
                    callback.executeMassage(text);
                }
            }
        });
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                if (callback != null) {
                    callback.executeTime(statistics.getTime());
                }
            }
        });
        int rc;
        try {
            rc = arguments != null ? FFmpeg.execute(arguments) : FFmpeg.execute(command);
        } finally {
            Config.enableLogCallback(null);
            Config.enableStatisticsCallback(null);
        }
        if (callback != null) {
            callback.executeComplete(rc);
        }
    }

    public static void cancel() {
        FFmpeg.cancel();
    }

    public static float lastDuration() {
        return lastDuration;
    }

    /**
     * Seconds of a "Duration: hh:mm:ss.xx" log line, or -1 when the text holds none.
     */
    static float parseDuration(String text) {
        if (text == null) {
            return -1;
        }
        Matcher m = DURATION.matcher(text);
        if (!m.find()) {
            return -1;
        }
        return Integer.parseInt(m.group(1)) * 3600f + Integer.parseInt(m.group(2)) * 60f
                + Float.parseFloat(m.group(3));
    }
}
