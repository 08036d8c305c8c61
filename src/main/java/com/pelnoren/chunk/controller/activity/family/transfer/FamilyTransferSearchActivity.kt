/*
 * Runs a keyword search over family members. The presenter loads matching members page by page and
 * reports back through the View callbacks, which set the state layout, stop the refresh spinner
 * and fill the list adapter. Taps on list items go to presenter methods. Mute and kick-out results
 * update the list and also set an activity result, so a caller that launched this screen for a
 * result can apply the same change. The current keyword is shared state: a new search, a retry and
 * load-more all reuse it.
 */
package com.pelnoren.chunk.controller.activity.family.transfer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.adapter.family.FamilyTransferAndMemberAdapter
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.family.FamilyMembersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

/**
 * Description 家族转让成员搜索页面
 */

open class FamilyTransferSearchActivity<T, U> : BaseMVPFrameActivity<FamilyTransferContract.IPresenter, FamilyTransferContract.IModel>(), FamilyTransferContract.IView {

    /**
     * The views are bound in initViews and stay null until then; every use goes through a safe
     * call, so a view missing from the layout is skipped.
     */
    private var mSbvFamilyTransferSearchBar: DesignV100SearchBarView? = null
    private var mNsfFamilyTransferState: NestedStateFrameLayout? = null
    private var mSwipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var mTransferRecyclerView: RecyclerView? = null

    /**
     * Holds the last non-blank trimmed search text, or null before the first search. Retry and
     * load-more read it, so later pages match the same query.
     */
    private var keyword: String? = null

    /**
     * Created with the activity, before any view exists, so the init block below can attach its
     * listeners early.
     */
    private val mAdapter: FamilyTransferAndMemberAdapter = FamilyTransferAndMemberAdapter()

    /**
     * The listener bodies read mPresenter only when a click happens, not while the activity is
     * being constructed.
     */
    init {
        mAdapter.mListener = object : FamilyTransferAndMemberAdapter.OnFamilyTransferAndMemberClickListener {
            override fun onFamilyAvatarClick(user: BaseUserEntity) {
                mPresenter.showUserPanel(user)
            }

            override fun onFamilyTransferClick(user: BaseUserEntity) {
                mPresenter.onTransferFamilyClickShowDialog(user.userIdString, user.nickname)
            }

            override fun onFamilyMoreClick(user: FamilyMemberEntity, mRole: FamilyConfig.MemberRole) {
                mSbvFamilyTransferSearchBar?.hideKeyboardAndClearFocus()
                // The keyboard is hidden and the window stops resizing before the presenter is
                // called, so whatever the presenter opens appears without the keyboard shifting
                // the layout.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                mPresenter.onItemMoreClick(user, mRole)
            }

            override fun onFamilyCurrentRoomClick(currentRoom: SketchyRoomEntity) {
                mPresenter.onEnterRoomClick(currentRoom)
            }
        }
        // The current row count is the offset: with 20 rows loaded, the next request starts at 20.
        mAdapter.setLoadMoreCallback { mPresenter.requestFamilyMember(keyword, mAdapter.itemCount) }
    }

    companion object {
        /**
         * 打开家族转让搜索页面，activityLauncher 为空时直接 startActivity
         */
        @JvmStatic
        fun open(context: Context?, familyId: String?, groupId: String?, goldNumOfTransfer: Int?,
                 activityLauncher: ActivityResultLauncher<Intent>?, isFromChat: Boolean = false) {
            // With a null context nothing opens and the launcher is never used.
            if (context == null) {
                return
            }
            val intent = Intent(context, FamilyTransferSearchActivity::class.java)
            intent.putExtra("family_id", familyId)
            intent.putExtra("chat_group_id", groupId)
            intent.putExtra("family_transfer_gold", goldNumOfTransfer)
            intent.putExtra("family_request_now", false)
            intent.putExtra("is_from_chat", isFromChat)
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK. Any context that is not a ComponentActivity gets the flag
            // here.
            if (context !is ComponentActivity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Only the launcher path delivers the result set by the mute and kick-out callbacks;
            // startActivity discards it.
            if (activityLauncher != null)
                activityLauncher.launch(intent)
            else
                context.startActivity(intent)
        }
    }

    fun provideLayoutResourceId(): Int {
        return R.layout.activity_family_transfer_search_view
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(provideLayoutResourceId())

        mSbvFamilyTransferSearchBar = findViewById(R.id.mSbvFamilyTransferSearchBar)
        mNsfFamilyTransferState = findViewById(R.id.mNsfFamilyTransferState)
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        mTransferRecyclerView = findViewById(R.id.transferRecyclerView)

        // Confirming from the extra button closes the screen without a result of its own.
        mSbvFamilyTransferSearchBar?.onExtConfirmClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                finish()
            }
        }

        mSbvFamilyTransferSearchBar?.setOnRightOperateClickListener(object : DesignV100SearchBarView.OnRightOperateClickListener {
            override fun onClicked(inputText: String, isFromButton: Boolean) {
                val mKeyword = inputText.trim()
                // Blank or whitespace-only input is ignored, and the previous keyword and list
                // stay as they were.
                if (TextUtils.isEmpty(mKeyword)) {
                    return
                }
                mSbvFamilyTransferSearchBar?.hideKeyboardAndClearFocus()
                // The keyword is stored before the request so that load-more pages use the same
                // query; offset 0 with true asks for a fresh first page.
                keyword = mKeyword
                mPresenter.requestFamilyMember(keyword, 0, true)
            }
        })
        // Touching the input reverses the hidden mode set on a more-click and lets the keyboard
        // show again. Returning false lets the EditText still handle the touch for focus and the
        // cursor.
        mSbvFamilyTransferSearchBar?.getInputView()?.setOnTouchListener { _, _ ->
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            return@setOnTouchListener false
        }

        mAdapter.setSource(mPresenter.provideMemberSource())
    }

    override fun initData() {
        mNsfFamilyTransferState?.let {
            // Starts in the same state that a successful load sets. The retry listener attached
            // here is reached from the state that failures show.
            it.setState(3)
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // Retry repeats the first-page request with the stored keyword, which is still
                    // null if no search has run.
                    mPresenter.requestFamilyMember(keyword, 0, true)
                }
            })
        }

        mTransferRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(this@FamilyTransferSearchActivity)
            it.adapter = mAdapter
        }
    }

    override fun providePresenter(): FamilyTransferContract.IPresenter {
        return FamilyTransferPresenter<FamilyTransferContract.IView, FamilyTransferContract.IModel>()
    }

    override fun provideModel(): FamilyTransferContract.IModel {
        return FamilyTransferModel()
    }

    /**
     * Shows the spinner and state 1 until one of the result callbacks below replaces them.
     */
    override fun onReceivedFamilyMemberLoading() {
        mSwipeRefreshLayout?.let {
            it.isRefreshing = true
        }
        mNsfFamilyTransferState?.let {
            it.setState(1)
        }
    }

    override fun onReceivedFamilyMemberEmpty() {
        mNsfFamilyTransferState?.let {
            it.setState(4)
        }
        // Clears the old rows, so a search with no matches shows an empty list. Passing false
        // stops further load-more calls.
        mAdapter.removeAllData()
        mSwipeRefreshLayout?.loadFinish()
        mAdapter.setLoadMoreCompleted(false)
    }

    override fun onReceivedFamilyMemberSuccess(isFirst: Boolean, membersEntity: FamilyMembersEntity) {
        mSwipeRefreshLayout?.loadFinish()
        mNsfFamilyTransferState?.let {
            it.setState(3)
        }
        mAdapter.setRole(FamilyConfig.MemberRole.look(membersEntity.currentMemberRole))
        // A non-empty page counts as more data. Example: a page of 20 is appended and paging
        // continues; a later page of 0 adds nothing and passes false, so paging stops.
        val mHasMore = !CollectionUtils.isEmpty(membersEntity.members)
        if (isFirst) {
            // A first page replaces the rows even when the page is empty.
            mAdapter.setData(membersEntity.members)
        } else if (mHasMore) {
            mAdapter.addData(membersEntity.members)
        }
        mAdapter.setLoadMoreCompleted(mHasMore)
    }

    override fun onReceivedFamilyMemberFailed(errno: Int, errMsg: String?) {
        // With no rows yet, the failure state with its retry listener is shown. Otherwise the
        // loaded rows stay visible and only the spinner stops.
        if (mAdapter.itemCount <= 0) {
            mNsfFamilyTransferState?.let {
                it.setState(2)
            }
        }else{
            mNsfFamilyTransferState?.let {
                it.setState(3)
            }
        }
        mSwipeRefreshLayout?.loadFinish()
    }

    override fun onReceivedFamilyMemberUpdate(memberEntity: FamilyMemberEntity) {
        mAdapter.updateMember(memberEntity)
    }

    override fun onReceivedFamilyMemberRemove(user: FamilyMemberEntity) {
        mAdapter.removeMember(user)
    }

    override fun onReceivedForbidMember(mutedTime: Long, memberEntity: FamilyMemberEntity) {
        // Each of these callbacks calls setResult, so only the last one before finishing reaches
        // the caller.
        mAdapter.refreshItemMuteTimeByUserId(mutedTime, memberEntity)

        val intent = Intent()
        intent.putExtra("forbidden_time", mutedTime)
        intent.putExtra("family_user_entity", memberEntity)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onReceivedForbidMemberByUserId(mutedTime: Long, userId: Int) {
        mAdapter.refreshItemMuteTimeByUserId(mutedTime, userId)

        val intent = Intent()
        intent.putExtra("forbidden_time", mutedTime)
        intent.putExtra("userId", userId)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onReceivedKickOutMember(user: BaseUserEntity?) {
        mAdapter.removeMember(user)

        val intent = Intent()
        // This result carries only the user entity, without forbidden_time.
        intent.putExtra("base_user_entity", user)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Member count changes are ignored on this screen.
     */
    override fun onReceivedFamilyMemberChanged(memberNum: Int, memberMaxNum: Int) {
    }
}
