/*
 * Groups the MVP interfaces for the share screen. The model reports imported accompaniments
 * through IModelCallback, which must be registered with setCallback before requestImportAccompany,
 * or the result is dropped.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.share

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.accompany.AccompanyInfo

class ShareAccompanyContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
    }

    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: IModelCallback?)
        fun requestImportAccompany()

        interface IModelCallback {
            fun requestImportAccompanySuccess(
                totalSize: Long, accompanyInfoList: List<AccompanyInfo>
            )
        }
    }
}
