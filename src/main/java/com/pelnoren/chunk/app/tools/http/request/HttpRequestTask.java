/*
 * Sends one HTTP request described by an HttpRequestBuilder and turns the outcome into calls on
 * that builder's listeners. execute builds the request and registers the builder's key in
 * HttpRequestUtils' shared queue, so an identical request already in flight is refused. It then
 * hands the request to HttpClientEx, tagged with that key, with the inner handler receiving
 * callbacks. The handler records timing, parses the body through HttpResponseEx and maps each
 * result kind to a listener code, toast, dialog, token update or session clear. onFinish and
 * onCancel drop the key again.
 */
package com.pelnoren.chunk.app.tools.http.request;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheToken;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheTokenDao;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.http.HttpException;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.http.response.HttpResponseEx;
import com.pelnoren.chunk.app.tools.http.response.HttpResponseResult;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.handler.AsyncHttpResponseHandler;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class HttpRequestTask {

	/**
	 * Read by the handler on every callback; its listeners, flags and paramMap steer all outcomes,
	 * and the retry path edits paramMap and httpRequestLoadingEnum in place.
	 */
	private HttpRequestBuilder builder;
	/**
	 * Replaced with a rebuilt request when the timestamp retry fires.
	 */
	private HttpUriRequest httpUriRequest;
	/**
	 * Kept so the retry can rebuild the request with the same builder logic.
	 */
	private HttpRequestEx httpRequestEx;
	/**
	 * Set once the timestamp retry has been sent, so a second timestamp error goes down the normal
	 * error path instead of resending again.
	 */
	private boolean timeRetried;

	public HttpRequestTask(HttpRequestBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Codes passed to the failed listener here are 2 when no request could be built, 3 when the
	 * network is unreachable, 1 for any other build exception, 5 when the key could not be queued
	 * and -100 when sending throws. A null builder does nothing.
	 */
	public void execute(Void... params) {
		httpRequestEx = new HttpRequestEx();
		if(builder != null) {
			try {
				this.httpUriRequest = httpRequestEx.makeHttpUriRequest(builder);
				if(this.httpUriRequest == null) {
					if(builder.httpRequestFailedListener != null) {
						builder.httpRequestFailedListener.onError(2,"");
					}
					return;
				}
			} catch (Exception e) {
				// Only an unreachable-network HttpException gets its own code and toast; every
				// other exception falls through to code 1.
				if(e instanceof HttpException) {
					if(((HttpException) e).getHttpExceptionEnum() != null && ((HttpException) e).getHttpExceptionEnum() == HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE) {
						if(builder.httpRequestFailedListener != null) {
							builder.httpRequestFailedListener.onError(3,"");
						}
						if(builder.isShowToast)
							shotToast(R.string.http_network_none);
						return;
					}
				}
				if(builder.httpRequestFailedListener != null) {
					builder.httpRequestFailedListener.onError(1,"");
				}
				return;
			}
			try {
				// Refused when the key is empty, the same key is already queued, or the 64-entry
				// queue is full; then nothing is sent and the handler is never started.
				if(!HttpRequestUtils.addToBlockingQueue(builder)){
					if(builder.httpRequestFailedListener != null) {
						builder.httpRequestFailedListener.onError(5,"");
					}
				}else {
					if(builder.httpRequestStartListener != null) {
						builder.httpRequestStartListener.onRequestStart();
					}
					// The queued key doubles as the request tag, which is what cancelRequestTask
					// later passes to cancelRequest.
					HttpClientEx.getHttpClient().execute(builder.context, HttpRequestUtils.getFromBlockingQueue(builder),httpUriRequest, asyncHttpResponseHandler);
				}
			} catch (Exception e) {
				// The key may already be queued at this point, so it is removed here; otherwise
				// every later identical request would be refused with code 5.
				finishHttpRequest();
				if (builder.httpRequestFailedListener != null) {
					builder.httpRequestFailedListener.onError(-100,"");
				}
				return;
			}
		}
	}

	final AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			// startTime feeds the durations in onSuccess and onFailure. The loading dialog is
			// shown only in the default loading mode and for a live Activity; the retry path
			// switches the mode to none so a resend opens no second dialog.
			if(builder != null && builder.context != null && !builder.isOffline) {
				builder.startTime = System.currentTimeMillis();//请求开始网络时间
				if(builder.context instanceof Activity && !((Activity)builder.context).isFinishing()) {
					if(builder.httpRequestLoadingEnum == HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT) {
						DialogHint.makeLoadingDialog((Activity)builder.context).show();
					}
				}
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(null == builder) {
				return;
			}
			if(builder.isOffline) {
				return;
			}

			// Bit 2 of the flags enables the per-interface record with byte sizes, bit 1 the plain
			// duration record; flags 3 enables both and flags 0 skips timing entirely.
			int statisticsModeFlags = HttpRequestStatistician.$().getModeFlags();
			if((statisticsModeFlags & 3) > 0) {
				long endTime = System.currentTimeMillis();//请求完成网络时间
				long startTime = builder.startTime;//请求开始网络时间
				long duringTime = endTime - startTime;
				if((statisticsModeFlags & 2) > 0) {
					HashMap<String, String> paramsHashMap = builder.paramMap;
					StringBuilder paramsBuilder = new StringBuilder();
					if (paramsHashMap != null) {
						Set<String> keys = paramsHashMap.keySet();
						for(String key : keys) {
							paramsBuilder.append(key);
							paramsBuilder.append("=");
							paramsBuilder.append(paramsHashMap.get(key));
						}
					}
					long responseBytes = (responseBody == null ? 0L : responseBody.length);
					// Request size is estimated from the concatenated key=value text of paramMap,
					// not from the encoded request.
					long requestBytes = paramsBuilder.toString().getBytes().length;

					HttpRequestStatistician.$().recordMTASucceedRequest(builder.context, builder.interfaceName, statusCode, requestBytes, responseBytes, duringTime);
				}

				if((statisticsModeFlags & 1) > 0) {
					HttpRequestStatistician.$().recordOwnSucceedRequest(duringTime);
				}
			}

			// A null success body is read as an empty body.
			InputStream inputStream = new ByteArrayInputStream(responseBody == null ? new byte[0] : responseBody);
			// Result kinds map to listener codes: 101 for a normal result without data, 102 for
			// login or token problems, -100 for unknown or unmatched kinds, and the server errno
			// for ordinary errors.
			HttpResponseResult httpResponseResult = HttpResponseEx.getHttpResponse().httpResponseProcess(inputStream);
			if(httpResponseResult.getHttpResponseEnum() != null) {
				switch(httpResponseResult.getHttpResponseEnum()) {
				case HTTP_RESPONSE_NORMAL:
					// A builder-supplied token callback takes the new token instead of the global
					// UserToken store.
					if(!TextUtils.isEmpty(httpResponseResult.getAuthorizeToken())) {
						if(builder.authorizeToken == null) {
							UserToken.update(httpResponseResult.getAuthorizeToken());
						}else {
							builder.authorizeToken.onAuthorizeToken(httpResponseResult.getAuthorizeToken());
						}
					}
					JSONObject jsonData = httpResponseResult.getData();
	
					String localCacheToken =JsonUtils.getString(jsonData, "localCacheToken", "");
					// The cache token is saved only when the response carries one and caching is
					// enabled; it is keyed by method name plus interface name, e.g. method name M
					// and interface "list" give "Mlist".
					if(!TextUtils.isEmpty(localCacheToken) && builder.context!=null && 
							(builder.httpCacheEnum == HttpCacheEnum.ENABLE_INVALID 
							|| builder.httpCacheEnum == HttpCacheEnum.ENABLE_VALID)) {
						String methodName = builder.httpMethodEnum.getName()+builder.interfaceName;
						LocalCacheTokenDao tokenDao = new LocalCacheTokenDao(builder.context);
						tokenDao.update(LocalCacheToken.class, new LocalCacheToken(methodName,localCacheToken));
					}
					if(jsonData != null) {
						// Both success listeners may be set and both are called, the second also
						// receiving the server time.
						if(builder.httpRequestSuccessListener != null) {
							builder.httpRequestSuccessListener.onResponseSucess(jsonData);
						}
						if(builder.httpRequestSuccessWithSerListener != null){
							builder.httpRequestSuccessWithSerListener.onResponseSucess(jsonData,httpResponseResult.getSerTime());
						}
					}else {
						if(builder.httpRequestFailedListener != null) {
							builder.httpRequestFailedListener.onError(101,"");
						}
						return;
					}
					break;
				case HTTP_RESPONSE_NEED_LOGIN:
					// Both login cases clear stored user data without opening any screen, then
					// report 102.
					if(builder != null && !builder.isOffline) {
						if(builder.context != null) {
							onProcessAuthorizeTokenInvalid(builder.context.getString(R.string.error_http_login_invaild));
						}
						if(builder.httpRequestFailedListener != null) {
							builder.httpRequestFailedListener.onError(102,"");
						}
					}
					break;
				case HTTP_RESPONSE_TOKEN_INVALID:
					if(builder != null && !builder.isOffline) {
						if(builder.context != null) {
							onProcessAuthorizeTokenInvalid(builder.context.getString(R.string.error_http_login_user_not_exist));
						}
						if(builder.httpRequestFailedListener != null) {
							builder.httpRequestFailedListener.onError(102,"");
						}
					}
					break;
				case HTTP_RESPONSE_SERVER_UNAVAILABLE:
				case HTTP_RESPONSE_CLIENT_NEED_UPGRADE:
					// These kinds only show the server message in a warning dialog; no listener is
					// called.
					if(builder != null && builder.context != null && !TextUtils.isEmpty(httpResponseResult.getErrmsg()))
						DialogUtil.showWarningDlg(builder.context, httpResponseResult.getErrmsg());
					break;
				case HTTP_VISITORS_NOT_PERMISSION:
					if(builder != null  && !builder.isOffline && builder.context != null) {
						onProcessAuthorizeTokenInvalid100005("Authorize Token Invalid");
					}
					break;
				case HTTP_RESPONSE_ERROR:
					if(builder != null && !builder.isOffline) {
						String errMsg = httpResponseResult.getErrmsg();
						long errno = httpResponseResult.getErrno();
						// 100005 takes the visitor path (clear data, maybe open login) and returns
						// without notifying the failed listener. Otherwise a single retry fires
						// for errno 100001, or for 100003 with that exact message.
						if(errno == 100005){
							onProcessAuthorizeTokenInvalid100005("Authorize Token Invalid");
							return;
						}else if(!timeRetried && (errno == 100001 || (errno==100003 && TextUtils.equals(errMsg,"_time号格式错误！")))) {
							// Resend the request once with a freshly generated timestamp and signature
							timeRetried = true;
							// The key excludes _time and _sign, so the tag read here before the
							// key is removed still matches the resent request.
							String requestTag = HttpRequestUtils.getFromBlockingQueue(builder);
							try {
								HttpRequestUtils.removeFromBlockingQueue(builder);
								if(builder.paramMap.containsKey("_time")){
									builder.paramMap.remove("_time");
								}
								if (builder.paramMap.containsKey("_sign")) {
									builder.paramMap.remove("_sign");
								}
								httpUriRequest = httpRequestEx.makeHttpUriRequest(builder);
							} catch (Exception e) {
								e.printStackTrace();
								if(builder.httpRequestFailedListener != null) {
									builder.httpRequestFailedListener.onError(1,"");
								}
								return;
							}
							builder.httpRequestLoadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE;
							// Only reached once the rebuild above has succeeded.
							HttpClientEx.getHttpClient().execute(builder.context, requestTag,httpUriRequest, asyncHttpResponseHandler);
							return;
						}
						// No toast when the builder registered this errno, when toasts are off, or
						// for 100002 to 100004; those three also reach the listener with a null
						// message.
						if(!builder.hasErrorCode(errno) && builder.isShowToast && errno !=100002 && errno !=100003 && errno !=100004) {
							shotToast(errMsg);
						}
						if(builder.httpRequestFailedListener != null) {
							if(errno == 100002|| errno == 100003 || errno == 100004)
								errMsg = null;
							// Server errnos above the int range are shifted down before the cast,
							// e.g. errno 2147483650 is reported as 3.
							if(httpResponseResult.getErrno() > Integer.MAX_VALUE) {
								builder.httpRequestFailedListener.onError((int)(httpResponseResult.getErrno() - Integer.MAX_VALUE), errMsg);
								return;
							}
							builder.httpRequestFailedListener.onError((int)httpResponseResult.getErrno(), errMsg);
						}
					}
					break;
				case HTTP_RESPONSE_UNKNOWN:
					if(builder != null && !builder.isOffline) {
						if(builder.httpRequestFailedListener != null) {
							builder.httpRequestFailedListener.onError(-100,"server error");
						}
						if(builder.isShowToast)
							shotToast("server error");
					}
					break;
				default:
					if(builder != null && !builder.isOffline) {
						if(builder.httpRequestFailedListener != null) {
							builder.httpRequestFailedListener.onError(-100,"");
						}
					}
					break;
				}
			}else {
				if(builder.httpRequestFailedListener != null) {
					builder.httpRequestFailedListener.onError(-100,"");
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if(null == builder) {
				return;
			}
			if(builder.isOffline) {
				return;
			}

			int statisticsModeFlags = HttpRequestStatistician.$().getModeFlags();
			// Same bit layout as onSuccess; here a SocketTimeoutException goes to the timeout
			// records and any other failure to the other ones.
			if((statisticsModeFlags & 3) > 0) {
				long endTime = System.currentTimeMillis();//请求完成网络时间
				long startTime = builder.startTime;//请求开始网络时间
				long duringTime = endTime - startTime;

				if((statisticsModeFlags & 2) > 0) {
					HashMap<String, String> paramsHashMap = builder.paramMap;
					StringBuilder paramsBuilder = new StringBuilder();
					if (paramsHashMap != null) {
						Set<String> keys = paramsHashMap.keySet();
						for(String key : keys) {
							paramsBuilder.append(key);
							paramsBuilder.append("=");
							paramsBuilder.append(paramsHashMap.get(key));
						}
					}
					long responseBytes = (responseBody == null ? 0L : responseBody.length);
					long requestBytes = paramsBuilder.toString().getBytes().length;
					if(error instanceof SocketTimeoutException) {
						HttpRequestStatistician.$().recordMTAFailedRequest(builder.context, builder.interfaceName, statusCode, requestBytes, responseBytes, duringTime);
					} else {
						HttpRequestStatistician.$().recordMTASucceedRequest(builder.context, builder.interfaceName, statusCode, requestBytes, responseBytes, duringTime);
					}
				}

				if((statisticsModeFlags & 1) > 0) {
					if(error instanceof SocketTimeoutException) {
						HttpRequestStatistician.$().recordOwnTimeoutRequest(duringTime);
					} else {
						HttpRequestStatistician.$().recordOwnSucceedRequest(duringTime);
					}
				}
			}

			if(error instanceof SocketTimeoutException && builder.isShowToast) {
				shotToast(builder.context.getResources().getString(R.string.http_request_timeout));
			}
			// Every failure, timeout or not, reaches the listener as code 4 with the timeout text.
			if(builder.httpRequestFailedListener != null) {
				if(builder.isShowToast)
					shotToast(builder.context.getResources().getString(R.string.http_request_timeout));
				builder.httpRequestFailedListener.onError(4,builder.context.getResources().getString(R.string.http_request_timeout));
			}

		}

		// Removes the key and hides the loading dialog before the finish listener runs.
		@Override
		public void onFinish() {
			super.onFinish();
			finishHttpRequest();
			if(builder.httpFinishListener != null) {
				builder.httpFinishListener.onFinish();
			}
		}

		// Cancellation only frees the key and notifies the cancel listener; the loading dialog is
		// not hidden here.
		@Override
		public void onCancel() {
			super.onCancel();
			HttpRequestUtils.removeFromBlockingQueue(builder);
			if(builder.httpCancelListener != null) {
				builder.httpCancelListener.onCancel();
			}
		}
	};

	/**
	 * Removing a key that is not queued does nothing, so this can run from execute's failure path
	 * and from onFinish alike. The dialog is hidden only while the Activity is not finishing.
	 */
	private void finishHttpRequest() {
		if(builder != null) {
			HttpRequestUtils.removeFromBlockingQueue(builder);
			if(builder != null && builder.context != null && !builder.isOffline) {
				if(builder.context instanceof Activity && !((Activity)builder.context).isFinishing()) {
					DialogHint.hideBelowPriority(-2);
				}
			}
		}
	}
	
	/**
	 * Shows nothing for an empty message or when the context is not a live Activity.
	 */
	private void shotToast(String msg) {
		if(builder.context != null && builder.context instanceof Activity 
				&& !((Activity)builder.context).isFinishing() && !TextUtils.isEmpty(msg)) {
			ToastUtils.showText(msg);
		}
	}

	/**
	 * Same guard as the String version, with the text resolved from a string resource.
	 */
	private void shotToast(int resId) {
		if(builder.context != null && builder.context instanceof Activity
				&& !((Activity)builder.context).isFinishing() ) {
			String str = builder.context.getString(resId);
			if(!TextUtils.isEmpty(str)) {
				ToastUtils.showText(str);
			}
		}
	}
	
	/**
	 * Only clears stored user data; the message argument is not shown.
	 */
	private void onProcessAuthorizeTokenInvalid(String content) {
		UserDataClear.clearUserData();
	}

	/**
	 * Clears user data, then, when BaseApplication.hasHttpVisitorsNotPermission() is true, starts
	 * LoginActivity in a new task with the existing task cleared, passing two boolean extras.
	 */
	private void onProcessAuthorizeTokenInvalid100005(String content) {
		UserDataClear.clearUserData();
		if(BaseApplication.hasHttpVisitorsNotPermission()) {
			Intent intent = new Intent(builder.context, LoginActivity.class);
			intent.putExtra("http_visitors_not_permission", true);
			intent.putExtra("http_visitors_not_permission_im", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			builder.context.startActivity(intent);
		}
	}
}
