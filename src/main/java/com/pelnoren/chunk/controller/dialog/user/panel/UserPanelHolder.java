/*
 * Builds and runs a user profile panel whose root MotionLayout moves between a panel state, a
 * dress state that enlarges a rendered outfit doll, and a dressGuide state that walks the user
 * through resizing that doll. create inflates the layout once and fills the view fields, and
 * bindData or bindBaseData fill them from the UserPanelHolderListener. The listener also receives
 * every user action. Slow work, such as resolving decoration animations and rendering the doll, is
 * posted as Task objects to mTaskHandler. Their results return through the same handler and are
 * dropped when mCurrentFashionDollInfo no longer matches. Clicks and touches check the
 * MotionLayout state and the isTransitioning flag, and dismiss stops the pager's auto-advance.
 */
package com.pelnoren.chunk.controller.dialog.user.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.TransitionAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.cosplay.CosPlayView;
import com.pelnoren.chunk.app.cosplay.UserPanelCosplayLoadingView;
import com.pelnoren.chunk.app.cosplay.UserPanelDressClickView;
import com.pelnoren.chunk.app.cosplay.info.AnimInfo;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.push.VibratorHelper;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy;
import com.pelnoren.chunk.app.tools.hint.animation.panel.PanelDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.FamilyNameplateView;
import com.pelnoren.chunk.app.widget.LoopTranslateLayout;
import com.pelnoren.chunk.app.widget.MoodSeekBar;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.app.widget.SimpleVerticalProgressBar;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.SingleTypeViewRecyclePool;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.indicator.DesignV100PagerIndicator;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.couple.CPHouseActivity;
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.adapter.UserPanelRecommendAdapter;
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoPersonalityAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.DrawguessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GrabRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GuessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SharkBiteRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SingerDuelRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SongquizRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.holder.DressCollectionViewHolder;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.cp.IMementoLoadListener;
import com.pelnoren.chunk.model.cp.MementoLoadInfo;
import com.pelnoren.chunk.model.cp.MementoLoadManager;
import com.pelnoren.chunk.model.cp.MementoResourceInfo;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.AlbumEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.PhotosEntity;
import com.pelnoren.chunk.model.room.RecommendReasonEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.GalleryWorkEntity;
import com.pelnoren.chunk.model.user.UserPanelDisplayInfo;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import com.pelnoren.party.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// CHECKSTYLE IGNORE 1 FOR NEXT 8888888 LINES
public class UserPanelHolder {

    /**
     * Main-looper handler that holds the holder only through a WeakReference, so a pending delayed
     * message does not keep the holder reachable. It handles just MSG_LONG_PRESS, which the dress
     * touch listener posts after the long-press timeout and removes on ACTION_UP or ACTION_CANCEL.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<UserPanelHolder> mLayoutRef;

        private InnerHandler(UserPanelHolder mLayout) {
            super(Looper.getMainLooper());
            mLayoutRef = new WeakReference<>(mLayout);
        }

        @Override
        public void handleMessage(Message message) {
            // The holder may already be collected by the time the delayed message fires; in that
            // case the message is dropped.
            UserPanelHolder mLayout = mLayoutRef.get();
            if (mLayout == null) {
                return;
            }
            if (message.what == MSG_LONG_PRESS) {
                // The vibration needs a live Activity context, so a missing or finishing Activity
                // skips the whole long-press reaction, including the scale animation that would
                // enable drag scaling.
                Activity mContext = mLayout.mUserPanelHolderListener.provideWorkerThreadActivity();
                if (mContext == null || mContext.isFinishing()) {
                    return;
                }
                VibratorHelper.vibratorOneshot(mContext, 200);
                // When this animation ends it sets isCanScaleDressView, and only from then on does
                // ACTION_MOVE in mDressTouchListener change the doll's scale.
                mLayout.dressLongPressScaleAnim(mLayout.userPanel_fl_fashionsDollArea);
                // During guide steps 2 to 4 the long press swaps the finger hint to the arrow
                // animation that shows the drag direction.
                if (mLayout.isStartGuide()) {
                    mLayout.showDressGuideFingerArrow();
                }
            }
        }
    }

    /**
     * Sole source of displayed data and sole receiver of user actions; set once in the constructor
     * and used from every listener and callback below.
     */
    private final UserPanelHolderListener mUserPanelHolderListener;

    private View mRoot;
    /**
     * Its current state id (R.id.panel, R.id.dress or R.id.dressGuide) decides which clicks and
     * touches are honoured and whether looping animations should stay paused.
     */
    private MotionLayout userPanel_ml_root;

    private View userPanel_v_onlineStatus;
    private View userPanel_v_content;
    private View userPanel_fl_close;
    private CircleImageView userPanel_civ_userAvatar;
    private ImageView userPanel_iv_userGender;
    private ImageView userPanel_iv_location;
    private ImageView userPanel_iv_decorator;
    private NicknameView userPanel_itv_userName;
    private TextView userPanel_btv_follow;
    private TextView userPanel_btv_at;

    private View userPanel_cl_inRoom;
    private TextView userPanel_tv_grabRoom,
            userPanel_btv_isInRoom,
            userPanel_btv_roomName;
    private View userPanel_v_normalRoomBg;
    private View userPanel_cl_sendGift;
    private View userPanel_cl_follow;
    private View userPanel_fl_follow;
    private View userPanel_cl_more;
    private View userPanel_cl_dress;
    private View userPanel_cl_me;
    private View userPanel_cl_at;
    private BaseTextView userPanel_btv_me;
    private View userPanel_cl_homePage;
    private ImageView userPanel_iv_follow;
    private View userPanel_fl_dressTouchView;
    private CosPlayView userPanel_cpv_fashionsDoll;
    private UserPanelDressClickView userPanel_ldc_clickView;
    private View userPanel_fl_fashionsDollArea;
    private UserPanelCosplayLoadingView userPanel_la_fashionsLoading;
    private View userPanel_v_dressTouchView;
    private View userPanel_cl_dressOperate;
    private PendantAvatarView userPanel_dress_avatar;
    private NicknameView userPanel_dress_nickName;
    private View userPanel_dress_onlineStatus;
    private UserLevelView userPanel_dress_levelView;
    private BaseTextView userPanel_dress_userId;
    private ViewPager2 userPanel_dress_viewPager;
    private View userPanel_ll_seekBar;
    private SimpleVerticalProgressBar userPanel_pv_ProgressBarVertical;
    private MoodSeekBar userPanel_ms_seekBar;
    private LottieAnimationView lavBackground;
    private FixedSizeAnimationView lavForeground;

    private TextView userPanel_btv_location;
    private UserLevelView userLevelView;
    private TextView userPanel_btv_id;
    private TextView userPanel_btv_charmNum;
    private TextView userPanel_btv_certificationInformation;

    private SingleTypeFlowLayout userPanel_fl_recommend_reasons;
    private SingleTypeFlowLayout userPanel_fl_personalityTags;
    private LoopTranslateLayout userPanel_vsl_marqueeView;

    private View userPanel_bottom_layout;
    private View userPanel_cp_bg;
    private TextView userPanel_cp_value;
    private CircleImageView userPanel_cp_avatar;

    private ImageView userPanel_svg_static_imageView;
    private SVGAImageView userPanel_svg_dynamics_imageView;

    /**
     * Message codes for Task objects handled by mTaskHandler: the PENDANT and FASHIONS_DOLL
     * requests are posted to the background, and their _RESULT counterparts carry the outcome back
     * with postToUI.
     */
    private final int MSG_USER_PANEL_PENDANT = 1;
    private final int MSG_USER_PANEL_PENDANT_RESULT = 2;
    private final int MSG_USER_FASHIONS_DOLL = 3;
    private final int MSG_USER_FASHIONS_DOLL_RESULT = 4;
    /**
     * Relationship last shown on the follow button; refreshStatusButtonText compares the new value
     * against it to decide whether to animate the change.
     */
    private RelationShipEnum mRelationShip;

    /**
     * Avatar loads fall back to the default head drawable; the decoration options carry no
     * placeholder.
     */
    private final DisplayImageOptions mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    private final DisplayImageOptions mPanelDecorationOptions = LoadImageUtils.getBuilder().build();

    /**
     * Shared click handler for almost every view in the panel, dispatching on the view id. Early
     * returns handle closing and global blocking, and the later branches are ordered so that the
     * first matching id wins.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int viewId = v.getId();

            // Both close buttons, the normal one and the one added by bindLogoutStyle, close the
            // panel before any state or permission check, so they work even while a guide or
            // transition is running.
            if (viewId == R.id.userPanel_fl_close_logout || v.getId() == R.id.userPanel_fl_close) {
                mUserPanelHolderListener.onCloseClicked(v);
                return;
            }

            // When the listener refuses click handling, only a tap on the outer root still closes
            // the panel; every other tap is ignored.
            if (!mUserPanelHolderListener.shouldResponseClickEvent()) {
                if (viewId == R.id.userPanel_fl_root) {
                    mUserPanelHolderListener.onCloseClicked(v);
                }
                return;
            }

            // A visible dress guide or a running MotionLayout transition swallows all remaining
            // clicks, so no action can start mid-animation.
            if (isShowGuide || isTransitioning || !mUserPanelHolderListener.shouldResponseClickEvent()) {
                return;
            }
            // checkPanelClickAble is true only in the panel state with no transition running. The
            // dress and more buttons carry the manage permission under tag_0 and isSelf under
            // tag_1, both set in bindData; if either tag is not a Boolean the click does nothing.
            if (checkPanelClickAble() && (viewId == R.id.userPanel_cl_dress || viewId == R.id.userPanel_cl_more)) {

                Object hasManagePermission = v.getTag(R.id.tag_0);
                Object isSelf = v.getTag(R.id.tag_1);
                if (hasManagePermission instanceof Boolean && isSelf instanceof Boolean) {
                    mUserPanelHolderListener.onManageClicked(v, (Boolean) hasManagePermission, (Boolean) isSelf);
                }
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_btv_roomName) {
                // The room name's tag is the SketchyRoomEntity set by currentRoomVisible; for grab
                // rooms the tag is cleared, so onEnterRoomCommon ignores the click.
                onEnterRoomCommon(v);
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_cl_sendGift) {
                mUserPanelHolderListener.openSendGiftPanel();
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_cl_follow) {
                // The tag is the RelationShipEnum that refreshStatusButtonText stored on this
                // view; any other tag type makes the click a no-op.
                Object tag = v.getTag();
                if (tag instanceof RelationShipEnum) {
                    RelationShipEnum relationShip = (RelationShipEnum) tag;
                    // Only the two relationships that already include following are blocked while
                    // the screen is being recorded; other relationships go straight to the
                    // listener.
                    if (relationShip == RelationShipEnum.FollowedAndBeFollowed || relationShip == RelationShipEnum.Followed) {
                        if (isInterceptScreenRecording()) {
                            return;
                        }
                    }
                    mUserPanelHolderListener.onFollowButtonClicked(v, relationShip);
                }
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_cl_at) {
                if (isInterceptScreenRecording()) {
                    return;
                }
                mUserPanelHolderListener.onAtItClicked(v);
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_cl_homePage) {
                if (isInterceptScreenRecording()) {
                    return;
                }
                // The home page tag is only written in the bindData branch for a non-self user
                // with the settings button shown; otherwise it holds a value from an earlier bind
                // or nothing, and manage defaults to false.
                Object tag = v.getTag();
                boolean manage = false;
                if (tag instanceof Boolean) {
                    manage = (Boolean) tag;
                }
                mUserPanelHolderListener.onHomePageClicked(v, manage);
            } else if (viewId == R.id.userPanel_ldc_clickView && mCurrentFashionDollInfo != null
                    && !isChangeStateToMeOrOther) {
                // A tap on the doll in the dress state is forwarded to the listener, and in any
                // other state it opens the dress state. The branch is skipped while no doll is
                // bound or while a switch between self and other is waiting for bindData.
                if (userPanel_ml_root.getCurrentState() == R.id.dress) {
                    mUserPanelHolderListener.onFashionsDollClicked(v);
                } else {
                    changeMotionStateToDress();
                }
            } else if (viewId == R.id.userPanel_v_content_clickView) {
                // The content overlay only acts in the dress state, where it leads back to the
                // panel; in other states the tap does nothing.
                if (mCurrentFashionDollInfo != null && userPanel_ml_root.getCurrentState() == R.id.dress) {
                    changeMotionStateToPanel();
                }
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_civ_userAvatar) {
                mUserPanelHolderListener.onUserAvatarClicked(v);
            } else if (viewId == R.id.userPanel_dress_avatar) {
                // The dress-area avatar skips checkPanelClickAble because it is only reachable
                // while the panel is in the dress state.
                mUserPanelHolderListener.onUserAvatarClicked(v);
            } else if (viewId == R.id.userPanel_cl_me) {
                // The tag is the isSelf Boolean written by bindData. Setting
                // isChangeStateToMeOrOther makes the next bindData or restoreUserPanelStyle play
                // the slide-back animation, and the doll click is blocked until then.
                Object obj = userPanel_cl_me.getTag();
                if (obj instanceof Boolean) {
                    isChangeStateToMeOrOther = true;
                    boolean isSelf = (Boolean) obj;
                    //装扮区点击切换时按当前状态区分处理
                    if (userPanel_ml_root.getCurrentState() == R.id.dress) {
                        changeDressStateToOtherStart(isSelf);
                    } else {
                        changePanelStateToOtherStart(isSelf);
                    }
                }
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_cp_bg) {
                // The tag is the couple id that showUserPanelExpendView set; the couple house
                // opens first and then the panel closes, and both are skipped without a live
                // Activity.
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    Activity mContext = mUserPanelHolderListener.provideWorkerThreadActivity();
                    if (mContext != null && !mContext.isFinishing()) {
                        CPHouseActivity.Companion.open(mContext, (Integer) tag);
                        mUserPanelHolderListener.onCloseClicked(v);
                    }
                }
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_itv_userName) {
                // Copies the full-data nickname, passing false just as bindData does, then
                // confirms with a toast.
                CommonUtils.copyToClipboardPlainText(v.getContext(), mUserPanelHolderListener.provideNickname(false));
                ToastUtils.showText(R.string.copy_nick_name_succeed);
            } else if (checkPanelClickAble() && viewId == R.id.userPanel_btv_id) {
                int userId = mUserPanelHolderListener.provideUserId(false);
                CommonUtils.copyToClipboardPlainText(v.getContext(), String.valueOf(userId));
                ToastUtils.showText(R.string.copy_user_id_succeed);
            } else if (viewId == R.id.userPanel_fnl_nameplate) {
                // The nameplate's tag is the FamilyEntity bound in bindData, and the click
                // listener is only attached when that entity exists, so a non-family tag simply
                // returns.
                Object tag = userPanel_fnl_nameplate.getTag();
                if (!(tag instanceof FamilyEntity)) {
                    return;
                }
                Activity mActivity = mUserPanelHolderListener.provideWorkerThreadActivity();
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                FamilyEntity familyEntity = (FamilyEntity) tag;
                FamilyHomeActivity.open(mActivity, familyEntity.getFamilyId());
            } else {
                // Any remaining view, the outer root included, first leaves the dress state if a
                // doll is shown there; otherwise the tap closes the panel.
                if (mCurrentFashionDollInfo != null && userPanel_ml_root.getCurrentState() == R.id.dress) {
                    changeMotionStateToPanel();
                } else {
                    //点击关闭
                    mUserPanelHolderListener.onCloseClicked(v);
                }
            }
        }
    };

    /**
     * Adapter of the horizontal card pager; pageChangeCallback below makes its first and last
     * positions wrap around.
     */
    private final UserPanelAdapter mButtonPagerAdapter = new UserPanelAdapter();
    private DesignV100PagerIndicator mButtonPanelIndicator;
    private View prohibitClickingView;
    private BaseTextView userPanel_btv_emptyAlbum;
    /**
     * Set by dismiss to end the auto-advance loop; changeMotionStateToPanel also checks it before
     * restarting the loop.
     */
    public boolean canDressCollectionRunnableStop = false;
    /**
     * Advances the card pager one page and reposts itself every 3 seconds until
     * canDressCollectionRunnableStop is set. The wrap-around in pageChangeCallback keeps the index
     * in range.
     */
    private final Runnable dressCollectionRunnable = new Runnable() {
        @Override
        public void run() {
            mButtonPanelPager.setCurrentItem(mButtonPanelPager.getCurrentItem() + 1);
            if (!canDressCollectionRunnableStop) {
                mHandler.postDelayed(this, 3 * 1000);
            }

        }
    };
    private ViewPager2 mButtonPanelPager;
    /**
     * Emulates an endless pager: when scrolling settles (state 0 is idle) on position 0 it jumps
     * without animation to itemCount - 2, and on the last position it jumps to 1. With 5 items,
     * settling on 4 shows 1 and settling on 0 shows 3, so the end items must mirror those.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        int currentPosition;
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            int itemCount = mButtonPagerAdapter.getItemCount();
            if (state == 0) {
                if (currentPosition == 0) {
                    mButtonPanelPager.setCurrentItem(itemCount - 2, false);
                } else if (currentPosition == itemCount - 1) {
                    mButtonPanelPager.setCurrentItem(1, false);
                }
            }
        }
    };
    /**
     * Last fully rendered doll; reused by MSG_USER_FASHIONS_DOLL_RESULT when a result carries no
     * new entity.
     */
    private CrossDressDrawEntity mDollBitmap;
    /**
     * The DressInfo currently being rendered, compared by reference in every doll callback so that
     * results for an earlier user are dropped. bindData resets it to null on each bind.
     */
    private DressInfo mCurrentFashionDollInfo;

    //触摸滑动改变纸娃娃大小
    private final float scaleUnit = 0.0015f;
    /**
     * Each pixel of vertical drag changes the doll scale by scaleUnit, and moves shorter than
     * moveMinDistance pixels are ignored, so small jitter does not rescale the doll.
     */
    private final int moveMinDistance = 3;

    /**
     * Touch handling for the doll area: a short press becomes a click on the doll click view, and
     * a long press followed by a vertical drag resizes the doll. The chosen scale is saved when
     * the finger lifts, and the gesture also drives the dress guide's steps.
     */
    private final View.OnTouchListener mDressTouchListener = new View.OnTouchListener() {

        float preTouchDownY = 0;
        float moveBeforeScale = 0;
        float moveAfterScale = 0;
        long startTouchTimeMills;
        int progress = 0;
        boolean isAbleClick = true;
        boolean isHideDressGuideFinger = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Dragging is only allowed in the panel and dressGuide states; in the dress state the
            // touch is not consumed.
            boolean ableTouch = userPanel_ml_root.getCurrentState() == R.id.panel || userPanel_ml_root.getCurrentState() == R.id.dressGuide;
            if (!ableTouch) {
                return false;
            }
            // While the guide is open but the user has not pressed its start button (guideStep
            // below 2), touches pass through untouched.
            if (isShowGuide() && !isStartGuide()) {
                return false;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts from the last saved scale; moveBeforeScale is kept so
                    // ACTION_UP can tell whether anything changed.
                    moveAfterScale = moveBeforeScale = finalSaveDressScale;
                    startTouchTimeMills = System.currentTimeMillis();
                    preTouchDownY = motionEvent.getY();
                    isCanScaleDressView = false;
                    isAbleClick = false;
                    // Long press detection uses the delayed MSG_LONG_PRESS message; InnerHandler
                    // then runs the press animation, which enables scaling.
                    mHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Before the long press animation ends, the reference Y keeps following the
                    // finger, so scaling is measured only from the moment it becomes allowed.
                    if (isCanScaleDressView) {
                        float mCurY = motionEvent.getY();
                        float distanceY = Math.abs(mCurY - preTouchDownY);
                        // Example: a 20 px move gives 0.0015 * 20 = 0.03 of scale change, added
                        // when moving up and subtracted when moving down.
                        float scale = scaleUnit * distanceY;

                        if (distanceY >= moveMinDistance) {
                            if (mCurY < preTouchDownY) {
                                moveAfterScale += scale;
                            } else if (mCurY > preTouchDownY) {
                                moveAfterScale -= scale;
                            }

                            // The scale is clamped to 0.5 through 1.1 no matter how far the finger
                            // travels.
                            if (moveAfterScale > 1.1f) {
                                moveAfterScale = 1.1f;
                            } else if (moveAfterScale < 0.5f) {
                                moveAfterScale = 0.5f;
                            }
                            // Maps the clamped scale onto the vertical progress bar: 0.5 gives 0,
                            // 0.8 gives 50 and 1.1 gives 100.
                            progress = (int) (((moveAfterScale - 0.5f) / 0.6f) * 100);
                            userPanel_pv_ProgressBarVertical.setProgress(progress);

                            userPanel_fl_fashionsDollArea.setScaleX(moveAfterScale);
                            userPanel_fl_fashionsDollArea.setScaleY(moveAfterScale);
                            isAbleClick = false;

                            // The reference point moves after each applied step, so deltas add up
                            // incrementally rather than being measured from the first touch.
                            preTouchDownY = mCurY;
                            if (isStartGuide() && !isHideDressGuideFinger) {
                                isHideDressGuideFinger = true;
                                hideDressGuideFinger();
                            }
                        }
                    } else {
                        preTouchDownY = motionEvent.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isCanScaleDressView = false;
                    mHandler.removeMessages(MSG_LONG_PRESS);
                    long touchTimeMillsDuration = System.currentTimeMillis() - startTouchTimeMills;
                    // A release before the long-press timeout counts as a tap and is forwarded
                    // through performClick to mClickListener's doll branch.
                    if (touchTimeMillsDuration < ViewConfiguration.getLongPressTimeout()) {
                        //点击事件
                        isAbleClick = true;
                        userPanel_ldc_clickView.performClick();
                    } else {
                        //长按事件
                        isAbleClick = false;
                        dressLongPressUpAnim(userPanel_pv_ProgressBarVertical);
                        if (isStartGuide()) {
                            // The guide finishes only if the final scale differs from 0.8 by at
                            // least 0.05. For example, 0.83 sends it back to step 3 with the
                            // ripple hint, while 0.9 marks it step 4, closes it with that scale
                            // and records completion in preferences.
                            if (Math.abs(moveAfterScale - 0.8f) >= 0.05f) {
                                guideStep = 4;
                                hideDressGuideFinger();
                                dismissDressGuideView(moveAfterScale);
                                HelperUtils.getHelperAppInstance().setUserPanelDressGuideComplete();
                            } else {
                                isHideDressGuideFinger = false;
                                guideStep = 3;
                                showDressGuideFingerRipple();
                            }
                        }

                        // A changed scale is saved in three places: on the touch view, in the
                        // panel constraint set so MotionLayout keeps it when returning to that
                        // state, and in preferences for the next open.
                        float diff = Math.abs(moveAfterScale - moveBeforeScale);
                        if (diff > 0) {
                            finalSaveDressScale = moveAfterScale;
                            userPanel_fl_dressTouchView.setScaleX(finalSaveDressScale);
                            userPanel_fl_dressTouchView.setScaleY(finalSaveDressScale);
                            setUserPanelDressScale(finalSaveDressScale, R.id.panel);
                            HelperUtils.getHelperAppInstance().setUserPanelDressScale(finalSaveDressScale);
                        }
                    }
                    break;
            }
            // Returns true, consuming the event, in every case except the release of a short tap.
            return !isAbleClick;
        }
    };

    /**
     * Handles every Task posted by this holder. Each message is dropped if the Activity is gone or
     * finishing, so no callback touches views of a closing screen.
     */
    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] objs) {
            Activity mContext = mUserPanelHolderListener.provideWorkerThreadActivity();
            if (mContext == null || mContext.isFinishing()) {
                return;
            }
            switch (what) {
                // Request to resolve a panel decoration: objs holds the decoration id and the
                // animate flag, and any other arity is ignored.
                case MSG_USER_PANEL_PENDANT:
                    //装饰id数据加载成功
                    if (objs == null || objs.length != 2) {
                        return;
                    }
                    int decoratorId = (int) objs[0];
                    boolean animate = (boolean) objs[1];
                    new ResConfLoadProxy().getResConf(mContext, decoratorId, ResConfManager.Internal.Type.PANEL,
                        new ResConfLoadProxy.IConfCallback<AnimInfo>() {
                            @Override
                            public void onConfResult(AnimInfo animInfo) {
                                // When no config is found, the failure is posted back as
                                // MSG_USER_PANEL_PENDANT_RESULT, which reports it and hides both
                                // animation layers.
                                if (animInfo == null) {
                                    //装饰id数据没有读取到
                                    new Task(MSG_USER_PANEL_PENDANT_RESULT, mTaskHandler, decoratorId).postToUI();
                                    return;
                                }
                                LottieAnimationManager.ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity>
                                    panelAnimationCallback = new LottieAnimationManager.ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity>() {
                                    @Override
                                    public void onDownloading() {
                                        //装饰资源没有准备好，开始下载
                                        mUserPanelHolderListener.onPanelResDownloading(decoratorId);
                                    }

                                    @Override
                                    public void onBuildFinished(PanelDecorationAnimationEntity animationEntity) {
                                        // A null or invalid entity counts as a failed download:
                                        // the listener is told and both layers are hidden.
                                        if (animationEntity == null || !animationEntity.isValid()) {
                                            //装饰资源没有下载成功
                                            mUserPanelHolderListener.onPanelResDownloadFailed(decoratorId);
                                            lavBackground.setVisibility(View.GONE);
                                            lavForeground.setVisibility(View.GONE);
                                            return;
                                        }

                                        //装饰资源准备完成
                                        mUserPanelHolderListener.onPanelResDownloadSucceed(decoratorId);
                                        if (lavBackground != null) {
                                            AbsLottieAnimationEntity backgroundEntity = animationEntity.getAfterEntity();
                                            if (backgroundEntity == null) {
                                                lavBackground.setVisibility(View.GONE);
                                            } else {
                                                lavBackground.setVisibility(View.VISIBLE);
                                                // Locally packaged animations load images from their
                                                // own asset folder, others from a fixed folder name.
                                                // In both cases the image delegate asks the entity
                                                // for each bitmap, and a null asset returns null.
                                                String assetsFile = backgroundEntity.isLocalAnim() ? backgroundEntity.getLocalAssetImagesFolder() : "fancied";
                                                lavBackground.setImageAssetsFolder(assetsFile);
                                                lavBackground.setComposition(backgroundEntity.getAnimationContent().composition);
                                                lavBackground.setRepeatMode(ValueAnimator.RESTART);
                                                lavBackground.setRepeatCount(ValueAnimator.INFINITE);
                                                lavBackground.setImageAssetDelegate(new ImageAssetDelegate() {
                                                    @Override
                                                    public Bitmap fetchBitmap(LottieImageAsset asset) {
                                                        if (asset == null) {
                                                            return null;
                                                        }
                                                        return backgroundEntity.delegateBitmapLoading(asset);
                                                    }
                                                });

                                                // In the dress state the background is parked on
                                                // frame 1 instead of playing;
                                                // changeMotionStateToPanel resumes it when the panel
                                                // returns.
                                                if (checkPausePanelAnim()) {
                                                    lavBackground.setFrame(1);
                                                } else {
                                                    lavBackground.playAnimation();
                                                }
                                            }
                                        }
                                        if (lavForeground != null) {
                                            AbsLottieAnimationEntity foregroundEntity = animationEntity.getFrontEntity();
                                            if (foregroundEntity == null) {
                                                lavForeground.setVisibility(View.GONE);
                                            } else {
                                                lavForeground.setVisibility(View.VISIBLE);
                                                // The foreground view is passed the same pause flag,
                                                // so it also stays still when the panel is in the
                                                // dress state.
                                                lavForeground.prepareAndPlayAnimation(foregroundEntity, checkPausePanelAnim());
                                            }
                                        }
                                    }
                                };
                                // Generation is asynchronous: onDownloading may fire first to
                                // report a pending download, and onBuildFinished then supplies the
                                // entity or a failure.
                                LottieAnimationManager.ins().generatePanelDecorationAnimation(decoratorId, animInfo, panelAnimationCallback);
                            }
                        }, animate);
                    break;
                // Failure path for a decoration with no config; objs holds only the decoration id.
                case MSG_USER_PANEL_PENDANT_RESULT:
                    if (objs == null || objs.length != 1) {
                        return;
                    }
                    int id = (int) objs[0];
                    mUserPanelHolderListener.onPanelResDownloadFailed(id);
                    lavBackground.setVisibility(View.GONE);
                    lavForeground.setVisibility(View.GONE);
                    break;
                // Doll render request: objs holds the DressInfo and an optional Runnable that
                // finishes a pending switch between self and other.
                case MSG_USER_FASHIONS_DOLL:
                    //获取跨装数据
                    if (objs == null || objs.length != 2) {
                        return;
                    }
                    DressInfo dressInfo = (DressInfo) objs[0];
                    Runnable mAction = (Runnable) objs[1];

                    // The panel may have been rebound to another user since this task was posted;
                    // only the current DressInfo reference is rendered.
                    if (mCurrentFashionDollInfo != dressInfo) {
                        //已不是当前需要渲染的用户
                        return;
                    }
                    int[] items = dressInfo.getItems();
                    //获取控件的高度
                    float itemHeight = (userPanel_ll_seekBar.getTop() - dipValue65);//获取纸娃娃试图到安全距离的高度,宽度
                    float itemWidth = (itemHeight * 0.7758621f);
                    // If layout has not run yet, the seek bar's top can be 0 and the computed size
                    // zero or negative; a fixed fallback size is then used.
                    int height;
                    int width;
                    //由于View还没有画出来，此时的itemHeight 也可能是0
                    if (itemWidth <= 0 || itemHeight <= 0) {
                        //进行一次兜底，如果读到0,采用本省绘制宽度
                        width = 1800;
                        height = 2320;
                    } else {
                        width = (int) itemWidth;
                        height = (int) itemHeight;
                    }

                    // Rendering may report progress several times; only a report at 100 produces a
                    // result, and failures are posted to the main-looper handler.
                    CosPlayManager.ins().buildCrossDressSync(mContext, items, dressInfo.getGender(), true, width, height,
                        new CosPlayDollItemsCompleteListener() {
                            @Override
                            public void onFailed() {
                                //获取装扮数据失败
                                mHandler.post(() -> {
                                    // On failure the loading animation is hidden only if this
                                    // DressInfo is still current, but the pending action always
                                    // runs so a self/other switch still slides back.
                                    if (mCurrentFashionDollInfo == dressInfo) {
                                        userPanel_la_fashionsLoading.cancelAnimation();
                                        userPanel_la_fashionsLoading.setVisibility(View.GONE);
                                    }
                                    if (mAction != null) {
                                        mAction.run();
                                    }
                                });
                            }

                            @Override
                            public void complete(CrossDressDrawEntity items, int[] decoItemtype, int current) {
                                // Intermediate progress reports are ignored; only the finished
                                // drawing is delivered.
                                if (current < 100) {
                                    return;
                                }
                                // The result is posted as MSG_USER_FASHIONS_DOLL_RESULT with the
                                // DressInfo, the action and the drawing, for the three-item arity
                                // check.
                                new Task(MSG_USER_FASHIONS_DOLL_RESULT, mTaskHandler, dressInfo, mAction, items).postToUI();
                            }
                        });

                    break;
                // Result of a doll render; the DressInfo is checked again because a rebind may
                // have happened while the result was being posted.
                case MSG_USER_FASHIONS_DOLL_RESULT:
                    if (objs == null || objs.length != 3) {
                        return;
                    }
                    DressInfo curDressInfo = (DressInfo) objs[0];
                    Runnable action = (Runnable) objs[1];
                    if (mCurrentFashionDollInfo == curDressInfo) {
                        // If the third item is not a drawing, the previously rendered doll is
                        // shown again.
                        if (objs[2] instanceof CrossDressDrawEntity) {
                            mDollBitmap = (CrossDressDrawEntity) objs[2];
                            mDollBitmap.setShowLoading(false);
                        }

                        userPanel_cpv_fashionsDoll.setCrossDress(mDollBitmap);
                        userPanel_ldc_clickView.setVisibility(View.VISIBLE);

                        userPanel_la_fashionsLoading.cancelAnimation();
                        userPanel_la_fashionsLoading.setVisibility(View.GONE);
                    }
                    // The action runs even for a stale result, so an ongoing slide animation
                    // always finishes.
                    if (action != null) {
                        action.run();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps isTransitioning true from the start to the end of any MotionLayout transition;
     * checkPanelClickAble and mClickListener read it to block clicks mid-animation.
     */
    private final MotionLayout.TransitionListener mTransitionListener = new TransitionAdapter() {
        @Override
        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            isTransitioning = true;
        }

        @Override
        public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
            isTransitioning = false;
        }
    };

    private UserPanelRecommendAdapter mChatFollowRecommendAdapter;

    /**
     * Callbacks for the dress-area collection pager. Apart from the medal and artwork clicks they
     * skip checkPanelClickAble, since that pager is used while the panel is in the dress state,
     * and album clicks do nothing here.
     */
    private final IUserPanelAdapterCallback iUserPanelAdapterCallback = new IUserPanelAdapterCallback() {
        @Override
        public void onMedalClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onMedalClick();
            }
        }

        @Override
        public void onArtworkClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onArtworkClicked();
            }
        }

        @Override
        public void onAlbumClick() {
        }

        @Override
        public void onDecorationProfileClick() {
            mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.HOME);
        }

        @Override
        public void onDecorationBubbleClick() {
            mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.BUBBLE);
        }

        @Override
        public void onDecorationCarClick() {
            mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.Car);
        }

        @Override
        public void onDecorationPendantClick() {
            mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.Pendant);
        }

        @Override
        public void onDecorationPanelClick() {
            mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.Panel);
        }

        @Override
        public void onDecorationOnMicQueueClick() {
            mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.OnMicQueue);
        }

        @Override
        public void onDecorationInMicQueueClick() {
            mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.InMicQueue);
        }

    };

    private UserInfoPersonalityAdapter mPersonalityTagsAdapter;

    private ViewStub userPanel_vs_guide;
    /**
     * Both thresholds stay 0 until the first entry into the dress state computes them from the
     * laid-out views; showDressTopView treats 0 as no top bar.
     */
    private float mDressOperateBgShowScale = 0f;//展示白色背景的阈值
    private float mDressOperateCriticalScale = 0f;//展示操作面板的阈值

    /**
     * Pixel sizes converted once in the constructor and reused by layout margins, animation
     * offsets and the doll size computation.
     */
    private final int dipValue20;
    private final int dipValue8;
    private final int dipValue65;
    /**
     * Bridge between the self/other button and the next bind: set on click, then consumed by
     * bindData or restoreUserPanelStyle to play the slide-back animation.
     */
    private boolean isChangeStateToMeOrOther = false;
    private boolean isTransitioning = false;
    private final Handler mHandler = new InnerHandler(this);
    private FamilyNameplateView userPanel_fnl_nameplate;
    /**
     * Whether the dress operate bar is shown; the show and hide triggers return early when this
     * already matches, so repeated calls do not restart animations.
     */
    private boolean isDressTopShow = false;//动画标识

    //动画对象
    private AnimatorSet animatorSetTopShow = null;
    private AnimatorSet animatorSetTopHide = null;
    private AnimatorSet changePanelStateAnimatorStart;
    private AnimatorSet changePanelStateAnimatorEnd;
    private AnimatorSet changeDressStateAnimatorStart;
    private AnimatorSet changeDressStateAnimatorEnd;
    //装饰区域动画约束
    private boolean isCanScaleDressView = false;
    /**
     * Id of the memento whose resources are loading, so rebinding the same couple does not start a
     * second load.
     */
    private String mLoadingMementoId = null;
    /**
     * finalSaveDressScale is the doll scale currently saved, and firstOpenDressScale the value
     * read when the panel opened; isDressSizeChanged compares them.
     */
    private float finalSaveDressScale;
    private float firstOpenDressScale;
    private boolean isShowGuide = false;
    private boolean isFirstShowDressGuide = false;
    private boolean isFirstShowMoreGuide = false;
    private View userPanel_cl_operateArea;
    private LottieAnimationView userPanel_guide_finger_press;
    private View userPanel_v_guide;
    /**
     * Dress guide progress: 0 means no guide, 1 means the intro is shown, 2 means start was
     * tapped, 3 means a too-small change needs a retry, and 4 means done. It is reported to the
     * listener and reset to 0 by dismissDressGuideView.
     */
    private int guideStep = 0;

    /**
     * Only converts dimension values; no views exist until create is called.
     */
    public UserPanelHolder(UserPanelHolderListener listener) {
        mUserPanelHolderListener = listener;

        dipValue20 = DipPxConversion.dip2px(20);
        dipValue8 = DipPxConversion.dip2px(8);
        dipValue65 = DipPxConversion.dip2px(65);
    }

    /**
     * Inflates and binds once; later calls return the cached root without rebinding, so fresh data
     * must go through bindData directly.
     */
    public final View create(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        if (mRoot == null) {
            mRoot = bindView(inflater, container);
            bindData(inflater.getContext(), attachToRoot);
        }
        return mRoot;
    }

    /**
     * Inflates the panel layout, caches every view field, applies screen-dependent margins and
     * sizes, and wires listeners. Every other method depends on these fields, so this must run
     * first.
     */
    private View bindView(LayoutInflater inflater, ViewGroup container) {
        View mRoot = inflater.inflate(R.layout.dialog_user_panel, container, false);
        View userPanel_fl_root = mRoot.findViewById(R.id.userPanel_fl_root);
        userPanel_ml_root = mRoot.findViewById(R.id.userPanel_ml_root);

        userPanel_v_onlineStatus = mRoot.findViewById(R.id.userPanel_v_onlineStatus);
        userPanel_v_content = mRoot.findViewById(R.id.userPanel_v_content);
        View userPanel_v_content_clickView = mRoot.findViewById(R.id.userPanel_v_content_clickView);
        userPanel_fl_close = mRoot.findViewById(R.id.userPanel_fl_close);
        userPanel_civ_userAvatar = mRoot.findViewById(R.id.userPanel_civ_userAvatar);
        userPanel_iv_userGender = mRoot.findViewById(R.id.userPanel_iv_userGender);
        userPanel_iv_location = mRoot.findViewById(R.id.userPanel_iv_location);
        userPanel_iv_decorator = mRoot.findViewById(R.id.userPanel_iv_decorator);
        userPanel_itv_userName = mRoot.findViewById(R.id.userPanel_itv_userName);
        userLevelView = mRoot.findViewById(R.id.userLevelView);
        userPanel_btv_id = mRoot.findViewById(R.id.userPanel_btv_id);
        userPanel_btv_charmNum = mRoot.findViewById(R.id.userPanel_btv_charmNum);
        userPanel_btv_certificationInformation = mRoot.findViewById(R.id.userPanel_btv_certificationInformation);

        userPanel_cl_inRoom = mRoot.findViewById(R.id.userPanel_cl_inRoom);
        userPanel_tv_grabRoom = mRoot.findViewById(R.id.userPanel_tv_grabRoom);
        userPanel_v_normalRoomBg = mRoot.findViewById(R.id.userPanel_v_normalRoomBg);
        userPanel_btv_isInRoom = mRoot.findViewById(R.id.userPanel_btv_isInRoom);
        userPanel_btv_roomName = mRoot.findViewById(R.id.userPanel_btv_roomName);

        userPanel_fl_recommend_reasons = mRoot.findViewById(R.id.userPanel_fl_recommend_reasons);
        userPanel_fl_personalityTags = mRoot.findViewById(R.id.userPanel_fl_personalityTags);
        userPanel_vsl_marqueeView = mRoot.findViewById(R.id.userPanel_vsl_marqueeView);
        userPanel_cl_sendGift = mRoot.findViewById(R.id.userPanel_cl_sendGift);
        userPanel_cl_follow = mRoot.findViewById(R.id.userPanel_cl_follow);
        userPanel_fl_follow = mRoot.findViewById(R.id.userPanel_fl_follow);
        userPanel_cl_homePage = mRoot.findViewById(R.id.userPanel_cl_homePage);
        userPanel_cl_dress = mRoot.findViewById(R.id.userPanel_cl_dress);
        userPanel_cl_more = mRoot.findViewById(R.id.userPanel_cl_more);
        userPanel_cl_me = mRoot.findViewById(R.id.userPanel_cl_me);
        userPanel_btv_me = mRoot.findViewById(R.id.userPanel_btv_me);
        userPanel_cl_at = mRoot.findViewById(R.id.userPanel_cl_at);
        userPanel_btv_follow = mRoot.findViewById(R.id.userPanel_btv_follow);
        userPanel_btv_at = mRoot.findViewById(R.id.userPanel_btv_at);
        userPanel_btv_location = mRoot.findViewById(R.id.userPanel_btv_location);

        userPanel_fl_dressTouchView = mRoot.findViewById(R.id.userPanel_fl_dressTouchView);
        userPanel_v_dressTouchView = mRoot.findViewById(R.id.userPanel_v_dressTouchView);
        userPanel_fl_fashionsDollArea = mRoot.findViewById(R.id.userPanel_fl_fashionsDollArea);
        userPanel_cpv_fashionsDoll = mRoot.findViewById(R.id.userPanel_cpv_fashionsDoll);
        // The doll, its loading animation and its click view share the 0.75 anchor, so scaling
        // them together keeps them aligned on the same point.
        userPanel_cpv_fashionsDoll.setShowLoading(false);//关闭加载中的控件
        userPanel_cpv_fashionsDoll.setAnchorY(0.75f);

        userPanel_la_fashionsLoading = mRoot.findViewById(R.id.userPanel_la_fashionsLoading);
        userPanel_la_fashionsLoading.setAnchorY(0.75f);

        userPanel_ldc_clickView = mRoot.findViewById(R.id.userPanel_ldc_clickView);
        userPanel_ldc_clickView.setAnchorY(0.75f);
        //装扮引导区域操作按钮容器，先不撑满，一会设置
        userPanel_cl_dressOperate = mRoot.findViewById(R.id.userPanel_cl_dressOperate);
        userPanel_dress_avatar = mRoot.findViewById(R.id.userPanel_dress_avatar);
        userPanel_dress_avatar.setOnClickListener(mClickListener);
        userPanel_dress_nickName = mRoot.findViewById(R.id.userPanel_dress_nickName);
        userPanel_dress_onlineStatus = mRoot.findViewById(R.id.userPanel_dress_onlineStatus);
        userPanel_dress_levelView = mRoot.findViewById(R.id.userPanel_dress_levelView);
        userPanel_dress_userId = mRoot.findViewById(R.id.userPanel_dress_userId);
        userPanel_dress_viewPager = mRoot.findViewById(R.id.userPanel_dress_viewPager);
        userPanel_ll_seekBar = mRoot.findViewById(R.id.userPanel_ll_seekBar);//滚动操作中的进度条
        userPanel_pv_ProgressBarVertical = mRoot.findViewById(R.id.userPanel_pv_ProgressBarVertical);
        userPanel_ms_seekBar = mRoot.findViewById(R.id.userPanel_ms_seekBar);//上下的进度条
        userPanel_ms_seekBar.setClickMoveAble(false);
        userPanel_ms_seekBar.setSeekListener(onSimpleSeekListener);
        lavBackground = mRoot.findViewById(R.id.lavBackground);
        lavForeground = mRoot.findViewById(R.id.lavForeground);
        lavForeground.setLoop(true);

        //关闭和对象容器进行安全边距设置
        float screenWidthScale = DeviceConfig.deviceWidthPixels() / 720.f;
        // The operate bar and close button are pushed below the status bar by their dp margins.
        int safeHeight = dipValue20 + mUserPanelHolderListener.getStatusBarHeight();
        ViewGroup.LayoutParams mDressOperateLayoutParams = userPanel_cl_dressOperate.getLayoutParams();
        if (mDressOperateLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) mDressOperateLayoutParams).topMargin = safeHeight;
        }

        ViewGroup.LayoutParams closeLayoutParams = userPanel_fl_close.getLayoutParams();
        if (closeLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) closeLayoutParams).topMargin = dipValue8 + mUserPanelHolderListener.getStatusBarHeight();
        }

        ViewGroup.LayoutParams genderParams = userPanel_iv_userGender.getLayoutParams();
        if (genderParams instanceof ConstraintLayout.LayoutParams) {
            genderParams.width = genderParams.height = (int) (screenWidthScale * 40);
        }

        //用于左右滚动时，操作区域不进行滚动
        userPanel_cl_operateArea = mRoot.findViewById(R.id.userPanel_cl_operateArea);

        userPanel_fl_root.setOnClickListener(mClickListener);
        // The close button gets the click listener only when it is shown; otherwise it is removed
        // from layout entirely.
        if (mUserPanelHolderListener.provideShowCloseBtn()) {
            userPanel_fl_close.setOnClickListener(mClickListener);
            userPanel_fl_close.setVisibility(View.VISIBLE);
        } else {
            userPanel_fl_close.setVisibility(View.GONE);
        }
        userPanel_civ_userAvatar.setOnClickListener(mClickListener);
        userPanel_btv_roomName.setOnClickListener(mClickListener);
        userPanel_cl_sendGift.setOnClickListener(mClickListener);
        userPanel_cl_follow.setOnClickListener(mClickListener);
        userPanel_cl_homePage.setOnClickListener(mClickListener);
        userPanel_cl_dress.setOnClickListener(mClickListener);
        userPanel_cl_more.setOnClickListener(mClickListener);
        userPanel_cl_at.setOnClickListener(mClickListener);
        userPanel_v_content.setOnClickListener(mClickListener);
        userPanel_ldc_clickView.setOnClickListener(mClickListener);
        userPanel_btv_id.setOnClickListener(mClickListener);
        userPanel_itv_userName.setOnClickListener(mClickListener);
        userPanel_v_content_clickView.setOnClickListener(mClickListener);

        userPanel_bottom_layout = mRoot.findViewById(R.id.userPanel_bottom_layout);
        userPanel_cp_bg = mRoot.findViewById(R.id.userPanel_cp_bg);
        userPanel_cp_value = mRoot.findViewById(R.id.userPanel_cp_value);
        userPanel_cp_avatar = mRoot.findViewById(R.id.userPanel_cp_avatar);
        userPanel_svg_static_imageView = mRoot.findViewById(R.id.userPanel_svg_static_imageView);
        userPanel_svg_dynamics_imageView = mRoot.findViewById(R.id.userPanel_svg_dynamics_imageView);

        mButtonPanelIndicator = mRoot.findViewById(R.id.userPanel_ll_indicator);
        prohibitClickingView = mRoot.findViewById(R.id.prohibitClickingView);
        userPanel_btv_emptyAlbum = mRoot.findViewById(R.id.userPanel_btv_emptyAlbum);
        // The card pager uses the gated callback set, which requires the panel state. The field is
        // declared further down but is a field initializer, so it is already assigned when this
        // runs after construction.
        mButtonPagerAdapter.setUserPanelAdapterCallback(iUserPanelAdapterCallback1);
        mButtonPanelPager = mRoot.findViewById(R.id.userPanel_pager);
        // The page callback is registered before the adapter is set, so the wrap-around logic sees
        // the very first settle.
        mButtonPanelPager.registerOnPageChangeCallback(pageChangeCallback);
        mButtonPanelPager.setAdapter(mButtonPagerAdapter);
        mButtonPanelPager.setOffscreenPageLimit(1);
        mButtonPanelIndicator.bindViewPager2(mButtonPanelPager, true);
        userPanel_iv_follow = mRoot.findViewById(R.id.userPanel_iv_follow);
        userPanel_ml_root.addTransitionListener(mTransitionListener);
        userPanel_vs_guide = mRoot.findViewById(R.id.userPanel_vs_guide);
        userPanel_fnl_nameplate = mRoot.findViewById(R.id.userPanel_fnl_nameplate);

        // Must run before bindData because it seeds finalSaveDressScale and firstOpenDressScale,
        // which the touch listener and the guide read.
        initUserPanelDressScale();//应该在bindBaseData之前调用
        return mRoot;

    }

    /**
     * 在第一次打开的时候进行缩放纸娃娃的设置
     */
    private void initUserPanelDressScale() {
        // Reads the saved doll scale and shows it on the progress bar. For example, 0.8 maps to
        // (0.3 / 0.6) * 100 = 50.
        float userPanelDressScale = HelperUtils.getHelperAppInstance().getUserPanelDressScale();
        firstOpenDressScale = finalSaveDressScale = userPanelDressScale;
        int progress = (int) (((userPanelDressScale - 0.5f) / 0.6f) * 100);
        userPanel_pv_ProgressBarVertical.setProgress(progress);
        // At exactly 0.8 the panel constraint set is left as declared in the layout; any other
        // value is written into it.
        if (firstOpenDressScale != 0.8f) {
            setUserPanelDressScale(firstOpenDressScale, R.id.panel);
        }
    }

    /**
     * Fills the panel from the listener's detailed data, or only the base data when detailed
     * binding is not requested. The flag b is passed through as the animate flag for the
     * decoration animation. The order matters: buttons and tags first, then the card pager, the
     * doll, and the decoration and extra rows, then the guides.
     */
    public final void bindData(Context context, boolean b) {
        //绑定详情数据
        if (!mUserPanelHolderListener.requestBindDetailedData()) {
            //不需要请求详情数据
            bindBaseData(context);
            return;
        }
        // Button visibility comes from four listener flags. The @ button shows only for other
        // users when provideShowAt allows it.
        boolean isSelf = mUserPanelHolderListener.provideIsSelf();
        boolean hasManagePermission = mUserPanelHolderListener.provideHasManagePermission();
        boolean shouldDisplayShowSelfButton = mUserPanelHolderListener.provideShouldDisplayShowSelfButton();
        boolean provideShowSwitchSelfButton = mUserPanelHolderListener.provideShowSwitchSelfButton();
        if (mUserPanelHolderListener.provideShowAt() && !isSelf) {
            userPanel_cl_at.setVisibility(View.VISIBLE);
        } else {
            userPanel_cl_at.setVisibility(View.GONE);
        }
        //礼物按钮校验
        if (mUserPanelHolderListener.showSendGift()) {
            userPanel_cl_sendGift.setVisibility(View.VISIBLE);
        } else {
            userPanel_cl_sendGift.setVisibility(View.GONE);
        }

        // With the self/other button enabled, the user's own panel (or one without settings) shows
        // the dress button and a switch label chosen by the other person's gender (2 selects the
        // "her" text). Otherwise it shows the more button and the show-self label.
        if (shouldDisplayShowSelfButton) {
            if (isSelf || !mUserPanelHolderListener.provideShowSetting()) {
                userPanel_cl_dress.setVisibility(View.VISIBLE);
                userPanel_cl_more.setVisibility(View.GONE);

                if (mUserPanelHolderListener.provideOtherGender() == 2) {
                    userPanel_btv_me.setText(R.string.user_panel_switch_to_her);
                } else {
                    userPanel_btv_me.setText(R.string.user_panel_switch_to_him);
                }
            } else {
                userPanel_cl_homePage.setTag(hasManagePermission);
                userPanel_cl_dress.setVisibility(View.GONE);
                userPanel_cl_more.setVisibility(View.VISIBLE);
                userPanel_btv_me.setText(R.string.user_panel_show_self);
            }
            userPanel_cl_homePage.setVisibility(View.VISIBLE);
            userPanel_cl_follow.setVisibility(
                    isSelf && !mUserPanelHolderListener.provideShowFollowButton() ? View.GONE : View.VISIBLE);

            // When switching is disabled the button only goes transparent; it keeps its layout
            // space and gets no click listener from this bind.
            if (provideShowSwitchSelfButton) {
                userPanel_cl_me.setOnClickListener(mClickListener);
                userPanel_cl_me.setAlpha(1f);
            } else {
                userPanel_cl_me.setAlpha(0f);
            }
        } else {
            userPanel_cl_more.setVisibility(View.GONE);
            userPanel_cl_dress.setVisibility(View.GONE);
            userPanel_cl_follow.setVisibility(View.GONE);
            userPanel_cl_homePage.setVisibility(View.GONE);
            userPanel_cl_me.setAlpha(0f);
        }

        // These tags are what mClickListener reads when the me, more and dress buttons are tapped.
        userPanel_cl_me.setTag(isSelf);
        userPanel_cl_more.setTag(R.id.tag_0, hasManagePermission);
        userPanel_cl_more.setTag(R.id.tag_1, isSelf);

        userPanel_cl_dress.setTag(R.id.tag_0, hasManagePermission);
        userPanel_cl_dress.setTag(R.id.tag_1, isSelf);

        String portraitUrl = mUserPanelHolderListener.providePortraitUrl(false);
        ImageLoader.ins().displayImage(portraitUrl, userPanel_civ_userAvatar, mAvatarOptions);
        //装扮区头像
        userPanel_dress_avatar.displayAvatarAndPendant(portraitUrl, mUserPanelHolderListener.provideUserPendant());

        int gender = mUserPanelHolderListener.provideGender(false);
        // Gender 1 shows the male icon, 2 the female icon, and any other value hides the icon
        // while keeping its space.
        if (gender == 1) {
            userPanel_btv_at.setText(R.string.at_him);
            userPanel_iv_userGender.setImageResource(R.drawable.male);
            userPanel_iv_userGender.setVisibility(View.VISIBLE);
        } else if (gender == 2) {
            userPanel_btv_at.setText(R.string.at_her);
            userPanel_iv_userGender.setImageResource(R.drawable.female);
            userPanel_iv_userGender.setVisibility(View.VISIBLE);
        } else {
            userPanel_btv_at.setText(R.string.at_him);
            userPanel_iv_userGender.setVisibility(View.INVISIBLE);
        }

        userPanel_itv_userName.setNickname(mUserPanelHolderListener.provideUser(false));
        userPanel_dress_nickName.setNickname(mUserPanelHolderListener.provideUser(false));
        // The nickname marquee stays paused while the panel is in the dress state.
        if (checkPausePanelAnim()) {
            userPanel_itv_userName.pauseMarquee();
        } else {
            userPanel_itv_userName.resumeMarquee();
        }
        boolean online = mUserPanelHolderListener.provideIsOnline();
        userPanel_v_onlineStatus.setBackgroundResource(online ? R.drawable.circle_point_green : R.drawable.circle_point_grey);
        userPanel_dress_onlineStatus.setBackgroundResource(online ? R.drawable.circle_point_green : R.drawable.circle_point_grey);

        int level = mUserPanelHolderListener.provideLevel(false);
        userLevelView.setUserLevel(level);
        userPanel_dress_levelView.setUserLevel(level);
        //设置家族铭牌
        FamilyEntity user = mUserPanelHolderListener.provideUserFamilyEntity();
        if (user != null) {
            userPanel_fnl_nameplate.setVisibility(View.VISIBLE);
            userPanel_fnl_nameplate.loadResById(user.getLevel(), user.getNameplateText(), user.getNameplateID());
            userPanel_fnl_nameplate.setTag(user);
            userPanel_fnl_nameplate.setOnClickListener(mClickListener);
        } else {
            userPanel_fnl_nameplate.setVisibility(View.GONE);
        }

        String stringUserId = context.getString(R.string.user_id, Integer.toString(mUserPanelHolderListener.provideUserId(false)));
        userPanel_btv_id.setText(stringUserId);
        userPanel_dress_userId.setText(stringUserId);
        String charmNum;
        // A charm display flag of 1 shows the formatted number; any other value shows the
        // placeholder text.
        if (mUserPanelHolderListener.provideCharmShow() == 1) {
            //展示魅力值
            charmNum = NumberUtil.formatNumber(context, mUserPanelHolderListener.provideCharmNum());
        } else {
            charmNum = context.getString(R.string.user_panel_star);
        }
        userPanel_btv_charmNum.setText(context.getString(R.string.user_charm_num, charmNum));

        // The raw relationship value is converted with RelationShipEnum.look, and the button
        // either updates directly or animates.
        refreshStatusButtonText(RelationShipEnum.look(mUserPanelHolderListener.provideRelationShip()));

        //装饰处理
        String panelUrl = mUserPanelHolderListener.providePanelUrl();
        // A static decoration image is shown when a URL exists; the animated decoration is bound
        // separately below.
        if (TextUtils.isEmpty(panelUrl)) {
            userPanel_iv_decorator.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.ins().displayImage(panelUrl, userPanel_iv_decorator, mPanelDecorationOptions);
            userPanel_iv_decorator.setVisibility(View.VISIBLE);
        }

        String location = mUserPanelHolderListener.provideDisplayLocation();
        if (TextUtils.isEmpty(location)) {
            userPanel_iv_location.setVisibility(View.GONE);
            userPanel_btv_location.setVisibility(View.GONE);
        } else {
            userPanel_btv_location.setText(location);
            userPanel_iv_location.setVisibility(View.VISIBLE);
            userPanel_btv_location.setVisibility(View.VISIBLE);
        }

        // An album with no photos is treated as no album, so it adds no page and no page count.
        AlbumEntity albumEntity = mUserPanelHolderListener.provideAlbum();
        if (albumEntity != null) {
            List<PhotosEntity> photose = albumEntity.getPhotos();
            if (photose == null || photose.size() == 0) {
                albumEntity = null;
            }
        }
        // The dress adapter always gets a non-null info (defaulting to 0), while the card pager
        // gets null when provideDecorationsCount is true.
        UserPanelDressInfo showDress = mUserPanelHolderListener.provideDressShow();
        if (showDress == null) {
            showDress = new UserPanelDressInfo(0);
        }
        UserPanelDressInfo dressShowInfo;
        if (mUserPanelHolderListener.provideDecorationsCount()) {
            dressShowInfo = null;
        } else {
            dressShowInfo = showDress;
        }

        DrawguessRecordEntity drawguessRecordEntity = mUserPanelHolderListener.provideDrawguessRecordEntity();
        GrabRecordEntity grabRecordEntity = mUserPanelHolderListener.provideGrabRecordEntity();
        GuessRecordEntity guessRecordEntity = mUserPanelHolderListener.provideGuessRecordEntity();
        SongquizRecordEntity songquizRecordEntity = mUserPanelHolderListener.provideGongquizRecordEntity();
        SingerDuelRecordEntity singerDuelRecordEntity = mUserPanelHolderListener.provideSingerDuelRecordEntity();
        SharkBiteRecordEntity sharkBiteRecordEntity = mUserPanelHolderListener.provideSharkBiteRecordEntity();
        List<GalleryWorkEntity> artworks = mUserPanelHolderListener.provideGalleryWorks();
        boolean isShowMedalWall = mUserPanelHolderListener.isShowMedalWall();
        // A medal panel with no profile-page medals is treated as absent.
        GoldenMedalPanelEntity medalDisplay = mUserPanelHolderListener.provideGoldenMedalPanelEntity();
        if (medalDisplay != null) {
            ArrayList<SimpleMedalWallEntity> simpleMedalWallEntities = medalDisplay.getProfilePage();
            if (simpleMedalWallEntities == null || simpleMedalWallEntities.size() == 0) {
                medalDisplay = null;
            }
        }

        //游戏记录对应的页面类型，-1表示没有游戏记录
        int gameRecordType = -1;
        // Counts the card pages: one each for album, medals, dress info and non-empty artworks,
        // plus at most one game record, because only the first non-null record in this order is
        // used. For example, album plus drawguess plus grab records gives a count of 2 with page
        // type 6.
        int backGroundCount = 0;
        if (albumEntity != null) {
            backGroundCount += 1;
        }
        if (medalDisplay != null) {
            backGroundCount += 1;
        }
        if (dressShowInfo != null) {
            backGroundCount += 1;
        }
        if (artworks != null && !artworks.isEmpty()) {
            backGroundCount += 1;
        }
        List<Object> mGameRecords = new ArrayList<>();
        if (drawguessRecordEntity != null) {
            backGroundCount += 1;
            mGameRecords.add(drawguessRecordEntity);
            gameRecordType = 6;

        } else if (grabRecordEntity != null) {

            backGroundCount += 1;
            mGameRecords.add(grabRecordEntity);

            gameRecordType = 7;

        } else if (guessRecordEntity != null) {
            backGroundCount += 1;
            mGameRecords.add(guessRecordEntity);

            gameRecordType = 4;

        } else if (songquizRecordEntity != null) {
            backGroundCount += 1;
            mGameRecords.add(songquizRecordEntity);

            gameRecordType = 5;

        } else if (singerDuelRecordEntity != null) {
            backGroundCount += 1;
            mGameRecords.add(singerDuelRecordEntity);

            gameRecordType = 9;
        } else if (sharkBiteRecordEntity != null) {
            backGroundCount += 1;
            mGameRecords.add(sharkBiteRecordEntity);

            gameRecordType = 10;
        }
        //可能存在奖章墙，轮播图，游戏记录三个都为null,这样需要特殊处理
        if (albumEntity != null || medalDisplay != null || dressShowInfo != null || !CollectionUtils.isEmpty(mGameRecords)
                || (artworks != null && !artworks.isEmpty())) {
            // Any page at all fills the card pager; the 3 second auto-advance restarts only when
            // isNotInRoom is true.
            mButtonPagerAdapter.setData(albumEntity, medalDisplay, dressShowInfo, isShowMedalWall, artworks, mGameRecords);
            if (isNotInRoom()) {
                //非聊天室
                mHandler.removeCallbacks(dressCollectionRunnable);
                canDressCollectionRunnableStop = false;
                mHandler.postDelayed(dressCollectionRunnable, 3 * 1000);
            }
            // With no game record the pager starts on position 1; otherwise the adapter maps the
            // record type to its position. The jump is posted 100 ms later on the pager.
            int finalPosition = gameRecordType == -1 ? 1 : mButtonPagerAdapter.getTargetPosition(gameRecordType);
            mButtonPanelPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mButtonPanelPager.setCurrentItem(finalPosition, false);
                }
            }, 100);

        }

        // The indicator appears only for two or more pages, and with no pages the pager is hidden
        // in favour of the empty-album text.
        if (backGroundCount != 0) {
            userPanel_btv_emptyAlbum.setVisibility(View.GONE);
            mButtonPanelPager.setVisibility(View.VISIBLE);
            if (backGroundCount <= 1) {
                mButtonPanelIndicator.setVisibility(View.GONE);
            } else {
                mButtonPanelIndicator.setVisibility(View.VISIBLE);
            }

        } else {
            mButtonPanelPager.setVisibility(View.INVISIBLE);
            mButtonPanelIndicator.setVisibility(View.GONE);
            userPanel_btv_emptyAlbum.setVisibility(View.VISIBLE);
        }
        prohibitClickingView.setVisibility(View.GONE);

        // A fresh dress collection adapter is built on every bind, using the always non-null
        // showDress.
        UserDressCollectionAdapter mDressAdapter = new UserDressCollectionAdapter(showDress);
        mDressAdapter.setUserPanelAdapterCallback(iUserPanelAdapterCallback);
        userPanel_dress_viewPager.setAdapter(mDressAdapter);
        //第一页的列表滚回起始位置
        View chile = userPanel_dress_viewPager.getChildAt(0);
        if (chile instanceof RecyclerView) {
            if (mDressAdapter.getItemCount() > 0) {
                RecyclerView.ViewHolder viewHolderForLayoutPosition = ((RecyclerView) chile).findViewHolderForLayoutPosition(0);
                if (viewHolderForLayoutPosition instanceof DressCollectionViewHolder) {
                    RecyclerView recycleView = ((DressCollectionViewHolder) viewHolderForLayoutPosition).getRecyclerView();
                    recycleView.scrollToPosition(0);
                }

            }
        }

        String certificationInfo = mUserPanelHolderListener.provideCertificationInformation();
        if (!TextUtils.isEmpty(certificationInfo)) {
            userPanel_btv_certificationInformation.setVisibility(View.VISIBLE);
            userPanel_btv_certificationInformation.setText(certificationInfo);
        } else {
            userPanel_btv_certificationInformation.setVisibility(View.GONE);
        }
        // Clearing the current doll first makes every in-flight doll result stale and lets
        // buildFashionsDoll accept the new info.
        mCurrentFashionDollInfo = null;
        dismissFashionsDoll(userPanel_cpv_fashionsDoll, userPanel_ldc_clickView, userPanel_la_fashionsLoading,
                userPanel_v_dressTouchView);
        DressInfo mFashionsDollInfo = mUserPanelHolderListener.provideFashionsDollInfo();

        // Consumes the self/other flag and picks the matching slide-back animation for the current
        // state. It runs after the new doll renders, or at once when no doll will be built.
        boolean changeMotionStateToMeOrOther = isChangeStateToMeOrOther;
        isChangeStateToMeOrOther = false;
        Runnable mAction = null;
        if (changeMotionStateToMeOrOther) {
            if (userPanel_ml_root.getCurrentState() == R.id.dress) {
                mAction = this::changeDressStateToOtherEnd;
            } else {
                mAction = this::changePanelStateToOtherEnd;
            }
        }
        boolean needShowGuide = false;
        XMLSPHelperExtend helperAppInstance = HelperUtils.getHelperAppInstance();

        // The doll is built only when the user has one and optimization flag 128 does not hide it.
        if (mFashionsDollInfo != null && !checkOptimizeSateToHideRes(128)) {

            // The dress guide is offered at most once per holder and only when the preference
            // counters allow it for the listener's daily and total limits.
            if (!isFirstShowDressGuide &&
                    helperAppInstance.isShowUserPanelDressGuide(
                            mUserPanelHolderListener.provideUserDressGuideDailyCount(),
                            mUserPanelHolderListener.provideUserDressGuideTotalCount())) {
                //判断是否显示装扮引导
                //只判断跨装，跨装没显示不显示
                needShowGuide = true;
            }
            buildFashionsDoll(mFashionsDollInfo, mAction, needShowGuide);

        } else if (mAction != null) {
            mAction.run();
        }

        // Without the guide, the operate area is raised above the content; dismissDressGuideView
        // does the same once a guide closes.
        if (!needShowGuide && userPanel_cl_operateArea.getTranslationZ() < 1f) {
            userPanel_cl_operateArea.setTranslationZ(1f);
        }

        //加载面板装饰动画资源
        bindUserLottieAnim(mUserPanelHolderListener.provideHasEffect(),
                mUserPanelHolderListener.providePanelDecorationId(), b);
        //显示扩展内容

        showUserPanelExpendView(context, online);

        //装扮区引导需要显示的话，就不显示more按钮
        if (!isFirstShowMoreGuide && !needShowGuide && mUserPanelHolderListener.provideHasRemoveFromMic() &&
                helperAppInstance.isShowUserPanelMoreGuide(
                        mUserPanelHolderListener.provideUserMoreGuideDailyCount(),
                        mUserPanelHolderListener.provideUserMoreGuideTotalCount())) {
            // The more-button hint is skipped whenever the dress guide starts, and at most one
            // attempt is made per holder.
            showUserPanelMoreGuide();
        }
    }

    /**
     * 左右操作布局过渡动画结束后，用于恢复bindData中View的操作
     */
    public final void restoreUserPanelStyle() {
        // Replays the slide-back half of a self/other switch without rebinding data, choosing the
        // dress or panel variant by the current state.
        boolean changeMotionStateToMeOrOther = isChangeStateToMeOrOther;
        isChangeStateToMeOrOther = false;
        if (changeMotionStateToMeOrOther) {
            if (userPanel_ml_root.getCurrentState() == R.id.dress) {
                changeDressStateToOtherEnd();
            } else {
                changePanelStateToOtherEnd();
            }
        }
    }

    /**
     * Minimal binding from the listener's base data (the true flag): nickname, grey online dot,
     * level, id, avatar and gender. Charm is masked, and nothing is bound unless
     * requestBindBaseData allows it.
     */
    private void bindBaseData(Context context) {
        if (!mUserPanelHolderListener.requestBindBaseData()) {
            return;
        }
        BaseUserEntity baseUserEntity = mUserPanelHolderListener.provideUser(true);
        userPanel_itv_userName.setNickname(baseUserEntity);
        userPanel_dress_nickName.setNickname(baseUserEntity);
        userPanel_v_onlineStatus.setBackgroundResource(R.drawable.circle_point_grey);
        userPanel_dress_onlineStatus.setBackgroundResource(R.drawable.circle_point_grey);
        int level = mUserPanelHolderListener.provideLevel(true);
        userLevelView.setUserLevel(level);
        userPanel_dress_levelView.setUserLevel(level);

        String formatUserId = context.getString(R.string.user_id, Integer.toString(mUserPanelHolderListener.provideUserId(true)));
        userPanel_btv_id.setText(formatUserId);
        userPanel_dress_userId.setText(formatUserId);

        String portraitUrl = mUserPanelHolderListener.providePortraitUrl(true);
        ImageLoader.ins().displayImage(portraitUrl, userPanel_civ_userAvatar, mAvatarOptions);
        userPanel_dress_avatar.displayAvatarAndPendant(portraitUrl, null);

        int gender = mUserPanelHolderListener.provideGender(true);
        if (gender == 1) {
            userPanel_iv_userGender.setImageResource(R.drawable.male);
            userPanel_iv_userGender.setVisibility(View.VISIBLE);
        } else if (gender == 2) {
            userPanel_iv_userGender.setImageResource(R.drawable.female);
            userPanel_iv_userGender.setVisibility(View.VISIBLE);
        } else {
            userPanel_iv_userGender.setVisibility(View.INVISIBLE);
        }

        userPanel_btv_charmNum.setText(context.getString(R.string.user_charm_num, "***"));
    }

    /***
     * 退出登录时的样式
     * @param context
     */
    public final void bindLogoutStyle(Context context) {
        // 隐藏其他view
        final ViewGroup viewGroup = (ViewGroup) userPanel_v_content;
        for (int index = viewGroup.getChildCount(); index > 0; index--) {
            if (index == viewGroup.getChildCount()) {
                continue;
            }
            View child = viewGroup.getChildAt(index);
            if (child == null || child.getId() == R.id.userPanel_pager
                    || child.getId() == R.id.userPanel_ll_indicator
                    || child.getId() == R.id.userPanel_btv_emptyAlbum
                    || child.getId() == R.id.userPanel_iv_divider1
                    || child.getId() == R.id.userPanel_iv_divider2) {
                continue;
            }

            viewGroup.removeView(child);

        }
        // 把关闭按钮隐藏
        final ViewParent parent = userPanel_fl_close.getParent();
        // The close and me buttons are detached from their parents rather than hidden; the
        // inflated logout layout brings its own close button.
        if (parent != null) {
            final ViewGroup viewGroup1 = (ViewGroup) parent;
            viewGroup1.removeView(userPanel_fl_close);
        }

        // 把me按钮隐藏
        final ViewParent meParent = userPanel_cl_me.getParent();
        if (meParent != null) {
            final ViewGroup viewGroup1 = (ViewGroup) meParent;
            viewGroup1.removeView(userPanel_cl_me);
        }

        final View inflate = LayoutInflater
                .from(context)
                .inflate(R.layout.dialog_user_panel_logout_style_layout, null, false);

        // The logout block is 510/720 of the screen width, for example 765 px on a 1080 px screen,
        // centred with an 80 dp bottom margin.
        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                (int) (DeviceConfig.deviceWidthPixels() / 720f * 510f),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.bottomMargin = DipPxConversion.dip2px(context, 80);
        layoutParams.startToStart = 0;
        layoutParams.endToEnd = 0;

        // Inserted at index 0, and the card pager is then re-constrained below it using the
        // inflated view's own id.
        viewGroup.addView(inflate, 0, layoutParams);

        final ViewGroup.LayoutParams layoutParams1 = mButtonPanelPager.getLayoutParams();
        if (layoutParams1 instanceof ConstraintLayout.LayoutParams) {
            final ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) layoutParams1;
            layoutParams2.topToBottom = inflate.getId();
            layoutParams2.startToStart = inflate.getId();
            layoutParams2.endToEnd = inflate.getId();
            mButtonPanelPager.setLayoutParams(layoutParams2);
        }

        // 设置点击关闭按钮
        final View closeLogoutButton = viewGroup.findViewById(R.id.userPanel_fl_close_logout);
        // That id is handled at the top of mClickListener, so this button closes the panel
        // regardless of state.
        closeLogoutButton.setOnClickListener(mClickListener);

    }

    /**
     * With animations, the enter animation plays once and then hands over to the looping standby
     * animation. While the panel is in the dress state the enter animation is skipped. Without
     * animations the static slice image is shown.
     */
    private void loadAndPlayTokenAnim(MementoLoadInfo tokenLoadInfo) {
        if (tokenLoadInfo.hasAnim()) {
            userPanel_svg_static_imageView.setVisibility(View.GONE);
            userPanel_svg_dynamics_imageView.setVisibility(View.VISIBLE);
            SVGAVideoEntity enterAnim = tokenLoadInfo.getEnterVideoItem();
            final SVGAVideoEntity standbyAnim = tokenLoadInfo.getStandbyVideoItem();
            if (enterAnim != null && !checkPausePanelAnim()) {
                userPanel_svg_dynamics_imageView.setLoops(1);
                userPanel_svg_dynamics_imageView.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onFinished() {
                        if (standbyAnim != null) {
                            playStandbyAnim(standbyAnim);
                        }
                    }

                    @Override
                    public void onRepeat() {
                    }

                    @Override
                    public void onStep(int i, double v) {
                    }
                });
                userPanel_svg_dynamics_imageView.setVideoItem(enterAnim);
                userPanel_svg_dynamics_imageView.startAnimation();
            } else if (standbyAnim != null) {
                playStandbyAnim(standbyAnim);
            }
        } else {
            MementoResourceInfo mementoResourceInfo = tokenLoadInfo.getMementoResourceInfo();
            loadAndPlayTokenNotAnim(mementoResourceInfo != null ? mementoResourceInfo.getSliceUrl() : null);
        }
    }

    /**
     * Shows the static image and stops the dynamic view; a null URL is passed to the loader as is.
     */
    private void loadAndPlayTokenNotAnim(String sliceUrl) {
        userPanel_svg_dynamics_imageView.setVisibility(View.GONE);
        userPanel_svg_dynamics_imageView.stopAnimation();
        userPanel_svg_static_imageView.setVisibility(View.VISIBLE);
        ImageLoader.ins().displayImage(sliceUrl, userPanel_svg_static_imageView);
    }

    /**
     * Loops -1 means endless repetition. The callback is cleared so finishing cannot re-enter this
     * method, and the standby is paused instead of started in the dress state.
     */
    private void playStandbyAnim(SVGAVideoEntity standbyAnim) {
        userPanel_svg_dynamics_imageView.stopAnimation();
        userPanel_svg_dynamics_imageView.setLoops(-1);
        userPanel_svg_dynamics_imageView.setCallback(null);
        userPanel_svg_dynamics_imageView.setVideoItem(standbyAnim);
        if (checkPausePanelAnim()) {
            userPanel_svg_dynamics_imageView.pauseAnimation();
        } else {
            userPanel_svg_dynamics_imageView.startAnimation();
        }
    }

    /**
     * Animates only when the previous relationship value was -1, 0 or 2 and the new one is 1 or 3;
     * for example, 0 to 1 animates and 1 to 2 updates directly. The icon and text are then left
     * for the animation to swap, and the follow container's tag is always updated.
     */
    public final void refreshStatusButtonText(RelationShipEnum relationShip) {
        boolean noRun = false;
        //查看比较的关系，判断是否进行动画处理
        if (mRelationShip != null && (mRelationShip.value == -1 || mRelationShip.value == 0 || mRelationShip.value == 2)) {
            if (relationShip != null && (relationShip.value == 1 || relationShip.value == 3)) {
                noRun = true;
                runFollowAnimation(relationShip);
            }
        }
        mRelationShip = relationShip;
        if (mRelationShip != null) {
            //没有执行runFollowAnimation
            if (!noRun) {
                userPanel_iv_follow.setImageResource(mRelationShip.getDrawableResId());
                userPanel_btv_follow.setText(mRelationShip.getOperateResId());
            }

            //设置关注保存
            userPanel_cl_follow.setTag(mRelationShip);

        }
    }

    /**
     * Two phases of 300 ms: the container bounces to 0.8 while the old icon and text shrink to 0.7
     * and fade out. The new icon and text are then set at the start of phase three and grow from
     * 0.5 back to full size.
     */
    private void runFollowAnimation(RelationShipEnum relationShip) {
        AnimatorSet mainAnimatorSet = new AnimatorSet();
        AnimatorSet guanzhuButtonAnimatorSet1 = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(userPanel_fl_follow, "scaleX", 1f, 0.8f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(userPanel_fl_follow, "scaleY", 1f, 0.8f, 1f);
        guanzhuButtonAnimatorSet1.setDuration(300);
        guanzhuButtonAnimatorSet1.play(animatorX).with(animatorY);


        AnimatorSet guanzhuButtonAnimatorSet2 = new AnimatorSet();
        ObjectAnimator textScaleX = ObjectAnimator.ofFloat(userPanel_btv_follow, "scaleX", 1f, 0.7f);
        ObjectAnimator textScaleY = ObjectAnimator.ofFloat(userPanel_btv_follow, "scaleY", 1f, 0.7f);
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(userPanel_btv_follow, "alpha", 1f, 0f);

        ObjectAnimator iconScaleX = ObjectAnimator.ofFloat(userPanel_iv_follow, "scaleX", 1f, 0.7f);
        ObjectAnimator iconScaleY = ObjectAnimator.ofFloat(userPanel_iv_follow, "scaleY", 1f, 0.7f);
        ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(userPanel_iv_follow, "alpha", 1f, 0f);
        guanzhuButtonAnimatorSet2.setDuration(300);
        guanzhuButtonAnimatorSet2.play(textScaleX).with(textScaleY)
                .with(textAlpha)
                .with(iconScaleX)
                .with(iconScaleY)
                .with(iconAlpha);

        AnimatorSet guanzhuButtonAnimatorSet3 = new AnimatorSet();
        ObjectAnimator textScaleX2 = ObjectAnimator.ofFloat(userPanel_btv_follow, "scaleX", 0.5f, 1f);
        ObjectAnimator textScaleY2 = ObjectAnimator.ofFloat(userPanel_btv_follow, "scaleY", 0.5f, 1f);
        ObjectAnimator textAlpha2 = ObjectAnimator.ofFloat(userPanel_btv_follow, "alpha", 0.5f, 1f);

        ObjectAnimator iconScaleX2 = ObjectAnimator.ofFloat(userPanel_iv_follow, "scaleX", 0.5f, 1f);
        ObjectAnimator iconScaleY2 = ObjectAnimator.ofFloat(userPanel_iv_follow, "scaleY", 0.5f, 1f);
        ObjectAnimator iconAlpha2 = ObjectAnimator.ofFloat(userPanel_iv_follow, "alpha", 0.5f, 1f);


        guanzhuButtonAnimatorSet3.setDuration(300);
        guanzhuButtonAnimatorSet3.play(textScaleX2).with(textScaleY2)
                .with(textAlpha2)
                .with(iconScaleX2)
                .with(iconScaleY2)
                .with(iconAlpha2);
        guanzhuButtonAnimatorSet3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                userPanel_iv_follow.setImageResource(relationShip.drawableResId);
                userPanel_btv_follow.setText(relationShip.operateResId);
            }
        });
        mainAnimatorSet.play(guanzhuButtonAnimatorSet1).with(guanzhuButtonAnimatorSet2).before(guanzhuButtonAnimatorSet3);
        mainAnimatorSet.start();
    }

    /**
     * A static decoration URL replaces any animated decoration, which is cancelled and hidden. An
     * empty URL hides the image and rebinds the animation with animate set to true.
     */
    public final void refreshPanelDecoration(String panelUrl, boolean hasPanleEffect, int panleId) {
        if (userPanel_iv_decorator != null) {
            if (TextUtils.isEmpty(panelUrl)) {
                userPanel_iv_decorator.setVisibility(View.INVISIBLE);
                bindUserLottieAnim(hasPanleEffect, panleId, true);
            } else {
                userPanel_iv_decorator.setImageDrawable(null);
                ImageLoader.ins().displayImage(panelUrl, userPanel_iv_decorator, mPanelDecorationOptions);
                userPanel_iv_decorator.setVisibility(View.VISIBLE);

                lavBackground.cancelAnimation();
                lavBackground.setVisibility(View.GONE);

                lavForeground.clear();
                lavForeground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a toast and returns true while the app reports screen recording; callers then abort
     * the action.
     */
    public final boolean isInterceptScreenRecording() {
        AppStatusConfig mAppStatusConfig = BaseApplication.getAppStatusConfig();
        if (mAppStatusConfig != null && mAppStatusConfig.isScreenRecording()) {
            ToastUtils.showText(R.string.guess_word_recording_tip);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only a SketchyRoomEntity tag leads to the room callback; other tags are ignored.
     */
    public final void onEnterRoomCommon(View v) {
        Object tag = v.getTag();
        if (tag instanceof SketchyRoomEntity) {
            SketchyRoomEntity entity = (SketchyRoomEntity) tag;
            mUserPanelHolderListener.onRoomClicked(v, entity.getRoomId(), entity.getTypeEnum());
        }
    }

    /**
     * Starts rendering a doll unless this same DressInfo is already in progress. The loading
     * animation is picked by gender. When a slide action is attached, the loading and click views
     * stay hidden. With the guide, the panel state scale is forced to 0.5 before showing the
     * guide.
     */
    private void buildFashionsDoll(DressInfo info, Runnable action, boolean needShowGuide) {
        if (info == null) {
            return;
        }
        if (info == mCurrentFashionDollInfo) {
            //任务已经添加
            return;
        }
        if (info.getGender() == 1) {
            userPanel_la_fashionsLoading.setAnimation("anim/54/data.json");
            userPanel_la_fashionsLoading.setImageAssetsFolder("anim/54/images/");
        } else {
            userPanel_la_fashionsLoading.setAnimation("anim/55/data.json");
            userPanel_la_fashionsLoading.setImageAssetsFolder("anim/55/images/");
        }

        if (action == null) {
            userPanel_la_fashionsLoading.setVisibility(View.VISIBLE);
            userPanel_ldc_clickView.setVisibility(View.VISIBLE);
        }

        userPanel_v_dressTouchView.setVisibility(View.VISIBLE);
        userPanel_v_dressTouchView.setOnTouchListener(mDressTouchListener);

        // Must be set before the task is posted, because the handler compares against this
        // reference to accept the result.
        mCurrentFashionDollInfo = info;

        if (needShowGuide) {
            isFirstShowDressGuide = true;
            isShowGuide = true;
            setUserPanelDressScale(0.5f, R.id.panel);
            showDressGuideView();
        }

        new Task(MSG_USER_FASHIONS_DOLL, mTaskHandler, info, action).postToBackground();
    }

    /**
     * Slides the operate bar down from above its own bottom edge over 200 ms. The animator is
     * built on first use with the view's bottom at that moment, and a running instance is
     * cancelled and restarted.
     */
    private void triggerDressTopShow(View view) {
        if (isDressTopShow) {
            return;
        }
        isDressTopShow = true;
        if (animatorSetTopShow == null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", -view.getBottom(), 0f);
            objectAnimator.setDuration(200);
            animatorSetTopShow = new AnimatorSet();
            animatorSetTopShow.play(objectAnimator);
            animatorSetTopShow.setInterpolator(new AccelerateInterpolator());
        }

        if (animatorSetTopShow.isRunning()) {
            animatorSetTopShow.cancel();
        }
        animatorSetTopShow.start();
    }

    /**
     * Mirror of the show trigger: slides the bar up out of view, built once and restartable.
     */
    private void triggerDressTopHide(View view) {
        if (!isDressTopShow) {
            return;
        }
        isDressTopShow = false;
        if (animatorSetTopHide == null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getBottom());
            objectAnimator.setDuration(200);
            animatorSetTopHide = new AnimatorSet();
            animatorSetTopHide.play(objectAnimator);
            animatorSetTopHide.setInterpolator(new DecelerateInterpolator());
        }

        if (animatorSetTopHide.isRunning()) {
            animatorSetTopHide.cancel();
        }

        animatorSetTopHide.start();
    }

    //开始拖动纸娃娃缩放
    private void dressLongPressScaleAnim(View dressScaleView) {
        // Dips the doll to 95% over 100 ms, then back over 200 ms after a 100 ms delay, while the
        // progress bar slides in from 20 dp to the right. Scaling by drag is enabled only when the
        // whole set ends.
        AnimatorSet animatorSet = new AnimatorSet();

        float scaleX = dressScaleView.getScaleX();
        float scaleY = dressScaleView.getScaleY();

        ObjectAnimator objectAnimator_bigX = ObjectAnimator.ofFloat(dressScaleView,
                "scaleX", scaleX, scaleX * 0.95f);
        objectAnimator_bigX.setDuration(100);

        ObjectAnimator objectAnimator_bigY = ObjectAnimator.ofFloat(dressScaleView,
                "scaleY", scaleY, scaleY * 0.95f);
        objectAnimator_bigY.setDuration(100);

        ObjectAnimator objectAnimator_smallX = ObjectAnimator.ofFloat(dressScaleView,
                "scaleX", scaleX * 0.95f, scaleX);
        objectAnimator_smallX.setDuration(200);
        objectAnimator_smallX.setStartDelay(100);

        ObjectAnimator objectAnimator_smallY = ObjectAnimator.ofFloat(dressScaleView,
                "scaleY", scaleY * 0.95f, scaleY);
        objectAnimator_smallY.setDuration(200);
        objectAnimator_smallY.setStartDelay(100);

        ObjectAnimator objectAnimator_up = ObjectAnimator.ofFloat(userPanel_pv_ProgressBarVertical,
                "translationX", dipValue20, 0);
        objectAnimator_up.setDuration(100);

        animatorSet.playTogether(objectAnimator_bigX, objectAnimator_bigY,
                objectAnimator_smallX, objectAnimator_smallY, objectAnimator_up
        );
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isCanScaleDressView = true;
            }
        });

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet.start();
    }

    //装扮区域长按松手动画
    private void dressLongPressUpAnim(View view) {
        // Slides the progress bar back 20 dp out when a long press is released.
        ObjectAnimator objectAnimator_up = ObjectAnimator.ofFloat(view,
                "translationX", 0, dipValue20);
        objectAnimator_up.setDuration(100);
        objectAnimator_up.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator_up.start();
    }

    /**
     * Clears the drawn doll and hides its click, loading and touch views; each null argument is
     * skipped.
     */
    private void dismissFashionsDoll(CosPlayView fashionDoll, View clickView,
                                     View loadingView, View dressArea) {
        if (fashionDoll != null) {
            fashionDoll.setCrossDress(null);
        }

        if (clickView != null) {
            clickView.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (dressArea != null) {
            dressArea.setVisibility(View.GONE);
        }
    }

    private void currentRoomVisible(boolean isGrabType, boolean roomContentVisible, boolean roomTitleVisible, SketchyRoomEntity sketchyRoomEntity) {
        currentRoomVisible(isGrabType, roomContentVisible, roomTitleVisible, sketchyRoomEntity, R.string.user_in_room);
    }

    /**
     * Grab rooms show only their label and clear the room name tag so it cannot be clicked. Other
     * rooms show or hide the name row together, and set text, tag and title only when both flags
     * are true.
     */
    private void currentRoomVisible(boolean isGrabType, boolean roomContentVisible, boolean roomTitleVisible, SketchyRoomEntity sketchyRoomEntity, int roomTitle) {
        if (isGrabType) {
            userPanel_tv_grabRoom.setVisibility(View.VISIBLE);
            userPanel_btv_roomName.setTag(null);
            userPanel_btv_isInRoom.setVisibility(View.GONE);
            userPanel_btv_roomName.setVisibility(View.GONE);
            userPanel_v_normalRoomBg.setVisibility(View.GONE);
        } else {
            userPanel_tv_grabRoom.setVisibility(View.GONE);
            int roomVisible = roomContentVisible ? View.VISIBLE : View.GONE;
            userPanel_btv_isInRoom.setVisibility(roomVisible);
            userPanel_btv_roomName.setVisibility(roomVisible);
            userPanel_v_normalRoomBg.setVisibility(roomVisible);
            if (roomContentVisible && roomTitleVisible) {
                userPanel_btv_roomName.setText(sketchyRoomEntity.getName());
                userPanel_btv_roomName.setTag(sketchyRoomEntity);
                userPanel_btv_isInRoom.setText(roomTitle);
            }
        }
    }

    /**
     * With no effect, or when optimization flag 1 hides animations, success is reported at once
     * and both layers are stopped and hidden. Otherwise the decoration id is resolved through a
     * background task.
     */
    private void bindUserLottieAnim(boolean hasEffect, int earpieceId, boolean animate) {
        Activity mContext = mUserPanelHolderListener.provideWorkerThreadActivity();
        if (mContext == null || mContext.isFinishing()) {
            return;
        }

        LottieAnimationView localLottieAnimationView = lavBackground;
        FixedSizeAnimationView localFixedSizeAnimationView = lavForeground;
        if (!hasEffect || checkOptimizeSateToHideRes(1)) {
            mUserPanelHolderListener.onPanelResDownloadSucceed(earpieceId);
            localLottieAnimationView.cancelAnimation();
            localLottieAnimationView.setVisibility(View.GONE);
            localFixedSizeAnimationView.clear();
            localFixedSizeAnimationView.setVisibility(View.GONE);
        } else {
            // 首先需要将装饰值装换成装饰过表中的装饰id
            new Task(MSG_USER_PANEL_PENDANT, mTaskHandler, earpieceId, animate).postToBackground();
        }
    }

    /**
     * Asks the optimization config whether the given animation type is hidden for the listener's
     * module type.
     */
    private boolean checkOptimizeSateToHideRes(@OptimizeOpenConfig.AnimationType int animationType) {
        final OptimizeOpenConfig.ModuleType type = mUserPanelHolderListener.getOptimizeModuleType();
        return OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(type, animationType);
    }

    /**
     * Builds the rows under the main panel: current room, personality tags, recommendation reasons
     * and the couple section. Rows named in the listener's tag list are placed into a rotating
     * marquee, and the bottom container is then sized to fit them.
     */
    private void showUserPanelExpendView(Context context, boolean online) {
        userPanel_vsl_marqueeView.clearChildren();
        boolean isShowRoom = false;
        if (mUserPanelHolderListener.provideShouldDisplayCurrentRoomStatus()) {
            SketchyRoomEntity entity = mUserPanelHolderListener.provideCurrentRoom();
            if (entity != null) {
                if (entity.getTypeEnum() == RoomConfig.RoomTypeEnum.Grab) {
                    isShowRoom = true;
                    currentRoomVisible(true, false, false, entity);
                } else if (entity.getTypeEnum() == RoomConfig.RoomTypeEnum.VoiceChat) {
                    // A voice chat or normal room is shown only when the user is online, the room
                    // id is non-empty, and the viewer is not already in that room.
                    if (!online || TextUtils.isEmpty(entity.getRoomId())
                            || TextUtils.equals(mUserPanelHolderListener.provideChatRoomCurrentUserRoomId(), entity.getRoomId())) {
                        //如果自己也在这个房间
                    } else {
                        isShowRoom = true;
                        currentRoomVisible(false, true, true, entity, R.string.user_panel_chat_room_in_progress_in_profile_title);
                    }
                } else if (entity.getTypeEnum() == RoomConfig.RoomTypeEnum.Normal) {
                    if (!online || TextUtils.isEmpty(entity.getRoomId())
                            || TextUtils.equals(mUserPanelHolderListener.provideSelfCurrentRoomId(), entity.getRoomId())) {
                        //如果自己也在这个房间
                    } else {
                        isShowRoom = true;
                        currentRoomVisible(false, true, true, entity);
                    }
                }
            }
        }
        // With no room to show, the room row is explicitly hidden and its tag is cleared.
        if (!isShowRoom) {
            currentRoomVisible(false, false, false, null);
        }

        boolean isShowPersonality = false;
        List<PersonalityItemsEntity> userTag = mUserPanelHolderListener.providePersonalityTags();
        ZodiacEnum zodiacId = ZodiacEnum.look(mUserPanelHolderListener.provideZodiacId());
        // Tags are refreshed when either the tag list or the zodiac exists; the adapter and
        // recycle pool are created once and reused.
        if (CollectionUtils.isEmpty(userTag) && zodiacId == null) {
            //如果都为空，什么也不做
        } else {
            if (mPersonalityTagsAdapter == null) {
                mPersonalityTagsAdapter = new UserInfoPersonalityAdapter(context);
                userPanel_fl_personalityTags.setSingleTypeViewRecyclePool(new SingleTypeViewRecyclePool());
                userPanel_fl_personalityTags.setAdapter(mPersonalityTagsAdapter);
            }
            mPersonalityTagsAdapter.refresh(zodiacId, userTag);
            userPanel_fl_personalityTags.setVisibility(View.VISIBLE);
            isShowPersonality = true;
        }
        List<RecommendReasonEntity> st = mUserPanelHolderListener.provideRecommendReasons();
        boolean isShowRecommend = false;
        if (!CollectionUtils.isEmpty(st)) {
            if (mChatFollowRecommendAdapter == null) {
                mChatFollowRecommendAdapter = new UserPanelRecommendAdapter();
                userPanel_fl_recommend_reasons.setAdapter(mChatFollowRecommendAdapter);
            }
            mChatFollowRecommendAdapter.setNewData(st);
            userPanel_fl_recommend_reasons.setVisibility(View.VISIBLE);
            isShowRecommend = true;
        }

        // The listener's list decides marquee order and durations. A section is added only if it
        // was populated above, and entries failing assertSelfNonNull are skipped.
        ArrayList<UserPanelDisplayInfo> list = mUserPanelHolderListener.provideUserDisplayTagInfo();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                UserPanelDisplayInfo panelDisplayInfo = list.get(i);
                if (panelDisplayInfo == null || !panelDisplayInfo.assertSelfNonNull()) {
                    continue;
                }
                String tagType = panelDisplayInfo.getTagType();
                if (TextUtils.equals(tagType, "room")) {
                    //在房间中
                    if (isShowRoom) {
                        userPanel_vsl_marqueeView.addChild(userPanel_cl_inRoom, panelDisplayInfo.getDuration());
                    }
                } else if (TextUtils.equals(tagType, "userTag")) {
                    //个人标签
                    if (isShowPersonality) {
                        userPanel_vsl_marqueeView.addChild(userPanel_fl_personalityTags, panelDisplayInfo.getDuration());
                    }
                } else if (TextUtils.equals(tagType, "recommendReason")) {
                    //推荐理由
                    if (isShowRecommend) {
                        userPanel_vsl_marqueeView.addChild(userPanel_fl_recommend_reasons, panelDisplayInfo.getDuration());
                    }
                }
            }
        }
        // In the dress state the marquee stays still; otherwise it rotates only with two or more
        // children.
        if (checkPausePanelAnim()) {
            userPanel_vsl_marqueeView.stopOverturnAnim();
        } else {
            startVslMarqueeView();
        }

        // The bottom height sums each visible section's height plus its top and bottom margins.
        // For example, a 40 px marquee with 5 px margins and a 60 px couple row give 110 px. The
        // margins count only when the params are RelativeLayout ones.
        int needInvalidateHeight = 0;
        if (userPanel_vsl_marqueeView.getChildCount() > 0) {
            userPanel_vsl_marqueeView.setVisibility(View.VISIBLE);
            // Not yet measured views are measured with unspecified specs so their natural height
            // can be used before layout.
            if (userPanel_vsl_marqueeView.getMeasuredHeight() <= 0) {
                int specModel = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                userPanel_vsl_marqueeView.measure(0, specModel);
            }

            final ViewGroup.LayoutParams vslLayoutParams = userPanel_vsl_marqueeView.getLayoutParams();
            if (vslLayoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams vsllp = (RelativeLayout.LayoutParams) vslLayoutParams;
                needInvalidateHeight += (vsllp.bottomMargin + vsllp.topMargin + userPanel_vsl_marqueeView.getMeasuredHeight());
            }
        } else {
            userPanel_vsl_marqueeView.setVisibility(View.GONE);
        }

        //展示情侣空间数据
        UserCoupleInfo coupleInfo = mUserPanelHolderListener.provideUserCoupleInfo();
        if (coupleInfo != null) {
            userPanel_cp_bg.setVisibility(View.VISIBLE);
            userPanel_cp_bg.setOnClickListener(mClickListener);
            userPanel_cp_bg.setTag(coupleInfo.getCoupleId());

            if (userPanel_cp_bg.getMeasuredHeight() <= 0) {
                int specModel = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                userPanel_cp_bg.measure(0, specModel);
            }
            userPanel_cp_value.setText(NumberUtil.formatNumber(userPanel_cp_value.getContext(), coupleInfo.getCoupleNum()));
            BaseUserEntity userEntity = coupleInfo.getPairUser();
            ImageLoader.ins().displayImage(userEntity != null ? userEntity.getPortrait() : "", userPanel_cp_avatar, mAvatarOptions);

            final String mementoId = coupleInfo.getMementoId();
            // A new memento load starts only for a non-empty id different from the one already
            // loading.
            if (mementoId != null && !mementoId.isEmpty() && !TextUtils.equals(mLoadingMementoId, mementoId)) {
                mLoadingMementoId = mementoId;
                IMementoLoadListener mementoLoadListener = new IMementoLoadListener() {
                    @Override
                    public void onLoadComplete(MementoLoadInfo tokenLoadInfo) {
                        // Clears the loading id and drops the result if another memento load
                        // started meanwhile or no resource info came back.
                        String loadingMementoId = mLoadingMementoId;
                        mLoadingMementoId = null;
                        if (tokenLoadInfo.getMementoResourceInfo() == null || !TextUtils.equals(loadingMementoId, mementoId)) {
                            return;
                        }
                        loadAndPlayTokenAnim(tokenLoadInfo);
                    }

                    // 优化动画降级之后获取到的图片地址
                    @Override
                    public void onLoadCompleteWithIntercept(String mementoId, String sliceUrl) {
                        loadAndPlayTokenNotAnim(sliceUrl);
                    }

                    @Override
                    public boolean isInterceptResLoad(String mementoId, boolean isVideo) {
                        // Only video resources are intercepted, and only when optimization flag 64
                        // is set; the intercepted case arrives through onLoadCompleteWithIntercept
                        // as a static image.
                        return isVideo && checkOptimizeSateToHideRes(64);
                    }
                };
                MementoLoadManager.Companion.getLoadManager().loadResource(context, mementoId, mementoLoadListener);
            }

            final ViewGroup.LayoutParams cpLayoutParams = userPanel_cp_bg.getLayoutParams();
            if (cpLayoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams cplp = (RelativeLayout.LayoutParams) cpLayoutParams;
                needInvalidateHeight += (cplp.bottomMargin + cplp.topMargin + userPanel_cp_bg.getMeasuredHeight());
            }
        } else {
            //不展示情侣模式
            userPanel_cp_bg.setVisibility(View.GONE);
            userPanel_cp_bg.setTag(null);
            userPanel_svg_static_imageView.setVisibility(View.GONE);
            userPanel_svg_dynamics_imageView.stopAnimation();
            userPanel_svg_dynamics_imageView.setVisibility(View.GONE);
        }

        final ViewGroup.LayoutParams layoutParams = userPanel_bottom_layout.getLayoutParams();
        // When the needed height differs from the current one, it is applied either by growing
        // from 0 over 500 ms (if the listener allows the animation) or at once; zero collapses the
        // container.
        if (needInvalidateHeight > 0) {
            if (needInvalidateHeight != userPanel_bottom_layout.getHeight()) {
                if (mUserPanelHolderListener.runExpendAnim()) {
                    ValueAnimator objectAnimator = ValueAnimator.ofFloat(0.f, 1f);
                    objectAnimator.setDuration(500);
                    final int finalNeedInvalidateHeight = needInvalidateHeight;
                    objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            layoutParams.height = (int) (finalNeedInvalidateHeight * animation.getAnimatedFraction());
                            userPanel_bottom_layout.setLayoutParams(layoutParams);
                        }
                    });
                    objectAnimator.start();

                } else {
                    layoutParams.height = needInvalidateHeight;
                    userPanel_bottom_layout.setLayoutParams(layoutParams);
                }
            }
        } else {
            //需要隐藏处理
            layoutParams.height = 0;
            userPanel_bottom_layout.setLayoutParams(layoutParams);
        }

    }

    /**
     * The marquee rotates only when there is more than one child to rotate between.
     */
    private void startVslMarqueeView() {
        if (userPanel_vsl_marqueeView.getChildCount() > 1) {
            userPanel_vsl_marqueeView.startOverturnAnim();
        } else {
            userPanel_vsl_marqueeView.stopOverturnAnim();
        }
    }

    /**
     * True once the user has saved a doll scale different from the one read at open.
     */
    public boolean isDressSizeChanged() {
        return finalSaveDressScale != firstOpenDressScale;
    }

    public float getFinalSaveDressScale() {
        return finalSaveDressScale;
    }

    /**
     * Stops the pager auto-advance, including any post already queued.
     */
    public void dismiss() {
        canDressCollectionRunnableStop = true;
        mHandler.removeCallbacks(dressCollectionRunnable);
    }

    //左右拖拽变化

    /**
     * 装扮面板区域切换装饰状态
     */
    private void changeMotionStateToDress() {
        // Transitions panel to dress and adds a one-shot listener that removes itself on
        // completion. At the start it pauses panel animations, stops auto-advance and blocks pager
        // input, and it computes the operate bar thresholds the first time.
        userPanel_ml_root.setTransition(R.id.panel, R.id.dress);
        userPanel_ml_root.transitionToEnd();
        userPanel_ml_root.addTransitionListener(new TransitionAdapter() {

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                super.onTransitionStarted(motionLayout, startId, endId);
                //暂停的动画
                lavBackground.pauseAnimation();
                lavForeground.pause();
                userPanel_itv_userName.pauseMarquee();

                //恢复纸娃娃动画
                userPanel_cpv_fashionsDoll.resumeAnimation();
                if (userPanel_svg_dynamics_imageView.getVisibility() == View.VISIBLE) {
                    userPanel_svg_dynamics_imageView.stopAnimation();
                }
                userPanel_vsl_marqueeView.stopOverturnAnim();

                //内容Z轴降级,按钮Z轴提高
                userPanel_v_content.setTranslationZ(0);

                //不进行滚动
                mHandler.removeCallbacks(dressCollectionRunnable);
                mButtonPanelPager.setUserInputEnabled(false);
                //防止继续点击列表
                prohibitClickingView.setVisibility(View.VISIBLE);

                // Computed once: halfBase is the doll's available height, and the operate bar plus
                // 5 dp and its top margin is subtracted at the 0.75 anchor. Example: halfBase 1000
                // gives 750; a 150 px bar gives (750 - 150) / 750 = 0.8 for both thresholds.
                if (mDressOperateBgShowScale <= 0f) {
                    float halfBase = (userPanel_ll_seekBar.getTop() - dipValue65);//获取纸娃娃视图到安全距离的高度
                    ViewGroup.LayoutParams mDressOperateLayoutParams = userPanel_cl_dressOperate.getLayoutParams();
                    float mDressOperateHeight = (float) (userPanel_cl_dressOperate.getHeight() + DipPxConversion.dip2px((5)));//获取装扮区域的高度

                    float margin = 0;
                    if (mDressOperateLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                        margin += ((ViewGroup.MarginLayoutParams) mDressOperateLayoutParams).topMargin;
                    }
                    mDressOperateHeight = mDressOperateHeight + margin;
                    //获取缩放级别应该是缩放的基准除以考虑安全区域的缩放基准。
                    float totalScale = (halfBase * userPanel_cpv_fashionsDoll.getAnchorY());
                    mDressOperateCriticalScale = (totalScale - mDressOperateHeight) / totalScale;
                    mDressOperateBgShowScale = (halfBase * userPanel_cpv_fashionsDoll.getAnchorY() - mDressOperateHeight)
                            / (halfBase * userPanel_cpv_fashionsDoll.getAnchorY());

                }
                //显示balance
                if (showDressTopView()) {
                    int progress = (int) ((mDressOperateBgShowScale - 0.5f) / 0.5f * 100);
                    userPanel_ms_seekBar.setProgress(progress);
                    triggerDressTopShow(userPanel_cl_dressOperate);
                } else {
                    mDressOperateBgShowScale = 0.5f;
                    userPanel_ms_seekBar.setProgress(0);
                }

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                super.onTransitionChange(motionLayout, startId, endId, progress);
                //缩小纸娃娃
                float scale = 1 - (1 - mDressOperateBgShowScale) * progress;
                userPanel_cpv_fashionsDoll.setScaleX(scale);
                userPanel_cpv_fashionsDoll.setScaleY(scale);
                userPanel_la_fashionsLoading.setScaleX(scale);
                userPanel_la_fashionsLoading.setScaleY(scale);
                userPanel_ldc_clickView.setScaleX(scale);
                userPanel_ldc_clickView.setScaleY(scale);
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                super.onTransitionCompleted(motionLayout, currentId);
                motionLayout.removeTransitionListener(this);

                // The content is raised again and the bar is marked shown, so the next hide
                // trigger actually runs.
                userPanel_v_content.setTranslationZ(1);
                isDressTopShow = true;
            }
        });
    }


    /**
     * 弹窗切换非装饰状态
     */
    private void changeMotionStateToPanel() {
        // Reverses the dress transition. The doll grows from whatever scale it had at the start
        // back to 1, and at completion the panel animations resume, pager input returns and
        // auto-advance restarts when allowed.
        userPanel_ml_root.setTransition(R.id.dress, R.id.panel);
        userPanel_ml_root.transitionToEnd();
        userPanel_ml_root.addTransitionListener(new TransitionAdapter() {
            float scaleX;
            float scaleY;

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                super.onTransitionStarted(motionLayout, startId, endId);
                scaleX = userPanel_cpv_fashionsDoll.getScaleX();
                scaleY = userPanel_cpv_fashionsDoll.getScaleY();
                //关闭balance控件
                if (showDressTopView()) {
                    triggerDressTopHide(userPanel_cl_dressOperate);
                }
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                super.onTransitionChange(motionLayout, startId, endId, progress);

                // a + b*progress
                float scale = scaleX + (1 - scaleX) * progress;
                float scaleY2 = scaleY + (1 - scaleY) * progress;
                userPanel_cpv_fashionsDoll.setScaleX(scale);
                userPanel_cpv_fashionsDoll.setScaleY(scaleY2);
                userPanel_la_fashionsLoading.setScaleX(scale);
                userPanel_la_fashionsLoading.setScaleY(scaleY2);
                userPanel_ldc_clickView.setScaleX(scale);
                userPanel_ldc_clickView.setScaleY(scaleY2);
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                super.onTransitionCompleted(motionLayout, currentId);
                motionLayout.removeTransitionListener(this);
                isDressTopShow = false;

                //恢复之前进行的动画
                lavBackground.resumeAnimation();
                lavForeground.resume();
                userPanel_itv_userName.resumeMarquee();
                if (userPanel_svg_dynamics_imageView.getVisibility() == View.VISIBLE) {
                    userPanel_svg_dynamics_imageView.startAnimation();
                }

                startVslMarqueeView();

                //恢复Z轴，并且可以进行点击
                userPanel_v_content.setTranslationZ(0);
                mButtonPanelPager.setUserInputEnabled(true);
                prohibitClickingView.setVisibility(View.GONE);
                // Auto-advance restarts only outside the room mode, when dismiss has not stopped
                // it, and when the pager has items.
                if (isNotInRoom() && !canDressCollectionRunnableStop && mButtonPagerAdapter.getItemCount() > 0) {
                    mHandler.removeCallbacks(dressCollectionRunnable);
                    mHandler.postDelayed(dressCollectionRunnable, 3 * 1000);
                }


            }
        });
    }

    /**
     * First half of a self/other switch in the panel state: slides content, doll and buttons left
     * by screen width plus 165 dp, then asks the listener to show the other user. The matching End
     * animation runs once bindData or restoreUserPanelStyle sees the pending flag.
     */
    private void changePanelStateToOtherStart(boolean isSelf) {
        if (changePanelStateAnimatorStart == null) {
            changePanelStateAnimatorStart = new AnimatorSet();
            float offset = DeviceConfig.displayWidthPixels() + DipPxConversion.dip2px(100) + dipValue65;
            ObjectAnimator objectAnimator_left_content = ObjectAnimator.ofFloat(userPanel_v_content,
                    "translationX", 0, -offset);
            objectAnimator_left_content.setDuration(400);

            ObjectAnimator objectAnimator_left_dressArea = ObjectAnimator.ofFloat(userPanel_fl_fashionsDollArea,
                    "translationX", 0, -offset);
            objectAnimator_left_dressArea.setDuration(400);

            ObjectAnimator objectAnimator_left_touchEvent = ObjectAnimator.ofFloat(userPanel_fl_dressTouchView,
                    "translationX", 0, -offset);
            objectAnimator_left_touchEvent.setDuration(400);

            ObjectAnimator objectAnimator_left_operateArea = ObjectAnimator.ofFloat(userPanel_cl_operateArea,
                    "translationX", 0, -offset);
            objectAnimator_left_operateArea.setDuration(400);

            ObjectAnimator objectAnimator_left_btn = ObjectAnimator.ofFloat(userPanel_cl_me,
                    "translationX", 0, -offset);
            objectAnimator_left_btn.setDuration(400);
            changePanelStateAnimatorStart.playTogether(objectAnimator_left_content, objectAnimator_left_dressArea,
                    objectAnimator_left_touchEvent, objectAnimator_left_operateArea, objectAnimator_left_btn);
            changePanelStateAnimatorStart.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        // The end listener is added on every call and removes itself when it fires, so each switch
        // notifies the listener exactly once.
        changePanelStateAnimatorStart.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                mUserPanelHolderListener.onShowSelfClicked(userPanel_cl_me, isSelf, false);
            }
        });
        changePanelStateAnimatorStart.start();

    }

    /**
     * Slides the same views back from the left; the offset is fixed when the animator is first
     * built.
     */
    private void changePanelStateToOtherEnd() {
        if (changePanelStateAnimatorEnd == null) {
            changePanelStateAnimatorEnd = new AnimatorSet();
            float offset = DeviceConfig.displayWidthPixels() + DipPxConversion.dip2px(100) + dipValue65;
            ObjectAnimator objectAnimator_left_content = ObjectAnimator.ofFloat(userPanel_v_content,
                    "translationX", -offset, 0);
            objectAnimator_left_content.setDuration(400);

            ObjectAnimator objectAnimator_left_dressArea = ObjectAnimator.ofFloat(userPanel_fl_fashionsDollArea,
                    "translationX", -offset, 0);
            objectAnimator_left_dressArea.setDuration(400);

            ObjectAnimator objectAnimator_left_touchEvent = ObjectAnimator.ofFloat(userPanel_fl_dressTouchView,
                    "translationX", -offset, 0);
            objectAnimator_left_touchEvent.setDuration(400);

            ObjectAnimator objectAnimator_left_operateArea = ObjectAnimator.ofFloat(userPanel_cl_operateArea,
                    "translationX", -offset, 0);
            objectAnimator_left_operateArea.setDuration(400);

            ObjectAnimator objectAnimator_left_btn = ObjectAnimator.ofFloat(userPanel_cl_me,
                    "translationX", -offset, 0);
            objectAnimator_left_btn.setDuration(400);


            changePanelStateAnimatorEnd.playTogether(objectAnimator_left_content, objectAnimator_left_dressArea,
                    objectAnimator_left_touchEvent, objectAnimator_left_operateArea, objectAnimator_left_btn);
            changePanelStateAnimatorEnd.setInterpolator(new AccelerateDecelerateInterpolator());
        }


        changePanelStateAnimatorEnd.start();
    }

    /**
     * Dress-state variant: the offset is the larger of the display width and the doll area width,
     * plus 65 dp, and the seek bar moves too. At the end the doll is reset to the threshold scale
     * so the newly bound user starts at the same size.
     */
    private void changeDressStateToOtherStart(boolean isSelf) {
        if (changeDressStateAnimatorStart == null) {
            changeDressStateAnimatorStart = new AnimatorSet();
            float offset = Math.max(DeviceConfig.displayWidthPixels(), userPanel_fl_fashionsDollArea.getWidth()) + dipValue65;
            ObjectAnimator objectAnimator_left_content = ObjectAnimator.ofFloat(userPanel_v_content,
                    "translationX", 0, -offset);
            objectAnimator_left_content.setDuration(400);

            ObjectAnimator objectAnimator_left_dressArea = ObjectAnimator.ofFloat(userPanel_fl_fashionsDollArea,
                    "translationX", 0, -offset);
            objectAnimator_left_dressArea.setDuration(400);

            ObjectAnimator objectAnimator_left_btn = ObjectAnimator.ofFloat(userPanel_cl_me,
                    "translationX", 0, -offset);
            objectAnimator_left_btn.setDuration(400);

            ObjectAnimator objectAnimator_left_seekBar = ObjectAnimator.ofFloat(userPanel_ll_seekBar,
                    "translationX", 0, -offset);
            objectAnimator_left_seekBar.setDuration(400);

            changeDressStateAnimatorStart.setInterpolator(new AccelerateDecelerateInterpolator());
            changeDressStateAnimatorStart.playTogether(objectAnimator_left_content, objectAnimator_left_dressArea,
                    objectAnimator_left_btn, objectAnimator_left_seekBar);
        }
        changeDressStateAnimatorStart.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                mUserPanelHolderListener.onShowSelfClicked(userPanel_cl_me, isSelf, true);
                if (mDressOperateBgShowScale > 0) {
                    isDressTopShow = false;
                    if (mDressOperateBgShowScale > 0.5f) {
                        // A threshold of 0.8 gives seek progress (0.3 / 0.5) * 100 = 60, and
                        // thresholds of 0.5 or below give 0.
                        int progress = (int) ((mDressOperateBgShowScale - 0.5f) / 0.5f * 100);
                        userPanel_ms_seekBar.setProgress(progress);
                    } else {
                        userPanel_ms_seekBar.setProgress(0);
                    }

                    userPanel_cpv_fashionsDoll.setScaleX(mDressOperateBgShowScale);
                    userPanel_cpv_fashionsDoll.setScaleY(mDressOperateBgShowScale);
                    userPanel_la_fashionsLoading.setScaleX(mDressOperateBgShowScale);
                    userPanel_la_fashionsLoading.setScaleY(mDressOperateBgShowScale);
                    userPanel_ldc_clickView.setScaleX(mDressOperateBgShowScale);
                    userPanel_ldc_clickView.setScaleY(mDressOperateBgShowScale);
                }

            }
        });
        // The bar hides while sliding out, and the End variant shows it again when the threshold
        // allows.
        if (showDressTopView()) {
            triggerDressTopHide(userPanel_cl_dressOperate);
        }

        changeDressStateAnimatorStart.start();
    }

    private void changeDressStateToOtherEnd() {
        if (changeDressStateAnimatorEnd == null) {
            changeDressStateAnimatorEnd = new AnimatorSet();
            float offset = Math.max(DeviceConfig.displayWidthPixels(), userPanel_fl_fashionsDollArea.getWidth()) + dipValue65;
            ObjectAnimator objectAnimator_left_content = ObjectAnimator.ofFloat(userPanel_v_content,
                    "translationX", -offset, 0);
            objectAnimator_left_content.setDuration(400);

            ObjectAnimator objectAnimator_left_dressArea = ObjectAnimator.ofFloat(userPanel_fl_fashionsDollArea,
                    "translationX", -offset, 0);
            objectAnimator_left_dressArea.setDuration(400);

            ObjectAnimator objectAnimator_left_btn = ObjectAnimator.ofFloat(userPanel_cl_me,
                    "translationX", -offset, 0);
            objectAnimator_left_btn.setDuration(400);

            ObjectAnimator objectAnimator_left_seekBar = ObjectAnimator.ofFloat(userPanel_ll_seekBar,
                    "translationX", -offset, 0);
            objectAnimator_left_seekBar.setDuration(400);
            changeDressStateAnimatorEnd.setInterpolator(new AccelerateDecelerateInterpolator());
            changeDressStateAnimatorEnd.playTogether(objectAnimator_left_content, objectAnimator_left_dressArea,
                    objectAnimator_left_btn, objectAnimator_left_seekBar);
        }

        if (showDressTopView()) {
            triggerDressTopShow(userPanel_cl_dressOperate);
        }
        changeDressStateAnimatorEnd.start();

    }

    /**
     * False until the dress thresholds are computed, since the critical scale starts at 0.
     */
    private boolean showDressTopView() {
        return mDressOperateCriticalScale>=0.5f;
    }


    /**
     * Callbacks for the main card pager; every action except album clicks requires the panel
     * state, and album clicks are also blocked during screen recording.
     */
    private final IUserPanelAdapterCallback iUserPanelAdapterCallback1 = new IUserPanelAdapterCallback() {
        @Override
        public void onMedalClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onMedalClick();
            }
        }
        @Override
        public void onArtworkClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onArtworkClicked();
            }
        }
        @Override
        public void onAlbumClick() {
            if (isInterceptScreenRecording()) {
                return;
            }
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onAlbumClicked(null);
            }
        }
        @Override
        public void onDecorationProfileClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.HOME);
            }
        }
        @Override
        public void onDecorationBubbleClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.BUBBLE);
            }
        }
        @Override
        public void onDecorationCarClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.Car);
            }
        }
        @Override
        public void onDecorationPendantClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.Pendant);
            }
        }
        @Override
        public void onDecorationPanelClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.Panel);
            }
        }
        @Override
        public void onDecorationOnMicQueueClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.OnMicQueue);
            }
        }
        @Override
        public void onDecorationInMicQueueClick() {
            if (checkPanelClickAble()) {
                mUserPanelHolderListener.onShowDressCollectionClicked(DressCollectionContract.DressType.InMicQueue);
            }
        }
    };


    /**
     * Maps seek progress 0 to 100 onto doll scale 0.5 to 1.0; for example, 60 gives 0.8. When the
     * bar is enabled it shows at or below the threshold scale and hides above it.
     */
    private final MoodSeekBar.OnSimpleSeekListener onSimpleSeekListener = new MoodSeekBar.OnSimpleSeekListener() {

        @Override
        public void onSeeking(int progress) {
            super.onSeeking(progress);
            float scale = 0.5f + progress * 0.5f / 100;
            userPanel_cpv_fashionsDoll.setScaleY(scale);
            userPanel_cpv_fashionsDoll.setScaleX(scale);

            userPanel_la_fashionsLoading.setScaleX(scale);
            userPanel_la_fashionsLoading.setScaleY(scale);

            userPanel_ldc_clickView.setScaleX(scale);
            userPanel_ldc_clickView.setScaleY(scale);
            //显示balance控件
            if (showDressTopView()) {
                if (scale <= mDressOperateBgShowScale) {
                    triggerDressTopShow(userPanel_cl_dressOperate);
                } else {
                    triggerDressTopHide(userPanel_cl_dressOperate);
                }
            }
        }
    };

    /**
     * Writes the scale into the named state's constraint set, so MotionLayout applies it to the
     * doll area and touch view when that state is reached; a state with no constraint set is
     * ignored.
     */
    private void setUserPanelDressScale(float scale, int stateId) {
        ConstraintSet constraintSet = userPanel_ml_root.getConstraintSet(stateId);
        if (constraintSet != null) {
            constraintSet.setScaleX(R.id.userPanel_fl_fashionsDollArea, scale);
            constraintSet.setScaleY(R.id.userPanel_fl_fashionsDollArea, scale);

            constraintSet.setScaleX(R.id.userPanel_fl_dressTouchView, scale);
            constraintSet.setScaleY(R.id.userPanel_fl_dressTouchView, scale);
        }
    }

    /**
     * Panel-only actions need both the panel state and no transition in progress.
     */
    private boolean checkPanelClickAble() {
        return userPanel_ml_root.getCurrentState() == R.id.panel && !isTransitioning;
    }

    /**
     * Looping panel animations stay paused whenever the root is in the dress state.
     */
    private boolean checkPausePanelAnim() {
        return userPanel_ml_root.getCurrentState() == R.id.dress;
    }

    public boolean isShowGuide() {
        return isShowGuide;
    }

    /**
     * Counts the guide as shown for today and in total, applies the saved scale to the guide
     * state, and moves to it. The guide stub is inflated once the transition completes; after
     * inflation the stub has no parent, so later completions skip this.
     */
    private void showDressGuideView() {
        XMLSPHelperExtend helperAppInstance = HelperUtils.getHelperAppInstance();
        helperAppInstance.addUserPanelDressGuideTodayCount();
        helperAppInstance.addUserPanelDressGuideTotalCount();
        float userPanelDressScale = helperAppInstance.getUserPanelDressScale();
        if (userPanelDressScale != 0.8f) {
            setUserPanelDressScale(userPanelDressScale, R.id.dressGuide);
        }
        guideStep = 1;
        userPanel_ml_root.setTransition(R.id.panel, R.id.dressGuide);
        userPanel_ml_root.transitionToEnd();
        userPanel_ml_root.addTransitionListener(new TransitionAdapter() {
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                super.onTransitionCompleted(motionLayout, currentId);

                if (userPanel_vs_guide != null && userPanel_vs_guide.getParent() != null) {
                    userPanel_v_guide = userPanel_vs_guide.inflate();
                    View userPanel_iv_guide_arrow = userPanel_v_guide.findViewById(R.id.userPanel_iv_guide_arrow);
                    View userPanel_fl_guide_content = userPanel_v_guide.findViewById(R.id.userPanel_fl_guide_content);
                    BaseTextView userPanel_tv_guide_content = userPanel_v_guide.findViewById(R.id.userPanel_tv_guide_content);
                    View userPanel_fl_guide_start = userPanel_v_guide.findViewById(R.id.userPanel_fl_guide_start);
                    View userPanel_iv_guide_close = userPanel_v_guide.findViewById(R.id.userPanel_iv_guide_close);

                    userPanel_guide_finger_press = userPanel_v_guide.findViewById(R.id.userPanel_guide_finger_press);
                    userPanel_guide_finger_press.setScaleX(userPanelDressScale);
                    userPanel_guide_finger_press.setScaleY(userPanelDressScale);

                    ViewGroup.LayoutParams layoutParams = userPanel_iv_guide_close.getLayoutParams();
                    // The guide's close button is pushed below the status bar by adding to its
                    // existing top margin.
                    if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                        ((ConstraintLayout.LayoutParams) layoutParams).topMargin += dipValue8 + mUserPanelHolderListener.getStatusBarHeight();
                    }

                    OnBaseClickListener mGuideClickListener = new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            // Start moves the guide to step 2: it changes the text, hides the
                            // start button, repositions the arrow and content, and begins the
                            // finger ripple, from which point the touch listener accepts drags.
                            if (v.getId() == R.id.userPanel_fl_guide_start) {
                                guideStep = 2;

                                userPanel_tv_guide_content.setText(R.string.user_panel_guide_step_2);
                                userPanel_fl_guide_start.setVisibility(View.GONE);
                                ViewGroup.LayoutParams mLayoutParams = userPanel_fl_guide_content.getLayoutParams();
                                if (mLayoutParams instanceof ConstraintLayout.LayoutParams) {
                                    ((ConstraintLayout.LayoutParams) mLayoutParams).bottomMargin = DipPxConversion.dip2px(90);
                                }

                                //显示箭头
                                ViewGroup.LayoutParams arrawParams = userPanel_iv_guide_arrow.getLayoutParams();
                                if (arrawParams instanceof ConstraintLayout.LayoutParams) {
                                    ConstraintLayout.LayoutParams arrawParamsLayoutParams = (ConstraintLayout.LayoutParams) arrawParams;
                                    arrawParamsLayoutParams.topToTop = R.id.userPanel_fl_guide_content;
                                    arrawParamsLayoutParams.bottomToBottom = R.id.userPanel_fl_guide_content;
                                    arrawParamsLayoutParams.bottomMargin = 0;
                                }

                                //设置下边距
                                ViewGroup.LayoutParams textLayoutParams = userPanel_tv_guide_content.getLayoutParams();
                                if (textLayoutParams instanceof RelativeLayout.LayoutParams) {
                                    ((RelativeLayout.LayoutParams) textLayoutParams).bottomMargin = DipPxConversion.dip2px(15);
                                }

                                //手指的动画
                                showDressGuideFingerRipple();

                            } else if (v.getId() == R.id.userPanel_iv_guide_close) {
                                dismissDressGuideView();
                            }
                        }
                    };
                    userPanel_fl_guide_start.setOnClickListener(mGuideClickListener);
                    userPanel_iv_guide_close.setOnClickListener(mGuideClickListener);

                }

            }
        });

    }

    /**
     * Replaces whatever finger animation is playing with the ripple hint and shows it.
     */
    private void showDressGuideFingerRipple() {
        userPanel_guide_finger_press.cancelAnimation();
        userPanel_guide_finger_press.setAnimation("anim/56/data.json");
        userPanel_guide_finger_press.setImageAssetsFolder("anim/56/images/");
        userPanel_guide_finger_press.playAnimation();
        userPanel_guide_finger_press.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the finger animation with the arrow hint used during a long press.
     */
    private void showDressGuideFingerArrow() {
        userPanel_guide_finger_press.cancelAnimation();
        userPanel_guide_finger_press.setAnimation("anim/57/data.json");
        userPanel_guide_finger_press.setImageAssetsFolder("anim/57/images/");
        userPanel_guide_finger_press.playAnimation();
        userPanel_guide_finger_press.setVisibility(View.VISIBLE);
    }

    private void hideDressGuideFinger() {
        userPanel_guide_finger_press.cancelAnimation();
        userPanel_guide_finger_press.setVisibility(View.GONE);
    }

    /**
     * Closes the guide keeping the currently saved doll scale.
     */
    public void dismissDressGuideView() {
        dismissDressGuideView(finalSaveDressScale);
    }

    /**
     * True from the moment start is tapped until the guide closes.
     */
    private boolean isStartGuide() {
        return guideStep == 2 || guideStep == 3 || guideStep == 4;
    }

    /**
     * Applies the final scale to both the guide and panel states before leaving the guide, so the
     * doll keeps its size. It then removes the guide views, reports the reached step to the
     * listener and resets it to 0, and may offer the more-button hint.
     */
    public void dismissDressGuideView(float finalScale) {

        isShowGuide = false;
        setUserPanelDressScale(finalScale, R.id.dressGuide);
        setUserPanelDressScale(finalScale, R.id.panel);
        userPanel_ml_root.setTransition(R.id.dressGuide, R.id.panel);
        userPanel_ml_root.transitionToEnd();
        if (userPanel_v_guide != null) {
            ViewParent parent = userPanel_v_guide.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(userPanel_v_guide);
            }
            userPanel_v_guide = null;
        }
        if (userPanel_vs_guide != null) {
            ViewParent parent = userPanel_vs_guide.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(userPanel_vs_guide);
            }
            userPanel_vs_guide = null;
        }

        mUserPanelHolderListener.userPanelDressGuideReport(guideStep);
        guideStep = 0;
        if (!isFirstShowMoreGuide && mUserPanelHolderListener.provideHasRemoveFromMic() &&
                HelperUtils.getHelperAppInstance().
                        isShowUserPanelMoreGuide(
                                mUserPanelHolderListener.provideUserMoreGuideDailyCount(),
                                mUserPanelHolderListener.provideUserMoreGuideTotalCount())) {
            showUserPanelMoreGuide();
        }
        if (userPanel_cl_operateArea.getTranslationZ() < 1f) {
            userPanel_cl_operateArea.setTranslationZ(1f);
        }
    }

    /**
     * The once-per-holder flag is set before any check, so a missing Activity or hidden more
     * button still uses up the attempt. Counters increase only when the hint is actually shown.
     */
    private void showUserPanelMoreGuide() {
        isFirstShowMoreGuide = true;
        Activity mContext = mUserPanelHolderListener.provideWorkerThreadActivity();
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        //需要判断 more布局显示，不一定显示设备移除麦下
        if (userPanel_cl_more.getVisibility() == View.VISIBLE) {
            PopupHint.make(PopupConfig.Type.LightAbove, mContext, userPanel_cl_more, R.string.user_panel_remove_mic_hint)
                    .anchorOffsetY(DipPxConversion.dip2px(5))
                    .show();
            XMLSPHelperExtend helperAppInstance = HelperUtils.getHelperAppInstance();
            helperAppInstance.addUserPanelMoreGuideTodayCount();
            helperAppInstance.addUserPanelMoreGuideTotalCount();
        }
    }


    /**
     * Only used with mHandler, whose InnerHandler is the sole consumer of this code.
     */
    private static final int MSG_LONG_PRESS = -1;

    /**
     * Compares the dialog's source value with "panel"; bindData and changeMotionStateToPanel start
     * the pager auto-advance only when this is true.
     */
    private Boolean isNotInRoom() {
        return TextUtils.equals("panel", UserPanelDialog.providePart2SourceForChatRoomPlayMode());
    }
}
