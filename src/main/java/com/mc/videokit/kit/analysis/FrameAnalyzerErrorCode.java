/*
 * Status codes returned by the frame analyzer; zero means success and each nonzero value marks one
 * failure.
 */
package com.mc.videokit.kit.analysis;

/**
 * 视频解析错误码
 */
public interface FrameAnalyzerErrorCode {

    int SUCCEED = 0;
    /** 视频不存在 */
    int VIDEO_NOT_EXISTS = 1;
    /** 输出文件为空 */
    int OUTPUTS_HAS_NULL = 2;
    /** 创建输出文件失败 */
    int CREATE_OUTPUTS_FAILED = 3;
    /** 分析失败 */
    int ANALYZER_ERROR = 4;
    /** 未知错误 */
    int UNKNOWN_ERROR = 5;

}
