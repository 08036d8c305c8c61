/*
 * Defines the MVP contract for a medal-wall setting screen: the view passes user actions to the
 * presenter, the presenter keeps the medal selection and asks the model to load or save it, and
 * the model answers through its Callback, which the presenter turns into view updates.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity

interface MedalWallSettingContract {
    /**
     * Abstract presenter bound to the IView and IModel below, so implementations reach both
     * through the base class.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun getCallWallCategories(position: Int): WallCategoriesEntity?
        abstract fun onRequestFirstPage(): ArrayList<MedalWallsEntity>?
        abstract fun onRequestSelectPage(medals: ArrayList<MedalWallsEntity>?): ArrayList<MedalWallsEntity>?
        abstract fun onRequestTitleMyWall(tag: WallCategoriesEntity): Int?
        abstract fun checkHaveChanges()

        /**
         * Reloads the wall from the model; results come back through IModel.Callback.
         */
        abstract fun onRequestMyWall(category: WallCategoriesEntity?)
        abstract fun onCurrentPage()
        abstract fun onClickedSave()
        abstract fun onSelectedMedalWallChange(entity: MedalWallsEntity)

        abstract fun deleteWallSetting(tag: SimpleMedalWallEntity)

        /**
         * The list and id returned here are what the screen reports as its current selection.
         */
        abstract fun getChangeData(): ArrayList<SimpleMedalWallEntity>?
        abstract fun getChangeId(): Int

    }

    interface IModel : MVPFrameContract.IModel {

        fun onRequestMyWall(act: Context?)
        /**
         * The id picks which wall is saved, and the medals are the chosen entries for that wall.
         */
        fun onRequestMyWallSetting(act: Context?, id: Int, medals: ArrayList<SimpleMedalWallEntity>?)
        /**
         * Must be set before either request, because results reach the caller only through this
         * callback.
         */
        fun setCallback(call: Callback)

        interface Callback {
            fun onReceivedMyWallSucceed(entity: MedalWallEntity)
            fun onReceivedMyWallFailed(errno: Int, errMsg: String?)

            // The setting callbacks carry back the id that was passed to onRequestMyWallSetting.
            fun onReceivedMyWallSettingSucceed(id: Int)
            fun onReceivedMyWallSettingFailed(id: Int, errno: Int, errMsg: String?)

        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedMyWallSucceed(entity: MedalWallEntity, defSelectArray: ArrayList<SimpleMedalWallEntity>)
        /**
         * hasSuccessful tells the view whether an earlier load had already succeeded.
         */
        fun onReceivedMyWallFailed(hasSuccessful: Boolean)
        fun onReceivedCurrentPageChat()
        fun onReceivedCurrentPageInformation()

        /**
         * Sent after every selection change, together with the wall id.
         */
        fun onReceivedSelectedMedalWallChange(id: Int, array: ArrayList<SimpleMedalWallEntity>?)
        fun onReceivedMyWallSettingSucceed(selectArray: ArrayList<SimpleMedalWallEntity>?)

        fun finishWithAnimator()

    }
}
