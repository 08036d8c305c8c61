/*
 * Shows a two-column grid of liked guess-draw works that pages by a time offset, inside a frame
 * that switches between numbered states. The presenter loads pages, and the results come back
 * through setListData or requestLikedFailed, which choose the frame state from the adapter's total
 * row count. Tapping an item opens a detail dialog. Tapping an avatar is passed to the presenter.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.guess.GuessDrawLikedWorksEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatHistoryGuessDrawWorkEntity
import com.pelnoren.party.R

/**
 *
 * description：猜画画点赞作品列表
 */
class GuessDrawLikedWorkActivity: BaseMVPFrameActivity<GuessDrawLikedWorkContract.IPresenter, GuessDrawLikedWorkContract.IModel>(), GuessDrawLikedWorkContract.IView {

    /**
     * These views are looked up lazily, so the first access must come after setContentView in
     * initViews.
     */
    private val mTopView by lazy { findViewById<DesignV100TitleView>(R.id.top_view) }
    private val mLikedWorkStateFrameLayout by lazy { findViewById<NestedStateFrameLayout>(R.id.likedWork_stateFrameLayout) }
    private val mLikedWorkRecycler by lazy { findViewById<RecyclerView>(R.id.likedWork_recycler) }
    private val mAdapter by lazy {
        val adapter = GuessDrawLikedWorkAdapter()
        adapter.iLikedWorkListener = object : GuessDrawLikedWorkAdapter.ILikedWorkListener{
            override fun onClickWork(itemData: GuessDrawLikedWorksEntity.LikedWorksEntity) {
                // Works that have no user are skipped, so no dialog opens for them.
                val user = itemData.user ?: return
                val dialog = GuessDrawWorkDetailDialogFragment(FollowConfig.FollowSource.GUESS_DRAW_WORK)
                dialog.setDependentActivity(this@GuessDrawLikedWorkActivity)
                val entity = VoiceChatHistoryGuessDrawWorkEntity()
                // Wraps the item's user, seat, url and word in the record type that the detail
                // dialog takes; the two fields left over are passed as null.
                entity.init(user, itemData.seat, null, itemData.url, itemData.word, null)
                dialog.setRecordData(entity, 0, 8)
                DialogHint.make(dialog).show()
            }

            override fun onOpenUserInfo(user: BaseUserEntity) {
                mPresenter.onAvatarClick(user)
            }
        }
        return@lazy adapter
    }

    override fun providePresenter(): GuessDrawLikedWorkPresenter {
        return GuessDrawLikedWorkPresenter()
    }

    override fun provideModel(): GuessDrawLikedWorkModel {
        return GuessDrawLikedWorkModel()
    }

    override fun initViews() {
        setContentView(R.layout.activity_guess_draw_liked_work)
        supportStatusBar(true)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        supportTitleView(mTopView, true)
        mAdapter.apply {
            setLoadMoreEnabled(true)
            // Each load-more request passes the adapter's getCurrentLastTime() as the offset, so
            // the page that comes back goes through the append branch of setListData.
            setLoadMoreCallback {
                mPresenter.requestLikedWorks(getCurrentLastTime())
            }
        }
        mLikedWorkRecycler.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter
            addItemDecoration(getSpaceDecoration())
        }
        mLikedWorkStateFrameLayout.apply {
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                    // A retry sets state 1 and reloads from offset 0, so its result replaces the
                    // list instead of adding to it.
                    mLikedWorkStateFrameLayout.setState(1)
                    mPresenter.requestLikedWorks(0)
                }
            })
            setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
                // A click on the empty page is accepted but does nothing.
                override fun onClicked() {
                }
            })
        }
    }

    override fun initData() {
    }

    /**
     * 获取分割线
     */
    private fun getSpaceDecoration(): RecyclerView.ItemDecoration {
        return LikedWorkItemDecoration(this)
    }

    override fun setListData(list: List<GuessDrawLikedWorksEntity.LikedWorksEntity>, offsetTime: Long) {
        mAdapter.apply {
            // A positive offset appends the page and 0 replaces the list. For example, the first
            // load and a retry both pass 0 and rebuild the rows, while a load more with a later
            // time adds rows under them.
            if (offsetTime > 0) {
                addData(list)
            }else {
                setData(list)
            }
            // A non-empty page passes true and an empty page passes false to setLoadMoreCompleted.
            setLoadMoreCompleted(!list.isEmpty())
        }
        mLikedWorkStateFrameLayout.apply {
            // The state uses the total row count, not the page size. An empty page appended to 20
            // rows still sets 3; only an empty first load sets 4.
            setState(if(mAdapter.itemCount > 0) 3 else 4)
        }
    }

    override fun requestLikedFailed() {
        // State 2 is shown only when the failure leaves the list empty. Otherwise the rows stay,
        // and load more completes with true, the same as after a non-empty page.
        if (mAdapter.itemCount == 0) {
            mLikedWorkStateFrameLayout.setState(2)
        }else {
            mAdapter.setLoadMoreCompleted(true)
        }
    }

}
