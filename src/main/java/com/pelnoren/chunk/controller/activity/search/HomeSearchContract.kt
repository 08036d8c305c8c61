/*
 * Defines the MVP contract for the search screen. The view hosts the paged search fragments and a
 * swipe-refresh indicator. The presenter runs searches by page index and supplies each page's
 * fragment. The model declares no members.
 */
package com.pelnoren.chunk.controller.activity.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

class HomeSearchContract {

    companion object {
        const val SEARCH_INDEX_0 = 0
        const val SEARCH_INDEX_1 = 1
        const val SEARCH_INDEX_2 = 2
        const val SEARCH_INDEX_3 = 3
    }

    interface IView : MVPFrameContract.IView<FragmentActivity>, ISwipeRefreshListener {

        fun onReceivedUnbindPagerCallback()
        fun onReceivedHideInput()
    }

    interface IModel : MVPFrameContract.IModel

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * sameTextSearch defaults to true, so a search runs again even when the page already shows
         * that keyword.
         */
        abstract fun search(index: Int, text: String, sameTextSearch: Boolean = true)
        abstract fun search(index: Int, sameTextSearch: Boolean = true)
        abstract fun refresh(index: Int)

        abstract fun provideDefaultIndex(): Int
        abstract fun provideTarget(position: Int): Fragment
    }

    /**
     * Swipe-refresh controls shared with the view; the presenter calls hideSwipeRefresh when a
     * refresh has no keyword to repeat.
     */
    interface ISwipeRefreshListener {

        fun setLoadingSwipeable(enable: Boolean)
        fun showSwipeRefresh()
        fun hideSwipeRefresh()
    }
}
