/*
 * Declares the presenter, model and view roles for a web page that exchanges calls with JavaScript
 * through a Bridge, narrowing the generic web contract to concrete types. The presenter takes
 * Activity events (permission results, activity results, the back key) and hands out a string
 * value callback for asynchronous script results. The model builds the page URL, the bridge, its
 * intent interceptor and the replies sent back to JS, and reports to the presenter through the
 * ModelCallback it is given. The view shows the outcome (title, progress, toasts, a right-hand
 * button) and supplies the Activity.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.dravoza.js.Bridge;
import com.dravoza.js.JsCallbackSubscriber;
import com.dravoza.js.JsIntentInterceptor;
import com.dravoza.js.JsIntentSubscriber;
import com.dravoza.js.entity.JsIntentEntity;

public interface JsBridgeWebContract extends BaseWebContract {

    /**
     * Fixes the base presenter's model and view type parameters to this contract's IModel and
     * IView, so implementations work with the bridge-aware model and view directly.
     */
    abstract class IPresenter extends BaseWebContract.IPresenter<IModel, IView> {

        /**
         * 处理权限请求回调
         *
         * @param requestCode  请求码，用于知道是哪个页面的请求
         * @param permissions  请求的权限
         * @param grantResults 请求结果，由系统回调，无非是接受和拒绝
         */
        public abstract void handlePermissionResult(
                int requestCode,
                @NonNull String permissions[],
                @NonNull int[] grantResults);

        /**
         * 返回按钮
         */
        public abstract void onBackPressed();

        /**
         * 处理Activity的onActivityResult调用
         *
         * @param requestCode 请求码
         * @param resultCode  返回码
         * @param data        返回数据
         */
        public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 构建一个网页回调<br>
         * 由Presenter已经设置了回调，例如对JS的支持，返回按钮的支持
         *
         * @return 网页回调
         */
        public abstract WebValueCallback createValueCallback();

        /**
         * 该回调类用于监听JS所异步回调的结果
         */
        public interface WebValueCallback extends ValueCallback<String> {

            /**
             * A ValueCallback of String is the callback type WebView.evaluateJavascript takes, so
             * an instance can receive a script's result as a string.
             */
            @Override
            void onReceiveValue(String value);

        }
    }

    /**
     * The type argument makes ModelCallback the callback type, so the setCallback inherited from
     * BaseModel takes a ModelCallback here.
     */
    interface IModel extends BaseWebContract.IModel<IModel.ModelCallback> {

        /**
         * 构建一个JS Bridge<br>
         * <p>
         * 调用者会订阅JS Bridge
         *
         * @param jsIntentSubscriber 意图订阅者
         * @param callbackSubscriber 回调订阅者
         */
        void buildJsBridge(JsIntentSubscriber jsIntentSubscriber, JsCallbackSubscriber callbackSubscriber);

        /**
         * 为JS Bridge设置一个意图拦截器
         *
         * @param jsIntentInterceptor 意图拦截器
         */
        void buildJsBridgeInterceptor(JsIntentInterceptor jsIntentInterceptor);

        /**
         * 构建JS的回调
         * <p>
         * 当订阅的JS Intent接收到后调用该方法传递是否成功和返回数据，JS者可以通过回调id监听到结果
         *
         * @param result JS意图结果
         */
        void buildJsCallback(JsIntentEntity result);

        /**
         * Override-equivalent to BaseModel's setCallback(T) with T bound to ModelCallback, so an
         * implementation provides one method that serves both declarations.
         */
        void setCallback(ModelCallback callback);

        /* 当发生了JS异常错误，修改成对的Uri */
        String filterJsExceptionUri(String exceptionJsUrl);

        /**
         * 当发生拦截请求
         *
         * @param url 拦截的url
         */
        WebResourceResponse shouldInterceptRequest(String url);

        /**
         * 构建监听物理按键返回按钮
         */
        void buildBackPressedCallback();

        /**
         * Path from model back to presenter: the built URL on success, an error code and message
         * on failure, and the Bridge once it is built.
         */
        interface ModelCallback {

            /* 构建WebUrl成功 */
            void onBuildWebUrlSuccess(String webUrl);

            /* 构建WebUrl失败(如网络原因或者服务器原因) */
            void onBuildWebUrlFailed(int code, String errorMessage);

            /* 构建完JS Bridge后回调 */
            void onBuildJsBridgeSucceed(Bridge bridge);
        }
    }

    /**
     * Toast methods come in pairs, one taking literal text and one a string resource id, so
     * messages can come from either the model or resources.
     */
    interface IView extends BaseWebContract.IView {

        /**
         * View确认UI拦截按钮
         *
         * @param intercept true拦截，false不拦截
         */
        void onRequestInterceptBackButton(boolean intercept);

        /**
         * View确认JS回调
         *
         * @param callback 回调
         */
        void onRequestCallbackJs(String callback);

        /* View通知成功消息 */
        void onNotifyInformationByToast(String toast);

        /* View通知成功消息 */
        void onNotifyInformationByToast(@StringRes int toastId);

        /* View通知Error消息 */
        void onNotifyErrorByToast(String toast);

        /* View通知Error消息 */
        void onNotifyErrorByToast(@StringRes int toastId);

        /* View确认界面右按键 */
        void onReceivedRightButton(String text, OnBaseClickListener clickListener);

        /* View确认获取上下文 */
        Activity provideActivity();

        /* View当已经完成构建JS Bridge */
        void onJsBridgeCreated(Bridge bridge);

    }

}
