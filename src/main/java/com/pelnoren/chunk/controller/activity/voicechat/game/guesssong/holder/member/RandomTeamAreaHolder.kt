/*
 * Runs a timed random-team reveal over a lazily inflated ViewStub, driven by repeated calls to
 * updateAnimationFraction with the elapsed progress and the total duration in the same units. The
 * first call inflates the stub and caches its four views. Later calls map progress to the
 * background and hint alpha and to each team icon's flip, fade and horizontal slide. The icons
 * trade places and come back, then are hidden from progress 2350 on.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.view.View
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import com.pelnoren.party.R

class RandomTeamAreaHolder(internal val vs: ViewStub) {

    private var hasInflated = false
    private var guessSongMemberHolder_v_randomSeatsBg: View? = null
    private var guessSongMemberHolder_v_randomSeatsBlueTeam: View? = null
    private var guessSongMemberHolder_v_randomSeatsRedTeam: View? = null
    private var guessSongMemberHolder_tv_randomSeatsHint: View? = null

    /**
     * Lazily created and shared by both icons' slide curves, so each call does not allocate a new
     * interpolator.
     */
    internal val decelerateInterpolator by lazy { DecelerateInterpolator() }
    internal val blueIcon get() = guessSongMemberHolder_v_randomSeatsBlueTeam
    internal val redIcon get() = guessSongMemberHolder_v_randomSeatsRedTeam

    fun updateAnimationFraction(progress: Long, duration: Long) {
        // The parent check matters because ViewStub.inflate throws once the stub has left its
        // parent, for example after another holder inflated it.
        if (!hasInflated && vs.parent != null) {
            vs.inflate()?.apply {
                guessSongMemberHolder_v_randomSeatsBg = findViewById(R.id.guessSongMemberHolder_v_randomSeatsBg)
                guessSongMemberHolder_v_randomSeatsBlueTeam = findViewById(R.id.guessSongMemberHolder_v_randomSeatsBlueTeam)
                guessSongMemberHolder_v_randomSeatsRedTeam = findViewById(R.id.guessSongMemberHolder_v_randomSeatsRedTeam)
                guessSongMemberHolder_tv_randomSeatsHint = findViewById(R.id.guessSongMemberHolder_tv_randomSeatsHint)
                hasInflated = true
            }
        }
        val BlueIcon = guessSongMemberHolder_v_randomSeatsBlueTeam ?: return
        val RedIcon = guessSongMemberHolder_v_randomSeatsRedTeam?: return
        // A zero size means the icons are not laid out yet, so their left positions cannot give a
        // slide distance; everything stays transparent until layout.
        if (BlueIcon.width > 0
                && BlueIcon.height > 0
                && RedIcon.width > 0
                && RedIcon.height > 0) {
            // Fades in over 0–500 and out over the last 400. With duration 3000, progress 250
            // gives 0.5 and progress 2800 gives 200/400 = 0.5.
            val fraction = when {
                //背景进入
                progress < 500 -> progress / 500f
                //背景离开
                progress >= duration -> 0f
                progress <= duration - 400 -> 1f
                else -> (duration - progress) / 400f
            }
            guessSongMemberHolder_v_randomSeatsBg?.alpha = fraction
            guessSongMemberHolder_tv_randomSeatsHint?.alpha = fraction
            if (progress >= 2350) {
                BlueIcon.visibility = View.GONE
                RedIcon.visibility = View.GONE
            } else {
                BlueIcon.visibility = View.VISIBLE
                RedIcon.visibility = View.VISIBLE
                //属性动画变化区域start
                //蓝队
                //翻转动画
                //前面旋转部分
                BlueIcon.rotationY = when {
                    progress <= 550 -> -90f
                    // Blue flips from -90 to 0 over 550–700; progress 625 gives (1 - 75/150) * -90
                    // = -45.
                    progress < 700 -> (1 - (progress - 550) / 150f) * -90f
                    progress >= duration -> 90f
                    // Flips on to 90 degrees over the last 250 units, mirroring the entry flip.
                    progress > duration - 250 -> (1 - ((duration - progress) / 250f)) * 90f
                    else -> 0f
                }
                BlueIcon.alpha = when {
                    progress <= 550 -> 0f
                    progress < 900 -> (progress - 550) / 350f
                    progress >= duration -> 0f
                    progress > duration - 250 -> (duration - progress) / 250f
                    else -> 1f
                }
                BlueIcon.translationX = when {
                    progress <= 950 -> 0f
                    // Slides blue by the gap to red's left edge with a decelerating curve. It
                    // holds there over 1200–1400, then returns by 1650, so the icons appear to
                    // swap.
                    progress <= 1200 -> decelerateInterpolator.getInterpolation((progress - 950) / 250f) * (RedIcon.left - BlueIcon.left)
                    progress <= 1400 -> (RedIcon.left - BlueIcon.left).toFloat()
                    progress <= 1650 -> decelerateInterpolator.getInterpolation((1650f - progress) / 250f) * (RedIcon.left - BlueIcon.left)
                    else -> 0f
                }
                //红队
                RedIcon.rotationY = when {
                    progress <= 600 -> -90f
                    // Red starts its flip 50 units after blue and finishes at the same 700, so its
                    // flip is faster.
                    progress < 700 -> (1 - (progress - 600) / 100f) * -90f
                    progress >= duration -> 90f
                    progress > duration - 250 -> (1 - ((duration - progress) / 250f)) * 90f
                    else -> 0f
                }
                RedIcon.alpha = when {
                    progress <= 600 -> 0f
                    progress < 900 -> (progress - 600) / 300f
                    progress >= duration -> 0f
                    progress > duration - 250 -> (duration - progress) / 250f
                    else -> 1f
                }
                RedIcon.translationX = when {
                    progress <= 950 -> 0f
                    // Uses the opposite gap to blue's translation, so both icons cross at the same
                    // moments.
                    progress <= 1200 -> decelerateInterpolator.getInterpolation((progress - 950) / 250f) * (BlueIcon.left - RedIcon.left)
                    progress <= 1400 -> (BlueIcon.left - RedIcon.left).toFloat()
                    progress <= 1650 -> decelerateInterpolator.getInterpolation((1650f - progress) / 250f) * (BlueIcon.left - RedIcon.left)
                    else -> 0f
                }

                //属性动画变化区域end
            }
        } else {
            guessSongMemberHolder_v_randomSeatsBg?.alpha = 0f
            guessSongMemberHolder_v_randomSeatsBlueTeam?.alpha = 0f
            guessSongMemberHolder_v_randomSeatsRedTeam?.alpha = 0f
            guessSongMemberHolder_tv_randomSeatsHint?.alpha = 0f
        }
    }

}
