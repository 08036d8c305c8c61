/*
 * Hosts the golden melody room as one Activity that swaps whole layouts by mode: mode 1 is mode
 * selection, modes 2 and 6 share the random-match layout, 3 is team fight, 4 is resource loading
 * and 5 is the campaign. The presenter asks for a mode through switchPageMode, which stores it in
 * mPreparingMode and calls setContentView; Android then calls onContentChanged, which drops every
 * reference to the old layout, binds the new widgets, attaches listeners and reports the mode back
 * to the presenter. The presenter then pushes state through the many onReceived callbacks. Each
 * callback null-checks the widget it touches, because only the widgets of the current mode are
 * bound. In campaign mode almost every callback is forwarded to the registered
 * GoldenMelodyRoomMainHolder, and clicks flow back the other way as presenter calls.
 */
package com.pelnoren.chunk.controller.activity.groom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.absroom.AbsRoomActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.GoldenMelodyReportDialog;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.model.GoldenMelodyRoomModel;
import com.pelnoren.chunk.controller.activity.groom.presenter.GoldenMelodyRoomPresenter;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomMatchModeUserAvatarHolder;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomMemberAvatarHolder60dp;
import com.pelnoren.chunk.controller.activity.groom.view.holder.GoldenMelodyRoomResourceLoadingMemberHolder;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog;
import com.pelnoren.chunk.controller.dialog.GrabSingHelperDialog;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.groom.GoldenMelodyGrabRoomFastPhrasesDialog;
import com.pelnoren.chunk.danmuku.DanmuViewControl;
import com.pelnoren.chunk.danmuku.GoldenMoldyRoomBarrageCacheStuffer;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomActivity extends AbsRoomActivity<GoldenMelodyGrabRoomContract.IPresenter, GoldenMelodyGrabRoomContract.IModel> implements GoldenMelodyGrabRoomContract.IView, GoldenMelodyRoomMainHolder.GoldenMelodyRoomMainListener, GoldenMelodyGrabRoomFastPhrasesDialog.GoldenMelodyGrabRoomFastPhrasesDialogListener {
    /**
     * Page index passed to the presenter's switchFragmentPage when campaign mode is bound, so the
     * campaign always opens on its main page.
     */
    public static final int MAIN_PAGE_POSITION = 0;
    public static final int CHAT_PAGE_POSITION = 1;

    /**
     * Opens the room from a home style entry and returns false without starting anything when the
     * context or style is null or the style fails its own non-null check. The home entity is
     * rebuilt as JSON carrying styleId, isMatchable as 1 or 0, and one name copied under every
     * language key.
     */
    public static boolean intoRoom(Context context, GoldenMelodyHomeStyleEntity styleEntity) {
        if (context == null || styleEntity == null || !styleEntity.assertSelfNonNull())
            return false;
        Intent intent = new Intent(context, GoldenMelodyRoomActivity.class);
        // The room reads "melody_style" as a GoldenMelodyStyleEntity (any other type ends in the
        // connection error), so the home's style is handed over in that form.
        JSONObject style = new JSONObject();
        try {
            String name = styleEntity.getName();
            // A JSONException here is swallowed, so the entity is built from whatever fields were
            // put before the failure.
            style.put("styleId", styleEntity.getStyleId()).put("isMatchable", styleEntity.isMatchable() ? 1 : 0)
                    .put("name", new JSONObject().put("cn", name).put("tw", name).put("hk", name).put("en", name));
        } catch (JSONException ignored) {
        }
        intent.putExtra("melody_style", new GoldenMelodyStyleEntity(style));
        // Starting an Activity from a non-Activity context (an application or service context)
        // needs FLAG_ACTIVITY_NEW_TASK, otherwise Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens the room with a full room entity under the "room_information" extra, with the same
     * null and self-check rules and the same new-task flag handling as the style overload.
     */
    public static boolean intoRoom(Context context, GoldenMelodyRoomEntity entity) {
        if (context == null || entity == null || !entity.assertSelfNonNull())
            return false;
        Intent intent = new Intent(context, GoldenMelodyRoomActivity.class);
        intent.putExtra("room_information", entity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Mode whose layout is being, or is about to be, bound; set by switchPageMode before
     * setContentView so that onContentChanged knows which widgets to look up.
     */
    private int mPreparingMode = 0;
    /**
     * Mode whose layout is fully bound; updated only at the end of onContentChanged, and compared
     * by switchPageMode to skip a request for the mode already shown.
     */
    private int mCurrentMode = 0;

    private FrameLayout goldenMelodyRoomAct_fl_back;

    private TextView goldenMelodyRoomAct_btv_randomMatching;
    private TextView goldenMelodyRoomAct_btv_teamFight;

    private TextView goldenMelodyRoomAct_tv_matchTimeCountDown;
    private RelativeLayout goldenMelodyRoomAct_rl_usersLine;
    private TextView goldenMelodyRoomAct_tv_matchTimeoutHint;
    private TextView goldenMelodyRoomAct_tv_goTeamFight;
    /**
     * Six avatar slots of the random-match layout, filled in index order by the team-fight members
     * callback; null outside modes 2 and 6.
     */
    private GoldenMelodyRoomMatchModeUserAvatarHolder[] mUsers;
    private AutoHeightDefaultAnimationView goldenMelodyRoomAct_ahdav_matchingAnimation;
    private TextView goldenMelodyRoomAct_tv_preparingStartHint;
    private FrameLayout goldenMelodyRoomAct_fl_preparingStartHint;

    private ObjectAnimator mGamePreparingStartAnimator;

    private Space goldenMelodyRoomAct_s_subTitleSpace;
    private Space goldenMelodyRoomAct_s_changeStyleSpace;
    private Space goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace;

    private View goldenMelodyRoomAct_ll_changeStyle;
    private LinearLayout goldenMelodyRoomAct_ll_public;
    private ImageView goldenMelodyRoomAct_ll_publicIcon;
    private ImageView goldenMelodyRoomAct_iv_changeStyle;
    private TextView goldenMelodyRoomAct_tv_changeStyle;

    private TextView goldenMelodyRoomAct_tv_title;
    private TextView goldenMelodyRoomAct_tv_subTitle;
    private TextView goldenMelodyRoomAct_tv_roomDismissTimeCountdown;

    private TextView goldenMelodyRoomAct_tv_start;
    private TextView goldenMelodyRoomAct_tv_goMatch;
    private ImageView goldenMelodyRoomAct_iv_quickPhrase;

    private LinearLayout goldenMelodyRoomAct_ll_membersLine1;
    private LinearLayout goldenMelodyRoomAct_ll_membersLine2;
    private LinearLayout goldenMelodyRoomAct_ll_inviteMemberFlavour;
    private LinearLayout goldenMelodyRoomAct_ll_ownerButtons;
    private FrameLayout goldenMelodyRoomAct_fl_inputArea;
    private FrameLayout goldenMelodyRoomAct_fl_quickPhrase;
    private ImageView goldenMelodyRoomAct_iv_share;
    private ImageView goldenMelodyRoomAct_iv_privateChat;
    private RemindLampView goldenMelodyRoomAct_rlv_privateChatRemind;
    private ImageView goldenMelodyRoomAct_iv_inviteByParty;
    private ImageView goldenMelodyRoomAct_iv_moreInviteFlavours;
    private FrameLayout goldenMelodyRoomAct_fl_barrageContainer;

    private FrameLayout goldenMelodyRoomAct_fl_container;

    /**
     * Six avatar slots of the team-fight layout: slot 0 always shows the owner, slots 1 to 5 show
     * other members, and the last slot can also switch into a "more members" counter.
     */
    private GoldenMelodyRoomMemberAvatarHolder60dp[] mMembers;
    /**
     * Share-type invite icons created at runtime in team-fight mode; each icon carries its
     * ShareType as the view tag, which the click listener reads back.
     */
    private ImageView[] mInviteFlavours;

    private TableLayout goldenMelodyRoomAct_tr_loadResourceTable;

    /**
     * Holder for the current user's own loading progress in resource-loading mode; kept apart from
     * the others so self progress needs no user-id lookup.
     */
    private GoldenMelodyRoomResourceLoadingMemberHolder mSelfHolder;
    /**
     * Loading-progress holders of the other users, keyed by user id so progress updates from the
     * presenter can find the right cell.
     */
    private SparseArray<GoldenMelodyRoomResourceLoadingMemberHolder> mResourceLoadingHolders;

    /**
     * Campaign-mode holder that receives most forwarded callbacks; it is set only through
     * onViewCreated and cleared by onViewDestroyed, so it stays null before the campaign layout
     * reports its view.
     */
    private GoldenMelodyRoomMainHolder mMainHolder;

    private DialogHint mReportComplainDialog;
    private DialogHint mReportFavorComplainDialog;
    /**
     * Quick-phrase dialog currently shown above the bottom bar, or null; the quick-phrase button
     * uses it to toggle between showing and dismissing.
     */
    private DialogHint mFastPhraseDialog;

    private Animator mSingFailedReasonFadeInAnim;
    private Animator mSingFailedReasonFadeOutAnim;

    /**
     * Barrage controller built once the barrage container has a measured height; released on a
     * background task when the views are released.
     */
    private DanmuViewControl mBarrageController;

    /**
     * 行
     */
    private TableRow[] rows;

    /**
     * Makes sure onIViewMainHolderCreated reaches the presenter only once per bound campaign
     * layout; releaseAllViews resets it so the next campaign binding reports again.
     */
    private boolean isMainFragmentCreated = false;

    @Override
    protected GoldenMelodyRoomPresenter providePresenter() {
        return new GoldenMelodyRoomPresenter();
    }

    @Override
    protected GoldenMelodyRoomModel provideModel() {
        return new GoldenMelodyRoomModel();
    }

    @Override
    protected void initViews() {
        // Layout-independent setup only; the widgets themselves are looked up per mode in
        // onContentChanged, because each mode inflates a different layout.
        supportStatusBar(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onContentChanged() {
        releaseAllViews();
        switch (mPreparingMode) {
            case 1: // select mode
                supportTitleView(getContentView(), true);
                goldenMelodyRoomAct_fl_back = findViewById(R.id.goldenMelodyRoomAct_fl_back);
                goldenMelodyRoomAct_btv_randomMatching = findViewById(R.id.goldenMelodyRoomAct_btv_randomMatch);
                goldenMelodyRoomAct_btv_teamFight = findViewById(R.id.goldenMelodyRoomAct_btv_teamFight);
                break;
            case 2: // random match
            case 6:
                supportTitleView(getContentView(), true);
                goldenMelodyRoomAct_fl_back = findViewById(R.id.goldenMelodyRoomAct_fl_back);
                goldenMelodyRoomAct_tv_matchTimeCountDown = findViewById(R.id.goldenMelodyRoomAct_tv_matchTimeCountDown);
                goldenMelodyRoomAct_rl_usersLine = findViewById(R.id.goldenMelodyRoomAct_rl_usersLine);
                goldenMelodyRoomAct_tv_matchTimeoutHint = findViewById(R.id.goldenMelodyRoomAct_tv_matchTimeoutHint);
                goldenMelodyRoomAct_tv_goTeamFight = findViewById(R.id.goldenMelodyRoomAct_tv_goTeamFight);
                goldenMelodyRoomAct_ahdav_matchingAnimation = findViewById(R.id.goldenMelodyRoomAct_ahdav_matchingAnimation);
                // The matching animation loops for as long as the match layout stays on screen;
                // releaseAllViews clears it when the layout is left.
                goldenMelodyRoomAct_ahdav_matchingAnimation.setLoop(true);
                goldenMelodyRoomAct_tv_preparingStartHint = findViewById(R.id.goldenMelodyRoomAct_tv_preparingStartHint);
                goldenMelodyRoomAct_fl_preparingStartHint = findViewById(R.id.goldenMelodyRoomAct_fl_preparingStartHint);
                mUsers = new GoldenMelodyRoomMatchModeUserAvatarHolder[6];
                ImageView iv_avatar00 = findViewById(R.id.goldenMelodyRoomPart_iv_avatar00);
                mUsers[0] = new GoldenMelodyRoomMatchModeUserAvatarHolder(iv_avatar00, iv_avatar00);
                ImageView iv_avatar01 = findViewById(R.id.goldenMelodyRoomPart_iv_avatar01);
                mUsers[1] = new GoldenMelodyRoomMatchModeUserAvatarHolder(iv_avatar01, iv_avatar01);
                ImageView iv_avatar02 = findViewById(R.id.goldenMelodyRoomPart_iv_avatar02);
                mUsers[2] = new GoldenMelodyRoomMatchModeUserAvatarHolder(iv_avatar02, iv_avatar02);
                ImageView iv_avatar03 = findViewById(R.id.goldenMelodyRoomPart_iv_avatar03);
                mUsers[3] = new GoldenMelodyRoomMatchModeUserAvatarHolder(iv_avatar03, iv_avatar03);
                ImageView iv_avatar04 = findViewById(R.id.goldenMelodyRoomPart_iv_avatar04);
                mUsers[4] = new GoldenMelodyRoomMatchModeUserAvatarHolder(iv_avatar04, iv_avatar04);
                ImageView iv_avatar05 = findViewById(R.id.goldenMelodyRoomPart_iv_avatar05);
                mUsers[5] = new GoldenMelodyRoomMatchModeUserAvatarHolder(iv_avatar05, iv_avatar05);
                // The animation builds asynchronously, so the view is captured here and compared
                // with the field when the build finishes. If the layout has been replaced
                // meanwhile, the field is null or points to a new view, and the built animation is
                // dropped.
                final AutoHeightDefaultAnimationView animationViewReference = this.goldenMelodyRoomAct_ahdav_matchingAnimation;
                LottieAnimationManager.ins().generateLocalAnimation(-9, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {

                    @Override
                    public void onBuildFinished(AbsLottieAnimationEntity builtAbsLottieAnimationEntity) {
                        if (builtAbsLottieAnimationEntity == null) {
                            return;
                        }
                        // only play if still in match mode and the view was not replaced
                        if ((mPreparingMode == 2 || mPreparingMode == 6)
                                && animationViewReference == goldenMelodyRoomAct_ahdav_matchingAnimation) {
                            animationViewReference.prepareAndPlayAnimation(builtAbsLottieAnimationEntity);
                        }
                    }
                });
                break;
            case 3: // team fight
                // Team fight applies the title-view support to the content container and to the
                // back button, not to the whole content view as the other modes do.
                supportTitleView(findViewById(R.id.goldenMelodyRoomAct_ll_content), true);
                goldenMelodyRoomAct_fl_back = findViewById(R.id.goldenMelodyRoomAct_fl_back);
                supportTitleView(goldenMelodyRoomAct_fl_back, true);
                goldenMelodyRoomAct_tv_changeStyle = findViewById(R.id.goldenMelodyRoomAct_tv_changeStyle);
                goldenMelodyRoomAct_ll_changeStyle = findViewById(R.id.goldenMelodyRoomAct_ll_changeStyle);
                goldenMelodyRoomAct_ll_public = findViewById(R.id.goldenMelodyRoomAct_ll_public);
                goldenMelodyRoomAct_ll_publicIcon = findViewById(R.id.goldenMelodyRoomAct_ll_publicIcon);
                goldenMelodyRoomAct_iv_changeStyle = findViewById(R.id.goldenMelodyRoomAct_iv_changeStyle);
                goldenMelodyRoomAct_s_subTitleSpace = findViewById(R.id.goldenMelodyRoomAct_s_subTitleSpace);
                goldenMelodyRoomAct_s_changeStyleSpace = findViewById(R.id.goldenMelodyRoomAct_s_changeStyleSpace);
                goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace = findViewById(R.id.goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace);
                goldenMelodyRoomAct_tv_title = findViewById(R.id.goldenMelodyRoomAct_tv_title);
                goldenMelodyRoomAct_tv_subTitle = findViewById(R.id.goldenMelodyRoomAct_tv_subTitle);
                goldenMelodyRoomAct_tv_roomDismissTimeCountdown = findViewById(R.id.goldenMelodyRoomAct_tv_roomDismissTimeCountdown);
                goldenMelodyRoomAct_tv_start = findViewById(R.id.goldenMelodyRoomAct_tv_start);
                goldenMelodyRoomAct_tv_goMatch = findViewById(R.id.goldenMelodyRoomAct_tv_goMatch);
                goldenMelodyRoomAct_tv_preparingStartHint = findViewById(R.id.goldenMelodyRoomAct_tv_preparingStartHint);
                goldenMelodyRoomAct_fl_preparingStartHint = findViewById(R.id.goldenMelodyRoomAct_fl_preparingStartHint);
                goldenMelodyRoomAct_ll_membersLine1 = findViewById(R.id.goldenMelodyRoomAct_ll_membersLine1);
                goldenMelodyRoomAct_ll_membersLine2 = findViewById(R.id.goldenMelodyRoomAct_ll_membersLine2);
                goldenMelodyRoomAct_ll_inviteMemberFlavour = findViewById(R.id.goldenMelodyRoomAct_ll_inviteMemberFlavour);
                goldenMelodyRoomAct_ll_ownerButtons = findViewById(R.id.goldenMelodyRoomAct_ll_ownerButtons);
                goldenMelodyRoomAct_fl_inputArea = findViewById(R.id.goldenMelodyRoomAct_fl_inputArea);
                goldenMelodyRoomAct_fl_quickPhrase = findViewById(R.id.goldenMelodyRoomAct_fl_quickPhrase);
                goldenMelodyRoomAct_iv_quickPhrase = findViewById(R.id.goldenMelodyRoomAct_iv_quickPhrase);
                goldenMelodyRoomAct_iv_share = findViewById(R.id.goldenMelodyRoomAct_iv_share);
                goldenMelodyRoomAct_iv_privateChat = findViewById(R.id.goldenMelodyRoomAct_iv_privateChat);
                goldenMelodyRoomAct_rlv_privateChatRemind = findViewById(R.id.goldenMelodyRoomAct_rlv_privateChatRemind);
                goldenMelodyRoomAct_iv_inviteByParty = findViewById(R.id.goldenMelodyRoomAct_iv_inviteByParty);
                goldenMelodyRoomAct_iv_moreInviteFlavours = findViewById(R.id.goldenMelodyRoomAct_iv_moreInviteFlavours);
                goldenMelodyRoomAct_fl_barrageContainer = findViewById(R.id.goldenMelodyRoomAct_fl_barrageContainer);
                LayoutInflater inflater = LayoutInflater.from(this);
                mMembers = new GoldenMelodyRoomMemberAvatarHolder60dp[6];
                // A zero-size Space with weight 1 takes only leftover width; the same params
                // object is reused for every spacer.
                LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, 0);
                spaceParams.weight = 1;
                for (int i = 0; i < mMembers.length; i++) {
                    mMembers[i] = new GoldenMelodyRoomMemberAvatarHolder60dp(inflater, goldenMelodyRoomAct_ll_membersLine1);
                    if (i < 3) {
                        goldenMelodyRoomAct_ll_membersLine1.addView(mMembers[i].getRoot());
                        if (i < 2)
                            goldenMelodyRoomAct_ll_membersLine1.addView(new Space(this), spaceParams);
                    } else {
                        goldenMelodyRoomAct_ll_membersLine2.addView(mMembers[i].getRoot());
                        if (i < 5)
                            goldenMelodyRoomAct_ll_membersLine2.addView(new Space(this), spaceParams);
                    }
                }
                // Finds the position of the party-invite icon so the share icons can be inserted
                // right after it. If no child has that id, index stays 0 and the icons are
                // inserted after the first child.
                int childCount = goldenMelodyRoomAct_ll_inviteMemberFlavour.getChildCount();
                int index = 0;
                for (int i = 0; i < childCount; i++) {
                    View childAt = goldenMelodyRoomAct_ll_inviteMemberFlavour.getChildAt(i);
                    if (childAt.getId() == R.id.goldenMelodyRoomAct_iv_inviteByParty) {
                        index = i;
                        break;
                    }
                }
                OtherConfig.ShareType[] flavours = getOtherInviteFlavours();
                mInviteFlavours = new ImageView[flavours.length];
                String contentDescription = getResources().getString(com.pushsdk.R.string.app_name);
                int imgSmall = getResources().getDimensionPixelSize(R.dimen.img_small);
                LinearLayout.LayoutParams flavourParams = new LinearLayout.LayoutParams(imgSmall, imgSmall);
                // Each pass inserts a spacer and then an icon at increasing positions. With the
                // party icon at index 2, the first share icon's spacer goes to 3 and its icon to
                // 4, the next spacer to 5 and icon to 6, and so on, keeping the icons in the order
                // getOtherInviteFlavours returns them.
                for (int i = 0; i < mInviteFlavours.length; i++) {
                    goldenMelodyRoomAct_ll_inviteMemberFlavour.addView(new Space(this), ++index, spaceParams);
                    mInviteFlavours[i] = new ImageView(this);
                    mInviteFlavours[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mInviteFlavours[i].setContentDescription(contentDescription);
                    mInviteFlavours[i].setTag(flavours[i]);
                    mInviteFlavours[i].setImageResource(flavours[i].getIcon());
                    goldenMelodyRoomAct_ll_inviteMemberFlavour.addView(mInviteFlavours[i], ++index, flavourParams);
                }

                // 公开金唱王改变状态
                if (goldenMelodyRoomAct_ll_public != null) {
                    // With the role check true, the switch is shown fully opaque with this user's
                    // own saved setting. Otherwise it is dimmed to 0.6 and shows the room value
                    // held by the presenter, and addListeners attaches no click handler to it.
                    if (mPresenter.hasProvideCurrentGoldenMelodyRoomRole()) {
                        // 切换开关功能不变暗
                        goldenMelodyRoomAct_ll_public.setAlpha(1.0f);
                        // 开关当前状态
                        onReceivedGoldenMelodyGrabPublicChanged(BaseUserConfig.ins().getGoldenMelodySettingOpen());
                    } else {
                        // 切换开关功能变暗
                        goldenMelodyRoomAct_ll_public.setAlpha(0.6f);
                        // 房主的开关当前状态
                        onReceivedGoldenMelodyGrabPublicChanged(mPresenter.getGoldenMelodyGrabPublic());
                    }
                }

                // The barrage track count depends on the container's measured height, which is
                // only known after layout, so barrage setup is deferred to
                // mBarrageGlobalLayoutListener.
                goldenMelodyRoomAct_fl_barrageContainer.getViewTreeObserver().addOnGlobalLayoutListener(mBarrageGlobalLayoutListener);
                break;
            case 4: // resource loading
                supportTitleView(getContentView(), true);
                goldenMelodyRoomAct_tr_loadResourceTable = findViewById(R.id.goldenMelodyRoomAct_tr_loadResourceTable);
                // Three rows, each weight 1 with zero height, split the table's height equally;
                // they stay empty until onReceivedLoadingResourceUsers fills them.
                rows = new TableRow[3];
                TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                rowParams.weight = 1;
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = new TableRow(this);
                    rows[i].setLayoutParams(rowParams);
                    rows[i].setOrientation(LinearLayout.HORIZONTAL);
                    goldenMelodyRoomAct_tr_loadResourceTable.addView(rows[i]);
                }
                break;
            case 5: // campaign
                goldenMelodyRoomAct_fl_container = findViewById(R.id.goldenMelodyRoomAct_fl_container);
                // The holder is added to the container here, but mMainHolder is not assigned at
                // this point; that happens only when onViewCreated is called with it.
                GoldenMelodyRoomMainHolder mainHolder = new GoldenMelodyRoomMainHolder(this, goldenMelodyRoomAct_fl_container, getStatusBarHeight(), this);
                goldenMelodyRoomAct_fl_container.addView(mainHolder.mRoot);
                break;
            default:
                break;
        }
        // Runs after the switch so every widget it wires is already bound, and before mCurrentMode
        // is updated so it still reads the mode being prepared.
        addListeners();
        mCurrentMode = mPreparingMode;
        // The presenter hears about the new mode only after the views and listeners exist, so any
        // state it pushes back in response finds bound widgets.
        mPresenter.onModeSwitched(mCurrentMode);
        if (mCurrentMode == 5) {
            mPresenter.switchFragmentPage(MAIN_PAGE_POSITION);
        }
    }

    @Override
    public void switchPageMode(int target) {
        if (mCurrentMode == target)
            return;
        mPreparingMode = target;

        switch (mPreparingMode) {
            case 1:
                setContentView(R.layout.activity_golden_melody_room_select_mode);
                break;
            case 2:
            case 6:
                setContentView(R.layout.activity_golden_melody_room_random_match);
                break;
            case 3:
                setContentView(R.layout.activity_golden_melody_room_team_fight);
                break;
            case 4:
                setContentView(R.layout.activity_golden_melody_room_load_resource);
                break;
            case 5:
                setContentView(R.layout.activity_golden_melodu_room_campaign);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceivedMelodyStyleChanged(GoldenMelodyStyleEntity styleEntity) {
        // A null style counts as matchable, so the match buttons stay fully opaque; only an
        // explicit non-matchable style dims them to half opacity. The buttons remain clickable
        // either way.
        boolean isMatchableStyle = true;
        if (styleEntity != null) {
            if (!styleEntity.isMatchable())
                isMatchableStyle = false;
        }
        if (goldenMelodyRoomAct_btv_randomMatching != null) {
            goldenMelodyRoomAct_btv_randomMatching.setAlpha(isMatchableStyle ? 1.0f : .5f);
        }
        if (goldenMelodyRoomAct_tv_goMatch != null) {
            goldenMelodyRoomAct_tv_goMatch.setAlpha(isMatchableStyle ? 1.0f : .5f);
        }
        // The style name is resolved through LangManager from the style's multi-language name, and
        // only when the change-style label is bound in team-fight mode.
        if (styleEntity != null && goldenMelodyRoomAct_tv_changeStyle != null) {
            goldenMelodyRoomAct_tv_changeStyle.setText(LangManager.instance().findValidText(styleEntity.getName()));
        }

        if (mMainHolder != null) {
            mMainHolder.onReceivedGoldenMelodyGrabCampaignStyleChanged(styleEntity);
        }
    }

    @Override
    public void onReceivedRandomMatchModeTimeUpdated(String timeUpdated) {
        if (goldenMelodyRoomAct_tv_matchTimeCountDown != null) {
            goldenMelodyRoomAct_tv_matchTimeCountDown.setText(timeUpdated);
        }
    }

    @Override
    public void onReceivedRandomMatchModeTimeoutHintEnabled(boolean enable) {
        // Both views must be bound for either to change, and they are always shown or hidden
        // together.
        if (goldenMelodyRoomAct_tv_matchTimeoutHint != null && goldenMelodyRoomAct_tv_goTeamFight != null) {
            goldenMelodyRoomAct_tv_matchTimeoutHint.setVisibility(enable ? View.VISIBLE : View.GONE);
            goldenMelodyRoomAct_tv_goTeamFight.setVisibility(!enable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List<GoldenMelodyRoomMembersUserEntity> usersInfoForTeamFight) {
        if (mUsers != null) {
            int memberCount = usersInfoForTeamFight == null ? 0 : usersInfoForTeamFight.size();
            if (memberCount >= 2) {
                int lastIndex = memberCount;
                for (int i = 0; i < mUsers.length; i++) {
                    if (mUsers[i] != null) {
                        if (i < lastIndex) {
                            mUsers[i].setUser(usersInfoForTeamFight.get(i));
                        } else {
                            mUsers[i].clearUser();
                        }
                    }
                }
                goldenMelodyRoomAct_rl_usersLine.setVisibility(View.VISIBLE);
            } else {
                goldenMelodyRoomAct_rl_usersLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersUpdated(BaseUserEntity owner, List<GoldenMelodyRoomMembersUserEntity> users, int onlineUsersNumber) {
        if (mMembers != null) {
            // ------------------------------------------- home mode members update
            int offset = users == null ? 0 : users.size();
            mMembers[0].setUser(owner);
            for (int i = 0, last = mMembers.length - 1; i < last; i++) {
                if (mMembers[i + 1] != null) {
                    if (i < offset) {
                        mMembers[i + 1].setUser(users.get(i));
                    } else {
                        mMembers[i + 1].clearUser();
                    }
                }
            }
            // More than 6 online users turns the last slot into a counter showing the total; 6 or
            // fewer restores it to a plain avatar slot.
            if (onlineUsersNumber > 6) {
                mMembers[mMembers.length - 1].openMoreMode(onlineUsersNumber);
            } else {
                mMembers[mMembers.length - 1].closeMoreMode();
            }
        }
        // The campaign holder gets the member list and the count whenever it is registered,
        // independently of whether the team-fight slots are bound.
        if (mMainHolder != null) {
            mMainHolder.onReceivedGoldenMelodyGrabCampaignMembersChanged(users);
            mMainHolder.onReceivedGoldenMelodyGrabCampaignRoomMembersCountUpdated(onlineUsersNumber);
        }
    }

    @Override
    public void onReceiverShowUserPanelInstructions(int roomId, BaseUserEntity user, String autoToken, boolean isShowFollowButton, FollowConfig.FollowSource followSource, UserPanelDialog.UserPanelListener listener) {
        UserPanelDialog.show(this, "grab_room", roomId, user, autoToken, isShowFollowButton, followSource, listener);
    }

    @Override
    public void onReceivedFollowStatusChanged(int userId, boolean follow) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedFollowStatusChanged(userId, follow);
        }
    }

    @Override
    public void onReceivedCacheChatMessages(List<AbsRoomChatMessage> cachedMessages) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedCacheMessages(cachedMessages);
        }
    }

    @Override
    public void onReceivedNewChatMessage(AbsRoomChatMessage newMessage) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedNewMessage(newMessage);
        }
    }

    @Override
    public void onReceivedChatTextChanged(CharSequence charSequence) {
    }

    @Override
    public void onReceivedMessageResponse(AbsRoomChatMessage myNewMessage) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSentMessageStatusChanged(myNewMessage);
        }
    }

    @Override
    public void onReceivedSoftKeyboardStatusChanged(int keyboardHeight, boolean isShowing) {

    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersCountUpdated(int onlineUsersNumber) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedGoldenMelodyGrabCampaignRoomMembersCountUpdated(onlineUsersNumber);
        }
        if (mMembers != null) {
            if (onlineUsersNumber > 6) {
                mMembers[mMembers.length - 1].openMoreMode(onlineUsersNumber);
            } else {
                mMembers[mMembers.length - 1].closeMoreMode();
            }
        }
    }

    @Override
    public void onReceivedOperateTeamFightModePermissionChanged(boolean permitted) {
        if (goldenMelodyRoomAct_ll_ownerButtons != null) {
            goldenMelodyRoomAct_ll_ownerButtons.setVisibility(permitted ? View.VISIBLE : View.GONE);
        }
        if (goldenMelodyRoomAct_ll_changeStyle != null) {
            goldenMelodyRoomAct_ll_changeStyle.setClickable(permitted);
        }
        if (goldenMelodyRoomAct_iv_changeStyle != null) {
            goldenMelodyRoomAct_iv_changeStyle.setVisibility(!permitted ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onReceivedOpenGiftPackageInstructions(PackageInfo packageInfo, int receiverId, int roomId, int roomType, int sceneId, int giftId, String receiverName, BaseGiftDialogFragment.IGiftBuyStateListener listener) {
        // The 11 and 1 literals are passed to the gift dialog as they stand, together with the
        // "room" source label.
        BaseGiftDialogFragment.showDialog(this, packageInfo, roomId, roomType, sceneId, giftId, 11, 1, receiverId, receiverName, listener, "room");
    }

    @Override
    public void onReceivedOpenFashionInstructions(PackageInfo packageInfo, int roomId, int roomType, int sceneId, int fashionId, String sourceName) {
        BaseGiftDialogFragment.showFashionShopDialog(this, packageInfo, roomId, roomType, sceneId, fashionId, 1, sourceName);
    }

    @Override
    public void onReceivedOpenWebIntent(String url) {
        new WebIntent.Builder(this).setData(url).build().show();
    }

    @Override
    public void onReceivedScoreRankUpdated(List<GoldenMelodyRoomMembersUserEntity> sortedMembers) {
    }

    @Override
    public void onReceivedOwnerLeaved() {
        // needUpdate owner's status
        if (goldenMelodyRoomAct_tv_title != null) {
            goldenMelodyRoomAct_tv_title.setText(R.string.golden_melody_team_fight_owner_leaved_hint);
        }
        if (goldenMelodyRoomAct_tv_subTitle != null) {
            goldenMelodyRoomAct_tv_subTitle.setVisibility(View.GONE);
        }
        if (goldenMelodyRoomAct_s_subTitleSpace != null) {
            goldenMelodyRoomAct_s_subTitleSpace.setVisibility(View.GONE);
        }

        if (goldenMelodyRoomAct_ll_changeStyle != null) {
            goldenMelodyRoomAct_ll_changeStyle.setVisibility(View.GONE);
            goldenMelodyRoomAct_ll_changeStyle.setClickable(false);
        }
        if (goldenMelodyRoomAct_s_changeStyleSpace != null) {
            goldenMelodyRoomAct_s_changeStyleSpace.setVisibility(View.GONE);
        }

        if (goldenMelodyRoomAct_tv_roomDismissTimeCountdown != null) {
            goldenMelodyRoomAct_tv_roomDismissTimeCountdown.setVisibility(View.VISIBLE);
        }
        if (goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace != null) {
            goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace.setVisibility(View.VISIBLE);
        }

        // needUpdate view alpha
        if (mMembers != null && mMembers[0] != null) {
            mMembers[0].setAlpha(.5f);
        }
    }

    @Override
    public void onReceivedRoomDismissedRemainTimeUpdated(long time) {
        if (goldenMelodyRoomAct_tv_roomDismissTimeCountdown != null) {
            // The remaining time is formatted into the string resource as given, with no unit
            // conversion here.
            goldenMelodyRoomAct_tv_roomDismissTimeCountdown.setText(getResources().getString(R.string.golden_melody_team_fight_room_dismissed_time_countdown_hint, time));
        }
    }

    @Override
    public void onReceivedOwnerRejoined() {
        // needUpdate owner's status
        if (goldenMelodyRoomAct_tv_title != null) {
            goldenMelodyRoomAct_tv_title.setText(R.string.golden_melody_team_fight_mode_title);
        }
        if (goldenMelodyRoomAct_tv_roomDismissTimeCountdown != null) {
            goldenMelodyRoomAct_tv_roomDismissTimeCountdown.setVisibility(View.GONE);
        }
        if (goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace != null) {
            goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace.setVisibility(View.GONE);
        }
        if (goldenMelodyRoomAct_tv_subTitle != null) {
            goldenMelodyRoomAct_tv_subTitle.setVisibility(View.VISIBLE);
        }
        if (goldenMelodyRoomAct_s_subTitleSpace != null) {
            goldenMelodyRoomAct_s_subTitleSpace.setVisibility(View.VISIBLE);
        }

        if (goldenMelodyRoomAct_ll_changeStyle != null) {
            goldenMelodyRoomAct_ll_changeStyle.setVisibility(View.VISIBLE);
            goldenMelodyRoomAct_ll_changeStyle.setClickable(true);
        }
        if (goldenMelodyRoomAct_s_changeStyleSpace != null) {
            goldenMelodyRoomAct_s_changeStyleSpace.setVisibility(View.VISIBLE);
        }

        // update view alpha
        if (mMembers != null && mMembers[0] != null) {
            mMembers[0].setAlpha(1.0f);
        }
    }

    @Override
    public void onReceivedShowCopyTextPopupInstructions(MemberChatMessage message, View view, boolean isSelfMessage) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedShowCopyTextPopupInstructions(message, view, isSelfMessage);
        }
    }

    @Override
    public void onReceivedPrivateChatUnreadCountChanged(long systemCount, long noticeCount, long followCount, long systemGroupCount, long teamGroupCount, long privateUnReadMsg, long groupAtMePrivateCount) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedPrivateChatStatusChanged(systemCount, noticeCount, followCount, systemGroupCount, teamGroupCount, privateUnReadMsg, groupAtMePrivateCount);
        }
        if (goldenMelodyRoomAct_rlv_privateChatRemind != null) {
            // The number badge counts system, follow, system-group, team-group and private unread
            // messages; notice and group-at-me counts do not add to the number. Example: 120
            // follow messages give chatCount 120, shown as "99" with the small number style.
            long chatCount = systemCount + followCount + systemGroupCount + teamGroupCount + privateUnReadMsg;
            // Notices alone make hasUnread true while chatCount stays 0, so the badge appears as a
            // plain dot instead of a number.
            boolean hasUnread = chatCount + noticeCount > 0;

            String badgeText = String.valueOf(chatCount > 99 ? 99 : chatCount);
            int visibility = hasUnread ? View.VISIBLE : View.GONE;
            RemindLampView.RemindLampEnum type = chatCount > 0 ? RemindLampView.RemindLampEnum.NUMBER_SMALL : RemindLampView.RemindLampEnum.DOT;
            if (goldenMelodyRoomAct_rlv_privateChatRemind != null) {
                if (hasUnread) {
                    goldenMelodyRoomAct_rlv_privateChatRemind.setRemindLampType(type);
                    if (hasUnread) {
                        goldenMelodyRoomAct_rlv_privateChatRemind.setText(badgeText);
                    }
                } else {
                    // With no counted or notice unreads, a non-zero group-at-me count still forces
                    // a visible dot; with everything at zero the badge is hidden.
                    if (groupAtMePrivateCount != 0) {
                        visibility = View.VISIBLE;
                        goldenMelodyRoomAct_rlv_privateChatRemind.setRemindLampType(RemindLampView.RemindLampEnum.DOT);
                    }
                }
                goldenMelodyRoomAct_rlv_privateChatRemind.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onReceivedChatFirstAtMeIndexChanged(int firstAtMeIndex) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedChatFirstAtMeIndexChanged(firstAtMeIndex);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceed() {
        releaseAllAnimators();
        if (goldenMelodyRoomAct_tv_matchTimeCountDown != null)
            goldenMelodyRoomAct_tv_matchTimeCountDown.setText("");

        if (goldenMelodyRoomAct_fl_preparingStartHint != null) {
            goldenMelodyRoomAct_fl_preparingStartHint.setVisibility(View.VISIBLE);
        }

        if (goldenMelodyRoomAct_tv_preparingStartHint != null) {
            // The scale pivot must be the view centre, which needs a measured size. If the view
            // has not been laid out yet, the animation is started from the first layout change,
            // and the listener removes itself so it runs only once.
            if (ViewCompat.isLaidOut(goldenMelodyRoomAct_tv_preparingStartHint)) {
                // width >> 1 is half the width in whole pixels; a 241 px wide hint gets pivot 120.
                goldenMelodyRoomAct_tv_preparingStartHint.setPivotX(goldenMelodyRoomAct_tv_preparingStartHint.getWidth() >> 1);
                goldenMelodyRoomAct_tv_preparingStartHint.setPivotY(goldenMelodyRoomAct_tv_preparingStartHint.getHeight() >> 1);
                mGamePreparingStartAnimator = generateScaleAnimator(goldenMelodyRoomAct_tv_preparingStartHint, 500);
                // The release listener clears mGamePreparingStartAnimator when the animation ends,
                // so a finished animator is not held or ended again later.
                mGamePreparingStartAnimator.addListener(mAnimatorReleaseListener);
                mGamePreparingStartAnimator.start();
            } else {
                goldenMelodyRoomAct_tv_preparingStartHint.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The field is checked instead of v because releaseAllViews may have
                        // nulled the field before layout happened; in that case nothing is
                        // animated.
                        if (goldenMelodyRoomAct_tv_preparingStartHint != null) {
                            goldenMelodyRoomAct_tv_preparingStartHint.removeOnLayoutChangeListener(this);
                            goldenMelodyRoomAct_tv_preparingStartHint.setPivotX(goldenMelodyRoomAct_tv_preparingStartHint.getWidth() >> 1);
                            goldenMelodyRoomAct_tv_preparingStartHint.setPivotY(goldenMelodyRoomAct_tv_preparingStartHint.getHeight() >> 1);
                            mGamePreparingStartAnimator = generateScaleAnimator(goldenMelodyRoomAct_tv_preparingStartHint, 500);
                            mGamePreparingStartAnimator.addListener(mAnimatorReleaseListener);
                            mGamePreparingStartAnimator.start();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(int res) {
        if (goldenMelodyRoomAct_tv_preparingStartHint != null) {
            goldenMelodyRoomAct_tv_preparingStartHint.setText(res);
        }
    }

    @Override
    public void onReceivedLoadingResourceUsers(BaseUserEntity self, ArrayList<BaseUserEntity> otherUsers) {
        mResourceLoadingHolders = new SparseArray<>();
        if (rows.length > 0) {
            int nextHolder = 0;
            mSelfHolder = new GoldenMelodyRoomResourceLoadingMemberHolder(rows[0]);
            // The current user's nickname is drawn in the orange colour to set it apart from the
            // other loaders.
            mSelfHolder.setNicknameColor(ContextCompat.getColor(this, R.color.main_orange));
            mSelfHolder.setUser(self);
            rows[0].addView(mSelfHolder.getRoot());
            GoldenMelodyRoomResourceLoadingMemberHolder other = new GoldenMelodyRoomResourceLoadingMemberHolder(rows[0]);
            rows[0].addView(other.getRoot());
            int otherUserCount = otherUsers == null ? 0 : otherUsers.size();
            if (otherUserCount > 0) {
                BaseUserEntity userEntity = otherUsers.get(0);
                other.setUser(userEntity);
                // Only cells that got a user are registered by id; progress for an unregistered id
                // is ignored in onReceivedOtherResourceProgressUpdated. A repeated id keeps only
                // its last cell.
                mResourceLoadingHolders.put(userEntity.getUserId(), other);
                nextHolder++;
            }
            for (int i = 1; i < rows.length; i++) {
                GoldenMelodyRoomResourceLoadingMemberHolder first = new GoldenMelodyRoomResourceLoadingMemberHolder(rows[i]);
                GoldenMelodyRoomResourceLoadingMemberHolder second = new GoldenMelodyRoomResourceLoadingMemberHolder(rows[i]);
                rows[i].addView(first.getRoot());
                rows[i].addView(second.getRoot());
                if (nextHolder < otherUserCount) {
                    BaseUserEntity userEntity = otherUsers.get(nextHolder);
                    first.setUser(userEntity);
                    mResourceLoadingHolders.put(userEntity.getUserId(), first);
                    nextHolder++;
                }
                if (nextHolder < otherUserCount) {
                    BaseUserEntity userEntity = otherUsers.get(nextHolder);
                    second.setUser(userEntity);
                    mResourceLoadingHolders.put(userEntity.getUserId(), second);
                    nextHolder++;
                }
            }
        }
    }

    @Override
    public void onReceivedSelfResourceProgressUpdated(int progress, int max) {
        if (mSelfHolder != null) {
            mSelfHolder.updateProgressAndMax(progress, max);
        }
    }

    @Override
    public void onReceivedOtherResourceProgressUpdated(int userId, int progress, int max) {
        if (mResourceLoadingHolders != null) {
            GoldenMelodyRoomResourceLoadingMemberHolder holder = mResourceLoadingHolders.get(userId);
            if (holder != null) {
                holder.updateProgressAndMax(progress, max);
            }
        }
    }

    @Override
    public void onReceivedInviteUserPermissionChanged(boolean permitted) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedInviteUserPermissionChanged(permitted);
        }
    }

    @Override
    public void onReceivedSwitch2GameNextRoundPreparingStatus(long remainTime, boolean isFullHouse) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2GameNextRoundPreparingStatus(remainTime, isFullHouse);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(long time) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(time);
        }
    }

    @Override
    public void onReceivedSwitch2GameStartedStatus(String songName, String singerName, long startTimeDiff) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2GameStartedStatus(songName, singerName, startTimeDiff);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(long remainTime) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedUpdateGameStartedTimeCountDown(remainTime);
        }
    }

    @Override
    public void onReceivedSwitch2ReadyGuideSingStatus() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2GuideSingPreparingStatus();
        }
    }

    @Override
    public void onReceivedSwitch2GuideSingStatus(String songName, String singerName, NewLyricInfo lyricInfo, int sequence, int lyricNum, int lyricNumTotal, long allTime, long surplusTime, int msgId) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2GuideSingStatus(songName, singerName, lyricInfo, sequence, lyricNum, lyricNumTotal, allTime, surplusTime, msgId);
        }
    }

    @Override
    public void onReceivedDelayedGuideLyrics(NewLyricInfo lyricInfo, int lyricIndex) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedDelayedGuideLyrics(lyricInfo, lyricIndex);
        }
    }

    @Override
    public void onReceivedSwitch2SelfSingStatus(GoldenMelodyGrabUserEntity user, String songName, String singerName, NewLyricInfo lyricInfo, MidiNote[] midiInfo, int sequence, int lyricNumSing, boolean nowLeft, boolean nowRight, long surplusTime, int msgId) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2SelfSingStatus(user, songName, singerName, lyricInfo, midiInfo, sequence, lyricNumSing, nowLeft, nowRight, surplusTime, msgId);
        }
    }

    @Override
    public void onReceivedSwitch2OtherSingStatus(GoldenMelodyGrabUserEntity user, SimpleMedalWallEntity medalWallEntity, boolean inRoom, String songName, String teamAName, String[] teamBNames, String singerName, String descriptions, NewLyricInfo lyricInfo, int sequence, int lyricNumSing, long surplusTime, int msgId) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2OtherSingStatus(user, medalWallEntity, inRoom, songName, teamAName, teamBNames, singerName, descriptions, lyricInfo, sequence, lyricNumSing, surplusTime, msgId);
        }
    }

    @Override
    public void onReceivedDelayedOtherSingLyrics(NewLyricInfo lyricInfo) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedDelayedOtherSingLyrics(lyricInfo);
        }
    }

    @Override
    public void onReceivedSwitch2NoneGrabStatus() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2NoneGrabStatus();
        }
    }

    @Override
    public void onReceivedSwitch2SelfGrabSucceedStatus() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2SelfGrabSucceedStatus();
        }
    }

    @Override
    public void onReceivedSwitch2SelfGrabFailedStatus() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2SelfGrabFailedStatus();
        }
    }

    @Override
    public void onReceivedSwitch2OtherGrabSucceedStatus(GoldenMelodyGrabUserEntity user) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2OtherGrabSucceedStatus(user);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] availableUserIds, int[] tryUserIds) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedGoldenMelodyGrabCampaignTryGrabUsers(availableUserIds, tryUserIds);
        }
    }

    @Override
    public void onReceivedSwitch2ScoreWaitingStatus(long waitingTime) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2ScoreWaitingStatus(waitingTime);
        }
    }

    @Override
    public void onReceivedSwitch2ScoreReviewFailedStatus(BaseUserEntity singer, SimpleMedalWallEntity medalWallEntity, int msgId) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2ScoreReviewFailedStatus(singer, medalWallEntity, msgId);
        }
    }

    @Override
    public void onReceivedSwitch2ScoreDisplaySucceedStatus(BaseUserEntity user, SimpleMedalWallEntity medalWallEntity, int score, int ranking) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2ScoreDisplaySucceedStatus(user, medalWallEntity, score, ranking);
        }
    }

    @Override
    public void onReceivedSwitch2ScoreDisplayFailedStatus(BaseUserEntity singer, SimpleMedalWallEntity medalWallEntity, int score, int ranking, boolean nowLeft, String teamName) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2ScoreDisplayFailedStatus(singer, medalWallEntity, score, ranking, nowLeft, teamName);
        }
    }

    @Override
    public void onReceivedSwitch2ScoreDisplayOuttedStatus(BaseUserEntity singer, SimpleMedalWallEntity medalWallEntity, int score, int ranking, boolean nowLeft, String teamName) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2ScoreDisplayOuttedStatus(singer, medalWallEntity, score, ranking, nowLeft, teamName);
        }
    }

    @Override
    public void onReceivedSwitch2GameFinishedStatus() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2GameFinishedStatus();
        }
    }

    @Override
    public void onReceivedSwitch2SingGoStatus() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSwitch2SingGoStatus();
        }
    }

    @Override
    public void onReceivedSelfRemainGrabTimesChanged(int remainGrabTimes) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSelfRemainGrabTimesChanged(remainGrabTimes);
        }
    }

    @Override
    public void onReceivedSelfPassedTimesChanged(int passedTimes) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSelfPassedTimesChanged(passedTimes);
        }
    }

    @Override
    public void onReceivedSelfAvatarChanged(String selfAvatarUrl) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSelfAvatarChanged(selfAvatarUrl);
        }
    }

    @Override
    public void onReceivedGuideSingProgressUpdated(long surplusTime, long allTime) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedGuideSingProgressUpdated(surplusTime, allTime);
        }
    }

    @Override
    public void onReceivedGrabMicTimeUpdated(long timeUpdated) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedGrabMicTimeUpdated(timeUpdated);
        }
    }

    @Override
    public boolean onReceivedGrabMicTimeReached(boolean nowLeft) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedGrabMicTimeReached(nowLeft);
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedShowDiceAnimInstruction() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedShowDiceAnimInstruction();
        }
    }

    @Override
    public boolean onReceivedShowGrabButtonBurnAnimInstruction() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedShowGrabButtonBurnAnimInstruction();
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedRemoveMicTimeReached() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedRemoveMicTimeReached();
        }
    }

    @Override
    public void onReceivedHeadsetStatusChanged(boolean plugIn, boolean wireHeadset, boolean bluetoothHeadset) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedHeadsetStatusChanged(plugIn, wireHeadset, bluetoothHeadset);
        }
    }

    @Override
    public void onReceivedShowNoneRemainGrabTimesInstructions() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedShowNoneRemainGrabTimesInstructions();
        }
    }

    @Override
    public void onReceivedSelfSingProgressUpdated(int currentProgress, int progressMax) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSelfSingProgressUpdated(currentProgress, progressMax);
        }
    }

    @Override
    public void onReceivedSelfSingScoreUpdated(float allScore, float pitchScore, float rhythmScore, int level) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSelfSingScoreUpdated(allScore, pitchScore, rhythmScore, level);
        }
    }

    @Override
    public void onReceivedOtherSingProgressUpdated(int currentProgress, int progressMax) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedOtherSingProgressUpdated(currentProgress, progressMax);
        }
    }

    @Override
    public void onReceivedShowInputPasswordDialogInstructions(String titleText, final HintAction2<String> onConfirmAction) {
        // Opens a new password dialog only when none is showing, with an empty initial text and
        // the confirm action passed through. If one is already open, the title text is shown as a
        // toast instead, so the prompt is never duplicated.
        if (!EditPasswordDialog.isShowing(this)) {
            DialogHint.make(EditPasswordDialog.make(2, this, "", onConfirmAction)).show();
        } else {
            onReceivedToastNotify(titleText);
        }
    }

    @Override
    public void onReceivedSongNumChanged(int songNum) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedSongNumChanged(songNum);
        }
    }

    @Override
    public void onReceivedAccompanyCollectStatusChanged(int accompanyCollectStatus) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedAccompanyCollectStatusChanged(accompanyCollectStatus);
        }
    }

    @Override
    public void onReceivedRemoveAllViewsInstructions() {
        releaseAllViews();
    }

    @Override
    public void onReceivedShowReportComplain(final MemberChatMessage message, int complainId, MultiLanguageString language) {
        View contentView = getContentView();
        if (contentView instanceof ViewGroup) {
            mReportComplainDialog = DialogHint.make(new GoldenMelodyReportDialog((ViewGroup) contentView, this, message.getSender(), complainId, language,
                    new HintAction() {

                        @Override
                        public void onAction() {
                            mPresenter.surelyComplainMessage(message);
                            if (mReportComplainDialog != null) {
                                mReportComplainDialog.dismiss();
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }));
            mReportComplainDialog.show();
        }
    }

    @Override
    public void onReceivedShowReportComplainVoteSecondarily(final int complainId, final int messageId, int chatId, MultiLanguageString message, BaseUserEntity user) {
        View contentView = getContentView();
        if (contentView instanceof ViewGroup) {
            mReportFavorComplainDialog = DialogHint.make(new GoldenMelodyReportDialog((ViewGroup) contentView, this, user, chatId, message,
                    new HintAction() {

                        @Override
                        public void onAction() {
                            mPresenter.favorComplain(complainId);
                            if (mReportFavorComplainDialog != null) {
                                mReportFavorComplainDialog.dismiss();
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }));
            mReportFavorComplainDialog.show();
        }
    }

    @Override
    public void onReceivedGiftsUpdated(List<ImagePresentEntity> gifts, ImagePresentEntity random) {
        if (mMainHolder != null)
            mMainHolder.onReceivedGiftsUpdated(gifts, random);
    }

    @Override
    public void onReceivedPreSentGiftUpdated(ImagePresentEntity sentGiftEntity) {
        if (mMainHolder != null)
            mMainHolder.onReceivedPreSentGiftUpdated(sentGiftEntity);
    }

    @Override
    public void onReceivedAutoSendGiftSpeedStatusChanged(boolean canSpeedUp, boolean canSpeedDown) {
        if (mMainHolder != null)
            mMainHolder.onReceivedAutoSendGiftSpeedStatusChanged(canSpeedUp, canSpeedDown);
    }

    @Override
    public void onReceivedAutoSendGiftInserted(int position, ImagePresentEntity giftEntity, int currentCount) {
        if (mMainHolder != null)
            mMainHolder.onReceivedAutoSendGiftInserted(position, giftEntity, currentCount);
    }

    @Override
    public void onReceivedAutoSendGiftUpdated(int position, int newCount) {
        if (mMainHolder != null)
            mMainHolder.onReceivedAutoSendGiftUpdated(position, newCount);
    }

    @Override
    public void onReceivedAutoSendGiftCompleted(int position) {
        if (mMainHolder != null)
            mMainHolder.onReceivedAutoSendGiftCompleted(position);
    }

    @Override
    public void onReceivedAutoSendGiftRemoved(int position) {
        if (mMainHolder != null)
            mMainHolder.onReceivedAutoSendGiftRemoved(position);
    }

    @Override
    public void onReceivedAutoSendGiftCleared() {
        if (mMainHolder != null)
            mMainHolder.onReceivedAutoSendGiftCleared();
    }

    @Override
    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean needUpdateVisibility, int position, long remain) {
        if (mMainHolder != null)
            mMainHolder.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(needUpdateVisibility, position, remain);
    }

    @Override
    public void onReceivedInsertGiftAnimTrack(int trackIndex, BaseUserEntity trigger, String pngFilePath, int giftId, int trackInsertTimes, int pageTotalBatter) {
        if (mMainHolder != null)
            mMainHolder.onReceivedInsertGiftAnimTrack(trackIndex, trigger, pngFilePath, giftId, trackInsertTimes, pageTotalBatter);
    }

    @Override
    public void onReceivedUpdateGiftAnimTrack(int trackIndex, int giftId, int trackInsertTimes, int pageTotalBatter) {
        if (mMainHolder != null)
            mMainHolder.onReceivedUpdateGiftAnimTrack(trackIndex, giftId, trackInsertTimes, pageTotalBatter);
    }

    @Override
    public void onReceivedReplaceGiftAnimTrack(int trackIndex, BaseUserEntity trigger, String pngFilePath, int giftId, int trackInsertTimes, int batter) {
        if (mMainHolder != null)
            mMainHolder.onReceivedReplaceGiftAnimTrack(trackIndex, trigger, pngFilePath, giftId, trackInsertTimes, batter);
    }

    @Override
    public void onReceivedDeleteGiftAnimTrack(int trackIndex) {
        if (mMainHolder != null)
            mMainHolder.onReceivedDeleteGiftAnimTrack(trackIndex);
    }

    @Override
    public void onReceivedDisplaySendGiftDialogInstructions(GoldenMelodyGrabUserEntity user, long surplusTime) {
        if (mMainHolder != null)
            mMainHolder.onReceivedDisplaySendGiftDialogInstructions(user, surplusTime);
    }

    @Override
    public void onReceivedDismissSendGiftDialogInstructions() {
        if (mMainHolder != null)
            mMainHolder.onReceivedDismissSendGiftDialogInstructions();
    }

    @Override
    public void onReceivedUserKBeanNumChanged(long kBeanNum) {
        if (mMainHolder != null)
            mMainHolder.onReceivedUserKBeanNumChanged(kBeanNum);
    }

    @Override
    public void onRechargeClicked() {
        mPresenter.openKBeanRecharge(true);
    }

    @Override
    public void onSendGiftClicked(ImagePresentEntity presentEntity) {
        mPresenter.sendGift(presentEntity);
    }

    @Override
    public void onAutoSendGiftClicked(int times, int giftId) {
        mPresenter.autoSendGift(giftId, times);
    }

    @Override
    public void onResendGiftClicked(int giftId) {
        mPresenter.resendGift(giftId);
    }

    @Override
    public void onStopAutoSendGiftClicked(int position) {
        mPresenter.stopAutoSendGift(position);
    }

    @Override
    public void onAutoSendSpeedDownClicked(int position) {
        mPresenter.autoSendGiftIntervalUp();
    }

    @Override
    public void onAutoSendSpeedUpClicked(int position) {
        mPresenter.autoSendGiftIntervalDown();
    }

    private void dismissFastPhraseDialog() {
        // Only a dialog that is still showing is dismissed and forgotten; a stored but already
        // hidden dialog keeps its reference.
        if (mFastPhraseDialog != null && mFastPhraseDialog.isShowing()) {
            mFastPhraseDialog.dismiss();
            mFastPhraseDialog = null;
        }
    }

    @Override
    public void onGoldenMelodyGrabRoomFastPhrasesDialogDismissed() {
        if (goldenMelodyRoomAct_iv_quickPhrase != null)
            goldenMelodyRoomAct_iv_quickPhrase.setRotation(0);
    }

    @Override
    public void onAtMeClicked() {
        mPresenter.clearAtMeIndexes();
    }

    @Override
    public void onCollectClicked() {
        mPresenter.collectAccompany();
    }

    @Override
    public void onCopyTextClicked(final MemberChatMessage message) {
        mPresenter.copyText(message);
    }

    @Override
    public void onResendChatMessageClicked(AbsRoomChatMessage message) {
        mPresenter.resendMessage(message);
    }

    @Override
    public void onMessageAvatarClicked(AbsRoomChatMessage message) {
        if (message == null) {
            return;
        }
        if (message.getSenderType() == 2 || message.getSenderType() == 4) {
            BaseUserEntity sender = message.getSender();
            if (sender != null && IMConstant.hasNaturalUserId(sender.getUserId())) {
                mPresenter.showUserPanel(sender);
            }
        }
    }

    @Override
    public void onMessageAvatarLongClicked(AbsRoomChatMessage message) {
        if (message == null) {
            return;
        }
        if (message.getSenderType() == 2 || message.getSenderType() == 4) {
            BaseUserEntity sender = message.getSender();
            if (sender != null && IMConstant.hasNaturalUserId(sender.getUserId())) {
                mPresenter.atUser(sender);
            }
        }
    }

    @Override
    public void onMessageLongClicked(final AbsRoomChatMessage message, final View view) {
        mPresenter.processMessageLongClicked(message, view);
    }

    @Override
    public void onMainPageBackClicked() {
        mPresenter.handleBackPressed(false);
    }

    @Override
    public void onViewCreated(GoldenMelodyRoomMainHolder mainHolder) {
        mMainHolder = mainHolder;
        if (!isMainFragmentCreated) {
            isMainFragmentCreated = true;
            mPresenter.onIViewMainHolderCreated();
        }
    }

    @Override
    public void onViewDestroyed(GoldenMelodyRoomMainHolder mainHolder) {
        mainHolder.release();
        if (mMainHolder == mainHolder) {
            mMainHolder = null;
        }
    }

    @Override
    public void onBarragePrepared(int trackCount, IBarrageControl barrageControl) {
        mPresenter.onBarragePrepared(trackCount, barrageControl);
    }

    @Override
    public void onMainPageInputAreaClicked(int whereFrom) {
        mPresenter.showMessageEdit(true, true, whereFrom);
    }

    @Override
    public void onShareRoomClicked() {
        mPresenter.shareRoom();
    }

    @Override
    public void onMemberAvatarClicked(BaseUserEntity user) {
        mPresenter.showUserPanel(user);
    }

    @Override
    public void onMoreMembersClicked() {
        mPresenter.showRoomMembers();
    }

    @Override
    public void onPrivateChatClicked() {
        mPresenter.privateChat();
    }

    @Override
    public void onGrabMicClicked() {
        mPresenter.grabMic();
    }

    @Override
    public void onRemoveMicClicked() {
        mPresenter.removeGoldenMelodySingMic();
    }

    @Override
    public void onToggleLoopbackClicked() {
        mPresenter.toggleLoopback();
    }

    @Override
    public void onFollowClicked(BaseUserEntity followed) {
        mPresenter.followUser(followed, FollowConfig.FollowSource.GRAB_ROOM_FOLLOW);
    }

    @Override
    public void onMoreUserInformationClicked(BaseUserEntity user) {
        mPresenter.showUserMoreInformation(user);
    }

    @Override
    public void onInviteUserClicked() {
        mPresenter.showAllInviteFlavours();
    }

    @Override
    public void onCampaignHelperClicked() {
        DialogHint.make(new GrabSingHelperDialog(this)).show();
    }

    @Override
    public void onFastPhraseClicked(String phraseMessage) {
        mPresenter.sendFastPhrase(phraseMessage);
    }

    @Override
    public void onComplainMessageClicked(MemberChatMessage message) {
        mPresenter.prepareComplainMessage(message);
    }

    @Override
    public void onShowPreRoundRankClicked() {
        mPresenter.showPreRoundRank();
    }

    @Override
    public void onSendGiftsAreaShown() {
        mPresenter.requestGiftsList(true);
    }

    @Override
    public void onCloseFloatWindow() {
        mPresenter.onCloseFloatWindow();
    }

    @Override
    public void onReceivedDismissFloatWindow(boolean isShowMusicFloatwindow) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedDismissFloatWindow(isShowMusicFloatwindow);
        }
    }

    @Override
    public void onReceivedDismissFloatWindow() {
        if (mMainHolder != null) {
            mMainHolder.onReceivedDismissFloatWindow(true);
        }
    }

    @Override
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] entities) {
        if (mMainHolder != null) {
            mMainHolder.onReceivedShowFloatWindow(entities);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabPublicChanged(boolean isPublic) {
        if (goldenMelodyRoomAct_ll_publicIcon != null) {
            if (isPublic) {
                // 金唱王公开
                goldenMelodyRoomAct_ll_publicIcon.setImageResource(R.drawable.grab_publicroom_icn_selected_36);
            } else {
                // 金唱王不公开
                goldenMelodyRoomAct_ll_publicIcon.setImageResource(R.drawable.grab_publicroom_icn_unselected_36);
            }
        }
    }

    /**
     * Wires click handlers for the mode being bound, using one listener object per mode that
     * dispatches by view id. It runs only from onContentChanged, after the same mode's widgets
     * were looked up, and dereferences them without null checks.
     */
    private void addListeners() {
        switch (mPreparingMode) {
            case 1: // select mode
                SelectModeClickListener smcl = new SelectModeClickListener();
                goldenMelodyRoomAct_fl_back.setOnClickListener(smcl);
                goldenMelodyRoomAct_btv_randomMatching.setOnClickListener(smcl);
                goldenMelodyRoomAct_btv_teamFight.setOnClickListener(smcl);
                break;
            case 6:
            case 2: // random match
                RandomMatchClickListener rmcl = new RandomMatchClickListener();
                goldenMelodyRoomAct_fl_back.setOnClickListener(rmcl);
                goldenMelodyRoomAct_tv_goTeamFight.setOnClickListener(rmcl);
                break;
            case 3: // team fight
                TeamFightClickListener tfcl = new TeamFightClickListener();
                goldenMelodyRoomAct_fl_back.setOnClickListener(tfcl);
                goldenMelodyRoomAct_ll_changeStyle.setOnClickListener(tfcl);
                // 公开后台金唱王操作
                if (mPresenter.hasProvideCurrentGoldenMelodyRoomRole()) {
                    goldenMelodyRoomAct_ll_public.setOnClickListener(tfcl);
                }
                goldenMelodyRoomAct_fl_inputArea.setOnClickListener(tfcl);
                goldenMelodyRoomAct_fl_quickPhrase.setOnClickListener(tfcl);
                goldenMelodyRoomAct_iv_share.setOnClickListener(tfcl);
                goldenMelodyRoomAct_iv_privateChat.setOnClickListener(tfcl);
                goldenMelodyRoomAct_iv_inviteByParty.setOnClickListener(tfcl);
                goldenMelodyRoomAct_iv_moreInviteFlavours.setOnClickListener(tfcl);
                goldenMelodyRoomAct_tv_goMatch.setOnClickListener(tfcl);
                goldenMelodyRoomAct_tv_start.setOnClickListener(tfcl);
                // One shared listener serves all six member slots; a slot with no user reports a
                // null user, which is ignored rather than opening an empty panel.
                GoldenMelodyRoomMemberAvatarHolder60dp.AvatarClickListener avatarClickListener = new GoldenMelodyRoomMemberAvatarHolder60dp.AvatarClickListener() {

                    @Override
                    public void onAvatarClicked(BaseUserEntity user) {
                        if (user != null) {
                            mPresenter.showUserPanel(user);
                        }
                    }

                    @Override
                    public void onInviteClicked() {
                        mPresenter.showAllInviteFlavours();
                    }

                    @Override
                    public void onMoreMembersClicked() {
                        mPresenter.showRoomMembers();
                    }
                };
                for (GoldenMelodyRoomMemberAvatarHolder60dp holder60dp : mMembers) {
                    holder60dp.setAvatarClickListener(avatarClickListener);
                }
                // Every share icon shares this listener and identifies its share type through the
                // tag set when the icon was created; a view without a ShareType tag is ignored.
                OnBaseClickListener inviteFlavourIconClickListener = new OnBaseClickListener() {

                    @Override
                    public void onBaseClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof OtherConfig.ShareType) {
                            mPresenter.inviteFriendsToTeamFightWithFlavours(((OtherConfig.ShareType) tag));
                        }
                    }
                };
                for (ImageView inviteFlavour : mInviteFlavours) {
                    inviteFlavour.setOnClickListener(inviteFlavourIconClickListener);
                }
                break;
            default:
                break;
        }
    }

    private void releaseViewClickListenerAndBitmapBackground(View view) {
        // Detaches only the click listener; a null view is skipped, so it can be called for
        // widgets the current mode never bound.
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    private void releaseAllViews() {
        // Clears every layout reference so callbacks after a switch hit the null checks instead of
        // detached views. Animators are stopped first, while the views they target are still
        // referenced.
        releaseAllAnimators();

        goldenMelodyRoomAct_fl_back = null;

        releaseViewClickListenerAndBitmapBackground(goldenMelodyRoomAct_btv_randomMatching);
        goldenMelodyRoomAct_btv_randomMatching = null;

        releaseViewClickListenerAndBitmapBackground(goldenMelodyRoomAct_btv_teamFight);
        goldenMelodyRoomAct_btv_teamFight = null;

        mGamePreparingStartAnimator = null;
        goldenMelodyRoomAct_tv_matchTimeCountDown = null;
        goldenMelodyRoomAct_rl_usersLine = null;
        goldenMelodyRoomAct_tv_matchTimeoutHint = null;

        releaseViewClickListenerAndBitmapBackground(goldenMelodyRoomAct_tv_goTeamFight);
        goldenMelodyRoomAct_tv_goTeamFight = null;

        mUsers = null;

        // The matching animation is cleared before the reference is dropped, so a looping
        // animation does not keep running on a detached view.
        if (goldenMelodyRoomAct_ahdav_matchingAnimation != null) {
            goldenMelodyRoomAct_ahdav_matchingAnimation.clear();
        }
        goldenMelodyRoomAct_ahdav_matchingAnimation = null;

        goldenMelodyRoomAct_s_subTitleSpace = null;
        goldenMelodyRoomAct_s_changeStyleSpace = null;
        goldenMelodyRoomAct_s_roomDismissTimeCountdownTopSpace = null;

        goldenMelodyRoomAct_ll_changeStyle = null;
        goldenMelodyRoomAct_ll_public = null;
        goldenMelodyRoomAct_ll_publicIcon = null;
        goldenMelodyRoomAct_iv_changeStyle = null;
        goldenMelodyRoomAct_tv_changeStyle = null;

        releaseViewClickListenerAndBitmapBackground(goldenMelodyRoomAct_tv_start);
        goldenMelodyRoomAct_tv_start = null;

        releaseViewClickListenerAndBitmapBackground(goldenMelodyRoomAct_tv_goMatch);
        goldenMelodyRoomAct_tv_goMatch = null;

        goldenMelodyRoomAct_iv_quickPhrase = null;
        goldenMelodyRoomAct_ll_membersLine1 = null;
        goldenMelodyRoomAct_ll_membersLine2 = null;
        goldenMelodyRoomAct_ll_inviteMemberFlavour = null;
        goldenMelodyRoomAct_ll_ownerButtons = null;
        goldenMelodyRoomAct_fl_inputArea = null;
        goldenMelodyRoomAct_fl_quickPhrase = null;

        goldenMelodyRoomAct_iv_share = null;
        goldenMelodyRoomAct_iv_privateChat = null;
        goldenMelodyRoomAct_rlv_privateChatRemind = null;
        goldenMelodyRoomAct_iv_inviteByParty = null;
        goldenMelodyRoomAct_iv_moreInviteFlavours = null;

        mMembers = null;
        mInviteFlavours = null;

        // The pending layout listener is removed so it cannot build a barrage on a container that
        // is no longer used.
        CommonUtils.removeGlobalOnLayoutListener(goldenMelodyRoomAct_fl_barrageContainer, mBarrageGlobalLayoutListener);
        goldenMelodyRoomAct_fl_barrageContainer = null;
        if (mBarrageController != null) {
            // The controller is copied into a final local because the field is nulled right after
            // posting; the background task releases that copy off the main thread.
            final DanmuViewControl controller = mBarrageController;
            new Task(-1, new ITaskHandler() {

                @Override
                public void handler(Task task, int what, Object[] params) {
                    controller.release();
                }
            }).postToBackground();

            mBarrageController = null;
        }

        mSelfHolder = null;
        mResourceLoadingHolders = null;
        if (goldenMelodyRoomAct_tr_loadResourceTable != null) {
            goldenMelodyRoomAct_tr_loadResourceTable.removeAllViews();
        }
        goldenMelodyRoomAct_tr_loadResourceTable = null;
        rows = null;

        mResourceLoadingHolders = null;

        // Resetting the flag lets the next campaign binding notify the presenter again through
        // onViewCreated. mMainHolder itself is not cleared here; that is left to onViewDestroyed.
        isMainFragmentCreated = false;
        goldenMelodyRoomAct_fl_container = null;
    }

    /**
     * Removes itself and every other listener once an animation ends, and clears
     * mGamePreparingStartAnimator only when that is the animation that ended, so an unrelated
     * animator's end cannot clear a newer one.
     */
    private final Animator.AnimatorListener mAnimatorReleaseListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation != null) {
                animation.removeAllListeners();
                if (animation == mGamePreparingStartAnimator) {
                    mGamePreparingStartAnimator = null;
                }
            }
        }
    };

    private void releaseAllAnimators() {
        // Listeners are removed before end(), so ending here does not fire the release listener;
        // the field is cleared directly instead.
        if (mGamePreparingStartAnimator != null) {
            mGamePreparingStartAnimator.removeAllListeners();
            mGamePreparingStartAnimator.end();
            mGamePreparingStartAnimator = null;
        }

        stopSingFailedReasonFadeInAnim();
        stopSingFailedReasonFadeOutAnim();
    }

    /**
     * Select-mode buttons: back goes through the presenter's back handling, and the two mode
     * buttons start random match or team fight.
     */
    private class SelectModeClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.goldenMelodyRoomAct_fl_back:
                    mPresenter.handleBackPressed(false);
                    break;
                case R.id.goldenMelodyRoomAct_btv_randomMatch:
                    mPresenter.startWithRandomMatchMode();
                    break;
                case R.id.goldenMelodyRoomAct_btv_teamFight:
                    mPresenter.startWithTeamFightMode();
                    break;
            }
        }
    }

    /**
     * Random-match buttons: back, or leaving the match to go to team fight.
     */
    private class RandomMatchClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.goldenMelodyRoomAct_fl_back:
                    mPresenter.handleBackPressed(false);
                    break;
                case R.id.goldenMelodyRoomAct_tv_goTeamFight:
                    mPresenter.changeToTeamFightMode();
                    break;
            }
        }
    }

    /**
     * Team-fight buttons. Share, private chat and the input area close the quick-phrase dialog
     * first so it does not stay open over what they open.
     */
    private class TeamFightClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.goldenMelodyRoomAct_fl_back:
                    mPresenter.handleBackPressed(false);
                    break;
                case R.id.goldenMelodyRoomAct_ll_changeStyle:
                    mPresenter.selectGoldenMelodyStyle();
                    break;
                case R.id.goldenMelodyRoomAct_ll_public:
                    mPresenter.selectGoldenMelodyChangePublic();
                    break;
                case R.id.goldenMelodyRoomAct_tv_goMatch:
                    mPresenter.changeToRandomMatchMode();
                    break;
                case R.id.goldenMelodyRoomAct_tv_start:
                    mPresenter.startGrabCampaign();
                    break;
                case R.id.goldenMelodyRoomAct_iv_share:
                    dismissFastPhraseDialog();
                    mPresenter.shareRoom();
                    break;
                case R.id.goldenMelodyRoomAct_iv_privateChat:
                    dismissFastPhraseDialog();
                    mPresenter.privateChat();
                    break;
                case R.id.goldenMelodyRoomAct_iv_inviteByParty:
                    mPresenter.inviteFriendsToTeamFightWithParty();
                    break;
                case R.id.goldenMelodyRoomAct_iv_moreInviteFlavours:
                    mPresenter.showAllInviteFlavours();
                    break;
                case R.id.goldenMelodyRoomAct_fl_quickPhrase:
                    // The quick-phrase button toggles. When no dialog is showing, the bottom bar's
                    // index in the content view is found and passed on, so the dialog is shown
                    // relative to that child, and the arrow is turned 180 degrees. If the bar is
                    // missing, -2 stays as the not-found marker and no dialog is shown.
                    if (mFastPhraseDialog != null && mFastPhraseDialog.isShowing()) {
                        mFastPhraseDialog.dismiss();
                        mFastPhraseDialog = null;
                    } else {
                        View contentView = getContentView();
                        if (contentView instanceof ViewGroup) {
                            ViewGroup container = (ViewGroup) contentView;
                            int unknownIndex = -2;
                            // the dialog is anchored at the bottom bar
                            for (int i = 0, count = container.getChildCount(); i < count; i++) {
                                View child = container.getChildAt(i);
                                if (child != null && child.getId() == R.id.goldenMelodyAct_ll_bottomBar) {
                                    unknownIndex = i;
                                    break;
                                }
                            }
                            if (unknownIndex != -2) {
                                mFastPhraseDialog = GoldenMelodyGrabRoomFastPhrasesDialog.show(container, unknownIndex, GoldenMelodyRoomActivity.this);
                                goldenMelodyRoomAct_iv_quickPhrase.setRotation(180);
                            }
                        }
                    }
                    break;
                case R.id.goldenMelodyRoomAct_fl_inputArea:
                    dismissFastPhraseDialog();
                    mPresenter.showMessageEdit(false, true, 1);
                    break;
            }
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener mBarrageGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Runs once, on the first layout after team-fight binding, and removes itself at once. The
        // track count is the container height divided by the pixel height of 40 dip, capped at 5.
        // Example: a 300 px container at density 2.5 (100 px per track) gives 3 tracks, and 700 px
        // gives 7, capped to 5. A container shorter than one track gives 0.
        @Override
        public void onGlobalLayout() {
            // The null check covers a layout pass that arrives after releaseAllViews has dropped
            // the container.
            if (goldenMelodyRoomAct_fl_barrageContainer != null) {
                CommonUtils.removeGlobalOnLayoutListener(goldenMelodyRoomAct_fl_barrageContainer, this);
                final int singleBarrageHeightDip = 40;
                final int singleBarrageHeight = DipPxConversion.dip2px(GoldenMelodyRoomActivity.this, singleBarrageHeightDip);
                int totalTrackCount = goldenMelodyRoomAct_fl_barrageContainer.getHeight() / singleBarrageHeight;
                final int maxTrackCount = 5;// 弹幕最多只有五条
                if (totalTrackCount > maxTrackCount) {
                    totalTrackCount = maxTrackCount;
                }
                DanmakuView danmakuView = new DanmakuView(GoldenMelodyRoomActivity.this);
                danmakuView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                danmakuView.enableDanmakuDrawingCache(true);
                goldenMelodyRoomAct_fl_barrageContainer.addView(danmakuView);
                final int totalTrackCountFinal = totalTrackCount;
                // The track count is copied to a final local so the prepared callback can report
                // the count the controller was actually built with.
                mBarrageController = new DanmuViewControl(danmakuView, totalTrackCountFinal, new GoldenMoldyRoomBarrageCacheStuffer(getLayoutInflater()), new IBarrageControl.PreparedCallback() {

                    @Override
                    public void onPrepared(IBarrageControl control) {
                        mPresenter.onBarragePrepared(totalTrackCountFinal, control);
                    }
                });
            }
        }
    };

    /**
     * Picks the share targets for the extra invite icons from the current language. Simplified
     * Chinese on the abroad channel gives two entries, Simplified Chinese otherwise gives three,
     * and any other language gives three other targets. The array length sets how many icons
     * onContentChanged creates.
     */
    private OtherConfig.ShareType[] getOtherInviteFlavours() {
        OtherConfig.ShareType[] result = new OtherConfig.ShareType[3];
        if (LangManager.instance().getCurrentLangType() == LangTypeEnum.CHINESE_SIMPLIFIED) {
            if (AppConfig.isAbroadChannel()) {
                result = new OtherConfig.ShareType[]{OtherConfig.ShareType.WE_CHAT, OtherConfig.ShareType.WE_CHAT_CIRCLE};
            } else {
                result[0] = OtherConfig.ShareType.WE_CHAT;
                result[1] = OtherConfig.ShareType.WE_CHAT_CIRCLE;
                result[2] = OtherConfig.ShareType.QQ;
            }
        } else {
            // LINE\faceBook\FaceBook Messenger
            result[0] = OtherConfig.ShareType.LINE;
            result[1] = OtherConfig.ShareType.FACEBOOK;
            result[2] = OtherConfig.ShareType.MESSENGER;
        }
        return result;
    }

    /**
     * Scales the target from 0 to full size on both axes over the given duration, around whatever
     * pivot is already set on the view.
     */
    private ObjectAnimator generateScaleAnimator(View target, long duration) {
        ObjectAnimator result = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("scaleX", 0, 1), PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        result.setDuration(duration);
        return result;
    }

    /**
     * Listeners are removed first so stopping raises no end callbacks. From KitKat, where
     * Animator.pause exists, the animation is paused in place; earlier versions end it instead.
     * The reference is then dropped either way.
     */
    private void stopSingFailedReasonFadeInAnim() {
        if (mSingFailedReasonFadeInAnim != null) {
            mSingFailedReasonFadeInAnim.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSingFailedReasonFadeInAnim.pause();
            } else {
                mSingFailedReasonFadeInAnim.end();
            }
            mSingFailedReasonFadeInAnim = null;
        }
    }

    /**
     * Same stop sequence as the fade-in: listeners removed, paused from KitKat or ended before it,
     * then the reference dropped.
     */
    private void stopSingFailedReasonFadeOutAnim() {
        if (mSingFailedReasonFadeOutAnim != null) {
            mSingFailedReasonFadeOutAnim.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSingFailedReasonFadeOutAnim.pause();
            } else {
                mSingFailedReasonFadeOutAnim.end();
            }
            mSingFailedReasonFadeOutAnim = null;
        }
    }
}
