/*
 * Shows a full-screen dialog listing who received a voice room treasure box. The static show
 * builds the dialog, stores the id, looked-up box type, portrait and nickname on it, wraps it with
 * DialogHint.make and shows it. Those fields must be set before the view is created, because
 * onViewCreated reads them through loadData. onViewCreated binds the views, wires the close
 * buttons and retry, and sets up the list before calling loadData, which fills the header and asks
 * TreasureDetailData for the receivers. The callback moves the StateFrameLayout between states
 * and, on success, hands the list to the adapter and shows its size.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.dialog.room.adapter.VoiceRoomTreasureDetailAdapter
import com.pelnoren.chunk.model.room.TreasureDetailData
import com.pelnoren.chunk.model.room.TreasureReceiveEntity
import com.pelnoren.party.R

class VoiceRoomTreasureDetailDialog : BaseDialogFragmentBizarreTypeDialog() {
    companion object {
        const val TAG = "VoiceRoomTreasureDetailDialog"

        @JvmStatic
        fun show(
            activity: FragmentActivity,
            treasureId: String,
            treasureType: String,
            userPortrait: String,
            userNickName: String
        ): DialogHint? {
            // Returns null without building anything when the activity is finishing, so callers
            // must handle a null result.
            return if (!activity.isFinishing) {
                val dialog = VoiceRoomTreasureDetailDialog()
                dialog.setDependentActivity(activity)
                dialog.mTreasureId = treasureId
                // The raw type string is mapped through TreasureBoxTextEnum.look into a nullable
                // field, and loadData leaves the box-type title untouched when it is null.
                dialog.mTreasureType = RoomConfig.TreasureBoxTextEnum.look(treasureType)
                dialog.mUserPortrait = userPortrait
                dialog.mUserNickName = userNickName
                val dialogHint =
                    DialogHint.make(
                        dialog as DialogHint.BizarreTypeDialog
                    )
                dialogHint.show()
                dialogHint
            } else {
                null
            }
        }
    }

    /**
     * Created on first access in initRecyclerView and kept for the dialog's life, so each
     * successful retry replaces the data in the same adapter.
     */
    private val mAdapter: VoiceRoomTreasureDetailAdapter by lazy {
        VoiceRoomTreasureDetailAdapter()
    }
    private var mUserPortrait: String? = null
    private var mUserNickName: String? = null
    private var mTreasureId: String? = null
    private var mTreasureType: RoomConfig.TreasureBoxTextEnum? = null
    private var ivAvatar: ImageView? = null
    private var tvNickName: BaseTextView? = null
    private var tvBoxType: BaseTextView? = null
    private var tvMemberCount: BaseTextView? = null
    private var recyclerView: RecyclerView? = null
    private var stateFrameLayout: StateFrameLayout? = null

    /**
     * Lets back press and touches outside dismiss the dialog, and asks the window for full width
     * and height before any content is attached.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.also {
            it.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        supportStatusBar(false, false)
        return inflater.inflate(
            R.layout.layout_voice_treasure_detail_dialog,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // The window background becomes a color of 0, which is fully transparent, so only the
        // inflated layout is visible. The attributes are assigned back through the setter so the
        // MATCH_PARENT size actually reaches the window.
        dialog?.window?.also {
            it.setBackgroundDrawable(ColorDrawable(0))
            it.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                it.attributes = this
            }
        }
        ivAvatar = view.findViewById(R.id.ivAvatar)
        tvNickName = view.findViewById(R.id.tvNickName)
        tvBoxType = view.findViewById(R.id.tvBoxType)
        tvMemberCount = view.findViewById(R.id.tvMemberCount)
        recyclerView = view.findViewById(R.id.recyclerView)
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        // The close icon and the confirm text both just dismiss; neither reports a result.
        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.tvKnow).setOnClickListener {
            dismiss()
        }
        initRecyclerView()
        // A retry from the state layout reruns all of loadData, so the nickname, box type and
        // avatar are set again along with the new request.
        stateFrameLayout?.resetOnRetryListener {
            loadData()
        }
        loadData()
    }

    private fun initRecyclerView() {
        recyclerView?.also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = mAdapter
        }
    }

    private fun loadData() {
        // Stops when the fragment has no activity or the activity is finishing, so no view is
        // touched and no request is made.
        val activity = this.activity ?: return
        if (!activity.isFinishing) {
            tvNickName?.text = mUserNickName
            mTreasureType?.also {
                // The enum's nameRes string is passed as the single format argument of
                // voice_room_treasure_detail_type_title.
                val typeName = activity.getString(it.nameRes)
                tvBoxType?.text = activity.getString(
                    R.string.voice_room_treasure_detail_type_title,
                    typeName
                )
            }
            stateFrameLayout?.visibility = View.VISIBLE
            // The state layout is shown with state 1 before the request. Success sets state 3 and
            // hides it, and failure shows it with state 2, where its retry listener applies.
            stateFrameLayout?.state = 1
            ImageLoader.ins().displayImage(mUserPortrait, ivAvatar,
                LoadImageUtils.getBuilder(R.drawable.public_default_head)
                    .displayer(CircleBitmapDisplayer()).build())
            // The id may be null here. The listener runs later and writes to the views and adapter
            // held in this dialog's fields.
            TreasureDetailData.getTreasureDetail(
                activity,
                mTreasureId,
                object : TreasureDetailData.IRequestTreasureDetailListener {
                    override fun onRequestSuccess(list: List<TreasureReceiveEntity>) {
                        stateFrameLayout?.state = 3
                        stateFrameLayout?.visibility = View.GONE
                        // The received list replaces the adapter data, and the member count is the
                        // list size, so an empty list shows 0.
                        mAdapter.setData(list)
                        tvMemberCount?.text = activity.getString(
                            R.string.voice_room_treasure_detail_member_count,
                            list.size
                        )
                    }

                    // errNo and errMsg are not used, and rows and count from an earlier success
                    // stay as they were behind the state layout.
                    override fun onRequestFail(errNo: Int, errMsg: String) {
                        stateFrameLayout?.visibility = View.VISIBLE
                        stateFrameLayout?.state = 2
                    }
                }
            )
        }

    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideDialogFragmentStyle(): Int {
        // STYLE_NO_FRAME removes the dialog's own frame, title and background, so the inflated
        // layout supplies all of it.
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return TAG
    }
}
