/*
 * Opens the user-operation dialog for a room member, a guess-panel user or a group-chat member,
 * and sends its blacklist actions down one confirm-then-request path. Each opener wraps the
 * caller's IOnChatBlacklistListener in its own listener. A block from the dialog first shows a
 * confirmation, then calls blackAdd, then forwards addBlack to the caller, while an unblock calls
 * blackRemove at once and forwards unBlack. For managers, the room and group openers first fetch
 * the member's settings with a GET request and open the dialog only from its success callback, so
 * a failed request opens nothing. Each entry point returns early when the activity is null, and
 * the openers also return when it is finishing.
 */
package com.pelnoren.chunk.controller.activity.room.tools

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupUserPanelEntity
import com.pelnoren.chunk.controller.activity.chat.group.entity.setting.ChatGroupMemberSettingsEntity
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.dialog.room.OperateUserDialogFragment
import com.pelnoren.chunk.model.guess.ChatRoomMemberInformationEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SettingsUserEntity
import com.pelnoren.chunk.model.room.UserSettingEntity
import com.pelnoren.chunk.model.room.duet.NormalRoomDuetInformationEntity
import com.pelnoren.chunk.model.user.UserInformationData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

/**
 * Holds no fields, so calls do not depend on one another and one instance can serve any number of
 * dialogs.
 */
class UserNewMoreDialogUtil {

    internal fun showDialog(activity: FragmentActivity, source: String, mRoomId: String?, mOwnerUserId: String, mUserInfo: BaseUserEntity,
                            mRelationShip: Int, mSettings: UserSettingEntity?, hasManagerPermission: Boolean = false,
                            hasBlockAdd: Boolean = false, mChatBlacklistListener: OperateUserDialogFragment.IOnChatBlacklistListener? = null, reportSource: String?,
                            normalRoomDuetInformationEntity: NormalRoomDuetInformationEntity?, chatRoomMemberInformationEntity: ChatRoomMemberInformationEntity?) {
        // The fragment gets the wrapping listener, not mChatBlacklistListener, so the caller hears
        // addBlack only after the user confirms. Here source is used only as the blacklist source,
        // and reportSource is passed to the fragment.
        OperateUserDialogFragment.openMemberManagement(activity, mRoomId, mOwnerUserId, mUserInfo, mRelationShip, mSettings,
                hasManagerPermission, hasBlockAdd, object : OperateUserDialogFragment.IOnChatBlacklistListener {
            override fun addBlack(userId: Int) {
                onSecondaryConfirmOfBlackAdd(activity, userId, source, mChatBlacklistListener)
            }

            override fun unBlack(userId: Int) {
                onRemove(activity, userId, source, mChatBlacklistListener)
            }
        }, reportSource, normalRoomDuetInformationEntity, chatRoomMemberInformationEntity).show()
    }

    /**
     * Unlike showDialog, this returns the fragment without calling show, so the caller must show
     * it. Blacklist calls always use the fixed source "userPanel", and the source parameter is
     * passed to the fragment instead.
     */
    fun openGuessManagement(activity: FragmentActivity, mUserInfo: BaseUserEntity?, isInSameChatVoiceRoom: Boolean, mRelationShip: Int,
                            hasBlockAdd: Boolean, mChatBlacklistListener: OperateUserDialogFragment.IOnChatBlacklistListener? = null,
                            source: String?, normalRoomDuetInformationEntity: NormalRoomDuetInformationEntity?,
                            chatRoomMemberInformationEntity: ChatRoomMemberInformationEntity?): OperateUserDialogFragment {
        return OperateUserDialogFragment.openGuessManagement(activity, mUserInfo, isInSameChatVoiceRoom, mRelationShip, hasBlockAdd,
                object : OperateUserDialogFragment.IOnChatBlacklistListener {
                    override fun addBlack(userId: Int) {
                        onSecondaryConfirmOfBlackAdd(activity, userId, "userPanel", mChatBlacklistListener)
                    }

                    override fun unBlack(userId: Int) {
                        onRemove(activity, userId, "userPanel", mChatBlacklistListener)
                    }
                }, source, normalRoomDuetInformationEntity, chatRoomMemberInformationEntity)
    }

    fun checkManagerPermission(act: FragmentActivity?, source: String, user: BaseUserEntity,
                               relationShip: Int, hasBlockAdd: Boolean, roomId: String?, hasManagerPermission: Boolean,
                               chatBlacklistListener: OperateUserDialogFragment.IOnChatBlacklistListener? = null,
                               reportSource: String?, normalRoomDuetInformationEntity: NormalRoomDuetInformationEntity?, chatRoomMemberInformationEntity: ChatRoomMemberInformationEntity?,
                               hasGroup: Boolean) {
        // Checked before any request so that no network call starts for an activity that is gone
        // or closing.
        if (act == null || act.isFinishing) {
            return
        }
        //游客权限，非房主，不是管理员
        if (!hasManagerPermission) {
            // Skips the settings request and passes an empty owner id and null settings.
            showDialog(act, source, roomId, "", user, relationShip, null, hasManagerPermission, hasBlockAdd, chatBlacklistListener, reportSource, normalRoomDuetInformationEntity, chatRoomMemberInformationEntity)
            return
        }
        // Manager path: the member's room settings must be loaded before the dialog can be built,
        // so showDialog runs only in the success callback.
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<SettingsUserEntity>() {
            override fun onParseData(jsonObject: JSONObject?): SettingsUserEntity? {
                return if (jsonObject == null) null else SettingsUserEntity(jsonObject)
            }

            override fun onRequestSuccess(userSettingEntities: SettingsUserEntity) {
                // The activity may have finished while the request was in flight, so the guard is
                // repeated before showing UI.
                if (act == null || act.isFinishing) {
                    return
                }
                val userSetting = userSettingEntities.userSetting
                // The owner comes from the current RoomManager, not from the response. If there is
                // no room manager or no owner, the dialog is not shown at all, even though the
                // request succeeded.
                val roomManager = RoomManager.currentNullableInstance()
                val owner = roomManager?.configurationManager?.owner
                if (owner != null) {
                    showDialog(act, source, roomId, owner.userIdString, user, relationShip, userSetting,
                            hasManagerPermission, hasBlockAdd, chatBlacklistListener,
                            reportSource, normalRoomDuetInformationEntity, chatRoomMemberInformationEntity)
                }

            }

            // Failures are ignored, so the user sees no dialog and no error here.
            override fun onRequestFailed(errno: Int, errMsg: String?) {}
        })
                .interfaceName("/api/room/member/setting")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId", user.userIdString)
                .apply {
                    // roomId is optional. When it is null, the request carries only userId.
                    if (roomId != null) {
                        this.param("roomId", roomId)
                    }
                }
                .buildOwn()
                .enqueue()
    }

    /**
     * Group counterpart of checkManagerPermission. It always fetches member settings, with no
     * guest shortcut.
     */
    fun checkGroupManagerPermission(act: FragmentActivity?, entity: ChatGroupUserPanelEntity?,
                                    chatBlacklistListener: OperateUserDialogFragment.IOnChatBlacklistListener? = null,
                                    operateListener: OperateUserDialogFragment.IOnOperateListener? = null) {
        // A null entity ends the call, because groupId, targetUserId and source are all read from
        // it.
        if (act == null || act.isFinishing || entity == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<ChatGroupMemberSettingsEntity>() {
            // A null body parses to null rather than to an empty entity.
            override fun onParseData(jsonObject: JSONObject?) = if (jsonObject == null) {
                null
            } else {
                ChatGroupMemberSettingsEntity(jsonObject)
            }

            override fun onRequestSuccess(userSettingEntities: ChatGroupMemberSettingsEntity) {
                if (act == null || act.isFinishing) {
                    return
                }
                // Blacklist calls here use entity.source, and operateListener is passed straight
                // to the fragment.
                val fragment = OperateUserDialogFragment.openGroupManagement(act, userSettingEntities, entity,
                        object : OperateUserDialogFragment.IOnChatBlacklistListener {
                            override fun addBlack(userId: Int) {
                                onSecondaryConfirmOfBlackAdd(act, userId, entity.source, chatBlacklistListener)
                            }

                            override fun unBlack(userId: Int) {
                                onRemove(act, userId, entity.source, chatBlacklistListener)
                            }
                        }, operateListener)
                // The dialog is shown at once, unlike openGuessManagement, which leaves show to
                // its caller.
                fragment.show()
            }

            // As in the room path, a failed settings request opens no dialog.
            override fun onRequestFailed(errno: Int, errMsg: String?) {}

        }).interfaceName("/v2/api/group/chat/member/setting")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("groupId", entity.groupId)
                .param("targetUserId", entity.targetUserId.toString())
                .buildOwn()
                .enqueue()
    }

    /* 加入黑名单二次确认 */
    internal fun onSecondaryConfirmOfBlackAdd(mAct: FragmentActivity?, userId: Int, source: String,
                                              mChatBlacklistListener: OperateUserDialogFragment.IOnChatBlacklistListener? = null) {
        // Returns early for a missing or finishing activity, so no confirmation and no block
        // happen then.
        if (mAct == null || mAct.isFinishing) {
            return
        }
        // The confirm button runs onAdd. The cancel button has a null action, so cancelling blocks
        // nobody and never reaches the caller's listener.
        DialogHint.make(DialogConfig.Type.Cancelable, 1, mAct, R.string.user_block_confirm_content,
                R.string.confirm, { onAdd(mAct, userId, source, mChatBlacklistListener) }, R.string.cancel, null)
                .title(R.string.user_block_confirm_title).redefineSureTextColor(R.color.design_main_v2).show()
    }

    /**
     * Reached only from the confirm button above, so every block has passed the confirmation
     * first.
     */
    private fun onAdd(mAct: FragmentActivity?, userId: Int, source: String,
                      mChatBlacklistListener: OperateUserDialogFragment.IOnChatBlacklistListener? = null) {
        if (mAct == null) {
            return
        }
        // The success hint dialog is shown from the callback given to blackAdd.
        UserInformationData(mAct).blackAdd(userId, source, {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, mAct, R.string.add_black_list_success_hint,
                    R.string.confirm, null)
                    .title(R.string.add_black_list_success_title).redefineSureTextColor(R.color.design_main_v2).show()
        })
        // Called right after blackAdd, outside its callback, so the caller is notified whether or
        // not that callback ever runs.
        mChatBlacklistListener?.addBlack(userId)
    }

    /**
     * Needs only a Context and has no confirmation step or isFinishing check, unlike the block
     * path.
     */
    internal fun onRemove(mContext: Context?, userId: Int, source: String,
                          mChatBlacklistListener: OperateUserDialogFragment.IOnChatBlacklistListener? = null) {
        if (mContext == null) {
            return
        }
        // No callback is given, so a removal shows no hint, and the listener is notified straight
        // after the call.
        UserInformationData(mContext).blackRemove(userId, source, null)
        mChatBlacklistListener?.unBlack(userId)
    }
}
