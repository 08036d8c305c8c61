/*
 * Binds one ordinary reward row: a fixed image, the entity's title and description, and a button
 * styled by the entity's state. State 2 shows the receive text at full opacity, attaches the click
 * listener with the entity as the button's tag, and shows wallRecent. State 1 shows the received
 * text at half opacity with no listener. State 0 shows the uncompleted text in another colour with
 * no listener. The views are looked up once in init and reused across binds.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.champion

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.party.R

internal class GoldenMelodyRecordChampionFragmentAdapterHolder(itemView: View, val mClickListener: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val goldenMelodyRecordChampionFragment_img: ImageView
    private val goldenMelodyRecordChampionFragment_title: BaseTextView
    private val goldenMelodyRecordChampionFragment_content: BaseTextView
    private val goldenMelodyRecordChampionFragment_button: BaseTextView
    private val goldenMelodyRecordChampionFragment_wallRecent: ImageView
    /**
     * Every branch sets text, colour, background, alpha, listener, tag and wallRecent visibility,
     * because a recycled holder keeps whatever the previous bind left. A state other than 0, 1 or
     * 2 matches no branch and keeps the old look.
     */
    fun onBind(entity: GoldenMelodyRewardSingleItemEntity) {
        goldenMelodyRecordChampionFragment_img.setImageResource(R.drawable.snatch_sing_record_kbeans)
        goldenMelodyRecordChampionFragment_title.text = entity.title
        goldenMelodyRecordChampionFragment_content.text = entity.description
        when (entity.state) {
            1 -> {
                goldenMelodyRecordChampionFragment_button.text = goldenMelodyRecordChampionFragment_button.context.getString(R.string.user_grab_received)
                goldenMelodyRecordChampionFragment_button.setTextColor(ContextCompat.getColor(goldenMelodyRecordChampionFragment_button.context, R.color.color_f3cb80))
                goldenMelodyRecordChampionFragment_button.setBackgroundResource(R.drawable.golden_melody_un_complete_gray_border_bg)
                goldenMelodyRecordChampionFragment_button.setAlpha(0.5f)
                // Clearing the listener and tag stops a holder that last showed a state 2 reward
                // from still reacting to clicks.
                goldenMelodyRecordChampionFragment_button.setOnClickListener(null)
                goldenMelodyRecordChampionFragment_button.setTag(null)
                goldenMelodyRecordChampionFragment_wallRecent.setVisibility(View.GONE)
            }
            2 -> {
                goldenMelodyRecordChampionFragment_button.text = goldenMelodyRecordChampionFragment_button.context.getString(R.string.user_grab_receive)
                goldenMelodyRecordChampionFragment_button.setTextColor(ContextCompat.getColor(goldenMelodyRecordChampionFragment_button.context, R.color.color_f3cb80))
                goldenMelodyRecordChampionFragment_button.setBackgroundResource(R.drawable.golden_melody_complete_gray_border_bg)
                goldenMelodyRecordChampionFragment_button.setAlpha(1f)
                goldenMelodyRecordChampionFragment_button.setOnClickListener(mClickListener)
                // The tag carries this entity, so the shared click listener can tell which reward
                // the button belongs to.
                goldenMelodyRecordChampionFragment_button.setTag(entity)
                goldenMelodyRecordChampionFragment_wallRecent.setVisibility(View.VISIBLE)
            }
            0 -> {
                goldenMelodyRecordChampionFragment_button.text = goldenMelodyRecordChampionFragment_button.context.getString(R.string.user_grab_un_complete)
                goldenMelodyRecordChampionFragment_button.setTextColor(ContextCompat.getColor(goldenMelodyRecordChampionFragment_button.context, R.color.design_70b))
                goldenMelodyRecordChampionFragment_button.setBackgroundResource(R.drawable.golden_melody_un_complete_border_bg)
                // Resets the half opacity a state 1 bind may have left on this reused holder.
                goldenMelodyRecordChampionFragment_button.setAlpha(1f)
                goldenMelodyRecordChampionFragment_button.setOnClickListener(null)
                goldenMelodyRecordChampionFragment_button.setTag(null)
                goldenMelodyRecordChampionFragment_wallRecent.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Runs once when the holder is created, so each onBind uses these views without another
     * lookup.
     */
    init {
        goldenMelodyRecordChampionFragment_img = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_img)
        goldenMelodyRecordChampionFragment_title = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_title)
        goldenMelodyRecordChampionFragment_content = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_content)
        goldenMelodyRecordChampionFragment_button = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_button)
        goldenMelodyRecordChampionFragment_wallRecent = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_wallRecent)
    }
}
