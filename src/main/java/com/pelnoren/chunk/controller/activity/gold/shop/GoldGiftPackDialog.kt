/*
 * Shows a non-cancelable dialog for one gold-coin award pack, either locked with the gold still to
 * be spent or opened with a prompt that fits the award type. The companion show() fills the fields
 * before display, onViewCreated binds the views and initData reads those fields once to fill them.
 * The button or the background closes the dialog. Tapping the image asks GoldCoinGiftModel to
 * fetch the item, and the success callback opens a preview screen picked by dress type, then
 * dismisses.
 */
package com.pelnoren.chunk.controller.activity.gold.shop

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewCarActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewChatBubbleActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewHomeProfileActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewInMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewOnMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPanelActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPendantActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewUnknownTypeActivity
import com.pelnoren.chunk.controller.activity.gold.get.GoldCoinGiftModel
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressContract2
import com.pelnoren.chunk.model.gift.DressHook
import com.pelnoren.chunk.model.user.dress.BaseInfo
import com.pelnoren.party.R

/**
 * Implements the model callback so that GoldCoinGiftModel results for an image tap come back to
 * this dialog.
 */
class GoldGiftPackDialog : BaseDialogFragmentBizarreTypeDialog(), GoldCoinGiftModel.IModelDataCallback {

    private var llGiftOpenPrompt:LinearLayout? = null
    private var imgGiftTitle:ImageView? = null
    private var tvGiftOpenGap:BaseTextView? = null
    private var tvGiftReceivePrompt:BaseTextView? = null
    private var btn:BaseTextView? = null
    private var imgGift:ImageView? = null
    private var tvClassifyName:BaseTextView? = null
    private var tvGoodsLimitTime:BaseTextView? = null
    private var tvGiftName:BaseTextView? = null
    private var tvGiftNum:BaseTextView? = null
    private var ivGoodsEffect:ImageView? = null
    /**
     * Award being shown; if it is null, initData returns early and every view keeps its layout
     * default.
     */
    private var info:GoldCoinAwardsEntity? = null
    /**
     * Gold the user has already spent, compared against info.gold to decide whether the pack is
     * still locked.
     */
    private var consumedGold = 0
    /**
     * For an opened pack, picks the "received" title image when true and the "claimed" one when
     * false.
     */
    private var isReceive = false
    /**
     * Takes precedence over info.exchangeKdNum when positive, in the converted-bean prompt.
     */
    private var exchangeKdNum = 0
    private var listener:OnDialogDismissListener? = null
    private var mGoldCoinGiftModel:GoldCoinGiftModel? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.layout_gold_gift, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // Back press and outside touches do nothing, so the dialog closes only through the button,
        // the root view or the success callback.
        isCancelable = false
        imgGiftTitle = v.findViewById(R.id.imgGiftTitle)
        imgGift = v.findViewById(R.id.imgGift)
        tvClassifyName = v.findViewById(R.id.tvClassifyName)
        tvGoodsLimitTime = v.findViewById(R.id.tvGoodsLimitTime)
        tvGiftName = v.findViewById(R.id.tvGiftName)
        tvGiftNum = v.findViewById(R.id.tvGiftNum)
        ivGoodsEffect = v.findViewById(R.id.ivGoodsEffect)
        llGiftOpenPrompt = v.findViewById(R.id.llGiftOpenPrompt)
        tvGiftOpenGap = v.findViewById(R.id.tvGiftOpenGap)
        tvGiftReceivePrompt = v.findViewById(R.id.tvGiftReceivePrompt)
        btn = v.findViewById(R.id.btn)
        // The button, the image and the root view share one listener that dispatches on view id.
        btn?.setOnClickListener(mClickListener)
        imgGift?.setOnClickListener(mClickListener)
        v.findViewById<View>(R.id.rootView).setOnClickListener(mClickListener)
        // Must run after the lookups above, since initData writes into these views.
        initData()
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideTag(): String {
        return TAG
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener hears about the dismiss before the base class handles it.
        if (listener != null) {
            listener?.onDismiss()
        }
        super.onDismiss(dialog)
    }

    private fun initData() {
        // Nothing is filled when the fragment is not attached to an activity.
        val activity:FragmentActivity = activity ?: return
        val res = activity.resources
        val info:GoldCoinAwardsEntity = info ?: return
        // A fresh model is made on each fill and receives this dialog as its callback.
        mGoldCoinGiftModel = GoldCoinGiftModel()
        mGoldCoinGiftModel?.setIModelDataCallback(this)
        val gold = info.gold
        val actionType = info.awardType
        // Locked only when spent gold is below the threshold and the award is not yet received; a
        // received award is shown as opened even if consumedGold is still short.
        if (consumedGold < gold && !info.isReceived()) {
            // 未够消耗额度的礼包
            imgGiftTitle?.setImageResource(R.drawable.me_store_panel_gift_open)
            llGiftOpenPrompt?.visibility = View.VISIBLE
            tvGiftReceivePrompt?.visibility = View.GONE
            // Remaining gold to spend, e.g. gold 500 with consumedGold 200 gives 300.
            val openGap = gold - consumedGold
            tvGiftOpenGap?.text = res.getString(R.string.re_consumption_wish_text_end, openGap)
            btn?.text = res.getString(R.string.gold_shop_open_prompt_btn_text)
        } else {
            // 够消耗额度的礼包
            if (isReceive) {
                // 领取成功
                imgGiftTitle?.setImageResource(R.drawable.me_store_panel_gift_received)
            } else {
                // 已领取完毕
                imgGiftTitle?.setImageResource(R.drawable.me_store_panel_gift_claimed)
            }
            llGiftOpenPrompt?.visibility = View.GONE
            tvGiftReceivePrompt?.visibility = View.VISIBLE
            // For an opened pack the prompt depends on the award type; any type other than the
            // four named ones falls to the duration-based prompt.
            when (actionType) {
                "vip",
                "kd"
                -> tvGiftReceivePrompt?.text = res.getString(R.string.gold_shop_receive_promat_3)
                "freeGift" -> {
                    tvGiftReceivePrompt?.text = res.getString(R.string.gold_shop_receive_promat_2)
                }
                "dress" -> { //装扮
                    tvGiftReceivePrompt?.text = res.getString(R.string.gold_shop_receive_promat_4)
                }
                else -> {
                    var text:String? = null
                    // Duration 0 is the permanent case, where a positive bean count means the item
                    // was converted to beans. Example: exchangeKdNum 0 and info.exchangeKdNum 30
                    // give kdNumReal 30; both at 0 give the plain prompt.
                    if (info.duration == 0) {
                        // 已经获得k豆时候显示
                        var kdNumReal = 0
                        if (exchangeKdNum > 0) {
                            kdNumReal = exchangeKdNum
                        } else if (info.exchangeKdNum > 0) {
                            kdNumReal = info.exchangeKdNum
                        }
                        if (kdNumReal > 0) {
                            text = res.getString(R.string.you_already_have_automatic_change, kdNumReal)
                        } else {
                            text = res.getString(R.string.gold_shop_receive_promat_1)
                        }
                    } else {
                        text = res.getString(R.string.gold_shop_receive_promat_2)
                    }
                    tvGiftReceivePrompt?.text = text ?: ""
                }
            }
            btn?.text = res.getString(R.string.confirm)
        }

        ImageLoader.ins().displayImage(info.image, imgGift)

        // The effect badge needs both a type that supports effects and an award that has one.
        if (DressHook.isShowEffect(actionType)) {
            ivGoodsEffect?.visibility = if (info.hasEffect()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            ivGoodsEffect?.visibility = View.GONE
        }

        // The four fixed types hide the time limit; other types show "forever" for duration 0, or
        // the day count.
        if (actionType == "vip" || actionType == "kd" || actionType == "freeGift" || actionType == "dress") {
            tvGoodsLimitTime?.visibility = View.GONE
        } else {
            tvGoodsLimitTime?.visibility = View.VISIBLE
            tvGoodsLimitTime?.text = if (info.duration == 0) res.getString(R.string.limit_time_forever) else res.getString(R.string.gold_shop_discount_day, info.duration)
            // The image is tagged only in this branch, so tapping it does nothing for vip, kd,
            // freeGift and dress awards.
            imgGift?.tag = info
        }

        // Dress keeps the category label, unlike the other three fixed types.
        if (actionType == "vip" || actionType == "kd" || actionType == "freeGift") {
            tvClassifyName?.visibility = View.GONE
        } else {
            tvClassifyName?.visibility = View.VISIBLE
            tvClassifyName?.text = DressHook.getByName(activity, actionType)
        }

        // vip and kd use fixed resource names; every other type uses the award's own name.
        tvGiftName?.text = (if (actionType == "vip") {
            res.getString(R.string.accompany_search_sing_vip_tag)
        } else if (actionType == "kd") {
            res.getString(R.string.string_k_beans)
        } else {
            info.name
        })

        // vip always shows its duration in days; other types show the count when it is non-zero
        // and otherwise hide the row.
        if (actionType == "vip" || info.count != 0) {
            tvGiftNum?.visibility = View.VISIBLE
            if (actionType == "vip") {
                tvGiftNum?.text = res.getString(R.string.gift_box_dress_get_number_day, (info.duration))
            } else if (info.count == 0) {
                tvGiftNum?.visibility = View.GONE
            } else {
                tvGiftNum?.text = (res.getString(R.string.gift_box_dress_get_number, info.count))
            }
        } else {
            tvGiftNum?.visibility = View.GONE
        }
    }

    private val mClickListener = object :OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            // Clicks without a view are ignored.
            v ?: return
            when (v.id) {
                R.id.btn,
                R.id.rootView -> dismiss()
                R.id.imgGift -> {
                    val tag = v.tag
                    // Only an award entity set as the tag in initData counts; anything else ends
                    // the click.
                    val item = if (tag is GoldCoinAwardsEntity) tag else null
                    item ?: return
                    // Requests the item by decoration id and award type; the result arrives in
                    // requestGetFirstTimeSuccess or requestGetFailed.
                    mGoldCoinGiftModel?.requestGet(activity, item.decorationId, item.awardType)
                }
            }
        }
    }

    /**
     * Declared as a fun interface so callers of show() can pass a lambda.
     */
    fun interface OnDialogDismissListener {
        fun onDismiss()
    }

    /**
     * 领取成功回调
     */
    override fun requestGetFirstTimeSuccess(
        mBaseInfo: BaseInfo?,
        mDressEffectInfo: DressEffectInfo?,
        kdNum: Int,
        exchangeKdNum: Int
    ) {
        // No preview and no dismiss when the activity is gone or checkRun fails.
        val activity = getActivity()
        activity ?: return
        if (!activity.checkRun()) {
            return
        }
        // The type comes from the base info and falls back to the effect info when the base type
        // is empty.
        var type = mBaseInfo?.type
        if (TextUtils.isEmpty(type) && mDressEffectInfo != null) {
            type = mDressEffectInfo.type
        }
        if (!TextUtils.isEmpty(type)) {
            // Each preview needs the info its branch reads; when that info is null no preview
            // opens, but the dialog still closes.
            when (DressContract2.Utils.convertOlbTabs(type)) {
                0 -> mBaseInfo?.let { PreviewCarActivity.open(activity, it.decorationId, it.intro) }
                1 -> mDressEffectInfo?.let {
                    mBaseInfo?.let { info1 ->
                        PreviewPendantActivity.open(activity, info1.sliceImage, info1.intro, it.effectId)
                    }
                }
                2 -> mBaseInfo?.let { PreviewPanelActivity.open(activity, it.sliceImage, it.intro, it.hasEffect(), it.decorationId) }
                3 -> mDressEffectInfo?.let { PreviewOnMicQueueActivity.open(activity, it.effectId, true) }
                4 -> mDressEffectInfo?.let { PreviewInMicQueueActivity.open(activity, it.effectId, true) }
                5 -> mBaseInfo?.let { PreviewChatBubbleActivity.open(activity, it.decorationId, it.intro) }
                6 -> mBaseInfo?.let { PreviewHomeProfileActivity.open(activity, it.decorationId, it.intro) }
                else -> mBaseInfo?.let { PreviewUnknownTypeActivity.open(activity, it.intro) }
            }
        }
        // Dismisses whether or not a preview was opened, including when no type was found.
        dismiss()
    }

    /**
     * Failures leave the dialog open as it is.
     */
    override fun requestGetFailed(errno: Int, errMsg: String?) {

    }

    companion object {
        const val TAG = "GoldGiftPackDialog"

        @JvmStatic
        fun show(
            activity: FragmentActivity?,
            item: GoldCoinAwardsEntity,
            isReceive: Boolean,
            consumeGold: Int,
            exchangeKdNum:Int = 0,
            listener: OnDialogDismissListener? = null
        ) {
            // Returns with no dialog when there is no activity or it is finishing.
            activity ?: return
            val isAlive = !activity.isFinishing
            if (isAlive) {
                val dialog = GoldGiftPackDialog()
                dialog.setDependentActivity(activity)
                // The state is set straight on the instance before showing, because initData reads
                // it once the view is created.
                dialog.info = item
                dialog.consumedGold = consumeGold
                dialog.isReceive = isReceive
                dialog.exchangeKdNum = exchangeKdNum
                dialog.listener = listener
                // Display goes through DialogHint instead of a direct FragmentManager call.
                DialogHint.make(dialog).show()
            }
        }
    }
}
