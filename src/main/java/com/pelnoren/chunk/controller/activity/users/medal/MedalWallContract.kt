/*
 * Declares the contract for a medal wall screen hosted in a FragmentActivity. The model loads the
 * user's wall and clears a medal notification, reporting wall loads through Callback. The
 * presenter turns those into view calls, opens entries and answers page, category and count
 * queries. The view's failure call takes only a Boolean, not the error code and message that the
 * model reports.
 */
package com.pelnoren.chunk.controller.activity.users.medal

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity

interface MedalWallContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedMyWallSucceed(entity: MedalWallEntity, formMedal: MedalWallsEntity?, category: String?)
        fun onReceivedMyWallFailed(hasSuccessful: Boolean)
        fun onReceivedHandleActivityResultOpen(openTagMedalWallsEntity: MedalWallsEntity?)
        fun handleActivityResultChat(id: Int?, array: ArrayList<SimpleMedalWallEntity>?)
        fun handleActivityResultInformation(id: Int?, array: ArrayList<SimpleMedalWallEntity>?)
    }

    interface IModel : MVPFrameContract.IModel {
        interface Callback {
            /**
             * Only onRequestMyWall reports here. MedalWallModel ignores the notification request's
             * result.
             */
            fun onReceivedMyWallSucceed(entity: MedalWallEntity)
            fun onReceivedMyWallFailed(errno: Int, errMsg: String?)
        }

        fun setCallback(call: Callback)
        /**
         * MedalWallModel sends no request when the context is null, so no callback fires.
         */
        fun onRequestMyWall(act: Context?)
        fun onRequestMyWallNotification(act: Context?)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestMyWall()
        abstract fun onClickedItem(tag: MedalWallsEntity)
        /**
         * Both methods return nullable values, so callers must handle a missing first page or
         * count.
         */
        abstract fun onRequestFirstPage(): ArrayList<MedalWallsEntity>?
        abstract fun getCallWallCategories(pos: Int): WallCategoriesEntity?
        abstract fun onClickedChat()
        abstract fun onClickedInformation()
        abstract fun onRequestTitleMyWall(tag: WallCategoriesEntity): Int?
    }
}
