/*
 * Feeds a RecyclerView with a flat list of mood comments in which top-level comments, their
 * replies, a "more replies" control row and a null placeholder each get their own view type and
 * holder. Rows are bound by position from the backing list returned by getMData(), and list
 * changes lock on that list. Each clickable view carries its position and entity in tags, so one
 * shared click listener and one long-click listener can forward events to an IMoodCommentListener.
 * Expanding a reply thread first pages through replies cached on the control row's entity, in
 * pages of ten, and asks the listener for server data only once that cache is used up; results
 * come back through showMoreReplayData, and collapsing removes them again. Likes are applied
 * locally on the next bind, with an animation, and copied into the reply cache.
 */
package com.pelnoren.chunk.controller.adapter.mood.comment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.mood.comment.CommentEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodCommentV2Adapter extends BaseMoreAdapter<CommentEntity> {

    private final Context mContext;

    /**
     * View types returned by getNorItemType; TYPE_COMMENT_REPLY_EMPTY is used for null entries and
     * reaches the default branch in both createHolder and getLayoutId.
     */
    private final int TYPE_COMMENT = 0;
    private final int TYPE_COMMENT_REPLY = 1;
    private final int TYPE_COMMENT_REPLY_MORE = 2;
    private final int TYPE_COMMENT_REPLY_EMPTY = 3;
    /**
     * Callbacks are skipped while this is null, though expanding and collapsing still change the
     * list.
     */
    private IMoodCommentListener mMoodCommentListener;
    private final DisplayImageOptions mDisplayOptions;
    private final LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Zero until setMoodAuthorId is called; compared with user ids to show the author badge and to
     * allow deletion by the mood's author.
     */
    private int mMoodAuthorId;
    private final int commentWidth;
    private final int commentReplayWidth;
    /**
     * Set by the reply-name span when it opens the user panel and cleared by the next
     * tvReplyContent click, so that tap does not also start a reply. One flag shared by all rows.
     */
    private boolean showUserPanel = false;
    /**
     * Set by a long press on tvReplyContent and cleared on the next touch down or by the span, so
     * releasing after a long press does not also open the user panel.
     */
    private boolean isLongClick = false;


    /**
     * Avatars load with the default head drawable and a circular displayer. Stable ids are turned
     * on, with getItemId returning the position.
     */
    public MoodCommentV2Adapter(Context context) {
        mContext = context;
        mDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
        commentWidth = DipPxConversion.dip2px(207.f);
        commentReplayWidth = DipPxConversion.dip2px(247.f);
        setHasStableIds(true);
    }

    public void setMoodAuthorId(int authorId) {
        mMoodAuthorId = authorId;
    }

    /**
     * Replaces the whole list under the same lock on getMData() that the append, insert and
     * removal helpers take.
     */
    public void setData(List<CommentEntity> data) {
        synchronized (getMData()) {
            setData(data, true);
        }
    }

    /**
     * Binds a top-level comment row; the root view, avatar and like area share the adapter's click
     * listener, and the root view also takes long presses for deletion.
     */
    private class CommentHolder extends AbsViewHolder {
        private final View commentRootView;
        private final ImageView imgUserAvatar;
        private final NicknameView itvUserNickname;
        private final BaseTextView tvCommentContent;
        private final BaseTextView tvCommentTime;
        private final ImageView imgPraise;
        private final BaseTextView tvPraiseNum;
        private final View likeCommentView;
        private final UserLevelView ulvUserLevel;
        private final BaseTextView btAuthor;

        CommentHolder(View itemView) {
            super(itemView);
            commentRootView = itemView.findViewById(R.id.commentRootView);
            commentRootView.setOnClickListener(mOnBaseClickListener);
            commentRootView.setOnLongClickListener(mOnBaseLongClickListener);
            imgUserAvatar = itemView.findViewById(R.id.imgUserAvatar);
            imgUserAvatar.setOnClickListener(mOnBaseClickListener);
            itvUserNickname = itemView.findViewById(R.id.itvUserNickname);
            itvUserNickname.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.SIREN_default));
            tvCommentContent = itemView.findViewById(R.id.tvCommentContent);
            tvCommentContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.yc_white_90));
            tvCommentTime = itemView.findViewById(R.id.tvCommentTime);
            imgPraise = itemView.findViewById(R.id.imgPraise);
            tvPraiseNum = itemView.findViewById(R.id.tvPraiseNum);
            tvPraiseNum.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.SIREN_default));
            likeCommentView = itemView.findViewById(R.id.likeCommentView);
            likeCommentView.setOnClickListener(mOnBaseClickListener);
            ulvUserLevel = itemView.findViewById(R.id.ulvUserLevel);
            btAuthor = itemView.findViewById(R.id.btAuthor);
        }

        @Override
        public void onBindView(int position) {
            // The holder rereads the entity by position and leaves the row as it is when the entry
            // is null.
            CommentEntity itemInfo = getItemInfo(position);
            if (itemInfo != null) {
                BaseUserEntity userEntity = itemInfo.getUserEntity();
                if (userEntity != null) {
                    ImageLoader.ins().displayImage(userEntity.getPortrait(), imgUserAvatar, mDisplayOptions);
                    itvUserNickname.setNickname(userEntity);
                    imgUserAvatar.setTag(userEntity);
                    ulvUserLevel.setUserLevel(userEntity.getLevel());
                    // The author badge shows only when the commenter's id equals mMoodAuthorId.
                    if (userEntity.getUserId() == mMoodAuthorId) {
                        btAuthor.setVisibility(View.VISIBLE);
                    } else {
                        btAuthor.setVisibility(View.GONE);
                    }
                }
                // A forbidden comment wins over a deleted one; both replace the text and use the
                // muted color. The normal branch must set the color back because holders are
                // recycled.
                if (itemInfo.isForbidden()) {
                    tvCommentContent.setText(mContext.getString(R.string.mood_comment_is_forbidden));
                    tvCommentContent.setTextColor(color_SIREN_default);
                } else if (itemInfo.isDelete()) {
                    tvCommentContent.setText(mContext.getString(R.string.mood_comment_is_deleted));
                    tvCommentContent.setTextColor(color_SIREN_default);
                } else {
                    tvCommentContent.setText(itemInfo.getContent());
                    tvCommentContent.setTextColor(color_yc_white_90);
                }
                tvCommentTime.setText(TimeFormat.getCommonFormatTime1(mContext, itemInfo.getCreateTime()));
                // The position stored here is the one at bind time, which is why inserts and
                // removals also send range-changed notices to rebind the rows behind them.
                commentRootView.setTag(R.id.tag_0, position);
                commentRootView.setTag(R.id.tag_1, itemInfo);


                imgPraise.setImageResource(itemInfo.isLike() ? R.drawable.mood_detail_comment_heart : R.drawable.mood_comment_like);
                tvPraiseNum.setText(NumberUtil.formatNumberW(mContext, itemInfo.getLikeCount()));
                // The tag keeps the count before any local like; startLikeAnimation reads it and
                // adds one.
                tvPraiseNum.setTag(R.id.tag_0, itemInfo.getLikeCount());
                tvPraiseNum.setTextColor(ContextCompat.getColor(mContext, itemInfo.isLike() ? R.color.main_red : R.color.SIREN_default));
                likeCommentView.setTag(R.id.tag_0, position);
                likeCommentView.setTag(R.id.tag_1, itemInfo);

                // likeComment sets the start flag and rebinds. For a row not yet liked, this marks
                // it liked and adds one to the count in the entity, while the views just set still
                // show the old state until the animation swaps them. Example: a comment with 41
                // likes is bound as 41, the entity becomes 42, and the animation then shows 42 in
                // red.
                if (!itemInfo.isLike() && itemInfo.isStartLikeAnimation()) {
                    itemInfo.setIsLike(1);
                    itemInfo.setLikeCount(itemInfo.getLikeCount() + 1);
                    startLikeAnimation(imgPraise, tvPraiseNum);
                    itemInfo.setStartLikeAnimation(false);
                }

            }
        }
    }

    /**
     * Binds a reply row. Its text view takes clicks and long presses itself, because the text may
     * start with a clickable name span.
     */
    private class CommentReplyHolder extends AbsViewHolder {
        private final View commentReplyRootView;
        private final ImageView imgUserAvatar;
        private final NicknameView itvUserNickname;
        private final BaseTextView tvReplyContent;
        private final BaseTextView tvCommentTime;
        private final ImageView imgPraise;
        private final BaseTextView tvPraiseNum;
        private final View likeCommentView;
        private final UserLevelView ulvUserLevel;
        private final BaseTextView btAuthor;

        CommentReplyHolder(View itemView) {
            super(itemView);
            commentReplyRootView = itemView.findViewById(R.id.commentReplyRootView);
            commentReplyRootView.setOnClickListener(mOnBaseClickListener);
            commentReplyRootView.setOnLongClickListener(mOnBaseLongClickListener);
            imgUserAvatar = itemView.findViewById(R.id.imgUserAvatar);
            imgUserAvatar.setOnClickListener(mOnBaseClickListener);
            itvUserNickname = itemView.findViewById(R.id.itvUserNickname);
            itvUserNickname.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.SIREN_default));
            tvReplyContent = itemView.findViewById(R.id.tvReplyContent);
            tvReplyContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.yc_white_90));
            tvReplyContent.setOnClickListener(mOnBaseClickListener);
            tvReplyContent.setOnLongClickListener(mOnBaseLongClickListener);
            // Each touch down clears isLongClick, so a flag left by an earlier long press cannot
            // block the next tap on the name span.
            tvReplyContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }
                    return false;
                }
            });
            tvCommentTime = itemView.findViewById(R.id.tvCommentTime);
            imgPraise = itemView.findViewById(R.id.imgPraise);
            tvPraiseNum = itemView.findViewById(R.id.tvPraiseNum);
            tvPraiseNum.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.SIREN_default));
            likeCommentView = itemView.findViewById(R.id.likeCommentView);
            likeCommentView.setOnClickListener(mOnBaseClickListener);
            ulvUserLevel = itemView.findViewById(R.id.ulvUserLevel);
            btAuthor = itemView.findViewById(R.id.btAuthor);
        }

        @Override
        public void onBindView(int position) {
            CommentEntity itemInfo = getItemInfo(position);
            if (itemInfo != null) {
                BaseUserEntity userEntity = itemInfo.getUserEntity();
                if (userEntity != null) {
                    ImageLoader.ins().displayImage(userEntity.getPortrait(), imgUserAvatar, mDisplayOptions);
                    itvUserNickname.setNickname(userEntity);
                    imgUserAvatar.setTag(userEntity);
                    ulvUserLevel.setUserLevel(userEntity.getLevel());
                    if (userEntity.getUserId() == mMoodAuthorId) {
                        btAuthor.setVisibility(View.VISIBLE);
                    } else {
                        btAuthor.setVisibility(View.GONE);
                    }
                }
                if (itemInfo.isForbidden()) {
                    tvReplyContent.setText(mContext.getString(R.string.mood_comment_is_forbidden));
                    tvReplyContent.setTextColor(color_SIREN_default);
                } else if (itemInfo.isDelete()) {
                    tvReplyContent.setText(mContext.getString(R.string.mood_comment_is_deleted));
                    tvReplyContent.setTextColor(color_SIREN_default);
                } else {
                    // When a reply target is shown, the text becomes the reply prefix string, the
                    // target's nickname as a clickable span, a full-width colon and the content.
                    // LinkMovementMethod is what lets the span receive taps.
                    final BaseUserEntity replyUserEntity = itemInfo.getReplyUserEntity();
                    if (replyUserEntity != null && itemInfo.isShowReplyUser()) {
                        String srtReply = mContext.getString(R.string.mood_comment_reply);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(srtReply);
                        CustomStyleClickableSpan span = new CustomStyleClickableSpan(color_yc_white_90, false) {
                            @Override
                            public void onClick(View view) {
                                // After a long press on the text, the release can still reach the
                                // span; the flag set by the long-click listener makes it return
                                // instead of opening the panel.
                                if (isLongClick) {
                                    isLongClick = false;
                                    return;
                                }
                                if (mMoodCommentListener != null) {
                                    // Marks the tap as handled so the text view's click listener
                                    // skips it instead of also calling onComment.
                                    showUserPanel = true;
                                    mMoodCommentListener.onShowUserPanel(replyUserEntity);
                                }
                            }
                        };
                        // up is the span start, which is the length of the prefix before the
                        // nickname is appended.
                        int up = ssb.length();
                        ssb.append(replyUserEntity.getNickname());
                        ssb.setSpan(span, up, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append("：");
                        ssb.append(itemInfo.getContent());
                        tvReplyContent.setText(ssb);
                        tvReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        tvReplyContent.setText(itemInfo.getContent());
                    }
                    tvReplyContent.setTextColor(color_yc_white_90);
                }
                tvCommentTime.setText(TimeFormat.getCommonFormatTime1(mContext, itemInfo.getCreateTime()));
                // The text view has its own listeners, so it needs the same position and entity
                // tags as the row.
                tvReplyContent.setTag(R.id.tag_0, position);
                tvReplyContent.setTag(R.id.tag_1, itemInfo);
                commentReplyRootView.setTag(R.id.tag_0, position);
                commentReplyRootView.setTag(R.id.tag_1, itemInfo);

                imgPraise.setImageResource(itemInfo.isLike() ? R.drawable.mood_detail_comment_heart : R.drawable.mood_comment_like);
                tvPraiseNum.setText(NumberUtil.formatNumberW(mContext, itemInfo.getLikeCount()));
                tvPraiseNum.setTag(R.id.tag_0, itemInfo.getLikeCount());
                tvPraiseNum.setTextColor(ContextCompat.getColor(mContext, itemInfo.isLike() ? R.color.main_red : R.color.SIREN_default));
                likeCommentView.setTag(R.id.tag_0, position);
                likeCommentView.setTag(R.id.tag_1, itemInfo);

                // This is the same local like as in the comment row. The change is then copied
                // into the control row's reply cache, so a collapsed thread shows it when opened
                // again.
                if (!itemInfo.isLike() && itemInfo.isStartLikeAnimation()) {
                    itemInfo.setIsLike(1);
                    itemInfo.setLikeCount(itemInfo.getLikeCount() + 1);
                    itemInfo.setStartLikeAnimation(false);
                    startLikeAnimation(imgPraise, tvPraiseNum);
                    refreshCacheReplyLikeData(itemInfo);
                }
            }
        }
    }

    /**
     * Binds the control row under a reply thread; its label and icon depend on the entity's reply
     * status.
     */
    private class CommentReplyMoreHolder extends AbsViewHolder {
        private final View commentReplyMoreRootView;
        private final BaseTextView tvMoreReply;
        private final ImageView imgMoreReply;
        private final ImageView imgLoadView;

        CommentReplyMoreHolder(View itemView) {
            super(itemView);
            commentReplyMoreRootView = itemView.findViewById(R.id.commentReplyMoreRootView);
            tvMoreReply = itemView.findViewById(R.id.tvMoreReply);
            tvMoreReply.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.SIREN_default));
            imgMoreReply = itemView.findViewById(R.id.imgMoreReply);
            imgLoadView = itemView.findViewById(R.id.imgLoadView);
            commentReplyMoreRootView.setOnClickListener(mOnBaseClickListener);

        }

        @Override
        public void onBindView(int position) {
            CommentEntity itemInfo = getItemInfo(position);
            if (itemInfo != null) {
                commentReplyMoreRootView.setTag(R.id.tag_0, position);
                commentReplyMoreRootView.setTag(R.id.tag_1, itemInfo);
                // Status 0 shows how many replies are hidden, 1 and 4 offer more replies, 3 means
                // all are shown and a tap collapses them, and 2 means a server request is running.
                int replyStatus = itemInfo.getReplyStatus();
                switch (replyStatus) {
                    case 0: {
                        imgLoadView.setVisibility(View.GONE);
                        imgLoadView.clearAnimation();
                        tvMoreReply.setVisibility(View.VISIBLE);
                        // Counts the replies beyond the first three, which are the ones
                        // openReplyCacheData skips on page 0 in this status; 12 replies gives 9.
                        tvMoreReply.setText(mContext.getString(R.string.mood_comment_reply_more_count, itemInfo.getReplyCommentCount() - 3));
                        imgMoreReply.setImageResource(R.drawable.home_btn_recommend_unfold);
                        imgMoreReply.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 1:
                    case 4: {
                        imgLoadView.setVisibility(View.GONE);
                        imgLoadView.clearAnimation();
                        tvMoreReply.setVisibility(View.VISIBLE);
                        tvMoreReply.setText(mContext.getString(R.string.mood_comment_reply_more));
                        imgMoreReply.setImageResource(R.drawable.home_btn_recommend_unfold);
                        imgMoreReply.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 3: {
                        imgLoadView.setVisibility(View.GONE);
                        imgLoadView.clearAnimation();
                        tvMoreReply.setVisibility(View.VISIBLE);
                        tvMoreReply.setText(mContext.getString(R.string.mood_comment_reply_retract));
                        imgMoreReply.setImageResource(R.drawable.home_btn_recommend_fold);
                        imgMoreReply.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 2: {
                        tvMoreReply.setVisibility(View.GONE);
                        imgMoreReply.setVisibility(View.GONE);
                        imgLoadView.setVisibility(View.VISIBLE);
                        // The rotation is loaded and started on each bind in status 2; the other
                        // statuses clear it.
                        Animation loadRotate = AnimationUtils.loadAnimation(mContext, R.anim.chat_gift_logo_rotate_anim);
                        imgLoadView.startAnimation(loadRotate);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Holder for the null placeholder row added by showEmptyView; its layout needs no binding.
     */
    private static class CommentEmptyHolder extends AbsViewHolder {
        CommentEmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(int position) {

        }
    }

    /**
     * Base for every holder here. It resolves the two text colors once per holder so binds can
     * reset them cheaply, and gives convert a single onBindView entry point.
     */
    abstract static class AbsViewHolder extends RecyclerView.ViewHolder {

        final int color_SIREN_default;
        final int color_yc_white_90;

        AbsViewHolder(View itemView) {
            super(itemView);
            color_SIREN_default = ContextCompat.getColor(itemView.getContext(), R.color.SIREN_default);
            color_yc_white_90 = ContextCompat.getColor(itemView.getContext(), R.color.yc_white_90);
        }

        public abstract void onBindView(int position);
    }

    /**
     * Any type other than the three listed, including TYPE_COMMENT_REPLY_EMPTY, gets the empty
     * holder; getLayoutId has to keep the same mapping.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        switch (viewType) {
            default:
                return new CommentEmptyHolder(itemView);
            case TYPE_COMMENT:
                return new CommentHolder(itemView);
            case TYPE_COMMENT_REPLY:
                return new CommentReplyHolder(itemView);
            case TYPE_COMMENT_REPLY_MORE:
                return new CommentReplyMoreHolder(itemView);
        }
    }


    /**
     * A null entry is the placeholder. Comment type 1 maps to a comment row, 2 to a reply row and
     * every other value to the control row, so a new comment type renders as a control row unless
     * it is mapped here.
     */
    @Override
    protected int getNorItemType(int position) {
        CommentEntity itemInfo = getItemInfo(position);
        if (itemInfo != null) {
            switch (itemInfo.getCommentType()) {
                default:
                    return TYPE_COMMENT_REPLY_MORE;
                case 1:
                    return TYPE_COMMENT;
                case 2:
                    return TYPE_COMMENT_REPLY;
            }
        }
        return TYPE_COMMENT_REPLY_EMPTY;
    }

    /**
     * The holder rereads the entity by position rather than using itemInfo.
     */
    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, CommentEntity itemInfo) {
        if (holder instanceof AbsViewHolder) {
            ((AbsViewHolder) holder).onBindView(position);
        }
    }

    /**
     * Appends a null entry as the placeholder row, passes notify the count read before the add,
     * then reports false to the more-complete listener.
     */
    public void showEmptyView() {
        int position = getItemCount();
        synchronized (getMData()) {
            getMData().add(null);
        }
        notify(position);
        if (getOnMoreCompleteListener() != null) {
            getOnMoreCompleteListener().onRefreshComplete(false);
        }
    }

    /**
     * Completes a server request started from the control row at position. A successful result
     * that is empty, or shorter than a full page of 10, ends paging with status 3 and no further
     * requests; a full page leaves status 1, so another tap asks again. Example: 10 replies give
     * status 1; 4 replies give status 3.
     */
    public void showMoreReplayData(boolean isSuccess, int position, List<CommentEntity> list) {
        CommentEntity commentEntity = getItemInfo(position);
        if (commentEntity != null) {
            if (isSuccess) {
                if (CollectionUtils.isEmpty(list)) {
                    commentEntity.setCanRequestReplyData(false);
                    commentEntity.setReplyStatus(3);
                    notifyItemChanged(position);
                } else {
                    int size = list.size();
                    if (size < 10) {
                        commentEntity.setCanRequestReplyData(false);
                        commentEntity.setReplyStatus(3);
                    } else {
                        commentEntity.setCanRequestReplyData(true);
                        commentEntity.setReplyStatus(1);
                    }
                    // Records the last fetched reply's time and adds the replies to the control
                    // row's cache. They are inserted at position, so the control row moves below
                    // them and insertData's range-changed notice rebinds it with its new status.
                    commentEntity.setLastReplyTime(list.get(size - 1).getCreateTime());
                    commentEntity.addMoreReplyList(list);
                    insertData(position, list);
                }
            } else {
                // On failure the row goes back to status 1, which replaces the spinner so the user
                // can tap again.
                commentEntity.setReplyStatus(1);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Appends under the same lock as setData.
     */
    public void appendData(List<CommentEntity> list) {
        synchronized (getMData()) {
            addData(list, true);
        }
    }

    /**
     * A new top-level comment goes to the top. If the list holds only the placeholder it replaces
     * it; otherwise it is inserted at index 0.
     */
    public void insertCommentData(CommentEntity commentEntity) {
        if (isEmptyView()) {
            insertFirstData(commentEntity);
        } else {
            insertSingleData(0, commentEntity);
        }
    }

    /**
     * Places a new reply in the list and records it in the cache of the matching control row.
     * position is the row that was replied to.
     */
    public void insertReplyData(int position, String parentCommentId, CommentEntity commentEntity) {
        int itemCount = getNorItemCount();
        boolean isScrollBottom;
        boolean isInitRoot = false;
        int pos = 0;
        int rootCommentPosition = -1;

        CommentEntity rootCommentEntity = getItemInfo(position);
        // With no parent id, the reply goes right after the row that was replied to.
        if (TextUtils.isEmpty(parentCommentId)) {
            insertSingleData(position + 1, commentEntity);
            isScrollBottom = false;
        } else {
            // A reply to a reply in the same thread also goes right after that reply.
            if (rootCommentEntity != null && TextUtils.equals(rootCommentEntity.getParentCommentId(), parentCommentId) &&
                    rootCommentEntity.getCommentType() == 2) {
                insertSingleData(position + 1, commentEntity);
                isScrollBottom = false;
            } else {
                // Otherwise the parent comment is found by id and the reply goes right after it.
                // If it is not found, pos stays 0 and the reply goes to the top of the list.
                // isScrollBottom marks this case for the cache update below.
                for (int i = 0; i < itemCount; i++) {
                    CommentEntity itemInfo = getMData().get(i);
                    if (itemInfo != null && TextUtils.equals(itemInfo.getCommentId(), parentCommentId)) {
                        rootCommentPosition = i;
                        break;
                    }
                }
                if (rootCommentPosition != -1) {
                    pos = rootCommentPosition + 1;
                }
                insertSingleData(pos, commentEntity);
                isScrollBottom = true;
            }
        }
        // When the row replied to is a top-level comment, its id becomes the thread id, which tags
        // the new reply and selects the control row to update.
        if (rootCommentEntity != null && rootCommentEntity.getCommentType() == 1) {
            isInitRoot = true;
            parentCommentId = rootCommentEntity.getCommentId();
        }
        commentEntity.setParentCommentId(parentCommentId);
        // count includes the row just inserted.
        int count = itemCount + 1;
        for (int i = 0; i < count; i++) {
            CommentEntity itemInfo = getMData().get(i);
            if (itemInfo != null && itemInfo.getCommentType() == 3 && TextUtils.equals(itemInfo.getParentCommentId(), parentCommentId)) {
                List<CommentEntity> cacheList = itemInfo.getMoreReplyList();
                // The reply goes to the front of the cache when it answers the top-level comment,
                // when its parent was found by search, or when the cache is empty. Otherwise it
                // goes right after the cached copy of the reply it answers, and stays out of the
                // cache if that copy is absent. addTempReply records it so openReplyCacheData can
                // shift its page bounds past such local additions.
                if (isInitRoot || isScrollBottom || CollectionUtils.isEmpty(cacheList)) {
                    itemInfo.addMoreReplyList(0, commentEntity);
                    itemInfo.addTempReply(commentEntity);
                } else {
                    for (int j = 0; j < cacheList.size(); j++) {
                        CommentEntity temp = cacheList.get(j);
                        if (rootCommentEntity != null && rootCommentEntity.equals(temp)) {
                            itemInfo.addMoreReplyList(j + 1, commentEntity);
                            itemInfo.addTempReply(commentEntity);
                            break;
                        }
                    }
                }
                // Only the first matching control row is updated.
                break;
            }
        }
    }

    /**
     * Finds the first control row of the reply's thread and copies the like count and flag onto
     * the cache entry equal to the reply. The search stops at that control row even when no entry
     * matches.
     */
    public void refreshCacheReplyLikeData(CommentEntity commentEntity) {
        String parentCommentId = commentEntity.getParentCommentId();
        int count = getMData().size();
        for (int i = 0; i < count; i++) {
            CommentEntity itemInfo = getMData().get(i);
            if (itemInfo != null && TextUtils.equals(itemInfo.getParentCommentId(), parentCommentId) &&
                    itemInfo.getCommentType() == 3) {
                List<CommentEntity> cacheList = itemInfo.getMoreReplyList();
                if (!CollectionUtils.isEmpty(cacheList)) {
                    for (int j = 0; j < cacheList.size(); j++) {
                        CommentEntity temp = cacheList.get(j);
                        if (commentEntity.equals(temp)) {
                            temp.setLikeCount(commentEntity.getLikeCount());
                            temp.setIsLike(commentEntity.getIsLike());
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * True when the only row is the null placeholder.
     */
    private boolean isEmptyView() {
        int itemCount = getNorItemCount();
        return itemCount == 1 && getMData().contains(null);
    }

    /**
     * Swaps the placeholder for the first comment; if no null is present, nothing is added.
     */
    private void insertFirstData(CommentEntity commentEntity) {
        synchronized (getMData()) {
            if (getMData().remove(null)) {
                notifyItemRemoved(0);
                getMData().add(commentEntity);
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Inserts one entry, or appends it when position is at or past the end. The range-changed
     * notice rebinds the inserted row and every row after it so their position tags stay correct.
     * Example: with 5 rows and an insert at 2, count becomes 6 and rows 2 to 5 are rebound.
     */
    private void insertSingleData(int position, CommentEntity commentEntity) {
        synchronized (getMData()) {
            int count = getNorItemCount();
            if (position < count) {
                getMData().add(position, commentEntity);
                count++;
                notifyItemInserted(position);
                notifyItemRangeChanged(position, count - position);
            } else {
                getMData().add(commentEntity);
                notifyItemInserted(count);
            }
        }
    }

    /**
     * Inserts a list at position and returns true. It returns false with no change for an empty
     * list or a position at or past the end. Rows pushed down are rebound. Example: with 8 rows
     * and 10 inserted at 5, rows 5 to 14 are inserted and rows 15 to 17 are rebound.
     */
    private boolean insertData(int position, List<CommentEntity> list) {
        synchronized (getMData()) {
            if (!CollectionUtils.isEmpty(list)) {
                int count = getMData().size();
                if (position < count) {
                    getMData().addAll(position, list);
                    int listSize = list.size();
                    notifyItemRangeInserted(position, listSize);
                    notifyItemRangeChanged(position + listSize, count + listSize - (position + listSize));
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Marks the entry deleted instead of removing it, so the row stays and rebinds with the
     * deleted text.
     */
    public void delComment(int position) {
        CommentEntity commentEntity = getItemInfo(position);
        if (commentEntity != null) {
            commentEntity.setIsDelete(1);
        }
        notifyItemChanged(position);
    }

    /**
     * Only sets the flag and rebinds. The bind applies the like and starts the animation, and does
     * so only for an entry not yet liked.
     */
    public void likeComment(int position) {
        CommentEntity commentEntity = getItemInfo(position);
        if (commentEntity != null) {
            commentEntity.setStartLikeAnimation(true);
            notifyItemChanged(position);
        }
    }

    /**
     * Shrinks the heart to nothing and grows it back past full size to 1, in two 200 ms phases
     * with the second delayed by 200 ms.
     */
    private void startLikeAnimation(final ImageView imageView, final BaseTextView baseTextView) {
        if (imageView == null || baseTextView == null) {
            return;
        }
        ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 1.1f, 0);
        scaleXAnimator1.setDuration(200);
        ObjectAnimator scaleYAnimator1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 1.1f, 0);
        scaleYAnimator1.setDuration(200);
        ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(imageView, "scaleX", 0, 1.1f, 1);
        scaleXAnimator2.setDuration(200);
        scaleXAnimator2.setStartDelay(200);
        ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 0, 1.1f, 1);
        scaleYAnimator2.setDuration(200);
        scaleYAnimator2.setStartDelay(200);
        // When the second phase starts, the heart is swapped for the filled one and the count
        // shows the tagged pre-like count plus one in red, capped at 9990000.
        scaleYAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageView.setImageResource(R.drawable.mood_detail_comment_heart);
                int praiseNum = Math.min((int) baseTextView.getTag(R.id.tag_0) + 1, 9990000);
                baseTextView.setText(NumberUtil.formatNumberW(baseTextView.getContext(), praiseNum));
                baseTextView.setTextColor(ContextCompat.getColor(baseTextView.getContext(), R.color.main_red));
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator1, scaleYAnimator1, scaleXAnimator2, scaleYAnimator2);
        // On an AnimatorSet, setDuration applies to every child, so it is kept at their 200 ms,
        // while the 200 ms start delays stay.
        set.setDuration(200);
        set.setInterpolator(linearInterpolator);
        set.start();
    }

    /**
     * Shows the next page of cached replies above the control row at position. Returns true only
     * when nothing was inserted, no cached page remains and the server may still be asked, which
     * tells the click handler to fetch. With no cache it returns false; with the cache flag
     * already off it returns isCanRequestReplyData.
     */
    private boolean openReplyCacheData(int position, CommentEntity itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        List<CommentEntity> totalMoreReplyList = itemInfo.getMoreReplyList();
        if (CollectionUtils.isEmpty(totalMoreReplyList)) {
            return false;
        }
        int totalReplyCount = totalMoreReplyList.size();
        boolean canLoadServer = itemInfo.isCanRequestReplyData();
        boolean haveMoreCacheData = false;
        boolean inserted = false;
        if (itemInfo.isHaveMoreCacheData()) {
            List<CommentEntity> tempReplyList = itemInfo.getTempReplyList();
            // Replies added locally by insertReplyData also sit in the cache, so both page bounds
            // shift by their count.
            int addReplyCount = tempReplyList == null ? 0 : tempReplyList.size();
            int pageNum = itemInfo.getCachePage();

            // Pages hold 10 entries. On page 0 in status 0 the first 3 are skipped, matching the
            // control row's label; after a collapse (status 4) page 0 starts at 0. A first page
            // larger than 10 widens page 0's end. Example: with 25 cached and no local replies,
            // pages 0, 1 and 2 cover 3 to 9, 10 to 19 and 20 to 24.
            int start = (pageNum * 10 == 0 && itemInfo.getReplyStatus() == 0) ? 3 + pageNum * 10 : pageNum * 10;
            start += addReplyCount;
            int end = (pageNum + 1) * 10 + addReplyCount;
            if (pageNum == 0 && itemInfo.getFirstPageSize() > 10) {
                end = (pageNum + 1) * itemInfo.getFirstPageSize() + addReplyCount;
            }

            if (start < totalReplyCount) {
                List<CommentEntity> addList = totalMoreReplyList.subList(start, Math.min(end, totalReplyCount));
                // Reaching the end of the cache ends local paging; status 3 is set only when no
                // server page may follow.
                if (end >= totalReplyCount) {
                    if (!canLoadServer) {
                        itemInfo.setReplyStatus(3);
                    }
                    haveMoreCacheData = false;
                } else {
                    haveMoreCacheData = true;
                }
                if (mMoodCommentListener != null) {
                    // Scrolls to the row above the control row before inserting.
                    mMoodCommentListener.onScrollToPosition(Math.max(position - 1, 0));
                }
                if (insertData(position, addList)) {
                    // After a successful insert the page is recorded, and the status becomes 1
                    // unless it was just set to 3.
                    itemInfo.setCachePage();
                    if (itemInfo.getReplyStatus() != 3) {
                        itemInfo.setReplyStatus(1);
                    }
                    inserted = true;
                }
            }
            itemInfo.setHaveMoreCacheData(haveMoreCacheData);
        }
        return !inserted && !itemInfo.isHaveMoreCacheData() && canLoadServer;
    }

    /**
     * Collapses a thread. It resets the control row to status 4 with its cache pages rewound and
     * local additions cleared, then removes from the list every entry equal to a cached reply.
     * rootPosition is the control row's position.
     */
    private void retractReplyCacheData(int rootPosition, CommentEntity reply) {
        synchronized (getMData()) {
            if (reply == null) {
                return;
            }
            int count = getMData().size();
            if (rootPosition >= count) {
                return;
            }
            reply.setReplyStatus(4);
            reply.setHaveMoreCacheData(true);
            reply.restoreCachePage();
            reply.setFirstPageSize(0);
            reply.clearTempReply();
            String rootId = reply.getParentCommentId();
            // rootCommentPosition becomes the row after the thread's top-level comment, or 0 if
            // that comment is not found before the control row.
            int rootCommentPosition = 0;
            for (int i = 0; i < rootPosition; i++) {
                CommentEntity itemInfo = getMData().get(i);
                if (itemInfo != null && TextUtils.equals(itemInfo.getCommentId(), rootId)) {
                    rootCommentPosition = i + 1;
                    break;
                }
            }
            List<CommentEntity> moreReplyList = reply.getMoreReplyList();
            if (!CollectionUtils.isEmpty(moreReplyList)) {
                // The removal notice treats the removed entries as exactly the rows between the
                // top-level comment and the control row. The control row then sits at
                // rootCommentPosition, and it and the count - rootPosition rows from it onward are
                // rebound. Example: with the comment at 4, the control row at 12 and 20 rows, rows
                // 5 to 11 are removed and 8 rows from 5 are rebound.
                getMData().removeAll(moreReplyList);
                notifyItemRangeRemoved(rootCommentPosition, rootPosition - rootCommentPosition);
                notifyItemRangeChanged(rootCommentPosition, count - rootPosition);
                if (mMoodCommentListener != null) {
                    mMoodCommentListener.onScrollToPosition(Math.max(rootCommentPosition - 1, 0));
                }
            }
        }
    }


    private CommentEntity getItemInfo(int position) {
        return getItem(position);
    }


    /**
     * Each row's id is its current position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the creation time of the last top-level comment in the list, skipping replies,
     * control rows and the placeholder; 0 when there is none.
     */
    public long getLastCommentTime() {
        long lastCommentTime = 0;
        for (int i = getMData().size() - 1; i >= 0; i--) {
            CommentEntity itemInfo = getItemInfo(i);
            if (itemInfo != null && itemInfo.getCommentType() == 1) {
                lastCommentTime = itemInfo.getCreateTime();
                break;
            }
        }
        return lastCommentTime;
    }

    /**
     * One listener for every row view. It reads the bind-time position from tag_0 and the entity
     * from tag_1, except for the avatar, whose plain tag is the user.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                // A tap on reply text already handled by the name span is dropped here. Otherwise
                // it falls through and is handled like a tap on the reply row.
                case R.id.tvReplyContent:
                    if (showUserPanel) {
                        showUserPanel = false;
                        return;
                    }
                case R.id.commentReplyRootView: {
                    int position = (int) v.getTag(R.id.tag_0);
                    CommentEntity itemInfo = (CommentEntity) v.getTag(R.id.tag_1);
                    if (mMoodCommentListener != null) {
                        mMoodCommentListener.onComment(position, itemInfo);
                    }
                }
                break;
                case R.id.commentRootView: {
                    int position = (int) v.getTag(R.id.tag_0);
                    CommentEntity itemInfo = (CommentEntity) v.getTag(R.id.tag_1);
                    if (mMoodCommentListener != null) {
                        mMoodCommentListener.onComment(position, itemInfo);
                    }
                }
                break;
                case R.id.commentReplyMoreRootView: {
                    int position = (int) v.getTag(R.id.tag_0);
                    CommentEntity itemInfo = (CommentEntity) v.getTag(R.id.tag_1);
                    // Status 3 collapses the thread. Any other status first tries the local cache,
                    // and only when that says to fetch does the row show the spinner (status 2)
                    // and ask the listener for more.
                    int replyStatus = itemInfo.getReplyStatus();
                    if (replyStatus == 3) {
                        retractReplyCacheData(position, itemInfo);
                    } else if (openReplyCacheData(position, itemInfo)) {
                        itemInfo.setReplyStatus(2);
                        notifyItemChanged(position);
                        if (mMoodCommentListener != null) {
                            mMoodCommentListener.onRequestCommentReplyMore(position, itemInfo);
                        }
                    }
                }
                break;
                case R.id.likeCommentView: {
                    int position = (int) v.getTag(R.id.tag_0);
                    CommentEntity itemInfo = (CommentEntity) v.getTag(R.id.tag_1);
                    if (mMoodCommentListener != null) {
                        mMoodCommentListener.onCommentLike(position, itemInfo);
                    }
                }
                break;
                case R.id.imgUserAvatar: {
                    BaseUserEntity userEntity = (BaseUserEntity) v.getTag();
                    if (mMoodCommentListener != null) {
                        mMoodCommentListener.onShowUserPanel(userEntity);
                    }
                }
                break;
            }
        }
    };

    /**
     * Long presses on a comment row, a reply row or reply text offer deletion.
     */
    private final OnBaseLongClickListener mOnBaseLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean consume = false;
            switch (v.getId()) {
                case R.id.tvReplyContent:
                    // Falls through to the delete check; the flag stops the name span from
                    // reacting to this press's release.
                    isLongClick = true;
                case R.id.commentReplyRootView:
                case R.id.commentRootView: {
                    int position = (int) v.getTag(R.id.tag_0);
                    CommentEntity itemInfo = (CommentEntity) v.getTag(R.id.tag_1);
                    // Deletion is offered only for an entry that is neither forbidden nor deleted,
                    // and only when isLogin is true for its author's id or for the mood author's
                    // id. The press is consumed only in that case.
                    if (itemInfo != null && !itemInfo.isForbidden() && !itemInfo.isDelete() &&
                            ((itemInfo.getUserEntity() != null && BaseUserConfig.ins().isLogin(itemInfo.getUserEntity().getUserId())) ||
                                    BaseUserConfig.ins().isLogin(mMoodAuthorId))) {
                        consume = true;
                        if (mMoodCommentListener != null) {
                            mMoodCommentListener.onDelComment(position, itemInfo);
                        }
                    }
                }
                break;
            }
            return consume;
        }
    };

    public void setMoodCommentListener(IMoodCommentListener listener) {
        mMoodCommentListener = listener;
    }

    /**
     * Same mapping as createHolder, with the empty layout as the default.
     */
    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            default:
                return R.layout.item_mood_comment_reply_empty_v2_layout;
            case TYPE_COMMENT:
                return R.layout.item_mood_comment_v2_layout;
            case TYPE_COMMENT_REPLY:
                return R.layout.item_mood_comment_reply_v2_layout;
            case TYPE_COMMENT_REPLY_MORE:
                return R.layout.item_mood_comment_reply_more_v2_layout;
        }
    }


    /**
     * Callbacks to the host. Each position is the adapter position at the time the row was bound.
     */
    public interface IMoodCommentListener {

        /**
         * Sent with the control row's position and entity; showMoreReplayData takes that position
         * back.
         */
        void onRequestCommentReplyMore(int position, CommentEntity commentEntity);

        void onComment(int position, CommentEntity itemInfo);

        /**
         * The adapter does not change the like itself here; likeComment applies it.
         */
        void onCommentLike(int position, CommentEntity itemInfo);

        /**
         * delComment marks the entry deleted when the host calls it.
         */
        void onDelComment(int position, CommentEntity itemInfo);

        /**
         * Requested before cached replies are shown, with the row above the control row, and after
         * a collapse, with the thread's top-level comment.
         */
        void onScrollToPosition(int position);

        /**
         * Called from the avatar and from the nickname span in reply text.
         */
        void onShowUserPanel(BaseUserEntity entity);
    }
}
