/*
 * Lists dialogue styles in a RecyclerView and marks the one whose id equals selectingStyleId.
 * Assigning styles, or a new selectingStyleId, scans the array for the selected position and
 * rebinds the old and new selected rows. Each row's holder is kept in its view tag, so the shared
 * click listener can report the bound style to listener. The selected row is bound disabled, so
 * clicking it again reports nothing. Every row's preview text view is scaled once from
 * dip55PxValue when its holder is created.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.dialogue

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MoodDialogueTextView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle
import com.pelnoren.party.R

class MoodEditDialogueComponentStyleAdapter(val defaultStyleTextColor: Int, val defaultStyleBgColor: Int, private val dip55PxValue: Float) : BaseRecyclerViewAdapter<MoodEditDialogueComponentStyleAdapter.InnerHolder>() {
    var listener: MoodEditDialogueComponentStyleAdapterListener? = null
    /**
     * Index of the first style whose id matches selectingStyleId, or -1; only refreshSelectingItem
     * sets it, and bind reads it to enable or disable rows.
     */
    private var mSelectingPosition: Int = -1
    private val mClickListener: View.OnClickListener =
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val listener = listener ?: return
                val holder = v?.tag as? InnerHolder ?: return
                val item = holder.mHolderReferenceStyle ?: return
                if (!holder.enabled) return
                listener.onDialogueStyleClicked(item)
            }
        }
    var styles: Array<MoodDialogueStyle>? = null
        set(value) {
            // The item count is read before the field changes, so notify receives the size of the
            // previous array.
            val oldCount = itemCount
            field = value
            notify(oldCount)
            refreshSelectingItem()
        }

    /**
     * Holds an id, not a position; it may match no style in the current array, and then no row is
     * marked.
     */
    var selectingStyleId = -1
        set(value) {
            if (field != value) {
                field = value
                refreshSelectingItem()
            }

        }

    private fun refreshSelectingItem() {
        val prePosition = mSelectingPosition
        mSelectingPosition = -1
        val count = styles?.size ?: 0
        // The labeled run lets the forEach stop at the first match, so with duplicate ids the
        // earliest index wins. A null styles array leaves the position at -1.
        run outer@{
            (0 until count).forEach { index ->
                if (styles?.get(index)?.id == selectingStyleId) {
                    mSelectingPosition = index
                    return@outer
                }
            }
        }

        if (prePosition != -1) notifyItemChanged(prePosition)
        if (mSelectingPosition != -1) {
            notifyItemChanged(mSelectingPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mood_edit_dialogue_component_style, parent, false)
        return InnerHolder(view)
    }

    override fun getItemCount(): Int {
        return styles?.size ?: 0
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        val target = getItem(position)
        if (target != null) holder.bind(target, position)
    }


    fun getItem(position: Int): MoodDialogueStyle? {
        // Returns null for a negative or too-large position and for a null or empty array, so
        // onBindViewHolder simply skips the row.
        if (position < 0 || (styles?.size ?: 0) <= 0 || position >= styles!!.size) return null
        return styles!![position]
    }


    inner class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val moodEditDialogueComponentStyleItem_iv_noneStyleIndicator: ImageView = itemView.findViewById(R.id.moodEditDialogueComponentStyleItem_iv_noneStyleIndicator)
        private val moodEditDialogueComponentStyleItem_mdtv_style: MoodDialogueTextView = itemView.findViewById(R.id.moodEditDialogueComponentStyleItem_mdtv_style)
        private val moodEditDialogueComponentStyleItem_fl_preview: FrameLayout = itemView.findViewById(R.id.moodEditDialogueComponentStyleItem_fl_preview)
        private val moodEditDialogueComponentStyleItem_tv_name: TextView = itemView.findViewById(R.id.moodEditDialogueComponentStyleItem_tv_name)
        internal var mHolderReferenceStyle: MoodDialogueStyle? = null
        internal var enabled = false

        init {
            moodEditDialogueComponentStyleItem_mdtv_style.setColors(defaultStyleTextColor, defaultStyleBgColor)
            moodEditDialogueComponentStyleItem_mdtv_style.setText(R.string.mood_edit_add_dialogue_style)
            itemView.tag = this
            itemView.setOnClickListener(mClickListener)
            // The scale follows dip55PxValue; for example, 165 px gives 165 / 3 / 40 = 1.375 on
            // both axes.
            moodEditDialogueComponentStyleItem_mdtv_style.scaleX = dip55PxValue / 3f / 40f
            moodEditDialogueComponentStyleItem_mdtv_style.scaleY = moodEditDialogueComponentStyleItem_mdtv_style.scaleX
        }

        fun bind(style: MoodDialogueStyle, position: Int) {
            mHolderReferenceStyle = style
            // The selected row is the disabled one, and mClickListener ignores its clicks.
            enabled = position != mSelectingPosition
            moodEditDialogueComponentStyleItem_fl_preview.isEnabled = enabled
            moodEditDialogueComponentStyleItem_tv_name.isEnabled = enabled
            moodEditDialogueComponentStyleItem_tv_name.setText(style.nameResId)
            moodEditDialogueComponentStyleItem_mdtv_style.dialogueStyle = style
            // The arrow indicator appears only on the selected row, and only for styles that allow
            // choosing a color; for other styles the image is cleared and hidden.
            if (style.canSelectColor) {
                moodEditDialogueComponentStyleItem_iv_noneStyleIndicator.setImageResource(R.drawable.mood_edit_cover_default_arrow)
                moodEditDialogueComponentStyleItem_iv_noneStyleIndicator.visibility = if (enabled) View.GONE else View.VISIBLE
            } else {
                moodEditDialogueComponentStyleItem_iv_noneStyleIndicator.setImageBitmap(null)
                moodEditDialogueComponentStyleItem_iv_noneStyleIndicator.visibility = View.GONE
            }
        }
    }


    interface MoodEditDialogueComponentStyleAdapterListener {
        fun onDialogueStyleClicked(style: MoodDialogueStyle)
    }
}
