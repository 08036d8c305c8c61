/*
 * Shows the comment thread of one mood as a bottom panel that slides up over a dimmed backdrop,
 * loads comments page by page through CommentData, and posts new comments, replies, likes and
 * deletions. Intent extras set the mood id, cover, author, status and an optional target comment;
 * CommentData listeners registered in initData turn each server answer into adapter updates. Text
 * is typed in MoodCommentInputActivity, started for a result, and its result either keeps the text
 * as a draft or sends it. mCurrentCommentIndex and mCurrentCommentEntity are shared state that
 * choose between a top-level comment (index -1) and a reply, and they are reset after each
 * successful send. Before the input opens, smoothMoveToPosition scrolls the tapped row to the top
 * and stores that offset in mTop, and InnerHandler scrolls back by the same amount once the input
 * returns.
 */
package com.pelnoren.chunk.controller.activity.mood.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.image.LoadingCircleView;
import com.pelnoren.chunk.app.widget.recycler.WrapContentLinearLayoutManager;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.mood.comment.MoodCommentAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity;
import com.pelnoren.chunk.model.mood.comment.CommentData;
import com.pelnoren.chunk.model.mood.comment.CommentEntity;
import com.pelnoren.chunk.model.mood.comment.MoodCommentEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态评论详情
 */
public class MoodCommentActivity extends BaseActivity {

    /**
     * 列表初始大小
     */
    public final static int PAGE_SIZE = 10;

    public static final int INIT_SHOW_COUNT = 3;

    /**
     * Spinner shown while a comment or reply request is in flight; both outcomes of the send
     * listener hide it again.
     */
    private LoadingCircleView commentSendLoadingView;

    /**
     * commentView is the sliding panel whose height is forced to mHeight; blankView is the
     * backdrop above it, and a tap on it closes the screen.
     */
    private View commentView;
    private View blankView;
    /**
     * First-load indicator, hidden by hideLoadView when the list request answers and shown again
     * on retry.
     */
    private View loadView;

    /**
     * Shown only when the list request fails with a base network error while the list has no
     * items; a tap retries the first page.
     */
    private BaseTextView tvLoadErrorView;
    /**
     * Holds the draft text shown in the input bar; its content is passed to the input activity as
     * "text" and replaced by whatever that activity returns.
     */
    private BaseTextView tvCommentInputEdit;
    private BaseTextView tvCommentTotalNum;

    /**
     * Input bar, hidden when mMoodStatus is 3 or when the first load fails.
     */
    private View sendView;
    private RecyclerView recyclerView;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;

    private MoodCommentAdapter mMoodCommentAdapter;
    private WrapContentLinearLayoutManager verLayoutManager;

    /**
     * Duration in milliseconds shared by the enter and the exit animation.
     */
    private final int ENTER_ANIMATOR_DURATION = 350;
    /**
     * Set once the exit animation starts, so repeated back presses or backdrop taps do not start a
     * second exit animation.
     */
    private boolean isFinishingWithAnimator;

    /**
     * 默认评论索引
     */
    private final int DEFAULT_COMMENT_INDEX = -1;

    /**
     * Request code for MoodCommentInputActivity; onActivityResult ignores results carrying any
     * other code.
     */
    private final int COMMENT_SEND_CODE = 100;

    private final InnerHandler mHandler = new InnerHandler(this);
    private CommentData mCommentData;

    /**
     * Id of the comment the caller wants to focus; it is sent with every list and reply request.
     * The "mood_commentID" extra is read after the bean, so it wins when both are present.
     */
    private String mCommentId;
    private String mFeedId;
    private String mFeedCover;
    private int mCommentNum;
    /**
     * Adapter position of the row whose "more replies" request is pending; only one is kept, so a
     * second request started before the first answers overwrites it.
     */
    private int mOpenMorePosition;
    private int mFeedUserId;
    private int mMoodStatus;

    /**
     * Set when the input activity is launched and cleared on any activity result, so double taps
     * cannot start it twice.
     */
    private boolean mWhetherDoubleClicks = false;
    private MoodHomeInfo.CommentsBean mCommentsBean;
    /**
     * -1 means the next send is a top-level comment; any other value is the adapter position of
     * the comment being replied to.
     */
    private int mCurrentCommentIndex = DEFAULT_COMMENT_INDEX;//当前回复的评论索引

    private CommentEntity mCurrentCommentEntity = null;

    /**
     * mTop is the distance the list was scrolled to bring the target row to the top, mDuration is
     * the estimated time of that scroll, and mPadding is the bottom padding used when the list end
     * is already visible.
     */
    private int mTop = 0;
    private int mDuration = 0;
    private int mPadding = 0;
    /**
     * Lets handleOuterSource act only on the first bind.
     */
    private boolean mFirstShowInput = true;

    /**
     * Panel height is 70% of the display; for example, a 2000 px display gives 1400 px.
     */
    private final int mHeight = (int) (DeviceConfig.displayHeightPixels() * 0.7f);//默认高度
    /**
     * Bottom padding the list gets back after a scroll made for the input has been undone.
     */
    private final int mPad20 = DipPxConversion.dip2px(20);

    @Override
    protected void receiveParam() {
        // Each extra is read only when present, so missing ones keep their defaults of null or 0.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("mood_id")) {
            mFeedId = intent.getStringExtra("mood_id");
        }
        if (intent.hasExtra("mood_cover")) {
            mFeedCover = intent.getStringExtra("mood_cover");
        }
        if (intent.hasExtra("userId")) {
            mFeedUserId = intent.getIntExtra("userId", 0);
        }
        if (intent.hasExtra("mood_status")) {
            mMoodStatus = intent.getIntExtra("mood_status", 0);
        }
        // The comment bean gives the target comment id and also the user that handleOuterSource
        // later offers as the reply target.
        if (intent.hasExtra("mood_comment")) {
            mCommentsBean = intent.getParcelableExtra("mood_comment");
            if (mCommentsBean != null) {
                mCommentId = mCommentsBean.getCommentId();
            }
        }
        if (intent.hasExtra("mood_commentID")) {
            mCommentId = intent.getStringExtra("mood_commentID");
        }
    }

    @Override
    protected void initData() {
        mCommentData = new CommentData(this);
        mCommentData.setMoodCommentListListener(new CommentData.IMoodCommentListListener() {

            @Override
            public void onSuccess(MoodCommentEntity mMoodCommentEntity, long requestID) {
                // Stops a late answer from updating views after the screen has started to finish.
                if (isFinishing()) {
                    return;
                }
                hideLoadView();
                bindData(mMoodCommentEntity);
            }

            @Override
            public void onFail(long requestID, int errorCode, final String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                hideLoadView();
                // The error view replaces the input bar only when nothing is listed yet; with
                // items already on screen, a failed page just ends the load-more state.
                if (ErrorCodeConfig.hasBaseNetError(errorCode) && mMoodCommentAdapter.getNorItemCount() < 1) {
                    sendView.setVisibility(View.GONE);
                    tvLoadErrorView.setVisibility(View.VISIBLE);
                }
                swipeRefreshSmartMoreLayout.loadFinish();
            }
        });
        mCommentData.setMoodCommentReplayListListener(new CommentData.IMoodCommentReplayListListener() {
            @Override
            public void onSuccess(List<CommentEntity> replyList) {
                // mReplyList holds ids of replies already posted and inserted from this screen, so
                // the same replies coming back in a server page are dropped to avoid showing them
                // twice. An empty or null page makes no adapter call at all.
                List<CommentEntity> replyEntityList = new ArrayList<>();
                if (replyList != null && replyList.size() > 0) {
                    for (CommentEntity entity : replyList) {
                        if (mReplyList.get(entity.getCommentId()) == null) {
                            replyEntityList.add(entity);
                        }
                    }
                    mMoodCommentAdapter.showMoreReplayData(true, mOpenMorePosition, replyEntityList);
                }
            }

            @Override
            public void onFail(int resultCode, String resultMsg) {
                // On failure the adapter still gets the pending position so it can end its "more"
                // state for that row.
                mMoodCommentAdapter.showMoreReplayData(false, mOpenMorePosition, null);
            }
        });

        mCommentData.setMoodCommentOrReplayListener(new CommentData.IMoodCommentOrReplayListener() {
            @Override
            public void onSuccess(CommentActionEntity actionEntity) {
                setLoadingViewVisibility(View.GONE);
                // The posted id is recorded so the reply filter above can skip it if the server
                // returns it later.
                if (actionEntity != null && actionEntity.assertSelfNonNull()) {
                    mReplyList.put(actionEntity.getCommentEntity().getCommentId(), true);
                    final CommentEntity commentEntity = actionEntity.getCommentEntity();
                    // A top-level comment gets type 1 and is inserted at the top. The list is
                    // scrolled to 0, the insert runs in a posted runnable, and the list is
                    // scrolled to 0 again so the new first row is the one on screen.
                    if (mCurrentCommentIndex == -1) {
                        commentEntity.setCommentType(1);
                        recyclerView.scrollToPosition(0);
                        recyclerView.post(() -> {
                            mMoodCommentAdapter.insertCommentData(commentEntity);
                            recyclerView.scrollToPosition(0);
                        });
                    } else {
                        // A reply gets type 2 and is inserted relative to the target row, under
                        // the target's parent comment id when a target entity exists.
                        commentEntity.setCommentType(2);
                        mMoodCommentAdapter.insertReplyData(mCurrentCommentIndex
                                , mCurrentCommentEntity == null ? null : mCurrentCommentEntity.getParentCommentId()
                                , commentEntity);
                    }
                    // Clearing the target makes the next send a top-level comment unless another
                    // row is tapped.
                    mCurrentCommentEntity = null;
                    mCurrentCommentIndex = -1;

                    // The count shown is raised locally by one per post instead of being fetched
                    // again.
                    tvCommentTotalNum.setText(getString(R.string.mood_comment_count, ++mCommentNum));
                }
                // The draft and hint are reset even when the answer carried no usable entity.
                tvCommentInputEdit.setText("");
                tvCommentInputEdit.setHint(getString(R.string.mood_comment_send_hint));
            }

            @Override
            public void onFail(int lCode, String resultMsg) {
                setLoadingViewVisibility(View.GONE);
                // For the five listed server codes, the server's own message is shown when it is
                // non-empty. Otherwise a generic failure is shown, worded by whether a reply
                // target was set. The target is kept, so the user can try the same reply again.
                if (lCode == ErrorCodeConfig.MOOD_DETAIL_DELETE

                        && !TextUtils.isEmpty(resultMsg)) {
                    ToastUtils.showText(MoodCommentActivity.this, resultMsg);
                } else if (lCode == ErrorCodeConfig.MOOD_DETAIL_FORBIDDEN

                        && !TextUtils.isEmpty(resultMsg)) {
                    ToastUtils.showText(MoodCommentActivity.this, resultMsg);
                } else if (lCode == ErrorCodeConfig.MOOD_COMMENT_FORBIDDEN

                        && !TextUtils.isEmpty(resultMsg)) {
                    ToastUtils.showText(MoodCommentActivity.this, resultMsg);
                } else if (lCode == ErrorCodeConfig.MOOD_COMMENT_BLACK_YOU
                        && !TextUtils.isEmpty(resultMsg)) {
                    ToastUtils.showText(MoodCommentActivity.this, resultMsg);
                } else if (lCode == ErrorCodeConfig.MOOD_COMMENT_BLACK_ME
                        && !TextUtils.isEmpty(resultMsg)) {
                    ToastUtils.showText(MoodCommentActivity.this, resultMsg);
                } else if (mCurrentCommentIndex == -1) {
                    ToastUtils.showText(MoodCommentActivity.this, getString(R.string.mood_comment_fail));
                } else {
                    ToastUtils.showText(MoodCommentActivity.this, getString(R.string.mood_comment_reply_fail));
                }
            }
        });//发布评论回调

        mCommentData.setMoodCommentDelListener(new CommentData.IMoodCommentDelListener() {
            @Override
            public void onSuccess(int adapterPosition) {
                // The position captured when deletion was confirmed is handed back here to remove
                // the row.
                mMoodCommentAdapter.delComment(adapterPosition);
                ToastUtils.showText(MoodCommentActivity.this, getString(R.string.mood_comment_del_success));
            }

            @Override
            public void onFail(int lCode, String resultMsg) {
                if (!TextUtils.isEmpty(resultMsg)) {
                    ToastUtils.showText(MoodCommentActivity.this, resultMsg);
                }
            }
        });

        mCommentData.setMoodCommentLikeListener(new CommentData.IMoodCommentLikeListener() {
            @Override
            public void onSuccess(int adapterPosition) {
                // Only the adapter's like state changes on success; a failed like shows nothing.
                mMoodCommentAdapter.likeComment(adapterPosition);
            }

            @Override
            public void onFail(int lCode, String resultMsg) {

            }
        });

        // Bottom padding for rows near the list end. For example, with mHeight 1400 px and a
        // density of 3, 152 dp is 456 px, which gives 944 px.
        mPadding = mHeight - DipPxConversion.dip2px(this, 152);

        // The first page is requested with a time cursor of 0.
        requestComment();
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_mood_comment_layout);
        blankView = findViewById(R.id.blankView);
        blankView.setOnClickListener(clickListener);

        commentView = findViewById(R.id.commentView);
        // The panel is forced to mHeight regardless of the layout's own value.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentView.getLayoutParams();
        lp.height = mHeight;
        commentView.setLayoutParams(lp);

        loadView = findViewById(R.id.loadView);

        commentSendLoadingView = (LoadingCircleView) findViewById(R.id.commentSendLoadingView);

        tvLoadErrorView = (BaseTextView) findViewById(R.id.tvLoadErrorView);
        tvLoadErrorView.setOnClickListener(clickListener);

        sendView = findViewById(R.id.sendView);
        sendView.setOnClickListener(clickListener);

        findViewById(R.id.imgEmoji).setOnClickListener(clickListener);
        findViewById(R.id.imgSend).setOnClickListener(clickListener);

        tvCommentInputEdit = (BaseTextView) findViewById(R.id.tvCommentInputEdit);
        tvCommentInputEdit.setOnClickListener(clickListener);

        tvCommentTotalNum = (BaseTextView) findViewById(R.id.tvCommentTotalNum);

        swipeRefreshSmartMoreLayout = ((SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout));
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                if (mMoodCommentAdapter != null) {
                    // Load-more pages use the time of the adapter's last comment as the cursor.
                    requestComment(mCommentId, mMoodCommentAdapter.getLastCommentTime());
                }
            }

            @Override
            public void onRefresh() {

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Only insertions animate (500 ms); removals, moves and changes apply at once, and changes
        // such as a like update redraw in place without a cross-fade.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setAddDuration(500);
        defaultItemAnimator.setRemoveDuration(0);
        defaultItemAnimator.setMoveDuration(0);
        defaultItemAnimator.setChangeDuration(0);
        defaultItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(defaultItemAnimator);
        verLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(verLayoutManager);
        mMoodCommentAdapter = new MoodCommentAdapter(this);
        mMoodCommentAdapter.setMoodAuthorId(mFeedUserId);
        mMoodCommentAdapter.setMoodCommentListener(new MoodCommentAdapter.IMoodCommentListener() {
            @Override
            public void onComment(int adapterPosition, CommentEntity commentEntity) {
                BaseUserEntity commentUserEntity = null;
                // Only types 1 and 2 carry a user; tapping one's own comment does nothing, and
                // other types leave the nickname null.
                int commentType = commentEntity.getCommentType();
                if (commentType == 1
                        || commentType == 2) {
                    commentUserEntity = commentEntity.getUserEntity();
                    if (commentUserEntity != null && commentUserEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {//评论自己不做处理
                        return;
                    }
                }
                // The draft is wiped only when a different row or entity is chosen; tapping the
                // same target again keeps the typed text.
                if (mCurrentCommentIndex != adapterPosition || mCurrentCommentEntity != commentEntity) {
                    mCurrentCommentIndex = adapterPosition;
                    mCurrentCommentEntity = commentEntity;
                    tvCommentInputEdit.setText("");
                    tvCommentInputEdit.setHint(getString(R.string.mood_comment_send_hint));
                }
                smoothMoveToPosition(adapterPosition, commentUserEntity != null ? commentUserEntity.getNickname() : null);
            }

            @Override
            public void onRequestCommentReplyMore(int position, CommentEntity commentEntity) {
                requestCommentReply(position, commentEntity);
            }

            @Override
            public void onShowUserPanel(BaseUserEntity entity) {
                if (entity == null) {
                    return;
                }
                UserPanelDialog.show(MoodCommentActivity.this, "mood_comment", entity.getUserId(), entity, false, FollowConfig.FollowSource.MOOD_FOLLOW, null);
            }

            @Override
            public void onScrollToPosition(int position) {
                // findViewByPosition returns null for rows that are not laid out, so the list
                // scrolls only when the row is off screen.
                View view = verLayoutManager.findViewByPosition(position);
                if (view != null) {
                    return;
                }
                recyclerView.smoothScrollToPosition(position);
            }

            @Override
            public void onDelComment(final int adapterPosition, final CommentEntity commentEntity) {
                // Deletion runs only after the user confirms in a cancelable dialog; cancel does
                // nothing.
                DialogHint.make(DialogConfig.Type.Cancelable, MoodCommentActivity.this, R.string.mood_comment_del_title, R.string.confirm, () -> {
                    mCommentData.requestDelComment(adapterPosition, mFeedId, commentEntity.getCommentId());
                }, R.string.cancel, null).show();
            }

            @Override
            public void onCommentLike(int adapterPosition, CommentEntity commentEntity) {
                // A liked comment is ignored silently, while forbidden and deleted comments show a
                // tip and send no request.
                if (commentEntity.isLike()) {
                    return;
                }

                if (commentEntity.isForbidden()) {
                    ToastUtils.showText(MoodCommentActivity.this, getString(R.string.mood_comment_forbidden_like_tip));
                    return;
                }

                if (commentEntity.isDelete()) {
                    ToastUtils.showText(MoodCommentActivity.this, getString(R.string.mood_comment_del_like_tip));
                    return;
                }

                BaseUserEntity userEntity = commentEntity.getUserEntity();
                // toUserId falls back to 0 when the comment has no user.
                int toUserId = userEntity != null ? userEntity.getUserId() : 0;
                mCommentData.requestMoodCommentLike(mFeedId, commentEntity.getCommentId(), mFeedCover, toUserId, adapterPosition);
            }
        });
        recyclerView.setAdapter(mMoodCommentAdapter);

        // Spacing above each row depends on its view type and the one before it. Type 0 gets
        // padding_large after 0, 1 or 2; type 1 gets padding_normal only after 0 or 1; type 2
        // always gets padding_normal. For example, types [0,1,2,2,0] get no offset, then normal,
        // normal, normal, and large. The first row and any other pair get no offset.
        final int mPading40 = getResources().getDimensionPixelOffset(R.dimen.padding_large), mPading20 = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int position = lp.getViewLayoutPosition();
                    if (position > 0) {
                        int nextType = mMoodCommentAdapter.getItemViewType(position);
                        int beforeType = mMoodCommentAdapter.getItemViewType(position - 1);
                        switch (nextType) {
                            case 0:
                                if (beforeType == 0 || beforeType == 1 || beforeType == 2) {
                                    outRect.set(0, mPading40, 0, 0);
                                }
                                break;
                            case 1:
                                if (beforeType == 0 || beforeType == 1) {
                                    outRect.set(0, mPading20, 0, 0);
                                }
                                break;
                            case 2:
                                outRect.set(0, mPading20, 0, 0);
                                break;
                        }
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                }
            }
        });
        // Started after the views exist, because the animation reads commentView's height.
        startEnterAnimation();
    }

    private void requestComment() {
        // First page: the focus comment id with cursor 0.
        requestComment(mCommentId, 0);
    }

    /**
     * 获取评论的列表
     */
    private void requestComment(String commentId, long lastCommentTime) {
        mCommentData.requestMoodCommentList(mFeedId, commentId, lastCommentTime);
    }

    /**
     * Used as a set of comment ids posted from this screen; the value is always true.
     */
    private final Map<String, Boolean> mReplyList = new HashMap<>();

    /**
     * 获取评论回复列表
     *
     * @param position      评论索引
     */
    private void requestCommentReply(int position, CommentEntity commentEntity) {
        // Replies are requested in ascending order after the comment's last reply time, under its
        // parent comment and user.
        if (commentEntity == null) {
            return;
        }
        this.mOpenMorePosition = position;
        mCommentData.requestMoodCommentReplyList(mFeedId, commentEntity.getParentCommentId(), mCommentId
                , commentEntity.getParentUserId(), "asc", commentEntity.getLastReplyTime());
    }

    private void bindData(MoodCommentEntity moodCommentEntity) {
        // Load-more is ended before the null check, so it stops even when the answer is empty.
        swipeRefreshSmartMoreLayout.loadMoreFinish();
        if (moodCommentEntity == null || mMoodCommentAdapter == null) {
            return;
        }
        // Mood status 3 hides the input bar; any other status shows it.
        if (mMoodStatus == 3) {
            sendView.setVisibility(View.GONE);
        } else {
            sendView.setVisibility(View.VISIBLE);
        }
        List<CommentEntity> commentList = moodCommentEntity.getCommentList();
        boolean isEmpty = CollectionUtils.isEmpty(commentList);
        // With rows already listed this is a later page: an empty page disables load-more and a
        // full one is appended. Otherwise it is the first page, which fills the list or shows the
        // empty view, and it is the only place the total count is read from the server.
        if (mMoodCommentAdapter.getNorItemCount() > 0) {
            if (isEmpty) {
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            } else {
                mMoodCommentAdapter.appendData(commentList);
            }
        } else {
            if (isEmpty) {
                mMoodCommentAdapter.showEmptyView();
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            } else {
                mMoodCommentAdapter.setData(commentList);
            }
            mCommentNum = moodCommentEntity.getCommentCount();
            tvCommentTotalNum.setText(getString(R.string.mood_comment_count, mCommentNum));
        }
        handleOuterSource(commentList);
    }

    private void handleOuterSource(final List<CommentEntity> commentList) {
        // The flag is cleared before the empty check, so this runs on the first bind only, even
        // when that page is empty.
        if (this.mFirstShowInput) {
            this.mFirstShowInput = false;
            if (CollectionUtils.isEmpty(commentList)) {
                return;
            }
            // With a comment bean, row 0 becomes the reply target. After 550 ms, longer than the
            // 350 ms enter animation, the list scrolls there and the input opens, unless the
            // bean's user is the current user.
            if (mCommentsBean != null) {
                final BaseUserEntity userEntity = mCommentsBean.getUser();
                if (userEntity != null) {
                    if (userEntity.getUserId() != BaseUserConfig.ins().getUserIdInt()) {
                        recyclerView.postDelayed(() -> {
                            if (userEntity != null) {
                                mCurrentCommentIndex = 0;
                                // The bean is copied into a CommentEntity so it can serve as the
                                // reply target for requestMoodReply.
                                mCurrentCommentEntity = new CommentEntity().copy(mCommentsBean);
                                smoothMoveToPosition(0, userEntity.getNickname());
                            }
                        }, 550);
                    }
                }
            } else if (!TextUtils.isEmpty(mCommentId)) {
                int position = -1;
                CommentEntity commentEntity = null;
                for (int i = 0; i < commentList.size(); i++) {
                    CommentEntity entity = commentList.get(i);
                    if (TextUtils.equals(entity.getCommentId(), mCommentId)) {
                        position = i;
                        commentEntity = entity;
                        break;
                    }
                }
                if (position < 0) {
                    return;
                }
                final BaseUserEntity userEntity = commentEntity.getUserEntity();
                // The found comment becomes the reply target and its author's nickname appears in
                // the hint, but the input is not opened.
                if (userEntity != null && userEntity.getUserId() != BaseUserConfig.ins().getUserIdInt()) {
                    mCurrentCommentIndex = position;
                    mCurrentCommentEntity = commentEntity;
                    tvCommentInputEdit.setHint(getString(R.string.mood_comment_reply_hint, userEntity.getNickname()));
                }
                // After 550 ms the found row flashes: its background fades from yc_0b to white
                // over one second. The flash is skipped if the row has no view.
                final int fColor = ContextCompat.getColor(this, R.color.yc_0b);
                final int tColor = ContextCompat.getColor(this, R.color.white);
                final int targetPosition = position;
                recyclerView.postDelayed(() -> {
                    View view = verLayoutManager.findViewByPosition(targetPosition);
                    if (view == null) {
                        return;
                    }
                    view.setBackgroundColor(fColor);
                    ValueAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", fColor, tColor);
                    anim.setDuration(1000);
                    anim.setEvaluator(new ArgbEvaluator());
                    anim.setRepeatCount(0);
                    anim.start();
                }, 550);
            }
        }
    }

    private void hideLoadView() {
        if (loadView.getVisibility() == View.VISIBLE) {
            loadView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first, so the input can be opened again even after a cancelled or unrelated
        // result.
        mWhetherDoubleClicks = false;
        if (requestCode != COMMENT_SEND_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A scroll made for the input is undone only for an accepted result that carries data.
        if (mTop != 0) {
            mHandler.sendEmptyMessage(mHandler.WHAT_SCROLL_RESTORE);
        }
        String text = data.getStringExtra("initial_text");
        text = FormatRulesUtils.replaceBr(text);
        // Empty returned text drops both the draft and the reply target.
        if (TextUtils.isEmpty(text)) {
            tvCommentInputEdit.setText("");
            tvCommentInputEdit.setHint(getString(R.string.mood_comment_send_hint));
            mCurrentCommentEntity = null;
            mCurrentCommentIndex = -1;
            return;
        }
        tvCommentInputEdit.setText(text);
        // The "mood_send" flag means send now; without it the text stays only as a draft.
        if (data.getBooleanExtra("mood_send", false)) {
            sendComment(text);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // The back press is replaced by the exit animation, and finish happens when that animation
        // ends.
        finishWithAnimator();
    }

    private void sendComment(String text) {
        // Chooses the top-level comment or the reply request from the current target, then shows
        // the spinner until a send callback hides it.
        if (mCurrentCommentIndex == -1) {
            mCommentData.requestMoodComment(mFeedId, mFeedCover, mFeedUserId, text, false);
        } else {
            mCommentData.requestMoodReply(mFeedId, mFeedCover, mFeedUserId, text, mCurrentCommentEntity, false);
        }
        setLoadingViewVisibility(View.VISIBLE);
    }

    private void setLoadingViewVisibility(int visibility) {
        if (commentSendLoadingView != null) {
            commentSendLoadingView.setVisibility(visibility);
        }
    }

    private synchronized void openChatEdit(int tabType) {
        // Launches the input without a scroll time and with the current target's nickname, or null
        // when there is no target.
        openChatEdit(tabType, 0, getNickname());
    }

    private String getNickname() {
        if (mCurrentCommentEntity == null) {
            return null;
        }
        BaseUserEntity userEntity = mCurrentCommentEntity.getUserEntity();
        return userEntity != null ? userEntity.getNickname() : null;
    }

    /**
     * The extras carry the draft, the tab to open (1 from the input bar, 2 from the emoji button),
     * the scroll time in ms and the nickname.
     */
    private synchronized void openChatEdit(int tabType, int partyTime, String nickname) {
        if (mWhetherDoubleClicks) {
            return;
        }
        mWhetherDoubleClicks = true;
        Intent intent = new Intent(MoodCommentActivity.this, MoodCommentInputActivity.class);
        intent.putExtra("tab_type", tabType);
        intent.putExtra("text", tvCommentInputEdit.getText().toString());
        intent.putExtra("partyTime", partyTime);
        intent.putExtra("user_nickname", nickname);
        startActivityForResult(intent, COMMENT_SEND_CODE);
    }

    /**
     * 开始进入动画
     */
    public void startEnterAnimation() {
        // Posted so commentView is measured: the panel slides from its own height to 0 while the
        // backdrop fades from 0 to 0.7 alpha. The backdrop colour is applied when the animation
        // starts.
        if (commentView == null || blankView == null) {
            return;
        }
        commentView.post(new Runnable() {
            @Override
            public void run() {
                final int defaultBackgroundColor = ContextCompat.getColor(MoodCommentActivity.this, R.color.yc_black_70);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(blankView, "alpha", 0f, 0.7f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(commentView, "translationY",
                        commentView.getHeight(), 0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(ENTER_ANIMATOR_DURATION);
                animatorSet.play(alpha).with(translationY);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (commentView != null) {
                            commentView.setVisibility(View.VISIBLE);
                        }
                        if (blankView != null) {
                            blankView.setBackgroundColor(defaultBackgroundColor);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animation.removeListener(this);
                    }
                });
                animatorSet.start();
            }
        });
    }

    /**
     * 结束评论动画
     */
    public void finishWithAnimator() {
        // Reverses the enter animation. The result with the current comment count and mood id is
        // set and finish is called only when the animation ends.
        if (isFinishing() || isFinishingWithAnimator) {
            return;
        }
        isFinishingWithAnimator = true;
        ObjectAnimator alpha = ObjectAnimator.ofFloat(blankView, "alpha", 0.7f, 0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(commentView, "translationY",
                0f, commentView.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ENTER_ANIMATOR_DURATION);
        animatorSet.play(alpha).with(translationY);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                Intent intent = new Intent();
                intent.putExtra("mood_comment_num", mCommentNum);
                intent.putExtra("mood_id", mFeedId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        animatorSet.start();
    }

    private void smoothMoveToPosition(int position, String nickname) {
        // The row must be laid out; otherwise nothing scrolls and the input is not opened.
        View view = verLayoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }
        // For example, a row 300 px below the list top gives mTop 300. If the last visible row is
        // not the final item, the bottom padding becomes 300 so the list can scroll that far.
        // Otherwise it becomes mPadding, such as 944. Then the list scrolls by 300 and the row
        // reaches the top. A negative mTop scrolls up and adds no padding.
        mTop = view.getTop();
        if (mTop != 0) {
            if (mTop > 0) {
                int lastPosition = verLayoutManager.findLastVisibleItemPosition();
                if (lastPosition < mMoodCommentAdapter.getNorItemCount() - 1) {
                    recyclerView.setPadding(0, 0, 0, mTop);
                } else {
                    recyclerView.setPadding(0, 0, 0, mPadding);
                }
            }
            // The scroll time is passed to the input activity as partyTime.
            mDuration = computeScrollDuration(0, mTop, 0, 0);
            recyclerView.smoothScrollBy(0, mTop);
        }
        openChatEdit(1, mDuration, nickname);
    }


    /**
     * The only call passes zero velocity, so the time comes from the distance branch. For example,
     * dy 300 in a 1400 px list gives (300/1400 + 1) * 300, which is about 364 ms. The result is
     * capped at 2000 ms. Float division keeps a zero container size from throwing.
     */
    private int computeScrollDuration(int dx, int dy, int vx, int vy) {
        if (recyclerView == null) {
            return 0;
        }
        final int absDx = Math.abs(dx);
        final int absDy = Math.abs(dy);
        final boolean horizontal = absDx > absDy;
        final int velocity = (int) Math.sqrt(vx * vx + vy * vy);
        final int delta = (int) Math.sqrt(dx * dx + dy * dy);
        final int containerSize = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
        final int halfContainerSize = containerSize / 2;
        final float distanceRatio = Math.min(1.f, 1.f * delta / containerSize);
        final float distance = halfContainerSize + halfContainerSize * distanceInfluenceForSnapDuration(distanceRatio);

        final int duration;
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float absDelta = (float) (horizontal ? absDx : absDy);
            duration = (int) (((absDelta / containerSize) + 1) * 300);
        }
        return Math.min(duration, 2000);
    }

    /**
     * Helper method for {@link #computeScrollDuration(int, int, int, int)}.
     * Used to determine how fast a RecyclerView should be animate to reach its target position.
     */
    private float distanceInfluenceForSnapDuration(float distanceRatio) {
        // center the values about 0.
        distanceRatio -= 0.5f;
        // For a ratio in [0, 1], the shifted value lies in [-0.5, 0.5], so the sine argument stays
        // within about ±0.236 and the result within about ±0.233.
        return (float) Math.sin(distanceRatio * 0.47123894f);
    }


    /**
     * Routes every clickable view of the screen; the send button posts the draft directly without
     * opening the input activity, and an empty draft sends nothing.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.blankView:
                    onBackPressed();
                    break;
                case R.id.tvCommentInputEdit:
                case R.id.sendView:
                    openChatEdit(1);
                    break;
                case R.id.imgEmoji:
                    openChatEdit(2);
                    break;
                case R.id.imgSend:
                    CharSequence charSequence = tvCommentInputEdit.getText();
                    if (charSequence == null) {
                        return;
                    }
                    String text = charSequence.toString();
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    sendComment(text);
                    break;
                case R.id.tvLoadErrorView:
                    // A retry shows the loader again, hides the error and asks for the first page.
                    loadView.setVisibility(View.VISIBLE);
                    tvLoadErrorView.setVisibility(View.GONE);
                    requestComment();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the activity through a weak reference so a pending delayed message does not keep a
     * closed screen alive. It is built on the thread that creates the activity and uses that
     * thread's looper.
     */
    private static class InnerHandler extends Handler {
        final int WHAT_SCROLL_RESTORE = 1;
        final int WHAT_SCROLL_RESTORE_COMPLETE = 2;

        private final WeakReference<MoodCommentActivity> mReference;

        private InnerHandler(final MoodCommentActivity activity) {
            super();
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg == null) {
                return;
            }
            // Scrolls back by -mTop, then after mDuration the complete message resets the padding
            // and the stored offset; with no offset, only the duration is cleared.
            if (msg.what == WHAT_SCROLL_RESTORE) {
                final MoodCommentActivity activity = mReference.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (activity.mTop == 0) {
                    activity.mDuration = 0;
                } else {
                    activity.recyclerView.smoothScrollBy(0, -activity.mTop);
                    activity.mHandler.sendEmptyMessageDelayed(WHAT_SCROLL_RESTORE_COMPLETE, activity.mDuration);
                }
            } else if (msg.what == WHAT_SCROLL_RESTORE_COMPLETE) {
                final MoodCommentActivity activity = mReference.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Padding is put back only when it was raised, which smoothMoveToPosition does
                // only for a positive mTop.
                if (activity.mTop > 0) {
                    activity.recyclerView.setPadding(0, 0, 0, activity.mPad20);
                }
                activity.mTop = 0;
                activity.mDuration = 0;
            }
        }
    }
}
