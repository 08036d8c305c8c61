package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.animation.AnimatorSet
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoDetailView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import com.pelnoren.party.R

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView, MediaPlayListener {

    /**
     * ****************************
     * view
     */
    var moodDetailV2FlBottomView: FrameLayout? = null
    private var moodDetailV2StateFrameRoot: FrameLayout? = null
    private var moodDetailV2StateFrame: CoordinatorLayout? = null
    private var moodDetailV2TopView: TopView? = null
    var moodDetailV2Recyclerview: RecyclerView? = null

    /**
     * *****************************
     * values
     */
    var mRecyclerHeight: Int = 0
    var mBottomViewHeight: Int = 0
    private var moodDetailV2GiftTrackView2: AnimationGiftTrackView? = null
    private var isSetVideo = false
    private var isInRoom = false
    private var animatorSet: AnimatorSet? = null
    private var mMoveDistance = 0
    private var mDuration = 0
    var moodDetailV2MoodVideoView: MoodVideoDetailView? = null

    override fun providePresenter(): MoodDetailV2Presenter = MoodDetailV2Presenter()

    override fun provideModel(): MoodDetailV2Model = MoodDetailV2Model(this)

    /**
     * Shows or hides the state frame and its root together with the same visibility value.
     */
    private fun shownNormalUI(visibility: Int) {
        moodDetailV2StateFrame?.visibility = visibility
        moodDetailV2StateFrameRoot?.visibility = visibility
    }

    override fun showNormalRecyclerViewUI() {
        // Padding is reset only when a positive move distance was applied; both values go back to
        // zero so the next shift starts from rest.
        if (mMoveDistance > 0) {
            moodDetailV2Recyclerview?.setPadding(0, 0, 0, 0)
        }
        mMoveDistance = 0
        mDuration = 0
    }

    var mCurrentCommentIndex = 0
    var mCurrentCommentEntity: CommentEntity? = null
    override fun commentInputEdit(msg: String?) {
        // An empty message also drops the reply target and resets the index to the presenter
        // default, so the next send is a plain comment rather than a reply.
        if (TextUtils.isEmpty(msg)) {
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.let {
                it.text = ""
                it.hint = getString(R.string.mood_plaza_edit_comment_tip)
            }
            mCurrentCommentEntity = null
            mCurrentCommentIndex = mPresenter.DEFAULT_COMMENT_INDEX
        } else {
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.let { it.text = msg }
        }
    }

    override fun sendComment(msg: String?) {
        // Line breaks in the message go through replaceBr before sending; the current reply
        // target, possibly null, is passed with it.
        mPresenter.onSendComment(FormatRulesUtils.replaceBr(msg), mCurrentCommentEntity)
    }

    override fun moodDetailSuccess(moodInfo: BaseMoodInfo?) {
        moodInfo?.let {

            showContentUI()

            moodDetailV2GiftTrackView2?.setTag(it.feedId)

            // Cleared on every successful load so the video block below re-runs setData each time
            // this callback fires; within one call it guards against a second setData and a second
            // autoStart.
            isSetVideo = false
            it.getUser()?.userId?.let {
                mAdapter.setMoodAuthorId(it)
            }

            /** 设置标题 */
            moodDetailV2TopView?.apply {
                setRightImageVisibility(View.VISIBLE)
                setAppTitle(mPresenter.buildMoodName(it))
            }
            moodDetailV2MoodVideoView?.setVideoAspectRatio(it.videoWidth, it.videoHeight)

            /** 创建薄荷底部菜单 */
            moodDetailV2FlBottomView?.removeAllViews()
            if (it.isPrivate()) {//私密薄荷
                //加入私密薄荷底部布局
                moodDetailV2FlBottomView?.addView(LayoutInflater.from(this@MoodDetailV2Activity).inflate(R.layout.item_mood_detail_v2_private, moodDetailV2FlBottomView, false))
                //公开
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2PublicLl)?.setOnClickListener(mOnBaseClickListener)
                //分享
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ShareLl)?.setOnClickListener(mOnBaseClickListener)
                //保存
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2SaveLl)?.let {
                    it.setOnClickListener(mOnBaseClickListener)
                    // The save entry is shown only when the user config switch for saving feeds
                    // locally is on; otherwise it is GONE and takes no space.
                    it.visibility = if (BaseUserConfig.ins().getFeedSaveToLocalSwitch()) View.VISIBLE else View.GONE
                }
            } else {
                //薄荷评论底部布局
                moodDetailV2FlBottomView?.addView(LayoutInflater.from(this@MoodDetailV2Activity).inflate(R.layout.item_mood_detail_v2_bottom_input, moodDetailV2FlBottomView, false))
                //点赞
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2LikeRoot)?.setOnClickListener(mOnBaseClickListener)
                //分享
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ShareRoot)?.setOnClickListener(mOnBaseClickListener)
                //表情
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ScenarioRoot)?.setOnClickListener(mOnBaseClickListener)
                //礼物
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2SendGiftRoot)?.setOnClickListener(mOnBaseClickListener)
                //输入框
                moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.setOnClickListener(mOnBaseClickListener)
                moodDetailV2FlBottomView?.findViewById<ImageView>(R.id.moodDetailV2Like)?.let {
                    // The favorite animation is bound to the like icon of this newly inflated
                    // layout; private moods get no like icon, so animatorSet keeps its previous
                    // value.
                    animatorSet = mPresenter.getFavoriteAnimation(it)
                }
                // A reply target kept from before a reload keeps its reply hint on the fresh input
                // view; with no target the layout's own hint stays.
                mCurrentCommentEntity?.let { currentEntity ->
                    currentEntity.userEntity?.let {
                        moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.let {
                            it.hint = getString(R.string.mood_comment_reply_hint, currentEntity.userEntity.nickname)
                        }
                    }
                }
            }
            // 获取 RecyclerView 高度和底部布局高度
            moodDetailV2FlBottomView?.post {
                // Heights are read in post callbacks because they are zero until the new bottom
                // layout has been measured; the values land after this method returns.
                mBottomViewHeight = moodDetailV2FlBottomView?.height!!
            }
            moodDetailV2Recyclerview?.post {
                mRecyclerHeight = moodDetailV2Recyclerview?.height!!
            }

            // 设置点赞图片
            moodDetailV2FlBottomView?.findViewById<ImageView>(R.id.moodDetailV2Like)?.setImageResource(if (it.isLike) R.drawable.mood_detail_comment_heart else R.drawable.mood_detail_comment_heart_grey)
            // 点赞数量
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2LikeNum)?.let {
                it.typeface = mFont
                it.setTextColor(ContextCompat.getColor(it.context, if (moodInfo.isLike) R.color.main_red else R.color.color_7c7c80))
                it.text = NumberUtil.formatNumberW(this@MoodDetailV2Activity, moodInfo.getLikeCount())
            }
            // 分享
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2ShareNum)?.let {
                it.typeface = mFont
                it.text = NumberUtil.formatNumberW(this@MoodDetailV2Activity, moodInfo.getShareCount())
            }

            moodDetailV2MoodVideoView?.let {
                it.setNodeRectFPosition(moodInfo.getSkipPreludeDuration())
                if (!isSetVideo) {
                    it.setData(moodInfo.getVideo(), moodInfo.getCover(), ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black), activityHashCode)
                    //视频播放次数
                    it.setVideoCounterEnable(true, moodInfo.getFeedId())
                    // autoStart is posted so it runs after layout, and it is skipped while
                    // isInRoom is true, so the video only plays on its own outside a room.
                    it.post {
                        if (!isInRoom)
                            it.autoStart()
                    }
                    isSetVideo = true
                }
                it.setCollectState(moodInfo.getCollected())
            }

            handleUserPanel(moodInfo)
        } ?: run {
            // A null mood shows the not-open state with code 480003 and leaves the bottom bar
            // empty so no actions stay reachable.
            showCustomizeUI(getString(R.string.mood_plaza_mood_not_open), 480003)
            moodDetailV2FlBottomView?.removeAllViews()
        }
    }

    fun getNickname(): String {
        mCurrentCommentEntity?.let {
            it.userEntity?.let {
                // Reached only when mCurrentCommentEntity and its userEntity are non-null; returns
                // an empty string otherwise.
                return mCurrentCommentEntity!!.userEntity.nickname
            }
        }
        return ""
    }

}
