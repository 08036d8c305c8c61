/*
 * Loads a game round's final results, turns them into user entries and flags, and runs the
 * countdown that auto-closes the result page. requestResultData sends an HTTP GET and parses the
 * "players" array. It hands the list to the subscribed request listener, and a caller then passes
 * that list to initData. initData fills userList, which provideAllUsers returns, and reports three
 * flags back through the same listener. Both listeners must be subscribed before the request or
 * the countdown starts, because a null listener drops callbacks silently.
 */
package com.pelnoren.chunk.game.sharkbite.result

import android.content.Context

import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeCountDown
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SharkBiteResultModel : AbsAccompanyBaseModel(), SharkBiteResultContract.IModel {

    private var mRequestListener: SharkBiteResultContract.IModel.IRequestListener? = null

    override fun subscribeRequestListener(listener: SharkBiteResultContract.IModel.IRequestListener) {
        this.mRequestListener = listener
    }

    private var mCountDownCallback: SharkBiteResultContract.IModel.FinishCountDownCallback? = null

    override fun subscribeCountDownCallback(countDownCallback: SharkBiteResultContract.IModel.FinishCountDownCallback) {
        this.mCountDownCallback = countDownCallback
    }

    override fun requestResultData(context: Context?, roomId: String?, playId: String?) {
        // A null context or a null or empty playId reports a failure with errno -1 and sends no
        // request.
        if (context == null || playId.isNullOrEmpty()) {
            mRequestListener?.onRequestResultFail(-1, null)
            return
        }
        context.let {
            OwnRequest.OwnRequestBuilder(it, object : OwnRequest.OwnRequestCallback<ArrayList<SharkBiteGameOverUserEntity>>() {
                override fun onRequestSuccess(result: ArrayList<SharkBiteGameOverUserEntity>) {
                    mRequestListener?.onRequestResultSuccess(result)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mRequestListener?.onRequestResultFail(errno, errMsg)
                }

                // If the "players" array is missing or empty, this returns an empty list. Each
                // element is read with optJSONObject, so a non-object element reaches the entity
                // constructor as null.
                override fun onParseData(jsonObject: JSONObject?): ArrayList<SharkBiteGameOverUserEntity> {
                    val list = ArrayList<SharkBiteGameOverUserEntity>()
                    jsonObject?.let {
                        it.optJSONArray("players").let {
                            if (null != it && it.length() > 0) {
                                for (i in 0 until it.length()) {
                                    list.add(SharkBiteGameOverUserEntity(it.optJSONObject(i)))
                                }
                            }
                        }
                    }

                    return list
                }
            })
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .apply {
                        // With a room id, the request goes to the play result endpoint and also
                        // sends roomId. Without one, it goes to the record details endpoint.
                        if (!roomId.isNullOrEmpty()) {
                            this.param("roomId", roomId)
                            this.interfaceName("/v3/api/sharkbite/play/result")
                        } else {
                            this.interfaceName("/v3/api/sharkbite/record/details")
                        }
                    }
                    .param("playId", playId ?: "")
                    .buildOwn()
                    .enqueue()
        }


    }

    /**
     * Holds the users from the most recent initData, including the self user and any null users.
     * provideAllUsers returns this same list, so callers see later changes.
     */
    private val userList: ArrayList<BaseUserEntity?> = arrayListOf()

    /**
     * The victory flag comes only from the self user's entry. isCertainWinner is set whenever the
     * self user appears among the players, whatever the outcome. The presenter uses that flag to
     * decide whether to show sharing.
     */
    override fun initData(players: Array<SharkBiteGameOverUserEntity>?) {
        userList.clear()
        val mySelfUserId = SharkBiteConfig.User.provideSelfUserId()
        var mySelfVictory = false
        var isCertainWinner = false
        players?.forEach { player ->
            if (player.user?.userId == mySelfUserId) {
                mySelfVictory = player.playData?.hasWon() ?: false
                isCertainWinner = true
            }
            userList.add(player.user)
        }

        var showFollow = false
        // showFollow becomes true as soon as one other user is neither a friend nor blacklisted.
        // For example, players [self, friend A, stranger B] stop the loop at B with true.
        if (userList.isNotEmpty()) {
            val extChat = IMManagerParty.instance().extChat
            for (user in userList) {
                if (user?.userId != null && mySelfUserId != user.userId) {
                    if (!extChat.hasFriend(user.userId) && !extChat.isInBlacklist(user.userId)) {
                        showFollow = true
                        break
                    }
                }
            }
            mRequestListener?.onInitSuccess(mySelfVictory, showFollow, isCertainWinner)
        } else {
            // Null or empty players report all three flags as false.
            mRequestListener?.onInitSuccess(false, showFollow, false)
        }
    }

    override fun provideAllUsers(): List<BaseUserEntity?> {
        return userList
    }

    private var mTimeCountDown: TimeCountDown? = null
    /**
     * A null time does nothing. The timer is built only once, so a later call restarts the
     * existing timer with its first duration unless release has cleared it. Each one-second tick
     * reports whole seconds, truncated: 2500 ms reports 2.
     */
    override fun startCountDown(finishCountDownTime: Long?) {
        finishCountDownTime?.let {
            if (mTimeCountDown == null) {
                mTimeCountDown = TimeCountDown(it, 1000L)
                mTimeCountDown?.setOnTimeCountListener(object : TimeCountDown.ITimeCount {
                    override fun onFinish() {
                        mCountDownCallback?.onTimeEnd()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        mCountDownCallback?.onTimeClick((millisUntilFinished / 1000).toInt())
                    }
                })
            }
            mTimeCountDown?.start()
        }
    }

    override fun release() {
        // Clearing the reference makes the next startCountDown build a new timer with the new
        // duration.
        mTimeCountDown?.cancel()
        mTimeCountDown = null
    }


}
