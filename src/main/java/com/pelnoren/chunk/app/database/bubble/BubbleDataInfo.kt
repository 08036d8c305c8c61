/*
 * Holds one chat bubble style's image and corner-effect URLs, and picks the right ones for a
 * bubble's size and direction. The two boolean flags taken by both methods choose a group of
 * fields: big-send, big-receive, or small, which serves both directions. getBubbleUrl returns the
 * background image. getEffectList turns that group's four corner URLs into at most two
 * BubbleEffectInfo entries with position codes.
 */
package com.pelnoren.chunk.app.database.bubble

import com.pelnoren.chunk.model.bubble.BubbleEffectInfo

/**
 * Every URL is nullable and nothing is checked when the object is built, so callers must handle
 * null results.
 */
data class BubbleDataInfo(
    val id: Int,                                 //聊天气泡id
    val smallUrl: String?,                       //气泡小图url
    val bigReceiveUrl: String?,                  //收到的气泡大图url
    val bigSendUrl: String?,                     //发送的气泡大图url
    val hasEffect: Boolean,                      //是否存在特效
    val smallEffectTopLeftUrl: String?,          //小气泡 左上角特效url
    val smallEffectTopRightUrl: String?,         //小气泡 右上角特效url
    val smallEffectBottomLeftUrl: String?,       //小气泡 左下角特效url
    val smallEffectBottomRightUrl: String?,      //小气泡 右下角特效url
    val bigEffectReceiveTopLeftUrl: String?,     //大气泡 收到的左上角特效url
    val bigEffectReceiveTopRightUrl: String?,    //大气泡 收到的右上角特效url
    val bigEffectReceiveBottomLeftUrl: String?,  //大气泡 收到的左下角特效url
    val bigEffectReceiveBottomRightUrl: String?, //大气泡 收到的右下角特效url
    val bigEffectSendTopLeftUrl: String?,        //大气泡 发送的左上角特效url
    val bigEffectSendTopRightUrl: String?,       //大气泡 发送的右上角特效url
    val bigEffectSendBottomLeftUrl: String?,     //大气泡 发送的左下角特效url
    val bigEffectSendBottomRightUrl: String?     //大气泡 发送的右下角特效url
) {

    /**
     * isSend matters only when isBigEffect is true. Small bubbles use smallUrl whichever way they
     * go. The result can be null, and a missing big URL does not fall back to smallUrl.
     */
    fun getBubbleUrl(isBigEffect: Boolean, isSend: Boolean): String? {
        if (isBigEffect) {
            if (isSend) {
                return bigSendUrl
            } else {
                return bigReceiveUrl
            }
        } else {
            return smallUrl
        }
    }

    // 最多取两个特效: 先取上方两角, 不足时再依次取右下角、左下角
    // 位置: 1 左上, 2 右上, 3 右下, 4 左下
    fun getEffectList(isBigEffect: Boolean, isSend: Boolean): ArrayList<BubbleEffectInfo> {
        // A capacity of 2 matches the most entries this method can add.
        val effectLit: ArrayList<BubbleEffectInfo> = ArrayList(2)
        if (isBigEffect) {
            if (isSend) {
                // isNullOrEmpty skips null and "" alike. The check smart-casts the val property to
                // String for the constructor.
                if (!bigEffectSendTopLeftUrl.isNullOrEmpty()) {
                    effectLit.add(BubbleEffectInfo(bigEffectSendTopLeftUrl, 1))
                }
                if (!bigEffectSendTopRightUrl.isNullOrEmpty()) {
                    effectLit.add(BubbleEffectInfo(bigEffectSendTopRightUrl, 2))
                }
                // After the top corners the list holds 0 to 2 entries, and these size checks stop
                // it from growing past two. For example, with top-left empty and the other three
                // set, the list becomes [top-right 2, bottom-right 3] and bottom-left is dropped.
                if (effectLit.size < 2) {
                    if (!bigEffectSendBottomRightUrl.isNullOrEmpty()) {
                        effectLit.add(BubbleEffectInfo(bigEffectSendBottomRightUrl, 3))
                    }
                }
                if (effectLit.size < 2) {
                    if (!bigEffectSendBottomLeftUrl.isNullOrEmpty()) {
                        effectLit.add(BubbleEffectInfo(bigEffectSendBottomLeftUrl, 4))
                    }
                }
            } else {
                // Receive branch, same order and cap as the send branch.
                if (!bigEffectReceiveTopLeftUrl.isNullOrEmpty()) {
                    effectLit.add(BubbleEffectInfo(bigEffectReceiveTopLeftUrl, 1))
                }
                if (!bigEffectReceiveTopRightUrl.isNullOrEmpty()) {
                    effectLit.add(BubbleEffectInfo(bigEffectReceiveTopRightUrl, 2))
                }
                if (effectLit.size < 2) {
                    if (!bigEffectReceiveBottomRightUrl.isNullOrEmpty()) {
                        effectLit.add(BubbleEffectInfo(bigEffectReceiveBottomRightUrl, 3))
                    }
                }
                if (effectLit.size < 2) {
                    if (!bigEffectReceiveBottomLeftUrl.isNullOrEmpty()) {
                        effectLit.add(BubbleEffectInfo(bigEffectReceiveBottomLeftUrl, 4))
                    }
                }
            }
        } else {
            // Small branch, used for both directions since isSend is not read here.
            if (!smallEffectTopLeftUrl.isNullOrEmpty()) {
                effectLit.add(BubbleEffectInfo(smallEffectTopLeftUrl, 1))
            }
            if (!smallEffectTopRightUrl.isNullOrEmpty()) {
                effectLit.add(BubbleEffectInfo(smallEffectTopRightUrl, 2))
            }
            if (effectLit.size < 2) {
                if (!smallEffectBottomRightUrl.isNullOrEmpty()) {
                    effectLit.add(BubbleEffectInfo(smallEffectBottomRightUrl, 3))
                }
            }
            if (effectLit.size < 2) {
                if (!smallEffectBottomLeftUrl.isNullOrEmpty()) {
                    effectLit.add(BubbleEffectInfo(smallEffectBottomLeftUrl, 4))
                }
            }
        }
        // The list is empty when all four chosen URLs are null or empty. Only the URLs decide its
        // contents; hasEffect is not read.
        return effectLit
    }
}
