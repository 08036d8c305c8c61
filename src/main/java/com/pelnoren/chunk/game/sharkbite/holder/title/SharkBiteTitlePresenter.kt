/*
 * Decides whether the SharkBite title view shows the want-play invite in the ready state, driven
 * by member-list, admin and want-play updates from the model. onIViewCreated initialises the model
 * and subscribes both delegates, while onIViewDestroyed releases the view, unsubscribes both and
 * releases the model last. Every update funnels into checkShouldShowInviteWantPlayUsers, which
 * keeps two bits in mFlags so the view is told to show or hide only when the outcome switches. A
 * want-play info change is the exception: it re-sends the show call. Click handlers forward to the
 * listener or open the introduction dialog.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

import android.text.TextUtils
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.dialog.SharkBiteGameIntroductionDialog
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

/**
 * 控制器
 *
 */
internal class SharkBiteTitlePresenter(private val mListener: SharkBiteTitleHolderListener) : SharkBiteTitleContract.IPresenter() {

    /************
     * 状态
     *************/
    private var mFlags = 0

    /**
     * 是否有标记
     */
    private fun hasFlag(flag: Int): Boolean {
        // Returns true when any bit of flag is set in mFlags: with mFlags 0x05 and flag 0x04 the
        // AND is 0x04, so the result is true.
        return (flag and mFlags) != 0
    }
    /**
     * 添加标记
     */
    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }
    /**
     * 移除标记
     */
    private fun removeFlag(flag: Int) {
        // Clears only the bits of flag: 0x05 AND inv(0x04) leaves 0x01.
        mFlags = mFlags and flag.inv()
    }

    /************
     * 数据订阅
     *************/
    private var mMemberSubscription: Subscription? = null
    private var mRoomSubscription: Subscription? = null

    /**
     * 标记
     */
    private val FLAG_SHOW_WANT_PLAY_SHOW_IN_READY = 0x01
    /**
     * The value is 0x04, so this flag's bit is separate from 0x01. Each branch of the check clears
     * the other flag, so at most one of the two is ever set.
     */
    private val FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY = 0x01 shl 2

    /*********************
     * 接受监听
     ***********************/
    private val mMemberSubscriber: SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber =
        object : SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber {
            override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, members: Array<VoiceChatRoomMemberEntity?>, seatChangedReason: IntArray?, lockSeats: MutableList<Int>) {
                // Admin rights come from the console's manage-permission query for the self user.
                // The member arguments themselves are not used.
                mModel.provideConsole().member().queryUserHasManagePermission(SharkBiteConfig.User.provideSelfUserId()).also {
                    checkShouldShowInviteWantPlayUsers(it, false)
                }
            }
        }

    private val mRoomSubscriber: SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber =
        object : SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber {
            override fun onSelfAdminStateChanged(proIsAdmin: Boolean, postIsAdmin: Boolean) {
                // Uses the post-change admin state directly, with false so that an already shown
                // invite is not re-sent.
                checkShouldShowInviteWantPlayUsers(postIsAdmin, false)
            }

            override fun onWantPlayInfoChanged() {
                // Passes true so that the show branch re-sends the current info even when the
                // invite is already shown.
                mModel.provideConsole().member().queryUserHasManagePermission(SharkBiteConfig.User.provideSelfUserId()).also {
                    checkShouldShowInviteWantPlayUsers(it, true)
                }
            }
        }

    /********************
     * 生命周期与点击回调
     **********************/
    override fun onIViewCreated() {
        super.onIViewCreated()
        // The model's init must run before subscribing, so that the sender has a handler when
        // console callbacks start arriving.
        mModel.init()
        mMemberSubscription = mModel.subscribeMember(mMemberSubscriber)
        mRoomSubscription = mModel.subscribeRoom(mRoomSubscriber)
    }

    override fun onIViewDestroyed() {
        mView.release()
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        mRoomSubscription?.unsubscribe()
        mRoomSubscription = null
        // The model is released only after both subscriptions are dropped.
        mModel.release()
    }

    override fun onInviteClick() {
        mListener.onInviteClicked()
    }

    override fun onGameExplainClicked() {
        mView.provideFragmentAct()?.also {
            SharkBiteGameIntroductionDialog.open(it,
                    if (mModel.provideConsole().sharkBiteGame().isAutoStartGame()) 2 else 1,
                    true)
        }
    }

    /**
     * 显示邀请麦序
     * @param isAdmin    是否管理员
     * @param isWantPlayInfoChanged 是否更新信息
     */
    private fun checkShouldShowInviteWantPlayUsers(isAdmin: Boolean, isWantPlayInfoChanged: Boolean) {
        val consoleRoom: VoiceChatRoomConsole.RoomConsole = mModel.provideConsole().room()
        val info = consoleRoom.provideCurrentPlayModeWantPlayInfo()

        // Outside the SharkBite play mode, nothing changes: no flag is touched and the view gets
        // no call.
        if (!TextUtils.equals(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type, info?.playMode))
            return

        val enterRoomSource = consoleRoom.provideEnterRoomSource()
        val hasChangedPlayModel = consoleRoom.hasChangedPlayModel()

        // Shows for an admin either when the room was entered from "inviteCreate" and the play
        // mode is unchanged, or when info has total above 0. For example, an admin with source
        // "inviteCreate", an unchanged mode and total 0 shows the invite, but after a mode change
        // with total 0 the hide branch runs.
        if (isAdmin && ((TextUtils.equals(enterRoomSource, "inviteCreate") && !hasChangedPlayModel)
                        || (info != null && info.total > 0))) {

            // 房间创建, 自动邀请展示
            removeFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY)
            // Example: starting from mFlags 0, a member update sends show and sets 0x01. The next
            // identical member update sends nothing, and a want-play update sends show again.
            if (!hasFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_READY) || isWantPlayInfoChanged) {
                // (尚未显示) || (信息更新)
                addFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_READY)
                mView.onReceivedShowWantPlayInviteInReady(true, info)
            }
        } else {
            removeFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_READY)
            // Hide is sent once for each switch into this branch, because the show branch clears
            // 0x04.
            if (!hasFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY)) {
                addFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY)
                mView.onReceivedShowWantPlayInviteInReady(false, null)
            }
        }
    }
}
