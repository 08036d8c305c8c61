/*
 * Declares the model, view and presenter roles for the chorus star list. The model reports results
 * through IRequestChorusListListener, which must be given via setCallback before
 * requestChorusStarList is called. The presenter also supplies the tab types, title resources and
 * fragments for the pages that host these lists.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo

/**
 * 合唱明星 列表
 */
interface ChorusStarContract {
    /** M层 */
    interface IModel : MVPFrameContract.IModel {
        /**
         * 设置M层回调
         */
        fun setCallback(callback: IRequestChorusListListener)

        /**
         * 请求合唱列表
         */
        fun requestChorusStarList(context: Context)

        /**
         * Implemented by the presenter, which passes both outcomes on to the view.
         */
        interface IRequestChorusListListener {
            /**
             * 合唱列表数据获取成功
             */
            fun onChorusStarListSuccess(moodList: List<BaseMoodInfo>?)

            /**
             * 合唱列表数据获取失败
             */
            fun onChorusStarListFailed(errCode: Int, errMsg: String?)
        }
    }

    /** V层 */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * 合唱明星列表获取成功
         */
        fun onChorusStarListSuccess(moodList: List<BaseMoodInfo>?)

        /**
         * 合唱明星获取失败
         */
        fun onChorusListFailed(errCode: Int, errMsg: String?)

        /**
         * 通知V层关闭音效,相当于一个事件的分发
         */
        fun onReceivedStopPlayInstructions()
    }

    /** P层 */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /** 请求合唱明星列表 */
        abstract fun requestChorusStarList()

        abstract fun openMoodDetail(moodInfo: BaseMoodInfo)

        abstract fun openSearch()

        abstract fun startChorus(moodInfo: BaseMoodInfo)

        abstract fun playSound(moodInfo: BaseMoodInfo, currentPlayId: String?)

        abstract fun stopPlay()

        /**
         * Read together with getTitles and getFragments. In ChorusStarPresenter the three line up
         * by index, so tab i uses type i, title i and fragment i.
         */
        abstract fun getTypes(): Array<String>

        abstract fun getTitles():  Array<Int>

        abstract fun getFragments():List<Fragment>

    }
}
