/*
 * Shows a two-page rank screen: a ViewPager2 holds two GuessSongRankDetailFragment pages, built by
 * getFragments with indexes 0 and 1, and labelled by the tabs from titles. One swipe-refresh
 * layout covers both pages. Pulling it calls refresh() on the current page, and the pages turn the
 * spinner on and off by posting fragment results under "request_key". The help icon opens the
 * configured rank web page, and the back icon finishes the host activity. The content view is
 * inflated once and kept in mContentView, so later onCreateView calls hand back the same
 * initialized view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.party.R

class GuessSongRankFragment : BaseMVPFrameFragment() {

    private var constraintLayout: ConstraintLayout? = null
    var helpView: ImageView? = null
    var backView: ImageView? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var viewPager: ViewPager2? = null
    private var tabLayout: MaterialTabLayout? = null

    private var mContentView: View? = null

    /**
     * Filled lazily by getFragments(); while empty, onRefresh looks the page up in the child
     * fragment manager instead.
     */
    private var fragments: MutableList<GuessSongRankDetailFragment> = mutableListOf()

    /**
     * Shared by helpView and backView, and built on first use. It picks the action by comparing
     * the clicked view with the stored fields, so those fields must be assigned before any click
     * arrives.
     */
    private val clickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when {
                    v == helpView -> {
                        helpClick()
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
     * Does nothing when the configured URL is null or empty. Otherwise it opens the web activity
     * with that URL and an empty title.
     */
    fun helpClick() {
        val guessSongRankWebUrl = BaseUserConfig.ins().getGuessSongRankWebUrl()
        if (TextUtils.isEmpty(guessSongRankWebUrl)) {
            return
        }
        val bundle = Bundle().apply {
            putString("url", guessSongRankWebUrl)
            putString("title", "")
        }
        this.startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only the first call inflates the layout and wires it up; every later call reuses the
        // cached view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.guess_song_rank_fragment, container, false).apply {
                onInitViews(this)
            }
        } else {
            // A view that still has a parent can't be added to a new container, so the cached view
            // is detached from its old parent before it is returned.
            when (val parent = mContentView!!.parent) {
                is ViewGroup -> {
                    parent.removeView(mContentView)
                }
                else -> {
                }
            }
        }
        return mContentView!!
    }


    private fun onInitViews(content: View?) {
        content?.run {
            constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)?.apply {
                if (StatusBarUtil.isAbleToSetStatusBar()) {
                    // Top padding is the status bar height plus 10dp. For example, a 72px status
                    // bar on a 3x screen (10dp = 30px) gives 102px.
                    setPadding(0, StatusBarUtil.getStatusBarHeight(rootView?.context) + DipPxConversion.dip2px(10F), 0, 0)
                }
            }

            helpView = findViewById<ImageView>(R.id.helpView)?.apply {
                setOnClickListener(clickListener)
            }
            backView = findViewById<ImageView>(R.id.backView)?.apply {
                setOnClickListener(clickListener)
            }

            swipeRefreshLayout = findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshLayout)?.apply {
                setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                    override fun onRefresh() {
                        // Falls back to page 0 when the pager is missing.
                        val current = viewPager?.currentItem ?: 0
                        // The list can be empty even though pages are shown, because
                        // FragmentStateAdapter restores saved pages without calling
                        // createFragment. In that case the page is looked up by the adapter's
                        // default tag, "f" followed by the position.
                        if (current < fragments.size && fragments[current].isAdded) {
                            fragments[current].refresh()
                        } else {
                            (childFragmentManager.findFragmentByTag("f$current") as? GuessSongRankDetailFragment)?.refresh()
                        }
                    }

                    override fun onLoadMore() {
                    }
                })
            }

            // Detail pages report their loading state here under "request_key", and the shared
            // spinner follows the "result_key" boolean. The listener is tied to this fragment,
            // so it stays registered while the cached view is reused.
            activity?.supportFragmentManager?.setFragmentResultListener("request_key", this@GuessSongRankFragment) { requestKey, result ->
                when (requestKey) {
                    "request_key" -> {
                        val isRefreshing = result.getBoolean("result_key")
                        swipeRefreshLayout?.isRefreshing = isRefreshing
                    }
                    else -> {
                    }
                }
            }

            viewPager = findViewById<ViewPager2>(R.id.viewPager)?.apply {
                // With only two pages, this limit keeps both pages alive while the user swipes
                // between them.
                offscreenPageLimit = 2
                isUserInputEnabled = true
                adapter = object : FragmentStateAdapter(this@GuessSongRankFragment) {
                    override fun createFragment(position: Int): Fragment {
                        // Indexes into the list that getFragments builds once, so position 0 or 1
                        // always gets the same instance.
                        return getFragments()[position]
                    }

                    override fun getItemCount(): Int {
                        // Must stay in step with the two pages built in getFragments and the two
                        // entries in titles.
                        return 2
                    }
                }
            }

            tabLayout = findViewById<MaterialTabLayout>(R.id.tabLayout)?.apply {
                // Adds one tab per title before the titles are tied to the pager, so tab order
                // follows the titles array.
                for (t in titles.indices) {
                    addTab(this.newTab().setText(titles[t]))
                }
                viewPager?.run {
                    attachTabText(this, titles)
                }
            }
        }
    }

    /**
     * Property initializers run when the fragment is constructed, so this array is filled before
     * onInitViews reads it, even though it is declared further down. Index 0 labels the page built
     * with newInstance(0).
     */
    private val titles = arrayOf(
            R.string.guess_rank_tab_title_mvp_text,
            R.string.guess_rank_tab_title_guess_song
    )

    /**
     * Builds the two pages only while the list is empty; after that, every call returns the same
     * list.
     */
    fun getFragments(): MutableList<GuessSongRankDetailFragment> {
        if (fragments.size > 0) {
            return fragments
        }
        fragments = mutableListOf(
                GuessSongRankDetailFragment.newInstance(0),
                GuessSongRankDetailFragment.newInstance(1)
        )
        return fragments
    }
}
