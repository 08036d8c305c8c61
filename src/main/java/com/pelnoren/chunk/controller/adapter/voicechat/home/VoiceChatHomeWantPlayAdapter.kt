/*
 * Shows a RecyclerView list of game modes a user can queue for, with one card per
 * RoomListWantPlayInfo, styled per play mode and showing either a live countdown of the user's own
 * queue time or how many others are queued. setData replaces the list, getItemViewType turns each
 * entry's play mode into a mode-specific holder, and onBindViewHolder hands the entry to
 * BaseViewHolder.bindData. Each holder subscribes to TYPE_CHANGE notifications of its entry, so
 * updateWantPlaya only edits the shared entry objects and fires that notification, and the holder
 * re-renders itself. While the user's expiry lies ahead, a per-holder main-thread Handler ticks
 * every 300 ms through updateEnrollForStatus until the time runs out. The click listener must be
 * set before holders are created, because each holder reads it once when constructed.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.home

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.SimpleWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class VoiceChatHomeWantPlayAdapter : RecyclerView.Adapter<VoiceChatHomeWantPlayAdapter.BaseViewHolder>() {
    /**
     * Holds the copy made by setData and is null until the first setData, when the item count is
     * 0. Its entries are shared with the holders, which both change and observe them.
     */
    private var mWantPlayList: ArrayList<RoomListWantPlayInfo>? = null
    /**
     * Read only in BaseViewHolder's init block, so a holder keeps whatever value was here when it
     * was built.
     */
    private var mClickListener: OnBaseClickListener? = null

    override fun getItemViewType(position: Int): Int {
        val info = mWantPlayList?.get(position)
        val playMode = info?.playMode
        // The mode's ordinal is the view type, and onCreateViewHolder compares it against the same
        // ordinals to choose a holder class.
        return VoiceRoomPlayModeEnum.look(playMode).ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Every mode inflates the same layout. Only the holder subclass differs, in how its init
        // styles the card.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_apply_play_game, parent, false)
        return if (viewType == VoiceRoomPlayModeEnum.GuessSong.ordinal) {
            GuessSongViewHolder(itemView)
        } else if (viewType == VoiceRoomPlayModeEnum.Guess.ordinal) {
            GuessWordViewHolder(itemView)
        } else if (viewType == VoiceRoomPlayModeEnum.GuessDraw.ordinal) {
            GuessDrawViewHolder(itemView)
        } else if (viewType == VoiceRoomPlayModeEnum.SingerDuel.ordinal) {
            SingerDuelViewHolder(itemView)
        } else if (viewType == VoiceRoomPlayModeEnum.SharkBite.ordinal) {
            SharkBiteViewHolder(itemView)
        } else {
            // A mode with no dedicated holder gets an unstyled card: init does nothing, but
            // bindData still fills the title, tip and button text.
            object : BaseViewHolder(itemView) {
                override fun init(wantPlayInfo: RoomListWantPlayInfo?) {

                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // isBind true makes the holder drop its subscription to the previously bound entry and
        // subscribe to this one.
        holder.bindData(true, mWantPlayList?.get(position))
    }

    override fun getItemCount(): Int {
        return mWantPlayList?.size ?: 0
    }

    /**
     * Syncs enrollment state into the entries after a join or cancel result. With a non-null
     * result, every entry of the same play mode takes the join flag, portraits, total and times.
     * Each matched entry then fires TYPE_CHANGE, which the bound holder's infoBinder turns into a
     * re-render, so no notifyItemChanged call is made here.
     */
    fun updateWantPlaya(successInfo: WantPlayEnrollForSuccessInfo?, isJoinSuccess: Boolean) {
        mWantPlayList?.forEach { info ->
            if (if (successInfo != null) info.playMode == successInfo.playMode else info.hasJoin()) {
                // A null result matches the entries the user has joined, and those take the
                // local rollback below.
                if (successInfo != null) {
                    // The join flag follows isJoinSuccess, while the other fields are copied from
                    // the result in both cases.
                    if (isJoinSuccess) {
                        info.setHasJoin(true)
                    } else {
                        info.setHasJoin(false)
                    }
                    info.userPortraits = successInfo.userPortraits
                    info.total = successInfo.total
                    info.expireTimeForMe = successInfo.expireTimeForMe
                    info.joinTimeForMe = successInfo.joinTimeForMe
                } else {
                    // A zero expiry makes remainTime negative on the next render, so the card
                    // leaves the countdown state.
                    info.setExpireTimeForMe(0)
                    info.setJoinTimeForMe(0)
                    // remove returns false when the user's portrait is not in the list, so the
                    // total drops only when a portrait was actually removed. For example,
                    // portraits [A, me] with total 2 become [A] with total 1.
                    if (info.userPortraits.remove(BaseUserConfig.ins().userPortrait)) {
                        info.total -= 1
                    }
                }
                info.notifyDataChanged(SimpleWantPlayInfo.TYPE_CHANGE)
            }
        }
    }

    /**
     * Replaces the whole list. For example, 3 old entries and 5 new ones report removal of
     * positions 0..2 and insertion of 0..4, so every card is rebound through onBindViewHolder. The
     * list itself is copied, so later changes to the caller's list do not reach the adapter.
     */
    fun setData(list: List<RoomListWantPlayInfo>) {
        // Must be read before mWantPlayList is replaced, because itemCount reads the current list.
        val oldCount = itemCount
        this.mWantPlayList = ArrayList(list)
        if (oldCount > 0) {
            notifyItemRangeRemoved(0, oldCount)
        }
        notifyItemRangeInserted(0, itemCount)
    }

    fun setClickListener(listener: OnBaseClickListener) {
        mClickListener = listener
    }

    /**
     * Each mode holder only sets the card background, icon, button text colour and a default
     * button label. bindData runs init first, so its own button text then replaces this label.
     */
    inner class SharkBiteViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun init(wantPlayInfo: RoomListWantPlayInfo?) {
            mContentLayout.setBackgroundResource(R.drawable.shape_gradient_08a5d1_77eef6_angle_45_stroke_none_radius_20dp)
            mPlayTypeView.setImageResource(R.drawable.home_chatroom_card_shark_bite)
            mSignUpView.setTextColor(ContextCompat.getColor(mSignUpView.context, R.color.color_08a5d1))
            mSignUpView.setText(R.string.want_play_join)
        }
    }

    inner class SingerDuelViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun init(wantPlayInfo: RoomListWantPlayInfo?) {
            mContentLayout.setBackgroundResource(R.drawable.shape_gradient_48a9ef_64d9f7_angle_45_stroke_none_radius_20dp)
            mPlayTypeView.setImageResource(R.drawable.music_killers_icn_large_160)
            mSignUpView.setTextColor(ContextCompat.getColor(mSignUpView.context, R.color.color_49a9f0))
            mSignUpView.setText(R.string.want_play_join)
        }
    }

    inner class GuessDrawViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun init(wantPlayInfo: RoomListWantPlayInfo?) {
            mContentLayout.setBackgroundResource(R.drawable.shape_gradient_f958bc_ffbce9_angle_45_stroke_none_radius_20dp)
            mPlayTypeView.setImageResource(R.drawable.public_game_type_drawmate)
            mSignUpView.setTextColor(ContextCompat.getColor(mSignUpView.context, R.color.color_f961c0))
            mSignUpView.setText(R.string.want_play_join)
        }
    }

    inner class GuessWordViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun init(wantPlayInfo: RoomListWantPlayInfo?) {
            mContentLayout.setBackgroundResource(R.drawable.shape_gradient_8272f7_96b5fc_angle_45_stroke_none_radius_20dp)
            mPlayTypeView.setImageResource(R.drawable.public_game_type_wordplay)
            mSignUpView.setTextColor(ContextCompat.getColor(mSignUpView.context, R.color.color_8479f7))
            mSignUpView.setText(R.string.want_play_join)
        }
    }

    inner class GuessSongViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun init(wantPlayInfo: RoomListWantPlayInfo?) {
            mContentLayout.setBackgroundResource(R.drawable.shape_gradient_9667fb_d699fe_angle_45_stroke_none_radius_20dp)
            mPlayTypeView.setImageResource(R.drawable.public_game_type_songquiz)
            mSignUpView.setTextColor(ContextCompat.getColor(mSignUpView.context, R.color.color_8e50ef))
            mSignUpView.setText(R.string.want_play_join)
        }
    }

    /**
     * Delivers countdown ticks on the main thread. The holder is held weakly, so queued messages
     * do not keep a holder reachable, and once it is collected the tick is dropped.
     */
    class TimeHandler(viewHolder: BaseViewHolder) : Handler(Looper.getMainLooper()) {
        private val weakRef: WeakReference<BaseViewHolder?> = WeakReference(viewHolder)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val holder = weakRef.get()
            // Only WHAT_COUNT_TIME messages drive the countdown; any other message is ignored.
            if (null != holder && msg.what == WHAT_COUNT_TIME) {
                holder.updateEnrollForStatus()
            }
        }
    }

    /**
     * Looks up the card's shared views once and keeps the bound entry, its TYPE_CHANGE
     * subscription and a countdown handler, leaving mode styling to init.
     */
    abstract inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        protected val mContentLayout: View
        protected val mSignUpView: TextView
        protected val mPlayTypeView: ImageView
        private val mTitleView: TextView
        private val mTipView: TextView
        /**
         * Subscription to the currently bound entry. It is replaced on each bind from
         * onBindViewHolder, so a holder listens to one entry at a time.
         */
        private var mWantPlayTimeSubscription: DataBindingSubscription? = null
        /**
         * The entry last passed to bindData. The countdown and title helpers read it, and when it
         * is null they do nothing.
         */
        private var mWantPlayEntity: RoomListWantPlayInfo? = null
        /**
         * Mode of the bound entry, set in bindData and used to pick the tip texts.
         */
        private var mPlayMode: VoiceRoomPlayModeEnum? = null
        /**
         * One handler per holder, so clearing its messages in bindData cancels only this card's
         * countdown.
         */
        private val myHandle: Handler = TimeHandler(this)

        /**
         * Called when the bound entry fires TYPE_CHANGE, for example from updateWantPlaya. It
         * re-renders with isBind false, so the existing subscription is left in place.
         */
        private val infoBinder: SimpleWantPlayInfo.WantPlayInfoBinder = SimpleWantPlayInfo.WantPlayInfoBinder { info ->
            if (info is RoomListWantPlayInfo) {
                bindData(false, info)
            }
        }

        /**
         * isBind is true from onBindViewHolder and false from infoBinder, and only the former
         * swaps the subscription. Styling through init runs before the texts, so the labels set
         * below win. With a null entry only styling runs, and a still-pending tick then finds
         * mWantPlayEntity null and does nothing.
         */
        fun bindData(isBind: Boolean, wantPlayInfo: RoomListWantPlayInfo?) {
            mWantPlayEntity = wantPlayInfo
            if (isBind) {
                mWantPlayTimeSubscription?.unbind()
                mWantPlayTimeSubscription = wantPlayInfo?.bind(SimpleWantPlayInfo.TYPE_CHANGE, infoBinder, false)
            }

            init(wantPlayInfo)
            if (null != wantPlayInfo) {
                mPlayMode = VoiceRoomPlayModeEnum.look(wantPlayInfo.playMode)
                // Clears any pending tick from an earlier bind before a new one may be scheduled,
                // so at most one countdown loop runs per holder.
                myHandle.removeCallbacksAndMessages(null)
                // The click listener receives this view, so the tag tells it which entry was
                // tapped.
                mSignUpView.tag = wantPlayInfo
                mTitleView.text = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(wantPlayInfo.playMode)
                // For example, an expiry 90,000 ms after the server-adjusted now gives remainTime
                // 90000 and the countdown branch. An expiry of 0 after a rollback gives a negative
                // value and the queue-total branch.
                val remainTime = wantPlayInfo.expireTimeForMe - TimeFormat.getServerTimeMillisByLocal()
                if (remainTime > 0) {
                    mTipView.text = mTipView.context.getString(R.string.want_play_enroll_for_game_overdue_time, TimeFormat.formatDurationMillisWithHour(remainTime))
                    //已经许愿过的,显示已定排队的状态，剩余时间
                    mSignUpView.setText(R.string.want_play_enroll_for_cancel)
                    // The first tick comes after 300 ms, and updateEnrollForStatus keeps
                    // rescheduling while time remains.
                    myHandle.sendEmptyMessageDelayed(WHAT_COUNT_TIME, 300)
                } else {
                    // 没有定排队的状态，排队成员总数。
                    updateSelfNotInQueueTitle()
                    mSignUpView.setText(R.string.want_play_join)
                }
            }
        }

        /**
         * Sets the invite texts for a mode with nobody queued. A mode not listed leaves both views
         * unchanged.
         */
        private fun updateEmptyQueueBtnText() {
            when (mPlayMode) {
                VoiceRoomPlayModeEnum.Guess -> {
                    mSignUpView.setText(R.string.want_play_join)
                    mTipView.setText(R.string.want_play_join_guess_world)
                }
                VoiceRoomPlayModeEnum.GuessSong -> {
                    mSignUpView.setText(R.string.want_play_join)
                    mTipView.setText(R.string.want_play_join_guess_song)
                }
                VoiceRoomPlayModeEnum.SingerDuel -> {
                    mSignUpView.setText(R.string.want_play_join)
                    mTipView.setText(R.string.want_play_join_singer_duel)
                }
                VoiceRoomPlayModeEnum.SharkBite -> {
                    mSignUpView.setText(R.string.want_play_join)
                    mTipView.setText(R.string.want_play_join_shark_bite)
                }
                VoiceRoomPlayModeEnum.GuessDraw -> {
                    mSignUpView.setText(R.string.want_play_join)
                    mTipView.setText(R.string.want_play_join_guess_draw)
                }
                else -> {

                }
            }
        }

        /**
         * Sets the tip for a user who is not queued. With a total of 1 or more it shows the count,
         * so a total of 3 fills title2 with "3". With 0 it puts the mode name, spaces stripped,
         * into the shared title. GuessDraw has its own string, and other modes get an empty tip.
         */
        private fun updateSelfNotInQueueTitle() {
            val title = mWantPlayEntity?.let {
                if (it.total >= 1) {
                    mTipView.context.getString(R.string.want_play_enroll_for_game_title2, it.total.toString())
                } else {
                    when (mPlayMode) {
                        VoiceRoomPlayModeEnum.Guess -> {
                            val guess = mTipView.context.getString(R.string.want_play_enroll_for_game_guess)
                            mTipView.context.getString(R.string.want_play_enroll_for_game_title, guess.replace(" ", ""))
                        }
                        VoiceRoomPlayModeEnum.GuessSong -> {
                            val guess_song = mTipView.context.getString(R.string.want_play_enroll_for_game_guess_song)
                            mTipView.context.getString(R.string.want_play_enroll_for_game_title, guess_song.replace(" ", ""))
                        }
                        VoiceRoomPlayModeEnum.SingerDuel -> {
                            val mSinger_duel_str = mTipView.context.getString(R.string.singer_duel)
                            mTipView.context.getString(R.string.want_play_enroll_for_game_title, mSinger_duel_str.replace(" ", ""))
                        }
                        VoiceRoomPlayModeEnum.SharkBite -> {
                            val mShark_bite_str = mTipView.context.getString(R.string.shark_bite)
                            mTipView.context.getString(R.string.want_play_enroll_for_game_title, mShark_bite_str.replace(" ", ""))
                        }
                        VoiceRoomPlayModeEnum.GuessDraw -> {
                            mTipView.context.getString(R.string.want_play_enroll_for_guess_draw_game_title)
                        }
                        else -> {
                            ""
                        }
                    }
                }
            } ?: return
            // With no bound entry the function has already returned, leaving the tip unchanged.
            mTipView.text = title
        }

        /**
         * Runs one countdown tick. While time remains it refreshes the remaining-time text and
         * schedules the next tick after 300 ms. At expiry it stops rescheduling, so the loop ends
         * by itself.
         */
        fun updateEnrollForStatus() {
            mWantPlayEntity?.let { entity ->
                val remainTime = entity.expireTimeForMe - TimeFormat.getServerTimeMillisByLocal()
                if (remainTime > 0) {
                    mTipView.text = mTipView.context.getString(R.string.want_play_enroll_for_game_overdue_time, TimeFormat.formatDurationMillisWithHour(remainTime))
                    mSignUpView.setText(R.string.want_play_enroll_for_cancel)
                    myHandle.sendEmptyMessageDelayed(WHAT_COUNT_TIME, 300)
                } else {
                    // On expiry the user's own portrait leaves the queue locally. remove returns
                    // false once the portrait is gone, so later calls do not lower the total
                    // again.
                    if (entity.hasJoin()) {
                        if (entity.userPortraits.remove(BaseUserConfig.ins().userPortrait)) {
                            entity.total = entity.total - 1
                            updateSelfNotInQueueTitle()
                        }
                    }
                    // After expiry the count is shown while others are still queued, otherwise
                    // the mode invite.
                    if (entity.total >= 1) {
                        updateSelfNotInQueueTitle()
                        mSignUpView.setText(R.string.want_play_join)
                    } else {
                        updateEmptyQueueBtnText()
                    }
                }
            }
        }

        /**
         * Mode-specific styling hook, called at the start of every bindData with an entry that may
         * be null.
         */
        abstract fun init(wantPlayInfo: RoomListWantPlayInfo?)

        /**
         * Runs after the property initializers above, so myHandle and infoBinder already exist.
         */
        init {
            mContentLayout = itemView.findViewById(R.id.contentLayout)
            mSignUpView = itemView.findViewById(R.id.enrollForPlayGameTv)
            mPlayTypeView = itemView.findViewById(com.net.ping.R.id.icon)
            mTitleView = itemView.findViewById(R.id.titleTv)
            mTipView = itemView.findViewById(R.id.subTitleTv)
            // The listener is read once here, at construction, so a later setClickListener does
            // not reach existing holders.
            mSignUpView.setOnClickListener(mClickListener)

            // Clips the card's content to its outline, which follows the rounded background that
            // each init sets.
            itemView.findViewById<View>(R.id.contentLayout)?.clipToOutline = true
        }
    }

    companion object {
        /**
         * Message code for countdown ticks. bindData clears all of this handler's messages,
         * whatever their code.
         */
        private const val WHAT_COUNT_TIME = 0x101
    }
}
