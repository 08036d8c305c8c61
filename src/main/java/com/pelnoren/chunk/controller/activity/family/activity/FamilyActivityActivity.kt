/*
 * Shows a family's activity list under a seven-column calendar, with a bottom bar for free
 * applications, as the view side of a presenter/model contract. initViews wires the views and
 * adapters. The presenter then drives the screen through the onReceived* callbacks and
 * updateFreeApplyInThisWeek, and user taps are passed back to it. Two floating date headers sit
 * over the activity list. updateFloatingDate moves them on every vertical scroll, when scrolling
 * stops, and after new data arrives, so the topmost day's date stays pinned until the next day's
 * header pushes it up.
 */
package com.pelnoren.chunk.controller.activity.family.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.activity.groom.view.ClipTopItemDecoration
import com.pelnoren.chunk.controller.adapter.family.activity.FamilyActivityAdapter
import com.pelnoren.chunk.controller.adapter.family.activity.FamilyActivityCalendarAdapter
import com.pelnoren.chunk.model.family.activity.FamilyActivityEntity
import com.pelnoren.chunk.model.family.activity.FamilyCalendarEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * mPresenter is not declared here and is inherited; its instance comes from providePresenter, and
 * the model comes from provideModel.
 */
class FamilyActivityActivity : BaseMVPFrameActivity<FamilyActivityContract.IPresenter, FamilyActivityContract.IModel>(), FamilyActivityContract.IView {

    private var mFamilyActivityDtvTitleView: DesignV100TitleView? = null
    private var mFamilyActivityIvTopBackgroundView: View? = null
    private var mFamilyRunningActivitySflStateFrameLayout: StateFrameLayout? = null
    private var mFamilyActivityRvCalendarView: RecyclerView? = null

    /**
     * Holds the activity list and is the parent into which both floating date headers are
     * inflated.
     */
    private var mFamilyRunningActivitySflActivityStateFrameLayout: StateFrameLayout? = null
    /**
     * The first holder tracks the topmost visible item; the second shows the following day's
     * header while that header slides in underneath.
     */
    private var mFloatingDateHolder1: FloatingDateHolder? = null
    private var mFloatingDateHolder2: FloatingDateHolder? = null

    private var mLayoutManager: LinearLayoutManager? = null
    internal var mFamilyActivityRvActivityView: RecyclerView? = null
    private var mFamilyRunningActivityClBottomLayout: View? = null
    private var mFamilyRunningActivityVBottomBackground: View? = null
    private var mFamilyRunningActivityTvBottomFreeApply: TextView? = null
    private var mFamilyRunningActivityTvBottomLeftTip: TextView? = null
    private var mFamilyRunningActivityTvBottomApplyRecord: TextView? = null

    private val mCalendarAdapter = FamilyActivityCalendarAdapter()
    private val mActivityAdapter = FamilyActivityAdapter()
    private var mRequestSuccess = false

    override fun providePresenter(): FamilyActivityContract.IPresenter? {
        return FamilyActivityPresenter()
    }

    override fun provideModel(): FamilyActivityContract.IModel? {
        return FamilyActivityModel()
    }

    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.layout_family_activity)
        mFamilyActivityIvTopBackgroundView = findViewById(R.id.familyActivity_iv_topBackgroundView)
        mFamilyActivityDtvTitleView = findViewById(R.id.familyActivity_dtv_titleView)
        mFamilyActivityDtvTitleView?.let { supportTitleView(it, true) }
        mFamilyRunningActivitySflStateFrameLayout = findViewById(R.id.familyRunningActivity_sfl_stateFrameLayout)
        // Retry asks the presenter to request the list again, passing false.
        mFamilyRunningActivitySflStateFrameLayout?.resetOnRetryListener {
            mPresenter.onRequestFamilyActivity(false)
        }
        mFamilyActivityRvCalendarView = findViewById(R.id.familyActivity_rv_calendarView)
        mFamilyActivityRvCalendarView?.let {
            // Seven equal columns in a vertical grid, filled row by row.
            it.layoutManager = GridLayoutManager(it.context, 7, LinearLayoutManager.VERTICAL, false)
            mCalendarAdapter.setOnItemClickListener(object : FamilyActivityCalendarAdapter.IOnItemClickListener {
                override fun onItemClick(calendar: FamilyCalendarEntity) {
                    // A calendar entry with no matching activity gives -1, and the list is left
                    // where it is.
                    val position = mActivityAdapter.getItemPosition(calendar)
                    if (position != -1) {
                        mFamilyActivityRvActivityView?.smoothScrollToPosition(position)
                    }
                }
            })
            it.adapter = mCalendarAdapter
        }

        mFamilyRunningActivitySflActivityStateFrameLayout = findViewById<StateFrameLayout>(R.id.familyRunningActivity_sfl_activityStateFrameLayout)?.also {
            mFloatingDateHolder1 = FloatingDateHolder(layoutInflater, it)
            mFloatingDateHolder2 = FloatingDateHolder(layoutInflater, it)
            mFloatingDateHolder1?.let { holder1 ->
                holder1.layout?.let { view ->
                    view.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Height is 0 before the first measurement. Removing the listener on
                            // the first positive height means the clip decoration is added once,
                            // sized to the header, for example 48 px.
                            if (holder1.layout.height > 0) {
                                holder1.layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                mFamilyActivityRvActivityView?.addItemDecoration(ClipTopItemDecoration(holder1.layout.height))
                            }
                        }
                    })
                }
            }
        }

        // Assigned after the layout listener above is registered; the listener reads this field
        // only when layout happens, by which time it is set.
        mFamilyActivityRvActivityView = findViewById(R.id.familyActivity_rv_activityView)
        mFamilyActivityRvActivityView?.let {
            mLayoutManager = FixScrollToTopLinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = mLayoutManager
            mActivityAdapter.setFamilyActivityAdapter(object : FamilyActivityAdapter.IFamilyActivityAdapter {
                override fun onItemClick(entity: FamilyActivityEntity) {
                    mPresenter.onEnterRoomClick(entity)
                }

                override fun onAnchorAvatarClick(entity: BaseUserEntity) {
                    mPresenter.onAnchorAvatarClick(entity)
                }
            })
            it.adapter = mActivityAdapter
            // Property initializers run during construction, so this listener already exists when
            // initViews runs.
            it.addOnScrollListener(mScrollClickListener)
        }

        mFamilyRunningActivityClBottomLayout = findViewById(R.id.familyRunningActivity_cl_bottomLayout)
        // Clickable from the start; updateFreeApplyInThisWeek may later remove this listener.
        mFamilyRunningActivityVBottomBackground = findViewById<View>(R.id.familyRunningActivity_v_bottomBackground)?.also {
            it.setOnClickListener(mOnClickListener)
        }
        mFamilyRunningActivityTvBottomFreeApply = findViewById(R.id.familyRunningActivity_tv_bottomFreeApply)
        mFamilyRunningActivityTvBottomLeftTip = findViewById(R.id.familyRunningActivity_tv_bottomLeftTip)
        mFamilyRunningActivityTvBottomApplyRecord = findViewById<TextView>(R.id.familyRunningActivity_tv_bottomApplyRecord)?.also { it.setOnClickListener(mOnClickListener) }
    }

    override fun initData() {

    }

    override fun onReceivedDisplayLoadingInstructions() {
        super.onReceivedDisplayLoadingInstructions()
        // Resets the title to the plain string with no count; an empty string is the fallback if
        // resources are unavailable.
        mFamilyActivityDtvTitleView?.changeTitleText(mFamilyActivityDtvTitleView?.resources?.getString(R.string.family_activity_title) ?: "")
        // State 1 on the outer layout is used while loading; the success and failure callbacks
        // replace it with 3 and 2.
        mFamilyRunningActivitySflStateFrameLayout?.setState(1)
    }

    override fun onReceivedActivityListSuccess(calendars: List<FamilyCalendarEntity>, list: List<FamilyActivityEntity>) {
        mFamilyRunningActivitySflStateFrameLayout?.setState(3)
        mFamilyActivityDtvTitleView?.let {
            // For 5 activities the title becomes the title string, a space and "5"; for an empty
            // list it ends with the space only.
            val titleText = "${it.resources?.getString(R.string.family_activity_title)} ${if (list.isNotEmpty()) list.size.toString() else ""}"
            it.changeTitleText(titleText)
        }
        mCalendarAdapter.setData(calendars)
        mFamilyRunningActivitySflActivityStateFrameLayout?.let {
            if (list.isNotEmpty()) {
                mRequestSuccess = true
                it.setState(3)
                mActivityAdapter.setData(list)
                // Deferred with post so that the RecyclerView can lay out the new rows before
                // updateFloatingDate looks up their view holders.
                it.post { updateFloatingDate() }
            } else {
                // The empty list is still handed to the adapter so that rows from an earlier load
                // disappear, and both floating headers are cleared.
                mActivityAdapter.setData(list)
                mFloatingDateHolder1?.clearData()
                mFloatingDateHolder2?.clearData()
                it.setState(4)
                // The empty-state icon and text are looked up inside the activity state layout,
                // which shows them after setState(4).
                val iconView = it.findViewById<ImageView>(R.id.itemEmpty_iv_iconView)
                iconView?.setImageResource(R.drawable.public_new_empty)
                val textView = it.findViewById<TextView>(R.id.itemEmpty_tv_textView)
                textView?.let {
                    it.text = it.resources.getString(R.string.family_activity_empty_data)
                }
            }
        }
    }

    override fun onReceivedActivityListFail() {
        // Only the outer layout changes; the activity list keeps whatever it showed before.
        mFamilyRunningActivitySflStateFrameLayout?.setState(2)
    }

    /**
     * Example: isAmin true, level met and availableNum 2 gives the 9171f7 background, white text
     * and the "enable" tip formatted with 2. With availableNum 0, the button stays clickable but
     * is drawn with the 10b background and the "disable" tip.
     */
    override fun updateFreeApplyInThisWeek(isFamilyLevelRequired: Boolean, availableNum: Int, levelRequirement: Int, isAmin: Boolean) {
        if (isAmin) {
            mFamilyRunningActivityClBottomLayout?.visibility = View.VISIBLE
            mFamilyRunningActivityVBottomBackground?.visibility = View.VISIBLE
            mFamilyRunningActivityTvBottomFreeApply?.visibility = View.VISIBLE
            mFamilyRunningActivityTvBottomLeftTip?.visibility = View.VISIBLE
            mFamilyRunningActivityTvBottomApplyRecord?.visibility = View.VISIBLE
            if (isFamilyLevelRequired) {
                mFamilyRunningActivityVBottomBackground?.let {
                    // Stores the remaining count on the clickable background and re-attaches the
                    // click listener, which the level-locked branch may have removed earlier.
                    it.tag = availableNum
                    it.setOnClickListener(mOnClickListener)
                }
                if (availableNum > 0) {
                    mFamilyRunningActivityVBottomBackground?.setBackgroundResource(R.drawable.shape_half_circle_solid_9171f7_stroke_none)
                    mFamilyRunningActivityTvBottomFreeApply?.let {
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.design_white))
                    }
                    mFamilyRunningActivityTvBottomLeftTip?.let {
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.white_70))
                        it.text = CommonUtils.fromHtml(it.context, R.string.family_activity_left_free_num_this_week_enable, availableNum)
                    }
                } else {
                    mFamilyRunningActivityVBottomBackground?.setBackgroundResource(R.drawable.shape_half_circle_solid_design_10b_stroke_none)
                    mFamilyRunningActivityTvBottomFreeApply?.let {
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.design_70b))
                    }
                    mFamilyRunningActivityTvBottomLeftTip?.let {
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_70b_50))
                        it.text = CommonUtils.fromHtml(it.context, R.string.family_activity_left_free_num_this_week_disable, availableNum)
                    }
                }
            } else {
                // When the family level is not met, taps on the background are dropped, and the
                // tip shows the required level instead of a count.
                mFamilyRunningActivityVBottomBackground?.let {
                    it.setBackgroundResource(R.drawable.shape_half_circle_solid_design_10b_stroke_none)
                    it.setOnClickListener(null)
                }
                mFamilyRunningActivityTvBottomFreeApply?.let {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.design_70b))
                }
                mFamilyRunningActivityTvBottomLeftTip?.let {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_70b_50))
                    it.text = CommonUtils.fromHtml(it.context, R.string.family_activity_level_unlock, levelRequirement)
                }
            }
        } else {
            // Only the outer container is hidden; the children's visibility stays as set, and a
            // later admin call sets them visible again.
            mFamilyRunningActivityClBottomLayout?.visibility = View.GONE
        }
    }

    override fun onViewDestroyed() {
        // Stops scroll callbacks from reaching updateFloatingDate once the view is torn down.
        mFamilyActivityRvActivityView?.clearOnScrollListeners()
    }

    /**
     * Positions the two floating date headers from the first visible item and the one after it.
     * The second header is used only when the next item starts a new day and overlaps the first
     * header.
     */
    private fun updateFloatingDate() {
        // Nothing happens until initViews has created the layout manager and list.
        val layoutManager = this.mLayoutManager ?: return
        val recyclerView = this.mFamilyActivityRvActivityView ?: return
        // 当前滚动距离对应的position
        val dataPosition1 = layoutManager.findFirstVisibleItemPosition()
        // With an empty list or a position not yet laid out, no holder is found, the cast yields
        // null and the headers stay as they are.
        val viewHolder1 = recyclerView.findViewHolderForAdapterPosition(dataPosition1) as? FamilyActivityAdapter.ViewHolder
        val viewHolder2 = recyclerView.findViewHolderForAdapterPosition(dataPosition1 + 1) as? FamilyActivityAdapter.ViewHolder
        val floatingHolder1 = this.mFloatingDateHolder1 ?: return
        val floatingHolder2 = this.mFloatingDateHolder2
        if (viewHolder1 != null) {
            floatingHolder1.update(resources, viewHolder1.bindingFamilyActivity)
            // If the next item belongs to the same day, the first header stays at the top and the
            // second gets null data.
            if (viewHolder2 != null && viewHolder2.isSomeDayFirstActivity) {
                val bottom = layoutManager.getDecoratedBottom(viewHolder1.itemView)
                if (bottom < floatingHolder1.layout.bottom) {
                    // 这个和第一个悬浮的重合了
                    floatingHolder1.layout.translationY = (bottom - floatingHolder1.layout.height).toFloat()
                    if (floatingHolder2 != null) {
                        // 作为新的顶部显示在上面
                        val top = layoutManager.getDecoratedTop(viewHolder2.itemView)
                        // Continuing the example, a next-item top of 40 is not above 60, so the
                        // second header takes item two's data and sits at y = 40. A top above 60
                        // gives it null data at y = 0.
                        if (top > floatingHolder1.layout.height) {
                            floatingHolder2.update(resources, null)
                            floatingHolder2.layout.translationY = 0f
                        } else {
                            floatingHolder2.update(resources, viewHolder2.bindingFamilyActivity)
                            floatingHolder2.layout.translationY = top.toFloat()
                        }
                    }
                } else {
                    // The first item still reaches below the header, so no push-up is needed.
                    floatingHolder1.layout.translationY = 0f
                    floatingHolder2?.update(resources, null)
                }
            } else {
                floatingHolder1.layout.translationY = 0f
                floatingHolder2?.update(resources, null)
            }
        }
    }

    /**
     * Refreshes while scrolling and again when scrolling settles, so the final resting position is
     * always applied.
     */
    private val mScrollClickListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (mLayoutManager != null) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateFloatingDate()
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Horizontal-only movement is ignored, since the headers depend only on vertical
            // position.
            if (dy != 0) {
                updateFloatingDate()
            }
        }
    }

    /**
     * Routes taps from both bottom-bar views by view id to the matching presenter action.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.familyRunningActivity_tv_bottomApplyRecord -> {
                    mPresenter.onApplyRecordClick()
                }
                R.id.familyRunningActivity_v_bottomBackground -> {
                    mPresenter.onFreeApplyClick()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context, familyId: Int) {
            val intent = Intent(context, FamilyActivityActivity::class.java)
            // The family id is passed under the "family_id" extra key.
            intent.putExtra("family_id", familyId)
            context.startActivity(intent)

        }
    }
}
