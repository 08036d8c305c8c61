/*
 * Holds a game's resource config: its play mode, minimum app version and two platform URLs. It can
 * be sent through a Parcel or written to JSON. writeToParcel and CREATOR read and write the same
 * four strings in the same order, and the play mode is stored by its enum name. The JSON form
 * leaves out playMode, so a reader must get it elsewhere.
 */
package com.pelnoren.chunk.game.currency.entity

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * 房间游戏基础资源配置
 * [VoiceChatRoomGameResourceResponseEntity] 该实体是服务端响应的房间游戏基础资源数据
 */
class VoiceChatRoomGameResourceConfigEntity(val playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, val minAppVersion: String, val iosResourceUrl: String, val androidResourceUrl: String) :
    Parcelable {
    /**
     * On a JSONException the error is logged and whatever fields were already put are returned.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("minAppVersion", this.minAppVersion)
            json.put("iosResourceUrl", this.iosResourceUrl)
            json.put("androidResourceUrl", this.androidResourceUrl)

        } catch (e: JSONException) {
            LogUtil.e(e)
        }
        return json
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads these writes back in this exact order; changing one side without
        // the other mixes up the fields.
        dest.writeString((this.playMode as Enum<*>).name)
        dest.writeString(this.minAppVersion)
        dest.writeString(this.iosResourceUrl)
        dest.writeString(this.androidResourceUrl)
    }

    companion object CREATOR : Parcelable.Creator<VoiceChatRoomGameResourceConfigEntity> {
        /**
         * A null string fails the !! checks, and an unknown play-mode name makes valueOf throw.
         */
        override fun createFromParcel(source: Parcel): VoiceChatRoomGameResourceConfigEntity =
            VoiceChatRoomGameResourceConfigEntity(
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.valueOf(source.readString()!!),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )


        override fun newArray(size: Int): Array<VoiceChatRoomGameResourceConfigEntity?> = arrayOfNulls(size)
    }

}
