/*
 * Fragment that shows a list of moods in a two-column grid. A list type read from its arguments is
 * passed to the adapter and to each data request, and it decides which listener method an item's
 * option button calls. Each page is requested through the listener with an offset: 0 for the first
 * page or a retry, and the last item's publish time for load-more. The host then calls
 * `onMoodListDataSuccess` or `onMoodListDataFailed`, which update the adapter and switch the state
 * layout. `isLoading` treats state 1 as loading.
 */
package com.pelnoren.chunk.controller.fragment.mood.share

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.mood.share.MoodShareAdapter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class MoodShareListFragment : BaseFragment() {

    /**
     * Read in `setArguments`, so the arguments must be set before `onViewCreated` builds the
     * adapter with this value.
     */
    private var type = 0

    /**
     * Every request and click goes through this listener. While it is null, data requests and
     * clicks are silently dropped.
     */
    private var fragmentListener: IMoodFragmentListener? = null

    fun setFragmentListener(fragmentListener: IMoodFragmentListener) {
        this.fragmentListener = fragmentListener
    }

    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var mAdapter: MoodShareAdapter? = null
    private var moodListRecycleView: RecyclerView? = null

    /**
     * Horizontal spacing for the grid: the outer edge of each column gets 15dp and the inner edge
     * 5dp.
     */
    private val marginBottom = DipPxConversion.dip2px(15.0f)
    private val marginLeft = DipPxConversion.dip2px(15.0f)
    private val marginRight = DipPxConversion.dip2px(5.0f)

    private var moodList: List<BaseMoodInfo>? = null
    /**
     * Type 0 routes the option button to a chorus invite, type 1 to sharing, and any other type to
     * nothing. Item clicks always go to `onMoodClick`.
     */
    private val adapterListener: MoodShareAdapter.IAdapterListener = object : MoodShareAdapter.IAdapterListener {
        override fun onOptionClick(moodInfo: BaseMoodInfo) {
            val listener = fragmentListener
            listener?.let {
                if (type == 0) {
                    listener.onChorusInvite(moodInfo)
                } else if (type == 1) {
                    listener.onMoodShare(moodInfo)
                }
            }
        }

        override fun onItemClick(moodInfo: BaseMoodInfo) {
            val listener = fragmentListener
            listener?.let {
                listener.onMoodClick(moodInfo)
            }
        }
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (null != args) {
            type = args.getInt("mood_list_type", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mood_share_list_layout, container, false)
    }

    /**
     * A first-page request (offset <= 0) puts the layout into state 1, which `isLoading` reports
     * as loading. The refresh flag sent to the listener is always false.
     */
    fun onRequestData(offset: Long) {
        if (offset <= 0) {
            nestedStateFrameLayout?.setState(1)
        }
        fragmentListener?.onRequestData(type, offset, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mAdapter = MoodShareAdapter(view.context, adapterListener, type)
        // Load-more pages by the last item's publish time. If the adapter is gone, 0 is sent,
        // which is handled as a first-page request.
        mAdapter!!.setLoadMoreCallback {
            val timeStamp: Long = mAdapter?.getLastItemPublicTime() ?: 0L
            onRequestData(timeStamp)
        }
        nestedStateFrameLayout = view.findViewById(R.id.rootView)
        moodListRecycleView = view.findViewById(R.id.moodListRecycleView)
        if (null != moodListRecycleView) {
            moodListRecycleView!!.setAdapter(mAdapter)
            // Two columns; the item decoration below assumes each item takes one cell.
            val mManager = GridLayoutManager(view.context, 2)
            mManager.setOrientation(GridLayoutManager.VERTICAL)
            moodListRecycleView!!.setLayoutManager(mManager)
            moodListRecycleView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Even positions are placed in the left column. Position 0 gets left 15dp and
                    // right 5dp, and position 1 gets left 5dp and right 15dp, so the outer margins
                    // mirror each other.
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.left = marginLeft
                        outRect.right = marginRight
                    } else {
                        outRect.left = marginRight
                        outRect.right = marginLeft
                    }
                    outRect.bottom = marginBottom
                }
            })
        }
        val stateLayout = nestedStateFrameLayout
        if (null != stateLayout) {
            // On retry after a failure the layout shows loading at once, then the first page is
            // requested again.
            stateLayout.setFailedPageClickedListener(object :
                NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    stateLayout.setState(1)
                    onRequestData(0)
                }
            })
        }
        // The first page is requested as soon as the view exists.
        onRequestData(0)
    }

    /**
     * A positive offset appends the page; otherwise the list is replaced. `setLoadMoreCompleted`
     * gets true only when the page had items. An empty adapter shows state 4; a non-empty adapter,
     * or a missing one, shows state 3.
     */
    fun onMoodListDataSuccess(list: List<BaseMoodInfo>?, offset: Long) {
        var itemCount: Int? = null
        if (null != mAdapter) {
            if (offset > 0) {
                mAdapter!!.addData(list)
            } else {
                moodList = list
                mAdapter!!.setData(list)
            }
            mAdapter!!.setLoadMoreCompleted(!CollectionUtils.isEmpty(list))
            itemCount = mAdapter!!.itemCount
        }
        if (null != nestedStateFrameLayout) {
            if (null != itemCount && 0 == itemCount) {
                nestedStateFrameLayout!!.setState(4)
            } else {
                nestedStateFrameLayout!!.setState(3)
            }
        }
    }

    /**
     * Items already shown stay visible with state 3. State 2 is shown only when nothing is loaded.
     * Load-more gets true only when the adapter holds items.
     */
    fun onMoodListDataFailed() {
        var itemCount: Int? = null
        if (null != mAdapter) {
            mAdapter!!.setLoadMoreCompleted(mAdapter!!.itemCount > 0)
            itemCount = mAdapter!!.itemCount
        }
        if (null != nestedStateFrameLayout) {
            if (null != itemCount && 0 == itemCount) {
                nestedStateFrameLayout!!.setState(2)
            } else {
                nestedStateFrameLayout!!.setState(3)
            }
        }
    }

    /**
     * 刷新单个动态状态
     */
    fun refreshSingleMoodData(
        baseMoodInfo: BaseMoodInfo?,
        feedId: String?,
        moodStatus: Int,
        commentNum: Int,
        giftLong: Long
    ) {
        // Status -1 means no change to apply.
        if (moodStatus == -1) {
            return
        }
        if (null != mAdapter) {
            when (moodStatus) {
                // Statuses 480002 and 480003 remove the mood by feedId. Every other status updates
                // the like count from baseMoodInfo. The state layout is then reset to 4 if the
                // list is now empty, or to 3 otherwise.
                480002, 480003 -> mAdapter!!.deleteMood(feedId)
                else ->                     //点赞通知
                    mAdapter!!.setNotifyLikeNum(baseMoodInfo)
            }
            if (null != nestedStateFrameLayout) {
                if (0 == mAdapter!!.itemCount) {
                    nestedStateFrameLayout!!.setState(4)
                } else {
                    nestedStateFrameLayout!!.setState(3)
                }
            }
        }
    }

    /**
     * False when the state layout is missing.
     */
    fun isLoading(): Boolean {
        return nestedStateFrameLayout?.state == 1
    }

    /**
     * Implemented by the host, which performs the requests and actions; its `onRequestData`
     * receives this fragment's list type so one host can serve several lists.
     */
    interface IMoodFragmentListener {
        /**
         * 分享点击的动态
         */
        fun onMoodShare(moodInfo: BaseMoodInfo)

        /**
         * 对点击的动态发起合唱邀请
         */
        fun onChorusInvite(moodInfo: BaseMoodInfo)

        /**
         * 动态被点击
         */
        fun onMoodClick(moodInfo: BaseMoodInfo)

        /**
         * 请求动态列表数据
         */
        fun onRequestData(type: Int, offset: Long, refresh: Boolean)
    }

}
