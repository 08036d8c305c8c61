/*
 * Sets the contract between the cover screen, its presenter and its model. The screen tells the
 * presenter about clicks and export retries and asks it for the aspect ratio. The presenter calls
 * back with picked photos, resolved frames, failure, loading and plate visibility.
 */
package com.pelnoren.chunk.controller.activity.mood.publish.choosecover

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import java.io.File
import java.util.ArrayList

interface MVChooseCoverConsole {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onChoosePhotoSuccess(path: String)
        /**
         * Callers that leave out position pass 0, which selects the first frame.
         */
        fun onResolveSuccess(coverStickerLayerPath: String, coverUrls: ArrayList<File>?, hasChooseUrl: String?, position: Int = 0)
        fun onResolveFailure()
        fun onChorusPlate(visibility: Int = View.GONE)
        fun onShowLoadingView()
    }

    interface IModel : MVPFrameContract.IModel {

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onPortraitDialog()
        abstract fun onChooseImage(url: String?, position: Int = 0)
        abstract fun onBackPressed()
        abstract fun onStartKeyframeExport()
        abstract fun getMoodCoverWidthHeightDimensionRatio():Float
    }
}
