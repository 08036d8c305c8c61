/*
 * Shows another user's (or the current user's) profile panel as a dialog fragment and keeps at
 * most one live panel, tracked through the weak static reference gInstance. Every static show
 * variant funnels into one private show: it reuses the live panel when it belongs to the same
 * activity, and otherwise dismisses it and queues a new one through DialogHint. The view is built
 * and bound by UserPanelHolder, which pulls every value it draws through the anonymous listener
 * adapter; that adapter reads the caller-supplied entity (mBaseInfo) or the detailed entity
 * (mInfo). mInfo is filled by two chained requests, the panel endpoint and then the part2
 * endpoint, and each response is dropped unless it still matches mUserId. Follow, unfollow,
 * blacklist and mute changes made elsewhere reach the live panel through the static refresh
 * methods, and follow and unfollow from the panel itself go through FriendsData.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.DirectTransmissionManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupUserPanelEntity;
import com.pelnoren.chunk.controller.activity.cosplay.v2.CosPlayActivity;
import com.pelnoren.chunk.controller.activity.dress.UserPanelActivity;
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity;
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.tools.UserNewMoreDialogUtil;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionActivity;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract;
import com.pelnoren.chunk.controller.activity.users.fashions.other.OthersFashionsActivity;
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity;
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallActivity;
import com.pelnoren.chunk.controller.activity.users.medal.ohter.MedalWallOtherActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.home.GuessDrawArtworkActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.album.online.OnlineAlbumActivity;
import com.pelnoren.chunk.controller.dialog.room.OperateUserDialogFragment;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelDressInfo;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolder;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolderListenerAdapter;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.DrawguessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GrabRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GuessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SharkBiteRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SingerDuelRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SongquizRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.controller.dialog.user.personality.PersonalityDressUpDialog;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.guess.ChatRoomMemberInformationEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AlbumEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.RecommendReasonEntity;
import com.pelnoren.chunk.model.room.RoomPanelUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.room.duet.NormalRoomDuetInformationEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.model.user.GalleryWorkEntity;
import com.pelnoren.chunk.model.user.UserPanelDisplayInfo;
import com.pelnoren.chunk.model.user.UserPanelGuideInfo;
import com.pelnoren.chunk.model.user.UserPartInfo2;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing DialogHint's two interfaces is what lets DialogHint.make(dialog).show() queue this
 * panel, just as the management fragment opened from the manage button is queued.
 */
public class UserPanelDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private static final String TAG = "UserPanelDialog";
    /**
     * Request code for the home page screen, which onHomePageClicked starts with the literal 1;
     * onActivityResult ignores results carrying any other code.
     */
    private final int CODE_INFORMATION_ACT = 1;
    /**
     * The one panel that the static show, close and refresh methods act on. It is held weakly so
     * it never keeps a closed dialog alive, is volatile, and is replaced or nulled only under the
     * UserPanelDialog class lock, except in onCancel and clear.
     */
    private static volatile WeakReference<UserPanelDialog> gInstance;
    /**
     * Host activity, set before the dialog is attached. show() and requestDetailedInfo read this
     * instead of getActivity() because the fragment may not be added yet when they run.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * ID of the user currently on screen. It changes when the panel switches between the other
     * user and self, and request callbacks compare it with the response's user ID to discard
     * answers for a user no longer shown.
     */
    private int mUserId;
    /**
     * Lightweight entity handed in by the caller, used for the immediate first bind before the
     * detailed data arrives; the adapter's provide methods read it when isBaseData is true.
     */
    private BaseUserEntity mBaseInfo;
    /**
     * Detailed entity merged from the panel and part2 responses. It stays null until the first
     * success, and most provide methods fall back to defaults (null, 0, empty string) while it is
     * null.
     */
    private PanelUserEntity mInfo;
    private UserPanelListener mListener;

    /**
     * True from the start of a detail request until its failure or the end of the part2 step;
     * shouldResponseClickEvent returns false meanwhile, so panel clicks are ignored during
     * loading.
     */
    private boolean isRequesting;
    private String mRoomId;
    private RoomConfig.RoleEnum mRole;
    private boolean isFromRoom;
    private boolean isShowAtTa;
    /**
     * Created in initData only when the host activity is running; while it is null, follow,
     * unfollow and statistics reports silently do nothing.
     */
    private FriendsData mAttentionRequest;
    /**
     * Computed once in setData and not recomputed by refreshData; when the panel first opens on
     * the current user's own profile, the switch-to-self button is hidden.
     */
    private boolean firstOpenIsSelf;
    private FollowConfig.FollowSource mFollowSource = FollowConfig.FollowSource.DEFAULT_FOLLOW;
    private String mOrigin;

    /**
     * The four cache fields back the self/other toggle: the other user's ID, base and detailed
     * entities are saved before switching to self and restored when switching back, and
     * mCacheSelfInfo keeps the own profile so later toggles skip the network.
     */
    private BaseUserEntity mCacheOtherBaseInfo;
    private int mCacheOtherUserId;
    private PanelUserEntity mCacheOtherInfo;
    private PanelUserEntity mCacheSelfInfo;

    /**
     * Set just before the manage button opens the dress-up dialog and dismisses the panel, so
     * onDismiss keeps a hosting UserPanelActivity open; onDismiss resets it afterwards.
     */
    private boolean isOpenPersonalityDressUpDialog = false;
    /**
     * Management fragment opened from the voice chat branch of onManageClicked;
     * refreshVoiceChatRoomMute forwards mute changes to it while it is showing.
     */
    private WeakReference<OperateUserDialogFragment> mOperateUserWeakReference;

    /**
     * Non-null only when opened through showGroup, and then it selects the group-management branch
     * of onManageClicked.
     */
    private ChatGroupUserPanelEntity groupUserPanel;
    // 是不是在语聊房界面的
    private boolean isInChatVoiceRoom;
    // part2的接口，部分调用来源渠道
    private String mPart2Source;

    /**
     * Brings the voice chat room activity back with a clear-top intent whose extras carry the
     * displayed user and a gift flag, then closes the panel; openSendGiftPanel is the only caller
     * and checks showSendGift first.
     */
    private void backChatRoomAndOpenGift() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            Intent mainIntent = VoiceChatRoomActivity.buildClearTopIntent(activity, false, false);
            mainIntent.putExtra("user_info", mInfo);
            mainIntent.putExtra("gift_type", true);
            startActivity(mainIntent);
            dismiss();
        }
    }

    /**
     * Returns null both when no entity is loaded and when the entity says dress info should not be
     * shown; the self/other toggle treats null as "dress data unavailable".
     */
    private DressInfo getFashionsDollInfo(PanelUserEntity info) {
        return info != null && info.showDressInfo() ? info.getDressInfo() : null;
    }

    /**
     * The holder does not receive values; it calls back into this adapter at bind time, so each
     * provide method reflects whichever user mBaseInfo and mInfo hold at that moment.
     */
    private final UserPanelHolder mHolder = new UserPanelHolder(new UserPanelHolderListenerAdapter() {

        @Override
        public void onCloseClicked(View view) {
            dismiss();
        }

        @Override
        public DressInfo provideFashionsDollInfo() {
            return getFashionsDollInfo(mInfo);
        }

        @Override
        public boolean provideHasEffect() {
            // True only when a panel decoration exists and its slice image is empty; with no
            // loaded entity or no decoration the answer is false.
            if (mInfo != null) {
                DecorationEntity e = mInfo.getPanel();
                return e != null ? TextUtils.isEmpty(e.getSliceImage()) : false;
            }
            return false;
        }

        @Override
        public int providePanelDecorationId() {
            if (mInfo != null) {
                DecorationEntity e = mInfo.getPanel();
                return e != null ? e.getDecorationId() : 0;
            }
            return 0;
        }

        @Override
        public UserPanelDressInfo provideDressShow() {
            // Before details load, the holder gets a UserPanelDressInfo built with 0 instead of
            // null.
            return mInfo != null ? mInfo.getPanelDressInfo() : new UserPanelDressInfo(0);
        }

        @Override
        public void onShowDressCollectionClicked(DressCollectionContract.DressType dressType) {
            FragmentActivity activity = getActivity();
            // getContext() is checked as well as the activity, so a panel that is already detached
            // does nothing.
            if (checkRun(activity) && mInfo != null && getContext() != null) {
                DressCollectionActivity.open(activity, mInfo.getUserIdString(), dressType, mInfo.showDressInfo());
            }
        }

        @Override
        public void onManageClicked(View view, boolean hasManagePermission, boolean isShowSettingBtn) {
            // Captured as a final local so the anonymous listeners below can pass the same entity
            // to refreshFollowStatus and onKickOutSucceed.
            final PanelUserEntity user = mInfo;
            FragmentActivity activity = getActivity();
            if (!checkRun(activity) || user == null) {
                return;
            }
            // 打开个性装扮
            if (isShowSettingBtn) {
                // Must be set before dismiss(), because onDismiss reads it synchronously to decide
                // whether to finish a hosting UserPanelActivity.
                isOpenPersonalityDressUpDialog = true;
                PersonalityDressUpDialog.show(activity, user.getAlbum(), user.getDressInfo());
                dismiss();
            } else {
                // The group entity is filled from the clicked user each time, so the permission
                // utility sees the current relationship and the negated hasBlockAdd value.
                if (groupUserPanel != null) {
                    groupUserPanel.setSource("userPanel");
                    groupUserPanel.setUser(user);
                    groupUserPanel.setRelationShip(user.getRelationShip());
                    groupUserPanel.setHasBlockAdd(!user.hasBlockAdd());
                    groupUserPanel.setReportSource("user_dialog");
                    new UserNewMoreDialogUtil().checkGroupManagerPermission(
                            activity, groupUserPanel, new OperateUserDialogFragment.IOnChatBlacklistListener() {
                                @Override
                                public void addBlack(int relation) {
                                    // After blocking, the relationship is reset to None locally
                                    // and the follow button is refreshed through the static path,
                                    // which updates only if this panel is still the live instance
                                    // and still shows that user ID.
                                    mInfo.setBlockRelation(1);
                                    mInfo.setRelationShip(RelationShipEnum.None.getValue());
                                    refreshFollowStatus(user.getUserId(), user.getRelationShip());
                                }

                                @Override
                                public void unBlack(int relation) {
                                    mInfo.setBlockRelation(0);
                                }
                            }, new OperateUserDialogFragment.IOnOperateListener() {
                                @Override
                                public void onKickOutSucceed() {
                                    if (mListener != null) {
                                        mListener.onKickOutSucceed(user);
                                    }
                                }

                                @Override
                                public void onForbid(long time) {
                                    if (mListener != null) {
                                        mListener.onForbid(time);
                                    }
                                }
                            }
                    );
                } else {
                    // Checked before the general permission path; the return below keeps the two
                    // paths exclusive.
                    if (provideIsUserInVoiceChatRoom()) {
                        SketchyRoomEntity entity = provideCurrentRoom();
                        String myRoomId = provideChatRoomMyRoomId();
                        // Because && binds tighter than ||, this is true when the caller flagged a
                        // voice room, or else when the user's current room is a voice chat room
                        // whose ID equals the one the current user owns; for example, room A of
                        // type VoiceChat with myRoomId A gives true.
                        boolean isInRoot = isInChatVoiceRoom || entity != null && TextUtils.equals(entity.getRoomId(), myRoomId) && entity.getTypeEnum() == RoomConfig.RoomTypeEnum.VoiceChat;
                        OperateUserDialogFragment fragment = new UserNewMoreDialogUtil().openGuessManagement(activity,
                                user, isInRoot, user.getRelationShip(), !user.hasBlockAdd(),
                                new OperateUserDialogFragment.IOnChatBlacklistListener() {
                                    @Override
                                    public void addBlack(int relation) {
                                        mInfo.setBlockRelation(1);
                                        mInfo.setRelationShip(RelationShipEnum.None.getValue());
                                        refreshFollowStatus(user.getUserId(), user.getRelationShip());
                                    }

                                    @Override
                                    public void unBlack(int relation) {
                                        mInfo.setBlockRelation(0);
                                    }
                                }, "user_dialog",
                                provideRoomDuetInformationEntity(),
                                provideChatRoomInformationEntity());
                        // The previous fragment reference is dropped before the new one is stored,
                        // so mute refreshes reach only the most recently opened management
                        // fragment.
                        if (mOperateUserWeakReference != null) {
                            mOperateUserWeakReference.clear();
                            mOperateUserWeakReference = null;
                        }
                        mOperateUserWeakReference = new WeakReference<>(fragment);
                        DialogHint.make(fragment).show();
                        return;
                    }
                    new UserNewMoreDialogUtil().checkManagerPermission(activity, "userPanel", user,
                            user.getRelationShip(), !user.hasBlockAdd(), mRoomId, hasManagePermission,
                            new OperateUserDialogFragment.IOnChatBlacklistListener() {
                                @Override
                                public void addBlack(int relation) {
                                    mInfo.setBlockRelation(1);
                                    mInfo.setRelationShip(RelationShipEnum.None.getValue());
                                    refreshFollowStatus(user.getUserId(), user.getRelationShip());
                                }

                                @Override
                                public void unBlack(int relation) {
                                    mInfo.setBlockRelation(0);
                                }
                            }, "user_dialog",
                            provideRoomDuetInformationEntity(), provideChatRoomInformationEntity(),
                            false
                    );
                }
            }
        }

        @Override
        public void onRoomClicked(View view, String roomId, RoomConfig.RoomTypeEnum typeEnum) {
            // The listener can take over room entry by returning true; otherwise EnterRoomUtils
            // enters the room. The panel closes in both cases, and also when the activity is no
            // longer running.
            if (mListener == null || !mListener.onIntoRoomClicked(roomId, typeEnum)) {
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    new EnterRoomUtils(activity).enterRoom(roomId, typeEnum, "userPanel");
                }
            }
            dismiss();
        }

        @Override
        public void onAtItClicked(View view) {
            // A listener that handles the mention closes the panel at once. The fallback needs an
            // app status config and a current room type; without either the method returns and the
            // panel stays open.
            if (mListener != null && mListener.onAtUser(mInfo)) {
                dismiss();
                return;
            }
            AppStatusConfig asc = BaseApplication.getAppStatusConfig();
            if (asc == null) {
                return;
            }
            RoomConfig.RoomTypeEnum roomType = asc.getCurrentRoomType();
            if (roomType == null) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (checkRun(activity) && mInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("room_at_it", mInfo.getNickname());
                bundle.putString("room_at_it_user_id", mInfo.getUserIdString());
                // Starts the activity class tied to the current room type, with the nickname and
                // user ID as extras.
                startActivity(new Intent(activity, roomType.actClass).putExtras(bundle));
                dismiss();
            }
        }

        @Override
        public void onFollowButtonClicked(View view, RelationShipEnum oldRelationShip) {
            FragmentActivity activity = getActivity();
            if (!checkRun(activity))
                return;
            // Following (one-way or mutual) turns the button into a chat entry, None or BeFollowed
            // means follow, and every other relationship value goes to the unfollow path, which
            // asks for confirmation first.
            if (oldRelationShip == RelationShipEnum.FollowedAndBeFollowed
                    || oldRelationShip == RelationShipEnum.Followed) {
                if (checkRun(activity)) {
                    Intent chatIntent = new Intent(activity, ChatActivity.class);
                    chatIntent.putExtra("base_user_entity", mInfo);
                    chatIntent.putExtra("chat_from", 6);
                    chatIntent.putExtra("show_unread_tip", false);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(chatIntent);
                    dismiss();
                }
            } else if (oldRelationShip == RelationShipEnum.None || oldRelationShip == RelationShipEnum.BeFollowed) {
                appendAttention(mInfo);
            } else {
                removeAttention(mInfo);
            }
        }

        @Override
        public void onHomePageClicked(View view, boolean hasManagePermission) {
            FragmentActivity activity = getActivity();
            if (!checkRun(activity) || mInfo == null) return;
            Intent intent = new Intent(activity, UserHomePagerV2Activity.class);
            intent.putExtra("base_user_entity", mInfo)
                    .putExtra("has_manager_permission", hasManagePermission)
                    .putExtra("roomId", mRoomId);
            // Started for result with code 1, which equals CODE_INFORMATION_ACT, so a follow
            // change made on the home page comes back through onActivityResult.
            startActivityForResult(intent, 1);
        }

        @Override
        public void onAlbumClicked(View view) {
            FragmentActivity activity = getActivity();
            if (!checkRun(activity) || mInfo == null)
                return;
            Intent intent = new Intent(activity, OnlineAlbumActivity.class);
            intent.putExtra("userId", mInfo.getUserId());
            startActivity(intent);
        }

        @Override
        public void onFashionsDollClicked(View view) {
            FragmentActivity activity = getActivity();
            if (!checkRun(activity) || mInfo == null) {
                return;
            }
            // Own profile opens the dress editor with no extras; another user's profile opens the
            // read-only fashions screen with that user's ID.
            boolean isSelf = BaseUserConfig.ins().isLogin(mInfo.getUserId());
            Intent intent = new Intent(getContext(), isSelf ? CosPlayActivity.class : OthersFashionsActivity.class);
            if (!isSelf) {
                intent.putExtra("userId", mInfo.getUserId());//只有在别人的数据时才需要传递userId
            }
            startActivity(intent);
        }

        @Override
        public void onUserAvatarClicked(View view) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity) && mInfo != null) {
                SimpleImageLookUpActivity.open(activity, new SimpleImageProviderDefaultImpl(mInfo.getPortrait(), view), false);
            }
        }

        @Override
        public boolean shouldResponseClickEvent() {
            // Clicks count only once details have loaded, no request is in flight and the activity
            // is still running.
            return mInfo != null && !isRequesting && checkRun(getActivity());
        }

        @Override
        public Activity provideWorkerThreadActivity() {
            FragmentActivity activity = getActivity();
            return checkRun(activity) ? activity : null;
        }

        @Override
        public boolean requestBindBaseData() {
            // The holder binds base data only when the caller passed an entity.
            return mBaseInfo != null;
        }

        @Override
        public boolean requestBindDetailedData() {
            // When details are missing, a background request (isClickRequest false, so no loading
            // dialog and no failure toast) is started and false is returned, so the holder waits.
            // A non-positive mUserId falls back to the base entity's ID; for example, mUserId 0
            // with base ID 42 becomes 42 and 42 is requested.
            if (mInfo == null) {
                if (mUserId <= 0) {
                    mUserId = mBaseInfo == null ? mUserId : mBaseInfo.getUserId();
                }
                if (mUserId > 0) {
                    requestDetailedInfo(mUserId, false, mOrigin, false);
                }
                return false;
            }
            return true;
        }

        @Override
        public void onShowSelfClicked(View view, boolean isShowingSelf, boolean isDressMode) {
            if (mInfo == null) return;
            if (!isShowingSelf) {
                mCacheOtherUserId = mUserId;
                mCacheOtherBaseInfo = mBaseInfo;
                mCacheOtherInfo = mInfo;
                if (mCacheSelfInfo == null) {
                    // Identity fields are switched before the request so its response passes the
                    // mUserId match check; if the dress check then fails, the success callback
                    // restores the other user's ID and base entity.
                    mUserId = BaseUserConfig.ins().getUserIdInt();
                    mBaseInfo = BaseUserConfig.ins().newUserEntity();
                    requestDetailedInfo(mUserId, true, mOrigin, isDressMode);
                } else {
                    if (isDressMode) {
                        if (getFashionsDollInfo(mCacheSelfInfo) == null) {// 服饰数据校验
                            bindData(true);
                            return;
                        }
                    }
                    mUserId = BaseUserConfig.ins().getUserIdInt();
                    mBaseInfo = BaseUserConfig.ins().newUserEntity();
                    mInfo = mCacheSelfInfo;
                    bindData(false);
                }
            } else {
                if (mCacheOtherInfo != null) {
                    if (isDressMode) {
                        if (getFashionsDollInfo(mCacheOtherInfo) == null) {// 服饰数据校验
                            bindData(true);
                            return;
                        }
                    }
                    mUserId = mCacheOtherUserId;
                    mBaseInfo = mCacheOtherBaseInfo;
                    mInfo = mCacheOtherInfo;
                    bindData(false);
                } else {
                    requestDetailedInfo(mUserId, true, mOrigin, isDressMode);
                }
            }
        }

        @Override
        public BaseUserEntity provideUser(boolean isBaseData) {
            // isBaseData chooses the caller-supplied entity; false chooses the detailed one.
            // Either may be null.
            return isBaseData ? mBaseInfo : mInfo;
        }

        @Override
        public int provideUserId(boolean isBaseData) {
            return isBaseData ? (mBaseInfo != null ? mBaseInfo.getUserId() : 0) : (mInfo != null ? mInfo.getUserId() : 0);
        }

        @Override
        public int provideRelationShip() {
            return mInfo == null ? RelationShipEnum.Unknown.getValue() : mInfo.getRelationShip();
        }

        @Override
        public String provideNickname(boolean isBaseData) {
            return isBaseData ? (mBaseInfo != null ? mBaseInfo.getNickname() : "") : (mInfo != null ? mInfo.getNickname() : "");
        }

        // VIP display is judged against server time estimated from the local clock, not against
        // the raw device time.
        private boolean isVipAvailable(boolean isBaseData) {
            return isBaseData ? (mBaseInfo != null && mBaseInfo.hasDisplayVip(TimeFormat.getServerTimeMillisByLocal())) : (mInfo != null && mInfo.hasDisplayVip(TimeFormat.getServerTimeMillisByLocal()));
        }

        @Override
        public String providePortraitUrl(boolean isBaseData) {
            return isBaseData ? (mBaseInfo != null ? mBaseInfo.getPortrait() : "") : (mInfo != null ? mInfo.getPortrait() : "");
        }

        @Override
        public int provideLevel(boolean isBaseData) {
            return isBaseData ? (mBaseInfo != null ? mBaseInfo.getLevel() : 0) : (mInfo != null ? mInfo.getLevel() : 0);
        }

        @Override
        public int provideGender(boolean isBaseData) {
            return isBaseData ? (mBaseInfo != null ? mBaseInfo.getGender() : 0) : (mInfo != null ? mInfo.getGender() : 0);
        }

        @Override
        public int provideOtherGender() {
            return mCacheOtherInfo == null ? 0 : mCacheOtherInfo.getGender();
        }

        @Override
        public boolean provideIsOnline() {
            return mInfo != null && mInfo.isOnline();
        }

        @Override
        public long provideCharmNum() {
            return mInfo == null ? 0L : mInfo.getCharm();
        }

        @Override
        public SketchyRoomEntity provideCurrentRoom() {
            return mInfo == null ? null : mInfo.getCurrentRoom();
        }

        @Override
        public String providePanelUrl() {
            DecorationEntity d = mInfo == null ? null : mInfo.getPanel();
            return d == null ? "" : d.getSliceImage();
        }

        @Override
        public String provideDisplayLocation() {
            // Empty when nothing is loaded or the user turned location off. The current user sees
            // their formatted location; for others a recommend distance is shown when flagged,
            // otherwise a distance computed from their location.
            return mInfo != null && mInfo.isLocationSwitchOn() ? (BaseUserConfig.ins().isLogin(mInfo.getUserId()) ? LocationUtil.getDisplayLocation(mInfo.getLocation()) : (mInfo.showRecommendDistance() ? mInfo.getRecommendDistance() : LocationUtil.convertLocationToDistance(mInfo.getLocation()))) : "";
        }

        @Override
        public AlbumEntity provideAlbum() {
            return mInfo == null ? null : mInfo.getAlbum();
        }

        @Override
        public int provideZodiacId() {
            if (mInfo != null) {
                ProfileEntity e = mInfo.getProfile();
                if (e != null) {
                    return e.getZodiacId();
                }
            }
            // -1 is the value for "no zodiac" when no profile has loaded.
            return -1;
        }

        @Override
        public List<PersonalityItemsEntity> providePersonalityTags() {
            return mInfo == null ? null : mInfo.getPersonalityItems();
        }

        @Override
        public List<RecommendReasonEntity> provideRecommendReasons() {
            return mInfo == null ? null : mInfo.getRecommendReasonList();
        }

        @Override
        public boolean provideIsSelf() {
            return BaseUserConfig.ins().isLogin(mUserId);
        }

        @Override
        public boolean provideShowAt() {
            return isShowAtTa;
        }

        @Override
        public boolean provideHasManagePermission() {
            // Needs a RoomPanelUserEntity, which the panel request parses only when a room ID was
            // given, and a panel opened with a room ID. The owner always qualifies, and a manager
            // qualifies only for a visitor: a manager viewing another manager gets false.
            return mInfo instanceof RoomPanelUserEntity && isFromRoom && (mRole == RoomConfig.RoleEnum.OWNER || (mRole == RoomConfig.RoleEnum.MANAGER && ((RoomPanelUserEntity) mInfo).getRoleEnum() == RoomConfig.RoleEnum.VISITOR));
        }

        @Override
        public boolean provideShowSwitchSelfButton() {
            // The switch button is offered only when the panel was first opened on someone else.
            return !firstOpenIsSelf;
        }

        @Override
        public boolean provideShowCloseBtn() {
            return true;
        }

        @Override
        public boolean provideShowSetting() {
            return true;
        }

        @Override
        public String provideSelfCurrentRoomId() {
            return mRoomId;
        }

        @Override
        public boolean provideIsUserInVoiceChatRoom() {
            return isInChatRoom();
        }

        @Override
        public SongquizRecordEntity provideGuessSongCounter() {
            return mInfo == null ? null : mInfo.getGongquizRecordEntity();
        }

        @Override
        public int provideCharmShow() {
            // With nothing loaded the adapter's default charm display value is used.
            return mInfo == null ? super.provideCharmShow() : mInfo.getShowCharm();
        }

        @Override
        public String provideCertificationInformation() {
            return mInfo == null ? null : mInfo.getCertificate();
        }

        @Override
        public NormalRoomDuetInformationEntity provideRoomDuetInformationEntity() {
            // Duet information goes through provideNormalRoomDuetInformation, which asks the
            // listener before the current room manager.
            return mInfo == null ? null : provideNormalRoomDuetInformation(mInfo.getUserId());
        }

        /**
         * 返回当前所在语聊房的ID
         */
        @Override
        public String provideChatRoomCurrentUserRoomId() {
            return provideChatRoomCurrentRoomId();
        }

        /**
         * 返回该用户在当前语聊房中的信息，方便检测是否可以移麦或者加黑
         *
         * @return 返回null，则检测下一个条件
         */
        @Override
        public ChatRoomMemberInformationEntity provideChatRoomInformationEntity() {
            return mInfo != null ? provideChatRoomInformation(mInfo.getUserId()) : null;
        }

        //用户挂件
        @Override
        public String provideUserPendant() {
            // Null both when nothing is loaded and when the user wears no pendant.
            return mInfo == null ? null : (mInfo.getPendant() != null ? mInfo.getPendant().getSliceImage() : null);
        }

        @Override
        public int getStatusBarHeight() {
            FragmentActivity activity = getActivity();
            return activity != null ? StatusBarUtil.getStatusBarHeight(activity) : 0;
        }

        @Override
        public UserCoupleInfo provideUserCoupleInfo() {
            return mInfo != null ? mInfo.getUserCoupleInfo() : null;
        }

        @Override
        public boolean runExpendAnim() {
            return false;
        }

        @Override
        public int provideUserDressGuideDailyCount() {
            UserPanelGuideInfo userPanelGuideInfo = mInfo != null ? mInfo.getUserPanelGuideInfo() : null;
            // When the server sends no guide info, the dress guide defaults to 1 per day and 3 in
            // total; the more-guide getters below use the same defaults.
            return userPanelGuideInfo != null ? userPanelGuideInfo.getDressDaily() : 1;
        }

        @Override
        public int provideUserDressGuideTotalCount() {
            UserPanelGuideInfo userPanelGuideInfo = mInfo != null ? mInfo.getUserPanelGuideInfo() : null;
            return userPanelGuideInfo != null ? userPanelGuideInfo.getDressTotal() : 3;
        }

        @Override
        public int provideUserMoreGuideDailyCount() {
            UserPanelGuideInfo userPanelGuideInfo = mInfo != null ? mInfo.getUserPanelGuideInfo() : null;
            return userPanelGuideInfo != null ? userPanelGuideInfo.getMoreDaily() : 1;
        }

        @Override
        public int provideUserMoreGuideTotalCount() {
            UserPanelGuideInfo userPanelGuideInfo = mInfo != null ? mInfo.getUserPanelGuideInfo() : null;
            return userPanelGuideInfo != null ? userPanelGuideInfo.getMoreTotal() : 3;
        }

        @Override
        public void userPanelDressGuideReport(int type) {
            // Forwarded as a dressGuideFinished report, which userPanelDataReport sends only when
            // mAttentionRequest exists.
            userPanelDataReport("dressGuideFinished", type);
        }

        @Override
        public boolean provideHasRemoveFromMic() {
            // 有移麦权限，这里才有必要返回对相应的麦位信息
            NormalRoomDuetInformationEntity entity = provideRoomDuetInformationEntity();
            // Normal-room duet information is checked first, and voice chat member information is
            // only queried when it is absent; the result is true if either exists.
            boolean canRemoveFromMic = (entity != null);
            return !canRemoveFromMic ? (provideChatRoomInformationEntity() != null) : canRemoveFromMic;
        }

        @Override
        public void processImmersive(ImageView view) {
            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The status bar height is added to the existing top margin in place, so each call
                // pushes the view down again.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += StatusBarUtil.getStatusBarHeight(view.getContext());
                }
            }
        }

        @Override
        public ArrayList<UserPanelDisplayInfo> provideUserDisplayTagInfo() {
            return mInfo != null ? mInfo.getUserPanelDisplayTagInfo() : null;
        }

        // 是不是显示送礼物
        @Override
        public boolean showSendGift() {
            // Offered only inside a voice chat room and never for the current user's own ID.
            return isInChatRoom() && !BaseUserConfig.ins().isLogin(mUserId);
        }

        @Override
        public void openSendGiftPanel() {
            if (showSendGift()) {
                backChatRoomAndOpenGift();
            }
        }

        @Override
        public boolean isShowMedalWall() {
            return mInfo.isShowMedalWall();
        }

        @Override
        public FamilyEntity provideUserFamilyEntity() {
            return mInfo != null ? mInfo.getUserFamilyEntity() : null;
        }

        @Override
        public void onMedalClick() {
            Activity activity = provideWorkerThreadActivity();
            // The own ID opens the own medal wall; any other case, including nothing loaded yet,
            // opens the other-user wall with mInfo.
            if (mInfo != null && BaseUserConfig.ins().getUserIdInt() == mInfo.getUserId()) {
                MedalWallActivity.Companion.openActivity(activity);
            } else {
                MedalWallOtherActivity.Companion.openActivity(activity, mInfo);
            }
        }

        @Override
        public DrawguessRecordEntity provideDrawguessRecordEntity() {
            return mInfo == null ? null : mInfo.getDrawguessRecordEntity();
        }

        @Override
        public GrabRecordEntity provideGrabRecordEntity() {
            return mInfo == null ? null : mInfo.getGrabRecordEntity();
        }

        @Override
        public GuessRecordEntity provideGuessRecordEntity() {
            return mInfo == null ? null : mInfo.getGuessRecordEntity();
        }

        @Override
        public SongquizRecordEntity provideGongquizRecordEntity() {
            return mInfo == null ? null : mInfo.getGongquizRecordEntity();
        }

        @Override
        public SingerDuelRecordEntity provideSingerDuelRecordEntity() {
            return mInfo == null ? null : mInfo.getSingerDuelRecordEntity();
        }

        @Override
        public SharkBiteRecordEntity provideSharkBiteRecordEntity() {
            return mInfo != null ? mInfo.getSharkBiteRecord() : null;
        }

        @Override
        public GoldenMedalPanelEntity provideGoldenMedalPanelEntity() {
            return mInfo == null ? null : mInfo.getGoldenMedalPanelEntity();
        }

        @Override
        public boolean provideDecorationsCount() {
            return mInfo.getPanelDressInfo() == null ? true : false;
        }

        //美术作品
        @Override
        public List<GalleryWorkEntity> provideGalleryWorks() {
            return mInfo == null ? null : mInfo.getGalleryWorks();
        }

        @Override
        public void onArtworkClicked() {
            // The activity may be null here when the host has stopped running; only a loaded user
            // is required.
            Activity activity = provideWorkerThreadActivity();
            if (mInfo != null) {
                GuessDrawArtworkActivity.start(activity, mInfo.getUserId(), "panel");
            }
        }

        @Override
        public boolean provideShouldDisplayCurrentRoomStatus() {
            return true;
        }

        //是否显示自己更换用户信息的入口
        @Override
        public boolean provideShouldDisplayShowSelfButton() {
            return true;
        }
    });

    /**
     * The listener is asked first, so a caller can supply duet data; otherwise the current normal
     * room manager, if any, is queried. The result is null when neither gives data.
     */
    public NormalRoomDuetInformationEntity provideNormalRoomDuetInformation(int userId) {
        NormalRoomDuetInformationEntity entity = mListener != null ? mListener.provideNormalRoomDuetInformation(userId) : null;
        // 如果没能获取到数据，则尝试着从房间内获取数据
        if (entity == null) {
            RoomManager manager = RoomManager.currentNullableInstance();
            entity = manager != null ? manager.queryIfCanRemoveDuetDeputyUser(userId) : null;
        }
        return entity;
    }

    /**
     * Null whenever no voice chat room manager exists.
     */
    public String provideChatRoomCurrentRoomId() {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        return manager != null ? manager.provideConsole().room().provideRoomId() : null;
    }

    /**
     * Returns the voice chat room's ID only when the current user holds the OWNER role there;
     * otherwise null. onManageClicked compares it with the viewed user's current room.
     */
    public String provideChatRoomMyRoomId() {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            VoiceChatRoomConsole console = manager.provideConsole();
            // 检测自己是不是房主
            boolean isOwner = console.member().queryUserIdentity(BaseUserConfig.ins().getUserIdInt()) == RoomConfig.RoleEnum.OWNER;
            if (isOwner) {
                return console.room().provideRoomId();
            }
        }
        return null;
    }

    /**
     * Null for the current user's own ID, outside a voice chat room, or without manage permission
     * over the user. The exclusive-seat lookup is tried before the general member lookup, and the
     * result carries the room ID, seat index and play mode.
     */
    public ChatRoomMemberInformationEntity provideChatRoomInformation(int userId) {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null && !BaseUserConfig.ins().isLogin(userId)) {
            VoiceChatRoomConsole console = manager.provideConsole();
            if (manager.provideConsole().member().hasManagePermission(BaseUserConfig.ins().getUserIdInt(), userId)) {
                VoiceChatRoomMemberEntity memberEntity = console.member().queryExclusiveByUserId(userId);
                if (memberEntity == null) {
                    memberEntity = console.member().queryMemberByUserId(userId);
                }
                if (memberEntity != null) {
                    return new ChatRoomMemberInformationEntity(manager.provideRoomId(), userId, memberEntity.getSeatIndex(),
                            manager.getConfigurationManager().getRoomPlayMode().type
                    );
                }
            }
        }
        return null;
    }

    public boolean isInChatRoom() {
        return VoiceChatRoomManager.currentNullableInstance() != null;
    }

    // 获取目前语音聊天室游戏模式--用于用户对话框打开时，统计接口中的source字段
    public String provideUserPanelSourceForChatRoomPlayMode() {
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager == null) {
            return "panel";
        }
        if (manager.provideConsole().room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {

            return "guess";
        }
        return "chatRoom";
    }

    // 用于获取part2时，传的source
    public static String providePart2SourceForChatRoomPlayMode() {
        // 房间类型为Grab时
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Grab) {
            return "grab";
        }

        // 获取游戏语聊房的特殊游戏模式
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager == null) {
            return "panel";
        }
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayType = manager.provideConsole().room().provideRoomPlayMode();
        if (roomPlayType == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {

            return "guess";
        } else if (roomPlayType == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {

            return "songquiz";
        } else if (roomPlayType == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
            return "chatRoom";
        } else if (roomPlayType == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {

            return "drawguess";
        } else if (roomPlayType == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {

            return "singerduel";
        } else if (roomPlayType == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {

            return "sharkbite";
        }

        // 如果是默认的玩法，则返回部分默认值
        return "panel";
    }


    /**
     * No frame and the dialog's style, cancelable by back or outside touch;
     * DirectTransmissionManager is triggered on every construction.
     */
    public UserPanelDialog() {
        setStyle(STYLE_NO_FRAME, R.style.UserPanelDialog);
        setCancelable(true);


        DirectTransmissionManager.ins().justDoIt();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields set by the static show methods live only in memory, so a re-created instance
        // would have no user or listener; it closes itself instead of showing an empty panel.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        // The holder builds the view first, then subclasses get the root through onBindView.
        View root = mHolder.create(inflater, container, false);
        onBindView(root);
        return root;
    }

    /**
     * Called with the panel's root view once it is built, so a flavour subclass can add to it.
     */
    protected void onBindView(View root) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // While the dress guide is shown, back closes only the guide and consumes the
                    // key; otherwise returning false lets back cancel the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && mHolder.isShowGuide()) {
                        mHolder.dismissDressGuideView();
                        return true;
                    }
                    return false;
                }
            });
        }
        Window window = dialog == null ? null : dialog.getWindow();  //获取当前dialogFragment对应的窗口
        if (window != null) {
            // From API 21 the window draws its own system bar background with a transparent status
            // bar and content laid out behind it; API 19 and 20 fall back to the translucent
            // status flag.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                //clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //finally change the color
                window.setStatusBarColor(0x00000000);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }


    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel drops the singleton and the management fragment reference; onDismiss also clears
        // the singleton when the dialog closes.
        gInstance = null;
        clear(this);

        if (mOperateUserWeakReference != null) {
            mOperateUserWeakReference.clear();
            mOperateUserWeakReference = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Uses the same class lock as the static methods, so show, close and refresh cannot run in
        // the middle of the teardown.
        synchronized (UserPanelDialog.class) {
            super.onDismiss(dialog);
            if (mListener != null) {
                mListener.onDismiss();
            }
            // Only sends a report when the holder says the dress size changed; the -1 type is not
            // used for this report name.
            userPanelDataReport("dressSizeChanged", -1);
            clear(this);

            if (mOperateUserWeakReference != null) {
                mOperateUserWeakReference.clear();
                mOperateUserWeakReference = null;
            }
            FragmentActivity activity = getActivity();
            // When the panel lives inside UserPanelActivity, closing it finishes that activity,
            // unless the dress-up dialog was just opened, in which case the activity stays and the
            // flag is reset.
            if (activity instanceof UserPanelActivity) {// 在Activity环境下，Dialog关闭后直接关闭新增Activity
                if (!isOpenPersonalityDressUpDialog) {
                    activity.finish();
                } else {
                    isOpenPersonalityDressUpDialog = false;//恢复用户对话框
                }
            }
        }
    }

    @Override
    public void show() {
        // Shows on the weakly held activity only while it is running. An IllegalStateException,
        // for example from repeated fast taps, drops the singleton under the class lock so the
        // next show call builds a fresh dialog.
        try {
            FragmentActivity activity = mActivity == null ? null : mActivity.get();
            if (checkRun(activity)) {
                // 处理多次快速点击出现的异常
                show(activity.getSupportFragmentManager(), "UserPanelDialog");
            }
        } catch (IllegalStateException e) {
            if (gInstance != null) {
                synchronized (UserPanelDialog.class) {
                    if (gInstance != null) {
                        gInstance.clear();
                        gInstance = null;
                    }
                }
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // State loss is allowed so dismissing works after the activity saved its state; the
            // holder is told after the fragment, and any exception is swallowed so callers can
            // dismiss at any time.
            dismissAllowingStateLoss();
            if (mHolder != null) {
                mHolder.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public final boolean isShowing() {
        // True whenever the host activity is running, not only while the dialog is on screen.
        return checkRun(getActivity());
    }

    @Override
    public final Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    @Override
    public final int providePriority() {
        // Fixed value handed to DialogHint through the priority provider.
        return 150;
    }

    /**
     * Weakly held so a queued dialog never keeps a finished activity alive.
     */
    private UserPanelDialog setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<FragmentActivity>(activity);
        return this;
    }

    /**
     * The public overloads only differ in which arguments they default; each delegates down to the
     * private show with a null room, role, group entity and part2 source where not given.
     */
    public static void show(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, boolean isShowAtTa, UserPanelListener mListener) {
        UserPanelDialog.show(activity, origin, userId, entity, isShowAtTa, FollowConfig.FollowSource.DEFAULT_FOLLOW, mListener);
    }

    public static void show(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener) {
        UserPanelDialog.show(activity, origin, userId, entity, null, null, isShowAtTa, followSource, mListener, false, null, null);
    }

    public static void show(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, String roomId, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener) {
        UserPanelDialog.show(activity, origin, userId, entity, roomId, null, isShowAtTa, followSource, mListener, false, null, null);
    }

    public static void show(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, String roomId, RoomConfig.RoleEnum role, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener) {
        UserPanelDialog.show(activity, origin, userId, entity, roomId, role, isShowAtTa, followSource, mListener, false, null, null);
    }

    /**
     * Same as the plain overloads but passes isInChatVoiceRoom, which makes onManageClicked treat
     * the user as being in the current user's own voice room.
     */
    public static void showForVoiceChat(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener, boolean isInChatVoiceRoom) {
        UserPanelDialog.show(activity, origin, userId, entity, null, null, isShowAtTa, followSource, mListener, isInChatVoiceRoom, null, null);
    }

    public static void showForVoiceChatGift(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener, boolean isInChatVoiceRoom) {
        UserPanelDialog.show(activity, origin, userId, entity, null, null, isShowAtTa, followSource, mListener, isInChatVoiceRoom, null, null);
    }

    /**
     * 展示群聊中的用户面板
     */
    public static void showGroup(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, boolean isShowAtTa, FollowConfig.FollowSource followSource, ChatGroupUserPanelEntity groupUserPanel, UserPanelListener mListener) {
        // Only this entry passes a group entity, which switches the manage button to group
        // management.
        UserPanelDialog.show(activity, origin, userId, entity, null, null, isShowAtTa, followSource, mListener, false, groupUserPanel, null);
    }

    // 展示用户详情信息，并可传递部分信息来源
    public static void showWithPart2Source(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener, String part2Source) {
        // The part2 source given here is sent only when the room-derived source is the generic
        // "panel".
        UserPanelDialog.show(activity, origin, userId, entity, null, null, isShowAtTa, followSource, mListener, false, null, part2Source);
    }

    // 展示语音聊天室详情信息，并可传递部分信息来源
    public static void showForVoiceChatWithPart2Source(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener, boolean isInChatVoiceRoom, String part2Source) {
        UserPanelDialog.show(activity, origin, userId, entity, null, null, isShowAtTa, followSource, mListener, isInChatVoiceRoom, null, part2Source);
    }

    /**
     * Returns early for a finishing activity or when neither userId nor the entity's ID passes
     * IMConstant.hasNaturalUserId; for example, userId 0 with an entity whose ID 1234 passes uses
     * 1234.
     */
    private static void show(FragmentActivity activity, String origin, int userId, BaseUserEntity entity, String roomId, RoomConfig.RoleEnum role, boolean isShowAtTa, FollowConfig.FollowSource followSource, UserPanelListener mListener, boolean isInChatVoiceRoom, ChatGroupUserPanelEntity groupUserPanel, String part2Source) {
        if (activity.isFinishing()) {
            return;
        }
        if (!IMConstant.hasNaturalUserId(userId)) {
            if (entity == null) {
                return;
            }
            userId = entity.getUserId();
            if (!IMConstant.hasNaturalUserId(userId)) {
                return;
            }
        }
        synchronized (UserPanelDialog.class) {
            UserPanelDialog dialog = null;
            if (gInstance != null) {
                dialog = gInstance.get();
                if (dialog != null) {
                    // A live panel from another activity is dismissed and forgotten; one from the
                    // same activity is reused below.
                    if (dialog.provideActivity() != activity) {
                        dialog.dismiss();
                        gInstance = null;
                        dialog = null;
                    }
                } else {
                    gInstance = null;
                }
            }
            if (dialog == null) {
                // Order matters: setData runs initData, which needs the activity set by
                // setActivity.
                dialog = new UserPanelDialog().setActivity(activity);
                dialog.setData(userId, origin, entity, roomId, role, isShowAtTa, followSource);
                dialog.setUserInfoListener(mListener);
                dialog.setGroupUserPanel(groupUserPanel);
                dialog.setInChatVoiceRoom(isInChatVoiceRoom);
                dialog.setPart2Source(part2Source);
                gInstance = new WeakReference<UserPanelDialog>(dialog);
                DialogHint.make(dialog).show();
            } else {
                // The reuse path replaces the identity fields and rebinds at once, but leaves
                // mInfo and the caches as they were and does not call show again.
                dialog.refreshData(userId, origin, entity, roomId, role, isShowAtTa, followSource, groupUserPanel);
                dialog.setUserInfoListener(mListener);
                dialog.setInChatVoiceRoom(isInChatVoiceRoom);
                dialog.setPart2Source(part2Source);
            }
        }
    }

    /**
     * Clears only when the registered panel is this dialog, so a closing old panel cannot wipe a
     * newer one.
     */
    public static void clear(UserPanelDialog dialog) {
        WeakReference<UserPanelDialog> wr = gInstance;
        if (wr != null && wr.get() == dialog) {
            wr.clear();
            gInstance = null;
        }
    }

    /**
     * The reference is dropped before dismissing, so onDismiss's clear(this) finds nothing left to
     * clear.
     */
    public static void close() {
        synchronized (UserPanelDialog.class) {
            WeakReference<UserPanelDialog> wr = gInstance;
            if (wr != null) {
                gInstance = null;
                UserPanelDialog dialog = wr.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * 刷新关注状态
     */
    public static void refreshFollowStatus(int userId, int relationType) {
        synchronized (UserPanelDialog.class) {
            WeakReference<UserPanelDialog> wr = gInstance;
            if (wr != null) {
                UserPanelDialog dialog = wr.get();
                if (dialog != null) {
                    dialog.refreshStatus(userId, RelationShipEnum.look(relationType));
                }
            }
        }
    }

    /**
     * 刷新黑名单状态
     */
    public static void refreshBlacklistStatus(int userId, int blockStatus) {
        synchronized (UserPanelDialog.class) {
            WeakReference<UserPanelDialog> wr = gInstance;
            if (wr != null) {
                UserPanelDialog dialog = wr.get();
                if (dialog != null) {
                    dialog.refreshBlackStatus(userId, blockStatus);
                }
            }
        }
    }

    /**
     * Reaches the management fragment only through the live panel and only while that fragment is
     * showing.
     */
    public static void refreshVoiceChatRoomMuteStatus(int userId, boolean isMute) {
        synchronized (UserPanelDialog.class) {
            WeakReference<UserPanelDialog> wr = gInstance;
            if (wr != null) {
                UserPanelDialog dialog = wr.get();
                if (dialog != null) {
                    dialog.refreshVoiceChatRoomMute(userId, isMute);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The relation extra is an enum ordinal and indexes RelationShipEnum.values() directly;
        // for example, 2 selects the third constant.
        if (data == null) return;
        if (requestCode == CODE_INFORMATION_ACT && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("userId") && data.hasExtra("relation_ship_enum_ordinal")) {
                int userId = data.getIntExtra("userId", -1);
                int relation = data.getIntExtra("relation_ship_enum_ordinal", -1);
                refreshStatus(userId, RelationShipEnum.values()[relation]);
            }
        }
    }

    /**
     * Without a running activity mAttentionRequest stays null and follow and report actions do
     * nothing.
     */
    private void initData() {
        FragmentActivity activity = mActivity == null ? null : mActivity.get();
        if (checkRun(activity)) {
            mAttentionRequest = new FriendsData(activity);
        }
    }

    /**
     * Rebinds the whole holder from the current fields. dressRequestFail adds a toast telling the
     * user the dress data could not be shown.
     */
    private void bindData(boolean dressRequestFail) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            if (mHolder != null) {
                mHolder.bindData(activity, false);

            }
            if (dressRequestFail) {// 显示另一套数据的时候，服饰数据获取异常提示
                ToastUtils.showText(getActivity(), R.string.user_panel_no_open_dress_hint);
            }
        }
    }

    /**
     * isFromRoom is true exactly when roomId is non-empty, which also makes the panel request send
     * roomId and parse a RoomPanelUserEntity.
     */
    private UserPanelDialog setData(int userId, String origin, BaseUserEntity entity, String roomId, RoomConfig.RoleEnum role, boolean isShowAtTa, FollowConfig.FollowSource followSource) {
        mBaseInfo = entity;
        mUserId = userId;
        mRoomId = roomId;
        isFromRoom = TextUtils.isEmpty(roomId) ? false : true;
        mRole = role;
        this.isShowAtTa = isShowAtTa;

        mFollowSource = followSource;
        mOrigin = origin;

        firstOpenIsSelf = BaseUserConfig.ins().isLogin(userId);
        initData();
        return this;
    }

    private UserPanelDialog setUserInfoListener(UserPanelListener mListener) {
        this.mListener = mListener;
        return this;
    }

    private UserPanelDialog setGroupUserPanel(ChatGroupUserPanelEntity groupUserPanel) {
        this.groupUserPanel = groupUserPanel;
        return this;
    }

    private UserPanelDialog setInChatVoiceRoom(boolean isInChatRoom) {
        this.isInChatVoiceRoom = isInChatRoom;
        return this;
    }

    private UserPanelDialog setPart2Source(String part2Source) {
        this.mPart2Source = part2Source;
        return this;
    }

    /**
     * Unlike setData, this does not recompute firstOpenIsSelf or recreate mAttentionRequest, and
     * it replaces the group entity even with null.
     */
    private UserPanelDialog refreshData(int userId, String origin, BaseUserEntity entity, String roomId, RoomConfig.RoleEnum role, boolean isShowAtTa, FollowConfig.FollowSource followSource, ChatGroupUserPanelEntity groupUserPanel) {
        mBaseInfo = entity;
        mUserId = userId;
        mRoomId = roomId;
        isFromRoom = TextUtils.isEmpty(roomId) ? false : true;
        mRole = role;
        this.isShowAtTa = isShowAtTa;
        mFollowSource = followSource;
        mOrigin = origin;
        this.groupUserPanel = groupUserPanel;
        bindData(false);
        return this;
    }

    /**
     * Ignored unless the panel holds details for that same user; otherwise the entity and the
     * follow button text are updated together.
     */
    private void refreshStatus(int userId, RelationShipEnum ralation) {
        if (mInfo != null && mInfo.getUserId() == userId) {
            mInfo.setRelationShip(ralation.getValue());
            if (mHolder != null) {
                mHolder.refreshStatusButtonText(ralation);
            }
        }
    }

    private void refreshBlackStatus(int userId, int blockStatus) {
        if (mInfo != null && mInfo.getUserId() == userId) {
            mInfo.setBlockRelation(blockStatus);
        }
    }

    /**
     * 刷新用户禁言状态
     *
     * @param userId
     * @param isMute
     */
    private void refreshVoiceChatRoomMute(int userId, boolean isMute) {
        // A fragment whose weak reference is already gone, or that is not showing, is skipped.
        if (mInfo != null && mInfo.getUserId() == userId) {
            if (mOperateUserWeakReference != null) {
                OperateUserDialogFragment fragment = mOperateUserWeakReference.get();
                if (fragment != null && fragment.isShowing()) {
                    fragment.refreshVoiceChatRoomMuteInfo(isMute);
                }
            }
        }
    }

    /**
     * Two-stage load. The panel response becomes the entity, then the part2 response is merged
     * into that same object, and only after both succeed does it become mInfo. isRequesting stays
     * true across both stages; a click request also shows a loading dialog that is hidden on
     * failure or when part2 ends.
     */
    private void requestDetailedInfo(final int userId, final boolean isClickRequest, final String origin, final boolean isDressInfo) {
        FragmentActivity temp = mActivity == null ? null : mActivity.get();
        if (!checkRun(temp)) return;

        isRequesting = true;
        // Both flags are captured when the request starts, so the parse type and the sent
        // parameters do not change if fields change mid-flight.
        final boolean isInRoom = !TextUtils.isEmpty(mRoomId);
        final boolean isInChatRoom = isInChatRoom();
        final FragmentActivity fragmentActivity = temp;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(temp, new OwnRequest.OwnRequestCallback<PanelUserEntity>() {
            @Override
            protected PanelUserEntity onParseData(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // A room context yields the room subclass that provideHasManagePermission
                    // requires.
                    return isInRoom ? new RoomPanelUserEntity(jsonObject) : new PanelUserEntity(jsonObject);
                }
                return null;
            }

            @Override
            protected void onRequestStart() {
                if (isClickRequest) {
                    // The same -2 value is passed to hideBelowPriority later, which pairs the show
                    // with the hide.
                    DialogHint.makeLoadingDialog(fragmentActivity, -2).show();
                }
            }

            @Override
            protected void onRequestSuccess(final PanelUserEntity panelUserEntity) {
                OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(fragmentActivity, new OwnRequest.OwnRequestCallback<PanelUserEntity>() {
                    @Override
                    protected PanelUserEntity onParseData(JSONObject jsonObject) {
                        // Part2 data is merged into the first-stage entity; for the current user's
                        // own ID a complete entity is also saved to BaseUserConfig.
                        panelUserEntity.updatePart2Information(new UserPartInfo2(jsonObject));

                        if (panelUserEntity.assertSelfNonNull() && BaseUserConfig.ins().isLogin(userId)) {
                            BaseUserConfig.ins().onSave(panelUserEntity);
                        }

                        return panelUserEntity;
                    }

                    @Override
                    protected void onRequestSuccess(PanelUserEntity basePanelUserEntity) {
                        // A response is dropped if the panel has switched users since; for
                        // example, after a request for 42 the user toggles to self (mUserId 7),
                        // and the answer for 42 is ignored.
                        if (mUserId == panelUserEntity.getUserId()) {
                            if (mListener != null) {
                                mListener.onUserInformationRequested(basePanelUserEntity);
                            }
                            // In dress mode a target without dress data is not shown; if the
                            // switch was to self, the other user's ID and base entity are restored
                            // so the panel stays on them.
                            if (isDressInfo && getFashionsDollInfo(panelUserEntity) == null) {// 服饰数据校验
                                if (mUserId == BaseUserConfig.ins().getUserIdInt()) {// 如果是自己需要将变量值进行回退
                                    mUserId = mCacheOtherUserId;
                                    mBaseInfo = mCacheOtherBaseInfo;
                                }
                                bindData(true);
                            } else {
                                // Whose data it is decides which cache it fills, so later toggles
                                // can reuse it.
                                if (panelUserEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                    mCacheSelfInfo = panelUserEntity;
                                    mInfo = mCacheSelfInfo;
                                } else {
                                    mCacheOtherInfo = panelUserEntity;
                                    mInfo = mCacheOtherInfo;
                                }
                                // 同步私聊好友关系
                                IMManagerParty.instance().syncPrivateFriend(panelUserEntity, panelUserEntity.getRelationShip());

                                bindData(false);
                            }
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorNo, String strMsg) {
                        // Only click requests report failure to the user and reset the holder so
                        // the toggle can be tried again.
                        isRequesting = false;
                        if (isClickRequest) {
                            ToastUtils.showText(R.string.user_panel_load_fail);
                            mHolder.restoreUserPanelStyle();// 接口失败时，确保可以重新切换
                        }
                    }

                    @Override
                    protected void onRequestEnd() {
                        // The end callback clears the flag and the loading dialog whether the
                        // request succeeded or failed.
                        isRequesting = false;
                        DialogHint.hideBelowPriority(fragmentActivity, -2);
                    }
                }).interfaceName("/api/user/information/part2").httpMethodEnum(HttpMethodEnum.GET)
                        .isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
                // The part2 request sends the same user ID and room ID as the panel request.
                builder.param("userId", String.valueOf(userId));
                if (isInRoom) {
                    builder.param("roomId", mRoomId);
                }

                // 目前部分界面需要在判定是否能移麦和加黑时，使用到该字段
                // 如果之前传过来的时候，值有对应上面
                String source = providePart2SourceForChatRoomPlayMode();
                // The caller's part2 source replaces only the generic "panel"; for example, in a
                // Guess voice room "guess" is sent even if a part2 source was given, while outside
                // rooms the given source is sent.
                if (!TextUtils.isEmpty(mPart2Source) && TextUtils.equals(source, "panel")) {
                    source = mPart2Source;
                }
                if (!TextUtils.isEmpty(source)) {
                    builder.param("source", source);
                }


                builder.buildOwn().enqueue();
            }

            @Override
            protected void onRequestFailed(int errorNo, String strMsg) {
                // Failure handling runs only while the fragment's activity is running; otherwise
                // isRequesting is left unchanged.
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    isRequesting = false;
                    DialogHint.hideBelowPriority(fragmentActivity, -2);
                    if (errorNo == 130023) {// 用户注销
                        // A deregistered account gets a dedicated logout style instead of the
                        // generic failure toast.
                        mHolder.bindLogoutStyle(activity);
                    } else {
                        if (isClickRequest) {
                            ToastUtils.showText(R.string.user_panel_load_fail);
                            mHolder.restoreUserPanelStyle();// 接口失败时，确保可以重新切换
                        }
                    }
                }
            }
        }).interfaceName("/api/user/panel")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(130023)// 130023 表示该用户已注销
                .param("userId", String.valueOf(userId))
                .param("origin", origin);
        if (isInRoom)
            builder.param("roomId", mRoomId);
        // The panel request carries a source only inside a voice chat room; outside one no source
        // is sent at this stage.
        if (isInChatRoom) {
            String source = provideUserPanelSourceForChatRoomPlayMode();
            if (!TextUtils.isEmpty(source)) {
                builder.param("source", source);
            }
        }
        builder.buildOwn().enqueue();
    }

    //用户panel数据统计
    private void userPanelDataReport(String name, int type) {
        if (mAttentionRequest != null) {
            if (TextUtils.equals(name, "dressSizeChanged") && mHolder.isDressSizeChanged()) {
                mAttentionRequest.userPanelDressSizeReport(mUserId, name, mHolder.getFinalSaveDressScale());
            } else if (TextUtils.equals(name, "dressGuideFinished")) {
                mAttentionRequest.userPanelDressGuideReport(mUserId, name, type);
            }
        }
    }

    private void removeAttention(PanelUserEntity entity) {
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) return;

        // Unfollowing asks for confirmation first. On success the entity is updated, the button
        // refreshes only if the activity still runs, and the listener is notified either way.
        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.user_are_unfollow, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                if (mAttentionRequest != null) {
                    mAttentionRequest.cancelAttention(entity, new FriendsData.CancelAttentionListener() {
                        @Override
                        public void onSuccess(int relationShip) {
                            entity.setRelationShip(relationShip);
                            FragmentActivity activity = getActivity();
                            if (checkRun(activity)) {
                                refreshStatus(entity.getUserId(), RelationShipEnum.look(relationShip));
                            }
                            if (mListener != null) {
                                mListener.onFollowStatusChanged(entity, relationShip);
                            }
                        }
                    });
                }
            }
        }, R.string.cancel, null).show();
    }

    /**
     * Following needs no confirmation and sends the follow source chosen by the caller; the
     * server's returned relationship is applied to the entity, the button and the listener in that
     * order.
     */
    private void appendAttention(final PanelUserEntity entity) {
        if (mAttentionRequest != null && entity != null) {
            mAttentionRequest.addAttention(entity, mFollowSource.getSource(), new FriendsData.AttentionListener() {
                @Override
                public void onSuccess(FollowResponseOfPostEntity response) {
                    int relationShip = response.getRelationShip();
                    entity.setRelationShip(relationShip);
                    FragmentActivity activity = getActivity();
                    if (checkRun(activity)) {
                        refreshStatus(entity.getUserId(), RelationShipEnum.look(relationShip));
                    }
                    if (mListener != null) {
                        mListener.onFollowStatusChanged(entity, relationShip);
                    }
                }
            });
        }
    }

    /**
     * Callbacks from the panel to its opener. Several of them return a boolean, and returning true
     * means the opener took over the action.
     */
    public interface UserPanelListener {
        /**
         * 用于通知上层界面，用户对话框已经关闭
         */
        void onDismiss();

        /**
         * 用户进入房间时的拦截方式
         *
         * @param roomId     房间ID
         * @param roomTypeEnum 房间类型
         * @return 是否拦截。如果拦截，则需要自己处理进入房间
         */
        boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum);

        //@用户时的拦截，返回true表示已处理
        boolean onAtUser(BaseUserEntity userEntity);

        /**
         * 用户面板有的数据请求后，回调
         *
         * @param entity 用户信息
         */
        void onUserInformationRequested(PanelUserEntity entity);


        /**
         * 关注状态回调
         *
         * @param info          用户信息
         * @param relationShip 关注关系
         */
        void onFollowStatusChanged(PanelUserEntity info, int relationShip);

        /**
         * @param userInfo 被踢用户信息
         */
        void onKickOutSucceed(BaseUserEntity userInfo);

        /**
         * 禁言回调
         *
         * @param forbid
         */
        void onForbid(long forbid);


        // 用于检测是否有权限进行上麦和移麦
        NormalRoomDuetInformationEntity provideNormalRoomDuetInformation(int userId);
    }

    /**
     * No-op defaults: nothing is intercepted, so the panel enters rooms and handles mentions
     * itself, and the null duet answer lets provideNormalRoomDuetInformation fall back to the room
     * manager.
     */
    public static abstract class UserPanelListenerAdapter implements UserPanelListener {

        @Override
        public void onDismiss() {
        }

        @Override
        public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {
            return false;
        }

        @Override
        public boolean onAtUser(BaseUserEntity userEntity) {
            return false;
        }

        @Override
        public void onUserInformationRequested(PanelUserEntity entity) {
        }

        /**
         * 关注状态回调
         *
         * @param info
         * @param relationShip
         */
        @Override
        public void onFollowStatusChanged(PanelUserEntity info, int relationShip) {
        }

        @Override
        public void onKickOutSucceed(BaseUserEntity userInfo) {
        }

        @Override
        public void onForbid(long forbid) {
        }

        @Override
        public NormalRoomDuetInformationEntity provideNormalRoomDuetInformation(int userId) {
            return null;
        }


    }
}
