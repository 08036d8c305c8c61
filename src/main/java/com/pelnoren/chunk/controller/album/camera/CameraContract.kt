/*
 * Defines the camera screen's MVP roles: a presenter base typed to IView and IModel, a
 * FragmentActivity view, and a model whose only method takes a callback that declares nothing.
 */
package com.pelnoren.chunk.controller.album.camera

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

class CameraContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
    }

    interface IModel : MVPFrameContract.IModel {
        fun setIModelDataCallback(callback: IModelDataCallback)
    }

    interface IModelDataCallback {

    }
}
