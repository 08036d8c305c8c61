/*
 * Binds one shark-bite rank entry below the header, showing its place number, avatar, level,
 * nickname and rank value. The constructor finds the views once and attaches the avatar click
 * listener. bind then fills them for each adapter position and leaves the bound entity, or null,
 * on the avatar's tag.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View
import android.widget.TextView

import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub.SharkBiteRankContract
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankRankingEntity
import com.pelnoren.party.R

import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate")
class RankingHolder internal constructor(
        @SharkBiteRankContract.RankTypePosition private val rankTypePosition: Int,
        itemView: View,
        avatarClickedListener: View.OnClickListener) : SharkBiteRankHolder(itemView) {

    private val sharkBiteRankHolder_tv_ranking: TextView = itemView.findViewById(R.id.sharkBiteRankHolder_tv_ranking)
    private val sharkBiteRankHolder_pav_avatar: PendantAvatarView = itemView.findViewById(R.id.sharkBiteRankHolder_pav_avatar)
    private val sharkBiteRankHolder_ulv_level: UserLevelView = itemView.findViewById(R.id.sharkBiteRankHolder_ulv_level)
    private val sharkBiteRankHolder_nv_nickname: NicknameView = itemView.findViewById(R.id.sharkBiteRankHolder_nv_nickname)
    private val sharkBiteRankHolder_tv_rankingValue: TextView = itemView.findViewById(R.id.sharkBiteRankHolder_tv_rankingValue)

    init {
        sharkBiteRankHolder_pav_avatar.setOnClickListener(avatarClickedListener)
    }

    internal fun bind(adapterPosition: Int, positionOffset: Int, ranking: SharkBiteRankRankingEntity?) {
        sharkBiteRankHolder_pav_avatar.tag = ranking

        // The place is adapterPosition + positionOffset + 1, and it is written even when ranking
        // is null; for example, adapterPosition 0 with positionOffset 3 shows 4. Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale.
        sharkBiteRankHolder_tv_ranking.text = String.format(Locale.ENGLISH, "%1\$d", adapterPosition + positionOffset + 1)

        if (ranking != null) {
            sharkBiteRankHolder_pav_avatar.displayAvatarAndPendant(ranking.portrait, ranking.pendantUrl)
            sharkBiteRankHolder_nv_nickname.setNickname(ranking)
            sharkBiteRankHolder_ulv_level.setUserLevel(ranking.level)
            // Restores the level hidden by the null path, since the same holder can be bound with
            // null and then with an entity. The value below follows the same plural rule as the
            // header places.
            sharkBiteRankHolder_ulv_level.visibility = View.VISIBLE

            // The real value both chooses the plural form and is printed.
            sharkBiteRankHolder_tv_rankingValue.text = if (rankTypePosition == 1) sharkBiteRankHolder_tv_rankingValue.resources
                    .getQuantityString(R.plurals.shark_bite_rank_teeth_num_type_value, ranking.rankValue, ranking.rankValue) else sharkBiteRankHolder_tv_rankingValue.resources
                    .getQuantityString((R.plurals.shark_bite_rank_time_hint), ranking.rankValue, ranking.rankValue)
        } else {
            sharkBiteRankHolder_pav_avatar.clearAvatarAndPendant()
            sharkBiteRankHolder_nv_nickname.setNickname("", null, 1f)//清空昵称
            // GONE removes the level's layout space in an empty row, where the header places use
            // INVISIBLE.
            sharkBiteRankHolder_ulv_level.visibility = View.GONE
            sharkBiteRankHolder_tv_rankingValue.text = ""
        }
    }
}
