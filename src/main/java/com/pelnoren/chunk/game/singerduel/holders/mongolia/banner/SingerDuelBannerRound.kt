/*
 * Plays a round-number banner as a video effect whose named image slots are filled with bitmaps
 * picked by language and by digit count. onViewCreated decides English versus other languages and
 * single versus double digits, loads the digit and headline bitmaps synchronously into fields,
 * installs a delegate that returns those fields by slot name, then starts the video chosen by
 * type. performAttachToContainer adds the view and schedules mDismissRunnable for the finish time,
 * and the effect's finish callback runs the same runnable. performDetachFromContainer cancels the
 * effect, recycles every loaded bitmap and removes the pending dismissal.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.banner

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelMongoliaHolder
import com.pelnoren.chunk.start
import com.pelnoren.party.R
import com.mc.videokit.kit.animation.effect.config.ScaleMode
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate
import com.mc.videokit.kit.widget.MCVideoEffectView

/**
 * round is drawn as one or two digit images; type picks the layout, and only 1 to 4 start a video.
 */
class SingerDuelBannerRound(container: ViewGroup, val round: Int, val type: Int) : SingerDuelMongoliaHolder(container) {

    /**
     * onViewCreated does its work only when the inflated root is an MCVideoEffectView.
     */
    override fun onCreateView(container: ViewGroup): View = LayoutInflater.from(container.context).inflate(R.layout.singer_duel_banner_player_holder_with_language, container, false)

    /**
     * Slot names are matched against the name the effect passes to delegateImage; a name not
     * listed here gets no delegator call.
     */
    companion object {
        val headline = "headline"
        val headline1 = "headline 1"
        val headline2 = "headline 2"
        val single_cn_tw = "single_cn_tw"
        val single_en = "single_en"
        val double_1_cn_tw = "double_1_cn_tw"
        val double_2_cn_tw = "double_2_cn_tw"
        val double_1_en = "double_1_en"
        val double_2_en = "double_2_en"

    }

    /**
     * Each bitmap stays null until onViewCreated loads it, and a null field is handed to the
     * delegator as null. The fields are read when the effect asks for a slot, not when the
     * delegate is installed.
     */
    private var headline_bitmap: Bitmap? = null
    private var headline1_bitmap: Bitmap? = null
    private var headline2_bitmap: Bitmap? = null
    private var single_cn_tw_bitmap: Bitmap? = null
    private var single_en_bitmap: Bitmap? = null
    private var double_1_cn_tw_bitmap: Bitmap? = null
    private var double_2_cn_tw_bitmap: Bitmap? = null
    private var double_1_en_bitmap: Bitmap? = null
    private var double_2_en_bitmap: Bitmap? = null


    override fun onViewCreated(viewRoot: View) {
        if (viewRoot is MCVideoEffectView) {
            viewRoot.setLoopCount(0)
            viewRoot.setListener(object : MCVideoEffectView.VideoEffectListener {
                override fun onEffectStarted() {

                }

                override fun onEffectCanceled() {

                }

                // Finishing the effect runs the same runnable as the display timer, so the banner
                // is dismissed by whichever happens first.
                override fun onEffectFinished() {
                    mDismissRunnable.run()
                }

                override fun onEffectRepeated() {

                }

            })
            // Only an exact English sample code selects the _en slots; every other language uses
            // the cn_tw slots.
            val isEnLanguage = (LangManager.instance().currentLangType.sampleCode == LangTypeEnum.EN.sampleCode)
            // Two digits are needed above 9: round 12 gives true, round 9 gives false.
            val isDouble = (round > 9)
            viewRoot.setEffectDelegate(object : MCVideoEffectDelegate {
                // The four branches share the three headline slots and differ only in the digit
                // slots. For example, English round 5 answers single_en but ignores double_1_en.
                override fun delegateImage(name: String?, delegator: MCVideoEffectDelegate.ImageDelegator) {
                    name?.let {
                        if (isEnLanguage) {
                            if (isDouble) {
                                when (it) {
                                    headline -> delegator.delegateImage(headline_bitmap, ScaleMode.FitCenter)
                                    headline1 -> delegator.delegateImage(headline1_bitmap, ScaleMode.FitCenter)
                                    headline2 -> delegator.delegateImage(headline2_bitmap, ScaleMode.FitCenter)
                                    double_1_en -> delegator.delegateImage(double_1_en_bitmap, ScaleMode.FitCenter)
                                    double_2_en -> delegator.delegateImage(double_2_en_bitmap, ScaleMode.FitCenter)
                                }

                            } else {
                                when (it) {
                                    headline -> delegator.delegateImage(headline_bitmap, ScaleMode.FitCenter)
                                    headline1 -> delegator.delegateImage(headline1_bitmap, ScaleMode.FitCenter)
                                    headline2 -> delegator.delegateImage(headline2_bitmap, ScaleMode.FitCenter)
                                    single_en -> delegator.delegateImage(single_en_bitmap, ScaleMode.FitCenter)
                                }
                            }
                        } else {
                            if (isDouble) {
                                when (it) {
                                    headline -> delegator.delegateImage(headline_bitmap, ScaleMode.FitCenter)
                                    headline1 -> delegator.delegateImage(headline1_bitmap, ScaleMode.FitCenter)
                                    headline2 -> delegator.delegateImage(headline2_bitmap, ScaleMode.FitCenter)
                                    double_1_cn_tw -> delegator.delegateImage(double_1_cn_tw_bitmap, ScaleMode.FitCenter)
                                    double_2_cn_tw -> delegator.delegateImage(double_2_cn_tw_bitmap, ScaleMode.FitCenter)
                                }
                            } else {
                                when (it) {
                                    headline -> delegator.delegateImage(headline_bitmap, ScaleMode.FitCenter)
                                    headline1 -> delegator.delegateImage(headline1_bitmap, ScaleMode.FitCenter)
                                    headline2 -> delegator.delegateImage(headline2_bitmap, ScaleMode.FitCenter)
                                    single_cn_tw -> delegator.delegateImage(single_cn_tw_bitmap, ScaleMode.FitCenter)
                                }
                            }
                        }
                    }
                }

                override fun delegateText(name: String?, delegator: MCVideoEffectDelegate.TextDelegator) {

                }

            })
            // For a two-digit round the tens and ones digits are loaded separately: round 37 gives
            // unit 3 and dec 7, so no3 and no7 are loaded. From round 100 up, unit exceeds 9, so
            // the first digit bitmap stays null.
            if (isEnLanguage) {
                if (isDouble) {
                    val unit = round / 10
                    val dec = round % 10
                    getRoundNumResource(unit)?.let {
                        double_1_en_bitmap = ImageLoader.ins()
                                .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(it))
                    }
                    getRoundNumResource(dec)?.let {
                        double_2_en_bitmap = ImageLoader.ins()
                                .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(it))
                    }

                } else {
                    // Here round is at most 9; a negative round maps to null and nothing is
                    // loaded.
                    getRoundNumResource(round)?.let {
                        single_en_bitmap = ImageLoader.ins()
                                .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(it))
                    }
                }
            } else {
                // Same digit split as the English branch, but it fills the cn_tw fields.
                if (isDouble) {
                    val unit = round / 10
                    val dec = round % 10
                    getRoundNumResource(unit)?.let {
                        double_1_cn_tw_bitmap = ImageLoader.ins()
                                .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(it))
                    }
                    getRoundNumResource(dec)?.let {
                        double_2_cn_tw_bitmap = ImageLoader.ins()
                                .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(it))
                    }

                } else {
                    getRoundNumResource(round)?.let {
                        single_cn_tw_bitmap = ImageLoader.ins()
                                .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUri(it))
                    }
                }
            }
            // 1: plain round banner; 2-4: round banner with a tip line below it
            when (type) {
                // Type 1 fills only the headline slot and plays the plain banner video, so
                // headline1 and headline2 stay null.
                1 -> {
                    // The round text image is language-specific and comes in a double or single
                    // variant to fit one or two digits.
                    headline_bitmap = if (isDouble) ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_double.webp"))
                    else ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_single.webp"))
                    // The video starts only after every bitmap field is assigned, because the
                    // delegate reads the fields when the effect requests each slot.
                    viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri("singerduel_banner_round.mp4"))
                }
                // Types 2, 3 and 4 put the round text in headline1 and a tip image in headline2,
                // then play the tips video. They differ only in which tip image is loaded.
                2 -> {
                    headline1_bitmap = if (isDouble) ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_double.webp"))
                    else ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_single.webp"))
                    headline2_bitmap = ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_disablelead.webp"))
                    viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri("singerduel_banner_round_tips.mp4"))
                }
                3 -> {
                    headline1_bitmap = if (isDouble) ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_double.webp"))
                    else ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_single.webp"))
                    headline2_bitmap = ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_challengeupgrade.webp"))
                    viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri("singerduel_banner_round_tips.mp4"))
                }
                4 -> {
                    headline1_bitmap = if (isDouble) ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_double.webp"))
                    else ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_round_single.webp"))
                    headline2_bitmap = ImageLoader.ins()
                            .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(
                                    "music_killers_text_img_disablenarrowly.webp"))
                    viewRoot.start(SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri("singerduel_banner_round_tips.mp4"))
                }
            }
        }

    }

    /**
     * Index i holds the image for digit i, so the array must keep exactly this order.
     */
    private val roundNumArray = arrayOf("music_killers_text_img_no0.webp", "music_killers_text_img_no1.webp",
            "music_killers_text_img_no2.webp", "music_killers_text_img_no3.webp",
            "music_killers_text_img_no4.webp", "music_killers_text_img_no5.webp",
            "music_killers_text_img_no6.webp", "music_killers_text_img_no7.webp",
            "music_killers_text_img_no8.webp", "music_killers_text_img_no9.webp")

    /**
     * Digits 0 to 9 map to the entry at the same index; any other value returns null, and callers
     * skip loading when that happens.
     */
    private fun getRoundNumResource(round: Int): String? = when (round) {
        0 -> roundNumArray[0]
        1 -> roundNumArray[1]
        2 -> roundNumArray[2]
        3 -> roundNumArray[3]
        4 -> roundNumArray[4]
        5 -> roundNumArray[5]
        6 -> roundNumArray[6]
        7 -> roundNumArray[7]
        8 -> roundNumArray[8]
        9 -> roundNumArray[9]
        else -> null
    }


    /**
     * One shared instance is kept so that removeCallbacks in performDetachFromContainer matches
     * the runnable that was posted.
     */
    private val mDismissRunnable = Runnable { dismiss() }

    /**
     * Display ends at an absolute time from SingerDuelConfig's clock. With now at 1000 and finish
     * at 4000, the view is added and dismissal is posted 3000 ms later.
     */
    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
        // If the finish time has already passed, the view is never added and is detached at once.
        if (currentTimeMillis >= finishDisplayTimeMillis) {
            performDetachFromContainer(container, viewRoot)
        } else {
            container.addView(viewRoot)
            container.postDelayed(mDismissRunnable, (finishDisplayTimeMillis - currentTimeMillis))

        }
    }

    /**
     * The effect is cancelled before the bitmaps it was given are recycled.
     */
    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        if (viewRoot is MCVideoEffectView) {
            viewRoot.cancel()
        }
        // Fields keep their references after recycling, so the isRecycled check stops a bitmap
        // from being recycled again if detach runs more than once.
        headline_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        headline1_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        headline2_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        single_cn_tw_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        single_en_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        double_1_cn_tw_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        double_2_cn_tw_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        double_1_en_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        double_2_en_bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        // Removing the posted runnable stops a dismissal from firing after the view has already
        // been detached, for example when the effect finished first.
        container.removeCallbacks(mDismissRunnable)
        // The parent's detach runs last, after the effect is cancelled, the bitmaps are recycled
        // and the timer is cleared.
        super.performDetachFromContainer(container, viewRoot)
    }
}
