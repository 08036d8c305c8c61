/*
 * Feeds a RecyclerView with family plaza entries and keeps each row's pulse animation and button
 * state in step with the data. setData and clearData replace or empty the one backing list and
 * send the matching insert, remove or change notices. A full bind runs ViewHolder.bindData, which
 * sets every view, starts or cancels the cover pulse and ends by styling the action button. A
 * button-only change goes through updateButtonStatus, which stores the new entity and posts it as
 * a payload, so the payload bind restyles just the button. All clicks pass through one shared
 * listener that reads the entity from the clicked view's tag and reports it to the
 * IFamilyPlazaListener given to setListener.
 */
package com.pelnoren.chunk.controller.adapter.family.plaza

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

/**
 * 用来展示列表
 *   列表项可能包含动画
 *   ，需要对动画控制
 *
 *   - 增加对部分数据的刷新[notifyItemChanged] 和[notifyItemRangeChanged],为了易于使用，使用[notify]来代替
 */
class FamilyPlazaAdapter : LoadMoreAdapter<FamilyPlazaAdapter.ViewHolder>() {


  /**
   * Built once per adapter and reused for every cover: default_load is the placeholder, and the
   * rounded-corner radius is 9.5dp converted to pixels.
   */
  private val mCoverDisplayImageOption = LoadImageUtils.getBuilder(R.drawable.default_load).displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(9.5f))).build()

  /**
   * One instance serves every holder, so the row is never captured; the entity comes from the
   * clicked view's tag, and a view whose tag is not a FamilyPlazaEntity fires nothing.
   */
  private val mOnClickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
      v?.let {
        if (v.id == R.id.itemFamilyPlazaAdapter_tv_familyButton) {
          v.tag?.let {
            if (it is FamilyPlazaEntity) mFamilyPlazaListener?.onPlazaButtonClick(it)
          }
        } else if (v.id == R.id.itemFamilyPlazaAdapter_iv_cover) {
          v.tag?.let {
            if (it is FamilyPlazaEntity) mFamilyPlazaListener?.onPlazaActivityClick(it)
          }
        } else {
          v.tag?.let {
            if (it is FamilyPlazaEntity) mFamilyPlazaListener?.onFamilyHomeClick(it)
          }
        }
      }
    }
  }

  /**
   * Null until the first setData, during which getItemCount reports 0 and a full bind does
   * nothing.
   */
  private var families: ArrayList<FamilyPlazaEntity>? = null


  /**
   * 用来接收事件
   */
  private var mFamilyPlazaListener: IFamilyPlazaListener? = null


  /**
   * One dip in pixels, used as the cover's padding while an activity is running so the stroked
   * background shows as a thin border.
   */
  private var dip1 = DipPxConversion.dip2px(1f)
  /**
   * The layout is inflated with the parent for its layout params but not attached; the adapter has
   * a single view type.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyPlazaAdapter.ViewHolder {
    return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_plaza, parent, false))
  }

  override fun getItemCount(): Int {
    return families?.size ?: 0
  }

  /**
   * The position is used as a list index without a range check, so it must match the current list.
   */
  override fun onBindViewHolder(holder: FamilyPlazaAdapter.ViewHolder, position: Int) {
    families?.let {
      holder.bindData(it[position])
    }

  }

  /**
   *  增加列表刷新，结合[notifyItemRangeChanged],防止刷新闪烁
   *  当刷新明确知道变化的内容时，使用该payload
   *  否则建议直接使用[setData]来加载新的数据
   *
   *  ** 没有对position进行边界检测
   */
  override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
    // A non-empty payload list means a partial refresh: only the last (newest) payload is used, and only a
    // FamilyPlazaEntity restyles the button, so the cover animation and the other views are not
    // rebuilt and do not flicker. An empty list falls back to a full bind.
    if (payloads.size > 0) {
      // Several payloads can be merged into one bind; only the newest is applied.
      val payload = payloads[payloads.size - 1]
      if (payload is FamilyPlazaEntity) {
        holder.updateButtonStatus(payload)
      }
    } else {
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  /**
   * 适配器设置新的数据,适用于刷新
   */
  fun setData(list: List<FamilyPlazaEntity>) {
    // getItemCount is the list size, so both values are the row count before the update.
    val count = itemCount
    val oldFamilyCount = families?.size ?: 0
    // The list is replaced in place rather than reassigned, so the adapter keeps one list instance
    // once it exists. Both old counts are read before the replacement,
    // because afterwards they already reflect the new data.
    if (families == null) families = ArrayList(list) else families?.apply {
      clear()
      addAll(list)
    }
    // With rows already shown, the old count goes to notify, which wraps the change notices;
    // starting from empty, every new row is announced as an insert, e.g. 0 old and 20 new rows
    // gives notifyItemRangeInserted(0, 20).
    if (oldFamilyCount > 0) {
      notify(count)
    } else {
      notifyItemRangeInserted(0, itemCount - 0)
    }
  }

  /**
   * 清除数据，删除缓存数据
   */
  fun clearData() {
    // Read before clearing, because afterwards itemCount is 0; 15 rows give
    // notifyItemRangeRemoved(0, 15), and an empty adapter sends nothing.
    val count = itemCount
    families?.clear()
    if (count > 0) {
      notifyItemRangeRemoved(0, count - 0)
    }

  }

  fun setListener(listener: IFamilyPlazaListener) {
    mFamilyPlazaListener = listener
  }


  /**
   * The position must lie inside the list. The entity is stored and also passed as the payload, so
   * the payload bind restyles only the button instead of rebinding the row.
   */
  fun updateButtonStatus(buttonStatus: FamilyPlazaPagerAdapter.UpdateButtonStatus) {
    families?.set(buttonStatus.position, buttonStatus.plazaEntity)
    notifyItemChanged(buttonStatus.position, buttonStatus.plazaEntity)
  }

  /**
   * 如何数据集合中没有，就没用。
   * 如果有相同的直接使用
   */
  fun updateButtonStatus(plazaEntity: FamilyPlazaEntity) {
    // Finds the first row with the same familyId, copies the new buttonStatus onto the stored
    // entity, then replaces that row with the given entity and refreshes it. E.g. ids [7, 12, 30]
    // with id 12 gives index 1; an unknown id leaves index at -1 and nothing changes.
    var index = -1
    families?.apply search@{
      for ((position, entity) in this.withIndex()) {
        entity.apply {
          if (this.familyEntity.familyId == plazaEntity.familyEntity.familyId) {
            buttonStatus = plazaEntity.buttonStatus
            index = position
            return@search
          }
        }
      }
    }
    if (index >= 0) {
      updateButtonStatus(FamilyPlazaPagerAdapter.UpdateButtonStatus(index, plazaEntity))
    }
  }


  /**
   * Inner so it can reach the adapter's shared click listener, the dip1 padding and the cover
   * image options.
   */
  inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    private val itemFamilyPlazaAdapterVCoverBg: View// 背景光圈
    private val itemFamilyPlazaAdapterIvCover: ImageView// 背景图
    private val itemFamilyPlazaAdapterSvgaCover: SVGAImageView// 活动图片
    private val itemFamilyPlazaAdapterTvFamilyName: TextView// 工会名称
    private val itemFamilyPlazaAdapterFnvFamilyNameplate: FamilyNameplateView// 工会铭牌
    private val itemFamilyPlazaAdapterTvFamilyMember: TextView// 工会成员
    private val itemFamilyPlazaAdapterVFamilySeparator: View// 分割线
    private val itemFamilyPlazaAdapterTvFamilyActive: TextView// 周活跃
    private val itemFamilyPlazaAdapterTvFamilyRecentActivity: TextView// 最新活动
    private val itemFamilyPlazaAdapterTvFamilyIntroduction: TextView// 工会简介
    private val itemFamilyPlazaAdapterTvFamilyButton: TextView// 工会按钮
    private val itemFamilyPlazaAdapterTvFamilyButtonTip: TextView// 按钮提示

    /**
     * Owned by this holder and cancelled before every rebind, so a recycled row never runs two
     * pulses at once.
     */
    private var bgAnimator: AnimatorSet? = null

    /**
     * Listeners are attached once per holder, not per bind; the tags set in bindData decide which
     * entity a click reports.
     */
    init {
      itemFamilyPlazaAdapterVCoverBg = itemView.findViewById(R.id.itemFamilyPlazaAdapter_vi_cover_bg)
      itemFamilyPlazaAdapterIvCover = itemView.findViewById(R.id.itemFamilyPlazaAdapter_iv_cover)
      itemFamilyPlazaAdapterSvgaCover = itemView.findViewById(R.id.itemFamilyPlazaAdapter_svga_cover)
      itemFamilyPlazaAdapterTvFamilyName = itemView.findViewById(R.id.itemFamilyPlazaAdapter_tv_familyName)
      itemFamilyPlazaAdapterFnvFamilyNameplate = itemView.findViewById(R.id.itemFamilyPlazaAdapter_fnv_familyNameplate)
      itemFamilyPlazaAdapterTvFamilyMember = itemView.findViewById(R.id.itemFamilyPlazaAdapter_tv_familyMember)
      itemFamilyPlazaAdapterVFamilySeparator = itemView.findViewById(R.id.itemFamilyPlazaAdapter_v_familySeparator)
      itemFamilyPlazaAdapterTvFamilyActive = itemView.findViewById(R.id.itemFamilyPlazaAdapter_tv_familyActive)
      itemFamilyPlazaAdapterTvFamilyRecentActivity = itemView.findViewById(R.id.itemFamilyPlazaAdapter_tv_familyRecentActivity)
      itemFamilyPlazaAdapterTvFamilyIntroduction = itemView.findViewById(R.id.itemFamilyPlazaAdapter_tv_familyIntroduction)
      itemFamilyPlazaAdapterTvFamilyButton = itemView.findViewById(R.id.itemFamilyPlazaAdapter_tv_familyButton)
      itemFamilyPlazaAdapterTvFamilyButton.setOnClickListener(mOnClickListener)
      itemFamilyPlazaAdapterTvFamilyButtonTip = itemView.findViewById(R.id.itemFamilyPlazaAdapter_tv_familyButtonTip)
      itemView.setOnClickListener(mOnClickListener)
    }

    /**
     * 如果有活动 ， 增加封面的背景
     * 如果没活动，隐藏
     */
    fun bindData(plazaEntity: FamilyPlazaEntity) {
      // The item view's tag is what the shared listener reports as a family home click.
      itemView.tag = plazaEntity

      // A running activity (numOfGoing above 0) gets the bordered cover, the pulsing ring, the
      // SVGA overlay and a clickable cover; otherwise all of these are removed.
      if (plazaEntity.activityEntity.numOfGoing > 0) {
        itemFamilyPlazaAdapterIvCover.setPadding(dip1, dip1, dip1, dip1)
        itemFamilyPlazaAdapterIvCover.background = ContextCompat.getDrawable(itemFamilyPlazaAdapterIvCover.context, R.drawable.shape_solid_white_stroke_ff583c_1dp_radius_10dp)
        itemFamilyPlazaAdapterVCoverBg.visibility = View.VISIBLE
        bgAnimator?.cancel()
        bgAnimator = AnimatorSet().apply {
          // Each cycle the ring grows from 1.0 to 1.16 times its size while its alpha falls from
          // 0.5 to 0, over 1000 ms at a linear rate, repeated without end until cancelled.
          val scaleXAnimator = ObjectAnimator.ofFloat(itemFamilyPlazaAdapterVCoverBg, "scaleX", 1.0f, 1.160f)
          val scaleYAnimator = ObjectAnimator.ofFloat(itemFamilyPlazaAdapterVCoverBg, "scaleY", 1.0f, 1.160f)
          scaleXAnimator.repeatCount = ValueAnimator.INFINITE
          scaleYAnimator.repeatCount = ValueAnimator.INFINITE
          val alphaAnimator = ObjectAnimator.ofFloat(itemFamilyPlazaAdapterVCoverBg, "alpha", 0.5f, 0.0f)
          alphaAnimator.repeatCount = ValueAnimator.INFINITE
          duration = 1000
          interpolator = LinearInterpolator()
          play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator)
          start()
        }
        itemFamilyPlazaAdapterSvgaCover.visibility = View.VISIBLE
        itemFamilyPlazaAdapterIvCover.setTag(plazaEntity)
        itemFamilyPlazaAdapterIvCover.setOnClickListener(mOnClickListener)
      } else {
        bgAnimator?.cancel()
        itemFamilyPlazaAdapterIvCover.setPadding(0, 0, 0, 0)
        itemFamilyPlazaAdapterIvCover.background = ContextCompat.getDrawable(itemFamilyPlazaAdapterIvCover.context, R.drawable.shape_white_corners_10dp)
        itemFamilyPlazaAdapterVCoverBg.visibility = View.GONE
        itemFamilyPlazaAdapterSvgaCover.visibility = View.GONE
        // Without the tag, a stale entity from an earlier binding cannot be reported for this row.
        itemFamilyPlazaAdapterIvCover.setTag(null)
        itemFamilyPlazaAdapterIvCover.setOnClickListener(null)
        //View清除tag和setOnClickListener后悔修改clickable属性
        itemFamilyPlazaAdapterIvCover.isClickable = false
      }


      // Reloaded on every full bind, whether or not the row has an activity.
      ImageLoader.ins().displayImage(plazaEntity.familyEntity.cover, itemFamilyPlazaAdapterIvCover, mCoverDisplayImageOption)

      itemFamilyPlazaAdapterTvFamilyName.text = plazaEntity.familyEntity.name

      // Always made visible, then filled from the family's level, nameplate text and nameplate id.
      itemFamilyPlazaAdapterFnvFamilyNameplate.apply {
        visibility = View.VISIBLE
        loadResById(plazaEntity.familyEntity.level, plazaEntity.familyEntity.nameplateText, plazaEntity.familyEntity.nameplateID)
      }

      itemFamilyPlazaAdapterTvFamilyMember.apply {
        text = context.getString(R.string.family_plaza_human_num, NumberUtil.formatNumber(context,
            plazaEntity.familyCounterEntity.memberNum))
      }

      val activeScoreOfWeek = plazaEntity.familyCounterEntity.activeScoreOfWeek
      // A score of zero or below hides the separator and the weekly activity text together, so no
      // separator is left with nothing after it.
      if (activeScoreOfWeek <= 0) {
        itemFamilyPlazaAdapterVFamilySeparator.visibility = View.GONE
        itemFamilyPlazaAdapterTvFamilyActive.visibility = View.GONE
      } else {
        itemFamilyPlazaAdapterVFamilySeparator.visibility = View.VISIBLE
        itemFamilyPlazaAdapterTvFamilyActive.visibility = View.VISIBLE
        itemFamilyPlazaAdapterTvFamilyActive.text = itemFamilyPlazaAdapterTvFamilyActive.resources.getString(R.string.family_plaza_week_active, NumberUtil.formatNumber(itemFamilyPlazaAdapterTvFamilyActive.context, activeScoreOfWeek))
      }

      // Zero or fewer recent activities hide the line; otherwise the count is shown, e.g. 3 is
      // formatted into family_plaza_recent_activity.
      val numOfRecent = plazaEntity.activityEntity.numOfRecent
      if (numOfRecent <= 0) {
        itemFamilyPlazaAdapterTvFamilyRecentActivity.visibility = View.GONE
      } else {
        itemFamilyPlazaAdapterTvFamilyRecentActivity.visibility = View.VISIBLE
        itemFamilyPlazaAdapterTvFamilyRecentActivity.text = itemFamilyPlazaAdapterTvFamilyRecentActivity.resources.getString(R.string.family_plaza_recent_activity, numOfRecent)
      }

      // A null or empty introduction hides the view instead of leaving an empty gap.
      itemFamilyPlazaAdapterTvFamilyIntroduction.visibility = if (plazaEntity.familyEntity.intro.isNullOrEmpty()) View.GONE else View.VISIBLE
      itemFamilyPlazaAdapterTvFamilyIntroduction.text = plazaEntity.familyEntity.intro

      // The same method the payload bind calls, so a full bind and a partial refresh style the
      // button the same way.
      updateButtonStatus(plazaEntity)


      // Shown only when the button itself is shown and a positive level is required, e.g.
      // levelRequirement 10 fills family_plaza_join_level with 10.
      if (plazaEntity.levelRequirement > 0 && plazaEntity.isButtonShow && !plazaEntity.hasFamily()) {
        itemFamilyPlazaAdapterTvFamilyButtonTip.visibility = View.VISIBLE
        itemFamilyPlazaAdapterTvFamilyButtonTip.text = itemFamilyPlazaAdapterTvFamilyButtonTip.resources.getString(R.string.family_plaza_join_level, plazaEntity.levelRequirement)
      } else {
        itemFamilyPlazaAdapterTvFamilyButtonTip.visibility = View.GONE
      }

    }

    /**
     * 更新按钮状态
     * 方便局部刷新[onBindViewHolder or updateButtonStatus]
     */
    fun updateButtonStatus(plazaEntity: FamilyPlazaEntity) {
      itemFamilyPlazaAdapterTvFamilyButton.apply {
        // The button appears only while isButtonShow is set and hasFamily is false; otherwise it
        // is hidden.
        if (plazaEntity.isButtonShow && !plazaEntity.hasFamily()) {
          visibility = View.VISIBLE
          // When look finds no style for the status, the text, background and text color keep
          // whatever they held before.
          FamilyConfig.PlazaStatus.look(plazaEntity.buttonStatus)?.let {
            text = resources.getString(it.stringRes)
            background = ContextCompat.getDrawable(context, it.bgDrawableRes)
            setTextColor(ContextCompat.getColor(context, it.textColorRes))
          }
          // The shared listener reads this tag to report which entity's button was tapped.
          tag = plazaEntity
        } else {
          visibility = View.GONE
        }
      }
    }
  }

  /**广场的事件回调 */
  interface IFamilyPlazaListener {
    /**
     * 封面点击事件
     */
    fun onPlazaActivityClick(familyPlazaEntity: FamilyPlazaEntity)

    /**
     * 动作按钮点击事件
     */
    fun onPlazaButtonClick(familyPlazaEntity: FamilyPlazaEntity)

    /**
     * 工会点击事件
     */
    fun onFamilyHomeClick(familyPlazaEntity: FamilyPlazaEntity)

  }
}
