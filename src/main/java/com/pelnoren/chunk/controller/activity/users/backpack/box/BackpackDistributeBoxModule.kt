/*
 * Model side of the box-distribution screen. It loads the user's treasure boxes, keeps up to three
 * of them in response order, and tracks the selected index, the pending count, the chosen time and
 * per-item distributed totals. Each successful list or distribute response is parsed by
 * onParseData, which keeps only treasure-box entries. It then passes through initBoxEntity, which
 * refreshes the slots, applies any pending default selection and resets the count, before the
 * caller's callback runs. As a result, the provide getters already show the new data inside that
 * callback. Count changes stay between 1 and the smaller of the box's stock and 99.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.box

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

import kotlin.math.min

class BackpackDistributeBoxModule : BackpackDistributeBoxContract.IModule {
    /**
     * Full parsed list, and the source provideCurrentBoxEntity indexes into.
     */
    private var dataList: ArrayList<BackpackItemDetailEntity>? = null
    private var firstEntity: BackpackItemDetailEntity? = null
    private var secondEntity: BackpackItemDetailEntity? = null
    private var thirdEntity: BackpackItemDetailEntity? = null
    private var defaultRoomCode: String? = null
    /**
     * Selected position in dataList, taking values of the contract's box-type constants.
     */
    private var currentSelectIndex: Int? = null
    /**
     * Null until the first reset or count change; readers treat null as 0.
     */
    private var currentDistributeCount: Int? = null

    /**
     * Upper bound for one distribution regardless of stock.
     */
    private val singleTimeMaxLimit = 99
    private var timestamp: Long? = null
    /**
     * Filled with 0 for every box seen and grown by successful distributions; entries are never
     * removed.
     */
    private var consumeHashMap = HashMap<Int, Int>();//<itemId, count>

    override fun provideDefaultRoomCode(): String? {
        return defaultRoomCode
    }

    /**
     * GET of treasure items with no loading indicator. State is updated before the callback so the
     * getters are current when it fires.
     */
    override fun requestAllBox(
        context: Context,
        iRequestInfoCallback: BackpackDistributeBoxContract.IModule.IRequestInfoCallback
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<BackpackItemDetailEntity>>() {
            override fun onRequestSuccess(dataList: ArrayList<BackpackItemDetailEntity>) {
                initBoxEntity(dataList)
                iRequestInfoCallback.onRequestSuccess(
                    provideFirstBoxEntity(),

                    provideSecondBoxEntity(),
                    provideThirdBoxEntity()
                )
            }

            override fun onRequestFailed(errorNo: Int, errorMsg: String) {
                iRequestInfoCallback.onRequestFail(errorNo, errorMsg)
            }

            // Returns null, not an empty list, when the response has no items or none is a
            // treasure box.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<BackpackItemDetailEntity>? {
                if (jsonObject == null) {
                    return null
                }
                val array = jsonObject.optJSONArray("items")
                val length: Int? = array?.length()
                var dataList: ArrayList<BackpackItemDetailEntity>? = null
                if (length != null && length > 0) {
                    for (position in (0 until length)) {
                        val entity =
                            BackpackItemDetailEntity(array.optJSONObject(position))
                        if (entity?.isTreasureBox() == true) {
                            if (dataList == null) {
                                dataList = ArrayList()
                            }
                            dataList.add(entity)
                        }
                    }
                }

                return dataList
            }

        }).httpMethodEnum(HttpMethodEnum.GET)
            .interfaceName("/api/user/backpack")
            .param("type", "treasure")
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()
    }

    /**
     * PUT that validates the distribution against a room code. If the response lacks a room
     * object, all three reported values are null.
     */
    override fun requestCheckDistributeBox(
        context: Context,
        roomType: String,
        itemId: String,
        num: String,
        roomCode: String,
        iRequestCheckDistributeBoxCallback: BackpackDistributeBoxContract.IModule.IRequestCheckDistributeBoxCallback
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(dataJson: JSONObject) {
                val roomJson = dataJson.optJSONObject("room")

                iRequestCheckDistributeBoxCallback.onRequestCheckSuccess(
                    roomJson?.optString("roomCode"),
                    roomJson?.optInt("roomId"),
                    roomJson?.optString("name")
                )
            }

            override fun onRequestFailed(errorNo: Int, errorMsg: String) {
                iRequestCheckDistributeBoxCallback.onRequestCheckFail(errorNo, errorMsg)
            }

        })
            .httpMethodEnum(HttpMethodEnum.PUT)
            .interfaceName("/api/user/backpack/treasure")
            .param("itemId", itemId)//宝箱id
            .param("num", num)//派发数量
            .param("roomCode", roomCode)//房间code
            .param("roomType", roomType)//房间类型
            .isShowToast(true)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }

    /**
     * POST that performs the distribution. The response carries the refreshed box list, which
     * replaces the model's boxes.
     */
    override fun requestDistributeBox(
        context: Context,
        roomType: String,
        itemId: String,
        num: String,
        roomId: Int,
        time: Long,
        iRequestDistributeBoxCallback: BackpackDistributeBoxContract.IModule.IRequestDistributeBoxCallback
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<BackpackItemDetailEntity>>() {
            override fun onRequestSuccess(dataList: ArrayList<BackpackItemDetailEntity>) {
                // Records consumption before the list is rebuilt. If itemId or num is not numeric,
                // the record is skipped but the refresh still happens. Example: itemId "12" with
                // num "3" adds 3 under key 12.
                try {
                    var itemIdInt = itemId.toInt()
                    var numInt = num.toInt()
                    addConsume(itemIdInt, numInt)
                } catch (e: Exception) {
                }

                initBoxEntity(dataList)
                iRequestDistributeBoxCallback.onRequestDistributeSuccess(
                    provideFirstBoxEntity(),
                    provideSecondBoxEntity(),
                    provideThirdBoxEntity()
                )
            }

            override fun onRequestFailed(errorNo: Int, errorMsg: String) {
                iRequestDistributeBoxCallback.onRequestDistributeFail(errorNo, errorMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<BackpackItemDetailEntity>? {
                if (jsonObject == null) {
                    return null
                }
                val array = jsonObject.optJSONArray("items")
                val length: Int? = array?.length()
                var dataList: ArrayList<BackpackItemDetailEntity>? = null
                if (length != null && length > 0) {
                    for (position in (0 until length)) {
                        val entity =
                            BackpackItemDetailEntity(array.optJSONObject(position))
                        if (entity?.isTreasureBox() == true) {
                            if (dataList == null) {
                                dataList = ArrayList()
                            }
                            dataList.add(entity)
                        }
                    }
                }

                return dataList

            }
        })
            .httpMethodEnum(HttpMethodEnum.POST)
            .interfaceName("/api/user/backpack/treasure")
            .param("itemId", itemId)//宝箱id
            .param("num", num)//派发数量
            .param("roomId", roomId.toString())//房间id
            .param("roomType", roomType)//房间类型
            .param("time", time.toString())//派发时间
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .isShowToast(true)
            .buildOwn()
            .enqueue()
    }


    override fun provideCurrentSelectType(): Int? = currentSelectIndex

    /**
     * Returns true only when the selection actually changes. The first call after construction
     * always counts as a change. Example: current 1, new 1 gives false.
     */
    override fun onCurrentSelectTypeChange(newType: Int): Boolean {
        if (currentSelectIndex == null || currentSelectIndex != newType) {
            currentSelectIndex = newType
            return true
        }

        return false
    }

    override fun provideFirstBoxEntity(): BackpackItemDetailEntity? {
        return firstEntity
    }

    override fun provideSecondBoxEntity(): BackpackItemDetailEntity? {
        return secondEntity
    }

    override fun provideThirdBoxEntity(): BackpackItemDetailEntity? {
        return thirdEntity
    }

    /**
     * Returns null when nothing is selected, the list is null, or the index is past the end.
     * Example: index 2 with only two boxes loaded gives null.
     */
    override fun provideCurrentBoxEntity(): BackpackItemDetailEntity? {
        return provideCurrentSelectType()?.takeIf {
            it < this.dataList?.size ?: 0
        }?.run {
            this@BackpackDistributeBoxModule.dataList?.get(this)
        }
    }

    /**
     * Inserts 0 only when the item is absent, so totals survive list refreshes.
     */
    private fun initConsume(firstEntity: BackpackItemDetailEntity?) {
        firstEntity?.let {
            if (consumeHashMap[it.intItemId] == null) {
                consumeHashMap[it.intItemId] = 0
            }
        }
    }

    /**
     * Example: an absent key with num 3 stores 3; a later call with 2 makes it 5.
     */
    private fun addConsume(itemId: Int, num: Int) {
        var value = consumeHashMap[itemId]

        if (value == null) {
            consumeHashMap[itemId] = num
        } else {
            consumeHashMap[itemId] = value + num
        }
    }




    /**
     * One-shot item id to preselect, consumed by the next initBoxEntity.
     */
    private var defaultSelectBox: Int? = null

    /**
     * Null arguments leave earlier values untouched.
     */
    override fun initDefaultSelectBox(itemId: Int?, roomCode:String?) {
        itemId?.let {
            defaultSelectBox = it
        }

        roomCode?.let {
            this.defaultRoomCode = roomCode
        }
    }

    /**
     * Maps list positions 0, 1 and 2 to the three slots. Each present entry gets a consume entry,
     * and an entry whose intItemId equals the pending default moves the selection to that slot.
     * Example: boxes with ids 5 and 7 and default 7 give selection 1 and a null third slot.
     */
    override fun initBoxEntity(dataList: ArrayList<BackpackItemDetailEntity>?) {
        val goldEntity = if ((dataList?.size ?: 0) > 0) {
            dataList?.get(0).apply {
                initConsume(this)

                if (defaultSelectBox != null && this?.intItemId == defaultSelectBox) {
                    currentSelectIndex = BackpackDistributeBoxContract.GoldBox
                }
            }
        } else {
            null
        }

        val sliverEntity = if ((dataList?.size ?: 0) > 1) {
            dataList?.get(1).apply {
                initConsume(this)

                if (defaultSelectBox != null && this?.intItemId == defaultSelectBox) {
                    currentSelectIndex = BackpackDistributeBoxContract.SliverBox
                }
            }
        } else {
            null
        }

        val copperEntity = if ((dataList?.size ?: 0) > 2) {
            dataList?.get(2).apply {
                initConsume(this)

                if (defaultSelectBox != null && this?.intItemId == defaultSelectBox) {
                    currentSelectIndex = BackpackDistributeBoxContract.CopperBox
                }
            }
        } else {
            null
        }

        // Cleared even when no box matched, so a default applies to one load only.
        defaultSelectBox = null


        this.firstEntity = goldEntity
        this.secondEntity = sliverEntity
        this.thirdEntity = copperEntity
        this.dataList = dataList

        // An earlier selection is kept across refreshes, even if the new list is shorter; the
        // current box is then null.
        if (currentSelectIndex == null) {
            currentSelectIndex = 0
        }

        // Not a type change, so the count becomes 1 when the box has stock, else 0.
        resetDistributeBoxCount(false)
    }

    /**
     * Ceiling is min(stock, 99). Example: stock 5 and count 4 gives count 5 and (5, (5, false)).
     * Pressing again leaves the count at 5 and returns the same. Stock 200 and count 98 gives (99,
     * (99, true)).
     */
    override fun onBoxCountAdd(): Pair<Int?, Pair<Int?, Boolean>?> {
        val currentEntity = provideCurrentBoxEntity()

        if (currentEntity != null) {
            if (currentDistributeCount == null) {
                currentDistributeCount = 0
            }

            var plus = currentDistributeCount!! + 1

            var limitBoxCount = min(currentEntity.num, singleTimeMaxLimit)

            if (plus == limitBoxCount) {
                //刚好等于可增加的最大个数
                currentDistributeCount = plus
                return Pair(
                    plus,
                    Pair(limitBoxCount, limitBoxCount == singleTimeMaxLimit)
                )
            } else if (plus > limitBoxCount) {
                //达到边界值重复添加或者仓库或者单次最大宝箱数量


                return Pair(
                    currentDistributeCount,
                    Pair(limitBoxCount, limitBoxCount == singleTimeMaxLimit)
                )
            } else {
                //可增加
                currentDistributeCount = plus

                return Pair(currentDistributeCount, null)
            }
        } else {
            return Pair(null, null)
        }

    }

    /**
     * Floor is 1. Example: count 2 becomes 1 and returns (1, 1). Count 1 stays and returns (1, 0).
     * Count 5 returns (4, null). A count of 0 from an empty box also returns (0, 0).
     */
    override fun onBoxCountReduce(): Pair<Int?, Int?> {
        if (provideCurrentBoxEntity() != null) {
            if (currentDistributeCount == null) {
                currentDistributeCount = 0
            }

            var minus = currentDistributeCount!! - 1

            if (minus == 1) {
                //刚达到允许最小值
                currentDistributeCount = minus

                return Pair(minus, minus)
            } else if (minus <= 0) {
                //已经是允许最小值仍然点击入选

                return Pair(currentDistributeCount, 0)
            } else {
                //可减少
                currentDistributeCount = minus

                return Pair(currentDistributeCount, null)
            }
        } else {
            return Pair(null, null)
        }

    }

    /**
     * For a type change, the previous count is kept when it fits the new box's stock. Example:
     * count 8 moving to stock 3 becomes 1, while count 2 moving to stock 3 stays 2. A count of 0
     * or less becomes 1 only if stock exists.
     */
    override fun resetDistributeBoxCount(fromTypeChange:Boolean) {
        val currentEntity = provideCurrentBoxEntity()

        var limitCount = currentEntity?.num ?: 0
        if(fromTypeChange) {
            var lastCount = provideDistributeBoxCount()

            if (lastCount > limitCount) {
                currentDistributeCount = if (limitCount > 0) {
                    1
                } else {
                    0
                }
            } else if (lastCount <= 0) {
                if (limitCount > 0) {
                    currentDistributeCount = 1
                }
            }
        } else {
            currentDistributeCount = if (limitCount > 0) {
                1
            } else {
                0
            }
        }
    }

    override fun provideDistributeBoxCount(): Int {
        var count = currentDistributeCount ?: 0

        return count
    }

    /**
     * Example: count 1 with stock 1 gives (false, false). Count 3 with stock 200 gives (true,
     * true) until the count reaches 99.
     */
    override fun provideDistributeStatus(): Pair<Boolean, Boolean> {
        return Pair(
            provideDistributeBoxCount() > 1,
            provideDistributeBoxCount() < min(
                provideCurrentBoxEntity()?.num ?: 0,
                singleTimeMaxLimit
            )
        )
    }

    override fun provideDistributeTime(): Long? {
        return timestamp
    }

    /**
     * Passing null clears the chosen time.
     */
    override fun changeDistributeTime(time: Long?) {
        timestamp = time
    }

    /**
     * Returns the live map itself, so changes by the caller alter the model's totals.
     */
    override fun provideConsumedBoxInfo():HashMap<Int, Int> {
        return consumeHashMap
    }



}
