/*
 * Shows a password red packet in a receive dialog. refresh fills in the sender's nickname, avatar
 * and password. The user must tap the hint area to enter the password before a grab is allowed.
 * checkCanGrab reports that gate through canGrab and shakes the hint area while it is still shown.
 * After a grab attempt, refreshReceiveSucceed or refreshReceiveFailedWithHint hide the hint and
 * input and reuse one result text view, differing only in top margin, text size and text. The
 * shake animator is kept in a field that its end listener clears, so at most one shake runs at a
 * time.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.room.RedPacketEntity
import com.pelnoren.party.R

/**
 * 密码红包view holder
 */
internal class ReceivePasswordRedPacketViewHolder(root: View, private val avatarOptions: DisplayImageOptions, private val grabAction: View.OnClickListener) : AbsReceiveRedPacketViewHolder(root) {

    private val receiveRedPacketDialog_iv_passwordRedPacketAvatar: ImageView
    private val receiveRedPacketDialog_tv_passwordRedPacketNickname: TextView
    private val receiveRedPacketDialog_tv_passwordRedPacketPasswordInput: TextView
    private val receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea: LinearLayout
    private val receiveRedPacketDialog_tv_passwordRedPacketPassword: TextView
    private val receiveRedPacketDialog_tv_passwordRedPacketResult: TextView

    /**
     * Set by refresh to the entity's message, or to a single space when that is null, so the
     * password views never receive null.
     */
    private var password: String? = null

    /**
     * Starts false. Only the hint area's click listener, installed in refresh, sets it to true,
     * and checkCanGrab returns it as is.
     */
    private var canGrab: Boolean = false

    /**
     * First and largest shake peak in pixels. Later peaks are 0.6 and 0.4 times it, so 15 px gives
     * peaks of 15, 9 and 6 px.
     */
    private val dp5PxValue: Float


    /**
     * Non-null only while a shake is running. checkCanGrab tests it so repeated calls do not stack
     * a second shake on the first.
     */
    private var inputPasswordHintAnimator: ObjectAnimator? = null

    private val inputPasswordHintAnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Detaches this shared listener from the finished animator before the field is
            // cleared.
            animation.removeAllListeners()
            // Clears the field only if it still refers to this animator, so an older animator
            // ending cannot null out a newer one. Clearing it lets the next blocked checkCanGrab
            // shake again.
            if (animation == inputPasswordHintAnimator) {
                inputPasswordHintAnimator = null
            }
        }
    }

    init {

        receiveRedPacketDialog_iv_passwordRedPacketAvatar = root.findViewById(R.id.receiveRedPacketDialog_iv_passwordRedPacketAvatar)
        receiveRedPacketDialog_tv_passwordRedPacketNickname = root.findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketNickname)
        receiveRedPacketDialog_tv_passwordRedPacketPasswordInput = root.findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketPasswordInput)
        receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea = root.findViewById(R.id.receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea)
        receiveRedPacketDialog_tv_passwordRedPacketPassword = root.findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketPassword)
        receiveRedPacketDialog_tv_passwordRedPacketResult = root.findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketResult)

        dp5PxValue = DipPxConversion.dip2px(5f).toFloat()
    }


    override fun checkCanGrab(): Boolean {
        // Shakes only while grabbing is blocked, the hint area is visible and no shake is in
        // progress. In every case the call just returns canGrab.
        if (!canGrab && receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea.getVisibility() == View.VISIBLE && inputPasswordHintAnimator == null) {
            // Shake the hint area with a decaying amplitude
            inputPasswordHintAnimator = ObjectAnimator.ofFloat(receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea
                    , "translationX", 0f, dp5PxValue, 0f, -dp5PxValue, 0f, 0.6f * dp5PxValue.toFloat(), 0f, -0.6f * dp5PxValue.toFloat(), 0f, 0.4f * dp5PxValue.toFloat(), 0f, -0.4f * dp5PxValue.toFloat(), 0f)
            inputPasswordHintAnimator!!.interpolator = LinearInterpolator()
            // Thirteen keyframes make twelve linear segments, so 504 ms gives 42 ms per segment.
            inputPasswordHintAnimator!!.duration = 504
            inputPasswordHintAnimator!!.addListener(inputPasswordHintAnimatorListener)

            inputPasswordHintAnimator!!.start()
        }
        return canGrab
    }

    override fun refresh(redPacketEntity: RedPacketEntity, hasFollowed: Boolean) {
        val user = redPacketEntity.user

        receiveRedPacketDialog_tv_passwordRedPacketNickname.text = user?.nickname ?: ""
        ImageLoader.ins().displayImage(user?.portrait ?: "", receiveRedPacketDialog_iv_passwordRedPacketAvatar, avatarOptions)
        password = redPacketEntity.message ?: " "
        receiveRedPacketDialog_tv_passwordRedPacketPassword.text = password

        // The listener reads the password field at click time, so it copies the value from the
        // latest refresh. Tapping hides the hint, fills the input and unlocks grabbing.
        receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea.visibility = View.GONE
                receiveRedPacketDialog_tv_passwordRedPacketPasswordInput.text = password
                canGrab = true
            }
        })

        root.setVisibility(View.VISIBLE)
    }

    override fun refreshReceiveSucceed(kdNum: Long) {
        receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the input's space in the layout, so the surrounding
        // views do not shift.
        receiveRedPacketDialog_tv_passwordRedPacketPasswordInput.visibility = View.INVISIBLE

        val ll = receiveRedPacketDialog_tv_passwordRedPacketResult.layoutParams
        if (ll is ViewGroup.MarginLayoutParams) {
            // Edits the existing params object in place. Success uses a 30 dp top margin and the
            // failure path uses 40 dp.
            ll.topMargin = DipPxConversion.dip2px(30f)
        }
        receiveRedPacketDialog_tv_passwordRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)

        // Formats the amount as a string into the im_gift_values resource.
        receiveRedPacketDialog_tv_passwordRedPacketResult.text = receiveRedPacketDialog_tv_passwordRedPacketResult.getContext().getResources().getString(R.string.im_gift_values, kdNum.toString())
        receiveRedPacketDialog_tv_passwordRedPacketResult.visibility = View.VISIBLE
    }

    override fun refreshReceiveFailedWithHint(id: Int) {
        receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea.visibility = View.GONE
        receiveRedPacketDialog_tv_passwordRedPacketPasswordInput.visibility = View.INVISIBLE

        val ll = receiveRedPacketDialog_tv_passwordRedPacketResult.layoutParams
        if (ll is ViewGroup.MarginLayoutParams) {
            ll.topMargin = DipPxConversion.dip2px(40f)
        }
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX instead of SP.
        receiveRedPacketDialog_tv_passwordRedPacketResult.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                receiveRedPacketDialog_tv_passwordRedPacketResult.getContext().getResources().getDimensionPixelSize(R.dimen.font_larger).toFloat())

        // id is a string resource id, which the text view resolves itself.
        receiveRedPacketDialog_tv_passwordRedPacketResult.setText(id)
        receiveRedPacketDialog_tv_passwordRedPacketResult.visibility = View.VISIBLE
    }

    override fun provideCannotGrabReasonResId(): Int {
        // Paired with checkCanGrab returning false before the password is entered.
        return R.string.red_packet_password_not_input_hint
    }

}
