/*
 * Runs a room screen as a three-page ViewPager2 (settings at 0, main at 1, chat at 2) under a
 * shared header, and acts as the passive view of an MVP contract. The presenter drives it through
 * the many onReceived... callbacks. Most of these forward to whichever fragment reference has been
 * set, skipping the call when that reference is null; the rest update header widgets, lazily
 * inflated stubs, dialogs and popups owned here. Fragment and dialog listener callbacks travel the
 * other way as presenter calls. Shared state includes the fragment references, swipe-driven alphas
 * that fade the car-decoration and begin-sing animations, and fields tracking the current dialog
 * or popup so that late dismiss callbacks from older instances are ignored. A first-run guide
 * fake-drags the pager in a looping animation until it is dismissed.
 */
package com.pelnoren.chunk.controller.activity.room.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.sing.AnchorDuetBackgroundAnim;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationPopup;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.FamilyNameplateView;
import com.pelnoren.chunk.app.widget.PressSpeakAnimationView;
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView;
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.model.RoomModel;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.activity.room.presenter.RoomPresenter;
import com.pelnoren.chunk.controller.dialog.CharmRewardNotificationDialog;
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog;
import com.pelnoren.chunk.controller.dialog.GiftPanelDialogV2;
import com.pelnoren.chunk.controller.dialog.LevelUpNotificationDialog;
import com.pelnoren.chunk.controller.dialog.MicCountDownDialog;
import com.pelnoren.chunk.controller.dialog.OpenTreasureBoxDialog;
import com.pelnoren.chunk.controller.dialog.OpenTreasureBoxEmptyDialog;
import com.pelnoren.chunk.controller.dialog.PullStreamFailedDialog;
import com.pelnoren.chunk.controller.dialog.PushStreamFailedDialog;
import com.pelnoren.chunk.controller.dialog.RoomCompereCountDownDialog2;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.VoiceSeatsControlDialog;
import com.pelnoren.chunk.controller.dialog.room.GiftCustomSetCountDialog;
import com.pelnoren.chunk.controller.dialog.room.MicAutoBringDialog;
import com.pelnoren.chunk.controller.dialog.room.NormalRoomCollectHintDialog;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialog;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogListener;
import com.pelnoren.chunk.controller.dialog.room.ReceivedRoomActivityRewardDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomSingTuneDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.TuneVipEffectListener;
import com.pelnoren.chunk.controller.dialog.user.personality.PersonalityDressUpDialog;
import com.pelnoren.chunk.controller.fragment.room.RoomChatFragment;
import com.pelnoren.chunk.controller.fragment.room.RoomMainFragment2;
import com.pelnoren.chunk.controller.fragment.room.RoomSettingsFragment;
import com.pelnoren.chunk.controller.popup.RedPacketPopupWindow;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationBuffEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.SendGiftTopEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;
import com.pelnoren.party.R;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Serves as the room view for the presenter and as the listener for the settings, chat and main
 * fragments and the mic auto-bring hint dialog, so every user action on those pieces funnels back
 * through this class to mPresenter.
 */
public class RoomActivity2 extends BaseMVPFrameActivity<RoomContract.IPresenter,RoomContract.IModel>
        implements RoomContract.IView,
        RoomSettingsFragment.SettingsFragmentListener,
        RoomChatFragment.RoomChatFragmentListener,
        RoomMainFragment2.RoomMainFragmentListener,
        MicAutoBringDialog.MicAutoBringHintListener{




    /**
     * Both fragment setters run the same check, so whichever of the main and chat fragments is set
     * second triggers onIViewMainAndChatFragmentCreated. Setting either again while both are
     * non-null notifies the presenter again. Passing null only clears the reference and notifies
     * nothing.
     */
    public void setMainFragment(RoomMainFragment2 fragment) {
        mMainFragment = fragment;
        if (mMainFragment != null && mChatFragment != null) {
            mPresenter.onIViewMainAndChatFragmentCreated();
        }
    }

    /**
     * Null until setMainFragment runs. Nearly every forwarding method checks it first, so
     * presenter events that arrive before the fragment is set are dropped, not queued.
     */
    private RoomMainFragment2 mMainFragment;

    public void setChatFragment(RoomChatFragment fragment) {
        mChatFragment = fragment;
        if (mChatFragment != null && mMainFragment != null) {
            mPresenter.onIViewMainAndChatFragmentCreated();
        }
    }

    private RoomChatFragment mChatFragment;

    /**
     * Unlike the main and chat fragments, setting this one never notifies the presenter; settings
     * updates are simply skipped while it is null.
     */
    private RoomSettingsFragment mSettingsFragment;

    public void setSettingsFragment(RoomSettingsFragment fragment) {
        mSettingsFragment = fragment;
    }
    /**
     * These indexes match the adapter in initViews: 0 builds the settings fragment, 1 the main
     * fragment and 2 the chat fragment. Several methods compare against the literals 1 and 2 for
     * the same pages.
     */
    public static final int MAIN_PAGE_POSITION = 1;

    public static final int CHAT_PAGE_POSITION = 2;

    /**
     * One holder per pager page, at the same index as the page, so the scroll callback can drive
     * indicator i directly from page position i.
     */
    private IndicatorHolder[] mPageIndicators;

    /**
     * Holds one page-indicator view and animates its width and background color between the
     * unselected and selected looks, driven by a 0..1 percent from the pager scroll callback.
     */
    private static final class IndicatorHolder {

        private final View view;
        private final int unSelectedWidth;
        private final int selectedWidth;
        private final int unSelectedColor;
        private final int selectedColor;

        /**
         * The arguments take the selected value before the unselected one, which differs from the
         * field order; initViews passes selected width, unselected width, selected color,
         * unselected color in that order.
         */
        private IndicatorHolder(View view, int selectedWidth, int unSelectedWidth, int selectedColor, int unSelectedColor) {
            this.view = view;
            this.selectedWidth = selectedWidth;
            this.unSelectedWidth = unSelectedWidth;
            this.selectedColor = selectedColor;
            this.unSelectedColor =unSelectedColor;
        }

        /**
         * Adding 0.5 before the int cast rounds half up for non-negative results. Interpolating 9
         * to 18 px: fraction 0.25 gives 11.75, cast to 11; fraction 0.5 gives 14.0, cast to 14.
         */
        private static int evaluateInt(float fraction, int value1, int value2) {
            return (int) (value1 + (value2 - value1) * fraction + 0.5f);
        }

        // Blends two ARGB colors in linear (gamma 2.2) space
        private static int evaluateColor(float fraction, int value1, int value2) {
            // Each channel is shifted down and masked to 0..255, then scaled to 0..1. The alpha
            // stays linear throughout; only red, green and blue go through the gamma curve.
            float a1 = ((value1 >> 24) & 0xFF) / 255.0f;
            float r1 = ((value1 >> 16) & 0xFF) / 255.0f;
            float g1 = ((value1 >> 8) & 0xFF) / 255.0f;
            float b1 = (value1 & 0xFF) / 255.0f;

            // Raising to 2.2 turns stored channel values into approximately linear light, so the
            // blend below is even in brightness, not in stored values.
            r1 = (float) Math.pow(r1, 2.2);
            g1 = (float) Math.pow(g1, 2.2);
            b1 = (float) Math.pow(b1, 2.2);

            float a2 = ((value2 >> 24) & 0xFF) / 255.0f;
            float r2 = ((value2 >> 16) & 0xFF) / 255.0f;
            float g2 = ((value2 >> 8) & 0xFF) / 255.0f;
            float b2 = (value2 & 0xFF) / 255.0f;

            r2 = (float) Math.pow(r2, 2.2);
            g2 = (float) Math.pow(g2, 2.2);
            b2 = (float) Math.pow(b2, 2.2);

            // At fraction 0 the result reproduces value1 and at 1 value2, up to float rounding
            // through the pow round trip.
            float a = a1 + fraction * (a2 - a1);
            float r = r1 + fraction * (r2 - r1);
            float g = g1 + fraction * (g2 - g1);
            float b = b1 + fraction * (b2 - b1);

            a *= 255.0f;
            // Raising to 1/2.2 converts back to stored values. Example: blending 0x00000000 to
            // 0xFFFFFFFF at 0.5 gives a linear 0.5, then 0.5^(1/2.2) ≈ 0.73, times 255 ≈ 186,
            // while alpha is 127.5, rounded to 128; the result is 0x80BABABA, brighter than the
            // plain average 0x80808080.
            r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
            g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
            b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

            // Shifting a rounded alpha of 255 left by 24 sets the sign bit, so opaque colors come
            // out as negative ints, the usual Android color form.
            return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
        }

        /**
         * Percent 0 gives the unselected width and color, 1 the selected ones. If the view has no
         * layout params nothing changes, not even the color. Only GradientDrawable and
         * ColorDrawable backgrounds are recolored; other backgrounds keep their color while the
         * width still changes. setLayoutParams is what triggers a relayout after the width is
         * edited in place.
         */
        private void updatePercent(float percent) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = evaluateInt(percent, unSelectedWidth, selectedWidth);
                int color = evaluateColor(percent, unSelectedColor, selectedColor);
                Drawable background = view.getBackground();
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(color);
                } else if (background instanceof ColorDrawable) {
                    ((ColorDrawable) background).setColor(color);
                }
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Shared options for the three gift-ranking avatars, with the default head drawable as
     * placeholder; the owner avatar builds its own options with a circle displayer.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    /**
     * One listener serves the header buttons, the title mask, the notice label and the family
     * nameplate, dispatching on view id.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.roomActivity_fnv_familyNameplate: {
                    // The tag is set to the FamilyEntity in onReceivedFamilyNameplateChanged; a
                    // tag of any other type makes the click do nothing.
                    Object tag = view.getTag();
                    if (tag instanceof FamilyEntity) {
                        FamilyHomeActivity.open(RoomActivity2.this, ((FamilyEntity) tag).getFamilyId());
                    }
                    break;
                }
                case R.id.roomActivity_ll_ranking:
                    mPresenter.showGiftRanking();
                    break;
                // Header back buttons pass false to handleBackPressed, while the system back key
                // passes true from onBackPressed, so the presenter can tell the two apart.
                case R.id.room_head_back_img:
                case R.id.room_head_back_img_right:
                    mPresenter.handleBackPressed(false);
                    break;
                case R.id.room_head_portrait_img:
                    // Smooth-scrolls to page 0, the settings page; any exception thrown by the
                    // pager here is swallowed and the click does nothing.
                    try {
                        roomActivity_vp2_content.setCurrentItem(0, true);
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
                case R.id.tvNotice: {
                    // Works out the notice label's bottom edge and horizontal center in window
                    // coordinates for the presenter to anchor content. Example: location (40,
                    // 100), width 200, height 30 gives bottomY 130 and centerX 140.
                    int[] location = CommonUtils.getLocationInWindow(tvNotice);
                    int bottomY = location[1] + tvNotice.getHeight();
                    int centerX = location[0] + tvNotice.getWidth() / 2;
                    mPresenter.onRoomNoticeClick(bottomY, centerX);
                }
                // falls through
                case R.id.titleMask:
                    // Reached both from a mask click and by fall-through from the notice click.
                    // The mask is visible only while the gift panel is shown, so a tap on it
                    // closes the panel.
                    if (mMainFragment != null) {
                        mMainFragment.dismissGiftPanelDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * View references bound once in initViews and used for the rest of the activity's life.
     */
    private FrameLayout roomActivity_fl_root;
    private View room_head_layout;
    private View mTitleMask;
    private ImageView roomActivity_iv_background;
    private ViewPager2 roomActivity_vp2_content;

    /**
     * The guide stub is set to null once it is inflated or removed, so a second guide cannot be
     * inflated; roomActivity_v_guide holds the inflated guide only while it is on screen.
     */
    private ViewStub roomActivity_vs_guide;
    private View roomActivity_v_guide;

    /**
     * The enter-room hint frame shares the car-decoration fade alpha and is made transparent while
     * the gift panel is open.
     */
    private LinearLayout roomActivity_ll_enterRoomHintFrame;
    private BaseTextView roomActivity_btv_enterRoomHintNickname;

    private LinearLayout roomActivity_vs_pageIndicator;
    private BaseTextView tvNotice;

    /**
     * Shown in place of a number when the reported ping is below 1.
     */
    private final String mErrorNetworkText = "--ms";
    /**
     * Two thresholds from the presenter: below the first is green, below the second orange,
     * otherwise red. Null or any other length makes every positive reading green.
     */
    private long[] mPingColorRanges;
    /**
     * Resolved color ints cached on first use; -1 means the resource has not been resolved yet.
     */
    private int mLightGrayColor = -1;
    private int mGreenColor = -1;
    private int mOrangeColor = -1;
    private int mRedColor = -1;
    /**
     * Resource id of the color last applied to the delay views, so a reading in the same band
     * skips reapplying the icon and text color.
     */
    private int mPreNetworkDelayColorRes = -1;
    private ImageView room_iv_back;

    private ImageView room_head_back_img_right;
    private ImageView room_iv_portrait;
    private MarqueeTextView roomActivity_mtv_roomName;
    private TextView roomActivity_mtv_duetMode;
    private BaseTextView room_btv_roomCode;
    private LinearLayout roomActivity_ll_ranking;

    private FrameLayout roomActivity_fl_rank1;
    private FrameLayout roomActivity_fl_rank2;
    private FrameLayout roomActivity_fl_rank3;
    private CircleImageView roomActivity_civ_rank1;
    private CircleImageView roomActivity_civ_rank2;
    private CircleImageView roomActivity_civ_rank3;

    private FamilyNameplateView roomActivity_fnv_familyNameplate;
    private BaseTextView roomMainFragment_btv_networkDelay;
    private ImageView roomMainFragment_iv_networkDelay;


    /**
     * Lazily inflated layers. A ViewStub removes itself from its parent when inflated, so
     * getParent() != null is the code's test for not yet inflated.
     */
    private ViewStub roomActivity_vs_pressSpeak;
    private ViewStub roomActivity_vs_pullStreamIntercepted;
    private ViewStub roomActivity_vs_networkLoadingMongoliaLayer;

    private View roomActivity_ll_pullStreamInterceptedRoot;
    private View roomActivity_fl_networkLoadingMongoliaLayer;

    /**
     * Created on first use and reused afterwards; each show only swaps in new actions.
     */
    private PullStreamFailedDialog mPullStreamFailedDialog;
    private PushStreamFailedDialog mPushStreamFailedDialog;
    private RedPacketPopupWindow mRedPacketPopup;

    /**
     * Fade levels last set by the swipe handling, remembered so that animations started mid-swipe
     * begin at the matching alpha.
     */
    private float mCurrentCarDecorationAnimAlpha = 1f;
    private float mCurrentBeginSingAnimAlpha = 1f;

    /**
     * When false, provideCarDecorationAlpha hands 0 to the fragments, hiding the car animation
     * without stopping it.
     */
    private boolean enableCarDecoration = true;
    /**
     * Stores the swipe fade and pushes it to the fragment of the current page only: page 1 updates
     * the main fragment, page 2 the chat fragment, and page 0 neither. The enter-room hint frame
     * gets the raw alpha even when car decoration is disabled, because it is set directly, not
     * through provideCarDecorationAlpha.
     */
    private void changeCarDecorationAnimAlpha(float alpha) {
        mCurrentCarDecorationAnimAlpha = alpha;
        if (roomActivity_vp2_content != null) {
            int currentPosition = roomActivity_vp2_content.getCurrentItem();
            if (currentPosition == 1) {
                if (mMainFragment != null) {
                    mMainFragment.setCarDecorationAnimAlpha(provideCarDecorationAlpha());
                }
            } else if (currentPosition == 2) {
                if (mChatFragment != null) {
                    mChatFragment.setCarDecorationAnimAlpha(provideCarDecorationAlpha());
                }
            }
        }
        if (roomActivity_ll_enterRoomHintFrame != null) {
            roomActivity_ll_enterRoomHintFrame.setAlpha(alpha);
        }
    }

    /**
     * Combines the on/off switch with the swipe fade: enabled returns the remembered alpha,
     * disabled returns 0.
     */
    private float provideCarDecorationAlpha() {
        return enableCarDecoration ? mCurrentCarDecorationAnimAlpha : 0f;
    }


    /**
     * Applies the fade to whichever of the anchor and deputy begin-sing popups currently exists;
     * the remembered value is also used for popups created later.
     */
    private void changeBeginSingAnimAlpha(float alpha) {
        mCurrentBeginSingAnimAlpha = alpha;
        if (mAnchorBeginSingAnimationPopup != null) {
            mAnchorBeginSingAnimationPopup.setAlpha(alpha);
        }
        if (mDeputyBeginSingAnimationPopup != null) {
            mDeputyBeginSingAnimationPopup.setAlpha(alpha);
        }

    }

    /**
     * Stops the car animation on the current page's fragment. With runNext true it passes
     * carDecorationAnimRunnable so the presenter can move on to the next entry animation; with
     * false it passes null. On page 0 nothing is stopped.
     */
    private void dismissCarDecorationAnim(boolean runNext) {
        if (roomActivity_vp2_content != null) {
            int currentPosition = roomActivity_vp2_content.getCurrentItem();
            if (currentPosition == 1) {
                if (mMainFragment != null) {
                    mMainFragment.stopAndClearCarDecorationAnim(runNext ? carDecorationAnimRunnable : null);
                }
            } else if (currentPosition == 2) {
                if (mChatFragment != null) {
                    mChatFragment.stopAndClearCarDecorationAnim(runNext ? carDecorationAnimRunnable : null);
                }
            }
        }
    }

    /**
     * True from when the presenter asks for the guide until it is dismissed; the deferred retries
     * in showRoomGuideView and the guide's looping animation both check it and stop once it is
     * false.
     */
    private boolean duringShowGuide = false;
    /**
     * Kept so dismissRoomGuideView can replay onPageScrolled(1, 0, 0) and reset the header and
     * indicators after the fake drag.
     */
    private ViewPager2.OnPageChangeCallback mContentPagerCallback;
    /**
     * The looping guide animation; created in showRoomGuideView and set to null on dismissal.
     */
    private AnimatorSet mRoomGuideAnimator;

    private DialogHint mCollectRoomDialog;


    private DialogHint mGiftCustomSetCountDialog;

    private RoomMoreDialog mRoomMoreDialog;


    /**
     * Returned by the main fragment when private chat unread counts change and handed to
     * RoomMoreDialog the next time it opens.
     */
    private RoomMoreDialog.RoomMoreDialogPrivateChatHintRecord mPrivateChatHintRecord;

    /**
     * -1 means no reading has been applied yet; the page field records which page the last car
     * animation was started on.
     */
    private int preDelayTime = -1;
    private int preSelectCarPosition = MAIN_PAGE_POSITION;

    /**
     * False until the first background load, which is the only one built with the default room
     * background resource.
     */
    private boolean hasLoadBackGround = false;

    /**
     * Only starts anything when given an Activity context; adds an accompany_unique extra whose
     * value is the same string and overrides the transition with the slide_none and
     * slide_out_to_bottom2 animations.
     */
    public static void startActivityByAccompany(Context context){
        if (context instanceof Activity) {
            final FragmentActivity activity = (FragmentActivity) context;
            Intent intent = new Intent(activity, RoomActivity2.class);
            intent.putExtra("accompany_unique","accompany_unique");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_none, R.anim.slide_out_to_bottom2);
        }
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState by this
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Factory hooks for BaseMVPFrameActivity: each call builds a new RoomPresenter or RoomModel.
     */
    @Override
    protected RoomContract.IPresenter providePresenter() {
        return new RoomPresenter();
    }

    @Override
    protected RoomContract.IModel provideModel() {
        return new RoomModel();
    }

    @Override
    protected void onInitFuture() {
        setKeepScreenOn();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open gift panel; only when none is open does it reach the
        // presenter, with true marking the system back key.
        if (mMainFragment.giftDialogPanelIsShow()) {
            mMainFragment.dismissGiftPanelDialog();
        } else {
            mPresenter.handleBackPressed(true);
        }
    }

    @Override
    public void initViews() {
        // Binds all views, builds the three page indicators and the pager adapter, opens the main
        // page and attaches listeners. Must run before any onReceived method touches these fields.
        supportStatusBar(false);
        setContentView(R.layout.room_activity);
        roomActivity_fl_root = findViewById(R.id.roomActivity_fl_root);
        room_iv_back = findViewById(R.id.room_head_back_img);
        room_head_back_img_right = findViewById(R.id.room_head_back_img_right);
        room_iv_portrait = findViewById(R.id.room_head_portrait_img);
        roomActivity_mtv_roomName = findViewById(R.id.roomActivity_mtv_roomName);
        roomActivity_fnv_familyNameplate = findViewById(R.id.roomActivity_fnv_familyNameplate);
        roomActivity_mtv_roomName.startMarquee();
        roomActivity_mtv_duetMode = findViewById(R.id.roomActivity_mtv_duetMode);
        room_btv_roomCode = findViewById(R.id.room_head_id_tv);
        roomActivity_ll_ranking = findViewById(R.id.roomActivity_ll_ranking);

        roomActivity_fl_rank1 = findViewById(R.id.roomActivity_fl_rank1);
        roomActivity_fl_rank2 = findViewById(R.id.roomActivity_fl_rank2);
        roomActivity_fl_rank3 = findViewById(R.id.roomActivity_fl_rank3);
        roomActivity_civ_rank1 = findViewById(R.id.roomActivity_civ_rank1);
        roomActivity_civ_rank2 = findViewById(R.id.roomActivity_civ_rank2);
        roomActivity_civ_rank3 = findViewById(R.id.roomActivity_civ_rank3);

        roomMainFragment_btv_networkDelay = findViewById(R.id.roomMainFragment_btv_networkDelay);
        roomMainFragment_iv_networkDelay = findViewById(R.id.roomMainFragment_iv_networkDelay);

        mTitleMask = findViewById(R.id.titleMask);
        roomActivity_vs_pageIndicator = findViewById(R.id.roomActivity_vs_pageIndicator);
        // The title mask starts hidden and only appears while the gift panel is open
        // (onReceivedGiftsPanelShow).
        mTitleMask.setVisibility(View.GONE);
        mTitleMask.setOnClickListener(mClickListener);

        roomActivity_iv_background = findViewById(R.id.roomActivity_iv_background);
        roomActivity_vp2_content = findViewById(R.id.roomActivity_vp2_content);
        // With the current page at 1, an offscreen limit of 2 keeps pages 0 and 2 alive as well,
        // so all three fragments exist together rather than being created on demand.
        roomActivity_vp2_content.setOffscreenPageLimit(2);

        roomActivity_vs_guide = findViewById(R.id.roomActivity_vs_guide);

        roomActivity_vs_pressSpeak = findViewById(R.id.roomActivity_vs_pressSpeak);
        roomActivity_vs_pullStreamIntercepted = findViewById(R.id.roomActivity_vs_pullStreamIntercepted);
        roomActivity_vs_networkLoadingMongoliaLayer = findViewById(R.id.roomActivity_vs_networkLoadingMongoliaLayer);
        roomActivity_ll_enterRoomHintFrame = findViewById(R.id.roomActivity_ll_enterRoomHintFrame);
        roomActivity_btv_enterRoomHintNickname = findViewById(R.id.roomActivity_btv_enterRoomHintNickname);

        tvNotice = findViewById(R.id.tvNotice);
        room_head_layout = findViewById(R.id.room_head_layout);
        tvNotice.setOnClickListener(mClickListener);

        // Unselected dots are 3 dp wide and selected dots 6 dp; onPageScrolled interpolates
        // between the two.
        final int unselectedColor = ContextCompat.getColor(this, R.color.yc_white_30);
        final int selectedColor = ContextCompat.getColor(this, R.color.yc_white);
        final int unSelectedWidth = DipPxConversion.dip2px(3f);
        final int selectedWidth = DipPxConversion.dip2px(6f);
        mPageIndicators = new IndicatorHolder[3];
        mPageIndicators[0] = new IndicatorHolder(findViewById(R.id.roomActivity_v_pageIndicator0), selectedWidth, unSelectedWidth, selectedColor, unselectedColor);
        mPageIndicators[1] = new IndicatorHolder(findViewById(R.id.roomActivity_v_pageIndicator1), selectedWidth, unSelectedWidth, selectedColor, unselectedColor);
        mPageIndicators[2] = new IndicatorHolder(findViewById(R.id.roomActivity_v_pageIndicator2), selectedWidth, unSelectedWidth, selectedColor, unselectedColor);
        supportTitleView(findViewById(R.id.room_head_layout), true);

        // The adapter always reports three pages: position 0 builds the settings fragment, 1 the
        // main fragment, and any other position the chat fragment, each with this activity as
        // listener.
        roomActivity_vp2_content.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? new RoomSettingsFragment().setListener(RoomActivity2.this) : (
                        position == 1 ? new RoomMainFragment2().setListener(RoomActivity2.this) : new RoomChatFragment().setListener(RoomActivity2.this)
                );
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Opens on the main page without animation, so the user starts in the middle and can swipe
        // either way.
        roomActivity_vp2_content.setCurrentItem(1, false);

        addListeners();
    }

    @Override
    public void initData() {

    }

    /**
     * Wires the header click targets and registers the pager callback that keeps the header,
     * indicators and animation fades in step with the swipe.
     */
    private void addListeners() {
        room_iv_back.setOnClickListener(mClickListener);
        room_head_back_img_right.setOnClickListener(mClickListener);
        room_iv_portrait.setOnClickListener(mClickListener);
        roomActivity_ll_ranking.setOnClickListener(mClickListener);
        mContentPagerCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // position is the leftmost visible page. Between main and chat the header scrolls
                // right by a share of the back icon's width. Example: icon 40 px, offset 0.5 gives
                // -20 + 0.5 = -19.5, truncated to -19, so the content shifts 19 px.
                if (position == 1) {

                    changeBeginSingAnimAlpha(1f - positionOffset);
                    room_head_layout.setTranslationX(0f);
                    room_head_layout.scrollTo((int) (-room_iv_back.getWidth() * positionOffset + 0.5f), 0);
                } else if (position == 0) {
                    // Between settings and main, the offset is the main page's share of the
                    // screen, so car decoration and begin-sing animations fade in as main slides
                    // in and out as settings takes over. The header is translated right by the
                    // remaining width, so it sits a full width off screen when settings is fully
                    // shown.
                    changeCarDecorationAnimAlpha(positionOffset);
                    changeBeginSingAnimAlpha(positionOffset);
                    room_head_layout.setTranslationX(room_head_layout.getWidth() - positionOffsetPixels);
                    room_head_layout.scrollTo(0, 0);
                    // A zero pixel offset at position 0 means the settings page is fully on
                    // screen.
                    if (positionOffsetPixels == 0) {
                        mPresenter.processSettingsPageComletedShown();
                    }
                } else if (position == 2) {
                    // On the chat page the header content stays shifted by the full back-icon
                    // width, the end state of the main-to-chat scroll.
                    room_head_layout.setTranslationX(0f);
                    room_head_layout.scrollTo(-room_iv_back.getWidth(), 0);
                }
                final IndicatorHolder[] holders = mPageIndicators;
                // Pages left of position get 0, the page at position fades by the offset, the next
                // page gains it, and later pages get 0. Example: position 1, offset 0.25 gives
                // indicators 0, 0.75 and 0.25; position 2, offset 0 gives 0, 0 and 1.
                for (int i = 0; i < holders.length; i++) {
                    final IndicatorHolder holder = holders[i];
                    if (holder != null) {
                        if (i < position) {
                            holder.updatePercent(0f);
                        } else if (i == position) {
                            holder.updatePercent(1f - positionOffset);
                        } else if (i == position + 1) {
                            holder.updatePercent(positionOffset);
                        } else {
                            holder.updatePercent(0f);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The presenter is not told about page changes while the activity is finishing.
                if (!isFinishing()) {
                    mPresenter.switchPage(position);
                }
                if (position == 1 || position == 2) {
                    room_head_layout.setTranslationX(0f);
                }
                // When the selected page is the one the last car animation started on, that
                // animation is stopped and the presenter is asked for the next one through
                // carDecorationAnimRunnable.
                if (preSelectCarPosition == position) {
                    dismissCarDecorationAnim(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPresenter.onIViewPageScrollStateChanged(state);
            }
        };
        roomActivity_vp2_content.registerOnPageChangeCallback(mContentPagerCallback);
    }

    /**
     * Given to the fragments as the completion callback of a car-decoration animation, so each one
     * that ends or is stopped with runNext asks the presenter for the next queued entry animation.
     */
    private final Runnable carDecorationAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mPresenter.nextEnterRoomAnim();
        }
    };

    /**
     * 展示新手指引
     */
    @Override
    public void onReceivedShowRoomGuideInstructions() {
        // Repeated show requests while a guide is active are ignored. The presenter is told the
        // guide is active before the view is built, since building may be deferred.
        if (!duringShowGuide) {
            duringShowGuide = true;
            mPresenter.onRoomGuideStatusChanged(true, false);
            showRoomGuideView();
        }
    }

    @Override
    public void onReceivedDismissRoomGuideInstructions() {
        // Only acts while a guide is active; fromUser is false because the presenter asked for the
        // dismissal.
        if (duringShowGuide) {
            duringShowGuide = false;
            dismissRoomGuideView(false);
        }
    }

    @Override
    public void onReceivedPingColorRanges(long[] ranges) {
        mPingColorRanges = ranges;
    }

    @Override
    public void onReceivedEditRoomPasswordInstructions(String password, HintAction2<String> action) {
        // The number 1 passed first is forwarded as is; the current password is handed to the
        // dialog.
        final DialogHint hint = DialogHint.make(EditPasswordDialog.make(1, this, password, true, action));
        hint.show();
    }

    @Override
    public void onReceivedUserInformation(int from, BaseUserEntity user, String roomId, RoomConfig.RoleEnum permission, boolean isPlaying, UserPanelDialog.UserPanelListener listener) {
        UserPanelDialog.show(this, "room", from, user, roomId, permission, isPlaying, FollowConfig.FollowSource.ROOM_FOLLOW, listener);
    }

    @Override
    public void onReceivedShowGiftPanelInstructions(List<ImagePresentEntity> gifts, RoomBackpackItemsObservable observable, GiftPanelDialogV2.GiftPanelDialogListener listener, RoomConfig.RoomSendGiftMode sendGiftMode) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedShowGiftPanelInstructions(gifts, observable, listener, sendGiftMode);
        }
    }

    @Override
    public void onReceivedGiftPanelGiftsUpdated(List<ImagePresentEntity> gifts) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedGiftPanelGiftsUpdated(gifts);
        }
    }

    @Override
    public void onReceivedGiftsPanelLeadSingerUpdated(MicQueueUserEntity singer) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedGiftsPanelLeadSingerUpdated(singer);
        }
    }

    /**
     * Reverses onReceivedGiftsPanelShow: swiping is allowed again, the mask is hidden and the
     * enter-room hint returns to full alpha, not to the remembered car-decoration fade.
     */
    @Override
    public void onReceivedGiftsPanelDismiss() {
        mTitleMask.setVisibility(View.GONE);
        roomActivity_ll_enterRoomHintFrame.setAlpha(1f);
        roomActivity_vp2_content.setUserInputEnabled(true);
        if (mMainFragment != null) {
            mMainFragment.onReceivedGiftsPanelDismiss();
        }
    }

    @Override
    public void onReceivedGiftsPanelShow() {
        // Swiping between pages is blocked while the panel is open, and the mask above the header
        // is shown so a tap on it closes the panel through mClickListener.
        roomActivity_vp2_content.setUserInputEnabled(false);
        mTitleMask.setVisibility(View.VISIBLE);
        roomActivity_ll_enterRoomHintFrame.setAlpha(0f);
        if (mMainFragment != null) {
            mMainFragment.onReceivedGiftPanelShow();
        }
    }

    @Override
    public void onReceivedGiftsPanelKDNumUpdated() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedGiftsPanelKDNumUpdated();
        }
    }

    @Override
    public void onReceivedShowPrepareCountDownDialogInstructions(boolean isOpenJump, boolean isOpenRecord, long totalTime, MicCountDownDialog.Builder.OnSingCountListener listener) {
        // Any previous countdown dialog still showing is dismissed first, so at most one is
        // tracked in mMicCountDownDialog.
        dismissMicCountDownDialog();
        mMicCountDownDialog = new MicCountDownDialog.Builder(this).setContentView(R.layout.dialog_mic_chat_countdown);
        mMicCountDownDialog.setIsShowJumpCheckbox(isOpenJump);
        mMicCountDownDialog.setTotalTime(totalTime);
        mMicCountDownDialog.setOnSingCountListener(listener);
        mMicCountDownDialog.setCanRecord(isOpenRecord);

        final DialogHint hint = DialogHint.make(mMicCountDownDialog);
        hint.show();
    }

    @Override
    public void onReceivedShowPrepareCompereCountDownDialogInstructions(long totalTime, RoomCompereCountDownDialog2.Builder.RoomCompereCountDownDialogListener listener) {
        // Same pattern as the mic countdown: the previous compere countdown, if showing, is
        // dismissed before the new builder is created and stored.
        dismissCompereCountDownDialog();
        mCompereCountDownDialog = new RoomCompereCountDownDialog2.Builder(this);
        mCompereCountDownDialog.setTotalTime(totalTime);
        mCompereCountDownDialog.setListener(listener);

        final DialogHint hint = DialogHint.make(mCompereCountDownDialog);
        hint.show();
    }

    @Override
    public void onReceivedDismissVoiceControlDialogInstructions() {
        // Closes both the sing tune dialog and the compere tune dialog.
        dismissVoiceControlDialog();
        dismissCompereVoiceControlDialog();
    }

    @Override
    public void onReceivedOpenVoiceSeatsControlInstructions(String roomId, RoomConfig.RoleEnum currentPermission) {
        // Permission requests raised inside the voice seats dialog are routed back through
        // onReceivedRequestPermission, so they use this activity's launcher.
        VoiceSeatsControlDialog.show(this, roomId, currentPermission, new VoiceSeatsControlDialog.IActionListener() {
            @Override
            public void requestPermission(PermissionsTypeV2 type, SimpleIonDialogClickListener listener) {
                onReceivedRequestPermission(type, listener);
            }
        });
    }

    @Override
    public void onReceivedDismissVoiceSeatsControlInstructions() {
        dismissVoiceSeatsControlDialog();
    }

    @Override
    public void onReceivedPrivateChatUnreadCountChanged(long count,long count2, long count3,long count4,long count5,long count6,long count7) {
        if (mMainFragment != null) {
            // The record is only refreshed when the main fragment exists; otherwise the previous
            // record stays for the next more-dialog.
            mPrivateChatHintRecord = mMainFragment.onReceivedPrivateChatStatusChanged(count,count2,count3,count4,count5,count6,count7);
        }
    }

    @Override
    public void onReceivedShowMicAutoBringHintInstructions(long anchorId) {
        final DialogHint hint = DialogHint.make(MicAutoBringDialog.make(this, anchorId, this));
        hint.show();
    }

    @Override
    public void onReceivedDismissCountDownDialogInstructions() {
        dismissMicCountDownDialog();
        dismissCompereCountDownDialog();
    }

    @Override
    public void onReceivedCharmReward(CharmRewardsAnimationEntity entity) {
        // A charm reward is dropped, not delayed, while any level-up notification is showing.
        if (!LevelUpNotificationDialog.isShowingAny()) {
            final DialogHint hint = DialogHint.make(CharmRewardNotificationDialog.make(this, entity));
            hint.show();
        }

    }

    @Override
    public void onReceivedGoMainPageInstructions() {
        // Only moves when not already there, and uses the pager's default smooth scroll.
        if (roomActivity_vp2_content.getCurrentItem() != MAIN_PAGE_POSITION) {
            roomActivity_vp2_content.setCurrentItem(MAIN_PAGE_POSITION);
        }
    }

    @Override
    public void onReceivedGoChatPageInstructions() {
        if (roomActivity_vp2_content.getCurrentItem() != CHAT_PAGE_POSITION) {
            roomActivity_vp2_content.setCurrentItem(CHAT_PAGE_POSITION);
        }
    }

    @Override
    public void onReceivedHistoryGroupMessages(List<AbsRoomChatMessage> messages) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedHistoryGroupMessages(messages);
        }
    }

    @Override
    public void onReceivedNewGroupMessage(AbsRoomChatMessage message) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedNewGroupMessage(message);
        }
    }

    @Override
    public void onReceivedHistoryBroadcastMessages(List<AbsRoomChatMessage> messages) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedHistoryBroadcastMessages(messages);
        }
    }

    @Override
    public void onReceivedNewBroadcastMessage(AbsRoomChatMessage message) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedNewBroadcastMessage(message);
        }
    }

    @Override
    public void onReceivedMessageResponse(AbsRoomChatMessage message) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedSentMessageStatusChanged(message);
        }
    }

    @Override
    public void onReceivedRoomChatStickerMessageInsert(RoomChatStickerMessage message, int loop) {
        // Insert and replace both reach the same fragment method, which handles either case for a
        // track.
        if (mMainFragment != null) {
            mMainFragment.onReceivedInsertStickerTrack(message, loop);
        }
    }

    @Override
    public void onReceivedRoomChatStickerMessageReplace(RoomChatStickerMessage message, int loop) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedInsertStickerTrack(message, loop);
        }
    }

    @Override
    public void onReceivedRoomChatStickerMessageRemove(int trackId) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedRemoveStickerTrack(trackId);
        }
    }

    @Override
    public void onReceivedRoomChatStickerMessageClear() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedClearStickerTrack();
        }
    }

    @Override
    public void onReceivedCloseBarragesInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onRequestCloseBarrages();
        }
    }

    @Override
    public void onReceivedOpenBarragesInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onRequestOpenBarrages();
        }
    }

    @Override
    public void onReceivedClearBarragesInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onRequestClearBarrageQueue();
        }
    }

    @Override
    public void onReceivedNetworkDelayChanged(int pingTime) {
        // Readings are capped at 999, so any larger value shows as 999ms. A reading equal to the
        // last one applied returns at once, so the text and color are not touched.
        if (pingTime > 999) {
            pingTime = 999;
        }

        if (pingTime == preDelayTime) {
            return;
        }

        preDelayTime = pingTime;
        // Values below 1 show the error text; others are formatted in an English locale, e.g. 87
        // becomes "87ms".
        roomMainFragment_btv_networkDelay.setText(pingTime < 1 ? mErrorNetworkText : String.format(Locale.ENGLISH, "%dms", pingTime));


        // Without exactly two thresholds the icon and text are always set to the green level; the
        // color is only applied when it is not already green.
        if (mPingColorRanges == null || mPingColorRanges.length != 2) {
            if (mPreNetworkDelayColorRes != R.color.yc_green) {
                if (mGreenColor == -1) {
                    mGreenColor = buildColor(R.color.yc_green);
                }
                roomMainFragment_iv_networkDelay.setImageResource(R.drawable.signal_lamp4);
                roomMainFragment_btv_networkDelay.setTextColor(mGreenColor);
                mPreNetworkDelayColorRes = R.color.yc_green;
            }
            return;
        }
        // Example with ranges {100, 300}: 0 or less is gray with lamp 1, 50 is green with lamp 4,
        // 150 is orange with lamp 3, and 300 or more is red with lamp 2; each branch resolves its
        // color once and skips work if that band is already shown.
        if (pingTime <= 0) {
            if (mPreNetworkDelayColorRes != R.color.lightgray) {
                if (mLightGrayColor == -1) {
                    mLightGrayColor = buildColor(R.color.lightgray);
                }
                roomMainFragment_iv_networkDelay.setImageResource(R.drawable.signal_lamp1);
                roomMainFragment_btv_networkDelay.setTextColor(mLightGrayColor);
                mPreNetworkDelayColorRes = R.color.lightgray;
            }
        } else if (pingTime < mPingColorRanges[0]) {
            if (mPreNetworkDelayColorRes != R.color.yc_green) {
                if (mGreenColor == -1) {
                    mGreenColor = buildColor(R.color.yc_green);
                }
                roomMainFragment_iv_networkDelay.setImageResource(R.drawable.signal_lamp4);
                roomMainFragment_btv_networkDelay.setTextColor(mGreenColor);
                mPreNetworkDelayColorRes = R.color.yc_green;
            }
        } else if (pingTime < mPingColorRanges[1]) {
            if (mPreNetworkDelayColorRes != R.color.yc_orange) {
                if (mOrangeColor == -1) {
                    mOrangeColor = buildColor(R.color.yc_orange);
                }
                roomMainFragment_iv_networkDelay.setImageResource(R.drawable.signal_lamp3);
                roomMainFragment_btv_networkDelay.setTextColor(mOrangeColor);
                mPreNetworkDelayColorRes = R.color.yc_orange;
            }
        } else {
            if (mPreNetworkDelayColorRes != R.color.yc_red) {
                if (mRedColor == -1) {
                    mRedColor = buildColor(R.color.yc_red);
                }
                roomMainFragment_iv_networkDelay.setImageResource(R.drawable.signal_lamp2);
                roomMainFragment_btv_networkDelay.setTextColor(mRedColor);
                mPreNetworkDelayColorRes = R.color.yc_red;
            }
        }

    }

    /**
     * Resolves a color resource against this activity's theme.
     */
    private int buildColor(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    @Override
    public void onReceivedOnlineCountsChanged(int count) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedMemberCount(count);
        }
    }

    @Override
    public void onReceivedOwnerAvatarChanged(String portrait) {
        // The owner portrait is loaded with a circle displayer and the default head as
        // placeholder, building new options on every change.
        ImageLoader.ins().displayImage(portrait, room_iv_portrait, LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build());
    }

    @Override
    public void onReceivedGiftRankingChanged(List<SketchyPresentRankUserEntity> list) {
        // A null or empty list hides all three ranking slots and makes the ranking area
        // unclickable, so mClickListener never asks for the ranking.
        if (list == null || list.size() == 0) {
            roomActivity_ll_ranking.setClickable(false);
            roomActivity_fl_rank1.setVisibility(View.GONE);
            roomActivity_fl_rank2.setVisibility(View.GONE);
            roomActivity_fl_rank3.setVisibility(View.GONE);
        } else {
            roomActivity_ll_ranking.setClickable(true);
            // Shows up to three top avatars in order. A null entry hides its slot, and slots
            // beyond the list size are hidden, so a two-entry list shows slots 1 and 2 and hides
            // 3.
            SketchyPresentRankUserEntity entity1 = list.get(0);
            if (entity1 != null) {
                ImageLoader.ins().displayImage(entity1.getPortrait(), roomActivity_civ_rank1, mOptions);
                roomActivity_fl_rank1.setVisibility(View.VISIBLE);
            } else {
                roomActivity_fl_rank1.setVisibility(View.GONE);
            }
            int size = list.size();
            if (size >= 2) {
                SketchyPresentRankUserEntity entity2 = list.get(1);
                if (entity2 != null) {
                    ImageLoader.ins().displayImage(entity2.getPortrait(), roomActivity_civ_rank2, mOptions);
                    roomActivity_fl_rank2.setVisibility(View.VISIBLE);
                } else {
                    roomActivity_fl_rank2.setVisibility(View.GONE);
                }
                if (size >= 3) {
                    SketchyPresentRankUserEntity entity3 = list.get(2);
                    if (entity3 != null) {
                        ImageLoader.ins().displayImage(entity3.getPortrait(), roomActivity_civ_rank3, mOptions);
                        roomActivity_fl_rank3.setVisibility(View.VISIBLE);
                    } else {
                        roomActivity_fl_rank3.setVisibility(View.GONE);
                    }
                } else {
                    roomActivity_fl_rank3.setVisibility(View.GONE);
                }
            } else {
                roomActivity_fl_rank2.setVisibility(View.GONE);
                roomActivity_fl_rank3.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onReceivedMicSequenceCountChanged(int count) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedMicCountChanged(count);
        }
    }

    @Override
    public void onReceivedRoomPublicChanged(boolean isPublic, RoomConfig.RoleEnum permission) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomPublicStatusChanged(isPublic, permission);
        }
    }

    @Override
    public void onReceivedSingModeChanged(RoomConfig.RoomPlayMode roomPlayMode, RoomConfig.SingModeEnum singMode) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedSingModeChanged(roomPlayMode, singMode);
        }
    }

    @Override
    public void onReceivedRoomNameChanged(String roomName) {
        roomActivity_mtv_roomName.setText(roomName);

        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomNameChanged(roomName);
        }
    }

    @Override
    public void onReceivedFamilyNameplateChanged(FamilyEntity familyEntity) {
        if (familyEntity != null) {
            roomActivity_fnv_familyNameplate.setVisibility(View.VISIBLE);
            roomActivity_fnv_familyNameplate.loadResById(familyEntity.getLevel(), familyEntity.getNameplateText(), familyEntity.getNameplateID());
            roomActivity_fnv_familyNameplate.setTag(familyEntity);
            roomActivity_fnv_familyNameplate.setOnClickListener(mClickListener);
        } else {
            roomActivity_fnv_familyNameplate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedRoomPasswordChanged(String password, boolean hasPassword, RoomConfig.RoleEnum permission) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomPasswordChanged(password, hasPassword, permission);
        }
    }

    @Override
    public void onReceivedRoomCodeChanged(String roomCode) {
        if (room_btv_roomCode != null) {
            // The room code is inserted into the str_no format string.
            room_btv_roomCode.setText(getString(R.string.str_no, roomCode));
        }
    }

    @Override
    public void onReceivedRoomManagersChanged(List<BaseUserEntity> managers, RoomConfig.RoleEnum permission) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedManagerListChanged(managers, permission);
        }
    }

    @Override
    public void onReceivedSoftKeyboardStatusChanged(int heightDp, boolean needScroll) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedSoftKeyboardStatusChanged(heightDp);
            if (needScroll) {
                mChatFragment.onReceivedScrollToBottom();
            }
        }
    }

    @Override
    public void onReceivedRoomIdentityChanged(String backgroundUrl, String name, String broadcast, boolean isPublic, boolean hasPassword, List<BaseUserEntity> managers, RoomConfig.SingModeEnum singMode, RoomConfig.BanMicModeEnum mode, RoomConfig.RoomRestrictMode restrictMode, RoomConfig.RoleEnum permission, boolean firstSwitch, boolean secondSwitch, boolean thirdSwitch, RoomLabelListEntity roomLable, boolean isShowPlayMode, RoomConfig.RoomTreasureBoxReceiveMode treasureBoxReceiveMode, String roomCode, RoomConfig.RoomSingCountMode songCountMode, RoomConfig.RoomCutSongMode cutSingMode, RoomConfig.RoomPlayMode roomPlayMode, boolean isShowRoomNotice) {
        if (mSettingsFragment != null) {
            // Forwards the full room state to the settings fragment and the play mode to the main
            // fragment, then re-syncs the voice seats dialog's permission state.
            mSettingsFragment.onReceivedRoomInfo(backgroundUrl, name, broadcast, isPublic, hasPassword, managers, singMode, mode, restrictMode, permission, roomLable, isShowPlayMode, treasureBoxReceiveMode, roomCode, songCountMode, cutSingMode, roomPlayMode, isShowRoomNotice);
        }
        if (mMainFragment != null) {
            mMainFragment.onReceivedRoomPlayModeChanged(roomPlayMode);
        }
        VoiceSeatsControlDialog.syncPermissionState();
    }

    @Override
    public void onReceivedRoomBanMicQueueChanged(RoomConfig.BanMicModeEnum banMicMode, RoomConfig.RoleEnum permission) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomBanMicQueueChanged(banMicMode, permission);
        }
    }

    @Override
    public void onReceivedRoomBackgroundChanged(int backgroundRes, String url) {
        // The first load passes the default room background resource to the builder; later loads
        // use a builder without a resource. The image is requested at the device's full screen
        // size with no scale type.
        if (roomActivity_iv_background == null) {
            return;
        }
        final DisplayImageOptions options;
        if (!hasLoadBackGround) {
            options = LoadImageUtils.getBuilder(RoomConfig.RoomBackground.Default.drawableRes).imageScaleType(ImageScaleType.NONE).build();
            hasLoadBackGround = true;
        } else {
            options = LoadImageUtils.getBuilder().imageScaleType(ImageScaleType.NONE).build();
        }
        ImageLoader.ins().displayImage(url, roomActivity_iv_background, options, new ImageSize(DeviceConfig.deviceWidthPixels(), DeviceConfig.deviceHeightPixels()));
    }

    @Override
    public void onReceivedRoomRestrictModeChanged(RoomConfig.RoomRestrictMode restrictMode) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomRestrictModeChanged(restrictMode);
        }
    }

    @Override
    public void onRoomTreasureBoxReceiveModeChanged(boolean open, RoomConfig.RoomTreasureBoxReceiveMode receiveMode, RoomConfig.RoleEnum permission) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomTreasureBoxReceiveSwitchChanged(open, receiveMode, permission);
        }
    }

    @Override
    public void onReceivedRoomSongCountModeChanged(RoomConfig.RoomSingCountMode songCountMode) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomSongCountModeChanged(songCountMode);
        }
    }

    @Override
    public void onReceivedRoomCutSingModeChanged(RoomConfig.RoomCutSongMode cutSingMode) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomCutSingModeChanged(cutSingMode);
        }
    }

    @Override
    public void onReceivedRoomPlayModeChanged(RoomConfig.RoomPlayMode roomPlayMode, RoomConfig.SingModeEnum singMode) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomPlayModeChanged(roomPlayMode, singMode);
        }
        if (mMainFragment != null) {
            mMainFragment.onReceivedRoomPlayModeChanged(roomPlayMode);
        }

        // The duet label is visible only in Duet play mode and hidden for every other mode.
        roomActivity_mtv_duetMode.setVisibility(roomPlayMode == RoomConfig.RoomPlayMode.Duet ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedRoomShowPlayModeChanged(boolean isShow) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomShowPlayModeChanged(isShow);
        }
    }

    @Override
    public void onReceivedChatTextChanged(CharSequence chatText) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedInputTextChanged(chatText);
        }
    }

    @Override
    public void onReceivedChatPageChange2VoiceMethodInstructions() {
        if (mChatFragment != null) {
            mChatFragment.onReceivedInputMethodChanged(true);
        }
    }

    @Override
    public void onReceivedRoomMembersChanged(List<MembersUserEntity> members) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedMembersChanged(members);
        }
    }

    @Override
    public void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> microphones) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTopThreeMicSequenceChanged(microphones);
        }
    }

    @Override
    public void onReceivedSingPreparing(boolean isDuetMode, MicQueueUserEntity singer, String songId, int countDownSeconds) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSingingPreparing(isDuetMode, singer, songId, countDownSeconds);
        }
    }

    @Override
    public void onReceivedDuetDeputyChanged(boolean isDuetMode, boolean isDuetApplying, boolean isSelfApplying, MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity deputy, boolean isDuetLinking) {

        if (mMainFragment != null) {
            mMainFragment.onReceivedDuetDeputyChanged(isDuetMode, isDuetApplying, isSelfApplying, anchor, deputy, isDuetLinking);
        }
    }

    /**
     * Without a main fragment the continuation runs at once, so the caller's next step still
     * happens.
     */
    @Override
    public void onReceivedStopSingingPrepareToFinish(long delayMillis, Runnable doOnNextFrame) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedStopSingingPrepareToFinish(delayMillis, doOnNextFrame);
        } else if (doOnNextFrame != null) {
            doOnNextFrame.run();
        }
    }

    @Override
    public void onReceivedSingingFinished(boolean immediately) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSingingFinished(immediately);
        }
    }

    @Override
    public void onReceivedPushStreamStartedWithLyric(MicQueueUserEntity singer, String recorderSongPath, NewLyricInfo lyric, boolean needDuetProcess, boolean needEarBackProcess, int startSingingTime, int lyricOffset, int echoDuration, int timerId) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPushStreamStartedWithLyric(singer, recorderSongPath, lyric, needDuetProcess, needEarBackProcess, startSingingTime, lyricOffset, echoDuration, timerId);
        }
    }

    @Override
    public void onReceivedPushStreamStartedWithoutLyric(MicQueueUserEntity singer, String recorderSongPath, int startSingingTime) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPushStreamStartedWithoutLyric(singer, recorderSongPath, startSingingTime);
        }
    }

    @Override
    public void onReceivedPushDuetDeputyStreamStarted(MicQueueUserEntity singer, NewLyricInfo lyric, String recorderSongPath, int startSingingTime, int lyricOffset) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPushDuetDeputyStreamStarted(singer, lyric, recorderSongPath, startSingingTime, lyricOffset);
        }
    }

    @Override
    public void onReceivedPullStreamStarted(boolean needEarBackProcess, MicQueueUserEntity singer, String streamUrl, NewLyricInfo lyric, boolean needDuetProcess, boolean needDeputyData, int startPullStreamTime, int lyricOffset, int echoDuration) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPullStreamStarted(needEarBackProcess, singer, streamUrl, lyric, needDuetProcess, needDeputyData, startPullStreamTime, lyricOffset, echoDuration);
        }
    }

    @Override
    public void onReceivedDelayedLyric(MicQueueUserEntity singer, NewLyricInfo lyric, boolean needEarBackProcess, boolean needDuetProcess, int startPullStreamTime, int lyricOffset) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDelayedLyric(singer, lyric, needEarBackProcess, needDuetProcess, startPullStreamTime, lyricOffset);
        }
    }

    @Override
    public void onReceivedStreamPreparing(int progress) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedStreamPrepared(progress);
        }
    }

    @Override
    public void onReceivedStreamProgressUpdated(int startPullStreamTime, int lyricOffset) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedStreamProgressUpdated(startPullStreamTime, lyricOffset);
        }
    }

    @Override
    public void onReceivedStreamFinishing(int finishedReason) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedStreamFinishing(finishedReason);
        }
    }

    @Override
    public void onReceivedStreamFinished(int finishedMode) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedStreamFinished(finishedMode);
        }
    }

    /**
     * The boolean tells the fragment which stream the event is about: false for this user's lead
     * push stream, true for the duet deputy stream.
     */
    @Override
    public void onReceivedPushStreamReconnected() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPushStreamReconnected(false);
        }
    }

    @Override
    public void onReceivedPushStreamIntercepted(int reason) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPushStreamIntercepted(false, reason);
        }
    }

    @Override
    public void onReceivedPushDuetDeputyStreamReconnected() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPushStreamReconnected(true);
        }
    }

    @Override
    public void onReceivedPushDuetDeputyStreamIntercepted(int reason) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPushStreamIntercepted(true, reason);
        }
    }

    @Override
    public void onReceivedPullStreamReconnected() {
        // A reconnected pull stream only hides the intercept hint layer shown by
        // onReceivedPullStreamIntercepted.
        dismissStreamInterceptHint();
    }

    @Override
    public void onReceivedPullStreamIntercepted() {
        // Inflates the intercept hint on first use, then shows it; later calls reuse the inflated
        // view.
        if (roomActivity_vs_pullStreamIntercepted.getParent() != null) {
            roomActivity_ll_pullStreamInterceptedRoot = roomActivity_vs_pullStreamIntercepted.inflate();
        }
        roomActivity_ll_pullStreamInterceptedRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedShowLoadingMongolianLayerInstructions() {
        // Same lazy inflation for the loading layer;
        // onReceivedDismissLoadingMongoliaLayerInstructions only hides it.
        if (roomActivity_vs_networkLoadingMongoliaLayer.getParent() != null) {
            roomActivity_fl_networkLoadingMongoliaLayer = roomActivity_vs_networkLoadingMongoliaLayer.inflate();
        }
        roomActivity_fl_networkLoadingMongoliaLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedDismissLoadingMongoliaLayerInstructions() {
        if (roomActivity_fl_networkLoadingMongoliaLayer != null && roomActivity_fl_networkLoadingMongoliaLayer.getVisibility() != View.GONE) {
            roomActivity_fl_networkLoadingMongoliaLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedChatFirstAtMeIndexChanged(int count) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedChatFirstAtMeIndexChanged(count);
        }
    }

    @Override
    public void onReceivedShowEnterRoomInstruction(String name) {
        // The nickname is cut with a trailing ellipsis to fit 125 dp at the label's current paint.
        roomActivity_btv_enterRoomHintNickname.setText(TextUtils.ellipsize(name, roomActivity_btv_enterRoomHintNickname.getPaint(), dp125PxSize, TextUtils.TruncateAt.END));
        roomActivity_ll_enterRoomHintFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedDismissEnterRoomInstruction() {
        roomActivity_ll_enterRoomHintFrame.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedShowPullStreamFailedDialogInstructions(HintAction sureAction, HintAction cancelAction) {
        // The dialog is created on the first failure and reused; each show replaces the sure and
        // cancel actions.
        if (mPullStreamFailedDialog == null) {
            mPullStreamFailedDialog = new PullStreamFailedDialog(this);
        }
        final DialogHint hint = DialogHint.make(mPullStreamFailedDialog.setSureAction(sureAction).setCancelAction(cancelAction));
        hint.show();
    }

    /**
     * Returns whether a dialog was actually showing and got dismissed, which the presenter
     * receives through onReceivedDismissPullStreamFailedDialogInstructions.
     */
    private boolean dismissPullStreamFailedDialog() {
        final boolean isShowing = mPullStreamFailedDialog != null && mPullStreamFailedDialog.isShowing();
        if (isShowing) {
            mPullStreamFailedDialog.dismiss();
        }
        return isShowing;
    }

    @Override
    public boolean onReceivedDismissPullStreamFailedDialogInstructions() {
        return dismissPullStreamFailedDialog();
    }

    @Override
    public void onReceivedShowPushStreamFailedDialogInstructions(int reason, HintAction sureAction, HintAction cancelAction) {
        // The reason is passed only when the dialog is first created; later calls reuse the same
        // instance and replace only the actions.
        if (mPushStreamFailedDialog == null) {
            mPushStreamFailedDialog = new PushStreamFailedDialog(this, reason);
        }
        final DialogHint hint = DialogHint.make(mPushStreamFailedDialog.setSureAction(sureAction).setCancelAction(cancelAction));
        hint.show();
    }

    private boolean dismissPushStreamFailedDialog() {
        final boolean isShowing = mPushStreamFailedDialog != null && mPushStreamFailedDialog.isShowing();
        if (isShowing) {
            mPushStreamFailedDialog.dismiss();
        }
        return isShowing;
    }

    @Override
    public boolean onReceivedDismissPushStreamFailedDialogInstructions() {
        return dismissPushStreamFailedDialog();
    }

    @Override
    public void onReceivedLevelUpNotification(LevelUpgradeAnimationEntity entity, String portrait) {
        final DialogHint hint = DialogHint.make(LevelUpNotificationDialog.make(this, entity, portrait));
        hint.show();
    }

    @Override
    public void onReceivedGiftStatistics(String userId, int giftId, long surplusTime, int totalCount, int groupCount, DecorationBuffEntity buff, List<SendGiftTopEntity> tops) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedGiftStatistics(userId, giftId, surplusTime, totalCount, groupCount, buff, tops);
        }
    }

    @Override
    public void onReceivedBuyMicrophoneHint(View.OnClickListener listener) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedBuyMicrophoneHint(listener);
        }
    }

    @Override
    public void onReceivedFeedbackHint(View.OnClickListener listener) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedFeedbackHint(listener);
        }
    }

    @Override
    public void onReceivedEnableCarDecorationInstructions(boolean isEnabled) {
        // Only a real change is applied; reapplying the stored fade makes the switch take effect
        // at once on the current page.
        if (enableCarDecoration != isEnabled) {
            enableCarDecoration = isEnabled;
            changeCarDecorationAnimAlpha(mCurrentCarDecorationAnimAlpha);
        }
    }

    @Override
    public void onReceivedRoomNoticeChanged(String content) {
        // Empty or whitespace-only content is shown in the same style as a read notice; other
        // content switches the label to the highlighted background and main color.
        if (TextUtils.isEmpty(content) || StringsKt.isBlank(content)) {
            onReceivedRoomNoticeReaded();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvNotice.setBackgroundResource(R.drawable.shape_bg_ff583c_alpha_20_round);
                    tvNotice.setTextColor(ContextCompat.getColor(RoomActivity2.this, R.color.yc_new_main));
                }
            });
        }
    }

    @Override
    public void onReceivedRoomNoticeReaded() {
        // Posted through runOnUiThread so the presenter may call it from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNotice.setBackgroundResource(R.drawable.shape_bg_white_alpha_20_round);
                tvNotice.setTextColor(ContextCompat.getColor(RoomActivity2.this, R.color.white));
            }
        });
    }

    @Override
    public void onReceivedShowSettingsPageGuide() {
        if (mSettingsFragment != null) {
            mSettingsFragment.showGuide();
        }
    }

    @Override
    public void onReceivedAppliedDuetDeputyStatusChanged(boolean duetMode, boolean duetApplying, boolean selfApplying, BaseUserEntity user, int index, boolean linking) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAppliedDuetDeputyStatusChanged(duetMode, duetApplying, selfApplying, user, index, linking);
        }
    }

    @Override
    public void onReceivedNewDuetDeputyApply(BaseUserEntity user) {
        if (mMainFragment != null) {
            // The user must not be null, since its portrait is read before any check.
            mMainFragment.setDuetApply(user.getPortrait());
        }
    }

    @Override
    public void onReceivedNoneMoreSectionsWithApplyOrJoinDuet() {
        if (mMainFragment != null) {
            mMainFragment.setBottomLeftDuetState(View.GONE);
        }
    }

    @Override
    public void onReceivedDuetModeChanged(int duetMode, int modeKind, MicQueueUserEntity user, NewLyricInfo lyric) {
        if (mMainFragment != null) {
            // The VIP time animation is shown on every call, and the half-song VIP notice is shown
            // only when modeKind is 0.
            mMainFragment.showVipAddTimeAnim(user, lyric);
            mMainFragment.showHalfSongVipNotice(modeKind == 0);
        }
    }

    @Override
    public void onReceivedShowDuetHalfModePopupHintInstructions() {
        if (mMainFragment != null) {
            mMainFragment.showHalfSongVipNoticePopupAuto();
        }
    }

    @Override
    public void onReceivedDuetEvenSectionSingedByAnchor(int currentSection, int duetMode) {
        if (mMainFragment != null) {
            mMainFragment.onDuetEvenSectionSingedByAnchor(currentSection, duetMode);
        }
    }

    @Override
    public void onReceivedRoomActBottomInIndicator(int visibility) {
        if (roomActivity_vs_pageIndicator != null) {
            roomActivity_vs_pageIndicator.setVisibility(visibility);
        }
    }

    @Override
    public void onReceivedChangeRemoteAutoVolumeControlEnabled(boolean isEnable, boolean isCheck) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedChangeRemoteAutoVolumeControlEnabled(isEnable, isCheck);
        }
    }

    @Override
    public void onReceivedDuetRemoteVolumeChanged(boolean isAnchorSing,float value) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDuetRemoteVolumeChanged(isAnchorSing,value);
        }
    }

    @Override
    public void onReceivedShowChangeRemoteAutoVolumeControlPopupHint(boolean isCheck) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedShowChangeRemoteAutoVolumeControlPopupHint(isCheck);
        }
    }

    /**
     * Registered in a field initializer, so it runs during construction, before the activity is
     * started, as the Activity Result API requires. The result map of permission to granted flag
     * is published through EventProxy, keyed by the hash code of mPermissionNoticeUtils, which is
     * read when the callback fires.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
        }
    });

    /**
     * Field initializers run top to bottom, so the launcher above is already assigned when it is
     * passed in here.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    @Override
    public void onReceivedRequestPermission(PermissionsTypeV2 type,SimpleIonDialogClickListener listener) {
        mPermissionNoticeUtils.showDialogOfNew(this, type,listener);
    }

    @Override
    public void onReceivedOpenWebIntent(String url) {
        new WebIntent.Builder(this).setData(url).build().show();
    }

    @Override
    public void onReceivedDismissChangeRemoteAutoVolumeControlPopupHint() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();
        }
    }

    @Override
    public void onReceivedInsertGiftAnimTrack(int trackId, boolean leadSinger, BaseUserEntity user, String singerName, RoomConfig.RoomSendGiftMode mode, int giftId, int giftCount, int comboCount, NormalRoomPresentReceiveUser singer) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedInsertGiftAnimTrack(trackId, leadSinger, user, singerName, mode, giftId, giftCount, comboCount, singer);
        }
    }

    @Override
    public void onReceivedUpdateGiftAnimTrack(int trackId, boolean resetHitCount, int giftId, int giftCount, int comboCount) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedUpdateGiftAnimTrack(trackId, resetHitCount, giftId, giftCount, comboCount);
        }
    }

    @Override
    public void onReceivedReplaceGiftAnimTrack(int trackId, boolean leadSinger, BaseUserEntity user, String singerName, RoomConfig.RoomSendGiftMode mode, int giftId, int giftCount, int comboCount, NormalRoomPresentReceiveUser singer) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedReplaceGiftAnimTrack(trackId, leadSinger, user, singerName, mode, giftId, giftCount, comboCount, singer);
        }
    }

    @Override
    public void onReceivedChangeGiftAnimTrack(int trackId, boolean leadSinger, BaseUserEntity user, String singerName, RoomConfig.RoomSendGiftMode mode, int giftId, int giftCount, int comboCount, NormalRoomPresentReceiveUser singer) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedChangeGiftAnimTrack(trackId, leadSinger, user, singerName, mode, giftId, giftCount, comboCount, singer);
        }
    }


    @Override
    public void onReceivedDeleteGiftAnimTrack(int trackId) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDeleteGiftAnimTrack(trackId);
        }
    }

    @Override
    public void onReceivedAutoSendGiftInserted(String giftIcon, int giftId, int comboCount) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAutoSendGiftTrackInsert(giftId, giftIcon);
        }
    }

    @Override
    public void onReceivedAutoSendGiftUpdated(int giftId, int comboCount) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAutoSendGiftTrackUpdated(giftId, comboCount);
        }
    }

    @Override
    public void onReceivedAutoSendGiftCompleted(int giftId) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAutoSendGiftTrackCompleted(giftId);
        }
    }

    @Override
    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean isSending, int giftId, long removeRemainTimeMillis) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(isSending, giftId, removeRemainTimeMillis);
        }
    }

    @Override
    public void onReceivedAutoSendGiftRemoved(int giftId) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAutoSendGiftRemoved(giftId);
        }
    }

    @Override
    public void onReceivedAutoSendGiftCleared() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAutoSendGiftTrackClear();
        }
    }

    /**
     * Returns whether the speed state reached a main fragment, so the presenter knows whether it
     * was shown.
     */
    @Override
    public boolean onReceivedAutoSendGiftSpeedStatusChanged(boolean canUp, boolean canDown) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAutoSendGiftSpeedStatusChanged(canUp, canDown);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treasure box, vote, float window and red packet events go to both the main and chat
     * fragments, so both pages stay in step whichever one is visible.
     */
    @Override
    public void onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(RoomConfig.TreasureBoxImageEnum packetImage, int leftVestiges, long showTimeMillis) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(packetImage, leftVestiges, showTimeMillis);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(packetImage, leftVestiges, showTimeMillis);
        }
    }

    @Override
    public void onReceivedTreasureBoxAppearedWithChanged(RoomConfig.TreasureBoxImageEnum oldImage, RoomConfig.TreasureBoxImageEnum newImage, int leftVestiges, long showTimeMillis, BaseUserEntity user) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTreasureBoxAppearedWithChange(oldImage, newImage, leftVestiges, showTimeMillis, user);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTreasureBoxAppearedWithChange(oldImage, newImage, leftVestiges, showTimeMillis, user);
        }
    }


    @Override
    public void onReceivedTreasureBoxAppearedWithoutChanged(int vestiges, BaseUserEntity user, RoomConfig.TreasureBoxImageEnum image) {
        if (mMainFragment != null) {
            // The third argument is always null when this path calls the fragments.
            mMainFragment.onReceivedTreasureBoxAppearedWithoutChange(vestiges, user, null, image);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTreasureBoxAppearedWithoutChange(vestiges, user, null, image);
        }
    }

    @Override
    public void onReceivedTreasureBoxBombBatterAppearedWithChanged(RoomConfig.TreasureBoxImageEnum oldImage, RoomConfig.TreasureBoxImageEnum newImage, int leftVestiges, long showTimeMillis, BaseUserEntity user) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTreasureBoxBombBatterAppearedWithChanged(oldImage, newImage, leftVestiges, showTimeMillis, user);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTreasureBoxBombBatterAppearedWithChanged(oldImage, newImage, leftVestiges, showTimeMillis, user);
        }
    }

    @Override
    public void onReceivedTreasureBoxBombBatterAppearedWithoutChanged(int vestiges, BaseUserEntity user, RoomConfig.TreasureBoxImageEnum image) {

        if (mMainFragment != null) {
            mMainFragment.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(vestiges, user, null, image);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(vestiges, user, null, image);
        }
    }

    @Override
    public void onReceivedTreasureBoxTimeUpdated(long remainTimeMillis) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTreasureBoxTimeUpdated(remainTimeMillis);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTreasureBoxTimeUpdated(remainTimeMillis);
        }
    }

    @Override
    public void onReceivedTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum newImage, int leftVestiges, long showTimeMillis) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTreasureBoxChanged(newImage, leftVestiges, showTimeMillis);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTreasureBoxChanged(newImage, leftVestiges, showTimeMillis);
        }
    }

    @Override
    public void onReceivedNoneMoreTreasureBox() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedNoneMoreTreasureBox();
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedNoneMoreTreasureBox();
        }
    }

    private DialogHint.BizarreTypeDialog mCurrentOpenTreasureBoxDialog;

    @Override
    public void onReceivedGetCurrentTreasureBoxSucceed(int rewardType, String rewardId, int x, int y, int width, int height) {
        // Only one open-box dialog at a time: a click while one is showing is ignored before the
        // animation is even built.
        if (mCurrentOpenTreasureBoxDialog != null && mCurrentOpenTreasureBoxDialog.isShowing()) {
            return;
        }
        LottieAnimationManager.ins().generateTreasureBoxAnimation(rewardType, rewardId, new LottieAnimationManager.AnimationGenerateCallback<TreasureBoxAnimationEntity>() {
            @Override
            public void onBuildFinished(TreasureBoxAnimationEntity animation) {
                if (animation != null) {
                    // Checked again inside the callback because the animation is built
                    // asynchronously and another dialog may have opened in the meantime; a null
                    // animation shows nothing.
                    if (mCurrentOpenTreasureBoxDialog != null && mCurrentOpenTreasureBoxDialog.isShowing()) {
                        return;
                    }
                    int boxWidth = -1;
                    int boxHeight = -1;
                    int[] location = null;
                    View view;
                    // Anchors the dialog on the treasure box view of the visible page, chat on
                    // page 2 and main otherwise, using its on-screen position and size when it is
                    // attached to a window.
                    int currentItem = roomActivity_vp2_content.getCurrentItem();
                    if (currentItem == CHAT_PAGE_POSITION) {
                        view = mChatFragment != null ? mChatFragment.getTreasureBoxView() : null;
                    } else {
                        view = mMainFragment != null ? mMainFragment.getTreasureBoxView() : null;
                    }
                    if (view != null && ViewCompat.isAttachedToWindow(view)) {
                        location = new int[2];
                        view.getLocationOnScreen(location);
                        boxWidth = view.getWidth();
                        boxHeight = view.getHeight();
                    }
                    // Falls back to the coordinates and size reported with the click when no
                    // attached view was found. Example: main fragment missing gives the x, y,
                    // width and height from the presenter.
                    if (boxWidth == -1) {
                        boxWidth = width;
                    }
                    if (boxHeight == -1) {
                        boxHeight = height;
                    }
                    final int finalBoxX = location == null ? x : location[0];
                    final int finalBoxY = location == null ? y : location[1];

                    OpenTreasureBoxDialog dialog = OpenTreasureBoxDialog.make(RoomActivity2.this, animation, boxWidth, boxHeight, finalBoxX, finalBoxY);
                    dialog.setDismissListener(mOpenTreasureBoxDialogDismissListener);
                    mCurrentOpenTreasureBoxDialog = dialog;
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onReceivedGetCurrentTreasureBoxEmpty(TreasureBoxAnimEnum anim) {
        if (mCurrentOpenTreasureBoxDialog != null && mCurrentOpenTreasureBoxDialog.isShowing()) {
            return;
        }
        // The empty-box dialog shares the same slot and dismiss listener, so it also blocks a
        // second open-box dialog while showing.
        OpenTreasureBoxEmptyDialog dialog = OpenTreasureBoxEmptyDialog.make(this, anim);
        dialog.setDismissListener(mOpenTreasureBoxDialogDismissListener);
        mCurrentOpenTreasureBoxDialog = dialog;
        dialog.show();
    }

    @Override
    public void onReceivedVoteStarted(long countdownTimeMillis, OnBaseClickListener clickListener) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedVoteStarted(countdownTimeMillis, clickListener);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedVoteStarted(countdownTimeMillis, clickListener);
        }

    }

    @Override
    public void onReceivedVoteTimeUpdated(long totalCountdownTimeMillis) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedVoteTimeUpdated(totalCountdownTimeMillis);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedVoteTimeUpdated(totalCountdownTimeMillis);
        }

    }

    @Override
    public void onReceivedVoteFinished() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedVoteFinished();
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedVoteFinished();
        }
    }

    @Override
    public void onReceivedVoteResult(OnBaseClickListener clickListener) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedVoteResult(clickListener);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedVoteResult(clickListener);
        }
    }

    @Override
    public void onReceivedDismissAllDialogsInstruction() {
        // Hides this activity's hint dialogs and operator entries below priority 200, closes the
        // voice seats dialog and the stream intercept hint, and stops the car animation without
        // asking for the next one.
        DialogHint.hideOwnDialog(this);
        OperatorTable.hideBelowPriority(200);
        dismissVoiceSeatsControlDialog();
        dismissStreamInterceptHint();
        dismissCarDecorationAnim(false);
    }

    @Override
    public void onReceivedShowInputPasswordDialogInstructions(String roomNo, HintAction2<String> action) {
        // When a password dialog is already showing, no second one opens; the room number is shown
        // as a toast instead.
        if (!EditPasswordDialog.isShowing(this)) {
            final DialogHint hint = DialogHint.make(EditPasswordDialog.make(2, this, "", true, action));
            hint.show();
        } else {
            onReceivedToastNotify(roomNo);
        }
    }

    @Override
    public void onReceivedDismissInputPasswordDialogInstructions() {
        dismissInputPasswordDialog();
    }

    @Override
    public void onReceivedDismissGiftPanelInstructions() {
        if (mMainFragment != null) {
            mMainFragment.dismissGiftPanelDialog();
        }
    }

    private MicCountDownDialog.Builder mMicCountDownDialog;
    private RoomCompereCountDownDialog2.Builder mCompereCountDownDialog;

    @Override
    public void onReceivedShowVoiceControlDialogInstructions(boolean isDeputyLinking, boolean isAnchorLinking, boolean isAnchorSinging, boolean isAnchorPlaying, boolean hasLowVolume, TuneParametersModule module, RoomCompereTuneDialog.CompereListListener listener) {
        RoomCompereTuneDialog.showDialog(this, module, listener, null);
    }

    @Override
    public void onReceivedShowSingTuneDialogInstructions(MicQueueUserEntity singer, boolean isDuetMode, NormalRoomPushStreamParams streamParams, TuneParametersModule module, boolean isVIP, boolean isAnchor, final TuneVipEffectListener listener) {
        // The fragment is captured at call time, so the dialog's callbacks reach that instance
        // even if mMainFragment changes later; without a main fragment no lyric view is provided
        // and the callbacks do nothing.
        final RoomMainFragment2 fragment = mMainFragment;
        RoomSingTuneDialog.showDialog(this, singer, isDuetMode, streamParams, module, isVIP, isAnchor,
                fragment == null ? null : fragment.provideLyricView(),
                listener, new RoomSingTuneDialog.onDismissListener() {
                    @Override
                    public void onViewCreated(boolean current) {
                        // Only callbacks for the current dialog instance reach the fragment,
                        // marking tune-dialog shown and dismissed.
                        if (current && fragment != null) {
                            fragment.onReceivedTuneDialogShown();
                        }
                    }

                    @Override
                    public void onViewDestroyed(boolean current) {
                        if (current && fragment != null) {
                            fragment.onReceivedTuneDialogDismissed();
                        }
                    }
                });
    }

    private void dismissInputPasswordDialog() {
        EditPasswordDialog.close();
    }

    private void dismissVoiceControlDialog() {
        RoomSingTuneDialog.dismissDialog();
    }

    private void dismissVoiceSeatsControlDialog() {
        VoiceSeatsControlDialog.close();
    }

    private void dismissCompereVoiceControlDialog() {
        RoomCompereTuneDialog.dismissDialog();
    }

    @Override
    public void onReceivedReleaseCompereVoiceControlDialogInstructions() {
        RoomCompereTuneDialog.releaseDialog();
    }

    @Override
    public void onReceivedRoomCompereBGSUpdated() {
        RoomCompereTuneDialog.handleCompereBGSUpdated();
    }

    @Override
    public void onReceivedSwitchBarragesInstructions(boolean enabled) {
        if (mMainFragment != null) {
            mMainFragment.onRequestSwitchBarrage(enabled);
        }
    }

    private BeginSingAnimationPopup mAnchorBeginSingAnimationPopup;
    private BeginSingAnimationPopup mDeputyBeginSingAnimationPopup;

    @Override
    public void onReceivedPlayCarDecorationAnimationInstructions(CarDecorationAnimationEntity entity) {
        // Entry animations are cleared, not played, while a personality dress-up dialog is
        // showing.
        if (isFinishing()) {
            return;
        }
        if (PersonalityDressUpDialog.hasAnyInstanceShowing()) {//提示马上展示形象 装扮正在展示
            mPresenter.clearEnterRoomAnim();
        } else {
            boolean show = false;
            if (roomActivity_vp2_content != null) {
                int selectPage = roomActivity_vp2_content.getCurrentItem();
                // Records the page this animation starts on, used later by onPageSelected.
                preSelectCarPosition = selectPage;
                if (selectPage == MAIN_PAGE_POSITION) {
                    if (mMainFragment != null) {
                        mMainFragment.setCarDecorationAnim(entity, provideCarDecorationAlpha(), carDecorationAnimRunnable);
                    }
                    show = true;
                } else if (selectPage == CHAT_PAGE_POSITION) {
                    if (mChatFragment != null) {
                        mChatFragment.setCarDecorationAnim(entity, provideCarDecorationAlpha(), carDecorationAnimRunnable);
                    }
                    show = true;
                }
            }
            // On the settings page there is nowhere to play the animation, so the presenter moves
            // straight to the next one; the same happens if pager is null.
            if (!show) {
                mPresenter.nextEnterRoomAnim();
            }
        }
    }

    @Override
    public void onReceivedPlaySingAnchorWithOnMicQueueAnimationInstructions(BeginSingAnimationEntity animation, final AbsLottieAnimationEntity inMicQueueAnim) {
        if (isFinishing()) {
            return;
        }
        // A previous anchor popup is dismissed first. Its listener sees that the field still holds
        // it and restores the avatar and plays its own queued animation before the new popup
        // replaces it.
        if (mAnchorBeginSingAnimationPopup != null) {
            mAnchorBeginSingAnimationPopup.dismiss();
        }
        if (animation != null && !PersonalityDressUpDialog.hasAnyInstanceShowing()) {
            // The dismiss listener compares the dismissed popup with the field, so a popup that
            // has already been replaced or detached by
            // onReceivedDismissAnchorOnMicQueueAnimationInstructions does not restore the avatar
            // or start the in-queue animation.
            mAnchorBeginSingAnimationPopup = new BeginSingAnimationPopup(this, animation, true).setOnDismissListener(new BeginSingAnimationPopup.OnDismissListener() {
                @Override
                public void onDismiss(BeginSingAnimationPopup popup) {
                    if (mAnchorBeginSingAnimationPopup == popup) {
                        mAnchorBeginSingAnimationPopup = null;
                        if (mMainFragment != null) {
                            mMainFragment.onReceivedAppearSingerAvatar(true);
                            mMainFragment.playSingAnchorInMicQueueAnim(inMicQueueAnim);
                        }
                    }
                }
            });
            // Starts at the current swipe fade, so a popup opened while the settings page is
            // partly visible matches the other animations.
            mAnchorBeginSingAnimationPopup.setAlpha(mCurrentBeginSingAnimAlpha);
            mAnchorBeginSingAnimationPopup.show();
            if (mMainFragment != null) {
                mMainFragment.onReceivedDisappearSingerAvatar(true);
            }
        } else if (inMicQueueAnim != null) {
            if (mMainFragment != null) {
                mMainFragment.playSingAnchorInMicQueueAnim(inMicQueueAnim);
            }
        }
    }

    @Override
    public void onReceivedPlaySingAnchorWithoutOnMicQueueAnimationInstructions(AbsLottieAnimationEntity animation) {
        if (isFinishing()) {
            return;
        }
        if (mMainFragment != null) {
            mMainFragment.playSingAnchorInMicQueueAnim(animation);
        }
    }

    @Override
    public void onReceivedPlayDuetAnchorWithOnMicQueueAnimationInstructions(BeginSingAnimationEntity animation, final AbsLottieAnimationEntity inMicQueueAnim, AbsLottieAnimationEntity linkAnim, AnchorDuetBackgroundAnim backgroundAnim) {
        if (isFinishing()) {
            return;
        }
        if (mAnchorBeginSingAnimationPopup != null) {
            mAnchorBeginSingAnimationPopup.dismiss();
        }
        if (animation != null && !PersonalityDressUpDialog.hasAnyInstanceShowing()) {
            mAnchorBeginSingAnimationPopup = new BeginSingAnimationPopup(this, animation, true).setOnDismissListener(new BeginSingAnimationPopup.OnDismissListener() {
                @Override
                public void onDismiss(BeginSingAnimationPopup popup) {
                    if (mAnchorBeginSingAnimationPopup == popup) {
                        mAnchorBeginSingAnimationPopup = null;
                        if (mMainFragment != null) {
                            mMainFragment.onReceivedAppearSingerAvatar(true);
                            mMainFragment.setDuetAnchorInMicQueueAnim(inMicQueueAnim, linkAnim, backgroundAnim);
                        }
                    }
                }
            });
            mAnchorBeginSingAnimationPopup.setAlpha(mCurrentBeginSingAnimAlpha);
            mAnchorBeginSingAnimationPopup.show();
            if (mMainFragment != null) {
                mMainFragment.onReceivedDisappearSingerAvatar(true);
            }
        } else {
            // Unlike the solo case, the duet path forwards the in-queue animations even when they
            // are null.
            if (mMainFragment != null) {
                mMainFragment.setDuetAnchorInMicQueueAnim(inMicQueueAnim, linkAnim, backgroundAnim);
            }
        }
    }

    @Override
    public void onReceivedPlayDuetAnchorWithoutOnMicQueueAnimationInstructions(AbsLottieAnimationEntity inMicQueueAnim, AbsLottieAnimationEntity linkAnim, AnchorDuetBackgroundAnim backgroundAnim) {
        if (isFinishing()) {
            return;
        }
        if (mMainFragment != null) {
            mMainFragment.setDuetAnchorInMicQueueAnim(inMicQueueAnim, linkAnim, backgroundAnim);
        }
    }

    @Override
    public void onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(BeginSingAnimationEntity animation, final AbsLottieAnimationEntity inMicQueueAnim) {
        if (isFinishing()) {
            return;
        }
        // The deputy popup has its own field, so anchor and deputy popups can show together and
        // are faded together by changeBeginSingAnimAlpha.
        if (mDeputyBeginSingAnimationPopup != null) {
            mDeputyBeginSingAnimationPopup.dismiss();
        }
        if (animation != null && !PersonalityDressUpDialog.hasAnyInstanceShowing()) {
            mDeputyBeginSingAnimationPopup = new BeginSingAnimationPopup(this, animation, true).setOnDismissListener(new BeginSingAnimationPopup.OnDismissListener() {
                @Override
                public void onDismiss(BeginSingAnimationPopup popup) {
                    if (mDeputyBeginSingAnimationPopup == popup) {
                        mDeputyBeginSingAnimationPopup = null;
                        if (mMainFragment != null) {
                            mMainFragment.onReceivedAppearSingerAvatar(true);
                            mMainFragment.setDuetDeputyInMicQueueAnim(inMicQueueAnim);
                        }
                    }
                }
            });
            mDeputyBeginSingAnimationPopup.setAlpha(mCurrentBeginSingAnimAlpha);
            mDeputyBeginSingAnimationPopup.show();
            if (mMainFragment != null) {
                mMainFragment.onReceivedDisappearSingerAvatar(true);
            }
        } else {
            if (mMainFragment != null) {
                mMainFragment.setDuetDeputyInMicQueueAnim(inMicQueueAnim);
            }
        }
    }

    /**
     * Overload taking only the in-queue animation; it skips any popup and hands the animation
     * straight to the main fragment.
     */
    @Override
    public void onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(AbsLottieAnimationEntity animation) {
        if (isFinishing()) {
            return;
        }
        if (mMainFragment != null) {
            mMainFragment.setDuetDeputyInMicQueueAnim(animation);
        }
    }

    @Override
    public void onReceivedSwitchDuetInMicQueueAnimation(boolean anchorOnTop) {
        if (isFinishing()) {
            return;
        }
        if (mMainFragment != null) {
            mMainFragment.switchDuetInMicQueueAnim(anchorOnTop);
        }
    }

    @Override
    public void onReceivedDismissAnchorOnMicQueueAnimationInstructions(boolean immediately) {
        if (isFinishing()) {
            return;
        }
        // With immediately false the field is cleared first, so the popup's dismiss listener fails
        // its identity check; the in-queue animation is stopped and the avatar restored here
        // instead. With immediately true the field is kept, so dismissal runs the listener's usual
        // path, restoring the avatar and starting the in-queue animation.
        final BeginSingAnimationPopup popup = mAnchorBeginSingAnimationPopup;
        if (!immediately) {
            mAnchorBeginSingAnimationPopup = null;
            if (mMainFragment != null) {
                mMainFragment.stopAnchorInMicQueueAnim();
                mMainFragment.onReceivedAppearSingerAvatar(false);
            }
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onReceivedDismissDeputyOnMicQueueAnimationInstructions(boolean immediately) {
        if (isFinishing()) {
            return;
        }
        // Same handling as the anchor dismissal, applied to the deputy popup and the deputy
        // in-queue animation.
        final BeginSingAnimationPopup popup = mDeputyBeginSingAnimationPopup;
        if (!immediately) {
            mDeputyBeginSingAnimationPopup = null;
            if (mMainFragment != null) {
                mMainFragment.stopDuetDeputyInMicQueueAnim();
                mMainFragment.onReceivedAppearSingerAvatar(false);
            }
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum status) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSwitchVoiceSeat(status);
        }
        // Any seat status other than Active closes the voice seats control dialog.
        if (status != RoomConfig.VoiceSeatStatusEnum.Active) {
            VoiceSeatsControlDialog.close();
        }
    }

    @Override
    public void onReceivedUserIntoVoiceSeats(int seatNumber, String roomName, VoiceSeatsUserEntity seatUser) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedUserIntoVoiceSeat(seatNumber, roomName);
        }
        // Only seats 1 and 2 are mirrored into the control dialog; other seat numbers reach the
        // main fragment only.
        if (seatNumber == 1) {
            VoiceSeatsControlDialog.changeSeat1User(seatUser);
        } else if (seatNumber == 2) {
            VoiceSeatsControlDialog.changeSeat2User(seatUser);
        }
    }

    @Override
    public void onReceivedUserLeaveVoiceSeats(int seatNumber, boolean isMember) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedUserLeaveVoiceSeat(seatNumber, isMember);
        }
        if (seatNumber == 1) {
            VoiceSeatsControlDialog.changeSeat1User(null);
        } else if (seatNumber == 2) {
            VoiceSeatsControlDialog.changeSeat2User(null);
        }
    }

    @Override
    public void onReceivedSelfIntoOrLeaveVoiceSeat(boolean isSpeaking, boolean isInVoiceSeat) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedVoiceSeatsModeChanged(isSpeaking, isInVoiceSeat);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedVoiceSeatsModeChanged(isSpeaking, isInVoiceSeat);
        }
        // After both fragments update, the dialog's buttons are re-synced with the new speaking
        // and seat state.
        VoiceSeatsControlDialog.syncButtonState();
    }

    @Override
    public void onReceivedShowVoiceSeatsHintInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSwitchVoiceSeatApplyRemind(true);
        }
    }

    @Override
    public void onReceivedDismissVoiceSeatsHintInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSwitchVoiceSeatApplyRemind(false);
        }
    }

    @Override
    public void onReceivedVoiceSeatsSpeakingChanged(int seatNumber, boolean isSpeaking) {
        // Speaking start and stop are mirrored to both the main fragment and the voice seats
        // dialog for the given seat.
        if (isSpeaking) {
            if (mMainFragment != null) {
                mMainFragment.onReceivedVoiceSeatSpeakingStarted(seatNumber);
            }
            VoiceSeatsControlDialog.speakStarted(seatNumber);
        } else {
            if (mMainFragment != null) {
                mMainFragment.onReceivedVoiceSeatSpeakingFinished(seatNumber);
            }
            VoiceSeatsControlDialog.speakFinished(seatNumber);
        }
    }

    @Override
    public void onReceivedCloseVoiceSeatsSpeakingAnimInstructions() {
        // Only hides and pauses the press-to-speak animation; it does not tell the presenter to
        // stop speaking.
        pausePressSpeakAnimation();
    }

    @Override
    public void onReceivedSingerAFollowStatusChanged(boolean hasFollowed) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSingerAFollowStatusChanged(hasFollowed);
        }
    }

    @Override
    public void onReceivedSingerBFollowStatusChanged(boolean hasFollowed) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSingerBFollowStatusChanged(hasFollowed);
        }
    }

    @Override
    public void onReceivedAnchorAvatarRecommendReason(int recommendResId, String recommendReason, Drawable levelIcon, Drawable sexIcon, Drawable anchorIcon) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAnchorFollowAvatarInformation(recommendResId, recommendReason, levelIcon, sexIcon, anchorIcon);
        }
    }

    @Override
    public void onReceivedDeputyAvatarRecommendReason(int recommendResId, String recommendReason, Drawable levelIcon, Drawable sexIcon, Drawable anchorIcon) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDeputyFollowAvatarInformation(recommendResId, recommendReason, levelIcon, sexIcon, anchorIcon);
        }
    }

    @Override
    public void onReceivedTurnAnchorAvatar2FollowStatus() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTurnAnchorAvatar2FollowStatus();
        }
    }

    @Override
    public void onReceivedTurnAnchorAvatar2NormalStatus() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTurnAnchorAvatar2NormalStatus();
        }
    }

    @Override
    public void onReceivedTurnDeputyAvatar2FollowStatus() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTurnDeputyAvatar2FollowStatus();
        }
    }

    @Override
    public void onReceivedTurnDeputyAvatar2NormalStatus() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTurnDeputyAvatar2NormalStatus();
        }
    }

    @Override
    public void onReceivedAccompanyCollectStatusChanged(int status) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedAccompanyCollectStatusChanged(status);
        }
    }

    @Override
    public void onReceivedLowLatencyModeChanged(boolean isLowLatency) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDuetLowLatencyModeChanged(isLowLatency);
        }
    }

    @Override
    public void bindSettingsFragment(String roomBackgroundUrl, String roomName, String password, boolean isPublic, boolean hasPassword, List<BaseUserEntity> managers, RoomConfig.SingModeEnum singMode, RoomConfig.BanMicModeEnum banMicMode, RoomConfig.RoomRestrictMode restrictMode, RoomConfig.RoleEnum permission, RoomLabelListEntity roomLable, boolean isShowPlayMode, RoomConfig.RoomTreasureBoxReceiveMode treasureBoxReceiveMode, String roomCode, RoomConfig.RoomSingCountMode songCountMode, RoomConfig.RoomCutSongMode cutSongMode, RoomConfig.RoomPlayMode roomPlayMode, boolean isShowRoomNotice) {
        // Leaving the main page for settings pauses the barrage queue and gift animations on the
        // main fragment while settings is bound.
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomInfo(roomBackgroundUrl, roomName, password, isPublic, hasPassword, managers, singMode, banMicMode, restrictMode, permission, roomLable, isShowPlayMode, treasureBoxReceiveMode, roomCode, songCountMode, cutSongMode, roomPlayMode, isShowRoomNotice);
        }
        if (mMainFragment != null) {
            mMainFragment.onRequestPauseBarrageQueue();
            mMainFragment.onRequestSwitchGiftAnim(false);
        }
    }

    @Override
    public void bindChatFragment(CharSequence chatText, boolean isSpeaking, boolean isInVoiceSeat) {
        // Binding the chat page also pauses main page barrages and gift animations.
        if (mChatFragment != null) {
            mChatFragment.onReceivedInputTextChanged(chatText);
            mChatFragment.onReceivedVoiceSeatsModeChanged(isSpeaking, isInVoiceSeat);
        }
        if (mMainFragment != null) {
            mMainFragment.onRequestPauseBarrageQueue();
            mMainFragment.onRequestSwitchGiftAnim(false);
        }
    }

    @Override
    public void bindRoomFragment(RoomConfig.VoiceSeatStatusEnum seatStatus, boolean isSpeaking, boolean isInVoiceSeat, VoiceSeatsUserEntity user1, VoiceSeatsUserEntity user2, boolean isMainMember, boolean isClose, boolean isBan, boolean isSpeak, RoomConfig.RoomPlayMode roomPlayMode) {
        // Returning to the main page resumes barrages and gift animations and reapplies the voice
        // seat state: each seat with a user gets that user's portrait, and each empty seat is
        // marked as left.
        if (mMainFragment != null) {
            mMainFragment.onRequestResumeBarrageQueue();
            mMainFragment.onRequestSwitchGiftAnim(true);
            mMainFragment.onReceivedSwitchVoiceSeat(seatStatus);
            mMainFragment.onReceivedVoiceSeatsModeChanged(isSpeaking, isInVoiceSeat);
            if (user1 != null) {
                mMainFragment.onReceivedUserIntoVoiceSeat(1, user1.getPortrait());
            } else {
                mMainFragment.onReceivedUserLeaveVoiceSeat(1, isMainMember);
            }
            if (user2 != null) {
                mMainFragment.onReceivedUserIntoVoiceSeat(2, user2.getPortrait());
            } else {
                mMainFragment.onReceivedUserLeaveVoiceSeat(2, isMainMember);
            }
            mMainFragment.onReceivedRoomPlayModeChanged(roomPlayMode);
        }

    }

    @Override
    public void onReceivedOpenGiftPackageInstructions(PackageInfo entity, int showType, int priceType, int status, int lifePriceId, int lifeTime, String productId, BaseGiftDialogFragment.IGiftBuyStateListener listener) {
        // Opens the gift purchase dialog with fixed values 1 and 1 and the "room" source tag; the
        // other values come from the presenter as given.
        BaseGiftDialogFragment.showDialog(this, entity, priceType, status, lifePriceId, lifeTime, 1, 1, showType, productId, listener, "room");

    }

    @Override
    public void onReceivedOpenFashionInstructions(PackageInfo info, int priceId, int priceType, int status, int dress_vip_level, String productId) {
        BaseGiftDialogFragment.showFashionShopDialog(this, info, priceId, priceType, status, dress_vip_level, 1, productId);
    }

    /**
     * Width limit for the entering user's nickname; set at construction time.
     */
    private final int dp125PxSize = DipPxConversion.dip2px(125f);

    @Override
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] list) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedShowFloatWindow(list);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedShowFloatWindow(list);
        }
    }

    @Override
    public void onReceivedDismissFloatWindow() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDismissFloatWindow();
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedDismissFloatWindow();
        }
    }

    @Override
    public void onReceivedCloseVoiceSeatsGuideInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedCloseVoiceSeatsGuideInstructions();
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedCloseVoiceSeatsGuideInstructions();
        }
    }

    @Override
    public void onReceivedShowRedPacketAnimationInstructions(AbsLottieAnimationEntity animation) {
        if (isFinishing()) {
            return;
        }
        // Like car decoration, red packet animations are cleared while a dress-up dialog is
        // showing.
        if (PersonalityDressUpDialog.hasAnyInstanceShowing()) {//提示马上展示形象 装扮正在展示
            mPresenter.clearRedPacketAnim();
        } else {
            // Each dismissal asks the presenter for the next red packet animation; if show()
            // returns false the next one is requested at once, so the queue keeps moving.
            mRedPacketPopup = new RedPacketPopupWindow(this, animation).setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPresenter.nextRedPacketAnim();
                }
            });
            if (!mRedPacketPopup.show()) {
                mPresenter.nextRedPacketAnim();
            }
        }
    }

    @Override
    public void onReceivedSkipCurrentRedPacketAnimationInstructions() {
        // The field is cleared before dismissing, but the popup's own listener still calls
        // nextRedPacketAnim, so skipping also advances the queue.
        final RedPacketPopupWindow popup = mRedPacketPopup;
        mRedPacketPopup = null;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onReceivedTopRedPacketChanged(int count, int coldTime) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTopRedPacketChanged(count, coldTime);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTopRedPacketChanged(count, coldTime);
        }
    }

    @Override
    public void onReceivedTopRedPacketColdTimeChanged(int coldTime) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedTopRedPacketColdTimeChanged(coldTime);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedTopRedPacketColdTimeChanged(coldTime);
        }
    }

    @Override
    public void onReceivedRedPacketQueueCountChanged(int count) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedRedPacketQueueCountChanged(count);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedRedPacketQueueCountChanged(count);
        }
    }

    private ReceiveRedPacketDialog mReceiveRedPacketDialog;

    @Override
    public void onReceivedOpenReceiveRedPacketDialogInstructions(RedPacketEntity entity, boolean isAnchor, ReceiveRedPacketDialogListener listener) {
        // Kept so onReceivedShowRoomCollectionHint can hold off while this dialog is showing.
        mReceiveRedPacketDialog = ReceiveRedPacketDialog.show(this, entity, isAnchor, listener);
    }

    @Override
    public void onReceivedRoomActivityColdTimeCountDownUpdated(long countDown) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedRoomActivityColdTimeMillisUpdated(countDown);
        }
    }

    @Override
    public void onReceivedRoomActivityClosed() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedRoomActivityClosed();
        }
    }

    @Override
    public void onReceivedClaimRoomActivitySucceed(RoomActivityRewardEntity reward) {
        ReceivedRoomActivityRewardDialog.show(this, reward);
    }

    @Override
    public void onReceivedRoomCollectStatusChanged(boolean isCollected) {
        if (mRoomMoreDialog != null) {
            mRoomMoreDialog.onReceivedCollectRoomSwitch(isCollected);
        }
    }

    @Override
    public void onReceivedShowFreeGiftHintInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedShowFreeGiftHintInstructions();
        }
    }

    @Override
    public void onReceivedDismissFreeGiftHintInstructions() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedDismissFreeGiftHintInstructions();
        }
    }

    @Override
    public void onReceivedOpenAutoSendGiftCustomCountDialogInstructions(GiftCustomSetCountDialog.IGiftCustomSetCountDialogListener listener) {
        // Any previous custom-count dialog is dismissed before a new one is made, so only one is
        // tracked.
        onReceivedDismissAutoSendGiftCustomCountDialogInstructions();
        final GiftCustomSetCountDialog dialog = new GiftCustomSetCountDialog();
        dialog.setListener(listener);
        dialog.setDependentActivity(this);
        mGiftCustomSetCountDialog = DialogHint.make(dialog);
        mGiftCustomSetCountDialog.show();
    }

    @Override
    public void onReceivedDismissAutoSendGiftCustomCountDialogInstructions() {
        // The field is cleared before dismiss, so a repeated call does nothing.
        final DialogHint hint = mGiftCustomSetCountDialog;
        mGiftCustomSetCountDialog = null;
        if (hint != null) {
            hint.dismiss();
        }
    }

    @Override
    public void onRequestFollowUserStatusChanged(BaseUserEntity user, boolean isFollowed) {
        if (mMainFragment != null) {
            mMainFragment.onRequestFollowUserStatusChanged(user, isFollowed);
        }
    }

    @Override
    public void onRequestThanksUserSucceed(BaseUserEntity user) {
        if (mMainFragment != null) {
            mMainFragment.onRequestThanksUserSucceed(user);
        }
    }

    @Override
    public void onReceivedSynFloatWindowProgressToChat() {
        if (mMainFragment != null) {
            mMainFragment.onReceivedSyncFloatWindow();
        }
    }

    @Override
    public void onReceivedSynFloatWindowProgressToMain() {
        if (mChatFragment != null) {
            mChatFragment.onReceivedSyncFloatWindow();
        }
    }

    @Override
    public void onReceivedRoomLabelChanged(RoomLabelListEntity labelName) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onReceivedRoomLabelChanged(labelName);
        }
    }

    @Override
    public boolean onReceivedShowRoomCollectionHint(String iconUrl, String roomName, BaseUserEntity anchor) {
        // The hint only appears when the main fragment exists, the gift panel is closed and no red
        // packet dialog is showing; the return value tells the presenter whether it appeared.
        boolean isShowing = mMainFragment != null && !mMainFragment.giftDialogPanelIsShow() && (mReceiveRedPacketDialog == null || !mReceiveRedPacketDialog.isShowing());
        if (isShowing) {
            final View mask = roomActivity_ll_enterRoomHintFrame;
            int position = -1;
            // Finds the enter-room hint frame among the root's direct children and passes its
            // index, or -1 when it is not a direct child, to NormalRoomCollectHintDialog.show.
            int count = roomActivity_fl_root.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = roomActivity_fl_root.getChildAt(i);
                if (child == mask) {
                    position = i;
                    break;
                }
            }
            mCollectRoomDialog = NormalRoomCollectHintDialog.show(roomActivity_fl_root, position, iconUrl, roomName, anchor, new NormalRoomCollectHintDialog.NormalRoomCollectHintDialogListener() {
                @Override
                public void onCollectClicked(String roomId) {
                    mPresenter.collectRoom();
                }
            });
        }
        return isShowing;
    }

    @Override
    public void onReceivedDismissRoomCollectionHint() {
        // Cleared first, so a second call finds nothing to dismiss.
        final DialogHint hint = mCollectRoomDialog;
        mCollectRoomDialog = null;
        if (hint != null && hint.isShowing()) {
            hint.dismiss();
        }
    }

    @Override
    public void onReceivedShowRoomMoreDialogInstructions(boolean hasAccompany, boolean isIM, boolean isShowFeedback ,boolean isShowBarrage, boolean isShowSticker) {
        // Every menu action is forwarded to the presenter; mRoomMoreDialog stays set while the
        // dialog is open so collect-status changes reach it.
        mRoomMoreDialog = RoomMoreDialog.make(this, isIM, hasAccompany, mPrivateChatHintRecord,isShowBarrage,isShowSticker,isShowFeedback, new RoomMoreDialog.RoomMoreDialogListener() {
            @Override
            public void onShareRoomClicked() {
                mPresenter.shareRoom();
            }

            @Override
            public void onShareAccompanyClicked() {
                mPresenter.shareAccompany();
            }

            @Override
            public void onPrivateChatClicked() {
                mPresenter.privateChat();
            }

            @Override
            public void onRedPacketClicked() {
                mPresenter.openRedPacketEntrance();
            }

            @Override
            public void onVoteClicked() {
                mPresenter.openVote();
            }

            @Override
            public void onDanMuSwitched(boolean enable) {
                mPresenter.reviseBarrageMode(enable);
            }

            @Override
            public void onStickerSwitched(boolean enable) {
                mPresenter.reviseStickerMode(enable);
            }

            @Override
            public void onReportClicked() {
                mPresenter.reportRoom();
            }

            @Override
            public void onCollectionClick() {
                mPresenter.collectOrUncollectRoom();
            }

            @Override
            public void onFeedback() {
                mPresenter.onQuestionsFeedback();
            }

            @Override
            public void onDismiss(RoomMoreDialog current) {
                // A late dismiss from an older more-dialog cannot clear the reference to a newer
                // one.
                if (mRoomMoreDialog == current) {
                    mRoomMoreDialog = null;
                }
            }

            @Override
            public void wantPlay() {
                mPresenter.wantPlay();
            }
        });
        final DialogHint dialog = DialogHint.make(mRoomMoreDialog);
        dialog.show();
    }

    @Override
    public void onReceivedPromoRedPacketChanged(RedPacketEntity entity, long totalTimeMillis) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPromoRedPacketChanged(entity, totalTimeMillis);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedPromoRedPacketChanged(entity, totalTimeMillis);
        }
    }

    @Override
    public void onReceivedPromoRedColdTImeUUpdate(long coldMillis, int queueCount) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedPromoRedColdTImeUUpdate(coldMillis, queueCount);
        }
        if (mChatFragment != null) {
            mChatFragment.onReceivedPromoRedColdTImeUUpdate(coldMillis, queueCount);
        }
    }

    @Override
    public void onMyPromoRedPacketChanged(boolean created, long coldMillis) {
        if (mMainFragment != null) {
            mMainFragment.onMyPromoRedPacketChanged(created, coldMillis);
        }
        if (mChatFragment != null) {
            mChatFragment.onMyPromoRedPacketChanged(created, coldMillis);
        }
    }

    @Override
    public void onRoomReceivedGiftFollowUser(BaseUserEntity user) {
        mPresenter.followUser(user);
    }

    @Override
    public void onRoomReceivedGiftCancelFollowUser(BaseUserEntity user) {
        mPresenter.cancelFollowUser(user);
    }

    @Override
    public void onRoomReceivedGiftThanksUser(BaseUserEntity user) {
        mPresenter.thanksUser(user);
    }

    @Override
    public void onSyncFloatWindowFromMainFragment(RoomFloatWindowEntity[] list, int selection) {
        if (mChatFragment != null) {
            mChatFragment.onReceivedShowFloatWindow(list, selection);
        }
    }



    /**
     * Clears the open-box slot only when the dismissed dialog is the current one, so a stale
     * dismissal cannot free the slot while a newer dialog is showing.
     */
    private final OpenTreasureBoxDialog.DismissListener mOpenTreasureBoxDialogDismissListener = new OpenTreasureBoxDialog.DismissListener() {
        @Override
        public void onDismiss(DialogHint.BizarreTypeDialog current) {
            if (current == mCurrentOpenTreasureBoxDialog) {
                mCurrentOpenTreasureBoxDialog = null;
            }
        }
    };

    @Override
    public void onPlayTreasureBoxGoldMedia() {
        mPresenter.onPlayTreasureBoxGoldMedia();
    }

    @Override
    public void onAudienceApplyDuet() {
        mPresenter.applyDuetDeputy();
    }

    @Override
    public void onEmptyDuetAvatarClicked() {
        mPresenter.processEmptyDuetAvatarClicked();
    }

    @Override
    public void onOpenAccompanyFirstPage() {
        mPresenter.onOpenAccompanyFirstPage();
    }

    @Override
    public void onHalfSongVipNotice() {
        mPresenter.onHalfSongVipNotice();
    }

    @Override
    public void onMuteAClick() {
        mPresenter.onMuteAClick();
    }

    @Override
    public void onMuteBClick() {
        mPresenter.onMuteBClick();
    }

    @Override
    public void onSwitchDuetLowLatencyModeClicked() {
        mPresenter.switchDuetLowLatencyMode();
    }

    @Override
    public void onRoomMoreClicked() {
        mPresenter.showMore();
    }

    @Override
    public void onCurrentPromoRedPacketClicked() {
        mPresenter.openCurrentPromoRedPacket();
    }

    @Override
    public void onMyPromoRedPacketClicked() {
        mPresenter.onMyPromoRedPacketDetail();
    }

    @Override
    public void onRoomOwnerAvatarClicked() {
        mPresenter.showOwnerPanel();
    }

    @Override
    public void onReviseSingModeClicked() {
        mPresenter.reviseSingMode();
    }

    @Override
    public void onReviseRestrictModeClicked() {
        mPresenter.reviseRestrictMode();
    }

    @Override
    public void onReviseRoomNoticeClicked() {
        mPresenter.reviseRoomNotice();
    }

    @Override
    public void onReviseRoomPasswordClicked(boolean hasPassword) {
        mPresenter.reviseRoomPassword(hasPassword);
    }

    @Override
    public void onReviseRoomPublicStatusClicked(boolean isPublic) {
        mPresenter.reviseRoomPublic(isPublic);
    }

    @Override
    public void onReviseBanMicModeClicked() {
        mPresenter.reviseBanMicMode();
    }

    @Override
    public void onVoiceSeatsEnterClicked() {
       mPresenter.openVoiceSeatsActivity();
    }

    @Override
    public void onRoomBackgroundClicked() {
       mPresenter.changeRoomBackground();
    }

    @Override
    public void onReviseRoomLabelClick() {
      mPresenter.reviseRoomLabel();
    }

    @Override
    public void onRoomBlacklistClick() {
        mPresenter.showRoomBlacklist();
    }

    @Override
    public void onRoomCollectionClicked() {
        mPresenter.openRoomCollectionActivity();
    }

    @Override
    public void onRoomSongCountModeClick() {
        mPresenter.reviseRoomSongCountMode();
    }

    @Override
    public void onRoomCutSingModeClick() {
        mPresenter.reviseRoomCutSingMode();
    }

    @Override
    public void onRoomPlayModeClicked() {
        mPresenter.reviseRoomPlayMode();
    }

    @Override
    public void onRoomTreasureBoxReceiveClick() {
        mPresenter.onRoomTreasureBoxReceiveClick();
    }

    @Override
    public void onRoomSupportClick() {
        mPresenter.onRoomSupportClick();
    }

    @Override
    public void onBackToMainClick() {
        mPresenter.handleBackPressed(false);
    }

    @Override
    public void onReviseRoomPasswordEdit() {
        mPresenter.onReviseRoomPasswordEdit();
    }

    @Override
    public void onManagerListClicked() {
        mPresenter.showRoomManagers();
    }

    @Override
    public void onReceivedRoomActivityClicked() {
        mPresenter.receivedRoomActivity();
    }

    @Override
    public void onMessageLinkClicked(String link) {
        mPresenter.processMessageLink(link);
    }

    @Override
    public void onResendChatMessageClicked(AbsRoomChatMessage message) {
        mPresenter.resendMessage(message);
    }

    @Override
    public void onMessageAvatarClicked(AbsRoomChatMessage message) {
        // System messages and messages without a sender open nothing; a long press on the same
        // kind of avatar inserts an at-mention instead.
        if (message != null && !message.isSystem()) {
            final BaseUserEntity userEntity = message.getSender();
            if (userEntity != null) {
                mPresenter.showUserPanel(userEntity);
            }
        }
    }

    @Override
    public void onMessageAvatarLongClicked(AbsRoomChatMessage message) {
        if (message != null && !message.isSystem()) {
            final BaseUserEntity userEntity = message.getSender();
            if (userEntity != null) {
                mPresenter.atUser(userEntity);
            }
        }
    }

    @Override
    public void onInputAreaClicked(int volumeAreaWidth) {
        // The chat page passes false and the main page passes true (onMainPageInputAreaClicked),
        // with the width of the volume area.
        mPresenter.showMessageEdit(false, volumeAreaWidth);
    }

    @Override
    public void onSendMessageClicked() {
        mPresenter.sendChatMessage();
    }

    @Override
    public void onBarragePrepared(int barrageRelativeY, IBarrageControl control) {
        mPresenter.onBarragePrepared(barrageRelativeY, control);
    }

    @Override
    public void onSelectSongClicked(boolean fromMember) {
        mPresenter.selectSongs(fromMember);
    }

    @Override
    public void onOrderSongClicked() {
        // Ordering a song uses the same path as selecting songs, with fromMember false.
        mPresenter.selectSongs(false);
    }

    @Override
    public void onUnderMicClicked() {
        mPresenter.removeSelfMicSequence();
    }

    @Override
    public void onSendGiftClicked() {
        mPresenter.showGiftsPanel();
    }

    @Override
    public void onMainPageInputAreaClicked(int volumeAreaWidth) {
        mPresenter.showMessageEdit(true, volumeAreaWidth);
    }

    @Override
    public void onVoiceControlClicked(boolean fromLeadSinger) {
        mPresenter.showVoiceControl(fromLeadSinger);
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
    public void onMicSequenceClicked() {
        mPresenter.showMicSequence();
    }

    @Override
    public void onLyricClicked(LyricView3 lyricView) {
        mPresenter.showFullScreenLyric(lyricView);
    }

    @Override
    public void onSingerAvatarClicked() {
        mPresenter.singerAvatarClick();
    }

    @Override
    public void onSingerFollowClicked(BaseUserEntity entity) {
        mPresenter.followSinger(entity);
    }

    @Override
    public void onCollectSongClicked(int songId) {
        mPresenter.processCollectCurrentSongClicked(songId);
    }

    @Override
    public void onCloseFloatWindowClicked() {
        mPresenter.closeFloatWindow();
    }

    @Override
    public void onSyncFloatWindowFromChatFragment(RoomFloatWindowEntity[] list, int selection) {
        if (mMainFragment != null) {
            mMainFragment.onReceivedShowFloatWindow(list, selection);
        }
    }

    @Override
    public void onQuickSendClicked(int giftId) {
        mPresenter.resendGift(giftId);
    }

    @Override
    public void onAutoSendClicked(int interval, int countPerTimePosition) {
        mPresenter.autoSendGift(interval, countPerTimePosition);
    }

    @Override
    public void onAutoSendCustomCountClicked(int interval) {
        mPresenter.autoSendCustomCountGift(interval);
    }

    @Override
    public void onStopAutoSendClicked(int id) {
        mPresenter.stopAutoSendGift(id);
    }

    @Override
    public void onIntervalDownClicked() {
        mPresenter.autoSendGiftIntervalDown();
    }

    @Override
    public void onIntervalUpClicked() {
        mPresenter.autoSendGiftIntervalUp();
    }

    @Override
    public void onCurrentRedPacketClicked() {
        mPresenter.openCurrentRedPacket();
    }

    @Override
    public void onVoiceSeatClicked() {
        mPresenter.openVoiceSeatsControl();
    }

    @Override
    public void onVoiceSeatSpeakPressDown() {
        // Speaking starts through the presenter and the local press animation plays; releasing
        // stops speaking and hides the animation.
        mPresenter.openVoiceSeatSpeak();
        playPressSpeakAnimation();
    }

    @Override
    public void onVoiceSeatSpeakPressUp() {
        mPresenter.closeVoiceSeatSpeak();
        pausePressSpeakAnimation();
    }

    @Override
    public void onAtMeClicked() {
        mPresenter.clearAtMeIndexes();
    }

    @Override
    public void onCopyTextClicked(MemberChatMessage message) {
        mPresenter.copyText(message);
    }

    @Override
    public void onTreasureBoxClicked(int xInScreen, int yInScreen, int width, int height, PointF location, long prepareTimeMillis) {
        mPresenter.getCurrentTreasureBox(xInScreen, yInScreen, width, height, location, prepareTimeMillis);
    }

    private void playPressSpeakAnimation() {
        // Inflates the press-to-speak view on first use, then replays it; later presses reuse the
        // same view.
        if (roomActivity_vs_pressSpeak.getParent() != null) {
            mPressSpeakAnimationPopup = (PressSpeakAnimationView) roomActivity_vs_pressSpeak.inflate();
        }
        mPressSpeakAnimationPopup.playAnimation();
        mPressSpeakAnimationPopup.setVisibility(View.VISIBLE);
    }

    private void pausePressSpeakAnimation() {
        // Safe to call before the view was ever inflated; it then does nothing.
        if (mPressSpeakAnimationPopup != null) {
            mPressSpeakAnimationPopup.setVisibility(View.GONE);
            mPressSpeakAnimationPopup.pauseAnimation();
        }
    }

    private PressSpeakAnimationView mPressSpeakAnimationPopup;

    private void dismissStreamInterceptHint() {
        // Only hides the intercept hint; it stays inflated for the next interception.
        if (roomActivity_ll_pullStreamInterceptedRoot != null && roomActivity_ll_pullStreamInterceptedRoot.getVisibility() != View.GONE) {
            roomActivity_ll_pullStreamInterceptedRoot.setVisibility(View.GONE);
        }
    }

    private void dismissMicCountDownDialog() {
        // The listener is cleared before dismissal and the reference dropped; a builder that is no
        // longer showing keeps its reference until a later call.
        if (mMicCountDownDialog != null && mMicCountDownDialog.isShowing()) {
            mMicCountDownDialog.setOnSingCountListener(null);
            mMicCountDownDialog.dismiss();
            mMicCountDownDialog = null;
        }
    }

    private void dismissCompereCountDownDialog() {
        // Same rule as dismissMicCountDownDialog, for the compere countdown.
        if (mCompereCountDownDialog != null && mCompereCountDownDialog.isShowing()) {
            mCompereCountDownDialog.setListener(null);
            mCompereCountDownDialog.dismiss();
            mCompereCountDownDialog = null;
        }
    }

    private void showRoomGuideView() {
        // Every deferred retry below re-enters here, so this check stops a pending retry once the
        // guide has been dismissed.
        if (!duringShowGuide) {
            return;
        }
        // Before the first layout the pager has no width to drag, so this waits for one global
        // layout, removes the one-shot listener, and retries.
        if (!ViewCompat.isLaidOut(roomActivity_vp2_content)) {
            roomActivity_vp2_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    roomActivity_vp2_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showRoomGuideView();
                }
            });
            return;
        }
        // A fake drag cannot start during a scroll, so this waits for the idle state and retries
        // on a posted runnable.
        if (roomActivity_vp2_content.getScrollState() != ViewPager2.SCROLL_STATE_IDLE) {
            roomActivity_vp2_content.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        final ViewPager2.OnPageChangeCallback callback = this;
                        // Posted because unregistering a callback from inside its own dispatch
                        // changes the callback list while it is being iterated.
                        roomActivity_vp2_content.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    roomActivity_vp2_content.unregisterOnPageChangeCallback(callback);
                                    showRoomGuideView();
                                }catch (ConcurrentModificationException e){
                                   BuglyManager.report(new Exception("RoomActivity2"+"showRoomGuideView->viewpager2"));
                                } catch (Exception e) {
                                    BuglyManager.report(new Exception("RoomActivity2"+"showRoomGuideView->viewpager2"+e.getMessage()));
                                }
                            }
                        });
                    }
                }
            });
            return;
        }
        final ViewStub stub = roomActivity_vs_guide;
        // Returns when the stub is gone, meaning the guide was already inflated or removed once.
        if (stub == null || stub.getParent() == null) {
            return;
        }

        roomActivity_v_guide = stub.inflate();
        // Nulled so the guide can be inflated only once for this activity.
        roomActivity_vs_guide = null;

        // The drag reaches 66% of the pager width. Example: a 1080 px pager drags 712.8 px,
        // truncated per frame by the listener.
        final float targetScrollX = roomActivity_vp2_content.getWidth() * 0.66f;
        roomActivity_vp2_content.setCurrentItem(1, false);
        // Resets to the main page, then starts a fake drag; positive drag distances move toward
        // page 0 and negative ones toward page 2.
        roomActivity_vp2_content.beginFakeDrag();
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

            // Shared by all four animators, so the scroll position carries across them; each
            // animator starts at the value the previous one ended on.
            private int mScrolledX;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (duringShowGuide) {
                    final Object animatedValue = animation.getAnimatedValue();
                    if (animatedValue instanceof Float) {
                        // Drags only by the change since the last frame. Example: target 712.8,
                        // value 0.5 gives 356; with 300 already dragged, fakeDragBy(56). An
                        // unchanged pixel value skips the frame.
                        final int currentScrolledX = (int) ((float) animatedValue * targetScrollX);
                        if (currentScrolledX == mScrolledX) {
                            return;
                        }

                        // Restarts the fake drag if something ended it, so the guide keeps control
                        // of the pager.
                        if (!roomActivity_vp2_content.isFakeDragging()) {
                            roomActivity_vp2_content.beginFakeDrag();
                        }
                        roomActivity_vp2_content.fakeDragBy(currentScrolledX - mScrolledX);
                        mScrolledX = currentScrolledX;
                    }
                }
            }
        };
        // One cycle: wait 1500 ms and drag toward settings for 500 ms, wait 500 ms and return for
        // 500 ms, then the same toward chat, 6000 ms in all.
        mRoomGuideAnimator = new AnimatorSet();
        // 左侧 前半段
        ValueAnimator animator1 = ValueAnimator.ofFloat(0f, 1f);
        animator1.setStartDelay(1500L);
        animator1.setDuration(500L);
        animator1.setInterpolator(new DecelerateInterpolator());
        animator1.addUpdateListener(updateListener);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The presenter is told about the page each drag heads to, as a real swipe would
                // report it.
                mPresenter.switchPage(0);
            }
        });
        // 左侧 后半段 回到中间
        ValueAnimator animator2 = ValueAnimator.ofFloat(1f, 0f);
        animator2.setStartDelay(500L);
        animator2.setDuration(500L);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.addUpdateListener(updateListener);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPresenter.switchPage(MAIN_PAGE_POSITION);
            }
        });
        // 右侧 前半段
        ValueAnimator animator3 = ValueAnimator.ofFloat(0f, -1f);
        animator3.setStartDelay(1500L);
        animator3.setDuration(500L);
        animator3.setInterpolator(new DecelerateInterpolator());
        animator3.addUpdateListener(updateListener);
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The third animator runs from 0 to -1, dragging toward the chat page.
                mPresenter.switchPage(2);
            }
        });
        // 右侧 后半段 回到中间
        ValueAnimator animator4 = ValueAnimator.ofFloat(-1f, 0f);
        animator4.setStartDelay(500L);
        animator4.setDuration(500L);
        animator4.setInterpolator(new DecelerateInterpolator());
        animator4.addUpdateListener(updateListener);
        animator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPresenter.switchPage(MAIN_PAGE_POSITION);
            }
        });

        mRoomGuideAnimator.playSequentially(animator1, animator2, animator3, animator4);
        // startTime is fixed when the guide is built, so once the first 6000 ms cycle ends the
        // time check always passes and the loop continues until duringShowGuide is false.
        final long startTime = System.currentTimeMillis();
        mRoomGuideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (duringShowGuide && System.currentTimeMillis() - startTime > 1000) {
                    // 至少循环1秒，才继续循环
                    mRoomGuideAnimator.start();
                }
            }
        });

        // The known button dismisses the guide; without it, any tap on the guide view does.
        View votView = roomActivity_v_guide.findViewById(R.id.roomActivity_fl_guideKnown);
        if (votView == null) {
            votView = roomActivity_v_guide;
        }
        votView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // Cleared before dismissing so that the looping animation and pending retries
                // stop.
                duringShowGuide = false;
                dismissRoomGuideView(true);
            }
        });
        mRoomGuideAnimator.start();
    }

    /**
     * Works whether or not the guide was inflated, and always reports the end of the guide to the
     * presenter with the fromUser flag.
     */
    private void dismissRoomGuideView(boolean fromUser) {
        if (roomActivity_v_guide != null) {
            // Listeners are removed before end() so the end listener cannot restart the loop.
            mRoomGuideAnimator.removeAllListeners();
            mRoomGuideAnimator.end();
            mRoomGuideAnimator = null;

            final ViewParent parent = roomActivity_v_guide.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(roomActivity_v_guide);
            }
            roomActivity_v_guide = null;

            // The fake drag must be ended before the pager can take normal input.
            if (roomActivity_vp2_content.isFakeDragging()) {
                roomActivity_vp2_content.endFakeDrag();
            }
            // Posted so the reset runs after the drag has ended: it returns to the main page,
            // replays a settled scroll at page 1 to reset header and indicators, and restores full
            // fade on both animation kinds.
            roomActivity_vp2_content.post(new Runnable() {
                @Override
                public void run() {
                    roomActivity_vp2_content.setCurrentItem(1, false);
                    if (mContentPagerCallback != null) {
                        mContentPagerCallback.onPageScrolled(1, 0f, 0);
                    }
                    mPresenter.switchPage(MAIN_PAGE_POSITION);
                    changeCarDecorationAnimAlpha(1f);
                    changeBeginSingAnimAlpha(1f);
                }
            });
        }

        // If the guide was never inflated, for example when dismissal came while waiting for
        // layout, the unused stub is removed so it can no longer be shown.
        final ViewStub stub = roomActivity_vs_guide;
        if (stub != null) {
            final ViewParent parent = stub.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(roomActivity_vs_guide);
            }
            roomActivity_vs_guide = null;
        }

        mPresenter.onRoomGuideStatusChanged(false, fromUser);
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }
}
