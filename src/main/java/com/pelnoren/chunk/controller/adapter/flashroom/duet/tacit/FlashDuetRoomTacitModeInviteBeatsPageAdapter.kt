/*
 * Splits a flat list of accompaniment entities into pages of four and shows each page as one
 * adapter item holding a nested vertical list. With two or more pages, the page list gets two
 * copies of the last pages in front and two copies of the first pages behind, so paging can wrap
 * around. getRealPosition and getRecyclerPosition convert between padded and real page indices,
 * and getNextPagePosition gives the real page to jump to from a copy. updateEntityValid refreshes
 * every position showing the changed page, using the groups and jump map that setData builds
 * together with the page list.
 */
package com.pelnoren.chunk.controller.adapter.flashroom.duet.tacit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.party.R

class FlashDuetRoomTacitModeInviteBeatsPageAdapter constructor(
) : BaseRecyclerViewAdapter<FlashDuetRoomTacitModeInviteBeatsPageAdapter.ViewHolder>() {

    /**
     * Pages of at most four entities; after padding, the edge copies are the same list objects as
     * the real pages, so changing an entity changes it on every copy.
     */
    private var mDataList: ArrayList<ArrayList<FlashDuetAccompanyEntity>>? = null

    private var mOnClickListener: OnBaseClickListener? = null

    /**
     * Also sets the size of samePageIndexArray, whose slots 0 to 3 are all written in setData, so
     * this must stay at least four.
     */
    private val itemCountPerPage = 4

    // Recycler positions that show the same page (original page and its wrap-around copies)
    private val samePageIndexArray: Array<Array<Int>> = Array(itemCountPerPage) { arrayOf() }

    // Wrap-around copy positions mapped to the position of the real page to jump to
    private val pointPageIndexJumpHashMap = HashMap<Int, Int>(2)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_flashduetroom_tacitmode_invitebeats_page, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(mDataList?.get(position))
    }

    /**
     * An Int payload is the entity's index inside the page, and only that row of the nested list
     * is refreshed; a non-Int payload does nothing, and an empty payload list falls back to a full
     * bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            payloads.size > 0 -> {
                val intPos = payloads[0]
                when (intPos) {
                    is Int -> {
                        holder.updateHolder(intPos)
                    }
                    else -> {}
                }
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int {
        return mDataList?.size ?: 0
    }

    fun setData(dataList: ArrayList<FlashDuetAccompanyEntity>?) {
        // itemCount is read before the lists are cleared, so realSize is the item count from
        // before this rebuild, and that is what notify receives.
        val realSize = with(itemCount) {
            mDataList?.clear()
            pointPageIndexJumpHashMap.clear()
            samePageIndexArray.fill(arrayOf())
            if (dataList != null) {
                mDataList = arrayListOf()
                var tempPageItemArray: ArrayList<FlashDuetAccompanyEntity>? = null
                dataList.forEachIndexed { index, flashDuetAccompanyEntity ->
                    when {
                        // Every fourth entity starts a new page; for example, ten entities give
                        // pages of 4, 4 and 2.
                        index % itemCountPerPage == 0 -> {
                            tempPageItemArray = arrayListOf(flashDuetAccompanyEntity)
                            mDataList?.add(tempPageItemArray!!)
                        }
                        else -> tempPageItemArray?.add(flashDuetAccompanyEntity)
                    }
                }
            }
            mDataList?.let { dataList ->
                dataList.size.let {
                    // it is the real page count, read before padding. With five pages p0..p4 the
                    // list becomes p3, p4, p0, p1, p2, p3, p4, p0, p1, so real page k sits at k +
                    // 2.
                    if (it > 1) {
                        // Pad both ends with copies of the edge pages for circular paging
                        val first1 = dataList.first()
                        val first2 = dataList[1]
                        val last1 = dataList.last()
                        val last2 = dataList[it - 2]
                        dataList.add(0, last1)
                        dataList.add(0, last2)
                        dataList.add(first1)
                        dataList.add(first2)
                        // Each group lists the positions showing one page. Two pages give p0, p1,
                        // p0, p1, p0, p1, so even and odd positions form the groups; three pages
                        // give p1, p2, p0, p1, p2, p0, p1.
                        when (it) {
                            2 -> {
                                samePageIndexArray[0] = arrayOf(0, it, it + 2)
                                samePageIndexArray[1] = arrayOf(1, it + 1, it + 3)
                                samePageIndexArray[2] = arrayOf()
                                samePageIndexArray[3] = arrayOf()
                            }
                            3 -> {
                                samePageIndexArray[0] = arrayOf(it - 1, it + 2)
                                samePageIndexArray[1] = arrayOf(0, it, it + 3)
                                samePageIndexArray[2] = arrayOf(1, it + 1)
                                samePageIndexArray[3] = arrayOf()
                            }
                            else -> {
                                // With four or more pages, each edge copy pairs with one real
                                // position, for example copy it + 2 with real p0 at 2.
                                samePageIndexArray[0] = arrayOf(2, it + 2)
                                samePageIndexArray[1] = arrayOf(3, it + 3)
                                samePageIndexArray[2] = arrayOf(0, it)
                                samePageIndexArray[3] = arrayOf(1, it + 1)
                            }
                        }
                        // The copy of p0 after the end jumps to real p0 at 2, and the copy of the
                        // last page at 1 jumps to its real position it + 1.
                        pointPageIndexJumpHashMap[it + 2] = 2
                        pointPageIndexJumpHashMap[1] = it + 1
                    }
                }
            }
            this
        }
        notify(realSize)
    }

    /**
     * Call this before any holder is created, because each holder passes the listener to its
     * nested adapter once in init.
     */
    fun setClickListener(clickListener: OnBaseClickListener) {
        mOnClickListener = clickListener
    }

    /**
     * Stops at the first page holding the beatId. Because copies share that list object, only the
     * other positions in its group need a refresh. Middle pages belong to no group and get one
     * refresh.
     */
    fun updateEntityValid(accEntity: FlashDuetAccompanyEntity) {
        mDataList?.let { layerArray ->
            layerArray.forEachIndexed { layerIndex, onePageItem ->
                when (val innerIndex = onePageItem.indexOfFirst { it.beatId == accEntity.beatId }) {
                    -1 -> {}
                    else -> {
                        onePageItem[innerIndex].isValid = accEntity.isValid
                        notifyItemChanged(layerIndex, innerIndex)
                        when {
                            itemCount > 1 -> {
                                samePageIndexArray.forEach {
                                    when {
                                        layerIndex in it -> {
                                            it.forEach { index: Int ->
                                                when {
                                                    index != layerIndex -> {
                                                        notifyItemChanged(index, innerIndex)
                                                    }
                                                }
                                            }
                                            return
                                        }
                                    }
                                }
                            }
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Maps a padded position to a real page index. With five pages (size 9): 4 gives 2, 1 gives 4,
     * and 7 gives 0. Any position outside 0 to size - 1 throws.
     */
    fun getRealPosition(position: Int): Int {
        return when (val mSize = itemCount) {
            0, 1 -> position
            else -> when (position) {
                in 2 until mSize - 2 -> position - 2
                0, 1 -> position + mSize - 6
                mSize - 2, mSize - 1 -> position - mSize + 2
                else -> throw IllegalStateException("viewPager2 position $position")
            }
        }
    }

    /**
     * Real index k maps to k + 2. An index at or past the real page count gives 0, and so does any
     * index when there are fewer than two items.
     */
    fun getRecyclerPosition(position: Int): Int {
        return when (val mSize = itemCount) {
            0, 1 -> 0
            else -> if (position < mSize - 4) position + 2 else 0
        }
    }

    /**
     * Returns null for every position except the two copies mapped in setData.
     */
    fun getNextPagePosition(layerPosition: Int): Int? {
        return pointPageIndexJumpHashMap[layerPosition]
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each holder owns its own nested adapter, which gets a new page on each bind.
         */
        private val mAdapter = FlashDuetRoomTacitModeInviteBeatsAdapter()

        init {
            mAdapter.setClickListener(mOnClickListener)
            itemView.findViewById<RecyclerView>(R.id.flashDuetRoomTacitModeInviteBeatsPageAdapter_rv_recycler).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = mAdapter
            }
        }

        fun bindData(accEntity: ArrayList<FlashDuetAccompanyEntity>?) {
            mAdapter.setData(accEntity)
        }

        fun updateHolder(innerIndex: Int) {
            mAdapter.notifyItemChanged(innerIndex)
        }

    }

}
