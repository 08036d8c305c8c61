/*
 * Shares a link, a bitmap photo or a local video through the Facebook ShareDialog. Each share
 * method creates a dialog, registers a result callback through share, and then shows the content
 * only if ShareDialog.canShow accepts that content class. Otherwise it reports a cancel with
 * NOT_INSTALLED. The dialog's result comes back to the host Activity, which must forward it to
 * onActivityResult so that mCallbackManager can dispatch success, cancel or error to the listener.
 */
package com.pelnoren.chunk.app.tools.other.share.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformFacebook;
import com.pelnoren.chunk.app.utils.SystemUtils;

public class V2ShareFaceBook extends PlatformFacebook {
    /**
     * One manager serves every dialog this instance creates, so a single onActivityResult
     * forwarding covers each share.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

    public V2ShareFaceBook(Context context) {
        super(context);
    }

    /**
     * A null version name for the Facebook app package is taken to mean the app is absent.
     */
    public static boolean isInstall(Context context) {
        return null != context && null != SystemUtils.getAppVersionName(context, "com.facebook.katana");
    }

    /**
     * 另一种方式实现分享，这种方式只需要传入分享的url
     */
    public void shareText(Activity activity, String title, String contentDescription, String shareUrl, IShareListener mIOnShareListener) {
        final ShareDialog shareDialog = new ShareDialog(activity);
        // The callback is registered before the dialog is shown, so the result has a listener when
        // it arrives.
        share(shareDialog, mIOnShareListener);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            // A null or empty URL still builds and shows link content, just with no content URL
            // set.
            if (!TextUtils.isEmpty(shareUrl)) {
                final Uri contentUrl = Uri.parse(shareUrl);
                builder.setContentUrl(contentUrl);
            }
            final ShareLinkContent shareLinkContent = builder.build();
            shareDialog.show(shareLinkContent);
        } else {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareCancel(OtherConfig.ShareType.FACEBOOK, V2ShareManager.ShareError.NOT_INSTALLED);
            }
        }
    }

    public void shareImage(Activity activity, Bitmap image, IShareListener mIOnShareListener) {
        // A null bitmap returns without telling the listener.
        if (image == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        share(shareDialog, mIOnShareListener);
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        } else {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareCancel(OtherConfig.ShareType.FACEBOOK, V2ShareManager.ShareError.NOT_INSTALLED);
            }
        }
    }

    public void shareVideo(Activity activity, String localPath, IShareListener mIOnShareListener) {
        // A null Activity returns silently. localPath goes to Uri.parse unchanged, so it is read
        // as URI text rather than converted from a file path.
        if (activity == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        share(shareDialog, mIOnShareListener);
        // The check is made against ShareVideoContent, which is what gets shown.
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
            ShareVideo.Builder videoBuilder = new ShareVideo.Builder();
            videoBuilder.setLocalUrl(Uri.parse(localPath));
            ShareVideo shareVideo = videoBuilder.build();
            builder.setVideo(shareVideo);
            ShareVideoContent shareVideoContent = builder.build();
            shareDialog.show(shareVideoContent);
        } else {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareCancel(OtherConfig.ShareType.FACEBOOK, V2ShareManager.ShareError.NOT_INSTALLED);
            }
        }
    }

    /**
     * 可以分享链接，视频，图片
     */
    private void share(ShareDialog shareDialog, final IShareListener mIOnShareListener) {
        // A user cancel is reported as ShareError.ERROR, which keeps it apart from the
        // NOT_INSTALLED cancel sent when canShow fails.
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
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
            public void onError(FacebookException error) {
                if (mIOnShareListener != null) {
                    mIOnShareListener.onShareError(error.getMessage());
                }
            }
        });
    }

    /**
     * Must be called from the host Activity's onActivityResult; otherwise none of the callbacks
     * registered in share ever run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the Facebook callback manager
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
