/*
 * Binds one script row: its title and content text, plus a collect icon and a score label when the
 * script has a beat entity. The icon reflects whether that beat is collected, and the label shows
 * only for MIDI beats. Both clickable views forward to the shared listener, which finds the script
 * through the tag written here on every bind.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

class MoodSingScriptAdapterHolder(itemView: View, mOnBaseClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    private val mood_tv_sing_title: BaseTextView
    private val mood_iv_sing_collect: ImageView
    private val open_sing_view: View
    private val mood_sing_script_text: BaseTextView
    private val mood_tv_score: BaseTextView

    init {
        this.mood_tv_sing_title = itemView.findViewById(R.id.mood_tv_sing_title)
        this.mood_iv_sing_collect = itemView.findViewById(R.id.mood_iv_sing_collect)
        this.mood_tv_score = itemView.findViewById(R.id.mood_tv_score)
        this.open_sing_view = itemView.findViewById(R.id.open_sing_view)
        this.mood_sing_script_text = itemView.findViewById(R.id.mood_sing_script_text)
        // Listeners are attached once per holder; the tag set in onBind is what ties a click to
        // the row's current item.
        mood_iv_sing_collect.setOnClickListener(mOnBaseClickListener)
        open_sing_view.setOnClickListener(mOnBaseClickListener)
    }

    fun onBind(item: MoodScriptDetailEntityV2?) {
        // A null item leaves the views and their tags as the previous binding left them.
        item?.let {
            val beatEntity = item?.beatEntity
            // With no beat entity the collect icon and the score label are hidden.
            if (beatEntity == null) {
                mood_iv_sing_collect.visibility = View.GONE
                mood_tv_score.visibility = View.GONE
            } else {
                mood_iv_sing_collect.visibility = View.VISIBLE
                // The score label appears only when hasMidi is true, while the collect icon shows
                // for any beat.
                if (beatEntity.hasMidi()) {
                    mood_tv_score.visibility = View.VISIBLE

                } else {
                    mood_tv_score.visibility = View.GONE
                }

                // Collection state is looked up by beatId at bind time, so the icon reflects a
                // collect toggle only after this row is bound again.
                val collect = AccompanyCollectManager.ins().isAccompanyCollected(beatEntity.beatId)
                if (collect) {
                    mood_iv_sing_collect.setImageResource(R.drawable.mood_script_collected_public)
                } else {
                    mood_iv_sing_collect.setImageResource(R.drawable.mood_script_collect_public)
                }
            }
            mood_tv_sing_title.text = item.title
            mood_sing_script_text.text = item.getContentEllipsisRule()
            mood_iv_sing_collect.tag = item
            open_sing_view.tag = item
        }

    }


}
