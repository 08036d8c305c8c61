/*
 * Shows one page of the user's decoration collection as a list inside a StateFrameLayout, acting
 * as the view of the MVP contract. newInstance stores the page type and user id in the arguments.
 * The base class builds the presenter and model, the list shows the presenter's adapter, and the
 * presenter drives the screen through the IView callbacks, which switch the state layout and show
 * or hide the content root. Loading changes are also sent to the host as a "show_loading" fragment
 * result tagged with the presenter's page type. A DressCollectionCollectActivity host becomes the
 * listener when the fragment attaches.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collect

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

/**
 * 个人中心-用户（自己）装饰buff - 装饰buff集
 */
class DressCollectionCollectFragment :
    BaseMVPFrameFragment2<DressCollectionCollectContract.IPresenter, DressCollectionCollectContract.IModel>(),
    DressCollectionCollectContract.IView {
    private var mDressCollectionCollectStateFrameLayout: StateFrameLayout? = null
    private var mDressCollectionCollectRecycleView: RecyclerView? = null
    private var mDressCollectionCollectRoot: LinearLayout? = null
    private var mDressCollectionCollectRightTitle: BaseTextView? = null

    /**
     * This is kept so onAdapterScrollTo can scroll to a position with an offset, which
     * RecyclerView alone does not offer.
     */
    private var mLinearLayoutManager: LinearLayoutManager? = null

    companion object {

        @JvmStatic
        fun newInstance(type: Int = 0, userId: String? = ""): DressCollectionCollectFragment {
            val fragment = DressCollectionCollectFragment()
            val bundle = Bundle()
            // The keys are "type" and "userId"; type defaults to 0 and userId to an empty string.
            bundle.putInt("type", type)
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mListener: DressCollectionCollectInterface? = null

    override fun providePresenter(): DressCollectionCollectContract.IPresenter {
        return DressCollectionCollectPresenter().apply {
            // Passes whatever listener the fragment holds when the presenter is made; later
            // changes arrive through setListener.
            this.setListener(this@DressCollectionCollectFragment.mListener)
        }
    }

    override fun provideModel(): DressCollectionCollectContract.IModel {
        return DressCollectionCollectModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_dress_collection_collect
    }

    override fun onInitViews(view: View) {
        mDressCollectionCollectStateFrameLayout = view.findViewById(R.id.mDressCollectionCollectStateFrameLayout)
        mDressCollectionCollectRecycleView = view.findViewById(R.id.mDressCollectionCollectRecycleView)
        mDressCollectionCollectRoot = view.findViewById(R.id.mDressCollectionCollectRoot)
        mDressCollectionCollectRightTitle = view.findViewById(R.id.mDressCollectionCollectRightTitle)

        // Retry hides the content root before requesting again, so the old content is not shown
        // while the new request runs.
        mDressCollectionCollectStateFrameLayout?.resetOnRetryListener {
            mDressCollectionCollectRoot?.visibility = View.INVISIBLE
            mPresenter?.request()
        }
        mDressCollectionCollectRecycleView?.apply {
            mLinearLayoutManager = LinearLayoutManager(context)
            layoutManager = mLinearLayoutManager
            // The presenter owns the adapter, so mPresenter must already exist when the views are
            // initialised.
            adapter = mPresenter.adapter
        }
    }

    /**
     * 装饰buff查询成功
     *
     */
    override fun onDressCollectionCollectSuccess() {
        mDressCollectionCollectRoot?.visibility = View.VISIBLE
        // State 3 is the one set on success; notifyDataSetChanged redraws the whole list from the
        // presenter's adapter.
        mDressCollectionCollectStateFrameLayout?.setState(3)
        mDressCollectionCollectRecycleView?.adapter?.notifyDataSetChanged()
    }

    /**
     * 装饰buff查询失败
     *
     * @param errno
     * @param msg
     */
    override fun onDressCollectionCollectFailure(errno: Int, msg: String?) {
        mDressCollectionCollectStateFrameLayout?.apply {
            // State 2 is the one set on failure, and the retry view inside the state layout gets a
            // transparent background.
            setState(2)
            findViewById<LinearLayout>(R.id.retryView)?.let {
                it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.transparent))
            }
        }
        mDressCollectionCollectRoot?.visibility = View.INVISIBLE
    }

    /**
     * 装饰buff查询为空
     *
     */
    override fun onDressCollectionCollectEmpty() {
        mDressCollectionCollectStateFrameLayout?.apply {
            // State 4 is set for an empty result, with the same transparent retry view as on
            // failure.
            setState(4)
            findViewById<LinearLayout>(R.id.retryView)?.let {
                it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.transparent))
            }
        }
        mDressCollectionCollectRoot?.visibility = View.INVISIBLE
    }

    /**
     * 重设右标题
     *
     * @param str
     */
    override fun onDressCollectionCollectRightTitle(str: String?) {
        mDressCollectionCollectRightTitle?.text = str
    }

    /**
     * 滚动
     *
     * @param position
     */
    override fun onAdapterScrollTo(position: Int) {
        // Runs 300 ms later from the view's message queue; an offset of 0 puts the item at the top
        // edge of the list.
        mDressCollectionCollectRecycleView?.postDelayed({
            mLinearLayoutManager?.scrollToPositionWithOffset(position, 0)
        }, 300)
    }

    fun setListener(mListener: DressCollectionCollectInterface?) {
        this.mListener = mListener
        // Updates both the stored field and the presenter, so the listener reaches the presenter
        // whether or not it exists yet.
        mPresenter?.setListener(mListener)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a DressCollectionCollectActivity host is set as the listener; with any other host,
        // the listener stays as it was.
        if (activity != null && activity is DressCollectionCollectActivity) {
            setListener(activity as DressCollectionCollectActivity)
        }
    }

    /**
     * 显示加载框
     *
     * @param isShow true: 显示加载框，false：隐藏加载框
     */
    override fun showLoading(isShow: Boolean) {
        if (isShow) {
            // Only showing changes the state layout; on hide, the state is left for the success,
            // failure or empty callback to set.
            mDressCollectionCollectStateFrameLayout?.setState(1)
        }
        // 通过 FragmentResult 通知宿主页面加载状态
        val bundle = Bundle().apply {
            putBoolean("isShow", isShow)
            putInt("page", mPresenter.currentType)
        }
        // The host reads isShow and page from this result; if fragmentManager is null, nothing is
        // sent.
        fragmentManager?.setFragmentResult("show_loading", bundle)
    }

    /**
     * 提供current状态
     *
     */
    override fun provideCurrentState() {
        // Re-sends the current loading flag, which is true only while the state layout reports
        // state 1, the state that showLoading(true) sets.
        showLoading(mDressCollectionCollectStateFrameLayout != null && mDressCollectionCollectStateFrameLayout?.getCurrentState() == 1);
    }


}
