/*
 * Shows a scaled-down preview of a home-profile decoration, identified by an integer id from the
 * launch intent, above an optional description. initData binds the header with the user's data and
 * calls loadRes, which asks UserProfileEffectManager for the resource files. Its listener switches
 * between loading, failed and shown states and hands the files to loadProfileEffect (background)
 * and loadFloatEffect (float layer). Which action views appear depends on entry-source flags
 * checked in initViews. onNewIntent re-reads the extras and reloads the data without rebuilding
 * the views.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.text.TextUtils
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.activity.users.home.header.UserHomeHeaderManagerV2
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.ProfileEffectsInfo
import com.pelnoren.chunk.model.user.UserProfileEffectManager
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView
import java.io.File

class PreviewHomeProfileActivity : PreviewBaseActivity() {

    /**
     * Target on-screen width of the preview, in pixels; the whole profile view is scaled so that a
     * device-wide layout fits this width.
     */
    private val dp210 = DipPxConversion.dip2px(210f)
    private val dp30 = DipPxConversion.dip2px(30f)
    private val dp15 = DipPxConversion.dip2px(15f)

    private var tvLoading: View? = null
    private var rvFailed: View? = null
    private var profileView: View? = null
    private var effectView: MCVideoEffectView? = null
    private var staticFloatView: ImageView? = null
    private var headerManagerV2: UserHomeHeaderManagerV2? = null


    override fun provideDressType(): DressCollectionContract.DressType {
        return DressCollectionContract.DressType.HOME
    }

    override fun provideId(): Int {
        return id
    }

    override fun receiveParam() {
        super.receiveParam()
        val intent = intent
        if (intent != null) {
            // A missing "id" extra leaves -1, which is still passed on to the resource request.
            id = intent.getIntExtra("id", -1)
            mOwnFlavourDesc = intent.getStringExtra("own_flavour_desc")
            // getNewIntent only adds the description extra when it is non-null, so an absent extra
            // is mapped to an empty string here.
            if (mOwnFlavourDesc == null) {
                mOwnFlavourDesc = ""
            }
        }
    }

    override fun initViews() {
        // The layout is set before super.initViews(), so any view lookups made in the base class
        // find this layout.
        setContentView(R.layout.activity_preview_home_profile)
        super.initViews()

        tvFlavourDesc = findViewById(R.id.tvOwnFlavourDesc)
        tvLoading = findViewById(R.id.tvLoading)
        rvFailed = findViewById(R.id.RvFailed)

        findViewById<View>(R.id.mRootView).setOnClickListener(onBaseClickListener)

        StatusBarUtil.setStatusBarTranslucentMode(this, false)

        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.mRootView), true)
        }

        // Retry restores the loading state and calls loadRes again; each loadRes builds a new
        // listener, so the remembered background and float files start empty and both layers are
        // bound again.
        findViewById<View>(R.id.tvFailed).setOnClickListener(View.OnClickListener {
            tvLoading?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
            profileView?.visibility = View.INVISIBLE
            loadRes()
        })


        profileView = findViewById(R.id.includeProfileView)
        // The outline rectangle extends one radius below the view's bottom edge, so with
        // clipToOutline only the top two corners appear rounded. The radius is read from the
        // padding_normal dimension on every outline query, and the same provider is shared by all
        // three clipped views.
        var outlineProvider: ViewOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                val radius = resources.getDimensionPixelSize(R.dimen.padding_normal).toFloat()
                outline?.setRoundRect(0, 0, view?.width ?: 0, (view?.height ?: 0) + radius.toInt(), radius)
            }
        }
        profileView?.let {

            effectView = it.findViewById(R.id.effectView)
            effectView?.let {
                it.outlineProvider = outlineProvider
                it.clipToOutline = true
            }
            staticFloatView = it.findViewById(R.id.staticFloatView)
            staticFloatView?.let {
                it.outlineProvider = outlineProvider
                it.clipToOutline = true
            }

            // Example: a 1080 px wide screen at density 3 gives dp210 = 630 px, so scale = 630 /
            // 1080 ≈ 0.583 on both axes.
            val scale = dp210 / DeviceConfig.deviceWidthPixels().toFloat()
            it.scaleX = scale
            it.scaleY = scale

            val viewProfile = it.findViewById<View>(R.id.viewProfile)
            viewProfile.outlineProvider = outlineProvider
            viewProfile.clipToOutline = true

            headerManagerV2 = UserHomeHeaderManagerV2(null)
            // Role 0 is used for previewing the user's own decoration and role 1 for anyone
            // else's.
            if (isMyDressPreview) {
                headerManagerV2?.setRole(0)
            } else {
                headerManagerV2?.setRole(1)
            }
            headerManagerV2?.setView(viewProfile)
            headerManagerV2?.invisibleBg()

            // Height is 0 until the first layout pass, so the offsets are computed on the first
            // layout with a real height, and the listener removes itself so they are applied only
            // once.
            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (it.height > 0) {
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Scaling keeps the center, so move the preview up by the shrunk half height
                        // and place the description right below it.
                        val realTranslateY = (it.height * (1 - scale)) / 2
                        it.translationY = -(realTranslateY - dp30)

                        // Traced with height 1800, scale 0.583 and density 3: realTranslateY ≈
                        // 375, the preview moves by -(375 - 90) = -285, and the description moves
                        // by -(285 + 375 - 45) = -615, ending up 15 dp below the preview's visible
                        // bottom.
                        tvFlavourDesc?.let { desc ->
                            desc.translationY = -(-it.translationY + realTranslateY - dp15)
                        }
                    }
                }
            })


        }

        val tvTips = findViewById<View>(R.id.tvTips)
        val tvApply = findViewById<View>(R.id.tvApply)
        val tvLimitTime = findViewById<View>(R.id.tvLimitTime)
        val imgClose = findViewById<View>(R.id.imgClose)
        // The flags are compared with true, so null counts as false. Only the first true flag
        // applies, in this order: collection, level or charm, hyperlink. With none set, only the
        // close button is shown.
        if (isFromDressCollection == true) {
            tvTips.visibility = View.VISIBLE
            imgClose.visibility = View.GONE
            if (isMyDressPreview) {
                tvApply.visibility = View.VISIBLE
                tvLimitTime.visibility = View.VISIBLE
            } else {
                tvApply.visibility = View.INVISIBLE
                tvLimitTime.visibility = View.INVISIBLE
            }
        } else if (isFromLevelOrCharm == true) {
            tvTips.visibility = View.VISIBLE
            imgClose.visibility = View.GONE
            // From level or charm, apply is shown only when isShowSelfView() allows it, and the
            // limited-time label is always hidden.
            tvApply.visibility = if (isShowSelfView()) View.VISIBLE else View.INVISIBLE
            tvLimitTime.visibility = View.INVISIBLE
        } else if (isFormHyperlink == true) {
            tvTips.visibility = View.VISIBLE
            tvApply.visibility = View.INVISIBLE
            tvLimitTime.visibility = View.VISIBLE
            imgClose.visibility = View.GONE
        } else {
            tvTips.visibility = View.INVISIBLE
            tvApply.visibility = View.INVISIBLE
            tvLimitTime.visibility = View.INVISIBLE
            imgClose.visibility = View.VISIBLE
        }


    }

    override fun initData() {
        super.initData()
        tvFlavourDesc?.text = mOwnFlavourDesc
        // Someone else's preview binds the header from userEntity; the user's own preview binds
        // the current user's information.
        if (!isMyDressPreview) {
            headerManagerV2?.bindWholeInformation(UserInformationEntity(userEntity?.toJsonObject()))
        } else {
            headerManagerV2?.bindWholeInformation(BaseUserConfig.ins().newUserInformation())
        }

        loadRes()
    }

    private fun loadRes() {
        // When this flag is true, every effect flag below is combined with !optimizeOpen, so
        // animated backgrounds and floats are passed on as static.
        var optimizeOpen: Boolean = OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 32)

        UserProfileEffectManager().getResourceFileById(this, id.toString(), optimizeOpen, object : UserProfileEffectManager.IUserHomeEffectResourceListener {
            override fun onResLoading(profileEffectsInfo: ProfileEffectsInfo) {
                // After the first successful bind, later loading callbacks leave the current
                // preview on screen instead of hiding it again.
                if (!hasBindEffect) {
                    tvLoading?.visibility = View.VISIBLE
                    rvFailed?.visibility = View.GONE
                    profileView?.visibility = View.INVISIBLE
                }
            }

            // The last bound files for this request. They let a repeated completion callback skip
            // rebinding a layer whose file name has not changed.
            private var bgFile: File? = null
            private var floatFile: File? = null
            private var hasBindEffect: Boolean = false

            override fun onResLoadComplete(profileEffectsInfo: ProfileEffectsInfo) {
                if (profileEffectsInfo.resIsReady()) {
                    hasBindEffect = true

                    if (profileEffectsInfo.hasBg()) {
                        if (bgFile != null) {
                            // Only file names are compared; TextUtils.equals also counts two null
                            // names as equal.
                            if (!TextUtils.equals(profileEffectsInfo.backgroundFile?.name, bgFile?.name)) {
                                bgFile = profileEffectsInfo.backgroundFile
                                loadProfileEffect(profileEffectsInfo.hasBg(), profileEffectsInfo.backgroundIsEffect() && !optimizeOpen, profileEffectsInfo.backgroundFile)
                            }
                        } else {
                            bgFile = profileEffectsInfo.backgroundFile
                            loadProfileEffect(profileEffectsInfo.hasBg(), profileEffectsInfo.backgroundIsEffect() && !optimizeOpen, profileEffectsInfo.backgroundFile)
                        }
                    } else {
                        loadProfileEffect(false, false, null)
                    }
                    if (profileEffectsInfo.hasFloat()) {
                        if (floatFile != null) {
                            if (TextUtils.equals(profileEffectsInfo.floatFile?.name, floatFile?.name)) {
                                // Returning here ends the whole callback, but the background was
                                // already handled above, so only the float rebind is skipped.
                                return
                            }
                        }
                        floatFile = profileEffectsInfo.floatFile
                        loadFloatEffect(profileEffectsInfo.hasFloat(), profileEffectsInfo.floatIsEffect() && !optimizeOpen, profileEffectsInfo.floatFile)
                    } else {
                        loadFloatEffect(false, false, null)
                    }
                } else {
                    // A completion whose resources are not ready is shown as a failure, so the
                    // retry panel appears.
                    onResLoadFailed(profileEffectsInfo.decorationId)
                }
            }

            override fun onResLoadFailed(resourceId: String) {
                tvLoading?.visibility = View.GONE
                rvFailed?.visibility = View.VISIBLE
                profileView?.visibility = View.INVISIBLE
            }

        }, "normal")
    }

    /**
     * This is the only path that hides the loading text and reveals the preview. It runs even when
     * there is no background, so a decoration with only a float layer still becomes visible. Calls
     * made after the activity starts finishing or is destroyed are ignored.
     */
    private fun loadProfileEffect(hasBg: Boolean, isBgIsEffect: Boolean, backgroundFile: File?) {
        if (isFinishing || isDestroyed) {
            return
        }
        tvLoading?.visibility = View.GONE
        profileView?.visibility = View.VISIBLE
        headerManagerV2?.buildBgEffect(hasBg, isBgIsEffect, backgroundFile)
    }

    /**
     * Keeps at most one float layer visible: the animated view for effect files, the static image
     * for other files, or neither when there is no float. It stops the animated view whenever that
     * view is hidden, and it also ignores calls once the activity is finishing or destroyed.
     */
    private fun loadFloatEffect(hasFloat: Boolean, isFloatIsEffect: Boolean, floatFile: File?) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (hasFloat) {
            if (isFloatIsEffect) {
                effectView?.let {
                    it.visibility = View.VISIBLE
                    it.setLoopCount(-1)
                    it.start(floatFile)
                }
                staticFloatView?.visibility = View.GONE
            } else {
                staticFloatView?.let {
                    // A static float with no file hides the image instead of showing stale
                    // content.
                    if (floatFile != null) {
                        it.visibility = View.VISIBLE
                        ImageLoader.ins().displayLocalResource(floatFile.path, it)
                    } else {
                        it.visibility = View.GONE
                    }
                }

                effectView?.let {
                    it.visibility = View.GONE
                    it.stop()
                }
            }
        } else {
            staticFloatView?.visibility = View.GONE
            effectView?.let {
                it.visibility = View.GONE
                it.stop()
            }
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent is needed so receiveParam reads the new extras. The visibility of the action
        // views set in initViews is not recomputed for the new intent.
        setIntent(intent)
        receiveParam()
        initData()
    }


    /**
     * Returns the view id of the apply button; the same id is used in the entry-source visibility
     * branches of initViews.
     */
    override fun provideApplyViewRes(): Int {
        return R.id.tvApply
    }

    override fun provideLimitTimeViewRes(): Int {
        return R.id.tvLimitTime
    }


    companion object {

        @JvmStatic
        fun getNewIntent(context: Context?, id: Int, des: String?): Intent {
            val intent = Intent(context, PreviewHomeProfileActivity::class.java)
            intent.putExtra("id", id)
            if (des != null) {
                intent.putExtra("own_flavour_desc", des)
            }
            return intent
        }

        @JvmStatic
        fun open(context: Context?, id: Int, flavourDesc: String?) {
            if (context == null) {
                return
            }
            val intent = getNewIntent(context, id, flavourDesc)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun openFromLevelOrCharm(context: Context, effectId: Int, desc: String?, isObtain: Boolean, isSatisfyConditionToApply: Boolean = false, isApply: Boolean = false) {
            val intent = getNewIntent(context, effectId, desc)
            intent.putExtra("dressObtain", isObtain)
            intent.putExtra("levelCharm", true)
            intent.putExtra("satisfyCondition", isSatisfyConditionToApply)
            intent.putExtra("dressApply", isApply)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
