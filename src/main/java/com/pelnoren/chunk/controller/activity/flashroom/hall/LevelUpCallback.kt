/*
 * Chooses how to present a level-up once its Lottie animation is built. If the presenter lacks
 * FLAG_VIEW_FORCE_GROUND and the top activity is not a FlashCarouselActivity, the view gets an
 * immersive text hint built from the user's level. Otherwise the view gets the animation together
 * with params.jumpLinkData.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity
import com.pelnoren.party.R

class LevelUpCallback(private val presenter: FlashCarouselPresenter, private val params: LevelUpNotificationEntity, private val viewInstance: FragmentActivity, private val userEntity: BaseUserEntity) : LottieAnimationManager.AnimationGenerateCallback<LevelUpgradeAnimationEntity?>() {
    override fun onBuildFinished(upgradeAnimationEntity: LevelUpgradeAnimationEntity?) {
        val activity = ActivityStack.getTop()
        // The text-hint branch never reads upgradeAnimationEntity, so it still shows when the
        // build returned null. This is the reverse of CharmRewardCallback, which drops its reward
        // in the same background case.
        if (!presenter.hasFlag(presenter.FLAG_VIEW_FORCE_GROUND) && activity !is FlashCarouselActivity) {
            val view = presenter.mView as FlashCarouselContract.IView
            view.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, viewInstance.getString(R.string.level_notification_message_hint, userEntity.level), viewInstance.getString(R.string.view), object : HintAction {
                override fun onAction() {
                    // The hint's action can run later, so the level page opens only while
                    // viewInstance is not finishing.
                    if (!viewInstance.isFinishing) {
                        UserLevelCharmActivity.startUserLevelCharmActivity(viewInstance, 0)
                    }
                }
            })
        } else {
            if (upgradeAnimationEntity != null) {
                val view = presenter.mView as FlashCarouselContract.IView
                view.onReceivedLevelUpNotification(upgradeAnimationEntity, params.jumpLinkData)
            }
        }
    }
}
