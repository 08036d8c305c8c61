/*
 * Previews a car decoration animation for either a given user or the logged-in user, on top of a
 * shared preview base activity. receiveParam reads the decoration id and description from the
 * intent, initViews inflates this layout and binds the loading, failure and animation views, and
 * initData fills the description and starts loadAnim. loadAnim asks LottieAnimationManager to
 * build the animation and switches between the loading view, the animation and the failure view
 * from its callback. Tapping the failure view, onRestart and onNewIntent all run the load again.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

class PreviewCarActivity : PreviewBaseActivity() {
    private var avCarDecoration: CarDecorationAnimationView? = null
    private var tvLoading: View? = null
    private var rvFailed:View? = null

    /**
     * Rebuilds the animation each time the activity comes back from being stopped, so the preview
     * plays again.
     */
    override fun onRestart() {
        super.onRestart()
        loadAnim()
    }

    override fun receiveParam() {
        super.receiveParam()

        intent?.run {
            // Falls back to -1 when the caller sent no decoration id.
            id = getIntExtra("car_decoration_id", -1)
            mOwnFlavourDesc = getStringExtra("own_flavour_desc")
            // A missing description becomes an empty string, so initData can assign it to the text
            // view without a null.
            mOwnFlavourDesc ?: kotlin.run { mOwnFlavourDesc = "" }
        }
    }

    override fun initViews() {
        // The layout is set before super.initViews so that views looked up there are found in this
        // layout.
        setContentView(R.layout.activity_preview_car)

        super.initViews()

        tvFlavourDesc = findViewById(R.id.previewCarDecorationActivity_tv_ownFlavourDesc)

        avCarDecoration = findViewById(R.id.previewCarDecorationActivity_cdav_carDecoration)
        tvLoading = findViewById(R.id.tvLoading)
        rvFailed = findViewById(R.id.RvFailed)
        avCarDecoration?.setPreviewMode()

        findViewById<View>(R.id.previewCarDecorationActivity_ll_root).setOnClickListener(onBaseClickListener)

        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById<View>(R.id.previewCarDecorationActivity_ll_root), true)
        }
        // Retry path: shows the loading view and hides the failure view before loading again.
        findViewById<View>(R.id.tvFailed).setOnClickListener {
            tvLoading?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
            loadAnim()
        }
    }

    override fun provideDressType(): DressCollectionContract.DressType {
        return DressCollectionContract.DressType.Car
    }

    override fun provideId(): Int {
        return id
    }

    override fun initData() {
        super.initData()

        tvFlavourDesc!!.text = mOwnFlavourDesc
        loadAnim()
    }

    private fun loadAnim() {
        // When this check holds, nothing is built and the loading and failure views are left as
        // they are.
        if (OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 8)) {
            return
        }

        var userId: Int
        var nickname: String
        var portrait: String
        var yachtLevel: Int
        var hasDisplayYacht: Boolean

        // Uses the user entity held by the base class when present; otherwise falls back to the
        // logged-in user's stored profile. Both paths judge yacht display against server time
        // derived from the local clock.
        val userEntity = userEntity
        if (userEntity != null) {
            userId = userEntity.userId
            nickname = userEntity.nickname
            portrait = userEntity.portrait
            yachtLevel = userEntity.yachtLevel
            hasDisplayYacht = userEntity.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal())
        } else {
            val ins = BaseUserConfig.ins()
            userId = ins.userIdInt
            nickname = ins.userNickname
            portrait = ins.userPortrait
            yachtLevel = ins.yachtLevel
            hasDisplayYacht = ins.getYachtAvailable(TimeFormat.getServerTimeMillisByLocal())
        }

        LottieAnimationManager.ins().generateCarDecorationAnimation(
                this, id, userId, nickname, portrait, yachtLevel,
                hasDisplayYacht, false, false, true,
                object : LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity>() {
                    override fun onBuildFinished(entity: CarDecorationAnimationEntity?) {
                        // The build can finish after the activity has begun closing, so views are
                        // not touched then.
                        if (isFinishing || isDestroyed) {
                            return
                        }

                        tvLoading?.visibility = View.GONE
                        // A null entity means the build failed, which shows the failure view with
                        // its retry tap.
                        if (entity != null) {
                            avCarDecoration?.prepareAnimation(entity)
                        } else {
                            rvFailed?.visibility = View.VISIBLE
                        }
                    }

                    // Called while resources download; shows loading again and hides any earlier
                    // failure.
                    override fun onDownloading() {
                        tvLoading?.visibility = View.VISIBLE
                        rvFailed?.visibility = View.GONE
                    }
                })
    }

    /**
     * setIntent must come first so receiveParam reads the new extras rather than the original
     * ones; initViews is not rerun, only the description and animation refresh.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        receiveParam()
        initData()
    }

    override fun provideApplyViewRes(): Int {
        return R.id.previewBeginSingEffectActivity_tv_get
    }

    override fun provideLimitTimeViewRes(): Int {
        return R.id.tvLimitTime
    }

    companion object {

        @JvmStatic
        fun open(context: Context?, carDecorationId: Int, carDecorationOwnFlavourDesc: String?) {
            // A null context is ignored and nothing is opened.
            context ?: return

            val intent = getNewIntent(context, carDecorationId, carDecorationOwnFlavourDesc)
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Same launch as open, plus extras for the level or charm entry; "levelCharm" is always
         * true here and the other flags default to false.
         */
        fun openFromLevelOrCharm(context: Context?, carDecorationId: Int, carDecorationOwnFlavourDesc: String?, isObtain: Boolean = false, isSatisfyConditionToApply: Boolean = false, isApply: Boolean = false) {
            context ?: return

            val intent = getNewIntent(context, carDecorationId, carDecorationOwnFlavourDesc)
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
        fun getNewIntent(context: Context, id: Int, des: String?): Intent {
            val intent = Intent(context, PreviewCarActivity::class.java)
            intent.putExtra("car_decoration_id", id)
            // The description extra is left out when null; receiveParam then turns it into an
            // empty string.
            if (des != null) {
                intent.putExtra("own_flavour_desc", des)
            }
            return intent
        }
    }
}
