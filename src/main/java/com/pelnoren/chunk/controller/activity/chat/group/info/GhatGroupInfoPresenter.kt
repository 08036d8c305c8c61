/*
 * Runs the chat-group info screen: it reads the group id and type from the launching intent, asks
 * the model for the group details, and passes results and later attribute changes to the view.
 * After each successful load, the inner subscriber is bound to several group attribute channels
 * and to the personal settings and role; those subscriptions stay queued until the view finishes.
 * User actions check the cached group, the personal role and groupStatus before they call the
 * model or the IM manager. These actions include renaming, changing the cover, muting, pinning,
 * opening notices, inviting, managing, and leaving or dissolving the group. A cover change goes
 * through the camera or album screen, comes back through handleActivityResult, is uploaded, and is
 * then sent to the model as a URL. onIViewReceivedIntent has to run before onIViewCreated, because
 * it sets the group id and registers the result launchers that later methods use.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.custom.LoadingDialog
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.tools.v2.upload.CommonUpload
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupUserPanelEntity
import com.pelnoren.chunk.controller.activity.chat.group.info.member.ChatGroupMemberListActivity
import com.pelnoren.chunk.controller.activity.chat.group.settings.manage.ChatGroupManageActivity
import com.pelnoren.chunk.controller.activity.chat.group.settings.notice.ChatGroupNoticeEditActivity
import com.pelnoren.chunk.controller.activity.chat.group.settings.notice.ChatGroupNoticePreviewActivity
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.member.list.FamilyMemberListActivity
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.activity.share.invite.ShareInviteActivity
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract
import com.pelnoren.chunk.controller.album.camera.CameraActivity
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.CommonFileInfo
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributesSubscriber
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPreviewMemberResponseEntity
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.chat.group.subscriber.ChatGroupPersonalSettingsSubscriber
import com.pelnoren.chunk.model.chat.group.subscriber.ChatGroupPersonalStatusSubscriber
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R
import com.tencent.imsdk.v2.V2TIMCallback

import java.io.File
import java.util.concurrent.LinkedBlockingQueue

class GhatGroupInfoPresenter : ChatGroupContract.IPresenter() {
    /**
     * One subscriber instance is bound to every subscription, so all attribute callbacks from the
     * group and personal entities arrive in the same object.
     */
    val mGroupSubscriber = GroupSubscriber()
    /**
     * Built in onIViewReceivedIntent around the permission launcher. While it is still null, both
     * cover-source actions show a warning dialog instead of asking for permissions.
     */
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null
    /**
     * Permission results are not handled here. They are broadcast through EventProxy, keyed by the
     * hashCode of mPermissionNoticeUtils.
     */
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Used for both member list screens. A RESULT_OK from either one triggers a reload without the
     * loading indicator.
     */
    private var mMemberActivityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Copied from maxMemberCount on each successful load; it stays 0 until the first load.
     */
    var mMaxMemberNumber:Int = 0
    /**
     * Null until the first successful load, and most actions do nothing while it is null.
     * onGroupInfoFailed also uses its nullness to decide whether to report a failure.
     */
    var mGroupDetailIfo: AbsChatGroupEntity? = null
    /**
     * Can still be null after a successful load, because the callback parameter is nullable.
     * isAdmin, offerRole and isNotDisturbOpen then fall back to their defaults.
     */
    var mChatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity? = null
    /**
     * Taken from the "chat_group_id" extra. If it is missing, loadData reports a failure without
     * calling the model.
     */
    private var mGroupId: String? = null
    /**
     * Defaults to 0 when the extra is absent. allMember opens the family member list only when
     * this is 1.
     */
    private var mGroupType: Int = 0

    /**
     * Starts at 1 and changes only in onGroupStatusUpdated. The value 3 makes hasGroupStatus block
     * edits, and the value 2 makes the view show the group as gone.
     */
    private var groupStatus: Int = 1
    /**
     * Created on first use on the UI thread and then reused for every later cover upload.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set to true when upload starts. Set back to false when the upload fails or is cancelled, or
     * when the model answers the cover modification.
     */
    var isCoverUpload: Boolean = false

    /**
     * Being an inner class lets the callbacks read and write presenter state such as groupStatus
     * and mGroupDetailIfo. Most callbacks simply pass the new value to mView.
     */
    inner class GroupSubscriber: ChatGroupAttributesSubscriber.ChatGroupNameSubscriber,
        ChatGroupAttributesSubscriber.ChatGroupCoverSubscriber, ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber,
        ChatGroupAttributesSubscriber.ChatGroupNoticeSubscriber,
        ChatGroupPersonalSettingsSubscriber.ChatGroupDisturbStatusSubscriber, ChatGroupAttributesSubscriber.ChatGroupInviteRestrictionSubscriber,
        ChatGroupPersonalStatusSubscriber.ChatGroupRoleSubscriber, ChatGroupAttributesSubscriber.ChatGroupMemberCountSubscriber {
        override fun onGroupCoverUpdated(cover: String) {
            mView.upDateCover(cover)
        }

        override fun onGroupNameUpdated(group: AbsChatGroupEntity, name: String) {
            mView.upDateName(name)
        }

        override fun onGroupStatusUpdated(status: Int) {
            // The status is stored before the view is told, so a later hasGroupStatus call sees
            // the new value.
            groupStatus = status
            if (groupStatus == 2) {
                mView.onReceivedGroupNotExit()
            } else {
                // Any status other than 2 reports success again with the cached member count. The
                // count is 0 when no group is cached.
                mView.onReceivedGroupInfoSuccess(mGroupDetailIfo?.memberNum ?: 0)
            }
        }

        override fun onGroupNoticeUpdated(notice: ChatGroupNoticeInfo) {
            mView.onReceivedGroupNotice(notice)
        }

        override fun onDisturbStatusUpdated(isDisturb: Boolean) {
            mView.onReceivedMessageNotifyModelSuccess(isDisturb)
        }

        override fun onGroupMemberCountUpdated(group: AbsChatGroupEntity, memberCount: Int) {

        }

        override fun onGroupInviteRestrictionUpdated(inviteRestriction: Int) {
            // The inviteRestriction argument is not forwarded. canInvite recomputes the answer
            // from mGroupDetailIfo and mChatGroupPersonalAttrs.
            mView.onReceivedInviteStatusChanged(canInvite())
        }

        override fun onDisturbUserStatusUpdated(disturb: Int) {

        }

        override fun onRoleUpdated(role: String?, title: String?) {
            // Only a refresh signal is sent. The view can query isAdmin or offerRole to pick up
            // the new role.
            mView.onReceivedRoleUpdated()
        }
    }

    /**
     * Holds every live DataBindingSubscription from both the group and the personal entities. It
     * is drained before each new set of binds and again in onIViewFinishing.
     */
    private val mGroupAttrsSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy {
        LinkedBlockingQueue<DataBindingSubscription>()
    }

    /**
     * A single lazily built instance is passed to every requestGroupInfo call, so the first load
     * and all reloads land in the same callbacks.
     */
    private val groupInfoCallback: ChatGroupContract.IModel.IGroupInfoCallback by lazy {
        object : ChatGroupContract.IModel.IGroupInfoCallback {
            override fun onGroupInfoSuccess(chatGroup: AbsChatGroupEntity, chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity?, maxMemberCount: Int) {
                // All three cache fields are set before binding and before the view is notified.
                // As a result, isMessageTop at the end of this method reads the new group.
                mMaxMemberNumber = maxMemberCount
                mGroupDetailIfo = chatGroup
                mChatGroupPersonalAttrs = chatGroupPersonalAttrs
                mGroupDetailIfo?.let {
                    // Each attribute channel of the group is bound to the same subscriber with a
                    // true flag. Every subscription is queued so that onIViewFinishing can unbind
                    // all of them. Each successful load first unbinds the previous set of
                    // subscriptions in the queue.
                    while (mGroupAttrsSubscriptions.isNotEmpty()) mGroupAttrsSubscriptions.poll()?.unbind()
                    mGroupAttrsSubscriptions.offer(it.bind(1, mGroupSubscriber, true))
                    mGroupAttrsSubscriptions.offer(it.bind(2, mGroupSubscriber, true))
                    mGroupAttrsSubscriptions.offer(it.bind(5, mGroupSubscriber, true))
                    mGroupAttrsSubscriptions.offer(it.bind(8, mGroupSubscriber, true))
                    mGroupAttrsSubscriptions.offer(it.bind(7, mGroupSubscriber, true))
                    mGroupAttrsSubscriptions.offer(it.bind(3, mGroupSubscriber, true))
                }
                // The settings and role subscriptions go into the same queue as the group
                // subscriptions. The drain on the next load and onIViewFinishing therefore unbind
                // them too.
                chatGroupPersonalAttrs?.let {
                    it.settings?.let { settings ->
                        mGroupAttrsSubscriptions.offer(settings.bind(1, mGroupSubscriber, true))
                    }
                    it.role?.let { role ->
                        mGroupAttrsSubscriptions.offer(role.bind(1, mGroupSubscriber, true))
                    }
                }
                // The pinned state is pushed after every successful load. It is computed from the
                // IM manager, not from the loaded entity.
                mView.onReceivedTopMessageStatusChange(isMessageTop())
            }


            override fun onGroupInfoSuccessMember(members: ChatGroupPreviewMemberResponseEntity) {
                // A null member list is replaced with an empty list, so the view never receives
                // null here.
                mView.onReceivedGroupMember(members.members ?: ArrayList(), members.maxMemberNumber)
            }

            override fun onGroupInfoFailed(errno: Int, errStr: String?) {
                when (errno) {
                    460061, 460067 -> mView.onReceivedGroupNotExit()
                    460066 -> mView.onReceivedGroupInviteOvertime()
                    else -> mGroupDetailIfo ?: mView.onReceivedGroupFailed()
                }
            }
        }
    }

    /**
     * The name and cover modification requests both use this callback. Either result, even one
     * from a rename, only sets isCoverUpload back to false.
     */
    private val iModifyCallback: ChatGroupContract.IModel.IGroupModifyCallback by lazy {
        object : ChatGroupContract.IModel.IGroupModifyCallback {
            override fun onGroupModifyCoverSuccess() {
                isCoverUpload = false
            }

            override fun onGroupModifyCoverFailed() {
                isCoverUpload = false
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // With a null intent, mGroupId stays null and mGroupType stays 0, so the first load
        // reports a failure.
        intent?.run {
            mGroupId = getStringExtra("chat_group_id")
            mGroupType = getIntExtra("chat_group_type", 0)
        }
        val activity = mView.onProvideViewInstance()
        // The callback reads mPermissionNoticeUtils only when a result arrives. That is after the
        // next line has assigned it, even though the launcher is created first.
        mActivityResultLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            EventProxy.notifyEvent(
                mPermissionNoticeUtils?.hashCode() ?: 0,
                result
            )
        }
        // The utility receives the launcher so it can start the permission request itself.
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)

        mMemberActivityLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    reLoad(false)
                }
            }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The first load always shows the loading indicator. Later reloads through reLoad let the
        // caller choose.
        loadData(mGroupId, true)
    }

    override fun reLoad(viewShowLoading: Boolean) {
        // Every reload reuses the id from the intent. The member list result and the user panel
        // kick-out both call this with false.
        loadData(mGroupId, viewShowLoading)
    }

    private fun loadData(groupId: String?, viewShowLoading: Boolean) {
        if (viewShowLoading) {
            mView.onReceivedLoading()
        }
        // A null id is reported as a failure right away and never reaches the model.
        if (groupId != null) {
            mModel.requestGroupInfo(mView.onProvideViewInstance(), groupId, mGroupType, groupInfoCallback)
        } else {
            mView.onReceivedGroupFailed()
        }
    }

    override fun isAdmin(): Boolean {
        // Returns false when the personal attributes or the role are missing, for example before
        // the first load.
        return mChatGroupPersonalAttrs?.role?.isAdmin ?: false
    }

    override fun offerRole(): FamilyConfig.MemberRole?{
        // Returns null when there is no role entity or no role value. Otherwise the value is
        // looked up in FamilyConfig.MemberRole.
        return mChatGroupPersonalAttrs?.role?.role?.let{
            FamilyConfig.MemberRole.look(it)
        }
    }

    override fun canInvite():Boolean {
        // Both cached objects are passed as they are and may be null; GroupConfig decides the
        // result.
        return GroupConfig.hasGroupInviteMemberPermission(mGroupDetailIfo, mChatGroupPersonalAttrs)
    }

    override fun isNotDisturbOpen(): Boolean {
        // Returns the inverse of the cached isDisturb flag, and true when the settings are
        // unknown. For example, isDisturb() true gives false. modifyMessageNotifyModel sends this
        // value to the model.
        return !(mChatGroupPersonalAttrs?.settings?.isDisturb() ?: false)
    }

    /**
     * 判断是否设置为置顶
     */
    override fun isMessageTop(): Boolean {
        // Passes the cached group, which is null before the first load, to the IM manager's
        // extChat pinned-conversation check.
        return IMManagerParty.instance().extChat.hasTopGroupConversation(mGroupDetailIfo)
    }

    override fun onIViewFinishing() {
        super.onIViewFinishing()

        // Each subscription is unbound and then removed, so that no attribute callback reaches the
        // view after it finishes.
        val iterator = mGroupAttrsSubscriptions.iterator()
        while (iterator.hasNext()){
            iterator.next()?.unbind()
            iterator.remove()
        }
    }

    private fun hasGroupStatus(): Boolean {
        // Returning true makes every caller abort after the toast. Every other status, including
        // 2, lets the edit go ahead.
        when (groupStatus) {
            3 -> {
                //该状态下不允许修改群资料
                ToastUtils.showText(R.string.group_vip_tips_message)
                return true
            }
        }
        return false
    }

    override fun requestModifyGroupCover() {
        // Only status 3 blocks this action; the admin role is not checked here.
        if (hasGroupStatus()){
            return
        }
        val activity = mView.onProvideViewInstance()
        // The bottom sheet offers two sources, camera and local album. Each one asks for its
        // permission first and then starts a picker for a result.
        if (!activity.isFinishing) {
            OperatorTable.make(OperatorConfig.Type.DesignV100Bottom, activity)
                .addItems(
                    OperatorConfig.DesignV100Bottom<Void?>(activity.getString(R.string.friend_circle_cover_type_camera), null)
                    .setAction(object : HintAction2<Void?>{
                        override fun onAction(t: Void?) {
                            // The outer try catches errors raised while showing the permission
                            // dialog and shows the same camera warning.
                            try {
                                if (mPermissionNoticeUtils == null) {
                                    DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                                    return
                                }
                                mPermissionNoticeUtils?.showDialogOfNew(activity,
                                    PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, object : SimpleIonDialogClickListener(){
                                        override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                            // When permission is refused, nothing else happens.
                                            if (hasPermissions){
                                                try {
                                                    val intent = Intent(activity, CameraActivity::class.java)
                                                    intent.putExtra("max", 1)
                                                    intent.putExtra("type", 15)
                                                    // Request code 1012 is the one handleActivityResult
                                                    // checks, so the camera and album results both reach
                                                    // the upload path.
                                                    activity.startActivityForResult(intent, 1012)
                                                } catch (e: Exception) {
                                                    DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                                                }
                                            }
                                        }

                                        override fun onDismiss() {

                                        }
                                    })
                            } catch (e: Exception) {
                                DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
                            }

                        }

                    })
                    .showSelected(false),
                    OperatorConfig.DesignV100Bottom<Void?>(activity.getString(R.string.friend_circle_cover_type_local), null)
                    .setAction(object : HintAction2<Void?>{
                        // This path has the same flow as the camera item, but it asks for the
                        // storage permission, shows the album warning, and has no outer try around
                        // the permission dialog.
                        override fun onAction(t: Void?) {
                            if (mPermissionNoticeUtils == null) {
                                DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail))
                                return
                            }
                            mPermissionNoticeUtils?.showDialogOfNew(activity,
                                PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, object : SimpleIonDialogClickListener(){
                                    override fun onPermissionResult(
                                        hasPermissions: Boolean,
                                        typeV2: PermissionsTypeV2?,
                                        intervalTime: Long
                                    ) {
                                        if (hasPermissions){
                                            try {
                                                val intent = Intent(activity, LocalAlbumActivity::class.java)
                                                intent.putExtra("max", 1)
                                                intent.putExtra("type", 15)
                                                // The album result uses the same 1012 request code,
                                                // so handleActivityResult handles it the same way as
                                                // a camera result.
                                                activity.startActivityForResult(intent, 1012)
                                            } catch (e: Exception) {
                                                DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail))
                                            }
                                        }
                                    }

                                    override fun onDismiss() {

                                    }

                                })
                        }

                    })
                    .showSelected(false)
                )
                .setStyle(2)
                .show()
        }
    }

    override fun groupCoverClick(v: View?) {
        // Does nothing when the group is not loaded yet or no view was clicked. Otherwise it opens
        // the image viewer with the cached cover URL, anchored on the clicked view.
        mGroupDetailIfo?.let {
            if (v!==null) {
                SimpleImageLookUpActivity.open(
                    mView.onProvideViewInstance(),
                    SimpleImageProviderDefaultImpl(
                        it.cover,
                        v
                    ), false
                )
            }
        }
    }

    override fun requestModifyGroupName() {
        // Status 3 blocks renaming. The dialog is shown only to admins and only while the activity
        // is still running.
        if (hasGroupStatus()){
            return
        }
        val activity = mView.onProvideViewInstance()
        mGroupDetailIfo?.let { group ->
            if (isAdmin() && !activity.isFinishing) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity, R.string.chat_group_create_tips)
                    .button(activity.getString(R.string.save), null, false, activity.getString(R.string.cancel), null) {
                        //对群昵称进行检查
                        var groupName = it?.trim()
                        try {
                            // isNameValid runs before the null check and can throw
                            // NickRuleException. The exception's msgResId is shown as a toast, and
                            // the name is sent only when it is valid, non-null and changed.
                            if (FormatRulesUtils.isNameValid(groupName)
                                && groupName != null
                                && groupName != group.name) {
                                mModel.onRequestGroupNameModify(activity, group.groupId, groupName, iModifyCallback)
                            }
                        } catch (e: FormatRulesUtils.NickRuleException) {
                            mView.onReceivedToastNotify(e.msgResId)
                        }
                    }
                    .title(activity.getString(R.string.group_setting_modify_name))
                    .updateIsEditOrText(true, activity.getString(R.string.chat_group_create_tips))
                    .editInputMax(28)
                    .content(group.name)
                    .show()
            }
        }
    }

    override fun groupNoticeDetail() {
        // For admins, an empty notice opens the editor and an existing notice opens the preview.
        // For non-admins, only an existing notice opens the preview; otherwise nothing happens.
        mGroupDetailIfo?.let {
            val intent: Intent
            if (isAdmin()) {
                if (it.notice.content.isNullOrEmpty()) {
                    // The status 3 check applies only to the editing path. Previewing is allowed
                    // in any status.
                    if (hasGroupStatus()) {
                        return
                    }
                    intent = ChatGroupNoticeEditActivity.getIntent(
                        mView.onProvideViewInstance(),
                        it.groupId,
                        it.groupType
                    )
                } else {
                    intent = ChatGroupNoticePreviewActivity.getIntent(
                        mView.onProvideViewInstance(),
                        it.groupId,
                        it.groupType
                    )
                }
                mView.onReceivedOpenActivityInstructions(intent, false)
            } else {
                if (!it.notice.content.isNullOrEmpty()) {
                    intent = ChatGroupNoticePreviewActivity.getIntent(
                        mView.onProvideViewInstance(),
                        it.groupId,
                        it.groupType
                    )
                    mView.onReceivedOpenActivityInstructions(intent, false)
                }
            }
        }
    }

    override fun inviteFriends() {
        // The checks run in this order: the status check, then a toast for non-VIP groups, then a
        // silent stop when canInvite is false.
        if (hasGroupStatus()) {
            return
        }
        //邀请好友
        if (mGroupDetailIfo?.isVipGroup != true){
            mView.onReceivedToastNotify(R.string.group_cannot_invite)
            return
        }
        if (!canInvite()) {
            return
        }
        mGroupDetailIfo?.let {
            val intent = Intent(mView.onProvideViewInstance(), ShareInviteActivity::class.java)
            intent.putExtra("from", 26)
            // The invite screen receives the group id, cover and name in a
            // ShareContract.ChatGroup, passed as a Parcelable under "info".
            val chatGroup = ShareContract.ChatGroup()
            chatGroup.groupId = it.groupId
            chatGroup.groupCover = it.cover
            chatGroup.groupName = it.name
            intent.putExtra("info", chatGroup as Parcelable)
            mView.onReceivedOpenActivityInstructions(intent, false);
        }
    }

    override fun modifyMessageNotifyModel() {
        // Does nothing before the first load. Otherwise it sends isNotDisturbOpen, the inverse of
        // the cached flag, and the IM SDK follows only after the model succeeds.
        mGroupDetailIfo?.let { groupInstance ->
            mModel.requestDisturbStateChange(mView.onProvideViewInstance(), groupInstance.groupId, isNotDisturbOpen(), object : ChatGroupContract.IModel.IDisturbStateCallback{
                override fun onDisturbStateSuccess(mute: Boolean, updateTime: Long) {
                    // The server-side change is made first, then the IM SDK receive option, then
                    // the cached chat entry. A failure at either step leaves the later steps
                    // undone; an IM SDK failure is reported to the user with a toast.
                    IMManagerParty.instance().setGroupReceiveMessageOpt(groupInstance, mute, object : V2TIMCallback {
                        override fun onSuccess() {
                            ToastUtils.showText(R.string.family_chat_tips_ok)
                            // The cached chat entry is updated only when extChat holds one for
                            // this group id.
                            IMManagerParty.instance().extChat.get(groupInstance.groupId)?.let {
                                it.updateGroupDisturb(mute, updateTime)
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                            ToastUtils.showText(R.string.http_request_fail)
                        }

                    })
                }

                override fun onDisturbStateFailed(errno: Int, errStr: String?) {

                }

            })
        }
    }

    override fun topMessageChange() {
        mGroupDetailIfo?.let {
            // Asks for the opposite of the current pinned state, for example unpinning when
            // isMessageTop is true.
            IMManagerParty.instance().extChat.requestConversationTop(!isMessageTop(), 0, it.groupId, object :
                IMManagerPartyExtChat.ITopUserListener {

                override fun onSuccess(userId: Int, isTop: Boolean) {
                    ToastUtils.showText(R.string.family_chat_tips_ok)
                    // The view gets the isTop value reported by the listener rather than a
                    // recomputed state.
                    mView.onReceivedTopMessageStatusChange(isTop)
                }

                override fun onFailed(userId: Int, isTop: Boolean, errno: Int, errMsg: String?) {

                }

            })
        }
    }


    override fun moreOption() {
        val activity = mView.onProvideViewInstance()
        if (!activity.isFinishing) {
            // Nothing is shown until both the personal attributes and the role have loaded.
            val group = mChatGroupPersonalAttrs ?: return
            var groupInstance = group.role ?: return
            val resources = activity.resources
            // Owners get a manage entry and a dissolve entry. All other members get only an exit
            // entry, and every destructive entry asks for confirmation in a cancelable dialog
            // first.
            if (groupInstance.isOwner) {
                OperatorTable.make(OperatorConfig.Type.DesignV100Bottom, activity)
                    .addItems(
                        OperatorConfig.DesignV100Bottom<Void?>(resources.getString(R.string.chat_group_admin), null)
                        .setAction {
                            mGroupDetailIfo?.let {
                                // This manage entry opens only for a VIPChatGroupEntity, while
                                // groupManger opens the same screen only for a
                                // FamilyChatGroupEntity.
                                if (it is VIPChatGroupEntity) {
                                    //管理群列表
                                    val intent = ChatGroupManageActivity.getIntent(
                                        mView.onProvideViewInstance(),
                                        it
                                    )
                                    mView.onReceivedOpenActivityInstructions(intent, false)
                                }
                            }
                        },
                        OperatorConfig.DesignV100Bottom<Void?>(resources.getString(R.string.group_setting_dissolve_and_exit), null)
                        .setAction {
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.group_setting_dissolve_hint_content,
                                R.string.confirm
                                , {
                                    dissolveGroup()
                                },
                                R.string.cancel, null
                            ).title(R.string.group_setting_dissolve_hint_title)
                                .show()
                        }
                    )
                    .setStyle(2)
                    .show()
            } else {
                OperatorTable.make(OperatorConfig.Type.DesignV100Bottom, activity)
                    .addItems(
                        OperatorConfig.DesignV100Bottom<Void?>(resources.getString(R.string.group_setting_dissolve_exit), null)
                            .setAction {
                                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.group_setting_dissolve_exit_hint,
                                    R.string.confirm, {
                                        exitGroup()
                                    },
                                    R.string.cancel, null
                                ).title(R.string.group_setting_dissolve_exit_hint_title)
                                    .show()

                            }

                    )
                    .setStyle(2)
                    .show()
            }
        }
    }

    override fun groupManger() {
        // Requires admin rights and a loaded FamilyChatGroupEntity; in any other case nothing
        // opens.
        if (isAdmin()){
            mGroupDetailIfo?.let {
                if (it is FamilyChatGroupEntity) {
                    val intent = ChatGroupManageActivity.getIntent(mView.onProvideViewInstance(), it)
                    mView.onReceivedOpenActivityInstructions(intent, false)
                }
            }
        }
    }

    override fun allMember() {
        // A type of 1 with a loaded FamilyChatGroupEntity opens the family member list with the
        // family id as text. A type of 1 with any other entity, or with none, opens nothing.
        if (mGroupType == 1) {//家族群
            mGroupDetailIfo?.let {
                if (it is FamilyChatGroupEntity) {
                    val startIntent = FamilyMemberListActivity.getStartIntent(mView.onProvideViewInstance(),
                        it.familyId.toString(), mGroupId, mGroupType, true)
                    startIntent?.run {
                            mMemberActivityLauncher?.launch(this)
                    }
                }
            }
        } else {
            // Every other type opens the group member list with -1 as its second argument. Both
            // lists are started through mMemberActivityLauncher, so a RESULT_OK result reloads the
            // group.
            val startIntent = ChatGroupMemberListActivity.getStartIntent(mView.onProvideViewInstance(), mGroupId, -1, mGroupType)
            startIntent?.run {
                mMemberActivityLauncher?.launch(this)
            }
        }
    }

    override fun isVipGroup(): Boolean {
        // Returns false until the group has loaded.
        return mGroupDetailIfo?.isVipGroup ?: false
    }

    override fun showUserPanel(user: BaseUserEntity) {
        // When a group is loaded, the panel gets group context: the group id, the type, the family
        // id (or -1 for groups that are not family groups) and the user id. A successful kick-out
        // reloads the group without the loading indicator.
        val groupDetail = mGroupDetailIfo
        if (groupDetail != null) {
            var familyId = -1
            if (groupDetail is FamilyChatGroupEntity) {
                familyId = groupDetail.familyId
            }
            val entity = ChatGroupUserPanelEntity(groupDetail.groupId, groupDetail.groupType, familyId, user.userId)
            UserPanelDialog.showGroup(mView.onProvideViewInstance(), "from_chat_group", user.userId, user, false, FollowConfig.FollowSource.VIP_GROUP_CHAT, entity, object : UserPanelDialog.UserPanelListenerAdapter() {
                override fun onKickOutSucceed(user: BaseUserEntity) {
                    reLoad(false)
                }
            })
        } else {
            // Before the group has loaded, the plain panel is shown with no group context and no
            // listener.
            UserPanelDialog.show(mView.onProvideViewInstance(), "from_chat_group", user.userId, user, false, FollowConfig.FollowSource.VIP_GROUP_CHAT, null)
        }
    }

    private fun dissolveGroup() {
        mGroupDetailIfo?.let { groupInstance ->
            mModel.requestDissolveGroup(mView.onProvideViewInstance(), groupInstance.groupId, object : ChatGroupContract.IModel.IDissolveGroupCallback {
                // On success the view is finished first, and then a group mute message is sent
                // with the returned entity.
                override fun onDissolveSuccess(disabledUserEntity: DisabledGroupUserEntity) {
                    mView.onReceivedFinishInstructions()
                    IMManagerParty.instance().extChat.getMessageSender().sendGroupMute(disabledUserEntity)
                }

                override fun onDissolveFailed(errno: Int, errStr: String?) {

                }

            })
        }
    }

    // 退出群
    private fun exitGroup() {
        mGroupDetailIfo?.let { groupInstance ->
            mModel.requestExitGroup(mView.onProvideViewInstance(), groupInstance.groupId, object : ChatGroupContract.IModel.IExitGroupCallback {
                override fun onExitGroupSuccess(disabledUserEntity: DisabledGroupUserEntity?) {
                   // The mute message and the finish happen only when the server returns an
                   // entity. With null, the screen stays open.
                   disabledUserEntity?.let {
                       IMManagerParty.instance().extChat.getMessageSender().sendGroupMute(it)
                       mView.onReceivedFinishInstructions()
                   }
                }

                override fun onExitGroupFailed(errno: Int, errStr: String?) {

                }

            })
        }
    }

    /**
     * 回调结果
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result for the shared 1012 request code starts an upload. The loading
        // dialog appears before the file work is posted through Task.
        if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
            showLoadingDialog()
            Task(
                257, { task: Task?, identifier: Int, attachments: Array<Any?>? ->
                    if (data != null && data.hasExtra("data")) {
                        val familyCoverLocalPath = data.getStringExtra("data")
                        if (familyCoverLocalPath != null) { //执行上传
                            upload(familyCoverLocalPath)
                        } else {
                            dismissLoadingDialog()
                        }
                    } else if (data != null && data.hasExtra("info")) {
                        val localAlbumEntities = (data.getParcelableArrayListExtraCompat("info", LocalAlbumEntity::class.java))
                        if (localAlbumEntities != null && localAlbumEntities.isNotEmpty()) {
                            // Only the first album entry is used. An entry with an id is copied
                            // from a media content URI; for example, id 42 gives
                            // EXTERNAL_CONTENT_URI followed by "/42". An entry without an id uses
                            // its own path.
                            if (!TextUtils.isEmpty(localAlbumEntities[0].id)) {
                                val uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + localAlbumEntities[0].id)
                                val familyCoverLocalPath = SDCardUtils.copyAlbumFile(mView.onProvideViewInstance(), uri)
                                if (familyCoverLocalPath != null) {
                                    //执行上传
                                    upload(familyCoverLocalPath)
                                } else {
                                    dismissLoadingDialog()
                                }
                            } else {
                                val familyCoverLocalPath = localAlbumEntities[0].path
                                upload(familyCoverLocalPath!!)
                            }
                        } else {
                            dismissLoadingDialog()
                        }
                    } else {
                        dismissLoadingDialog()
                    }
                }).postToBackground()
        }
    }

    fun upload(familyCoverLocalPath: String) {
        // The flag stays true until the upload fails or is cancelled, or until the model answers
        // the cover modification.
        isCoverUpload = true
        val hashUtils = HashUtils()
        val list = ArrayList<CommonFileInfo>()
        // The MD5 hash and the size of the local file are sent with the path as a single
        // CommonFileInfo in the "group" upload.
        var md5 = hashUtils.md5File(familyCoverLocalPath)
        var contentLength = SDCardUtils.getFileSize(familyCoverLocalPath)
        list.add(CommonFileInfo(familyCoverLocalPath, md5, contentLength))
        val commonUpload = CommonUpload("group", list)
        val callback = object :FileUploadCallback(){
            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                // Only one file was queued, so the first completed entry holds the uploaded cover
                // URL.
                val coverImg = resultParamEntity.completeInfo[0].url
                onGroupCoverUploadSuccess(coverImg)
                dismissLoadingDialog()
            }

            override fun onFailed() {
                isCoverUpload = false
                ToastUtils.showText(R.string.http_request_fail)
                dismissLoadingDialog()
            }

            override fun onCancel() {
                isCoverUpload = false
                ToastUtils.showText(R.string.http_request_fail)
                dismissLoadingDialog()
            }
        }
        commonUpload.start(mView.onProvideViewInstance(), V2AppLogs.LogsModule.Group, callback)
    }

    private fun showLoadingDialog() {
        val activity = mView.onProvideViewInstance()
        // Runs on the UI thread so it can be called from the background Task. The dialog is
        // created once and then shown again on later uploads.
        activity.runOnUiThread {
            if (loadingDialog==null){
                loadingDialog = LoadingDialog(activity, null)
            }
            loadingDialog?.show()
        }
    }

    private fun dismissLoadingDialog() {
        val activity = mView.onProvideViewInstance()
        activity.runOnUiThread{
            // Does nothing when the dialog was never created; runOnUiThread lets upload callbacks
            // and the Task call this from any thread.
            loadingDialog?.dismiss()
        }
    }

    private fun onGroupCoverUploadSuccess(url: String) {
        // Does nothing when no group is cached. The model's answer goes to iModifyCallback, which
        // sets isCoverUpload back to false.
        mGroupDetailIfo?.let { groupInstance ->
            mModel.onGroupCoverModify(mView.onProvideViewInstance(), groupInstance.groupId, url, iModifyCallback)
        }
    }

}
