/*
 * Lists accompaniment entries as rows showing the beat name, the singers joined by slashes and an
 * invite button on a shared four-colour gradient. Each bind stores the row's entity in the invite
 * button's tag, so the one listener that all rows share can tell which entry was tapped. Entries
 * whose isValid is not true are dimmed and their button is hidden.
 */
package com.pelnoren.chunk.controller.adapter.flashroom.duet.tacit

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.party.R
import java.util.ArrayList

class FlashDuetRoomTacitModeInviteBeatsAdapter :
    BaseRecyclerViewAdapter<FlashDuetRoomTacitModeInviteBeatsAdapter.ViewHolder>() {
    private var mDataList: ArrayList<FlashDuetAccompanyEntity>? = null
    private var mOnClickListener: OnBaseClickListener? = null
    /**
     * Created once and set as the background of every invite button; the corner radius is 12.5dp
     * converted to pixels.
     */
    private val multiColorDrawable by lazy {
        GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(0xFFFFDDD1.toInt(), 0xFFF983B3.toInt(), 0xFF828EEE.toInt(), 0xFF85DFE8.toInt())
        ).also {
            it.cornerRadius = DipPxConversion.dip2px(12.5f).toFloat()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_flashduetroom_tacitmode_invitebeats,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(mDataList?.let {
            it[position]
        })
    }

    /**
     * A null list counts as empty, so onBindViewHolder is never reached with a null list.
     */
    override fun getItemCount() = mDataList?.size ?: 0
    fun setData(list: ArrayList<FlashDuetAccompanyEntity>?) {
        // Read before the swap, because itemCount reports the new list's size afterwards; notify
        // receives the old count.
        val oldCount = itemCount
        mDataList = list
        notify(oldCount)
    }

    /**
     * Only holders created after this call get the listener, because each holder copies it once in
     * init.
     */
    fun setClickListener(clickListener: OnBaseClickListener?) {
        mOnClickListener = clickListener
    }

    /**
     * Declared inner so that init can reach the adapter's drawable and listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val flashDuetRoomTacitModeInviteBeatsAdapter_tv_beatName: TextView =
            itemView.findViewById(R.id.flashDuetRoomTacitModeInviteBeatsAdapter_tv_beatName)
        private val flashDuetRoomTacitModeInviteBeatsAdapter_tv_singerName: TextView =
            itemView.findViewById(R.id.flashDuetRoomTacitModeInviteBeatsAdapter_tv_singerName)
        private val flashDuetRoomTacitModeInviteBeatsAdapter_tv_invite: TextView =
            itemView.findViewById(R.id.flashDuetRoomTacitModeInviteBeatsAdapter_tv_invite)

        init {
            flashDuetRoomTacitModeInviteBeatsAdapter_tv_invite.background = multiColorDrawable
            flashDuetRoomTacitModeInviteBeatsAdapter_tv_invite.setOnClickListener(mOnClickListener)
        }


        fun bindData(accEntity: FlashDuetAccompanyEntity?) {
            flashDuetRoomTacitModeInviteBeatsAdapter_tv_beatName.text =
                LangManager.instance().convertString(accEntity?.beatName)
            val builder = StringBuilder()
            // Holds the singer count, not an index. A slash follows every name but the last, so
            // ["A", "B", "C"] becomes "A/B/C", and no singers give an empty string.
            val lastIndex = accEntity?.singers?.size?: 0
            accEntity?.singers?.forEachIndexed { index, s ->
                builder.append(s)
                if (index < lastIndex - 1){
                    builder.append("/")
                }
            }
            flashDuetRoomTacitModeInviteBeatsAdapter_tv_singerName.text = LangManager.instance().convertString(builder.toString())
            // Set on every bind so that a recycled button carries its current entry.
            flashDuetRoomTacitModeInviteBeatsAdapter_tv_invite.tag = accEntity
            if (accEntity?.isValid == true){
                flashDuetRoomTacitModeInviteBeatsAdapter_tv_beatName.alpha = 1F
                flashDuetRoomTacitModeInviteBeatsAdapter_tv_singerName.alpha = 1F
                flashDuetRoomTacitModeInviteBeatsAdapter_tv_invite.visibility = View.VISIBLE
            }else{
                // A null entity also lands here; INVISIBLE keeps the button's space, so the row
                // layout stays the same.
                flashDuetRoomTacitModeInviteBeatsAdapter_tv_beatName.alpha = 0.4F
                flashDuetRoomTacitModeInviteBeatsAdapter_tv_singerName.alpha = 0.3F
                flashDuetRoomTacitModeInviteBeatsAdapter_tv_invite.visibility = View.INVISIBLE
            }

        }

    }
}
