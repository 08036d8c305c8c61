/*
 * Groups the MVP contract for the ranking page. The presenter exposes a ranking-page request that
 * takes a page index and a callback. The model's version of the request also takes a Context, and
 * the model accepts a callback through setCallback.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

class GoldenMelodyRankingConsole {

    interface IView: MVPFrameContract.IView<Fragment>

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestRankingPage(formIndex: Int, callbackReturnInterface: GoldenMelodyRankingFragmentCallback.CallbackReturnInterface?)
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * The callback interface declares no methods.
         */
        fun setCallback(callback: UserCharmCallback)
        interface UserCharmCallback{

        }

        //接口请求排行榜页面数据
        fun onRequestRankingPage(act: Context?, index: Int, callback: GoldenMelodyRankingFragmentCallback.CallbackReturnInterface?)
    }

}
