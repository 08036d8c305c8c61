/*
 * Shows the shark bite title bar: a want-play label, an invite button with a cooldown countdown,
 * and a game explain button, whose clicks go to the presenter. The presenter built here gets the
 * holder listener, and the model gets the console. When onReceivedShowWantPlayInviteInReady is
 * called, the holder binds the given RoomWantPlayInfo to mWantPlayTimeBinder, which redraws the
 * invite views whenever the binding calls it. release drops that binding.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.holder.title.SharkBiteTitleContract.IModel
import com.pelnoren.chunk.game.sharkbite.holder.title.SharkBiteTitleContract.IPresenter
import com.pelnoren.chunk.game.sharkbite.holder.title.SharkBiteTitleContract.IView
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R

/**
 * description ： 鲨了个鲨 - 头部交互UI
 */
internal class SharkBiteTitleHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    intent: Intent?,
    console: VoiceChatRoomConsole,
    listener: SharkBiteTitleHolderListener
) : BaseMVPFrameHolder<IView, IPresenter, IModel>(dependencyActivity, container, intent), IView {

    private val mConsole: VoiceChatRoomConsole = console

    private val mListener: SharkBiteTitleHolderListener = listener
    private var mClSharkBiteTitleRoot: ConstraintLayout? = null

    private var sharkBiteTitle_cl_preparation: ConstraintLayout? = null //准备区域
    private var sharkBiteTitle_ll_invite: LinearLayout? = null //准备区域 - 邀请
    private var sharkBiteTitle_tv_inviteTime: BaseTextView? = null //准备区域 - 邀请 - 时间
    private var sharkBiteTitle_tv_wantPlay: BaseTextView? = null //准备区域 - 想要玩
    private var sharkBiteTitle_ll_gameExplain: LinearLayout? = null //准备区域 - 游戏说明


    /**
     * Built in onCreateView because it captures the inflated views it writes to.
     */
    private var mWantPlayTimeBinder: RoomWantPlayInfo.RoomWantPlayInfoTimeBinder? = null
    /**
     * Holds the one live binding. Each show request unbinds it first, so only the latest info
     * drives the views.
     */
    private var mWantPlayTimeSubscription: DataBindingSubscription? = null


    override fun providePresenter(): IPresenter {
        return SharkBiteTitlePresenter(mListener)
    }

    override fun provideModel(): IModel {
        return SharkBiteTitleModel(mConsole)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.holder_shark_bite_title_layout, container, false)
        mClSharkBiteTitleRoot = view.findViewById(R.id.mClSharkBiteTitleRoot)
        sharkBiteTitle_cl_preparation = view.findViewById(R.id.sharkBiteTitle_cl_preparation)
        sharkBiteTitle_ll_invite = view.findViewById(R.id.sharkBiteTitle_ll_invite)
        sharkBiteTitle_tv_inviteTime = view.findViewById(R.id.sharkBiteTitle_tv_inviteTime)
        sharkBiteTitle_tv_wantPlay = view.findViewById(R.id.sharkBiteTitle_tv_wantPlay)
        sharkBiteTitle_ll_gameExplain = view.findViewById(R.id.sharkBiteTitle_ll_gameExplain)
        // Checks the cooldown against server time. If nextInviteTime is 30,000 ms past the server
        // clock, the difference is positive, so the label and the button drop to half alpha, the
        // button shows the invitation text plus getShowTime(), and it stops taking clicks. At zero
        // or less, both return to full alpha, the button shows the plain text and it becomes
        // clickable again.
        mWantPlayTimeBinder = RoomWantPlayInfo.RoomWantPlayInfoTimeBinder { wantPlayInfo: RoomWantPlayInfo, _ ->
            val nextInviteTime = wantPlayInfo.getNextInviteTime()
            val serverTime = TimeFormat.getServerTimeMillisByLocal()
            if (nextInviteTime - serverTime > 0) {
                sharkBiteTitle_tv_wantPlay?.apply {
                    alpha = 0.5f
                }
                sharkBiteTitle_ll_invite?.apply {
                    alpha = 0.5f
                    val countDownText = "${resources.getString(R.string.private_chat_invitation_btn_text)} ${wantPlayInfo.getShowTime()}"
                    sharkBiteTitle_tv_inviteTime?.text = countDownText
                    sharkBiteTitle_ll_invite?.isClickable = false
                }
            } else {
                sharkBiteTitle_ll_invite?.apply {
                    alpha = 1f
                }
                sharkBiteTitle_tv_wantPlay?.apply {
                    alpha = 1f
                }
                sharkBiteTitle_tv_inviteTime?.setText(R.string.private_chat_invitation_btn_text)
                sharkBiteTitle_ll_invite?.isClickable = true
            }
            // Runs in both branches, so the want-play label always shows the current total.
            sharkBiteTitle_tv_wantPlay?.apply {
                text = resources?.getString(R.string.want_play_enroll_for_game_title2, wantPlayInfo.getTotal().toString())
            }
        }
        initListener()
        return view
    }

    private fun initListener() {
        // Both views share one listener, which tells them apart by view id.
        sharkBiteTitle_ll_invite?.setOnClickListener(mOnBaseClickListener)
        sharkBiteTitle_ll_gameExplain?.setOnClickListener(mOnBaseClickListener)
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.sharkBiteTitle_ll_invite -> mPresenter.onInviteClick()
                R.id.sharkBiteTitle_ll_gameExplain -> mPresenter.onGameExplainClicked()
            }
        }
    }

    override fun onReceivedShowWantPlayInviteInReady(show: Boolean, wantPlayInfo: RoomWantPlayInfo?) {
        // Drops any earlier binding before deciding, so hiding the views also stops countdown
        // updates to them.
        mWantPlayTimeSubscription?.unbind()
        if (show) {
            // If show is true but no info is given, the views become visible without a binding and
            // keep whatever text they last had.
            wantPlayInfo?.apply {
                mWantPlayTimeSubscription = this.bind(
                    1,
                    mWantPlayTimeBinder, true
                )
            }
            sharkBiteTitle_ll_invite?.visibility = View.VISIBLE
            sharkBiteTitle_tv_wantPlay?.visibility = View.VISIBLE
        } else {
            sharkBiteTitle_ll_invite?.visibility = View.GONE
            sharkBiteTitle_tv_wantPlay?.visibility = View.GONE
        }
    }

    override fun release() {
        // Stops the binder from writing to these views; the field is nulled so a second release
        // does nothing.
        mWantPlayTimeSubscription?.unbind()
        mWantPlayTimeSubscription = null
    }
}
