// Stand-in for Tencent AAI speech SDK's AudioRecognizeResult (not served by Maven Central).
package com.tencent.aai.model;

public class AudioRecognizeResult {

    private String text;
    private long startTime;
    private long endTime;
    private int seq;

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getSeq() {
        return seq;
    }
}
