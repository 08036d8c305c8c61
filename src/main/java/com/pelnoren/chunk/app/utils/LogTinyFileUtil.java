/*
 * Holds a log file name fixed at construction, push.log by default, behind a synchronized write
 * method for string data.
 */
package com.pelnoren.chunk.app.utils;

public class LogTinyFileUtil {

    private final String logFileName;

    public LogTinyFileUtil() {
        this.logFileName = "push.log";
    }

    public LogTinyFileUtil(String fileName){
        this.logFileName = fileName;
    }

    public synchronized void write(final String data) {
    }
}
