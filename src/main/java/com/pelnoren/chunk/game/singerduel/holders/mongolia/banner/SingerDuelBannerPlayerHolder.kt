/*
 * Shows a video effect banner with a single image slot filled by a language-specific text bitmap
 * named by the player config. onViewCreated registers a listener that dismisses when the effect
 * finishes, sets a delegate that supplies the bitmap, loads it synchronously and starts the video.
 * performAttachToContainer either cleans up at once, when the finish time has passed, or adds the
 * view and posts a dismiss for the remaining time. Detach cancels the effect, recycles the bitmap
 * and removes that posted runnable, so only the first of the two dismiss triggers takes effect.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.banner

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelMongoliaHolder
import com.pelnoren.chunk.start
import com.pelnoren.party.R
import com.mc.videokit.kit.animation.effect.config.ScaleMode
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate.ImageDelegator
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate.TextDelegator
import com.mc.videokit.kit.widget.MCVideoEffectView

class SingerDuelBannerPlayerHolder(container: ViewGroup, private val playerMode: SingerDuelConfig.BannerPlayer):SingerDuelMongoliaHolder(container){



    companion object {
        /**
         * Name of the effect element whose image is replaced by mBitmap.
         */
        val TAG_TEXT = "headline"
    }

    private var mBitmap:Bitmap? = null

    /**
     * Kept as one instance so the same object that was posted can be removed in
     * performDetachFromContainer.
     */
    private val mDismissRunnable = Runnable {
        dismiss()
    }

    override fun onCreateView(container: ViewGroup): View? =
            LayoutInflater.from(container.context).inflate(R.layout.singer_duel_banner_player_holder,container,false)

    override fun onViewCreated(viewRoot: View) {
        if(viewRoot is MCVideoEffectView){
            viewRoot.setLoopCount(0)
            viewRoot.setListener(object :MCVideoEffectView.VideoEffectListener{
                override fun onEffectFinished() {
                    mDismissRunnable.run()
                }

                override fun onEffectCanceled() {
                }

                override fun onEffectStarted() {
                }

                override fun onEffectRepeated() {
                }

            })
            viewRoot.setEffectDelegate(object :MCVideoEffectDelegate{
                override fun delegateText(elementName: String?, delegator: TextDelegator) {

                }

                override fun delegateImage(elementName: String?, delegator: ImageDelegator) {
                    LogUtil.d("SingerDuelBannerPlayerHolder  tag",elementName)
                    // Every element name is logged, but only this one receives the bitmap.
                    if(elementName == TAG_TEXT){
                        delegator.delegateImage(mBitmap,ScaleMode.FitXY)
                    }
                }
            })
            // Loaded before start; it stays in use until detach recycles it.
            mBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(playerMode.textName))

            viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(playerMode.effectName))
        }
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
        // Example: a finish time of 4000 with now 4500 adds nothing and goes straight to cleanup;
        // with now 3000 the dismiss runs 1000 ms later.
        if(currentTimeMillis >= finishDisplayTimeMillis){
            performDetachFromContainer(container, viewRoot)
        }else{
            container.addView(viewRoot)
            container.postDelayed(mDismissRunnable,finishDisplayTimeMillis - currentTimeMillis)
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        if(viewRoot is MCVideoEffectView){
            viewRoot.cancel()
        }
        // Guarded so a repeated detach does not recycle the bitmap twice.
        if(mBitmap != null && !mBitmap!!.isRecycled){
            mBitmap!!.recycle()
        }

        container.removeCallbacks(mDismissRunnable)
        super.performDetachFromContainer(container,viewRoot)
    }

}
