/*
 * Parses the response to an invitation answer into the notice texts for both users and, when
 * valid, the CP circle info.
 */
package com.pelnoren.chunk.model.cp

import com.pelnoren.chunk.controller.activity.couple.info.CPCoupleEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

/**
 * CP邀请回应授权信息
 */
class CpInviteReceiptInfo(jsonObject: JSONObject?) : IEntity {
    /**
     * 给发起方的消息通知（响应结果）
     */
    var textOfInviteUser: MultiLanguageString? = null

    /**
     * 给被邀请方的消息通知（响应结果）
     */
    var textOfInvitedUser: MultiLanguageString? = null
    /**
     * CP圈信息
     */
    var coupleInfo: CPCoupleEntity? = null

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            textOfInviteUser = MultiLanguageString(optJSONObject("textOfInviteUser"))
            textOfInvitedUser = MultiLanguageString(optJSONObject("textOfInvitedUser"))
            // coupleInfo stays null when the key is missing or when the parsed entity fails the
            // assertSelfNonNull check inside this run.
            coupleInfo = optJSONObject("coupleInfo")?.run { CPCoupleEntity(this) }?.run {
                if (assertSelfNonNull()) {
                    this
                } else {
                    null
                }
            }
        }
    }

    /**
     * Always true, so even a null response counts as valid, with every field left null.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
