/*
 * Drives the level screen: each resume decides whether to load levels visibly, silently or not at
 * all, and the model's callbacks clear the refreshing state. The first successful load that has
 * levels also scrolls the list once. Dialog and upgrade-screen actions need the host activity,
 * which is resolved lazily from the view.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.userlevel

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.users.me.UserUpgradeActivity
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmDecorationsDialogFragment
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmTipDialogFragment
import com.pelnoren.chunk.model.user.level.newlevel.LevelEntity
import com.pelnoren.chunk.model.user.level.newlevel.LevelPrivilegeInfoEntity

class UserLevelPresenter : UserLevelConsole.IPresenter(), UserLevelConsole.IModel.UserLevelCallback {
    /**
     * Resolved on first use and cached, including a null result. If the fragment has no activity
     * then, retry and both dialog methods do nothing for the life of this presenter.
     */
    private val mActivity: FragmentActivity? by lazy {
        mView?.onProvideViewInstance()?.activity
    }
    /**
     * Set on the first resume, so only that resume triggers a visible load.
     */
    private var isFirstShow = false
    /**
     * True from a sent request until either model callback clears it.
     */
    private var currentRefreshing = false
    /**
     * Makes the scroll to the current level happen at most once.
     */
    private var isLocation = false
    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registers this presenter so the model's results arrive in onRequestLevelSuccess and
        // onRequestLevelFailed.
        mModel?.setCallback(this)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // A request is still pending, so the view keeps its refreshing state and no second request
        // is sent.
        if(currentRefreshing){
            mView?.setCurrentNeedRefresh(true)
        }else{
            mView?.setCurrentNeedRefresh(false)
            if(!isFirstShow){
                isFirstShow = true
                retry()
            }else{
                // Later resumes reload silently, and only when the parent reports itself resumed.
                if(mView!=null && mView!!.getFatherIsOnResume()){
                    retry(true)
                }
            }
        }
    }

    override fun retry(silence:Boolean) {
        mActivity?.run {
            mModel?.requestLevel(this)
            // Set only when an activity exists, since the whole block is skipped otherwise.
            currentRefreshing = true
            if(!silence){
                mView?.setCurrentNeedRefresh(true)
            }

        }
    }
    override fun showUserCharmUpgradeStrategy() {
        mView?.onReceivedOpenActivityInstructions(Intent(mActivity, UserUpgradeActivity::class.java), false)
    }

    override fun showPanel(isLock: Boolean, mLevelPrivilegeInfoEntity: LevelPrivilegeInfoEntity?) {
        if (mActivity != null) {
            // Nothing is shown without an activity or privilege info.
            if (mLevelPrivilegeInfoEntity != null) {
                DialogHint.make(UserLevelCharmDecorationsDialogFragment.newInstanceLevelTip(mView?.provideFragmentAct(), isLock, mLevelPrivilegeInfoEntity)).show()
            }
        }
    }

    override fun showUserCharmBeanCombo() {
        mActivity?.let {
            DialogHint.make(UserLevelCharmTipDialogFragment.newInstanceLevelTip(it)).show()
        }
    }

    override fun onRequestLevelSuccess(levelEntity: LevelEntity?) {
        mView?.run {
            this.onRequestLevelSuccess(levelEntity)
            this.onRequestState(false)
            // Cleared here so that the next resume may start a new load.
            currentRefreshing = false
            setCurrentNeedRefresh(false)
            levelEntity?.run {
                // isLocation is set before the search, so a load that finds nothing to scroll to
                // still blocks later attempts.
                if(this@run.levels!=null && !this@run.levels!!.isEmpty() && !isLocation){
                    isLocation = true

                    // Scans from the last level down to the first match of currentLevel >= level,
                    // then scrolls to the index before it. For example, with levels 1, 5, 10, 20
                    // and currentLevel 12, index 2 matches and the list scrolls to 1. A match at
                    // index 1 or 0 never scrolls.
                    for(i in this@run.levels!!.size-1 downTo 0){
                        if(this@run.currentLevel!! >= this@run.levels!![i].level!!){
                            if (i-1 > 0){
                                onAdapterScrollTo(i-1)
                                break
                            }
                        }
                    }


                }
            }

        }
    }

    override fun onRequestLevelFailed(errno: Int, errMsg: String?) {
        mView?.run {
            this.onRequestLevelFailed(errno, errMsg)
            // true marks the request state as failed.
            this.onRequestState(true)
            currentRefreshing = false
            setCurrentNeedRefresh(false)
        }
    }
}
