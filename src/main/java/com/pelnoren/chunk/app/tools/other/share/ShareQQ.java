/*
 * Shares a ShareInfo to QQ or to QZone through the Tencent SDK object inherited as mTenCent. The
 * constructor runs the inherited init(); on failure it clears the data and cancels with
 * NOT_INSTALLED. On success it builds one IUiListener and sends either a QZone or a QQ share,
 * chosen by isShareCircleFriends. Each IUiListener callback clears the share data first and then
 * maps the SDK result to the ShareManager listener. The host must pass activity results to
 * onActivityResult for that IUiListener to be called.
 */
package com.pelnoren.chunk.app.tools.other.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.tools.other.ShareManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.QQUtil;
import com.pelnoren.chunk.app.tools.other.info.ShareInfo;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.party.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareQQ extends QQUtil {

    private ShareManager.IOnShareListener mIOnShareListener;
    private IUiListener mIUiListener;
    private boolean isShareMusic;
    /**
     * Chooses QZone over QQ and also decides whether success is reported as QQ_CIRCLE or QQ.
     */
    private boolean isShareCircleFriends;
    private ShareInfo mShareInfo;

    public ShareQQ(Context context, ShareManager.IOnShareListener iOnShareListener, boolean isShareCircleFriends, boolean isMusic, ShareInfo shareInfo) {
        super(context);
        this.mIOnShareListener = iOnShareListener;
        this.isShareCircleFriends = isShareCircleFriends;
        this.mShareInfo = shareInfo;
        this.isShareMusic = isMusic;

        // The listener must be built before either share call, because both pass mIUiListener to
        // the SDK.
        if (init()) {
            setIUiListener();

            if (isShareCircleFriends) {
                shareToQZone();
            } else {
                shareToQQ();
            }
        } else {
            emptyInfo();
            if (mIUiListener != null) {
                mIUiListener.onError(new UiError(0, "初始化失败", "初始化失败"));
            }
            if(iOnShareListener != null){
                iOnShareListener.onCancel(OtherConfig.ShareType.QQ, ShareManager.ShareError.NOT_INSTALLED);
            }
        }
    }

    private void emptyInfo(){
        if(mShareInfo != null){
            Bitmap bitmap = mShareInfo.getShareBitmap();
            if(bitmap != null){
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                mShareInfo.setShareBitmap(null);
            }
        }
        mShareInfo = null;
    }

    private void setIUiListener() {
        mIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                emptyInfo();
                // A null result, or a JSONObject with no keys, goes through this listener's
                // onError, so the caller gets an error message instead of success.
                if (o == null) {
                    mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                    return;
                }
                if (o instanceof JSONObject) {
                    JSONObject jsonResponse = (JSONObject) o;
                    if (jsonResponse.length() <= 0) {
                        mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                        return;
                    } else {
                        if (mIOnShareListener != null) {
                            if (isShareCircleFriends) {
                                mIOnShareListener.onSucceed(OtherConfig.ShareType.QQ_CIRCLE);
                            } else {
                                mIOnShareListener.onSucceed(OtherConfig.ShareType.QQ);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                emptyInfo();
                if (mIOnShareListener != null) {
                    mIOnShareListener.onError(uiError.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                emptyInfo();
                if (mIOnShareListener != null) {
                    // Cancels are reported with ShareType.QQ for both QQ and QZone shares.
                    mIOnShareListener.onCancel(OtherConfig.ShareType.QQ, ShareManager.ShareError.ERROR);
                }
            }
        };
    }

    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        // Without ShareInfo only a toast is shown and the listener is not called.
        if (null == mShareInfo) {
            ToastUtils.showText(R.string.share_error_title_none);
            return;
        }
        Bundle params = new Bundle();
        params.putString("title", mShareInfo.getTitle());
        params.putString("targetUrl", mShareInfo.getClickJumpUrl());
        params.putString("summary", mShareInfo.getDescribeText());
        String picUrl = mShareInfo.getImageUrl();
        // Network URLs (http or https) go in imageUrl; anything else, including null, is passed as
        // a local image path.
        if(URLUtil.isNetworkUrl(picUrl)) {
            params.putString("imageUrl", picUrl);
        }else{
            params.putString("imageLocalUrl", picUrl);
        }

        // req_type: 2 = audio share, 1 = default share
        if (isShareMusic) {
            // When isShareMusic is false no req_type is put at all. When music is requested but
            // there is no audio URL, the share falls back to type 1.
            if (mShareInfo.getShareMusicUrl() != null) {
                params.putString("audio_url", mShareInfo.getShareMusicUrl());
                params.putInt("req_type", 2);
            } else {
                params.putInt("req_type", 1);
            }
        }

        // The share is sent only from an Activity context with a Tencent instance; otherwise
        // nothing is sent and no callback follows.
        if (mContext instanceof Activity && mTenCent != null) {
            mTenCent.shareToQQ((Activity) mContext, params, mIUiListener);
        }
    }

    private void shareToQZone() {
        if (mShareInfo == null) {
            ToastUtils.showText(R.string.share_error_title_none);
            return;
        }
        Bundle params = new Bundle();
        // QZone always uses type 1 and takes the image as a one-element list; an empty image URL
        // leaves that key out.
        params.putInt("req_type", 1);
        params.putString("title", mShareInfo.getTitle());
        params.putString("summary", mShareInfo.getDescribeText());
        params.putString("targetUrl", mShareInfo.getClickJumpUrl());

        if (!TextUtils.isEmpty(mShareInfo.getImageUrl())) {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(mShareInfo.getImageUrl());
            params.putStringArrayList("imageUrl", imageUrls);
        }

        if (mContext instanceof Activity && mTenCent != null) {
            mTenCent.shareToQzone((Activity) mContext, params, mIUiListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with this request code, or any result with RESULT_OK (-1), go to
        // Tencent.onActivityResultData with the share listener; all others go to the instance's
        // onActivityResult.
        if (requestCode == 11101 || resultCode == -1) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        } else if (mTenCent != null) {
            mTenCent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
