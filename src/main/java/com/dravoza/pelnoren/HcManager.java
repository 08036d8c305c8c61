/*
 * Binds to a service in the com.dravoza.pelnoren package over AIDL and forwards version queries,
 * page launches and share requests through the binder it receives. reConnection asks to bind and
 * also queues a check on InnerHandler for 200 ms later. If the listener still has had no callback
 * when that check runs, the handler starts the agent activity and, 100 ms after a successful
 * start, binds once more without another check. mHcOpener and mConnectListener are shared between
 * callers, the connection callbacks and the handler, and the connection paths lock the manager
 * while touching them. Remote methods check mHcOpener first; most return -1 when unbound and 0
 * when the remote call throws.
 */
package com.dravoza.pelnoren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dravoza.pelnoren.open.sdk.IHcResult;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The manager is its own ServiceConnection, so the same instance passed to bindService in
 * reConnection is the one destroy passes to unbindService.
 */
class HcManager implements ServiceConnection {
	
	/**
	 * Binder proxy: set by onServiceConnected and cleared by onServiceDisconnected and destroy.
	 * Every remote method reads it first to decide whether it is bound.
	 */
	private IHcOpen mHcOpener;
	/**
	 * Listener of the current connection attempt. Handler messages carry their own listener and
	 * act only while it is still this field, so replacing or clearing it makes queued messages do
	 * nothing.
	 */
	private HcConnectListener mConnectListener;
	
	/**
	 * One-way switch with no reset. It only controls printing stack traces and rethrowing the
	 * remote permission-denied message.
	 */
	private boolean isDebuggable = false;
	void setDebuggable(){
		this.isDebuggable = true;
	}
	
	
	/**
	 * The counter records how many callbacks the base methods have delivered; canCallback is true
	 * only while it is still zero.
	 */
	static abstract class HcConnectListener{
		private final AtomicInteger mCallbackCount;
		
		HcConnectListener(){
			mCallbackCount = new AtomicInteger(0);
		}
		
		/**
		 * Read by the handler when a delayed message fires. A null return stops that step of the
		 * retry.
		 */
		public abstract Context requestContext();
		
		/**
		 * Subclasses that override this without calling super leave the counter at zero, so
		 * canCallback keeps allowing further callbacks.
		 */
		protected void onConnected() {
			mCallbackCount.incrementAndGet();
		}
		protected void onDisconnected() {
			mCallbackCount.incrementAndGet();
		}
		
		boolean canCallback(){
			return mCallbackCount.get() == 0;
		}
	}
	
    /**
     * The handler is built with the no-argument Handler constructor, so the manager must be
     * created on a thread that has a Looper, and messages run on that thread.
     */
    private final InnerHandler mInnerHandler;
	/**
	 * The context is not kept; every method that needs one takes it as a parameter.
	 */
	HcManager(Context context){
		mInnerHandler = new InnerHandler(this);
	}
	
	/**
	 * Public entry point; it always schedules the delayed check.
	 */
	protected int reConnection(Context context, HcConnectListener listener){
		return reConnection(context, listener, true);
	}
	
	/**
	 * Returns 1 when a bind was requested and a check queued, 2 when no single matching service
	 * resolves, and 0 on an exception. It also returns 0 when isNeedCheck is false, even though
	 * bindService was called; the handler's retry ignores the result.
	 */
	private int reConnection(Context context, HcConnectListener listener, boolean isNeedCheck){
		int ret = 0;
		synchronized(this){
			// Replacing the listener makes messages still queued for the previous listener stale.
			if(mConnectListener != listener){
				mConnectListener = listener;
			}
			
			try {
				Intent intent = getIntentOfHCService(context);
				if(intent != null){
					// The boolean from bindService is ignored. The outcome shows up either through
					// onServiceConnected or through the delayed check.
					context.bindService(intent, this, Context.BIND_AUTO_CREATE);
					
					if(isNeedCheck){
						//如果需要检测结果，则延时检测结果，如果拿到结果了，再进行一些数据判断，如果没有结果，不判断
						Message msg = mInnerHandler.obtainMessage(InnerHandler.MSG_TAG_CHECK, listener);
						// The 200 ms delay gives onServiceConnected time to arrive. If it has
						// arrived, the listener's counter is non-zero and the check does nothing.
						mInnerHandler.sendMessageDelayed(msg, 200);
						ret = 1;
					}
				}else{
					ret = 2;
				} 
			}catch (Exception e) {
				ret = 0;
				if(isDebuggable && e != null){
					e.printStackTrace();
				}
				// Unbinds and drops the binder so a failed attempt does not leave a half-made
				// connection behind.
				destroy(context);
			}
		}
		
		return ret;
	}
	
	/**
	 * Service lookup goes through getExplicitIntent with isService true, so exactly one service
	 * must answer the action.
	 */
	protected static Intent getIntentOfHCService(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.dravoza.pelnoren.service_v1.0");
		return getExplicitIntent(context, intent, true);
	}

	/**
	 * Activity lookup for the agent; any number of matches is allowed as long as one belongs to
	 * the package.
	 */
	protected static Intent getIntentOfHCAgent(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.dravoza.pelnoren.agent_v1.0");
		return getExplicitIntent(context, intent, false);
	}
	
	/**
	 * Tries the LAUNCHER category first. If that finds nothing, DEFAULT is added to the same
	 * intent, so the second query carries both categories.
	 */
	protected static Intent getIntentOfHCLauncher(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		Intent returnIntent = getExplicitIntent(context, intent, false);
		if(returnIntent == null){
			intent.addCategory("android.intent.category.DEFAULT");
			returnIntent = getExplicitIntent(context, intent, false);
		}
		return returnIntent;
	}

	/**
	 * Turns an implicit intent into an explicit one aimed only at the com.dravoza.pelnoren
	 * package; returns null if no such component is found.
	 */
	private static Intent getExplicitIntent(Context context, Intent implicitIntent, boolean isService) {
		Intent returnIntent = null;
		// Retrieve all services or activities that can match the given intent
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = null;
		// Services and activities are looked up separately, and each ResolveInfo fills in only the
		// matching serviceInfo or activityInfo, read in the loop below.
		if(isService){
			resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		}else{
			resolveInfo = pm.queryIntentActivities(implicitIntent, 0);
		}
		
		// Services must match exactly once, activities at least once
		if (resolveInfo == null || (isService && resolveInfo.size() != 1) || (!isService && resolveInfo.size() == 0) ) {
			return returnIntent;
		}
		// Get component info and create ComponentName
		String packageName = null;
		String className = null;
		ComponentName component = null;
		
		// For a service the list size is already 1, so the loop checks a single entry. For
		// activities it scans until a package match is found.
		for(ResolveInfo info : resolveInfo){
			if(isService){
				packageName = info.serviceInfo.packageName;
			}else{
				packageName = info.activityInfo.packageName;
			}
			
			if(isService){
				className = info.serviceInfo.name;
			}else{
				className = info.activityInfo.name;
			}
			
			// Among the matches, only a component from com.dravoza.pelnoren is accepted; the first
			// such match wins.
			if(packageName.equals("com.dravoza.pelnoren")){
				component = new ComponentName(packageName, className);
				break;
			}
		}
		// Create a new intent. Use the old one for extras and such reuse
		if(component == null){
			return returnIntent;
		}
		
		// The copy keeps the action and categories of the query intent and only gains the explicit
		// component.
		returnIntent = new Intent(implicitIntent);
		// Set the component to be explicit
		returnIntent.setComponent(component);
		
		return returnIntent;
	}
	
	/**
	 * Returns false when no agent activity resolves, when context is null, or when startActivity
	 * throws. Any exception is swallowed without printing.
	 */
	private boolean tryHc(Context context){
		boolean isSuccess = false;
		if(context != null){
			Intent intent = getIntentOfHCAgent(context);
			if(intent != null){
				try {
					// NEW_TASK lets the start work from a non-Activity context. setFlags replaces
					// any flags already on the intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					isSuccess = true;
				}catch (Exception e) {
					isSuccess = false;
				}
			}
		}
		
		return isSuccess;
	}
	
	
	/**
	 * Runs on the main thread. It stores the proxy and tells the listener only if no callback has
	 * been delivered yet.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized(this){
			if(service != null){
				mHcOpener = IHcOpen.Stub.asInterface(service);
			}else{
				mHcOpener = null;
			}
			
			if(mConnectListener != null){
				if(mConnectListener.canCallback()){
					mConnectListener.onConnected();
				}
			}
		}
	}

	/**
	 * Clears the listener after notifying it, so later handler messages for that listener no
	 * longer match and are dropped.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized(this){
			mHcOpener = null;
			if(mConnectListener != null){
				if(mConnectListener.canCallback()){
					mConnectListener.onDisconnected();
				}
				
				mConnectListener = null;
			}
		}
	}
	
	/**
	 * Reads the field without locking; the answer may change right after it returns.
	 */
	boolean hasConnection(){
		return mHcOpener != null;
	}
	
	/**
	 * Returns 0 when not bound, -1 when the remote call throws, and otherwise the remote value.
	 * This is the reverse of the action methods, which use -1 for unbound and 0 for a failure.
	 */
	public int getVersion(String appPackageName){
		int version = 0;
		
		if(mHcOpener != null){
			try {
				version = mHcOpener.getHcVersion(appPackageName);
			}catch (Exception e) {
				version = -1;
				if(e != null && isDebuggable){
					// When debuggable, a denied-permission message from the remote side is
					// rethrown as HcIllegalAccessException so the caller sees it instead of a
					// stack trace. An exception with no message is only printed.
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
		}
		
		return version;
	}
	
	/**
	 * Returns an empty string when not bound and null when the remote call throws. Callers must
	 * handle both values.
	 */
	String getVersionName(String appPackageName){
		String versionName = "";
		
		if(mHcOpener != null){
			try {
				versionName = mHcOpener.getHcVersionName(appPackageName);
			}catch (Exception e) {
				versionName = null;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
		}
		
		return versionName;
	}
	
	/**
	 * Unbinding a connection that was never bound throws with a "Service not registered" message.
	 * That case is left out of debug output; other failures are printed only when debuggable. The
	 * listener is not cleared here.
	 */
	void destroy(Context context){
		try{
			if(context != null){
				context.unbindService(this);
			}
			
			if(mHcOpener != null){
				mHcOpener = null;
			}
		}catch (Exception e) {
			// Prints when the message is null or lacks the phrase. For example, an
			// IllegalArgumentException saying "Service not registered: ..." is not printed.
			if(isDebuggable && (e != null) && (e.getMessage() == null || e.getMessage().indexOf("Service not registered") == -1) ){
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Argument checks run only while bound. An unbound call with an empty userNumber returns -1
     * without throwing.
     */
    int showUserHomeActivity(String appPackageName, String userNumber){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(TextUtils.isEmpty(userNumber)){
    			throw new IllegalArgumentException("the parameter named userId is empty");
    		}
    		
    		try {
    			// Passing null sends no result callback to the remote side.
    			ret = mHcOpener.showUserHomeActivity(appPackageName, userNumber, null);
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * The listener is checked only after the connection check. So an unbound call with a null
     * listener returns -1 and does not throw.
     */
    int showUserHomeActivity(String appPackageName, String userNumber, IHcResult listener){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(TextUtils.isEmpty(userNumber)){
    			throw new IllegalArgumentException("the parameter named userId is empty");
    		}
    		
    		if(listener == null){
    			throw new NullPointerException("the parameter named listener is null");
    		}
    		
    		try {
    			// The IHcResult is wrapped in a local IHcOpenResult.Stub, and the remote side
    			// calls back through it. Such incoming binder calls run on a binder thread, not
    			// the caller's thread.
    			ret = mHcOpener.showUserHomeActivity(appPackageName, userNumber, new IHcOpenResult.Stub(){

					@Override
					public void onSuccess() throws RemoteException {
						if(listener != null){
							listener.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) throws RemoteException {
						if(listener != null){
							listener.onError(errorCode, errorMessage);
						}
					}
    				
    			});
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * Same return codes as showUserHomeActivity: -1 unbound, 0 on remote failure, otherwise the
     * remote result.
     */
    int showBeatActivity(String appPackageName, String beatId){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(TextUtils.isEmpty(beatId)){
    			throw new IllegalArgumentException("the parameter named beatId is empty");
    		}
    		
    		try {
    			ret = mHcOpener.showBeatActivity(appPackageName, beatId, null);
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * Same flow as the listener form of showUserHomeActivity, with beatId as the only validated
     * argument before the listener check.
     */
    int showBeatActivity(String appPackageName, String beatId, IHcResult listener){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(TextUtils.isEmpty(beatId)){
    			throw new IllegalArgumentException("the parameter named beatId is empty");
    		}
    		
    		if(listener == null){
    			throw new NullPointerException("the parameter named listener is null");
    		}
    		
    		try {
    			ret = mHcOpener.showBeatActivity(appPackageName, beatId, new IHcOpenResult.Stub(){

					@Override
					public void onSuccess() throws RemoteException {
						if(listener != null){
							listener.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) throws RemoteException {
						if(listener != null){
							listener.onError(errorCode, errorMessage);
						}
					}
    				
    			});
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    int sharePartyRoom(String appPackageName, String roomUrl, String roomName, Long roomNumber, String roomCoverImageUrl, String defaultShareContent){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(!URLUtil.isNetworkUrl(roomUrl)){
    			throw new IllegalArgumentException("the parameter named roomUrl is not valid url");
    		}
    		if(TextUtils.isEmpty(roomName)){
    			throw new IllegalArgumentException("the parameter named roomName is empty");
    		}
    		if(roomNumber == null ||  roomNumber < 0){
    			throw new IllegalArgumentException("the parameter named roomNumber is null or has valid value");
    		}
    		
    		// The cover URL is optional; null or "" skips the URL check and is forwarded as given.
    		if(!TextUtils.isEmpty(roomCoverImageUrl)){
    			if(!URLUtil.isNetworkUrl(roomCoverImageUrl)){
    				throw new IllegalArgumentException("the parameter named roomCoverImageUrl is not valid url");
    			}
    		}
    		
    		try {
    			// defaultShareContent is forwarded without any check and may be null.
    			ret = mHcOpener.sharePartyRoom(appPackageName, roomUrl, roomName, roomNumber, roomCoverImageUrl, defaultShareContent, null);
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * The listener check comes after all field checks, so a bad roomUrl is reported ahead of a
     * null listener.
     */
    int sharePartyRoom(String appPackageName, String roomUrl, String roomName, Long roomNumber, String roomCoverImageUrl, String defaultShareContent, IHcResult listener){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(!URLUtil.isNetworkUrl(roomUrl)){
    			throw new IllegalArgumentException("the parameter named roomUrl is not valid url");
    		}
    		if(TextUtils.isEmpty(roomName)){
    			throw new IllegalArgumentException("the parameter named roomName is empty");
    		}
    		if(roomNumber == null ||  roomNumber < 0){
    			throw new IllegalArgumentException("the parameter named roomNumber is null or has valid value");
    		}
    		
    		if(!TextUtils.isEmpty(roomCoverImageUrl)){
    			if(!URLUtil.isNetworkUrl(roomCoverImageUrl)){
    				throw new IllegalArgumentException("the parameter named roomCoverImageUrl is not valid url");
    			}
    		}
    		
    		if(listener == null){
    			throw new NullPointerException("the parameter named listener is null");
    		}
    		
    		try {
    			ret = mHcOpener.sharePartyRoom(appPackageName, roomUrl, roomName, roomNumber, roomCoverImageUrl, defaultShareContent, new IHcOpenResult.Stub(){

					@Override
					public void onSuccess() throws RemoteException {
						if(listener != null){
							listener.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) throws RemoteException {
						if(listener != null){
							listener.onError(errorCode, errorMessage);
						}
					}
    				
    			});
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * Like sharePartyRoom without a room number: linkUrl must be http or https, linkName must be
     * non-empty, and a cover URL is checked only if present.
     */
    int sharePartyLink(String appPackageName, String linkUrl, String linkName, String linkCoverImageUrl, String defaultShareContent){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(!URLUtil.isNetworkUrl(linkUrl)){
    			throw new IllegalArgumentException("the parameter named linkUrl is not valid url");
    		}
    		if(TextUtils.isEmpty(linkName)){
    			throw new IllegalArgumentException("the parameter named linkName is empty");
    		}
    		
    		if(!TextUtils.isEmpty(linkCoverImageUrl)){
    			if(!URLUtil.isNetworkUrl(linkCoverImageUrl)){
    				throw new IllegalArgumentException("the parameter named linkCoverImageUrl is not valid url");
    			}
    		}
    		
    		try {
    			ret = mHcOpener.sharePartyLink(appPackageName, linkUrl, linkName, linkCoverImageUrl, defaultShareContent, null);
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * Listener variant; the null-listener check again follows the field checks.
     */
    int sharePartyLink(String appPackageName, String linkUrl, String linkName, String linkCoverImageUrl, String defaultShareContent, IHcResult listener){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(!URLUtil.isNetworkUrl(linkUrl)){
    			throw new IllegalArgumentException("the parameter named linkUrl is not valid url");
    		}
    		if(TextUtils.isEmpty(linkName)){
    			throw new IllegalArgumentException("the parameter named linkName is empty");
    		}
    		
    		if(!TextUtils.isEmpty(linkCoverImageUrl)){
    			if(!URLUtil.isNetworkUrl(linkCoverImageUrl)){
    				throw new IllegalArgumentException("the parameter named linkCoverImageUrl is not valid url");
    			}
    		}
    		
    		if(listener == null){
    			throw new NullPointerException("the parameter named listener is null");
    		}
    		
    		try {
    			ret = mHcOpener.sharePartyLink(appPackageName, linkUrl, linkName, linkCoverImageUrl, defaultShareContent, new IHcOpenResult.Stub(){

					@Override
					public void onSuccess() throws RemoteException {
						if(listener != null){
							listener.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) throws RemoteException {
						if(listener != null){
							listener.onError(errorCode, errorMessage);
						}
					}
    				
    			});
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * Adds a non-empty userName check after worksName. The cover URL stays optional, as in the
     * other share methods.
     */
    int sharePartyWorks(String appPackageName, String worksUrl, String worksName, String userName, String worksCoverImageUrl, String defaultShareContent){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(!URLUtil.isNetworkUrl(worksUrl)){
    			throw new IllegalArgumentException("the parameter named worksUrl is not valid url");
    		}
    		if(TextUtils.isEmpty(worksName)){
    			throw new IllegalArgumentException("the parameter named worksName is empty");
    		}
    		if(TextUtils.isEmpty(userName)){
    			throw new IllegalArgumentException("the parameter named userName is empty");
    		}
    		
    		if(!TextUtils.isEmpty(worksCoverImageUrl)){
    			if(!URLUtil.isNetworkUrl(worksCoverImageUrl)){
    				throw new IllegalArgumentException("the parameter named worksCoverImageUrl is not valid url");
    			}
    		}
    		
    		try {
    			ret = mHcOpener.sharePartyWorks(appPackageName, worksUrl, worksName, userName, worksCoverImageUrl, defaultShareContent, null);
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
    /**
     * Listener variant of sharePartyWorks; it wraps the listener exactly like the other callback
     * methods.
     */
    int sharePartyWorks(String appPackageName, String worksUrl, String worksName, String userName, String worksCoverImageUrl, String defaultShareContent, IHcResult listener){
    	int ret = -1;
    	
    	if(mHcOpener != null){
    		//check other parameter
    		if(!URLUtil.isNetworkUrl(worksUrl)){
    			throw new IllegalArgumentException("the parameter named worksUrl is not valid url");
    		}
    		if(TextUtils.isEmpty(worksName)){
    			throw new IllegalArgumentException("the parameter named worksName is empty");
    		}
    		if(TextUtils.isEmpty(userName)){
    			throw new IllegalArgumentException("the parameter named userName is empty");
    		}
    		
    		if(!TextUtils.isEmpty(worksCoverImageUrl)){
    			if(!URLUtil.isNetworkUrl(worksCoverImageUrl)){
    				throw new IllegalArgumentException("the parameter named worksCoverImageUrl is not valid url");
    			}
    		}
    		
    		if(listener == null){
    			throw new NullPointerException("the parameter named listener is null");
    		}
    		
    		try {
    			ret = mHcOpener.sharePartyWorks(appPackageName, worksUrl, worksName, userName, worksCoverImageUrl, defaultShareContent, new IHcOpenResult.Stub(){

					@Override
					public void onSuccess() throws RemoteException {
						if(listener != null){
							listener.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) throws RemoteException {
						if(listener != null){
							listener.onError(errorCode, errorMessage);
						}
					}
    				
    			});
    		}catch (Exception e) {
    			ret = 0;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
    }
    
	/**
	 * Return codes differ from the other actions: 0 when unbound and -1 when the remote call
	 * throws. There is no argument validation, and a null listener is allowed because each
	 * callback checks it.
	 */
	public int showFunNotSupport(String appPackageName, final IHcResult listener) {
		int ret = 0;
		
		if(mHcOpener != null){
    		try {
    			ret = mHcOpener.showFunNotSupport(appPackageName, new IHcOpenResult.Stub(){

					@Override
					public void onSuccess() throws RemoteException {
						if(listener != null){
							listener.onSuccess();
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) throws RemoteException {
						if(listener != null){
							listener.onError(errorCode, errorMessage);
						}
					}
    				
    			});
    		}catch (Exception e) {
    			ret = -1;
				if(e != null && isDebuggable){
					if(e.getMessage() != null && e.getMessage().startsWith("sorry,app has not right to call pelnoren sdk")){
						throw new HcIllegalAccessException(e.getMessage());
					}
					
					e.printStackTrace();
				}
			}
    	}
    	
    	return ret;
	}
	
	
	
	
	//handler
	static class InnerHandler  extends Handler{
	    /**
	     * MSG_TAG_CHECK runs the post-bind check, and MSG_TAG_RE_CON runs the bind retry after the
	     * agent has been started.
	     */
	    public static final int MSG_TAG_CHECK = 1024;//检测启动结果
	    public static final int MSG_TAG_RE_CON = 2048;//重试连接
		
	    /**
	     * Holding the manager weakly means queued messages do not keep it alive. Once it is
	     * collected, they are dropped.
	     */
	    WeakReference<HcManager> mOut = null;
	    InnerHandler(HcManager out){
	    	mOut = new WeakReference<HcManager>(out);
	    }
	    
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				HcManager out = mOut.get();
				if(out != null){
					// Locks the same monitor as reConnection and the ServiceConnection callbacks,
					// so the listener checks and updates do not interleave with them.
					synchronized(out){
						HcConnectListener listener = null;
						switch (msg.what) {
							case MSG_TAG_CHECK:
								if(msg.obj instanceof HcConnectListener){
									listener = (HcConnectListener)msg.obj;
									// Acts only if this message's listener is still the current
									// one and has received no callback. Otherwise the connection
									// already succeeded, failed, or was replaced.
									if(out.mConnectListener == listener  && listener.canCallback()){
										//如果没有连接上服务，则尝试启动
										Context context = listener.requestContext();
										if(context != null){
											//尝试启动
											boolean isStartSuccess = out.tryHc(context);
											//如果启动成功，则延时一定时间进行重试
											if(isStartSuccess){
												Message reConMsg = obtainMessage(MSG_TAG_RE_CON, listener);
												// The 100 ms wait gives the agent time to start
												// before the retry binds again.
												sendMessageDelayed(reConMsg, 100);
											}else{
												//如果启动失败，则返回连接失败 
												if(out.mConnectListener == listener  && listener.canCallback()){
													// Reports failure through onDisconnected. The base
													// method bumps the counter, so any later message for
													// this listener does nothing.
													out.mConnectListener.onDisconnected();
												}
											}
										}
									}
								}
								break;
							case MSG_TAG_RE_CON:
								if(msg.obj instanceof HcConnectListener){
									listener = (HcConnectListener)msg.obj;
									
									// The context is requested before the current-listener and
									// callback checks, so requestContext runs even for stale
									// messages.
									Context context = listener.requestContext();
									if(context != null && out.mConnectListener == listener  && listener.canCallback()){
										// Passes false, so this retry queues no further check. The
										// chain ends after one agent start and one extra bind.
										out.reConnection(context, listener, false);
									}
								}
								
								break;
							default:
								break;
						}
					}
				}
			}
		}
	}
}
