/*
 * Shows one category's chorus moods as a vertical paged list, with a state layout that switches
 * between loading, content, empty and error views. The presenter fetches pages and answers through
 * onChorusListDataSuccess or onChorusListDataFailed, which fill the adapter and choose the state.
 * Each further page is requested at an offset equal to the number of items already shown. A
 * fragment result posted under the presenter's currentType reloads the list from offset zero.
 * Loading changes go the other way, as a "showLoading" fragment result tagged with that same type.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.adapter.mood.chorus.ChorusPopularAdapter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class ChorusPopularFragment : BaseMVPFrameFragment2<ChorusHomeContract.IPresenter, ChorusHomeContract.IModel>(), ChorusHomeContract.IView {
    /**
     * Created on first access, so initRecycler and every callback below share one adapter
     * instance.
     */
    private val mAdapter by lazy { ChorusPopularAdapter() }
    private var recycler: RecyclerView? = null
    private var stateView: StateFrameLayout? = null
    override fun providePresenter(): ChorusHomeContract.IPresenter {
        return ChorusHomePresenter()
    }

    override fun provideModel(): ChorusHomeContract.IModel {
        return ChorusHomeModel()
    }

    override fun onInitViews(view: View) {

        // Both views must be found before initRecycler runs, because it returns early when the
        // recycler is null.
        stateView = view.findViewById(R.id.rootView)
        recycler = view.findViewById(R.id.moodListRecycleView)
        initRecycler()

        // provideCurrentLoadingState reports state 1 as loading. The retry button sets this state
        // again after a failure.
        stateView?.setState(1)

        // Registered with this fragment as lifecycle owner. Any result sent under this page's type
        // restarts the list at offset 0, which replaces the adapter data.
        fragmentManager?.setFragmentResultListener(mPresenter.currentType, this) { requestKey, _ ->
            if (requestKey == mPresenter.currentType) {
                mPresenter.requestChorusList(0)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String): ChorusPopularFragment {
            return ChorusPopularFragment().apply {
                arguments = Bundle().apply {
                    putString("chorus_type ", type)
                }
            }
        }
    }

    override fun provideLayoutResId() = R.layout.chorus_home_list_layout

    private fun initRecycler() {
        val recycler = recycler ?: return
        recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
        mAdapter.run {
            setOnItemClickListener(object : ChorusPopularAdapter.OnItemClickListener {
                override fun onItemClick(moodInfo: BaseMoodInfo) {
                    mPresenter.openMoodDetail(moodInfo)
                }

                override fun onChorusClick(moodInfo: BaseMoodInfo) {
                    mPresenter.startChorus(moodInfo)
                }

                override fun onPlayMood(moodInfo: BaseMoodInfo, currentPlayId: String?) {
                    // Marks the tapped item as playing in the adapter before asking the presenter
                    // to play its sound.
                    mAdapter.playMood(moodInfo.feedId)
                    mPresenter.playSound(moodInfo, currentPlayId)
                }
            })
            recycler.adapter = this
            setLoadMoreCallback {
                // The offset is the count already loaded. For example, 40 shown items request
                // offset 40, so the reply lands in the append branch.
                mPresenter.requestChorusList(mAdapter.itemCount.toLong())
            }
        }
    }

    override fun onChorusListDataSuccess(moodList: List<BaseMoodInfo>?, offset: Long) {
        showLoading(false)
        // Offset 0 replaces the list and picks state 4 when it came back empty, otherwise state 3.
        // Later pages only append and leave the state unchanged.
        if (offset > 0L) {
            mAdapter.addData(moodList)
        } else {
            mAdapter.setData(moodList)
            if (mAdapter.itemCount == 0) {
                stateView?.setState(4)
            } else {
                stateView?.setState(3)
            }
        }
        // Receives true only when the page held at least 20 items: a page of 20 gives true, while
        // a page of 7 or a null list gives false.
        mAdapter.setLoadMoreCompleted((moodList?.size ?: 0) >= 20)
    }

    override fun onChorusListDataFailed(errCode: Int, errMsg: String?, offset: Long) {
        showLoading(false)
        // With nothing shown, a failure switches to state 2 and wires its retry button, which
        // returns to state 1 and reloads offset 0. With items already listed, only load-more is
        // closed out.
        if (mAdapter.itemCount == 0) {
            stateView?.setState(2)
            stateView?.run {
                findViewById<View>(R.id.stateMoodHomeFailedPart_ll_retry)?.setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        stateView?.setState(1)
                        mPresenter.requestChorusList(0)
                    }
                })
            }
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
    }

    override fun stopPlay() {
        // Passing null to playMood leaves no item marked as playing.
        mAdapter.playMood(null)
    }

    override fun playStarted(moodId: String?) {
        mAdapter.playStarted(moodId)
    }

    override fun refreshSingleMoodData(baseMoodInfo: BaseMoodInfo?, feedId: String?, moodStatus: Int, mCommentNum: Int, giftPrice: Long) {
    }


    override fun showLoading(isShow: Boolean) {
        // Posts to the fragment manager under "showLoading"; pageType lets the receiver tell which
        // tab sent it.
        fragmentManager?.setFragmentResult("showLoading", Bundle().apply {
            putBoolean("isShow", isShow)
            putString("pageType", mPresenter.currentType)
        })
    }

    override fun provideCurrentLoadingState() {
        showLoading(stateView?.currentState == 1)
    }

}
