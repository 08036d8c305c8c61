/*
 * Implements the chorus list model by delegating to MoodData for mood details and to FriendsData
 * for following a user. Each is created lazily on first use with the stored context. Results are
 * relayed to the callback set through setCallback. The listeners read mCallback when they fire, so
 * a callback set later still receives earlier results, and with no callback the results are
 * dropped.
 */
package com.pelnoren.chunk.controller.activity.mood.chorus

import android.content.Context
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.home.mood.MoodData
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData

class MoodChorusListModel(context: Context) : MoodChorusListConsole.IModel {
    var mCallback: MoodChorusListConsole.IModel.MoodChorusListCallback? = null

    val mContext: Context
    private var mFriendsData: FriendsData? = null
    private var mMoodData: MoodData? = null

    init {
        mContext = context
    }

    /**
     * Created on the first addAttention call with a user, and reused after that.
     */
    private fun getFriendsData(): FriendsData {
        if (mFriendsData == null) {
            mFriendsData = FriendsData(mContext)
        }
        return mFriendsData!!
    }

    /**
     * 心情数据
     */
    private fun getMoodData(): MoodData {
        // The detail listener is attached only once, when MoodData is built, so every later
        // moodDetail call reuses it.
        if (null == mMoodData) {
            mMoodData = MoodData(mContext)
            mMoodData!!.setMoodDetail(object : MoodData.IMoodDetail {
                override fun onMoodDetailSuccess(moodInfo: BaseMoodInfo?) {
                    if (mCallback != null) {
                        mCallback?.onMoodDetailSuccess(moodInfo)
                    }
                }

                override fun onMoodDetailFail(errno: Int, errMsg: String?) {
                    if (mCallback != null) {
                        mCallback?.onMoodDetailFail(errno, errMsg)
                    }
                }
            })
        }
        return mMoodData!!
    }

    override fun addAttention(userEntity: BaseUserEntity?) {
        // A null user sends no request and triggers no callback.
        if (userEntity != null) {
            // Only success is forwarded; no other outcome of the listener is overridden here.
            getFriendsData().addAttention(userEntity, FollowConfig.FollowSource.MOOD_FOLLOW.getSource(), object : FriendsData.AttentionListener() {
                override fun onSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity) {
                    if (mCallback != null) {
                        mCallback?.onAttentionSuccess()
                    }
                }
            })
        }
    }

    override fun moodDetail(moodId: String?) {
        getMoodData().moodDetail(moodId)
    }

    override fun setCallback(mCallback: MoodChorusListConsole.IModel.MoodChorusListCallback) {
        this.mCallback = mCallback
    }
}
