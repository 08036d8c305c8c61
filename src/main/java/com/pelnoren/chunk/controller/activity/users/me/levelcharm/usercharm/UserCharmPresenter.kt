/*
 * Coordinates the charm screen: on resume it decides whether to load, asks the model for charm
 * data, and relays results, refresh flags and a one-time list scroll to the view.
 * currentRefreshing marks a request in flight, and isFirstShow makes the first resume load
 * visibly. Later resumes reload silently, and only if the parent is also resumed. The activity is
 * taken lazily from the view's fragment and then kept. The class also opens the tip, treasure and
 * privilege dialogs through DialogHint.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.usercharm

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmDecorationsDialogFragment
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmTipDialogFragment
import com.pelnoren.chunk.controller.dialog.user.UserCharmDialog
import com.pelnoren.chunk.model.user.charm.CharmEntity
import com.pelnoren.chunk.model.user.charm.CharmPrivilegeInfoEntity

class UserCharmPresenter : UserCharmConsole.IPresenter(), UserCharmConsole.IModel.UserCharmCallback {
    private var currentRefreshing: Boolean = false
    private var isFirstShow = false
    /**
     * lazy caches its first result, including null if the fragment had no activity at that moment.
     */
    private val mActivity: FragmentActivity? by lazy {
        (mView as UserCharmConsole.IView?)?.onProvideViewInstance()?.activity
    }
    private var isLocation = false

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.setCallback(this)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // While a request is in flight, the view is only told a refresh is pending, and no second
        // request starts.
        if (currentRefreshing) {
            mView?.setCurrentNeedRefresh(true)
            return
        }
        mView?.setCurrentNeedRefresh(false)
        if (!isFirstShow) {
            isFirstShow = true
            retry()
            // retry() has just set currentRefreshing to true if an activity exists, so this passes
            // true; without an activity it passes false.
            mView?.setCurrentNeedRefresh(currentRefreshing)
            return
        }
        if (mView?.getFatherIsOnResume() == true) {
            retry(true)
        }
    }

    override fun retry(silence: Boolean) {
        if (mActivity == null) return
        mModel?.requestCharm(mActivity!!)
        currentRefreshing = true
        if (!silence) {
            mView?.setCurrentNeedRefresh(true)
        }
    }


    override fun showUserCharmGetTip() {
        mActivity?.let {
            val dialog = UserCharmDialog()
            dialog.setDependentActivity(it)
            DialogHint.make(dialog).show()
        }
    }

    override fun showUserCharmGetTreasure() {
        mActivity?.let {
            DialogHint.make(UserLevelCharmTipDialogFragment.newInstanceCharmTip(it)).show()
        }
    }

    override fun showPanel(isLock: Boolean, mCharmPrivilegeInfoEntity: CharmPrivilegeInfoEntity?) {
        if (mActivity == null) return
        if (mCharmPrivilegeInfoEntity != null) {
            DialogHint.make(UserLevelCharmDecorationsDialogFragment.newInstanceCharmTip(mView?.provideFragmentAct(), isLock, mCharmPrivilegeInfoEntity)).show()
        }
    }

    override fun onRequestCharmSuccess(mCharmEntity: CharmEntity?) {
        mView?.let {
            it.onRequestCharmSuccess(mCharmEntity)
            it.onRequestState(false)
            currentRefreshing = false
            it.setCurrentNeedRefresh(false)
            if (mCharmEntity == null) return
            if (mCharmEntity.charms.isNullOrEmpty()) return
            // isLocation limits the scroll to the first successful response that has charm levels.
            if (isLocation) return
            isLocation = true
            // Walks the levels from highest to lowest and scrolls to the row before the first
            // level whose threshold the user's charm meets. With thresholds [0,100,500,1000] and
            // charm 600, index 2 matches and the list scrolls to 1. If the match is at index 1 or
            // 0, index - 1 is not above 0, so the loop continues and no scroll happens.
            for (index in mCharmEntity.charms!!.size - 1 downTo 0) {
                if (mCharmEntity.charm >= mCharmEntity.charms!![index].charm!!) {
                    if (index - 1 > 0) {
                        it.onAdapterScrollTo(index - 1)
                        break
                    }
                }
            }

        }
    }

    override fun onRequestCharmFailed(errno: Int, errMsg: String?) {
        mView?.let {
            it.onRequestCharmFailed(errno, errMsg)
            // Failure reports state true where success reports false; both paths clear
            // currentRefreshing so a later resume can reload.
            it.onRequestState(true)
            currentRefreshing = false
            it.setCurrentNeedRefresh(false)
        }
    }



}
