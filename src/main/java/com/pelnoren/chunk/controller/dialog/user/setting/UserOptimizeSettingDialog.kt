/*
 * Shows a bottom-anchored dialog with one switch for the optimize (performance) setting, fills the
 * switch from the helper app instance, and on each tap posts the opposite of the switch's current
 * reading to the server. The switch, the helper app instance and the app status config change only
 * when the server replies successfully, so a failed request leaves them all as they were. Callers
 * build the dialog through make, which returns a DialogHint wrapper that the caller must still
 * show.
 */
package com.pelnoren.chunk.controller.dialog.user.setting

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.model.user.setting.OptimizeSettingData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

class UserOptimizeSettingDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    companion object {
        /**
         * Only builds the dialog and ties it to the activity; nothing is displayed until the
         * returned DialogHint is shown.
         */
        fun make(activity: FragmentActivity): DialogHint {
            val dialog = UserOptimizeSettingDialog()
            dialog.setDependentActivity(activity)
            return DialogHint.make(dialog)
        }
    }
    /**
     * Null until initViews looks it up; every use goes through a safe call.
     */
    private var optimizeSwitch: SwitchView? = null
    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWFTranslucent
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Stretches the window to full width, keeps its height to its content and pins it to the
        // bottom edge.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_user_optimize_setting, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // initViews must run first, because initData writes into optimizeSwitch, which is still
        // null before the lookup, and the stored state would then be silently dropped.
        initViews()
        initData()
    }

    private fun initViews() {

        optimizeSwitch = findViewById(R.id.optimizeSwitch)

        optimizeSwitch?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) return
                // A missing switch counts as off, which makes upSettingData ask for the setting to
                // be turned on.
                this@UserOptimizeSettingDialog.upSettingData(this@UserOptimizeSettingDialog.optimizeSwitch?.isSwitchOn() ?: false)
            }
        })
    }

    private fun initData() {
        val optimizeSwitchState = HelperUtils.getHelperAppInstance().optimizeSwitchState
        optimizeSwitch?.setSwitchOn(optimizeSwitchState)
    }

    /**
     * curState is what the switch reported when tapped, and the request sends its inverse, so
     * false is posted as performance=1 and true as performance=0.
     */
    private fun upSettingData(curState: Boolean) {
        val activity = activity
        // No request is sent once the fragment has no activity or that activity is finishing.
        if (activity != null && !activity.isFinishing) {
            OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.OwnRequestCallback<OptimizeSettingData>() {
                override fun onParseData(jsonObject: JSONObject?): OptimizeSettingData {
                    return OptimizeSettingData(jsonObject)
                }

                override fun onRequestSuccess(resultData: OptimizeSettingData) {
                    val performance = resultData.performance
                    // Only a value of exactly 1 counts as on; 0 or any other number turns the
                    // switch off.
                    val state: Boolean = 1 == performance
                    optimizeSwitch?.setSwitchOn(state)
                    // The raw performance value and mode go to the helper app instance, and the
                    // derived on/off state and mode go to the app status config; if that config is
                    // null, the last two writes are skipped.
                    HelperUtils.getHelperAppInstance().setOptimizeInfo(resultData.performance, resultData.performanceMode)
                    BaseApplication.getAppStatusConfig()?.setOptimizeOpen(state)
                    BaseApplication.getAppStatusConfig()?.setOptimizeSwitchMode(resultData.performanceMode)
                }

                // Failures are ignored: the switch keeps the state it showed before the tap, and
                // no stored setting changes.
                override fun onRequestFailed(errno: Int, errMsg: String?) {

                }
            })
                    .interfaceName("/v2/api/user/performance/setting")
                    .param("performance", (if (!curState) 1 else 0).toString())
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .buildOwn().enqueue()
        }
    }

    /**
     * Fixed priority of 200, paired with a tag equal to the fully qualified class name.
     */
    override fun providePriority(): Int {
        return 200
    }

    override fun provideTag(): String {
        return UserOptimizeSettingDialog::class.java.name
    }
}
