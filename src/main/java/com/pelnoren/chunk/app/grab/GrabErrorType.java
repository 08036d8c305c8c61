/*
 * Error codes and message strings that GrabDownloadTask passes to ITaskCallback.onFail, plus two
 * marker annotations for code and message values.
 */
package com.pelnoren.chunk.app.grab;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The codes are not bit flags: GRAB_DOWNLOAD_ERROR is 1 << 1 = 2 and each later code adds 1, so
 * GRAB_ZIP_ERROR is 3 and GRAB_LYRIC_NOT_EXIST is 14, and inserting a code renumbers all that
 * follow. MSG_DOWNLOAD_ERROR_FILE_SIZE is a format string taking totalFinish and totalLength in
 * that order.
 */
public interface GrabErrorType {

    /**
     * 通用错误码
     */
    int GRAB_UNKNOWN_ERROR = 1;

    /**
     * 歌曲下载通用错误码
     */
    int GRAB_DOWNLOAD_ERROR = GRAB_UNKNOWN_ERROR << 1;

    /**
     * 歌曲解压缩通用错误码
     */
    int GRAB_ZIP_ERROR = GRAB_DOWNLOAD_ERROR + 1;

    /**
     * 伴奏错误码
     */
    int GRAB_ACCOMPANY_ERROR = GRAB_ZIP_ERROR + 1;

    /**
     * 原唱错误码
     */
    int GRAB_ORIGINAL_ERROR = GRAB_ACCOMPANY_ERROR + 1;

    /**
     * 歌词解析错误码
     */
    int GRAB_LYRIC_PARSE_ERROR = GRAB_ORIGINAL_ERROR + 1;

    /**
     * MIDI错误码
     */
    int GRAB_MIDI_ERROR = GRAB_LYRIC_PARSE_ERROR + 1;

    /**
     * 版本错误码
     */
    int GRAB_VERSION_ERROR = GRAB_MIDI_ERROR + 1;

    /**
     * 伴奏播放错误码
     */
    int GRAB_PLAY_ACCOMPANY_ERROR = GRAB_VERSION_ERROR + 1;

    /**
     * 原唱播放错误码
     */
    int GRAB_PLAY_ORIGINAL_ERROR = GRAB_PLAY_ACCOMPANY_ERROR + 1;

    /**
     * 未知域名错误码
     */
    int GRAB_DOWNLOAD_ERROR_UNKNOWN_HOST = GRAB_PLAY_ORIGINAL_ERROR + 1;

    /**
     * IO异常错误码
     */
    int GRAB_DOWNLOAD_ERROR_IO = GRAB_DOWNLOAD_ERROR_UNKNOWN_HOST + 1;

    /**
     * 下载取消
     */
    int GRAB_DOWNLOAD_CANCEL = GRAB_DOWNLOAD_ERROR_IO + 1;

    /**
     * 歌词不存在
     */
    int GRAB_LYRIC_NOT_EXIST = GRAB_DOWNLOAD_CANCEL + 1;

    /**
     * 伴奏播放失败描述信息
     */
    String MSG_GRAB_PLAY_ACCOMPANY_ERROR = "play accompany error";

    /**
     * 原唱播放失败描述信息
     */
    String MSG_GRAB_PLAY_ORIGINAL_ERROR = "play original error";

    /**
     * 歌词解析失败描述信息
     */
    String MSG_GRAB_LYRIC_PARSE_ERROR = "lyric parse error";

    /**
     * 未知域名失败描述信息
     */
    String MSG_DOWNLOAD_UNKNOWN_HOST = "file download unknown host";

    /**
     * 下载取消
     */
    String MSG_DOWNLOAD_CANCEL = "cancel";

    /**
     * 文件下载失败描述信息
     */
    String MSG_DOWNLOAD_ERROR_FILE_FAILED = "getting remote files fail";

    /**
     * 文件下载异常描述信息
     */
    String MSG_DOWNLOAD_ERROR_EXCEPTION = "file download exception";

    /**
     * 文件下载大小异常描述信息
     */
    String MSG_DOWNLOAD_ERROR_FILE_SIZE = "file download  size is error totalFinish:%1d,totalLength:%2d";

    /**
     * 文件解压失败描述信息
     */
    String MSG_DOWNLOAD_ERROR_FILE_ZIP = "file zip error";

    /**
     * 文件不存在
     */
    String MSG_FILE_NOT_EXIST = "file not exist";


    /**
     * 错误码类型定义
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface GrabErrorTypeDef {

    }

    /**
     * Neither annotation declares a Retention, so both get the default class retention and are not
     * visible by reflection at runtime; unlike GrabErrorTypeDef, this one cannot mark local
     * variables.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface GrabErrorMsgDef {

    }


}
