/*
 * Builds a WeChat share request from a ShareInfo and reports the result to a ShareManager
 * listener. The public constructor does all the work: it runs init(), checks that WeChat is
 * installed, and then either sends the request through share() or releases the share bitmap and
 * reports NOT_INSTALLED. The reply comes back later through onActivityResult(WeChatType, Intent),
 * which passes the Intent to mIWXAPI and maps the response code to onSucceed, onCancel or onError.
 * The ShareInfo bitmap belongs to this object once it is passed in, and emptyInfo() recycles it
 * when the share ends.
 */
package com.pelnoren.chunk.app.tools.other.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.ShareManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.WeChatUtil;
import com.pelnoren.chunk.app.tools.other.info.ShareInfo;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;
import com.pelnoren.party.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.SystemUtils;

import java.io.ByteArrayOutputStream;

/**
 * Package Name：com.pelnoren.chunk.app.tools.other.share
 * Class Name：ShareWeChat
 */
public class ShareWeChat extends WeChatUtil {
    /**
     * The listener may be null, so each callback below checks for null before calling it.
     */
    private ShareManager.IOnShareListener mIOnShareListener;
    private ShareInfo                   mShareInfo;
    /**
     * Set once in the constructor. True sends to the timeline scene and reports success as
     * WE_CHAT_CIRCLE; false sends to a chat session and reports WE_CHAT.
     */
    private boolean isShareCircleFriends;
    /**
     * True builds a WXMusicObject message; false builds a WXWebpageObject message.
     */
    private boolean isShareMusic;

    /**
     * This constructor only sets up the superclass. Unlike the public constructor it sends
     * nothing, which lets isInstall() probe without starting a share.
     */
    private ShareWeChat(Context context) {
        super(context);
    }

    public ShareWeChat(Context context, final ShareManager.IOnShareListener iOnShareListener,
                       boolean shareCircleFriends, boolean shareMusic, final ShareInfo shareInfo) {
        this(context);
        mIOnShareListener = iOnShareListener;
        mShareInfo = shareInfo;
        isShareCircleFriends = shareCircleFriends;
        isShareMusic = shareMusic;
        // init() must run before the install check and share(), because both read mIWXAPI, which
        // belongs to the superclass.
        init();
        if (isWeChatInstalled()) {
            share();
        } else {
            // When WeChat is missing, the bitmap is released straight away, because no response
            // will arrive to trigger the cleanup in onShare.
            emptyInfo();
            if (iOnShareListener != null) {
                iOnShareListener.onCancel(OtherConfig.ShareType.WE_CHAT, ShareManager.ShareError.NOT_INSTALLED);
            }
        }
    }

    @Override
    public ShareWeChat init() {
        super.init();
        return this;
    }

    /**
     * Recycles the share bitmap if it is still live, clears it on the ShareInfo, and then drops
     * the ShareInfo. Any later share() call on this instance would therefore fail on the null
     * mShareInfo.
     */
    private void emptyInfo(){
        if(mShareInfo != null){
            Bitmap shareBitmap = mShareInfo.getShareBitmap();
            if (shareBitmap != null) {
                if (!shareBitmap.isRecycled()) {
                    shareBitmap.recycle();
                }
                mShareInfo.setShareBitmap(null);
            }
        }
        mShareInfo = null;
    }

    public boolean isWeChatInstalled() {
        return mIWXAPI.isWXAppInstalled();
    }

    public void share() {
        // Hands this instance to WXEntryActivity under a fixed key before the request goes out.
        WXEntryActivity.putFake("1000005", this);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg;
        if(!isShareMusic){
            WXWebpageObject webOj = new WXWebpageObject();
            // An empty or null URL is skipped, so the SDK object keeps its own default for that
            // field.
            if(!TextUtils.isEmpty(mShareInfo.getClickJumpUrl())){
                webOj.webpageUrl = mShareInfo.getClickJumpUrl();
            }

            msg = new WXMediaMessage(webOj);
            req.transaction = buildTransaction("webpage");
        }else{
            msg = new WXMediaMessage();
            WXMusicObject chunkMusic = new WXMusicObject();
            // In music mode the click URL becomes musicUrl and the ShareInfo music URL becomes
            // musicDataUrl; each one is set only when it is non-empty.
            if(!TextUtils.isEmpty(mShareInfo.getClickJumpUrl())){
                chunkMusic.musicUrl = mShareInfo.getClickJumpUrl();
            }
            if(!TextUtils.isEmpty(mShareInfo.getShareMusicUrl())){
                chunkMusic.musicDataUrl = mShareInfo.getShareMusicUrl();
            }
            msg.mediaObject = chunkMusic;
            req.transaction = buildTransaction("music");
        }

        if(!TextUtils.isEmpty(mShareInfo.getTitle())){
            msg.title = mShareInfo.getTitle();
        }
        if(!TextUtils.isEmpty(mShareInfo.getDescribeText())){
            msg.description = mShareInfo.getDescribeText();
        }

        if(mShareInfo.getShareBitmap() != null){
            // extractThumbnail scales and center-crops the bitmap to 100x100. bmpToByteArray then
            // recycles that thumbnail, while the original bitmap stays alive until emptyInfo().
            Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(mShareInfo.getShareBitmap(), 100, 100);
            msg.thumbData = bmpToByteArray(thumbBmp, true);
        }

        req.message = msg;
        req.scene = isShareCircleFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // If the superclass did not create an API instance, one is built here with the literal app
        // id before sending.
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        }

        mIWXAPI.sendReq(req);
    }

    /**
     * Prefixes the current time in milliseconds with the type so each request gets its own
     * transaction id. For example, "music" at 1234 ms gives "music1234", and a null type gives
     * "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Encodes the bitmap as PNG bytes. PNG is lossless, so the quality value 100 has no effect.
     * When needRecycle is true the input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            // The stream holds only memory, so closing it frees nothing that matters, and the
            // bytes have already been copied out.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (needRecycle) {
            bmp.recycle();
        }

        return result;
    }

    private void onShare(final Intent data) {
        // A null Intent, or an API that was never created, ends the call silently and no listener
        // callback fires.
        if (data == null || mIWXAPI == null) {
            return;
        }

        mIWXAPI.handleIntent(data, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                emptyInfo();
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // The ShareInfo is released before the code is checked, so every outcome frees the
                // bitmap exactly once. A second call finds mShareInfo already null.
                emptyInfo();
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (isShareCircleFriends) {
                            if (mIOnShareListener != null) {
                                mIOnShareListener.onSucceed(OtherConfig.ShareType.WE_CHAT_CIRCLE);
                            }
                        } else {
                            if (mIOnShareListener != null) {
                                mIOnShareListener.onSucceed(OtherConfig.ShareType.WE_CHAT);
                            }
                        }
                        break;
                    // A user cancel is reported as onCancel with ShareError.ERROR under WE_CHAT,
                    // even when the share went to the timeline.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (mIOnShareListener != null) {
                            mIOnShareListener.onCancel(OtherConfig.ShareType.WE_CHAT, ShareManager.ShareError.ERROR);
                        }
                        break;
                    default:
                        if (mIOnShareListener != null) {
                            // A null errStr is replaced so that onError never receives null.
                            mIOnShareListener.onError(baseResp.errStr == null ? "" : baseResp.errStr);
                        }
                        break;
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only the SHARE type reaches onShare; every other WeChatType is ignored here.
     */
    @Override
    public void onActivityResult(LoginPlatformWeChat.WeChatType type, Intent data) {
        switch (type) {
            case SHARE:
                onShare(data);
                break;
        }
    }

    /**
     * The do/while(false) works as a breakable block. A null context returns false. A non-null
     * version name for the WeChat package returns true. Otherwise the method falls back to asking
     * the SDK through a throwaway instance.
     */
    public static boolean isInstall(Context context) {
        boolean returnValue = false;
        do {
            if (context == null) {
                break;
            }
            returnValue = (SystemUtils.getAppVersionName(context, "com.tencent.mm") != null);
            if (returnValue) {
                break;
            }

            // Uses the private constructor, so this probe sends no share request.
            ShareWeChat shareWeChat = new ShareWeChat(context);
            shareWeChat.init();
            returnValue = shareWeChat.isWeChatInstalled();
        } while (false);
        return returnValue;
    }
}
