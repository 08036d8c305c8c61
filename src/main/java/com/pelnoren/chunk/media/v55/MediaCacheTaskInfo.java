/*
 * Holds one cache task's identity (media type, id, URL, URL tag, file name) and its download
 * progress. The string getters turn null into an empty string, and isOk needs a media type, a
 * non-empty URL tag and a non-empty file name.
 */
package com.pelnoren.chunk.media.v55;

import android.text.TextUtils;

import java.util.Locale;

class MediaCacheTaskInfo {

    /**
     * -1 means the total size is not known yet; the current size starts at 0 and is set from
     * outside.
     */
    private long sizeOfTotal = -1;
    private long sizeOfCurrent = 0;
    private final int id;
    private String fileName;
    private final MediaType mediaType;
    private final String url;
    private final String urlTag;

    public MediaCacheTaskInfo(MediaType mediaType, int id, String url, String urlTag, String fileName) {
        this.id = id;
        this.mediaType = mediaType;
        this.url = url;
        this.urlTag = urlTag;
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public long getSizeOfTotal() {
        return sizeOfTotal;
    }

    public void setSizeOfTotal(long sizeOfTotal) {
        this.sizeOfTotal = sizeOfTotal;
    }

    public long getSizeOfCurrent() {
        return sizeOfCurrent;
    }

    public void setSizeOfCurrent(long sizeOfCurrent) {
        this.sizeOfCurrent = sizeOfCurrent;
    }

    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public String getUrlTag() {
        return urlTag == null ? "" : urlTag;
    }

    public boolean isOk() {
        return mediaType != null && !TextUtils.isEmpty(urlTag) && !TextUtils.isEmpty(fileName);
    }

    @Override
    public String toString() {
        // An unknown total with nothing downloaded prints as "total:-1 now:0", and an empty or
        // null file name prints as "file:null".
        return String.format(Locale.ENGLISH, "%1$s %2$d total:%3$d now:%4$d file:%5$s", mediaType, id, sizeOfTotal,
                sizeOfCurrent, TextUtils.isEmpty(fileName) ? "null" : fileName);
    }
}
