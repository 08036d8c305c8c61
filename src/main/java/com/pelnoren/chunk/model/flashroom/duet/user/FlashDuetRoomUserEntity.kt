/*
 * Models a user in a duet room and lets UI code subscribe to changes in single parts of that user.
 * Base fields come from BaseUserEntity, and initSelf reads state, main microphone and explosion
 * flags after the base parsing; microphone and speaking flags live only in memory. Each update
 * method changes one value and notifies subscribers of the matching TYPE constant only when the
 * value actually differs. Notification goes through a lazily created MainThreadBindable, whose
 * checkBinder and next map each type to its binder interface.
 */
package com.pelnoren.chunk.model.flashroom.duet.user

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import com.pelnoren.chunk.model.room.BaseUserEntity

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

import org.json.JSONObject

class FlashDuetRoomUserEntity(json: JSONObject) : BaseUserEntity(json) {



    /**
     * One of the UserState constants; it defaults to STATE_NOT_JOIN when the JSON lacks the key.
     */
    @UserState
    var state: Int = UserState.STATE_NOT_JOIN
        private set
    private var _isExplosionLight: Int = 0
    private var _isMainMic: Int = 0
    /**
     * Starts enabled. Assigning it directly skips notification, whereas updateMicrophoneStatus
     * notifies TYPE_MICROPHONE_STATUS subscribers.
     */
    internal var isMicrophoneEnabled: Boolean = true
    internal var isSpeaking : Boolean = false
        private set

    /**
     * Both flags are stored as raw integers and read as true only for the value 1.
     */
    val isExplosionLight
        get() = _isExplosionLight == 1
    val isMainMic
        get() = _isMainMic == 1

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // Base parsing runs first, then the duet fields are set, with defaults when the JSON is
        // null.
        super.initSelf(jsonObject)
        if (jsonObject == null) {
            state = UserState.STATE_NOT_JOIN
            _isExplosionLight = 0
            _isMainMic = 0
        } else {
            state = jsonObject.optInt("state",UserState.STATE_NOT_JOIN)
            _isExplosionLight = jsonObject.optInt("isExplosionLight", 0)
            _isMainMic = jsonObject.optInt("isMainMic", 0)
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Valid only when state is one of the three UserState constants and the base entity is
        // also valid; a state of 3 fails.
        return (state==UserState.STATE_NOT_JOIN || state==UserState.STATE_NORMAL || state== UserState.STATE_LEAVED) && super.assertSelfNonNull()
    }

    override fun update(another: BaseUserEntity?): Boolean {
        // Subscribers to TYPE_BASE_INFORMATION are notified only when the base update reports a
        // change.
        val update = super.update(another)
        if (update) {
            _innerBinder.notifyDataChanged(TYPE_BASE_INFORMATION)
        }
        return update
    }

    private val _innerBinder: MainThreadBindable<FlashDuetRoomUserBinder> by lazy {
        object :MainThreadBindable<FlashDuetRoomUserBinder>(){
            /**
             * Throws IllegalArgumentException for a binder that does not implement the interface
             * matching its type; type numbers outside the five constants pass unchecked.
             */
            override fun checkBinder(type: Int, b: FlashDuetRoomUserBinder?) {
                when(type){
                    TYPE_BASE_INFORMATION->if (b !is FlashDuetRoomUserBinder.BaseInformationBinder)  throw IllegalArgumentException("subscriber not equals subscribe type")
                    TYPE_MICROPHONE_STATUS->if (b !is FlashDuetRoomUserBinder.MicrophoneStatusBinder) throw IllegalArgumentException("subscriber not equals subscribe type")
                    TYPE_SPEAKING_STATUS->if (b !is FlashDuetRoomUserBinder.SpeakingStatusBinder) throw IllegalArgumentException("subscriber not equals subscribe type")
                    TYPE_USER_STATE->if (b !is FlashDuetRoomUserBinder.UserStateBinder)  throw IllegalArgumentException("subscriber not equals subscribe type")
                    TYPE_EXPLOSION_STATUS->if (b !is FlashDuetRoomUserBinder.ExplosionStatusBinder) throw IllegalArgumentException("subscriber not equals subscribe type")
                }
            }

            /**
             * Dispatches by type to the matching binder method. The microphone and speaking
             * callbacks both receive the two flags, but in opposite order.
             */
            override fun next(type: Int, b: FlashDuetRoomUserBinder, extraObj: Any?) {
                when(type){
                    TYPE_BASE_INFORMATION->(b as? FlashDuetRoomUserBinder.BaseInformationBinder)?.onBaseInformationUpdated(this@FlashDuetRoomUserEntity)
                    TYPE_MICROPHONE_STATUS->(b as? FlashDuetRoomUserBinder.MicrophoneStatusBinder)?.onMicrophoneStatusUpdated(isMicrophoneEnabled,isSpeaking)
                    TYPE_SPEAKING_STATUS->(b as? FlashDuetRoomUserBinder.SpeakingStatusBinder)?.onSpeakingStatusUpdated(isSpeaking,isMicrophoneEnabled)
                    TYPE_USER_STATE->(b as? FlashDuetRoomUserBinder.UserStateBinder)?.onUserStateUpdated(state)
                    TYPE_EXPLOSION_STATUS->(b as? FlashDuetRoomUserBinder.ExplosionStatusBinder)?.onExplosionStatusUpdated(isExplosionLight)
                }
            }
        }
    }

    fun bind(type: Int,binder: FlashDuetRoomUserBinder,notifyNow:Boolean):DataBindingSubscription{
        return _innerBinder.bind(type,binder,notifyNow)
    }

    fun updateMicrophoneStatus(isEnabled:Boolean){
        if (isMicrophoneEnabled!=isEnabled){
            isMicrophoneEnabled = isEnabled
            _innerBinder.notifyDataChanged(TYPE_MICROPHONE_STATUS)
        }
    }

    fun updateSpeakingStatus(isSpeaking:Boolean) {
        if (this.isSpeaking != isSpeaking) {
            this.isSpeaking = isSpeaking
            _innerBinder.notifyDataChanged(TYPE_SPEAKING_STATUS)
        }
    }

    fun updateUserState(@UserState state:Int){
        if (this.state!=state){
            this.state = state
            _innerBinder.notifyDataChanged(TYPE_USER_STATE)
        }
    }

    /**
     * Compares raw integers, so a change from 0 to 2 returns true and notifies subscribers, who
     * then receive false because only 1 reads as lit.
     */
    fun updateExplosionStatus(isExplosionLight:Int):Boolean{
        return if (_isExplosionLight!=isExplosionLight){
            _isExplosionLight = isExplosionLight
            _innerBinder.notifyDataChanged(TYPE_EXPLOSION_STATUS)
            true
        }else {
            false
        }
    }


    /**
     * Each sub-interface pairs with one TYPE constant, and bind expects a binder of the matching
     * sub-interface.
     */
    interface FlashDuetRoomUserBinder{

        interface BaseInformationBinder:FlashDuetRoomUserBinder{
            fun onBaseInformationUpdated(user:BaseUserEntity)
        }

        interface MicrophoneStatusBinder:FlashDuetRoomUserBinder{
            fun onMicrophoneStatusUpdated(isEnabled:Boolean,isSpeaking:Boolean)
        }

        interface SpeakingStatusBinder:FlashDuetRoomUserBinder{
            fun onSpeakingStatusUpdated(isSpeaking:Boolean,isMicrophoneEnabled:Boolean)
        }

        interface UserStateBinder:FlashDuetRoomUserBinder{
            fun onUserStateUpdated(@UserState state:Int)
        }

        interface ExplosionStatusBinder:FlashDuetRoomUserBinder{
            fun onExplosionStatusUpdated(isExplosion:Boolean)
        }
    }

    /**
     * Values allowed for state; assertSelfNonNull rejects any other value.
     */
    @Retention(RetentionPolicy.RUNTIME)
    annotation class UserState{
        companion object{
            const val STATE_NOT_JOIN = 0
            const val STATE_NORMAL = 1
            const val STATE_LEAVED = 2
        }
    }

    companion object{
        const val TYPE_BASE_INFORMATION = 1
        const val TYPE_MICROPHONE_STATUS = 2
        const val TYPE_SPEAKING_STATUS = 3
        const val TYPE_USER_STATE = 4
        const val TYPE_EXPLOSION_STATUS = 5
    }
}
