/*
 * Drives the expanded "all gifts" panel of the send-gift dialog: it looks up its views inside a
 * given container, shows gifts in a horizontal RecyclerView, and relays gift taps and shrink and
 * recharge clicks to an optional listener. Callers push state in through the refresh and update
 * methods: the gift list with a preselected gift, a new selection, the target singer and a balance
 * figure. The description line always shows the memo of the preselected gift, resolved through
 * LangManager.
 */
package com.pelnoren.chunk.controller.dialog.groom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.controller.adapter.groom.GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapter
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity
import com.pelnoren.party.R

/**
 * Every callback goes through l?, so a null listener leaves the panel displaying data but makes
 * all taps do nothing.
 */
class GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolder(parentContainsLayout: View, private val l: GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolderListener?) {
    val root: View
    private val goldenMelodyGrabRoomSendGiftDialog_iv_shrink: ImageView
    private val goldenMelodyGrabRoomSendGiftDialog_tv_recharge: TextView
    private val goldenMelodyGrabRoomSendGiftDialog_tv_remainKBean: TextView
    private val goldenMelodyGrabRoomSendGiftDialog_tv_target: TextView
    private val goldenMelodyGrabRoomSendGiftDialog_tv_desc: TextView
    private val goldenMelodyGrabRoomSendGiftDialog_rv_gifts: RecyclerView
    private val mAdapter = GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapter()
    /**
     * Last singer shown, kept only so updateTarget can skip a text update when the userId has not
     * changed.
     */
    private var mTarget: GoldenMelodyGrabUserEntity? = null

    /**
     * Relays a tapped gift from the adapter to the holder listener unchanged.
     */
    private val mAdapterListener = object : GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapter.GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapterListener {
        override fun onGiftClicked(gift: ImagePresentEntity) {
            l?.onGiftClicked(gift)
        }
    }

    /**
     * One instance serves both the shrink and recharge views and dispatches on view id; any other
     * id is ignored.
     */
    private var mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v.id == R.id.goldenMelodyGrabRoomSendGiftDialog_iv_shrink) l?.onShrinkClicked()
            else if (v.id == R.id.goldenMelodyGrabRoomSendGiftDialog_tv_recharge) l?.onRechargeClicked()
        }
    }

    init {
        // Root must be found first, because every later lookup searches only inside it; the cast
        // fails if the container has no view with this id.
        root = parentContainsLayout.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_cl_allGifts) as View
        goldenMelodyGrabRoomSendGiftDialog_iv_shrink = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_iv_shrink)
        goldenMelodyGrabRoomSendGiftDialog_tv_recharge = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_recharge)
        goldenMelodyGrabRoomSendGiftDialog_tv_remainKBean = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_remainKBean)
        goldenMelodyGrabRoomSendGiftDialog_tv_target = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_target)
        goldenMelodyGrabRoomSendGiftDialog_tv_desc = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_desc)
        goldenMelodyGrabRoomSendGiftDialog_rv_gifts = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_rv_gifts)
        // With no item animator, refreshItems and refreshPreItem redraw items without the default
        // change animations.
        goldenMelodyGrabRoomSendGiftDialog_rv_gifts.setItemAnimator(null)
        goldenMelodyGrabRoomSendGiftDialog_rv_gifts.setLayoutManager(LinearLayoutManager(goldenMelodyGrabRoomSendGiftDialog_rv_gifts.getContext(), RecyclerView.HORIZONTAL, false))
        goldenMelodyGrabRoomSendGiftDialog_rv_gifts.setAdapter(mAdapter)
        mAdapter.listener = mAdapterListener
        goldenMelodyGrabRoomSendGiftDialog_iv_shrink.setOnClickListener(mClickListener)
        goldenMelodyGrabRoomSendGiftDialog_tv_recharge.setOnClickListener(mClickListener)
    }

    /**
     * refreshItems must run before preSentItemPosition is read, since the adapter works out that
     * index from the new list; a negative value means the gift was not found, so no scroll
     * happens, while index 7, for example, scrolls the row to item 7.
     */
    fun refreshGifts(gifts: List<ImagePresentEntity>?, preSentGift: ImagePresentEntity?) {
        mAdapter.refreshItems(gifts, preSentGift)
        val preSentItemPosition: Int = mAdapter.preSentItemPosition
        if (preSentItemPosition >= 0) {
            goldenMelodyGrabRoomSendGiftDialog_rv_gifts.scrollToPosition(preSentItemPosition)
        }
        // A null preSentGift passes a null memo into findValidText.
        goldenMelodyGrabRoomSendGiftDialog_tv_desc.setText(LangManager.instance().findValidText(preSentGift?.getMemo()))
    }

    /**
     * Changes only the selection and the description; unlike refreshGifts it does not reload the
     * list or scroll.
     */
    fun updatePreSentGift(gift: ImagePresentEntity?) {
        mAdapter.refreshPreItem(gift)
        goldenMelodyGrabRoomSendGiftDialog_tv_desc.setText(LangManager.instance().findValidText(gift?.getMemo()))
    }

    fun updateTarget(singer: GoldenMelodyGrabUserEntity?) {
        // Compares by userId, so two nulls count as equal: a first call with null leaves the label
        // untouched, while a switch from one singer to another rewrites it.
        if (mTarget?.userId == singer?.userId) return
        mTarget = singer
        // A null singer or a null nickname clears the label.
        goldenMelodyGrabRoomSendGiftDialog_tv_target.setText(singer?.nickname ?: "")
    }

    fun updateOwnKBeanNum(ownKBeanNum: Long) {
        // Shows the balance as a plain number with no grouping or unit.
        goldenMelodyGrabRoomSendGiftDialog_tv_remainKBean.setText(ownKBeanNum.toString())
    }

    interface GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolderListener {
        fun onShrinkClicked()
        fun onRechargeClicked()
        fun onGiftClicked(gift: ImagePresentEntity)
    }
}
