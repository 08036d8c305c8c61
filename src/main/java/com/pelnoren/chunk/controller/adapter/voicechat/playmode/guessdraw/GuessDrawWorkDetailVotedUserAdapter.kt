/*
 * Shows the users who voted on a guess-draw work as cells with an avatar, a nickname and a seat
 * number. setData stores the voter array and a layout flag together, then passes the item count
 * from before the swap to notify. Each ViewHolder is an inner class, so it reads the adapter's
 * current array and flag when it binds. Before filling its views, each holder uses the flag to
 * reset its own margin and width.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.IconTextView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawUserEntity
import com.pelnoren.party.R

/**
 * 猜画之作品详情投票用户
 */
class GuessDrawWorkDetailVotedUserAdapter : BaseRecyclerViewAdapter<GuessDrawWorkDetailVotedUserAdapter.ViewHolder>() {
    /**
     * Built once and shared by every holder's avatar load, so binding does not rebuild display
     * options.
     */
    private var mAvatarDisplayImageOption = LoadImageUtils.getBuilder(R.drawable.default_load).setDuplicateLoadUriToDisplay(false).build()
    /**
     * A null array counts as zero items, so onBindViewHolder is never reached for it.
     */
    private var mMemberArray: Array<VoiceChatGuessDrawUserEntity>? = null
    private var mAutoFixSpace: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_voted_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(mMemberArray?.get(position))
    }

    override fun getItemCount(): Int {
        return mMemberArray?.size ?: 0
    }

    fun setData(voteUsers: Array<VoiceChatGuessDrawUserEntity>?, autoFixSpace: Boolean) {
        // Read before the array is replaced, so notify gets the previous count; for example, going
        // from 5 voters to 3 passes 5.
        val oldSize = itemCount
        // Stored before notify, so every holder that rebinds afterwards sees the new layout mode.
        mAutoFixSpace = autoFixSpace
        mMemberArray = voteUsers
        notify(oldSize)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val guessDrawWorkDetailVotedUserAdapterCivAvatar: CircleImageView = itemView.findViewById(R.id.guessDrawWorkDetailVotedUserAdapter_civ_avatar)
        private val guessDrawWorkDetailVotedUserAdapterItvNickname: IconTextView = itemView.findViewById(R.id.guessDrawWorkDetailVotedUserAdapter_itv_nickname)
        private val guessDrawWorkDetailVotedUserAdapterTvSeatNo: TextView = itemView.findViewById(R.id.guessDrawWorkDetailVotedUserAdapter_tv_seatNo)

        fun bindData(drawUserEntity: VoiceChatGuessDrawUserEntity?) {
            val layoutParams = itemView.layoutParams
            // Both modes assign marginStart and width because holders are recycled. Without the
            // else branch, a cell last bound in auto-fix mode would keep a zero margin.
            if (mAutoFixSpace) {
                //自动撑开
                if (layoutParams is GridLayoutManager.LayoutParams) {
                    layoutParams.marginStart = 0
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.marginStart = 0
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            } else {
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    // In the fixed mode, each cell gets a start gap of design_space_40 and sizes
                    // to its content, whatever layout manager holds it.
                    layoutParams.marginStart = itemView.resources.getDimensionPixelSize(R.dimen.design_space_40)
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            // A null entity passes null portrait, nickname and seat values, so the views are
            // overwritten rather than left with a recycled user's data.
            ImageLoader.ins().displayImage(drawUserEntity?.getPortrait(), guessDrawWorkDetailVotedUserAdapterCivAvatar, mAvatarDisplayImageOption)
            guessDrawWorkDetailVotedUserAdapterItvNickname.setText(drawUserEntity?.getNickname(), false)
            guessDrawWorkDetailVotedUserAdapterTvSeatNo.text = drawUserEntity?.getSeatNo()?.toString()
        }
    }
}
