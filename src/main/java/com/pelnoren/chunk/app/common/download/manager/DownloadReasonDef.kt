/*
 * Source-retained annotation whose companion holds strings naming why a download was requested.
 * Being SOURCE-retained, the annotation itself leaves nothing at runtime; only the constants are
 * used.
 */
package com.pelnoren.chunk.app.common.download.manager

/**
 * 下载原因，根据下载的内容不同而不同
 */
@Retention(AnnotationRetention.SOURCE)
annotation class DownloadReasonDef {
    companion object {
        const val NORMAL = "normal"
        const val PRELOAD = "preload"
        const val IM = "im" //消息模块
        const val CP = "cp" //CP报备
        const val TEACH_GUIDE: String = "teachGuide"
        const val FRC_EFFECT = "frc_effect"
        const val MEDAL = "Medal"
        const val DRESS_COLLECTION = "dressCollection"
        const val FN_NAMEPLATE = "fn_nameplate"
        /**
         * This value differs from DownloadTypeDef.WEB_STATICS, so the two constants cannot be
         * swapped.
         */
        const val WEB_STATICS = "web_statics"
    }
}
