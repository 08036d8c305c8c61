/*
 * State for one proxy request: media type, id, source URL, local file and tag, online fallback URL
 * and tag. isOnlineResOk allows online fallback only for a type accepted by MediaType.verify and
 * only when the source URL, online URL and online tag are all set. getMime picks a MIME type from
 * the file or URL extension and caches it.
 */
package com.pelnoren.chunk.media.v55;

import android.text.TextUtils;

import java.io.File;

class ProxyRequestEx {
    // 请求持有的参数标识
    private final String id;

    private String mUrl = null; // 源URL
    private File localFile = null; // 本地资源文件
    private String localFileTag = null;
    // 在线回源资源
    private String onlineResUrl = null;
    private String onlineResUrlTag = null;

    // 缓存mime判断结果
    private String mimeValue = null;
    /*
     * 需要申请的媒体类型，其他类型将拒绝服务
     */
    private int mediaType;

    public ProxyRequestEx(int mediaType, String id) {
        this.mediaType = mediaType;
        this.id = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * All four conditions must hold, so a type other than 10 or 11 never falls back online.
     */
    public boolean isOnlineResOk() {
        // 媒体类型有效，并且支持回源
        return MediaType.verify(mediaType) && !TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(onlineResUrl) && !TextUtils.isEmpty(onlineResUrlTag);
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public String getId() {
        return id;
    }

    public String getOnlineResUrl() {
        return onlineResUrl;
    }

    public void setOnlineResUrl(String onlineResUrl) {
        this.onlineResUrl = onlineResUrl;
    }

    public String getMime() {
        // Computed once: changing localFile or onlineResUrl after the first call does not change
        // the result.
        if (mimeValue == null) {
            boolean isVideo = false;

            // An existing local file takes priority and is checked only for ".mp4", so it never
            // yields the mp3 or ogg types.
            if (localFile != null && localFile.exists()) {
                isVideo = localFile.getAbsolutePath().endsWith(".mp4");
            } else if (onlineResUrl != null) {
                final String url = onlineResUrl;
                isVideo = url.endsWith(".mp4");

                // endsWith needs the extension at the very end: ".../a.ogg" gives "audio/ogg", but
                // a query string after the extension falls through to the default.
                if (url.endsWith(".mp3")) {
                    mimeValue = "audio/mp3";
                } else if (url.endsWith(".ogg")) {
                    mimeValue = "audio/ogg";
                }
            }

            if (mimeValue == null) {
                // Anything not matched above is "video/mp4" when it ends in ".mp4" and
                // "audio/x-m4a" otherwise.
                mimeValue = isVideo ? "video/mp4" : "audio/x-m4a";
            }
        }

        return mimeValue;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getLocalFileTag() {
        return localFileTag;
    }

    public void setLocalFileTag(String localFileTag) {
        this.localFileTag = localFileTag;
    }

    public String getOnlineResUrlTag() {
        return onlineResUrlTag;
    }

    public void setOnlineResUrlTag(String onlineResUrlTag) {
        this.onlineResUrlTag = onlineResUrlTag;
    }
}
