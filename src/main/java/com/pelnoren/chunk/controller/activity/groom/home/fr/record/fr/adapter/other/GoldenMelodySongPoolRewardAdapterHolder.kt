/*
 * Draws one step of a reward progress strip: a dot, connector lines to the left and right, the
 * reward icon and text, and a claim button. The entry's state picks the drawables, colours and dot
 * size. State 0 uses the grey style, 1 the dimmed "received" style, and 2 is the only state that
 * makes the button clickable. The left line follows this entry's state and the right line follows
 * the next entry's state, so the two halves of each gap match. Holders are recycled, so every bind
 * resets each property that another state might have changed.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.party.R

class GoldenMelodySongPoolRewardAdapterHolder(itemView: View, val click: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private val goldenMelodySongPoolRewardAdapter_rootView: View = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_rootView)
    private val goldenMelodySongPoolRewardAdapter_rewardBg: View = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_rewardBg)
    private val goldenMelodySongPoolRewardAdapter_lingLeft: View = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_lingLeft)
    private val goldenMelodySongPoolRewardAdapter_lingRight: View = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_lingRight)
    private val goldenMelodySongPoolRewardAdapter_dotBg: View = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_dotBg)
    private val goldenMelodySongPoolRewardAdapter_imgReward: ImageView = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_imgReward)
    private val goldenMelodySongPoolRewardAdapter_rewardArrowBg: ImageView = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_rewardArrowBg)
    private val goldenMelodySongPoolRewardAdapter_tvReward: BaseTextView = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_tvReward)
    private val goldenMelodySongPoolRewardAdapter_tvSongPoolNumber: BaseTextView = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_tvSongPoolNumber)
    private val goldenMelodySongPoolRewardAdapter_tvReceiveReward: BaseTextView = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_tvReceiveReward)
    private val goldenMelodySongPoolRewardAdapter_wallRecent: View = itemView.findViewById(R.id.goldenMelodySongPoolRewardAdapter_wallRecent)
    /**
     * Pixel sizes are converted from dp once per holder, for the dot diameters and the item width.
     */
    private val dip_13_5 = DipPxConversion.dip2px(itemView.context, 13.5f)
    private val dip_10 = DipPxConversion.dip2px(itemView.context, 10f)
    private val dip_88 = DipPxConversion.dip2px(itemView.context, 88f)
    /**
     * Colours are resolved once here so that binding does not look them up each time.
     */
    private val color_orange = ContextCompat.getColor(itemView.context, R.color.color_f3cb80)
    private val color_e4cf9e = ContextCompat.getColor(itemView.context, R.color.color_e4cf9e)
    private val color_fe9a45 = ContextCompat.getColor(itemView.context, R.color.color_fe9a45)
    private val color_50b = ContextCompat.getColor(itemView.context, R.color.yc_50b)

    fun onBind(position: Int, count: Int, itemInfo: GoldenMelodySongPoolRewardEntity, itemInfo2: GoldenMelodySongPoolRewardEntity?) {
        // Every item is forced to the same 88dp width, whatever the layout file declares.
        val layoutParams = goldenMelodySongPoolRewardAdapter_rootView.layoutParams
        layoutParams.width = dip_88
        goldenMelodySongPoolRewardAdapter_rootView.layoutParams = layoutParams

        goldenMelodySongPoolRewardAdapter_tvReward.text = itemInfo.description
        // The cast needs the dot's parent to be a LinearLayout. The width and height set below
        // take effect only when these params are assigned back at the end of onBind.
        var params = goldenMelodySongPoolRewardAdapter_dotBg.layoutParams as LinearLayout.LayoutParams
        // The first item has nothing before it, so its left line is hidden. INVISIBLE keeps the
        // line's space, which keeps the dot in the same place as in the other items.
        if (position == 0) {
            goldenMelodySongPoolRewardAdapter_lingLeft.visibility = View.INVISIBLE
        } else {
            goldenMelodySongPoolRewardAdapter_lingLeft.visibility = View.VISIBLE
        }

        when (itemInfo.state) {
            0 -> {
                // Example: if this entry has state 2 and the next has state 0, this item's right
                // line is dashed because the next state is 0, and the next item's left line is
                // dashed too because its own state is 0.
                goldenMelodySongPoolRewardAdapter_lingLeft.setBackgroundResource(R.drawable.dash_line_gray_bg)
                // A state 0 dot is 10dp square, while states 1 and 2 use 13.5dp.
                params.width = dip_10
                params.height = params.width

                goldenMelodySongPoolRewardAdapter_rewardBg.setBackgroundResource(R.drawable.song_pool_gray_welfare_border_bg)
                goldenMelodySongPoolRewardAdapter_rewardArrowBg.setImageResource(R.drawable.snatch_sing_record_song_pool_bg_1)
                goldenMelodySongPoolRewardAdapter_dotBg.setBackgroundResource(R.drawable.song_pool_circle_gray_bg)
                goldenMelodySongPoolRewardAdapter_tvSongPoolNumber.setTextColor(color_50b)
                goldenMelodySongPoolRewardAdapter_tvReward.setTextColor(color_50b)
                goldenMelodySongPoolRewardAdapter_tvReceiveReward.text = goldenMelodySongPoolRewardAdapter_tvReceiveReward.context.getString(R.string.user_grab_un_complete)
                goldenMelodySongPoolRewardAdapter_tvReceiveReward.setBackgroundResource(R.drawable.golden_melody_un_complete_border_bg)
                goldenMelodySongPoolRewardAdapter_tvReceiveReward.setTextColor(ContextCompat.getColor(goldenMelodySongPoolRewardAdapter_tvReceiveReward.context, R.color.design_70b))
                // Alpha is restored because a state 1 bind on this recycled holder may have left
                // it at 0.5.
                goldenMelodySongPoolRewardAdapter_tvReceiveReward.alpha = 1f
                // Any listener left by an earlier state 2 bind is removed, so this button cannot
                // be clicked.
                goldenMelodySongPoolRewardAdapter_tvReceiveReward.setOnClickListener(null)
                goldenMelodySongPoolRewardAdapter_wallRecent.visibility = View.GONE

                ImageLoader.ins().displayImage(itemInfo.iconUnavailable, goldenMelodySongPoolRewardAdapter_imgReward)
            }
            1, 2 -> {
                goldenMelodySongPoolRewardAdapter_lingLeft.setBackgroundColor(color_e4cf9e)
                params.width = dip_13_5
                params.height = params.width

                goldenMelodySongPoolRewardAdapter_rewardBg.setBackgroundResource(R.drawable.song_pool_welfare_border_bg)
                goldenMelodySongPoolRewardAdapter_rewardArrowBg.setImageResource(R.drawable.snatch_sing_record_song_pool_bg)
                goldenMelodySongPoolRewardAdapter_dotBg.setBackgroundResource(R.drawable.song_pool_circle_bg)
                goldenMelodySongPoolRewardAdapter_tvSongPoolNumber.setTextColor(color_orange)
                goldenMelodySongPoolRewardAdapter_tvReward.setTextColor(color_fe9a45)

                // States 1 and 2 share the gold styling above and differ only in how the claim
                // button looks and behaves.
                if (itemInfo.state == 1) {
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.text = goldenMelodySongPoolRewardAdapter_tvReceiveReward.context.getString(R.string.user_grab_received)
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.setBackgroundResource(R.drawable.golden_melody_un_complete_gray_border_bg)
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.setTextColor(ContextCompat.getColor(goldenMelodySongPoolRewardAdapter_tvReceiveReward.context, R.color.color_f3cb80))
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.alpha = 0.5f
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.setOnClickListener(null)
                    goldenMelodySongPoolRewardAdapter_wallRecent.visibility = View.GONE
                } else {
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.text = goldenMelodySongPoolRewardAdapter_tvReceiveReward.context.getString(R.string.user_grab_receive)
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.setBackgroundResource(R.drawable.golden_melody_complete_gray_border_bg)
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.alpha = 1f
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.setTextColor(ContextCompat.getColor(goldenMelodySongPoolRewardAdapter_tvReceiveReward.context, R.color.color_f3cb80))
                    // The entry is stored as the tag so that the shared click listener can tell
                    // which reward was tapped. The tag is set only in this branch.
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.tag = itemInfo
                    goldenMelodySongPoolRewardAdapter_tvReceiveReward.setOnClickListener(click)
                    // This view is shown only while the reward can be claimed, and the other
                    // branches hide it again.
                    goldenMelodySongPoolRewardAdapter_wallRecent.visibility = View.VISIBLE
                }

                ImageLoader.ins().displayImage(itemInfo.iconAvailable, goldenMelodySongPoolRewardAdapter_imgReward)
            }
        }

        goldenMelodySongPoolRewardAdapter_tvSongPoolNumber.text = itemInfo.title

        // A null next entry means this is the last item, so there is no right connector.
        if (itemInfo2 == null) {
            goldenMelodySongPoolRewardAdapter_lingRight.visibility = View.INVISIBLE
        } else {
            // The right line copies the next entry's style: dashed grey when its state is 0, solid
            // colour otherwise.
            if (itemInfo2.state == 0) {
                goldenMelodySongPoolRewardAdapter_lingRight.setBackgroundResource(R.drawable.dash_line_gray_bg)
            } else {
                goldenMelodySongPoolRewardAdapter_lingRight.setBackgroundColor(color_e4cf9e)
            }
            goldenMelodySongPoolRewardAdapter_lingRight.visibility = View.VISIBLE
        }

        // Assigning the params back applies the dot size chosen in the state branch above.
        goldenMelodySongPoolRewardAdapter_dotBg.layoutParams = params
    }

}
