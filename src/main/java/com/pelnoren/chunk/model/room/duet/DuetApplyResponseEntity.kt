/*
 * Wraps the status returned after applying for a duet and reports whether the application is
 * awaiting review.
 */
package com.pelnoren.chunk.model.room.duet

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class DuetApplyResponseEntity(jsonObject: JSONObject) : IEntity {
    private var status: String? = null
    private val statusSuccessful = "successful" //成功
    private val statusWaiting = "waiting"       //等待审核


    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // optString returns an empty string for a missing key, which assertSelfNonNull
            // rejects.
            status = jsonObject.optString("status")
        } else {
            status = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return (null != status && status!!.isNotEmpty())
    }

    /**
     * True only for waiting; any other status, including successful, gives false.
     */
    val isWaiting: Boolean
        get() = statusWaiting == status

}
