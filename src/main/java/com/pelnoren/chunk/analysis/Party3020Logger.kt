/*
 * Reports a fixed set of new-user and old-user milestones, each to four sinks at once: Branch
 * analysis tools, Firebase Analytics, FacebookEventLogger and LogApi under the Event_Tracking_3020
 * key. Each public method reads the current user id and returns early unless
 * IMConstant.hasNaturalUserId accepts it. It then picks an event by whether BaseUserConfig counts
 * the user as new and by a should...Report check, and hands the name to report. Only a new user on
 * a new device goes through reportNewUserLogin, which sends registration or sign-up events instead
 * of custom ones. The class keeps no state between calls.
 */
package com.pelnoren.chunk.analysis

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelnoren.branch.analysis.BranchManager
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.utils.TimeFormat
import party.xlog.android.sdk.LogApi

/**
 * @description 该类专门负责3020需求的场景统计
 */
class Party3020Logger {

    // 新表Event_Tracking_3020事件名
    private val EVENT_NEW_NEXTDAY_LOGIN = "EVENT_NEW_NEXTDAY_LOGIN" // 新用户次日活跃
    private val EVENT_NEW_ENTER_TALKROOM = "EVENT_NEW_ENTER_TALKROOM" // 新用户进入语音房
    private val EVENT_NEW_ENTER_SINGROOM = "EVENT_NEW_ENTER_SINGROOM" // 新用户进入K歌房(普通房间)
    private val EVENT_NEW_ENTER_GRAB = "EVENT_NEW_ENTER_GRAB" // 新用户进入GRAB
    private val EVENT_NEW_FEED_SING = "EVENT_NEW_FEED_SING" // 新用户Feed流唱歌
    // 老用户对应的事件
    private val EVENT_OLD_ENTER_TALK = "EVENT_OLD_ENTER_TALK" // 老用户进入语音房
    private val EVENT_OLD_ENTER_ROOM = "EVENT_OLD_ENTER_ROOM" // 老用户进入K歌房(普通房间)
    private val EVENT_OLD_ENTER_GRAB = "EVENT_OLD_ENTER_GRAB" // 老用户进入GRAB
    private val EVENT_OLD_FEED_POST = "EVENT_OLD_FEED_POST" // 老用户Feed流发帖
    // 登录时触发的事件
    private val EVENT_OLD_REGISTRATION = "EVENT_OLD_REGISTRATION" // 老设备上的新用户
    private val EVENT_OLD_CHANGE_PHONE = "EVENT_OLD_CHANGE_PHONE" // 新设备上的老用户
    private val EVENT_ACTIVEUSER = "EVENT_ACTIVEUSER"
    // Logstar上报的事件
    private val LOGSTAR_EVENT_NEW_REGISTRATION = "EVENT_NEW_REGISTRATION"

    /**
     * A two-by-two choice on device and user novelty; for example, isNewDevice=true with
     * isNewUser=false reports EVENT_OLD_CHANGE_PHONE. Only the new-device, new-user case has extra
     * gates, and if either check fails, that login reports nothing.
     */
    fun loginToPelnoRenActivity(context: Context, isNewDevice: Boolean, isNewUser: Boolean) {
        val userId = BaseUserConfig.ins().getUserIdInt()
        if (!IMConstant.hasNaturalUserId(userId)) { // 如果是没有userId
            return
        }
        if (isNewDevice) { // 新设备
            if (isNewUser) { // 新用户
                if (BaseUserConfig.ins().isDefinedNewUserIn3020() &&
                        BaseUserConfig.ins().shouldNewUserDoRegistrationReport()) {
                        reportNewUserLogin(context, userId)
                }
            } else { // 老用户
                report(context, EVENT_OLD_CHANGE_PHONE, userId)
            }
        } else { // 老设备
            if (isNewUser) { // 新用户
                report(context, EVENT_OLD_REGISTRATION, userId)
            } else { // 老用户
                report(context, EVENT_ACTIVEUSER, userId)
            }
        }
    }

    fun intoPelnoRenActivity(context: Context) {
        val userId = BaseUserConfig.ins().getUserIdInt()
        // Unlike the room methods, this never branches on isDefinedNewUserIn3020. It reports only
        // when the id check, hasNewUserExpiredValue and shouldNewUserDoNextDayReport are all true.
        if (IMConstant.hasNaturalUserId(userId) && BaseUserConfig.ins().hasNewUserExpiredValue() && BaseUserConfig.ins().shouldNewUserDoNextDayReport()) { // 上报新用户次日活跃
            report(context, EVENT_NEW_NEXTDAY_LOGIN, userId)
        }
    }

    /**
     * New and old users get different event names and separate gates; for example, an old user
     * whose old-user normal-room gate is false sends nothing.
     */
    fun intoNormalRoom(context: Context) {
        val userId = BaseUserConfig.ins().getUserIdInt()
        if (!IMConstant.hasNaturalUserId(userId)) { // 如果是没有userId
            return
        }
        if (BaseUserConfig.ins().isDefinedNewUserIn3020()) { // 新用户
            // 新用户进普通房间
            if (BaseUserConfig.ins().shouldNewUserDoNormalRoomReport()) {
                report(context, EVENT_NEW_ENTER_SINGROOM, userId)
            }
        } else {
            // 老用户进普通房间
            if (BaseUserConfig.ins().shouldOldUserDoNormalRoomReport()) {
                report(context, EVENT_OLD_ENTER_ROOM, userId)
            }
        }
    }

    /**
     * Same shape as intoNormalRoom, with the GRAB events and their own gates.
     */
    fun intoGrabRoom(context: Context) {
        val userId = BaseUserConfig.ins().getUserIdInt()
        if (!IMConstant.hasNaturalUserId(userId)) { // 如果是没有userId
            return
        }
        if (BaseUserConfig.ins().isDefinedNewUserIn3020()) { // 新用户
            // 新用户进GRAB房间
            if (BaseUserConfig.ins().shouldNewUserDoGrabRoomReport()) {
                report(context, EVENT_NEW_ENTER_GRAB, userId)
            }
        } else {
            // 老用户进GRAB房间
            if (BaseUserConfig.ins().shouldOldUserDoGrabRoomReport()) {
                report(context, EVENT_OLD_ENTER_GRAB, userId)
            }
        }
    }

    /**
     * Same shape as intoNormalRoom, with the voice-room events and their own gates.
     */
    fun intoVoiceChatRoom(context: Context) {
        val userId = BaseUserConfig.ins().getUserIdInt()
        if (!IMConstant.hasNaturalUserId(userId)) { // 如果是没有userId
            return
        }
        if (BaseUserConfig.ins().isDefinedNewUserIn3020()) {
            // 新用户进语音房间
            if (BaseUserConfig.ins().shouldNewUserDoVoiceChatRoomReport()) {
                report(context, EVENT_NEW_ENTER_TALKROOM, userId)
            }
        } else {
            // 老用户进语音房间
            if (BaseUserConfig.ins().shouldOldUserDoVoiceChatRoomReport()) {
                report(context, EVENT_OLD_ENTER_TALK, userId)
            }
        }
    }

    /**
     * 开始录制mood
     */
    fun startRecordMood(context: Context) {
        val userId = BaseUserConfig.ins().getUserIdInt()
        if (!IMConstant.hasNaturalUserId(userId)) {
            return
        }
        // Old users send nothing here; their feed event comes from publishMoodSucceed instead.
        if (BaseUserConfig.ins().isDefinedNewUserIn3020()) { // 新用户
            if (BaseUserConfig.ins().shouldNewUserDoRecordMoodReport()) {
                report(context, EVENT_NEW_FEED_SING, userId)
            }
        }
    }

    /**
     * 发表mood成功
     */
    fun publishMoodSucceed(context: Context) {
        val userId = BaseUserConfig.ins().getUserIdInt()
        if (!IMConstant.hasNaturalUserId(userId)) {
            return
        }
        // Mirror of startRecordMood: only users not counted as new can report here.
        if (!BaseUserConfig.ins().isDefinedNewUserIn3020()) {
            if (BaseUserConfig.ins().shouldOldUserDoPublishMoodReport()) {
                report(context, EVENT_OLD_FEED_POST, userId)
            }
        }
    }

    /**
     * 上报新用户注册
     */
    private fun reportNewUserLogin(context: Context, userId: Int) {
        // Uses the same four sinks as report, but Branch gets eventRegistration and Firebase gets
        // SIGN_UP in place of custom events. The user id goes as a string under "UserID" to
        // Branch, Firebase and FacebookEventLogger, but not to LogApi.
        val branchParams = HashMap<String, String>()
        branchParams["UserID"] = userId.toString()

        // Configure Bundle parameters for Firebase.
        val value = Bundle()
        value.putString("UserID", userId.toString())

        // 进行上报
        BranchManager.ins().getAnalysisTools().eventRegistration(context, null, TimeFormat.getServerTimeMillisByLocal(), branchParams)
        // Firebase receives its standard SIGN_UP event with the UserID bundle, not a custom event
        // name.
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, value)
        // 上报给脸书归因
        FacebookEventLogger(context).log3020NewUserLogin(value)

        // 日志上报
        val logstarParams = HashMap<String, Any>()
        // The LogApi payload carries only the event name, not the user id.
        logstarParams["event"] = LOGSTAR_EVENT_NEW_REGISTRATION
        LogApi.ins().report(LogApiKey.Event_Tracking_3020, logstarParams)
    }

    /**
     * eventName goes unchanged to all four sinks, so it must stay a valid Firebase event name:
     * letters, digits and underscores, starting with a letter, at most 40 characters. Each call
     * builds fresh maps, a Bundle and a FacebookEventLogger.
     */
    private fun report(context: Context, eventName: String, userId: Int) {
        val branchParams = HashMap<String, String>()
        branchParams["UserID"] = userId.toString()

        // Configure Bundle parameters for Firebase.
        val value = Bundle()
        value.putString("UserID", userId.toString())

        // 进行上报
        BranchManager.ins().getAnalysisTools().eventCustom(context, eventName, TimeFormat.getServerTimeMillisByLocal(), null, branchParams)
        FirebaseAnalytics.getInstance(context).logEvent(eventName, value)
        // 上报给脸书归因
        FacebookEventLogger(context).log3020(eventName, value)

        // 日志上报
        val logParams = HashMap<String, Any>()
        logParams["event"] = eventName
        LogApi.ins().report(LogApiKey.Event_Tracking_3020, logParams)
    }
}
