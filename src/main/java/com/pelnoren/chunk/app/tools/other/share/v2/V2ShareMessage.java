/*
 * Shares links and images to Messenger through the Facebook SDK and reports the outcome to a
 * listener. shareLink reports success right after it shows the message dialog. shareImage instead
 * starts Messenger with request code 50 and leaves the report to onActivityResult. That method
 * reports success for RESULT_OK and cancel for any other result code. The listener from the last
 * share call is kept in a field so the later result can reach it.
 */
package com.pelnoren.chunk.app.tools.other.share.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.pelnoren.chunk.app.provider.ShareImageFileProvider;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.SystemUtils;

import java.io.File;

public class V2ShareMessage {

    /**
     * Passed to shareToMessenger, while onActivityResult compares against the literal 50, so both
     * must change together.
     */
    private final int requestCode = 50;

    private IShareListener mIOnShareListener;

    public V2ShareMessage() {
    }

    /**
     * The app counts as installed when a version name can be read for the Messenger package; a
     * null context gives false.
     */
    public static boolean isInstall(Context context) {
        if (null != context) {
            if (null != SystemUtils.getAppVersionName(context, "com.facebook.orca")) {
                return true;
            }
        }
        return false;
    }

    public void shareVideo(Activity context, String title, String subTitle, String url,
                           IShareListener ionShareListener) {

    }

    public void shareLink(Activity activity, String shareUrl, IShareListener listener) {
        mIOnShareListener = listener;
        // Success is reported as soon as the dialog is shown, before the user sends anything. If
        // the dialog cannot show link content, onShareError gets an empty message.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            // A null or empty url leaves the content url unset, and the dialog is still shown.
            if (!TextUtils.isEmpty(shareUrl)) {
                builder.setContentUrl(Uri.parse(shareUrl));
            }
            MessageDialog.show(activity, builder.build());
            if (listener != null) {
                listener.onShareSucceed(OtherConfig.ShareType.MESSENGER);
            }
        } else {
            if (listener != null) {
                listener.onShareError("");
            }
        }
    }

    public void shareImage(Activity context, String path, IShareListener listener) {
        mIOnShareListener = listener;
        Uri imageUri;
        File shareFile = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = ShareImageFileProvider.getUriForFile(context, shareFile);
        } else {
            imageUri = Uri.fromFile(shareFile);
        }
        // The content is described only as an image of any type.
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(imageUri, "image/*")
                        .build();
        MessengerUtils.shareToMessenger(
                context,
                requestCode,
                shareToMessengerParams);
    }

    private void share(MessageDialog dialog) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mIOnShareListener != null) {
                    mIOnShareListener.onShareSucceed(OtherConfig.ShareType.FACEBOOK);
                }
            }

            @Override
            public void onCancel() {
                if (mIOnShareListener != null) {
                    mIOnShareListener.onShareCancel(OtherConfig.ShareType.FACEBOOK, V2ShareManager.ShareError.ERROR);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mIOnShareListener != null) {
                    mIOnShareListener.onShareError(e.getMessage());
                }
            }
        });
    }

    /**
     * Results with any other request code are ignored, so the manager can forward every result
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for this request code counts as success only when the result code is OK.
        if (50 == requestCode) {
            if (mIOnShareListener != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mIOnShareListener.onShareSucceed(OtherConfig.ShareType.MESSENGER);
                } else {
                    mIOnShareListener.onShareCancel(OtherConfig.ShareType.MESSENGER, V2ShareManager.ShareError.ERROR);
                }
            }
        }

    }
}
