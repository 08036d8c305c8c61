/*
 * Decides whether to show the in-app rating dialog. The public entry points pick a numeric source
 * and a PelnoRenActivity, then call the private inspect. That method runs local checks and queries
 * /api/score/guide/status/query, and opens the dialog only if the server enables it and the
 * activity is still on top. checkGuideTrigger first fetches regTime and, once that time has
 * passed, runs the check with source 7. A stored key made of user id plus version name stops every
 * path once it is set.
 */
package com.pelnoren.chunk.controller.activity.ad.manage

import android.app.Activity
import android.content.Context

import com.pelnoren.chunk.PelnoRenActivity
import com.pelnoren.chunk.analysis.InAppRatingsAbsManager
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.guide.InAppRatingsDialog
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.AppRatingRewardInfo
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class InAppRatingsExaminer {

    fun checkGuideTrigger(preContext: Context?, listener: InAppRatingsRegTimeCallback?) {
        preContext ?: return
        // The key is the user id followed by the version name; user 42 on 3.1 gives "423.1". If it
        // matches the stored value, no request is made.
        val s = String.format("%s%s", BaseUserConfig.ins().userId, AppConfig.appVersionName())
        if(s == BaseUserConfig.ins().scoreGuideEnabled) return
        OwnRequest.OwnRequestBuilder(preContext, object : OwnRequest.OwnRequestCallback<Long>() {
            override fun onRequestSuccess(regTime: Long) {
                // optLong also gives 0 when the field is missing. Either way the key is stored, so
                // later checks for this user and version stop before any request.
                if (regTime == 0L) {
                    val s = String.format("%s%s", BaseUserConfig.ins().userId, AppConfig.appVersionName())
                    BaseUserConfig.ins().setScoreGuideEnabled(s)
                    return
                }
                // A positive result means regTime is still ahead of server time, so the listener
                // gets regTime. Otherwise the rating check runs now.
                val timerRegTime = regTime - TimeFormat.getServerTimeMillisByLocal()
                if(timerRegTime > 0) {
                    listener?.onSuccess(regTime)
                } else {
                    inspectRegister(preContext)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {

            }

            override fun onParseData(jsonObject: JSONObject?): Long? {
                jsonObject ?: return null
                return jsonObject.optLong("regTime")
            }
        })
            .interfaceName("/api/score/guide/status/trigger")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .isShowToast(false)
            .buildOwn()
            .enqueue()
    }

    fun inspectRegister(c: Context?) {
        // Source 7 with no preContext and no callback, so only c itself can match the top activity
        // later.
        inspect(null, c, null, 7)
    }

    fun inspect(c: Context?) {
        // Waits 1500 ms on the UI thread, then checks with source 3.
        Task(0) { _, _, _ ->
            inspect(null, c, null, 3)
        }.postToUI(1500L)
    }

    fun inspect(context: Context?, statistics: ShowScoreGuideRequirementStatisticsEntity?) {
        statistics ?: return
        // The first match wins: gifts of 100 or more give 4 even when an MVP or tacit flag is also
        // set. With no match the source stays 0 and nothing runs.
        val source = if(statistics.receivedGiftsKBeanPrice >= 100L) {
            4
        } else if(statistics.guessSongReceivedMVP) {
            5
        } else if(statistics.guessDrawReceivedTacit) {
            6
        } else { 0 }
        if(source > 0) {
            // Uses the context if it is a PelnoRenActivity, else the activity after it in the
            // stack; if neither is, it stops silently.
            val activity = if (context is PelnoRenActivity) context else {
                val after = ActivityStack.getAfter(context as Activity?)
                if (after is PelnoRenActivity) after else return
            }
            Task(0) { _, _, _ ->
                inspect(context, activity, null, source)
            }.postToUI(10L)
        }
    }

    fun inspect(context: Context?, statistics: ShowScoreGuideRequirementStatisticsEntity?, l: InAppRatingsExaminerCallback?) {
        // run is called on the nullable result of l?.onFailed(), so it returns even when l is
        // null.
        statistics ?: l?.onFailed().run { return }

        // At least one of these must hold: grab champion or MVP times, gifts of 100 or more, a
        // guess-song MVP or a guess-draw tacit. Otherwise the check fails.
        if (statistics.grabReceivedChampionTimes <= 0 && statistics.grabReceivedMVPTimes <= 0 && statistics.receivedGiftsKBeanPrice < 100L && !statistics.guessSongReceivedMVP && !statistics.guessDrawReceivedTacit) {
            l?.onFailed().run { return }
        }

        // Grab rooms report source 2, all other rooms source 1
        val source = if (RoomConfig.RoomTypeEnum.Grab.type == statistics.roomType) 2 else 1
        val activity = if (context is PelnoRenActivity) context else {
            val after = ActivityStack.getAfter(context as Activity?)
            if (after is PelnoRenActivity) after else l?.onFailed().run { return }
        }
        inspect(context, activity, l, source)
    }

    /**
     * Local checks run in this order: dependentAct must be an Activity, the channel must be open,
     * the key must be unstored and the helper flag must be unset. The first one that fails calls
     * onFailed and ends without a request.
     */
    private fun inspect(preContext: Context?, dependentAct: Context?, l: InAppRatingsExaminerCallback?, source: Int) {
        if(dependentAct !is Activity) {
            l?.onFailed().run { return }
        }
        if (!InAppRatingsAbsManager.ins().channelOpen()) l?.onFailed().run { return }
        val s = String.format("%s%s", BaseUserConfig.ins().userId, AppConfig.appVersionName())
        if(s == BaseUserConfig.ins().scoreGuideEnabled) l?.onFailed().run { return }
        if(HelperUtils.getHelperAppInstance().getScoreGuideEnabled()) l?.onFailed().run { return }
        val owner = OwnRequest.OwnRequestBuilder(dependentAct, object : OwnRequest.OwnRequestCallback<Pair<Boolean, ArrayList<AppRatingRewardInfo>>>() {
            override fun onRequestSuccess(pair: Pair<Boolean, ArrayList<AppRatingRewardInfo>>) {
                if (pair.first) {
                    val topWithoutFinish = ActivityStack.getTopWithoutFinish()
                    // Counts as a failure if the activity is finishing or if neither dependentAct
                    // nor preContext is the top unfinished activity.
                    if (!(dependentAct as Activity).isFinishing && (topWithoutFinish == dependentAct || topWithoutFinish == preContext)) {
                        l?.onSuccess()
                        // onSuccess has already been called, so the caller hears success even when
                        // isShowRegression or isShowAppRatingDialog keeps the dialog closed.
                        if (!BaseUserConfig.ins().isShowRegression) {
                            if(!BaseUserConfig.ins().isShowAppRatingDialog) InAppRatingsDialog(dependentAct, source, pair.second).show()
                        }
                    } else {
                        l?.onFailed()
                    }
                } else {
                    l?.onFailed()
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                l?.onFailed()
            }

            override fun onParseData(jsonObject: JSONObject?): Pair<Boolean, ArrayList<AppRatingRewardInfo>>? {
                jsonObject ?: return null
                // Shows only when the value is exactly 1; a missing field gives 0.
                val show = jsonObject.optInt("scoreGuideEnabled") == 1
                val list = arrayListOf<AppRatingRewardInfo>()
                jsonObject.optJSONArray("rewards")?.let { array ->
                    for (i in 0 until array.length()) {
                        // Non-object entries are skipped and rewards that fail assertSelfNonNull
                        // are dropped, so the list may be shorter than the array or empty.
                        val obj = array.optJSONObject(i) ?: continue
                        val info = AppRatingRewardInfo(obj)
                        if (info.assertSelfNonNull()) {
                            list.add(info)
                        }
                    }
                }
                return show to list
            }
        })
            .interfaceName("/api/score/guide/status/query")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // Every caller in this class passes a source from 1 to 7, so the parameter is always sent
        // on these paths.
        if (source > 0) {
            owner.param("source", "$source")
        }
        owner.isShowToast(false)
            .buildOwn().enqueue()
    }

    /**
     * onFailed comes either from a local check before any request or from the query's result.
     * onSuccess comes only when the server enables the guide and the activity is still on top.
     */
    interface InAppRatingsExaminerCallback {
        fun onSuccess()
        fun onFailed()
    }

    interface InAppRatingsRegTimeCallback {
        fun onSuccess(regTime: Long)
    }
}
