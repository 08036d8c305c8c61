/*
 * Shows three assistant notification switches for favourites, room invites and work rank, and
 * saves each change to the server. Initial states come from BaseUserConfig. A tap requests the
 * opposite of the switch's current state through NoticeSettingData, and the callback decides the
 * outcome: on success the new value is written to BaseUserConfig, and on failure the switch is
 * reset from it. One isSettingSave flag is shared by all three switches, so only one save runs at
 * a time.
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
import com.pelnoren.party.R

/**
 * 管家通知设置界面
 */

class AssistantNotificationSettingActivity : BaseActivity() {

    /**
     * Controls both the switches' look in initViews and whether clicks are handled. receiveParam
     * sets it to true.
     */
    private var areNotificationsEnabled = false
    /**
     * Set just before a save request and cleared in both the success and failure callbacks. While
     * it is true, taps on any of the three switches are ignored.
     */
    var isSettingSave = false
    val favoritesSwitch by lazy { findViewById<SwitchView>(R.id.favoritesSwitch) }
    val roomInviteSwitch by lazy { findViewById<SwitchView>(R.id.roomInviteSwitch) }
    val workRankSwitch by lazy { findViewById<SwitchView>(R.id.workRankSwitch) }
    private var noticeSettingData: NoticeSettingData = NoticeSettingData()

    override fun receiveParam() {
        areNotificationsEnabled = true
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.assistant_notificaiton_setting_layout)
        val topView = findViewById<TopView>(R.id.topView)
        topView.initCommonTop(R.string.notification_assistant_title)
        favoritesSwitch.setOnClickListener(clickListener)
        roomInviteSwitch.setOnClickListener(clickListener)
        workRankSwitch.setOnClickListener(clickListener)
        // When notifications are off, the switches are dimmed to disabledAlpha, matching the click
        // listener's early return.
        if (areNotificationsEnabled) {
            favoritesSwitch.alpha = 1f
            roomInviteSwitch.alpha = 1f
            workRankSwitch.alpha = 1f
        } else {
            favoritesSwitch.alpha = disabledAlpha
            roomInviteSwitch.alpha = disabledAlpha
            workRankSwitch.alpha = disabledAlpha
        }
        val userConfig = BaseUserConfig.ins()
        // Room collect is stored as an int where 1 means on. The other two settings are read as
        // booleans.
        favoritesSwitch.setSwitchOn(userConfig.getRoomCollect() == 1)
        roomInviteSwitch.setSwitchOn(userConfig.isRoomInvite)
        workRankSwitch.setSwitchOn(userConfig.isMoodRankNotify)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (!areNotificationsEnabled) {
                return
            }
            when (v) {
                // Each tap requests the reverse of the current state. A switch that is on sends 0,
                // and one that is off sends 1.
                workRankSwitch -> workRank(if (!workRankSwitch.isSwitchOn()) 1 else 0)
                roomInviteSwitch -> roomInvite(if (!roomInviteSwitch.isSwitchOn()) 1 else 0)
                favoritesSwitch -> favorites(if (!favoritesSwitch.isSwitchOn()) 1 else 0)
            }
        }

    }

    private fun workRank(workRank: Int) {
        if (!isSettingSave) {
            isSettingSave = true
            // The single setting is built into a JSON object, nested under assistantUser, and sent
            // as a string in the 'other' parameter.
            val assistantUser = JsonUtils.buildJsonObject("feedRank", workRank)
            val params = HashMap<String, String>(1)
            params["other"] = (JsonUtils.buildJsonObject("assistantUser", assistantUser)).toString()
            noticeSettingData.updateNoticeSetting(this, params, object : NoticeSettingData.INoticeSettingCallback {
                // On failure, the switch is reset from the stored config only if the activity is
                // still alive. The flag is cleared either way so that later taps are accepted.
                override fun onUpdateSettingFailed() {
                    val userConfig = BaseUserConfig.ins()
                    if (!this@AssistantNotificationSettingActivity.isFinishing) {
                        workRankSwitch.setSwitchOn(userConfig.isMoodRankNotify)
                    }
                    isSettingSave = false
                }

                override fun onUpdateSettingSuccess() {
                    val userConfig = BaseUserConfig.ins()
                    // The config is updated first and the switch is then read back from it, so the
                    // screen shows what the config now holds.
                    userConfig.setMoodRankNotify(workRank)
                    workRankSwitch.setSwitchOn(userConfig.isMoodRankNotify)
                    isSettingSave = false
                }
            })
        }
    }

    private fun roomInvite(invite: Int) {
        // Unlike workRank, this checks isFinishing before starting a request, not in the callback.
        if (!isFinishing && !isSettingSave) {
            isSettingSave = true
            val params = HashMap<String, String>()
            val assistantUser = JsonUtils.buildJsonObject("roomInvite", invite)
            params["other"] = (JsonUtils.buildJsonObject("assistantUser", assistantUser)).toString()
            noticeSettingData.updateNoticeSetting(this, params, object : NoticeSettingData.INoticeSettingCallback {
                override fun onUpdateSettingFailed() {
                    isSettingSave = false
                    // The failure path restores the switch from the config value, which the
                    // request has not changed.
                    roomInviteSwitch.setSwitchOn(BaseUserConfig.ins().isRoomInvite)
                }

                override fun onUpdateSettingSuccess() {
                    isSettingSave = false
                    val userConfig = BaseUserConfig.ins()
                    userConfig.setRoomInvite(invite)
                    roomInviteSwitch.setSwitchOn(userConfig.isRoomInvite)
                }
            })
        }
    }

    private fun favorites(favorites: Int) {
        if (!isFinishing && !isSettingSave) {
            isSettingSave = true
            val params = HashMap<String, String>()
            val assistantUser = JsonUtils.buildJsonObject("roomCollect", favorites)
            params["other"] = (JsonUtils.buildJsonObject("assistantUser", assistantUser)).toString()
            noticeSettingData.updateNoticeSetting(this, params, object : NoticeSettingData.INoticeSettingCallback {
                override fun onUpdateSettingFailed() {
                    isSettingSave = false
                    val userConfig = BaseUserConfig.ins()
                    favoritesSwitch.setSwitchOn(userConfig.getRoomCollect() == 1)
                }

                override fun onUpdateSettingSuccess() {
                    isSettingSave = false
                    val userConfig = BaseUserConfig.ins()
                    userConfig.setRoomCollect(favorites)
                    // The switch is set straight from the requested value, whereas the other two
                    // switches read theirs back from the config.
                    favoritesSwitch.setSwitchOn(favorites == 1)
                }
            })
        }
    }

    override fun initData() {

    }

    companion object {
        /**
         * Alpha applied to all three switches when notifications are disabled.
         */
        const val disabledAlpha = 0.3f
    }
}
