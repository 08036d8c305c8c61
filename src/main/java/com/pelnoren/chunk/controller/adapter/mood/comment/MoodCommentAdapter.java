/*
 * Shows a mood's comment thread as one flat RecyclerView list in which top-level comments,
 * replies, a "more replies" row per comment and a blank placeholder row sit side by side, and the
 * row kind comes from each CommentEntity's comment type, with null standing for the placeholder.
 * Each "more" row's entity keeps a cache of replies; clicking it either inserts the next slice of
 * that cache, collapses everything back, or asks the listener to fetch more from the network,
 * whose answer comes back through showMoreReplayData. Holders store each row's position and entity
 * in view tags while binding, and the shared click listeners read those tags to report actions to
 * the IMoodCommentListener. List changes go through small insert and remove helpers that take
 * objLock and issue matching RecyclerView notifications.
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
import android.view.View;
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
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.image.LoadingCircleView;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.mood.comment.CommentEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * The backing list comes from the base adapter's getMData(), and rows are addressed by their index
 * in it, so every insert or remove shifts the positions held by the rows below.
 */
public class MoodCommentAdapter extends BaseMoreAdapter<CommentEntity> {

    /**
     * Held by the insert, append and retract helpers and by showEmptyView while they change the
     * backing list.
     */
    private final Object objLock = new Object();
    /**
     * One interpolator shared by every like animation this adapter starts.
     */
    private final LinearInterpolator linearInterpolator = new LinearInterpolator();
    private final Context mContext;
    /**
     * Built once in the constructor and reused by the avatar binds of both comment and reply rows,
     * cropping avatars to a circle with the default head drawable as placeholder.
     */
    private final DisplayImageOptions mDisplayOptions;
    /**
     * May be null; every call site checks it before calling.
     */
    private IMoodCommentListener mMoodCommentListener;
    /**
     * Compared with each row's user id to show the author badge, and used on long press so the
     * mood author may delete any comment; stays 0 until set.
     */
    private int mMoodAuthorId;

    /**
     * Set by the reply-name span's click so that the click which then reaches the whole reply text
     * view is dropped once instead of also opening a comment action.
     */
    private boolean showUserPanel = false;
    /**
     * Set on a long press of reply text, and read and cleared by the reply-name span so that the
     * span's click after a long press does nothing.
     */
    private boolean isLongClick = false;

    public MoodCommentAdapter(Context context) {
        mContext = context;
        mDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false)
                .build();
        // Stable ids are declared, and getItemId returns the position as the id.
        setHasStableIds(true);
    }

    /**
     * Rows already on screen keep their author badge until they are bound again; nothing here
     * refreshes them.
     */
    public void setMoodAuthorId(int moodAuthorId) {
        mMoodAuthorId = moodAuthorId;
    }

    /**
     * Takes the network answer for the "more" row at position. With canRequestNext false the row
     * just returns to status 1. An empty answer ends paging with status 3. Otherwise fewer than 10
     * replies also ends paging, while 10 or more keeps it open with status 1. Example: the row is
     * at 5 and 10 replies arrive, so they fill rows 5 to 14 and the "more" row moves to 15.
     */
    public void showMoreReplayData(boolean canRequestNext, int position, List<CommentEntity> moreReplyList) {
        CommentEntity commentEntity = getItem(position);
        if (commentEntity != null) {
            if (canRequestNext) {
                if (CollectionUtils.isEmpty(moreReplyList)) {
                    commentEntity.setCanRequestReplyData(false);
                    commentEntity.setReplyStatus(3);
                    notifyItemChanged(position);
                } else {
                    int replySize = moreReplyList.size();
                    if (replySize < 10) {
                        commentEntity.setCanRequestReplyData(false);
                        commentEntity.setReplyStatus(3);
                    } else {
                        commentEntity.setCanRequestReplyData(true);
                        commentEntity.setReplyStatus(1);
                    }
                    // The list is non-empty here, so replySize is at least 1 and the last reply's
                    // creation time is recorded on the "more" row.
                    commentEntity.setLastReplyTime(moreReplyList.get(replySize - 1).getCreateTime());
                    // The replies join the row's cache as well as the screen, so collapsing and
                    // reopening can show them again without a new request.
                    commentEntity.addMoreReplyList(moreReplyList);
                    // Inserting at the "more" row's own position places the replies above it.
                    // insertData reports the "more" row as changed so it rebinds with its new
                    // status; if position is at or past the end, nothing is inserted.
                    insertData(position, moreReplyList);
                }
            } else {
                commentEntity.setReplyStatus(1);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * A null element becomes the placeholder row, because getNorItemType maps null to
     * TYPE_COMMENT_REPLY_EMPTY.
     */
    public void showEmptyView() {
        // Read before the add, so pos is the index the placeholder takes.
        int pos = getItemCount();
        List<CommentEntity> mDataList = getMData();
        synchronized (objLock) {
            mDataList.add(null);
        }
        notify(pos);
    }

    /**
     * A new top-level comment goes to the top. When the list holds only the placeholder, the
     * placeholder is swapped out for it.
     */
    public void insertCommentData(CommentEntity commentEntity) {
        if (isEmptyView()) {
            insertFirstData(commentEntity);
        } else {
            insertSingleData(0, commentEntity);
        }
    }

    /**
     * Places a reply the user just sent. An empty replyCommentId, or a target row that is a reply
     * whose parent matches, puts it straight below position. Otherwise the row whose commentId
     * equals replyCommentId is searched for and the reply goes under it, or at 0 if none matches.
     * The reply is then also recorded in the cache of the matching "more" row, so later paging
     * accounts for it.
     */
    public void insertReplyData(int position, String replyCommentId, CommentEntity insertEntity) {
        List<CommentEntity> mDataList = getMData();
        // Size before the insert below; the second loop adds one to cover the row inserted in
        // between.
        int totalSize = mDataList.size();
        CommentEntity topEntity = getItem(position);

        int targetPos;
        boolean insertTempReply = false;
        if (TextUtils.isEmpty(replyCommentId)) {
            targetPos = position + 1;
            insertSingleData(targetPos, insertEntity);
        } else if (topEntity != null && TextUtils.equals(topEntity.getParentCommentId(), replyCommentId) && topEntity.getCommentType() == 2) {
            targetPos = position + 1;
            insertSingleData(targetPos, insertEntity);
        } else {
            targetPos = 0;
            for (int index = 0; index < totalSize; index++) {
                CommentEntity entity = mDataList.get(index);
                if (entity == null) {
                    continue;
                }
                String commentId = entity.getCommentId();
                if (TextUtils.equals(commentId, replyCommentId)) {
                    targetPos = index + 1;
                    break;
                }
            }
            insertSingleData(targetPos, insertEntity);
            insertTempReply = true;
        }
        String parentId;
        boolean isCommentItem;
        // Replying on a top-level comment makes that comment the parent; in all other cases
        // replyCommentId is used as the parent id.
        if (topEntity != null && topEntity.getCommentType() == 1) {
            isCommentItem = true;
            parentId = topEntity.getCommentId();
        } else {
            isCommentItem = false;
            parentId = replyCommentId;
        }
        insertEntity.setParentCommentId(parentId);

        // mDataList now holds totalSize + 1 rows because exactly one row was inserted above. Only
        // the first "more" row (type 3) with the same parent is updated.
        for (int index = 0; index < totalSize + 1; index++) {
            CommentEntity entity = mDataList.get(index);
            if (entity != null && entity.getCommentType() == 3) {
                String parentCommentId = entity.getParentCommentId();
                if (TextUtils.equals(parentCommentId, parentId)) {
                    List<CommentEntity> moreReplyList = entity.getMoreReplyList();
                    // When replying to a reply that was placed straight under it, the new reply is
                    // cached right after that reply's cache entry so the cache order matches the
                    // screen. Otherwise it goes to the front of the cache.
                    if (!isCommentItem && !insertTempReply && !CollectionUtils.isEmpty(moreReplyList)) {
                        for (int replyIndex = 0; replyIndex < moreReplyList.size(); replyIndex++) {
                            CommentEntity moreReplyComment = moreReplyList.get(replyIndex);
                            if (topEntity != null && topEntity.equals(moreReplyComment)) {
                                entity.addMoreReplyList(replyIndex + 1, insertEntity);
                                // The temp list's size is added to the slice bounds in
                                // openReplyCacheData, so the rows added here are stepped over
                                // instead of being inserted a second time.
                                entity.addTempReply(insertEntity);
                                break;
                            }
                        }
                    } else {
                        entity.addMoreReplyList(0, insertEntity);
                        // Example: rows are comment A, one reply to A, and A's "more" row.
                        // Replying on row 0 with an empty replyCommentId inserts at 1, parentId
                        // becomes A's id, and the "more" row, now at 3, gets the reply at cache
                        // index 0.
                        entity.addTempReply(insertEntity);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 刷新评论回复的缓存点赞数据
     */
    public void refreshCacheReplyLikeData(CommentEntity oldReplyEntity) {
        // Finds the first "more" row whose parent matches the reply's parent and copies the like
        // count and like flag onto the matching cached reply. The match uses CommentEntity.equals,
        // not identity, so a reply later inserted again from the cache keeps the like.
        String parentCommentId = oldReplyEntity.getParentCommentId();
        List<CommentEntity> mDataList = getMData();
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            CommentEntity parentEntity = mDataList.get(i);
            if (parentEntity == null || (!TextUtils.equals(parentEntity.getParentCommentId(), parentCommentId)) || parentEntity.getCommentType() != 3) {
                continue;
            }
            List<CommentEntity> moreReplyList = parentEntity.getMoreReplyList();
            if (!CollectionUtils.isEmpty(moreReplyList)) {
                for (int index = 0; index < moreReplyList.size(); index++) {
                    CommentEntity replyEntity = moreReplyList.get(index);
                    if (oldReplyEntity.equals(replyEntity)) {
                        replyEntity.setLikeCount(oldReplyEntity.getLikeCount());
                        replyEntity.setIsLike(oldReplyEntity.getIsLike());
                        return;
                    }
                }
            }
            // The search stops at the first "more" row with this parent, whether or not one of its
            // cached replies matched.
            return;
        }
    }

    private boolean isEmptyView() {
        List<CommentEntity> mDataList = getMData();
        // True only when the list is exactly one element and that element is the null placeholder.
        if (mDataList.size() == 1 && mDataList.contains(null)) {
            return true;
        }
        return false;
    }

    /**
     * Removing null and adding the comment are reported as a removal and an insertion at 0, so the
     * row changes from the placeholder view type to a comment. If no null is found, the comment is
     * not added.
     */
    private void insertFirstData(CommentEntity commentEntity) {
        synchronized (objLock) {
            List<CommentEntity> mDataList = getMData();
            if (mDataList.remove(null)) {
                notifyItemRemoved(0);
                mDataList.add(commentEntity);
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Inserting inside the list also marks the new row and every row after it as changed, count
     * totalSize + 1 - position, so that the shifted rows rebind and refresh the positions held in
     * their tags. Example: size 5 and insert at 2 gives the range 2 to 5, count 4. A position at
     * or past the end appends.
     */
    private void insertSingleData(int position, CommentEntity commentEntity) {
        synchronized (objLock) {
            List<CommentEntity> mDataList = getMData();
            int totalSize = mDataList.size();
            if (position < totalSize) {
                mDataList.add(position, commentEntity);
                notifyItemInserted(position);
                notifyItemRangeChanged(position, totalSize + 1 - position);
            } else {
                mDataList.add(commentEntity);
                notifyItemInserted(position);
            }
        }
    }

    /**
     * Returns true only when a non-empty list was inserted at a position inside the current list.
     * A position at or past the end is refused, never appended.
     */
    private boolean insertData(int position, List<CommentEntity> insertList) {
        synchronized (objLock) {
            if (!CollectionUtils.isEmpty(insertList)) {
                List<CommentEntity> mDataList = getMData();

                int totalSize = mDataList.size();
                if (position < totalSize) {
                    mDataList.addAll(position, insertList);
                    int addcount = insertList.size();
                    notifyItemRangeInserted(position, addcount);
                    // The count simplifies to totalSize - position, covering the old rows pushed
                    // below the inserted block. Example: size 8 and 3 inserted at 5 gives rows 8
                    // to 10 marked changed.
                    notifyItemRangeChanged(position + addcount, totalSize + addcount - position - addcount);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adds a page of rows at the end. Existing rows keep their positions, so only the insertion is
     * reported.
     */
    public void appendData(List<CommentEntity> list) {
        synchronized (objLock) {
            if (!CollectionUtils.isEmpty(list)) {
                List<CommentEntity> mDataList = getMData();
                int curCount = mDataList.size();
                mDataList.addAll(list);
                notifyItemRangeInserted(curCount, list.size());
            }
        }
    }

    /**
     * Shows the next slice of a "more" row's reply cache above the row. Returns true when the
     * caller should fetch from the network instead: nothing was inserted, the cache is used up,
     * and the row still allows requests. A null entity or an empty cache returns false at once.
     */
    private boolean openReplyCacheData(int position, CommentEntity commentEntity) {
        if (commentEntity == null) {
            return false;
        }
        List<CommentEntity> moreReplyList = commentEntity.getMoreReplyList();
        if (CollectionUtils.isEmpty(moreReplyList)) {
            return false;
        }

        boolean requestNetwork = false;
        boolean insertSuccess = false;
        int replySize = moreReplyList.size();
        boolean canRequestReplyData = commentEntity.isCanRequestReplyData();
        if (commentEntity.isHaveMoreCacheData()) {
            List<CommentEntity> tempReplyList = commentEntity.getTempReplyList();
            int addCount = tempReplyList == null ? 0 : tempReplyList.size();
            int cachePage = commentEntity.getCachePage();
            // Slices run in steps of 10 by cache page. On the first page in status 0, the first
            // three cached replies count as already on screen, which matches the count-minus-three
            // label of that status. After a collapse, status 4 starts the slice at 0 instead.
            int startPos = cachePage * 10;
            if (startPos == 0 && commentEntity.getReplyStatus() == 0) {
                startPos = 3;
            }
            // Temp replies sit at the front of the cache or next to the replies they answer, so
            // both bounds move past them.
            startPos += addCount;
            int endPos = (cachePage + 1) * 10 + addCount;
            // A first page bigger than 10 widens only the end of page 0.
            if (cachePage == 0 && commentEntity.getFirstPageSize() > 10) {
                endPos = (cachePage + 1) * commentEntity.getFirstPageSize() + addCount;
            }
            // Example with 25 cached replies, status 0, no temp replies: page 0 inserts indices 3
            // to 9, and page 1 inserts 10 to 19. Page 2 inserts 20 to 24, and its end of 30
            // reaches the size, which ends the cache.
            if (startPos < replySize) {
                List<CommentEntity> showReplyList = moreReplyList.subList(startPos, Math.min(endPos, replySize));
                if (endPos >= replySize) {
                    requestNetwork = false;
                    // Status 3 makes the row show the collapse label; it is set only when the
                    // network cannot add more.
                    if (!canRequestReplyData) {//索引已经达到最大值，并且不能请求网络获取
                        commentEntity.setReplyStatus(3);
                    }
                } else {
                    requestNetwork = true;
                }
                if (mMoodCommentListener != null) {
                    // Asks the host to scroll to the row above the "more" row, or to row 0, before
                    // the list grows.
                    mMoodCommentListener.onScrollToPosition(Math.max(position - 1, 0));
                }
                insertSuccess = insertData(position, showReplyList);
                if (insertSuccess) {
                    commentEntity.setCachePage();
                    if (commentEntity.getReplyStatus() != 3) {
                        commentEntity.setReplyStatus(1);
                    }
                }
            }
            // A start index past the cache leaves requestNetwork false, so the cache is marked
            // used up and the return check can send the caller to the network.
            commentEntity.setHaveMoreCacheData(requestNetwork);
        }
        if (!insertSuccess && !commentEntity.isHaveMoreCacheData() && canRequestReplyData) {
            return true;
        }
        return false;
    }

    /**
     * Collapses a comment's expanded replies. It resets the "more" row's paging state to status 4
     * with a fresh cache page. It then removes every row equal to a cached reply, including the
     * inline ones, since the cache starts at index 0. This is why reopening from status 4 starts
     * the slice at 0.
     */
    private void retractReplyCacheData(int position, CommentEntity replyEntity) {
        synchronized (objLock) {
            if (replyEntity == null) {
                return;
            }
            List<CommentEntity> mDataList = getMData();
            int totalSize = mDataList.size();
            if (position >= totalSize) {
                return;
            }
            // The reset happens before any removal, so it applies even when the cache turns out to
            // be empty.
            replyEntity.setReplyStatus(4);
            replyEntity.setHaveMoreCacheData(true);
            replyEntity.restoreCachePage();
            replyEntity.setFirstPageSize(0);
            replyEntity.clearTempReply();
            String parentCommentId = replyEntity.getParentCommentId();
            List<CommentEntity> moreReplyList;
            int startIndex = 0;
            // Searches only rows above the "more" row for its parent comment; the first row after
            // the parent starts the removed range, or 0 if the parent is not found.
            for (int index = 0; index < position; index++) {
                CommentEntity entity = mDataList.get(index);
                if (entity != null) {
                    String cId = entity.getCommentId();
                    if (TextUtils.equals(cId, parentCommentId)) {
                        startIndex = index + 1;
                        break;
                    }
                }
            }
            // Example: parent at 2 and "more" row at 9 gives startIndex 3 and deleteSize 6. Rows 3
            // to 8 are reported removed and the "more" row moves to 3.
            int deleteSize = position - startIndex;
            moreReplyList = replyEntity.getMoreReplyList();
            if (!CollectionUtils.isEmpty(moreReplyList)) {
                mDataList.removeAll(moreReplyList);
                notifyItemRangeRemoved(startIndex, deleteSize);
                // The count totalSize - position covers the "more" row and the rows below it,
                // which all moved up and must rebind to refresh their position tags.
                notifyItemRangeChanged(startIndex, totalSize - position);

                if (mMoodCommentListener != null) {
                    mMoodCommentListener.onScrollToPosition(Math.max(startIndex - 1, 0));
                }
            }
        }
    }

    /**
     * Scans from the end for the last top-level comment (type 1) and returns its creation time.
     * Replies, "more" rows and the placeholder are skipped; with no comment at all it returns 0.
     */
    public long getLastCommentTime() {
        List<CommentEntity> mDataList = getMData();
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            CommentEntity commentEntity = getItem(i);
            if (commentEntity != null && commentEntity.getCommentType() == 1) {
                return commentEntity.getCreateTime();
            }
        }
        return 0;
    }

    @Override
    protected int getNorItemType(int position) {
        // Type 1 maps to a comment row, 2 to a reply, and 4 or a null item to the placeholder;
        // every other type, 3 included, becomes a "more" row.
        CommentEntity commentEntity = getItem(position);
        if (commentEntity != null) {
            int commentType = commentEntity.getCommentType();
            if (commentType == 1) {
                return TYPE_COMMENT;
            } else if (commentType == 2) {
                return TYPE_COMMENT_REPLY;
            } else {
                return commentType == 4 ? TYPE_COMMENT_REPLY_EMPTY : TYPE_COMMENT_REPLY_MORE;
            }
        }
        return TYPE_COMMENT_REPLY_EMPTY;
    }

    /**
     * The comment stays in the list; the deleted flag makes the bind show the deleted text in
     * place of the content. The row is refreshed even when the item is null.
     */
    public void delComment(int position) {
        CommentEntity item = getItem(position);
        if (item != null) {
            item.setIsDelete(1);
        }
        notifyItemChanged(position);
    }

    /**
     * Only marks a pending like. The next bind sees the flag on a not-yet-liked entity, sets it
     * liked, adds one to the count and plays the animation, then clears the flag.
     */
    public void likeComment(int position) {
        CommentEntity item = getItem(position);
        if (item != null) {
            item.setStartLikeAnimation(true);
            notifyItemChanged(position);
        }
    }

    /**
     * Base for every holder. It resolves two colours once per holder instead of on each bind.
     * Binding takes the adapter position and reads the item from the list itself.
     */
    abstract static class AbsViewHolder extends RecyclerView.ViewHolder {

        final int color_50b;
        final int color_yc_80b;

        AbsViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            color_50b = ContextCompat.getColor(context, R.color.yc_50b);
            color_yc_80b = ContextCompat.getColor(context, R.color.yc_80b);
        }

        public abstract void onBindView(int itemPos);
    }

    /**
     * Shrinks the like icon from 1 to 1.1 to 0 in the first 200 ms, then regrows it from 0 to 1.1
     * to 1 after a 200 ms delay. When the second Y animation starts, its listener swaps in the
     * liked icon and shows the count plus one. Nothing happens if either view is null.
     */
    private void startLikeAnimation(final ImageView imageView, final BaseTextView tvPraiseNum) {
        if (imageView == null || tvPraiseNum == null) {
            return;
        }
        final ObjectAnimator ScaleXAnim2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0F, 1.1F, 0.0F);
        ScaleXAnim2.setDuration(200);
        final ObjectAnimator ScaleYAnim2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0F, 1.1F, 0.0F);
        ScaleYAnim2.setDuration(200);

        final ObjectAnimator ScaleXAnim3 = ObjectAnimator.ofFloat(imageView, "scaleX", 0.0F, 1.1F, 1.0F);
        ScaleXAnim3.setDuration(200);
        ScaleXAnim3.setStartDelay(200);
        final ObjectAnimator ScaleYAnim3 = ObjectAnimator.ofFloat(imageView, "scaleY", 0.0F, 1.1F, 1.0F);
        ScaleYAnim3.setDuration(200);
        ScaleYAnim3.setStartDelay(200);
        ScaleYAnim3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageView.setImageResource(R.drawable.mood_comment_liked);
                // The tag holds the like count from the bind, stored before the entity's count was
                // raised by one, so adding one here matches the entity's new count.
                int number = (int) tvPraiseNum.getTag(R.id.tag_0);
                // The shown number is capped at 9990000 before formatting.
                number = Math.min(++number, 9990000);
                tvPraiseNum.setText(NumberUtil.formatNumberW(tvPraiseNum.getContext(), number));
                tvPraiseNum.setTextColor(ContextCompat.getColor(tvPraiseNum.getContext(), R.color.color_ff4a64));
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
        AnimatorSet mAnimatorPraise = new AnimatorSet();
        mAnimatorPraise.playTogether(ScaleXAnim2, ScaleYAnim2, ScaleXAnim3, ScaleYAnim3);
        // The 200 ms set duration matches each child, and the start delays stay at 200 ms.
        mAnimatorPraise.setDuration(200);
        mAnimatorPraise.setInterpolator(linearInterpolator);
        mAnimatorPraise.start();
    }

    /**
     * getNorItemType returns these values, and createHolder and getLayoutId switch on them. Their
     * default branches send any other value to the placeholder holder and layout.
     */
    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_COMMENT_REPLY = 1;
    public static final int TYPE_COMMENT_REPLY_MORE = 2;
    public static final int TYPE_COMMENT_REPLY_EMPTY = 3;

    /**
     * Binds a top-level comment row. Root, avatar and like views all report to the shared click
     * listeners, which tell them apart by view id.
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
        /**
         * Colour of the like count once the comment is liked.
         */
        private final int color_yc_new_main;

        CommentHolder(View itemView) {
            super(itemView);
            commentRootView = itemView.findViewById(R.id.commentRootView);
            // Clicks on the row and on the like view are told apart by id in the one shared
            // listener.
            commentRootView.setOnClickListener(mOnBaseClickListener);
            commentRootView.setOnLongClickListener(mOnBaseLongClickListener);

            imgUserAvatar = (ImageView) itemView.findViewById(R.id.imgUserAvatar);
            imgUserAvatar.setOnClickListener(mOnBaseClickListener);
            itvUserNickname = (NicknameView) itemView.findViewById(R.id.itvUserNickname);
            tvCommentContent = (BaseTextView) itemView.findViewById(R.id.tvCommentContent);
            tvCommentTime = (BaseTextView) itemView.findViewById(R.id.tvCommentTime);

            imgPraise = (ImageView) itemView.findViewById(R.id.imgPraise);
            tvPraiseNum = (BaseTextView) itemView.findViewById(R.id.tvPraiseNum);
            likeCommentView = itemView.findViewById(R.id.likeCommentView);
            likeCommentView.setOnClickListener(mOnBaseClickListener);
            ulvUserLevel = (UserLevelView) itemView.findViewById(R.id.ulvUserLevel);
            btAuthor = (BaseTextView) itemView.findViewById(R.id.btAuthor);
            color_yc_new_main = ContextCompat.getColor(itemView.getContext(), R.color.yc_new_main);
        }

        @Override
        public void onBindView(int itemPos) {
            CommentEntity commentEntity = getItem(itemPos);
            if (commentEntity != null) {
                BaseUserEntity userEntity = commentEntity.getUserEntity();
                if (userEntity != null) {
                    ImageLoader.ins().displayImage(userEntity.getPortrait(), imgUserAvatar, mDisplayOptions);
                    itvUserNickname.setNickname(userEntity);
                    // The avatar keeps the user in its plain tag, which the avatar click reads to
                    // open the user panel.
                    imgUserAvatar.setTag(userEntity);
                    ulvUserLevel.setUserLevel(userEntity.getLevel());
                    if (mMoodAuthorId == userEntity.getUserId()) {
                        btAuthor.setVisibility(View.VISIBLE);
                    } else {
                        btAuthor.setVisibility(View.GONE);
                    }
                }
                // A forbidden comment shows the forbidden text even when it is also deleted,
                // because that check comes first.
                if (commentEntity.isForbidden()) {
                    tvCommentContent.setText(mContext.getString(R.string.mood_comment_is_forbidden));
                    tvCommentContent.setTextColor(color_50b);
                } else if (commentEntity.isDelete()) {
                    tvCommentContent.setText(mContext.getString(R.string.mood_comment_is_deleted));
                    tvCommentContent.setTextColor(color_50b);
                } else {
                    tvCommentContent.setText(commentEntity.getContent());
                    tvCommentContent.setTextColor(color_yc_80b);
                }
                tvCommentTime.setText(TimeFormat.getCommonFormatTime1(mContext, commentEntity.getCreateTime()));
                // Position and entity tags are rewritten on every bind, so a click reports the
                // row's current position after inserts and removals.
                commentRootView.setTag(R.id.tag_0, itemPos);
                commentRootView.setTag(R.id.tag_1, commentEntity);

                imgPraise.setImageResource(commentEntity.isLike() ? R.drawable.mood_comment_liked : R.drawable.mood_comment_like);
                tvPraiseNum.setText(NumberUtil.formatNumberW(mContext, commentEntity.getLikeCount()));
                tvPraiseNum.setTag(R.id.tag_0, commentEntity.getLikeCount());
                tvPraiseNum.setTextColor(commentEntity.isLike() ? color_yc_new_main : color_50b);
                likeCommentView.setTag(R.id.tag_0, itemPos);
                likeCommentView.setTag(R.id.tag_1, commentEntity);
                // Runs after the count and icon are bound from the unliked state, so the animation
                // moves the row from unliked to liked.
                if (!commentEntity.isLike() && commentEntity.isStartLikeAnimation()) {
                    commentEntity.setIsLike(1);
                    commentEntity.setLikeCount(commentEntity.getLikeCount() + 1);
                    startLikeAnimation(imgPraise, tvPraiseNum);
                    commentEntity.setStartLikeAnimation(false);
                }
            }
        }
    }

    /**
     * Binds a reply row. It adds a clickable "reply to" nickname ahead of the content and keeps
     * the like state in step with the parent row's reply cache.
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
        /**
         * Colour of the like count once the reply is liked.
         */
        private final int color_ff4a64;

        CommentReplyHolder(View itemView) {
            super(itemView);
            commentReplyRootView = itemView.findViewById(R.id.commentReplyRootView);
            commentReplyRootView.setOnClickListener(mOnBaseClickListener);
            commentReplyRootView.setOnLongClickListener(mOnBaseLongClickListener);

            imgUserAvatar = (ImageView) itemView.findViewById(R.id.imgUserAvatar);
            imgUserAvatar.setOnClickListener(mOnBaseClickListener);
            itvUserNickname = (NicknameView) itemView.findViewById(R.id.itvUserNickname);
            tvReplyContent = (BaseTextView) itemView.findViewById(R.id.tvReplyContent);
            // The reply text gets its own click and long-click handling because the clickable span
            // inside it would otherwise absorb touches meant for the row.
            tvReplyContent.setOnClickListener(mOnBaseClickListener);
            tvReplyContent.setOnLongClickListener(mOnBaseLongClickListener);

            tvCommentTime = (BaseTextView) itemView.findViewById(R.id.tvCommentTime);

            imgPraise = (ImageView) itemView.findViewById(R.id.imgPraise);
            tvPraiseNum = (BaseTextView) itemView.findViewById(R.id.tvPraiseNum);
            likeCommentView = itemView.findViewById(R.id.likeCommentView);
            likeCommentView.setOnClickListener(mOnBaseClickListener);

            ulvUserLevel = (UserLevelView) itemView.findViewById(R.id.ulvUserLevel);
            btAuthor = (BaseTextView) itemView.findViewById(R.id.btAuthor);
            color_ff4a64 = ContextCompat.getColor(itemView.getContext(), R.color.color_ff4a64);
        }

        @Override
        public void onBindView(int itemPos) {
            CommentEntity commentEntity = getItem(itemPos);
            if (commentEntity != null) {
                BaseUserEntity userEntity = commentEntity.getUserEntity();
                if (userEntity != null) {
                    ImageLoader.ins().displayImage(userEntity.getPortrait(), imgUserAvatar, mDisplayOptions);
                    itvUserNickname.setNickname(userEntity);
                    imgUserAvatar.setTag(userEntity);
                    ulvUserLevel.setUserLevel(userEntity.getLevel());
                    if (mMoodAuthorId == userEntity.getUserId()) {
                        btAuthor.setVisibility(View.VISIBLE);
                    } else {
                        btAuthor.setVisibility(View.GONE);
                    }
                }
                if (commentEntity.isForbidden()) {
                    tvReplyContent.setText(mContext.getString(R.string.mood_comment_is_forbidden));
                    tvReplyContent.setTextColor(color_50b);
                } else if (commentEntity.isDelete()) {
                    tvReplyContent.setText(mContext.getString(R.string.mood_comment_is_deleted));
                    tvReplyContent.setTextColor(color_50b);
                } else {
                    final BaseUserEntity replyUserEntity = commentEntity.getReplyUserEntity();
                    // The reply prefix and nickname are shown only when the entity has a reply
                    // user and asks for it; otherwise the content is shown alone.
                    if (replyUserEntity != null && commentEntity.isShowReplyUser()) {
                        String replyPrefix = mContext.getString(R.string.mood_comment_reply);
                        SpannableStringBuilder spanStr = new SpannableStringBuilder(replyPrefix);
                        int replyNameStart = spanStr.length();
                        spanStr.append(replyUserEntity.getNickname());
                        // Example: a prefix of 2 characters and a nickname of 4 puts the clickable
                        // span over characters 2 to 6.
                        int replyNameEnd = spanStr.length();
                        CustomStyleClickableSpan clickableSpan = new CustomStyleClickableSpan(color_50b, false) {
                            @Override
                            public void onClick(View widget) {
                                if (isLongClick) {
                                    isLongClick = false;
                                    return;
                                }
                                if (mMoodCommentListener != null) {
                                    showUserPanel = true;
                                    mMoodCommentListener.onShowUserPanel(replyUserEntity);
                                }
                            }
                        };
                        spanStr.setSpan(clickableSpan, replyNameStart, replyNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanStr.append("：").append(commentEntity.getContent());
                        tvReplyContent.setText(spanStr);
                        // LinkMovementMethod makes the text view pass taps on the span to its
                        // onClick.
                        tvReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        tvReplyContent.setText(commentEntity.getContent());
                    }
                    tvReplyContent.setTextColor(color_yc_80b);
                }
                tvCommentTime.setText(TimeFormat.getCommonFormatTime1(mContext, commentEntity.getCreateTime()));
                tvReplyContent.setTag(R.id.tag_0, itemPos);
                tvReplyContent.setTag(R.id.tag_1, commentEntity);
                commentReplyRootView.setTag(R.id.tag_0, itemPos);
                commentReplyRootView.setTag(R.id.tag_1, commentEntity);

                imgPraise.setImageResource(commentEntity.isLike() ? R.drawable.mood_comment_liked : R.drawable.mood_comment_like);
                tvPraiseNum.setText(NumberUtil.formatNumberW(mContext, commentEntity.getLikeCount()));
                tvPraiseNum.setTag(R.id.tag_0, commentEntity.getLikeCount());
                tvPraiseNum.setTextColor(commentEntity.isLike() ? color_ff4a64 : color_50b);
                likeCommentView.setTag(R.id.tag_0, itemPos);
                likeCommentView.setTag(R.id.tag_1, commentEntity);
                if (!commentEntity.isLike() && commentEntity.isStartLikeAnimation()) {
                    commentEntity.setIsLike(1);
                    commentEntity.setLikeCount(commentEntity.getLikeCount() + 1);
                    // The flag is cleared before the cache is updated, so the cached copy is not
                    // left with a pending like.
                    commentEntity.setStartLikeAnimation(false);
                    startLikeAnimation(imgPraise, tvPraiseNum);
                    // Copies the new like state to the cached copy in the "more" row, so
                    // collapsing and reopening keeps the like.
                    refreshCacheReplyLikeData(commentEntity);
                }
            }
        }
    }

    /**
     * Binds the "more replies" row, whose label follows the entity's reply status; its click is
     * what opens, fetches or collapses the replies.
     */
    private class CommentReplyMoreHolder extends AbsViewHolder {

        private final View commentReplyMoreRootView;
        private final BaseTextView tvMoreReply;
        private final ImageView imgMoreReply;
        private final LoadingCircleView imgLoadView;

        CommentReplyMoreHolder(View itemView) {
            super(itemView);
            commentReplyMoreRootView = itemView.findViewById(R.id.commentReplyMoreRootView);

            tvMoreReply = (BaseTextView) itemView.findViewById(R.id.tvMoreReply);
            imgMoreReply = (ImageView) itemView.findViewById(R.id.imgMoreReply);
            imgLoadView = (LoadingCircleView) itemView.findViewById(R.id.imgLoadView);
            commentReplyMoreRootView.setOnClickListener(mOnBaseClickListener);
        }

        @Override
        public void onBindView(int itemPos) {
            CommentEntity commentEntity = getItem(itemPos);
            if (commentEntity != null) {
                commentReplyMoreRootView.setTag(R.id.tag_0, itemPos);
                commentReplyMoreRootView.setTag(R.id.tag_1, commentEntity);
                // 0 shows the remaining count, 1 and 4 show "more", 2 shows the loading circle,
                // and 3 shows the collapse label. Any other value leaves the views as a recycled
                // holder last had them.
                int replyStatus = commentEntity.getReplyStatus();
                switch (replyStatus) {
                    case 1:
                    case 4:
                        imgLoadView.setVisibility(View.GONE);
                        tvMoreReply.setVisibility(View.VISIBLE);
                        tvMoreReply.setText(mContext.getString(R.string.mood_comment_reply_more));
                        imgMoreReply.setImageResource(R.drawable.home_btn_recommend_unfold);
                        imgMoreReply.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tvMoreReply.setVisibility(View.GONE);
                        imgMoreReply.setVisibility(View.GONE);
                        imgLoadView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        imgLoadView.setVisibility(View.GONE);
                        tvMoreReply.setVisibility(View.VISIBLE);
                        tvMoreReply.setText(mContext.getString(R.string.mood_comment_reply_retract));
                        imgMoreReply.setImageResource(R.drawable.home_btn_recommend_fold);
                        imgMoreReply.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        imgLoadView.setVisibility(View.GONE);
                        tvMoreReply.setVisibility(View.VISIBLE);
                        // The count shown is the total reply count minus the three replies already
                        // shown inline.
                        tvMoreReply.setText(mContext.getString(R.string.mood_comment_reply_more_count, commentEntity.getReplyCommentCount() - 3));
                        imgMoreReply.setImageResource(R.drawable.home_btn_recommend_unfold);
                        imgMoreReply.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Placeholder row; its layout needs no data, so binding does nothing.
     */
    private static class CommentEmptyHolder extends AbsViewHolder {

        CommentEmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(int itemPos) {

        }

    }

    /**
     * One listener serves every clickable view in all holders. It uses the view id to pick the
     * action and reads the position and entity from the tags set at bind time.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.commentRootView) {
                int itemPos = (int) view.getTag(R.id.tag_0);
                CommentEntity commentEntity = (CommentEntity) view.getTag(R.id.tag_1);
                if (mMoodCommentListener != null) {
                    mMoodCommentListener.onComment(itemPos, commentEntity);
                }
            } else if (id == R.id.tvReplyContent) {
                // Drops the click that follows a reply-name span click, which already opened the
                // user panel.
                if (showUserPanel) {
                    showUserPanel = false;
                    return;
                }
                int itemPos = (int) view.getTag(R.id.tag_0);
                CommentEntity commentEntity = (CommentEntity) view.getTag(R.id.tag_1);
                if (mMoodCommentListener != null) {
                    mMoodCommentListener.onComment(itemPos, commentEntity);
                }
            } else if (id == R.id.commentReplyRootView) {
                int itemPos = (int) view.getTag(R.id.tag_0);
                CommentEntity commentEntity = (CommentEntity) view.getTag(R.id.tag_1);
                if (mMoodCommentListener != null) {
                    mMoodCommentListener.onComment(itemPos, commentEntity);
                }
            } else if (id == R.id.imgUserAvatar) {
                BaseUserEntity userEntity = (BaseUserEntity) view.getTag();
                if (mMoodCommentListener != null) {
                    mMoodCommentListener.onShowUserPanel(userEntity);
                }
            } else if (id == R.id.commentReplyMoreRootView) {
                int itemPos = (int) view.getTag(R.id.tag_0);
                CommentEntity commentEntity = (CommentEntity) view.getTag(R.id.tag_1);
                // Status 3 means the replies are fully shown, so the click collapses them. Any
                // other status tries the cache first and falls back to the network.
                int replyStatus = commentEntity.getReplyStatus();
                if (replyStatus == 3) {
                    retractReplyCacheData(itemPos, commentEntity);
                } else {
                    boolean requestNetwork = openReplyCacheData(itemPos, commentEntity);
                    if (requestNetwork) {
                        // The row shows the loading circle before the listener is asked, and the
                        // answer comes back through showMoreReplayData.
                        commentEntity.setReplyStatus(2);
                        notifyItemChanged(itemPos);
                        if (mMoodCommentListener != null) {
                            mMoodCommentListener.onRequestCommentReplyMore(itemPos, commentEntity);
                        }
                    }
                }
            } else if (id == R.id.likeCommentView) {//评论点赞按钮
                // Only forwards the tap; the like state here is changed only through likeComment.
                int itemPos = (int) view.getTag(R.id.tag_0);
                CommentEntity commentEntity = (CommentEntity) view.getTag(R.id.tag_1);
                if (mMoodCommentListener != null) {
                    mMoodCommentListener.onCommentLike(itemPos, commentEntity);
                }
            }
        }
    };

    /**
     * A long press on a comment or reply asks to delete it. This happens only when BaseUserConfig
     * reports isLogin for the comment's author id or for the mood author id. It returns true in
     * that case to consume the press, and false for forbidden or deleted comments or when neither
     * check passes.
     */
    private final OnBaseLongClickListener mOnBaseLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            if (id == R.id.tvReplyContent) {
                // Recorded before any early return so that the span's onClick can skip the click
                // that ends this press.
                isLongClick = ((BaseTextView) view).getSelectionStart() >= 0;
                int itemPos = (int) view.getTag(R.id.tag_0);
                CommentEntity commentEntity = (CommentEntity) view.getTag(R.id.tag_1);
                if (commentEntity == null || commentEntity.isForbidden() || commentEntity.isDelete()) {
                    return false;
                }
                BaseUserEntity baseUserEntity = commentEntity.getUserEntity();
                if ((baseUserEntity != null && BaseUserConfig.ins().isLogin(baseUserEntity.getUserId()))
                        || BaseUserConfig.ins().isLogin(mMoodAuthorId)) {
                    if (mMoodCommentListener != null) {
                        mMoodCommentListener.onDelComment(itemPos, commentEntity);
                    }
                    return true;
                }
            } else if (id == R.id.commentRootView || id == R.id.commentReplyRootView) {
                int itemPos = (int) view.getTag(R.id.tag_0);
                CommentEntity commentEntity = (CommentEntity) view.getTag(R.id.tag_1);
                if (commentEntity == null || commentEntity.isForbidden() || commentEntity.isDelete()) {
                    return false;
                }
                BaseUserEntity baseUserEntity = commentEntity.getUserEntity();
                if ((baseUserEntity != null && BaseUserConfig.ins().isLogin(baseUserEntity.getUserId()))
                        || BaseUserConfig.ins().isLogin(mMoodAuthorId)) {
                    if (mMoodCommentListener != null) {
                        mMoodCommentListener.onDelComment(itemPos, commentEntity);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Replacing the listener takes effect at the next event, since every call site reads the field
     * when it fires.
     */
    public void setMoodCommentListener(IMoodCommentListener moodCommentListener) {
        mMoodCommentListener = moodCommentListener;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view, int type) {
        switch (type) {
            case TYPE_COMMENT:
                return new CommentHolder(view);
            case TYPE_COMMENT_REPLY:
                return new CommentReplyHolder(view);
            case TYPE_COMMENT_REPLY_MORE:
                return new CommentReplyMoreHolder(view);
            default:
                return new CommentEmptyHolder(view);
        }
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, CommentEntity t) {
        if (holder instanceof AbsViewHolder) {
            ((AbsViewHolder) holder).onBindView(position);
        }
    }

    /**
     * Ids are positions, so an inserted row takes the id that used to belong to the row it pushes
     * down.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the same type mapping as createHolder, so each holder gets the layout holding the ids
     * it looks up.
     */
    @Override
    public int getLayoutId(int type) {
        switch (type) {
            case TYPE_COMMENT:
                return R.layout.item_mood_comment_layout;

            case TYPE_COMMENT_REPLY:
                return R.layout.item_mood_comment_reply_layout;

            case TYPE_COMMENT_REPLY_MORE:
                return R.layout.item_mood_comment_reply_more_layout;

            default:
                return R.layout.item_mood_comment_reply_empty_layout;
        }
    }

    /**
     * Host callbacks for every user action on the list; the adapter changes nothing beyond the
     * view states described at each call site.
     */
    public interface IMoodCommentListener {
        /**
         * Called on a long press when the logged-in user wrote the comment or owns the mood.
         */
        void onDelComment(int itemPos, CommentEntity commentEntity);

        /**
         * Called on a tap on a comment row, a reply row or reply text.
         */
        void onComment(int itemPos, CommentEntity commentEntity);

        /**
         * Called on a tap on a row's like view.
         */
        void onCommentLike(int itemPos, CommentEntity commentEntity);

        /**
         * Called after the "more" row's cache runs out and the row is switched to status 2.
         */
        void onRequestCommentReplyMore(int itemPos, CommentEntity commentEntity);

        /**
         * Called on a tap on an avatar or a reply's nickname span.
         */
        void onShowUserPanel(BaseUserEntity userEntity);

        /**
         * Called before replies are inserted from the cache and after they are collapsed, with the
         * row above the affected block, or 0.
         */
        void onScrollToPosition(int position);
    }
}
