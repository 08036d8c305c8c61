/*
 * Fills the header row of the shark-bite rank list with its top three entries. Construction builds
 * one HeaderRankingHolder per place from view ids found in itemView, and each gets the same
 * rankTypePosition and avatar click listener. bind passes each entity to its own place, and
 * bindEmptyPageState clears all three. After either call, each avatar's tag holds the bound entity
 * or null.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub.SharkBiteRankContract
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankRankingEntity
import com.pelnoren.party.R

/**
 * 鲨鱼排行榜 头部Holder（前三名）
 */
@Suppress("MemberVisibilityCanBePrivate")
class HeaderHolder internal constructor(@SharkBiteRankContract.RankTypePosition rankTypePosition: Int, itemView: View, avatarClickedListener: View.OnClickListener?) : SharkBiteRankHolder(itemView) {

    /**
     * The three place holders are built the same way and differ only in the view ids they look up,
     * so the layout must keep all eighteen ids.
     */
    private val _firstHolder: HeaderRankingHolder = run {
        val bg = itemView.findViewById<View>(R.id.sharkBiteRankHolder_v_firstBg)
        val icon: ImageView = itemView.findViewById(R.id.sharkBiteRankHolder_iv_firstIcon)
        val avatar: PendantAvatarView = itemView.findViewById(R.id.sharkBiteRankHolder_pav_firstAvatar)
        val level: UserLevelView = itemView.findViewById(R.id.sharkBiteRankHolder_ulv_firstLevel)
        val nicknameView: NicknameView = itemView.findViewById(R.id.sharkBiteRankHolder_nv_firstNickname)
        val rankingValue: TextView = itemView.findViewById(R.id.sharkBiteRankHolder_tv_firstRankingValue)
        HeaderRankingHolder(rankTypePosition, avatarClickedListener, bg, icon, avatar, level, nicknameView, rankingValue)
    }

    private val _secondHolder: HeaderRankingHolder = run {
        val bg = itemView.findViewById<View>(R.id.sharkBiteRankHolder_v_secondBg)
        val icon: ImageView = itemView.findViewById(R.id.sharkBiteRankHolder_iv_secondIcon)
        val avatar: PendantAvatarView = itemView.findViewById(R.id.sharkBiteRankHolder_pav_secondAvatar)
        val level: UserLevelView = itemView.findViewById(R.id.sharkBiteRankHolder_ulv_secondLevel)
        val nicknameView: NicknameView = itemView.findViewById(R.id.sharkBiteRankHolder_nv_secondNickname)
        val rankingValue: TextView = itemView.findViewById(R.id.sharkBiteRankHolder_tv_secondRankingValue)
        HeaderRankingHolder(rankTypePosition, avatarClickedListener, bg, icon, avatar, level, nicknameView, rankingValue)
    }

    private val _thirdHolder: HeaderRankingHolder = run {
        val bg = itemView.findViewById<View>(R.id.sharkBiteRankHolder_v_thirdBg)
        val icon: ImageView = itemView.findViewById(R.id.sharkBiteRankHolder_iv_thirdIcon)
        val avatar: PendantAvatarView = itemView.findViewById(R.id.sharkBiteRankHolder_pav_thirdAvatar)
        val level: UserLevelView = itemView.findViewById(R.id.sharkBiteRankHolder_ulv_thirdLevel)
        val nicknameView: NicknameView = itemView.findViewById(R.id.sharkBiteRankHolder_nv_thirdNickname)
        val rankingValue: TextView = itemView.findViewById(R.id.sharkBiteRankHolder_tv_thirdRankingValue)
        HeaderRankingHolder(rankTypePosition, avatarClickedListener, bg, icon, avatar, level, nicknameView, rankingValue)
    }

    /**
     * Each place accepts null on its own, so a list with fewer than three entries can pass null
     * for the missing places. Those places then show the white circle placeholder with no level,
     * nickname or value.
     */
    fun bind(first: SharkBiteRankRankingEntity?, second: SharkBiteRankRankingEntity?, third: SharkBiteRankRankingEntity?) {
        _firstHolder.bind(first)
        _secondHolder.bind(second)
        _thirdHolder.bind(third)
    }

    fun bindEmptyPageState() {
        _firstHolder.bindEmptyPageState()
        _secondHolder.bindEmptyPageState()
        _thirdHolder.bindEmptyPageState()
    }

    /**
     * Groups the views of one podium place. It is a plain class, not a holder of its own, and only
     * holds views that the header row already inflated.
     */
    class HeaderRankingHolder internal constructor(
            @SharkBiteRankContract.RankTypePosition val rankTypePosition: Int,
            avatarClickedListener: View.OnClickListener?,
            val bg: View,
            val icon: ImageView,
            val avatar: PendantAvatarView,
            val level: UserLevelView,
            val nicknameView: NicknameView,
            val rankingValue: TextView) {

        init {
            // The background is picked once here and bind never changes it: the tooth nine-patch
            // when rankTypePosition is 1, and the victory nine-patch for any other value.
            SharkBiteConfig.Resources.displayNineResource(if (rankTypePosition == 1) "shark_bite_ranking_img_tooth.9.png" else "shark_bite_ranking_img_victory.9.png", bg, false)
            avatar.setOnClickListener(avatarClickedListener)
        }

        internal fun bind(ranking: SharkBiteRankRankingEntity?) {
            // Set before the null check so that rebinding a place with null also drops the
            // previously bound entity from the avatar.
            avatar.tag = ranking
            if (ranking != null) {
                avatar.displayAvatarAndPendant(ranking.portrait, ranking.pendantUrl)
                level.setUserLevel(ranking.level)
                // Needed because the null path and bindEmptyPageState hide the level with
                // INVISIBLE, which keeps its layout space, unlike GONE in RankingHolder.
                level.visibility = View.VISIBLE
                // Example for the rank value: with rankTypePosition 1 and rankValue 3, the teeth
                // plural is chosen with quantity 3 and formatted with 3. Any other
                // rankTypePosition uses the time hint plural the same way.
                nicknameView.setNickname(ranking)

                // The real value both chooses the plural form and is printed.
                rankingValue.text = if (rankTypePosition == 1) rankingValue.resources.getQuantityString(R.plurals.shark_bite_rank_teeth_num_type_value, ranking.rankValue, ranking.rankValue) else rankingValue.resources.getQuantityString((R.plurals.shark_bite_rank_time_hint), ranking.rankValue, ranking.rankValue)
            } else {
                // With a null portrait and pendant, the circle_white_20 options supply the
                // placeholder image, rather than clearing the avatar as RankingHolder does.
                avatar.displayAvatarAndPendantByCustomOptions(null, null, LoadImageUtils.getBuilder(R.drawable.circle_white_20).build())
                level.visibility = View.INVISIBLE
                nicknameView.setNickname("", null, 1f)
                rankingValue.text = ""
            }
        }

        /**
         * Clears the same views as binding null, including the avatar tag.
         */
        internal fun bindEmptyPageState() {
            avatar.tag = null
            avatar.displayAvatarAndPendantByCustomOptions(null, null, LoadImageUtils.getBuilder(R.drawable.circle_white_20).build())
            level.visibility = View.INVISIBLE
            nicknameView.setNickname("", null, 1f)
            rankingValue.text = ""
        }
    }
}
