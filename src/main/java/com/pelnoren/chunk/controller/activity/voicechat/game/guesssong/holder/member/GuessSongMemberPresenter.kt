/*
 * Drives the member and spectator area of a guess-song voice room game. It subscribes to the
 * model's member and room streams when the view is created and turns their callbacks (member list,
 * game stage, grab countdown, answers, scores, game over, offline reconnect) into view calls.
 * Owner, admin, prepared and identity flags are cached in fields and compared with incoming
 * values, so the bottom button is recomputed through updateButtonState when one of them changes.
 * Prepare and start-game clicks can first show a style-choice dialog to team leaders. Those
 * dialogs are queued so that a playing stage, a play-mode change or detach closes them.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result.GuessSongResultActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.GuessSongGrabUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.song.GuessSongAnsweredStatisticEntity
import com.pelnoren.chunk.model.guess.song.GuessSongScoreStatisticEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.party.R

import org.json.JSONArray

import java.util.concurrent.LinkedBlockingQueue

/**
 * @description: 观战和猜歌游戏基本条件具备
 */

class GuessSongMemberPresenter(private val mListener: GuessSongMemberAreaHolderListener) :
    GuessSongMemberContract.IPresenter() {
    //观战区域是否自动开始游戏
    internal var isAutoStartGame: Boolean = false
    //记录用户是否是房主/房管/主持人
    private var isSelfOwner: Boolean = false
    /**
     * Set only by mRoomSubscriber.onSelfAdminStateChanged. Together with isSelfOwner it decides
     * whether updateButtonState offers the start-game button.
     */
    private var isSelfAdmin: Boolean = false
    //观战成员区域：即开始游戏按钮显示
    private var isStartGameAvailable: Boolean = false

    /**
     * Handles returned by the model subscriptions in onIViewCreated. onIViewDestroyed unsubscribes
     * both and nulls them.
     */
    private var mMemberSubscription: Subscription? = null
    private var mRoomSubscription: Subscription? = null

    /**
     * Starts at -1, so any first identity other than -1 counts as a change in
     * onSelfIdentityChanged. identityPlayer treats the value 1 as a participant.
     */
    private var userIdentity = -1

    //观战成员区域：即准备按钮显示
    private var selfPrepared: Boolean = false

    //观战成员区域：即开始游戏 点击事件
    private val mStartGameClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // showStartGame returns true when it has opened the leader's style dialog. In that
                // case the click ends here, and the game starts only from that dialog's confirm
                // action.
                var showStartGame: Boolean = showStartGame(mModel.provideStartGameAvailable())
                if (showStartGame) {
                    return
                }
                mModel.requestStartGame(mView.onProvideViewInstance().activity)
            }
        }
    }

    //观战成员区域：即准备点击事件
    private val mPrepareClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Applies the same test as showStartGame: a team leader whose team has no style
                // yet is asked to choose one or to prepare anyway.
                val console = mModel.provideConsole()

                val selfMember = console.member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt())
                val style = console.guessSongGame().provideStyle()
                // Stays true when there is no style object, when the member is on neither team, or
                // when that team's slot is null. For example, a red leader with style.red == null
                // keeps it true and gets the dialog.
                var ruleResultInvalid = true

                when {
                    style == null  -> {}
                    VoiceChatRoomConfig.isRedTeam(selfMember) -> {
                        if (style.red != null) {
                            ruleResultInvalid = false
                        }
                    }
                    VoiceChatRoomConfig.isBlueTeam(selfMember) -> {
                        if (style.blue != null){
                            ruleResultInvalid = false
                        }
                    }
                }
                // Non-leaders, members who are not seated, and leaders whose team already has a
                // style skip the dialog and prepare directly with true.
                if (selfMember != null && selfMember.isLeader && ruleResultInvalid) {
                    // The choose-style action opens the style dialog through the listener for
                    // either team. The trailing lambda prepares without choosing a style.
                    val dialog = mView.onReceivedOpenDialog(
                        R.string.guess_song_member_begin_tips_1,
                        R.string.guess_song_member_choose_style, {
                            when {
                                VoiceChatRoomConfig.isRedTeam(selfMember) -> {
                                    //打开选中风格弹窗
                                    mListener.onReceivedOpenStyleDialog()
                                }
                                VoiceChatRoomConfig.isBlueTeam(selfMember) -> {
                                    //打开选中风格弹窗
                                    mListener.onReceivedOpenStyleDialog()
                                }
                            }
                        }, R.string.guess_song_member_preparation
                    ) {
                        mModel.requestPrepare(mView.onProvideViewInstance().activity, true)
                    }
                    // Queued so the dialog is closed if the stage turns to playing, the play mode
                    // changes or the presenter is detached.
                    offerShouldDismissDialogHintsWhileModeChangedDialog(dialog)
                    dialog?.show()
                } else mModel.requestPrepare(mView.onProvideViewInstance().activity, true)

            }
        }
    }
    //观战成员区域：即取消准备点击事件
    private val mCancelPrepareListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Sends the same request as preparing, with false to withdraw readiness.
                mModel.requestPrepare(mView.onProvideViewInstance().activity, false)
            }
        }
    }

    //观战成员区域：即底部按钮弹窗容器
    private val mShouldDismissDialogHintsWhileModeChanged by lazy { LinkedBlockingQueue<DialogHint>() }

    //观战成员区域：即弹窗二者选择一个添加到容器中
    internal fun offerShouldDismissDialogHintsWhileModeChangedDialog(dialog: DialogHint?) {
        // A null result from onReceivedOpenDialog is ignored. The queue keeps insertion order.
        dialog?.let {
            mShouldDismissDialogHintsWhileModeChanged.offer(it)
        }
    }
    //观战成员区域：即移除全部弹窗
    private fun dismissAllWhileAnchorChangedDialogs() {
        // Dismisses only dialogs that are still showing, but removes every entry through the
        // iterator. The queue is therefore empty afterwards, and closed dialogs do not pile up.
        val iterator = mShouldDismissDialogHintsWhileModeChanged.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.isShowing) {
                next.dismiss()
            }
            iterator.remove()
        }
    }

    /***刷新观战成员区域数据 */
    private val mMemberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber =
        object : GuessSongMemberContract.IModel.ChatRoomMemberSubscriber {


            // Subscriber-local copies of the last leader flag, stage string and grab countdown,
            // written by the callbacks below.
            private var leader = false
            private var gameStage: String = ""
            private var countdown: Int = 0

            override fun onMemberListChanged(
                //是否为房主
                selfOwner: Boolean,
                //是否准备
                selfPrepared: Boolean,
                //是否是队长
                selfLeader: Boolean,
                members: Array<VoiceChatRoomMemberEntity?>,
                @VoiceChatRoomSeatChangeReason reason: IntArray?,
                lockSeats: List<Int>
            ) {
                // The view always receives the new list. The button is refreshed only when start
                // availability or ownership changed and the user is owner or admin.
                mView.onReceivedMemberListChanged(
                    members,
                    reason,
                    lockSeats,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong,
                    null
                )
                // Availability is read from the model on each callback, not taken from the
                // arguments.
                val available = mModel.provideStartGameAvailable()
                // Both cached flags are updated before the owner/admin test below, so that test
                // sees the new ownership value.
                if (isStartGameAvailable != available || isSelfOwner != selfOwner) {
                    isStartGameAvailable = available
                    isSelfOwner = selfOwner
                    when {
                        // 房主或者房管
                        isSelfOwner || isSelfAdmin->
                            //重置底部按钮状态
                            updateButtonState()
                    }
                }

            }

            override fun onGameAutoStartRemainTimeUpdated(remainSeconds: Int) {
                mView.onReceivedStateAutoStart(remainSeconds)
            }

            override fun onGameStage(
                isAutoStartRemain: Boolean, // 是否支持自动开始游戏模式
                s: String  // 游戏阶段
            ) {
                // isAutoStartGame is stored before the view is told. While it is true,
                // updateButtonState pushes no button state.
                gameStage = s
                isAutoStartGame = isAutoStartRemain
                mView.onGameStage(isAutoStartGame, gameStage)
                if ("waiting" == gameStage) { // 候选池，展示待机界面
                    // Resets the subject display, the highlight slices and the answerer marker
                    // (null) to their idle state.
                    mView.onSubjectAnswerSubjectChanged()
                    mView.onSubjectHideHighlightSlices()
                    mView.onSubjectAnswerResultsAnswerStart(null)

                    //隐藏所有提示处理，在提示里面
                    mView.dismissGuessSongPopupHint()
                } else if ("playing" == gameStage) { // 游戏中，各种展示
                    // Style, prepare and start dialogs from the waiting phase no longer apply once
                    // play starts, so all queued ones are closed.
                    dismissAllWhileAnchorChangedDialogs()
                }
            }

            override fun onPlayModeChanged() {
                // Dialogs opened for the previous play mode no longer apply.
                dismissAllWhileAnchorChangedDialogs()
            }

            // Only start availability is compared here. Ownership is not re-evaluated, and the
            // refresh still requires owner or admin.
            override fun onPreparedMemberCountChanged(stage: String, mumMember: Int) {
                val available = mModel.provideStartGameAvailable()
                if (isStartGameAvailable != available) {
                    isStartGameAvailable = available
                    if (isSelfOwner || isSelfAdmin) {
                        updateButtonState()
                    }
                }
            }

            // The drawable is chosen by threshold: 5 or 3 shows the 3 image, 2 shows the 2 image,
            // 1 shows the 1 image, and 0 or a negative value sends nothing.
            override fun onSubjectGrabCountdownTimeUpdated(remainTime: Int) {
                countdown = remainTime

                when {
                    remainTime >= 3 -> mView?.onSubjectGrabCountdownTimeUpdated(R.drawable.songquiz_countdown_3)
                    remainTime >= 2 -> mView?.onSubjectGrabCountdownTimeUpdated(R.drawable.songquiz_countdown_2)
                    remainTime >= 1 -> mView?.onSubjectGrabCountdownTimeUpdated(R.drawable.songquiz_countdown_1)
                }


            }

            // A failed prepare always resyncs status from the server first. Error 443150 also
            // passes errMsg to the escape-midway view callback.
            override fun onRequestPrepareFailed(errno: Int, errMsg: String?, prepare: Boolean) {
                mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
                if (errno == 443150) {
                    mView.onReceivedGuessSongEscapeMidway(errMsg)
                }
            }

            override fun onNotSelfActorOnlineStatusChanged(userId: Int, state: Int) {

            }

            override fun onSelfSpeakingStatusChanged(speaking: Boolean) {

            }

            override fun onRequestGrabStartFailed() {

            }

            override fun onRequestStartGameSuccess() {
                mView.onReceivedStateGrabHide()
            }

            override fun onGameSnatchEnd() {
                mView.onReceivedStateGrabHide()
            }

            override fun onSubjectGrabStart() {
                // A new listener is built for each grab start, so hasOpenPreVoiceRecognition
                // resets each round and voice recognition is pre-opened at most once per round.
                val touchListener = object : View.OnTouchListener {
                    private var hasOpenPreVoiceRecognition: Boolean = false

                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (v == null) {
                            return false
                        }
                        when (event?.action) {
                            MotionEvent.ACTION_DOWN -> {
                                // Press feedback: the view shrinks to 90% on down and is restored
                                // on up or cancel. Only ACTION_UP counts as a grab.
                                v.scaleX = 0.9f
                                v.scaleY = 0.9f
                            }
                            MotionEvent.ACTION_UP -> {
                                v.scaleX = 1.0f
                                v.scaleY = 1.0f
                                //抢题后展示抢题人头像
                                mView.onReceivedStateGrabPlayGif()
                                if (!hasOpenPreVoiceRecognition) {
                                    hasOpenPreVoiceRecognition = true
                                    mModel.provideConsole().guessSongGame().preOpenVoiceRecognition()
                                }
                                //请求抢题
                                mModel.requestGrabSubject(
                                    mView.onProvideViewInstance().activity,
                                    true
                                )
                                mView.grabStartPlay()
                            }

                            MotionEvent.ACTION_CANCEL -> {
                                v.scaleX = 1.0f
                                v.scaleY = 1.0f
                            }
                        }
                        // Returning false leaves the event to the view's other handlers as well.
                        return false
                    }
                }

                mView.onReceivedStateGrabStart(touchListener)
            }

            override fun onSubjectAnswerStart(guessSongSubjectAnswerParam: GuessSongSubjectAnswerParam) {
                // actor names the answering team. An empty actor leaves the team highlight and the
                // grab button untouched.
                if (!TextUtils.isEmpty(guessSongSubjectAnswerParam.actor)) {
                    if ("red" == guessSongSubjectAnswerParam.actor) {
                        mView.onReceivedMemberAnswerStartRed()
                    } else if ("blue" == guessSongSubjectAnswerParam.actor) {
                        mView.onReceivedMemberAnswerStartBlue()
                    }
                    mView.onReceivedStateGrabHide()
                }
                // The seize-users list is shown only while more than 100 ms remain of a 2000 ms
                // window after answerStartTimeMs, on the server clock. For example, a start at
                // 10000 and a server time of 11500 give 500 ms, so the list shows for 500 ms.
                val answerRemainTime = guessSongSubjectAnswerParam.answerStartTimeMs + 2000 - VoiceChatRoomConfig.provideServerTimeMillis()
                if (answerRemainTime > 100 && !guessSongSubjectAnswerParam.randomGrabUsers.isNullOrEmpty()) {
                    mView.onReceivedGuessSongSeizeUsers(
                        guessSongSubjectAnswerParam.randomGrabUsers,
                        answerRemainTime
                    )
                }
                // If the answerer is seated in the room, the marker uses that member's id and seat
                // with true. Otherwise it falls back to the param's actor id and seat with false.
                val yourHeader = mModel.provideConsole().member().queryMemberByUserId(guessSongSubjectAnswerParam.actorUserId)
                val grabedBean =  if (yourHeader != null) GuessSongGrabUserEntity(yourHeader.userId, yourHeader.seatNo, true)
                    else GuessSongGrabUserEntity(guessSongSubjectAnswerParam.actorUserId, guessSongSubjectAnswerParam.actorSeatNo, false)
                mView.onSubjectAnswerResultsAnswerStart(grabedBean)

            }

            override fun onSubjectAnswered(
                isWorkerThread: Boolean,
                roomId: String?,
                playId: String?,
                seatNo: Int,
                subjectId: Int,
                @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int,
                answeredTextAnswers: ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity>?,
                answeredPinyinAnswers: ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity>,
                textAnswerTimeMs: Long,
                inputText: String?,
                strategy: String?
            ) {
                // Nothing is sent when neither text nor pinyin matches exist, or when the room or
                // play id is missing.
                if (answeredTextAnswers.isNullOrEmpty() && answeredPinyinAnswers.isEmpty()) {
                    return
                }
                if (roomId == null || playId == null) {
                    return
                }
                //文字答案：名称列表与逗号分隔的答案id
                var answerIds: StringBuilder? = null
                var answerNames: JSONArray? = null
                // For names A and B with ids 7 and 9, this yields answerNames ["A","B"] and
                // answerIds "7,9". No separator is added after the last index.
                if (!answeredTextAnswers.isNullOrEmpty()) {
                    answerNames = JSONArray()
                    answerIds = StringBuilder()
                    val lastIndex = answeredTextAnswers.size - 1
                    for (i in answeredTextAnswers.indices) {
                        val textAnswer = answeredTextAnswers[i]
                        answerNames.put(textAnswer.name)
                        answerIds.append(textAnswer.answerId)
                        if (i != lastIndex) {
                            answerIds.append(",")
                        }
                    }
                }
                //拼音答案
                var pinyinAnswers: JSONArray? = null
                // Only the matched pinyin strings are sent. When the list is empty, pinyinAnswers
                // stays null.
                if (answeredPinyinAnswers.size > 0) {
                    pinyinAnswers = JSONArray()
                    for (pinyinAnswer in answeredPinyinAnswers) {
                        pinyinAnswers.put(pinyinAnswer.answerMatchedPinyin)
                    }
                }
                // Answer ids are passed as one comma-separated string, or null when there were no
                // text matches.
                mModel.requestSelfAnswered(
                    mView.provideFragmentAct(),
                    roomId,
                    playId,
                    seatNo,
                    subjectId,
                    voiceRecognitionLanguage,
                    answerIds?.toString(),
                    answerNames,
                    textAnswerTimeMs,
                    pinyinAnswers,
                    inputText,
                    strategy
                )
            }

            // Performs the same reset as the waiting stage in onGameStage.
            override fun onSubjectAnswerSubjectChanged() {
                mView.onSubjectAnswerSubjectChanged()
                mView.onSubjectHideHighlightSlices()
                mView.onSubjectAnswerResultsAnswerStart(null)
            }

            override fun onSubjectAnswerCountdownTimeUpdated(total: Long, remain: Long) {
                mView.onSubjectAnswerCountdownTimeUpdated(total, remain)
            }

            override fun onSubjectAnswerCountdownTimeUpdatedEnd() {
                mView.onSubjectAnswerScores()
            }

            override fun onGamePreparing() {
                mView.onReceivedStateGrabHide()
            }

            override fun onReceivedGuessSongSubjectAnswerCorrect(
                myhead: VoiceChatRoomMemberEntity?,
                guessSongRoomAnswerMessage: GuessSongRoomAnswerMessage?
            ) {
                // Both the member and the message must be non-null, or the callback does nothing.
                // The answer text goes through LangManager.findValidText before reaching the view.
                guessSongRoomAnswerMessage?.let { message ->
                    myhead?.let {
                        mView.onReceivedGuessSongSubjectAnswerCorrect(
                            it,
                            LangManager.instance().findValidText(message.answer)
                        )
                    }
                }

            }

            override fun onChatAnswerPreNotify(
                answererId: Int,
                textAnswerTime: Long,
                pinyin: Boolean,
                arr: JSONArray?
            ) {
                // Forwarded to the listener with the array and the pinyin flag swapped into its
                // parameter order.
                mListener.onReceivedChatMessageAnsweredParams(
                    answererId,
                    textAnswerTime,
                    arr,
                    pinyin
                )
            }

            override fun onSubjectAnswerResultsChanged(param: GuessSongSubjectResultParam?) {
                // Every result first hides the voice-recognition hint and clears the answerer
                // marker.
                mView.onReceivedShouldShowVoiceRecognitionHint(false)
                mView.onSubjectAnswerResultsAnswerStart(null)
                // Scores are processed only while the result still has display time left. The view
                // updates after this block run in every case.
                if (param != null && param.leftShowTimeMs > 0) {
                    // For reason 2, the team highlight follows the seat of the first score change.
                    // A null or empty list leaves it unchanged.
                    if (param.reason == 2) {
                        if (param.changeScores.isNullOrEmpty()) {
                            /*已做非空判断*/
                        } else if (param.changeScores.get(0)
                                .let { VoiceChatRoomConfig.isRedTeam(it.seatNo) }
                        ) {
                            mView.onReceivedMemberAnswerStartRed()
                        } else if (param.changeScores.get(0)
                                .let { VoiceChatRoomConfig.isBlueTeam(it.seatNo) }
                        ) {
                            mView.onReceivedMemberAnswerStartBlue()
                        }
                    }
                    val contains = mModel.provideConsole().member()
                    if (param.changeScores != null) {
                        // Score changes are summed per userId. Two entries for user 42 with 10 and
                        // 5 become one entity with score 15, keeping the seat and in-room flag
                        // from the first entry.
                        val mapStatistics = SparseArray<GuessSongScoreStatisticEntity>()
                        val list = mutableListOf<GuessSongAnsweredStatisticEntity>()
                        param.changeScores.forEach {

                            if (it != null) {
                                val userId = it.userId
                                val member = contains.queryMemberByUserId(userId)
                                val isSharable = IMManagerParty.instance().extChat
                                val isRelation = !BaseUserConfig.ins().isLogin(userId) && !isSharable.hasFriend(userId) && !isSharable.isInBlacklist(userId)

                                if (member != null) {
                                    var entity = mapStatistics.get(userId)
                                    if (entity == null)
                                        entity = GuessSongScoreStatisticEntity(userId, member.seatNo, true, it.score, isRelation)
                                    else
                                        entity.score += it.score
                                    mapStatistics.put(userId, entity)
                                } else {
                                    var entity = mapStatistics.get(userId)
                                    if (entity == null)
                                        entity = GuessSongScoreStatisticEntity(userId, it.seatNo, false, it.score, isRelation)
                                    else
                                        entity.score += it.score
                                    mapStatistics.put(userId, entity)
                                }
                                // Positive-scoring text answers are kept once per userId and
                                // textAnswerTime. A duplicate keeps isPinyin only if both entries
                                // were pinyin.
                                if (it.score > 0 && it.isTextAnswer) {
                                    var containsUser = false
                                    // The labelled run lets return@lit leave the forEach at the
                                    // first matching entry.
                                    run lit@{
                                        list.forEach { itemList ->
                                            if (itemList.userId == userId && itemList.textAnswerTime == it.textAnswerTime) {
                                                itemList.isPinyin = itemList.isPinyin && it.isPinyin
                                                containsUser = true
                                                return@lit
                                            }
                                        }
                                    }

                                    if (!containsUser)
                                        list.add(GuessSongAnsweredStatisticEntity(userId, it.isPinyin, it.textAnswerTime, it.textAnswerContent))
                                }
                            }
                        }
                        // Summed scores go to the view before the collected answers are replayed
                        // to the listener as chat answer params.
                        mView.onSubjectAnswerResultsChangeScores(mapStatistics)
                        for (entity in list) {
                            mListener.onReceivedChatMessageAnsweredParams(entity.userId, entity.textAnswerTime, entity.textAnswerContent, entity.isPinyin)
                        }
                    }



                }
                // Reason 2 leads to the score view. Any other reason, or a null param, resets the
                // view to the subject-changed state.
                mView.dismissGuessSongPopupHint()
                if (param != null && param.reason == 2)
                    mView.onSubjectAnswerScores()
                else
                    mView.onSubjectAnswerSubjectChanged()
                mView.onReceivedStateGrabHide()
            }

            override fun onRequestStartGameFailed(errno: Int, errMsg: String?) {
                // 443034 resyncs using the fragment's activity. 443105 resyncs through
                // provideFragmentAct and is skipped when that is null. 443150 shows a cancelable
                // dialog whose confirm asks the listener to turn the mic. Other codes are ignored.
                if (errno == 443034) {
                    mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
                } else if (errno == 443105) {
                    val fragmentAct = mView.provideFragmentAct()
                    if (fragmentAct != null)
                        mModel.requestSyncStatus(fragmentAct)
                } else if (errno == 443150)
                    mView.onReceivedSingleDialogNotify(
                        DialogConfig.Type.Cancelable,
                        200,
                        errMsg,
                        R.string.str_confirm
                    ) {
                        mListener.requestChatRoomTurnMic()
                    }
            }

            override fun onSelfOfflineReconnectFailed(errno: Int, errmsg: String?) {
                // The dialog appears only for 443150 with a non-empty message and only while the
                // activity is neither finishing nor destroyed.
                if (errno == 443150 && !errmsg.isNullOrEmpty()) {
                    var activity = mView.onProvideViewInstance().activity
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed)
                        DialogHint.make(
                            DialogConfig.Type.Cancelable,
                            4,
                            activity,
                            errmsg,
                            R.string.confirm,
                            null
                        ).show()
                }
            }

            override fun onSelfOfflineReconnectAllowed(
                roomId: String?,
                offSeatNo: Int,
                offlinePlayId: String?
            ) {
                // Reconnect is offered only for the current room. If the offline play id differs
                // from the current guess-song play, the offer is dropped when that id is non-empty
                // or when a guess-draw play is active.
                val console = mModel.provideConsole()
                if (console.room().provideRoomId() == roomId) {
                    if (console.guessSongGame().providePlayId() != offlinePlayId) {
                        if (!offlinePlayId.isNullOrEmpty())
                            return
                        if (!console.guessDrawGame().providePlayId().isNullOrEmpty())
                            return
                    }
                    // offSeatNo is 1-based while seat queries are 0-based, so seat 3 checks index
                    // 2. The seat must be empty and unlocked, and the user must not already be
                    // seated.
                    if (console.member()
                            .queryMemberBySeatIndex(offSeatNo - 1) == null && console.member()
                            .queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) == null && !console.member()
                            .isSeatLocked(offSeatNo - 1)
                    ) mView.onReceivedSelfOfflineReconnectAllowed {
                        mModel.requestOfflineReconnect(
                            mView.onProvideViewInstance().activity,
                            offSeatNo
                        )
                    }
                }
            }

            // Runs only on a real identity change. Prepared and leader flags are then read from
            // the user's own seat entry (false when not seated), passed through
            // onSelfOwnerStatusChanged, and the button is refreshed once more unconditionally.
            override fun onSelfIdentityChanged(userIdentity: Int, firstIdentity: Boolean) {
                if (this@GuessSongMemberPresenter.userIdentity != userIdentity) {
                    this@GuessSongMemberPresenter.userIdentity = userIdentity
                    mView.onReceivedIdentityChanged(userIdentity)
                    val prepared: Boolean
                    val leader: Boolean
                    val console = mModel.provideConsole()


                    val contains = console.member()
                    val selfMember = contains.queryMemberByUserId(BaseUserConfig.ins().getUserIdInt())
                    if (selfMember != null) {
                        prepared = selfMember.isPrepared
                        leader = selfMember.isLeader
                    } else {
                        prepared = false
                        leader = false
                    }
                    onSelfOwnerStatusChanged(
                        BaseUserConfig.ins().isLogin(console.room().provideRoomOwnerId()),
                        prepared,
                        leader,
                        true
                    )
                    updateButtonState()
                }
            }

            override fun onSelfOwnerStatusChanged(
                selfOwner: Boolean,
                selfPrepared: Boolean,
                leader: Boolean,
                firstOwner: Boolean
            ) {
                // refresh collects changes to ownership or prepared state so updateButtonState
                // runs at most once. A changed leader flag alone does not trigger a refresh.
                var refresh = false
                //是否是房主、房管
                if (isSelfOwner != selfOwner) {
                    isSelfOwner = selfOwner
                    // The permission sent to the view combines owner with admin, so it can be sent
                    // even when admin status keeps the combined value the same.
                    mView.onReceivedManagePermissionChanged(isSelfOwner or isSelfAdmin)
                    refresh = true
                }
                //观战成员区域：是否是队长
                this.leader = leader
                //观战成员区域：是否准备
                if (this@GuessSongMemberPresenter.selfPrepared != selfPrepared) {
                    this@GuessSongMemberPresenter.selfPrepared = selfPrepared
                    refresh = true
                }
                if (refresh) {
                    updateButtonState()
                }
            }

            override fun onGameOver(param: GuessSongGameOverParam) {
                // The clickable result link is posted only when both the activity and the console
                // exist. The listener's onGuessSongResult is called in every case.
                val activity: Activity? = mView.onProvideViewInstance().activity
                val console: VoiceChatRoomConsole? = mModel.provideConsole()
                if (console != null && activity != null) {
                    val room = console.room()
                    val builder = SpannableStringBuilder()
                    val color = ContextCompat.getColor(activity, R.color.color_ffd858)

                    val customStyleClickableSpan: CustomStyleClickableSpan = object :
                        CustomStyleClickableSpan(color, false) {
                        // roomId and playId are captured when the span is built, so a later click
                        // opens this game's results even after a new game starts.
                        val roomId = param.roomId
                        val playId = param.playId
                        override fun onClick(widget: View) {
                            // An empty playId makes the link do nothing.
                            if (!TextUtils.isEmpty(playId)) {
                                val intent =
                                    Intent(activity, GuessSongResultActivity::class.java)
                                intent.putExtra("room_id", roomId)
                                intent.putExtra("play_id", playId)
                                intent.putExtra(
                                    "guess_song_is_auto_start",
                                    isAutoStartGame
                                )
                                activity.startActivity(intent)
                            }
                        }
                    }
                    builder.append(activity.resources.getString(R.string.guess_song_game_over_message_hint))
                    // len marks where the view-details text starts, so only that appended part is
                    // clickable.
                    val len = builder.length
                    builder.append(activity.resources.getString(R.string.guess_song_game_over_message_view_details))
                    builder.setSpan(customStyleClickableSpan, len, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Posted as a local key-point message in the current room, stamped with the
                    // time from TimeFormat.
                    console.message().sendRoomLocalKeyPointMessage(
                        room.provideRoomId(),
                        builder,
                        TimeFormat.getServerTimeMillisByLocal()
                    )
                }
                mListener.onGuessSongResult(param)
            }


        }


    /**
     * A click on a seated member goes to onMemberClicked. An empty seat goes to onSeatClicked with
     * its index and lock state.
     */
    override fun processSeatClicked(index: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
        if (member != null) {
            mListener.onMemberClicked(member)
        } else {
            mListener.onSeatClicked(index, null, lockSeat)
        }
    }

    override fun followUser(userEntity: BaseUserEntity, reasonType: String?) {
        // Does nothing when the fragment has no activity. The follow button is refreshed only on
        // success.
        val activity = mView.onProvideViewInstance().activity ?: return
        FriendsData(activity)
            .addAttention(
                userEntity,
                FollowConfig.FollowSource.GUESS_FOLLOW.source,
                reasonType,
                object : FriendsData.AttentionListener() {
                    override fun onSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity) {
                        mView.onRefreshFollowBtnStatus(userEntity)
                    }
                })
    }

    override fun isShowFinger(): Boolean {
        return mModel.provideConsole().guessSongGame().isShowFinger()
    }

    override fun isShowOnMic(): Boolean {
        return mModel.provideConsole().guessSongGame().isShowOnMic()
    }

    /**
     * Set to true when the incoming intent has no true "is" extra. The view reads it through
     * isShowAnime and clears it with hideShowAnime.
     */
    private var isInitialPage: Boolean = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null && !intent.getBooleanExtra("is", false)) {
            isInitialPage = true
        }
    }

    /**
     * The model is initialised before both subscriptions are made. onIViewDestroyed undoes these
     * steps, with release last.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.init()
        mMemberSubscription = mModel.subscribeMember(mMemberSubscriber)
        mRoomSubscription = mModel.subscribeRoom(mRoomSubscriber)
    }

    /**
     * Both subscriptions are dropped before mModel.release() runs.
     */
    override fun onIViewDestroyed() {
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        mRoomSubscription?.unsubscribe()
        mRoomSubscription = null
        mModel.release()
    }

    override fun isShowAnime(): Boolean = isInitialPage

    override fun hideShowAnime() {
        isInitialPage = false
    }

    /**
     * detach only closes queued dialogs. The subscriptions stay active until onIViewDestroyed.
     */
    override fun detach() {
        dismissAllWhileAnchorChangedDialogs()

    }

    private val mRoomSubscriber: GuessSongMemberContract.IModel.GuessSongMemberModelRoomSubscriber =
        object : GuessSongMemberContract.IModel.GuessSongMemberModelRoomSubscriber {
            override fun onSelfAdminStateChanged(preIsAdmin: Boolean, postIsAdmin: Boolean) {
                // As with an ownership change, an admin change updates the manage permission and
                // then the button.
                if (isSelfAdmin != postIsAdmin) {
                    isSelfAdmin = postIsAdmin
                    mView.onReceivedManagePermissionChanged((isSelfAdmin or isSelfOwner))
                    updateButtonState()
                }
            }

            override fun onSelfAnsweringStatusUpdated(selfAnswering: Boolean) {
                // The hint shows only while the user is answering and the guess-song config
                // enables ASR answering. A missing config counts as disabled.
                if (selfAnswering && mModel.provideConsole().config().provideGuessSongGameConfig()?.isAnswerByAsrEnabled ?: false) {
                    mView.onReceivedShouldShowVoiceRecognitionHint(true)
                } else {
                    mView.onReceivedShouldShowVoiceRecognitionHint(false)
                }
            }

        }

    private fun identityPlayer(): Boolean {
        // updateButtonState gives the prepare or cancel button only to this identity.
        return userIdentity == 1
    }

    //观战区域：开始游戏
    internal fun showStartGame(available: Boolean): Boolean {
        // Returns true when it opened the leader's style dialog, leaving the start to that
        // dialog's confirm. Otherwise it requests the start itself and returns false.
        val selfMember = mModel.provideConsole().member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt())
        val style = mModel.provideConsole().guessSongGame().provideStyle()

        var ruleResultInvalid = true

        when {
            style == null  -> {}
            VoiceChatRoomConfig.isRedTeam(selfMember) -> {
                if (style.red != null) {
                    ruleResultInvalid = false
                }
            }
            VoiceChatRoomConfig.isBlueTeam(selfMember) -> {
                if (style.blue != null){
                    ruleResultInvalid = false
                }
            }
        }
        // Uses the same team-style test as the prepare listener; only the dialog texts and the
        // confirm action differ.
        return if (selfMember != null && selfMember.isLeader && ruleResultInvalid) {
            val dialog = mView.onReceivedOpenDialog(
                R.string.guess_song_member_begin_tips,
                R.string.guess_song_member_choose_style, {
                    when {
                        VoiceChatRoomConfig.isRedTeam(selfMember) -> {
                            //打开选中风格弹窗
                            mListener.onReceivedOpenStyleDialog()
                        }
                        VoiceChatRoomConfig.isBlueTeam(selfMember) -> {
                            //打开选中风格弹窗
                            mListener.onReceivedOpenStyleDialog()
                        }
                    }
                }, R.string.guess_song_member_confirm_start
            ) {
                mModel.requestStartGame(mView.onProvideViewInstance().activity)
            }
            offerShouldDismissDialogHintsWhileModeChangedDialog(dialog)
            dialog?.show()
            return true
        } else {
            mModel.requestStartGame(mView.onProvideViewInstance().activity)
            return false

        }
    }
    /**
     * //观战区域:按钮状态事件分发
     */
    private fun updateButtonState() {
        // While auto-start is on, no button state is pushed. Otherwise owners and admins get
        // start-game with the cached availability, identity-1 participants get prepare or cancel
        // depending on selfPrepared, and everyone else gets no update.
        if (!isAutoStartGame) {
            if (isSelfOwner || isSelfAdmin) {
                //观战区域：房管，房主显示开始游戏按钮
                mView.onReceivedStateChangeBeginGame(isStartGameAvailable, mStartGameClickListener)
            } else if (identityPlayer()) {
                //观战区域：参与者
                if (selfPrepared) {
                    //观战区域:显示取消准备按钮
                    mView.onReceivedStateChangeCancelGame(mCancelPrepareListener)
                } else {
                    //观战区域:显示准备按钮
                    mView.onReceivedStateChangePreparedGame(mPrepareClickListener)
                }
            }
        }
    }

}
