/*
 * Wraps one game participant's seat number, role and user record, and exposes the user's id,
 * nickname and portrait as null-safe reads of that record. Fields are written only through the
 * init overloads; validity, as judged by assertSelfNonNull, means a user record is present.
 */
package com.pelnoren.chunk.model.voicechat.guessdraw.work

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 你画我猜 用户信息封装
 */
open class VoiceChatGuessDrawUserEntity : IEntity {
    /**
     * The JVM getter is renamed so the generated property getter does not clash with the explicit
     * getSeatNo() below; the same applies to role and userInfo.
     */
    @get:JvmName("getSeatNoProperty")
    var seatNo: Int? = null
        private set
    @get:JvmName("getRoleProperty")
    var role: String? = null
        private set
    @get:JvmName("getUserInfoProperty")
    var userInfo: BaseUserEntity? = null
        private set

    fun getSeatNo(): Int? {
        return seatNo
    }

    fun getRole(): String? {
        return role
    }

    fun getUserInfo(): BaseUserEntity? {
        return userInfo
    }

    /**
     * Subclasses call this to set all three fields at once; userInfo defaults to null.
     */
    protected fun init(seatNo: Int?, role: String?, userInfo: BaseUserEntity? = null) {
        this.seatNo = seatNo
        this.role = role
        this.userInfo = userInfo
    }

    constructor() {}

    /**
     * The same GuessDrawUserEntity object is kept as userInfo, so later changes to it show through
     * the getters.
     */
    fun init(userEntity: GuessDrawUserEntity) {
        seatNo = userEntity.seatNo
        role = userEntity.role
        userInfo = userEntity as BaseUserEntity
    }

    /**
     * True only once an init overload has stored a non-null user record.
     */
    override fun assertSelfNonNull(): Boolean {
        return userInfo != null
    }

    fun getUserId(): Int? {
        return userInfo?.userId
    }

    fun getNickname(): String? {
        return userInfo?.nickname
    }

    fun getPortrait(): String? {
        return userInfo?.portrait
    }

    override fun initSelf(jsonObject: JSONObject?) {

    }

    /**
     * Object.clone copies fields without cloning them, so the copy shares userInfo with the
     * original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
