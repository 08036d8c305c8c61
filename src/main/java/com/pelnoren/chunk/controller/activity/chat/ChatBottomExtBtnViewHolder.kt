/*
 * Connects four image buttons in a bottom extension area to the four callbacks of
 * IExtBtnClickListener. Each button is looked up lazily from the passed view. One shared click
 * listener compares the clicked view with each button and calls the matching callback. showGiftBtn
 * only decides at construction whether the gift button takes up layout space.
 */
package com.pelnoren.chunk.controller.activity.chat

import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

/**
 * @Description: 底部扩展按钮区域的ViewHolder
 */
class ChatBottomExtBtnViewHolder(view: View, showGiftBtn : Boolean = true, private val extBtnClickListener: IExtBtnClickListener) {

    interface IExtBtnClickListener{
        /**
         * 图片点击事件
         */
        fun pictureClick()

        /**
         * 拍摄点击事件
         */
        fun cameraClick()

        /**
         * 礼物点击事件
         */
        fun giftClick()

        /**
         * 分享心情点击事件
         */
        fun shareMood()
    }

    /**
     * Each lazy lookup first runs in the init block, so the passed view must already hold all four
     * ids when this holder is constructed.
     */
    private val pictureView : ImageView by lazy {
        view.findViewById<ImageView>(R.id.pictureView)
    }

    private val cameraView : ImageView by lazy {
        view.findViewById<ImageView>(R.id.cameraView)
    }

    private val giftView : ImageView by lazy {
        view.findViewById<ImageView>(R.id.giftView)
    }

    private val shareMoodView : ImageView by lazy {
        view.findViewById<ImageView>(R.id.shareMoodView)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A view that matches none of the four buttons is ignored, so reusing this listener
            // elsewhere has no effect.
            if (v == pictureView){
                extBtnClickListener.pictureClick()
            }else if(v == cameraView){
                extBtnClickListener.cameraClick()
            }else if(v == giftView){
                extBtnClickListener.giftClick()
            }else if(v == shareMoodView){
                extBtnClickListener.shareMood()
            }
        }
    }

    init {
        // GONE also frees the button's layout space, and the button still receives the listener
        // below.
        giftView.visibility = if(showGiftBtn) View.VISIBLE else View.GONE

        pictureView.setOnClickListener(clickListener)
        cameraView.setOnClickListener(clickListener)
        giftView.setOnClickListener(clickListener)
        shareMoodView.setOnClickListener(clickListener)
    }
}
