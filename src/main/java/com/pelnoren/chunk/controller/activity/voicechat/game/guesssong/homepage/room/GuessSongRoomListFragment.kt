/*
 * Shows the guess-song room list as a two-column grid whose adapter comes from the presenter, so
 * the presenter owns the list data. Pull-to-refresh and tapping the failed page call loadData,
 * scrolling to the end calls loadMore, and the search icon calls searchRoom. The presenter answers
 * through the IView callbacks, and each one stops the refresh spinner and switches the state
 * layout to its own state code.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.room

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.vocal.VocalItemDecoration
import com.pelnoren.party.R

class GuessSongRoomListFragment : BaseMVPFrameFragment2<GuessSongRoomContract.IPresenter, GuessSongRoomContract.IModel>(), GuessSongRoomContract.IView {

    private var constraintLayout: ConstraintLayout? = null
    private var recyclerView: RecyclerView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    var searchView: ImageView? = null
    var backView: ImageView? = null
    private var swipeRefresh: SwipeRefreshSmartMoreLayout? = null

    /**
     * Built on first use and shared by both icons. It dispatches by comparing the clicked view
     * with the stored fields.
     */
    private val clickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when {
                    v == searchView -> {
                        mPresenter.searchRoom()
                    }
                    v == backView -> {
                        activity?.finish()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The base class calls these factories to get the presenter and model, so mPresenter is in use
     * from onInitViews onward.
     */
    override fun providePresenter(): GuessSongRoomContract.IPresenter {
        return GuessSongRoomPresenter()
    }

    override fun provideModel(): GuessSongRoomContract.IModel {
        return GuessSongRoomModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.guess_song_room_fragment
    }

    override fun onInitViews(view: View) {
        constraintLayout = view.findViewById<ConstraintLayout>(R.id.constraintLayout)?.apply {
            if (StatusBarUtil.isAbleToSetStatusBar()) {
                setPadding(0, StatusBarUtil.getStatusBarHeight(view.context) + DipPxConversion.dip2px(10F), 0, 0)
            }
        }

        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            val view = this
            // The span count of 2 here matches the column count passed to VocalItemDecoration
            // below. Changing one without the other misaligns the spacing.
            layoutManager = GridLayoutManager(view.context, 2).apply {
                orientation = RecyclerView.VERTICAL
            }
            val padding = DipPxConversion.dip2px(10F)
            addItemDecoration(VocalItemDecoration(false, 2, padding, padding))
            // The adapter comes from the presenter, so the presenter updates the list contents
            // directly.
            adapter = mPresenter.offsetAdapter()
        }
        searchView = view.findViewById<ImageView>(R.id.searchView)?.apply {
            setOnClickListener(clickListener)
        }
        backView = view.findViewById<ImageView>(R.id.backView)?.apply {
            setOnClickListener(clickListener)
        }

        swipeRefresh = view.findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshLayout)?.apply {
            setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    mPresenter.loadData()
                }

                override fun onLoadMore() {
                    mPresenter.loadMore()
                }
            })
        }
        stateFrameLayout = view.findViewById<NestedStateFrameLayout>(R.id.stateFrameLayout)?.apply {
            // Tapping the failed page retries the same way a pull-to-refresh does.
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter.loadData()
                }
            })
        }
    }

    /**
     * Shows the spinner as well as state 1, so the refresh indicator is visible even on a load the
     * user didn't pull for.
     */
    override fun onLoading() {
        stateFrameLayout?.setState(1)
        swipeRefresh?.isRefreshing = true
    }

    override fun onRoomListSuccess(hasMore: Boolean) {
        swipeRefresh?.run {
            loadFinish()
            // Load-more stays enabled only while the presenter reports more rooms.
            setCanLoadMore(hasMore)
        }
        stateFrameLayout?.setState(3)

    }

    override fun onRoomListFailed() {
        // Leaves the load-more setting unchanged, so a failed page can still be retried by
        // scrolling again.
        swipeRefresh?.run {
            loadFinish()
        }
        stateFrameLayout?.setState(2)
    }

    override fun onRoomListEmpty() {
        swipeRefresh?.run {
            loadFinish()
            // Turns off load-more, so reaching the bottom of an empty list doesn't send more
            // requests.
            setCanLoadMore(false)
        }
        stateFrameLayout?.setState(4)
    }
}
