/*
 * Binds the special reward row at the top of the list: the title, a name and image from baseInfo,
 * and a welfare button whose text, colour, background, size, click listener and tags depend on the
 * state. States 1 and 2 both attach the click listener with the entity as tag. They mark
 * R.id.tag_0 true for state 1 and false for state 2, so one handler can tell a received reward
 * from one still to claim. State 0 shows the description with no listener. The button's inflated
 * size is saved in init so that states 0 and 1 can undo the fixed size that state 2 applies.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.champion

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.party.R

internal class GoldenMelodyRecordChampionFragmentAdapterTopHolder(itemView: View, val mClickListener: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val goldenMelodyRecordChampionFragment_title: BaseTextView
    private val goldenMelodyRecordChampionFragment_content: BaseTextView
    private val goldenMelodyRecordChampionFragment_welfare: BaseTextView
    private val goldenMelodyRecordChampionFragment_img: ImageView
    private val goldenMelodyRecordChampionFragment_wallRecent: View
    /**
     * Width and height from the inflated layout params, read once in init before any bind changes
     * them.
     */
    private val welfareDefaultWidth: Int
    private val welfareDefaultHeight: Int
    fun onBind(entity: GoldenMelodySpecialRewardItemEntity?) {
        // The adapter passes its specialReward here, which may be null. Returning early leaves
        // whatever the previous bind showed.
        if (null == entity) return
        goldenMelodyRecordChampionFragment_title.text = entity.title
        val baseInfo = entity.baseInfo
        // Without baseInfo the content falls back to a fixed string, and the image call below
        // receives an empty string instead of baseInfo.image.
        goldenMelodyRecordChampionFragment_content.text = if (null == baseInfo) goldenMelodyRecordChampionFragment_content.context.getString(R.string.user_grab_exclusive_welfare) else baseInfo.name
        ImageLoader.ins().displayImage(if (null == baseInfo) "" else baseInfo.image, goldenMelodyRecordChampionFragment_img, LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build())
        // Each branch sets the text, colour, background, listener, size and wallRecent visibility
        // again, since a holder reused from another bind keeps the old values. A state other than
        // 0, 1 or 2 changes none of them.
        when (entity.state) {
            1 -> {
                goldenMelodyRecordChampionFragment_welfare.text = goldenMelodyRecordChampionFragment_welfare.context.getString(R.string.user_grab_welfare_received_go_use)
                goldenMelodyRecordChampionFragment_welfare.setTextColor(ContextCompat.getColor(goldenMelodyRecordChampionFragment_welfare.context, R.color.design_10b_40))
                // Background 0 removes the bordered background a state 2 bind may have set.
                goldenMelodyRecordChampionFragment_welfare.setBackgroundResource(0)
                goldenMelodyRecordChampionFragment_welfare.setOnClickListener(mClickListener)
                goldenMelodyRecordChampionFragment_welfare.setTag(entity)
                // The keyed tag is stored separately from the plain tag set just above, so the
                // entity stays readable alongside the flag.
                goldenMelodyRecordChampionFragment_welfare.setTag(R.id.tag_0, true)
                // Restores the inflated size after a possible earlier state 2 bind on this holder.
                goldenMelodyRecordChampionFragment_welfare.getLayoutParams().width = welfareDefaultWidth
                goldenMelodyRecordChampionFragment_welfare.getLayoutParams().height = welfareDefaultHeight
                goldenMelodyRecordChampionFragment_wallRecent.setVisibility(View.GONE)
            }
            2 -> {
                goldenMelodyRecordChampionFragment_welfare.text = goldenMelodyRecordChampionFragment_welfare.context.getString(R.string.user_grab_receive)
                goldenMelodyRecordChampionFragment_welfare.setTextColor(ContextCompat.getColor(goldenMelodyRecordChampionFragment_welfare.context, R.color.color_f3cb80))
                goldenMelodyRecordChampionFragment_welfare.setBackgroundResource(R.drawable.golden_melody_complete_gray_border_bg)
                // Only state 2 sets a fixed 72 by 25 dp size for the button, converted to pixels
                // here. The other states restore the inflated size.
                goldenMelodyRecordChampionFragment_welfare.getLayoutParams().width = DipPxConversion.dip2px(72f)
                goldenMelodyRecordChampionFragment_welfare.getLayoutParams().height = DipPxConversion.dip2px(25f)
                goldenMelodyRecordChampionFragment_welfare.setTag(entity)
                goldenMelodyRecordChampionFragment_welfare.setTag(R.id.tag_0, false)
                goldenMelodyRecordChampionFragment_welfare.setOnClickListener(mClickListener)
                goldenMelodyRecordChampionFragment_wallRecent.setVisibility(View.VISIBLE)
            }
            0 -> {
                // In state 0 the button area shows the reward's description in place of an action
                // label.
                goldenMelodyRecordChampionFragment_welfare.text = entity.description
                goldenMelodyRecordChampionFragment_welfare.setTextColor(ContextCompat.getColor(goldenMelodyRecordChampionFragment_welfare.context, R.color.design_70b))
                goldenMelodyRecordChampionFragment_welfare.setBackgroundResource(0)
                goldenMelodyRecordChampionFragment_welfare.setOnClickListener(null)
                goldenMelodyRecordChampionFragment_welfare.setTag(null)
                goldenMelodyRecordChampionFragment_welfare.getLayoutParams().width = welfareDefaultWidth
                goldenMelodyRecordChampionFragment_welfare.getLayoutParams().height = welfareDefaultHeight
                goldenMelodyRecordChampionFragment_wallRecent.setVisibility(View.GONE)
            }
        }
    }

    init {
        goldenMelodyRecordChampionFragment_title = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_title)
        goldenMelodyRecordChampionFragment_content = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_content)
        goldenMelodyRecordChampionFragment_welfare = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_welfare)
        goldenMelodyRecordChampionFragment_img = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_img)
        goldenMelodyRecordChampionFragment_wallRecent = itemView.findViewById(R.id.tgoldenMelodyRecordChampionFragment_wallRecent)
        // Read after the lookups and before any bind, so these hold the sizes from the inflated
        // layout. Later binds overwrite only the params, never these fields.
        welfareDefaultWidth = goldenMelodyRecordChampionFragment_welfare.getLayoutParams().width
        welfareDefaultHeight = goldenMelodyRecordChampionFragment_welfare.getLayoutParams().height
    }
}
