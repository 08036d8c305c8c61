/*
 * Drives a claw-doll room award panel made of a horizontal list of past winning records, two tabs
 * with underline views, and a ViewPager2 of detail fragments. initView binds the views, registers
 * the tab clicks and page callback, and attaches both adapters. setData then builds the fragments,
 * hands them their prize lists through Bundles and fills the history list, and
 * addHistoryRecordEntity appends records later. Tab clicks and page swipes both lead into
 * currentSelectIndex and onPageChanged, which restyles the tabs; destroyView unregisters the page
 * callback.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder

import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter
import com.pelnoren.chunk.controller.activity.claw.room.fragment.AwardDetailEntityFragment
import com.pelnoren.chunk.controller.activity.claw.room.fragment.AwardDetailFragment
import com.pelnoren.chunk.controller.activity.pure.PureVideoActivity
import com.pelnoren.chunk.controller.adapter.claw.room.AwardHistoryAdapter
import com.pelnoren.chunk.model.claw.ClawDollPinchEntity
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity
import com.pelnoren.chunk.model.claw.ClawDollRoomDetailEntity
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity
import com.pelnoren.party.R

/**
 * The listener may be null, in which case a float-up click does nothing.
 */
class ClawDollAwardDetailViewHolder(private val listener: IClawDollAwardDetailViewHolder?) {

    /**
     * Callback to the host for the float-up button.
     */
    interface IClawDollAwardDetailViewHolder {
        fun onFlipToTopClick()
    }

    // 历史抓中 下机 记录
    private var historyTitle: TextView? = null
    private var historyRecycler: RecyclerView? = null

    // 奖品详情 TAB
    private var tvAwardNormal: TextView? = null
    private var vAwardNormal: View? = null
    private var tvAwardDonate: TextView? = null
    private var vAwardDonate: View? = null

    // 奖品详情 VIEW PAGER
    private var detailPager: ViewPager2? = null

    private var fragmentStateAdapter: BaseFragmentStateAdapter? = null
    /**
     * Backs the pager adapter, whose getItemCount and createFragment read this list directly;
     * setData adds to it and then calls notify on the adapter.
     */
    private val fragmentList: MutableList<BaseFragment> = mutableListOf()

    // 当前是否设置过数据
    private var isDataInitialized = false

    /**
     * A tab click moves the pager only when the index changes, and it sets currentSelectIndex
     * before currentItem. The restyling then comes from onPageSelected, not from here.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.dollRoomAward_tvAwardNormal -> {
                    if (currentSelectIndex != indexOfAwardNormal) {
                        currentSelectIndex = indexOfAwardNormal
                        detailPager?.currentItem = currentSelectIndex
                    }
                }
                R.id.dollRoomAward_tvAwardDonate -> {
                    if (currentSelectIndex != indexOfAwardDonate) {
                        currentSelectIndex = indexOfAwardDonate
                        detailPager?.currentItem = currentSelectIndex
                    }
                }
                R.id.dollRoomAward_detailFloatUp -> {
                    listener?.onFlipToTopClick()
                }
            }
        }
    }

    /**
     * Pager positions of the two tabs: the normal prize page is 0 and the donate page is 1,
     * matching the order in which setData adds fragments.
     */
    private val indexOfAwardNormal: Int = 0
    private val indexOfAwardDonate: Int = 1
    private var currentSelectIndex: Int = indexOfAwardNormal

    /**
     * Runs for swipes and for the currentItem changes made by tab clicks. It syncs
     * currentSelectIndex to the page and restyles the tabs every time, even when a click has
     * already set the index.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (currentSelectIndex != position) {
                currentSelectIndex = position
            }
            onPageChanged()
        }
    }

    /**
     * setData and addHistoryRecordEntity rely on the views bound here. awardHistoryAdapter, though
     * declared last, is already set when this runs, because every property initializer runs during
     * construction.
     */
    fun initView(context: FragmentActivity, view: View) {
        historyTitle = view.findViewById(R.id.dollRoomAward_historyTitle)
        historyRecycler = view.findViewById(R.id.dollRoomAward_historyRecycler)
        historyRecycler?.let {
            it.layoutManager = LinearLayoutManager(view.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        }
        // Spaces the history items: position 0 gets no left offset and every later item gets
        // paddingNormal. So items at positions 0, 1 and 2 get 0, 10dp and 10dp, and a view with no
        // adapter position (-1) also gets 0.
        historyRecycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {

            private val paddingNormal = DipPxConversion.dip2px(historyRecycler?.context, 10f)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = paddingNormal
                } else {
                    outRect.left = 0
                }
            }
        })
        historyRecycler?.adapter = AwardHistoryAdapter(awardHistoryAdapter)

        tvAwardNormal = view.findViewById(R.id.dollRoomAward_tvAwardNormal)
        vAwardNormal = view.findViewById(R.id.dollRoomAward_vAwardNormal)

        tvAwardDonate = view.findViewById(R.id.dollRoomAward_tvAwardDonate)
        vAwardDonate = view.findViewById(R.id.dollRoomAward_vAwardDonate)

        tvAwardNormal?.setOnClickListener(onClickListener)
        tvAwardDonate?.setOnClickListener(onClickListener)
        // Styles the tabs for the starting index 0 before any page is selected, so the normal tab
        // starts bold with its underline visible.
        onPageChanged()

        // createFragment returns the instances kept in fragmentList rather than new ones, so the
        // arguments set in setData reach the fragments the pager shows.
        fragmentStateAdapter = object : BaseFragmentStateAdapter(context) {
            override fun getItemCount(): Int = fragmentList.size

            override fun createFragment(position: Int): Fragment = fragmentList[position]
        }
        detailPager = view.findViewById(R.id.dollRoomAward_detailPager)
        detailPager?.registerOnPageChangeCallback(onPageChangeCallback)
        detailPager?.adapter = fragmentStateAdapter

        view.findViewById<View>(R.id.dollRoomAward_detailFloatUp).setOnClickListener(onClickListener)
    }

    /**
     * Returns true at the first prize with a non-empty detailImages list. A null or empty list, or
     * prizes that all lack images, gives false.
     */
    private fun isDetailImages(detailFullList: ArrayList<ClawDollPrizesEntity>?): Boolean {
        detailFullList?.let {
            it.forEach { prize ->
                if (!CollectionUtils.isEmpty(prize.detailImages)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Marks the holder as initialized, then builds the pages: page 0 shows awardList and
     * awardDetailList, and page 1 is added only when pinch has prizes. Without a pinch page, the
     * donate tab and its underline are hidden and the normal tab takes the prize-details title.
     */
    fun setData(
        historyList: ArrayList<ClawDollSuccessesRecordEntity>?,
        awardList: ArrayList<ClawDollPrizesEntity>?,
        awardDetailList: ArrayList<ClawDollRoomDetailEntity>?,
        pinch: ClawDollPinchEntity?
    ) {
        // The count is read before any fragment is added, so notify receives the size from before
        // this call.
        val oldSize = fragmentStateAdapter?.itemCount ?: 0
        isDataInitialized = true
        // The first page type depends on images: if any prize in awardList has detail images it is
        // an AwardDetailEntityFragment, otherwise an AwardDetailFragment.
        if (isDetailImages(awardList)) {
            fragmentList.add(AwardDetailEntityFragment())
        } else {
            fragmentList.add(AwardDetailFragment())
        }
        if (historyRecycler?.adapter is AwardHistoryAdapter) {
            (historyRecycler?.adapter as AwardHistoryAdapter).setData(historyList as ArrayList<ClawDollSuccessesRecordEntity?>?)
        }
        // With no history the list is hidden and the title shrinks to a fixed 20.5dp with no text;
        // addHistoryRecordEntity undoes this when the first record arrives.
        if (CollectionUtils.isEmpty(historyList)) {
            historyRecycler?.visibility = View.GONE
            historyTitle?.layoutParams?.height = DipPxConversion.dip2px(historyTitle?.context, 20.5f)
            historyTitle?.text = null
        } else {
            historyRecycler?.visibility = View.VISIBLE
        }
        // Both pages receive their lists under the same two keys, "award_list" and
        // "award_list_detail".
        val bundle = Bundle()
        bundle.putParcelableArrayList("award_list", awardList)
        bundle.putParcelableArrayList("award_list_detail", awardDetailList)
        // The main prize arguments always go to index 0 of fragmentList.
        fragmentList[0].arguments = bundle
        if (pinch != null && !CollectionUtils.isEmpty(pinch.prizes)) {
            val donateBundle = Bundle()
            fragmentList.add(AwardDetailFragment())
            donateBundle.putParcelableArrayList("award_list", pinch.prizes)
            donateBundle.putParcelableArrayList("award_list_detail", pinch.detail)
            fragmentList[1].arguments = donateBundle
        } else {
            // These views are dereferenced with !!, so this branch throws if initView has not
            // bound them.
            tvAwardDonate!!.visibility = View.GONE
            vAwardDonate!!.visibility = View.GONE
            tvAwardNormal!!.text =
                historyRecycler!!.context.getString(R.string.claw_doll_room_detail_prize_details)
        }
        fragmentStateAdapter?.let {
            it.notify(oldSize)
        }
    }

    /**
     * Appends one winning record. When the adapter holds no records yet, or is not an
     * AwardHistoryAdapter, it first restores the title to wrap-content height with the history
     * string and shows the list, reversing the empty state set in setData.
     */
    fun addHistoryRecordEntity(recordEntity: ClawDollSuccessesRecordEntity) {
        val adapter = if (historyRecycler?.adapter is AwardHistoryAdapter) {
            (historyRecycler?.adapter as AwardHistoryAdapter).data
        } else {
            null
        }
        if (CollectionUtils.isEmpty(adapter)) {
            historyTitle?.layoutParams?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            historyTitle?.text =
                historyTitle?.context?.getString(R.string.claw_doll_room_detail_history)
            historyRecycler?.visibility = View.VISIBLE
        }
        if (historyRecycler?.adapter is AwardHistoryAdapter) {
            (historyRecycler?.adapter as AwardHistoryAdapter).addData(recordEntity)
        }
    }

    fun isDataInitialized(): Boolean {
        return isDataInitialized
    }

    /**
     * Pairs with the register call in initView; the click listeners and adapters stay attached.
     */
    fun destroyView() {
        detailPager?.unregisterOnPageChangeCallback(onPageChangeCallback)
    }

    /**
     * Selected look: bold text in R.color.color_ff8d42 with the underline view visible.
     */
    private fun onPageChangedOnSelected(textView: TextView?, indicatedView: View?) {
        textView?.setTypeface(textView?.typeface, Typeface.BOLD)
        textView?.setTextColor(ContextCompat.getColor(textView.context, R.color.color_ff8d42))
        indicatedView?.visibility = View.VISIBLE
    }

    /**
     * Unselected look: normal weight in R.color.yc_70b with the underline INVISIBLE, so it keeps
     * its layout space and the tabs do not shift.
     */
    private fun onPageChangedOnUnselected(textView: TextView?, indicatedView: View?) {
        textView?.setTypeface(textView?.typeface, Typeface.NORMAL)
        textView?.setTextColor(ContextCompat.getColor(textView.context, R.color.yc_70b))
        indicatedView?.visibility = View.INVISIBLE
    }

    /**
     * Any index other than 0 or 1 leaves the tab styles unchanged.
     */
    private fun onPageChanged() {
        if (currentSelectIndex == indexOfAwardNormal) {
            onPageChangedOnSelected(tvAwardNormal, vAwardNormal)
            onPageChangedOnUnselected(tvAwardDonate, vAwardDonate)
        } else if (currentSelectIndex == indexOfAwardDonate) {
            onPageChangedOnUnselected(tvAwardNormal, vAwardNormal)
            onPageChangedOnSelected(tvAwardDonate, vAwardDonate)
        }
    }

    /**
     * Handles a playback tap on a history item, using the recycler's context to open the video
     * screen.
     */
    private val awardHistoryAdapter: AwardHistoryAdapter.IAwardHistoryAdapter =
        object : AwardHistoryAdapter.IAwardHistoryAdapter {
            override fun onPlaybackClick(recordEntity: ClawDollSuccessesRecordEntity) {
                val context = historyRecycler?.context
                // A record without a video URL only shows a toast, and when the recycler has no
                // context nothing happens.
                if (TextUtils.isEmpty(recordEntity.videoUrl)) {
                    ToastUtils.showText(R.string.claw_doll_room_playback_empty_url)
                } else if(context != null) {
                    // The fourth argument is an empty string, and the last one is true only when
                    // promiseId is above zero.
                    PureVideoActivity.openByDollDetail(context, recordEntity.nickname, recordEntity.partyId, "",
                        recordEntity.videoUrl, recordEntity.avatar, recordEntity.promiseId > 0);
                }
            }
        }

}
