/*
 * Chains a second step onto the Lottie treasure-box appear animation, unless that animation was
 * cancelled. The box view shrinks, moves toward the anchor space and fades out over 275 ms. When
 * that move ends, the fragment shows the box icon and pushes the count, but only if its last box
 * count is positive. The view is then hidden, and any pending completion action on the fragment
 * runs once and is cleared.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.Space
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimationView
import com.pelnoren.chunk.controller.activity.room.RoomConfig

class TreasureBoxAppearListener
constructor(private val fragment: VoiceChatRoomChatFragment, private val treasureBoxAppearAnimationView: TreasureBoxAppearAnimationView, private val anchor: Space) : LottieAnimatorListenerAdapter() {

    // Set by a cancel so that the end callback that follows it is skipped once. It is reset there
    // so the next natural end still runs.
    private var hasCancelEnd = false

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        hasCancelEnd = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (hasCancelEnd) {
            hasCancelEnd = false
            return
        }
        // 宝箱规格尺寸
        val _activeTb9Width: Int = fragment._dipPxConvertCache.dip2Px(RoomConfig.TreasureBoxImageEnum.BronzeCold.widthDp)
        val _activeTb9Height: Int = fragment._dipPxConvertCache.dip2Px(RoomConfig.TreasureBoxImageEnum.BronzeCold.heightDp)
        // 动画内部宝箱尺寸和最终宝箱尺寸之间换算比例关系
        val scaleValue: Float = fragment._dipPxConvertCache.dip2Px(RoomConfig.TreasureBoxImageEnum.BronzeCold.heightDp) / (treasureBoxAppearAnimationView.measuredHeight * 1.35f)
        // 设置缩放中心点
        treasureBoxAppearAnimationView.pivotX = treasureBoxAppearAnimationView.width / 2.0f
        // The pivot and the screen start point both use 0.6367 of the height, so scaling centres
        // on the same point that the translation moves.
        treasureBoxAppearAnimationView.pivotY = 0.6367f * treasureBoxAppearAnimationView.height
        // 获取控件在屏幕上的位置
        val lt = IntArray(2)
        treasureBoxAppearAnimationView.getLocationOnScreen(lt)

        val scrX = lt[0] + treasureBoxAppearAnimationView.width / 2.0f
        val scrY = lt[1] + 0.6367f * treasureBoxAppearAnimationView.height

        anchor.getLocationOnScreen(lt)
        val endX: Float
        val endY: Float
        // 宝箱托盘在显示的情况下需要换其他处理
        if (fragment.voiceChatRoomChatFragment_fl_treasureBoxArea?.visibility == View.VISIBLE) {
            endX = lt[0] + _activeTb9Width / 2.0f
            endY = lt[1] + _activeTb9Height / 2.0f
        } else {
            endX = lt[0] - _activeTb9Width / 2.0f
            endY = lt[1] - _activeTb9Height / 2.0f
        }
        // The translation is the screen-space gap between the pivot point and the end point, so
        // the pivot lands on that point.
        treasureBoxAppearAnimationView.animate()
                .scaleX(scaleValue)
                .scaleY(scaleValue)
                .translationX(endX - scrX)
                .translationY(endY - scrY)
                .alpha(0.0f)
                .setDuration(275L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (fragment._lastTreasureBoxCount > 0) {
                            // 执行宝箱图标出现动画
                            fragment.playTreasureBoxIconVisibleAnim()
                            fragment.onReceivedTreasureBoxCountChanged(fragment._lastTreasureBoxCount)
                        }
                        treasureBoxAppearAnimationView.visibility = View.GONE
                        // 宝箱动画结束后执行后续操作
                        fragment._treasureBoxCompletedAction?.run()
                        fragment._treasureBoxCompletedAction = null
                    }

                })
                .start()
    }

}
