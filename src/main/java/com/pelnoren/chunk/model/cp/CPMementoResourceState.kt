/*
 * Runtime-retained annotation grouping int codes for CP memento enter resource states: loading 0,
 * old-version update 1, new-version update 2, failed 3, query succeeded 4.
 */
package com.pelnoren.chunk.model.cp

/**
 * 描述：CP信物进圈资源信息
 */

@Retention(AnnotationRetention.RUNTIME)
annotation class CPMementoResourceState {
    companion object {
        // 正在读取信息
        const val STATE_LOADING = 0;
        // 资源更新成功,兼容版本为旧版
        const val STATE_OLD_VERSION_SUCCEED = 1;
        // 资源更新成功,兼容版本为新版
        const val STATE_SUCCEED = 2;
        // 资源更新失败
        const val STATE_FAILED = 3;
        // 信息资源信息成功
        const val STATE_QUERY_SUCCESS = 4;
    }
}
