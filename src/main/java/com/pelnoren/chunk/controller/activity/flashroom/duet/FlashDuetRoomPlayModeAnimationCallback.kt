/*
 * Once a Lottie animation entity has been built, plays it in a loop on the activity's decoration
 * view; a null entity is ignored.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import android.view.View
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager

internal class FlashDuetRoomPlayModeAnimationCallback(private val activity: FlashDuetRoomActivity) : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {

    override fun onBuildFinished(e: AbsLottieAnimationEntity?) {
        e?.let {
            // Visibility is checked when the build finishes, so a view hidden in the meantime gets
            // no animation.
            if (activity.flashDuetActivity_fsav_taticModeDecoration.visibility == View.VISIBLE) {
                activity.flashDuetActivity_fsav_taticModeDecoration.setLoop(true)
                activity.flashDuetActivity_fsav_taticModeDecoration.prepareAndPlayAnimation(e)
            }
        }
    }
}
