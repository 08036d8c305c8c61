/*
 * Shows the About screen with the app version, and routes taps on its items to feedback, the user
 * agreement web page or a tuning feedback screen. A single weakly held click listener dispatches
 * by view id back into the activity. Two click counters kept on the activity turn repeated taps
 * into hidden actions: taps on the version text toast the preload channel value, and taps on the
 * app name open a developer activity.
 */
package com.pelnoren.chunk.controller.activity.users.setting;

import android.os.Bundle;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ApiConfig;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.PreloadChannel;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.users.setting.feedback.FeedbackTuneActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.party.BuildConfig;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 关于
 */

public class AboutActivity extends BaseActivity {

    /**
     * Counts version taps; it is reset to 0 each time the toast is shown.
     */
    private int mClickVersionCount = 0;
    /**
     * Taps left on the app name before the developer screen opens; it counts down from 5 and is
     * held at 0 once reached.
     */
    private int mClickNameCount = 5;

    @Override
    public void receiveParam() {
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true);
        setContentView(R.layout.about_me_layout);
        TopView topView = findViewById(R.id.topview);
        topView.setAppTitle(R.string.about_us);
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();
        // One listener instance is shared by every clickable item and tells them apart by view id.
        View.OnClickListener listener = new AboutClickListener(this);
        findViewById(R.id.item_normal_1).setOnClickListener(listener);
        findViewById(R.id.iv_party).setOnClickListener(listener);
        findViewById(R.id.tv_name).setOnClickListener(listener);
        findViewById(R.id.user_agreement).setOnClickListener(listener);
        BaseTextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.about_us_version_format, AppConfig.appVersionNameShow(true)));
        // On the preload channel a lambda calls the counter directly; otherwise the shared
        // listener handles the tap, and its tv_version branch ends in the same counter.
        tvVersion.setOnClickListener(AppConfig.isPreloadChannel() ? view -> onVersionClickCount() : listener);

    }

    private void onVersionClickCount() {
        LogUtil.d("AboutMe", String.valueOf(++mClickVersionCount));
        // Example: the fifth tap brings the count to 5, shows the preload value and resets to 0,
        // so the toast repeats every fifth tap.
        if (mClickVersionCount == 5 || mClickVersionCount == 10) {
            ToastUtils.showText(this, new PreloadChannel().getPreload(), true);
            mClickVersionCount = 0;
        }
    }
    private void onNameClick() {
        // Development builds always go on to count; other builds return here on the abroad
        // channel, so those taps change nothing.
        if (BuildConfig.hasDevelopment) {

        } else {
            if (AppConfig.isAbroadChannel()) {
                return;
            }
        }
        // Example from 5: taps one and two reach 4 and 3 silently, taps three and four show a
        // toast with 2 and 1 remaining, and tap five reaches 0 and opens the developer screen;
        // later taps drop below 0, are clamped back to 0 and open it again.
        mClickNameCount--;
        if (mClickNameCount <= 0) {
            mClickNameCount = 0;
            Class<?> cls = null;
            try {
                // The class is looked up by name at run time; if the lookup throws, cls stays
                // null.
                cls = Class.forName("com.pelnoren.chunk.controller.activity.users.setting.dev.FunDevActivity");
            } catch (Exception e) {
            }
            startEnterActivity(cls);
        } else if (mClickNameCount < 3) {
            ToastUtils.showText(String.format(Locale.CHINESE, "再按%1$d次,开启-【开发集成测试】", mClickNameCount));
        }
    }
    @Override
    public void initData() {

    }

    /**
     * Static so it holds no implicit reference to the activity; the activity is reached only
     * through the weak reference.
     */
    private static class AboutClickListener extends OnBaseClickListener {
        final WeakReference<AboutActivity> weakRef;

        public AboutClickListener(AboutActivity activity) {
            weakRef = new WeakReference<>(activity);
        }

        @Override
        public void onBaseClick(View view) {
            AboutActivity activity = weakRef.get();
            // Ignores clicks once the activity has been collected or is finishing, so no screen is
            // started from an activity that is going away.
            if (view == null || activity == null || activity.isFinishing()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.item_normal_1) {
                activity.startEnterActivity(FeedbackActivity.class);
            } else if (id == R.id.user_agreement) {
                // Passes the agreement address and its title to WebViewActivityCompat under the
                // url and title keys.
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiConfig.getAgreementUri());
                bundle.putString("title", activity.getString(R.string.str_user_agreement));
                activity.startEnterActivity(WebViewActivityCompat.class, bundle);
            } else if (id == R.id.tv_version) {
                activity.onVersionClickCount();
            } else if (id == R.id.tv_name) {
                activity.onNameClick();
            } else if (id == R.id.iv_party) {
                // The logo opens tuning feedback only when tuning is enabled; otherwise the tap
                // does nothing.
                if (TuneParametersModule.hasTuneEnable()) {
                    activity.startEnterActivity(FeedbackTuneActivity.class);
                }
            }
        }
    }
}
