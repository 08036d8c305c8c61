/*
 * Caches a gift about to be sent in a room together with its receivers: the send mode, the current
 * lead singer and the duet partner. The secondary constructors wrap raw gift JSON, rebuild it with
 * toLocalJsonObject for these receivers, and copy price, discount, memo and any backpack item onto
 * the entity. isSameSinger later checks whether the receivers still match.
 */
package com.pelnoren.chunk.model.room

import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity

import org.json.JSONObject

/**
 * 房间礼物可以给主唱，也可以给和唱者，
 * 这里需要把送礼类型以及收礼的主唱、和唱者保存下来
 */
data class RoomGiftSendCacheEntity(
    var discount: Int = 0,//礼物折扣
    var memo: MultiLanguageString? = null,//礼物描述
    var price: Int = 0,//礼物价格
    @get:JvmName("getSendMode_2") var sendMode:RoomConfig.RoomSendGiftMode,//发送类型
    var leadMic:MicQueueUserEntity? = null,//当前主唱数据
    var deputyUser:CurrentDuetDeputyUserEntity? = null,//当前和唱者数据
    var gift: JSONObject,//礼物数据
    var backpackItem:BackpackItemDetailEntity? = null//背包礼物详情
) : SketchyPresentEntity(gift) {


    /**
     * Wraps the raw JSON in an ImagePresentEntity and delegates, so both paths build the gift JSON
     * the same way.
     */
    public constructor(gift: JSONObject,
                       sendMode: RoomConfig.RoomSendGiftMode,
                       leadMic:MicQueueUserEntity?,
                       deputyUserEntity:CurrentDuetDeputyUserEntity?)
            : this(gift=ImagePresentEntity(gift),sendMode,leadMic,deputyUserEntity)
    /**
     * The primary constructor gets placeholder values, which the body then fills from the gift;
     * backpackItem is set only when the gift is a backpack delegate and stays null otherwise.
     */
    public constructor(gift: ImagePresentEntity,
                       sendMode: RoomConfig.RoomSendGiftMode,
                       leadMic:MicQueueUserEntity?,
                       deputyUserEntity:CurrentDuetDeputyUserEntity?)
        :this(discount = 0,memo = null,price = 0,sendMode = sendMode,
            leadMic = null ,deputyUser = null,gift =gift.toLocalJsonObject(sendMode,leadMic,deputyUserEntity),backpackItem = null){
        discount = gift.discount
        memo = gift.memo
        price = gift.price
        this.leadMic = leadMic
        this.deputyUser = deputyUserEntity
        if (gift is BackpackItemImagePresentDelegateEntity){
            backpackItem = gift.backpackItem
        }
    }
    /**
     * 直接沿用父类的比较结果
     */
    override fun equals(other:Any?):Boolean{
        // The result is exactly the parent's, so data class fields such as sendMode and leadMic
        // take no part in it.
        if(super.equals(other)){
            return true
        }
        return false
    }

    fun isSameSinger(userA:MicQueueUserEntity?,userB:CurrentDuetDeputyUserEntity?):Boolean{
        // The lead is checked before the deputy, and ids are compared null-safely: a null userB
        // with a null deputyUser counts as a match.
        return when(true){
            (userA?.userId != leadMic?.userId) -> false
            (userB?.userId != deputyUser?.userId) -> false
            else -> true
        }
    }

}
