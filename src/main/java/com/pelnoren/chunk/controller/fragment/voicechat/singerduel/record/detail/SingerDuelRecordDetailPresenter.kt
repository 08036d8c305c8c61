/*
 * Coordinates the record detail page: on first resume it requests page one, routes model results
 * to the view's state and list methods, and reports its refreshing flag to the parent fragment as
 * a fragment result. The flags are changed by view lifecycle calls and model callbacks.
 * notifyRefreshState sends nothing while the page is paused.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.detail

import android.os.Bundle

import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelCounterEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelUserRecordEntity

class SingerDuelRecordDetailPresenter : SingerDuelRecordDetailContract.IPresenter(),
    SingerDuelRecordDetailContract.IModel.SingerDuelRecordCallback {
    private var isInit = false
    private var currentPagerResume: Boolean = false
    private var hasData: Boolean = false         //是否已经拉取数据
    private var currentRefreshing: Boolean = false      //当前是否刷新数据

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Each resume re-sends the current refresh flag so the parent sees this page's state. Only
        // the first resume triggers the initial load.
        currentPagerResume = true
        notifyRefreshState()
        if (!isInit) {
            onRequest(0L, false)
            isInit = true
        }
    }


    override fun onRequest(offsetTime: Long, isLoadMore: Boolean) {
        if (offsetTime == 0L && !isLoadMore) {
            mView.onReceivedShowLoading()
        }
        mModel.onRequest(mView.provideFragmentAct(), offsetTime, isLoadMore)
        // Only an offset-0 request counts as refreshing. For example, onRequest(0, false) sends
        // result_key true, while a load-more with a positive offset sends false.
        currentRefreshing = offsetTime == 0L
        notifyRefreshState()
    }

    override fun onAvatarClick(user: BaseUserEntity) {
        mView?.let {
            it.provideFragmentAct()?.let { act ->
                UserPanelDialog.show(
                    act,
                    "singer_duel_record_detail",
                    user.userId,
                    user,
                    false,
                    FollowConfig.FollowSource.SINGER_DUEL,
                    null
                )
            }
        }
    }


    override fun onReceivedRecordDetailSuccess(
        isFirstPage: Boolean,
        counter: SingerDuelCounterEntity?,
        records: MutableList<SingerDuelUserRecordEntity>?
    ) {
        hasData = true
        currentRefreshing = false
        notifyRefreshState(isFirstPage, counter)
        // An empty first page shows the empty view. An empty or null load-more page still shows
        // success and passes the list with isSetData false.
        if (isFirstPage && (records == null || records.isEmpty())) {
            mView.onReceivedShowEmpty()
        } else {
            mView.onReceivedShowSuccess()
            mView.onReceivedAdapterData(records, isFirstPage)
        }
    }

    override fun onReceivedRecordDetailFail(error: Int, errMsg: String?) {
        currentRefreshing = false
        notifyRefreshState()
        // Once any page has loaded, a failure keeps the success view rather than replacing the
        // list with the failed page.
        if (!hasData) {
            mView.onReceivedShowFailed()
        } else {
            mView.onReceivedShowSuccess()
        }
    }

    /**
     * The hasData parameter shadows the field. The counter is attached only when a caller passes
     * true, which the success callback does for the first page.
     */
    private fun notifyRefreshState(
        hasData: Boolean = false,
        counter: SingerDuelCounterEntity? = null
    ) {
        if (!currentPagerResume) return
        val fragment = mView?.onProvideViewInstance()
        fragment?.parentFragmentManager?.let {
            with(Bundle()) {
                putBoolean("result_key", currentRefreshing)
                if (hasData && counter != null) {
                    putBoolean("tag_key", true)
                    putParcelable("data", counter)
                }
                it.setFragmentResult("child_request_key", this)
            }
        }
    }

}
