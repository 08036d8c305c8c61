/*
 * Binds one row of the ranking list below the header. It shows the rank number handed in by the
 * adapter and, when the entry has a user, that user's nickname, level, avatar with pendant, and a
 * count. Views are looked up once in the constructor and reused on every bind. The shared click
 * listener is attached to the avatar, which carries the user as its tag, so the listener can tell
 * which row was tapped. The type passed in picks which counter of the entity is shown.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity.GoldenMelodyGrabRankEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class GoldenMelodyRankingItemFragmentAdapterListHolder(itemView: View, val options: DisplayImageOptions, val click: OnBaseClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val goldenMelodyRankingItemFragmentAdapterListHolder_number: BaseTextView =
        itemView.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_number)
    private val goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar: PendantAvatarView =
        itemView.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar)
    private val goldenMelodyRankingItemFragmentAdapterListHolder_level: UserLevelView =
        itemView.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_level)
    private val goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView: NicknameView =
        itemView.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView)
    private val goldenMelodyRankingItemFragmentAdapterListHolder_count: BaseTextView =
        itemView.findViewById(R.id.goldenMelodyRankingItemFragmentAdapterListHolder_count)

    /**
     * When the entity has no user, the user views are hidden and the count, click listener and
     * tag are cleared, so a recycled row does not show the previous entry's data.
     */
    fun onBind(entity: GoldenMelodyGrabRankEntity, index: Int, type: Int) {
        val user: BaseUserEntity? = entity.user
        if (user != null) {
            // The number is set on both branches, so even a row without a user keeps its place in
            // the order.
            goldenMelodyRankingItemFragmentAdapterListHolder_number.text = "$index"
            // Visibility is restored here because a recycled row may have been hidden by the
            // no-user branch.
            goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView.visibility = View.VISIBLE
            goldenMelodyRankingItemFragmentAdapterListHolder_level.visibility = View.VISIBLE
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar.visibility = View.VISIBLE
            goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView.setNickname(user)
            goldenMelodyRankingItemFragmentAdapterListHolder_level.setUserLevel(user.level)
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar.displayAvatarAndPendant(user.portrait, entity.pendant)
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar.setOnClickListener(click)
            // The tag is what the shared listener can read from the clicked view; without it, a
            // tap could not be mapped to this user.
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar.tag = user
            // Types 2 and 3 show champion times, 5 and 6 show MVP times, and 7 shows the song pool
            // count; any other type does not set the count text at all.
            when (type) {
                2, 3 -> {
                    goldenMelodyRankingItemFragmentAdapterListHolder_count.text =
                        NumberUtil.formatNumber(goldenMelodyRankingItemFragmentAdapterListHolder_count.context, entity.championTimes)
                }
                5, 6 -> {
                    goldenMelodyRankingItemFragmentAdapterListHolder_count.text =
                        NumberUtil.formatNumber(goldenMelodyRankingItemFragmentAdapterListHolder_count.context, entity.mvpTimes)
                }
                7 -> {
                    goldenMelodyRankingItemFragmentAdapterListHolder_count.text =
                        NumberUtil.formatNumber(goldenMelodyRankingItemFragmentAdapterListHolder_count.context, entity.songPoolNum)
                }
            }
        } else {
            goldenMelodyRankingItemFragmentAdapterListHolder_number.text = "$index"
            // INVISIBLE rather than GONE keeps the views' space, so a row without a user has the
            // same layout as a filled one.
            goldenMelodyRankingItemFragmentAdapterListHolder_nicknameView.visibility = View.INVISIBLE
            goldenMelodyRankingItemFragmentAdapterListHolder_level.visibility = View.INVISIBLE
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar.visibility = View.INVISIBLE
            // Removing the listener stops a tap on a row without a user from reaching the shared
            // listener.
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar.setOnClickListener(null)
            goldenMelodyRankingItemFragmentAdapterListHolder_ivAvatar.tag = null
            goldenMelodyRankingItemFragmentAdapterListHolder_count.text = ""
        }
    }
}
