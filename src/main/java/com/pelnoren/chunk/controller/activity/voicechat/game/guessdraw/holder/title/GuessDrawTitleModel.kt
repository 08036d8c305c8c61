/*
 * The model relays voice-chat room events to the guess-draw title module. Inner subscriber objects
 * receive member, room, game-step and self-status callbacks from VoiceChatRoomConsole. Each
 * callback becomes a message sent through MessageSender to an InnerHandler that is built around
 * this model, so it can reach the outer subscriber fields. Each subscribe method stores the outer
 * subscriber, registers the matching inner object with the console, keeps that console
 * subscription in a field and returns a wrapper holding this model. Member-list payloads travel in
 * arrays taken from a shared pool.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordDrawModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSelfStatusSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import kotlin.math.ceil

/**
 * @describe：你画我猜 - 标题模块 - model
 * @功能
 * 抽离-产品功能-你画我猜游戏标题业务模块相关数据处理,模块内相应数据订阅并进行UI展示处理,外部使用方(Activity等)
 * 通过订阅接口进行对应数据获取
 * 抽离-状态管理器业务模块,外部使用方(Activity等)通过订阅接口订阅对应需要的房间模块数据
 */

class GuessDrawTitleModel(private val mVoiceChatRoomConsole: VoiceChatRoomConsole) : GuessDrawTitleContract.IModel {

    /**
     * Each send carries a message code, an optional payload object and two int arguments; booleans
     * are packed into those ints as 1 or 0.
     */
    private val mMessageSender: MessageSender = MessageSender()
    /**
     * These are internal rather than private, so the handler built with this model can read the
     * outer subscribers.
     */
    internal var mMemberSubscriber: GuessDrawTitleContract.IModel.GuessDrawMemberSubscriber? = null
    internal var mRoomSubscriber: GuessDrawTitleContract.IModel.GuessDrawRoomSubscriber? = null
    internal var mGameSubscriber: GuessDrawTitleContract.IModel.GuessDrawGameSubscriber? = null
    private val mObjectArrayProvider: ObjectArrayRecycleMapPool = ObjectArrayRecycleMapPool()

    //<editor-fold desc="订阅对象">
    private val mInnerMemberSubscriber: VoiceChatRoomMemberModuleSubscriber = object : VoiceChatRoomMemberModuleSubscriberImp() {
        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<VoiceChatRoomMemberEntity?>, seatChangeReason: IntArray?, lockSeats: List<Int>) {
            // Three values do not fit the two int slots, so they go in a pooled array. The owner
            // and prepared flags ride as ints, and isLeader is not forwarded.
            val params = provideParamsArray(3)
            params[0] = members
            params[1] = seatChangeReason
            params[2] = lockSeats
            mMessageSender.s(InnerHandler.MSG_MEMBER_LIST_CHANGED, params, if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }
    }
    private val mInnerRoomSubscriber: VoiceChatRoomModuleSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {
        override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
            // Only the before and after admin flags are sent; isSubscribe is dropped.
            mMessageSender.s(InnerHandler.MSG_SELF_ADMIN_STATE_CHANGED, null, if (preIsAdmin) 1 else 0, if (postIsAdmin) 1 else 0)
        }

        override fun onRoomWantPlayInfoUpDate(wantPlayInfo: RoomWantPlayInfo?, showWantPlayInvite: Boolean) {
            // Only the message code goes out; neither wantPlayInfo nor showWantPlayInvite is
            // passed along.
            mMessageSender.s(InnerHandler.MSG_WANT_PLAY_INFO_CHANGED)
        }
    }

    private val mInnerGuessDrawSubscriber: GuessWordDrawModuleSubscriberImp = object : GuessWordDrawModuleSubscriberImp() {
        // Holds the last whole-second value sent. Starting at -1 means the first countdown tick
        // always sends.
        private var timeCountDownSeconds: Int = -1

        override fun onGameStage(isAutoStart: Boolean, stage: String?) {
            super.onGameStage(isAutoStart, stage)
            // Any stage other than "playing", including null, clears the flag that
            // provideIsGameIng reports.
            isGameIng = stage == "playing"
            mMessageSender.s(InnerHandler.MSG_GAME_STATUS_CHANGED, null, if (isGameIng) 1 else 0, 0)
        }

        override fun onGameStepTimeCountdown(process: Int, remainTimeMillis: Long) {
            // Rounding up keeps partial seconds visible. For example, 4200 ms gives 4.2 and then
            // 5, 4000 ms gives 4, 1 ms gives 1, and only 0 ms gives 0.
            val seconds = ceil(remainTimeMillis / 1000f).toInt()
            // Ticks inside the same second are dropped, so at most one message goes out per change
            // of displayed second. The process argument is not used.
            if (seconds != timeCountDownSeconds) {
                timeCountDownSeconds = seconds
                mMessageSender.s(InnerHandler.MSG_GAME_PROCESS_TIME_COUNT_DOWN_CHANGED, null, timeCountDownSeconds, 0)
            }
        }

        override fun onGameRoundChanged(roundNumber: Int, totalRoundCount: Int) {
            mMessageSender.s(InnerHandler.MSG_GAME_ROUND_CHANGED, null, roundNumber, totalRoundCount)
        }

        override fun onGameRoundSubjectChanged(subject: GuessDrawSubjectsEntity?) {
            // The subject is sent as the payload object and may be null.
            mMessageSender.s(InnerHandler.MSG_GAME_SUBJECT_CHANGED, subject)
        }

        override fun onGameStepChanged(@GuessDrawGameStep.GuessDrawGameStepDef process: Int) {
            mMessageSender.s(InnerHandler.MSG_GAME_PROCESS_CHANGED, null, process, 0)
        }

        override fun onGameStepWillChanged(current: Int, next: Int) {
            // The current and next steps fill the two int slots.
            mMessageSender.s(InnerHandler.MSG_GAME_PROCESS_WILL_CHANGED, null, current, next)
        }

    }

    private val mInnerGuessDrawSelfStatusSubscriber: GuessDrawSelfStatusSubscriber = object : GuessDrawSelfStatusSubscriber {
        override fun onSelfRoleOrWordChanged(@GuessDrawConfig.SelfStatusChangeReason reason: Int, preReallyRole: String, preGameDisplayRole: String, preWord: GuessDrawWordEntity?, reallyRole: String, gameDisplayRole: String, seatPlayStatus: GuessDrawPlayersEntity?, word: GuessDrawWordEntity?) {
            // Only the new word is forwarded. The reason, the roles, the previous word and the
            // seat status are not passed on.
            mMessageSender.s(InnerHandler.MSG_SELF_WORD_CHANGED, word)
        }

        // This callback and the next one are intentionally empty and do nothing.
        override fun onSelfOfflineReconnectedAllowed(roomId: String?, offlineSeatNo: Int, playId: String?, roundNo: Int) {
        }

        override fun clearInviteRoomOnSeatTips() {
        }
    }

    /**
     * These keep the console-side subscription handles that the subscribe methods obtain.
     */
    internal var mInnerRoomSubscription: Subscription? = null
    internal var mInnerMemberSubscription: Subscription? = null
    internal var mInnerGameSubscription: Subscription? = null
    internal var mInnerSelfStatusSubscription: Subscription? = null

    /**
     * This stays false until the first onGameStage event arrives.
     */
    private var isGameIng: Boolean = false
    //</editor-fold>

    override fun init() {
        // The handler is given this model so it can reach the subscriber fields and the pool.
        mMessageSender.initial(InnerHandler(this))
    }

    override fun release() {
        mMessageSender.release(true)
    }

    override fun provideConsole(): VoiceChatRoomConsole = mVoiceChatRoomConsole

    override fun provideIsGameIng(): Boolean = isGameIng

    override fun subscribeMember(subscriber: GuessDrawTitleContract.IModel.GuessDrawMemberSubscriber): Subscription {
        mMemberSubscriber = subscriber
        // The outer subscriber is stored before the console subscription is made, so it is already
        // in place when callbacks arrive.
        mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(mInnerMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

    override fun subscribeRoom(subscriber: GuessDrawTitleContract.IModel.GuessDrawRoomSubscriber): Subscription {
        mRoomSubscriber = subscriber
        mInnerRoomSubscription = mVoiceChatRoomConsole.room().subscribe(mInnerRoomSubscriber)
        return RoomSubscription(this, subscriber)
    }

    override fun subscribeGame(subscriber: GuessDrawTitleContract.IModel.GuessDrawGameSubscriber): Subscription {
        mGameSubscriber = subscriber
        mInnerGameSubscription = mVoiceChatRoomConsole.guessDrawGame().subscribe(mInnerGuessDrawSubscriber)
        // A game subscription registers two inner objects: one for step and round events and one
        // for the player's own word. Each is kept in its own field.
        mInnerSelfStatusSubscription = mVoiceChatRoomConsole.guessDrawGame().subscribeSelfStatus(mInnerGuessDrawSelfStatusSubscriber)
        return GameSubscription(this, subscriber)
    }

    /**
     * 从复用池获取指定长度的参数数组
     */
    internal fun provideParamsArray(size: Int): Array<Any?> {
        // The member-list callback takes size-3 arrays from this pool.
        return mObjectArrayProvider.provide(size)
    }

    /**
     * 将参数数组归还复用池
     */
    internal fun recycleParamsArray(params: Array<Any?>?) {
        // A null array is ignored, so callers can pass a payload that may be absent without
        // checking it first.
        params?.let {
            mObjectArrayProvider.recycle(it)
        }
    }

}
