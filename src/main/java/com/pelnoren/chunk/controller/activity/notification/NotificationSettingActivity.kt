/*
 * Shows and edits the user's notification preferences. Each switch and hint label starts from the
 * values stored in BaseUserConfig. Every change goes to NoticeSettingData.updateNoticeSetting as a
 * one-entry map: the key is a category ("inApp", "push" or "other") and the value is a JSON
 * string. The local config and the view are updated only in the success callback, and most failure
 * callbacks put the switch back to the stored value. One shared isRequest flag lets only one
 * request run at a time. The system notification permission is read again in onStart, and some
 * options only work while it is granted.
 */
package com.pelnoren.chunk.controller.activity.notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.NotificationManagerCompat
import com.pelnoren.chunk.app.base.BasePermissionActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.model.room.notice.NoticeConfig
import com.pelnoren.chunk.model.room.notice.NoticeSettingData
import com.pelnoren.party.R

class NotificationSettingActivity : BasePermissionActivity() {

    /**
     * Read again in each onStart. While false, taps on the do-not-disturb row and the chat switch
     * are ignored. It is also passed to the sub-screens opened from here.
     */
    private var areNotificationsEnabled: Boolean = false//是否允许消息通知

    /**
     * Shared by all request methods. It is set before updateNoticeSetting and cleared in both
     * callbacks. While it is true, any new request returns at once, so a callback that never runs
     * would block every later change on this screen.
     */
    internal var isRequest = false

    private val chatNotificationWhenAppOpenLayout: LinearLayoutCompat by lazy {
        findViewById<LinearLayoutCompat>(
            R.id.chatNotificationWhenAppOpenLayout
        )
    }

    private val noNotificationTimeDurationTv: BaseTextView by lazy { findViewById<BaseTextView>(R.id.noNotificationTimeDurationTv) }

    private val desktopNotificationSwitch: SwitchView by lazy { findViewById<SwitchView>(R.id.desktopNotificationSwitch) }
    private val pushOptionBg: LinearLayoutCompat by lazy { findViewById<LinearLayoutCompat>(R.id.pushOptionBg) }

    private val messageNoDisturbLayout: LinearLayoutCompat by lazy {
        findViewById<LinearLayoutCompat>(
            R.id.messageNoDisturbLayout
        )
    }

    private val assistantNotification: BaseTextView by lazy { findViewById<BaseTextView>(R.id.assistantNotification) }

    private val messageNoDisturbTimeDuration: BaseTextView by lazy {
        findViewById<BaseTextView>(
            R.id.messageNoDisturbTimeDuration
        )
    }

    internal val chatNotificationSwitch: SwitchView by lazy { findViewById<SwitchView>(R.id.chatNotificationSwitch) }
    private val worksNotification: BaseTextView by lazy { findViewById<BaseTextView>(R.id.worksNotification) }
    private val otherNotification: BaseTextView by lazy { findViewById<BaseTextView>(R.id.otherNotification) }
    internal val newVisitorsSwitch: SwitchView by lazy { findViewById<SwitchView>(R.id.visitorsSwitch) }
    internal val switchWantPlay: SwitchView by lazy { findViewById<SwitchView>(R.id.switchWantPlay) }
    private var noticeSettingData: NoticeSettingData = NoticeSettingData()


    companion object {
        // Alpha given to the chat switch in onStart while system notifications are off.
        const val disabledAlpha = 0.3f
    }

    /**
     * One listener serves every clickable view and matches the tapped view by identity.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View) {
            when (view) {
                chatNotificationWhenAppOpenLayout -> showChatNotificationOption()
                desktopNotificationSwitch -> NoticeConfig.gotoSystemNotification(this@NotificationSettingActivity)
                worksNotification -> openOtherSetting(WorkNotificationSettingActivity::class.java)
                otherNotification -> openOtherSetting(OtherNotificationSettingActivity::class.java)
                assistantNotification -> openOtherSetting(AssistantNotificationSettingActivity::class.java)
                // Requests the opposite of what the switch reports: on sends 0 and off sends 1.
                // The switch itself is set again in the request callback.
                newVisitorsSwitch -> requestVisitRemind(
                    if (newVisitorsSwitch.isSwitchOn()) 0 else 1
                )
                // Same inversion as the visitors switch: on sends 0 and off sends 1.
                switchWantPlay -> requestSwitchWantPlay(if (switchWantPlay.isSwitchOn()) 0 else 1)
                else -> {
                    // Only the do-not-disturb row and the chat switch reach this branch. Both do
                    // nothing while system notifications are off.
                    if (!areNotificationsEnabled)
                        return
                    when (view) {
                        messageNoDisturbLayout -> showNoDisturbOption()
                        chatNotificationSwitch -> requestSaveChatNotificationSetting(
                            if (chatNotificationSwitch.isSwitchOn()) 0 else 1
                        )
                    }
                }
            }
        }
    }

    /**
     * Passes the current permission state under the extra "areNotificationsEnabled" so the opened
     * screen can read it.
     */
    private fun openOtherSetting(cls: Class<out Activity>) {
        val intent = Intent(this, cls)
        intent.putExtra("areNotificationsEnabled", areNotificationsEnabled)
        startActivity(intent)
    }

    /**
     * Binds every clickable view to the shared listener and sets the three switches from stored
     * config. The two hint labels are filled in onResume instead, so they are refreshed each time
     * the screen comes back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.notificaiton_setting_layout)
        (findViewById<View>(R.id.topView) as TopView).apply {
            initCommonTop(R.string.chat_list_setting)
            showBottomLine(false)
        }
        chatNotificationWhenAppOpenLayout.setOnClickListener(clickListener)
        messageNoDisturbLayout.setOnClickListener(clickListener)
        worksNotification.setOnClickListener(clickListener)
        otherNotification.setOnClickListener(clickListener)
        assistantNotification.setOnClickListener(clickListener)
        desktopNotificationSwitch.setOnClickListener(clickListener)
        newVisitorsSwitch.setOnClickListener(clickListener)
        switchWantPlay.setOnClickListener(clickListener)
        chatNotificationSwitch.setOnClickListener(clickListener)

        BaseUserConfig.ins().apply {
            chatNotificationSwitch.setSwitchOn(isPrivateChatPushNotice())
            newVisitorsSwitch.setSwitchOn(isVisitRemind())
            switchWantPlay.setSwitchOn(getWantPlayNotificationSwitch())
        }
    }

    /**
     * Redraws both hints from stored values on every resume. A time-limited chat state (2) is
     * checked against the current time again here, so an expired limit shows as open after
     * returning.
     */
    override fun onResume() {
        super.onResume()
        BaseUserConfig.ins().apply {
            setPrivateChatNoticeHint(getPrivateChatNotice())
            setExcludeStageHint(getExcludeStage())
        }
    }

    /**
     * The user can change the permission in system settings and come back, so it is read again
     * here rather than once in onCreate.
     */
    override fun onStart() {
        super.onStart()
        areNotificationsEnabled = NotificationManagerCompat.from(this)
            .areNotificationsEnabled()//是否允许消息通知
        desktopNotificationSwitch.setSwitchOn(areNotificationsEnabled)
        // Gives the push options area a different background while notifications are off. The chat
        // switch is dimmed below.
        pushOptionBg.setBackgroundResource(if (areNotificationsEnabled) R.color.transparent else R.color.yc_10b)
        if (areNotificationsEnabled) {
            chatNotificationSwitch.alpha = 1f
        } else {
            //不允许
            chatNotificationSwitch.alpha = disabledAlpha
        }
    }

    /**
     * Maps the stored state to a label: 0 is closed, 1 is open, 2 is closed until the stored time.
     * Any other value leaves the text unchanged.
     */
    internal fun setPrivateChatNoticeHint(@NoticeConfig.PrivateChatDef privateChatNotice: Int) {
        when (privateChatNotice) {
            0 -> noNotificationTimeDurationTv.setText(R.string.notification_chat_notice_close)
            1 -> noNotificationTimeDurationTv.setText(R.string.notification_chat_notice_open)

            2 -> {
                BaseUserConfig.ins().apply {
                    // Compares the stored time with the server time. For example, a stored time of
                    // now+3600 shows the close-before text with the formatted time, but once the
                    // server time passes it the label falls back to open.
                    if (getPrivateChatNoticeTime() >= TimeFormat.getServerTimeByLocal()) {

                        noNotificationTimeDurationTv.text = noNotificationTimeDurationTv.context.getString(
                            R.string.notification_chat_notice_close_before_time,
                            (TimeFormat.formatRecordTime(getPrivateChatNoticeTime()))
                        )

                    } else {
                        noNotificationTimeDurationTv.setText(R.string.notification_chat_notice_open)
                    }
                }
            }
        }
    }

    /**
     * Builds a three-item menu: item 1 requests state 1, item 2 requests state 2 with an end time,
     * and item 3 requests state 0.
     */
    private fun showChatNotificationOption() {
        // Used as both the action and the select action of item 2. It requests state 2 with an end
        // time of server time plus 60*60 = 3600, which the comment inside calls one hour after the
        // click.
        val action = HintAction2<Void> {
            //点击后一小时
            onRequestChatNoticeSetting(
                2,
                TimeFormat.getServerTimeByLocal() + 60 * 60
            )

        }
        // An empty select action given to items 1 and 3.
        val action1 = HintAction2<Void> {
        }

        val operatorTable = OperatorTable.make(OperatorConfig.Type.LightOne, this)
        operatorTable.also { table ->

            val item = OperatorConfig.OneItem<Void>(getString(R.string.notification_chat_option_item1))
                .setAction {
                    onRequestChatNoticeSetting(1)
                }
                .setSelectAction(action1)
            table.addItem(item)


            val item2 = OperatorConfig.OneItem<Void>(getString(R.string.notification_chat_option_item2))
                .setAction(action)
                .setSelectAction(action)
            table.addItem(item2)

            val item3 = OperatorConfig.OneItem<Void>(getString(R.string.notification_chat_option_item3))
                .setAction {
                    onRequestChatNoticeSetting(0)
                }
                .setSelectAction(action1)
            table.addItem(item3)

        }
        operatorTable.show()
    }


    /**
     * Returns early when a request is running. It also returns when the chosen state equals the
     * stored one, except for state 2, which is always sent because its end time changes. The body
     * is {"chatPrivate":{"notice":s}} under the key "inApp", and state 2 also adds noticeTime.
     */
    private fun onRequestChatNoticeSetting(
        @NoticeConfig.PrivateChatDef noticeState: Int,
        noticeTime: Long = 0
    ) {
        BaseUserConfig.ins().apply {
            if (isRequest || (noticeState != 2 && getPrivateChatNotice() == noticeState))
                return
            isRequest = true
            val chatJson = JsonUtils.buildJsonObject("notice", noticeState)
            // noticeTime defaults to 0 and is added only for state 2. For states 0 and 1 the
            // payload carries only notice.
            if (noticeState == 2)
                JsonUtils.buildJsonObject(chatJson, "noticeTime", noticeTime)
            val json = JsonUtils.buildJsonObject("chatPrivate", chatJson)
            val map = HashMap<String, String>(1).apply {
                put("inApp", json.toString())
            }
            noticeSettingData.updateNoticeSetting(
                this@NotificationSettingActivity,
                map,
                object : NoticeSettingData.INoticeSettingCallback {
                    // The state and time are stored before the hint is redrawn, because the hint
                    // for state 2 reads getPrivateChatNoticeTime. The other order would show the
                    // previous end time.
                    override fun onUpdateSettingSuccess() {
                        setPrivateChatNotice(noticeState)
                        if (noticeState == 2) {
                            setPrivateChatNoticeTime(noticeTime)
                        }
                        setPrivateChatNoticeHint(noticeState)
                        isRequest = false
                    }

                    // On failure nothing is stored and the hint is not touched. Only the flag is
                    // cleared.
                    override fun onUpdateSettingFailed() {
                        isRequest = false
                    }
                })
        }
    }


    /**
     * Four items map to stages 2, 3 and 4 and to 1 for close. Items 1 to 3 use the same strings
     * that setExcludeStageHint shows for stages 2 to 4, so the row label matches the chosen
     * option.
     */
    private fun showNoDisturbOption() {
        val operatorTable = OperatorTable.make(OperatorConfig.Type.LightOne, this)
        operatorTable.also { table ->
            val item = OperatorConfig.OneItem<Void>(getString(R.string.notification_no_disturb_option_1))
                .setAction {
                    requestExcludeStage(2)
                }
            table.addItem(item)

            val item2 = OperatorConfig.OneItem<Void>(getString(R.string.notification_no_disturb_option_2))
                .setAction {
                    requestExcludeStage(3)
                }
            table.addItem(item2)

            val item3 = OperatorConfig.OneItem<Void>(getString(R.string.notification_no_disturb_option_3))
                .setAction {
                    requestExcludeStage(4)
                }
            table.addItem(item3)

            val item4 =
                OperatorConfig.OneItem<Void>(getString(R.string.notification_no_disturb_option_close))
                    .setAction {
                        requestExcludeStage(1)
                    }
            table.addItem(item4)
        }
        operatorTable.show()
    }

    /**
     * Returns early when a request is running or the stage is already stored. It sends
     * {"excludeStage":n} under "push". On success it stores the stage and then redraws the hint.
     * On failure it only clears the flag.
     */
    private fun requestExcludeStage(@NoticeConfig.ExcludeStageDef excludeStage: Int) {
        BaseUserConfig.ins().apply {
            if (isRequest || excludeStage == getExcludeStage())
                return
            isRequest = true
            val jsonObject = JsonUtils.buildJsonObject("excludeStage", excludeStage)
            val map = HashMap<String, String>(1).apply {
                put("push", jsonObject.toString())
            }

            noticeSettingData.updateNoticeSetting(
                this@NotificationSettingActivity,
                map,
                object : NoticeSettingData.INoticeSettingCallback {
                    override fun onUpdateSettingSuccess() {
                        setExcludeStage(excludeStage)
                        setExcludeStageHint(excludeStage)
                        isRequest = false
                    }

                    override fun onUpdateSettingFailed() {
                        isRequest = false
                    }
                })
        }
    }

    /**
     * Stage 1 shows the close hint and stages 2 to 4 show the matching option label. Any other
     * value empties the text.
     */
    internal fun setExcludeStageHint(@NoticeConfig.ExcludeStageDef excludeStage: Int) {
        val text = when (excludeStage) {
            1 -> messageNoDisturbTimeDuration.context.getString(R.string.notification_no_disturb_option_close_hint)
            2 -> messageNoDisturbTimeDuration.context.getString(R.string.notification_no_disturb_option_1)
            3 -> messageNoDisturbTimeDuration.context.getString(R.string.notification_no_disturb_option_2)
            4 -> messageNoDisturbTimeDuration.context.getString(R.string.notification_no_disturb_option_3)
            else -> ""
        }
        messageNoDisturbTimeDuration.text = text
    }


    /**
     * No equality check is made here, unlike the menu requests. It sends
     * {"chatPrivate":{"notice":v}} under "push", which is a different key from the "inApp" one
     * used by onRequestChatNoticeSetting.
     */
    private fun requestSaveChatNotificationSetting(chatNotification: Int) {
        if (isRequest)
            return
        isRequest = true
        val chatJson = JsonUtils.buildJsonObject("chatPrivate", JsonUtils.buildJsonObject("notice", chatNotification))
        val map = HashMap<String, String>(1).apply {
            put("push", chatJson.toString())
        }

        noticeSettingData.updateNoticeSetting(
            this@NotificationSettingActivity,
            map,
            object : NoticeSettingData.INoticeSettingCallback {
                override fun onUpdateSettingSuccess() {
                    // The switch shows on only when 1 was sent.
                    BaseUserConfig.ins().setPrivateChatPushNotice(chatNotification)
                    chatNotificationSwitch.setSwitchOn(chatNotification == 1)
                    isRequest = false
                }

                override fun onUpdateSettingFailed() {
                    // On failure the switch returns to the stored push setting, undoing any change
                    // shown by the view.
                    chatNotificationSwitch.setSwitchOn(BaseUserConfig.ins().isPrivateChatPushNotice())
                    isRequest = false
                }
            })
    }

    /**
     * Sends {"visitRemind":v} under "other". On success it stores v and shows the switch on for 1.
     * On failure it restores the switch from isVisitRemind().
     */
    private fun requestVisitRemind(newVisitors: Int) {
        if (isRequest)
            return
        isRequest = true
        val jsonObject = JsonUtils.buildJsonObject("visitRemind", newVisitors)
        val map = HashMap<String, String>(1).apply {
            put("other", jsonObject.toString())
        }

        noticeSettingData.updateNoticeSetting(
            this@NotificationSettingActivity,
            map,
            object : NoticeSettingData.INoticeSettingCallback {
                override fun onUpdateSettingSuccess() {
                    BaseUserConfig.ins().setVisitRemind(newVisitors)
                    newVisitorsSwitch.setSwitchOn(newVisitors == 1)
                    isRequest = false
                }

                override fun onUpdateSettingFailed() {
                    newVisitorsSwitch.setSwitchOn(BaseUserConfig.ins().isVisitRemind())
                    isRequest = false
                }
            })
    }

    /**
     * Sends {"notReceiveWantplay":v} under "other". On success it stores v through
     * setWantPlayNotificationSwitch and shows the switch on for 1. On failure it restores the
     * switch from the stored value.
     */
    private fun requestSwitchWantPlay(switchValue: Int) {
        if (isRequest)
            return
        isRequest = true
        val jsonObject =
            JsonUtils.buildJsonObject("notReceiveWantplay", switchValue)
        val map = HashMap<String, String>(1).apply {
            put("other", jsonObject.toString())
        }

        noticeSettingData.updateNoticeSetting(
            this@NotificationSettingActivity,
            map,
            object : NoticeSettingData.INoticeSettingCallback {
                override fun onUpdateSettingSuccess() {
                    BaseUserConfig.ins().setWantPlayNotificationSwitch(switchValue)
                    switchWantPlay.setSwitchOn(switchValue == 1)
                    isRequest = false
                }

                override fun onUpdateSettingFailed() {
                    switchWantPlay.setSwitchOn(BaseUserConfig.ins().getWantPlayNotificationSwitch())
                    isRequest = false
                }
            })
    }

}
