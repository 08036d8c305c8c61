/*
 * Shows a share panel that slides up from the bottom of the screen and passes the user's chosen
 * platform and content to ShareManager. The static builders (roomShare, backShare, informShare,
 * inWorkShare, partyShare) put extras under a share_index of 0 to 4, and receiveParam reads them
 * back into fields. initViews needs SHARE_INDEX already set, and initData needs the rootView that
 * initViews inflates. A tile tap records `type`; for indices 0, 3 and 4 it first posts to the
 * server for the share URL and texts. onShare then copies the link, or loads an image on a new
 * thread and builds a ShareInfo. onShareListener turns the outcome into an activity result and
 * calls finishWithAnimator, which plays the exit animation before finishing.
 */
package com.pelnoren.chunk.controller.activity.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.other.ShareManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.info.ShareInfo;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.HorizontalListView;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity {
    //record current activity is paused
    private static boolean isPause = false;

    /***********variable for share data**************/
    //0分享房间 1好友动态 2分享公告 3消息作品 4消息聚会
    private int SHARE_INDEX = -1;
    /**
     * Single-tap gate: the click listener clears it before any work, and it is set again by the
     * share callbacks and by the request and image-load failure paths. While it is false, further
     * tile taps are ignored.
     */
    private boolean isClick = true;
    /**
     * Platform from the most recent tile tap. The request methods read it for the shareTo
     * parameter, and onShare and onShare(Bitmap) use it to choose texts and images.
     */
    OtherConfig.ShareType type = null;

    //shareUrl 分享的URL
    private String shareUrl;

    /***********variable for ui visualization**************/
    private RelativeLayout mShareRootView;

    /**
     * Dimming layer behind the panel; the animations move its alpha between 0 and 0.6, and a tap
     * on it closes the panel.
     */
    private View blankView;

    /***********variable for share**************/
    private ShareManager mShareManager;

    /***********variable about room share**************/
    //room share title
    private String roomShareTitle;
    //room share content;
    private String roomShareContent;
    //房间Id 用于请求房间分享链接
    public String roomId;
    //房间Code 用于分享到第三方平台的邀请码
    public String roomCode;
    /**
     * Used only for the HAO_CHANG room title, formatted into R.string.room_nickname.
     */
    private String roomOwnerName;

    /**
     * Assigned only when SHARE_INDEX is 0 or 4 in initViews; for any other index it stays null, as
     * does notDataView.
     */
    public HorizontalListView mHorizontalListView;

    public View notDataView;

    /***********variable about that share**************/
    //歌曲id
    private String songID;
    //由唱者名称
    private String singerNickname;
    //歌曲名称
    private String shareSongName;
    //由唱者头像
    private String userAvatar;
    //由唱跳转播放url
    private String musicUrl;
    //shareCode 分享码
    private String shareCode;

    /**
     * Holds the "song_bean" extra; onShare(Bitmap) uses it as the music URL for WeChat, WeChat
     * circle and QQ shares of index 3.
     */
    private String music;

    /***********variable about notice share**************/
    private String shareHeadings;
    /**
     * shareText holds the "title" extra and shareHeadings holds the "share_text" extra, as
     * receiveParam reads them.
     */
    private String shareText;

    /***********variable about party share**************/
    //聚会ID
    protected String partyID;
    //聚会名称
    protected String partyName;
    //聚会时间
    protected long partyTime;
    //聚会动态详情
    protected String partyDetailUrl;
    //聚会分享标题
    private String partyShareTitle;
    //聚会分享内容
    private String partyShareContent;
    /**
     * The party title, content and subtitle come only from the /api/user/share/party response,
     * never from the intent.
     */
    private String partyShareSubTitle;

    /**
     * Panel inflated from dialog_room_share with no parent. It holds the platform tiles and is
     * attached to mShareRootView only in initData.
     */
    private View rootView;

    /**
     * Slides the panel up from its own height to 0 while fading blankView from 0 to 0.6, both over
     * 350 with an accelerate interpolator. The parameter hides the field of the same name; it is
     * the inner view made visible when the animation starts. Does nothing if either view has not
     * been found.
     */
    public void startEnterAnimation(final View rootView) {
        if (mShareRootView != null && blankView != null) {
            mShareRootView.setAlpha(1);
            // Posting to the view, rather than reading the height now, gives the panel time to be
            // laid out. The slide then starts from its measured height instead of 0.
            mShareRootView.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator translucencyAnim = ObjectAnimator.ofFloat(blankView, "alpha", 0, 0.6f);
                    translucencyAnim.setDuration(350);
                    ObjectAnimator moveAnim = ObjectAnimator.ofFloat(mShareRootView, "translationY", mShareRootView.getHeight(), 0);
                    moveAnim.setDuration(350);
                    AnimatorSet set = new AnimatorSet();
                    set.play(translucencyAnim).with(moveAnim);
                    set.setInterpolator(new AccelerateInterpolator());
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (rootView != null) {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Detaching the listener after the one run keeps the set from holding
                            // this adapter if it is started again.
                            animation.removeListener(this);
                        }
                    });
                    set.start();
                }
            });
        }
    }

    /**
     * the event of click view
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isClick) {
                return;
            }
            isClick = false;
            switch (v.getId()) {
                case R.id.ll_weixin_friend:
                    type = OtherConfig.ShareType.WE_CHAT_CIRCLE;
                    if (!ShareManager.isInstall(ShareActivity.this, type)) {
                        onShareListener.onCancel(type, ShareManager.ShareError.NOT_INSTALLED);
                        return;
                    }
                    break;
                case R.id.ll_weixin:
                    type = OtherConfig.ShareType.WE_CHAT;
                    if (!ShareManager.isInstall(ShareActivity.this, type)) {
                        onShareListener.onCancel(type, ShareManager.ShareError.NOT_INSTALLED);
                        return;
                    }
                    break;
                case R.id.ll_qq:
                    type = OtherConfig.ShareType.QQ;
                    if (!ShareManager.isInstall(ShareActivity.this, type)) {
                        onShareListener.onCancel(type, ShareManager.ShareError.NOT_INSTALLED);
                        return;
                    }
                    break;
                case R.id.ll_Qzone:
                    type = OtherConfig.ShareType.QQ_CIRCLE;
                    if (!ShareManager.isInstall(ShareActivity.this, type)) {
                        onShareListener.onCancel(type, ShareManager.ShareError.NOT_INSTALLED);
                        return;
                    }
                    break;
                case R.id.ll_weibo:
                    type = OtherConfig.ShareType.WEI_BO;
                    if (!ShareManager.isInstall(ShareActivity.this, type)) {
                        onShareListener.onCancel(type, ShareManager.ShareError.NOT_INSTALLED);
                        return;
                    }
                    break;
                // HAO_CHANG has its own not-installed path. Off the Google channel it opens the
                // download page in a viewer and returns with no listener call. On the Google
                // channel, or when no activity can handle the link, it reports NOT_INSTALLED.
                // Coming back from the download page goes through onResume, which closes the
                // panel.
                case R.id.ll_pelnoren:
                    type = OtherConfig.ShareType.HAO_CHANG;
                    if (!ShareManager.isInstall(ShareActivity.this, type)) {
                        boolean isGoogle = false;
                        if (AppConfig.isGoogleChannel()) {
                            isGoogle = true;
                        } else {
                            try {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                it.setData(Uri.parse("https://www.pelnoren.tv/download"));
                                startActivity(it);
                            } catch (ActivityNotFoundException e) {
                                isGoogle = true;
                            }
                        }
                        if (isGoogle) {
                            onShareListener.onCancel(type, ShareManager.ShareError.NOT_INSTALLED);
                        }
                        return;
                    }
                    break;
                case R.id.ll_facebook:
                    type = OtherConfig.ShareType.FACEBOOK;
                    break;
                case R.id.ll_copy_link:
                    type = OtherConfig.ShareType.COPY_LINK;
                    break;
            }
            // Room (0), song message (3) and party (4) shares need a server-built URL first and
            // continue in onShare from the request callback. Every other index shares at once with
            // the URL from the intent.
            if (SHARE_INDEX == 0) {
                requestRoomShareUrlAndShare();
            } else if (SHARE_INDEX == 3) {
                requestSongShareUrlAndShare();
            } else if (SHARE_INDEX == 4) {
                requestPartyShareURlAndShare();
            } else {
                onShare();
            }
        }
    };

    /**
     * Turns ShareManager outcomes into this activity's result. Every callback re-enables taps and
     * closes with the exit animation.
     */
    private final ShareManager.IOnShareListener onShareListener = new ShareManager.IOnShareListener() {
        @Override
        public void onSucceed(OtherConfig.ShareType type) {
            isClick = true;
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(shareCode)) {
                // The share code is only present for room shares, from the share_code extra or the
                // room request response.
                intent.putExtra("share_code", shareCode);
            }
            // Callers get the platform as the enum ordinal, so reordering OtherConfig.ShareType
            // changes what a stored index means.
            intent.putExtra("share_type_index", type.ordinal());
            setResult(IntentCode.RESULT_OK, intent);
            if (SHARE_INDEX == 4) {
                // A successful party share also reports itself to the server through
                // countPartyShareSucceed.
                countPartyShareSucceed(getApplicationContext(), partyID);
            }
            finishWithAnimator();
        }

        @Override
        public void onError(String msg) {
            isClick = true;
            setResult(IntentCode.FAILURE);
            finishWithAnimator();
        }

        @Override
        public void onCancel(OtherConfig.ShareType type, ShareManager.ShareError error) {
            isClick = true;
            Intent intent = null;
            switch (error) {
                case NOT_INSTALLED:
                case NOT_LATEST_VERSION:
                    if (type != null) {
                        intent = new Intent();
                        intent.putExtra("share_type_index", type.ordinal());
                        delayShowNotInstalled(type, error);
                    }
                    break;
            }
            setResult(IntentCode.CANCELED, intent);
            finishWithAnimator();
        }
    };

    /**
     * Attached to both blankView and mShareRootView. A click whose view is the panel container
     * itself is ignored, so only taps on the dim area (or a null view) close the panel.
     */
    private final View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || v.getId() != R.id.shareRootView) {
                finishWithAnimator();
                isClick = true;
            }
        }
    };

    /**
     * POSTs partyId and the platform's shareTo value, then stores the returned URL, title, content
     * and subtitle before sharing. On failure only taps are re-enabled; the panel stays open for
     * another try.
     */
    private void requestPartyShareURlAndShare() {
        HashMap<String, String> params = new HashMap<>();
        params.put("partyId", partyID);
        // shareTo is sent as an empty string when no platform has been picked.
        params.put("shareTo", (type == null ? "" : type.getShareTypeValue()));
        new HttpRequestBuilder(this)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject httpResult) {
                        shareUrl = httpResult.optString("shareUrl");
                        partyShareTitle = httpResult.optString("shareTitle");
                        partyShareContent = httpResult.optString("shareContent");
                        partyShareSubTitle = httpResult.optString("shareSubTitle");
                        onShare();
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String resultString) {
                        isClick = true;
                    }
                }).isShowToast(true)
                .interfaceName("/api/user/share/party")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .build()
                .execute();
    }

    /**
     * Same flow as the party request, against /api/user/share/songs with the song id. Only
     * shareUrl is taken from the response; the texts come from the intent extras.
     */
    private void requestSongShareUrlAndShare() {
        HashMap<String, String> params = new HashMap<>();
        params.put("songId", songID);
        params.put("shareTo", (type == null ? "" : type.getShareTypeValue()));
        new HttpRequestBuilder(this)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject httpResult) {
                        shareUrl = httpResult.optString("shareUrl");
                        onShare();
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String resultString) {
                        isClick = true;
                    }
                }).isShowToast(true)
                .interfaceName("/api/user/share/songs")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .build()
                .execute();
    }


    /**
     * Room variant: besides the URL, it takes shareCode, which onSucceed puts in the result, and
     * the title and content used by onShare(Bitmap).
     */
    private void requestRoomShareUrlAndShare() {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("shareTo", (type == null ? "" : type.getShareTypeValue()));
        new HttpRequestBuilder(this)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject httpResult) {
                        shareUrl = httpResult.optString("shareUrl");
                        shareCode = httpResult.optString("shareCode");
                        roomShareTitle = httpResult.optString("shareTitle");
                        roomShareContent = httpResult.optString("shareContent");
                        onShare();
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String resultString) {
                        isClick = true;
                    }
                }).isShowToast(true)
                .interfaceName("/api/user/share/rooms")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .build()
                .execute();
    }


    /**
     * COPY_LINK copies shareUrl to the clipboard and closes without going through onShareListener,
     * so no result is set on that path. Other platforms need a bitmap first, loaded on a new
     * thread, and continue in onShare(Bitmap).
     */
    private void onShare() {
        if (type == OtherConfig.ShareType.COPY_LINK) {
            // The success toast is shown before the copy, even when no clipboard service is
            // available.
            ToastUtils.showText(R.string.copy_success);
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (myClipboard != null) {
                ClipData myClip = ClipData.newPlainText("text", shareUrl);
                myClipboard.setPrimaryClip(myClip);
            }
            finishWithAnimator();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The app icon is the default picture. Friend activity (1) and song message
                    // (3) shares to WeChat, WeChat circle or Weibo use the singer's avatar
                    // instead; for example index 3 with WEI_BO loads userAvatar.
                    String imgUrl = BaseUserConfig.APP_ICON_ONLINE;
                    if ((SHARE_INDEX == 1 || SHARE_INDEX == 3) && (type == OtherConfig.ShareType.WE_CHAT || type == OtherConfig.ShareType.WE_CHAT_CIRCLE || type == OtherConfig.ShareType.WEI_BO)) {
                        imgUrl = userAvatar;
                    }
                    ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Only a decoding error falls back to the bundled party_share_default
                            // image. Any other failure, or a cancelled load, just re-enables taps
                            // and leaves the panel open.
                            if (failReason != null && failReason.getType() == FailReason.FailType.DECODING_ERROR){
                                InputStream ins = null;
                                try {
                                    ins = getResources().openRawResource(R.raw.party_share_default);
                                    BitmapDrawable bmpDraw = new BitmapDrawable(ins);
                                    Bitmap bmp = bmpDraw.getBitmap();
                                    if (bmp != null) {
                                        onShare(bmp);
                                    }
                                } catch (Exception e) {
                                    isClick = true;
                                    LogUtil.d("tag", "加载网络图片出现问题,很奇怪本地也加载失败了,无能为力了" + e);
                                } finally {
                                    if (ins != null) {
                                        try {
                                            ins.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }else {
                                isClick = true;
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            onShare(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            isClick = true;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Builds the ShareInfo for the current index and platform and hands it to ShareManager. For
     * example, index 3 with QQ gets the share_work_title_friend title, the share_work_wx_friend
     * description and the song_bean music URL with shareMusic true; with QQ_CIRCLE the music URL
     * is skipped. Reached from the image-loading callbacks, so the panel is hidden through
     * runOnUiThread.
     */
    private void onShare(Bitmap bitmap) {
        boolean shareMusic = false;
        ShareInfo shareInfo = new ShareInfo();
        if (SHARE_INDEX == 0) {//分享房间
            shareInfo.setType(ShareInfo.HCType.ROOM);
            shareInfo.setRoomCode(roomCode);
            // Only the HAO_CHANG platform gets a default text. For rooms it is an empty string and
            // the title is built from the owner's name.
            if (type == OtherConfig.ShareType.HAO_CHANG) {
                shareInfo.setTitle(getString(R.string.room_nickname, roomOwnerName));
                shareInfo.setDescribeText(roomShareContent);
                shareInfo.setDefaultText("");
            } else if (type == OtherConfig.ShareType.WE_CHAT_CIRCLE || type == OtherConfig.ShareType.WEI_BO) {
                shareInfo.setTitle(roomShareContent);
                shareInfo.setDescribeText(roomShareContent);
            } else {
                shareInfo.setTitle(roomShareTitle);
                shareInfo.setDescribeText(roomShareContent);
            }
            shareInfo.setImageUrl(BaseUserConfig.APP_ICON_ONLINE);
        } else if (SHARE_INDEX == 1) {//好友动态
            shareInfo.setType(ShareInfo.HCType.WORKS);
            if (type == OtherConfig.ShareType.HAO_CHANG) {
                shareInfo.setTitle(getString(R.string.share_playback_wx_friend, getString(com.qq.mid.R.string.app_name)));
                shareInfo.setDefaultText(singerNickname);
                shareInfo.setDescribeText(shareSongName);
            } else if (type == OtherConfig.ShareType.WEI_BO) {
                shareInfo.setTitle(getString(R.string.share_playback_web, shareSongName, singerNickname));
                shareInfo.setDescribeText(shareSongName);
            } else {
                shareInfo.setTitle(shareSongName);
                shareInfo.setDescribeText(singerNickname);
            }
            shareInfo.setImageUrl(userAvatar);
            shareInfo.setShareMusicUrl(musicUrl);
            // Friend activity shares always carry the music URL, whatever the platform.
            shareMusic = true;
        } else if (SHARE_INDEX == 3) {//消息作品
            shareInfo.setType(ShareInfo.HCType.WORKS);
            if (type == OtherConfig.ShareType.HAO_CHANG) {
                shareInfo.setTitle(getString(R.string.share_work_wx_friend));
                shareInfo.setDefaultText(shareSongName);
                shareInfo.setDescribeText(singerNickname);
            } else if (type == OtherConfig.ShareType.WEI_BO) {
                shareInfo.setTitle(getString(R.string.share_work_web_friend, shareSongName, singerNickname));
                shareInfo.setDescribeText(shareSongName);
            } else {
                shareInfo.setTitle(getString(R.string.share_work_title_friend, shareSongName, singerNickname));
                shareInfo.setDescribeText(getString(R.string.share_work_wx_friend));
                if (type == OtherConfig.ShareType.WE_CHAT || type == OtherConfig.ShareType.WE_CHAT_CIRCLE || type == OtherConfig.ShareType.QQ) {
                    shareInfo.setShareMusicUrl(music);
                    shareMusic = true;
                }
            }
            shareInfo.setImageUrl(userAvatar);
        } else if (SHARE_INDEX == 4) {//消息聚会
            shareInfo.setType(ShareInfo.HCType.LINK);
            if (type == OtherConfig.ShareType.HAO_CHANG) {
                shareInfo.setTitle(partyShareTitle);
                shareInfo.setDescribeText(partyShareContent);
                shareInfo.setDefaultText(partyShareSubTitle);
            } else if (type == OtherConfig.ShareType.WE_CHAT_CIRCLE) {
                shareInfo.setTitle(partyShareTitle);
                shareInfo.setDescribeText("");
            } else if (type == OtherConfig.ShareType.WEI_BO) {
                shareInfo.setTitle(partyShareContent);
                shareInfo.setDescribeText(partyShareContent);
            } else {
                shareInfo.setTitle(partyShareTitle);
                shareInfo.setDescribeText(partyShareContent);
            }
            shareInfo.setImageUrl(BaseUserConfig.APP_ICON_ONLINE);
        } else {//分享公告
            shareInfo.setType(ShareInfo.HCType.LINK);
            if (type == OtherConfig.ShareType.HAO_CHANG) {
                shareInfo.setTitle(getString(R.string.share_notice_wx_friend, getString(com.qq.mid.R.string.app_name)));
                shareInfo.setDefaultText(shareHeadings);
            } else if (type == OtherConfig.ShareType.WEI_BO) {
                shareInfo.setTitle(getString(R.string.share_content_wx_details, shareText));
            } else {
                shareInfo.setTitle(shareText);
            }
            shareInfo.setDescribeText(shareHeadings);
        }
        shareInfo.setClickJumpUrl(shareUrl);
        shareInfo.setShareBitmap(bitmap);
        // With no platform picked, nothing is sent to ShareManager, but the panel is still hidden
        // below. The manager is kept in mShareManager so onNewIntent and onActivityResult can
        // forward to it.
        if (type != null) {
            mShareManager = ShareManager.getInstance();
            mShareManager.initShareManager(this, type, shareInfo, shareMusic, SHARE_INDEX == 4, onShareListener);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShareRootView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 聚会分享成功统计
     *
     * @param context
     * @param partyId
     */
    public void countPartyShareSucceed(Context context, String partyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("partyId", partyId);
        new HttpRequestBuilder(context)
                .isShowToast(false)
                .interfaceName("/api/user/share/party")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .build()
                .execute();
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("share_index")) {
            SHARE_INDEX = intent.getIntExtra("share_index", -1);
            if (SHARE_INDEX != -1) {
                if (SHARE_INDEX == 0) {//分享房间
                    if (intent.hasExtra("share_code")) {
                        shareCode = intent.getStringExtra("share_code");
                    }
                    if (intent.hasExtra("roomId")) {
                        roomId = intent.getStringExtra("roomId");
                    }
                    if (intent.hasExtra("roomCode")) {
                        roomCode = intent.getStringExtra("roomCode");
                    }
                    if (intent.hasExtra("roomOwnerName")) {
                        roomOwnerName = intent.getStringExtra("roomOwnerName");
                    }
                } else if (SHARE_INDEX == 1) {//好友动态
                    if (intent.hasExtra("user_nickname")) {
                        singerNickname = intent.getStringExtra("user_nickname");
                    }
                    if (intent.hasExtra("song_name")) {
                        shareSongName = intent.getStringExtra("song_name");
                    }
                    if (intent.hasExtra("user_avatar")) {
                        userAvatar = intent.getStringExtra("user_avatar");
                    }
                    if (intent.hasExtra("music_url")) {
                        musicUrl = intent.getStringExtra("music_url");
                    }
                } else if (SHARE_INDEX == 2) {//分享公告
                    if (intent.hasExtra("title")) {
                        shareText = intent.getStringExtra("title");
                    }
                    if (intent.hasExtra("share_text")) {
                        shareHeadings = intent.getStringExtra("share_text");
                    }
                } else if (SHARE_INDEX == 3) {//消息作品
                    if (intent.hasExtra("song_name")) {
                        shareSongName = intent.getStringExtra("song_name");
                    }
                    if (intent.hasExtra("user_nickname")) {
                        singerNickname = intent.getStringExtra("user_nickname");
                    }
                    if (intent.hasExtra("user_avatar")) {
                        userAvatar = intent.getStringExtra("user_avatar");
                    }
                    if (intent.hasExtra("song_bean")) {//用于QQ、微信分享音乐
                        music = intent.getStringExtra("song_bean");
                    }
                    if (intent.hasExtra("song_id")) {//用于请求作品分享链接
                        songID = intent.getStringExtra("song_id");
                    }
                } else if (SHARE_INDEX == 4) {//消息聚会
                    if (intent.hasExtra("partyId")) {
                        partyID = intent.getStringExtra("partyId");
                    }
                    if (intent.hasExtra("partyName")) {
                        partyName = intent.getStringExtra("partyName");
                    }
                    if (intent.hasExtra("partyTime")) {
                        partyTime = intent.getLongExtra("partyTime", 0);
                    }
                    if (intent.hasExtra("partyDetailUrl")) {
                        partyDetailUrl = intent.getStringExtra("partyDetailUrl");
                    }
                }
                //分享链接
                if (intent.hasExtra("url")) {
                    shareUrl = intent.getStringExtra("url");
                    LogUtil.d("tag", "shareUrl-->" + shareUrl);
                }
            }
        }
    }

    /**
     * 房间分享
     *
     * @param intent
     * @param roomCode
     * @param roomId
     * @param roomOwnerName
     * @return
     */
    public static Intent roomShare(Intent intent, String roomCode, String roomId, String roomOwnerName) {
        intent.putExtra("roomCode", roomCode);
        intent.putExtra("share_index", 0);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomOwnerName", roomOwnerName);
        return intent;
    }

    /**
     * 好友動態分享參數
     *
     * @param intent
     * @param singerNickname
     * @param userAvatar
     * @param songName
     * @param url
     * @param musicUrl
     * @return
     */
    public static Intent backShare(Intent intent, String singerNickname, String userAvatar, String songName, String url, String musicUrl) {
        intent.putExtra("user_nickname", singerNickname);
        intent.putExtra("share_index", 1);
        intent.putExtra("song_name", songName);
        intent.putExtra("user_avatar", userAvatar);
        intent.putExtra("url", url);
        intent.putExtra("music_url", musicUrl);
        return intent;
    }

    /**
     * The shareText argument goes under "title" and shareHeadings under "share_text"; receiveParam
     * maps them back to the fields of the same names.
     */
    public static Intent informShare(Intent intent, String shareText, String shareHeadings, String url) {
        intent.putExtra("title", shareText);
        intent.putExtra("share_index", 2);
        intent.putExtra("share_text", shareHeadings);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * Static helper that uses no ShareActivity state. It shows a Facebook app invite from the
     * given fragment and records a statistics POST when the invite succeeds. The host must pass
     * its activity results to callbackManager, as the Facebook SDK requires, or the callback never
     * fires. Cancel and error are ignored, and a null activity does nothing.
     */
    public static void informAppShare(CallbackManager callbackManager, final Activity activity, Fragment fragment, String shareUrl, String previewImageUrl) {
        if (activity != null) {
            FacebookSdk.sdkInitialize(activity);
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(shareUrl)
                        .setPreviewImageUrl(previewImageUrl)
                        .build();
                AppInviteDialog appInviteDialog = new AppInviteDialog(fragment);
                appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        new HttpRequestBuilder(activity)
                                .interfaceName("/api/statistics/facebook/invitation")
                                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                                .httpMethodEnum(HttpMethodEnum.POST)
                                .isShowToast(false)
                                .build()
                                .execute();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
                appInviteDialog.show(content);
            } else {
                // Shown when the installed Facebook setup cannot display an app invite.
                ToastUtils.showText(R.string.invite_facebook_failed);
            }
        }
    }


    /**
     * Puts the song message extras for index 3. The int song id is stored as a String because
     * receiveParam reads "song_id" with getStringExtra; no url is added because the link comes
     * from /api/user/share/songs.
     */
    public static Intent inWorkShare(Intent intent, String shareSongName, int songId, String singerNickname, String userAvatar, String music) {
        intent.putExtra("share_index", 3);
        intent.putExtra("song_name", shareSongName);
        intent.putExtra("song_id", String.valueOf(songId));
        intent.putExtra("user_nickname", singerNickname);
        intent.putExtra("song_bean", music);
        intent.putExtra("user_avatar", userAvatar);
        return intent;
    }

    /**
     * 聚会消息分享参数
     *
     * @param intent
     * @param partyId
     * @param partyName
     * @param partyTime
     * @param partyDetailUrl
     * @return
     */
    public static Intent partyShare(Intent intent, String partyId, String partyName, long partyTime, String partyDetailUrl) {
        // Puts the party extras for index 4. receiveParam reads partyTime with getLongExtra, so it
        // must stay a long.
        intent.putExtra("share_index", 4);
        intent.putExtra("partyId", partyId);
        intent.putExtra("partyName", partyName);
        intent.putExtra("partyTime", partyTime);
        intent.putExtra("partyDetailUrl", partyDetailUrl);
        return intent;
    }

    @Override
    public void initViews() {
        // Sets the translucent status bar before the content view is set.
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        setContentView(R.layout.share_layout);
        mShareRootView = (RelativeLayout) findViewById(R.id.shareRootView);
        blankView = findViewById(R.id.li_blank);

        // Inflated without a parent so initData can add it to mShareRootView with its own layout
        // parameters.
        rootView = LayoutInflater.from(this).inflate(R.layout.dialog_room_share, null);
        View llInvitationTopView = rootView.findViewById(R.id.llInvitationTopView);
        // Reads SHARE_INDEX, so receiveParam must have run first. Only room and party shares show
        // the invitation row and set mHorizontalListView and notDataView.
        if (SHARE_INDEX == 0 || SHARE_INDEX == 4) {
            llInvitationTopView.setVisibility(View.VISIBLE);
            mHorizontalListView = (HorizontalListView) rootView.findViewById(R.id.llInvitationView);
            notDataView = rootView.findViewById(R.id.notDataView);
        } else {
            llInvitationTopView.setVisibility(View.GONE);
        }
        // Passes the inner rootView so it becomes visible only when the slide-in starts.
        startEnterAnimation(rootView.findViewById(R.id.rootView));
    }


    @Override
    public void initData() {
        rootView.findViewById(R.id.ll_pelnoren).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_qq).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_Qzone).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_weibo).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_weixin).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_facebook).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_weixin_friend).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_copy_link).setOnClickListener(onClickListener);
        blankView.setOnClickListener(onCloseClickListener);
        mShareRootView.setOnClickListener(onCloseClickListener);
        // Clears the container before adding the panel, so running this again does not stack a
        // second copy. The panel fills the width and wraps its height.
        mShareRootView.removeAllViews();
        mShareRootView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause == true) {
            isPause = false;
            finishWithAnimator();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mShareManager != null) {
            mShareManager.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShareManager != null) {
            mShareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPause = false;
    }

    @Override
    public synchronized void onBackPressed() {
        finishWithAnimator();
    }

    @Override
    public void finish() {
        // Every finish, animated or not, uses R.anim.share_out as the exit transition with no
        // enter transition.
        super.finish();
        overridePendingTransition(0, R.anim.share_out);
    }

    /**
     * Once set it is never cleared, so only the first finishWithAnimator call animates; later
     * calls do nothing.
     */
    private boolean isFinishingWithAnimator = false;

    /**
     * Synchronized because it is called from listener callbacks that may run off the main thread.
     * Reverses the enter animation: blankView fades from 0.6 to 0 and the panel slides down by its
     * height, then the activity finishes.
     */
    public synchronized void finishWithAnimator() {
        if (!isFinishing() && !isFinishingWithAnimator) {
            isFinishingWithAnimator = true;
            Runnable callFinishAnim = new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator translucencyAnim = ObjectAnimator.ofFloat(blankView, "alpha", 0.6f, 0);
                    translucencyAnim.setDuration(350);
                    ObjectAnimator moveAnim = ObjectAnimator.ofFloat(mShareRootView, "translationY", 0, mShareRootView.getHeight());
                    moveAnim.setDuration(350);
                    AnimatorSet set = new AnimatorSet();
                    set.play(translucencyAnim).with(moveAnim);
                    set.setInterpolator(new AccelerateInterpolator());
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mShareRootView.setVisibility(View.GONE);
                            animation.removeListener(this);
                            // finish() runs only when the animation ends, so the exit transition
                            // follows the slide-out.
                            ShareActivity.this.finish();
                        }
                    });
                    set.start();
                }
            };

            // Runs at once on the main thread and posts otherwise. myLooper() is null on plain
            // threads such as the one started in onShare, which then takes the runOnUiThread path.
            Looper looper = Looper.myLooper();
            if (looper == Looper.getMainLooper() && looper != null) {
                callFinishAnim.run();
            } else {
                runOnUiThread(callFinishAnim);
            }
        }
    }

    /**
     * Chooses a not-installed message per platform. HAO_CHANG also tells a missing app from an
     * outdated one, and any other platform gets no message. The hint is shown on another activity
     * later, because onCancel finishes this one right after this call.
     */
    private void delayShowNotInstalled(final OtherConfig.ShareType type, final ShareManager.ShareError error) {
        String msg = null;
        try {
            switch (type) {
                case WEI_BO:
                    msg = getResources().getString(R.string.weibo_none_install);
                    break;
                case WE_CHAT:
                case WE_CHAT_CIRCLE:
                    msg = getResources().getString(R.string.wechat_none_install);
                    break;
                case QQ:
                case QQ_CIRCLE:
                    msg = getResources().getString(R.string.qq_none_install);
                    break;
                // No break here: HAO_CHANG falls into default, which only breaks, so the chosen
                // message is kept.
                case HAO_CHANG:
                    if (error == ShareManager.ShareError.NOT_INSTALLED) {
                        msg = getResources().getString(R.string.string_no_install_pelnoren);
                    } else if (error == ShareManager.ShareError.NOT_LATEST_VERSION) {
                        msg = getResources().getString(R.string.string_update_pelnoren);
                    }
                default:
                    break;
            }
        } catch (Exception e) {
        }
        if (mShareRootView != null && !isFinishing() && !TextUtils.isEmpty(msg)) {
            // Asks ActivityStack.getAfter for a host activity and falls back to getTop if it
            // returns null; with no activity at all, no hint is shown.
            Activity context = ActivityStack.getAfter(this);
            if (context == null) {
                context = ActivityStack.getTop();
            }
            if (context != null) {
                final String alertMsg = msg;
                // The host and message travel in the Task data array. The handler checks both
                // again when it runs, since the host may be finishing by then.
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int msg, Object[] data) {
                        if (data != null && data.length == 2) {
                            Activity targetActivity = (Activity) data[0];
                            String alertMsg = (String) data[1];
                            if (targetActivity != null && !targetActivity.isFinishing() && !TextUtils.isEmpty(alertMsg)) {
                                DialogHint.make(DialogConfig.Type.Cancelable, targetActivity, alertMsg, R.string.confirm, null).show();
                            }
                        }
                    }
                }, context, alertMsg).postToUI(500);
            }
        }
    }

}
