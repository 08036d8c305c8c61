/*
 * Binds the first three entries of a rank list into three fixed slots of one item view, each slot
 * with a container, count text, avatar with pendant, level and nickname. The views are looked up
 * once when the holder is built, and onBind resets and refills them on every bind so a recycled
 * holder shows only the current data. formIndex drives two choices together: the background
 * drawable set in onBind and the entity field that update formats into each count. Entries past
 * the third are ignored, and a list with fewer entries leaves the remaining slots hidden.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.adapter

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity.GoldenMelodyGrabRankEntity
import com.pelnoren.party.R

/**
 * The click listener is shared by all three avatar views and is attached during binding.
 */
class GoldenMelodyRankingItemFragmentAdapterTopHolder(itemView: View, val options: DisplayImageOptions, val click: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is found once at construction and cached, so binding does no view lookups; the
     * suffix 1, 2 or 3 marks which rank index (0, 1 or 2) the view serves.
     */
    private val goldenMelodyRankingItemFragmentAdapter_nicknameView1 = itemView.findViewById<NicknameView>(R.id.goldenMelodyRankingItemFragmentAdapter_nicknameView1)
    private val goldenMelodyRankingItemFragmentAdapter_nicknameView2 = itemView.findViewById<NicknameView>(R.id.goldenMelodyRankingItemFragmentAdapter_nicknameView2)
    private val goldenMelodyRankingItemFragmentAdapter_nicknameView3 = itemView.findViewById<NicknameView>(R.id.goldenMelodyRankingItemFragmentAdapter_nicknameView3)
    private val goldenMelodyRankingItemFragmentAdapter_count1 = itemView.findViewById<BaseTextView>(R.id.goldenMelodyRankingItemFragmentAdapter_count1)
    private val goldenMelodyRankingItemFragmentAdapter_count2 = itemView.findViewById<BaseTextView>(R.id.goldenMelodyRankingItemFragmentAdapter_count2)
    private val goldenMelodyRankingItemFragmentAdapter_count3 = itemView.findViewById<BaseTextView>(R.id.goldenMelodyRankingItemFragmentAdapter_count3)
    /**
     * The apply block runs once at construction, giving avatar 1 its own stroke color at 2 dp
     * converted to pixels; slots 2 and 3 differ only in color, and binding never changes the
     * stroke.
     */
    private val goldenMelodyRankingItemFragmentAdapter_pendantAvatarView1 = itemView.findViewById<PendantAvatarView>(R.id.goldenMelodyRankingItemFragmentAdapter_pendantAvatarView1).apply {
        setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffd76d), DipPxConversion.dip2px(2f))
    }
    private val goldenMelodyRankingItemFragmentAdapter_pendantAvatarView2 = itemView.findViewById<PendantAvatarView>(R.id.goldenMelodyRankingItemFragmentAdapter_pendantAvatarView2).apply {
        setAvatarStroke(ContextCompat.getColor(context, R.color.color_bed0fe), DipPxConversion.dip2px(2f))
    }
    private val goldenMelodyRankingItemFragmentAdapter_pendantAvatarView3 = itemView.findViewById<PendantAvatarView>(R.id.goldenMelodyRankingItemFragmentAdapter_pendantAvatarView3).apply {
        setAvatarStroke(ContextCompat.getColor(context, R.color.color_e68569), DipPxConversion.dip2px(2f))
    }
    private val goldenMelodyRankingItemFragmentAdapter_level1 = itemView.findViewById<UserLevelView>(R.id.goldenMelodyRankingItemFragmentAdapter_level1)
    private val goldenMelodyRankingItemFragmentAdapter_level2 = itemView.findViewById<UserLevelView>(R.id.goldenMelodyRankingItemFragmentAdapter_level2)
    private val goldenMelodyRankingItemFragmentAdapter_level3 = itemView.findViewById<UserLevelView>(R.id.goldenMelodyRankingItemFragmentAdapter_level3)
    private val goldenMelodyRankingItemFragmentAdapter_bg1 = itemView.findViewById<ImageView>(R.id.goldenMelodyRankingItemFragmentAdapter_bg1)
    private val goldenMelodyRankingItemFragmentAdapter_bg2 = itemView.findViewById<ImageView>(R.id.goldenMelodyRankingItemFragmentAdapter_bg2)
    private val goldenMelodyRankingItemFragmentAdapter_bg3 = itemView.findViewById<ImageView>(R.id.goldenMelodyRankingItemFragmentAdapter_bg3)
    /**
     * These containers are toggled between VISIBLE and INVISIBLE for the whole slot, so an
     * unfilled slot keeps its space in the layout.
     */
    private val goldenMelodyRankingItemFragmentAdapter_ll1 = itemView.findViewById<View>(R.id.goldenMelodyRankingItemFragmentAdapter_ll1)
    private val goldenMelodyRankingItemFragmentAdapter_ll2 = itemView.findViewById<View>(R.id.goldenMelodyRankingItemFragmentAdapter_ll2)
    private val goldenMelodyRankingItemFragmentAdapter_ll3 = itemView.findViewById<View>(R.id.goldenMelodyRankingItemFragmentAdapter_ll3)
    /**
     * The root's height is switched per bind between MATCH_PARENT and WRAP_CONTENT, depending on
     * the non flag.
     */
    private val goldenMelodyRankingItemFragmentAdapter_root = itemView.findViewById<ConstraintLayout>(R.id.goldenMelodyRankingItemFragmentAdapter_root)
    private val goldenMelodyRankingItemFragmentAdapter_nonText = itemView.findViewById<BaseTextView>(R.id.goldenMelodyRankingItemFragmentAdapter_nonText)

    /**
     * rank is read only at indices 0 to 2 and is guarded by size checks, so an empty list shows no
     * slots; non controls only the empty text and root height, independent of the list contents.
     */
    fun onBind(rank: ArrayList<GoldenMelodyGrabRankEntity>, non: Boolean, formIndex: Int) {
        // With non true the root fills its parent and the empty text shows; otherwise the text is
        // removed with GONE and the root wraps its content.
        if (non) {
            goldenMelodyRankingItemFragmentAdapter_root.layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
            goldenMelodyRankingItemFragmentAdapter_nonText.visibility = View.VISIBLE
        } else {
            goldenMelodyRankingItemFragmentAdapter_nonText.visibility = View.GONE
            goldenMelodyRankingItemFragmentAdapter_root.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        val size = rank.size
        // All slot containers and counts are hidden first, because the size checks below only ever
        // make slots visible; without this reset a recycled holder bound to a shorter list would
        // keep showing old slots.
        goldenMelodyRankingItemFragmentAdapter_ll1.visibility = View.INVISIBLE
        goldenMelodyRankingItemFragmentAdapter_ll2.visibility = View.INVISIBLE
        goldenMelodyRankingItemFragmentAdapter_ll3.visibility = View.INVISIBLE
        goldenMelodyRankingItemFragmentAdapter_count1.visibility = View.INVISIBLE
        goldenMelodyRankingItemFragmentAdapter_count2.visibility = View.INVISIBLE
        goldenMelodyRankingItemFragmentAdapter_count3.visibility = View.INVISIBLE
        // Only 2, 3, 5, 6 and 7 are handled; for any other value the backgrounds keep whatever
        // drawable they already had, and update leaves the count text unchanged as well.
        when (formIndex) {
            //冠军
            2, 3 -> {
                goldenMelodyRankingItemFragmentAdapter_bg1.setImageResource(R.drawable.grab_ranking_score_bg_champion2x)
                goldenMelodyRankingItemFragmentAdapter_bg2.setImageResource(R.drawable.grab_ranking_score_bg_champion2x)
                goldenMelodyRankingItemFragmentAdapter_bg3.setImageResource(R.drawable.grab_ranking_score_bg_champion2x)
            }
            //MVP
            5, 6 -> {
                goldenMelodyRankingItemFragmentAdapter_bg1.setImageResource(R.drawable.grab_ranking_score_bg_mvp2x)
                goldenMelodyRankingItemFragmentAdapter_bg2.setImageResource(R.drawable.grab_ranking_score_bg_mvp2x)
                goldenMelodyRankingItemFragmentAdapter_bg3.setImageResource(R.drawable.grab_ranking_score_bg_mvp2x)
            }
            //金曲
            7 -> {
                goldenMelodyRankingItemFragmentAdapter_bg1.setImageResource(R.drawable.grab_ranking_score_bg_song2x)
                goldenMelodyRankingItemFragmentAdapter_bg2.setImageResource(R.drawable.grab_ranking_score_bg_song2x)
                goldenMelodyRankingItemFragmentAdapter_bg3.setImageResource(R.drawable.grab_ranking_score_bg_song2x)
            }
        }
        // Example: with two entries, slots 1 and 2 are filled here and in the next block, and slot
        // 3's container and count stay INVISIBLE from the reset above.
        if (size >= 1) {
            val entity = rank[0]
            goldenMelodyRankingItemFragmentAdapter_ll1.visibility = View.VISIBLE
            goldenMelodyRankingItemFragmentAdapter_count1.visibility = View.VISIBLE
            update(goldenMelodyRankingItemFragmentAdapter_count1, formIndex, entity)
            val user = entity.user
            // With a null user the level and avatar are hidden, so a reused holder cannot show or
            // open the previous user.
            goldenMelodyRankingItemFragmentAdapter_level1.visibility = if (user != null) View.VISIBLE else View.INVISIBLE
            goldenMelodyRankingItemFragmentAdapter_pendantAvatarView1.visibility = if (user != null) View.VISIBLE else View.INVISIBLE
            // Level and avatar data are set only for a non-null user.
            user?.let {
                goldenMelodyRankingItemFragmentAdapter_level1.setUserLevel(it.level)
                goldenMelodyRankingItemFragmentAdapter_pendantAvatarView1.run {
                    displayAvatarAndPendant(it.portrait, entity.pendant)
                    // The listener and tag are set together on every bind, so the avatar's tag
                    // always holds the user shown now rather than one from an earlier bind.
                    setOnClickListener(click)
                    tag = it
                }
            }
            // The nickname view receives entity.user even when it is null; what it shows then is
            // decided inside NicknameView.
            goldenMelodyRankingItemFragmentAdapter_nicknameView1.setNickname(entity.user)
        }
        // Slot 2 repeats slot 1's steps for rank[1], using its own views.
        if (size >= 2) {
            val entity = rank[1]
            goldenMelodyRankingItemFragmentAdapter_ll2.visibility = View.VISIBLE
            goldenMelodyRankingItemFragmentAdapter_count2.visibility = View.VISIBLE
            update(goldenMelodyRankingItemFragmentAdapter_count2, formIndex, entity)
            val user = entity.user
            goldenMelodyRankingItemFragmentAdapter_level2.visibility = if (user != null) View.VISIBLE else View.INVISIBLE
            goldenMelodyRankingItemFragmentAdapter_pendantAvatarView2.visibility = if (user != null) View.VISIBLE else View.INVISIBLE
            user?.let {
                goldenMelodyRankingItemFragmentAdapter_level2.setUserLevel(it.level)
                goldenMelodyRankingItemFragmentAdapter_pendantAvatarView2.run {
                    displayAvatarAndPendant(it.portrait, entity.pendant)
                    setOnClickListener(click)
                    tag = it
                }
            }
            goldenMelodyRankingItemFragmentAdapter_nicknameView2.setNickname(entity.user)
        }
        // Slot 3 repeats the same steps for rank[2]; any later entries in the list are never read.
        if (size >= 3) {
            val entity = rank[2]
            goldenMelodyRankingItemFragmentAdapter_ll3.visibility = View.VISIBLE
            goldenMelodyRankingItemFragmentAdapter_count3.visibility = View.VISIBLE
            update(goldenMelodyRankingItemFragmentAdapter_count3, formIndex, entity)
            val user = entity.user
            goldenMelodyRankingItemFragmentAdapter_level3.visibility = if (user != null) View.VISIBLE else View.INVISIBLE
            goldenMelodyRankingItemFragmentAdapter_pendantAvatarView3.visibility = if (user != null) View.VISIBLE else View.INVISIBLE
            user?.let {
                goldenMelodyRankingItemFragmentAdapter_level3.setUserLevel(it.level)
                goldenMelodyRankingItemFragmentAdapter_pendantAvatarView3.run {
                    displayAvatarAndPendant(it.portrait, entity.pendant)
                    setOnClickListener(click)
                    tag = it
                }
            }
            goldenMelodyRankingItemFragmentAdapter_nicknameView3.setNickname(entity.user)
        }
    }

    /**
     * Writes the count for one slot using the same formIndex groups as the background choice in
     * onBind, so background and number always match in kind.
     */
    private fun update(view: BaseTextView, formIndex: Int, entity: GoldenMelodyGrabRankEntity) {
        // 2 or 3 selects championTimes, 5 or 6 selects mvpTimes, and 7 selects songPoolNum, each
        // passed through NumberUtil.formatNumber with the view's context.
        when (formIndex) {
            //冠军
            2, 3 -> {
                view.text = NumberUtil.formatNumber(view.context, entity.championTimes)
            }
            //MVP
            5, 6 -> {
                view.text = NumberUtil.formatNumber(view.context, entity.mvpTimes)
            }
            //金曲
            7 -> {
                view.text = NumberUtil.formatNumber(view.context, entity.songPoolNum)
            }
        }
    }
}
