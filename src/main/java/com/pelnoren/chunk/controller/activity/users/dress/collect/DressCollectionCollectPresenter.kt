/*
 * Drives a screen showing decoration collection progress for one type, for the current user or for
 * another user. The type and user id come from the launching intent. On creation the presenter
 * registers itself as the model's callback and sets the right-hand title. The first resume
 * triggers the request, and later resumes only ask the view to refresh its state. A successful
 * response fills the adapter, passes formatted points, the avatar and a reminder-clear signal to
 * the listener, and scrolls near the last unlocked entry. onIViewReceivedIntent must run before
 * onIViewCreated so that mType and mUserId are set when the title and the adapter flag are chosen.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collect

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.controller.adapter.dress.collect.DressCollectionCollectAdapter
import com.pelnoren.chunk.model.user.dress.DressDecorationBuffEntity
import com.pelnoren.party.R

//装饰收集进度展示界面实现
class DressCollectionCollectPresenter : DressCollectionCollectContract.IPresenter(), DressCollectionCollectContract.IModel.DressCollectionCollectCallback {

    /**
     * The value is computed on first access and cached even when it is null, so every later call
     * sees that same activity or that same null.
     */
    private val mActivity: FragmentActivity? by lazy {
        if (mView != null) {
            val fragment = mView!!.onProvideViewInstance()
            if (fragment != null) fragment.activity else null
        } else null
    }
    /**
     * Stays false until the first resume, which uses it to tell the initial load apart from
     * returning to the screen.
     */
    private var isInit = false
    private var mType = 0
    private val mAdapter: DressCollectionCollectAdapter by lazy { DressCollectionCollectAdapter() }
    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?
        get() = mAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?

    override val currentType: Int
        get() = mType

    private var mUserId: String? = ""


    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // getInt returns 0 when the "type" key is absent.
            val type = intent.extras?.getInt("type", 0)
            mType = type!!
            mUserId = intent.extras?.getString("userId")
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        if (mModel != null) mModel!!.setCallback(this)
        initRightTitleStr()
        // For a non-empty id that differs from the logged-in user's id, the adapter stops showing
        // "need new" markers.
        if (!TextUtils.isEmpty(mUserId) && mUserId != BaseUserConfig.ins().userId) {
            mAdapter.setShowNeedNew(false)
        }
    }

    /**
     * Set on the first non-null success and never reset, which lets later failures keep the loaded
     * data on screen.
     */
    private var isHasDataSuccess = false
    override fun onIViewResumed() {
        super.onIViewResumed()
        // After data has loaded once, coming back to the screen clears any "need new" markers
        // still shown.
        if (isHasDataSuccess && mAdapter.getShowNeedNew()) mAdapter.setShowNeedNew(false)
        if (isInit) {
            if (mView != null) mView!!.provideCurrentState()
        } else {
            isInit = true
            request()
        }
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        // The listener hears about reminder changes only after at least one successful load.
        if (isInit && isHasDataSuccess && mListener != null) mListener!!.onDressCollectionCollectRemindChanged(mType)
    }

    override fun request() {
        // Nothing is sent while the activity is missing or finishing; the loading indicator shown
        // here is hidden again in both callbacks.
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (mView != null) mView!!.showLoading(true)
            if (mModel != null) mModel!!.request(mActivity!!, mType, mUserId)
        }
    }

    private var mListener: DressCollectionCollectInterface? = null
    override fun setListener(mListener: DressCollectionCollectInterface?) {
        this.mListener = mListener
    }

    //初始化右标题文字
    private fun initRightTitleStr() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            val type = currentType
            // Types 5 and 6 have no right title, so the view is not called for them.
            when (type) {
                1 -> if (mView != null) mView!!.onDressCollectionCollectRightTitle(mActivity!!.getString(R.string.dress_collection_collect_song_room_audit_addition))
                2 -> if (mView != null) mView!!.onDressCollectionCollectRightTitle(mActivity!!.getString(R.string.dress_collection_collect_song_room_present_addition))
                0 -> if (mView != null) mView!!.onDressCollectionCollectRightTitle(mActivity!!.getString(R.string.dress_collection_collect_song_room_sing_addition))
                4 -> if (mView != null) mView!!.onDressCollectionCollectRightTitle(mActivity!!.getString(R.string.dress_collection_collect_song_room_receive_gifts_addition))
                3 -> if (mView != null) mView!!.onDressCollectionCollectRightTitle(mActivity!!.getString(R.string.dress_collection_collect_sign_in_addition))
            }
        }
    }

    //处理一些积分
    private fun dealStr(info: DressDecorationBuffEntity?) {
        // Every listener call below is skipped unless the activity is alive and both the listener
        // and info are present.
        if (mActivity != null && !mActivity!!.isFinishing && mListener != null && info != null) {
            var singIntegralLimit = ""
            var listenIntegralLimit = ""
            var singIntegral = ""
            var sendGiftIntegral = ""
            var listenIntegral = ""
            var signInIntegral = ""
            var receiveGiftCharm = ""
            // A value of -1 means "no value", and the string then stays empty; for example
            // integralLimit.sing = -1 gives an empty singIntegralLimit.
            if (info.integralLimit != null && info.integralLimit!!.sing != -1L) singIntegralLimit = NumberUtil.formatNumber(mActivity!!, info.integralLimit!!.sing)
            if (info.integralLimit != null && info.integralLimit!!.listen != -1L) listenIntegralLimit = NumberUtil.formatNumber(mActivity!!, info.integralLimit!!.listen)
            if (info.integral != null && info.integral!!.sing != -1L) singIntegral = NumberUtil.formatNumber(mActivity!!, info.integral!!.sing)
            if (info.integral != null && info.integral!!.sendGiftIntegral != -1L) sendGiftIntegral = NumberUtil.formatNumber(mActivity!!, info.integral!!.sendGiftIntegral)
            if (info.integral != null && info.integral!!.listen != -1L) listenIntegral = NumberUtil.formatNumber(mActivity!!, info.integral!!.listen)
            if (info.integral != null && info.integral!!.signInIntegral != -1L) signInIntegral = NumberUtil.formatNumber(mActivity!!, info.integral!!.signInIntegral)
            if (info.charm != null && info.charm!!.receiveGiftCharm != -1L) receiveGiftCharm = NumberUtil.formatNumber(mActivity!!, info.charm!!.receiveGiftCharm)
            //展示积分
            mListener!!.onDressCollectionCollectText(singIntegralLimit, listenIntegralLimit, singIntegral, sendGiftIntegral, listenIntegral, signInIntegral, receiveGiftCharm)
            //展示头像
            mListener!!.onDressCollectionCollectUserAvatar(if (info.user != null) info.user!!.portrait else null)
            //清理红点信息
            mListener!!.onDressCollectionCollectRemindClearData(mType)
        }
    }

    override fun onDressCollectionCollectSuccess(info: DressDecorationBuffEntity?) {
        if (mView != null) mView!!.showLoading(false)
        if (info != null) {
            isHasDataSuccess = true
            //处理积分信息等
            dealStr(info)
            // A null list and an empty list are handled alike: the adapter is cleared and the
            // empty state is shown.
            if (info.superpositions == null || info.superpositions!!.isEmpty()) {
                mAdapter.clearData()
                if (mView != null) mView!!.onDressCollectionCollectEmpty()
            } else {
                if (mView != null) mView!!.onDressCollectionCollectSuccess()
                val size = info.superpositions!!.size
                mAdapter.setData(info.superpositions)
                // Scans from the end for the highest unlocked index i and scrolls to i - 1 only
                // when i is at least 2. For example, with entries 0..3 unlocked out of 6, it
                // scrolls to 2; when only entries 0 or 1 are unlocked, it does not scroll.
                for (i in size - 1 downTo 0) {
                    if (info.superpositions!![i].isUnlock == 1 && i - 1 > 0) {
                        if (mView != null) mView!!.onAdapterScrollTo(i - 1)
                        break
                    }
                }
            }
        }
    }

    override fun onDressCollectionCollectFailure(errno: Int, msg: String?) {
        if (mView != null) mView!!.showLoading(false)
        // Once data has loaded, a later failed request only hides the loading indicator and leaves
        // the shown list in place.
        if (isHasDataSuccess) return
        if (mView != null) mView!!.onDressCollectionCollectFailure(errno, msg)
    }
}
