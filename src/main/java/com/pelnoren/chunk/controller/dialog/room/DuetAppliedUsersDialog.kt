/*
 * Shows the users who have applied to a duet task in a room, loaded with a GET request keyed by
 * room and task id and kept current by calls that append, reorder or remove single applicants. Two
 * adapters hold the applicants: one with everyone, and one with only those the chat manager
 * reports as friends. A checkbox swaps which adapter the list shows. Every change passes through
 * refreshFilterFollowers, which picks the adapter, sets the state page and rewrites the count
 * label. Instances come from make, which stores the room, task and listener that onViewCreated
 * later needs.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.mood.TouchEventLinearLayout
import com.pelnoren.chunk.controller.adapter.room.duet.DuetAppliedUsersAdapter
import com.pelnoren.chunk.controller.adapter.room.duet.DuetAppliedUsersAdapterListener
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity
import com.pelnoren.chunk.model.room.duet.DuetAppliedUsersResponseEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

/**
 * 合唱申请用户列表对话框
 */
class DuetAppliedUsersDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var duetAppliedUsersDialog_fl_root: FrameLayout? = null
    private var duetAppliedUsersDialog_tell_content: TouchEventLinearLayout? = null
    private var duetAppliedUsersDialog_cl_content: ConstraintLayout? = null
    private var duetAppliedUsersDialog_tv_count: TextView? = null
    private var duetAppliedUsersDialog_tv_invite: TextView? = null
    private var duetAppliedUsersDialog_iv_followedFilterCheckbox: ImageView? = null
    private var duetAppliedUsersDialog_nsfl_state: NestedStateFrameLayout? = null
    private var duetAppliedUsersDialog_rv_users: RecyclerView? = null

    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Largest height in pixels the content panel may reach by dragging: screen height minus 210dp.
     * It is set in onViewCreated and stays 0 until then.
     */
    private var maximumHeight: Int = 0

    private var mListener: DuetAppliedUsersDialogListener? = null

    /**
     * Room and task ids sent as request parameters, set only through make. If either is null or
     * empty, refreshAppliedUsers dismisses the dialog instead of loading.
     */
    private var mRoomId: String? = null
    private var mTaskId: String? = null

    /**
     * Last list returned by the server. The followed-only list is rebuilt from it whenever the
     * filter is switched on.
     */
    private var mAllUsers: List<DuetAppliedUserEntity>? = null

    /**
     * Whether the list currently shows only friends. It is changed only inside
     * refreshFilterFollowers.
     */
    private var filterFollowed = false
    /**
     * Count passed in from make and overwritten with the size of each successful response.
     * refreshCount reads the all-users adapter rather than this field.
     */
    private var mAppliedUsersCount: Int = 0

    /**
     * One listener serves three views, told apart by identity. The checkbox flips the filter, the
     * invite text goes to the dialog listener, and a tap on the root frame dismisses.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == duetAppliedUsersDialog_iv_followedFilterCheckbox) {
                refreshFilterFollowers(!filterFollowed)
            } else if (v == duetAppliedUsersDialog_tv_invite) {
                mListener?.onInviteClicked()
            } else if (v == duetAppliedUsersDialog_fl_root) {
                dismiss()
            }
        }
    }

    private val mAdapterListener = object : DuetAppliedUsersAdapterListener {
        override fun onAgreeUserApplyClicked(user: DuetAppliedUserEntity) {
            mListener?.onAgreeApplyUserClicked(user)
        }

        override fun onUserAvatarClicked(user: DuetAppliedUserEntity) {
            // Opens the profile panel only while the host activity exists and checkRun accepts it;
            // otherwise the tap is ignored.
            val activity: FragmentActivity = activity ?: return
            if (!checkRun(activity)) return
            UserPanelDialog.show(activity, "duet_accompany_download", user.userId, user, mRoomId, true, FollowConfig.FollowSource.ROOM_FOLLOW, null)
        }
    }

    /**
     * Both adapters share the same item listener, so agree and avatar taps behave alike in either
     * filter mode.
     */
    private val mAllUsersAdapter = DuetAppliedUsersAdapter(mAdapterListener)
    private val mFollowedAdapter = DuetAppliedUsersAdapter(mAdapterListener)

    /**
     * Adds a new applicant to the all-users adapter, and also to the followed adapter when the
     * chat manager has them as a friend. Passing the current filter value leaves the shown adapter
     * in place and only updates the state page and count.
     */
    fun processNewUserApply(user: DuetAppliedUserEntity) {
        mAllUsersAdapter.append(user)
        if (IMManagerParty.instance().extChat.hasFriend(user.userId)) {
            mFollowedAdapter.append(user)
        }

        refreshFilterFollowers(filterFollowed)
    }

    /**
     * Passes the changed applicant to bringToFront on the all-users adapter, and on the followed
     * adapter only for friends, then updates the state page and count.
     */
    fun processAppliedUserUpdated(user: DuetAppliedUserEntity) {
        mAllUsersAdapter.bringToFront(user)
        if (IMManagerParty.instance().extChat.hasFriend(user.userId)) {
            mFollowedAdapter.bringToFront(user)
        }

        refreshFilterFollowers(filterFollowed)
    }

    /**
     * Removal runs on both adapters regardless of friendship, so the applicant is cleared from the
     * followed list even if they are no longer a friend.
     */
    fun processAppliedUserCanceled(userId: Int) {
        mAllUsersAdapter.remove(userId)
        mFollowedAdapter.remove(userId)

        refreshFilterFollowers(filterFollowed)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater
                .inflate(R.layout.dialog_duet_applied_users, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        duetAppliedUsersDialog_fl_root = view
                .findViewById(R.id.duetAppliedUsersDialog_fl_root)
        duetAppliedUsersDialog_tell_content = view
                .findViewById(R.id.duetAppliedUsersDialog_tell_content)
        duetAppliedUsersDialog_cl_content = view
                .findViewById(R.id.duetAppliedUsersDialog_cl_content)
        duetAppliedUsersDialog_tv_count = view
                .findViewById(R.id.duetAppliedUsersDialog_tv_count)
        duetAppliedUsersDialog_tv_invite = view
                .findViewById(R.id.duetAppliedUsersDialog_tv_invite)
        duetAppliedUsersDialog_iv_followedFilterCheckbox = view
                .findViewById(R.id.duetAppliedUsersDialog_iv_followedFilterCheckbox)
        duetAppliedUsersDialog_nsfl_state = view
                .findViewById(R.id.duetAppliedUsersDialog_nsfl_state)
        duetAppliedUsersDialog_rv_users = view
                .findViewById(R.id.duetAppliedUsersDialog_rv_users)
        // Vertical and not reversed. It is kept in mLayoutManager so the drag checks can ask for
        // the last fully visible row.
        val layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false)
        duetAppliedUsersDialog_rv_users?.layoutManager = layoutManager
        mLayoutManager = layoutManager
        duetAppliedUsersDialog_fl_root?.setOnClickListener(mClickListener)
        duetAppliedUsersDialog_iv_followedFilterCheckbox?.setOnClickListener(mClickListener)
        duetAppliedUsersDialog_tv_invite?.setOnClickListener(mClickListener)

        // 210dp is converted to pixels for this device before being subtracted from the display
        // height.
        maximumHeight = DeviceConfig.displayHeightPixels() - DipPxConversion.dip2px(view.context, 210f)

        // The content layout reports vertical drags. The panel grows only while it is below
        // maximumHeight and the list still has rows after its last fully visible one.
        duetAppliedUsersDialog_tell_content?.listener = object : TouchEventLinearLayout.TouchEventLinearLayoutListener {
            // Claims the gesture only for a negative offsetY while growth is still possible. A
            // null height or layout manager falls back to Int.MAX_VALUE, which makes the check
            // fail.
            override fun shouldInterceptTouchEvent(layout: TouchEventLinearLayout, offsetY: Int): Boolean {
                if (offsetY < 0 && maximumHeight > (duetAppliedUsersDialog_cl_content?.layoutParams?.height
                                ?: Int.MAX_VALUE) && (getUsingAdapter().getItemCount() - 1) > (mLayoutManager?.findLastCompletelyVisibleItemPosition()
                                ?: Int.MAX_VALUE)) {
                    return true
                }
                return false
            }

            // Grows the panel by a positive offsetY, capped at maximumHeight, and returns the
            // pixels actually added, negated. It returns 0 when the conditions fail or the panel
            // has no layout params.
            override fun processTouchEvent(layout: TouchEventLinearLayout, offsetY: Int): Int {
                if (offsetY > 0 && maximumHeight > (duetAppliedUsersDialog_cl_content?.layoutParams?.height
                                ?: Int.MAX_VALUE) && (getUsingAdapter().getItemCount() - 1) > (mLayoutManager?.findLastCompletelyVisibleItemPosition()
                                ?: Int.MAX_VALUE)) {
                    duetAppliedUsersDialog_cl_content?.let {
                        val lp = it.layoutParams ?: return@let

                        val ignoreOffset: Int
                        var newHeight = lp.height + offsetY
                        // Example: height 1750, cap 1770, offsetY 50. The new height 1800 is
                        // clamped to 1770 and the return is 1750 − 1770 = −20. Below the cap,
                        // height 1000 would become 1050 and return −50.
                        if (newHeight > maximumHeight) {
                            ignoreOffset = lp.height - maximumHeight
                            newHeight = maximumHeight
                        } else {
                            ignoreOffset = -offsetY
                        }
                        lp.height = newHeight
                        it.layoutParams = lp

                        return ignoreOffset
                    }
                }
                return 0
            }
        }

        // force = true applies the checkbox image and adapter for the initial filter value even
        // though filterFollowed already holds it, so the list has an adapter before the request
        // returns.
        refreshFilterFollowers(filterFollowed, true)
        refreshAppliedUsers()
    }

    /**
     * Notifies the listener whenever the view is torn down, whatever caused the dismissal.
     */
    override fun onViewDestroyed() {
        mListener?.onDismissed(this)
    }

    /**
     * The window fills the screen, is anchored to the bottom, and can be cancelled by back or by
     * touching outside.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window ?: return
        val attributes = window.attributes ?: return
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        attributes.gravity = Gravity.BOTTOM
        attributes.horizontalMargin = 0f
        attributes.verticalMargin = 0f
        window.attributes = attributes
    }

    /**
     * Sets state 1 before the request. On success it replaces the all-users adapter contents and
     * the count; on failure it sets state 2 and installs a one-shot retry.
     */
    internal fun refreshAppliedUsers() {
        val activity: FragmentActivity = activity ?: return
        val roomId: String? = mRoomId
        val taskId: String? = mTaskId

        // Without both ids there is nothing to query, so the dialog closes itself.
        if (roomId.isNullOrEmpty() || taskId.isNullOrEmpty()) {
            dismiss()
            return
        }

        duetAppliedUsersDialog_nsfl_state?.setState(1)
        OwnRequest.OwnRequestBuilder<DuetAppliedUsersResponseEntity>(activity, object : OwnRequest.OwnRequestCallback<DuetAppliedUsersResponseEntity>() {
            override fun onRequestSuccess(response: DuetAppliedUsersResponseEntity) {
                // The response list replaces everything held, including applicants appended since
                // the last load.
                mAllUsers = response.users
                mAllUsersAdapter.refresh(mAllUsers)

                mAppliedUsersCount = mAllUsers?.size ?: 0

                refreshFilterFollowers(filterFollowed)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                val nsfl_state = duetAppliedUsersDialog_nsfl_state ?: return
                nsfl_state.setState(2)
                nsfl_state.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        // The listener is cleared before retrying, so a second tap cannot start a
                        // duplicate request. A new listener is installed if the retry fails again.
                        nsfl_state.setFailedPageClickedListener(null)
                        refreshAppliedUsers()
                    }
                })
            }

            override fun onParseData(jsonObject: JSONObject?): DuetAppliedUsersResponseEntity? {
                return DuetAppliedUsersResponseEntity(jsonObject)
            }
        }).interfaceName("/api/room/duet/apply")
                .param("roomId", roomId)
                .param("taskId", taskId)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    /**
     * Returns the adapter chosen by the current filter. The drag checks use it to know how many
     * rows exist.
     */
    private fun getUsingAdapter(): RecyclerView.Adapter<*> {
        return if (filterFollowed) mFollowedAdapter else mAllUsersAdapter
    }

    /**
     * Switches adapter and checkbox image only when the requested mode differs or force is set;
     * otherwise it just re-evaluates the state page: 3 when the shown adapter has rows, 4 when it
     * is empty. Switching to followed rebuilds that list from mAllUsers, while switching to all
     * reuses mAllUsersAdapter as it is.
     */
    private fun refreshFilterFollowers(followed: Boolean, force: Boolean = false) {
        if (followed) {
            if (filterFollowed != followed || force) {
                duetAppliedUsersDialog_iv_followedFilterCheckbox?.setImageResource(R.drawable.public_icn_checked_main_48)
                mFollowedAdapter.refresh(allocateFollowedUsers(mAllUsers))
                duetAppliedUsersDialog_rv_users?.adapter = mFollowedAdapter
                filterFollowed = followed
            }

            if (mFollowedAdapter.getItemCount() > 0) {
                duetAppliedUsersDialog_nsfl_state?.setState(3)
            } else {
                duetAppliedUsersDialog_nsfl_state?.setState(4)
            }
        } else {
            if (filterFollowed != followed || force) {
                duetAppliedUsersDialog_iv_followedFilterCheckbox?.setImageResource(R.drawable.public_icn_check_20b_48)
                duetAppliedUsersDialog_rv_users?.adapter = mAllUsersAdapter
                filterFollowed = followed
            }

            if (mAllUsersAdapter.getItemCount() > 0) {
                duetAppliedUsersDialog_nsfl_state?.setState(3)
            } else {
                duetAppliedUsersDialog_nsfl_state?.setState(4)
            }
        }

        refreshCount()
    }

    /**
     * The label counts every applicant in the all-users adapter, even while only friends are
     * shown.
     */
    private fun refreshCount() {
        duetAppliedUsersDialog_tv_count?.text = duetAppliedUsersDialog_tv_count?.resources?.getString(R.string.room_duet_applied_users_count, mAllUsersAdapter.itemCount)
    }

    /**
     * Keeps input order, and a null list yields an empty list. Friendship is read from the chat
     * manager at call time.
     */
    private fun allocateFollowedUsers(users: List<DuetAppliedUserEntity>?): List<DuetAppliedUserEntity> {
        val result = ArrayList<DuetAppliedUserEntity>()
        val extChat: IMManagerPartyExtChat = IMManagerParty.instance().extChat
        if (users != null) {
            for (user in users) {
                if (extChat.hasFriend(user.userId)) {
                    result.add(user)
                }
            }
        }
        return result
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideTag(): String? {
        return "DuetAppliedUsersDialog"
    }

    /**
     * Priority reported through DialogHint.AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 200
    }

    companion object {

        /**
         * 创建对话框
         *
         * @param fragmentActivity FragmentActivity
         * @param roomId           房间Id
         * @param taskId           任务Id
         * @return DuetAppliedUsersDialog
         */
        fun make(fragmentActivity: FragmentActivity?, roomId: String?, taskId: String?, appliedUsersCount: Int, listener: DuetAppliedUsersDialogListener?): DuetAppliedUsersDialog {
            // The dialog uses an empty constructor and has its fields set directly; none of these
            // values go into fragment arguments.
            val dlg = DuetAppliedUsersDialog()
            dlg.setDependentActivity(fragmentActivity)
            dlg.mRoomId = roomId
            dlg.mTaskId = taskId
            dlg.mAppliedUsersCount = appliedUsersCount
            dlg.mListener = listener
            return dlg
        }
    }

    /**
     * 合唱申请用户列表对话框事件监听
     */
    interface DuetAppliedUsersDialogListener {
        /**
         * Called from onViewDestroyed with this dialog.
         */
        fun onDismissed(dialog: DuetAppliedUsersDialog?)

        /**
         * Called when an applicant's agree control is tapped in either list; the dialog does not
         * remove the applicant itself.
         */
        fun onAgreeApplyUserClicked(user: DuetAppliedUserEntity)

        /**
         * Called from the invite text; the dialog stays open.
         */
        fun onInviteClicked()
    }
}
