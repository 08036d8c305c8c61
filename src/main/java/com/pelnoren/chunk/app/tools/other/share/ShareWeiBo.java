/*
 * Shares a ShareInfo to Weibo with WbShareHandler and passes the outcome on to a ShareManager
 * listener. The constructor runs init() and then onShare(), which sends only when the Context is
 * an Activity. The host Activity must forward its new Intent to onNewIntent, so the handler can
 * call back onWbShareSuccess, onWbShareFail or onWbShareCancel. Each callback releases the bitmap
 * through emptyInfo() before notifying the listener.
 */
package com.pelnoren.chunk.app.tools.other.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.ShareManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.WeiBoUtil;
import com.pelnoren.chunk.app.tools.other.info.ShareInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

/**
 * Package Name：com.pelnoren.chunk.app.tools.other.share
 * Class Name：ShareWeiBo
 */
public class ShareWeiBo extends WeiBoUtil implements WbShareCallback {
    private Context                     mContext;
    private ShareManager.IOnShareListener mIOnShareListener;
    private ShareInfo                   mShareInfo;

    /**
     * Set only in onShare() when the Context is an Activity; onNewIntent checks it for null.
     */
    private WbShareHandler shareHandler;

    public ShareWeiBo(Context context, final ShareManager.IOnShareListener iOnShareListener, final ShareInfo shareInfo) {
        super(context);
        mContext = context;
        mIOnShareListener = iOnShareListener;
        mShareInfo = shareInfo;
        init();
        onShare();
    }

    private void onShare() {
        // If the Context is not an Activity, no handler is created, nothing is sent and no
        // listener callback fires.
        if (mContext instanceof Activity) {
            shareHandler = new WbShareHandler((Activity) mContext);
            shareHandler.registerApp();
            sendMessage();
        }
    }

    /**
     * The title becomes the text part, and the bitmap is used both as the image and as the webpage
     * thumbnail. The webpage gets a fresh GUID plus the non-empty click URL and default text. With
     * a null ShareInfo, nothing is sent.
     */
    private void sendMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if(mShareInfo != null){
            if(mShareInfo.getTitle() != null){
                TextObject textObject = new TextObject();
                textObject.text = mShareInfo.getTitle();
                weiboMessage.textObject = textObject;
            }
            if(mShareInfo.getShareBitmap() != null){
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(mShareInfo.getShareBitmap());
                weiboMessage.imageObject = imageObject;
            }

            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            if(mShareInfo.getShareBitmap() != null){
                mediaObject.setThumbImage(mShareInfo.getShareBitmap());
            }
            if(!TextUtils.isEmpty(mShareInfo.getClickJumpUrl())){
                mediaObject.actionUrl = mShareInfo.getClickJumpUrl();
            }
            if(!TextUtils.isEmpty(mShareInfo.getDefaultText())){
                mediaObject.defaultText = mShareInfo.getDefaultText();
            }

            weiboMessage.mediaObject = mediaObject;

            // The handler must already exist here, which holds because sendMessage is called only
            // from onShare after the handler is created.
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * Recycles the share bitmap if it is still live, clears it on the ShareInfo, and drops the
     * reference, so the bitmap is freed once whichever callback arrives.
     */
    private void emptyInfo(){
        if(mShareInfo != null){
            Bitmap shareBitmap = mShareInfo.getShareBitmap();
            if(shareBitmap != null){
                if(!shareBitmap.isRecycled()){
                    shareBitmap.recycle();
                }
                mShareInfo.setShareBitmap(null);
            }
        }
        mShareInfo = null;
    }

    @Override
    public void onWbShareSuccess() {
        emptyInfo();
        if(mIOnShareListener != null){
            mIOnShareListener.onSucceed(OtherConfig.ShareType.WEI_BO);
        }
    }

    @Override
    public void onWbShareFail() {
        emptyInfo();
        if(mIOnShareListener != null){
            // Failure always passes the same fixed message; the SDK gives no detail here.
            mIOnShareListener.onError("分享失败");
        }
    }

    @Override
    public void onWbShareCancel() {
        emptyInfo();
        if(mIOnShareListener != null){
            // A cancel is reported as onCancel with ShareError.ERROR.
            mIOnShareListener.onCancel(OtherConfig.ShareType.WEI_BO, ShareManager.ShareError.ERROR);
        }
    }

    /**
     * The host Activity must call this with the Intent it receives so the SDK can deliver the
     * result to this callback; before onShare runs, the call does nothing.
     */
    public void onNewIntent(Intent intent) {
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
