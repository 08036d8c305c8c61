/*
 * Drives a share panel: it reads a numeric share origin from the model, sets up the panel for that
 * origin, and turns each user choice into a platform share, an in-app send to friends or groups, a
 * link copy, or an image or video save. The model does the requests and calls back here through
 * ShareContract.ModelCallBack. Those callbacks usually load a bitmap and pass it to the single
 * V2ShareManager, which reports back through IShareListener. The outcome is written to the host
 * activity as a result, and the panel is then closed with an animation. The origin value chosen at
 * creation decides the branch taken in almost every method.
 */
package com.pelnoren.chunk.controller.activity.share.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.ApiConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.VideoCacheLoadingDialog;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.share.v2.IShareListener;
import com.pelnoren.chunk.app.tools.other.share.v2.V2ShareManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.share.ShareEditActivity;
import com.pelnoren.chunk.controller.activity.share.guess.ShareInviteGuessFriendActivity;
import com.pelnoren.chunk.controller.activity.share.invite.ShareInviteActivity;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.home.mood.SingScore;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSharePresenter extends ShareContract.IPresenter implements IShareListener, ShareContract.ModelCallBack {
    /**
     * Request code for the edit screen opened by gotoShareEditActivity; handleActivityResult
     * matches on it to finish a deferred text share.
     */
    private static final int SHARE_EDIT_ACTIVITY_CODE = 0x111;
    /**
     * Result code handed to the view in the origin 15 friend path when the chosen user is not a
     * friend yet; the intent carries that user under "base_user_entity".
     */
    public static int GUESS_RESULT_CODE = 5172;
    /**
     * One share manager per presenter. onIViewStarted binds it to the current activity and to this
     * listener, and share calls depend on that binding.
     */
    private final V2ShareManager mV2ShareManager = new V2ShareManager();
    /**
     * Last platform picked in onShareItemClick. It is reset in onIViewCreated and read in
     * onIViewResumed to decide whether to close after the user comes back.
     */
    private OtherConfig.ShareType mShareType/*分享平台*/;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isCreated, Bundle savedInstanceState) {
        // A null intent carries no share parameters, so the view is told to finish instead of
        // showing an empty panel.
        super.onIViewReceivedIntent(intent, isCreated, savedInstanceState);
        if (intent != null) {
            mModel.getParameter(intent);
        } else {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onIViewCreated() {
        // mShareType is cleared and the model callback is registered before the origin switch,
        // because the quick-share branches (6 and 10) can ask the model for work that calls
        // straight back here. Both platform and extra-action lists are filled first; the
        // extra-action list depends on the origin.
        super.onIViewCreated();
        mShareType = null;
        mModel.setModelCallBack(this/*回调*/);
        final int shareOrigin = mModel.getShareOrigin()/*来源场景*/;
        //第三方平台列表
        mView.setShareChannelList(mModel.initShareType());
        //其他操作列表，如复制链接、保存图片
        mView.setShareOtherTypeList(mModel.initShareOtherType(shareOrigin));
        // Each origin group picks its panel layout. Origins 0, 4, 7 and 15 show the top friend
        // list. Origins 1 to 3 only animate in. The image-result origins 5, 8, 16, 23, 25, 28 and
        // 31 hide the list and animate over a transparent background.
        switch (shareOrigin) {
            case 0:
            case 4:
            case 7:
            case 15:
                mView.showTopInvitationListView();
                mView.onShareParty(shareOrigin);
                mView.showEnterAnimation();
                break;
            case 1:
            case 2:
            case 3:
                mView.showEnterAnimation();
                break;
            case 5:
            case 8:
            case 16:
            case 23:
            case 25:
            case 28:
            case 31:
                mView.goneTopListAndSetBackGround();
                mView.showEnterAnimation(R.color.transparent);
                break;
            // Origin 6 starts the quick share at once with no picking step, and the panel lists
            // are hidden behind the background.
            case 6:
                onQuickShare()/*快捷分享*/;
                mView.goneTopListAndSetBackGround();
                break;
            // The friend list is shown only when a mood exists and its showTop() returns false. A
            // null mood or a true showTop() hides the list and sets the background.
            case 9: {
                ShareContract.Mood mood = mModel.getMood();
                if (mood != null && !mood.showTop()) {
                    mView.showTopInvitationListView();
                } else {
                    mView.goneTopListAndSetBackGround();
                }
                mView.onShareParty(shareOrigin);
                mView.showEnterAnimation();
                mView.updateSharePanelTextView()/*修改标题*/;
                break;
            }
            // Mood quick share runs right away like origin 6, and the panel title is also changed.
            case 10:
                onMoodQuickShare()/*快捷分享*/;
                mView.goneTopListAndSetBackGround();
                mView.updateSharePanelTextView();
                break;
            case 11:
            case 12:
            case 30:
                mView.showTopInvitationListView();
                mView.onShareParty(shareOrigin);
                mView.showEnterAnimation();
                mView.updateSharePanelTextView()/*修改标题*/;
                break;
            // Origins 13, 14 and 17 hide the platform share buttons, so only the friend and group
            // send path is left.
            case 13:
            case 14:
            case 17:
                mView.goneShareButtonView();
                mView.onShareParty(shareOrigin);
                mView.showEnterAnimation();
                mView.updateSharePanelTextView();
                break;
            case 18: {
                ShareContract.MoodSpecial moodSpecial = mModel.getMoodSpecial();
                if (moodSpecial != null && !moodSpecial.showTop()) {
                    mView.showTopInvitationListView();
                } else {
                    mView.goneTopListAndSetBackGround();
                }
                mView.onShareParty(shareOrigin);
                mView.showEnterAnimation();
                break;
            }
            // Same as the 13/14/17 group, except the title is set through
            // updateSharePanelTextView2.
            case 19:
            case 20:
            case 21:
            case 24:
                mView.goneShareButtonView();
                mView.onShareParty(shareOrigin);
                mView.showEnterAnimation();
                mView.updateSharePanelTextView2();
                break;
            // Shows the friend list like origin 0 but animates in over a transparent background.
            // Unlisted origins fall through to default and get no layout change.
            case 22:
            case 29:
                mView.showTopInvitationListView();
                mView.onShareParty(shareOrigin);
                mView.showEnterAnimation(R.color.transparent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onIViewRestarted() {
        // Any restart closes the panel. This happens when the activity comes back to the
        // foreground after being stopped, such as after another app or screen covered it.
        super.onIViewRestarted();
        mView.finishWithAnimator();
    }

    @Override
    protected void onIViewResumed() {
        // Only a WEI_BO choice closes on resume. Other platforms keep the hidden panel open until
        // a share callback or a restart closes it.
        super.onIViewResumed();
        /*点的是微博*/
        if (mShareType != null && mShareType == OtherConfig.ShareType.WEI_BO && mView != null) {
            mView.finishWithAnimator();
        }
    }

    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();
        // The manager is rebound on every start so it always holds the current activity instance
        // and this listener.
        mV2ShareManager.setActivity(mView.onProvideViewInstance()).setListener(this);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Finishes a share deferred by shareParty. The edit screen returns the platform
            // ordinal and the edited texts under the same keys gotoShareEditActivity wrote, and
            // the app icon is then loaded as the share image.
            case SHARE_EDIT_ACTIVITY_CODE: {
                // A cancelled edit or missing data closes the panel with no share.
                if (data == null || resultCode != Activity.RESULT_OK) {
                    mView.finishWithAnimator();
                } else {
                    int index = data.getIntExtra("share_index", -1);
                    String text = data.getStringExtra("text");
                    String shareText = data.getStringExtra("share_text");
                    String url = data.getStringExtra("url");
                    try {
                        // The ordinal maps back to the enum constant. An out-of-range index,
                        // including the -1 default, throws here and the catch below drops it, so
                        // nothing is shared.
                        final OtherConfig.ShareType type = OtherConfig.ShareType.values()[index];
                        final String pictureUrl = ApiConfig.getAppIconUri();
                        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, (resource) -> {
                            mV2ShareManager.shareText(type, text, shareText, pictureUrl, url, resource);
                        });
                    } catch (Exception e) {
                    }
                }
                break;
            }
            default:
                // All other request codes go to the share manager, which may be waiting on a
                // result from a platform it launched.
                mV2ShareManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onIViewReceivedNewIntent(Intent intent) {
        super.onIViewReceivedNewIntent(intent);
        // New intents are passed on so the share manager can pick up results delivered through
        // them.
        mV2ShareManager.onNewIntent(intent);
    }

    /**
     * 快速分享
     */
    private void onQuickShare() /*某些分享沒有選項先判定是否安裝*/ {
        // A null shortcut still goes to the model. FACEBOOK skips the install check. Any other
        // missing platform app is reported through onShareCancel, which also closes the panel.
        final ShareContract.RobSingRankingShortcut robSingRankingShortcut = mModel.getRobSingRankingShortcut();
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (robSingRankingShortcut == null || robSingRankingShortcut.type == OtherConfig.ShareType.FACEBOOK || V2ShareManager.isInstall(activity, robSingRankingShortcut.type)) {
            mModel.onQuickShare(activity, robSingRankingShortcut);
        } else {
            onShareCancel(robSingRankingShortcut.type, V2ShareManager.ShareError.NOT_INSTALLED);
        }
    }

    private void onMoodQuickShare() /*某些分享沒有選項先判定是否安裝*/ {
        // Unlike onQuickShare, a null mood shortcut does nothing at all, so the panel stays open.
        final ShareContract.MoodShortcut info = mModel.getMoodShortcut();
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (info != null) {
            if (info.type == OtherConfig.ShareType.FACEBOOK || V2ShareManager.isInstall(activity, info.type)) {
                mModel.onMoodQuickTypeShare(activity, info);
            } else {
                onShareCancel(info.type, V2ShareManager.ShareError.NOT_INSTALLED);
            }
        }
    }

    /**
     * The DOWNLOAD type is written onto the mood object itself before the request. The model then
     * treats it as a save, and the result arrives in onMoodQuickShareRequestSuccessful's DOWNLOAD
     * branch.
     */
    private void onMoodShare() {
        final ShareContract.Mood info = mModel.getMood();
        if (info != null) {
            info.type = OtherConfig.ShareType.DOWNLOAD;
            mModel.onMoodTypeShare(mView.onProvideViewInstance(), info);
        }
    }

    @Override
    public void onShareOtherItemClick(OtherConfig.ShareType type) {
        // The origin is read once and captured by the save runnable, so a later model change does
        // not affect a save already queued.
        final int shareOrigin = mModel.getShareOrigin()/*来源场景*/;
        switch (type) {
            case DOWNLOAD:
                onMoodShare();
                break;

            case COPY_LINK:
                mModel.onCopyLink(mView.onProvideViewInstance(), shareOrigin/*来源*/);
                break;

            // The save runs only after the view's photo-album permission check calls the runnable.
            // The runnable picks the image path for the origin, reports the action where the
            // branch does so, writes the file in the background, and then always hides and closes
            // the panel. It closes even when no path was found and nothing was saved.
            case SAVE_IMAGE:
                /*保存图片*/
                final Runnable saveImageRunnable = () -> {
                    String savePath = null;
                    // Origins 8 and 5 also send an analytics event before the model callback.
                    // Origins 16, 23, 25, 28 and 31 read the same GuessResultShare object but
                    // notify the model through different callbacks. Origin 22 uses the group photo
                    // path.
                    if (shareOrigin == 8) {
                        final ShareContract.Reloading reloading = ((ShareContract.IModel) mModel).getReloading();
                        if (reloading != null) {
                            ((ShareContract.IModel) mModel).onDressShareCallback(((ShareContract.IView) mView).onProvideViewInstance(), type.getShareTypeValue());
                            new BranchAnalysis().eventShare(((ShareContract.IView) mView).onProvideViewInstance(), "cosplay_user_card", "", type.getShareTypeValue(), "", BaseUserConfig.ins().getUserId());
                            savePath = reloading.shareScoreImageUrl;
                        }
                    } else if (shareOrigin == 5) {
                        final ShareContract.RobSingRanking robSingRanking = ((ShareContract.IModel) mModel).getRobSingRanking();
                        if (robSingRanking != null) {
                            savePath = robSingRanking.shareScoreImageUrl;
                            new BranchAnalysis().eventShare(((ShareContract.IView) mView).onProvideViewInstance(), "grab_share", "score_share", type.getShareTypeValue(), robSingRanking.roomId, BaseUserConfig.ins().getUserId());
                            ((ShareContract.IModel) mModel).onGrabShareCallback(((ShareContract.IView) mView).onProvideViewInstance(), robSingRanking.roomId, robSingRanking.roomMode, robSingRanking.roomType, type.getShareTypeValue());
                        }
                    } else if (shareOrigin == 16) {
                        final ShareContract.GuessResultShare guessResultShare = ((ShareContract.IModel) mModel).getGuessResultShare()/*竞猜结果*/;
                        if (guessResultShare != null) {
                            savePath = guessResultShare.shareScoreImageUrl;
                            ((ShareContract.IModel) mModel).onGuessResultCallback(((ShareContract.IView) mView).onProvideViewInstance(), guessResultShare.roomId, guessResultShare.playId, type.getShareTypeValue(), guessResultShare.content);
                        }
                    } else if (shareOrigin == 23) {
                        final ShareContract.GuessResultShare guessResultShare = ((ShareContract.IModel) mModel).getGuessResultShare()/*竞猜结果*/;
                        if (guessResultShare != null) {
                            savePath = guessResultShare.shareScoreImageUrl;
                            ((ShareContract.IModel) mModel).onGuessSongResultCallback(((ShareContract.IView) mView).onProvideViewInstance(), guessResultShare.roomId, guessResultShare.playId, type.getShareTypeValue());
                        }
                    } else if (shareOrigin == 22) {
                        final ShareContract.GroupPhotoShare groupPhotoShare = ((ShareContract.IModel) mModel).getGroupPhotoShare();
                        if (groupPhotoShare != null) {
                            savePath = groupPhotoShare.photoUrl;
                            ((ShareContract.IModel) mModel).onGroupPhotoShareCallback(((ShareContract.IView) mView).onProvideViewInstance(), groupPhotoShare, type.getShareTypeValue());
                        }
                    } else if (shareOrigin == 25) {
                        final ShareContract.GuessResultShare guessResultShare = ((ShareContract.IModel) mModel).getGuessResultShare()/*竞猜结果*/;
                        if (guessResultShare != null) {
                            savePath = guessResultShare.shareScoreImageUrl;
                            ((ShareContract.IModel) mModel).onGuessDrawResultCallback(((ShareContract.IView) mView).onProvideViewInstance(), guessResultShare.roomId, guessResultShare.playId, type.getShareTypeValue());
                        }
                    } else if (shareOrigin == 28) {
                        final ShareContract.GuessResultShare guessResultShare = ((ShareContract.IModel) mModel).getGuessResultShare()/*竞猜结果*/;
                        if (guessResultShare != null) {
                            savePath = guessResultShare.shareScoreImageUrl;
                            ((ShareContract.IModel) mModel).onSingerDuelResultCallback(((ShareContract.IView) mView).onProvideViewInstance(), guessResultShare.roomId, guessResultShare.playId, type.getShareTypeValue());
                        }
                    } else if (shareOrigin == 31) {
                        final ShareContract.GuessResultShare guessResultShare = ((ShareContract.IModel) mModel).getGuessResultShare()/*竞猜结果*/;
                        if (guessResultShare != null) {
                            savePath = guessResultShare.shareScoreImageUrl;
                            ((ShareContract.IModel) mModel).onSharkBiteResultCallback(((ShareContract.IView) mView).onProvideViewInstance(), guessResultShare.roomId, guessResultShare.playId, type.getShareTypeValue());
                        }
                    }
                    // Example: a savePath of "/x/a.jpg" is passed as args[0] to the background
                    // task and saved to DCIM as "shareText" followed by the current milliseconds
                    // and ".jpg". The success toast is then posted back to the UI thread.
                    if (!TextUtils.isEmpty(savePath)) {
                        new Task(0, (task, code, args) -> /*後台存本地*/ {
                            if (args != null && args.length != 0) {
                                SDCardUtils.saveImageToDCIM((String) args[0], "shareText" + System.currentTimeMillis() + ".jpg", false);
                                new Task(0, (task1, code1, args1) -> {
                                    ToastUtils.showText(R.string.golden_share_save_success);
                                }).postToUI();
                            }
                        }, savePath).postToBackground();
                    }
                    mView.goneRootView();
                    mView.finishWithAnimator()/*開始關閉動畫*/;
                };
                mView.saveImagePermissionCheck(saveImageRunnable)/*相冊判定權限*/;
                break;

            default:
                break;
        }
    }

    @Override
    public void onCopyLinkSuccessful(String url) {
        // An empty url does nothing: there is no toast, no copy and no close.
        if (!TextUtils.isEmpty(url)) {
            ToastUtils.showText(R.string.copy_success);
            CommonUtils.copyToClipboardPlainText(mView.onProvideViewInstance(), url);/*复制剪切版*/
            mView.finishWithAnimator()/*开始关闭动画*/;
        }
    }

    @Override
    public void onMoodRequestSuccessful(OtherConfig.ShareType type, ShareContract.Mood info, String path, String shareTitle, String customContent, String pictureUrl) {
        // The share runs only after the image loads. Type and info are checked inside the
        // callback, so a null value skips the share and leaves the panel open.
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, (resource) -> {
            if (type != null && info != null) {
                mV2ShareManager.shareText(type, shareTitle, customContent, pictureUrl, path, resource);
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator();
                }
            }
        });
    }

    @Override/*特殊动态*/
    public void onMoodSpecialRequestSuccessful(OtherConfig.ShareType type/*第三方平台*/, ShareContract.MoodSpecial info/*分享对象*/, String path, String shareTitle, String customContent, String pictureUrl) {
        // Same flow as onMoodRequestSuccessful, but for the special mood object.
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, (resource) -> {
            if (type != null && info != null) {
                mV2ShareManager.shareText(type/*第三方平台*/, shareTitle, customContent, pictureUrl, path, resource);
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator();
                }
            }
        });
    }

    @Override/*合照上传分享*/
    public void onGroupPhotoRequestSuccessful(OtherConfig.ShareType type/*第三方平台*/, ShareContract.GroupPhotoShare info/*分享对象*/) {
        mModel.loadImage(mView.onProvideViewInstance(), "file://" + info.photoUrl, resource -> {
            if (type != null) {
                mV2ShareManager.shareImage(type, info.photoUrl, resource);
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator()/*开始关闭动画*/;
                }
            }
        });
    }

    @Override
    public void onRequestFamilyShareImageSuccessful(ShareContract.FamilyShareImage familyShareImage) {
        // No share happens here. The panel is hidden and closed once the family image request
        // succeeds, and the argument is not used.
        mView.goneRootView();
        mView.finishWithAnimator();
    }

    @Override/*作品分享*/
    public void onArtworkShareRequestSuccessful(OtherConfig.ShareType type/*第三方平台*/, String path, String shareTitle, String customContent, String pictureUrl) {
        // Sends a web link rather than plain text. Otherwise it follows the load, share, hide and
        // close-on-WEI_BO pattern used by the other callbacks.
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, resource -> {
            if (type != null) {
                mV2ShareManager.shareWebLink(type, shareTitle, customContent, pictureUrl, path, resource);
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator();
                }
            }
        });
    }

    @Override
    public void onMoodQuickShareRequestSuccessful(OtherConfig.ShareType type/*第三方平台*/, String path, String shareTitle, String customContent
            , int index, String picturePath, String role, int duration, BaseUserEntity fromUser
            , BaseUserEntity toUser, SingScore score, String pictureUrl, boolean isMine) {
        // DOWNLOAD saves the video instead of sharing. After the video permission check, the panel
        // is hidden and closed. The loading dialog is then attached to the activity returned by
        // getActivity, because this share screen is finishing.
        if (type == OtherConfig.ShareType.DOWNLOAD) {
            /*保存到本地*/
            Runnable saveVideoRunnable = () -> {
                mView.goneRootView()/*隐藏*/;
                mView.finishWithAnimator();
                DialogHint.make(new VideoCacheLoadingDialog(getActivity(mView.onProvideViewInstance()), isMine, path, role, duration, index, fromUser, toUser, score, pictureUrl)).show();
            };
            //保存视频
            mView.saveVideoPermissionCheck(saveVideoRunnable);
        } else {
            // Other types load picturePath and pass it to quickShare as the picture URL.
            mModel.loadImage(mView.onProvideViewInstance(), picturePath, icon -> quickShare(icon, type, picturePath, shareTitle, customContent, path));
        }
    }

    /**
     * Walks forward through ActivityStack from the given activity, skipping finishing activities
     * and chat, text input and share screens. It returns the first one left, or null when the walk
     * runs out of activities.
     */
    public Activity getActivity(Activity activity) {
        // skip finishing activities and the chat/input/share screens
        while (activity != null && (activity.isFinishing() || activity instanceof ChatActivity || activity instanceof TextInputActivity || activity instanceof NewShareActivity)) {
            activity = ActivityStack.getAfter(activity);
        }
        return activity;
    }

    @Override
    public void onMoodQuickShareRequestFailed(OtherConfig.ShareType type/*第三方平台*/, V2ShareManager.ShareError error/*错误*/) {
        // Closing is posted to the UI thread, so this failure callback can come from any thread.
        mView.onPostToUi(() -> mView.finishWithAnimator());
    }

    @Override/*跳转第三方应用*/
    public void openThreeApplications(OtherConfig.ShareType type) {
        // A missing app is reported as NOT_INSTALLED, which closes the panel and shows the delayed
        // not-installed dialog.
        if (!V2ShareManager.isInstall((FragmentActivity) mView.onProvideViewInstance(), type)) {
            onShareCancel(type, V2ShareManager.ShareError.NOT_INSTALLED);/*显示未安装*/
            return;
        }
        // Maps the share type to a package name to launch. Types with no branch here leave the
        // name empty, so nothing is launched and the panel stays as it is.
        String packageName = "";
        if (type == OtherConfig.ShareType.QQ || type == OtherConfig.ShareType.QQ_CIRCLE) {/*QQ*/
            packageName = "com.tencent.mobileqq";
        } else if (type == OtherConfig.ShareType.WEI_BO) {/*微博*/
            packageName = "com.sina.weibo";
        } else if (type == OtherConfig.ShareType.WE_CHAT || type == OtherConfig.ShareType.WE_CHAT_CIRCLE) {
            /*微信*/
            packageName = "com.tencent.mm";
        } else if (type == OtherConfig.ShareType.FACEBOOK) {
            packageName = "com.facebook.katana"/*Facebook*/;
        } else if (type == OtherConfig.ShareType.MESSENGER) {
            packageName = "com.facebook.orca"/*Messenger*/;
        } else if (type == OtherConfig.ShareType.LINE) {
            packageName = "jp.naver.line.android"/*Line*/;
        }
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = mView.onProvideViewInstance().getPackageManager();
            if (packageManager != null) {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, and in that case nothing starts.
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    mView.onProvideViewInstance().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onShareItemClick(OtherConfig.ShareType type) {
        // The whole dispatch runs on a background Task. The model calls below and
        // robSingRanking/reloading, which decode bitmap files, are not run on the UI thread. Only
        // the not-installed report is posted back to the UI.
        final Task task = new Task(0, (task1, what, args) -> {
            if (type != OtherConfig.ShareType.FACEBOOK && !V2ShareManager.isInstall(mView.onProvideViewInstance(), type)) {
                mView.onPostToUi(() -> onShareCancel(type, V2ShareManager.ShareError.NOT_INSTALLED));
                return;
            }
            // Recorded before dispatch so onIViewResumed can close the panel after the user
            // returns from WEI_BO.
            mShareType = type;
            // Routes the chosen platform by origin. Origins not listed here, such as 10, 13, 14,
            // 17, 19 to 21, 24 and 29, reach default and share nothing.
            switch (((ShareContract.IModel) mModel).getShareOrigin()) {
                case 0:
                    ((ShareContract.IModel) mModel).onShareRoom(mView.onProvideViewInstance(), type);
                    break;
                case 1:
                    playBack(type);
                    break;
                case 2:
                    inform(type);
                    break;
                case 3:
                    ((ShareContract.IModel) mModel).onMyWorks(mView.onProvideViewInstance(), type);
                    break;
                case 4:
                    ((ShareContract.IModel) mModel).onParty(mView.onProvideViewInstance(), type);
                    break;
                case 5:
                    robSingRanking(type);
                    break;
                // Origin 6 runs the quick share again, and the shortcut's own type is used rather
                // than the clicked one.
                case 6:
                    onQuickShare();
                    break;
                case 7:
                    ((ShareContract.IModel) mModel).onRobSingRankingPopup(mView.onProvideViewInstance(), type);
                    break;
                case 8:
                    reloading(type);
                    break;
                case 9:
                    ((ShareContract.IModel) mModel).onMood(mView.onProvideViewInstance(), type);
                    break;
                case 11:
                    ((ShareContract.IModel) mModel).onVideoAd(mView.onProvideViewInstance(), type);
                    break;
                case 12:
                    ((ShareContract.IModel) mModel).goodsShare(mView.onProvideViewInstance(), type);
                    break;
                case 15:
                    ((ShareContract.IModel) mModel).guessShare(mView.onProvideViewInstance(), type);
                    break;
                case 16:
                    ((ShareContract.IModel) mModel).guessResultShare(mView.onProvideViewInstance(), type);
                    break;
                case 18:
                    ((ShareContract.IModel) mModel).onMoodSpecial(mView.onProvideViewInstance(), type);
                    break;
                case 22:
                    ((ShareContract.IModel) mModel).groupPhotoShare(mView.onProvideViewInstance(), type);
                    break;
                case 23:
                    ((ShareContract.IModel) mModel).guessSongResultShare(mView.onProvideViewInstance(), type);
                    break;
                case 25:
                    ((ShareContract.IModel) mModel).guessDrawResultShare(mView.onProvideViewInstance(), type);
                    break;
                case 28:
                    ((ShareContract.IModel) mModel).singerDuelResultShare(mView.onProvideViewInstance(), type);
                    break;
                case 30:
                    ((ShareContract.IModel) mModel).guessDrawArtworkShare(mView.onProvideViewInstance(), type);
                    break;
                case 31:
                    ((ShareContract.IModel) mModel).sharkBiteResultShare(mView.onProvideViewInstance(), type);
                    break;
                default:
                    break;
            }
        });
        task.postToBackground()/*開啟另一個线程执行*/;
    }

    @Override
    public void onShareSucceed(OtherConfig.ShareType shareType) {
        final Intent intent = new Intent();
        // The chosen platform's ordinal is returned so the caller can tell which platform the
        // share went to.
        intent.putExtra("share_type_index", shareType.ordinal() /*第三方平台ordinal位置*/);
        mView.onProvideViewInstance().
                setResult(IntentCode.RESULT_OK, intent);
        mView.finishWithAnimator();
    }

    @Override
    public void onShareError(String message) {
        // A failed share sets the FAILURE result code without any data, and the message is not
        // used.
        mView.onProvideViewInstance().setResult(IntentCode.FAILURE);
        mView.finishWithAnimator();

    }

    @Override
    public void onShareCancel(OtherConfig.ShareType type, V2ShareManager.ShareError error) {
        // Only NOT_INSTALLED and NOT_LATEST_VERSION with a non-null type get a data intent and the
        // delayed dialog. Other errors return CANCELED with null data. Every path closes the
        // panel.
        Intent intent = null;
        switch (error) {
            case NOT_INSTALLED:
            case NOT_LATEST_VERSION:
                if (type != null) {
                    intent = new Intent();
                    intent.putExtra("share_type_index", type.ordinal()/*第三方平台ordinal位置*/);
                    delayShowNotInstalled(type);
                }
                break;
        }
        mView.onProvideViewInstance().setResult(IntentCode.CANCELED, intent);
        mView.finishWithAnimator();
    }

    /*延迟显示未安装*/
    private void delayShowNotInstalled(OtherConfig.ShareType type) {
        // Chooses a localized not-installed message per type, with each paired type such as QQ and
        // QQ_CIRCLE sharing one. Types without a case leave msg null, so no dialog appears.
        FragmentActivity activity = mView.onProvideViewInstance();
        String msg = null;
        try {
            switch (type) {
                case QQ:
                case QQ_CIRCLE:
                    msg = activity.getResources().getString(R.string.qq_none_install);/*未安装qq*/
                    break;
                case WEI_BO:
                    msg = activity.getResources().getString(R.string.weibo_none_install);/*未安装微博*/
                    break;
                case WE_CHAT:
                case WE_CHAT_CIRCLE:
                    msg = activity.getResources().getString(R.string.wechat_none_install) /*未安装微信*/;
                    break;
                case MESSENGER:
                    msg = activity.getResources().getString(R.string.golden_share_messenger_none_install) /*未安装Messenger*/;
                    break;
                case LINE:
                    msg = activity.getResources().getString(R.string.golden_share_line_none_install);/*未安装Line*/
                    break;
                case FACEBOOK:
                    msg = activity.getResources().getString(R.string.golden_share_facebook_none_install) /*未安装facebook*/;
                    break;
                case INSTAGRAM:
                    msg = activity.getResources().getString(R.string.golden_share_ins_none_install);/*未安装Instagram*/
                    break;
            }
        } catch (Exception e) {
        }
        if (msg != null) {
            final String toastStr = msg;
            // Runs on the UI thread after 500 ms. It prefers the activity after this one in the
            // stack and falls back to the top activity, so the dialog lands on a screen other than
            // the panel being closed.
            new Task(0, (task, what, args) -> {
                Activity nowActivity = ActivityStack.getAfter(activity);
                if (nowActivity == null) {
                    nowActivity = ActivityStack.getTop();
                }
                if (nowActivity != null) {
                    DialogHint.make(DialogConfig.Type.Cancelable, nowActivity, toastStr/*提示语*/, R.string.confirm/*确认按钮*/, null).show();
                }
            }).postToUI(500)/*在UI线程中延迟500毫秒执行*/;
        }
    }

    @Override
    public void onQuickShareRequestSuccessful(OtherConfig.ShareType type/*第三方平台*/, String path, String shareTitle, String customContent, String pictureUrl) {
        // The loaded icon and the same pictureUrl are handed to quickShare.
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, (icon) -> quickShare(icon, type, pictureUrl, shareTitle, customContent, path));
    }

    /**
     * Shares text with the icon and hides the panel. Only WEI_BO closes right away; for other
     * types the panel stays hidden until a share callback or restart closes it.
     */
    private void quickShare(Bitmap icon, OtherConfig.ShareType type, String pictureUrl, String shareTitle, String customContent, String path) {
        if (type != null) {
            mV2ShareManager.shareText(type, shareTitle, customContent, pictureUrl, path, icon);
            mView.goneRootView();
            if (type == OtherConfig.ShareType.WEI_BO) {
                mView.finishWithAnimator();
            }
        }
    }

    @Override
    public void onQuickShareRequestFailed(OtherConfig.ShareType type, V2ShareManager.ShareError error) {
        // Quick-share failures take the same route as user cancels, so a missing app still shows
        // the delayed dialog.
        onShareCancel(type, error);
    }

    @Override
    public void onRoomShareSuccessful(OtherConfig.ShareType type, String path, String roomType, String fogHint, String title/*标题*/, String shareTitle, String pictureShareLive/*图片分享路径*/) {
        final String pictureUrl = ApiConfig.getAppIconUri()/*返回Icon目录*/;
        String finalPictureUrl;
        // Grab rooms with a live share picture load that picture. All other cases load the app
        // icon.
        if (TextUtils.equals(roomType, RoomConfig.RoomTypeEnum.Grab.type) && !TextUtils.isEmpty(pictureShareLive)) {
            finalPictureUrl = pictureShareLive;/*图片分享*/
        } else {
            finalPictureUrl = pictureUrl;
        }
        mModel.loadImage(mView.onProvideViewInstance(), finalPictureUrl, resource -> {
            shareRoom(resource, type, pictureShareLive, path, fogHint, shareTitle, title/*标题*/, roomType/*普通还是抢唱*/);
        });
    }

    private void shareRoom(Bitmap resource, OtherConfig.ShareType type, String pictureShareLive/*图片分享路径*/, String path, String fogHint, String shareTitle, String title/*标题*/, String roomType/*普通还是抢唱*/) {
        // Title rule: WE_CHAT_CIRCLE and WEI_BO get shareTitle, and other platforms get title.
        // LINE is then set again: shareTitle for non-Grab rooms and title for Grab. Example: a
        // Grab room shared to LINE uses title, and a normal room uses shareTitle.
        String finalShareTitle = type == OtherConfig.ShareType.WE_CHAT_CIRCLE || type == OtherConfig.ShareType.WEI_BO/*朋友圈或者微博*/ ? shareTitle : title;
        // The URL passed as the share picture is the app icon for non-Grab rooms and
        // pictureShareLive for Grab rooms.
        final String url = !TextUtils.equals(roomType, RoomConfig.RoomTypeEnum.Grab.type) ? ApiConfig.getAppIconUri() : pictureShareLive;/*图片分享*/
        if (type == OtherConfig.ShareType.LINE) {
            finalShareTitle = !TextUtils.equals(roomType, RoomConfig.RoomTypeEnum.Grab.type) ? shareTitle : title;
        }
        if (type != null) {
            mV2ShareManager.shareText(type, finalShareTitle, shareTitle, url, path, resource);
            mView.goneRootView();
            /*点的是微博*/
            if (type == OtherConfig.ShareType.WEI_BO) {
                mView.finishWithAnimator();
            }
        }
    }

    @Override
    public void onMyWorksShareSuccessful(OtherConfig.ShareType type, String path, ShareContract.MyWorks info) {
        final String pictureUrl;
        // WE_CHAT, WE_CHAT_CIRCLE and WEI_BO load the user's avatar. Other platforms load the app
        // icon.
        if (type == OtherConfig.ShareType.WE_CHAT || type == OtherConfig.ShareType.WE_CHAT_CIRCLE || type == OtherConfig.ShareType.WEI_BO) {
            pictureUrl = info.userAvatar;
        } else {
            pictureUrl = ApiConfig.getAppIconUri();
        }
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, resource -> shareMyWorks(type, resource, info, path));
    }

    private void shareMyWorks(OtherConfig.ShareType type, Bitmap icon, ShareContract.MyWorks myWorks, String path) {
        String title;
        String customContent;
        // WEI_BO gets a text share with the song name as content. WE_CHAT, WE_CHAT_CIRCLE and QQ
        // get a music share with myWorks.music. Any other platform gets a text share, and LINE
        // swaps in the web-style title.
        if (type == OtherConfig.ShareType.WEI_BO) {
            title = mView.onProvideViewInstance().getString(R.string.share_work_web_friend, myWorks.shareSongName, myWorks.singerNickname);
            customContent = myWorks.shareSongName;
            mV2ShareManager.shareText(type, title, customContent, myWorks.userAvatar, path, icon);
        } else {
            title = mView.onProvideViewInstance().getString(R.string.share_work_title_friend, myWorks.shareSongName/*歌名*/, myWorks.singerNickname/*昵称*/);
            customContent = mView.onProvideViewInstance().getString(R.string.share_work_wx_friend);
            //音乐分享
            if (type == OtherConfig.ShareType.WE_CHAT || type == OtherConfig.ShareType.WE_CHAT_CIRCLE || type == OtherConfig.ShareType.QQ) {
                mV2ShareManager.shareMusic(type, title, customContent, path, myWorks.userAvatar, myWorks.music, icon);
            } else {
                if (type == OtherConfig.ShareType.LINE) {
                    title = mView.onProvideViewInstance().getString(R.string.share_work_web_friend, myWorks.shareSongName, myWorks.singerNickname);
                }
                mV2ShareManager.shareText((type/*第三方平台*/), title, customContent, myWorks.userAvatar, path, icon);
            }
        }
        mView.goneRootView();
        /*点的是微博*/
        if (type == OtherConfig.ShareType.WEI_BO) {
            mView.finishWithAnimator();
        }
    }

    @Override
    public void onPartyShareSuccessful(OtherConfig.ShareType type, String path, String shareTitle, String customContent) {
        // The app icon is loaded here, and the same icon URL is passed again inside shareParty.
        final String pictureUrl = ApiConfig.getAppIconUri()/*返回Icon目录*/;
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, (resource) -> shareParty(type, resource, path, shareTitle, customContent));
    }

    @Override
    public void onRobSingRankingPopupRequestSuccessful(OtherConfig.ShareType type, String path, String shareTitle, String customContent, String pictureUrl) {
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, (resource) -> robSingRankingPopup(resource, type, pictureUrl, shareTitle, customContent, path));
    }

    /**
     * Text rule shared with shareParty: WE_CHAT_CIRCLE sends the title with empty content, WEI_BO
     * sends customContent as both title and content, and other types send the pair unchanged.
     */
    private void robSingRankingPopup(Bitmap resource, OtherConfig.ShareType type, String pictureUrl, String shareTitle, String customContent, String path) {
        String title;
        String content;
        if (type == OtherConfig.ShareType.WE_CHAT_CIRCLE) {
            title = shareTitle;
            content = "";
        } else if (type == OtherConfig.ShareType.WEI_BO) {
            title = customContent/*修改微博分享*/;
            content = title/*修改微博分享*/;
        } else {
            title = shareTitle;
            content = customContent;
        }
        if (type != null) {
            mV2ShareManager.shareText(type/*第三方平台*/, title, content, pictureUrl, path, resource);
            mView.goneRootView();
            if (type == OtherConfig.ShareType.WEI_BO) {
                mView.finishWithAnimator();
            }
        }
    }

    private void shareParty(OtherConfig.ShareType type, Bitmap icon, String path, String shareTitle, String customContent) {
        String title;
        String content;
        if (type == OtherConfig.ShareType.WE_CHAT_CIRCLE) {
            title = shareTitle;
            content = "";
        } else if (type == OtherConfig.ShareType.WEI_BO) {
            title = customContent/*修改微博分享*/;
            content = title/*修改微博分享*/;
        } else {
            title = shareTitle;
            content = customContent;
        }
        if (type != null) {
            // Every platform except WEI_BO and FACEBOOK goes through the edit screen first. The
            // share then finishes in handleActivityResult under SHARE_EDIT_ACTIVITY_CODE. The
            // panel is hidden either way.
            if (type != OtherConfig.ShareType.WEI_BO
                    && type != OtherConfig.ShareType.FACEBOOK) {/*编辑*/
                gotoShareEditActivity(type/*第三方平台*/, title, content, path);
            } else {
                mV2ShareManager.shareText(type/*第三方平台*/, title, content, ApiConfig.getAppIconUri(), path, icon);
            }
            mView.goneRootView();
            if (type == OtherConfig.ShareType.WEI_BO) {
                mView.finishWithAnimator();
            }
        }
    }

    private void gotoShareEditActivity(OtherConfig.ShareType type/*第三方平台*/, String title/*标题*/, String shareTitle, String path/*跳转的地址*/) {
        // The extra keys must match the keys read back in handleActivityResult.
        Intent intent = new Intent(mView.onProvideViewInstance(), ShareEditActivity.class);
        intent.putExtra("share_index", type.ordinal());
        intent.putExtra("text", title);
        intent.putExtra("share_text", shareTitle);
        intent.putExtra("url", path);/*跳转的地址*/
        mView.onProvideViewInstance().startActivityForResult(intent, SHARE_EDIT_ACTIVITY_CODE);
    }

    @Deprecated
    private void playBack(OtherConfig.ShareType type) {
        final ShareContract.PlayBack playBack = mModel.getPlayBack()/*回放信息*/;
        if (playBack != null) {
            final String finalPictureUrl;
            if (type == OtherConfig.ShareType.WE_CHAT || type == OtherConfig.ShareType.WE_CHAT_CIRCLE || type == OtherConfig.ShareType.WEI_BO) {
                finalPictureUrl = playBack.userAvatar;
            } else {
                finalPictureUrl = ApiConfig.getAppIconUri();
            }
            mModel.loadImage(mView.onProvideViewInstance(), finalPictureUrl, resource -> {
                final String title/*标题*/;
                final String customContent/*内容*/;
                if (type == OtherConfig.ShareType.WEI_BO) {
                    title = ((ShareContract.IView) mView).onProvideViewInstance().getString(R.string.share_playback_web,/*歌名*/playBack.shareSongName, playBack.singerNickname/*昵称*/);
                    customContent = playBack.shareSongName;
                } else {
                    title = playBack.shareSongName;
                    customContent = playBack.singerNickname;
                }
                if (type != null) {
                    mV2ShareManager.shareMusic((type/*第三方平台*/), title, customContent, playBack.userAvatar, playBack.musicUrl, playBack.shareUrl, resource);
                    ((ShareContract.IView) mView).goneRootView();
                    /*点的是微博*/
                    if (type == OtherConfig.ShareType.WEI_BO) {
                        ((ShareContract.IView) mView).finishWithAnimator()/*开始关闭*/;
                    }
                }
            });
        }
    }

    @Deprecated
    private void inform(OtherConfig.ShareType type) {
        final ShareContract.Inform info = mModel.getInform();
        if (info != null) {
            final String pictureUrl = ApiConfig.getAppIconUri()/*返回Icon目录*/;
            mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, resource -> {
                final String shareTitle/*内容*/;
                if (type == OtherConfig.ShareType.WEI_BO) {
                    shareTitle = ((ShareContract.IView) mView).onProvideViewInstance().getString(R.string.share_content_wx_details, info.shareText);
                } else {
                    shareTitle = info.shareText;
                }
                if (type != null) {
                    mV2ShareManager.shareText(type/*第三方平台*/, shareTitle, info.shareHeadings, null, info.shareUrl, resource);
                    ((ShareContract.IView) mView).goneRootView();
                }
            });
        }
    }

    @Override
    public void onGoodsRequestSuccessful(OtherConfig.ShareType type, String path, String shareTitle, String pictureUrl, String customContent, String title) {
        // Uses the title argument as the share title. The shareTitle argument is not used here.
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, resource -> {
            if (type != null) {
                mV2ShareManager.shareText(type/*第三方平台*/, title, customContent, pictureUrl, path, resource);
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator();
                }
            }
        });
    }

    @Override
    public void onVideoAdRequestSuccessful(OtherConfig.ShareType type, String id, String path, String pictureUrl, String shareTitle, String customContent) {
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, resource -> {
            if (type != null) {
                mV2ShareManager.shareText(type, shareTitle, customContent, pictureUrl, path, resource);
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator();
                }
            }
        });
    }

    /**
     * Runs on the onShareItemClick background thread. It decodes the saved score image from disk,
     * reports the share, and sends the image. The panel is hidden whenever ranking data exists,
     * even if type is null.
     */
    private void robSingRanking(OtherConfig.ShareType type/*第三方平台*/) {
        final ShareContract.RobSingRanking info = mModel.getRobSingRanking()/*抢唱排名*/;
        if (info != null) {
            final Bitmap resource = BitmapFactory.decodeFile(info.shareScoreImageUrl);/*分享保存图片*/
            if (type != null) {
                //分享结果打点
                new BranchAnalysis().eventShare(mView.onProvideViewInstance(), "grab_share", "score_share", type.getShareTypeValue(), info.roomId, BaseUserConfig.ins().getUserId());
                ((ShareContract.IModel) mModel).onGrabShareCallback(mView.onProvideViewInstance(), info.roomId, info.roomMode, info.roomType, type.getShareTypeValue());
                mV2ShareManager.shareImage(type, info.shareScoreImageUrl, resource);/*图片*/
            }
            mView.goneRootView();
        }
    }

    @Override
    public void onGuessShareRequestSuccessful(OtherConfig.ShareType type, String path, String shareTitle, String customContent, String times) {
        final String pictureUrl = ApiConfig.getAppIconUri()/*返回Icon目录*/;
        mModel.loadImage(mView.onProvideViewInstance(), pictureUrl, resource -> {
            if (type != null) {
                mV2ShareManager.shareText((type/*第三方平台*/), shareTitle, customContent, pictureUrl, path, resource);
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator();
                }
            }
        });
    }

    @Override
    public void onGuessResultShareRequestSuccessful(OtherConfig.ShareType type, ShareContract.GuessResultShare info/*竞猜对象*/) {
        mModel.loadImage(mView.onProvideViewInstance(), "file://" + info.shareScoreImageUrl, resource -> {
            if (type != null) {
                mV2ShareManager.shareImage(type, info.shareScoreImageUrl, resource);/*图片*/
                mView.goneRootView();
                if (type == OtherConfig.ShareType.WEI_BO) {
                    mView.finishWithAnimator();
                }
            }
        });
    }

    /**
     * Same shape as robSingRanking for the dress share. Analytics and the model callback run
     * before the image file is decoded and shared.
     */
    private void reloading(OtherConfig.ShareType type) {
        final ShareContract.Reloading info = mModel.getReloading();
        if (info != null) {
            if (type != null) {
                //分享结果打点
                new BranchAnalysis().eventShare(mView.onProvideViewInstance(), "cosplay_user_card", "", type.getShareTypeValue(), "", BaseUserConfig.ins().getUserId());
                ((ShareContract.IModel) mModel).onDressShareCallback(mView.onProvideViewInstance(), type.getShareTypeValue());
                final Bitmap resource = BitmapFactory.decodeFile(info.shareScoreImageUrl);/*分享保存图片*/
                mV2ShareManager.shareImage(type, info.shareScoreImageUrl, resource);/*图片*/
            }
            mView.goneRootView();
        }
    }

    @Override
    public void onSharePartyRequestFriends(int countLimit) {
        // A negative limit requests nothing, so the view never receives a friend list.
        if (countLimit < 0) {
            return;
        }
        final IMManagerParty im = IMManagerParty.instance();
        if (im != null) {
            final IMManagerPartyExtChat extChat = im.getExtChat();
            // Recent-contact mode is turned off for origins 11, 12, 1000, 1001 and 29, so those
            // origins get a list with isRecent false.
            final int shareOrigin = mModel.getShareOrigin();//分享来源
            final boolean isRecent = shareOrigin != 11
                    && shareOrigin != 12
                    && shareOrigin != 1000
                    && shareOrigin != 1001
                    && shareOrigin != 29;
            extChat.requestInviteUserList(countLimit, isRecent, data -> {
                // The list arrives asynchronously, so it is dropped if the panel has started
                // finishing in the meantime.
                if (((ShareContract.IView) mView).onProvideViewInstance().isFinishing()) {
                    return;
                }
                // For origins 20 and 21 in a Normal room with room sharing enabled, a placeholder
                // user is put first to stand for the current room. A full list is trimmed first.
                // Example: limit 8 with 8 friends drops index 7, then inserts at 0, giving 8
                // entries. A null list becomes just the placeholder.
                if (shareOrigin == 20 || shareOrigin == 21) {
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    if (HelperUtils.getHelperAppInstance().isShareBeatsToRoom() && roomManager != null && roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Normal) {
                        List<ChatRecentInfo> friends = data;
                        if (data == null) {
                            friends = new ArrayList<>();
                        }
                        if (friends.size() == countLimit) {
                            friends.remove(countLimit - 1);
                        }
                        // placeholder entry that stands for the current room
                        BaseUserEntity user = new BaseUserEntity(0, "room", "room", 0, 0, 0L, 0, 0L, 0, 0, 0);
                        user.setPretendUser(true);
                        friends.add(0, new ChatRecentInfo(user));
                        ((ShareContract.IView) mView).onPartyRequestFriends(friends, countLimit);
                    } else {
                        ((ShareContract.IView) mView).onPartyRequestFriends(data, countLimit);
                    }
                } else if (shareOrigin == 15 && data.size() != countLimit) {
                    //好友不足时，补充加载网络好友
                    mModel.onRequestPartyFriendsNetworkFriend(mView.onProvideViewInstance(), resultEntity -> {
                        // For origin 15, when the local list is short, network users are appended
                        // in order, skipping any userId already present, until the size reaches
                        // countLimit. Example: limit 5 with 3 local and network [dup, B, C, D]
                        // adds B and C, then stops at D. A network error still delivers the local
                        // list.
                        if (resultEntity != null) {
                            JSONArray users = resultEntity.optJSONArray("users");
                            if (users != null) {
                                for (int i = 0; i < users.length(); i++) {
                                    JSONObject jsonObject = users.optJSONObject(i);
                                    BaseUserEntity user = new BaseUserEntity(jsonObject);
                                    user.initSelf(jsonObject);
                                    if (data.size() == countLimit) {
                                        break;
                                    }
                                    boolean isAdd = true;
                                    for (int j = 0; j < data.size(); j++) {
                                        ChatRecentInfo recentInfo = data.get(j);
                                        if (recentInfo != null) {
                                            BaseUserEntity user1 = recentInfo.getUser();
                                            if (user1 != null && user1.getUserId() == user.getUserId()) {
                                                isAdd = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (isAdd) {
                                        ChatRecentInfo recentInfo = new ChatRecentInfo(user);
                                        data.add(recentInfo);
                                    }
                                }
                            }
                        }
                        ((ShareContract.IView) mView).onPartyRequestFriends(data, countLimit);
                    }, (returnCode, message) -> ((ShareContract.IView) mView).onPartyRequestFriends(data, countLimit));
                } else {
                    ((ShareContract.IView) mView).onPartyRequestFriends(data, countLimit);
                }
            });
        }
    }

    @Override//点击分享好友
    public void onSharePartyFriends(int shareOrigin, BaseUserEntity[] baseUserEntities, AbsChatGroupEntity group) {
        // Each origin checks that its model data exists before sending the chosen users or group,
        // and returns silently if it does not. Origin 4 also needs the party id, name and detail
        // URL to be non-empty.
        if (shareOrigin == 4) {
            final ShareContract.Party party = mModel.getParty();
            if (party == null || TextUtils.isEmpty(party.partyID) || TextUtils.isEmpty(party.partyName) || TextUtils.isEmpty(party.partyDetailUrl)) {
                /*无数据不让展示*/
                return;
            }
            mModel.onRequestPartyFriendsNetworkSendInvitation(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 9) {
            if (mModel.getMood() == null) {
                return;
            }
            mModel.onRequestPartyFriendsNetworkSendMood(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 18) {
            if (mModel.getMoodSpecial() == null) {
                //无数据不让展示
                return;
            }
            mModel.onRequestPartyFriendsNetworkSendMoodSpecial(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 7) {
            if (TextUtils.isEmpty(mModel.getRobSingRankingPopup().roomId)) {
                //无数据不让展示
                return;
            }
            mModel.onRequestPartyFriendsNetworkRankingPopupSendGrab(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 0) {
            if (TextUtils.isEmpty(mModel.getShareRoom().roomId)) {
                return;
            }
            mModel.onRequestPartyFriendsNetworkRoomSendGrab(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 11) {
            if (TextUtils.isEmpty(mModel.getVideoAd().videoId)) {
                /*无数据不让展示*/
                return;
            }
            mModel.onRequestPartyFriendsNetworkSendVideoAd(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 12) {
            if (mModel.getGoodsShare() == null) {
                /*无数据不让展示*/
                return;
            }
            // Only the chosen users are passed for goods shares; the group argument is not
            // forwarded.
            mModel.onRequestPartyFriendsNetworkSendGoodsShare(mView.onProvideViewInstance(), baseUserEntities);
        } else if (shareOrigin == 13) {
            final ShareContract.Claws info = mModel.getClaws();
            if (info == null) {
                /*无数据不让展示*/
                return;
            }
            mModel.onRequestPartyFriendsNetworkSendClaws(mView.onProvideViewInstance(),
                    info, baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 17) {
            final ShareContract.ClawDollPrimitive info = mModel.getClawDollPrimitive();
            if (info == null) {
                /*无数据不让展示*/
                return;
            }
            mModel.onRequestPartyFriendsNetworkSendClawDollPrimitive(mView.onProvideViewInstance(),
                    info, baseUserEntities, group);
        } else if (shareOrigin == 14) {
            final ShareContract.WebShare info = mModel.getWebShare();
            if (info == null) {
                /*无数据不让展示*/
                return;
            }
            mModel.onRequestPartyFriendsNetworkSendWebShare(mView.onProvideViewInstance(),
                    info, baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        } else if (shareOrigin == 15) {
            final ShareContract.GuessShare info = mModel.getGuessShare();
            if (info == null) {
                //无数据不让展示
                return;
            }
            // Group-only sends go straight through. For users, only the first entity is checked. A
            // non-friend gets a toast and is returned to the caller with GUESS_RESULT_CODE, and
            // the panel closes instead of sending.
            if (baseUserEntities == null && group != null) {
                mModel.onRequestPartyFriendsNetworkSendGuessShare(mView.onProvideViewInstance(), info, null/*点击发送的用户*/, group/*点击发送的群*/);
            } else if (baseUserEntities != null && baseUserEntities.length != 0) {
                BaseUserEntity entity = baseUserEntities[0];
                /*不是好友*/
                if (!IMManagerParty.instance().getExtChat().hasFriend(entity.getUserId())) {
                    mView.onReceivedToastNotify(mView.onProvideViewInstance().getString(R.string.invite_guess_friend_followed_to_invite));
                    final Intent intent = new Intent();
                    intent.putExtra("base_user_entity", entity);
                    mView.onReceivedConfigureResultInstructions(GUESS_RESULT_CODE, intent);
                    mView.finishWithAnimator();
                } else {
                    mModel.onRequestPartyFriendsNetworkSendGuessShare(mView.onProvideViewInstance(), info, baseUserEntities, null/*点击发送的群*/);
                }
            }
        } else if (shareOrigin == 19) {
            // Origins 19 to 30 here have no data guard. The model call is made directly, and
            // origin 29 always sends with a null group.
            mModel.onRequestPartyFriendsAccompanyShare(mView.onProvideViewInstance(), baseUserEntities, group/*点击发送的群*/);
        } else if (shareOrigin == 20) {
            mModel.onRequestPartyFriendsAccompanyShare(mView.onProvideViewInstance(), baseUserEntities, group/*点击发送的群*/);
        } else if (shareOrigin == 21) {
            mModel.onRequestPartyFriendsAccompanyGroupShare(mView.onProvideViewInstance(), baseUserEntities, group/*点击发送的群*/);
        } else if (shareOrigin == 24) {
            mModel.onRequestFamilyShareImage(mView.onProvideViewInstance(), baseUserEntities, group);
        } else if (shareOrigin == 29) {
            mModel.onRequestSingerDuelInviteShare(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, null);
        } else if (shareOrigin == 30) {
            mModel.onRequestGuessDrawShareArtwork(mView.onProvideViewInstance(), baseUserEntities/*点击发送的用户*/, group/*点击发送的群*/);
        }
    }

    @Override
    public void onSharePartyRoom(int shareOrigin) {
        // Sending to the current room applies only to origins 20 and 21; other origins do nothing.
        if (shareOrigin == 20) {
            mModel.onRequestPartyRoomAccompanyShare(mView.onProvideViewInstance());
        } else if (shareOrigin == 21) {
            mModel.onRequestPartyRoomAccompanyGroupShare(mView.onProvideViewInstance());
        }
    }

    @Override
    public void openShareInviteActivity(int shareOrigin) {
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null) {
            return;
        }
        // Origins 15 and 29 open the guess-invite screen with their own ids, and only when their
        // model data exists. Every other origin opens ShareInviteActivity with "from" set to the
        // origin and an "info" payload picked per origin. Origin 30 passes a curator id instead.
        if (shareOrigin == 15) {
            final ShareContract.GuessShare guessShare = mModel.getGuessShare();
            if (guessShare != null) {
                /*邀请好友*/
                ShareInviteGuessFriendActivity.open(activity, guessShare.roomId, guessShare.roomName, guessShare.roomModeType, guessShare.roomSeatMode);
            }
        } else if (shareOrigin == 29) {
            final ShareContract.SingerDuelInviteShare singerDuelInviteShare = mModel.getSingerDuelInviteShare();
            if (singerDuelInviteShare != null) {
                /*邀请好友*/
                ShareInviteGuessFriendActivity.openForInvite(activity, singerDuelInviteShare.styleId, singerDuelInviteShare.inviteId);
            }
        } else {
            final Intent intent = new Intent(activity, ShareInviteActivity.class);
            intent.putExtra("from", shareOrigin);
            switch (shareOrigin) {
                case 0:
                    intent.putExtra("info", mModel.getShareRoom());
                    break;
                case 4:
                    intent.putExtra("info", mModel.getParty());
                    break;
                case 7:
                    intent.putExtra("info", mModel.getRobSingRankingPopup());
                    break;
                case 9:
                    intent.putExtra("info", mModel.getMood());
                    break;
                case 11:
                    intent.putExtra("info", mModel.getVideoAd());
                    break;
                case 12:
                    intent.putExtra("info", mModel.getGoodsShare());
                    break;
                case 13:
                    intent.putExtra("info", mModel.getClaws());
                    break;
                case 14:
                    intent.putExtra("info", mModel.getWebShare());
                    break;
                case 17:
                    intent.putExtra("info", mModel.getClawDollPrimitive());
                    break;
                case 18:
                    intent.putExtra("info", mModel.getMoodSpecial());
                    break;
                case 19:
                case 20:
                    intent.putExtra("info", mModel.getAccompanyShare());
                    break;
                case 21:
                    intent.putExtra("info", mModel.getAccompanyGroupShare());
                    break;
                case 24:
                    intent.putExtra("info", mModel.getFamilyShareImage());
                    break;
                case 30:
                    intent.putExtra("artworkCuratorId", mModel.getArtworkCuratorId());
                    break;
                default:
                    break;
            }
            activity.startActivity(intent);
        }
        // This activity is finished directly, without the close animation, on every path after the
        // null check, including when no screen was opened.
        activity.finish();
    }

    /**
     * The failure callbacks from here to the end do nothing, so the panel stays as it was.
     */
    @Override
    public void onMoodRequestFailed(OtherConfig.ShareType type, V2ShareManager.ShareError error) {
    }

    @Override
    public void onMoodSpecialRequestFailed(OtherConfig.ShareType type, V2ShareManager.ShareError error) {
    }

    @Override
    public void onMyWorksShareFailed(int returnCode, String message) {
    }

    @Override
    public void onPartyShareFailed(int returnCode, String message) {
    }

    @Override
    public void onRobSingRankingPopupRequestFailed(OtherConfig.ShareType type, V2ShareManager.ShareError error) {
    }

    @Override
    public void onRoomShareFailed(int returnCode, String message) {
    }

    @Override
    public void onVideoAdRequestFailed(OtherConfig.ShareType type, V2ShareManager.ShareError error) {
    }

}
