/*
 * Sends share content to a platform chosen by ShareType, with one helper class per platform. A
 * share starts from initShareManager or the deprecated constructors. These store the context,
 * content and listener in fields and call share(), which either goes straight to shareTo or first
 * opens ShareEditActivity and waits for event 44 or 45 from EventProxy. The HAO_CHANG share runs
 * on its own looper thread, which ends once a result arrives. The host activity must forward
 * onActivityResult and onNewIntent, and these reach the helper of the most recent share.
 */
package com.pelnoren.chunk.app.tools.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.base.QQUtil;
import com.pelnoren.chunk.app.tools.other.info.ShareInfo;
import com.pelnoren.chunk.app.tools.other.share.ShareFaceBook;
import com.pelnoren.chunk.app.tools.other.share.SharePelnoRen;
import com.pelnoren.chunk.app.tools.other.share.ShareQQ;
import com.pelnoren.chunk.app.tools.other.share.ShareWeChat;
import com.pelnoren.chunk.app.tools.other.share.ShareWeiBo;
import com.pelnoren.chunk.controller.activity.share.ShareEditActivity;
import com.sina.weibo.sdk.WbSdk;

public class ShareManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ShareManager _ins;

    private Context mContext;
    /**
     * Starts as QQ; a null type passed later keeps whatever type was last set, not necessarily QQ.
     */
    private OtherConfig.ShareType mLoginType = OtherConfig.ShareType.QQ;
    private ShareInfo mShareInfo;
    private IOnShareListener mIOnShareListener;
    /**
     * Helpers are kept after their share starts so onActivityResult can pass results back to them;
     * each new share of that type replaces its helper.
     */
    private ShareQQ mShareQQUtil;
    private ShareWeiBo mShareWeiBoUtil;
    private ShareWeChat mShareWeChatUtil;
    private ShareFaceBook mShareFaceBookUtil;

    /**
     * Only ERROR is raised in this class; the other values may come from the platform helpers.
     */
    public enum ShareError {
        NOT_INSTALLED,
        NOT_LATEST_VERSION,
        ERROR
    }

    public interface IOnShareListener{
        void onSucceed(OtherConfig.ShareType shareType);
        void onError(String msg);
        void onCancel(OtherConfig.ShareType shareType, ShareError shareError);
    }

    /**
     * Passed to the QQ, WeChat and Facebook helpers; Weibo and HAO_CHANG do not receive it.
     */
    private boolean isShareMusic = false;
    /**
     * When true, share() routes through the text edit screen first, except for Weibo and Facebook.
     */
    private boolean textReDefinable = false;
    public ShareManager(){}

    @Deprecated
    public ShareManager(Context context, OtherConfig.ShareType type, ShareInfo shareInfo, IOnShareListener listener){
        mContext = context;
        if (type != null)
            mLoginType = type;
        mIOnShareListener = listener;
        mShareInfo = shareInfo;
        share();
    }

    @Deprecated
    public ShareManager(Context context, OtherConfig.ShareType type, ShareInfo shareInfo,boolean isShareMusic, IOnShareListener listener){
        mContext = context;
        if (type != null)
            mLoginType = type;
        mIOnShareListener = listener;
        mShareInfo = shareInfo;
        this.isShareMusic = isShareMusic;
        share();
    }

    /**
     * Checks twice, outside and inside the lock, so only one instance is created and later calls
     * skip synchronization.
     */
    public static ShareManager getInstance() {
        if (_ins == null) {
            synchronized (ShareManager.class) {
                if (_ins == null) {
                    _ins = new ShareManager();
                }
            }
        }
        return _ins;
    }

    /**
     * Returns false for a null context or type, and for types with no case here, such as FACEBOOK.
     */
    public static boolean isInstall(Context context, OtherConfig.ShareType shareType){
        boolean result = false;
        if (context != null && shareType != null){
            switch (shareType) {
                case QQ:
                case QQ_CIRCLE:
                    result = QQUtil.isQQInstalled(context);
                    break;
                case WEI_BO:
                    result = WbSdk.isWbInstall(context);
                    break;
                case WE_CHAT:
                case WE_CHAT_CIRCLE:
                    result =ShareWeChat.isInstall(context);
                    break;
                case HAO_CHANG:
                    result = SharePelnoRen.isInstall();
                    break;
            }
        }
        return result;
    }

    /**
     * Overwrites all share state on the shared instance and starts the share at once; state from a
     * previous share is replaced, not merged.
     */
    public void initShareManager(Context context, OtherConfig.ShareType type, ShareInfo shareInfo, boolean isShareMusic,boolean textReDefinable,IOnShareListener listener){
        mContext = context;
        if (type != null)
            mLoginType = type;
        mIOnShareListener = listener;
        mShareInfo = shareInfo;
        this.isShareMusic = isShareMusic;
        this.textReDefinable = textReDefinable;
        share();
    }

    /**
     * Event 44 reads mShareInfo at notify time, so info set here during editing is what gets
     * shared.
     */
    public void setShareInfo(ShareInfo shareInfo){
        this.mShareInfo = shareInfo;
    }
    public ShareInfo getShareInfo(){
        return mShareInfo;
    }

    // 44: share text edit finished, 45: share text edit cancelled
    private EventObserver mObserver = new EventObserver() {
        @Override
        public void onNotify(Object sender, int id, Object... args) {
            // Each event removes the observer afterwards, so one edit round leads to at most one
            // share or one cancel report.
            switch (id){
                case 44:
                    // Finishing the edit with no share info is reported as a cancel with ERROR
                    // instead of sharing nothing.
                    if(mShareInfo == null){
                        if(mIOnShareListener != null){
                            mIOnShareListener.onCancel(mLoginType,ShareError.ERROR);
                        }
                    }else{
                        shareTo(mLoginType);
                    }
                    removeEventListener();
                    break;
                case 45:
                    if(mIOnShareListener != null){
                        mIOnShareListener.onCancel(mLoginType,ShareError.ERROR);
                    }
                    removeEventListener();
                    break;
            }
        }
    };


    private void share(){
        // Registers for both events before starting the editor so its result is not missed;
        // mContext must be non-null here.
        if (textReDefinable && mLoginType != OtherConfig.ShareType.WEI_BO && mLoginType != OtherConfig.ShareType.FACEBOOK) {
            EventProxy.addEventListener(mObserver, 44, 45);
            Intent intent = new Intent(mContext, ShareEditActivity.class);
            mContext.startActivity(intent);
        }else{
            shareTo(mLoginType);
        }
    }

    private void removeEventListener(){
        if(mObserver != null){
            EventProxy.removeEventListener(mObserver);
        }
    }
    /**
     * A null type does nothing, and no listener callback is made.
     */
    private void shareTo(OtherConfig.ShareType shareType){
        if (shareType != null){
            switch (shareType){
                case QQ:
                    onQQShare(false);
                    break;
                case QQ_CIRCLE:
                    onQQShare(true);
                    break;
                case WEI_BO:
                    onWeiBoShare();
                    break;
                case WE_CHAT:
                    onWeChatShare(false);
                    break;
                case WE_CHAT_CIRCLE:
                    onWeChatShare(true);
                    break;
                case HAO_CHANG:
                    onPelnoRenShare();
                    break;
                case FACEBOOK:
                    onFaceBook();
                    break;
            }
        }
    }

    /**
     * Stored so FACEBOOK results reaching onActivityResult go to this helper.
     */
    private void onFaceBook() {
        mShareFaceBookUtil = new ShareFaceBook(mContext, mIOnShareListener, isShareMusic, mShareInfo);
    }

    public OtherConfig.ShareType getShareType(){
        return mLoginType;
    }

    /**
     * 分享到好唱
     */
    private void onPelnoRenShare(){

        // Runs on its own looper thread so SharePelnoRen has a Looper for its callbacks; the
        // thread lives until a result posts message 0.
        new Thread(new Runnable() {
            // Message 1 starts the share on this thread's looper and message 0 quits it; the
            // result callbacks post 0.
            private Handler mDestroyHandler;

            @Override
            public void run() {
                try {
                    // Must run before the Handler is built, since the Handler binds to this
                    // thread's looper.
                    Looper.prepare();
                    mDestroyHandler = new Handler(Looper.myLooper()){
                        @Override
                        public void handleMessage(Message msg) {

                            switch (msg.what){
                                case 0:
                                    destroyThread();
                                    break;
                                case 1:
                                    share2PelnoRen();
                                    break;
                            }

                        }
                    };

                    // Queued before loop() starts, so the share runs as the first message once the
                    // loop is running.
                    mDestroyHandler.sendEmptyMessage(1);


                    // Blocks until destroyThread quits the looper; code after it would only run
                    // once the thread is ending.
                    Looper.loop();
                } catch (Exception e) {
                    // On a failure in the thread setup, the bitmap is recycled and the share info
                    // dropped to free memory; the listener is not told.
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
            }

            
            // Wraps the caller's listener so that every outcome (success, error or cancel) both
            // reaches the caller and posts message 0 to end the thread.
            private void share2PelnoRen(){
                try {
                    new SharePelnoRen(mContext, new IOnShareListener() {
                        @Override
                        public void onSucceed(OtherConfig.ShareType shareType) {
                            // Reads the field once into a local so the null check and the call use
                            // the same listener even if the field changes in between.
                            IOnShareListener listener = mIOnShareListener;
                            if (listener != null) {
                                listener.onSucceed(shareType);
                            }
                            Handler handler = mDestroyHandler;
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            IOnShareListener listener = mIOnShareListener;
                            if (listener != null) {
                                listener.onError(msg);
                            }
                            Handler handler = mDestroyHandler;
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onCancel(OtherConfig.ShareType shareType,ShareError shareError) {
                            IOnShareListener listener = mIOnShareListener;
                            if (listener != null) {
                                listener.onCancel(shareType,shareError);
                            }
                            Handler handler = mDestroyHandler;
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }, mShareInfo).shareToPelnoRen();
                } catch (Exception e) {
                    // Same cleanup as above, but here the listener gets the exception message, and
                    // the looper is quit directly since this already runs on it.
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
                    IOnShareListener listener = mIOnShareListener;
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                    destroyThread();
                }
            }

            private void destroyThread(){
                // Returns this thread's own looper, because destroyThread only runs on the share
                // thread.
                Looper looper = Looper.myLooper();
                try {
                    if (looper != null) {
                        // quitSafely exists from API 18; it lets messages that are already due run
                        // before stopping, while quit drops everything still queued.
                        if (Build.VERSION.SDK_INT > 17) {
                            looper.quitSafely();
                        } else {
                            looper.quit();
                        }
                    }
                }catch (Exception e){}
            }
        }).start();
    }

    /**
     * 微信分享
     * @param isShareCircleFriends 分享朋友圈
     */
    private void onWeChatShare(boolean isShareCircleFriends){
       // The flag chooses the WeChat moments target over a single chat.
       mShareWeChatUtil = new ShareWeChat(mContext, mIOnShareListener, isShareCircleFriends, isShareMusic, mShareInfo);
    }

    /**
     * 微博分享
     */
    private void onWeiBoShare(){
        // Weibo gets no music flag, and onNewIntent forwards to this helper.
        mShareWeiBoUtil = new ShareWeiBo(mContext, mIOnShareListener, mShareInfo);
    }


    /**
     * qq分享
     * @param isShareQZone  分享qq空间
     */
    private void onQQShare(boolean isShareQZone){
        // The flag chooses QZone over a direct QQ share.
        mShareQQUtil = new ShareQQ(mContext, mIOnShareListener, isShareQZone, isShareMusic, mShareInfo);
    }

    /**
     * Routing follows mLoginType, so only the helper for the most recent share type gets the
     * result; HAO_CHANG has no case and ignores results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (mLoginType) {
            case QQ:
            case QQ_CIRCLE:
                if(mShareQQUtil != null){
                    mShareQQUtil.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case WEI_BO:
                if(mShareWeiBoUtil != null){
                    mShareWeiBoUtil.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case WE_CHAT:
            case WE_CHAT_CIRCLE:
                if(mShareWeChatUtil != null){
                    mShareWeChatUtil.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case FACEBOOK:
                if(mShareFaceBookUtil != null){
                    mShareFaceBookUtil.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
    /**
     * Only Weibo shares take new intents, and they go to the helper made by the last Weibo share.
     */
    public void onNewIntent(Intent intent) {
        if (mLoginType == OtherConfig.ShareType.WEI_BO){
            mShareWeiBoUtil.onNewIntent(intent);
        }
    }
}
