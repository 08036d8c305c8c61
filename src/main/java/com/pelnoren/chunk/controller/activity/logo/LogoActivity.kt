/*
 * Runs the app's launch screen. It shows a splash or loading state, asks for notification and
 * microphone permissions (and location in some cases), runs app initialization, and then opens the
 * guide, login or main screen. Permission callbacks call dealAfterPermission, which leads to
 * onAfterPermission. That method posts messages to InnerHandler, which runs onStepOfInitUI,
 * onStepOfAutoLogin and finally onStepOfShowMainUI and onStepOfStartActivities. Shared state
 * includes the permission bit flags, the resumed flag and the stashed intents for a later restart.
 * Pending handler messages are cleared on back press and in onDestroy so that no later step runs
 * after the screen is gone.
 */
package com.pelnoren.chunk.controller.activity.logo

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import com.pelnoren.branch.analysis.BranchManager
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.PelnoRenActivity
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.im.offline.IMOfflinePushUtil
import com.pelnoren.chunk.app.im.offline.IMPushProcessor
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.LoginManager
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.AppUtils
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SystemUtils
import com.pelnoren.chunk.app.utils.permission.PermissionModel
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.login.LoginActivity
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.model.login.LoginData
import com.pelnoren.chunk.model.notice.NoticeData
import com.pelnoren.party.R
import com.tencent.android.tpush.XGPushManager
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList

open class LogoActivity: BaseActivity() {

    /**
     * True if either device check succeeds. When true, the activity sets its own theme, skips
     * installSplashScreen and goes straight to the loading state in initViews.
     */
    private val isHarmonyOS: Boolean by lazy { DeviceConfig.isHarmonyOS() or DeviceConfig.isEMUI() }
    private val logoHandler: InnerHandler by lazy { InnerHandler(this) }

    /**
     * Registered as a property initializer so it exists before the activity starts. Each
     * permission result is forwarded through EventProxy, keyed by the hash code of
     * permissionNoticeUtils. That field is assigned only after this launcher, but the callback
     * runs later, once both exist.
     */
    private val mActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()) {
        EventProxy.notifyEvent(permissionNoticeUtils.hashCode(), it)
    }

    /**
     * Built from the launcher above, so it must be declared after it.
     */
    private val permissionNoticeUtils: PermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)

    /**
     * Bit set of pending logo actions; flagOnResumeRecheckStorageAgain (bit 1) is the only flag
     * used.
     */
    private var logoPermissionFlags = 0
    private var isResumed = false
    /**
     * Set when the last denial came back faster than PermissionNoticeUtils.permissionIntervalTime.
     * The next microphone dialog then uses the REJECT type instead of the initial detection type.
     */
    private var isLastTimePermissionsReject = false
    private val flagOnResumeRecheckStorageAgain = 1
    // 应用在后台时暂存的待启动 Intent
    private var delayStartIntent: Array<Intent>? = null

    /**
     * Launch intent returned by IMPushProcessor. When it is not null, createMainIntents starts it
     * instead of the home intent.
     */
    private var mOfflinePushIntent: Intent? = null;

    /**
     * Makes the first onResume start the permission flow exactly once; later resumes only recheck
     * after a visit to settings.
     */
    private var hasInitialed = false;

    private val logoClickName = XLogHelper.LogoClickName()
    private val logoViewName = XLogHelper.LogoViewName()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the window is created.
        if (isHarmonyOS) setTheme(R.style.Theme_Logo)
        BaseApplication.resetHttpVisitorsNotPermission()
        super.onCreate(savedInstanceState)
        // A non-null result makes the activity finish unless it is the task root; in that case
        // nothing further happens here.
        if (XGPushManager.onActivityStarted(this) != null) {
            if (isTaskRoot) return
            finish()
        }
    }

    override fun receiveParam() {
        if (!isHarmonyOS) {
            val splashScreen = installSplashScreen()
            // The splash stays up only while shouldKeepOnScreen is true and less than
            // maxTimeMillis has passed since this object was built. On API 31 and above the flag
            // starts true and a UI task clears it after 400 ms. Below that it stays false, so the
            // splash is released on the first check. Example: on API 33, a check at 250 ms returns
            // true and a check at 400 ms returns false by the time cap.
            splashScreen.setKeepOnScreenCondition(object : SplashScreen.KeepOnScreenCondition {

                private val maxTimeMillis = 400

                @Volatile
                private var shouldKeepOnScreen = false

                init {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        shouldKeepOnScreen = true
                        Task(0) { _, _, _ ->
                            shouldKeepOnScreen = false
                        }.postToUI(maxTimeMillis.toLong())
                    }
                }

                private val startTime = System.currentTimeMillis()

                override fun shouldKeepOnScreen(): Boolean {
                    // 如果超过设定的最大时间则不再保持在屏幕上
                    if (System.currentTimeMillis() - startTime >= maxTimeMillis) {
                        return false
                    }
                    return shouldKeepOnScreen
                }
            })
        }

        // Kept for createMainIntents, which swaps the main intent for this one when it is set.
        mOfflinePushIntent = IMPushProcessor().handleLaunchIntent(this, intent);
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.logo_layout)
        // Without the HarmonyOS theme the state is set to 4. With it, onUpdateUI2Loading switches
        // to 1 only if the view already reports 4.
        currentState = findViewById<View>(R.id.currentState) as NestedStateFrameLayout?
        if (isHarmonyOS) {
            onUpdateUI2Loading()
        } else {
            currentState?.state = 4
        }
    }
    
    override fun initData() {
        // 从已有任务栈被带到前台时直接 finish
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
        }
    }

    override fun attachBaseContext(context: Context) {
        BaseApplication.checkContext(context)
        super.attachBaseContext(context)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a finishing instance also creates a session; only the view
        // report below is skipped for it.
        BranchManager.ins().setIsAppStartFromLogoActivity(true)
        BranchManager.ins().buildSession(this, intent?.data, null)
        // Activity finishing 时也会执行上面的方法，AppStart 这里要去除此情况
        if (!isFinishing) {
            XLogHelper.reportView(logoViewName.logo)
        }
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // The first resume starts the permission flow. Later resumes act only while the recheck
        // flag is set.
        if (!hasInitialed) {
            onRequestPermissionOfLogoRequiredPermissions()
            hasInitialed = true
            return
        }
        if (hasLogoPermissionFlag(flagOnResumeRecheckStorageAgain)) {
            // The 500 ms delay lets the return from system settings settle. The task re-checks
            // isResumed and the flag, so a pause or a second resume inside that window does not
            // start the flow twice.
            val task = Task(0) { _, _, _ ->
                if (isResumed && hasLogoPermissionFlag(flagOnResumeRecheckStorageAgain)) {
                    removeLogoPermissionFlag(flagOnResumeRecheckStorageAgain)
                    onRequestPermissionOfLogoRequiredPermissions()
                }
            }
            task.postToUI(500)
            return
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    private fun onRequestPermissionOfLogoRequiredPermissions() {
        // Shows the microphone permission dialog. Its listener either exits the app or passes the
        // result to dealAfterPermission. The view is reported only when the dialog was actually
        // shown.
        val task = Runnable {
            val type = if (isLastTimePermissionsReject) PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT else PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_DETECTION
            val has = permissionNoticeUtils.showDialogOfLogo(this@LogoActivity, type, object : SimpleIonDialogClickListener() {

                // Dismissing the dialog from outside leaves the app entirely.
                override fun onExternalDismiss() {
                    ActivityStack.exit()
                    finish()
                }

                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                    LogUtil.d("---hasPermissions----$hasPermissions---type${getString(typeV2!!.textStringRes)}--intervalTime--$intervalTime")
                    dealAfterPermission(hasPermissions, intervalTime)
                }
            })
            if (has) {
                val title = type.getTextString(this@LogoActivity)
                val jsonObject = JsonUtils.buildJsonObject("hint", title ?: "")
                XLogHelper.reportViewJ(logoViewName.permissionsHint, jsonObject)
            }
        }
        // On API 33 and above, notification permission is asked for first when it is missing. The
        // microphone task runs after the request returns, whether it was granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionsDispatcher.hasSelfPermissions(this@LogoActivity, PermissionModel.PermissionsModel.POST_NOTIFICATIONS)) {
                task.run()
                return
            }
            val permissions = ArrayList<String>()
            permissions.add("android.permission.POST_NOTIFICATIONS")
            permissionNoticeUtils.onRequestPermission(this@LogoActivity, -1, permissions,
                object : PermissionNoticeUtils.PermissionRequestCallback.LogCallback() {
                    override fun onLogOfRequest(permissions: Array<String>) {
                        XLogHelper.reportView(logoViewName.noticePermission)
                    }

                    override fun onLogOfRequestResult(result: Int) {
                        XLogHelper.reportClickPermissions(logoViewName.noticePermission, result)
                    }

                    override fun onRequestPermissionResult(requestCode: Int, permissions: Map<String, Boolean>?, result: Int) {
                        task.run()
                    }
                })
            return
        }
        task.run()
    }

    /**
     * When granted, the flow continues with onAfterPermission unless a previous permission-result
     * time exists and location has not been rejected for good; in that case the location dialog
     * runs first. When denied, the recheck flag is set and the app's settings page opens, so
     * onResume retries after the user comes back. Example: a denial with intervalTime below
     * permissionIntervalTime also sets isLastTimePermissionsReject.
     */
    internal fun dealAfterPermission(hasPermissions: Boolean, intervalTime: Long) {
        if (hasPermissions) {
            isLastTimePermissionsReject = false
            if (!hasTimeOfPermissionResultOfLogoActivity()) {
                onAfterPermission()
                return
            }
            if (isLocationRejectAlwaysLogoActivity()) {
                onAfterPermission()
                return
            }
            // 在申请权限通过后，再对申请位置权限
            onRequestPermissionOfLogoLocation()
            return
        }
        if (intervalTime < PermissionNoticeUtils.permissionIntervalTime) isLastTimePermissionsReject = true
        addLogoPermissionFlag(flagOnResumeRecheckStorageAgain)
        CommonUtils.jumpAppDetailSettingIntent(this@LogoActivity)
        XLogHelper.reportClick(logoViewName.permissionsHintToSystemSetting, logoClickName.go)
    }

    private fun onRequestPermissionOfLogoLocation() {
        // Every outcome of the location dialog (dismiss, external dismiss or a result) moves on to
        // onAfterPermission, so location never blocks the launch.
        permissionNoticeUtils.showDialogOfLogoLocation(this, PermissionsTypeV2.LOGO_LOCATION_INITIAL, object : SimpleIonDialogClickListener() {
            override fun onDismiss() {
                onAfterPermission()
            }

            override fun onExternalDismiss() {
                onAfterPermission()
            }

            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                LogUtil.d("----LogoLocation---$hasPermissions")
                onAfterPermission()
            }
        })
    }

    private fun hasTimeOfPermissionResultOfLogoActivity(): Boolean {
        return HelperUtils.getHelperAppInstance().hasTimeOfPermissionResultOfLogoActivity()
    }

    private fun isLocationRejectAlwaysLogoActivity(): Boolean {
        return HelperUtils.getHelperAppInstance().isLocationRejectAlways
    }

    /**
     * Runs only when the application is a BaseApplication. It starts the post-permission
     * initialization, counts chat notifications when the launch came from an FCM notification tap,
     * and after 300 ms posts whatInit, which leads to onStepOfInitUI.
     */
    private fun onAfterPermission() {
        val app = application
        if (app is BaseApplication) {
            app.onInitializationAfterPermission()
            if (IMOfflinePushUtil.fromFcmNotifyClick(intent)){
                NoticeData(this).asyncCountChatNotify()
            }
            logoHandler.sendEmptyMessageDelayed(logoHandler.whatInit, 300)
        }
    }

    private fun addLogoPermissionFlag(flag: Int) {
        // Example: with flags 0, adding 1 gives 1.
        logoPermissionFlags = logoPermissionFlags or flag
    }

    private fun removeLogoPermissionFlag(flag: Int) {
        // Clears only the given bits. Example: flags 1, remove 1 gives 1 and inv(1), which is 0.
        logoPermissionFlags = logoPermissionFlags and flag.inv()
    }

    private fun hasLogoPermissionFlag(flag: Int): Boolean {
        return logoPermissionFlags and flag != 0
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed. The whole activity stack exits and every pending handler step is
        // dropped, so no delayed message can still open a screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            superLogicOnKeyDown(keyCode, event)
            ActivityStack.exit()
            logoHandler.removeCallbacksAndMessages(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        super.onRestart()
        // 回到前台后启动之前暂存的 Intent
        val delayStartIntent = this.delayStartIntent
        if (delayStartIntent != null) {
            startActivities(delayStartIntent)
            finish()
            super.animLeftToRight()
        }
    }

    /**
     * Finishes at once, then after 2000 ms exits every activity and kills the process.
     */
    private fun onExitApp() {
        if (!isFinishing) finish()
        val task = Task(0) { _, _, _->
            ActivityStack.exit()
            AppUtils.killApp()
        }
        task.postToUI(2000)
    }

    /**
     * A null string resource for the init type means initialization needs no notice, so the flow
     * goes straight to auto-login. Otherwise the type, its description and display details are
     * logged through LoginData.replacement. An uncancelable dialog is then shown, and its confirm
     * button exits the app.
     */
    private fun onStepOfInitUI() {
        val initType = BaseApplication.getInitType()
        val res = initType.toStringResId()
        if (res == null) {
            onStepOfAutoLogin()
            return
        }
        val jsonObject = JsonUtils.buildJsonObject("initType", initType.code)
        try {
            JsonUtils.buildJsonObject(jsonObject, "initDes", getString(res))
        } catch (e: Exception) {

        } finally {
            // Runs in finally, so the device fields are added even when the description lookup
            // throws.
            JsonUtils.buildJsonObject(jsonObject, "deviceResolution", DeviceConfig.getResolution())
            JsonUtils.buildJsonObject(jsonObject, "displayResolution", DeviceConfig.getDisplayResolution())
            JsonUtils.buildJsonObject(jsonObject, "dpi", DeviceConfig.displayDensityDpi())
            LoginData.replacement(this, jsonObject)
        }
        DialogHint.make(DialogConfig.Type.UnCancelable, this, res, R.string.confirm) {
            XLogHelper.reportClick(logoViewName.logo, logoClickName.initHint, jsonObject?.toString())
            onExitApp()
        }.show()
        XLogHelper.reportViewJ(logoViewName.logo, jsonObject)
    }

    private fun onStepOfAutoLogin() {
        // This method blocks while polling below, so a call on the main thread re-posts itself to
        // a background task and returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Task(0) { _, _, _ ->
                onStepOfAutoLogin()
            }.postToBackground()
            return
        }
        val app = application
        if (app !is BaseApplication) return
        if (!checkRun(this@LogoActivity as FragmentActivity)) return
        // A logged-in user goes straight to the main step.
        if (BaseUserConfig.ins().isLogin) {
            logoHandler.sendEmptyMessage(logoHandler.whatMain)
            return
        }
        // Any earlier loading message is removed first, so only one is pending. The loading state
        // appears only if the login decision takes longer than 1 s.
        logoHandler.removeMessages(logoHandler.whatLoading)
        logoHandler.sendEmptyMessageDelayed(logoHandler.whatLoading, 1000)
        // Polls every 50 ms until the application reports a pre-login history result that is not
        // null; interruptions are ignored and polling continues.
        while (app.hasPreLoginHistory() == null) {
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
            }
        }
        if (!checkRun(this@LogoActivity as FragmentActivity)) return
        val helper = HelperUtils.getHelperAppInstance()
        val loginHistoryList = helper.loginHistoryList
        // With guest login enabled and no login history, a visitor login is attempted. Success
        // passes its bundle to whatMainOfVisitor. Failure with errno 240018 sends
        // whatMainOfVisitorUnavailable, and any other errno sends whatMainOfVisitorFail.
        if (helper.isGuestLoginEnabled && CollectionUtils.isEmpty(loginHistoryList)) {
            XLogHelper.reportView(logoViewName.logoVisitor)
            LoginManager(this, OtherConfig.LoginType.Visitor, object : LoginManager.OnlyVisitorLoginListener(true) {
                override fun onVisitorAuthenticationFailed(type: Int, flavour: OtherConfig.LoginType, errno: Int, errMsg: String?) {
                    var jsonObject = JSONObject()
                    jsonObject = JsonUtils.buildJsonObject(jsonObject, "loginType", flavour.PROVIDER)
                    jsonObject = JsonUtils.buildJsonObject(jsonObject, "loginResult", "fail")
                    jsonObject = JsonUtils.buildJsonObject(jsonObject, "errno", errno)
                    jsonObject = if (errMsg == null) jsonObject else JsonUtils.buildJsonObject(jsonObject, "errMsg", errMsg)
                    if (errno == 240018) {
                        logoHandler.sendEmptyMessage(logoHandler.whatMainOfVisitorUnavailable)
                    } else {
                        logoHandler.sendEmptyMessage(logoHandler.whatMainOfVisitorFail)
                    }
                    XLogHelper.reportReceive(logoViewName.logoVisitor, jsonObject)
                }

                override fun onVisitorAuthenticationSucceed(type: Int, flavour: OtherConfig.LoginType, loginSuccessDataBundle: Bundle?) {
                    var jsonObject = JSONObject()
                    jsonObject = JsonUtils.buildJsonObject(jsonObject, "loginType", flavour.PROVIDER)
                    jsonObject = JsonUtils.buildJsonObject(jsonObject, "loginResult", "success")
                    XLogHelper.reportReceive(logoViewName.logoVisitor, jsonObject)
                    logoHandler.sendMessage(logoHandler.obtainMessage(logoHandler.whatMainOfVisitor, loginSuccessDataBundle))
                }
            }).login()
            return
        }
        // With no history and guest login disabled, the unavailable path is taken. Existing
        // history leads to the main step.
        if (CollectionUtils.isEmpty(loginHistoryList)) {
            if (helper.isGuestLoginEnabled) {
                logoHandler.sendEmptyMessage(logoHandler.whatMainOfVisitorFail)
            } else {
                logoHandler.sendEmptyMessage(logoHandler.whatMainOfVisitorUnavailable)
            }
        } else {
            logoHandler.sendEmptyMessage(logoHandler.whatMain)
        }
    }

    /**
     * The state container found in initViews; it stays null if the layout has no view with that
     * id.
     */
    var currentState: NestedStateFrameLayout? = null

    /**
     * Changes the state only from 4 to 1 and reports the loading view, so repeated loading
     * messages have no further effect.
     */
    private fun onUpdateUI2Loading() {
        if (!checkRun(this as FragmentActivity)) return
        if (currentState != null) {
            if (!isFinishing && currentState!!.state == 4) {
                currentState!!.state = 1
                XLogHelper.reportView(logoViewName.logoLoading)
            }
        }
    }

    /**
     * All screens opened from here are built through this method, so any extras from a subclass
     * are attached to each of them.
     */
    private fun createMainIntent(cls: Class<*>): Intent {
        val intent = Intent(this, cls)
        val extras = createMainIntentExtras()
        if (extras != null) intent.putExtras(extras)
        return intent
    }

    /**
     * Hook for subclasses to add extras to every launched intent; the base returns null.
     */
    protected open fun createMainIntentExtras(): Bundle? {
        return null
    }

    /**
     * Chooses the next screen. A successful visitor login goes to the main screen. Otherwise the
     * guide page opens when the newbie guide is enabled and has not been shown since install.
     * Failing that, the login page opens if the user is not logged in, and the main screen if they
     * are. Example: whatMainOfVisitorUnavailable passes (true, true), skips the first branch and
     * ends at the guide or login page with user_new_login set.
     */
    protected open fun onStepOfShowMainUI(
        isVisitor: Boolean,
        serverVisitorUnavailable: Boolean = false,
        dataBundle: Bundle? = null
    ) {
        if (!checkRun(this@LogoActivity as FragmentActivity)) return
        // Hides lower-priority dialogs before the screen switches.
        DialogHint.hideBelowPriority(400)
        val intents: Array<Intent>
        val helper = HelperUtils.getHelperAppInstance()
        if (isVisitor && !serverVisitorUnavailable) {
            intents = createMainIntents(dataBundle)
        } else if (helper.hasDisplayNewbieGuide() && !helper.hasShowGuideAfterInstall()) {
            val intent = createMainIntent(GuidePageActivity::class.java)
            if (serverVisitorUnavailable) intent.putExtra("user_new_login", true)
            intents = arrayOf(intent)
        } else {
            intents = if (!BaseUserConfig.ins().isLogin) {
                createLoginIntents(serverVisitorUnavailable)
            } else {
                createMainIntents(dataBundle)
            }
        }
        onStepOfStartActivities(intents)
    }

    /**
     * Used for a failed visitor login; it opens the login page flagged with
     * login_visitor_from_logo_fail.
     */
    private fun onStepOfShowMainUI() {
        onStepOfStartActivities(createLoginIntents(visitorFail = true))
    }

    private fun createMainIntents(dataBundle: Bundle? = null): Array<Intent> {
        val intent = createMainIntent(PelnoRenActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a main activity already in the task instead of stacking
        // a new one.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.action = Intent.ACTION_MAIN
        // A visitor login bundle takes precedence. Without one, HomeRedirection decides where the
        // home screen points.
        if (dataBundle != null) {
            intent.putExtras(dataBundle)
        } else {
            HomeRedirection.updateHomeIntent(intent)
        }

        // When a push launch intent exists, it replaces the main intent entirely and is marked to
        // always open the main page.
        return if (mOfflinePushIntent == null) {
            arrayOf(intent)
        } else {
            mOfflinePushIntent?.putExtra("hyper_link_always_open_main_page", 1);
            arrayOf(mOfflinePushIntent!!)
        }
    }

    private fun createLoginIntents(serverVisitorUnavailable: Boolean = false, visitorFail: Boolean = false): Array<Intent> {
        val intent = createMainIntent(LoginActivity::class.java)
        // serverVisitorUnavailable wins over visitorFail; at most one of the two extras is set.
        if (serverVisitorUnavailable) {
            intent.putExtra("user_new_login", true)
        } else if(visitorFail) {
            intent.putExtra("login_visitor_from_logo_fail", true)
        }
        return arrayOf(intent)
    }

    /**
     * isLogin is read when the call is made and only chooses the transition. A null array just
     * finishes without animation. While the app is in the background, the intents are stashed for
     * onRestart instead of being started.
     */
    private fun onStepOfStartActivities(intent: Array<Intent>?, isLogin: Boolean = BaseUserConfig.ins().isLogin) {
        if (intent == null) {
            finish()
            overridePendingTransition(0,0)
            return
        }
        if (SystemUtils.isAppBroughtToBackground()) {
            delayStartIntent = intent
        } else {
            startActivities(intent)
            finish()
            if (isLogin) {
                overridePendingTransition(0, 0)
            } else overridePendingTransition(R.anim.fade_in_login, R.anim.fade_out_logo)
        }
    }

    override fun onDestroy() {
        // Pending handler steps are dropped so that none runs on a destroyed activity.
        logoHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Runs on the main looper and reaches the activity through a weak reference; a message is
     * dropped once that reference is cleared.
     */
    private class InnerHandler(logoActivity: LogoActivity): Handler(Looper.getMainLooper()) {

        private val ref: WeakReference<LogoActivity> by lazy { WeakReference(logoActivity) }

        /**
         * Message codes 1 to 6: init, loading, main, visitor success, visitor unavailable and
         * visitor failure.
         */
        val whatInit = 1
        val whatLoading = whatInit + 1
        val whatMain = whatLoading + 1
        val whatMainOfVisitor = whatMain + 1
        val whatMainOfVisitorUnavailable = whatMainOfVisitor + 1
        val whatMainOfVisitorFail = whatMainOfVisitorUnavailable + 1

        /**
         * Each code maps to one step; codes not listed here are ignored.
         */
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what == whatInit) {
                (ref.get())?.onStepOfInitUI()
                return
            }
            if (what == whatLoading) {
                (ref.get())?.onUpdateUI2Loading()
                return
            }
            if (what == whatMain) {
                (ref.get())?.onStepOfShowMainUI(false)
                return
            }
            if (what == whatMainOfVisitorUnavailable) {
                (ref.get())?.onStepOfShowMainUI(true, true)
                return
            }
            if (what == whatMainOfVisitor) {
                // The bundle from a successful visitor login arrives as msg.obj; any other object
                // is treated as no bundle.
                val bundle = if (msg.obj is Bundle) msg.obj as Bundle else null
                (ref.get())?.onStepOfShowMainUI(true, dataBundle = bundle)
                return
            }
            if (what == whatMainOfVisitorFail) {
                (ref.get())?.onStepOfShowMainUI()
                return
            }
        }


    }

}
