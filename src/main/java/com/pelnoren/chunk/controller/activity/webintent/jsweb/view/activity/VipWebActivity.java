/*
 * Opens the VIP centre web page under a dark title bar whose title comes from me_vip_center. The
 * view lookups, presenter, model and back handling are the same as in the other JS-bridge pages.
 * openVipPage takes either a given address or the one held by BaseUserConfig, appends a source
 * query parameter and hands the result to openPage. openPage starts this screen only for http or
 * https addresses. The SOURCE_ constants are string values for that parameter.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseWebView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.WebPayContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.PartyWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.VipWebPresenter;
import com.pelnoren.party.R;

public class VipWebActivity extends AbsJsBridgeWebActivity<VipWebPresenter, PartyWebModel>
        implements WebPayContract.IView<FragmentActivity> {

    /**
     * Callers pass one of these to openVipPage, which appends it to the query string as is, with
     * no encoding.
     */
    public static final String SOURCE_VIP = "vip";
    public static final String SOURCE_ME = "me";
    public static final String SOURCE_MY_CARD = "card";
    public static final String SOURCE_ROOM_SEND_IMAGE = "23";
    public static final String SOURCE_VOICE_ROOM_SEND_IMAGE = "24";
    public static final String SOURCE_CREATE_CHAT_GROUP = "25";
    public static final String SOURCE_TOP_FEED = "26";
    public static final String SOURCE_FLASH = "27";

    @Override
    protected TopView onProvideTopView(View contentView) {
        return contentView.findViewById(R.id.webTopView);
    }

    @Override
    protected View onProvideErrorView(View contentView) {
        return contentView.findViewById(R.id.retryView);
    }

    @Override
    protected ProgressBar onProvideProgressView(View contentView) {
        return (ProgressBar) findViewById(R.id.webProgressBar);
    }

    @Override
    protected ViewGroup onProvideWebViewContainer(View contentView) {
        return contentView.findViewById(R.id.webViewContainer);
    }

    @Override
    protected int onProvideLayoutRes() {
        return R.layout.activity_vip_center_web_view;
    }

    /**
     * Clears the same two flags as UploadAccompanyWebActivity does.
     */
    @Override
    protected void onInitFuture() {
        removeFlag(FLAG_CARE_WEB_PROGRESS);
        removeFlag(FLAG_DARK_STATUS);
    }

    @Override
    protected void onFeatureAddListener(View contentView) {

    }

    @Override
    protected void onFeatureBindView(View contentView) {
        TopView topView = onProvideTopView(contentView);
        if (null != topView) {
            topView.setAppTitle(R.string.me_vip_center);
            topView.showBottomLine(false);
            topView.setLayoutBackgroundColor(0);
            topView.setBackgroundColor(0xff252329);
            topView.setAppTitleColor(0xffffffff);
            topView.setLeftImageResource(R.drawable.open_room_voice_seats_return);
        }
    }

    @Override
    protected VipWebPresenter providePresenter() {
        return new VipWebPresenter();
    }

    @Override
    protected PartyWebModel provideModel() {
        return new PartyWebModel();
    }

    @Override
    public void onReceiveWebViewGoBack() {
        BaseWebView webView = this.mWebView;
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Rejects a null context and any url that is not http or https. From an Activity the page
     * opens in the caller's task with the push-left animation. Other contexts get
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openPage(Context context, String url) {
        if (null != context && URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(context, VipWebActivity.class);
            intent.putExtra("url", url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Uses the VIP centre url from BaseUserConfig. If that url is empty, nothing is appended and
     * openPage rejects the empty string, so no page opens.
     */
    public static void openVipPage(Context context, String source) {
        openVipPage(context, BaseUserConfig.ins().getVipCenterUrl(), source);
    }

    /**
     * The url is written into the builder before the emptiness check. A null url therefore becomes
     * the text "null", which openPage rejects.
     */
    public static void openVipPage(Context context, String url, String source) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        // For example, with source "me" a url with no '?' gets "?source=me" appended, while one
        // that already has a query, ending in "?a=1", gets "&source=me" instead.
        if (!TextUtils.isEmpty(url)) {
            stringBuilder.append(url.contains("?") ? "&" : "?").append("source=").append(source);
        }
        openPage(context, stringBuilder.toString());
    }
}
