/*
 * Shows shark bite records in a vertical list inside a state layout and forwards paging and clicks
 * to the presenter. State codes 1, 2 and 3 mean loading, failed and content. State changes become
 * a loading flag that reaches the page listener only when it flips. A first-page result replaces
 * the adapter contents, while load more asks for records older than the last one shown and appends
 * them.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.record

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomePageChild
import com.pelnoren.chunk.controller.adapter.voicechat.sharkbite.SharkBiteHomeRecordAdapter
import com.pelnoren.chunk.controller.adapter.voicechat.sharkbite.SharkBiteHomeRecordAdapterListener
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteRecordEntity
import com.pelnoren.party.R

import java.util.ArrayList

class SharkBiteHomeRecordFragment : BaseMVPFrameFragment2<SharkBiteHomeRecordContract.IPresenter, SharkBiteHomeRecordContract.IModel>(), SharkBiteHomePageChild, SharkBiteHomeRecordContract.IView {

    private var sharkBiteHomeRecordFragment_nsfl_root: NestedStateFrameLayout? = null
    private var sharkBiteHomeRecordFragment_rv_content: RecyclerView? = null

    internal var _listener: SharkBiteHomePageChild.SharkBiteHomePageFragmentListener? = null
    /**
     * Starts true, so refresh() does nothing until the state layout first leaves state 1.
     */
    internal var _isLoading = true

    /**
     * Reports the current flag at once, so a listener set after a state change still starts in
     * sync.
     */
    override fun setChildFragmentListener(listener: SharkBiteHomePageChild.SharkBiteHomePageFragmentListener?) {
        this._listener = listener
        _listener?.onLoadingStateChanged(_isLoading)
    }

    override fun refresh() {
        // Skips the call while a load is in progress, which keeps refreshes from overlapping.
        if (!_isLoading) {
            // 1: loading state
            sharkBiteHomeRecordFragment_nsfl_root?.setState(1)
            mPresenter.refreshRecords()
        }
    }

    override fun providePresenter(): SharkBiteHomeRecordContract.IPresenter {
        return SharkBiteHomeRecordPresenter()
    }

    override fun provideModel(): SharkBiteHomeRecordContract.IModel {
        return SharkBiteHomeRecordModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_shark_bite_home_record
    }

    override fun onInitViews(content: View) {
        content.run {
            sharkBiteHomeRecordFragment_nsfl_root = findViewById(R.id.sharkBiteHomeRecordFragment_nsfl_root)
            sharkBiteHomeRecordFragment_rv_content = findViewById(R.id.sharkBiteHomeRecordFragment_rv_content)

            sharkBiteHomeRecordFragment_nsfl_root?.setStateLayoutChangeListener(_stateChangeListener)

            sharkBiteHomeRecordFragment_rv_content?.run {
                val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                setLayoutManager(layoutManager)
                adapter = _recordAdapter
            }
        }
    }

    private val _stateChangeListener: NestedStateFrameLayout.StateLayoutChangeListener by lazy {
        object : NestedStateFrameLayout.StateLayoutChangeListener {
            override fun onStateLayoutChange(state: Int) {
                // Only state 1 counts as loading: going from content (3) to failed (2) sends no
                // callback, while going from 3 to 1 sends true.
                val isLoading = state == 1
                if (_isLoading != isLoading) {
                    _isLoading = isLoading
                    _listener?.onLoadingStateChanged(_isLoading)
                }
            }
        }
    }

    override fun onReceivedRequestRecordsSucceed(counter: SharkBiteCounterEntity?, records: ArrayList<SharkBiteRecordEntity>?) {
        _recordAdapter.refresh(counter, records)
        // A null or empty first page passes false, the same value a failure passes below.
        _recordAdapter.setLoadMoreCompleted(records != null && !records.isEmpty())
        // 3: content state
        sharkBiteHomeRecordFragment_nsfl_root?.setState(3)
    }

    override fun onReceivedRequestRecordsFailed() {
        _recordAdapter.refresh(null, null)
        _recordAdapter.setLoadMoreCompleted(false)
        sharkBiteHomeRecordFragment_nsfl_root?.run {
            // 2: failed state
            setState(2)
            // Each failure installs a new retry handler; it clears itself first, then shows
            // loading and asks the presenter for records again.
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    setFailedPageClickedListener(null)
                    setState(1)
                    mPresenter.refreshRecords()
                }
            })
        }
    }

    override fun onReceivedLoadMoreRecordsSucceed(records: ArrayList<SharkBiteRecordEntity>?) {
        // A null or empty page means no older records are left; the records are still passed to
        // append.
        val hasMore = records != null && !records.isEmpty()
        _recordAdapter.append(records)
        _recordAdapter.setLoadMoreCompleted(hasMore)
    }

    override fun onReceivedLoadMoreRecordsFailed() {
        // Passes true, the value a non-empty page gives, so load more stays offered after a
        // failure and can be tried again.
        _recordAdapter.setLoadMoreCompleted(true)
    }

    private val _loadMoreCallback: LoadMoreAdapter.LoadMoreAdapterCallback by lazy {
        object : LoadMoreAdapter.LoadMoreAdapterCallback {
            override fun onLoadMore() {
                // Pages by time: the last record's createTime becomes the offset, and an empty
                // list or a missing value falls back to 0L.
                val offsetTime = _recordAdapter.getLastRecord()?.createTime ?: 0L
                mPresenter.loadMoreRecords(offsetTime)
            }
        }
    }

    private val _recordAdapterListener: SharkBiteHomeRecordAdapterListener by lazy {
        object : SharkBiteHomeRecordAdapterListener {
            override fun onSelfAvatarClicked() {
                mPresenter.processSelfAvatarClicked()
            }

            override fun onUserAvatarClicked(userId: Int, user: BaseUserEntity?) {
                mPresenter.processUserClicked(userId, user)
            }

            override fun onRecordClicked(record: SharkBiteRecordEntity) {
                mPresenter.processRecordClicked(record)
            }
        }
    }

    /**
     * Built lazily on first access in onInitViews, which in turn builds the load more callback and
     * click listener it wires in.
     */
    internal val _recordAdapter: SharkBiteHomeRecordAdapter by lazy {
        SharkBiteHomeRecordAdapter().apply {
            this.setLoadMoreCallback(_loadMoreCallback)
            this.listener = _recordAdapterListener
        }
    }
}
