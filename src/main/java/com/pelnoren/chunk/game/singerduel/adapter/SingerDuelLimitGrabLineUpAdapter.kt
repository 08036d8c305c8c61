/*
 * Shows a queue of selected song entries, each with the seat holder's avatar, seat number and
 * nickname, plus the song's singer name and lyric. setData copies the given array's elements into
 * a list the adapter owns. Each view holder loads two shade backgrounds once when it is created.
 * After that, bindData styles the seat badge, header and avatar border by the seat's team: team 1
 * gets one set of resources and every other team value gets the other.
 */
package com.pelnoren.chunk.game.singerduel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.party.R

class SingerDuelLimitGrabLineUpAdapter : BaseRecyclerViewAdapter<SingerDuelLimitGrabLineUpAdapter.SongViewHolder>() {
    /**
     * Never null; setData clears and refills it, so its size is always the item count.
     */
    private val mDataList = mutableListOf<SingerDuelGameSelectSongEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.singer_duel_limit_grab_line_up_item, parent, false)
        return SongViewHolder(view)
    }

    fun setData(dataList: Array<SingerDuelGameSelectSongEntity>?) {
        // Taken before clearing because itemCount reads mDataList's size, so going from 4 entries
        // to 2 gives oldSize 4.
        val oldSize = itemCount
        mDataList.clear()
        // A null array leaves the list empty, so the adapter shows zero rows.
        dataList?.apply {
            mDataList.addAll(this)
        }
        notify(oldSize)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        holder.bindData(mDataList[position], position)
    }

    inner class SongViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val singerDuelLimitGrabLineUp_avatar: CircleImageView =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_avatar)
        private val singerDuelLimitGrabLineUp_tv_seatNo: BaseTextView =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_tv_seatNo)
        private val singerDuelLimitGrabLineUp_tv_nickname: BaseTextView =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_tv_nickname)
        private val singerDuelLimitGrabLineUp_tv_singerName: BaseTextView =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_tv_singerName)
        private val singerDuelLimitGrabLineUp_tv_lyric: BaseTextView =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_tv_lyric)
        private val singerDuelLimitGrabLineUp_iv_leftShade: View =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_iv_leftShade)
        private val singerDuelLimitGrabLineUp_iv_rightShade: View =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_iv_rightShade)
        private val singerDuelLimitGrabLineUp_cl_top: ConstraintLayout =
            itemView.findViewById(R.id.singerDuelLimitGrabLineUp_cl_top)

        /**
         * The two shade backgrounds are set once per holder rather than on every bind, since
         * neither depends on the bound entity.
         */
        init {
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_room_skill_detail_veins3.webp",
                singerDuelLimitGrabLineUp_iv_leftShade,
                false
            )
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_room_skill_detail_veins4.webp",
                singerDuelLimitGrabLineUp_iv_rightShade,
                false
            )
        }

        fun bindData(entity: SingerDuelGameSelectSongEntity?, position: Int) {
            entity?.apply {
                // Seat styling, seat number, nickname and avatar change only when a seat is
                // selected; singer name and lyric are set either way.
                this.selectedSeat?.let {
                    // Any seatTeam other than 1, such as 0 or 2, falls to the else branch and its
                    // resources.
                    when (it.seatTeam) {
                        1 -> {
                            singerDuelLimitGrabLineUp_tv_seatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                            singerDuelLimitGrabLineUp_cl_top.setBackgroundResource(R.drawable.shape_solid_c363d9_20_stroke_none_top_radius_10)
                            singerDuelLimitGrabLineUp_avatar.setBorderColor(
                                ContextCompat.getColor(
                                    singerDuelLimitGrabLineUp_avatar.context,
                                    R.color.color_fc95ff
                                )
                            )
                        }
                        else -> {
                            singerDuelLimitGrabLineUp_tv_seatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                            singerDuelLimitGrabLineUp_cl_top.setBackgroundResource(R.drawable.shape_solid_5bb5de_20_stroke_none_top_radius_10)
                            singerDuelLimitGrabLineUp_avatar.setBorderColor(
                                ContextCompat.getColor(
                                    singerDuelLimitGrabLineUp_avatar.context,
                                    R.color.color_87d2f3
                                )
                            )
                        }
                    }
                    // seatIndex is zero-based while the badge shows one-based numbers, so
                    // seatIndex 0 displays "1".
                    singerDuelLimitGrabLineUp_tv_seatNo.text = "${it.seatIndex + 1}"
                    // A missing user or nickname shows an empty string instead of keeping the text
                    // from an earlier bind.
                    singerDuelLimitGrabLineUp_tv_nickname.text = it.user?.nickname ?: ""
                    ImageLoader.ins().displayImage(it.user?.portrait, singerDuelLimitGrabLineUp_avatar)
                }
                // Without a partEntity, both the singer name and the lyric are set to empty text.
                singerDuelLimitGrabLineUp_tv_singerName.text = partEntity?.buildBeatNameAndSingerNam() ?: ""
                singerDuelLimitGrabLineUp_tv_lyric.text = partEntity?.lyric ?: ""
            }
        }
    }
}
