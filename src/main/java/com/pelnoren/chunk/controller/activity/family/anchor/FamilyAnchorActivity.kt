/*
 * Shows a paged list of a family's anchors. open() passes the family id as the "family_id" extra
 * for FamilyAnchorPresenter to read. The presenter drives each load, and this view reacts in
 * onReceivedDisplayLoadingInstructions, onReceivedAnchorListSuccess and onReceivedAnchorListFail
 * by switching the StateFrameLayout, ending the swipe refresh and filling the adapter. Each result
 * carries the offset it was requested with: 0 replaces the list, while a larger offset appends to
 * it.
 */
package com.pelnoren.chunk.controller.activity.family.anchor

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
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.adapter.family.FamilyTransferAndMemberAdapter
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.party.R

class FamilyAnchorActivity: BaseMVPFrameActivity<FamilyAnchorContract.IPresenter, FamilyAnchorContract.IModel>(),
	FamilyAnchorContract.IView {

	companion object {

		/**
		 * The extra key must match the "family_id" key the presenter reads from the intent.
		 */
		@JvmStatic
		fun open(context: Context, familyId: Int) {
			val intent = Intent(context, FamilyAnchorActivity::class.java)
			intent.putExtra("family_id", familyId)
			context.startActivity(intent)
		}

	}

	override fun initData() {

	}

	private var mFamilyAnchorListDtvTitleView: DesignV100TitleView? = null
	private var mFamilyAnchorListSflStateFrameLayout: StateFrameLayout? = null

	private var mSwipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
	private var mAnchorRecyclerView: RecyclerView? = null

	private val mAdapter: FamilyTransferAndMemberAdapter = FamilyTransferAndMemberAdapter()

	override fun initViews() {
		supportStatusBar(true)
		setContentView(R.layout.layout_family_anchor_list)

		mFamilyAnchorListDtvTitleView = findViewById(R.id.familyAnchorList_dtv_titleView)
		mFamilyAnchorListDtvTitleView?.apply {
			setOnOperateClickListener(object : DesignV100TitleView.OnOperateClickListener {
				override fun onOperateClicked() {
					mPresenter.onGuideClick()
				}

			})
		}
		supportTitleView(mFamilyAnchorListDtvTitleView, true)

		mFamilyAnchorListSflStateFrameLayout = findViewById(R.id.familyAnchorList_sfl_stateFrameLayout)
		mFamilyAnchorListSflStateFrameLayout?.apply {
			// Retry uses the default offset 0, so it reloads the first page and shows the loading
			// state again.
			resetOnRetryListener {
				mPresenter.requestAnchorList()
			}
		}

		mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)

		mAnchorRecyclerView = findViewById(R.id.anchorRecyclerView)

		// The next offset is the adapter's item count, e.g. 20 rows shown requests offset 20; a
		// non-zero offset skips the loading state and its rows are appended.
		mAdapter.setLoadMoreCallback {
			mPresenter.requestAnchorList(mAdapter.itemCount)
		}

		mAnchorRecyclerView?.apply {
			layoutManager = LinearLayoutManager(this@FamilyAnchorActivity, LinearLayoutManager.VERTICAL, false)
			mAdapter.setSource(FamilyConfig.Source.AnchorList)
			mAdapter.setRole(FamilyConfig.MemberRole.visitor)
			// Only avatar taps are forwarded, opening the user panel through the presenter.
			mAdapter.mListener = object : FamilyTransferAndMemberAdapter.OnFamilyTransferAndMemberClickListener {
				override fun onFamilyAvatarClick(user: BaseUserEntity) {
					mPresenter.onAvatarClick(user)
				}

				override fun onFamilyTransferClick(user: BaseUserEntity) {
				}

				override fun onFamilyCurrentRoomClick(currentRoom: SketchyRoomEntity) {
				}

				override fun onFamilyMoreClick(user: FamilyMemberEntity, mRole: FamilyConfig.MemberRole) {

				}
			}
			adapter = mAdapter
		}
	}

	override fun providePresenter(): FamilyAnchorContract.IPresenter = FamilyAnchorPresenter()

	override fun provideModel(): FamilyAnchorContract.IModel = FamilyAnchorModel()

	/**
	 * The presenter calls this only for offset 0; the refresh indicator stays on until
	 * loadFinish() runs in either result callback.
	 */
	override fun onReceivedDisplayLoadingInstructions() {
		super.onReceivedDisplayLoadingInstructions()
		mFamilyAnchorListSflStateFrameLayout?.setState(1)
		mSwipeRefreshLayout?.isRefreshing = true
	}

	override fun onReceivedAnchorListSuccess(offset: Int, anchorNum: Int, list: ArrayList<FamilyMemberEntity>) {
		mSwipeRefreshLayout?.loadFinish()
		mFamilyAnchorListDtvTitleView?.apply {
			// Uses the response's total, not the list size: anchorNum 5 gives the title text plus
			// " 5", while 0 leaves the plain title.
			val mBuilder: StringBuilder = StringBuilder(resources.getString(R.string.family_anchor_list_title))
			if (anchorNum > 0) {
				mBuilder.append(" ").append(anchorNum)
			}
			val mText: String = mBuilder.toString()
			changeTitleText(mText)
		}
		// A first page that is empty shows state 4 with its own image and message instead of rows.
		if (offset > 0) {
			mFamilyAnchorListSflStateFrameLayout?.setState(3)
			mAdapter.addData(list)
		} else {
			if (list.isEmpty()) {
				mFamilyAnchorListSflStateFrameLayout?.apply {
					setState(4)
					val mEmptyImg: ImageView? = findViewById(R.id.emptyImg)
					mEmptyImg?.setImageResource(R.drawable.guess_ready_invite_empty)
					val mEmptyMessage: TextView? = findViewById(R.id.emptyMessage)
					mEmptyMessage?.text = resources.getString(R.string.family_anchor_list_empty_data)
				}
			} else {
				mFamilyAnchorListSflStateFrameLayout?.setState(3)
				mAdapter.setData(list)
			}
		}
		// Tells the adapter whether this page had any rows.
		mAdapter.setLoadMoreCompleted(!list.isEmpty())
	}

	override fun onReceivedAnchorListFail(offset: Int, errno: Int, errMsg: String?) {
		// A failed later page keeps the rows already shown; only a failed first page switches the
		// frame to state 2, whose retry reloads from offset 0.
		if (offset > 0) {
			mAdapter.setLoadMoreCompleted(true)
		} else {
			mAdapter.setLoadMoreCompleted(false)
			mFamilyAnchorListSflStateFrameLayout?.setState(2)
		}
		mSwipeRefreshLayout?.loadFinish()
	}

}
