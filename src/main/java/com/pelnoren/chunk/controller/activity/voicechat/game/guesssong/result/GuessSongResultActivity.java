/*
 * Shows the end-of-game screen for the two-team song guessing game: a score bar, both team lists,
 * share and follow buttons, a countdown text, and a background that is either animated or a still
 * image. The presenter drives it through the view callbacks. Loading state comes first, then the
 * winner data, which rebuilds the team lists, fills `playerHolders`, and starts a chain of
 * staggered animations. Later follow, praise and title callbacks find a player's item holder by
 * user id in `playerHolders`. The share button renders the on-screen header and list, plus a
 * separately laid-out footer, into one bitmap, saves it, and opens the share screen with
 * `REQUEST_CODE`.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.input.BaseSoftKeyboardInputActivity;
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.utils.AnimationUtils;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.PraiseEffectView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.song.GuessSongResultOtherUserEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class GuessSongResultActivity extends BaseSoftKeyboardInputActivity<GuessSongResultContract.IView, GuessSongResultContract.IPresenter, GuessSongResultContract.IModel>
        implements GuessSongResultContract.IView {

    /**
     * Request code passed to `startActivityForResult` when the share screen is opened from
     * `onShare`.
     */
    public static int REQUEST_CODE = 275;

    /**
     * Scroll distance in pixels over which the title bar background fades from transparent to
     * opaque.
     */
    private final int dip110 = DipPxConversion.dip2px(110);
    /**
     * Per-unit speed for the bubble scale animation; the bubble animator counts from 0 to 375, and
     * 375 times this speed is exactly 1.
     */
    private final float scaleSpeed = (float) (1.0 / 375);
    /**
     * Per-unit speed for the bubble fade-in, matching the same 0 to 375 range as `scaleSpeed`.
     */
    private final float alphaSpeed = (float) (1.0 / 375);

    private View guessSongResultActivity_backBg;
    private AutoHeightDefaultAnimationView guessSongResultActivity_backgroundView;
    private AutoHeightDefaultAnimationView guessSongResultActivity_prospectView;
    private BaseTextView guessSongResultActivity_backTime;

    private ImageView guessSongResultActivity_ordinaryPerspective;
    private View guessSongResultActivity_share;
    private BaseTextView guessSongResultActivity_follow;

    private StrokeTextView guessSongResultActivity_ivRightText;
    private StrokeTextView guessSongResultActivity_ivLeftText;
    private View guessSongResultActivity_ivLeftProgress;
    private View guessSongResultActivity_ivRightProgress;
    private View guessSongResultActivity_ivLeftImgView;
    private View guessSongResultActivity_ivRightImgView;
    private View guessSongResultActivity_llProgress;
    private ImageView guessSongResultActivity_shareBg;

    private ScrollView guessSongResultActivity_scrollView;
    private FrameLayout guessSongResultActivityScrollViewContentLayout;

    private NestedStateFrameLayout stateFrameLayout;
    private PraiseEffectView praiseEffectView;

    /**
     * Guide bubbles added over the scroll content, keyed by user id, so a praise-title click can
     * remove the bubble for that user.
     */
    private final SparseArray<View> titleGuideBubble = new SparseArray<>();
    private Drawable songquizBeginnerIcon;
    /**
     * Item holder for every bound player, keyed by user id; cleared and refilled on each
     * `onReceivedWinner`, and read by the follow, title and destroy callbacks. A repeated user id
     * keeps only the holder bound last.
     */
    private final SparseArray<GuessSongResultUserItemHolder.Player> playerHolders = new SparseArray<>();

    /**
     * Title and list views of each team, captured in `onReceivedWinner` and animated later from
     * the score bar's layout callback.
     */
    private View subBlueTitle;
    private View subBlueListContainer;
    private View subRedTitle;
    private View subRedListContainer;

    @Override
    protected void initViews() {
        // Content is set after the status bar setup, and every later `findViewById` depends on
        // this layout being inflated.
        supportStatusBar(false);
        setContentView(R.layout.guess_song_result_activity_layout);
        final View capRoot = findViewById(R.id.guessSongResultActivity_capRoot);
        // The capture root's solid color differs for auto-start games; `onShare` later reads this
        // same color as the share image's background.
        if (mPresenter.isAutoStart()) {
            capRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.color_003e70));
        } else {
            capRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.color_0d1230));
        }
        final View guessSongResultActivity_backLayout = findViewById(R.id.guessSongResultActivity_backLayout);
        supportTitleView(guessSongResultActivity_backLayout, false);
        guessSongResultActivity_backBg = findViewById(R.id.guessSongResultActivity_backBg);
        supportTitleView(guessSongResultActivity_backBg, true);
        final ImageView guessSongResultActivity_imgBack = findViewById(R.id.guessSongResultActivity_imgBack);
        supportTitleView(guessSongResultActivity_imgBack, true);
        guessSongResultActivity_imgBack.setOnClickListener(clickListener);

        guessSongResultActivity_backgroundView = findViewById(R.id.guessSongResultActivity_backgroundView);
        guessSongResultActivity_prospectView = findViewById(R.id.guessSongResultActivity_prospectView);
        guessSongResultActivity_backTime = findViewById(R.id.guessSongResultActivity_backTime);
        guessSongResultActivity_ordinaryPerspective = findViewById(R.id.guessSongResultActivity_ordinaryPerspective);
        guessSongResultActivity_share = findViewById(R.id.guessSongResultActivity_share);
        guessSongResultActivity_follow = findViewById(R.id.guessSongResultActivity_follow);
        guessSongResultActivity_share.setOnClickListener(clickListener);
        guessSongResultActivity_ivRightText = findViewById(R.id.guessSongResultActivity_ivRightText);
        guessSongResultActivity_ivLeftText = findViewById(R.id.guessSongResultActivity_ivLeftText);
        guessSongResultActivity_ivLeftProgress = findViewById(R.id.guessSongResultActivity_ivLeftProgress);
        guessSongResultActivity_ivRightProgress = findViewById(R.id.guessSongResultActivity_ivRightProgress);
        guessSongResultActivity_ivLeftImgView = findViewById(R.id.guessSongResultActivity_ivLeftImgView);
        guessSongResultActivity_ivRightImgView = findViewById(R.id.guessSongResultActivity_ivRightImgView);
        guessSongResultActivity_llProgress = findViewById(R.id.guessSongResultActivity_llProgress);
        guessSongResultActivity_shareBg = findViewById(R.id.guessSongResultActivity_shareBg);

        // The title bar background starts fully transparent and becomes visible only as the page
        // is scrolled.
        guessSongResultActivity_backBg.setAlpha(0f);

        guessSongResultActivity_scrollView = findViewById(R.id.guessSongResultActivity_scrollView);
        guessSongResultActivityScrollViewContentLayout = findViewById(R.id.guessSongResultActivityScrollViewContentLayout);
        guessSongResultActivityScrollViewContentLayout.setVisibility(View.VISIBLE);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        praiseEffectView = findViewById(R.id.praiseEffectView);
        guessSongResultActivity_scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Opacity grows linearly with scroll and is clamped to 0..1; for example a scroll
                // of half of `dip110` gives alpha 0.5, and anything past `dip110` stays at 1.
                float alpha = 1.0f * scrollY / dip110;
                if (alpha > 1) {
                    alpha = 1;
                } else if (alpha < 0) {
                    alpha = 0;
                }
                guessSongResultActivity_backBg.setAlpha(alpha);
            }
        });
    }

    @Override
    protected SoftKeyboardInputBarHolder provideSoftKeyboardInputBarHolder() {
        // No soft keyboard input bar is used on this screen.
        return null;
    }

    @Override
    protected GuessSongResultContract.IPresenter providePresenter() {
        return new GuessSongResultPresenter();
    }

    @Override
    protected GuessSongResultContract.IModel provideModel() {
        return new GuessSongResultModel();
    }

    @Override
    public void onReceivedInitViewToOnlineData() {
        // The content is hidden, not removed, while online data loads, so the views found in
        // `initViews` stay valid.
        guessSongResultActivityScrollViewContentLayout.setVisibility(View.INVISIBLE);
        stateFrameLayout.setVisibility(View.VISIBLE);
        // On the failure page, a click puts the state view back into state 1 and asks the
        // presenter to request the data again.
        stateFrameLayout.setFailedPageClickedListener(() -> {
            stateFrameLayout.setState(1);
            mPresenter.requestOnlineData();
        });
        stateFrameLayout.setState(1);
    }

    @Override
    public void onReceivedOnlineDataSuccess() {
        // The two progress bar weights are zeroed so both bars start collapsed until
        // `onReceivedWinnerAnimator` computes their real split.
        stateFrameLayout.setState(3);
        stateFrameLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) guessSongResultActivity_ivLeftProgress.getLayoutParams();
        paramsLeft.weight = 0;
        guessSongResultActivity_ivLeftProgress.setLayoutParams(paramsLeft);
        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) guessSongResultActivity_ivRightProgress.getLayoutParams();
        paramsRight.weight = 0;
        guessSongResultActivity_ivRightProgress.setLayoutParams(paramsRight);
        guessSongResultActivityScrollViewContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedOnlineDataFail() {
        // The state view is shown again in state 2 on failure; its click listener from
        // `onReceivedInitViewToOnlineData` lets the user retry.
        stateFrameLayout.setVisibility(View.VISIBLE);
        stateFrameLayout.setState(2);
    }

    @Override
    public void onReceivePraiseEffect(GuessSongPraiseTitleMessage message) {
        // Posted to the UI thread so the praise effect can be started from whatever thread
        // delivers the message; a null message is ignored.
        runOnUiThread(() -> {
            if (message != null) {
                praiseEffectView.startAnim(message.getPraiseUser().getPortrait(),
                        message.getTitle(), message.getPraiseTemplateId());
            }
        });
    }

    @Override
    public void hintTitleView(int userId) {
        // Does nothing when no holder was bound for this user id in the last `onReceivedWinner`.
        GuessSongResultUserItemHolder.Player player = playerHolders.get(userId);
        if (player != null) {
            player.hideTitleView();
            player.showFollowAnim();
        }
    }

    @Override
    public void onFollowUserSuccess(BaseUserEntity baseUserEntity) {
        // The single followed user loses their follow button first; then every holder is checked
        // to decide whether the "follow all" button should also be disabled.
        GuessSongResultUserItemHolder.Player player = playerHolders.get(baseUserEntity.getId());
        if (player != null) {
            player.hideFollowButton();
        }
        final int size = playerHolders.size();
        boolean followAll = true;
        for (int i = 0; i < size; i++) {
            GuessSongResultUserItemHolder.Player temp = playerHolders.valueAt(i);
            if (temp != null) {
                // Any holder whose `hasFollow()` returns true keeps the "follow all" button
                // active. Only when none does is it dimmed to half opacity, unhooked and
                // relabelled as followed.
                if (temp.hasFollow()) {
                    followAll = false;
                    break;
                }
            }
        }
        if (followAll) {
            guessSongResultActivity_follow.setAlpha(0.5f);
            guessSongResultActivity_follow.setOnClickListener(null);
            guessSongResultActivity_follow.setText(R.string.user_friends_followed);
        }
    }

    @Override
    public void onReceiveBatchFollowSuccess() {
        // A batch follow hides every player's follow button and disables "follow all" without
        // checking each holder.
        final int size = playerHolders.size();
        for (int i = 0; i < size; i++) {
            GuessSongResultUserItemHolder.Player temp = playerHolders.valueAt(i);
            if (temp != null) {
                temp.hideFollowButton();
            }
        }
        guessSongResultActivity_follow.setAlpha(0.5f);
        guessSongResultActivity_follow.setOnClickListener(null);
        guessSongResultActivity_follow.setText(R.string.user_friends_followed);
    }

    /**
     * Blue team wrapper around `addTeamView`, supplying the blue title layout, list id and list
     * background.
     */
    private View addBlueTeamView(ViewGroup root, int viewType, GuessSongResultTeamEntity blueTeamEntity,
                                 SparseArray<GuessSongResultUserEntity> selfIdentity,
                                 AnimatorListenerAdapter startDelay, boolean notFirstEnter,
                                 boolean showFollow, boolean showGuideBubble, boolean showValue) {
        return addTeamView(root, R.layout.guess_song_result_blue_layout, R.id.guessSongResultActivity_blueInnerList,
                viewType, blueTeamEntity, selfIdentity, startDelay, notFirstEnter, showFollow, showGuideBubble,
                showValue, R.drawable.shape_solid_1c255a_40_stroke_none_radius_16dp);
    }

    /**
     * Red team wrapper around `addTeamView`, supplying the red title layout, list id and list
     * background.
     */
    private View addRedTeamView(ViewGroup root, int viewType, GuessSongResultTeamEntity redTeamEntity,
                                SparseArray<GuessSongResultUserEntity> selfIdentity,
                                AnimatorListenerAdapter startDelay, boolean notFirstEnter,
                                boolean showFollow, boolean showGuideBubble, boolean showValue) {
        return addTeamView(root, R.layout.guess_song_result_red_layout, R.id.guessSongResultActivity_redInnerList,
                viewType, redTeamEntity, selfIdentity, startDelay, notFirstEnter, showFollow, showGuideBubble,
                showValue, R.drawable.shape_solid_4e143d_40_stroke_none_radius_16dp);
    }

    /**
     * Inflates one team block into `root`, binds a player holder for each non-null user, registers
     * it in `playerHolders`, and adds one summary row when the team has an other-users entry.
     * Returns the inflated block so the caller can find its title and list views.
     */
    private View addTeamView(ViewGroup root, int titleLayoutId, int listId, int viewType,
                             GuessSongResultTeamEntity teamEntity,
                             SparseArray<GuessSongResultUserEntity> selfIdentity,
                             AnimatorListenerAdapter startDelay, boolean notFirstEnter,
                             boolean showFollow, boolean showGuideBubble, boolean showValue, int listBackgroundId) {
        final LayoutInflater layoutInflater = getLayoutInflater();
        final View outRoot = layoutInflater.inflate(titleLayoutId, root, false);
        // The block is attached at full width with wrap-content height, so the team blocks stack
        // in the order they are added.
        root.addView(outRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final LinearLayout innerList = outRoot.findViewById(listId);
        innerList.setBackgroundResource(listBackgroundId);
        final ArrayList<GuessSongResultUserEntity> userEntities = teamEntity.getUserList();
        // `showValue` false removes the value area entirely (GONE); true only hides it (INVISIBLE)
        // so it keeps its space.
        final int render = showValue ? View.INVISIBLE : View.GONE;
        // The icon slot keeps its space (INVISIBLE) when guide bubbles are off or follow buttons
        // are shown. It is GONE only when bubbles are on and follow is off; for example a decided
        // winner with follow disabled gives GONE.
        final int iconRender = !showGuideBubble || showFollow ? View.INVISIBLE : View.GONE;
        if (userEntities != null) {
            for (int i = 0; i < userEntities.size(); i++) {
                GuessSongResultUserEntity userEntity = userEntities.get(i);
                if (userEntity != null) {
                    GuessSongResultUserItemHolder.Player itemHolder = new GuessSongResultUserItemHolder.Player(layoutInflater, innerList, clickListener);
                    itemHolder.bind(viewType, userEntity, getSongquizBeginnerIcon(), selfIdentity, startDelay,
                            notFirstEnter, showFollow, render, iconRender);
                    // Registered by user id so later callbacks can reach this row's holder.
                    playerHolders.put(userEntity.getUserId(), itemHolder);
                }
            }
        }
        GuessSongResultOtherUserEntity otherUserEntity = teamEntity.getOtherUserEntity();
        if (otherUserEntity != null) {
            GuessSongResultUserItemHolder.Default itemHolder = new GuessSongResultUserItemHolder.Default(layoutInflater, innerList);
            itemHolder.bind(otherUserEntity, render, iconRender);
        }
        // For auto-start or record-list entries, a team with neither a user list nor an
        // other-users entry has its list container removed from layout.
        if ((mPresenter.isAutoStart() || mPresenter.isFromRecordList()) && userEntities == null && otherUserEntity == null) {
            innerList.setVisibility(View.GONE);
        }
        return outRoot;
    }

    @Override
    public void onReceivedWinner(VoiceChatRoomConfig.GuessSong.Winner winner, final boolean noWaitAnim, boolean historyRecord, int viewType,
                                 final GuessSongResultTeamEntity redTeamEntity, final GuessSongResultTeamEntity blueTeamEntity,
                                 SparseArray<GuessSongResultUserEntity> selfRedTeam, SparseArray<GuessSongResultUserEntity> selfBlueTeam,
                                 AnimatorListenerAdapter startDelay, boolean notFirstEnter) {
        // The list root is emptied and `playerHolders` cleared first, so a repeated call rebuilds
        // the lists instead of appending to the old ones.
        final LinearLayout capListRoot = findViewById(R.id.guessSongResultActivity_capListRoot);
        capListRoot.removeAllViews();
        boolean showFollow = mPresenter.showFollowButton();
        playerHolders.clear();
        boolean realWaitAnim = false;
        View blueView;
        View redView;
        // The winning team's block is added first, so it sits on top. A blue or red win enables
        // guide bubbles and marks waiting for the animation; a draw or other value keeps blue on
        // top with bubbles and values off.
        if (winner == VoiceChatRoomConfig.GuessSong.Winner.Blue) {
            blueView = addBlueTeamView(capListRoot, viewType, blueTeamEntity, selfRedTeam, startDelay,
                    notFirstEnter, showFollow, true, !historyRecord);
            redView = addRedTeamView(capListRoot, viewType, redTeamEntity, selfRedTeam, startDelay,
                    notFirstEnter, showFollow, true, !historyRecord);
            realWaitAnim = true;
        } else if (winner == VoiceChatRoomConfig.GuessSong.Winner.Red) {
            redView = addRedTeamView(capListRoot, viewType, redTeamEntity, selfRedTeam, startDelay,
                    notFirstEnter, showFollow, true, !historyRecord);
            blueView = addBlueTeamView(capListRoot, viewType, blueTeamEntity, selfRedTeam, startDelay,
                    notFirstEnter, showFollow, true, !historyRecord);
            realWaitAnim = true;
        } else {
            blueView = addBlueTeamView(capListRoot, viewType, blueTeamEntity, selfRedTeam, startDelay,
                    notFirstEnter, showFollow, false, false);
            redView = addRedTeamView(capListRoot, viewType, redTeamEntity, selfRedTeam, startDelay,
                    notFirstEnter, showFollow, false, false);
        }
        // History records always pass true; otherwise `noWaitAnim` forces false and the winner
        // decision supplies the value. This flag controls whether the share button is shown in
        // `onReceivedWinnerAnimator`.
        boolean finalRealWaitAnim = historyRecord ? true : noWaitAnim ? false : realWaitAnim;
        subBlueTitle = blueView.findViewById(R.id.guessSongResultActivity_blueTitle);
        subBlueListContainer = blueView.findViewById(R.id.guessSongResultActivity_blueInnerList);
        subRedTitle = redView.findViewById(R.id.guessSongResultActivity_redTitle);
        subRedListContainer = redView.findViewById(R.id.guessSongResultActivity_redInnerList);
        // Deferred to the next UI loop pass so the newly added team blocks are in the hierarchy
        // before the animator reads the score bar's widths.
        capListRoot.post(() -> {
            capListRoot.forceLayout();
            onReceivedWinnerAnimator(winner, redTeamEntity, blueTeamEntity, finalRealWaitAnim);
        });
        // For each user in `selfBlueTeam`, the item view tagged with that user id is looked up in
        // the blue block, then in the red block. When one is found, a guide bubble is placed above
        // it after a fixed 3 second delay.
        if (!CollectionUtils.isEmpty(selfBlueTeam)) {
            final int size = selfBlueTeam.size();
            for (int i = 0; i < size; i++) {
                final GuessSongResultUserEntity userEntity = selfBlueTeam.valueAt(i);
                if (userEntity != null) {
                    final int[] location = new int[2];
                    View temp = blueView.findViewWithTag(userEntity.getUserId());
                    if (temp == null) {
                        temp = redView.findViewWithTag(userEntity.getUserId());
                    }
                    if (temp != null) {
                        final View userView = temp;
                        temp.postDelayed(() -> {
                            // The screen position is read only when the delayed task runs, so it
                            // reflects the layout and any scrolling at that moment.
                            userView.getLocationOnScreen(location);
                            addTitleGuideBubble(location, userView.getWidth(), userEntity);
                        }, 3000L);
                    }
                }
            }
        }
    }

    /**
     * Inflates a guide bubble into the scroll content layer, records it under the user id, and
     * positions it once its own size is known.
     */
    private void addTitleGuideBubble(int[] location, int userWith, GuessSongResultUserEntity userEntity) {
        final View bubble = LayoutInflater.from(this).inflate(R.layout.guess_song_result_title_guide_bubble_layout,
                guessSongResultActivityScrollViewContentLayout, false);
        bubble.setTag(userEntity);
        titleGuideBubble.put(userEntity.getUserId(), bubble);
        guessSongResultActivityScrollViewContentLayout.addView(bubble);
        bubble.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the bubble is positioned and animated only once.
                bubble.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The bubble is shifted so that a point 31dp in from its right edge lines up with
                // the user view's horizontal center, and its bottom touches the user view's top
                // edge; it starts invisible for the fade-in.
                bubble.setTranslationX(location[0] + userWith / 2f - (bubble.getWidth() - DipPxConversion.dip2px(31)));
                bubble.setTranslationY(location[1] - bubble.getHeight());
                bubble.setAlpha(0);
                startBubbleAnim(bubble);
            }
        });
    }

    /**
     * The pivot is set to 80% of the width at the bottom edge, so the bubble grows out of the
     * point that faces the user.
     */
    private void startBubbleAnim(View bubble) {
        bubble.setPivotX(bubble.getWidth() * 0.8f);
        bubble.setPivotY(bubble.getHeight());
        // A linear 0..375 count over 375 ms makes the animated value track elapsed milliseconds;
        // scale and alpha are both derived from it on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 375);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(375);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = ((int) valueAnimator.getAnimatedValue()) * 1f;
                AnimationUtils.Companion.scale(bubble,
                        animatedValue, 0, 0f, 1f, 0, 375, scaleSpeed);
                AnimationUtils.Companion.alpha(bubble,
                        animatedValue, 0, 0f, 1f, 0, 375, alphaSpeed);
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs only when both team entities exist: it fades in the two team icons over 320 ms, then
     * sizes and grows the score bar and staggers the team blocks in. The share and follow buttons
     * are set up in every case, based on `noAnim` and the presenter.
     */
    private void onReceivedWinnerAnimator(VoiceChatRoomConfig.GuessSong.Winner winner, final GuessSongResultTeamEntity redTeamEntity,
                                          final GuessSongResultTeamEntity blueTeamEntity, boolean noAnim) {
        if (blueTeamEntity != null && redTeamEntity != null) {
            ObjectAnimator alphaLeft = ObjectAnimator.ofFloat(guessSongResultActivity_ivLeftImgView, "alpha", 0f, 1f);
            ObjectAnimator alphaRight = ObjectAnimator.ofFloat(guessSongResultActivity_ivRightImgView, "alpha", 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaLeft).with(alphaRight);
            animatorSet.setDuration(320);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // `blue` is the blue team's share of the bar, kept within 0.16..0.84. Equal
                    // scores give 0.5; a negative blue against a non-negative red gives 0.16, and
                    // the reverse gives 0.84. Blue 200 against red 400 gives 200/600 = 0.333.
                    final float blue;
                    final int redScore = redTeamEntity.getScore();
                    final int blueScore = blueTeamEntity.getScore();
                    if (blueScore == redScore) {
                        blue = 0.5f;
                    } else if (blueScore < 0 && redScore >= 0) {
                        blue = 0.16f;
                    } else if (blueScore >= 0 && redScore < 0) {
                        blue = 0.84000003f;
                    } else if (blueScore < 0) {
                        float temp = blueScore * 1f;
                        float ratio = 1f - temp / (redScore + temp);
                        // Clamped so neither side shrinks below 16% of the bar; for example 100
                        // against 900 gives 0.1, which becomes 0.16.
                        blue = ratio < 0.16f ? 0.16f : Math.min(ratio, 0.84000003f);
                    } else {
                        float temp = blueScore * 1f;
                        float ratio = temp / (redScore + temp);
                        blue = ratio < 0.16f ? 0.16f : Math.min(ratio, 0.84000003f);
                    }
                    guessSongResultActivity_ivLeftText.setText(String.valueOf(blueScore));
                    guessSongResultActivity_ivRightText.setText(String.valueOf(redScore));
                    int widthAll = guessSongResultActivity_llProgress.getWidth();
                    int widthLeftImg = guessSongResultActivity_ivLeftImgView.getWidth();
                    // The left bar gets its share of the width left after reserving one icon width
                    // per side, plus one icon width. With a bar 1000 px wide, 50 px icons and a
                    // share of 0.333, that is (1000 - 100) × 0.333 + 50 = 350, leaving a weight of
                    // 650 on the right.
                    int widthLeftAnim = (int) ((widthAll - widthLeftImg * 2) * blue + widthLeftImg);
                    LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) guessSongResultActivity_ivLeftProgress.getLayoutParams();
                    // The weights are set to pixel amounts, so the `LinearLayout` splits the bar
                    // in exactly the computed ratio.
                    leftParams.weight = widthLeftAnim;
                    guessSongResultActivity_ivLeftProgress.setLayoutParams(leftParams);
                    LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) guessSongResultActivity_ivRightProgress.getLayoutParams();
                    rightParams.weight = widthAll - widthLeftAnim;
                    guessSongResultActivity_ivRightProgress.setLayoutParams(rightParams);
                    // The bar grows only after the layout that applies the new weights, because
                    // the right bar's pivot needs its new width.
                    guessSongResultActivity_llProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            CommonUtils.removeGlobalOnLayoutListener(guessSongResultActivity_llProgress, this);
                            // The right bar scales from its right edge, so it grows toward the
                            // center over 880 ms while the left bar scales at the same time.
                            guessSongResultActivity_ivRightProgress.setPivotX(guessSongResultActivity_ivRightProgress.getWidth());
                            ValueAnimator progressAnim = ValueAnimator.ofFloat(0, 1f);
                            progressAnim.setDuration(880);
                            progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    float value = valueAnimator.getAnimatedFraction();
                                    guessSongResultActivity_ivLeftProgress.setScaleX(value);
                                    guessSongResultActivity_ivRightProgress.setScaleX(value);
                                }
                            });
                            progressAnim.start();
                            // The first pair given to `animator` enters first: the winning team
                            // for a blue or red win, and blue for any other value.
                            if (winner == VoiceChatRoomConfig.GuessSong.Winner.Blue) {
                                animator(subBlueTitle, subBlueListContainer, subRedTitle, subRedListContainer);
                            } else if (winner == VoiceChatRoomConfig.GuessSong.Winner.Red) {
                                animator(subRedTitle, subRedListContainer, subBlueTitle, subBlueListContainer);
                            } else {
                                animator(subBlueTitle, subBlueListContainer, subRedTitle, subRedListContainer);
                            }
                        }

                        // Fades in each view while sliding it up to its place. The delays are 440
                        // ms and 800 ms for the first title and list, then 1160 ms and 1484 ms for
                        // the second, each lasting 720 ms; null views are skipped.
                        private void animator(View leftTitle, View leftList, View rightTitle, View rightList) {
                            if (leftTitle != null) {
                                final ObjectAnimator titleAlpha = ObjectAnimator.ofPropertyValuesHolder(
                                        leftTitle,
                                        PropertyValuesHolder.ofFloat("alpha", 0, 1f),
                                        PropertyValuesHolder.ofFloat("translationY", 30f, 0f)
                                );
                                titleAlpha.setStartDelay(440);
                                titleAlpha.setDuration(720);
                                titleAlpha.start();
                            }
                            if (leftList != null) {
                                final ObjectAnimator listAlpha = ObjectAnimator.ofPropertyValuesHolder(
                                        leftList,
                                        PropertyValuesHolder.ofFloat("alpha", 0, 1f),
                                        PropertyValuesHolder.ofFloat("translationY", 50f, 0f)
                                );
                                listAlpha.setStartDelay(800);
                                listAlpha.setDuration(720);
                                listAlpha.start();
                            }

                            if (rightTitle != null) {
                                final ObjectAnimator titleAlpha = ObjectAnimator.ofPropertyValuesHolder(
                                        rightTitle,
                                        PropertyValuesHolder.ofFloat("alpha", 0, 1f),
                                        PropertyValuesHolder.ofFloat("translationY", 40f, 0f)
                                );
                                titleAlpha.setStartDelay(1160);
                                titleAlpha.setDuration(720);
                                titleAlpha.start();
                            }
                            if (rightList != null) {
                                final ObjectAnimator listAlpha = ObjectAnimator.ofPropertyValuesHolder(
                                        rightList,
                                        PropertyValuesHolder.ofFloat("alpha", 0, 1f),
                                        PropertyValuesHolder.ofFloat("translationY", 50f, 0f)
                                );
                                listAlpha.setStartDelay(1484);
                                listAlpha.setDuration(720);
                                listAlpha.start();
                            }
                        }
                    });
                }
            });
            animatorSet.start();
        }
        // The share button fades in after a one second delay only when `noAnim` is true; otherwise
        // it is removed from layout.
        if (noAnim) {
            guessSongResultActivity_share.setVisibility(View.VISIBLE);
            guessSongResultActivity_share.setOnClickListener(clickListener);
            final ObjectAnimator shareAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(guessSongResultActivity_share, PropertyValuesHolder.ofFloat("alpha", 0, 1f));
            shareAlphaAnimator.setDuration(1000);
            shareAlphaAnimator.setStartDelay(1000);
            shareAlphaAnimator.start();
        } else {
            guessSongResultActivity_share.setVisibility(View.GONE);
        }
        if (mPresenter.showFollowButton()) {
            // When `noAnim` is false, the follow button's width is fixed at 178dp.
            if (!noAnim) {
                ViewGroup.LayoutParams layoutParams = guessSongResultActivity_follow.getLayoutParams();
                layoutParams.width = DipPxConversion.dip2px(178);
                guessSongResultActivity_follow.setLayoutParams(layoutParams);
            }
            // The button is reset to active "follow all" each time, undoing any disabled state
            // left from a previous follow.
            guessSongResultActivity_follow.setVisibility(View.VISIBLE);
            guessSongResultActivity_follow.setOnClickListener(clickListener);
            guessSongResultActivity_follow.setText(R.string.guess_song_follow_all);
            final ObjectAnimator shareAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(guessSongResultActivity_follow, PropertyValuesHolder.ofFloat("alpha", 0, 1f));
            shareAlphaAnimator.setDuration(1000);
            shareAlphaAnimator.setStartDelay(1000);
            shareAlphaAnimator.start();
            guessSongResultActivity_follow.setOnClickListener(clickListener);
        } else {
            guessSongResultActivity_follow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedPlay(int[] desids) {
        guessSongResultActivity_ordinaryPerspective.setVisibility(View.GONE);
        guessSongResultActivity_backgroundView.setVisibility(View.VISIBLE);
        guessSongResultActivity_prospectView.setVisibility(View.VISIBLE);
        guessSongResultActivity_share.setVisibility(View.VISIBLE);
        guessSongResultActivity_backTime.setVisibility(View.VISIBLE);

        try {
            // Only a pair of ids is used: the first builds the background animation and the second
            // the foreground, which loops. Any other length leaves both views visible but empty.
            if (desids.length == 2) {
                LottieAnimationManager.ins().generateLocalAnimation(desids[0],
                        new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                            @Override
                            public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                                super.onBuildFinished(animationEntity);
                                // The callback may arrive after the view is gone, so the animation
                                // is applied only when both the entity and the view are non-null.
                                if (animationEntity != null && guessSongResultActivity_backgroundView != null) {
                                    guessSongResultActivity_backgroundView.prepareAndPlayAnimation(animationEntity);
                                }
                            }

                            @Override
                            public void onDownloading() {
                                super.onDownloading();
                            }
                        });
                LottieAnimationManager.ins().generateLocalAnimation(desids[1],
                        new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                            @Override
                            public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                                super.onBuildFinished(animationEntity);
                                if (animationEntity != null && guessSongResultActivity_prospectView != null) {
                                    guessSongResultActivity_prospectView.prepareAndPlayAnimation(animationEntity);
                                    guessSongResultActivity_prospectView.setLoop(true);
                                }
                            }

                            @Override
                            public void onDownloading() {
                                super.onDownloading();
                            }
                        });
            }
        } catch (IllegalArgumentException | IllegalStateException e) {

        }
    }

    @Override
    public void onReceivedOrdinaryPerspective(int defaultResId) {
        guessSongResultActivity_backTime.setVisibility(View.VISIBLE);
        guessSongResultActivity_ordinaryPerspective.setVisibility(View.VISIBLE);
        guessSongResultActivity_ordinaryPerspective.setImageResource(defaultResId);
        guessSongResultActivity_backgroundView.setVisibility(View.GONE);
        guessSongResultActivity_prospectView.setVisibility(View.GONE);
        guessSongResultActivity_share.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedFinishInstructions(long second) {
        guessSongResultActivity_backTime.setVisibility(View.VISIBLE);
        // Auto-start games use a different countdown string; `second` is formatted into it as
        // HTML.
        int strId = mPresenter.isAutoStart() ? R.string.guess_song_back_time2 : R.string.guess_song_back_time;
        guessSongResultActivity_backTime.setText(CommonUtils.fromHtml(guessSongResultActivity_backTime.getContext(), strId, second));
    }

    @Override
    public void finish() {
        // Every exit, including the back button, returns a result flag and the play id to the
        // caller.
        Intent intent = new Intent();
        intent.putExtra("guess_song_result", true);
        intent.putExtra("guess_song_game_id", mPresenter.providePlayId());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onReceivedActivityResultFinish() {
        // Hides the share preview image that `onShare` placed behind the share screen.
        if (guessSongResultActivity_shareBg != null) {
            guessSongResultActivity_shareBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIViewDestroyed() {
        // Cancels any running animators for every bound player holder.
        for (int i = 0; i < playerHolders.size(); i++) {
            playerHolders.valueAt(i).cancelAnimators();
        }
    }

    /**
     * Renders the header, team lists and a share footer into one bitmap, saves it as a JPEG in the
     * share cache folder, shows a scaled copy as this screen's background, and opens the share
     * screen with the file path, play id and room id.
     */
    private void onShare() {
        try {
            final Resources resources = getResources();
            final int margin = resources.getDimensionPixelSize(R.dimen.margin_tiny);
            final FrameLayout capRoot = findViewById(R.id.guessSongResultActivity_capRoot);
            final Bitmap logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.songquiz_logo_fun_guessing_songs2);
            final View footerRoot = getLayoutInflater().inflate(R.layout.guess_song_result_share_activity_layout,
                    capRoot, false);

            // The footer is never attached to the window, so it is measured at the root's exact
            // width with unbounded height and laid out by hand; without this its size would be
            // zero and it would draw nothing.
            footerRoot.measure(View.MeasureSpec.makeMeasureSpec(capRoot.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            footerRoot.layout(0, 0, footerRoot.getMeasuredWidth(), footerRoot.getMeasuredHeight());

            final View headerRoot = findViewById(R.id.guessSongResultActivity_capTopRoot);
            final View middleRoot = findViewById(R.id.guessSongResultActivity_capListRoot);

            final int rootWidth = capRoot.getWidth();
            final int rootHeight = headerRoot.getHeight() + middleRoot.getHeight() + footerRoot.getHeight();
            // The image is at least as tall as a 9:16 portrait. A 1080 px wide root with 1500 px
            // of content (ratio 0.72 > 0.5625) becomes 1080 × 1920, while 2400 px of content
            // (ratio 0.45) keeps its height of 2400.
            final Bitmap resultBitmap = Bitmap.createBitmap(rootWidth, rootWidth * 1f / rootHeight > 0.5625f ? (int) (rootWidth / 0.5625f + 0.5f) : rootHeight, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(resultBitmap);

            final Drawable background = capRoot.getBackground();
            // Only a solid color background is copied to the image; any other background type
            // leaves the bitmap's initial transparent pixels.
            if (background instanceof ColorDrawable) {
                canvas.drawColor(((ColorDrawable) background).getColor());
            }
            canvas.save();
            headerRoot.draw(canvas);
            // The list is drawn directly below the header, and the save/restore pair undoes the
            // shift before the footer is placed.
            canvas.translate(0, headerRoot.getHeight());
            middleRoot.draw(canvas);
            canvas.restore();
            canvas.save();
            // The footer is pinned to the bottom edge of the bitmap, so any extra height added for
            // the 9:16 minimum falls between the lists and the footer.
            canvas.translate(0, canvas.getHeight() - footerRoot.getHeight());

            footerRoot.draw(canvas);
            canvas.restore();
            // The logo is scaled to 128dp wide and drawn at the top-left, inset by the tiny margin
            // on both axes.
            final float logoScale = DipPxConversion.dip2px(128) * 1f / logoBitmap.getWidth();
            final Matrix matrix = new Matrix();
            matrix.postScale(logoScale, logoScale);
            canvas.save();
            canvas.translate(margin, margin);
            canvas.drawBitmap(logoBitmap, matrix, null);
            canvas.restore();

            final File shareDir = new File(SDCardConfig.FILE_CACHE_SHARE_IMAGE);
            // The whole share cache folder is deleted before saving, so only the newest share
            // image stays; the file name includes the current time in milliseconds.
            if (shareDir.exists()) {
                SDCardUtils.delete(shareDir);
            }

            String shareFileName = "share" + System.currentTimeMillis() + ".jpg";
            String shareUrl = BitmapUtil.saveBitmap(resultBitmap, SDCardConfig.FILE_CACHE_SHARE_IMAGE, shareFileName);
            final float scaleWidth = 1f * DeviceConfig.displayWidthPixels() / resultBitmap.getWidth();
            final float scaleHeight = 1f * DeviceConfig.displayHeightPixels() / resultBitmap.getHeight();
            final Matrix scaleMatrix = new Matrix();
            // When the bitmap is larger than the screen on either axis, the larger ratio is used
            // so the copy still covers the screen; otherwise the smaller ratio is used. A 1080 ×
            // 1920 image on a 1080 × 2340 screen gives ratios 1 and 1.21875, so the scale is
            // 1.21875.
            final float scale = (scaleWidth <= 1 || scaleHeight <= 1) ? Math.max(scaleWidth, scaleHeight) : Math.min(scaleWidth, scaleHeight);
            scaleMatrix.preScale(scale, scale);
            final Bitmap shareBackgroundImage = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), scaleMatrix, false);
            if (guessSongResultActivity_shareBg != null) {
                guessSongResultActivity_shareBg.setImageBitmap(shareBackgroundImage);
                guessSongResultActivity_shareBg.setVisibility(View.VISIBLE);
            }
            final Intent intent = new Intent(this, NewShareActivity.class);
            intent.putExtra("share_index", 23);
            intent.putExtra("share_url", shareUrl);
            intent.putExtra("id", mPresenter.providePlayId());
            intent.putExtra("roomId", mPresenter.provideRoomId());
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Shared click handler for every item row and the screen's buttons, dispatching on the clicked
     * view's id.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final int id = v.getId();
            if (id == R.id.guessSongResultActivity_userAvatar) {
                final Object tag = v.getTag();
                // The avatar's plain tag carries the user; the user panel is allowed to follow
                // only when the screen was not opened from the record list.
                if (tag instanceof BaseUserEntity) {
                    final BaseUserEntity entity = (BaseUserEntity) tag;
                    UserPanelDialog.showForVoiceChatWithPart2Source(GuessSongResultActivity.this,
                            "voice_chat_guess_song_result", entity.getUserId(), entity, !mPresenter.isFromRecordList(),
                            FollowConfig.FollowSource.GUESS_FOLLOW, null, true, "songquizHome");
                }
            } else if (id == R.id.guessSongResultActivity_imgBack) {
                GuessSongResultActivity.this.finish();
            } else if (id == R.id.guessSongResultActivity_share) {
                onShare();
            } else if (id == R.id.ivAddUserPraiseTitle) {
                // The praise and follow buttons carry the user under the `R.id.tag_0` key. A
                // praise click also removes that user's guide bubble, if one is present.
                final Object tag = v.getTag(R.id.tag_0);
                if (tag instanceof BaseUserEntity) {
                    final BaseUserEntity entity = (BaseUserEntity) tag;
                    mPresenter.requestUserPraiseTitle(entity);
                    final View view = titleGuideBubble.get(entity.getId());
                    if (view != null) {
                        guessSongResultActivityScrollViewContentLayout.removeView(view);
                    }
                }
            } else if (id == R.id.ivAddUserFollow) {
                final Object tag = v.getTag(R.id.tag_0);
                if (tag instanceof BaseUserEntity) {
                    final BaseUserEntity entity = (BaseUserEntity) tag;
                    mPresenter.requestFollowUser(entity);
                }
            } else if (id == R.id.guessSongResultActivity_follow) {
                mPresenter.requestFollowAllUser();
            }
        }

    };


    /**
     * Builds a game-over message from a fixed JSON sample, stores it as the game-over parameter
     * under key 1 with a ten-minute window starting now, and launches this screen with the
     * message's room id.
     */
    public static void debug(Context context) {
        final JSONObject jsonObject = JsonUtils.getJSONObject("{\"roomId\":\"102878\",\"roomCode\":\"80014165\",\"groupId\":\"@#GUESS102510\",\"roomType\":\"chatRoom\",\"client\":\"server\",\"action\":\"SONGQUIZ_GAME_OVER\",\"sendTime\":\"1694058418121\",\"minIMVersion\":\"31\",\"content\":{\"reason\":\"0\",\"subjectReason\":\"3\",\"playId\":\"e03525dc-792f-481b-bfca-1313d04bb015\",\"index\":\"6\",\"total\":\"6\",\"showRankTime\":\"1694058433096\",\"beginEndTime\":\"1694058439096\",\"returnEndTime\":\"1694058733096\",\"redScore\":\"400\",\"blueScore\":\"200\",\"stateCombustion\":\"\",\"overtake\":\"\",\"continuous\":{\"team\":\"\",\"num\":\"0\"},\"lastSubject\":{\"subjectId\":\"9028\",\"answerStartTime\":\"1694058420096\",\"answerEndTime\":\"1694058430096\",\"answers\":[{\"cn\":\"为我好\",\"hk\":\"為我好\",\"tw\":\"為我好\",\"en\":\"\"}],\"uploadUser\":{\"nickname\":\"SampleUploader\",\"portrait\":\"https://img.example/user/avatar/uploader.jpg\"},\"style\":{\"styleId\":\"47\",\"classifyId\":\"0\",\"name\":{\"cn\":\"汪苏泷专区测试测试测(普通)\",\"hk\":\"汪苏泷专区(普通)\",\"tw\":\"汪苏泷专区(普通)\",\"en\":\"汪苏泷专区测试测试测测试测试测测试测试测(Normal)\"}}},\"winner\":\"red\",\"mvpUserId\":\"117378037\",\"red\":{\"users\":[{\"user\":{\"userId\":\"16936830\",\"nickname\":\"SampleUserA\",\"portrait\":\"https://img.example/user/avatar/a.jpg\",\"gender\":\"2\",\"level\":\"12\",\"vipExpires\":\"1745812506000\",\"isDisplayVip\":\"1\",\"yachtExpires\":\"1682697600000\",\"yachtLevel\":\"100\",\"isDisplayYacht\":\"1\"},\"seatNo\":\"4\",\"score\":\"200\",\"correctNum\":\"0\",\"pendant\":\"\"},{\"user\":{\"userId\":\"117378037\",\"nickname\":\"SampleUserB\",\"portrait\":\"https://static.example/images/client/default_avatar_v2.png\",\"gender\":\"2\",\"level\":\"11\",\"vipExpires\":\"1626162731000\",\"isDisplayVip\":\"1\",\"yachtExpires\":\"0\",\"yachtLevel\":\"0\",\"isDisplayYacht\":\"0\"},\"seatNo\":\"5\",\"score\":\"50\",\"correctNum\":\"0\",\"pendant\":\"https://img.example/pendant/sample.png\"}]},\"blue\":{\"users\":[{\"user\":{\"userId\":\"117377922\",\"nickname\":\"SampleUserC\",\"portrait\":\"https://img.example/user/avatar/c.jpg\",\"gender\":\"2\",\"level\":\"8\",\"vipExpires\":\"0\",\"isDisplayVip\":\"1\",\"yachtExpires\":\"0\",\"yachtLevel\":\"0\",\"isDisplayYacht\":\"0\"},\"seatNo\":\"1\",\"score\":\"200\",\"correctNum\":\"0\",\"pendant\":\"\"},{\"user\":{\"userId\":\"117379363\",\"nickname\":\"SampleUserD\",\"portrait\":\"https://img.example/user/avatar/d.jpg\",\"gender\":\"2\",\"level\":\"9\",\"vipExpires\":\"1694948493000\",\"isDisplayVip\":\"1\",\"yachtExpires\":\"0\",\"yachtLevel\":\"0\",\"isDisplayYacht\":\"0\"},\"seatNo\":\"2\",\"score\":\"100\",\"correctNum\":\"0\",\"pendant\":\"\"}]},\"lastUpdateTime\":\"1694058337634\",\"watchUserUpdateTime\":\"1694058245505\",\"watchUserNum\":\"0\",\"memberNum\":\"4\",\"seatApplyNum\":\"0\",\"lockSeatUpdateTime\":\"0\"}}");
        final GuessSongRoomGameOverMessage guessSongHostSignUpMessage = new GuessSongRoomGameOverMessage.Builder(0,jsonObject).build();
        final long curServiceTime = System.currentTimeMillis();
        final GuessSongGameOverParam param = new GuessSongGameOverParam(guessSongHostSignUpMessage.getGameOverReason(), curServiceTime, curServiceTime + 10 * 60 * 1000L,
                guessSongHostSignUpMessage.getWinner(),
                guessSongHostSignUpMessage.getMvpUserId(),
                guessSongHostSignUpMessage.getRedTeamEntity(),
                guessSongHostSignUpMessage.getBlueTeamEntity(),
                guessSongHostSignUpMessage.getRoomId(), guessSongHostSignUpMessage.getPlayId(), false);
        final Intent intent = new Intent(context, GuessSongResultActivity.class);
        intent.putExtra("roomId", guessSongHostSignUpMessage.getRoomId());
        GuessSongGameOverParamIntent.setGameOverParam(1, param);
        context.startActivity(intent);
    }

    /**
     * Loads the beginner icon once and gives it fixed 13dp square bounds, then caches it for later
     * rows. If the drawable cannot be loaded it returns null, and the next call tries again.
     */
    private Drawable getSongquizBeginnerIcon() {
        if (songquizBeginnerIcon == null) {
            final Drawable icon = ContextCompat.getDrawable(this, R.drawable.public_icn_tiro_seedling);
            if (icon != null) {
                final int widthAndHeight = DipPxConversion.dip2px(13);
                icon.setBounds(0, 0, widthAndHeight, widthAndHeight);
                songquizBeginnerIcon = icon;
                return songquizBeginnerIcon;
            }
            return null;
        } else {
            return songquizBeginnerIcon;
        }
    }
}
