/*
 * Collects room callbacks from the console (own identity, prepare state, manage permission, seats,
 * game process, RTC connection, game over, own out data) into fields and a bit set. It then posts
 * a message code through a MessageSender to a handler on the main looper. The handler reads the
 * fields when the message is delivered and forwards them to the single registered subscriber. Call
 * init before any callback can arrive, subscribe to attach the presenter side, and release to drop
 * pending messages and console subscriptions. It also sends the prepare, cancel-prepare and
 * start-game HTTP requests and builds the clickable local game-over message.
 */
package com.pelnoren.chunk.game.sharkbite.holder

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfGameDataSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteGameOverSubscriber
import com.pelnoren.chunk.game.sharkbite.result.SharkBiteResultActivity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

import org.json.JSONObject

/**
 * Most message codes carry no data: the handler reads the model's fields at delivery time. So the
 * fields must be written before the code is sent, and several sends before delivery all show the
 * latest values. Only game over and the out panel pass their payload in msg.obj.
 */
class SharkBiteGameModel constructor(private val _console: VoiceChatRoomConsole) : SharkBiteGameContract.IModel {

    // -------------- 消息定义 ---------------------
    private class GameModelHandler(model: SharkBiteGameModel, looper: Looper) : Handler(looper) {
        /**
         * Message codes that the handler dispatches on. MSG_INIT_SUCCESS is sent at the end of
         * init but has no branch in handleMessage, so it reaches no subscriber.
         */
        companion object {
            const val MSG_INIT_SUCCESS = 1// 初始化成功
            const val MSG_MEMBER_CHANGED = 2// 成员状态发生变化
            const val MSG_SELF_PLAYER_CHANGED = 3// 自己玩家数据发生变化
            const val MSG_SELF_PREPARE_STATUS_CHANGED = 4// 自己的准备状态发生变化
            const val MSG_SELF_MANAGER_CHANGED = 5// 自己的管理员状态变化了
            const val MSG_GAME_PROCESS_CHANGED = 6// 游戏过程变化
            const val MSG_RTC_CONNECTED = 7// rtc成功连接
            const val MSG_GAME_OVER = 8// 游戏结束
            const val MSG_SELF_SHOW_OUT_PANEL = 9// 展示自己的出局信息
        }

        /**
         * The handler lives on the main looper and may hold queued messages. A weak reference
         * keeps those messages from keeping the model reachable.
         */
        private val _modelRef = WeakReference(model)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val model: SharkBiteGameModel? = _modelRef.get()
            // Once the model has been collected, any message still in the queue is dropped without
            // a callback.
            if (model == null) {
                return
            }
            when (msg.what) {
                // Seats and reason are read here, not captured at send time. If two seat callbacks
                // arrive before delivery, the subscriber sees only the second pair.
                MSG_MEMBER_CHANGED -> {
                    // 座位上玩家变化
                    model._gameSubscriber?.onSeatsMemberChanged(model._seats, model._seatsReason)// 保证这些数据需要先订阅，后发送消息
                }
                // All three codes lead to one callback that recomputes every flag and
                // isAbleStartGame. For example, _selFlag 5 reports manager true, player true,
                // prepared false.
                MSG_SELF_PLAYER_CHANGED,
                MSG_SELF_PREPARE_STATUS_CHANGED,
                MSG_SELF_MANAGER_CHANGED -> {
                    // 和自己控制展示相关的数据发生了改变
                    model._gameSubscriber?.onSelfPrepareStatusChanged(
                            model.hasFlag(model.FLAG_IS_MANAGER),
                            model.hasFlag(model.FLAG_IS_PLAYER),
                            model.hasFlag(model.FLAG_IS_PREPARED),
                            model.isAbleStartGame())
                }
                MSG_GAME_PROCESS_CHANGED -> {
                    model._gameSubscriber?.onGameProcessChanged(model._curProcess, model._curProcessParam)// 保证这些数据需要先订阅，后发送消息
                }
                MSG_RTC_CONNECTED -> {
                    model._gameSubscriber?.onRtcConnected()// 保证这些数据需要先订阅，后发送消息
                }
                MSG_GAME_OVER -> {
                    //游戏结束
                    val obj = msg.obj
                    // Any obj that is not a SharkBiteProcessParam, including null, is skipped
                    // without calling the subscriber.
                    if (obj is SharkBiteProcessParam) {
                        model._gameSubscriber?.onGameOver(obj)
                    }
                }
                // The cast allows null, so an out message without an entity still reaches the
                // subscriber as null.
                MSG_SELF_SHOW_OUT_PANEL -> {
                    // 展示自己出局信息
                    model._gameSubscriber?.onReceivedShowSelfOutPanel(msg.obj as SharkBiteOutedPlayerEntity?)
                }
            }
        }
    }

    /**
     * Wraps the GameModelHandler installed in init. Every UI-bound notification in this class goes
     * through it.
     */
    private val _messageSender: MessageSender = MessageSender()

    // -------------- 数据定义 ---------------------
    /**
     * 成员
     */
    private var _seats: Array<SharkBiteSeatEntity>? = null// 座位列表
    /**
     * Stays null until the first seat callback, so requestSynMemberList before that sends null
     * seats and a null reason.
     */
    private var _seatsReason: Int? = null// 座位改变的原因

    /**
     * 管理员 - 是否具有管理员权限
     */
    private val FLAG_IS_MANAGER = 1// 自己是否为管理员

    /**
     * 是否准备
     */
    private val FLAG_IS_PREPARED = 1 shl 1// 自己是否准备

    /**
     * 是否玩家
     */
    private val FLAG_IS_PLAYER = 1 shl 2// 自己是否为玩家

    /**
     * Bit set of FLAG_IS_MANAGER (1), FLAG_IS_PREPARED (2) and FLAG_IS_PLAYER (4). For example, a
     * prepared player without manage rights is 6.
     */
    private var _selFlag: Int = 0// 具体见FLAG

    /**
     * Remembered so that a subscriber attached after the RTC callback still receives
     * onRtcConnected from subscribe.
     */
    private var _isRtcConnected: Boolean = false// 自己是否rtc连接成功

    // 当前的玩法过程
    private var _curProcess: Int = 0
    /**
     * Last accepted process parameter. Incoming process callbacks are compared against it to skip
     * repeats.
     */
    private var _curProcessParam: SharkBiteProcessParam? = null

    /**
     * Holds every console subscription made in init so that release can unsubscribe each of them.
     */
    private val _subscriptionQueue = LinkedBlockingQueue<Subscription>()
    /**
     * Only one subscriber is kept; a later subscribe call replaces the earlier one.
     */
    private var _gameSubscriber: SharkBiteGameContract.IModel.SharkGameModelSubscriber? = null

    // 工具方法
    private fun hasFlag(flag: Int): Boolean {
        // Kotlin's infix 'and' binds tighter than '!=', so this is (flag and _selFlag) != 0. With
        // _selFlag 5 and flag 2 the result is 0, so it returns false.
        return flag and _selFlag != 0
    }

    private fun addFlag(flag: Int) {
        // Setting a bit that is already set leaves the value unchanged, so repeated callbacks are
        // harmless.
        _selFlag = _selFlag or flag
    }

    private fun removeFlag(flag: Int) {
        // Clears only the given bit. For example, 7 with flag 2 becomes 7 and ~2 = 5.
        _selFlag = _selFlag and flag.inv()
    }

    /**
     * Clearing first drops messages queued from an earlier run. The handler uses the main looper,
     * so every subscriber callback runs on the main thread whatever thread the console calls back
     * on.
     */
    override fun init() {
        _messageSender.clear()
        _messageSender.initial(GameModelHandler(this, Looper.getMainLooper()))

        _subscriptionQueue.offer(_console.member().subscribe(object : VoiceChatRoomMemberModuleSubscriberImp() {
            override fun onSelfIdentityChanged(identity: Int, isInit: Boolean, reason: Int) {
                super.onSelfIdentityChanged(identity, isInit, reason)
                // Identity 1 sets the player bit; any other identity value clears it.
                if (identity == 1) {
                    addFlag(FLAG_IS_PLAYER)
                } else {
                    removeFlag(FLAG_IS_PLAYER)
                }
                // 需要注意，这里要保证刷新完数据之后再去处理后续刷新UI的操作
                _messageSender.sWithoutMultiply(GameModelHandler.MSG_SELF_PLAYER_CHANGED)
            }

            // Only the prepared argument is used here. The manager bit comes from the room
            // permission subscription below, not from owner status.
            override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {
                super.onSelfOwnerStatusChanged(isSelfOwner, isSelfPrepared, isLeader)
                if (isSelfPrepared) {
                    addFlag(FLAG_IS_PREPARED)
                } else {
                    removeFlag(FLAG_IS_PREPARED)
                }
                // 需要注意，这里要保证刷新完数据之后再去处理后续刷新UI的操作
                _messageSender.sWithoutMultiply(GameModelHandler.MSG_SELF_PREPARE_STATUS_CHANGED)
            }

            // A member-list refresh also carries the own prepared state, so the prepared bit is
            // resynced from it as well.
            override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean,
                                             isLeader: Boolean, members: Array<VoiceChatRoomMemberEntity>,
                                             seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {
                super.onMemberListChanged(isSelfOwner, isSelfPrepared, isLeader,
                    members, seatChangeReason, lockSeats)
                if (isSelfPrepared) {
                    addFlag(FLAG_IS_PREPARED)
                } else {
                    removeFlag(FLAG_IS_PREPARED)
                }
                // 需要注意，这里要保证刷新完数据之后再去处理后续刷新UI的操作
                _messageSender.sWithoutMultiply(GameModelHandler.MSG_SELF_PREPARE_STATUS_CHANGED)
            }

            // The count is not stored. Sending the message makes the handler call isAbleStartGame
            // again, which asks the console for the current members.
            override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {
                // 需要注意，这里要保证刷新完数据之后再去处理后续刷新UI的操作
                _messageSender.sWithoutMultiply(GameModelHandler.MSG_SELF_PREPARE_STATUS_CHANGED)
            }
        }))

        // 游戏
        _subscriptionQueue.offer(_console.sharkBiteGame().subscribeGameProcess(object : SharkBiteGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParam: SharkBiteProcessParam,
                                              seat: SharkBiteSeatEntity?) {

                // 这里需要过滤相同的游戏过程消息
                if (!processParam.isSameGameProcess(_curProcessParam)) {
                    _curProcess = process
                    _curProcessParam = processParam
                    // Process changes use s rather than sWithoutMultiply, unlike the state-refresh
                    // notifications in this method.
                    _messageSender.s(GameModelHandler.MSG_GAME_PROCESS_CHANGED)
                }
            }
        }))

        // 管理
        _subscriptionQueue.offer(_console.room().subscribeSelfManagePermission(object : VoiceChatRoomSelfManagePermissionSubscriber {
            override fun onSelfManagePermissionChanged(isOwner: Boolean, isManager: Boolean) {
                // Room owner and room manager both count as managing for this game.
                if (isOwner || isManager) {
                    addFlag(FLAG_IS_MANAGER)
                } else {
                    removeFlag(FLAG_IS_MANAGER)
                }

                // 需要注意，这里要保证刷新完数据之后再去处理后续刷新UI的操作
                _messageSender.sWithoutMultiply(GameModelHandler.MSG_SELF_MANAGER_CHANGED)
            }
        }))

        // 成员座位
        _subscriptionQueue.offer(_console.sharkBiteGame().subscribeMemberChanged(object : SharkBiteGameMemberChangedSubscriber {
            override fun onSeatsMemberChanged(seats: Array<SharkBiteSeatEntity>, memberChangeReason: Int) {
                // Fields are written before sending, because the handler reads them at delivery.
                _seats = seats
                _seatsReason = memberChangeReason
                // 需要注意，这里要保证刷新完数据之后再去处理后续刷新UI的操作
                _messageSender.sWithoutMultiply(GameModelHandler.MSG_MEMBER_CHANGED)
            }

            // Seat lock changes are not forwarded to the subscriber.
            override fun onSeatsLockStatusChanged() {
            }
        }))

        // 音频
        _subscriptionQueue.offer(_console.audio().subscribe(object : VoiceChatRoomAudioModuleSubscriberImp() {
            override fun onRtcConnected() {
                // The flag is set before sending so that subscribe can replay the event for a
                // subscriber that attaches later.
                _isRtcConnected = true
                _messageSender.s(GameModelHandler.MSG_RTC_CONNECTED)
            }
        }))

        // 游戏结束
        _subscriptionQueue.offer(_console.sharkBiteGame().subscribeGameOver(object : SharkBiteGameOverSubscriber {
            override fun onGameOver(isInProcess: Boolean, gameProcessParams: SharkBiteProcessParam) {
                // The parameter travels in msg.obj, so each game-over event keeps its own data;
                // isInProcess is not forwarded.
                _messageSender.s(GameModelHandler.MSG_GAME_OVER, gameProcessParams)
            }
        }))

        // 自身游戏数据
        _subscriptionQueue.offer(_console.sharkBiteGame().subscribeSelfGameData(object : SharkBiteSelfGameDataSubscriber {
            override fun onReceivedSelfOuted(outedPlayerEntity: SharkBiteOutedPlayerEntity?) {
                // The entity may be null and is passed through as msg.obj unchanged.
                _messageSender.s(GameModelHandler.MSG_SELF_SHOW_OUT_PANEL, outedPlayerEntity)
            }

            override fun onSelfOutPlayerDataChanged(outedPlayerEntity: SharkBiteOutedPlayerEntity?) {

            }
        }))

        _messageSender.s(GameModelHandler.MSG_INIT_SUCCESS)
    }

    /**
     * Replaces any previous subscriber without notifying it. Only the RTC state is replayed on
     * subscribe; seats and flags need requestSynMemberList or a later callback.
     */
    override fun subscribe(s: SharkBiteGameContract.IModel.SharkGameModelSubscriber): Subscription {
        _gameSubscriber = s
        // 如果已经connected，需要回调一下rtc
        if (_isRtcConnected) {
            _messageSender.s(GameModelHandler.MSG_RTC_CONNECTED)
        }
        return SharkGameModelSubscription(this, s)
    }

    override fun requestSynMemberList() {
        // Re-sends whatever seats and reason are currently stored, without asking the console
        // again.
        _messageSender.s(GameModelHandler.MSG_MEMBER_CHANGED)
    }

    override fun release() {
        // Pending messages are cleared before unsubscribing, so no queued notification is
        // delivered after release. The stored subscriber field is left as it is.
        _messageSender.clear()
        for (subscription in _subscriptionQueue) {
            subscription.unsubscribe()
        }
    }

    override fun isSelfManage(): Boolean {
        return hasFlag(FLAG_IS_MANAGER)
    }

    override fun isSelfPlayer(): Boolean {
        return hasFlag(FLAG_IS_PLAYER)
    }

    override fun isSelfPrepared(): Boolean {
        return hasFlag(FLAG_IS_PREPARED)
    }

    override fun isAutoStartGame(): Boolean {
        return _console.sharkBiteGame().isAutoStartGame()
    }

    override fun isAbleStartGame(): Boolean {
        // Needs at least two seated members and all of them prepared. For example, one prepared
        // member gives false.
        return _console.member().provideSeatMemberCount() >= 2 && _console.member().isAllMemberPrepared()
    }

    override fun sendGameOverMessage(activity: FragmentActivity?, roomId: String?, playId: String?, prepareTimeout: Long) {
        // Does nothing unless the activity, room id and play id are all present. The
        // prepareTimeout argument is not used in the body.
        if (activity == null || roomId.isNullOrEmpty() || playId.isNullOrEmpty()) {
            return
        }

        val spannableStringBuilder = SpannableStringBuilder()
        // Tapping the linked text opens the result screen for this room and play, using the
        // activity captured here.
        val customStyleClickableSpan: CustomStyleClickableSpan = object : CustomStyleClickableSpan(ContextCompat.getColor(activity, R.color.color_ffff8a), false) {
            override fun onClick(widget: View) {
                SharkBiteResultActivity.open(activity, roomId, playId)
            }
        }
        spannableStringBuilder.append(activity.resources.getString(R.string.guess_song_game_over_message_hint))
        // The offset is taken after the hint is appended, so the span covers only the details
        // text. For example, a hint of 10 characters and details of 4 give a span from 10 to 14.
        val start = spannableStringBuilder.length
        spannableStringBuilder.append(activity.resources.getString(R.string.guess_song_game_over_message_view_details))
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the clickable range.
        spannableStringBuilder.setSpan(customStyleClickableSpan, start, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        _console.message().sendRoomLocalKeyPointMessage(roomId, spannableStringBuilder, null, 11, TimeFormat.getServerTimeMillisByLocal())
    }

    /**
     * Prepare uses POST and cancel uses DELETE on the same endpoint. With no room id the method
     * returns without calling the callback. The callback is only told about failures.
     */
    override fun requestChangePrepareStatus(context: Context, isPrepare: Boolean, callback: SharkBiteGameContract.IModel.IChangePrepareStatusCallback) {
        val roomId = _console.room().provideRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject, serverTimeMillis: Long) {
                // Missing fields fall back to 0 for the member update time and -1 for the
                // auto-start time. Both are passed unchanged to the local prepare-status message
                // with the server time.
                val memberUpdateTime = t.optLong("memberUpdateTime", 0)
                val selfPrepareTimeout = t.optLong("autoStartTime", -1)
                _console.message().sendPrepareStatusChangedMessage(roomId, isPrepare, memberUpdateTime, selfPrepareTimeout, serverTimeMillis)
                // 需要对自己进行一次倒计时处理
                if (isPrepare) {
                    val vrpme: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = _console.room().provideRoomPlayMode()
                    if (vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        _console.sharkBiteGame().processSelfPrepareTimeoutChanged(-1)
                    }else if (vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        _console.singerDuelGame().processSelfPrepareTimeoutChanged(-1)
                    }else if (vrpme == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        _console.guessDrawGame().onChangedPrepareTimeout(-1)
                    }
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }
        })
            .interfaceName("/v3/api/room/preparation")
            .httpMethodEnum(if (isPrepare) HttpMethodEnum.POST else HttpMethodEnum.DELETE)
            .param("roomId", roomId)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .filterErrorCode(443150)
            .buildWithSerTimeOwn()
            .enqueue()
    }

    /**
     * Success has no handling here. Failures are forwarded to the callback after the base
     * SimpleCallback handling runs.
     */
    override fun requestStartGame(context: Context, callback: SharkBiteGameContract.IModel.IChangePrepareStatusCallback) {
        val roomId = _console.room().provideRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                super.onRequestFailed(errno, errMsg)
                callback.onRequestFail(errno, errMsg)
            }
        })
            .httpMethodEnum(HttpMethodEnum.POST)
            .interfaceName("/v3/api/sharkbite/play/start")
            .param("roomId", roomId)
            .filterErrorCode(443150)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }

    /**
     * Both references are weak, so holding this handle keeps neither the model nor the subscriber
     * alive.
     */
    class SharkGameModelSubscription constructor(model: SharkBiteGameModel, s: SharkBiteGameContract.IModel.SharkGameModelSubscriber) : Subscription {
        /**
         * 对这个model的弱引用，用以取消订阅时清除回调
         */
        private val _modelRef = WeakReference(model)
        private val _subscriberRef = WeakReference(s)

        override fun isUnsubscribed(): Boolean {
            // Reported as unsubscribed once either side is collected or unsubscribe has run.
            return (_modelRef.get() == null || _subscriberRef.get() == null)
        }

        override fun unsubscribe() {
            // Clears the model's subscriber only if it is still the one this handle was returned
            // for.
            val model = _modelRef.get()
            if (model != null && model._gameSubscriber === _subscriberRef.get()) {
                model._gameSubscriber = null
            }
            // Clearing both references makes a second unsubscribe call a no-op and makes
            // isUnsubscribed return true.
            _modelRef.clear()
            _subscriberRef.clear()
        }
    }
}
