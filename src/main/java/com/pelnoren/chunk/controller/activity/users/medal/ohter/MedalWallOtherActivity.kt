/*
 * Shows another user's medal wall: a collapsing header with that user's avatar and nickname, a
 * three-column medal grid, a chat-area badge and a horizontal list of profile-page items.
 * initViews inflates the layout, wires the header fade, the shared click listener and both
 * adapters, then hides the content, shows the refresh spinner and asks the presenter for the wall.
 * The presenter answers through one of three callbacks: success, failure or limits failure. Each
 * callback sets the state of the no-data frame, toggles the content root and stops the spinner.
 * openActivity passes the user to show under the "user_info" extra.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.medal.adapter.MedalWallInformationAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.ohter.adapter.MedalWallOtherAdapter
import com.pelnoren.chunk.controller.activity.users.medal.ohter.entity.MedalWallOtherEntity
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import kotlin.math.max
import kotlin.math.min

/**
 * 他人勋章墙
 */
class MedalWallOtherActivity :
    BaseMVPFrameActivity<MedalWallOtherContract.IPresenter, MedalWallOtherContract.IModel>(),
    MedalWallOtherContract.IView {
    /**
     * The last app bar offset seen, so the fade is only recomputed when the offset really changes.
     * It starts at 0, the offset of a fully expanded bar.
     */
    private var preOffset = 0
    private val medalWallOtherActivity_nestedStateFrameLayout by lazy {
        findViewById<NestedStateFrameLayout>(
            R.id.medalWallOtherActivity_nestedStateFrameLayout
        )
    }

    /**
     * Assigned in initViews. The span lookup reads it null-safely, so a missing adapter yields
     * span 0 instead of a crash.
     */
    private var medalWallOtherAdapter: MedalWallOtherAdapter? = null
    /**
     * Like the other lazy views, this is resolved on first access and the result is cached even
     * when it is null. It must not be touched before setContentView runs in initViews.
     */
    private val medalWallOtherActivity_constraintLayout by lazy {
        findViewById<View>(
            R.id.medalWallOtherActivity_constraintLayout
        )
    }
    private val medalWallOtherActivity_titleView by lazy { findViewById<BaseTextView>(R.id.medalWallOtherActivity_titleView) }

    private val medalWallOtherActivity_informationTips by lazy { findViewById<BaseTextView>(R.id.medalWallOtherActivity_informationTips) }
    private val medalWallOtherActivity_chatWallTips by lazy { findViewById<BaseTextView>(R.id.medalWallOtherActivity_chatWallTips) }
    private val medalWallOtherActivity_count by lazy { findViewById<ColorfulTextView>(R.id.medalWallOtherActivity_count) }
    private val medalWallOtherActivity_userHead by lazy {
        findViewById<ImageView>(
            R.id.medalWallOtherActivity_userHead
        )
    }

    private val medalWallOtherActivity_bg by lazy { findViewById<ImageView>(R.id.medalWallOtherActivity_bg) }
    private val medalWallOtherActivity_chat by lazy { findViewById<MedalWallView>(R.id.medalWallOtherActivity_chat) }

    /**
     * These views are looked up once in initViews. They stay null if the layout lacks the id,
     * which is why every later use goes through ?.
     */
    private var medalWallOtherActivity_nestedStateFrameLayoutRoot: ConstraintLayout? = null
    private var medalWallOtherActivity_nestedStateFrameLayoutNoData: NestedStateFrameLayout? = null

    private var medalWallOtherActivity_nicknameView: NicknameView? = null
    private var medalWallOtherActivity_informationList: RecyclerView? = null
    private var medalWallOtherActivity_swipeRefresh: SwipeRefreshSmartMoreLayout? = null

    companion object {
        /**
         * 打开其他人勋章墙页面
         *
         * @param context [Context]
         * @param user    [BaseUserEntity]
         */
        fun openActivity(context: Context?, user: BaseUserEntity?) {
            // Does nothing when the context is null. A null user is still put into the intent as a
            // null extra.
            context?.run {
                val intent = Intent(this, MedalWallOtherActivity::class.java)
                intent.putExtra("user_info", user as Parcelable?)
                startActivity(intent)
            }
        }
    }

    /**
     * One listener serves the back button, the own-wall button, the avatar and the item roots of
     * both adapters, and it dispatches on the clicked view's id. Views with any other id are
     * ignored.
     */
    private val mClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.medalWallOtherActivity_back -> finish()
                R.id.medalWallOtherActivity_showMeWall -> {
                    //展示自己的勋章墙
                    mPresenter.onClickedOpenMedalWallActivity()
                }
                // The user panel opens only if the presenter currently holds a user entity;
                // otherwise the click does nothing.
                R.id.medalWallOtherActivity_userHead -> {
                    val userEntity = mPresenter.getUserEntity()
                    userEntity?.run {
                        UserPanelDialog.show(
                            this@MedalWallOtherActivity,
                            "medal",
                            userId,
                            this,
                            false,
                            null
                        )
                    }
                }
                // A medal cell carries its entity in the view tag. Only a MedalWallsEntity tag
                // opens the show page, together with the presenter's user.
                R.id.medalWallOtherAdapter_root -> {
                    val context = v.context
                    val tag = v.tag
                    if (tag is MedalWallsEntity) {
                        MedalWallShowActivity.openActivity(tag as SimpleMedalWallEntity, true, mPresenter.getUserEntity(), context)
                    }
                }
            }
        }
    }

    /**
     * This is created during construction and receives mClickListener. That works because property
     * initializers run top to bottom and the listener is declared above; moving this line higher
     * would pass an uninitialized listener.
     */
    private val medalWallInformationAdapter = MedalWallInformationAdapter(mClickListener)

    /**
     * setContentView has to come before any findViewById or lazy view access here, because the
     * lazy properties would otherwise cache null for good.
     */
    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.meadl_wall_other_layout)
        findViewById<View>(R.id.medalWallOtherActivity_topRoot)?.run {
            supportTitleView(this, true)
        }
        findViewById<AppBarLayout>(R.id.medalWallOtherActivity_appbar)?.run {
            addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                if (preOffset != verticalOffset) {
                    preOffset = verticalOffset
                    // The collapse ratio is the scrolled distance over the bar height, clamped to
                    // 0..1. For example, with height 600 and offset -150 the ratio is 0.25: the
                    // header and background alpha become 0.5 and the title alpha 0.5. At offset
                    // -300 or beyond, the header is fully transparent and the title fully opaque,
                    // so the fade finishes at half collapse.
                    val realRatio = -verticalOffset * 1.0f / height
                    val ratio = max(0f, min(1f, realRatio))
                    medalWallOtherActivity_constraintLayout?.alpha =
                        max(0f, 1f - ratio * 2)//这里是透明
                    medalWallOtherActivity_titleView?.alpha = max(0f, ratio * 2)//这里是非透明
                    medalWallOtherActivity_bg?.alpha = max(0f, 1f - ratio * 2)
                }
            })
        }
        findViewById<View>(R.id.medalWallOtherActivity_back)?.run {
            setOnClickListener(mClickListener)
        }
        // The medal grid frame starts in state 1. Its retry click only resets the state to 1 and
        // sends no request of its own. Its state changes again in onReceivedOtherWallSucceed.
        medalWallOtherActivity_nestedStateFrameLayout?.run {
            setState(1)
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    this@run.setState(1)
                }
            })
        }
        //adapter
        medalWallOtherAdapter = MedalWallOtherAdapter(mClickListener)
        findViewById<RecyclerView>(R.id.medalWallOtherActivity_viewPager2)?.run {
            adapter = medalWallOtherAdapter
            // Three columns. Each position's span comes from the adapter, so some items can occupy
            // more than one column.
            val gridLayoutManager = GridLayoutManager(this.context, 3, RecyclerView.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return medalWallOtherAdapter?.getSpanSize(position) ?: 0
                }
            }
            layoutManager = gridLayoutManager
        }
        findViewById<View>(R.id.medalWallOtherActivity_showMeWall)?.run {
            setOnClickListener(mClickListener)
        }
        medalWallOtherActivity_nestedStateFrameLayoutRoot =
            findViewById(R.id.medalWallOtherActivity_nestedStateFrameLayoutRoot)
        medalWallOtherActivity_swipeRefresh =
            findViewById(R.id.medalWallOtherActivity_swipeRefresh)

        // The first request is made inside this apply, so it is only sent when the no-data frame
        // exists. The content root is hidden and the spinner is started before the request, so
        // nothing shows until a callback answers. The retry click repeats that same hide, spin and
        // request sequence.
        medalWallOtherActivity_nestedStateFrameLayoutNoData =
            findViewById<NestedStateFrameLayout>(R.id.medalWallOtherActivity_nestedStateFrameLayoutNoData)
                ?.apply {
                    medalWallOtherActivity_nestedStateFrameLayoutRoot?.visibility = View.GONE
                    medalWallOtherActivity_swipeRefresh?.isRefreshing = true
                    setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                        override fun onClicked() {
                            medalWallOtherActivity_nestedStateFrameLayoutRoot?.visibility =
                                View.GONE
                            medalWallOtherActivity_swipeRefresh?.isRefreshing = true
                            setState(1)
                            mPresenter.onRequestOtherWall()
                        }
                    })
                    mPresenter.onRequestOtherWall()
                    setState(1)
                }

        // Nickname, title and avatar are filled from the presenter's user entity at startup, not
        // from the wall response. If there is no entity, they stay empty and the avatar gets no
        // click listener.
        medalWallOtherActivity_nicknameView =
            findViewById<NicknameView>(R.id.medalWallOtherActivity_nicknameView)?.apply {
                mPresenter.getUserEntity()?.run {
                    setNickname(this)
                    medalWallOtherActivity_titleView?.text = nickname
                    medalWallOtherActivity_userHead?.run {
                        // Loads the portrait circle-cropped, with the default head drawable as the
                        // placeholder.
                        ImageLoader.ins().displayImage(
                            portrait,
                            this,
                            LoadImageUtils.getBuilder(R.drawable.public_default_head)
                                .displayer(CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false)
                                .build()
                        )
                        setOnClickListener(mClickListener)
                    }
                }
            }
        medalWallOtherActivity_informationList =
            findViewById<RecyclerView>(R.id.medalWallOtherActivity_informationList)?.apply {
                adapter = medalWallInformationAdapter
                // The profile-page items scroll horizontally in a single row.
                layoutManager =
                    LinearLayoutManager(this.context).also {
                        it.orientation = LinearLayoutManager.HORIZONTAL
                    }
            }
    }

    /**
     * Left empty: the data request is already sent from initViews.
     */
    override fun initData() {
    }

    override fun providePresenter(): MedalWallOtherContract.IPresenter {
        return MedalWallOtherPresenter()
    }

    override fun provideModel(): MedalWallOtherContract.IModel {
        return MedalWallOtherModel()
    }

    /**
     * Request failure puts the no-data frame in state 2, keeps the content hidden and stops the
     * spinner.
     */
    override fun onReceivedOtherWallFailed() {
        medalWallOtherActivity_nestedStateFrameLayoutNoData?.setState(
            2
        )
        medalWallOtherActivity_nestedStateFrameLayoutRoot?.visibility = View.GONE
        medalWallOtherActivity_swipeRefresh?.isRefreshing = false
    }

    /**
     * Limits failure has the same effect, except that the no-data frame goes to state 4. These
     * state numbers are specific to this frame and are not shared with the grid frame.
     */
    override fun onReceivedOtherWallLimitsFailed() {
        medalWallOtherActivity_nestedStateFrameLayoutNoData?.setState(
            4
        )
        medalWallOtherActivity_nestedStateFrameLayoutRoot?.visibility = View.GONE
        medalWallOtherActivity_swipeRefresh?.isRefreshing = false
    }

    /**
     * On success the no-data frame goes to state 3, the content root is shown, and then each
     * section is filled on its own.
     */
    override fun onReceivedOtherWallSucceed(entity: MedalWallOtherEntity) {
        medalWallOtherActivity_nestedStateFrameLayoutNoData?.setState(
            3
        )
        medalWallOtherActivity_nestedStateFrameLayoutRoot?.visibility = View.VISIBLE
        val medals = entity.medals
        // A null or empty medal list puts the grid frame in state 4 and leaves the adapter
        // unbound. Otherwise the grid frame goes to state 3 and the adapter receives the list.
        if (medals.isNullOrEmpty()) {
            //没有一个勋章
            medalWallOtherActivity_nestedStateFrameLayout?.setState(4)
        } else {
            medalWallOtherActivity_nestedStateFrameLayout?.setState(3)
            medalWallOtherAdapter?.onBind(medals)
        }
        //获取等级成就数量
        medalWallOtherActivity_count?.text = entity.acquiredTotal.toString()

        //包间标签
        medalWallOtherActivity_chat?.run {
            // Only the first chat-area entry is displayed. A null or empty list hides the badge
            // and shows the tips text in its place.
            val chatArea = entity.chatArea
            if (chatArea.isNullOrEmpty()) {
                //还未获得穿戴任何信息 采用的是默认的标签
                visibility = View.GONE
                medalWallOtherActivity_chatWallTips?.visibility = View.VISIBLE
            } else {
                visibility = View.VISIBLE
                setLevel(chatArea[0])
                medalWallOtherActivity_chatWallTips?.visibility = View.GONE
            }
        }

        //信息
        val profilePage = entity.profilePage
        // A null or empty profile page hides the horizontal list and shows its tips text.
        // Otherwise the list gets the data and the tips text is hidden.
        if (profilePage.isNullOrEmpty()) {
            medalWallOtherActivity_informationList?.visibility = View.GONE
            medalWallOtherActivity_informationTips?.visibility = View.VISIBLE
        } else {
            medalWallInformationAdapter.setData(profilePage)
            medalWallOtherActivity_informationTips?.visibility = View.GONE
            medalWallOtherActivity_informationList?.visibility = View.VISIBLE
        }
        // The spinner is stopped last, after all sections are updated, just as it is in both
        // failure callbacks.
        medalWallOtherActivity_swipeRefresh?.isRefreshing = false
    }
}
