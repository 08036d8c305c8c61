/*
 * Defines the three roles of the batch accompaniment upload screen. The presenter drives uploads,
 * retry and back handling. The view receives the item list, per-item status, waiting count,
 * estimated minutes and the final result. The model keeps the pending list, its total size and the
 * failed items.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.accompany.AccompanyInfo

class BatchUploadAccompanyContract {
    /**
     * Implemented by BatchUploadAccompanyPresenter, which reaches its view and model through the
     * MVPFrameContract base.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun batchUpload(accompanyList: List<AccompanyInfo?>?)
        abstract fun retryBatchUpload()
        abstract fun stopUpload()

        abstract fun onBackPressed()
    }

    interface IView : MVPFrameContract.IView<FragmentActivity?> {

        fun onReceiveImportAccompanyData(accompanyInfoList: List<AccompanyInfo?>?)

        fun onReceivedUploadStatusChange(uploadInfo: AccompanyInfo?)

        fun onReceiveRefreshUploadIngUI()

        fun onReceiveUploadWaitingCountTitle(uploadWaitIngNum: Int)

        /**
         * needTime is a number of minutes, or -1 before any upload speed has been measured.
         */
        fun onReceiveUploadWaitingTimeTitle(needTime: Int)

        fun onReceiveRemoveData(uploadInfo: AccompanyInfo?)

        fun onReceivedAllUploadResult(successCount: Int?, failCount: Int, uploadFailedAccompany: List<AccompanyInfo?>?)
    }

    interface IModel : MVPFrameContract.IModel {

        fun saveUploadData(accompanyInfoList: List<AccompanyInfo?>?)

        fun provideUploadAccompany(): List<AccompanyInfo?>?

        fun provideWaitUploadCount(): Int

        fun provideWaitUploadSize(): Long

        fun removeUploadInfo(isSuccess: Boolean, info: AccompanyInfo)

        fun provideUploadFailedAccompany(): List<AccompanyInfo?>?

        fun clearUploadFailedAccompany()

        fun setCallback(callback: IModelCallback?)


        /**
         * Has no methods; the model stores the callback but calls nothing on it.
         */
        interface IModelCallback {
        }
    }
}
