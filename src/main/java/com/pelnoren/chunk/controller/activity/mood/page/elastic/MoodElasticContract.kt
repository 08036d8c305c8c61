/*
 * Defines the three roles of the mood-script screen. The activity implements IView, the presenter
 * extends IPresenter, and the model implements IModel. The presenter handles UI events and calls
 * the model with a Context and a category position. The model reports results back through a
 * ModelSubscriber registered with subscribe, and the results then reach the view.
 */
package com.pelnoren.chunk.controller.activity.mood.page.elastic

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticListAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticTopAdapterHolder
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity

/**
 * Describe: 情绪脚本契约类
 */
interface MoodElasticContract {

    /**
     * Screen-side calls, including lookups that return null when no item or holder exists at a
     * position.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onMoodElasticScripts(scripts: List<NotationEntity>)

        fun getMoodElasticTopItem(position: Int): NotationEntity?

        fun notifyNextScript()

        /**
         * Per-page variant: delivers scripts for the category page at the given position.
         */
        fun onReceivedScriptCategories(
            categories: ArrayList<NotationEntity>,
            position: Int
        )

        /**
         * Tab-level variant: delivers the category list, which may be null.
         */
        fun onReceivedScriptCategories(categories: ArrayList<NotationCategoryEntity>?)

        fun onReceivedMoodRequestError()

        fun onReceivedMoodRequestSucceed()

        fun getMoodElasticListPositionHolder(position: Int): MoodElasticListAdapterHolder?

        fun getMoodElasticTopPositionHolder(position: Int): MoodElasticTopAdapterHolder?

        fun onReceivedScriptCategoriesNotifyItemChanged()

    }


    /**
     * Request methods take a nullable Context and report only through the subscribed
     * ModelSubscriber, not through return values.
     */
    interface IModel : MVPFrameContract.IModel {

        fun subscribe(callback: ModelSubscriber)

        fun requestNotationCategories(context: Context?)

        fun requestNotationCategoryScripts(
            context: Context?,
            position: Int
        )

        /**
         * Requests a count for the category at the given position, using the same position
         * indexing as the other category requests.
         */
        fun requestNotationCategoryScriptsCount(context: Context?, position: Int)

        fun requestPullNotationCategoryScripts(
            context: Context?,
            position: Int
        )

        fun onRequestAddScenarioCollect(context: Context?, info: NotationEntity)

        fun onRequestDelScenarioCollect(context: Context?, info: NotationEntity)

        /**
         * Returns a volume as a Float for the preview media player.
         */
        fun providePreviewMediaPlayerVolume(): Float

        fun onDestroyed()

        /**
         * Reports to the server that the script with the given id was viewed.
         */
        fun notifyServerScriptViewed(context: Context?, id: Int)

        /**
         * Every request has a matching success and failure callback. Failures carry an errno and a
         * nullable message.
         */
        interface ModelSubscriber {

            fun onRequestMoodElasticScriptsFailed(errno: Int, errMsg: String?)

            // The first success delivers both the scripts and the nullable categories.
            fun onRequestMoodElasticScriptsSucceed(
                scripts: ArrayList<NotationEntity>,
                categories: ArrayList<NotationCategoryEntity>?
            )

            fun onRequestNotationCategoryScriptsSucceed(
                category: ArrayList<NotationEntity>?,
                position: Int
            )

            fun onRequestNotationCollectFailed(errno: Int, errMsg: String?)

            fun onRequestCollectNotationFailed(errno: Int, errMsg: String?)

            fun onRequestCollectNotationSucceedTips()

            fun onRequestDelScenarioCollectFailed(errno: Int, errMsg: String?)

            fun onRequestDelScenarioCollectSuccess()

            fun onRequestNotationCategoryScriptsFailed(position: Int, errno: Int, errMsg: String?)

            fun onRequestNotationCategoriesFailed(errno: Int, errMsg: String?)

            fun onRequestPullNotationCategoryScriptsSuccess(
                categories: ArrayList<NotationEntity>?,
                position: Int
            )

            // Carries both the category position and a position, so a failed pull can be traced to
            // its page.
            fun onRequestPullNotationCategoryScriptsFailed(
                categoryPosition: Int,
                position: Int,
                errno: Int,
                errMsg: String?
            )

        }
    }

    /**
     * Abstract handlers for events that the activity forwards, such as page selection, retry,
     * pull-to-refresh and collect actions.
     */
    abstract class IPresenter :
        MVPFrameContract.IPresenter<MoodElasticContract.IView, MoodElasticContract.IModel>() {

        abstract fun onTopPageSelected(position: Int)

        abstract fun onRequestFollowExampleUser(info: NotationEntity)

        abstract fun onRequestAddScenarioCollect(info: NotationEntity)

        abstract fun pauseExampleAudioPlay()

        abstract fun pausePreviewMediaPlayer()

        abstract fun openActivity(info: NotationEntity)

        abstract fun requestElasticNotation(position: Int)

        abstract fun requestPullElasticNotation(position: Int)

        abstract fun onResetOnRetry()

        abstract fun onRequestScenarioCollectOperation(info: NotationEntity)

        /**
         * Reload request for the category page at the given position.
         */
        abstract fun onRequestMoodElasticReload(position: Int)

    }

}
