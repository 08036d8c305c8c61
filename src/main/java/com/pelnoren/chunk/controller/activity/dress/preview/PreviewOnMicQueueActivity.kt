/*
 * Previews an on-mic-queue dress effect by building a looping begin-sing animation from the chosen
 * effect id, the dress items and a user's nickname, avatar and yacht state. receiveParam builds
 * the DressInfo to render, then initTask posts the worker task to the background. The generator's
 * finish callback stores the entity and posts the main task, which plays it or shows the failure
 * panel, while its download callback posts the loading task. All three tasks share one handler
 * that tells them apart by identity, and mGenerating stops onRestart from showing the failure
 * panel before generation ends.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.user.dress.DecorationInfo
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

class PreviewOnMicQueueActivity : PreviewBaseActivity() {

    /**
     * The worker task generates in the background, the main task shows the result and the loading
     * task shows the spinner; each is created once and reused on retry and onNewIntent.
     */
    private var mWorkerTask: Task? = null
    private var mMainTask: Task? = null
    private var mMainLoadingTask: Task? = null
    private var tvLoading: View? = null
    private var rvFailed: View? = null
    private var beginSingAnimationView: BeginSingAnimationView? = null
    /**
     * Result of the last generation; null means not generated yet or finished without a result,
     * and the main task shows the latter as failure.
     */
    private var mBeginSingAnimEntity: BeginSingAnimationEntity? = null

    private var mEffectOwnStatusChangedObserver: EventObserver? = null

    private var isStopped = false
    private var hasJumpedHyperLink = false
    private var mFashionsInfo: DressInfo? = null
    /**
     * Set by initTask and cleared by the generator callback, read by onRestart; volatile so that
     * read sees the latest write across threads.
     */
    @Volatile
    private var mGenerating = false

    override fun receiveParam() {
        super.receiveParam()
        val intent = intent
        if (intent != null) {
            // A missing extra gives -1, and this id is also stored into the DressInfo built below.
            id = intent.getIntExtra("effect_id", -1)
        }
        // The dress info from the base class comes first; the user's stored cosPlay info is only
        // used when it is absent. If both are null, mFashionsInfo is cleared and the worker task
        // generates nothing.
        mFashionsInfo = null
        if (dressInfo == null) {
            val cosPlayInfo = BaseUserConfig.ins().cosPlayInfo
            if (cosPlayInfo != null) {
                mFashionsInfo = DressInfo(cosPlayInfo.gender, cosPlayInfo.items, cosPlayInfo.inMicQueue, id)
            }
        } else {
            mFashionsInfo = DressInfo(dressInfo!!.gender, dressInfo!!.items, dressInfo!!.inMicQueue, id)
        }
        // Dropping the old entity keeps a reload after onNewIntent from replaying the previous
        // effect.
        mBeginSingAnimEntity = null
    }

    override fun initViews() {
        // setContentView runs before super.initViews so any view lookups the base class makes
        // resolve against this layout.
        setContentView(R.layout.activity_preview_on_mic_queue)
        super.initViews()
        tvFlavourDesc = findViewById(R.id.previewBeginSingEffectActivity_tv_ownFlavourDesc)
        tvLoading = findViewById(R.id.tvLoading)
        rvFailed = findViewById(R.id.RvFailed)
        val rootView = findViewById<View>(R.id.previewBeginSingEffectActivity_ll_root)
        rootView?.setOnClickListener(onBaseClickListener)
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewBeginSingEffectActivity_ll_root), true)
        }
        beginSingAnimationView = findViewById(R.id.previewBeginSingEffectActivity_bsav_animationView)
        beginSingAnimationView?.loop(true)
        val tvFailed = findViewById<View>(R.id.tvFailed)
        // Retry shows the loading view, hides the failure panel and reruns generation with the
        // same tasks and dress info.
        tvFailed?.setOnClickListener {
            tvLoading?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
            initTask()
        }
    }

    override fun initData() {
        super.initData()
        initTask()
    }

    private val mTaskHandler = object : ITaskHandler {
        override fun handler(task: Task?, msg: Int, vararg param: Any?) {
            // Results that arrive once the activity is finishing or destroyed are dropped, so no
            // view is touched.
            if (isFinishing || isDestroyed) return
            if (task == mWorkerTask) {
                // Without a userEntity, the current user's stored nickname, portrait and yacht
                // state are used; yacht availability is checked against the server-adjusted local
                // time.
                val nick = if (userEntity == null) BaseUserConfig.ins().userNickname else userEntity?.nickname
                val avatar = if (userEntity == null) BaseUserConfig.ins().userPortrait else userEntity?.portrait
                val yachtLevel = if (userEntity == null) BaseUserConfig.ins().yachtLevel else userEntity!!.yachtLevel
                val yachtAvailable = if (userEntity == null) BaseUserConfig.ins().getYachtAvailable(TimeFormat.getServerTimeMillisByLocal()) else userEntity!!.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal())
                // With no dress info nothing is generated, so neither the main nor the loading
                // task is posted from this branch.
                if (mFashionsInfo != null) {
                    FashionsResourceGenerator().generateBeginSingAnimationResources(this@PreviewOnMicQueueActivity,
                            mFashionsInfo!!.onMicQueue,
                            mFashionsInfo!!.gender,
                            mFashionsInfo!!.items,
                            nick,
                            avatar,
                            yachtLevel, yachtAvailable,
                            DeviceConfig.deviceWidthPixels(), true, false,
                            object : FashionsResourceGenerator.Callback<BeginSingAnimationEntity>() {
                                override fun onGenerateFinished(result: BeginSingAnimationEntity?) {
                                    // The entity is stored before mGenerating is cleared and the
                                    // main task posted, so both the main task and onRestart find
                                    // it.
                                    mBeginSingAnimEntity = result
                                    mGenerating = false
                                    // mMainTask is null once onDestroy has run, in which case the
                                    // result is never shown.
                                    if (mMainTask != null) {
                                        mMainTask?.postToUI()
                                    }
                                }

                                override fun onDownloading() {
                                    // Makes the UI thread show the spinner and hide the failure
                                    // panel while resources download.
                                    mMainLoadingTask?.postToUI()
                                }

                            })
                }

            } else {
                if (task == mMainTask) {
                    tvLoading?.visibility = View.GONE
                    // A null entity means generation finished without a result, so the failure
                    // panel with its retry button is shown instead.
                    if (mBeginSingAnimEntity != null) {
                        beginSingAnimationView?.prepareAndPlayAnimation(mBeginSingAnimEntity)
                    } else {
                        rvFailed?.visibility = View.VISIBLE
                    }
                } else if (task == mMainLoadingTask) {
                    tvLoading?.visibility = View.VISIBLE
                    rvFailed?.visibility = View.GONE
                }
            }
        }
    }

    private fun initTask() {
        // When this module's resources are configured to be hidden, no task is created or posted
        // and nothing is generated.
        if (OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 2)) {
            return
        }
        if (mWorkerTask == null) {
            mWorkerTask = Task(-1, mTaskHandler)
        }
        if (mMainTask == null) {
            mMainTask = Task(-1, mTaskHandler)
        }
        if (mMainLoadingTask == null) {
            mMainLoadingTask = Task(-1, mTaskHandler)
        }
        // Without dress info the worker generates nothing, so no result will clear the flag.
        mGenerating = mFashionsInfo != null
        mWorkerTask?.postToBackground()
    }

    /**
     * The provide hooks give the base class this preview's dress type, id, and the apply and
     * limit-time view ids in this layout.
     */
    override fun provideDressType(): DressCollectionContract.DressType {
        return DressCollectionContract.DressType.OnMicQueue
    }

    override fun provideId(): Int {
        return id
    }

    override fun provideApplyViewRes(): Int {
        return R.id.previewBeginSingEffectActivity_tv_get
    }

    override fun provideLimitTimeViewRes(): Int {
        return R.id.tvLimitTime
    }

    override fun onUpdateDecorationInfo(decorationInfo: DecorationInfo) {
        super.onUpdateDecorationInfo(decorationInfo)
        // After the base handling, the description view shows the current mOwnFlavourDesc.
        tvFlavourDesc?.text = mOwnFlavourDesc
    }

    override fun onNotObtainDressShow(link: String) {
        super.onNotObtainDressShow(link)
        // Listens for event id 46 whose first argument is an Int effect id; null or empty
        // arguments are ignored, and only a matching id calls onObtainDressFromBox.
        mEffectOwnStatusChangedObserver = EventObserver { observed, eventId, args ->
            if (eventId == 46) {
                if (args != null && args.size != 0) {
                    val changedEffectId = args[0] as Int
                    if (changedEffectId == id) {
                        // 当前效果状态已经改变
                        onObtainDressFromBox()
                    }
                }
            }
        }
        // Removed again in onDestroy.
        EventProxy.addEventListener(mEffectOwnStatusChangedObserver, 46)
    }

    override fun onOpenToGetDress(link: String) {
        super.onOpenToGetDress(link)
        hasJumpedHyperLink = true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes first so receiveParam reads the new extras; the whole load then reruns
        // for the new effect id.
        setIntent(intent)
        receiveParam()
        initData()
    }

    override fun onRestart() {
        super.onRestart()
        isStopped = false
        // Re-posts the main task cancelled in onStop so the result or failure shows again; while
        // generation runs the entity is still null, so posting now would show failure, and the
        // callback posts it instead.
        if (mMainTask != null && !mGenerating) {
            mMainTask?.postToUI()
        }
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
        // A pending display is cancelled while stopped and re-posted by onRestart.
        if (mMainTask != null) {
            mMainTask?.cancel()
        }
    }

    override fun onDestroy() {
        // Tasks are cancelled before being nulled so pending work stops, and a late generator
        // callback finds mMainTask null and posts nothing.
        if (mWorkerTask != null) {
            mWorkerTask?.cancel()
        }
        mWorkerTask = null
        if (mMainTask != null) {
            mMainTask?.cancel()
        }
        mMainTask = null
        EventProxy.removeEventListener(46, mEffectOwnStatusChangedObserver)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun open(context: Context, effectId: Int, isObtain: Boolean) {
            val intent = Intent(context, PreviewOnMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            intent.putExtra("dressObtain", isObtain)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun openFromBox(context: Context, effectId: Int, isObtain: Boolean) {
            val intent = Intent(context, PreviewOnMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            intent.putExtra("dressObtain", isObtain)
            intent.putExtra("preview_from_box", true)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun openFromLevelOrCharm(context: Context, effectId: Int, isObtain: Boolean,
                                 isSatisfyConditionToApply: Boolean = false,
                                 isApply:Boolean = false) {
            val intent = Intent(context, PreviewOnMicQueueActivity::class.java)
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
            val intent = Intent(context, PreviewOnMicQueueActivity::class.java)
            intent.putExtra("effect_id", effectId)
            return intent
        }
    }
}
