/*
 * Shows a centred, cancelable dialog that loads two pairs of figures for a couple from the server
 * and draws each pair as formatted text plus a percentage bar. The companion `show` creates the
 * dialog, sets `coupleId` and the listener, and displays it through `DialogHint`. `onViewCreated`
 * wires the views and then starts `requestData`. `requestData` sends a GET request with `coupleId`
 * and parses the body into `CpValueDescInfo`; on success it fills both rows, and on failure it
 * only changes the `StateFrameLayout` state, so the layout's retry listener can send the request
 * again. Tapping the acknowledgement text dismisses the dialog, while the rule text forwards to
 * the listener and keeps the dialog open.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONObject

open class CPValueDescDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private var tvCpValueGetRule: BaseTextView? = null
    private var cpValueKdProgress: SimpleRoundLineProgressBar? = null
    private var tvKdProgressValue: BaseTextView? = null
    private var cpValueGoldProgress: SimpleRoundLineProgressBar? = null
    private var tvGoldProgressValue: BaseTextView? = null
    private var tvIKnow: BaseTextView? = null
    private var cpValueStateFrameLayout: StateFrameLayout? = null

    /**
     * Sent as the `coupleId` query parameter; it stays 0 unless `show` sets it before the view is
     * created.
     */
    private var coupleId = 0

    private var listener: Listener? = null

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48.0f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_cp_value_desc_layout, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        tvCpValueGetRule = findViewById(R.id.tvCpValueGetRule)
        tvCpValueGetRule?.setOnClickListener(clickListener)
        cpValueStateFrameLayout = findViewById(R.id.cpValueStateFrameLayout)
        cpValueKdProgress = findViewById(R.id.cpValueKdProgress)
        tvKdProgressValue = findViewById(R.id.tvKdProgressValue)
        cpValueGoldProgress = findViewById(R.id.cpValueGoldProgress)
        tvGoldProgressValue = findViewById(R.id.tvGoldProgressValue)
        tvIKnow = findViewById(R.id.tvIKnow)
        tvIKnow?.setOnClickListener(clickListener)

        // The retry listener puts the layout back into state 1 before requesting again, which is
        // the same state set here before the first request, so every attempt starts from the same
        // layout state.
        cpValueStateFrameLayout?.let { layout ->
            layout.resetOnRetryListener {
                layout.setState(1)
                requestData()
            }
            layout.setState(1)
            ViewHelper.setViewOutline(layout, 45, 0)
        }

        requestData()
    }

    fun requestData() {
        // Nothing is sent when there is no activity or it is finishing, so the layout keeps
        // whatever state it already had.
        provideActivity()?.let { activity ->
            if (!activity.isFinishing) {
                OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.OwnRequestCallback<CpValueDescInfo>() {
                    override fun onRequestSuccess(cpValueDescInfo: CpValueDescInfo) {
                        cpValueStateFrameLayout?.setState(3)
                        // Both numbers are passed through `NumberUtil.format` before being
                        // inserted into the HTML string resource; a null result from `fromHtml`
                        // leaves the text empty.
                        val kdDesc = CommonUtils.fromHtml(activity, R.string.cp_house_get_cp_value_num_desc, NumberUtil.format(cpValueDescInfo.kdGiftCpNum), NumberUtil.format(cpValueDescInfo.kdGiftMaxCpNum))
                        tvKdProgressValue?.text = kdDesc ?: ""
                        // The division is done on doubles before scaling, so 30 of 120 gives 0.25
                        // * 100 = 25, and `toInt` truncates, so 33.3 becomes 33. With a max of 0,
                        // the division yields NaN or infinity, which `toInt` turns into 0 or
                        // `Int.MAX_VALUE`.
                        cpValueKdProgress?.setProgress(
                            (cpValueDescInfo.kdGiftCpNum / cpValueDescInfo.kdGiftMaxCpNum * 100).toInt()
                        )

                        val goldDesc = CommonUtils.fromHtml(activity, R.string.cp_house_get_cp_value_num_desc, NumberUtil.format(cpValueDescInfo.goldGiftCpNum), NumberUtil.format(cpValueDescInfo.goldGiftMaxCpNum))
                        tvGoldProgressValue?.text = goldDesc ?: ""
                        cpValueGoldProgress?.setProgress(
                            (cpValueDescInfo.goldGiftCpNum / cpValueDescInfo.goldGiftMaxCpNum * 100).toInt()
                        )
                    }

                    // `errno` and `errMsg` are not used; only the layout state changes, and any
                    // new attempt comes from the layout's retry listener.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        cpValueStateFrameLayout?.setState(2)
                    }

                    // Builds the entity directly from the response object; a null object leaves
                    // all four values at 0.0.
                    override fun onParseData(jsonObject: JSONObject?) = CpValueDescInfo(jsonObject)

                }).param("coupleId", coupleId.toString()).interfaceName("/v2/api/couple/num/panel")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn().enqueue()
            }
        }
    }

    override fun provideTag() = TAG

    override fun providePriority() = 200

    override fun provideDialogFragmentStyle(): Int = DialogFragment.STYLE_NO_FRAME

    @StyleRes
    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithClipBoard

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tvIKnow -> {
                    dismiss()
                }
                // This branch does not dismiss, so the dialog stays open after the listener call;
                // with a null listener, the tap does nothing.
                R.id.tvCpValueGetRule -> {
                    listener?.lookRuleDesc()
                }
            }
        }
    }

    /**
     * Holds the current and maximum value for the two gift groups. The `init` block parses the
     * JSON immediately, so a newly built instance is already filled.
     */
    data class CpValueDescInfo(var jsonObject: JSONObject?) : IEntity {

        var kdGiftCpNum = 0.0
        var kdGiftMaxCpNum = 0.0

        var goldGiftCpNum = 0.0
        var goldGiftMaxCpNum = 0.0

        init {
            initSelf(jsonObject)
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        /**
         * Each group is read only if its object is present. A missing group keeps 0.0, while a
         * present group with a missing or non-numeric key gets NaN from `optDouble`.
         */
        override fun initSelf(jsonObject: JSONObject?) {
            jsonObject?.let { json ->
                json.optJSONObject("kdGift")?.let { kdGift ->
                    kdGiftCpNum = kdGift.optDouble("cpNum")
                    kdGiftMaxCpNum = kdGift.optDouble("maxCpNum")
                }
                json.optJSONObject("goldGift")?.let { goldGift ->
                    goldGiftCpNum = goldGift.optDouble("cpNum")
                    goldGiftMaxCpNum = goldGift.optDouble("maxCpNum")
                }
            }
        }

        /**
         * True only when both maxima are above zero, which also rules out NaN, since `NaN > 0.0`
         * is false.
         */
        override fun assertSelfNonNull() = kdGiftMaxCpNum > 0.0 && goldGiftMaxCpNum > 0.0

    }

    interface Listener {
        fun lookRuleDesc()
    }

    companion object {
        const val TAG = "CPValueDescDialog"

        @JvmStatic
        fun show(activity: FragmentActivity?, coupleId: Int, listener: Listener?): DialogHint? {
            if (activity != null && !activity.isFinishing) {
                val cpValueDescDialog = CPValueDescDialog()
                cpValueDescDialog.setDependentActivity(activity)
                cpValueDescDialog.setCancelable(true)
                cpValueDescDialog.coupleId = coupleId
                cpValueDescDialog.listener = listener
                return DialogHint.make(cpValueDescDialog).also {
                    it.show()
                }
            }
            return null
        }
    }
}
