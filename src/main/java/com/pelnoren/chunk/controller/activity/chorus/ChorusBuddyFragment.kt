/*
 * Shows a paged list of chorus mood items inside a state-switching container and acts as the view
 * for a presenter and model it creates itself. On init it shows the loading state and registers a
 * fragment result listener keyed by the presenter's current type; a result with that key reloads
 * the first page. Adapter callbacks forward play, detail, chorus and user taps to the presenter,
 * and the load-more callback asks for the next page using the current item count as offset.
 * Results return through the success and failure callbacks, which choose first-page or appended
 * handling by offset. Loading visibility is published to the fragment manager as a "showLoading"
 * result tagged with the page type.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.adapter.mood.chorus.ChorusBuddyAdapter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChorusBuddyFragment :
    BaseMVPFrameFragment2<ChorusHomeContract.IPresenter, ChorusHomeContract.IModel>(),
    ChorusHomeContract.IView {
    private var recycler: RecyclerView? = null
    private val mAdapter: ChorusBuddyAdapter by lazy {
        ChorusBuddyAdapter()
    }
    private var stateView: StateFrameLayout? = null
    override fun providePresenter(): ChorusHomeContract.IPresenter {
        return ChorusHomePresenter()
    }

    override fun provideModel(): ChorusHomeContract.IModel {
        return ChorusHomeModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.chorus_home_list_layout
    }

    // State codes of StateFrameLayout: 1 loading, 2 error, 3 content, 4 empty
    override fun onInitViews(view: View) {
        stateView = view.findViewById(R.id.rootView)
        recycler = view.findViewById(R.id.moodListRecycleView)
        initRecycler()
        stateView?.setState(1)
        // The listener is bound to this fragment's lifecycle, and the key check means only a
        // result for this page type triggers a reload from offset 0.
        fragmentManager?.setFragmentResultListener(
            mPresenter.currentType,
            this,
            { requestKey, _ ->
                if (requestKey == mPresenter.currentType) {
                    mPresenter.requestChorusList(0L)
                }
            })
    }

    private fun initRecycler() {
        recycler?.apply {
            layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
            adapter = mAdapter
            mAdapter.setOnItemClickListener(object : ChorusBuddyAdapter.OnItemClickListener {
                override fun onPlayMood(
                    moodInfo: BaseMoodInfo,
                    currentPlayId: String?
                ) {
                    // Marks the item as playing in the adapter before the presenter plays it, and
                    // passes the previously playing id on to the presenter.
                    mAdapter.playMood(moodInfo.feedId)
                    mPresenter.playSound(moodInfo, currentPlayId)
                }

                override fun onItemClick(moodInfo: BaseMoodInfo) {
                    mPresenter.openMoodDetail(moodInfo)
                }

                override fun onChorusClick(moodInfo: BaseMoodInfo) {
                    mPresenter.startChorus(moodInfo)
                }

                override fun onUserClick(userEntity: BaseUserEntity) {
                    mPresenter.openUserDialog(userEntity)
                }
            })
            mAdapter.setLoadMoreCallback {
                // The item count is the offset, so after two full pages of 20 the next request
                // starts at 40.
                mPresenter.requestChorusList(mAdapter.itemCount.toLong())
            }
        }
    }

    override fun refreshSingleMoodData(
        baseMoodInfo: BaseMoodInfo?,
        feedId: String?,
        moodStatus: Int,
        mCommentNum: Int,
        giftPrice: Long
    ) {
    }

    override fun onChorusListDataSuccess(moodList: List<BaseMoodInfo>?, offset: Long) {
        showLoading(false)
        // A positive offset means a later page, which is appended without touching the state view;
        // offset 0 replaces the list and then picks the empty or content state.
        if (offset > 0) {
            mAdapter.addData(moodList)
        } else {
            mAdapter.setData(moodList)
            if (mAdapter.itemCount == 0) {
                stateView?.setState(4)
                stateView?.emptyView?.findViewById<BaseTextView>(R.id.hintTv)?.setText(R.string.chorus_home_popular_mood_empty)
            } else {
                stateView?.setState(3)
            }
        }
        // A full page of 20 means more data may follow
        mAdapter.setLoadMoreCompleted((moodList?.size ?: 0) >= 20)
    }

    override fun onChorusListDataFailed(errCode: Int, errMsg: String?, offset: Long) {
        showLoading(false)
        // With nothing shown yet, a failure gets the full error state and a retry that restarts
        // from offset 0; otherwise the items already shown stay in place.
        if (mAdapter.itemCount == 0) {
            stateView?.setState(2)
            stateView?.findViewById<View>(R.id.stateMoodHomeFailedPart_ll_retry)
                ?.setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        stateView?.setState(1)
                        mPresenter.requestChorusList(0)
                    }

                })
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
    }

    override fun stopPlay() {
        // A null id clears the adapter's playing item.
        mAdapter.playMood(null)
    }

    override fun playStarted(moodId: String?) {
        mAdapter.playStarted(moodId)
    }

    override fun showLoading(isShow: Boolean) {
        // The indicator is not drawn here; the bundle is sent as a fragment result so a listener
        // on the fragment manager can show it, and pageType tells which page sent it.
        val bundle = Bundle()
        bundle.putBoolean("isShow", isShow)
        bundle.putString("pageType", mPresenter.currentType)
        fragmentManager?.setFragmentResult("showLoading", bundle)
    }

    override fun provideCurrentLoadingState() {
        // Re-sends loading as shown only while the state view is still in the loading state.
        showLoading(stateView?.currentState == 1)
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String): ChorusBuddyFragment {
            // The type is stored in the arguments bundle under the key exactly as written here.
            return ChorusBuddyFragment().apply {
                arguments = Bundle().apply {
                    putString("chorus_type ", type)
                }
            }
        }
    }
}
