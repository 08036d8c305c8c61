/*
 * Drives one seat of the guess-song voice room: bind() attaches a member (or null for an empty
 * seat), subscribes to the member's fields through mBinder, and renders avatar, nickname, mic
 * label, team stroke, prepared, blacklist, beginner and medal indicators. Over that it layers
 * short-lived game feedback: the grab-hands marker, a score label with a timed fade, answered and
 * follow-guide animations, a mic-grab marker and an into-mic hint popup. The shared state is
 * bindingMember, lockSeat, stage, currentGrabUser and scoreChangeUser. bind() re-checks the grab
 * and score overlays after each rebind, so a new occupant at once shows any feedback still
 * running. seatIndex is zero-based, while the seatNo fields it is compared with are one-based.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.Space

import androidx.core.content.ContextCompat
import androidx.core.util.valueIterator

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.popup.game.guesssong.GuessSongIntoMicHintPopup
import com.pelnoren.chunk.model.guess.GuessSongGrabUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.song.GuessSongScoreStatisticEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSeatEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

/**
 * Every view the seat changes is injected here, and the holder never inflates its own layout.
 * seatIndex 0 is shown to the user as "1".
 */
class GuessSongSingleMemberHolder(val seatIndex: Int, private val mAvatarDisplayOptions: DisplayImageOptions?, private val mGuessSongRoomHolderSeatSpeak: GuessWordSeatSpeakingView, private val mPavChatRoomHolderSeatAvatar: PendantAvatarView, private val mPavChatRoomHolderSeatAvatarWaiting: ImageView, private val mPavChatRoomHolderSeatAvatarWaitingSpace: Space, private val mItvChatRoomHolderSeatNickname: NicknameView, private val medalWallView: MedalWallView, private val mItvChatRoomHolderSeatMic: BaseTextView, private val mItvGuessSongSeatMicGrab: View, private val mItvGuessSongSeatGrab: View, private val mClGuessSongSeatBg: View, private val mPavGuessSongInBlacklist: View, private val mPavGuessSongSeatScore: StrokeTextView, private val mIvSeatPrepared: View, private val mItvGuessSongSeatAnswer: View, private val mItvGuessSongSeatFollow: View, private val mListener: GuessSongRoomSingleMemberHolderListener?) {
    /**
     * Minimum avatar stroke width, applied in every branch of updateMemberState.
     */
    private val dp2: Int = DipPxConversion.dip2px(2.0f)
    /**
     * Edge length of the beginner seedling icon set beside the nickname.
     */
    private val dp13: Int = DipPxConversion.dip2px(13.0f)

    /**
     * Passed to each member bind call in bind(), so field changes of the bound member come back to
     * this holder.
     */
    private val mBinder = Binder(this)

    /**
     * Holds the subscriptions returned by the member bind calls. unsubscribe() drains it before
     * another member is bound, so the old member stops updating this seat.
     */
    private val mSubscriptions: LinkedBlockingQueue<DataBindingSubscription> = LinkedBlockingQueue()

    /**
     * The team and fallback colours are resolved once from the avatar's context and reused by
     * updateMemberState and the score background.
     */
    private val color_46a8ff: Int = ContextCompat.getColor(mPavChatRoomHolderSeatAvatar.context, R.color.color_46a8ff)
    private var white: Int = ContextCompat.getColor(mPavChatRoomHolderSeatAvatar.context, R.color.white)
    private val color_ff609d: Int = ContextCompat.getColor(mPavChatRoomHolderSeatAvatar.context, R.color.color_ff609d)
    private val transparent: Int = ContextCompat.getColor(mPavChatRoomHolderSeatAvatar.context, R.color.transparent)

    /**
     * Only bind() replaces this value. A null value means the seat is empty.
     */
    var bindingMember: VoiceChatRoomMemberEntity? = null
        private set
    /**
     * Chooses the lock icon over the sofa icon for an empty seat, is passed on seat clicks, and
     * together with FreeWheat permission suppresses the into-mic hint.
     */
    private var lockSeat: Boolean = false
    /**
     * Set on each bind. updateBaseInformation reads it to choose between the enter/leave animation
     * and setting the final state at once.
     */
    private var shouldDoAnimation: Boolean = false
    private var _isBeginner: Boolean = false
    /**
     * The seat starts in "waiting". The prepared marker is only shown while stage is exactly
     * "waiting".
     */
    private var stage: String

    private var userMedal: SimpleMedalWallEntity? = null

    /**
     * One listener serves both the avatar and the follow button, and it tells them apart by view
     * identity.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v == mPavChatRoomHolderSeatAvatar) {
                if (mListener != null) {
                    mListener.onSeatClicked(seatIndex, bindingMember, lockSeat)
                }
            } else if (v == mItvGuessSongSeatFollow) {
                // The tag is the user set by updateBaseInformation, or null for an empty seat. A
                // follow is only sent when the tag is a BaseUserEntity.
                val data = mItvGuessSongSeatFollow.tag
                if (data != null && data is BaseUserEntity) {
                    if (mListener != null) {
                        mListener.onFollowUser(data, "8")
                    }
                }
            }
        }
    }

    /**
     * The holder starts as an empty seat. shouldDoAnimation is still false here, so
     * updateBaseInformation(null) shows the sofa or lock icon without animating.
     */
    init {
        stage = "waiting"
        mPavChatRoomHolderSeatAvatar.bringMongoliaTextToFront()
        mPavChatRoomHolderSeatAvatar.setOnClickListener(mOnBaseClickListener)
        updateBaseInformation(null)
    }

    /**
     * A member whose state is 1 is shown normally. Any other state dims the avatar and pendant to
     * half alpha and covers them with the reconnecting text mask. An empty seat is reset to full
     * alpha with no mask.
     */
    fun updateMemberState() {
        if (bindingMember == null) {
            mPavChatRoomHolderSeatAvatar.setAvatarAndPendantAlpha(1.0f)
            mPavChatRoomHolderSeatAvatar.hideAllMongolia()
            mPavChatRoomHolderSeatAvatar.setMinStrokeWidth(dp2.toFloat())
        } else {
            if (bindingMember!!.state != 1) {
                mPavChatRoomHolderSeatAvatar.setAvatarAndPendantAlpha(0.5f)
                mPavChatRoomHolderSeatAvatar.setMongoliaText(R.string.guess_word_room_member_reconnecting)
                mPavChatRoomHolderSeatAvatar.showTextMongolia()
                mPavChatRoomHolderSeatAvatar.setMinStrokeWidth(dp2.toFloat())
            } else {
                mPavChatRoomHolderSeatAvatar.setAvatarAndPendantAlpha(1.0f)
                mPavChatRoomHolderSeatAvatar.hideAllMongolia()
                mPavChatRoomHolderSeatAvatar.setMinStrokeWidth(dp2.toFloat())
            }
        }

        // The blue team is checked before the red team. A member in neither team gets a white
        // stroke, and an empty seat gets no visible stroke.
        if (bindingMember == null) {
            mPavChatRoomHolderSeatAvatar.setStrokeColor(transparent)
        } else if (VoiceChatRoomConfig.isBlueTeam(bindingMember!!)) {
            mPavChatRoomHolderSeatAvatar.setStrokeColor(color_46a8ff)
        } else if (VoiceChatRoomConfig.isRedTeam(bindingMember!!)) {
            mPavChatRoomHolderSeatAvatar.setStrokeColor(color_ff609d)
        } else {
            mPavChatRoomHolderSeatAvatar.setStrokeColor(white)
        }
    }

    /**
     * Switches the seat to a new member (or to empty) and re-evaluates the grab and score overlays
     * without animation.
     */
    fun bind(member: VoiceChatRoomMemberEntity?, anime: Boolean, lock: Boolean) {
        lockSeat = lock
        // The hint is closed whenever the seat is occupied, or is locked while the mic permission
        // is FreeWheat. This check runs even when the member is unchanged.
        if (member != null || (lock && mMicPermission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat)) {
            dismissIntoMicHint()
        }

        // Rebinding an equal member returns here and keeps the existing subscriptions without
        // replaying any animation. lockSeat has already been updated by this point.
        if (null != bindingMember && bindingMember!! == member) {
            return
        }
        // Old subscriptions must be released before bindingMember changes, or the previous member
        // could still push its fields into this seat.
        unsubscribe()

        bindingMember = member

        shouldDoAnimation = anime

        // An empty seat has no subscriptions to fill in its views, so every indicator is reset
        // explicitly.
        if (bindingMember == null) {
            updateBaseInformation(null)
            updatePendant(null)
            updateMemberState()
            updateOwnerStatus(false, false, false)
            updateSpeakingStatus(false)
            updateBlacklistStatus(false)
            updateBeginnerState(false)
            updateMedal(null)
        } else {
            // Each bind call returns a subscription that is queued for unsubscribe(). The numeric
            // ids select which member fields report to mBinder.
            mSubscriptions.offer(bindingMember!!.bind(1, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(2, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(3, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(4, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(5, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(6, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(7, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(8, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(9, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(11, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(13, mBinder, true))
            mSubscriptions.offer(bindingMember!!.bind(14, mBinder, true))
        }

        // Both calls pass false, so a grab or score overlay that belongs to the new occupant or to
        // this seat number appears in place, without sliding or fading in.
        refreshGrabHandsDisplayStatus(false)
        onScoreChangeDisplayStatus(false)
    }

    /**
     * 更新用户基础信息
     */
    internal fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        // Empty-seat branch: it clears the avatar, hides the nickname and medal, and removes the
        // mic icon by passing display = false.
        if (user == null) {
            mPavChatRoomHolderSeatAvatar.displayAvatarByCustomOptions(null, null)
            mItvChatRoomHolderSeatNickname.visibility = View.GONE
            medalWallView.visibility = View.GONE
            updateMicrophoneStatus(true, true, false)
            // The icon reflects lockSeat at the moment of the call. A later lock change only shows
            // after another empty-seat update.
            mPavChatRoomHolderSeatAvatarWaiting.setImageResource(if (lockSeat) R.drawable.chatroom_icn_lock_110 else R.drawable.chatroom_icn_sofa)

            if (shouldDoAnimation) {
                doAnime(false)
            } else {
                // A running toggle animation is cancelled first, so its end values cannot
                // overwrite the state set just below.
                mAvatarToggleAnim?.cancel()
                mAvatarToggleAnim = null
                mPavChatRoomHolderSeatAvatarWaiting.alpha = 1f
                mPavChatRoomHolderSeatAvatarWaiting.scaleX = 1f
                mPavChatRoomHolderSeatAvatarWaiting.scaleY = 1f
                mPavChatRoomHolderSeatAvatar.alpha = 0f
                mItvChatRoomHolderSeatMic.alpha = 1f
            }
            // Passing false for every flag hides the prepared marker and makes the mic label show
            // the seat number.
            updateOwnerStatus(false, false, false)
            updateMemberState()
            mGuessSongRoomHolderSeatSpeak.visibility = View.INVISIBLE
        } else {
            // Occupied branch: it loads the portrait with the injected display options and shows
            // the member's mic state.
            mPavChatRoomHolderSeatAvatar.displayAvatarByCustomOptions(user.portrait, mAvatarDisplayOptions)
            mItvChatRoomHolderSeatNickname.visibility = View.VISIBLE
            mItvChatRoomHolderSeatNickname.setNickname(user)
            updateMicrophoneStatus(user.isForbiddenVoice, user.isCloseVoice, true)

            if (shouldDoAnimation) {
                doAnime(true)
            } else {
                mAvatarToggleAnim?.cancel()
                mAvatarToggleAnim = null
                mPavChatRoomHolderSeatAvatarWaiting.alpha = 0f
                mPavChatRoomHolderSeatAvatar.alpha = 1f
                mPavChatRoomHolderSeatAvatar.scaleX = 1f
                mPavChatRoomHolderSeatAvatar.scaleY = 1f
                mItvChatRoomHolderSeatMic.alpha = 1f
            }

            updateOwnerStatus(user.isOwner, user.isPrepared, user.isAdmin)
            updateMemberState()
            mGuessSongRoomHolderSeatSpeak.visibility = View.VISIBLE
        }
        // Stores the user (or null) for the follow click handler and for
        // getItvGuessSongSeatFollowTag().
        mItvGuessSongSeatFollow.tag = user
    }

    /**
     * 更新用户挂件
     */
    internal fun updatePendant(pendantUrl: String?) {
        mPavChatRoomHolderSeatAvatar.displayPendant(pendantUrl)
    }

    /**
     * 更新座位号
     */
    internal fun updateSeatMic(isOwner: Boolean, isAdmin: Boolean) {
        // Label priority is owner, then admin, then seat number. For example, seatIndex 2 with
        // neither flag shows "3" on the white background.
        if (isOwner) {
            mItvChatRoomHolderSeatMic.setText(R.string.guess_word_room_owner)
            mItvChatRoomHolderSeatMic.background = ContextCompat.getDrawable(mItvChatRoomHolderSeatMic.context, R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp)
        } else {
            if (isAdmin) {
                mItvChatRoomHolderSeatMic.setText(R.string.room_chat_admin)
                mItvChatRoomHolderSeatMic.background = ContextCompat.getDrawable(mItvChatRoomHolderSeatMic.context, R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp)
            } else {
                mItvChatRoomHolderSeatMic.text = (seatIndex + 1).toString()
                mItvChatRoomHolderSeatMic.background = ContextCompat.getDrawable(mItvChatRoomHolderSeatMic.context, R.drawable.shape_solid_white_10_stroke_none_radius_9dp)
            }
        }
    }

    /**
     * 更新beginn状态
     */
    internal fun updateBeginnerState(isBeginner: Boolean) {
        // The icon is only refreshed when the flag actually changes.
        if (this._isBeginner != isBeginner) {
            this._isBeginner = isBeginner
            refreshBeginnerOrMedalWall()
        }
    }

    /**
     * 更新勋章信息
     */
    fun updateMedal(medal: SimpleMedalWallEntity?) {
        // Entities are compared with equals, and a refresh only happens on a change.
        if (userMedal != medal) {
            userMedal = medal
            refreshBeginnerOrMedalWall()
        }
    }

    /**
     * 刷新beginn或medal
     */
    private fun refreshBeginnerOrMedalWall() {
        // A medal takes precedence over the beginner icon. A medal with levelId 0 counts as no
        // medal, so the beginner seedling can still show.
        val userMedal = this.userMedal
        if (userMedal == null || userMedal.levelId == 0) {
            medalWallView.visibility = View.GONE
            if (_isBeginner) {
                var drawableTiro: Drawable? = ContextCompat.getDrawable(mItvChatRoomHolderSeatNickname.context, R.drawable.public_icn_tiro_seedling)
                if (drawableTiro != null) {
                    drawableTiro.setBounds(0, 0, dp13, dp13)
                }
                mItvChatRoomHolderSeatNickname.setExtraIcon(drawableTiro)
            } else {
                mItvChatRoomHolderSeatNickname.setExtraIcon(null)
            }
        } else {
            medalWallView.visibility = View.VISIBLE
            medalWallView.setLevel(userMedal)
            mItvChatRoomHolderSeatNickname.setExtraIcon(null)
        }
    }

    /**
     * 更新用户状态
     */
    internal fun updateOwnerStatus(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        updateSeatMic(isOwner, isAdmin)
        // The prepared marker needs both the flag and the "waiting" stage. Once the stage moves
        // on, onGameStage hides it again.
        if (isPrepared && stage == "waiting") {
            mIvSeatPrepared.visibility = View.VISIBLE
        } else {
            mIvSeatPrepared.visibility = View.GONE
        }
    }

    /**
     * 更新是否说话
     */
    internal fun updateSpeakingStatus(isSpeaking: Boolean) {
        mGuessSongRoomHolderSeatSpeak.setIsSpeaking(isSpeaking)
    }

    /**
     * 更新麦状态
     */
    internal fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean, display: Boolean) {
        // display false (an empty seat) removes the icon. A forbidden or closed mic shows the off
        // icon at alpha 127, about half opacity. Otherwise the on icon is shown at full alpha.
        var drawableMic: Drawable? = if (display) {
            ContextCompat.getDrawable(mItvChatRoomHolderSeatMic.context, if (isForbidden || isClosed) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36)
        } else {
            null
        }

        if (drawableMic != null) {
            drawableMic.setBounds(0, 0, DipPxConversion.dip2px(12.0f), DipPxConversion.dip2px(12.0f))
            // mutate() gives this drawable its own state, so the alpha change does not reach other
            // drawables loaded from the same resource.
            drawableMic.mutate()
            drawableMic.alpha = if (isForbidden || isClosed) 127 else 255
        }
        mItvChatRoomHolderSeatMic.setCompoundDrawables(null, null, drawableMic, null)
    }

    /**
     * Re-applies the owner status only when the stage changes, so the prepared marker follows the
     * stage.
     */
    fun onGameStage(stage: String) {
        if (this.stage != stage) {
            this.stage = stage
            if (bindingMember != null) {
                updateOwnerStatus(bindingMember!!.isOwner, bindingMember!!.isPrepared, bindingMember!!.isAdmin)
            } else {
                updateOwnerStatus(false, false, false)
            }
        }
    }

    /**
     * Returns the waiting icon for callers to use as an anchor.
     */
    fun getPopupHintView(): View {
        return mPavChatRoomHolderSeatAvatarWaiting
    }

    fun getItvGuessSongSeatFollowTag(): Any? {
        return mItvGuessSongSeatFollow.tag
    }

    /**
     * 更新黑名单状态
     */
    internal fun updateBlacklistStatus(inBlacklist: Boolean) {
        // GONE, so the blacklist badge takes no layout space when it is hidden.
        mPavGuessSongInBlacklist.visibility = if (inBlacklist) View.VISIBLE else View.GONE
    }


    /**
     * 获取用户头像动画ANIM
     */
    private var mAvatarToggleAnim: AnimatorSet? = null

    /**
     * 进场提示动画
     */
    private var mIntoMicAnimator: Animator? = null

    /**
     * 执行动画
     *
     * @param inOrOut true，表示进入座位，false，表示退出座位
     */
    private fun doAnime(inOrOut: Boolean) {
        // The previous set is cancelled first, so two sets never animate the same views at once.
        mAvatarToggleAnim?.cancel()
        mAvatarToggleAnim = AnimatorSet()

        // Enter: the avatar grows from 0 through 1.1 to 1 and fades in, while the sofa fades out
        // and the mic label fades in, all over 280 ms.
        if (inOrOut) {
            // The start values are set explicitly, so the animation always begins from a known
            // state whatever was shown before.
            mPavChatRoomHolderSeatAvatar.scaleX = 0f
            mPavChatRoomHolderSeatAvatar.scaleY = 0f
            mPavChatRoomHolderSeatAvatar.alpha = 0f
            mPavChatRoomHolderSeatAvatarWaiting.alpha = 1f
            val carrier0 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
            val carrier1 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
            val animAtar = ObjectAnimator.ofPropertyValuesHolder(mPavChatRoomHolderSeatAvatar, carrier0, carrier1).apply {
                duration = 280
            }
            val animLoadAvatar = ObjectAnimator.ofFloat(mPavChatRoomHolderSeatAvatar, "alpha", 0f, 1f).apply {
                duration = 280
            }
            val animSofa = ObjectAnimator.ofFloat(mPavChatRoomHolderSeatAvatarWaiting, "alpha", 1f, 0f).apply {
                duration = 280
            }
            val animMic = ObjectAnimator.ofFloat(mItvChatRoomHolderSeatMic, "alpha", 0f, 1f).apply {
                duration = 280
            }
            mAvatarToggleAnim!!.play(animAtar).with(animLoadAvatar).with(animSofa).with(animMic)
        } else {
            // Leave: the avatar shrinks to 0.4 and fades out over 120 ms. After a 120 ms delay the
            // waiting icon scales from 0.8 to 1 and fades in over 80 ms, so the exit ends at 200
            // ms. The mic label fades in over 180 ms.
            mPavChatRoomHolderSeatAvatar.scaleX = 1f
            mPavChatRoomHolderSeatAvatar.scaleY = 1f
            mPavChatRoomHolderSeatAvatar.alpha = 1f
            mPavChatRoomHolderSeatAvatarWaiting.alpha = 0f

            val carrier02 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f)
            val carrier12 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f)
            val animAtar02 = ObjectAnimator.ofPropertyValuesHolder(mPavChatRoomHolderSeatAvatar, carrier02, carrier12).apply {
                duration = 120
            }
            val carrier0 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f)
            val carrier1 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f)
            val animAtar = ObjectAnimator.ofPropertyValuesHolder(mPavChatRoomHolderSeatAvatar, carrier0, carrier1).apply {
                duration = 120
            }
            val animLoadAvatar = ObjectAnimator.ofFloat(mPavChatRoomHolderSeatAvatar, "alpha", 1f, 0f).apply {
                duration = 120
            }

            val carrierAdd0 = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f)
            val carrierAdd1 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f)
            val animAdd = ObjectAnimator.ofPropertyValuesHolder(mPavChatRoomHolderSeatAvatarWaiting, carrierAdd0, carrierAdd1).apply {
                startDelay = 120
                duration = 80
            }
            val animMic = ObjectAnimator.ofFloat(mItvChatRoomHolderSeatMic, "alpha", 0f, 1f).apply {
                duration = 180
            }

            val animSofa = ObjectAnimator.ofFloat(mPavChatRoomHolderSeatAvatarWaiting, "alpha", 0f, 1f).apply {
                startDelay = 120
                duration = 80
            }

            mAvatarToggleAnim!!.play(animAtar02).with(animAtar).with(animLoadAvatar).with(animMic).with(animAdd).with(animSofa)
        }
        mAvatarToggleAnim!!.start()
    }


    /**
     * 逐个反订阅事件
     */
    private fun unsubscribe() {
        // Unbinds each subscription and removes it through the iterator, leaving the queue empty
        // for the next bind.
        val it = mSubscriptions.iterator()
        while (it.hasNext()) {
            val clickSubscription = it.next()
            if (clickSubscription != null) {
                clickSubscription.unbind()
            }
            it.remove()
        }
    }


    /** ——————————————————————————————抢手相关———————————————————————————————— */

    /**
     * 当前正在显示抢手动画的用户
     */
    private var currentGrabUser: GuessSongGrabUserEntity? = null

    /**
     * 更新当前抢手用户
     */
    fun onHideHands(user: GuessSongGrabUserEntity?) {
        // The entry is compared with equals. A null user clears the marker, and the marker is only
        // re-evaluated, with animation, when the entry changes.
        if (currentGrabUser != user) {
            currentGrabUser = user
            refreshGrabHandsDisplayStatus(true)
        }
    }

    /**
     * 是否显示抢手及是否播放动画
     */
    private fun refreshGrabHandsDisplayStatus(playAnimator: Boolean) {
        // Four cases. No grab user hides the marker. If the bound member is the grab user and
        // still in the seat, the marker slides in. If the grab user's seatNo equals this one-based
        // seat, the marker shows without animation. In every other case it is hidden.
        if (currentGrabUser == null) {
            mItvGuessSongSeatGrab.visibility = View.GONE
        } else if (bindingMember != null && bindingMember!!.userId == currentGrabUser?.userId ?: -1 && currentGrabUser?.isInSeat ?: false) {
            mItvGuessSongSeatGrab.visibility = View.VISIBLE
            mItvGuessSongSeatGrab.alpha = 0f
            val seatNo = if (bindingMember != null) bindingMember!!.seatNo else -1
            if (seatNo != -1) {
                // A duration of 0 jumps straight to the final position. The blue team slides in
                // from one marker width to the left and the red team from the right. A seat in
                // neither team leaves the marker visible at alpha 0.
                val duration = if (playAnimator) 250L else 0L
                if (VoiceChatRoomConfig.isBlueTeam(seatNo)) {
                    ObjectAnimator.ofPropertyValuesHolder(
                            mItvGuessSongSeatGrab,
                            PropertyValuesHolder.ofFloat("translationX", -mItvGuessSongSeatGrab.width * 1.0f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
                        this.duration = duration
                    }.start()
                } else if (VoiceChatRoomConfig.isRedTeam(seatNo)) {
                    ObjectAnimator.ofPropertyValuesHolder(
                            mItvGuessSongSeatGrab,
                            PropertyValuesHolder.ofFloat("translationX", mItvGuessSongSeatGrab.width * 1.0f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
                        this.duration = duration
                    }.start()
                }
            }
        } else if (currentGrabUser?.seatNo == seatIndex + 1) {
            currentGrabUser?.isInSeat = false
            mItvGuessSongSeatGrab.visibility = View.VISIBLE
            mItvGuessSongSeatGrab.translationX = 0f
            mItvGuessSongSeatGrab.alpha = 1f
        } else {
            mItvGuessSongSeatGrab.visibility = View.GONE
        }
    }

    /**
     * For each non-null member, copies the current seatNo into the matching score entry and grab
     * entry while they are still marked in seat. Later display refreshes then find these entries
     * at the member's new seat.
     */
    fun refreshGrabAndScoreChangeUserInformation(members: Array<VoiceChatRoomMemberEntity?>) {
        val scoreChangeUsers = this.scoreChangeUser
        val grabUsers = this.currentGrabUser
        members.forEach { item ->
            item?.let { i ->
                scoreChangeUsers?.let { us ->
                    us.get(i.userId, null)?.let { u ->
                        if (u.isInSeat) {
                            u.seatNo = i.seatNo
                        }
                    }
                }
                grabUsers?.let { g ->
                    if (g.userId == i.userId && g.isInSeat) {
                        g.seatNo = i.seatNo
                    }
                }
            }
        }
    }
    /** ——————————————————————————————抢手相关———————————————————————————————— */


    /** ——————————————————————————————游戏得分变化相关———————————————————————————————— */

    /**
     * 当前正在播放动画的所有分数变化用户
     */
    private var scoreChangeUser: SparseArray<GuessSongScoreStatisticEntity>? = null
    /**
     * 动画执行到了什么时候
     */
    private var scoreChangeAnimEndTimeMillis: Long = 0
    /**
     * 分数动画执行器
     */
    private var scoreAnimator: AnimatorSet? = null
    /**
     * The score entry whose label animation is running. It stops the same entry from being
     * restarted, and it is cleared when that animation ends.
     */
    private var playingScoreStatistic: GuessSongScoreStatisticEntity? = null

    /**
     * 开始播放分数变化动画
     */
    fun onScoreChange(users: SparseArray<GuessSongScoreStatisticEntity>) {
        // Every seat handling this map shares one window of 3000 ms from now. For example, a seat
        // refreshed 1200 ms later only gets the remaining 1800 ms.
        scoreChangeUser = users
        scoreChangeAnimEndTimeMillis = System.currentTimeMillis() + 3000
        onScoreChangeDisplayStatus(true)
    }

    fun onScoreChangeDisplayStatus(playFadeInAnimation: Boolean) {
        var isPlaying = true
        // No score data hides the label, background and follow guide.
        if (scoreChangeUser == null || scoreChangeUser?.size() == 0) {
            scoreAnimator?.end()
            mPavGuessSongSeatScore.visibility = View.GONE
            mClGuessSongSeatBg.background = null
            hideFollowGuideView()
        } else if (bindingMember == null || scoreChangeUser?.get(bindingMember!!.userId, null) == null) {
            // The bound member has no entry, or the seat is empty. The search then looks for an
            // entry of a departed user whose seatNo is this seat. If none is found, the background
            // is cleared and the label is stopped below.
            isPlaying = processNotInSeatScoreChangedAnimation(scoreChangeUser ?: return, playFadeInAnimation)
            if (!isPlaying) {
                mClGuessSongSeatBg.background = null
            }
            hideFollowGuideView()
        } else {
            // The member's entry pins its seatNo to this seat and plays both the label and the
            // answered animation. An entry already marked out of seat only hides the guide.
            scoreChangeUser?.get(bindingMember!!.userId, null)?.let {
                if (it.isInSeat) {
                    it.seatNo = seatIndex + 1
                    playScoreChangedAnimation(it, playFadeInAnimation)
                    playAnsweredAnimation(it)
                } else {
                    hideFollowGuideView()
                }
            }
        }

        // isPlaying only becomes false in the second branch, when no entry matched this seat.
        if (!isPlaying) {
            scoreAnimator?.end()
            mPavGuessSongSeatScore.visibility = View.GONE
        }
    }

    /**
     * 处理不在座位上的用户分数变化动画
     */
    private fun processNotInSeatScoreChangedAnimation(users: SparseArray<GuessSongScoreStatisticEntity>, switchBinding: Boolean): Boolean {
        // A linear scan where the first entry with this seat number wins. It is marked out of
        // seat, so the display refreshes treat it as belonging to the seat, not to a member.
        val iter = users.valueIterator()
        while (iter.hasNext()) {
            val score = iter.next()
            if (score.seatNo == seatIndex + 1) {
                score.isInSeat = false
                playScoreChangedAnimation(score, switchBinding)
                hideFollowGuideView()
                return true
            }
        }
        return false
    }

    /**
     * 轮到时渐变色
     */
    fun playShowRadiusNone(seatNo: Int?) {
        // A null seat clears the background and drops the whole score map, so the next display
        // refresh takes the empty branch.
        if (seatNo == null) {
            mClGuessSongSeatBg.background = null
            scoreChangeUser = null
        } else {
            val context = mClGuessSongSeatBg.context
            // A gradient from the team's translucent colour to transparent: left to right for the
            // blue team, right to left otherwise.
            val drawable = if (VoiceChatRoomConfig.isBlueTeam(seatNo))
                GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(ContextCompat.getColor(context, R.color.color_95bfff_50), transparent))
            else
                GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(ContextCompat.getColor(context, R.color.color_ffb4dd_50), transparent))

            // GradientDrawable radii run in x/y pairs for the top-left, top-right, bottom-right
            // and bottom-left corners. Seats 3 and 6 round their bottom corners by 15dp, seats 1
            // and 4 their top corners, and other seats stay square.
            when (seatNo) {
                6, 3 -> drawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, DipPxConversion.dip2px(15.0f).toFloat(), DipPxConversion.dip2px(15.0f).toFloat(), DipPxConversion.dip2px(15.0f).toFloat(), DipPxConversion.dip2px(15.0f).toFloat())
                1, 4 -> drawable.cornerRadii = floatArrayOf(DipPxConversion.dip2px(15.0f).toFloat(), DipPxConversion.dip2px(15.0f).toFloat(), DipPxConversion.dip2px(15.0f).toFloat(), DipPxConversion.dip2px(15.0f).toFloat(), 0f, 0f, 0f, 0f)
            }
            mClGuessSongSeatBg.background = drawable
        }
    }

    /**
     * 播放分数变化动画
     * @param playFadeInAnimation true，播放渐入动画。false，不播放
     */
    private fun playScoreChangedAnimation(scoreStatistic: GuessSongScoreStatisticEntity, playFadeInAnimation: Boolean) {
        // Repeated refreshes for the entry already animating return here, so the fade is not
        // restarted.
        if (playingScoreStatistic == scoreStatistic) return
        // Only a positive score highlights the seat background.
        if (scoreStatistic.score > 0) {
            playShowRadiusNone(scoreStatistic.seatNo)
        }
        // The time left in the shared window. For example, with 2500 ms left the fade-out starts
        // at 1500 ms and lasts 1000 ms. With 600 ms left it starts at once and lasts 600 ms. With
        // 100 ms or less nothing is played.
        val duration = (scoreChangeAnimEndTimeMillis - System.currentTimeMillis())
        if (duration > 100) {
            // Listeners are removed before cancel, so the old set's end callback cannot hide the
            // label that is about to be shown.
            scoreAnimator?.removeAllListeners()
            scoreAnimator?.cancel()
            // A negative score keeps its own minus sign. Zero and positive scores get a "+", so
            // zero shows as "+0".
            mPavGuessSongSeatScore.text = if (scoreStatistic.score < 0) scoreStatistic.score.toString() else "+${scoreStatistic.score}"
            var animators: MutableList<Animator>? = null
            if (playFadeInAnimation) {
                if (animators == null)  animators = ArrayList()
                // The fade-in slides the label up by the height of the waiting icon while it fades
                // in over 833 ms. It runs in the same set as the delayed fade-out.
                animators.add(ObjectAnimator.ofPropertyValuesHolder(
                        mPavGuessSongSeatScore,
                        PropertyValuesHolder.ofFloat("translationY", mPavChatRoomHolderSeatAvatarWaiting.height * 1.0f, 0f),
                        PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                ).apply {
                    this.duration = 833
                })
            } else {
                // Without a fade-in, the label is placed visible and at rest, and only the
                // fade-out runs.
                mPavGuessSongSeatScore.visibility = View.VISIBLE
                mPavGuessSongSeatScore.alpha = 1f
                mPavGuessSongSeatScore.translationY = 0f
            }

            if (animators == null) {
                animators = ArrayList()
            }
            animators.add(ObjectAnimator.ofPropertyValuesHolder(
                    mPavGuessSongSeatScore,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
            ).apply {
                this.startDelay = 0L.coerceAtLeast(duration - 1000)
                this.duration = 1000L.coerceAtMost(duration)
            })

            playingScoreStatistic = scoreStatistic
            scoreAnimator = AnimatorSet()
            scoreAnimator!!.playTogether(animators)
            // The identity check against scoreAnimator keeps a replaced set from changing state
            // that now belongs to the newer one. The end callback always hides the label.
            scoreAnimator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    if (animation == scoreAnimator) {
                        mPavGuessSongSeatScore.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    if (animation == scoreAnimator) {
                        scoreAnimator = null
                        playingScoreStatistic = null
                    }
                    mPavGuessSongSeatScore.visibility = View.GONE
                }
            })

            scoreAnimator!!.start()
        }
    }

    /**
     * 显示答对动画、关注动画
     */
    private fun playAnsweredAnimation(scoreStatistic: GuessSongScoreStatisticEntity) {
        // The animators are stored on the score entry, not in this holder. When the entry is shown
        // by another holder, or refreshed, the same animator is retargeted to this seat's views. A
        // running one restarts at its current fraction. One that has already run is ended on the
        // new target, which applies its final values.
        if (scoreStatistic.score > 0) {
            mItvGuessSongSeatAnswer.visibility = View.VISIBLE
            mItvGuessSongSeatAnswer.alpha = 0f
            mItvGuessSongSeatAnswer.rotationY = 0f
            // Seats 1 to 3 slide the badge in from the left and the other seats from the right.
            val offset = if (scoreStatistic.seatNo < 4) {
                -mItvGuessSongSeatAnswer.width.toFloat()
            } else {
                mItvGuessSongSeatAnswer.width.toFloat()
            }

            if (scoreStatistic.answeredShowAnim == null) {
                scoreStatistic.answeredShowAnim = ObjectAnimator.ofPropertyValuesHolder(
                        mItvGuessSongSeatAnswer,
                        PropertyValuesHolder.ofFloat("translationX", offset, 0f),
                        PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f, 1f)).apply {
                    duration = 250
                    interpolator = DecelerateInterpolator()
                    start()
                }
            } else {
                scoreStatistic.answeredShowAnim?.let {
                    if (it.isStarted) {
                        val fraction = it.animatedFraction
                        it.end()
                        it.setTarget(mItvGuessSongSeatAnswer)
                        it.start()
                        it.setCurrentFraction(fraction)
                    } else {
                        it.setTarget(mItvGuessSongSeatAnswer)
                        it.end()
                    }
                }
            }

            // Follow guide: at 2750 ms the answer badge flips away (rotationY 0 to 90) while the
            // follow button flips in (90 to 0), each over 250 ms. From 3000 ms the button pulses
            // between scale 1 and 1.1 once a second without end.
            if (scoreStatistic.showFollowGuide) {
                if (scoreStatistic.answeredHideAnim == null) {
                    val carrier0 = PropertyValuesHolder.ofFloat("rotationY", 0f, 90f)
                    val carrier1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                    scoreStatistic.answeredHideAnim = ObjectAnimator.ofPropertyValuesHolder(mItvGuessSongSeatAnswer, carrier0, carrier1).apply {
                        duration = 250
                        startDelay = 2750
                        interpolator = LinearInterpolator()
                        start()
                    }
                } else {
                    scoreStatistic.answeredHideAnim?.let {
                        if (it.isStarted) {
                            val fraction = it.animatedFraction
                            it.end()
                            it.setTarget(mItvGuessSongSeatAnswer)
                            it.start()
                            it.setCurrentFraction(fraction)
                        } else {
                            it.setTarget(mItvGuessSongSeatAnswer)
                            it.end()
                        }
                    }
                }
                // Clicks are only wired while the guide is shown. The else branch removes them.
                mItvGuessSongSeatFollow.setOnClickListener(mOnBaseClickListener)
                mItvGuessSongSeatFollow.alpha = 0f
                mItvGuessSongSeatFollow.rotationY = 90f
                mItvGuessSongSeatFollow.visibility = View.VISIBLE
                if (scoreStatistic.followAnimatorShow == null) {
                    val carrier0 = PropertyValuesHolder.ofFloat("rotationY", 90f, 0f)
                    val carrier1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                    scoreStatistic.followAnimatorShow = ObjectAnimator.ofPropertyValuesHolder(mItvGuessSongSeatFollow, carrier0, carrier1).apply {
                        duration = 250
                        startDelay = 2750
                        interpolator = LinearInterpolator()
                        start()
                    }
                } else {
                    scoreStatistic.followAnimatorShow?.let {
                        if (it.isStarted) {
                            val fraction = it.animatedFraction
                            it.end()
                            it.setTarget(mItvGuessSongSeatFollow)
                            it.start()
                            it.setCurrentFraction(fraction)
                        } else {
                            it.setTarget(mItvGuessSongSeatFollow)
                            it.end()
                        }
                    }
                }
                if (scoreStatistic.followAnimatorScale == null) {
                    val carrierAdd0 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f)
                    val carrierAdd1 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)
                    scoreStatistic.followAnimatorScale = ObjectAnimator.ofPropertyValuesHolder(mItvGuessSongSeatFollow, carrierAdd0, carrierAdd1).apply {
                        duration = 1000
                        startDelay = 3000
                        interpolator = LinearInterpolator()
                        repeatCount = ObjectAnimator.INFINITE
                        start()
                    }
                } else {
                    scoreStatistic.followAnimatorScale?.let {
                        if (it.isStarted) {
                            val fraction = it.animatedFraction
                            it.end()
                            it.setTarget(mItvGuessSongSeatFollow)
                            it.start()
                            it.setCurrentFraction(fraction)
                        } else {
                            it.setTarget(mItvGuessSongSeatFollow)
                            it.end()
                        }
                    }
                }
            } else {
                mItvGuessSongSeatFollow.setOnClickListener(null)
            }
        } else {
            hideFollowGuideView()
        }
    }

    /**
     * 收到抢麦用户信息
     */
    fun onReceivedGuessSongSeizeUsers(users: Array<GuessSongSeatEntity>?, leftShowTimeMs: Long) {
        // Each entry matching the bound member shows the mic-grab marker for leftShowTimeMs. A
        // bare ValueAnimator serves as the timer, and its end hides the marker.
        users?.forEach {
            if (bindingMember != null && it.userId() == bindingMember!!.userId) {
                mItvGuessSongSeatMicGrab.visibility = View.VISIBLE
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = leftShowTimeMs
                animator.start()
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mItvGuessSongSeatMicGrab.visibility = View.GONE
                    }
                })
            }
        }
    }

    /**
     * 获取头像中心在屏幕上的位置
     */
    fun getRootViewLocation(location: IntArray) {
        // Writes the avatar's screen centre into the caller's array, which must hold at least two
        // ints.
        mPavChatRoomHolderSeatAvatar.getLocationOnScreen(location)
        location[0] += mPavChatRoomHolderSeatAvatar.width / 2
        location[1] += mPavChatRoomHolderSeatAvatar.height / 2
    }

    /**
     * 寻找头像的位置，并写入RectF
     */
    fun findSeatRectF(rectF: RectF) {
        // Fills the rect with the inner avatar view's screen bounds.
        val avatarView = mPavChatRoomHolderSeatAvatar.avatarView
        val location = IntArray(2)
        avatarView.getLocationOnScreen(location)
        rectF.left = location[0].toFloat()
        rectF.right = rectF.left + avatarView.width
        rectF.top = location[1].toFloat()
        rectF.bottom = rectF.top + avatarView.height
    }

    fun getPendantAvatarView(): PendantAvatarView {
        return mPavChatRoomHolderSeatAvatar
    }

    fun getAvatarViewSize(): IntArray {
        val avatarView = mPavChatRoomHolderSeatAvatar.avatarView
        // Measured sizes, which stay 0 until the view has been measured.
        return intArrayOf(avatarView.measuredWidth, avatarView.measuredHeight)
    }

    fun showIntoMicHint(parent: ViewGroup?) {
        // Only one hint popup per seat is kept. Any existing one is dismissed before a new one is
        // shown.
        if (mIntoMicHint != null) {
            mIntoMicHint!!.dismiss()
        }
        // The popup is given the one-based seat number and the Space view as its anchor.
        val popup = GuessSongIntoMicHintPopup(seatIndex + 1, mPavChatRoomHolderSeatAvatarWaitingSpace, parent)
        popup.setOnDismissListener(mIntoSeatHintListener)
        popup.show(LayoutInflater.from(mPavChatRoomHolderSeatAvatarWaitingSpace.context))
        startIntoMicHintAnim()
        mIntoMicHint = popup
    }

    fun dismissIntoMicHint() {
        mIntoMicHint?.dismiss()
        mIntoMicHint = null
    }

    private fun startIntoMicHintAnim() {
        // A single pulse of the waiting icon, from 1 to 1.2 and back, after a 500 ms delay.
        mIntoMicAnimator = ObjectAnimator.ofPropertyValuesHolder(mPavChatRoomHolderSeatAvatarWaiting,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f))
        mIntoMicAnimator!!.apply {
            duration = 1000
            startDelay = 500
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    private var mIntoMicHint: GuessSongIntoMicHintPopup? = null
    /**
     * Only clears state when the dismissed popup is still the current one, so a stale popup's
     * dismiss leaves the current hint and its animation alone.
     */
    private val mIntoSeatHintListener by lazy {
        object : GuessSongIntoMicHintPopup.OnDismissListener {
            override fun onDismiss(popup: GuessSongIntoMicHintPopup) {
                if (popup == mIntoMicHint) {
                    mIntoMicHint = null
                    stopIntoMicHintAnim()
                }
            }
        }
    }

    private fun stopIntoMicHintAnim() {
        // end() moves the waiting icon to its final scale, which is 1, before the reference is
        // dropped.
        mIntoMicAnimator?.end()
        mIntoMicAnimator = null
    }

    /**
     * Null until the first update. bind() and updateMicPermission compare it with FreeWheat.
     */
    private var mMicPermission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum? = null
    fun updateMicPermission(permission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum) {
        if (mMicPermission != permission) {
            mMicPermission = permission
            // Switching to FreeWheat while the seat is locked closes any open hint.
            if (lockSeat && permission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
                dismissIntoMicHint()
            }
        }
    }

    fun hideFollowGuideView() {
        // The answer badge stays INVISIBLE, keeping its layout space, while the follow button is
        // removed with GONE.
        mItvGuessSongSeatAnswer.visibility = View.INVISIBLE
        mItvGuessSongSeatFollow.visibility = View.GONE
    }
}
