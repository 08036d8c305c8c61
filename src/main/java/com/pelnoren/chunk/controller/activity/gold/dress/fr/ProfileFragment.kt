/*
 * Shows a preview of a profile-decoration product. The product detail arrives in the fragment
 * arguments, and a scaled-down copy of the user's profile header is laid out near the top of the
 * fragment. setArguments stores the product detail, and initView builds and scales the views and
 * creates the header manager. initData then binds the current user to the header, starts loadRes,
 * and fills in the price and buy state. loadRes callbacks send the background to loadProfileEffect
 * and the float to loadFloatEffect, and the retry button runs loadRes again.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr

import android.graphics.Outline
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity
import com.pelnoren.chunk.controller.activity.users.home.header.UserHomeHeaderManagerV2
import com.pelnoren.chunk.model.user.ProfileEffectsInfo
import com.pelnoren.chunk.model.user.UserProfileEffectManager
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView
import java.io.File

class ProfileFragment : GoldDressFragment() {

    /**
     * Product detail read from the "info" argument; when it is null, initData stops after starting
     * the resource load, before the price or buy-button setup.
     */
    private var mGoldCoinProductDetailEntity: GoldCoinProductDetailEntity? = null
    private var tvLoading: View? = null
    private var rvFailed: View? = null
    private var profileView: View? = null
    private var effectView: MCVideoEffectView? = null
    private var staticFloatView: ImageView? = null
    private var headerManagerV2: UserHomeHeaderManagerV2? = null
    /**
     * Target on-screen width of the preview, in pixels; divided by the device width to get the
     * scale factor.
     */
    private val dp210 = DipPxConversion.dip2px(210f)
    /**
     * Gap, in pixels, left above the preview after it is shifted up in the layout listener.
     */
    internal val dp30 = DipPxConversion.dip2px(30f)

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (null != args) {
            mGoldCoinProductDetailEntity = args.getParcelableCompat("info", GoldCoinProductDetailEntity::class.java)
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.activity_shop_preview_home_profile, container, false)
        if (null != view) {
            tvLoading = view.findViewById(R.id.tvLoading)
            rvFailed = view.findViewById(R.id.RvFailed)
            profileView = view.findViewById(R.id.includeProfileView)

            profileView?.let {
                // One provider is shared by the three clipped views, and each call measures the
                // view passed in. The rectangle runs one padding below the view's bottom edge, so
                // only the top corners appear rounded.
                val outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View?, outline: Outline?) {
                        var padding = it.context.resources.getDimensionPixelSize(R.dimen.padding_normal)
                        // Example: padding 16px on a 300x200 view gives rect (0,0,300,216) with
                        // radius 16. The bottom corners fall outside the bounds, leaving square
                        // bottom corners.
                        outline?.setRoundRect(0, 0, view?.width ?: 0, (view?.height ?: 0) + padding, padding.toFloat())
                    }
                }

                effectView = it.findViewById<MCVideoEffectView>(R.id.effectView)?.apply {
                    setOutlineProvider(outlineProvider)
                    clipToOutline = true
                }
                staticFloatView = it.findViewById<ImageView>(R.id.staticFloatView)?.apply {
                    setOutlineProvider(outlineProvider)
                    clipToOutline = true
                }
                // Example: a 1080px-wide device where dp210 is 630px gives scale 0.583. The whole
                // included profile then shrinks to 210dp wide around its centre pivot.
                val scale = dp210.toFloat() / DeviceConfig.deviceWidthPixels()
                it.scaleX = scale
                it.scaleY = scale

                val constraintLayout = it.findViewById<View>(R.id.viewProfile).apply {
                    setOutlineProvider(outlineProvider)
                    clipToOutline = true
                }
                // The header manager is created only when an activity exists and is not finishing.
                // Otherwise it stays null, and the later ?. calls on it do nothing.
                activity?.let { fa ->
                    if (!fa.isFinishing) {
                        headerManagerV2 = UserHomeHeaderManagerV2(null).apply {
                            setRole(0)
                        }
                        headerManagerV2?.setView(constraintLayout)
                    }
                }

                // Once laid out, shift the scaled-down profile up so it sits near the top
                it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (it.height > 0) {
                            it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // Scaling about the centre leaves height*(1-scale)/2 of empty space
                            // above the view; moving up by that minus dp30 leaves dp30. Example:
                            // height 2000, scale 0.5 and dp30 of 90 give -(500-90) = -410. The
                            // listener is removed at the first non-zero height, so this runs once.
                            val translationY = -(it.height * (1 - scale) / 2 - dp30)
                            it.translationY = translationY
                        }
                    }
                })
            }

            // Retry puts the screen back into the loading state before asking for the resources
            // again.
            view.findViewById<View>(R.id.tvFailed).setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    tvLoading?.visibility = View.VISIBLE
                    rvFailed?.visibility = View.GONE
                    loadRes()
                }
            })
        }
        return view
    }

    override fun initData() {
        // Binds the signed-in user's own information, so the decoration is previewed on the user's
        // own header.
        headerManagerV2?.bindWholeInformation(BaseUserConfig.ins().newUserInformation())

        // Called before the null check, so a load starts even without a product; the decoration id
        // then falls back to 0.
        loadRes()

        if (null == mGoldCoinProductDetailEntity) {
            return
        }

        mGoldCoinProductDetailEntity?.run {
            val entity = goldCoinProductsEntity
            entity?.run {
                initBaseProductInfo(this)
                val effectivenessList = effectivenessList
                // With effectiveness options, the price shown comes from the first entry, and the
                // whole list feeds the limited-time layout; otherwise the product's own gold and
                // original price are used.
                if (!CollectionUtils.isEmpty(effectivenessList)) {
                    val info = effectivenessList?.get(0)
                    info?.run {
                        refreshPrice(gold, hasDiscount(), original)
                    }
                    initLimitTimeLayout(hasDiscount(), effectivenessList)
                } else {
                    refreshPrice(gold, hasDiscount(), original)
                }
            }
        }

        mTypeTv.setText(R.string.dress_collection_home_effect)
        mIntroTv.visibility = View.GONE
        mIntroTv.setText(R.string.dress_anim_apply_tip)
        // An owned product hides the wish button and shows a disabled, dimmed "get" label instead
        // of a buy action.
        if (mGoldCoinProductDetailEntity!!.isOwned) {
            mWishTv.visibility = View.GONE
            mBuyTv.isEnabled = false
            mBuyTv.setText(R.string.dress_get)
            context?.run {
                mBuyTv.setTextColor(ContextCompat.getColor(this, R.color.yc_white_30))
            }
        } else {
            mWishTv.visibility = View.VISIBLE
            mBuyTv.isEnabled = true
        }
    }

    private fun loadRes() {
        activity?.run {
            if (isFinishing) {
                return@run
            }
            // When this flag is true, backgrounds and floats that are effects are passed on as not
            // animated, so they are shown static or hidden.
            val checkOptimizeSateToHideRes = OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Shop, 32)
            // The listener captures these locals and keeps them across its callbacks. They hold
            // the last files bound, so a repeated completion with the same file name does not
            // restart the view.
            var bindBackground: File? = null
            var bindFloat: File? = null
            var hasBindEffect = false
            UserProfileEffectManager().let {
                it.getResourceFileById(this, (mGoldCoinProductDetailEntity?.dressInfo?.decorationId ?: 0).toString(), checkOptimizeSateToHideRes, object : UserProfileEffectManager.IUserHomeEffectResourceListener {
                    override fun onResLoading(profileEffectsInfo: ProfileEffectsInfo) {
                        // The loading state is shown only until an effect has been bound; later
                        // loading callbacks leave the visible preview alone.
                        if (!hasBindEffect) {
                            tvLoading?.visibility = View.VISIBLE
                            rvFailed?.visibility = View.GONE
                            profileView?.visibility = View.INVISIBLE
                        }
                    }

                    override fun onResLoadComplete(profileEffectsInfo: ProfileEffectsInfo) {
                        // A completion whose resources are not ready goes down the same path as a
                        // failed load.
                        if (profileEffectsInfo.resIsReady()) {
                            hasBindEffect = true
                            val hasBg = profileEffectsInfo.hasBg()
                            if (hasBg) {
                                if (null != bindBackground) {
                                    // A new background is bound only when its file name differs
                                    // from the one already bound; only the names are compared, not
                                    // the paths.
                                    if (!TextUtils.equals(profileEffectsInfo.backgroundFile?.name, bindBackground?.name)) {
                                        bindBackground = profileEffectsInfo.backgroundFile
                                        loadProfileEffect(profileEffectsInfo.hasBg(), profileEffectsInfo.backgroundIsEffect() && !checkOptimizeSateToHideRes, profileEffectsInfo.backgroundFile)
                                    }
                                } else {
                                    bindBackground = profileEffectsInfo.backgroundFile
                                    loadProfileEffect(profileEffectsInfo.hasBg(), profileEffectsInfo.backgroundIsEffect() && !checkOptimizeSateToHideRes, profileEffectsInfo.backgroundFile)
                                }
                            } else {
                                // Even with no background, this call hides the loading view and
                                // reveals the profile.
                                loadProfileEffect(false, false, null)
                            }

                            val hasFloat = profileEffectsInfo.hasFloat()
                            if (hasFloat) {
                                // The float is skipped only when one is already bound with the
                                // same file name; any other case rebinds it.
                                if (null != bindFloat && TextUtils.equals(profileEffectsInfo.floatFile?.name, bindFloat?.name)) {
                                    // the same float resource is already shown
                                } else {
                                    bindFloat = profileEffectsInfo.floatFile
                                    loadFloatEffect(profileEffectsInfo.hasFloat(), profileEffectsInfo.floatIsEffect() && !checkOptimizeSateToHideRes, profileEffectsInfo.floatFile)
                                }
                            } else {
                                loadFloatEffect(false, false, null)
                            }
                        } else {
                            onResLoadFailed(profileEffectsInfo.decorationId)
                        }
                    }

                    // INVISIBLE, not GONE, keeps the scaled profile's space in the layout while
                    // the retry view is shown.
                    override fun onResLoadFailed(resourceId: String) {
                        tvLoading?.visibility = View.GONE
                        rvFailed?.visibility = View.VISIBLE
                        profileView?.visibility = View.INVISIBLE
                    }
                }, "normal")
            }
        }
    }

    /**
     * Returns early if the activity is finishing or destroyed. Otherwise it swaps the loading view
     * for the profile and hands the background to the header manager.
     */
    private fun loadProfileEffect(hasBg: Boolean, showEffect: Boolean, file: File?) {
        activity?.run {
            if (isFinishing || isDestroyed) {
                return@run
            }
            tvLoading?.visibility = View.GONE
            profileView?.visibility = View.VISIBLE
            headerManagerV2?.buildBgEffect(hasBg, showEffect, file)
        }
    }

    private fun loadFloatEffect(hasFloat: Boolean, showEffect: Boolean, file: File?) {
        // Three outcomes follow. An animated float loops without end (-1) with the static image
        // hidden. A static float with a file is loaded into the image from its local path. Any
        // other case stops the effect and hides both views.
        if (hasFloat) {
            if (showEffect) {
                effectView?.visibility = View.VISIBLE
                effectView?.setLoopCount(-1)
                effectView?.start(file)

                staticFloatView?.visibility = View.GONE
            } else {
                effectView?.visibility = View.GONE
                effectView?.stop()

                if (null != file) {
                    staticFloatView?.let {
                        it.visibility = View.VISIBLE
                        ImageLoader.ins().displayLocalResource(file.path, it)
                    }
                } else {
                    staticFloatView?.visibility = View.GONE
                }
            }
        } else {
            effectView?.visibility = View.GONE
            effectView?.stop()
            staticFloatView?.visibility = View.GONE

        }
    }

    /**
     * Exposes the product detail stored from the arguments; it is null when no "info" argument was
     * given.
     */
    override fun getEntity(): GoldCoinProductDetailEntity? {
        return mGoldCoinProductDetailEntity
    }
}
