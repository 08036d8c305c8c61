package com.pelnoren.chunk.app.tools.other.share.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.PlatformWeChat;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.wxapi.HCBaseWXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信
 */
public final class V2ShareWeChat extends PlatformWeChat{
    /**
     * Only read in onShare to choose between the WE_CHAT_CIRCLE and WE_CHAT share types; nothing
     * shown here sets it, so it keeps its default of false.
     */
    private boolean mCircle;
    /**
     * Holds the listener of the most recent share call only; starting a second share before the
     * first result arrives sends both results to the second listener.
     */
    private IShareListener mIOnShareListener;

    public V2ShareWeChat(Context context) {
        super(context);
        init();
    }

    /**
     * Returns false for a null context. It first checks for an installed package version, then
     * falls back to asking a freshly initialised WeChat API.
     */
    public static boolean isInstall(Context context){
        boolean isInstall = false;
        if(context != null){
            isInstall = SystemUtils.getAppVersionName(context, "com.tencent.mm") != null;
            if(!isInstall){
               // This relies on init() having set mIWXAPI; otherwise isWeChatInstalled would throw
               // on a null field.
               isInstall = new V2ShareWeChat(context).init().isWeChatInstalled();
            }
        }
        return isInstall;
    }

    public void shareText(String title, String content, String img, Bitmap bitmap,
                          boolean isTimeLine, IShareListener listener) {
        mIOnShareListener = listener;
        // Registers this instance with the WeChat entry activity before the request is sent, so
        // the SDK's reply can be passed back to onActivityResult. Every share method registers
        // under the same key.
        HCBaseWXEntryActivity.putFake("1000005", this);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXWebpageObject webpage = new WXWebpageObject();
        if (!TextUtils.isEmpty(img)) {
            // When img is empty the page URL is left unset, but the request is still sent.
            webpage.webpageUrl = img;
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The type prefix plus the current time in milliseconds gives, for example,
        // "webpage1700000000000". Two shares started in the same millisecond get the same value.
        req.transaction = buildTransaction("webpage");
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }

        if (!TextUtils.isEmpty(content)) {
            msg.description = content;
        }
        if(bitmap != null){
            // The source bitmap is scaled and cropped to 100x100. Only this thumbnail is recycled
            // afterwards; the caller's bitmap is left intact.
            Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
            msg.thumbData = bmpToByteArray(thumb, true);
        }


        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The API is created lazily here if init() left it unset; every share path repeats the
        // same check.
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        }
        mIWXAPI.sendReq(req);
    }

    /**
     * Encodes the bitmap as lossless PNG, where the quality of 100 has no effect. If needRecycle
     * is true, the bitmap cannot be used after this returns.
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch only satisfies the declared
            // exception.
            output.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (needRecycle) {
            bmp.recycle();
        }

        return result;
    }

    /**
     * A null type yields only the timestamp; otherwise the type is used as a prefix.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * No transaction or thumbnail is set here; the full bitmap is carried inside the image object.
     */
    public void shareImage(Bitmap bmp, boolean isTimeline, IShareListener listener) {
        mIOnShareListener = listener;
        HCBaseWXEntryActivity.putFake("1000005", this);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage message = new WXMediaMessage(imageObject);
        req.message = message;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        }
        mIWXAPI.sendReq(req);
    }

    public void shareMusic(String title, String content, String img, String musicUrl, Bitmap bitmap,
                           boolean isTimeLine, IShareListener listener) {
        mIOnShareListener = listener;
        HCBaseWXEntryActivity.putFake("1000005", this);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg = new WXMediaMessage();
        WXMusicObject music = new WXMusicObject();
        if (!TextUtils.isEmpty(img)) {
            // The img argument is stored as the music page URL, while musicUrl is used as the
            // audio data URL.
            music.musicUrl = img;
        }
        if (!TextUtils.isEmpty(musicUrl)) {
            music.musicDataUrl = musicUrl;
        }
        msg.mediaObject = music;
        req.transaction = buildTransaction("music");
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }

        if (!TextUtils.isEmpty(content)) {
            msg.description = content;
        }

        if(bitmap != null){
            Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
            msg.thumbData = bmpToByteArray(thumb, true);
        }
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        }
        mIWXAPI.sendReq(req);
    }

    public void shareVideo(String title, String content, String img, boolean isTimeLine,
                           IShareListener listener) {
        mIOnShareListener = listener;
        HCBaseWXEntryActivity.putFake("1000005", this);
        WXVideoObject video = new WXVideoObject();
        if (!TextUtils.isEmpty(img)) {
            video.videoUrl = img;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }

        if (!TextUtils.isEmpty(content)) {
            msg.description = content;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.message = msg;
        // This value is overwritten on the next line, so only isTimeLine decides the scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        }
        mIWXAPI.sendReq(req);
    }

    @Override
    public void onActivityResult(LoginPlatformWeChat.WeChatType weChatType, Intent data) {
        // Only SHARE results are handled; any other WeChatType is ignored.
        switch (weChatType){
            case SHARE:
                onShare(data);
                break;
            default:
                break;
        }
    }

    @Override
    public V2ShareWeChat init() {
        super.init();
        return this;
    }

    /**
     * Throws if mIWXAPI is still null, so this must only be called after init().
     */
    public boolean isWeChatInstalled(){
        return mIWXAPI.isWXAppInstalled();
    }

    private void onShare(Intent data) {
        // A null intent, or an API that was never created, leaves the listener uncalled.
        if(data != null && mIWXAPI != null){
            mIWXAPI.handleIntent(data, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq baseReq) {
                    Log.e("tag", "onReq");
                }

                @Override
                public void onResp(BaseResp baseResp) {
                    switch (baseResp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            if (mCircle) {
                                if (mIOnShareListener != null) {
                                    mIOnShareListener.onShareSucceed(OtherConfig.ShareType.WE_CHAT_CIRCLE);
                                }
                            } else {
                                if (mIOnShareListener != null) {
                                    mIOnShareListener.onShareSucceed(OtherConfig.ShareType.WE_CHAT);
                                }
                            }
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            if (mIOnShareListener != null) {
                                // A cancel is reported with the WE_CHAT type even for timeline
                                // shares.
                                mIOnShareListener.onShareCancel(OtherConfig.ShareType.WE_CHAT, V2ShareManager.ShareError.ERROR);
                            }
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                        default:
                            if (mIOnShareListener != null) {
                                // Denied, unsupported and all unlisted codes are treated as
                                // errors; a null errStr becomes an empty string.
                                mIOnShareListener.onShareError(baseResp.errStr == null ? "" : baseResp.errStr);
                            }
                            break;
                    }
                }
            });
        }
    }

}
