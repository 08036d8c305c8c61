/*
 * Listener for an accompaniment download: success for lyric and for accompaniment, failure without
 * details, progress, an already-downloaded notice, and the detail request result.
 */
package com.pelnoren.chunk.model.accompany.download;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;

public interface MoodRecordDownloadCallBack {

    void onDownLoadLyricSuccess(AccompanyInfo info);
    void onDownLoadAccompanySuccess(AccompanyInfo info);
    void onDownLoadAccompanyFail();
    void onProgressUpdate(int progress);

    void onReceiveDownloaded(AccompanyInfo entity);
    void onRequestAccompanyDetailSuccess(int beatId, String beatName, String beatTitle, String singerName, AccompanyUploadUserEntity user);
    void onRequestAccompanyDetailFail(int beatId, int responseCode, String errorMsg);
}
