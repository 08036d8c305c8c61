/*
 * Drives the singer-duel home page by loading home data through the model and turning the model's
 * callbacks into loading, success, empty or failed views. The first resume loads through
 * onRequestData, and each later resume asks the model again without changing the refresh flag. The
 * match buttons first pass a permission check, then a server match check. A successful check opens
 * the 1v1 dialog directly, or creates an invite and then opens the 2v2 dialog. The flags
 * currentPagerResume and currentRefreshing decide what notifyRefreshState posts to the activity's
 * fragment manager. Results arrive only after onIViewCreated registers this presenter as the
 * model's callback.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.home

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogTranActivity
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel2v2MatchDialogTranActivity
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelFriendsMatchDialogTranActivity
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchRequest
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.game.singerduel.dialog.SingerDuelGameExplainDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelHomeEntity
import com.pelnoren.party.R
import java.util.UUID

class SingerDuelHomePresenter : SingerDuelHomeContract.IPresenter(),
    SingerDuelHomeContract.IModel.SingerDuelHomeCallback {

    /**
     * True between resume and pause; notifyRefreshState posts nothing while it is false.
     */
    private var currentPagerResume = false
    /**
     * Set by onRequestData and cleared by either home callback; a silent re-request on a later
     * resume leaves it false.
     */
    private var currentRefreshing = false
    private var isInit = false
    /**
     * Becomes true after the first successful response, even an empty one; after that, the loading
     * and failed views are no longer shown over existing content.
     */
    private var hasData = false
    private var source: String? = null
    /**
     * Read from the intent only on a fresh start; it is shown once after the first home response
     * and then cleared.
     */
    private var inviteesEntity: SingerDuelForInviteesEntity? = null
    /**
     * Latest home data; while it is null, both match actions do nothing.
     */
    private var entity: SingerDuelHomeEntity? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (null != intent) {
            source = intent.getStringExtra("source")
            // Skipped when the view is restored, so a restored page never opens the invite dialog
            // from this intent.
            if (!isRestored) {
                inviteesEntity = intent.getParcelableExtraCompat(
                    "invite_data",
                    SingerDuelForInviteesEntity::class.java
                )
            }
        }
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        // Replaces source even with null; any invite data in the new intent is ignored.
        source = intent?.getStringExtra("source")
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        currentPagerResume = true
        // Posts the refresh flag as soon as the page is visible, because a state change made while
        // paused was not delivered.
        notifyRefreshState()
        // The first resume goes through onRequestData, which shows loading and sets the refresh
        // flag; later resumes only call the model.
        if (!isInit) {
            onRequestData()
            isInit = true
        } else {
            mModel?.onRequest(mView?.provideFragmentAct(), source)
        }
    }

    /**
     * 房间搜索
     */
    override fun onRoomSearch() {
        val bundle = Bundle()
        bundle.putInt("share_index", 1)
        mView.onReceivedOpenActivityInstructions(RoomSearchActivity::class.java, bundle, false)
    }

    /**
     * 1v1唱王匹配弹窗
     */
    override fun onSingerDuel1v1MatchDialog() {
        entity ?: return
        mView.onReceivedPermissionCheck {
            mModel.onRequestMatchCheck(
                mView.provideFragmentAct(),
                VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1.serverName
            )
        }
    }

    /**
     * 2v2唱王匹配弹窗
     */
    override fun onSingerDuel2v2MatchDialog() {
        val entity = entity ?: return
        mView.onReceivedPermissionCheck {
            // Rejects a limited-time mode while outside its window. For example, all-day false,
            // limited true, window valid and not in time gives a toast showing the start and end
            // times. If neither all-day nor limited is set, neither branch runs and the tap is
            // ignored.
            if (!entity.is2v2OpenAllDay && entity.is2v2OpenLimited
                && entity.isInOpenTimeValid && !entity.isInOpenTime
            ) {
                val hint = mView.provideFragmentAct()?.getString(
                    R.string.singer_duel_home_2v2_limited_time,
                    entity.start2v2At,
                    entity.end2v2At
                )
                mView.onReceivedToastNotify(hint)
                // If the window's start time is not today by server time, the stored window is
                // stale, so home data is reloaded.
                if (!TimeFormat.isTodayByServerTime(entity.start2v2AtForMillisecond))
                    onRequestData()
            } else if (entity.is2v2OpenAllDay
                || (entity.is2v2OpenLimited && entity.isInOpenTimeValid && entity.isInOpenTime)
            ) {
                mModel.onRequestMatchCheck(
                    mView.provideFragmentAct(),
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2.serverName
                )
            }

        }
    }

    /**
     * 邀请好友弹窗
     */
    override fun onSingerDuelMatchFriends() {
        mModel.onRequestCheckMyRoomState(mView.provideFragmentAct())
    }

    /**
     * 游戏介绍
     */
    override fun onSingerDuelIntroductionDialog() {
        mView.provideFragmentAct()?.let {
            DialogHint.make(
                SingerDuelGameExplainDialog.make(
                    it,
                    SingerDuelGameExplainDialog.GameExplainSource.homeInstruction
                )
            ).show()
        }
    }

    override fun onRequestData() {
        mModel?.onRequest(mView?.provideFragmentAct(), source)
        // Loading is shown only before the first data; later refreshes rely on the posted refresh
        // flag instead.
        if (!hasData) {
            mView?.onReceivedShowLoading()
        }
        currentRefreshing = true
        notifyRefreshState()
    }

    override fun onAvatarClick(user: BaseUserEntity) {
        mView?.provideFragmentAct()?.let {
            UserPanelDialog.show(
                it,
                "singer_duel_win_rank",
                user.userId,
                user,
                false,
                FollowConfig.FollowSource.SINGER_DUEL,
                null
            )
        }
    }

    override fun onReceivedSingerDuelHomeSuccess(entity: SingerDuelHomeEntity?) {
        this.entity = entity
        hasData = true
        currentRefreshing = false
        notifyRefreshState()
        if (null == entity) {
            mView?.onReceivedShowEmpty()
        } else {
            mView?.onReceivedShowSuccess(entity)
            // The explanation dialog pops up automatically when the helper flag allows it and
            // playNum is 5 or less; playNum 5 shows it and 6 does not. The current server time is
            // then stored through setSingerDuelIntroducePageShowToday.
            if (HelperUtils.getHelperAppInstance().isSingerDuelIntroducePageCanShow && entity.playNum <= 5) {
                mView.provideFragmentAct()?.let {
                    DialogHint.make(
                        SingerDuelGameExplainDialog.make(
                            it,
                            SingerDuelGameExplainDialog.GameExplainSource.homeAutoPop
                        )
                    ).show()
                }
                HelperUtils.getHelperAppInstance()
                    .setSingerDuelIntroducePageShowToday(TimeFormat.getServerTimeMillisByLocal())
            }
        }
        // Runs on every success, including a null entity, and the field is cleared so the invite
        // dialog opens only once.
        inviteesEntity?.let {
            mView.onReceivedInviteesShowMatchDialog(it)
            inviteesEntity = null
        }
    }

    override fun onReceivedSingerDuelHomeFailed(error: Int) {
        currentRefreshing = false
        notifyRefreshState()
        // A failure after any success keeps the current content and only ends the refresh state.
        if (!hasData) {
            mView?.onReceivedShowFailed()
        }
    }

    override fun onReceivedSingerDuelMatchCheckSuccess(matchMode: String) {
        mView.provideFragmentAct()?.let {
            // Only the 1v1 and 2v2 server names open anything; any other mode is ignored.
            if (VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1.serverName == matchMode) {
                SingerDuel1v1MatchDialogTranActivity.open(it)
            } else if (VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2.serverName == matchMode) {
                // The inviter id is a random UUID with its dashes removed, which leaves 32 hex
                // characters. The 2v2 dialog opens with the inviteId returned by the server and
                // the user's own id.
                val inviterId = UUID.randomUUID().toString().replace("-", "")
                SingerDuelMatchRequest().requestSingerDuelInvite(
                    it,
                    0,
                    inviterId,
                    object : SingerDuelMatchRequest.ISingerDuelInviteOrCancelListener {
                        override fun onSingerDuelInviteOrCancelSuccess(
                            isInvite: Boolean,
                            inviteId: String?
                        ) {
                            SingerDuel2v2MatchDialogTranActivity.open(
                                it,
                                inviteId,
                                BaseUserConfig.ins().userIdInt
                            )
                        }

                        override fun onSingerDuelInviteOrCancelFailed(
                            isInvite: Boolean,
                            errno: Int,
                            errMsg: String?
                        ) {
                        }

                    })
            }
        }
    }

    override fun onReceivedSingerDuelMatchCheckFailed(errno: Int, errMsg: String?) {
        // Code 443150 shows a cancelable one-button dialog with the server message, 444004 and
        // 444005 reload home data, and any other code is ignored.
        when (errno) {
            443150 -> {
                mView.onReceivedSingleDialogNotify(
                    DialogConfig.Type.Cancelable,
                    200,
                    errMsg,
                    R.string.str_confirm,
                    {

                    }
                )
            }

            444004, 444005 -> {
                onRequestData()
            }
        }
    }

    /**
     * Without an own room, the user enters a voice-chat room in singer-duel play mode with the 2v2
     * seat mode. The room id is empty, auto-create is off and the page's source is passed on.
     */
    override fun onSingerDuelCheckMyRoomStateNoRoomSuccess() {
        mView.provideFragmentAct()?.let {
            EnterRoomUtils(it).enterRoom(
                EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.VoiceChat)
                    .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel)
                    .autoCreateRoom(false)
                    .seatMode(VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2)
                    .source(source)
                    .build(),
                null
            )
        }
    }

    override fun onSingerDuelCheckMyRoomStateSuccess(entity: CheckMyRoomStateEntity?) {
        // When the user already has a room, the friends match dialog opens; the entity is not
        // used.
        SingerDuelFriendsMatchDialogTranActivity.open(mView.provideFragmentAct())
    }

    override fun onSingerDuelCheckMyRoomStateFailed(errno: Int, errMsg: String?) {
    }

    /**
     * Returns early while paused. Otherwise it sends currentRefreshing under "result_key" as the
     * "request_key" fragment result on the activity's supportFragmentManager.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) {
            return
        }
        mView?.provideFragmentAct()?.supportFragmentManager?.let {
            val bundle = Bundle()
            bundle.putBoolean("result_key", currentRefreshing)
            it.setFragmentResult(
                "request_key",
                bundle
            )
        }
    }
}
