/*
 * Defines the MVP contract for the mood share screen: the view, the model and an abstract
 * presenter base. Model calls take a context, a user id and an optional group. Their results
 * arrive later through the IRequestMoodListListener registered with setRequestListener, not as
 * return values. The presenter's methods carry only an offset and loading flag, or a mood, so
 * context, user id and group are absent from their signatures. The view receives list results
 * split by list type, plus a single-mood refresh.
 */
package com.pelnoren.chunk.controller.activity.mood.share

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo

class MoodShareContract {

    interface IMode : MVPFrameContract.IModel {

        /**
         * Register the listener before making requests; otherwise their results have nowhere to
         * go.
         */
        fun setRequestListener(listener: IRequestMoodListListener)

        /**
         * 请求和声
         */
        fun requestChorusList(context: Context, userId: String, family: AbsChatGroupEntity?, offset: Long, loading: Boolean)

        /**
         * 获取消息
         */
        fun requestOtherMoodList(context: Context, answerUserId: String, family: AbsChatGroupEntity?, offset: Long, loading: Boolean)

        /**
         * 和声邀请
         */
        fun requestChorusInvite(context: Context, feedId: String, inviteUserIds: String, moodInfo: BaseMoodInfo)

        /**
         * 分享心情
         */
        fun shareMood(context: Context, moodInfo: BaseMoodInfo)


        /**
         * The list callbacks echo the offset the request was made with, so a result can be matched
         * to the page it was requested for. Success lists here are non-null.
         */
        interface IRequestMoodListListener {
            //和声邀请列表
            fun onChorusListSuccess(moodList: List<BaseMoodInfo>, offset: Long)
            fun onChorusListFailed(errCode: Int, errMsg: String?, offset: Long)

            //其它心情列表
            fun onOtherMoodSuccess(moodList: List<BaseMoodInfo>, offset: Long)
            fun onOtherMoodFailed(errCode: Int, errMsg: String?, offset: Long)

            fun onChorusInviteSuccess(moodInfo: BaseMoodInfo)
            fun onChorusInviteFailed(errCode: Int, errMsg: String?)
        }
    }

    /**
     * Unlike the model listener, the view's success callbacks accept a null list.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onChorusListDataSuccess(moodList: List<BaseMoodInfo>?, offset: Long)
        fun onChorusListDataFailed(errCode: Int, errMsg: String?, offset: Long)

        fun onOtherListDataSuccess(moodList: List<BaseMoodInfo>?, offset: Long)
        fun onOtherListDataFailed(errCode: Int, errMsg: String?, offset: Long)

        fun refreshSingleMoodData(baseMoodInfo: BaseMoodInfo?, feedId: String?, moodStatus: Int, commentNum: Int, giftLong: Long)

    }

    /**
     * An abstract class rather than an interface, because it extends the MVPFrameContract
     * presenter base that is bound to IView and IMode.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IMode>() {

        abstract fun requestChorusList(offset: Long, loading: Boolean)

        abstract fun requestOtherMoodList(offset: Long, loading: Boolean)

        abstract fun sendInvite(moodInfo: BaseMoodInfo)

        abstract fun sendShare(moodInfo: BaseMoodInfo)

        abstract fun startMoodDetailAc(moodInfo: BaseMoodInfo)
    }
}
