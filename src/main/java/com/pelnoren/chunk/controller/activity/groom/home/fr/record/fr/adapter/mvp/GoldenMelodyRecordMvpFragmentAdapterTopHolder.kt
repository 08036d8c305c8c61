/*
 * Binds the top row that shows the special reward. It sets the title, a name and image taken from
 * baseInfo when present or a fallback text and an empty image string when not, and a welfare label
 * whose text, colour, background, click handling and size follow the reward's state. The label's
 * inflated width and height are captured once at construction, so any bind can restore them after
 * a state 2 bind has fixed them to 72x25 dp. Clicks in states 1 and 2 go to the shared
 * mClickListener with the entity as tag.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.mvp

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
import com.pelnoren.chunk.model.user.dress.BaseInfo
import com.pelnoren.party.R

/**
 * GoldenMelodyRecordMvpFragmentAdapter TOP HOLDER
 */
class GoldenMelodyRecordMvpFragmentAdapterTopHolder(itemView: View, val mClickListener: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val goldenMelodyRecordChampionFragment_wallRecent: View = itemView.findViewById(R.id.tgoldenMelodyRecordChampionFragment_wallRecent)
    private val goldenMelodyRecordChampionFragment_img: ImageView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_img)
    private val goldenMelodyRecordChampionFragment_title: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_title)
    private val goldenMelodyRecordChampionFragment_content: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_content)
    private val goldenMelodyRecordChampionFragment_welfare: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_welfare)
    /**
     * These are read from the freshly inflated layout params before any onBind runs, so they hold
     * the layout's own values rather than the state 2 size.
     */
    private val welfareDefaultWidth: Int = goldenMelodyRecordChampionFragment_welfare.layoutParams.width
    private val welfareDefaultHeight: Int = goldenMelodyRecordChampionFragment_welfare.layoutParams.height

    fun onBind(entity: GoldenMelodySpecialRewardItemEntity?) {
        // With no special reward, the views are left as last bound.
        if (null == entity) {
            return
        }
        entity.apply {
            goldenMelodyRecordChampionFragment_title.text = title
            val baseInfo: BaseInfo? = entity.baseInfo
            // Without baseInfo, the content falls back to the exclusive welfare string, and the
            // image call below gets an empty string instead of baseInfo.image.
            goldenMelodyRecordChampionFragment_content.text =
                if (null == baseInfo) goldenMelodyRecordChampionFragment_content.context.getString(R.string.user_grab_exclusive_welfare) else baseInfo.name
            ImageLoader.ins().displayImage(
                if (null == baseInfo) "" else baseInfo.image,
                goldenMelodyRecordChampionFragment_img,
                LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build()
            )

            // A state other than 0, 1 or 2 matches no branch and leaves the label and wallRecent
            // as last bound.
            when(state) {
                0 -> {
                    goldenMelodyRecordChampionFragment_welfare.apply {
                        text = entity.description
                        setTextColor(ContextCompat.getColor(context, R.color.design_70b))
                        // Resource 0 clears any background left by a state 2 bind.
                        setBackgroundResource(0)
                        // State 0 is the only state without a click listener; the listener and tag
                        // are cleared so that a recycled view stops reporting its old entity.
                        setOnClickListener(null)
                        tag = null
                        layoutParams.width = welfareDefaultWidth
                        layoutParams.height = welfareDefaultHeight
                    }

                    goldenMelodyRecordChampionFragment_wallRecent.visibility = View.GONE
                }
                1 -> {
                    goldenMelodyRecordChampionFragment_welfare.apply {
                        text = context.getString(R.string.user_grab_welfare_received_go_use)
                        setTextColor(ContextCompat.getColor(context, R.color.design_10b_40))
                        setBackgroundResource(0)
                        setOnClickListener(mClickListener)
                        tag = entity
                        // The keyed tag_0 flag is true here and false in state 2, so the shared
                        // listener can tell the two clickable states apart even though both carry
                        // the same entity tag.
                        setTag(R.id.tag_0, true)
                        layoutParams.width = welfareDefaultWidth
                        layoutParams.height = welfareDefaultHeight
                    }
                    goldenMelodyRecordChampionFragment_wallRecent.visibility = View.GONE
                }
                2 -> {
                    goldenMelodyRecordChampionFragment_welfare.apply {
                        text = context.getString(R.string.user_grab_receive)
                        setTextColor(ContextCompat.getColor(context, R.color.color_f3cb80))
                        setBackgroundResource(R.drawable.golden_melody_complete_gray_border_bg)
                        setOnClickListener(mClickListener)
                        tag = entity
                        setTag(R.id.tag_0, false)
                        // Size is fixed only in state 2; states 0 and 1 restore the inflated size
                        // so a recycled view does not keep 72x25 dp after moving to another state.
                        layoutParams.width = DipPxConversion.dip2px(72.0f)
                        layoutParams.height = DipPxConversion.dip2px(25.0f)
                    }
                    // wallRecent is visible only in state 2.
                    goldenMelodyRecordChampionFragment_wallRecent.visibility = View.VISIBLE
                }
            }
        }
    }
}
