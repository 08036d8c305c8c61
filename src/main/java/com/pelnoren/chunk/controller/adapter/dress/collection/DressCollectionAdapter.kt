/*
 * Shows a user's dress-up collection as one RecyclerView grid. Each row starts with a header cell
 * showing a floor number that counts down to 1 at the last row, followed by up to column-count
 * item cells; a time-limited section cell and a footer image come last. setData stores the two
 * lists and builds spaceArray, which pads the first row with Space cells so that any partial row
 * sits on top. getItemViewType, onBindViewHolder and parsePositionToScreenIndex all convert
 * between adapter positions and list indices through that layout. Grid cells, the help icon and
 * the nested time-limit list share one click listener, which reports to
 * IDressCollectionAdapterItemClickListener and clears the item's new mark. setDressType must come
 * before setData, because both the column count and the id field depend on the dress type.
 */
package com.pelnoren.chunk.controller.adapter.dress.collection

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.FixRatioImageView
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType
import com.pelnoren.chunk.controller.popup.DressCollectionTimeLimitPopup
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.party.R
import kotlin.math.ceil
import kotlin.math.floor

class DressCollectionAdapter(private val context: Context) : BaseRecyclerViewAdapter<DressCollectionAdapter.BaseViewHolder>() {

    /**
     * Constants returned by getItemViewType and switched on in onCreateViewHolder; the annotation
     * class only serves as a namespace for them.
     */
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class ViewType {
        companion object {
            const val Header = 1
            const val NormalPendant = 2
            const val NormalOther = 3
            const val Footer = 4
            const val Space = 5
            const val TimeLimit = 6
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Null until setData runs; when both lists are null or empty, getItemCount returns 0.
     */
    private var listData: ArrayList<DressDetailsInfo>? = null
    private var timeLimitListData: ArrayList<DressDetailsInfo>? = null
    /**
     * Only true shows the obtain date in grid cells, while the time-limit adapter receives null as
     * true.
     */
    private var showCreateTime: Boolean? = null

    /**
     * Space cells filling the first row when the item count is not a multiple of the column count:
     * [first space position, last space position, items in the partial row, column count - 1]
     */
    private var spaceArray: Array<Int>? = null

    fun getContext(): Context = context

    fun setShowCreateTime(showCreateTime: Boolean?) {
        this.showCreateTime = showCreateTime
    }

    /**
     * Passed unchanged to the time-limit adapter on each bind of the time-limit cell.
     */
    private var isShowLimitTime: Boolean = true
    fun isShowLimitTime(isShowLimitTime: Boolean) {
        this.isShowLimitTime = isShowLimitTime
    }

    /**
     * Supplies the column count for every position calculation and chooses which id field
     * getDressDetailId compares.
     */
    private var dressType: DressType = DressType.Car
    fun setDressType(dressType: DressType) {
        this.dressType = dressType
    }

    private var displayImageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.me_customize_collection_placeholder).build()

    /**
     * Pixel size of 2.5dp, the unit for pendant cell padding and for the time-limit grid spacing
     * (four units).
     */
    private var dp2_5 = DipPxConversion.dip2px(context, 2.5f)

    @Synchronized
    fun setData(listData: ArrayList<DressDetailsInfo>, timeLimitList: ArrayList<DressDetailsInfo>) {
        // itemCount is read before the lists are replaced, so notify receives the previous size.
        val count = itemCount
        this.listData = listData
        this.timeLimitListData = timeLimitList

        if (spaceArray != null) {
            spaceArray = null
        }

        // Example with 3 columns and 7 items: more is 1, so spaceArray becomes [2, 3, 1, 2],
        // meaning positions 2 and 3 of the first row are spaces after the single item at position
        // 1.
        if (!listData.isNullOrEmpty()) {
            val more = listData.size % dressType.getItemColumnCount()
            if (more != 0) {
                spaceArray = arrayOf(more + 1, dressType.getItemColumnCount(), more, dressType.getItemColumnCount() - 1)
            }
        }

        notify(count)
    }

    /**
     * 清空红点
     */
    fun clearNewStatus() {
        // pos is used only to refresh; clearing flags changes no counts.
        var pos = itemCount
        if (pos > 0) {
            var notify1 = false
            var notify2 = false
            listData?.forEach {
                if (it.hasNew()) {
                    it.setNew(false)
                    notify1 = true
                }
            }
            timeLimitListData?.forEach {
                if (it.hasNew()) {
                    it.setNew(false)
                    notify2 = true
                }
            }

            if (notify1) {
                notify(pos)
            }

            if (notify2) {
                // itemCount - 2 is always the time-limit cell, which rebinds the whole nested
                // list.
                notifyItemChanged(pos - 2)
            }
        }
    }

    fun clearNewStatus(info: DressDetailsInfo) {
        val pos = itemCount
        if (pos > 0 && info.hasNew()) {
            var hasNew = false
            // any is used as a loop whose lambda always returns false, so every item is visited
            // even after the match.
            listData?.any {
                if (getDressDetailId(it) == getDressDetailId(info)) {
                    it.setNew(false)
                    notify(pos)
                }

                // Checked after the match is cleared, so hasNew reflects only the flags still set.
                if (it.hasNew()) {
                    hasNew = true
                }

                false
            }

            timeLimitListData?.any {
                if (getDressDetailId(it) == getDressDetailId(info)) {
                    it.setNew(false)
                    notifyItemChanged(itemCount - 2)
                }

                if (it.hasNew()) {
                    hasNew = true
                }

                false
            }

            // The tab-level mark is cleared only when neither list holds a new item anymore.
            if (!hasNew) {
                itemClickListener?.clearTabNewStatus()
            }
        }


    }

    /**
     * 删除过期
     */
    fun removeOverdue(id: Int) {
        var pos = itemCount

        // The main-list item is only looked up here; the time-limit list drops its first match
        // immediately.
        var item: DressDetailsInfo? = listData?.firstOrNull { getDressDetailId(it) == id }
        timeLimitListData?.let { itemList ->
            itemList.firstOrNull { getDressDetailId(it) == id }?.let {
                itemList.remove(it)
            }
        }

        if (item != null) {
            this.listData?.remove(item)
            // Removing an item changes the partial-row size, so spaceArray is rebuilt with the
            // same formula as in setData; a null list gives null.
            spaceArray = this.listData?.let {
                val more = it.size % dressType.getItemColumnCount()
                if (more != 0) arrayOf(more + 1, dressType.getItemColumnCount(), more, dressType.getItemColumnCount() - 1) else null
            }
            notify(pos)
        } else {
            // Nothing left the grid, so only the time-limit cell needs rebinding.
            notifyItemChanged(itemCount - 2)
        }
    }

    /**
     * 刷新装扮使用状态
     */
    fun freshApplyChange(id: Int, isApply: Boolean) {

        // Each time-limit item that is unapplied or matched triggers its own rebind of the
        // time-limit cell, so one call can rebind it several times.
        timeLimitListData?.forEach {
            var isChange = false
            if (it.hasApply()) {
                it.setApply(false)
                isChange = true
            }

            if (getDressDetailId(it) == id) {
                it.setApply(isApply)
                isChange = true
            }

            if(isChange) {
                notifyItemChanged(itemCount - 2)
            }
        }

        var changeCount = 0
        listData?.forEachIndexed { index, it ->
            var isChange = false
            // The payload is the new applied state; for an item that was applied and is also the
            // target, the later assignment makes it isApply.
            var payload = isApply
            if (it.hasApply()) {
                it.setApply(false)
                isChange = true
                payload = false
            }

            if (getDressDetailId(it) == id) {
                it.setApply(isApply)
                isChange = true
                payload = isApply
            }

            if (isChange) {
                changeCount++
                notifyItemChanged(parsePositionToScreenIndex(index), payload)

                addItemDataChanged(id, it, false)

                // At most one old and one new item change, so after two changes this non-local
                // return leaves freshApplyChange and skips the closing addItemDataChanged call.
                if (changeCount >= 2)
                    return
            }
        }

        // Reached when fewer than two main-list items changed; any single pending change is then
        // reported with a null partner.
        addItemDataChanged(id, null, true)
    }

    /**
     * Pendant, Panel, Car, BUBBLE and HOME compare decorationId, the mic-queue types compare
     * effectId, and any other type yields -1 for every item.
     */
    private fun getDressDetailId(detailsInfo: DressDetailsInfo): Int {
        return when (dressType) {
            DressType.Pendant,
            DressType.Panel,
            DressType.Car,
            DressType.BUBBLE,
            DressType.HOME -> detailsInfo.decorationId
            DressType.OnMicQueue,
            DressType.InMicQueue -> detailsInfo.effectId
            else -> -1
        }
    }

    private fun parsePositionToScreenIndex(index: Int): Int {
        // items from the partial row onwards are shifted by the space cells of the first row
        val offset = if (!spaceArray.isNullOrEmpty() && index >= spaceArray!![2]) spaceArray!![1] - spaceArray!![0] + 1 else 0
        val position = index + offset
        // Example with 3 columns and spaceArray [2, 3, 1, 2]: index 1 shifts by 2 to 3, giving row
        // 1 and column 0, so 1 * 4 + 1 + 0 = 5; index 0 stays at position 1.
        return floor(position * 1f / dressType.getItemColumnCount()).toInt() * (dressType.getItemColumnCount() + 1) + 1 + position % dressType.getItemColumnCount()
    }

    /**
     * Holds the dress id and the first changed item of a freshApplyChange pass while it waits for
     * a second changed item.
     */
    private var freshChangedData: Pair<Int, Pair<DressDetailsInfo, DressDetailsInfo?>?>? = null

    @Synchronized
    private fun addItemDataChanged(dressId: Int, detailsInfo: DressDetailsInfo?, isCompareEnd: Boolean) {
        if (isCompareEnd) {
            freshChangedData?.let {
                if (dressId == it.first && it.second != null) {
                    itemClickListener?.onItemChanged(dressType, Pair(it.second?.first, it.second?.second))
                }
            }

            freshChangedData = null
        } else {
            freshChangedData?.let {
                if (dressId == it.first) {
                    itemClickListener?.onItemChanged(dressType, Pair(it.second!!.first, detailsInfo))

                    freshChangedData = null
                    return
                }
            }

            freshChangedData = if (detailsInfo == null) null else Pair(dressId, Pair(detailsInfo, null))
        }
    }

    private var itemClickListener: IDressCollectionAdapterItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: IDressCollectionAdapterItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The last two positions are tested first because the time-limit position, rows *
            // (columns + 1), is a multiple of the row width and would otherwise read as a header;
            // with 3 columns and 3 rows, position 12 of 14 is an example.
            position == itemCount - 1 -> ViewType.Footer
            position == itemCount - 2 -> ViewType.TimeLimit
            // Each row takes columns + 1 positions, and its first position is the header.
            position % (dressType.getItemColumnCount() + 1) == 0 -> ViewType.Header
            spaceArray.isNullOrEmpty() -> {
                when (dressType) {
                    DressType.Pendant -> ViewType.NormalPendant
                    else -> ViewType.NormalOther
                }
            }
            // Spaces exist only in the first row, between the last partial item and the row end;
            // positions after the first row fall to the else branch.
            position < spaceArray!![0] -> {
                when (dressType) {
                    DressType.Pendant -> ViewType.NormalPendant
                    else -> ViewType.NormalOther
                }
            }
            position <= spaceArray!![1] -> ViewType.Space
            else -> {
                when (dressType) {
                    DressType.Pendant -> ViewType.NormalPendant
                    else -> ViewType.NormalOther
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Pendants get their own holder type for a different background and aspect ratio; Space
        // cells get a bare holder that is never bound.
        val holder: BaseViewHolder = when (viewType) {
            ViewType.Header -> HeaderViewHolder(inflater.inflate(R.layout.item_dress_collection_header, parent, false))
            ViewType.NormalPendant -> AvatarPendantViewHolder(inflater.inflate(R.layout.item_dress_collection, parent, false))
            ViewType.Footer -> FooterViewHolder(FixRatioImageView(context).apply {
                setRatio(60f / 32f)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            })
            ViewType.Space -> BaseViewHolder(Space(context))
            ViewType.TimeLimit -> TimeLimitViewHolder(inflater.inflate(R.layout.item_dress_collection_time_limit, parent, false))
            else -> NormalViewHolder(inflater.inflate(R.layout.item_dress_collection, parent, false))
        }

        return holder
    }

    override fun getItemCount(): Int {
        if (listData.isNullOrEmpty() && timeLimitListData.isNullOrEmpty()) {
            return 0
        }
        // Example: 7 items in 3 columns give 3 rows of 4 positions plus the time-limit and footer
        // cells, 14 in total; an empty main list gives 2.
        return ceil(listData!!.size * 1f / dressType.getItemColumnCount()).toInt() * (dressType.getItemColumnCount() + 1) + 1 + 1
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        // An empty payload list goes to the superclass. Otherwise only the first payload is read,
        // and a Boolean toggles the select mark without reloading the image or the text.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (holder is NormalViewHolder) {
                val payload = payloads[0]
                if (payload is Boolean) {
                    if (payload) {
                        hasApplyItem = true
                        holder.itemDressCollectionSelect.visibility = View.VISIBLE
                    } else {
                        holder.itemDressCollectionSelect.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            // The rows from this header to the end of the grid give the floor, so with 14 items in
            // total the headers at positions 0, 4 and 8 show 3, 2 and 1.
            holder.bindData(ceil((itemCount - position - 2) * 1f / (dressType.getItemColumnCount() + 1)).toInt())
        } else if (holder is NormalViewHolder) {
            // Subtracting the headers up to this position, and the first-row spaces once past
            // them, yields the list index. Example: position 5 gives 5 - 2 - 2 = 1, and position
            // 11 gives 11 - 3 - 2 = 6.
            if (!spaceArray.isNullOrEmpty() && position >= spaceArray!![0]) {
                holder.bindData(listData!![position - ceil((position) * 1f / (dressType.getItemColumnCount() + 1)).toInt() - (spaceArray!![1] - spaceArray!![0] + 1)], dp2_5)
            } else {
                holder.bindData(listData!![position - ceil((position) * 1f / (dressType.getItemColumnCount() + 1)).toInt()], dp2_5)
            }
        } else if (holder is TimeLimitViewHolder) {
            holder.bindData()
        }
    }

    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var hasApplyItem = false

    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val itemDressCollectionHeaderFloor: LinearLayout? = itemView.findViewById(R.id.itemDressCollectionHeaderFloor)

        /**
         * Old digit views are removed first because holders are recycled. Each decimal digit then
         * gets one ImageView whose drawable is found by name, so floor 12 adds images for '1' and
         * '2'.
         */
        fun bindData(floor: Int) {
            itemDressCollectionHeaderFloor?.removeAllViews()
            floor.toString().iterator().forEach { char ->
                itemDressCollectionHeaderFloor?.addView(ImageView(itemView.context).apply {
                    setImageResource(itemView.context.resources.getIdentifier("me_customize_collection_$char", "drawable", itemView.context.packageName))
                })
            }
        }
    }

    open inner class NormalViewHolder(itemView: View) : BaseViewHolder(itemView) {
        protected val itemDressCollectionLayout: View = itemView.findViewById(R.id.itemDressCollectionLayout)
        private val itemDressCollectionNew: ImageView = itemView.findViewById(R.id.itemDressCollectionNew)
        val itemDressCollectionSelect: ImageView = itemView.findViewById(R.id.itemDressCollectionSelect)
        protected val itemDressCollectionIcon: ImageView = itemView.findViewById(R.id.itemDressCollectionIcon)
        private val itemDressCollectionName: BaseTextView = itemView.findViewById(R.id.itemDressCollectionName)
        private val itemDressCollectionDate: BaseTextView = itemView.findViewById(R.id.itemDressCollectionDate)
        private val itemDressCollectionEffect: View = itemView.findViewById(R.id.itemDressCollectionEffect)

        init {
            // All grid cells share one listener, which reads the item from the tag_0 tag set in
            // bindData.
            itemDressCollectionLayout.background = ContextCompat.getDrawable(itemView.context, R.drawable.me_customize_collection_dress_bg2)

            itemView.setOnClickListener(onClickListener)
        }


        fun bindData(detailsInfo: DressDetailsInfo, dp2_5: Int) {
            if (dressType == DressType.Pendant) {
                // The remainder is the cell's column, starting at 1. The left and right padding
                // add up to six units in every column (5+1, 3+3, 1+5), so cell widths stay equal
                // while the outer columns move inward.
                when (layoutPosition % (DressType.Pendant.getItemColumnCount() + 1)) {
                    1 -> {
                        itemView.setPadding(dp2_5 * 5, 0, dp2_5, 0)
                    }
                    2 -> {
                        itemView.setPadding(dp2_5 * 3, 0, dp2_5 * 3, 0)
                    }
                    3-> {
                        itemView.setPadding(dp2_5, 0, dp2_5 * 5, 0)
                    }
                    else -> {
                        itemView.setPadding(0, 0, 0, 0)
                    }
                }
            }

            // Read back by the shared click listener. Grid cells set no tag_1, so their clicks
            // report without a limit time.
            itemView.setTag(R.id.tag_0, detailsInfo)

            itemDressCollectionNew.visibility = if (detailsInfo.hasNew()) View.VISIBLE else View.GONE

            if (detailsInfo.hasApply()) {
                hasApplyItem = true
                itemDressCollectionSelect.visibility = View.VISIBLE
            } else {
                itemDressCollectionSelect.visibility = View.GONE
            }
            ImageLoader.ins().displayImage(detailsInfo.image, itemDressCollectionIcon, displayImageOptions)
            itemDressCollectionName.text = detailsInfo.name
            // Only an explicit true shows the date; false and null both hide it and clear the
            // text.
            if (showCreateTime == true) {
                itemDressCollectionDate.text = itemView.context.getString(R.string.dress_collection_obtain_time, TimeFormat.getTime(detailsInfo.createTime, TimeFormat.Pattern.yyyy_MM_dd_2))
                itemDressCollectionDate.visibility = View.VISIBLE
            } else {
                itemDressCollectionDate.text = null
                itemDressCollectionDate.visibility = View.GONE
            }

            // The effect badge is shown only for these three types, and only when the item reports
            // an effect.
            if (dressType == DressType.Panel || dressType == DressType.BUBBLE || dressType == DressType.HOME) {
                itemDressCollectionEffect.visibility = if (detailsInfo.hasEffect()) View.VISIBLE else View.GONE
            } else {
                itemDressCollectionEffect.visibility = View.GONE
            }
        }
    }

    inner class AvatarPendantViewHolder(itemView: View) : NormalViewHolder(itemView) {
        init {
            // Runs after the NormalViewHolder init, so this background replaces the default one.
            // The ratios are applied only when the parents are ConstraintLayouts.
            itemDressCollectionLayout.background = ContextCompat.getDrawable(itemView.context, R.drawable.me_customize_collection_dress_bg1)
            itemDressCollectionLayout.layoutParams?.let {
                if (it is ConstraintLayout.LayoutParams) {
                    it.dimensionRatio = "111:135"
                }
            }
            itemDressCollectionIcon.layoutParams?.let {
                if (it is ConstraintLayout.LayoutParams) {
                    it.dimensionRatio = "111:93"
                }
            }
        }
    }

    /**
     * 限时装扮
     */
    inner class TimeLimitViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val llTimeLimitEmpty: View = itemView.findViewById(R.id.llTimeLimitEmpty)
        private val imgTimeLimitHelp: View = itemView.findViewById(R.id.imgTimeLimitHelp)
        private val rvTimeLimitDress: RecyclerView = itemView.findViewById(R.id.rvTimeLimitDress)
        private val adapter = DressCollectionTimeLimitAdapter()

        init {
            // The span count is taken from dressType when the holder is created, so this nested
            // grid keeps it even if the type changes later.
            rvTimeLimitDress.layoutManager = GridLayoutManager(context, dressType.getItemColumnCount(), GridLayoutManager.VERTICAL, false)
            rvTimeLimitDress.addItemDecoration(GridDecoration(dp2_5 * 4, 0, false, 1))

            imgTimeLimitHelp.setOnClickListener(onClickListener)
        }

        fun bindData() {
            // A null or empty time-limit list shows the empty placeholder instead of the nested
            // grid.
            if (timeLimitListData.isNullOrEmpty()) {
                rvTimeLimitDress.visibility = View.GONE
                llTimeLimitEmpty.visibility = View.VISIBLE
            } else {
                rvTimeLimitDress.visibility = View.VISIBLE
                llTimeLimitEmpty.visibility = View.GONE
                rvTimeLimitDress.setHasFixedSize(true)
                rvTimeLimitDress.isNestedScrollingEnabled = false
                rvTimeLimitDress.adapter = adapter

                // The nested adapter gets the shared click listener, so its item clicks and tags
                // go through the same handling as grid cells.
                adapter.setData(timeLimitListData!!, dressType, showCreateTime ?: true, onClickListener, isShowLimitTime)
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            if (itemView is ImageView) {
                itemView.setImageResource(R.drawable.me_customize_collection_picture)
            }
        }
    }

    /**
     * Holders read this in their init blocks, which run only after the adapter is constructed, so
     * it is already set.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                // The help popup opens only from an Activity context that is not finishing.
                if (v.id == R.id.imgTimeLimitHelp) {
                    val context = context
                    if (context is Activity) {
                        if (!context.isFinishing) {
                            DressCollectionTimeLimitPopup(context.layoutInflater, v).show()
                        }
                    }
                } else {
                    val dressDetailInfo = v.getTag(R.id.tag_0)
                    val limitTime = v.getTag(R.id.tag_1)
                    if (dressDetailInfo is DressDetailsInfo) {
                        // A positive Long under tag_1 marks a time-limited item. The listener gets
                        // the limit time, and the time-limit row holder under tag_2, if present,
                        // refreshes its time.
                        if (limitTime is Long && limitTime > 0) {
                            itemClickListener?.onItemClick(dressDetailInfo, limitTime)

                            val tag = v.getTag(R.id.tag_2)
                            if (tag is DressCollectionTimeLimitAdapter.ViewHolder) {
                                tag.refreshTime(limitTime)
                            }
                        } else {
                            itemClickListener?.onItemClick(dressDetailInfo)
                        }


                        // Runs for every item click; it acts only when the item is still marked
                        // new.
                        clearNewStatus(dressDetailInfo)
                    }
                }
            }
        }
    }

    /**
     * onItemClick uses a limitTime of 0 for untimed items. onItemChanged receives the pair built
     * by addItemDataChanged, and clearTabNewStatus is called once no item in either list is new.
     */
    interface IDressCollectionAdapterItemClickListener {
        fun onItemClick(detailsInfo: DressDetailsInfo, limitTime: Long = 0)
        fun onItemChanged(dressType: DressType, changedInfo: Pair<DressDetailsInfo?, DressDetailsInfo?>)
        fun clearTabNewStatus()
    }
}
