/*
 * Holds negative result codes, -1 through -5, that say why an audio decode or conversion failed:
 * channel, sample-rate or bitrate conversion, unknown file type, or missing input file.
 */
package com.pelnoren.audioengine;

public class CodecConsts {
    /**
     * 声道转换错误
     */
    public static final int LAME_DECODE_CHANNEL_ERROR = -1;
    /**
     * 采样率转换错误
     */
    public static final int LAME_DECODE_SAMPLERATE_ERROR = -2;
    /**
     * 码率转换错误
     */
    public static final int LAME_DECODE_BITRATE_ERROR = -3;
    /**
     * 未知的文件类型
     */
    public static final int LAME_DECODE_UNKNOWN_FILE_TYPE_ERROR = -4;

    /**
     * 输入文件不存在
     */
    public static final int CODEC_INPUT_FILE_NOT_EXISTS =-5;


}
