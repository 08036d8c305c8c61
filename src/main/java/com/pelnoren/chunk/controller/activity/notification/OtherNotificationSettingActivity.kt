/*
 * Shows four on/off switches for extra push notification kinds and saves each change to the
 * server. receiveParam reads whether the app's system notifications are enabled, and initViews
 * dims the switches when they are not and sets each switch from the value stored in
 * BaseUserConfig. A click asks for the opposite of what the switch shows, and one of four update
 * methods sends it through NoticeSettingData. The shared isRequest flag allows one update at a
 * time. On success the value is written to BaseUserConfig and the switch; on failure the switch is
 * reset from the stored value.
 */
package com.pelnoren.chunk.controller.activity.notification

import android.view.View
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.model.room.notice.NoticeSettingData
import com.pelnoren.chunk.model.room.notice.NoticeSettingData.INoticeSettingCallback
import com.pelnoren.party.R
import org.json.JSONObject

class OtherNotificationSettingActivity : BaseActivity() {
    private var areNotificationsEnabled = false

    override fun receiveParam() {
        // A missing intent or missing extra both give false, which dims every switch and makes the
        // click listener ignore all clicks.
        areNotificationsEnabled = intent?.getBooleanExtra("areNotificationsEnabled", false) ?: false
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        // The layout must be set before the lazy switch properties below are first read, since
        // lazy keeps whatever the first findViewById lookup returns.
        setContentView(R.layout.other_notificaiton_setting_layout)
        val topView = findViewById<View>(R.id.topView) as TopView
        topView.initCommonTop(R.string.notification_sub_party_option_other)
        topView.showBottomLine(false)
        val config = BaseUserConfig.ins()

        roomSwitch.setOnClickListener(clickListener)
        newVisitorsSwitch.setOnClickListener(clickListener)
        roomOnMicHint.setOnClickListener(clickListener)
        chatRoomOpenSwitch.setOnClickListener(clickListener)

        // Alpha only changes how the switches look. Blocking clicks is done separately by the
        // early return in the click listener.
        if (areNotificationsEnabled) {
            roomSwitch.alpha = 1f
            newVisitorsSwitch.alpha = 1f
            roomOnMicHint.alpha = 1f
            chatRoomOpenSwitch.alpha = 1f
        } else {
            roomSwitch.alpha = disabledAlpha
            newVisitorsSwitch.alpha = disabledAlpha
            roomOnMicHint.alpha = disabledAlpha
            chatRoomOpenSwitch.alpha = disabledAlpha
        }

        // Only a stored value of exactly 1 shows as on. 0, or any other number, shows as off.
        roomSwitch.isSwitchOn = config.enterRoom == 1
        newVisitorsSwitch.isSwitchOn = config.pushVisit == 1
        roomOnMicHint.isSwitchOn = config.onMicNotice == 1
        chatRoomOpenSwitch.isSwitchOn = config.chatRoomOpenNotice == 1
    }

    override fun initData() {}

    /**
     * Each switch view is looked up on first access and then cached. The first access happens in
     * initViews, after setContentView.
     */
    private val roomSwitch by lazy { findViewById<SwitchView>(R.id.roomSwitch) }
    private val newVisitorsSwitch by lazy { findViewById<SwitchView>(R.id.visitorsSwitch) }
    private val roomOnMicHint by lazy { findViewById<SwitchView>(R.id.roomOnMicSwitch) }
    private val chatRoomOpenSwitch by lazy { findViewById<SwitchView>(R.id.chatRoomOpenSwitch) }

    // Switches only react when system notifications are enabled for the app
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        // Views are matched by comparing against the cached switch instances, so a view that is
        // none of the four is ignored.
        override fun onBaseClick(v: View) {
            if (!areNotificationsEnabled) return
            if (v == roomSwitch) {
                // The requested value is the opposite of what the switch shows now: a switch
                // showing on sends 0, and one showing off sends 1.
                enterRoomNotice(if (!roomSwitch.isSwitchOn) 1 else 0)
            } else if (v == newVisitorsSwitch) {
                visitorNotice(if (!newVisitorsSwitch.isSwitchOn) 1 else 0)
            } else if (v == roomOnMicHint) {
                onMicNotice(if (!roomOnMicHint.isSwitchOn) 1 else 0)
            } else if (v == chatRoomOpenSwitch) {
                onChatRoomOpenNotice(if (!chatRoomOpenSwitch.isSwitchOn) 1 else 0)
            }
        }
    }
    /**
     * Shared by all four update methods. While any update is pending, clicks on every switch are
     * dropped, not queued. Both callbacks clear it again.
     */
    var isRequest = false
    private val noticeSettingData = NoticeSettingData()
    private fun enterRoomNotice(enterRoomNotice: Int) {
        if (!isRequest) {
            isRequest = true
            // The flag goes under the key intoRoom, that object goes under the key other, and the
            // result is sent as a string in the single form field push.
            val json: JSONObject? = JsonUtils.buildJsonObject("other", JsonUtils.buildJsonObject("intoRoom", enterRoomNotice))
            val map = HashMap<String, String>(1)
            map["push"] = json.toString()
            noticeSettingData.updateNoticeSetting(this, map, object : INoticeSettingCallback {
                override fun onUpdateSettingSuccess() {
                    // The stored config changes only after the server accepts the value. This
                    // keeps it as the last confirmed state, which the failure path restores from.
                    BaseUserConfig.ins().enterRoom = enterRoomNotice
                    roomSwitch.isSwitchOn = (enterRoomNotice == 1)
                    isRequest = false
                }

                override fun onUpdateSettingFailed() {
                    // The switch is redrawn from the stored value, not from the requested one, so
                    // it goes back to the last confirmed state.
                    roomSwitch.isSwitchOn = BaseUserConfig.ins().enterRoom == 1
                    isRequest = false
                }
            })
        }
    }

    private fun visitorNotice(visitorNotice: Int) {
        if (!isRequest) {
            isRequest = true
            // Same flow as enterRoomNotice, but with the key visit. The value is saved through
            // setPushVisit and read back through pushVisit.
            val json: JSONObject? = JsonUtils.buildJsonObject("other", JsonUtils.buildJsonObject("visit", visitorNotice))
            val map = HashMap<String, String>(1)
            map["push"] = json.toString()
            noticeSettingData.updateNoticeSetting(this, map, object : INoticeSettingCallback {
                override fun onUpdateSettingSuccess() {
                    BaseUserConfig.ins().setPushVisit(visitorNotice)
                    newVisitorsSwitch.isSwitchOn = (visitorNotice == 1)
                    isRequest = false
                }

                override fun onUpdateSettingFailed() {
                    newVisitorsSwitch.isSwitchOn = BaseUserConfig.ins().pushVisit == 1
                    isRequest = false
                }
            })
        }
    }

    private fun onMicNotice(onMicNotice: Int) {
        if (!isRequest) {
            isRequest = true
            // Same flow, with the key singInRoom. The result is stored in onMicNotice.
            val json: JSONObject? = JsonUtils.buildJsonObject("other", JsonUtils.buildJsonObject("singInRoom", onMicNotice))
            val map = HashMap<String, String>(1)
            map["push"] = json.toString()
            noticeSettingData.updateNoticeSetting(this, map, object : INoticeSettingCallback {
                override fun onUpdateSettingSuccess() {
                    BaseUserConfig.ins().onMicNotice = onMicNotice
                    roomOnMicHint.isSwitchOn = (onMicNotice == 1)
                    isRequest = false
                }

                override fun onUpdateSettingFailed() {
                    roomOnMicHint.isSwitchOn = BaseUserConfig.ins().onMicNotice == 1
                    isRequest = false
                }
            })
        }
    }


    private fun onChatRoomOpenNotice(chatRoomOpenNotice: Int) {
        if (!isRequest) {
            isRequest = true
            // Same flow, with the key chatRoomOpen. The result is stored in chatRoomOpenNotice.
            val json: JSONObject? = JsonUtils.buildJsonObject("other", JsonUtils.buildJsonObject("chatRoomOpen", chatRoomOpenNotice))
            val map = HashMap<String, String>(1)
            map["push"] = json.toString()
            noticeSettingData.updateNoticeSetting(this, map, object : INoticeSettingCallback {
                override fun onUpdateSettingSuccess() {
                    BaseUserConfig.ins().chatRoomOpenNotice = chatRoomOpenNotice
                    chatRoomOpenSwitch.isSwitchOn = (chatRoomOpenNotice == 1)
                    isRequest = false
                }

                override fun onUpdateSettingFailed() {
                    chatRoomOpenSwitch.isSwitchOn = BaseUserConfig.ins().chatRoomOpenNotice == 1
                    isRequest = false
                }
            })
        }
    }

    companion object {
        /**
         * Opacity given to all four switches when system notifications are off.
         */
        const val disabledAlpha = 0.3F
    }
}
