/*
 * Hosts a two-page ViewPager2 screen for editing a room restriction, either a singer list or a
 * song list, depending on whether showLimitSingerVi or showLimitSongsVi is invoked. initViews
 * binds the views and puts the state layout in state 1. The chosen show method then installs the
 * adapter and a page callback, and switches the state layout to 3. Results arriving through the
 * IView methods are forwarded to the four fragments held as fields, and actions raised by those
 * fragments through the adapter callback interfaces are passed on to the presenter. The submit
 * view's tag holds a Boolean that decides whether a click submits or only requests submit tips.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit

import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.roomsub.limit.call.LimitSingerViewPageAdapterCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.call.LimitSongsViewPageAdapterCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.fragment.LimitSingerHotBaseFragment
import com.pelnoren.chunk.controller.activity.roomsub.limit.fragment.LimitSingerSelectedBaseFragment
import com.pelnoren.chunk.controller.activity.roomsub.limit.fragment.LimitSongsChooseAlreadyBaseFragment
import com.pelnoren.chunk.controller.activity.roomsub.limit.fragment.LimitSongsChooseBaseFragment
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity
import com.pelnoren.chunk.controller.adapter.roomsub.limit.singer.LimitSingerViewPageAdapter
import com.pelnoren.chunk.controller.adapter.roomsub.limit.songs.LimitSongsViewPageAdapter
import com.pelnoren.party.R

/**
 * 限制设置页面
 */
class LimitSettingActivity : BaseMVPFrameActivity<LimitSettingContract.IPresenter, LimitSettingContract.IModel>(), LimitSettingContract.IView, LimitSingerViewPageAdapterCallback, LimitSongsViewPageAdapterCallback, IRefreshBindParent {

    private var topView: TopView? = null

    /**
     * Label of the page 1 tab: it gets color_ff583c while page 1 is selected and yc_50b otherwise.
     */
    internal var selected_hot_bt: BaseTextView? = null

    /**
     * Label of the page 0 tab, coloured the opposite way to selected_hot_bt.
     */
    internal var selected_bt: BaseTextView? = null

    /**
     * Click area that moves the pager to page 1; selected_view below moves it to page 0.
     */
    private var selected_hot_view: View? = null
    private var selected_view: View? = null
    private var part_vp: ViewPager2? = null
    private var submitView: BaseTextView? = null
    private var topTitleView: View? = null
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var stateFrameLayout: StateFrameLayout? = null
    /**
     * Created only by showLimitSingerVi; mLimitSongsViewPageAdapter is created only by
     * showLimitSongsVi.
     */
    private var mLimitSingerViewPageAdapter: LimitSingerViewPageAdapter? = null

    private var mLimitSongsViewPageAdapter: LimitSongsViewPageAdapter? = null

    /**
     * The fragments are built with the activity and kept for its whole life, so the forwarding
     * methods below call them directly whichever page is visible.
     */
    private val mLimitSingerSelectedBaseFragment = LimitSingerSelectedBaseFragment()

    internal val mLimitSingerHotBaseFragment = LimitSingerHotBaseFragment()

    /**
     * Stores whatever newInstance() returns. This is the only one of the four fragments that the
     * init block does not give the callback.
     */
    internal val mLimitSongsChooseBaseFragment = LimitSongsChooseBaseFragment().newInstance()

    private val mLimitSongsChooseAlreadyBaseFragment = LimitSongsChooseAlreadyBaseFragment()

    /**
     * Indicator under the page 1 tab; it is visible only while page 1 is selected.
     */
    internal var selected_hot_vv: View?= null

    /**
     * Indicator under the page 0 tab.
     */
    internal var selected_vv: View? = null

    /**
     * Runs during construction, after the fragment fields above are initialised, so the three
     * fragments can report back to this activity through the adapter callback interfaces.
     */
    init {
        mLimitSingerHotBaseFragment.setCallback(this)
        mLimitSingerSelectedBaseFragment.setCallback(this)
        mLimitSongsChooseAlreadyBaseFragment.setCallback(this)
    }

    /**
     * One listener is shared by both tab areas and the submit view, and it dispatches on the view
     * id.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    // Page 1 holds the second fragment passed to setData: the hot singer fragment
                    // in singer mode, or the song choose fragment in song mode.
                    R.id.selected_hot_view -> {
                        part_vp?.currentItem = 1
                    }
                    R.id.selected_view -> {
                        part_vp?.currentItem = 0
                    }
                    R.id.submitView -> {
                        // The comparison is against the Boolean stored in tag. A tag of false or
                        // null falls through to the tips request, so nothing is submitted.
                        if (it.tag == true) {
                            mPresenter.onRequestSubmit()
                        } else {
                            mPresenter.onRequestSubmitTips()
                        }
                    }
                }
            }
        }

    }


    /**
     * Binds views only. Pager content is set up later by showLimitSingerVi or showLimitSongsVi.
     */
    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.limit_singer_layout)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        // State 1 stays until one of the show methods sets state 3.
        stateFrameLayout?.setState(1)
        topView = findViewById(R.id.topView)
        supportTitleView(topView, true)

        selected_hot_view = findViewById(R.id.selected_hot_view)
        selected_hot_view?.setOnClickListener(mOnBaseClickListener)
        selected_hot_bt = findViewById(R.id.selected_hot_bt)
        selected_hot_vv = findViewById(R.id.selected_hot_vv)
        selected_view = findViewById(R.id.selected_view)
        selected_view?.setOnClickListener(mOnBaseClickListener)
        selected_bt = findViewById(R.id.selected_bt)
        selected_vv = findViewById(R.id.selected_vv)
        part_vp = findViewById(R.id.part_vp)
        // The tag starts as true, so submitting is allowed until onProhibitSubmissionStatus sets
        // it to false.
        submitView = findViewById<BaseTextView>(R.id.submitView)?.apply {
            tag = true
            setOnClickListener(mOnBaseClickListener)
        }

        topTitleView = findViewById(R.id.topTitleView)
    }



    override fun provideModel(): LimitSettingContract.IModel = LimitSettingModel()

    override fun providePresenter(): LimitSettingContract.IPresenter = LimitSettingPresenter()

    /**
     * Singer mode: page 0 is the selected singer list and page 1 is the hot singer list.
     */
    override fun showLimitSingerVi() {
        topView?.run {
            initCommonTop(R.string.limit_singer)
            showBottomLine(false)
        }
        selected_bt?.run {
            setText(R.string.limit_singer_selected)
        }
        selected_hot_bt?.run {
            setText(R.string.limit_singer_selected_hot)
        }
        part_vp?.run {
            // With only two pages, a limit of 2 keeps both fragments alive while the user switches
            // between them.
            offscreenPageLimit = 2
            mLimitSingerViewPageAdapter = LimitSingerViewPageAdapter(this@LimitSettingActivity).apply {
                setData(mLimitSingerSelectedBaseFragment, mLimitSingerHotBaseFragment)
                // The callback is registered before the adapter is attached. It repaints the tab
                // labels and indicators on every page change.
                this@run.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                    // Both colours are resolved once, when the callback object is created, and
                    // reused on each page change.
                    val color_ff583c = ContextCompat.getColor(this@run.context, R.color.color_ff583c)

                    val yc_50b = ContextCompat.getColor(this@run.context, R.color.yc_50b)

                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Example: selecting position 0 turns selected_bt to color_ff583c with its
                        // indicator visible, turns selected_hot_bt to yc_50b, and hides the hot
                        // indicator. Any other position does the reverse.
                        if (position == 0) {
                            selected_bt?.run {
                                setText(R.string.limit_singer_selected)
                                setTextColor(color_ff583c)
                                selected_vv?.run {
                                    setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_2)
                                    visibility = View.VISIBLE
                                }
                            }
                            selected_hot_bt?.run {
                                setTextColor(yc_50b)
                            }
                            selected_hot_vv?.run {
                                visibility = View.INVISIBLE
                            }
                        } else {
                            selected_hot_bt?.run {
                                setText(R.string.limit_singer_selected_hot)
                                setTextColor(color_ff583c)
                                selected_hot_vv?.run {
                                    setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_2)
                                    visibility = View.VISIBLE
                                }
                            }
                            selected_bt?.run {
                                setTextColor(yc_50b)
                            }
                            selected_vv?.run {
                                visibility = View.INVISIBLE
                            }
                            // Hot singers are loaded lazily, when page 1 is first shown. Because
                            // the check is on the count, an empty result leads to a new request on
                            // each later visit to page 1.
                            if (mLimitSingerHotBaseFragment.getCount() == 0) {
                                mPresenter.onRequestHotSinger()
                            }
                        }
                    }
                })
                adapter = this
            }
            // Opens on the selected list.
            this.currentItem = 0
        }
        // Shown only after the pager has been configured.
        stateFrameLayout?.setState(3)
    }

    /**
     * Song mode follows the same pattern as singer mode. It differs in the title and the page 1
     * label, in placing the already-chosen songs on page 0 and the choose fragment on page 1, and
     * in stopping playback rather than lazy loading.
     */
    override fun showLimitSongsVi() {
        topView?.run {
            initCommonTop(R.string.room_restrict_mode_name_songs)
            showBottomLine(false)
        }
        selected_bt?.run {
            setText(R.string.limit_singer_selected)
        }
        selected_hot_bt?.run {
            setText(R.string.limit_song_selected)
        }
        part_vp?.run {
            offscreenPageLimit = 2
            mLimitSongsViewPageAdapter = LimitSongsViewPageAdapter(this@LimitSettingActivity).apply {
                setData(mLimitSongsChooseAlreadyBaseFragment, mLimitSongsChooseBaseFragment)
                this@run.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    val color_ff583c = ContextCompat.getColor(this@run.context, R.color.color_ff583c)

                    val yc_50b = ContextCompat.getColor(this@run.context, R.color.yc_50b)

                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        if (position == 0) {
                            selected_bt?.run {
                                setText(R.string.limit_singer_selected)
                                setTextColor(color_ff583c)
                                selected_vv?.run {
                                    setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_2)
                                    visibility = View.VISIBLE
                                }
                            }
                            selected_hot_bt?.run {
                                setTextColor(yc_50b)
                            }
                            selected_hot_vv?.run {
                                visibility = View.INVISIBLE
                            }
                            // Called each time page 0 is selected, so anything the choose fragment
                            // is playing stops when the user leaves page 1.
                            mLimitSongsChooseBaseFragment.onStopPlayOriginal()
                        } else {
                            selected_hot_bt?.run {
                                setText(R.string.limit_song_selected)
                                setTextColor(color_ff583c)
                                selected_hot_vv?.run {
                                    setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_2)
                                    visibility = View.VISIBLE
                                }
                            }
                            selected_bt?.run {
                                setTextColor(yc_50b)
                            }
                            selected_vv?.run {
                                visibility = View.INVISIBLE
                            }
                        }
                    }
                })
                adapter = this
            }
            this.currentItem = 0
        }
        stateFrameLayout?.setState(3)
    }

    /**
     * Makes the submit view visible. Each success callback calls this, so the view stays hidden
     * until some data has loaded.
     */
    private fun showTopView() {
        submitView?.visibility = View.VISIBLE
    }

    /**
     * Passes the list and the allowed flag straight to the selected singer fragment.
     */
    override fun onReceivedSingerSucceed(singers: ArrayList<LimitSingerEntity>?, singAllowed: Boolean) {
        showTopView()
        mLimitSingerSelectedBaseFragment.onReceivedSingerSucceed(singers, singAllowed)
    }

    override fun onReceivedSongsSucceed(songs: ArrayList<LimitSongsEntity>?) {
        showTopView()
        mLimitSongsChooseAlreadyBaseFragment.onReceivedSongsSucceed(songs)
    }

    /**
     * errno and errMsg are not used; the fragment is only told that the load failed.
     */
    override fun onReceivedSingerFailed(errno: Int, errMsg: String?) {
        mLimitSingerSelectedBaseFragment?.onReceivedSingerFailed()
    }

    /**
     * The songs fragment's method is called onReceivedSingerFailed, and this failure is routed to
     * it.
     */
    override fun onReceivedSongsFailed(errno: Int, errMsg: String?) {
        mLimitSongsChooseAlreadyBaseFragment.onReceivedSingerFailed()
    }

    override fun onReceivedHotSingerSucceed(info: ArrayList<LimitSingerEntity>) {
        showTopView()
        mLimitSingerHotBaseFragment.onReceivedHotSingerSucceed(info)
    }

    override fun onReceivedHotSingerFailed(errno: Int, errMsg: String?) {
        mLimitSingerHotBaseFragment.onReceivedHotSingerFailed()
    }

    /**
     * Undoes a local add. The selected fragment receives the singer, and the hot fragment is
     * notified so it can update its own view.
     */
    override fun onRevertAddSingerToLocal(singer: LimitSingerEntity?) {
        mLimitSingerSelectedBaseFragment?.onRevertAddSingerToLocal(singer)
        mLimitSingerHotBaseFragment.onRevertAddSingerToLocal()
    }

    /**
     * Undoes a local remove by replacing the selected list with the cached list, then notifies the
     * hot fragment in the same way as an undone add.
     */
    override fun onRevertRemoveSingerToLocal(cache: ArrayList<LimitSingerEntity>?) {
        mLimitSingerSelectedBaseFragment.onReceivedSingerSucceed(cache)
        mLimitSingerHotBaseFragment.onRevertAddSingerToLocal()
    }

    /**
     * Clearing the list succeeded, so the selected fragment is reloaded with null instead of a
     * cache.
     */
    override fun onRemoveSingerEmptySuccess() {
        onRevertRemoveSingerToLocal(null)
    }

    override fun getSingerAllowed(): Boolean = mLimitSingerSelectedBaseFragment.getSingerAllowed()

    override fun onRevertAddSongsToLocal(singer: LimitSongsEntity?) {
        mLimitSongsChooseAlreadyBaseFragment.onRevertAddSongsToLocal(singer)
    }

    /**
     * Like the singer case, but only the already-chosen songs fragment is updated.
     */
    override fun onRevertRemoveSongsToLocal(cache: ArrayList<LimitSongsEntity>?) {
        mLimitSongsChooseAlreadyBaseFragment.onReceivedSongsSucceed(cache)
    }

    override fun onRemoveSongsEmptySuccess() {
        onRevertRemoveSongsToLocal(null)
    }

    /**
     * Returns the nullable result of the songs fragment's getSingerAllowed.
     */
    override fun getSongsAllowed(): Boolean? = mLimitSongsChooseAlreadyBaseFragment.getSingerAllowed()

    override fun onReceivedSingerSetWitch(singAllowed: Boolean) {
        mLimitSingerSelectedBaseFragment.onReceivedSingerSetWitch(singAllowed)
    }

    override fun onReceivedSongsSetWitch(singAllowed: Boolean) {
        mLimitSongsChooseAlreadyBaseFragment.onReceivedSongsSetWitch(singAllowed)
    }

    override fun onRefreshCollected() {
        mLimitSongsChooseAlreadyBaseFragment.onRefreshCollected()
    }

    /**
     * Turns on the refresh spinner before asking the presenter to reload. Whatever ends the load
     * is expected to turn it off through showLoadIng(false).
     */
    override fun onSingerSelectedRetry() {
        showLoadIng(true)
        mPresenter.onSingerSelectedRetry()
    }

    override fun onAddSingerToLocal(info: LimitSingerEntity) {
        mPresenter.onAddSingerToLocal(info)
    }

    override fun onRemoveSingerToLocal(info: LimitSingerEntity) {
        mPresenter.onRemoveSingerToLocal(info)
    }

    override fun onRequestSingerEmpty() {
        mPresenter.onRequestSingerEmpty()
    }

    /**
     * With the tag set to false, the next submit click asks the presenter for tips instead of
     * submitting. The background switches to the yc20 shape.
     */
    override fun onProhibitSubmissionStatus() {
        submitView?.run {
            tag = false
            setOnClickListener(mOnBaseClickListener)
            setBackgroundResource(R.drawable.shape_solid_yc20_stroke_none_radius_20)
        }
    }

    override fun onSongsSelectedRetry() {
        showLoadIng(true)
        mPresenter.onSongsSelectedRetry()
    }

    override fun onRequestSongsEmpty() {
        mPresenter.onRequestSongsEmpty()
    }

    override fun onRemoveSongsToLocal(info: LimitSongsEntity) {
        mPresenter.onRemoveSongsToLocal(info)
    }

    override fun onRequestCollection(tag: LimitSongsEntity) {
        mPresenter.onRequestCollection(tag)
    }

    /**
     * Restores the tag to true and the color_ff583c background, so clicks submit again.
     */
    override fun onAllowSubmissionStatus() {
        submitView?.run {
            tag = true
            setOnClickListener(mOnBaseClickListener)
            setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_20)
        }
    }

    /**
     * Fragments reach the presenter's init through this callback.
     */
    override fun init() {
        mPresenter.init()
    }

    override fun onSingerHotRetry() {
        showLoadIng(true)
        mPresenter.onSingerHotRetry()
    }

    override fun setDataChanges() {
        mPresenter.setDataChanges()
    }

    /**
     * super is not called, so what happens on back, including closing the screen, is left entirely
     * to the presenter.
     */
    override fun onBackPressed() {
        mPresenter.handleBackPressed()
    }

    /**
     * showLoadIng and showRefreshLoading drive the same spinner. showRefreshLoading ignores
     * refreshTag.
     */
    override fun showLoadIng(show: Boolean) {
        swipeRefreshSmartMoreLayout?.setRefreshing(show)
    }

    /**
     * Left empty. Setup happens in initViews and in the show methods.
     */
    override fun initData() {
    }

    /**
     * Turns pull-to-refresh on or off on the shared refresh layout.
     */
    override fun setCanRefresh(canRefresh: Boolean) {
        swipeRefreshSmartMoreLayout?.setCanRefresh(canRefresh)
    }

    override fun showRefreshLoading(show: Boolean, refreshTag: String) {
        swipeRefreshSmartMoreLayout?.setRefreshing(show)
    }
}
