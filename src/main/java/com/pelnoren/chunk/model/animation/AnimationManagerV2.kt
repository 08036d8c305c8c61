/*
 * Resolves and preloads dress-up animations for a car slot, an on-mic slot and an in-mic slot, and
 * reports one combined progress value to a listener. It also supplies per-type storage paths to
 * the base resource manager. getDressCollectionAnim starts progress at 15 and adds a fixed weight
 * for each slot: 25, 25 and 35. A slot's weight is added either when its file finishes loading, or
 * straight away when the slot has no id or no stored animation info, so the total reaches exactly
 * 100 once every slot is accounted for. A shared isFailed flag stops later successes from adding
 * progress after any slot reports failure.
 */
package com.pelnoren.chunk.model.animation

import android.content.Context
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationType
import com.pelnoren.chunk.app.tools.other.ResConfManager
import java.io.File

class AnimationManagerV2(private val type: ResConfManager.Internal.Type) : BaseResourceManager() {

    companion object {
        /**
         * These are the per-slot progress weights. With the starting value of 15 they sum to 100,
         * and every success check compares against exactly 100, so changing one weight needs a
         * matching change to the others.
         */
        private const val carProgress = 25
        private const val onMicProgress = 25
        private const val inMicProgress = 35

        interface OnDownloadDressCollectListener {
            fun onDownloadStart()
            fun onDownloading(progress: Int)
            fun onDownLoadSucceed()
            fun onDownLoadFailed()
        }

        /**
         * A null or -1 id means the slot is skipped and its weight is added at once. Example: car
         * id 7 with stored info and the other two ids -1 gives 15, then 40 and 75 from the skipped
         * slots, and the car callback adds 25 to reach 100; whether that callback runs before or
         * after the later slots, success is reported once. If the car file fails instead,
         * onDownLoadFailed fires.
         */
        fun getDressCollectionAnim(context: Context, carAnimId: Int? = -1, onMicAnimId: Int? = -1, inMicAnimId: Int? = -1, listener: OnDownloadDressCollectListener) {
            // Any failed load sets this flag, and the callbacks capture it, so a success arriving
            // after a failure neither adds progress nor reports success.
            var isFailed = false

            listener.onDownloadStart()
            // Initial progress shown before any animation is resolved
            var progress = 15
            listener.onDownloading(progress)

            if (carAnimId != null && carAnimId != -1) {
                val carAnimInfo = AnimDaoHelper.getAnimUrlById(context, carAnimId, ResConfManager.Internal.Type.CAR)
                if (carAnimInfo != null) {
                    // The success callback adds the car weight and reports success itself if its
                    // contribution is the one that brings the total to 100.
                    LottieAnimationType.CAR.findAnimResFile(carAnimId, carAnimInfo, false, object : LottieAnimationType.LoadAnimFileListener() {
                        override fun onLoadFileSuccess(file: File) {
                            if (isFailed) return
                            progress += carProgress
                            listener.onDownloading(progress)
                            if (progress == 100) {
                                listener.onDownLoadSucceed()
                            }
                        }

                        override fun onLoadFileFailed() {
                            isFailed = true
                            listener.onDownLoadFailed()
                        }
                    }, true)
                } else {
                    // With no stored info for this id, the slot counts as done so the total can
                    // still reach 100.
                    progress += carProgress
                    listener.onDownloading(progress)
                }
            } else {
                progress += carProgress
                listener.onDownloading(progress)
            }

            if (onMicAnimId != null && onMicAnimId != -1) {
                val onMicAnimInfo = AnimDaoHelper.getAnimUrlById(context, onMicAnimId, ResConfManager.Internal.Type.ON_MIC)
                if (onMicAnimInfo != null) {
                    LottieAnimationType.OnMicQueue.findAnimResFile(onMicAnimId, onMicAnimInfo, false, object : LottieAnimationType.LoadAnimFileListener() {
                        override fun onLoadFileSuccess(file: File) {
                            if (isFailed) return
                            progress += carProgress
                            listener.onDownloading(progress)
                            if (progress == 100) {
                                listener.onDownLoadSucceed()
                            }
                        }

                        override fun onLoadFileFailed() {
                            isFailed = true
                            listener.onDownLoadFailed()
                        }

                    }, true)
                } else {
                    progress += onMicProgress
                    listener.onDownloading(progress)
                }
            } else {
                progress += onMicProgress
                listener.onDownloading(progress)
            }

            if (inMicAnimId != null && inMicAnimId != -1) {
                val inMicAnimInfo = AnimDaoHelper.getAnimUrlById(context, inMicAnimId, ResConfManager.Internal.Type.IN_MIC)
                if (inMicAnimInfo != null) {
                    LottieAnimationType.InMicQueue.findAnimResFile(inMicAnimId, inMicAnimInfo, false, object : LottieAnimationType.LoadAnimFileListener() {
                        override fun onLoadFileSuccess(file: File) {
                            if (isFailed) return
                            // The in-mic slot carries the largest weight, 35.
                            progress += inMicProgress
                            listener.onDownloading(progress)
                            if (progress == 100) {
                                listener.onDownLoadSucceed()
                            }
                        }

                        override fun onLoadFileFailed() {
                            isFailed = true
                            listener.onDownLoadFailed()
                        }

                    }, true)
                } else {
                    progress += inMicProgress
                    listener.onDownloading(progress)
                }
            } else {
                progress += inMicProgress
                listener.onDownloading(progress)
            }

            // This fires when the total is already 100 here, for example when all three ids are
            // absent (15+25+25+35). If a load is still pending at this point, its callback reports
            // success instead.
            if (progress == 100) {
                listener.onDownLoadSucceed()
            }
        }
    }

    /**
     * Files for this manager live under the root path of the type passed to the constructor.
     */
    override fun provideResourceRootPath() = type.getResourcePath()

    /**
     * The temp path depends only on the type; resourceId is not used.
     */
    override fun provideResourceTempRootPath(resourceId: String) = type.getResourceTempPath()
}
