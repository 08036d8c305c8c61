/*
 * Fills the rows of a list widget with mood rank entries, formatted by the style chosen at
 * construction. getView reuses recycled rows through the ViewHolder kept in each view's tag. It
 * then applies icon size, text color and text size from three lazily computed per-style values,
 * and sets the text, gravity and background in the style branch. When needClick is true, every row
 * shares one click listener that hands the whole list to mListener.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.party.R

/**
 * Adapter for the scrolling mood rank entries; icon size, text color and text size depend on [style].
 */
class MoodRankScrollAdapter(val style: Int, private val needClick: Boolean = false) : BaseAdapter() {

    private val mList = ArrayList<MoodRankEntity>()

    var mListener: IonItemClickListener? = null

    /**
     * Copies the entries so the adapter owns its list, then redraws all rows; an empty list leaves
     * no rows.
     */
    fun setList(list: List<MoodRankEntity>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): MoodRankEntity {
        return mList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A fresh row is inflated against parent so it gets layout params from it. Its holder is
        // stored in the tag and read back when the row is recycled.
        if (null == convertView) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard_switcher_layout, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val data = getItem(position)
        // Size, color and text size are set on every bind, not only at inflation, so a recycled
        // row looks the same as a new one.
        val ll = holder.mIvScrollIcon.layoutParams as LinearLayout.LayoutParams
        ll.width = iconSize
        ll.height = iconSize
        holder.mTvScrollDesc.setTextColor(ContextCompat.getColor(parent.context, textColor))
        holder.mTvScrollDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        // The cast requires the parent to create FrameLayout.LayoutParams for its children; any
        // other parent type makes it throw ClassCastException.
        val params = view.layoutParams as FrameLayout.LayoutParams
        when (style) {
            STYLE_MOOD_HOME_PAGE -> {
                holder.mTvScrollDesc.text = data.cardDesc
                params.gravity = Gravity.CENTER_VERTICAL
                val layoutParams = holder.mTvScrollDesc.layoutParams as LinearLayout.LayoutParams
                layoutParams.marginStart = DipPxConversion.dip2px(2f)
                holder.mTvScrollDesc.requestLayout()
            }
            STYLE_MOOD_DETAIL -> {
                holder.mLlScrollRoot.setBackgroundResource(R.color.transparent)
                holder.mTvScrollDesc.text = data.desc
                params.gravity = Gravity.CENTER_VERTICAL
            }
            STYLE_DEFAULT -> {
                holder.mLlScrollRoot.setBackgroundResource(data.bgColor)
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.END
                // The outline radius is half the root height, which gives fully rounded ends: a 40
                // px tall root gets a 20 px radius. The height is cached in mRootViewHeight, which
                // all rows share, so only binds before the first layout wait for a listener.
                if (mRootViewHeight != 0) {
                    ViewHelper.setViewOutline(holder.mLlScrollRoot, mRootViewHeight / 2, 0)
                } else {
                    holder.mLlScrollRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Layout passes that still report zero height are skipped; the
                            // listener removes itself only after it reads a real height.
                            if (holder.mLlScrollRoot.height > 0) {
                                mRootViewHeight = holder.mLlScrollRoot.height
                                holder.mLlScrollRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                ViewHelper.setViewOutline(holder.mLlScrollRoot, mRootViewHeight / 2, 0)
                            }
                        }
                    })
                }
                holder.mTvScrollDesc.text = data.cardDesc
            }
            else -> {
                holder.mTvScrollDesc.text = data.desc
                params.gravity = Gravity.CENTER_VERTICAL
            }
        }
        holder.mIvScrollIcon.setImageResource(data.icon)
        if (needClick) {
            holder.mLlScrollRoot.setOnClickListener(mOnBaseClickListener)
        }
        return view
    }

    /**
     * One listener serves every row, so a click cannot tell which row was tapped; mListener gets
     * the full list instead.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            mListener?.itemClick(mList)
        }
    }

    /**
     * Computed once on first use, since style never changes. STYLE_MOOD_HOME_PAGE and any unknown
     * style fall through to the 10 dp case.
     */
    private val iconSize: Int by lazy {
        when (style) {
            STYLE_DEFAULT -> {
                DipPxConversion.dip2px(15f)
            }
            STYLE_MOOD_DETAIL -> {
                DipPxConversion.dip2px(12f)
            }
            else -> {
                DipPxConversion.dip2px(10f)
            }
        }
    }

    private val textColor: Int by lazy {
        when (style) {
            STYLE_DEFAULT -> {
                R.color.yc_70b
            }
            STYLE_MOOD_DETAIL -> {
                R.color.color_f4f4f4_70
            }
            else -> {
                R.color.yc_white_80
            }
        }
    }

    /**
     * Values are in sp, matching COMPLEX_UNIT_SP in getView.
     */
    private val textSize: Float by lazy {
        when (style) {
            STYLE_DEFAULT -> 12f
            STYLE_MOOD_DETAIL -> 11f
            else -> 10f
        }
    }

    /**
     * Zero means no height is known yet, and getView then defers the outline to a global layout
     * listener.
     */
    private var mRootViewHeight: Int = 0 // cached root height, used for the rounded outline

    interface IonItemClickListener {
        fun itemClick(list: ArrayList<MoodRankEntity>)
    }

    companion object {
        const val STYLE_MOOD_DETAIL = 1

        const val STYLE_MOOD_HOME_PAGE = 2

        const val STYLE_DEFAULT = 0

    }

    class ViewHolder(view: View) {
        val mLlScrollRoot: LinearLayout = view.findViewById(R.id.mLlScrollRoot)
        val mIvScrollIcon: ImageView = view.findViewById(R.id.mIvScrollIcon)
        val mTvScrollDesc: BaseTextView = view.findViewById(R.id.mTvScrollDesc)
    }

}
