/*
 * Shows a paged list of family members for a transfer screen, with a header that switches between
 * a default order and total or weekly activity ordering. The presenter loads each page and reports
 * back through the IView callbacks, which move a state layout between its numbered states, fill
 * the adapter and toggle load-more. Row taps, search and the retry page are forwarded to the
 * presenter. Results from screens started through the launcher update or remove rows. Any change
 * to membership is passed to the caller as RESULT_OK.
 */
package com.pelnoren.chunk.controller.activity.family.transfer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferContract.IModel
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferContract.IPresenter
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferContract.IView
import com.pelnoren.chunk.controller.adapter.family.FamilyTransferAndMemberAdapter
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.family.FamilyMembersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.party.R

/**
 * Open so that a subclass can supply another layout through provideLayoutResourceId; the same view
 * ids are then looked up in that layout.
 */
open class FamilyTransferActivity<T, U> :
    BaseMVPFrameActivity<IPresenter, IModel>(),
    IView {

    private var mTpvFamilyTransferBar: DesignV100TitleView? = null
    private var mClFamilyMemberOperate: ConstraintLayout? = null
    private var mIvFamilyMemberSearch: ImageView? = null
    private var mTvFamilyMemberConfirm: BaseTextView? = null
    private var mTvFamilyMemberTotalActive: BaseTextView? = null
    private var mIvFamilyMemberTotalActive: ImageView? = null
    private var mTvFamilyMemberWeeklyActive: BaseTextView? = null
    private var mIvFamilyMemberWeeklyActive: ImageView? = null
    private var mNsfFamilyTransferState: NestedStateFrameLayout? = null
    private var mSwipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var mTransferRecyclerView: RecyclerView? = null

    /**
     * setContentView has to run before the findViewById lookups, or every field stays null. If a
     * subclass layout lacks an id, that field stays null and the null-safe calls below skip it.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(provideLayoutResourceId())
        mTpvFamilyTransferBar = findViewById(R.id.mTpvFamilyTransferBar)
        mClFamilyMemberOperate = findViewById(R.id.mClFamilyMemberOperate)
        mIvFamilyMemberSearch = findViewById(R.id.mIvFamilyMemberSearch)
        mTvFamilyMemberConfirm = findViewById(R.id.mTvFamilyMemberConfirm)
        mTvFamilyMemberTotalActive = findViewById(R.id.mTvFamilyMemberTotalActive)
        mIvFamilyMemberTotalActive = findViewById(R.id.mIvFamilyMemberTotalActive)
        mTvFamilyMemberWeeklyActive = findViewById(R.id.mTvFamilyMemberWeeklyActive)
        mIvFamilyMemberWeeklyActive = findViewById(R.id.mIvFamilyMemberWeeklyActive)
        mNsfFamilyTransferState = findViewById(R.id.mNsfFamilyTransferState)
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        mTransferRecyclerView = findViewById(R.id.transferRecyclerView)
        mTpvFamilyTransferBar?.apply { changeTitleText(resources.getText(R.string.family_transfer_title)) }
        // The adapter reads its members from the presenter's source rather than keeping a separate
        // copy.
        mAdapter.setSource((mPresenter as IPresenter).provideMemberSource())
    }

    /**
     * Every header control shares one listener, which dispatches on which view was clicked. The
     * state layout starts in state 1 while the first request is pending.
     */
    override fun initData() {
        mIvFamilyMemberSearch?.setOnClickListener(mOnBaseClickListener)
        mTvFamilyMemberConfirm?.setOnClickListener(mOnBaseClickListener)
        mTvFamilyMemberTotalActive?.setOnClickListener(mOnBaseClickListener)
        mTvFamilyMemberWeeklyActive?.setOnClickListener(mOnBaseClickListener)
        mNsfFamilyTransferState?.let {
            it.setState(1)
            // Retry from the failed page goes back to state 1, re-enables load-more and requests
            // again from offset 0 with the third argument true.
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mNsfFamilyTransferState?.setState(1)
                    mAdapter.setLoadMoreCompleted(true)
                    (mPresenter as IPresenter).requestFamilyMember(null, 0, true)
                }
            })
        }
        mTransferRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter

        }
    }

    /**
     * Row callbacks only forward the tapped entity, or its id and nickname, to the presenter; the
     * adapter does no work of its own here.
     */
    private val mAdapter: FamilyTransferAndMemberAdapter = FamilyTransferAndMemberAdapter().apply {
        mListener = object : FamilyTransferAndMemberAdapter.OnFamilyTransferAndMemberClickListener{
            override fun onFamilyAvatarClick(user: BaseUserEntity) {
                (mPresenter as IPresenter).showUserPanel(user)
            }

            override fun onFamilyTransferClick(user: BaseUserEntity) {
                (mPresenter as IPresenter).onTransferFamilyClickShowDialog(user.userIdString,user.nickname)
            }

            override fun onFamilyMoreClick(user: FamilyMemberEntity, mRole:FamilyConfig.MemberRole) {
                (mPresenter as IPresenter).onItemMoreClick(user,mRole)
            }

            override fun onFamilyCurrentRoomClick(currentRoom: SketchyRoomEntity) {
                (mPresenter as IPresenter).onEnterRoomClick(currentRoom)
            }
        }
        // The offset for the next page is the current item count. For example, with 20 rows shown,
        // the request is requestFamilyMember(null, 20), so the new page starts after the rows
        // already loaded.
        setLoadMoreCallback{
            (mPresenter as IPresenter).requestFamilyMember(null,itemCount)
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Results other than RESULT_OK are ignored.
     */
    private val mActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // An OK result with no data is passed straight on to this screen's caller, and the
                // screen closes.
                if (data == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                    return@registerForActivityResult
                }
                // Checked before the mute branch, so a result that carries both a user entity and
                // a mute time is handled only as a kick-out.
                if (data.hasExtra("base_user_entity")) {
                    // 判断踢人分支
                    onReceivedKickOutMember(
                        data.getParcelableExtraCompat("base_user_entity", BaseUserEntity::class.java)
                    )
                    return@registerForActivityResult
                }
                if (data.hasExtra("forbidden_time")) {
                    // 判断禁言分支
                    val muteTime = data.getLongExtra(
                        "forbidden_time",
                        0
                    )
                    // A full member entity takes priority over a bare userId. A null entity is
                    // skipped, but the branch still returns without trying the userId.
                    if (data.hasExtra("family_user_entity")) {
                        data.getParcelableExtraCompat(
                            "family_user_entity",
                            FamilyMemberEntity::class.java
                        ).also { member ->
                            if (member!=null) {
                                onReceivedForbidMember(muteTime, member)
                            }
                        }
                        return@registerForActivityResult
                    }
                    if (data.hasExtra("userId")) {
                        val userId = data.getIntExtra(
                            "userId", 0
                        )
                        onReceivedForbidMemberByUserId(muteTime, userId)
                        return@registerForActivityResult
                    }
                }
            }
        }

    /**
     * Each sort button first resets the loading state and the highlight, and only then asks the
     * presenter to change its parameters.
     */
    private val mOnBaseClickListener = object :OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when(v){
                mIvFamilyMemberSearch -> {
                    (mPresenter as FamilyTransferContract.IPresenter).onSearchClick(mActivityLauncher)
                }
                // The default order clears the presenter's parameters and puts both arrows back to
                // the default icon with no rotation.
                mTvFamilyMemberConfirm -> {
                    resetLoadingState()
                    setConfiguration(v)
                    (mPresenter as IPresenter?)?.resetParams()
                    mIvFamilyMemberTotalActive?.let {
                        it.rotation = 0f
                        it.setImageResource(R.drawable.family_icn_sequence_default_24)
                    }
                    mIvFamilyMemberWeeklyActive?.let {
                        it.rotation = 0f
                        it.setImageResource(R.drawable.family_icn_sequence_default_24)
                    }
                }
                // The presenter toggles the total ordering and returns a flag. For example, true
                // leaves the arrow at 0°, false turns it to 180°. The weekly arrow is always
                // reset, so at most one arrow shows as active.
                mTvFamilyMemberTotalActive -> {
                    resetLoadingState()
                    setConfiguration(v)
                    val isSelect = (mPresenter as IPresenter).onActiveScoreOfTotal()
                    mIvFamilyMemberTotalActive?.let {
                        it.rotation = if (isSelect) 0f else 180f
                        it.setImageResource(R.drawable.family_icn_sequence_24)
                    }
                    mIvFamilyMemberWeeklyActive?.let {
                        it.rotation = 0f
                        it.setImageResource(R.drawable.family_icn_sequence_default_24)
                    }
                }
                // Mirrors the total-activity branch with the two arrows swapped.
                mTvFamilyMemberWeeklyActive -> {
                    resetLoadingState()
                    setConfiguration(v)
                    val isSelect = (mPresenter as IPresenter).onActiveScoreOfWeek()
                    mIvFamilyMemberTotalActive?.let {
                        it.rotation = 0f
                        it.setImageResource(R.drawable.family_icn_sequence_default_24)
                    }
                    mIvFamilyMemberWeeklyActive?.let {
                        it.rotation = if (isSelect) 0f else 180f
                        it.setImageResource(R.drawable.family_icn_sequence_24)
                    }
                }
            }
        }
    }

    override fun providePresenter(): IPresenter = FamilyTransferPresenter<IView, IModel>()

    override fun provideModel(): IModel = FamilyTransferModel()

    override fun onReceivedFamilyMemberChanged(memberNum: Int, memberMaxNum: Int) {
        //暂未用到
    }

    override fun onReceivedFamilyMemberLoading() {
        mSwipeRefreshLayout?.setRefreshing(true)
    }

    /**
     * Re-enables load-more and leaves the failed state 2 for state 1, so changing the order does
     * not leave the error page showing over a new request. Other states are left unchanged.
     */
    private fun resetLoadingState(){
        mAdapter.setLoadMoreCompleted(true)
        if (mNsfFamilyTransferState?.getState() == 2) {
            mNsfFamilyTransferState?.setState(1)
        }
    }
    /**
     * An empty result clears any existing rows and stops further paging.
     */
    override fun onReceivedFamilyMemberEmpty() {
        mSwipeRefreshLayout?.loadFinish()
        mNsfFamilyTransferState?.setState(4)
        mAdapter.removeAllData()
        mAdapter.setLoadMoreCompleted(false)
    }

    /**
     * The adapter gets the current user's role on every page, so row actions can follow it.
     */
    override fun onReceivedFamilyMemberSuccess(
        isFirst: Boolean,
        membersEntity: FamilyMembersEntity,
    ) {
        mNsfFamilyTransferState?.setState(3)
        mSwipeRefreshLayout?.loadFinish()
        val role = FamilyConfig.MemberRole.look(membersEntity.getCurrentMemberRole())
        mAdapter.setRole(role)
        // When isFirst is true, the list is replaced even if the page is empty. A later page is
        // appended only when it has rows.
        val hasData = !CollectionUtils.isEmpty(membersEntity.members)
        if (isFirst) {
            mAdapter.removeAllData()
            mAdapter.setData(membersEntity.members)
        } else if (hasData) {
            mAdapter.addData(membersEntity.members)
        }
        // An empty page turns load-more off, which ends paging. A page with rows keeps it on.
        mAdapter.setLoadMoreCompleted(hasData)
    }

    /**
     * With nothing shown, the failed page (state 2) appears and paging stops. With rows already
     * shown, they are kept and load-more stays enabled so a later scroll can try again.
     */
    override fun onReceivedFamilyMemberFailed(errno: Int, errMsg: String?) {
        if (mAdapter.getItemCount() <= 0) {
            mNsfFamilyTransferState?.setState(2)
            mAdapter.setLoadMoreCompleted(false)
        } else {
            mAdapter.setLoadMoreCompleted(true)
        }
        mSwipeRefreshLayout?.loadFinish()
    }

    override fun onReceivedFamilyMemberUpdate(memberEntity: FamilyMemberEntity) {
        mAdapter.updateMember(memberEntity)
    }

    /**
     * RESULT_OK is set so the caller can tell that membership changed, even if it is not reloaded
     * here.
     */
    override fun onReceivedFamilyMemberRemove(user: FamilyMemberEntity) {
        setResult(Activity.RESULT_OK)
        mAdapter.removeMember(user)
    }

    /**
     * Looks up the matching row and updates its mute time from the entity. The overload below does
     * the same with only a user id.
     */
    override fun onReceivedForbidMember(mutedTime: Long, memberEntity: FamilyMemberEntity) {
        mAdapter.refreshItemMuteTimeByUserId(mutedTime,memberEntity)
    }

    override fun onReceivedForbidMemberByUserId(mutedTime: Long, userId: Int) {
        mAdapter.refreshItemMuteTimeByUserId(mutedTime,userId)
    }

    /**
     * Same result contract as onReceivedFamilyMemberRemove, for a kick-out reported by a launched
     * screen.
     */
    override fun onReceivedKickOutMember(user: BaseUserEntity?) {
        mAdapter.removeMember(user)
        setResult(Activity.RESULT_OK)
    }

    /**
     * Highlights the header text that matches view and dims the other two. A view that matches
     * none of them leaves all three dimmed.
     */
    private fun setConfiguration(view: View?){
        mTvFamilyMemberConfirm?.let {
            val colorRes = if (view == mTvFamilyMemberConfirm) R.color.color_9171F7 else R.color.yc_80b
            it.setTextColor(ContextCompat.getColor(it.context,colorRes))
        }
        mTvFamilyMemberTotalActive?.let {
            val colorRes = if (view == mTvFamilyMemberTotalActive) R.color.color_9171F7 else R.color.yc_80b
            it.setTextColor(ContextCompat.getColor(it.context,colorRes))
        }
        mTvFamilyMemberWeeklyActive?.let {
            val colorRes = if (view == mTvFamilyMemberWeeklyActive) R.color.color_9171F7 else R.color.yc_80b
            it.setTextColor(ContextCompat.getColor(it.context,colorRes))
        }
    }

    /**
     * Default layout for this screen; it must contain every id looked up in initViews.
     */
    @LayoutRes
    open fun provideLayoutResourceId(): Int = R.layout.activity_family_transfer_view

    companion object {

        /**
         * Does nothing when context is null. The extras carry the family id, the transfer gold
         * value and a request-now flag.
         */
        @JvmStatic
        fun open(context: Context?, familyId: String?, goldNumOfTransfer: Int?, activityLauncher: ActivityResultLauncher<Intent>?) {
            if (context == null) {
                return
            }
            context.also {
                val intent = Intent(it, FamilyTransferActivity::class.java).apply {
                    putExtra("family_id", familyId)
                    putExtra("family_transfer_gold", goldNumOfTransfer)
                    putExtra("family_request_now", true)
                }
                // A context that is not a ComponentActivity gets FLAG_ACTIVITY_NEW_TASK, which
                // Android requires when starting an activity from outside an activity.
                if (context !is ComponentActivity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // With a launcher, the caller receives this screen's RESULT_OK. Without one, the
                // screen starts with no result delivered back.
                if (activityLauncher != null) {
                    activityLauncher.launch(intent)
                } else {
                    it.startActivity(intent)
                }
            }
        }
    }
}
