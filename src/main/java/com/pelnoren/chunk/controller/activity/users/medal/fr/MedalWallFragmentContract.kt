/*
 * Declares the view, presenter and model roles for loading one medal wall page. The view asks the
 * presenter with a category. The presenter passes it to the model together with a context, and the
 * model reports back through its Callback.
 */
package com.pelnoren.chunk.controller.activity.users.medal.fr

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity

interface MedalWallFragmentContract{

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>(){
        abstract fun onRequestMyWall(categories:WallCategoriesEntity?)
    }

    interface IModel: MVPFrameContract.IModel {
        fun setCallback(call: Callback)
        fun onRequestMyWall(act: Context?,categories: WallCategoriesEntity?)

        interface Callback{
            // The model's callback carries the whole wall entity or the error code and message,
            // while the view side receives only the medal list or a bare failure.
            fun onReceivedMyWallSucceed(entity: MedalWallEntity)
            fun onReceivedMyWallFailed(errno: Int,errMsg: String?)
        }
    }

    interface IView: MVPFrameContract.IView<Fragment>{

        fun onReceivedMyWallSucceed(medals: ArrayList<MedalWallsEntity>?)

        fun onReceivedMyWallFailed()

    }
}
