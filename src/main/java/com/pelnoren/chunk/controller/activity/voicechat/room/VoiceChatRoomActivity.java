package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider;
import com.pelnoren.chunk.app.base.input.BaseSoftKeyboardInputActivity;
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.widget.BaseViewPager;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.OffsetYListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.VoiceChatRoomSoftKeyboardInputHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.VoiceChatRoomSoftKeyboardInputHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.information.VoiceChatRoomInformationHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.more.VoiceChatMoreDialog;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomMicStateRecord;
import com.pelnoren.chunk.controller.dialog.OpenTreasureBoxDialog;
import com.pelnoren.chunk.controller.dialog.OpenTreasureBoxEmptyDialog;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomBgMusicDialog;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomImDisconnectDialogFragment;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomMicApplyDialogFragment;
import com.pelnoren.chunk.controller.dialog.guess.room.GuessWordScreenRecordDialog;
import com.pelnoren.chunk.controller.dialog.guess.room.VoiceChatRoomCollectHintDialog;
import com.pelnoren.chunk.controller.dialog.room.VoiceRoomBgmAdjustDialog;
import com.pelnoren.chunk.controller.dialog.room.VoiceRoomNotDisturbDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceGuessSongGuideFollowDialog;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceGuessSongGuideFollowDialogV2;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceGuessSongGuideFollowParams;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.controller.fragment.voicechat.room.VoiceChatRoomChatFragment;
import com.pelnoren.chunk.controller.fragment.voicechat.room.VoiceChatRoomMainFragment;
import com.pelnoren.chunk.controller.fragment.voicechat.room.VoiceChatRoomSettingsFragment;
import com.pelnoren.chunk.controller.fragment.voicechat.room.main.VoiceChatRoomMainCallback;
import com.pelnoren.chunk.game.singerduel.holders.mic.SingerDuelMicrophoneSwitchPopupWindow;
import com.pelnoren.chunk.model.emotes.EmoteLoader;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The voice chat room screen: the view side of {@link VoiceChatRoomContract} that
 * {@link VoiceChatRoomPresenter} drives. Three pages side by side: settings (0), room main (1) and
 * the chat page (2). The room header, the bottom bar and the full-screen game containers belong
 * to the activity; everything inside a page is forwarded to its fragment.
 * <p>
 * The pages are added with commitNow while the activity is created, so their views (and the game
 * containers the presenter asks for) exist by the time the presenter's onIViewCreated runs.
 */
public class VoiceChatRoomActivity extends BaseSoftKeyboardInputActivity<VoiceChatRoomContract.IView, VoiceChatRoomContract.IPresenter, VoiceChatRoomContract.IModel>
        implements VoiceChatRoomContract.IView {

    public static final int SETTINGS_PAGE_POSITION = 0;
    public static final int MAIN_PAGE_POSITION = 1;
    public static final int CHAT_PAGE_POSITION = 2;

    /**
     * Opens the room with the data the enter-room request returned. The pair travels through
     * {@link VoiceChatRoomDataTransform}; the presenter takes it once and finishes the screen when
     * it is missing.
     */
    public static void open(Context context, VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config) {
        if (context == null || room == null) {
            return;
        }
        VoiceChatRoomDataTransform.buildDataTransform(room, config);
        Intent intent = new Intent(context, VoiceChatRoomActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Brings a running room back to the top. The presenter's new-intent handler reads
     * "room_clear_top": "is" == 1 scrolls to the room main page, "finishSelf" == 1 quits the room.
     */
    public static Intent buildClearTopIntent(Context context, boolean scrollToRoomMain, boolean finishSelf) {
        Intent intent = new Intent(context, VoiceChatRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("room_clear_top", "1");
        intent.putExtra("is", scrollToRoomMain ? 1 : 0);
        intent.putExtra("finishSelf", finishSelf ? 1 : 0);
        return intent;
    }

    // region fragments (set by the fragments' own presenters once their views exist)
    private VoiceChatRoomSettingsFragment voiceChatRoomSettingsFragment;
    private VoiceChatRoomMainFragment voiceChatRoomMainFragment;
    private VoiceChatRoomChatFragment voiceChatRoomChatFragment;

    public VoiceChatRoomSettingsFragment getVoiceChatRoomSettingsFragment() {
        return voiceChatRoomSettingsFragment;
    }

    public void setVoiceChatRoomSettingsFragment(VoiceChatRoomSettingsFragment fragment) {
        voiceChatRoomSettingsFragment = fragment;
        if (fragment != null) {
            fragment.setSettingsFragmentListener(mSettingsFragmentListener);
        }
    }

    public VoiceChatRoomMainFragment getVoiceChatRoomMainFragment() {
        return voiceChatRoomMainFragment;
    }

    /**
     * The presenter is told once the main page exists; it runs what waited for the page and may
     * show the page-switch guide.
     */
    public void setVoiceChatRoomMainFragment(VoiceChatRoomMainFragment fragment) {
        voiceChatRoomMainFragment = fragment;
        if (fragment != null) {
            fragment.providePresenter(mMainCallback);
            mPresenter.onVoiceChatRoomFragmentCreated();
        }
    }

    public VoiceChatRoomChatFragment getVoiceChatRoomChatFragment() {
        return voiceChatRoomChatFragment;
    }

    public void setVoiceChatRoomChatFragment(VoiceChatRoomChatFragment fragment) {
        voiceChatRoomChatFragment = fragment;
        if (fragment != null) {
            fragment.setCallback(mMainCallback);
        }
    }
    // endregion

    private FrameLayout voiceChatRoomActivity_fl_root;
    private ImageView voiceChatRoomActivity_iv_background;
    private FrameLayout voiceChatRoomActivity_fl_content;
    private FrameLayout voiceChatRoomActivity_fl_information;
    private LinearLayout voiceChatRoomActivity_ll_pageIndicator;
    private View[] mPageIndicators;
    private FrameLayout voiceChatRoomActivity_fl_mainPageTop;
    private FrameLayout voiceChatRoomActivity_fl_mainPageCenter;
    private FrameLayout voiceChatRoomActivity_fl_mainPageMongolia;
    private TextView voiceChatRoomActivity_tv_roomWillDestroy;
    private View voiceChatRoomActivity_ll_bottomBar;
    private TextView voiceChatRoomActivity_tv_chat;
    private ImageView voiceChatRoomActivity_iv_emote;
    private View voiceChatRoomActivity_fl_microphoneSwitch;
    private ImageView voiceChatRoomActivity_iv_microphoneSeat;
    private ImageView voiceChatRoomActivity_iv_microphoneSwitch;
    private TextView voiceChatRoomActivity_tv_microphoneSwitch;
    private FrameLayout voiceChatRoomActivity_fl_operateButton;
    private BaseTextView voiceChatRoomActivity_tv_operateButton;
    private ImageView voiceChatRoomActivity_iv_gift;
    private ImageView voiceChatRoomActivity_iv_more;
    private RemindLampView voiceChatRoomActivity_rlv_moreRemind;

    private ViewPager mContentPager;
    private boolean isContentPagerScrollEnabled = true;

    private VoiceChatRoomInformationHolder mInformationHolder;
    private VoiceChatRoomSoftKeyboardInputHolder mSoftKeyboardInputBarHolder;

    private ChatRoomImDisconnectDialogFragment mImDisconnectDialog;
    private ChatRoomMicApplyDialogFragment mMicApplyDialog;
    private VoiceChatMoreDialog mMoreDialog;
    private ChatRoomBgMusicDialog mBgMusicDialog;
    private SingerDuelMicrophoneSwitchPopupWindow mMicrophoneSwitchPopup;
    private DialogHint mFollowGuideDialog;
    private DialogHint mCollectHintDialog;
    private DialogHint.BizarreTypeDialog mCurrentOpenTreasureBoxDialog;

    private boolean duringShowGuide = false;
    private ValueAnimator mRoomGuideAnimator;
    private boolean hasLoadBackground = false;

    /**
     * Registered in a field initialiser, so it exists before the activity starts, as the result
     * API requires.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
        }
    });

    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    @Override
    protected VoiceChatRoomContract.IPresenter providePresenter() {
        return new VoiceChatRoomPresenter();
    }

    @Override
    protected VoiceChatRoomContract.IModel provideModel() {
        return new VoiceChatRoomModel(false);
    }

    @Override
    protected void onInitFuture() {
        setKeepScreenOn();
        configEmojiInputTypeAreaHeight(DipPxConversion.dip2px(260f));
        configQuickInputTypeAreaHeight(DipPxConversion.dip2px(250f));
    }

    /**
     * super is not called, as in the other room screens: no fragment state is saved, and the
     * presenter closes a recreated room screen anyway.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initViews() {
        supportStatusBar(false);
        setContentView(R.layout.activity_voice_chat_room);
        voiceChatRoomActivity_fl_root = findViewById(R.id.voiceChatRoomActivity_fl_root);
        voiceChatRoomActivity_iv_background = findViewById(R.id.voiceChatRoomActivity_iv_background);
        voiceChatRoomActivity_fl_content = findViewById(R.id.voiceChatRoomActivity_fl_content);
        voiceChatRoomActivity_fl_information = findViewById(R.id.voiceChatRoomActivity_fl_information);
        voiceChatRoomActivity_ll_pageIndicator = findViewById(R.id.voiceChatRoomActivity_ll_pageIndicator);
        mPageIndicators = new View[]{
                findViewById(R.id.voiceChatRoomActivity_v_pageIndicator0),
                findViewById(R.id.voiceChatRoomActivity_v_pageIndicator1),
                findViewById(R.id.voiceChatRoomActivity_v_pageIndicator2)};
        voiceChatRoomActivity_fl_mainPageTop = findViewById(R.id.voiceChatRoomActivity_fl_mainPageTop);
        voiceChatRoomActivity_fl_mainPageCenter = findViewById(R.id.voiceChatRoomActivity_fl_mainPageCenter);
        voiceChatRoomActivity_fl_mainPageMongolia = findViewById(R.id.voiceChatRoomActivity_fl_mainPageMongolia);
        voiceChatRoomActivity_tv_roomWillDestroy = findViewById(R.id.voiceChatRoomActivity_tv_roomWillDestroy);
        voiceChatRoomActivity_ll_bottomBar = findViewById(R.id.voiceChatRoomActivity_ll_bottomBar);
        voiceChatRoomActivity_tv_chat = findViewById(R.id.voiceChatRoomActivity_tv_chat);
        voiceChatRoomActivity_iv_emote = findViewById(R.id.voiceChatRoomActivity_iv_emote);
        voiceChatRoomActivity_fl_microphoneSwitch = findViewById(R.id.voiceChatRoomActivity_fl_microphoneSwitch);
        voiceChatRoomActivity_iv_microphoneSeat = findViewById(R.id.voiceChatRoomActivity_iv_microphoneSeat);
        voiceChatRoomActivity_iv_microphoneSwitch = findViewById(R.id.voiceChatRoomActivity_iv_microphoneSwitch);
        voiceChatRoomActivity_tv_microphoneSwitch = findViewById(R.id.voiceChatRoomActivity_tv_microphoneSwitch);
        voiceChatRoomActivity_fl_operateButton = findViewById(R.id.voiceChatRoomActivity_fl_operateButton);
        voiceChatRoomActivity_tv_operateButton = findViewById(R.id.voiceChatRoomActivity_tv_operateButton);
        voiceChatRoomActivity_iv_gift = findViewById(R.id.voiceChatRoomActivity_iv_gift);
        voiceChatRoomActivity_iv_more = findViewById(R.id.voiceChatRoomActivity_iv_more);
        voiceChatRoomActivity_rlv_moreRemind = findViewById(R.id.voiceChatRoomActivity_rlv_moreRemind);

        voiceChatRoomActivity_tv_chat.setOnClickListener(mClickListener);
        voiceChatRoomActivity_iv_emote.setOnClickListener(mClickListener);
        voiceChatRoomActivity_fl_microphoneSwitch.setOnClickListener(mClickListener);
        voiceChatRoomActivity_fl_operateButton.setOnClickListener(mClickListener);
        voiceChatRoomActivity_iv_gift.setOnClickListener(mClickListener);
        voiceChatRoomActivity_iv_more.setOnClickListener(mClickListener);

        // room header
        supportTitleView(voiceChatRoomActivity_fl_information, true);
        mInformationHolder = new VoiceChatRoomInformationHolder(this, voiceChatRoomActivity_fl_information, getIntent(), mInformationListener);
        mInformationHolder.attach();

        // keyboard
        mSoftKeyboardInputBarHolder = new VoiceChatRoomSoftKeyboardInputHolder(this, 50, ContextCompat.getColor(this, R.color.color_71f2f2), true, mOffsetYListener, mInputHolderListener);
        configExtInputTypeAreaHeight(DipPxConversion.dip2px(this, 120f));

        initPages();
    }

    /**
     * The three pages are plain containers owned by the pager from the start; the fragments go
     * into them at once, so they are created with the activity rather than on the first layout.
     */
    private void initPages() {
        final FrameLayout[] pages = new FrameLayout[3];
        mContentPager = new BaseViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // not during the page guide's fake drag: a finger's up there drops the velocity tracker that the drag goes on with
                return isContentPagerScrollEnabled && !isFakeDragging() && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return isContentPagerScrollEnabled && super.onTouchEvent(ev);
            }
        };
        mContentPager.setId(View.generateViewId());
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new FrameLayout(this);
            pages[i].setId(View.generateViewId());
            mContentPager.addView(pages[i], new ViewPager.LayoutParams());
        }
        mContentPager.setOffscreenPageLimit(2);
        mContentPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = pages[position];
                if (page.getParent() == null) {
                    container.addView(page);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // every page stays alive (offscreen limit 2)
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        voiceChatRoomActivity_fl_content.addView(mContentPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentPager.addOnPageChangeListener(mPageChangeListener);
        mContentPager.setCurrentItem(MAIN_PAGE_POSITION, false);
        updatePageIndicators(MAIN_PAGE_POSITION);

        FragmentManager fm = getSupportFragmentManager();
        VoiceChatRoomSettingsFragment settingsFragment = new VoiceChatRoomSettingsFragment();
        settingsFragment.setSettingsFragmentListener(mSettingsFragmentListener);
        VoiceChatRoomMainFragment mainFragment = new VoiceChatRoomMainFragment();
        mainFragment.providePresenter(mMainCallback);
        VoiceChatRoomChatFragment chatFragment = new VoiceChatRoomChatFragment();
        chatFragment.setCallback(mMainCallback);
        fm.beginTransaction()
                .add(pages[SETTINGS_PAGE_POSITION].getId(), settingsFragment, "voice_chat_room_settings")
                .add(pages[MAIN_PAGE_POSITION].getId(), mainFragment, "voice_chat_room_main")
                .add(pages[CHAT_PAGE_POSITION].getId(), chatFragment, "voice_chat_room_chat")
                .commitNow();
    }

    @Override
    protected SoftKeyboardInputBarHolder provideSoftKeyboardInputBarHolder() {
        return mSoftKeyboardInputBarHolder;
    }

    @Override
    protected void processBackPressed() {
        mPresenter.handleBackPressed();
    }

    private boolean isChatPageSelected() {
        return mContentPager != null && mContentPager.getCurrentItem() == CHAT_PAGE_POSITION && voiceChatRoomChatFragment != null;
    }

    private void updatePageIndicators(int selected) {
        if (mPageIndicators == null) {
            return;
        }
        for (int i = 0; i < mPageIndicators.length; i++) {
            View indicator = mPageIndicators[i];
            if (indicator != null) {
                indicator.setAlpha(i == selected ? 1f : 0.3f);
            }
        }
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mInformationHolder != null) {
                mInformationHolder.onReceivedPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            // the bottom bar fades out towards the settings page
            if (voiceChatRoomActivity_ll_bottomBar != null) {
                voiceChatRoomActivity_ll_bottomBar.setAlpha(position == SETTINGS_PAGE_POSITION ? positionOffset : 1f);
                voiceChatRoomActivity_ll_bottomBar.setVisibility(position == SETTINGS_PAGE_POSITION && positionOffset == 0f ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndicators(position);
            if (!isFinishing()) {
                mPresenter.switchPage(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == voiceChatRoomActivity_tv_chat) {
                mPresenter.openGroupChat();
            } else if (v == voiceChatRoomActivity_iv_emote) {
                mPresenter.openEmotePanel();
            } else if (v == voiceChatRoomActivity_fl_microphoneSwitch) {
                mPresenter.switchMicrophoneOrOnMic();
            } else if (v == voiceChatRoomActivity_fl_operateButton) {
                mPresenter.onOpenMicApplyPanel();
            } else if (v == voiceChatRoomActivity_iv_gift) {
                mPresenter.openSendGiftPanel(null);
            } else if (v == voiceChatRoomActivity_iv_more) {
                mPresenter.openMore();
            }
        }
    };

    private final VoiceChatRoomInformationHolder.IVoiceChatRoomInformationListener mInformationListener = new VoiceChatRoomInformationHolder.IVoiceChatRoomInformationListener() {
        @Override
        public void handleBackPressed() {
            mPresenter.handleBackPressed();
        }

        @Override
        public void roomGiftRankClick() {
            mPresenter.roomGiftRankClick();
        }

        @Override
        public void roomMemberClick() {
            mPresenter.roomMemberClick();
        }

        @Override
        public void roomNoticeClick() {
            mPresenter.roomNoticeClick();
        }

        @Override
        public void collectOrCancelCollectRoom() {
            mPresenter.collectOrCancelCollectRoom();
        }

        @Override
        public void onReceivedTranslationX(float translationX, int scrollX, int scrollY) {
            // the header moves by itself; nothing else follows it
        }

        @Override
        public void onReceivedOpenUserPanel(VoiceChatRoomMemberEntity userEntity) {
            if (userEntity != null) {
                mPresenter.onShowVoiceChatRoomUserPanel(userEntity.getUserId(), userEntity);
            }
        }

        @Override
        public void onAddExclusiveSeat(int seatNo) {
            mPresenter.onAddExclusiveSeat(seatNo);
        }
    };

    private final VoiceChatRoomSettingsFragment.VoiceChatRoomSettingsFragmentListener mSettingsFragmentListener = new VoiceChatRoomSettingsFragment.VoiceChatRoomSettingsFragmentListener() {
        @Override
        public void onRoomNoticeClick() {
            mPresenter.roomNoticeClick();
        }

        @Override
        public void onBackToMainClick() {
            onScrollToRoomMain();
        }

        @Override
        public void onReceiveOpenUserPanel(BaseUserEntity user) {
            if (user != null) {
                mPresenter.onShowVoiceChatRoomUserPanel(user.getUserId(), user);
            }
        }
    };

    private final OffsetYListener mOffsetYListener = new OffsetYListener() {
        @Override
        public void onSoftKeyboardHeightUpdated(int softKeyboardHeight, int inputBarHeight) {
            if (voiceChatRoomMainFragment != null) {
                voiceChatRoomMainFragment.onSoftKeyboardHeightUpdated(softKeyboardHeight, inputBarHeight);
            }
            if (voiceChatRoomChatFragment != null) {
                voiceChatRoomChatFragment.onSoftKeyboardHeightUpdated(softKeyboardHeight, inputBarHeight);
            }
        }
    };

    private final VoiceChatRoomSoftKeyboardInputHolderListener mInputHolderListener = new VoiceChatRoomSoftKeyboardInputHolderListener() {
        @Override
        public void closed() {
            closeSoftKeyboardInput();
        }

        @Override
        public void onInputClosed() {
            if (voiceChatRoomMainFragment != null) {
                voiceChatRoomMainFragment.onInputClosed();
            }
            if (voiceChatRoomChatFragment != null) {
                voiceChatRoomChatFragment.onInputClosed();
            }
        }

        @Override
        public void onInputOpened() {
            if (voiceChatRoomMainFragment != null) {
                voiceChatRoomMainFragment.onInputOpened();
            }
            if (voiceChatRoomChatFragment != null) {
                voiceChatRoomChatFragment.onInputOpened();
            }
        }

        @Override
        public void onInputFinished(boolean isSendClicked, CharSequence text, List<AtUserEntity> atInfos) {
            mPresenter.processTextInputFinished(isSendClicked, text, atInfos);
        }

        @Override
        public void onStickerClicked(TextureInfo sticker, int categoryId, boolean vipUseage) {
            mPresenter.processStickerClicked(sticker, categoryId, vipUseage);
        }

        @Override
        public void onStickerBuyVipClicked() {
            mPresenter.processStickerBuyVipClicked();
        }
    };

    /**
     * Host callback shared by the main and chat pages. It is a separate object because its
     * onConfigurationChanged/onBackPressed would otherwise be the activity's own methods.
     */
    private final VoiceChatRoomMainCallback mMainCallback = new VoiceChatRoomMainCallback() {
        @Override
        public void onCloseFloatWindow() {
            mPresenter.onCloseFloatWindow();
        }

        @Override
        public void onAtMeClicked() {
            if (voiceChatRoomMainFragment != null) {
                voiceChatRoomMainFragment.clearAtMeRecords();
            }
            if (voiceChatRoomChatFragment != null) {
                voiceChatRoomChatFragment.clearAtMeRecords();
            }
        }

        @Override
        public void roomGiftRankClick() {
            mPresenter.roomGiftRankClick();
        }

        @Override
        public void receivedRoomActivity() {
            mPresenter.receivedRoomActivity();
        }

        @Override
        public void onLongClickUserAvatar(BaseUserEntity sender) {
            mPresenter.onLongClickUserAvatar(sender);
        }

        @Override
        public void onMessageLinkClicked(String link) {
            mPresenter.processMessageLink(link);
        }

        @Override
        public void onReceivedSeatClicked(int seatIndex, VoiceChatRoomMemberEntity member, boolean lockSeat) {
            mPresenter.processSeatClicked(seatIndex, member, lockSeat);
        }

        @Override
        public void followUser(BaseUserEntity user, String action) {
            mPresenter.followUser(user, action);
        }

        @Override
        public void followUser(BaseUserEntity sender, BaseUserEntity receiver, String action) {
            ArrayList<BaseUserEntity> users = new ArrayList<>(2);
            if (sender != null) {
                users.add(sender);
            }
            if (receiver != null) {
                users.add(receiver);
            }
            mPresenter.followUsers(users, action);
        }

        @Override
        public void closeSoftKeyboardInput() {
            VoiceChatRoomActivity.this.closeSoftKeyboardInput();
        }

        @Override
        public void forceNotifySoftKeyboardHeight() {
            if (mSoftKeyboardInputBarHolder != null) {
                mSoftKeyboardInputBarHolder.forceNotifySoftKeyboardHeight();
            }
        }

        @Override
        public void clearEnterRoomAnim() {
            mPresenter.clearEnterRoomAnim();
        }

        @Override
        public void startRecordScreen() {
            mPresenter.startRecordScreen();
        }

        @Override
        public void stopRecordScreen() {
            mPresenter.stopRecordScreen();
        }

        @Override
        public void onBackPressed() {
            mPresenter.handleBackPressed();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            mPresenter.onConfigurationChanged(newConfig);
        }

        @Override
        public void getCurrentTreasureBox(int xInScreen, int yInScreen, int width, int height, PointF point, long moveCount) {
            mPresenter.getCurrentTreasureBox(xInScreen, yInScreen, width, height, point, moveCount);
        }

        @Override
        public void openSendGiftPanel(PanelUserEntity userEntity) {
            mPresenter.openSendGiftPanel(userEntity);
        }

        @Override
        public void onShowVoiceChatRoomUserPanel(int userId, BaseUserEntity user) {
            mPresenter.onShowVoiceChatRoomUserPanel(userId, user);
        }

        @Override
        public void onAddExclusiveSeat(int seatNo) {
            mPresenter.onAddExclusiveSeat(seatNo);
        }

        @Override
        public void onGiftFlyAnimationToNormalSeat(ImageView anchorImg, int mIvGoalPos) {
            RectF rectF = new RectF();
            if (mPresenter.onProvideNormalSeatAvatarRectF(mIvGoalPos, rectF)) {
                playGiftFlyAnimation(anchorImg, rectF);
            }
        }

        @Override
        public void onGiftFlyAnimationToExclusiveSeat(Fragment context, ImageView anchorImg, int mIvGoalPos) {
            RectF rectF = new RectF();
            if (mInformationHolder != null && mInformationHolder.onReceivedRequestSeatAvatarRectF(mIvGoalPos, rectF)) {
                playGiftFlyAnimation(anchorImg, rectF);
            }
        }

        @Override
        public void onGiftFlyAnimationToRect(ImageView anchorImg, RectF rectF) {
            playGiftFlyAnimation(anchorImg, rectF);
        }

        @Override
        public void onSingerDuelSingResultFollowClicked(SingerDuelSingResultMessage message, Runnable action) {
            mPresenter.processSingerDuelSingResultFollowClicked(message, action);
        }

        @Override
        public void onSingerDuelSingResultReportClicked(SingerDuelSingResultMessage message, Runnable runnable) {
            mPresenter.processSingerDuelSingResultReportClicked(message, runnable);
        }

        @Override
        public void onSingerDuelSingResultSendGiftClicked(SingerDuelSingResultMessage message) {
            mPresenter.processSingerDuelSingResultSendGiftClicked(message);
        }

        @Override
        public VoiceChatGiftTrackConfig2 getTrackConfig() {
            return mPresenter.getTrackConfig();
        }

        @Override
        public void onClickedPuzzle() {
            mPresenter.onClickedPuzzle();
        }
    };

    /**
     * A copy of the gift image flies from the gift track to the seat avatar (screen coordinates),
     * then fades out, on the timings of the gift track configuration.
     */
    private void playGiftFlyAnimation(ImageView anchor, RectF target) {
        if (anchor == null || target == null || voiceChatRoomActivity_fl_root == null) {
            return;
        }
        Drawable drawable = anchor.getDrawable();
        int width = anchor.getWidth();
        int height = anchor.getHeight();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int[] rootLocation = new int[2];
        voiceChatRoomActivity_fl_root.getLocationOnScreen(rootLocation);

        final ImageView flyView = new ImageView(this);
        Drawable.ConstantState state = drawable.getConstantState();
        flyView.setImageDrawable(state != null ? state.newDrawable(getResources()) : drawable);
        flyView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        voiceChatRoomActivity_fl_root.addView(flyView, new FrameLayout.LayoutParams(width, height));

        float startX = anchorLocation[0] - rootLocation[0];
        float startY = anchorLocation[1] - rootLocation[1];
        float endX = target.centerX() - rootLocation[0] - width / 2f;
        float endY = target.centerY() - rootLocation[1] - height / 2f;
        float endScale = Math.min(target.width() / width, target.height() / height);
        if (endScale <= 0f) {
            endScale = 1f;
        }

        VoiceChatGiftTrackConfig2 config = mPresenter.getTrackConfig();
        long flyDuration = config != null ? config.getGiftFlyEndTimeMillis() - config.getGiftFlyStartTimeMillis() : 1000L;
        long fadeDuration = config != null ? config.getGiftFlyFadeOutEndTimeMillis() - config.getGiftFlyFadeOutStartTimeMillis() : 200L;

        AnimatorSet fly = new AnimatorSet();
        fly.playTogether(
                ObjectAnimator.ofFloat(flyView, View.TRANSLATION_X, startX, endX),
                ObjectAnimator.ofFloat(flyView, View.TRANSLATION_Y, startY, endY),
                ObjectAnimator.ofFloat(flyView, View.SCALE_X, 1f, endScale),
                ObjectAnimator.ofFloat(flyView, View.SCALE_Y, 1f, endScale));
        fly.setDuration(Math.max(0L, flyDuration));
        ObjectAnimator fade = ObjectAnimator.ofFloat(flyView, View.ALPHA, 1f, 0f);
        fade.setDuration(Math.max(0L, fadeDuration));
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(fly, fade);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) flyView.getParent();
                if (parent != null) {
                    parent.removeView(flyView);
                }
            }
        });
        all.start();
    }

    private final Runnable mCarDecorationFinishedAction = new Runnable() {
        @Override
        public void run() {
            mPresenter.nextEnterRoomAnim();
        }
    };

    private final OpenTreasureBoxDialog.DismissListener mOpenTreasureBoxDialogDismissListener = new OpenTreasureBoxDialog.DismissListener() {
        @Override
        public void onDismiss(DialogHint.BizarreTypeDialog current) {
            if (current == mCurrentOpenTreasureBoxDialog) {
                mCurrentOpenTreasureBoxDialog = null;
            }
        }
    };

    // region containers

    @Override
    public ViewGroup onProvideChatModeMemberContainer() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onProvideChatModeMemberContainer() : null;
    }

    @Override
    public ViewGroup onProvideChatModeGameBoxContainer() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onProvideGameBoxContainer() : null;
    }

    @Override
    public ViewGroup onProvideGuessDrawTitleContainer() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onProvideGuessDrawTitleContainer() : null;
    }

    @Override
    public ViewGroup onProvideMainPageTopContainer() {
        return voiceChatRoomActivity_fl_mainPageTop;
    }

    @Override
    public ViewGroup onProvideMainPageMongoliaContainer() {
        return voiceChatRoomActivity_fl_mainPageMongolia;
    }

    @Override
    public ViewGroup onProvideMainPageCenterContainer() {
        return voiceChatRoomActivity_fl_mainPageCenter;
    }

    @Override
    public ViewGroup onProvideGameTopFullScreenContainer() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onProvideGameTopFullScreenContainer() : null;
    }

    @Override
    public ViewGroup onProvideGameBottomFullScreenContainer() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onProvideGameBottomFullScreenContainer() : null;
    }

    @Override
    public ViewGroup onProvideGameCenterAreaContainer() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onProvideGameCenterAreaContainer() : null;
    }

    @Override
    public ViewGroup onProvideGameResultContainer() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onProvideGameResultContainer() : null;
    }

    @Override
    public ActivitySoftKeyboardInputTypeProvider provideActivitySoftKeyboardInputTypeProvider() {
        return provideSoftKeyboardInputTypeProvider();
    }

    @Override
    public View onReceivedProvideRoomBackgroundView() {
        return voiceChatRoomActivity_iv_background;
    }

    @Override
    public View onReceivedProvideMainFragmentRootViewForAnimation() {
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.onReceivedProvideMainFragmentRootViewForAnimation() : null;
    }

    @Override
    public View getPuzzleLocationOnScreenView() {
        if (isChatPageSelected()) {
            return voiceChatRoomChatFragment.getPuzzleLocationOnScreenView();
        }
        return voiceChatRoomMainFragment != null ? voiceChatRoomMainFragment.getPuzzleLocationOnScreenView() : null;
    }
    // endregion

    // region background

    @Override
    public void onGuessRoomLocalBackgroundChanged(int backgroundId) {
        if (voiceChatRoomActivity_iv_background != null) {
            voiceChatRoomActivity_iv_background.setImageResource(backgroundId);
        }
    }

    @Override
    public void onReceivedActivityBackgroundColorChanged(int rid) {
        if (voiceChatRoomActivity_fl_root != null) {
            voiceChatRoomActivity_fl_root.setBackgroundColor(rid);
        }
    }

    @Override
    public void onReceivedRoomBackgroundChanged(int backgroundResId, String backgroundUrl) {
        if (voiceChatRoomActivity_iv_background == null) {
            return;
        }
        if (TextUtils.isEmpty(backgroundUrl)) {
            voiceChatRoomActivity_iv_background.setImageResource(backgroundResId != 0 ? backgroundResId : VoiceChatRoomConfig.RoomBackground.Default.drawableRes);
            hasLoadBackground = true;
            return;
        }
        final DisplayImageOptions options;
        // Only the very first background load uses the default room drawable as its placeholder.
        if (!hasLoadBackground) {
            options = LoadImageUtils.getBuilder(backgroundResId != 0 ? backgroundResId : VoiceChatRoomConfig.RoomBackground.Default.drawableRes).imageScaleType(ImageScaleType.NONE).build();
            hasLoadBackground = true;
        } else {
            options = LoadImageUtils.getBuilder().imageScaleType(ImageScaleType.NONE).build();
        }
        ImageLoader.ins().displayImage(backgroundUrl, voiceChatRoomActivity_iv_background, options, new ImageSize(DeviceConfig.deviceWidthPixels(), DeviceConfig.deviceHeightPixels()));
    }
    // endregion

    // region game modes (main page)

    @Override
    public void onReceivedFadeOutBottomAreaEnabled(boolean isEnable) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedFadeOutBottomAreaEnabled(isEnable);
        }
    }

    @Override
    public void onReceivedGuessWordGameWaiting(int nextGuesserSeatIndex, boolean hasFirstRoundGuessersContinuedFirstRound, boolean isContinued) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGuessWordGameWaiting(nextGuesserSeatIndex, hasFirstRoundGuessersContinuedFirstRound, isContinued);
        }
    }

    @Override
    public void onReceivedGuessWordGamePreparing() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGuessWordGamePreparing();
        }
    }

    @Override
    public void onReceivedGuessWordGameGaming(boolean isAfterGuesserMicOff) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGuessWordGameGaming(isAfterGuesserMicOff);
        }
    }

    @Override
    public void onReceivedGuessWordGameTextAnsweredArray(int seatIndex, long remainTime, List<String> words, boolean shouldUnlockMic) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGuessWordGameTextAnsweredArray(seatIndex, remainTime, words, shouldUnlockMic);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedGuessWordGameTextAnsweredArray(seatIndex, remainTime, words, shouldUnlockMic);
        }
    }

    @Override
    public void onReceivedGuessWordGameTextAnswered(int seatIndex, long remainTime, String word, boolean shouldUnlockMic) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGuessWordGameTextAnswered(seatIndex, remainTime, word, shouldUnlockMic);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedGuessWordGameTextAnswered(seatIndex, remainTime, word, shouldUnlockMic);
        }
    }

    @Override
    public void onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();
        }
    }

    @Override
    public void onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie();
        }
    }

    @Override
    public void onReceivedPlayModeChangedToGuessWord() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedPlayModeChangedToGuessWord();
        }
    }

    @Override
    public void onReceivedPlayModeChangedToGuessSong() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedPlayModeChangedToGuessSong();
        }
    }

    @Override
    public void onReceivedPlayModeChangedToGuessDraw(int remainingTime) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedPlayModeChangedToGuessDraw(remainingTime);
        }
    }

    @Override
    public void onReceivedPlayModeChangedToChat(boolean shouldScrollToRoomMain) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedPlayModeChangedToChat(shouldScrollToRoomMain);
        }
    }

    @Override
    public void onReceivedPlayModeChangedToWrapCenterArea(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedPlayModeChangedToWrapCenterArea(playModeEnum);
        }
    }

    @Override
    public void onReceivedOffsetChatAreaBottomBecauseGameProcess(int offset) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedOffsetChatAreaBottomBecauseGameProcess(offset);
        }
    }

    @Override
    public void onReceivedHideRightWindowBecauseGameProcess(boolean isHide) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedHideRightWindowBecauseGameProcess(isHide);
        }
    }

    @Override
    public void onReceivedGameBoxOpened() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGameBoxOpened();
        }
    }

    @Override
    public void onReceivedGameBoxClosed() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGameBoxClosed();
        }
    }

    @Override
    public void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayModeEnum) {
        bindSettingsFragment();
    }

    @Override
    public void onReceivedShowHiddenAllViews() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedShowHiddenAllView();
        }
    }

    @Override
    public void onReceivedHideAllViews() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedHideAllView();
        }
    }
    // endregion

    // region pages

    @Override
    public void bindSettingsFragment() {
        if (voiceChatRoomSettingsFragment != null) {
            voiceChatRoomSettingsFragment.onReceivedRefreshRoomInfo();
        }
    }

    @Override
    public void onScrollToSetting() {
        if (mContentPager != null && mContentPager.getCurrentItem() != SETTINGS_PAGE_POSITION) {
            mContentPager.setCurrentItem(SETTINGS_PAGE_POSITION);
        }
    }

    @Override
    public void onScrollToRoomMain() {
        if (mContentPager != null && mContentPager.getCurrentItem() != MAIN_PAGE_POSITION) {
            mContentPager.setCurrentItem(MAIN_PAGE_POSITION);
        }
    }

    @Override
    public void onReceivedViewPagersScrollEnable(boolean scrollable) {
        isContentPagerScrollEnabled = scrollable;
    }

    @Override
    public void onReceivedChangePageIndicatorVisible(boolean isVisible) {
        if (voiceChatRoomActivity_ll_pageIndicator != null) {
            voiceChatRoomActivity_ll_pageIndicator.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedChangeEnterRoomGiftVisible(boolean isVisible) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomActivityVisible(isVisible);
        }
    }

    @Override
    public void onReceivedRestoreInstanceState() {
        if (mContentPager != null) {
            mContentPager.setCurrentItem(MAIN_PAGE_POSITION, false);
        }
    }

    @Override
    public void onSwitchRoomSucceed() {
        closeSoftKeyboardInput();
        onReceivedCloseVoiceChatRoomMoreDialog();
        dismissMicApplyDialog();
        onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();
        closeGuessSongFollowGuide();
        if (mContentPager != null) {
            mContentPager.setCurrentItem(MAIN_PAGE_POSITION, false);
        }
    }

    /**
     * The page-switch guide peeks at the chat page once (a fake drag there and back) and then
     * ends by itself; back or a new page selection ends it early.
     */
    @Override
    public void onReceivedShowRoomGuideInstructions() {
        if (duringShowGuide || mContentPager == null) {
            return;
        }
        duringShowGuide = true;
        mPresenter.onPageSwitchGuideStatusChanged(true);
        mContentPager.post(new Runnable() {
            @Override
            public void run() {
                if (!duringShowGuide) {
                    return;
                }
                final int width = mContentPager.getWidth();
                if (width <= 0 || mContentPager.getCurrentItem() != MAIN_PAGE_POSITION || !mContentPager.beginFakeDrag()) {
                    onReceivedDismissRoomGuideInstructions();
                    return;
                }
                final float distance = width / 4f;
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
                animator.setDuration(1600);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private float dragged = 0f;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float target = -distance * (float) animation.getAnimatedValue();
                        if (mContentPager.isFakeDragging()) {
                            mContentPager.fakeDragBy(target - dragged);
                        }
                        dragged = target;
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mRoomGuideAnimator == animation) {
                            mRoomGuideAnimator = null;
                            onReceivedDismissRoomGuideInstructions();
                        }
                    }
                });
                mRoomGuideAnimator = animator;
                animator.start();
            }
        });
    }

    @Override
    public void onReceivedDismissRoomGuideInstructions() {
        if (!duringShowGuide) {
            return;
        }
        duringShowGuide = false;
        ValueAnimator animator = mRoomGuideAnimator;
        mRoomGuideAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
        if (mContentPager != null) {
            if (mContentPager.isFakeDragging()) {
                mContentPager.endFakeDrag();
            }
            mContentPager.setCurrentItem(MAIN_PAGE_POSITION, false);
        }
        mPresenter.onPageSwitchGuideStatusChanged(false);
    }
    // endregion

    // region room information

    @Override
    public void onReceivedRefreshRoomInformation(boolean isOwner, String title, String nickname, VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayMode, boolean isPrivate, String visiterGod, List<BaseUserEntity> rankList, boolean isExclusiveSeatSwitch, FamilyEntity familyEntity) {
        if (mInformationHolder != null) {
            mInformationHolder.refreshRoomInformation(isOwner, title, nickname,
                    currentPlayMode != null ? currentPlayMode : VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown,
                    isPrivate, visiterGod, rankList, isExclusiveSeatSwitch, familyEntity);
        }
        bindSettingsFragment();
    }

    @Override
    public void onReceivedMemberCountChanged(int memberCount) {
        if (mInformationHolder != null) {
            mInformationHolder.refreshRoomMembersCount(memberCount);
        }
    }

    @Override
    public void onReceivedRoomNameChanged(String roomName) {
        if (mInformationHolder != null) {
            mInformationHolder.onReceivedRoomNameChanged(roomName);
        }
        bindSettingsFragment();
    }

    @Override
    public void onReceivedRoomPasswordChanged(boolean isChangeRoomPassword, String roomPassword) {
        if (mInformationHolder != null) {
            mInformationHolder.onReceivedRoomPasswordStateChanged(isChangeRoomPassword);
        }
        bindSettingsFragment();
    }

    @Override
    public void onReceivedRoomExclusiveSeatSwitchChanged(boolean isSwitched) {
        if (mInformationHolder != null) {
            mInformationHolder.onReceivedRoomExclusiveSeatSwitchChanged(isSwitched);
        }
        bindSettingsFragment();
    }

    @Override
    public void onReceivedRoomCollectStatusChanged(boolean isCollect) {
        if (mInformationHolder != null) {
            mInformationHolder.onReceivedRoomCollectStateChanged(isCollect);
        }
    }

    @Override
    public void onReceivedGiftRankingChanged(ArrayList<BaseUserEntity> giftDataUserList) {
        if (mInformationHolder != null) {
            mInformationHolder.onReceivedGiftRankingChanged(giftDataUserList);
        }
    }

    @Override
    public void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permissionEnum) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomMicPermissionChanged(permissionEnum);
        }
        bindSettingsFragment();
    }

    @Override
    public void onRoomPrivateStateChanged(boolean isPrivate) {
        bindSettingsFragment();
    }

    @Override
    public void onReceivedSelfIdentityChanged() {
        bindSettingsFragment();
    }

    @Override
    public void onReceivedAminIdentityChanged() {
        bindSettingsFragment();
    }

    @Override
    public void onRoomTreasureBoxReceiveModeChanged(boolean justSelf, VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode newRoomBoxReceiveMode) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onRoomTreasureBoxReceiveModeChanged(justSelf, newRoomBoxReceiveMode);
        }
        bindSettingsFragment();
    }

    @Override
    public void onReceivedChangeRoomWillDestroyStatus(boolean isAll) {
        if (voiceChatRoomActivity_tv_roomWillDestroy != null) {
            voiceChatRoomActivity_tv_roomWillDestroy.setVisibility(isAll ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceivedChangeRoomWillDestroyCutDownTime(boolean isAll, String timeStr) {
        if (voiceChatRoomActivity_tv_roomWillDestroy != null) {
            voiceChatRoomActivity_tv_roomWillDestroy.setText(timeStr);
        }
    }

    @Override
    public boolean onReceivedShowRoomCollectionHint(String roomId, String roomName, BaseUserEntity roomOwner) {
        if (voiceChatRoomActivity_fl_root == null || isFinishing()) {
            return false;
        }
        mCollectHintDialog = VoiceChatRoomCollectHintDialog.show(voiceChatRoomActivity_fl_root, roomId, roomName, roomOwner, new VoiceChatRoomCollectHintDialog.CollectHintDialogListener() {
            @Override
            public void onCollectClicked(String roomId) {
                mPresenter.collectRoom();
            }
        });
        return true;
    }
    // endregion

    // region chat & input

    @Override
    public void onReceivedClearChatMessage() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedClearChatMessage();
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedClearChatMessage();
        }
    }

    @Override
    public void onReceivedGroupChatMessage(AbsRoomChatMessage<?> data) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGroupChatMessage(data);
        }
    }

    @Override
    public void onReceivedGroupChatMessages(boolean isFirstFull, List<AbsRoomChatMessage<?>> data) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGroupChatMessages(isFirstFull, data);
        }
    }

    @Override
    public void onReceivedGroupChatMessageScrollToBottom() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGroupChatMessageScrollToBottom();
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.scrollChatListToBottom();
        }
    }

    @Override
    public void onReceivedRoomEnter(RoomEnterMessage message) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomEnter(message);
        }
    }

    @Override
    public void onReceivedRoomOut(Integer userId) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomOut(userId);
        }
    }

    @Override
    public void onReceivedOpenTextInputInstructions(String roomId, CharSequence chatPreText, List<AtUserEntity> chatAtList) {
        mSoftKeyboardInputBarHolder.updateInitialParams(roomId, chatPreText, chatAtList);
        openSoftKeyboardInput(0, 1);
    }

    @Override
    public void onReceivedOpenTextInputInstructions(String roomId, CharSequence chatPreText, List<AtUserEntity> chatAtList, BaseUserEntity recentFriendEntity) {
        // With the keyboard already open the draft is kept and the user is added as a mention.
        if (!mSoftKeyboardInputBarHolder.isSoftKeyboardOpened()) {
            mSoftKeyboardInputBarHolder.updateInitialParams(roomId, chatPreText, chatAtList);
            openSoftKeyboardInput(0, 1);
        } else {
            mSoftKeyboardInputBarHolder.appendAtUser(recentFriendEntity);
        }
    }

    @Override
    public void onReceivedCloseTextInputInstructions() {
        closeSoftKeyboardInput();
    }

    @Override
    public void onReceivedTextInputEnableChanged(boolean isToAll) {
        if (!isToAll) {
            closeSoftKeyboardInput();
        }
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTextInputEnableChanged(isToAll);
        }
    }

    @Override
    public void onReceivedViewPaused() {
        if (mSoftKeyboardInputBarHolder != null) {
            mSoftKeyboardInputBarHolder.processActivityPaused();
        }
    }

    @Override
    public void onReceivedPrivateChatRemindCountChanged(long firstPrivateChatCount, long latestChatMessageFriendUserId, long maxFriendChatMsgSeq, long latestFriendChatMessageTime, long newApplyNum, long newFansCount, long latestFollowMeUserId, long latestFollowUserTime) {
        RemindLampView remind = voiceChatRoomActivity_rlv_moreRemind;
        if (remind == null) {
            return;
        }
        // Counted as in the other room screens: friend, comment, like, chorus and gift counts make
        // the number; stranger messages only light the dot; a visitor reminder alone shows a dot.
        long friendTotalUnRead = latestChatMessageFriendUserId;
        long strangerTotalUnRead = maxFriendChatMsgSeq;
        long totalUnread = friendTotalUnRead + latestFriendChatMessageTime + newApplyNum + newFansCount + latestFollowMeUserId;
        boolean isShow = totalUnread + strangerTotalUnRead > 0;
        RemindLampView.RemindLampEnum type = totalUnread > 0 ? RemindLampView.RemindLampEnum.NUMBER_SMALL : RemindLampView.RemindLampEnum.DOT;
        if (isShow) {
            remind.setText(Long.toString(Math.min(99L, totalUnread)));
        } else if (latestFollowUserTime != 0) {
            type = RemindLampView.RemindLampEnum.DOT;
            isShow = true;
        }
        remind.setRemindLampType(type);
        remind.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    // endregion

    // region dialogs

    @Override
    public void onReceivedImDisconnectDialogWithQuitBtn() {
        // A showing disconnect dialog switches to its variant with a quit button.
        if (mImDisconnectDialog != null && mImDisconnectDialog.isShowing()) {
            mImDisconnectDialog.showChatRoomImDisQuit();
            return;
        }
        mImDisconnectDialog = ChatRoomImDisconnectDialogFragment.make(this, true, mImDisConnectListener);
        DialogHint.make(mImDisconnectDialog).show();
    }

    @Override
    public void onReceivedShowImDisconnectDialog() {
        if (mImDisconnectDialog != null && mImDisconnectDialog.isShowing()) {
            return;
        }
        mImDisconnectDialog = ChatRoomImDisconnectDialogFragment.make(this, false, mImDisConnectListener);
        DialogHint.make(mImDisconnectDialog).show();
    }

    @Override
    public void onReceivedHideImDisconnectDialog() {
        ChatRoomImDisconnectDialogFragment dialog = mImDisconnectDialog;
        mImDisconnectDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private final ChatRoomImDisconnectDialogFragment.OnImDisConnectListener mImDisConnectListener = new ChatRoomImDisconnectDialogFragment.OnImDisConnectListener() {
        @Override
        public void quitChatRoom() {
            mPresenter.asyncQuitRoom();
        }
    };

    @Override
    public void onReceivedPermissionCheck(final Runnable runnable) {
        mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, new SimpleIonDialogClickListener() {
            @Override
            public void onPermissionResult(boolean hasPermissions, PermissionsTypeV2 typeV2, long intervalTime) {
                if (hasPermissions && runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void onReceivedRequestPermission(PermissionsTypeV2 permissionsType, SimpleIonDialogClickListener listener) {
        mPermissionNoticeUtils.showDialogOfNew(this, permissionsType, listener);
    }

    @Override
    public void onReceivedShowMicApplyDialog(String nickname, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum, VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permissionEnum, boolean isAll, ChatRoomMicApplyDialogFragment.OnPlayModeListener micApplyGuideListener) {
        dismissMicApplyDialog();
        mMicApplyDialog = ChatRoomMicApplyDialogFragment.make(this, nickname, playModeEnum, permissionEnum, isAll, micApplyGuideListener);
        DialogHint.make(mMicApplyDialog).show();
    }

    private void dismissMicApplyDialog() {
        ChatRoomMicApplyDialogFragment dialog = mMicApplyDialog;
        mMicApplyDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onReceivedMicApplyDialogAddNewApplyUser(MicApplyUserEntity entity) {
        if (mMicApplyDialog != null && mMicApplyDialog.isShowing() && entity != null) {
            mMicApplyDialog.addNewApplyUser(entity);
        }
    }

    @Override
    public void onReceivedMicApplyGuessSongDialogAddNewApplyUser(MicApplyUserEntity entity) {
        if (mMicApplyDialog != null && mMicApplyDialog.isShowing() && entity != null) {
            mMicApplyDialog.addNewGuessSongApplyUser(entity);
        }
    }

    @Override
    public void onReceivedMicApplyDialogRemoveApplyUser(int userId) {
        if (mMicApplyDialog != null && mMicApplyDialog.isShowing()) {
            mMicApplyDialog.removeAdapterData(String.valueOf(userId));
        }
    }

    @Override
    public void onReceivedOpenVoiceChatRoomMoreDialogInstructions(VoiceChatRoomConsole voiceChatRoomConsole, VoiceChatMoreDialog.VoiceChatMoreDialogCallback voiceChatMoreDialogCallback) {
        onReceivedCloseVoiceChatRoomMoreDialog();
        mMoreDialog = VoiceChatMoreDialog.show(this, voiceChatRoomConsole, voiceChatMoreDialogCallback);
    }

    @Override
    public void onReceivedCloseVoiceChatRoomMoreDialog() {
        VoiceChatMoreDialog dialog = mMoreDialog;
        mMoreDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onReceivedOpenWantPlayDialog() {
        onReceivedCloseVoiceChatRoomMoreDialog();
        mPresenter.openWantPlay();
    }

    @Override
    public void onReceivedOpeDoNotDisturbDialog() {
        DialogHint.make(VoiceRoomNotDisturbDialog.make(this)).show();
    }

    @Override
    public void onReceivedOpenBgmAdjustPanel(VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayModeEnum) {
        DialogHint.make(VoiceRoomBgmAdjustDialog.make(this, currentPlayModeEnum)).show();
    }

    @Override
    public void onReceivedShowChatRoomBgMusicDialog(ChatRoomBgMusicDialog.RoomBgMusicListener roomBgMusicListener) {
        onReceivedDismissChatRoomBgMusicDialog();
        mBgMusicDialog = ChatRoomBgMusicDialog.showDialog(this, roomBgMusicListener);
    }

    @Override
    public void onReceivedDismissChatRoomBgMusicDialog() {
        ChatRoomBgMusicDialog dialog = mBgMusicDialog;
        mBgMusicDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onReceivedShowSingerDuelMicrophoneSwitchPopupWindow(boolean mute, boolean isStrict, SingerDuelMicrophoneSwitchPopupWindow.OnMicrophoneSwitchListener microphoneSwitchListener) {
        onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();
        if (voiceChatRoomActivity_fl_root == null) {
            return;
        }
        // The presenter passes whether the microphone is enabled and whether team voice is on.
        SingerDuelMicrophoneSwitchPopupWindow popup = new SingerDuelMicrophoneSwitchPopupWindow(this, voiceChatRoomActivity_fl_root)
                .setCurrentMicrophoneStatus(!mute, isStrict)
                .setOnMicrophoneSwitchListener(microphoneSwitchListener);
        if (voiceChatRoomActivity_fl_microphoneSwitch != null) {
            popup.setAnchorView(voiceChatRoomActivity_fl_microphoneSwitch);
        }
        popup.attach();
        mMicrophoneSwitchPopup = popup;
    }

    @Override
    public void onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow() {
        SingerDuelMicrophoneSwitchPopupWindow popup = mMicrophoneSwitchPopup;
        mMicrophoneSwitchPopup = null;
        if (popup != null) {
            popup.detach();
        }
    }

    @Override
    public void onReceivedShowVoiceChatRoomUserPanelInstructions(int seatIndex, BaseUserEntity seatUser) {
        UserPanelDialog.showForVoiceChat(this, "guess_room", seatIndex, seatUser, true, FollowConfig.FollowSource.GUESS_FOLLOW, null, true);
    }

    @Override
    public void onReceivedShowGuessSongFollowGuideDialog(VoiceGuessSongGuideFollowParams params) {
        if (params == null || voiceChatRoomActivity_fl_root == null) {
            return;
        }
        closeGuessSongFollowGuide();
        VoiceGuessSongGuideFollowDialog dialog = VoiceGuessSongGuideFollowDialog.makeDialog(voiceChatRoomActivity_fl_root, params.getFollowUser(), params.getSelf(),
                params.isSelfSongquizBeginner(), params.getFollowType(), new VoiceGuessSongGuideFollowDialog.IVoiceGuessSongGuideFollowDialogListener() {
                    @Override
                    public void onOpenUserPanel(BaseUserEntity userEntity) {
                        if (userEntity != null) {
                            mPresenter.onShowVoiceChatRoomUserPanel(userEntity.getUserId(), userEntity);
                        }
                    }

                    @Override
                    public void onFollowUser(BaseUserEntity userEntity) {
                        if (userEntity != null) {
                            mPresenter.followUser(userEntity, null);
                        }
                    }

                    @Override
                    public void onDialogShow() {
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                });
        mFollowGuideDialog = DialogHint.make(dialog);
        mFollowGuideDialog.show();
    }

    @Override
    public void onReceivedShowFollowGuide(ArrayList<SongquizUserInformationEntity> entityArrayList) {
        if (entityArrayList == null || entityArrayList.isEmpty() || voiceChatRoomActivity_fl_root == null) {
            return;
        }
        closeGuessSongFollowGuide();
        VoiceGuessSongGuideFollowDialogV2 dialog = VoiceGuessSongGuideFollowDialogV2.makeDialog(voiceChatRoomActivity_fl_root, entityArrayList, new VoiceGuessSongGuideFollowDialogV2.IVoiceGuideFollowDialogListener() {
            @Override
            public void onDialogShow() {
            }

            @Override
            public void onDialogDismiss() {
            }

            @Override
            public void onOpenUserPanel(BaseUserEntity user) {
                mPresenter.onShowVoiceChatRoomUserPanel(user.getUserId(), user);
            }

            @Override
            public void onFollowUser(BaseUserEntity user1, BaseUserEntity user2) {
                ArrayList<BaseUserEntity> users = new ArrayList<>(2);
                if (user1 != null) {
                    users.add(user1);
                }
                if (user2 != null) {
                    users.add(user2);
                }
                mPresenter.followUsers(users, null);
            }
        });
        mFollowGuideDialog = DialogHint.make(dialog);
        mFollowGuideDialog.show();
    }

    @Override
    public boolean closeGuessSongFollowGuide() {
        DialogHint dialog = mFollowGuideDialog;
        mFollowGuideDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedOpenGiftPackageInstructions(PackageInfo info, int type, int bagId, int giftId, int packNum, int source, String bagType, BaseGiftDialogFragment.IGiftBuyStateListener listener) {
        BaseGiftDialogFragment.showDialog(this, info, bagId, giftId, packNum, source, 1, 1, type, bagType, listener, "room");
    }

    @Override
    public void onReceivedOpenFashionInstructions(PackageInfo info, int type, int bagId, int itemId, int packNum, String bagType) {
        BaseGiftDialogFragment.showFashionShopDialog(this, info, type, bagId, itemId, packNum, 1, bagType);
    }

    @Override
    public void onReceivedOpenWebIntent(String roomVoteUrl) {
        new WebIntent.Builder(this).setData(roomVoteUrl).build().show();
    }

    @Override
    public void onReceivedShowJoinGameHintInstructions() {
        onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_chat_room_join_game_hint);
    }

    @Override
    public void onReceivedShowTextAnswerHintInstructions() {
        onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_chat_room_text_answer_hint);
    }

    @Override
    public void onReceivedShowFreeGiftHintInstructions() {
        onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_chat_room_free_gift_hint);
    }

    @Override
    public void onReceivedDismissFreeGiftHintInstructions() {
        // the immersive hint leaves by itself
    }

    @Override
    public void onReceivedRoomCompereBGSUpdated() {
        RoomCompereTuneDialog.handleCompereBGSUpdated();
    }
    // endregion

    // region microphone

    @Override
    public void onReceivedBindMicStateRecordViews(VoiceChatRoomMicStateRecord micStateRecord) {
        if (micStateRecord != null) {
            micStateRecord.bindViews(voiceChatRoomActivity_fl_microphoneSwitch, voiceChatRoomActivity_iv_microphoneSeat, voiceChatRoomActivity_iv_microphoneSwitch,
                    voiceChatRoomActivity_tv_microphoneSwitch, voiceChatRoomActivity_fl_operateButton, voiceChatRoomActivity_tv_operateButton);
        }
    }

    /**
     * The presenter passes whether the user sits on a seat (player or exclusive); the bottom mic
     * buttons follow {@link VoiceChatRoomMicStateRecord}, so only the seat-bound switch popup goes.
     */
    @Override
    public void onReceivedMicrophoneStatusChanged(boolean mute) {
        if (!mute) {
            onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();
        }
    }

    @Override
    public void onReceivedRoomOwnerInMicInitHostEffect() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedHostEffectStateChanged(true);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedHostEffectStateChanged(true);
        }
    }

    @Override
    public void onReceivedRoomOwnerRemoveHostEffect() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedHostEffectStateChanged(false);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedHostEffectStateChanged(false);
        }
    }
    // endregion

    // region emotes & effects

    @Override
    public void onReceivedCancelEmoteEffect(int seatIndex, boolean isAll) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedCancelEmoteEffect(seatIndex, isAll);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedCancelEmoteEffect(seatIndex, isAll);
        }
    }

    @Override
    public void onReceivedClearAllEmoteEffect(long timestamp) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedClearAllEmoteEffect(timestamp);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedClearAllEmoteEffect(timestamp);
        }
    }

    /**
     * Plays on the page in view only, so the load listener hears from one emote view.
     */
    @Override
    public void onReceivedEmoteMessage(boolean isExclusive, int[] location, int width, int height, int seatNo, VoiceRoomChatEmoteMessage message, EmoteLoader.IEmoteLoadListener loadListener) {
        if (message == null || location == null) {
            return;
        }
        if (isChatPageSelected()) {
            voiceChatRoomChatFragment.onReceivedEmoteMessage(isExclusive, location, seatNo, message, loadListener);
        } else if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedEmoteMessage(isExclusive, location, width, height, seatNo, message, loadListener);
        }
    }

    /**
     * Exclusive seats sit in the room header, which all pages share; their emote is placed from
     * the header's seat location.
     */
    @Override
    public void onReceivedExclusiveSeatEmoteMessage(int seatIndex, VoiceRoomChatEmoteMessage voiceRoomChatEmoteMessage, EmoteLoader.IEmoteLoadListener iEmoteLoadListener) {
        if (mInformationHolder == null || voiceChatRoomMainFragment == null) {
            return;
        }
        int[] size = mInformationHolder.onReceivedRequestAvatarViewSize(seatIndex);
        int[] location = new int[2];
        if (size != null && size.length == 2 && mInformationHolder.onReceivedRequestSeatLocation(seatIndex, location)) {
            voiceChatRoomMainFragment.onReceivedEmoteMessage(true, location, size[0], size[1], seatIndex, voiceRoomChatEmoteMessage, iEmoteLoadListener);
        }
    }

    @Override
    public void onReceivedPraiseUserEffect(GuessSongPraiseTitleMessage bean) {
        if (bean == null) {
            return;
        }
        if (isChatPageSelected()) {
            voiceChatRoomChatFragment.onReceivedPraiseUserEffect(bean);
        } else if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedPraiseUserEffect(bean);
        }
    }

    @Override
    public void onReceivedPlayCarDecorationAnimationInstructions(CarDecorationAnimationEntity carDecorationAnimationEntity, VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayModeEnum) {
        if (isChatPageSelected()) {
            voiceChatRoomChatFragment.onReceivedPlayCarDecorationAnimationInstructions(carDecorationAnimationEntity,
                    currentPlayModeEnum != null ? currentPlayModeEnum : VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown, mCarDecorationFinishedAction);
        } else if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedPlayCarDecorationAnimationInstructions(carDecorationAnimationEntity, currentPlayModeEnum, mCarDecorationFinishedAction);
        } else {
            mPresenter.clearEnterRoomAnim();
        }
    }

    @Override
    public void onReceivedDismissCarDecorationAnimationInstructions() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedDismissCarDecorationAnimationInstructions();
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedDismissCarDecorationAnimationInstructions();
        }
    }
    // endregion

    // region gifts

    /**
     * Gift tracks run on the page in view only: their finish action moves the gift queue on and
     * must run once.
     */
    @Override
    public void onReceivedRoomGiftMessageInsert(VoiceChatSendGiftEntity giftEntity, VoiceChatRoomMemberEntity memberEntity, int seatIndex, Runnable remove) {
        if (giftEntity == null) {
            return;
        }
        if (isChatPageSelected()) {
            voiceChatRoomChatFragment.onReceivedRoomGiftMessageInsert(giftEntity, memberEntity, seatIndex, remove);
        } else if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomGiftMessageInsert(giftEntity, memberEntity, seatIndex, remove);
        }
    }

    @Override
    public void onReceivedRoomGiftMessageReplace(VoiceChatSendGiftEntity giftEntity, VoiceChatRoomMemberEntity memberEntity, int seatIndex, Runnable remove) {
        if (giftEntity == null) {
            return;
        }
        if (isChatPageSelected()) {
            voiceChatRoomChatFragment.onReceivedRoomGiftMessageReplace(giftEntity, memberEntity, seatIndex, remove);
        } else if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomGiftMessageReplace(giftEntity, memberEntity, seatIndex, remove);
        }
    }

    @Override
    public void onReceivedRoomGiftClear() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomGiftClear();
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedRoomGiftClear();
        }
    }

    @Override
    public void onReceivedCancelGiftTrack(int seatIndex, boolean isAll) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedCancelGiftTrack(seatIndex, isAll);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedCancelGiftTrack(seatIndex, isAll);
        }
    }

    @Override
    public void onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(long timeSpan) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(timeSpan);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(timeSpan);
        }
    }

    @Override
    public void onReceivedGiftsPanelKDNumUpdated() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedGiftsPanelKDNumUpdated();
        }
    }
    // endregion

    // region treasure box

    @Override
    public void onReceivedGetCurrentTreasureBoxSucceed(int rewardType, String rewardId, final int x, final int y, final int width, final int height) {
        // Only one open-box dialog is shown at a time.
        if (mCurrentOpenTreasureBoxDialog != null && mCurrentOpenTreasureBoxDialog.isShowing()) {
            return;
        }
        LottieAnimationManager.ins().generateTreasureBoxAnimation(rewardType, rewardId, new LottieAnimationManager.AnimationGenerateCallback<TreasureBoxAnimationEntity>() {
            @Override
            public void onBuildFinished(TreasureBoxAnimationEntity animation) {
                if (animation == null || isFinishing()) {
                    return;
                }
                if (mCurrentOpenTreasureBoxDialog != null && mCurrentOpenTreasureBoxDialog.isShowing()) {
                    return;
                }
                // opens from the tapped box: its size, then its place on screen
                OpenTreasureBoxDialog dialog = OpenTreasureBoxDialog.make(VoiceChatRoomActivity.this, animation, width, height, x, y);
                dialog.setDismissListener(mOpenTreasureBoxDialogDismissListener);
                mCurrentOpenTreasureBoxDialog = dialog;
                dialog.show();
            }
        });
    }

    @Override
    public void onReceivedGetCurrentTreasureBoxEmpty(TreasureBoxAnimEnum treasureBoxAnimEnum) {
        if (mCurrentOpenTreasureBoxDialog != null && mCurrentOpenTreasureBoxDialog.isShowing()) {
            return;
        }
        OpenTreasureBoxEmptyDialog dialog = OpenTreasureBoxEmptyDialog.make(this, treasureBoxAnimEnum);
        dialog.setDismissListener(mOpenTreasureBoxDialogDismissListener);
        mCurrentOpenTreasureBoxDialog = dialog;
        dialog.show();
    }

    @Override
    public void onReceivedTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, int treasureCount, long countDown) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTreasureBoxChanged(treasureBoxImageEnum, treasureCount, countDown);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedTreasureBoxChanged(treasureBoxImageEnum, treasureCount, countDown);
        }
    }

    @Override
    public void onReceivedTreasureBoxTimeUpdated(long countDown) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTreasureBoxTimeUpdated(countDown);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedTreasureBoxTimeUpdated(countDown);
        }
    }

    @Override
    public void onReceivedTreasureBoxAppearedWithChanged(RoomConfig.TreasureBoxImageEnum formerTreasureBox, RoomConfig.TreasureBoxImageEnum currentTreasureBoxImageEnum, int treasureCount, long countDown, BaseUserEntity openTreasure) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTreasureBoxAppearedWithChanged(currentTreasureBoxImageEnum, treasureCount, countDown);
        }
        if (voiceChatRoomChatFragment != null && currentTreasureBoxImageEnum != null) {
            voiceChatRoomChatFragment.onReceivedTreasureBoxAppearedWithChanged(currentTreasureBoxImageEnum, treasureCount, countDown);
        }
    }

    @Override
    public void onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(RoomConfig.TreasureBoxImageEnum boxImageEnum, int treasureCount, long countDown) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(boxImageEnum, treasureCount, countDown);
        }
        if (voiceChatRoomChatFragment != null && boxImageEnum != null) {
            voiceChatRoomChatFragment.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(boxImageEnum, treasureCount, countDown);
        }
    }

    @Override
    public void onReceivedTreasureBoxAppearedWithoutChanged(int treasureCount, BaseUserEntity openTreasure, RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTreasureBoxAppearedWithoutChanged(treasureCount);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedTreasureBoxAppearedWithoutChanged(treasureCount);
        }
    }

    @Override
    public void onReceivedTreasureBoxBombBatterAppearedWithChanged(RoomConfig.TreasureBoxImageEnum formerTreasureBox, RoomConfig.TreasureBoxImageEnum currentTreasureBoxImageEnum, int treasureCount, long countDown, BaseUserEntity openTreasure) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTreasureBoxBombBatterAppearedWithChanged(formerTreasureBox, currentTreasureBoxImageEnum, treasureCount, countDown, openTreasure);
        }
        if (voiceChatRoomChatFragment != null && formerTreasureBox != null) {
            voiceChatRoomChatFragment.onReceivedTreasureBoxBombBatterAppearedWithChanged(formerTreasureBox, treasureCount, countDown);
        }
    }

    @Override
    public void onReceivedTreasureBoxBombBatterAppearedWithoutChanged(int treasureCount, BaseUserEntity openTreasure, RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(treasureCount, openTreasure, treasureBoxImageEnum);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(treasureCount);
        }
    }

    @Override
    public void onReceivedNoneMoreTreasureBox() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedNoneMoreTreasureBox();
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedNoneMoreTreasureBox();
        }
    }

    /**
     * The appear animation plays on the page in view only; its finish action runs once.
     */
    @Override
    public void onReceivedNextTreasureBoxAnimation(int defaultResId, String roomId, String treasureNumber, Runnable finishTask) {
        if (isChatPageSelected()) {
            voiceChatRoomChatFragment.onReceivedNextTreasureBoxAnimation(defaultResId, roomId, treasureNumber, finishTask);
        } else if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedNextTreasureBoxAnimation(defaultResId, roomId, treasureNumber, finishTask);
        } else if (finishTask != null) {
            finishTask.run();
        }
    }
    // endregion

    // region room activity, float window, votes and puzzles

    @Override
    public void onReceivedClaimRoomActivitySucceed(RoomActivityRewardEntity activityRewardEntity) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedClaimRoomActivitySucceed(activityRewardEntity);
        }
    }

    @Override
    public void onReceivedRoomActivityColdTimeCountDownUpdated(long countDownMilliTimes) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomActivityColdTimeCountDownUpdated(countDownMilliTimes);
        }
    }

    @Override
    public void onReceivedRoomActivityClosed() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomActivityClosed();
        }
    }

    @Override
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] showData) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedShowFloatWindow(showData);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedShowFloatWindow(showData);
        }
    }

    @Override
    public void onReceivedDismissFloatWindow(boolean isAll) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedDismissFloatWindow(isAll);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedDismissFloatWindow(isAll);
        }
    }

    @Override
    public void onReceivedRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedRoomPuzzleChanged(puzzleRootEntity);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedRoomPuzzleChanged(puzzleRootEntity);
        }
    }

    @Override
    public void onClickedPuzzleFail() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onClickedPuzzleFail();
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onClickedPuzzleFail();
        }
    }

    @Override
    public void onReceivedVoteStarted(long countDown, OnBaseClickListener baseOnClickListener) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedVoteStarted(countDown, baseOnClickListener);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedVoteStarted(countDown, baseOnClickListener);
        }
    }

    @Override
    public void onReceivedVoteFinished() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedVoteFinished();
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedVoteFinished();
        }
    }

    @Override
    public void onReceivedVoteResult(OnBaseClickListener baseOnClickListener) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedVoteResult(baseOnClickListener);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedVoteResult(baseOnClickListener);
        }
    }

    @Override
    public void onReceivedVoteTimeUpdated(long countDown) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedVoteTimeUpdated(countDown);
        }
        if (voiceChatRoomChatFragment != null) {
            voiceChatRoomChatFragment.onReceivedVoteTimeUpdated(countDown);
        }
    }
    // endregion

    // region screen recording (main page)

    @Override
    public void onReceivedOpenScreenRecordDialogInstructions(boolean canQuit, long recordTime, GuessWordScreenRecordDialog.GuessWordScreenRecordListener screenRecordListener) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedOpenScreenRecordDialogInstructions(canQuit, recordTime, screenRecordListener);
        }
    }

    @Override
    public void onReceivedScreenRecordStarted(long current, long timeStamp) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedScreenRecordStarted(current, timeStamp);
        }
    }

    @Override
    public void onReceivedScreenRecordProgressUpdated(long currentMillis, long timestamp) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedScreenRecordProgressUpdated(currentMillis, timestamp);
        }
    }

    @Override
    public void onReceivedScreenRecordStopped() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedScreenRecordStopped();
        }
    }

    @Override
    public void onReceivedScreenRecordSwitchStatusChanged(boolean isChecked, boolean isAll) {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedScreenRecordSwitchStatusChanged(isChecked, isAll);
        }
    }

    @Override
    public void onReceivedScreenRecordProcessingEndingFrames() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedScreenRecordProcessingEndingFrames();
        }
    }

    @Override
    public void onReceivedScreenRecordSaveToAlbumFailed() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedScreenRecordSaveToAlbumFailed();
        }
    }

    @Override
    public void onReceivedScreenRecordSaveToAlbumSucceed() {
        if (voiceChatRoomMainFragment != null) {
            voiceChatRoomMainFragment.onReceivedScreenRecordSaveToAlbumSucceed();
        }
    }
    // endregion
}
