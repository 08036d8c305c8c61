/*
 * Tracks the waiting phase of a singer duel room and reports it to one status subscriber. init
 * registers listeners on the VoiceChatRoomConsole for manage permission, own member state, seat
 * members, want-play info, team seats, own team and, in auto-start rooms, the two countdowns. Each
 * listener only recomputes the model's fields and hands a message code to MessageSender.
 * InnerHandler runs those messages on the main looper and reads the fields at that moment, so the
 * subscriber always gets the latest values. init must run before anything else works, since every
 * refresh and request returns early while the console is null; release undoes init.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.waiting

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelAutoStartGameSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameTeamSeatsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.lang.ref.WeakReference

class SingerDuelWaitingModel : SingerDuelWaitingContract.IModel {

    /**
     * Stays at the invalid id until init; refreshHintAndButtonStatus uses it to find this user's
     * own member entry.
     */
    private var _selfUserId = SingerDuelConfig.User.provideInvalidUserId()
    /**
     * Non-null only between init and release; every refresh method and both requests return early
     * without it.
     */
    private var _console: VoiceChatRoomConsole? = null
    /**
     * Only one subscriber is held; each subscribeStatus call replaces the previous one.
     */
    private var _statusSubscriber: SingerDuelWaitingContract.IModel.StatusSubscriber? = null

    /**
     * Created on first use; init binds it to a new InnerHandler and release calls its release.
     */
    private val _messageSender: MessageSender by lazy { MessageSender() }

    /**
     * Set to 0, 1, 2 or 3 by the two hint refresh methods; release does not reset it.
     */
    @SingerDuelWaitingContract.SingerDuelWaitingHintStatus
    private var _hintStatus = 0
    /**
     * 4 with manage permission, otherwise 1 when no own member entry is found, 3 when prepared and
     * 2 when not; release sets it back to 1.
     */
    @SingerDuelWaitingContract.SingerDuelWaitingButtonStatus
    private var _buttonStatus = 0
    /**
     * 1 shows the invite and 2 hides it; the starting 0 matches neither, so the first refresh
     * always posts a message.
     */
    @SingerDuelWaitingContract.WantPlayInviteStatus
    private var _wantPlayInviteStatus = 0
    /**
     * Rounded whole seconds, or -1 before the first update; it is posted only when the rounded
     * value changes.
     */
    private var _autoStartGamePrepareRemainTimeSeconds = -1
    private var _autoStartGameWillStartTimeSeconds = -1
    /**
     * Updated only by the self identity listener; release leaves it as it is.
     */
    @SingerDuelConfig.Team
    private var _selfTeam = 0
    /**
     * Latest seat array for each team key, kept so subscribeStatus can replay it; release clears
     * it.
     */
    private val _teamSeats: SparseArray<Array<SingerDuelSeatEntity>> by lazy { SparseArray<Array<SingerDuelSeatEntity>>() }

    /**
     * True when the user is owner or manager; it selects button 4 and the invite branch of
     * refreshWantPlayStatus.
     */
    private var _hasManagePermission = false

    /**
     * Each listener is stored with its Subscription; release unsubscribes every pair and sets both
     * fields to null.
     */
    private var _innerSelfManagePermissionSubscription: Subscription? = null
    private var _innerSelfManagePermissionSubscriber: VoiceChatRoomSelfManagePermissionSubscriber? = null

    /**
     * Filled only when the room is in auto-start mode at init time.
     */
    private var _autoStartGameSubscription: Subscription? = null
    private var _autoStartGameSubscriber: SingerDuelAutoStartGameSubscriber? = null

    private var _innerSelfStatusSubscription: Subscription? = null
    private var _innerSelfStatusSubscriber: VoiceChatRoomMemberModuleSubscriber? = null

    private var _innerMemberSubscription: Subscription? = null
    private var _innerMemberSubscriber: SingerDuelGameMemberRefreshedSubscriber? = null

    private var _innerWantPlaySubscription: Subscription? = null
    private var _innerWantPlaySubscriber: VoiceChatRoomModuleSubscriber? = null

    private var _innerSelfIdentitySubscription: Subscription? = null
    private var _innerSelfIdentitySubscriber: SingerDuelSelfIdentitySubscriber? = null

    private var _innerSeatSubscription: Subscription? = null
    private var _innerSeatSubscriber: SingerDuelGameTeamSeatsSubscriber? = null

    /**
     * Calls release first, so a second init drops every earlier subscription and handler before
     * registering new ones. The handler is bound before any listener is created, because each
     * listener's callback posts through MessageSender.
     */
    override fun init(selfUserId: Int, c: VoiceChatRoomConsole) {
        release()
        _selfUserId = selfUserId
        _console = c

        // InnerHandler keeps only a weak reference, so pending messages do not keep this model
        // alive.
        _messageSender.initial(InnerHandler(this))

        // 自身管理权限订阅
        val permissionSubscriber: VoiceChatRoomSelfManagePermissionSubscriber = object : VoiceChatRoomSelfManagePermissionSubscriber {
            override fun onSelfManagePermissionChanged(isOwner: Boolean, isManager: Boolean) {
                // Only a real change triggers work; both refreshes run because button status and
                // the invite rule depend on the permission. Passing false means a status that
                // stays at 1 is not posted again.
                val hasPermission = isOwner || isManager
                if (_hasManagePermission != hasPermission) {
                    _hasManagePermission = hasPermission
                    refreshHintAndButtonStatus()
                    refreshWantPlayStatus(false)
                }
            }
        }
        _innerSelfManagePermissionSubscription = c.room().subscribeSelfManagePermission(permissionSubscriber)
        _innerSelfManagePermissionSubscriber = permissionSubscriber

        // 自身状态变更订阅
        val memberModuleSubscriber = object : VoiceChatRoomMemberModuleSubscriberImp() {
            // Identity and owner changes can change both hint and button, so both are recomputed.
            override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInit: Boolean, reason: Int) {
                refreshHintAndButtonStatus()
            }

            override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {
                refreshHintAndButtonStatus()
            }

            // A change in the prepared count can only move the hint, so the button is left alone.
            override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {
                refreshHintStatus()
            }

            override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<out VoiceChatRoomMemberEntity>, seatChangeReason: IntArray?, lockSeats: List<Int>) {
            }
        }
        _innerSelfStatusSubscription = c.member().subscribe(memberModuleSubscriber)
        _innerSelfStatusSubscriber = memberModuleSubscriber

        val memberRefreshedSubscriber = object : SingerDuelGameMemberRefreshedSubscriber {
            // Seat member refreshes recompute only the hint.
            override fun onSeatsMemberRefreshed(@VoiceChatRoomMemberChangeReason memberChangeReason: Int) {
                refreshHintStatus()
            }

            override fun onSeatsLockStatusRefreshed() {
            }
        }
        _innerMemberSubscription = c.singerDuelGame().subscribeMemberRefreshed(memberRefreshedSubscriber)
        _innerMemberSubscriber = memberRefreshedSubscriber

        // 心动状态变更订阅
        val wantPlaySubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {
            override fun onRoomWantPlayInfoUpDate(wantPlayInfo: RoomWantPlayInfo?, showWantPlayInvite: Boolean) {
                // Passes true, so a subscriber already showing the invite (status 1) is told again
                // on every want-play update, even with no status change.
                refreshWantPlayStatus(true)
            }
        }
        _innerWantPlaySubscription = c.room().subscribe(wantPlaySubscriber)
        _innerWantPlaySubscriber = wantPlaySubscriber

        // 对战阵营座位信息变更订阅
        val teamSeatsSubscriber = object : SingerDuelGameTeamSeatsSubscriber {
            override fun onSeatsChanged(@SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>) {
                // The array is stored for replay and also sent as the message object with the team
                // as the first int argument, which InnerHandler reads back.
                _teamSeats.put(team, seats)
                _messageSender.s(InnerHandler.MSG_TEAM_SEATS_CHANGED, seats, team, 0)
            }
        }
        _innerSeatSubscription = c.singerDuelGame().subscribeSeats(teamSeatsSubscriber)
        _innerSeatSubscriber = teamSeatsSubscriber

        // 自身身份数据
        val selfIdentitySubscriber = object : SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
                // Only the team is compared; seat and isInSeat changes alone post nothing.
                if (_selfTeam != team) {
                    _selfTeam = team
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_TEAM_CHANGED)
                }
            }

            override fun onSelfSeatEliminatedStatusChanged(team: Int, isInSeat: Boolean, isEliminated: Boolean) {
            }
        }
        _innerSelfIdentitySubscription = c.singerDuelGame().subscribeSelfIdentity(selfIdentitySubscriber)
        _innerSelfIdentitySubscriber = selfIdentitySubscriber

        // Checked once at init; if the room becomes auto-start later, no countdown listener exists
        // until init runs again.
        if (c.singerDuelGame().isAutoStartGame()) {
            // 快进快出模式数据订阅
            val autoStartSubscriber = object : SingerDuelAutoStartGameSubscriber {
                override fun onAutoStartGameSelfPrepareTimeoutUpdated(remainTimeMillis: Long) {
                    // Adds 0.5 and truncates, which rounds to the nearest second: 2499 ms gives
                    // 2.999 and then 2, 2500 ms gives 3.0 and then 3, and -1 ms gives 0.499 and
                    // then 0. Millisecond ticks within one second therefore produce one message.
                    val remainTimeSeconds = (remainTimeMillis / 1000.0F + 0.5F).toInt()
                    if (_autoStartGamePrepareRemainTimeSeconds != remainTimeSeconds) {
                        _autoStartGamePrepareRemainTimeSeconds = remainTimeSeconds
                        _messageSender.sWithoutMultiply(InnerHandler.MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED)
                    }
                }

                override fun onAutoStartGameWillStartTimeCountdownUpdated(remainTimeMillis: Long) {
                    // Same rounding; the handler sends this value along with the current hint
                    // status.
                    val remainTimeSeconds = (remainTimeMillis / 1000.0F + 0.5F).toInt()
                    if (_autoStartGameWillStartTimeSeconds != remainTimeSeconds) {
                        _autoStartGameWillStartTimeSeconds = remainTimeSeconds
                        _messageSender.sWithoutMultiply(InnerHandler.MSG_AUTO_START_GAME_WILL_START_TIME_COUNTDOWN_CHANGED)
                    }
                }
            }
            _autoStartGameSubscription = c.singerDuelGame().subscribeAutoStartGame(autoStartSubscriber)
            _autoStartGameSubscriber = autoStartSubscriber
        }
    }

    /**
     * Resets the ids, console, button, both countdowns and seat cache, stops the sender and
     * cancels every subscription. The hint, invite status, own team, permission flag and status
     * subscriber are left as they are.
     */
    override fun release() {
        _selfUserId = SingerDuelConfig.User.provideInvalidUserId()
        _console = null
        _buttonStatus = 1
        _autoStartGamePrepareRemainTimeSeconds = -1
        _autoStartGameWillStartTimeSeconds = -1
        _messageSender.release()
        _innerSelfManagePermissionSubscription?.unsubscribe()
        _innerSelfManagePermissionSubscription = null
        _innerSelfManagePermissionSubscriber = null
        _autoStartGameSubscription?.unsubscribe()
        _autoStartGameSubscription = null
        _autoStartGameSubscriber = null
        _innerSelfStatusSubscription?.unsubscribe()
        _innerSelfStatusSubscription = null
        _innerSelfStatusSubscriber = null
        _innerMemberSubscription?.unsubscribe()
        _innerMemberSubscription = null
        _innerMemberSubscriber = null
        _innerWantPlaySubscription?.unsubscribe()
        _innerWantPlaySubscription = null
        _innerWantPlaySubscriber = null
        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfIdentitySubscriber = null
        _innerSeatSubscription?.unsubscribe()
        _innerSeatSubscription = null
        _innerSeatSubscriber = null
        _teamSeats.clear()
    }

    /**
     * Replaces the subscriber; for a non-null one it posts the current hint/button, invite status,
     * prepare timeout, own team and every stored team's seats, so a new subscriber starts with the
     * full state. The will-start countdown is not replayed. Null only clears the field.
     */
    override fun subscribeStatus(s: SingerDuelWaitingContract.IModel.StatusSubscriber?): Subscription {
        _statusSubscriber = s
        if (s != null) {
            _messageSender.sWithoutMultiply(InnerHandler.MSG_HINT_OR_BUTTON_STATUS_CHANGED)
            _messageSender.sWithoutMultiply(InnerHandler.MSG_WANT_PLAY_STATUS_CHANGED)
            _messageSender.sWithoutMultiply(InnerHandler.MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED)
            _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_TEAM_CHANGED)
            // One message per stored team, each carrying that team's array.
            for (i in 0 until _teamSeats.size()) {
                val team = _teamSeats.keyAt(i)
                val seats = _teamSeats.valueAt(i)
                _messageSender.s(InnerHandler.MSG_TEAM_SEATS_CHANGED, seats, team, 0)
            }
        }
        // The returned handle is tied to this model and this exact subscriber.
        return WaitingButtonStatusSubscription(this, s)
    }

    override fun requestStartGame(context: Context?) {
        // Returns silently when there is no context, no console, or a null or empty room id.
        if (context == null) return
        val console = _console ?: return
        val roomId = console.room().provideRoomId()
        if (roomId == null || roomId.isEmpty()) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            // Reads the subscriber field when the failure arrives, so whichever subscriber is
            // current then receives it. Success has no handling here.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                _statusSubscriber?.onRequestStartGameFailed(errno, errMsg)
            }
        })
                .interfaceName("/v3/api/singerduel/play/start")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(443150)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    override fun requestChangePrepareStatus(context: Context?, prepare: Boolean) {
        // Uses the same silent guards as requestStartGame; prepare selects POST and cancelling
        // selects DELETE on the same path.
        if (context == null) return
        val console = _console ?: return
        val roomId = console.room().provideRoomId()
        if (roomId == null || roomId.isEmpty()) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            // Failures are reported through the same onRequestStartGameFailed callback that
            // requestStartGame uses.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                _statusSubscriber?.onRequestStartGameFailed(errno, errMsg)
            }

            // Uses console and roomId as captured when the request was sent, so a release in
            // between does not stop this. A missing memberUpdateTime is sent as 0, a missing
            // autoStartTime as -1, and serverTimeMillis comes from the request built with
            // buildWithSerTimeOwn.
            override fun onRequestSuccess(t: JSONObject, serverTimeMillis: Long) {
                val memberUpdateTimeMillis = t.optLong("memberUpdateTime", 0L)
                val willAutoStartGameTimestamp = t.optLong("autoStartTime", -1L)
                console.message().sendPrepareStatusChangedMessage(roomId, prepare, memberUpdateTimeMillis, willAutoStartGameTimestamp, serverTimeMillis)
                // Only a successful prepare clears the timeout; cancelling changes nothing. Play
                // modes other than the three listed get no call.
                if (prepare) {
                    // 准备成功后通知当前玩法的游戏模块准备超时失效
                    val roomPlayMode = console.room().provideRoomPlayMode()
                    if (roomPlayMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        console.singerDuelGame().processSelfPrepareTimeoutChanged(-1)
                    } else if (roomPlayMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        console.guessDrawGame().onChangedPrepareTimeout(-1)
                    } else if (roomPlayMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        console.sharkBiteGame().processSelfPrepareTimeoutChanged(-1)
                    }
                }
            }
        })
                .interfaceName("/v3/api/room/preparation")
                .httpMethodEnum(if (prepare) HttpMethodEnum.POST else HttpMethodEnum.DELETE)
                .filterErrorCode(443150)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildWithSerTimeOwn()
                .enqueue()
    }

    /**
     * Recomputes only the hint. A null seat list gives 0. Otherwise it starts at 3 for auto-start
     * rooms or 2, any empty seat gives 0 and stops, and any unprepared member gives 1. Example:
     * four seats all filled, one unprepared, auto-start: 3, then 1. An empty seat array keeps 2 or
     * 3.
     */
    private fun refreshHintStatus() {
        val console = _console ?: return
        val singerDuelGameConsole = console.singerDuelGame()
        var newHintStatus: Int = 0
        val allSeats = singerDuelGameConsole.provideAllSeats(false)
        if (allSeats != null) {
            newHintStatus = if (console.singerDuelGame().isAutoStartGame()) 3 else 2
            var waitingPrepare = false
            for (seat in allSeats) {
                val seatMember: VoiceChatRoomMemberEntity? = seat.user
                if (seatMember == null) {
                    newHintStatus = 0
                    break
                }
                if (!seatMember.isPrepared) {
                    waitingPrepare = true
                }
            }

            // 座位全部有人时 有未准备成员则为等待准备
            if (newHintStatus != 0) {
                newHintStatus = if (waitingPrepare) 1 else newHintStatus
            }
        }
        // A message is posted only when the value changes, so repeated calls with the same seats
        // stay quiet.
        if (newHintStatus != _hintStatus) {
            _hintStatus = newHintStatus
            _messageSender.sWithoutMultiply(InnerHandler.MSG_HINT_OR_BUTTON_STATUS_CHANGED)
        }
    }

    /**
     * Recomputes hint and button together. The hint here never becomes 3, even in auto-start
     * rooms.
     */
    private fun refreshHintAndButtonStatus() {
        val console = _console ?: return
        val singerDuelGameConsole = console.singerDuelGame()
        var newHintStatus: Int = 0
        val allSeats = singerDuelGameConsole.provideAllSeats(false)
        if (allSeats != null) {
            newHintStatus = 2
            // The loop stops at the first empty or unprepared seat, so seat order matters: with an
            // unprepared seat and then an empty seat the hint is 1, not 0.
            for (seat in allSeats) {
                val seatMember: VoiceChatRoomMemberEntity? = seat.user
                if (seatMember == null) {
                    newHintStatus = 0
                    break
                }
                if (!seatMember.isPrepared) {
                    newHintStatus = 1
                    break
                }
            }
        }

        // 按钮状态只取决于自身管理权限与准备状态
        val newButtonStatus = when {
            _hasManagePermission -> 4
            else -> {
                // When this user is not found among the members the button is 1, as after release.
                val selfInfo: VoiceChatRoomMemberEntity? = console.member().queryMemberByUserId(_selfUserId)
                when {
                    selfInfo == null -> 1
                    selfInfo.isPrepared -> 3
                    else -> 2
                }
            }
        }
        // Both fields are written and one message covers either change.
        if (newButtonStatus != _buttonStatus || newHintStatus != _hintStatus) {
            _hintStatus = newHintStatus
            _buttonStatus = newButtonStatus
            _messageSender.sWithoutMultiply(InnerHandler.MSG_HINT_OR_BUTTON_STATUS_CHANGED)
        }
    }

    /**
     * Managers see the invite when the current mode has a want-play total above 0, or when the
     * play mode has not been changed and the room was entered with source "inviteCreate". Example:
     * total 0, unchanged mode, source "inviteCreate" gives 1; total 0 with any other source gives
     * 2. Users without permission always get 2.
     */
    private fun refreshWantPlayStatus(isWantPlayInfoChanged: Boolean) {
        val console = _console ?: return
        if (_hasManagePermission) {
            val roomConsole = console.room()
            val wantPlayInfo = roomConsole.provideCurrentPlayModeWantPlayInfo()
            val showInvite = (wantPlayInfo?.total ?: 0) > 0 ||
                    (!roomConsole.hasChangedPlayModel()
                            && roomConsole.provideEnterRoomSource() == "inviteCreate")
            val newWantPlayStatus = if (showInvite) 1 else 2
            // Posts on any change, and also on a want-play update while the status stays 1.
            if (_wantPlayInviteStatus != newWantPlayStatus
                    || (_wantPlayInviteStatus == 1 && isWantPlayInfoChanged)) {
                _wantPlayInviteStatus = newWantPlayStatus
                _messageSender.sWithoutMultiply(InnerHandler.MSG_WANT_PLAY_STATUS_CHANGED)
            }
        } else {
            if (_wantPlayInviteStatus != 2) {
                _wantPlayInviteStatus = 2
                _messageSender.sWithoutMultiply(InnerHandler.MSG_WANT_PLAY_STATUS_CHANGED)
            }
        }
    }

    /**
     * Lets the caller of subscribeStatus detach its subscriber from the model.
     */
    private class WaitingButtonStatusSubscription(o: SingerDuelWaitingModel?, s: SingerDuelWaitingContract.IModel.StatusSubscriber?) : SubscriptionImpl<SingerDuelWaitingModel, SingerDuelWaitingContract.IModel.StatusSubscriber>(o, s) {

        override fun unsubscribe(observer: SingerDuelWaitingModel, subscriber: SingerDuelWaitingContract.IModel.StatusSubscriber) {
            // Sets the model's subscriber field to null.
            observer._statusSubscriber = null
        }

        override fun isUnsubscribed(observer: SingerDuelWaitingModel, subscriber: SingerDuelWaitingContract.IModel.StatusSubscriber): Boolean {
            // Counts as unsubscribed as soon as the model holds a different subscriber, or null.
            return observer._statusSubscriber != subscriber
        }

    }

    /**
     * Bound to the main looper, so every StatusSubscriber callback runs on the main thread,
     * whatever thread the console listeners use.
     */
    private class InnerHandler(model: SingerDuelWaitingModel) : Handler(Looper.getMainLooper()) {

        companion object {
            /**
             * Message codes; each one except the seat message carries no data, and the handler
             * reads the model's fields when it runs.
             */
            const val MSG_HINT_OR_BUTTON_STATUS_CHANGED = 1
            const val MSG_WANT_PLAY_STATUS_CHANGED = 2
            const val MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED = 3
            const val MSG_AUTO_START_GAME_WILL_START_TIME_COUNTDOWN_CHANGED = 4
            const val MSG_TEAM_SEATS_CHANGED = 5
            const val MSG_SELF_TEAM_CHANGED = 6
        }

        private val _modelRef: WeakReference<SingerDuelWaitingModel> = WeakReference(model)

        override fun handleMessage(msg: Message) {
            // Drops the message if the model has been garbage collected.
            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_HINT_OR_BUTTON_STATUS_CHANGED -> {
                    model._statusSubscriber?.onWaitingHintOrButtonStatusUpdated(model._hintStatus, model._buttonStatus)
                }
                MSG_WANT_PLAY_STATUS_CHANGED -> {
                    model._statusSubscriber?.onWantPlayInviteStatusUpdated(model._wantPlayInviteStatus)
                }
                MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED -> {
                    model._statusSubscriber?.onAutoStartGamePrepareTimeoutChanged(model._autoStartGamePrepareRemainTimeSeconds)
                }
                MSG_AUTO_START_GAME_WILL_START_TIME_COUNTDOWN_CHANGED -> {
                    // The will-start countdown callback also receives the current hint status.
                    model._statusSubscriber?.onAutoStartGameWillStartTimeCountdownChanged(model._hintStatus, model._autoStartGameWillStartTimeSeconds)
                }
                MSG_TEAM_SEATS_CHANGED -> {
                    val team = msg.arg1
                    // Uses the seat array sent with the message, not the cache; a message whose
                    // object is not an array is dropped.
                    val seats = msg.obj as? Array<SingerDuelSeatEntity> ?: return
                    model._statusSubscriber?.onTeamSeatsChanged(team, seats)
                }
                MSG_SELF_TEAM_CHANGED -> {
                    model._statusSubscriber?.onSelfTeamChanged(model._selfTeam)
                }
            }
        }
    }

}
