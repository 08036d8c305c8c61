/*
 * Watches one singer-duel game through the room console and turns its process changes into local
 * chat notices plus per-round callbacks for beginners. initModel subscribes to play-id changes and
 * to process changes. A play-id change resets all per-game state. On process 1 a process change
 * posts a team roster message and a beginner greeting, each once, and values 2 to 6 re-arm both.
 * On process 4 in turn 1 it reports each beginner's first card play once per user. The one
 * subscriber stored by subscribeBeginnerStartPlayCardPerRound receives those reports and the
 * waiting-stage notice, and release drops both game subscriptions and that subscriber.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.beginner

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.SparseBooleanArray
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.TextInputActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * The console may be null, and every game hook hangs off it, so without one initModel subscribes
 * to nothing and no callback ever fires.
 */
class SingerDuelTipsBeginnerModel(private val _console: VoiceChatRoomConsole?) : SingerDuelTipsBeginnerContract.IModel() {
    /**
     * Handles to the game subscriptions made in initModel, kept so release can cancel them.
     */
    private var _playIdChangedSubscription: Subscription? = null
    private var _gameProcessSubscription: Subscription? = null
    /**
     * Only one listener is kept: each call to subscribeBeginnerStartPlayCardPerRound replaces the
     * previous one, and release sets it to null.
     */
    private var _subscriberBeginner: SingerDuelGameProcessBeginnerSubscriber? = null
    /**
     * Keys are user ids of beginners already reported in the current play, so each beginner
     * triggers at most one start-play callback until the play id changes.
     */
    private val _beginnerArray: SparseBooleanArray = SparseBooleanArray()
    /**
     * 初始化开关
     */
    private val _beginnerNoticeSwitch = _console?.config()?.provideSingerDuelGameConfig()?.getNewbieNoticeSwitch()?: false
    /**
     * Set once the roster message is posted, so consecutive process-1 events post it only once;
     * cleared by process values 2 to 6 or by a new play id.
     */
    private var _startingNoticeMessage = false
    /**
     * 初始化开关
     */
    private val _beginnerNoticeSwitchTwo = _console?.config()?.provideSingerDuelGameConfig()?.getNewbieNoticeSwitchTwo()?: false
    /**
     * True means the beginner greeting is done or disabled: with the first switch off this starts
     * true and the greeting is never sent, and every reset restores this same starting value.
     */
    private var _beginnerMessage: Boolean = !_beginnerNoticeSwitch
    override fun initModel() {
        _console?.let { c ->
            c.singerDuelGame()?.let { g ->
                _playIdChangedSubscription = g.subscribePlayIdChanged(object : SingerDuelGamePlayIdChangedSubscriber {
                    // A new play id starts a fresh game, so reported beginners and both message
                    // flags return to their starting values.
                    override fun onSingerDuelGamePlayIdChanged(prePlayId: String?, postPlayId: String?) {
                        _beginnerArray.clear()
                        _beginnerMessage = !_beginnerNoticeSwitch
                        _startingNoticeMessage = false
                    }
                })
                _gameProcessSubscription = g.subscribeGameProcess(object : SingerDuelGameProcessSubscriber {
                    override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?) {
                        // The three when blocks are independent, so one event can match more than
                        // one; value 4 hits both the first and the second.
                        when(process){
                            in 1..6 -> {
                                // Only process 1 posts messages; values 2 to 6 re-arm the flags so
                                // the next process-1 event can post again.
                                if (process == 1){
                                    if (!_startingNoticeMessage) {
                                        _startingNoticeMessage = true
                                        val atUserInfos = ArrayList<BaseUserEntity>()
                                        val atUsers = ArrayList<AtUserEntity>()
                                        val styleEntity = c.singerDuelGame().provideStyle()
                                        val msgVersion = RoomChatMessageConfig.SenderType.getFanciedUserId(1)
                                        val context = BaseApplication.getContext()
                                        val stringBuilder = SpannableStringBuilder(context?.getString(R.string.singer_duel_game_starting_team_msg, LangManager.instance().findValidText("", styleEntity?.name)))
                                        // Team 1 seats are mentioned under the red label; seats
                                        // with a null user are skipped, and when no seat is taken
                                        // the label is left out.
                                        val redSeats = c.singerDuelGame().provideTeamSeats(1)
                                        redSeats?.forEach { seats ->
                                            seats.user?.let {
                                                atUserInfos.add(BaseUserEntity(msgVersion, it.nickname, it.portrait, it.gender, it.level, it.vipExpires, it.displayVip, it.yachtExpires, it.yachtLevel, it.displayYacht, it.vipLevel))
                                            }
                                        }
                                        if (atUserInfos.isNotEmpty()) {
                                            stringBuilder.append(BaseApplication.getContext()?.getString(R.string.singer_duel_game_starting_team_msg_red))
                                            // The builder's current length is passed as the
                                            // offset, matching where the returned mention text is
                                            // appended right after.
                                            val redAtInfo = TextInputActivity.getAtInfo(atUserInfos, stringBuilder.length)
                                            atUsers.addAll(redAtInfo.first)
                                            stringBuilder.append(redAtInfo.second)
                                        }
                                        // The list is reused for team 2, so it is emptied first;
                                        // otherwise red players would be mentioned again under
                                        // blue.
                                        atUserInfos.clear()
                                        val blueSeats = c.singerDuelGame().provideTeamSeats(2)
                                        blueSeats?.forEach { seats ->
                                            seats.user?.let {
                                                atUserInfos.add(BaseUserEntity(msgVersion, it.nickname, it.portrait, it.gender, it.level, it.vipExpires, it.displayVip, it.yachtExpires, it.yachtLevel, it.displayYacht, it.vipLevel))
                                            }
                                        }
                                        if (atUserInfos.isNotEmpty()) {
                                            stringBuilder.append(BaseApplication.getContext()?.getString(R.string.singer_duel_game_starting_team_msg_blue))
                                            val blueAtInfo = TextInputActivity.getAtInfo(atUserInfos, stringBuilder.length)
                                            atUsers.addAll(blueAtInfo.first)
                                            stringBuilder.append(blueAtInfo.second)
                                        }
                                        // Sent even when both teams are empty, in which case only
                                        // the opening text goes out with an empty mention list.
                                        c.message().sendRoomLocalKeyPointMessage(c.room().provideRoomId(), stringBuilder, atUsers, 8, SingerDuelConfig.Time.provideCurrentTimeMillis())
                                    }
                                    if (!_beginnerMessage){
                                        // Set before anything is built, so an empty beginner list
                                        // or a missing context still counts as done until the next
                                        // reset.
                                        _beginnerMessage = true
                                        val atUserInfos = ArrayList<BaseUserEntity>()
                                        val msgVersion = RoomChatMessageConfig.SenderType.getFanciedUserId(1)
                                        // Every room member flagged as a beginner is mentioned,
                                        // not only seated players; null entries are skipped.
                                        val members = c.member().provideMembers()
                                        members?.forEach { member ->
                                            if (member != null && member.isSingerDuelBeginner){
                                                atUserInfos.add(BaseUserEntity(msgVersion, member.nickname, member.portrait, member.gender, member.level, member.vipExpires, member.displayVip, member.yachtExpires, member.yachtLevel, member.displayYacht, member.vipLevel))
                                            }
                                        }
                                        if (atUserInfos.isNotEmpty()) {
                                            // Offset 0 because the mentions open the greeting and
                                            // the tip text is appended after them.
                                            val atInfo = TextInputActivity.getAtInfo(atUserInfos, 0)
                                            val stringBuilder = atInfo.second
                                            if (stringBuilder != null) {
                                                val context = BaseApplication.getContext()
                                                context?.let {
                                                    stringBuilder.append(context.getString(R.string.singer_duel_game_prepare_tips_beginner_msg1))
                                                    // The image span covers the last four characters of
                                                    // the text just appended, so those characters of
                                                    // that string become the seedling icon; for example,
                                                    // a builder 30 characters long gets the span over 26
                                                    // to 30.
                                                    stringBuilder.setSpan(ImageSpan(context, R.drawable.public_icn_tiro_seedling), stringBuilder.length - 4, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                                    stringBuilder.append(context.getString(R.string.singer_duel_game_prepare_tips_beginner_msg2))
                                                    c.message().sendRoomLocalKeyPointMessage(c.room().provideRoomId(), stringBuilder, atInfo.first, 8, SingerDuelConfig.Time.provideCurrentTimeMillis())
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    _startingNoticeMessage = false
                                    _beginnerMessage = !_beginnerNoticeSwitch
                                }
                            }
                        }
                        when(process) {
                            4 -> {
                                // The per-round tip needs the second switch on, turn 1, and an
                                // event that carries a seat.
                                if (_beginnerNoticeSwitchTwo && processParams.turn == 1 && seat != null) {
                                    seat.user?.let {
                                        // userId is the array key, so a beginner already in the
                                        // array is ignored for the rest of this play.
                                        if (it.isSingerDuelBeginner && !_beginnerArray.get(it.userId)){
                                            _beginnerArray.put(it.userId, true)
                                            // The delay is the time left until the playing
                                            // animation ends, floored at zero: a finish time 1500
                                            // ms ahead gives 1500, and a past or missing finish
                                            // time, read as 0, gives 0.
                                            _subscriberBeginner?.onReceivedBeginnerStartPlayCardPerRound(seat.seatTeam, seat.seatIndex, ((processParams.playingProcessParams?.animationFinishTimeMillis ?: 0L) - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L))
                                        }
                                    }
                                }
                            }
                        }
                        when(process){
                            -2, 0 -> {
                                // Values -2 and 0 tell the listener to drop pending tips and show
                                // the waiting state.
                                _subscriberBeginner?.onReceivedGameStageToWaiting()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Stores the listener directly and also returns a handle that holds only weak references; that
     * handle's unsubscribe clears those references but leaves _subscriberBeginner, which only
     * release clears.
     */
    override fun subscribeBeginnerStartPlayCardPerRound(subscriber: SingerDuelGameProcessBeginnerSubscriber): Subscription {
        _subscriberBeginner = subscriber
        return BeginnerStartPlayCardPerRoundSubscription(this, subscriber)
    }

    /**
     * After this no game event reaches the listener, since both game subscriptions are cancelled
     * and the listener reference is dropped.
     */
    override fun release() {
        super.release()
        _playIdChangedSubscription?.unsubscribe()
        _gameProcessSubscription?.unsubscribe()
        _subscriberBeginner = null
    }

    /**
     * isUnsubscribed reports true once either the model or the listener reference has been cleared
     * or collected.
     */
    inner class BeginnerStartPlayCardPerRoundSubscription(model: SingerDuelTipsBeginnerModel, subscriber: SingerDuelGameProcessBeginnerSubscriber) : Subscription {
        private var _model: WeakReference<SingerDuelTipsBeginnerModel>? = WeakReference(model)
        private var _subscriber: WeakReference<SingerDuelGameProcessBeginnerSubscriber>? = WeakReference(subscriber)
        override fun isUnsubscribed(): Boolean {
            return _model?.get() == null || _subscriber?.get() == null
        }

        override fun unsubscribe() {
            _model?.clear()
            _subscriber?.clear()
        }

    }

}
