/*
 * Draws a horizontal progress bar with up to MAX_ITEM_COUNT marks along it; each mark has a chest
 * icon, a Lottie animation when it is not opened, and a text label below showing its progress
 * value. setData sorts the items and works out where each mark sits (mMarkProgress). It then calls
 * initMarkViews, which reuses or creates the mark views, takes maxProgress from the last mark and
 * converts curProgress into a bar value. onSizeChanged fixes progressRect, and onLayout centres
 * every mark view on a point worked out from that rect. setProgress maps a total progress value to
 * the bar so that the fill steps over the icons, and it refreshes each mark's icon, animation and
 * click state.
 */
package com.pelnoren.chunk.app.widget.progress

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.max
import kotlin.math.min

class MarkProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * 当前进度
     */
    private var curProgress: Int = 0
    /**
     * Child index of mProgress, recorded in onMeasure and used by getChildDrawingOrder.
     */
    private var progressIndex = 0
    /**
     * Mark progress value of the last displayed item, or PROGRESS_RATIO when that value is 0. The
     * bar's max is this value times PROGRESS_RATIO.
     */
    private var maxProgress = 1000
    /**
     * Set once translateProgress has run with a non-empty progressRect; onLayout retries the
     * conversion while this is false.
     */
    private var hasTranslateProgress = false//被translate过
    private val progressRect = Rect()//进度条的位置
    // 标记列表
    private val mData = mutableListOf<IMarkProgressItemData>()
    /**
     * Position at which each displayed mark is drawn, in total-progress units. It holds at most
     * MAX_ITEM_COUNT entries, index-aligned with the first entries of mData.
     */
    private val mMarkProgress = mutableListOf<Float>()
    /**
     * 每个标记对应的2-3个view，用于tag存值
     */
    private val itemMarkViews = mutableListOf<MutableList<View>>()
    /**
     * Height of the first visible mark label, added below the icon band in onMeasure.
     */
    private var markTextHeight = 0
    /**
     * 存储lottie
     */
    private val cacheLottie = LinkedBlockingQueue<LottieAnimationView>()
    /**
     * 存储iconView
     */
    private val cacheIcon = LinkedBlockingQueue<ImageView>()
    /**
     * 存储进度view
     */
    private val cacheTextView = LinkedBlockingQueue<TextView>()
    /**
     * 标记的位置
     */
    private val itemMarkViewPoint = mutableListOf<PointF>()
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Reads the item from tag_0 and its index from tag_1 on the clicked icon, then forwards them
     * to mOnItemClickListener. It ignores views that lack either tag.
     */
    private val onMarkClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            val itemData = v.getTag(R.id.tag_0) as? IMarkProgressItemData ?: return
            val position = v.getTag(R.id.tag_1) as? Int ?: return
            mOnItemClickListener?.onClick(itemData, position)
        }
    }
    /**
     * 标记图片
     */
    private var markIconDrawable: Drawable? = null
    /**
     * 已领取的标记图片
     */
    private var markIconOpenDrawable: Drawable? = null
    /**
     * 存储lottie动画的文件夹名
     */
    private var lottieImageAssetsFolder: String? = null
    /**
     * lottie动画文件名
     */
    private var lottieFileName: String? = null
    /**
     * lottie动画的宽高大小
     */
    private val lottieSize: Int
    private val markIconSize: Int
    private val markIconOpenSize: Int//已领取的
    /**
     * 获取最大标记的图标宽度
     */
    private val maxMarkSize: Int
        get() = max(markIconSize, markIconOpenSize)
    private val progressHeight: Int
    /**
     * 进度显示的颜色
     */
    private var textColor: Int = 0
    private var textSize: Float = 0f
    private var textStyle: Int
    /**
     * 第一个节点的进度值，假设这里是15，则每个node的进度将靠近15，展示移动效果
     */
    private var firstMarkProgress = 0
    /**
     * 显示模式
     */
    private var markShowMode: Int
    private val progressMarginStart: Int
    private val progressMarginEnd: Int
    /**
     * Horizontal bar added as child 0 in init. It stays a child across data changes, because both
     * removal loops skip it.
     */
    private val mProgress: ProgressBar

    init {
        // Each attribute is read by its index in the generated MarkProgressView styleable array,
        // so these numbers must match the attribute indices. Defaults are 37dp icons, a 55dp
        // Lottie, a 6dp bar, 12sp text, firstMarkProgress 15 and display mode 1
        // (MODE_MARK_BISECT).
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarkProgressView)
        markIconDrawable = ContextCompat.getDrawable(context, typedArray.getResourceId(6, R.drawable.public_me_img_chest_default))
        markIconOpenDrawable = ContextCompat.getDrawable(context, typedArray.getResourceId(12, R.drawable.public_me_img_chest_open))
        lottieImageAssetsFolder = typedArray.getString(4)
        lottieFileName = typedArray.getString(3)
        val defaultIconSize = DipPxConversion.dip2px(37f)
        lottieSize = typedArray.getDimension(2, DipPxConversion.dip2px(55f).toFloat()).toInt()
        markIconSize = typedArray.getDimension(5, defaultIconSize.toFloat()).toInt()
        markIconOpenSize = typedArray.getDimension(11, defaultIconSize.toFloat()).toInt()
        progressHeight = typedArray.getDimension(13, DipPxConversion.dip2px(6f).toFloat()).toInt()
        textColor = typedArray.getColor(8, ContextCompat.getColor(context, R.color.black))
        textSize = typedArray.getDimension(9, DipPxConversion.sp2px(context, 12f).toFloat())
        textStyle = typedArray.getInt(10, 1)
        firstMarkProgress = typedArray.getInt(1, 15)
        markShowMode = typedArray.getInt(7, 1)
        progressMarginStart = typedArray.getDimensionPixelSize(15, 0)
        progressMarginEnd = typedArray.getDimensionPixelSize(14, 0)
        typedArray.recycle()
        // The bar is built with this view's own attrs and the platform horizontal style, then
        // sized to full width and progressHeight.
        mProgress = ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
        addView(mProgress, LayoutParams(LayoutParams.MATCH_PARENT, progressHeight))
    }

    /**
     * 获取当前进度
     */
    fun getProgress() = curProgress

    /**
     * 获取最大进度
     */
    fun getMax() = maxProgress

    /**
     * 获取数据列表
     */
    fun getData() = mData

    //region 总进度相关

    /**
     * 设置数据源
     * @param data  进度以及标记view的model
     */
    @Synchronized
    fun setData(data: Collection<IMarkProgressItemData>?) {
        // Both lists are cleared first, so null or empty data leaves no marks; maxProgress then
        // keeps its previous value.
        mData.clear()
        mMarkProgress.clear()
        if (data.isNullOrEmpty().not()) {
            mData.addAll(data!!)
            if (mData.size > 1) {
                // Sorts mData in place, so the list returned by getData and the positions passed
                // to listeners follow ascending mark progress.
                mData.sortBy {
                    it.getMarkProgress()
                }
            }
            val size = min(MAX_ITEM_COUNT, mData.size)
            if (size > 0) {
                val lastIndex = size - 1
                val lastMData = mData[lastIndex]
                // Spreads the span from firstMarkProgress to the last displayed mark over the
                // gaps. Example: marks 100, 200, 300 with firstMarkProgress 15 give translateCount
                // 2 and average 142.5. With firstMarkProgress 0 the span is divided by size
                // instead, so three marks ending at 300 get average 100.
                val translateCount = if (firstMarkProgress == 0) size else lastIndex
                val average = if (translateCount < 1) {
                    (lastMData.getMarkProgress() - firstMarkProgress).toFloat()
                } else {
                    (lastMData.getMarkProgress() - firstMarkProgress) * 1f / translateCount
                }
                // In normal mode every mark except the last keeps its own value, and the last is
                // placed at firstMarkProgress + lastIndex * average. In bisect mode every mark is
                // spaced evenly: 15, 157.5 and 300 in the example above. A single item always
                // lands at firstMarkProgress.
                for (index in 0 until size) {
                    val item = mData[index]
                    if (MODE_MARK_BISECT != markShowMode && index != lastIndex) {
                        mMarkProgress.add(item.getMarkProgress().toFloat())
                    } else {
                        mMarkProgress.add(firstMarkProgress + (index * average))
                    }
                }
            }
        }
        initMarkViews()
    }

    /**
     * Sets curProgress before rebuilding the views, so initMarkViews creates each icon and
     * animation in the state matching this progress.
     */
    @Synchronized
    fun setData(data: Collection<IMarkProgressItemData>?, progress: Int) {
        this.curProgress = progress
        setData(data)
    }

    /**
     * 设置进度
     */
    @Synchronized
    fun setProgress(progress: Int) {
        // An unchanged value returns at once, so calling again with the same progress does not
        // refresh the marks.
        if (this.curProgress == progress) {
            return
        }
        hasTranslateProgress = false
        this.curProgress = progress
        translateProgress(progress)
        // Updates every mark's icon, animation and click state for the new progress, then requests
        // a layout.
        checkAllItemDataChanged()
    }

    /**
     * 将totalProgress从总进度下的值 转化为 二级进度条的值
     */
    private fun translateProgress(progress: Int) {
        // Before onSizeChanged the rect is empty; hasTranslateProgress stays false and onLayout
        // repeats the conversion.
        if (progressRect.isEmpty) {
            return
        }
        hasTranslateProgress = true
        if (progress <= 0) {
            mProgress.progress = 0
            return
        }
        if (progress >= maxProgress) {
            mProgress.progress = mProgress.max
            return
        }
        // Bar units per unit of total progress. Because mProgress.max is maxProgress *
        // PROGRESS_RATIO, this is normally 100.
        val p2Max = mProgress.max * 1f / maxProgress
        // Half of the larger icon width, in total-progress units, so that the fill can start and
        // end at the icon edges rather than under them.
        val halfMarkProgress = getHalfMarkProgress()
        val pSize = mMarkProgress.size

        // Finds the first mark whose configured value is at or above progress. Since maxProgress
        // is the last mark's value, a progress between 0 and maxProgress is normally matched here.
        for (index in 0 until pSize) {
            val item = mData[index]
            val iConfigProgress = item.getMarkProgress()
            val iProgress = mMarkProgress[index]/*准备被渲染的进度值*/

            val needProgress = iProgress * p2Max
            // Progress exactly at a mark puts the bar at that mark's drawn position, which is the
            // icon centre.
            if (iConfigProgress == progress) {
                // 等于节点，直接跳转，进度条尽量在中间吧
                mProgress.progress = needProgress.toInt()
                return
            }
            if (progress < iConfigProgress) {// 在item i及前一个item之间,判断是否需要动画表现
                val lastMProgress = mMarkProgress.getOrNull(index - 1) ?: 0f
                var deltaMProgress = iProgress - lastMProgress
                var startDeltaMProgress: Float
                var readyDeltaMProgress: Float
                // For the first mark (or one whose previous mark is drawn at 0), the fill runs
                // from 0 to the icon's leading edge. Otherwise it runs from the previous icon's
                // trailing edge to this icon's leading edge, so twice the half width is removed.
                if (0f == lastMProgress) {
                    startDeltaMProgress = halfMarkProgress
                    deltaMProgress -= startDeltaMProgress
                    readyDeltaMProgress = 0f
                } else {
                    startDeltaMProgress = lastMProgress + halfMarkProgress
                    deltaMProgress -= halfMarkProgress * 2
                    readyDeltaMProgress = startDeltaMProgress
                }
                // When the icons overlap and leave no visible gap, the bar jumps straight to this
                // mark's centre.
                if (deltaMProgress <= 0f) {
                    mProgress.progress = needProgress.toInt()
                    return
                }
                val scrollPercent: Float
                // Bisect mode takes the fraction from configured values, because drawn positions
                // differ from them. Normal mode takes it from the drawn positions, which equal the
                // configured values for every mark but the last.
                if (MODE_MARK_BISECT == markShowMode) {
                    val configP = mData.getOrNull(index - 1)?.getMarkProgress() ?: 0
                    scrollPercent = (progress - configP) * 1f / (iConfigProgress - configP)
                } else {
                    scrollPercent = (progress - lastMProgress) * 1f / (iProgress - lastMProgress)
                }
                // Example: rect 600px, maxProgress 300, 40px icons give halfMarkProgress 10. For
                // progress 150 between marks 100 and 200, the fill starts at 110 with a gap of 80
                // and a fraction of 0.5, so (110 + 40) * 100 = 15000.
                mProgress.progress = ((readyDeltaMProgress + deltaMProgress * scrollPercent) * p2Max).toInt()
                return
            }
        }
    }

    //endregion 总进度相关


    //region item标记相关

    /**
     * 改变某个item状态
     */
    fun changItemOpenState(position: Int, isOpen: Boolean) {
        // Changes the open state on the stored item object itself, then refreshes that mark's
        // views through changItemData.
        if (mData.isNullOrEmpty()) {
            return
        }
        mData.getOrNull(position)?.let {
            it.changOpenState(isOpen)
            changItemData(position, it)
        }
    }

    /**
     * 改变某个item信息
     */
    fun changItemData(position: Int, data: IMarkProgressItemData) {
        if (mData.isNullOrEmpty()) {
            return
        }
        if (position < 0 || position >= mData.size) {
            return
        }
        // Replaces the stored item. Positions beyond the displayed marks are stored but have no
        // views to update.
        mData[position] = data
        checkItemDataChanged(position, data)
    }

    /**
     * 检测item是否有变化
     */
    private fun checkAllItemDataChanged() {
        if (mData.isNullOrEmpty()) {
            return
        }
        val size = min(MAX_ITEM_COUNT, mData.size)
        for (index in 0 until size) {
            val item = mData[index]
            checkItemDataChanged(index, item)
        }
        requestLayout()
    }

    /**
     * Updates an existing mark's views in place without adding or removing any. An item opened
     * after creation keeps its Lottie hidden, and an item created as opened has no Lottie to show.
     */
    private fun checkItemDataChanged(position: Int, item: IMarkProgressItemData) {
        // A position without a view group is skipped. mData can be longer than itemMarkViews
        // when more than MAX_ITEM_COUNT items were given.
        val itemViews = itemMarkViews.getOrNull(position) ?: return
        val isOpen = item.isOpened()
        val itemMarkProgress = item.getMarkProgress()
        itemViews.forEach {
            // LottieAnimationView is tested before ImageView because it is itself an ImageView;
            // swapping these branches would treat the animation as an icon.
            when (it) {
                is LottieAnimationView -> {
                    // The animation shows only for a reached, unopened mark. Each call for such a
                    // mark reloads the animation and starts it again.
                    if (isOpen || curProgress < itemMarkProgress) {
                        it.cancelAnimation()
                        it.visibility = View.GONE
                    } else {
                        setLottieResAndPlay(it)
                        it.visibility = View.VISIBLE
                    }
                }
                is ImageView -> {
                    val lp = it.layoutParams
                    it.setTag(R.id.tag_0, item)
                    if (isOpen) {
                        lp.width = markIconOpenSize
                        lp.height = markIconOpenSize
                        it.setOnClickListener(null)
                        it.setImageDrawable(markIconOpenDrawable)
                    } else {
                        lp.width = markIconSize
                        lp.height = markIconSize
                        // A reached, unopened mark is the only clickable state. Its icon drawable
                        // is cleared so that the animation shows in its place.
                        if (curProgress < itemMarkProgress) {
                            it.setImageDrawable(markIconDrawable)
                            it.setOnClickListener(null)
                        } else {
                            it.setOnClickListener(onMarkClickListener)
                            // 不改变tag，等于进度可以随意改变
                            it.setImageDrawable(null)
                        }
                    }
                }
                is TextView -> {
                    // The label is rewritten from the item, since the item at this position may
                    // have been replaced.
                    it.text = item.getMarkProgress().toString()
                }
            }
        }
    }


    /**
     * A null listener clears clicks on every ImageView. A non-null one attaches the shared handler
     * to each ImageView carrying both tag_0 and tag_1, whatever its open or reached state.
     */
    fun setItemClickListener(listener: OnItemClickListener?) {
        this.mOnItemClickListener = listener
        val size = itemMarkViews.size
        for (index in 0 until size) {
            val itemMarkViews = itemMarkViews[index]
            itemMarkViews.forEach {
                if (it is ImageView) {
                    if (mOnItemClickListener == null) {
                        it.setOnClickListener(null)
                    } else {
                        val itemDataModel = it.getTag(R.id.tag_0) as? IMarkProgressItemData
                        val itemIndex = it.getTag(R.id.tag_1) as? Int
                        if (itemDataModel != null && itemIndex != null) {
                            it.setOnClickListener(onMarkClickListener)
                        } else {
                            it.setOnClickListener(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * The image folder is set only when configured. Without a file name nothing is loaded or
     * played, but callers still make the view visible.
     */
    private fun setLottieResAndPlay(lottie: LottieAnimationView) {
        if (lottieImageAssetsFolder.isNullOrEmpty().not()) {
            lottie.setImageAssetsFolder(lottieImageAssetsFolder)
        }
        // The animation repeats without end until cancelAnimation or removal.
        if (lottieFileName.isNullOrEmpty()) {
            return
        }
        lottie.setAnimation(lottieFileName)
        lottie.repeatCount = LottieDrawable.INFINITE
        lottie.playAnimation()
    }

    //endregion item标记相关


    private fun initMarkViews() {
        // Moves the current mark views into the caches before rebuilding, so they can be reused
        // below.
        remove2Cache()

        hasTranslateProgress = false
        itemMarkViews.clear()

        mMarkProgress.size.let { totalSize ->
            for (index in 0 until totalSize) {
                val itemDataModel = mData[index]
                val itemMarkViews = mutableListOf<View>()

                // The caches are emptied only through take after an isNotEmpty check, so take
                // never waits here.
                var iconView: ImageView = if (cacheIcon.isNotEmpty()) {
                    cacheIcon.take()
                } else {
                    ImageView(context)
                }
                val markProgress = mMarkProgress[index]
                // tag_0 holds the item and tag_1 its index, both read by the click handler. tag_2
                // holds the drawn mark position, which initItemPoint reads.
                iconView.setTag(true)
                iconView.setTag(R.id.tag_0, itemDataModel)
                iconView.setTag(R.id.tag_1, index)
                iconView.setTag(R.id.tag_2, markProgress)
                // Clickable only when the item is unopened and curProgress has reached its mark
                // value.
                iconView.setOnClickListener(if (!itemDataModel.isOpened() && curProgress >= itemDataModel.getMarkProgress()) onMarkClickListener else null)
                if (itemDataModel.isOpened()) {
                    iconView.setImageDrawable(markIconOpenDrawable)
                    addView(iconView, markIconOpenSize, markIconOpenSize)
                } else {
                    var lottie = if (cacheLottie.isNotEmpty()) {
                        cacheLottie.take()
                    } else {
                        LottieAnimationView(context)
                    }
                    lottie.scaleType = ImageView.ScaleType.FIT_CENTER
                    addView(lottie, lottieSize, lottieSize)
                    itemMarkViews.add(lottie)
                    if (curProgress < itemDataModel.getMarkProgress()) {
                        iconView.setImageDrawable(markIconDrawable)
                        lottie.visibility = View.GONE
                    } else {
                        iconView.setImageDrawable(null)
                        setLottieResAndPlay(lottie)
                        lottie.visibility = View.VISIBLE
                    }
                    addView(iconView, markIconSize, markIconSize)
                }
                itemMarkViews.add(iconView)

                var tvView: TextView = if (cacheTextView.isNotEmpty()) {
                    cacheTextView.take()
                } else {
                    TextView(context)
                }
                tvView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                tvView.setTextColor(textColor)
                tvView.setTypeface(tvView.typeface, textStyle)
                tvView.text = itemDataModel.getMarkProgress().toString()
                addView(tvView)
                itemMarkViews.add(tvView)
                this.itemMarkViews.add(itemMarkViews)

                // The last displayed mark sets the scale. Once maxProgress and the bar max are
                // known, the current progress is converted.
                if (index == totalSize - 1) {
                    maxProgress = if (itemDataModel.getMarkProgress() == 0) {
                        PROGRESS_RATIO
                    } else {
                        itemDataModel.getMarkProgress()
                    }
                    mProgress.max = maxProgress * PROGRESS_RATIO
                    translateProgress(curProgress)
                }
            }
        }

        // Cached views that were not reused are dropped, so the caches hold nothing between
        // rebuilds.
        clearCacheData()
        requestLayout()
    }

    //region 存储+移除相关

    private fun remove2Cache() {
        // Walks the children from the end, so each removal does not shift the positions still to
        // be visited. Position 0, where init adds mProgress, is not reached.
        val count = childCount
        for (index in 0 until count) {
            val position = count - index
            val childView = getChildAt(position) ?: continue
            if (childView == mProgress) {
                continue
            }
            childView.setOnClickListener(null)
            // The LottieAnimationView branch must come first because it is also an ImageView.
            // Cleared drawables and hidden animations reset the views before reuse.
            when (childView) {
                is LottieAnimationView -> {
                    childView.clearAnimation()
                    childView.visibility = View.GONE
                    cacheLottie.offer(childView)
                }
                is ImageView -> {
                    childView.setImageDrawable(null)
                    cacheIcon.offer(childView)
                }
                is TextView -> {
                    cacheTextView.offer(childView)
                }
            }
            removeView(childView)
        }
    }


    private fun removeItems() {
        val count = childCount
        for (index in 0 until count) {
            val childView = getChildAt(index) ?: continue
            if (childView == mProgress) {
                continue
            }
            removeView(childView)
        }
        resetParam()
    }

    private fun resetParam() {
        progressRect.setEmpty()
        itemMarkViews.clear()
        itemMarkViewPoint.clear()
        markTextHeight = 0
        hasTranslateProgress = false
    }

    /**
     * Discards any pooled views still held after a rebuild.
     */
    private fun clearCacheData() {
        cacheLottie.clear()
        cacheIcon.clear()
        cacheTextView.clear()
    }
    //endregion 存储+移除相关


    //region 测量+绘制相关
    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        // Draws child 0 at drawing slot progressIndex and shifts the earlier slots up by one. With
        // mProgress as child 0, progressIndex is 0 and the order is unchanged.
        return when {
            drawingPosition == progressIndex -> 0
            drawingPosition < progressIndex -> drawingPosition + 1
            else -> drawingPosition
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Covers the case where setProgress or setData ran before the rect was known.
        if (!hasTranslateProgress) {
            translateProgress(curProgress)
        }

        mProgress.layout(progressRect.left, progressRect.top, progressRect.right, progressRect.bottom)

        // 该项目里，lottie的view超进度view之外
        val iconViewOffset = max(lottieSize, maxMarkSize) / 2f
        // Points are recomputed on every layout, using the icons' current measured widths.
        initItemPoint(maxMarkSize / 2f)
        val size = itemMarkViews.size
        for (index in 0 until size) {
            val itemMarkView = itemMarkViews[index]
            val markPoint = itemMarkViewPoint.getOrNull(index) ?: continue
            val itemCount = itemMarkView.size
            for (itemIndex in 0 until itemCount) {
                val item = itemMarkView[itemIndex]
                val itemWidth = item.measuredWidth
                val itemHeight = item.measuredHeight
                val markViewLeft = markPoint.x - itemWidth / 2f
                val markViewRight = markViewLeft + itemWidth

                // Icons and animations are centred on the mark point. Labels are centred
                // horizontally and start half of the taller of the Lottie and icon sizes below the
                // bar's centre line.
                if (item !is TextView) {
                    val markViewTop = markPoint.y - itemHeight / 2f
                    item.layout(markViewLeft.toInt(), markViewTop.toInt(), markViewRight.toInt(), (markViewTop + itemHeight).toInt())
                } else {
                    val itemTop = markPoint.y + iconViewOffset
                    item.layout(markViewLeft.toInt(), itemTop.toInt(), markViewRight.toInt(), (itemTop + itemHeight).toInt())
                }
            }
        }
    }

    /**
     * Works out one centre point per mark on the bar's vertical midline. Every group holds exactly
     * one plain ImageView, so the points stay index-aligned with itemMarkViews.
     */
    private fun initItemPoint(halfMaxMarkSize: Float) {
        itemMarkViewPoint.clear()
        val p2Max = progressRect.width() * 1f / maxProgress
        val halfMarkProgress = halfMaxMarkSize / p2Max
        val pY = progressRect.top + progressRect.height() / 2f
        val size = itemMarkViews.size
        for (index in 0 until size) {
            getItemMarkIconView(itemMarkViews[index])?.let {
                val pointF = PointF()
                val iconViewWidth = it.measuredWidth
                pointF.y = pY
                // The last mark is pinned to the bar's right end, which is the maxProgress
                // position.
                if (index == size - 1) {
                    pointF.x = progressRect.right.toFloat()
                } else {
                    val progress = it.getTag(R.id.tag_2) as? Float ?: 0f
                    // A mark closer to the start than half an icon is pushed right until its icon
                    // begins at the bar's left edge. Otherwise it sits at left + progress *
                    // pixels-per-unit.
                    if (progress <= halfMarkProgress) {
                        pointF.x = progressRect.left + iconViewWidth / 2f
                    } else {
                        pointF.x = progressRect.left + progress * p2Max
                    }
                }
                itemMarkViewPoint.add(pointF)
            }
        }
    }

    private fun initViewRect(w: Int, halfMaxItemOffset: Float, halfMaxMarkSize: Float) {
        // The bar is centred vertically within the icon band of half height halfMaxItemOffset.
        progressRect.left = paddingLeft + progressMarginStart
        progressRect.top = (halfMaxItemOffset - progressHeight / 2f).toInt()
        // Leaves half an icon of space on the right, so the last mark, centred on the bar's end,
        // stays inside the view. Example: w 1080, no padding or margin, 111px icon gives right
        // 1024.
        progressRect.right = (w - paddingRight - progressMarginEnd - halfMaxMarkSize).toInt()
        progressRect.bottom = progressRect.top + progressHeight

        initItemPoint(halfMaxMarkSize)
    }

    /**
     * Sizes the band from the larger of the Lottie and icon sizes, since the animation may extend
     * beyond the icon.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val markMaxSize = maxMarkSize
        val halfMaxMarkSize = markMaxSize / 2f
        val halfMaxItemOffset = max(lottieSize, markMaxSize) / 2f

        initViewRect(w, halfMaxItemOffset, halfMaxMarkSize)
    }

    /**
     * Returns the mark's plain icon, skipping LottieAnimationView, which is also an ImageView.
     */
    private fun getItemMarkIconView(itemViews: MutableList<View>): View? {
        if (itemViews.isNullOrEmpty()) {
            return null
        }
        for (index in itemViews.indices) {
            val item = itemViews[index]
            if (item is ImageView && item !is LottieAnimationView) {
                return item
            }
        }
        return null
    }


    /**
     * Width is taken from the spec as given. Height is the icon band plus the first visible
     * label's height plus vertical padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val maxSize = max(lottieSize, maxMarkSize)
        val count = childCount
        var hasMeasureTextView = false
        for (index in 0 until count) {
            val childView = getChildAt(index)
            // heightUsed is the icon band, so children are measured against the height left below
            // it.
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, maxSize)
            if (childView == mProgress) {
                // Records the bar's index for getChildDrawingOrder.
                progressIndex = index
            } else if (hasMeasureTextView.not() && childView is TextView && childView.visibility != View.GONE) {
                hasMeasureTextView = true
                markTextHeight = childView.measuredHeight
            }
        }
        setMeasuredDimension(width, paddingTop + maxSize + markTextHeight + paddingBottom)
    }

    /**
     * Children here use plain LayoutParams, so this override falls back to getChildMeasureSpec
     * with padding and used space subtracted. The MarginLayoutParams path keeps the platform
     * behaviour.
     */
    override fun measureChildWithMargins(child: View?, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int) {
        child ?: return
        // 这个布局下，子view没有MarginLayoutParams
        if (child.layoutParams is MarginLayoutParams) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed)
            return
        }
        val lp = child.layoutParams
        val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec,
                paddingLeft + paddingRight + widthUsed, lp.width)
        val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec,
                paddingTop + paddingBottom + heightUsed, lp.height)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }
    //endregion 测量+绘制相关

    private fun getHalfMarkProgress(): Float {
        // Half of the larger icon size in total-progress units. Example: rect 600px, maxProgress
        // 300, icon 40px gives 20 / 2 = 10.
        val p2Max = progressRect.width() * 1f / maxProgress
        return maxMarkSize / 2 * 1f/*半个标记图片*/ / p2Max
    }

    companion object {
        /**
         * PROGRESS_RATIO is the number of bar steps per unit of total progress, and also the
         * maxProgress used when the last mark is 0. MODE_MARK_NORMAL and MODE_MARK_BISECT are the
         * values of markShowMode, and only MODE_MARK_BISECT is compared in code. MAX_ITEM_COUNT
         * caps the number of marks displayed.
         */
        private const val PROGRESS_RATIO = 100
        /**
         * 保持原直径比例
         */
        private const val MODE_MARK_NORMAL = 0
        /**
         * 等分显示直径
         */
        private const val MODE_MARK_BISECT = 1
        /**
         * 最大节点数量
         */
        private const val MAX_ITEM_COUNT = 20
    }

    /**
     * Items are sorted by getMarkProgress. isOpened selects the icon, animation and click state.
     * changOpenState must change the same object, because changItemOpenState refreshes the views
     * from that object.
     */
    interface IMarkProgressItemData {

        /**
         * 进度，标记锁链的进度
         */
        fun getMarkProgress(): Int

        /**
         * 是否开启
         */
        fun isOpened(): Boolean

        /**
         * 改变标记的开启状态
         */
        fun changOpenState(isOpen: Boolean)

    }

    interface OnItemClickListener {

        /**
         * Receives the item and its index in the sorted data, taken from the clicked icon's tags.
         */
        fun onClick(itemData: IMarkProgressItemData, position: Int)

    }

}
