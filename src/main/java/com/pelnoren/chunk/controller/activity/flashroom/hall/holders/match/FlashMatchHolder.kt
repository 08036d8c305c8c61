/*
 * Drives the matching card of a duet room: onReceiveMatching shows the song, the user's own
 * portrait and a looping Lottie, then cycles candidate portraits through the right avatar slot,
 * one per one-second ValueAnimator run. Each run's end listener polls the next portrait from
 * mMatchList, so the carousel stops by itself once the queue is empty or has been cleared by
 * onReceiveMatchFail or onReceiveMatchSuccess. Within a run, the update listener maps elapsed
 * milliseconds through piecewise TranslationRange and AlphaRange tables to slide and fade the
 * blurred avatar. Success fades in the matched portrait, failure slides the own avatar aside, and
 * startOutAnim fades the whole card.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall.holders.match

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.FlashPropertyHolderImp
import com.pelnoren.glimage.impl.blur.GaussianBlurImage
import com.pelnoren.party.R
import java.util.LinkedList
import kotlin.math.roundToLong

class FlashMatchHolder(inflater: LayoutInflater, parent: ViewGroup?) : FlashPropertyHolderImp(inflater, parent, R.layout.holder_flash_mob_match_layout) {

    /**
     * Queue of candidate portrait URLs, consumed from the front by startMatchAnim; null and empty
     * entries stay in the queue until startMatchAnim polls and skips them.
     */
    private val mMatchList = LinkedList<String?>()
    /**
     * Shared by all three avatar loads, with the default head drawable as placeholder.
     */
    private val mOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    private lateinit var clFlashMobMatchRoot:ConstraintLayout
    private lateinit var ivFlashMobMatchBottomBg:ImageView
    private lateinit var btvFlashMobMatchSongName:BaseTextView
    private lateinit var btvFlashMobMatchSinger:BaseTextView
    private lateinit var vivFlashMobMatchLeftAvatar:CircleImageView
    private lateinit var ahdavFlashMobMatchLottie:AutoHeightDefaultAnimationView
    private lateinit var vivFlashMobMatchRightAvatar:CircleImageView
    private lateinit var vivFlashMobMatchSuccessAvatar:CircleImageView
    private lateinit var btvFlashMobMatchState:BaseTextView
    private lateinit var btvFlashMobMatchDesc:BaseTextView

    /**
     * Created on the first carousel step and reused for the following ones; success and failure
     * set it to null so the next round builds a fresh one.
     */
    private var valueMatchIngAnim:ValueAnimator? = null

    /**
     * Every view field is lateinit, so initView must run before any other method touches them.
     */
    init {
        initView(mLayout)
    }
    val rootView: View?
        get() = mLayout

    override fun initView(view: View) {
        clFlashMobMatchRoot = view.findViewById(R.id.clFlashMobMatchRoot)
        ivFlashMobMatchBottomBg = view.findViewById(R.id.ivFlashMobMatchBottomBg)
        btvFlashMobMatchSongName = view.findViewById(R.id.btvFlashMobMatchSongName)
        btvFlashMobMatchSinger = view.findViewById(R.id.btvFlashMobMatchSinger)
        vivFlashMobMatchLeftAvatar = view.findViewById(R.id.vivFlashMobMatchLeftAvatar)
        ahdavFlashMobMatchLottie = view.findViewById(R.id.ahdavFlashMobMatchLottie)
        vivFlashMobMatchRightAvatar = view.findViewById(R.id.vivFlashMobMatchRightAvatar)
        vivFlashMobMatchSuccessAvatar = view.findViewById(R.id.vivFlashMobMatchSuccessAvatar)
        btvFlashMobMatchState = view.findViewById(R.id.btvFlashMobMatchState)
        btvFlashMobMatchDesc = view.findViewById(R.id.btvFlashMobMatchDesc)

        // Looping keeps the animation running through the whole matching phase; release cancels
        // it.
        ahdavFlashMobMatchLottie.setLoop(true)
    }

    override fun reset() {

    }

    /**
     * Only the Lottie is stopped here; valueMatchIngAnim is left as it is.
     */
    fun release(){
        ahdavFlashMobMatchLottie.cancelAnimation()
    }

    /**
     * Starts a new match round; the portrait array, song and singer name may all be null.
     */
    fun onReceiveMatching(matchUserPortrait:Array<String?>?,beatName:String?,singerName:String?){
        btvFlashMobMatchSongName.text = beatName
        btvFlashMobMatchSinger.text = singerName

        ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(),vivFlashMobMatchLeftAvatar,mOption)

        btvFlashMobMatchState.setText(R.string.flash_duet_match_start)
        btvFlashMobMatchState.setTextColor(ContextCompat.getColor(btvFlashMobMatchState.context,R.color.color_58d7ff))

        btvFlashMobMatchDesc.setText(R.string.flash_duet_match_headset_hint)

        // The callback may deliver null, in which case nothing is played.
        LottieAnimationManager.ins().generateLocalAnimation(-97,object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity?) {
                absLottieAnimationEntity?.apply {
                    ahdavFlashMobMatchLottie.prepareAndPlayAnimation(this)
                }
            }

        })
        // Undo startOutAnim, which fades the root to 0, and matchFailAnim, which shifts the own
        // avatar 95dp, so a repeated round starts from the normal layout.
        clFlashMobMatchRoot.alpha = 1f
        vivFlashMobMatchLeftAvatar.translationX = 0F


        mMatchList.clear()
        // Short portrait lists are repeated so the matching carousel runs longer
        matchUserPortrait?.also {
            // Example: one portrait becomes 3 entries, about 3 seconds of carousel; two portraits
            // become 4 entries; three or more are queued once. An empty array queues nothing and
            // startMatchAnim returns at once.
            if(it.size<2){
                mMatchList.addAll(it.toList())
                mMatchList.addAll(it.toList())
                mMatchList.addAll(it.toList())
            }
            else if(it.size<3){
                mMatchList.addAll(it.toList())
                mMatchList.addAll(it.toList())
            }
            else{
                mMatchList.addAll(it.toList())
            }
        }

        // The intro and the first carousel step start together.
        startInAnim()

        startMatchAnim()
    }

    /**
     * One carousel step. A null or empty entry is skipped by recursing straight to the next one
     * without a step, so the depth is at most the queue length.
     */
    private fun startMatchAnim(){
        if(mMatchList.isEmpty()){
            return
        }
        val nextAvatar = mMatchList.poll()
        if(nextAvatar.isNullOrEmpty()){
            startMatchAnim()
            return
        }
        // A null bitmap falls back to the default head; otherwise the image is Gaussian-blurred
        // and shown only when the blur callback returns. The failure and cancel callbacks leave
        // the view as the loader set it.
        ImageLoader.ins().displayImage(nextAvatar,vivFlashMobMatchRightAvatar,mOption,object:ImageLoadingListener{
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                if(loadedImage == null){
                    vivFlashMobMatchRightAvatar.setImageResource(R.drawable.public_default_head)
                }
                else{
                    val blur = GaussianBlurImage(25, 50f, 1F)
                    blur.process(loadedImage,false) {
                        vivFlashMobMatchRightAvatar.setImageBitmap(it)
                    }
                }
            }

            override fun onLoadingStarted(imageUri: String?, view: View?) {
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
            }

        })
        // Reset before each step; once updates arrive, the range tables set the position from
        // 50dp.
        vivFlashMobMatchRightAvatar.translationX = 0F
        val transRangeArray = buildTransAnim()
        val alphaRangeArray = buildAlphaRangeAnim()
        // The end listener re-enters startMatchAnim, so each finished second pulls the next
        // portrait until the queue runs out.
        if(valueMatchIngAnim == null){
            valueMatchIngAnim = ValueAnimator.ofFloat(0F,1F)
            with(valueMatchIngAnim){
                this?.duration = 1000
                this?.addListener(object :AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        startMatchAnim()
                    }
                })
                this?.addUpdateListener {
                    // Converts the fraction to elapsed milliseconds. Example: fraction 0.5 × 1000
                    // gives 500, which falls in the 400–800 range: translation 0, alpha 1. At
                    // exactly 400 both the first and second ranges match, and break keeps the
                    // first.
                    val aniProgress = (it.duration*it.animatedFraction).roundToLong()
                    for (transAnim in transRangeArray) {
                        if(transAnim.startProgress>aniProgress || transAnim.finishProgress<aniProgress){
                            continue
                        }
                        vivFlashMobMatchRightAvatar.translationX = transAnim.calculatePercent(aniProgress)
                        break
                    }
                    for (transAnim in alphaRangeArray) {
                        if(transAnim.startProgress>aniProgress || transAnim.finishProgress<aniProgress){
                            continue
                        }
                        vivFlashMobMatchRightAvatar.alpha = transAnim.calculatePercent(aniProgress)
                        break
                    }
                }
            }
        }
        valueMatchIngAnim?.start()

    }

    fun onReceiveMatchFail(){
        // Must come before end(): end() fires onAnimationEnd, which calls startMatchAnim, and the
        // cleared queue makes that call return at once.
        mMatchList.clear()
        valueMatchIngAnim?.end()
        valueMatchIngAnim = null
        // Hides the looping Lottie and the candidate avatar at once, without cancelling the
        // Lottie.
        ahdavFlashMobMatchLottie.alpha =0F
        vivFlashMobMatchRightAvatar.alpha = 0F
        matchFailAnim()
        btvFlashMobMatchState.setText(R.string.flash_duet_match_fail)
        btvFlashMobMatchState.setTextColor(ContextCompat.getColor(btvFlashMobMatchState.context,R.color.yc_20b))
        btvFlashMobMatchDesc.setText(R.string.flash_duet_match_back_hint)
    }

    fun onReceiveMatchSuccess(userAvatar:String?){
        // Same order as in the fail path: clear first so the end() callback starts no further
        // step.
        mMatchList.clear()
        valueMatchIngAnim?.end()
        valueMatchIngAnim = null
        // Puts the candidate slot back to centre and full opacity after the carousel was stopped
        // mid-step.
        vivFlashMobMatchRightAvatar.translationX = 0F
        vivFlashMobMatchRightAvatar.alpha = 1F
        ImageLoader.ins().displayImage(userAvatar,vivFlashMobMatchSuccessAvatar,mOption)
        matchSuccessAnim()
        btvFlashMobMatchState.setText(R.string.flash_duet_match_success)
        btvFlashMobMatchState.setTextColor(ContextCompat.getColor(btvFlashMobMatchState.context,R.color.color_58d7ff))
    }

    /**
     * Returns the view holding the user's own portrait, loaded in onReceiveMatching.
     */
    fun provideSelfAvatarView():View?{
        return vivFlashMobMatchLeftAvatar
    }
    /**
     * Returns the view holding the matched user's portrait, loaded in onReceiveMatchSuccess.
     */
    fun provideAnotherAvatarView():View?{
        return vivFlashMobMatchSuccessAvatar
    }

    /**
     * Intro: over one second the views rise by 25dp, the bottom background by 50dp. The Lottie,
     * the own avatar, the state and description text and the background also fade in; the song and
     * singer names only slide.
     */
    private fun startInAnim(){
        val animSet = AnimatorSet()
        val playTime = 1000L
        val translation = DipPxConversion.dip2px(25f).toFloat()

        val songNameAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchSongName,PropertyValuesHolder.ofFloat("translationY",translation,0F))

        val singerAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchSinger,PropertyValuesHolder.ofFloat("translationY",translation,0F))

        val leftAvatarAnim = ObjectAnimator.ofPropertyValuesHolder(vivFlashMobMatchLeftAvatar
                        ,PropertyValuesHolder.ofFloat("translationY",translation,0F)
                        ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val lottieAnim = ObjectAnimator.ofPropertyValuesHolder(ahdavFlashMobMatchLottie
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val stateAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchState
            ,PropertyValuesHolder.ofFloat("translationY",translation,0F)
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val descAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchDesc
            ,PropertyValuesHolder.ofFloat("translationY",translation,0F)
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val bottomAnim = ObjectAnimator.ofPropertyValuesHolder(ivFlashMobMatchBottomBg
            ,PropertyValuesHolder.ofFloat("translationY",translation*2,0F)
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))
        with(animSet){
            duration = playTime
            playTogether(songNameAnim,singerAnim,leftAvatarAnim,lottieAnim,stateAnim,descAnim,bottomAnim)
            interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
        }
        animSet.start()
    }

    /**
     * Fades the whole card from 1 to 0 over 200ms; the caller's listener, if given, learns when it
     * ends. onReceiveMatching restores the alpha to 1.
     */
    fun startOutAnim(listener:AnimatorListenerAdapter?){
        val centerAnim = ObjectAnimator.ofPropertyValuesHolder(clFlashMobMatchRoot,PropertyValuesHolder.ofFloat("alpha",1F,0F))
        with(centerAnim){
            duration = 200
            interpolator = LinearInterpolator()
            listener?.let { this.addListener(it) }
        }
        centerAnim.start()
    }

    /**
     * The state and description text rise and fade in while the matched portrait fades in over
     * 400ms.
     */
    private fun matchSuccessAnim(){
        val animSet = AnimatorSet()
        val playTime = 400L
        val translation = DipPxConversion.dip2px(25f).toFloat()
        val stateAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchState
            ,PropertyValuesHolder.ofFloat("translationY",translation,0F)
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val descAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchDesc
            ,PropertyValuesHolder.ofFloat("translationY",translation,0F)
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val avatarAnim = ObjectAnimator.ofPropertyValuesHolder(vivFlashMobMatchSuccessAvatar
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        with(animSet){
            duration = playTime
            playTogether(stateAnim,descAnim,avatarAnim)
            interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
            addListener(object :AnimatorListenerAdapter(){

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Made visible at the start so the portrait is on screen while its alpha
                    // climbs from 0.
                    vivFlashMobMatchSuccessAvatar.visibility = View.VISIBLE
                }
            })
        }
        animSet.start()
    }

    /**
     * The state and description text rise and fade in while the own avatar slides 95dp to the
     * right over 400ms.
     */
    private fun matchFailAnim(){
        val animSet = AnimatorSet()
        val playTime = 400L
        val translation = DipPxConversion.dip2px(25f).toFloat()
        val stateAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchState
            ,PropertyValuesHolder.ofFloat("translationY",translation,0F)
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val descAnim = ObjectAnimator.ofPropertyValuesHolder(btvFlashMobMatchDesc
            ,PropertyValuesHolder.ofFloat("translationY",translation,0F)
            ,PropertyValuesHolder.ofFloat("alpha",0F,1F))

        val avatarAnim = ObjectAnimator.ofPropertyValuesHolder(vivFlashMobMatchLeftAvatar
            ,PropertyValuesHolder.ofFloat("translationX",0F, DipPxConversion.dip2px(95f).toFloat()))

        with(animSet){
            duration = playTime
            playTogether(stateAnim,descAnim,avatarAnim)
            interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
        }
        animSet.start()
    }

    /**
     * Linear interpolation of a translation over [startProgress, finishProgress] in milliseconds,
     * clamped outside that window. Example: range 0–400 from 50dp to 0 at progress 100 gives 50 +
     * 100/400 × (−50) = 37.5dp.
     */
    data class TranslationRange(val startProgress:Long,val finishProgress:Long,val startTranslation:Float,val endTranslation:Float){

        /**
         * The division below is reached only when startProgress < progress < finishProgress, so
         * this is never zero there.
         */
        private val duration:Float by lazy {
            (finishProgress - startProgress).toFloat()
        }
        private val dXTranslation :Float by lazy {
            endTranslation - startTranslation
        }
        internal fun calculatePercent(progress:Long):Float{
            if(progress<=startProgress){
                return startTranslation
            }
            if(progress>=finishProgress){
                return endTranslation
            }
            return startTranslation + (progress - startProgress)/duration*dXTranslation
        }
    }

    /**
     * Same clamped interpolation as TranslationRange, applied to alpha. Example: range 800–1000
     * from 1 to 0 at progress 900 gives 1 + 100/200 × (−1) = 0.5.
     */
    data class AlphaRange(val startProgress:Long,val finishProgress:Long,val startAlpha:Float,val finishAlpha:Float){

        private val duration:Float by lazy {
            (finishProgress - startProgress).toFloat()
        }
        private val dXAlpha :Float by lazy {
            finishAlpha - startAlpha
        }
        internal fun calculatePercent(progress:Long):Float{
            if(progress<=startProgress){
                return startAlpha
            }
            if(progress>=finishProgress){
                return finishAlpha
            }
            return startAlpha + (progress - startProgress)/duration*dXAlpha
        }
    }

    /**
     * Three phases within the animator's 1000ms: slide in from +50dp during 0–400, hold at 0
     * during 400–800, slide out to −25dp during 800–1000.
     */
    private fun buildTransAnim():Array<TranslationRange>{
        val length = DipPxConversion.dip2px(50F).toFloat()
        return arrayOf(TranslationRange(0,400,length,0f),TranslationRange(400,800,0f,0f)
            , TranslationRange(800,1000,0f,DipPxConversion.dip2px(-25f).toFloat())
        )
    }

    /**
     * Fade in, hold and fade out, on the same phase boundaries as buildTransAnim so position and
     * opacity change together.
     */
    private fun buildAlphaRangeAnim():Array<AlphaRange>{
        return arrayOf(AlphaRange(0,400,0f,1f),AlphaRange(400,800,1f,1f)
            ,AlphaRange(800,1000,1f,0f)
        )
    }

}
