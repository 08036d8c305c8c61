/*
 * Wraps the Tencent MTA statistics SDK behind one static switch, MTA_ENABLE. init(true) sets up
 * the SDK with the application context, channel, version, session timeout, crash capture and user
 * id, then starts the service. The static wrappers onResume, onPause, reportException and onEvent
 * forward to StatService only while the switch is on and a context is present. init is an instance
 * method, yet it changes the shared static flag, so it must run before any wrapper does anything.
 */
package com.pelnoren.chunk.analysis;

import android.content.Context;
import android.util.Log;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.party.PelnoRenApplication;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

public class MTAManager {
	/**
	 * Stays false until init(true) finds an application context, and every static wrapper checks
	 * it before calling the SDK.
	 */
	private static boolean MTA_ENABLE = false;
	
	public void init(boolean enable) {
		MTA_ENABLE = enable;
		if (MTA_ENABLE) {
			Context context = PelnoRenApplication.getContext();
	        // Without an application context the SDK cannot be set up, so the switch is turned
	        // back off and all wrappers stay no-ops.
	        if (context == null) {
	        	MTA_ENABLE = false;
	        	return;
	        }
	        
	        StatService.setContext(context);
	        StatConfig.setAppKey(context, "YOUR_MTA_APP_KEY");
	        StatConfig.setInstallChannel(context, AppConfig.appChannel());
	        StatConfig.setAppVersion(AppConfig.isOnline() ? "1.7.2" : "1.7.2.30");
	        // Session timeout is 3 * 60 * 1000 = 180000 ms, that is three minutes.
	        StatConfig.setSessionTimoutMillis(3 * 60 * 1000);    
	        StatConfig.setEnableConcurrentProcess(true);
	        
	        //开关
            StatConfig.setDebugEnable(false);//线上版本设置为false，关闭调试
            StatConfig.setNativeCrashDebugEnable(true);//监控NDK crash
            StatConfig.setAutoExceptionCaught(true);//自动捕获异常
            StatConfig.setAutoTrackAppsEvent(false);//关闭自动采集app列表事件
            StatConfig.setAutoTrackBackgroundEvent(false);//关闭自动采集后台切换事件
	        
	        //设置用户的ID
	        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
	        // A user who is not logged in is reported as "unknown". The id is set only here, so a
	        // later login does not change what was reported.
	        String customUserId = baseUserConfig.isLogin() ? baseUserConfig.getUserId() : "unknown";
	        StatConfig.setCustomUserId(context, customUserId);
	        
	        //启用crash上报
            StatCrashReporter statCrashReporter = StatCrashReporter.getStatCrashReporter(context);
            // When no reporter is returned, the two crash switches below are simply skipped.
            if (statCrashReporter != null) {
                statCrashReporter.setJavaCrashHandlerStatus(true);//启用java crash异常捕获开关
                statCrashReporter.setJniNativeCrashStatus(true);
            }

        	// A start failure is only logged. MTA_ENABLE stays true, so the wrappers keep calling
        	// StatService afterwards.
        	try {
				StatService.startStatService(context, "YOUR_MTA_APP_KEY", "3.4.7");//init MTA
			}catch (MtaSDkException e) {
				Log.e("MTA", "startStatService error:" + e.toString());
			}
	        
		}
	}
	
	public static void onResume(Context context) {
		// Both lifecycle wrappers do nothing for a null context or while the switch is off.
		if (context != null && MTA_ENABLE) {
			StatService.onResume(context);
		}
	}
	
	public static void onPause(Context context) {
		if (context != null && MTA_ENABLE) {
			StatService.onPause(context);
		}
	}
	
	/**
	 * Falls back to the application context instead of taking one from the caller.
	 */
	@Deprecated
	public static void reportException(Throwable exception) {
		reportException(PelnoRenApplication.getContext(), exception);
	}
	
	public static void reportException(Context context, Throwable exception) {
		if(context == null || exception == null || !MTA_ENABLE) { return; }
		StatService.reportException(context, exception);
	}

	/**
	 * Like the other wrappers, this call does nothing when init was never called, was called with
	 * false, or the application context is null.
	 */
	public static void onEvent(String eventId, String... paras) {
		Context context = PelnoRenApplication.getContext();
		if (context == null || !MTA_ENABLE) { return; }
		StatService.trackCustomEvent(context, eventId, paras);
	}
}
