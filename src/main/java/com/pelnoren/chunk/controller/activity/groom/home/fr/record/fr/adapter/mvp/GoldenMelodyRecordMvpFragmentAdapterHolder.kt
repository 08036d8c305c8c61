/*
 * Binds one regular reward record row: a fixed image, the entry's title and description, and a
 * button whose text, colours, background, opacity and click handling follow the entry's state.
 * Only state 2 makes the button clickable and shows the wallRecent image; states 0 and 1 leave the
 * button inert.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.mvp

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.party.R

class GoldenMelodyRecordMvpFragmentAdapterHolder(itemView: View, val mClickListener: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val goldenMelodyRecordChampionFragment_img: ImageView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_img)
    private val goldenMelodyRecordChampionFragment_title: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_title)
    private val goldenMelodyRecordChampionFragment_content: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_content)
    private val goldenMelodyRecordChampionFragment_button: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_button)
    private val goldenMelodyRecordChampionFragment_wallRecent: ImageView = itemView.findViewById(R.id.goldenMelodyRecordChampionFragment_wallRecent)

    fun onBind(entity: GoldenMelodyRewardSingleItemEntity) {
        entity.apply {
            // The same drawable is used for every entry, whatever its state.
            goldenMelodyRecordChampionFragment_img.setImageResource(R.drawable.snatch_sing_record_kbeans)
            goldenMelodyRecordChampionFragment_title.text = title
            goldenMelodyRecordChampionFragment_content.text = description

            // Every branch sets each button property it touches, so a recycled view keeps nothing
            // from its previous row; a state other than 0, 1 or 2 matches no branch and leaves the
            // button and wallRecent as last bound.
            when(state) {
                0 -> {
                    goldenMelodyRecordChampionFragment_button.apply {
                        text = context.getString(R.string.user_grab_un_complete)
                        setTextColor(ContextCompat.getColor(context, R.color.design_70b))
                        setBackgroundResource(R.drawable.golden_melody_un_complete_border_bg)
                        alpha = 1.0f
                        // The listener and tag are cleared so that a view recycled from a state 2
                        // row no longer reports clicks for its old entity.
                        setOnClickListener(null)
                        tag = null
                    }
                    goldenMelodyRecordChampionFragment_wallRecent.visibility = View.GONE
                }
                1 -> {
                    goldenMelodyRecordChampionFragment_button.apply {
                        text = context.getString(R.string.user_grab_received)
                        setTextColor(ContextCompat.getColor(context, R.color.color_f3cb80))
                        setBackgroundResource(R.drawable.golden_melody_un_complete_gray_border_bg)
                        // State 1 dims the button to half opacity; states 0 and 2 reset it to 1.0
                        // so that recycling does not carry the dimming over.
                        alpha = 0.5f
                        setOnClickListener(null)
                        tag = null
                    }
                    goldenMelodyRecordChampionFragment_wallRecent.visibility = View.GONE
                }
                2 -> {
                    goldenMelodyRecordChampionFragment_button.apply {
                        text = context.getString(R.string.user_grab_receive)
                        setTextColor(ContextCompat.getColor(context, R.color.color_f3cb80))
                        setBackgroundResource(R.drawable.golden_melody_complete_gray_border_bg)
                        alpha = 1.0f
                        // The shared listener receives the clicked view, and the entity stored in
                        // its tag identifies which reward the row belongs to.
                        setOnClickListener(mClickListener)
                        tag = entity
                    }
                    goldenMelodyRecordChampionFragment_wallRecent.visibility = View.VISIBLE
                }
            }
        }
    }
}
