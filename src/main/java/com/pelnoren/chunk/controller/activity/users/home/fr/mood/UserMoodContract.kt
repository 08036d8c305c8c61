/*
 * Defines the contract for a user's mood feed screen. The model fetches pages of BaseMoodInfo and
 * reports back through IModelCallback. The presenter starts first loads and paged loads. The view
 * is told of success or failure for each page, together with the lastTime cursor that page was
 * requested with.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.mood

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo

interface UserMoodContract {

    interface IModel : MVPFrameContract.IModel {

        fun requestUserMoodData(context: Context?, userId: String?, lastTime: Long)
        fun requestUserMoodData(context: Context?, userId: String?, lastTime: Long, firstTimeRequest: Boolean)

        fun setCallback(callback: IModelCallback?)
        interface IModelCallback {
            // Both callbacks pass back the firstTimeRequest flag and the lastTime cursor of the
            // request they answer.
            fun onRequestUserMoodSucceed(firstTimeRequest: Boolean, lastTime: Long, list: List<BaseMoodInfo>)
            fun onRequestUserMoodFailed(firstTimeRequest: Boolean, lastTime: Long, errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onRequestMoodSuccess(lastTime: Long, list: List<BaseMoodInfo>)
        fun onRequestMoodFail(lastTime: Long, errno: Int, errMsg: String?)

        fun refreshMoodData(list: List<BaseMoodInfo>)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestUserMoodData(forcibly: Boolean = false)
        abstract fun requestMoodMoreData(lastTime: Long)
        abstract fun isSelf(): Boolean
    }
}
