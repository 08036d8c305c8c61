/*
 * Describes a past drawing that is shown from an image URL rather than a live bitmap. Each init
 * overload turns a null seat into 0 and puts the single subject string into all four slots of the
 * word text. The overloads differ in the user record they use and in how they set like. Only the
 * gallery overload also records a play id.
 */
package com.pelnoren.chunk.model.voicechat.guessdraw.work

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

/**
 * 语聊房历史作品信息封装
 */
class VoiceChatHistoryGuessDrawWorkEntity : VoiceChatGuessDrawWorkEntity() {

    private var mImageUrl: String? = null
    private var isFromArtWorkGallery: Boolean = false

    var playId: String? = null

    /**
     * The user record comes from BaseUserConfig.ins().newUserEntity(), not from the caller.
     */
    fun init(seatNo: Int?, role: String?, imageUrl: String?, subject: String?) {
        val sCore = BaseUserConfig.ins()
        super.init(seatNo ?: 0, role, sCore.newUserEntity())
        setWordText(MultiLanguageString(subject, subject, subject, subject))
        this.mImageUrl = imageUrl
    }

    fun init(userEntity: BaseUserEntity?, seatNo: Int?, role: String?, imageUrl: String?, subject: String?) {
        super.init(seatNo ?: 0, role, userEntity)
        setWordText(MultiLanguageString(subject, subject, subject, subject))
        this.mImageUrl = imageUrl
        // With like cleared, isLiked returns null for this work.
        this.like = null
    }

    fun init(userEntity: BaseUserEntity, seatNo: Int?, role: String?, imageUrl: String?, subject: String?,
             like: Int?, playId: String? = null) {
        super.init(seatNo?:0, role, userEntity)
        setWordText(MultiLanguageString(subject,subject,subject,subject))
        this.mImageUrl = imageUrl
        // Only this overload marks the work as coming from the artwork gallery.
        this.isFromArtWorkGallery = true
        // Stored raw, so isLiked returns null for any value other than 0 or 1.
        this.like = like
        this.playId = playId
    }

    fun getImageUrl(): String? {
        return mImageUrl
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
