/*
 * Runs a three-page ranking screen: a ViewPager2 holding two GoldenMelodyRankingListFragment pages
 * and one GoldenMelodyRankingItemFragment page, plus three text tabs and a back button. Tab clicks
 * move the pager, and page-selection events restyle the tabs so the selected one is larger and
 * darker. The pages get this fragment as their callback. Their load requests switch on the host's
 * refreshing indicator before going to the presenter, and their user taps open a UserPanelDialog
 * tagged with a source string. Refresh calls from the host go only to the page currently shown.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyFragmentCallback
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class GoldenMelodyRankingFragment : BaseMVPFrameFragment2<GoldenMelodyRankingPresenter, GoldenMelodyRankingModel>()
    , GoldenMelodyRankingConsole.IView, GoldenMelodyRankingFragmentCallback {

    override fun providePresenter() = GoldenMelodyRankingPresenter()

    override fun provideModel() = GoldenMelodyRankingModel()

    override fun provideLayoutResId() = R.layout.golden_melody_ranking_fragment_layout

    /**
     * Every use goes through ?., so back presses and refreshing changes are silently dropped until
     * setCallback is called.
     */
    private var callback : GoldenMelodyFragmentCallback ?= null

    fun setCallback(callback : GoldenMelodyFragmentCallback) {
        this.callback = callback
    }

    private var goldenMelodyRankingFragment_champion : BaseTextView ?= null
    private var goldenMelodyRankingFragment_mvp : BaseTextView ?= null
    private var goldenMelodyRankingFragment_pool : BaseTextView ?= null
    private var goldenMelodyRankingFragment_viewPager2: ViewPager2 ?= null
    private var goldenMelodyRankingFragment_back : ImageView ?= null

    /**
     * Created on first access. The adapter returns this same instance for position 0, and
     * onInitViews and onRefresh reach that page through this property.
     */
    private val champion by lazy {
        GoldenMelodyRankingListFragment()
    }

    private val mvp by lazy {
        GoldenMelodyRankingListFragment()
    }

    private val pool by lazy {
        GoldenMelodyRankingItemFragment()
    }

    override fun onInitViews(view: View) {
        // Returning here leaves every view field null and skips the set calls below. Later uses
        // are all null-safe, so the tabs simply do nothing.
        val activity: FragmentActivity = activity ?: return
        if(activity.isFinishing) return
        goldenMelodyRankingFragment_viewPager2 = view.findViewById<ViewPager2?>(R.id.goldenMelodyRankingFragment_viewPager2)?.apply {
            // The callback is registered before the adapter and the first setCurrentItem, so any
            // selection they report already reaches update.
            registerOnPageChangeCallback(onPageChangeCallback)
            // With saving off, the pager does not restore its own page after recreation and starts
            // from the page chosen below.
            isSaveEnabled = false
            // Pages are hosted by the activity's supportFragmentManager, tied to this fragment's
            // lifecycle.
            adapter = object : FragmentStateAdapter(activity.supportFragmentManager, lifecycle){
                private val ITEMS : Int = 3
                // Position 0 gives champion and 1 gives mvp; every other position, including 2,
                // gives pool.
                override fun createFragment(position: Int) = when(position) {
                    0 -> champion
                    1 -> mvp
                    else -> pool
                }

                override fun getItemCount() = ITEMS
            }
            setCurrentItem(0,false)
        }
        goldenMelodyRankingFragment_champion = view.findViewById<BaseTextView?>(R.id.goldenMelodyRankingFragment_champion)?.apply {
            setOnClickListener(mClickListener)
        }
        goldenMelodyRankingFragment_mvp = view.findViewById<BaseTextView?>(R.id.goldenMelodyRankingFragment_mvp)?.apply {
            setOnClickListener(mClickListener)
        }
        goldenMelodyRankingFragment_pool = view.findViewById<BaseTextView?>(R.id.goldenMelodyRankingFragment_pool)?.apply {
            setOnClickListener(mClickListener)
        }
        goldenMelodyRankingFragment_back = view.findViewById<ImageView?>(R.id.goldenMelodyRankingFragment_back)?.apply {
            setOnClickListener(mClickListener)
        }
        // Each page receives a number and this fragment as its
        // GoldenMelodyRankingFragmentCallback, through which it can reach onRequestRankingPage,
        // onClickedUser and setRefreshing.
        pool.set(7, this)
        mvp.set(4, this)
        champion.set(1, this)
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view ends the click, and ids not listed below are ignored. Tab clicks use the
            // animated setCurrentItem, whose selection event restyles the tabs through update.
            when(v?.id ?: return) {
                R.id.goldenMelodyRankingFragment_back -> callback?.finishPage()
                R.id.goldenMelodyRankingFragment_champion -> goldenMelodyRankingFragment_viewPager2?.setCurrentItem( 0)
                R.id.goldenMelodyRankingFragment_mvp -> goldenMelodyRankingFragment_viewPager2?.setCurrentItem( 1)
                R.id.goldenMelodyRankingFragment_pool -> goldenMelodyRankingFragment_viewPager2?.setCurrentItem( 2)
            }
        }
    }

    /**
     * Routes page selection to update, so tab styling follows swipes as well as tab clicks.
     */
    private val onPageChangeCallback : ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            update(position)
        }
    }

    /**
     * The selected tab gets design_10b at 18sp and the other two get design_10b_60 at 15sp; for
     * example, position 1 enlarges mvp and shrinks champion and pool. The also block runs even
     * when the first tab is null, because also is applied to the nullable result. Positions
     * outside 0..2 change nothing.
     */
    fun update(position: Int) {
        when(position) {
            0 -> goldenMelodyRankingFragment_champion?.apply {
                setTextColor(context.getColor(R.color.design_10b))
                setTextSize( TypedValue.COMPLEX_UNIT_SP,18.0f)
            }.also {
                goldenMelodyRankingFragment_mvp?.apply {
                    setTextColor(context.getColor(R.color.design_10b_60))
                    setTextSize( TypedValue.COMPLEX_UNIT_SP, 15.0f)
                }
                goldenMelodyRankingFragment_pool?.apply {
                    setTextColor(context.getColor(R.color.design_10b_60))
                    setTextSize( TypedValue.COMPLEX_UNIT_SP, 15.0f)
                }
            }
            1 -> goldenMelodyRankingFragment_champion?.apply {
                setTextColor(context.getColor(R.color.design_10b_60))
                setTextSize( TypedValue.COMPLEX_UNIT_SP,15.0f)
            }.also {
                goldenMelodyRankingFragment_mvp?.apply {
                    setTextColor(context.getColor(R.color.design_10b))
                    setTextSize( TypedValue.COMPLEX_UNIT_SP, 18.0f)
                }
                goldenMelodyRankingFragment_pool?.apply {
                    setTextColor(context.getColor(R.color.design_10b_60))
                    setTextSize( TypedValue.COMPLEX_UNIT_SP, 15.0f)
                }
            }
            2 -> goldenMelodyRankingFragment_champion?.apply {
                setTextColor(context.getColor(R.color.design_10b_60))
                setTextSize( TypedValue.COMPLEX_UNIT_SP,15.0f)
            }.also {
                goldenMelodyRankingFragment_mvp?.apply {
                    setTextColor(context.getColor(R.color.design_10b_60))
                    setTextSize( TypedValue.COMPLEX_UNIT_SP, 15.0f)
                }
                goldenMelodyRankingFragment_pool?.apply {
                    setTextColor(context.getColor(R.color.design_10b))
                    setTextSize( TypedValue.COMPLEX_UNIT_SP, 18.0f)
                }
            }
        }
    }

    /**
     * A null pager, meaning views were never bound, matches no branch, so nothing is refreshed.
     */
    fun onRefresh() {
        when(goldenMelodyRankingFragment_viewPager2?.currentItem) {
            0 -> champion.onRefresh()
            1 -> mvp.onRefresh()
            2 -> pool.onRefresh()
        }
    }

    override fun onRequestRankingPage(formIndex: Int, callbackReturnInterface: GoldenMelodyRankingFragmentCallback.CallbackReturnInterface) {
        // Nothing here turns the indicator off; that only happens through setRefreshing.
        callback?.setRefreshing(true)
        mPresenter.onRequestRankingPage(formIndex, callbackReturnInterface)
    }

    /**
     * Needs an attached activity that passes checkRun. Only indexes 2, 3, 5, 6 and 7 open a panel;
     * for example, 6 opens it with "grab_mvp_rank", while 1 or 4 open nothing.
     */
    override fun onClickedUser(formIndex: Int, tag: BaseUserEntity) {
        val activity = activity ?: return
        if(!checkRun(activity)) return
        // 2, 3: champion lists; 5, 6: mvp lists; 7: song pool list
        when(formIndex) {
            2, 3 -> {
                UserPanelDialog.showWithPart2Source(activity, "grab_champion_rank", tag.userId, tag, false, FollowConfig.FollowSource.DEFAULT_FOLLOW, null, "grabHome")
            }
            5, 6 -> {
                UserPanelDialog.showWithPart2Source(activity, "grab_mvp_rank", tag.userId, tag, false, FollowConfig.FollowSource.DEFAULT_FOLLOW, null, "grabHome")
            }
            7 -> {
                UserPanelDialog.showWithPart2Source(activity, "grab_song_pool_rank", tag.userId, tag, false, FollowConfig.FollowSource.DEFAULT_FOLLOW, null, "grabHome")
            }
        }
    }

    /**
     * Passes the page's or presenter's state straight to the host, and does nothing when no
     * callback is set.
     */
    override fun setRefreshing(refreshing: Boolean) {
        callback?.setRefreshing(refreshing)
    }


}
