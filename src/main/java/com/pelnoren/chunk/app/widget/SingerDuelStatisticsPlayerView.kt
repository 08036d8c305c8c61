/*
 * Shows one player's entry in a duel statistics panel. The constructor inflates the layout into
 * this ConstraintLayout and caches its child views, and bindData fills them from a damage entity,
 * a team number and optional user info. The team picks the seat badge background and the avatar
 * border colour. The seat number and hp are written as text, and a group is shown only for players
 * marked as out.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamUserPlayDamageEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 游戏详情查看区 -- 玩家View
 */
class SingerDuelStatisticsPlayerView : ConstraintLayout {

    private var mRootView : View? = null
    private var mSingerDuelStatisticsPlayerIvAvatar : CircleImageView? = null // 头像
    private var mSingerDuelStatisticsPlayerTvSeatNo : BaseTextView? = null // 座位号码
    private var mSingerDuelStatisticsPlayerGroupKo : Group? = null // 怂
    private var mSingerDuelStatisticsPlayerTvEnergy : BaseTextView? = null // 能量条

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        // Inflating with this as root attaches the layout and returns this view, so the lookups
        // below search this view's children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_singer_duel_statistics_detail_player, this)
        mRootView?.apply {
            mSingerDuelStatisticsPlayerIvAvatar = findViewById(R.id.singerDuelStatisticsPlayer_iv_avatar)
            mSingerDuelStatisticsPlayerTvSeatNo = findViewById(R.id.singerDuelStatisticsPlayer_tv_seatNo)
            mSingerDuelStatisticsPlayerGroupKo = findViewById(R.id.singerDuelStatisticsPlayer_group_ko)
            mSingerDuelStatisticsPlayerTvEnergy = findViewById(R.id.singerDuelStatisticsPlayer_tv_energy)
        }
    }

    /**
     * Can be called again on the same view. Every field is overwritten except the avatar, which
     * keeps its previous image when userInfo is null.
     */
    fun bindData(data : SingerDuelGameTeamUserPlayDamageEntity, team : Int, userInfo : BaseUserEntity?, avatarOptions : DisplayImageOptions) {
        // 头像
        userInfo?.apply {
            ImageLoader.ins().displayImage(portrait, mSingerDuelStatisticsPlayerIvAvatar, avatarOptions)
        }

        // 座位号码
        if (team == 1){
            mSingerDuelStatisticsPlayerTvSeatNo?.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
            mSingerDuelStatisticsPlayerIvAvatar?.setBorderColor(ContextCompat.getColor(context, R.color.color_fc95ff ))
        }else{
            mSingerDuelStatisticsPlayerTvSeatNo?.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
            mSingerDuelStatisticsPlayerIvAvatar?.setBorderColor(ContextCompat.getColor(context, R.color.color_87d2f3 ))
        }
        mSingerDuelStatisticsPlayerTvSeatNo?.text = data.seatNo.toString()

        // 能量条
        mSingerDuelStatisticsPlayerTvEnergy?.text = CommonUtils.fromHtml(context.resources, R.string.singer_duel_statistics_energy, data.hp)

        // 怂
        mSingerDuelStatisticsPlayerGroupKo?.visibility = if (data.isOuted) View.VISIBLE else View.INVISIBLE
    }
}
