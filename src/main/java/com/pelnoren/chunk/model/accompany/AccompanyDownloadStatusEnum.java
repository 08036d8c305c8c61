/*
 * Outcome codes for an accompaniment download, each carrying a numeric string. 0 is the state
 * after the server data has been fetched, 8 is final success, and every other code from 1 to 11
 * marks a specific failure.
 */
package com.pelnoren.chunk.model.accompany;

public enum AccompanyDownloadStatusEnum {
    /**
     * 默认到服务器获取伴奏数据完成时
     */
    ACCOMPANY_DEFAULT("0"),

    /**
     * 歌词下载失败
     */
    ACCOMPANY_LRC_DOWNLOAD_FAIL("1"),

    /**
     * 无歌下载失败
     */
    ACCOMPANY_ORIGINAL_SONG_DOWNLOAD_FAIL("2"),

    /**
     * 无歌MD5校验失败
     */
    ACCOMPANY_ORIGINAL_SONG_MD5_FAIL("3"),

    /**
     * 伴奏下载失败
     */
    ACCOMPANY_SONG_DOWNLOAD_FAIL("4"),

    /**
     * zip解压失败
     */
    ACCOMPANY_SONG_ZIP_FAIL("5"),

    /**
     * zip md5校验失败
     */
    ACCOMPANY_SONG_MD5_FAIL("6"),

    /**
     * 其他错误
     */
    ACCOMPANY_OTHER_FAIL("7"),

    /**
     * 伴奏最终下载成功
     */
    ACCOMPANY_DOWNLOAD_SUCCESS("8"),


    /**
     * 伴奏当前歌曲信息请求接口 失败
     */
    ACCOMPANY_REQUEST_FAIL("9"),
    /**
     * 伴奏midi下载失败
     */
    ACCOMPANY_MIDI_DOWNLOAD_FAIL("10"),

    /**
     * midi md5校验失败
     */
    ACCOMPANY_MIDI_MD5_FAIL("11");

    /**
     * String code returned by getType, for example "11" for ACCOMPANY_MIDI_MD5_FAIL.
     */
    final String type;

    AccompanyDownloadStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
