/*
 * Feeds a vertical RecyclerView of mood posts, where each row is a MoodHolder with an inline
 * video, a sender header, a like/comment/share/gift bar, a nested comment preview and chorus or
 * score badges. listData is the single source for every row. The public mutators (setListData,
 * likeMood, commentMood, followUser and the rest) change a MoodHomeInfo and then either patch the
 * bound holder found through recyclerView or ask RecyclerView to rebind. Every clickable view
 * carries its adapter position as a tag, so the shared listeners read it back to index listData,
 * and user actions go out through IMoodListActionListener or the optional IMoodAdapter host. Video
 * callbacks route to the MediaPlayerManager singleton with this adapter's hashCode as owner key.
 * Scroll callbacks from the base class pause, resume and reset the chorus avatar effect, which
 * caches one position in mTemporaryPosition.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapWithRippleDisplayer;
import com.pelnoren.chunk.app.utils.AppUtils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.VerticalScrollLayout;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView;
import com.pelnoren.chunk.app.widget.recycler.WrapContentLinearLayoutManager;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager;
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController;
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankScrollAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.mood.ScrollControlRecyclerViewAdapter;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.media.v55.PlayConfig;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodRankEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.home.mood.SingScore;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MoodAdapter2 extends ScrollControlRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private final String TAG = MoodAdapter2.class.getSimpleName();
    /**
     * Shared image options for every round avatar in the rows: the default head drawable as
     * placeholder and a circular displayer. It is built once in the constructor and reused by each
     * holder and each bind.
     */
    private final DisplayImageOptions circleOption;
    private final Typeface mFont;
    private final boolean autoPlay;
    /**
     * Read once from the helper app instance in the constructor, so every row shows the mute icon
     * and voice tip as they were when the adapter was created. isVoiceTipShow is true only while
     * the room mute has never been operated.
     */
    private final boolean isMute;
    private final boolean isVoiceTipShow;
    /**
     * Passed to every CommentHolder as the nickname color for the comment spans.
     */
    private final int color_70b;
    /**
     * Pixel sizes precomputed from dips. dp10 bounds the guide-state icon, dp14 bounds the sing
     * and chorus icons, and dp20 is passed to ViewHelper.setViewOutline for the rank scroller.
     */
    private final int dp10;
    private final int dp14;
    private final int dp20;
    /**
     * Used by setRecordedReferredInfo for the plain sing style; its bounds are set once in the
     * constructor and never change afterwards.
     */
    private final Drawable moodDetailSingDrawable;
    /**
     * Held weakly, so every use goes through get() and several paths return early when the
     * activity is gone or finishing.
     */
    protected final WeakReference<Activity> mContext;
    /**
     * Backing list for all rows; adapter positions index it directly. Every structural change must
     * be followed by a matching notify call, or the position tags on bound views point at the
     * wrong items.
     */
    private final List<MoodHomeInfo> listData = new ArrayList<>();
    /**
     * Host-supplied list type. A value of 2 hides the voice controls in MoodHolder. For likes from
     * the heart button, 0 or 1 send 1 as the last like argument and any other value sends 2.
     */
    private final int mType;
    private final IMoodListActionListener actionListener;
    /**
     * Used to look up bound holders by adapter position. followUser, commentMood, likeMood,
     * refreshMoodGiftPrice, pause and getCurrentViewHolder call it without a null check, so it
     * must be set before they run.
     */
    private RecyclerView recyclerView;
    /**
     * Copied into each MoodVideoView when a holder is constructed, so a later change reaches only
     * holders created afterwards.
     */
    private MoodVideoView.GiftTrackActionListener mGiftTrackActionListener;
    /**
     * Optional host hooks; every use is null-checked, and without a host the scroll callbacks
     * never resume or auto-start video.
     */
    private IMoodAdapter iMoodAdapter;
    /**
     * Position whose item and holder are cached in the two fields below for the avatar effect. -1
     * means nothing is cached, and resetPosition sets it back whenever listData changes, so a
     * shifted index cannot reuse a stale item.
     */
    private int mTemporaryPosition = -1;
    private MoodHomeInfo mAvatarDynamicEffectMoodHomeInfo;
    private MoodHolder mAvatarDynamicEffectCurrentMoodHolder;

    /**
     * The recyclerView and the gift listener are stored before any holder can exist. The font,
     * drawable, color and dip sizes are resolved once from the activity here, not on each bind.
     */
    public MoodAdapter2(Activity context, RecyclerView recyclerView, int type, boolean autoPlay, IMoodListActionListener actionListener, MoodVideoView.GiftTrackActionListener giftTrackActionListener) {
        mContext = new WeakReference<>(context);
        mType = type;
        setRecyclerView(recyclerView);
        setGiftTrackActionListener(giftTrackActionListener);
        circleOption = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapWithRippleDisplayer())
                .build();
        // Loaded from app assets; applied to the score and chorus count text in every holder.
        mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Kelson Sans Bold.ttf");
        this.autoPlay = autoPlay;
        this.actionListener = actionListener;
        isMute = HelperUtils.getHelperAppInstance().hasRoomMute();
        isVoiceTipShow = !HelperUtils.getHelperAppInstance().hasRoomMuteOperated();
        moodDetailSingDrawable = ContextCompat.getDrawable(context, R.drawable.mood_detail_sing);
        color_70b = ContextCompat.getColor(context, R.color.yc_70b);
        dp10 = DipPxConversion.dip2px(context, 10);
        dp14 = DipPxConversion.dip2px(context, 14);
        dp20 = DipPxConversion.dip2px(context, 20);
        // The bounds are required because setCompoundDrawables draws the drawable at its current
        // bounds instead of its intrinsic size.
        if (moodDetailSingDrawable != null) {
            moodDetailSingDrawable.setBounds(0, 0, dp14, dp14);
        }
    }

    /**
     * Replaces the whole list. The old count is captured first because the base notify helper is
     * given it after the list is cleared and refilled. Null or empty input leaves an empty list.
     * The avatar cache is reset since positions may now refer to different items, and the host
     * then learns the new count.
     */
    public void setListData(List<MoodHomeInfo> data) {
        final int previousItemCount = getItemCount();
        listData.clear();
        resetPosition();
        if (!CollectionUtils.isEmpty(data)) listData.addAll(data);
        notify(previousItemCount);
        if (iMoodAdapter != null) iMoodAdapter.onDataListRefreshed(getItemCount());
    }

    /**
     * Appends at the end and announces only the inserted range, starting at the old size. For
     * example, 20 existing plus 10 new gives notifyItemRangeInserted(20, 10). Existing rows keep
     * their positions and tags. Null or empty input does nothing, not even the host callback.
     */
    public void addListData(List<MoodHomeInfo> data) {
        if (!CollectionUtils.isEmpty(data)) {
            resetPosition();
            final int oldSize = listData.size();
            listData.addAll(data);
            notifyItemRangeInserted(oldSize, data.size());
            if (iMoodAdapter != null) iMoodAdapter.onDataListRefreshed(getItemCount());
        }
    }

    /**
     * Marks every mood by userId as followed, since one user can own several rows. Bound rows hide
     * the follow button at once. Rows not bound get a Follow payload, so the payload bind hides
     * the button later without a full rebind.
     */
    public void followUser(int userId) {
        final int previousItemCount = getItemCount();
        MoodHomeInfo moodInfo;
        MoodHolder viewHolder;
        for (int i = 0; i < previousItemCount; i++) {
            moodInfo = listData.get(i);
            if (moodInfo.getUser().getUserId() == userId) {
                moodInfo.setIsFollow(true);
                viewHolder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    viewHolder.mItemMoodSenderNicknameAttention.setVisibility(View.GONE);
                } else {
                    notifyItemChanged(i, ItemChange.Follow);
                }
            }
        }
    }

    /**
     * Removes the first mood whose feedId matches; with no match it returns without notifying. If
     * that row is bound, its video is paused first with this adapter's hashCode as owner key, the
     * same key the play callbacks use, so playback for the removed item stops.
     */
    public void deleteMood(String feedId) {
        final int previousItemCount = getItemCount();

        int moodPosition = -1;
        for (int i = 0; i < listData.size(); i++) {
            final MoodHomeInfo moodInfo = listData.get(i);
            if (moodInfo != null && TextUtils.equals(moodInfo.getFeedId(), feedId)) {
                moodPosition = i;
                break;
            }
        }

        if (moodPosition == -1)
            return;

        final MoodHomeInfo moodInfo = listData.get(moodPosition);
        if (moodInfo != null && recyclerView != null) {
            final MoodVideoView moodVideoView = getCurrentMoodView(moodPosition);
            if (moodVideoView != null) {
                MediaPlayerManager.ins().pausePlayback(moodInfo.getVideo(), moodVideoView.getMediaResId(), hashCode());
            }
        }
        // Removing shifts every later index down by one, hence the cache reset before notifying
        // with the count taken at entry.
        listData.remove(moodPosition);
        resetPosition();
        notify(previousItemCount);
    }

    /**
     * Only updates the model of the first match through setPublic. No view is refreshed here, so
     * the change shows the next time that row binds.
     */
    public void modifyStatusMood(String feedId) {
        for (MoodHomeInfo info : listData) {
            if (info != null && TextUtils.equals(info.getFeedId(), feedId)) {
                info.setPublic();
                break;
            }
        }
    }

    /**
     * Sets the comment count on the first mood with this feedId and, if its row is bound, rebinds
     * the comment area in replace mode (isAppend false). An empty feedId returns at once.
     */
    public void commentMood(String feedId, int commentCount) {
        if (TextUtils.isEmpty(feedId)) return;
        final int previousItemCount = getItemCount();
        MoodHomeInfo moodInfo;
        MoodHolder viewHolder;
        for (int i = 0; i < previousItemCount; i++) {
            moodInfo = listData.get(i);
            if (moodInfo == null || !TextUtils.equals(moodInfo.getFeedId(), feedId)) continue;
            moodInfo.setCommentCount(commentCount);
            viewHolder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null)
                viewHolder.setCommentData(moodInfo, i, false);
            break;
        }
    }

    /**
     * Adds one comment to the first matching mood and bumps its count by one, for example 7 to 8.
     * The bound holder then rebinds in append mode, which expects the new comment at index 0 of
     * getComments(); see setCommentData.
     */
    public void commentMood(String feedId, MoodHomeInfo.CommentsBean commentsBean) {
        final int previousItemCount = getItemCount();
        MoodHomeInfo moodInfo;
        MoodHolder viewHolder;
        for (int i = 0; i < previousItemCount; i++) {
            moodInfo = listData.get(i);
            if (moodInfo == null || !TextUtils.equals(moodInfo.getFeedId(), feedId)) continue;
            moodInfo.addComments(commentsBean);
            moodInfo.setCommentCount(moodInfo.getCommentCount() + 1);
            viewHolder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null)
                viewHolder.setCommentData(moodInfo, i, true);
            break;
        }
    }

    /**
     * Applies the caller's like state and count to the first match and refreshes the bound row's
     * icon and number without any animation. An empty feedId returns at once.
     */
    public void likeMood(String feedId, long likeCount, boolean isLike) {
        if (TextUtils.isEmpty(feedId)) return;
        final int previousItemCount = getItemCount();
        MoodHolder viewHolder;
        MoodHomeInfo moodInfo;
        for (int i = 0; i < previousItemCount; i++) {
            moodInfo = listData.get(i);
            if (moodInfo == null || !TextUtils.equals(moodInfo.getFeedId(), feedId)) continue;
            moodInfo.setLikeCount(likeCount);
            moodInfo.setIsLike(isLike);
            viewHolder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                viewHolder.setLikeData(moodInfo);
            }
            break;
        }
    }

    /**
     * Marks the first match as liked. When isLike is true it adds one to the count, for example 41
     * to 42; with false the count is left as is. Click handlers call it with false when the mood
     * is already liked, so that tap only replays the effect.
     */
    public void likeSuccess(String feedId, boolean isLike) {
        if (recyclerView == null) return;
        MoodHolder viewHolder;
        for (int i = 0; i < listData.size(); i++) {
            final MoodHomeInfo moodInfo = listData.get(i);
            if (moodInfo != null && TextUtils.equals(moodInfo.getFeedId(), feedId)) {
                moodInfo.setIsLike(true);
                long likeCount = moodInfo.getLikeCount();
                if (isLike) {
                    likeCount += 1;
                    moodInfo.setLikeCount(likeCount);
                }
                viewHolder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    // A running Lottie like animation is cancelled first so playAnimation starts
                    // it again from the beginning.
                    if (viewHolder.mLikeAnim.isAnimating())
                        viewHolder.mLikeAnim.cancelAnimation();
                    viewHolder.mLikeAnim.setVisibility(View.VISIBLE);
                    viewHolder.mLikeAnim.playAnimation();
                    // Pops the heart icon with the shared scale animation, then shows the red icon
                    // and the updated count.
                    viewHolder.animateFavorite();
                    viewHolder.mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_red);
                    viewHolder.mItemMoodFavoriteText.setText(NumberUtil.formatNumberW(mContext.get(), likeCount));
                }
                break;
            }
        }
    }

    /**
     * There is only one row type: case 0 and default both inflate item_mood_content into a
     * MoodHolder, unattached so RecyclerView adds it itself.
     */
    @Override
    public MoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoodHolder viewHolder;
        switch (viewType) {
            case 0:
            default: {
                viewHolder = new MoodHolder(LayoutInflater.from(mContext.get()).inflate(R.layout.item_mood_content, parent, false));
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Full binds go to MoodHolder.bindData, which runs the base bind from MoodHolderOld first.
        if (viewHolder instanceof MoodHolder) {
            ((MoodHolder) viewHolder).bindData(position);
        }
    }

    /**
     * Non-empty payloads patch the row in place: Follow hides the follow button and any other
     * payload is ignored. With no payloads it falls back to the superclass method.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!CollectionUtils.isEmpty(payloads)) {
            for (Object payload : payloads) {
                if (payload instanceof ItemChange && holder instanceof MoodHolder) {
                    switch ((ItemChange) payload) {
                        case Follow: {
                            ((MoodHolder) holder).mItemMoodSenderNicknameAttention.setVisibility(View.GONE);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(listData) ? 0 : listData.size();
    }

    /**
     * Returns the createTime of the last item, or 0 when the list is empty or its last entry is
     * null.
     */
    public long getLastTime() {
        if (!CollectionUtils.isEmpty(listData)) {
            MoodHomeInfo info = listData.get(listData.size() - 1);
            if (info != null) return info.getCreateTime();
        }
        return 0;
    }

    /**
     * When a scroll starts away from a row, its video pauses and the skip-prelude control is
     * hidden. Its chorus avatars then shrink back through the reset path with isScroll true, which
     * passes 300 to the scale calls.
     */
    @Override
    public void onScrollStartAtPosition(RecyclerView.ViewHolder viewHolder, int position, boolean isLastAnim) {
        super.onScrollStartAtPosition(viewHolder, position, isLastAnim);
        if (viewHolder instanceof MoodHolder) {
            final MoodHolder moodHolder = (MoodHolder) viewHolder;
            moodHolder.mMoodVideoView.pause();
            moodHolder.mMoodVideoView.showOrHideSkipPrelude(false);
            resetStateAvatarDynamicEffect(position, true);
        }
    }

    @Override
    public void onScrolledToPosition(RecyclerView.ViewHolder viewHolder, int position) {
        super.onScrolledToPosition(viewHolder, position);
        if (viewHolder instanceof MoodHolder) {
            final MoodHolder moodHolder = (MoodHolder) viewHolder;
            final MoodHomeInfo moodHomeInfo = moodHolder.moodHomeInfo;
            // Resuming needs a host, an item bound to the holder and the host's consent through
            // clickCanPlay with isUserClick false. Without a host nothing resumes.
            boolean canPlay = iMoodAdapter != null && moodHomeInfo != null && iMoodAdapter.clickCanPlay(moodHomeInfo.getFeedId(), moodHomeInfo.getVideo(), false);
            if (canPlay) {
                moodHolder.mMoodVideoView.resumePlayStatus();//位置切换 强制恢复播放
            }
            // The avatar effect is reset whether or not playback resumes, so it rebuilds from the
            // new position's timing.
            resetStateAvatarDynamicEffect(position, true);
        }
    }

    /**
     * Uses the same gate as onScrolledToPosition, but starts playback with autoStart, and only
     * when the adapter was built with autoPlay.
     */
    @Override
    public void onScrolledToPositionIgnoreSaveStatus(RecyclerView.ViewHolder viewHolder, int position) {
        super.onScrolledToPositionIgnoreSaveStatus(viewHolder, position);
        if (viewHolder instanceof MoodHolder) {
            final MoodHolder moodHolder = (MoodHolder) viewHolder;
            final MoodHomeInfo moodHomeInfo = moodHolder.moodHomeInfo;
            boolean canPlay = iMoodAdapter != null && moodHomeInfo != null && iMoodAdapter.clickCanPlay(moodHomeInfo.getFeedId(), moodHomeInfo.getVideo(), false);
            if (autoPlay && canPlay) {
                moodHolder.mMoodVideoView.autoStart();
            }
        }
    }

    /**
     * A recycled row can be detached mid-animation; cancelling and hiding the like animation here
     * keeps it from showing when the row is bound again.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        if (viewHolder instanceof MoodHolder) {
            MoodHolder moodHolder = (MoodHolder) viewHolder;
            moodHolder.mLikeAnim.cancelAnimation();
            moodHolder.mLikeAnim.setVisibility(View.GONE);
        }
    }

    private void resetPosition() {
        mTemporaryPosition = -1;
    }

    /**
     * Returns both chorus avatars of the row at position to scale 1 and puts the right one back at
     * translationZ 0. isScroll picks the duration passed to CommonUtils.scaleView: 300 when
     * scrolling, 0 otherwise. Both tags are cleared to null, so the next dealAvatarDynamicEffect
     * call sees no stored state and starts its scale animations again.
     */
    public void resetStateAvatarDynamicEffect(int position, boolean isScroll) {
        if (mTemporaryPosition != position) {
            mTemporaryPosition = position;
            // The item and holder are recached only when position changes. listData.get throws for
            // an index outside the list, so callers must pass a valid position.
            mAvatarDynamicEffectMoodHomeInfo = listData.get(position);
            mAvatarDynamicEffectCurrentMoodHolder = getCurrentViewHolder(mTemporaryPosition);
        }
        final MoodHolder oldMoodHolder = mAvatarDynamicEffectCurrentMoodHolder;
        // An unbound row yields a null holder, and the reset is skipped.
        if (oldMoodHolder == null) return;

        oldMoodHolder.itemMoodChorusAvatarRight.setTranslationZ(0);
        if (isScroll) {
            CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarLeft, 300, 1, null);
            CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarRight, 300, 1, null);
        } else {
            CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarLeft, 0, 1, null);
            CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarRight, 0, 1, null);
        }

        oldMoodHolder.itemMoodChorusAvatarLeft.setTag(null);
        oldMoodHolder.itemMoodChorusAvatarRight.setTag(null);
    }

    /**
     * 设置位置动态特效
     */
    public void dealAvatarDynamicEffect(int elapsed, int duration, int position) {
        // Drives the chorus avatar highlight of one row from playback timing. The cached item and
        // holder are refreshed only when position changes, so the repeated calls for the same row
        // reuse them; position must be a valid index into listData.
        if (mTemporaryPosition != position) {
            mTemporaryPosition = position;
            mAvatarDynamicEffectMoodHomeInfo = listData.get(position);
            mAvatarDynamicEffectCurrentMoodHolder = getCurrentViewHolder(mTemporaryPosition);
        }
        final MoodHomeInfo moodHomeInfo = mAvatarDynamicEffectMoodHomeInfo;
        final MoodHolder oldMoodHolder = mAvatarDynamicEffectCurrentMoodHolder;

        // Nothing happens for a null item or a row that is not currently bound.
        if (moodHomeInfo == null || oldMoodHolder == null)
            return;

        // Only chorus moods with status 2 that have role timings animate; every other mood gets
        // the immediate reset with duration 0.
        if (moodHomeInfo.hasChorusSingRoleTimes() && moodHomeInfo.getChorusStatus() == 2) {
            // When duration is under 1000, the row is first reset through the animated path, which
            // clears the tags so the role chosen below starts fresh.
            if (duration < 1000) {
                resetStateAvatarDynamicEffect(position, true);
            }
            // The test below, elapsed - t >= elapsed - duration, reduces to t <= duration, so
            // elapsed cancels out. Scanning from the last entry down picks the latest role entry
            // whose t does not exceed duration. With t values 0, 5000 and 12000 and duration 7000,
            // index 2 fails, index 1 matches and its c is used. If no t is small enough, nothing
            // changes.
            final int filterElapsed = elapsed - duration;
            for (int i = moodHomeInfo.getChorusSingRoleTimes().size() - 1; i > -1; i--) {
                if (elapsed - moodHomeInfo.getChorusSingRoleTimes().get(i).getT() >= filterElapsed) {
                    final int singRoleType = moodHomeInfo.getChorusSingRoleTimes().get(i).getC();
                    // c selects the highlight. 0 grows the left avatar, 1 grows the right one and
                    // lifts it to Z 3 over the left, and 2 grows both. Any other value snaps both
                    // back to normal at once.
                    switch (singRoleType) {
                        case 0: {
                            // A tag of 1 means the view is grown or growing, 0 means normal, and
                            // null means untouched since the last reset. Checking the tag keeps
                            // each call from restarting an animation already headed to the same
                            // scale.
                            if (oldMoodHolder.itemMoodChorusAvatarLeft.getTag() == null || (int) oldMoodHolder.itemMoodChorusAvatarLeft.getTag() != 1) {
                                CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarLeft, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final View view) {
                                        // The tag is written at start as well as at end, so a call
                                        // arriving mid-animation already sees the target state and
                                        // does not start another run.
                                        oldMoodHolder.itemMoodChorusAvatarLeft.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationEnd(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarLeft.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationCancel(final View view) {
                                    }
                                });
                            }
                            // With only the left singer active, the right avatar drops back to Z 0
                            // so it no longer draws over the left one.
                            oldMoodHolder.itemMoodChorusAvatarRight.setTranslationZ(0);
                            if (oldMoodHolder.itemMoodChorusAvatarRight.getTag() == null || (int) oldMoodHolder.itemMoodChorusAvatarRight.getTag() != 0) {
                                CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarRight, 300, 1, new ViewPropertyAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarRight.setTag(0);
                                    }

                                    @Override
                                    public void onAnimationEnd(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarRight.setTag(0);
                                    }

                                    @Override
                                    public void onAnimationCancel(final View view) {
                                    }
                                });
                            }
                            break;
                        }
                        case 1: {
                            if (oldMoodHolder.itemMoodChorusAvatarRight.getTag() == null || (int) oldMoodHolder.itemMoodChorusAvatarRight.getTag() != 1) {
                                CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarRight, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarRight.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationEnd(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarRight.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationCancel(final View view) {
                                    }
                                });
                            }
                            // Z 3 draws the enlarged right avatar above the left one where the two
                            // overlap.
                            oldMoodHolder.itemMoodChorusAvatarRight.setTranslationZ(3);
                            if (oldMoodHolder.itemMoodChorusAvatarLeft.getTag() == null || (int) oldMoodHolder.itemMoodChorusAvatarLeft.getTag() != 0) {
                                CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarLeft, 300, 1, new ViewPropertyAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarLeft.setTag(0);
                                    }

                                    @Override
                                    public void onAnimationEnd(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarLeft.setTag(0);
                                    }

                                    @Override
                                    public void onAnimationCancel(final View view) {
                                    }
                                });
                            }
                            break;
                        }
                        case 2: {
                            if (oldMoodHolder.itemMoodChorusAvatarRight.getTag() == null || (int) oldMoodHolder.itemMoodChorusAvatarRight.getTag() != 1) {
                                CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarRight, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarRight.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationEnd(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarRight.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationCancel(final View view) {
                                    }
                                });
                            }
                            // When both avatars are enlarged, the right one stays at Z 0 so
                            // neither is lifted over the other.
                            oldMoodHolder.itemMoodChorusAvatarRight.setTranslationZ(0);
                            if (oldMoodHolder.itemMoodChorusAvatarLeft.getTag() == null || (int) oldMoodHolder.itemMoodChorusAvatarLeft.getTag() != 1) {
                                CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarLeft, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarLeft.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationEnd(final View view) {
                                        oldMoodHolder.itemMoodChorusAvatarLeft.setTag(1);
                                    }

                                    @Override
                                    public void onAnimationCancel(final View view) {
                                    }
                                });
                            }
                            break;
                        }
                        default: {
                            // Unknown roles snap both avatars to scale 1 with duration 0 and set
                            // both tags to 0, so the next known role animates from a normal state.
                            oldMoodHolder.itemMoodChorusAvatarRight.setTranslationZ(0);
                            CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarLeft, 0, 1, null);
                            CommonUtils.scaleView(oldMoodHolder.itemMoodChorusAvatarRight, 0, 1, null);

                            oldMoodHolder.itemMoodChorusAvatarLeft.setTag(0);
                            oldMoodHolder.itemMoodChorusAvatarRight.setTag(0);
                            break;
                        }
                    }
                    // Only the single matching entry is applied; the scan stops after it.
                    break;
                }
            }
        } else {
            // A mood that is not an animated chorus gets the immediate reset with isScroll false,
            // so its avatars sit at scale 1.
            resetStateAvatarDynamicEffect(position, false);
        }
    }

    /**
     * Returns null when the position has no bound holder or the holder is not a MoodHolder.
     */
    public MoodHolder getCurrentViewHolder(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof MoodHolder) {
            return (MoodHolder) viewHolder;
        }
        return null;
    }

    public void setGiftTrackActionListener(MoodVideoView.GiftTrackActionListener giftTrackActionListener) {
        mGiftTrackActionListener = giftTrackActionListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Pauses the video in every bound row from one row above the first visible one up to end. end
     * is the item count when the last visible row is the last item, otherwise the count minus one.
     * With 10 items and rows 3 to 4 visible, the loop runs 2 through 8; with rows 8 to 9 visible,
     * it runs 7 through 9. Positions without a bound holder give null and are skipped, and layout
     * managers other than LinearLayoutManager skip the whole loop.
     */
    public void pause() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int end = linearLayoutManager.findLastVisibleItemPosition() + 1 >= getItemCount() ? getItemCount() : getItemCount() - 1;
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            // also pause the item just above the first visible one
            if (position > 0) position--;
            for (; position < end; position++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof MoodHolder) {
                    ((MoodHolder) viewHolder).mMoodVideoView.pause();
                }
            }
        }
    }

    /**
     * Returns null when the position is not bound or the holder is not a MoodHolder.
     */
    public MoodVideoView getCurrentMoodView(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof MoodHolder) {
            return ((MoodHolder) viewHolder).mMoodVideoView;
        }
        return null;
    }

    /**
     * Builds a 400 ms pop for the like icon in which scaleX and scaleY together go 0.2, then 1.2,
     * then 1. Start, end and cancel all switch the icon to the red drawable, so the icon is red
     * even when animateFavorite cancels a run midway.
     */
    private AnimatorSet getFavoriteAnimation(final ImageView favoriteIcon) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 0.2f, 1.2f, 1f),
                ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 0.2f, 1.2f, 1f));
        animatorSet.setDuration(400);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                favoriteIcon.setImageResource(R.drawable.mood_like_red);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                favoriteIcon.setImageResource(R.drawable.mood_like_red);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                favoriteIcon.setImageResource(R.drawable.mood_like_red);
            }
        });
        return animatorSet;
    }

    /**
     * Stops the video and the gift track animation of the first bound row whose feedId matches. If
     * the match is not bound, the base notify helper is called with the current count instead. It
     * returns after the first match either way, and a missing recyclerView or no match does
     * nothing.
     */
    public void onStopView(String feedId) {
        final int previousItemCount = getItemCount();
        if (recyclerView == null) return;
        MoodHolder viewHolder;
        for (int i = 0; i < listData.size(); i++) {
            final MoodHomeInfo moodInfo = listData.get(i);
            if (moodInfo != null && TextUtils.equals(moodInfo.getFeedId(), feedId)) {
                viewHolder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    viewHolder.mMoodVideoView.stopPlay(true);
                    viewHolder.stopTrackAnim();
                    return;
                }
                notify(previousItemCount);
                return;
            }
        }
    }

    /**
     * Stores the new gift price on the first mood with this feedId and, if its row is bound,
     * updates its gift label. An empty feedId returns at once.
     */
    public void refreshMoodGiftPrice(String feedId, long giftPrice) {
        if (TextUtils.isEmpty(feedId)) return;
        final int previousItemCount = getItemCount();
        MoodHolder viewHolder;
        MoodHomeInfo moodInfo;
        for (int i = 0; i < previousItemCount; i++) {
            moodInfo = listData.get(i);
            if (moodInfo == null || !TextUtils.equals(moodInfo.getFeedId(), feedId)) continue;
            moodInfo.setGiftPrice(giftPrice);
            viewHolder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                viewHolder.updateGiftPrice(giftPrice);
            }
            break;
        }
    }

    /**
     * Extends the base row with the description, the chorus/score badge, the voice toggle and the
     * top-rank scroller. bindData runs the base bind first and then lays out these extras from the
     * same MoodHomeInfo.
     */
    public class MoodHolder extends MoodHolderOld {
        /**
         * Created lazily on the first bind that has rank data and reused by this holder on later
         * binds.
         */
        private MoodRankScrollAdapter mMoodRankScrollAdapter;

        private final BaseTextView itemMoodDescription;
        private final View itemMoodChorusInfo;
        private final View itemMoodChorusAvatarLayout;
        private final ImageView itemMoodChorusAvatarLeft;
        private final ImageView itemMoodChorusAvatarRight;
        private final LinearLayoutCompat itemMoodScoreLevelLayout;
        private final ImageView itemMoodScoreLevel;
        private final BaseTextView itemMoodScore;
        private final ImageView itemMoodVoice;
        private final View itemMoodVoiceTip;
        private final VerticalScrollLayout itemMoodVerticalScrollLayout;

        MoodHolder(View itemView) {
            super(itemView);
            itemMoodDescription = itemView.findViewById(R.id.itemMoodDescription);
            itemMoodChorusInfo = itemView.findViewById(R.id.itemMoodChorusInfo);
            itemMoodChorusAvatarLayout = itemView.findViewById(R.id.itemMoodChorusAvatarLayout);
            itemMoodChorusAvatarLeft = itemMoodChorusAvatarLayout.findViewById(R.id.itemMoodChorusAvatarLeft);
            itemMoodChorusAvatarRight = itemMoodChorusAvatarLayout.findViewById(R.id.itemMoodChorusAvatarRight);
            itemMoodScoreLevelLayout = itemView.findViewById(R.id.itemMoodScoreLevelLayout);
            itemMoodScoreLevel = itemView.findViewById(R.id.itemMoodScoreLevel);
            itemMoodScore = itemView.findViewById(R.id.itemMoodScore);
            // The score font and shadow are set once per holder because they never depend on the
            // bound item.
            itemMoodScore.setTypeface(mFont);
            itemMoodScore.setShadowLayer(1, 1, 1, ContextCompat.getColor(mContext.get(), R.color.yc_black_50));
            itemMoodVoice = itemView.findViewById(R.id.itemMoodVoice);
            // The voice icon uses the shared click listener, which reads the position tag that
            // bindData sets when mType is not 2.
            itemMoodVoice.setOnClickListener(clickListener);
            itemMoodVoiceTip = itemView.findViewById(R.id.itemMoodVoiceTip);
            itemMoodVerticalScrollLayout = itemView.findViewById(R.id.itemMoodVerticalScrollLayout);
        }

        @Override
        protected MoodHomeInfo bindData(int position) {
            // The base bind returns null when the item at position is null; only the rank scroller
            // is hidden in that case.
            MoodHomeInfo moodHomeInfo = super.bindData(position);
            if (moodHomeInfo != null) {
                // An empty topic spannable hides the description. Otherwise
                // TouchLinkMovementMethod is set so the topic spans inside it take touches.
                Spannable spannable = CommonUtils.getSpannableTopics(mContext.get(), moodHomeInfo.getDescribe());
                if (TextUtils.isEmpty(spannable)) {
                    itemMoodDescription.setVisibility(View.GONE);
                } else {
                    itemMoodDescription.setVisibility(View.VISIBLE);
                    itemMoodDescription.setMovementMethod(TouchLinkMovementMethod.getInstance());
                    itemMoodDescription.setText(spannable);
                }

                // A recycled row may still carry the previous item's click target. Clearing the
                // listener and tag here means only the chorus branches that set them again make
                // the avatar pair clickable.
                itemMoodChorusAvatarLayout.setOnClickListener(null);
                itemMoodChorusAvatarLayout.setTag(null);
                // Status 0 has no chorus, status 1 is open for chorus (board-listed or singable),
                // and status 2 is a finished chorus. Other values change nothing here.
                switch (moodHomeInfo.getChorusStatus()) {
                    case 0: {
                        topStyleNoChorus(moodHomeInfo);
                        break;
                    }
                    case 1: {
                        if (moodHomeInfo.isBoard()) {//公示中
                            topStyleBoard(moodHomeInfo, position);
                        } else {
                            topStyleCanChorus(moodHomeInfo);//可点唱
                        }
                        break;
                    }
                    case 2: {
                        topStyleHadChorus(moodHomeInfo, position);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // List type 2 hides the voice controls entirely. Other types tag the icon with the
                // position and show the mute state and tip from the adapter-level snapshots.
                if (mType == 2) {
                    itemMoodVoice.setVisibility(View.GONE);
                    itemMoodVoiceTip.setVisibility(View.GONE);
                } else {
                    itemMoodVoice.setTag(position);
                    // 房间内部的静音
                    setMute(isMute);
                    // The tip is tagged only when it is shown, because only then does
                    // setVoiceSwitchTip give it a click listener.
                    if (isVoiceTipShow) {
                        itemMoodVoiceTip.setTag(position);
                    }
                    setVoiceSwitchTip(isVoiceTipShow);
                }

                // The rank scroller is hidden for moods without rank data. Otherwise the entries
                // are passed through CommonUtils.getNewRank and the list, adapter and click
                // listener are set again on each bind.
                if (CollectionUtils.isEmpty(moodHomeInfo.getRank())) {
                    itemMoodVerticalScrollLayout.setVisibility(View.GONE);
                } else {
                    itemMoodVerticalScrollLayout.setVisibility(View.VISIBLE);
                    ViewHelper.setViewOutline(itemMoodVerticalScrollLayout, dp20, 0);
                    if (mMoodRankScrollAdapter == null) {
                        mMoodRankScrollAdapter = new MoodRankScrollAdapter(0, true);
                    }
                    List<MoodRankEntity> data = CommonUtils.getNewRank(mContext.get(), moodHomeInfo.getRank());
                    mMoodRankScrollAdapter.setList(data);
                    itemMoodVerticalScrollLayout.setAdapter(mMoodRankScrollAdapter);
                    mMoodRankScrollAdapter.setMListener(mMoodRankClickListener);
                }
            } else {
                itemMoodVerticalScrollLayout.setVisibility(View.GONE);
            }
            return moodHomeInfo;
        }

        /**
         * With no usable score, the whole chorus/score strip is hidden. Otherwise only the score
         * part shows, and the avatar pair and chorus count are hidden.
         */
        private void topStyleNoChorus(@NonNull BaseMoodInfo item) {
            final SingScore singScore = item.getSingScore();
            final boolean hasScore = singScore != null && singScore.assertSelfNonNull();
            itemMoodChorusInfo.setVisibility(hasScore ? View.VISIBLE : View.GONE);
            if (!hasScore) return;
            itemMoodChorusAvatarLayout.setVisibility(View.GONE);
            itemMoodScoreLevelLayout.setVisibility(View.VISIBLE);
            chorusCountLayout.setVisibility(View.GONE);
            handSingScore(singScore);
        }

        /**
         * An open chorus always shows the strip with the formatted chorus count and no avatar
         * pair; the score part shows only when a usable score exists.
         */
        private void topStyleCanChorus(@NonNull BaseMoodInfo item) {
            final SingScore singScore = item.getSingScore();
            final boolean hasScore = singScore != null && singScore.assertSelfNonNull();
            itemMoodChorusInfo.setVisibility(View.VISIBLE);
            chorusCountLayout.setVisibility(View.VISIBLE);
            chorusNumber.setText(NumberUtil.formatNumberZeroEmpty(chorusNumber.getContext(), item.getChorusCount()));
            itemMoodChorusAvatarLayout.setVisibility(View.GONE);
            if (hasScore) {
                itemMoodScoreLevelLayout.setVisibility(View.VISIBLE);
                handSingScore(singScore);
            } else {
                itemMoodScoreLevelLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Shares its body with topStyleBoard; the two differ only in which status reaches them,
         * status 2 here and status 1 with isBoard there.
         */
        private void topStyleHadChorus(@NonNull BaseMoodInfo item, int position) {
            handChorusStyle(item, position);
            handSingScore(item.getSingScore());
        }

        private void topStyleBoard(@NonNull BaseMoodInfo item, int position) {
            handChorusStyle(item, position);
            handSingScore(item.getSingScore());
        }

        /**
         * Hides the score part unless singScore is non-null and passes assertSelfNonNull. It then
         * shows the level drawable and the numeric score, or empty text when getScore is null.
         */
        private void handSingScore(SingScore singScore) {
            final boolean hasScore = singScore != null && singScore.assertSelfNonNull();
            if (!hasScore) {
                itemMoodScoreLevelLayout.setVisibility(View.GONE);
                return;
            }
            itemMoodScoreLevelLayout.setVisibility(View.VISIBLE);
            itemMoodScoreLevel.setImageResource(singScore.getScoreDrawable());
            Integer score = singScore.getScore();
            if (score != null) {
                itemMoodScore.setVisibility(View.VISIBLE);
                itemMoodScore.setText(String.valueOf(score));
            } else {
                itemMoodScore.setText("");
            }
        }

        /**
         * First returns both avatars to scale 1, Z 0 and tag 0, so a recycled row never keeps
         * another item's highlight and dealAvatarDynamicEffect starts from a known state. The left
         * avatar always shows the poster's portrait. Status 1 shows the chorus count and a fixed
         * chorus icon on the right and makes the layout clickable. Other non-zero statuses hide
         * the count, load the partner's portrait on a white oval, and make the layout clickable
         * only for chorusType 1. Status 0 hides the pair.
         */
        private void handChorusStyle(@NonNull BaseMoodInfo item, int position) {
            final boolean hasChorus = item.getChorusStatus() != 0;
            itemMoodChorusInfo.setVisibility(View.VISIBLE);
            itemMoodChorusAvatarRight.setTranslationZ(0);
            itemMoodChorusAvatarLeft.setScaleY(1);
            itemMoodChorusAvatarLeft.setScaleX(1);
            itemMoodChorusAvatarRight.setScaleY(1);
            itemMoodChorusAvatarRight.setScaleX(1);
            itemMoodChorusAvatarLeft.setTag(0);
            itemMoodChorusAvatarRight.setTag(0);
            if (hasChorus) {
                itemMoodChorusAvatarLayout.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(item.getUser() != null ? item.getUser().getPortrait() : null, itemMoodChorusAvatarLeft, circleOption);
                if (item.getChorusStatus() == 1) {
                    chorusCountLayout.setVisibility(View.VISIBLE);
                    chorusNumber.setText(NumberUtil.formatNumberZeroEmpty(chorusNumber.getContext(), item.getChorusCount()));
                    itemMoodChorusAvatarRight.setImageResource(R.drawable.mood_card_chorus);
                    itemMoodChorusAvatarRight.setBackground(null);
                    itemMoodChorusAvatarLayout.setTag(position);
                    itemMoodChorusAvatarLayout.setOnClickListener(clickListener);
                } else {
                    chorusCountLayout.setVisibility(View.GONE);
                    if (item.getChorusType() == 1) {
                        itemMoodChorusAvatarLayout.setTag(position);
                        itemMoodChorusAvatarLayout.setOnClickListener(clickListener);
                    }
                    itemMoodChorusAvatarRight.setBackgroundResource(R.drawable.shape_solid_white_oval);
                    ImageLoader.ins().displayImage(item.getChorusUser() != null ? item.getChorusUser().getPortrait() : null, itemMoodChorusAvatarRight, circleOption);
                }
            } else {
                itemMoodChorusAvatarLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Only swaps the voice icon between the silence and sound drawables; the value passed in
         * is the adapter's construction-time snapshot.
         */
        protected void setMute(boolean isMute) {
            itemMoodVoice.setImageResource(isMute ? R.drawable.homepage_roomcard_silence : R.drawable.homepage_roomcard_sound);
        }

        /**
         * The click listener is attached only while the tip is visible and removed otherwise, so a
         * hidden tip from a recycled row cannot take clicks.
         */
        protected void setVoiceSwitchTip(boolean isVoiceTipShow) {
            if (isVoiceTipShow) {
                itemMoodVoiceTip.setVisibility(View.VISIBLE);
                itemMoodVoiceTip.setOnClickListener(clickListener);
            } else {
                itemMoodVoiceTip.setVisibility(View.GONE);
                itemMoodVoiceTip.setOnClickListener(null);
            }

        }
    }

    /**
     * Nested adapter for the comment preview under one mood. It keeps the mood's comment list, the
     * outer mood position and the author id; CommentHolder writes both positions onto the comment
     * view so the outer clickListener can find the mood and the comment.
     */
    private class ItemCommentAdapter extends BaseRecyclerViewAdapter<ItemCommentAdapter.CommentHolder> {
        private List<MoodHomeInfo.CommentsBean> list;
        private int outPosition;
        private int mMoodAuthorId;
        /**
         * Key for the second tag on each comment view, which holds the comment index;
         * clickListener reads it back with the same id.
         */
        private final static int TAG = R.id.itemMoodCommentComment;

        ItemCommentAdapter(List<MoodHomeInfo.CommentsBean> list, int outPosition, int mMoodAuthorId) {
            this.list = list;
            this.outPosition = outPosition;
            this.mMoodAuthorId = mMoodAuthorId;
        }

        /**
         * Swaps the list, the outer position and the author id together, then calls the base
         * notify helper with the count captured before the swap.
         */
        public void setData(List<MoodHomeInfo.CommentsBean> list, int outPosition, int mMoodAuthorId) {
            final int previousItemCount = getItemCount();
            this.list = list;
            this.outPosition = outPosition;
            this.mMoodAuthorId = mMoodAuthorId;
            notify(previousItemCount);
        }

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentHolder(LayoutInflater.from(mContext.get()).inflate(R.layout.item_mood_content_comment, parent, false), color_70b);
        }

        @Override
        public void onBindViewHolder(CommentHolder holder, int position) {
            holder.bindData(list.get(position), position);
        }

        @Override
        public void onBindViewHolder(CommentHolder holder, int position, @NonNull List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.isEmpty(list) ? 0 : list.size();
        }

        private class CommentHolder extends RecyclerView.ViewHolder {
            private final BaseTextView mItemCommentCommentView;
            private final BaseTextView btAuthor;
            private final int mNicknameColor;

            CommentHolder(View itemView, int nicknameColor) {
                super(itemView);
                mItemCommentCommentView = itemView.findViewById(R.id.itemMoodCommentComment);
                // Uses the adapter-level click listener, which depends on both tags that bindTag
                // writes.
                mItemCommentCommentView.setOnClickListener(clickListener);
                mNicknameColor = nicknameColor;
                btAuthor = itemView.findViewById(R.id.btAuthor);
            }

            /**
             * bindTag runs first, so even the early return for comments without a user leaves
             * correct tags for clicks.
             */
            private void bindData(MoodHomeInfo.CommentsBean commentsBean, int position) {
                bindTag(position);
                final BaseUserEntity user = commentsBean.getUser();
                // Comments without a user show only their content, without the level and
                // nickname prefix.
                if (user == null) {
                    mItemCommentCommentView.setText(commentsBean.getContent());
                    return;
                }
                // The built text is cached on the comment bean through setDisplayCache, so the
                // level, author and nickname spans are built once per comment and later binds
                // reuse it. The text is the level icon, then a space and the author tag when
                // present, then a space, the nickname, a colon and space, and the content.
                CharSequence spannable = commentsBean.getDisplayCache();
                if (spannable == null) {
                    final SpannableStringBuilder commentText = new SpannableStringBuilder();
                    spannable = commentText;
                    SpannableStringBuilder author = null;
                    // The author tag marks comments written by the mood's owner. itemView must be
                    // a ViewGroup because it serves as the inflation parent with attach false,
                    // giving the tag layout its params.
                    if (user.getUserId() == mMoodAuthorId && itemView instanceof ViewGroup) {
                        final View view = LayoutInflater.from(mItemCommentCommentView.getContext()).inflate(R.layout.part_mood_comment_author_tag, ((ViewGroup) itemView), false);
                        if (view != null) {
                            author = AppUtils.buildViewSpannableString(view);
                        }

                    }
                    SpannableStringBuilder level = AppUtils.buildLevelIcon(mItemCommentCommentView.getContext(), user.getLevel(), UserLevelView.TextMode.Level);

                    SpannableStringBuilder nickname = AppUtils.buildVipIconNickname(mItemCommentCommentView, user, mNicknameColor);

                    commentText.append(level);
                    if (author != null) commentText.append(" ").append(author);
                    commentText
                            .append(" ")
                            .append(nickname)
                            .append(": ")
                            .append(commentsBean.getContent());
                    commentsBean.setDisplayCache(spannable);
                }
                mItemCommentCommentView.setText(spannable);
            }

            /**
             * The plain tag holds the outer mood position, which clickListener reads as position;
             * the TAG key holds this comment's index in the mood's list. The append path of
             * setCommentData calls this with shifted indices.
             */
            private void bindTag(int position) {
                mItemCommentCommentView.setTag(outPosition);
                mItemCommentCommentView.setTag(TAG, position);
            }
        }
    }

    /**
     * Adds space above every child except layout position 0, so the gaps fall only between rows:
     * three comments get two gaps.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position != 0) {
                outRect.top = space;
            }
        }
    }

    /**
     * Base row holder with the header, video, action bar, comment preview, chorus count, guide
     * badge and gift track views. The constructor looks up views and wires the adapter's shared
     * listeners and video callbacks once; bindData fills them from listData on every bind.
     */
    public class MoodHolderOld extends RecyclerView.ViewHolder {
        private final ImageView mItemMoodSenderAvatar;
        private final UserLevelView mItemMoodSenderLevel;
        private final NicknameView mItemMoodSenderNickname;
        private final View mItemMoodSenderOnline;
        protected final BaseTextView mItemMoodSenderNicknameAttention;
        private final BaseTextView mItemMoodSenderDate;
        private final ImageView mItemMoodSenderOfficial;
        private final ImageView mItemMoodSenderMore;
        public final LinearLayout itemMoodMusicNameLayout;
        protected final MoodVideoView mMoodVideoView;

        protected final LottieAnimationView mLikeAnim;
        private final View mItemMoodFavorite;
        protected final ImageView mItemMoodFavoriteIcon;
        protected final BaseTextView mItemMoodFavoriteText;
        private final View mItemMoodMessage;
        protected final ImageView mItemMoodMessageIcon;
        private final BaseTextView mItemMoodMessageText;
        private final View mItemMoodShare;
        protected final ImageView mItemMoodShareIcon;
        private final BaseTextView mItemMoodShareText;
        protected final BaseTextView tvMoodSameTwVersion;

        private final View mItemMoodGift;
        private final BaseTextView mItemMoodGiftText;
        private final BaseTextView tvFeatured;

        private final RecyclerView mItemMoodComment;
        public final LinearLayout mItemMoodEditComment;
        private final ImageView mItemMoodEditCommentAvatar;

        /**
         * Per-holder comment adapter, created or replaced in setCommentData; null until the first
         * bind.
         */
        private ItemCommentAdapter commentAdapter;

        protected final LinearLayoutCompat chorusCountLayout;
        protected final BaseTextView chorusNumber;
        protected final BaseTextView itemMoodGuideState;
        private final AnimationGiftTrackView giftTrackView;

        /**
         * Item from the latest bindData, read by the scroll callbacks to decide on playback; it
         * stays null if no bind has happened.
         */
        protected MoodHomeInfo moodHomeInfo;

        /**
         * Rebuilt on every bind for the favorite icon; animateFavorite needs a bind to have run
         * first.
         */
        private AnimatorSet animatorSet;

        private MoodHolderOld(View itemView) {
            super(itemView);
            mItemMoodSenderAvatar = itemView.findViewById(R.id.itemMoodSenderAvatar);
            mItemMoodSenderLevel = itemView.findViewById(R.id.itemMoodSenderLevel);
            mItemMoodSenderNickname = itemView.findViewById(R.id.itemMoodSenderNickname);
            mItemMoodSenderOnline = itemView.findViewById(R.id.itemMoodSenderOnline);
            mItemMoodSenderNicknameAttention = itemView.findViewById(R.id.itemMoodSenderNicknameAttention);
            mItemMoodSenderDate = itemView.findViewById(R.id.itemMoodSenderDate);
            mItemMoodSenderOfficial = itemView.findViewById(R.id.itemMoodSenderOfficial);
            mItemMoodSenderMore = itemView.findViewById(R.id.itemMoodSenderMore);
            itemMoodMusicNameLayout = itemView.findViewById(R.id.itemMoodMusicNameLayout);
            // Hidden when the holder is created; nothing in bindData shows it again.
            itemMoodMusicNameLayout.setVisibility(View.GONE);

            mItemMoodSenderAvatar.setOnClickListener(clickListener);
            mItemMoodSenderNickname.setOnClickListener(clickListener);
            mItemMoodSenderNicknameAttention.setOnClickListener(clickListener);
            mItemMoodSenderMore.setOnClickListener(clickListener);

            mMoodVideoView = itemView.findViewById(R.id.itemMoodVideo);
            // All of these callbacks are adapter-level objects shared by every row. A row is
            // identified by the position tag on the video view or by the feedId and URL arguments
            // the callbacks receive.
            mMoodVideoView.setMoodVideoViewDoubleClickCallback(moodVideoViewDoubleClickCallback);
            mMoodVideoView.setMoodVideoViewToastCallback(moodVideoViewToastCallback);
            mMoodVideoView.setMoodVideoActionCallback(actionCallback);
            mMoodVideoView.setMoodVideoTouchInterceptCallback(touchInterceptCallback);
            mMoodVideoView.setClickListener(videoClickListener);
            mMoodVideoView.setProgressColor(R.color.yc_white_70, R.color.black, R.color.yc_white_20, R.color.transparent);
            mMoodVideoView.setGiftTrackActionListener(mGiftTrackActionListener);
            mLikeAnim = itemView.findViewById(R.id.itemMoodLikeAnim);
            // The like animation file and its image folder are set once per holder; likeSuccess
            // only plays it.
            mLikeAnim.setAnimation("anim/-8/data.json");
            mLikeAnim.setImageAssetsFolder("anim/-8/images/");

            mItemMoodFavorite = itemView.findViewById(R.id.moodInfoItemFavorite);
            mItemMoodFavoriteIcon = mItemMoodFavorite.findViewById(R.id.moodInfoItemFavoriteIcon);
            mItemMoodFavoriteText = mItemMoodFavorite.findViewById(R.id.moodInfoItemFavoriteInfo);
            mItemMoodMessage = itemView.findViewById(R.id.moodInfoItemMessage);
            mItemMoodMessageIcon = mItemMoodMessage.findViewById(R.id.moodInfoItemMessageIcon);
            mItemMoodMessageText = mItemMoodMessage.findViewById(R.id.moodInfoItemMessageInfo);
            mItemMoodShare = itemView.findViewById(R.id.moodInfoItemShare);
            mItemMoodShareIcon = mItemMoodShare.findViewById(R.id.moodInfoItemShareIcon);
            mItemMoodShareText = mItemMoodShare.findViewById(R.id.moodInfoItemShareInfo);
            tvMoodSameTwVersion = itemView.findViewById(R.id.tvMoodSameTwVersion);

            mItemMoodGift = itemView.findViewById(R.id.moodInfoItemGift);
            mItemMoodGiftText = itemView.findViewById(R.id.moodInfoItemGiftInfo);
            tvFeatured = itemView.findViewById(R.id.tvFeatured);

            mItemMoodFavorite.setOnClickListener(clickListener);
            mItemMoodMessage.setOnClickListener(clickListener);
            mItemMoodShare.setOnClickListener(clickListener);
            tvMoodSameTwVersion.setOnClickListener(clickListener);
            mItemMoodGift.setOnClickListener(clickListener);

            mItemMoodComment = itemView.findViewById(R.id.itemMoodComment);
            // Comment preview rows stack vertically, with 5 dp between rows from
            // SpacesItemDecoration.
            mItemMoodComment.setLayoutManager(new WrapContentLinearLayoutManager(mContext.get(), LinearLayoutManager.VERTICAL, false));
            mItemMoodComment.addItemDecoration(new SpacesItemDecoration(DipPxConversion.dip2px(5f)));
            mItemMoodEditComment = itemView.findViewById(R.id.itemMoodEditComment);
            mItemMoodEditCommentAvatar = itemView.findViewById(R.id.itemMoodEditCommentAvatar);
            mItemMoodEditComment.setOnClickListener(clickListener);

            chorusCountLayout = itemView.findViewById(R.id.chorusCountLayout);
            chorusNumber = itemView.findViewById(R.id.chorusNumber);
            chorusNumber.setTypeface(mFont);
            chorusNumber.setShadowLayer(1, 1, 1, ContextCompat.getColor(mContext.get(), R.color.yc_black_50));
            itemMoodGuideState = itemView.findViewById(R.id.itemMoodGuideState);
            giftTrackView = itemView.findViewById(R.id.giftTrackView2);

        }

        /**
         * Writes the position as a tag on every clickable view before anything else. clickListener
         * casts that tag straight to int, so these tags must be set even when the method later
         * returns early. It then loads the item, returning it early when it is null or the
         * activity is gone, and fills the header, video, counts, comments, guide badge, gift data
         * and featured label.
         */
        protected MoodHomeInfo bindData(int position) {
            mItemMoodSenderNickname.setTag(position);
            mItemMoodSenderAvatar.setTag(position);
            mItemMoodSenderNicknameAttention.setTag(position);
            mItemMoodSenderMore.setTag(position);
            mItemMoodFavorite.setTag(position);
            mItemMoodMessage.setTag(position);
            mItemMoodShare.setTag(position);
            mItemMoodEditComment.setTag(position);
            tvMoodSameTwVersion.setTag(position);
            mItemMoodGift.setTag(position);

            // Rebuilt each bind so the pop animation targets this holder's icon.
            animatorSet = getFavoriteAnimation(mItemMoodFavoriteIcon);
            moodHomeInfo = listData.get(position);
            if (moodHomeInfo == null) return moodHomeInfo;
            final Activity activity = mContext.get();
            if (activity == null) return moodHomeInfo;
            final BaseUserEntity user = moodHomeInfo.getUser();

            ImageLoader.ins().displayImage(user.getPortrait(), mItemMoodSenderAvatar, circleOption);
            mItemMoodSenderLevel.setUserLevel(user.getLevel());
            mItemMoodSenderLevel.setVisibility(View.VISIBLE);

            mItemMoodSenderNickname.setNickname(user);
            // The follow button shows only for other users' moods that are not yet followed.
            mItemMoodSenderNicknameAttention.setVisibility(user.getUserId() != BaseUserConfig.ins().getUserIdInt() && !moodHomeInfo.isFollow() ? View.VISIBLE : View.GONE);

            mItemMoodSenderOnline.setBackgroundResource(moodHomeInfo.isOnline() ? R.drawable.circle_point_green : R.drawable.circle_point_grey);

            mItemMoodSenderDate.setText(TimeFormat.getCommonFormatTime1(activity, moodHomeInfo.getCreateTime()));
            mItemMoodSenderOfficial.setVisibility(moodHomeInfo.isOfficial() ? View.VISIBLE : View.GONE);
            // The video view gets the skip-prelude point, a play button at idle only when autoPlay
            // is off, the video and cover with this adapter's hashCode as owner, and the position
            // tag that the video callbacks read.
            mMoodVideoView.setNodeRectFPosition(moodHomeInfo.getSkipPreludeDuration());
            mMoodVideoView.showPlayBtnAtIDLEStatus(!autoPlay);
            mMoodVideoView.setData(moodHomeInfo.getVideo(), moodHomeInfo.getCover(), 0, MoodAdapter2.this.hashCode());
            mMoodVideoView.setTag(position);
            mMoodVideoView.setVideoCounterEnable(true, moodHomeInfo.getFeedId());
            // Finished chorus moods use the item's own video size; all others go back to the
            // default aspect ratio.
            if (moodHomeInfo.getChorusStatus() == 2) {
                mMoodVideoView.setVideoAspectRatio(moodHomeInfo.getVideoWidth(), moodHomeInfo.getVideoHeight());
            } else {
                mMoodVideoView.resetVideoAspectRatio();
            }
            if (moodHomeInfo.isLike()) {
                mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_red);
            } else {
                mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_black);
            }
            mItemMoodFavoriteText.setText(NumberUtil.formatNumberW(activity, moodHomeInfo.getLikeCount()));
            mItemMoodShareText.setText(NumberUtil.formatNumberW(activity, moodHomeInfo.getShareCount()));

            setRecordedReferredInfo(moodHomeInfo);
            setCommentData(moodHomeInfo, position, false);
            ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(), mItemMoodEditCommentAvatar, circleOption);

            // Template moods with localType 4 or 2 each get their own text, color, icon and
            // background. Other local types, and non-template moods, hide the badge. The icon
            // needs explicit dp10 bounds because setCompoundDrawables uses them as given.
            if (moodHomeInfo.isTemplate()) {
                itemMoodGuideState.setVisibility(View.VISIBLE);
                Drawable drawable = null;
                if (moodHomeInfo.getLocalType() == 4) {
                    itemMoodGuideState.setText(R.string.mood_detail_template_demonstration_work);
                    itemMoodGuideState.setTextColor(ContextCompat.getColor(activity, R.color.color_395375));
                    drawable = ContextCompat.getDrawable(activity, R.drawable.library_icn_demonstration);
                    itemMoodGuideState.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_gradient_c5ddff_e0f9fc_radius_2));
                } else if (moodHomeInfo.getLocalType() == 2) {
                    itemMoodGuideState.setText(R.string.mood_detail_template_guide_work);
                    itemMoodGuideState.setTextColor(ContextCompat.getColor(activity, R.color.color_8a2a5d));
                    drawable = ContextCompat.getDrawable(activity, R.drawable.library_icn_guidedsinging);
                    itemMoodGuideState.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_gradient_e3dbff_faaca8_radius_2));
                } else {
                    itemMoodGuideState.setVisibility(View.GONE);
                }
                if (drawable != null) {
                    drawable.setBounds(0, 0, dp10, dp10);
                    itemMoodGuideState.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                itemMoodGuideState.setVisibility(View.GONE);
            }


            // tag_1 holds the item that startTrackAnim, stopTrackAnim and replayTrackGiftAnim read
            // back; the plain tag holds the feedId.
            giftTrackView.setTag(R.id.tag_1, moodHomeInfo);
            giftTrackView.setTag(moodHomeInfo.getFeedId());
            updateGiftPrice(moodHomeInfo.getGiftPrice());

            tvFeatured.setVisibility(moodHomeInfo.isChoiceness() ? View.VISIBLE : View.GONE);
            return moodHomeInfo;
        }

        /**
         * A zero or negative price shows the plain gift label; a positive price shows the
         * formatted amount.
         */
        public void updateGiftPrice(long giftPrice) {
            if (giftPrice <= 0) {
                mItemMoodGiftText.setText(R.string.mood_gift_gift);
            } else {
                mItemMoodGiftText.setText(NumberUtil.formatNumberW(mItemMoodGiftText.getContext(), giftPrice));
            }
        }

        /**
         * Type 3 moods, or a null item, hide the sing button. Otherwise it is visible when any
         * source exists: a related accompaniment with beatId above 0, a notation with id above 0,
         * or a non-zero scenarioId. Its look is chosen separately: board-listed moods with chorus
         * status 1 get the chorus text, white color and chorus icon, and all others get the sing
         * text and the shared sing drawable.
         */
        protected void setRecordedReferredInfo(MoodHomeInfo moodHomeInfo) {
            if (moodHomeInfo == null || moodHomeInfo.getType() == 3) {
                tvMoodSameTwVersion.setVisibility(View.GONE);
                return;
            }
            final MoodRelatedAccompanyEntity item = moodHomeInfo.getRelatedAccompany();
            final boolean shouldShow = ((item != null && item.getBeatId() > 0) || (moodHomeInfo.getNotation() != null && moodHomeInfo.getNotation().getNotationId() > 0) || moodHomeInfo.getScenarioId() != 0);
            tvMoodSameTwVersion.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

            final boolean shouldShowChorus = moodHomeInfo.isBoard() && moodHomeInfo.getChorusStatus() == 1;
            if (shouldShowChorus) {
                tvMoodSameTwVersion.setText(R.string.mood_list_record_chorus_singer);
                tvMoodSameTwVersion.setTextColor(ContextCompat.getColor(tvMoodSameTwVersion.getContext(), R.color.white));
                tvMoodSameTwVersion.setBackground(ContextCompat.getDrawable(tvMoodSameTwVersion.getContext(), R.drawable.library_btn_chorus));
                Drawable drawable = ContextCompat.getDrawable(tvMoodSameTwVersion.getContext(), R.drawable.public_icn_chorus_big);
                if (drawable != null) {
                    drawable.setBounds(0, 0, dp14, dp14);
                }
                tvMoodSameTwVersion.setCompoundDrawables(drawable, null, null, null);
            } else {
                tvMoodSameTwVersion.setText(R.string.mood_list_record);
                tvMoodSameTwVersion.setTextColor(ContextCompat.getColor(tvMoodSameTwVersion.getContext(), R.color.color_ff583c));
                tvMoodSameTwVersion.setBackground(ContextCompat.getDrawable(tvMoodSameTwVersion.getContext(), R.drawable.selector_mood_sing_bg));
                tvMoodSameTwVersion.setCompoundDrawables(moodDetailSingDrawable, null, null, null);
            }
        }

        /**
         * Updates the comment count text and the preview list in one of four ways. With no
         * comments, a new adapter over that list is installed and the list is hidden. For the
         * first comments on this holder, a new adapter is created. isAppend with an existing
         * adapter takes the append path below. Otherwise setData swaps the list, the position and
         * the author id.
         */
        protected void setCommentData(MoodHomeInfo moodHomeInfo, int position, boolean isAppend) {
            BaseUserEntity user = moodHomeInfo.getUser();
            final int userId = user != null ? user.getUserId() : -1;
            mItemMoodMessageText.setText(NumberUtil.formatNumberW(mContext.get(), moodHomeInfo.getCommentCount()));
            if (CollectionUtils.isEmpty(moodHomeInfo.getComments())) {
                commentAdapter = new ItemCommentAdapter(moodHomeInfo.getComments(), position, userId);
                mItemMoodComment.setAdapter(commentAdapter);
                mItemMoodComment.setVisibility(View.GONE);
            } else {
                mItemMoodComment.setVisibility(View.VISIBLE);
                if (commentAdapter == null) {
                    commentAdapter = new ItemCommentAdapter(moodHomeInfo.getComments(), position, userId);
                    mItemMoodComment.setAdapter(commentAdapter);
                } else if (isAppend) {
                    // The new comment is taken to sit at index 0, so each bound comment row i from
                    // 0 to size-2 is retagged to i+1 before the insert is announced. For example,
                    // with 3 comments after the add, rows 0 and 1 become 1 and 2.
                    final int pos = moodHomeInfo.getComments().size() - 1;
                    for (int i = 0; i < pos; i++) {
                        RecyclerView.ViewHolder viewHolder = mItemMoodComment.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof ItemCommentAdapter.CommentHolder) {
                            ((ItemCommentAdapter.CommentHolder) viewHolder).bindTag(i + 1);
                        }
                    }
                    commentAdapter.notifyItemInserted(0);
                } else {
                    commentAdapter.setData(moodHomeInfo.getComments(), position, userId);
                }
            }
        }

        /**
         * Sets the like icon and count without animation; used by likeMood for counts from the
         * caller.
         */
        protected void setLikeData(MoodHomeInfo moodInfo) {
            if (moodInfo.isLike()) {
                mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_red);
            } else {
                mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_black);
            }
            mItemMoodFavoriteText.setText(NumberUtil.formatNumberW(mContext.get(), moodInfo.getLikeCount()));
        }

        /**
         * A running pop is cancelled before restarting, so quick repeated likes start again from
         * 0.2; the cancel listener keeps the icon red.
         */
        protected void animateFavorite() {
            if (animatorSet.isRunning()) animatorSet.cancel();
            animatorSet.start();
        }

        /**
         * The three gift track methods use the item stored in tag_1 by bindData and return early
         * when the activity is gone or no item is stored.
         */
        public void startTrackAnim(AnimationManager.IEffectAnimationListener listener) {
            Activity activity = mContext.get();
            if (activity == null) return;
            final MoodHomeInfo info = (MoodHomeInfo) giftTrackView.getTag(R.id.tag_1);
            if (info == null) return;
            MoodGiftAnimationController.get().showMoodGift(activity, info.getFeedId(), 50, false, giftTrackView, false, listener);
        }

        public void stopTrackAnim() {
            Activity activity = mContext.get();
            if (activity == null) return;
            final MoodHomeInfo info = (MoodHomeInfo) giftTrackView.getTag(R.id.tag_1);
            if (info == null) return;
            // Stops the gift animation for this feed and this track view, identified by the view's
            // hashCode.
            MoodGiftAnimationController.get().stopAnimation(info.getFeedId(), giftTrackView.hashCode());
        }

        public void replayTrackGiftAnim() {
            Activity activity = mContext.get();
            if (activity == null) return;
            final MoodHomeInfo info = (MoodHomeInfo) giftTrackView.getTag(R.id.tag_1);
            if (info == null) return;
            MoodGiftAnimationController.get().replayTrackAnimation(info.getFeedId(), giftTrackView);
        }

        public MoodVideoView getMoodVideoView() {
            return mMoodVideoView;
        }
    }

    /**
     * Payload marker for partial binds; Follow is the only value, handled in the payload overload
     * of onBindViewHolder.
     */
    private enum ItemChange {
        Follow
    }

    /**
     * Optional host hooks. Without a host, playback is never resumed or auto-started on scroll,
     * toasts report unavailable, and video taps do not open a detail screen.
     */
    public interface IMoodAdapter {
        /**
         * isUserClick is true from the video start tap and false from the scroll callbacks.
         */
        boolean clickCanPlay(String feedId, String videoUrl, boolean isUserClick);

        boolean isToastAvailable();

        void onExtraPositionSelected(int position, boolean isVisible);

        void onViewCanTouchIntercept(boolean canIntercept);

        void onDataListRefreshed(int count);

        /**
         * Returning true makes videoClickListener stop the inline video and gift track of that
         * mood.
         */
        boolean onVideoClickToDetailActivity(BaseMoodInfo info, int position);
    }

    public void setMoodAdapter(IMoodAdapter iMoodAdapter) {
        this.iMoodAdapter = iMoodAdapter;
    }

    /**
     * One listener for all clickable row views. It does nothing once the activity is gone or
     * finishing; otherwise it reads the int position tag that bindData set and dispatches on the
     * view id to actionListener.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final Activity activity = mContext.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            int position = (int) v.getTag();
            MoodHomeInfo moodInfo = listData.get(position);
            switch (v.getId()) {
                case R.id.itemMoodSenderNickname:
                case R.id.itemMoodSenderAvatar: {
                    actionListener.onAvatarClick(moodInfo.getUser());
                    break;
                }
                case R.id.itemMoodSenderNicknameAttention: {
                    actionListener.onFollowClick(moodInfo.getUser());
                    break;
                }
                case R.id.itemMoodSenderMore: {
                    actionListener.onMoreClick(moodInfo, false);
                    break;
                }
                case R.id.moodInfoItemFavorite: {
                    if (!moodInfo.isLike()) {
                        // An unliked mood goes to the like action, with 1 as the last argument for
                        // list types 0 and 1 and 2 otherwise.
                        actionListener.like(moodInfo.getFeedId(), moodInfo.getUser().getUserId(), moodInfo.getCover(), mType == 0 || mType == 1 ? 1 : 2);
                    } else {
                        // Tapping an already-liked mood does not unlike it; it only replays the
                        // like effect without changing the count.
                        likeSuccess(moodInfo.getFeedId(), false);
                    }
                    break;
                }
                case R.id.itemMoodCommentComment: {
                    // The outer tag supplied the mood, and the keyed tag written by
                    // CommentHolder.bindTag supplies the comment index.
                    int commentPosition = (int) v.getTag(R.id.itemMoodCommentComment);
                    MoodHomeInfo.CommentsBean comments = moodInfo.getComments().get(commentPosition);
                    actionListener.openCommentPanel(moodInfo, comments);
                    break;
                }
                case R.id.moodInfoItemMessage: {
                    actionListener.openCommentPanel(moodInfo, null);
                    break;
                }
                case R.id.itemMoodEditComment: {
                    actionListener.openCommentInputPanel(moodInfo, 0, position);
                    break;
                }
                case R.id.moodInfoItemShare: {
                    actionListener.shareMood(moodInfo);
                    break;
                }
                case R.id.tvMoodSameTwVersion: {
                    actionListener.singOrChorus(moodInfo);
                    break;
                }
                case R.id.itemMoodChorusAvatarLayout: {
                    // The avatar pair leads to sing-or-chorus only for moods with chorus status 1.
                    if (moodInfo.getChorusStatus() == 1) {
                        actionListener.singOrChorus(moodInfo);
                    }
                    break;
                }
                case R.id.moodInfoItemGift: {
                    actionListener.onGiftClick(moodInfo.getFeedId(), moodInfo.getUser().getName());
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Passes rank-scroller item clicks straight to actionListener.
     */
    private final MoodRankScrollAdapter.IonItemClickListener mMoodRankClickListener = new MoodRankScrollAdapter.IonItemClickListener() {
        @Override
        public void itemClick(ArrayList<MoodRankEntity> rankEntities) {
            actionListener.omMoodRankDialog(rankEntities);
        }
    };
    /**
     * Reports toasts as unavailable when no host is set.
     */
    private final MoodVideoView.IMoodVideoViewToastCallback moodVideoViewToastCallback = new MoodVideoView.IMoodVideoViewToastCallback() {
        @Override
        public boolean isToastAvailable() {
            return iMoodAdapter != null && iMoodAdapter.isToastAvailable();
        }
    };
    private final MoodVideoView.IMoodVideoViewDoubleClickCallback moodVideoViewDoubleClickCallback = new MoodVideoView.IMoodVideoViewDoubleClickCallback() {
        @Override
        public boolean onMoodVideoStartClick(View videoContainer, int positionSelected, boolean isCauseScroll, String feedId, String videoUrl) {
            // Without a host, playback is always allowed. With a host, clickCanPlay decides with
            // isUserClick true, and the container's position tag is reported through
            // onExtraPositionSelected together with isCauseScroll.
            final boolean canPlay = iMoodAdapter == null || iMoodAdapter.clickCanPlay(feedId, videoUrl, true);
            if (iMoodAdapter != null) {
                final Object tag = videoContainer.getTag();
                if (tag != null) {
                    iMoodAdapter.onExtraPositionSelected((int) tag, isCauseScroll);
                }
            }
            return canPlay;
        }

        @Override
        public void onMoodVideoDoubleClick(View view) {
            // A double tap likes like the heart button, but always passes 2 as the last argument,
            // and it only replays the effect when the mood is already liked.
            final Activity activity = mContext.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            int position = (int) view.getTag();
            MoodHomeInfo moodInfo = listData.get(position);
            if (!moodInfo.isLike()) {
                actionListener.like(moodInfo.getFeedId(), moodInfo.getUser().getUserId(), moodInfo.getCover(), 2);
            } else {
                likeSuccess(moodInfo.getFeedId(), false);
            }
        }
    };
    /**
     * Bridges each video view's player events to the MediaPlayerManager singleton. Play, resume,
     * pause and surface-destroy calls pass this adapter's hashCode as owner key, the same key that
     * deleteMood and bindData pass.
     */
    private final MoodVideoView.MoodVideoActionCallback actionCallback = new MoodVideoView.MoodVideoActionCallback() {
        @Override
        public void onVideoCompletion(String feedId, String videoUrl, int currentProgress, boolean isAutoPlay) {

        }

        @Override
        public void onPrepareClick(Surface surface, String feedId, String videoUrl) {
            LogUtil.d(TAG, "onPrepareClick   准备缓冲 " + feedId + "  ," + videoUrl);
            // A new PlayConfig is set on the shared player before every prepare, so each play
            // starts from this configuration.
            PlayConfig playConfig = new PlayConfig(500, 0);
            MediaPlayerManager mediaPlayer = MediaPlayerManager.ins();
            mediaPlayer.setPlayConfig(playConfig);
            mediaPlayer.play(videoUrl, feedId, surface, MoodAdapter2.this.hashCode());
        }

        @Override
        public void onPlayClick(Surface surface, String feedId, String videoUrl) {
            LogUtil.d(TAG, "onPlayClick   点击播放 " + mType + "\t" + feedId + "  ," + videoUrl);
            MediaPlayerManager.ins().resumePlayback(videoUrl, feedId, surface, 0, MoodAdapter2.this.hashCode(), true);
        }

        @Override
        public void onPauseClick(String feedId, String videoUrl) {
            LogUtil.d(TAG, "onPauseClick   点击暂停->type:" + mType + "\t" + feedId);
            MediaPlayerManager.ins().pausePlayback(videoUrl, feedId, MoodAdapter2.this.hashCode());
        }

        @Override
        public void onSurfaceAvailable(Surface surface, String feedId, String videoUrl) {
            LogUtil.d(TAG, "onSurfaceAvailable   surface可用:" + mType + "\t" + feedId + "\t url:" + videoUrl);
            // Hands a new surface to the player for this feed and URL; unlike the other calls, it
            // passes no owner key.
            MediaPlayerManager.ins().setSurface(surface, videoUrl, feedId);
        }

        @Override
        public void onSurfaceDestroy(String feedId, String videoUrl) {
            LogUtil.d(TAG, "onSurfaceDestroy   surface销毁:" + mType + "\t" + feedId + "\t url:" + videoUrl);
            MediaPlayerManager.ins().surfaceDestroy(feedId, videoUrl, MoodAdapter2.this.hashCode());
        }

        @Override
        public void onSeekProgress(String feedId, String videoUrl, int currentProgress) {
            LogUtil.d(TAG, "onSeekProgress   拖动进度 保持播放状态:" + mType + "\t" + feedId + " \t" + currentProgress);
            MediaPlayerManager.ins().seekPlayback(videoUrl, feedId, currentProgress);
        }
    };
    private final MoodVideoView.IMoodVideoTouchInterceptCallback touchInterceptCallback = new MoodVideoView.IMoodVideoTouchInterceptCallback() {
        @Override
        public void onProgressTouchIntercept(boolean canIntercept) {
            // Forwards whether the progress bar wants touch interception, so the host can decide
            // how the list handles scrolling.
            if (iMoodAdapter != null) iMoodAdapter.onViewCanTouchIntercept(canIntercept);
        }
    };

    /**
     * Tapping the video asks the host whether to open the detail screen, passing the current time.
     * On true, onStopView stops that mood's inline video and gift track so they do not keep
     * running behind it. The result is returned; it is false without a host or a live activity.
     */
    private final MoodVideoView.MoodVideoClickListener videoClickListener = new MoodVideoView.MoodVideoClickListener() {
        @Override
        public boolean onVideoViewClick(View view, String videoUrl, String videoCover, int videoCurrentTime) {
            final Activity activity = mContext.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return false;
            int position = (int) view.getTag();
            MoodHomeInfo moodInfo = listData.get(position);
            if (iMoodAdapter != null) {
                boolean canRocket = iMoodAdapter.onVideoClickToDetailActivity(moodInfo, videoCurrentTime);
                if (canRocket) {
                    onStopView(moodInfo.getFeedId());
                }
                return canRocket;
            }
            return false;
        }
    };

}
