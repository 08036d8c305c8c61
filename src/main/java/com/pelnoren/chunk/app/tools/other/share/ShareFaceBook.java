/*
 * Shares a link to Facebook through the SDK's ShareDialog and reports the outcome to a
 * ShareManager listener. The constructor first initializes the SDK and creates a CallbackManager.
 * It then calls share() to build the dialog and register its callback, and finally
 * shareToFacebook() to fill in and show the content. That order matters because shareToFacebook()
 * calls show on the dialog that share() creates. Results reach the registered callback only when
 * the host forwards onActivityResult.
 */
package com.pelnoren.chunk.app.tools.other.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelnoren.chunk.app.tools.other.ShareManager;
import com.pelnoren.chunk.app.tools.other.base.FacebookUtil;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.info.ShareInfo;

/**
 * 分享Facebook
 */
public class ShareFaceBook extends FacebookUtil{
    private Context mContext;
    private ShareManager.IOnShareListener mIOnShareListener;
    /**
     * Set by share(); shareToFacebook() calls show on it, so share() must run first.
     */
    private ShareDialog shareDialog;
    private boolean shareMusic;
    private ShareInfo mShareInfo;

    /**
     * Shared between the dialog's registered callback and onActivityResult, which feeds it the
     * returned results.
     */
    private CallbackManager mCallbackManager;

    public ShareFaceBook(Context context, ShareManager.IOnShareListener iOnShareListener, boolean shareMusic, ShareInfo shareInfo) {
        super(context);
        this.mIOnShareListener = iOnShareListener;
        this.shareMusic = shareMusic;
        this.mShareInfo = shareInfo;
        this.mContext = context;

        FacebookSdk.sdkInitialize(mContext);
        mCallbackManager = CallbackManager.Factory.create();

        share();

        shareToFacebook();
    }

    public void shareToFacebook() {
        // When the dialog cannot show link content, the listener gets onCancel with NOT_INSTALLED
        // and nothing is shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
            // Empty fields are left out of the builder; with a null ShareInfo the dialog still
            // shows, with empty link content.
            if(mShareInfo != null) {
                if (!TextUtils.isEmpty(mShareInfo.getClickJumpUrl())) {
                    linkContent.setContentUrl(Uri.parse(mShareInfo.getClickJumpUrl()));
                }
                if (!TextUtils.isEmpty(mShareInfo.getImageUrl())) {
                    String picUrl = mShareInfo.getImageUrl();
                    linkContent.setImageUrl(Uri.parse(picUrl));
                }

                if (!TextUtils.isEmpty(mShareInfo.getDefaultText())) {
                    String shareText = mShareInfo.getDefaultText();
                    linkContent.setContentDescription(shareText);
                }
            }
            shareDialog.show(linkContent.build());
        }else{
            if(mIOnShareListener != null) {
                mIOnShareListener.onCancel(OtherConfig.ShareType.FACEBOOK, ShareManager.ShareError.NOT_INSTALLED);
            }
        }
    }

    public void share(){
        // Casts the context to Activity, so the constructor needs an Activity context.
        shareDialog = new ShareDialog((Activity) mContext);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>(){
            @Override
            public void onSuccess(Sharer.Result loginResult) {
                if(mIOnShareListener != null) {
                    mIOnShareListener.onSucceed(OtherConfig.ShareType.FACEBOOK);
                }
            }

            @Override
            public void onCancel() {
                if(mIOnShareListener != null) {
                    // A user cancel is reported as onCancel with ShareError.ERROR, distinct from
                    // the NOT_INSTALLED cancel in shareToFacebook.
                    mIOnShareListener.onCancel(OtherConfig.ShareType.FACEBOOK, ShareManager.ShareError.ERROR);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if(mIOnShareListener != null) {
                    mIOnShareListener.onError(error.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
