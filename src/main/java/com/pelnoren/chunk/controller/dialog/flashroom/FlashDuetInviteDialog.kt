package com.pelnoren.chunk.controller.dialog.flashroom

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.adapter.flashroom.duet.tacit.FlashDuetRoomTacitModeInviteBeatsPageAdapter
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.party.R

/**
 * 闪电合唱 默契模式 邀请对方合唱：分页展示可邀请的伴奏，点邀请发给对方。
 * States as the beats request reports them: 1 requesting, 2 failed, 3 loaded, 4 empty.
 */
class FlashDuetInviteDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    interface IFlashDuetInviteDialog {
        fun onInviteClick(entity: FlashDuetAccompanyEntity)
        fun onRetryClick()
        fun onSelectedPositionChange(position: Int)
    }

    private var listener: IFlashDuetInviteDialog? = null
    private var stateLayout: StateFrameLayout? = null
    private var viewPager: ViewPager2? = null
    private var pageAdapter: FlashDuetRoomTacitModeInviteBeatsPageAdapter? = null

    /** the request may answer before the view exists; the last answer is kept for it */
    private var currentState = 1
    private var currentList: ArrayList<FlashDuetAccompanyEntity>? = null
    private var defaultPosition = 0

    fun setListener(listener: IFlashDuetInviteDialog?) {
        this.listener = listener
    }

    fun updateDefaultPosition(position: Int) {
        defaultPosition = position
    }

    fun updateState(state: Int, list: ArrayList<FlashDuetAccompanyEntity>?) {
        currentState = state
        if (state == 3) {
            currentList = list
        }
        applyState()
    }

    fun updateBeatInvalid(entity: FlashDuetAccompanyEntity) {
        pageAdapter?.updateEntityValid(entity)
    }

    private fun applyState() {
        val stateLayout = stateLayout ?: return
        stateLayout.setState(currentState)
        if (currentState == 3) {
            val adapter = pageAdapter ?: return
            adapter.setData(currentList)
            viewPager?.setCurrentItem(adapter.getRecyclerPosition(defaultPosition), false)
        }
    }

    private val inviteClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val entity = v?.tag as? FlashDuetAccompanyEntity ?: return
            if (entity.isValid) {
                listener?.onInviteClick(entity)
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_flash_duet_invite, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stateLayout = view.findViewById(R.id.flashDuetInviteDialog_sfl_state)
        stateLayout?.resetOnRetryListener { listener?.onRetryClick() }
        viewPager = view.findViewById(R.id.flashDuetInviteDialog_vp2_pages)
        // the click listener has to be in place before the first page holder is made
        pageAdapter = FlashDuetRoomTacitModeInviteBeatsPageAdapter().apply {
            setClickListener(inviteClickListener)
        }
        viewPager?.adapter = pageAdapter
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val adapter = pageAdapter ?: return
                if (adapter.itemCount > 0) {
                    listener?.onSelectedPositionChange(adapter.getRealPosition(position))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // the padded copies at both ends jump to the real page they copy, so paging wraps
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    val pager = viewPager ?: return
                    pageAdapter?.getNextPagePosition(pager.currentItem)?.let {
                        pager.setCurrentItem(it, false)
                    }
                }
            }
        })
        applyState()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        stateLayout = null
        viewPager = null
        pageAdapter = null
    }

    override fun provideTag(): String {
        return FlashDuetInviteDialog::class.java.simpleName
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }
}
