/*
 * Shows the guess-draw friend ranking list and switches a NestedStateFrameLayout between its
 * content, empty and failed pages. User actions go to the presenter: avatar taps in the adapter,
 * taps on the period header and retry on the failed page. The presenter drives the view back
 * through rankCalculation, setRankPeriod, onBindRankListData and onReceivedRankFailed. The view
 * fields stay null until onInitViews, and every use of them is a safe call. Whenever a non-content
 * page is shown, the list and bottom view are hidden with INVISIBLE, so they keep their layout
 * space.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.rank

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.guessdraw.GuessDrawFriendRankingAdapter
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.party.R

/**
 * 你画我猜好友排行榜
 */
class GuessDrawRankingFriendFragment :
    BaseMVPFrameFragment2<GuessDrawRankingFriendContract.IPresenter, GuessDrawRankingFriendContract.IModel>(),
    GuessDrawRankingFriendContract.IView {
    private var mRvRankContent: RecyclerView? = null
    private var mRankingBottomView: View? = null
    private var mFlHeadTimeRoot: FrameLayout? = null
    private var mTvHeadTime: BaseTextView? = null
    /**
     * Its state is set to the numbers 1 to 4 in this file; onReceivedRankFailed only reacts while
     * it is in state 1, which the retry click sets.
     */
    private var mRankingFriendStateFrameLayout: NestedStateFrameLayout? = null

    /**
     * Created on first use in onInitViews; avatar clicks are forwarded to the presenter with the
     * tapped user.
     */
    private val mAdapter by lazy {
        val guessDrawFriendRankingAdapter = GuessDrawFriendRankingAdapter()
        guessDrawFriendRankingAdapter.setOnAvatarClickListener { user ->
            mPresenter.onAvatarClick(user)
        }
        guessDrawFriendRankingAdapter
    }

    /**
     * Top offset given to every ranking row by the item decoration built in onBindRankListData.
     */
    private val space20 by lazy {
        resources.getDimensionPixelOffset(R.dimen.design_space_20)
    }

    /**
     * Bottom offset of the last row when isShowBottom is false.
     */
    private val space32 by lazy {
        resources.getDimensionPixelOffset(R.dimen.design_space_32)
    }

    /**
     * Bottom offset of the last row when isShowBottom is true: 70dp converted to pixels plus
     * space32. At density 2 that is 140px + space32, leaving extra room beneath the last row.
     */
    private val mLastBottomSpace by lazy {
        DipPxConversion.dip2px(70f) + space32
    }

    override fun providePresenter(): GuessDrawRankingFriendPresenter {
        return GuessDrawRankingFriendPresenter()
    }

    /**
     * Uses the empty page with the calculating message and no icon, so the list and bottom view
     * are hidden.
     */
    override fun rankCalculation() {
        showEmptyStateView(R.string.guess_draw_rank_friend_calculating, false)
    }

    /**
     * The header root is only made visible once a period string arrives; before that it keeps
     * whatever visibility the layout gives it.
     */
    override fun setRankPeriod(period: String) {
        mFlHeadTimeRoot?.visibility = View.VISIBLE
        mTvHeadTime?.text = period
    }

    /**
     * Returns null until onInitViews has run.
     */
    override fun getBottomView(): View? {
        return mRankingBottomView
    }

    /**
     * 显示页面的空布局
     * @param emptyDescResId 空布局描述
     * @param isShowEmptyIcon 是否显示空布局icon
     */
    private fun showEmptyStateView(emptyDescResId: Int, isShowEmptyIcon: Boolean = true) {
        mRvRankContent?.visibility = View.INVISIBLE
        mRankingBottomView?.visibility = View.INVISIBLE

        // Switches to state 4, then restyles the empty page's message, background and icon on each
        // call, since both the calculating case and the no-data case go through this method.
        mRankingFriendStateFrameLayout?.let {
            it.state = 4
            val emptyMessageView =
                it.findViewById<BaseTextView>(com.pelnoren.party.R.id.emptyMessage)
            emptyMessageView?.let { emptyMessage ->
                emptyMessage.text = getString(emptyDescResId)
                emptyMessage.setTextColor(
                    ContextCompat.getColor(
                        emptyMessage.context,
                        R.color.design_white_80
                    )
                )
                emptyMessage.setTextSizePx(
                    emptyMessage.context.resources.getDimensionPixelSize(
                        R.dimen.font_smaller
                    )
                )
            }

            val emptyRootView = it.findViewById<View>(com.pelnoren.party.R.id.emptyRoot)
            emptyRootView?.setBackgroundColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.transparent
                )
            )

            val emptyImgView = it.findViewById<View>(com.pelnoren.party.R.id.emptyImg)
            // GONE rather than INVISIBLE, so the message is laid out without the icon's space.
            emptyImgView?.visibility = if (isShowEmptyIcon) View.VISIBLE else View.GONE
        }
    }

    override fun onInitViews(view: View) {
        mRankingFriendStateFrameLayout =
            view.findViewById(com.pelnoren.party.R.id.rankingFriend_stateFrameLayout)
        mFlHeadTimeRoot = view.findViewById(R.id.fl_headTimeRoot)
        mTvHeadTime = view.findViewById(R.id.tv_headTime)
        mRvRankContent = view.findViewById(R.id.rv_rank_content)
        mRankingBottomView = view.findViewById(R.id.guessSongRankingFragment_bottomView)

        // Tapping the period header asks the presenter to show the period selection dialog.
        mFlHeadTimeRoot?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.showSelectPeriodDialog()
            }
        })

        mRvRankContent?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }

        mRankingFriendStateFrameLayout?.let {
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // Sets state 1 before retrying, so a repeated failure is still handled by
                    // onReceivedRankFailed, which only acts in state 1.
                    mRankingFriendStateFrameLayout?.state = 1
                    mPresenter.failedRequestDataAgain()
                }
            })

            // Taps on the empty page do nothing.
            it.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {

                }
            })
        }
    }

    /**
     * A failure only switches to state 2 if the layout is in state 1. In any other state, such as
     * 3 after content was bound, the current page is kept and errMsg and errNo go unused.
     */
    override fun onReceivedRankFailed(errMsg: String?, errNo: Int) {
        mRankingFriendStateFrameLayout?.let {
            if (it.state == 1) {
                mRvRankContent?.visibility = View.INVISIBLE
                mRankingBottomView?.visibility = View.INVISIBLE
                mRankingFriendStateFrameLayout?.state = 2
            }
        }
    }

    override fun provideModel(): GuessDrawRankingFriendModel {
        return GuessDrawRankingFriendModel()
    }

    override fun onBindRankListData(rankList: ArrayList<GuessRankingBodyEntity>?, isShowBottom: Boolean) {
        // A null or empty list shows the empty page with its icon, because isShowEmptyIcon
        // defaults to true.
        if (rankList.isNullOrEmpty()) {
            showEmptyStateView(R.string.guess_draw_rank_friend_empty_desc)
        } else {
            // Only the list is made visible; the bottom view's visibility is not touched here, and
            // isShowBottom only changes the last row's bottom offset.
            mRvRankContent?.visibility = View.VISIBLE
            mRankingFriendStateFrameLayout?.state = 3

            mRvRankContent?.let {
                if (it.itemDecorationCount > 0) {
                    for (index in 0 until it.itemDecorationCount) {
                        it.removeItemDecorationAt(index)
                    }
                }

                // A new decoration is added on each bind, so its getItemOffsets uses this call's
                // isShowBottom. For example, with 5 rows, row 4 gets top space20 and bottom
                // mLastBottomSpace when isShowBottom is true, else space32.
                val decoration = object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        outRect.top = space20
                        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                            outRect.bottom = if (isShowBottom) mLastBottomSpace else space32
                        }
                    }
                }
                it.addItemDecoration(decoration)
            }
            // The data is handed to the adapter after the decoration is in place.
            mAdapter.setData(rankList)
        }
    }

    override fun provideLayoutResId(): Int {
        return com.pelnoren.party.R.layout.fragment_guess_draw_ranking_friend
    }
}
