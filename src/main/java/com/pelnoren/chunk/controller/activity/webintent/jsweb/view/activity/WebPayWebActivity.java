/*
 * Hosts the pay web page. The presenter and model are typed only through WebPayContract in the
 * class declaration and narrowed here to WebPayWebPresenter and PayWebModel. Instead of looking a
 * web view up in a layout, it builds its own in code. Back requests from the page walk the web
 * history.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseWebView;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.WebPayContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.PayWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.WebPayWebPresenter;

public final class WebPayWebActivity extends AbsJsBridgeWebActivity<WebPayContract.IPresenter, WebPayContract.IModel>
        implements WebPayContract.IView<FragmentActivity> {

    @Override
    protected void onInitFuture() {
        // Unlike the other pages, only FLAG_CARE_WEB_PROGRESS is removed here; FLAG_DARK_STATUS stays set.
        removeFlag(FLAG_CARE_WEB_PROGRESS);
    }

    @Override
    protected WebPayWebPresenter providePresenter() {
        return new WebPayWebPresenter();
    }

    @Override
    protected PayWebModel provideModel() {
        return new PayWebModel();
    }

    /**
     * Creates the BaseWebView in code and sizes it to fill its parent, so no web view needs to be
     * declared in a layout.
     */
    @Override
    protected BaseWebView onProvideWebView(View contentView) {
        BaseWebView webView = new BaseWebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /**
     * Steps back one history entry, and does nothing when there is no web view or no earlier
     * entry.
     */
    @Override
    public void onReceiveWebViewGoBack() {
        BaseWebView webView = this.mWebView;
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        }
    }
}
