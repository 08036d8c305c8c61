/*
 * Shows the member list of a voice chat room. It reads the room id and a type from the launching
 * intent, asks the model for pages of members by last join time, and passes the results to the
 * view. onIViewCreated sets this presenter as the model's callback before the first request, so
 * the callback methods below receive every page. Each page is filtered against the members the
 * view already holds, then set or appended, and the page size from the response decides the
 * no-more-data flag. Seat labels come from the current room console, which is looked up once and
 * then kept.
 */
package com.pelnoren.chunk.controller.activity.voicechat.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.ChatRoomNumEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R

class ChatRoomMemberPresenter : ChatRoomMemberContract.IPresenter(), ChatRoomMemberContract.IModel.ChatRoomMemberCallback {
    private var roomId: String? = null
    /**
     * Page size from the last response whose pageCount was positive; it stays 0 until then, and
     * while it is 0 the no-more-data flag is never sent to the view.
     */
    private var pageCount: Int = 0
    private var roomMemberType = 0
    /**
     * Filled on first use by provideSeatNoDisplayText and kept; while no room manager instance
     * exists it stays null and the lookup is tried again on each call.
     */
    private var provideConsole: VoiceChatRoomConsole? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (null != intent) {
            roomId = intent.getStringExtra("roomId")
            // Defaults to 0 when the extra is missing; getType returns it unchanged.
            roomMemberType = intent.getIntExtra("type", 0)
        }
    }

    override fun request(lastJoinTime: Long, isShowLoading: Boolean) {
        // Only the first page (lastJoinTime 0) with loading requested shows the loading state;
        // later pages load without it.
        if (0L == lastJoinTime && isShowLoading) {
            mView.onChatRoomMemberLoading()
        }
        // roomId is null when the intent had no roomId extra, and it is passed on unchecked.
        mModel?.request(mView.onProvideViewInstance() as Context, roomId, lastJoinTime)
    }

    override fun attention(user: BaseUserEntity) {
        mModel?.requestAddAttention(mView.onProvideViewInstance() as Context, user)
    }

    override
    fun showUserPanel(user: BaseUserEntity) {
        UserPanelDialog.showForVoiceChatGift(mView.onProvideViewInstance(), "guess_watch_members", user.userId, user, true, FollowConfig.FollowSource.GUESS_FOLLOW, object: UserPanelDialog.UserPanelListenerAdapter() {
            override fun onFollowStatusChanged(user: PanelUserEntity?, relationShip: Int) {
                mView.onChatRoomMemberAttention(user?.userIdString, relationShip)
            }
        }, true)
    }

    override fun noticeUser(user: BaseUserEntity) {
        val intent = Intent()
        // Returns the chosen user to the caller under "at_info" with RESULT_OK; the cast requires
        // the entity to be Parcelable.
        intent.putExtra("at_info", user as Parcelable)
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent)
    }

    /**
     * Returns null when the view has no activity, when the room is not in Chat play mode, or when
     * the seat mode is neither ONE_SIX nor TWO_SIX. In ONE_SIX seat 1 is the host seat and seat 4
     * is labelled member mic 3; in TWO_SIX seats 1 and 2 are host seats numbered 1 and 2, and seat
     * 5 is labelled member mic 3.
     */
    override fun provideSeatNoDisplayText(seatNo: Int): String? {
        if (null == provideConsole) {
            provideConsole = VoiceChatRoomManager.currentNullableInstance()?.provideConsole()
        }
        val activity = mView.provideFragmentAct() ?: return null
        val console = provideConsole?.room()
        return if (null != console && console.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
            val seatMode = console.provideRoomSeatMode()
            if (seatMode === VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX) {
                if (seatNo == 1) {
                    val string = activity.getString(R.string.voice_chat_room_compere_mic_name, "")
                    // The host label is formatted with an empty argument, so trim removes the
                    // whitespace left around it.
                    return string.trim().toString()
                }
                return activity.getString(R.string.chat_room_member_mic, seatNo - 1)
            } else if (seatMode === VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX) {
                return if (seatNo <= 2) {
                    activity.getString(R.string.voice_chat_room_compere_mic_name, seatNo.toString())
                } else {
                    activity.getString(R.string.chat_room_member_mic, seatNo - 2)
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    override fun getType(): Int {
        return roomMemberType
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is set before request so that the result of the first page reaches this
        // presenter.
        mModel?.setCallback(this)
        request(0L, true)
        mView.onReceivedRoomPlayModeChanged(VoiceChatRoomManager.currentNullableInstance()?.provideConsole()?.room()?.provideRoomPlayMode())
    }

    override fun onChatRoomMemberSuccess(isRefresh: Boolean, list: List<ChatRoomMemberEntity>?, entity: ChatRoomNumEntity) {
        mView.onChatRoomMemberSuccess()
        if (!CollectionUtils.isEmpty(list)) {
            // 去掉已在当前列表中的成员
            val iterator = (list as MutableList<ChatRoomMemberEntity>).iterator()
            val datas = mView.onChatRoomMemberDatas()
            while (iterator.hasNext()) {
                val temp = iterator.next()
                val currentSize = datas.size
                for (i in 0 until currentSize) {
                    val localEntity = datas[i]
                    // If both userIds are null, this also counts as a match.
                    if (localEntity.user?.userId == temp.user?.userId) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
        // Filtering runs first, so a refresh whose members are all already listed in the view ends
        // in the empty state.
        if (isRefresh) {
            if (CollectionUtils.isEmpty(list)) {
                mView.onChatRoomMemberEmpty()
            } else {
                mView.onChatRoomMemberSetData(list, entity)
            }
        } else {
            mView.onChatRoomMemberAddData(list, entity)
        }
        if (entity.pageCount > 0) {
            pageCount = entity.pageCount
        }

        // The size checked is the size after duplicates were removed. With pageCount 20, a page of
        // 20 or more new members sends true, while 19 members or an empty page sends false.
        if (pageCount > 0) {
            if (!CollectionUtils.isEmpty(list)) {
                if (CollectionUtils.isEmpty(list)) {
                    mView.onChatRoomMemberNoMoreData(true)
                } else if (list!!.size >= pageCount) {
                    mView.onChatRoomMemberNoMoreData(true)
                } else {
                    mView.onChatRoomMemberNoMoreData(false)
                }
            } else {
                mView.onChatRoomMemberNoMoreData(false)
            }
        }
    }

    override fun onChatRoomMemberFailure(errno: Int, msg: String?) {
        mView.onChatRoomMemberFailure(errno, msg)
    }

    override fun onChatRoomMemberAttentionSuccess(userId: String?, t: FollowResponseOfPostEntity?) {
        // A null response leaves the view unchanged.
        if (t != null) {
            mView.onChatRoomMemberAttention(userId, t.relationShip)
        }
    }

    override fun onChatRoomMemberAttentionFailure(errno: Int, msg: String?) {
    }
}
