/*
 * Presenter for the couple house screen: it asks the model for house data, caches the result, and
 * tells the view which layout to show based on the returned status. The cached entity, along with
 * the check-in status and worn token id taken from it, feeds every click handler. Clicks lead to
 * check-in and token-wear requests, or open the settings, chat, profile panel, help page and
 * backpack screens. The model reports back through the callback methods here, which update that
 * cached state before telling the view. The presenter registers itself as model callback and event
 * listener when the view is created and unregisters from events on destroy.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.ChatDialogInstanceHolder
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleCheckInEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleTokenEntity
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.activity.users.social.CoupleInviteActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.cp.CPCheckInSuccessAllDialog
import com.pelnoren.chunk.controller.dialog.cp.CPCheckInSuccessHalfDialog
import com.pelnoren.chunk.controller.dialog.cp.CPValueDescDialog
import com.pelnoren.chunk.controller.dialog.cp.MementoInfoDialog
import com.pelnoren.chunk.controller.dialog.cp.MementoWearDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class CPHousePresenter : CPHouseContract.IPresenter(),CPHouseContract.IModel.CPHouseCallback, EventObserver{

    /**
     * Stays null unless the intent carries cp_id, and is passed unchanged to every house data
     * request.
     */
    private var mCoupleId: Int? = null// 情侣小屋id
    /**
     * Last successfully loaded house; it is kept after later failures, which lets
     * onRequestCpHouseFail leave old content on screen.
     */
    var mCpHouseEntity: CPHouseEntity? = null

    /**
     * In-flight guard set by onRequestCpHouseData and cleared only in the success and fail
     * callbacks; if neither fires, later refreshes are ignored.
     */
    private var isRequestingCPHouseData = false

    /**
     * Taken from each house load and overwritten by every check-in result; checkOnCP refuses to
     * send a request while it is 1 or 3.
     */
    private var mCheckInStatus: Int? = null//cp打卡状态

    /**
     * Set from each house load and each successful wear; previewCpToken compares it with a token's
     * mementoId to mark that token as the worn one.
     */
    private var mCurrentTokenId: String? = null// 当前的情侣信物id
    /**
     * Holds the dialog from the latest preview so the wear callbacks can stop its spinner or
     * dismiss it.
     */
    private var mTokenDialogHint: MementoInfoDialog? = null// 信物详情弹窗

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is set before the first request so its result has a receiver; listener id
        // 77 is removed with the same id in onIViewDestroyed.
        mModel.setCallback(this)
        //添加事件监听
        EventProxy.addEventListener(this, 77)
        //请求数据
        onRequestCpHouseData()
    }

    override fun onIViewRestarted() {
        // Each restart refreshes the data; if a request is still pending, the in-flight guard
        // drops the new call.
        onRequestCpHouseData()
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // The 0 default never applies because hasExtra is checked first; without the extra,
        // mCoupleId keeps its previous value.
        if(intent?.hasExtra("cp_id") == true){
            mCoupleId = intent?.getIntExtra("cp_id", 0)
        }
    }

    override fun onRequestCpHouseData() {
        if(!isRequestingCPHouseData) {
            isRequestingCPHouseData = true
            mModel.requestCPHouseData(mView.onProvideViewInstance(), mCoupleId)
        }
    }

    override fun onBackClick() {
        mView.onReceivedFinishInstructions()
    }

    override fun onCpDescClick() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            MainWebActivity.openPage(activity,mCpHouseEntity?.helpUrl)
        }
    }

    override fun onCpSetClick() {
        // Fields fall back to 0, false or an empty string when no house is loaded, so the settings
        // screen still opens before the first load succeeds.
        val coupleId = mCpHouseEntity?.cpHouseCoupleEntity?.coupleId?:0
        val isDress = mCpHouseEntity?.cpHouseCoupleEntity?.coupleDressEntity != null
        val isExchangeAP = mCpHouseEntity?.cpHouseCoupleEntity?.exchangePosition?:false
        val duration = mCpHouseEntity?.cpHouseCoupleEntity?.duration?:0
        val releaseTipDuration = mCpHouseEntity?.releaseTipDuration?:0
        val releaseTipRuleUrl = mCpHouseEntity?.helpUrl?:""
        val goldNumOfRelease = mCpHouseEntity?.cpHouseCoupleEntity?.goldNumOfRelease?:0
        val leftUserEntity = mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity?.left
        val rightUserEntity = mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity?.right

        val inviteUserId = mCpHouseEntity?.cpHouseCoupleEntity?.inviteUserId?:0
        // A is the inviter: if left.userId equals inviteUserId (say both 7), then A=left and
        // B=right; in every other case, including a missing left user, A=right and B=left. B is
        // passed before A below.
        var A: BaseUserEntity?
        var B: BaseUserEntity?
        if(leftUserEntity != null && inviteUserId == leftUserEntity.userId){//左边用户是邀请者
            A = leftUserEntity
            B = rightUserEntity
        }else{//右边用户是邀请者
            A = rightUserEntity
            B = leftUserEntity
        }

        CoupleCottageSettingActivity.open(mView.onProvideViewInstance(),
                coupleId,
                isDress,
                isExchangeAP,
                duration,
                releaseTipDuration,
                releaseTipRuleUrl,
                goldNumOfRelease,
                B,
                A,mView.provideLauncher())
    }

    override fun onRequestWearTokenSuccess(tokenId: String) {
        // Updating the id first makes the next preview show this token as worn.
        mCurrentTokenId = tokenId
        mTokenDialogHint?.dismiss()
        mView.onReceivedToastNotify(R.string.cp_memento_wear_success)
        mView.onReceivedWearTokenSuccess(tokenId)
    }

    override fun onRequestWearTokenFail(errno: Int, errMsg: String?) {
        // A failed wear leaves the dialog open and only stops its spinner; a null or empty message
        // shows no toast.
        if(errMsg?.isNotEmpty() == true){
            mView.onReceivedToastNotify(errMsg)
        }
        mTokenDialogHint?.showLoading(false)
    }

    override fun inviteCp() {
        CoupleInviteActivity.openPage(mView.onProvideViewInstance(),mView.provideLauncher())
    }

    override fun openUserPanel(userEntity: BaseUserEntity) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            UserPanelDialog.show(activity,"couple_house",userEntity.userId,userEntity,false,null)
        }
    }

    /**
     * Opens an in-place chat dialog with chat_from 15, while chatToCp launches ChatActivity with
     * the same extras plus show_unread_tip false.
     */
    private fun remindCp(userEntity: BaseUserEntity) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            val intent = Intent()
            intent.putExtra("base_user_entity", userEntity)
            intent.putExtra("chat_from", 15)
            ChatDialogInstanceHolder.makeChat(activity, intent).show()
        }


    }

    override fun chatToCp(userEntity: BaseUserEntity) {
        val bundle = Bundle()
        bundle.putParcelable("base_user_entity", userEntity)
        bundle.putInt("chat_from", 15)
        bundle.putBoolean("show_unread_tip", false)
        mView.onReceivedOpenActivityInstructions(ChatActivity::class.java,bundle,false);
    }

    override fun checkOnCP() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            //防重
            if(mCheckInStatus == 3 || mCheckInStatus == 1){//打卡状态为3或1时不再请求打卡
                return
            }
            if(mCpHouseEntity?.cpHouseCoupleEntity != null){
                mModel.requestCheckOnCp(activity, mCpHouseEntity?.cpHouseCoupleEntity!!.coupleId)
            }
        }
    }

    override fun lookForCPValueDesc(anchor: View) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing && mCpHouseEntity?.cpHouseCoupleEntity != null){
            // The rule link reads helpUrl when it is tapped, so it uses whatever house data is
            // loaded at that moment.
            CPValueDescDialog.show(activity,mCpHouseEntity?.cpHouseCoupleEntity!!.coupleId,object : CPValueDescDialog.Listener{
                override fun lookRuleDesc() {
                    MainWebActivity.openPage(activity,mCpHouseEntity?.helpUrl)
                }
            })
        }
    }

    override fun previewCpToken(entity: CoupleTokenEntity) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            val coupleEntity = mCpHouseEntity?.cpHouseCoupleEntity
            if(coupleEntity != null){
                // True only when a couple user pair exists and its isSelf accepts the logged-in
                // user's id.
                val isCpMemento = coupleEntity.coupleUserEntity != null && coupleEntity.coupleUserEntity!!.isSelf(BaseUserConfig.ins().getUserIdInt())
                // TextUtils.equals treats two nulls as equal, so a token with a null mementoId
                // shows as worn when no token id is known.
                mTokenDialogHint  = MementoInfoDialog.show(activity,entity,TextUtils.equals(entity.mementoId,mCurrentTokenId),isCpMemento,object : MementoWearDialog.IActionListener{
                    override fun onWear(mementoInfo: CoupleTokenEntity) {
                        mTokenDialogHint?.showLoading(true)
                        // The request uses the coupleId captured when the preview opened and the
                        // previewed entity's mementoId.
                        mModel.requestWearToken(activity, coupleEntity.coupleId,entity.mementoId)
                    }
                })
            }
        }
    }

    override fun openKnapsack() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){

            UserAccountActivity.openBackPack(activity,"memento")
        }
    }

    override fun changeCpDressVisibility(showDress: Boolean) {
        mView.changeCpDressVisibility(showDress,mCpHouseEntity?.cpHouseCoupleEntity)
    }

    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {

    }

    override fun openUserPanelLeft() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            // Does nothing when no house is loaded or that side has no user; openUserPanelRight
            // below works the same way.
            val leftUserEntity = mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity?.left
            if(leftUserEntity != null){
                openUserPanel(leftUserEntity)
            }
        }
    }



    override fun openUserPanelRight() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            val rightUserEntity = mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity?.right
            if(rightUserEntity != null){
                openUserPanel(rightUserEntity)
            }
        }
    }



    override fun onRequestCpHouseSuccess(cpHouseEntity: CPHouseEntity) {
        // The guard is cleared before the finishing check, so a result dropped for a closing
        // activity does not block later requests.
        isRequestingCPHouseData = false
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(activity.isFinishing){
            return
        }
        // The cache fields are updated before branching, so click handlers see this response
        // whatever its status.
        this.mCpHouseEntity = cpHouseEntity
        this.mCheckInStatus = cpHouseEntity.cpHouseCoupleEntity?.checkInStatus
        this.mCurrentTokenId = cpHouseEntity.cpHouseCoupleEntity?.tokenId
        // Status 0 and 1 clear the stored couple info; 2 shows the house and hands the couple
        // entity to checkNeedUpdateCoupleEntity; any other value only updates the cached fields.
        when(cpHouseEntity.status){
            0 -> {
                mView.onReceiveShowCPHouseUninvitedStatus(cpHouseEntity.footerText)
                //清除情侣信息
                BaseUserConfig.ins().setCoupleUserInfo(null)
            }
            1 -> {
                mView.onReceiveShowCPHouseInvitedStatus(cpHouseEntity.invitedUser,cpHouseEntity.footerText)
                //清除情侣信息
                BaseUserConfig.ins().setCoupleUserInfo(null)
            }
            2 -> {
                val resumeNotice = cpHouseEntity.cpHouseCoupleEntity?.resumeNotice
                // The notice dialog appears only for non-empty text, and is shown before the house
                // is rendered.
                if(resumeNotice?.isNotEmpty() == true){
                    val dialog = DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, resumeNotice, R.string.public_i_known,null)
                    dialog.show()
                }
                mView.onReceiveShowCPHouse(cpHouseEntity.cpHouseCoupleEntity,cpHouseEntity.mementoList)
                cpHouseEntity.cpHouseCoupleEntity?.let {
                    BaseUserConfig.ins().checkNeedUpdateCoupleEntity(it)
                }
            }
            else -> {
            }
        }
    }

    override fun onRequestCpHouseFail(errno: Int, errMsg: String?) {
        isRequestingCPHouseData = false
        // 460113 always reports that there is no house; other errors show the failure view only if
        // nothing has been loaded yet, so a failed refresh keeps the old content.
        if(errno == 460113){
            mView.onReceivedNoCpHouse()
        }else{
            if(mCpHouseEntity == null){
                mView.onReceivedCpHouseFail()
            }
        }
    }

    override fun onRequestCheckInCpSuccess(coupleCheckInEntity: CoupleCheckInEntity) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(activity.isFinishing){
            return
        }
        // The status is stored before any dialog appears, so checkOnCP blocks later requests as
        // soon as it is 1 or 3.
        this.mCheckInStatus = coupleCheckInEntity.checkInStatus
        when(coupleCheckInEntity.checkInStatus){
            1 -> {
                CPCheckInSuccessHalfDialog.show(activity,coupleCheckInEntity,object :CPCheckInSuccessHalfDialog.Listener{
                    override fun remindYourCp() {//提醒CP
                        // Reminds the partner: if the logged-in id is 5 and left.userId is 5,
                        // right is reminded; otherwise left is reminded, and nothing happens when
                        // that side is null.
                        val isSelfLeft = mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity?.left?.userId == BaseUserConfig.ins().getUserIdInt()
                        if(isSelfLeft){
                            val rightUserEntity = mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity?.right
                            rightUserEntity?.let {
                                remindCp(it)
                            }
                        }else{
                            val leftUserEntity = mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity?.left
                            leftUserEntity?.let {
                                remindCp(it)
                            }
                        }
                    }
                })
                mView.onReceivedCheckInStatusChanged(coupleCheckInEntity.checkInStatus)
            }
            3 -> {
                CPCheckInSuccessAllDialog.show(activity,coupleCheckInEntity,mCpHouseEntity?.cpHouseCoupleEntity?.coupleUserEntity)
                mView.onReceivedCheckInStatusChanged(coupleCheckInEntity.checkInStatus)
            }
            else -> {
            }
        }
        // Runs for every status, including values that show no dialog.
        mView.onReceivedRefreshCheckInStatus(coupleCheckInEntity)
    }

    override fun onRequestCheckInCpFail(errno: Int, errMsg: String?) {
        // 460114 triggers a full reload, which the in-flight guard may skip; 460106 shows a fixed
        // message; other codes show the server message only if it is non-empty.
        if(errno == 460114){
            onRequestCpHouseData()
        }else if(errno == 460106){
            mView.onReceivedToastNotify(R.string.cp_house_no_cp_relation_error)
        }else{
            if(errMsg?.isNotEmpty() == true){
                mView.onReceivedToastNotify(errMsg)
            }
        }
    }

    override fun onIViewDestroyed() {
        // Unregisters before the base teardown, using the same id 77 that was registered in
        // onIViewCreated.
        EventProxy.removeEventListener(77, this)
        super.onIViewDestroyed()
    }

}
