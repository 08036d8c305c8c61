/*
 * Binds the pre-sent gift panel inside a parent layout. It shows one gift's icon and formatted
 * price and turns taps into listener callbacks. refreshPreSentGift stores the gift that a later
 * tap on the icon sends. Before the first refresh, or after a null refresh, taps on the icon do
 * nothing. A tap on the expand icon is reported whether or not a gift is stored.
 */
package com.pelnoren.chunk.controller.dialog.groom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.party.R

class GoldenMelodyGrabRoomSendGiftDialogPreSentHolder(
    parentContainsLayout:View,
    private val listener:GoldenMelodyGrabRoomSendGiftDialogPreSentHolderListener?
){
    private val root:View = parentContainsLayout.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_fl_preSentLayout)
    private val goldenMelodyGrabRoomSendGiftDialog_iv_expand:ImageView = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_iv_expand)
    val goldenMelodyGrabRoomSendGiftDialog_iv_preSentGiftImg:ImageView = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_iv_preSentGiftImg)
    private val goldenMelodyGrabRoomSendGiftDialog_tv_preSentPrice:TextView = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_preSentPrice)

    /**
     * Built once around the empty-gift drawable resource and used by both branches of
     * refreshPreSentGift, so every icon load goes through the same options.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.snatch_sing_room_gift_empty).setDuplicateLoadUriToDisplay(false).build()

    private var mPreSentGift: ImagePresentEntity? = null

    /**
     * One listener serves both clickable views, and any id other than the expand icon is treated
     * as the gift icon; the tap is dropped when no gift is stored or no listener was given.
     */
    private val mClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View) {
            if(v.id == R.id.goldenMelodyGrabRoomSendGiftDialog_iv_expand){
                listener?.onExpandClicked()
            } else {
                mPreSentGift?.run {
                    listener?.onSendClicked(this)
                }
            }
        }
    }

    init {
        goldenMelodyGrabRoomSendGiftDialog_iv_expand.setOnClickListener(mClickListener)
        goldenMelodyGrabRoomSendGiftDialog_iv_preSentGiftImg.setOnClickListener(mClickListener)
    }

    /**
     * A null gift clears the stored gift and the price text, so later icon taps send nothing; a
     * non-null gift loads iconNormalUrl and shows getPrice() formatted by NumberUtil.formatNumber.
     */
    fun refreshPreSentGift(gift: ImagePresentEntity?){
        mPreSentGift = gift
        if(gift != null){
            ImageLoader.ins().displayImage(gift.iconNormalUrl,goldenMelodyGrabRoomSendGiftDialog_iv_preSentGiftImg,mOptions)
            goldenMelodyGrabRoomSendGiftDialog_tv_preSentPrice.setText(NumberUtil.formatNumber(goldenMelodyGrabRoomSendGiftDialog_tv_preSentPrice.context,gift.getPrice()))
        } else {
            ImageLoader.ins().displayImage("",goldenMelodyGrabRoomSendGiftDialog_iv_preSentGiftImg,mOptions)
            goldenMelodyGrabRoomSendGiftDialog_tv_preSentPrice.setText("")
        }
    }

    fun getRoot(): View {
        return root
    }

    interface GoldenMelodyGrabRoomSendGiftDialogPreSentHolderListener{
        fun onExpandClicked()
        fun onSendClicked(gift:ImagePresentEntity)
    }
}
