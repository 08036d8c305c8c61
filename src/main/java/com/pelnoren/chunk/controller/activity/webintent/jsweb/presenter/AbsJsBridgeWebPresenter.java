/*
 * Presenter base for a WebView screen that talks to page JavaScript through a bridge. The view
 * forwards lifecycle events and activity results, the model builds the URL, the bridge and the JS
 * callback strings, and the presenter sits between them. It handles bridge intents (pay, share,
 * pick image, upload, alert and so on), then reports the outcome by filling the JsIntentEntity and
 * passing it to mModel.buildJsCallback. That call ends in onBuildJsCallbackSucceed, which hands
 * the script to the view. State shared across callbacks includes mFlags, mLastBuildUrl (the main
 * page URL), the pending intents that wait for activity results, and an 8-second loading-timeout
 * message.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.BaseWebViewClient;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsType;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.AbsJsBridgeWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.tools.AbsWebInterceptRequestManager;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.tools.ResourceUrlGenerator;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebPayWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.album.camera.CameraActivity;
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.controller.album.preview.PreviewActivity;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.pelnoren.chunk.model.web.WebViewData;
import com.pelnoren.party.R;
import com.dravoza.js.Bridge;
import com.dravoza.js.JsCallbackSubscriber;
import com.dravoza.js.JsIntentSubscriber;
import com.dravoza.js.JsIntentSubscriberAdapter;
import com.dravoza.js.JsResultUtil;
import com.dravoza.js.config.JsCallbackEnum;
import com.dravoza.js.config.JsEnum;
import com.dravoza.js.entity.JsCallbackEntity;
import com.dravoza.js.entity.JsIntentEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.LocalHttpFormServer;

import party.xlog.android.sdk.LogApi;

/**
 * Generic over the contract model and view. The presenter is also the model's callback, for URL
 * and bridge results, and the bridge's JsCallbackSubscriber. Subclasses can swap the
 * WebViewClient, the WebChromeClient or the JS subscriber through the protected build methods.
 * They can also tune error, timeout and URL hooks such as shouldOverrideWebError and
 * shouldProcessLoadingTimeout.
 */
public abstract class AbsJsBridgeWebPresenter<M extends JsBridgeWebContract.IModel, V extends JsBridgeWebContract.IView<?>> extends JsBridgeWebContract.IPresenter<M, V>
        implements JsBridgeWebContract.IModel.ModelCallback, JsCallbackSubscriber {
    /**
     * Built once in onIViewCreated by buildWebChromeClient and handed to the view. It is kept so
     * the presenter holds the same instance the WebView uses.
     */
    private WebChromeClient mChromeClient;
    private WebViewClient mClient;
    /**
     * URL of the page the presenter itself asked the view to load, set by onBuildWebUrlSuccess or
     * by shouldOverrideUrlLoading. Timeout and error handling compare against it, and picked-image
     * URLs are generated relative to it. It stays null until the model first builds a URL.
     */
    private String mLastBuildUrl;
    /**
     * Launch intent captured before creation. buildUrlAsync reads it later, so it must be set by
     * onIViewReceivedIntent before onIViewCreated runs.
     */
    private Intent mInitialIntent;
    /**
     * Lazily created once by createValueCallback. It is volatile so the double-checked lock there
     * publishes the instance safely to other threads.
     */
    private volatile WebValueCallback mValueCallback;
    /**
     * Main-looper handler that fires the loading-timeout message. It holds the presenter only
     * weakly.
     */
    private final InnerHandler mHandler;

    //*************************     构建初始化参数    *****************************//

    @Override
    protected void onIViewReceivedIntent(Intent initialIntent, boolean restored, Bundle savedState) {
        // Registering the callback first means any URL or bridge result the model produces later
        // reaches this presenter.
        mModel.setCallback(this);

        // Only stored here. The URL is built from it after creation, in buildUrlAsync.
        this.mInitialIntent = initialIntent;
    }

    @Override
    public final void onIViewCreated() {
        // The log id is built before the bridge exists, so a page that asks for it through
        // onGetWebLogId already gets a value.
        mModel.buildLogId();

        // Both clients are created before the bridge and before the view receives them. That way
        // the WebView has its clients attached before any URL is loaded in buildUrlAsync.
        mClient = buildWebViewClient();
        mChromeClient = buildWebChromeClient();

        // The subscriber receives page intents. Passing this presenter as the JsCallbackSubscriber
        // routes finished callbacks back through onBuildJsCallbackSucceed.
        mModel.buildJsBridge(buildJsIntentSubscriber(), this);

        mView.onWebClientCreated(mClient);
        mView.onWebChromeClientCreated(mChromeClient);

        // URL building is deferred, so the WebView and bridge set up above are in place before the
        // first load.
        buildUrlAsync();
    }

    private void buildUrlAsync() {
        // Task posts the handler to the UI thread after a 400 ms delay, then builds the URL from
        // the saved launch intent. The model reports the result through onBuildWebUrlSuccess or
        // onBuildWebUrlFailed.
        new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int action, Object[] params) {
                buildUrl(mInitialIntent);
            }
        }).postToUI(400L);
    }

    private void registerForActivityResult() {
        // Without a launcher from the view, mPermissionNoticeUtils stays null. pickImage then
        // fails or warns instead of asking for permissions, and the helper is never created.
        if (mView.provideLauncher() != null) {
            mPermissionNoticeUtils = new PermissionNoticeUtils(mView.provideLauncher());
        }
    }

    @Override
    public void onIViewStarted() {
        // Runs on every start, so each start creates a fresh PermissionNoticeUtils bound to the
        // view's launcher.
        registerForActivityResult();

        mModel.buildPageStartedCallback();
    }

    @Override
    protected void onIViewResumed() {
        mView.onReceivedResumeWebViewInstructions();
    }

    @Override
    protected void onIViewPaused() {
        mView.onReceivedPauseWebViewInstructions();
    }

    @Override
    public void onIViewStopped() {
        mModel.buildPageStoppedCallback();
    }

    @Override
    public void onIViewDestroyed() {
        // Cancelled first, so a pending timeout message cannot reach the view after it has
        // destroyed its WebView.
        cancelTimeoutCountdown();

        // Removes the temporary copies that the 1037 pick-file result wrote under
        // SDCardConfig.WEB_IMAGE.
        SDCardUtils.deleteDirectory(SDCardConfig.WEB_IMAGE);

        mView.onReceivedDestroyWebViewInstructions();

        mModel.release();

        // Cancels every upload still in flight and empties the record queue. Cancelled uploads
        // then report through onUploadCanceled.
        cancelAllUploadTaskRecord();

        // The field is cleared before stop() is called, so nothing else can pick up a server that
        // is being stopped.
        final LocalHttpFormServer localHttpFormServer = this.mLocalHttpFormServer;
        this.mLocalHttpFormServer = null;
        if (localHttpFormServer != null) {
            localHttpFormServer.stop();
        }
    }

    @Override
    public final WebValueCallback createValueCallback() {
        // Double-checked locking. The unsynchronized read avoids locking once the callback exists,
        // and the second read inside the lock stops two threads from each creating one. The
        // callback ignores every value it receives.
        if (mValueCallback == null) {
            synchronized (this) {
                if (mValueCallback == null) {
                    mValueCallback = new WebValueCallback() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    };
                }
            }
        }
        return mValueCallback;
    }

    @Override
    public void buildUrl(Intent intent) {
        // The model builds the URL asynchronously and answers through onBuildWebUrlSuccess or
        // onBuildWebUrlFailed. A null intent is passed on to the model unchanged.
        mModel.buildWebUrl(intent, mView.provideFragmentAct());

        // An explicit "title" extra sets the title right away, before the page reports one.
        if (intent != null && intent.hasExtra("title")) {
            mView.onReceivedWebTitle(intent.getStringExtra("title"));
        }
    }

    /**
     * Pending bridge intents waiting for an activity result. Each is set when its activity is
     * launched, then read and cleared in handleActivityResult, so a late or repeated result with
     * no pending intent is ignored. Only one of each kind can be pending, and a newer request
     * replaces an older one.
     */
    private JsIntentEntity mLastPayIntent;
    private JsIntentEntity mLastShareIntent;
    private JsIntentEntity mLastBuyVipIntent;
    /**
     * Created in registerForActivityResult only when the view supplies a launcher. pickImage and
     * onActivityResultLauncherPermission rely on it.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils = null;
    /**
     * Request codes 1 to 4 belong to this presenter. The literal codes 1012, 1037 and 1040 used
     * below for the camera/album, the file pick and the photo preview must stay distinct from
     * them.
     */
    private final int REQUEST_CODE_PAY = 0x01;
    private final int REQUEST_CODE_SHARE = 0x02;
    private final int REQUEST_CODE_BUY_VIP = 0x03;
    private final int REQUEST_UPLOAD_FILE = 0x04;

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch matches a request code and finishes the matching pending JS intent. Most
        // branches clear their pending field before checking the result, so a missing entity
        // simply means nothing is waiting.
        if (requestCode == REQUEST_CODE_PAY) {
            final JsIntentEntity entity = mLastPayIntent;
            mLastPayIntent = null;
            if (intent != null && entity != null) {
                final String orderId;
                orderId = intent.getStringExtra("web_activity_pay_order_id");
                final String transactionId = intent.getStringExtra("web_activity_transaction_id");
                // Result code 1 reports success with the order and transaction ids. Code 2 reports
                // failure and carries the order id and the transaction id, with "" for a null
                // transaction. Any other code, including a plain back press, reports Canceled. For
                // example, resultCode 2 with a null transaction id sends Failed, orderId, "".
                if (resultCode == 1) {
                    entity.setSucceedResult(orderId, transactionId);
                } else if (resultCode == 2) {
                    entity.setFailedResult(JsCallbackEnum.Failed, orderId, transactionId == null ? "" : transactionId);
                } else {
                    entity.setFailedResult(JsCallbackEnum.Canceled);
                }

                mModel.buildJsCallback(entity);
            }
        } else if (requestCode == REQUEST_CODE_SHARE) {
            final JsIntentEntity entity = mLastShareIntent;
            mLastShareIntent = null;
            if (entity != null) {
                // Result code 0x3ff means the share activity finished. It counts as success only
                // if the returned share_type_index is a valid index into OtherConfig.ShareType.
                // For example, a missing extra gives -1 and fails.
                if (resultCode == 0x3ff) {
                    int shareType = -1;
                    if (intent != null) {
                        shareType = intent.getIntExtra("share_type_index", -1);
                    }
                    if (shareType < 0 || shareType >= OtherConfig.ShareType.values().length || OtherConfig.ShareType.values()[shareType] == null) {
                        entity.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "未知错误");

                        mModel.buildJsCallback(entity);
                    } else {
                        entity.setSucceedResult();

                        mModel.buildJsCallback(entity);
                    }
                } else if (resultCode == 0x400) {
                    int shareType = -1;
                    if (intent != null)
                        shareType = intent.getIntExtra("share_type_index", -1);

                    if (shareType < 0 || shareType >= OtherConfig.ShareType.values().length) {
                        entity.setFailedResult(JsCallbackEnum.Canceled.getErrNo(), "取消");

                        mModel.buildJsCallback(entity);
                    } else {
                        entity.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "未安装客户端");

                        mModel.buildJsCallback(entity);
                    }
                } else {
                    entity.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "未知错误");

                    mModel.buildJsCallback(entity);
                }
            }
        } else if (requestCode == REQUEST_CODE_BUY_VIP) {
            // Only Activity.RESULT_OK from the VIP shop counts as a purchase. Every other code,
            // including a plain back press, reports Canceled.
            final JsIntentEntity jsIntent = mLastBuyVipIntent;
            mLastBuyVipIntent = null;
            if (jsIntent != null) {
                if (resultCode == Activity.RESULT_OK) {
                    jsIntent.setSucceedResult();
                } else {
                    jsIntent.setFailedResult(JsCallbackEnum.Canceled);
                }

                mModel.buildJsCallback(jsIntent);
            }
        } else if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                List<LocalAlbumEntity> outPutAlbumEntityList = intent != null ? intent.<LocalAlbumEntity>getParcelableArrayListExtra("info") : null;
                int count = 0;
                final JSONArray jsonArray = new JSONArray();
                final ResourceUrlGenerator urlGenerator = new ResourceUrlGenerator();
                // An empty or missing selection returns without any JS callback, so the pending
                // pick intent stays set until another pick replaces it.
                if (outPutAlbumEntityList != null && outPutAlbumEntityList.size() != 0) {
                    while (count < outPutAlbumEntityList.size()) {
                        LocalAlbumEntity localAlbumEntity = outPutAlbumEntityList.get(count);
                        if (localAlbumEntity != null) {
                            // Null entries are skipped and add nothing to the array. For example,
                            // three entries with one null give a two-URL array.
                            String httpUrl = urlGenerator.generateImageResourceUrl(mLastBuildUrl, localAlbumEntity.getName());
                            mModel.addRequestIntercept(httpUrl, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localAlbumEntity.getId()), "img/jpg");
                            jsonArray.put(httpUrl);
                        }
                        count++;
                    }
                } else {
                    return;
                }
                mTempPickImageIntent.setSucceedResult(jsonArray);
                mModel.buildJsCallback(mTempPickImageIntent);
                mTempPickImageIntent = null;
            }
        } else if (requestCode == 1037) {
            if (resultCode == Activity.RESULT_OK) {
                final List<LocalAlbumEntity> outPutAlbumEntityList = intent.getParcelableArrayListExtra("info");
                final JSONObject callBackJson = new JSONObject();
                final JSONArray jsonArray = new JSONArray();
                final ResourceUrlGenerator urlGenerator = new ResourceUrlGenerator();
                if (outPutAlbumEntityList != null && outPutAlbumEntityList.size() != 0) {
                    int index = 0;
                    while (index < outPutAlbumEntityList.size()) {
                        final LocalAlbumEntity localAlbumEntity = outPutAlbumEntityList.get(index);
                        // The name combines the current millisecond time and the list index, for
                        // example 1700000000000_2.jpg. The index keeps names apart when several
                        // copies happen within the same millisecond.
                        final File tempFile = new File(SDCardConfig.WEB_IMAGE, ("" + System.currentTimeMillis()) + "_" + index + ".jpg");
                        final File tempFileParentDirectory = tempFile.getParentFile();
                        if (tempFileParentDirectory != null && !tempFileParentDirectory.exists()) {
                            tempFileParentDirectory.mkdirs();
                        }
                        // Any file already at the target path is removed before the stream is
                        // copied into it.
                        SDCardUtils.delete(tempFile);
                        SDCardUtils.copyStream(mView.provideFragmentAct(), Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localAlbumEntity.getId()), tempFile);
                        String url = urlGenerator.generateImageResourceUrl(mLastBuildUrl, tempFile.getName());
                        mModel.addRequestIntercept(url, Uri.fromFile(tempFile), "img/jpg");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("url", url);
                            jsonObject.put("fileName", tempFile.getName());
                            jsonObject.put("md5", new HashUtils().md5File(tempFile));
                            jsonObject.put("size", SDCardUtils.getFileSize(tempFile));
                            jsonArray.put(jsonObject);
                        } catch (JSONException exp) {
                        }
                        index++;
                    }
                    try {
                        callBackJson.put("files", jsonArray);
                    } catch (JSONException e) {
                    }
                    // The callback is sent only when a pick is pending. An empty selection sends
                    // nothing.
                    if (mTempPickImageIntent != null) {
                        mTempPickImageIntent.setSucceedResult(callBackJson);
                        mModel.buildJsCallback(mTempPickImageIntent);
                        mTempPickImageIntent = null;
                    }
                }
            }
        } else if (requestCode == 1040) {
            AlbumEntityStaticDataTransfer.clear();
        } else if (requestCode == REQUEST_UPLOAD_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    Uri result = intent.getData();
                    if (result != null) {
                        if (mFilePathCallback != null)
                            mFilePathCallback.onReceiveValue(new Uri[]{result});
                    } else {
                        // A multi-select result arrives as ClipData with no single data URI. A
                        // ClipData with zero items sends nothing at all.
                        ClipData clip = intent.getClipData();
                        if (clip != null) {
                            final int count = clip.getItemCount();
                            if (count > 0 && mFilePathCallback != null) {
                                Uri[] arr = new Uri[count];
                                for (int index = 0; index < count; index++) {
                                    arr[index] = clip.getItemAt(index).getUri();
                                }
                                mFilePathCallback.onReceiveValue(arr);
                            }
                        } else {
                            if (mFilePathCallback != null) {
                                mFilePathCallback.onReceiveValue(null);
                            }
                        }
                    }
                } else {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                }
            } else {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
            }
            // Cleared in every case, so a later result for this request code cannot reach a
            // callback that was already answered.
            mFilePathCallback = null;
        }
    }

    @Override
    public final void onBackPressed() {
        mModel.buildBackPressedCallback();
    }


    @Override
    public void onActivityResultLauncherPermission(Map<String, Boolean> result) {
        // Forwards the launcher's permission map as an event keyed by the helper's hash code. This
        // relies on mPermissionNoticeUtils having been created in onIViewStarted.
        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
    }
    //*************************     交互方法    *****************************//

    @Override
    public void onPageEnterScreenCallback(boolean fullScreen) {
        // Tells the page whether the container switched to full or half screen, through the
        // matching model callback.
        if (fullScreen) {
            mModel.buildPageEnterFullScreenCallback();
        } else {
            mModel.buildPageEnterHalfScreenCallback();
        }
    }
    //*************************     JS回调事件处理    *****************************//

    protected class BaseJsIntentSubscriber extends JsIntentSubscriberAdapter {
        /**
         * Default handler for intents parsed from page JavaScript. Most methods fill the entity
         * with a success or failure result and then call mModel.buildJsCallback. Some only change
         * the UI, such as the back button, titles and colours, and send no callback. Here, once
         * the page sets a title, the bit in mFlags makes AbsWebChromeClient ignore titles from the
         * document.
         */
        @Override
        public final void onSetTitleIntent(JsIntentEntity intent, String title) {
            mView.onReceivedWebTitle(title);

            mFlags |= FLAG_JS_BRIDGE_SETTED_TITLE;
        }

        @Override
        public final void onGetTokenIntent(JsIntentEntity intent) {
            // The user token is Base64-encoded before it goes to the page.
            intent.setSucceedResult(Base64Utils.encode(UserToken.get()));
            mModel.buildJsCallback(intent);
        }

        @Override
        public final void onInterceptBackButtonIntent(JsIntentEntity intent, boolean intercept) {
            mView.onRequestInterceptBackButton(intercept);
        }

        @Override
        public final void onHyperLinkIntent(JsIntentEntity intent, String type, String url, boolean webViewMode) {
            // With no activity, the method returns before any callback, so the page gets no
            // answer.
            final FragmentActivity act = mView.provideFragmentAct();
            if (act == null) {
                return;
            }

            // "explorer" opens the URL with ACTION_VIEW, and "webview" opens one of the in-app web
            // activities. "app" is always reported as unsupported. Any other type falls through
            // and sends the entity with whatever result it already holds.
            if (TextUtils.equals(type, "explorer")) {
                final Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(url));
                try {
                    mView.onReceivedOpenActivityInstructions(urlIntent, false);
                    intent.setSucceedResult();
                } catch (Exception exp) {
                    intent.setFailedResult(JsCallbackEnum.Failed);
                }
            } else if (TextUtils.equals(type, "webview")) {
                try {
                    Intent urlIntent;
                    if (webViewMode) {
                        // webViewMode selects MainWebActivity, and otherwise WebViewActivityCompat
                        // is used. Both receive the link as the "url" extra.
                        urlIntent = new Intent(act, MainWebActivity.class);
                    } else {
                        urlIntent = new Intent(act, WebViewActivityCompat.class);
                    }
                    urlIntent.putExtra("url", url);
                    mView.onReceivedOpenActivityInstructions(urlIntent, false);
                    intent.setSucceedResult();
                } catch (Exception exp) {
                    intent.setFailedResult(JsCallbackEnum.Failed);
                }
            } else if (TextUtils.equals(type, "app")) {
                intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "客户端版本不支持");
            }

            mModel.buildJsCallback(intent);
        }

        @Override
        public final void onFinishIntent(JsIntentEntity intent) {
            mView.onReceivedFinishInstructions();
        }

        @Override
        public final void onNetworkQueryIntent(JsIntentEntity intent) {
            // The finally block makes sure a callback is sent on every path. That includes a
            // missing activity or a missing ConnectivityManager.
            try {
                final Context act = mView.provideFragmentAct();
                if (act != null) {
                    final ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm == null) {
                        throw new IllegalStateException("ConnectivityManager is not found.");
                    }

                    final NetworkInfo info = cm.getActiveNetworkInfo();
                    // A null or unavailable active network reports None. Mobile and Wi-Fi types
                    // map to their own values, and any other transport reports Unknown.
                    if (info == null || !info.isAvailable()) {
                        intent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.None.getValue());
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        intent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.Mobile.getValue());
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        intent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.WiFi.getValue());
                    } else {
                        intent.setSucceedResult(JsEnum.QueryNetworkStatus.CallbackParam.Unknown.getValue());
                    }
                } else {
                    intent.setFailedResult(JsCallbackEnum.Failed);
                }
            } catch (IllegalStateException exp) {
                intent.setFailedResult(JsCallbackEnum.Failed);
            } finally {
                mModel.buildJsCallback(intent);
            }
        }

        @Override
        public void onPayIntent(JsIntentEntity intent, String orderId, int totalPrice, JSONObject goodsJson, boolean cnyPayment) {
            // A missing or finishing activity returns silently, with no callback.
            final Activity act = mView.provideFragmentAct();
            if (act == null || act.isFinishing()) {
                return;
            }

            // The checks run in order, so the first missing field decides the message. For
            // example, orderId "A1" with totalPrice 0 fails with the price message and carries
            // "A1". A null orderId fails with an empty order id.
            if (orderId == null || totalPrice <= 0 || goodsJson == null) {
                if (orderId == null) {
                    intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "没有订单Id", "");
                } else if (totalPrice <= 0) {
                    intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "商品总价不大于0", orderId);
                } else if (goodsJson == null) {
                    intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "商品信息不能为空", orderId);
                } else {
                    intent.setFailedResult(JsCallbackEnum.Failed);
                }

                mModel.buildJsCallback(intent);
            } else {
                // Extras for ShopPayActivity. In this branch goodsJson is non-null, so the refund
                // pay type, currency symbol, vendor list and RefundWebEntity are always added. The
                // pay token and user id are set on the entity after it is put into the bundle.
                final Bundle extras = new Bundle();
                extras.putBoolean("web_activity_pay", true);
                extras.putString("web_activity_pay_order_id", orderId);
                extras.putInt("web_activity_pay_amount", totalPrice);

                if (goodsJson != null) {
                    extras.putString("pay_type", "pay_type_refund");
                    extras.putString("currency_symbol", intent.getData().optString("currencySymbol"));

                    final RefundWebEntity refundWebEntity = RefundWebEntity.build(orderId, goodsJson, cnyPayment);
                    extras.putParcelable("refund_info", refundWebEntity);
                    extras.putParcelableArray("currency_pay_vendors", refundWebEntity.paymentVendorsEntitiesArrays());
                    final JSONArray paymentVendorsOriginalData = refundWebEntity.getPaymentVendorsOriginalData();
                    if (paymentVendorsOriginalData != null) {
                        extras.putString("currency_pay_vendors_original_data", paymentVendorsOriginalData.toString());
                    }
                    refundWebEntity.setToken(getPayToken());
                    refundWebEntity.setUserId(intent.getData().optInt("userId"));
                }

                mView.onReceivedOpenActivityForResultInstructions(ShopPayActivity.class, extras, REQUEST_CODE_PAY, false);

                // Saved only after the pay activity is launched. handleActivityResult then pairs
                // the REQUEST_CODE_PAY result with this intent.
                mLastPayIntent = intent;
            }
        }

        @Override
        public void onCopyIntent(JsIntentEntity intent, String string) {
            final Activity act = mView.provideFragmentAct();
            if (act == null || act.isFinishing()) {
                return;
            }

            // Success or failure reflects whether the clipboard write reported success.
            if (CommonUtils.copyToClipboardPlainText(act, string)) {
                intent.setSucceedResult();
            } else {
                intent.setFailedResult(JsCallbackEnum.Failed);
            }

            mModel.buildJsCallback(intent);
        }

        @Override
        public void onServerTimeIntent(JsIntentEntity intent) {
            try {
                // The server time is estimated from the local clock and sent as a decimal string
                // of milliseconds. Any exception reports Failed.
                intent.setSucceedResult(String.valueOf(TimeFormat.getServerTimeMillisByLocal()));
            } catch (Exception exp) {
                intent.setFailedResult(JsCallbackEnum.Failed);
            }

            mModel.buildJsCallback(intent);
        }

        @Override
        public void onSharePartyIntent(JsIntentEntity intent, String partyUuid, String partyName, long startTime, String webUrl) {
            // Stored before the activity check, so it is set even when no share activity opens. It
            // is replaced by the next share request and cleared by the REQUEST_CODE_SHARE result.
            mLastShareIntent = intent;

            final FragmentActivity act = mView.provideFragmentAct();
            if (act == null) {
                return;
            }

            final Intent shareIntent = new Intent(act, NewShareActivity.class);
            // Party shares use share_index 4 and pass the party id, name, start time and detail
            // URL to NewShareActivity.
            shareIntent.putExtra("share_index", 4);
            shareIntent.putExtra("partyId", partyUuid);
            shareIntent.putExtra("partyName", partyName);
            shareIntent.putExtra("partyTime", startTime);
            shareIntent.putExtra("partyDetailUrl", webUrl);

            mView.onReceivedOpenActivityForResultInstructions(shareIntent, REQUEST_CODE_SHARE, false);
        }

        @Override
        public void onSetRightNavigationButtonIntent(final JsIntentEntity intent, String title) {
            // The callback is sent on every click of the right button, reusing the same entity. No
            // callback is sent when the button is set.
            mView.onReceivedRightButton(title, new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    intent.setSucceedResult();
                    mModel.buildJsCallback(intent);
                }
            });
        }

        @Override
        public final void onParseError(int action, String message) {
        }

        @Override
        public void onImmersiveIntent(JsIntentEntity intent, int type, String data) {
            // Type codes that ImmersiveConfig cannot map give null and are ignored without a
            // callback.
            final ImmersiveConfig.Type immersiveType = ImmersiveConfig.Type.lookFromJsBridge(type);
            if (immersiveType != null) {
                mView.onReceivedImmersiveHintNotify(immersiveType, data);
            }
        }

        @Override
        public void onGetLanguageSettingsIntent(JsIntentEntity intent) {
            try {
                // With no current language type, simplified Chinese is reported. Exceptions report
                // Failed with the exception message.
                final LangTypeEnum typeEnum = LangManager.instance().getCurrentLangType();
                if (typeEnum != null) {
                    intent.setSucceedResult(JsResultUtil.buildGetLanguageSettingsResult(typeEnum.getCodeNum()));
                } else {
                    intent.setSucceedResult(JsResultUtil.buildGetLanguageSettingsResult(LangTypeEnum.CHINESE_SIMPLIFIED.getCodeNum()));
                }
            } catch (Exception exp) {
                intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), exp.getMessage());
            }
            mModel.buildJsCallback(intent);
        }

        @Override
        public void onWebViewRequest(final JsIntentEntity intent, String url, String requestMethodType, JSONObject contentType, JSONObject header, String data, boolean tempToken) {
            final FragmentActivity activity = mView.provideFragmentAct();
            if (activity == null) {
                return;
            }

            // The model's extra header map goes into the request. Its presence also gates the
            // special 443200 handling in onCallBackFail.
            final Map extInfo = mModel.extraHeaderParameter();
            new WebViewData(activity).webViewRequest(url, data, requestMethodType, contentType, header, extInfo, tempToken, new WebViewData.IWebViewRequestListener() {
                @Override
                public void onCallBackSuccess(JSONObject responseJson) {
                    // The response JSON is Base64-encoded and each '+' is replaced with "%20". For
                    // example, an encoded "ab+c" becomes "ab%20c". A null encoding reports
                    // failure.
                    String encode = Base64Utils.encode(responseJson.toString());
                    if (encode != null) {
                        encode = encode.replaceAll("\\+", "%20");
                        intent.setSucceedResult(encode);
                    } else {
                        intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "base64 error.");
                    }
                    mModel.buildJsCallback(intent);
                }

                @Override
                public void onCallBackFail(int code, String msg) {
                    // Code 443200 on a request made with extra headers triggers a resource-config
                    // check, a redirect of the view and a "forceUpdate" log event. The failure is
                    // still sent to the page afterward.
                    if (extInfo != null && 443200 == code) {
                        new ResConfManager(mView.provideFragmentAct()).check();
                        mView.onReceivedRedirectGameBoxUrl();

                        final Map<String, String> logMap = new HashMap<>();
                        logMap.put("staticsWeb", "forceUpdate");
                        logMap.put("time", String.valueOf(System.currentTimeMillis()));
                        LogApi.ins().report("staticsWebLog", logMap);
                    }
                    intent.setFailedResult(code, msg);
                    mModel.buildJsCallback(intent);
                }
            });
        }

        @Override
        public void onDisplayBackButton(JsIntentEntity intent, int type) {
            // Type 1 shows the back button, and any other value hides it. No callback is sent.
            mView.onReceivedDisplayOrDisappearBackButton(type == 1);
        }

        @Override
        public void onShareIntent(JsIntentEntity intent, int shareType, JSONObject contentType) {
            final FragmentActivity activity = mView.provideFragmentAct();
            // Null content or no activity returns with no callback. None of the paths below send a
            // callback either. The share screen is only opened.
            if (contentType == null || activity == null) {
                return;
            }

            try {
                Intent shareIntent = null;
                // shareType picks the NewShareActivity layout. 0 is an ad video (index 11), 1 a
                // room (index 0), 2 a song (index 3), 3 goods with per-channel content (index 12),
                // 4 a styled link (index 13) and 5 a titled link with a cover (index 14). Unlisted
                // types leave shareIntent null.
                switch (shareType) {
                    case 1:
                        final String roomId = contentType.getString("roomId");
                        final String roomCode = contentType.getString("roomCode");
                        final String mainRoomType = contentType.getString("roomType");
                        final String roomMode = contentType.getString("roomMode");
                        // Normal rooms always share, with the play mode defaulting to the ERROR
                        // branch value. Grab rooms share only when grabMode matches the manager or
                        // visitor share mode, and they are sent as Normal type. Other room types
                        // open nothing.
                        final RoomConfig.RoomTypeEnum typeEnum = RoomConfig.RoomTypeEnum.look(mainRoomType);
                        if (typeEnum == RoomConfig.RoomTypeEnum.Normal) {
                            final String branchRoomPlayMode = contentType.optString("roomPlayMode", RoomConfig.RoomPlayMode.ERROR.branchValue);
                            shareIntent = new Intent(activity, NewShareActivity.class);
                            shareIntent.putExtra("share_index", 0);
                            shareIntent.putExtra("share_code", roomCode);
                            shareIntent.putExtra("roomCode", roomCode);
                            shareIntent.putExtra("roomId", roomId);
                            shareIntent.putExtra("roomType", RoomConfig.RoomTypeEnum.Normal.type);
                            shareIntent.putExtra("roomMode", roomMode);
                            shareIntent.putExtra("branchRoomPlayMode", branchRoomPlayMode);
                            shareIntent.putExtra("url", "");
                        } else if (typeEnum == RoomConfig.RoomTypeEnum.Grab) {
                            final String grabMode = contentType.getString("grabMode");
                            if (RoomConfig.RoleEnum.MANAGER.grabRoomShareMode.equals(grabMode)
                                    || RoomConfig.RoleEnum.VISITOR.grabRoomShareMode.equals(grabMode)) {
                                shareIntent = new Intent(activity, NewShareActivity.class);
                                shareIntent.putExtra("share_index", 0);
                                shareIntent.putExtra("share_code", roomCode);
                                shareIntent.putExtra("roomCode", roomCode);
                                shareIntent.putExtra("roomId", roomId);
                                shareIntent.putExtra("roomType", RoomConfig.RoomTypeEnum.Normal.type);
                                shareIntent.putExtra("roomMode", roomMode);
                                shareIntent.putExtra("url", "");
                            }
                        } else {
                            shareIntent = null;
                        }
                        break;
                    case 2:
                        String songName = contentType.getString("songName");
                        int songId = contentType.getInt("songId");
                        String nickname = contentType.getString("nickname");
                        String avatar = contentType.getString("avatar");
                        String musicUrl = contentType.getString("musicUrl");

                        shareIntent = new Intent(activity, NewShareActivity.class);
                        shareIntent.putExtra("share_index", 3);
                        shareIntent.putExtra("song_name", songName);
                        shareIntent.putExtra("song_id", songId);
                        shareIntent.putExtra("song_bean", musicUrl);
                        shareIntent.putExtra("user_nickname", nickname);
                        shareIntent.putExtra("user_avatar", avatar);
                        shareIntent.putExtra("url", musicUrl);
                        break;
                    case 0:
                        // The ad id is read as an int and passed on as its decimal string, for
                        // example 42 becomes "42".
                        int videoId = contentType.getInt("adId");

                        shareIntent = new Intent(activity, NewShareActivity.class);
                        shareIntent.putExtra("share_index", 11);
                        shareIntent.putExtra("video_id", Integer.toString(videoId));

                        break;
                    case 3:
                        String url = contentType.getString("link");
                        String price = contentType.getString("price");
                        // Every channel object must exist under "content". A single missing key
                        // throws JSONException and cancels the whole share. Each channel is
                        // attached to GoodsShare under its OtherConfig.ShareType.
                        final JSONObject platformJson = contentType.getJSONObject("content");
                        final JSONObject app = platformJson.getJSONObject("app");
                        final JSONObject qq = platformJson.getJSONObject("qq");
                        final JSONObject qzone = platformJson.getJSONObject("qzone");
                        final JSONObject sina = platformJson.getJSONObject("sina");
                        final JSONObject wechat = platformJson.getJSONObject("wechat");
                        final JSONObject wechatCircle = platformJson.getJSONObject("wechatCirle");
                        final JSONObject facebook = platformJson.getJSONObject("facebook");
                        final JSONObject messagener = platformJson.getJSONObject("messagener");
                        final JSONObject line = platformJson.getJSONObject("line");
                        final ShareContract.GoodsShare goodsShare = new ShareContract.GoodsShare(price, url);
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.APP, new ShareContract.ShareChannel(app));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.QQ, new ShareContract.ShareChannel(qq));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.QQ_CIRCLE, new ShareContract.ShareChannel(qzone));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.WEI_BO, new ShareContract.ShareChannel(sina));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.WE_CHAT, new ShareContract.ShareChannel(wechat));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.WE_CHAT_CIRCLE, new ShareContract.ShareChannel(wechatCircle));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.FACEBOOK, new ShareContract.ShareChannel(facebook));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.MESSENGER, new ShareContract.ShareChannel(messagener));
                        goodsShare.appendFlavourValues(OtherConfig.ShareType.LINE, new ShareContract.ShareChannel(line));
                        shareIntent = new Intent(activity, NewShareActivity.class);
                        shareIntent.putExtra("share_index", 12);
                        shareIntent.putExtra("info", goodsShare);
                        break;
                    case 4: {
                        // The integer style is passed on as a string, for example 2 becomes "2".
                        String style = String.valueOf(contentType.getInt("style"));
                        String name = contentType.getString("name");
                        String link = contentType.getString("link");
                        shareIntent = new Intent(activity, NewShareActivity.class).
                                putExtra("share_index", 13).putExtra("type", style).
                                putExtra("url", link).putExtra("text", name);
                        break;
                    }
                    case 5: {
                        String title = contentType.getString("title");
                        String describe = contentType.getString("describe");
                        String cover = contentType.getString("cover");
                        String link = contentType.getString("link");
                        shareIntent = new Intent(activity, NewShareActivity.class).
                                putExtra("share_index", 14).putExtra("title", title).
                                putExtra("text", describe).putExtra("cover_path", cover).putExtra("share_url", link);
                        break;
                    }
                }

                // A JSONException from any required getString or getInt skips this launch
                // silently.
                if (shareIntent != null) {
                    mView.onReceivedOpenActivityInstructions(shareIntent, false);
                }
            } catch (JSONException exp) {
            }
        }

        @Override
        public void onPickImageIntent(final JsIntentEntity intent, final int maxCount) {
            final FragmentActivity act = mView.provideFragmentAct();
            if (act == null) {
                return;
            }

            final Resources res = act.getResources();
            // A two-item sheet offers camera and local album, and both route to pickImage with
            // request code 1012. Closing the sheet reports Canceled. The chosen item's action and
            // the close listener are the only paths that answer the page.
            OperatorTable.make(OperatorConfig.Type.One, act).addItems(
                    new OperatorConfig.OneItem<Void>(res.getString(R.string.friend_circle_cover_type_camera)).setAction(new HintAction2<Void>() {
                        @Override
                        public void onAction(Void data) {
                            pickImage(intent, maxCount, PermissionsType.CAMERA, 1012);
                        }
                    }).showSelected(false),
                    new OperatorConfig.OneItem<Void>(res.getString(R.string.friend_circle_cover_type_local)).setAction(new HintAction2<Void>() {
                        @Override
                        public void onAction(Void data) {
                            pickImage(intent, maxCount, PermissionsType.ALBUM, 1012);
                        }
                    }).showSelected(false)).setOnCloseListener(new HintAction() {
                @Override
                public void onAction() {
                    intent.setFailedResult(JsCallbackEnum.Canceled, "canceled.");
                    mModel.buildJsCallback(intent);
                }
            }).show();
        }

        @Override
        public void onBuyVipIntent(JsIntentEntity intent, boolean isNoVipBuyVip, int origin) {
            mLastBuyVipIntent = intent;
            final Bundle extras = new Bundle();
            // Zero or negative origins fall back to 5. For example, origin -1 sends 5 and origin 7
            // sends 7. The REQUEST_CODE_BUY_VIP result later resolves mLastBuyVipIntent.
            if (origin <= 0) {
                extras.putInt("Origin", 5);
            } else {
                extras.putInt("Origin", origin);
            }
            mView.onReceivedOpenActivityForResultInstructions(VipShopActivity.class, extras, REQUEST_CODE_BUY_VIP, false);
        }


        @Override
        public void onUserInformationIntent(JsIntentEntity intent) {
            try {
                RegionCodesEntity entity = BaseUserConfig.ins().getRegion();
                String nationCode;
                // An empty or missing region brevity code is replaced by
                // RegionCodesEntity.SPECIAL_BREVITY_CODE_IN_COMPLETE before the profile fields are
                // sent.
                if (entity != null && !TextUtils.isEmpty(entity.brevityCode)) {
                    nationCode = entity.brevityCode;
                } else {
                    nationCode = RegionCodesEntity.SPECIAL_BREVITY_CODE_IN_COMPLETE;
                }
                intent.setSucceedResult(BaseUserConfig.ins().getUserNickname(), BaseUserConfig.ins().getUserPortrait(), BaseUserConfig.ins().getGender(),
                        nationCode, BaseUserConfig.ins().getGoldCoinNum(), BaseUserConfig.ins().getUserId());
            } catch (Exception e) {
                intent.setFailedResult(JsCallbackEnum.Failed);
            }

            mModel.buildJsCallback(intent);
        }

        @Override
        public void onSwitchTimeoutCheckingIntent(JsIntentEntity intent, boolean enable) {
            // Enabling only clears the ignore bit, and the next matching onPageStarted arms the
            // countdown again. Disabling also drops any countdown already pending. No callback is
            // sent.
            if (enable) {
                mFlags = mFlags & ~FLAG_IGNORE_TIME_OUT;
            } else {
                mFlags = mFlags | FLAG_IGNORE_TIME_OUT;
                cancelTimeoutCountdown();
            }
        }

        @Override
        public void onChangeTitleBarColorIntent(JsIntentEntity intent, int topColor, int buttonColor) {
            mView.onReceivedTitleBarColor(topColor, buttonColor);
        }

        @Override
        public void onGetDeviceInformationIntent(JsIntentEntity intent) {
            try {
                intent.setSucceedResult(DeviceConfig.getId());
            } catch (Exception e) {
                intent.setFailedResult(JsCallbackEnum.Failed);
            }

            mModel.buildJsCallback(intent);
        }

        @Override
        public void onGetTempToken(JsIntentEntity intent) {
            try {
                intent.setSucceedResult(Base64Utils.encode(UserToken.getTempToken()));
            } catch (Exception e) {
                intent.setFailedResult(JsCallbackEnum.Failed);
            }

            mModel.buildJsCallback(intent);
        }

        @Override
        public void onGetChannel(JsIntentEntity intent) {
            intent.setSucceedResult(AppConfig.appChannel());
            mModel.buildJsCallback(intent);
        }

        @Override
        public void onGetPackageName(JsIntentEntity intent) {
            FragmentActivity act = mView.provideFragmentAct();
            // Without an activity the page gets an empty package name instead of a failure.
            intent.setSucceedResult(act != null ? act.getPackageName() : "");
            mModel.buildJsCallback(intent);
        }

        @Override
        public void onStartTimestamp(JsIntentEntity intent) {
            // Set in onBuildWebUrlSuccess. Before the first URL is built, this sends null.
            intent.setSucceedResult(startTimeStamp);
            mModel.buildJsCallback(intent);
        }

        @Override
        public final void onEnableTitlebarIntent(JsIntentEntity intent, boolean enable) {
            // Routed through updateEnableTitleBarStatus, so the view hears about it only when the
            // state actually changes.
            updateEnableTitleBarStatus(enable);
        }

        @Override
        public void onStatusBarHeightIntent(JsIntentEntity intent) {
            // Status bar height, title bar height and title bar top padding come from the view and
            // are sent in that order.
            int top = mView.onProvideStatusBarHeight();
            int height = mView.onProvideTitleBarHeight();
            int padding = mView.onProvideTitleBarPaddingTop();
            intent.setSucceedResult(top, height, padding);
            mModel.buildJsCallback(intent);
        }

        /**
         * The token embedded in the refund entity for payments. Subclasses of the subscriber can
         * override it to supply a different token.
         */
        protected String getPayToken() {
            return UserToken.get();
        }

        @Override
        public void onImageSafetyVerify(final JsIntentEntity intent, String imageUrl) {
            final FragmentActivity act = mView.provideFragmentAct();
            if (act == null) {
                return;
            }

            // Only a successful verification sends a callback. The dialog listener has no failure
            // or cancel path here.
            ImageVerifyDialog.show(act, imageUrl, new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                @Override
                public void onVerifySucceed() {
                    intent.setSucceedResult();
                    mModel.buildJsCallback(intent);
                }
            });

        }

        @Override
        public void onPickFileIntent(JsIntentEntity intent, int count) {
            Activity act = mView.provideFragmentAct();
            if (act == null)
                return;

            // File picks always use the album permission path with request code 1037, so results
            // come back as copied files with an md5 and a size.
            pickImage(intent, count, PermissionsType.ALBUM, 1037);
        }

        @Override
        public void onUploadFile(final JsIntentEntity intent, JSONObject data) {
            final FragmentActivity activity = mView.provideFragmentAct();

            // The while loop is a breakable block and runs at most once. Any missing activity,
            // data or transactionId leaves uploadReady false, and the page then gets "parameters
            // error".
            boolean uploadReady = false;
            while (activity != null && data != null) {
                final String transactionId = data.optString("transactionId", "");
                if (transactionId == null || transactionId.length() <= 0) {
                    break;
                }

                uploadReady = true;

                // Each upload is recorded with its cancel token and transactionId. That lets
                // onCancelUploadFile find it and onIViewDestroyed cancel it. Each outcome removes
                // the record before reporting.
                final CancelTask cancelTask = new CancelTask();
                final UploadTaskRecord uploadTaskRecord = new UploadTaskRecord(intent, cancelTask, transactionId);
                addUploadTaskRecord(uploadTaskRecord);

                mModel.uploadFiles(activity, data, cancelTask, new JsBridgeWebContract.IModel.UploadCallback() {
                    @Override
                    public void onUploadSuccess(String transactionId, JSONArray cdnSpeedsArray) {
                        removeUploadTaskRecord(uploadTaskRecord);

                        final JSONObject json = new JSONObject();
                        try {
                            // The success result holds the transactionId and, when provided, the
                            // "cdn" speed array.
                            json.put("transactionId", transactionId);

                            if (cdnSpeedsArray != null)
                                json.put("cdn", cdnSpeedsArray);

                            intent.setSucceedResult(json);
                            mModel.buildJsCallback(intent);
                        } catch (JSONException exp) {
                            intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "json exception");
                        }
                    }

                    @Override
                    public void onUploadFailed() {
                        removeUploadTaskRecord(uploadTaskRecord);

                        intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "upload failed");
                        mModel.buildJsCallback(intent);
                    }

                    @Override
                    public void onUploadCanceled() {
                        removeUploadTaskRecord(uploadTaskRecord);

                        intent.setFailedResult(JsCallbackEnum.Canceled.getErrNo(), "upload canceled");
                        mModel.buildJsCallback(intent);
                    }
                });
                break;
            }

            if (!uploadReady) {
                intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "parameters error");
                mModel.buildJsCallback(intent);
            }
        }

        @Override
        public void onCancelUploadFile(JsIntentEntity intent, JSONObject data) {
            // Cancels the first recorded upload whose transactionId matches. The upload's own
            // onUploadCanceled sends the JS result. This method sends none, including when nothing
            // matches.
            if (data != null) {
                final String transactionId = data.optString("transactionId", "");
                if (transactionId != null && transactionId.length() > 0) {
                    final UploadTaskRecord record = findUploadTaskRecord(transactionId);
                    if (record != null) {
                        record.cancelTask.cancel();
                    }
                }
            }
        }

        @Override
        public void onPrepareImageShareIntent(final JsIntentEntity intent, String api) {
            // A null or empty api is rejected at once with a failure callback.
            if (api == null || api.length() == 0) {
                intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "parameter 'api' is empty.");
                mModel.buildJsCallback(intent);
                return;
            }

            // Only one local form server runs at a time, and any earlier one is stopped before a
            // new one starts.
            final LocalHttpFormServer localHttpFormServer = mLocalHttpFormServer;
            mLocalHttpFormServer = null;
            if (localHttpFormServer != null) {
                localHttpFormServer.stop();
            }

            mLocalHttpFormServer = LocalHttpFormServer.newInstance(api, new LocalHttpFormServer.IExtendListener() {
                @Override
                public File provideDownloadDirectory() {
                    // Downloads go to SDCardConfig.FILE_CACHE_SHARE_IMAGE. A plain file at that
                    // path is deleted so the directory can be made, and a new directory gets a
                    // no-media marker.
                    final File directory = new File(SDCardConfig.FILE_CACHE_SHARE_IMAGE);
                    if (directory.exists() && !directory.isDirectory()) {
                        directory.delete();
                    }
                    if (!directory.exists()) {
                        directory.mkdirs();
                        SDCardUtils.createNoMedia(directory);
                    }
                    return directory;
                }

                @Override
                public void onStartServerSucceed(boolean ipV6, String host, int port) {
                    // An empty host is reported as failure. If the activity is gone, no result is
                    // set, but the entity is still sent.
                    if (TextUtils.isEmpty(host)) {
                        intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "start server failed");
                    } else {
                        final FragmentActivity activity = mView.provideFragmentAct();
                        if (activity != null) {
                            // The reachable address is formatted from an IPv4 or IPv6 string
                            // resource with the host and port.
                            final String _host = activity.getString(ipV6 ? R.string.import_accompany_by_pc_host_ipv6 : R.string.import_accompany_by_pc_host_ipv4, host, port);
                            intent.setSucceedResult(_host);
                        }
                    }
                    mModel.buildJsCallback(intent);
                }

                @Override
                public void onStartServerFailed(Exception e) {
                    BuglyManager.report(e);

                    intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "start server failed");
                    mModel.buildJsCallback(intent);
                }

                @Override
                public boolean isRequestValid(HashMap<String, String> headerParams, HashMap<String, String> dataParams, HashMap<String, LocalHttpFormServer.FormUploadedFile> filesParams) {
                    // Takes the first uploaded file with a non-empty key and a non-null value. The
                    // form counts as valid only if a "roomId" field is also present.
                    File downloadFile = null;
                    final Iterator<String> filesIterator = filesParams.keySet().iterator();
                    while (filesIterator.hasNext()) {
                        final String key = filesIterator.next();
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        final LocalHttpFormServer.FormUploadedFile formUploadedFile = filesParams.get(key);
                        if (formUploadedFile == null) {
                            continue;
                        }
                        downloadFile = formUploadedFile.file;
                        break;
                    }

                    String roomId = null;
                    final Iterator<String> dataIterator = dataParams.keySet().iterator();
                    while (dataIterator.hasNext()) {
                        final String key = dataIterator.next();
                        if (TextUtils.equals(key, "roomId")) {
                            roomId = dataParams.get(key);
                            break;
                        }
                    }

                    if (downloadFile != null && roomId != null) {
                        // The upload is renamed to web_image_<millis>.jpg in the same directory,
                        // and the share screen opens on the UI thread with the room id and that
                        // path. Returning false rejects the form.
                        final File finalShareImageFile = new File(downloadFile.getParentFile(), "web_image_" + System.currentTimeMillis() + ".jpg");
                        downloadFile.renameTo(finalShareImageFile);
                        SDCardUtils.delete(downloadFile);

                        final String finalRoomId = roomId;
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                final FragmentActivity activity = mView.provideFragmentAct();
                                if (activity != null) {
                                    mView.onReceivedOpenActivityInstructions(new Intent(activity, NewShareActivity.class)
                                            .putExtra("share_index", 22)
                                            .putExtra("roomId", finalRoomId).putExtra("user_img_url", finalShareImageFile.getAbsolutePath()), false);
                                }

                            }
                        });
                        return true;
                    }

                    return false;
                }
            });
        }

        @Override
        public void onWebLog(final JsIntentEntity intent, final String details) {
            // Runs off the UI thread. details is Base64-decoded and parsed as JSON. Only a parsed
            // object that the model accepts counts as success.
            new Task(0, new ITaskHandler() {
                @Override
                public void handler(Task task, int action, Object[] params) {
                    final JSONObject json = JsonUtils.getJSONObject(Base64Utils.decode(details));
                    if ((json != null) && mModel.onLogHttp(json)) {
                        intent.setSucceedResult();
                    } else {
                        intent.setFailedResult(JsCallbackEnum.Failed);
                    }
                    mModel.buildJsCallback(intent);
                }
            }).postToBackground();
        }

        @Override
        public void onGetWebLogId(JsIntentEntity intent) {
            try {
                intent.setSucceedResult(mModel.getLogId());
            } catch (Exception exp) {
                intent.setFailedResult(JsCallbackEnum.Failed);
            }

            mModel.buildJsCallback(intent);
        }

        @Override
        public void onServerError(JsIntentEntity intent, int code, String msg) {
            // Only code 240019 opens the login check with the server message. No JS callback is
            // sent.
            if (240019 == code) {
                LoginCheckActivity.open(mView.provideFragmentAct(), msg);
            }
        }

        @Override
        public void onGetPaymentVendors(JsIntentEntity intent) {
            intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "this page does not support.");
            mModel.buildJsCallback(intent);
        }

        @Override
        public void onCloseAllWebview(JsIntentEntity intent) {
            // Closes WebPayWebActivity screens through ActivityStack. No callback is sent.
            ActivityStack.killAndClearTop(WebPayWebActivity.class);
        }

        @Override
        public void onTips(JsIntentEntity intent, String text) {
            mView.onReceivedToastNotify(text);
        }

        @Override
        public void onAlert(final JsIntentEntity intent, String title, String content, ArrayList<String> buttons) {
            final FragmentActivity act = mView.provideFragmentAct();
            // With null or empty buttons, or no usable activity, no dialog appears and the page
            // gets no answer.
            if (act == null || act.isFinishing() || buttons == null || buttons.size() <= 0) {
                return;
            }

            // The page receives the index of the pressed button. One button gives 0, and two or
            // more show only the first two, as 0 and 1. The dialog uses priority 200 and the
            // page's title.
            if (buttons.size() == 1) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, act, content, buttons.get(0), new HintAction() {
                    @Override
                    public void onAction() {
                        try {
                            intent.setSucceedResult(0);
                        } catch (Exception e) {
                            intent.setFailedResult(JsCallbackEnum.Failed);
                        }
                        mModel.buildJsCallback(intent);
                    }
                }, null, null).priority(200).title(title).show();
            } else {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, act, content, buttons.get(0), new HintAction() {
                            @Override
                            public void onAction() {
                                try {
                                    intent.setSucceedResult(0);
                                } catch (Exception e) {
                                    intent.setFailedResult(JsCallbackEnum.Failed);
                                }
                                mModel.buildJsCallback(intent);
                            }
                        },
                        buttons.get(1), new HintAction() {
                            @Override
                            public void onAction() {
                                try {
                                    intent.setSucceedResult(1);
                                } catch (Exception e) {
                                    intent.setFailedResult(JsCallbackEnum.Failed);
                                }
                                mModel.buildJsCallback(intent);
                            }
                        }).priority(200).title(title).show();
            }
        }

        @Override
        public void onShowPhoto(JsIntentEntity intent, ArrayList<String> urls, int currentIndex) {
            final FragmentActivity activity = mView.provideFragmentAct();
            if (activity == null || CollectionUtils.isEmpty(urls)) {
                return;
            }

            final ArrayList<LocalAlbumEntity> localAlbumInfo = new ArrayList<>();
            for (int index = 0; index < urls.size(); index++) {
                // URLs the model intercepts, such as picked images, become local entries of type 3
                // with the path of the mapped URI. Other URLs go in as type 1 with the URL itself.
                final AbsJsBridgeWebModel.InterceptResources interceptResources = mModel.shouldInterceptRequest(urls.get(index));
                final int type;
                final String path;
                if (interceptResources != null) {
                    type = 3;
                    path = interceptResources.uri.getPath();
                } else {
                    type = 1;
                    path = urls.get(index);
                }
                localAlbumInfo.add(new LocalAlbumEntity(type, path));
            }
            // The list is also stored statically for PreviewActivity. The 1040 result clears it
            // when the preview closes.
            AlbumEntityStaticDataTransfer.set(localAlbumInfo);
            final Intent mIntent = new Intent(activity, PreviewActivity.class);
            mIntent.putParcelableArrayListExtra("info", localAlbumInfo);
            mIntent.putExtra("album_index", currentIndex);
            mIntent.putExtra("type", 8);
            mView.onReceivedOpenActivityForResultInstructions(mIntent, 1040, false);
        }

        @Override
        public void onForceFullScreen(JsIntentEntity intent) {
            mView.onReceivedForceFullScreen();

            // The entity is sent back without an explicit result right after the view is told.
            mModel.buildJsCallback(intent);
        }

        @Override
        public void onPullScrollEnable(JsIntentEntity intent, boolean pullScrollEnable) {
            mView.onReceivedPullScrollEnable(pullScrollEnable);

            mModel.buildJsCallback(intent);
        }

        @Override
        public void onFloatingButtonEnabled(final JsIntentEntity intent, boolean enable, String iconUrl, int positionX, int positionY) {
            // The view runs the runnable when it has applied the floating-button state. The
            // callback then carries an empty JSON object.
            mView.onReceivedFloatingButtonEnabled(new Runnable() {
                @Override
                public void run() {
                    intent.setSucceedResult(new JSONObject());
                    mModel.buildJsCallback(intent);
                }
            }, enable, iconUrl, positionX, positionY);
        }
    }

    //*************************     JS回调结果    *****************************//

    @Override
    public void onBuildJsBridgeSucceed(Bridge mJsBridge) {
        // The view attaches the built bridge to its WebView.
        mView.onJsBridgeCreated(mJsBridge);
    }

    @Override
    public void onBuildJsCallbackSucceed(JsCallbackEntity intent, String callback) {
        // Last step of every buildJsCallback call. The view evaluates the generated script in the
        // page.
        mView.onRequestCallbackJs(callback);
    }

    //*************************     WebViewClient与WebChromeClient事件处理    *****************************//

    private Intent parseUrlToIntent(String url) {
        // URI_ANDROID_APP_SCHEME lets intent: and android-app: style URLs parse into an Intent.
        // Empty or malformed URLs give null and a debug log.
        if (!TextUtils.isEmpty(url)) {
            try {
                return Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
            } catch (URISyntaxException e) {
                LogUtil.d("AbsWeb", "parseUrl unsupport url:" + url);
            }
        }
        return null;
    }

    /**
     * 重写一个未知链接加载方法，在改方法内，内部会进行通用处理。
     */
    protected boolean shouldOverrideUnknownUrlLoading(String url, Intent intent) {
        // Any scheme other than network, file, about, data, javascript or the app's own scheme is
        // consumed here. Authorized ones are reported and opened, and the rest are only reported
        // in the background. Returning true keeps the WebView from loading the URL.
        if (!URLUtil.isNetworkUrl(url) && !URLUtil.isFileUrl(url) && !URLUtil.isAboutUrl(url) && !URLUtil.isDataUrl(url) && !URLUtil.isJavaScriptUrl(url) && !WebIntent.isAppScheme(url)) {
            if (HelperUtils.getHelperAppInstance().isAuthorizedScheme(intent)) {
                reportAuthorizedScheme(url, intent);
                mView.onReceivedOpenActivityInstructions(intent, false);
            } else {
                reportUnauthorizedSchemeAsync(url, intent);
            }

            return true;
        }
        return false;
    }

    protected final void reportUnauthorizedSchemeAsync(final String srcUrl, final Intent intent) {
        // A null source URL is dropped before any background work. A URL with the app's own scheme
        // is also skipped inside the task.
        if (srcUrl == null) {
            return;
        }
        new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int action, Object[] params) {
                if (!WebIntent.isAppScheme(srcUrl)) {
                    final HashMap<String, Object> map = new HashMap<String, Object>(1);
                    map.put("url", srcUrl.trim());
                    if (intent != null) {
                        final String scheme = intent.getScheme();
                        final String packageName = intent.getPackage();
                        final String data = intent.getDataString();
                        final HashMap<String, Object> innerMap = new HashMap<String, Object>(3);
                        innerMap.put("scheme", scheme == null ? "" : scheme.trim());
                        innerMap.put("package", packageName == null ? "" : packageName.trim());
                        innerMap.put("data", data == null ? "" : data.trim());
                        map.put("intent", innerMap);
                    }
                    LogApi.ins().report("SchemeUn", map);
                }
            }
        }).postToBackground();
    }

    protected final void reportAuthorizedScheme(final String url, final Intent intent) {
        // Reports on the calling thread. url must be non-null because it is trimmed directly.
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("url", url.trim());
        if (intent != null) {
            final String scheme = intent.getScheme();
            final String packageName = intent.getPackage();
            final String data = intent.getDataString();
            final HashMap<String, Object> innerMap = new HashMap<String, Object>(3);
            innerMap.put("scheme", scheme == null ? "" : scheme.trim());
            innerMap.put("package", packageName == null ? "" : packageName.trim());
            innerMap.put("data", data == null ? "" : data.trim());
            map.put("intent", innerMap);
        }
        LogApi.ins().report("SchemeAu", map);
    }

    /**
     * 是否由子类自行处理网页加载错误
     */
    protected boolean shouldOverrideWebError(int code) {
        // Returning true for a code suppresses the built-in error page for the main URL. The
        // loading-timeout handler asks with code -1.
        return false;
    }

    /**
     * 在Url使用网络协议加载之前拦截处理
     */
    protected String beforeOverrideNetworkUrlLoading(String url) {
        // Returns the URL unchanged on API level N and below and for non-network URLs. Above N, a
        // network URL on one hard-coded host whose path ends in ".apk" (any case) goes to an
        // external browser and returns null, so nothing is loaded.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return url;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (TextUtils.equals(uri.getHost(), "tfs.alipayobjects.com") && path != null
                    && path.toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
                mView.onReceivedStartExplorerActivityActivity(uri);
                return null;
            }
        } catch (Exception exp) {
        }
        return url;
    }

    /**
     * 构建JsIntentSubscriber对象
     */
    protected JsIntentSubscriber buildJsIntentSubscriber() {
        // Subclasses return a subclass of BaseJsIntentSubscriber to add or change bridge handlers.
        return new BaseJsIntentSubscriber();
    }

    /**
     * Ties page loading to the presenter. It arms and cancels the loading timeout, routes
     * navigation through WebIntent and the model, serves intercepted resources, and shows errors
     * only for the main URL. Main-URL checks compare URLs with every '/' removed, so "a/b/" and
     * "a/b" both become "ab" and match.
     */
    protected class AbsWebViewClient extends BaseWebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }


        @Override
        public void onPageStarted(WebView mWebView, String url, Bitmap favicon) {
            // Only a start of the main URL with timeout checking enabled arms the 8-second
            // countdown. Loads of other URLs leave it alone.
            if (shouldProcessLoadingTimeout(url)) {
                if ((mFlags & FLAG_IGNORE_TIME_OUT) == 0) {
                    if (TextUtils.equals(obtainBuildUrl().replaceAll("/", ""), url != null ? url.replaceAll("/", "") : "")) {
                        orderTimeoutCountdown();
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView mWebView, String url) {
            if (shouldProcessLoadingTimeout(url)) {
                if ((mFlags & FLAG_IGNORE_TIME_OUT) == 0) {
                    final String buildUrl = obtainBuildUrl().replaceAll("/", "");
                    final String finishUrl = url != null ? url.replaceAll("/", "") : "";
                    // A prefix match is used here, so a finish URL that adds a query to the main
                    // URL still cancels the countdown.
                    if (finishUrl.startsWith(buildUrl)) {
                        cancelTimeoutCountdown();
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A URL that cannot be parsed gives a null intent and is still checked for unknown
            // schemes.
            Intent intent = parseUrlToIntent(url);
            if (shouldOverrideUnknownUrlLoading(url, intent)) {
                return true;
            }

            final FragmentActivity act = mView.provideFragmentAct();
            if (act != null) {
                final WebIntent webIntent = new WebIntent.Builder(act).setData(url).build();
                // A null result returns true and nothing loads. true returns true because
                // WebIntent handled it. false with a supported link returns false and the WebView
                // loads it itself. Otherwise a network URL is filtered and becomes the new main
                // URL, loaded by the view with model headers, and true is returned.
                final Boolean openResult = webIntent.show();
                if (openResult != null) {
                    boolean b = openResult;
                    if (b || webIntent.hasSupportLink()) {
                        return b;
                    }
                    url = mModel.filterJsExceptionUri(beforeOverrideNetworkUrlLoading(url));
                    if (URLUtil.isNetworkUrl(url)) {
                        recordBuildUrl(url);
                        checkUrlEnableTitleBar(url);
                        mView.onReceivedWebUrl(url, mModel.provideHeaders(url));
                    }
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView mWebView, String url) {
            WebResourceResponse webResourceResponse = null;
            final Activity activity = mView.provideFragmentAct();
            if (activity != null) {
                // The model's own intercepts, such as picked images, are checked first. The
                // intercept manager is asked only when the model returns null, and each such
                // request is logged as "loadRes".
                webResourceResponse = mModel.shouldInterceptRequest(activity.getContentResolver(), url);
                if (webResourceResponse == null) {
                    final AbsWebInterceptRequestManager webInterceptRequestManager = mModel.provideWebInterceptRequestManager();
                    if (webInterceptRequestManager != null) {
                        webResourceResponse = webInterceptRequestManager.shouldInterceptRequest(activity.getContentResolver(), url);

                        final Map<String, String> logMap = new HashMap<>();
                        logMap.put("staticsWeb", "loadRes");
                        logMap.put("time", String.valueOf(System.currentTimeMillis()));
                        logMap.put("url", url);
                        LogApi.ins().report("staticsWebLog", logMap);
                    }
                }
            }
            return webResourceResponse;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            final String buildUrl = obtainBuildUrl().replaceAll("/", "");
            String requestUrl = "";
            Uri url = request.getUrl();
            if (null != url) {
                requestUrl = url.toString().replaceAll("/", "");
            }
            // Every HTTP error is logged with the model. Only one for the main URL shows the error
            // view, releases back-button interception and cancels the timeout, unless a subclass
            // overrides the code.
            onLogHttp(errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), requestUrl);

            if (TextUtils.equals(requestUrl, buildUrl)) {
                if (!shouldOverrideWebError(errorResponse.getStatusCode())) {
                    // onLogTimeout is recorded only when the view reports that it showed the
                    // error.
                    if (mView.onReceivedWebError(errorResponse.getReasonPhrase())) {
                        onLogTimeout();
                    }
                    mView.onRequestInterceptBackButton(false);
                }

                cancelTimeoutCountdown();
            }

            if (HelperUtils.getHelperAppInstance().isWebViewLogEnabled()) {
                mModel.requestLogWebViewError(mView.provideFragmentAct(), buildWebViewHttpErrorLog(request, errorResponse));
            }
        }

        @Override
        protected void onLogSslError(SslError error, boolean isUrlString, boolean isUrlValid) {
            // The presenter's model logging runs before the base class's SSL handling.
            AbsJsBridgeWebPresenter.this.onLogSslError(error, isUrlString, isUrlValid);

            super.onLogSslError(error, isUrlString, isUrlValid);

            if (HelperUtils.getHelperAppInstance().isWebViewLogEnabled()) {
                mModel.requestLogWebViewError(mView.provideFragmentAct(), buildWebViewSslErrorLog(error));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            final String buildUrl = obtainBuildUrl().replaceAll("/", "");
            // Legacy error callback, handled the same way as HTTP errors. A null failing URL never
            // matches the main URL.
            final String requestUrl = failingUrl != null ? failingUrl.replaceAll("/", "") : "";
            onLogHttp(errorCode, description, requestUrl);

            if (TextUtils.equals(requestUrl, buildUrl)) {
                if (!shouldOverrideWebError(errorCode)) {
                    if (mView.onReceivedWebError(description)) {
                        onLogTimeout();
                    }
                    mView.onRequestInterceptBackButton(false);
                }

                cancelTimeoutCountdown();
            }

            if (HelperUtils.getHelperAppInstance().isWebViewLogEnabled()) {
                mModel.requestLogWebViewError(mView.provideFragmentAct(), buildWebViewErrorLog(errorCode, description, failingUrl));
            }
        }

        private String buildWebViewHttpErrorLog(WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request != null && errorResponse != null) {
                final JSONObject json = new JSONObject();
                try {
                    final Uri u = request.getUrl();
                    final String url = u != null ? u.toString() : "empty";
                    // Favicon misses on network URLs give null and are left out of the error log.
                    // A null request or response also gives null.
                    if (URLUtil.isNetworkUrl(url) && url.endsWith("/favicon.ico")) {
                        return null;
                    }

                    final int code = errorResponse.getStatusCode();
                    final String description = errorResponse.getReasonPhrase();

                    json.put("type", "httpError");
                    json.put("url", url);
                    json.put("code", code);
                    json.put("description", description == null ? "" : description);
                } catch (JSONException exp) {
                }
                return json.toString();
            }
            return null;
        }

        private String buildWebViewSslErrorLog(SslError error) {
            if (error == null) {
                return null;
            }

            final JSONObject json = new JSONObject();
            try {
                final String url = error.getUrl();
                json.put("type", "ssl");
                json.put("url", url);

                // Each SSL error flag present on the error adds its own key with value 1.
                if (error.hasError(SslError.SSL_NOTYETVALID)) {
                    json.put("notYetValid", 1);
                }
                if (error.hasError(SslError.SSL_EXPIRED)) {
                    json.put("expired", 1);
                }
                if (error.hasError(SslError.SSL_IDMISMATCH)) {
                    json.put("idMismatch", 1);
                }
                if (error.hasError(SslError.SSL_UNTRUSTED)) {
                    json.put("untrusted", 1);
                }
                if (error.hasError(SslError.SSL_DATE_INVALID)) {
                    json.put("dateInvalid", 1);
                }
                if (error.hasError(SslError.SSL_INVALID)) {
                    json.put("invalid", 1);
                }
            } catch (JSONException exp) {
            }
            return json.toString();
        }

        private String buildWebViewErrorLog(int errorCode, String description, String failingUrl) {
            final JSONObject json = new JSONObject();
            try {
                json.put("type", "otherError");
                json.put("url", failingUrl == null ? "empty" : failingUrl);
                json.put("code", errorCode);
                json.put("description", description == null ? "" : description);
            } catch (JSONException exp) {
            }
            return json.toString();
        }
    }

    /**
     * Feeds progress and titles to the view, filters titles that are really URLs, and opens file
     * choosers only for configured upload domains.
     */
    protected class AbsWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mView.onReceivedProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // Titles that look like the page URL are dropped, and so is every document title once
            // the page has set one through the bridge.
            if (isIgnoreTitle(webView, title)) {
                return;
            }
            if ((mFlags & FLAG_JS_BRIDGE_SETTED_TITLE) == 0) {
                mView.onReceivedWebTitle(title);
            }
        }

        private boolean isIgnoreTitle(WebView view, String title) {
            if (TextUtils.isEmpty(title) || view == null) {
                return false;
            }

            // An empty title or null view returns false, so the empty title still reaches the
            // view. A valid URL is ignored, and so is a title found inside the page URL or whose
            // part before '?' is. For example, "page.html?x=1" on a URL containing "page.html" is
            // ignored.
            if (URLUtil.isValidUrl(title)) {
                return true;
            }

            final String url = view.getUrl();
            if (url != null) {
                boolean isIgnore = url.contains(title);
                if (!isIgnore) {
                    try {
                        int index = title.indexOf("?");
                        if (index > -1) {
                            final String parse = title.substring(0, index);
                            if (!TextUtils.isEmpty(parse) && url.contains(parse)) {
                                return true;
                            }
                        }
                    } catch (Exception exp) {
                    }
                }
                return isIgnore;
            }
            return false;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The page host must contain one of the configured domain strings. For example,
            // "cdn.a.b" matches "a.b". Returning false leaves the WebView's default behaviour in
            // place and opens no chooser.
            final List<String> host = HelperUtils.getHelperAppInstance().getWebUploadDomainList();
            if (host == null || host.isEmpty()) {
                return false;
            }
            final String url = webView.getUrl();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            final Uri urlUri = Uri.parse(url);
            if (urlUri == null) {
                return false;
            }

            final String hostname = urlUri.getHost();
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            for (String t_host : host) {
                if (hostname.contains(t_host)) {
                    // The callback is kept until the REQUEST_UPLOAD_FILE result answers it. The
                    // chooser allows any MIME type, and multiple selection follows the page's
                    // mode.
                    mFilePathCallback = filePathCallback;
                    final Intent intent = fileChooserParams.createIntent();
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                    intent.setType("*/*");
                    mView.onReceivedOpenActivityForResultInstructions(Intent.createChooser(intent, "File Chooser"), REQUEST_UPLOAD_FILE, false);
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks console messages as handled, so the WebView does not log them
            // itself.
            return true;
        }
    }

    /**
     * Held only between onShowFileChooser and the REQUEST_UPLOAD_FILE result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    //*************************     辅助方法    *****************************//

    protected WebViewClient buildWebViewClient() {
        // Override to supply a different client. It is called once, from onIViewCreated.
        return new AbsWebViewClient();
    }

    protected WebChromeClient buildWebChromeClient() {
        return new AbsWebChromeClient();
    }

    private void recordBuildUrl(String url) {
        mLastBuildUrl = url;
    }

    private String obtainBuildUrl() {
        return mLastBuildUrl == null ? "" : mLastBuildUrl;
    }

    private void orderTimeoutCountdown() {
        // Any earlier countdown is removed first, so at most one timeout message is pending.
        cancelTimeoutCountdown();

        mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, 8000L);
    }

    private void cancelTimeoutCountdown() {
        mHandler.removeMessages(MSG_LOADING_TIMEOUT);
    }

    /**
     * Links a pending upload's JS intent, its cancel token and the page's transactionId.
     */
    private static final class UploadTaskRecord {
        private final JsIntentEntity intent;
        private final CancelTask cancelTask;
        private final String transactionId;

        public UploadTaskRecord(JsIntentEntity intent, CancelTask cancelTask, String transactionId) {
            this.intent = intent;
            this.cancelTask = cancelTask;
            this.transactionId = transactionId;
        }
    }

    /**
     * The concurrent queue lets upload callbacks remove records while other code iterates over
     * them. Lookups go through transactionId.
     */
    private final LinkedBlockingQueue<UploadTaskRecord> mUploadTaskRecords = new LinkedBlockingQueue<>();

    /**
     * The local form server started by onPrepareImageShareIntent. It is stopped on replacement and
     * on destroy.
     */
    private LocalHttpFormServer mLocalHttpFormServer;

    private void addUploadTaskRecord(UploadTaskRecord record) {
        if (record != null) {
            mUploadTaskRecords.offer(record);
        }
    }

    /**
     * Returns the first record with the given transactionId, or null. Null entries met along the
     * way are removed.
     */
    private UploadTaskRecord findUploadTaskRecord(String transactionId) {
        UploadTaskRecord record = null;
        final Iterator<UploadTaskRecord> iterator = mUploadTaskRecords.iterator();
        while (iterator.hasNext()) {
            final UploadTaskRecord _record = iterator.next();
            if (_record == null) {
                iterator.remove();
            } else if (TextUtils.equals(_record.transactionId, transactionId)) {
                record = _record;
                break;
            }
        }
        return record;
    }

    private void removeUploadTaskRecord(UploadTaskRecord record) {
        if (record != null) {
            mUploadTaskRecords.remove(record);
        }
    }

    /**
     * Every record is removed, and a non-null one also has its upload cancelled first.
     */
    private void cancelAllUploadTaskRecord() {
        final Iterator<UploadTaskRecord> iterator = mUploadTaskRecords.iterator();
        while (iterator.hasNext()) {
            final UploadTaskRecord record = iterator.next();
            if (record != null) {
                record.cancelTask.cancel();
            }
            iterator.remove();
        }
    }

    /**
     * Empty, so a failed URL build leaves the page blank. No timeout is armed because no page
     * starts.
     */
    @Override
    public void onBuildWebUrlFailed(int type, String msg) {
    }

    private void onLogHttp(int code, String description, String url) {
        mModel.onLogHttp(code, description, url);
    }

    private void onLogTimeout() {
        mModel.onLogTimeout();
    }

    private void onLogSslError(SslError error, boolean isUrlString, boolean isUrlValid) {
        mModel.onLogSslError(error, isUrlString, isUrlValid);
    }

    /**
     * 是否在页面加载开始的时候，需要进行加载超时进行处理
     */
    protected boolean shouldProcessLoadingTimeout(String url) {
        // Subclasses return false to turn off the loading timeout for a given URL.
        return true;
    }

    //*************************     变量    *****************************//

    private final int MSG_LOADING_TIMEOUT = 0x01;
    /**
     * Bits of mFlags, which starts with only the title bar enabled. The timeout message code
     * shares the value 0x01 with the title flag, but they are used in different places and never
     * mixed.
     */
    private final int FLAG_JS_BRIDGE_SETTED_TITLE = 0x01;
    private final int FLAG_IGNORE_TIME_OUT = 0x02;
    private final int FLAG_ENABLE_TITLE_BAR = 0x04;
    private int mFlags = FLAG_ENABLE_TITLE_BAR;

    public AbsJsBridgeWebPresenter() {
        // The handler is created in the constructor so it exists before any client callback can
        // arm a timeout.
        mHandler = new InnerHandler(this);
    }

    /**
     * Uses the main looper and a weak reference, so a pending timeout message does not keep a
     * discarded presenter alive. It does nothing once the presenter is collected.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<AbsJsBridgeWebPresenter<?, ?>> presenter;

        InnerHandler(AbsJsBridgeWebPresenter<?, ?> presenter) {
            super(Looper.getMainLooper());
            this.presenter = new WeakReference<AbsJsBridgeWebPresenter<?, ?>>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            final AbsJsBridgeWebPresenter<?, ?> p = presenter.get();
            if (p == null) {
                return;
            }

            // Runs 8 seconds after the main URL started loading without finishing. A subclass can
            // suppress it through shouldOverrideWebError with -1. Otherwise the view shows the
            // timeout error, and back-button interception is released.
            if (p.shouldOverrideWebError(-1)) {
                return;
            }
            if (p.mView != null) {
                final JsBridgeWebContract.IView<?> view = p.mView;
                if (view.onReceivedWebError("加载超时")) {
                    p.onLogTimeout();
                }
                view.onRequestInterceptBackButton(false);
            }
        }
    }

    protected final void checkUrlEnableTitleBar(String url) {
        final Uri urloUri;
        boolean newEnableTitleBar = true;

        // A query value "enableTitlebar=0" hides the title bar. A missing, empty or non-numeric
        // value keeps it shown. For example, "=abc" fails to parse and stays true. A parse
        // exception leaves the state unchanged.
        try {
            urloUri = Uri.parse(url);
            if (urloUri != null) {
                final String enableTitleBarText = urloUri.getQueryParameter("enableTitlebar");
                if (enableTitleBarText != null && enableTitleBarText.length() > 0) {
                    try {
                        if (Integer.parseInt(enableTitleBarText) == 0) {
                            newEnableTitleBar = false;
                        }
                    } catch (Exception exp) {
                    }
                }
            }

            updateEnableTitleBarStatus(newEnableTitleBar);
        } catch (Exception exp) {
        }
    }

    private String startTimeStamp;

    @Override
    public final void onBuildWebUrlSuccess(String url) {
        // Recording the URL first lets the timeout and error checks match the page that is about
        // to start.
        recordBuildUrl(url);

        checkUrlEnableTitleBar(url);

        mView.onReceivedWebUrl(url, mModel.provideHeaders(url));

        // Taken after the load is requested. onStartTimestamp returns it to the page.
        startTimeStamp = String.valueOf(TimeFormat.getServerTimeMillisByLocal());
    }

    private void updateEnableTitleBarStatus(boolean newEnableTitleBar) {
        // The view is notified only on a real change. For example, disabling twice sends a single
        // update.
        boolean enableTitleBar = ((mFlags & FLAG_ENABLE_TITLE_BAR) != 0);
        if (newEnableTitleBar && !enableTitleBar) {
            mFlags |= FLAG_ENABLE_TITLE_BAR;

            mView.onReceivedEnableTitleBarStatusUpdated(newEnableTitleBar);
        } else if (!newEnableTitleBar && enableTitleBar) {
            mFlags &= ~FLAG_ENABLE_TITLE_BAR;

            mView.onReceivedEnableTitleBarStatusUpdated(newEnableTitleBar);
        }
    }

    /**
     * The pick or file intent waiting for the 1012 or 1037 result. It is cleared when a callback
     * is sent and overwritten by the next pick.
     */
    private JsIntentEntity mTempPickImageIntent;

    private void pickImage(final JsIntentEntity intent, final int maxCount, PermissionsType permissionsType, final int requestCode) {
        final FragmentActivity act = mView.provideFragmentAct();
        if (act == null) {
            return;
        }
        // The camera path warns and returns if no permission helper exists. After the permission
        // is granted, CameraActivity opens with max 1 regardless of maxCount, so only one photo
        // comes back.
        if (permissionsType == PermissionsType.CAMERA) {
            try {
                final PermissionsTypeV2 permissionsTypeV2 = PermissionsTypeV2.CAMERA_CHAT_ALBUM;
                if (mPermissionNoticeUtils == null) {
                    DialogUtil.showWarningDlg(act, act.getString(R.string.photo_album_fail));
                    return;
                } else {
                    mPermissionNoticeUtils.showDialogOfNew(act, permissionsTypeV2, new SimpleIonDialogClickListener() {

                        @Override
                        public void onPermissionResult(boolean isSucceed, PermissionsTypeV2 type, long event) {
                            if (isSucceed) {
                                try {
                                    final Intent cameraIntent = new Intent();
                                    cameraIntent.setClass(act, CameraActivity.class);
                                    cameraIntent.putExtra("max", 1);
                                    cameraIntent.putExtra("type", 6);
                                    mView.onReceivedOpenActivityForResultInstructions(cameraIntent, requestCode, false);
                                } catch (Exception e) {
                                    DialogUtil.showWarningDlg(act, act.getString(R.string.photo_album_fail));
                                }

                            } else {
                                intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "permission denied.");
                                mModel.buildJsCallback(intent);
                            }

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            } catch (Exception e) {
            }

            // Set right after the permission dialog is requested, before the user answers. A
            // denial sends its own failure, so a later pick simply overwrites this.
            mTempPickImageIntent = intent;
        } else {
            // The album path fails immediately without a permission helper. Otherwise the
            // storage-upload permission is requested, and LocalAlbumActivity is limited to
            // maxCount images.
            if (mPermissionNoticeUtils == null) {
                intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "permission denied.");
                mModel.buildJsCallback(intent);
            } else {
                mPermissionNoticeUtils.showDialogOfNew(act, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new SimpleIonDialogClickListener() {
                    @Override
                    public void onPermissionResult(boolean isSucceed, PermissionsTypeV2 type, long event) {
                        if (isSucceed) {
                            Intent albumIntent = new Intent();
                            albumIntent.setClass(act, LocalAlbumActivity.class);
                            albumIntent.putExtra("max", maxCount);
                            albumIntent.putExtra("type", 6);

                            mView.onReceivedOpenActivityForResultInstructions(albumIntent, requestCode, false);

                            // Stored only once the album screen has been launched. A denial sends
                            // its failure instead and leaves the previous pending pick as it was.
                            mTempPickImageIntent = intent;
                        } else {
                            intent.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "permission denied.");
                            mModel.buildJsCallback(intent);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        }
    }
}
