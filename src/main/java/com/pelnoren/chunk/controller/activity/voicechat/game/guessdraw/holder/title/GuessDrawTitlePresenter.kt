/*
 * Drives the title bar of the guess-and-draw game: it listens to member, room and game events from
 * the model and turns them into view updates, dialogs and a "more" popup. onIViewCreated must run
 * first, since it initialises the model and registers the three subscribers, and onIViewDestroyed
 * undoes this in reverse. Game events cache the current subject, word, step and countdown, which
 * the click handlers and later events read back. Member, room and game-state events all feed
 * checkShouldShowInviteWantPlayUsers, which uses a bit-flag set so the view hears about invite
 * visibility only when it actually changes.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog.GuessDrawGameExplainDialog
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog.GuessDrawScoreRankingDialogFragment
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog.GuessDrawSubjectTopDialogFragment
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result.GuessDrawResultActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 王者象你画游戏-标题按钮
 */
class GuessDrawTitlePresenter(popupContainer: ViewGroup?, private val mListener: GuessDrawTitleHolderListener) : GuessDrawTitleContract.IPresenter() {
    /**
     * Each subscription is kept so onIViewDestroyed can unsubscribe it and drop the reference.
     */
    private var mMemberSubscription: Subscription? = null
    private var mRoomSubscription: Subscription? = null
    private var mGameSubscription: Subscription? = null

    /**
     * 邀请按钮是否可用（没空麦位、没想玩的用户，不可用）
     */
    private var isInviteBtnAble = false

    /**
     * Each flag is a distinct bit in mFlags. Flags come in opposite pairs (show / not show, able /
     * not able) per phase, and at most one flag of each pair is set, so
     * checkShouldShowInviteWantPlayUsers can tell whether it already told the view about the
     * current state.
     */
    private val FLAG_SHOW_WANT_PLAY_SHOW_IN_READY = 1
    private val FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY = 4
    private val FLAG_SHOW_WANT_PLAY_SHOW_IN_GAME = 8
    private val FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_GAME = 16
    private val FLAG_SHOW_WANT_PLAY_ABLE_IN_GAME = 32
    private val FLAG_SHOW_WANT_PLAY_NOT_ABLE_IN_GAME = 64

    /**
     * Bit set holding the FLAG_SHOW_WANT_PLAY_* values. It starts at 0, so the first check always
     * notifies the view.
     */
    private var mFlags = 0
    /**
     * Kotlin's infix `and` binds tighter than `!=`, so this tests (flag and mFlags) != 0. When
     * several bits are passed, it is true if any one of them is set.
     */
    private fun hasFlag(flag: Int): Boolean {
        return flag and mFlags != 0
    }

    /**
     * OR-ing in an already set bit leaves mFlags unchanged, so repeated adds are harmless.
     */
    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    /**
     * Clears every bit of the argument. Callers pass OR-ed groups to reset a whole phase at once.
     */
    private fun removeFlag(flag: Int) {
        mFlags = mFlags and flag.inv()
    }

    /**
     * The latest subject and word from game events. They stay null until the first event arrives,
     * and onDrawSubjectClick passes them on as they are.
     */
    private var subjectEntity: GuessDrawSubjectsEntity? = null
    private var wordEntity: GuessDrawWordEntity? = null
    /**
     * Held weakly so this presenter does not keep the container alive. onMoreClick does nothing
     * once the container is gone.
     */
    private val mPopupContainerRef: WeakReference<ViewGroup?> = WeakReference(popupContainer)

    /**
     * The open "more" popup, or null. onPopDismiss resets it to null, which lets onMoreClick
     * create a new one.
     */
    private var guessDrawGameTitleMoreDialog: GuessDrawTitleMorePopup? = null

    /**
     * The model is initialised before any subscribe call, so subscribers only receive events from
     * a ready model.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.init()
        mMemberSubscription = mModel.subscribeMember(mMemberSubscriber)
        mRoomSubscription = mModel.subscribeRoom(mRoomSubscriber)
        mGameSubscription = mModel.subscribeGame(mGameSubscriber)
    }

    /**
     * The view is released first, then each subscription is cancelled and cleared, and the model
     * is released last, after nothing can call back into it.
     */
    override fun onIViewDestroyed() {
        mView.release()
        if (null != mMemberSubscription) {
            mMemberSubscription?.unsubscribe()
        }
        mMemberSubscription = null
        if (null != mRoomSubscription) {
            mRoomSubscription?.unsubscribe()
        }
        mRoomSubscription = null
        if (null != mGameSubscription) {
            mGameSubscription?.unsubscribe()
        }
        mGameSubscription = null
        mModel.release()
    }

    /**
     * Returns true only when an open "more" popup was dismissed, so the back press goes no
     * further. Otherwise the caller handles it.
     */
    override fun handleBackPressed(): Boolean {
        var isConsumed = false
        if (null != guessDrawGameTitleMoreDialog && guessDrawGameTitleMoreDialog?.isShowing() != false) {
            guessDrawGameTitleMoreDialog?.dismiss()
            isConsumed = true
        }
        return isConsumed
    }

    override fun onInviteClick() {
        mListener.onInviteClicked()
    }

    override fun onGameExplainClicked() {
        val activity = mView.provideFragmentAct()
        activity?.let {
            val dialog = GuessDrawGameExplainDialog.make(it)
            dialog.setSource("guessDrawRoomHelp").show()
        }
    }

    /**
     * The ranking dialog is scoped by the room id and the current play id from the model's
     * console. Nothing is shown if the view has no activity.
     */
    override fun onScoreClick() {
        val activity = mView.provideFragmentAct()
        activity?.let {
            GuessDrawScoreRankingDialogFragment.make(it, mModel.provideConsole().room().provideRoomId(), mModel.provideConsole().guessDrawGame().providePlayId()).show()
        }
    }

    /**
     * The width and location provider are passed through for placing the dialog.
     */
    override fun onDrawSubjectClick(width: Int, viewLocationProvider: ViewLocationProvider) {
        val activity = mView.provideFragmentAct()
        activity?.let {
            GuessDrawSubjectTopDialogFragment.make(it, subjectEntity, wordEntity, width, viewLocationProvider).show()
        }
    }
    /**
     * Opens the "more" popup once. The popup's invite button starts in the enabled state last
     * computed by checkShouldShowInviteWantPlayUsers.
     */
    override fun onMoreClick(anchor: View) {
        val popupContainer = mPopupContainerRef.get() ?: return
        // A popup that is already showing is not replaced.
        if (null != guessDrawGameTitleMoreDialog && guessDrawGameTitleMoreDialog?.isShowing() != false) {
            //已经显示
            return
        }
        // Marks the drop-down as open. onPopDismiss below sets it back to closed.
        mView.refreshGameTitleMoreDropDownView(true)
        val info = mModel.provideConsole().room().provideCurrentPlayModeWantPlayInfo()
        guessDrawGameTitleMoreDialog = GuessDrawTitleMorePopup(popupContainer, anchor, isInviteBtnAble, info, object : GuessDrawTitleMorePopup.GuessDrawTitleMorePopListener {
            override fun onPopScoreClick() {
                onScoreClick()
            }

            override fun onPopInviteClick() {
                onInviteClick()
            }

            // Clearing the reference here is the only path that allows a new popup after a normal
            // dismiss.
            override fun onPopDismiss() {
                mView.refreshGameTitleMoreDropDownView(false)
                guessDrawGameTitleMoreDialog = null
            }
        })
        guessDrawGameTitleMoreDialog?.show()
    }

    /**
     * Does nothing when no popup is open. Otherwise it refreshes the invite button, or closes the
     * popup when the invite should be hidden.
     */
    override fun showWantPlayInviteInMorePanel(show: Boolean, inviteBtnAble: Boolean) {
        if (guessDrawGameTitleMoreDialog != null) {
            if (show) {
                guessDrawGameTitleMoreDialog?.refreshInviteBtn(inviteBtnAble)
            } else {
                guessDrawGameTitleMoreDialog?.dismiss()
            }
        }
    }

    /**
     * Decides whether the "want to play" invite is shown and enabled, for the game phase and the
     * ready phase. Passing isWantPlayInfoChanged = true re-sends a "show" or "able" state even if
     * it is unchanged, so the view gets the new info. Example: an admin in game with an idle seat
     * and info.total = 3 gets show(true) and able(true) on the first call. A later member change
     * with the same state sends nothing. When the seats fill, ABLE is swapped for NOT_ABLE and
     * able(false) is sent once.
     */
    private fun checkShouldShowInviteWantPlayUsers(isAdmin: Boolean, isWantPlayInfoChanged: Boolean) {
        val console = mModel.provideConsole()
        val roomConsole = console.room()
        val info = roomConsole.provideCurrentPlayModeWantPlayInfo()
        // Only the GuessDraw play mode is handled. Any other mode, or null info, leaves the flags
        // and the view untouched.
        if (!TextUtils.equals(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, info?.playMode)) {
            return
        }
        // Entering the game phase clears the ready-phase flags, so that on returning to ready the
        // first check notifies the view again, and the other way round in the else branch.
        if (roomConsole.isGaming) {
            removeFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_READY or FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY)
            //在游戏中，显示大屏状态，由游戏内其他操作控制；小屏，仅群主展示邀请，小屏展示由是否有空麦位和有没有想玩用户决定
            if (isAdmin) {
                removeFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_GAME)
                // The show flag is set before the view is notified, so nested or repeated calls do
                // not notify twice.
                if (!hasFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_GAME) || isWantPlayInfoChanged) {
                    addFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_GAME)
                    mView.onReceivedShowWantPlayInviteInGame(true, info)
                }
                // Enabled only when some seat is idle and at least one user wants to play. A null
                // info or a total of 0 disables it.
                isInviteBtnAble = console.member().isMemberAnyIdleSeat && info != null && info.total > 0
                if (isInviteBtnAble) {
                    removeFlag(FLAG_SHOW_WANT_PLAY_NOT_ABLE_IN_GAME)
                    if (!hasFlag(FLAG_SHOW_WANT_PLAY_ABLE_IN_GAME) || isWantPlayInfoChanged) {
                        addFlag(FLAG_SHOW_WANT_PLAY_ABLE_IN_GAME)
                        mView.onReceivedShowWantPlayInviteAbleInGame(true, info)
                    }
                } else {
                    removeFlag(FLAG_SHOW_WANT_PLAY_ABLE_IN_GAME)
                    if (!hasFlag(FLAG_SHOW_WANT_PLAY_NOT_ABLE_IN_GAME) || isWantPlayInfoChanged) {
                        addFlag(FLAG_SHOW_WANT_PLAY_NOT_ABLE_IN_GAME)
                        mView.onReceivedShowWantPlayInviteAbleInGame(false, info)
                    }
                }
            } else {
                // Non-admins cannot keep the popup open in game. Unlike the admin branch, the
                // hidden state is sent only once and is not repeated on info changes.
                guessDrawGameTitleMoreDialog?.dismiss()
                removeFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_GAME)
                if (!hasFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_GAME)) {
                    addFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_GAME)
                    mView.onReceivedShowWantPlayInviteInGame(false, info)
                }
            }
        } else {
            //在准备阶段，仅管理员可见：邀请创建进入且未切换玩法，或有想玩用户时展示
            removeFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_GAME or FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_GAME or FLAG_SHOW_WANT_PLAY_ABLE_IN_GAME or FLAG_SHOW_WANT_PLAY_NOT_ABLE_IN_GAME)
            val enterRoomSource = roomConsole.provideEnterRoomSource()
            val hasChangedPlayMode = roomConsole.hasChangedPlayModel()
            // `&&` binds tighter than `||`, so the user must be an admin and either have entered
            // via "inviteCreate" without changing play mode, or have info with total above 0.
            if (isAdmin && (TextUtils.equals(enterRoomSource, "inviteCreate") && !hasChangedPlayMode || info != null && info.total > 0)) {
                removeFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY)
                if (!hasFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_READY) || isWantPlayInfoChanged) {
                    addFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_READY)
                    mView.onReceivedShowWantPlayInviteInReady(true, info)
                }
            } else {
                // Closes any open popup and sends the hidden ready state once, with null info.
                guessDrawGameTitleMoreDialog?.dismiss()
                removeFlag(FLAG_SHOW_WANT_PLAY_SHOW_IN_READY)
                if (!hasFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY)) {
                    addFlag(FLAG_SHOW_WANT_PLAY_NOT_SHOW_IN_READY)
                    mView.onReceivedShowWantPlayInviteInReady(false, null)
                }
            }
        }
    }
    /**
     * Last step received from the game subscriber. Steps are compared against it so repeated
     * events are ignored.
     */
    @GuessDrawGameStep.GuessDrawGameStepDef
    private var mCurrentStep: Int = 1//服务器返回游戏环节
    /**
     * Last remaining-seconds value. When it is above 0 at a step change, the old step's countdown
     * is first reset to 0.
     */
    private var mCountDownReminds: Int = 0

    /**
     * Any member or seat change re-checks the invite state with the current admin permission of
     * the logged-in user, without forcing a re-send.
     */
    private val mMemberSubscriber = object : GuessDrawTitleContract.IModel.GuessDrawMemberSubscriber {
        override fun onMemberListChanged(
            isSelfOwner: Boolean,
            isSelfPrepared: Boolean,
            members: Array<VoiceChatRoomMemberEntity?>,
            seatChangedReason: IntArray?,
            lockSeats: List<Int?>
        ) {
            val isSelfAdmin = mModel.provideConsole().member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
            checkShouldShowInviteWantPlayUsers(isSelfAdmin, false)
        }

    }

    private val mRoomSubscriber = object : GuessDrawTitleContract.IModel.GuessDrawRoomSubscriber {
        // The only caller that forces a re-send, so the view gets the updated want-play info even
        // when visibility stays the same.
        override fun onWantPlayInfoChanged() {
            val isSelfAdmin = mModel.provideConsole().member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
            checkShouldShowInviteWantPlayUsers(isSelfAdmin, true)
        }

        // Uses the new admin state directly instead of querying the member console.
        override fun onSelfAdminStateChanged(proIsAdmin: Boolean, postIsAdmin: Boolean) {
            checkShouldShowInviteWantPlayUsers(postIsAdmin, false)
        }
    }

    private val mGameSubscriber = object : GuessDrawTitleContract.IModel.GuessDrawGameSubscriber {
        // Leaving the game closes the "more" popup before the invite state is recomputed for the
        // ready phase.
        override fun onGameStateChanged(isGameIng: Boolean) {
            mIsGame = isGameIng
            mView.onReceivedGameStateChanged(isGameIng)
            if (!isGameIng) {
                guessDrawGameTitleMoreDialog?.dismiss()
            }
            val isSelfAdmin = mModel.provideConsole().member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
            checkShouldShowInviteWantPlayUsers(isSelfAdmin, false)
        }

        override fun onGameRoundChanged(roundNumber: Int, totalRoundCount: Int) {
            mView.onReceivedGameRoundChanged(roundNumber, totalRoundCount)
        }

        override fun onGameSubjectChanged(subject: GuessDrawSubjectsEntity?) {
            subjectEntity = subject
            mView.onReceivedGameSubjectChanged(subject)
        }

        // Same-step repeats are ignored. On a real change, a countdown still running for the old
        // step is zeroed first, then the new step is stored and sent.
        override fun onGameProcessChanged(@GuessDrawGameStep.GuessDrawGameStepDef process: Int) {
            if (mCurrentStep != process) {
                if (mCountDownReminds > 0) {
                    //如果游戏环节变化了，但是倒计时还没到0就自动切换的，刷新状态为0
                    mView.onReceivedGameProcessCountDownChanged(0, mCurrentStep)
                }
                mCurrentStep = process
                mView.onReceivedGameProcessChanged(process)
            }
        }

        // Stored so onGameProcessChanged knows whether a countdown is still running when the step
        // changes.
        override fun onGameProcessTimeCountDownChanged(remainSeconds: Int) {
            mCountDownReminds = remainSeconds
            mView.onReceivedGameProcessCountDownChanged(remainSeconds, mCurrentStep)
        }

        override fun onSelfWordChanged(word: GuessDrawWordEntity?) {
            wordEntity = word
            mView.onSelfWordChanged(wordEntity)
        }

        // Called before the step changes and clears the countdown of the step being left.
        override fun onGameProcessWillChanged(current: Int, next: Int) {
            //环节将要变化的时候，先清除当前环节的倒计时
            mView.onReceivedGameProcessCountDownChanged(0, current)
        }

    }
    /**
     * Set on every game-state event.
     */
    private var mIsGame = false

    /**
     * Opens the result screen with locally built data instead of server results.
     */
    fun debugGuessDrawResult(context: Context) {
        //测试
        val scoreUsers = ArrayList<GuessDrawFinishedUserEntity>()
        // Six score entries with scores 15 to 20. Only the first two carry isChampion = 1.
        run {
            val jsonObject = JSONObject()
            jsonObject.put(
                "user",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("score", 15)
            jsonObject.put("isChampion", 1)
            scoreUsers.add(GuessDrawFinishedUserEntity(jsonObject))
        }
        run {
            val jsonObject = JSONObject()
            jsonObject.put(
                "user",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("score", 16)
            jsonObject.put("isChampion", 1)
            scoreUsers.add(GuessDrawFinishedUserEntity(jsonObject))
        }
        run {
            val jsonObject = JSONObject()
            jsonObject.put(
                "user",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("score", 17)
            scoreUsers.add(GuessDrawFinishedUserEntity(jsonObject))
        }
        run {
            val jsonObject = JSONObject()
            jsonObject.put(
                "user",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("score", 18)
            scoreUsers.add(GuessDrawFinishedUserEntity(jsonObject))
        }
        run {
            val jsonObject = JSONObject()
            jsonObject.put(
                "user",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("score", 19)
            scoreUsers.add(GuessDrawFinishedUserEntity(jsonObject))
        }
        run {
            val jsonObject = JSONObject()
            jsonObject.put(
                "user",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("score", 20)
            scoreUsers.add(GuessDrawFinishedUserEntity(jsonObject))
        }
        // Two tacit-pair entries for rounds 1 and 2, each with left and right users.
        val shouXingUsers = ArrayList<TacitUsersEntity>()
        run {
            val jsonObject = JSONObject()
            jsonObject.put(
                "left",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put(
                "right",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("round", 1)
            shouXingUsers.add(TacitUsersEntity(jsonObject))
            jsonObject.put(
                "left",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put(
                "right",
                BaseUserConfig.ins().newUserEntity().toBaseJsonObject()
            )
            jsonObject.put("round", 2)
            shouXingUsers.add(TacitUsersEntity(jsonObject))
        }
        // The room id and play id come from the live console. The remaining arguments are fixed
        // values.
        GuessDrawResultActivity.open(
            context,
            mModel.provideConsole().room().provideRoomId(),
            mModel.provideConsole().guessDrawGame().providePlayId(),
            15000,
            shouXingUsers,
            scoreUsers,
            0
        )
    }
}
