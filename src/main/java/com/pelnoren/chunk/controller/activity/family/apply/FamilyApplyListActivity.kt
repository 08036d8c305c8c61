/*
 * Screen that lists pending family applications and lets the user agree to one, ignore one, or
 * ignore all of them. Title bar, retry and row clicks are forwarded to the presenter, and the
 * presenter answers through the onReceived methods. Those methods switch the StateFrameLayout
 * state, fill or clear the adapter, and stop the swipe refresh spinner. The view fields are lazy,
 * so they only work after setContentView runs in initViews.
 */
package com.pelnoren.chunk.controller.activity.family.apply

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.adapter.family.apply.FamilyApplyListAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.family.apply.FamilyApplyUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

/**
 * @className FamilyApplyListActivity
 * @packageName com.pelnoren.chunk.controller.activity.family.apply
 * @description 家族申请列表页面
 */
class FamilyApplyListActivity : BaseMVPFrameActivity<FamilyApplyListContract.IPresenter, FamilyApplyListContract.IModel>(), FamilyApplyListContract.IView {

    /**
     * Starts this screen for one family and passes the id as an Int extra under "family_id";
     * whatever reads it back must use the same key and type.
     */
    companion object {
        @JvmStatic
        fun open(context: Context, familyId: Int) {
            val intent = Intent(context, FamilyApplyListActivity::class.java)
            intent.putExtra("family_id", familyId)
            context.startActivity(intent)
        }
    }

    /**
     * Each lazy view field calls findViewById on first access, so touching one before
     * setContentView in initViews would not find its view.
     */
    private val mFamilyApplyListDtvTitleView: DesignV100TitleView by lazy {
        findViewById<DesignV100TitleView>(R.id.familyApplyList_dtv_titleView)
    }
    private val mFamilyApplyListSflStateFrameLayout: StateFrameLayout by lazy {
        findViewById<StateFrameLayout>(R.id.familyApplyList_sfl_stateFrameLayout)
    }
    private val mFamilyApplyListRvRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.familyApplyList_rv_recyclerView)
    }
    private val swipeRefreshLayout: SwipeRefreshSmartMoreLayout by lazy {
        findViewById<SwipeRefreshSmartMoreLayout>(R.id.rootSwipeRefreshLayout)
    }
    /**
     * This is a property initializer, so the adapter already exists when the init block below
     * registers its callbacks. Kotlin runs initializers and init blocks in textual order, so that
     * init block must stay after this declaration.
     */
    private val mAdapter: FamilyApplyListAdapter = FamilyApplyListAdapter()

    override fun initViews() {
        supportStatusBar(true)
        // setContentView must come before supportTitleView and every other view access here,
        // because that access is the first use of the lazy view fields.
        setContentView(R.layout.layout_family_apply_list)
        supportTitleView(mFamilyApplyListDtvTitleView, true)

        mFamilyApplyListDtvTitleView.setOnOperateClickListener(object : DesignV100TitleView.OnOperateClickListener {
            override fun onOperateClicked() {
                // If getUserIds returns null, the click does nothing; otherwise its string goes
                // unchanged to the presenter as the ids for ignoring all applications.
                mAdapter.getUserIds()?.run {
                    mPresenter.onIgnoreAllClick(this)
                }
            }

        })
        // Retrying from the state layout just asks the presenter for the list again.
        mFamilyApplyListSflStateFrameLayout.resetOnRetryListener {
            mPresenter.requestFamilyApplyList()
        }

        mFamilyApplyListRvRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mFamilyApplyListRvRecyclerView.adapter = mAdapter
    }

    override fun providePresenter(): FamilyApplyListContract.IPresenter {
        return FamilyApplyListPresenter()
    }

    override fun provideModel(): FamilyApplyListContract.IModel {
        return FamilyApplyListModel()
    }

    override fun initData() {
    }

    override fun onReceivedDisplayLoadingInstructions() {
        super.onReceivedDisplayLoadingInstructions()
        // Sets state 1 and starts the spinner together. The dismiss handler only stops the
        // spinner, so the success or fail handler must change the state layout.
        mFamilyApplyListSflStateFrameLayout.setState(1)
        swipeRefreshLayout.setRefreshing(true)
    }

    override fun onReceivedDismissLoadingInstructions() {
        super.onReceivedDismissLoadingInstructions()
        swipeRefreshLayout.setRefreshing(false)
    }

    override fun onReceivedApplyListSuccess(applyList: List<FamilyApplyUserEntity>?) {
        // A null list counts as size 0, so null and empty lists both take the empty branch, and
        // the !! is only reached for a non-empty list. For example, 3 entries set state 3 and
        // replace the adapter data, while null clears the adapter and shows the empty icon and
        // text.
        if ((applyList?.size ?: 0) > 0) {
            mFamilyApplyListSflStateFrameLayout.setState(3)
            mAdapter.setData(applyList!!)
        } else {
            mAdapter.clearData()
            mFamilyApplyListSflStateFrameLayout.setState(4)
            // The empty icon and text are looked up inside the state layout and set only if found,
            // so a view without these ids is left as it is.
            mFamilyApplyListSflStateFrameLayout.findViewById<ImageView>(R.id.itemEmpty_iv_iconView)?.run {
                setImageResource(R.drawable.public_new_empty)
            }
            mFamilyApplyListSflStateFrameLayout.findViewById<TextView>(R.id.itemEmpty_tv_textView)?.run {
                text = resources.getString(R.string.family_apply_list_empty_data)
            }
        }
        // Both branches end here, so the refresh spinner stops whatever the result.
        onReceivedDismissLoadingInstructions()
    }

    override fun onReceivedApplyListFail() {
        // Unlike the empty case, a failure keeps the adapter's existing rows.
        mFamilyApplyListSflStateFrameLayout.setState(2)
        onReceivedDismissLoadingInstructions()
    }

    override fun onReceivedRemoveApply(applyId: Long) {
        // Removes the row that matches applyId. When no rows remain, it shows the same empty state
        // and text as an empty list and also turns off load-more, which the success path does not
        // do.
        mAdapter.removeData(applyId)
        if (mAdapter.itemCount <= 0) {
            mFamilyApplyListSflStateFrameLayout.setState(4)

            mFamilyApplyListSflStateFrameLayout.findViewById<ImageView>(R.id.itemEmpty_iv_iconView)?.run {
                setImageResource(R.drawable.public_new_empty)
            }
            mFamilyApplyListSflStateFrameLayout.findViewById<TextView>(R.id.itemEmpty_tv_textView)?.run {
                text = resources.getString(R.string.family_apply_list_empty_data)
            }
            swipeRefreshLayout.setCanLoadMore(false)
        }
    }

    /**
     * Runs during construction, before initViews, so it only registers callbacks; mPresenter is
     * read only later, when a row is clicked.
     */
    init {
        mAdapter.setFamilyApplyListAdapter(object : FamilyApplyListAdapter.IFamilyApplyListAdapter {

            // The adapter's id is passed unchanged to the presenter as its applyId, both for agree
            // and for ignore.
            override fun onAgreeClick(familyId: Long) {
                mPresenter.onAgreeClick(familyId)
            }

            override fun onIgnoreClick(familyId: Long) {
                mPresenter.onIgnoreClick(familyId)
            }

            override fun onAvatarClick(user: BaseUserEntity?) {
                // A null user opens no panel; otherwise the panel opens with this screen's source
                // tag and the family follow source.
                user?.run {
                    UserPanelDialog.show(this@FamilyApplyListActivity, "from_family_apply", this.userId, this, false, FollowConfig.FollowSource.FAMILY_FOLLOW, null)
                }
            }

        })
    }

}
