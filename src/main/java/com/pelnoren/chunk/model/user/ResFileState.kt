/*
 * Integer states for a resource file's download, from none through downloading to failed or
 * succeeded, kept at runtime retention.
 */
package com.pelnoren.chunk.model.user

@Retention(AnnotationRetention.RUNTIME)
annotation class ResFileState {
    companion object {
        const val STATE_NONE = 0
        /** 伴奏已下载完毕 */
        const val STATE_NATIVE_RES_COMPLETER = 1
        const val STATE_DOWNLOADING = 2
        /**伴奏下载失败*/
        const val STATE_DOWNLOADING_FAILED = 3
        /**伴奏下载成功*/
        const val STATE_DOWNLOADING_SUCCESS = 4
    }
}
