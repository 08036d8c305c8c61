/*
 * Previews a chat bubble decoration in a dress-up dialog by skinning two sample messages, a
 * non-sent one (tvUserA) and a sent one (tvUserB) beside the current user's avatar. onRefreshView
 * starts two asynchronous loads through ChatBubbleLoadManager, one for each bubble. Each callback
 * first checks a generation number, then applies the bubble image and effects and bumps a success
 * or failure counter. showLoadSuccessUi turns those counters into one of three states: the loading
 * text, the bubbles, or the retry panel. onCreateView must run before any refresh, because it
 * binds the views the callbacks and the pendant toggle write to.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.party.R
import java.io.File

class PersonalDressUpDialogBubblePreviewHolder(container: ViewGroup) : PersonalityDressUpDialogPreviewHolder(container) {
    private var tvLoading: View? = null
    private var rvFailed: View? = null
    private var bubbleView: View? = null
    private var tvFlavourDesc: BaseTextView? = null
    internal var tvUserA: ChatBubbleView? = null
    internal var tvUserB: ChatBubbleView? = null
    private var imgUserB: PendantAvatarView? = null
    private var mCurrentData: DressDetailsInfo? = null
    /**
     * Incremented on every onRefreshView. Each load callback captures the value current when its
     * load started and returns early if it no longer matches. For example, a generation-3 result
     * arriving after generation 4 began touches neither views nor counters.
     */
    private var loadGeneration = 0

    //加载结果
    internal var loadSuccessCount = 0
    /**
     * Reset to zero, along with loadSuccessCount, on every non-null refresh. Success grows by one
     * per bubble that shows a skin, including the local fallback in showLocalRes. Failure grows
     * when a bubble's resources are not ready or its file is missing.
     */
    internal var loadFailedCount = 0

    private var includeHeadPendant: View? = null
    private var headPendantIv: ImageView? = null
    private var headPendantTv: BaseTextView? = null

    /**
     * Binds every view field and fills both bubbles with fixed sample text. It also sets up the
     * retry and pendant buttons and draws the current user's avatar with the stored pendant state.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.part_personality_dress_up_dialog_preview_bubble, container, false)
        tvLoading = rootView.findViewById(R.id.tvLoading)
        rvFailed = rootView.findViewById(R.id.RvFailed)
        bubbleView = rootView.findViewById(R.id.includeBubbleView)
        tvFlavourDesc = rootView.findViewById(R.id.tvFlavourDesc)
        bubbleView?.let {
            tvUserA = it.findViewById(R.id.tvUserA)
            tvUserB = it.findViewById(R.id.tvUserB)
            imgUserB = it.findViewById(R.id.imgUserB)
            tvUserA?.contextView?.setText(R.string.chat_bubble_userA_example)
            tvUserB?.contextView?.setText(R.string.chat_bubble_userB_example)
        }
        // Retry puts the preview back into its loading state and reloads the last item shown. The
        // bubble block is made INVISIBLE rather than GONE, so it keeps its space while loading.
        rootView.findViewById<View>(R.id.tvFailed).setOnClickListener {
            tvLoading?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
            bubbleView?.visibility = View.INVISIBLE
            onRefreshView(mCurrentData)
        }
        includeHeadPendant = rootView.findViewById(R.id.includeHeadPendant)
        headPendantIv = rootView.findViewById(R.id.headPendantIv)
        headPendantTv = rootView.findViewById(R.id.headPendantTv)
        // Reads the stored pendant flag, shows the inverted state and saves it back. The
        // preference therefore carries over to later previews.
        includeHeadPendant?.setOnClickListener {
            val optionLayoutShow = HelperUtils.getHelperAppInstance().showPendantInQuickDressAndPreView()
            val newState = !optionLayoutShow
            showPendant(newState)
            HelperUtils.getHelperAppInstance().setPendantInQuickDressAndPreView(newState)
        }
        // The avatar is drawn as a circle, with the default head drawable as placeholder.
        imgUserB?.displayAvatarByCustomOptions(BaseUserConfig.ins().getUserPortrait(), LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false).build())
        // Applies the stored pendant preference once, when the view is created.
        showPendant(HelperUtils.getHelperAppInstance().showPendantInQuickDressAndPreView())

        return rootView
    }

    /**
     * Reloads the last item. The generation bump in onRefreshView makes any loads still pending
     * from before the restart be ignored.
     */
    override fun onViewRestarted() {
        onRefreshView(mCurrentData)
    }

    override fun onRefreshView(data: DressDetailsInfo?) {
        this.mCurrentData = data
        // Captured by both listeners below, so their callbacks can tell whether a newer refresh
        // has started since.
        val generation = ++loadGeneration
        // With no item selected, both bubbles are reset to the bundled defaults and their effects
        // are cleared. The defaults are shown at once, since late results for an earlier item are
        // ignored. The counters are left unchanged.
        if (data == null) {
            tvLoading?.visibility = View.GONE
            rvFailed?.visibility = View.GONE
            bubbleView?.visibility = View.VISIBLE

            val context = rootView.context
            val tvUserA1 = tvUserA
            LoadNinePatchImageUtil.loadResNinePatch(context, tvUserA1?.contextView, R.drawable.home_room_chat_bubble_5b3x, true, R.color.black)
            val tvUserB1 = tvUserB
            LoadNinePatchImageUtil.loadResNinePatch(context, tvUserB1?.contextView, R.drawable.home_room_chat_bubble_green3x, true, R.color.white)
            tvFlavourDesc?.visibility = View.GONE
            tvUserA1?.clearEffect()
            tvUserB1?.clearEffect()
            return
        }
        // Bubbles stay hidden until showLoadSuccessUi sees two successes. Each refresh restarts
        // that count from zero.
        bubbleView?.visibility = View.INVISIBLE
        tvFlavourDesc?.text = data?.intro
        tvFlavourDesc?.visibility = View.VISIBLE
        loadFailedCount = 0
        loadSuccessCount = 0
        // Computed once per refresh and read by both loads' interceptors and completion callbacks.
        val checkOptimizeSateToHideRes = OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.QuickDress, 1 shl 4)
        //获得A 语言气泡
        ChatBubbleLoadManager.getLoadManager().loadResource(rootView.context, data.decorationId, "preview", object : BubbleLoadListener(object : LoadInterceptor() {
            // Skips the resource load only for bubbles that have an effect, and only while the
            // flag above is set. The interceptor then reports through onLoadCompleteWithIntercept
            // instead.
            override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                return hasEffect && checkOptimizeSateToHideRes
            }

            // An intercepted load still counts as a success, using the bundled default skin, so
            // the preview can leave its loading state.
            override fun onLoadCompleteWithIntercept(bubbleId: String) {
                if (generation != loadGeneration) return
                showLocalRes(tvUserA, R.drawable.home_room_chat_bubble_5b3x)
            }

        }) {
            // Order of checks: stale generation, then the local fallback, then the resource check.
            // Every branch that does not return through showLocalRes adds exactly one success or
            // one failure before showLoadSuccessUi runs.
            override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                if (generation != loadGeneration) return
                val bubbleResInfo = bubbleLoadInfo.bubbleResInfo
                val tvUserA1 = tvUserA
                // A missing resource description while the flag is set falls back to the default
                // skin rather than counting as a failure.
                if (bubbleResInfo == null && checkOptimizeSateToHideRes) {
                    showLocalRes(tvUserA1, R.drawable.home_room_chat_bubble_5b3x)
                    return
                }
                // Requires every resource to be ready and the view to be bound; otherwise this
                // bubble counts as a failure.
                if (bubbleResInfo?.isReadyAllResource() == true && tvUserA1 != null) {
                    var decorateFile: File? = bubbleResInfo.bubbleFile
                    if (decorateFile?.exists() == true) {
                        loadSuccessCount++
                        LoadNinePatchImageUtil.load(rootView.context, tvUserA1.contextView, decorateFile, R.drawable.home_room_chat_bubble_5b3x)
                        // The top effect comes from videoItem1 and the first effectList entry. The
                        // bottom effect is set only when videoItem2 exists and effectList has at
                        // least two entries. Each missing part is cleared, so effects left from an
                        // earlier item do not linger.
                        if (bubbleLoadInfo.hasAnim()) {
                            if (bubbleLoadInfo.videoItem1 != null) {
                                val bubbleResInfo1 = bubbleResInfo.effectList?.get(0)
                                tvUserA1.setTopEffect(bubbleLoadInfo.videoItem1, bubbleResInfo1?.effectIndex as Int)
                            } else {
                                tvUserA1.clearTopEffect()
                            }
                            if (bubbleLoadInfo.videoItem2 != null && bubbleResInfo.effectList?.size as Int > 1) {
                                val bubbleResInfo1 = bubbleResInfo.effectList?.get(1)
                                tvUserA1.setBottomEffect(bubbleLoadInfo.videoItem2, bubbleResInfo1?.effectIndex as Int)
                            } else {
                                tvUserA1.clearBottomEffect()
                            }
                        } else {
                            tvUserA1.clearEffect()
                        }
                    } else {
                        // The description was ready, but the bubble file is not on disk.
                        loadFailedCount++
                    }

                } else {
                    loadFailedCount++
                }
                // Runs after every completion, so the UI updates as soon as the counters decide a
                // state.
                showLoadSuccessUi()
            }
        }, "normal", isDialogue = true, isSend = false)
        //获得b 语言气泡
        ChatBubbleLoadManager.getLoadManager().loadResource(rootView.context, data.decorationId, "preview", object : BubbleLoadListener(object : LoadInterceptor() {
            override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                return hasEffect && checkOptimizeSateToHideRes
            }

            override fun onLoadCompleteWithIntercept(bubbleId: String) {
                if (generation != loadGeneration) return
                showLocalRes(tvUserB, R.drawable.home_room_chat_bubble_green3x)
            }

        }) {
            override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                if (generation != loadGeneration) return
                val bubbleResInfo = bubbleLoadInfo.bubbleResInfo
                val tvUserB1 = tvUserB
                if (bubbleResInfo == null && checkOptimizeSateToHideRes) {
                    showLocalRes(tvUserB1, R.drawable.home_room_chat_bubble_green3x)
                    return
                }
                if (bubbleResInfo?.isReadyAllResource() == true && tvUserB1 != null) {
                    var decorateFile: File? = bubbleResInfo.bubbleFile
                    if (decorateFile?.exists() == true) {
                        loadSuccessCount++
                        LoadNinePatchImageUtil.load(rootView.context, tvUserB1.contextView, decorateFile, R.drawable.home_room_chat_bubble_green3x)
                        if (bubbleLoadInfo.hasAnim()) {
                            if (bubbleLoadInfo.videoItem1 != null) {
                                val bubbleResInfo1 = bubbleResInfo.effectList[0]
                                tvUserB1.setTopEffect(bubbleLoadInfo.videoItem1, bubbleResInfo1.effectIndex)
                            } else {
                                tvUserB1.clearTopEffect()
                            }
                            // Indexes effectList directly, whereas bubble A reaches it through
                            // safe calls.
                            if (bubbleLoadInfo.videoItem2 != null && bubbleResInfo.effectList.size > 1) {
                                val bubbleResInfo1 = bubbleResInfo.effectList[1]
                                tvUserB1.setBottomEffect(bubbleLoadInfo.videoItem2, bubbleResInfo1.effectIndex)
                            } else {
                                tvUserB1.clearBottomEffect()
                            }
                        } else {
                            tvUserB1.clearEffect()
                        }

                    } else {
                        loadFailedCount++
                    }

                } else {
                    loadFailedCount++
                }

                showLoadSuccessUi()
            }
        }, "normal", isDialogue = true, isSend = true)

    }

    /**
     * Counts as a success so the two-success rule in showLoadSuccessUi can still be met. It clears
     * any effects and loads the bundled nine-patch given by resId, with no file.
     */
    internal fun showLocalRes(targetView: ChatBubbleView?, resId: Int) {
        loadSuccessCount++
        targetView?.clearEffect()
        targetView?.let { LoadNinePatchImageUtil.load(it.context, it.contextView, null, resId) }
        showLoadSuccessUi()
    }

    /**
     * Two successes show the bubbles. Otherwise any failure shows the retry panel, and with
     * neither the state is left unchanged. For example, A fails (0 successes, 1 failure) and the
     * retry panel appears. If B then succeeds (1, 1), the panel stays, because two successes are
     * never reached. If A succeeds first (1, 0), the loading text simply remains until B reports.
     */
    internal fun showLoadSuccessUi() {
        if (loadSuccessCount >= 2) {
            tvLoading?.visibility = View.GONE
            bubbleView?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
        } else if (loadFailedCount > 0) {
            tvLoading?.visibility = View.GONE
            bubbleView?.visibility = View.INVISIBLE
            rvFailed?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows or clears the stored pendant on the avatar. The toggle's icon and label switch to the
     * action that would undo the current state.
     */
    private fun showPendant(show: Boolean) {
        if (show) {
            imgUserB?.displayPendant(BaseUserConfig.ins().userDressPendantUri)
        } else {
            imgUserB?.clearPendant()
        }
        headPendantIv?.apply {
            setImageResource(if (show) R.drawable.public_panel_head_btn_hide else R.drawable.public_panel_head_btn_show)
        }
        headPendantTv?.apply {
            setText(if (show) R.string.quick_change_dress_hide_pendant else R.string.quick_change_dress_show_pendant)
        }
    }
}
