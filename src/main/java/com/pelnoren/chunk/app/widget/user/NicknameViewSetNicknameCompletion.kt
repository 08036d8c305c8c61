/*
 * Receives the parsed decoration animation and plays it only if the owner still holds the
 * decoration that started the parse. Any other result is cleared at once. Parse errors are
 * ignored.
 */
package com.pelnoren.chunk.app.widget.user

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

private class NicknameViewSetNicknameCompletion(
    private val nicknameDecoration: NicknameDecoration,
    private val owner: NicknameView,
    private val animationView: SVGAImageView
) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        // NicknameDecoration does not override equals, so this compares identity: a new decoration
        // with identical values still counts as stale.
        if (nicknameDecoration == owner.mNicknameDecoration) {
            owner.mCurAnimation = videoItem

            // 用户昵称装饰动效部分-解析完毕, 且在结果回调仍然为当前最新的装饰
            animationView.setVideoItem(videoItem)
            animationView.startAnimation()
        } else {
            // 已经被释放, 需要立刻释放
            videoItem.clear()
        }
    }

    override fun onError() {
    }
}
