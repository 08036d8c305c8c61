/*
 * Lets the user reorder a room's administrators by dragging rows, then sends the new order to the
 * server. receiveParam reads the received admin list and picks one of two backends:
 * VoiceChatRoomManagerModel for voice chat rooms, or the current RoomManager's configuration for
 * other rooms. initViews binds the list to an adapter and attaches an ItemTouchHelper, whose drag
 * swaps change the adapter's data list. The complete button, or a confirmed back press, submits
 * the ids in display order. Each path ends by finishing with RESULT_OK once its request succeeds.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.room.custom

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoleEnum
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomTypeEnum
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag
import com.pelnoren.chunk.controller.activity.roomsub.manage.room.RoomManagerDisplayModel
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerContract
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerModel
import com.pelnoren.chunk.controller.adapter.roomsub.manage.display.custom.RoomManagerCustomDisplayAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.RoomAdministratorsData
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R
import org.json.JSONArray
import java.util.Collections

class RoomManagerCustomDisplayActivity : BaseActivity() {
    /**
     * Created only on the voice chat path; on other paths it stays null, so every mModel?. call
     * does nothing.
     */
    private var mModel: VoiceChatRoomManagerModel? = null
    var mRoomId: String? = null
    /**
     * Stays UNKNOWN until receiveParam runs, so receiveParam must run before initViews for the
     * adapter to get the real role.
     */
    private var mCurrentIdentity = RoleEnum.UNKNOWN

    /**
     * The order as received, used for the count label and as the baseline that onBackPressed
     * compares against.
     */
    private var adminList: ArrayList<BaseUserEntity>? = null
    private var isFromVoice: Boolean = false

    private var customAdapter: RoomManagerCustomDisplayAdapter? = null
    private var roomManagerCustomDisplayActivityRvRecyclerView: RecyclerView? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun receiveParam() {
        intent.run {
            adminList = getParcelableArrayListExtraCompat("room_admins_list", BaseUserEntity::class.java)
            // True only when the roomType extra equals the VoiceChat type string; a missing extra
            // gives false.
            isFromVoice = RoomTypeEnum.VoiceChat.type == getStringExtra("roomType")
            if (!isFromVoice) {
                // Outside voice chat the room id and role come from the live RoomManager; with no
                // manager the user is treated as a visitor and mRoomId stays null.
                val roomManager = RoomManager.currentNullableInstance()
                if (roomManager != null) {
                    val configurationManager = roomManager.configurationManager
                    mRoomId = configurationManager.roomId
                    mCurrentIdentity = configurationManager.identity
                } else {
                    mCurrentIdentity = RoleEnum.VISITOR
                }
            } else {
                // The callback is set before anything else, so a later adminsSort result reaches
                // mCallback.onSortSucceed.
                mModel = VoiceChatRoomManagerModel()
                mModel?.setCallback(mCallback)
                mRoomId = mModel?.provideRoomId() ?: ""
                mCurrentIdentity = mModel?.provideRoomRole() ?: RoleEnum.VISITOR
            }
        }
    }

    override fun initViews() {
        setContentView(R.layout.layout_room_manager_custom_display)
        StatusBarUtil.setStatusBarMode(this, R.color.white)

        findViewById<TopView>(R.id.topView).run {
            initCommonTop(R.string.room_manage_admin_sort_type_custom)
            setLeftImageResource(R.drawable.img_close_default)
        }

        findViewById<TextView>(R.id.roomManagerCustomDisplayActivity_tv_adminCount).run {
            // Shows 0 when the list extra was absent.
            text = resources.getString(R.string.room_manage_admin_count, adminList?.size
                ?: 0)
        }

        findViewById<View>(R.id.roomManagerCustomDisplayActivity_tv_complete)?.run {
            setOnClickListener(onClickListener)
        }

        roomManagerCustomDisplayActivityRvRecyclerView = findViewById<RecyclerView?>(R.id.roomManagerCustomDisplayActivity_rv_recyclerView)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The adapter gets true only when the current role is OWNER.
            customAdapter = RoomManagerCustomDisplayAdapter(mCurrentIdentity == RoleEnum.OWNER, customAdapterListener).apply {
                refreshData(adminList)
                adapter = this
            }

            // Long-press dragging is turned off below, so a drag starts only when the adapter
            // calls onDragStart.
            val touchHelper = ItemTouchHelper(itemTouchHelperListener)
            this@RoomManagerCustomDisplayActivity.itemTouchHelper = touchHelper
            touchHelper.attachToRecyclerView(this)
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mModel = null
    }

    //<editor-fold desc="callback oc">
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // The complete button submits; any other view id falls back to the back-press
                // handling.
                R.id.roomManagerCustomDisplayActivity_tv_complete -> {
                    requestModifyAdministrator()
                }
                else -> onBackPressed()
            }
        }
    }

    private val mCallback = object : VoiceChatRoomManagerContract.IModel.IRequestListener {
        // Returns the launching intent as the result data, so the caller gets back the extras it
        // sent rather than a new list.
        override fun onSortSucceed() {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Left empty; on this screen only a successful sort changes anything.
        override fun onAddAdminSucceed(userId: String) {
        }

        override fun onRemoveAdminSucceed(position: Int) {
        }

        override fun onRequestAdminFailed(errno: Int, errMsg: String?) {
        }

        override fun onOperationAdminFailed(errno: Int, errMsg: String?) {
        }

        override fun onRequestAdminSucceed(canAdd: Boolean, admins: List<BaseUserEntity>?) {
        }
    }
    private val itemTouchHelperListener: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Vertical drags only, and no swipe directions, so onSwiped is never triggered.
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.absoluteAdapterPosition
            val toPosition = target.absoluteAdapterPosition

            customAdapter?.data?.run {
                // Swaps two rows each time the dragged row passes a neighbour. Dragging A from 0
                // to 2 in [A,B,C] gives onMove(0,1) and then (1,2): [B,A,C], then [B,C,A].
                Collections.swap(this, fromPosition, toPosition)
                roomManagerCustomDisplayActivityRvRecyclerView?.adapter?.notifyItemMoved(fromPosition, toPosition)
            }

            // Returning true tells ItemTouchHelper that the move was applied.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean = false
    }

    private val customAdapterListener: RoomManagerCustomDisplayAdapter.RoomManagerDisplayCustomAdapterListener = object : RoomManagerCustomDisplayAdapter.RoomManagerDisplayCustomAdapterListener {
        override fun onManagerAvatarClicked(user: BaseUserEntity) {
            // Opens the user panel with source tag "room_manager_sort", passing the current room
            // and role.
            UserPanelDialog.show(this@RoomManagerCustomDisplayActivity, "room_manager_sort", user.userId, user, mRoomId, mCurrentIdentity, false, FollowConfig.FollowSource.ROOM_FOLLOW, object : UserPanelDialog.UserPanelListenerAdapter() {
                override fun onIntoRoomClicked(roomId: String, typeEnum: RoomTypeEnum): Boolean {
                    // Enters another room only for a non-empty id that differs from this room. It
                    // returns true in every case.
                    if (!roomId.isNullOrEmpty() && roomId != mRoomId) {
                        EnterRoomUtils(this@RoomManagerCustomDisplayActivity).enterRoom(roomId, typeEnum, "userPanel")
                    }

                    return true
                }
            })
        }

        override fun onDragStart(position: Int) {
            roomManagerCustomDisplayActivityRvRecyclerView?.apply {
                // If no view holder is laid out for that position, the return skips the drag.
                itemTouchHelper?.startDrag(findViewHolderForAdapterPosition(position) ?: return)
            }
        }
    }
    //</editor-fold>

    override fun onBackPressed() {
        // Ask whether to save only when the order differs from the one received
        val displayAdapterSize = customAdapter?.data?.size
        val innerAdapterSize = adminList?.size
        // Sizes known and equal: compare userIds by index. Sizes differ: changed. Only one side
        // null: changed. Both null: unchanged. For example, received [u1,u2,u3] and shown
        // [u2,u1,u3] differ at index 0, so changed is true.
        val changed = if (displayAdapterSize != null && innerAdapterSize != null) {
            if (displayAdapterSize == innerAdapterSize) {
                var result = false
                for (i in 0..<displayAdapterSize) {
                    if (customAdapter!!.data!![i].userId != adminList!![i].userId) {
                        result = true
                        break
                    }
                }
                result
            } else {
                true
            }
        } else displayAdapterSize != null || innerAdapterSize != null

        if (changed) {
            // Confirming submits, and the screen finishes only when that request succeeds.
            // Cancelling discards the new order with RESULT_CANCELED.
            DialogHint.make(DialogConfig.Type.Cancelable, 1, this, R.string.room_manage_admin_sort_save_content, R.string.room_manage_admin_sort_save_sure, { requestModifyAdministrator() }, R.string.room_manage_admin_sort_save_cancel, {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }).show()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun requestModifyAdministrator() {
        customAdapter?.data?.run {
            // An empty list sends nothing and the screen stays open.
            if (size > 0) {
                val sortUserIdListJsonArray = JSONArray()
                this.forEach {
                    sortUserIdListJsonArray.put(it.userId)
                }
                // Both branches send the same array. The voice branch strips the brackets, so ids
                // a and b go out as "a","b" with their quotes kept. The other branch sends
                // ["a","b"] with SortTag.CUSTOM.
                if (this@RoomManagerCustomDisplayActivity.isFromVoice) {
                    // The voice room API takes the ids as a plain comma-separated list
                    mModel?.adminsSort(this@RoomManagerCustomDisplayActivity, sortUserIdListJsonArray.toString().replace("[", "").replace("]", ""))
                } else {
                    // mRoomId may be null here when no RoomManager existed at launch.
                    RoomManagerDisplayModel().changeAdministratorsSortTag(this@RoomManagerCustomDisplayActivity, SortTag.CUSTOM, sortUserIdListJsonArray.toString(), mRoomId, object : RoomAdministratorsData.AdministratorsListener() {
                        override fun onRequestAdministratorsSucceed(sortTag: SortTag?, administrators: ArrayList<BaseUserEntity>?, isSilenceLoading: Boolean, canAdd: Boolean) {
                            super.onRequestAdministratorsSucceed(sortTag, administrators, isSilenceLoading, canAdd)
                            // Returns the server's updated list under "room_admins_list", the same
                            // key receiveParam reads, so the caller can pass it straight back to
                            // this screen.
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("room_admins_list", administrators)
                            })
                            finish()
                        }
                    })
                }
            }
        }
    }
}
