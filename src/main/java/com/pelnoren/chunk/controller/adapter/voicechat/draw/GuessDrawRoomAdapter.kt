/*
 * Lists room cards built from VoiceChatCardEntity. setData replaces the list and sets the
 * family-tag flag, while appendData adds a page at the end. Each holder binds a card in fixed
 * steps: mode badge, activity animation, name, family effect and nameplate, and room code. It then
 * picks one of three end states (closed, password-protected or open) and splits open rooms into
 * waiting and in-game by status. A row click carries the row's adapter position as the root view's
 * tag, and the shared clickListener maps that position back to an item for the registered
 * listener.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.draw

import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.adapter.voicechat.RoomCardFamilyEffectHolder
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class GuessDrawRoomAdapter : LoadMoreAdapter<GuessDrawRoomAdapter.ViewHolder>() {

    /**
     * Set through setOnItemClickListener. Clicks are ignored while it is null.
     */
    private var listener: OnItemClickListener? = null

    private val list = mutableListOf<VoiceChatCardEntity>()

    /**
     * Applies to every row. Only setData changes it, so appendData keeps whatever value was set
     * last.
     */
    private var showFamilyTag: Boolean = false

    fun setData(list: List<VoiceChatCardEntity>, showFamilyTag: Boolean) {
        // The old count is captured before clearing so notify receives the previous size.
        val itemCount = itemCount
        this.list.clear()
        this.list.addAll(list)
        this.showFamilyTag = showFamilyTag
        notify(itemCount)
    }

    fun appendData(list: List<VoiceChatCardEntity>) {
        // New items go at the end. For example, 10 existing items plus 4 appended calls
        // notifyItemRangeInserted(10, 4), which covers positions 10 to 13.
        val itemCount = itemCount
        this.list.addAll(list)
        notifyItemRangeInserted(itemCount, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_guess_draw_room_card,
                parent,
                false
            )
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = list.size

    /**
     * 15dp is converted to pixels once per adapter and handed to each holder's
     * RoomCardFamilyEffectHolder.
     */
    private val dp15 = DipPxConversion.dip2px(15f)

    /**
     * getOrNull returns null for an out-of-range position, so binding and clicking skip positions
     * that are no longer in the list instead of throwing.
     */
    private fun getItem(position: Int): VoiceChatCardEntity? {
        return list.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Only clicks from a view whose id is rootView lead to a callback.
            when (v?.id) {
                R.id.rootView -> {
                    // The tag is the position stored in bindData. A missing or non-Int tag ends
                    // the click here.
                    val position = v?.tag as? Int ?: return
                    val item = getItem(position) ?: return
                    listener?.onItemClick(item)
                }
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Declared inner so it can use the adapter's clickListener, dp15 and showFamilyTag.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView.findViewById(R.id.rootView)
        private val ivGuessDrawMode: ImageView = itemView.findViewById(R.id.ivGuessDrawMode)
        private val ivGuessDrawRoomStatus: ImageView =
            itemView.findViewById(R.id.ivGuessDrawRoomStatus)
        private val tvGuessDrawRoomActive: BaseTextView =
            itemView.findViewById(R.id.tvGuessDrawRoomActive)
        private val tvGuessDrawRoomName: BaseTextView =
            itemView.findViewById(R.id.tvGuessDrawRoomName)
        private val familyNameplateView: FamilyNameplateView =
            itemView.findViewById(R.id.familyNameplateView)
        private val tvGuessDrawRoomCode: BaseTextView =
            itemView.findViewById(R.id.tvGuessDrawRoomCode)
        private val vDotStatus: View = itemView.findViewById(R.id.vDotStatus)
        private val tvGuessDrawRoomStatus: BaseTextView =
            itemView.findViewById(R.id.tvGuessDrawRoomStatus)
        private val tvGuessDrawRoomSeats: BaseTextView =
            itemView.findViewById(R.id.tvGuessDrawRoomSeats)
        private val tvGuessDrawRoomOnlineNumber: BaseTextView =
            itemView.findViewById(R.id.tvGuessDrawRoomOnlineNumber)
        private val ivGuessDrawRoomOnlineNumber: ImageView =
            itemView.findViewById(R.id.ivGuessDrawRoomOnlineNumber)
        private val ivGuessDrawRoomLockOrClose: ImageView =
            itemView.findViewById(R.id.ivGuessDrawRoomLockOrClose)

        private val familyEffectHolder = RoomCardFamilyEffectHolder(itemView, dp15)

        /**
         * Listeners are attached once per holder, not on every bind. The item is found later
         * through the position tag.
         */
        init {
            rootView.setOnClickListener(clickListener)
            familyNameplateView.setOnClickListener(clickListener)
        }

        fun bindData(item: VoiceChatCardEntity?) {
            if (item == null) return
            // The position at bind time is stored for clickListener to look up. If it no longer
            // exists in the list, getItem returns null and the click is dropped.
            rootView.tag = bindingAdapterPosition
            val cardTagRes = if (item.isAutoStart) {
                R.drawable.game_card_tag_pipei
            } else {
                R.drawable.game_card_tag_zuju
            }
            ivGuessDrawMode.setImageResource(cardTagRes)
            //派对活动
            if (item.isInActivity) {
                // The animation only starts if the image's drawable is an AnimationDrawable. The
                // else branch stops it so a recycled row does not keep animating.
                ivGuessDrawRoomStatus.visibility = View.VISIBLE
                tvGuessDrawRoomActive.visibility = View.VISIBLE
                val drawable = ivGuessDrawRoomStatus.drawable
                (drawable as? AnimationDrawable)?.start()
            } else {
                ivGuessDrawRoomStatus.visibility = View.GONE
                tvGuessDrawRoomActive.visibility = View.GONE
                (ivGuessDrawRoomStatus.drawable as? AnimationDrawable)?.stop()
            }
            tvGuessDrawRoomName.text = item.name

            familyEffectHolder.bind(item.familyInfo)

            // The nameplate is hidden first so a recycled row of a room without family info does
            // not show an old nameplate. With family info it is loaded in any case but is shown
            // only when showFamilyTag is true.
            familyNameplateView.visibility = View.GONE
            item.familyInfo?.apply {
                familyNameplateView.visibility = if (showFamilyTag) View.VISIBLE else View.GONE
                familyNameplateView.loadResById(level, nameplateText, nameplateId)
                familyNameplateView.tag = item.familyInfo
            }
            tvGuessDrawRoomCode.text = item.roomCode.toString()
            // Seats are reset to INVISIBLE, which keeps their layout space, and only the waiting
            // branch shows them again. Closed, password and in-game cards therefore never show an
            // old seat count.
            tvGuessDrawRoomSeats.visibility = View.INVISIBLE

            //房间已结束
            if (item.isClosed) {
                // A closed room returns early with a close icon and no status, dot or online
                // count.
                ivGuessDrawRoomLockOrClose.visibility = View.VISIBLE
                ivGuessDrawRoomLockOrClose.setImageResource(R.drawable.chatroom_icn_close_48)
                tvGuessDrawRoomStatus.visibility = View.GONE
                vDotStatus.visibility = View.GONE
                tvGuessDrawRoomOnlineNumber.visibility = View.GONE
                ivGuessDrawRoomOnlineNumber.visibility = View.GONE
                return
            }

            //房间有密码
            if (item.hasPassword()) {
                ivGuessDrawRoomLockOrClose.visibility = View.VISIBLE
                ivGuessDrawRoomLockOrClose.setImageResource(R.drawable.public_icn_lock_80b_48)
                tvGuessDrawRoomStatus.visibility = View.VISIBLE
                // Password rooms put the member count into the status text and hide the separate
                // online-count icon and text.
                tvGuessDrawRoomStatus.text = tvGuessDrawRoomStatus.context.resources.getString(
                    R.string.voice_room_online_number,
                    item.memberNum
                )
                vDotStatus.visibility = View.GONE
                tvGuessDrawRoomOnlineNumber.visibility = View.GONE
                ivGuessDrawRoomOnlineNumber.visibility = View.GONE
                return
            }

            //房间没有密码
            ivGuessDrawRoomLockOrClose.visibility = View.GONE
            tvGuessDrawRoomStatus.visibility = View.VISIBLE
            tvGuessDrawRoomOnlineNumber.visibility = View.VISIBLE
            ivGuessDrawRoomOnlineNumber.visibility = View.VISIBLE
            tvGuessDrawRoomOnlineNumber.text = item.memberNum.toString()
            vDotStatus.visibility = View.VISIBLE

            // 0：等待中 1：游戏中
            if (item.status == 0) {
                tvGuessDrawRoomStatus.text =
                    tvGuessDrawRoomStatus.context.resources.getString(R.string.room_game_status_preparing)
                vDotStatus.setBackgroundResource(R.drawable.shape_dot_green_v2)
                // A null context returns early and leaves the seat text invisible.
                val context = tvGuessDrawRoomSeats.context ?: return
                tvGuessDrawRoomSeats.visibility = View.VISIBLE
                val text = item.commonInSeatNum.toString()
                val full = context.resources
                    .getString(R.string.current_max, item.commonInSeatNum, item.unLockSeatNum)
                val ss = SpannableString(full)
                val color = ContextCompat.getColor(context, R.color.design_80b)
                val styleSpan = StyleSpan(Typeface.BOLD)
                val styleSpan2 = ForegroundColorSpan(color)
                // Both spans cover as many leading characters as commonInSeatNum has digits; with
                // commonInSeatNum 12 and unLockSeatNum 20 that is characters 0 to 2 of the
                // formatted text. This marks the current count only if current_max places it
                // first.
                ss.setSpan(styleSpan, 0, text.length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
                ss.setSpan(styleSpan2, 0, text.length, SpannableString.SPAN_INCLUSIVE_INCLUSIVE)
                tvGuessDrawRoomSeats.text = ss
            } else {
                tvGuessDrawRoomStatus.text =
                    tvGuessDrawRoomStatus.context.resources.getString(R.string.room_game_status_gaming)
                vDotStatus.setBackgroundResource(R.drawable.shape_dot_main_v2)
            }
        }
    }

    /**
     * A fun interface, so callers can pass a lambda to setOnItemClickListener.
     */
    fun interface OnItemClickListener {
        fun onItemClick(item: VoiceChatCardEntity)
    }

}
