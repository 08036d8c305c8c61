/*
 * Drives one seat on a voice chat room screen: the avatar with its pendant, the nickname, a seat
 * label with a microphone icon, and a speaking indicator. bind switches the seat to a member or to
 * empty. For a member it first drops the previous member's subscriptions, then registers new ones
 * on the entity through one shared Binder. The internal update methods each redraw a single part
 * of the seat. A ChatRoomMemberHolderListener supplies the label text, label background, border
 * color and empty-seat image, and it receives avatar clicks. Switching between empty and occupied
 * can run a short animation, and any earlier animation is ended first.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.RectF
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

/**
 * Each instance owns the views of one seat, which are passed in from outside; seatIndex is
 * forwarded unchanged to every listener call so the listener can tell seats apart.
 */
class ChatRoomChatModeMemberHolder(
    val seatIndex: Int,
    private val mAvatarDisplayOptions: DisplayImageOptions?,
    private val mGssvChatRoomHolderSeatSpeak: GuessWordSeatSpeakingView,
    private val mPavChatRoomHolderSeatAvatar: PendantAvatarView,
    private val mPavChatRoomHolderSeatAvatarWaiting: ImageView,
    private val mItvChatRoomHolderSeatNickname: NicknameView,
    private val mItvChatRoomHolderSeatMic: BaseTextView,
    private val mListener: ChatRoomMemberHolderListener?
) {


    /**
     * Created once per holder on first use and passed to every member.bind call, so all
     * subscriptions of this seat share it.
     */
    private val mBinder by lazy {
        Binder(this)
    }

    /**
     * Holds the subscriptions returned by member.bind for the current member; unsubscribe unbinds
     * and empties it before a different member is bound.
     */
    private val mSubscriptions: LinkedBlockingQueue<DataBindingSubscription?> by lazy {
        LinkedBlockingQueue<DataBindingSubscription?>()
    }

    /**
     * Reads bindingMember and lockSeat when the click happens, not when the listener is built, so
     * the listener gets the seat's current state; with no listener a click does nothing.
     */
    private val mOnBaseClickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                mListener?.onSeatClicked(seatIndex, bindingMember, lockSeat)
            }
        }
    }


    /**
     * The last toggle animation; doAnime ends it before building a new one so the two sets do not
     * overlap on the same views.
     */
    private var mAvatarToggleAnim: AnimatorSet? = null


    /**
     * The member last passed to bind, compared with equals to decide whether to rebind.
     */
    private var bindingMember: VoiceChatRoomMemberEntity? = null
    /**
     * Set only when the member changes in bind and read by updateBaseInformation, so later redraws
     * for the same member reuse that choice.
     */
    private var shouldDoAnimation = false
    /**
     * Updated on every bind call, even when the member is unchanged.
     */
    private var lockSeat = false

    /**
     * Shows the empty-seat look right away; shouldDoAnimation is still false here, so the static
     * branch runs instead of an animation.
     */
    init {
        mPavChatRoomHolderSeatAvatar.bringMongoliaTextToFront()
        mPavChatRoomHolderSeatAvatar.setOnClickListener(mOnBaseClickListener)
        updateBaseInformation(null)
    }

    /**
     * A new binding happens when nothing is bound yet or the member differs by equals; an equal
     * member only refreshes lockSeat. Example: bind(a, true, false) then bind(a, false, true)
     * keeps a's subscriptions and the first animation flag, and only changes what a later click
     * reports. While bindingMember is null, every bind(null, ...) runs the empty path again.
     */
    fun bind(member: VoiceChatRoomMemberEntity?, anime: Boolean, lock: Boolean) {

        lockSeat = lock

        if (bindingMember == null || bindingMember != member) {
            // Unbinds the old member's subscriptions first so they stop updating this seat.
            unsubscribe()
            bindingMember = member

            shouldDoAnimation = anime

            // Resets every part to the empty state; updateOfflineStatus with 1 only hides the
            // reconnecting overlay, which the previous calls already did.
            if (member == null) {
                updateBaseInformation(null)
                updatePendant(null)
                updateOfflineStatus(1, false)
                updateOwnerStatus(false, false)
                updateSpeakingStatus(false)
                showOrHideReconnectingView(false)
            } else {
                // Registers the member under keys 1 to 9 and 11 with the shared binder; each
                // returned subscription is queued so unsubscribe can release it.
                mSubscriptions.offer(member.bind(
                    1,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    2,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    3,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    4,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    5,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    6,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    7,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    8,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    9,
                    mBinder,
                    true
                ))
                mSubscriptions.offer(member.bind(
                    11,
                    mBinder,
                    true
                ))
            }
        }


    }


    /**
     * 基本信息更新
     */
    internal fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        // Empty seat: default avatar, transparent border, no nickname or mic icon, and a label and
        // waiting image from the listener; without a listener the label text is null and the
        // resources fall back to 0.
        if (user == null) {
            //默认头像
            mPavChatRoomHolderSeatAvatar.displayAvatarByCustomOptions(null, null)
            //边框颜色
            mPavChatRoomHolderSeatAvatar.setStrokeColor(
                ContextCompat.getColor(
                    mPavChatRoomHolderSeatAvatar.context,
                    R.color.transparent
                )
            )
            //昵称
            mItvChatRoomHolderSeatNickname.visibility = View.GONE
            //座位号
            mItvChatRoomHolderSeatMic.text =
                mListener?.provideSeatNoDisplayText(seatIndex, false, false)
            // With no listener the fallback of 0 clears the background.
            mItvChatRoomHolderSeatMic.setBackgroundResource(
                mListener?.provideSeatNoDisplayBgRes(
                    seatIndex,
                    false,
                    false
                ) ?: 0
            )

            //设置麦克风状态
            mItvChatRoomHolderSeatMic.setCompoundDrawables(null, null, null, null)

            //断线重连状态
            showOrHideReconnectingView(false)
            //设置待加入的头像为加号
            mPavChatRoomHolderSeatAvatarWaiting.setImageResource(
                mListener?.provideSeatEmptyWaitingRes(
                    seatIndex,
                    lockSeat
                ) ?: 0
            )
            // When animating, doAnime(false) sets its own start values; otherwise the end state is
            // applied directly, with the waiting image opaque at full size, the avatar hidden and
            // the label shown.
            if (shouldDoAnimation) {
                doAnime(false)
            } else {
                //显示加号
                mPavChatRoomHolderSeatAvatarWaiting.alpha = 1f
                mPavChatRoomHolderSeatAvatarWaiting.scaleX = 1f
                mPavChatRoomHolderSeatAvatarWaiting.scaleY = 1f
                //隐藏头像
                mPavChatRoomHolderSeatAvatar.alpha = 0f
                //显示座位号
                mItvChatRoomHolderSeatMic.alpha = 1f
            }
            //隐藏说话状态
            mGssvChatRoomHolderSeatSpeak.visibility = View.INVISIBLE
        } else {
            //边框颜色
            mPavChatRoomHolderSeatAvatar.setStrokeColor(
                ContextCompat.getColor(
                    mPavChatRoomHolderSeatAvatar.context,
                    mListener?.provideSeatMemberBorderColor(
                        seatIndex
                    ) ?: R.color.white
                )
            )
            //头像
            mPavChatRoomHolderSeatAvatar.displayAvatarByCustomOptions(
                user.portrait,
                mAvatarDisplayOptions
            )
            //昵称
            mItvChatRoomHolderSeatNickname.visibility = View.VISIBLE
            mItvChatRoomHolderSeatNickname.setNickname(user)
            //麦克风状态
            val micDrawable = ContextCompat.getDrawable(
                mItvChatRoomHolderSeatMic.context,
                if (user.isForbiddenVoice or user.isCloseVoice)
                    R.drawable.public_icn_micoff_white_36
                else
                    R.drawable.public_icn_micon_white_36
            )
            // Bounds are required because setCompoundDrawables draws with the drawable's own
            // bounds, here 12dp square. mutate keeps the alpha change from reaching other
            // drawables loaded from the same resource. An alpha of 127 is about half of the full
            // 255 and dims the icon when voice is forbidden or closed.
            micDrawable?.let {
                it.setBounds(0, 0, DipPxConversion.dip2px(12f), DipPxConversion.dip2px(12f))
                it.mutate()
                it.alpha = if (user.isForbiddenVoice or user.isCloseVoice) 127 else 255
            }
            mItvChatRoomHolderSeatMic.setCompoundDrawables(null, null, micDrawable, null)

            //更新房主状态
            updateOwnerStatus(user.isOwner, user.isAdmin)

            // 状态 3 表示断线重连中
            if (user.state == 3) {
                showOrHideReconnectingView(true)
            } else {
                showOrHideReconnectingView(false)
            }

            // Same choice as the empty branch, but doAnime(true) grows the avatar in; the static
            // path resets the scale to 1 because the out animation leaves the avatar at 0.4.
            if (shouldDoAnimation) {
                doAnime(true)
            } else {
                //隐藏加号
                mPavChatRoomHolderSeatAvatarWaiting.alpha = 0f
                //显示头像
                mPavChatRoomHolderSeatAvatar.alpha = 1f
                mPavChatRoomHolderSeatAvatar.scaleX = 1f
                mPavChatRoomHolderSeatAvatar.scaleY = 1f
                //显示座位号
                mItvChatRoomHolderSeatMic.alpha = 1f
            }

            //显示说话状态
            mGssvChatRoomHolderSeatSpeak.visibility = View.VISIBLE
        }
    }

    /**
     * 头像框
     */
    internal fun updatePendant(pendantUrl: String?) {
        // Passes the url straight through; bind passes null to clear the pendant of an empty seat.
        mPavChatRoomHolderSeatAvatar.displayPendant(pendantUrl)
    }

    /**
     * 离线
     */
    internal fun updateOfflineStatus(@GuessWordMemberState state: Int, isActor: Boolean) {
        // State 1 only hides the overlay, state 2 turns the seat empty and hides the overlay, and
        // any other value shows it.
        when (state) {
            1 -> showOrHideReconnectingView(false)
            2 -> {
                updateBaseInformation(null)
                showOrHideReconnectingView(false)
            }
            else -> showOrHideReconnectingView(true)
        }
    }

    /**
     * 显示断线重连状态的View
     */
    private fun showOrHideReconnectingView(isShow: Boolean) {
        // Showing it puts up the overlay text and sets the avatar and pendant to half opacity;
        // hiding it removes all overlays and restores full opacity.
        if (isShow) {
            mPavChatRoomHolderSeatAvatar.showTextMongolia()
            mPavChatRoomHolderSeatAvatar.setAvatarAndPendantAlpha(0.5f)
        } else {
            mPavChatRoomHolderSeatAvatar.hideAllMongolia()
            mPavChatRoomHolderSeatAvatar.setAvatarAndPendantAlpha(1.0f)
        }
    }

    /**
     * 房主状态
     */
    internal fun updateOwnerStatus(isOwner: Boolean, isAdmin: Boolean) {
        // Overwrites the label text and background that updateBaseInformation set, so the listener
        // can mark owner or admin seats; a missing listener gives null text and background 0.
        mItvChatRoomHolderSeatMic.text =
            mListener?.provideSeatNoDisplayText(seatIndex, isOwner, isAdmin)
        mItvChatRoomHolderSeatMic.setBackgroundResource(
            mListener?.provideSeatNoDisplayBgRes(
                seatIndex,
                isOwner,
                isAdmin
            ) ?: 0
        )
    }

    /**
     * 说话
     */
    internal fun updateSpeakingStatus(isSpeaking: Boolean) {
        mGssvChatRoomHolderSeatSpeak.setIsSpeaking(isSpeaking)
    }

    /**
     * 麦克风状态
     */
    internal fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean) {
        // Uses the same icon rule as the member branch of updateBaseInformation so the mic can
        // change without a full redraw: the off icon at alpha 127 if either flag is set, otherwise
        // the on icon at 255.
        val micDrawable = ContextCompat.getDrawable(
            mItvChatRoomHolderSeatMic.context,
            if (isForbidden or isClosed)
                R.drawable.public_icn_micoff_white_36
            else
                R.drawable.public_icn_micon_white_36
        )
        micDrawable?.let {
            it.setBounds(0, 0, DipPxConversion.dip2px(12f), DipPxConversion.dip2px(12f))
            it.mutate()
            it.alpha = if (isForbidden or isClosed) 127 else 255
        }
        mItvChatRoomHolderSeatMic.setCompoundDrawables(null, null, micDrawable, null)
    }

    /**
     * true animates a member in and false animates back to the empty look; start values are set
     * before the set runs so the first frame does not show the previous state.
     */
    private fun doAnime(inOrOut: Boolean) {
        // end() jumps the running set to its final values, so the new set starts from a settled
        // state.
        if (mAvatarToggleAnim != null) {
            mAvatarToggleAnim!!.end()
        }

        mAvatarToggleAnim = AnimatorSet()
        if (inOrOut) {
            mPavChatRoomHolderSeatAvatar.scaleX = 0f
            mPavChatRoomHolderSeatAvatar.scaleY = 0f
            mPavChatRoomHolderSeatAvatar.alpha = 0f
            mPavChatRoomHolderSeatAvatarWaiting.alpha = 1f

            // The avatar scales from 0 to 1.1 and back to 1 while fading in over 280 ms,
            // overshooting slightly before it settles; the waiting image fades out and the label
            // fades in over the same 280 ms.
            val avatarScaleX = PropertyValuesHolder.ofFloat(
                "scaleX",
                0f,
                1.1f,
                1f
            )
            val avatarScaleY = PropertyValuesHolder.ofFloat(
                "scaleY",
                0f,
                1.1f,
                1f
            )
            val avatarScale = ObjectAnimator.ofPropertyValuesHolder(
                mPavChatRoomHolderSeatAvatar,
                avatarScaleX,
                avatarScaleY
            )
            avatarScale.duration = 280L
            val avatarAlpha = ObjectAnimator.ofFloat(
                mPavChatRoomHolderSeatAvatar,
                "alpha",
                0f,
                1f
            )
            avatarAlpha.duration = 280L
            val imageAlpha = ObjectAnimator.ofFloat(
                mPavChatRoomHolderSeatAvatarWaiting,
                "alpha",
                1f,
                0f
            )
            imageAlpha.duration = 280L
            val textAppAlpha = ObjectAnimator.ofFloat(
                mItvChatRoomHolderSeatMic,
                "alpha",
                0f,
                1f
            )
            textAppAlpha.duration = 280L
            mAvatarToggleAnim!!.play(avatarScale)
                .with(avatarAlpha)
                .with(imageAlpha)
                .with(textAppAlpha)
        } else {
            mPavChatRoomHolderSeatAvatar.scaleX = 1f
            mPavChatRoomHolderSeatAvatar.scaleY = 1f
            mPavChatRoomHolderSeatAvatar.alpha = 1f
            mPavChatRoomHolderSeatAvatarWaiting.alpha = 0f

            // The avatar shrinks to 0.4 and fades out in 120 ms. The waiting image waits 120 ms,
            // then grows from 0.8 to 1 and fades in over 80 ms, so the change ends at 200 ms; the
            // label fades in over 180 ms.
            val imageShrinkX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f)
            val imageShrinkY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f)
            val imageScale = ObjectAnimator.ofPropertyValuesHolder(
                mPavChatRoomHolderSeatAvatar,
                imageShrinkX,
                imageShrinkY
            )
            imageScale.duration = 120L
            val avatarShrinkX = PropertyValuesHolder.ofFloat(
                "scaleX",
                1f,
                0.4f
            )
            val avatarShrinkY = PropertyValuesHolder.ofFloat(
                "scaleY",
                1f,
                0.4f
            )
            val avatar = ObjectAnimator.ofPropertyValuesHolder(
                mPavChatRoomHolderSeatAvatar,
                avatarShrinkX,
                avatarShrinkY
            ).setDuration(120)
            val avatarAlpha = ObjectAnimator.ofFloat(
                mPavChatRoomHolderSeatAvatar,
                "alpha",
                1f,
                0f
            )
            avatarAlpha.duration = 120L
            val waitingScaleX = PropertyValuesHolder.ofFloat(
                "scaleX",
                0.8f,
                1f
            )
            val waitingScaleY = PropertyValuesHolder.ofFloat(
                "scaleY",
                0.8f,
                1f
            )
            val imageScaleNew = ObjectAnimator.ofPropertyValuesHolder(
                mPavChatRoomHolderSeatAvatarWaiting,
                waitingScaleX,
                waitingScaleY
            )

            imageScaleNew.startDelay = 120L
            imageScaleNew.duration = 80L

            val textAppAlpha = ObjectAnimator.ofFloat(
                mItvChatRoomHolderSeatMic,
                "alpha",
                0f,
                1f
            ).setDuration(120 + 60)

            val imageAlpha = ObjectAnimator.ofFloat(
                mPavChatRoomHolderSeatAvatarWaiting,
                "alpha",
                0f,
                1f
            )
            imageAlpha.startDelay = 120L
            imageAlpha.duration = 80L

            // with() starts every animator at the same moment; the start delays set above create
            // the second phase.
            mAvatarToggleAnim!!.play(imageScale)
                .with(avatar)
                .with(avatarAlpha)
                .with(textAppAlpha)
                .with(imageScaleNew)
                .with(imageAlpha)
        }

        mAvatarToggleAnim!!.start()
    }

    /**
     * Unbinds each queued subscription, skipping null entries, and removes it during the loop; the
     * queue's iterator supports removal.
     */
    private fun unsubscribe() {
        val iterator = mSubscriptions.iterator()
        while (iterator.hasNext()) {
            val subscription = iterator.next()
            subscription?.unbind()

            iterator.remove()
        }
    }

    /**
     * 找到座位坐标点
     */
    fun findSeatLocation(location: IntArray) {
        // location must hold at least two ints. getLocationOnScreen fills in the top-left corner,
        // and adding half the width and height moves it to the center. Example: a top-left of
        // (100, 200) and a size of 80 by 60 px give (140, 230).
        mPavChatRoomHolderSeatAvatar.getLocationOnScreen(location)
        location[0] += mPavChatRoomHolderSeatAvatar.width / 2
        location[1] += mPavChatRoomHolderSeatAvatar.height / 2
    }

    /**
     * 找到座位头像所在的区域
     */
    fun findSeatRectF(rectF: RectF) {
        // Measures the inner avatar view, not the whole pendant view, in screen pixels; a left of
        // 50 and a width of 90 give a right of 140.
        val imageView = mPavChatRoomHolderSeatAvatar.avatarView
        val location = intArrayOf(0, 0)
        imageView.getLocationOnScreen(location)
        rectF.left = location[0].toFloat()
        rectF.right = rectF.left + imageView.width
        rectF.top = location[1].toFloat()
        rectF.bottom = rectF.top + imageView.height
    }

    /**
     * Returns the measured sizes, which are 0 before the first layout pass.
     */
    fun getAvatarViewSize(): IntArray {
        val imageView = mPavChatRoomHolderSeatAvatar.avatarView
        return intArrayOf(imageView.measuredWidth, imageView.measuredHeight)
    }
}
