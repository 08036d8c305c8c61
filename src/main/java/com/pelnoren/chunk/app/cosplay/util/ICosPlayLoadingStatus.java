/*
 * Integer codes for the download and unzip states, plus a StatusDef annotation for marking fields,
 * methods, parameters or locals holding them.
 */
package com.pelnoren.chunk.app.cosplay.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface ICosPlayLoadingStatus {
    int NONE = 0;
    int DOWNLOADING = 1;
    int DOWNLOAD_FAILED = 2;
    int UNZIP = 3;
    int UNZIP_FAILED = 4;

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface StatusDef{}
}
