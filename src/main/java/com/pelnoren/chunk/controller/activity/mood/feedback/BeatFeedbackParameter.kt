/*
 * Collects recording feedback, namely device audio settings, tuning values and recorded file
 * details, and turns them into string maps of request parameters. It can also be passed between
 * components as a Parcelable. Device values such as manufacturer, effect library version, input
 * mode and AGC gains are read once, when the instance is built. The tuning and file groups are
 * each switched on by their setter and off by their clear method. The two map builders put a group
 * into the map only while its flag is set. A group's values are never sent while its flag is off.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.audioengine.utils.AudioDevice
import com.pelnoren.audioengine.utils.EffectUtils
import com.pelnoren.chunk.app.utils.AccompanyUtils
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackConfig.Companion.ACCOMPANY_DETAIL
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackConfig.Companion.FEED_EDIT
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackConfig.Companion.FEED_RECORD
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackConfig.Companion.HEADSET_STATUS_NO_HEADPHONES
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackConfig.Companion.ROOM
import java.io.File
import org.json.JSONObject

class BeatFeedbackParameter() : Parcelable {
    // 手机型号
    private var manufacturer: String = AudioDevice.getDeviceCompany()
    // 反馈类型
    var type: Int = 1
    // 反馈歌名
    var beatId: String? = null
    // 反馈编号
    var feedId: String? = null
    // 反馈原因备注
    var remark: String? = null
    // 0 无耳机，1耳机，2蓝牙耳机
    var headsetStatus: Int = HEADSET_STATUS_NO_HEADPHONES

    // 音效库版本号
    private var soundEffectVer: String? = EffectUtils.dbVersion().toString()
    // 反馈来源：
    // feedRecord-录制反馈，
    // feedEdit-心情编辑，
    // feed-伴奏详情库，
    // room-房间页面，beatInfo-伴奏库详情库
    var source: String? = FEED_RECORD
    /**
     * Sent as a string under the key audioBit, and kept at this default whenever the object comes
     * out of a Parcel.
     */
    var audioBit: Int = AccompanyUtils.AccompanyAudioType.Old.type
    // 【调音参数】toning jsonObject
    private var voiceVolume: Int = 0

    /**
     * Goes into toning as sysVolume, next to voiceVolume.
     */
    private var sysVolume: Int = 0
    // 采样类型
    private var samplingType: String = AudioDevice.getAudioInputMode().toString()
    // 软AGC前级增益
    private var front: Float = AudioDevice.getVoiceSoftPreGain()
    // 软AGC后级增益
    private var back: Float = AudioDevice.getVoiceSoftPostGain()
    // 开始录制时间
    var startRecordTime: Int = 0
    // 变声量
    private var changeSoundEffect: Int = 0
    // 混响量
    private var reverberationEffect: Int = 0
    // 是否含有调音参数
    private var hasTuningParameters: Boolean = false

    // 【文件信息】filesInfo jsonObject
    //
    // 文件名
    var fileName: String? = null
    // 录音大小
    private var size: Long = 0
    // 录音时长
    var duration: Long = 0
    /**
     * Placed in filesInfo unchanged, exactly as the caller passed it to setFilesInfo.
     */
    private var md5: String? = null
    // 是否含有文件信息
    private var hasFilesInfo: Boolean = false

    // 噪音消除类型
    var noiseReductionType: String? = null
    // 去口水音，默认不去口水音
    var removeDentalSounds: Int = 0

    // 消除主播背景音效量值,-1为未使用
    var changeSoundVolume: Int = -1
    // 链接
    var link: String? = null

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<BeatFeedbackParameter> {
        override fun createFromParcel(parcel: Parcel): BeatFeedbackParameter {
            return BeatFeedbackParameter(parcel)
        }

        override fun newArray(size: Int): Array<BeatFeedbackParameter?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Turns on the toning group. samplingType, front and back are not parameters here, so toning
     * always uses the values captured when the object was built.
     */
    fun setTuningParameters(voiceVolume: Int,
                            sysVolume: Int,
                            startRecordTime: Int,
                            changeSoundEffect: Int,
                            reverberationEffect: Int) {
        this.hasTuningParameters = true
        this.voiceVolume = voiceVolume
        this.sysVolume = sysVolume
        this.startRecordTime = startRecordTime
        this.changeSoundEffect = changeSoundEffect
        this.reverberationEffect = reverberationEffect
    }

    /**
     * Zeroes the five tuning values and drops the flag, so neither map builder emits toning
     * afterward.
     */
    fun clearTuningParameters() {
        this.hasTuningParameters = false
        this.voiceVolume = 0
        this.sysVolume = 0
        this.startRecordTime = 0
        this.changeSoundEffect = 0
        this.reverberationEffect = 0
    }

    /**
     * size is measured from the path at call time, so the recording should already be written.
     * File.length gives 0 for a missing file.
     */
    fun setFilesInfo(fileName: String,
                     duration: Long,
                     md5: String) {
        this.hasFilesInfo = true
        this.fileName = fileName
        size = File(fileName).length()
        this.duration = duration
        this.md5 = md5
    }

    /**
     * Resets name and md5 to empty strings rather than null; filesInfo stays out of the upload map
     * because hasFilesInfo is false.
     */
    fun clearFilesInfo() {
        this.hasFilesInfo = false
        fileName = ""
        size = 0L
        duration = 0L
        md5 = ""
    }

    fun isMoodEdit(): Boolean {
        return source == FEED_EDIT
    }

    fun isRoom(): Boolean {
        return source == ROOM
    }

    fun isAccompanyDetail(): Boolean {
        return source == ACCOMPANY_DETAIL
    }

    /**
     * Builds the parameter map without filesInfo. Everything else matches
     * getBeatFeedbackUploadParamMap line for line, so a change to one should be mirrored in the
     * other. beatId, feedId and remark are only added when non-null.
     */
    fun getBeatFeedbackParamMap(): HashMap<String, String> {
        val audioHashMap = HashMap<String, String>()
        audioHashMap["manufacturer"] = manufacturer
        if (beatId != null) {
            audioHashMap["beatId"] = beatId!!
        }
        if (feedId != null) {
            audioHashMap["feedId"] = feedId!!
        }
        audioHashMap["audioBit"] = audioBit.toString()
        audioHashMap["type"] = type.toString()
        if (remark != null) {
            audioHashMap["remark"] = remark!!
        }
        audioHashMap["headsetStatus"] = headsetStatus.toString()
        // The !! calls throw if soundEffectVer or source is null, so both must be non-null before
        // building the map.
        audioHashMap["soundEffectVer"] = soundEffectVer!!
        audioHashMap["source"] = source!!
        if (hasTuningParameters) {
            val toning = JSONObject()
            toning.put("voiceVolume", voiceVolume)
            toning.put("sysVolume", sysVolume)
            toning.put("samplingType", samplingType)
            val agcGainVolume = JSONObject()
            agcGainVolume.put("front", front)
            agcGainVolume.put("back", back)
            // agcGainVolume is stored as a JSON string inside toning, not as a nested object. For
            // example front 1.5 and back 2.0 give the text {"front":1.5,"back":2.0}.
            toning.put("agcGainVolume", agcGainVolume.toString())
            toning.put("startRecordTime", startRecordTime)
            toning.put("changeSoundEffect", changeSoundEffect)
            toning.put("reverberationEffect", reverberationEffect)
            // Noise reduction, dental sound removal and background volume are only reported when
            // source is FEED_EDIT. With org.json, a null noiseReductionType removes that key
            // instead of storing null.
            if (isMoodEdit()) {
                toning.put("noiseReductionType", noiseReductionType)
                toning.put("removeDentalSounds", removeDentalSounds)
                // The default -1 means unused and is left out, while 0 is a real value and is
                // sent. For example, -1 adds no key and 0 adds changeSoundVolume 0.
                if (changeSoundVolume >= 0) {
                    toning.put("changeSoundVolume", changeSoundVolume)
                }
            }
            audioHashMap["toning"] = toning.toString()
        }
        audioHashMap["createTime"] = duration.toString()
        return audioHashMap
    }

    /**
     * Same parameters as getBeatFeedbackParamMap, plus filesInfo when setFilesInfo was called.
     */
    fun getBeatFeedbackUploadParamMap(): HashMap<String, String> {
        val audioHashMap = HashMap<String, String>()
        audioHashMap["manufacturer"] = manufacturer
        if (beatId != null) {
            audioHashMap["beatId"] = beatId!!
        }
        if (feedId != null) {
            audioHashMap["feedId"] = feedId!!
        }
        audioHashMap["audioBit"] = audioBit.toString()
        audioHashMap["type"] = type.toString()
        if (remark != null) {
            audioHashMap["remark"] = remark!!
        }
        audioHashMap["headsetStatus"] = headsetStatus.toString()
        audioHashMap["soundEffectVer"] = soundEffectVer!!
        audioHashMap["source"] = source!!
        if (hasTuningParameters) {
            val toning = JSONObject()
            toning.put("voiceVolume", voiceVolume)
            toning.put("sysVolume", sysVolume)
            toning.put("samplingType", samplingType)
            val agcGainVolume = JSONObject()
            agcGainVolume.put("front", front)
            agcGainVolume.put("back", back)
            toning.put("agcGainVolume", agcGainVolume.toString())
            toning.put("startRecordTime", startRecordTime)
            toning.put("changeSoundEffect", changeSoundEffect)
            toning.put("reverberationEffect", reverberationEffect)
            if (isMoodEdit()) {
                toning.put("noiseReductionType", noiseReductionType)
                toning.put("removeDentalSounds", removeDentalSounds)
                if (changeSoundVolume >= 0) {
                    toning.put("changeSoundVolume", changeSoundVolume)
                }
            }
            audioHashMap["toning"] = toning.toString()
        }
        // filesInfo is stored as a JSON string holding name, byte size, duration and md5.
        if (hasFilesInfo) {
            val filesInfo = JSONObject()
            filesInfo.put("fileName", fileName)
            filesInfo.put("size", size)
            filesInfo.put("duration", duration)
            filesInfo.put("md5", md5)
            audioHashMap["filesInfo"] = filesInfo.toString()
        }
        audioHashMap["createTime"] = duration.toString()
        return audioHashMap
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcel constructor reads values back in exactly this order, so adding, removing or
     * moving a field here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(manufacturer)
        parcel.writeString(beatId)
        parcel.writeString(feedId)
        parcel.writeString(remark)
        parcel.writeInt(headsetStatus)
        parcel.writeString(soundEffectVer)
        parcel.writeString(source)
        parcel.writeInt(voiceVolume)
        parcel.writeInt(sysVolume)
        parcel.writeString(samplingType)
        parcel.writeFloat(front)
        parcel.writeFloat(back)
        parcel.writeInt(startRecordTime)
        parcel.writeInt(changeSoundEffect)
        parcel.writeInt(reverberationEffect)
        parcel.writeByte(if (hasTuningParameters) 1 else 0)
        parcel.writeString(fileName)
        parcel.writeLong(size)
        parcel.writeLong(duration)
        parcel.writeString(md5)
        parcel.writeByte(if (hasFilesInfo) 1 else 0)
        parcel.writeString(noiseReductionType)
        parcel.writeInt(removeDentalSounds)
        parcel.writeInt(changeSoundVolume)
        parcel.writeString(link)
    }

    // type 和 audioBit 不写入 Parcel，读取时保持默认值
    constructor(parcel: Parcel) : this() {
        // this() runs first, so the device getters run and are then overwritten by the parceled
        // values. The string template keeps the field non-null, but a null read becomes the text
        // null.
        manufacturer = "${parcel.readString()}"
        beatId = parcel.readString()
        feedId = parcel.readString()
        remark = parcel.readString()
        headsetStatus = parcel.readInt()
        soundEffectVer = parcel.readString()
        source = parcel.readString()
        voiceVolume = parcel.readInt()
        sysVolume = parcel.readInt()
        samplingType = "${parcel.readString()}"
        front = parcel.readFloat()
        back = parcel.readFloat()
        startRecordTime = parcel.readInt()
        changeSoundEffect = parcel.readInt()
        reverberationEffect = parcel.readInt()
        // Booleans travel as one byte, 1 or 0; any nonzero byte reads back as true.
        hasTuningParameters = parcel.readByte() != 0.toByte()
        fileName = parcel.readString()
        size = parcel.readLong()
        duration = parcel.readLong()
        md5 = parcel.readString()
        hasFilesInfo = parcel.readByte() != 0.toByte()
        noiseReductionType = parcel.readString()
        removeDentalSounds = parcel.readInt()
        changeSoundVolume = parcel.readInt()
        link = parcel.readString()
    }


}
