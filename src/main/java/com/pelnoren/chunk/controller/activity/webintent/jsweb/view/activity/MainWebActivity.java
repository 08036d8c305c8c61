/*
 * Opens general web pages in the JS-bridge screen with MainWebPresenter and MainWebModel. The
 * static helpers differ in how they check the URL, where they start from, and whether they launch
 * the screen or only build its Intent.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.MainWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.MainWebPresenter;
import com.pelnoren.party.R;

public class MainWebActivity extends AbsJsBridgeWebActivity<MainWebPresenter, MainWebModel> {

    /**
     * Starts only for http or https URLs, as URLUtil.isNetworkUrl checks. Other URLs, or a null
     * context, do nothing. A non-Activity context gets NEW_TASK, and only an Activity gets the
     * slide transition. Start failures are swallowed.
     */
    public static void openPage(final Context context, final String url) {
        if (context != null && URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(context, MainWebActivity.class);
            intent.putExtra("url", url);
            try {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the screen on about:blank with no URL check.
     */
    public static void openEmptyPage(final Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MainWebActivity.class);
            intent.putExtra("url", "about:blank");
            try {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the Intent without starting it. Returns null for a null context or a non-network URL,
     * and adds NEW_TASK when the context is not an Activity.
     */
    public static Intent getStartIntent(final Context context, final String url) {
        Intent intent = null;
        if (context != null && URLUtil.isNetworkUrl(url)) {
            intent = new Intent(context, MainWebActivity.class);
            intent.putExtra("url", url);
            try {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } catch (Exception e) {
            }
        }
        return intent;
    }

    /**
     * Starts through the host activity so the result goes to this fragment's onActivityResult with
     * requestCode. Nothing happens when the fragment is detached or its activity is finishing. No
     * URL check is made.
     */
    public static void openPage(final Fragment fragment, final String url, final int requestCode) {
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(fragment.getContext(), MainWebActivity.class);
                intent.putExtra("url", url);
                try {
                    activity.startActivityFromFragment(fragment, intent, requestCode);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected MainWebPresenter providePresenter() {
        return new MainWebPresenter();
    }

    @Override
    protected MainWebModel provideModel() {
        return new MainWebModel();
    }
}
