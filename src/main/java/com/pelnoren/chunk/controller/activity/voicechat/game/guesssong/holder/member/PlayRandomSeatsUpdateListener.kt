/*
 * Drives each frame of the random-team animation. Avatar views move to the red or blue team icon,
 * scale toward its size, switch to a team placeholder image, move back and fade. Phases are picked
 * from the animator's current play time in fixed millisecond windows, and the start and target
 * centres are cached on each avatar's tag. Flags on the shared member-area holder make the image
 * swap happen once and apply the postponed member list once at the end.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.animation.ValueAnimator
import android.view.View

import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig

/**
 * memberAreaHolder is both read and written on every frame, through its waiting members, its lock
 * seats and two flags, so this listener shares that state with the holder.
 */
class PlayRandomSeatsUpdateListener(
    private val randomTeamAreaHolder: RandomTeamAreaHolder,
    private val animationAvatars: Array<PendantAvatarView>,
    private val memberAreaHolder: GuessSongMemberAreaHolder
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * This is a reused scratch buffer for getLocationOnScreen. It is overwritten first by the
     * target lookup and then by the avatar lookup.
     */
    private val location by lazy { IntArray(2) }
    /**
     * The placeholder image URIs are built once with the DRAWABLE scheme. The red one is used for
     * every index that isBlueTeam rejects.
     */
    private val redReplaceUri by lazy { ImageDownloader.Scheme.DRAWABLE.wrap("2131235595") }
    private val blueReplaceUri by lazy { ImageDownloader.Scheme.DRAWABLE.wrap("2131235594") }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val time = animation.currentPlayTime
        val duration = animation.duration

        var fraction = 0F
        // 位移进度（经减速插值）
        var animationFraction = 0F
        // 缩放进度
        var scaleFraction = 0F
        var changeMembers = false
        // This is set only in the last two branches, and it gates applying the postponed member
        // list.
        var endAnimationFinished = false

        // Branches are tested in order, so the fixed windows up to 2750 ms win over the
        // end-relative ones. The end branches run only once the play time exceeds 2750 ms.
        // Example: with a duration of 4000, a time of 3900 falls in the last-250 ms window, giving
        // an alpha of (4000-3900)/250 = 0.4.
        when {
            time <= 500L -> {
                fraction = 1F
                scaleFraction = time / 500F
                animationFraction = randomTeamAreaHolder.decelerateInterpolator.getInterpolation(scaleFraction)
            }
            time <= 850L -> {
                // Example: a time of 675 gives an alpha of (850-675)/350 = 0.5, which reaches 0 at
                // 850 while the avatar holds at the target.
                fraction = (850L - time) / 350F
                animationFraction = 1F
                scaleFraction = 1F
            }
            time <= 2350L -> {
                animationFraction = 1F
                scaleFraction = 1F
                changeMembers = true
            }
            time <= 2700L -> {
                fraction = 1F
                // This is the outbound phase reversed. Example: a time of 2525 gives a
                // scaleFraction of 0.5, which falls to 0 at 2700 so the avatar is back at its
                // start size and position.
                scaleFraction = (2700L - time) / 350F
                animationFraction = randomTeamAreaHolder.decelerateInterpolator.getInterpolation(scaleFraction)
                changeMembers = true
            }
            time <= 2750L -> {
                fraction = 1F
                animationFraction = 0F
                scaleFraction = 0F
                changeMembers = true
            }
            time >= duration -> {
                fraction = 0F
                animationFraction = 0F
                scaleFraction = 0F
                changeMembers = true
                endAnimationFinished = true
            }
            time > duration - 250L -> {
                fraction = (duration - time) / 250F
                animationFraction = 0F
                scaleFraction = 0F
                changeMembers = true
                endAnimationFinished = true
            }
            else -> {
                animationFraction = 0F
                scaleFraction = 0F
            }
        }
        animationAvatars.forEachIndexed { index, animationAvatar ->
            animationAvatar.alpha = fraction

            val replaceUri: String
            val targetView: View?
            if (VoiceChatRoomConfig.isBlueTeam(index + 1)) {
                replaceUri = blueReplaceUri
                targetView = randomTeamAreaHolder.blueIcon
            } else {
                replaceUri = redReplaceUri
                targetView = randomTeamAreaHolder.redIcon
            }
            // Geometry waits until both views have a non-zero size, which also keeps the division
            // by the avatar width below from seeing zero. Alpha and the image swap still run.
            if (targetView != null
                && animationAvatar.width > 0 && animationAvatar.height > 0
                && targetView.width > 0 && targetView.height > 0
            ) {
                var locations = animationAvatar.tag as? FloatArray
                // Positions are measured once and cached in the tag. Measuring again later would
                // include the translation already applied to the avatar, so the cache keeps the
                // start point fixed.
                if (locations == null || locations.size != 4) {
                    // 计算目标位置
                    targetView.getLocationOnScreen(location)
                    // Rotation factor: 0° gives 1, 45° gives 0.5 and 90° gives 0. The visible
                    // width is taken as width × scaleX × this factor.
                    val tempRotationY = (90F - (Math.abs(targetView.rotationY) % 180F)) / 90F
                    val targetTranslationWidth = -targetView.translationX
                    val targetWidth = targetView.width * targetView.scaleX * tempRotationY
                    // Example: a screen x of 200, width 100, scaleX 1, and no rotation or
                    // translation gives 200 + 50 + (0 - 0) = 250.
                    val targetViewRealXCenter = location[0] + (targetView.width / 2F) + (targetTranslationWidth - ((targetView.width - targetWidth) / 2F))
                    val tempRotationX = (90F - (Math.abs(targetView.rotationX) % 180F)) / 90F
                    val targetTranslationHeight = -targetView.translationY
                    val targetHeight = targetView.height * targetView.scaleY * tempRotationX
                    val targetViewRealYCenter = location[1] + (targetView.height / 2F) + (targetTranslationHeight - ((targetView.height - targetHeight) / 2F))

                    // 计算头像位置
                    animationAvatar.getLocationOnScreen(location)
                    val viewRealXCenter = location[0] + (animationAvatar.width / 2F)
                    val viewRealYCenter = location[1] + (animationAvatar.height / 2F)

                    // 获取位移宽高属性
                    locations = floatArrayOf(targetViewRealXCenter, targetViewRealYCenter, viewRealXCenter, viewRealYCenter)
                    animationAvatar.tag = locations
                }
                // The avatar moves by its offset to the target centre, scaled by progress.
                // Example: a 300 px gap at progress 0.5 gives 150.
                val translationXFloat = (locations[0] - locations[2]) * animationFraction
                val translationYFloat = (locations[1] - locations[3]) * animationFraction

                // 开始执行动画
                animationAvatar.translationX = translationXFloat
                animationAvatar.translationY = translationYFloat

                // 缩放动画
                val fromScaleX = 1F
                // Example: a 60 px icon and a 120 px avatar give a target scale of 0.5. At a
                // scaleFraction of 0.5, the scale becomes 1 + (0.5 − 1) × 0.5 = 0.75.
                val toScaleX = targetView.width / animationAvatar.width.toFloat()
                val fromScaleY = 1F
                val toScaleY = targetView.height / animationAvatar.height.toFloat()
                animationAvatar.scaleX = fromScaleX + ((toScaleX - 1F) * scaleFraction)
                animationAvatar.scaleY = fromScaleY + ((toScaleY - 1F) * scaleFraction)
            }
            // The holder flag limits the swap to one frame. It is set only after the loop, so
            // every avatar on that frame is swapped first.
            if (changeMembers && !memberAreaHolder.hasReplaceWaitingMembersAvatar) {
                animationAvatar.clearPendant()
                if (memberAreaHolder.waitingResetMembers?.getOrNull(index) != null) {
                    animationAvatar.displayAvatar(replaceUri)
                } else {
                    animationAvatar.displayAvatarByCustomOptions("", null)
                }
            }
        }
        if (changeMembers) {
            memberAreaHolder.hasReplaceWaitingMembersAvatar = true
        }
        if (endAnimationFinished && memberAreaHolder.isRandomTeamAnimationRunning) {
            val waitingResetMembers = memberAreaHolder.waitingResetMembers
            val waitingResetLockSeats = memberAreaHolder.waitingResetLockSeats

            // If either field is null, nothing is applied and the running flag stays set.
            if (waitingResetMembers != null && waitingResetLockSeats != null) {
                // The fields and the running flag are cleared before the call. A later frame in
                // the final window then finds the flag false and does not apply the list again.
                memberAreaHolder.waitingResetMembers = null
                memberAreaHolder.waitingResetLockSeats = null

                memberAreaHolder.isRandomTeamAnimationRunning = false
                memberAreaHolder.onReceivedMemberListChanged(
                    waitingResetMembers,
                    null, waitingResetLockSeats,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong, null
                )
            }
        }
        // This runs on every frame, whichever branch was taken.
        randomTeamAreaHolder.updateAnimationFraction(time, duration)
    }
}
