/*
 * Shows the user's collected moods in a two-column grid, with a browsing mode and an edit mode for
 * removing collections in bulk. The presenter owns the adapter and does the fetching and deleting.
 * Results come back through the IView callbacks, and the adapter reports taps and checkbox changes
 * through ICollectedSelectListener. mSelectFeedIdArray is the shared queue of feed ids to drop
 * from the adapter: selection callbacks, confirm dialogs and the detail-screen result add to it,
 * and mCancelMoodDataSuccess removes those ids from the adapter and empties it. isShowBottomView
 * is true while browsing and false while editing, and it decides whether mLeftTv shows the
 * collected total or the selected count.
 */
package com.pelnoren.chunk.controller.activity.users.moodcollection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.PelnoRenActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.party.R

class UserMoodCollectionActivity : BaseMVPFrameActivity<UserMoodCollectionContract.IPresenter, UserMoodCollectionContract.IModel>(), UserMoodCollectionContract.IView, UserMoodCollectionAdapter.ICollectedSelectListener {
    /**
     * In edit mode the list's bottom padding is set to three times this pixel value, so the last
     * row can sit above the visible bottom bar.
     */
    private val dp19 = DipPxConversion.dip2px(19f)
    private var mLeftTv: BaseTextView? = null
    private var mRightTv: BaseTextView? = null
    private var mLlSelectAll: View? = null
    private var mMoodCollectHead: View? = null
    private var mLayoutManager: GridLayoutManager? = null
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var mTopView: TopView? = null
    private var mStateFrameLayout: StateFrameLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mImgSelect: ImageView? = null
    private var mRlBottomView: View? = null
    private var mCancelCollect: View? = null
    /**
     * Mirrors the select-all icon; setChecked is the only writer, so the flag and the icon always
     * change together.
     */
    private var isChecked = false
    /**
     * True while browsing: the bottom bar is gone and an item tap opens its detail screen. False
     * while editing: the bar is visible and taps only update the selection count. Starting true
     * opens the screen in browsing mode.
     */
    private var isShowBottomView = true
    /**
     * Collected total last reported by the server, shown in mLeftTv while browsing; lowered by one
     * locally when the detail screen returns a zero collect state.
     */
    private var currentCollectedNum = 0
    /**
     * A list, not a set, so the single-item selection callback checks contains before adding to
     * avoid duplicate ids.
     */
    private val mSelectFeedIdArray: MutableList<String> = ArrayList()
    override fun providePresenter(): UserMoodCollectionContract.IPresenter {
        return UserMoodCollectionPresenter()
    }

    override fun provideModel(): UserMoodCollectionContract.IModel {
        return UserMoodCollectionModel(this)
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.user_works_collection_activity)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        mTopView = findViewById(R.id.worksCollection_topView)
        mTopView?.initCommonTop(R.string.user_works_collection)
        mLeftTv = findViewById(R.id.worksCollection_left_tv)
        mRightTv = findViewById(R.id.worksCollection_right_tv)
        mMoodCollectHead = findViewById(R.id.worksCollection_head)
        mRightTv?.text = getString(R.string.user_works_collection_edit)
        mRightTv?.setOnClickListener(clickListener)
        mStateFrameLayout = findViewById(R.id.worksCollection_stateFrameLayout)
        mRecyclerView = findViewById(R.id.worksCollection_rv)
        mRecyclerView?.let {
            // Two spans, vertical; the manager is also kept in mLayoutManager so edit mode can ask
            // which item is the last completely visible one.
            it.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false).also { manager ->
                mLayoutManager = manager
            }
            // The adapter belongs to the presenter, so data the presenter loads shows up in this
            // grid; registering the activity routes item taps and checkbox changes to the
            // onSelected and onMoodInfo callbacks below.
            val adapter = mPresenter.adapter
            it.adapter = adapter
            adapter.setListener(this@UserMoodCollectionActivity)
        }
        mStateFrameLayout?.apply {
            // The first fetch starts in state 1, and the retry handler goes back to that state
            // before fetching again with no page argument.
            setState(1)
            resetOnRetryListener {
                setState(1)
                mPresenter.getCollectMoodData()
            }
        }
        mImgSelect = findViewById(R.id.imgSelect)
        mRlBottomView = findViewById(R.id.rlBottomView)
        mRlBottomView?.setOnClickListener(clickListener)
        mLlSelectAll = findViewById(R.id.llSelectAll)
        mCancelCollect = findViewById(R.id.cancelCollect)
        mLlSelectAll?.setOnClickListener(clickListener)
        mCancelCollect?.setOnClickListener(clickListener)
    }

    override fun initData() {
        // Starts the first fetch; the outcome arrives in moodDataSuccess, moodDataEmpty or
        // moodDataFiled.
        mPresenter.getCollectMoodData()
    }

    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.llSelectAll -> {
                        // The icon is flipped first so the adapter receives the new isChecked
                        // value, not the old one.
                        setChecked(!isChecked)
                        mPresenter.adapter.setSelectedAll(isChecked)
                    }
                    R.id.cancelCollect -> {
                        cancelCollect()
                    }
                    R.id.worksCollection_right_tv -> {
                        // Entering edit mode: shows the bar, shows zero selected, shows
                        // checkboxes, empties the queue left over from an earlier session and
                        // clears the select-all icon.
                        if (isShowBottomView) {
                            isShowBottomView = false
                            mRightTv?.text = getString(R.string.user_works_collection_cancel)
                            mRlBottomView?.visibility = View.VISIBLE
                            updateSelectTv(0)
                            mPresenter.adapter.isShowCheckBoxVis(true)
                            if (mSelectFeedIdArray.size > 0) {
                                mSelectFeedIdArray.clear()
                            }
                            setChecked(false)
                            mRecyclerView?.let {
                                //列表总条数
                                val count = it.adapter?.itemCount ?: 0
                                //最后一条是否完全可见
                                val scrolling = count - 1 == (mLayoutManager?.findLastCompletelyVisibleItemPosition()
                                        ?: -1)
                                //列表底部留空到footer添加一定的高度
                                it.setPadding(
                                    it.paddingLeft, it.paddingTop, it.paddingRight,
                                    3 * dp19
                                )
                                // Only when the last item was fully visible before the padding
                                // grew, e.g. 10 items with index 9 fully visible: the list then
                                // scrolls to 9 so that row is not hidden behind the bar.
                                if (scrolling) {
                                    //滑动列表到底部
                                    mLayoutManager?.scrollToPosition(count - 1)
                                }
                            }
                        } else {
                            // Leaving edit mode restores the collected total in mLeftTv, hides
                            // checkboxes, deselects every item and removes the extra padding;
                            // mSelectFeedIdArray is emptied only when edit mode is entered again.
                            mRlBottomView?.visibility = View.GONE
                            isShowBottomView = true
                            mRightTv?.text = getString(R.string.user_works_collection_edit)
                            mLeftTv?.text = getString(R.string.user_mood_collect_cancel_posts, currentCollectedNum)
                            mPresenter.adapter.isShowCheckBoxVis(false)
                            mPresenter.adapter.setSelectedAll(false)
                            mRecyclerView?.let {
                                //列表底部留空到footer取消一定的高度
                                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Updates only the flag and the icon; the adapter's selection is set separately by callers.
     */
    private fun setChecked(checked: Boolean) {
        isChecked = checked
        if (isChecked) {
            mImgSelect?.setImageResource(R.drawable.public_mood_collection_selected)
        } else {
            mImgSelect?.setImageResource(R.drawable.public_mood_collection_unselected_all)
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which AndroidX
     * requires. A zero collect state with a non-empty mood_id queues that id, lowers the total
     * (e.g. 5 to 4) and reuses mCancelMoodDataSuccess to drop the item from the grid.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data ?: return@registerForActivityResult
            val moodId = data.getStringExtra("mood_id")
            val number = data.getIntExtra("mood_collect_state ", 0)
            if (number == 0 && !TextUtils.isEmpty(moodId)) {
                mSelectFeedIdArray.add(moodId!!)
                currentCollectedNum--
                if (isShowBottomView) {
                    mLeftTv?.text = getString(R.string.user_mood_collect_cancel_posts,
                            currentCollectedNum)
                }
                mCancelMoodDataSuccess(currentCollectedNum)
            }
        }
    }

    /**
     * In edit mode the select-all icon is re-evaluated because a new page changes itemCount, e.g.
     * 3 of 3 selected becomes 3 of 6 and the icon turns off.
     */
    override fun moodDataSuccess(collectedNum: Int, arrayListSize: Int) {
        mMoodCollectHead?.visibility = View.VISIBLE
        currentCollectedNum = collectedNum
        if (isShowBottomView) {
            mLeftTv?.text = getString(R.string.user_mood_collect_cancel_posts,
                    collectedNum)
        } else {
            refreshState()
            updateSelectTv(mSelectFeedIdArray.size)
        }
        mStateFrameLayout?.setState(3)
        // The flag passed is whether this page returned any items.
        mPresenter.adapter.setLoadMoreCompleted(arrayListSize > 0)
    }

    /**
     * Only errors that ErrorCodeConfig.hasBaseNetError accepts change the list state: items
     * already shown keep state 3, an empty list gets state 2. Other errors leave the state
     * unchanged, and the header is hidden in every case.
     */
    override fun moodDataFiled(errno: Int, msg: String) {
        if (ErrorCodeConfig.hasBaseNetError(errno)) {
            //没网络加载完成
            mPresenter.adapter.setLoadMoreCompleted(true)
            if (mPresenter.adapter.getDataSize() > 0) {
                mStateFrameLayout?.setState(3)
            } else {
                //loadingError
                mStateFrameLayout?.setState(2)
            }

        }
        mMoodCollectHead?.visibility = View.GONE
    }

    /**
     * An empty later page keeps the existing items on screen. With no items at all, state 4 is
     * shown and its goto button opens PelnoRenActivity with tab_type 2, then finishes this screen.
     */
    override fun moodDataEmpty() {
        if (mPresenter.adapter.getDataSize() > 0) {
            mStateFrameLayout?.setState(3)
        } else {
            mMoodCollectHead?.visibility = View.GONE
            mStateFrameLayout?.setState(4)
            mStateFrameLayout?.emptyView?.findViewById<View>(R.id.user_mood_collect_goto)?.setOnClickListener {
                val intent = Intent(this, PelnoRenActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("tab_type", 2)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            }
        }
        mPresenter.adapter.setLoadMoreCompleted(false)
    }

    /**
     * Called after a server deletion succeeds and from the detail-screen result; in edit mode the
     * selected count is reset to zero because every queued id is about to be removed.
     */
    override fun mCancelMoodDataSuccess(collectedNum: Int) {
        if (isShowBottomView) {
            mLeftTv?.text = getString(R.string.user_mood_collect_cancel_posts, collectedNum)
        } else {
            updateSelectTv(0)
        }
        currentCollectedNum = collectedNum
        val adapter = mPresenter.adapter
        // Must be computed before the removals below shrink itemCount, e.g. 4 items with 4 queued
        // ids gives true.
        val all = mSelectFeedIdArray.size == adapter.itemCount
        for (feedId in mSelectFeedIdArray) {
            adapter.remove(feedId)
        }
        if (all) {
            //全部移除时重置加载更多状态
            adapter.setLoadMoreCompleted(false)
        }
        mSelectFeedIdArray.clear()
        // If the page is empty but the server still reports collected items, page 0 is fetched
        // again. If both are 0, the empty state is shown with a link to tab 2 of PelnoRenActivity.
        if (adapter.itemCount == 0 && collectedNum > 0) {
            //如果已经全部删除，刷新数据
            mPresenter.getCollectMoodData(0)
            // Forced off because the list and the queue are both empty now, and refreshState's
            // size comparison (0 == 0) would otherwise report select-all.
            setChecked(false)
        } else if (adapter.itemCount == 0 && collectedNum == 0) {
            // The header and bottom bar are hidden too, and the same goto button as in
            // moodDataEmpty is wired to the empty view.
            mStateFrameLayout?.let {
                mMoodCollectHead?.visibility = View.GONE
                mRlBottomView?.visibility = View.GONE
                it.setState(4)
                it.emptyView?.findViewById<View>(R.id.user_mood_collect_goto)?.setOnClickListener {
                    val intent = Intent(this, PelnoRenActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("tab_type", 2)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                }
            }

        }
    }

    /**
     * Only a non-empty server message is shown; the queued ids in mSelectFeedIdArray are left
     * untouched here.
     */
    override fun mCancelMoodDataFailed(errno: Int, msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg)
        }
    }

    override fun onReceivedLoadingStatus(showLoading: Boolean) {
        // Mirrors the presenter's loading flag onto the pull-to-refresh spinner.
        swipeRefreshSmartMoreLayout?.isRefreshing = showLoading
    }

    /**
     * Replaces the whole queue with the adapter's list of selected ids; in edit mode the icon then
     * follows the adapter's selectedAll value and the selected count is updated.
     */
    override fun onSelected(selectedAll: Boolean, feedIdAllArray: MutableList<String>) {
        mSelectFeedIdArray.clear()
        mSelectFeedIdArray.addAll(feedIdAllArray)
        refreshState()
        if (!isShowBottomView) {
            setChecked(selectedAll)
            updateSelectTv(mSelectFeedIdArray.size)
        }
    }

    /**
     * Keeps the queue in step with one checkbox. While browsing, the same tap opens the detail
     * screen through mStartActivityLauncher, whose result may remove the item.
     */
    override fun onSelected(info: UserMoodCollectionAdapter.SelectDataInfo, feedId: String, isCheck: Boolean) {
        val hasFeedId = mSelectFeedIdArray.contains(feedId)
        if (isCheck) {
            if (!hasFeedId) {
                //之前没选中
                mSelectFeedIdArray.add(feedId)
            }
        } else {
            if (hasFeedId) {
                //选中了，反选的时候把数据删除
                mSelectFeedIdArray.remove(feedId)
            }
        }
        refreshState()
        if (isShowBottomView) {
            //正常状态下进入详情
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(this@UserMoodCollectionActivity,
                    feedId, MoodDetailV2Type.FROM_COLLECT, null, mStartActivityLauncher)
        } else {
            updateSelectTv(mSelectFeedIdArray.size)
        }
    }

    /**
     * For an item whose detail cannot be opened, the id is queued before the dialog, so confirming
     * leads through deleteMoodCollect to mCancelMoodDataSuccess, which drops it; the negative
     * button removes it from the queue. The flags are checked in order and the first one equal to
     * 1 wins, e.g. isDelete and isForbidden both 1 give the deletion message.
     */
    override fun onMoodInfo(info: UserMoodCollectEntity) {
        mSelectFeedIdArray.add(info.feedId)
        var msg = ""
        if (1 == info.isInAuthorBlacklist) {
            //黑名单
            msg = getString(R.string.user_mood_collect_state_dialog_privacy)
        } else if (1 == info.isAuthorRemoved) {
            //已注销
            msg = getString(R.string.user_mood_collect_state_dialog_mood_cancellation)
        } else if (1 == info.isDelete) {
            //已删除
            msg = getString(R.string.user_mood_collect_state_dialog_mood_delect)
        } else if (1 == info.isUnableToVisit) {
            //不可见
            msg = getString(R.string.user_mood_collect_state_dialog_mood_missing)
        } else if (1 == info.isForbidden) {
            //被禁用
            msg = getString(R.string.user_mood_collect_state_dialog_mood_disable)
        } else if (1 == info.hasOtherError) {
            msg = getString(R.string.user_mood_collect_state_dialog_mood_missing)
        }
        DialogHint.make(DialogConfig.Type.Cancelable, this@UserMoodCollectionActivity, msg, R.string.yes, {
            mPresenter.deleteMoodCollect(info.feedId)
        }, R.string.no) {
            mSelectFeedIdArray.remove(info.feedId)
        }.show()
    }

    /**
     * Same queue-then-confirm pattern as onMoodInfo, with a general removal prompt.
     */
    override fun onLongClickMoodInfo(info: UserMoodCollectEntity, position: Int) {
        mSelectFeedIdArray.add(info.feedId)
        DialogHint.make(DialogConfig.Type.Cancelable, this@UserMoodCollectionActivity, getString(R.string.user_mood_collect_cancel_dialog_adapter),
                R.string.confirm, {
            mPresenter.deleteMoodCollect(info.feedId)
        }, R.string.cancel) {
            mSelectFeedIdArray.remove(info.feedId)
        }.show()
    }

    /**
     * 获取选中的数据，调用删除的接口删除id的数据
     */
    private fun cancelCollect() {
        // Reads the selection from the adapter rather than from mSelectFeedIdArray; the dialog
        // text shows selectedList.size.
        val selectedList = mPresenter.adapter.getSelectedList()
        if (CollectionUtils.isEmpty(selectedList)) {
            ToastUtils.showText(R.string.user_mood_collect_no_selections)
        } else {
            // Slots stay null for entities without a feedId, so the array always has one slot per
            // selected entity.
            val feedIdArray = arrayOfNulls<String>(selectedList.size)
            for ((index, entity) in selectedList.withIndex()) {
                entity?.feedId?.let {
                    feedIdArray[index] = it
                }
            }
            DialogHint.make(DialogConfig.Type.Cancelable, this@UserMoodCollectionActivity,
                    getString(R.string.user_mood_collect_cancel_dialog, selectedList.size),
                    R.string.confirm, {
                mPresenter.deleteMoodCollect(*feedIdArray)
            }, R.string.cancel, null).show()
        }
    }

    /**
     * 更新选择的条目数TextView
     * @param number
     */
    private fun updateSelectTv(number: Int) {
        // The quantity is raised to at least 1 when choosing the plural form while the real number
        // is still formatted, e.g. 0 selected uses the form for 1 but prints 0.
        mLeftTv?.text = resources.getQuantityString(R.plurals.record_selected_num,
                number.coerceAtLeast(1), number)
    }

    /**
     * 更新全选状态,选中数量等于adapter Item数量时为全选
     */
    private fun refreshState() {
        // Select-all means equal counts, e.g. 6 queued ids and 6 adapter items gives true; an
        // empty list with an empty queue also gives true.
        if (mSelectFeedIdArray.size == mPresenter.adapter.itemCount) {
            setChecked(true)
        } else {
            setChecked(false)
        }
    }
}
