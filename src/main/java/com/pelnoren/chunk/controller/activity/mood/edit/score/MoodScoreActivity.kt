/*
 * Shows an animated singing-score result screen from the extras that open() packs into the intent:
 * three progress bars, a counting total score, skill badges and a Lottie background, with sound
 * effects timed against the animations. initViews finds the views and builds every ValueAnimator,
 * and onResume starts them together the first time only, each offset by its own startDelay. When
 * the page was not opened by a user click, initData loads the sounds and the end of the Lottie
 * animation triggers the exit. Every exit goes through animateFinish, which plays the container's
 * finish animation and then calls finish() to release the audio and strip the animator listeners.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.score

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.analysis.FacebookEventLogger
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NetworkUtils
import com.pelnoren.chunk.app.widget.MoodScoreConstraintLayout
import com.pelnoren.chunk.controller.activity.mood.MoodConfig
import com.pelnoren.chunk.controller.album.ScreenShotWatcher
import com.pelnoren.chunk.model.home.mood.ScoreLevel
import com.pelnoren.chunk.model.mood.edit.MoodMaterials
import com.pelnoren.party.R
import kotlin.math.ceil
import kotlin.math.floor

class MoodScoreActivity : BaseActivity() {
  /**
   * Lazily bound root container. Tapping it starts the exit, and half its measured width is the
   * x-centre used by both the start and the finish animations.
   */
  private val moodScoreActivityClContainer: MoodScoreConstraintLayout by lazy { findViewById<MoodScoreConstraintLayout>(R.id.moodScoreActivity_cl_container) }

  private var moodScoreTvScore: BaseTextView? = null // 总分
  private var moodScoreTvUnit: View? = null // 总分单位
  private var moodScoreTvTip: BaseTextView? = null // 提示


  /**
   * Each bar has max MAX_PROGRESS (1000) and starts at 0. The animators below fill it.
   */
  private var  intonationProgress: VoiceProgressBar? = null// 音准
  private var  breathProgress: VoiceProgressBar? = null // 呼吸
  private var  rhythmProgress : VoiceProgressBar? =null // 节奏

  private var moodScoreTvSkill: View?=null // 技巧
  private var moodScoreIvSkillOne : View? = null // 颤音
  private var moodScoreTvSkillOne: BaseTextView? = null
  private var moodScoreIvSkillTwo: View? = null // 高音
  private var moodScoreTvSkillTwo: BaseTextView? = null


  private var moodScoreIvClose: View? = null

  /**
   * Built in initViews and started once in onResume. releaseProgressListener cancels them and
   * removes their listeners.
   */
  private var intonationAnim: ValueAnimator? =null
  private var breathAnim: ValueAnimator? =null
  private var rhythmAnim: ValueAnimator? =null
  private var scoreAnim: ValueAnimator?=null
  private var lottieAnim: ValueAnimator? = null

  private var screenShotWatcher: ScreenShotWatcher? = null

  /**
   * Defaults to true when the extra is missing. Only false loads the sounds and makes the page
   * close itself when the Lottie animation ends.
   */
  private var userClick: Boolean? = null  // 是否用户点击进入该页面
  private var level: String? = null
  /**
   * receiveParam always sets these, with 0 as the default for a missing int, so the !! reads in
   * initViews and finishSkillView hold only if receiveParam has run first.
   */
  private var totalScore: Int? = null
  private var overNum: Int? = null
  private var intonationScore: Int? = null
  private var breathScore: Int? = null
  private var rhythmScore: Int? = null
  private var skillVibrato: Int? = null
  private var skillHighPitch: Int? = null

  private var lottieAnimationView: LottieAnimationView? = null

  /**
   * Cleared in the first onResume, so animations never restart when the page is resumed later.
   */
  private var isFirstResume = true // 首次 resume 时启动动画
  /**
   * The bar animations end 1500 ms after start: duration = 1500 - delay, and startDelay = delay.
   * For breath that is a 200 ms wait followed by 1300 ms of filling.
   */
  private val maxAnimationDuration = 1500L
  private var intonationDelay = 0L
  private val breathDelay = 200L
  private var rhythmDelay = 0L

  /**
   * The bar animators run from 0 to score*100, and each update divides by 100 again. A score of
   * 735 animates 0..73500 and shows 735/1000.
   */
  private val scale = 100
  /**
   * The score animator's value runs 0..1200 over 1200 ms, linearly. The constants below are
   * therefore compared against that value as elapsed milliseconds after the 300 ms delay.
   */
  private val scoreDelay = 300L
  private val scoreMaxSize = 200f
  private val scoreMinSize = 46f // 最小值
  /**
   * An update is applied only when the value has moved at least 10 past the last applied value.
   */
  private val scoreInterval = 10f//刷新间隔
  private val scoreAlphaDuration = 200
  /**
   * Between values 700 and 1200 (a span of 500) the text shrinks linearly from 200 px to 46 px.
   */
  private val scoreTextSizeDuration = 700
  private val scoreTextSizeTime = 500f
  private var isSoundScoreStart = false // 播放分数



  /**
   * The Lottie animator waits 1580 ms and then runs for 11562 - 1580 = 9982 ms. The sound
   * thresholds below are milliseconds on that same clock, counted from when the animator is
   * started.
   */
  private val lottieDelay =1580L
  // 音效时间
  private val levelShine1 = 2313
  private val levelShine2 = 7236
  private val levelShine3 = 11562
  private val cheers = 3381
  /**
   * One-shot flags that are never reset, so each timed sound plays at most once per page.
   */
  private var isLevelShine1Start = false
  private var isLevelShine2Start = false
  private var isCheersStart = false

  //音效
  private var isLoudLevelShineSound = true // 特效音
  /**
   * initData sets both flags to false when the level maps to ScoreLevel.N. The score sound and the
   * level-show sound are not affected.
   */
  private var isLoudCheerSound = true// 欢呼
  /**
   * Sample ids returned by SoundPool.load. They stay null until initMedia runs and are set back to
   * null by releaseAudio.
   */
  private var soundLevelShowShine :Int ? = null // 特效
  private var soundLevelShow :Int ? = null // 特效
  private var soundCheer:Int ? =null //欢呼
  private var soundScore :Int? =null //分数
  /**
   * SoundPool plays at most 2 streams at once.
   */
  private var audioPlayer : SoundPool ?= null //播放器
  /**
   * The background clip is started together with the Lottie animation. It exists only when
   * initMedia has run.
   */
  private var backgroundPlayer : MediaPlayer ?=null //播放器
  /**
   * Used for both the left and right channels of SoundPool.play and of the MediaPlayer.
   */
  private val soundVolume=0.6f // 音量
  /**
   * 初始化播放器
   */
  private fun initMedia(){
      // Builds the music-stream SoundPool, loads the four effect clips from assets and prepares
      // the background MediaPlayer synchronously. Only prepare and setVolume are guarded by a
      // catch; an error opening an asset propagates to the caller.
      try {
        val attributes = AudioAttributes.Builder()
          .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC)
          .build()
          audioPlayer = SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build()
        // `use` closes the asset descriptor once load has read it. The id becomes null if
        // audioPlayer is null.
        soundCheer = assets.openFd("a/04.m4a").use { audioPlayer?.load(it, 1) }
        soundLevelShow=assets.openFd("a/01.m4a").use { audioPlayer?.load(it, 1) }
        soundLevelShowShine=assets.openFd("a/02.m4a").use { audioPlayer?.load(it, 1) }
        soundScore=assets.openFd("a/03.m4a").use { audioPlayer?.load(it, 1) }


        // The clip is read by offset and length within the asset descriptor, which is closed right
        // after setDataSource.
        backgroundPlayer= MediaPlayer()
        assets.openFd("a/05.m4a").use { afd ->
          backgroundPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        }
        backgroundPlayer?.setAudioAttributes(attributes)
        backgroundPlayer?.setLooping(false)
        // If prepare throws, the stack trace is printed and the player stays assigned.
        try {
          backgroundPlayer?.prepare()
          backgroundPlayer?.setVolume(soundVolume,soundVolume)
        } catch (e: Exception) {
          e.printStackTrace()
        }

      } finally {
      }
  }

  /**
   * 播放
   */
  private fun play(soundId:Int){
    // Plays at priority 1 with loop 0 (once) at normal rate 1f.
    audioPlayer?.play(soundId, soundVolume, soundVolume, 1, 0, 1f)
  }
  /**
   * 释放播放器
   */
  private fun releaseAudio(){

    // Both finish() and onDestroy call this. Every id and player is nulled in a finally block, so
    // a second call finds nothing left to do.
    if(soundCheer !=null){
      try{
        audioPlayer?.stop(soundCheer!!)
        audioPlayer?.unload(soundCheer!!)
      }catch (e:Exception){
        e.printStackTrace()
      }finally {
        soundCheer =null
      }
    }
    if (soundLevelShow != null){
      try{
        audioPlayer?.stop(soundLevelShow!!)
        audioPlayer?.unload(soundLevelShow!!)
      }catch (e:Exception){
        e.printStackTrace()
      }finally {
        soundLevelShow = null
      }
    }
    if (soundLevelShowShine != null){
      try{
        audioPlayer?.stop(soundLevelShowShine!!)
        audioPlayer?.unload(soundLevelShowShine!!)
      }catch (e:Exception){
        e.printStackTrace()
      }finally {
        soundLevelShowShine = null
      }
    }
    if (soundScore!=null){
      try{
        audioPlayer?.stop(soundScore!!)
        audioPlayer?.unload(soundScore!!)
      }catch (e:Exception){
        e.printStackTrace()
      }finally {
        soundScore = null
      }
    }

    // The pool is released only after the samples have been unloaded, and it is nulled even if
    // release throws.
    audioPlayer?.let {
      try {
        it.release()
      } catch (e: Exception) {
        e.printStackTrace()
      }
      finally {
        audioPlayer = null
      }
    }

    backgroundPlayer?.let {
      try{
        it.stop()
        it.release()
      }catch (e: Exception){
        e.printStackTrace()
      }finally {
        backgroundPlayer = null
      }
    }
  }

  /**
   * The extra keys match those written by open(). level may be null, and a missing userClick
   * counts as a user click. Also logs a score-open analytics event.
   */
  override fun receiveParam() {
    userClick = intent.getBooleanExtra("userClick", true)
    level = intent.getStringExtra("level")
    totalScore = intent.getIntExtra("totalScore", 0)
    overNum = intent.getIntExtra("overNum", 0)
    intonationScore = intent.getIntExtra("intonationScore", 0)
    breathScore = intent.getIntExtra("breathScore", 0)
    rhythmScore = intent.getIntExtra("rhythmScore", 0)
    skillVibrato = intent.getIntExtra("skillVibrato", 0)
    skillHighPitch= intent.getIntExtra("skillHighPitch", 0)

    FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.SCORE_OPEN)
  }

  override fun initViews() {
    // (0, 0) turns off the entry transition; the container's own start animation replaces it.
    overridePendingTransition(0, 0)
    supportStatusBar()
    setContentView(R.layout.activity_mood_score)
    // 背景特效
    lottieAnimationView = findViewById(R.id.moodScore_av_animation)
    // The manager reports the animation built for this level. A null result leaves the view
    // untouched, and then the background clip does not start here.
    LottieAnimationManager.ins()
      .generateMoodScoreAnimation(level, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
        override fun onBuildFinished(result: AbsLottieAnimationEntity?) {
          val lottieAnimationData = result ?: return
          lottieAnimationView?.apply {
            visibility = View.VISIBLE
            // Local animations use their own image folder; any other animation uses a fixed folder
            // name.
            imageAssetsFolder = if (lottieAnimationData.isLocalAnim()) lottieAnimationData.getLocalAssetImagesFolder()  else "fancied"
            setComposition(lottieAnimationData.getAnimationContent().composition)
            loop(false)
            // Image assets are decoded through the entity's delegate, and a null asset yields no
            // bitmap.
            setImageAssetDelegate { lottieImageAsset -> if (lottieImageAsset == null) null else lottieAnimationData.delegateBitmapLoading(lottieImageAsset) }
            playAnimation()
            // Only auto-opened pages listen for the Lottie end so they can close themselves.
            // releaseProgressListener removes this listener under the same condition.
            if (userClick == false) {
              addAnimatorListener(pageAnimationListener)
            }
            // This call does nothing unless initMedia has already created the player.
            backgroundPlayer?.start()
          }
        }
      })

    // 分数数字
    moodScoreTvScore = findViewById(R.id.moodScore_tv_score)
    // The score digits use a font file loaded from assets.
    moodScoreTvScore?.setTypeface(Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf"))
    moodScoreTvUnit = findViewById(R.id.moodScore_tv_unit)

    moodScoreTvTip = findViewById(R.id.moodScore_tv_tip)

    // 音准进度
    intonationProgress = findViewById(R.id.moodScore_pb_intonation)
    intonationProgress?.max = MAX_PROGRESS
    intonationProgress?.progress = 0
    //呼吸进度
    breathProgress= findViewById(R.id.moodScore_pb_breath)
    breathProgress?.max = MAX_PROGRESS
    breathProgress?.progress = 0
    //节奏进度
    rhythmProgress = findViewById(R.id.moodScore_pb_rhythm)
    rhythmProgress?.max = MAX_PROGRESS
    rhythmProgress?.progress = 0

    // 技巧
    moodScoreTvSkill = findViewById(R.id.moodScore_tv_skill)
    // 颤音
    moodScoreIvSkillOne = findViewById(R.id.moodScore_iv_skillOne)
    moodScoreTvSkillOne = findViewById(R.id.moodScore_tv_skillOne)
    // 高亢
    moodScoreIvSkillTwo = findViewById(R.id.moodScore_iv_skillTwo)
    moodScoreTvSkillTwo = findViewById(R.id.moodScore_tv_skillTwo)
    // 技巧
    initSkillView()

    // The close view is looked up here, but no click handler is set on it in this code.
    moodScoreIvClose = findViewById(R.id.moodScore_iv_close)

    moodScoreActivityClContainer.setOnClickListener {
      animateFinish()
    }
    // The listener removes itself on its first call, so the start animation runs once and only
    // after layout has given the container a measured width.
    moodScoreActivityClContainer.viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        moodScoreActivityClContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // The animation is centred at half the width and 57 dp (converted to px) from the top.
        moodScoreActivityClContainer.startMoodScoreActivityStartAnimation(moodScoreActivityClContainer.measuredWidth / 2f,
          DipPxConversion.dip2px(57f).toFloat())

      }
    })


    //音准动画
    intonationAnim = initIntonationAnimation(intonationScore!!, intonationDelay, AnimatorUpdateListener { animation ->
      val value = animation.animatedValue as Int
      // This maps the animated value back to bar progress, e.g. 36750 / 100 = 367.
      intonationProgress?.progress = value/ scale
    })
    // 呼吸动画
    breathAnim = initIntonationAnimation(breathScore!!, breathDelay, AnimatorUpdateListener { animation ->
      val value = animation.animatedValue as Int
      breathProgress?.progress = value/ scale
    })
    // 节奏动画
    rhythmAnim = initIntonationAnimation(rhythmScore!!, rhythmDelay, AnimatorUpdateListener { animation ->
      val value = animation.animatedValue as Int
      rhythmProgress?.progress = value/ scale
    })
    // 技巧动画
    intonationAnim?.addListener(object : AnimatorListenerAdapter() {
      // The skill badges stay hidden while the intonation bar fills and appear when it ends or is
      // cancelled.
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        finishSkillView()
      }

      override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        finishSkillView()
      }

      override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        initSkillView()
      }
    })

    // 总分
    scoreAnim = initScoreAnimation(object : AnimatorUpdateListener {
      // Holds the last applied value, which drives the throttle.
      private var lastDuration = 0
      override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val animatedFraction = valueAnimator.animatedFraction //百分比
        val animatedValue = valueAnimator.animatedValue as Int
        // With a 10-unit step, roughly one update per 10 ms of animation is applied.
        if (animatedValue - lastDuration >= scoreInterval) {// 控制刷新频率
          lastDuration = animatedValue
          // Fade-in phase: value 100 gives alpha 0.5, and the text stays "0".
          if (animatedValue <= scoreAlphaDuration) {
            moodScoreTvScore?.alpha = animatedValue * 1f / scoreAlphaDuration
          } else {
              // The score sound fires once, on the first applied update past value 200.
              if (soundScore!=null && !isSoundScoreStart){
                isSoundScoreStart =true
                play(soundScore!!)
              }
            if (animatedValue >= scoreTextSizeDuration) {
              // At value 950 the size is 200 - (250/500) * 154 = 123 px; at 1200 it reaches 46 px.
              moodScoreTvScore?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scoreMaxSize - (animatedValue - scoreTextSizeDuration) / scoreTextSizeTime * (scoreMaxSize - scoreMinSize)))
            }
            // The count follows the fraction, e.g. a total of 87 at fraction 0.5 shows floor(43.5)
            // = 43.
            moodScoreTvScore?.setText("${floor(totalScore!! * animatedFraction).toInt()}")
          }
        }
      }
    })

    // End and cancel both snap the score to its final state. The overtake tip (formatted with
    // overNum) appears only when the network state is not 0.
    scoreAnim?.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        moodScoreTvScore?.alpha = 1f
        moodScoreTvScore?.setTextSize(TypedValue.COMPLEX_UNIT_PX, scoreMinSize)
        moodScoreTvScore?.text = "$totalScore"
        moodScoreTvUnit?.visibility = View.VISIBLE
        if (NetworkUtils.getNetWorkState() != 0) {
          moodScoreTvTip?.text = resources.getString(R.string.mood_score_score_over, overNum)
          moodScoreTvTip?.visibility = View.VISIBLE
        }
      }

      override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        moodScoreTvScore?.setTextSize(TypedValue.COMPLEX_UNIT_PX, scoreMinSize)
        moodScoreTvScore?.alpha = 1f
        moodScoreTvScore?.text = "$totalScore"
        moodScoreTvUnit?.visibility = View.VISIBLE
        if (NetworkUtils.getNetWorkState() != 0) {
          moodScoreTvTip?.text = resources.getString(R.string.mood_score_score_over, overNum)
          moodScoreTvTip?.visibility = View.VISIBLE
        }
      }

      // Resets the score to an invisible, maximum-size "0" and hides the unit and tip until the
      // count finishes.
      override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        moodScoreTvScore?.alpha = 0f
        moodScoreTvScore?.setTextSize(TypedValue.COMPLEX_UNIT_PX, scoreMaxSize)
        moodScoreTvScore?.text = "0"
        moodScoreTvScore?.visibility = View.VISIBLE
        moodScoreTvUnit?.visibility = View.GONE
        moodScoreTvTip?.visibility = View.GONE
      }
    })
    // 特效动画
    lottieAnim = initLottiAnimation(object :AnimatorUpdateListener{
      override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedFraction = animation.animatedFraction

        // The clock is built from the fraction, not the value. At fraction 0.5, 9982 * 0.5 + 1580
        // = 6571 ms.
        val milliseconds= ceil(animation.duration * animatedFraction+ lottieDelay) // 时间
        // The else-if chain lets at most one sound fire per frame. Cheers and the second shine are
        // checked only after the first shine has fired.
        if(milliseconds >=levelShine1){
          if(!isLevelShine1Start){
            isLevelShine1Start = true
            if(isLoudLevelShineSound){
              soundLevelShowShine?.let { play(it) }
            }
          }
          else if(!isCheersStart &&milliseconds >= cheers){
            isCheersStart =true
            if(isLoudCheerSound){
               soundCheer?.let { play(it) }
            }
          }
          else if (!isLevelShine2Start&& milliseconds >= levelShine2){
            isLevelShine2Start =true
            if(isLoudLevelShineSound){
              soundLevelShowShine?.let { play(it) }
            }
          }
        }
      }
    })
    lottieAnim?.addListener(object :AnimatorListenerAdapter() {
      // 开始
      override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // The level-show sound plays at the start whenever it is loaded, whatever the level.
        if(soundLevelShow!=null){
          play(soundLevelShow!!)
        }
      }
      // 结束
      override fun onAnimationEnd(animation: Animator) {
        // A final shine plays at the end unless the level is N.
        super.onAnimationEnd(animation)
        if(isLoudLevelShineSound && soundLevelShowShine!=null){
          play(soundLevelShowShine!!)
        }
      }
    })
    // Sizes the Lottie view and positions the score block after the views have been found.
    reLayoutLottiAnim()
  }

  /**
   * The screenshot watcher logs an analytics event. It is started and stopped in onStart and
   * onStop.
   */
  override fun initData() {
    if(userClick == false){
      initMedia()
    }
    // A null or unmatched level is compared as ScoreLevel.toScoreLevel returns it.
    isLoudLevelShineSound = ScoreLevel.toScoreLevel(level) != ScoreLevel.N
    isLoudCheerSound = ScoreLevel.toScoreLevel(level) != ScoreLevel.N
    screenShotWatcher = ScreenShotWatcher(this) { FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.SCORE_SCREENSHOT) }
  }

  /**
   * 特效按照屏幕大小 自适应
   */
  private fun reLayoutLottiAnim(){
    // Scales a 750 x 1334 design to the device. scale is the smaller of the width and height
    // ratios.
    val deviceWidthPixels = DeviceConfig.deviceWidthPixels().toFloat()
    val deviceHeightPixels = DeviceConfig.deviceHeightPixels().toFloat()
    val designWidth = 750.0f
    val designHeight = 1334.0f
    val scaleWidth = deviceWidthPixels / designWidth
    val scaleHeight = deviceHeightPixels / designHeight
    val scale =
      if (scaleWidth >= 1.0f && scaleHeight >= 1.0f) {
        Math.min(scaleWidth, scaleHeight)
      } else if (scaleWidth < 1.0f && scaleHeight < 1.0f) {
        Math.min(scaleWidth, scaleHeight)
      } else {
        Math.min(scaleWidth, scaleHeight)
      }
    // 位置按比列设置
    val lottieWidth = designWidth * scale
    // Example on 1080 x 2340: scale = min(1.44, 1.754) = 1.44, so the view becomes 1080 x
    // ceil(1920.96) = 1921.
    val lottieHeight = designHeight * scale

    val params = lottieAnimationView?.layoutParams
    params?.width = (ceil(lottieWidth)).toInt()
    params?.height = (ceil(lottieHeight)).toInt()
    // The top margin is ceil(35 + 1.44 * 640) = 957 in that example. The cast requires the score
    // block to sit in a ConstraintLayout.
    val moodScoreClScoreLayoutParams = findViewById<View>(R.id.moodScore_cl_score)?.layoutParams
    (moodScoreClScoreLayoutParams as ConstraintLayout.LayoutParams).topMargin = (ceil(35+ scale * 640)).toInt()
  }


  /**
   * Reports true as soon as the exit animation starts, so the Lottie end listener does not begin a
   * second exit.
   */
  override fun isFinishing(): Boolean {
    return isAnimatingFinish || super.isFinishing()
  }

  /**
   * Back runs the exit animation instead of closing at once.
   */
  override fun onBackPressed() {
    animateFinish()
  }

  /**
   * Releases sounds and animator listeners before the framework finishes. The (0, 0) override
   * drops the exit transition.
   */
  override fun finish() {
    releaseAudio()
    releaseProgressListener()
    super.finish()
    overridePendingTransition(0, 0)
  }

  /**
   * Starts all five animators together; their startDelays stagger them at 0, 200, 0, 300 and 1580
   * ms.
   */
  override fun onResume() {
    super.onResume()
    if (isFirstResume) {
      isFirstResume = false
      intonationAnim?.start()
      breathAnim?.start()
      rhythmAnim?.start()
      scoreAnim?.start() // 分数动画
      lottieAnim?.start() // lottie 动画
    }
  }

  override fun onStart() {
    super.onStart()
    screenShotWatcher?.start()
  }

  override fun onStop() {
    super.onStop()
    screenShotWatcher?.stop()
  }

  /**
   * Repeats the release done in finish(); the audio release finds its fields already null.
   */
  override fun onDestroy() {
    releaseAudio()
    releaseProgressListener()
    super.onDestroy()
  }

  /**
   * 释放动画监听
   */
  private fun releaseProgressListener() {
    // Intonation, score and Lottie animators are cancelled before their listeners are removed. A
    // running one therefore still delivers its cancel and end callbacks, which reveal the skills
    // or snap the score.
    intonationAnim?.apply {
      cancel()
      removeAllListeners()
      removeAllUpdateListeners()
    }
    breathAnim?.apply {
      cancel()
      removeAllUpdateListeners()
    }
    rhythmAnim?.apply {
      removeAllUpdateListeners()
    }
    scoreAnim?.apply {
      cancel()
      removeAllListeners()
      removeAllUpdateListeners()
    }
    lottieAnim?.apply{
      cancel()
      removeAllListeners()
      removeAllUpdateListeners()
    }
    // Removed under the same condition it was added in initViews.
    if (userClick == false) {
      lottieAnimationView?.removeAnimatorListener(pageAnimationListener)
    }
  }

  /**
   * Lazy, so the same instance is added in initViews and removed in releaseProgressListener.
   */
  private val pageAnimationListener: AnimatorListener by lazy {
    object : LottieAnimatorListenerAdapter() {
      /**
       * A cancelled Animator reports cancel and then end. This flag swallows that end, so only a
       * natural finish closes the page; it then resets.
       */
      private var hasCancelEnd = false

      override fun onAnimationEnd(animation: Animator) {
        if (hasCancelEnd) {
          hasCancelEnd = false
          return
        }
        // Skips the exit if animateFinish has already run or the activity is finishing.
        if (!this@MoodScoreActivity.isFinishing) {
          animateFinish()
        }
      }

      override fun onAnimationCancel(animation: Animator) {
        hasCancelEnd = true
      }
    }
  }

  /**
   * 音准、呼吸、节奏
   * @param progress 进度
   * @param delayTimeMs 延迟时间
   * @param updateListener
   */
  private fun initIntonationAnimation(progress: Int, delayTimeMs: Long, updateListener: AnimatorUpdateListener): ValueAnimator {
    // Serves all three bars. With delayTimeMs 200 the bar waits 200 ms and fills in 1300 ms,
    // ending at 1500 ms like the others.
    val animator = ValueAnimator.ofInt(0, progress * scale) //*100 进度
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.duration = maxAnimationDuration - delayTimeMs
    animator.addUpdateListener(updateListener)
    animator.startDelay = delayTimeMs
    return animator
  }
 //总分
  private fun initScoreAnimation(updateListener: AnimatorUpdateListener):ValueAnimator{
    // The value range (0..1200) equals the duration, so under the linear interpolator the value
    // tracks elapsed milliseconds.
    val animator = ValueAnimator.ofInt(0, (maxAnimationDuration - scoreDelay).toInt())
    animator.interpolator = LinearInterpolator()
    animator.startDelay = scoreDelay
    animator.duration = maxAnimationDuration - scoreDelay
    animator.addUpdateListener(updateListener)
    return animator
  }
  //特效动画
  private fun initLottiAnimation(updateListener: AnimatorUpdateListener):ValueAnimator{
    // The value range is unused. The update listener derives time from the fraction and the
    // duration instead.
    val animator = ValueAnimator.ofInt(0, (levelShine3))
    animator.interpolator = LinearInterpolator()
    animator.startDelay = lottieDelay
    animator.duration = (levelShine3- lottieDelay)
    animator.addUpdateListener(updateListener)
    return animator
  }

  // 初始化技巧
  private  fun  initSkillView(){
    // Hides the header and both badges. This is called once in initViews and again whenever the
    // intonation animator starts.
    moodScoreTvSkill?.visibility=View.GONE
    moodScoreIvSkillOne?.visibility=View.GONE
    moodScoreTvSkillOne?.visibility=View.GONE
    moodScoreIvSkillTwo?.visibility=View.GONE
    moodScoreTvSkillTwo?.visibility=View.GONE
  }
  //技巧
  private fun finishSkillView() {
    // Nothing is shown when both counts are 0 or less. Otherwise the header appears, plus each
    // badge whose count is positive, formatted into its string.
    if(skillVibrato!! <=0 && skillHighPitch!! <= 0){
      return
    }
    moodScoreTvSkill?.visibility=View.VISIBLE
    if(skillVibrato!! >0){
      moodScoreIvSkillOne?.visibility=View.VISIBLE
      moodScoreTvSkillOne?.visibility=View.VISIBLE
      moodScoreTvSkillOne?.text = resources.getString(R.string.mood_score_skill_num, skillVibrato)
    }
    if(skillHighPitch!! >0){
      moodScoreIvSkillTwo?.visibility=View.VISIBLE
      moodScoreTvSkillTwo?.visibility=View.VISIBLE
      moodScoreTvSkillTwo?.text = resources.getString(R.string.mood_score_skill_num,skillHighPitch)
    }
  }
  /**
   * 动画需要在finish之前执行完成,否则动画无法执行完毕
   */
  private var isAnimatingFinish = false

  /**
   * 退出特效
   */
  fun animateFinish() {
    // The flag is set first so isFinishing is already true while the container animates. finish()
    // runs only from the animation's end callback.
    isAnimatingFinish = true
    moodScoreActivityClContainer.startMoodScoreActivityFinishAnimation(moodScoreActivityClContainer.measuredWidth / 2f, DipPxConversion.dip2px(57f).toFloat(), object : MoodScoreConstraintLayout.MoodScoreActivityFinishAnimationListener {
      override fun onAnimationEnd() {
        finish()
      }
    })
  }

  /**
   * 状态栏全屏和刘海屏适配
   */
  private fun supportStatusBar() {
    // From Lollipop on, this draws edge to edge with the navigation bar hidden (sticky immersive)
    // and a transparent status bar. From P on it also extends into short-edge cutouts. On KitKat
    // only the status bar is made translucent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val window = window
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = 0x00000000
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 兼容刘海屏
        val lp = window
          .attributes
        lp?.let {
          it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
          window.attributes = it
        }
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      val window = window
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
  }

  companion object {
    /**
     * Bar maximum. open() scales each percent by 1000, so a fraction in 0..1 fills 0..1000.
     */
    const val MAX_PROGRESS = 1000

    /**
     * Packs score materials into extras and starts the page for a result. It launches nothing when
     * scoreMaterials is null.
     */
    @JvmStatic
    fun open(context: Activity, userClick:Boolean,materials: MoodMaterials,requestCode: Int) {
      if (materials.scoreMaterials==null){
        return
      }
      // The level travels as the enum name, or "" when there is no level.
      val level = materials.singScoreLevel?.name ?: ""
      val totalScore = materials.scoreMaterials.pitchScore
      val overNum = materials.singScoreLeading
      // toInt truncates, e.g. 0.8765 becomes 876.
      val intonationScore =(1000* materials.scoreMaterials.pitchScorePercent).toInt()
      val breathScore =(1000* materials.scoreMaterials.stableScorePercent).toInt()
      val rhythmScore = (1000*  materials.scoreMaterials.beatScorePercent).toInt()
      // 技巧
      var  skillVibrato = 0 // 颤音
      var  skillHighPitch = 0 // 高亢
      // Skills are matched by identity. Null entries are skipped, a repeated skill keeps its last
      // count, and missing skills stay 0.
      if (materials.scoreMaterials.skills != null) {
        for (para in materials.scoreMaterials.skills) {
          if (para?.skill  === MoodConfig.RecordSingSkill.vibrato) {
            skillVibrato=  para!!.count
          } else if (para?.skill  === MoodConfig.RecordSingSkill.HighPitch) {
            skillHighPitch=  para!!.count
          }
        }
      }
      val intent= Intent(context, MoodScoreActivity::class.java)
      intent.putExtra("userClick", userClick)
      intent.putExtra("level",level)
      intent.putExtra("totalScore",totalScore)
      intent.putExtra("overNum",overNum)
      intent.putExtra("intonationScore",intonationScore)
      intent.putExtra("breathScore", breathScore)
      intent.putExtra("rhythmScore", rhythmScore)
      intent.putExtra("skillVibrato", skillVibrato)
      intent.putExtra("skillHighPitch", skillHighPitch)
      // The result comes back to the caller's onActivityResult under requestCode.
      context.startActivityForResult(intent,requestCode)
    }
  }
}
