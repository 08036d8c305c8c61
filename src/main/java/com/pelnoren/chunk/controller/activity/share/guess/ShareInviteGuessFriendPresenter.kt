/*
 * Drives a list of friends, recent chats or past players that the user can invite into a guess
 * room or to a single guess, and turns a tap into a sent invitation. The integer type taken from
 * the intent picks the data source: 0 reads recent conversations locally, 1 pages the friend list
 * through the model, 2 and 3 load past players or tacit partners, and 4 searches by key. Results
 * come back through the model callbacks and are written into the adapter, which also controls
 * load-more. A successful invitation sends an IM message, records the id in
 * ShareInviteGuessSingleton and marks the row as selected. The loading flag is published to the
 * activity as a fragment result, but only while the page is resumed. The intent must be handled
 * before the adapter is first touched, because the adapter is built with the type in effect at
 * that moment.
 */
package com.pelnoren.chunk.controller.activity.share.guess

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.message.ChatMessageTextUtil
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.richtext.RichTextManager
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.share.guess.ShareInviteGuessFriendAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class ShareInviteGuessFriendPresenter :
    ShareInviteGuessFriendContract.IPresenter(),
    ShareInviteGuessFriendContract.IModel.ShareInviteGuessFriendCallback {

    /**
     * These keys are sent to the model for types 2 and 3, both when loading a list and when
     * deleting a record from it.
     */
    companion object {
        const val PLAY_USERS = "playUsers"   //已玩过的用户
        const val TACIT_USERS = "tacitUsers"     //默契的用户

    }

    //猜歌房间
    private var mRoomId: String? = null
    private var mRoomName: String? = null
    private var roomPlayModeType: String? = null
    private var roomSeatMode: String? = null
    private var isInit = false
    /**
     * List type from 0 to 4, read from the "type" extra. It stays 1 (friends) when there is no
     * intent.
     */
    private var currentType = 1
    /**
     * 0 means a room invite (the intent carried roomId) and 1 means a single guess. Mode 1 leaves
     * group chats out of recent conversations, and the mode is also passed to the send request.
     */
    private var currentMode = 0

    //猜一首
    private var styleId: Int? = null
    private var inviteId: String? = null

    /**
     * Set by resume and pause. While false, sendBroadcast does nothing, so a hidden page cannot
     * overwrite the shared refresh state.
     */
    private var currentPagerResume = false
    /**
     * Becomes true when a request starts at offset 0 and false on success or failure. It is
     * published again on each later resume.
     */
    private var currentRefreshing = false

    private var mSearchKey: String? = null


    /**
     * Any new key reloads from offset 0. In type 4, an empty key puts the page back into its
     * search start state.
     */
    override fun setSearchKey(searchKey: String?) {
        mSearchKey = searchKey
        request(0)
    }


    @Suppress("UNCHECKED_CAST")
    override fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // Only the past-player and tacit lists (2 and 3) show a footer.
        when (currentType) {
            0 -> {
                mAdapter.setNeedFooter(false)
            }
            1 -> {
                mAdapter.setNeedFooter(false)
            }
            2, 3 -> {
                mAdapter.setNeedFooter(true)
            }
            else -> {
                mAdapter.setNeedFooter(false)
            }
        }
        return mAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun getDecoratorHeight(): RecyclerView.ItemDecoration {
        // The search list gets no spacing. Every other type puts mDpTop of space above the first
        // item only.
        return if (currentType == 4) {
            object :RecyclerView.ItemDecoration(){}
        } else {
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val params = view.layoutParams as RecyclerView.LayoutParams
                    if (params.viewLayoutPosition == 0) {
                        outRect.set(0, mDpTop, 0, 0)
                    } else {
                        outRect.set(0, 0, 0, 0)
                    }
                }
            }
        }
    }

    /**
     * 13dp converted to pixels once, on first use.
     */
    private val mDpTop: Int by lazy {
        DipPxConversion.dip2px(13f)
    }

    override fun getCurrentType(): Int {
        return currentType
    }

    /**
     * The presence of roomId decides the mode. Room extras fill the room fields and leave styleId
     * and inviteId null. Otherwise style_id defaults to 0.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            currentType = intent.getIntExtra("type", 1)
            if (intent.hasExtra("roomId")) {
                mRoomId = intent.getStringExtra("roomId")
                mRoomName = intent.getStringExtra("roomName")
                roomPlayModeType = intent.getStringExtra("roomMode")
                roomSeatMode = intent.getStringExtra("seatMode")
                currentMode = 0
            } else {
                styleId = intent.getIntExtra("style_id", 0)
                inviteId = intent.getStringExtra("invite_id")
                currentMode = 1
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is registered before any request so results reach this presenter. Load-more
        // starts enabled only for the friend list, which is the only type that pages.
        mModel?.setCallback(this)
        mAdapter.setLoadMoreCompleted(currentType == 1)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        currentPagerResume = true
        // Rows invited earlier are marked again before any reload, so they stay disabled.
        dealAdapterState()
        // Only the first resume loads data. Later resumes just republish the current refresh
        // state.
        if (isInit) {
            sendBroadcast(currentRefreshing)
        } else {
            isInit = true
            // The search type stays empty until setSearchKey gives it a key.
            if (currentType != 4) {
                request(0)
            }
        }
    }

    /**
     * lastVbeid is the offset; load-more passes the adapter's item count. 0 means a fresh load
     * that replaces the list and sets the refresh flag.
     */
    override fun request(lastVbeid: Int) {
        if (null != mActivity && !mActivity!!.isFinishing) {
            if (lastVbeid == 0) {
                currentRefreshing = true
                sendBroadcast(currentRefreshing)
            }
            when (currentType) {
                0 -> {
                    /**
                     * 查询最近聊天会话
                     */
                    val mExtChatReadHandler = IMManagerParty.instance().extChat
                    val recentContacts = mExtChatReadHandler.queryFriendRecentConversations()
                    val shareInviteGuessFriendInfos: ArrayList<FriendsInfo> = ArrayList()
                    // A user with a positive id becomes a friend entry. Otherwise, in room mode
                    // only, a group is added when both the group and its personal attributes
                    // exist. The list stops at 300 entries. With no conversations at all, success
                    // is reported with null at offset 0, which shows the empty state.
                    if (recentContacts != null && recentContacts.size != 0) {
                        val limit = 300
                        for (i in recentContacts.indices) {
                            val messageInfo = recentContacts[i] ?: continue
                            val user = messageInfo.user
                            if (user != null && user.userId > 0) {
                                shareInviteGuessFriendInfos.add(FriendsInfo(user))
                            } else if (currentMode != 1) {
                                //猜一首不需要群聊
                                val group = messageInfo.group
                                val groupPersonalAttrs = messageInfo.groupPersonalAttrs
                                if (group != null && groupPersonalAttrs != null) {
                                    shareInviteGuessFriendInfos.add(
                                        FriendsInfo(
                                            group,
                                            groupPersonalAttrs
                                        )
                                    )
                                }
                            }
                            if (shareInviteGuessFriendInfos.size >= limit) break
                        }
                        onInviteGuessFriendSuccess(shareInviteGuessFriendInfos, lastVbeid)
                    } else {
                        onInviteGuessFriendSuccess(null, 0)
                    }
                }
                1 -> {
                    /**
                     * 获取好友列表
                     *
                     */
                    mModel?.requestFriend(mActivity!!, lastVbeid)
                }
                2 -> {
                    // Types 2 and 3 send no offset, so they load a single page.
                    mModel?.requestGuessInvite(mActivity!!, PLAY_USERS)
                }
                3 -> {
                    mModel?.requestGuessInvite(mActivity!!, TACIT_USERS)
                }
                4 -> {
                    // An empty key ends the refresh right away instead of calling the model.
                    if (TextUtils.isEmpty(mSearchKey)) {
                        currentRefreshing = false
                        sendBroadcast(currentRefreshing)
                        mView?.onInviteGuessFriendSearchInit()
                    } else {
                        mModel?.requestGuessInviteSearch(mActivity!!, lastVbeid, mSearchKey)
                    }
                }
            }
        }
    }

    /**
     * 处理适配器的点击事件
     */
    internal fun showUserPanel(userInfo: FriendsInfo?) {
        val activity: FragmentActivity? = mActivity
        // The page label tells the user panel whether the tap came from search.
        val page = if (currentType == 4) "share_invite_friend_search" else "share_invite_friend"
        if (activity != null && userInfo != null) {
            val activityEntity: FriendsInfo = userInfo
            // Group rows open no panel. Only single users have one.
            if (activityEntity.chatGroup == null) {
                UserPanelDialog.show(
                    activity,
                    page,
                    activityEntity.userId,
                    activityEntity,
                    false,
                    null
                )
            }
        }
    }

    /**
     * 处理适配器的点击事件
     */
    internal fun inviteFriends(info: FriendsInfo) {
        if (mActivity != null && !mActivity!!.isFinishing) {
            // Group entries are sent directly. A single user must be a friend in the IM layer; if
            // not, a toast is shown and nothing is sent.
            if (info.chatGroup != null) {
                //如果是群聊
                mModel?.requestPartyFriendsNetworkSendGuessShare(
                    mActivity!!, mRoomId,
                    info, info.chatGroup, inviteId, styleId
                        ?: 0, currentMode
                )
            } else if (!IMManagerParty.instance().extChat.hasFriend(info.userId)) {
                ToastUtils.showText(mActivity!!.getString(R.string.invite_guess_friend_followed_to_invite))
                return
            } else {
                mModel?.requestPartyFriendsNetworkSendGuessShare(
                    mActivity!!, mRoomId,
                    info, null, inviteId, styleId ?: 0, currentMode
                )
            }
        }
    }

    /**
     * An empty result at offset 0 shows the empty view for the type and turns load-more off.
     * Otherwise offset 0 replaces the rows and any other offset appends them. Only the friend list
     * keeps load-more on, and only while pages are non-empty. Example: 20 friends arrive and
     * load-more stays on; request(20) then returns nothing and load-more turns off.
     */
    override fun onInviteGuessFriendSuccess(
        shareInviteGuessFriendInfos: ArrayList<FriendsInfo>?,
        vbeid: Int
    ) {
        currentRefreshing = false
        sendBroadcast(currentRefreshing)
        if (vbeid == 0 && CollectionUtils.isEmpty(shareInviteGuessFriendInfos)) {
            showEmptyToState()
            mAdapter.setLoadMoreCompleted(false)
            return
        }
        mView?.onInviteGuessFriendSuccess()
        if (vbeid == 0) {
            mAdapter.setData(shareInviteGuessFriendInfos)
        } else {
            mAdapter.addData(shareInviteGuessFriendInfos)
        }
        if (currentType == 1) {
            // 好友加载完后就不能再加载了
            if (CollectionUtils.isEmpty(shareInviteGuessFriendInfos)) {
                mAdapter.setLoadMoreCompleted(false)
            } else {
                mAdapter.setLoadMoreCompleted(true)
            }
        } else {
            mAdapter.setLoadMoreCompleted(false)
        }
    }

    /**
     * On failure, the friend list keeps load-more only if rows are already shown, so a later
     * scroll can retry. Every other type turns it off.
     */
    override fun onInviteGuessFriendFailure(errno: Int, desc: String?) {
        mView?.onInviteGuessFriendFailure(errno, desc)
        if (currentType == 1) {
            if (mAdapter.itemCount == 0) {
                mAdapter.setLoadMoreCompleted(false)
            } else {
                mAdapter.setLoadMoreCompleted(true)
            }
        } else {
            mAdapter.setLoadMoreCompleted(false)
        }
        currentRefreshing = false
        sendBroadcast(currentRefreshing)
    }

    override fun onDeleteGuessInviteSuccess(userId: String) {
        // When the adapter returns true after the removal, the empty view for the current type is
        // shown.
        if (mAdapter.removeUserOrEmpty(userId)) {
            showEmptyToState()
        }
    }

    override fun onDeleteGuessInviteFailure(errno: Int, desc: String?) {}

    /**
     * A group target gets a text message built from the room mode, seat mode and room name. It
     * carries the link, the localized push text when an activity is available, and a rich-text
     * rendered copy. A user target gets a VoiceChat room invitation instead. In both cases the row
     * is marked selected, so inviteGuessFriendClick ignores further taps on it.
     */
    override fun onRequestPartyFriendsNetworkSendGuessShareSuccess(
        link: String,
        baseUserEntity: BaseUserEntity?,
        activityEntity: AbsChatGroupEntity?
    ) {
        if (activityEntity != null) {
            val message = ChatMessageTextUtil.createChatRoomInvitationColorText(
                roomPlayModeType,
                roomSeatMode,
                mRoomName
            )
            var textMultiLanguageString: MultiLanguageString? = null
            mView?.provideFragmentAct()?.let {
                textMultiLanguageString =
                    RoomConfig.NoneStaticUtils().getMultiLanguageString(
                        it,
                        R.string.invitation_party_push_text
                    )
            }
            val spannable =
                RichTextManager.getInstance().replace(mView?.provideFragmentAct(), message)
            //发送群聊邀请
            IMManagerParty.instance().extChat.groupMessageSender(activityEntity)
                .sendTextMessage(message, link, textMultiLanguageString, spannable?.toString())
            ToastUtils.showText(
                mActivity?.getString(R.string.invite_guess_friend_invitation_sent)
            )
            // Invitations sent from search are not recorded, so other list pages will not mark
            // them on resume.
            if (currentType != 4) {
                ShareInviteGuessSingleton.addUserIdByInvite(activityEntity.groupId)
            }
            mAdapter.setUserSelected(activityEntity.groupId)
        } else if (baseUserEntity != null) {
            //发送个人邀请
            IMManagerParty.instance().extChat.messageSender.sendChatRoomInvitation(
                roomPlayModeType,
                roomSeatMode,
                mRoomName,
                mRoomId,
                RoomConfig.RoomTypeEnum.VoiceChat.type,
                link, baseUserEntity
            )
            ToastUtils.showText(
                mActivity?.getString(R.string.invite_guess_friend_invitation_sent)
            )
            if (currentType != 4) {
                ShareInviteGuessSingleton.addUserIdByInvite(baseUserEntity.userIdString)
            }
            mAdapter.setUserSelected(baseUserEntity.userIdString)
        }
    }

    /**
     * Here no message is sent from this presenter. The method only shows the toast, records the id
     * and marks the row.
     */
    override fun onRequestPartyFriendsNetworkSendGuessShareSuccess(baseUserEntity: BaseUserEntity?) {
        ToastUtils.showText(
            mActivity?.getString(R.string.invite_guess_friend_invitation_sent)
        )
        if (baseUserEntity != null) {
            if (currentType != 4) {
                ShareInviteGuessSingleton.addUserIdByInvite(baseUserEntity.userIdString)
            }
            mAdapter.setUserSelected(baseUserEntity.userIdString)
        }
    }

    /**
     * Each type has its own picture and text. Search passes 0 as the picture and puts the search
     * key into the message.
     */
    private fun showEmptyToState() {
        when (currentType) {
            0 -> mView?.onInviteGuessFriendEmpty(
                R.drawable.guess_ready_invite_empty,
                mActivity?.getString(R.string.chat_group_no_recent_chat_now)
            )
            1 -> mView?.onInviteGuessFriendEmpty(
                R.drawable.no_follows_yet,
                mActivity?.getString(R.string.no_follows_yet)
            )
            2 -> mView?.onInviteGuessFriendEmpty(
                R.drawable.guess_ready_invite_empty,
                mActivity?.getString(R.string.invite_guess_friend_no_game_record)
            )
            3 -> mView?.onInviteGuessFriendEmpty(
                R.drawable.guess_ready_invite_empty2,
                mActivity?.getString(R.string.invite_guess_friend_no_close_friends_invite)
            )
            4 -> mView?.onInviteGuessFriendEmpty(
                0,
                mActivity?.getString(R.string.invite_guess_friend_search_empty, mSearchKey)
            )
        }
    }

    /**
     * The singleton holds ids invited from any non-search page, so tabs share the selected state.
     * Search is skipped.
     */
    private fun dealAdapterState() {
        if (currentType == 4) {
            return
        }
        val strings = ShareInviteGuessSingleton.getUserIdsByInvite()
        for (s in strings) {
            mAdapter.setUserSelected(s)
        }
    }

    /**
     * Asks for confirmation before deleting a record. The delete uses the key for type 2 or 3, and
     * any other type does nothing on confirm.
     */
    internal fun showLongClick(uid: String) {
        val activity = mActivity
        if (activity == null) {
            return
        }

        DialogHint.make(
            DialogConfig.Type.Cancelable, 1, activity as Activity?,
            R.string.invite_guess_friend_delete_record,
            R.string.confirm,
            {
                if (currentType == 2) {
                    mModel?.requestDeleteGuessInvite(activity, uid, PLAY_USERS)
                } else if (currentType == 3) {
                    mModel?.requestDeleteGuessInvite(activity, uid, TACIT_USERS)
                }
            },
            R.string.cancel,
            null
        ).show()
    }

    /**
     * 传递刷新状态
     */
    private fun sendBroadcast(refreshing: Boolean) {
        // Skipped while paused. onIViewResumed sends the current state again, so nothing is lost.
        if (!currentPagerResume) {
            return
        }

        val fragmentAct: FragmentActivity? = mView?.provideFragmentAct()
        val activity: FragmentActivity? = fragmentAct
        if (activity != null) {
            val fm = activity.supportFragmentManager
            if (fm != null) {
                val resultData = Bundle().apply {
                    putBoolean("result_key", refreshing)
                }
                // A listener registered on the activity's fragment manager under "request_key"
                // reads the boolean stored at "result_key".
                fm.setFragmentResult("request_key", resultData)
            }
        }
    }

    /**
     * Resolved on first access and then cached. If the view or its activity is missing at that
     * moment, it stays null for good.
     */
    private val mActivity: FragmentActivity? by lazy {
        mView?.onProvideViewInstance()?.activity
    }

    /**
     * Built on first access with the type in effect then. A click on a row already selected does
     * not send again, and long press only works for types 2 and 3.
     */
    private val mAdapter by lazy {
        ShareInviteGuessFriendAdapter(currentType).apply {
            setOnClickListener(object : ShareInviteGuessFriendAdapter.OnShareInviteGuessFriendClickListener {
                override fun userHeadClick(userInfo: FriendsInfo) {
                    showUserPanel(userInfo)
                }

                override fun inviteGuessFriendClick(userInfo: FriendsInfo) {
                    if(!userInfo.isSelected){
                        inviteFriends(userInfo)
                    }
                }

                override fun inviteGuessFriendLongClick(uid: String) {
                    if(currentType == 2 || currentType == 3){
                        showLongClick(uid)
                    }
                }

            })
            setLoadMoreCallback {
                // The current item count is the offset of the next page.
                request(itemCount)
            }
        }
    }

}
