/*
 * Previews a mic-queue singing effect: it reads the effect id, an optional user id and a pendant
 * URL from the intent, shows an avatar, and builds a Lottie animation for that id on a background
 * task. The generator's callbacks post tasks back to the same mTaskHandler on the UI thread, which
 * switches the screen between loading, failed and playing states. A tap target flips a stored
 * pendant flag that both initData and the toggle read. While the item is not owned, an event-46
 * listener waits for this id in order to call onObtainDressFromBox, and onDestroy removes it.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.model.user.dress.DecorationInfo
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

/**
 * 装扮预览 麦序特效
 */
class PreviewInMicQueueActivity : PreviewBaseActivity() {

    /**
     * Message codes carried by each Task into mTaskHandler.handler: msgWorkerTask is posted to the
     * background, while msgMainTask and msgLoadingMainTask are posted to the UI thread.
     */
    private val msgWorkerTask = 1
    internal val msgMainTask = 2
    internal val msgLoadingMainTask = 3

    private var avSingerAvatar: PendantAvatarWithFollowView? = null
    private var tvLoading: View? = null
    private var rvFailed: View? = null
    private var headPendantIv: ImageView? = null
    private var headPendantTv: BaseTextView? = null

    private var mSingingAnim: AbsLottieAnimationEntity? = null
    private var mEffectOwnStatusChangedObserver: EventObserver? = null

    /**
     * A value of 0 means no user id was passed, and showPendant then falls back to the logged-in
     * user's own pendant.
     */
    private var userId = 0
    private var pendantUrl: String? = null
    /**
     * Set to true once onOpenToGetDress has run.
     */
    private var hasJumpedHyperLink = false

    override fun receiveParam() {
        super.receiveParam()
        val intent = intent
        if (null != intent) {
            // The inherited id becomes -1 when the extra is missing, and that is the id passed to
            // the generator and compared against event 46 arguments.
            id = intent.getIntExtra("effect_id", -1)
            userId = intent.getIntExtra("userId", 0)
            pendantUrl = intent.getStringExtra("pendant_url")
        }
        // Cleared so that a re-entry through onNewIntent cannot play the previous effect's
        // animation; msgMainTask treats null as a failure.
        mSingingAnim = null
    }

    override fun initViews() {
        // The layout must be inflated before super.initViews and the findViewById calls below run.
        setContentView(R.layout.activity_preview_in_mic_queue)
        super.initViews()

        avSingerAvatar = findViewById(R.id.previewSingingEffectActivity_pav_singerAvatar)
        tvFlavourDesc = findViewById(R.id.previewSingingEffectActivity_tv_ownFlavourDesc)
        tvLoading = findViewById(R.id.tvLoading)
        rvFailed = findViewById(R.id.RvFailed)

        findViewById<View>(R.id.previewSingingEffectActivity_ll_root).setOnClickListener(onBaseClickListener)

        //init status bar
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewSingingEffectActivity_ll_root), true)
            StatusBarUtil.supportView(avSingerAvatar, true)

            //头像上移一个状态栏高度
            val params = if (null != avSingerAvatar) avSingerAvatar!!.layoutParams else null
            if (params is ViewGroup.MarginLayoutParams) {
                // A negative margin equal to the status bar height pulls the avatar up, so a 24px
                // bar gives topMargin -24.
                params.topMargin = -StatusBarUtil.getStatusBarHeight(this)
                avSingerAvatar?.layoutParams = params
            }
        }

        // Retry control: it shows loading, hides the failure view and runs generation again
        // through the same worker task.
        findViewById<View>(R.id.tvFailed).setOnClickListener {
            if (null != tvLoading) {
                tvLoading!!.visibility = View.VISIBLE
            }
            if (null != rvFailed) {
                rvFailed!!.visibility = View.GONE
            }

            Task(msgWorkerTask, mTaskHandler).postToBackground()
        }

        // The avatar stays hidden until msgMainTask has an animation to play.
        if (null != avSingerAvatar) {
            avSingerAvatar!!.visibility = View.GONE
        }
        //小头面
        val headPendantLl = findViewById<View>(R.id.includeHeadPendant)
        headPendantIv = findViewById(R.id.headPendantIv)
        headPendantTv = findViewById(R.id.headPendantTv)
        // Inverts the stored flag, applies it at once, and saves it so the next initData shows the
        // same state.
        headPendantLl.setOnClickListener {
            val helper = HelperUtils.getHelperAppInstance()
            val show = !helper.showPendantInQuickDressAndPreView()
            showPendant(show)
            helper.setPendantInQuickDressAndPreView(show)
        }
    }

    override fun initData() {
        super.initData()

        if (null != avSingerAvatar) {
            // Uses the portrait of userEntity when it is set, otherwise the logged-in user's
            // portrait.
            val path = if (null != userEntity) userEntity!!.portrait else BaseUserConfig.ins().userPortrait
            avSingerAvatar!!.displayAvatar(path)
        }

        showPendant(HelperUtils.getHelperAppInstance().showPendantInQuickDressAndPreView())

        // When preview resources are hidden for this module with argument 2, no task is posted, so
        // the avatar set to GONE in initViews stays hidden.
        if (!OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 2)) {//如果隐藏资源，则不生成动画
            Task(msgWorkerTask, mTaskHandler).postToBackground()
        }
    }

    internal var mTaskHandler: ITaskHandler = object : ITaskHandler {
        override fun handler(task: Task, msg: Int, args: Array<Any>?) {
            // Tasks can arrive after the activity has finished, so they are dropped then instead
            // of touching dead views.
            if (isFinishing || isDestroyed) {
                return
            }

            if (msg == msgWorkerTask) {
                val generator = FashionsResourceGenerator()
                // onBuildFinished stores the entity before posting msgMainTask, so the UI task
                // sees it; onDownloading only posts the loading state.
                generator.generateDuringSingAnimationResource(this@PreviewInMicQueueActivity, id, false, true,
                        object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                            override fun onBuildFinished(e: AbsLottieAnimationEntity) {
                                mSingingAnim = e
                                Task(msgMainTask, mTaskHandler).postToUI()
                            }

                            override fun onDownloading() {
                                Task(msgLoadingMainTask, mTaskHandler).postToUI()
                            }
                        })
            } else if (msg == msgMainTask) {
                // Loading always ends here, and success or failure depends only on whether
                // mSingingAnim was set.
                if (null != tvLoading) {
                    tvLoading!!.visibility = View.GONE
                }

                if (null != mSingingAnim) {
                    if (null != avSingerAvatar) {
                        avSingerAvatar!!.playSingAnimation(mSingingAnim)
                    }
                    if (null != avSingerAvatar) {
                        avSingerAvatar!!.visibility = View.VISIBLE
                    }
                } else {
                    if (null != rvFailed) {
                        rvFailed!!.visibility = View.VISIBLE
                    }
                }
            } else if (msg == msgLoadingMainTask) {
                // Downloading state: loading is shown while both the failure view and the avatar
                // are hidden.
                if (null != tvLoading) {
                    tvLoading!!.visibility = View.VISIBLE
                }
                if (null != rvFailed) {
                    rvFailed!!.visibility = View.GONE
                }
                if (null != avSingerAvatar) {
                    avSingerAvatar!!.visibility = View.GONE
                }
            }
        }
    }

    override fun provideDressType(): DressCollectionContract.DressType? {
        return DressCollectionContract.DressType.InMicQueue
    }

    override fun provideId(): Int {
        return id
    }

    override fun provideApplyViewRes(): Int {
        return R.id.previewSingingEffectActivity_tv_get
    }

    override fun provideLimitTimeViewRes(): Int {
        return R.id.tvLimitTime
    }

    override fun onUpdateDecorationInfo(decorationInfo: DecorationInfo) {
        super.onUpdateDecorationInfo(decorationInfo)
        // Re-applies mOwnFlavourDesc after the base update so the description text matches the new
        // decoration info.
        tvFlavourDesc?.text = mOwnFlavourDesc
    }

    override fun onNotObtainDressShow(link: String) {
        super.onNotObtainDressShow(link)
        // Reacts only to event 46 whose first argument is an Int equal to this activity's id, so
        // events for other effects are ignored.
        mEffectOwnStatusChangedObserver = EventObserver { observer, id, args ->
            if (id == 46 && null != args && args.isNotEmpty()) {
                val objs = args[0]
                if (objs is Int && objs == this.id) {
                    onObtainDressFromBox()
                }

            }
        }
        EventProxy.addEventListener(mEffectOwnStatusChangedObserver, 46)
    }

    private fun showPendant(show: Boolean) {
        if (show) {
            // Another user's pendant URL is used only when a nonzero userId is not the logged-in
            // user; for userId 0 or the user's own id, the user's own pendant is used.
            if (userId != 0 && !BaseUserConfig.ins().isLogin(userId)) {
                avSingerAvatar?.displayPendant(pendantUrl)
            } else {
                avSingerAvatar?.displayPendant(BaseUserConfig.ins().userDressPendantUri)
            }
        } else {
            avSingerAvatar?.clearPendant()
        }
        // The icon and text offer the opposite action: while the pendant is shown they offer to
        // hide it, and while it is hidden they offer to show it.
        headPendantIv?.setImageResource(if (show) R.drawable.public_panel_head_btn_hide else R.drawable.public_panel_head_btn_show)
        headPendantTv?.setText(if (show) R.string.quick_change_dress_hide_pendant else R.string.quick_change_dress_show_pendant)
    }

    override fun onOpenToGetDress(link: String) {
        super.onOpenToGetDress(link)
        hasJumpedHyperLink = true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first so that receiveParam reads the new extras; initData then
        // redraws the avatar and starts generation again.
        setIntent(intent)
        receiveParam()
        initData()
    }

    override fun onDestroy() {
        // Removes the event-46 observer before the base teardown.
        EventProxy.removeEventListener(46, mEffectOwnStatusChangedObserver)
        super.onDestroy()
    }

    companion object {

        @JvmStatic
        fun openFromBox(context: Context, effectId: Int, isObtain: Boolean,) {
            // Also marks the preview as opened from a box; this class does not read that extra or
            // dressObtain.
            val intent = Intent(context, PreviewInMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            intent.putExtra("dressObtain", isObtain)
            intent.putExtra("preview_from_box", true)
            // A start from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, as Android
            // requires.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(context: Context, effectId: Int, isObtain: Boolean) {
            val intent = Intent(context, PreviewInMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            intent.putExtra("dressObtain", isObtain)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun openFromLevelOrCharm(context: Context, effectId: Int, isObtain: Boolean, isSatisfyConditionToApply: Boolean = false, isApply: Boolean = false) {
            val intent = Intent(context, PreviewInMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            intent.putExtra("dressObtain", isObtain)
            intent.putExtra("levelCharm", true)
            intent.putExtra("satisfyCondition", isSatisfyConditionToApply)
            intent.putExtra("dressApply", isApply)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun getNewIntent(context: Context?, effectId: Int): Intent {
            // Returns the intent without starting it, so the caller must start it; only effect_id
            // is set, so userId stays 0.
            val intent = Intent(context, PreviewInMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            return intent
        }

        @JvmStatic
        fun getNewIntent(context: Context?, effectId: Int, userId: Int, pendantUrl: String?): Intent {
            // Adds userId and pendant_url, which receiveParam stores and showPendant uses to show
            // that user's pendant.
            val intent = Intent(context, PreviewInMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            intent.putExtra("userId", userId)
            intent.putExtra("pendant_url", pendantUrl)
            return intent
        }
    }
}
