/*
 * Shows a cancelable star-rating prompt. A rating of four or more opens this app's Play Store page
 * after half a second and closes. A lower rating swaps the view to a panel offering the feedback
 * screen. Every user rating change is posted to the server, and so is a score of 0 on skip and on
 * cancel by back or outside tap, through the fire-and-forget `StarCommentGuideData`. The cancel
 * button only closes.
 */
package com.pelnoren.chunk.controller.activity.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.users.setting.FeedbackActivity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class StarCommentGuideDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private final Dialog mDialog;
    private final WeakReference<Activity> mActivity;
    private final StarCommentGuideData mData;

    public StarCommentGuideDialog(Activity activity) {
        mActivity = new WeakReference<>(activity);
        mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        initView();
        // This is assigned after `initView()`, but the listeners read it only when they fire, by
        // which time it is set; their null checks cover that order.
        mData = new StarCommentGuideData();
    }

    protected void initView() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View inflate = LayoutInflater.from(activity).inflate(R.layout.activity_star_comment_guide, null);
        View gradeView = inflate.findViewById(R.id.gradeView);
        View contentView = inflate.findViewById(R.id.contentView);

        mDialog.setContentView(inflate);
        // Back and outside taps cancel the dialog, which fires the cancel listener below and
        // reports 0. A plain `dismiss()` does not fire it.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(dialog -> {
            if (mData != null) {
                mData.onReported(0);
            }
        });

        RatingBar ratingBar = inflate.findViewById(R.id.ratingBar);
        // The `fromUser` check also makes the `setRating` call below harmless, since that call
        // re-enters this listener with `fromUser` false.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            if (fromUser) {
                ratingBar1.setRating(rating);
                if (mData != null) {
                    mData.onReported(rating);
                }
                // Each user change is reported, so adjusting the stars twice sends two scores. For
                // example, 3 shows the feedback panel in place of the stars, while 4 or 5 schedule
                // the store launch.
                if (rating < 4) {
                    contentView.setVisibility(View.VISIBLE);
                    gradeView.setVisibility(View.GONE);
                } else {
                    // Runs from the rating bar's message queue 500 ms later, then closes whether
                    // or not the store opened.
                    ratingBar1.postDelayed(() -> {
                        launchAppDetail();
                        dismiss();
                    }, 500);
                }
            }
        });

        // "Go comment" opens feedback only while the activity is alive and otherwise returns
        // without closing. Skip reports 0. Cancel reports nothing. Every other path then closes.
        OnBaseClickListener guideClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v.getId() == R.id.tvGoComment) {
                    Activity activity = mActivity.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(activity, FeedbackActivity.class);
                    activity.startActivity(intent);
                } else if (v.getId() == R.id.tvGuideSkip) {
                    if (mData != null) {
                        mData.onReported(0);
                    }
                }
                dismiss();
            }
        };
        inflate.findViewById(R.id.tvGuideSkip).setOnClickListener(guideClickListener);
        inflate.findViewById(R.id.tvCancel).setOnClickListener(guideClickListener);
        inflate.findViewById(R.id.tvGoComment).setOnClickListener(guideClickListener);
    }

    /**
     * Targets only the Play Store package. If that package has no launch intent, or starting the
     * activity throws, `marketAvailable` stays false and a "no store" toast is shown instead.
     */
    private void launchAppDetail() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(activity.getPackageName())) {
            return;
        }

        boolean marketAvailable = false;

        try {
            PackageManager manager = activity.getPackageManager();
            if (manager != null && manager.getLaunchIntentForPackage("com.android.vending") != null) {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", true);
                activity.startActivity(intent);
                marketAvailable = true;
            }
        } catch (Exception e) {

        }

        if (!marketAvailable) {
            ToastUtils.showText(R.string.star_comment_no_store);
        }
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing() || mDialog.isShowing()) {
            return;
        }

        mDialog.show();
    }

    @Override
    public void dismiss() {
        // Unlike `InAppRatingsDialog`, there is no shown flag to reset here; a detached-window
        // failure is simply ignored.
        try {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (IllegalArgumentException ignore) {

        }
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    @Override
    public int providePriority() {
        return 100;
    }

    /**
     * Sends the score as its float string, e.g. 4 becomes "4.0", using the application context,
     * with no loading indicator, no toast and the reply ignored. Nothing is sent if there is no
     * application context.
     */
    private static class StarCommentGuideData {
        void onReported(float score) {
            Context context = BaseApplication.getContext();
            if (context == null) {
                return;
            }
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                    .interfaceName("/api/score/guide")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("score", String.valueOf(score))
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();

        }
    }
}
