/*
 * Shows the settings screen for a chat with one user: an avatar, level and nickname header,
 * switches for pinning, no-disturb and message shielding, and rows to block or report. Every click
 * goes through one listener that dispatches by view id to the presenter. The presenter reports
 * results back through the view callbacks, which set the switch states and the header. open()
 * packs the user, relationship, blocked flag, pin state and pendant URL into intent extras under
 * fixed string keys.
 */
package com.pelnoren.chunk.controller.activity.chat.more

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChatSettingMoreActivity : BaseMVPFrameActivity<ChatSettingMoreContract.IPresenter, ChatSettingMoreContract.IModel>(), ChatSettingMoreContract.IView {

    private var chatSettingMoreActivity_userPicture: PendantAvatarView? = null
    private var chatSettingMoreActivity_ulvUserPageLevelView: UserLevelView? = null
    private var chatSettingMoreActivity_userPageeLvelView: NicknameView? = null
    /**
     * These lazy views resolve on first access, so they must not be read before setContentView
     * runs in initViews.
     */
    private val mChatSettingMoreActivityBlockUser: ConstraintLayout by lazy { findViewById(R.id.chatSettingMoreActivity_blockUser) }
    private val mChatSettingMoreActivityReportUser: ConstraintLayout by lazy { findViewById(R.id.chatSettingMoreActivity_reportUser) }
    private val mChatSettingMoreActivityTopConversationSwitch: SwitchView by lazy { findViewById(R.id.chatSettingMoreActivity_topConversation_switch) }
    private val mChatSettingMoreActivityNoDisturbSwitch: SwitchView by lazy { findViewById(R.id.chatSettingMoreActivity_noDisturb_switch) }
    private val mChatSettingMoreActivityShieldMsgSwitch: SwitchView by lazy { findViewById(R.id.chatSettingMoreActivity_shieldMsg_switch) }
    /**
     * One shared listener routes by view id. The no-disturb and shield cases pass the switch's
     * isSwitchOn value as read at click time. Unknown ids are ignored.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.clawDollCharge_iv_close -> finish()
                R.id.chatSettingMoreActivity_vip -> mPresenter.openVip()
                R.id.chatSettingMoreActivity_user -> mPresenter.openUserHomePage()
                R.id.chatSettingMoreActivity_topConversation_switch -> mPresenter.dealConversationTop()
                R.id.chatSettingMoreActivity_noDisturb_switch -> mPresenter.setNoDisturb(mChatSettingMoreActivityNoDisturbSwitch.isSwitchOn)
                R.id.chatSettingMoreActivity_shieldMsg_switch -> mPresenter.setShieldMsg(mChatSettingMoreActivityShieldMsgSwitch.isSwitchOn)
                R.id.chatSettingMoreActivity_blockUser -> mPresenter.blockUser()
                R.id.chatSettingMoreActivity_reportUser -> mPresenter.reportUser()
                else -> {
                }
            }
        }
    }

    override fun providePresenter(): ChatSettingMoreContract.IPresenter = ChatSettingMorePresenter()

    override fun provideModel(): ChatSettingMoreContract.IModel = ChatSettingMoreModel()

    override fun initViews() {
        // Must come first, because every findViewById below, including the lazy ones, needs the
        // inflated layout.
        setContentView(R.layout.layout_chat_setting_more)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        findViewById<View>(R.id.clawDollCharge_iv_close).setOnClickListener(mClickListener)
        findViewById<View>(R.id.chatSettingMoreActivity_vip).setOnClickListener(mClickListener)
        findViewById<View>(R.id.chatSettingMoreActivity_user).setOnClickListener(mClickListener)
        chatSettingMoreActivity_userPicture = findViewById(R.id.chatSettingMoreActivity_userPicture)
        chatSettingMoreActivity_ulvUserPageLevelView = findViewById(R.id.chatSettingMoreActivity_ulvUserPageLevelView)
        chatSettingMoreActivity_userPageeLvelView = findViewById(R.id.chatSettingMoreActivity_userPageeLvelView)
        mChatSettingMoreActivityTopConversationSwitch.setOnClickListener(mClickListener)
        mChatSettingMoreActivityNoDisturbSwitch.setOnClickListener(mClickListener)
        mChatSettingMoreActivityShieldMsgSwitch.setOnClickListener(mClickListener)
        mChatSettingMoreActivityBlockUser.setOnClickListener(mClickListener)
        mChatSettingMoreActivityReportUser.setOnClickListener(mClickListener)
    }

    override fun initData() {
    }

    /**
     * Fills the header and sets only the pin switch. A topConversationState of 1 turns it on, and
     * any other value, such as 0 or 2, turns it off.
     */
    override fun onReceivedViewStarted(it: BaseUserEntity, relationShip: Int, blocked: Boolean, topConversationState: Int, pendantUrl: String?) {
        chatSettingMoreActivity_userPicture?.displayAvatarAndPendant(it.portrait, pendantUrl)
        chatSettingMoreActivity_ulvUserPageLevelView?.setUserLevel(it.level)
        chatSettingMoreActivity_userPageeLvelView?.setNickname(it)
        //topConversation
        val top = topConversationState == 1
        mChatSettingMoreActivityTopConversationSwitch.setSwitchOn(top)
    }

    override fun onTopConversationChanged(top: Boolean) {
        mChatSettingMoreActivityTopConversationSwitch.setSwitchOn(top)
    }

    /**
     * Exactly one switch can end up on. "noDisturb" turns no-disturb on and shield off, "shield"
     * does the reverse, and any other string turns both off.
     */
    override fun changeUserChatTypeSuccess(settingType: String) {
        val noDisturb = settingType == "noDisturb"
        mChatSettingMoreActivityNoDisturbSwitch.setSwitchOn(noDisturb)
        val shieldMsg = settingType == "shield"
        mChatSettingMoreActivityShieldMsgSwitch.setSwitchOn(shieldMsg)
    }

    /**
     * Sets both switches at once from the loaded chat setting.
     */
    override fun onReceivedChatSetting(inShield: Boolean, inDisturb: Boolean) {
        mChatSettingMoreActivityNoDisturbSwitch.setSwitchOn(inDisturb)
        mChatSettingMoreActivityShieldMsgSwitch.setSwitchOn(inShield)
    }

    /**
     * The pin switch stays disabled from here until onDealConversationTopDone, so it cannot be
     * clicked again while a pin change is running.
     */
    override fun onDealConversationTopStart() {
        mChatSettingMoreActivityTopConversationSwitch.isEnabled = false
    }

    override fun onDealConversationTopDone() {
        mChatSettingMoreActivityTopConversationSwitch.isEnabled = true
    }

    /**
     * Replaces only the pendant and leaves the avatar already shown.
     */
    override fun onReceivedPendantUrl(pendant: String?) {
        chatSettingMoreActivity_userPicture?.displayPendant(pendant)
    }

    companion object {
        @JvmStatic
        fun open(context: Context, user: BaseUserEntity, relationShip: Int, blocked: Boolean, topConversationState: Int, pendant: String?) {
            val intent = Intent(context, ChatSettingMoreActivity::class.java)
            intent.putExtra("relationShip", relationShip)
            intent.putExtra("room_user_blacklist", blocked)
            intent.putExtra("state", topConversationState)
            intent.putExtra("base_user_entity", user as Parcelable)
            intent.putExtra("pendant_url", pendant)
            context.startActivity(intent)
        }
    }
}
