/*
 * Implements the accompaniment model with OwnRequest builders: each method configures a path, HTTP
 * method, loading style and parameters, then enqueues the request. Outcomes go to the single
 * stored listener. The list and collect requests also change shared state while parsing, before
 * their success callback fires. Requests that lack a context or room id return silently, and no
 * callback reaches the caller for them.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.accompany

import android.content.Context

import androidx.core.util.Pair

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.model.accompany.AccompanyBeatUploadEntity
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.collect.AccompanyCollectResponseEntity
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class UserHomeAccompanyModel : UserHomeAccompanyContract.IModel {

    /**
     * Only one listener is kept, and a later setCallback replaces it. While it is null, every
     * result is dropped by the safe calls.
     */
    private var callback: UserHomeAccompanyContract.IModel.IRequestListener? = null
    override fun setCallback(callback: UserHomeAccompanyContract.IModel.IRequestListener) {
        this.callback = callback
    }

    /**
     * Uses the same path as the list request, but with DELETE. Only beatId goes to the server, and
     * position is echoed to deleteUploadAccompanySuccess.
     */
    override fun requestDeleteAccompany(context: Context, beatId: Int, position: Int) {
       OwnRequest.OwnRequestBuilder(context,object : OwnRequest.SimpleCallback(){
           override fun onRequestSuccess(o: Any) {
               callback?.deleteUploadAccompanySuccess(position)
           }

           override fun onRequestFailed(errno: Int, errMsg: String?) {
               callback?.deleteUploadAccompanyFail(errno, errMsg)
           }
       })
               .interfaceName("/v2/api/user/beats")
               .httpMethodEnum(HttpMethodEnum.DELETE)
               .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
               .param("beatId", beatId.toString())
               .buildOwn()
               .enqueue()
    }

    override fun requestAccompanyList(context: Context?, offset: Long, userId: String?) {
        // Returns without calling onAccompanyListFailed, so a caller waiting on a result hears
        // nothing.
        if (context == null)
            return
        val build = OwnRequest.OwnRequestBuilder(context,object : OwnRequest.OwnRequestCallback<Pair<ArrayList<AccompanyInfo>, AccompanyBeatUploadEntity?>>() {
            override fun onRequestSuccess(t: Pair<ArrayList<AccompanyInfo>, AccompanyBeatUploadEntity?>) {
                callback?.onAccompanyListSuccess(t.first, t.second)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onAccompanyListFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<AccompanyInfo>, AccompanyBeatUploadEntity?>? {
                if (jsonObject == null)
                    return null
                val accompanyList = arrayListOf<AccompanyInfo>()
                val beats = jsonObject.optJSONArray("beats")
                // A missing "beats" array gives length 0, so the loop is skipped and an empty list
                // is returned.
                val beatLen = beats?.length() ?: 0
                for (i in 0 until beatLen) {
                    val optJSONObject = beats?.optJSONObject(i)
                    // An AccompanyInfo is built for every index, but only entries that are JSON
                    // objects are added. For example, [obj, 5, obj] yields two items.
                    val accompanyInfo = AccompanyInfo(optJSONObject)
                    accompanyInfo.source = "userPage"
                    optJSONObject?.let {
                        accompanyList.add(accompanyInfo)
                    }
                }

                // optInt yields 0 when the field is absent, so totalPage >= 0 still holds. The
                // upload entity is then built whenever "upload" is an object, unless totalPage is
                // negative.
                val totalPage = jsonObject.optInt("totalPage")
                val totalCount = jsonObject.optInt("totalCount")
                val uploadJson = jsonObject.optJSONObject("upload")
                val accompanyBeatUploadEntity: AccompanyBeatUploadEntity? = if (totalPage >= 0 && uploadJson != null) {
                    AccompanyBeatUploadEntity(uploadJson).apply {
                        this.totalPage = totalPage
                        this.totalCount = totalCount
                    }
                } else {
                    null
                }
                // Runs on every parsed page, storing 0 when totalCount is absent.
                HelperUtils.getHelperAppInstance().saveUploadAccompanyCount(totalCount)
                return Pair(accompanyList, accompanyBeatUploadEntity)
            }

        })
                .interfaceName("/v2/api/user/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", "$offset")
        // A null userId leaves the parameter out, while an empty string is still sent.
        userId?.let { id ->
            build.param("userId", id)
        }
        build.buildOwn()
                .enqueue()
    }

    override fun requestCollectAccompany(context: Context?, beatId: Int, type: String?, position: Int) {
        // A null context returns with no failure callback.
        context ?: return
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<AccompanyCollectResponseEntity>() {
                    override fun onRequestSuccess(o: AccompanyCollectResponseEntity) {
                        callback?.onAccompanyCollectSuccess(position)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback?.onAccompanyCollectFailed(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): AccompanyCollectResponseEntity? {
                        // Parsing adds each returned id to the current room's mic-sequence
                        // manager, when a room exists, and to the global collected set. It then
                        // reports all of them in one call. All of this happens before
                        // onAccompanyCollectSuccess runs.
                        val accompanyCollectResponseEntity = AccompanyCollectResponseEntity(jsonObject)
                        accompanyCollectResponseEntity.ids?.apply {
                            if (this.isNotEmpty()) {
                                for (id in this) {
                                    RoomManager.currentNullableInstance()?.membersAndMicSequenceManager?.appendCollectedAccompanyId(id)
                                    AccompanyCollectManager.ins().addCollectedAccompanyId(id)
                                }
                                // The spread operator passes the ids as separate vararg arguments.
                                DGDataManager.ins().reportData("collect", *this)
                            }
                        }
                        return accompanyCollectResponseEntity
                    }

                })
                .interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("beatId", beatId.toString())
                .apply {
                    // type is sent only when it is non-null and non-empty.
                    if (!type.isNullOrEmpty()) {
                        param("type", type)
                    }
                }
                .buildOwn()
                .enqueue()
    }

    override fun limitedMicQueueRestrict(context: Context?, roomId: String?, accompanyInfo: AccompanyInfo) {
        context ?: return
        // A null context or a null or empty roomId ends the call here, so neither restrict
        // callback fires.
        if (roomId.isNullOrEmpty()) return
        OwnRequest.OwnRequestBuilder(context,object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(o: Any) {
                callback?.onLimitedMicQueueRestrictSuccess(accompanyInfo)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onLimitedMicQueueRestrictFailed(errno, errMsg)
            }
        })
                .interfaceName("/api/room/micqueue/restrict")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId.toString())
                .param("beatId", accompanyInfo.beatId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .buildOwn().enqueue()
    }
}
