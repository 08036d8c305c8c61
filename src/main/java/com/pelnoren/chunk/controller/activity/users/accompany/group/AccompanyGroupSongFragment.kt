/*
 * Shows one category of accompaniment songs as a paged list and leaves all loading to a host
 * listener. The fragment asks for pages through AccompanyGroupSongListener, and the host pushes
 * results back through the onReceived* methods, which update the adapter, the state layout and the
 * paging offset. Check marks are mirrored from AccompanyGroupSongTemporary on every resume.
 * Whether a request is in flight is published to the activity as a fragment result, but only while
 * the fragment is resumed.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.getSerializableCompat
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.users.accompany.group.search.AccompanyGroupAddActivity
import com.pelnoren.chunk.controller.activity.users.accompany.group.search.AccompanyGroupSearchActivity
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyGroupSongAdapter
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.party.R

class AccompanyGroupSongFragment : BaseFragment() {

    // 模糊搜索的关键字
    var keyword: String? = null

    /**
     * Read from the "type" argument in onViewCreated; while it is null, the load-more callback
     * keeps the stored offset.
     */
    var category: AccompanyGroupEnum? = null

    // 本次拉去的偏移值
    var offset: Long = 0

    // 当前请求状态
    var currentRefreshing: Boolean = false

    /**
     * True between onResume and onPause; notifyRefreshState publishes nothing while it is false.
     */
    private var currentPagerResume: Boolean = false

    /**
     * Set by resetKeywordAndRefresh; the request it asks for is sent on the next onResume from
     * offset 0, and a delivered first page clears it.
     */
    private var needRequest: Boolean = false

    /**
     * Default value until onViewCreated replaces it from the "accompany_operate" argument.
     */
    private var operateEnum: AccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC

    private var mSflAccompanyGroupSongRootView: NestedStateFrameLayout? = null
    private var mRvAccompanyGroupSongView: RecyclerView? = null

    /**
     * Assigned in onAttach when the host is one of the two group activities, or from outside
     * through setListener; every callback is skipped while it is null.
     */
    var mListener: AccompanyGroupSongListener? = null

    companion object {

        /**
         * Page size assumed by the offset arithmetic in onReceivedSetData and onReceivedAddData.
         */
        private const val pageNum = 20

        @JvmStatic
        fun newInstance(age: AccompanyGroupEnum?, operateEnum: AccompanyOperateEnum) = AccompanyGroupSongFragment().apply {
            arguments = Bundle().apply {
                putSerializable("type", age)
                putInt("accompany_operate", operateEnum.ordinal)
            }
        }
    }

    private val mAdapter: AccompanyGroupSongAdapter by lazy {
        AccompanyGroupSongAdapter().apply {
            setAccompanyDataClickListener(object : AccompanyGroupSongAdapter.IAccompanyDataClickListener {
                override fun onAccompanyPlayOrPause(info: AccompanyInfo) {
                    mListener?.onAccompanyPlayOrPause(info)
                }

                override fun onAccompanyAdd(info: AccompanyInfo) {
                    // The row is checked only when the host accepts the add, while a cancel
                    // unchecks it whatever the host does.
                    if (mListener?.onAddSong(category, info) == true) {
                        notifyItemChangedCheckById(info.beatId, true)
                    }
                }

                override fun onAccompanyCancel(info: AccompanyInfo) {
                    mListener?.onDeleteSong(category, info)
                    notifyItemChangedCheckById(info.beatId, false)
                }

                override fun onAccompanyDrag(info: AccompanyInfo, position: Int) {
                }

                override fun onDeleteCollect(info: AccompanyInfo) {
                }
            })
            setLoadMoreCallback {
                // With a known category, the next offset becomes the current item count, so 40
                // rows give offset 40; with a null category, the last stored offset is sent.
                category?.apply {
                    offset = itemCount.toLong()
                }
                mListener?.onLoadMore(category, keyword, offset)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_accompany_group_song_layout, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        category = arguments?.getSerializableCompat("type", AccompanyGroupEnum::class.java)
        operateEnum = AccompanyOperateEnum.check(arguments?.getInt("accompany_operate", 0) ?: 0)
        mSflAccompanyGroupSongRootView = view.findViewById(R.id.mSflAccompanyGroupSongRootView)
        mRvAccompanyGroupSongView = view.findViewById(R.id.mRvAccompanyGroupSongView)
        // A tap on the failure page restarts from offset 0 and shows the same state that
        // onReceivedShowLoading sets.
        mSflAccompanyGroupSongRootView!!.apply {
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    this@apply.setState(1)
                    offset = 0
                    mListener?.onRefreshOrRetryClick(category, keyword, offset)
                    currentRefreshing = true
                    notifyRefreshState()
                }
            })
        }
        mRvAccompanyGroupSongView!!.apply {
            mAdapter.setOperateEnum(operateEnum)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // Called last so that the host pushes data only once the views and adapter are in place.
        mListener?.onFragmentLoadSuccess()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        when (context) {
            is AccompanyGroupAddActivity -> setListener(context)
            is AccompanyGroupSearchActivity -> setListener(context)
        }
    }

    override fun onPause() {
        super.onPause()
        currentPagerResume = false
    }

    override fun onResume() {
        super.onResume()
        currentPagerResume = true
        // A keyword reset made while this fragment was paused is carried out here.
        if (needRequest) {
            offset = 0
            this.mListener?.onRefreshOrRetryClick(category, keyword, offset)
            currentRefreshing = true
            notifyRefreshState()
            needRequest = false
        } else {
            category?.apply {
                notifyRefreshState()
            }
        }
        // Runs on every resume, so checks made elsewhere in the temporary store show up here.
        onReceivedSynchronizeData()
    }

    fun notifyAdapterCheckState(beatId: Int, isCheck: Boolean) {
        mAdapter.notifyItemChangedCheckById(beatId, isCheck)
    }

    fun resetKeywordAndRefresh(keyword: String?, needRequest: Boolean = true) {
        this.needRequest = needRequest
        this.keyword = keyword
        // Keyword highlighting is turned on only for the two singer-search categories.
        mAdapter.setKeyword(category == AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SINGER
                || category == AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SINGER, keyword)
        // Clears the list at once, even though the request itself waits for onResume.
        onReceivedShowLoading()
    }

    fun clearKeyword() {
        this.keyword = null
    }

    fun setListener(listener: AccompanyGroupSongListener) {
        mListener = listener
    }

    fun onReceivedShowSuccess() {
        mSflAccompanyGroupSongRootView?.setState(3)
    }

    fun onReceivedSetData(list: List<AccompanyInfo>?) {
        // A non-empty page leaves load-more open, and an empty one ends it.
        mAdapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(list))
        mAdapter.setData(list, "chooseAccompany")
        // Set to one full page whatever the list size, so a first page of 7 items still gives
        // offset 20.
        offset = 0L + pageNum
        needRequest = false
        currentRefreshing = false
        notifyRefreshState()
    }

    fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean) {
        mAdapter.onReceivePlayStartOrPause(beatId, isPlay)
    }

    fun onReceivedAddData(list: List<AccompanyInfo>?) {
        mAdapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(list))
        mAdapter.addData(list)
        // Only a non-empty page advances the offset, for example from 20 to 40.
        if (!CollectionUtils.isEmpty(list)) {
            offset += pageNum
        }
    }

    fun onReceivedSynchronizeData() {
        // Clearing first matters, because otherwise beats that have left the temporary store would
        // stay checked.
        mAdapter.notifyItemUnCheck()
        for (info in AccompanyGroupSongTemporary.getDatas()) {
            mAdapter.notifyItemChangedCheckById(info.beatId, true)
        }
    }

    fun onReceivedShowEmpty() {
        mAdapter.setLoadMoreCompleted(false)
        // The empty page replaces the list only when nothing is shown or this was a first-page
        // request; otherwise the existing rows stay and paging just stops.
        if (mAdapter.itemCount == 0 || offset == 0L) {
            mSflAccompanyGroupSongRootView?.setState(4)
        }
        currentRefreshing = false
        notifyRefreshState()
    }

    fun onReceivedShowEmptyOther() {
        mAdapter.setLoadMoreCompleted(false)
        if (mAdapter.itemCount == 0 || offset == 0L) {
            // Same as onReceivedShowEmpty, but it swaps in a different empty layout before
            // switching state.
            mSflAccompanyGroupSongRootView?.setEmptyRes(R.layout.mood_accompany_group_other_user_empty)
            mSflAccompanyGroupSongRootView?.setState(4)
        }
        currentRefreshing = false
        notifyRefreshState()
    }

    fun onReceivedShowFail() {
        // A failure with no rows or on a first page shows the failure page; with rows on screen it
        // keeps them and sets load-more as after a non-empty page.
        if (mAdapter.itemCount == 0 || offset == 0L) {
            mSflAccompanyGroupSongRootView?.setState(2)
            mAdapter.setLoadMoreCompleted(false)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
        currentRefreshing = false
        notifyRefreshState()
    }

    fun onReceivedShowLoading() {
        mSflAccompanyGroupSongRootView?.setState(1)
        mAdapter.clearAllData()
        // Removes the recycler's child views as well as the adapter data.
        mRvAccompanyGroupSongView?.removeAllViews()
    }

    /**
     * Taken from the adapter, independent of the offset field.
     */
    fun getOffsetTime(): Long {
        return mAdapter.lastOffsetTime
    }

    fun hasData(): Boolean = mAdapter.itemCount > 0

    private fun notifyRefreshState(forcibly: Boolean = false) {
        // A paused fragment stays silent, so it cannot overwrite the state published by a resumed
        // one.
        if (!currentPagerResume && !forcibly) {
            return
        }
        activity?.supportFragmentManager?.apply {
            // The activity's fragment manager receives the in-flight flag under "request_key" with
            // "result_key".
            setFragmentResult("request_key", Bundle().apply {
                putBoolean("result_key", currentRefreshing)
            })
        }
    }
}
