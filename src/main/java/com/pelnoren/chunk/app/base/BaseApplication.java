/*
 * Sets up process-wide state when the app starts and offers static hooks that other code calls
 * later. onCreate does its work only in the main process. There it stores the application context
 * in appContext and runs the setup that needs no permissions: crash handler, configs, HTTP, tasks,
 * IM, hint managers and push. onInitializationAfterPermission is then meant to do its own work
 * once, guarded by isNeedInitializationAfterPermission. It finishes device, config, login-bound
 * and media setup, and posts the slow file and database cleanup to a serial background task. The
 * static helpers reach the live instance only through appContext, so before onCreate stores it, or
 * after restartApp or onTerminate clears it, they do nothing or return null or a default.
 */
package com.pelnoren.chunk.app.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.AdjustManager;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.common.task.TaskManager;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.InitType;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.grab.GrabAccompanyManager;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.IMManagerPartyExt;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.push.PushManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHintManager;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.CancelableConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.UnCancelableConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHintManager;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.CustomHorizontalConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.CustomNoneAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.FailedConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.HintConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.MoodUploadConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.PrivateChatConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.SucceedConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.custom.WarningConfig;
import com.pelnoren.chunk.app.tools.http.HttpRequestStatistician;
import com.pelnoren.chunk.app.tools.http.HttpRequestUtils;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.tools.other.verifier.Verifier;
import com.pelnoren.chunk.app.tools.user.UserLoginVersionRecorder;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.AppUtils;
import com.pelnoren.chunk.app.utils.CrashHandler;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.users.work.StorageMigrateManager;
import com.pelnoren.chunk.media.v55.MediaCacheManager;
import com.pelnoren.chunk.model.accompany.AccompanyTransfer;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.init.StorageClearModel;
import com.pelnoren.chunk.model.mood.MoodVideoData;
import com.pelnoren.chunk.model.user.InspectLoginDressBackRequest;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.mc.videokit.kit.log.VideoKitLogger;
import com.mc.videokit.kit.log.VideoKitLoggerListener;
import com.mc.videokit.utils.MCLogger;
import com.opensource.svgaplayer.utils.log.SVGALogger;

import party.xlog.android.sdk.LogApi;

/**
 * Keeps one live instance reachable through the static appContext; the static methods below cast
 * that context back to BaseApplication to read or change per-instance state.
 */
public abstract class BaseApplication extends LogicApplication {
    /**
     * Http工具类是否提示无访问权限，如果提示后程序退出，重新使用需重置
     */
    public volatile static boolean HTTP_VISITORS_NOT_PERMISSION = true;
    public volatile static boolean ACTIVITY_USER_PROFILE_BANNER = false;

    public volatile static boolean isFirstShowFloatWindow = true;
    public volatile static boolean showNotificationPermissionHint = true;

    /**
     * 如果返回true则变成false，返回false则不变
     */
    public static boolean hasHttpVisitorsNotPermission(String forceOfflineHintText) {
        // The class lock makes the test and the clear of HTTP_VISITORS_NOT_PERMISSION one step.
        // When several threads report lost permission at the same time, exactly one of them gets
        // true and stores its hint text; the others get false until resetHttpVisitorsNotPermission
        // sets the flag again.
        synchronized (BaseApplication.class) {
            if (HTTP_VISITORS_NOT_PERMISSION) {
                Context context = BaseApplication.getContext();
                // instanceof is also false for a null context before startup; in that case only
                // the static flag is cleared and no hint text is kept.
                if (context instanceof BaseApplication) {
                    ((BaseApplication) context).hasForceOfflineFlag = true;
                    ((BaseApplication) context).forceOfflineHintText = forceOfflineHintText;
                }
                HTTP_VISITORS_NOT_PERMISSION = false;
                return true;
            }
            return false;
        }
    }

    /**
     * 重置Http工具类是否提示无访问权限，此为重置
     */
    public static void resetHttpVisitorsNotPermission() {
        // Uses the same class lock as hasHttpVisitorsNotPermission, so a reset cannot land between
        // another thread's test and clear.
        synchronized (BaseApplication.class) {
            HTTP_VISITORS_NOT_PERMISSION = true;
        }
    }

    /**
     * @param userFirstDomainPrefix 域名前缀
     */
    public static void updateDomainRoute(String userFirstDomainPrefix) {
        Context context = BaseApplication.getContext();
        // The host is built from the prefix by ServerConfig.getHost and handed to the instance
        // with false as the second argument; before appContext is set the call does nothing.
        if (context instanceof BaseApplication) {
            ((BaseApplication) context).asyncSerHost(ServerConfig.getHost(userFirstDomainPrefix), false);
        }
    }

    /**
     * Written in onCreate for the main process, or by checkContext as a fallback, and cleared by
     * restartApp and onTerminate; volatile so that other threads see each write.
     */
    private static volatile Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static void checkContext(Context context) {
        // Acts only while appContext is still null: it adopts the application context of the given
        // context and files a BuglyManager report tagged with the process name, so it can report
        // at most once per time appContext is empty; later calls are ignored.
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
            String proName = SystemUtils.getProcessName(context);
            // A null or empty process name becomes "", so the message reads "checkContext:" rather
            // than "checkContext:null".
            if (TextUtils.isEmpty(proName)) {
                proName = "";
            }
            Exception exception = new Exception("checkContext:" + proName);
            BuglyManager.report(exception);
        }
    }

    public static AppStatusConfig getAppStatusConfig() {
        Context context = appContext;
        if (context instanceof BaseApplication) {
            return ((BaseApplication) context).mAppStatusConfig;
        }
        return null;
    }

    public static boolean updateMaintainState(long currentTimeMillis, boolean isMaintaining) {
        // Same as the three-argument form with a null hint.
        return updateMaintainState(currentTimeMillis, isMaintaining, null);
    }

    public static boolean updateMaintainState(long currentTimeMillis, boolean isMaintaining, String hint) {
        AppStatusConfig appStatusConfig = getAppStatusConfig();
        boolean result = false;
        if (appStatusConfig != null) {
            result = appStatusConfig.updateMaintainState(currentTimeMillis, isMaintaining, hint);
            // Only when the status update returns true and isMaintaining is false is the app
            // config requested again, from a task posted to the UI thread; the task re-reads
            // appContext when it runs, so a context cleared by then means no request.
            if (result && !isMaintaining) {
                Task task = new Task(0, (task1, what, args) -> {
                    Context context = appContext;
                    if (context instanceof BaseApplication) {
                        ((BaseApplication) context).initRequestAppConfigData();
                    }
                });
                task.postToUI();
            }
        }
        return result;
    }

    public static Pair<Boolean, String> getMaintainStatePair() {
        // Without an instance or status config the answer is (false, null): not maintaining, no
        // hint.
        Pair<Boolean, String> result = new Pair<>(false, null);
        AppStatusConfig appStatusConfig = getAppStatusConfig();
        if (appStatusConfig != null) {
            result = appStatusConfig.getMaintainStatePair();
        }
        return result;
    }


    /**
     * Set to OK at the start of onInitializationWithoutPermission; it stays None in any process
     * where that never ran.
     */
    private static InitType appInitType = InitType.None;

    /**
     * A non-OK device type overrides the app-level type; AppConfig's type is consulted only if the
     * result is still OK; and only when all are OK does DeviceConfig's environment check decide.
     * Example: app None, device OK gives None, and AppConfig is never asked; app OK, device OK,
     * AppConfig not OK gives AppConfig's value.
     */
    public static InitType getInitType() {
        InitType appStatusInitType = appInitType;
        InitType deviceInitType = DeviceConfig.getInitType();
        if (deviceInitType != InitType.OK) {
            appStatusInitType = deviceInitType;
        }
        InitType appConfigInitType = AppConfig.getAppInitType();
        if (appStatusInitType == InitType.OK && appConfigInitType != InitType.OK) {
            appStatusInitType = appConfigInitType;
        }
        if (appStatusInitType == InitType.OK) {
            appStatusInitType = DeviceConfig.getChickEnvironment();
        }
        return appStatusInitType;
    }

    /**
     * Set in onCreate by comparing the process name with the package name; onTerminate and the
     * screen callbacks use it so other processes skip their work.
     */
    private boolean isMainProcess = false;

    /**
     * 主进程初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // If checkContext already stored a context before this point, all of onCreate's setup is
        // skipped and isMainProcess stays false.
        if (appContext == null) {
            isMainProcess = TextUtils.equals(SystemUtils.getProcessName(getApplicationContext()), getPackageName());
            // Secondary processes return here with no setup and with appContext still null.
            if (!isMainProcess) {
                return;
            }
            // Must be stored before onInitializationWithoutPermission, which passes appContext to
            // CrashHandler, and before anything that reaches the instance through getContext.
            appContext = getApplicationContext();
            onInitializationWithoutPermission();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * 初始化不需要权限(或已经获取了权限)的常用组件
     */
    private void onInitializationWithoutPermission() {
        appInitType = InitType.OK;
        // Installed before the other components start, so that crashes during the rest of startup
        // are caught; after a caught exception the listener calls restartApp.
        CrashHandler.ins().init(appContext, new CrashHandler.ICrashHandlerListener() {
            @Override
            public void onAfterCaughtException() {
                restartApp();
            }
        });

        // AppConfig is initialised before BranchManager and BuglyManager, both of which read its
        // channel, version and dev flag.
        AppConfig.init(this);
        String userId = null;
        // Only a signed-in user is logged into LogApi; otherwise BranchManager gets a null user
        // id.
        if (BaseUserConfig.ins().isLogin()) {
            userId = BaseUserConfig.ins().getUserId();
            LogApi.ins().login(userId);
        }
        BranchManager.ins().init(false, this, AppConfig.appChannel(), userId);
        // When the display size changes, HTTP is set up again with initHttp(true).
        DeviceConfig.init(this, new DeviceConfig.DeviceConfigurationChangedListener() {
            @Override
            public void onDeviceDisplaySizeChanged() {
                initHttp(true);
            }
        });
        EventProxy.init();
        TaskManager.init(this);
        initTrueTime();
        BuglyManager buglyManager = new BuglyManager();
        // Dev builds initialise BuglyManager with isRelease set to false.
        boolean isRelease = !AppConfig.isDev();
        buglyManager.init(this, isRelease, new BuglyManager.IConfigInfoExtListener() {
            @Override
            public String getAppChannel() {
                return AppConfig.appChannel();
            }

            @Override
            public String getAppVersion() {
                return AppConfig.appVersionNameShow();
            }

            @Override
            public String getDeviceID() {
                return DeviceConfig.getId();
            }

            @Override
            public String getDeviceModel() {
                return DeviceConfig.getModel();
            }
        });
        initHttp();
        super.initAppEventProxy();
        LangManager.instance().saveFirstInstallLang(this);
        initActivityStack();
        Task pushInitTask = new Task(0, (task, what, args) -> {
            PushManager.init(BaseApplication.this);
        });
        pushInitTask.postToUI();
        IMManagerParty.init(this, new IMManagerPartyExt(this) {
            @Override
            public void onUserForceOffline() {
                // The one-shot flag ensures that repeated force-offline callbacks open
                // PelnoRenActivity only once until the flag is reset.
                if (hasHttpVisitorsNotPermission(null)) {
                    Context context = getContext();
                    // getContext is null after restartApp or onTerminate has cleared it, and then
                    // nothing is launched even though the one-shot flag was already used.
                    if (context == null) {
                        return;
                    }
                    Intent intent = new Intent(context, PelnoRenActivity.class);
                    // NEW_TASK lets the activity start from the application context, and CLEAR_TOP
                    // drops any activities above an existing PelnoRenActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // A failed start is reported to BuglyManager with the current thread id
                        // instead of being thrown out of the IM callback.
                        Exception exception = new Exception("Thread:" + Thread.currentThread().getId(), e.getCause());
                        BuglyManager.report(exception);
                    }
                }
            }
        });
        {//沉浸式弹框
            // configure returns the manager, so every immersive hint type is registered in a
            // single chain; the first four configs get the context and the rest get none.
            ImmersiveHintManager.ins()
                    .configure(ImmersiveConfig.Type.Succeed, new SucceedConfig(this))
                    .configure(ImmersiveConfig.Type.Failed, new FailedConfig(this))
                    .configure(ImmersiveConfig.Type.Hint, new HintConfig(this))
                    .configure(ImmersiveConfig.Type.Warning, new WarningConfig(this))
                    .configure(ImmersiveConfig.Type.MoodUpload, new MoodUploadConfig())
                    .configure(ImmersiveConfig.Type.CustomHorizontal, new CustomHorizontalConfig())
                    .configure(ImmersiveConfig.Type.CustomNone, new CustomNoneAnimationConfig())
                    .configure(ImmersiveConfig.Type.PrivateChat, new PrivateChatConfig())
            ;
        }
        {//悬浮类型弹框
            DialogHintManager.$()
                    .configure(DialogConfig.Type.Cancelable, new CancelableConfig())
                    .configure(DialogConfig.Type.UnCancelable, new UnCancelableConfig())
            ;
        }
        // Time patterns are loaded from the resources for the app's current language type, not
        // from the system default.
        TimeFormat.Pattern.init(LangManager.getResourcesByLangTypeEnum(this, LangManager.instance().getCurrentLangType()));
        asyncReport();
        // Arms the one-shot flag that onInitializationAfterPermission checks and clears.
        super.isNeedInitializationAfterPermission = true;
        AdjustManager.ins(this, "YOUR_ADJUST_APP_TOKEN", new AdjustManager.InitCallBack() {
            @Override
            public void initDone() {
                AdjustManager.ins().reportAdjustId();
            }
        });
    }


    @Override
    public boolean onInitializationAfterPermission() {
        boolean result = false;
        if (super.isNeedInitializationAfterPermission) {
            result = true;
            super.isNeedInitializationAfterPermission = false;
            if (DeviceConfig.initIdAfterPermission()) {
                initHttp();
            }
            DeviceConfig.checkEnvironment(appContext);
            ResConfManager.Internal.init(this);
            initRequestAppConfigData();
            initLocation();
            LoadImageUtils.initImageLoader(this);
            // Work bound to a signed-in user: IM auto-login, language sync with the server, the
            // dress-back check, the login version record, and an app-start event that carries the
            // user id.
            if (BaseUserConfig.ins().isLogin()) {
                IMManagerParty.instance().autoLogin();
                LangManager.instance().languageServerSync(this);
                new InspectLoginDressBackRequest().requestSync(this);
                new UserLoginVersionRecorder(this).logicUpdate();
                //当前用户 app 启动事件上报
                BranchAnalysis branchAnalysis = new BranchAnalysis();
                branchAnalysis.eventAppStart(this, BaseUserConfig.ins().getUserId());
            }
            RecordController.getInstance().init();//提前初始化录制器
            initAudioEngine();//提前初始化编曲器
            MCLogger.setLogLevel(0);
            SVGALogger.INSTANCE.setLogEnabled(false);
            VideoKitLogger.instance().setListener(new VideoKitLoggerListener() {
                @Override
                public void onVideoDecodeException(String deviceModel, String codecName) {
                    // Decode failures go to the logs endpoint only for a signed-in user. Null
                    // model or codec names are sent as empty strings, no loading UI is shown, and
                    // the response is ignored.
                    if (shouldDoLogServerReport()) {
                        new OwnRequest.OwnRequestBuilder(BaseApplication.this, new OwnRequest.IgnoreCallback())
                                .interfaceName("/v2/api/logs")
                                .httpMethodEnum(HttpMethodEnum.POST)
                                .param("type", "videoKit")
                                .param("model", deviceModel == null ? "" : deviceModel)
                                .param("decoderName", codecName == null ? "" : codecName)
                                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                                .buildOwn()
                                .enqueue();
                    }
                }

                @Override
                public void onCatchException(Exception e) {

                    try {
                        LogApi.ins().report(e, "VideoKit");
                    } catch (Exception e1) {

                    }

                }
            });

            // isCheckEnv needs an OK init type with no string resource, so login history is
            // requested only when every init check has passed.
            if (isCheckEnv()) {
                initRequestLoginHistory();
            }
            // The task gets the application as its only argument and checks it; if the argument is
            // missing, extra or not an Application, none of the cleanup runs.
            Task initDefaultAccompanyTask = new Task(1, (task, what, args) -> {
                if (args != null && args.length == 1 && args[0] instanceof Application) {
                    Application app = (Application) args[0];
                    GrabAccompanyManager.cleanCacheFile();
                    SimplifiedConvertUtils.instance();//初始化简繁体转换工具
                    SDCardUtils.copyAssetsToSDCard(app, SDCardConfig.ACCOMPANY, "accapella.m4a");
                    Verifier.hook(app.getBaseContext());

                    //聊天消息相关删除
                    SDCardUtils.deleteDirectory(SDCardConfig.CHAT_DELETE_IMAGE);
                    SDCardUtils.deleteDirectory(SDCardConfig.IM_LOG);
                    // 清理无用的sd卡数据
                    SDCardConfig.clear();
                    // deleteDatabase returns false when it deleted nothing; in that case the
                    // database file and its journal are deleted by path.
                    if (!app.deleteDatabase("pelnoren.g.db")) {
                        SDCardUtils.deleteFile(app.getDatabasePath("pelnoren.g.db"));
                        SDCardUtils.deleteFile(app.getDatabasePath("pelnoren.g.db-journal"));
                    }
                    //迁移本地作品
                    new StorageMigrateManager().startLocalWorkMigrate();
                    //迁移本地听过的伴奏
                    new AccompanyTransfer().start();
                    //耗时大的数据库操作放在后面
                    CosPlayManager.ins().init(this);
                    //删除旧数据库
                    if (!app.deleteDatabase("pelnoren.v4.beat.db")) {
                        SDCardUtils.deleteFile(app.getDatabasePath("pelnoren.v4.beat.db"));
                        SDCardUtils.deleteFile(app.getDatabasePath("pelnoren.v4.beat.db-journal"));
                    }
                    // Unlike the two databases above, g.pay.db and its journal are also deleted by
                    // path whatever deleteDatabase returns.
                    app.deleteDatabase("g.pay.db");
                    SDCardUtils.deleteFile(app.getDatabasePath("g.pay.db"));
                    SDCardUtils.deleteFile(app.getDatabasePath("g.pay.db-journal"));
                    //视频缓存
                    MediaCacheManager.clean();
                    new StorageClearModel().clear();
                }
            }, this);
            // A serial background queue runs these file and database steps in the order written,
            // one task after another.
            initDefaultAccompanyTask.postToBackgroundSerial();
            isNeedInitializationAfterPermission = false;
            super.initAppReceiver();
            if (isCheckEnv()) {
                new MoodVideoData().initConfig(this);
            }
        }
        // Runs on every call, including the ones that skip the one-shot work.
        HttpRequestStatistician.ins().syncStatisticsToServer(this);
        return result;
    }

    /**
     * 初始化部分组件（用于匹配唱等其他进程的组件初始化）
     */
    private void onInitializationForSubProgress() {
        // A reduced setup: AppConfig, DeviceConfig with no size-change listener, and
        // BuglyManager's sub-process init with release fixed to true.
        AppConfig.init(this);
        DeviceConfig.init(this, null);
        BuglyManager buglyManager = new BuglyManager();
        buglyManager.initSubProgress(this, true, new BuglyManager.IConfigInfoExtListener() {
            @Override
            public String getAppChannel() {
                return AppConfig.appChannel();
            }

            @Override
            public String getAppVersion() {
                return AppConfig.appVersionNameShow();
            }

            @Override
            public String getDeviceID() {
                return DeviceConfig.getId();
            }

            @Override
            public String getDeviceModel() {
                return DeviceConfig.getModel();
            }
        });
    }

    @Override
    public boolean shouldDoLogServerReport() {
        // Log reports to the server are sent only while a user is signed in.
        return BaseUserConfig.ins().isLogin();
    }

    public boolean isCheckEnv() {
        InitType i = getInitType();
        // Both must hold: the combined init type is OK and it has no string resource id.
        return i.toStringResId() == null && i == InitType.OK;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only the main process, which set these components up, tears them down; it clears
        // appContext and then exits the VM.
        if (isMainProcess) {
            ActivityStack.destroy(this);
            HttpClientEx.shutdownHttpClient();
            HttpRequestUtils.clearBlockingQueue();
            appContext = null;
            System.exit(0);
        }
    }


    public void restartApp() {
        // Without a launch intent for the package, nothing is restarted and the process keeps
        // running.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//新开一个任务栈（使新启动的Activity始终处于新任务栈前台，其他在前台被压到后台直到onStop）
        // Tracked activities are exited and appContext is cleared before the new launch, so
        // nothing keeps a reference into the process that is ending.
        ActivityStack.exit();
        appContext = null;
        SimplifiedConvertUtils.reset();//重启必须重置
        startActivity(intent);
        System.exit(0);
        AppUtils.killApp();
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        if (isMainProcess) {
            // Only in the preload channel does screen-off pause IM, and only in the main process.
            if (AppConfig.isOppoPreloadChannel()) {
                onOppoPreloadChannelScreenOff();
            }
        }
    }

    @Override
    protected void onScreenUserPresent() {
        super.onScreenUserPresent();
        if (isMainProcess) {
            if (AppConfig.isOppoPreloadChannel()) {
                onOppoPreloadChannelScreenUserPresent();
            }
        }
    }

    /**
     * oppo 预装专用，如果没有房间活动存在，则在解屏时恢复im并在已登录时自动登录
     */
    private void onOppoPreloadChannelScreenUserPresent() {
        if (!RoomManager.isAnyRoomActExists()) {
            IMManagerParty.resume();
            if (BaseUserConfig.ins().isLogin()) {
                IMManagerParty.instance().autoLogin();
            }
        }
    }

    /**
     * oppo 预装专用，如果没有房间活动存在，则在锁屏时暂停im
     */
    private void onOppoPreloadChannelScreenOff() {
        if (!RoomManager.isAnyRoomActExists()) {
            IMManagerParty.pause();
        }
    }
}
