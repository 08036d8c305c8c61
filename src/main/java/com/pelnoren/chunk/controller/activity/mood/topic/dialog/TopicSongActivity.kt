/*
 * Shows a topic's beats or scenarios as a bottom sheet that slides up over a dimmed backdrop and
 * slides away before the activity closes. A presenter drives it through the IView callbacks:
 * showTopicType sets the list kind, and showLoadingUI, onRequestTopicsSuccess,
 * onRequestTopicsFailed and showNetErrorUI move the state layout between its numbered states. Item
 * taps are handed back to the presenter. The type field is read by both setup and result handling,
 * so it must hold TYPE_BEATS or TYPE_SCENARIOS when initViews runs, or setup throws. Back presses
 * and backdrop taps both leave through one guarded exit animation.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.mood.page.say.MoodSayActivity
import com.pelnoren.chunk.controller.adapter.mood.topic.TopicBeatsAdapter
import com.pelnoren.chunk.controller.adapter.mood.topic.TopicScenariosAdapter
import com.pelnoren.chunk.model.home.mood.MoodTopicListEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.party.R

class TopicSongActivity : BaseMVPFrameActivity<TopicSongPresenter, TopicSongModel>(), TopicSongConsole.IView {
    private var tvTitle: BaseTextView? = null
    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var accompanyRecycler: RecyclerView? = null
    private var accompanyStateLayout: StateFrameLayout? = null
    private var searchLayout: View? = null
    /**
     * Both adapters are created lazily, so only the one matching type is built, when initRecycler
     * attaches it.
     */
    private val mBeatsAdapter by lazy {
        TopicBeatsAdapter()
    }
    private val mScenariosAdapter by lazy {
        TopicScenariosAdapter()
    }
    /**
     * Defaults to TYPE_BEATS; showTopicType overwrites it, and initViews and
     * onRequestTopicsSuccess both branch on it.
     */
    private var type: Int = 1
    /**
     * Set once the exit animation starts, so later back presses neither start a second animation
     * nor call finish again.
     */
    private var isFinishingWithAnimator: Boolean = false
    /**
     * Full-screen backdrop: it gets the dim color when the enter animation starts, fades out on
     * exit, and closes the screen when clicked.
     */
    var rootView: View? = null
    /**
     * The sliding sheet; the enter and exit animations move it by its own measured height.
     */
    var viewLayout: View? = null

    /**
     * Views must be found before the enter animation and the type branches use them. The recycler
     * is set up last, so it gets the adapter for the type handled here.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.layout_topic_song_list)
        super.setDefaultTransitionAnim(false)
        initFindView()
        startEnterAnimation()
        when (type) {
            TYPE_BEATS -> {
                tvTitle?.setText(R.string.topic_song_beat)
                searchLayout?.visibility = View.VISIBLE
                accompanyStateLayout?.setEmptyRes(R.layout.item_state_empty_topic_accompany_beat)
            }
            TYPE_SCENARIOS -> {
                tvTitle?.setText(R.string.topic_song_scenarios)
                searchLayout?.visibility = View.GONE
                accompanyStateLayout?.setEmptyRes(R.layout.item_state_empty_topic_accompany_scenario)
            }
            else -> {
                // Any type other than 1 or 2 stops setup here, before initRecycler runs.
                throw IllegalStateException("数据类型错误")
            }
        }
        initRecycler()
    }

    /**
     * Only scenario lists get a tappable tvMore inside the empty view. It is wired again each time
     * an empty scenario result arrives, replacing the earlier listener.
     */
    private fun initEmptyView() {
        if (type == TYPE_SCENARIOS) {
            accompanyStateLayout?.emptyView?.findViewById<BaseTextView>(R.id.tvMore)?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    openMoodSayActivity()
                }
            })
        }
    }

    /**
     * Shared by the empty view's tvMore and the scenario footer. While the app status config
     * reports a current room type, a non-cancelable hint is shown instead. With no config or no
     * room type, MoodSayActivity starts directly.
     */
    private fun openMoodSayActivity(){
        if (BaseApplication.getAppStatusConfig()?.currentRoomType != null) {
            DialogHint.make(DialogConfig.Type.UnCancelable, this, R.string.mood_scenario_exit_room_hint, R.string.mood_plaza_more_option_delete_positive, null).show();
        } else {
            startActivity(Intent(this,MoodSayActivity::class.java))
        }
    }

    /**
     * Binds every view field and routes retry and search taps to the presenter; the search row is
     * made visible only for beats in initViews.
     */
    private fun initFindView() {
        tvTitle = findViewById<BaseTextView>(R.id.tvTitle)
        swipeRefreshSmartMoreLayout = findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshSmartMoreLayout)
        accompanyRecycler = findViewById(R.id.accompanyRecycler)
        accompanyStateLayout = findViewById(R.id.accompanyStateLayout)
        searchLayout = findViewById(R.id.top_search_layout)
        rootView = findViewById(R.id.rootView)
        viewLayout = findViewById(R.id.viewLayout)

        accompanyStateLayout?.resetOnRetryListener {
            mPresenter.retry()
        }
        searchLayout?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.onSearchAccompany()
            }
        })
        // Backdrop taps go through onBackPressed, so they share the exit guard.
        rootView?.setOnClickListener(object :OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun initData() {
    }

    /**
     * Builds a vertical list whose adapter and click routing follow type. Beat taps go to
     * openRecordActivity, scenario taps go to openSayRecordActivity, and the scenario footer opens
     * the MoodSay flow.
     */
    private fun initRecycler() {
        accompanyRecycler?.let {
            it.layoutManager = LinearLayoutManager(this)
            when (type) {
                TYPE_BEATS -> {
                    it.adapter = mBeatsAdapter
                    mBeatsAdapter.setOnItemClickListener { data ->
                        mPresenter.openRecordActivity(data)
                    }
                }
                TYPE_SCENARIOS -> {
                    it.adapter = mScenariosAdapter
                    mScenariosAdapter.setOnItemClickListener(object : TopicScenariosAdapter.OnItemClickListener {
                        override fun onItemClick(data: MoodScriptDetailEntity) {
                            mPresenter.openSayRecordActivity(data)
                        }

                        override fun onFooterClick() {
                            openMoodSayActivity()
                        }
                    })
                }
            }
        }
    }

    /**
     * Synchronized together with the flag check in finishWithAnimator, so the back key and
     * backdrop taps start at most one exit animation. The activity closes only after that
     * animation ends.
     */
    @Synchronized
    override fun onBackPressed() {
        finishWithAnimator()
    }

    /**
     * Only stores the type. Title, search row, empty layout and adapter are picked in initViews,
     * so a later call only changes which list onRequestTopicsSuccess reads.
     */
    override fun showTopicType(type: Int) {
        this.type = type
    }

    override fun providePresenter(): TopicSongPresenter {
        return TopicSongPresenter()
    }

    override fun provideModel(): TopicSongModel {
        return TopicSongModel()
    }

    /**
     * Stops the refresh and sets state 3, then drops to state 4 when the list for the current type
     * is null or empty. Null data leaves state 3 and the adapter unchanged. Example: type 2 with
     * an empty scenarios list ends in state 4 with tvMore wired.
     */
    override fun onRequestTopicsSuccess(data: MoodTopicListEntity?) {
        swipeRefreshSmartMoreLayout?.loadFinish()
        accompanyStateLayout?.setState(3)
        data?.let {
            when (type) {
                TYPE_BEATS -> {
                    if (it.beats?.isNotEmpty() == true) {
                        mBeatsAdapter.setData(it.beats)
                    } else {
                        accompanyStateLayout?.setState(4)
                    }
                }
                TYPE_SCENARIOS -> {
                    if(it.scenarios?.isNotEmpty() == true){
                        mScenariosAdapter.setData(it.scenarios)
                    }else {
                        accompanyStateLayout?.setState(4)
                        initEmptyView()
                    }
                }
            }
        }
    }

    /**
     * Handled the same way as showNetErrorUI: the refresh stops and the layout goes to state 2.
     * The error code and message are not shown.
     */
    override fun onRequestTopicsFailed(errno: Int, errMsg: String?) {
        swipeRefreshSmartMoreLayout?.loadFinish()
        accompanyStateLayout?.setState(2)
    }

    /**
     * Starts the refresh spinner and sets state 1 until a success or failure callback calls
     * loadFinish.
     */
    override fun showLoadingUI() {
        swipeRefreshSmartMoreLayout?.setRefreshing(true)
        accompanyStateLayout?.setState(1)
    }

    override fun showNetErrorUI() {
        swipeRefreshSmartMoreLayout?.loadFinish()
        accompanyStateLayout?.setState(2)
    }

    companion object {
        const val TYPE_BEATS = 1
        const val TYPE_SCENARIOS = 2
        private const val ENTER_ANIMATOR_DURATION = 350L

        /**
         * Launch entry point: puts topicId, topicTitle and the type (under the key topicType) into
         * the intent and starts the activity from the given context.
         */
        fun startTopicSongDialog(context: Context, topicId: String, type: Int, topicTitle: String) {
            val intent = Intent(context, TopicSongActivity::class.java)
            intent.putExtra("topicId", topicId)
            intent.putExtra("topicTitle", topicTitle)
            intent.putExtra("topicType", type)
            context.startActivity(intent)
        }
    }

    /**
     * Posted to viewLayout so that its height has been measured; read before layout it can be 0,
     * and then the sheet would not move. Example: a 600 px sheet goes from translationY 600 to 0,
     * speeding up over 350 ms. When it starts, the sheet becomes visible and the backdrop gets the
     * yc_black_60 color.
     */
    private fun startEnterAnimation() {
        if (viewLayout != null && rootView != null) {
            viewLayout!!.post {
                val defaultBackgroundColor = ContextCompat.getColor(this, R.color.yc_black_60)
                val animatorSet = AnimatorSet()
                val animator = ObjectAnimator.ofFloat(viewLayout,"translationY",viewLayout!!.height.toFloat(),0f)
                animatorSet.duration = ENTER_ANIMATOR_DURATION
                animatorSet.play(animator)
                animatorSet.setInterpolator(AccelerateInterpolator())
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        if (viewLayout != null) {
                            viewLayout!!.visibility = View.VISIBLE
                        }
                        if (rootView != null) {
                            rootView!!.setBackgroundColor(defaultBackgroundColor)
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The listener removes itself when done; the set is a local that nothing
                        // starts again.
                        animation.removeListener(this)
                    }
                })
                animatorSet.start()
            }
        }
    }

    /**
     * Returns early if the activity is already finishing or an exit is running. Otherwise, over
     * 350 ms, it fades the backdrop to transparent while sliding the sheet down by its height, and
     * it calls finish only when the set ends.
     */
    private fun finishWithAnimator() {
        if (isFinishing || isFinishingWithAnimator) return
        isFinishingWithAnimator = true
        val animator = ObjectAnimator.ofFloat(rootView,"alpha",1f,0f)
        val animator2 = ObjectAnimator.ofFloat(viewLayout,"translationY",0f,viewLayout!!.height.toFloat())
        val animatorSet = AnimatorSet()
        animatorSet.duration = 350L
        animatorSet.play(animator).with(animator2)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                finish()
            }
        })
        animatorSet.start()
    }
}
