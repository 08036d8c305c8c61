/*
 * Shows the imported accompaniments for multi-selection and batch upload, acting as the view of an
 * MVP trio with the presenter and the model declared alongside. Clicks on select-all, upload and
 * sort go to the presenter, which calls back through the IView methods to build the adapter, fill
 * the list, refresh the selection summary and reorder items. The adapter exists only after
 * onReceiveInitAdapter, so data pushed before that call is dropped by the null-safe calls. A
 * result launcher is handed to the presenter for the upload step; once notifyCanFinish has set the
 * flag, the next result closes this screen instead of asking the presenter to re-upload.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.adapter.accompany.upload.BatchSelectAccompanyAdapter
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.party.R

class BatchSelectAccompanyActivity : BaseMVPFrameActivity<BatchSelectAccompanyContract.IPresenter, BatchSelectAccompanyContract.IModel>(), BatchSelectAccompanyContract.IView {
    private var tvBatchUpload: BaseTextView? = null
    private var llSelectAll: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var stateFrameLayout: StateFrameLayout? = null
    private var tvAccompanyNum: BaseTextView? = null
    private var tvSelectNum: BaseTextView? = null
    private var imgSelect: ImageView? = null
    private var rlBottomView: RelativeLayout? = null
    private var tvSort: BaseTextView? = null
    private var topView: TopView? = null
    private var accompanySelectAdapter: BatchSelectAccompanyAdapter? = null

    /**
     * One listener is shared by the three clickable views and dispatches by view id to the
     * presenter; the upload branch passes the adapter's current selection, which is null while the
     * adapter is not yet built.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.llSelectAll -> mPresenter.selectAll()
                R.id.tvBatchUpload -> mPresenter.batchUpload(accompanySelectAdapter?.getSelectedList(), mStartActivityLauncher)
                R.id.tvSort -> mPresenter.sortAccompany()
                else -> {}
            }
        }
    }

    /**
     * Set only by notifyCanFinish and read when a launched screen returns, to choose between
     * finishing and re-uploading.
     */
    private var isFinish = false

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. RESULT_OK maps to reUploadAccompany(true); any other code,
     * including a cancel, maps to false.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (!isFinish) {
                if (it.resultCode == Activity.RESULT_OK) {
                    mPresenter.reUploadAccompany(true)
                } else {
                    mPresenter.reUploadAccompany(false)
                }
            } else {
                finish()
            }
        }

    /**
     * Views are looked up only after setContentView inflates the layout, and listeners are
     * attached last so every field is already bound.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_batch_select_import_accompany_layout)
        topView = findViewById(R.id.topView)
        topView?.initCommonTop(R.string.accompany_batch_upload)
        topView?.showBottomLine(false)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        tvSort = findViewById(R.id.tvSort)
        recyclerView = findViewById(R.id.recyclerView)
        rlBottomView = findViewById(R.id.rlBottomView)
        llSelectAll = findViewById(R.id.llSelectAll)
        imgSelect = findViewById(R.id.imgSelect)
        tvSelectNum = findViewById(R.id.tvSelectNum)
        tvAccompanyNum = findViewById(R.id.tvAccompanyNum)
        tvBatchUpload = findViewById(R.id.tvBatchUpload)
        setListener()
    }

    override fun initData() {

    }

    override fun providePresenter(): BatchSelectAccompanyContract.IPresenter = BatchSelectAccompanyPresenter()

    override fun provideModel(): BatchSelectAccompanyContract.IModel = BatchSelectAccompanyModel()

    private fun setListener() {
        tvSort?.setOnClickListener(mOnBaseClickListener)
        llSelectAll?.setOnClickListener(mOnBaseClickListener)
        tvBatchUpload?.setOnClickListener(mOnBaseClickListener)
    }

    /**
     * The presenter supplies the operation mode; each single toggle is forwarded with that item's
     * size so the presenter can keep running selection totals.
     */
    override fun onReceiveInitAdapter(accompanyOperateEnum: AccompanyOperateEnum) {
        accompanySelectAdapter = BatchSelectAccompanyAdapter(this, accompanyOperateEnum)
        accompanySelectAdapter?.setSelectListener { selected, singleSelectSize ->
            mPresenter.onSelectSingle(selected, singleSelectSize)
        }

        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = accompanySelectAdapter
    }

    /**
     * A null or empty list switches the state layout to state 4; otherwise state 3 is shown with
     * the list. If the plural lookup throws IllegalStateException, the count text is set to null.
     * The summary is reset to zero items and a zero size because a new data set starts with
     * nothing selected.
     */
    override fun onReceiveImportAccompanyData(accompanyInfoList: List<AccompanyInfo>?) {
        if (CollectionUtils.isEmpty(accompanyInfoList)) {
            stateFrameLayout?.setState(4)
        } else {
            stateFrameLayout?.setState(3)
            val size = accompanyInfoList?.size ?: 0
            var total: String? = null
            try {
                total = resources.getQuantityString(R.plurals.local_song_num, size, size)
            } catch (e: IllegalStateException) {
            }
            tvAccompanyNum?.text = total
            accompanySelectAdapter?.setData(accompanyInfoList)
            tvSelectNum?.text = getString(R.string.accompany_edit_select_song, 0, NumberUtil.fileSizeFormat2(0L))
        }
    }

    /**
     * Only a select-all click pushes the flag down to the adapter; a single toggle has already
     * changed the adapter, so only the summary, the checkbox image and the upload button are
     * refreshed. For example, selectCount 0 styles the button as inactive and any count above 0
     * styles it as active.
     */
    override fun onReceivedShowSelectView(isFromClickSelectAll: Boolean, isAllSelected: Boolean, selectCount: Int, size: String) {
        imgSelect?.setImageResource(if (isAllSelected) R.drawable.checkbox_circle_selected else R.drawable.checkbox_circle_default)
        tvSelectNum?.text = getString(R.string.accompany_edit_select_song, selectCount, size)
        refreshUploadView(selectCount > 0)
        if (isFromClickSelectAll) {
            accompanySelectAdapter?.setSelectedAll(isAllSelected)
        }
    }

    /**
     * Only the look of the button changes here; clicks on it still reach the presenter whatever
     * the selection.
     */
    private fun refreshUploadView(hasAnyAccompanySelected: Boolean) {
        if (hasAnyAccompanySelected) {
            tvBatchUpload?.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_17_5dp)
            tvBatchUpload?.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            tvBatchUpload?.setBackgroundResource(R.drawable.shape_solid_e2e2e2_stroke_none_radius_17_5dp)
            tvBatchUpload?.setTextColor(ContextCompat.getColor(this, R.color.color_60646b_50))
        }
    }

    /**
     * Lets the presenter read the selection; returns null before the adapter exists.
     */
    override fun provideSelectDataList(): MutableList<AccompanyInfo>? = accompanySelectAdapter?.getSelectedList()

    override fun provideLauncher(): ActivityResultLauncher<Intent>? = mStartActivityLauncher

    /**
     * Only the flag is set; the screen closes when the next launched screen returns.
     */
    override fun notifyCanFinish() {
        isFinish = true
    }

    /**
     * The adapter reorders its own items with the comparator the presenter chooses.
     */
    override fun onReceivedSortAccompany(accompanyComparator: Comparator<AccompanyInfo>) {
        accompanySelectAdapter?.sortAccompany(accompanyComparator)
    }
}
