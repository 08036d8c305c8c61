/*
 * Plays a VS video banner for a singer duel over the room and fills the video's named text and
 * image slots with seat nicknames and portraits. Attaching starts the 2v2 clip when there are four
 * or more seats, and the 1v1 clip otherwise. It also posts one lazily built dismiss runnable,
 * timed to the server clock. Detaching cancels the effect and removes that same runnable, so a
 * dismiss can't fire after removal. The effect's own finish also dismisses, so whichever comes
 * first ends the banner.
 */
package com.pelnoren.chunk.game.singerduel.holders.vs

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelMongoliaHolder
import com.pelnoren.chunk.start
import com.pelnoren.party.R
import com.mc.videokit.kit.animation.effect.config.ScaleMode
import com.mc.videokit.kit.animation.effect.config.TextAlign
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate.ImageDelegator
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate.TextDelegator
import com.mc.videokit.kit.widget.MCVideoEffectView

/**
 * seats is read by key 0 to 3, not by position; a missing key gives an empty name and the default
 * head image.
 */
class SingerDuelVSHolder(container: ViewGroup, private val seats: SparseArray<SingerDuelSeatEntity>) : SingerDuelMongoliaHolder(container) {

    /**
     * Kept as one instance so that the removeCallbacks call in performDetachFromContainer matches
     * the posted runnable.
     */
    private val videoAnimationTimeoutRunnable by lazy { Runnable { dismiss() } }

    override fun onCreateView(container: ViewGroup): View? {
        return LayoutInflater.from(container.context)
            .inflate(R.layout.part_singer_duel_vs_holder, container, false)
    }

    override fun onViewCreated(viewRoot: View) {
        // Effect setup is skipped if the inflated root is not an MCVideoEffectView, but the
        // timeout still removes the view.
        if (viewRoot is MCVideoEffectView) {
            viewRoot.apply {
                this.setLoopCount(0)
                this.setListener(object : MCVideoEffectView.VideoEffectListener {
                    override fun onEffectStarted() {

                    }

                    // A normal end of playback dismisses the banner before the timeout does.
                    override fun onEffectFinished() {
                        dismiss()
                    }

                    override fun onEffectCanceled() {

                    }

                    override fun onEffectRepeated() {

                    }
                })
                this.setEffectDelegate(object : MCVideoEffectDelegate {
                    override fun delegateText(name: String?, delegator: TextDelegator) {
                        // Slots name1 to name4 map to seat keys 0 to 3; any other slot name gets
                        // null.
                        val nickname = when (name) {
                            "name1" -> seats[0]?.user?.nickname
                            "name2" -> seats[1]?.user?.nickname
                            "name3" -> seats[2]?.user?.nickname
                            "name4" -> seats[3]?.user?.nickname
                            else -> null
                        }
                        // A null nickname becomes an empty string, so the slot is still filled.
                        delegator.delegateText(nickname ?: "", TextAlign.CENTER, null)
                    }

                    override fun delegateImage(name: String?, delegator: ImageDelegator) {
                        val portrait = when (name) {
                            "no.1" -> seats[0]?.user?.portrait
                            "no.2" -> seats[1]?.user?.portrait
                            "no.3" -> seats[2]?.user?.portrait
                            "no.4" -> seats[3]?.user?.portrait
                            else -> null
                        }
                        // This reads only from the memory or disk cache, so a portrait that has
                        // never been cached comes back null here.
                        var bitmap: Bitmap? = ImageLoader.ins().loadImageSyncInMemoryOrDiskCache(portrait)
                        // A null or recycled bitmap is replaced with the default head drawable,
                        // which stays null if that drawable is not a BitmapDrawable.
                        if (bitmap == null || bitmap.isRecycled) {
                            val defaultIcon = ContextCompat.getDrawable(viewRoot.context, R.drawable.public_default_head)
                            bitmap = (defaultIcon as? BitmapDrawable)?.bitmap
                        }
                        delegator.delegateImage(bitmap, ScaleMode.FitCenter)
                    }
                })
            }
        }
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        // The finish time is compared against server time, so the delay follows the server clock
        // and not the device clock.
        val serverTimeMillis = VoiceChatRoomConfig.provideServerTimeMillis()
        // If the finish time has already passed, nothing is attached or started. For example, a
        // finish at 10000 with server time 10000 shows nothing.
        if (finishDisplayTimeMillis > serverTimeMillis) {
            if (viewRoot is MCVideoEffectView) {
                // For example, a seats size of 4 picks the 2v2 file, while a size of 2 or 3 picks
                // the 1v1 file.
                viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(if (seats.size() >= 4) "singerduel_banner_vs_2v2_264.mp4" else "singerduel_banner_vs_1v1_264.mp4"))
            }
            // The delay is the time left. For example, a finish at 10000 with server time 7000
            // dismisses after 3000 ms.
            viewRoot.postDelayed(videoAnimationTimeoutRunnable, finishDisplayTimeMillis - serverTimeMillis)
            container.addView(viewRoot)
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        if (viewRoot is MCVideoEffectView) {
            viewRoot.cancel()
        }
        // Removes the pending timeout so that a detach before it fires does not trigger a second
        // dismiss.
        viewRoot.removeCallbacks(videoAnimationTimeoutRunnable)
        super.performDetachFromContainer(container, viewRoot)
    }
}
