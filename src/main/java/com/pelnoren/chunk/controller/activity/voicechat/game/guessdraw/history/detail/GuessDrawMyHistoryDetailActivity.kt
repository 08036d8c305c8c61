/*
 * Shows the guess-draw history detail for one play as a vertical list, with a state frame for the
 * loading, failed, empty and content states. initViews looks up the views, keeps them in nullable
 * fields and builds the adapter. The presenter then calls onReceivedDisplayLoadingInstructions and
 * starts the request. Its result comes back through onReceivedHistorySuccess or
 * onReceivedHistoryFail, which stop the spinner, pick the frame state and fill the adapter.
 * Clicking the failed page repeats the same loading-then-request sequence, so no other retry path
 * exists.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.history.GuessDrawMyHistoryDetailAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryDetailEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatHistoryGuessDrawWorkEntity
import com.pelnoren.party.R

/**
 * The presenter and model come from the two provide methods below, and the presenter reports
 * results through the IView callbacks further down.
 */
class GuessDrawMyHistoryDetailActivity : BaseMVPFrameActivity<GuessDrawMyHistoryDetailContract.IPresenter, GuessDrawMyHistoryDetailContract.IModel>(), GuessDrawMyHistoryDetailContract.IView {
    override fun providePresenter(): GuessDrawMyHistoryDetailContract.IPresenter {
        return GuessDrawMyHistoryDetailPresenter()
    }

    override fun provideModel(): GuessDrawMyHistoryDetailContract.IModel {
        return GuessDrawMyHistoryDetailModel()
    }

    /**
     * Sets the frame to state 1 and starts the spinner; both the presenter's first request and the
     * failed-page retry call this before requesting, so loadFinish in the result callbacks always
     * has a spinner to stop.
     */
    override fun onReceivedDisplayLoadingInstructions() {
        super.onReceivedDisplayLoadingInstructions()
        guessDrawMyHistoryDetailActivityNsflFrameLayout?.setState(1)
        guessDrawMyHistoryDetailActivitySrsmlRefreshMoreLayout?.setRefreshing(true)
    }

    /**
     * These are nullable because findViewById may return null, so every later use goes through a
     * safe call and silently does nothing if a view is absent.
     */
    private var guessDrawMyHistoryDetailActivityNsflFrameLayout : NestedStateFrameLayout? = null
    private var guessDrawMyHistoryDetailActivitySrsmlRefreshMoreLayout : SwipeRefreshSmartMoreLayout? = null
    private var guessDrawMyHistoryDetailActivityRvRecyclerView : RecyclerView? = null

    override fun initData() {}

    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.layout_my_guess_draw_history_detail)
        val view = findViewById<View>(R.id.guessDrawMyHistoryDetailActivity_dtv_titleView)
        supportTitleView(view, true)
        val ivBack : ImageView? = findViewById(R.id.ivBack)
        ivBack?.setOnClickListener(mClickListener)
        val refreshMoreLayout : SwipeRefreshSmartMoreLayout? = findViewById(R.id.guessDrawMyHistoryDetailActivity_srsml_refreshMoreLayout)
        // Pull-to-refresh and load-more are both off, so the spinner only turns on and off from
        // code, never from the user's swipe.
        refreshMoreLayout?.let {
            with(it) {
                setCanRefresh(false)
                setCanLoadMore(false)
            }
        }
        guessDrawMyHistoryDetailActivitySrsmlRefreshMoreLayout = refreshMoreLayout

        val frameLayout : NestedStateFrameLayout? = findViewById(R.id.guessDrawMyHistoryDetailActivity_nsfl_frameLayout)
        // Retry on the failed page: state 2 from onReceivedHistoryFail leads here, and this puts
        // the loading state back before requesting again with the same play id.
        frameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                onReceivedDisplayLoadingInstructions()
                mPresenter.requestHistoryDetailData()
            }
        })
        guessDrawMyHistoryDetailActivityNsflFrameLayout = frameLayout
        val recyclerView : RecyclerView? = findViewById(R.id.guessDrawMyHistoryDetailActivity_rv_recyclerView)
        recyclerView?.let {
            with(it){
                layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
                val adapter = GuessDrawMyHistoryDetailAdapter()
                adapter.setListener(object : GuessDrawMyHistoryDetailAdapter.IGuessDrawMyHistoryDetailAdapter {
                    // A null userId is ignored; otherwise the user panel opens with the guess-draw
                    // record source values and the DRAW_USER follow source.
                    override fun onAvatarClick(userId: Int?) {
                        if (null != userId){
                            UserPanelDialog.showWithPart2Source(this@GuessDrawMyHistoryDetailActivity, "guess_draw_record", userId, null, false, FollowConfig.FollowSource.DRAW_USER, null, "drawguessHome")
                        }
                    }

                    override fun onWorkClick(
                        roundEntity: GuessDrawHistoryDetailEntity.WorkRoundEntity?,
                        works: Array<GuessDrawHistoryDetailEntity.WorkEntity>,
                        position: Int
                    ) {
                        this@GuessDrawMyHistoryDetailActivity.apply {
                            // The dialog is only built when checkRun passes for this activity.
                            if (checkRun(this)){
                                GuessDrawWorkDetailDialogFragment(FollowConfig.FollowSource.DRAW_USER).apply {
                                    setDependentActivity(this@GuessDrawMyHistoryDetailActivity)
                                    // Takes the clicked work, copies its user, seat, role, url and
                                    // word into a new VoiceChatHistoryGuessDrawWorkEntity, and
                                    // passes that to the dialog before it is shown.
                                    val workEntity = works?.get(position)
                                    workEntity?.apply {
                                        val type = VoiceChatHistoryGuessDrawWorkEntity()
                                        type.init(user, seat, role, url, word)
                                        setRecordData(type,0,8)
                                    }
                                    // Runs after setRecordData, so the dialog already holds the
                                    // clicked work's data when it opens.
                                    DialogHint.make(this).show()
                                }
                            }
                        }
                    }
                })
                // Kept so onReceivedHistorySuccess can hand the results to the list; if the
                // RecyclerView is not found, this stays null.
                mAdapter = adapter
                guessDrawMyHistoryDetailActivityRvRecyclerView = this
                this.adapter = adapter
            }
        }
    }

    /**
     * Only the back button is handled; it closes the activity.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.ivBack -> {
                    this@GuessDrawMyHistoryDetailActivity.finish()
                }
            }
        }

    }


    /**
     * Stops the spinner in both branches. An empty array sets state 4 and leaves the adapter as it
     * was. A non-empty array sets state 3 and replaces the adapter data.
     */
    override fun onReceivedHistorySuccess(entityArray: Array<GuessDrawHistoryDetailEntity>) {
        guessDrawMyHistoryDetailActivitySrsmlRefreshMoreLayout?.loadFinish()
        if (entityArray.isEmpty()){
            guessDrawMyHistoryDetailActivityNsflFrameLayout?.setState(4)
        } else {
            guessDrawMyHistoryDetailActivityNsflFrameLayout?.setState(3)
            mAdapter?.setData(entityArray)
        }
    }

    /**
     * The error code and message are not used here; state 2 shows the failed page, whose click
     * listener above retries.
     */
    override fun onReceivedHistoryFail(errno: Int, errMsg: String?) {
        guessDrawMyHistoryDetailActivitySrsmlRefreshMoreLayout?.loadFinish()
        guessDrawMyHistoryDetailActivityNsflFrameLayout?.setState(2)
    }

    /**
     * Null until initViews runs; if it is still null, successful results change the frame state
     * but show no rows.
     */
    private var mAdapter : GuessDrawMyHistoryDetailAdapter? = null

}
