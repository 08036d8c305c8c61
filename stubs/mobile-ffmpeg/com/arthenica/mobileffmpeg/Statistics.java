// Stand-in for mobile-ffmpeg's Statistics (com.arthenica:mobile-ffmpeg, not served by Maven Central).
package com.arthenica.mobileffmpeg;

/**
 * Progress of a running command: the processed time in milliseconds.
 */
public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
