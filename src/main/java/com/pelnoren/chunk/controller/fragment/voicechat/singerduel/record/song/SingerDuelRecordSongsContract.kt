/*
 * Declares the MVP roles for a paged song pool list with a collect action. The presenter requests
 * pages and collects songs, the model reports through SingerDuelRecordCallback, and the view shows
 * states, sets or appends songs, and marks a collected song.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.song

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelSongPoolEntity

class SingerDuelRecordSongsContract {
    interface IView : MVPFrameContract.IView<Fragment> {
        /**
         * 展示加载中
         */
        fun onReceivedShowLoading()

        /**
         * 清空所有数据
         */
        fun onReceivedClearAllData()

        /**
         * 展示空页面
         */
        fun onReceivedShowEmpty()

        /**
         * 展示成功页面
         */
        fun onReceivedShowSuccess()

        /**
         * 展示失败页面
         */
        fun onReceivedShowFailed()

        /**
         * 展示列表数据
         */
        fun onReceivedSetData(beats: MutableList<SingerDuelSongPoolEntity>?)

        /**
         * 列表添加数据
         */
        fun onReceivedAddData(beats: MutableList<SingerDuelSongPoolEntity>?)

        /**
         * 收藏成功
         */
        fun onReceivedCollectSong(id:Int)

    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * The model keeps a single callback, and results that arrive with no callback set are
         * dropped.
         */
        fun setCallback(c: SingerDuelRecordCallback)

        /**
         * 请求数据
         */
        fun onRequest(context: Context?, offsetTime: Long = 0L)

        /**
         * 收藏伴奏
         */
        fun onRequestCollectBeats(context: Context?, beatId: Int?)

        interface SingerDuelRecordCallback {
            // isRefresh is true when the request used offset 0, which means the view replaces the
            // list rather than appending to it.
            fun onReceivedSingerDuelRecordSongsSuccess(
                isRefresh: Boolean,
                beats: MutableList<SingerDuelSongPoolEntity>?
            )

            fun onReceivedSingerDuelRecordSongsFailed(errno: Int, errMsg: String?)

            // id is the beatId that was sent, not an id read from the response.
            fun onReceivedSingerDuelCollectSongSuccess(id:Int)

            fun onReceivedSingerDuelCollectSongFailed(errno: Int, errMsg: String?)
        }

    }

    /**
     * onRequestBeat defaults to offset 0, the refresh call. onRequestCollectBeats accepts a null
     * id, which the model ignores.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 请求编选伴奏
         */
        abstract fun onRequestBeat(offsetTime: Long = 0L)

        /**
         * 收藏伴奏
         */
        abstract fun onRequestCollectBeats(beatId: Int?)

    }

}
