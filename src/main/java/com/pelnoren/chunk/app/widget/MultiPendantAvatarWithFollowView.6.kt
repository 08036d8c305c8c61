package com.pelnoren.chunk.app.widget

import android.animation.AnimatorSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * Avatar view for a lead singer A and a second singer B, each with its own reconnecting overlay,
 * three animated network icons and hint text.
 */
class MultiPendantAvatarWithFollowView : ConstraintLayout {

    private lateinit var mCivMultiPendantAvatarA: PendantAvatarView
    private lateinit var mIvMultiPendantAvatarBHint: ImageView

    private lateinit var mBtvMultiPendantAvatarAHint: BaseTextView
    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView
    private lateinit var mViMultiPendantAvatarAMaskReconnection: View
    private lateinit var mViMultiPendantAvatarBMaskReconnection: View
    private lateinit var mBtvMultiPendantAvatarBReconnection: BaseTextView

    private lateinit var mItvMultiPendantAvatarANickname: NicknameView
    private lateinit var mVlvMultiPendantAvatarALevel: UserLevelView

    private lateinit var mReconnectingAnimViewSingerAL: ImageView
    private lateinit var mReconnectingAnimViewSingerAT: ImageView
    private lateinit var mReconnectingAnimViewSingerAR: ImageView

    private lateinit var mReconnectingAnimViewSingerBL: ImageView
    private lateinit var mReconnectingAnimViewSingerBT: ImageView
    private lateinit var mReconnectingAnimViewSingerBR: ImageView
    private var mReconnectingSingerAAnimator: AnimatorSet? = null
    private var mReconnectingSingerBAnimator: AnimatorSet? = null


    /**
     * 主唱信息
     */

    private var userA: BaseUserEntity? = null
    private var pendantUrlA: String? = null
    private var isApplying = false
    /**
     * Same steps as singerBStatus but for singer A, which has only one hint text; on reconnect
     * that hint is always hidden.
     */
    private fun singerAStatus(isConnect: Boolean, @StringRes hintRes: Int) {
        if (isConnect) {
            mViMultiPendantAvatarAMaskReconnection.visibility = View.GONE
            mReconnectingAnimViewSingerAL.setImageDrawable(null)
            mReconnectingAnimViewSingerAT.setImageDrawable(null)
            mReconnectingAnimViewSingerAR.setImageDrawable(null)
            mReconnectingAnimViewSingerAL.visibility = View.GONE
            mReconnectingAnimViewSingerAT.visibility = View.GONE
            mReconnectingAnimViewSingerAR.visibility = View.GONE
            mReconnectingSingerAAnimator?.takeIf { it.isRunning }?.end()
            mBtvMultiPendantAvatarAHint.apply {
                alpha = 1.0f
                visibility = GONE
            }
        } else {
            mViMultiPendantAvatarAMaskReconnection.let {
                it.visibility = View.VISIBLE
                // The dark oval background is set again on every disconnect, not only once at
                // setup.
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_solid_black70_stroke_none_oval)
            }
            mReconnectingAnimViewSingerAL.setImageResource(R.drawable.home_room_network_left)
            mReconnectingAnimViewSingerAT.setImageResource(R.drawable.home_room_network_up)
            mReconnectingAnimViewSingerAR.setImageResource(R.drawable.home_room_network_right)
            mReconnectingAnimViewSingerAL.visibility = View.VISIBLE
            mReconnectingAnimViewSingerAT.visibility = View.VISIBLE
            mReconnectingAnimViewSingerAR.visibility = View.VISIBLE
            mReconnectingSingerAAnimator?.takeIf { !it.isRunning }?.start()
            mBtvMultiPendantAvatarAHint.apply {
                alpha = 1.0f
                visibility = View.VISIBLE
                setText(hintRes)
            }
        }
    }

    fun singerBDisconnect(@StringRes hintRes: Int) {
        singerBStatus(false, hintRes)
    }

    fun singerBReconnect() {
        // R.string.room_duet_check_requested is shown only if isApplying is true at the time of
        // the call.
        singerBStatus(true, R.string.room_duet_check_requested)
    }

    /**
     * Shared by singerBDisconnect and singerBReconnect; the B-side hint image is hidden on both
     * paths.
     */
    private fun singerBStatus(isConnect: Boolean, @StringRes hintRes: Int) {
        if (isConnect) {
            mViMultiPendantAvatarBMaskReconnection.visibility = View.GONE
            // Drawables are cleared as well as hidden so the network icons hold no images while B
            // is connected.
            mReconnectingAnimViewSingerBL.setImageDrawable(null)
            mReconnectingAnimViewSingerBT.setImageDrawable(null)
            mReconnectingAnimViewSingerBR.setImageDrawable(null)
            mReconnectingAnimViewSingerBL.visibility = View.GONE
            mReconnectingAnimViewSingerBT.visibility = View.GONE
            mReconnectingAnimViewSingerBR.visibility = View.GONE
            // Ends the animator only if it is running and starts it only if it is stopped, so
            // repeated disconnect or reconnect calls never restart it midway.
            mReconnectingSingerBAnimator?.takeIf { it.isRunning }?.end()
            mBtvMultiPendantAvatarBReconnection.apply {
                alpha = 1.0f
                visibility = GONE
            }
            mBtvMultiPendantAvatarBHint.apply {
                alpha = 1.0f
                // After reconnecting, the B hint shows hintRes only while isApplying is true;
                // otherwise it stays hidden.
                if (isApplying) {
                    visibility = View.VISIBLE
                    setText(hintRes)
                } else {
                    visibility = GONE
                }
            }
        } else {
            mViMultiPendantAvatarBMaskReconnection.let {
                it.visibility = View.VISIBLE
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_solid_black70_stroke_none_oval)
                // Alpha is reset because an earlier animation may have left the mask partly faded;
                // the A-side mask does not reset its alpha.
                it.alpha = 1.0f
            }
            mReconnectingAnimViewSingerBL.setImageResource(R.drawable.home_room_network_left)
            mReconnectingAnimViewSingerBT.setImageResource(R.drawable.home_room_network_up)
            mReconnectingAnimViewSingerBR.setImageResource(R.drawable.home_room_network_right)
            mReconnectingAnimViewSingerBL.visibility = View.VISIBLE
            mReconnectingAnimViewSingerBT.visibility = View.VISIBLE
            mReconnectingAnimViewSingerBR.visibility = View.VISIBLE
            mReconnectingSingerBAnimator?.takeIf { !it.isRunning }?.start()
            mBtvMultiPendantAvatarBReconnection.apply {
                alpha = 1.0f
                visibility = View.VISIBLE
                setText(hintRes)
            }
            // While disconnected, the reconnection text replaces the regular B hint, so only one
            // of the two texts is visible at a time.
            mBtvMultiPendantAvatarBHint.apply {
                visibility = GONE
            }
        }
        mIvMultiPendantAvatarBHint.visibility = View.GONE
    }

    /**
     * Both fields are stored even when user is null, but the views are refreshed only for a
     * non-null user, so a null user leaves the previous avatar, nickname and level on screen.
     */
    fun updateSingerABaseInfo(user: BaseUserEntity?, pendantUrl: String? = null) {
        this.userA = user
        this.pendantUrlA = pendantUrl
        user?.apply {
            mCivMultiPendantAvatarA.displayAvatarAndPendant(portrait, pendantUrl)
            // Loading new user info hides singer A's hint even if a disconnect had shown it.
            mBtvMultiPendantAvatarAHint.visibility = GONE
            mItvMultiPendantAvatarANickname.setNickname(this)
            mVlvMultiPendantAvatarALevel.setUserLevel(this.level)
        }
    }

}
