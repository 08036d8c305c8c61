/*
 * Drives the drawer's side of a guess-the-drawing board. Touches on a DoodleView become
 * GuessDrawEntity packs, which are written to a CanvasModuleWriteConsole, and packs read back are
 * replayed onto the same view by processDataPackAppended. Points travel as fractions of the board
 * scaled by POINT_MULTIPLE, and radii as fractions of its width scaled by PAINT_MULTIPLE, so each
 * device redraws at its own pixel size. Pack types are 0 pen, 1 eraser, 2 clear, 3 undo and 4
 * redo, and mDrawIndex numbers strokes so that the points of one stroke join into one path.
 * Writing to a bound canvas starts only once the doodle view size is known, and
 * processCanvasPrepared stores the console and ids used by every later pack. Toolbar choices, the
 * undo and redo counters, timed hint pop-ups driven by InnerHandler messages and the panel slide
 * animation all share the holder's fields.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.DispatchFrameLayout
import com.pelnoren.chunk.app.widget.doodle.DoodleColor
import com.pelnoren.chunk.app.widget.doodle.DoodleOnTouchGestureListener
import com.pelnoren.chunk.app.widget.doodle.DoodlePen
import com.pelnoren.chunk.app.widget.doodle.DoodleView
import com.pelnoren.chunk.app.widget.doodle.core.IDoodle
import com.pelnoren.chunk.app.widget.doodle.core.IDoodleSelectableItem
import com.pelnoren.chunk.app.widget.doodle.listener.IDoodleListener
import com.pelnoren.chunk.app.widget.doodle.listener.PaletteTouchDetector
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawPaintingHintPop
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleWriteConsole
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import com.pelnoren.party.BuildConfig
import com.pelnoren.party.R

import party.xlog.android.sdk.LogApi

import java.lang.ref.WeakReference
import kotlin.concurrent.withLock

/**
 * The constructor calls initView only when BuildConfig.isGuessDrawAutoApk is false, so in that
 * build the lateinit views are not assigned by this class's init. The listener receives toolbar
 * choices, edit and clear notices, and accepted submit requests.
 */
@SuppressLint("ClickableViewAccessibility")
open class GuessDrawPaintingHolder(private val inflater: LayoutInflater,
                              parent: ViewGroup?,
                              private val listener: Listener
) : GuessDrawHolderImp(inflater,parent,R.layout.holder_guess_draw_painting_layout){
    /**
     * Both multipliers scale a fraction and then truncate it to Int. A point at 0.12345 of the
     * width is sent as 1234 and replayed at 0.1234 of the receiver's width. A pen size fraction of
     * 0.05 is sent as 5, and on a 1000 px wide board it replays as 5 / 100 * 1000 = 50 px.
     */
    companion object
    {
        // These codes are passed to onReceivedGuessDrawParameterConfig to pick which popup panel
        // opens. They stay inside this class and are separate from the pack types 0 to 4 that are
        // sent over the canvas.
        private const val paintSizeType=0
        private const val paintColorType=1
        private const val eraserSizeType=2

        /**
         * 画笔尺寸倍数
         */
        const val PAINT_MULTIPLE=100.0F
        /**
         * 坐标倍数
         */
        const val POINT_MULTIPLE=10000.0F
    }
    /**
     * Set once the board holds strokes made here or inherited from history, and cleared again by a
     * clear action. The submit click is ignored while it is false.
     */
    private var hasDrawData=false
    /**
     * The user id, play id, round number and seat number are stamped on every outgoing pack. Play,
     * round and seat are set only in processCanvasPrepared, so packs built before its first call
     * carry 0.
     */
    private var mUserId: Int = 0
    private var mPlayId: Long = 0
    private var mRoundNo: Int = 0
    private var mSeatNo: Int = 0
    private lateinit var mClGuessDrawPaintingRoot:ConstraintLayout
    private lateinit var mClGuessDrawPaintingContainer:ConstraintLayout
    private lateinit var mClGuessDrawPaintingSubjectTitleRoot:ConstraintLayout
    private lateinit var mTvGuessDrawPaintingSubjectTip:BaseTextView
    private lateinit var mTvGuessDrawPaintingSubjectName:BaseTextView
    protected lateinit var mDvGuessDrawPainting:DoodleView
    private lateinit var mClGuessDrawPaintingActionBar:ConstraintLayout
    private lateinit var mFlGuessDrawPaintingGuide:DispatchFrameLayout
    private lateinit var mAhdavGuessDrawPaintingGuideAnimation:AutoHeightDefaultAnimationView
    private lateinit var mFlGuessDrawPaintingHintContainer:FrameLayout
    private lateinit var mFlGuessDrawPaintingPaintSize:FrameLayout
    private lateinit var mTvGuessDrawPaintingPaintSizeDesc:BaseTextView
    private lateinit var mFlGuessDrawPaintingPaintColor:FrameLayout
    private lateinit var mCiGuessDrawPaintingPaintColorDesc:CircleImageView
    private lateinit var mFlGuessDrawPaintingPaintEraser:FrameLayout
    private lateinit var mTvGuessDrawPaintingPaintEraserDesc:BaseTextView
    private lateinit var mFlGuessDrawPaintingPaintPre:FrameLayout
    private lateinit var mIvGuessDrawPaintingPaintPre:ImageView
    private lateinit var mFlGuessDrawPaintingPaintNext:FrameLayout
    private lateinit var mIvGuessDrawPaintingPaintNext:ImageView
    private lateinit var mTvGuessDrawPaintingPaintSubmit:BaseTextView
    private lateinit var mClGuessDrawPaintingParameterRoot:ConstraintLayout
    private lateinit var mFlGuessDrawPaintingLoading:DispatchFrameLayout
    private lateinit var mClGuessDrawPaintingGuideRoot:ConstraintLayout
    private lateinit var mTvGuessDrawPaintingGuideContent:BaseTextView
    /**
     * The touch detector installed on the doodle view. lockedPaintingTouch replaces it with null
     * to stop drawing and puts it back to resume, so it has to be built in initView before any
     * unlock.
     */
    private var detector:PaletteTouchDetector?=null
    /**
     * Created on first need by getGuessDrawPaintStyleHintHolder and then reused. It is added to
     * and removed from mClGuessDrawPaintingParameterRoot each time a toolbar panel opens or
     * closes.
     */
    private var mGuessDrawPaintStyleHintHolder:GuessDrawPaintStyleHintHolder?=null
    /**
     * 画笔尺寸配置
     */
    @Volatile
    private var paintSizeEnum:VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum=VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO
    /**
     * 画笔颜色配置
     */
    @Volatile
    private var paintColorEnum:VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum=VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE
    /**
     * 画笔橡皮尺寸配置
     */
    @Volatile
    private var eraserSizeEnum:VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum=VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
    /**
     * Counts the local actions since the canvas was prepared: each new stroke and each clear adds
     * one. Undo is allowed only while this count is greater than mCurrentRedoCount, so the undo
     * button offers at most as many steps as there are local actions.
     */
    private var mCurrentMaxDrawPaintingCount:Int=0

    /**
     * The number of undone steps that can still be redone, kept below 20 by undo. A new stroke
     * resets it to 0. It is also set to 20 when the doodle view has nothing left to undo, which
     * refuses any further undo.
     */
    private var mCurrentRedoCount:Int=0

    /**
     * The index of the current stroke, shared by local drawing and replay. onReceivedPathMoveTo
     * increments it and line-to packs reuse it. processDataPackAppended copies in the index of
     * each pack that starts a new path, so after a history replay local numbering continues from
     * the last replayed index.
     */
    @Volatile
    private var mDrawIndex:Int=0
    /**
     * Set by setCurrentInfoAndDrawPanelWithAnimateShow; its text fills the subject name label.
     */
    private var mWord:GuessDrawWordEntity?=null

    /**
     * The current panel slide animation. doDrawPanelAnimate cancels it before starting another
     * one. reset removes its listeners before ending it, so a pending end callback is not run.
     */
    private var mDrawPanelAnimatorSet:AnimatorSet?=null
    /**
     * Carries the timed message ids that InnerHandler handles. It is given that handler in
     * initView, and its clear is called in removeFromContainer.
     */
    private val mMessageSender:MessageSender= MessageSender()
    /**
     * 是否强制清空，保证pack型的绘画点包拥有整体性
     */
    private var mForciblyForClear:Boolean=false

    /**
     * Every outgoing pack is written here. It is set only by processCanvasPrepared, so until then
     * sendGuessDrawDataPack does nothing.
     */
    private var mCanvasConsole:CanvasModuleWriteConsole?=null

    /**
     * 是否继承绘画历史
     */
    private var isInheritDraw=false
    /**
     * The doodle view's measured size, captured in onReady. Replayed points and radii are scaled
     * by these values, and a positive mWidth is what lets bindCanvas and addToContainer start
     * writing.
     */
    protected var mHeight: Int = 0
    protected var mWidth: Int = 0
    /**
     * Decides which guide sentence is bolded in showDrawGuideView.
     */
    private var isEn=false

    private var mDrawTipPopupWindow: GuessDrawPaintingHintPop?=null
    private var mSubmitPopupWindow: GuessDrawPaintingHintPop?=null

    private var mTouchGestureListener:DoodleOnTouchGestureListener?=null

    /**
     * Checked by the size, colour, eraser, undo, redo and submit clicks. The hint container click
     * does not check it.
     */
    private var isLockDraw=false//是否锁绘画

    /**
     * The last root size seen by checkPaintingContainer, kept so that an unchanged size skips the
     * width recalculation.
     */
    private var mLayoutWidth=0
    private var mLayoutHeight=0

    /**
     * Created on first use and reused, so every startWrite call on any bound canvas receives the
     * same subscriber object.
     */
    private val mCanvasSubscriber: CanvasWriteableSubscriber by lazy {
        CanvasWriteableSubscriber(this)
    }

    /**
     * 是否是自身的身份发生变更
     */
    private var isSelfIdentityChanged=false
    private val mOnBaseClickListener=object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if(v==null)
            {
                return
            }
            when(v.id)
            {
                R.id.mFlGuessDrawPaintingPaintSize->
                {
                    if(isLockDraw)
                    {
                        return
                    }
                    onReceivedGuessDrawParameterConfig(v,paintSizeType)
                }
                R.id.mFlGuessDrawPaintingPaintColor->
                {
                    if(isLockDraw)
                    {
                        return
                    }
                    // Unlike size and eraser, the colour click passes chooseParameter false. The
                    // picker opens without highlighting the button and without applying the colour
                    // until one is picked.
                    onReceivedGuessDrawParameterConfig(v,paintColorType,false)
                }
                R.id.mFlGuessDrawPaintingPaintEraser->
                {
                    if(isLockDraw)
                    {
                        return
                    }
                    onReceivedGuessDrawParameterConfig(v, eraserSizeType)
                }
                R.id.mTvGuessDrawPaintingPaintSubmit->
                {
                    // Submit needs drawn content and an unlocked board. A refused tap gives no
                    // feedback.
                    if(!hasDrawData)
                    {
                        return
                    }
                    if(isLockDraw)
                    {
                        return
                    }
                    listener.onPaintSubmit()
                }
                R.id.mFlGuessDrawPaintingHintContainer->
                {
                    // Tapping the shaded container closes both hint pop-ups, whether or not
                    // drawing is locked.
                    mFlGuessDrawPaintingHintContainer.visibility=GONE
                    dismissDrawTipHint()
                    dismissSubmitPopHint()
                }
            }
        }
    }

    /**
     * The undo and redo buttons. Both ignore taps while drawing is locked, and they send an undo
     * (type 3) or redo (type 4) pack only when the counters allow one.
     */
    private val mOnClickListener=object :View.OnClickListener{
        override fun onClick(v: View?) {
            if(v==null)
            {
                return
            }
            when(v.id)
            {
                R.id.mFlGuessDrawPaintingPaintPre->
                {
                    if(isLockDraw)
                    {
                        return
                    }
                    onReceivedGuessDrawUndo()
                }
                R.id.mFlGuessDrawPaintingPaintNext->
                {
                    if(isLockDraw)
                    {
                        return
                    }
                    onReceivedGuessDrawRedo()
                }
            }
        }
    }

    private val mIDoodleListener=object :IDoodleListener{
        override fun onSaved(doodle: IDoodle, doodleBitmap: Bitmap?, callback: Runnable?) {

        }

        // Captures the measured size as soon as the doodle view reports it is ready.
        // startBindCanvas then starts the write with real dimensions available for scaling
        // replayed points, instead of zero.
        override fun onReady(doodle: IDoodle) {
            mWidth=mDvGuessDrawPainting.measuredWidth
            mHeight=mDvGuessDrawPainting.measuredHeight
            startBindCanvas()
        }

    }

    /**
     * Attached to mLayout only while the holder is in a container. Each layout pass hands the root
     * size to checkPaintingContainer.
     */
    private val mOnLayoutChangeListener=object :View.OnLayoutChangeListener{
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if(v==null)
            {
                return
            }
            checkPaintingContainer(v.width,v.height)
        }
    }

    init {
        if(!BuildConfig.isGuessDrawAutoApk)
        {
            initView(mLayout)
        }
    }

    /**
     * 接收点包添加画笔
     */
    protected fun onReceivedPathMoveTo(xPercent:Float, yPercent:Float, paintColor:Int):GuessDrawEntity
    {
        // A new stroke discards the redo chain and takes the next stroke index. Receivers use that
        // new drawIndex to start a fresh path instead of joining the previous one.
        mCurrentRedoCount=0
        mDrawIndex++
        mCurrentMaxDrawPaintingCount++
        val guessDrawDataPack= GuessDrawEntity.provide(mPlayId,mRoundNo,mSeatNo)
        guessDrawDataPack.type=getCurrentDrawType()
        guessDrawDataPack.uid=mUserId
        guessDrawDataPack.drawIndex=mDrawIndex
        guessDrawDataPack.radius=getCurrentRadiusSize()
        guessDrawDataPack.color=paintColor
        // For example, 0.5 is sent as 5000 and 0.99999 as 9999, because the conversion truncates.
        guessDrawDataPack.xPercent=(xPercent* POINT_MULTIPLE).toInt()
        guessDrawDataPack.yPercent=(yPercent* POINT_MULTIPLE).toInt()
        sendGuessDrawDataPack(guessDrawDataPack)
        // After the first stroke the undo arrow brightens and the submit button takes its active
        // background.
        processUndoRedoState()
        hasDrawData=true
        mTvGuessDrawPaintingPaintSubmit.setBackgroundResource(R.drawable.drawguess_paint_btn_submit)
        return guessDrawDataPack
    }

    /**
     * 接收点包连线
     */
    protected fun onReceivedPathLineTo(xPercent:Float,yPercent:Float,paintColor:Int):GuessDrawEntity
    {
        // Continuation points reuse mDrawIndex without incrementing it, so the receiver appends
        // them to the path opened by the last move-to pack. The counters and undo state are left
        // unchanged.
        val guessDrawDataPack= GuessDrawEntity.provide(mPlayId,mRoundNo,mSeatNo)
        guessDrawDataPack.type=getCurrentDrawType()
        guessDrawDataPack.uid=mUserId
        guessDrawDataPack.drawIndex=mDrawIndex
        guessDrawDataPack.radius=getCurrentRadiusSize()
        guessDrawDataPack.color=paintColor
        guessDrawDataPack.xPercent=(xPercent* POINT_MULTIPLE).toInt()
        guessDrawDataPack.yPercent=(yPercent* POINT_MULTIPLE).toInt()
        sendGuessDrawDataPack(guessDrawDataPack)
        return guessDrawDataPack
    }

    /**
     * 接收绘画容器顶部间距
     */
    fun onReceivedDrawHolderSize(topMargin:Int)
    {
        val layoutParams=mClGuessDrawPaintingContainer.layoutParams
        // The drawing area's top is given below the status bar; the room's centre page that holds
        // the board starts at the window's top, under the status bar.
        val top=topMargin+StatusBarUtil.getStatusBarHeight(mClGuessDrawPaintingContainer.context)
        // Inside a FrameLayout the offset becomes a top margin. In any other parent it becomes top
        // padding on the container itself.
        if(layoutParams is FrameLayout.LayoutParams)
        {
            layoutParams.topMargin=top
        }else{
            mClGuessDrawPaintingContainer.setPadding(0,top,0,0)
        }
        mClGuessDrawPaintingContainer.requestLayout()
    }

    /**
     * 检测绘画容器
     */
    private fun checkPaintingContainer(rootWidth:Int,rootHeight:Int)
    {
        // Repeated layout passes with the same root size return here without touching the layout
        // params.
        if(mLayoutWidth==rootWidth&&mLayoutHeight==rootHeight)
        {
            return
        }
        mLayoutWidth=rootWidth
        mLayoutHeight=rootHeight
        val layoutParams=mClGuessDrawPaintingContainer.layoutParams
        // The container width becomes the smaller of two spans: root width minus 32dp, and root
        // height minus the action bar and 171dp. At 3 px per dp, a 1080x2000 root with a 200 px
        // bar gives 2000-200-513=1287 against 1080-96=984, so the width is set to 984.
        val differHeight=rootHeight-mClGuessDrawPaintingActionBar.height-DipPxConversion.dip2px(171F)
        val differWidth=rootWidth-DipPxConversion.dip2px(32F)
        if(differHeight-differWidth>0)
        {
            layoutParams.width=differWidth
        }else{
            layoutParams.width=differHeight
        }
        mClGuessDrawPaintingContainer.requestLayout()
    }

    /**
     * 设置当前信息
     */
    open fun setCurrentInfoAndDrawPanelWithAnimateShow(userId:Int,word:GuessDrawWordEntity?,isEn:Boolean, isSelfIdentityChanged:Boolean)
    {
        // Stores the user and word used by outgoing packs and labels, and records the identity
        // flag that showDrawTipHint requires. It always unlocks drawing, and this body starts no
        // animation itself.
        this.mUserId=userId
        this.mWord=word
        // findValidText is given an empty first argument and the word's text, which is null when
        // no word is set.
        mTvGuessDrawPaintingSubjectName.text= LangManager.instance().findValidText("",word?.text)
        this.isEn=isEn
        this.isSelfIdentityChanged=isSelfIdentityChanged
        lockedPaintingTouch(false)
    }

    /**
     * 设置绘画技巧数量
     */
    fun setGuessDrawTrickTipsNum(trickTipsNum:Int,hasTreasureBox:Boolean)
    {
        showDrawGuideView(trickTipsNum,hasTreasureBox)
    }

    /**
     * 展现引导动画
     */
    private fun showGuideAnim()
    {
        // Shows the guide overlay and plays a locally built Lottie animation. The overlay hides
        // again when the animation ends or on the first touch, as wired in initView. A null entity
        // from the generator plays nothing, so the overlay stays until it is touched.
        mFlGuessDrawPaintingGuide.visibility= VISIBLE
        LottieAnimationManager.ins().generateLocalAnimation(-94, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(e: AbsLottieAnimationEntity?) {
                if (e != null) {
                    mAhdavGuessDrawPaintingGuideAnimation.prepareAndPlayAnimation(e)
                }
            }
        })
    }

    /**
     * 显示和动画切换
     */
    fun dismissDrawPanelWithAnimateHide(delayTime:Long,r:Runnable?)
    {
        // The hide animation starts 300 ms early so that its 280 ms slide ends before the caller's
        // delay runs out. For delayTime 1000 the slide starts at 700 ms and ends at 980 ms, and
        // then r runs. For a delayTime under 300 the panel is removed at once and r runs
        // synchronously.
        val realDelayTime=delayTime-300//可以有一提前量
        if(realDelayTime>=0)
        {
            mLayout.postDelayed(Runnable {
                doDrawPanelAnimate(false,r)
            },realDelayTime)
        }else{
            removeFromContainer()
            r?.run()
        }
    }

    /**
     * 设置画笔配置
     */
    fun setGuessDrawPaintConfig(paintSizeEnum:VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum=VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO,paintColorEnum:VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum=VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE,eraserSizeEnum:VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum=VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO)
    {
        // Only changed fields mark the panel for refresh. When all three already match,
        // setDefaultValue is not called and the labels and pen stay as they are. reset calls this
        // method with the defaults.
        var isNeedSet=false
        if(this.paintSizeEnum!=paintSizeEnum)
        {
            this.paintSizeEnum=paintSizeEnum
            isNeedSet=true
        }
        if(this.paintColorEnum!=paintColorEnum)
        {
            this.paintColorEnum=paintColorEnum
            isNeedSet=true
        }
        if(this.eraserSizeEnum!=eraserSizeEnum)
        {
            this.eraserSizeEnum=eraserSizeEnum
            isNeedSet=true
        }
        if(isNeedSet)
        {
            setDefaultValue()
        }
    }

    /**
     * 锁定绘画
     */
    open fun lockedPaintingTouch(isLock:Boolean)
    {
        // Removing the touch detector stops new strokes, and the flag blocks the toolbar clicks.
        // Locking also closes both hint pop-ups. Unlocking restores the detector that initView
        // built.
        isLockDraw=isLock
        if(isLock)
        {
            mDvGuessDrawPainting.setDefaultTouchDetector(null)
        }else{
            mDvGuessDrawPainting.setDefaultTouchDetector(detector)
        }
        if(isLock)
        {
            dismissSubmitPopHint()
            dismissDrawTipHint()
        }
    }

    /**
     * The canvas currently bound. startBindCanvas subscribes mCanvasSubscriber to it through
     * startWrite and keeps the resulting Subscription, so a later rebind or removal can
     * unsubscribe it.
     */
    private var mBindingCanvas:CanvasModule?=null

    private var mCanvasSubscription:Subscription?=null

    fun bindCanvas(canvas:CanvasModule?)
    {
        // Binding a different canvas, or binding while none is held, drops the old subscription
        // first; rebinding the same canvas keeps a live one. Writing starts here only once the
        // doodle size is known; otherwise onReady starts it later.
        if(mBindingCanvas==null||mBindingCanvas!=canvas)
        {
            mCanvasSubscription?.unsubscribe()
            mCanvasSubscription=null
            this.mBindingCanvas=canvas
        }
        if(mWidth>0) {
            startBindCanvas()
        }
    }
    private fun startBindCanvas()
    {
        // Reached from onReady, the one-shot global layout listener, addToContainer and
        // bindCanvas. With no bound canvas it does nothing, which is how bindCanvas(null) ends
        // writing.
        val canvas = this@GuessDrawPaintingHolder.mBindingCanvas?:return
        // The bind is skipped while the existing subscription is still live. A null
        // subscription is not skipped, so a new write is started.
        if(mCanvasSubscription?.isUnsubscribed==false)
        {
            return
        }
        mCanvasSubscription= canvas.startWrite(mCanvasSubscriber)
    }

    /**
     * Starts a fresh canvas: the counters and the doodle view are cleared, and a clear pack (type
     * 2) with drawIndex 0 is handed to console.drop. Unlike processCanvasPrepared, it neither
     * stores the console nor updates the stored play, round and seat fields.
     */
    internal fun processCanvasPreparing(
            playId:Long,
            roundNo:Int,
            seatNo:Int,
            console:CanvasModuleWriteConsole
    ){
        mDrawIndex=0
        mCurrentRedoCount=0
        mCurrentMaxDrawPaintingCount=0
        mDvGuessDrawPainting.clear(true)
        // The clear pack uses the ids passed in, not the stored ones.
        val dataPack=GuessDrawEntity.provide(playId,roundNo,seatNo)
        //清空指令
        dataPack.type=2
        dataPack.uid=mUserId
        dataPack.drawIndex=mDrawIndex
        console.drop(dataPack)
        isInheritDraw=false
        mCurrentMaxDrawPaintingCount=0
        // The paint defaults and the colour are applied later on the doodle view's message queue,
        // so setSize uses the view's width at the time they run.
        mDvGuessDrawPainting.post {
            setDefaultValue()
            choosePaintColor()
        }
    }
    /**
     * Replays the history, then marks the board as inherited and zeroes the action count. A later
     * clear by the user is then reported through onGuessDrawPaintingClear, and undo stays disabled
     * until a new local stroke. With no history, the guide animation is shown instead. The ids and
     * console stored at the end are used by every later outgoing pack.
     */
    internal fun processCanvasPrepared(
            playId: Long,
            roundNo: Int,
            seatNo: Int,
            histories:List<GuessDrawEntity>?,
            hasHistoryDataPacks:Boolean,
            console: CanvasModuleWriteConsole?
    ){
        mDrawIndex=0
        mCurrentRedoCount=0
        mCurrentMaxDrawPaintingCount=0
        mDvGuessDrawPainting.clear(true)
        if(!histories.isNullOrEmpty())
        {
            for (history in histories)
            {
                processDataPackAppended(history,true)
            }
            // After a replay, showDrawTipHint is posted through Task.postToUI(1000), and it still
            // applies its own checks before showing anything.
            Task(1) { _, _, _ -> showDrawTipHint() }.postToUI(1000)
            // hasDrawData is set on the layout's queue, so submit is enabled for an inherited
            // drawing even before any new stroke.
            mLayout.post {
                hasDrawData=true
                mTvGuessDrawPaintingPaintSubmit.setBackgroundResource(R.drawable.drawguess_paint_btn_submit)
            }
            isInheritDraw=true
            mCurrentMaxDrawPaintingCount=0
        }
        if(histories.isNullOrEmpty())
        {
            mLayout.post {
                showGuideAnim()
            }
        }
        mDvGuessDrawPainting.post {
            setDefaultValue()
            choosePaintColor()
        }
        this.mPlayId=playId
        this.mSeatNo=seatNo
        this.mRoundNo=roundNo
        this.mCanvasConsole=console
    }

    /**
     * 设置默认值
     */
    fun setDefaultValue()
    {
        // Resets the remote replay sizes and applies the current size, colour and eraser choices
        // to the labels and the pen. The pen size is the enum fraction times the doodle view's
        // current width, so it is 0 if the view has no width yet. The size button ends up
        // highlighted and the other two plain.
        mRemoteEraserSize=0F
        mRemoteDrawSize=0F
        mTvGuessDrawPaintingPaintSizeDesc.text=paintSizeEnum.getStyle().toString()
        mCiGuessDrawPaintingPaintColorDesc.setImageResource(paintColorEnum.getColor())
        mTvGuessDrawPaintingPaintEraserDesc.text=eraserSizeEnum.getStyle().toString()
        mDvGuessDrawPainting.setPen(DoodlePen.DRAW)
        val color=ContextCompat.getColor(mCiGuessDrawPaintingPaintColorDesc.context,paintColorEnum.getColor())
        mDvGuessDrawPainting.setColor(DoodleColor(color))
        val paintSize=(paintSizeEnum.getPaintSize()/1F) *mDvGuessDrawPainting.width
        mDvGuessDrawPainting.setSize(paintSize)
        hideGuessDrawPaintStyleHintHolder(true)
        mFlGuessDrawPaintingPaintSize.setBackgroundResource(R.drawable.shape_solid_bafff7_radius_10dp)
    }

    /**
     * 当前绘画类型：0为画笔，1为橡皮
     */
    private fun getCurrentDrawType():Int
    {
        return if(mDvGuessDrawPainting.getPen()== DoodlePen.DRAW) 0 else 1
    }
    /**
     * 当前半径大小-应该类型下决定返回类型
     */
    private fun getCurrentRadiusSize():Int
    {
        // Returns the active tool's size fraction times PAINT_MULTIPLE, truncated. The eraser size
        // is used whenever the eraser pen is active. For example, a fraction of 0.08 becomes 8.
        return when(mDvGuessDrawPainting.getPen()== DoodlePen.DRAW)
        {
            true->
            {
                paintSizeEnum.getPaintSize()
            }
            else->{
                eraserSizeEnum.getEraserSize()
            }
        }.times(PAINT_MULTIPLE).toInt()
    }

    /**
     * Redo needs at least one local action and at least one undone step. With three strokes and
     * two undos (max 3, redo 2), one redo leaves redo at 1 and sends a type 4 pack with the
     * current stroke index. If the doodle view cannot redo, or has nothing left to redo, the
     * counter drops to 0 and the redo arrow dims.
     */
    private fun onReceivedGuessDrawRedo()
    {
        if(mCurrentMaxDrawPaintingCount==0||mCurrentRedoCount<=0)
        {
            processUndoRedoState()
            return
        }else
        {
            startDelay()
            if(mCurrentRedoCount>=1)
            {
                mCurrentRedoCount--
            }
            val ableRedo=mDvGuessDrawPainting.redo(true)
            val redoCount=mDvGuessDrawPainting.getRedoItemCount()
            if(!ableRedo||redoCount==0)
            {
                mCurrentRedoCount=0
            }
            processUndoRedoState()
            //恢复指令
            val guessDrawDataPack=GuessDrawEntity.provide(mPlayId,mRoundNo,mSeatNo)
            guessDrawDataPack.type= 4
            guessDrawDataPack.uid=mUserId
            guessDrawDataPack.drawIndex=mDrawIndex
            sendGuessDrawDataPack(guessDrawDataPack)
        }
    }

    /**
     * Undo is allowed while local actions outnumber undone steps and fewer than 20 are undone.
     * With three strokes, undo is accepted three times (redo 1, 2, 3) and then refused. If the
     * doodle view cannot undo or ends up empty, the counter jumps to 20, which refuses further
     * undo. Each accepted undo sends a type 3 pack and calls startDelay.
     */
    private fun onReceivedGuessDrawUndo()
    {
        if(mCurrentMaxDrawPaintingCount-mCurrentRedoCount>0&&mCurrentMaxDrawPaintingCount!=0&&mCurrentRedoCount<20)
        {
            startDelay()
            mCurrentRedoCount++
            val ableUndo=mDvGuessDrawPainting.undo(true)
            val drawItemCount=mDvGuessDrawPainting.getItemCount()
            if(!ableUndo||drawItemCount==0)
            {
                mCurrentRedoCount=20
            }
            processUndoRedoState()
            //撤销指令
            val guessDrawDataPack=GuessDrawEntity.provide(mPlayId,mRoundNo,mSeatNo)
            guessDrawDataPack.type= 3
            guessDrawDataPack.uid=mUserId
            guessDrawDataPack.drawIndex=mDrawIndex
            sendGuessDrawDataPack(guessDrawDataPack)
        }else{
            processUndoRedoState()
        }
    }

    /**
     * Picks one of four icon states from the two counters. No local actions dims both arrows.
     * Nothing undone enables undo only. Undone steps below 20 with some left to undo enable both.
     * Anything else, such as all local actions undone or the 20 marker, brightens only redo. A
     * scaleX of -1 mirrors an arrow, and an alpha of 0.65 marks a disabled button.
     */
    private fun processUndoRedoState()
    {
        if(mCurrentMaxDrawPaintingCount==0)
        {
            mIvGuessDrawPaintingPaintPre.scaleX=-1F
            mIvGuessDrawPaintingPaintPre.setImageResource(R.drawable.drawguess_paint_icn_forward_64)
            mIvGuessDrawPaintingPaintNext.scaleX=1F
            mIvGuessDrawPaintingPaintNext.setImageResource(R.drawable.drawguess_paint_icn_forward_64)
            mIvGuessDrawPaintingPaintPre.alpha=0.65F
            mIvGuessDrawPaintingPaintNext.alpha=0.65F
        }else if(mCurrentRedoCount <= 0)
        {
            mIvGuessDrawPaintingPaintPre.scaleX=1F
            mIvGuessDrawPaintingPaintPre.setImageResource(R.drawable.drawguess_paint_icn_backward_64)
            mIvGuessDrawPaintingPaintNext.scaleX=1F
            mIvGuessDrawPaintingPaintNext.setImageResource(R.drawable.drawguess_paint_icn_forward_64)
            mIvGuessDrawPaintingPaintPre.alpha=1F
            mIvGuessDrawPaintingPaintNext.alpha=0.65F
        }else if(mCurrentMaxDrawPaintingCount-mCurrentRedoCount>0&&mCurrentRedoCount<20)
        {
            mIvGuessDrawPaintingPaintPre.scaleX=1F
            mIvGuessDrawPaintingPaintPre.setImageResource(R.drawable.drawguess_paint_icn_backward_64)
            mIvGuessDrawPaintingPaintNext.scaleX=-1F
            mIvGuessDrawPaintingPaintNext.setImageResource(R.drawable.drawguess_paint_icn_backward_64)
            mIvGuessDrawPaintingPaintPre.alpha=1F
            mIvGuessDrawPaintingPaintNext.alpha=1F
        }else{
            mIvGuessDrawPaintingPaintPre.scaleX=-1F
            mIvGuessDrawPaintingPaintPre.setImageResource(R.drawable.drawguess_paint_icn_forward_64)
            mIvGuessDrawPaintingPaintNext.scaleX=-1F
            mIvGuessDrawPaintingPaintNext.setImageResource(R.drawable.drawguess_paint_icn_backward_64)
            mIvGuessDrawPaintingPaintPre.alpha=0.65F
            mIvGuessDrawPaintingPaintNext.alpha=1F
        }
    }


    //======================方案选择

    private fun onReceivedGuessDrawParameterConfig(view: View, type:Int, chooseParameter:Boolean=true)
    {
        //隐藏
        hideGuessDrawPaintStyleHintHolder(type != paintColorType)
        //生成
        getGuessDrawPaintStyleHintHolder()
        // Size and eraser clicks highlight their own button here. The colour click skips this and
        // keeps whatever highlight remains, because it hid the popup with clearBg false.
        if(chooseParameter)
        {
            view.setBackgroundResource(R.drawable.shape_solid_bafff7_radius_10dp)
        }

        // The popup is reset and re-added on each open, aligned to the clicked button's left edge,
        // and given the current value of the chosen setting. Applying that value with
        // isChooseConfig false switches the pen but leaves the popup open.
        mGuessDrawPaintStyleHintHolder?.let {
            it.reset()
            it.addToContainer(mClGuessDrawPaintingParameterRoot)
            it.onReceivedLeftMargin(view.left)
            if(type== paintSizeType)
            {
                it.onReceivedPaintSizeParameter(paintSizeEnum)
                if(chooseParameter)
                {
                    choosePaintSize(false)
                }
            }else if(type== paintColorType)
            {
                it.onReceivedPaintColorParameter(paintColorEnum)
                if(chooseParameter)
                {
                    choosePaintColor(false)
                }
            }else if(type==eraserSizeType)
            {
                it.onReceivedEraserSizeParameter(eraserSizeEnum)
                if(chooseParameter)
                {
                    chooseEraserSize(false)
                }
            }
        }

    }

    /**
     * Builds the popup holder only once. Its callbacks store the picked value and apply it with
     * isChooseConfig true, which closes the popup.
     */
    private fun getGuessDrawPaintStyleHintHolder():GuessDrawPaintStyleHintHolder?
    {
        if(mGuessDrawPaintStyleHintHolder==null)
        {
            mGuessDrawPaintStyleHintHolder=GuessDrawPaintStyleHintHolder(inflater,mClGuessDrawPaintingParameterRoot,object :GuessDrawPaintStyleHintHolder.Listener{
                override fun onPaintSize(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum) {
                    this@GuessDrawPaintingHolder.paintSizeEnum=paintSizeEnum
                    choosePaintSize(true)
                }

                override fun onPaintColor(paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum) {
                    this@GuessDrawPaintingHolder.paintColorEnum=paintColorEnum
                    choosePaintColor(true)
                }

                override fun onEraserSize(eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum) {
                    this@GuessDrawPaintingHolder.eraserSizeEnum=eraserSizeEnum
                    chooseEraserSize(true)
                }

                // Ignored when the canvas is already clear. Otherwise the clear takes a new stroke
                // index, is sent as a type 2 pack and counts as a local action (max plus 1, redo
                // 0), which enables the undo arrow. The listener gets onGuessDrawPaintingClear
                // only when the content was all inherited history with no local action yet; any
                // other clear is reported as an edit.
                override fun onClear() {
                    if(mDvGuessDrawPainting.isClearCanvas())
                    {
                        return
                    }
                    mDrawIndex++
                    //清空指令
                    val guessDrawDataPack=GuessDrawEntity.provide(mPlayId,mRoundNo,mSeatNo)
                    guessDrawDataPack.type= 2
                    guessDrawDataPack.uid=mUserId
                    guessDrawDataPack.drawIndex=mDrawIndex
                    sendGuessDrawDataPack(guessDrawDataPack)
                    if(isInheritDraw&&mCurrentMaxDrawPaintingCount==0)
                    {
                        listener.onGuessDrawPaintingClear()
                    }else{
                        listener.onGuessDrawPaintingEdit()
                    }
                    mDvGuessDrawPainting.clear(false)
                    val paintSize=(paintSizeEnum.getPaintSize()/1F) *mDvGuessDrawPainting.width
                    mDvGuessDrawPainting.setPen(DoodlePen.DRAW)
                    mDvGuessDrawPainting.setSize(paintSize)
                    processUndoRedoState()
                    mCurrentRedoCount=0
                    mCurrentMaxDrawPaintingCount++
                    processUndoRedoState()
                    hideGuessDrawPaintStyleHintHolder(true)
                    mFlGuessDrawPaintingPaintSize.setBackgroundResource(R.drawable.shape_solid_bafff7_radius_10dp)
                    // After a clear, submit is refused until the next stroke sets hasDrawData
                    // again. The submit background is not changed here.
                    hasDrawData=false
                }

            })
        }
        return mGuessDrawPaintStyleHintHolder
    }

    /**
     * 选择画笔尺寸
     */
    private fun choosePaintSize(isChooseConfig:Boolean=false)
    {
        // Switches to the pen at the chosen size fraction times the view width and reports the
        // size to the listener. The popup closes only when the choice came from it.
        val paintSize=(paintSizeEnum.getPaintSize()/1F) *mDvGuessDrawPainting.width
        mDvGuessDrawPainting.setPen(DoodlePen.DRAW)
        mDvGuessDrawPainting.setSize(paintSize)
        mTvGuessDrawPaintingPaintSizeDesc.text=paintSizeEnum.getStyle().toString()
        //监听上报
        listener.onGuessDrawPaintSize(paintSizeEnum)

        if(isChooseConfig)
        {
            hideGuessDrawPaintStyleHintHolder(true)
        }
        mFlGuessDrawPaintingPaintSize.setBackgroundResource(R.drawable.shape_solid_bafff7_radius_10dp)
    }

    /**
     * 选择画笔颜色
     */
    protected fun choosePaintColor(isChooseConfig:Boolean=false)
    {
        //设置画笔颜色
        val color=ContextCompat.getColor(mCiGuessDrawPaintingPaintColorDesc.context,paintColorEnum.getColor())
        // Picking a colour also switches back to the pen at the current pen size and reports both
        // the colour and the size, so choosing a colour while erasing ends erasing.
        mDvGuessDrawPainting.setColor(DoodleColor(color))
        //设置画笔颜色选项颜色
        mCiGuessDrawPaintingPaintColorDesc.setImageResource(paintColorEnum.getColor())
        //监听上报
        listener.onGuessDrawPaintColor(paintColorEnum)
        //监听设置画笔尺寸
        val paintSize=(paintSizeEnum.getPaintSize()/1F) *mDvGuessDrawPainting.width
        mDvGuessDrawPainting.setPen(DoodlePen.DRAW)
        mDvGuessDrawPainting.setSize(paintSize)

        mTvGuessDrawPaintingPaintSizeDesc.text=paintSizeEnum.getStyle().toString()
        //监听上报
        listener.onGuessDrawPaintSize(paintSizeEnum)

        if(isChooseConfig)
        {
            hideGuessDrawPaintStyleHintHolder(true)
        }
        mFlGuessDrawPaintingPaintSize.setBackgroundResource(R.drawable.shape_solid_bafff7_radius_10dp)
    }
    /**
     * The pixel sizes last applied while replaying eraser and pen packs. setDefaultValue sets both
     * back to 0.
     */
    private var mRemoteEraserSize=0F
    protected var mRemoteDrawSize=0F
    /**
     * 选择橡皮尺寸
     */
    private fun chooseEraserSize(isChooseConfig:Boolean=false)
    {
        //监听设置橡皮尺寸
        val eraserSize=(eraserSizeEnum.getEraserSize()/1F) *mDvGuessDrawPainting.width
        // The eraser is a pen mode on the doodle view, so while it is active new strokes are sent
        // as type 1 packs with the eraser size.
        mDvGuessDrawPainting.setPen(DoodlePen.ERASER)
        mDvGuessDrawPainting.setSize(eraserSize)
        mTvGuessDrawPaintingPaintEraserDesc.text=eraserSizeEnum.getStyle().toString()
        //监听上报
        listener.onGuessDrawEraserSize(eraserSizeEnum)

        if(isChooseConfig)
        {
            hideGuessDrawPaintStyleHintHolder(true)
        }
        mFlGuessDrawPaintingPaintEraser.setBackgroundResource(R.drawable.shape_solid_bafff7_radius_10dp)
    }


    /**
     * 发送绘画数据
     */
    private fun sendGuessDrawDataPack(dataPack:GuessDrawEntity)
    {
        // With no console stored, this call does nothing and the pack is not sent.
        mCanvasConsole?.write(dataPack)
    }

    /**
     * Goes through getGuessDrawPaintStyleHintHolder, so even the first hide creates the popup
     * holder. clearBg removes the highlight from all three toolbar buttons; callers that want to
     * keep a highlight pass false.
     */
    private fun hideGuessDrawPaintStyleHintHolder(clearBg:Boolean=false)
    {
        getGuessDrawPaintStyleHintHolder()?.let {
            it.reset()
            it.removeFromContainer()
        }
        if(clearBg)
        {
            mFlGuessDrawPaintingPaintSize.setBackgroundResource(0)
            mFlGuessDrawPaintingPaintColor.setBackgroundResource(0)
            mFlGuessDrawPaintingPaintEraser.setBackgroundResource(0)
        }
    }
    /**
     * Replays one pack onto the doodle view. Pen and eraser packs set the tool and a pixel size of
     * radius / PAINT_MULTIPLE * mWidth, and walk the points while holding the pack's pointsLock. A
     * point joins the current path when its drawIndex equals mDrawIndex and no clear came in
     * between; otherwise the previous path is closed and a new one begins. The tool, size and
     * colour stay as the pack set them.
     */
    internal fun processDataPackAppended(dataPack: GuessDrawEntity, refreshNow: Boolean = true) {

        when (dataPack.type) {

            //画笔
            0 -> {

                mDvGuessDrawPainting.apply {
                    setPen(DoodlePen.DRAW)
                    mRemoteDrawSize = dataPack.radius / PAINT_MULTIPLE * mWidth
                    setSize(mRemoteDrawSize)
                    setColor(DoodleColor(dataPack.color))
                    dataPack.pointsLock.withLock {
                        dataPack.points?.let { points ->
                            for (point in points) {
                                val xp = point.xPercent / POINT_MULTIPLE
                                val yp = point.yPercent / POINT_MULTIPLE
                                // Same stroke: the path is extended. On a mismatch, or after a
                                // clear, the pack's index is adopted, so the pack's remaining
                                // points join the new path.
                                if (mDrawIndex == dataPack.drawIndex && !mForciblyForClear) {
                                    setPathLineTo(xp * mWidth, yp * mHeight, refreshNow)
                                } else {
                                    mDrawIndex = dataPack.drawIndex
                                    mForciblyForClear=false
                                    setPathActionUp()
                                    // Only a start point inside the unit square opens a path. An
                                    // out-of-range start is reported with the pack's ids and raw
                                    // coordinates and opens nothing. Later points with the same
                                    // index still go through setPathLineTo, because mDrawIndex has
                                    // already been updated.
                                    if (0F <= xp && xp <= 1F && 0F <= yp && yp <= 1F) {
                                        setPathMoveTo(xp * mWidth, yp * mHeight, refreshNow)
                                    }else{
                                        val paramsMap = java.util.HashMap<String, Any>(11)
                                        paramsMap["action"] = "guessDrawPainting"
                                        paramsMap["source"] = "guessDrawSend"
                                        paramsMap["pid"] = dataPack.pid
                                        paramsMap["drawIndex"] =  dataPack.drawIndex
                                        paramsMap["type"] = dataPack.type
                                        paramsMap["round"] =  dataPack.round
                                        paramsMap["seatNo"] =  dataPack.seatNo
                                        paramsMap["uid"] = dataPack.uid
                                        paramsMap["packageIndex"] = dataPack.packageIndex
                                        paramsMap["xPercent"] = point.xPercent
                                        paramsMap["yPercent"] = point.yPercent
                                        LogApi.ins().report("guessDrawAbnormalDrawIndex", paramsMap)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //橡皮
            1 -> {
                mDvGuessDrawPainting.apply {
                    setPen(DoodlePen.ERASER)
                    // Eraser packs carry no colour, so the last pen colour set on the view stays
                    // in place.
                    mRemoteEraserSize = dataPack.radius / PAINT_MULTIPLE * mWidth
                    setSize(mRemoteEraserSize)
                    dataPack.pointsLock.withLock {
                        dataPack.points?.let { points ->
                            for (point in points) {
                                val xp = point.xPercent / POINT_MULTIPLE
                                val yp = point.yPercent / POINT_MULTIPLE
                                if (mDrawIndex == dataPack.drawIndex && !mForciblyForClear) {
                                    setPathLineTo(xp * mWidth, yp * mHeight, refreshNow)
                                } else {
                                    mDrawIndex = dataPack.drawIndex
                                    mForciblyForClear=false
                                    setPathActionUp()
                                    if (0F <= xp && xp <= 1F && 0F <= yp && yp <= 1F) {
                                        setPathMoveTo(xp * mWidth, yp * mHeight, refreshNow)
                                    }else{
                                        val paramsMap = java.util.HashMap<String, Any>(11)
                                        paramsMap["action"] = "guessDrawEraser"
                                        paramsMap["source"] = "guessDrawSend"
                                        paramsMap["pid"] = dataPack.pid
                                        paramsMap["drawIndex"] =  dataPack.drawIndex
                                        paramsMap["type"] = dataPack.type
                                        paramsMap["round"] =  dataPack.round
                                        paramsMap["seatNo"] =  dataPack.seatNo
                                        paramsMap["uid"] = dataPack.uid
                                        paramsMap["packageIndex"] = dataPack.packageIndex
                                        paramsMap["xPercent"] = point.xPercent
                                        paramsMap["yPercent"] = point.yPercent
                                        LogApi.ins().report("guessDrawAbnormalDrawIndex", paramsMap)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //清空
            2 -> {
                //强制清空，否则会出现最新数据包进入老数据包索引的现象
                mForciblyForClear=true
                // The flag is read before any point is joined, so even a point with an unchanged
                // drawIndex starts a new path after this.
                mDvGuessDrawPainting.clear(false,refreshNow)
            }
            //撤销
            3 -> {

                // Undo and redo act on the doodle view's own item stack; the pack's drawIndex and
                // points are not read.
                mDvGuessDrawPainting.undo(refreshNow)
            }
            //恢复
            4 -> {
                mDvGuessDrawPainting.redo(refreshNow)
            }

        }

    }



    /**
     * Slides the container vertically. Showing jumps it to -2500 px and moves it to 0 over 440 ms
     * after a 280 ms delay. Hiding moves it from 0 to -2500 over 280 ms with no delay. Android's
     * Animator.cancel also calls the listeners' onAnimationEnd on a started set, so cancelling a
     * running hide here still runs its callback.
     */
    private fun doDrawPanelAnimate(isShow:Boolean,r:Runnable?=null)
    {
        mDrawPanelAnimatorSet?.cancel()
        mClGuessDrawPaintingContainer.translationY=if(isShow) -2500F else 0F
        val animatorSet=AnimatorSet()
        val translationAnimator = ObjectAnimator.ofFloat(mClGuessDrawPaintingContainer, "translationY",if(isShow) 0F else -2500F)
        translationAnimator.duration=if(isShow) 440L else 280L
        translationAnimator.startDelay=if(!isShow) 0L else 280L
        animatorSet.addListener(DrawPanelAnimatorListener(animatorSet,r))
        animatorSet.interpolator= LinearInterpolator()
        animatorSet.play(translationAnimator)
        mDrawPanelAnimatorSet=animatorSet
        animatorSet.start()
    }

    /**
     * Runs r at most once at the end and then detaches itself. Nulling r guards against a second
     * end call.
     */
    private class DrawPanelAnimatorListener(private val mAnimatorSet:AnimatorSet,private var r:Runnable?):Animator.AnimatorListener{
        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            mAnimatorSet.removeListener(this)
            r?.run()
            r=null
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {

        }

    }

    /**
     * 展示绘画引导文案
     */
    private fun showDrawGuideView(trickTipsNum:Int,hasTreasureBox:Boolean)
    {
        // Shown only when the helper reports tip bubbles for this trickTipsNum. Five string
        // resources are joined in order. The first is bolded for English and the second otherwise,
        // and the fourth is always bold. The MSG_DRAW_GUIDE_BUBBLE id handed to the sender below
        // is handled by hideDrawGuideView.
        if(!HelperUtils.getHelperAppInstance().hasGuessDrawTipBubbles(trickTipsNum))
        {
            return
        }
        val spannableStringBuilder= SpannableStringBuilder()
        val tip1 = mLayout.context.getString(R.string.voice_chat_guess_draw_guide_painting_tip_one)
        val tip1Spannable= SpannableString(tip1)
        val tip2 = mLayout.context.getString(R.string.voice_chat_guess_draw_guide_painting_tip_two)
        val tip2Spannable= SpannableString(tip2)
        val tip3 = mLayout.context.getString(R.string.voice_chat_guess_draw_guide_painting_tip_three)
        val tip3Spannable= SpannableString(tip3)
        val tip4 = mLayout.context.getString(R.string.voice_chat_guess_draw_guide_painting_tip_four)
        val tip4Spannable= SpannableString(tip4)
        val tip5 = mLayout.context.getString(R.string.voice_chat_guess_draw_guide_painting_tip_five)
        val tip5Spannable= SpannableString(tip5)
        if(isEn)
        {
            tip1Spannable.setSpan(StyleSpan(Typeface.BOLD),0,tip1.length, SPAN_INCLUSIVE_EXCLUSIVE)
        }else{
            tip2Spannable.setSpan(StyleSpan(Typeface.BOLD),0,tip2.length, SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tip4Spannable.setSpan(StyleSpan(Typeface.BOLD),0,tip4.length, SPAN_INCLUSIVE_EXCLUSIVE)

        spannableStringBuilder.append(tip1Spannable)
        spannableStringBuilder.append(tip2Spannable)
        spannableStringBuilder.append(tip3Spannable)
        spannableStringBuilder.append(tip4Spannable)
        spannableStringBuilder.append(tip5Spannable)

        mClGuessDrawPaintingGuideRoot.visibility= VISIBLE
        mTvGuessDrawPaintingGuideContent.text=spannableStringBuilder
        //显示多久
        mMessageSender.r(InnerHandler.MSG_DRAW_GUIDE_BUBBLE)
        mMessageSender.sd(InnerHandler.MSG_DRAW_GUIDE_BUBBLE,10000)
    }

    /**
     * 隐藏绘画引导文案
     */
    private fun hideDrawGuideView()
    {
        mClGuessDrawPaintingGuideRoot.visibility= GONE
    }

    /**
     * Called when a stroke ends and on each accepted undo or redo. When the helper check passes,
     * it hands MSG_POP_HINT to mMessageSender, and InnerHandler turns that message into
     * showSubmitPopHint.
     */
    private fun startDelay()
    {
        if(!HelperUtils.getHelperInstance().hasGuessDrawPaintingEndPop())
        {
            return
        }
        mMessageSender.r(InnerHandler.MSG_POP_HINT)
        mMessageSender.sd(InnerHandler.MSG_POP_HINT,15000)
    }

    /**
     * 隐藏绘画提醒
     */
    private fun dismissDrawTipHint()
    {
        // Also hides the shared hint container, which the submit pop-up uses as well.
        mDrawTipPopupWindow?.dismiss()
        mDrawTipPopupWindow=null
        mFlGuessDrawPaintingHintContainer.visibility=GONE
    }

    /**
     * 展示绘画提醒
     */
    private fun showDrawTipHint()
    {
        // Needs both the identity flag from setCurrentInfoAndDrawPanelWithAnimateShow and the
        // helper check. The pop-up is anchored to the eraser button, MSG_POP_DRAW_DISMISS is
        // handled by dismissDrawTipHint, and setGuessDrawPaintingPop is then called on the helper.
        if(!isSelfIdentityChanged)
        {
            return//只允许自己的视角凸显
        }
        if(!HelperUtils.getHelperInstance().hasGuessDrawPaintingPop())
        {
            return
        }
        mFlGuessDrawPaintingHintContainer.visibility=VISIBLE
        mDrawTipPopupWindow=GuessDrawPaintingHintPop(inflater,mFlGuessDrawPaintingHintContainer)
        mDrawTipPopupWindow!!.addToContainer(mFlGuessDrawPaintingHintContainer)
        mDrawTipPopupWindow!!.show(mFlGuessDrawPaintingPaintEraser,R.string.room_guess_draw_painting_draw_cleat_tip,false)
        mMessageSender.r(InnerHandler.MSG_POP_DRAW_DISMISS)
        mMessageSender.sd(InnerHandler.MSG_POP_DRAW_DISMISS,6000)//展示6秒再消失
        HelperUtils.getHelperInstance().setGuessDrawPaintingPop()
    }

    /**
     * 隐藏保存绘画提示
     */
    private fun dismissSubmitPopHint()
    {
        mSubmitPopupWindow?.dismiss()
        mSubmitPopupWindow=null
        mFlGuessDrawPaintingHintContainer.visibility=GONE
    }

    /**
     * 展示保存绘画提示
     */
    private fun showSubmitPopHint()
    {
        // Reached only through InnerHandler's MSG_POP_HINT. The pop-up is anchored to the submit
        // button and paired with MSG_POP_SUBMIT_DISMISS, which dismissSubmitPopHint handles.
        mFlGuessDrawPaintingHintContainer.visibility=VISIBLE
        mSubmitPopupWindow=GuessDrawPaintingHintPop(inflater,mFlGuessDrawPaintingHintContainer)

        mSubmitPopupWindow!!.addToContainer(mFlGuessDrawPaintingHintContainer)
        //提示保存按钮
        mSubmitPopupWindow!!.show(mTvGuessDrawPaintingPaintSubmit,R.string.room_guess_draw_painting_end_submit_tip)

        mMessageSender.r(InnerHandler.MSG_POP_SUBMIT_DISMISS)
        mMessageSender.sd(InnerHandler.MSG_POP_SUBMIT_DISMISS,6000)//展示6秒再消失
        HelperUtils.getHelperInstance().setGuessDrawPaintingEndPop()
    }

    /**
     * Binds the views, wires the clicks and builds the touch chain. PaletteTouchDetector feeds
     * DoodleOnTouchGestureListener, whose move-to and line-to callbacks become outgoing packs and
     * whose action-up calls startDelay. It ends with reset, so the panel starts empty with the
     * default paint.
     */
    override fun initView(view: View) {
        mMessageSender.initial(InnerHandler(this))
        mClGuessDrawPaintingRoot=view.findViewById(R.id.mClGuessDrawPaintingRoot)
        mClGuessDrawPaintingContainer=view.findViewById(R.id.mClGuessDrawPaintingContainer)
        mClGuessDrawPaintingSubjectTitleRoot=view.findViewById(R.id.mClGuessDrawPaintingSubjectTitleRoot)
        mTvGuessDrawPaintingSubjectTip=view.findViewById(R.id.mTvGuessDrawPaintingSubjectTip)
        mTvGuessDrawPaintingSubjectName=view.findViewById(R.id.mTvGuessDrawPaintingSubjectName)
        mDvGuessDrawPainting=view.findViewById(R.id.mDvGuessDrawPainting)
        mClGuessDrawPaintingActionBar=view.findViewById(R.id.mClGuessDrawPaintingActionBar)
        mFlGuessDrawPaintingGuide=view.findViewById(R.id.mFlGuessDrawPaintingGuide)
        mAhdavGuessDrawPaintingGuideAnimation=view.findViewById(R.id.mAhdavGuessDrawPaintingGuideAnimation)
        mFlGuessDrawPaintingHintContainer=view.findViewById(R.id.mFlGuessDrawPaintingHintContainer)
        mFlGuessDrawPaintingPaintSize=view.findViewById(R.id.mFlGuessDrawPaintingPaintSize)
        mTvGuessDrawPaintingPaintSizeDesc=view.findViewById(R.id.mTvGuessDrawPaintingPaintSizeDesc)
        mFlGuessDrawPaintingPaintColor=view.findViewById(R.id.mFlGuessDrawPaintingPaintColor)
        mCiGuessDrawPaintingPaintColorDesc=view.findViewById(R.id.mCiGuessDrawPaintingPaintColorDesc)
        mFlGuessDrawPaintingPaintEraser=view.findViewById(R.id.mFlGuessDrawPaintingPaintEraser)
        mTvGuessDrawPaintingPaintEraserDesc=view.findViewById(R.id.mTvGuessDrawPaintingPaintEraserDesc)
        mFlGuessDrawPaintingPaintPre=view.findViewById(R.id.mFlGuessDrawPaintingPaintPre)
        mIvGuessDrawPaintingPaintPre=view.findViewById(R.id.mIvGuessDrawPaintingPaintPre)
        mFlGuessDrawPaintingPaintNext=view.findViewById(R.id.mFlGuessDrawPaintingPaintNext)
        mIvGuessDrawPaintingPaintNext=view.findViewById(R.id.mIvGuessDrawPaintingPaintNext)
        mTvGuessDrawPaintingPaintSubmit=view.findViewById(R.id.mTvGuessDrawPaintingPaintSubmit)
        mClGuessDrawPaintingParameterRoot=view.findViewById(R.id.mClGuessDrawPaintingParameterRoot)
        mFlGuessDrawPaintingLoading=view.findViewById(R.id.mFlGuessDrawPaintingLoading)
        mClGuessDrawPaintingGuideRoot=view.findViewById(R.id.mClGuessDrawPaintingGuideRoot)
        mTvGuessDrawPaintingGuideContent=view.findViewById(R.id.mTvGuessDrawPaintingGuideContent)
        //绘画参数配置点击
        mFlGuessDrawPaintingPaintSize.setOnClickListener(mOnBaseClickListener)
        mFlGuessDrawPaintingPaintColor.setOnClickListener(mOnBaseClickListener)
        mFlGuessDrawPaintingPaintEraser.setOnClickListener(mOnBaseClickListener)
        //点击事件
        mFlGuessDrawPaintingPaintPre.setOnClickListener(mOnClickListener)
        mFlGuessDrawPaintingPaintNext.setOnClickListener(mOnClickListener)
        mTvGuessDrawPaintingPaintSubmit.setOnClickListener(mOnBaseClickListener)
        //点击弹框容器关闭提示
        mFlGuessDrawPaintingHintContainer.setOnClickListener(mOnBaseClickListener)
        // The first touch on the guide hides it. Returning false leaves the touch unconsumed by
        // this listener.
        mFlGuessDrawPaintingGuide.setOnTouchListener { _, _ ->
            mFlGuessDrawPaintingGuide.visibility= GONE
            false
        }

        mAhdavGuessDrawPaintingGuideAnimation.addAnimatorListener(object :EffectAnimationListener{
            override fun onAnimationStart() {
            }

            override fun onAnimationEnd() {
                mFlGuessDrawPaintingGuide.visibility= GONE
            }

            override fun onAnimationCancel() {
            }

            override fun onAnimationRepeat() {
            }
        })

        mDvGuessDrawPainting.setDisallowInterceptTouchEvent(true)


        mDvGuessDrawPainting.setDoodleListener(mIDoodleListener)

        //设置触摸监听器
        mTouchGestureListener= DoodleOnTouchGestureListener(mDvGuessDrawPainting,object :DoodleOnTouchGestureListener.IPaletteListener{
            override fun onCreateSelectableItem(doodle: IDoodle?, touchPointX: Float, touchPointY: Float) {

            }

            override fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, selected: Boolean) {

            }

            // The colour is resolved from the enum at every point, so each pack carries the colour
            // chosen at that moment.
            override fun onPathMoveTo(xPercent:Float, yPercent:Float) {
                //接收点包添加画笔
                onReceivedPathMoveTo(xPercent,yPercent,ContextCompat.getColor(view.context,paintColorEnum.getColor()))
            }

            override fun onPathLineTo(xPercent:Float, yPercent:Float) {
                //接收点包连线
                onReceivedPathLineTo(xPercent,yPercent,ContextCompat.getColor(view.context,paintColorEnum.getColor()))
            }

            override fun onPathActionUp() {
                startDelay()

            }
        })
        detector= PaletteTouchDetector(BaseApplication.getContext(),mTouchGestureListener)

        mDvGuessDrawPainting.setDefaultTouchDetector(detector)

        // A global layout listener also tries to start the canvas write after the first layout,
        // and removes itself on its first call.
        val viewTreeObserver=mDvGuessDrawPainting.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(DrawViewGlobalLayoutListener(mDvGuessDrawPainting,this))

        reset()
    }

    /**
     * Clears the drawing and the counters, and ends any panel animation without firing its
     * callback, because the listeners are removed before end. It greys the submit button, dims
     * both arrows, restores the default paint choices and hides the guide and pop-ups. The stored
     * ids, the console, the bound canvas and the lock flag are kept.
     */
    override fun reset() {
        mDvGuessDrawPainting.clear(true)

        mDvGuessDrawPainting.resetDrawPaint()

        mDrawPanelAnimatorSet?.removeAllListeners()
        mDrawPanelAnimatorSet?.end()
        mDrawPanelAnimatorSet=null
        mFlGuessDrawPaintingGuide.visibility= GONE
        mFlGuessDrawPaintingLoading.visibility= GONE
        mTvGuessDrawPaintingPaintSubmit.setBackgroundResource(R.drawable.drawguess_paint_btn_submit_grey)
        mDrawIndex=0
        mCurrentRedoCount=0
        mCurrentMaxDrawPaintingCount=0
        hasDrawData=false
        isInheritDraw=false
        processUndoRedoState()
        setGuessDrawPaintConfig()
        hideDrawGuideView()
        dismissSubmitPopHint()
        dismissDrawTipHint()
    }

    /**
     * Keeps the holder only to call startBindCanvas once. A null target just unregisters the
     * listener.
     */
    private class DrawViewGlobalLayoutListener(private val view: View,
                                               private val target: GuessDrawPaintingHolder?
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            target?.startBindCanvas()
        }
    }

    /**
     * Attaching starts the slide-in, listens for layout changes to size the board, and resumes
     * canvas writing if the doodle size is already known, as on a second attach.
     */
    override fun addToContainer(container: ViewGroup?) {
        super.addToContainer(container)
        mLayout.addOnLayoutChangeListener(mOnLayoutChangeListener)
        doDrawPanelAnimate(true)

        if(mWidth>0) {
            startBindCanvas()
        }
    }

    /**
     * Detaching stops the layout listener, clears the board and both pop-ups, and unbinds the
     * canvas through bindCanvas(null), which unsubscribes the current write.
     */
    override fun removeFromContainer() {
        super.removeFromContainer()
        mLayout.removeOnLayoutChangeListener(mOnLayoutChangeListener)
        mMessageSender.clear()
        mDvGuessDrawPainting.clear(true)
        mDvGuessDrawPainting.resetDrawPaint()
        hideDrawGuideView()
        dismissSubmitPopHint()
        dismissDrawTipHint()
        bindCanvas(null)
    }

    /**
     * Size, colour and eraser choices are reported whenever they are applied, including the colour
     * and size applied by the posted choosePaintColor after preparing. Edit or clear follows each
     * clear action, and onPaintSubmit follows an accepted submit tap.
     */
    interface Listener{
        /**
         * 画笔尺寸
         */
        fun onGuessDrawPaintSize(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum)
        /**
         * 画笔颜色
         */
        fun onGuessDrawPaintColor(paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum)
        /**
         * 橡皮尺寸
         */
        fun onGuessDrawEraserSize(eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum)
        /**
         * 绘画编辑
         */
        fun onGuessDrawPaintingEdit()
        /**
         * 绘画清空
         */
        fun onGuessDrawPaintingClear()

        /**
         * 绘画保存
         */
        fun onPaintSubmit()
    }


    /**
     * Runs on the main looper and holds the holder through a WeakReference, so a message that
     * arrives after the holder is collected does nothing. Each message id maps to one show or hide
     * method.
     */
    class InnerHandler(model:GuessDrawPaintingHolder) : Handler(Looper.getMainLooper()){
        private val mModelReference:WeakReference<GuessDrawPaintingHolder> = WeakReference(model)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val model= mModelReference.get()?:return
            when(msg.what)
            {
                MSG_POP_HINT->{
                    model.showSubmitPopHint()
                }
                MSG_POP_SUBMIT_DISMISS->{
                    model.dismissSubmitPopHint()
                }
                MSG_POP_DRAW_DISMISS->{
                    model.dismissDrawTipHint()
                }
                MSG_DRAW_GUIDE_BUBBLE->{
                    model.hideDrawGuideView()
                }
            }
        }
        companion object{
            /**
             * 展示保存提示
             */
            const val MSG_POP_HINT=1
            /**
             * 关闭保存提示
             */
            const val MSG_POP_SUBMIT_DISMISS=2
            /**
             * 关闭绘画提醒
             */
            const val MSG_POP_DRAW_DISMISS=3
            /**
             * 绘画引导气泡
             */
            const val MSG_DRAW_GUIDE_BUBBLE=4
        }
    }
}
