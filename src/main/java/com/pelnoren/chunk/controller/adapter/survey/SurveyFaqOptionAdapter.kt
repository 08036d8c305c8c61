/*
 * Shows the options of one range question as a row of equal-width tiles. setData copies the
 * question's options, keeps the question so a tap can write its answer, and computes the tile
 * width. One shared click listener reads the tile's position from its tag, stores the option value
 * as the answer, passes the description to the listener, and then writes that position into every
 * option's selectPosition. On bind, each tile at or before that position is highlighted, so the
 * selection shows as a filled run from the first tile.
 */
package com.pelnoren.chunk.controller.adapter.survey

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.survey.SurveyOptionEntity
import com.pelnoren.chunk.model.survey.SurveyQuestionsEntity
import com.pelnoren.party.R

class SurveyFaqOptionAdapter : BaseRecyclerViewAdapter<SurveyFaqOptionAdapter.SurveyFaqOptionViewHolder>() {


  interface IOnClickListener {
    fun onItemRangeClick(entity: SurveyQuestionsEntity?,description: String?)
  }

  var listener:IOnClickListener? = null

  private val mDatas = ArrayList<SurveyOptionEntity>()
  /**
   * This is the question whose answer a tap overwrites.
   */
  private var mEntity:SurveyQuestionsEntity? = null
  /**
   * For example, with a screen 1080px wide, a density of 3 and 4 options: 32dp is 96px and three
   * 4dp gaps are 36px, so (1080 - 96 - 36) / 4 = 237px, and integer division drops any remainder.
   */
  private var itemWidth = 0

  fun setData(entity: SurveyQuestionsEntity?) {
    val itemCount = itemCount
    mDatas.clear()
    mEntity = entity
    if (entity != null) {
        val list = entity.getOptions()
        if (list != null)
          mDatas.addAll(list)
    }
    // Screen width minus 32dp padding and 4dp gaps, shared evenly among the options.
    itemWidth = if (mDatas.isEmpty()) 0 else (DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(32f) - DipPxConversion.dip2px(4 * (mDatas.size - 1).toFloat())) / mDatas.size
    notify(itemCount)
  }

  /**
   * Every option gets the same index, because onBindUI compares each tile's position with the
   * selectPosition stored on its own option.
   */
  private fun notifySelect(position:Int) {
    val itemCount = itemCount
    for (entity in mDatas) {
      entity?.selectPosition = position
    }
    notify(itemCount)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyFaqOptionViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_survey_faq_option_layout, parent, false)
    // The width is set when the holder is created and again on each bind, using the itemWidth
    // computed by the most recent setData.
    return SurveyFaqOptionViewHolder(view,itemWidth)
  }

  override fun getItemCount(): Int {
    return mDatas.size
  }

  override fun onBindViewHolder(holder: SurveyFaqOptionViewHolder, position: Int) {
    // The width is set again here because a recycled holder may have been created while an older
    // itemWidth was in effect.
    holder.itemView.findViewById<View>(R.id.mTvSurveyFaqOption).layoutParams.width = itemWidth
    holder.onBindUI(mDatas[position], mOnBaseClickListener,position,position == (mDatas.size - 1))
  }

  private val mOnBaseClickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
      when (v?.id) {
        R.id.mTvSurveyFaqOption -> {
          // The tag holds the position that onBindUI stored when the tile was last bound.
          val position = v?.tag as Int?
          if (position != null){
            // The answer is written before the listener runs, so the listener already sees the new
            // value, and the highlight is refreshed last.
            mEntity?.answer = mDatas[position]?.value
            listener?.onItemRangeClick(mEntity,mDatas[position]?.description)
            notifySelect(position)
          }
        }
      }
    }
  }

  class SurveyFaqOptionViewHolder(itemView: View,width:Int) : RecyclerView.ViewHolder(itemView) {
    private val mTvSurveyFaqOption:BaseTextView = itemView.findViewById(R.id.mTvSurveyFaqOption)

    init {
      val params = mTvSurveyFaqOption.layoutParams
      params.width = width
      mTvSurveyFaqOption.requestLayout()
    }

    fun onBindUI(data: SurveyOptionEntity?, clickListener: OnBaseClickListener, position: Int,isLast:Boolean) {
      if (data != null) {
        // With selectPosition 2, tiles 0, 1 and 2 are highlighted; with -1, none are.
        val isSelected = position <= data.selectPosition
        mTvSurveyFaqOption.tag = position
        mTvSurveyFaqOption.text = data.getValue()
        mTvSurveyFaqOption.setOnClickListener(clickListener)
        mTvSurveyFaqOption.background = ContextCompat.getDrawable(mTvSurveyFaqOption.context, if (isSelected) R.drawable.shape_solid_ffe7df_stroke_ff7440_0_5dp_radius_4dp else R.drawable.shape_solid_10b_stroke_15b_0_5dp_radius_4dp )
        mTvSurveyFaqOption.setTextColor(ContextCompat.getColor(mTvSurveyFaqOption.context, if (isSelected) R.color.design_main_v2 else R.color.design_80b))
      }
      // Only the last tile has no right margin, so n tiles use n - 1 gaps, which matches the width
      // sum in setData.
      val params = mTvSurveyFaqOption.layoutParams as ViewGroup.MarginLayoutParams
      params.setMargins(0, 0, if (isLast) 0 else DipPxConversion.dip2px(4f), 0)
      mTvSurveyFaqOption.requestLayout()
    }
  }
}
