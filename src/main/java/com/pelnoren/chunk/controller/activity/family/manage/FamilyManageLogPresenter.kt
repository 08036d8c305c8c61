/*
 * Connects the log fragment to the model. It reads the family id and target from the intent and
 * loads the first page on the first resume. Later pages load through loadMore. Model results are
 * turned into view calls. A "refreshing" flag is also published as a fragment result on the
 * activity's FragmentManager, but only while the view is resumed.
 */
package com.pelnoren.chunk.controller.activity.family.manage

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.family.manage.FamilyManageLogContract.IModel.IManageLogCallback
import com.pelnoren.chunk.model.family.manage.ManageLogEntity

class FamilyManageLogPresenter : FamilyManageLogContract.IPresenter(), IManageLogCallback {
    private var mFamilyId: String? = null

    private var mTarget: String? = null

    /**
     * Ensures the automatic first load happens once; later resumes only republish the refresh
     * flag.
     */
    private var isInit: Boolean = false

    /**
     * Gates notifyRefreshState, so fragment results are sent only between resume and pause.
     */
    private var currentPagerResume: Boolean = false
    private var currentRefreshing: Boolean = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        mFamilyId = intent?.getStringExtra("family_id")
        mTarget = intent?.getStringExtra("family_target")
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback has to be registered here, before the first resume triggers retry, or the
        // results would be lost.
        mModel.setCallback(this)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()

        // Set before notifying, so that returning to the page republishes whatever refresh state
        // is current.
        currentPagerResume = true
        notifyRefreshState()
        if (!isInit) {
            isInit = true
            retry()
        }
    }

    override fun retry() {
        val fragmentActivity: FragmentActivity? = mView.provideFragmentAct()
        if (fragmentActivity != null) {
            if (mView != null) {
                mView.onReceivedFamilyManageLogLoading()
            }
            // An offset of 0 tells the model this is the first page, so the response replaces the
            // adapter data.
            mModel.requestFamilyManageLog(fragmentActivity, mFamilyId, mTarget, 0L)
        }
        currentRefreshing = true
        notifyRefreshState()
    }

    /**
     * Unlike retry, this shows no loading state and leaves the refresh flag unchanged.
     */
    override fun loadMore(offsetTime: Long) {
        val fragmentActivity: FragmentActivity? = mView.provideFragmentAct()
        if (fragmentActivity != null) {
            mModel.requestFamilyManageLog(fragmentActivity, mFamilyId, mTarget, offsetTime)
        }
    }

    override fun onRequestFamilyManageLogSuccess(isFirst: Boolean, list: List<ManageLogEntity>?) {
        // Only an empty first page counts as empty. An empty later page goes through the data path
        // and is appended as nothing.
        if (isFirst && CollectionUtils.isEmpty(list)) {
            mView.onReceivedFamilyManageLogEmpty()
        } else {
            mView.onReceivedFamilyManageLogData(isFirst, list)
            mView.onReceivedFamilyManageLogSuccess()
        }

        currentRefreshing = false
        notifyRefreshState()
    }

    override fun onRequestFamilyManageLogFailed(errno: Int, errMsg: String?) {
        mView.onReceivedFamilyManageLogFailed(errno, errMsg)
        currentRefreshing = false
        notifyRefreshState()
    }

    /**
     * For example, a resumed retry publishes true and the response later publishes false. If the
     * page is paused in between, the false is skipped until onIViewResumed republishes the current
     * value.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) return
        val fragmentActivity: FragmentActivity? = mView.provideFragmentAct()
        if (fragmentActivity != null) {
            val fragmentManager: FragmentManager? = fragmentActivity.getSupportFragmentManager()
            if (fragmentManager != null) {
                val result: Bundle = Bundle()
                result.putBoolean("result_key", currentRefreshing)
                fragmentManager.setFragmentResult("request_key", result)
            }
        }
    }
}
