/*
 * Plays the entry transition for the two duet avatars once layout has placed them. Each avatar is
 * first shifted vertically to the window Y stored in the self record, then slides back to its
 * laid-out place over 500 ms while a fixed set of surrounding views stays hidden. When the slide
 * ends, a second 500 ms animator fades those views back in, so the whole sequence lasts one
 * second.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewTreeObserver
import com.pelnoren.party.R

internal class FlashDuetRoomAvatarLayoutListener(private val selfAvatar: View, private val selfAvatarTransitionAnimationRecord: FlashDuetUserAvatarTransitionAnimationRecord, private val anotherAvatar: View, private val activity: FlashDuetRoomActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removing the listener first stops the transition from restarting on every later layout
        // pass.
        selfAvatar.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val location = IntArray(2)
        selfAvatar.getLocationInWindow(location)
        // The offset is the recorded Y minus the current Y: a record at 300 and a laid-out avatar
        // at 800 give -500, so the avatar starts 500 px higher.
        val selfTranslationY = (selfAvatarTransitionAnimationRecord.locationInWindow[1] - location[1]).toFloat()
        anotherAvatar.getLocationInWindow(location)
        // The other avatar is also measured against the self record's Y, so both avatars start
        // from the same vertical position.
        val anotherTranslationY = (selfAvatarTransitionAnimationRecord.locationInWindow[1] - location[1]).toFloat()

        // findViewById returns null for an id that is not in the layout; the later ?. calls skip
        // such entries.
        val alphaChangedViews: MutableList<View?> = ArrayList()
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_gwssv_selfSpeaking))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_gwssv_anotherSpeaking))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_tv_selfAudioStreamConnecting))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_iv_selfMicrophoneDisabled))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_nv_selfNickname))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_tv_anotherAudioStreamConnecting))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_tv_anotherFollowButton))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_iv_anotherMicrophoneDisabled))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_nv_anotherNickname))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_iv_selfExplodeLight))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_iv_anotherExplodeLight))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_tv_countDownModeDuration))
        alphaChangedViews.add(activity.findViewById(R.id.flashDuetActivity_fl_lyricArea))


        ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener {
                // The offset shrinks linearly to zero; at fraction 0.5 an offset of -500 becomes
                // -250.
                it.animatedFraction.let { fraction ->
                    selfAvatar.translationY = (1 - fraction) * selfTranslationY
                    anotherAvatar.translationY = (1 - fraction) * anotherTranslationY
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    alphaChangedViews.forEach { view -> view?.alpha = 0F }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The finished slide animator drops its callbacks before the fade animator is
                    // created.
                    animation.removeAllListeners()
                    if (animation is ValueAnimator)
                        animation.removeAllUpdateListeners()

                    ValueAnimator.ofFloat(0F, 1F).apply {
                        addUpdateListener { alphaAnim ->
                            alphaAnim.animatedFraction.let { f ->
                                alphaChangedViews.forEach { view -> view?.alpha = f }
                            }
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                animation.removeAllListeners()
                                // Setting alpha to 1 here fixes the final value at fully opaque,
                                // whatever the last update frame delivered.
                                alphaChangedViews.forEach { view -> view?.alpha = 1F }
                            }
                        })
                        duration = 500
                        start()
                    }
                }
            })
            duration = 500
            start()
        }
    }
}
