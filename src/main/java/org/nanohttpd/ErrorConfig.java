package org.nanohttpd;

/**
 * 错误码定义
 */
public class ErrorConfig {
    /**
     * invalid token
     */
    public static final int TOKEN_INVALID_ERROR = 1000;
    /**
     * invalid audio name
     */
    public static final int AUDIO_NAME_ERROR = 1001;
    /**
     * invalid singer name
     */
    public static final int SINGER_NAME_ERROR = 1002;
    /**
     * lyric error
     */
    public static final int LYRIC_ERROR = 1003;
    /**
     * audio error
     */
    public static final int AUDIO_ERROR = 1004;
    /**
     * local-disk cache error
     */
    public static final int LOCAL_DISK_CACHE_ERROR = 1005;
    /**
     * audio number limit exceeded
     */
    public static final int AUDIO_MAX_NUM_ERROR = 1006;
    /**
     * audio file size error
     */
    public static final int AUDIO_FILE_SIZE_ERROR = 1007;
    /**
     * audio duration error
     */
    public static final int AUDIO_DURATION_ERROR = 1008;
    /**
     * Lyric contains sensitive words
     */
    public static final int LYRIC_SENSITIVE_ERROR = 1009;
    /**
     * server error
     */
    public static final int SERVER_ERROR = 500;

    /**
     * 是否有错误
     * @param errorNumber 错误码
     * @return true：有错误  false：无错误
     */
    public static boolean hasError(int errorNumber){
        // Zero means success; every other code, including 500, counts as an error.
        return errorNumber != 0 ? true : false;
    }
}
