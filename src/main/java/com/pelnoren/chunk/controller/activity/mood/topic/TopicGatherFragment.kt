/*
 * Shows a refreshable, pageable list of topics and reports which topic the user picks. The
 * presenter fetches pages and calls back into onRequestTopicsSuccess or the failure and empty
 * handlers. These handlers switch the state layout and either fill or extend the adapter. An
 * offset of zero replaces the list, while a larger offset, taken from the adapter's item count
 * when it asks for more, appends to it. What an item click does depends on which host activity
 * type the fragment is attached to.
 */
package com.pelnoren.chunk.controller.activity.mood.topic

import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.mood.publish.topic.BeenTopicListActivity
import com.pelnoren.chunk.controller.activity.mood.topic.detail.TopicDetailActivity
import com.pelnoren.chunk.controller.adapter.mood.topic.TopicGatherAdapter
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity
import com.pelnoren.party.R

class TopicGatherFragment :
    BaseMVPFrameFragment2<TopicGatherConsole.ITopicGatherPresenter, TopicGatherConsole.ITopicGatherModel>(),
    TopicGatherConsole.ITopicGatherView, LoadMoreAdapter.LoadMoreAdapterCallback {

    private var mSwipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var mTopicRecycler: RecyclerView? = null
    /**
     * Created on first access, which happens in the init block, so the load-more callback is
     * registered before any view exists.
     */
    private val mAdapter: TopicGatherAdapter by lazy {
        TopicGatherAdapter()
    }
    private var mTopicStateLayout: StateFrameLayout? = null

    /**
     * Read only in onInitViews, so setColorRes must run before the views are set up or the colour
     * is never applied.
     */
    @ColorRes
    private var itemBackgroundColor: Int? = null

    @ColorRes
    private var itemBackground: Int? = null

    override fun providePresenter(): TopicGatherConsole.ITopicGatherPresenter =
        TopicGatherPresenter()

    override fun provideModel(): TopicGatherConsole.ITopicGatherModel = TopicGatherModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_mood_topic_gather

    override fun onInitViews(view: View) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        mTopicRecycler = view.findViewById(R.id.topicRecycler)
        mTopicStateLayout = view.findViewById(R.id.topicStateLayout)
        // Retry puts the layout back into state 1 before asking the presenter for data again.
        mTopicStateLayout?.also { layout ->
            layout.resetOnRetryListener {
                layout.setState(1)
                mPresenter.getTopicsData()
            }
        }
        itemBackgroundColor?.also { colorRes ->
            view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
            mTopicRecycler?.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
            // The same colour goes to the root view, the list and each item, so they all match.
            mAdapter.setItemBackground(colorRes)
        }
        initRecycler()
        mSwipeRefreshLayout?.setOnRefreshListener(object :
            SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.getTopicsData()
            }

            // Left empty because paging is driven by the adapter's LoadMoreAdapterCallback instead
            // (see onLoadMore below).
            override fun onLoadMore() {
            }
        })
        // The first load starts as soon as the views exist, and pull-to-refresh and retry call the
        // same method.
        mPresenter.getTopicsData()
    }

    private fun initRecycler() {
        mTopicRecycler?.also { recycler ->
            recycler.layoutManager = LinearLayoutManager(recycler.context)
            recycler.adapter = mAdapter
            mAdapter.setOnItemClickListener(object : TopicGatherAdapter.OnItemClickListener {

                // The two host checks are independent. A BeenTopicListActivity receives the chosen
                // topic, while a TopicGatherActivity opens the detail page only when the topic has
                // a topicId.
                override fun onItemClick(topic: MoodHomeTopicsListEntity?) {
                    // 外部调用，选择话题进行发表心情
                    if (activity is BeenTopicListActivity) {
                        topic?.also { topicsListEntity ->
                            (activity as BeenTopicListActivity).onTopicSelected(topicsListEntity)
                        }
                    }
                    // 话题集合页面，跳转话题详情
                    if (activity is TopicGatherActivity && topic != null) {
                        (activity as TopicGatherActivity?)?.also { topicGATHER ->
                            topic.topicId?.also { topicId ->
                                TopicDetailActivity.startTopicDetailActivity(
                                    topicGATHER, topicId, topic.title,
                                )
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns the fragment so the call can be chained after construction, and it must happen
     * before onInitViews to take effect.
     */
    fun setColorRes(@ColorRes itemBackgroundColor: Int, itemBackground: Int): TopicGatherFragment {
        this.itemBackgroundColor = itemBackgroundColor
        this.itemBackground = itemBackground
        return this
    }

    override fun onRequestTopicsSuccess(topics: List<MoodHomeTopicsListEntity>?, offset: Int) {
        // An offset of zero means a first page or a refresh. For example, a first reply with 20
        // topics sets the list and passes true below. A later reply at offset 20 that comes back
        // empty appends nothing and passes false.
        if (offset == 0) {
            if (topics == null || topics.isEmpty()) {
                showEmptyView()
            } else {
                // A null or empty first page takes the empty branch, and the adapter still
                // receives that value through setData.
                mTopicStateLayout?.setState(3)
            }
            mAdapter.setData(topics)
        } else {
            mAdapter.addData(topics)
        }
        mAdapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(topics))
    }

    /**
     * The presenter sends only later-page failures here, because a failed first page goes to
     * showFailedView instead.
     */
    override fun onRequestTopicsFailed(errno: Int, errMsg: String?) {
        mSwipeRefreshLayout?.loadFinish()
        mAdapter.setLoadMoreCompleted(true)
    }

    override fun showEmptyView() {
        // Passes false, the same value given after a reply with no topics.
        mAdapter.setLoadMoreCompleted(false)
        mTopicStateLayout?.setState(4)
        mTopicStateLayout?.findViewById<TextView>(R.id.tvEmpty)?.setText(R.string.mood_publish_topic_empty)
    }

    override fun onReceiveShowLoading(showLoading: Boolean) {
        mSwipeRefreshLayout?.setRefreshing(showLoading)
    }

    override fun showFailedView() {
        mAdapter.setLoadMoreCompleted(false)
        mTopicStateLayout?.setState(2)
    }

    override fun onLoadMore() {
        // The number of items already in the adapter is used as the offset of the next page.
        mPresenter.getTopicsData(mAdapter.itemCount)
    }

    /**
     * Runs at construction, before onInitViews, and is what first creates the lazy adapter.
     */
    init {
        mAdapter.setLoadMoreCallback(this)
    }
}
