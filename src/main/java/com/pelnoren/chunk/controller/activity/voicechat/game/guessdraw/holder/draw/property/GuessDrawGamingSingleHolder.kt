/*
 * Replays one seat's drawing in a guess-and-draw round onto a DoodleView, and around it drives the
 * word button with its reveal animation, the vote avatar row, and the like and egg Lottie
 * animations, reporting results through Listener. Construction runs initView, which attaches
 * mIDoodleListener. Its onReady records the measured canvas size and calls startBindCanvas, which
 * subscribes mCanvasSubscriber to the bound CanvasModule and mBinder to fields of the seat entity.
 * bindCanvas and addToContainer start that binding themselves only once mWidth is known. Packets
 * arrive either as a full list through onDataPackPrepared or one by one through
 * onDataPackAppended, and isCanvasLoading decides whether the loading image shows and which bitmap
 * a save hands out.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.util.valueIterator
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.doodle.DoodleColor
import com.pelnoren.chunk.app.widget.doodle.DoodlePen
import com.pelnoren.chunk.app.widget.doodle.DoodleView
import com.pelnoren.chunk.app.widget.doodle.core.IDoodle
import com.pelnoren.chunk.app.widget.doodle.listener.IDoodleListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import party.xlog.android.sdk.LogApi
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import kotlin.jvm.internal.Ref

/**
 * “你画我猜”-游戏进行中-画布--Holder
 */
class GuessDrawGamingSingleHolder(inflater: LayoutInflater, parent: ViewGroup?, val listener: Listener, val seatNo: Int) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_gaming_single_layout) {
    //区域数据-start
    private lateinit var mViGuessDrawGamingSingleDrawBg: View
    /**
     * Surface every remote packet is replayed onto; its listener, set in initView, supplies mWidth
     * and mHeight in onReady and the saved bitmap in onSaved.
     */
    private lateinit var mDvGuessDrawGamingSingleDraw: DoodleView
    /**
     * Avatar row filled by processVoteSeatsChanged and processVoteUsersChanged; its tag records
     * whether the seat slide-in has already played, and reset sets it back to null.
     */
    private lateinit var mAolGuessDrawGamingSingleAvatar: AvatarOverlappingLayout
    /**
     * Root of the word button; refreshShowPublishWord makes it visible only when isDisplayWork and
     * showPublishWord are both true, and the reveal animation changes its alpha, scale and
     * rotationY.
     */
    private lateinit var mFlGuessDrawGamingSingleBtnRoot: FrameLayout
    private lateinit var mStvGuessDrawGamingSingleBtn: StrokeTextView
    private lateinit var mIvGuessDrawGamingSingleDrawLoading: ImageView
    /**
     * Circle-cropped avatar image options with the default head drawable as placeholder.
     */
    internal val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false)
            .displayer(CircleBitmapDisplayer(0))
            .build()
    //⭐️作品评价
    private lateinit var mLavGuessDrawGamingSingleDrawWorkLike: LottieAnimationView
    /**
     * Both Lottie views start INVISIBLE in initView and are made visible only while their own
     * animation runs.
     */
    private lateinit var mLavGuessDrawGamingSingleDrawWorkEgg: LottieAnimationView

    /**
     * Decoded only in initView and recycled in removeFromContainer; onSaved passes it instead of
     * the drawn bitmap while the canvas is still loading, so after removal that fallback is null.
     */
    private var mDefaultBitmap: Bitmap? = null
    /**
     * 是否正在加载画布数据
     */
    @Volatile
    private var isCanvasLoading = true
    //区域数据-end

    private var defaultStr: String = ""

    //数据绑定-start
    /**
     * 当前数据绑定对象
     */
    private var bindingSeatPlayState: GuessDrawPlayersEntity? = null
    /**
     * Both are created lazily with a reference to this holder and are used only in
     * startBindCanvas, mBinder for the seat bindings and mCanvasSubscriber for the canvas read
     * subscription.
     */
    private val mBinder: Binder by lazy { Binder(this) }
    /**
     * Holds every seat binding made in startBindCanvas so unsubscribeSeatPlayState can unbind them
     * all before new ones are made; otherwise bindings on an earlier entity would stay active next
     * to the new ones.
     */
    private val mSeatPlayStateSubscriptions = LinkedBlockingQueue<DataBindingSubscription>()
    private val mCanvasSubscriber: CanvasSubscriber by lazy { CanvasSubscriber(this) }
    //数据绑定-end
    //事件监听区域-start
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        // Attached to the word button only in the unpublished, isSelf branch of
        // processPublishStatusChanged; every other branch sets the click listener to null, so only
        // that state can open the word.
        override fun onBaseClick(v: View?) {
            listener.onOpenWord()
        }
    }

    /**
     * Measured size of the DoodleView taken in onReady; both stay 0 until then, and bindCanvas and
     * addToContainer use mWidth > 0 as the sign that packets can be scaled.
     */
    private var mWidth: Int = 0//当前画布的宽度
    private var mHeight: Int = 0//当前画布的高度

    /**
     * Draw index of the path being extended: a point whose pack carries a different drawIndex ends
     * the old path and moves to a new start, while a point with the same index continues it with
     * lineTo. onDataPackPrepared sets it back to 0.
     */
    private var mLocalDrawIndex: Int = 0//当前作图的index，避免同一index处理多次
    /**
     * Set by a clear packet so the next point starts a new path even when its drawIndex equals
     * mLocalDrawIndex; reset to false as soon as that point is handled.
     */
    private var mForciblyForClear = false//是否强制清除过画布

    /**
     * Last pen and eraser widths in pixels, derived from each pack's radius in onDataPackAppended.
     */
    private var mRemoteDrawSize = 0f
    private var mRemoteEraserSize = 0f

    /**
     * dip19 and dip23 are the word button heights for the placeholder and open-word looks, dip20
     * is the avatar row's slide-in start offset and dp1 the placeholder text stroke width.
     */
    private val dip19 = DipPxConversion.dip2px(19f)
    private val dip20 = DipPxConversion.dip2px(20.5f)
    private val dip23 = DipPxConversion.dip2px(23f)
    private val dp1 = DipPxConversion.dip2px(1f)
    /**
     * Slide-in animator for the avatar row; it is ended before being replaced or dropped, so the
     * row is not left partly offset.
     */
    private var translationY: ObjectAnimator? = null

    private var mBindingCanvas: CanvasModule? = null
    private var mCanvasSubscription: Subscription? = null
    /**
     * Keeps the subscription when called again with the same canvas; a different canvas, or a null
     * one, first drops the old subscription. Binding starts here only when the canvas is already
     * measured, otherwise onReady starts it.
     */
    fun bindCanvas(canvas: CanvasModule?) {
        if (mBindingCanvas == null || mBindingCanvas != canvas) {
            mCanvasSubscription?.unsubscribe()
            mCanvasSubscription = null

            mBindingCanvas = canvas
        }

        // Packet coordinates are multiplied by mWidth and mHeight, so before onReady subscribing
        // would draw at zero size; onReady calls startBindCanvas itself.
        if (mWidth > 0) {
            startBindCanvas()
        }

    }

    /**
     * Called from bindCanvas, addToContainer and onReady; each call replaces the canvas
     * subscription and then every seat binding, so repeated calls do not pile up listeners.
     */
    private fun startBindCanvas() {
        if (mBindingCanvas == null) {
            return
        }
        // A subscription that reports it is already unsubscribed makes the method return here, so
        // neither the canvas nor the seat state is bound again.
        if (mCanvasSubscription != null && mCanvasSubscription!!.isUnsubscribed) {
            return
        }

        // Drops the previous subscription before asking for a new one, so mCanvasSubscriber is not
        // registered twice on the same canvas.
        mCanvasSubscription?.unsubscribe()
        mCanvasSubscription = mBindingCanvas?.subscribeRead(mCanvasSubscriber)

        // Old seat bindings are removed even when bindingSeatPlayState is null, so a holder
        // without a seat entity stops hearing from the previous one.
        unsubscribeSeatPlayState()
        // Registers mBinder for seven field ids of the seat entity, each with true as the last
        // argument; every returned subscription is queued so unsubscribeSeatPlayState can undo it.
        val seatState = bindingSeatPlayState ?: return
        //开始监听状态变化
        mSeatPlayStateSubscriptions.offer(seatState.bind(0, mBinder, true))
        mSeatPlayStateSubscriptions.offer(seatState.bind(7, mBinder, true))
        mSeatPlayStateSubscriptions.offer(seatState.bind(4, mBinder, true))
        mSeatPlayStateSubscriptions.offer(seatState.bind(5, mBinder, true))
        mSeatPlayStateSubscriptions.offer(seatState.bind(6, mBinder, true))
        mSeatPlayStateSubscriptions.offer(seatState.bind(8, mBinder, true))
        mSeatPlayStateSubscriptions.offer(seatState.bind(3, mBinder, true))
    }

    /**
     * Looks up the views, attaches mIDoodleListener, hides both Lottie views and gives the canvas
     * and loading image an 11dp rounded outline; the loading image radius is later switched
     * between 1dp and 11dp by processRoleAndGameProcessChanged.
     */
    override fun initView(view: View) {
        defaultStr = view.resources.getString(R.string.room_guess_draw_question_mark_word)
        mDvGuessDrawGamingSingleDraw = view.findViewById(R.id.mDvGuessDrawGamingSingleDraw)
        mAolGuessDrawGamingSingleAvatar = view.findViewById(R.id.mAolGuessDrawGamingSingleAvatar)
        mFlGuessDrawGamingSingleBtnRoot = view.findViewById(R.id.mFlGuessDrawGamingSingleBtnRoot)
        mStvGuessDrawGamingSingleBtn = view.findViewById(R.id.mStvGuessDrawGamingSingleBtn)
        mIvGuessDrawGamingSingleDrawLoading = view.findViewById(R.id.mIvGuessDrawGamingSingleDrawLoading)
        mViGuessDrawGamingSingleDrawBg = view.findViewById(R.id.mViGuessDrawGamingSingleDrawBg)
        mDvGuessDrawGamingSingleDraw.setDoodleListener(mIDoodleListener)
        mLavGuessDrawGamingSingleDrawWorkLike = view.findViewById(R.id.mLavGuessDrawGamingSingleDrawWorkLike)
        mLavGuessDrawGamingSingleDrawWorkEgg = view.findViewById(R.id.mLavGuessDrawGamingSingleDrawWorkEgg)
        mLavGuessDrawGamingSingleDrawWorkLike.visibility = View.INVISIBLE
        mLavGuessDrawGamingSingleDrawWorkEgg.visibility = View.INVISIBLE
        ViewHelper.setViewOutline(mDvGuessDrawGamingSingleDraw, DipPxConversion.dip2px(11F), 0)
        ViewHelper.setViewOutline(mIvGuessDrawGamingSingleDrawLoading, DipPxConversion.dip2px(11F), 0)

        mDefaultBitmap = BitmapFactory.decodeResource(view.resources, R.drawable.default_load)
    }

    /**
     * Re-adding rebinds at once only when the canvas is already measured; before that onReady does
     * the binding.
     */
    override fun addToContainer(container: ViewGroup?) {
        super.addToContainer(container)

        if (mWidth > 0) {
            startBindCanvas()
        }
    }

    /**
     * The fallback bitmap is not decoded again on a later addToContainer, because only initView
     * decodes it.
     */
    override fun removeFromContainer() {
        super.removeFromContainer()

        mDefaultBitmap?.recycle()
        mDefaultBitmap = null
    }

    /**
     * Unbinds each queued subscription and removes it through the iterator, so the queue ends
     * empty.
     */
    private fun unsubscribeSeatPlayState() {//取消所有状态监听
        val iterator = mSeatPlayStateSubscriptions.iterator()
        while (iterator.hasNext()) {
            val subscription = iterator.next()
            subscription?.unbind()
            iterator.remove()
        }
    }

    /**
     * Ending the animators first jumps them to their final values; the button's scale, alpha and
     * rotation are then forced back and the button hidden. Clearing the avatar tag lets the next
     * processVoteSeatsChanged play the slide-in again.
     */
    override fun reset() {
        mWordAnimatorSet?.end()
        translationY?.end()
        mAolGuessDrawGamingSingleAvatar.tag = null
        mAolGuessDrawGamingSingleAvatar.removeAllViews()
        mFlGuessDrawGamingSingleBtnRoot.scaleX = 1f
        mFlGuessDrawGamingSingleBtnRoot.scaleY = 1f
        mFlGuessDrawGamingSingleBtnRoot.alpha = 1f
        mFlGuessDrawGamingSingleBtnRoot.rotationY = 0f
        mFlGuessDrawGamingSingleBtnRoot.visibility = View.INVISIBLE
        mIvGuessDrawGamingSingleDrawLoading.visibility = View.GONE
    }

    //事件触发-start
    /**
     * 当收到需要保存画板数据时
     */
    fun onReceivedGuessDrawSaveBitmap() {
        // save() needs a laid-out view with width; when either is missing the call is posted to
        // the view's queue instead of running now. The bitmap reaches the listener later through
        // mIDoodleListener.onSaved.
        if (!mDvGuessDrawGamingSingleDraw.isLaidOut || mDvGuessDrawGamingSingleDraw.width <= 0) {
            mDvGuessDrawGamingSingleDraw.post {
                mDvGuessDrawGamingSingleDraw.save()
            }
        } else {
            mDvGuessDrawGamingSingleDraw.save()
        }
    }

    /**
     * Acts only on a change; refreshShowPublishWord also resets the button's transforms, so
     * repeated calls with the same value leave a running reveal animation alone.
     */
    fun onReceivedGuessDrawPublishedWord(isShow: Boolean) {
        if (showPublishWord != isShow) {
            showPublishWord = isShow
            refreshShowPublishWord()
        }
    }
    //事件触发-end

    /**
     * 绑定新的数据
     */
    fun bind(seatPlayState: GuessDrawPlayersEntity?) {
        // Only stores the entity; it is observed once startBindCanvas runs again, which rebinds
        // all seat fields to it.
        if (bindingSeatPlayState == null || bindingSeatPlayState != seatPlayState) {
            this.bindingSeatPlayState = seatPlayState
        }
    }

    /**
     * 处理身份、游戏流程变化
     */
    internal fun processRoleAndGameProcessChanged(@GuessDrawConfig.RoleDef reallyRole: String?, @GuessDrawConfig.RoleDef gameDisplayRole: String?, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        // Only gameDisplayRole chooses the look: painter and partner get the framed background and
        // a 1dp loading-image radius, and any other value, null included, gets the stroked
        // background and the 11dp radius initView set.
        when (gameDisplayRole) {
            "painter", "partner" -> {
                mViGuessDrawGamingSingleDrawBg.setBackgroundResource(R.drawable.drawguess_img_drawframe_small)
                ViewHelper.setViewOutline(mIvGuessDrawGamingSingleDrawLoading, DipPxConversion.dip2px(1F), 0)
            }
            else -> {
                mViGuessDrawGamingSingleDrawBg.setBackgroundResource(R.drawable.shape_solid_transparent_stroke_003656_1_5dp_radius_10dp)
                ViewHelper.setViewOutline(mIvGuessDrawGamingSingleDrawLoading, DipPxConversion.dip2px(11F), 0)
            }
        }
    }

    /**
     * refreshShowPublishWord ANDs these two flags, so the word button shows only while the work is
     * displayed and publishing is shown.
     */
    private var isDisplayWork = false           //是否显示作品
    private var showPublishWord: Boolean = false//是否显示发布
    /**
     * 设置是否显示作品
     */
    fun processDisplayWorkChanged(displayWork: Boolean) {
        // Acts only on a change: white canvas background while the work is displayed, the
        // translucent color otherwise, then button visibility is computed again.
        if (isDisplayWork != displayWork) {
            isDisplayWork = displayWork
            if (displayWork) {
                mDvGuessDrawGamingSingleDraw.setBackgroundColor(ContextCompat.getColor(mDvGuessDrawGamingSingleDraw.context, R.color.white))
            } else {
                mDvGuessDrawGamingSingleDraw.setBackgroundColor(ContextCompat.getColor(mDvGuessDrawGamingSingleDraw.context, R.color.color_003656_60))
            }
            refreshShowPublishWord()
        }
    }

    /**
     * The running word reveal; it is ended, which jumps it to its final values, before any new
     * state is applied, so two animations never drive the button at once.
     */
    private var mWordAnimatorSet: AnimatorSet? = null
    /**
     * 处理发布状态变化
     */
    internal fun processPublishStatusChanged(entity: GuessDrawPlayersEntity?, isSeatUserChanged: Boolean, published: Boolean, word: GuessDrawWordEntity?, isSelf: Boolean) {
        // Three cases follow: not published, published with an abrupt change (seat user changed or
        // the entity's isSync flag), and published otherwise, which animates. A null entity counts
        // as not synced.
        val isSync = entity?.isSync ?: false
        // Not published: the self user gets a clickable 23dp button with the open-word text and no
        // stroke; other users get a non-clickable 19dp placeholder showing defaultStr with a 1dp
        // stroke.
        if (!published) {
            mWordAnimatorSet?.end()
            mWordAnimatorSet = null
            if (isSelf) {//显示打开要词按钮
                mFlGuessDrawGamingSingleBtnRoot.setOnClickListener(mOnBaseClickListener)
                mFlGuessDrawGamingSingleBtnRoot.setBackgroundResource(R.drawable.shape_half_circle_solid_ffe633_stroke_black_1_5dp)
                mStvGuessDrawGamingSingleBtn.layoutParams.height = dip23
                mStvGuessDrawGamingSingleBtn.requestLayout()
                mStvGuessDrawGamingSingleBtn.setTextColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b))
                mStvGuessDrawGamingSingleBtn.setBorderColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b))
                mStvGuessDrawGamingSingleBtn.setStrokeWidth(0)
                mStvGuessDrawGamingSingleBtn.text = mStvGuessDrawGamingSingleBtn.context.getText(R.string.room_guess_draw_open_wy_word)
            } else {
                mFlGuessDrawGamingSingleBtnRoot.setOnClickListener(null)
                mFlGuessDrawGamingSingleBtnRoot.setBackgroundResource(R.drawable.shape_solid_15b_radius_5)
                mStvGuessDrawGamingSingleBtn.layoutParams.height = dip19
                mStvGuessDrawGamingSingleBtn.requestLayout()
                mStvGuessDrawGamingSingleBtn.setTextColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.color_ffe633))
                mStvGuessDrawGamingSingleBtn.setBorderColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b))
                mStvGuessDrawGamingSingleBtn.setStrokeWidth(dp1)
                mStvGuessDrawGamingSingleBtn.text = defaultStr
            }
        } else {
            // An empty useWord falls back to defaultStr with yellow text and a 1dp stroke; a
            // non-empty word shows in the design_80b color with no stroke. Both published branches
            // apply this same rule.
            val useWord = LangManager.instance().findValidText("", word?.text)
            // Abrupt change: the final look is applied at once, rotation reset to 0, with no
            // animation and no sound.
            if (isSeatUserChanged || isSync) {//数据发生较大变化
                mWordAnimatorSet?.end()
                mWordAnimatorSet = null
                mFlGuessDrawGamingSingleBtnRoot.rotationY = 0f
                mFlGuessDrawGamingSingleBtnRoot.setOnClickListener(null)
                mFlGuessDrawGamingSingleBtnRoot.setBackgroundResource(R.drawable.shape_solid_15b_radius_5)
                mStvGuessDrawGamingSingleBtn.layoutParams.height = dip19
                mStvGuessDrawGamingSingleBtn.requestLayout()
                mStvGuessDrawGamingSingleBtn.setTextColor(if (useWord.isEmpty()) {
                    ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.color_ffe633)
                } else {
                    ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b)
                })
                mStvGuessDrawGamingSingleBtn.setBorderColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b))
                mStvGuessDrawGamingSingleBtn.setStrokeWidth(if (useWord.isEmpty()) {
                    dp1
                } else {
                    0
                })
                mStvGuessDrawGamingSingleBtn.text = if (useWord.isEmpty()) {
                    defaultStr
                } else {
                    useWord
                }
            } else {
                // Timeline under the set's linear interpolator: fade out over 240 ms, then
                // together fade in over 160 ms, rotate over 560 ms and scale 1 to 1.3 to 1 from
                // 240 to 600 ms, so the whole reveal lasts 240 + 600 = 840 ms.
                mWordAnimatorSet?.end()
                val animatorSet = AnimatorSet()
                val btnDisappearAnimator = ObjectAnimator.ofFloat(mFlGuessDrawGamingSingleBtnRoot, "alpha", 1f, 0f)
                btnDisappearAnimator.duration = 240
                // Five evenly spaced keyframes over 560 ms: rotationY reaches 0 after 140 ms and
                // holds there for the remaining 420 ms.
                val btnRotateAnimator = ObjectAnimator.ofFloat(mFlGuessDrawGamingSingleBtnRoot, "rotationY", -90f, 0f, 0f, 0f, 0f)
                btnRotateAnimator.addListener(object : AnimatorListenerAdapter() {
                    // Runs when the rotate starts, right after the fade-out left alpha at 0, so
                    // the new text and style are swapped in unseen and appear edge-on at -90
                    // degrees as the button fades back in.
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mFlGuessDrawGamingSingleBtnRoot.rotationY = -90f
                        mFlGuessDrawGamingSingleBtnRoot.setOnClickListener(null)
                        mFlGuessDrawGamingSingleBtnRoot.setBackgroundResource(R.drawable.shape_solid_15b_radius_5)
                        mStvGuessDrawGamingSingleBtn.layoutParams.height = dip19
                        mStvGuessDrawGamingSingleBtn.requestLayout()
                        mStvGuessDrawGamingSingleBtn.setTextColor(if (useWord.isEmpty()) {
                            ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.color_ffe633)
                        } else {
                            ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b)
                        })
                        mStvGuessDrawGamingSingleBtn.setBorderColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b))
                        mStvGuessDrawGamingSingleBtn.setStrokeWidth(if (useWord.isEmpty()) {
                            dp1
                        } else {
                            0
                        })
                        mStvGuessDrawGamingSingleBtn.text = (if (useWord.isEmpty()) {
                            defaultStr
                        } else {
                            useWord
                        })
                    }
                })
                btnRotateAnimator.duration = 560
                val btnShowAnimator = ObjectAnimator.ofFloat(mFlGuessDrawGamingSingleBtnRoot, "alpha", 0f, 1f)
                btnShowAnimator.duration = 160
                val btnScaleXAnimator = ObjectAnimator.ofFloat(mFlGuessDrawGamingSingleBtnRoot, "scaleX", 1f, 1.3f, 1f)
                val btnScaleYAnimator = ObjectAnimator.ofFloat(mFlGuessDrawGamingSingleBtnRoot, "scaleY", 1f, 1.3f, 1f)
                btnScaleXAnimator.duration = 360
                btnScaleYAnimator.duration = 360
                btnScaleXAnimator.startDelay = 240
                btnScaleYAnimator.startDelay = 240
                animatorSet.interpolator = LinearInterpolator()
                animatorSet
                        .play(btnRotateAnimator)
                        .with(btnShowAnimator)
                        .with(btnScaleXAnimator)
                        .with(btnScaleYAnimator)
                        .after(btnDisappearAnimator)
                mWordAnimatorSet = animatorSet
                animatorSet.start()
                // The sound plays unless entity is non-null with both isPainter and isPartner
                // true; a null entity always plays it.
                if (entity?.isPainter != true || entity.isPartner != true) {
                    listener.onReceivedGuessDrawPublicWordSound()
                }
            }
        }
    }

    /**
     * 处理投票中玩家结果
     */
    fun processVoteSeatsChanged(voiceSeats: SparseArray<VoiceChatRoomMemberEntity>?, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        // Only gameStep 5 is handled; other steps leave the avatar row untouched. At step 5 the
        // row is made visible even when voiceSeats is null.
        if (gameStep == 5) {
            mAolGuessDrawGamingSingleAvatar.visibility = View.VISIBLE
            if (voiceSeats == null){
                return
            }
            val size = voiceSeats.size()
            // Holds the chosen seat entity for VoteSeatsAvatarListener; it stays null when no seat
            // belongs to the logged-in user.
            val defaultAvatar:Ref.ObjectRef<VoiceChatRoomMemberEntity?> = Ref.ObjectRef()
            // Picks the first seat whose userId passes isLogin and sets the max count to 1, or 0
            // when none does. Example: three seats with the current user at index 2 give that
            // entity and a count of 1.
            if (size > 0) {
                var isEmpty = true
                for (index in 0 until size) {
                    val entity = voiceSeats.valueAt(index)
                    if (entity != null && BaseUserConfig.ins().isLogin(entity.userId)) {
                        defaultAvatar.element = entity
                        isEmpty = false
                        break
                    }
                }
                mAolGuessDrawGamingSingleAvatar.setMaxCount(if (isEmpty) {
                    0
                } else {
                    1
                })
            } else {
                mAolGuessDrawGamingSingleAvatar.setMaxCount(0)
            }
            mAolGuessDrawGamingSingleAvatar.setAvatarListListener(VoteSeatsAvatarListener(defaultAvatar, this))
            // A null tag means the slide-in has not played since the last reset: it slides the row
            // up from dip20 to 0 in 400 ms and sets the tag. Later calls end and drop the animator
            // so the row rests at 0.
            if (mAolGuessDrawGamingSingleAvatar.tag == null) {
                mAolGuessDrawGamingSingleAvatar.tag = true
                translationY?.end()
                translationY = ObjectAnimator.ofFloat(mAolGuessDrawGamingSingleAvatar, "translationY", dip20.toFloat(), 0f)
                translationY?.apply {
                    duration = 400
                    start()
                }
            } else {
                translationY?.end()
                translationY = null
            }
        }
    }

    /**
     * 处理最终投票中玩家状态变化
     */
    internal fun processVoteUsersChanged(voteUsers: SparseArray<GuessDrawUserEntity>?, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        // Unlike processVoteSeatsChanged this ignores gameStep and replays the slide-in on every
        // non-null update; a null voteUsers only makes the row visible.
        mAolGuessDrawGamingSingleAvatar.visibility = View.VISIBLE
        if (voteUsers != null) {
            val iterator = voteUsers.valueIterator()
            // Null entries are skipped, so the max count is the number of non-null users: five
            // slots holding four users give a count of 4.
            val orderVoteUsers = ArrayList<GuessDrawUserEntity>()
            while (iterator.hasNext()) {
                val entity = iterator.next()
                if (entity != null) {
                    orderVoteUsers.add(entity)
                }
            }
            Collections.sort(orderVoteUsers, VoteUsersComparator())
            mAolGuessDrawGamingSingleAvatar.setMaxCount(orderVoteUsers.size)
            mAolGuessDrawGamingSingleAvatar.setAvatarListListener(VoteUsersAvatarListener(orderVoteUsers, this))
            translationY?.end()
            translationY = ObjectAnimator.ofFloat(mAolGuessDrawGamingSingleAvatar, "translationY", dip20.toFloat(), 0f)
            translationY?.apply {
                duration = 400
                start()
            }
        }
    }

    /**
     * 处理提交状态变化时
     */
    internal fun onSubmitStatusChanged() {
        listener.onReceivedSubmitStatusChangedPlaySound()
    }

    /**
     * 处理投票状态变化时
     */
    internal fun onVoteStatusChanged() {
        listener.onReceivedVoteStatusChangedPlaySound()
    }

    /**
     * 处理画布加载
     */
    internal fun processCanvasLoading() {
        // The flag is set before posting and the posted block reads it when it runs, so if
        // onDataPackPrepared clears it first the loading image stays hidden. No post is made when
        // the image is already visible.
        isCanvasLoading = true
        if (mIvGuessDrawGamingSingleDrawLoading.visibility != View.VISIBLE) {
            mIvGuessDrawGamingSingleDrawLoading.post {
                mIvGuessDrawGamingSingleDrawLoading.visibility = if (isCanvasLoading) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 当数据包加载完毕的时候
     */
    internal fun onDataPackPrepared(dataPacks: List<GuessDrawEntity>?) {
        // Full replay: clear(true) wipes the canvas and drawIndex tracking restarts at 0. Packets
        // are applied with refreshNow false and the view refreshed once at the end, and an empty
        // or null list leaves the canvas blank.
        mDvGuessDrawGamingSingleDraw.clear(true)
        mLocalDrawIndex = 0
        if (dataPacks != null && dataPacks.isNotEmpty()) {
            //加载生成
            for (entity in dataPacks) {
                onDataPackAppended(entity, false)
            }
            mDvGuessDrawGamingSingleDraw.refresh()
        }

        // After the replay the flag is cleared, so onSaved hands out the drawn bitmap instead of
        // mDefaultBitmap.
        isCanvasLoading = false
        if (mIvGuessDrawGamingSingleDrawLoading.visibility != View.GONE) {
            mIvGuessDrawGamingSingleDrawLoading.post {
                mIvGuessDrawGamingSingleDrawLoading.visibility = if (isCanvasLoading) View.VISIBLE else View.GONE
            }
        }
        // Posted, so the success callback runs only after this method returns and the replay has
        // been applied.
        mDvGuessDrawGamingSingleDraw.post {
            listener.onReceivedGuessDrawObtainDrawDataSuccess(seatNo)
        }
    }

    /**
     * 当获取到数据包的时候
     */
    internal fun onDataPackAppended(dataPack: GuessDrawEntity, refreshNow: Boolean = true) {
        // Dispatches on the packet type; any type other than 0 to 4 is ignored.
        when {
        //画笔事件
            dataPack.type == 0 -> {
                mDvGuessDrawGamingSingleDraw.setPen(DoodlePen.DRAW)
                //⚠️，半径和对端转入数据中的yx有区别，人家是百份比，我这个是整个画布宽度的百分比
                mRemoteDrawSize = dataPack.radius / PAINT_MULTIPLE * mWidth
                // The radius is in hundredths of the canvas width: radius 5 on a 600 px canvas
                // gives 5 / 100 * 600 = 30 px.
                mDvGuessDrawGamingSingleDraw.setSize(mRemoteDrawSize)
                mDvGuessDrawGamingSingleDraw.setColor(DoodleColor(dataPack.color))
                // Points are read while holding the pack's pointsLock, and the finally block
                // releases it even if drawing throws.
                dataPack.pointsLock.lock()
                try {
                    dataPack.points?.let { points ->
                        for (point in points) {
                            // Coordinates are in ten-thousandths of the canvas size: xPercent 2500
                            // gives 0.25, which is 150 px on a 600 px wide canvas.
                            val xPercent = point.xPercent / POINT_MULTIPLE
                            val yPercent = point.yPercent / POINT_MULTIPLE
                            // A new drawIndex, or a pending clear, ends the old path and starts a
                            // new one at this point. Example: a pack with index 7 after index 6
                            // moves to its first point and draws lines to the rest.
                            if (mLocalDrawIndex != dataPack.drawIndex || mForciblyForClear) {
                                mLocalDrawIndex = dataPack.drawIndex
                                mForciblyForClear = false
                                mDvGuessDrawGamingSingleDraw.setPathActionUp()
                                // Only a path's starting point is range-checked. A start outside 0
                                // to 1, such as 12000 giving 1.2, is not drawn but reported with
                                // the pack's identifiers; mLocalDrawIndex was already updated, so
                                // the next points of that index take the lineTo branch.
                                if (xPercent in 0f..1f && yPercent in 0f..1f) {
                                    mDvGuessDrawGamingSingleDraw.setPathMoveTo(xPercent * mWidth, yPercent * mHeight, refreshNow)
                                } else {
                                    val data = HashMap<String, Any>(11)
                                    data["action"] = "guessDrawPainting"
                                    data["source"] = "guessDrawReceive"
                                    data["pid"] = dataPack.pid
                                    data["drawIndex"] = dataPack.drawIndex
                                    data["type"] = dataPack.type
                                    data["round"] = dataPack.round
                                    data["seatNo"] = dataPack.seatNo
                                    data["uid"] = dataPack.uid
                                    data["packageIndex"] = dataPack.packageIndex
                                    data["xPercent"] = point.xPercent
                                    data["yPercent"] = point.yPercent
                                    LogApi.ins().report("guessDrawAbnormalDrawIndex", data)
                                }
                            } else {//处理重复index
                                // Continuation points go straight to lineTo without a range check.
                                mDvGuessDrawGamingSingleDraw.setPathLineTo(xPercent * mWidth, yPercent * mHeight, refreshNow)
                            }
                        }
                    }
                } finally {
                    dataPack.pointsLock.unlock()
                }
            }
            //橡皮事件
            dataPack.type == 1 -> {
                // The eraser uses the same radius scaling and drawIndex rules as the pen but sets
                // no color.
                mDvGuessDrawGamingSingleDraw.setPen(DoodlePen.ERASER)
                //⚠️，半径和对端转入数据中的yx有区别，人家是百份比，我这个是整个画布宽度的百分比
                mRemoteEraserSize = dataPack.radius / PAINT_MULTIPLE * mWidth
                mDvGuessDrawGamingSingleDraw.setSize(mRemoteEraserSize)
                dataPack.pointsLock.lock()
                try {
                    dataPack.points?.let { points ->
                        for (point in points) {
                            val xPercent = point.xPercent / POINT_MULTIPLE
                            val yPercent = point.yPercent / POINT_MULTIPLE
                            if (mLocalDrawIndex != dataPack.drawIndex || mForciblyForClear) {
                                mLocalDrawIndex = dataPack.drawIndex
                                mForciblyForClear = false
                                mDvGuessDrawGamingSingleDraw.setPathActionUp()
                                if (xPercent in 0f..1f && yPercent in 0f..1f) {
                                    mDvGuessDrawGamingSingleDraw.setPathMoveTo(xPercent * mWidth, yPercent * mHeight, refreshNow)
                                } else {
                                    val data = HashMap<String, Any>(11)
                                    data["action"] = "guessDrawEraser"
                                    data["source"] = "guessDrawReceive"
                                    data["pid"] = dataPack.pid
                                    data["drawIndex"] = dataPack.drawIndex
                                    data["type"] = dataPack.type
                                    data["round"] = dataPack.round
                                    data["seatNo"] = dataPack.seatNo
                                    data["uid"] = dataPack.uid
                                    data["packageIndex"] = dataPack.packageIndex
                                    data["xPercent"] = point.xPercent
                                    data["yPercent"] = point.yPercent
                                    LogApi.ins().report("guessDrawAbnormalDrawIndex", data)
                                }
                            } else {
                                mDvGuessDrawGamingSingleDraw.setPathLineTo(xPercent * mWidth, yPercent * mHeight, refreshNow)
                            }
                        }
                    }
                } finally {
                    dataPack.pointsLock.unlock()
                }
            }
            //清屏事件
            dataPack.type == 2 -> {
                // The flag makes the next point start a new path even if it belongs to the
                // drawIndex that was being drawn before the clear.
                mForciblyForClear = true
                mDvGuessDrawGamingSingleDraw.clear(false, refreshNow)
            }
            //撤销事件
            dataPack.type == 3 -> {
                // Undo and redo go to the DoodleView and honor refreshNow like the other packet
                // types.
                mDvGuessDrawGamingSingleDraw.undo(refreshNow)
            }
            //复原事件
            dataPack.type == 4 -> {
                mDvGuessDrawGamingSingleDraw.redo(refreshNow)
            }
        }
    }
    /**
     * 触发点赞动画
     */
    fun onReceivedGuessDrawWorkLikeAnimationStart(userEntity: BaseUserEntity) {
        // Old listeners are removed before cancelling, so a running animation is cut off without
        // its earlier listener reporting End or Clear; only the listener added below reports.
        mLavGuessDrawGamingSingleDrawWorkLike.removeAllAnimatorListeners()
        if (mLavGuessDrawGamingSingleDrawWorkLike.isAnimating) {
            mLavGuessDrawGamingSingleDrawWorkLike.cancelAnimation()
        }
        //添加监听
        mLavGuessDrawGamingSingleDrawWorkLike.addAnimatorListener(object : LottieAnimatorListenerAdapter() {


            // An Android Animator calls onAnimationEnd after onAnimationCancel; this flag turns
            // that end into a no-op, so a cancel reports only Clear and never End as well.
            private var hasCancelEnd = false

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                mLavGuessDrawGamingSingleDrawWorkLike.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if(hasCancelEnd){
                    hasCancelEnd = false
                    return
                }
                super.onAnimationEnd(animation)
                mLavGuessDrawGamingSingleDrawWorkLike.visibility = View.INVISIBLE
                listener.onReceivedGuessDrawWorkEvaluateAnimationEnd(seatNo)
            }

            override fun onAnimationCancel(animation: Animator) {
                hasCancelEnd = true
                super.onAnimationCancel(animation)
                mLavGuessDrawGamingSingleDrawWorkLike.visibility = View.INVISIBLE
                animation.removeAllListeners()
                listener.onReceivedGuessDrawWorkEvaluateAnimationClear(seatNo)
            }
        })
        mLavGuessDrawGamingSingleDrawWorkLike.visibility = View.VISIBLE
        mLavGuessDrawGamingSingleDrawWorkLike.playAnimation()
    }

    /**
     * 触发扔鸡蛋动画
     */
    fun onReceivedGuessDrawWorkEggAnimationStart(userEntity: BaseUserEntity) {
        // Same flow as the like animation: old listeners dropped, a running animation cancelled,
        // then a fresh listener added and playback started.
        mLavGuessDrawGamingSingleDrawWorkEgg.removeAllAnimatorListeners()
        if (mLavGuessDrawGamingSingleDrawWorkEgg.isAnimating) {
            mLavGuessDrawGamingSingleDrawWorkEgg.cancelAnimation()
        }
        //添加监听
        mLavGuessDrawGamingSingleDrawWorkEgg.addAnimatorListener(object : LottieAnimatorListenerAdapter() {

            private var hasCancelEnd = false

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                mLavGuessDrawGamingSingleDrawWorkEgg.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if(hasCancelEnd){
                    hasCancelEnd = false
                    return
                }
                super.onAnimationEnd(animation)
                mLavGuessDrawGamingSingleDrawWorkEgg.visibility = View.INVISIBLE
                listener.onReceivedGuessDrawWorkEvaluateAnimationEnd(seatNo)
            }

            override fun onAnimationCancel(animation: Animator) {
                hasCancelEnd = true
                super.onAnimationCancel(animation)
                mLavGuessDrawGamingSingleDrawWorkEgg.visibility = View.INVISIBLE
                animation.removeAllListeners()
                listener.onReceivedGuessDrawWorkEvaluateAnimationClear(seatNo)
            }
        })
        mLavGuessDrawGamingSingleDrawWorkEgg.visibility = View.VISIBLE
        mLavGuessDrawGamingSingleDrawWorkEgg.playAnimation()
    }

    /**
     * 当获取到要词的时候
     */
    fun onReceivedGuessDrawWordLocation(): View {
        // Switches the button to the open-word look, a 23dp height with no stroke and the
        // open-word text, and returns the button root so the caller can use that view.
        mStvGuessDrawGamingSingleBtn.layoutParams.height = dip23
        mStvGuessDrawGamingSingleBtn.requestLayout()
        mStvGuessDrawGamingSingleBtn.setTextColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b))
        mStvGuessDrawGamingSingleBtn.setBorderColor(ContextCompat.getColor(mStvGuessDrawGamingSingleBtn.context, R.color.design_80b))
        mStvGuessDrawGamingSingleBtn.setStrokeWidth(0)
        mStvGuessDrawGamingSingleBtn.text = mStvGuessDrawGamingSingleBtn.context.getText(R.string.room_guess_draw_open_wy_word)
        return mFlGuessDrawGamingSingleBtnRoot
    }

    /**
     * Runs whenever either display flag changes and clears any transforms left by the reveal
     * animation.
     */
    private fun refreshShowPublishWord() {
        mFlGuessDrawGamingSingleBtnRoot.visibility = if (isDisplayWork && showPublishWord) View.VISIBLE else View.INVISIBLE
        mFlGuessDrawGamingSingleBtnRoot.scaleX = 1f
        mFlGuessDrawGamingSingleBtnRoot.scaleY = 1f
        mFlGuessDrawGamingSingleBtnRoot.alpha = 1f
        mFlGuessDrawGamingSingleBtnRoot.rotationY = 0f
    }

    /**
     * Callbacks to the owner of this holder; the seatNo arguments tell it which seat's holder
     * reports.
     */
    interface Listener {
        //打开要词
        fun onOpenWord()

        fun onReceivedGuessDrawObtainDrawDataSuccess(seatNo: Int)

        //保存图片
        fun onSaveBitmap(seatNo: Int, bitmap: Bitmap?)

        //公共要词完成时
        fun onReceivedGuessDrawPublicWordSound()

        fun onReceivedSubmitStatusChangedPlaySound()

        fun onReceivedVoteStatusChangedPlaySound()

        fun onReceivedGuessDrawWorkEvaluateAnimationEnd(seatNo: Int)

        fun onReceivedGuessDrawWorkEvaluateAnimationClear(seatNo: Int)
    }

    /**
     * onReady takes mWidth and mHeight from the measured size and then starts binding; all packet
     * scaling uses these values, which this code sets nowhere else.
     */
    private val mIDoodleListener = object : IDoodleListener {
        override fun onReady(doodle: IDoodle?) {
            mWidth = mDvGuessDrawGamingSingleDraw.measuredWidth
            mHeight = mDvGuessDrawGamingSingleDraw.measuredHeight

            startBindCanvas()
        }

        // While the canvas is still loading the fallback bitmap is passed instead of the partial
        // drawing; after removeFromContainer that fallback is null.
        override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
            val bitmap = if (isCanvasLoading) {
                mDefaultBitmap
            } else {
                doodleBitmap
            }
            listener.onSaveBitmap(seatNo, bitmap)
        }
    }

    // initView needs every listener above to be initialized first
    init {
        initView(mLayout)
    }

    companion object {
        /**
         * PAINT_MULTIPLE divides a pack's radius and POINT_MULTIPLE divides point coordinates,
         * turning both into fractions of the canvas size.
         */
        const val PAINT_MULTIPLE = 100F
        const val POINT_MULTIPLE = 10000F
    }
}
