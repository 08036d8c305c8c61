/*
 * Reports the outcome of a collect or uncollect request for one script id.
 */
package com.pelnoren.chunk.model.mood.talk;

public interface MoodSayScriptCollectRequestCallback {
    void onSucceed(int scriptId);
    void onFailed(int scriptId, int errno, String errMsg);
}
