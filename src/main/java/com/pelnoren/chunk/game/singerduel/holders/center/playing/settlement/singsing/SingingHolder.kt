/*
 * Shows the seat that is currently singing during a singer duel settlement card: the avatar,
 * snippet name and lyric, a tip line, a follow button, a collect button, a detecting label, and a
 * soundwave that fades in while the singer speaks. Callers push state through
 * refreshSingingSeatAndSnippet, which stores it and calls refresh; refresh also runs from
 * onViewCreated and onAttached. Each refresh first drops all data-binding subscriptions and then
 * rebinds them, so only one set of seat, user-speaking and snippet-detecting bindings is live at a
 * time. Every clickable view shares one listener that dispatches by view identity. onAttached
 * starts the looping video and allows collect-status subscriptions, and onDetached stops both and
 * ends any running fade.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.singsing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.chunk.model.accompany.AccompanyCollectData
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.chunk.start
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView

/**
 * Both listeners may be null; every callback on them is a safe call, so a missing listener just
 * turns the matching click into a no-op.
 */
class SingingHolder(
    container: ViewGroup?,
    private val _gameListener: VoiceChatRoomGameHolderListener?,
    private val _subHolderListener: SingerDuelGameSingingHolderListener?
) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

    /**
     * Card under settlement; its type() picks which tip branch refresh shows for a singer other
     * than the local user.
     */
    private var _inSettlementCard: SingerDuelCard? = null
    /**
     * When true, refresh shows the fixed singing hint, hides the arrow and the follow button, and
     * skips the card-type tips entirely.
     */
    private var _isSelfSinging: Boolean = false
    private var _singingSeat: SingerDuelSeatEntity? = null
    private var _singingSnippet: SingerDuelGameSingSelectSongPartEntity? = null
    /**
     * Ordered queue of seat song selections; both the next-singer tip and the queue click search
     * it for the current snippet.
     */
    private var _selectSongEntities: Array<SingerDuelGameSelectSongEntity>? = null
    /**
     * Read only for the examine card; the tip shows it plus one, so seat index 2 appears as 3.
     */
    private var _nextPlaySingCardSeatIndex: Int = -1// -1时标识无下一个打榜进行中
    /**
     * View references stay null until onViewCreated assigns them, so an earlier refresh writes to
     * nothing through the safe calls.
     */
    private var singerDuelSingingHolder_tv_detecting: TextView? = null
    private var singerDuelSingingHolder_fl_singingAnimation: FrameLayout? = null
    private var singerDuelSingingHolder_vev_singingAnimation: MCVideoEffectView? = null
    private var singerDuelSingingHolder_pav_singingSeatAvatar: PendantAvatarView? = null
    private var singerDuelSingingHolder_ctv_attention: ColorfulTextView? = null
    private var singerDuelSingingHolder_tv_singingSnippetName: TextView? = null
    private var singerDuelSingingHolder_tv_singingSnippetLyric: TextView? = null
    private var singerDuelSingingHolder_tv_tips: TextView? = null
    private var singerDuelSingingHolder_iv_arrow: ImageView? = null
    private var singerDuelSingingHolder_iv_icon: ImageView? = null
    private var singerDuelSingingHolder_iv_collect: ImageView? = null
    /**
     * Live only while attached; it is replaced each time the collected-ids request answers and
     * cleared in onDetached.
     */
    private var _accompanyCollectStateSubscription: Subscription? = null
    /**
     * Gates whether refresh may open a new collect-status subscription.
     */
    private var _isAttached: Boolean = false
    private var _detectingSubscription: DataBindingSubscription? = null
    /**
     * Hides the detecting label with GONE rather than INVISIBLE, so it frees its layout space.
     */
    private val _detectingBinder by lazy {
        object : SingerDuelGameSingSelectSongPartEntity.SingerDuelGameSnippetDetectStateBinder {
            override fun onDetectStateChanged(isDetecting: Boolean) {
                singerDuelSingingHolder_tv_detecting?.visibility = if (isDetecting) View.VISIBLE else View.GONE
            }
        }
    }
    private var _userSubscription: DataBindingSubscription? = null
    /**
     * Whenever the seat's user changes, the old user's speaking subscription is dropped and a new
     * one is opened for the new user, so the soundwave follows whoever sits in the seat.
     */
    private val _userBinder by lazy {
        object : SingerDuelSeatEntity.SingerDuelSeatBinder.UserBinder {
            override fun onUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
                _speakingSubscription?.unbind()
                _speakingSubscription = null
                if (curUser == null) {
                    // With no user in the seat the speaking state is forced to false, which fades
                    // the soundwave out.
                    _speakingBinder.onSpeakingStateUpdated(false)
                } else {
                    _speakingSubscription = curUser.bind(7, _speakingBinder, true)
                }
            }
        }
    }
    private var _speakingSubscription: DataBindingSubscription? = null
    /**
     * Fades the soundwave container's alpha to 1 while speaking and to 0 otherwise, over 350 ms.
     */
    private val _speakingBinder by lazy {
        object : VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder {
            override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
                // Listeners are removed before pausing so the old animator's end callback cannot
                // clear the field once it holds the new fade.
                _speakingAnimationFadInOut?.let {
                    it.removeAllListeners()
                    if (it.isRunning) it.pause()
                }
                _speakingAnimationFadInOut = null
                singerDuelSingingHolder_fl_singingAnimation?.let { animationView ->
                    _speakingAnimationFadInOut = if (isSpeaking) {
                        // Starting from the current alpha lets a reversal continue from mid-fade,
                        // for example from 0.4 back up to 1, without a jump.
                        ObjectAnimator.ofFloat(animationView, "alpha", animationView.alpha, 1f).apply {
                            duration = 350L
                            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // Clears the field only if it still points to this animator,
                                    // so a newer fade started later is not forgotten.
                                    if (_speakingAnimationFadInOut == animation) _speakingAnimationFadInOut = null
                                }
                            })
                            start()
                        }
                    } else {
                        ObjectAnimator.ofFloat(animationView, "alpha", animationView.alpha, 0f).apply {
                            duration = 350L
                            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    if (_speakingAnimationFadInOut == animation) _speakingAnimationFadInOut = null
                                }
                            })
                            start()
                        }
                    }
                }
            }
        }
    }
    private var _speakingAnimationFadInOut: ObjectAnimator? = null
    /**
     * One listener serves the avatar, collect icon, tip text, tip icon, arrow and follow button,
     * matched by view identity in the when below.
     */
    private val _clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v) {
                    singerDuelSingingHolder_pav_singingSeatAvatar -> _singingSeat?.let { seat -> _gameListener?.onSeatClicked(seat.seatIndex, seat.user, seat.isLocked, false) }
                    singerDuelSingingHolder_iv_collect -> {
                        // This return leaves onBaseClick entirely when no snippet is set.
                        val snippet = _singingSnippet ?: return
                        _gameListener?.onCollectAccompany(snippet.beatId, "singerduel")
                    }
                    // Sends the queue entries that come after the first entry whose snippet
                    // matches the current one. With entries A, B, C and the current snippet in B,
                    // only [C] is sent; if nothing matches, or the match is last, no callback
                    // fires.
                    singerDuelSingingHolder_tv_tips, singerDuelSingingHolder_iv_icon, singerDuelSingingHolder_iv_arrow -> {
                        val seat = _singingSeat
                        val snippet = _singingSnippet
                        val occupySeatSongEntities = _selectSongEntities
                        if (seat == null || snippet == null || occupySeatSongEntities.isNullOrEmpty()) return
                        var isOccupyRelativeSnippetFound = false
                        val entities = ArrayList<SingerDuelGameSelectSongEntity>()
                        for (entity in occupySeatSongEntities) {
                            if (!isOccupyRelativeSnippetFound) {
                                if (entity.partEntity?.snippetId == snippet.snippetId) {
                                    isOccupyRelativeSnippetFound = true
                                }
                                // Entries up to and including the match are skipped.
                                continue
                            } else {
                                entities.add(entity)
                            }
                        }
                        if (entities.isNotEmpty()) {
                            _subHolderListener?.onLimitCardSingQueueClicked(seat, entities.toTypedArray())
                        }
                    }
                    singerDuelSingingHolder_ctv_attention -> {
                        val context: Context? = v?.context
                        val voiceChatRoomMemberEntity = _singingSeat?.user
                        // Needs both a context and a seated user before it can follow.
                        if (context == null || voiceChatRoomMemberEntity == null) return
                        FriendsData(context).addAttention(voiceChatRoomMemberEntity, FollowConfig.FollowSource.GUESS_FOLLOW.source,
                            object : FriendsData.AttentionListener() {
                                override fun onSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity) {
                                    // The button hides only on success; a failed follow leaves it
                                    // visible.
                                    singerDuelSingingHolder_ctv_attention?.visibility = View.GONE
                                }
                            })
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.part_singer_duel_playing_holder_singing, container, false)
    }

    /**
     * Finds the views, attaches the shared click listener, loads the themed images, then refreshes
     * so state set before the view existed is shown.
     */
    override fun onViewCreated(rootView: View) {
        singerDuelSingingHolder_fl_singingAnimation = rootView.findViewById(R.id.singerDuelSingingHolder_fl_singingAnimation)
        singerDuelSingingHolder_vev_singingAnimation = rootView.findViewById<MCVideoEffectView?>(R.id.singerDuelSingingHolder_vev_singingAnimation)?.apply {
            // loop forever
            setLoopCount(-1)
        }
        singerDuelSingingHolder_pav_singingSeatAvatar = rootView.findViewById<PendantAvatarView?>(R.id.singerDuelSingingHolder_pav_singingSeatAvatar)?.apply {
            setOnClickListener(_clickListener)
        }
        singerDuelSingingHolder_ctv_attention = rootView.findViewById<ColorfulTextView?>(R.id.singerDuelSingingHolder_ctv_attention)?.apply {
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_btn_follow.9.png", this, false)
            setOnClickListener(_clickListener)
        }
        singerDuelSingingHolder_tv_singingSnippetName = rootView.findViewById(R.id.singerDuelSingingHolder_tv_singingSnippetName)
        singerDuelSingingHolder_tv_singingSnippetLyric = rootView.findViewById(R.id.singerDuelSingingHolder_tv_singingSnippetLyric)
        singerDuelSingingHolder_tv_tips = rootView.findViewById(R.id.singerDuelSingingHolder_tv_tips)
        singerDuelSingingHolder_iv_arrow = rootView.findViewById(R.id.singerDuelSingingHolder_iv_arrow)
        singerDuelSingingHolder_iv_icon = rootView.findViewById<ImageView?>(R.id.singerDuelSingingHolder_iv_icon)?.apply {
            SingerDuelConfig.Resources.displayImageResource("music_killers_room_topic_icn_music.webp", this, false)
        }
        singerDuelSingingHolder_iv_collect = rootView.findViewById<ImageView?>(R.id.singerDuelSingingHolder_iv_collect)?.apply {
            setOnClickListener(_clickListener)
        }
        singerDuelSingingHolder_tv_detecting = rootView.findViewById(R.id.singerDuelSingingHolder_tv_detecting)
        refresh()
    }

    override fun onAttached() {
        // Starts the soundwave video on every attach; onDetached stops it.
        singerDuelSingingHolder_vev_singingAnimation?.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri("soundwave.mp4"))
        // Set before refresh so the collect-status subscription inside refresh can be opened on
        // this pass.
        _isAttached = true
        refresh()
    }

    /**
     * Stops the video, closes the collect subscription and ends any fade with its listeners
     * removed so the end callback does not run.
     */
    override fun onDetached() {
        singerDuelSingingHolder_vev_singingAnimation?.stop()
        _isAttached = false
        _accompanyCollectStateSubscription?.unsubscribe()
        _accompanyCollectStateSubscription = null
        _speakingAnimationFadInOut?.let {
            it.removeAllListeners()
            it.end()
        }
        _speakingAnimationFadInOut = null
    }

    /**
     * Stores every argument and redraws; the call replaces all earlier state, including the queue
     * and the next seat index.
     */
    fun refreshSingingSeatAndSnippet(
        inSettlementCard: SingerDuelCard,
        isSelfSinging: Boolean,
        singingSeat: SingerDuelSeatEntity,
        snippet: SingerDuelGameSingSelectSongPartEntity,
        selectSongEntities: Array<SingerDuelGameSelectSongEntity>?,
        nextPlaySingCardSeatIndex: Int
    ) {
        _inSettlementCard = inSettlementCard
        _isSelfSinging = isSelfSinging
        _singingSeat = singingSeat
        _singingSnippet = snippet
        _selectSongEntities = selectSongEntities
        _nextPlaySingCardSeatIndex = nextPlaySingCardSeatIndex
        refresh()
    }

    /**
     * Drops all three data bindings first, then rebinds from the stored state. It returns early if
     * the seat, snippet or seat user is missing, leaving the views as they were last drawn.
     */
    private fun refresh() {
        _detectingSubscription?.unbind()
        _detectingSubscription = null
        _userSubscription?.unbind()
        _userSubscription = null
        _speakingSubscription?.unbind()
        _speakingSubscription = null
        val seat = _singingSeat ?: return
        val snippet = _singingSnippet ?: return
        val user = seat.user ?: return
        // The subscription is kept so the next refresh can unbind it; the user binder then opens
        // the speaking subscription.
        _userSubscription = seat.bind(1, _userBinder, true)
        singerDuelSingingHolder_tv_singingSnippetName?.text = snippet.buildBeatNameAndSingerNam()
        singerDuelSingingHolder_tv_singingSnippetLyric?.text = snippet.lyric
        singerDuelSingingHolder_pav_singingSeatAvatar?.displayAvatarAndPendant(user.portrait, user.pendantUrl)
        // 判断是否展示抢麦卡信息和下一位演唱者信息
        var detectTipsShown = false
        if (_isSelfSinging) {
            // Self-singing tip is plain text: its click listener is removed and it is made
            // non-clickable.
            singerDuelSingingHolder_tv_tips?.apply {
                setText(R.string.singer_duel_gaming_singing_process_hint)
                visibility = TextView.VISIBLE
                setOnClickListener(null)
                isClickable = false
            }
            singerDuelSingingHolder_iv_arrow?.apply {
                visibility = ImageView.GONE
                setOnClickListener(null)
                isClickable = false
            }
            singerDuelSingingHolder_ctv_attention?.visibility = View.GONE
        } else {
            when (_inSettlementCard?.type()) {
                // limit card
                600000 -> {
                    // Finds the first entry that has a selected seat and holds the current
                    // snippet; the entry right after it is the next singer only if it also has a
                    // seat.
                    if (!_selectSongEntities.isNullOrEmpty()) {
                        val entities = _selectSongEntities!!
                        var nextSinger: SingerDuelGameSelectSongEntity? = null
                        for (index in entities.indices) {
                            val entity = entities[index]
                            if (entity.selectedSeat != null && entity.partEntity?.snippetId == snippet.snippetId) {
                                nextSinger = entities.getOrNull(index + 1)
                                break
                            }
                        }
                        nextSinger?.takeIf { it.selectedSeat != null }?.let { nextSingerEntity ->
                            detectTipsShown = true
                            singerDuelSingingHolder_tv_tips?.apply {
                                // Seat index is shown plus one, so selectedSeatIndex 0 reads as
                                // seat 1; tapping the tip or arrow then opens the queue.
                                text = resources.getString(R.string.singer_duel_limit_card_next_singing_seat_hint, nextSingerEntity.selectedSeatIndex + 1)
                                visibility = TextView.VISIBLE
                                setOnClickListener(_clickListener)
                            }
                            singerDuelSingingHolder_iv_arrow?.apply {
                                visibility = ImageView.VISIBLE
                                setOnClickListener(_clickListener)
                            }
                        }
                    }
                }
                // examine card
                500000 -> {
                    // A negative index means no next singer, and the default tip below is used.
                    if (_nextPlaySingCardSeatIndex >= 0) {
                        detectTipsShown = true
                        singerDuelSingingHolder_tv_tips?.apply {
                            text = resources.getString(R.string.singer_duel_examine_card_next_hint, _nextPlaySingCardSeatIndex + 1)
                            visibility = TextView.VISIBLE
                            setOnClickListener(null)
                        }
                        singerDuelSingingHolder_iv_arrow?.apply {
                            visibility = ImageView.GONE
                            setOnClickListener(null)
                            isClickable = false
                        }
                    }
                }
            }
            // Neither branch showed a tip: the text is emptied and INVISIBLE keeps its layout
            // space while the arrow is GONE.
            if (!detectTipsShown) {
                singerDuelSingingHolder_tv_tips?.apply {
                    text = ""
                    visibility = TextView.INVISIBLE
                    setOnClickListener(null)
                    isClickable = false
                }
                singerDuelSingingHolder_iv_arrow?.apply {
                    visibility = ImageView.GONE
                    setOnClickListener(null)
                    isClickable = false
                }
            }
            // Follow stays hidden until the background check decides; it is never shown for the
            // local user's own id.
            singerDuelSingingHolder_ctv_attention?.visibility = View.GONE
            val userId = user.userId
            if (userId != SingerDuelConfig.User.provideSelfUserId()) {
                // The friend and blacklist lookups run in the background, and the result is posted
                // back through the view.
                Task(-1, { _, _, _ ->
                    //  根据用户ID查找好友情况
                    val conditionInvisible = IMManagerParty.instance().extChat.hasFriend(userId) || IMManagerParty.instance().extChat.isInBlacklist(userId)
                    singerDuelSingingHolder_ctv_attention?.post {
                        // A refresh may have run meanwhile, so the result is applied only if the
                        // same user still sits in the seat and the local user is not the singer.
                        if (!_isSelfSinging && _singingSeat?.user?.userId == userId) {
                            singerDuelSingingHolder_ctv_attention?.visibility =
                                    if (conditionInvisible) View.GONE else View.VISIBLE
                        }
                    }
                }).postToBackground()
            }
        }
        // Hidden until the collected-id request answers, so no stale state flashes.
        singerDuelSingingHolder_iv_collect?.apply {
            visibility = ImageView.INVISIBLE
            AccompanyCollectData().requestCollectedAccompanyIds(context) {
            // Identity check drops answers that arrive after the snippet has changed.
            if (snippet == _singingSnippet) {
                val collected = AccompanyCollectManager.ins().isAccompanyCollected(
                    snippet.beatId
                )
                // Collected shows the yellow icon at full alpha and ignores taps; uncollected
                // shows the white icon at alpha 0.7 and taps collect.
                if (collected) {
                    alpha = 1f
                    setImageResource(R.drawable.public_icn_collected_yellow_30)
                    setOnClickListener(null)
                } else {
                    alpha = 0.7f
                    setImageResource(R.drawable.public_icn_collect_white_30)
                    setOnClickListener(_clickListener)
                }
                visibility = ImageView.VISIBLE
                _accompanyCollectStateSubscription?.unsubscribe()
                // Subscribes only while attached; a detached holder gets null so nothing outlives
                // onDetached.
                _accompanyCollectStateSubscription = if (!_isAttached) null else AccompanyCollectManager.ins().subscribe(
                    object : AccompanyCollectManager.AccompanyCollectStatusSubscriber {
                        override fun onAccompanyCollected(accompanyId: Int) {
                            // Only a collect event for the current snippet's beat flips the icon;
                            // uncollect events are ignored.
                            _singingSnippet?.let { singingSnippet ->
                                if (accompanyId == singingSnippet.beatId) {
                                    setImageResource(R.drawable.public_icn_collected_yellow_30)
                                    alpha = 1f
                                    setOnClickListener(null)
                                }
                            }
                        }

                        override fun onAccompanyUncollected() {}
                    }
                )
            }
        } }
        // Bound last, after the views are filled, so the detecting label tracks the snippet now on
        // display.
        _detectingSubscription = snippet.bindDetectState(1, _detectingBinder, true)
    }

    /**
     * Implemented by the parent to show the remaining limit-card queue when the tip, its icon or
     * the arrow is tapped.
     */
    interface SingerDuelGameSingingHolderListener {
        fun onLimitCardSingQueueClicked(singingSeat: SingerDuelSeatEntity, selectSongEntities: Array<SingerDuelGameSelectSongEntity>)
    }
}
