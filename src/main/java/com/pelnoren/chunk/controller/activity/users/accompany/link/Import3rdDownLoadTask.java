/*
 * Download task that keeps the base DownloadTask constructors and behaviour and overrides only
 * checkFileType, which returns true only when the response's Content-Type mentions audio or video.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.link;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;

import java.io.File;

import okhttp3.Headers;

public final class Import3rdDownLoadTask extends DownloadTask{
    public Import3rdDownLoadTask(String url, File dest, DownloadCallback callback) {
        super(url, dest, callback);
    }

    public Import3rdDownLoadTask(String url, File dest, DownloadCallback callback, boolean resumeFromInterrupted) {
        super(url, dest, callback, resumeFromInterrupted);
    }

    public Import3rdDownLoadTask(String url, File dest, DownloadCallback callback, boolean resumeFromInterrupted, boolean sync) {
        super(url, dest, callback, resumeFromInterrupted, sync);
    }

    @Override
    protected boolean checkFileType(Headers headers) {
        // headers.get gives null when the header is absent. The test is a case-sensitive substring
        // match: audio/mpeg or video/mp4 pass, while application/octet-stream or a missing header
        // fail.
        String contentType = headers.get("Content-Type");
        // 判断获取的响应头中的文件类型是否是预期的文件类型
        return contentType != null && !TextUtils.isEmpty(contentType) && (contentType.contains("audio") || contentType.contains("video"));
    }
}
