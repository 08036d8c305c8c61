/*
 * Routes clicks on the mood detail screen by view id; ids not listed are ignored. Most branches
 * just forward to the activity's presenter, cast to MoodDetailV2Presenter, while a few change
 * activity state first. The pauseContinue flag is set true before sharing from the share root and
 * before opening the comment editor, and false before scoring, where playback is also paused. The
 * description toggle switches between one ellipsized line and full text, keeping
 * moodDescribeOverLine and the arrow icon in step. Branches that need the mood call
 * getBaseMoodInfo() and do nothing when it returns null.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.text.TextUtils
import android.view.View

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.party.R

class MoodDetailBaseClickListener(private val detailActivity: MoodDetailV2Activity) : OnBaseClickListener() {

    override fun onBaseClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val integer = v?.id
        if (integer == R.id.moodDetailV2Back) { // 返回
            detailActivity.onBackPressed()
        } else if (integer == R.id.img_right) { // 显示更多操作弹窗
            (detailActivity.mPresenter as MoodDetailV2Presenter).onMoreClick(false)
        } else if (integer == R.id.moodDetailV2ErrorView) { // 重新获取评论列表
            // The comment state is reset before the list request is issued again.
            detailActivity.showCommentState(0)
            (detailActivity.mPresenter as MoodDetailV2Presenter).onMoodCommentList(0)
        } else if (integer == R.id.moodDetailV2PublicLl) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onPublicClick()
        } else if (integer == R.id.moodDetailV2ShareLl) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onShareMoodClick()
        } else if (integer == R.id.moodDetailV2SaveLl) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onSaveMoodClick()
        } else if (integer == R.id.moodDetailV2LikeRoot) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).getBaseMoodInfo()?.let {
                // Only an unliked mood sends a like request; when already liked, moodLikeSuccess
                // is called with the current feedId and likeCount instead of sending a request.
                if (!it.isLike) {
                    (detailActivity.mPresenter as MoodDetailV2Presenter).onLikeMoodClick()
                } else {
                    detailActivity.moodLikeSuccess(it.feedId, it.likeCount)
                }
            }
        } else if (integer == R.id.moodDetailV2ShareRoot) {
            // Only this share entry sets pauseContinue; the moodDetailV2ShareLl branch shares
            // without touching it.
            detailActivity.pauseContinue = true
            (detailActivity.mPresenter as MoodDetailV2Presenter).onShareMoodClick()
        } else if (integer == R.id.moodDetailV2ScenarioRoot) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onMoodRecordClick()
        } else if (integer == R.id.moodDetailV2SendGiftRoot) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onPresent()
        } else if (integer == R.id.moodDetailV2BottomView) {
            detailActivity.pauseContinue = true
            // The bottom view's current text is passed as the draft with the nickname; nothing
            // happens if the container or its text view is missing.
            detailActivity.moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.let {
                (detailActivity.mPresenter as MoodDetailV2Presenter).openChatEdit(1, 0, detailActivity.getNickname(), it.text.toString())
            }
        } else if (integer == R.id.moodDetailV2MusicNameLayout) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onMoodScenarioClick()
        } else if (integer == R.id.moodDetailV2JoinChorus) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onJoinChorusClick()
        } else if (integer == R.id.moodDetailV2TopFollow) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).getBaseMoodInfo()?.let {
                (detailActivity.mPresenter as MoodDetailV2Presenter).onAttentionClick(it.user)
            }
        } else if (integer == R.id.moodDetailV2TopFollowChorus) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).getBaseMoodInfo()?.let {
                (detailActivity.mPresenter as MoodDetailV2Presenter).onAttentionClick(it.chorusUser)
            }
        } else if (integer == R.id.moodDetailV2TopAvatar || integer == R.id.moodDetailV2TopNickname) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).getBaseMoodInfo()?.let {
                (detailActivity.mPresenter as MoodDetailV2Presenter).onAvatarClick(it.user)
            }
        } else if (integer == R.id.moodDetailV2TopChorusAvatar || integer == R.id.moodDetailV2TopNicknameChorus) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).getBaseMoodInfo()?.let {
                (detailActivity.mPresenter as MoodDetailV2Presenter).onAvatarClick(it.chorusUser)
            }
        } else if (integer == R.id.moodDetailV2DescriptionText || integer == R.id.moodDetailV2DescriptionRoot) {
            // A true moodDetailV2DescriptionText collapse flag means the text is shown as one
            // line; clearing ellipsize and single-line expands it, then the flag goes false and
            // the close icon shows.
            if (detailActivity.moodDescribeOverLine) {
                detailActivity.moodDetailV2DescriptionText?.apply {
                    ellipsize = null
                    isSingleLine = false
                }
                detailActivity.moodDescribeOverLine = false
                detailActivity.moodDetailV2ImgLabel?.setImageResource(R.drawable.mood_detail_close)
            } else {
                // Collapsing back restores one line with an end ellipsis, sets the flag true and
                // shows the open icon, so taps alternate between the two states.
                detailActivity.moodDetailV2DescriptionText?.apply {
                    ellipsize = TextUtils.TruncateAt.END
                    isSingleLine = true
                }
                detailActivity.moodDescribeOverLine = true
                detailActivity.moodDetailV2ImgLabel?.setImageResource(R.drawable.mood_detail_open)
            }
        } else if (integer == R.id.moodDetailV2ChorusUserRoot) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).startMoodChorusAct()
        } else if (integer == R.id.moodDetailV2GuideState) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).showGuideOrDemoPostDialog()
        } else if (integer == R.id.moodDetailV2VerticalScrollRoot) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).omMoodRankDialog()
        } else if (integer == R.id.moodDetailV2PresentUserNumRoot) {
            (detailActivity.mPresenter as MoodDetailV2Presenter).onFansContribution()
        } else if (integer == R.id.moodDetailV2ScoreLevelRoot) {
            // Unlike share and comment, scoring clears pauseContinue before asking the presenter
            // for the score.
            detailActivity.pauseContinue = false
            (detailActivity.mPresenter as MoodDetailV2Presenter).onMoodScore()
            detailActivity.moodDetailV2MoodVideoView?.let {
                it.onPause()
                // The video view and MediaPlayerManager are both paused; the manager call is keyed
                // by url, mediaResId and this activity's hash code, and is skipped when there is
                // no video view.
                MediaPlayerManager.ins().pausePlayback(it.url, it.mediaResId, detailActivity.activityHashCode)
            }
        }
    }
}
