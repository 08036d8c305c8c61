/*
 * Shows the current user's guess-song record: a header with stats and an avatar inside an app bar,
 * above a paged list of past games. Requests go from the fragment to the presenter and model, and
 * results return through onReceivedUserAchievementsSuccess or onReceivedUserAchievementsFailed. A
 * startTime of 0 reloads from the start; this happens on a retry click, on onRefresh and on the
 * parent's request_record result. A positive startTime comes from the adapter's load-more callback
 * and appends a page. The success flag records whether the header is currently shown.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guesssong.record

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ChildCoordinatorLayout
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.GuessSongHomeActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result.GuessSongResultActivity
import com.pelnoren.chunk.controller.adapter.guess.GuessSongRecordAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.GuessSongRecordEntity
import com.pelnoren.chunk.model.guess.GuessSongRecordInfo
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class GuessSongRecordFragment : BaseMVPFrameFragment2<GuessSongRecordContract.IPresenter, GuessSongRecordContract.IModel>(), GuessSongRecordContract.IView {

    /**
     * Set by the first successful response, which shows and expands the app bar. A failure that
     * finds the list empty clears it, so the next success shows the header again.
     */
    private var success: Boolean = false

    private var mRankingCoordinator: ChildCoordinatorLayout? = null
    private var rankingAppBar: AppBarLayout? = null
    private var mvpNum: BaseTextView? = null
    private var playNum: BaseTextView? = null
    private var winRate: BaseTextView? = null
    private var correctNumText: BaseTextView? = null
    private var correctNum: BaseTextView? = null
    private var userName: NicknameView? = null
    private var userLevelView: UserLevelView? = null
    private var userPendant: PendantAvatarView? = null

    private var playNumText: BaseTextView? = null

    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    private var stateFrameLayout: NestedStateFrameLayout? = null

    private var rankingRecycleView: RecyclerView? = null
    //战绩记录adapter
    private val adapter: GuessSongRecordAdapter = run {
        val adapter = GuessSongRecordAdapter(object : GuessSongRecordAdapter.IRecordClickListener {
            override fun onRecordClick(recordInfo: GuessSongRecordInfo) {
                activity?.let {
                    startActivity(Intent(it, GuessSongResultActivity::class.java).apply {
                        putExtra("play_id", recordInfo.playId)
                        putExtra("guess_song_is_auto_start", false)
                        putExtra("from_record_list", true)
                    })
                }
            }
        })
        adapter.setLoadMoreCallback {
            mPresenter.onRequestUserAchievements(adapter.getLastRecordTime())
        }
        adapter
    }

    override fun providePresenter(): GuessSongRecordContract.IPresenter {
        return GuessSongRecordPresenter()
    }

    override fun provideModel(): GuessSongRecordContract.IModel {
        return GuessSongRecordModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_guess_song_record
    }

    override fun onInitViews(view: View) {
        val titleView = view.findViewById<TopView>(R.id.titleView)
        // When hosted by GuessSongHomeActivity, the title gets the filled back icon and a top
        // margin of status bar height plus dip2px(10f). For example, a 75px status bar and a 30px
        // result give 105. Otherwise it gets the other icon and the status bar height alone.
        titleView.run {
            initCommonTop(R.string.guess_song_my_achievements)
            showBottomLine(false)
            setLayoutBackgroundColor(ContextCompat.getColor(view.context, R.color.transparent))
            setLeftImageResource(if (this@GuessSongRecordFragment.context is GuessSongHomeActivity) R.drawable.public_icn_back_filling_white_64 else R.drawable.public_icn_return_white_48)
            setAppTitleColor(ContextCompat.getColor(view.context, R.color.white))
            (layoutParams as ConstraintLayout.LayoutParams).setMargins(
                0,
                getStatusBarHeight() + if (this@GuessSongRecordFragment.context is GuessSongHomeActivity) DipPxConversion.dip2px(10f) else 0,
                0,
                0
            )
        }

        // onRefresh reloads from startTime 0. onLoadMore stays empty because paging runs through
        // the adapter's load-more callback.
        swipeRefreshLayout = view.findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshLayout)?.apply {
            setCanRefresh(false)
            setOnRefreshListener(object :SwipeRefreshSmartMoreLayout.OnRefreshListener{
                override fun onRefresh() {
                    mPresenter.onRequestUserAchievements(0)
                }

                override fun onLoadMore() { }

            })
        }

        correctNum = view.findViewById(R.id.correctNum)

        correctNumText = view.findViewById(R.id.correctNumText)


        playNumText= view.findViewById(R.id.playNumText)

        mRankingCoordinator = view.findViewById(R.id.mRankingCoordinator)

        rankingAppBar = view.findViewById(R.id.mRankingAppBar)

        winRate = view.findViewById(R.id.winRate)

        playNum = view.findViewById(R.id.playNum)

        mvpNum = view.findViewById(R.id.mvpNum)

        userLevelView = view.findViewById(R.id.userLevelView)

        userName = view.findViewById(R.id.userName)

        userPendant = view.findViewById(R.id.userPendant)

        rankingRecycleView = view.findViewById<RecyclerView>(R.id.rankingRecycleView)?.apply {
            layoutManager = LinearLayoutManager(this@GuessSongRecordFragment.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = this@GuessSongRecordFragment.adapter
        }

        // A failed-page click sets state 1 and reloads from startTime 0. The layout also starts in
        // state 1.
        stateFrameLayout = view.findViewById<NestedStateFrameLayout?>(R.id.stateFrameLayout)?.apply {
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    setState(1)
                    mPresenter.onRequestUserAchievements(0)
                }
            })
            setState(1)
        }

        // Another fragment on the parent manager can post the request_record key to reload this
        // list from the start. The listener is tied to this fragment's lifecycle.
        parentFragmentManager.setFragmentResultListener(
            "request_record",
            this,
            { requestKey, _ ->
               when (requestKey) {
                   "request_record" -> {
                       mPresenter.onRequestUserAchievements(0)
                   }
               }
            }
        )
    }

    /**
     * Only the avatar view reacts, opening the user panel for BaseUserConfig's newUserEntity().
     * The listener is attached in the success handler, so the avatar does nothing before the first
     * successful load.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v) {
                userPendant -> {
                    activity?.let {
                        val userEntity = BaseUserConfig.ins().newUserEntity()
                        UserPanelDialog.showForVoiceChatWithPart2Source(it, "voice_chat_guess_song_record",
                            userEntity.userId, userEntity, true, FollowConfig.FollowSource.GUESS_FOLLOW,
                            null, true, "songquizHome")
                    }
                }
                else -> {
                }
            }
        }
    }


    override fun onReceivedUserAchievementsSuccess(recordEntity: GuessSongRecordEntity, startTime: Long) {
        if (!success) {
            success = true
            rankingAppBar?.visibility = View.VISIBLE
            rankingAppBar?.setExpanded(true,true)
        }
        adapter.setFloorText(recordEntity.showText)
        swipeRefreshLayout?.isRefreshing = false
        // Passes true only when this page brought at least one record.
        adapter.setLoadMoreCompleted(recordEntity.recordList.size>0)
        // A positive startTime marks a further page, so its records are appended. A startTime of 0
        // replaces the list, re-expands the app bar and scrolls to the top.
        if (startTime > 0) {
            adapter.addData(recordEntity.recordList)
        } else{
            adapter.setData(recordEntity.recordList)
            rankingAppBar?.setExpanded(true)
            rankingRecycleView?.scrollToPosition(0)
        }
        // Decided on the adapter's total count, not this page's. An empty page appended to a
        // filled list still gives state 3, while an empty list gives state 4 with showText in
        // mEmptyMsg.
        if (adapter.itemCount > 0) {
            //succeed
            stateFrameLayout?.setState(3)
        } else {
            stateFrameLayout?.run {
                setState(4)
                findViewById<BaseTextView>(R.id.mEmptyMsg)?.run { text = recordEntity.showText }
            }
        }

        // Header name, level and avatar come from BaseUserConfig, not from the response, and are
        // refreshed on every success.
        BaseUserConfig.ins()?.run {
            userName?.setNickname(newUserEntity())
            userLevelView?.setUserLevel(level)
            userPendant?.setOnClickListener(clickListener)
            userPendant?.displayAvatarAndPendant(getUserPortrait(), BaseUserConfig.ins().userDressPendantUri)
        }
        
        // The font is loaded from assets on every success. If loading throws, the four numbers
        // keep their current typeface.
        try {
            val type = Typeface.createFromAsset(
                resources.assets,
                "fonts/Kelson Sans Bold.ttf"
            )
            correctNum?.typeface = type
            mvpNum?.typeface = type
            playNum?.typeface = type
            winRate?.typeface = type
        } catch (e: Exception) {
        }

        // correctNum is a string, so both "1" and "1.0" take the singular form. Any other value,
        // such as "0" or "2", uses the form for quantity 2.
        correctNumText?.let {
            if ("1" == recordEntity.correctNum || "1.0" == recordEntity.correctNum) {
                it.text = it.resources?.getQuantityString(R.plurals.guess_song_more_text_correct_num, 1, 1)
            } else {
                it.text = it.resources?.getQuantityString(R.plurals.guess_song_more_text_correct_num, 2, 2)
            }
        }
        correctNum?.text = recordEntity.correctNum

        // playNum is numeric, and only exactly 1 takes the singular form.
        if (recordEntity.playNum ==  1) {
            playNumText?.let { it.text = resources.getQuantityString(R.plurals.guess_song_more_text_play_num,1,1)  }
        }else{
            playNumText?.let { it.text = resources.getQuantityString(R.plurals.guess_song_more_text_play_num,2,2) }
        }
        mvpNum?.text = recordEntity.mvpNum.toString()
        playNum?.text = recordEntity.playNum.toString()
        winRate?.text = getString(R.string.percent,recordEntity.winRate)
    }

    /**
     * 请求失败
     */
    override fun onReceivedUserAchievementsFailed() {
        // Only a failure with an empty list hides the app bar, resets success and shows state 2.
        // Records already listed stay on screen. In both cases setLoadMoreCompleted(true) is
        // called.
        adapter?.run {
            if (itemCount == 0) {
                rankingAppBar?.visibility = View.GONE
                success = false
                rankingAppBar?.setExpanded(false)
                stateFrameLayout?.setState(2)
            }
        }
        adapter?.setLoadMoreCompleted(true)
    }
}
