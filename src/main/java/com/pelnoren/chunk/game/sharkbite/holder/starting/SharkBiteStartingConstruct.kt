/*
 * Declares the empty view, presenter and model contracts for the shark-bite starting screen; the
 * view is bound to BaseHolder.
 */
package com.pelnoren.chunk.game.sharkbite.holder.starting

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

interface SharkBiteStartingConstruct {
    interface IView : MVPFrameContract.IView<BaseHolder> {

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

    }

    interface IModel : MVPFrameContract.IModel {

    }
}
