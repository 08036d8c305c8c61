/*
 * Drives the chat's more-settings screen. It reads the other user, relationship, block flag, pin
 * state and pendant from the launching intent, fills the view when it starts, and turns taps into
 * actions. Pinning goes straight to the IM chat extension, blocking to BlackListManager, reporting
 * to ReportManager, and shield or no-disturb changes go through the model's changeUserChatSetting.
 * The presenter registers itself as the model's listener in onIViewCreated, so results come back
 * through onChangeMsgStatusSuccess and onRequestUserPedantSucceed. Work tied to a specific user is
 * skipped while user is null.
 */
package com.pelnoren.chunk.controller.activity.chat.more

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity
import com.pelnoren.chunk.controller.activity.users.vip.VipGiftShopActivity
import com.pelnoren.chunk.controller.manage.BlackListManager
import com.pelnoren.chunk.controller.report.ReportManager
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class ChatSettingMorePresenter : ChatSettingMoreContract.IPresenter(), ChatSettingMoreContract.IModel.IRequestListListener {
    /**
     * Read from the base_user_entity extra; it stays null if that extra is absent.
     */
    private var user: BaseUserEntity? = null
    /**
     * -1 means the extra was missing, and onIViewStarted then skips onReceivedViewStarted.
     */
    private var relationShip: Int = -1
    private var blocked = false
    /**
     * Pin state: 1 is pinned, 2 is not pinned and -1 is unknown. Any value other than 1 makes the
     * next dealConversationTop request a pin.
     */
    private var topConversationState: Int = -1
    /**
     * While this is null, onIViewStarted fetches the pendant from the model.
     */
    private var pendantUrl: String? = null
    /**
     * Opens the VIP gift shop with the current user and relationship, but only when the view can
     * provide an activity.
     */
    override fun openVip() {
        mView?.provideFragmentAct()?.let {
            val intent = Intent(it, VipGiftShopActivity::class.java)
            intent.putExtra("user_info", user)
            intent.putExtra("relationShip", relationShip)
            intent.putExtra("followSource", FollowConfig.FollowSource.OTHERS)
            intent.putExtra("Origin", 11)
            it.startActivity(intent)
        }
    }

    override fun openUserHomePage() {
        mView?.provideFragmentAct()?.let {
            user?.let { u ->
                UserHomePagerV2Activity.open(it, u.userIdString)
            }
        }
    }

    override fun reportUser() {
        mView?.provideFragmentAct()?.let {
            user?.let { u ->
                ReportManager.reportUser(it, u.userId, u.nickname, u.portrait, "chat")
            }
        }
    }

    /**
     * Toggles pinning by passing true unless the state is 1. Example: state 2 or -1 requests a
     * pin; success with isTop true stores 1, and success with false stores 2.
     * onDealConversationTopStart and onDealConversationTopDone bracket the request on both
     * outcomes.
     */
    override fun dealConversationTop() {
        user?.let {
            mView.onDealConversationTopStart()
            IMManagerParty.instance().extChat.requestConversationTop(topConversationState != 1, it.userId, null, object : IMManagerPartyExtChat.ITopUserListener {
                override fun onSuccess(userId: Int, isTop: Boolean) {
                    ToastUtils.showText(R.string.operate_user_successful_operation)
                    topConversationState = if (isTop) 1 else 2
                    mView.onTopConversationChanged(isTop)
                    mView.onDealConversationTopDone()
                }

                override fun onFailed(userId: Int, isTop: Boolean, errno: Int, errMsg: String?) {
                    // For error 490013 the conversation is recorded and shown as pinned; other
                    // errors leave the state unchanged.
                    if (errno == 490013) {
                        topConversationState = 1
                        mView.onTopConversationChanged(true)
                    }
                    mView.onDealConversationTopDone()
                }
            })
        }
    }

    /**
     * Adds the user to the block list with source chat_detail. After the callback it shows the
     * success hint, and once that is done it tells the view to finish.
     */
    override fun blockUser() {
        user?.let {
            val blackListManager = BlackListManager()
            blackListManager.addBlackList(mView.onProvideViewInstance(), "chat_detail", it.userId, false) { e ->
                blackListManager.showAddBlackListSuccessHint(mView.onProvideViewInstance()) { mView.onReceivedFinishInstructions() }
            }
        }
    }

    /**
     * currentOpen is the switch's present state. Turning shield off sends normal, which also
     * removes the user from the no-disturb list. Turning it on first asks for confirmation, and
     * only the confirm button sends shield.
     */
    override fun setShieldMsg(currentOpen: Boolean) {
        if (currentOpen) {
            setUserChatType(ChatSettingMoreModel.IChatSettingTypeDef.CHAT_SETTING_TYPE_NORMAL)
        } else {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance()
                    , R.string.private_chat_blacklist_tip
                    , R.string.confirm, { setUserChatType(ChatSettingMoreModel.IChatSettingTypeDef.CHAT_SETTING_TYPE_SHIELD) }
                    , R.string.cancel, null
            ).redefineSureTextColor(R.color.design_main_v2).show()
        }
    }

    /**
     * Same toggle without a dialog; switching no-disturb off sends normal, which clears the shield
     * list as well.
     */
    override fun setNoDisturb(currentOpen: Boolean) {
        if (currentOpen) {
            setUserChatType(ChatSettingMoreModel.IChatSettingTypeDef.CHAT_SETTING_TYPE_NORMAL)
        } else {
            setUserChatType(ChatSettingMoreModel.IChatSettingTypeDef.CHAT_SETTING_TYPE_NODISTURB)
        }
    }

    /**
     * Does nothing when user is null or the view has no activity; the toast flag defaults to true.
     */
    private fun setUserChatType(setting: String, isShowToast: Boolean = true) {
        user?.let {
            val userId = it.userId
            mView.provideFragmentAct()?.let { it1 ->
                mModel.changeUserChatSetting(it1, userId, setting, isShowToast)
            }
        }
    }

    /**
     * Each missing extra falls back to a default: -1 for relationship and pin state, false for
     * blocked, and null for pendant and user.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            relationShip = intent.getIntExtra("relationShip", -1)
            blocked = intent.getBooleanExtra("room_user_blacklist", false)
            topConversationState = intent.getIntExtra("state", -1)
            pendantUrl = intent.getStringExtra("pendant_url")
            user = intent.getParcelableExtraCompat("base_user_entity", BaseUserEntity::class.java)
        }
    }

    /**
     * Must run before any setting change, or the model's results never reach this presenter.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallBack(this)
    }

    /**
     * Runs on every start, so the switches are refreshed from the local IM lists each time the
     * screen comes back.
     */
    override fun onIViewStarted() {
        super.onIViewStarted()
        user?.let {
            // The header data is sent only when both relationship and pin state came in the
            // intent.
            if (relationShip != -1 && topConversationState != -1) {
                mView.onReceivedViewStarted(it, relationShip, blocked, topConversationState, pendantUrl)
            }
            if (pendantUrl == null) {
                mModel.requestUserPedant(mView.onProvideViewInstance(), it.userId)
            }
            val inShieldList = IMManagerParty.instance().extChat.isInShieldList(it.userId)
            val inDisturbList = IMManagerParty.instance().extChat.isInDisturbList(it.userId)
            mView.onReceivedChatSetting(inShieldList, inDisturbList)
        }
    }

    /**
     * Called by the model once the IM lists are updated; the view receives the setting that was
     * applied.
     */
    override fun onChangeMsgStatusSuccess(settingType: String, isShowToast: Boolean) {
        mView.changeUserChatTypeSuccess(settingType)
        if (isShowToast) {
            ToastUtils.showText(R.string.operate_user_successful_operation)
        }
    }

    /**
     * The pendant may be null and is passed to the view unchanged.
     */
    override fun onRequestUserPedantSucceed(pendant: String?) {
        mView.onReceivedPendantUrl(pendant)
    }
}
