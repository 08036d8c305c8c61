/*
 * Binds one song row: its name, its score, a play icon and an optional collect button. The icon
 * and the button carry tags that the adapter's shared click listener reads back, and the adapter
 * calls onPlay and onStop to switch the icon while its player runs.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.party.R

class GoldenMelodyRecordOtherFragmentAdapterHolder(itemView: View, private val clicked: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
    private val goldenMelodyRecordOtherFragmentAdapter_img: ImageView = itemView.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_img)
    private val goldenMelodyRecordOtherFragmentAdapter_title: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_title)
    private val goldenMelodyRecordOtherFragmentAdapter_content: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_content)
    private val goldenMelodyRecordOtherFragmentAdapter_button: BaseTextView = itemView.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_button)

    fun onBind(entity: GoldenMelodySongPoolEntity) {
        goldenMelodyRecordOtherFragmentAdapter_img.let {
            // Every bind resets the play icon, so a reused row never keeps the pause icon of an
            // earlier song.
            it.setImageResource(R.drawable.grab_score_grabs_play)
            it.setOnClickListener(clicked)
            // The listener takes the holder from the plain tag and the song from tag_0 to know
            // which row to toggle and what to play.
            it.tag = this
            it.setTag(R.id.tag_0, entity)
        }
        goldenMelodyRecordOtherFragmentAdapter_title.text = entity.name
        goldenMelodyRecordOtherFragmentAdapter_content.text = entity.score.toString()
        goldenMelodyRecordOtherFragmentAdapter_button.let {
            // The button appears only when beatIdForCollect is above zero; otherwise it is gone.
            if (entity.beatIdForCollect > 0) {
                it.setBackgroundResource(R.drawable.golden_melody_complete_gray_border_bg)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_f3cb80))
                // A collected song shows a dimmed label and has no click listener, so it cannot be
                // requested again.
                if (AccompanyCollectManager.ins().isAccompanyCollected(entity.beatIdForCollect)) {
                    it.text = it.context.getString(R.string.golden_melody_collected)
                    it.alpha = 0.5f
                    it.setOnClickListener(null)
                } else {
                    it.text = it.context.getString(R.string.golden_melody_collect)
                    it.alpha = 1f
                    it.setTag(R.id.tag_0, entity)
                    // This adapter position, top-row offset included, is sent with the song to
                    // onRequestCollectAccompany.
                    it.setTag(R.id.tag_1, this@GoldenMelodyRecordOtherFragmentAdapterHolder.position)
                    it.setOnClickListener(clicked)
                }
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    fun onPlay() {
        goldenMelodyRecordOtherFragmentAdapter_img.setImageResource(R.drawable.grab_score_grabs_pause)
    }

    fun onStop() {
        goldenMelodyRecordOtherFragmentAdapter_img.setImageResource(R.drawable.grab_score_grabs_play)
    }
}
