package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.util.SparseArray
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawUserEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.party.R
import java.util.Arrays

class GuessDrawAreaPresenter : GuessDrawAreaContract.IPresenter() {

    // 是否是玩家身份标识位
    private val FLAG_IS_PLAYER_IDENTITY = 1

    // 是否是请求过准备就绪的标识位
    private val FLAG_IS_FLAG_IS_SELF_PREPARED = 1 shl 1

    // 是否是发布过词语的标识位
    private val FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD = 1 shl 2

    // 是否是引导过投票的标识位
    private val FLAG_IS_FLAG_IS_TRANSFER_VOTE = 1 shl 3

    // 是否是引导过点击画画的标识位
    private val FLAG_IS_FLAG_IS_DRAW_GUIDE = 1 shl 4

    // 积累的标识
    private var mFlags = 0

    // 用来触发投票引导的计时
    private var mVoteMillis = 0L

    // 音效单位ID
    private val mSoundIds = IntArray(27)

    // 音效是否加载完成的标识
    private val mSoundState = BooleanArray(mSoundIds.size)

    private val mSoundPoolDelayMap = SparseArray<Runnable>()

    private lateinit var mSoundPoolLoadCompleteListener: WorkerThreadSoundPool.OnLoadCompleteListener

    private fun notifyReadyHolderMemberState() {
        mModel.provideConsole().config().provideVoiceChatRoomConfig()?.run {
            this.guessDrawGameConfig?.drawGuessTips?.run {
                if (this.isNotEmpty()) {
                    mView.onReceivedReadyHolderSetCurrentTips(this)
                }
            }
        }
        // Audience members who are neither players nor managers get the audience state and none of
        // the ready or start flags.
        if (!hasFlag(FLAG_IS_PLAYER_IDENTITY) && !isOwnerOrManager()) {
            mView.onReceivedReadyHolderSetCurrentAudience()
            return
        }

        // readyEnough depends only on the seat count from the model, while canStartGame below
        // counts non-null members, so the two can disagree.
        val readyEnough = mModel.provideCurrentSeatCount() >= 4
        var readyCount = 0
        var seatedCount = 0
        mModel.provideConsole().member().provideMembers().forEach {
            // Null slots in the member list are empty seats and are left out of both counts.
            if (it != null && (it.isPrepared || mModel.provideConsole().member().queryUserHasManagePermission(it.userId))) {
                readyCount++
            }
            it?.run {
                seatedCount++
            }
        }

        // Everyone seated must count as ready, and managers count as ready without preparing; an
        // empty room gives 0 == 0 but still fails the four-seat minimum.
        val canStartGame = readyCount == seatedCount && seatedCount >= 4

        mView.onReceivedReadyHolderSetCurrentMemberState(
                isOwnerOrManager(),
                hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED),
                readyEnough,
                canStartGame
        )
    }

    private fun isOwnerOrManager(): Boolean {
        return mModel.provideConsole().member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
    }

    /**
     * 初始化音效Pool
     */
    private fun initEffectSoundPool() {
        // Without an attached activity nothing is loaded, and the pool stays uninitialised.
        val context = mView.onProvideViewInstance().activity ?: return
        val MAX_STREAM = 10

        mEffectSoundPool.run {
            init(SoundPool.Builder()
                .setMaxStreams(MAX_STREAM)
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()))
            // The listener is registered before any load call, so no load-complete event fires
            // before it is set.
            setOnLoadCompleteListener(mSoundPoolLoadCompleteListener)

            // Load states are reset before loading, so sounds from an earlier pool are never
            // counted as ready.
            Arrays.fill(mSoundState, false)

            // Every sound is loaded with the same priority value, 1.
            var mode = 1

            // 倒计时
            mSoundIds[0] = load(context, R.raw.guess_draw_countdown, mode)

            // 发现伙伴
            mSoundIds[1] = load(context, R.raw.guess_draw_discover_partner, mode)

            // 宣读词语
            mSoundIds[2] = load(context, R.raw.guess_draw_announce_word, mode)

            // 结果相关
            mSoundIds[3] = load(context, R.raw.guess_draw_publish_result, mode)

            // 未找到伙伴
            mSoundIds[4] = load(context, R.raw.guess_draw_publish_not_find_partner, mode)

            // 同频共振
            mSoundIds[5] = load(context, R.raw.guess_draw_publish_great_understanding, mode)

            // 同行曝光
            mSoundIds[6] = load(context, R.raw.guess_draw_publish_peer_exposure, mode)

            // 找到伙伴
            mSoundIds[7] = load(context, R.raw.guess_draw_publish_find_partner, mode)

            // 通告车票（车票结算）
            mSoundIds[8] = load(context, R.raw.guess_draw_publish_ticket, mode)

            // 宣读身份
            mSoundIds[9] = load(context, R.raw.guess_draw_publish_identity, mode)

            // 寻找伙伴提示（XXX)号位 寻找X号位
            mSoundIds[10] = load(context, R.raw.guess_draw_publish_partner, mode)

            // 公布主题
            mSoundIds[11] = load(context, R.raw.guess_draw_publish_subject, mode)

            // 公布词语
            mSoundIds[12] = load(context, R.raw.guess_draw_publish_word, mode)

            // 画画界面
            mSoundIds[13] = load(context, R.raw.guess_draw_painting, mode)
            // 画画界面 背景音乐
            mSoundIds[14] = load(context, R.raw.guess_draw_publish_music_bg, mode)

            // 第一轮投票（包拆分成第一轮投票、第二轮投票、第三轮投票）
            mSoundIds[15] = load(context, R.raw.guess_draw_round_one, mode)
            mSoundIds[16] = load(context, R.raw.guess_draw_round_two, mode)
            mSoundIds[17] = load(context, R.raw.guess_draw_round_three, mode)

            // 投票结束
            mSoundIds[18] = load(context, R.raw.guess_draw_vote_finish, mode)

            // 同频共振结算
            mSoundIds[19] = load(context, R.raw.guess_draw_settkement_great_understanding, mode)

            // 回答词语
            mSoundIds[20] = load(context, R.raw.guess_draw_answer_word, mode)

            // 按钮点击音效
            mSoundIds[21] = load(context, R.raw.guess_draw_btn_click, mode)

            // 气泡提示时播放气泡音效
            mSoundIds[22] = load(context, R.raw.guess_draw_bubble_tip, mode)

            // 你的找到【XXXX伙伴】
            mSoundIds[23] = load(context, R.raw.guess_draw_their_answer_word, mode)

            // 先开讨论时间
            mSoundIds[24] = load(context, R.raw.guess_draw_discussion_time, mode)
            // 请猜出你的伙伴
            mSoundIds[25] = load(context, R.raw.guess_draw_vote_tip, mode)

            // 游戏结束
            mSoundIds[26] = load(context, R.raw.guess_draw_game_over, mode)
        }
    }

    /**
     * 停止所有的音效
     */
    private fun stopAllEffects() {
        mEffectSoundPool.stopAll()
    }

    /**
     * 释放音效池
     */
    private fun releaseEffectSoundPool() {
        mEffectSoundPool.release()

        // Delayed playback tasks are dropped together with the pool, so none of them run against
        // sound ids that are no longer valid.
        mSoundPoolDelayMap.clear()

        // 重置标识
        Arrays.fill(mSoundState, false)
        // Sound ids are cleared after release, so old ids from the released pool are not reused.
        Arrays.fill(mSoundIds, 0)
    }

    // 画画游戏界面内所有玩家的作品
    private var mPlayerWorks: Array<VoiceChatGuessDrawWorkEntity?>? = null
    /**
     * The array is created lazily with six slots, one per seat, and the same instance is returned
     * every time afterwards.
     */
    private fun buildPlayerWorks(): Array<VoiceChatGuessDrawWorkEntity?>? {
        if (mPlayerWorks == null) {
            mPlayerWorks = Array(6) { null }
        }
        return mPlayerWorks
    }

    /**
     * 检查是否需要展示引导投票界面
     */
    private fun checkCnaShowGuideVote() {
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)) {
            return
        }

        // mVoteMillis is compared in milliseconds, so the 30-second constant is scaled by 1000;
        // the guide shows only once at least 30000 ms have built up.
        if (mVoteMillis < EFFECT_GUIDE_VOTE_TIME * 1000L) {
            return
        }

        if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) return

        val drawGame = mModel.provideConsole().guessDrawGame()

        // 是否是投票阶段
        if (drawGame.gameStep() != 5) {
            return
        }

        // 自己是否已经投票过
        val statusEntity = drawGame.provideOwnSeatPlayStatus() ?: return
        if (statusEntity.isVoted) {
            return
        }

        val config = mModel.provideConsole().config().provideVoiceChatRoomConfig()
        // When the room config gives no tip count, 2 is used as the default.
        val alreadyVoteTips = config?.guessDrawGameConfig?.voteTipsNum ?: 2

        if (HelperUtils.getHelperAppInstance().hasGuessDrawGuideVote(alreadyVoteTips)) {
            val paintedSeats = mutableListOf<Int>()
            val unPaintedSeats = mutableListOf<Int>()

            var painterSeat = 0
            drawGame.players?.forEach {
                if (it.isPainter) {
                    painterSeat = it.seatNo
                }
                // A player whose work is not displayed goes into paintedSeats, and a displayed
                // non-painter goes into unPaintedSeats; the painter with a displayed work goes
                // into neither list.
                if (!it.isDisplayWork) {
                    paintedSeats.add(it.seatNo)
                } else if (!it.isPainter) {
                    unPaintedSeats.add(it.seatNo)
                }
            }
            mView.onReceivedGuessDrawGuideVote(painterSeat, paintedSeats, unPaintedSeats)

            // Setting this bit makes the early return at the top of the method skip every later
            // call until removeGuideFlag clears it, so the vote guide is shown at most once per
            // cycle.
            if (!hasFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)) {
                addFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)
            }
        }
    }

    /**
     * 检查是否需要展示引导发布里界面
     */
    private fun checkCnaShowPublishWord(): Boolean {
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)) return false
        val drawGame = mModel.provideConsole().guessDrawGame()

        // 回答结果阶段
        if (drawGame.gameStep() == 7
                && hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
            val self = drawGame.provideOwnSeatPlayStatus() ?: return false

            // The publish guide is only for a non-partner, non-painter whose work is displayed and
            // who has not yet published a word.
            if (self.isPartner || self.isPainter || !self.isDisplayWork || self.isPublished) {
                return false
            }

            val config = mModel.provideConsole().config().provideVoiceChatRoomConfig()
            val alreadyPublishTips = config?.guessDrawGameConfig?.publishGlossaryTipsNum
                    ?: 2

            // Returns true only when the guide was actually shown, so callers can tell whether it
            // took over the screen.
            return if (HelperUtils.getHelperAppInstance().hasGuessDrawGuidePublishWord(alreadyPublishTips)) {

                mView.onReceivedGuessDrawGuidePublishWord(self.seatNo)

                // 添加标识
                if (!hasFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)) {
                    // Setting this bit makes the check at the top of the method return false on
                    // later calls until the guide flags are cleared.
                    addFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)
                }

                true
            } else {
                false
            }
        }
        return false
    }

    /**
     * 生成当前回合所有展示的作品数据
     */
    private fun generateCurrentRoundWorks(bitmaps: Array<StickyMutableLiveData<Bitmap>?>?) {
        bitmaps ?: return
        val works = mutableListOf<VoiceChatGuessDrawWorkEntity>()
        val myMembers = mModel.provideConsole().guessDrawGame().provideMembersWithEscaped()
                ?: return
        mModel.provideConsole().guessDrawGame().players?.run {
            forEach { player ->
                val seat = player.seatNo - 1

                // seatNo is 1-based and is turned into a 0-based index; players whose index falls
                // outside the member array are skipped.
                if (seat >= 0 && seat < myMembers.size) {
                    if (!player.isDisplayWork) {
                        // This return@forEach only skips the current player, like a continue, and
                        // does not leave the method.
                        return@forEach
                    }
                    val member = myMembers[seat]
                    if (member != null) {

                        val work = VoiceChatGuessDrawWorkEntity()
                        work.init(player, member)

                        work.voteUsers = player.votedUsers?.map { user ->
                            VoiceChatGuessDrawUserEntity().also {
                                it.init(user)
                            }
                        }?.toTypedArray()

                        // A bitmap is attached only when the bitmap array covers this seat, so a
                        // shorter array leaves work.bitmap unset.
                        if (seat < bitmaps.size) {
                            work.bitmap = bitmaps[seat]
                        }
                        works.add(work)
                    }
                }
            }
        }

        val activity = mView.onProvideViewInstance().activity
        mView.preloadAnswerResultLayout(activity, works.toList())
    }

    /**
     * 清除流程中所有的标识
     */
    private fun removeGuideFlag() {
        // Only the three guide bits are cleared; the player-identity and self-prepared bits stay
        // as they were.
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)) {
            removeFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)
        }
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)) {
            removeFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)
        }
        if (hasFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)) {
            removeFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)
        }
    }

    private fun hasFlag(flag: Int): Boolean {
        return (mFlags and flag) != 0
    }

    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    private fun removeFlag(flag: Int) {
        // The flag bits are cleared with the inverted mask, so all other bits are kept.
        mFlags = mFlags and flag.inv()
    }

    companion object {
        // 引导投票的表行时间（秒）
        private const val EFFECT_GUIDE_VOTE_TIME = 30
    }
}
