package com.pelnoren.chunk.model.accompany.download;

/**
 * Returns a yes/no answer after a successful detail request, given an extra string.
 */
public interface MoodRecordDownloadConditionChecker {
    boolean onRequestAccompanyDetailSuccess(String extra);
}
