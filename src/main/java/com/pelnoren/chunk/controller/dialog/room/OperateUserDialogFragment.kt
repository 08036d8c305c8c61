/*
 * Shows a panel of actions on another user: gift shop, pinning a private chat, report, message
 * shielding and blacklisting, plus a row of moderation tiles (mute, ban singing or mic, remove
 * from mic, kick) whose contents depend on the context type. A companion factory fills the
 * arguments bundle and sets listener fields. onViewCreated reads them, binds the views, chooses
 * which rows each type shows and calls setTopActionBar to build the tiles. A tile either acts at
 * once or opens the duration grid in mAdapter, whose choice goes to muteUser, prohibitSongUser or
 * kickOut, each behind a confirmation dialog. Requests run through UserSettingsData and
 * RoomInfoData, and their listener objects toast the outcome, update the room or voice chat
 * manager and rebuild the affected tile.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupUserPanelEntity
import com.pelnoren.chunk.controller.activity.chat.group.entity.setting.ChatGroupMemberSettingsEntity
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.users.vip.VipGiftShopActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.adapter.room.OperateUserTabAdapter
import com.pelnoren.chunk.controller.dialog.room.adapter.OperateUserDialogAdapter
import com.pelnoren.chunk.controller.dialog.room.info.UserMoreOperateEntity
import com.pelnoren.chunk.controller.dialog.room.info.UserMoreOperateEnum
import com.pelnoren.chunk.controller.presenter.room.UserSettingsData
import com.pelnoren.chunk.controller.report.ReportManager
import com.pelnoren.chunk.model.RoomInfoData
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.family.GroupMemberEntity
import com.pelnoren.chunk.model.guess.ChatRoomMemberInformationEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity
import com.pelnoren.chunk.model.room.DisabledUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.KickedOutRoomEntity
import com.pelnoren.chunk.model.room.UserSettingEntity
import com.pelnoren.chunk.model.room.duet.NormalRoomDuetInformationEntity
import com.pelnoren.party.R

/**
 * 操作用户dialog
 */
class OperateUserDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    //房间配置
    private var mRoomId: String? = null
    /**
     * Read from "room_owner_id" in onViewCreated. It is internal, so it can be read from outside
     * the class within the module.
     */
    internal var mOwnerUserId: String? = null
    /**
     * The user being operated on, read from "base_user_entity". mUserId and mUserIdByInt are
     * copied from it. The group and family factories never put this key, so for those types it
     * stays null and their flows use the group entities instead.
     */
    private var mUserInfo: BaseUserEntity? = null
    /**
     * Forwarded to the gift shop intent as "relationShip"; -1 when the argument is absent.
     */
    private var mRelationShip = -1
    /**
     * Read from "key_1". Only the TYPE_ROOM / TYPE_USER_PAGE path uses it, together with a Normal
     * or VoiceChat room and a non-empty room id, to show the tiles and to decide whether a Normal
     * room gets the mute, song and kick tiles.
     */
    private var hasManagerPermission = false
    /**
     * Read from "key_2". It picks between addBlack and unBlack on click and sets the blacklist row
     * label through setUserBlock.
     */
    private var hasBlockAdd = false
    /**
     * Context selector, one of the TYPE_* constants, overwritten from "key_3" in onViewCreated.
     * getInt without a default yields 0 when the key is missing. It drives row visibility, the
     * tiles built and how every action is dispatched.
     */
    var mType = mChooseTypeMute
    /**
     * Its disabledChatTime and disabledMicTime seed the Normal-room mute and song tiles. When
     * null, those tiles are built from 0, and tapping mute (default branch) or song does nothing,
     * because both handlers run inside mSettings?.
     */
    private var mSettings: UserSettingEntity? = null
    /**
     * Read from "key_4". In TYPE_CHAT it chooses between shieldMsg and unShieldMsg and sets the
     * shield row label.
     */
    private var hasShieldMsg = false
    /**
     * Read from "key_5" and compared with the CONVERSATION_* constants: unavailable hides the pin
     * row, is-top shows cancel, not-top shows pin. The click sends the opposite of the current
     * state.
     */
    private var mTopConversationState = 0
    /**
     * Read from "key_6" and used only by TYPE_GUESS: when true, the tile row is shown and built;
     * otherwise it is hidden.
     */
    private var isInSameChatVoiceRoom : Boolean = false
    //更多操作相关数据
    private var normalRoomDuetInformationEntity : NormalRoomDuetInformationEntity ?= null
    /**
     * When non-null, voice chat tile lists gain a remove-from-mic tile. onRemoveFromMic uses it
     * only if normalRoomDuetInformationEntity (the field above, which adds the same tile for
     * Normal rooms) is null.
     */
    private var chatRoomMemberInformationEntity : ChatRoomMemberInformationEntity ?= null
    /**
     * TYPE_GROUP only. Its user feeds the gift, report and blacklist rows. groupType 1 or 2 picks
     * the kick tile label and whether kicking calls the family or the group endpoint. targetUserId
     * and groupId address the mute requests.
     */
    private var chatGroupUserPanelEntity : ChatGroupUserPanelEntity ?= null
    /**
     * TYPE_GROUP only. The roles of currentUser and targetUserInfo decide whether tiles are built,
     * and targetUserInfo.mutedTime decides whether the mute tile offers muting or lifting a mute.
     */
    private var chatGroupMemberSettingsEntity : ChatGroupMemberSettingsEntity ?= null

    /**
     * The caller's role in the family. openFamilyMemberManagement assigns it as a field, not
     * through the arguments. initFamilyOperated compares it with the target's role.
     */
    private var mCurrentRole: FamilyConfig.MemberRole? = null
    //    回调
    private var mChatBlacklistListener: IOnChatBlacklistListener? = null
    /**
     * Told of group mute changes, with the muted time on mute or 0 on unmute, and of a successful
     * kick through mOnKickOutListener.
     */
    private var mChatForbidListener: IOnOperateListener? = null
    private var mChatShieldMsgListener: IOnChatShieldMsgListener? = null
    /**
     * Family callbacks: kick, admin and title clicks are delegated here instead of being
     * requested, and it also receives group mute results.
     */
    private var mFamilyMemberOperatorListener :IFamilyMemberOperatorCallback ?= null
    /**
     * String id of mUserInfo, used by room requests; null when mUserInfo is null, and then
     * kickOut's confirm does nothing.
     */
    internal var mUserId: String? = null
    /**
     * Int id of mUserInfo, compared against voice chat membership and permission queries; stays 0
     * when mUserInfo is null.
     */
    private var mUserIdByInt = 0
    /**
     * Kick-duration options loaded once from RoomInfoData.getKickedOutInfo and reused for later
     * kick taps while the fragment lives.
     */
    var mKickOutDatas: List<KickedOutRoomEntity>? = null
    /**
     * Which action the duration grid and custom input serve. It is set just before showOperate,
     * and both mAdapter's click and callbackConfirm dispatch on it.
     */
    var mChooseType = mChooseTypeMute
    /**
     * Passed to ReportManager.reportUser as the report origin.
     */
    private var mSource: String? = null
    /**
     * The bundle key "group_member" holds a GroupMemberEntity for TYPE_GROUP_MEMBER or a
     * FamilyMemberEntity for TYPE_FAMILY_MEMBER, so only one of this field and the next is filled,
     * chosen by mType.
     */
    private var operatedUser : GroupMemberEntity ?= null
    private var operatedFamilyUser : FamilyMemberEntity ?= null
    /**
     * Group id from "chat_group_id", used by group and family mute, unmute and kick requests.
     */
    private var groupId:String ?= null
    /**
     * Family type only: the mute tile is added only when this is true; the kick tile is always
     * added.
     */
    private var isFormChat: Boolean =false

    //房间数据
    private var currentNullableInstance: RoomManager? = null
    /**
     * Set in init from whichever room manager exists. VoiceChat routes tiles, kicks and getSource
     * through the voice chat branch.
     */
    private var mRoomType: RoomConfig.RoomTypeEnum? = null
    /**
     * Created in onViewCreated. The kick duration lookup and both kick requests go through it, so
     * these must not run before the view is created.
     */
    private lateinit var mRoomInfoData: RoomInfoData
    /**
     * Voice chat manager captured at construction. The voice tile logic, mic bans, the voice
     * blacklist and remove-from-mic all query it.
     */
    private var currentVoiceChatNullableInstance: VoiceChatRoomManager? = null

    //当前操作对象用户当前声音是否处于禁言中
    private var isCurrentUserMute = false
    /**
     * Cached states of the target, read from the voice chat manager in setTopActionBar. The tile
     * handlers read them to decide between banning and lifting. The mic flag is flipped only when
     * the server replies; the mute flag (previous field) is flipped locally before the blacklist
     * call.
     */
    private var isCurrentUserForbiddenMic = false
    /**控件*/
    private var mFlOperateUserRoot: FrameLayout? = null
    private var mFlOperateView: FrameLayout? = null
    internal var mNsvOperateUserBottomView: NestedScrollView? = null
    private var mClOperateUserBottomView: ConstraintLayout? = null
    /**
     * Holds the moderation tiles built by setTopActionBar. Its span count is set to the tile
     * count, so all tiles sit on one row.
     */
    internal var mOperateUserRecyclerView: RecyclerView? = null    //点击tab按钮弹出操作窗口用
    private var mClOperateUserOperateView: ConstraintLayout? = null
    private var mTvOperateUserOperateTitleView: BaseTextView? = null
    /**
     * Duration grid (four columns) fed by mAdapter and shown inside mClOperateUserOperateView
     * after showOperate.
     */
    private var mRvOperateUserOperateTabView: RecyclerView? = null
    private var mFlOperateUserVipGiftView: FrameLayout? = null
    private var mLlOperateUserVipGiftView: LinearLayout? = null
    private var mTvTopConversation: TextView? = null
    private var line0: View? = null
    private var line1: View? = null
    private var line2: View? = null
    private var mTvOperateUserReportView: BaseTextView? = null
    private var mTvOperateUserShieldView: BaseTextView? = null
    private var mTvOperateUserAddBlackView: BaseTextView? = null
    /**
     * Custom duration bar, shown when the grid entry with duration -2 is tapped. Its edit text is
     * limited to 7 characters and confirmed through callbackConfirm.
     */
    internal var mLlOperateUserInputBar: LinearLayout? = null
    var mEtOperateUserInputView: BaseEditText? = null
    private var mTvOperateUserInputConfirm: BaseTextView? = null
    /**
     * Loading indicator, shown while a mic ban or kick-duration request runs and hidden by the
     * matching callbacks.
     */
    var mIvOperateUserLoading: View? = null
    private var mLlGroupAdminView: View? = null
    private var mLlGroupTitle: LinearLayout? = null
    private var mTvGroupAdmin: BaseTextView? = null
    private var lineAdmin: View? = null
    private var mTvHint: BaseTextView? = null
    /**
     * Created in onViewCreated with all four listener objects attached; every mute, mic, kick and
     * group request is sent through it.
     */
    private lateinit var mUserSettingsData: UserSettingsData
    /**
     * Shared preset durations for mute and song bans: 5, 10 and 30 with their labels, plus -2,
     * which equals mCustomizeDuration and opens the custom input bar instead. It is built lazily
     * and calls requireActivity, so it must first be touched while attached. It is built as an
     * ArrayList, which is what lets showOperate's callers cast it.
     */
    private val mMuteOrForbiddenSongDatas : List<KickedOutRoomEntity> by lazy{
        val entitys = ArrayList<KickedOutRoomEntity>(4)
        val entity1 = KickedOutRoomEntity().apply {
            this.duration = 5
            this.message = requireActivity().getString(R.string.five_minutes)
        }
        entitys.add(entity1)
        val entity2 = KickedOutRoomEntity().apply {
            this.duration = 10
            this.message = requireActivity().getString(R.string.ten_minutes)
        }
        entitys.add(entity2)
        val entity3 = KickedOutRoomEntity().apply {
            this.duration = 30
            this.message = requireActivity().getString(R.string.thirty_minutes)
        }
        entitys.add(entity3)
        val entity4 = KickedOutRoomEntity().apply {
            this.duration = -2
            this.message = requireActivity().getString(R.string.operate_user_set)
        }
        entitys.add(entity4)
        entitys
    }
    /**
     * Family level needed to unlock titles, shown in mTvHint's text; assigned by
     * openFamilyMemberManagement.
     */
    private var titleTargetLevel = 0
    /**
     * When true, initFamilyOperated hides the unlock hint.
     */
    private var hasUnlockTitle = false

    /**
     * One listener for every row, dispatched by comparing the clicked view with each field. Views
     * that match nothing do nothing.
     */
    private val mOnBaseClickListener : OnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when (v) {
                // Tapping the backdrop closes the keyboard before dismissing, so the input method
                // does not outlive the dialog.
                mFlOperateUserRoot -> {
                    hindSoftInput()
                    dismissAllowingStateLoss()
                }
                // Opens the gift shop with the target user. TYPE_GROUP takes the user from the
                // group panel entity; other types use mUserInfo. If the group panel user is null,
                // the early return skips the dismiss too.
                mFlOperateUserVipGiftView -> {
                    val activity: FragmentActivity? = activity
                    if(mType == TYPE_GROUP){
                        val panelEntity = chatGroupUserPanelEntity?.user ?: return
                        if (checkRun(activity)) {
                            val context = context
                            if (context != null) {
                                val intent = Intent(context, VipGiftShopActivity::class.java)
                                intent.putExtra("user_info", panelEntity)
                                intent.putExtra("relationShip", mRelationShip)
                                intent.putExtra("followSource", FollowConfig.FollowSource.OTHERS)
                                intent.putExtra("Origin", 11)
                                startActivity(intent)
                            }
                        }
                    }else{
                        if (checkRun(activity) && mUserInfo != null) {
                            val context = context
                            if (context != null) {
                                val intent = Intent(context, VipGiftShopActivity::class.java)
                                intent.putExtra("user_info", mUserInfo)
                                intent.putExtra("relationShip", mRelationShip)
                                intent.putExtra("followSource", FollowConfig.FollowSource.OTHERS)
                                intent.putExtra("Origin", 11)
                                startActivity(intent)
                            }
                        }
                    }
                    dismissAllowingStateLoss()
                }
                // Asks the IM layer to flip the pin state. Success is ignored and failure only
                // toasts errMsg. The dialog is dismissed only when mUserInfo is present.
                mTvTopConversation -> {
                    //用户详情页-设为置顶会话
                    val u = mUserInfo
                    if (u != null) {
                        val topState = mTopConversationState == CONVERSATION_IS_TOP
                        IMManagerParty.instance().extChat.requestConversationTop(!topState, u.userId, null, object : IMManagerPartyExtChat.ITopUserListener {
                            override fun onSuccess(userId: Int, isTop: Boolean) {
                            }

                            override fun onFailed(userId: Int, isTop: Boolean, errno: Int, errMsg: String?) {
                                ToastUtils.showText(errMsg)
                            }
                        })
                        dismissAllowingStateLoss()
                    }
                }
                // Reports the group panel user in TYPE_GROUP and mUserInfo otherwise, then
                // dismisses. As with the gift row, a missing group user returns before the
                // dismiss.
                mTvOperateUserReportView -> {
                    val aty: FragmentActivity? = activity
                    if(mType == TYPE_GROUP){
                        val panelEntity = chatGroupUserPanelEntity?.user ?: return
                        if (checkRun(aty)) {
                            //个人详情页-举报
                            ReportManager.reportUser(activity, panelEntity.userId, panelEntity.nickname, panelEntity.portrait, mSource)
                        }
                    }else{
                        val u = mUserInfo
                        if (checkRun(aty) && u != null) {
                            //个人详情页-举报
                            ReportManager.reportUser(activity, u.userId, u.nickname, u.portrait, mSource)
                        }
                    }

                    dismissAllowingStateLoss()
                }
                // Acts only in TYPE_CHAT, the only type that shows this row. hasShieldMsg chooses
                // between shielding and unshielding.
                mTvOperateUserShieldView -> {
                    if (mType == TYPE_CHAT) {
                        val u = mUserInfo
                        if (u != null && mChatShieldMsgListener != null) {
                            if (!hasShieldMsg) {
                                mChatShieldMsgListener!!.shieldMsg(u.userId)
                            } else {
                                mChatShieldMsgListener!!.unShieldMsg(u.userId)
                            }
                        }
                        dismissAllowingStateLoss()
                    }
                }
                // With no blacklist listener nothing is sent, but the dialog still dismisses.
                // hasBlockAdd chooses add or remove. The id comes from the group panel user in
                // TYPE_GROUP and from mUserInfo otherwise.
                mTvOperateUserAddBlackView -> {
                    if (mChatBlacklistListener != null) {
                        if(mType == TYPE_GROUP){
                            val panelEntity = chatGroupUserPanelEntity?.user ?: return
                            if (!hasBlockAdd) {
                                mChatBlacklistListener!!.addBlack(panelEntity.userId)
                            } else {
                                mChatBlacklistListener!!.unBlack(panelEntity.userId)
                            }
                        }else{
                            val u = mUserInfo
                            if (u != null) {
                                if (!hasBlockAdd) {
                                    mChatBlacklistListener!!.addBlack(u.userId)
                                } else {
                                    mChatBlacklistListener!!.unBlack(u.userId)
                                }
                            }
                        }

                    }
                    dismissAllowingStateLoss()
                }
                // The confirm button and the Enter key both end in callbackConfirm.
                mTvOperateUserInputConfirm -> {
                    callbackConfirm()
                }
                // Family admin and title actions are not requested here; they are handed to the
                // family listener, and the dialog closes with dismiss rather than
                // dismissAllowingStateLoss.
                mTvGroupAdmin -> {
                    mFamilyMemberOperatorListener?.onSetAminClick()
                    dismiss()
                }
                mLlGroupTitle -> {
                    mFamilyMemberOperatorListener?.onSetTitleClick()
                    dismiss()
                }
            }
        }
    }

    /**
     * Adapter for the duration grid. A tapped entry with duration -2 opens the custom input bar;
     * any other entry applies its duration to the action chosen in mChooseType.
     */
    private val mAdapter : OperateUserTabAdapter by lazy {
        OperateUserTabAdapter().apply {
            mOnOperateUserTabListener = object : OperateUserTabAdapter.OnOperateUserTabListener {
                override fun onItemClick(entity: KickedOutRoomEntity) {
                    if (entity.duration == mCustomizeDuration) {
                        //自定义时长，显示输入栏
                        mLlOperateUserInputBar?.visibility = View.VISIBLE
                        mEtOperateUserInputView?.requestFocus()
                    } else {
                        when (mChooseType) {
                            mChooseTypeMute -> muteUser(entity.duration)
                            mChooseTypeForbiddenSong -> prohibitSongUser(entity.duration)
                            mChooseTypeKickedOut -> kickOut(entity.duration)
                        }
                    }
                }
            }
        }
    }
    /**
     * Adapter for the moderation tiles. It is created lazily and shared by setTopActionBar, the
     * refresh methods and the remove-from-mic listeners that drop that tile.
     */
    private val mOperateUserDialogAdapter : OperateUserDialogAdapter by lazy {
        OperateUserDialogAdapter()
    }

    /**
     * Results of ban requests. Room results toast and, when the returned entity is non-null, push
     * the new ban time into RoomManager's member data. A null entity produces neither toast nor
     * update.
     */
    private val mUserSettingsForbidListener : UserSettingsData.UserSettingsForbidListener = object : UserSettingsData.UserSettingsForbidListener{
        override fun onRequestForbidChatSucceed(disabledUserEntity: DisabledUserEntity?) {
            disabledUserEntity?.run {
                ToastUtils.showText(R.string.operate_user_successful_operation)
                currentNullableInstance?.modifyMemberForbiddenChat(mUserInfo, true, disabledChatTime)
            }
        }

        override fun onRequestForbidMicSucceed(disabledUserEntity: DisabledUserEntity?) {
            disabledUserEntity?.run {
                ToastUtils.showText(R.string.operate_user_successful_operation)
                currentNullableInstance?.modifyMemberForbiddenMic(mUserInfo, true, disabledMicTime)
            }
        }

        override fun onRequestForbidChatFailed(errno: Int, errMsg: String?) {
            ToastUtils.showText(errMsg)
        }

        override fun onRequestForbidMicFailed(errno: Int, errMsg: String?) {
            ToastUtils.showText(errMsg)
        }

        // A group mute is first passed to the IM sender's sendGroupMute. The toast and both
        // listeners run only if it returns true, and they receive role.mutedTime, or 0 when it is
        // missing.
        override fun onRequestGroupForbidChatSucceed(disabledUserEntity: DisabledGroupUserEntity?) {
            disabledUserEntity?.run {
                if(IMManagerParty.instance().extChat.messageSender.sendGroupMute(this)){
                    ToastUtils.showText(R.string.operate_user_successful_operation)
                    mChatForbidListener?.onForbid(disabledUserEntity?.role?.mutedTime?:0)
                    mFamilyMemberOperatorListener?.onForbid(disabledUserEntity?.role?.mutedTime?:0)
                }
            }
        }

        override fun onRequestGroupForbidChatFailed(errno: Int, errMsg: String?) {
            ToastUtils.showText(errMsg)
        }
    }
    /**
     * Results of lifting bans. Room results clear the ban in RoomManager with time 0. Group
     * results go through sendGroupMute and report 0 to both listeners only when it returns true.
     */
    private val mUserSettingsAllowListener : UserSettingsData.UserSettingsAllowListener = object : UserSettingsData.UserSettingsAllowListener{
        override fun onRequestAllowChatSucceed(userId: String?) {
            ToastUtils.showText(R.string.operate_user_successful_operation)
            currentNullableInstance?.modifyMemberForbiddenChat(this@OperateUserDialogFragment.mUserInfo, false, 0)
        }

        override fun onRequestAllowMicSucceed(userId: String?) {
            ToastUtils.showText(R.string.operate_user_successful_operation)
            currentNullableInstance?.modifyMemberForbiddenMic(this@OperateUserDialogFragment.mUserInfo, false, 0)
        }

        override fun onRequestAllowChatFailed(errno: Int, errMsg: String?) {
            ToastUtils.showText(errMsg)
        }

        override fun onRequestAllowMicFailed(errno: Int, errMsg: String?) {
            ToastUtils.showText(errMsg)
        }

        override fun onRequestGroupAllowChatSucceed(entity: DisabledGroupUserEntity) {
            if(IMManagerParty.instance().extChat.messageSender.sendGroupMute(entity)){
                ToastUtils.showText(R.string.operate_user_successful_operation)
                mChatForbidListener?.onForbid(0)
                mFamilyMemberOperatorListener?.onForbid(0)
            }
        }

        override fun onRequestGroupAllowChatFailed(errno: Int, errMsg: String?) {
            ToastUtils.showText(errMsg)
        }
    }
    /**
     * Forwards a successful kick to the forbid listener; no toast or dismiss happens here.
     */
    private val mOnKickOutListener : UserSettingsData.IOnRequestKickOutListener = object : UserSettingsData.IOnRequestKickOutListener{
        override fun onKickOutSucceed() {
            mChatForbidListener?.onKickOutSucceed()
        }
    }
    /**
     * Voice chat mic ban results. Both outcomes hide the loading indicator. On success, the flag
     * is updated, the tile is rebuilt and, if an entity came back, the new seat state is broadcast
     * through sendMemberChangedMessage with code 6.
     */
    private val mUserVoiceSettingsForbidListener : UserSettingsData.UserVoiceSettingsForbidListener = object : UserSettingsData.UserVoiceSettingsForbidListener{
        override fun onRequestForbidMicSucceed(entity: VoiceChatRoomMemberChangeEntity?) {
            mIvOperateUserLoading?.visibility = View.GONE
            ToastUtils.showText(R.string.operate_user_successful_operation)
            isCurrentUserForbiddenMic = true
            refreshVoiceChatRoomForbidMic()
            entity?.run {
                currentVoiceChatNullableInstance?.sendMemberChangedMessage(6,members, exclusiveSeats, seatApplyNum, lastUpdateTime, memberNum, watchUserUpdateTime, lastUpdateTime, lockSeats, lockSeatUpdateTime, exclusiveSeatUpdateTime, seatMode?.serverName, autoStartTime)
            }
        }

        override fun onRequestAllowMicSucceed(entity: VoiceChatRoomMemberChangeEntity?) {
            mIvOperateUserLoading?.visibility = View.GONE
            ToastUtils.showText(R.string.operate_user_successful_operation)
            isCurrentUserForbiddenMic = false
            refreshVoiceChatRoomForbidMic()
            entity?.run {
                currentVoiceChatNullableInstance?.sendMemberChangedMessage(6,members, exclusiveSeats, seatApplyNum, lastUpdateTime, memberNum, watchUserUpdateTime, lastUpdateTime, lockSeats, lockSeatUpdateTime, exclusiveSeatUpdateTime, seatMode?.serverName, autoStartTime)
            }
        }

        override fun onRequestForbidMicFailed(errno: Int, errMsg: String?) {
            mIvOperateUserLoading?.visibility = View.GONE
            ToastUtils.showText(errMsg)
        }

        override fun onRequestAllowMicFailed(errno: Int, errMsg: String?) {
            mIvOperateUserLoading?.visibility = View.GONE
            ToastUtils.showText(errMsg)
        }
    }
    /**
     * Normal-room duet removal. Success removes the remove-from-mic tile and toasts with the
     * user's name. Failure reacts only to errno 142009, where it also removes the tile and shows
     * its own message; other errors are silent. Both need a non-null context and user name.
     */
    private val mSingerUnderMicListener: UserSettingsData.SingerUnderMicListener = object : UserSettingsData.SingerUnderMicListener {
        override fun onSingerUnderMicSucceed(context: Context?, userName: String?) {
            if (context != null && userName != null) {
                mOperateUserDialogAdapter.removeData(UserMoreOperateEnum.REMOVE_FROM_MIC.type)
                ToastUtils.showText(context.resources.getString(R.string.room_duet_remove_from_mic_success, userName))
            }
        }

        override fun onSingerUnderMicFailed(context: Context?, userName: String?, errno: Int, errMsg: String?) {
            if (errno == 142009) {
                if (context != null && userName != null) {
                    mOperateUserDialogAdapter.removeData(UserMoreOperateEnum.REMOVE_FROM_MIC.type)
                    ToastUtils.showText(context.resources.getString(R.string.room_duet_remove_from_mic_failed_by_user_is_not_deputy, userName))
                }
            }
        }
    }
    /**
     * Voice chat removal. Success broadcasts the new seats with code 7, passes the prepare timeout
     * to the active game mode (SingerDuel, GuessDraw or SharkBite) and sends the owner's remove
     * message. It reads the current VoiceChatRoomManager again rather than the cached field.
     */
    private val mChatRoomUnderMicListener: UserSettingsData.ChatRoomUnderMicListener = object : UserSettingsData.ChatRoomUnderMicListener{
        override fun onChatRoomUnderMicSucceed(context: Context?, userId: Int, seatIndex: Int, userName: String?, entity: VoiceChatRoomMemberChangeEntity, isExclusive: Boolean) {
            val voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance()
            if (voiceChatRoomManager != null) {
                run {
                    voiceChatRoomManager.sendMemberChangedMessage(7, entity.members, entity.exclusiveSeats, entity.seatApplyNum, entity.lastUpdateTime, entity.memberNum, entity.watchUserUpdateTime, entity.lastUpdateTime, entity.lockSeats, entity.lockSeatUpdateTime, entity.exclusiveSeatUpdateTime, entity.seatMode?.serverName, entity.autoStartTime)
                    val console = voiceChatRoomManager.provideConsole()
                    val vrpme: VoiceChatRoomConfig.VoiceRoomPlayModeEnum = console.room().provideRoomPlayMode()
                    if (vrpme === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        console.singerDuelGame().processSelfPrepareTimeoutChanged(entity.prepareTimeout)
                    } else if (vrpme === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        console.guessDrawGame().onChangedPrepareTimeout(entity.prepareTimeout)
                    } else if (vrpme === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        console.sharkBiteGame().processSelfPrepareTimeoutChanged(entity.prepareTimeout)
                    }
                    voiceChatRoomManager.sendRemoveMicByOwner(userId, seatIndex, entity.lastUpdateTime)
                }
            }
            // The tile is removed and the toast shown only when both context and name exist, even
            // though the room broadcast above has already run.
            if (context != null && userName != null) {
                mOperateUserDialogAdapter.removeData(UserMoreOperateEnum.REMOVE_FROM_MIC.type)
                ToastUtils.showText(context.resources.getString(R.string.chat_room_remove_from_mic_success, userName))
            }
        }

        // Failure messages by errno. 443105 and 443174 prefer the server text and fall back to a
        // generic string. 443109 and 443124 use their own strings, and only 443124 also drops the
        // tile. Any other code shows the generic failure.
        override fun onChatRoomUnderMicFailed(context: Context?, userName: String?, errno: Int, errMsg: String?) {
            if (context != null && userName != null) {
                when (errno) {
                    443105 -> {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showText(errMsg)
                        } else {
                            ToastUtils.showText(R.string.chat_room_remove_from_mic_failed)
                        }
                    }
                    443109 -> {
                        ToastUtils.showText(context.resources.getString(R.string.chat_room_remove_from_mic_ex_gaming))
                    }
                    443124 -> {
                        ToastUtils.showText(context.resources.getString(R.string.chat_room_remove_from_mic_ex, userName))
                        mOperateUserDialogAdapter.removeData(UserMoreOperateEnum.REMOVE_FROM_MIC.type)
                    }
                    443174 -> {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showText(errMsg)
                        } else {
                            ToastUtils.showText(R.string.chat_room_remove_from_mic_failed)
                        }
                    }
                    else -> {
                        ToastUtils.showText(R.string.chat_room_remove_from_mic_failed)
                    }
                }
            }
        }
    }

    /**
     * Runs at construction, before arguments are read. A voice chat manager, checked second,
     * overrides the room type taken from RoomManager. With neither manager, mRoomType stays null
     * and only the type-based tile branches can produce tiles.
     */
    init {
        currentNullableInstance = RoomManager.currentNullableInstance()
        if (currentNullableInstance != null) {
            mRoomType = currentNullableInstance!!.configurationManager.roomType
        }
        currentVoiceChatNullableInstance = VoiceChatRoomManager.currentNullableInstance()
        if (currentVoiceChatNullableInstance != null) {
            mRoomType = RoomConfig.RoomTypeEnum.VoiceChat
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_operate_user, container, false)
    }

    /**
     * All setup runs here, in this order: arguments, ids, request helpers, views, listeners,
     * type-specific rows, then the height pin. setTopActionBar needs the views and helpers already
     * in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys give null, false or the stated defaults. The "group_member" key is read
        // only for the two member types, each as its own entity class.
        arguments?.run {
            //房间配置
            mRoomId = getString("roomId")
            mOwnerUserId = getString("room_owner_id")
            mUserInfo = getParcelableCompat("base_user_entity", BaseUserEntity::class.java)
            mRelationShip = getInt("relationShip", -1)
            mSettings = getParcelableCompat("user_settings", UserSettingEntity::class.java)
            hasManagerPermission = getBoolean("key_1", false)
            hasBlockAdd = getBoolean("key_2", false)
            hasShieldMsg = getBoolean("key_4", false)
            mTopConversationState = getInt("key_5", 0)
            mType = getInt("key_3")
            mSource = getString("source")
            isInSameChatVoiceRoom = getBoolean("key_6")
            normalRoomDuetInformationEntity = getParcelableCompat("normal_room_duet_entity", NormalRoomDuetInformationEntity::class.java)
            chatRoomMemberInformationEntity = getParcelableCompat("chat_room_member_entity", ChatRoomMemberInformationEntity::class.java)
            chatGroupUserPanelEntity = getParcelableCompat("group_panel_entity", ChatGroupUserPanelEntity::class.java)
            chatGroupMemberSettingsEntity = getParcelableCompat("group_panel_setting", ChatGroupMemberSettingsEntity::class.java)
            groupId = getString("chat_group_id")
            if(mType == TYPE_GROUP_MEMBER){
                operatedUser = getParcelableCompat("group_member", GroupMemberEntity::class.java)
            }else if(mType == TYPE_FAMILY_MEMBER) {
                isFormChat = getBoolean("is_from_chat")
                operatedFamilyUser = getParcelableCompat("group_member", FamilyMemberEntity::class.java)
            }
        }
        // Group and family factories send no user entity, so for those types mUserId stays null
        // and mUserIdByInt stays 0.
        mUserInfo?.run {
            mUserId = userIdString
            mUserIdByInt = userId
        }
        // Each listener object is attached once; their callbacks may arrive after the user has
        // acted in the dialog.
        mUserSettingsData = UserSettingsData(requireActivity())
        mUserSettingsData.setAllowOperateListener(mUserSettingsAllowListener)
        mUserSettingsData.setForbidOperateListener(mUserSettingsForbidListener)
        mUserSettingsData.setKickOutListener(mOnKickOutListener)
        mUserSettingsData.setVoiceForbidOperateListener(mUserVoiceSettingsForbidListener)
        mRoomInfoData = RoomInfoData(requireActivity())
        //控件
        mFlOperateUserRoot = view.findViewById(R.id.mFlOperateUserRoot)
        mFlOperateView = view.findViewById(R.id.mFlOperateView)
        mNsvOperateUserBottomView = view.findViewById(R.id.mNsvOperateUserBottomView)
        mClOperateUserBottomView = view.findViewById(R.id.mClOperateUserBottomView)
        mOperateUserRecyclerView = view.findViewById(R.id.mOperateUserRecyclerView)
        mClOperateUserOperateView = view.findViewById(R.id.mClOperateUserOperateView)
        mTvOperateUserOperateTitleView = view.findViewById(R.id.mTvOperateUserOperateTitleView)
        mRvOperateUserOperateTabView = view.findViewById(R.id.mRvOperateUserOperateTabView)
        mFlOperateUserVipGiftView = view.findViewById(R.id.mFlOperateUserVipGiftView)
        mLlOperateUserVipGiftView = view.findViewById(R.id.mLlOperateUserVipGiftView)
        mTvTopConversation = view.findViewById(R.id.mTvTopConversation)
        line0 = view.findViewById(R.id.line0)
        line1 = view.findViewById(com.net.ping.R.id.line1)
        line2 = view.findViewById(R.id.line2)
        mTvOperateUserReportView = view.findViewById(R.id.mTvOperateUserReportView)
        mTvOperateUserShieldView = view.findViewById(R.id.mTvOperateUserShieldView)
        mTvOperateUserAddBlackView = view.findViewById(R.id.mTvOperateUserAddBlackView)
        mLlOperateUserInputBar = view.findViewById(R.id.mLlOperateUserInputBar)
        mEtOperateUserInputView = view.findViewById(R.id.mEtOperateUserInputView)
        mTvOperateUserInputConfirm = view.findViewById(R.id.mTvOperateUserInputConfirm)
        mIvOperateUserLoading = view.findViewById(R.id.mIvOperateUserLoading)
        mLlGroupAdminView = view.findViewById(R.id.mLlGroupAdminView)
        mTvGroupAdmin = view.findViewById(R.id.mTvGroupAdmin)
        lineAdmin = view.findViewById(R.id.lineAdmin)
        mLlGroupTitle = view.findViewById(R.id.mLlGroupTitle)
        mTvHint = view.findViewById(R.id.mTvHint)

        //相关配置
        mRvOperateUserOperateTabView!!.apply {
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(GridDecoration(DipPxConversion.dip2px(10f), 0, false, 1))
            adapter = mAdapter
        }

        //监听
        mFlOperateUserRoot?.setOnClickListener(mOnBaseClickListener)
        mFlOperateUserVipGiftView?.setOnClickListener(mOnBaseClickListener)
        mTvTopConversation?.setOnClickListener(mOnBaseClickListener)
        mTvOperateUserReportView?.setOnClickListener(mOnBaseClickListener)
        mTvOperateUserShieldView?.setOnClickListener(mOnBaseClickListener)
        mTvOperateUserAddBlackView?.setOnClickListener(mOnBaseClickListener)
        mTvOperateUserInputConfirm?.setOnClickListener(mOnBaseClickListener)
        mTvGroupAdmin?.setOnClickListener(mOnBaseClickListener)
        mLlGroupTitle?.setOnClickListener(mOnBaseClickListener)
        // Caps the custom duration at 7 characters, so at most 9999999 can be typed.
        mEtOperateUserInputView?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(7))
        // Confirms on the key-up of Enter and returns true for both its down and up events, so the
        // edit text does not also handle Enter. Other keys pass through.
        mEtOperateUserInputView?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                callbackConfirm()
            }
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_ENTER
        }

        // Each mType decides which fixed rows show and whether setTopActionBar runs. The room and
        // guess types additionally require a room manager or a shared voice room.
        when (mType) {
            TYPE_ROOM, TYPE_USER_PAGE -> {
                if (currentNullableInstance == null) {
                    mOperateUserRecyclerView?.visibility = View.GONE
                } else {
                    // Tiles appear when the target is in a duet, or when the caller has manager
                    // permission in a VoiceChat or Normal room with a room id; otherwise the row
                    // stays hidden.
                    if (normalRoomDuetInformationEntity != null
                            || (hasManagerPermission && (mRoomType == RoomConfig.RoomTypeEnum.VoiceChat || mRoomType == RoomConfig.RoomTypeEnum.Normal) && !TextUtils.isEmpty(mRoomId))) {
                        mOperateUserRecyclerView?.visibility = View.VISIBLE
                        setTopActionBar()
                    } else {
                        mOperateUserRecyclerView?.visibility = View.GONE
                    }
                }
                mTvOperateUserShieldView?.visibility = View.GONE
            }
            TYPE_CHAT -> {
                mOperateUserRecyclerView?.visibility = View.GONE
                mTvOperateUserShieldView?.visibility = View.VISIBLE
                mTvOperateUserShieldView?.setText(if (hasShieldMsg) R.string.private_chat_out_blacklist else R.string.private_chat_in_blacklist)
                // CONVERSATION_TOP_UNAVAILABLE hides both the pin row and its divider. The other
                // two states show them with the matching label.
                if (mTopConversationState == CONVERSATION_TOP_UNAVAILABLE) {
                    mTvTopConversation?.visibility = View.GONE
                    line0?.visibility = View.GONE
                } else if (mTopConversationState == CONVERSATION_IS_TOP) {
                    mTvTopConversation?.run {
                        setText(R.string.cancel_top)
                        visibility = View.VISIBLE
                        line0?.visibility = View.VISIBLE
                    }
                } else if (mTopConversationState == CONVERSATION_NOT_TOP) {
                    mTvTopConversation?.run {
                        setText(R.string.private_chat_top_conversation)
                        visibility = View.VISIBLE
                        line0?.visibility = View.VISIBLE
                    }
                }
            }
            TYPE_GUESS -> {
                mTvOperateUserShieldView?.visibility = View.GONE
                if(isInSameChatVoiceRoom){
                    mOperateUserRecyclerView?.visibility = View.VISIBLE
                    setTopActionBar()
                }else{
                    mOperateUserRecyclerView?.visibility = View.GONE
                }
            }
            TYPE_GROUP->{
                val settingEntity = chatGroupMemberSettingsEntity
                mTvOperateUserShieldView?.visibility = View.GONE
                mOperateUserRecyclerView?.visibility = View.GONE

                if(settingEntity != null){
                    val selfMember = settingEntity.currentUser
                    val userMember = settingEntity.targetUserInfo

                    // The row stays hidden if either role is missing. Example: a deputy acting on
                    // a member gets tiles; a deputy on another deputy or on the owner, any member,
                    // or any visitor on either side gets none; the owner always gets them.
                    if(userMember != null && selfMember != null){
                        val selfUserRole = FamilyConfig.MemberRole.look(selfMember.role)
                        val userRole = FamilyConfig.MemberRole.look(userMember.role)

                        if(selfUserRole == FamilyConfig.MemberRole.visitor || FamilyConfig.MemberRole.visitor == userRole){
                            //游客没权限
                        }else if(selfUserRole == FamilyConfig.MemberRole.Owner){
                            setTopActionBar()
                        }else if(userRole == selfUserRole || userRole == FamilyConfig.MemberRole.Owner || selfUserRole == FamilyConfig.MemberRole.Member){
                            //成员没权限，副族长不能操作族长和其他副族长
                        }else{
                            setTopActionBar()
                        }
                    }
                }
            }

            // Group member view hides every personal row and shows only the tiles.
            TYPE_GROUP_MEMBER ->{
                mLlOperateUserVipGiftView?.visibility = View.GONE
                mFlOperateUserVipGiftView?.visibility = View.GONE
                mTvTopConversation?.visibility = View.GONE
                mTvOperateUserShieldView?.visibility = View.GONE
                mTvOperateUserReportView?.visibility = View.GONE
                mOperateUserRecyclerView?.visibility = View.GONE
                line1?.visibility = View.GONE
                line2?.visibility = View.GONE
                mTvOperateUserAddBlackView?.visibility = View.GONE

                setTopActionBar()
            }

            // Family member view also hides the personal rows and shows the admin/title block,
            // whose contents initFamilyOperated fills from the two roles.
            TYPE_FAMILY_MEMBER ->{
                mLlOperateUserVipGiftView?.visibility = View.GONE
                mFlOperateUserVipGiftView?.visibility = View.GONE
                mTvTopConversation?.visibility = View.GONE
                mTvOperateUserShieldView?.visibility = View.GONE
                mTvOperateUserReportView?.visibility = View.GONE
                mOperateUserRecyclerView?.visibility = View.GONE
                line1?.visibility = View.GONE
                line2?.visibility = View.GONE
                mTvOperateUserAddBlackView?.visibility = View.GONE
                mLlGroupAdminView?.visibility = View.VISIBLE

                initFamilyOperated()
            }
        }
        // Runs for every type, so the blacklist label always matches hasBlockAdd even where the
        // row is hidden.
        setUserBlock(hasBlockAdd)
        if(mType != TYPE_GROUP_MEMBER && mType != TYPE_FAMILY_MEMBER){
            //首次布局完成后固定底部面板高度
            mNsvOperateUserBottomView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val bottomView = mNsvOperateUserBottomView
                    if (bottomView != null && bottomView.height > 0) {
                        bottomView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        (bottomView.layoutParams as FrameLayout.LayoutParams).height = bottomView.height
                        bottomView.requestLayout()
                    }
                }
            })
        }
    }

    /**
     * With no target, the dialog dismisses. An owner on themselves sees only the title row. An
     * owner on anyone else also gets a deputy toggle, labelled cancel when the target is a Deputy,
     * and the tiles. A deputy always sees the title row and gets tiles only when the target is
     * neither a deputy nor the owner. Other roles see nothing extra.
     */
    private fun initFamilyOperated() {
        if(operatedFamilyUser == null){
            dismiss()
            return
        }
        val role = FamilyConfig.MemberRole.look(operatedFamilyUser?.userFamilyInfo?.role)
        if(mCurrentRole == FamilyConfig.MemberRole.Owner){
            if(mCurrentRole == role){
                mLlGroupTitle?.visibility = View.VISIBLE
                // The hint shows until titles are unlocked and names the target level, for example
                // a titleTargetLevel of 5 is formatted into the unlock string.
                mTvHint?.visibility = if(hasUnlockTitle) View.GONE else View.VISIBLE
                mTvHint?.text = mTvHint?.context?.getString(R.string.family_member_list_set_to_nameplate_unlock,titleTargetLevel)
            }else{
                mTvGroupAdmin?.visibility = View.VISIBLE
                lineAdmin?.visibility = View.VISIBLE
                mLlGroupTitle?.visibility = View.VISIBLE
                mTvHint?.visibility = if(hasUnlockTitle) View.GONE else View.VISIBLE
                mTvHint?.text = mTvHint?.context?.getString(R.string.family_member_list_set_to_nameplate_unlock,titleTargetLevel)
                mTvGroupAdmin?.text = mTvGroupAdmin?.context?.getString(if(role == FamilyConfig.MemberRole.Deputy) R.string.family_member_list_cancel_to_deputy else R.string.family_member_list_set_to_deputy)
                setTopActionBar()
            }
        }else if(mCurrentRole == FamilyConfig.MemberRole.Deputy){
            if(mCurrentRole == role){
                mLlGroupTitle?.visibility = View.VISIBLE
                mTvHint?.visibility = if(hasUnlockTitle) View.GONE else View.VISIBLE
                mTvHint?.text = mTvHint?.context?.getString(R.string.family_member_list_set_to_nameplate_unlock,titleTargetLevel)
            }else{
                mLlGroupTitle?.visibility = View.VISIBLE
                mTvHint?.visibility = if(hasUnlockTitle) View.GONE else View.VISIBLE
                mTvHint?.text = mTvHint?.context?.getString(R.string.family_member_list_set_to_nameplate_unlock,titleTargetLevel)
                if(role != FamilyConfig.MemberRole.Owner){
                    setTopActionBar()
                }
            }
        }
    }

    /**
     * Collects tiles for the current context into a list. If it stays empty the row is hidden;
     * otherwise the grid is given one column per tile and one click handler for all tiles.
     */
    private fun setTopActionBar() {
        val list: MutableList<UserMoreOperateEntity> = ArrayList<UserMoreOperateEntity>()
        if(mType == TYPE_FAMILY_MEMBER){
            // Family tiles: mute, built from the target's mutedTime and added only from chat, then
            // a family kick.
            operatedFamilyUser?.run {
                if(isFormChat){
                    list.add(buildForbidMuteEntity(mutedTime.toLong()))
                }
                list.add(buildKickOutFamilyEntity())
            }
        }else if(mType == TYPE_GROUP_MEMBER){
            operatedUser?.userGroupInfo?.run {
                list.add(buildForbidMuteEntity(mutedTime.toLong()))
                list.add(buildKickOutGroupEntity())
            }
        }else if (mType == TYPE_GROUP) {
            // Group tiles: mute, then a kick labelled for families (groupType 1) or groups (2).
            // Other groupType values give a mute tile alone.
            chatGroupMemberSettingsEntity?.targetUserInfo?.run {
                list.add(buildForbidMuteEntity(mutedTime.toLong()))
                if(chatGroupUserPanelEntity?.groupType == 1){
                    list.add(buildKickOutFamilyEntity())
                }else if(chatGroupUserPanelEntity?.groupType == 2){
                    list.add(buildKickOutGroupEntity())
                }
            }

        } else if (mRoomType == RoomConfig.RoomTypeEnum.VoiceChat || mType == TYPE_GUESS) {

            val userId: Int = BaseUserConfig.ins().userIdInt
            val voiceChatRoomManager = currentVoiceChatNullableInstance
            if (voiceChatRoomManager != null) {
                mRoomId = voiceChatRoomManager.provideRoomId()
                val roomPlayMode = voiceChatRoomManager.configurationManager.roomPlayMode
                // In Chat mode, only a caller with manage permission over the target gets tiles: a
                // mic ban toggle if the target is on a seat, remove-from-mic when member info
                // exists, and a kick.
                if (roomPlayMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    mOperateUserRecyclerView?.visibility = View.VISIBLE
                    if (voiceChatRoomManager.provideConsole().member()
                                    .hasManagePermission(userId, mUserIdByInt)) {
                        if (voiceChatRoomManager.isCurrentMemberOrExclusive(mUserIdByInt)) {
                            isCurrentUserForbiddenMic = voiceChatRoomManager.isCurrentUserForbiddenMic(mUserIdByInt)
                            list.add(buildForbidMicGuessEntity(isCurrentUserForbiddenMic))
                            if(chatRoomMemberInformationEntity != null){
                                list.add(buildRemoveFromMicEntity())
                            }
                            list.add(buildKickOutRoomEntity())
                        } else {
                            if(chatRoomMemberInformationEntity != null){
                                list.add(buildRemoveFromMicEntity())
                            }
                            list.add(buildKickOutRoomEntity())
                        }
                    } else {
                        mOperateUserRecyclerView?.visibility = View.GONE
                    }
                } else if (roomPlayMode !== VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown) {
                    mOperateUserRecyclerView?.visibility = View.VISIBLE
                    val hasManagePermission = voiceChatRoomManager.provideConsole().member()
                            .hasManagePermission(userId, mUserIdByInt)
                    if (hasManagePermission && !voiceChatRoomManager.isCurrentMemberOrExclusive(userId)
                            && voiceChatRoomManager.isCurrentMemberOrExclusive(mUserIdByInt)) {
                        //房主拥有管理权限，禁麦、禁言功能只对台上成员有效。
                        isCurrentUserForbiddenMic = voiceChatRoomManager.isCurrentUserForbiddenMic(mUserIdByInt)
                        list.add(buildForbidMicGuessEntity(isCurrentUserForbiddenMic))
                        if(chatRoomMemberInformationEntity != null){
                            list.add(buildRemoveFromMicEntity())
                        }
                        list.add(buildKickOutRoomEntity())
                    } else if (hasManagePermission && voiceChatRoomManager.isCurrentMemberOrExclusive(
                                    userId) && voiceChatRoomManager.isCurrentMemberOrExclusive(mUserIdByInt)) {
                        isCurrentUserForbiddenMic = voiceChatRoomManager.isCurrentUserForbiddenMic(mUserIdByInt)
                        list.add(buildForbidMicGuessEntity(isCurrentUserForbiddenMic))
                        isCurrentUserMute = voiceChatRoomManager.isCurrentUserMute(mUserIdByInt)
                        list.add(buildForbidMuteGuessEntity(isCurrentUserMute))
                        if(chatRoomMemberInformationEntity != null){
                            list.add(buildRemoveFromMicEntity())
                        }
                        list.add(buildKickOutRoomEntity())
                    } else if (hasManagePermission && !voiceChatRoomManager.isCurrentMemberOrExclusive(
                                    mUserIdByInt)) {
                        if(chatRoomMemberInformationEntity != null){
                            list.add(buildRemoveFromMicEntity())
                        }
                        list.add(buildKickOutRoomEntity())
                    } else if (!hasManagePermission && voiceChatRoomManager.isCurrentMemberOrExclusive(
                                    userId) && voiceChatRoomManager.isCurrentMemberOrExclusive(mUserIdByInt)) {
                        isCurrentUserMute = voiceChatRoomManager.isCurrentUserMute(mUserIdByInt)
                        list.add(buildForbidMuteGuessEntity(isCurrentUserMute))
                        if(chatRoomMemberInformationEntity != null){
                            list.add(buildRemoveFromMicEntity())
                        }
                    } else {
                        mOperateUserRecyclerView?.visibility = View.GONE
                    }
                } else {
                    mOperateUserRecyclerView?.visibility = View.GONE
                }
            }
        } else {
            // Normal rooms. Managers with a room id get mute and song tiles seeded from mSettings
            // (0 if it is null), remove-from-mic for a duet, and kick. Others get only
            // remove-from-mic for a duet.
            if (mRoomType == RoomConfig.RoomTypeEnum.Normal) {
                if (hasManagerPermission && !TextUtils.isEmpty(mRoomId)) {
                    val buildForbidMuteEntity1 = mSettings?.run { buildForbidMuteEntity(disabledChatTime) }?:buildForbidMuteEntity(0)
                    list.add(buildForbidMuteEntity1)
                    val buildForbidMuteEntity2 = mSettings?.run { buildForbidSongEntity(disabledMicTime) }?:buildForbidSongEntity(0)
                    list.add(buildForbidMuteEntity2)
                    if(normalRoomDuetInformationEntity != null){
                        list.add(buildRemoveFromMicEntity())
                    }
                    list.add(buildKickOutRoomEntity())
                } else {
                    if(normalRoomDuetInformationEntity != null){
                        list.add(buildRemoveFromMicEntity())
                    }
                }
            }
        }
        val recyclerView = mOperateUserRecyclerView
        if (recyclerView != null) {
            // Once the tile row is laid out with a height, the bottom scroll view is asked to lay
            // out again, then the listener removes itself.
            recyclerView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (recyclerView.height > 0) {
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        mNsvOperateUserBottomView?.requestLayout()
                    }
                }
            })
        }
        if (list.size > 0) {
            mOperateUserRecyclerView?.run {
                visibility = View.VISIBLE
                // The span count equals the tile count; for example, three tiles give three equal
                // columns.
                layoutManager = GridLayoutManager(provideActivity(), list.size)
                adapter = mOperateUserDialogAdapter
            }
            mOperateUserDialogAdapter.setOperateListener(object : OperateUserDialogAdapter.IOperateListener{
                override fun onClickItem(userMoreOperateEntity: UserMoreOperateEntity) {
                    userMoreOperateEntity.apply {
                        when {
                            // Shows loading and sends allow or forbid based on the cached flag;
                            // mUserVoiceSettingsForbidListener hides the loading and flips the
                            // flag. With an empty mRoomId, no request is sent.
                            type == UserMoreOperateEnum.FORBID_MIC_GUESS.type -> {
                                mIvOperateUserLoading?.visibility = View.VISIBLE
                                if (!TextUtils.isEmpty(mRoomId)) {
                                    if (isCurrentUserForbiddenMic) {
                                        mUserSettingsData.requestGuessAllowMic(mRoomId, mUserId)
                                    } else {
                                        mUserSettingsData.requestGuessForbidMic(mRoomId, mUserId)
                                    }
                                }
                            }
                            // Mode check first: rooms whose play mode does not support the audio
                            // blacklist only toast. Otherwise a seated target is added to or
                            // removed from the voice blacklist locally, and the tile is rebuilt
                            // from the new flag.
                            type == UserMoreOperateEnum.FORBID_MUTE_GUESS.type -> {
                                val voiceChatRoomManager: VoiceChatRoomManager? = currentVoiceChatNullableInstance
                                if (voiceChatRoomManager != null) {
                                    if (!voiceChatRoomManager.configurationManager.roomPlayMode.supportAudioBlacklist) {
                                        ToastUtils.showText(R.string.voice_chat_room_not_supported_mode)
                                        return
                                    }
                                    if (voiceChatRoomManager.isCurrentMemberOrExclusive(mUserIdByInt)) {
                                        if (isCurrentUserMute) {
                                            isCurrentUserMute = false
                                            voiceChatRoomManager.removeFromBlacklist(mUserIdByInt)
                                        } else {
                                            isCurrentUserMute = true
                                            voiceChatRoomManager.addToVoiceBlacklist(mUserIdByInt)
                                        }
                                        refreshVoiceChatRoomMuteInfo(isCurrentUserMute)
                                    }
                                }
                            }
                            // In every type, a target who is already banned (CommonUtils.isBan on
                            // the muted time) gets a confirm dialog to lift the mute. Otherwise
                            // mChooseType becomes mute and the preset duration grid opens.
                            type == UserMoreOperateEnum.FORBID_MUTE_ROOM.type -> {
                                if(mType == TYPE_FAMILY_MEMBER){
                                    var mutedTime = operatedFamilyUser?.mutedTime ?: return
                                    val userId = operatedFamilyUser?.user?.userId ?: return
                                    if(CommonUtils.isBan(mutedTime.toLong())){
                                        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), R.string.confirm_release_shut_up, R.string.confirm, {
                                            mUserSettingsData.requestGroupAllowChat(userId,groupId)
                                        }, R.string.cancel, null).show()
                                    }else {
                                        mChooseType = mChooseTypeMute
                                        showOperate(R.string.operate_user_choose_mute_time,mMuteOrForbiddenSongDatas as ArrayList<KickedOutRoomEntity>)
                                    }
                                }else if(mType == TYPE_GROUP_MEMBER){
                                    val role = operatedUser?.userGroupInfo ?: return
                                    val userId = operatedUser?.user?.userId ?: return
                                    if(CommonUtils.isBan(role.mutedTime.toLong())){
                                        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), R.string.confirm_release_shut_up, R.string.confirm, {
                                            mUserSettingsData.requestGroupAllowChat(userId,groupId)
                                        }, R.string.cancel, null).show()
                                    }else {
                                        mChooseType = mChooseTypeMute
                                        showOperate(R.string.operate_user_choose_mute_time,mMuteOrForbiddenSongDatas as ArrayList<KickedOutRoomEntity>)
                                    }
                                }else if(mType == TYPE_GROUP){
                                    val panelEntity = chatGroupUserPanelEntity ?: return
                                    val user = chatGroupMemberSettingsEntity?.targetUserInfo ?: return
                                    if(CommonUtils.isBan(user.mutedTime.toLong())){
                                        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), R.string.confirm_release_shut_up, R.string.confirm, {
                                            mUserSettingsData.requestGroupAllowChat(panelEntity.targetUserId,panelEntity.groupId)
                                        }, R.string.cancel, null).show()
                                    }else {
                                        mChooseType = mChooseTypeMute
                                        showOperate(R.string.operate_user_choose_mute_time,mMuteOrForbiddenSongDatas as ArrayList<KickedOutRoomEntity>)
                                    }
                                }else{
                                    mSettings?.run {
                                        if (CommonUtils.isBan(disabledChatTime)) {
                                            DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), R.string.confirm_release_shut_up, R.string.confirm, {
                                                mUserSettingsData.requestAllowChat(mUserId, mRoomId)
                                            }, R.string.cancel, null).show()
                                        } else {
                                            mChooseType = mChooseTypeMute
                                            showOperate(R.string.operate_user_choose_mute_time,mMuteOrForbiddenSongDatas as ArrayList<KickedOutRoomEntity>)
                                        }
                                    }
                                }
                            }
                            // Same pattern for singing bans, using disabledMicTime: lift after
                            // confirmation, or open the duration grid in forbidden-song mode.
                            // Nothing happens when mSettings is null.
                            type == UserMoreOperateEnum.FORBID_SONG_ROOM.type -> {
                                mSettings?.apply {
                                    if (CommonUtils.isBan(disabledMicTime)) {
                                        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), R.string.confirm_ban_song, R.string.confirm, {
                                            //确定解除禁麦
                                            mUserSettingsData.requestAllowMic(mUserId, mRoomId)
                                        }, R.string.cancel, null).show()
                                    } else {
                                        mChooseType = mChooseTypeForbiddenSong
                                        showOperate(R.string.operate_user_choose_prohibit_song_time,mMuteOrForbiddenSongDatas as ArrayList<KickedOutRoomEntity>)
                                    }
                                }
                            }
                            // Confirmation, request and tile removal are handled by
                            // onRemoveFromMic and the two under-mic listeners.
                            type == UserMoreOperateEnum.REMOVE_FROM_MIC.type -> {
                                onRemoveFromMic()
                            }
                            // All three kick builders share this type, so mType, not the tile
                            // label, decides the flow.
                            type == UserMoreOperateEnum.KICK_OUT_ROOM.type -> {
                                when (mType) {
                                    TYPE_GROUP ->{
                                        val panelEntity = chatGroupUserPanelEntity ?: return
                                        val user = panelEntity.user ?: return
                                        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), resources.getString(R.string.group_setting_dissolve_tips,user.nickname),
                                                R.string.confirm, {
                                            // Family-type groups kick through the family endpoint
                                            // only when familyId is not -1; any other groupType
                                            // uses the group endpoint with the panel's groupId.
                                            if(panelEntity.groupType == 1){
                                                if(panelEntity.familyId != -1){
                                                    mUserSettingsData.requestFamilyKickOut(user.userIdString,panelEntity.familyId)
                                                }
                                            }else{
                                                mUserSettingsData.requestKickOut(user.userIdString,panelEntity.groupId)
                                            }
                                        }, R.string.cancel, null).show()
                                    }
                                    TYPE_GROUP_MEMBER ->{
                                        val user = operatedUser?.user ?: return
                                        val userId = operatedUser?.user?.userId ?: return
                                        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), resources.getString(R.string.group_setting_dissolve_tips,user.nickname),
                                                R.string.confirm, {
                                            mUserSettingsData.requestKickOut(userId.toString(),groupId)
                                        }, R.string.cancel, null).show()
                                    }
                                    // No request here; the family listener handles the kick.
                                    TYPE_FAMILY_MEMBER ->{
                                        mFamilyMemberOperatorListener?.onKickOutClick()
                                    }
                                    else ->{
                                        // Room kicks load their duration options once. After a
                                        // successful non-empty load, they come from mKickOutDatas.
                                        // An empty result only hides the loading; a failure also
                                        // toasts the message.
                                        mChooseType = mChooseTypeKickedOut
                                        if (CollectionUtils.isEmpty(mKickOutDatas)) {
                                            mIvOperateUserLoading?.visibility = View.VISIBLE
                                            mRoomInfoData.getKickedOutInfo(object : RoomInfoData.KickOutTimeCallback {
                                                override fun onSucceed(kickOutDatas: List<KickedOutRoomEntity>?) {
                                                    mIvOperateUserLoading?.visibility = View.GONE
                                                    mKickOutDatas = kickOutDatas
                                                    if (!CollectionUtils.isEmpty(kickOutDatas)) {
                                                        showOperate(R.string.operate_user_choose_prohibit_room_time, kickOutDatas as ArrayList<KickedOutRoomEntity>)
                                                    }
                                                }

                                                override fun onFailed(errno: Int, errMsg: String?) {
                                                    mIvOperateUserLoading?.visibility = View.GONE
                                                    ToastUtils.showText(errMsg)
                                                }
                                            }, getSource())
                                        } else {
                                            showOperate(R.string.operate_user_choose_prohibit_room_time,mKickOutDatas as ArrayList<KickedOutRoomEntity>)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
            // The data is handed over after the click listener is registered, so every bound tile
            // already reaches the handler.
            mOperateUserDialogAdapter.setData(list)
        } else {
            mOperateUserRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * Mic ban tile. When banned, it shows the red outline, mic-on icon, unban title and red text;
     * otherwise the plain style with the ban title.
     */
    private fun buildForbidMicGuessEntity(isCurrentUserForbiddenMic: Boolean): UserMoreOperateEntity {
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.FORBID_MIC_GUESS.type)
        entity.isForbiddenMic = isCurrentUserForbiddenMic
        entity.backgroundRes = if (isCurrentUserForbiddenMic ) R.drawable.shape_solid_white_stroke_main_red_radius_10dp else R.drawable.shape_solid_white_radius_10dp
        entity.iconRes = if (isCurrentUserForbiddenMic ) R.drawable.public_personal_more_icn_mike_on else R.drawable.public_personal_more_icn_mike_off
        entity.titleRes = if (isCurrentUserForbiddenMic ) R.string.user_panel_guess_room_unban else R.string.user_panel_guess_room_ban
        entity.titleColorRes = if (isCurrentUserForbiddenMic ) R.color.main_red else R.color.yc_80b
        return entity
    }

    /**
     * Voice mute tile. When muted, it shows the red style and the cancel title. Otherwise it picks
     * the "mute her" or "mute him" title from mUserInfo.isFemale, with "him" also used when
     * mUserInfo is null.
     */
    private fun buildForbidMuteGuessEntity(isMute: Boolean): UserMoreOperateEntity {
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.FORBID_MUTE_GUESS.type)
        entity.backgroundRes = if (!isMute) R.drawable.shape_solid_white_radius_10dp else R.drawable.shape_solid_white_stroke_main_red_radius_10dp
        entity.iconRes = if (!isMute) R.drawable.public_personal_more_icn_mute_off else R.drawable.public_personal_more_icn_mute_on

        val titleRes : Int = if(isMute){
            R.string.user_panel_guess_room_mute_cancel
        }else{
            if (mUserInfo?.isFemale == true) {
                R.string.user_panel_guess_room_mute_her
            } else {
                R.string.user_panel_guess_room_mute_him
            }
        }
        entity.setTitleRes(titleRes)
        entity.titleColorRes = if (isMute) R.color.main_red else R.color.yc_80b
        return entity
    }

    /**
     * Remove-from-mic tile with a fixed style; its type is what the under-mic listeners remove.
     */
    private fun buildRemoveFromMicEntity(): UserMoreOperateEntity {
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.REMOVE_FROM_MIC.type)
        entity.backgroundRes = R.drawable.shape_solid_white_radius_10dp
        entity.iconRes = R.drawable.public_personal_more_icn_grab
        entity.setTitleRes(R.string.room_duet_remove_from_mic)
        entity.titleColorRes = R.color.yc_80b
        return entity
    }

    /**
     * 构建禁歌
     *
     * @param banMicOffsetTime 禁麦的时间
     * @return UserMoreOperateEntity
     */
    private fun buildForbidSongEntity(banMicOffsetTime: Long): UserMoreOperateEntity {
        // All four style fields follow CommonUtils.isBan on the given time. The description shows
        // the minutes left from TimeFormat while banned, and is empty when not banned or when the
        // tile row has no context.
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.FORBID_SONG_ROOM.type)
        entity.backgroundRes = if (!CommonUtils.isBan(banMicOffsetTime)) R.drawable.shape_solid_white_radius_10dp else R.drawable.shape_solid_white_stroke_main_red_radius_10dp
        entity.iconRes = if (!CommonUtils.isBan(banMicOffsetTime)) R.drawable.public_personal_more_icn_song_off else R.drawable.public_personal_more_icn_song_on
        entity.setTitleRes(if (!CommonUtils.isBan(banMicOffsetTime)) R.string.ban_song else R.string.release_ban_song)
        entity.titleColorRes = if (!CommonUtils.isBan(banMicOffsetTime)) R.color.yc_80b else R.color.main_red
        entity.desc = if (CommonUtils.isBan(banMicOffsetTime)) mOperateUserRecyclerView?.context?.getString(R.string.operate_user_hint_min, TimeFormat.getTimeLeftInMinutes(banMicOffsetTime))?:"" else ""
        return entity
    }

    /**
     * 构建禁言
     *
     * @param banTalkOffsetTime 禁言的时间
     * @return UserMoreOperateEntity
     */
    private fun buildForbidMuteEntity(banTalkOffsetTime: Long): UserMoreOperateEntity {
        // Same rules as the song tile, but for chat bans and with the shut-up / release titles.
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.FORBID_MUTE_ROOM.type)
        entity.backgroundRes = if (!CommonUtils.isBan(banTalkOffsetTime)) R.drawable.shape_solid_white_radius_10dp else R.drawable.shape_solid_white_stroke_main_red_radius_10dp
        entity.iconRes = if (!CommonUtils.isBan(banTalkOffsetTime)) R.drawable.public_personal_more_icn_mute_off else R.drawable.public_personal_more_icn_mute_on
        entity.setTitleRes(if (!CommonUtils.isBan(banTalkOffsetTime)) R.string.shut_up else R.string.release_shut_up)
        entity.titleColorRes = if (!CommonUtils.isBan(banTalkOffsetTime)) R.color.yc_80b else R.color.main_red
        entity.desc = if (CommonUtils.isBan(banTalkOffsetTime)) mOperateUserRecyclerView?.context?.getString(R.string.operate_user_hint_min, TimeFormat.getTimeLeftInMinutes(banTalkOffsetTime))?:"" else ""
        return entity
    }

    /**
     * 构建踢出房间
     *
     * @return UserMoreOperateEntity
     */
    private fun buildKickOutRoomEntity(): UserMoreOperateEntity {
        // The three kick tiles differ only in their title: room, group or family.
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.KICK_OUT_ROOM.type)
        entity.backgroundRes = R.drawable.shape_solid_white_radius_10dp
        entity.iconRes = R.drawable.public_personal_more_icn_kick
        entity.setTitleRes(R.string.kick_out_room)
        entity.titleColorRes = R.color.yc_80b
        return entity
    }

    private fun buildKickOutGroupEntity(): UserMoreOperateEntity {
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.KICK_OUT_ROOM.type)
        entity.backgroundRes = R.drawable.shape_solid_white_radius_10dp
        entity.iconRes = R.drawable.public_personal_more_icn_kick
        entity.setTitleRes(R.string.group_remove)
        entity.titleColorRes = R.color.yc_80b
        return entity
    }

    private fun buildKickOutFamilyEntity(): UserMoreOperateEntity {
        val entity = UserMoreOperateEntity(UserMoreOperateEnum.KICK_OUT_ROOM.type)
        entity.backgroundRes = R.drawable.shape_solid_white_radius_10dp
        entity.iconRes = R.drawable.public_personal_more_icn_kick
        entity.setTitleRes(R.string.family_member_list_kick_family)
        entity.titleColorRes = R.color.yc_80b
        return entity
    }

    /**
     * Shows the duration panel titled strRes and loads the given entries into mAdapter.
     * mChooseType must already be set, since the grid click dispatches on it.
     */
    fun showOperate(strRes: Int, mDatas: ArrayList<KickedOutRoomEntity>) {
        mClOperateUserOperateView?.visibility = View.VISIBLE
        mTvOperateUserOperateTitleView?.setText(strRes)
        mAdapter.setData(mDatas)
    }

    /**
     * A duration of -1 switches the confirmation text to the blacklist variant. Voice chat and
     * guess rooms call the guess-room kick, others the normal room kick. Either way, nothing is
     * sent unless both user and room ids are non-empty.
     */
    fun kickOut(duration: Long) {
        val hintRes: Int = if (duration == -1L) {
            R.string.confirm_kick_out_black_list
        } else {
            R.string.confirm_kick_out
        }
        if (mRoomType == RoomConfig.RoomTypeEnum.VoiceChat || mType == TYPE_GUESS) {
            //语聊房踢出房间
            DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), hintRes, R.string.confirm, {
                if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mRoomId)) {
                    mRoomInfoData.onKickedOutGuessChatRoom(mUserId, mRoomId, duration, object : RoomInfoData.KickedOutRoomCallback {
                        override fun onSucceed() {
                            ToastUtils.showText(R.string.operate_user_successful_operation)
                        }

                        override fun onFailed(errno: Int, errMsg: String?) {
                            ToastUtils.showText(errMsg)
                        }
                    })
                }
            }, R.string.cancel, null).show()
        } else {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), hintRes, R.string.confirm, {
                if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mRoomId)) {
                    mRoomInfoData.onKickedOutRoom(mUserId, mRoomId, duration, object : RoomInfoData.KickedOutRoomCallback {
                        override fun onSucceed() {
                            ToastUtils.showText(R.string.operate_user_successful_operation)
                        }

                        override fun onFailed(errno: Int, errMsg: String?) {
                            ToastUtils.showText(errMsg)
                        }
                    })
                }
            }, R.string.cancel, null).show()
        }
    }

    /**
     * The confirmation text is formatted with the duration. Once confirmed, family, group member
     * and group types send a group ban to their own group id; every other type sends a room chat
     * ban. The duration is sent as a decimal string.
     */
    fun muteUser(duration: Long) {
        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), requireActivity().getString(R.string.operate_user_are_you_mute_user, duration), R.string.confirm, {
            when (mType) {
                TYPE_FAMILY_MEMBER ->{
                    val userId = operatedFamilyUser?.user?.userId
                    if (userId != null) {
                        mUserSettingsData.requestGroupForbidChat(userId, groupId,duration.toString())
                    }
                }
                TYPE_GROUP_MEMBER ->{
                    val userId = operatedUser?.user?.userId
                    if (userId != null) {
                        mUserSettingsData.requestGroupForbidChat(userId, groupId,duration.toString())
                    }
                }
                TYPE_GROUP -> {
                    chatGroupUserPanelEntity?.let { panelEntity ->
                        mUserSettingsData.requestGroupForbidChat(panelEntity.targetUserId, panelEntity.groupId,duration.toString())
                    }
                }
                else ->{
                    mUserSettingsData.requestForbidChat(mUserId, mRoomId, duration.toString())
                }
            }
        }, R.string.cancel, null).show()
    }

    /**
     * Singing bans exist only for rooms, so after confirmation this always sends a room mic ban
     * with the duration as a string.
     */
    fun prohibitSongUser(duration: Long) {
        DialogHint.make(DialogConfig.Type.Cancelable, 1, requireActivity(), requireActivity().getString(R.string.operate_user_are_you_prohibit_song_user, duration), R.string.confirm, {
            mUserSettingsData.requestForbidMic(mUserId, mRoomId, duration.toString())
        }, R.string.cancel, null).show()
    }

    /**
     * Empty input toasts and stops. Text that fails to parse leaves the value at 0 and ends with
     * the above-zero toast. A valid value closes the keyboard and goes to muteUser or
     * prohibitSongUser; other choose types do nothing after the keyboard closes.
     */
    private fun callbackConfirm() {
        var mInputContent = 0L
        try {
            val content = mEtOperateUserInputView?.text
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showText(R.string.time_no_empty)
                return
            }
            mInputContent = content.toString().trim().toLong()
        } catch (e: Exception) {
        }
        if (mInputContent == 0L) {
            ToastUtils.showText(R.string.must_above_zero)
            return
        }
        hindSoftInput()
        when (mChooseType) {
            mChooseTypeMute -> {
                //确认禁言时间
                muteUser(mInputContent)
            }
            mChooseTypeForbiddenSong -> {
                //确认禁麦时间
                prohibitSongUser(mInputContent)
            }
        }
    }

    /**
     * Does nothing without a live activity. Each call builds a fresh UserSettingsData and attaches
     * the duet or voice chat under-mic listener, with the duet taking precedence. With neither
     * entity, the dialog has empty text and its confirm sends nothing.
     */
    private fun onRemoveFromMic() {
        val activity = provideActivity() ?: return
        if (activity.isFinishing) {
            return
        }
        val userSettingsData = UserSettingsData(activity)
        val tips: String
        val userName = mUserInfo?.nickname
        if (normalRoomDuetInformationEntity != null ) {
            userSettingsData.setSingerUnderMicListener(mSingerUnderMicListener)
            tips = activity.getString(R.string.room_duet_remove_from_mic_tips, userName)
        } else if (chatRoomMemberInformationEntity != null) {
            userSettingsData.setChatRoomUnderMicListener(mChatRoomUnderMicListener)
            tips = activity.getString(R.string.chat_room_remove_from_mic_tips, userName)
        } else {
            tips = ""
        }
        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, tips, R.string.confirm, {
            val duetEntity = normalRoomDuetInformationEntity
            if (duetEntity != null) {
                duetEntity.run{
                    userSettingsData.requestSingerUnderMic(roomId, taskId, duetId, userName)
                }
            } else {
                chatRoomMemberInformationEntity?.run{
                    val vChatRoomConsole = currentVoiceChatNullableInstance?.provideConsole()
                    if (vChatRoomConsole != null) {
                        // The target counts as exclusive when the voice room console finds an
                        // exclusive seat for its id; the flag is passed along with the removal
                        // request.
                        val isExclusive = vChatRoomConsole.member().queryExclusiveByUserId(userId) != null
                        userSettingsData.requestChatRoomUnderMic(roomId, userId, seatIndex, playMode, userName, isExclusive)
                    }
                }
            }
        }, R.string.cancel, {}).show()
    }

    /**
     * Sets the blacklist row text to match the current state; nothing happens when the row view or
     * its context is missing.
     */
    private fun setUserBlock(hasBlockAdd: Boolean) {
        mTvOperateUserAddBlackView?.text = mTvOperateUserAddBlackView?.context?.getText(if (hasBlockAdd) R.string.operate_user_cancel_block else R.string.operate_user_block)
    }

    /**
     * When the input has focus, the keyboard is closed through that view; otherwise the general
     * close is used.
     */
    private fun hindSoftInput() {
        mEtOperateUserInputView?.apply {
            if (hasFocus()) {
                SoftKeyboardUtils.closeSoftKeyBoard(context, this)
            } else {
                SoftKeyboardUtils.closeSoftKeyBoard(context)
            }
        }
    }

    /**
     * 刷新语音房间禁言信息
     *
     * @param isMute 是否禁言
     */
    fun refreshVoiceChatRoomMuteInfo(isMute: Boolean) {
        isCurrentUserMute = isMute
        val entity = buildForbidMuteGuessEntity(isMute)
        mOperateUserDialogAdapter.refreshDataChanged(entity)
    }

    /**
     * Rebuilds the mic ban tile from the current flag after a mic ban response.
     */
    private fun refreshVoiceChatRoomForbidMic() {
        val entity = buildForbidMicGuessEntity(isCurrentUserForbiddenMic)
        mOperateUserDialogAdapter.refreshDataChanged(entity)
    }

    /**
     * Tags the kick-duration request with "chatRoom" for voice chat and guess rooms, and with an
     * empty string for others.
     */
    private fun getSource(): String {
        return if (mRoomType == RoomConfig.RoomTypeEnum.VoiceChat || mType == TYPE_GUESS) {
            "chatRoom"
        } else {
            ""
        }
    }

    /**
     * Closes the keyboard while the input view still exists, before the view hierarchy is torn
     * down.
     */
    override fun onDestroyView() {
        hindSoftInput()
        super.onDestroyView()
    }

    /**
     * Intentionally writes nothing to the bundle and does not call super.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        //不保存数据
    }

    override fun provideTag(): String {
        return "OperateUserDialogFragment"
    }

    @StyleRes
    override fun provideThemeStyle(): Int{
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    /**
     * Fixed style value read by the base dialog class.
     */
    override fun provideDialogFragmentStyle(): Int{
        return 2
    }


    /**
     * 设置聊天黑名单回调
     */
    interface IOnChatBlacklistListener {
        /**
         * 加入黑名单
         */
        fun addBlack(userId: Int)

        /**
         * 解除黑名单
         */
        fun unBlack(userId: Int)
    }

    /**
     * 设置接收消息回调
     */
    interface IOnChatShieldMsgListener {
        /**
         * 屏蔽消息
         */
        fun shieldMsg(userId: Int)

        /**
         * 取消屏蔽消息
         */
        fun unShieldMsg(userId: Int)
    }

    /**
     * 禁言操作回调
     */
    interface IOnOperateListener {
        /**
         * 禁言
         */
        fun onForbid(mutedTime: Long)

        /**
         * Called through mOnKickOutListener when a group or family kick request succeeds.
         */
        fun onKickOutSucceed()
    }

    /**
     * 家族成员操作回调
     */
    interface IFamilyMemberOperatorCallback {
        /**
         * 禁言
         */
        fun onForbid(mutedTime: Long)

        /**
         * Family kicks are delegated here instead of being requested by the dialog.
         */
        fun onKickOutClick()

        /**
         * Called by the admin row before the dialog dismisses.
         */
        fun onSetAminClick()

        /**
         * Called by the title row before the dialog dismisses.
         */
        fun onSetTitleClick()
    }

    companion object {
        /**
         * Values for "key_5", compared in the TYPE_CHAT setup and the pin click.
         */
        const val CONVERSATION_TOP_UNAVAILABLE = 0 //不可用
        const val CONVERSATION_IS_TOP = 1 //已置顶
        const val CONVERSATION_NOT_TOP = 2 //未置顶
        /**
         * Values for "key_3". The factories below set TYPE_ROOM, TYPE_GROUP, TYPE_GROUP_MEMBER,
         * TYPE_FAMILY_MEMBER and TYPE_GUESS.
         */
        private const val TYPE_ROOM = 0    //房间成员列表点头像打开
        private const val TYPE_CHAT = 1    //私聊详情页打开
        private const val TYPE_USER_PAGE = 2   //个人个人详情页
        private const val TYPE_GUESS = 3   //在游戏房点用户头像打开
        private const val TYPE_GROUP = 4   //群聊设置过来的话
        private const val TYPE_GROUP_MEMBER = 5
        private const val TYPE_FAMILY_MEMBER = 6

        /**
         * Values for mChooseType, used only inside the fragment.
         */
        private const val mChooseTypeMute = 0    //禁言
        private const val mChooseTypeForbiddenSong = 1   //禁歌
        private const val mChooseTypeKickedOut = 2   //踢出房间
        /**
         * Grid entry duration that opens the custom input; it matches the -2 entry in
         * mMuteOrForbiddenSongDatas.
         */
        private const val mCustomizeDuration = -2L  //自定义时长

        /**
         * 房间用户信息弹窗
         */
        @JvmStatic
        fun openMemberManagement(activity: FragmentActivity, mRoomId: String?, mOwnerUserId:String?, mUserInfo: BaseUserEntity?, mRelationShip: Int, mSettings: UserSettingEntity?, hasManagerPermission: Boolean = false, hasBlockAdd: Boolean = false, mChatBlacklistListener: IOnChatBlacklistListener? = null, source: String?, normalRoomDuetInformationEntity: NormalRoomDuetInformationEntity?, chatRoomMemberInformationEntity: ChatRoomMemberInformationEntity?): DialogHint {
            // Room entry point, setting TYPE_ROOM. Only the arguments bundle carries the data read
            // in onViewCreated; the blacklist listener is set as a field. The result is wrapped in
            // a DialogHint for the caller to show.
            val fragment = OperateUserDialogFragment().also { f ->
                f.setDependentActivity(activity)
                f.mChatBlacklistListener = mChatBlacklistListener
                val bundle = Bundle()
                bundle.putString("roomId", mRoomId)
                bundle.putString("room_owner_id", mOwnerUserId)
                bundle.putParcelable("base_user_entity", mUserInfo)
                bundle.putInt("relationShip", mRelationShip)
                bundle.putParcelable("user_settings", mSettings)
                bundle.putBoolean("key_1", hasManagerPermission)
                bundle.putBoolean("key_2", hasBlockAdd)
                bundle.putInt("key_3", TYPE_ROOM)
                bundle.putString("source", source)
                bundle.putParcelable("normal_room_duet_entity", normalRoomDuetInformationEntity)
                bundle.putParcelable("chat_room_member_entity", chatRoomMemberInformationEntity)
                f.arguments = bundle
            }
            return DialogHint.make(fragment)
        }

        @JvmStatic
        fun openGroupManagement(activity: FragmentActivity, settings: ChatGroupMemberSettingsEntity?, panelEntity: ChatGroupUserPanelEntity, listener: IOnChatBlacklistListener?,forbidListener:IOnOperateListener?): DialogHint {
            // Group chat entry point. The settings may be null, in which case no tiles are built.
            // Both listeners are assigned directly as fields.
            val fragment = OperateUserDialogFragment().also { f ->
                f.setDependentActivity(activity)
                f.mChatBlacklistListener = listener
                f.mChatForbidListener = forbidListener
                val bundle = Bundle()
                bundle.putParcelable("group_panel_setting", settings)
                bundle.putParcelable("group_panel_entity", panelEntity)
                bundle.putInt("key_3", TYPE_GROUP)
                f.arguments = bundle
            }
            return DialogHint.make(fragment)
        }

        @JvmStatic
        fun openGroupMemberManagement(activity: FragmentActivity, operatedUser: GroupMemberEntity?, groupId: String?,listener:IOnOperateListener?): DialogHint {
            // Group member entry point. The operated member is stored under "group_member" and
            // read back as GroupMemberEntity.
            val fragment = OperateUserDialogFragment().also { f ->
                f.setDependentActivity(activity)
                f.mChatForbidListener = listener
                val bundle = Bundle()
                bundle.putParcelable("group_member", operatedUser)
                bundle.putString("chat_group_id", groupId)
                bundle.putInt("key_3", TYPE_GROUP_MEMBER)
                f.arguments = bundle
            }
            return DialogHint.make(fragment)
        }

        fun openFamilyMemberManagement(activity: FragmentActivity, currentRole: FamilyConfig.MemberRole, operatedFamilyUser: FamilyMemberEntity?, groupId: String?, isFormChat: Boolean, titleTargetLevel: Int, hasUnlockTitle: Boolean, listener:IFamilyMemberOperatorCallback?): DialogHint {
            // Family entry point. The role, title level and unlock flag are fields rather than
            // arguments; only the member, group id and chat flag go in the bundle. It is not
            // @JvmStatic.
            val fragment = OperateUserDialogFragment().also { f ->
                f.setDependentActivity(activity)
                f.mFamilyMemberOperatorListener = listener
                f.mCurrentRole = currentRole
                f.titleTargetLevel = titleTargetLevel
                f.hasUnlockTitle = hasUnlockTitle
                val bundle = Bundle()
                bundle.putParcelable("group_member", operatedFamilyUser)
                bundle.putString("chat_group_id", groupId)
                bundle.putBoolean("is_from_chat", isFormChat)
                bundle.putInt("key_3", TYPE_FAMILY_MEMBER)
                f.arguments = bundle
            }
            return DialogHint.make(fragment)
        }

        /**
         * 在游戏房点头像查看用户信息框
         */
        @JvmStatic
        fun openGuessManagement(activity: FragmentActivity, mUserInfo: BaseUserEntity?, isInSameChatVoiceRoom: Boolean, mRelationShip: Int, hasBlockAdd: Boolean, mChatBlacklistListener: IOnChatBlacklistListener? = null, source: String?, normalRoomDuetInformationEntity: NormalRoomDuetInformationEntity?, chatRoomMemberInformationEntity: ChatRoomMemberInformationEntity?): OperateUserDialogFragment {
            // Guess-room entry point. Unlike the others, it returns the bare fragment instead of a
            // DialogHint. No room id is stored here, since setTopActionBar takes it from the voice
            // chat manager.
            val fragment = OperateUserDialogFragment().also { f ->
                f.setDependentActivity(activity)
                f.mChatBlacklistListener = mChatBlacklistListener
                val bundle = Bundle()
                bundle.putParcelable("base_user_entity", mUserInfo)
                bundle.putInt("relationShip", mRelationShip)
                bundle.putBoolean("key_2", hasBlockAdd)
                bundle.putInt("key_3", TYPE_GUESS)
                bundle.putString("source", source)
                bundle.putBoolean("key_6", isInSameChatVoiceRoom)
                bundle.putParcelable("normal_room_duet_entity", normalRoomDuetInformationEntity)
                bundle.putParcelable("chat_room_member_entity", chatRoomMemberInformationEntity)
                f.arguments = bundle
            }
            return fragment
        }
    }

    /**
     * Fixed priority reported through DialogHint.AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 200
    }
}
