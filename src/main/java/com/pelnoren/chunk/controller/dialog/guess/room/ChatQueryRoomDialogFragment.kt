/*
 * Shows a waiting-for-room dialog whose title counts down the remaining seconds while a room is
 * looked up, then switches to a no-room state that offers an enroll button. The countdown starts
 * as soon as the view is created, and its finish calls countDownEnd and then refreshNoRoom. Each
 * exit path clears onceListener after one callback. Apart from countDownEnd, the caller therefore
 * hears at most one of wantPlayEnroll, cancel(true), or cancel(false) from onViewDestroyed. The
 * tag on tvCancel records whether the countdown state or the no-room state is showing.
 */
package com.pelnoren.chunk.controller.dialog.guess.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeCountDown
import com.pelnoren.party.R

/**
 * '等待房间'弹窗
 */
class ChatQueryRoomDialogFragment() : BaseDialogFragmentBizarreTypeDialog(),DialogHint.AutoPriorityProvider{
    //texts
    private var tvTitle:BaseTextView? = null
    private var tvCancel:BaseTextView? = null
    private var midLine:View? = null
    private var tvEnroll:BaseTextView? = null
    private var tvNoRoomView:BaseTextView? = null
    //lottie
    private var queryRoomLottieAnimationView:LottieAnimationView? = null

    private var mQueryRoomTimeCount:TimeCountDown? = null

    /**
     * Each exit path sets this to null after its callback, so onViewDestroyed cannot report a
     * second cancel to the same caller.
     */
    var onceListener: IChatQueryRoomCountListener? = null

    constructor(listener:IChatQueryRoomCountListener?) : this() {
        onceListener = listener
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_chat_query_room_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvCancel = view.findViewById(R.id.tvCancel)
        midLine = view.findViewById(R.id.midLine)
        tvEnroll = view.findViewById(R.id.tvEnroll)
        tvNoRoomView = view.findViewById(R.id.tvNoRoomView)
        queryRoomLottieAnimationView = view.findViewById(R.id.queryRoomLottieAnimationView)

        tvCancel?.setOnClickListener(onClickListener)
        // True while the countdown state shows; refreshNoRoom sets it to false, so a tap on cancel
        // after the timeout closes the dialog without reporting cancel(true).
        tvCancel?.tag = true

        //开启倒计时
        startTimeCountDown(10000)
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // Stopping the countdown here keeps onFinish from touching a destroyed view; if the dialog
        // was left by back press or outside touch, the listener is still set and receives
        // cancel(false).
        mQueryRoomTimeCount?.cancel()
        mQueryRoomTimeCount = null
        onceListener?.cancel(false)
        onceListener = null
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog,DipPxConversion.dip2px(50f),ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    private fun startTimeCountDown(countTime:Long){
        mQueryRoomTimeCount?.cancel()
        mQueryRoomTimeCount = null
        // Any earlier countdown is cancelled first so two timers never write to the same title;
        // 10000 with a step of 1000 gives ten ticks of whole seconds.
        mQueryRoomTimeCount = TimeCountDown(countTime,1000)
        mQueryRoomTimeCount?.setOnTimeCountListener(object :TimeCountDown.ITimeCount{

            override fun onFinish() {
                onceListener?.countDownEnd()
                refreshNoRoom()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 9500 becomes 9 and 999 becomes 0.
                val time = (millisUntilFinished/1000).toInt()
                // Ticks that arrive after the views are gone stop here.
                val textView = tvTitle ?: return
                textView.text = textView.context.getString(R.string.voice_chat_room_guess_song_query_room,time)
            }
        })

        mQueryRoomTimeCount?.start()
    }

    private val onClickListener = object :OnBaseClickListener(){
        // tvEnroll only gets this listener in refreshNoRoom, so the enroll branch can fire only
        // after the countdown has ended.
        override fun onBaseClick(v: View?) {
            if (v == tvCancel) {
                if(v?.tag == true) {
                    onceListener?.cancel(true)
                }
                onceListener = null
                mQueryRoomTimeCount?.cancel()
                mQueryRoomTimeCount = null
                dismiss()
            } else if (v == tvEnroll) {
                onceListener?.wantPlayEnroll()
                onceListener = null
                //取消倒计时
                mQueryRoomTimeCount?.cancel()
                mQueryRoomTimeCount = null
                dismiss()
            }
        }
    }

    /**
     * Stops and hides the animation, shows the no-room hint, divider and enroll button, and
     * relabels cancel; the tag change makes a later cancel tap silent toward the listener.
     */
    private fun refreshNoRoom() {
        tvTitle?.setText(R.string.voice_chat_room_guess_song_query_room_no_room)
        tvNoRoomView?.visibility = View.VISIBLE
        queryRoomLottieAnimationView?.cancelAnimation()
        queryRoomLottieAnimationView?.visibility = View.GONE
        tvCancel?.tag = false
        tvCancel?.setText(R.string.voice_chat_room_guess_song_query_room_go_other_room_cancel)
        midLine?.visibility = View.VISIBLE
        tvEnroll?.visibility = View.VISIBLE
        tvEnroll?.setOnClickListener(onClickListener)
    }

    override fun provideTag(): String {
        return "ChatQueryRoomDialogFragment"
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    /**
     * 200 is below the 300 returned by ChatRoomImDisconnectDialogFragment.
     */
    override fun providePriority(): Int {
        return 200
    }

    interface IChatQueryRoomCountListener{
        fun countDownEnd()

        fun wantPlayEnroll()

        fun cancel(isFromUser:Boolean)
    }

    companion object{

        /**
         * 打开'等待房间'弹窗
         *
         * @param activity FragmentActivity
         * @param listener IChatQueryRoomCountListener?
         * @return DialogHint
         */
        @JvmStatic
        fun open(activity: FragmentActivity, listener: IChatQueryRoomCountListener?): DialogHint {
            // The listener goes in through the secondary constructor, not through fragment
            // arguments.
            val dialogHint = ChatQueryRoomDialogFragment(listener).apply {
                this.setDependentActivity(activity)
            }
            return DialogHint.make(dialogHint)
        }
    }
}
