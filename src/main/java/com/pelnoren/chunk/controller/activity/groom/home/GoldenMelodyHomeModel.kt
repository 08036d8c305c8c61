/*
 * Performs the network requests of the Golden Melody home screen through OwnRequest builders. Each
 * method enqueues one request, parses the JSON body in onParseData, and routes the result to the
 * Callback set by setCallback. The record-pool request instead reports to the SongPoolCallBack it
 * is given. Some parse steps also update shared state: the user's kd count in BaseUserConfig, and
 * the collected-accompaniment ids held by the room and by AccompanyCollectManager.
 */
package com.pelnoren.chunk.controller.activity.groom.home

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardPoolItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordOtherFragment
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.collect.AccompanyCollectResponseEntity
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GoldenMelodyHomeModel : GoldenMelodyHomeContract.IModel {

    /**
     * Null until setCallback runs. Every result except the record-pool page is delivered through a
     * safe call on it, so results arriving before then are lost.
     */
    private var mCallback: GoldenMelodyHomeContract.IModel.Callback? = null

    override fun setCallback(callback: GoldenMelodyHomeContract.IModel.Callback) {
        this.mCallback = callback
    }

    /**
     * POSTs the item's rewardId to /api/grab/ranking/mine. This uses the same endpoint and body as
     * onClickedRecordItem; only the entity type and the callback methods differ.
     */
    override fun onClickedSpecialRecordItem(act: Context, tag: GoldenMelodySpecialRewardItemEntity, currentItem: Int) {
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<Long>() {
            override fun onParseData(jsonObject: JSONObject?): Long? {
                // optLong gives 0 when kdNum is missing. A null body yields a null result.
                return jsonObject?.optLong("kdNum")
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                mCallback?.onReceivedClickedSpecialRecordItemFailed(errno, errMsg)
            }

            // Forwards tag and currentItem along with kd, so the presenter can tell which item and
            // page the result belongs to.
            override fun onRequestSuccess(kd: Long) {
                mCallback?.onReceivedClickedSpecialRecordItemSucceed(kd, tag, currentItem)
            }
        }).interfaceName("/api/grab/ranking/mine")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("rewardId", tag.rewardId.toString())
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

    /**
     * Identical request to the special-item variant, reported through the record-item callbacks
     * instead.
     */
    override fun onClickedRecordItem(act: Context, tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int) {
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<Long>() {
            override fun onParseData(jsonObject: JSONObject?): Long? {
                return jsonObject?.optLong("kdNum")
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                mCallback?.onReceivedClickedRecordItemFailed(errno, errMsg)
            }

            override fun onRequestSuccess(kd: Long) {
                mCallback?.onReceivedClickedRecordItemSucceed(kd, tag, currentItem)
            }
        }).interfaceName("/api/grab/ranking/mine")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("rewardId", tag.rewardId.toString())
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

    /**
     * Claims a song-pool reward by POSTing its rewardId to /api/grab/ranking/mine/reward.
     */
    override fun onRequestSongPoolRewards(act: Context, tag: GoldenMelodySongPoolRewardEntity) {
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<Long>() {
            override fun onParseData(jsonObject: JSONObject?): Long? {
                if (jsonObject != null) {
                    // Only a reward of type "kd" changes the stored balance. For example, type
                    // "kd" with kdNum 120 sets BaseUserConfig kdNum to 120. Any other type leaves
                    // it untouched.
                    if (jsonObject.getString("type") == "kd") {
                        BaseUserConfig.ins().kdNum = jsonObject.optLong("kdNum")
                    }
                }
                // The returned value is never read, because onRequestSuccess only forwards tag.
                return 0L
            }

            // Failures produce no callback, so the presenter is never told that a claim failed.
            override fun onRequestFailed(errno: Int, errMsg: String) {}

            override fun onRequestSuccess(kd: Long) {
                mCallback?.onReceivedSongPoolRewardsSucceed(tag)
            }
        }).interfaceName("/api/grab/ranking/mine/reward")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("rewardId", tag.rewardId.toString())
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

    /**
     * Collects the pool's accompaniment. The server answers with the collected ids, which are
     * recorded locally before success is reported.
     */
    override fun onRequestCollectAccompany(act: Context?, pool: GoldenMelodySongPoolEntity, pos: Int) {
        // A null context returns at once, and neither callback method fires.
        if (act == null) return
        val builder = OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<AccompanyCollectResponseEntity>() {
            override fun onParseData(jsonObject: JSONObject?): AccompanyCollectResponseEntity? {
                val entity = AccompanyCollectResponseEntity(jsonObject)
                val ids = entity.ids
                // A null or empty id list skips both the local records and the report, but success
                // is still reported.
                if (ids != null && ids.isNotEmpty()) {
                    for (id in ids) {
                        // Outside a room there is no current instance, so only the global
                        // AccompanyCollectManager is updated.
                        RoomManager.currentNullableInstance()?.membersAndMicSequenceManager?.appendCollectedAccompanyId(id)
                        AccompanyCollectManager.ins().addCollectedAccompanyId(id)
                    }
                    // Sends one report covering all the ids, not one report per id.
                    DGDataManager.ins().reportData("collect", *ids)
                }
                return entity
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                mCallback?.onReceivedCollectAccompanyFail(errno, errMsg)
            }

            override fun onRequestSuccess(o: AccompanyCollectResponseEntity) {
                mCallback?.onReceivedCollectAccompanySuccess(pos)
            }
        }).interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // The beat id comes from beatIdForCollect, and the type marks the collect as coming from
        // the grab song pool.
        builder.param("beatId", pool.beatIdForCollect.toString())
        builder.param("type", "grabSongPool")
        // Unlike the other requests here, this passes false to isShowToast, leaving failure
        // handling to onReceivedCollectAccompanyFail.
        builder.isShowToast(false).buildOwn().enqueue()

    }

    /**
     * GETs one page of the user's reward pool from /api/grab/ranking/mine/pool, with offsetTime as
     * the offset parameter.
     */
    override fun onRequestGoldenMelodyRecordOtherFragment(act: Context?, offsetTime: Long, callback: GoldenMelodyRecordOtherFragment.SongPoolCallBack) {
        if (act == null) return
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<GoldenMelodyRewardPoolItemEntity>() {
            override fun onParseData(jsonObject: JSONObject?): GoldenMelodyRewardPoolItemEntity? {
                // A null body gives a null entity instead of an object built from missing data.
                return if (jsonObject == null) {
                    null
                } else GoldenMelodyRewardPoolItemEntity(jsonObject)

            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onReceivedGoldenMelodyRecordOtherFragmentFailed(errno, errMsg)
            }

            override fun onRequestSuccess(entity: GoldenMelodyRewardPoolItemEntity) {
                // Echoes offsetTime, so the caller can match the page to the offset it asked for.
                callback.onReceivedGoldenMelodyRecordOtherFragmentSucceed(offsetTime, entity)
            }
        }).interfaceName("/api/grab/ranking/mine/pool")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", offsetTime.toString())
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

    /**
     * Fetches the grab ranking notice and turns its three reward arrays into a
     * ResponseGoldenMelodyEntity.
     */
    override fun onReceivedGrabInformationNotice(act: Context?) {
        if (act == null) return
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<ResponseGoldenMelodyEntity>() {
            override fun onParseData(jsonObject: JSONObject?): ResponseGoldenMelodyEntity? {
                if (jsonObject == null) return null
                val songPoolRewards = ArrayList<Int>()
                val championRewards = ArrayList<Int>()
                val mvpRewards = ArrayList<Int>()

                // A missing array leaves its list empty. For example, {"songPoolRewards":[3,5]}
                // yields [3,5] for song-pool rewards and empty lists for champion and MVP rewards.
                val array = jsonObject.optJSONArray("songPoolRewards")
                if (array != null) {
                    val length = array.length()
                    for (i in 0 until length) {
                        // optInt stores 0 for any element that is not a number.
                        songPoolRewards.add(array.optInt(i))
                    }
                }
                val array1 = jsonObject.optJSONArray("championRewards")
                if (array1 != null) {
                    val length = array1.length()
                    for (i in 0 until length) {
                        championRewards.add(array1.optInt(i))
                    }
                }
                // This key is read in upper case, unlike the other two.
                val array2 = jsonObject.optJSONArray("MVPRewards")
                if (array2 != null) {
                    val length = array2.length()
                    for (i in 0 until length) {
                        mvpRewards.add(array2.optInt(i))
                    }
                }

                // The lists are passed by position: song pool, then champion, then MVP.
                return ResponseGoldenMelodyEntity(songPoolRewards, championRewards, mvpRewards)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                mCallback?.onReceivedGoldenMelodyNoticeFailed()
            }

            // A body that parses always reaches the presenter here, even when all three lists are
            // empty.
            override fun onRequestSuccess(entity: ResponseGoldenMelodyEntity) {
                mCallback?.onReceivedGoldenMelodyNoticeSucceed(entity)
            }
        }).interfaceName("/api/grab/ranking/notice")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }
}
