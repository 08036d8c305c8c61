/*
 * Previews a chat bubble decoration for a gold-coin product by drawing it onto two sample chat
 * lines, and fills in the product's price and ownership controls. The product entity arrives
 * through setArguments. initView inflates and binds the views, and initData then sets the avatar,
 * starts the bubble loads and fills the price and buy controls through inherited helpers.
 * loadBubbleRes runs two loads of the same bubble id through the shared ChatBubbleLoadManager, one
 * for each sample view. Each callback updates the shared success and failure counters, and
 * showLoadSuccessUi uses them to choose between the bubbles and the retry panel.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.BubbleResInfo
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.party.R

import java.io.File

/**
 *   * 描    述: 气泡详情fragment
 */
class BubbleFragment : GoldDressFragment() {
    /**
     * Sample bubble views: tvUserA receives the isSend=false load and tvUserB the isSend=true
     * load, and each has its own fallback drawable.
     */
    var tvUserA: ChatBubbleView? = null
    var tvUserB: ChatBubbleView? = null
    /**
     * Counts bubbles drawn, either from a downloaded file or from a local fallback drawable; it is
     * reset to 0 at the start of each load run, and showLoadSuccessUi reveals the bubbles once it
     * reaches 2.
     */
    var loadSuccessCount = 0
    /**
     * Any value above zero shows the failure panel, unless loadSuccessCount has already reached 2.
     */
    var loadFailedCount = 0
    /**
     * Incremented on each load run; every callback captures the value of its own run and returns
     * early if it has changed. For example, if the user taps retry while run 1 is pending, run 1's
     * callbacks see 2 and are dropped, so they cannot change the counters that run 2 has reset.
     */
    private var loadGeneration = 0
    private var mGoldCoinProductDetailEntity: GoldCoinProductDetailEntity? = null
    private var imgUserB: PendantAvatarView? = null
    private var tvLoading: View? = null
    private var rvFailed: View? = null
    private var bubbleView: View? = null
    /**
     * Reads the product entity stored under "info"; a null bundle leaves the current entity
     * unchanged.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            mGoldCoinProductDetailEntity = args.getParcelableCompat(
                "info",
                GoldCoinProductDetailEntity::class.java
            )
        }
    }

    /**
     * Binds the loading view, the failure panel and the bubble container, and puts fixed example
     * text into both sample bubbles before any style is loaded.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView =
            inflater.inflate(R.layout.activity_shop_preview_chat_bubble, container, false)
        rootView?.let {
            tvLoading = rootView.findViewById(R.id.tvLoading)
            rvFailed = rootView?.findViewById(R.id.RvFailed)
            bubbleView = rootView.findViewById(R.id.includeBubbleView)
            bubbleView?.let {
                tvUserA = it.findViewById(R.id.tvUserA)
                tvUserB = it.findViewById(R.id.tvUserB)
                imgUserB = it.findViewById(R.id.imgUserB)
                tvUserA?.let {
                    it.getContextView().setText(R.string.chat_bubble_userA_example)
                }
                tvUserB?.let {
                    it.getContextView().setText(R.string.chat_bubble_userB_example)
                }
            }

            // Retry shows the loading view again and hides the failure panel before reloading;
            // loadBubbleRes itself resets both counters.
            rootView.findViewById<View>(R.id.tvFailed).setOnClickListener(object :
                OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    tvLoading?.visibility = View.VISIBLE
                    rvFailed?.visibility = View.GONE
                    loadBubbleRes()
                }
            })
        }
        return rootView
    }

    /**
     * Starts the bubble loads before the price is filled in. When the product has an effectiveness
     * list, its first entry supplies the gold and original price (for a list of two entries, only
     * entry 0 is priced) and the whole list goes to the limit-time layout; otherwise the product's
     * own gold and original are used.
     */
    override fun initData() {
        imgUserB?.displayAvatarByCustomOptions(
            BaseUserConfig.ins().getUserPortrait(),
            LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build()
        )
        loadBubbleRes()
        mGoldCoinProductDetailEntity?.let { entity ->
            val goldCoinProduct: GoldCoinProductsEntity? = entity.goldCoinProductsEntity
            goldCoinProduct?.let { productsEntity ->
                initBaseProductInfo(productsEntity)
                val list: ArrayList<EffectivenessInfo>? = goldCoinProduct.effectivenessList
                if (!CollectionUtils.isEmpty(list)) {
                    val info: EffectivenessInfo? = list?.get(0)
                    // The lambda parameter shadows the outer productsEntity and here refers to the
                    // EffectivenessInfo.
                    info?.let { productsEntity ->
                        refreshPrice(
                            productsEntity.gold,
                            goldCoinProduct.hasDiscount(),
                            productsEntity.original
                        )
                    }
                    initLimitTimeLayout(goldCoinProduct.hasDiscount(), list)
                } else {
                    refreshPrice(
                        goldCoinProduct.gold,
                        goldCoinProduct.hasDiscount(),
                        goldCoinProduct.original
                    )
                }
            }
            mTypeTv.setText(R.string.dress_collection_bubble)
            // The intro view is hidden, even though its text is still set on the next line.
            mIntroTv.visibility = View.GONE
            mIntroTv.setText(R.string.dress_anim_apply_tip)
            // An owned item hides the wish button and shows a disabled buy button with dimmed
            // text; if the context is null, the color change is skipped.
            if (entity.isOwned) {
                mWishTv.visibility = View.GONE
                mBuyTv.isEnabled = false
                mBuyTv.setText(R.string.dress_get)
                context?.let {
                    mBuyTv.setTextColor(ContextCompat.getColor(it, R.color.yc_white_30))
                }
            } else {
                mWishTv.visibility = View.VISIBLE
                mBuyTv.isEnabled = true
            }
        }

    }

    /**
     * Returns the entity parsed in setArguments, or null if no "info" was supplied.
     */
    override fun getEntity(): GoldCoinProductDetailEntity? {
        return mGoldCoinProductDetailEntity
    }

    /**
     * Does nothing when the activity is missing or finishing, or the entity has no decorationId.
     * In that case the counters are not reset and the loading view stays as it is.
     */
    private fun loadBubbleRes() {
        val activity: FragmentActivity? = activity
        var bubbleId: Int? = null
        mGoldCoinProductDetailEntity?.let {
            bubbleId = it.dressInfo?.decorationId
        }
        if (activity != null && !activity.isFinishing && bubbleId != null) {
            // The generation is bumped before the counters are reset, so callbacks from an earlier
            // run are dropped from this point on.
            loadGeneration++
            val generation = loadGeneration
            loadFailedCount = 0
            loadSuccessCount = 0
            // Intercepts only bubbles that have effects, and only when OptimizeOpenConfig reports
            // that resources should be hidden for the Preview module. The intercept path draws the
            // local fallback into tvUserA and counts it as a success.
            var interceptor = object : LoadInterceptor() {
                override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                    return hasEffect && OptimizeOpenConfig.checkOptimizeSateToHideRes(
                        OptimizeOpenConfig.ModuleType.Preview,
                        16
                    );
                }

                override fun onLoadCompleteWithIntercept(bubbleId: String) {
                    // This path checks only the generation, not whether the activity is finishing.
                    if (generation != loadGeneration) return
                    showLocalRes(activity, tvUserA, R.drawable.home_room_chat_bubble_5b3x);
                }
            }
            var manager: ChatBubbleLoadManager = ChatBubbleLoadManager.getLoadManager();
            // The "preview" usage scenario matches the cache that onDestroyView clears.
            manager.loadResource(activity, bubbleId, "preview",
                object : BubbleLoadListener(interceptor) {
                    override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                        // Drops results from older runs, or results that arrive after the activity
                        // is finishing or destroyed, so they neither touch views nor move the
                        // counters.
                        if (generation != loadGeneration || activity.isFinishing || activity.isDestroyed) {
                            return
                        }
                        var bubbleResInfo: BubbleResInfo? = bubbleLoadInfo.bubbleResInfo
                        // With no resource info, the fallback is used if the intercept condition
                        // holds (hasEffect is passed as true). Otherwise control falls through to
                        // the failure count below.
                        if (bubbleResInfo == null) {
                            if (interceptor.isInterceptResLoad(bubbleLoadInfo.bubbleId, true)) {
                                showLocalRes(activity, tvUserA, R.drawable.home_room_chat_bubble_5b3x);
                                return
                            }
                        }
                        // A success needs every resource ready, an existing bubble file and a
                        // bound view; any other outcome counts as a failure.
                        if (bubbleResInfo != null && bubbleResInfo.isReadyAllResource()) {
                            var bubbleFile: File? = bubbleResInfo.bubbleFile
                            val showBubblePatch: ChatBubbleView? = tvUserA

                            if (bubbleFile != null && bubbleFile.exists() && showBubblePatch != null) {
                                loadSuccessCount++;
                                LoadNinePatchImageUtil.load(
                                    activity, showBubblePatch.getContextView(), bubbleFile,
                                    R.drawable.home_room_chat_bubble_5b3x
                                );
                                // The top effect uses effect index 0, and the bottom effect needs
                                // both videoItem2 and at least two effects. A missing effect is
                                // cleared explicitly, so effects from an earlier load do not stay
                                // on the view.
                                if (bubbleLoadInfo.hasAnim()) {
                                    if (bubbleLoadInfo.videoItem1 != null) {
                                        showBubblePatch.setTopEffect(
                                            bubbleLoadInfo.videoItem1,
                                            bubbleResInfo.effectList?.get(0)?.effectIndex!!
                                        );
                                    } else {
                                        showBubblePatch.clearTopEffect();
                                    }
                                    if (bubbleLoadInfo.videoItem2 != null && bubbleResInfo.effectList.size > 1) {
                                        showBubblePatch.setBottomEffect(
                                            bubbleLoadInfo.videoItem2,
                                            bubbleResInfo.effectList?.get(1)?.effectIndex!!
                                        )
                                    } else {
                                        showBubblePatch.clearBottomEffect();
                                    }
                                } else {
                                    showBubblePatch.clearEffect();
                                }
                            } else {
                                loadFailedCount++;
                            }
                        } else {
                            loadFailedCount++;
                        }
                        // Runs after every outcome. If A succeeds (success 1) and B fails (failed
                        // 1), the failure panel is shown; if both succeed (success 2), the bubbles
                        // are shown.
                        showLoadSuccessUi();
                    }
                }, "normal", isDialogue = true, isSend = false
            );
            // Same intercept condition as for tvUserA, but the fallback is drawn into tvUserB with
            // the green fallback drawable.
            var interceptor1 = object : LoadInterceptor() {
                override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                    return hasEffect && OptimizeOpenConfig.checkOptimizeSateToHideRes(
                        OptimizeOpenConfig.ModuleType.Preview,
                        16
                    );
                }

                override fun onLoadCompleteWithIntercept(bubbleId: String) {
                    if (generation != loadGeneration) return
                    showLocalRes(activity, tvUserB, R.drawable.home_room_chat_bubble_green3x);
                }
            }
            // This second load uses the same bubble id but passes isSend as true and draws into
            // tvUserB, so both the sender-side and receiver-side styles are previewed.
            manager.loadResource(activity, bubbleId, "preview",
                object : BubbleLoadListener(interceptor1) {
                    override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                        if (generation != loadGeneration || activity.isFinishing || activity.isDestroyed) {
                            return
                        }
                        var bubbleResInfo: BubbleResInfo? = bubbleLoadInfo.bubbleResInfo
                        if (bubbleResInfo == null) {
                            if (interceptor.isInterceptResLoad(bubbleLoadInfo.bubbleId, true)) {
                                showLocalRes(activity, tvUserB, R.drawable.home_room_chat_bubble_green3x);
                                return
                            }
                        }
                        // Mirrors the tvUserA callback, but targets tvUserB and falls back to the
                        // green drawable.
                        if (bubbleResInfo != null && bubbleResInfo.isReadyAllResource()) {
                            var bubbleFile: File? = bubbleResInfo.bubbleFile
                            val showBubblePatch: ChatBubbleView? = tvUserB

                            if (bubbleFile != null && bubbleFile.exists() && showBubblePatch != null) {
                                loadSuccessCount++;
                                LoadNinePatchImageUtil.load(
                                    activity, showBubblePatch.getContextView(), bubbleFile,
                                    R.drawable.home_room_chat_bubble_green3x
                                );
                                if (bubbleLoadInfo.hasAnim()) {
                                    if (bubbleLoadInfo.videoItem1 != null) {
                                        showBubblePatch.setTopEffect(
                                            bubbleLoadInfo.videoItem1,
                                            bubbleResInfo.effectList?.get(0)?.effectIndex!!
                                        );
                                    } else {
                                        showBubblePatch.clearTopEffect();
                                    }
                                    if (bubbleLoadInfo.videoItem2 != null && bubbleResInfo.effectList.size > 1) {
                                        showBubblePatch.setBottomEffect(
                                            bubbleLoadInfo.videoItem2,
                                            bubbleResInfo.effectList?.get(1)?.effectIndex!!
                                        )
                                    } else {
                                        showBubblePatch.clearBottomEffect();
                                    }
                                } else {
                                    showBubblePatch.clearEffect();
                                }
                            } else {
                                loadFailedCount++;
                            }
                        } else {
                            loadFailedCount++;
                        }
                        showLoadSuccessUi();
                    }
                }, "normal", isDialogue = true, isSend = true
            );
        }
    }

    /**
     * Counts a success even when targetView is null, and passes no file, only the resource id, to
     * the nine-patch loader.
     */
    fun showLocalRes(context: Context?, targetView: ChatBubbleView?, resId: Int) {
        loadSuccessCount++;
        targetView?.let {
            LoadNinePatchImageUtil.load(
                context, targetView.getContextView(), null, resId
            )
        }
        showLoadSuccessUi();
    }

    /**
     * If neither branch matches (for example, one success and no failures yet), nothing changes
     * and the loading view stays visible. INVISIBLE keeps the bubble area's layout space while the
     * failure panel is shown.
     */
    fun showLoadSuccessUi() {
        // 两个气泡都加载成功才展示
        if (loadSuccessCount >= 2) {
            tvLoading?.let {
                it.visibility = View.GONE
            }
            bubbleView?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
        } else if (loadFailedCount > 0) {
            tvLoading?.let {
                it.visibility = View.GONE
            }
            bubbleView?.visibility = View.INVISIBLE
            rvFailed?.visibility = View.VISIBLE
        }
    }

    /**
     * Clears the manager's "preview" cache when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val manager: ChatBubbleLoadManager = ChatBubbleLoadManager.getLoadManager();
        manager.clearCacheByUsageScenario("preview");
    }

}
