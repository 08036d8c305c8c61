/*
 * Integer result codes for MCMediaMerger; the merge codes and the init codes reuse the values 1 to
 * 3, so each code is read against the method that returned it, and CANCELED is -1.
 */
package com.mc.videokit.kit.merge;

public interface MCMediaMergerErrorCode {

    // 合成任务相关

    /**
     * 作 用：执行成功
     **/
    int SUCCEED = 0;
    int MERGE_FAILED_NOT_INITIALED = 1;
    int MERGE_FAILED_CAN_NOT_RENDER = 2;
    int MERGE_FAILED_UNKNOWN = 3;

    // 初始化相关
    
    /**
     * 作 用：初始化参数为空
     **/
    int INITIAL_FAILED_PARAM_IS_NULL = 1;
    int INITIAL_FAILED_ALREADY_INITIALED = 2;
    int INITIAL_FAILED_DURATION_ERROR = 3;
    int INITIAL_FAILED_NO_IMAGE_SOURCE = 4;
    int INITIAL_FAILED_UNKNOWN = 5;

    // 其他的

    /**
     * 作 用：合成被取消
     **/
    int CANCELED = -1;
}
