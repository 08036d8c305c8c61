/*
 * Binds one entry row: its title, its text, and a collect icon that appears only when the entry
 * has a related accompany. The collect icon and the open view both use the click listener passed
 * in from the outer page adapter. Both views also carry the bound NotationEntity as their tag,
 * which is how that listener tells which entry was tapped.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.party.R

class MoodElasticNotationAdapterHolder(itemView: View, mOnBaseClickListener: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val mood_tv_elastic_title = itemView.findViewById<BaseTextView>(R.id.mood_tv_elastic_title)
    private val mood_iv_elastic_collect = itemView.findViewById<ImageView>(R.id.mood_iv_elastic_collect)
    private val open_elastic_view = itemView.findViewById<View>(R.id.open_elastic_view)
    private val mood_elastic_script_text = itemView.findViewById<BaseTextView>(R.id.mood_elastic_script_text)

    init {
        mood_iv_elastic_collect.setOnClickListener(mOnBaseClickListener)
        open_elastic_view.setOnClickListener(mOnBaseClickListener)
    }
    fun onBind(item: NotationEntity?) {
        // A null item leaves every view and tag as they were last bound, so a recycled row keeps
        // its old content.
        item?.run {
            val relatedAccompanyentity = relatedAccompany
            if (relatedAccompanyentity == null) {
                mood_iv_elastic_collect.setVisibility(View.GONE)
            } else {
                mood_iv_elastic_collect.setVisibility(View.VISIBLE)
                // The collected state is looked up by beatId only at bind time, so a change shows
                // only after the row is bound again.
                if(AccompanyCollectManager.ins().isAccompanyCollected(relatedAccompanyentity.beatId)){
                    mood_iv_elastic_collect.setImageResource(R.drawable.mood_script_collected_public)
                }else{
                    mood_iv_elastic_collect.setImageResource(R.drawable.mood_script_collect_public)
                }
            }
            mood_tv_elastic_title.text = nameWithAutoTranslation
            mood_elastic_script_text.text = contentEllipsisRule
            // Tags are rewritten on every bind so that a recycled row reports its current entity,
            // not the one it showed before.
            mood_iv_elastic_collect.tag = this
            open_elastic_view.tag = this
        }

    }

}
