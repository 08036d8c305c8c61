/*
 * Drives the search screen by keeping the last keyword and passing it to one of two page fragments
 * chosen by index. search(index, text) stores the keyword and then calls search(index), which runs
 * only on a page with a different keyword unless sameTextSearch is set. refresh repeats the stored
 * keyword without that check, or hides the spinner when there is none. The launching intent picks
 * the start page.
 */
package com.pelnoren.chunk.controller.activity.search

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.controller.fragment.IActionFromFragment
import com.pelnoren.chunk.controller.fragment.search.SearchRoomFragment
import com.pelnoren.chunk.controller.fragment.search.SearchUserFragment

class HomeSearchPresenter : HomeSearchContract.IPresenter(), IActionFromFragment {


    /**
     * Created lazily on first access and then reused, so each page keeps one fragment instance for
     * the presenter's lifetime.
     */
    private val roomSearchFragment by lazy { SearchRoomFragment() }
    private val roomSearchUserFragment by lazy { SearchUserFragment() }
    private var chooseIndex = 0
    private var lastSearchKeyword: String? = null

    /**
     * Index 1 maps to the user page; 0 and any other value, such as 3, fall back to the room page.
     */
    override fun provideTarget(position: Int): Fragment = when (position) {
        0 -> roomSearchFragment
        1 -> roomSearchUserFragment
        else -> roomSearchFragment
    }

    override fun provideDefaultIndex(): Int = chooseIndex

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // A missing intent or missing extras both give 0, the room page.
        chooseIndex = intent?.extras?.getInt("share_index", 0) ?: 0
    }

    override fun onIViewDestroyed() {
        mView.onReceivedUnbindPagerCallback()
        super.onIViewDestroyed()
    }

    override fun search(index: Int, text: String, sameTextSearch: Boolean) {
        lastSearchKeyword = text
        search(index, sameTextSearch)
    }

    override fun search(index: Int, sameTextSearch: Boolean) {
        // Does nothing until a keyword is stored; with sameTextSearch false, the search runs only
        // if isPageIntoDifferentKeyword returns true.
        lastSearchKeyword?.let {
            when (index) {
                0 -> {
                    if (roomSearchFragment.isPageIntoDifferentKeyword(it) || sameTextSearch) {
                        roomSearchFragment.search(it)
                    }
                }
                1 -> {
                    if (roomSearchUserFragment.isPageIntoDifferentKeyword(it) || sameTextSearch) {
                        roomSearchUserFragment.search(it)
                    }
                }
                else -> {
                    if (roomSearchFragment.isPageIntoDifferentKeyword(it) || sameTextSearch) {
                        roomSearchFragment.search(it)
                    }
                }
            }
        }
    }

    override fun refresh(index: Int) {
        // A null or empty keyword ends the refresh by hiding the spinner instead of searching.
        if (!lastSearchKeyword.isNullOrEmpty()) {
            lastSearchKeyword?.let {
                when (index) {
                    0 -> {
                        roomSearchFragment.search(it)
                    }
                    1 -> {
                        roomSearchUserFragment.search(it)
                    }
                    else -> {
                        roomSearchFragment.search(it)
                    }
                }
            }
        } else {
            mView.hideSwipeRefresh()
        }
    }

    /**
     * Returns false for every call.
     */
    override fun onSearch(fromPullToFresh: Boolean, index: Int): Boolean = false

    override fun onHideInput() {
        mView?.onReceivedHideInput()
    }
}
