/*
 * Drives the mood feed fragment. It reads the target user id from the intent, loads the first page
 * when the view is created, loads later pages from a lastTime cursor, and reloads when event 59 is
 * posted. Refresh state lives in currentRefreshing and is published to the host activity's
 * fragment manager as a fragment result, but only while the page is resumed unless the call is
 * forced. onIViewCreated registers this presenter as the model callback before making the first
 * request.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.mood

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo

class UserMoodPresenter : UserMoodContract.IPresenter(), UserMoodContract.IModel.IModelCallback, EventObserver {

    private var mUserId: String? = null
    private var isSelf = false

    private var currentPagerResume = false
    /**
     * Set when requestUserMoodData starts a first-page load and cleared when either model callback
     * arrives.
     */
    private var currentRefreshing = false

    override fun onIViewCreated() {
        mModel.setCallback(this)
        EventProxy.addEventListener(this, 59)
        requestUserMoodData(true)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        currentPagerResume = true
        notifyRefreshState()
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        if (intent != null) {
            if (intent.hasExtra("userId")) mUserId = intent.getStringExtra("userId")
            // isSelf is recomputed for any non-null intent, even one without a userId extra, by
            // comparing against the logged-in user's id.
            isSelf = TextUtils.equals(mUserId, BaseUserConfig.ins().getUserId())
        }
    }

    override fun onRequestUserMoodSucceed(firstTimeRequest: Boolean, lastTime: Long, list: List<BaseMoodInfo>) {
        currentRefreshing = false
        notifyRefreshState()
        mView.onRequestMoodSuccess(lastTime, list)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        EventProxy.removeEventListener(this)
    }

    override fun onRequestUserMoodFailed(firstTimeRequest: Boolean, lastTime: Long, errno: Int, errMsg: String?) {
        currentRefreshing = false
        notifyRefreshState()

        mView.onRequestMoodFail(lastTime, errno, errMsg)
    }

    override fun requestUserMoodData(forcibly: Boolean) {
        mModel.requestUserMoodData(mView.onProvideViewInstance().activity, mUserId, 0L, true)
        currentRefreshing = true
        notifyRefreshState(forcibly)
    }

    override fun requestMoodMoreData(lastTime: Long) {
        mModel.requestUserMoodData(mView.onProvideViewInstance().activity, mUserId, lastTime)
    }

    override fun isSelf() = isSelf

    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
        if (eventId == 59) {
            // This reload leaves currentRefreshing unchanged, so no refresh state is published for
            // it.
            mModel.requestUserMoodData(mView.onProvideViewInstance().activity, mUserId, 0L, true)
        }
    }

    private fun notifyRefreshState(forcibly: Boolean = false) {
        // A paused page publishes nothing, so a hidden fragment does not drive the shared refresh
        // result. forcibly overrides this for the initial load, which onIViewCreated requests with
        // true before any resume.
        if (!currentPagerResume && !forcibly) return
        val supportFragmentManager = mView.provideFragmentAct()?.supportFragmentManager ?: return
        supportFragmentManager.setFragmentResult("request_key", Bundle().apply {
            putBoolean("result_key", currentRefreshing)
        })
    }
}
