/*
 * Declares the contract binding a level screen's fragment view, a model that loads level data, and
 * a presenter that relays results and opens dialogs. The model reports to a registered callback,
 * and the presenter forwards the outcome to the view. The view also reports whether its parent is
 * resumed, which the presenter uses to decide on silent refreshes.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.userlevel

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.user.level.newlevel.LevelEntity
import com.pelnoren.chunk.model.user.level.newlevel.LevelPrivilegeInfoEntity

class UserLevelConsole {

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onRequestLevelSuccess(mLevelEntity: LevelEntity?)
        fun onRequestLevelFailed(errno: Int, errMsg: String?)

        fun getFatherIsOnResume():Boolean

        fun onRequestState(failed: Boolean)
        fun onAdapterScrollTo(position: Int)
        fun setCurrentNeedRefresh(needRefresh: Boolean)

    }

    interface IModel : MVPFrameContract.IModel {
        interface UserLevelCallback {
            fun onRequestLevelSuccess(levelEntity: LevelEntity?)
            fun onRequestLevelFailed(errno: Int, errMsg: String?)
        }

        /**
         * In UserLevelModel, a result that arrives while no callback is set is dropped.
         */
        fun setCallback(callback: UserLevelCallback)
        fun requestLevel(context: Context)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun showUserCharmUpgradeStrategy()
        abstract fun showUserCharmBeanCombo()
        abstract fun showPanel(isLock: Boolean, mLevelPrivilegeInfoEntity: LevelPrivilegeInfoEntity?)

        /**
         * With silence true, the view is not asked to show its refreshing state. The default asks
         * for a visible refresh.
         */
        abstract fun retry(silence:Boolean = false)
    }
}
