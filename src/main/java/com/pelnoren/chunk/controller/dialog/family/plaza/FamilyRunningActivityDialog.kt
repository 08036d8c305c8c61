/*
 * Shows a bottom-anchored, cancelable dialog that lists family rooms in a horizontal list, where
 * tapping a room enters it. The room list must be handed in through setRoomList before the view is
 * created, because onViewCreated reads it once to fill the adapter and choose the view state. An
 * empty list hides the title and puts the state layout in state 4. Otherwise the title shows, the
 * state is 3 and the adapter receives the rooms.
 */
package com.pelnoren.chunk.controller.dialog.family.plaza

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.family.FamilyRoomAdapter
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class FamilyRunningActivityDialog : BaseDialogFragmentBizarreTypeDialog() {
    /**
     * Starts empty, so a dialog shown without setRoomList takes the empty branch in onViewCreated.
     */
    private var roomList: List<FamilyRoomEntity> = ArrayList()

    private var mFamilyRunningActivityTvTitleView: View? = null
    private var mFamilyRunningActivitySflStateFrameLayout: StateFrameLayout? = null
    private var mAdapter: FamilyRoomAdapter? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_family_running_activity, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Zero is passed where the join-success dialog passes a 48-dip value, and the window sits
        // at the bottom with wrapped height.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // The activity is read once here and captured by the room click callback, so later clicks
        // use this reference.
        val activity = activity
        mFamilyRunningActivityTvTitleView = findViewById<View>(R.id.familyRunningActivity_tv_titleView)
        mFamilyRunningActivitySflStateFrameLayout = findViewById<StateFrameLayout>(R.id.familyRunningActivity_sfl_stateFrameLayout)
        val recyclerView = findViewById<RecyclerView>(R.id.familyRunningActivity_rv_recyclerView)
        if (null != recyclerView) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
            mAdapter = FamilyRoomAdapter().apply {
                setFamilyRoomAdapter(object : FamilyRoomAdapter.IFamilyRoomAdapter {
                    override fun onRoomClick(roomEntity: FamilyRoomEntity) {
                        // The room is entered only when an activity is present and checkRun on it
                        // returns true.
                        if (null != activity && activity.checkRun()) {
                            // The room type is mapped through RoomConfig.RoomTypeEnum.look, and
                            // the entry carries the source familySquare along with the room's
                            // tags.
                            EnterRoomUtils(activity).enterRoomWithTag(EnterRoomConfig.Builder(roomEntity.roomId, RoomConfig.RoomTypeEnum.look(roomEntity.roomType))
                                    .source("familySquare")
                                    .build(),
                                    roomEntity.tagsEntity, null)
                        }
                    }

                    override fun onRoomUnbindClick(roomEntity: FamilyRoomEntity) {

                    }
                })
            }
            recyclerView.adapter = mAdapter
        }

        // roomList cannot be null by its type, so only emptiness decides which branch runs.
        if (roomList.isNullOrEmpty()) {
            mFamilyRunningActivityTvTitleView?.visibility = View.GONE
            mFamilyRunningActivitySflStateFrameLayout?.setState(4)
        } else {
            mFamilyRunningActivityTvTitleView?.visibility = View.VISIBLE
            mFamilyRunningActivitySflStateFrameLayout?.setState(3)

            // Skipped when the recycler view was not found, since mAdapter is then never created.
            mAdapter?.setData(roomList)
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWFTranslucent
    }

    override fun provideTag(): String? {
        return FamilyRunningActivityDialog::class.java.name
    }

    /**
     * Only stores the list; calling this after onViewCreated does not refresh the adapter, the
     * title or the state.
     */
    fun setRoomList(roomList: List<FamilyRoomEntity>) {
        this.roomList = roomList
    }
}
