/*
 * Carries the final load result handed to listeners and checks whether the bubble image and its
 * effects are ready to show.
 */
package com.pelnoren.chunk.model.bubble

import android.text.TextUtils
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * 气泡加载结果信息
 */
class BubbleLoadInfo(val bubbleId: String, val bubbleResInfo: BubbleResInfo?, val videoItem1: SVGAVideoEntity?, val videoItem2: SVGAVideoEntity?)
{

    /**
     * False when the resource info is missing or the bubble file is absent on disk. With effects,
     * each of the first two slots must match: a non-empty URL needs its entity, an empty URL needs
     * null. E.g. one effect with a URL and videoItem1 set gives true, and videoItem2 is never
     * checked.
     */
    fun animIsReady(): Boolean
    {
        bubbleResInfo?.let {
            if (it.bubbleFile == null || !it.bubbleFile!!.exists())
            {
                return false
            }
            if (hasAnim())
            {
                //判断动画bitmap是否有设置
                val bitmap1At0 = !TextUtils.isEmpty(it.effectList[0].effectUrl)
                val b1 = (bitmap1At0 && videoItem1 != null) || (!bitmap1At0 && videoItem1 == null)

                var b2 = true
                if (it.effectList.size > 1)
                {
                    val bitmap1At1 = !TextUtils.isEmpty(it.effectList[1].effectUrl)
                    b2 = (bitmap1At1 && videoItem2 != null) || (!bitmap1At1 && videoItem2 == null)
                }
                if (!b1 || !b2)
                {
                    return false
                }
            }

        } ?: return false
        return true
    }

    /**
     * Elvis binds tighter than > and &&, so this means hasEffect is true and effectList is
     * non-empty; animIsReady reads effectList[0] only in that case.
     */
    fun hasAnim(): Boolean = bubbleResInfo?.hasEffect ?: false && bubbleResInfo?.effectList?.size ?: 0 > 0
}
