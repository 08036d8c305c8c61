/*
 * Fetches the claw doll home data with a GET request to the doll API host, with no built-in
 * request loading. The model parses the reply into a room pair and a banner list, then passes them
 * to the registered callback. Parsing also writes the user's id and balances into BaseUserConfig,
 * so other screens reading it see the fresh values once the reply is parsed. setCallback must run
 * before request, because results that arrive with no callback are dropped.
 */
package com.pelnoren.chunk.controller.activity.claw.home

import android.content.Context

import androidx.core.util.Pair

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ServerConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.chunk.model.claw.home.ClawDollHomeRoomEntity
import com.pelnoren.chunk.model.claw.home.ClawDollHomeRoomPair
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

/**
 *
 * desc: 数据模型
 */

class ClawDollHomeModel constructor(private val mContext: Context) : ClawDollHomeContract.IModel{

    /**
     * This is null until setCallback runs; the safe calls below then discard both success and
     * failure.
     */
    private var mCallback: ClawDollHomeContract.IModel.ClawDollHomeCallback? = null

    override fun setCallback(mCallback: ClawDollHomeContract.IModel.ClawDollHomeCallback) {
        this.mCallback = mCallback
    }

    override fun request() {

        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<Pair<ClawDollHomeRoomPair, ArrayList<RoomMoreDialogAdvertisementEntity>>>() {
            override fun onRequestSuccess(info: Pair<ClawDollHomeRoomPair, ArrayList<RoomMoreDialogAdvertisementEntity>>) {
                mCallback?.onClawDollHomeSuccess(info.first, info.second)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onClawDollHomeFailure(errno, errMsg)
            }

            // A null body still yields a result: an empty banner list and a new
            // ClawDollHomeRoomPair. Its rooms and actualRooms are left unassigned, since they are
            // set only inside the non-null branch.
            override fun onParseData(jsonObject: JSONObject?): Pair<ClawDollHomeRoomPair, ArrayList<RoomMoreDialogAdvertisementEntity>> {
                val banner = ArrayList<RoomMoreDialogAdvertisementEntity>()

                val roomPair = ClawDollHomeRoomPair()

                val roomList = ArrayList<ClawDollHomeRoomEntity>()

                val actualRooms = ArrayList<ClawDollHomeRoomEntity>()

                if (jsonObject != null) {

                    val bannerArray: JSONArray? = jsonObject.optJSONArray("banners")

                    if (bannerArray != null) {

                        val length: Int = bannerArray.length()

                        // Array items that are not JSON objects are skipped. For example, [{...},
                        // 5, {...}] gives two banners. The same rule applies to rooms and
                        // actualRooms below.
                        for (i in 0 until length) {
                            val entityJson: JSONObject? = bannerArray.optJSONObject(i)
                            if (entityJson != null) {
                                banner.add(RoomMoreDialogAdvertisementEntity(entityJson))
                            }
                        }

                    }

                    val rooms: JSONArray? = jsonObject.optJSONArray("rooms")
                    if (rooms != null) {
                        val length = rooms.length()
                        for (i in 0 until length) {
                            val entityJson: JSONObject? = rooms.optJSONObject(i)
                            if (entityJson != null) {
                                roomList.add(ClawDollHomeRoomEntity(entityJson))
                            }
                        }
                    }

                    val actualRoomArray = jsonObject.optJSONArray("actualRooms")
                    if (actualRoomArray != null) {
                        val length = actualRoomArray.length()
                        for (i in 0 until length) {
                            val entityJson: JSONObject? = actualRoomArray.optJSONObject(i)
                            if (entityJson != null) {
                                actualRooms.add(ClawDollHomeRoomEntity(entityJson))
                            }
                        }
                    }

                    // If "user" exists but is not an object, nothing is written. If the object
                    // lacks keys, their optString and optLong defaults are stored, so a missing
                    // "token" or "diamond" sets that balance to 0.
                    if (jsonObject.has("user")) {

                        val user = BaseUserConfig.ins()


                        val userInfo = jsonObject.optJSONObject("user")

                        if (userInfo != null) {


                            user.setClawDollUserId(userInfo.optString("id"))
                            user.setClawDollUserBalance(userInfo.optLong("token"), userInfo.optLong("diamond"))

                        }

                    }

                    // Both lists are always assigned here, even when empty, so a parsed body never
                    // leaves them unset.
                    roomPair.rooms = roomList
                    roomPair.actualRooms = actualRooms

                }
                return Pair(roomPair, banner)
            }
        })
                .interfaceName("/api/portal/hometown")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .host(ServerConfig.getDollAPI())
                .buildOwn()
                .enqueue()

    }


}
