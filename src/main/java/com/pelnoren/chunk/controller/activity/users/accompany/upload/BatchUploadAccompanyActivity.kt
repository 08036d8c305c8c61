/*
 * Shows the batch upload screen for accompaniments and draws whatever the presenter reports: the
 * first list, status changes and removals of single items, the waiting count and estimated time,
 * and the final result. The items do not travel in the intent; open hands them to
 * BatchUploadDataTransform before the launch. While an upload runs, a stop button and a progress
 * subtitle are visible. When all uploads end, these are swapped for a success and failure summary
 * with a retry button, or for an empty page carrying the success count. Back presses, the empty
 * page and the three buttons are all forwarded to the presenter.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.accompany.upload.BatchUploadAccompanyAdapter
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.party.R

class BatchUploadAccompanyActivity : BaseMVPFrameActivity<BatchUploadAccompanyContract.IPresenter, BatchUploadAccompanyContract.IModel>(), BatchUploadAccompanyContract.IView {

    /**
     * View references are nullable and set only in initViews, and every later use goes through
     * safe calls.
     */
    private var llBackLayout: LinearLayout? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var tvStopUpload: BaseTextView? = null
    private var clUploadIngSubTitleView: ConstraintLayout? = null
    private var tvNeedUploadAccompanyNum: BaseTextView? = null
    private var tvNeedUploadAccompanyTime: BaseTextView? = null
    private var clUploadResultSubTitleView: ConstraintLayout? = null
    private var tvUploadSuccessNum: BaseTextView? = null
    private var tvUploadFailNum: BaseTextView? = null
    private var recyclerView: RecyclerView? = null
    private var batchUploadAccompanyAdapter: BatchUploadAccompanyAdapter? = null
    private var tvRetryUpload: BaseTextView? = null

    companion object {
        /**
         * The list is handed to BatchUploadDataTransform before the start. With a launcher, the
         * caller can receive a result back; otherwise a plain startActivity is used.
         */
        fun open(activity: Activity, accompanyList: List<AccompanyInfo>?, activityLauncher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(activity, BatchUploadAccompanyActivity::class.java)
            BatchUploadDataTransform.buildDataTransform(accompanyList)
            if (activityLauncher == null) {
                activity.startActivity(intent)
            } else {
                activityLauncher.launch(intent)
            }
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_batch_upload_import_accompany_layout)
        setKeepScreenOn()
        llBackLayout = findViewById(R.id.llBackLayout)
        tvStopUpload = findViewById(R.id.tvStopUpload)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        // Clicking the empty page acts like back, so the presenter decides how the screen is left.
        stateFrameLayout?.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.onBackPressed()
            }
        })

        clUploadIngSubTitleView = findViewById(R.id.clUploadIngSubTitleView)
        tvNeedUploadAccompanyNum = findViewById(R.id.tvNeedUploadAccompanyNum)
        tvNeedUploadAccompanyTime = findViewById(R.id.tvNeedUploadAccompanyTime)

        clUploadResultSubTitleView = findViewById(R.id.clUploadResultSubTitleView)
        tvUploadSuccessNum = findViewById(R.id.tvUploadSuccessNum)
        tvUploadFailNum = findViewById(R.id.tvUploadFailNum)

        recyclerView = findViewById(R.id.recyclerView)

        // The adapter is attached empty; rows arrive later through setData.
        batchUploadAccompanyAdapter = BatchUploadAccompanyAdapter(this)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@BatchUploadAccompanyActivity, RecyclerView.VERTICAL, false)
            adapter = batchUploadAccompanyAdapter

        }

        tvRetryUpload = findViewById(R.id.tvRetryUpload)

        setListener()
    }

    private fun setListener() {
        // All three clicks share one listener that dispatches on the view id.
        llBackLayout?.setOnClickListener(mOnBaseClickListener)
        tvStopUpload?.setOnClickListener(mOnBaseClickListener)
        tvRetryUpload?.setOnClickListener(mOnBaseClickListener)
    }


    override fun providePresenter(): BatchUploadAccompanyContract.IPresenter {
        return BatchUploadAccompanyPresenter()
    }

    override fun provideModel(): BatchUploadAccompanyContract.IModel {
        return BatchUploadAccompanyModel()
    }

    /**
     * super is not called, so leaving the screen is entirely up to the presenter.
     */
    override fun onBackPressed() {
        mPresenter.onBackPressed()
    }

    override fun onReceiveImportAccompanyData(accompanyInfoList: List<AccompanyInfo?>?) {
        // A null or empty list shows the empty page and leaves the adapter untouched.
        if (CollectionUtils.isEmpty(accompanyInfoList)) {
            // empty state
            stateFrameLayout?.setState(4)
        } else {
            // content state
            stateFrameLayout?.setState(3)
            batchUploadAccompanyAdapter?.setData(accompanyInfoList)
        }
    }

    override fun onReceivedAllUploadResult(successCount: Int?, failCount: Int, uploadFailedAccompany: List<AccompanyInfo?>?) {
        // The in-progress controls are hidden in both outcomes.
        tvStopUpload?.visibility = View.GONE
        clUploadIngSubTitleView?.visibility = View.GONE
        // When there are failures, the summary and the retry button appear, and the list is cut
        // down to only the failed items.
        if (failCount > 0) {
            clUploadResultSubTitleView?.visibility = View.VISIBLE
            tvUploadSuccessNum?.text = getString(R.string.accompany_batch_upload_success_num, successCount)
            tvUploadFailNum?.text = getString(R.string.accompany_batch_upload_fail_num, failCount)
            tvRetryUpload?.visibility = View.VISIBLE

            batchUploadAccompanyAdapter?.setData(uploadFailedAccompany)
        } else {
            // empty state
            stateFrameLayout?.setState(4)
            // When nothing failed, the empty page's own text view is reused to show the success
            // count as HTML text.
            stateFrameLayout?.findViewById<BaseTextView>(R.id.tvEmptyView)?.text = CommonUtils.fromHtml(this, R.string.accompany_batch_upload_is_ok_empty_hint, successCount)
        }
    }

    override fun initData() {
    }

    override fun onReceivedUploadStatusChange(uploadInfo: AccompanyInfo?) {
        // The item is passed straight to the adapter, which updates that item's upload status.
        batchUploadAccompanyAdapter?.refreshUploadStatus(uploadInfo)
    }

    /**
     * This undoes the result layout: the summary and retry button are hidden, and the stop button
     * and progress subtitle are shown again.
     */
    override fun onReceiveRefreshUploadIngUI() {
        clUploadResultSubTitleView?.visibility = View.GONE
        tvRetryUpload?.visibility = View.GONE

        tvStopUpload?.visibility = View.VISIBLE
        clUploadIngSubTitleView?.visibility = View.VISIBLE

    }

    override fun onReceiveUploadWaitingCountTitle(uploadWaitIngNum: Int) {
        tvNeedUploadAccompanyNum?.text = getString(R.string.accompany_need_upload_num, uploadWaitIngNum)
    }

    /**
     * needTime is read as minutes. A negative value means no upload speed is known yet, a value
     * under 60 is shown in minutes, and anything else is shown as whole hours by integer division,
     * so 125 shows as 2.
     */
    override fun onReceiveUploadWaitingTimeTitle(needTime: Int) {
        if (needTime < 0) {
            tvNeedUploadAccompanyTime?.text = getString(R.string.accompany_need_upload_time_not_get_upload_speed)
        } else if (needTime < 60) {
            tvNeedUploadAccompanyTime?.text = getString(R.string.accompany_need_upload_time_mins, needTime)
        } else {
            tvNeedUploadAccompanyTime?.text = getString(R.string.accompany_need_upload_time_hrs, (needTime / 60))
        }
    }

    override fun onReceiveRemoveData(uploadInfo: AccompanyInfo?) {
        // Removes the given item from the adapter's list.
        batchUploadAccompanyAdapter?.delete(uploadInfo)
    }

    /**
     * The listener is set up when the instance is built, so it already exists when initViews calls
     * setListener.
     */
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // This goes through onBackPressed, so the back layout and the system back key
                // share the same presenter path.
                R.id.llBackLayout -> onBackPressed()
                R.id.tvStopUpload -> mPresenter.stopUpload()
                R.id.tvRetryUpload -> mPresenter.retryBatchUpload()
            }
        }
    }
}
