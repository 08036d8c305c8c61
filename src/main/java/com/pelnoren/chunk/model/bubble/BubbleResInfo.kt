/*
 * Describes one bubble's image URL, its effect entries and the local files downloaded for them. It
 * is built either from a database record for a dialogue or compact, sent or received variant, or
 * from an id alone with no URL or effects. The two check methods report whether every download has
 * finished and whether every file is present.
 */
package com.pelnoren.chunk.model.bubble

import android.text.TextUtils
import com.pelnoren.chunk.app.database.bubble.BubbleDataInfo
import java.io.File

/**
 * 气泡资源
 */
class BubbleResInfo
{
    var bubbleId: Int = 0
    var bubbleUrl: String? = null
    var hasEffect: Boolean = false
    // Filled only by the record constructor, and only when the record has effects.
    val effectList: MutableList<BubbleEffectInfo> = ArrayList(2)

    /**
     * 气泡资源文件
     */
    var bubbleFile: File? = null

    var bubbleFileDownLoadFailed = false

    constructor(bubbleId: Int)
    {
        this.bubbleId = bubbleId
        this.bubbleUrl = null
        this.hasEffect = false
    }

    // A null record leaves id 0, no URL and no effects.
    constructor(bubbleDataInfo: BubbleDataInfo?, isDialogue: Boolean, isSend: Boolean)
    {
        bubbleDataInfo?.let {
            bubbleId = it.id
            hasEffect = it.hasEffect
            bubbleUrl = it.getBubbleUrl(isDialogue, isSend)
            if (it.hasEffect)
            {
                effectList.addAll(it.getEffectList(isDialogue, isSend))
            }
        } ?: this.let {
            bubbleId = 0
            bubbleUrl = null
            hasEffect = false
        }
    }

    // Each item counts as done once it has a file under a non-empty URL or its download failed.
    // Because && binds tighter than ||, the failed flag alone is enough. E.g. an empty bubbleUrl
    // with bubbleFileDownLoadFailed true passes the first check. An empty effectList passes the
    // loop.
    fun resourceLoadComplete(): Boolean
    {
        //判断气泡资源文件是否准备
        var isOk = !TextUtils.isEmpty(bubbleUrl) && bubbleFile != null || bubbleFileDownLoadFailed
        if (!isOk)
        {
            return false
        }

        //判断气泡动效文件是否准备
        for (info in effectList)
        {
            isOk = !TextUtils.isEmpty(info.effectUrl) && info.effectFile != null || info.effectFileDownLoadFailed
            if (!isOk)
            {
                return false
            }
        }

        return true
    }

    /**
     * 是否有该聊天气泡资源以及动效所对应的文件
     */
    fun isReadyAllResource(): Boolean
    {
        //判断气泡资源文件是否准备
        var isOk = !TextUtils.isEmpty(bubbleUrl) && bubbleFile != null
        // Unlike resourceLoadComplete, a failed download counts as not ready here.
        if (!isOk)
        {
            return false
        }

        //判断气泡动效文件是否准备
        for (info in effectList)
        {
            isOk = !TextUtils.isEmpty(info.effectUrl) && info.effectFile != null
            if (!isOk)
            {
                return false
            }
        }

        return true
    }
}
