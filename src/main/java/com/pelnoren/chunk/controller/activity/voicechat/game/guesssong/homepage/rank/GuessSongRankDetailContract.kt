/*
 * Declares the MVP contract for the guess-song ranking detail screen, made of a Fragment-based
 * view, an abstract presenter and a model. The model reports each request's outcome through
 * GuessRankingCallback. The view's methods cover the three podium slots, the list from fourth
 * place on, the empty and failure states, and the time and tip header. getAdapter lets the
 * presenter give the list adapter to the view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity

class GuessSongRankDetailContract:MVPFrameContract {

    //Contract接口对应的View
    interface IView : MVPFrameContract.IView<Fragment>{

        fun onInitHeadViewStateMVP()//MVP状态

        fun onInitHeadViewStatePlay()//PLAY状态

        fun onGuessRankingPodium1(ranks: GuessRankingBodyEntity?)//排名前3的

        fun onGuessRankingPodium2(ranks: GuessRankingBodyEntity?)

        fun onGuessRankingPodium3(ranks: GuessRankingBodyEntity?)

        fun onEmptyGuessRankPodiumOther()//无数据

        fun onGuessRankingSuccess()//4名以后排行榜请求成功

        /**
         * resId names the empty-state resource, and text defaults to an empty string.
         */
        fun onGuessRankingEmpty(resId:Int,text:String? = "") //为空

        fun onGuessRankingFailure(errno:Int, msg:String?) //失败

        /**
         * Receives a count plus last-update, start and end timestamps as Long values.
         */
        fun onGuessRankingTimeAndTipSuccess(num:Int,lastUpdateTime:Long,startTime:Long,endTime:Long) //有需要刷新的时间

        fun onGuessRankingTimeAndTipState(state: Int = 0) //选择时间的状态

        fun getBottomView(): View? //获取底部的动态view

    }

    abstract class IPresenter: MVPFrameContract.IPresenter<IView,IModel>(){

        abstract fun choseTime() //选择时间

        /**
         * showLoading defaults to false, so a plain request() call runs without a loading
         * indicator.
         */
        abstract fun request(showLoading: Boolean = false) //请求内容

        abstract fun onShowHeadAvatar(index:Int) //点击了头像

        abstract fun getAdapter():RecyclerView.Adapter<RecyclerView.ViewHolder> //获取对应的适配器

        abstract fun getCurrentType():Int //获取所需的类型

    }

    interface IModel: MVPFrameContract.IModel{

        fun setCallback(mCallback: GuessRankingCallback)

        /**
         * type and period select which ranking to fetch, and the outcome arrives through the
         * callback set with setCallback.
         */
        fun request(mContext: Context,type: Int, period: Int,showLoading:Boolean = false) //请求内容


        //回调
        interface GuessRankingCallback{
            //请求成功
            fun onGuessRankingSuccess(info: GuessRankingEntity?)
            //请求失败
            fun onGuessRankingFailure(errno:Int, msg:String?)
        }

    }

}
