/*
 * Asks Google Play for an in-app review and falls back to the app's Play Store page when the
 * review flow fails. score requests a ReviewInfo and then launches the review flow; if the request
 * fails or the launch fails, it calls launchAppDetail. launchAppDetail opens the market details
 * page for the current package in the Play Store app, or shows a toast when that cannot be done.
 * channelOpen always reports true.
 */
package com.pelnoren.chunk.analysis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.party.R;

/**
 * 应用内评分管理类
 */
public final class InAppRatingsManager extends InAppRatingsAbsManager {
    @Override
    public void score(Activity activity) {
        // For an activity that is already finishing, returns early, before any review request is
        // made.
        if (activity.isFinishing()) {
            return;
        }

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Runs once the request ends, successful or not; only success gives a ReviewInfo that can
        // be used to launch the flow.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    if (task.isSuccessful()) {
                        LogUtil.e("用户评论成功");
                    } else {
                        LogUtil.e("用户评论失败-1-调用原有逻辑");
                        launchAppDetail(activity);
                    }
                });
                // A failed launch also falls back to the store page.
                flow.addOnFailureListener(e -> {
                    LogUtil.e("用户评论失败-2-调用原有逻辑");
                    launchAppDetail(activity);
                });
            } else {
                // Requesting the review flow failed, fall back to the store page
                LogUtil.e("用户评论失败-3-调用原有逻辑");
                launchAppDetail(activity);
            }
        });
        // If the ReviewInfo request fails, the complete listener above already falls back to the store page.
        request.addOnFailureListener(e -> {
            LogUtil.e("用户评论失败-4-调用原有逻辑");
        });
    }

    /**
     * 启动应用详情
     */
    private void launchAppDetail(Activity activity) {

        // The listeners above run asynchronously, so the activity may have finished by now; it is
        // checked again here before anything is started.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String packageName = activity.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        boolean isStartApp = false;

        try {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null && packageManager.getLaunchIntentForPackage("com.android.vending") != null) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // Opens the store page in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", true);
                activity.startActivity(intent);
                isStartApp = true;
            }
        } catch (Exception e) {

        }
        // isStartApp stays false when the store app is absent or when startActivity throws (that
        // exception is swallowed), and in both cases the user gets the no-store toast instead.
        if (!isStartApp) {
            ToastUtils.showText(R.string.star_comment_no_store);
        }
    }

    @Override
    public boolean channelOpen() {
        // Reports the channel as open unconditionally.
        return true;
    }
}
