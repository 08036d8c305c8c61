/*
 * Builds QQ and QQ zone share requests as Bundles and sends them through the Tencent instance from
 * the base class. One IUiListener turns the SDK callbacks into IShareListener calls. Each public
 * share method first stores the listener and the zone flag, and the callbacks later read them to
 * choose the type they report. A request goes out only when the constructor's context is an
 * Activity and the Tencent instance exists; otherwise nothing is sent and no callback fires.
 * onActivityResult must receive the result so the SDK can reach the stored listener.
 */
package com.pelnoren.chunk.app.tools.other.share.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformPlatformQQ;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * qq 分享
 */

public class V2ShareQQ extends PlatformPlatformQQ {

    /**
     * Set by each share call; shareMusic always sets it false, so a music success is reported as
     * QQ.
     */
    private boolean mCircle;   // true ：qq空间，false qq

    private IUiListener mIUiListener;
    private IShareListener mIOnShareListener;

    /**
     * The base setup runs first and the callback listener is built next, so the listener exists
     * before any share call can pass it to the SDK.
     */
    public V2ShareQQ(Context c) {
        super(c);
        init();
        setIUiListener();
    }

    private void setIUiListener() {
        mIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A null response or an empty JSON object goes to onError with code 0, so the
                // share listener gets onShareError, not success. A response that is neither null
                // nor a JSONObject reports nothing.
                if (response == null) {
                    mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                    return;
                } else if (response instanceof JSONObject) {
                    if (((JSONObject) response).length() <= 0) {
                        mIUiListener.onError(new UiError(0, "授权成功还回值为空", "授权成功还回值为空"));
                    } else {
                        if (null != mIOnShareListener) {
                            if (mCircle) {
                                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.QQ_CIRCLE);
                            } else {
                                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.QQ);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (null != mIOnShareListener) {
                    mIOnShareListener.onShareError(uiError.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (null != mIOnShareListener) {
                    // Cancel is reported with the same type as success, zone or QQ.
                    mIOnShareListener.onShareCancel(mCircle ? OtherConfig.ShareType.QQ_CIRCLE : OtherConfig.ShareType.QQ, V2ShareManager.ShareError.ERROR);
                }
            }

            @Override
            public void onWarning(int i) {
                // Warning -19 is only logged, and the share listener is not told about it.
                if (i == -19) {
                    LogUtil.d("qq", "onWarning: 请授权手Q访问分享的文件的读取权限!");
                }
            }
        };
    }

    /**
     * Both branches send req_type 5 with the local path; only cflag differs, 1 for zone and 2 for
     * QQ. Both go through shareToQQ, not shareToQzone.
     */
    public void shareImage(String path, boolean isCircle, IShareListener ionShareListener) {
        mIOnShareListener = ionShareListener;
        mCircle = isCircle;
        Bundle params = new Bundle();
        if (isCircle) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", path);
            params.putInt("cflag", 1);
        } else {
            params.putString("imageLocalUrl", path);
            params.putInt("req_type", 5);
            params.putInt("cflag", 2);
        }
        if (mContext instanceof Activity && null != mTenCent) {
            mTenCent.shareToQQ((Activity) mContext, params, mIUiListener);
        }
    }

    public void shareMusic(String title, String subTitle, String url, String imageUrl, String musicUrl
            , IShareListener ionShareListener) {
        mIOnShareListener = ionShareListener;
        mCircle = false;
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", subTitle);
        params.putString("targetUrl", url);
        // Only an http or https url goes under imageUrl. Any other value, including null or empty,
        // goes under imageLocalUrl as a local path.
        if (URLUtil.isNetworkUrl(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        } else {
            params.putString("imageLocalUrl", imageUrl);
        }
        // A music url turns this into req_type 2 with audio_url. Without one it is sent as
        // req_type 1, the same kind of request as a plain link.
        if (!TextUtils.isEmpty(musicUrl)) {
            params.putString("audio_url", musicUrl);
            params.putInt("req_type", 2);
        } else {
            params.putInt("req_type", 1);
        }


        if (mContext instanceof Activity && null != mTenCent) {
            mTenCent.shareToQQ((Activity) mContext, params, mIUiListener);
        }
    }

    /**
     * The zone flag picks the request builder: shareToQZone for zone, shareTextQQ otherwise.
     */
    public void shareText(String title, String subTitle, String imageUrl, String url, boolean isCircle, IShareListener ionShareListener) {
        mIOnShareListener = ionShareListener;
        mCircle = isCircle;
        if (isCircle) {
            shareToQZone(title, subTitle, imageUrl, url);
        } else {
            shareTextQQ(title, subTitle, imageUrl, url);
        }
    }

    /* 分享文本到qq
     *
     */
    private void shareTextQQ(String title, String subTitle, String imageUrl, String url) {
        // Unlike the zone request, no req_type is put in this Bundle.
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", subTitle);
        if (URLUtil.isNetworkUrl(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        } else {
            params.putString("imageLocalUrl", imageUrl);
        }
        if (mContext instanceof Activity && null != mTenCent) {
            mTenCent.shareToQQ((Activity) mContext, params, mIUiListener);
        }
    }

    /* 分享文本到qz
     *@param imgUrl 分享的图片Url列表 没有可以不填写
     */
    private void shareToQZone(String title, String subTitle, String imgUrl, String url) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", subTitle);
        params.putString("targetUrl", url);
        // QZone takes images as a list, so the single url is wrapped in one; a null or empty url
        // leaves the key out.
        if (!TextUtils.isEmpty(imgUrl)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(imgUrl);
            params.putStringArrayList("imageUrl", list);
        }

        if (mContext instanceof Activity && null != mTenCent) {
            mTenCent.shareToQzone((Activity) mContext, params, mIUiListener);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The static SDK call parses the result and delivers it to mIUiListener, which then calls
        // the stored share listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
    }
}
