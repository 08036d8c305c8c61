/*
 * Hosts a web page inside the JS-bridge web screen. It supplies the layout, the lookups for the
 * title bar, retry view, progress bar and web view container, and a new presenter and model for
 * each screen. The static openPartyPage builds the launch Intent, puts the address in the "url"
 * extra and starts this screen.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseWebView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.WebPayContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.PartyWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.PartyWebPresenter;
import com.pelnoren.party.R;

public class PartyWebActivity extends AbsJsBridgeWebActivity<PartyWebPresenter, PartyWebModel>
        implements WebPayContract.IView<FragmentActivity> {

    @Override
    protected TopView onProvideTopView(View contentView) {
        return contentView.findViewById(R.id.webTopView);
    }

    @Override
    protected View onProvideErrorView(View contentView) {
        return contentView.findViewById(R.id.retryView);
    }

    /**
     * Unlike the other lookups, this searches the activity's whole view hierarchy rather than
     * contentView, so it finds the bar only once the layout is attached to the activity.
     */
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
        return R.layout.activity_party_web_view;
    }

    @Override
    protected void onFeatureAddListener(View contentView) {

    }

    @Override
    protected void onFeatureBindView(View contentView) {

    }

    @Override
    protected PartyWebPresenter providePresenter() {
        return new PartyWebPresenter();
    }

    @Override
    protected PartyWebModel provideModel() {
        return new PartyWebModel();
    }

    /**
     * Steps back one entry in the web view's history when there is one. With no web view or no
     * earlier entry it does nothing, so this method never closes the screen.
     */
    @Override
    public void onReceiveWebViewGoBack() {
        BaseWebView webView = this.mWebView;
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * A null context is ignored. From an Activity the page starts in the caller's task with the
     * push-left animation. Any other context, such as an application context, needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity and gets no custom transition. The url is passed
     * on as given, with no check.
     */
    public static void openPartyPage(Context context, String url) {
        if (null != context) {
            Intent intent = new Intent(context, PartyWebActivity.class);
            intent.putExtra("url", url);

            if (context instanceof Activity) {
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
