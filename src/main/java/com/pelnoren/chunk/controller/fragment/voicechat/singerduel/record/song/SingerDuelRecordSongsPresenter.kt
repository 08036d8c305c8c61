/*
 * Drives the song pool page. It loads the first page on first resume and routes model results to
 * the view as set, append, empty or failed. It passes collect requests through, and while the page
 * is resumed it tells the parent fragment whether a request is in flight.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.song

import android.os.Bundle

import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelSongPoolEntity

class SingerDuelRecordSongsPresenter : SingerDuelRecordSongsContract.IPresenter(),
    SingerDuelRecordSongsContract.IModel.SingerDuelRecordCallback {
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
        currentPagerResume = true
        notifyRefreshState()
        if (!isInit) {
            onRequestBeat(0L)
            isInit = true
        }
    }


    override fun onRequestBeat(offsetTime: Long) {
        // The loading view appears only for an offset-0 request made before any data has arrived,
        // so later refreshes keep the current list on screen.
        if (offsetTime == 0L && !hasData) {
            mView.onReceivedShowLoading()
        }
        mModel.onRequest(mView.provideFragmentAct(), offsetTime)
        // Every request, load-more included, marks refreshing; the detail presenter marks only
        // offset-0 requests.
        currentRefreshing = true
        notifyRefreshState()
    }

    override fun onRequestCollectBeats(beatId: Int?) {
        mModel.onRequestCollectBeats(mView.provideFragmentAct(), beatId)
    }

    override fun onReceivedSingerDuelRecordSongsSuccess(
        isRefresh: Boolean,
        beats: MutableList<SingerDuelSongPoolEntity>?
    ) {
        hasData = true
        currentRefreshing = false
        notifyRefreshState()
        if (isRefresh) {
            if (beats == null || beats.isEmpty()) {
                mView.onReceivedShowEmpty()
            } else {
                mView.onReceivedShowSuccess()
                mView.onReceivedSetData(beats)
            }

        } else {
            // Append pages skip the empty check, so a null or empty list goes straight to
            // onReceivedAddData.
            mView.onReceivedAddData(beats)
        }

    }

    override fun onReceivedSingerDuelRecordSongsFailed(errno: Int, errMsg: String?) {
        currentRefreshing = false
        notifyRefreshState()
        // After any successful load, a failure changes nothing on screen.
        if (!hasData) {
            mView?.onReceivedShowFailed()
        }
    }

    override fun onReceivedSingerDuelCollectSongSuccess(id:Int) {
        mView.onReceivedCollectSong(id)
    }

    override fun onReceivedSingerDuelCollectSongFailed(errno: Int, errMsg: String?) {

    }

    /**
     * Sends only result_key, with no counter, under the same request key that the detail presenter
     * uses.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) return
        val fragment = mView?.onProvideViewInstance()
        fragment?.parentFragmentManager?.let {
            with(Bundle()) {
                putBoolean("result_key", currentRefreshing)
                it.setFragmentResult("child_request_key", this)
            }
        }
    }

}
