/*
 * Connects the singer duel waiting area to its model, the room console and the view. When the view
 * is created, the model is initialised and a lazily built status subscriber is registered. That
 * subscriber forwards team, seat, button, countdown, invite and failure events to mView, and
 * filters some of them first. Clicks on the prepare or start button are routed by the user's
 * manage permission and the auto-start setting. Subscriptions and shown dialogs are collected in
 * two queues that are created on first use, then drained and nulled on destroy, together with the
 * want-play invite binding.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.waiting

import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.dialog.SingerDuelGameExplainDialog
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * The console supplies room, member and singer duel game data; mModel and mView come from the
 * contract base class.
 */
class SingerDuelWaitingPresenter(private val _console: VoiceChatRoomConsole)
    : SingerDuelWaitingContract.IPresenter() {
    // 等待状态监听器
    private val _statusSubscriber: SingerDuelWaitingContract.IModel.StatusSubscriber by lazy { object : SingerDuelWaitingContract.IModel.StatusSubscriber {
        /**
         * These live inside the single lazy subscriber object, and only
         * onWantPlayInviteStatusUpdated replaces or clears them.
         */
        private var _wantPlayInviteBinder :RoomWantPlayInfo.RoomWantPlayInfoTimeBinder? = null
        private var _wantPlayInviteSubscription : DataBindingSubscription? = null
        override fun onSelfTeamChanged(@SingerDuelConfig.Team team: Int) {
            mView.onSelfTeamChanged(team)
        }

        override fun onTeamSeatsChanged(@SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>) {
            mView.onTeamSeatsChanged(team, seats)
        }

        override fun onWaitingHintOrButtonStatusUpdated(status: Int, buttonStatus: Int) {
            mView.onReceivedWaitingButtonStatusUpdated(status, buttonStatus)
        }

        /**
         * Only status 1 with want-play info present shows the invite instructions and binds a time
         * listener; every other case unbinds and hides them.
         */
        override fun onWantPlayInviteStatusUpdated(status: Int) {
            if(status == 1){
                val roomWantPlayInfo = _console.room().provideCurrentPlayModeWantPlayInfo()
                if(roomWantPlayInfo != null){
                    val wantPlayInviteBinder = object : RoomWantPlayInfo.RoomWantPlayInfoTimeBinder{
                        override fun onWantPlayInfoTimeUpdated(info: RoomWantPlayInfo, time: String?) {
                            val showTime = info.showTime
                            // Elvis binds tighter than >, so a null showTime counts as length 0.
                            // If nextInviteTime is 3000 ms ahead of now and showTime is non-empty,
                            // the countdown is shown. At or past nextInviteTime, or with showTime
                            // null or empty, the invite is reported as hidden; the total is passed
                            // in both cases.
                            if(info.nextInviteTime - SingerDuelConfig.Time.provideCurrentTimeMillis() > 0 && showTime?.length ?: 0 > 0){
                                mView.onReceivedWantPlayInviteStatusUpdated(true, showTime, info.total)
                            }else{
                                mView.onReceivedWantPlayInviteStatusUpdated(false, null, info.total)
                            }
                        }
                    }
                    mView.onReceivedShowOrHideWantPlayInviteInstructions(true)
                    // The returned subscription is kept so a later status other than 1, or a
                    // missing want-play info, can unbind it. Any earlier subscription is unbound
                    // before it is replaced.
                    _wantPlayInviteSubscription?.unbind()
                    _wantPlayInviteSubscription = roomWantPlayInfo.bind(1, wantPlayInviteBinder, true)
                    _wantPlayInviteBinder = wantPlayInviteBinder
                }else{
                    _wantPlayInviteSubscription?.unbind()
                    _wantPlayInviteSubscription = null
                    _wantPlayInviteBinder = null
                    mView.onReceivedShowOrHideWantPlayInviteInstructions(false)
                }
            }else {
                _wantPlayInviteSubscription?.unbind()
                _wantPlayInviteSubscription = null
                _wantPlayInviteBinder = null
                mView.onReceivedShowOrHideWantPlayInviteInstructions(false)
            }
        }

        override fun onAutoStartGamePrepareTimeoutChanged(timeOut: Int) {
            mView.onReceivedAutoStartGamePrepareTimeoutChanged(timeOut)
        }

        override fun onAutoStartGameWillStartTimeCountdownChanged(status: Int, time: Int) {
            // Only status 3 forwards the countdown; other statuses are dropped here.
            if(status == 3){
                mView.onAutoStartGameWillStartTimeCountdownChanged(time)
            }
        }

        override fun onRequestStartGameFailed(errno: Int, errMsg: String?) {
            // Only error 443150 with a non-empty message shows the confirm dialog, and its action
            // calls onStartGameOrPreparedFailedBecauseIsInPunish; any other failure is ignored by
            // this presenter.
            if(errno == 443150 && errMsg != null && errMsg.isNotEmpty()){
                mView.onReceivedSingleDialogNotify(4, DialogConfig.Type.Cancelable, 200, errMsg, R.string.str_confirm){
                    mView.onStartGameOrPreparedFailedBecauseIsInPunish()
                }
            }
        }

        override fun onRequestPrepareFailed(errno: Int, errMsg: String?) {
            // Handled exactly like a start failure, so both requests end in the same view
            // callback.
            if(errno == 443150 && errMsg != null && errMsg.isNotEmpty()){
                mView.onReceivedSingleDialogNotify(4, DialogConfig.Type.Cancelable, 200, errMsg, R.string.str_confirm){
                    mView.onStartGameOrPreparedFailedBecauseIsInPunish()
                }
            }
        }
    } }
    // 将需要在页面销毁时回收的订阅收集
    private var _needDestroySubscriptions : LinkedBlockingQueue<Subscription>? = null
    // 将需要在页面销毁时回收的提示框回收
    private var _needDestroyDialogs : LinkedBlockingQueue<WeakReference<DialogHint>>? = null

    override fun onIViewCreated() {
        // The model receives the self user id and console before the status subscription is
        // registered, and the subscription is queued so onIViewDestroyed unsubscribes it.
        mModel.init(SingerDuelConfig.User.provideSelfUserId(), _console)
        appendSubscription(mModel.subscribeStatus(_statusSubscriber))
        // 赋予游戏提示
        mView.onReceivedTips(_console.singerDuelGame().provideTips())
    }

    override fun onIViewDestroyed() {
        // The model is released first, then the queued subscriptions are unsubscribed, the invite
        // binding is dropped and the tracked dialogs are dismissed.
        mModel.release()
        // 回收机制
        unsubscribeSubscriptions()
        // Drops any want-play invite binding still held by the status subscriber.
        _statusSubscriber.onWantPlayInviteStatusUpdated(0)
        destroyDialogs()
    }

    override fun processGameplayIntroductionClicked() {
        // Nothing is shown when the view has no activity. This dialog is not queued, so
        // destroyDialogs does not dismiss it.
        val activity = mView.provideFragmentAct() ?: return
        DialogHint.make(SingerDuelGameExplainDialog.make(activity, SingerDuelGameExplainDialog.GameExplainSource.roomInstruction)).show()
    }

    override fun processPrepareOrStartClicked() {
        // 首先判断是否有管理权限
        if(_console.member().queryUserHasManagePermission(SingerDuelConfig.User.provideSelfUserId())){
            // 有管理权限，是开始游戏
            mModel.requestStartGame(mView.provideFragmentAct())
        }else{
            // 没有管理权限，是准备游戏
            val selfInfo = _console.member().queryMemberByUserId(SingerDuelConfig.User.provideSelfUserId()) ?: return
            // Without auto start, the prepare flag is toggled: a prepared user sends false and an
            // unprepared one sends true.
            if(_console.singerDuelGame().isAutoStartGame()){
                // 是自动开始游戏
                if(!selfInfo.isPrepared){
                    // An unprepared user always asks to prepare with true.
                    mModel.requestChangePrepareStatus(mView.provideFragmentAct(), true)
                }else{
                    // A prepared user must confirm before cancelling. The cancel button's action
                    // only calls mView.onReceivedCancelPrepareInAutoStartGameInstructions, and the
                    // continue button has no action.
                    val activity = mView.provideFragmentAct() ?: return
                    if(!checkRun(activity))return
                    val dialog = DialogHint.make(DialogConfig.Type.Cancelable, 4, activity,
                            activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message),
                            activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_cancel), object : HintAction {
                        override fun onAction() {
                            mView.onReceivedCancelPrepareInAutoStartGameInstructions()
                        }
                    },
                            activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_continue), null)
                    // The WeakReference keeps the queue from holding the dialog reachable;
                    // destroyDialogs dismisses it only if it is still alive and showing.
                    appendDialog(WeakReference(dialog))
                    dialog.show()
                }
            }else{
                // 不是自动开始游戏
                mModel.requestChangePrepareStatus(mView.provideFragmentAct(), !selfInfo.isPrepared)
            }
        }
    }

    // 添加订阅
    private fun appendSubscription(subscription: Subscription?) {
        // A null subscription is dropped. The queue is created on the first append and stored in
        // the field, so an append after unsubscribeSubscriptions has nulled it starts a fresh
        // queue.
        if(subscription == null)return
        val needDestroySubscriptions = _needDestroySubscriptions ?: LinkedBlockingQueue<Subscription>().apply {
            _needDestroySubscriptions = this
        }
        needDestroySubscriptions.offer(subscription)
    }
    // 取消所有订阅
    private fun unsubscribeSubscriptions() {
        _needDestroySubscriptions?.apply {
            for (subscription in this) {
                // Each queued subscription is unsubscribed once.
                subscription.unsubscribe()
            }
        }
        // Nulling the field afterwards keeps a second call from unsubscribing the same
        // subscriptions again.
        _needDestroySubscriptions = null
    }

    // 添加需要在页面销毁时回收的提示框
    private fun appendDialog(dialog: WeakReference<DialogHint>?) {
        if(dialog == null)return
        // Same create-on-first-use pattern as appendSubscription, reset to null by destroyDialogs.
        val needDestroyDialogs = _needDestroyDialogs ?: LinkedBlockingQueue<WeakReference<DialogHint>>().apply {
            _needDestroyDialogs = this
        }
        needDestroyDialogs.offer(dialog)
    }
    // 销毁所有的提示框
    private fun destroyDialogs() {
        _needDestroyDialogs?.apply {
            for (dialogHintWeakReference in this) {
                // A collected reference yields null and is skipped, and dialogs that are no longer
                // showing are left alone.
                val dialogHint = dialogHintWeakReference.get()
                if(dialogHint != null && dialogHint.isShowing){
                    dialogHint.dismiss()
                }
            }
        }
        _needDestroyDialogs = null
    }
}
