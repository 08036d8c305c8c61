/*
 * Shows a scaled-down preview of the current user's profile header with a chosen dress-up
 * decoration applied, and switches between loading, failed and content states. onCreateView
 * inflates the layout, clips the effect, static float and profile views to one rounded outline,
 * scales the profile down to 210dp wide and hands it to UserHomeHeaderManagerV2. onRefreshView
 * records the item in mCurrentData and requests its resources. Each callback returns early unless
 * its item is still mCurrentData, so late results for an earlier item are dropped. The background
 * goes through the header manager, and the float is shown as a looping video or a static image.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder

import android.graphics.Outline
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.users.home.header.UserHomeHeaderManagerV2
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.ProfileEffectsInfo
import com.pelnoren.chunk.model.user.UserProfileEffectManager
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView
import java.io.File

/**
 * 装扮编辑弹框样式
 */
class PersonalDressUpDialogProfilePreviewHolder(container: ViewGroup) : PersonalityDressUpDialogPreviewHolder(container) {

    private var headerManagerV2: UserHomeHeaderManagerV2? = null
    private var tvLoading: View? = null
    private var rvFailed: View? = null
    private var effectView: MCVideoEffectView? = null
    private var staticFloatView: ImageView? = null
    private var userInfo: UserInformationEntity? = null
    private var profileView: View? = null

    /**
     * dp210 is the on-screen width the full-width profile layout is scaled to; dp30 is the gap
     * left above the scaled content after it is shifted up.
     */
    private val dp210 = DipPxConversion.dip2px(210f)
    val dp30 = DipPxConversion.dip2px(30f)

    /**
     * The item last passed to onRefreshView. Callbacks compare against it by identity to ignore
     * stale results, and the retry button and onViewRestarted reload it.
     */
    private var mCurrentData: DressDetailsInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view =
            inflater.inflate(R.layout.part_personality_dress_up_dialog_preview_profile, container, false)
        userInfo = BaseUserConfig.ins().newUserInformation()
        tvLoading = view.findViewById(R.id.tvLoading)
        rvFailed = view.findViewById(R.id.RvFailed)
        // Retry shows the loading state and hides the failed and profile views before reloading
        // the same item.
        view.findViewById<View>(R.id.tvFailed).setOnClickListener {
            tvLoading?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
            profileView?.visibility = View.INVISIBLE
            onRefreshView(mCurrentData)
        }
        //****装扮预览主面板***************************************************************************
        view.findViewById<View>(R.id.rootView)
        profileView = view.findViewById(R.id.includeProfileView)
        val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(target: View?, outline: Outline?) {
                val radius =
                    view.context.resources.getDimensionPixelSize(R.dimen.padding_normal)
                        .toFloat()
                // The rectangle extends a radius below the view's bottom edge, so only the top two
                // corners show as rounded; the bottom corners fall outside the view.
                outline?.setRoundRect(0, 0, target?.width ?: 0, (target?.height ?: 0) + radius.toInt(), radius)
            }
        }
        profileView?.let {
            effectView = it.findViewById(R.id.effectView)
            effectView?.let { effect ->
                effect.outlineProvider = outlineProvider
                effect.clipToOutline = true
            }
            staticFloatView = it.findViewById(R.id.staticFloatView)
            staticFloatView?.let { static ->
                static.outlineProvider = outlineProvider
                static.clipToOutline = true
            }
            // For example, on a 1080px-wide screen at 3x density, 210dp is 630px, so the factor is
            // about 0.583 and the device-wide layout fits the preview width.
            val factory = dp210.toFloat() / DeviceConfig.deviceWidthPixels()
            it.scaleX = factory
            it.scaleY = factory
            val viewProfile = it.findViewById<View>(R.id.viewProfile)
            viewProfile.outlineProvider = outlineProvider
            viewProfile.clipToOutline = true
            headerManagerV2 = UserHomeHeaderManagerV2(null).apply {
                setRole(0)
            }
            headerManagerV2?.setView(viewProfile)
            // Runs on the first layout with a non-zero height, then removes itself so the
            // translation is applied only once.
            it.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (it.height > 0) {
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Scaling about the default centre pivot leaves height*(1-factor) of empty
                        // space, half of it above. For example, a height of 1200 at factor 0.5
                        // leaves 600, so 300 is above, and translationY becomes -(300 - dp30),
                        // which places the content dp30 below the top.
                        val computeHeight = it.height * (1 - factory)
                        val alignSizeWidth = computeHeight / 2
                        it.translationY = -(alignSizeWidth - dp30)
                    }
                }
            })
        }
        return view
    }

    override fun onViewRestarted() {
        onRefreshView(mCurrentData)
    }

    override fun onRefreshView(data: DressDetailsInfo?) {
        rvFailed?.visibility = View.GONE
        profileView?.visibility = View.INVISIBLE
        mCurrentData = data
        // The user's own information is rebound on every refresh, including when there is no
        // decoration.
        headerManagerV2?.bindWholeInformation(userInfo)

        // With no item, the bare profile is shown with the background and float cleared, and no
        // resource request is made.
        if (data == null) {
            tvLoading?.visibility = View.GONE
            profileView?.visibility = View.VISIBLE
            headerManagerV2?.cleanBg()
            cleanFloat()
            return
        }
        // When this is true, animated backgrounds and floats are shown as static files, and the
        // flag is also passed to the resource lookup.
        val isLowDevices =
            OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.QuickDress, 32)
        headerManagerV2?.invisibleBg()
        // These locals belong to this refresh call only. They remember the last applied file names
        // so a repeated completion for the same item skips reloading an unchanged background or
        // float.
        var backgroundFile: File? = null
        var floatFile: File? = null
        var hasBindEffectRes = false
        UserProfileEffectManager().getResourceFileById(rootView.context, data.decorationId.toString(), isLowDevices, object : UserProfileEffectManager.IUserHomeEffectResourceListener {
            override fun onResLoadFailed(resourceId: String) {
                // A newer onRefreshView has replaced the item, so this failure is ignored.
                if (mCurrentData !== data) return
                tvLoading?.visibility = View.GONE
                rvFailed?.visibility = View.VISIBLE
                profileView?.visibility = View.INVISIBLE
            }

            override fun onResLoadComplete(effectInfo: ProfileEffectsInfo) {
                if (mCurrentData !== data) return
                // Resources that arrive but are not ready are reported through onResLoadFailed,
                // which shows the retry view.
                if (effectInfo.resIsReady()) {
                    hasBindEffectRes = true
                    //背景加载
                    if (effectInfo.hasBg()) {
                        if (effectInfo.backgroundFile!=null) {
                            // The background is rebuilt only when the file name changes. A null
                            // file always goes through buildBgEffect.
                            if (!TextUtils.equals(effectInfo.backgroundFile?.name, backgroundFile?.name)) {
                                backgroundFile = effectInfo.backgroundFile
                                loadProfileEffect(effectInfo.hasBg(), effectInfo.backgroundIsEffect() && !isLowDevices, backgroundFile)
                            }
                        }else{
                            backgroundFile = effectInfo.backgroundFile
                            loadProfileEffect(effectInfo.hasBg(), effectInfo.backgroundIsEffect() && !isLowDevices, backgroundFile)
                        }
                    } else {
                        loadProfileEffect(effectInfo.hasBg(), false, null)
                    }
                    //动效加载
                    if (effectInfo.hasFloat()) {
                        // This return leaves the whole callback, so an unchanged float file keeps
                        // its current playback. The background was already handled above.
                        if (floatFile!=null&&TextUtils.equals(effectInfo.floatFile?.name, floatFile?.name?:null)) {
                            return
                        }
                        floatFile = effectInfo.floatFile
                        loadFloatEffect(
                            effectInfo.hasFloat(), effectInfo.floatIsEffect() && !isLowDevices, floatFile
                        )
                    } else {
                        loadFloatEffect(effectInfo.hasFloat(), false, null)
                    }
                } else {
                    // Reuses the failure path so a resource that is not ready shows the same retry
                    // view as a load error.
                    onResLoadFailed(effectInfo.decorationId)
                }
            }

            override fun onResLoading(effectInfo: ProfileEffectsInfo) {
                if (mCurrentData !== data) return
                // The loading indicator is shown only until resources are first bound, so a later
                // loading callback does not hide a preview that is already visible.
                if (!hasBindEffectRes) {
                    tvLoading?.visibility = View.VISIBLE
                    rvFailed?.visibility = View.GONE
                    profileView?.visibility = View.INVISIBLE
                }
            }
        }, "normal")
    }

    /**
     * Hides loading, reveals the profile, then lets the header manager draw the background as an
     * effect or a static file.
     */
    private fun loadProfileEffect(hasBg: Boolean, showEffect: Boolean, file: File?) {
        tvLoading?.visibility = View.GONE
        profileView?.visibility = View.VISIBLE
        headerManagerV2?.buildBgEffect(hasBg, showEffect, file)
    }

    private fun loadFloatEffect(hasFloat: Boolean, showEffect: Boolean, file: File?) {
        if (!hasFloat) {
            cleanFloat()
            return
        }
        // An animated float loops without end (-1) and hides the static image. Otherwise playback
        // stops and the file is shown as a still image, which stays hidden when there is no file.
        if (showEffect) {
//        动效使用MC扣子
            effectView?.apply {
                visibility = View.VISIBLE
                setLoopCount(-1)
                this.start(file)
            }
            staticFloatView?.visibility = View.GONE
        } else {
            effectView?.apply {
                visibility = View.GONE
                this.stop()
            }
            staticFloatView?.apply {
                file?.let {
                    visibility = View.VISIBLE
                    ImageLoader.ins().displayLocalResource(file.path, staticFloatView)
                } ?: run {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Stops any playing effect before hiding it, and hides the static image too, so no float from
     * an earlier item remains.
     */
    private fun cleanFloat() {
        effectView?.apply {
            stop()
            visibility = View.GONE
        }
        staticFloatView?.apply {
            visibility = View.GONE
        }
    }

    override fun reset() {
    }
}
