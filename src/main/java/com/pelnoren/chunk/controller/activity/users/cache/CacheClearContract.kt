/*
 * Defines the MVP contract for the cache-clear screen. The model scans and clears cache files and
 * reports progress and results through IModelCallback. CacheClearIPresenter implements that
 * callback, calls the model, and forwards results to IView.
 */
package com.pelnoren.chunk.controller.activity.users.cache

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.cache.CacheFileInfo

interface CacheClearContract : MVPFrameContract {
    interface IModel : MVPFrameContract.IModel {

        /**
         * manual is passed through to IModelCallback.onCalculateCacheComplete and then into
         * reportCache. The presenter passes true for the first scan and false for every rescan.
         */
        fun calculateCache(manual: Boolean)
        fun calculateCacheComplete(manual: Boolean)
        fun fastClearCache()
        fun getCosPlayCacheFileInfo(): CacheFileInfo?
        fun clearCosResource()
        fun getEffectCacheList(): java.util.ArrayList<CacheFileInfo>
        fun getOtherCacheList(): java.util.ArrayList<CacheFileInfo>
        fun reportCache(context: Context, manual: Boolean)

        interface IModelCallback {
            fun onStartTransitionAnim()
            // fastClearCount is a byte total. The presenter keeps it and chooses the
            // clear-animation length from it.
            fun onCalculateCacheComplete(fastClearCount: Long, cacheFileList: List<CacheFileInfo>, specificCacheCount: Long, manual: Boolean)
            fun onStartClearCache()
            fun onClearCacheProgress(progress: Float)
            fun onClearCacheComplete()
            fun onClearCosResourceComplete()
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onStartTransitionAnim()
        fun onReceivedClearCosplayResourceComplete(cosPlayResourceSize: Long)
        fun onReceivedPlayClearAnimationInstructions(clearAnimDuration: Long)
        fun onStartScan()
        /**
         * The view's version drops the manual flag, and its list parameter is nullable.
         */
        fun onCalculateCacheComplete(fastClearCount: Long, cacheFileList: List<CacheFileInfo>?, specificCacheCount: Long)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun calculateCache(manual: Boolean)
        abstract fun requestFastClear()
        abstract fun onSpecialClick(cacheFile: CacheFileInfo?)
    }
}
