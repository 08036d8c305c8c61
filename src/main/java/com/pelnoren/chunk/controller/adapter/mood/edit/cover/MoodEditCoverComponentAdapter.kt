/*
 * Shows an array of cover styles in a RecyclerView and marks one selected style with a status
 * view; MoodCoverStyle.NONE gets its own layout. Each holder stores itself as its item view's tag,
 * so one shared click listener can find the bound style and report it unless that style is already
 * selected. Selection comes in from outside through selectingStyle, whose setter maps the style to
 * a position and rebinds only the old and new rows. A click does not change the selection inside
 * the adapter.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.cover

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle
import com.pelnoren.party.R

class MoodEditCoverComponentAdapter(
    private var styles: Array<MoodCoverStyle>,
    private val listener: MoodEditCoverComponentAdapterListener
) : RecyclerView.Adapter<MoodEditCoverComponentAdapter.InnerHolder>() {

    private var typeNone = 0
    private val typeStyle = 1

    /**
     * One listener serves every row and reads the holder from the view tag set in InnerHolder. A
     * click on a row with no bound style, or on the currently selected style, is dropped.
     */
    private val clickListener: View.OnClickListener =
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val holder = v?.tag as? InnerHolder ?: return
                val item = holder.style ?: return
                if (item != selectingStyle) listener.onStyleClicked(item)
            }
        }

    /**
     * Cached index of selectingStyle in styles, or -1 when nothing is selected or the style is not
     * in the array; bind compares each row's position against it.
     */
    private var selectingPosition = -1
    var selectingStyle: MoodCoverStyle? = null
        set(value) {
            if (value == field) return
            field = value
            val prePosition = selectingPosition
            selectingPosition = if (value == null) {
                -1
            } else {
                // The lookup is by identity, so an equal but different instance gives -1 and no
                // row is highlighted.
                styles.indexOfFirst { it === value }
            }

            // Only the previous and new rows are rebound; for example, moving from 2 to 5
            // refreshes rows 2 and 5, which hides the mark on row 2 and shows it on row 5.
            if (prePosition != -1) notifyItemChanged(prePosition)
            if (selectingPosition != -1) notifyItemChanged(selectingPosition)
        }

    override fun getItemViewType(position: Int): Int = if (getItem(position) == MoodCoverStyle.NONE) typeNone else typeStyle

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {

        return if (viewType == typeStyle) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_mood_edit_cover_style, parent, false)
            StyleHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mood_edit_cover_style_none, parent, false)

            NoneHolder(view)
        }

    }

    override fun getItemCount(): Int = styles.size

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item, position)
    }

    /**
     * Returns null for an out-of-range position instead of throwing, so onBindViewHolder skips
     * such rows.
     */
    fun getItem(position: Int): MoodCoverStyle? {
        if (position < 0 || position >= styles.size) return null
        return styles[position]
    }

    inner class StyleHolder(itemView: View) : InnerHolder(itemView) {
        private val styleImage: ImageView = itemView.findViewById(R.id.moodEditCoverAdapter_iv_image)

        override fun onBind(style: MoodCoverStyle, position: Int) {
            styleImage.setImageResource(style.drawableResId)
        }
    }

    inner class NoneHolder(itemView: View) : InnerHolder(itemView) {
        override fun onBind(style: MoodCoverStyle, position: Int) {

        }
    }


    abstract inner class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val selectStatusView: View = itemView.findViewById(R.id.moodEditCoverAdapter_v_selectStatus)
        var style: MoodCoverStyle? = null

        init {
            initViewBind(itemView)
        }

        private fun initViewBind(itemView: View) {
            itemView.tag = this
            itemView.setOnClickListener(clickListener)
        }

        fun bind(style: MoodCoverStyle, position: Int) {
            this.style = style
            selectStatusView.visibility = if (selectingPosition == position) {
                View.VISIBLE
            } else {
                View.GONE
            }

            onBind(style, position)
        }

        protected abstract fun onBind(style: MoodCoverStyle, position: Int)

    }


    interface MoodEditCoverComponentAdapterListener {
        fun onStyleClicked(style: MoodCoverStyle)
    }

}
