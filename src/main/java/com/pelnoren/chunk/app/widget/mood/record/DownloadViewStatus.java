/*
 * Integer status codes shared by the download views, with an IntDef annotation so lint can flag
 * ints outside this set wherever the annotation is applied.
 */
package com.pelnoren.chunk.app.widget.mood.record;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface DownloadViewStatus {
    int DEFAULT = 0;
    int CHECKED = 1;
    int DOWNLOAD_WAIT = 3;
    /**
     * The only status BaseDownloadView treats specially.
     */
    int DOWNLOADING = 4;
    int DOWNLOAD_FAILED = 5;
    int DOWNLOAD_SUCCESS = 6;

    @IntDef({DEFAULT, CHECKED, DOWNLOAD_WAIT, DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_SUCCESS})
    @Target({
            ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER,
            ElementType.LOCAL_VARIABLE})
    @interface DownloadViewStatusDef {

    }
}
