/*
 * Ties the setting page's view, presenter and model together. The presenter turns a category
 * request into a model request. The model answers through its own Callback with either the parsed
 * entity or an error number and message, and the presenter reduces these to the two view methods.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.fr

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity

interface MedalWallSettingFragmentContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestMyWall(categories: WallCategoriesEntity?)
    }
    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedMyWallSucceed(medals: ArrayList<MedalWallsEntity>?)

        fun onReceivedMyWallFailed()
    }
    interface IModel : MVPFrameContract.IModel {
        fun onRequestMyWall(act: Context?, categories: WallCategoriesEntity?)

        fun setCallback(callback: Callback)

        interface Callback {
            fun onReceivedMyWallSucceed(entity: MedalWallEntity)
            fun onReceivedMyWallFailed(errno: Int, message: String?)
        }
    }
}
