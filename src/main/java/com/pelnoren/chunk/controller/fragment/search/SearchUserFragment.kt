/*
 * Shows user search results in a list inside a state layout and relays clicks to the presenter.
 * search stores the keyword, asks the presenter and clears the list; the presenter answers through
 * the view callbacks, which set the layout to state 1 while loading, 2 on failure, 3 with results
 * and 4 on an empty result. When the host activity implements the keyboard or swipe-refresh
 * interfaces it is kept from onAttach to onDetach, so those calls are skipped while detached.
 * lastSearchKeyword is shared by the retry click, keyboard auto-hide, resume handling and
 * isPageIntoDifferentKeyword.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.search.HomeSearchContract
import com.pelnoren.chunk.controller.adapter.room.UserSearchAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.IActionFromFragment
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.party.R

/**
 * 描述 搜索用户
 */
class SearchUserFragment : BaseMVPFrameFragment2<SearchUserContract.IPresenter, SearchUserContract.IModel>(), SearchUserContract.IView {

    /**
     * Set by each search and again by a successful result; a click on the failed page retries with
     * it.
     */
    private var lastSearchKeyword: String? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Built lazily on first use with the fragment's layoutInflater; null users from the click
     * callbacks are ignored.
     */
    private val adapter: UserSearchAdapter by lazy {
        UserSearchAdapter(layoutInflater, object : UserSearchAdapter.SearchUserClickListener {
            override fun onUserAvatarClicked(user: SearchUserEntity?) {
                if (user != null) {
                    mPresenter?.userAvatarClick(user)
                }
            }

            override fun onAttentionClicked(user: SearchUserEntity?) {
                if (user != null) {
                    mPresenter?.attention(user)
                }
            }
        });
    }

    private var actionFromFragment: IActionFromFragment? = null
    private var swipeRefreshListener: HomeSearchContract.ISwipeRefreshListener? = null

    override fun provideLayoutResId(): Int {
        return R.layout.layout_search_user
    }

    override fun providePresenter(): SearchUserContract.IPresenter {
        return SearchUserPresenter()
    }

    override fun provideModel(): SearchUserContract.IModel {
        return SearchUserModel()
    }

    override fun onInitViews(view: View) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
            override fun onClicked() {
                search(lastSearchKeyword)
            }
        })
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.apply {
            stateListAnimator = null
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // The qualifier is needed because inside apply a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@SearchUserFragment.adapter
        }
    }

    override fun onReceivedSearchResultFail() {
        // State 2 is the failed page whose click retries the last keyword; pull-to-refresh is
        // turned off.
        stateFrameLayout?.setState(2)
        onReceivedDismissLoadingInstructions()
        onSetLoadingSwipeable(false)
    }

    override fun onReceivedSearchResultSuccess(keyWord: String, list: ArrayList<SearchUserEntity>) {
        // Stores the keyword the model reported, which replaces the one stored by search.
        lastSearchKeyword = keyWord
        if(list.isEmpty()){
            stateFrameLayout?.setState(4)
        }else{
            stateFrameLayout?.setState(3)
        }
        adapter.setData(list)
        onReceivedDismissLoadingInstructions()
        // Pull-to-refresh is allowed only when there are results.
        onSetLoadingSwipeable(!list.isEmpty())
    }

    override fun onReceivedHideInput() {
        actionFromFragment?.onHideInput()
    }

    override fun onReceivedAutoHideInput() {
        // Hides the keyboard once any search has been started, even with an empty keyword, since
        // only null is excluded.
        if (lastSearchKeyword != null) {
            onReceivedHideInput()
        }
    }

    override fun onReceivedDismissLoadingInstructions() {
        val lifecycleState = lifecycle.currentState
        // The spinner is hidden only in CREATED, STARTED or RESUMED, so nothing happens before
        // creation or after destruction.
        if (lifecycleState == Lifecycle.State.RESUMED
                || lifecycleState == Lifecycle.State.STARTED
                || lifecycleState == Lifecycle.State.CREATED) {
            swipeRefreshListener?.hideSwipeRefresh()
        }
    }

    //设置下拉刷新是否可用
    private fun onSetLoadingSwipeable(enable: Boolean) {
        swipeRefreshListener?.setLoadingSwipeable(enable)
    }

    override fun onReceivedDisplayLoadingInstructions() {
        // State 1 marks loading; the spinner shows and pulls are blocked until a result or failure
        // arrives.
        stateFrameLayout?.setState(1)
        val listener = swipeRefreshListener
        if (listener != null) {
            listener.showSwipeRefresh()
            listener.setLoadingSwipeable(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the host does not implement an interface, its field stays null and those calls are
        // skipped.
        if (context is IActionFromFragment) {
            actionFromFragment = context
        }
        if (context is HomeSearchContract.ISwipeRefreshListener) {
            swipeRefreshListener = context
        }
    }

    override fun onIViewResumed() {
        val state = stateFrameLayout?.state
        // On resume, pull-to-refresh is enabled only with a non-empty keyword and results showing
        // (state 3), and the spinner reappears only while still loading (state 1).
        onSetLoadingSwipeable(!TextUtils.isEmpty(lastSearchKeyword) && state != null && state == 3)
        checkCurrentSwipeLoadingState(state != null && state == 1)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no keyboard or refresh calls reach an activity the fragment has left.
        actionFromFragment = null
        swipeRefreshListener = null
    }

    fun search(keyWord: String?) {
        lastSearchKeyword = keyWord
        mPresenter?.search(keyWord)
        // The list is cleared after the presenter call, so it ends up empty even when the
        // presenter reports failure at once.
        adapter.clearData()
    }

    /**
     * Returns true when a new search is needed: a first keyword on a page with none, the same
     * keyword with an empty list, or a different non-empty keyword. Example: last "abc", keyword
     * "abc" with 5 rows gives false; an empty keyword always gives false.
     */
    fun isPageIntoDifferentKeyword(keyWord: String?): Boolean {
        //如果进入页面未搜索或进行点击搜索 -> 进入
        if (TextUtils.isEmpty(lastSearchKeyword) && !TextUtils.isEmpty(keyWord)) {
            return true
        }
        //只有相同关键字时才需要处理缓存
        if (!TextUtils.isEmpty(keyWord) && TextUtils.equals(keyWord, lastSearchKeyword)) {
            //只有相同关键字且未存在有效数据时才需要进行新搜索
            val isListEmpty = adapter.itemCount < 1
            if (isListEmpty) {
                return true
            }
        } else if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(lastSearchKeyword) && !TextUtils.equals(lastSearchKeyword, keyWord)) {
            //进入页面后进行切换关键词搜索
            return true
        }
        return false
    }

    override fun onReceivedUserFollowStatusChanged(userId: Int, relationShip: Int) {
        // Updates both the user panel dialog and the matching list row with the new relationship
        // value.
        UserPanelDialog.refreshFollowStatus(userId, relationShip)
        adapter.refreshRelationShip(userId, relationShip)
    }

    override fun onReceivedShowAttentionCancelHint(user: SearchUserEntity) {
        val activity = provideFragmentAct()
        if (activity != null) {
            // The unfollow request is sent only on confirm; cancel does nothing.
            DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.user_are_unfollow, R.string.confirm, {
                mPresenter?.removeAttention(user)
            }, R.string.cancel, null).show()
        }
    }

    private fun checkCurrentSwipeLoadingState(isLoading: Boolean) {
        // Nothing happens when the host does not implement the swipe-refresh interface.
        swipeRefreshListener?.let {
            if (isLoading) {
                it.showSwipeRefresh()
            } else {
                it.hideSwipeRefresh()
            }
        }
    }
}
