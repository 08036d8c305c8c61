/*
 * Wraps the TalkingData TCAgent behind a static switch set by init. init(true) turns off SDK
 * logging, starts the SDK with the application context and channel, and disables its
 * uncaught-exception reporting. onResume and onPause then mark page start and end, using the
 * context's class name as the page name.
 */
package com.pelnoren.chunk.analysis;

import android.content.Context;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.party.PelnoRenApplication;
import com.tendcloud.tenddata.TCAgent;

public class TalkingDataManager {
	private static boolean TALKING_DATA_ENABLE = false;
	
	public final void init(boolean enable) {
		TALKING_DATA_ENABLE = enable;
		if (TALKING_DATA_ENABLE) {
			TCAgent.LOG_ON = false;
			TCAgent.init(PelnoRenApplication.getContext(), "YOUR_TALKINGDATA_APP_ID", AppConfig.appChannel());
			TCAgent.setReportUncaughtExceptions(false);
		}
	}
	
	public static void onResume(Context context) {
		if (TALKING_DATA_ENABLE && context != null) {
			TCAgent.onPageStart(context, context.getClass().getName()); 
		}
	}
	
	public static void onPause(Context context) {
		if (TALKING_DATA_ENABLE && context != null) {
			TCAgent.onPageEnd(context, context.getClass().getName()); 
		}
	}
}
