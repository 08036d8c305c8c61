/*
 * Sends a share request to one platform handler, chosen by the share type. A caller first stores
 * an Activity with setActivity, held weakly, and a listener with setListener, then calls one share
 * method. Each share method records the type, builds a handler for the current Activity and passes
 * the listener on. Facebook music sharing is the one case that reuses an existing handler. The
 * recorded type and the handler fields are shared state: onActivityResult uses the last type to
 * choose which stored handler gets the result, so it only acts after a share call on the same
 * manager. The static isInstall needs no setup.
 */
package com.pelnoren.chunk.app.tools.other.share.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;

import java.lang.ref.WeakReference;

/*
v2 分享第三方
 */
public class V2ShareManager {

    /**
     * Held weakly so the manager does not keep a finished Activity alive; every share method
     * returns without doing anything when this is unset or its Activity has been collected.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Handed to each handler at share time and may be null, so setListener must run before a share
     * call for that call to report to it.
     */
    private IShareListener mIOnShareListener;
    /**
     * qq分享handler
     */
    private V2ShareQQ mV2ShareQQ;
    /**
     * 微博分享handler
     */
    private V2ShareWeiBo mV2ShareWeb;
    /**
     * wechat分享handler
     */
    private V2ShareWeChat mV2ShareWeChat;
    /**
     * FaceBook分享handler
     */
    private V2ShareFaceBook mV2ShareFaceBook;
    /**
     * Facebook Messenger分享handler
     */
    private V2ShareMessage mV2ShareMessage;
    /**
     * 分享到Line
     */
    private V2ShareLine mV2ShareLine;
    /**
     * 分享到Instagram
     */
    private V2ShareInstagram mV2ShareInstagram;

    /**
     * Type of the most recent share call; it is assigned before the Activity checks, so it changes
     * even when that share is skipped. onActivityResult dispatches on it and does nothing while it
     * is null.
     */
    private OtherConfig.ShareType shareType;

    public V2ShareManager() {
    }

    /**
     * Zone types use the check of their base app: WeChat moments uses WeChat's check and QQ zone
     * uses QQ's. Save image, copy link and download need no app and report true, and any type not
     * listed keeps the default false.
     */
    public static boolean isInstall(Context context, final OtherConfig.ShareType shareType) {
        boolean isInstall = false;
        switch (shareType) {
            case WE_CHAT_CIRCLE:
            case WE_CHAT:
                isInstall = V2ShareWeChat.isInstall(context);
                break;
            case QQ_CIRCLE:
            case QQ:
                isInstall = V2ShareQQ.isInstall(context);
                break;
            case WEI_BO:
                isInstall = V2ShareWeiBo.isInstall(context);
                break;
            case SAVE_IMAGE:
            case COPY_LINK:
            case DOWNLOAD:
                isInstall = true;
                break;
            case FACEBOOK:
                isInstall = V2ShareFaceBook.isInstall(context);
                break;
            case MESSENGER:
                isInstall = V2ShareMessage.isInstall(context);
                break;
            case LINE:
                isInstall = V2ShareLine.isInstall(context);
                break;
            case INSTAGRAM:
                isInstall = V2ShareInstagram.isInstall(context);
                break;
        }
        return isInstall;
    }

    /**
     * Replaces any earlier Activity and returns this for chaining, as in new
     * V2ShareManager().setActivity(a).setListener(l).
     */
    public V2ShareManager setActivity(Activity a) {
        activityWeakReference = new WeakReference<>(a);
        return this;
    }

    public V2ShareManager setListener(IShareListener listener) {
        mIOnShareListener = listener;
        return this;
    }

    /**
     * WeChat and WeChat moments call the same method and differ only in the moments flag; QQ and
     * QQ zone do the same. WeChat and Weibo get the bitmap, while QQ, Facebook and Instagram get
     * imageUrl instead. Messenger sends only the url, and Line sends only the title and url. Types
     * without a case, such as save image, do nothing.
     */
    public void shareText(OtherConfig.ShareType type, String title, String subTitle, String imageUrl, String url, Bitmap bitmap) {
        shareType = type;
        if (activityWeakReference == null) {
            return;
        }
        // WeakReference.get returns null once the Activity has been garbage collected.
        Activity a = activityWeakReference.get();
        if (a == null) {
            return;
        }
        switch (type) {
            case WE_CHAT_CIRCLE:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareText(title, subTitle, url, bitmap,
                        true, mIOnShareListener);
                break;
            case WE_CHAT:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareText(title, subTitle, url, bitmap,
                        false, mIOnShareListener);
                break;
            case QQ_CIRCLE:
                mV2ShareQQ = new V2ShareQQ(a);
                mV2ShareQQ.shareText(title, subTitle, imageUrl, url,
                        true, mIOnShareListener);
                break;
            case QQ:
                mV2ShareQQ = new V2ShareQQ(a);
                mV2ShareQQ.shareText(title, subTitle, imageUrl, url,
                        false, mIOnShareListener);
                break;
            case WEI_BO:
                mV2ShareWeb = new V2ShareWeiBo(a);
                mV2ShareWeb.shareText(title, bitmap, url,
                        subTitle, mIOnShareListener);
                break;
            case FACEBOOK:
                mV2ShareFaceBook = new V2ShareFaceBook(a);
                mV2ShareFaceBook.shareText(a, imageUrl, url, title, mIOnShareListener);
                break;
            case MESSENGER:
                mV2ShareMessage = new V2ShareMessage();
                mV2ShareMessage.shareLink(a, url, mIOnShareListener);
                break;
            case LINE:
                mV2ShareLine = new V2ShareLine();
                mV2ShareLine.shareText(a, title, url, mIOnShareListener);
                break;
            case INSTAGRAM:
                mV2ShareInstagram = new V2ShareInstagram();
                mV2ShareInstagram.shareText(a, title, subTitle, imageUrl, url, mIOnShareListener);
                break;
        }
    }

    /**
     * Routes the same way as shareText, except that Weibo goes through shareWebPage. Every other
     * type calls the same handler method with the same arguments.
     */
    public void shareWebLink(OtherConfig.ShareType type, String title, String subTitle, String imageUrl, String url, Bitmap bitmap) {
        shareType = type;
        if (activityWeakReference == null) {
            return;
        }
        Activity a = activityWeakReference.get();
        if (a == null) {
            return;
        }
        switch (type) {
            case WE_CHAT_CIRCLE:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareText(title, subTitle, url, bitmap,
                        true, mIOnShareListener);
                break;
            case WE_CHAT:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareText(title, subTitle, url, bitmap,
                        false, mIOnShareListener);
                break;
            case QQ_CIRCLE:
                mV2ShareQQ = new V2ShareQQ(a);
                mV2ShareQQ.shareText(title, subTitle, imageUrl, url,
                        true, mIOnShareListener);
                break;
            case QQ:
                mV2ShareQQ = new V2ShareQQ(a);
                mV2ShareQQ.shareText(title, subTitle, imageUrl, url,
                        false, mIOnShareListener);
                break;
            case WEI_BO:
                mV2ShareWeb = new V2ShareWeiBo(a);
                mV2ShareWeb.shareWebPage(title, bitmap, url,
                        subTitle, mIOnShareListener);
                break;
            case FACEBOOK:
                mV2ShareFaceBook = new V2ShareFaceBook(a);
                mV2ShareFaceBook.shareText(a, imageUrl, url, title, mIOnShareListener);
                break;
            case MESSENGER:
                mV2ShareMessage = new V2ShareMessage();
                mV2ShareMessage.shareLink(a, url, mIOnShareListener);
                break;
            case LINE:
                mV2ShareLine = new V2ShareLine();
                mV2ShareLine.shareText(a, title, url, mIOnShareListener);
                break;
            case INSTAGRAM:
                mV2ShareInstagram = new V2ShareInstagram();
                mV2ShareInstagram.shareText(a, title, subTitle, imageUrl, url, mIOnShareListener);
                break;
        }
    }

    /**
     * WeChat and WeChat moments pass musicUrl with the bitmap and the moments flag. QQ and QQ zone
     * share one QQ shareMusic call, which takes no zone flag. Weibo, Messenger and Line use their
     * text or link methods, and Weibo passes subTitle in both the title and subtitle positions.
     */
    public void shareMusic(final OtherConfig.ShareType type, String title, String subTitle, String url,
                           String imageUrl, String musicUrl, Bitmap bitmap) {
        shareType = type;
        if (activityWeakReference == null) {
            return;
        }
        Activity a = activityWeakReference.get();
        if (a == null) {
            return;
        }
        switch (type) {
            // Like the moments case, a fresh WeChat handler is built for the current Activity.
            case WE_CHAT:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareMusic(title, subTitle, url, musicUrl,
                        bitmap, false, mIOnShareListener);
                break;
            case QQ_CIRCLE:
            case QQ:
                mV2ShareQQ = new V2ShareQQ(a);
                mV2ShareQQ.shareMusic(title, subTitle, url, imageUrl, musicUrl, mIOnShareListener);
                break;
            case WE_CHAT_CIRCLE:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareMusic(title, subTitle, url, musicUrl,
                        bitmap, true, mIOnShareListener);
                break;
            case WEI_BO:
                mV2ShareWeb = new V2ShareWeiBo(a);
                mV2ShareWeb.shareText(subTitle, bitmap, url,
                        subTitle, mIOnShareListener);
                break;
            // An existing Facebook handler is reused; the image url and the url fill the image and
            // link arguments.
            case FACEBOOK: {
                // A kept handler was built with the Activity current at its creation, though the
                // current Activity is still passed to shareText.
                if (mV2ShareFaceBook == null) {
                    mV2ShareFaceBook = new V2ShareFaceBook(a);
                }
                mV2ShareFaceBook.shareText(a, imageUrl, url, subTitle, mIOnShareListener);
            }
            break;
            case MESSENGER:
                mV2ShareMessage = new V2ShareMessage();
                mV2ShareMessage.shareLink(a, url, mIOnShareListener);
                break;
            case LINE:
                mV2ShareLine = new V2ShareLine();
                mV2ShareLine.shareText(a, title, url, mIOnShareListener);
                break;
            case INSTAGRAM:
                mV2ShareInstagram = new V2ShareInstagram();
                mV2ShareInstagram.shareMusic(a, title, subTitle, url, imageUrl, musicUrl, mIOnShareListener);
                break;
        }
    }

    /**
     * WeChat, Weibo and Facebook receive the bitmap. QQ, QQ zone, Messenger and Line receive the
     * file path, and Instagram receives both.
     */
    public void shareImage(OtherConfig.ShareType type, String imgPath, Bitmap bitmap) {
        shareType = type;
        if (activityWeakReference == null) {
            return;
        }
        Activity a = activityWeakReference.get();
        if (a == null) {
            return;
        }
        switch (type) {
            case WE_CHAT_CIRCLE:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareImage(bitmap, true, mIOnShareListener);
                break;
            case WE_CHAT:
                mV2ShareWeChat = new V2ShareWeChat(a);
                mV2ShareWeChat.shareImage(bitmap, false, mIOnShareListener);
                break;
            case WEI_BO:
                mV2ShareWeb = new V2ShareWeiBo(a);
                mV2ShareWeb.shareImage(bitmap, mIOnShareListener);
                break;
            case QQ_CIRCLE:
                mV2ShareQQ = new V2ShareQQ(a);
                mV2ShareQQ.shareImage(imgPath, true, mIOnShareListener);
                break;
            case QQ:
                mV2ShareQQ = new V2ShareQQ(a);
                mV2ShareQQ.shareImage(imgPath, false, mIOnShareListener);
                break;
            case FACEBOOK:
                mV2ShareFaceBook = new V2ShareFaceBook(a);
                mV2ShareFaceBook.shareImage(a, bitmap, mIOnShareListener);
                break;
            case MESSENGER:
                mV2ShareMessage = new V2ShareMessage();
                mV2ShareMessage.shareImage(a, imgPath, mIOnShareListener);
                break;
            case LINE:
                mV2ShareLine = new V2ShareLine();
                mV2ShareLine.shareImage(a, imgPath, mIOnShareListener);
                break;
            case INSTAGRAM:
                mV2ShareInstagram = new V2ShareInstagram();
                mV2ShareInstagram.shareImage(a, imgPath, bitmap, mIOnShareListener);
                break;
        }
    }

    /**
     * 分享结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting Activity has to forward its results here; before any share call the type is
        // null and the result is dropped.
        if (shareType == null) {
            return;
        }
        // Only the handler matching the last type gets the result. WeChat gets the data with the
        // SHARE type but not the request and result codes.
        switch (shareType) {
            case WEI_BO:
                // A type can be set while its handler is still null, because a share call may
                // return before building one; the null checks cover that case.
                if (mV2ShareWeb != null) {
                    mV2ShareWeb.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case WE_CHAT_CIRCLE:
            case WE_CHAT:
                if (mV2ShareWeChat != null) {
                    mV2ShareWeChat.onActivityResult(LoginPlatformWeChat.WeChatType.SHARE, data);
                }
                break;
            case QQ_CIRCLE:
            case QQ:
                if (mV2ShareQQ != null) {
                    mV2ShareQQ.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case FACEBOOK:
                if (mV2ShareFaceBook != null) {
                    mV2ShareFaceBook.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case MESSENGER:
                if (mV2ShareMessage != null) {
                    mV2ShareMessage.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case LINE:
                if (mV2ShareLine != null) {
                    mV2ShareLine.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case INSTAGRAM:
                if (mV2ShareInstagram != null) {
                    mV2ShareInstagram.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Has an empty body, so an Intent passed here has no effect.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * Kinds of failure passed to onShareCancel; the handlers in this package shown here pass only
     * ERROR.
     */
    public enum ShareError {
        NOT_INSTALLED, NOT_LATEST_VERSION, ERROR
    }
}
