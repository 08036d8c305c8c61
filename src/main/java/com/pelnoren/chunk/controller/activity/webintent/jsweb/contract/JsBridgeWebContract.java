package com.pelnoren.chunk.controller.activity.webintent.jsweb.contract;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import androidx.activity.result.ActivityResultLauncher;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.AbsJsBridgeWebModel.InterceptResources;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.tools.AbsWebInterceptRequestManager;
import com.dravoza.js.Bridge;
import com.dravoza.js.JsCallbackSubscriber;
import com.dravoza.js.JsIntentInterceptor;
import com.dravoza.js.JsIntentSubscriber;
import com.dravoza.js.entity.JsIntentEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsBridgeWebContract extends BaseWebContract {

    interface IView<T> extends BaseWebContract.IView<T> {

        void onJsBridgeCreated(Bridge bridge);
        void onReceivedShouldInterceptRequest(String scheme);
        void onReceivedTitleBarColor(int bgColor, int fontColor);

        ActivityResultLauncher<String[]> provideLauncher();

        /*
         * title bar utils
         */
        /** @return title bar height */
        int onProvideTitleBarHeight();
        /** @return status bar height */
        int onProvideStatusBarHeight();
        /** @return title bar padding-top height */
        int onProvideTitleBarPaddingTop();
        /**
         * WebView exist intercept back and then callback js, otherwise go back-page
         * @param intercept true: intercept back and callback js
         */
        void onRequestInterceptBackButton(boolean intercept);
        /**
         * show or hide back button.
         * @param display display or gone
         */
        void onReceivedDisplayOrDisappearBackButton(boolean display);
        /**
         * enable system bar change color immersion status bar
         * @param enable enable change error or successful
         */
        void onReceivedEnableTitleBarStatusUpdated(boolean enable);
        void onReceivedRightButton(String rightContent, OnBaseClickListener onClickListener);
        void onRequestCallbackJs(String script);
        void onReceivedRedirectGameBoxUrl();

    }

    interface IModel extends BaseWebContract.IModel<JsBridgeWebContract.IModel.ModelCallback> {

        interface UploadCallback {
            void onUploadSuccess(String transactionId, JSONArray cdnFileResponse);
            void onUploadFailed();
            void onUploadCanceled();
        }

        interface ModelCallback extends BaseWebContract.IModel.ModelCallback {
            void onBuildJsBridgeSucceed(Bridge bridge);
        }

        /**
         * build js bridge and pass-in subscriber
         *
         * @param intent     used to communication js
         */
        void buildJsBridge(JsIntentSubscriber intent, JsCallbackSubscriber callback);
        void buildJsBridgeInterceptor(JsIntentInterceptor interceptor);
        void buildJsCallback(JsIntentEntity callback);
        void buildBackPressedCallback();
        void buildPageStartedCallback();
        void buildPageStoppedCallback();
        void buildPageEnterFullScreenCallback();
        void buildPageEnterHalfScreenCallback();
        WebResourceResponse shouldInterceptRequest(ContentResolver resolver, String url);
        InterceptResources shouldInterceptRequest(String url);
        void addRequestIntercept(String key, Uri uri, String mimeType);
        void removeRequestIntercept(String key);
        void clearRequestIntercept();
        void onLogTimeout();
        boolean onLogHttp(JSONObject jsonObject);
        void onLogHttp(int errCode, String errDes, String errUrl);
        void onLogSslError(SslError error, boolean proceed, boolean trust);

        /**
         * filter js Uncaught exception uri
         */
        String filterJsExceptionUri(String url);

        /** upload file for js interface call */
        void uploadFiles(Context context, JSONObject jsonObject, CancelTask cancelTask, UploadCallback callback);

        void buildLogId();
        String getLogId();
        HashMap<String, String> getLogExtra();

        /**
         * instantiation web request intercept manager, if response null disabled web request manager
         *
         * @return web request intercept manager
         */
        AbsWebInterceptRequestManager provideWebInterceptRequestManager();

        /**
         * for extra parameter header, such as sign headers
         * @return extra parameter header
         */
        Map<String, String> extraHeaderParameter();
    }

    abstract class IPresenter<M extends IModel, V extends JsBridgeWebContract.IView<?>> extends BaseWebContract.IPresenter<M, V> {

        public interface WebValueCallback extends ValueCallback<String> {
            void onReceiveValue(String url);
        }
        @Override
        public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
        public abstract void onActivityResultLauncherPermission(Map<String, Boolean> result);
        public abstract void onPageEnterScreenCallback(boolean fullScreen);
        public abstract void onBackPressed();
        public abstract WebValueCallback createValueCallback();
    }
}
