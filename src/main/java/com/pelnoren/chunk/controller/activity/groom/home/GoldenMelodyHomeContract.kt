/*
 * Defines the MVP contract for the Golden Melody home screen. The view asks the presenter, the
 * presenter calls the model with a Context, and the model reports through its nested Callback,
 * which the presenter relays to the view. The model must get its Callback through setCallback
 * before requests run, because GoldenMelodyHomeModel drops results while none is set. The
 * record-pool page request is the exception: its results go straight to the SongPoolCallBack
 * passed in. Model success callbacks carry the parsed kdNum value, while the matching view methods
 * take only the item and position.
 */
package com.pelnoren.chunk.controller.activity.groom.home

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordOtherFragment

interface GoldenMelodyHomeContract {

    /**
     * Each request is asynchronous. The methods with a nullable Context return without any
     * callback when given null.
     */
    interface IModel : MVPFrameContract.IModel {

        fun setCallback(callback: Callback)

        fun onRequestGoldenMelodyRecordOtherFragment(act: Context?, offsetTime: Long, callback: GoldenMelodyRecordOtherFragment.SongPoolCallBack)

        fun onClickedRecordItem(act: Context, tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int)

        /**
         * Unlike the presenter's version, this takes no go flag, so that flag is handled before
         * the model is called.
         */
        fun onClickedSpecialRecordItem(act: Context, tag: GoldenMelodySpecialRewardItemEntity, currentItem: Int)

        fun onRequestSongPoolRewards(act: Context, tag: GoldenMelodySongPoolRewardEntity)

        fun onRequestCollectAccompany(act: Context?, pool: GoldenMelodySongPoolEntity, pos: Int)

        fun onReceivedGrabInformationNotice(act: Context?)

        /**
         * Receives the model's request results. The song-pool reward request has no failure
         * method, and the model reports nothing when it fails.
         */
        interface Callback {

            fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity)

            fun onReceivedGoldenMelodyNoticeFailed()

            fun onReceivedSongPoolRewardsSucceed(tag: GoldenMelodySongPoolRewardEntity)

            fun onReceivedCollectAccompanySuccess(pos: Int)

            // errMsg is declared nullable here, though the model passes the request's non-null
            // message.
            fun onReceivedCollectAccompanyFail(errno: Int, errMsg: String?)

            // kd is the kdNum read from the response, or 0 when that key is absent. tag and
            // currentItem are passed back unchanged, so the receiver knows which clicked item the
            // result belongs to.
            fun onReceivedClickedRecordItemSucceed(kd: Long, tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int)

            fun onReceivedClickedRecordItemFailed(errno: Int, errMsg: String?)

            fun onReceivedClickedSpecialRecordItemSucceed(kd: Long, tag: GoldenMelodySpecialRewardItemEntity, currentItem: Int)

            fun onReceivedClickedSpecialRecordItemFailed(errno: Int, errMsg: String?)

        }
    }

    /**
     * Implemented by the screen. The presenter calls it with model results that no longer include
     * the kd value.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * 设置当前跳转的item
         * @param position
         * @param smoothScroll 是否平滑
         */
        fun setCurrentItem(position: Int, smoothScroll: Boolean)

        fun onReceivedCollectAccompanySuccess(pos: Int)

        /**
         * The entity is nullable here, even though the model's callback always supplies a non-null
         * one.
         */
        fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity?)

        fun onReceivedClickedSpecialRecordItemSucceed(tag: GoldenMelodySpecialRewardItemEntity, currentItem: Int)

        fun onReceivedClickedRecordItemSucceed(tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int)

        fun onReceivedSongPoolSpecialRecordItemSucceed(tag: GoldenMelodySongPoolRewardEntity)

        fun onReceivedGoldenMelodyNoticeFailed()
    }

    /**
     * Abstract base for the presenter. Its methods take no Context, so the presenter must supply
     * one when calling the model.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onReceivedGrabInformationNotice()

        abstract fun onRequestCollectAccompany(pool: GoldenMelodySongPoolEntity, pos: Int)

        abstract fun onClickedSpecialRecordItem(tag: GoldenMelodySpecialRewardItemEntity, go: Boolean, currentItem: Int)

        abstract fun onClickedRecordItem(tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int)

        abstract fun onClickedSongPoolSpecialRecordItem(tag: GoldenMelodySongPoolRewardEntity)

        abstract fun hasReceivedGoldenMelodyNotice(): Boolean

        abstract fun onRequestGoldenMelodyRecordOtherFragment(offsetTime: Long, callback: GoldenMelodyRecordOtherFragment.SongPoolCallBack)

    }

}
