/*
 * Drives one exclusive-seat view group (speaking view, avatar with pendant, waiting image and
 * identity label) from a VoiceChatRoomMemberEntity. bind swaps the member: it unbinds the previous
 * member's subscriptions, then either resets the views to the empty-seat look or registers the
 * shared Binder on the member. The Binder's callbacks call back into the update methods here.
 * updateBaseInformation(null) is the common reset path, used by init, bind(null) and member state
 * 2. Every view reference is nullable, and each update skips the views that are absent.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import android.graphics.RectF
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

/**
 * 专属座位Holder
 */
class VoiceChatExclusiveHolder(
        private val seatIndex: Int,
        private val speakView: GuessWordSeatSpeakingView?,
        private val avatarView: PendantAvatarView?,
        private val imgWaitingView: ImageView?,
        private val tvIdentityView: BaseTextView?) {

    /**
     * One Binder per holder, passed to every bind call; it refers back to this holder only weakly.
     */
    private val mBinder: Binder = Binder(this)
    /**
     * Holds the subscriptions returned by the current member's bind calls; unsubscribe empties it
     * before another member is bound.
     */
    private val mSubscriptions: LinkedBlockingQueue<DataBindingSubscription?> = LinkedBlockingQueue<DataBindingSubscription?>()
    private var bindingMember: VoiceChatRoomMemberEntity? = null
    /**
     * One dp in pixels, used as the avatar stroke width.
     */
    private val dp1: Int

    init {
        dp1 = DipPxConversion.dip2px(1f)
        avatarView?.bringMongoliaTextToFront()
        // Start in the empty-seat state before any member is bound.
        updateBaseInformation(null)
    }

    fun bind(member: VoiceChatRoomMemberEntity?) {
        // Rebinding the same non-null member (by the entity's equals) returns early, so its
        // subscriptions are kept; binding null again still resets the views.
        if (bindingMember != null && bindingMember == member) return
        unsubscribe()
        bindingMember = member
        if (member == null) {
            updateBaseInformation(null)
            updatePendant(null)
            updateOfflineStatus(1)
            updateSpeakingStatus(false)
            showOrHideReconnectingView(false)
            resetView()
        } else {
            // Each returned subscription is queued so that unsubscribe can unbind it later; keys 1
            // to 9 and 11 are registered.
            mSubscriptions.offer(member.bind(1, mBinder, true))
            mSubscriptions.offer(member.bind(2, mBinder, true))
            mSubscriptions.offer(member.bind(3, mBinder, true))
            mSubscriptions.offer(member.bind(4, mBinder, true))
            mSubscriptions.offer(member.bind(5, mBinder, true))
            mSubscriptions.offer(member.bind(6, mBinder, true))
            mSubscriptions.offer(member.bind(7, mBinder, true))
            mSubscriptions.offer(member.bind(8, mBinder, true))
            mSubscriptions.offer(member.bind(9, mBinder, true))
            mSubscriptions.offer(member.bind(11, mBinder, true))
        }
    }

    private fun unsubscribe() {
        // Unbinds and removes each queued subscription through the iterator, leaving the queue
        // empty; null entries are simply removed.
        val iterator = mSubscriptions.iterator()
        var subscription: DataBindingSubscription?
        while (iterator.hasNext()) {
            subscription = iterator.next()
            subscription?.unbind()
            iterator.remove()
        }
    }

    /**
     * 重置
     */
    private fun resetView() {
        // Empty-seat look: the waiting image is shown, the avatar is hidden but keeps its layout
        // space, and the label returns to the exclusive-seat text and style with no microphone
        // icon.
        imgWaitingView?.visibility = View.VISIBLE
        avatarView?.visibility = View.INVISIBLE
        tvIdentityView?.let {
            it.setTextColor(ContextCompat.getColor(it.context, R.color.color_fffbdb))
            it.setCompoundDrawables(null, null, null, null)
            it.setBackgroundResource(R.drawable.shape_solid_332727_70_stroke_fff394_50_radius_7dp)
            it.setText(R.string.chat_room_member_exclusive_seat)
        }
    }

    /**
     * 更新基础信息
     */
    internal fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        // With no user, the avatar image and stroke are cleared, the reconnecting overlay is
        // removed and the speaking view is hidden, then resetView restores the empty-seat label.
        if (user == null) {
            avatarView?.displayAvatar(null)
            avatarView?.setStrokeColor(ContextCompat.getColor(avatarView.context, R.color.transparent))
            showOrHideReconnectingView(false)
            speakView?.visibility = View.INVISIBLE
            resetView()
        } else {
            avatarView?.visibility = View.VISIBLE
            imgWaitingView?.visibility = View.GONE
            avatarView?.tag = user
            avatarView?.setAvatarStroke(ContextCompat.getColor(avatarView.context, R.color.white), dp1)
            avatarView?.displayAvatar(user.portrait)
            tvIdentityView?.let {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.white))
                // The microphone icon shows off when isForbiddenVoice or isCloseVoice is set. It
                // is bounded to 8dp square and mutated before its alpha is set, so the half alpha
                // (127 of 255) applies only to this drawable.
                it.setCompoundDrawables(null, null, ContextCompat.getDrawable(it.context, if (user.isForbiddenVoice || user.isCloseVoice) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36)?.apply {
                    val size: Int = DipPxConversion.dip2px(8f)
                    setBounds(0, 0, size, size)
                    mutate()
                    alpha = if (user.isForbiddenVoice || user.isCloseVoice) 127 else 255
                }, null)
                // This overwrites the label text; for a member who is neither owner nor admin, the
                // text becomes empty.
                updateAdminState(user.isOwner, user.isAdmin)
            }
            // State 3 shows the reconnecting overlay, which matches the else branch of
            // updateOfflineStatus.
            if (user.state == 3) {
                showOrHideReconnectingView(true)
            } else {
                showOrHideReconnectingView(false)
            }
            speakView?.visibility = View.VISIBLE
        }
    }

    /**
     * 更新挂件
     */
    internal fun updatePendant(pendantUrl: String?) {
        avatarView?.displayPendant(pendantUrl)
    }

    /**
     * 更新管理角色状态
     */
    internal fun updateAdminState(isOwner: Boolean, isAdmin: Boolean) {
        // Owner takes precedence over admin: with isOwner and isAdmin both true, the owner text
        // and pink background are shown. With neither set, the text is empty and the background is
        // removed.
        tvIdentityView?.let { tv ->
            tv.text = if (isOwner) {
                tv.setBackgroundResource(R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp)
                tv.context.getString(R.string.guess_word_room_owner)
            } else if (isAdmin) {
                tv.setBackgroundResource(R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp)
                tv.context.getString(R.string.room_chat_admin)
            } else {
                tv.background = null
                ""
            }
        }
    }

    /**
     * 更新说话状态
     */
    internal fun updateSpeakingStatus(isSpeaking: Boolean) {
        speakView?.setIsSpeaking(isSpeaking)
    }

    /**
     * 更新麦克风状态
     */
    internal fun updateMicrophoneStatus(forbidden: Boolean, close: Boolean) {
        tvIdentityView?.let {
            it.setCompoundDrawables(null, null, ContextCompat.getDrawable(it.context, if (forbidden || close) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36)?.apply {
                val size: Int = DipPxConversion.dip2px(8f)
                setBounds(0, 0, size, size)
                mutate()
                alpha = if (forbidden || close) 127 else 255
            }, null)
        }
    }

    /**
     * 更新离线状态
     */
    internal fun updateOfflineStatus(@GuessWordMemberState state: Int) {
        // State 1 only hides the overlay. State 2 clears the seat through
        // updateBaseInformation(null) but keeps the current subscriptions. Any other value shows
        // the reconnecting overlay.
        when (state) {
            1 -> {
                showOrHideReconnectingView(false)
            }
            2 -> {
                updateBaseInformation(null)
                showOrHideReconnectingView(false)
            }
            else -> {
                showOrHideReconnectingView(true)
            }
        }
    }

    /**
     * 显示或隐藏重连中状态
     */
    private fun showOrHideReconnectingView(isShow: Boolean) {
        // Reconnecting shows a text overlay on the avatar and dims the avatar and pendant to half
        // opacity; hiding removes every overlay and restores full opacity.
        if (isShow) {
            avatarView?.showTextMongolia()
            avatarView?.setAvatarAndPendantAlpha(0.5f)
        } else {
            avatarView?.hideAllMongolia()
            avatarView?.setAvatarAndPendantAlpha(1f)
        }
    }

    /**
     * 获取角色位置.
     */
    fun findSeatLocation(location: IntArray) {
        // Writes the screen centre of the avatar view into location, which needs at least two
        // slots. For example, a view at (100, 200) of size 60x60 gives (130, 230). If avatarView
        // is null, location is left unchanged.
        avatarView?.let {
            it.getLocationOnScreen(location)
            location[0] = location[0] + it.width / 2
            location[1] = location[1] + it.height / 2
        }
    }

    /**
     * 获取头像在屏幕上的区域
     */
    fun findSeatRectF(rectF: RectF) {
        // Measures the inner ImageView rather than the whole PendantAvatarView, and leaves rectF
        // untouched when there is none. For example, an image at (40, 80) of size 50x50 gives left
        // 40, right 90, top 80 and bottom 130.
        val avatar: ImageView? = avatarView?.avatarView
        if (avatar == null) {
            return
        }
        val location = IntArray(2)
        avatar.getLocationOnScreen(location)
        rectF.left = location[0].toFloat()
        rectF.right = rectF.left + avatar.width
        rectF.top = location[1].toFloat()
        rectF.bottom = rectF.top + avatar.height
    }

    /**
     * 获取头像控件宽高
     */
    val avatarViewSize: IntArray
        get() {
            // Returns the measured width and height, so both are 0 before layout or when the image
            // view is absent.
            val imageView: ImageView? = avatarView?.avatarView
            return intArrayOf(imageView?.measuredWidth ?: 0, imageView?.measuredHeight ?: 0)
        }
}
