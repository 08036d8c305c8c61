package com.pelnoren.chunk.app.tools.other.share.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformWeibo;
import com.sina.weibo.sdk.utils.Utility;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.sina.weibo.sdk.a;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.content.FileProviderV2;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

/**
 * This class is its own WbShareCallback: results are routed from onActivityResult into onComplete,
 * onCancel or onError.
 */
public class V2ShareWeiBo extends PlatformWeibo implements WbShareCallback {
    private IShareListener mIOnShareListener;
    /**
     * A weak reference, so a pending share does not keep the activity alive. If the activity has
     * been collected, shareMessage receives null.
     */
    private final WeakReference<Activity> activityWeakReference;

    public V2ShareWeiBo(Activity context) {
        super(context);
        init();
        // Assigned after init(), so init() cannot use it.
        activityWeakReference = new WeakReference<>(context);
    }

    public static boolean isInstall(Context context){
       return null != a.a(context);
    }

    public void shareVideo(String file, IShareListener listener){
        mIOnShareListener = listener;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        VideoSourceObject videoSourceObject = new VideoSourceObject();
        File video = new File(file);
        Uri videoUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            //如果SDK在24以上，使用FileProvider为文件授权
            videoUri = FileProviderV2.getUriForFile(mContext, mContext.getPackageName()+".fileprovider", video);
        } else {
            videoUri = Uri.fromFile(video);
        }
        videoSourceObject.videoPath = videoUri;
        weiboMessage.videoSourceObject = videoSourceObject;
        mWBAPI.shareMessage(activityWeakReference.get(), weiboMessage, false);
    }

    public void shareImage(Bitmap bitmap, IShareListener listener) {
        mIOnShareListener = listener;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        weiboMessage.imageObject = imageObject;
        mWBAPI.shareMessage(activityWeakReference.get(), weiboMessage, false);
    }

    public void shareText(String title, Bitmap bitmap, String img, String content, IShareListener listener) {
        mIOnShareListener = listener;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(title)) {
            TextObject textObject = new TextObject();
            textObject.text = title;
            weiboMessage.textObject = textObject;
        }
        WebpageObject mediaObject = new WebpageObject();
        // The title is set here even when it is empty, while the text object above is only added
        // for a non-empty title.
        mediaObject.title = title;
        mediaObject.identify = Utility.generateGUID();
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(bitmap);
            weiboMessage.imageObject = imageObject;
        }
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                // The thumbnail is JPEG at quality 85, taken from the full-size bitmap without
                // scaling; the same bitmap is also sent as the image object.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                byte[] data = outputStream.toByteArray();
                mediaObject.thumbData = data;
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // Runs even if compress throws, in which case thumbData stays unset.
                SDCardUtils.closeSafely(outputStream);
            }
        }

        if (!TextUtils.isEmpty(img)) {
            mediaObject.actionUrl = img;
        }

        if (!TextUtils.isEmpty(content)) {
            mediaObject.defaultText = content;
        }
        weiboMessage.mediaObject = mediaObject;
        mWBAPI.shareMessage(activityWeakReference.get(), weiboMessage, false);
    }

    public void shareWebPage(String title, Bitmap bitmap, String img, String content, IShareListener listener) {
        mIOnShareListener = listener;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(title)) {
            TextObject textObject = new TextObject();
            textObject.text = title;
            weiboMessage.textObject = textObject;
        }
        // Without a bitmap no web page object is built, so img and content are dropped and only
        // the title text, if any, is shared.
        if (bitmap != null) {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.title = title;
            mediaObject.description = content;
            mediaObject.identify = Utility.generateGUID();
            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                byte[] data = outputStream.toByteArray();
                mediaObject.thumbData = data;
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                SDCardUtils.closeSafely(outputStream);
            }
            if (!TextUtils.isEmpty(img)) {
                mediaObject.actionUrl = img;
            }
            weiboMessage.mediaObject = mediaObject;
        }
        mWBAPI.shareMessage(activityWeakReference.get(), weiboMessage, false);
    }

    @Override
    public void onComplete() {
        if (mIOnShareListener != null) {
            mIOnShareListener.onShareSucceed(OtherConfig.ShareType.WEI_BO);
        }
    }

    @Override
    public void onCancel() {
        if (mIOnShareListener != null) {
            // A cancel is reported with ShareError.ERROR, the same value the WeChat path uses.
            mIOnShareListener.onShareCancel(OtherConfig.ShareType.WEI_BO, V2ShareManager.ShareError.ERROR);
        }
    }

    @Override
    public void onError(UiError error) {
        if (mIOnShareListener != null) {
            // The UiError details are dropped; the listener always receives the same fixed
            // message.
            mIOnShareListener.onShareError("分享失败");
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or no callback here will ever
     * fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWBAPI != null) {
            mWBAPI.doResultIntent(data, this);
        }
    }

}
