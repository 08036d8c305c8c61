/*
 * An immutable snapshot of a memento's resource info and decoded animations, used to tell whether
 * its animations are ready.
 */
package com.pelnoren.chunk.model.cp

import android.text.TextUtils
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * note:>记忆的缓存资源<br></br>
 */
class MementoLoadInfo(val mementoId: String, val mementoResourceInfo: MementoResourceInfo?, val enterVideoItem: SVGAVideoEntity?, val standbyVideoItem: SVGAVideoEntity?) {
    fun animIsReady(): Boolean {
        // 没有动画时无需等待资源
        if (!hasAnim()) return true
        if (mementoResourceInfo == null) return false
        // 有地址时需已解码, 无地址时不应有解码结果
        val enterReady = (!TextUtils.isEmpty(mementoResourceInfo.enterUrl) && enterVideoItem != null)
                || (TextUtils.isEmpty(mementoResourceInfo.enterUrl) && enterVideoItem == null)
        val standbyReady = (!TextUtils.isEmpty(mementoResourceInfo.standbyUrl) && standbyVideoItem != null)
                || (TextUtils.isEmpty(mementoResourceInfo.standbyUrl) && standbyVideoItem == null)
        // For example, an enter URL with a decoded entity and an empty standby URL with no standby
        // entity gives true. A URL that is set but still has no entity gives false.
        return enterReady && standbyReady
    }

    fun hasAnim(): Boolean {
        return if (mementoResourceInfo != null) mementoResourceInfo.hasAnim() else false
    }
}
