/*
 * Waits until the doodle view has been laid out with a nonzero width, then applies the painting
 * holder's default values once and unregisters itself so later layouts do not repeat it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.view.ViewTreeObserver
import com.pelnoren.chunk.app.widget.doodle.DoodleView

// 设置默认值的过程为布局完成结束
class DefaultValueLayoutListener(private val doodleView: DoodleView, private val paintingHolder: GuessDrawPaintingHolder) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (doodleView.width > 0) {
            paintingHolder.setDefaultValue()
            doodleView.getViewTreeObserver()?.removeOnGlobalLayoutListener(this)
            }
        }
}
