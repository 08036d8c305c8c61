package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.AutoWrapLineLayout
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.VerticalScrollLayout
import com.pelnoren.chunk.app.widget.errorview.ErrorView
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoDetailView
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.party.R
import kotlin.math.abs

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView, MediaPlayListener {

    private var moodDetailV2Toolbar: Toolbar? = null
    private var moodDetailV2RootView: ConstraintLayout? = null
    private var moodDetailV2Back: LinearLayout? = null
    private var moodDetailV2TopView: TopView? = null
    private var moodDetailV2ErrorView: BaseTextView? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    internal var moodDetailV2Recyclerview: RecyclerView? = null
    private var moodDetailV2TopAppBar: AppBarLayout? = null
    private var moodDetailV2ScrollRootView: LinearLayout? = null
    internal var moodDetailV2MoodVideoView: MoodVideoDetailView? = null
    internal var moodDetailV2ImgLabel: ImageView? = null
    private var moodDetailV2LikeAnim: LottieAnimationView? = null
    internal var moodDetailV2FlBottomView: FrameLayout? = null
    private var moodDetailV2Loading: View? = null
    private var moodDetailV2Exception: LinearLayout? = null
    private var moodDetailV2NetError: ErrorView? = null
    private var moodDetailV2ErrorMsg: BaseTextView? = null
    private var moodDetailV2CommentText: BaseTextView? = null
    private var moodDetailV2Container: ConstraintLayout? = null
    private var moodDetailV2AddIconRoot: LinearLayout? = null
    private var moodDetailV2DescriptionRoot: ConstraintLayout? = null
    internal var moodDetailV2DescriptionText: BaseTextView? = null
    private var moodDetailV2MusicNameLayoutRoot: AutoWrapLineLayout? = null
    private var moodDetailV2MusicNameLayout: LinearLayout? = null
    private var moodDetailV2MusicName: MarqueeTextView? = null
    private var moodDetailV2ScoreLevelRoot: LinearLayout? = null
    private var moodDetailV2ScoreLevel: AppCompatImageView? = null
    private var moodDetailV2Score: BaseTextView? = null
    private var moodDetailV2Empty1: View? = null
    private var moodDetailV2Empty2: View? = null

    private var moodDetailV2TopAvatar: ImageView? = null
    private var moodDetailV2TopNickname: NicknameView? = null
    private var moodDetailV2BottomOfficial: ImageView? = null
    private var moodDetailV2TopLevel: UserLevelView? = null
    private var moodDetailV2TopFollow: BaseTextView? = null
    private var moodDetailV2Line1: View? = null

    private var moodDetailV2ChorusRoot: ConstraintLayout? = null
    private var moodDetailV2TopChorusAvatar: ImageView? = null
    private var moodDetailV2TopInfoChorusRoot: LinearLayout? = null
    private var moodDetailV2JoinChorus: BaseTextView? = null
    private var moodDetailV2TopNicknameChorus: NicknameView? = null
    private var moodDetailV2TopLevelChorus: UserLevelView? = null
    private var moodDetailV2TopFollowChorus: BaseTextView? = null
    private var moodDetailV2StateFrame: CoordinatorLayout? = null
    private var moodDetailV2StateFrameRoot: FrameLayout? = null
    private var moodDetailV2ChorusUserRoot: ConstraintLayout? = null
    private var moodDetailV2ChorusUserNum: BaseTextView? = null
    private var moodDetailV2ChorusUserRightAvatar: AvatarOverlappingLayout? = null
    private var moodDetailV2TopAnima: View? = null
    private var moodDetailV2TopChorusAnima: View? = null
    private var moodDetailV2PlayCountRoot: LinearLayout? = null
    private var moodDetailV2PlayCount: BaseTextView? = null
    private var moodDetailV2PublishTime: BaseTextView? = null
    private var moodDetailV2GuideState: BaseTextView? = null
    private var moodDetailV2VerticalScrollRoot: ConstraintLayout? = null
    private var moodDetailV2VerticalScrollLayout: VerticalScrollLayout? = null
    private var moodDetailV2PresentUserRoot: LinearLayout? = null
    private var moodDetailV2PresentUserNum: BaseTextView? = null
    private var moodDetailV2PresentUserNumRoot: ConstraintLayout? = null
    private var moodDetailV2PresentUserAvatar: RecyclerView? = null
    private var moodDetailV2PresentUserFraction: BaseTextView? = null
    private var moodDetailV2PresentUserRightIcon: ImageView? = null
    private var moodDetailV2GiftTrackView2: AnimationGiftTrackView? = null

    private var videoIsShow = false
    private var mVerticalOffset = 0

    private val moodVideoViewToastCallback: MoodVideoView.IMoodVideoViewToastCallback
    private val videoViewDoubleClickCallback: MoodVideoView.IMoodVideoViewDoubleClickCallback
    private val actionCallback: MoodVideoView.MoodVideoActionCallback

    override fun initViews() {

        setContentView(R.layout.activity_mood_detail_v2)

        //标题栏
        moodDetailV2Toolbar = findViewById(R.id.moodDetailV2Toolbar)
        moodDetailV2RootView = findViewById(R.id.moodDetailV2RootView)

        //标题栏顶部控件
        moodDetailV2Back = findViewById(R.id.moodDetailV2Back)
        moodDetailV2TopView = findViewById(R.id.moodDetailV2TopView)
        moodDetailV2ErrorView = findViewById(R.id.moodDetailV2ErrorView)

        //整体刷新控件
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        moodDetailV2Recyclerview = findViewById(R.id.moodDetailV2Recyclerview)

        //标题栏
        moodDetailV2TopAppBar = findViewById(R.id.moodDetailV2TopAppBar)
        moodDetailV2ScrollRootView = findViewById(R.id.moodDetailV2ScrollRootView)
        moodDetailV2MoodVideoView = findViewById(R.id.moodDetailV2MoodVideoView)

        moodDetailV2LikeAnim = findViewById(R.id.moodDetailV2LikeAnim)

        //底部View
        moodDetailV2FlBottomView = findViewById(R.id.moodDetailV2FlBottomView)

        //底部状态布局
        moodDetailV2Loading = findViewById(R.id.moodDetailV2Loading)
        moodDetailV2Exception = findViewById(R.id.moodDetailV2Exception)
        moodDetailV2NetError = findViewById(R.id.moodDetailV2NetError)
        moodDetailV2CommentText = findViewById(R.id.moodDetailV2CommentText)
        moodDetailV2ErrorMsg = findViewById(R.id.moodDetailV2ErrorMsg)
        moodDetailV2Line1 = findViewById(R.id.moodDetailV2Line1)

        //标题布局
        moodDetailV2TopAvatar = findViewById(R.id.moodDetailV2TopAvatar)
        moodDetailV2TopNickname = findViewById(R.id.moodDetailV2TopNickname)
        moodDetailV2TopLevel = findViewById(R.id.moodDetailV2TopLevel)
        moodDetailV2TopFollow = findViewById(R.id.moodDetailV2TopFollow)
        moodDetailV2BottomOfficial = findViewById(R.id.moodDetailV2BottomOfficial)

        //内容容器
        moodDetailV2Container = findViewById(R.id.moodDetailV2Container)
        moodDetailV2AddIconRoot = findViewById(R.id.moodDetailV2AddIconRoot)
        moodDetailV2DescriptionRoot = findViewById(R.id.moodDetailV2DescriptionRoot)
        moodDetailV2DescriptionText = findViewById(R.id.moodDetailV2DescriptionText)
        moodDetailV2DescriptionText?.movementMethod = TouchLinkMovementMethod.getInstance()
        moodDetailV2ImgLabel = findViewById(R.id.moodDetailV2ImgLabel)
        moodDetailV2MusicNameLayoutRoot = findViewById(R.id.moodDetailV2MusicNameLayoutRoot)
        moodDetailV2MusicNameLayout = findViewById(R.id.moodDetailV2MusicNameLayout)
        moodDetailV2MusicName = findViewById(R.id.moodDetailV2MusicName)
        moodDetailV2ScoreLevelRoot = findViewById(R.id.moodDetailV2ScoreLevelRoot)
        moodDetailV2ScoreLevel = findViewById(R.id.moodDetailV2ScoreLevel)
        moodDetailV2Score = findViewById(R.id.moodDetailV2Score)
        moodDetailV2Empty1 = findViewById(R.id.moodDetailV2Empty1)
        moodDetailV2Empty2 = findViewById(R.id.moodDetailV2Empty2)


        //合唱相关
        moodDetailV2ChorusRoot = findViewById(R.id.moodDetailV2ChorusRoot)
        moodDetailV2TopChorusAvatar = findViewById(R.id.moodDetailV2TopChorusAvatar)
        moodDetailV2TopInfoChorusRoot = findViewById(R.id.moodDetailV2TopInfoChorusRoot)
        moodDetailV2JoinChorus = findViewById(R.id.moodDetailV2JoinChorus)
        moodDetailV2TopNicknameChorus = findViewById(R.id.moodDetailV2TopNicknameChorus)
        moodDetailV2TopLevelChorus = findViewById(R.id.moodDetailV2TopLevelChorus)
        moodDetailV2TopFollowChorus = findViewById(R.id.moodDetailV2TopFollowChorus)
        moodDetailV2StateFrame = findViewById(R.id.moodDetailV2StateFrame)
        moodDetailV2StateFrameRoot = findViewById(R.id.moodDetailV2StateFrameRoot)


        //合唱用户展示部分
        moodDetailV2ChorusUserRoot = findViewById(R.id.moodDetailV2ChorusUserRoot)
        moodDetailV2ChorusUserNum = findViewById(R.id.moodDetailV2ChorusUserNum)
        moodDetailV2ChorusUserRightAvatar = findViewById(R.id.moodDetailV2ChorusUserRightAvatar)


        moodDetailV2TopAnima = findViewById(R.id.moodDetailV2TopAnima)
        moodDetailV2TopChorusAnima = findViewById(R.id.moodDetailV2TopChorusAnima)

        //播放量布局
        moodDetailV2PlayCountRoot = findViewById(R.id.moodDetailV2PlayCountRoot)
        moodDetailV2PlayCount = findViewById(R.id.moodDetailV2PlayCount)
        // A non-null assertion here fails at startup if the layout lacks this id; the same holds
        // for the other !! lookups below.
        moodDetailV2PlayCount!!.typeface = mFont
        moodDetailV2PublishTime = findViewById(R.id.moodDetailV2PublishTime)
        moodDetailV2GuideState = findViewById(R.id.moodDetailV2GuideState)

        //蹦床布局
        moodDetailV2VerticalScrollRoot = findViewById(R.id.moodDetailV2VerticalScrollRoot)
        moodDetailV2VerticalScrollLayout = findViewById(R.id.moodDetailV2VerticalScrollLayout)

        //翻牌用户部分
        moodDetailV2PresentUserRoot = findViewById(R.id.moodDetailV2PresentUserRoot)
        moodDetailV2PresentUserNum = findViewById(R.id.moodDetailV2PresentUserNum)
        moodDetailV2PresentUserNumRoot = findViewById(R.id.moodDetailV2PresentUserNumRoot)
        moodDetailV2PresentUserAvatar = findViewById(R.id.moodDetailV2PresentUserAvatar)
        moodDetailV2PresentUserFraction = findViewById(R.id.moodDetailV2PresentUserFraction)
        moodDetailV2PresentUserRightIcon = findViewById(R.id.moodDetailV2PresentUserRightIcon)

        //礼物控件
        moodDetailV2GiftTrackView2 = findViewById(R.id.moodDetailV2GiftTrackView2)


        // The animation only runs if the view's background is an AnimationDrawable; any other
        // background is left as it is.
        moodDetailV2TopAnima?.apply {
            val background = this.background
            if (background is AnimationDrawable) {
                background.start()
            }
        }

        moodDetailV2TopChorusAnima?.apply {
            val background = this.background
            if (background is AnimationDrawable) {
                background.start()
            }
        }

        // The header starts transparent over the video and only darkens through the offset
        // listener. The right button is wired now but kept INVISIBLE, so it still takes up its
        // space in the layout.
        moodDetailV2TopView?.apply {
            setLayoutBackgroundColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.transparent))
            setAppTitleColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.white))
            setLeftImageResource(R.drawable.public_return_white)
            setLeftImgOnClickListener()
            setRightImageDrawable(ContextCompat.getDrawable(this@MoodDetailV2Activity, R.drawable.mood_detail_more))
            showBottomLine(false)
            rightImageView.setOnClickListener(mOnBaseClickListener)
            setRightImageVisibility(View.INVISIBLE)
        }

        moodDetailV2TopAppBar?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {

                // The listener fires repeatedly with the same offset while the bar is at rest;
                // skipping repeats avoids resetting colors and video state on every callback.
                if (mVerticalOffset == verticalOffset) return

                mVerticalOffset = verticalOffset

                // The offset is negative and grows in magnitude as the bar collapses. Once the
                // video area has scrolled up to within dp45 of its height (taken as the screen
                // width), the video counts as hidden and the toolbar stays visible on a solid
                // black background. For example, with mScreenWidth 1080 and dp45 135, this happens
                // from abs(offset) 945 on.
                if (abs(verticalOffset) >= mScreenWidth - dp45) {
                    videoIsShow = false
                    moodDetailV2Toolbar?.visibility = View.VISIBLE
                    moodDetailV2TopView?.setLayoutBackgroundColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black))
                } else {
                    // This flag is read by hideView below, so the toolbar is hidden only while the
                    // video is on screen.
                    videoIsShow = true
                    moodDetailV2MoodVideoView?.showVideoState()
                    // The background fades in with the scroll distance as a fraction of the screen
                    // width. With mScreenWidth 1080 and offset -540, alpha is 0.5; it stays below
                    // 1 in this branch because abs(offset) is less than mScreenWidth - dp45.
                    val alpha = abs(verticalOffset * 1.0f) / mScreenWidth
                    moodDetailV2TopView?.run {
                        setLayoutBackgroundColor(CommonUtils.changeAlpha(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black), alpha))
                    }

                }


            }

        })

        moodDetailV2Back!!.setOnClickListener(mOnBaseClickListener)
        moodDetailV2ErrorView!!.setOnClickListener(mOnBaseClickListener)
        //点击文字跳转
        moodDetailV2GuideState!!.setOnClickListener(mOnBaseClickListener)

        moodDetailV2ScoreLevelRoot!!.setOnClickListener(mOnBaseClickListener)

        // Only insertions are animated. Zero durations for remove, move and change, plus turning
        // off change animations, make comment updates redraw in place without flicker or
        // cross-fades.
        val animator = DefaultItemAnimator().apply {
            addDuration = 500
            removeDuration = 0
            moveDuration = 0
            changeDuration = 0
            supportsChangeAnimations = false
        }

        moodDetailV2Recyclerview?.run {

            itemAnimator = animator as RecyclerView.ItemAnimator?
            layoutManager = mLinearLayoutManager
            adapter = mAdapter

        }


        // Only paging is handled. lastCommentTime from the adapter marks where the next page of
        // comments starts, and pull-to-refresh does nothing.
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onLoadMore() {
                mPresenter.onMoodCommentList(mAdapter.lastCommentTime)

            }

            override fun onRefresh() {

            }

        })


        moodDetailV2NetError?.run {

            this.setRootBackgroundColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black))

            // Retry shows the loading state first and then reloads both the detail and the comment
            // list; a cursor of 0 asks for the comments from the start.
            this.setContentViewOnClickListener(object : (() -> Unit) {
                override fun invoke() {
                    showLoadingUI()
                    mPresenter.moodDetail()
                    mPresenter.onMoodCommentList(0)
                }
            })
        }


        moodDetailV2LikeAnim?.run {

            // The like animation reads its Lottie JSON and its image folder from assets, so both
            // paths must point at the same animation folder.
            setAnimation("anim/-8/data.json")
            setImageAssetsFolder("anim/-8/images/")

        }


        moodDetailV2MoodVideoView?.run {

            // This block calls through the nullable field rather than the run receiver, so every
            // call is skipped if the field is null.
            moodDetailV2MoodVideoView?.setCoverRound(false) //设置加载封面后的圆角显示
            moodDetailV2MoodVideoView?.setMoodVideoViewDoubleClickCallback(videoViewDoubleClickCallback) //设置双击动画回调
            moodDetailV2MoodVideoView?.setMoodVideoViewToastCallback(moodVideoViewToastCallback)

            moodDetailV2MoodVideoView?.setMoodVideoActionCallback(actionCallback)
            moodDetailV2MoodVideoView?.setProgressColor(R.color.yc_black_20,R.color.white,R.color.yc_black_20,R.color.transparent)
            moodDetailV2MoodVideoView?.showPlayBtnAtIDLEStatus(true)
            // The toolbar shows whenever the video controls appear; when they hide, it depends on
            // videoIsShow.
            moodDetailV2MoodVideoView?.setOnControlViewChangerListener(object : MoodVideoDetailView.OnControlViewChangerListener {
                override fun showView() {
                    moodDetailV2Toolbar?.visibility = View.VISIBLE
                }

                override fun hideView() {
                    // With the video scrolled away the toolbar is the only header left, so it is
                    // kept visible even when the video controls hide.
                    if (videoIsShow) {
                        moodDetailV2Toolbar?.visibility = View.GONE
                    } else {
                        moodDetailV2Toolbar?.visibility = View.VISIBLE
                    }
                }

            })

            moodDetailV2MoodVideoView?.setSkipState(true)

            // Tapping collect in the video view goes straight to the presenter; no state changes
            // here.
            moodDetailV2MoodVideoView?.setOnCollectListener(object : MoodVideoDetailView.OnCollectListener {
                override fun clickCollect() {
                    //收藏按钮
                    mPresenter.moodCollectState()
                }
            })

        }

    }

}
