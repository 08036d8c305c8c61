/*
 * Plays a spectator-exchange banner effect in an MCVideoEffectView, filling its image layers with
 * a seat number, an avatar and two text images. onViewCreated registers a listener and an image
 * delegate, loads the four bitmaps into fields, then starts the effect named by banner.effectName.
 * The delegate reads those fields by tag each time it is called. Attach either shows the view
 * until a deadline or detaches at once, and detach cancels the effect, recycles the bitmaps and
 * drops the pending timeout.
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
 * description：banner观众交换
 */
class SingerDuelBannerSpectatorExchangeHolder(container: ViewGroup, private val seatNo: Int, private val avatar: String?, val banner: SingerDuelConfig.BannerSpectatorExchange) : SingerDuelMongoliaHolder(container) {
    override fun onCreateView(container: ViewGroup): View = LayoutInflater.from(container.context).inflate(R.layout.singer_duel_banner_exchange_holder, container, false)

    /**
     * Indexed by seatNo - 1, so seat 1 maps to "num1.png" and seat 4 to "num4.png"; the array size
     * also bounds the accepted seat range.
     */
    private val seatNumArray = arrayOf("num1.png","num2.png","num3.png","num4.png")
    private var mSeatBitmap : Bitmap? = null
    private var mAvatarBitmap : Bitmap? = null
    private var mTextExchangeBitmap : Bitmap? = null
    private var mTextBitmap: Bitmap? = null

    /**
     * A single instance is both posted on the container and run from onEffectFinished, so
     * removeCallbacks in detach can find and cancel the posted copy.
     */
    private val mDismissRunnable = Runnable { dismiss() }

    override fun onViewCreated(viewRoot: View) {
        if(viewRoot is MCVideoEffectView) {
            viewRoot.setLoopCount(0)
            viewRoot.setListener(object : MCVideoEffectView.VideoEffectListener {
                override fun onEffectStarted() {

                }

                // Reaching the end of the effect dismisses early, without waiting for the posted
                // timeout.
                override fun onEffectFinished() {
                    mDismissRunnable.run()
                }

                override fun onEffectCanceled() {
                }

                override fun onEffectRepeated() {
                }
            })

            viewRoot.setEffectDelegate(object : MCVideoEffectDelegate {
                // A null tag or a tag not listed here gets no image delegated; a field that is
                // still null is passed on as null.
                override fun delegateImage(tag: String?, delegator: ImageDelegator) {
                    tag?.let {
                        when (it) {
                            TAG_SEAT_NUM -> {
                                delegator.delegateImage(mSeatBitmap, ScaleMode.FitCenter)
                            }
                            TAG_AVATAR -> {
                                delegator.delegateImage(mAvatarBitmap, ScaleMode.FitCenter)
                            }
                            TAG_EXCHANGE_TEXT -> {
                                delegator.delegateImage(mTextExchangeBitmap, ScaleMode.FitCenter)
                            }
                            TAG_TEXT -> {
                                delegator.delegateImage(mTextBitmap,ScaleMode.FitCenter)
                            }
                        }
                    }
                }

                override fun delegateText(tag: String?, delegator: TextDelegator) {
                }
            })
            // A seatNo outside 1..4, such as 0 or 5, leaves mSeatBitmap null instead of indexing
            // out of bounds.
            if (seatNo in 1..seatNumArray.size){
                mSeatBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(seatNumArray[seatNo - 1]))
            }
            mAvatarBitmap = ImageLoader.ins().loadImageSync(avatar)
            mTextBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(banner.textName))
            mTextExchangeBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(banner.exchangeName))
            // Called only after every bitmap field has been assigned.
            viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(banner.effectName))
        }
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val now = SingerDuelConfig.Time.provideCurrentTimeMillis()

        // A deadline already reached skips addView, so the view is never shown: with now 10000 and
        // finishDisplayTimeMillis 9000 it goes straight to detach.
        if(now >= finishDisplayTimeMillis) {
            performDetachFromContainer(container, viewRoot)
        } else {
            container.addView(viewRoot)
            // The delay is the time left: with now 10000 and finishDisplayTimeMillis 15000, the
            // dismiss runs after 5000 ms.
            container.postDelayed(mDismissRunnable, finishDisplayTimeMillis - now)
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        if (viewRoot is MCVideoEffectView) viewRoot.cancel()
        // A bitmap is recycled only if it is non-null and not yet recycled, so a repeated detach
        // leaves freed bitmaps alone.
        mSeatBitmap?.let { if(!it.isRecycled) it.recycle() }
        mAvatarBitmap?.let { if(!it.isRecycled) it.recycle() }
        mTextExchangeBitmap?.let { if(!it.isRecycled) it.recycle() }
        mTextBitmap?.let { if(!it.isRecycled) it.recycle() }
        // Drops the pending timeout so mDismissRunnable cannot fire after the view has been
        // detached.
        container.removeCallbacks (mDismissRunnable)
        super.performDetachFromContainer(container, viewRoot)
    }

    companion object {
        val TAG_SEAT_NUM = "number"
        val TAG_AVATAR = "avatar"
        val TAG_TEXT = "headline 1"
        val TAG_EXCHANGE_TEXT = "headline 2"
    }

}
