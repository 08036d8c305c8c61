package com.pelnoren.chunk.controller.fragment.party

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener
import com.pelnoren.party.R

/**
 * 派对列表: the parties users can join, with an entry to create one. Hosted by the party tab of the
 * home page or by PartyListActivity; the host's pull-to-refresh drives {@link #swipeRefresh} and
 * this page tells the host when its loading ends.
 */
class PartyListFragment : BaseMVPFrameFragment2<PartyListContract.IPresenter, PartyListContract.IModel>(),
    PartyListContract.IView, HomeRedirection {

    companion object {
        /**
         * @param isHome true when hosted by the home page; the home page then remembers this tab
         * as the next start target.
         */
        @JvmStatic
        fun newInstance(isHome: Boolean): PartyListFragment {
            val fragment = PartyListFragment()
            val args = Bundle()
            args.putBoolean("key_1", isHome)
            fragment.arguments = args
            return fragment
        }
    }

    private var partyListFragment_nsfl_state: NestedStateFrameLayout? = null
    private var partyListFragment_rv_list: RecyclerView? = null
    private var partyListFragment_tv_create: View? = null

    private var curPageLastRefreshing = false

    override fun providePresenter(): PartyListContract.IPresenter = PartyListPresenter()

    override fun provideModel(): PartyListContract.IModel = PartyListModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_party_list

    override fun onInitViews(view: View) {
        partyListFragment_nsfl_state = view.findViewById(R.id.partyListFragment_nsfl_state)
        partyListFragment_rv_list = view.findViewById(R.id.partyListFragment_rv_list)
        partyListFragment_tv_create = view.findViewById(R.id.partyListFragment_tv_create)
        partyListFragment_rv_list?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mPresenter.offerAdapter()
        }
        partyListFragment_tv_create?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.createParty()
            }
        })
        partyListFragment_nsfl_state?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                partyListFragment_nsfl_state?.setState(1)
                showSwipeRefresh()
                mPresenter.requestPartyList(0, true)
            }
        }
        partyListFragment_nsfl_state?.setState(1)
        showSwipeRefresh()
    }

    private fun host(): IHomeSwipeRefreshListener? =
        (parentFragment as? IHomeSwipeRefreshListener) ?: (activity as? IHomeSwipeRefreshListener)

    private fun canNotifySwipe(): Boolean {
        val state = lifecycle.currentState
        return state == Lifecycle.State.RESUMED || state == Lifecycle.State.STARTED || state == Lifecycle.State.CREATED
    }

    override fun showSwipeRefresh() {
        curPageLastRefreshing = true
        if (!canNotifySwipe()) return
        host()?.let {
            it.setLoadingSwipeable(true)
            it.showSwipeRefresh()
        }
    }

    override fun hideSwipeRefresh() {
        curPageLastRefreshing = false
        if (!canNotifySwipe()) return
        host()?.hideSwipeRefresh()
    }

    override fun setLoadingSwipeable(enable: Boolean) {
        if (!canNotifySwipe()) return
        host()?.setLoadingSwipeable(enable)
    }

    override fun swipeRefresh() {
        mPresenter.requestPartyList(0, true)
    }

    /**
     * A page shown again drops a spinner left from before it was hidden.
     */
    override fun checkPageLoadingState() {
        if (curPageLastRefreshing) {
            hideSwipeRefresh()
        }
    }

    override fun onPartyListRequestFinish() {
        hideSwipeRefresh()
    }

    override fun onReceivedPartySuccess() {
        partyListFragment_nsfl_state?.setState(3)
        setLoadingSwipeable(true)
    }

    override fun onReceivedPartyEmpty() {
        partyListFragment_nsfl_state?.setState(4)
        setLoadingSwipeable(true)
    }

    override fun onReceivedErrorStatus() {
        partyListFragment_nsfl_state?.setState(2)
        setLoadingSwipeable(false)
    }

    override fun getNextHomeStartJumpTarget(): Int = HomeRedirection.HomeJumpTarget.LIVE_PARTY
}
