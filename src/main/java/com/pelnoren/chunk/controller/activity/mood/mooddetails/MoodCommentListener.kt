/*
 * Handles comment-list callbacks for the mood detail screen by writing reply state into the owning
 * activity and forwarding actions to its presenter, cast to MoodDetailV2Presenter. Tapping a
 * comment records its index and entity on the activity as the reply target and resets the bottom
 * input. For comments with a user, it then scrolls to the item and, via a task posted with
 * postToUI(100), aligns the list through smoothMoveToPosition. Reply paging, confirmed deletion,
 * likes and avatar taps go to the presenter, with the list position passed where the presenter
 * takes one.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.adapter.mood.comment.MoodCommentV2Adapter
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class MoodCommentListener(private val detailActivity: MoodDetailV2Activity) : MoodCommentV2Adapter.IMoodCommentListener {

    override fun onComment(position: Int, commentEntity: CommentEntity) {
        // Only comment types 1 and 2 yield a user to reply to; any other type leaves userEntity
        // null, so the target is still recorded but no scroll happens.
        val userEntity: BaseUserEntity? = when (commentEntity.commentType) {
            1, 2 -> commentEntity.userEntity
            else -> null
        }
        // Tapping one's own comment returns before any state changes.
        if (userEntity != null && userEntity.userId == BaseUserConfig.ins().userIdInt) {
            return
        }
        // The target and input text reset only when the target changes, so tapping the same
        // comment again keeps the typed draft; the entity check is by reference.
        if (detailActivity.mCurrentCommentIndex != position || detailActivity.mCurrentCommentEntity !== commentEntity) {
            detailActivity.mCurrentCommentIndex = position
            detailActivity.mCurrentCommentEntity = commentEntity
            detailActivity.moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.apply {
                text = ""
                hint = detailActivity.getString(R.string.mood_plaza_edit_comment_tip)
            }
        }
        userEntity?.let {
            detailActivity.mLinearLayoutManager.scrollToPosition(position)
            // Runs after scrollToPosition has been requested, so the alignment happens later on
            // the UI thread.
            Task(0) { _, _, _ ->
                if (detailActivity.mRecyclerHeight == 0) {
                    // 列表高度尚未测量时，等布局完成后再取高度
                    detailActivity.moodDetailV2Recyclerview?.post {
                        // Heights are cached on the activity, so later taps take the else branch
                        // directly while mRecyclerHeight stays nonzero.
                        detailActivity.mRecyclerHeight = detailActivity.moodDetailV2Recyclerview!!.height
                        detailActivity.mBottomViewHeight = detailActivity.moodDetailV2FlBottomView!!.height
                        detailActivity.smoothMoveToPosition(position, it.nickname)
                    }
                } else {
                    detailActivity.smoothMoveToPosition(position, it.nickname)
                }
            }.postToUI(100)
        }
    }

    /**
     * Remembers which item asked for more replies before requesting the next page by parent
     * comment, parent user and lastReplyTime.
     */
    override fun onRequestCommentReplyMore(position: Int, commentEntity: CommentEntity) {
        detailActivity.mOpenMorePosition = position
        (detailActivity.mPresenter as MoodDetailV2Presenter).onMoodCommentReply(commentEntity.parentCommentId, commentEntity.parentUserId, commentEntity.lastReplyTime)
    }

    override fun onShowUserPanel(userEntity: BaseUserEntity?) {
        if (userEntity == null) {
            return
        }
        (detailActivity.mPresenter as MoodDetailV2Presenter).onAvatarClick(userEntity)
    }

    /**
     * Scrolls only when the item is not laid out; findViewByPosition returns null for positions
     * that have no view.
     */
    override fun onScrollToPosition(position: Int) {
        if (detailActivity.mLinearLayoutManager.findViewByPosition(position) == null) {
            detailActivity.moodDetailV2Recyclerview?.smoothScrollToPosition(position)
        }
    }

    /**
     * Deletion is requested only after the user confirms in an uncancelable dialog; cancel does
     * nothing.
     */
    override fun onDelComment(position: Int, commentEntity: CommentEntity) {
        DialogHint.make(DialogConfig.Type.UnCancelable, 1,
                detailActivity, R.string.mood_comment_del_title, R.string.confirm, { (detailActivity.mPresenter as MoodDetailV2Presenter).onMoodCommentDel(position, commentEntity.commentId) },
                R.string.cancel, null).show()
    }

    /**
     * An already liked comment is ignored; forbidden and deleted comments only show a toast,
     * checked in that order.
     */
    override fun onCommentLike(position: Int, commentEntity: CommentEntity) {
        if (commentEntity.isLike()) {
            return
        }
        if (commentEntity.isForbidden) {
            ToastUtils.showText(detailActivity, detailActivity.getString(R.string.mood_comment_forbidden_like_tip))
        } else if (commentEntity.isDelete) {
            ToastUtils.showText(detailActivity, detailActivity.getString(R.string.mood_comment_del_like_tip))
        } else {
            // A comment without a user is liked with uid 0.
            val uid = if (commentEntity.userEntity != null) commentEntity.userEntity.userId else 0
            (detailActivity.mPresenter as MoodDetailV2Presenter).onMoodCommentLike(commentEntity.commentId, uid, position)
        }
    }

}
