/*
 * Shows a web page under a dark title bar, with an agreement control that finishes the screen with
 * RESULT_OK when tapped, so a caller that started it through an ActivityResultLauncher gets that
 * result. Setup clears two base-class flags, then restyles the title bar and installs the
 * agreement click listener. openPage accepts only http or https addresses and uses the supplied
 * launcher when there is one. openEmptyPage opens the screen on about:blank. The presenter, model
 * and back navigation follow the same pattern as the other JS-bridge pages.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseWebView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.WebPayContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.PartyWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.UploadAccompanyWebPresenter;
import com.pelnoren.party.R;

public class UploadAccompanyWebActivity extends AbsJsBridgeWebActivity<UploadAccompanyWebPresenter, PartyWebModel>
        implements WebPayContract.IView<FragmentActivity> {

    @Override
    protected TopView onProvideTopView(@NonNull  View contentView) {
        return contentView.findViewById(R.id.webTopView);
    }

    @Override
    protected View onProvideErrorView(@NonNull  View contentView) {
        return contentView.findViewById(R.id.retryView);
    }

    /**
     * Looks the bar up through the activity rather than contentView, so the layout must already be
     * attached.
     */
    @Override
    protected ProgressBar onProvideProgressView(@NonNull  View contentView) {
        return (ProgressBar) findViewById(R.id.webProgressBar);
    }

    @Override
    protected ViewGroup onProvideWebViewContainer(@NonNull  View contentView) {
        return contentView.findViewById(R.id.webViewContainer);
    }

    @Override
    protected int onProvideLayoutRes() {
        return R.layout.activity_upload_accompany_web_view;
    }

    /**
     * Clears FLAG_CARE_WEB_PROGRESS and FLAG_DARK_STATUS. VipWebActivity clears the same pair,
     * while WebPayWebActivity clears only the first.
     */
    @Override
    protected void onInitFuture() {
        removeFlag(FLAG_CARE_WEB_PROGRESS);
        removeFlag(FLAG_DARK_STATUS);
    }


    @Override
    protected void onFeatureAddListener(@NonNull  View contentView) {

    }

    @Override
    protected void onFeatureBindView(@NonNull  View contentView) {
        // Repeats the plain findViewById lookup instead of keeping a field, so it returns the same
        // TopView the base class was given.
        TopView topView = onProvideTopView(contentView);
        if (null != topView) {
            topView.setAppTitle(R.string.def_string);
            topView.showBottomLine(false);
            // 0 is a fully transparent colour in ARGB.
            topView.setLayoutBackgroundColor(0);
            topView.setBackgroundColor(0xff252329);
            topView.setAppTitleColor(0xffffffff);
            topView.setLeftImageResource(R.drawable.open_room_voice_seats_return);
        }
        // There is no null check here, so the layout must contain tvAgreement.
        View agreement = contentView.findViewById(R.id.tvAgreement);
        agreement.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // The result is set before finish() so that the launching screen receives
                // RESULT_OK when this one closes.
                UploadAccompanyWebActivity.this.setResult(RESULT_OK);
                UploadAccompanyWebActivity.this.finish();
            }
        });
    }

    @Override
    protected UploadAccompanyWebPresenter providePresenter() {
        return new UploadAccompanyWebPresenter();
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
     * Nothing happens for a null context or for a url that URLUtil.isNetworkUrl rejects, such as
     * about:blank or an empty string. A BaseActivity caller uses the launcher if one is given and
     * otherwise startActivity, with no transition. Any other caller takes the same two paths, but
     * on the startActivity path it adds FLAG_ACTIVITY_NEW_TASK when the context is not an
     * Activity.
     */
    public static void openPage(Context context, String url, ActivityResultLauncher<Intent> launcher) {
        if (null != context && URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(context, UploadAccompanyWebActivity.class);
            intent.putExtra("url", url);
            if (context instanceof BaseActivity) {
                if (null != launcher) {
                    launcher.launch(intent);
                } else {
                    context.startActivity(intent);
                }
            } else {
                if (null != launcher) {
                    launcher.launch(intent);
                } else {
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                // This runs after either launch path, so an Activity that is not a BaseActivity
                // gets the slide animation whether or not a launcher was used.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    }

    /**
     * Skips the network-url check, which would reject about:blank. No launcher is involved, so no
     * result returns to the caller. Exceptions from starting the activity are caught and ignored.
     */
    public static void openEmptyPage(Context context) {
        if (null != context) {
            Intent intent = new Intent(context, UploadAccompanyWebActivity.class);
            intent.putExtra("url", "about:blank");
            try {
                if (context instanceof Activity) {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

}
