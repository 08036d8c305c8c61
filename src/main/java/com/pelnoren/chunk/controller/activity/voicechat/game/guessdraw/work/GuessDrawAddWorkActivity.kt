/*
 * Shows addable gallery works in a three-column grid, lets the user select some, and sends the
 * selected ids to the presenter. The presenter requests works by a time offset, then calls back
 * setListData, setWorksLimitNum or requestWorkFailed. The adapter reports its selection count
 * through a callback, which enables and relabels the add button against the smaller of the
 * single-add limit and the remaining capacity. A state frame layout switches between loading,
 * failed, content and empty pages by integer codes.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.GridSpaceDecoration
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.model.guess.GuessDrawGalleryAddWorkEntity
import com.pelnoren.party.R

class GuessDrawAddWorkActivity : BaseMVPFrameActivity<GuessDrawAddWorkContract.IPresenter, GuessDrawAddWorkContract.IModel>(), GuessDrawAddWorkContract.IView {

    /**
     * Views are found lazily, so none may be touched before setContentView runs in initViews.
     */
    private val mAddWorkRefreshLayout by lazy { findViewById<SwipeRefreshSmartMoreLayout>(R.id.addWork_refresh_layout) }
    private val mTopView: DesignV100TitleView by lazy { findViewById<DesignV100TitleView>(R.id.top_view) }
    private val mAddWorkStateFrameLayout: NestedStateFrameLayout by lazy { findViewById<NestedStateFrameLayout>(R.id.addWork_stateFrameLayout) }
    private val mAddWorkFlContent: FrameLayout by lazy { findViewById<FrameLayout>(R.id.addWork_fl_content) }
    private val mAddWorkRecycler: RecyclerView by lazy { findViewById<RecyclerView>(R.id.addWork_recycler) }
    private val mAddWorkTvAdd: BaseTextView by lazy { findViewById<BaseTextView>(R.id.addWork_tv_add) }

    /**
     * Dimension offsets are read once, on first use, and feed getSpaceDecoration.
     */
    private val space16 by lazy { resources.getDimensionPixelOffset(R.dimen.design_space_16) }
    private val space56 by lazy { resources.getDimensionPixelOffset(R.dimen.design_space_56) }
    private val space32 by lazy { resources.getDimensionPixelOffset(R.dimen.design_space_32) }
    private val space40 by lazy { resources.getDimensionPixelOffset(R.dimen.design_space_40) }
    private val space20 by lazy { resources.getDimensionPixelOffset(R.dimen.design_space_20) }


    /**
     * The button is enabled only while at least one work is selected. The label's last argument is
     * the tighter limit: with singleAddLimit 5 and remainCapacity 3, it is 3.
     */
    private val mAdapter: GuessDrawAddWorkAdapter by lazy {
        GuessDrawAddWorkAdapter().apply {
            iAddWorkCallback = object : GuessDrawAddWorkAdapter.IAddWorkCallback {
                override fun onSelectedNum(selectedNum: Int) {
                    mAddWorkTvAdd.isEnabled = selectedNum > 0
                    mAddWorkTvAdd.text = getString(
                        R.string.guess_draw_add_work_add,
                        selectedNum,
                        Math.min(this@apply.singleAddLimit, this@apply.remainCapacity)
                    )
                }
            }
        }
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // Sends the adapter's current selected ids. The limits are not rechecked here.
                R.id.addWork_tv_add -> mPresenter?.addWorks(mAdapter.getSelectIdsList())
            }
        }
    }

    override fun providePresenter(): GuessDrawAddWorkPresenter = GuessDrawAddWorkPresenter()

    override fun provideModel(): GuessDrawAddWorkModel = GuessDrawAddWorkModel()

    override fun initData() {

    }

    override fun initViews() {
        setContentView(R.layout.activity_guess_draw_add_work)
        supportStatusBar(true)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        supportTitleView(mTopView, true)

        mAdapter.apply {
            setLoadMoreEnabled(true)
            // Each load-more passes the value from getCurrentLastTime as the offset. The first
            // load and retries use 0 instead.
            setLoadMoreCallback { mPresenter.requestAddableWorks(getCurrentLastTime()) }
        }

        mAddWorkRecycler.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = mAdapter
            addItemDecoration(getSpaceDecoration())
        }
        mAddWorkTvAdd.setOnClickListener(mClickListener)
        mAddWorkStateFrameLayout.apply {
            // Retry from the failed page shows loading and requests again from offset 0.
            setFailedPageClickedListener {
                // 1: loading
                mAddWorkStateFrameLayout.setState(1)
                (mPresenter as GuessDrawAddWorkContract.IPresenter).requestAddableWorks(0)
            }
            setEmptyPageClickedListener { }
        }
    }

    private fun getSpaceDecoration(): RecyclerView.ItemDecoration {
        // Most arguments are dimension resources. The last is computed as twice space56 plus 40dp
        // converted to pixels.
        return GridSpaceDecoration(
            space16,
            space40,
            space32,
            space32,
            space20,
            space56.times(2) + DipPxConversion.dip2px(40f)
        )
    }

    override fun setListData(list: List<GuessDrawGalleryAddWorkEntity>, offsetTime: Long) {
        mAdapter.apply {
            // A positive offset marks a follow-up page, which is appended. Offset 0 replaces the
            // whole list.
            if (offsetTime > 0) {
                // Existing decorations are removed and a fresh one is added before the new items
                // are appended.
                val count = mAddWorkRecycler.itemDecorationCount
                for (index in 0 until count) {
                    mAddWorkRecycler.removeItemDecorationAt(index)
                }
                mAddWorkRecycler.addItemDecoration(getSpaceDecoration())
                addData(list)
            } else {
                setData(list)
            }
            // Passes whether this page returned any items.
            this.setLoadMoreCompleted(list.isNotEmpty())
        }
        // 3: content, 4: empty
        mAddWorkStateFrameLayout.setState(if (mAdapter.itemCount > 0) 3 else 4)
    }

    /**
     * Stores the limits on the adapter so its selection callback can read them. The label is
     * refreshed with the current selection count, but the button's enabled state is left as is.
     */
    override fun setWorksLimitNum(remainCapacity: Int, singleAddLimit: Int) {
        mAdapter.apply {
            this.remainCapacity = remainCapacity
            this.singleAddLimit = singleAddLimit
            mAddWorkTvAdd.text = getString(
                R.string.guess_draw_add_work_add,
                this.getSelectIdsList().size,
                Math.min(singleAddLimit, remainCapacity)
            )
        }
    }

    override fun requestWorkFailed() {
        // With no items, the failed page is shown, and tapping it retries. Otherwise the failure
        // only ends the pending load-more, passing true.
        if (mAdapter.itemCount == 0) {
            // 2: failed
            mAddWorkStateFrameLayout.setState(2)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
    }
}
