/*
 * Drives the center area of a singer duel room by turning game-process and card-settlement events
 * from the model into view banner calls, sound effects with background-music pauses, and some room
 * messages. onIViewCreated binds the model to the console's game and registers one lazily built
 * subscriber; onIViewDestroyed stops that subscription and then releases the model. Each process
 * change goes both to the view and to processGameProcessChanged, which handles turn start, the
 * first play of a turn, and game finish. Most sound handling follows one pattern: only when more
 * than 500 ms remain before an event's end time is the music paused for that span and restarted by
 * a delayed model task.
 */
package com.pelnoren.chunk.game.singerduel.holders.center

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.chunk.game.singerduel.settlement.SingerDuelSettlementActivity
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

/**
 * The console is the single source for the game, room id and message sender used throughout; it is
 * internal so code in the same module can reach it.
 */
class SingerDuelCenterAreaPresenter(internal val _console: VoiceChatRoomConsole) :
    SingerDuelCenterAreaContract.IPresenter() {

    /**
     * Must run before any event can arrive, because the model is initialised here and the
     * subscriber is registered only after that.
     */
    override fun onIViewCreated() {
        mModel.init(_console.singerDuelGame())
        // Registering the subscription through appendSubscription lets onIViewDestroyed cancel it
        // later; a null subscription from the model is simply not stored.
        appendSubscription(mModel.subscribeGameProcess(_gameProcessSubscriber))
    }

    /**
     * Unsubscribing comes first so no callback reaches the presenter while or after the model is
     * released.
     */
    override fun onIViewDestroyed() {
        unsubscribeSubscriptions()
        mModel.release()
    }

    /**
     * Built on first access, which happens in onIViewCreated, so the same subscriber instance is
     * the one registered with the model.
     */
    private val _gameProcessSubscriber by lazy {
        object : SingerDuelCenterAreaContract.IModel.GameProcessSubscriber {
            /**
             * The view is told of the raw process value first, and then the full params are handed
             * on for sound, message and navigation handling.
             */
            override fun onGameProcessChanged(@SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams) {
                mView.onReceivedGameProcessChanged(process)
                processGameProcessChanged(processParams)
            }

            /**
             * Seat team 1 selects the red banner; any other team value, not only 2, falls to the
             * blue one.
             */
            override fun onPkCardSingStart(inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long) {
                val spectator =
                    if (settlementSeat.seatTeam == 1) {
                        SingerDuelConfig.BannerSpectator.USER_GO_TO_WAR_RED
                    } else {
                        SingerDuelConfig.BannerSpectator.USER_GO_TO_WAR_BLUE
                    }
                // Seat numbers shown to users are one-based, so seatIndex 0 is shown as seat 1;
                // the portrait is null when the seat has no user.
                mView.onReceivedShowBannerSpectator(
                    spectator, settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                )

                // Time left until the banner ends, taken from the game clock; it is negative if
                // the end time has already passed.
                val waitingTime = endTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                // Only a gap above 500 ms gets sound: with 3000 ms left the music pauses for 3000
                // ms and a task restarts it after 3000 ms, while 400 ms or a negative value skips
                // sound and pause entirely.
                if (waitingTime > 500L) {
                    // 暂停背景音乐，播放红蓝对战提示音
                    SingerDuelGameModule.soundPool()?.pauseBgm(waitingTime)
                    // The restart is scheduled through the model before the effect plays, so the
                    // music resumes even if the sound pool is missing when the effect is
                    // requested.
                    mModel.requestPostDelayTask({
                        SingerDuelGameModule.soundPool()?.playBgm()
                    }, waitingTime)
                    // 播放红蓝对战提示音
                    SingerDuelGameModule.soundPool()
                        ?.playEffect(8)
                }
            }

            /**
             * Chooses one of a player or spectator banner per sing result, then plays a matching
             * effect and, for some results, sends a room sing-result message.
             */
            override fun onCardSettlementSingFinished(
                roomId: String?, playId: String?, pipelineId: Int, inSettlementCard: SingerDuelCard,
                settlementSeats: Array<SingerDuelSeatEntity>, snippet: SingerDuelGameSelectSongPartEntity?,
                @SingerDuelConfig.SingResult singResult: Int, singScore: Int, pkFinished: Int,
                startTimeMillis: Long, endTimeMillis: Long
            ) {
                // Only the first seat is used; an empty array throws here before any banner is
                // shown.
                val settlementSeat = settlementSeats[0]
                // True only when the seat holds a user whose id equals the local user's id; an
                // empty seat gives false.
                val selfUserOnSeat = settlementSeat.user != null &&
                        settlementSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId()
                // Results 1, 2 and 5 share one shape: with card type 700000 and pkFinished not 1
                // an exchange banner is shown, otherwise a plain result banner. Result 3 has no
                // exchange branch, and any value outside 1, 2, 3 and 5 shows no banner.
                when (singResult) {
                    // Example: result 1 on a 1v1 card of type 700000 with pkFinished 0, seen by
                    // the seated local user, shows SING_SUCCESS_EXCHANGE_PLAYER through the player
                    // exchange banner.
                    1 -> {
                        // pkFinished of exactly 1 sends a type 700000 card down the plain success
                        // banner path like any other card.
                        if (inSettlementCard.type() == 700000 && pkFinished != 1) {
                            // 在PK环节高通过交换座位，展示交换座位动画
                            if (selfUserOnSeat && !settlementSeat.isUserNotInSeat) {
                                // The player variant is used only when the local user is on this
                                // seat and isUserNotInSeat is false; everyone else sees the
                                // spectator variant.
                                val show = if (inSettlementCard.is1v1ModeCard()) {
                                    SingerDuelConfig.BannerPlayerExchange.SING_SUCCESS_EXCHANGE_PLAYER
                                } else {
                                    SingerDuelConfig.BannerPlayerExchange.SING_SUCCESS_EXCHANGE_TEAM
                                }
                                // The player exchange banner takes no seat number or portrait,
                                // unlike the spectator form below.
                                mView.onReceivedShowBannerPlayerExchange(show, endTimeMillis)
                            } else {
                                // Spectators see the same choice between player and team exchange,
                                // plus the one-based seat number and portrait.
                                val show = if (inSettlementCard.is1v1ModeCard()) {
                                    SingerDuelConfig.BannerSpectatorExchange.SING_SUCCESS_EXCHANGE_PLAYER
                                } else {
                                    SingerDuelConfig.BannerSpectatorExchange.SING_SUCCESS_EXCHANGE_TEAM
                                }
                                // With seatIndex 2 the spectator banner shows seat 3.
                                mView.onReceivedShowBannerSpectatorExchange(
                                    show, settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                                )
                            }
                        } else {
                            // 演唱成功，展示演唱成功动画
                            if (selfUserOnSeat && !settlementSeat.isUserNotInSeat) {
                                // Plain success for the seated local user; card type and
                                // pkFinished no longer matter on this path.
                                mView.onReceivedShowBannerPlayer(SingerDuelConfig.BannerPlayer.SING_SUCCESS, endTimeMillis)
                            } else {
                                // Plain success seen by any other viewer, including the local user
                                // when isUserNotInSeat is true.
                                mView.onReceivedShowBannerSpectator(
                                    SingerDuelConfig.BannerSpectator.SING_SUCCESS,
                                    settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                                )
                            }
                        }
                    }
                    // Mirrors result 1 with the LOW_PASS constants in every branch.
                    2 -> {
                        // 演唱不合格，展示演唱不合格动画
                        if (inSettlementCard.type() == 700000 && pkFinished != 1) {
                            // 在PK环节低通过交换座位，展示交换座位动画
                            if (selfUserOnSeat && !settlementSeat.isUserNotInSeat) {
                                val show = if (inSettlementCard.is1v1ModeCard()) {
                                    SingerDuelConfig.BannerPlayerExchange.LOW_PASS_EXCHANGE_PLAYER
                                } else {
                                    SingerDuelConfig.BannerPlayerExchange.LOW_PASS_EXCHANGE_TEAM
                                }
                                mView.onReceivedShowBannerPlayerExchange(show, endTimeMillis)
                            } else {
                                val show = if (inSettlementCard.is1v1ModeCard()) {
                                    SingerDuelConfig.BannerSpectatorExchange.LOW_PASS_EXCHANGE_PLAYER
                                } else {
                                    SingerDuelConfig.BannerSpectatorExchange.LOW_PASS_EXCHANGE_TEAM
                                }
                                mView.onReceivedShowBannerSpectatorExchange(
                                    show, settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                                )
                            }
                        } else {
                            // 展示演唱不合格动画
                            if (selfUserOnSeat && !settlementSeat.isUserNotInSeat) {
                                mView.onReceivedShowBannerPlayer(SingerDuelConfig.BannerPlayer.LOW_PASS, endTimeMillis)
                            } else {
                                mView.onReceivedShowBannerSpectator(
                                    SingerDuelConfig.BannerSpectator.LOW_PASS,
                                    settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                                )
                            }
                        }
                    }
                    // Result 3 always shows SING_FAIL, whatever the card type or pkFinished value.
                    3 -> {
                        // 未通过，展示未通过动画
                        if (selfUserOnSeat && !settlementSeat.isUserNotInSeat) {
                            mView.onReceivedShowBannerPlayer(SingerDuelConfig.BannerPlayer.SING_FAIL, endTimeMillis)
                        } else {
                            mView.onReceivedShowBannerSpectator(
                                SingerDuelConfig.BannerSpectator.SING_FAIL,
                                settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                            )
                        }
                    }
                    // Mirrors result 1 with the PERFECT_PASS constants in every branch.
                    5 -> {
                        // 天赋演唱通过，展示天赋演唱通过动画
                        if (inSettlementCard.type() == 700000 && pkFinished != 1) {
                            // 在PK环节天赋通过交换座位，展示交换座位动画
                            if (selfUserOnSeat && !settlementSeat.isUserNotInSeat) {
                                val show = if (inSettlementCard.is1v1ModeCard()) {
                                    SingerDuelConfig.BannerPlayerExchange.PERFECT_PASS_EXCHANGE_PLAYER
                                } else {
                                    SingerDuelConfig.BannerPlayerExchange.PERFECT_PASS_EXCHANGE_TEAM
                                }
                                mView.onReceivedShowBannerPlayerExchange(show, endTimeMillis)
                            } else {
                                val show = if (inSettlementCard.is1v1ModeCard()) {
                                    SingerDuelConfig.BannerSpectatorExchange.PERFECT_PASS_EXCHANGE_PLAYER
                                } else {
                                    SingerDuelConfig.BannerSpectatorExchange.PERFECT_PASS_EXCHANGE_TEAM
                                }
                                mView.onReceivedShowBannerSpectatorExchange(
                                    show, settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                                )
                            }
                        } else {
                            // 展示天赋演唱通过动画
                            if (selfUserOnSeat && !settlementSeat.isUserNotInSeat) {
                                mView.onReceivedShowBannerPlayer(SingerDuelConfig.BannerPlayer.PERFECT_PASS, endTimeMillis)
                            } else {
                                mView.onReceivedShowBannerSpectator(
                                    SingerDuelConfig.BannerSpectator.PERFECT_PASS,
                                    settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                                )
                            }
                        }
                    }
                }

                // Recomputed after the banner calls, so the time spent choosing a banner is not
                // counted in the pause.
                val waitingTime = endTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                // Same 500 ms threshold as the other events; below it no effect is played even for
                // a known result.
                if (waitingTime > 500L) {
                    // 暂停背景音乐，播放演唱结果提示音
                    val effectCode: Int? = when (singResult) {
                        1 -> 14
                        2 -> 15
                        3 -> 16
                        5 -> 37
                        else -> null
                    }
                    if (effectCode != null) {
                        // Here the pause and the effect come before the restart is scheduled,
                        // unlike the other handlers; the music is resumed once waitingTime has
                        // passed.
                        SingerDuelGameModule.soundPool()?.pauseBgm(waitingTime)
                        SingerDuelGameModule.soundPool()?.playEffect(effectCode)
                        // 提示音播放完毕后恢复背景音乐
                        mModel.requestPostDelayTask({
                            SingerDuelGameModule.soundPool()?.playBgm()
                        }, waitingTime)
                    }
                }


                // Room messages are sent only for seats that hold a user; an empty seat sends
                // nothing.
                if (settlementSeat.user != null) {
                    // When the local user is the singer, only results 2 and 3 are reported, so
                    // each such result is sent by the singer's own client.
                    if (settlementSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId()) {
                        if (singResult == 2 ||
                            singResult == 3
                        ) {
                            // The timestamp is taken when the message is sent, not the event's
                            // start or end time.
                            _console.message().sendSingerDuelSingResultMessage(
                                roomId, playId, pipelineId, settlementSeat.user!!, snippet, singResult, singScore,
                                SingerDuelConfig.Time.provideCurrentTimeMillis()
                            )
                        }
                    } else {
                        // When someone else is the singer, only result 5 is reported from this
                        // client.
                        if (singResult == 5) {
                            _console.message().sendSingerDuelSingResultMessage(
                                roomId, playId, pipelineId, settlementSeat.user!!, snippet, singResult, singScore,
                                SingerDuelConfig.Time.provideCurrentTimeMillis()
                            )
                        }
                    }
                }
            }

            /**
             * Shown when a seat did not select a snippet in time; the banner is always the player
             * form, whether or not the local user is on that seat.
             */
            override fun onCardSettlementSelectSnippedTimeout(
                inSettlementCard: SingerDuelCard,
                settlementSeats: Array<SingerDuelSeatEntity>, startTimeMillis: Long, endTimeMillis: Long
            ) {
                // As with the sing result, only the first seat is read and an empty array throws.
                val settlementSeat = settlementSeats[0]
                // 1v1 cards pick the banner by seat number and team cards pick it by team.
                val show = if (inSettlementCard.is1v1ModeCard()) {
                    // seatIndex 0 gives seat 1 and the NUM_ONE banner; any other index, not only
                    // 1, gives NUM_TWO.
                    if (settlementSeat.seatIndex + 1 == 1) {
                        SingerDuelConfig.BannerPlayer.NOT_SELECT_SONGS_NUM_ONE
                    } else {
                        SingerDuelConfig.BannerPlayer.NOT_SELECT_SONGS_NUM_TWO
                    }
                } else {
                    // Team 1 gives the red banner and every other team value the blue one.
                    if (settlementSeat.seatTeam == 1) {
                        SingerDuelConfig.BannerPlayer.NOT_SELECT_SONGS_RED
                    } else {
                        SingerDuelConfig.BannerPlayer.NOT_SELECT_SONGS_BLUE
                    }
                }
                mView.onReceivedShowBannerPlayer(show, endTimeMillis)

                // Same pause and restart pattern as onPkCardSingStart, with effect 16, the code
                // also used for sing result 3.
                val waitingTime = endTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                if (waitingTime > 500L) {
                    // 暂停背景音乐，播放未通过提示音
                    SingerDuelGameModule.soundPool()?.pauseBgm(waitingTime)
                    mModel.requestPostDelayTask({
                        SingerDuelGameModule.soundPool()?.playBgm()
                    }, waitingTime)
                    SingerDuelGameModule.soundPool()
                        ?.playEffect(16)
                }
            }

            /**
             * Shown when a seat's card was skipped; the player banner goes only to the local user
             * seated here, and everyone else gets the spectator form with seat number and
             * portrait.
             */
            override fun onCardSettlementSkipPlayCard(
                inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long
            ) {
                // 未演唱卡牌，展示错过卡牌动画
                if (settlementSeat.user != null && settlementSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId() &&
                    !settlementSeat.isUserNotInSeat
                ) {
                    mView.onReceivedShowBannerPlayer(SingerDuelConfig.BannerPlayer.UN_PLAY_SING_CARD, endTimeMillis)
                } else {
                    mView.onReceivedShowBannerSpectator(
                        SingerDuelConfig.BannerSpectator.UN_PLAY_SING_CARD, settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                    )
                }

                // Effect 16 is played here as well, with the usual 500 ms threshold and timed
                // music restart.
                val waitingTime = endTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                if (waitingTime > 500L) {
                    // 暂停背景音乐，播放未演唱提示音
                    SingerDuelGameModule.soundPool()?.pauseBgm(waitingTime)
                    mModel.requestPostDelayTask({
                        SingerDuelGameModule.soundPool()?.playBgm()
                    }, waitingTime)
                    SingerDuelGameModule.soundPool()?.playEffect(16)
                }
            }

            /**
             * Shown when a seat is eliminated; the viewer test is the same as for a skipped card,
             * and effect 10 is played under the usual 500 ms rule.
             */
            override fun onCardSettlementSeatObsoleted(
                settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long
            ) {
                // 展示被淘汰动画
                if (settlementSeat.user != null && settlementSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId() &&
                    !settlementSeat.isUserNotInSeat
                ) {
                    mView.onReceivedShowBannerPlayer(SingerDuelConfig.BannerPlayer.ELIMINATE, endTimeMillis)
                } else {
                    mView.onReceivedShowBannerSpectator(
                        SingerDuelConfig.BannerSpectator.ELIMINATE, settlementSeat.seatIndex + 1, settlementSeat.user?.portrait, endTimeMillis
                    )
                }

                // Music is paused until endTimeMillis and resumed by the delayed model task.
                val waitingTime = endTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                if (waitingTime > 500L) {
                    // 暂停背景音乐，播放被淘汰提示音
                    SingerDuelGameModule.soundPool()?.pauseBgm(waitingTime)
                    mModel.requestPostDelayTask({
                        SingerDuelGameModule.soundPool()?.playBgm()
                    }, waitingTime)
                    SingerDuelGameModule.soundPool()?.playEffect(10)
                }
            }

        }
    }

    /**
     * Acts only on process values -1, 4 and 7 and ignores all others; each handled case returns
     * early once its params are present. Without params a debug build throws and a release build
     * falls through with no effect.
     */
    internal fun processGameProcessChanged(processParams: SingerDuelGameProcessParams) {
        when (processParams.gameProcess) {
            -1 -> {
                // The -1 case reads turnStartProcessParams; a null here is the missing-params case
                // described above.
                val turnStartingProcessParams = processParams.turnStartProcessParams
                // Banner and sound below do not depend on the activity, only the room message
                // does.
                if (turnStartingProcessParams != null) {
                    // 显示回合轮次动画
                    mView.provideFragmentAct()?.let { activity ->
                        val addInfo = when (turnStartingProcessParams.animation.animationType) {
                            // Animation types 2, 3 and 4 each map to a round message with the turn
                            // number filled in; any other type gives an empty string.
                            2 ->
                                activity.getString(R.string.singer_duel_round_msg_disable_lead, turnStartingProcessParams.turn)
                            4 ->
                                activity.getString(R.string.singer_duel_round_msg_disable_low_pass, turnStartingProcessParams.turn)
                            3 ->
                                activity.getString(R.string.singer_duel_round_msg_increase_difficulty, turnStartingProcessParams.turn)
                            else -> ""
                        }
                        // An empty text, such as for animation type 1, sends no local room
                        // message, but the round banner is still shown.
                        if (addInfo.isNotEmpty()) {
                            // The local key-point message goes to the console's current room id,
                            // not the id carried in processParams.
                            _console.message().sendRoomLocalKeyPointMessage(
                                _console.room().provideRoomId(), addInfo, null,
                                8,
                                SingerDuelConfig.Time.provideCurrentTimeMillis()
                            )
                        }
                    }
                    // The banner receives the raw animation type, so every type is shown,
                    // including those with no message.
                    mView.onReceivedShowBannerRound(
                        turnStartingProcessParams.turn, turnStartingProcessParams.animation.animationType,
                        turnStartingProcessParams.endTimeMillis
                    )

                    // The sound plays only when more than 500 ms remain; the task uses a fixed 500
                    // ms delay, so with 2000 ms left effect 36 plays 500 ms in, before the
                    // banner's end time. Music is not paused for this effect.
                    val waitingTime = turnStartingProcessParams.endTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                    if (waitingTime > 500L) {
                        // 延迟500毫秒后播放回合开始提示音
                        mModel.requestPostDelayTask({
                            SingerDuelGameModule.soundPool()?.playEffect(36)
                        }, 500L)
                    }
                    // Returning here keeps the debug check below from running when params exist.
                    return
                }
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("game process changed to turn starting, " +
                            "but has not process params, unbelievable!")
                }
            }
            // The 4 case uses playingProcessParams and only acts on the first playing process of a
            // turn, so later updates within the same turn play no sound.
            4 -> {
                val turnPlayingProcessParams = processParams.playingProcessParams
                if (turnPlayingProcessParams != null) {
                    if (!turnPlayingProcessParams.isFirstPlayingProcess) {
                        return
                    }
                    // Effect 23 needs both that the playing seat's user is the local user and that
                    // the game reports the local user as seated.
                    if (turnPlayingProcessParams.playingSeat.user != null &&
                        turnPlayingProcessParams.playingSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId() &&
                        _console.singerDuelGame().isSelfInSeat()
                    ) {
                        // 播放轮到我选卡提示音
                        SingerDuelGameModule.soundPool()?.playEffect(23)
                    }
                    return
                }
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("game process changed to turn playing, " +
                            "but has not process params, unbelievable!")
                }
            }
            // The 7 case uses finishingProcessParams; without an activity nothing happens here,
            // neither the message nor the settlement screen.
            7 -> {
                val gameFinishingProcessParams = processParams.finishingProcessParams
                if (gameFinishingProcessParams != null) {
                    // 进入游戏结算
                    mView.provideFragmentAct()?.let { activity ->
                        val message = SpannableStringBuilder(
                            activity.getString(R.string.singer_duel_game_over_message_hint)
                        )
                        // Only the exact string red selects the red-win text; any other value,
                        // including null, appends the blue-win text.
                        if (gameFinishingProcessParams.winner == "red") {
                            message.append(activity.getString(R.string.singer_duel_game_over_red_win))
                        } else {
                            message.append(activity.getString(R.string.singer_duel_game_over_blue_win))
                        }
                        // Taken after the winner text is appended, so the clickable span covers
                        // only the view-details text at the end.
                        val messageStart = message.length
                        message.append(activity.getString(R.string.singer_duel_game_over_message_view_details))
                        // The span copies roomId, playId, the 1v1 flag and background id into its
                        // own fields when it is built, so a later click uses the values of this
                        // finish event.
                        message.setSpan(object : CustomStyleClickableSpan(
                            ContextCompat.getColor(activity, R.color.color_a1e5fc), false
                        ) {
                            val roomId = processParams.roomId
                            val playId = processParams.playId
                            val is1v1Mode = gameFinishingProcessParams.is1v1
                            val bgId = gameFinishingProcessParams.bgId
                            // A click with a null or empty playId does nothing; otherwise it opens
                            // the settlement screen with the copied values.
                            override fun onClick(widget: View) {
                                if (!TextUtils.isEmpty(playId)) {
                                    // 跳转结算界面
                                    SingerDuelSettlementActivity.open(activity, roomId, playId, is1v1Mode, bgId)
                                }
                            }
                        }, messageStart, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // 发送本地消息
                        _console.message().sendRoomLocalKeyPointMessage(
                            _console.room().provideRoomId(), message, null,
                            8,
                            SingerDuelConfig.Time.provideCurrentTimeMillis()
                        )
                        // 跳转结算界面
                        SingerDuelSettlementActivity.open(activity, processParams.roomId, processParams.playId, gameFinishingProcessParams)
                    }
                    // The settlement screen is opened right away with the whole finishing params,
                    // separately from the clickable link in the message.
                    return
                }
                // Reached only when finishingProcessParams is null.
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("game process changed to finishing, " +
                            "but has not process params, unbelievable!")
                }
            }
            else -> {
            }
        }
    }

    //<editor-fold desc="订阅管理">
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    /**
     * Null subscriptions are ignored; the queue is created on the first real subscription.
     */
    private fun appendSubscription(s: Subscription?) {
        if (s != null) {
            if (_needDestroySubscriptions == null) {
                _needDestroySubscriptions = LinkedBlockingQueue()
            }
            // offer on this unbounded queue always adds the element.
            _needDestroySubscriptions!!.offer(s)
        }
    }

    /**
     * Unsubscribes every stored subscription and then drops the queue, so a second call does
     * nothing and a later appendSubscription starts a new queue.
     */
    private fun unsubscribeSubscriptions() {
        if (_needDestroySubscriptions != null) {
            for (it in _needDestroySubscriptions!!) {
                it.unsubscribe()
            }
        }
        _needDestroySubscriptions = null
    }
    //</editor-fold>

}
