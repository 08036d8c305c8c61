package com.pelnoren.chunk.controller.activity.dress.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.party.R

/**
 * 装扮预览 聊天气泡：两条示例消息，对方一条、自己一条，都套上要预览的气泡。
 */
class PreviewChatBubbleActivity : PreviewBaseActivity() {

    private var tvUserA: ChatBubbleView? = null
    private var tvUserB: ChatBubbleView? = null
    private var imgUserB: PendantAvatarView? = null
    private var bubbleView: View? = null
    private var tvLoading: View? = null
    private var rvFailed: View? = null

    private var userId = 0
    private var pendantUrl: String? = null

    /** both bubbles have to load before the preview shows */
    private var loadSuccessCount = 0
    private var loadFailedCount = 0
    private var loadGeneration = 0

    override fun receiveParam() {
        super.receiveParam()
        val intent = intent
        if (intent != null) {
            id = intent.getIntExtra("id", -1)
            userId = intent.getIntExtra("userId", 0)
            pendantUrl = intent.getStringExtra("pendant_url")
            mOwnFlavourDesc = intent.getStringExtra("own_flavour_desc") ?: ""
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_preview_chat_bubble)
        super.initViews()
        tvFlavourDesc = findViewById(R.id.previewChatBubbleActivity_tv_ownFlavourDesc)
        tvLoading = findViewById(R.id.tvLoading)
        rvFailed = findViewById(R.id.RvFailed)
        bubbleView = findViewById(R.id.includeBubbleView)
        tvUserA = findViewById(R.id.tvUserA)
        tvUserB = findViewById(R.id.tvUserB)
        imgUserB = findViewById(R.id.imgUserB)
        tvUserA?.getContextView()?.setText(R.string.chat_bubble_userA_example)
        tvUserB?.getContextView()?.setText(R.string.chat_bubble_userB_example)

        findViewById<View>(R.id.previewChatBubbleActivity_ll_root)?.setOnClickListener(onBaseClickListener)
        findViewById<View>(R.id.tvFailed)?.setOnClickListener {
            tvLoading?.visibility = View.VISIBLE
            rvFailed?.visibility = View.GONE
            loadBubbles()
        }

        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewChatBubbleActivity_ll_root), true)
        }
    }

    override fun initData() {
        super.initData()
        tvFlavourDesc?.text = mOwnFlavourDesc
        // the sample of "my" message carries the viewed user's (or the logged-in user's) portrait
        val portrait = userEntity?.portrait ?: BaseUserConfig.ins().userPortrait
        imgUserB?.displayAvatarAndPendantByCustomOptions(portrait, pendantUrl, LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false).build())
        loadBubbles()
    }

    private fun loadBubbles() {
        bubbleView?.visibility = View.INVISIBLE
        // A retry starts a new generation, so callbacks of the earlier loads no longer count.
        loadGeneration++
        loadSuccessCount = 0
        loadFailedCount = 0
        val hideEffect = OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 1 shl 4)
        loadBubble(tvUserA, R.drawable.home_room_chat_bubble_5b3x, false, hideEffect)
        loadBubble(tvUserB, R.drawable.home_room_chat_bubble_green3x, true, hideEffect)
    }

    /**
     * Loads the bubble for one sample message; a bubble whose effects are hidden falls back to
     * the bundled one and still counts as loaded.
     */
    private fun loadBubble(target: ChatBubbleView?, defaultRes: Int, isSend: Boolean, hideEffect: Boolean) {
        val generation = loadGeneration
        ChatBubbleLoadManager.loadManager.loadResource(this, id, "preview", object : BubbleLoadListener(object : LoadInterceptor() {
            override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                return hasEffect && hideEffect
            }

            override fun onLoadCompleteWithIntercept(bubbleId: String) {
                if (generation != loadGeneration) return
                showLocalRes(target, defaultRes)
            }
        }) {
            override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                if (generation != loadGeneration) return
                val resInfo = bubbleLoadInfo.bubbleResInfo
                if (resInfo == null && hideEffect) {
                    showLocalRes(target, defaultRes)
                    return
                }
                val file = resInfo?.bubbleFile
                if (resInfo != null && resInfo.isReadyAllResource() && target != null && file != null && file.exists()) {
                    loadSuccessCount++
                    LoadNinePatchImageUtil.load(this@PreviewChatBubbleActivity, target.getContextView(), file, defaultRes)
                    if (bubbleLoadInfo.hasAnim()) {
                        val top = bubbleLoadInfo.videoItem1
                        if (top != null) {
                            target.setTopEffect(top, resInfo.effectList.getOrNull(0)?.effectIndex)
                        } else {
                            target.clearTopEffect()
                        }
                        val bottom = bubbleLoadInfo.videoItem2
                        if (bottom != null && resInfo.effectList.size > 1) {
                            target.setBottomEffect(bottom, resInfo.effectList[1].effectIndex)
                        } else {
                            target.clearBottomEffect()
                        }
                    } else {
                        target.clearEffect()
                    }
                } else {
                    loadFailedCount++
                }
                showLoadResult()
            }
        }, "normal", isDialogue = true, isSend = isSend)
    }

    private fun showLocalRes(target: ChatBubbleView?, defaultRes: Int) {
        loadSuccessCount++
        target?.clearEffect()
        target?.let { LoadNinePatchImageUtil.load(it.context, it.getContextView(), null, defaultRes) }
        showLoadResult()
    }

    private fun showLoadResult() {
        if (loadSuccessCount >= 2) {
            tvLoading?.visibility = View.GONE
            rvFailed?.visibility = View.GONE
            bubbleView?.visibility = View.VISIBLE
        } else if (loadFailedCount > 0) {
            tvLoading?.visibility = View.GONE
            bubbleView?.visibility = View.INVISIBLE
            rvFailed?.visibility = View.VISIBLE
        }
    }

    override fun provideDressType(): DressCollectionContract.DressType {
        return DressCollectionContract.DressType.BUBBLE
    }

    override fun provideId(): Int {
        return id
    }

    override fun provideApplyViewRes(): Int {
        return R.id.previewChatBubbleActivity_tv_get
    }

    override fun provideLimitTimeViewRes(): Int {
        return R.id.tvLimitTime
    }

    companion object {
        @JvmStatic
        fun getNewIntent(context: Context?, decorationId: Int, des: String?): Intent {
            val intent = Intent(context, PreviewChatBubbleActivity::class.java)
            intent.putExtra("id", decorationId)
            if (des != null) {
                intent.putExtra("own_flavour_desc", des)
            }
            return intent
        }

        @JvmStatic
        fun getNewIntent(context: Context?, decorationId: Int, des: String?, userId: Int, pendantUrl: String?): Intent {
            val intent = getNewIntent(context, decorationId, des)
            intent.putExtra("userId", userId)
            intent.putExtra("pendant_url", pendantUrl)
            return intent
        }

        @JvmStatic
        fun open(context: Context?, decorationId: Int, des: String?) {
            if (context == null) {
                return
            }
            val intent = getNewIntent(context, decorationId, des)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Used for level and charm rewards, where the bubble can be applied from the preview.
         */
        @JvmStatic
        fun openFromLevelOrCharm(context: Context?, decorationId: Int, des: String?, isObtain: Boolean,
                                 isSatisfyConditionToApply: Boolean = false, isApply: Boolean = false) {
            if (context == null) {
                return
            }
            val intent = getNewIntent(context, decorationId, des)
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
