/*
 * Builds and fills one row of the damage statistics. The constructor inflates the row layout and
 * adds it to parentView straight away, so each instance appends exactly one row. bindData then
 * shows the row player's avatar, seat number, per-target damage details and team styling. Child
 * views are looked up lazily from contentView, and both maps passed to bindData are keyed by seat
 * number, resolving the user and team for the row player and for each target.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.SingerDuelStatisticsPlayerView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamResultDamagePlayerEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamUserPlayDamageEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 单挑游戏结算页面伤害统计的ViewHolder封装
 */
class SingerDuelSettlementDamageStatHolder constructor(
        val layoutInflater: LayoutInflater,
        parentView: ViewGroup,
        val avatarOptions: DisplayImageOptions,
) {

    /**
     * Inflated without attaching so that init can add it explicitly; init touches it first, so
     * inflation happens at construction.
     */
    val contentView: View by lazy {
        layoutInflater
                .inflate(R.layout.item_singer_duel_damage_statistics, parentView,
                        false)
    }

    private val mSingerDuelDamageStatHolderIvAvatar: CircleImageView by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_iv_avatar)
    }

    private val mSingerDuelDamageStatHolderTvSeatNo: BaseTextView by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_tv_seatNo)
    }


    private val mSingerDuelDamageStatHolderIvIconArrow: ImageView by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_iv_icon_arrow)
    }

    private val mSingerDuelDamageStatHolderViewDetailPlayer1: SingerDuelStatisticsPlayerView by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_view_detail_player_1)
    }
    private val mSingerDuelDamageStatHolderViewDetailPlayer2: SingerDuelStatisticsPlayerView by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_view_detail_player_2)
    }
    private val mSingerDuelDamageStatHolderViewDetailPlayer3: SingerDuelStatisticsPlayerView by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_view_detail_player_3)
    }
    private val mSingerDuelDamageStatHolderViewDetailPlayer4: SingerDuelStatisticsPlayerView by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_view_detail_player_4)
    }

    private val mSingerDuelDamageStatHolderGroupNoDamage: Group by lazy {
        contentView.findViewById(R.id.singerDuelDamageStatHolder_group_no_damage)
    }

    init {
        parentView.addView(contentView)
        // The arrow image is set once here, by file name, and bindData never changes it.
        SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_yellow_arrow_right.webp", mSingerDuelDamageStatHolderIvIconArrow,
                false)
    }

    /**
     * 绑定数据
     *
     * @param isLastItem 是否为最后一个item，根据这个字段设置底部的圆角
     */
    fun bindData(userSeatMap: Map<Int, BaseUserEntity>,
                 seatTeamMap: Map<Int, Int>,
                 entity: SingerDuelGameTeamResultDamagePlayerEntity?,
                 isLastItem: Boolean) {
        // A null entity leaves the row exactly as it was, with nothing rebound.
        entity?.let { item ->
            userSeatMap[item.seatNo]?.apply {
                // Runs only when the seat is found in userSeatMap; otherwise the avatar keeps
                // whatever it showed before.
                ImageLoader.ins().displayImage(portrait, mSingerDuelDamageStatHolderIvAvatar, avatarOptions)
            }

            //伤害统计为空时展示groupNoDamage，反之展示各玩家的伤害详情
            if (entity.stats.isNullOrEmpty()) {
                mSingerDuelDamageStatHolderGroupNoDamage.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the group's views occupying their layout space.
                // Inside the loop below, entity means each target's stat and shadows the row
                // entity, which the seat-number line after the loop uses again.
                mSingerDuelDamageStatHolderGroupNoDamage.visibility = View.INVISIBLE
                //开始进行具体玩家的伤害绑定
                entity.stats?.forEachIndexed { index, entity ->
                    setDamageStatPlayer(index, entity, seatTeamMap[entity.seatNo], userSeatMap[entity.seatNo])
                }
            }

            //设置座位号
            mSingerDuelDamageStatHolderTvSeatNo.text = entity.seatNo.toString()

            //根据队伍设置背景和边框颜色
            if (item.team == 1) {
                // Team 1 uses the first set of drawables and colors, and any other team value
                // takes the else branch; isLastItem picks the bottom-rounded background variant.
                contentView.setBackgroundResource(if (isLastItem) R.drawable
                        .shape_gradient_cb69cb_10_ffa5ed_0_bottom_radius_15dp else
                    R.drawable.shape_gradient_cb69cb_10_ffa5ed_0)
                mSingerDuelDamageStatHolderTvSeatNo.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                mSingerDuelDamageStatHolderIvAvatar.setBorderColor(ContextCompat.getColor(mSingerDuelDamageStatHolderIvAvatar.context,
                        R.color.color_fc95ff))
            } else {
                contentView.setBackgroundResource(if (isLastItem) R.drawable
                        .shape_gradient_69c1cb_10_a5f5ff_0_bottom_radius_15dp else R.drawable.shape_gradient_69c1cb_10_a5f5ff_0)
                mSingerDuelDamageStatHolderTvSeatNo.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                mSingerDuelDamageStatHolderIvAvatar.setBorderColor(ContextCompat.getColor(mSingerDuelDamageStatHolderIvAvatar.context,
                        R.color.color_87d2f3))
            }
        }
    }

    /**
     * Routes the stat at index to one of four detail views; a target missing from seatTeamMap is
     * bound with team 0.
     */
    private fun setDamageStatPlayer(index: Int, data: SingerDuelGameTeamUserPlayDamageEntity, team: Int?, userEntity: BaseUserEntity?) {
        val viewDetailPlayer = when (index) {
            0 -> {
                mSingerDuelDamageStatHolderViewDetailPlayer1
            }
            1 -> {
                mSingerDuelDamageStatHolderViewDetailPlayer2
            }
            2 -> {
                mSingerDuelDamageStatHolderViewDetailPlayer3
            }
            else -> {
                // Every index from 3 upward lands here, so with five stats the fifth overwrites
                // the data shown in the fourth view.
                mSingerDuelDamageStatHolderViewDetailPlayer4
            }
        }
        // Slots are only ever made visible here; a slot beyond the current stats keeps the
        // visibility set by the layout or by an earlier bind.
        viewDetailPlayer.visibility = View.VISIBLE
        viewDetailPlayer.bindData(data, team ?: 0, userEntity, avatarOptions)
    }
}
