/*
 * Declares the model, view and presenter roles for the mood sing screen. The model loads script
 * categories, each category's scripts page by page and the home scripts, and collects or
 * uncollects a script's accompaniment. It returns results asynchronously through ModelSubscriber
 * rather than as return values. subscribe hands the model its receiver, so it must come before any
 * request.
 */
package com.pelnoren.chunk.controller.activity.mood.page.sing

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.mood.page.adapter.sing.MoodSingTopAdapterHolder
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2

import java.util.ArrayList

interface MoodSingContract {

    interface IModel : MVPFrameContract.IModel {

        /**
         * MoodSingModel fires these from request callbacks. Both collected and uncollected status
         * events from the shared collect manager arrive as onRequestDelScenarioCollectSuccess.
         */
        interface ModelSubscriber {

            /**
             * categories is the category list the model parsed before fetching these scripts; it
             * is empty when no category entry passed validation.
             */
            fun onRequestMoodSingScriptsSucceed(scripts: ArrayList<MoodScriptDetailEntityV2>, categories: ArrayList<MoodScriptCategoryEntityV2>?)

            fun onRequestMoodSingScriptsFailed(errno: Int, errMsg: String?)

            fun onRequestMoodScriptCategoriesFailed(errno: Int, errMsg: String?)

            fun onRequestMoodScriptCollectFailed(errno: Int, errMsg: String?)

            /**
             * position is the category index the request was made for.
             */
            fun onRequestMoodScriptCategoryScriptsSucceed(category: ArrayList<MoodScriptDetailEntityV2>?, position: Int)

            fun onRequestMoodScriptCategoryScriptsFailed(position: Int, errno: Int, errMsg: String?)

            fun onRequestCollectMoodScriptSucceedTips()

            fun onRequestCollectMoodScriptFailed(errno: Int, errMsg: String?)

            fun onRequestDelScenarioCollectSuccess()

            fun onRequestDelScenarioCollectFailed(errno: Int, errMsg: String?)

            fun onRequestPullMoodScriptCategoryScriptsSuccess(categories: ArrayList<MoodScriptDetailEntityV2>?, position: Int)

            /**
             * MoodSingModel passes the category's id as categoryPosition and the category index as
             * position.
             */
            fun onRequestPullMoodScriptCategoryScriptsFailed(categoryPosition: Int, position: Int, errno: Int, errMsg: String?)
        }

        /**
         * In MoodSingModel every result is delivered with a null-safe call, so results before this
         * call or after onDestroyed are dropped.
         */
        fun subscribe(callback: ModelSubscriber)

        fun requestMoodScriptCategories(context: Context?)

        /**
         * position indexes the category list loaded by requestMoodScriptCategories; MoodSingModel
         * ignores an index outside it.
         */
        fun requestMoodScriptCategoryScripts(context: Context?, position: Int)

        /**
         * Loads the next page of one category, using the number of scripts it already holds as the
         * offset.
         */
        fun requestPullMoodScriptCategoryScripts(context: Context?, position: Int)

        fun notifyServerScriptViewed(context: Context?, id: Int)

        fun onRequestAddScenarioCollect(context: Context?, info: MoodScriptDetailEntityV2)

        fun onRequestDelScenarioCollect(context: Context?, info: MoodScriptDetailEntity)

        fun onDestroyed()

        fun providePreviewMediaPlayerVolume(): Float

    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun getMoodSingTopPositionHolder(): MoodSingTopAdapterHolder?

        fun getMoodSingTopItem(position: Int): MoodScriptDetailEntityV2?

        fun getMoodSingTopPositionHolder(adapterPosition: Int): MoodSingTopAdapterHolder?

        fun onMoodSingScriptsSucceed(scripts: MutableList<MoodScriptDetailEntityV2>,
                                     categories: ArrayList<MoodScriptCategoryEntityV2>?)

        fun onMoodSingScriptsFailed()

        fun onReceivedRequestScriptCategoryScriptsLoadMoreSucceed(position: Int, categories: MutableList<MoodScriptDetailEntityV2>?)

        fun onReceivedRequestScriptCategoryScriptsLoadMoreFailed(position: Int)

        fun onReceivedScriptCategoriesNotifyItemChanged()

        fun onReceivedRequestScriptCategoryScriptsFailed(position: Int)

        fun onReceivedRequestScriptCategoryScriptsSucceed(categories: MutableList<MoodScriptDetailEntityV2>?, position: Int)

        fun notifyNextScript()

    }

    /**
     * Extends the base presenter typed with this contract's IView and IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun requestSingMoodScript(position: Int)

        abstract fun onTopPageSelected(position: Int)

        abstract fun openActivity(info: MoodScriptDetailEntityV2)

        abstract fun pauseExampleAudioPlay()

        abstract fun onRequestMoodSingReload(position: Int)

        abstract fun requestPullSingMoodScript(position: Int)

        abstract fun onRequestScenarioCollectOperation(info: MoodScriptDetailEntityV2)

        abstract fun onResetOnRetry()

        abstract fun pausePreviewMediaPlayer()

    }

}
