/*
 * Shows a video effect banner whose two image slots are filled with language-specific text bitmaps
 * named by the banner config. onViewCreated wires the effect listener and delegate, loads both
 * bitmaps and starts the video. The banner then closes through dismiss, either when the effect
 * finishes or when the delayed runnable posted in performAttachToContainer fires, whichever comes
 * first. performDetachFromContainer cancels the effect, recycles both bitmaps and removes the
 * pending runnable before unparenting the view.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.banner

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelMongoliaHolder
import com.pelnoren.chunk.start
import com.pelnoren.party.R
import com.mc.videokit.kit.animation.effect.config.ScaleMode
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate.ImageDelegator
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate.TextDelegator
import com.mc.videokit.kit.widget.MCVideoEffectView

/**
 * 玩家交换
 */
class SingerDuelBannerPlayerExchangeHolder(container: ViewGroup,val banner: SingerDuelConfig.BannerPlayerExchange):SingerDuelMongoliaHolder(container){


    companion object {
        /**
         * Element names in the effect whose image slots are replaced, matched by exact string
         * equality in delegateImage.
         */
        val TAG_TEXT = "headline 1"
        val TAG_EXCHANGE_TEXT = "headline 2"
    }

    private var mTextBitmap: Bitmap? = null
    private var mTextExchangeBitmap: Bitmap? = null

    /**
     * A single shared instance, so removeCallbacks during detach can cancel the timed dismiss
     * posted on attach.
     */
    private val mDismissRunnable = Runnable {
        dismiss()
    }

    override fun onCreateView(container: ViewGroup): View? = LayoutInflater.from(container.context).inflate(R.layout.singer_duel_banner_exchange_holder,container,false)

    private val seatNumArray = arrayOf("num1.png","num2.png","num3.png","num4.png")

    override fun onViewCreated(viewRoot: View) {
        if(viewRoot is MCVideoEffectView){
            viewRoot.setLoopCount(0)
            viewRoot.setListener(object:MCVideoEffectView.VideoEffectListener{
                // Ending the effect dismisses early; the posted timed dismiss is then removed
                // during detach.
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
                    // A null or unmatched element name leaves the slot undelegated.
                    if(elementName != null){
                        if(elementName == TAG_EXCHANGE_TEXT){
                            delegator.delegateImage(mTextExchangeBitmap,ScaleMode.FitCenter)
                        }else if(elementName == TAG_TEXT){
                            delegator.delegateImage(mTextBitmap,ScaleMode.FitCenter)
                        }
                    }
                }

            })
            // Both bitmaps are loaded synchronously on the calling thread before the effect is
            // started.
            mTextBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(banner.textName))
            mTextExchangeBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(banner.exchangeName))
            viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(banner.effectName))
        }

    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
        // A finish time already reached skips display and only releases resources; otherwise
        // dismiss is scheduled for the remaining time, e.g. finish 5000 with now 3200 posts it
        // 1800 ms later.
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
        // The isRecycled checks let detach run more than once without recycling a bitmap twice.
        if(mTextExchangeBitmap != null && !mTextExchangeBitmap!!.isRecycled){
            mTextExchangeBitmap!!.recycle()
        }
        if(mTextBitmap != null && !mTextBitmap!!.isRecycled){
            mTextBitmap!!.recycle()
        }
        container.removeCallbacks(mDismissRunnable)
        super.performDetachFromContainer(container,viewRoot)
    }

}
