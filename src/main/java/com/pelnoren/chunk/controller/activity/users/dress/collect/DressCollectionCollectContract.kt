/*
 * Declares the MVP contract for one page of the decoration collection list. The presenter owns the
 * RecyclerView adapter and the current page type, and starts loading through request. The model
 * loads by context, type and user id and reports back through the callback registered with
 * setCallback. The view is told of success, failure, an empty result, the right-hand title, the
 * loading state and a position to scroll to.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collect

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.user.dress.DressDecorationBuffEntity

interface DressCollectionCollectContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?
        abstract val currentType: Int
        abstract fun setListener(mListener: DressCollectionCollectInterface?)
        abstract fun request()
 }

    interface IView : com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IView<Fragment?>{
        fun onDressCollectionCollectSuccess()
        fun onDressCollectionCollectFailure(errno: Int, msg: String?)
        fun onDressCollectionCollectEmpty()
        fun onDressCollectionCollectRightTitle(str: String? = "")
        fun showLoading(isShow: Boolean)
        fun provideCurrentState()
        fun onAdapterScrollTo(position: Int)
    }

    interface IModel : com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IModel {
        fun setCallback(mCallback: DressCollectionCollectCallback?)
        fun request(mContext: Context, type: Int, userId: String?)

        interface DressCollectionCollectCallback {
            fun onDressCollectionCollectSuccess(info: DressDecorationBuffEntity?)
            fun onDressCollectionCollectFailure(errno: Int, msg: String?)
        }
    }
}
