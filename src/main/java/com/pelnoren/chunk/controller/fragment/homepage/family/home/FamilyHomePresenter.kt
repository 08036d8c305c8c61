package com.pelnoren.chunk.controller.fragment.homepage.family.home

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.activity.FamilyActivityActivity
import com.pelnoren.chunk.controller.activity.family.anchor.FamilyAnchorActivity
import com.pelnoren.chunk.controller.activity.family.apply.FamilyApplyListActivity
import com.pelnoren.chunk.controller.activity.family.member.list.FamilyMemberListActivity
import com.pelnoren.chunk.controller.activity.family.plaza.FamilyPlazaActivity
import com.pelnoren.chunk.controller.activity.family.setting.FamilySettingActivity
import com.pelnoren.chunk.controller.activity.family.setting.FamilySettingContract
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.dialog.family.call.CallDialog
import com.pelnoren.chunk.controller.dialog.family.call.CallRewardDialog
import com.pelnoren.chunk.controller.dialog.family.home.FamilyBindRoomDialog
import com.pelnoren.chunk.controller.dialog.family.plaza.FamilyJoinSuccessDialog
import com.pelnoren.chunk.model.family.CallRewardConfigEntity
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

/**
 * Presenter of the family home page. It reads the family id and the tab flag from the fragment
 * arguments, loads the family information and members through the model, keeps the last loaded
 * information for the clicks, and opens the family screens and dialogs.
 */
class FamilyHomePresenter : FamilyHomeContract.IPresenter() {

    private var mFamilyId: Int = 0

    /**
     * True when the page is the family tab of the home screen, false inside FamilyHomeActivity.
     */
    private var mMainTab: Boolean = true

    private var mInformation: FamilyInformationEntity? = null

    private var mShowJoinSuccessDialog: Boolean = false

    private var mViewCreated: Boolean = false

    /**
     * Role changes of the current user reach the page only while it shows the user's own family.
     */
    private val mFamilyRoleObserver = Observer<GroupRoleEntity?> { role ->
        val family = BaseUserConfig.ins().getUserFamily()
        if (role != null && family != null && family.familyId == mFamilyId) {
            mView.onReceivedFamilyRoleChange(role)
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, fromActivity: Boolean, savedInstanceState: Bundle?) {
        super.onIViewReceivedIntent(intent, fromActivity, savedInstanceState)
        receiveArguments(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        receiveArguments(intent)
        // New arguments on a page that is already shown load the family they name.
        if (mViewCreated) {
            requestHomeBase(false, false)
        }
    }

    private fun receiveArguments(intent: Intent?) {
        if (intent == null) return
        changeFamilyId(intent.getIntExtra("family_id", mFamilyId))
        mMainTab = intent.getBooleanExtra("tab_type", mMainTab)
        mModel.changeFamilyMember(intent.getBooleanExtra("family_member", false))
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mViewCreated = true
        BaseUserConfig.ins().getUserFamilyRoleLiveData().observeForever(mFamilyRoleObserver)
        requestHomeBase(false, false)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mViewCreated = false
        BaseUserConfig.ins().getUserFamilyRoleLiveData().removeObserver(mFamilyRoleObserver)
    }

    override fun changeFamilyId(family: Int) {
        mFamilyId = family
        mModel.changeFamilyId(family)
    }

    override fun requestHomeBase(isRetry: Boolean, isRefresh: Boolean) {
        val activity = mView.provideFragmentAct() ?: return
        // A pull-to-refresh keeps the page as it is, unless the page shows a failure or the
        // recycled state.
        if (isRetry || !isRefresh || mView.provideShouldShowBaseLoadingInSilenceMode()) {
            mView.onReceivedDisplayHomeBaseLoading(mMainTab)
        }
        val familyId = mFamilyId
        mModel.requestFamilyHomeBase(activity, familyId, object : FamilyHomeContract.IModel.IFamilyHomeBaseCallback {
            override fun onRequestHomeBaseSuccess(informationEntity: FamilyInformationEntity) {
                // A reply for a family the page no longer shows is dropped.
                if (familyId != mFamilyId) return
                mInformation = informationEntity
                mModel.changeFamilyMember(FamilyConfig.isMember(informationEntity.buttonStatus))
                mView.onReceivedHomeBaseSuccess(mMainTab, informationEntity)
                mView.onReceivedButtonStatusChanged(FamilyConfig.PlazaStatus.look(informationEntity.buttonStatus))
                onRequestMember(isRefresh)
                if (mShowJoinSuccessDialog) {
                    mShowJoinSuccessDialog = false
                    FamilyJoinSuccessDialog().let {
                        it.setDependentActivity(activity)
                        it.setFamilyEntity(informationEntity.familyEntity)
                        DialogHint.make(it).show()
                    }
                }
            }

            override fun onRequestHomeBaseFail(errno: Int, errMsg: String?) {
                if (familyId != mFamilyId) return
                when (errno) {
                    // The user is in no family: the family tab turns to the plaza.
                    460017 -> if (mMainTab) mView.onReceivedSwitchToFamilyPlaza() else mView.onReceivedHomeBaseFail(mMainTab)
                    // The family no longer exists.
                    460000, 460027 -> {
                        mInformation = null
                        mView.onReceivedHomeRecycled(mMainTab)
                    }
                    else -> mView.onReceivedHomeBaseFail(mMainTab)
                }
            }
        })
    }

    override fun onRequestMember(isBgRefresh: Boolean) {
        val activity = mView.provideFragmentAct() ?: return
        // A background refresh keeps the shown members until the new ones arrive.
        if (!isBgRefresh) {
            mView.onReceivedHomeMemberLoading()
        }
        val familyId = mFamilyId
        mModel.requestFamilyHomeMembers(activity, familyId, object : FamilyHomeContract.IModel.IFamilyHomeMemberCallback {
            override fun onRequestHomeMemberSuccess(groupUserEntity: ArrayList<GroupUserEntity>?) {
                if (familyId != mFamilyId) return
                mView.onReceivedHomeMemberSuccess(groupUserEntity ?: ArrayList())
            }

            override fun onRequestHomeMemberFail(errno: Int, errMsg: String?) {
                if (familyId != mFamilyId) return
                if (!isBgRefresh) {
                    mView.onReceivedHomeMemberFail()
                }
            }
        })
    }

    override fun provideFamilyRole(): FamilyConfig.MemberRole {
        return FamilyConfig.MemberRole.look(mInformation?.userInfo?.role)
    }

    override fun updateSelfFamilyRole(familyRole: GroupRoleEntity) {
        val information = mInformation ?: return
        information.userInfo.role = familyRole.role
        information.userInfo.title = familyRole.title
        mView.onReceivedUpdateFamilyRole(mMainTab, information)
    }

    override fun userKickedOff() {
        mModel.changeFamilyMember(false)
        if (mMainTab) {
            mView.onReceivedSwitchToFamilyPlaza()
        } else {
            requestHomeBase(false, true)
        }
    }

    override fun updateSelfFamilyEntity(family: FamilyEntity) {
        val information = mInformation
        if (information != null && information.familyEntity.familyId == family.familyId) {
            information.familyEntity.update(family)
            mView.onReceivedUpdateFamilyEntity(mMainTab, information)
        } else if (mMainTab && family.familyId != mFamilyId) {
            // The family tab always shows the user's own family.
            changeFamilyId(family.familyId)
            requestHomeBase(false, false)
        }
    }

    override fun onEnterRoomClick(roomEntity: FamilyRoomEntity) {
        val activity = mView.provideFragmentAct() ?: return
        EnterRoomUtils(activity).enterRoomWithTag(
                EnterRoomConfig.Builder(roomEntity.roomId, RoomConfig.RoomTypeEnum.look(roomEntity.roomType)).source("familyHome").build(),
                roomEntity.tagsEntity, null)
    }

    override fun onUnbindRoomClick(roomEntity: FamilyRoomEntity) {
        val activity = mView.provideFragmentAct() ?: return
        val roomId = roomEntity.roomId ?: return
        val roomType = roomEntity.roomType ?: return
        mModel.requestUnbindRoomCheck(activity, roomId, roomType, object : FamilyHomeContract.IModel.IUnbindRoomCheckCallback {
            override fun onRequestSuccess(hasActivity: Boolean) {
                val content = if (hasActivity) R.string.family_home_unbind_room_activity_content else R.string.family_home_unbind_room_content
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, content, R.string.confirm, {
                    mModel.requestUnbindRoom(activity, roomId, roomType, object : FamilyHomeContract.IModel.IUnbindRoomCallback {
                        override fun onRequestSuccess(rooms: List<FamilyRoomEntity>?) {
                            mInformation?.let { mView.onReceivedRoomSuccess(it, rooms ?: ArrayList()) }
                        }

                        override fun onRequestFail(errno: Int, errMsg: String?) {
                            mView.onReceivedToastNotify(errMsg)
                        }
                    })
                }, R.string.cancel, null).show()
            }

            override fun onRequestFail(errno: Int, errMsg: String?) {
                mView.onReceivedToastNotify(errMsg)
            }
        })
    }

    override fun onFamilyBindRoomClick() {
        val activity = mView.provideFragmentAct() ?: return
        val dialog = FamilyBindRoomDialog()
        dialog.setDependentActivity(activity)
        dialog.setFamilyId(mFamilyId)
        dialog.setFamilyBindRoomDialogCallback(object : FamilyBindRoomDialog.IFamilyBindRoomDialog {
            override fun onBindSuccess(result: List<FamilyRoomEntity>) {
                mInformation?.let { mView.onReceivedRoomSuccess(it, result) }
            }
        })
        DialogHint.make(dialog).show()
    }

    override fun onAvatarClick(userEntity: BaseUserEntity) {
        val activity = mView.provideFragmentAct() ?: return
        UserHomePagerV2Activity.open(activity, userEntity.userIdString)
    }

    override fun onMemberListClick() {
        val activity = mView.provideFragmentAct() ?: return
        FamilyMemberListActivity.open(activity, mFamilyId)
    }

    override fun onApplyListClick() {
        val activity = mView.provideFragmentAct() ?: return
        FamilyApplyListActivity.open(activity, mFamilyId)
    }

    override fun onFamilyCoverClick() {
        // The cover is changed in the family settings, which only administrators may open.
        if (provideFamilyRole().isAdministrator()) {
            openFamilySetting()
        }
    }

    override fun onCopyFamilyCodeClick() {
        val information = mInformation ?: return
        CommonUtils.copyToClipboardPlainText(mView.provideFragmentAct(), information.familyEntity.familyCode.toString())
        mView.onReceivedToastNotify(R.string.copy_success)
    }

    override fun onFamilyLevelClick() {
        val url = mInformation?.familyLevelUrl
        if (!url.isNullOrEmpty()) {
            MainWebActivity.openPage(mView.provideFragmentAct(), url)
        }
    }

    override fun onFamilyActivityClick() {
        val activity = mView.provideFragmentAct() ?: return
        FamilyActivityActivity.open(activity, mFamilyId)
    }

    override fun onJoinFamilyClick() {
        val activity = mView.provideFragmentAct() ?: return
        val information = mInformation ?: return
        // Only the Join and Apply states send a request.
        val status = FamilyConfig.PlazaStatus.look(information.buttonStatus)
        if (status != FamilyConfig.PlazaStatus.Join && status != FamilyConfig.PlazaStatus.Apply) return
        mModel.requestJoinFamily(activity, object : FamilyHomeContract.IModel.IJoinFamilyCallback {
            override fun onJoinFamilySuccess(result: Int, availableNum: Int) {
                information.buttonStatus = result
                val resultStatus = FamilyConfig.PlazaStatus.look(result)
                mView.onReceivedButtonStatusChanged(resultStatus)
                if (resultStatus == FamilyConfig.PlazaStatus.Joined) {
                    // The page reloads as a member and then welcomes the user.
                    mShowJoinSuccessDialog = true
                    mModel.changeFamilyMember(true)
                    requestHomeBase(false, false)
                } else if (resultStatus == FamilyConfig.PlazaStatus.Applied) {
                    DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity,
                            CommonUtils.fromHtml(activity.resources, R.string.family_plaza_apply_success_content, availableNum) ?: "",
                            R.string.str_confirm, null).title(R.string.family_plaza_apply_success_title).show()
                }
            }

            override fun onJoinFamilyFail(errno: Int, errMsg: String?) {
                when (errno) {
                    // The family is full.
                    460007 -> {
                        mView.onReceivedToastNotify(errMsg)
                        information.buttonStatus = FamilyConfig.PlazaStatus.Full.type
                        mView.onReceivedButtonStatusChanged(FamilyConfig.PlazaStatus.Full)
                    }
                    // An application is already waiting.
                    460039 -> {
                        information.buttonStatus = FamilyConfig.PlazaStatus.Applied.type
                        mView.onReceivedButtonStatusChanged(FamilyConfig.PlazaStatus.Applied)
                    }
                    else -> mView.onReceivedToastNotify(errMsg)
                }
            }
        })
    }

    override fun onMoreOptionClick() {
        if (provideFamilyRole().isAdministrator()) {
            openFamilySetting()
        } else if (provideFamilyRole() == FamilyConfig.MemberRole.Member) {
            requestQuitFamily()
        }
    }

    /**
     * Checks whether the user may leave, asks for confirmation and then leaves the family.
     */
    private fun requestQuitFamily() {
        val activity = mView.provideFragmentAct() ?: return
        mModel.requestQuitFamilyCheck(activity, object : FamilyHomeContract.IModel.IQuitFamilyCheckCallback {
            override fun onQuiteFamilySuccess(rooms: ArrayList<FamilyRoomEntity>, hasActivity: Boolean, reJoinTime: Long) {
                val content = if (hasActivity || rooms.isNotEmpty()) R.string.family_home_quit_activity_content else R.string.family_home_quit_content
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, content, R.string.confirm, {
                    mModel.requestQuitFamily(activity, object : FamilyHomeContract.IModel.IQuiteFamilyCallback {
                        override fun onQuiteFamilySuccess(serverTimeMillis: Long) {
                            mModel.changeFamilyMember(false)
                            mView.onReceivedQuitFamilySuccess()
                            if (mMainTab) {
                                mView.onReceivedSwitchToFamilyPlaza()
                            } else {
                                requestHomeBase(false, false)
                            }
                        }

                        override fun onQuiteFamilyFail(errno: Int, errMsg: String?) {
                            mView.onReceivedToastNotify(errMsg)
                        }
                    })
                }, R.string.cancel, null).show()
            }

            override fun onQuiteFamilyFail(errno: Int, errMsg: String?) {
                mView.onReceivedToastNotify(errMsg)
            }
        })
    }

    /**
     * The settings screen takes the loaded information through its data holder.
     */
    private fun openFamilySetting() {
        val information = mInformation ?: return
        FamilySettingContract.FamilySettingDataHolder.mFamilyHomeEntity = information
        mView.onReceivedOpenActivityInstructions(FamilySettingActivity::class.java, null, false)
    }

    override fun onAnchorListClick() {
        val activity = mView.provideFragmentAct() ?: return
        FamilyAnchorActivity.open(activity, mFamilyId)
    }

    override fun onFamilySponsorClick(tag: List<CallRewardConfigEntity>?) {
        val activity = mView.provideFragmentAct() ?: return
        CallDialog.make(activity, mFamilyId, null, object : CallDialog.OnCallResultListener {
            override fun onCallBack(refreshShowLoading: Boolean) {
                // After a call the counts and rewards are loaded again.
                requestHomeBase(false, !refreshShowLoading)
            }
        }).show()
    }

    override fun onFamilySponsorBonusClick(position: Int) {
        val activity = mView.provideFragmentAct() ?: return
        val bonus = mInformation?.callInfoEntity?.bonus
        if (bonus.isNullOrEmpty()) return
        CallRewardDialog.make(activity, mFamilyId, ArrayList(bonus), position).show()
    }

    override fun setShowJoinSuccessDialogAfterShowDetail(showJoinSuccessDialog: Boolean) {
        mShowJoinSuccessDialog = showJoinSuccessDialog
    }

    override fun onFamilyPlazaClick() {
        val activity = mView.provideFragmentAct() ?: return
        mView.onReceivedOpenActivityInstructions(FamilyPlazaActivity.buildIntent(activity, ""), false)
    }
}
