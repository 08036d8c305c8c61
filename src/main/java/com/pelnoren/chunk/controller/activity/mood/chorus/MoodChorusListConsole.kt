/*
 * Defines the MVP contract for the chorus list screen. The view exposes a ViewPager2 and switches
 * between loading, empty, content, network-error and custom-message states. The model loads a
 * mood's details and follows a user. The presenter turns taps and retries into those calls. The
 * model reports results through the MoodChorusListCallback passed to setCallback, so the callback
 * has to be set before the results of moodDetail or addAttention can arrive.
 */
package com.pelnoren.chunk.controller.activity.mood.chorus

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity

interface MoodChorusListConsole {
    interface IView :
        MVPFrameContract.IView<FragmentActivity> {
        val viewPager2: ViewPager2?
        fun showLoadingUI()

        fun showEmptyFragUI()
        fun showContentUI()
        fun showContentFragUI()

        fun showNetErrorUI()
        fun attentionUserSuccess()
        /**
         * chorusNum defaults to 0 and describe to an empty string, so a caller may pass only the
         * user and the follow state.
         */
        fun showUserInfo(
            baseUser: BaseUserEntity,
            isAttention: Boolean,
            chorusNum: Int = 0,
            describe: String? = ""
        )

        fun showCustomizeUI(msg: Int = 0, errno: Int = -1)

        fun onPauseGift()
        fun onResumeGift()
    }

    interface IModel :
        MVPFrameContract.IModel {
        fun setCallback(mCallback: MoodChorusListCallback)
        fun moodDetail(moodId: String?)
        fun addAttention(userEntity: BaseUserEntity?)

        interface MoodChorusListCallback {
            fun onMoodDetailSuccess(moodInfo: BaseMoodInfo?)
            fun onMoodDetailFail(errno: Int, errMsg: String?)
            fun onAttentionSuccess()
        }
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun retry()
        abstract fun onAvatarClick()
        abstract fun onAttentionClick()
        /**
         * May return null, so callers must handle the case where there are no image options.
         */
        abstract fun getOptions(): DisplayImageOptions?
        abstract fun onJoinChorusClick()
        abstract fun getFragments(): List<Fragment>
    }
}
