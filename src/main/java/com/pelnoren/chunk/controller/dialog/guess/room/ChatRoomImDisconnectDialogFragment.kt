/*
 * Shows a fixed-size dialog that cannot be cancelled while the chat room reconnects. Three arrows
 * pulse in a loop, and a quit button can be shown. make passes the quit-button flag through
 * arguments under "key_1" and sets the listener directly on the field. onViewCreated reads the
 * flag, wires the quit button to quitChatRoom and starts the arrow animation, which runs until
 * onDestroyView cancels it. showChatRoomImDisQuit can also reveal the button after creation.
 */
package com.pelnoren.chunk.controller.dialog.guess.room

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

/**
 * 长时间重连'弹窗'
 */
class ChatRoomImDisconnectDialogFragment : BaseDialogFragmentBizarreTypeDialog(),DialogHint.AutoPriorityProvider {

    private var mIvChatRoomImDisTop: ImageView? = null
    private var mIvChatRoomImDisLeft: ImageView? = null
    private var mIvChatRoomImDisRight: ImageView? = null
    private var mReconnectingAnimator: AnimatorSet? = null
    /**
     * Read from arguments in onViewCreated; stays false when no arguments or no "key_1" entry
     * exist.
     */
    private var isShowQuitBtn = false
    /**
     * 箭头偏移基数(px 像素)
     */
    private val offset = DipPxConversion.dip2px(5f)
    private var listener:OnImDisConnectListener? = null
    private var mIvChatRoomImDisDesc:BaseTextView? = null
    private var mIvChatRoomImDisQuit:BaseTextView? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Set here so back presses and outside touches cannot close the dialog; closing is left to
        // the caller.
        this.isCancelable = false
        return inflater.inflate(R.layout.dialog_chat_room_im_disconnect_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isShowQuitBtn = arguments?.getBoolean("key_1",false)?:false
        mIvChatRoomImDisTop = view.findViewById(R.id.mIvChatRoomImDisTop)
        mIvChatRoomImDisLeft = view.findViewById(R.id.mIvChatRoomImDisLeft)
        mIvChatRoomImDisRight = view.findViewById(R.id.mIvChatRoomImDisRight)
        mIvChatRoomImDisDesc = view.findViewById(R.id.mIvChatRoomImDisDesc)
        mIvChatRoomImDisQuit = view.findViewById(R.id.mIvChatRoomImDisQuit)
        // The tap only forwards to the listener; the dialog does not dismiss itself.
        mIvChatRoomImDisQuit!!.setOnClickListener(object :OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                listener?.quitChatRoom()
            }
        })
        //设置箭头加载动画
        setReconnectingStatus()
        if(isShowQuitBtn){
            showChatRoomImDisQuit()
        }
    }

    private fun setReconnectingStatus() {
        //先停止已有的动画
        if (mReconnectingAnimator != null) {
            if (mReconnectingAnimator!!.isRunning) {
                mReconnectingAnimator?.cancel()
            }
            mReconnectingAnimator = null
        }
        mReconnectingAnimator = AnimatorSet()
        //设置左右箭头偏移量,重复次数及动画时长
        val leftToDown = ObjectAnimator.ofFloat(mIvChatRoomImDisLeft,"translationX",0f,offset.toFloat(),0f)
        leftToDown.repeatCount = ValueAnimator.INFINITE
        leftToDown.duration = 500
        val rightToDown = ObjectAnimator.ofFloat(mIvChatRoomImDisRight,"translationX",0f,-offset.toFloat(),0f)
        rightToDown.repeatCount = ValueAnimator.INFINITE
        rightToDown.duration = 500
        //创建单个上箭头动画
        val topToDown = ObjectAnimator.ofPropertyValuesHolder(mIvChatRoomImDisTop,PropertyValuesHolder.ofFloat("translationY",0f,offset.toFloat(),0f))
        topToDown.repeatCount = ValueAnimator.INFINITE
        topToDown.duration = 500
        //设置动画状态
        mReconnectingAnimator?.playTogether(leftToDown,rightToDown,topToDown)
        //播放动画
        mReconnectingAnimator?.start()
    }

    override fun onDestroyView() {
        // Cancelled before super so the endlessly repeating animators stop driving the arrow views
        // once the view is torn down.
        mReconnectingAnimator?.cancel()
        mReconnectingAnimator = null
        super.onDestroyView()
    }

    fun showChatRoomImDisQuit(){
        // Does nothing before onViewCreated because the field is still null; in that case the flag
        // passed to make shows the button.
        mIvChatRoomImDisQuit?.visibility = View.VISIBLE
    }

    override fun onDialogCreated(dialog: Dialog) {
        val window = dialog.window
        // Sizes the window to 140 by 145 dp and centres it; this is skipped when the dialog has no
        // window.
        if(window != null){
            window.setLayout(DipPxConversion.dip2px(140f),DipPxConversion.dip2px(145f))
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
        }
    }

    override fun provideTag(): String {
        return "ChatRoomImDisconnectDialogFragment"
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun providePriority(): Int {
        // Higher than the 200 returned by ChatQueryRoomDialogFragment.
        return 300
    }

    companion object{
        /**
         * 创建长连弹窗
         *
         * @param activity FragmentActivity
         * @param isShowQuitBtn Boolean 是否显示退出按钮
         * @param listener OnImDisConnectListener?
         * @return ChatRoomImDisconnectDialogFragment
         */
        @JvmStatic
        public fun make(activity: FragmentActivity, isShowQuitBtn:Boolean, listener: OnImDisConnectListener?):ChatRoomImDisconnectDialogFragment{
            val dialog = ChatRoomImDisconnectDialogFragment().apply {
                this.setDependentActivity(activity)
            }
            val bundle = Bundle()
            bundle.putBoolean("key_1",isShowQuitBtn)
            dialog.arguments = bundle
            // Only the flag travels in the bundle; the listener lives on the instance field.
            dialog.listener = listener
            return dialog
        }
    }

    interface OnImDisConnectListener {
        fun quitChatRoom()
    }
}
