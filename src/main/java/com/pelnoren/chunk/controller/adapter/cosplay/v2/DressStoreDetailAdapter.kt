/*
 * Shows the items of one dress shop list, each row with a level icon, thumbnail, name, price, an
 * owned or buy button and a highlight for items currently worn. Rows live in storeList, which
 * setData, addData, clearData, updateBuyItemInfo and refreshItem change. currentDressList and
 * isValidVip only affect how rows are bound, so changing either rebinds everything through notify.
 * Holders put the bound DressShopItemInfo in view tags. Shared click, long-click and touch
 * listeners read those tags and report to the IDressStoreDetailActionListener: a tap on the row, a
 * tap on the buy button, a long press and the end of a touch.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.AssistLevelUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.textview.ElideTextView
import com.pelnoren.chunk.controller.activity.cosplay.v2.IBaseAssistListActionListener
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo
import com.pelnoren.party.R

import java.util.Locale

import org.json.JSONArray

/**
 * 换装商店详情Adapter
 */
class DressStoreDetailAdapter(context: Context, private val actionListener: IDressStoreDetailActionListener) : BaseRecyclerViewAdapter<DressStoreDetailAdapter.DressStopDetailHolder>(), IOnCurrentDressChangeListener {
    private val storeList: MutableList<DressShopItemInfo> = mutableListOf()
    private val options = LoadImageUtils.getBuilder(R.drawable.dress_loading_bg).build()
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * This map is keyed by item id, and a row is highlighted when its itemId has an entry. It
     * stays null until the first onCurrentDressChanged, and until then no row is highlighted.
     */
    private var currentDressList: SparseArray<DressItemInfo>? = null
    /**
     * Chooses which price is shown. When true, vipGold is the main price and gold appears as the
     * original price. Setting it rebinds all rows.
     */
    var isValidVip = false
        set(value) {
            field = value
            notify(itemCount)
        }

    override fun getItemCount(): Int {
        return storeList.size
    }

    override fun onBindViewHolder(holder: DressStopDetailHolder, position: Int) {
        holder.bindView(storeList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DressStopDetailHolder {
        return DressStopDetailHolder(layoutInflater.inflate(R.layout.cos_play_dress_store_detail_item_layout, parent, false))
    }

    fun setData(storeList: List<DressShopItemInfo>) {
        val itemCount = itemCount

        // A non-empty input always notifies. An empty input notifies only when old rows were
        // actually removed.
        val needUpdate = !CollectionUtils.isEmpty(this.storeList)
        this.storeList.clear()
        if (!CollectionUtils.isEmpty(storeList)) {
            this.storeList.addAll(storeList)
            notify(itemCount)
        } else {
            if (needUpdate) {
                notify(itemCount)
            }
        }

    }

    fun addData(storeList: List<DressShopItemInfo>) {
        if (!CollectionUtils.isEmpty(storeList)) {
            val itemCount = itemCount
            this.storeList.addAll(storeList)
            notify(itemCount)
        }
    }

    inner class DressStopDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are nullable because findViewById can return null when the layout lacks an id,
         * and every use goes through a null-safe call.
         */
        private val borderLayout: View?
        private val levelIv: ImageView?
        private val image: ImageView?
        private val name: BaseTextView?
        private val goldTv: BaseTextView?
        private var statusTv: BaseTextView?
        private val originalTv: ElideTextView?
        private val news: BaseTextView?

        init {
            borderLayout = itemView.findViewById(R.id.border_layout)
            levelIv = itemView.findViewById(R.id.level)
            image = itemView.findViewById(com.net.ping.R.id.image)
            name = itemView.findViewById(R.id.name)
            goldTv = itemView.findViewById(R.id.gold_tv)
            statusTv = itemView.findViewById(R.id.status_tv)
            originalTv = itemView.findViewById(R.id.original_gold_tv)
            news = itemView.findViewById(R.id.news)
            borderLayout?.setOnClickListener(clickListener)
            borderLayout?.setOnLongClickListener(longClickListener)
            // The touch listener returns false, so click and long-click handling still receive the
            // same events.
            borderLayout?.setOnTouchListener(onTouchListener)
            statusTv?.setOnClickListener(clickListener)
        }

        fun bindView(detailInfo: DressShopItemInfo) {
            val level = detailInfo.level
            // The level is upper-cased with the default locale before the icon lookup, so "a" and
            // "A" map to the same icon.
            val levelUpCase = level.uppercase(Locale.getDefault())
            // SparseArray.get returns null for an id that is not present. Only worn items get the
            // select border, and the transparent branch clears any border left on a recycled view.
            val dressItemInfo = currentDressList?.get(detailInfo.itemId)
            if (dressItemInfo != null) {
                borderLayout?.setBackgroundResource(R.drawable.avatar_change_select)
            } else {
                borderLayout?.setBackgroundColor(Color.TRANSPARENT)
            }
            // The level icon is shown for an item with a level and hidden for one without, so a
            // recycled view does not keep the icon left by an earlier item.
            if (!TextUtils.isEmpty(levelUpCase)) {
                levelIv?.visibility = View.VISIBLE
                levelIv?.setImageResource(AssistLevelUtil.getLevelResId(levelUpCase))
            } else {
                levelIv?.visibility = View.GONE
            }
            ImageLoader.ins().displayImage(detailInfo.thumbnailUrl, image, options)
            name?.text = detailInfo.name
            borderLayout?.tag = detailInfo
            news?.visibility = if (detailInfo.isNew) View.VISIBLE else View.GONE
            // For example, with gold 100 and vipGold 80, a VIP sees 80 here and 100 in originalTv,
            // while anyone else sees 100 with originalTv hidden.
            goldTv?.text = (if (isValidVip) detailInfo.vipGold else detailInfo.gold).toString()
            statusTv?.let {
                it.tag = detailInfo
                // number > 0 marks the item as owned, and this one test chooses both the label and
                // the background.
                it.text = it.context.getString(if (detailInfo.number > 0) R.string.dress_is_buy else R.string.dress_buy)
                it.background = ContextCompat.getDrawable(it.context, if (detailInfo.number > 0) R.drawable.avatar_shop_is_buy_button else R.drawable.avatar_shop_buy_button)
            }

            originalTv?.let {
                if (isValidVip) {
                    it.visibility = View.VISIBLE
                    it.text = detailInfo.gold.toString()
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    private val longClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View?): Boolean {
            // A null view falls back to the base class result.
            if (v == null) return super.onLongClick(v)
            val tag = v.tag
            if (tag is DressShopItemInfo) {
                actionListener.onAssistLongTouch(tag as DressItemInfo)
            }
            // Any non-null view returns true, which consumes the long press so no click follows
            // it.
            return true
        }
    }


    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.status_tv -> {
                    val tag = v.tag
                    if (tag is DressShopItemInfo) {
                        // Only unowned items, with number 0 or less, start a purchase. A tap on an
                        // owned item's button does nothing.
                        if (tag.number <= 0) {
                            actionListener.onAssistBuyClick(tag)
                        }
                    }
                }
                R.id.border_layout -> {
                    val tag = v.tag
                    if (tag is DressShopItemInfo) {
                        actionListener.onAttireClick(tag)
                    }
                }
            }
        }

    }

    private val onTouchListener = View.OnTouchListener { _, event ->
        if (event != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
            // This fires on every up or cancel, whether or not a long press happened, so the
            // listener receives a cancel even after a plain tap.
            actionListener.onAssistLongTouchCancel()
        }
        return@OnTouchListener false
    }

    /**
     * Keeps a reference to the given map rather than a copy, then rebinds every row against it.
     */
    override fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>) {
        val itemCount = itemCount
        currentDressList = dressItem
        notify(itemCount)
    }

    /**
     * Marks each matching row as owned (number 1) and not new, then notifies once for the whole
     * batch. Every id is checked against every row, and ids with no match are ignored.
     */
    fun updateBuyItemInfo(itemId: ArrayList<Int>) {
        val itemCount = itemCount
        itemId.forEach { iId ->
            storeList.forEach { storeItem ->
                if (iId != null && storeItem.itemId == iId) {
                    storeItem.number = 1
                    storeItem.setIsNew(false)
                }
            }
        }
        notify(itemCount)
    }

    /**
     * 清空数据
     */
    fun clearData() {
        // The old count is taken before clearing, for notify.
        val itemCount = itemCount
        storeList.clear()
        notify(itemCount)
    }

    /**
     * For each id in the JSON array, this clears the new flag of the first matching row and
     * refreshes only that row. optInt returns 0 for an entry that is not a number, and that 0
     * matches only an item whose id is 0.
     */
    public fun refreshItem(itemIds: JSONArray) {
        itemIds.length().let { size ->
            for (i in 0 until size) {
                val itemId = itemIds.optInt(i)
                this.storeList.size.let { dataSize ->
                    for (j in 0 until dataSize) {
                        if (itemId == this.storeList[j].itemId) {
                            this.storeList[j].setIsNew(false)
                            notifyItemChanged(j)
                            // break stops at the first match, so if storeList holds the same
                            // itemId twice, the later rows keep their new flag.
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds buy and try-on callbacks to the long-touch callbacks inherited from
     * IBaseAssistListActionListener.
     */
    interface IDressStoreDetailActionListener : IBaseAssistListActionListener {
        fun onAssistBuyClick(storesInfo: DressShopItemInfo)
        fun onAttireClick(stopItemInfo: DressShopItemInfo)
    }


}
