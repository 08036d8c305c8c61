// Stand-in for mobile-ffmpeg's Config (com.arthenica:mobile-ffmpeg, not served by Maven Central).
package com.arthenica.mobileffmpeg;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * Global settings of the stand-in: log level and the callbacks that receive ffmpeg's output lines
 * and progress.
 */
public class Config {

    private static volatile Level logLevel = Level.AV_LOG_INFO;
    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile File fontDirectory;

    public static void setLogLevel(Level level) {
        if (level != null) {
            logLevel = level;
        }
    }

    public static Level getLogLevel() {
        return logLevel;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /**
     * Only remembered: the host's ffmpeg finds fonts through its own configuration.
     */
    public static void setFontDirectory(Context context, String fontDirectoryPath, Map<String, String> fontNameMapping) {
        fontDirectory = fontDirectoryPath == null ? null : new File(fontDirectoryPath);
    }

    static void log(String line) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(logLevel, line));
        }
    }

    static void statistics(int timeMs) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(new Statistics(timeMs));
        }
    }
}
