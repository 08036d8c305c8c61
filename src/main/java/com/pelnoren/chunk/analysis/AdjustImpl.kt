/*
 * Starts the Adjust SDK when constructed, then forwards two kinds of calls to it: sending the
 * Adjust device id to the app's own backend once per instance, and tracking one fixed event. The
 * constructor builds an AdjustConfig and wires session and attribution listeners that both call
 * reportAdjustId. It then calls Adjust.onCreate and, for an Application context, registers
 * pause/resume forwarding. reportAdjustId does its id lookup and POST inside a Task, guarded by an
 * AtomicBoolean shared between the listeners and any outside caller.
 */
package com.pelnoren.chunk.analysis

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import okhttp3.internal.Version
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SDK is configured and started inside the constructor; anything thrown here is caught and
 * logged by AdjustManager.init.
 */
class AdjustImpl(context: Context, appToken: String) : AdjustManager.IAdjust {

    /**
     * Set once the id upload has been started and never reset, so each instance sends at most one
     * upload.
     */
    private val isReportAdjustIdSuccess = AtomicBoolean(false)

    init {
        // Online builds use the production environment with logging suppressed; every other build
        // uses sandbox with verbose logging.
        val config = AdjustConfig(context, appToken, if (AppConfig.isOnline()) AdjustConfig.ENVIRONMENT_PRODUCTION else AdjustConfig.ENVIRONMENT_SANDBOX)
        config.setLogLevel(if (AppConfig.isOnline()) LogLevel.SUPRESS else LogLevel.VERBOSE)
        // Both callbacks can fire more than once; the guards in reportAdjustId make each call
        // after the first upload return early.
        config.setOnSessionTrackingSucceededListener {
            LogUtil.d("log_adjust", "SessionTrackingSucceeded------->${it.toString()}")
            reportAdjustId()
        }
        config.setOnAttributionChangedListener {
            LogUtil.d("log_adjust", "AttributionChanged------->${it.toString()}")
            reportAdjustId()
        }

        config.setExternalDeviceId(DeviceConfig.getId())
        config.setUserAgent(Version.UserAgent("Party", "3.6.0").generator())

        // Every setter above must run before this call, because the config is handed to the SDK
        // here.
        Adjust.onCreate(config)
        // With a non-Application context, no pause/resume forwarding is registered by this class.
        if (context is Application) {
            context.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        }
    }

    // Adjust is switched off when no app token is configured
    private fun disable() : Boolean {
        return TextUtils.isEmpty("YOUR_ADJUST_APP_TOKEN")
    }

    override fun reportAdjustId() {
        if (disable()) {
            return
        }
        if (isReportAdjustIdSuccess.get()) {
            return
        }
        // A logged-out user is skipped without setting the flag, so a later listener callback can
        // still upload.
        if (!BaseUserConfig.ins().isLogin()) {
            return
        }
        val task = Task(0, Task.Task1<Any, Any> { _, _, _ ->
            var adjustAdid = Adjust.getAdid()
            // The adid may not be ready yet, so it is retried once after 600 ms; if it is still
            // null or blank, the task gives up.
            if (adjustAdid == null) {
                Thread.sleep(600L)
                adjustAdid = Adjust.getAdid()
            }
            LogUtil.d("log_adjust", "adjustAdid------->${adjustAdid}")
            if (adjustAdid.isNullOrBlank()) {
                return@Task1
            }
            // compareAndSet lets only one concurrent task send. The flag flips before the request
            // is enqueued, whatever the request's outcome.
            if (isReportAdjustIdSuccess.compareAndSet(false, true)) {
                BaseApplication.getContext()?.let {
                    OwnRequest.OwnRequestBuilder(it, OwnRequest.IgnoreCallback())
                            .interfaceName("/api/user/adjust")
                            .httpMethodEnum(HttpMethodEnum.POST)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .param("adjustId", adjustAdid).buildOwn().enqueue()
                }
            }
        })
        task.postToBackground()
    }

    override fun doSomething(eventParam: String) {
        if (disable()) {
            return
        }
        // Tracks the fixed event token, with the caller's string as the partner parameter "param".
        val adjustEvent = AdjustEvent("AdjustEventKey")
        adjustEvent.addPartnerParameter("param", eventParam)
        Adjust.trackEvent(adjustEvent)
    }

    class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    }

}
