/*
 * Shows guess-draw rooms in a two-column grid with pull-to-refresh and a state layout for loading,
 * failed and empty pages. Refresh, retry, search and item taps go to the presenter, and results
 * return through the two IView callbacks, which either replace the grid, append to it or switch to
 * a state page. The refresh spinner is turned off only by those callbacks, so every load must end
 * in one of them.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.GridSpaceDecoration
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.adapter.voicechat.draw.GuessDrawRoomAdapter
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IModel
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IPresenter
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IView
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class GuessDrawRoomFragment : BaseMVPFrameFragment2<IPresenter, IModel>(), IView{

    private var stateFrameLayout: NestedStateFrameLayout? = null

    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    private var rvGuessDrawRoom : RecyclerView? = null

    /**
     * Created on first use, which is when initRecyclerView attaches it; a tap hands that room's
     * entity to the presenter.
     */
    private val mAdapter : GuessDrawRoomAdapter by lazy {
        GuessDrawRoomAdapter().apply {
            setOnItemClickListener {
                mPresenter.onRoomItemClick(it)
            }
        }
    }

    override fun providePresenter(): GuessDrawRoomPresenter? {
        return GuessDrawRoomPresenter()
    }

    override fun provideLayoutResId(): Int = R.layout.fragment_guess_draw_room

    override fun provideModel(): GuessDrawRoomModel{
        return GuessDrawRoomModel()
    }

    override fun onInitViews(view: View) {
        rvGuessDrawRoom = view.findViewById(R.id.rvGuessDrawRoom)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        view.findViewById<View>(R.id.ivSearch)?.setOnClickListener(object : OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                if (v != null) {
                    mPresenter.onSearchClick()
                }
            }
        })
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {
                // Uses the default offset, so a pull always reloads the first page and replaces
                // the grid.
                mPresenter.onProvideRoomList()
            }

            override fun onLoadMore() {
            }
        })
        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                // loading state
                stateFrameLayout?.setState(1)
                swipeRefreshLayout?.setRefreshing(true)
                mPresenter.onProvideRoomList()
            }

        })
        stateFrameLayout?.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
            override fun onClicked() {
            }

        })
        initRecyclerView()
        // Shows the spinner right away; the load the presenter starts on resume clears it through
        // either result callback.
        swipeRefreshLayout?.setRefreshing(true)
    }

    private fun initRecyclerView(){
        val recyclerView: RecyclerView? = rvGuessDrawRoom
        if (recyclerView != null) {
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
            // Sum of the design_space_32 dimension in pixels and dip2px(12f), truncated; for
            // example 96.0 px plus 36 gives 132, which is passed as the decoration's last
            // argument.
            val bottomMargin =
                (recyclerView.context.resources.getDimension(R.dimen.design_space_32) + DipPxConversion.dip2px(12f)).toInt()
            val space = DipPxConversion.dip2px(10f)
            recyclerView.addItemDecoration(GridSpaceDecoration(space, space, 0, 0, 0, bottomMargin))
            recyclerView.setAdapter(mAdapter)
        }
    }

    /**
     * Handles a successful page. Offset 0 with rooms replaces the adapter data and passes
     * showFamilyTag. A later offset appends without it. An empty first page switches to the empty
     * state and hides the grid, and an empty later page calls setLoadMoreCompleted(false). The
     * content state and grid visibility are set first, so an earlier failed or empty page is
     * cleared before these cases run.
     */
    override fun onReceivedGuessDrawRoomListAppended(
        list: List<VoiceChatCardEntity>,
        offset: Int,
        showFamilyTag: Boolean
    ) {
        // content state
        stateFrameLayout?.setState(3)
        swipeRefreshLayout?.setRefreshing(false)
        rvGuessDrawRoom?.visibility = View.VISIBLE
        if (list.isEmpty()){
            if (offset == 0){
                // empty state
                stateFrameLayout?.setState(4)
                rvGuessDrawRoom?.visibility = View.GONE
            }else{
                mAdapter.setLoadMoreCompleted(false)
            }
        }else{
            if (offset == 0){
                mAdapter.setData(list, showFamilyTag)
            }else{
                mAdapter.appendData(list)
            }
        }
    }

    /**
     * Switches to the failed page only when the adapter holds no rooms; if rooms are already shown
     * they stay and only the spinner stops.
     */
    override fun onReceivedGuessDrawRoomListFailed(errMsg: String?, errNo: Int) {
        swipeRefreshLayout?.setRefreshing(false)
        if (mAdapter.itemCount == 0){
            // failed state
            stateFrameLayout?.setState(2)
            rvGuessDrawRoom?.visibility = View.GONE
        }
    }
}
