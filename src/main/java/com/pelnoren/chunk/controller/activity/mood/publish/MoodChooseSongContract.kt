/*
 * Ties the song-choosing view, model and presenter types together, binding the view to a
 * FragmentActivity.
 */
package com.pelnoren.chunk.controller.activity.mood.publish

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

class MoodChooseSongContract : MVPFrameContract {
    interface IView : MVPFrameContract.IView<FragmentActivity>

    interface IModel : MVPFrameContract.IModel

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>()
}
