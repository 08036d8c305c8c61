/*
 * Base model for a JS-bridge web page that subclasses complete by implementing buildWebUrl and
 * reporting through callbackBuildUrlSucceed or callbackBuildUrlFailed, which forward to the
 * callback given to setCallback. It owns a JsBridge made by buildJsBridge, and every later bridge
 * call does nothing until that has run. It keeps a map of locally served resources that
 * shouldInterceptRequest opens through a ContentResolver. buildLogId creates an id and extras that
 * are copied into each web-view log report. The start, timeout, HTTP, SSL and end reports are sent
 * only when the model was built with report true. release clears the callback, logs the end and
 * releases the bridge.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.WebFileUpload;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.tools.AbsWebInterceptRequestManager;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.dravoza.js.JsBridge;
import com.dravoza.js.JsCallbackSubscriber;
import com.dravoza.js.JsIntentInterceptor;
import com.dravoza.js.JsIntentSubscriber;
import com.dravoza.js.entity.JsIntentEntity;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsJsBridgeWebModel implements JsBridgeWebContract.IModel {
    /**
     * Stored inverted from the constructor flag, so true here suppresses the gated reports.
     */
    private final boolean interceptReportWebViewLog;
    /**
     * Lookups use the whole requested URL as the key, so an entry only matches a request whose URL
     * string equals its key exactly.
     */
    private final HashMap<String, InterceptResources> mInterceptRequestMap = new HashMap<>();
    private String logId;
    private HashMap<String, String> logExtra;
    /**
     * First URL passed to callbackBuildUrlSucceed, used as the page URL in every later report; it
     * stays null if no URL was ever built.
     */
    private String firstUrl;
    /**
     * Every use checks for null, and release sets it back to null so no callback fires afterwards.
     */
    private ModelCallback mCallback;
    private JsBridge mJsBridge;

    protected AbsJsBridgeWebModel(boolean report) {
        interceptReportWebViewLog = !report;
    }

    /**
     * Reporting is on by default.
     */
    protected AbsJsBridgeWebModel() {
        this(true);
    }

    @Override
    public abstract void buildWebUrl(Intent intent, Context context);
    @Override
    public Map<String, String> provideHeaders(String url) { return null; }
    @Override
    public Map<String, String> extraHeaderParameter() { return null; }
    @Override
    public AbsWebInterceptRequestManager provideWebInterceptRequestManager() {
        return null;
    }
    /**
     * A second call with the same key replaces the earlier entry.
     */
    @Override
    public void addRequestIntercept(String scheme, Uri uri, String mimeType) {
        mInterceptRequestMap.put(scheme, new InterceptResources(uri, mimeType));
    }
    @Override
    public void removeRequestIntercept(String scheme) {
        mInterceptRequestMap.remove(scheme);
    }
    @Override
    public void clearRequestIntercept() {
        mInterceptRequestMap.clear();
    }

    /**
     * Only the first success records firstUrl and sends "app.start". Later rebuilds only reach the
     * callback, so loading "a" and then "b" keeps firstUrl as "a".
     */
    protected final void callbackBuildUrlSucceed(String url) {
        if (firstUrl == null) {
            firstUrl = url;
            if (!interceptReportWebViewLog) {
                XLogHelper.reportWebView("app.start", url, getLogExtra());
            }
        }
        if (mCallback != null) {
            mCallback.onBuildWebUrlSuccess(url);
        }
    }

    /**
     * Failures are forwarded but never logged here.
     */
    protected final void callbackBuildUrlFailed(int errCode, String errMsg) {
        if (mCallback != null) {
            mCallback.onBuildWebUrlFailed(errCode, errMsg);
        }
    }

    @Override
    public final void setCallback(ModelCallback callback) {
        mCallback = callback;
    }

    /**
     * Skipped when context is null or log is empty. Otherwise the log is posted without a toast or
     * loading indicator, and the result is ignored through SimpleCallback. The report flag does
     * not gate this call.
     */
    @Override
    public void requestLogWebViewError(Context context, String log) {
        if (context != null && !TextUtils.isEmpty(log)) {
            new OwnRequest.OwnRequestBuilder(context,
                    new OwnRequest.SimpleCallback())
                    .interfaceName("/v2/api/logs")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("webviewLog", log)
                    .isShowToast(false)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn().enqueue();
        }
    }

    /**
     * Returns null when there is no entry, when the entry lacks a uri or mime type, or when
     * opening the stream throws. The charset is always UTF-8, whatever the mime type.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(ContentResolver resolver, String url) {
        InterceptResources res = mInterceptRequestMap.get(url);
        if (res != null && res.uri != null && res.mimeType != null) {
            try {
                return new WebResourceResponse(res.mimeType, "UTF-8", resolver.openInputStream(res.uri));
            } catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Returns the raw entry, or null, without checking that its fields are set.
     */
    @Override
    public InterceptResources shouldInterceptRequest(String url) {
        return mInterceptRequestMap.get(url);
    }

    /**
     * Makes a new bridge on each call and wires both subscribers before handing obtainBridge() to
     * the callback. setCallback must run first, or no one learns of the new bridge.
     */
    @Override
    public final void buildJsBridge(JsIntentSubscriber intent, JsCallbackSubscriber callback) {
        mJsBridge = JsBridge.build();
        mJsBridge.setIntentSubscriber(intent);
        mJsBridge.setCallbackSubscriber(callback);
        if (mCallback != null) {
            mCallback.onBuildJsBridgeSucceed(mJsBridge.obtainBridge());
        }
    }

    /**
     * The interceptor is dropped silently if buildJsBridge has not run yet.
     */
    @Override
    public final void buildJsBridgeInterceptor(JsIntentInterceptor interceptor) {
        if (mJsBridge != null) {
            mJsBridge.setInterceptor(interceptor);
        }
    }

    @Override
    public final void buildJsCallback(JsIntentEntity callback) {
        if (mJsBridge != null) {
            mJsBridge.buildCallback(callback);
        }
    }

    /**
     * This and the page-state methods below only delegate to the bridge and do nothing before
     * buildJsBridge.
     */
    @Override
    public void buildBackPressedCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildBackPressedCallback();
        }
    }

    @Override
    public void buildPageStartedCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildPageStartedCallback();
        }
    }

    @Override
    public void buildPageStoppedCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildPageStoppedCallback();
        }
    }

    @Override
    public void buildPageEnterFullScreenCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildPageEnterFullScreenCallback();
        }
    }

    @Override
    public void buildPageEnterHalfScreenCallback() {
        if (mJsBridge != null) {
            mJsBridge.buildPageEnterHalfScreenCallback();
        }
    }

    /**
     * Returns url unchanged when there is no bridge yet or url is null.
     */
    @Override
    public String filterJsExceptionUri(String url) {
        return mJsBridge != null && url != null ? mJsBridge.filterJsExceptionUrl(url) : url;
    }

    /**
     * Each upload outcome is forwarded to callback, which may be null.
     */
    @Override
    public void uploadFiles(Context context, JSONObject param, CancelTask cancelTask, UploadCallback callback) {
        WebFileUpload.startUpload(context, param, cancelTask, new FileUploadCallback() {
            @Override public void onComplete(UploadResultParamEntity bean) {
                if (callback != null) {
                    callback.onUploadSuccess(bean.getTransactionId(), bean.getCdnResponseArray());
                }
            }
            @Override public void onFailed() {
                if (callback != null) {
                    callback.onUploadFailed();
                }
            }
            @Override public void onCancel() {
                if (callback != null) {
                    callback.onUploadCanceled();
                }
            }
        });
    }

    /**
     * The "%1s_%2d" pattern only sets minimum widths, so userId "42" and time 123456 give
     * "42_123456". When the user is logged out or has no id, the result is just "123456". userId
     * is added to the extras only when logged in, and as an empty string when the id is empty.
     */
    @Override
    public final void buildLogId() {
        long curTime = TimeFormat.getServerTimeMillisByLocal();
        BaseUserConfig userConfig = BaseUserConfig.ins();
        String userId = userConfig.getUserId();
        logId = userConfig.isLogin() && !TextUtils.isEmpty(userId) ? String.format(Locale.ENGLISH, "%1s_%2d", userId, curTime) : String.valueOf(curTime);
        HashMap<String, String> extra = new HashMap<>(4);
        LangTypeEnum langTypeEnum = LangManager.instance().getCurrentLangType();
        extra.put("appLang", langTypeEnum == null ? "" : langTypeEnum.code);
        extra.put("appChannel", AppConfig.appChannel());
        extra.put("logId", logId);
        if (userConfig.isLogin()) {
            extra.put("userId", TextUtils.isEmpty(userId) ? "" : userId);
        }
        logExtra = extra;
    }

    /**
     * Empty string until buildLogId runs.
     */
    @Override
    public String getLogId() {
        return logId == null ? "" : logId;
    }

    /**
     * Returns a new map on each call, so callers such as onLogSslError can add keys without
     * changing the stored extras. The map is empty before buildLogId.
     */
    @Override
    public final HashMap<String, String> getLogExtra() {
        HashMap<String, String> dst = new HashMap<>(logExtra != null ? logExtra.size() : 0);
        if (logExtra != null) {
            dst.putAll(logExtra);
        }
        return dst;
    }

    /**
     * Reported against firstUrl, which may still be null.
     */
    @Override
    public final void onLogTimeout() {
        if (!interceptReportWebViewLog) {
            XLogHelper.reportWebView("app.wifi", firstUrl, getLogExtra(), "error");
        }
    }

    /**
     * For example, errCode 404, errDes " Not Found " and errUrl "/x" give "status:404,des:Not
     * Found,url:/x".
     */
    @Override
    public final void onLogHttp(int errCode, String errDes, String errUrl) {
        if (!interceptReportWebViewLog) {
            String appendUrl =  "status:" + errCode + ",des:" + (errDes != null ? errDes.trim() : "") + ",url:" + (errUrl != null ? errUrl.trim() : "");
            XLogHelper.reportWebView("app.http", firstUrl, getLogExtra(), appendUrl, "error");
        }
    }

    /**
     * Unlike the other report methods, this one is not gated by the report flag. A null or empty
     * object returns false without reporting. When log extras exist, they are combined into the
     * object's "extra" (built fresh if it has none) before reporting. Otherwise the object is sent
     * unchanged.
     */
    @Override
    public final boolean onLogHttp(JSONObject object) {
        if (object == null || object.length() == 0) return false;
        // append extra
        JSONObject extraFrom = object.optJSONObject("extra");
        HashMap<String, String> extraDst = getLogExtra();
        if (extraDst != null && extraDst.size() > 0) {
            JSONObject extendExtra = extraFrom == null ? JsonUtils.buildJsonObject(extraDst) : JsonUtils.mergeJsonObject(extraFrom, extraDst);
            JSONObject logInfo = JsonUtils.putOpt(object, "extra", extendExtra);
            return XLogHelper.reportWebView(logInfo);
        } else {
            return XLogHelper.reportWebView(object);
        }
    }

    /**
     * Without an error object, only the trust flag is sent. With one, the key name comes from
     * trust and its value from proceed: trust true and proceed false give "trust"="true" and
     * "proceed"="0".
     */
    @Override
    public final void onLogSslError(SslError error, boolean proceed, boolean trust) {
        if (interceptReportWebViewLog) return;
        if (error != null) {
            String url = error.getUrl();
            String appendUrl = "trust:" + (trust ? 1 : 0) + ",url:" + (url != null ? url.trim() : "");
            HashMap<String, String> extra = getLogExtra();
            extra.put("trust", String.valueOf(trust));
            extra.put(trust ? "proceed" : "cancel", proceed ? "1" : "0");
            extra.put("primaryError", String.valueOf(error.getPrimaryError()));
            SslCertificate certificate = error.getCertificate();
            if (certificate != null) {
                extra.put("certError", String.valueOf(error.getPrimaryError()));
                SslCertificate.DName issuedTo = certificate.getIssuedTo();
                if (issuedTo != null) {
                    extra.put("certIssuedTo", issuedTo.getDName());
                }
                SslCertificate.DName issuedBy = certificate.getIssuedBy();
                if (issuedBy != null) {
                    extra.put("certIssuedBy", issuedBy.getDName());
                }
                // try good date time format
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
                // The certificate's string form is preferred, and the Date is formatted only when
                // that string is empty or throws. The "validAfter" key holds the not-after value.
                String tempValid = null;
                try {
                    tempValid = certificate.getValidNotAfter();
                } catch (Exception ignore) { }
                if (TextUtils.isEmpty(tempValid)) {
                    try {
                        Date notAfterDate = certificate.getValidNotAfterDate();
                        if (notAfterDate != null) {
                            tempValid = format.format(notAfterDate);
                        }
                    } catch (Exception ignore) { tempValid = null; }
                }
                if (tempValid != null) {
                    extra.put("validAfter", tempValid);
                }

                // Reset so the not-before lookup cannot inherit the not-after value.
                tempValid = null;
                try {
                    tempValid = certificate.getValidNotBefore();
                } catch (Exception ignore) { }
                if (TextUtils.isEmpty(tempValid)) {
                    try {
                        Date notBeforeDate = certificate.getValidNotBeforeDate();
                        if (notBeforeDate != null) {
                            tempValid = format.format(notBeforeDate);
                        }
                    } catch (Exception ignore) { tempValid = null; }
                }
                if (tempValid != null) {
                    extra.put("validBefore", tempValid);
                }

                // if sdk >= android 10 and have good x509
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // getX509Certificate exists only from API 29, which the version check guards.
                    // The whole certificate is logged via toString.
                    X509Certificate x509Certificate = certificate.getX509Certificate();
                    if (x509Certificate != null) {
                        extra.put("x509", x509Certificate.toString());
                    }
                }
            }
            XLogHelper.reportWebView("app.ssl", firstUrl, extra, appendUrl, "error");
        } else {
            String appendUrl = "trust:" + (trust ? 1 : 0);
            XLogHelper.reportWebView("app.ssl", firstUrl, getLogExtra(), appendUrl, "error");
        }
    }

    /**
     * The callback is cleared before the end report and the bridge release, so nothing calls back
     * into the presenter during teardown.
     */
    @Override
    public final void release() {
        mCallback = null;
        if (!interceptReportWebViewLog) {
            XLogHelper.reportWebView("app.end", firstUrl, getLogExtra());
        }
        if (mJsBridge != null) {
            mJsBridge.release();
        }
    }

    /**
     * An immutable pair in which either field may be null. The ContentResolver path ignores such
     * entries, while the single-argument lookup returns them as they are.
     */
    public static class InterceptResources {
        public final Uri uri;
        public final String mimeType;

        public InterceptResources(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }
}
