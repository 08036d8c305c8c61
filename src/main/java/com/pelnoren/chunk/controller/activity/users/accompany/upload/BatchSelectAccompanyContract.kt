/*
 * Declares the MVP contract for batch-selecting accompaniments: the presenter takes user actions,
 * the model loads importable items and reports them only through its callback, and the view
 * renders results and exposes its selection and launcher. The callback has to be set before
 * requestImportAccompany, or the loaded list has nowhere to go.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum

class BatchSelectAccompanyContract {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onSelectSingle(selected: Boolean, singleSelectSize: Long)
        /**
         * The launcher defaults to null, so callers that start no result-returning screen can omit
         * it.
         */
        abstract fun batchUpload(selectedList: ArrayList<AccompanyInfo>?, activityLauncher: ActivityResultLauncher<Intent>? = null)
        abstract fun selectAll()
        /**
         * The activity passes true when the launched screen returned RESULT_OK and false for any
         * other result.
         */
        abstract fun reUploadAccompany(check: Boolean)
        abstract fun sortAccompany()
    }

    interface IModel : MVPFrameContract.IModel {
        fun requestImportAccompany()
        fun setCallback(callback: IModelCallback)
        interface IModelCallback {
            // totalSize is the summed file size of the items in the list.
            fun requestImportAccompanySuccess(totalSize: Long, accompanyInfoList: List<AccompanyInfo>?)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceiveImportAccompanyData(accompanyInfoList: List<AccompanyInfo>?)
        fun onReceivedShowSelectView(isFromClickSelectAll: Boolean, isAllSelected: Boolean, selectCount: Int, size: String)
        fun onReceiveInitAdapter(accompanyOperateEnum: AccompanyOperateEnum)
        fun provideSelectDataList(): MutableList<AccompanyInfo>?
        fun provideLauncher(): ActivityResultLauncher<Intent>?
        fun notifyCanFinish()
        fun onReceivedSortAccompany(accompanyComparator: Comparator<AccompanyInfo>)
    }
}
