/*
 * Supplies the layout for an invite hint that offers switching to another beat, counts down to the
 * invite's expiry and reports whether it was accepted or rejected. ImmersiveHint.make receives
 * this object as its layout holder and calls onCreateView, which styles the panel and button,
 * fills in the beat name and starts the countdown. TimeDownHandler refreshes the countdown every
 * 300 ms until the remaining time reaches 0, at which point the hint is dismissed. dismiss()
 * reports a rejection unless the switch button was pressed first, so closing the hint and letting
 * it expire both count as rejecting.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.immersive

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class FlashDuetRoomTacitInviteImmersiveHintHolder(dependencyActivity: Activity?, private val accompanyEntity : FlashDuetAccompanyEntity, private val inviteId : String, private val expireTime : Int) : ImmersiveHint.ImmersiveHintLayoutHolder {
    private var mListener : IOnInviteImmersiveListener? = null
    private val mDependencyActivityReference = WeakReference(dependencyActivity)



    private var flashDuetRoomTacitInviteImmersiveHintHolderClContent : View? = null
    private var flashDuetRoomTacitInviteImmersiveHintHolderTvContentBeatName : TextView? = null
    private var flashDuetRoomTacitInviteImmersiveHintHolderTvContentSwitchButton : TextView? = null

    private var mImmersiveHint : ImmersiveHint? = null



    /**
     * Set only by the switch button. dismiss() reads it to decide whether to skip the rejection
     * callback.
     */
    private var isAcceptInvite = false


    /**
     * Both buttons share this listener and are told apart by view id.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return

            when(v.id) {
                R.id.flashDuetRoomTacitInviteImmersiveHintHolder_iv_contentClose -> {
                    dismiss()
                }
                R.id.flashDuetRoomTacitInviteImmersiveHintHolder_tv_contentSwitchButton -> {
                    // Set before dismiss() so that call does not also report a rejection. The
                    // listener receives only onChangeBeatClick.
                    isAcceptInvite = true

                    mListener?.onChangeBeatClick(accompanyEntity, inviteId)

                    dismiss()
                }
                else -> {}
            }
        }
    }

    override fun onIntercepted() {

    }

    override fun provideBackgroundRes(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.part_flash_duet_invite_immersive_hint, container, false)
        val clContent = view.findViewById<View>(R.id.flashDuetRoomTacitInviteImmersiveHintHolder_cl_content)
        // Gives the panel a four-stop left-to-right gradient with corners rounded to the
        // padding_large dimension.
        flashDuetRoomTacitInviteImmersiveHintHolderClContent = clContent?.apply {
            val resources = clContent.resources
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                    0xff442c67.toInt(),
                    0xff30205d.toInt(),
                    0xff202163.toInt(),
                    0xff282f71.toInt()
            ))
            gradientDrawable.cornerRadius = resources.getDimensionPixelSize(R.dimen.padding_large).toFloat()
            background = gradientDrawable
        }
        flashDuetRoomTacitInviteImmersiveHintHolderTvContentBeatName = view.findViewById(R.id.flashDuetRoomTacitInviteImmersiveHintHolder_tv_contentBeatName)

        val tvContentSwitchButton = view.findViewById<TextView>(R.id.flashDuetRoomTacitInviteImmersiveHintHolder_tv_contentSwitchButton)
        // The switch button gets the same kind of gradient and corner radius, and it also receives
        // the shared click listener.
        flashDuetRoomTacitInviteImmersiveHintHolderTvContentSwitchButton = tvContentSwitchButton?.apply {
            val resources = tvContentSwitchButton.resources
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                    0xffffddd1.toInt(),
                    0xfff983b3.toInt(),
                    0xff828eee.toInt(),
                    0xff85dfe8.toInt()
            ))
            gradientDrawable.cornerRadius = resources.getDimensionPixelSize(R.dimen.padding_large).toFloat()
            background = gradientDrawable

            setOnClickListener(mClickListener)
        }

        view.findViewById<View>(R.id.flashDuetRoomTacitInviteImmersiveHintHolder_iv_contentClose)?.setOnClickListener(mClickListener)


        // Fills in the text and starts the countdown loop as soon as the view exists.
        refreshContentView()

        return view
    }




    override fun isTouchInUpglideArea(touchedParent: View?, ev: MotionEvent?): Boolean {
        return true
    }


    override fun onDestroyView() {
        // Drops every pending countdown message, so nothing refreshes a view that has been
        // destroyed.
        mTimeHandler.removeCallbacksAndMessages(null)
    }

    private fun refreshContentView() {
        flashDuetRoomTacitInviteImmersiveHintHolderTvContentBeatName?.text = LangManager.instance().convertString(accompanyEntity.beatName)

        updateCountDownButton()
    }

    private fun updateCountDownButton() {
        // Does nothing until onCreateView has found the button, so the countdown cannot start
        // before the view exists.
        val button = flashDuetRoomTacitInviteImmersiveHintHolderTvContentSwitchButton ?: return
        // expireTime is in seconds and the server clock is in milliseconds. With expireTime 1000
        // and the clock at 990500 ms, this gives 1000 - 990 = 10 seconds.
        val seconds = expireTime - (VoiceChatRoomConfig.provideServerTimeMillis() / 1000L)
        // Clamped at 0, so an invite already past its expiry takes the dismiss branch below.
        val remainTime = Math.max(seconds.toInt(), 0)

        val context = button.context
        // The branch runs while the text is built. With time left, it queues message 101 for 300
        // ms later, so the shown number lags the clock by at most 300 ms. At 0, it dismisses the
        // hint, which also reports a rejection, and formats the text with an empty string.
        val format = context.getString(R.string.flash_duet_room_tacit_mode_invite_immersive_button, if (remainTime > 0) {
            // schedule the next countdown refresh
            mTimeHandler.sendEmptyMessageDelayed(101, 300L)
            remainTime.toString()
        } else {
            dismiss()
            ""
        })
        button.text = format
    }


    fun show() {
        // Nothing is shown if the activity has already been released.
        val activity = mDependencyActivityReference.get() ?: return
        if (mImmersiveHint == null) {
            // Built once per shown hint. dismiss() clears it, so a later show() builds a new one.
            mImmersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.PrivateChat, activity, this)
        }

        activity.runOnUiThread {
            mImmersiveHint?.showNowIgnoreIntercept()
        }
    }

    fun dismiss() {
        // The null check lets dismiss() act only once. A second call, from the close button or the
        // expiry branch, finds no hint, so it neither dismisses again nor reports another
        // rejection.
        if (mImmersiveHint != null) {
            // Stops the refresh loop before the hint goes away.
            mTimeHandler.removeMessages(101)
            mImmersiveHint?.dismiss()
            mImmersiveHint = null
            if (!isAcceptInvite) {
                mListener?.onRejectClick(accompanyEntity, inviteId)
            }
        }
    }

    fun setCallbackListener(listener : IOnInviteImmersiveListener) {
        mListener = listener
    }

    interface IOnInviteImmersiveListener {
        fun onRejectClick(accompanyEntity: FlashDuetAccompanyEntity, inviteId: String)
        fun onChangeBeatClick(accompanyEntity: FlashDuetAccompanyEntity, inviteId: String)
    }

    /**
     * Bound to the main looper, so every refresh updates the button on the UI thread.
     */
    private var mTimeHandler = TimeDownHandler(this)
    class TimeDownHandler(holder : FlashDuetRoomTacitInviteImmersiveHintHolder) : Handler(Looper.getMainLooper()) {
        // Held weakly so that a queued message does not keep the holder alive.
        private val weakReference = WeakReference(holder)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                // 101 is the only message used. Each one refreshes the button once, and that
                // refresh decides whether to queue the next.
                101 -> {
                    weakReference.get()?.let { holder ->
                        holder.updateCountDownButton()
                    }
                }
            }
        }
    }
}
