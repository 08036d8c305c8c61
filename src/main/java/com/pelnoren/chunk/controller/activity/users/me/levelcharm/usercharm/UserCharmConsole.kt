/*
 * Groups the contract interfaces for the charm screen's model, presenter and view. The model
 * fetches a CharmEntity and reports through UserCharmCallback, which the presenter implements and
 * registers. The presenter drives loading and the tip dialogs. The view renders results, reports
 * whether its parent is resumed, scrolls its list and tracks a need-refresh flag.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.usercharm

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.user.charm.CharmEntity
import com.pelnoren.chunk.model.user.charm.CharmPrivilegeInfoEntity

class UserCharmConsole {
    interface IModel : MVPFrameContract.IModel {
        fun requestCharm(mContext: Context)
        fun setCallback(mCallback: UserCharmCallback)

        interface UserCharmCallback {
            fun onRequestCharmSuccess(mCharmEntity: CharmEntity?)
            fun onRequestCharmFailed(errno: Int, errMsg: String?)
        }
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * silence defaults to false, so a plain retry() also marks the view as refreshing.
         */
        abstract fun retry(silence: Boolean = false)
        abstract fun showUserCharmGetTip()
        abstract fun showUserCharmGetTreasure()
        abstract fun showPanel(isLock: Boolean, mCharmPrivilegeInfoEntity: CharmPrivilegeInfoEntity?)

    }

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onRequestState(state: Boolean)
        fun onRequestCharmSuccess(mCharmEntity: CharmEntity?)
        fun onRequestCharmFailed(errno: Int, errMsg: String?)
        fun getFatherIsOnResume(): Boolean
        fun onAdapterScrollTo(position: Int)
        fun setCurrentNeedRefresh(needRefresh: Boolean)
    }
}
