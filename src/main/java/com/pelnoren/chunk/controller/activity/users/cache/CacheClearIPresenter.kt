/*
 * Presenter for the cache-clear screen, acting both as the model's caller and as its callback.
 * When the view is created, it shows the scan state and asks the model for a manual scan. Each
 * scan result stores the fast-clear byte count, updates the view and triggers reportCache. A fast
 * clear picks an animation length from that stored count and then clears; the clear-complete
 * callback sets the count back to zero. Special items either offer to clear the cos-play resource
 * or open a detail activity through a shared launcher. Both paths end in a non-manual rescan.
 */
package com.pelnoren.chunk.controller.activity.users.cache

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.analysis.BehaviorManager
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.users.accompany.edit.AccompanyEditActivity
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkActivity
import com.pelnoren.chunk.model.cache.CacheFileInfo
import com.pelnoren.party.R

class CacheClearIPresenter : CacheClearContract.IPresenter(), CacheClearContract.IModel.IModelCallback {
    /**
     * Bytes reported by the last scan. Zero means nothing to fast-clear, so requestFastClear only
     * shows a toast.
     */
    private var mFastClearCount: Long = 0

    /**
     * 判断是否需要重新计算当前登录用户的CosPlay缓存资源文件路径
     */
    private var prepareCurrentUserCosplayResource: Boolean = false
    /**
     * Registered in onIViewReceivedIntent and used for every detail activity opened from
     * onSpecialClick. Any of them returning RESULT_OK triggers a rescan.
     */
    private var mAccompanyEditActivityLauncher: ActivityResultLauncher<Intent>? = null


    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        val from = intent?.getStringExtra("is")
        // This runs when the intent has no "is" extra and the top activity is not a
        // CacheClearActivity. The view is then told to open a new CacheClearActivity with "is" set
        // to "1", so the new instance skips this branch.
        if (from.isNullOrEmpty()) {
            ActivityStack.getTop { it !is CacheClearActivity }?.let {
                mView.onReceivedOpenActivityInstructions(Intent(mView.onProvideViewInstance(), CacheClearActivity::class.java).also { it.putExtra("is", "1") }, true)
            }
        }

        // AndroidX requires launchers to be registered before the activity is started, so this
        // registration cannot be moved to click time.
        mAccompanyEditActivityLauncher = mView.onProvideViewInstance().registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                mView.onStartScan()
                calculateCache(false)
            }
        }
        // The default result is canceled, echoing the incoming intent.
        mView.onProvideViewInstance().setResult(Activity.RESULT_CANCELED, intent)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()

        mView.onStartScan()
        calculateCache(true)
    }


    override fun calculateCache(manual: Boolean) {
        mModel.calculateCache(manual)
    }

    override fun requestFastClear() {
        if (mFastClearCount == 0L) {
            mView.onReceivedToastNotify(R.string.cache_clear_fast_empty)
            return
        }

        BehaviorManager.ins().singleEvent("cleanCache")
        var animDuration: Long
        // Worked example: 300 MB is 314,572,800 bytes, which is not below 104,857,600 but is below
        // 524,288,000, so the animation runs 4000 ms. The 2 GiB bound needs a Long literal,
        // because 2048*1024*1024 exceeds Int's maximum.
        if (mFastClearCount < 100 * 1024 * 1024) {
            animDuration = 3500
        } else if (mFastClearCount < 500 * 1024 * 1024) {
            animDuration = 4000
        } else if (mFastClearCount < 1024L * 1024 * 1024) {
            animDuration = 5000
        } else if (mFastClearCount < 2048L * 1024 * 1024) {
            animDuration = 6000
        } else {
            animDuration = 7000
        }
        // The view gets the animation length before the model starts clearing.
        mView.onReceivedPlayClearAnimationInstructions(animDuration)

        mModel.fastClearCache()
    }


    override fun onStartTransitionAnim() {
        mView.onStartTransitionAnim()
    }

    override fun onCalculateCacheComplete(fastClearCount: Long, cacheFileList: List<CacheFileInfo>, specificCacheCount: Long, manual: Boolean) {
        // This flag is set only by onClearCosResourceComplete and is consumed once here. The
        // resource preparation therefore follows only the rescan that comes after clearing the
        // cos-play resource.
        if (prepareCurrentUserCosplayResource) {
            prepareCurrentUserCosplayResource = false
            this.prepareCurrentUserCosplayResource()
        }
        mFastClearCount = fastClearCount
        mView.onCalculateCacheComplete(fastClearCount, cacheFileList, specificCacheCount)

        // The report is made only after the view has the new numbers.
        mModel.reportCache(mView.onProvideViewInstance(), manual)
    }

    private fun prepareCurrentUserCosplayResource() {
        CosPlayMemoryDataExtManager.ins().prepareResource(mView.onProvideViewInstance())
    }

    override fun onStartClearCache() {
    }


    override fun onClearCacheProgress(progress: Float) {
    }

    override fun onClearCacheComplete() {
        LoadImageUtils.clearMemoryCache()
        // After this, repeated fast-clear requests show the "empty" toast until a rescan stores a
        // new count.
        mFastClearCount = 0
    }

    override fun onClearCosResourceComplete() {
        // Starts a non-manual rescan. The flag makes the resulting completion call
        // prepareCurrentUserCosplayResource.
        mModel.calculateCache(false)
        prepareCurrentUserCosplayResource = true
    }


    override fun onSpecialClick(cacheFile: CacheFileInfo?) {
        if (cacheFile == null) return
        val clazz = cacheFile.clazz
        // An entry without a target class only reacts if its first path equals the first path of
        // the model's cos-play entry. Any other entry of this kind is ignored.
        if (clazz == null) {
            val paths = cacheFile.paths
            val cosPlayCacheFileInfo = mModel.getCosPlayCacheFileInfo()
            if (cosPlayCacheFileInfo != null && cosPlayCacheFileInfo.paths.isNotEmpty() && !paths.isNullOrEmpty() && TextUtils.equals(cosPlayCacheFileInfo.paths[0], paths[0])) {
                mView.onReceivedMultiDialogNotify(1, DialogConfig.Type.Cancelable, 200,
                    R.string.cache_clear_model_cos, R.string.dialog_default_confirm, R.string.cancel,
                    {
                        // Confirming passes the entry's size, which the view receives before the
                        // model clears.
                        clearCosResource(cacheFile.size)
                    }, null)
            }
        } else {
            val intent = Intent(mView.onProvideViewInstance(), clazz)
            if (clazz == AccompanyEditActivity::class.java) {
                // AccompanyEditActivity opens through its own helper with extParam, but on the
                // shared launcher, so its OK result also triggers a rescan.
                AccompanyEditActivity.openForResult(mView.onProvideViewInstance(), cacheFile.extParam, this.mAccompanyEditActivityLauncher)
                return
            } else if (clazz == OtherCacheActivity::class.java) {
                // Type 3 sends the effect list as cacheType 4, and type 2 sends the other list as
                // cacheType 2. Any other type sends no list or cacheType, but still sends
                // totalCount.
                if (cacheFile.type == 3) {
                    intent.putParcelableArrayListExtra("cacheFileList", mModel.getEffectCacheList())
                    intent.putExtra("cacheType", 4)
                } else if (cacheFile.type == 2) {
                    val otherCacheList = mModel.getOtherCacheList()
                    intent.putExtra("cacheType", 2)
                    intent.putParcelableArrayListExtra("cacheFileList", otherCacheList)
                }
                intent.putExtra("totalCount", cacheFile.size)
            } else if (clazz == LocalWorkActivity::class.java && !BaseUserConfig.ins().isLogin()) {
                return
            }
            // Launching through the launcher lets OtherCacheActivity's RESULT_OK after a deletion
            // trigger calculateCache(false).
            mAccompanyEditActivityLauncher?.launch(intent)
        }
    }

    private fun clearCosResource(cosPlayResourceSize: Long) {
        // The view is notified with the size before the model clears, and the model's completion
        // callback then starts the rescan.
        mView.onReceivedClearCosplayResourceComplete(cosPlayResourceSize)

        mModel.clearCosResource()
    }

}
