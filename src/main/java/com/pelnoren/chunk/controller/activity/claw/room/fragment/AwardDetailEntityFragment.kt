/*
 * Shows one page per prize in a swipeable ViewPager2 and keeps a horizontal title strip in step
 * with it. Both lists come from the arguments "award_list" and "award_list_detail", which
 * setArguments reads at any time. Once the view exists, it also refreshes the title adapter and
 * the pager right away. A page swipe scrolls and highlights the matching title, and a title click
 * moves the pager to that page. Every page is an AwardDetailFragment built with its position and
 * both lists. The page fragments are kept in pagerFragmentList, which is rebuilt as a whole
 * whenever the number of prizes changes.
 */
package com.pelnoren.chunk.controller.activity.claw.room.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.getParcelableArrayListCompat
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter
import com.pelnoren.chunk.controller.adapter.claw.room.AwardDetailTitleAdapter
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity
import com.pelnoren.chunk.model.claw.ClawDollRoomDetailEntity
import com.pelnoren.party.R

class AwardDetailEntityFragment : BaseFragment(), AwardDetailTitleAdapter.OnTitleClickListener {


    private var mClawDollHomeViewPager2: ViewPager2? = null
    private var mRoot: View? = null
    /**
     * True only between onViewCreated and onDestroyView, which keeps setArguments from touching
     * adapters that belong to a destroyed view.
     */
    private var viewCreated: Boolean = false

    /**
     * Keeps one page fragment per position; it is not cleared in onDestroyView.
     */
    var pagerFragmentList: ArrayList<AwardDetailFragment>? = null
    var detailList: ArrayList<ClawDollRoomDetailEntity>? = null
    var detailFullList: ArrayList<ClawDollPrizesEntity>? = null

    private var dollRoomAward_rvAwardTitle: RecyclerView? = null
    private var awardTitleAdapter: AwardDetailTitleAdapter? = null

    /**
     * Registered in onViewCreated and removed in onDestroyView.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            dollRoomAward_rvAwardTitle?.smoothScrollToPosition(position)
            awardTitleAdapter?.onPageChanged(position)
        }
    }

    private var pagerAdapter: BaseFragmentStateAdapter? = null

    /**
     * Arguments may be replaced after the fragment is shown, so the lists are parsed again on
     * every call, not only at creation.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.run {
            detailList = getParcelableArrayListCompat("award_list_detail", ClawDollRoomDetailEntity::class.java)
            detailFullList = getParcelableArrayListCompat("award_list", ClawDollPrizesEntity::class.java)
            if (viewCreated) {
                pagerAdapter?.run {
                    val oldItemCount = itemCount
                    awardTitleAdapter?.setData(detailFullList as ArrayList<ClawDollPrizesEntity?>?)
                    // The item count from before the new list arrived is passed on, because
                    // getItemCount already reads the new detailFullList.
                    notify(oldItemCount)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        pagerAdapter = object : BaseFragmentStateAdapter(this) {
            // The page count follows the prize list, so a null list gives zero pages.
            override fun getItemCount(): Int = detailFullList?.size ?: 0
            override fun createFragment(position: Int): Fragment {
                if (pagerFragmentList == null) {
                    pagerFragmentList = ArrayList(itemCount)
                }
                // Pages are created only when the cached count differs from the current count.
                // With 3 prizes the first call builds 3 pages; if the list grows to 4, the next
                // call clears them and builds 4 new ones. While the count stays the same, each
                // position returns its cached instance.
                if ((pagerFragmentList?.size ?: 0) != itemCount) {
                    pagerFragmentList?.run {
                        clear()
                        repeat(itemCount) {
                            add(
                                AwardDetailFragment()
                                    .setPosition(it).apply {
                                        // Every page gets both full lists and picks its own entry
                                        // through setPosition.
                                        arguments = Bundle().apply {
                                            putParcelableArrayList(
                                                "award_list", detailFullList
                                            )
                                            putParcelableArrayList(
                                                "award_list_detail", detailList
                                            )
                                        }

                                    }
                            )
                        }
                    }
                }
                // The list was just sized to itemCount, so any position the pager asks for is in
                // range.
                return pagerFragmentList?.get(position)!!
            }
        }
        view.findViewById<ViewPager2>(R.id.mClawDollHomeViewPager2)
            .apply {
                adapter = pagerAdapter
                registerOnPageChangeCallback(onPageChangeCallback)
                // Asks the parent views not to intercept this pager's touch events.
                requestDisallowInterceptTouchEvent(true)
                mClawDollHomeViewPager2 = this
            }

        dollRoomAward_rvAwardTitle =
            view.findViewById<RecyclerView?>(R.id.fragmentClawDollAwardDetail_rvRecycler)
                ?.apply {
                    layoutManager = LinearLayoutManager(mRoot?.context, LinearLayoutManager.HORIZONTAL, false)
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        // Computed once, when the decoration is built. At that point
                        // dollRoomAward_rvAwardTitle has not yet been assigned by this call, so on
                        // the first view it is null and 15 dp from mRoot's context is used.
                        val paddingLarge =
                            dollRoomAward_rvAwardTitle?.context?.resources?.getDimensionPixelSize(R.dimen.padding_large)
                                ?: DipPxConversion.dip2px(
                                    mRoot?.context,
                                    15.0f
                                )

                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(
                                outRect, view, parent, state
                            )
                            // Extra end padding after the last title
                            if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                                outRect.right = paddingLarge
                            }
                        }
                    })
                }
        // The title click listener is set before the data, so titles are clickable as soon as they
        // appear.
        awardTitleAdapter = AwardDetailTitleAdapter().also {
            it.setOnTitleClickListener(this)
            dollRoomAward_rvAwardTitle?.adapter = it
            // A null prize list is passed through as is.
            it.setData(detailFullList as ArrayList<ClawDollPrizesEntity?>?)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The root view is dropped in onDestroyView, so a rebuilt view gets a fresh pager that takes
        // back the pages it saved; a kept root is first detached from its old parent, as a view can
        // have only one parent.
        if (mRoot == null) {
            mRoot = inflater.inflate(
                R.layout.fragment_award_detail_entity,
                container, false
            )
        } else {
            (mRoot?.parent as? ViewGroup)?.removeView(mRoot)
        }
        return mRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From now on, setArguments only stores the lists; the next onViewCreated uses them when
        // it builds new adapters.
        viewCreated = false
        // Removing the callback stops the old pager from calling into title views that are being
        // torn down.
        mClawDollHomeViewPager2?.unregisterOnPageChangeCallback(onPageChangeCallback)
        mRoot = null
    }

    /**
     * Setting currentItem starts onPageSelected, which scrolls the title strip as well.
     */
    override fun onTitleClick(position: Int) {
        mClawDollHomeViewPager2?.currentItem = position
    }
}
