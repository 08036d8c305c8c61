/*
 * Holds start-up logic for an abstract application class: it wires an activity-stack listener, an
 * event observer for low storage and audio warnings, the audio engine with NTP time sync, and two
 * startup requests for app config and login history. The stack listener keeps only a weak
 * reference to the application and on its callbacks drives the forced-offline hint, the
 * server-maintenance check, the foreground/background status report and an NTP resync after more
 * than ten minutes away. The config and login-history requests set nullable Boolean flags, null
 * while pending, read through hasPreConf and hasPreLoginHistory. Subclasses decide whether log
 * reports are sent and what runs after permission is granted.
 */
package com.pelnoren.chunk.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.chunk.analysis.DirectTransmissionManager;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.init.AppConfigData;
import com.pelnoren.chunk.app.push.PushManager;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.activity.ServerMaintainManager;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.room.manage.DuetNtpManager;
import com.pelnoren.chunk.controller.activity.roomsub.guide.RoomVideoGuideActivity;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.model.accompany.AccompanyDownLoadStatisticHelper;
import com.pelnoren.chunk.model.user.LoginHistoriesRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 存放一些App初始化的逻辑
 */
abstract class LogicApplication extends AbsLocationApplication {

	protected final AppStatusConfig mAppStatusConfig = new AppStatusConfig();
	
	/**
	 * 是否需要在授权后进行初始化 <br>
	 * 为true时，新的Activity（LogoActivity、BrowserActivity除外）创建时会执行onInitializationAfterPermission()
	 */
	protected boolean isNeedInitializationAfterPermission = false;
	/**
	 * 是否被顶号户提
	 */
	protected volatile boolean hasForceOfflineFlag = false;
	/**
	 * 顶号户提的提示语
	 */
	protected volatile String forceOfflineHintText;
    /**
     * Tri-state: null means not finished or restarted, otherwise the config request's success
     * value; volatile so writes are visible across threads.
     */
    private volatile Boolean isCompletePreConf = null;
    /**
     * Set to null on each refetch and to true when the sync callback runs, whatever its success
     * value.
     */
    private volatile Boolean isCompletePreLoginHistory = null;

	protected final void initActivityStack() {
        // One listener object serves both as the stack listener and as the foreground/background
        // listener.
        LogicAppStackListener listener = new LogicAppStackListener(this);
		ActivityStack.init(this, listener);
		ActivityStack.registerAppBroughtToBackgroundListener(listener);
	}

	/**
	 * 检查是否有顶号标记，若有则交给activity处理顶号提示。<br>
	 * 
	 * @return true：存在顶号标记；false：不存在顶号标记
	 */
	public boolean hasUserForceOffline(BaseActivity activity) {
		boolean result = false;
		if (hasForceOfflineFlag) { // 若已投放顶号
			// The flag is cleared only if the activity reports it handled the hint; otherwise it
			// stays set and the next resumed BaseActivity tries again, while the return value says
			// only that a flag was present.
			if (activity.onUserForceOffline(forceOfflineHintText)) {
				hasForceOfflineFlag = false;
			}
			result = true;
		}
		return result;
	}

	protected final void initAppEventProxy() {
		final EventObserver eventObserver = new EventObserver() {

			// Per-observer timestamps: a hint shows when none has shown yet or the last is older
			// than 3000 ms, so events at 1000 and 2500 ms show one hint and a third at 4100 ms
			// shows another.
			private long lastShowHintOfDatabaseFull = 0L;
			private long lastShowHintOfAudioWaring = 0L;

			@Override
			public void onNotify(Object sender, int eventCode, Object... extras) {
				switch (eventCode) {
					case 70: // 存储空间不足
						// The timestamp is read and written inside the task posted with postToUI,
						// not in onNotify itself.
						new Task(0, (task, taskWhat, taskArgs) -> {
							long now = SystemClock.uptimeMillis();
							if (lastShowHintOfDatabaseFull == 0L || now - lastShowHintOfDatabaseFull > 3000L) {
								lastShowHintOfDatabaseFull = now;
								showImmersiveHintOnTop(R.string.app_no_space_left);
							}
						}).postToUI();
						break;
					case 81: // 音频设备警告
						new Task(0, (task, what, args) -> {
							long now = SystemClock.uptimeMillis();
							if (lastShowHintOfAudioWaring == 0L || now - lastShowHintOfAudioWaring > 3000L) {
								lastShowHintOfAudioWaring = now;
								ToastUtils.showText(LogicApplication.this, R.string.app_audio_waring);
							}
						}).postToUI();
						break;
				}
			}
		};
		// Registers this observer for event codes 70 and 81 only.
		EventProxy.addEventListener(eventObserver, 70, 81);
	}

	private void showImmersiveHintOnTop(int resId) {
		final Activity top = ActivityStack.getTop();
		showImmersiveHint(top, resId);
	}

	private void showImmersiveHint(Activity activity, int resId) {
		// Null or finishing activities are skipped, so no hint shows when the stack has no top
		// activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		ImmersiveHint.make(ImmersiveConfig.Type.Warning, activity, resId).show();
	}

	protected final void initAudioEngine() {
        AudioEngine.instance().initEngine(this);
        // The log level is changed only when AppConfig.isOnline() is false.
        if (!AppConfig.isOnline()) {
            TXLiveBase.setLogLevel(6);
        }
        // Each network-time result is forwarded to DuetNtpManager.
        TXLiveBase.setListener(new TXLiveBaseListener() {
            @Override
            public void onUpdateNetworkTime(int errCode, String errMsg) {
                DuetNtpManager.setUpdateNetworkTimeResult(errCode, errMsg);
            }
        });

        new Task(0, (task, taskWhat, taskArgs) -> DuetNtpManager.updateTimeNtp()).postToBackground(); // 在后台线程执行，不阻塞业务
	}

	public final void repostTrueTime() {
		final XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
		// Nothing is sent unless stored statistics exist and the subclass allows log reports.
		if (helper.hasTrueTimeStatistics() && shouldDoLogServerReport()) {
			final long trueTimeStatisticsRequestTime = helper.getTrueTimeStatisticsRequestTime();
			long trueTimeStatisticsOriginateTime = helper.getTrueTimeStatisticsOriginateTime();
			long trueTimeStatisticsRequestTimeElapsed = helper.getTrueTimeStatisticsRequestTimeElapsed();
			JSONObject jobInfo = new JSONObject();
			JsonUtils.putOpt(jobInfo, "requestTime", trueTimeStatisticsRequestTime);
			JsonUtils.putOpt(jobInfo, "originateTime", trueTimeStatisticsOriginateTime);
			JsonUtils.putOpt(jobInfo, "requestTimeElapsed", trueTimeStatisticsRequestTimeElapsed);
			// The three stored values go as JSON in the info parameter of a PUT with type ntp,
			// error code 240019 filtered and no loading indicator.
			new OwnRequest.OwnRequestBuilder(this, new OwnRequest.SimpleCallback() {
				@Override
				protected void onRequestSuccess(Object data) {
					// Only on success is the captured request time written back; the local is
					// final so the anonymous callback can capture it.
					HelperUtils.getHelperAppInstance().setTrueTimeStatistics(trueTimeStatisticsRequestTime);
				}
			})
					.interfaceName("/v2/api/logs")
					.httpMethodEnum(HttpMethodEnum.PUT)
					.param("type", "ntp")
					.param("info", jobInfo.toString())
                    .filterErrorCode(240019)
					.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
					.buildOwn()
					.enqueue();
		}
	}

	private void restartNTP() {
		DuetNtpManager.updateTimeNtp();
		initTrueTime();
		// After resyncing, repostTrueTime is scheduled to run 30000 ms later through the UI task
		// queue.
		new Task(0, (task, taskWhat, taskArgs) -> repostTrueTime()).postToUI(30000L);
	}

	private void reportLogAppBackgroundState(boolean backgroundState) {
		// The status parameter is 0 for background and 1 for foreground, and nothing is sent
		// unless the subclass allows log reports.
		if (shouldDoLogServerReport()) {
            new OwnRequest.OwnRequestBuilder(this, new OwnRequest.IgnoreCallback())
                    .interfaceName("/v3/api/online/status")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .filterErrorCode(240019)
                    .param("status", String.valueOf(backgroundState ? 0 : 1))
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue();
		}
	}

	// 请求App配置，初始化数据
	@Override
	protected void initRequestAppConfigData(boolean reRequest) {
		if (reRequest) {
		    // A re-request resets the flag to null, so hasPreConf reports pending until the new
		    // callback runs.
		    isCompletePreConf = null;
        }
		final AppConfigData appConfigData = new AppConfigData();
		appConfigData.init(this, new AppConfigData.IConfig() {
			@Override
			public void onInitFinish(boolean success) {
				XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
				// On success, log reporting is set up with initDns's result and the push heartbeat
				// takes the interval stored in the helper.
				if (success) {
					initLogReport(initDns());
					PushManager.setHeartbeatInterval(LogicApplication.this, helper.getPushBeatInterval());
				}
				// Skins and the download statistic helper are set up only on the first request,
				// not on re-requests.
				if (!reRequest) {
					appConfigData.asyncAppSkins(LogicApplication.this);

					AccompanyDownLoadStatisticHelper.ins().init();
				}

				repostTrueTime();
				// The flag is set last, after repostTrueTime has run, and it records success even
				// when the config failed as false rather than null.
				isCompletePreConf = success;
            }
		});
	}
	public final Boolean hasPreConf() {
	    return isCompletePreConf;
    }
	public final Boolean hasPreLoginHistory() {
	    return isCompletePreLoginHistory;
    }
	public final void reInitRequestAppConfigData() {
		initRequestAppConfigData(true);
	}
	public final void reInitRequestLoginHistory() {
	    initRequestLoginHistory(true);
    }

	protected final void initRequestLoginHistory() {
        // Calls the private overload with true, so like the re-init variant it clears the flag
        // before requesting.
        initRequestLoginHistory(true);
	}
	private void initRequestLoginHistory(boolean refetch) {
	    if (refetch) {
	        isCompletePreLoginHistory = null;
        }
        // The callback ignores its success argument and always sets the flag to true.
        new LoginHistoriesRequest().requestSyncServerLoginHistories(this, success -> isCompletePreLoginHistory = true);
    }

	public abstract boolean shouldDoLogServerReport();

	public abstract boolean onInitializationAfterPermission();

	private static class LogicAppStackListener implements ActivityStack.IStackListener, ActivityStack.AppBroughtToBackgroundListener {

        /**
         * Weak reference so the listener registered with ActivityStack does not keep the
         * application reachable; each callback returns early once it is cleared.
         */
        private final WeakReference<LogicApplication> ref;

        public LogicAppStackListener(LogicApplication app) {
            ref = new WeakReference<>(app);
        }

        @Override
        public void onNewActivityCreated(final Activity activity, final Bundle arg1) {
            final LogicApplication app = ref.get();
            if (app == null) {
                return;
            }
            // Runs on each new activity other than LogoActivity and BrowserActivity while the flag
            // is set; the boolean result is ignored.
            if (app.isNeedInitializationAfterPermission && !(activity instanceof LogoActivity) && !(activity instanceof BrowserActivity)) {
                app.onInitializationAfterPermission();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            final LogicApplication app = ref.get();
            if (app == null) {
                return;
            }
            // Runs on every resume while the application is reachable, before the guide-page early
            // return.
            DirectTransmissionManager.ins().justDoIt();

            if (activity instanceof RoomVideoGuideActivity) { // 指导页不做顶号与服务器维护检查
                return;
            }
            if (activity instanceof BaseActivity) {  // 顶号相关
                app.hasUserForceOffline((BaseActivity) activity);
            }
            // 服务器维护相关
            if (!(activity instanceof LogoActivity)) {
                // Every resumed activity other than LogoActivity and the guide page triggers a
                // maintenance check.
                ServerMaintainManager.getLoadManager().checkServerMaintain();
            }
        }

        @Override
        public void onAppToForeground() {
            // 在后台超过10分钟后回到前台，重新进行NTP对时
            XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
            long time = helper.getAppTimeOfToBackground();
            final LogicApplication app = ref.get();
            if (app == null) {
                return;
            }
            // A stored time of 0 or less skips the NTP check; otherwise setAppTimeOfToBackground()
            // is called and 11 minutes away (660000 ms > 600000) restarts NTP while 9 minutes does
            // not.
            if (time > 0) {
                helper.setAppTimeOfToBackground();
                if (System.currentTimeMillis() - time > 10 * 60 * 1000) {
                    app.restartNTP();
                }
            }
            // The foreground status is reported on each return, whether or not NTP restarted.
            app.reportLogAppBackgroundState(false);
        }

        @Override
        public void onAppToBackground() {
            final LogicApplication app = ref.get();
            // The background time is stored before the null check, so it is recorded even after
            // the application reference is cleared.
            HelperUtils.getHelperAppInstance().setAppTimeOfToBackground(System.currentTimeMillis());
            if (app == null) {
                return;
            }
            app.reportLogAppBackgroundState(true);
        }
    }

}
