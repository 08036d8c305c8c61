/*
 * Declares the contract for importing an accompany from a link into local storage, split into a
 * presenter, a view and a model. The presenter drives the model and is also its IModelCallBack, so
 * the model reports config and accompany-info results back to it. Download progress does not go
 * through that callback. It goes to the MoodRecordDownloadCallBack or DownloadCallback passed into
 * the model's download methods. Each model method takes a Context, and the view exposes its
 * FragmentActivity.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.link

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.common.download.core.DownloadCallback
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack
import com.pelnoren.chunk.model.accompany.link.LinkAccompanyInfo
import com.pelnoren.chunk.model.accompany.link.LinkImportConfig

/**
 * description：导入至本地的第三方引擎
 */
interface ImportFromLinkContract : MVPFrameContract {
    /**
     * Being an abstract class lets it extend the framework presenter typed on this contract's
     * IView and IModel, and implementing IModelCallBack lets it be handed to a model such as
     * ImportFromLinkModel, whose constructor takes that callback.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>(),
        IModel.IModelCallBack {
        abstract fun openLin(link: String)

        /**
         * 请求配置信息
         */
        abstract fun requestConfig()

        abstract fun openUploadAccompanyGuideDialog()

        abstract fun uploadAccompany()

        abstract fun requestImport(link: String)

        abstract fun requestCancelImport()

        /**
         * Retry on the model side reuses the accompany info kept from the last successful
         * requestAccompanyInfo, so before any success there is nothing to retry.
         */
        abstract fun requestRetryDownload()
    }

    /**
     * Views are typed on FragmentActivity, and onProvideActivityLauncher may return null, so a
     * caller has to handle a view without a launcher.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * 开始下载伴随
         */
        fun onStartDownload()

        /**
         * 下载伴随成功
         */
        fun onReceivedDownloadSuccess()

        /**
         * 下载伴随失败
         */
        fun onReceivedDownloadFailed()

        /**
         * 收到下载伴随进度
         *
         * @param progress
         */
        fun onReceivedDownloadProgress(progress: Int)

        /**
         * 收到正在加载信息
         */
        fun onReceivedLoading()

        /**
         * 收到取消加载信息
         *
         */
        fun onReceivedCancelLoading()

        /**
         * 获取引擎导入配置成功
         *
         * @param config
         */
        fun onReceivedImportConfig(config: LinkImportConfig)

        /**
         * 获取引擎导入配置失败
         *
         */
        fun onRequestConfigFailed()

        /**
         * 提供activity的ActivityResultLauncher
         *
         * @return
         */
        fun onProvideActivityLauncher(): ActivityResultLauncher<Intent>?

        /**
         * 收到下载提示信息发生变化
         *
         * @param downloadHint
         */
        fun onReceivedDownloadHintChange(downloadHint: String)
    }

    /**
     * In ImportFromLinkModel, requestConfig answers at once without a request.
     * requestAccompanyInfo answers later through IModelCallBack. The three download methods report
     * only to the callback object each call is given.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * Failures carry an errno and a message that may be null; only the config and
         * accompany-info requests report through this interface.
         */
        interface IModelCallBack {

            /**
             * 请求配置信息成功
             *
             * @param config
             */
            fun onRequestConfigSuccess(config: LinkImportConfig)

            /**
             * 请求配置信息失败
             *
             * @param errno
             * @param errMsg
             */
            fun onRequestConfigFailed(errno: Int, errMsg: String?)

            /**
             * 请求导入伴随成功
             *
             * @param accompanyInfo
             */
            fun onRequestAccompanySuccess(accompanyInfo: LinkAccompanyInfo)

            /**
             * 请求导入伴随失败
             *
             * @param errno
             * @param errMsg
             */
            fun onRequestAccompanyFailed(errno: Int, errMsg: String?)
        }

        /**
         * 请求配置信息
         */
        fun requestConfig(context: Context)

        /**
         * 请求伴随信息
         *
         * @param link
         */
        fun requestAccompanyInfo(context: Context, link: String)

        /**
         * 请求下载该带伴随
         *
         * @param accompanyInfo
         */
        fun requestDownload(
            context: Context,
            accompanyInfo: LinkAccompanyInfo,
            downloadCallBack: MoodRecordDownloadCallBack
        )

        /**
         * 请求停止导入
         */
        fun requestCancelImport()

        /**
         * 重试下载
         */
        fun retryDownload(
            context: Context, downloadCallBack: MoodRecordDownloadCallBack
        )

        /**
         * 请求下载第三方伴生预览
         *
         * @param link
         * @param downloadCallBack
         */
        fun request3rdAccompany(
            context: Context, link: String, downloadCallBack: DownloadCallback
        )

        /**
         * 获取下载提示信息
         *
         * @return
         */
        fun onProvideDownloadHint(context: Context): String
    }
}
