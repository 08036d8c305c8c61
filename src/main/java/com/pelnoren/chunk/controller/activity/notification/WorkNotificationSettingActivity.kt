/*
 * Shows five push-notification switches for work events, each set from the values stored in
 * BaseUserConfig, and sends a change to the server when one is tapped. The caller decides through
 * the "areNotificationsEnabled" extra whether the screen is live: if it is false, the switches are
 * dimmed and taps do nothing. A tap works out the opposite of the tapped switch's current state
 * and builds a small JSON object for that switch's key. That object is sent under "push" through
 * NoticeSettingData. On success the new value is stored in BaseUserConfig and the switch is set
 * from the stored value; on failure all switches are reset from the stored values. isSettingSave
 * lets only one request run at a time.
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
import org.json.JSONObject

class WorkNotificationSettingActivity : BaseActivity() {
    companion object {
        /**
         * Alpha given to every switch when notifications are off; an alpha of 1 is used when they
         * are on.
         */
        const val disabledAlpha = 0.3f
    }

    /**
     * Read once in receiveParam; it controls both the dimming in initViews and whether
     * clickListener acts at all.
     */
    private var areNotificationsEnabled: Boolean = false
    /**
     * True from the moment a request is built until one of its callbacks runs, so a tap made while
     * a save is pending is dropped, not queued.
     */
    private var isSettingSave = false

    /**
     * These lazy lookups only work once setContentView in initViews has run; touching them earlier
     * would look up views before the layout exists.
     */
    private val workLikeSwitch by lazy { findViewById<SwitchView>(R.id.workLikeSwitch) }
    private val workCommentSwitch by lazy { findViewById<SwitchView>(R.id.workCommentSwitch) }
    private val workGiftSwitch by lazy { findViewById<SwitchView>(R.id.workGiftSwitch) }
    private val workDuetSwitch by lazy { findViewById<SwitchView>(R.id.workDuetSwitch) }
    private val workPostingSwitch by lazy { findViewById<SwitchView>(R.id.workPostingSwitch) }

    private var noticeSettingData = NoticeSettingData()

    override fun receiveParam() {
        // A missing intent or a missing extra both give false, which leaves the screen dimmed and
        // inert.
        areNotificationsEnabled = intent?.getBooleanExtra("areNotificationsEnabled", false) ?: false
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        // Must come before the first use of the lazy switch fields below.
        setContentView(R.layout.work_notificaiton_setting_layout)

        findViewById<TopView>(R.id.topView).apply {
            initCommonTop(R.string.notification_sub_party_option_works)
            showBottomLine(false)
        }

        // Starting positions come from locally stored config, not from a server request.
        BaseUserConfig.ins().apply {
            workLikeSwitch.isSwitchOn = hasFeedLike()
            workCommentSwitch.isSwitchOn = hasFeedComment()
            workDuetSwitch.isSwitchOn = hasFeedChorus()
            workGiftSwitch.isSwitchOn = hasFeedGift()
            workPostingSwitch.isSwitchOn = hasFeedFollows()
        }

        workLikeSwitch.setOnClickListener(clickListener)
        workCommentSwitch.setOnClickListener(clickListener)
        workDuetSwitch.setOnClickListener(clickListener)
        workGiftSwitch.setOnClickListener(clickListener)
        workPostingSwitch.setOnClickListener(clickListener)

        // Dimming only changes how the switches look; clickListener blocks the taps separately.
        if (areNotificationsEnabled) {
            workLikeSwitch.alpha = 1F
            workCommentSwitch.alpha = 1F
            workDuetSwitch.alpha = 1F
            workGiftSwitch.alpha = 1F
            workPostingSwitch.alpha = 1F
        } else {
            workLikeSwitch.alpha = disabledAlpha
            workCommentSwitch.alpha = disabledAlpha
            workDuetSwitch.alpha = disabledAlpha
            workGiftSwitch.alpha = disabledAlpha
            workPostingSwitch.alpha = disabledAlpha
        }
    }

    override fun initData() {

    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // When notifications are off, every tap returns here before any request is made.
            if (!areNotificationsEnabled) return
            when (v) {
                is SwitchView -> {
                    onRequestSettingSaveState(v)
                }
            }
        }
    }

    private fun onRequestSettingSaveState(clickedSwitch: SwitchView?) {
        if (!isSettingSave) {
            isSettingSave = true
            // Kept outside the when so the success callback can store the same value that was
            // sent.
            var switchChangedValue = 0
            var json: JSONObject? = null
            // Compared by equality against the lazy fields, so the key chosen depends on which
            // switch instance was tapped.
            when (clickedSwitch) {
                workLikeSwitch -> {
                    switchChangedValue = getSwitchChangedValue(workLikeSwitch)
                    json = JsonUtils.buildJsonObject("like", switchChangedValue)
                }
                workCommentSwitch -> {
                    switchChangedValue = getSwitchChangedValue(workCommentSwitch)
                    json = JsonUtils.buildJsonObject("comment", switchChangedValue)
                }
                workDuetSwitch -> {
                    switchChangedValue = getSwitchChangedValue(workDuetSwitch)
                    json = JsonUtils.buildJsonObject("chorus", switchChangedValue)
                }
                workPostingSwitch -> {
                    switchChangedValue = getSwitchChangedValue(workPostingSwitch)
                    json = JsonUtils.buildJsonObject("followsFeed", switchChangedValue)
                }
                workGiftSwitch -> {
                    switchChangedValue = getSwitchChangedValue(workGiftSwitch)
                    json = JsonUtils.buildJsonObject("receiveGift", switchChangedValue)
                }
            }
            if (json != null) {
                // The one-key object for the switch is wrapped again under "feed", and its string
                // becomes the only "push" parameter. For example, tapping the like switch while it
                // is off sends like = 1.
                json = JsonUtils.buildJsonObject("feed",json)
                val paramsMap = HashMap<String, String>(1).apply { put("push", json.toString()) }
                noticeSettingData.updateNoticeSetting(this, paramsMap, object : NoticeSettingData.INoticeSettingCallback {
                    // The value is stored first and then read back with the matching has* call, so
                    // the switch shows whatever the config reports rather than the value that was
                    // sent.
                    override fun onUpdateSettingSuccess() {
                        val userConfig = BaseUserConfig.ins()
                        when (clickedSwitch) {
                            workLikeSwitch -> {
                                userConfig.setFeedLike(switchChangedValue)
                                workLikeSwitch.isSwitchOn = userConfig.hasFeedLike()
                            }
                            workCommentSwitch -> {
                                userConfig.setFeedComment(switchChangedValue)
                                workCommentSwitch.isSwitchOn = userConfig.hasFeedComment()
                            }
                            workDuetSwitch -> {
                                userConfig.setFeedChorus(switchChangedValue)
                                workDuetSwitch.isSwitchOn = userConfig.hasFeedChorus()
                            }
                            workPostingSwitch -> {
                                userConfig.setFeedFollows(switchChangedValue)
                                workPostingSwitch.isSwitchOn = userConfig.hasFeedFollows()
                            }
                            workGiftSwitch -> {
                                userConfig.setFeedGift(switchChangedValue)
                                workGiftSwitch.isSwitchOn = userConfig.hasFeedGift()
                            }
                        }
                        isSettingSave = false
                    }

                    override fun onUpdateSettingFailed() {
                        val userConfig = BaseUserConfig.ins()
                        // All five switches are reset from stored config, not just the tapped one,
                        // and this is skipped while the activity is finishing. isSettingSave is
                        // cleared either way so later taps work.
                        if (!isFinishing) {
                            workCommentSwitch.isSwitchOn = userConfig.hasFeedComment()
                            workLikeSwitch.isSwitchOn = userConfig.hasFeedLike()
                            workPostingSwitch.isSwitchOn = userConfig.hasFeedFollows()
                            workDuetSwitch.isSwitchOn = userConfig.hasFeedChorus()
                            workGiftSwitch.isSwitchOn = userConfig.hasFeedGift()
                        }
                        isSettingSave = false
                    }

                })
            }
        }
    }

    // The state the switch is toggled to: 1 when it is currently off, 0 when it is on.
    private fun getSwitchChangedValue(switch: SwitchView): Int = if (!switch.isSwitchOn) 1 else 0

}
