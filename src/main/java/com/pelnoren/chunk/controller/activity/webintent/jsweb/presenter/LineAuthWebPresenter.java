/*
 * Presenter that tries to open, in an external app, the intent of a URL the base web flow calls
 * unknown. It limits the intent to browsable activities, starts the first match the package
 * manager finds, and reports whether that launch happened.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;

import java.util.List;

public class LineAuthWebPresenter extends AbsJsBridgeWebPresenter<JsBridgeWebContract.IModel
        , JsBridgeWebContract.IView<FragmentActivity>> {

    @Override
    protected boolean shouldOverrideUnknownUrlLoading(String url, Intent urlIntent) {
        boolean result = false;
        if (urlIntent != null) {
            FragmentActivity fragmentActivity = mView.provideFragmentAct();
            if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
                PackageManager manager = fragmentActivity.getPackageManager();
                // With the browsable category added and any explicit component and selector
                // cleared, resolution uses only the intent filters of browsable activities, not a
                // target named in the URL.
                urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                urlIntent.setComponent(null);
                urlIntent.setSelector(null);
                List<ResolveInfo> infoList = manager.queryIntentActivities(urlIntent, 0);
                if (infoList.size() > 0) {
                    // Making the first match explicit means no chooser appears, even when several
                    // apps match.
                    ResolveInfo info = infoList.get(0);
                    urlIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name));
                    try {
                        // Returns false when the current activity would handle the intent itself;
                        // launch exceptions are logged and also leave the result false.
                        result = fragmentActivity.startActivityIfNeeded(urlIntent, 0);
                    } catch (Exception e) {
                        LogUtil.e("LINE_AUTH", "Start Activity By Url Intent Failed:" + url);
                    }
                }
            }
        }
        // False when the intent is null, the activity is missing or finishing, nothing resolves,
        // or the launch fails.
        return result;
    }
}
