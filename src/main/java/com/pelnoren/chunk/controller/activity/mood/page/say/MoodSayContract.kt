package com.pelnoren.chunk.controller.activity.mood.page.say

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayListAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayTopAdapterHolder
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity

import java.util.ArrayList

/**
 * @desc    : 内容MVP View Non view Functional View
 */
interface MoodSayContract {

    /**
     * The view type is bound to FragmentActivity through MVPFrameContract.IView.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onReceivedMoodRequestSucceed()

        fun onReceivedMoodRequestError()

        /**
         * Takes a read-only List, so implementations should not expect to mutate it.
         */
        fun onMoodSayScripts(scripts: List<MoodScriptDetailEntity>)

        /**
         * Overloads onReceivedScriptCategories below. Both take an ArrayList, and the extra Int
         * keeps the two JVM signatures apart. Without it they would clash after generic erasure.
         */
        fun onReceivedScriptCategories(categories: ArrayList<MoodScriptDetailEntity>, position: Int)

        /**
         * Takes category entities and no position, unlike the overload above, which takes script
         * detail entities for one position.
         */
        fun onReceivedScriptCategories(categories: ArrayList<MoodScriptCategoryEntity>?)

        fun onReceivedScriptCategoriesNotifyItemChanged(classification: ArrayList<MoodScriptCategoryEntity>?)

        fun notifyNextScript()

        /**
         * Mood Say Top Item
         * @param position
         * @return
         */
        fun getMoodSayTopItem(position: Int): MoodScriptDetailEntity?

        /**
         * Scenario Top ViewHolder
         * @return
         */
        fun getMoodSayTopPositionHolder(): MoodSayTopAdapterHolder?

        /**
         * Scenario Top by position ViewHolder
         * @param position
         * @return
         */
        fun getMoodSayTopPositionHolder(position: Int): MoodSayTopAdapterHolder?

        fun getMoodSayListPositionHolder(position: Int): MoodSayListAdapterHolder?

    }

    /**
     * Model -> { Present, User Opt View } Action or Subscriber
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * request pull mood script by category position
         * @param position
         */
        fun requestPullMoodScriptCategoryScripts(context: Context?, position: Int)

        /**
         * request mood script by category position
         * @param position
         */
        fun requestMoodScriptCategoryScripts(context: Context?, position: Int)

        /**
         * request collected mood script
         * @param context
         */
        fun requestCollectedMoodScripts(context: Context?)

        /**
         * Notify the server script has bean viewed
         * @param context
         * @param id
         */
        fun notifyServerScriptViewed(context: Context?, id: Int)

        /**
         * provide preview Exe TopViewPager current index Media player ui audio volume
         */
        fun providePreviewMediaPlayerVolume(): Float

        /**
         * request add scenario collect
         * @param context
         * @param info
         */
        fun onRequestAddScenarioCollect(context: Context?, info: MoodScriptDetailEntity)

        /**
         * request del scenario collect
         * @param context
         * @param info
         */
        fun onRequestDelScenarioCollect(context: Context?, info: MoodScriptDetailEntity)

        /**
         * Subscriber model registration monitor method
         */
        fun subscribe(callback: ModelSubscriber)

        /**
         * Subscriber monitors model requests or callbacks
         */
        interface ModelSubscriber {

            // Scripts and categories arrive together in one callback, so a subscriber can refresh
            // both from a single success.
            fun onRequestMoodSayScriptsSucceed(scripts: ArrayList<MoodScriptDetailEntity>, categories: ArrayList<MoodScriptCategoryEntity>?)

            // errMsg is nullable in every failure callback, so subscribers must handle a null
            // message.
            fun onRequestMoodSayScriptsFailed(errno: Int, errMsg: String?)

            // Has the same shape as the pull success callback below. The position tells the
            // subscriber which category the returned scripts belong to.
            fun onRequestMoodScriptCategoryScriptsSucceed(category: ArrayList<MoodScriptDetailEntity>?, position: Int)

            // Category failure carries no position, unlike the per-category script failure, so it
            // cannot be tied to one tab.
            fun onRequestMoodScriptCategoriesFailed(errno: Int, errMsg: String?)

            fun onRequestMoodScriptCategoryScriptsFailed(position: Int, errno: Int, errMsg: String?)

            fun onRequestMoodScriptCollectFailed(errno: Int, errMsg: String?)

            fun onRequestCollectMoodScriptSucceed(scripts: MutableList<MoodScriptDetailEntity>?, classification: ArrayList<MoodScriptCategoryEntity>?)

            fun onRequestCollectMoodScriptFailed(errno: Int, errMsg: String?)

            fun onRequestPullMoodScriptCategoryScriptsSuccess(categories: ArrayList<MoodScriptDetailEntity>?, position: Int)

            // Carries both a categoryPosition and a position, whereas the non-pull failure
            // callback carries only position. Implementers must not swap the two Int arguments.
            fun onRequestPullMoodScriptCategoryScriptsFailed(categoryPosition: Int, position: Int, errno: Int, errMsg: String?)


            /**
             * request del scenario collect failed
             * @param errno
             * @param errMsg
             */
            fun onRequestDelScenarioCollectFailed(errno: Int, errMsg: String?)

            /**
             * request del scenario collect success
             */
            fun onRequestDelScenarioCollectSuccessTips()

        }

        /**
         * Lifecycle hook on the model, separate from the presenter, for the model to drop its own
         * state when the page is destroyed.
         */
        fun onDestroyed()
    }

    /**
     * Present -> { Model, User Opt Model } Action User Opt Action
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * Top Page Selected
         * @param position
         */
        abstract fun onTopPageSelected(position: Int)


        /**
         * Open Activity
         * @param info
         */
        abstract fun openActivity(info: MoodScriptDetailEntity)

        /**
         * request say mood middle script
         */
        abstract fun requestSayMoodScript(position: Int)

        /**
         * request pull say mood middle script
         * @param position
         */
        abstract fun requestPullSayMoodScript(position: Int)

        /**
         * pause example audio play
         */
        abstract fun pauseExampleAudioPlay()

        /**
         * Request Mood Say ReLoad
         * @param position
         */
        abstract fun onRequestMoodSayReload(position: Int)

        /**
         * Mood Reset on Retry
         */
        abstract fun onResetOnRetry()

        /**
         * Scenario Collect Operation
         */
        abstract fun onRequestScenarioCollectOperation(info: MoodScriptDetailEntity)


        /**
         * request add scenario
         */
        abstract fun onRequestAddScenarioCollect(info: MoodScriptDetailEntity)


        /**
         * request del scenario
         */
        abstract fun onRequestDelScenarioCollect(info: MoodScriptDetailEntity)

        /**
         * Declared apart from onRequestDelScenarioCollect, so the long-press path can behave
         * differently from the plain delete.
         */
        abstract fun requestLongDelScenarioCollect(info: MoodScriptDetailEntity)

    }

}
