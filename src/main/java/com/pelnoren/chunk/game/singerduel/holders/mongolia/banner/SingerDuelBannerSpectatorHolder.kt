/*
 * Plays a spectator banner effect in an MCVideoEffectView, filling three image layers with a seat
 * number, an avatar and a text image. onViewCreated sets a listener and an image delegate, loads
 * the bitmaps into fields, then starts the effect named by playerMode.effectName. The delegate
 * reads those fields by tag whenever it is called. Attach shows the view until
 * finishDisplayTimeMillis or detaches at once, and detach cancels the effect, frees the bitmaps
 * and removes the timeout.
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
 * description：banner观众
 */
class SingerDuelBannerSpectatorHolder(container: ViewGroup, private val seatNo: Int, private val avatar: String?, private val playerMode: SingerDuelConfig.BannerSpectator) : SingerDuelMongoliaHolder(container) {
    override fun onCreateView(container: ViewGroup): View = LayoutInflater.from(container.context).inflate(R.layout.singer_duel_banner_spectator_holder, container, false)

    /**
     * Seat N uses entry N - 1, so seat 2 gives "num2.png"; the array size of 4 is also the upper
     * bound checked before loading.
     */
    private val seatNumArray = arrayOf("num1.png","num2.png","num3.png","num4.png")
    private var mSeatBitmap : Bitmap? = null
    private var mAvatarBitmap : Bitmap? = null
    private var mTextBitmap: Bitmap? = null

    /**
     * The same instance is posted as a timeout and run when the effect finishes, which lets detach
     * remove the posted copy by identity.
     */
    private val mDismissRunnable = Runnable { dismiss() }

    override fun onViewCreated(viewRoot: View) {
        if(viewRoot is MCVideoEffectView) {
            viewRoot.setLoopCount(0)
            viewRoot.setListener(object : MCVideoEffectView.VideoEffectListener {
                override fun onEffectStarted() {

                }

                // Dismisses as soon as the effect ends, ahead of any remaining timeout.
                override fun onEffectFinished() {
                    mDismissRunnable.run()
                }

                override fun onEffectCanceled() {
                }

                override fun onEffectRepeated() {
                }
            })

            viewRoot.setEffectDelegate(object : MCVideoEffectDelegate {
                // A null or unknown tag delegates nothing, and a bitmap field left null is passed
                // to the delegator as null.
                override fun delegateImage(tag: String?, delegator: ImageDelegator) {
                    tag?.let {
                        when (it) {
                            TAG_SEAT_NUM -> {
                                delegator.delegateImage(mSeatBitmap, ScaleMode.FitCenter)
                            }
                            TAG_AVATAR -> {
                                delegator.delegateImage(mAvatarBitmap, ScaleMode.FitCenter)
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
            // Seats outside 1..4 keep mSeatBitmap null; seat 0 would otherwise index -1.
            if (seatNo in 1..seatNumArray.size){
                mSeatBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(seatNumArray[seatNo - 1]))
            }
            mAvatarBitmap = ImageLoader.ins().loadImageSync(avatar)
            mTextBitmap = ImageLoader.ins().loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(playerMode.textName))
            // The effect starts only after all three bitmap fields are assigned.
            viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(playerMode.effectName))
        }
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val now = SingerDuelConfig.Time.provideCurrentTimeMillis()

        // When the deadline has passed, for example now 8000 against 7000, the view is detached
        // without ever being added.
        if(now >= finishDisplayTimeMillis) {
            performDetachFromContainer(container, viewRoot)
        } else {
            container.addView(viewRoot)
            // Posts the dismiss for the remaining time, for example 3000 ms when now is 5000 and
            // the deadline is 8000.
            container.postDelayed(mDismissRunnable, finishDisplayTimeMillis - now)
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        if (viewRoot is MCVideoEffectView) viewRoot.cancel()
        // The isRecycled checks let detach run again without recycling the same bitmap twice.
        mSeatBitmap?.let { if(!it.isRecycled) it.recycle() }
        mAvatarBitmap?.let { if(!it.isRecycled) it.recycle() }
        mTextBitmap?.let { if(!it.isRecycled) it.recycle() }
        // Cancels the posted timeout so it does not run after detach.
        container.removeCallbacks (mDismissRunnable)
        super.performDetachFromContainer(container, viewRoot)
    }

    companion object {
        val TAG_SEAT_NUM = "number"
        val TAG_AVATAR = "avatar"
        val TAG_TEXT = "headline"
    }

}
