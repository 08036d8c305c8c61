/*
 * Hands a built charm-reward animation to the view only when the entity is non-null and either the
 * presenter has FLAG_VIEW_FORCE_GROUND or a FlashCarouselActivity is on top of ActivityStack. In
 * every other case the reward is dropped.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity
import com.pelnoren.chunk.app.utils.ActivityStack

class CharmRewardCallback(private val presenter: FlashCarouselPresenter) : LottieAnimationManager.AnimationGenerateCallback<CharmRewardsAnimationEntity>() {
    override fun onBuildFinished(charmRewardsAnimationEntity: CharmRewardsAnimationEntity?) {
        // The top activity is read when the build finishes, not when the animation was requested.
        val activity = ActivityStack.getTop()
        if (charmRewardsAnimationEntity != null) {
            if (presenter.hasFlag(presenter.FLAG_VIEW_FORCE_GROUND) || activity is FlashCarouselActivity) {
                val view = presenter.mView as FlashCarouselContract.IView
                view.onReceivedCharmReward(charmRewardsAnimationEntity)
            }
        }
    }
}
