/*
 * Drives a family-member screen that lets the user hand the family over to another member for
 * gold, and also manage members. onIViewReceivedIntent stores the intent extras. onIViewCreated
 * registers this presenter as the model callback and can load the first page. Sort toggles and
 * searches change orderBy/orderType and request again. The model answers through the callback
 * methods, which drop any response whose orderBy no longer matches. Kick, deputy and title actions
 * from the per-member dialog only run when the model is a FamilyMemberListModel; the transfer runs
 * after a confirm dialog.
 */
package com.pelnoren.chunk.controller.activity.family.transfer

import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupUserPanelEntity
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.member.list.FamilyMemberListContract
import com.pelnoren.chunk.controller.activity.family.member.list.FamilyMemberListModel
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.room.OperateUserDialogFragment
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.family.FamilyMembersEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

/**
 * 转让族长
 */
open class FamilyTransferPresenter<T, U> : FamilyTransferContract.IPresenter(), FamilyTransferContract.IModel.ITransferFamilyCallback {
    /**
     * Taken from the "family_id" extra; onItemMoreClick and showUserPanel return early while it is
     * null.
     */
    protected var mFamilyId: String? = null
    /**
     * 转让的黄金
     */
    private var mGoldNumOfTransfer = 500
    /**
     * 如果为true，那就进来请求数据
     */
    private var isRequestNow = false
    /**
     * 成员总数
     */
    var mFamilyMemberNum = 0
    /**
     * 成员最大数
     */
    var mFamilyMemberMaxNum = 0

    /**
     * The current sort field. The model echoes it back in every response, and the callbacks
     * compare it to this value to drop stale pages.
     */
    private var orderBy = default
    /**
     * The direction sent with whichever orderBy is active; the two per-column fields below
     * remember each column's last toggle separately.
     */
    private var orderType = desc
    /**
     * Starts at asc so that the first tap on a column flips it to desc.
     */
    private var orderScoreOfTotalType = asc
    private var orderScoreOfWeekType = asc

    /**
     * groupId and isFromChat are passed on to the search screen, the operate dialog and the user
     * panel.
     */
    protected var groupId: String? = null
    /**
     * Read only when building the ChatGroupUserPanelEntity in showUserPanel.
     */
    private var groupType = 0
    protected var isFromChat = false

    /**
     * When the intent is null or an extra is missing, the fields fall back to 500 gold, false and
     * 0; the ids stay null.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        mFamilyId = intent?.getStringExtra("family_id")
        mGoldNumOfTransfer = intent?.getIntExtra("family_transfer_gold", 500) ?: 500
        isRequestNow = intent?.getBooleanExtra("family_request_now", false) ?: false
        isFromChat = intent?.getBooleanExtra("is_from_chat", false) ?: false
        groupId = intent?.getStringExtra("chat_group_id")
        groupType = intent?.getIntExtra("chat_group_type", 0) ?: 0
    }

    /**
     * The callback has to be registered before any request, otherwise model results would not
     * reach onRequestFamilyMemberSuccess/Failed.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.setCallback(this)
        if (isRequestNow) {
            // Offset 0 with needLoading true makes the view show its loading state before the
            // first page arrives.
            requestFamilyMember(null, 0, true)
        }
    }


    override fun getFamilyId(): String? {
        return mFamilyId
    }

    override fun getGoldNumOfTransfer(): Int {
        return mGoldNumOfTransfer
    }

    /**
     * Returns without reloading when the sort is already default. After a keyword search orderBy
     * is nicknameLength, so a reset restores the defaults and reloads.
     */
    override fun resetParams() {
        if (orderBy == default) {
            return
        }
        orderBy = default
        orderType = desc
        orderScoreOfTotalType = asc
        orderScoreOfWeekType = asc
        requestFamilyMember(null, needLoading = true)
    }

    /**
     * Switches to the total-score column and flips its direction. The week column is reset to asc
     * so its next tap starts at desc. The result is true when the new order is desc: a first tap
     * gives asc→desc and returns true, a second tap gives desc→asc and returns false.
     */
    override fun onActiveScoreOfTotal(): Boolean {
        orderBy = activeScoreOfTotal
        orderScoreOfWeekType = asc
        orderScoreOfTotalType = if (orderScoreOfTotalType == asc) desc else asc
        orderType = orderScoreOfTotalType
        requestFamilyMember(null, needLoading = true)
        return orderType == desc
    }

    /**
     * Mirror of onActiveScoreOfTotal for the weekly column; it resets the total column's direction
     * to asc.
     */
    override fun onActiveScoreOfWeek(): Boolean {
        orderBy = activeScoreOfWeek
        orderScoreOfTotalType = asc
        orderScoreOfWeekType = if (orderScoreOfWeekType == asc) desc else asc
        orderType = orderScoreOfWeekType
        requestFamilyMember(null, needLoading = true)
        return orderType == desc
    }

    /**
     * The loading state shows only for the first page with needLoading set. A non-empty keyword
     * switches orderBy to nicknameLength, and it stays that way until resetParams or a column tap
     * changes it.
     */
    override fun requestFamilyMember(keyword: String?, offset: Int, needLoading: Boolean) {
        if (offset == 0 && needLoading) {
            mView?.onReceivedFamilyMemberLoading()
        }
        if (!keyword.isNullOrEmpty()) {
            orderBy = nicknameLength
        }
        mModel?.requestFamilyMember(mView?.onProvideViewInstance(), mFamilyId, keyword, orderBy, orderType, offset)
    }

    /**
     * Opens the search screen with the same family, group, gold amount and chat flag, so the
     * result comes back through the caller's launcher.
     */
    override fun onSearchClick(mActivityLauncher: ActivityResultLauncher<Intent>) {
        FamilyTransferSearchActivity.open(mView?.onProvideViewInstance(), getFamilyId(), groupId, getGoldNumOfTransfer(), mActivityLauncher, isFromChat)
    }

    /**
     * Requires mModel to implement FamilyTransferContract.IModel; the cast throws otherwise.
     */
    override fun provideMemberSource(): FamilyConfig.Source {
        return (mModel as FamilyTransferContract.IModel).provideSource()
    }

    /**
     * Set from each member response (hasTitleLevel) and shown in the "unlock" hint when custom
     * titles are locked.
     */
    private var mHasTitleLevel = 0 //指定称号可以设置的等级

    /**
     * Set from each member response (hasTitle); decides whether onSetTitleClick opens the edit
     * dialog or only shows the unlock hint.
     */
    private var mHasUnlockTitle = false //是否解锁了自定义称号
    /**
     * Returns silently when the family id, the member's user or userFamilyInfo is missing. The
     * view instance must be a FragmentActivity for the cast to succeed. Every dialog action edits
     * the same memberEntity and asks the view to refresh it.
     */
    override fun onItemMoreClick(memberEntity: FamilyMemberEntity, mRole: FamilyConfig.MemberRole) {
        val familyId = mFamilyId ?: return
        val activity = mView?.onProvideViewInstance() as FragmentActivity
        val user = memberEntity?.user ?: return
        val userFamilyInfo = memberEntity.userFamilyInfo ?: return
        // The role is read once, when the dialog opens; onSetAminClick uses this snapshot to pick
        // set or cancel deputy.
        val role = FamilyConfig.MemberRole.look(userFamilyInfo.role)
        OperateUserDialogFragment.openFamilyMemberManagement(activity, mRole, memberEntity, groupId, isFromChat, mHasTitleLevel, mHasUnlockTitle, object : OperateUserDialogFragment.IFamilyMemberOperatorCallback {
            override fun onForbid(mutedTime: Long) {
                mView?.onReceivedForbidMember(mutedTime, memberEntity)
            }

            override fun onKickOutClick() {
                // Kicking has two steps: requestKickOutCheck fetches the rooms and activity state,
                // then a confirm dialog calls requestKickOutFamily.
                val model = mModel as FamilyTransferContract.IModel?
                if (model !is FamilyMemberListModel) {
                    return
                }
                model.requestKickOutCheck(activity, familyId, user.userId, object : FamilyMemberListContract.IModel.ISetKickOutCallback {
                    // Builds the confirm body from the member's rooms. Example: rooms [Normal A,
                    // Normal B, VoiceChat C] keep A and C, so the "both" text gets A's and C's
                    // room codes. A single room type uses the "one" text with that type's title.
                    override fun requestKickOutCheckSuccess(rooms: List<FamilyRoomEntity>, hasActivity: Boolean, reJoinTime: Long) {
                        val spanned = CommonUtils.fromHtml(activity.getString(R.string.family_member_list_kick_family_content, user.nickname))
                        val builder = StringBuilder()

                        if (rooms.isNotEmpty()) {
                            var boutiqueRoom: FamilyRoomEntity? = null
                            var guessRoom: FamilyRoomEntity? = null
                            // Only the first room of each type is kept; other room types are
                            // skipped.
                            rooms.forEach {
                                when (RoomConfig.RoomTypeEnum.look(it.roomType)) {
                                    RoomConfig.RoomTypeEnum.Normal -> if (boutiqueRoom == null) {
                                        boutiqueRoom = it
                                    }
                                    RoomConfig.RoomTypeEnum.VoiceChat -> if (guessRoom == null) {
                                        guessRoom = it
                                    }
                                    else -> {
                                    }
                                }
                            }

                            if (boutiqueRoom != null && guessRoom != null) {
                                builder.append(activity.getString(R.string.family_member_list_kick_family_content_both, "${boutiqueRoom!!.roomCode}", "${guessRoom!!.roomCode}"))
                            } else if (boutiqueRoom != null) {
                                builder.append(activity.getString(R.string.family_member_list_kick_family_content_one, activity.getString(R.string.search_room_title), "${boutiqueRoom!!.roomCode}"))
                            } else if (guessRoom != null) {
                                builder.append(activity.getString(R.string.family_member_list_kick_family_content_one, activity.getString(R.string.search_guess_room_title), "${guessRoom!!.roomCode}"))
                            }
                        }

                        // The activity notice is appended after any room text, so both can appear
                        // together.
                        if (hasActivity) {
                            builder.append(activity.getString(R.string.family_member_list_kick_family_content_activity))
                        }
                        // The title is the HTML-formatted nickname text and the body is the
                        // builder; only the confirm action starts the real kick.
                        DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, builder, R.string.family_member_list_kick_family, object : HintAction {
                            override fun onAction() {
                                model.requestKickOutFamily(activity, familyId, user.userId, object : FamilyMemberListContract.IModel.ISetKickOutCallback {
                                    override fun requestKickOutSuccess() {
                                        mView?.onReceivedToastNotify(R.string.family_member_list_kick_family_success)
                                        mView?.onReceivedFamilyMemberRemove(memberEntity)
                                        // The count is updated locally instead of reloading, and
                                        // the view receives the new count together with the stored
                                        // max.
                                        mFamilyMemberNum -= 1
                                        mView?.onReceivedFamilyMemberChanged(mFamilyMemberNum, mFamilyMemberMaxNum)
                                    }

                                    override fun requestDeputyFail(error: Int, errMsg: String?) {
                                        // Only these two error codes show the server message;
                                        // every other failure is silent.
                                        if (error == 460017 || error == 460020) {
                                            mView?.onReceivedToastNotify(errMsg)
                                        }
                                    }

                                    // Left empty: this callback object serves only the kick
                                    // request.
                                    override fun requestKickOutCheckSuccess(rooms: List<FamilyRoomEntity>, hasActivity: Boolean, reJoinTime: Long) {

                                    }
                                })
                            }
                        }, R.string.cancel, null).title(spanned).show()
                    }

                    // A failed pre-kick check shows nothing and opens no dialog.
                    override fun requestDeputyFail(error: Int, errMsg: String?) {

                    }

                    override fun requestKickOutSuccess() {

                    }
                })
            }

            override fun onSetAminClick() {
                val model = mModel as FamilyTransferContract.IModel?
                if (model !is FamilyMemberListModel) {
                    return
                }
                // The action string comes from the role snapshot: a deputy is cancelled, anyone
                // else is made deputy.
                model.requestDeputy(activity, familyId, user.userId, if (role == FamilyConfig.MemberRole.Deputy) "cancelDeputy" else "setDeputy", object : FamilyMemberListContract.IModel.ISetDeputyCallback {
                    // Patches the local entity so the row updates without a reload. The title is
                    // replaced only when the server returned one.
                    override fun requestDeputySuccess(changedTitle: String?) {
                        if (role == FamilyConfig.MemberRole.Deputy) {
                            userFamilyInfo.role = FamilyConfig.MemberRole.Member.role
                        } else {
                            userFamilyInfo.role = FamilyConfig.MemberRole.Deputy.role
                        }
                        if (changedTitle != null) {
                            userFamilyInfo.title = changedTitle
                        }
                        mView?.onReceivedFamilyMemberUpdate(memberEntity)
                    }

                    override fun requestDeputyFail(error: Int, errMsg: String?) {

                    }
                })
            }

            override fun onSetTitleClick() {
                if (mHasUnlockTitle) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, R.string.family_member_list_set_to_nameplate).button(activity.getString(R.string.str_confirm), null, activity.getString(R.string.cancel), null, object : HintAction2<String> {
                        override fun onAction(t: String?) {
                            // Trims the input; t being null leaves txt null, which is passed to
                            // checkMoodChar as is.
                            val txt = t?.trim()?.toString()
                            // Text that fails checkMoodChar gets the "invalid" toast and no
                            // request is made.
                            if (FormatRulesUtils.checkMoodChar(txt)) {
                                val model = mModel as FamilyTransferContract.IModel?
                                if (model !is FamilyMemberListModel) {
                                    return
                                }
                                model.requestSetTitle(activity, familyId, user.userId, txt, object : FamilyMemberListContract.IModel.ISetTitleCallback {
                                    override fun requestTitleSuccess(title: String?) {
                                        userFamilyInfo.title = title
                                        mView?.onReceivedFamilyMemberUpdate(memberEntity)
                                        mView?.onReceivedToastNotify(R.string.family_setting_success_hint)
                                    }

                                    override fun requestTitleFail(error: Int, errMsg: String?) {

                                    }
                                })
                            } else {
                                mView?.onReceivedToastNotify(R.string.family_member_list_set_to_nameplate_invalid)
                            }
                        }
                    }).title(activity.getString(R.string.family_member_list_set_to_nameplate)).updateIsEditOrText(true, activity.getString(R.string.family_member_list_set_to_nameplate_tip)).editInputMax(10).content(userFamilyInfo.title).show()
                } else {
                    // Shows the required level (mHasTitleLevel) in place of the edit dialog.
                    mView?.onReceivedToastNotify(activity.getString(R.string.family_member_list_set_to_nameplate_unlock_tip, mHasTitleLevel))
                }
            }
        }).show()
    }

    /**
     * The confirm dialog formats the gold amount and target name into the title string; cancel
     * does nothing.
     */
    override fun onTransferFamilyClickShowDialog(targetUserId: String?, name: String?) {
        mView?.onReceivedMultiDialogNotify(4, DialogConfig.Type.Cancelable, 200, R.string.confirm, R.string.cancel, {
            // Only confirming sends the transfer; the outcome arrives in
            // onRequestTransferFamilySuccess/Failed.
            mModel?.requestTransferFamily(mView?.onProvideViewInstance() as FragmentActivity?, mFamilyId, targetUserId)
        }, {

        }, R.string.family_transfer_to_other_title, arrayOf(mGoldNumOfTransfer.toString(), name))
    }

    override fun onEnterRoomClick(roomEntity: SketchyRoomEntity) {
        val activity = mView?.onProvideViewInstance()
        // Enters the room using only its id and type; the second argument is passed as null.
        EnterRoomUtils(activity).enterRoom(EnterRoomConfig.Builder(roomEntity.roomId, roomEntity.typeEnum).build(), null)
    }

    override fun showUserPanel(user: BaseUserEntity) {
        // In chat mode mFamilyId.toInt() must parse as an integer, otherwise it throws
        // NumberFormatException.
        val mFamilyId = mFamilyId ?: return
        // Chat mode uses a fixed origin and a ChatGroupUserPanelEntity; otherwise the origin comes
        // from onUserPanelOrigin and the group entity is null.
        UserPanelDialog.showGroup(mView?.onProvideViewInstance(), if (isFromChat) "from_chat_group" else onUserPanelOrigin(),
                user.userId, user, false, FollowConfig.FollowSource.VIP_GROUP_CHAT,
                if (isFromChat) ChatGroupUserPanelEntity(groupId, groupType, mFamilyId.toInt(), user.userId) else null, object : UserPanelDialog.UserPanelListenerAdapter() {
            override fun onKickOutSucceed(user: BaseUserEntity?) {
                mView?.onReceivedKickOutMember(user)
            }

            override fun onForbid(mutedTime: Long) {
                mView?.onReceivedForbidMemberByUserId(mutedTime, user.userId)
            }
        })
    }

    /**
     * Stale pages are dropped. Example: tap total, then week before the reply; the total reply
     * carries "activeScoreOfTotal" ≠ "activeScoreOfWeek" and is ignored. Accepted replies refresh
     * the counts and title flags before the view is told.
     */
    override fun onRequestFamilyMemberSuccess(isFirst: Boolean, membersEntity: FamilyMembersEntity, orderBy: String?) {
        if (this.orderBy != orderBy) {
            return
        }
        mHasUnlockTitle = membersEntity.hasTitle
        mFamilyMemberNum = membersEntity.currentMemberNum
        mFamilyMemberMaxNum = membersEntity.maxMemberNum
        mHasTitleLevel = membersEntity.hasTitleLevel
        // An empty list counts as "empty" only on the first page; an empty later page still goes
        // to onReceivedFamilyMemberSuccess.
        if (CollectionUtils.isEmpty(membersEntity.members) && isFirst) {
            mView?.onReceivedFamilyMemberEmpty()
        } else {
            mView?.onReceivedFamilyMemberSuccess(isFirst, membersEntity)
        }
        val role = FamilyConfig.MemberRole.look(membersEntity.currentMemberRole)
        // Members (anyone not a visitor) push the loaded page into the IM family user cache,
        // stamped with the current server-adjusted time. This happens only when a user family is
        // configured.
        if (role != FamilyConfig.MemberRole.visitor) {//刷新群组
            val userFamily = BaseUserConfig.ins().userFamily
            if (userFamily != null) {
                val members = membersEntity.members
                val list: MutableList<GroupUserEntity> = mutableListOf()
                members?.forEach { member ->
                    val role = GroupRoleEntity(member.userFamilyInfo?.role, member.userFamilyInfo?.title)
                    val groupUserEntity = GroupUserEntity(member.user, member.pendant, role, TimeFormat.getServerTimeMillisByLocal())
                    groupUserEntity.joinTime = member.joinTime
                    list.add(groupUserEntity)
                }
                IMManagerParty.instance().extChat.updateFamilyUser(list, userFamily)
            }
        }
    }

    /**
     * Uses the same orderBy check as the success path, so an error from an abandoned sort is not
     * shown.
     */
    override fun onRequestFamilyMemberFailed(errno: Int, errMsg: String?, orderBy: String?) {
        if (this.orderBy != orderBy) {
            return
        }
        mView?.onReceivedFamilyMemberFailed(errno, errMsg)
    }

    override fun onRequestTransferFamilySuccess() {
        // A finished transfer closes the screen with result -1 and no data.
        mView?.onReceivedFinishInstructions(-1, null)
    }

    override fun onRequestTransferFamilyFailed(errno: Int, errMsg: String?) {
        // Only this error code with a message offers a recharge dialog, which opens the account
        // screen with argument 1; other failures show nothing.
        if (errno == 450003 && errMsg != null) {
            DialogHint.make(DialogConfig.Type.Cancelable, 4, mView?.onProvideViewInstance(), errMsg, R.string.common_recharge, object : HintAction {
                override fun onAction() {
                    UserAccountActivity.open(mView?.onProvideViewInstance(), 1)
                }
            }, R.string.cancel, null).show()
        }
    }

    /**
     * The default panel origin; showUserPanel uses it whenever the screen is not opened from chat,
     * and subclasses can override it.
     */
    override fun onUserPanelOrigin(): String? {
        return "from_family_transfer"
    }


    /**
     * These strings are the values sent to the model as orderBy and orderType, and echoed back for
     * the stale-response check.
     */
    companion object {
        // 排序字段 orderBy 的取值
        const val default = "default"
        const val activeScoreOfTotal = "activeScoreOfTotal"
        const val activeScoreOfWeek = "activeScoreOfWeek"
        const val nicknameLength = "nicknameLength"

        // 排序方式 orderType 的取值：asc || desc
        const val asc = "asc"
        const val desc = "desc"
    }

}
