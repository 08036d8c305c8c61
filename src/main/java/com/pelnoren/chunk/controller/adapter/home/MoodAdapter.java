/*
 * Drives a vertically paged RecyclerView feed of video posts: each row shows a video player,
 * sender details, like/comment/share/gift counters, a short comment list, a music or scenario
 * label, chorus avatars with a sing score, and an optional rank ticker. Outside events (like,
 * comment, follow, delete, gift price) find the post by feed id in the single backing list and
 * change it in place. They then redraw the on-screen holder directly or through a notify call, and
 * for feed types 0, 1 and 2 hand the whole list to the presenter's cache. Scroll callbacks from
 * the base class pause, resume or autostart the video and reset the chorus avatars; playback
 * progress fed to dealAvatarDynamicEffect enlarges whichever avatar is singing. Every row click
 * goes through one shared listener that reads the row position from the clicked view's tag. Video
 * surface and playback calls go to MediaPlayerManager with this adapter's hashCode as the owner
 * key.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.AssetManager;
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapWithRippleDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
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
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager;
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController;
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankScrollAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.mood.ScrollControlRecyclerViewAdapter;
import com.pelnoren.chunk.controller.presenter.home.MoodHomePresenter;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.media.v55.PlayConfig;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.ChorusSingRoleTimes;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodRankEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.home.mood.SingScore;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class supplies the scroll callbacks overridden below and the notify(int) helper, which
 * is always given the item count from before a whole-list change.
 */
public class MoodAdapter extends ScrollControlRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MoodAdapter";
    /**
     * Held weakly so the adapter does not keep the activity alive; get() can return null, which is
     * why the click callbacks and the holder bind check it before use.
     */
    protected WeakReference<Activity> mContext;
    /**
     * The only data source for every row. Row positions stored as view tags index straight into
     * this list, so any insert or removal must be followed by a notify call, or clicks will read
     * the wrong post.
     */
    protected final List<MoodHomeInfo> listData = new ArrayList<>();
    private RecyclerView recyclerView;
    protected MoodHomePresenter presenter;

    /**
     * Feed types compared with mType. Types 0 to 2 have their list cached through the presenter
     * after each change; types 3 and 4 hide the voice toggle and send likeWhere 2 instead of 1.
     */
    private final int MoodTypeNew = 0;
    private final int MoodTypeFollow = 1;
    private final int MoodTypeRecommend = 2;
    private final int MoodTypeHot = 3;
    private final int MoodTypeNoSoundShowScript = 4;

    /**
     * Circle displayer with the default head as placeholder, used for the sender avatar, the
     * comment-box avatar and both chorus avatars.
     */
    private final DisplayImageOptions circleOption;
    private final Typeface mFont;
    /**
     * When false, an idle video shows its play button and onScrolledToPositionIgnoreSaveStatus
     * does not autostart it.
     */
    private final boolean autoPlay;

    /**
     * Defaults to 0, the same value as MoodTypeNew, until setType is called.
     */
    private int mType;
    private IMoodAdapter iMoodAdapter;

    /**
     * One instance shared by every holder as the same-version button's left drawable; its bounds
     * are set once in the constructor.
     */
    protected Drawable moodDetailSingDrawable;
    private final int color_70b;
    private final int dp10;
    private final int dp14;
    private final int dp20;
    /**
     * Position whose holder and item are cached in the two fields below for the avatar effect. -1
     * means nothing is cached; resetPosition puts it back to -1 on each list change because
     * positions shift.
     */
    private int mTemporaryPosition = -1;
    private MoodHolder mAvatarDynamicEffectCurrentMoodHolder;
    private MoodHomeInfo mAvatarDynamicEffectMoodHomeInfo;
    /**
     * Read only in the MoodHolderOld constructor, so setting it after holders exist reaches only
     * holders created later.
     */
    private MoodVideoView.GiftTrackActionListener mGiftTrackActionListener;

    public void setGiftTrackActionListener(MoodVideoView.GiftTrackActionListener mGiftTrackActionListener) {
        this.mGiftTrackActionListener = mGiftTrackActionListener;
    }

    /**
     * Same as the full constructor with autoPlay set to true.
     */
    public MoodAdapter(Activity activity, RecyclerView recyclerView, @NonNull MoodHomePresenter presenter, @NonNull MoodVideoView.GiftTrackActionListener listener) {
        this(activity, recyclerView, presenter, true, listener);
    }

    public MoodAdapter(Activity activity, RecyclerView recyclerView, @NonNull MoodHomePresenter presenter, boolean autoPlay, @NonNull MoodVideoView.GiftTrackActionListener listener) {
        // Mute state and voice-tip visibility start from the helper's stored values; the tip shows
        // until the user has changed room mute once.
        isMute = HelperUtils.getHelperAppInstance().hasRoomMute();
        isVoiceTipShow = !HelperUtils.getHelperAppInstance().hasRoomMuteOperated();
        mContext = new WeakReference<>(activity);
        // Must be non-null before the lookup methods run, since they call
        // findViewHolderForAdapterPosition on it.
        setRecyclerView(recyclerView);
        this.presenter = presenter;
        setGiftTrackActionListener(listener);

        DisplayImageOptions.Builder builder = LoadImageUtils.getBuilder(R.drawable.public_default_head);
        circleOption = builder.displayer(new CircleBitmapWithRippleDisplayer()).build();

        AssetManager assetManager = activity.getAssets();
        mFont = Typeface.createFromAsset(assetManager, "fonts/Kelson Sans Bold.ttf");

        this.autoPlay = autoPlay;

        moodDetailSingDrawable = ContextCompat.getDrawable(activity, R.drawable.mood_detail_sing);
        color_70b = ContextCompat.getColor(activity, R.color.yc_70b);
        dp10 = DipPxConversion.dip2px(activity, 10.0F);
        dp14 = DipPxConversion.dip2px(activity, 14.0F);
        dp20 = DipPxConversion.dip2px(activity, 20.0F);
        // setCompoundDrawables draws with the drawable's own bounds, so the square dp14 bounds are
        // needed or the icon would not show at that size.
        moodDetailSingDrawable.setBounds(0, 0, dp14, dp14);
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Replaces the whole list. The old count is captured before clearing so notify can compare old
     * and new sizes; a null or empty argument leaves the adapter empty, and the host and the cache
     * are still updated.
     */
    public void setListData(@Nullable List<MoodHomeInfo> list) {
        int lastItemCount = getItemCount();

        listData.clear();
        resetPosition();
        if (!CollectionUtils.isEmpty(list)) {
            listData.addAll(list);
        }
        notify(lastItemCount);
        if (null != iMoodAdapter) {
            iMoodAdapter.onDataListRefreshed(getItemCount());
        }

        // Same caching rule as the other mutators: the full current list goes to the cache
        // matching mType, and types 3 and 4 are not cached.
        if (mType == MoodTypeNew) {
            this.presenter.cacheNewestData(listData);
        } else if (mType == MoodTypeFollow) {
            this.presenter.cacheFollowData(listData);
        } else if (mType == MoodTypeRecommend) {
            this.presenter.cacheRecommendData(listData);
        }

    }

    /**
     * Appends a page. Null or empty input is ignored entirely, with no callback and no cache
     * write. With 10 rows present and 5 new ones, insertIndex is 10 and
     * notifyItemRangeInserted(10, 5) runs.
     */
    public void addListData(List<MoodHomeInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            resetPosition();
            int insertIndex = listData.size();
            listData.addAll(list);
            notifyItemRangeInserted(insertIndex, list.size());
            if (null != iMoodAdapter) {
                iMoodAdapter.onDataListRefreshed(getItemCount());
            }

            if (mType == MoodTypeNew) {
                this.presenter.cacheNewestData(listData);
            } else if (mType == MoodTypeFollow) {
                this.presenter.cacheFollowData(listData);
            } else if (mType == MoodTypeRecommend) {
                this.presenter.cacheRecommendData(listData);
            }

        }
    }

    /**
     * Returns the last post in the list, or null when the list is empty.
     */
    public MoodHomeInfo getLatestData() {
        MoodHomeInfo moodHomeInfo = null;
        int listSize = getItemCount();
        if (listSize > 0) {
            moodHomeInfo = listData.get(listSize - 1);
        }
        return moodHomeInfo;
    }

    /**
     * Marks every post by this user as followed; the loop does not break, so several posts from
     * the same sender all change. Only rows with item type 0 are considered, and getUser() must be
     * non-null for them.
     */
    public void followUser(int userId) {
        int listSize = getItemCount();
        for (int i = 0; i < listSize; i++) {
            MoodHomeInfo homeInfo = listData.get(i);
            if (null != homeInfo && 0 == homeInfo.getItemType() && homeInfo.getUser().getUserId() == userId) {
                homeInfo.setIsFollow(true);

                // If the row is on screen, its follow button is hidden directly; otherwise an
                // ItemChange.Follow payload lets the partial bind hide it without a full rebind.
                MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.mItemMoodSenderNicknameAttention.setVisibility(View.GONE);
                } else {
                    notifyItemChanged(i, ItemChange.Follow);
                }
            }
        }

        if (mType == MoodTypeNew) {
            this.presenter.cacheNewestData(listData);
        } else if (mType == MoodTypeFollow) {
            this.presenter.cacheFollowData(listData);
        } else if (mType == MoodTypeRecommend) {
            this.presenter.cacheRecommendData(listData);
        }
    }

    /**
     * Removes the first type-0 post whose feed id matches; an unknown id returns before anything
     * changes.
     */
    public void deleteMood(String feedId) {
        int itemCount = getItemCount();
        int position = -1;
        for (int i = 0; i < listData.size(); i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && 0 == moodHomeInfo.getItemType()) {
                if (TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return;
        }
        MoodHomeInfo moodHomeInfo = listData.get(position);

        if (moodHomeInfo != null && recyclerView != null) {
            // If the row is on screen, its playback is paused first, keyed by video URL, the
            // view's media id and this adapter's hashCode, so the sound does not go on once the
            // row is gone.
            MoodVideoView moodVideoView = getCurrentMoodView(position);
            if (null != moodVideoView) {
                MediaPlayerManager.ins().pausePlayback(moodHomeInfo.getVideo(), moodVideoView.getMediaResId(), this.hashCode());
            }
        }

        // After removal, the cached avatar position is cleared and notify gets the count from
        // before removal, e.g. 8 becomes 7.
        listData.remove(position);
        resetPosition();
        notify(itemCount);

        if (mType == MoodTypeNew) {
            this.presenter.cacheNewestData(listData);
        } else if (mType == MoodTypeFollow) {
            this.presenter.cacheFollowData(listData);
        } else if (mType == MoodTypeRecommend) {
            this.presenter.cacheRecommendData(listData);
        }
    }

    /**
     * Marks the first post with a matching feed id as public and writes the cache. The item type
     * is not checked and no row is redrawn here.
     */
    public void modifyStatusMood(String feedId) {
        for (MoodHomeInfo moodHomeInfo : listData) {
            if (null != moodHomeInfo && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                moodHomeInfo.setPublic();
                if (mType == MoodTypeNew) {
                    this.presenter.cacheNewestData(listData);
                } else if (mType == MoodTypeFollow) {
                    this.presenter.cacheFollowData(listData);
                }
                if (mType == MoodTypeRecommend) {
                    this.presenter.cacheRecommendData(listData);
                }
                break;
            }
        }
    }

    /**
     * Sets an absolute comment count from the server. An empty feed id returns at once; a visible
     * row is rebound with insert false, which swaps the comment list data rather than animating an
     * insertion.
     */
    public void commentMood(String feedId, int commentCount) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && 0 == moodHomeInfo.getItemType() && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                moodHomeInfo.setCommentCount(commentCount);
                MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.setCommentData(moodHomeInfo, i, false);
                }
                if (mType == MoodTypeNew) {
                    this.presenter.cacheNewestData(listData);
                } else if (mType == MoodTypeFollow) {
                    this.presenter.cacheFollowData(listData);
                }
                if (mType == MoodTypeRecommend) {
                    this.presenter.cacheRecommendData(listData);
                }
                break;
            }
        }
    }

    /**
     * Stores the count and like flag, then redraws the icon and number of a visible row without
     * any animation; likeSuccess is the animated form.
     */
    public void likeMood(String feedId, long likeCount, boolean isLike) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && 0 == moodHomeInfo.getItemType() && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                moodHomeInfo.setLikeCount(likeCount);
                moodHomeInfo.setIsLike(isLike);
                MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.setLikeData(moodHomeInfo);
                }
                if (mType == MoodTypeNew) {
                    this.presenter.cacheNewestData(listData);
                } else if (mType == MoodTypeFollow) {
                    this.presenter.cacheFollowData(listData);
                }
                if (mType == MoodTypeRecommend) {
                    this.presenter.cacheRecommendData(listData);
                }
                break;
            }
        }
    }

    /**
     * Adds one new comment and raises the count by one, e.g. 4 becomes 5. A visible row goes
     * through setCommentData with insert true, which shifts the comment tags and notifies an
     * insertion at index 0.
     */
    public void commentMood(String feedId, MoodHomeInfo.CommentsBean comment) {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && 0 == moodHomeInfo.getItemType() && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                moodHomeInfo.addComments(comment);
                moodHomeInfo.setCommentCount(moodHomeInfo.getCommentCount() + 1);
                MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.setCommentData(moodHomeInfo, i, true);
                }
                if (mType == MoodTypeNew) {
                    this.presenter.cacheNewestData(listData);
                } else if (mType == MoodTypeFollow) {
                    this.presenter.cacheFollowData(listData);
                } else if (mType == MoodTypeRecommend) {
                    this.presenter.cacheRecommendData(listData);
                }
                break;
            }
        }
    }

    /**
     * Applies a confirmed like and plays the feedback. A running heart animation is cancelled so
     * it restarts from frame zero, then the icon scale animation runs and the icon turns red.
     */
    public void likeSuccess(String feedId, long likeCount) {
        if (recyclerView == null) {
            return;
        }

        for (int i = 0; i < listData.size(); i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && 0 == moodHomeInfo.getItemType() && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                moodHomeInfo.setIsLike(true);
                moodHomeInfo.setLikeCount(likeCount);

                MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (null != holder) {
                    if (holder.mLikeAnim.isAnimating()) {
                        holder.mLikeAnim.cancelAnimation();
                    }
                    holder.mLikeAnim.setVisibility(View.VISIBLE);
                    holder.mLikeAnim.playAnimation();
                    holder.animateFavorite();
                    holder.mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_red);
                    // Formats the count passed in, not the stored value, though the two are equal
                    // after the setter above.
                    holder.mItemMoodFavoriteText.setText(NumberUtil.formatNumberW(mContext.get(), likeCount));
                }

                if (mType == MoodTypeNew) {
                    this.presenter.cacheNewestData(listData);
                } else if (mType == MoodTypeFollow) {
                    this.presenter.cacheFollowData(listData);
                }
                if (mType == MoodTypeRecommend) {
                    this.presenter.cacheRecommendData(listData);
                }
                break;
            }
        }
    }

    /**
     * 喜欢ui更新
     */
    public void onMoodLick(String feedId) {
        if (recyclerView == null) {
            return;
        }

        for (int i = 0; i < listData.size(); i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && 0 == moodHomeInfo.getItemType() && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                if (!moodHomeInfo.isLike()) {
                    moodHomeInfo.setIsLike(true);
                    long likeCount = moodHomeInfo.getLikeCount();
                    ++likeCount;
                    moodHomeInfo.setLikeCount(likeCount);

                    MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (null != holder) {
                        holder.mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_red);
                        holder.mItemMoodFavoriteText.setText(NumberUtil.formatNumberW(mContext.get(), likeCount));
                    } else {
                        // The row is off screen, so every row is marked changed and redrawn from
                        // the updated data when shown.
                        notifyItemRangeChanged(0, listData.size());
                    }

                    if (mType == MoodTypeNew) {
                        this.presenter.cacheNewestData(listData);
                    } else if (mType == MoodTypeFollow) {
                        this.presenter.cacheFollowData(listData);
                    }
                    if (mType == MoodTypeRecommend) {
                        this.presenter.cacheRecommendData(listData);
                    }
                }
                return;
            }
        }
    }

    /**
     * 停止播放并结束礼物轨道动画
     */
    public void onStopView(String feedId){
        if (recyclerView == null) {
            return;
        }

        for (int i = 0; i < listData.size(); i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && 0 == moodHomeInfo.getItemType() && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (null != holder) {
                    holder.mMoodVideoView.stopPlay(true);
                    holder.stopTrackAnim();
                } else {
                    notifyItemRangeChanged(0, listData.size());
                }

                return;
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="核心方法">
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one view type exists, so every row is a MoodHolder.
        return new MoodHolder(LayoutInflater.from(mContext.get()).inflate(R.layout.item_mood_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MoodHolder) {
            MoodHolder moodHolder = (MoodHolder) holder;
            // The holder reads listData itself, so position must be a valid index here.
            moodHolder.bindData(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @Nullable List<Object> payloads) {
        if (!CollectionUtils.isEmpty(payloads)) {
            for (Object pay : payloads) {
                if (pay instanceof ItemChange && holder instanceof MoodHolder) {
                    MoodHolder moodHolder = (MoodHolder) holder;
                    if (pay == ItemChange.Follow) {
                        moodHolder.mItemMoodSenderNicknameAttention.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe count of listData.
        return CollectionUtils.isEmpty(listData) ? 0 : listData.size();
    }

    @Override
    public void onScrollStartAtPosition(@Nullable RecyclerView.ViewHolder holder, int position, boolean notify) {
        super.onScrollStartAtPosition(holder, position, notify);
        if (holder instanceof MoodHolder) {
            MoodHolder moodHolder = (MoodHolder) holder;
            setVoiceSwitch(moodHolder);
            moodHolder.mMoodVideoView.pause();
            moodHolder.mMoodVideoView.showOrHideSkipPrelude(false);
            //准备滑动前清除首位动画状态
            resetStateAvatarDynamicEffect(position, true);
        }
    }

    @Override
    public void onScrolledToPosition(@Nullable RecyclerView.ViewHolder holder, int position) {
        super.onScrolledToPosition(holder, position);
        if (holder instanceof MoodHolder) {
            MoodHolder moodHolder = (MoodHolder) holder;
            setVoiceSwitch(moodHolder);
            MoodHomeInfo mood = moodHolder.moodHomeInfo;
            // Reads the post stored on the holder during bindData, not listData, so it matches
            // what the row is showing.
            boolean canAutoPlay = iMoodAdapter != null && iMoodAdapter.clickCanPlay(mood.getFeedId(), mood.getVideo());

            if (canAutoPlay) {
                moodHolder.mMoodVideoView.resumePlayStatus();
            }

            //滑动完成后还原首位动画状态
            resetStateAvatarDynamicEffect(position, true);
        }
    }

    @Override
    public void onScrolledToPositionIgnoreSaveStatus(@Nullable RecyclerView.ViewHolder holder, int position) {
        super.onScrolledToPositionIgnoreSaveStatus(holder, position);
        if (holder instanceof MoodHolder) {
            MoodHolder moodHolder = (MoodHolder) holder;
            setVoiceSwitch(moodHolder);
            MoodHomeInfo mood = moodHolder.moodHomeInfo;
            boolean canAutoPlay = iMoodAdapter != null && mood != null && iMoodAdapter.clickCanPlay(mood.getFeedId(), mood.getVideo());

            if (autoPlay && canAutoPlay) {
                moodHolder.mMoodVideoView.autoStart();
            }
        }
    }

    /**
     * Pushes the current flag to the player without changing it; setMute(boolean) below is the one
     * that changes the flag.
     */
    public void setMute(){
        MediaPlayerManager.ins().setMute(isMute());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MoodHolder) {
            MoodHolder moodHolder = (MoodHolder) holder;
            moodHolder.mLikeAnim.cancelAnimation();
            moodHolder.mLikeAnim.setVisibility(View.GONE);
        }
    }

    /**
     * Types 3 and 4 hide the voice button in bindData, so their icon and tip are not touched here.
     */
    private void setVoiceSwitch(MoodHolder moodHolder) {
        if (moodHolder != null) {
            if (mType != MoodTypeHot && mType != MoodTypeNoSoundShowScript) {
                moodHolder.setMute(isMute);
                moodHolder.setVoiceSwitchTip(isVoiceTipShow);
            }
        }
    }

    private void resetPosition() {
        mTemporaryPosition = -1;
    }

    /**
     * Looks up the holder and post again only when position differs from the cached one; position
     * must be a valid index into listData. A row not on screen makes this a no-op.
     */
    public void resetStateAvatarDynamicEffect(int position, boolean isReset) {
        if (mTemporaryPosition != position) {
            mTemporaryPosition = position;
            mAvatarDynamicEffectMoodHomeInfo = listData.get(mTemporaryPosition);
            mAvatarDynamicEffectCurrentMoodHolder = getCurrentViewHolder(mTemporaryPosition);
        }
        if (mAvatarDynamicEffectCurrentMoodHolder == null) {
            return;
        }
        //设置左右排列在流中。
        mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight.setTranslationZ(0);
        // isReset chooses a 300 ms animation back to normal size; false snaps back at once with a
        // zero duration.
        if (isReset) {
            //缩放到原始大小
            CommonUtils.scaleView(mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarLeft, 300, 1, null);
            CommonUtils.scaleView(mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight, 300, 1, null);
        } else {
            //缩放到原始大小
            CommonUtils.scaleView(mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarLeft, 0, 1, null);
            CommonUtils.scaleView(mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight, 0, 1, null);
        }
        // Clearing both tags makes the next dealAvatarDynamicEffect call animate again, since it
        // skips a view whose tag already matches the target state.
        mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarLeft.setTag(null);
        mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight.setTag(null);
    }

    /**
     * Called with playback timing. The position is bounds-checked, then the holder and post are
     * cached. Only a finished chorus (status 2) with a role timeline is animated; any other post
     * gets the instant reset at the end.
     */
    public void dealAvatarDynamicEffect(int time, int chaTime, int position) {
        if (position > (listData.size() - 1)) {
            return;
        }
        if (mTemporaryPosition != position) {
            mTemporaryPosition = position;
            mAvatarDynamicEffectMoodHomeInfo = listData.get(position);
            mAvatarDynamicEffectCurrentMoodHolder = getCurrentViewHolder(mTemporaryPosition);
        }
        if (mAvatarDynamicEffectMoodHomeInfo == null || mAvatarDynamicEffectCurrentMoodHolder == null) {
            return;
        }
        boolean isHasChorusNet = mAvatarDynamicEffectMoodHomeInfo.hasChorusSingRoleTimes() && mAvatarDynamicEffectMoodHomeInfo.getChorusStatus() == 2;
        if (isHasChorusNet) {
            // 进度差小于1秒时先还原头像状态
            if (chaTime < 1000) {
                resetStateAvatarDynamicEffect(position, true);
            }
            // The test time - t < time - chaTime holds when t > chaTime, so the loop skips
            // timeline nodes after chaTime and picks the latest node at or before it. With nodes
            // at 0, 5000 and 12000 and chaTime 7000, the node at 12000 is skipped and the one at
            // 5000 is used. If no node qualifies, nothing changes.
            int firstFour = time - chaTime;

            // 从后往前找到当前进度所在的演唱角色节点
            for (int i = mAvatarDynamicEffectMoodHomeInfo.getChorusSingRoleTimes().size() - 1; i > -1; i--) {
                ChorusSingRoleTimes dot = mAvatarDynamicEffectMoodHomeInfo.getChorusSingRoleTimes().get(i);
                if (time - dot.getT() < firstFour) {
                    continue;
                }
                // The node's c value picks the role: 0 left, 1 right, 2 both, anything else
                // neither.
                switch (mAvatarDynamicEffectMoodHomeInfo.getChorusSingRoleTimes().get(i).getC()) {
                    case 0://左边角色唱歌
                        ImageView left = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarLeft;
                        //缩放到原始大小的1.5倍
                        if (left.getTag() == null || (int) left.getTag() != 0x01) {
                            CommonUtils.scaleView(left, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                    left.setTag(0x01);
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    left.setTag(0x01);
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            });
                        }
                        //设置左右排列在流中。
                        ImageView right0 = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight;
                        right0.setTranslationZ(0);
                        //缩放到原始大小
                        if (right0.getTag() == null || (int) right0.getTag() != 0x00) {
                            CommonUtils.scaleView(right0, 300, 1, new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                    right0.setTag(0x00);
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    right0.setTag(0x00);
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            });
                        }
                        break;
                    case 1://右边角色唱歌
                        ImageView right = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight;
                        //缩放到原始大小的1.5倍
                        if (right.getTag() == null || (int) right.getTag() != 0x01) {
                            CommonUtils.scaleView(right, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                    right.setTag(0x01);
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    right.setTag(0x01);
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            });
                        }
                        //右边头像浮到左边头像上方
                        right.setTranslationZ(3);
                        //缩放到原始大小
                        ImageView left0 = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarLeft;
                        if (left0.getTag() == null || (int) left0.getTag() != 0x00) {
                            CommonUtils.scaleView(left0, 300, 1, new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                    left0.setTag(0x00);
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    left0.setTag(0x00);
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            });
                        }
                        break;
                    case 2://两边角色同时唱歌合唱
                        ImageView right2 = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight;
                        //缩放到原始大小的1.5倍
                        if (right2.getTag() == null || (int) right2.getTag() != 0x01) {
                            CommonUtils.scaleView(right2, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                    right2.setTag(0x01);
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    right2.setTag(0x01);
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            });
                        }
                        // Both avatars grow in a duet, so the right one returns to the same
                        // elevation as the left.
                        right2.setTranslationZ(0);
                        ImageView left2 = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarLeft;
                        //缩放到原始大小的1.5倍
                        if (left2.getTag() == null || (int) left2.getTag() != 0x01) {
                            CommonUtils.scaleView(left2, 300, 1.5f, new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                    left2.setTag(0x01);
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    left2.setTag(0x01);
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            });
                        }
                        break;
                    default://沉默
                        mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight.setTranslationZ(0);
                        ImageView left1 = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarLeft;
                        //缩放到原始大小
                        CommonUtils.scaleView(left1, 0, 1f, null);
                        ImageView right1 = mAvatarDynamicEffectCurrentMoodHolder.itemMoodChorusAvatarRight;
                        CommonUtils.scaleView(right1, 0, 1f, null);
                        // Marks both as normal size so a later role change animates them up again.
                        left1.setTag(0x00);
                        right1.setTag(0x00);
                        break;
                }
                // Only the latest qualifying node is applied per call.
                return;
            }
        } else {
            resetStateAvatarDynamicEffect(position, false);
        }
    }

    /**
     * Returns null when the row is not laid out or the holder is of another type.
     */
    public MoodHolder getCurrentViewHolder(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof MoodHolder) {
            return (MoodHolder) viewHolder;
        }
        return null;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * 暂停可见范围内的视频
     */
    public void pause() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
            // When the last item is visible the loop bound is the count; otherwise it is count
            // minus one. The loop is exclusive, so a visible last item is paused too.
            int itemCount = linearLayoutManager.findLastVisibleItemPosition() + 1 >= getItemCount() ? getItemCount() : getItemCount() - 1;
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            // Stepping back one also covers the row just above the viewport. With 10 rows, first
            // visible 3 and last visible 4, the loop runs over positions 2 to 8.
            if (firstVisiblePosition > 0) firstVisiblePosition--;
            for (int i = firstVisiblePosition; i < itemCount; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof MoodHolder) {
                    MoodHolder moodHolder = (MoodHolder) holder;
                    moodHolder.mMoodVideoView.pause();
                }
            }
        }
    }

    /**
     * Returns the video view of an on-screen row, or null.
     */
    public MoodVideoView getCurrentMoodView(int position) {
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh instanceof MoodHolder) {
            MoodHolder moodHolder = (MoodHolder) vh;
            return moodHolder.mMoodVideoView;
        }
        return null;
    }


    /**
     * Shared mute flag for all rows, set in the constructor from the helper and toggled by the
     * voice button click.
     */
    private boolean isMute;
    private boolean isVoiceTipShow;

    /**
     * Stores the new flag and persists it through the helper. The tip flag is only re-checked
     * while it is still showing, so once hidden it stays hidden. Visible rows are redrawn, but the
     * player is not called; setMute() does that.
     */
    public void setMute(boolean isMute) {
        this.isMute = isMute;
        HelperUtils.getHelperAppInstance().setRoomMute(this.isMute);
        if (isVoiceTipShow) {
            isVoiceTipShow = !HelperUtils.getHelperAppInstance().hasRoomMuteOperated();
        }
        onMoodVoiceChange();
    }

    public boolean isMute() {
        return isMute;
    }

    public void onMoodVoiceChange() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager moodLinearLayoutManager = (LinearLayoutManager) layoutManager;
            int last = moodLinearLayoutManager.findLastVisibleItemPosition();
            // Clamps the inclusive loop bound to the item count; the position equal to the count
            // has no holder, so the instanceof check skips it, as it does any other empty slot.
            if (last >= getItemCount()) {
                last = getItemCount();
            }
            int start = moodLinearLayoutManager.findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition returns -1 when nothing is laid out, so start is raised
            // to 0.
            if (start < 0) {
                start = 0;
            }

            for (int i = start; i <= last; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof MoodHolder) {
                    MoodHolder moodHolder = (MoodHolder) holder;
                    moodHolder.setMute(isMute());
                    moodHolder.setVoiceSwitchTip(isVoiceTipShow);
                }
            }
        }
    }

    /**
     * Updates the gift total of the first post with a matching feed id, whatever its item type,
     * and redraws the visible row's gift label; the cache is not written.
     */
    public void refreshMoodGiftPrice(String feedId, long giftPrice) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            MoodHomeInfo moodHomeInfo = listData.get(i);
            if (null != moodHomeInfo && TextUtils.equals(moodHomeInfo.getFeedId(), feedId)) {
                moodHomeInfo.setGiftPrice(giftPrice);
                MoodHolder holder = (MoodHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.updateGiftPrice(giftPrice);
                }
                break;
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ViewHolder">
    public class MoodHolderOld extends RecyclerView.ViewHolder {
        private final ImageView mItemMoodSenderAvatar;
        private final NicknameView mItemMoodSenderNickname;
        private final View mItemMoodSenderOnline;
        protected final BaseTextView mItemMoodSenderNicknameAttention;
        private final BaseTextView mItemMoodSenderDate;
        private final ImageView mItemMoodSenderOfficial;
        private final ImageView mItemMoodSenderMore;

        protected final MoodVideoView mMoodVideoView;

        protected final LottieAnimationView mLikeAnim;

        private final View mItemMoodFavorite;
        protected final ImageView mItemMoodFavoriteIcon;
        protected final BaseTextView mItemMoodFavoriteText;

        private final View mItemMoodMessage;
        private final BaseTextView mItemMoodMessageText;

        private final View mItemMoodShare;
        private final BaseTextView mItemMoodShareText;


        protected final BaseTextView tvMoodSameTwVersion;
        private AnimatorSet animatorSet;//喜欢动画

        private final View mItemMoodGift;
        private final BaseTextView mItemMoodGiftText;

        private final BaseTextView tvFeatured;


        private final RecyclerView mItemMoodComment;
        public final LinearLayout mItemMoodEditComment;

        private final ImageView mItemMoodEditCommentAvatar;
        private ItemCommentAdapter commentAdapter;

        private final View itemMoodMusicNameLayout;
        private final MarqueeTextView itemMoodMusicName;
        protected final LinearLayoutCompat chorusCountLayout;
        protected final BaseTextView chorusNumber;
        protected final BaseTextView itemMoodGuideState;

        private final AnimationGiftTrackView giftTrackView;

        MoodHolderOld(View itemView) {
            super(itemView);
            mItemMoodSenderAvatar = itemView.findViewById(R.id.itemMoodSenderAvatar);
            mItemMoodSenderNickname = itemView.findViewById(R.id.itemMoodSenderNickname);
            mItemMoodSenderOnline = itemView.findViewById(R.id.itemMoodSenderOnline);
            mItemMoodSenderNicknameAttention = itemView.findViewById(R.id.itemMoodSenderNicknameAttention);
            mItemMoodSenderDate = itemView.findViewById(R.id.itemMoodSenderDate);
            mItemMoodSenderOfficial = itemView.findViewById(R.id.itemMoodSenderOfficial);
            mItemMoodSenderMore = itemView.findViewById(R.id.itemMoodSenderMore);
            // These views share one listener that uses each view's id and position tag, so
            // bindData must set the tags before any click.
            mItemMoodSenderAvatar.setOnClickListener(clickListener);
            mItemMoodSenderNickname.setOnClickListener(clickListener);
            mItemMoodSenderNicknameAttention.setOnClickListener(clickListener);
            mItemMoodSenderMore.setOnClickListener(clickListener);

            mMoodVideoView = itemView.findViewById(R.id.itemMoodVideo);
            // Video callbacks are adapter-level objects shared by every row; they find the row
            // through the video view's position tag.
            mMoodVideoView.setMoodVideoViewDoubleClickCallback(moodVideoViewDoubleClickCallback);
            mMoodVideoView.setMoodVideoViewToastCallback(moodVideoViewToastCallback);
            mMoodVideoView.setMoodVideoActionCallback(actionCallback);
            mMoodVideoView.setMoodVideoTouchInterceptCallback(touchInterceptCallback);
            mMoodVideoView.setClickListener(videoClickListener);
            mMoodVideoView.setProgressColor(R.color.yc_white_70, R.color.black, R.color.yc_white_20,R.color.transparent);
            mMoodVideoView.setGiftTrackActionListener(mGiftTrackActionListener);

            mLikeAnim = itemView.findViewById(R.id.itemMoodLikeAnim);
            // The heart animation and its images load from assets once per holder.
            mLikeAnim.setAnimation("anim/-8/data.json");
            mLikeAnim.setImageAssetsFolder("anim/-8/images/");

            mItemMoodFavorite = itemView.findViewById(R.id.moodInfoItemFavorite);
            mItemMoodFavoriteIcon = mItemMoodFavorite.findViewById(R.id.moodInfoItemFavoriteIcon);
            mItemMoodFavoriteText = mItemMoodFavorite.findViewById(R.id.moodInfoItemFavoriteInfo);
            mItemMoodMessage = itemView.findViewById(R.id.moodInfoItemMessage);
            mItemMoodMessageText = mItemMoodMessage.findViewById(R.id.moodInfoItemMessageInfo);
            mItemMoodShare = itemView.findViewById(R.id.moodInfoItemShare);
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
            mItemMoodComment.setLayoutManager(new WrapContentLinearLayoutManager(mContext.get(), WrapContentLinearLayoutManager.VERTICAL, false));
            // Puts 5 dp between comment rows and none above the first.
            mItemMoodComment.addItemDecoration(new SpacesItemDecoration(DipPxConversion.dip2px(5)));

            mItemMoodEditComment = itemView.findViewById(R.id.itemMoodEditComment);
            mItemMoodEditComment.setOnClickListener(clickListener);
            mItemMoodEditCommentAvatar = itemView.findViewById(R.id.itemMoodEditCommentAvatar);

            itemMoodMusicNameLayout = itemView.findViewById(R.id.itemMoodMusicNameLayout);
            AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
            // The music row gets a click listener only when the app config exists and allows
            // opening accompaniment details; otherwise it does not respond.
            if (!(statusConfig == null || !statusConfig.isAbleToJumpAccompanyDetails())) {
                itemMoodMusicNameLayout.setOnClickListener(clickListener);
            }

            itemMoodMusicName = itemView.findViewById(R.id.itemMoodMusicName);
            chorusCountLayout = itemView.findViewById(R.id.chorusCountLayout);
            chorusNumber = itemView.findViewById(R.id.chorusNumber);
            itemMoodGuideState = itemView.findViewById(R.id.itemMoodGuideState);
            chorusNumber.setTypeface(mFont);
            // The chorus count text shares the adapter's typeface and a 1 px shadow.
            chorusNumber.setShadowLayer(1, 1, 1, ContextCompat.getColor(mContext.get(), R.color.yc_black_50));

            giftTrackView = itemView.findViewById(R.id.giftTrackView2);

        }

        /**
         * Sets position tags first, even when the post turns out to be null, so clicks always
         * resolve to the current position. It returns the post so the subclass can continue
         * binding, and if the activity is gone it returns before filling any views.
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
            itemMoodMusicNameLayout.setTag(position);
            mItemMoodGift.setTag(position);
            // A new scale animation for this holder's icon is built on each bind; animateFavorite
            // relies on it being non-null.
            animatorSet = getFavoriteAnimation(mItemMoodFavoriteIcon);//喜欢动画
            MoodHomeInfo moodHomeInfo = listData.get(position);
            if (moodHomeInfo != null) {

                Activity activity = mContext.get();
                if (activity == null) {
                    return moodHomeInfo;
                }
                ImageLoader.ins().displayImage(moodHomeInfo.getUser().getPortrait(), mItemMoodSenderAvatar, circleOption);

                mItemMoodSenderNickname.setNickname(moodHomeInfo.getUser());
                mItemMoodSenderOnline.setBackgroundResource(moodHomeInfo.isOnline() ? R.drawable.circle_point_green : R.drawable.circle_point_grey);

                // The follow button shows only for another user's post that the viewer does not
                // yet follow.
                mItemMoodSenderNicknameAttention.setVisibility(moodHomeInfo.getUser().getUserId() != BaseUserConfig.ins().getUserIdInt() && !moodHomeInfo.isFollow() ? View.VISIBLE : View.GONE);
                mItemMoodSenderDate.setText(TimeFormat.getCommonFormatTime1(activity, moodHomeInfo.getCreateTime()));

                // The date is hidden on the recommend feed.
                mItemMoodSenderDate.setVisibility(mType == MoodTypeRecommend ? View.GONE : View.VISIBLE);
                mItemMoodSenderOfficial.setVisibility(moodHomeInfo.isOfficial() ? View.VISIBLE : View.GONE);

                mMoodVideoView.setNodeRectFPosition(moodHomeInfo.getSkipPreludeDuration());
                mMoodVideoView.showPlayBtnAtIDLEStatus(!autoPlay);
                // The adapter hashCode given here is the owner key also used in the player calls
                // of deleteMood and the action callback.
                mMoodVideoView.setData(moodHomeInfo.getVideo(), moodHomeInfo.getCover(), 0, MoodAdapter.this.hashCode());
                // The video view's tag is read by the double-click, start-click and video-click
                // callbacks to find the post.
                mMoodVideoView.setTag(position);
                mMoodVideoView.setVideoCounterEnable(true, moodHomeInfo.getFeedId());
                //合唱作品使用视频自身的宽高比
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

                // Template posts get a label whose text, color, icon and background depend on
                // localType 4 or 2; any other local type hides the label. The icon is sized to a
                // dp10 square because setCompoundDrawables uses its bounds.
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


                // tag_1 holds the whole post for the gift track start, stop and replay methods;
                // the plain tag holds the feed id.
                giftTrackView.setTag(R.id.tag_1, moodHomeInfo);
                giftTrackView.setTag(moodHomeInfo.getFeedId());
                updateGiftPrice(moodHomeInfo.getGiftPrice());

                // The featured label follows the post's choiceness flag.
                tvFeatured.setVisibility(moodHomeInfo.isChoiceness() ?
                        View.VISIBLE : View.GONE);
            }
            return moodHomeInfo;
        }

        /**
         * Zero or a negative value shows the plain gift label instead of a number.
         */
        public void updateGiftPrice(long giftPrice) {
            if (giftPrice <= 0) {
                mItemMoodGiftText.setText(R.string.mood_gift_gift);
            } else {
                mItemMoodGiftText.setText(NumberUtil.formatNumberW(mItemMoodGiftText.getContext(), giftPrice));
            }
        }

        /**
         * Chooses the music-row text in priority order: accompaniment with beat id above 0, then
         * notation with id above 0, then scenario name; scenario id 0 with neither of the others
         * hides the row. The feed type then overrides visibility, and the result decides the
         * same-version button.
         */
        protected void setRecordedReferredInfo(final MoodHomeInfo moodHomeInfo) {

            boolean showMusicName = true;
            itemMoodMusicNameLayout.setVisibility(View.VISIBLE);
            MoodRelatedAccompanyEntity accompanyEntity = moodHomeInfo.getRelatedAccompany();

            if (accompanyEntity != null && accompanyEntity.getBeatId() > 0) {
                itemMoodMusicName.setText(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyEntity.getBeatId(), accompanyEntity.getName()));
                itemMoodMusicName.startMarquee();
            } else if (moodHomeInfo.getNotation() != null && moodHomeInfo.getNotation().getNotationId() > 0) {
                itemMoodMusicName.setText(LangManager.instance().translateText(moodHomeInfo.getNotation().getName()));
                itemMoodMusicName.startMarquee();
            } else if (moodHomeInfo.getScenarioId() == 0) {
                showMusicName = false;
                itemMoodMusicNameLayout.setVisibility(View.GONE);
            } else {
                itemMoodMusicName.setText(LangManager.instance().translateText(moodHomeInfo.getScenarioName()));
                itemMoodMusicName.startMarquee();
            }

            // Type 3 always hides the row but leaves showMusicName as computed, so the
            // same-version button can still show.
            if (mType == MoodTypeHot) {
                itemMoodMusicNameLayout.setVisibility(View.GONE);
            } else if (mType == MoodTypeNoSoundShowScript) {
                if ((accompanyEntity != null && accompanyEntity.getBeatId() > 0) ||
                        (moodHomeInfo.getNotation() != null && moodHomeInfo.getNotation().getNotationId() > 0) ||
                        (moodHomeInfo.getScenarioId() != 0)) {
                    itemMoodMusicNameLayout.setVisibility(View.VISIBLE);
                } else {
                    showMusicName = false;
                    itemMoodMusicNameLayout.setVisibility(View.GONE);
                }
            }

            // 类型3除外，有音乐名时显示同款按钮
            if (moodHomeInfo.getType() != 3 && showMusicName) {
                tvMoodSameTwVersion.setVisibility(View.VISIBLE);
                // A board post with chorus status 1 gets the chorus-singer styling with a dp14
                // icon; everything else gets the record styling with the shared drawable.
                boolean isBoardLandlord = (moodHomeInfo.isBoard() && moodHomeInfo.getChorusStatus() == 1);
                if (isBoardLandlord) {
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
            } else {
                tvMoodSameTwVersion.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the comment count text, then the comment list. With no comments a fresh adapter
         * still replaces any one left from a recycled row before the list is hidden. Otherwise the
         * holder's adapter is created once and reused.
         */
        protected void setCommentData(MoodHomeInfo moodHomeInfo, int position, boolean insert) {
            BaseUserEntity userEntity = moodHomeInfo.getUser();
            int userId = -1;
            if (userEntity != null) {
                userId = userEntity.getUserId();
            }
            mItemMoodMessageText.setText(NumberUtil.formatNumberW(mContext.get(), moodHomeInfo.getCommentCount()));
            if (CollectionUtils.isEmpty(moodHomeInfo.getComments())) {
                mItemMoodComment.setAdapter(commentAdapter = new ItemCommentAdapter(moodHomeInfo.getComments(), position, userId));
                mItemMoodComment.setVisibility(View.GONE);
            } else {
                mItemMoodComment.setVisibility(View.VISIBLE);
                if (commentAdapter == null) {
                    mItemMoodComment.setAdapter(commentAdapter = new ItemCommentAdapter(moodHomeInfo.getComments(), position, userId));
                } else {
                    // When one comment was added at the front, rows 0 to size-2 move down one, so
                    // their tags are rebound to i+1 before the insertion at 0 is notified. With 3
                    // comments after the add, loop is 2 and rows 0 and 1 get indexes 1 and 2.
                    if (insert) {
                        int loop = moodHomeInfo.getComments().size() - 1;
                        for (int i = 0; i < loop; i++) {
                            RecyclerView.ViewHolder viewHolder = mItemMoodComment.findViewHolderForAdapterPosition(i);
                            if (viewHolder instanceof ItemCommentAdapter.CommentHolder) {
                                ((ItemCommentAdapter.CommentHolder) viewHolder).bindTag(i + 1);
                            }
                        }
                        commentAdapter.notifyItemInserted(0);
                    } else {
                        // Any other case replaces the list and the outer position, which also
                        // covers a recycled holder bound to another post.
                        commentAdapter.setData(moodHomeInfo.getComments(), position, userId);
                    }
                }
            }
        }

        /**
         * Redraws only the like icon and count from the post.
         */
        protected void setLikeData(MoodHomeInfo moodHomeInfo) {

            if (moodHomeInfo.isLike()) {
                mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_red);
            } else {
                mItemMoodFavoriteIcon.setImageResource(R.drawable.mood_like_black);
            }
            mItemMoodFavoriteText.setText(NumberUtil.formatNumberW(mContext.get(), moodHomeInfo.getLikeCount()));
        }

        /**
         * Restarts the scale animation if it is running; bindData must have run first to build it.
         */
        protected void animateFavorite() {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet.start();
        }

        /**
         * Starts the gift track animation for the post stored in the track view's tag_1; nothing
         * happens if the activity is gone or the row was never bound.
         */
        public void startTrackAnim(AnimationManager.IEffectAnimationListener listener) {
            Activity activity = mContext.get();
            if (activity != null) {
                MoodHomeInfo info = (MoodHomeInfo) giftTrackView.getTag(R.id.tag_1);
                if (info != null) {
                    MoodGiftAnimationController.get().showMoodGift(activity, info.getFeedId(), 50, false, giftTrackView, false, listener);
                }
            }
        }

        /**
         * The stop call is keyed by feed id and this track view's hashCode.
         */
        public void stopTrackAnim() {
            Activity activity = mContext.get();
            if (activity != null) {
                MoodHomeInfo info = (MoodHomeInfo) giftTrackView.getTag(R.id.tag_1);
                if (info != null) {
                    MoodGiftAnimationController.get().stopAnimation(info.getFeedId(), giftTrackView.hashCode());
                }
            }
        }

        /**
         * Replays the gift track animation for the same stored post on the same view.
         */
        public void replayTrackGiftAnim(){
            Activity activity = mContext.get();
            if (activity != null) {
                MoodHomeInfo info = (MoodHomeInfo) giftTrackView.getTag(R.id.tag_1);
                if (info != null) {
                    MoodGiftAnimationController.get().replayTrackAnimation(info.getFeedId(),giftTrackView);
                }
            }
        }

        public MoodVideoView getMoodVideoView() {
            return mMoodVideoView;
        }
    }

    /**
     * Adds a fixed top gap to every child except the one at layout position 0.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.top = space;
            }
        }
    }

    /**
     * Comment list inside one row. outPosition is the row's position in the feed, stored as the
     * plain tag of each comment view so the shared click listener can find the post; the comment's
     * own index sits under the keyed tag.
     */
    private class ItemCommentAdapter extends BaseRecyclerViewAdapter<ItemCommentAdapter.CommentHolder> {
        private List<MoodHomeInfo.CommentsBean> list;
        private int outPosition;
        private static final int TAG = R.id.itemMoodCommentComment;
        private int mMoodAuthorId;

        ItemCommentAdapter(List<MoodHomeInfo.CommentsBean> list, int outPosition, int mMoodAuthorId) {
            this.list = list;
            this.outPosition = outPosition;
            this.mMoodAuthorId = mMoodAuthorId;
        }

        /**
         * The old count is captured before swapping so notify can compare old and new sizes.
         */
        public void setData(List<MoodHomeInfo.CommentsBean> datas, int outPosition, int mMoodAuthorId) {
            int lastItemCount = getItemCount();
            this.list = datas;
            this.outPosition = outPosition;
            this.mMoodAuthorId = mMoodAuthorId;
            notify(lastItemCount);
        }

        @NonNull
        @Override
        public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each comment holder gets the adapter's nickname color.
            return new CommentHolder(LayoutInflater.from(mContext.get()).inflate(R.layout.item_mood_content_comment, parent, false), color_70b);
        }

        @Override
        public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
            holder.bindData(list.get(position), position);
        }

        @Override
        public void onBindViewHolder(@NonNull CommentHolder holder, int position, @NonNull List<Object> payloads) {
            // Payloads get no special handling and go straight to the superclass.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.isEmpty(list) ? 0 : list.size();
        }

        private class CommentHolder extends RecyclerView.ViewHolder {
            private final BaseTextView mItemCommentCommentView;
            private final int mNicknameColor;

            CommentHolder(View itemView, int mNicknameColor) {
                super(itemView);
                mItemCommentCommentView = itemView.findViewById(R.id.itemMoodCommentComment);
                mItemCommentCommentView.setOnClickListener(clickListener);
                this.mNicknameColor = mNicknameColor;
            }

            /**
             * Builds the styled line once and caches it on the comment via setDisplayCache, so
             * later binds and recycled rows reuse it. Format: level icon, author tag if the
             * commenter wrote the post, nickname, ": ", content. A comment with no user shows
             * plain content and is not cached.
             */
            private void bindData(MoodHomeInfo.CommentsBean comment, int position) {
                bindTag(position);
                BaseUserEntity userEntity = comment.getUser();
                if (userEntity != null) {
                    CharSequence displayCache = comment.getDisplayCache();
                    if (displayCache == null) {
                        SpannableStringBuilder builder;
                        builder = new SpannableStringBuilder();
                        displayCache = builder;
                        SpannableStringBuilder viewSpanned = null;
                        // 是作者的显示 作者tag,其他添加等级
                        if (userEntity.getUserId() == mMoodAuthorId) {
                            ViewGroup parent = null;
                            if (itemView instanceof ViewGroup) {
                                parent = (ViewGroup) itemView;
                                // The tag layout is inflated against itemView for layout params
                                // only, not attached, and then turned into a spannable.
                                View icon = LayoutInflater.from(mItemCommentCommentView.getContext()).inflate(R.layout.part_mood_comment_author_tag, parent, false);
                                if (icon != null) {
                                    viewSpanned = AppUtils.buildViewSpannableString(icon);
                                }
                            }
                        }
                        SpannableStringBuilder levelBuilder = AppUtils.buildLevelIcon(mItemCommentCommentView.getContext(), userEntity.getLevel(), UserLevelView.TextMode.Level);
                        SpannableStringBuilder nicknameBuilder = AppUtils.buildVipIconNickname(mItemCommentCommentView, userEntity, mNicknameColor);

                        builder.append(levelBuilder);
                        if (viewSpanned != null) {
                            // 等级 [作者标签] 昵称: 内容
                            builder.append(" ").append(viewSpanned);
                        }
                        builder.append(" ").append(nicknameBuilder).append(": ").append(comment.getContent());
                        comment.setDisplayCache(displayCache);
                    }
                    mItemCommentCommentView.setText(displayCache);
                } else {
                    mItemCommentCommentView.setText(comment.getContent());
                }
            }

            /**
             * Plain tag holds the feed position and the keyed tag holds the comment index;
             * setCommentData calls this alone to shift indexes after an insert.
             */
            private void bindTag(int position) {
                mItemCommentCommentView.setTag(outPosition);
                mItemCommentCommentView.setTag(R.id.itemMoodCommentComment, position);
            }
        }
    }

    /**
     * The only holder type created. It adds the description, chorus avatars, score, voice toggle,
     * sender level and rank ticker on top of the base bind.
     */
    public class MoodHolder extends MoodHolderOld {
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
        private final UserLevelView itemMoodSenderLevel;
        private final VerticalScrollLayout itemMoodVerticalScrollLayout;
        private MoodHomeInfo moodHomeInfo;
        private MoodRankScrollAdapter mMoodRankScrollAdapter;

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
            itemMoodScore.setTypeface(mFont);

            itemMoodScore.setShadowLayer(1, 1, 1, ContextCompat.getColor(mContext.get(), R.color.yc_black_50));
            itemMoodVoice = itemView.findViewById(R.id.itemMoodVoice);
            itemMoodVoice.setOnClickListener(clickListener);
            itemMoodVoiceTip = itemView.findViewById(R.id.itemMoodVoiceTip);
            itemMoodSenderLevel = itemView.findViewById(R.id.itemMoodSenderLevel);

            itemMoodVerticalScrollLayout = itemView.findViewById(R.id.itemMoodVerticalScrollLayout);
        }

        @Override
        protected MoodHomeInfo bindData(int position) {
            // Keeps the bound post in moodHomeInfo, which the scroll callbacks read.
            moodHomeInfo = super.bindData(position);
            if (itemMoodSenderLevel != null) {
                itemMoodSenderLevel.setVisibility(View.VISIBLE);
                itemMoodSenderLevel.setUserLevel(moodHomeInfo.getUser().getLevel());
            }

            if (moodHomeInfo != null) {
                Spannable describe = CommonUtils.getSpannableTopics(mContext.get(), moodHomeInfo.getDescribe());
                if (TextUtils.isEmpty(describe)) {
                    itemMoodDescription.setVisibility(View.GONE);
                } else {
                    itemMoodDescription.setVisibility(View.VISIBLE);
                    itemMoodDescription.setMovementMethod(TouchLinkMovementMethod.getInstance());
                    itemMoodDescription.setText(describe);
                }

                // Clears any chorus click left from a recycled row; handChorusStyle sets it again
                // only where it applies.
                itemMoodChorusAvatarLayout.setOnClickListener(null);
                itemMoodChorusAvatarLayout.setTag(null);
                // Status 0 shows at most the score, status 1 shows the chorus count (board posts
                // also show avatars), and status 2 shows both singers' avatars.
                switch (moodHomeInfo.getChorusStatus()) {
                    case 0:
                        topStyleNoChorus(moodHomeInfo);
                        break;
                    case 1:
                        if (moodHomeInfo.isBoard()) {
                            topStyleBoard(moodHomeInfo, position);
                        } else {
                            topStyleCanChorus(moodHomeInfo);
                        }
                        break;
                    case 2:
                        topStyleHadChorus(moodHomeInfo, position);
                        break;
                    default:
                        break;
                }
                // Types 3 and 4 hide the voice button and tip; other types redraw both from the
                // shared flags and tag the button with the position for the click listener.
                if (mType == MoodTypeHot || mType == MoodTypeNoSoundShowScript) {
                    itemMoodVoice.setVisibility(View.GONE);
                    itemMoodVoiceTip.setVisibility(View.GONE);
                } else {
                    itemMoodVoice.setVisibility(View.VISIBLE);
                    itemMoodVoice.setTag(position);
                    setMute(isMute);
                    setVoiceSwitchTip(isVoiceTipShow);
                }
                if (CollectionUtils.isEmpty(moodHomeInfo.getRank())) {
                    itemMoodVerticalScrollLayout.setVisibility(View.GONE);
                } else {
                    itemMoodVerticalScrollLayout.setVisibility(View.VISIBLE);
                    // 设置背景加圆角
                    ViewHelper.setViewOutline(itemMoodVerticalScrollLayout, dp20, 0);
                    // The rank adapter is created once per holder and reused; each bind gives it a
                    // list freshly built by CommonUtils.getNewRank.
                    if (mMoodRankScrollAdapter == null) {
                        mMoodRankScrollAdapter = new MoodRankScrollAdapter(0,true);
                    }

                    List<MoodRankEntity> list = CommonUtils.getNewRank(mContext.get(), moodHomeInfo.getRank());
                    mMoodRankScrollAdapter.setList(list);
                    itemMoodVerticalScrollLayout.setAdapter(mMoodRankScrollAdapter);
                    mMoodRankScrollAdapter.setMListener(mMoodRankClickListener);
                }
            } else {
                itemMoodVerticalScrollLayout.setVisibility(View.GONE);
            }
            return moodHomeInfo;
        }

        /**
         * Without a valid score the whole chorus info row is hidden; with one, only the score part
         * shows.
         */
        private void topStyleNoChorus(BaseMoodInfo moodHomeInfo) {
            SingScore singScore = moodHomeInfo.getSingScore();
            boolean hasSingScore = singScore != null && singScore.assertSelfNonNull();

            if (!hasSingScore) {
                itemMoodChorusInfo.setVisibility(View.GONE);
            } else {
                itemMoodChorusInfo.setVisibility(View.VISIBLE);
                itemMoodChorusAvatarLayout.setVisibility(View.GONE);//头像不显示
                itemMoodScoreLevelLayout.setVisibility(View.VISIBLE);
                chorusCountLayout.setVisibility(View.GONE);
                handSingScore(singScore);
            }
        }

        /**
         * Always shows the chorus count with avatars hidden; the score shows only when valid.
         */
        private void topStyleCanChorus(BaseMoodInfo moodHomeInfo) {
            SingScore singScore = moodHomeInfo.getSingScore();
            boolean hasSingScore = singScore != null && singScore.assertSelfNonNull();

            itemMoodChorusInfo.setVisibility(View.VISIBLE);
            chorusCountLayout.setVisibility(View.VISIBLE);
            chorusNumber.setText(NumberUtil.formatNumberZeroEmpty(chorusNumber.getContext(), moodHomeInfo.getChorusCount()));
            itemMoodChorusAvatarLayout.setVisibility(View.GONE);

            if (hasSingScore) {
                itemMoodScoreLevelLayout.setVisibility(View.VISIBLE);
                handSingScore(singScore);
            } else {
                itemMoodScoreLevelLayout.setVisibility(View.GONE);
            }
        }

        private void topStyleHadChorus(BaseMoodInfo moodHomeInfo, int position) {
            handChorusStyle(moodHomeInfo, position);
            handSingScore(moodHomeInfo.getSingScore());
        }

        private void topStyleBoard(BaseMoodInfo moodHomeInfo, int position) {
            handChorusStyle(moodHomeInfo, position);
            handSingScore(moodHomeInfo.getSingScore());
        }

        /**
         * A valid score sets its drawable and number; a null score number clears the text but
         * keeps its visibility from the previous bind.
         */
        private void handSingScore(SingScore singScore) {
            boolean hasSingScore = singScore != null && singScore.assertSelfNonNull();
            if (hasSingScore) {
                itemMoodScoreLevelLayout.setVisibility(View.VISIBLE);
                itemMoodScoreLevel.setImageResource(singScore.getScoreDrawable());
                Integer score = singScore.getScore();
                if (score != null) {
                    itemMoodScore.setVisibility(View.VISIBLE);
                    itemMoodScore.setText(String.valueOf(score));
                } else {
                    itemMoodScore.setText("");
                }
            } else {
                itemMoodScoreLevelLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Undoes any scale, elevation and tags left by dealAvatarDynamicEffect on a recycled row;
         * tag 0 equals the 0x00 normal-size state.
         */
        private void handChorusStyle(BaseMoodInfo moodHomeInfo, int position) {
            boolean hasChorus = moodHomeInfo.getChorusStatus() != 0;
            itemMoodChorusInfo.setVisibility(View.VISIBLE);
            //还原左右关系
            itemMoodChorusAvatarRight.setTranslationZ(0);
            //缩放到原始状态
            itemMoodChorusAvatarLeft.setScaleY(1f);
            itemMoodChorusAvatarLeft.setScaleX(1f);
            itemMoodChorusAvatarRight.setScaleY(1f);
            itemMoodChorusAvatarRight.setScaleX(1f);
            itemMoodChorusAvatarLeft.setTag(0);
            itemMoodChorusAvatarRight.setTag(0);

            if (hasChorus) {
                itemMoodChorusAvatarLayout.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(moodHomeInfo.getUser() != null ? moodHomeInfo.getUser().getPortrait() : null, itemMoodChorusAvatarLeft, circleOption);
                // Status 1 shows a fixed chorus image on the right and makes the avatar area
                // clickable, which starts a chorus through the click listener.
                if (moodHomeInfo.getChorusStatus() == 1) {
                    chorusCountLayout.setVisibility(View.VISIBLE);
                    chorusNumber.setText(NumberUtil.formatNumberZeroEmpty(chorusNumber.getContext(), moodHomeInfo.getChorusCount()));
                    itemMoodChorusAvatarRight.setImageResource(R.drawable.mood_card_chorus);
                    itemMoodChorusAvatarRight.setBackground(null);
                    itemMoodChorusAvatarLayout.setTag(position);
                    itemMoodChorusAvatarLayout.setOnClickListener(clickListener);
                } else {
                    // For other statuses the right side shows the chorus partner's portrait; the
                    // area is clickable only when chorusType is 1, though the listener acts only
                    // for status 1.
                    chorusCountLayout.setVisibility(View.GONE);
                    if (moodHomeInfo.getChorusType() == 1) {
                        itemMoodChorusAvatarLayout.setTag(position);
                        itemMoodChorusAvatarLayout.setOnClickListener(clickListener);
                    }
                    itemMoodChorusAvatarRight.setBackgroundResource(R.drawable.shape_solid_white_oval);
                    ImageLoader.ins().displayImage(moodHomeInfo.getChorusUser() != null ? moodHomeInfo.getChorusUser().getPortrait() : null, itemMoodChorusAvatarRight, circleOption);
                }
            } else {
                itemMoodChorusAvatarLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Changes only the icon; the player is not touched.
         */
        protected void setMute(boolean isMute) {
            itemMoodVoice.setImageResource(isMute ? R.drawable.mood_card_silence : R.drawable.mood_card_sound);
        }

        protected void setVoiceSwitchTip(boolean isVoiceTipShow) {
            if (isVoiceTipShow) {
                itemMoodVoiceTip.setVisibility(View.VISIBLE);
            } else {
                itemMoodVoiceTip.setVisibility(View.GONE);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="动画">
    private AnimatorSet getFavoriteAnimation(ImageView likeImg) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(likeImg, "scaleX", 0.2f, 1.2f, 1f),
                ObjectAnimator.ofFloat(likeImg, "scaleY", 0.2f, 1.2f, 1f)
        );
        animatorSet.setDuration(400);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                likeImg.setImageResource(R.drawable.mood_like_red);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                likeImg.setImageResource(R.drawable.mood_like_red);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                likeImg.setImageResource(R.drawable.mood_like_red);
            }
        });
        return animatorSet;
    }
    // </editor-fold>

    public void setMoodAdapter(IMoodAdapter iMoodAdapter){
        // Host callbacks are optional; every use checks for null.
        this.iMoodAdapter = iMoodAdapter;
    }

    // <editor-fold defaultstate="collapsed" desc="适配器数据变化原因">
    private enum ItemChange {
        Follow
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="item点击监听">
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Activity activity = mContext.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            int position = (int) v.getTag();
            MoodHomeInfo moodHomeInfo = listData.get(position);
            int id = v.getId();
            switch (id) {
                case R.id.itemMoodSenderAvatar:
                case R.id.itemMoodSenderNickname:
                    presenter.onAvatarClick(moodHomeInfo.getUser());
                    break;
                case R.id.itemMoodSenderNicknameAttention:
                    presenter.onFollowClick(moodHomeInfo.getUser());
                    break;
                case R.id.itemMoodSenderMore:
                    presenter.onMoreClick(activity, moodHomeInfo, false);
                    break;
                // A post not yet liked is sent to the presenter with likeWhere 1, or 2 on types 3
                // and 4; an already liked post only replays the feedback with its unchanged count.
                case R.id.moodInfoItemFavorite:
                    long beforeLikeCount = moodHomeInfo.getLikeCount();
                    if (!moodHomeInfo.isLike()) {
                        int likeWhere = 1;
                        if (mType == MoodTypeHot || mType == MoodTypeNoSoundShowScript) {
                            likeWhere = 2;
                        }
                        //点赞
                        presenter.like(moodHomeInfo.getFeedId(), moodHomeInfo.getUser().getUserId(), moodHomeInfo.getCover(), likeWhere);
                    } else {
                        likeSuccess(moodHomeInfo.getFeedId(), beforeLikeCount);
                    }
                    break;
                case R.id.itemMoodEditComment:
                    presenter.startCommentEdit(moodHomeInfo,position);
                    break;
                case R.id.itemMoodCommentComment:
                    // Comment rows carry the comment index under this key and the post position in
                    // the plain tag.
                    int commentPosition = (int) v.getTag(R.id.itemMoodCommentComment);
                    MoodHomeInfo.CommentsBean comment = moodHomeInfo.getComments().get(commentPosition);
                    presenter.startCommentPanel(moodHomeInfo, comment);
                    break;
                case R.id.moodInfoItemMessage:
                    presenter.startCommentPanel(moodHomeInfo, null);
                    break;
                case R.id.itemMoodMusicNameLayout:
                    presenter.startMoodScenario(moodHomeInfo);
                    break;
                case R.id.itemMoodVoice:
                    // Toggles the shared flag, persists it, broadcasts it through EventProxy and
                    // mutes or unmutes the player.
                    isMute = !isMute;
                    HelperUtils.getHelperAppInstance().setRoomMute(isMute);
                    EventProxy.notifyEvent(64, isMute);
                    MediaPlayerManager.ins().setMute(isMute);
                    break;
                case R.id.moodInfoItemGift:
                    presenter.onShowMoodGiftPanel(moodHomeInfo.getFeedId(), moodHomeInfo.getUser().getNickname());
                    break;
                case R.id.itemMoodChorusAvatarLayout:
                    // Only status 1 starts a chorus; other statuses are ignored.
                    if (moodHomeInfo.getChorusStatus() == 1) {
                        presenter.startChorus(moodHomeInfo);
                    }
                    break;
                case R.id.moodInfoItemShare:
                    presenter.shareMood(moodHomeInfo);
                    break;
                case R.id.tvMoodSameTwVersion:
                    // 同款
                    presenter.singOrChorus(moodHomeInfo);
                    break;
            }
        }
    };
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="动态回调">
    private final MoodVideoView.IMoodVideoViewDoubleClickCallback moodVideoViewDoubleClickCallback = new MoodVideoView.IMoodVideoViewDoubleClickCallback() {
        @Override
        public void onMoodVideoDoubleClick(View videoView) {
            Activity activity = mContext.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            int position = (int) videoView.getTag();
            MoodHomeInfo moodHomeInfo = listData.get(position);
            long beforeLikeCount = moodHomeInfo.getLikeCount();
            if (!moodHomeInfo.isLike()) {
                int likeWhere = 1;
                if (mType == MoodTypeHot || mType == MoodTypeNoSoundShowScript) {
                    likeWhere = 2;
                }
                //点赞
                presenter.like(moodHomeInfo.getFeedId(), moodHomeInfo.getUser().getUserId(), moodHomeInfo.getCover(), likeWhere);
            } else {
                likeSuccess(moodHomeInfo.getFeedId(), beforeLikeCount);
            }
        }

        @Override
        public boolean onMoodVideoStartClick(View videoView, int startPlayType, boolean start, String mediaId, String url) {
            boolean clickCanPlay = iMoodAdapter == null || iMoodAdapter.clickCanPlay(mediaId, url);
            if (iMoodAdapter != null) {
                Object tag = videoView.getTag();
                if (tag != null) {
                    int position = (int) tag;
                    iMoodAdapter.onExtraPositionSelected(position, start);
                }
            }
            return clickCanPlay;
        }
    };

    private final MoodVideoView.IMoodVideoViewToastCallback moodVideoViewToastCallback = new MoodVideoView.IMoodVideoViewToastCallback() {
        @Override
        public boolean isToastAvailable() {
            // Toasts are off when no host is set.
            return iMoodAdapter != null && iMoodAdapter.isToastAvailable();
        }
    };

    /**
     * Sends surface and playback actions from row videos to the shared player with the adapter
     * hashCode as owner key, matching the key given in bindData.
     */
    private final MoodVideoView.MoodVideoActionCallback actionCallback = new MoodVideoView.MoodVideoActionCallback() {
        @Override
        public void onSurfaceAvailable(Surface surface, String key, String video) {
            //视频view可用时
            LogUtil.d(TAG, "onSurfaceAvailable   surface可用:" + mType + "\t" + key + "\t url:" + video);
            MediaPlayerManager.ins().setSurface(surface, video, key);
        }

        @Override
        public void onSurfaceDestroy(String key, String video) {
            LogUtil.d(TAG, "onSurfaceDestroy   surface销毁:" + mType + "\t" + key + "\t url:" + video);
            MediaPlayerManager.ins().surfaceDestroy(key, video, MoodAdapter.this.hashCode());
        }

        @Override
        public void onPrepareClick(Surface surface, String key, String videoPath) {
            LogUtil.d(TAG, "onPrepareClick" + "   准备缓冲 " + key + "  ," + videoPath);
            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.ins();
            // The play config is set on the shared player before each prepare, so it applies to
            // this play call.
            PlayConfig playConfig = new PlayConfig(500, 0);
            mediaPlayerManager.setPlayConfig(playConfig);
            mediaPlayerManager.play(videoPath, key, surface, MoodAdapter.this.hashCode());
        }

        @Override
        public void onPlayClick(Surface surface, String key, String videoPath) {
            LogUtil.d(TAG, "onPlayClick" + "   点击播放 " + mType + "\t" + key + "  ," + videoPath);
            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.ins();
            mediaPlayerManager.resumePlayback(videoPath, key, surface, 0,MoodAdapter.this.hashCode(),true);
        }

        @Override
        public void onPauseClick(String key, String videoPath) {
            LogUtil.d(TAG, "onPauseClick" + "   点击暂停->type:" + mType + "\t" + key);
            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.ins();
            mediaPlayerManager.pausePlayback(videoPath, key,MoodAdapter.this.hashCode());
        }

        @Override
        public void onSeekProgress(String key, String videoPath, int time) {
            LogUtil.d(TAG, "onSeekProgress" + "   拖动进度 保持播放状态:" + mType + "\t" + key + " " + "\t" + time);
            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.ins();
            mediaPlayerManager.seekPlayback(videoPath, key, time);
        }

        @Override
        public void onVideoCompletion(String key, String videoPath, int time, boolean playing) {
        }
    };

    /**
     * Tells the host when the progress bar wants touches, so the host can choose whether the list
     * may intercept them.
     */
    private final MoodVideoView.IMoodVideoTouchInterceptCallback touchInterceptCallback = new MoodVideoView.IMoodVideoTouchInterceptCallback() {
        @Override
        public void onProgressTouchIntercept(boolean interceptTouch) {
            if (iMoodAdapter != null) {
                iMoodAdapter.onViewCanTouchIntercept(interceptTouch);
            }
        }
    };

    /**
     * Returns whether the host opened the detail screen for this post; if it did, the row's video
     * and gift animation stop first.
     */
    private final MoodVideoView.MoodVideoClickListener videoClickListener = new MoodVideoView.MoodVideoClickListener() {
        @Override
        public boolean onVideoViewClick(View videoView, String feedId, String videoUrl, int moodType) {
            Activity activity = mContext.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            int position = (int) videoView.getTag();
            MoodHomeInfo info = listData.get(position);
            boolean actionEnable = false;
            if (iMoodAdapter != null) {
                actionEnable = iMoodAdapter.onVideoClickToDetailActivity(info, moodType);
                // 跳转到详情时停止当前播放
                if (actionEnable) {
                    onStopView(info.getFeedId());
                }
            }
            return actionEnable;
        }
    };

    /**
     * Host hooks for play permission, selection, touch intercept, list size changes, detail
     * navigation and toasts.
     */
    public interface IMoodAdapter {
        boolean clickCanPlay(String feedId, String videoUrl);

        void onExtraPositionSelected(int position, boolean isButtonAction);

        void onViewCanTouchIntercept(boolean interceptTouch);

        void onDataListRefreshed(int listSize);

        boolean onVideoClickToDetailActivity(BaseMoodInfo info, int type);

        boolean isToastAvailable();
    }
    // </editor-fold>

    private final MoodRankScrollAdapter.IonItemClickListener mMoodRankClickListener = new MoodRankScrollAdapter.IonItemClickListener() {
        @Override
        public void itemClick(ArrayList<MoodRankEntity> rankEntities) {
            presenter.omMoodRankDialog(rankEntities);
        }
    };
}
