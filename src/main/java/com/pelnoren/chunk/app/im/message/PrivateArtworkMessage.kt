/*
 * Represents a private chat message that shares a guess-draw artwork through four strings: a share
 * URL, a title, content text and an app link. A received message is parsed from its message JSON
 * plus content JSON and is marked unread with the receive icon. A sent message comes from a
 * Builder filled through chained setters, or from a sender plus an extension JSON string, and is
 * marked read with the send icon. isValid needs all four strings non-empty after the parent check
 * passes, and getSubContentJson writes them back with the content type code.
 */
package com.pelnoren.chunk.app.im.message

import android.text.TextUtils
import com.pelnoren.chunk.model.room.BaseUserEntity
import org.json.JSONException
import org.json.JSONObject

class PrivateArtworkMessage : PrivateAbstractMessage {
    @Volatile
    var shareUrl: String? = null
    @Volatile
    var shareTitle: String? = null
    @Volatile
    var shareContent: String? = null
    @Volatile
    var openAppLink: String? = null

    @Throws(JSONException::class)
    constructor(minIMVersion: Int, messageJson: JSONObject?, contentJson: JSONObject?) : super(minIMVersion, messageJson, ContentType.GUESS_DRAW_ARTWORK_SHARE) {
        // Rejects a null or key-less content object before any field is read; Builder.build
        // catches this exception and returns null.
        if (contentJson == null || contentJson.length() == 0) throw JSONException("content json is empty")
        // optString returns an empty string for a missing key, so absent fields end up empty
        // rather than null, and isValid then rejects the message.
        shareUrl = contentJson.optString("shareUrl")
        shareTitle = contentJson.optString("shareTitle")
        shareContent = contentJson.optString("shareContent")
        openAppLink = contentJson.optString("openAppLink")

        mIconType = IconType.GUESS_DRAW_ARTWORK_SHARE_RECEIVE
        mContentType = ContentType.GUESS_DRAW_ARTWORK_SHARE
        // Received messages get status 53 and unread, while both send-side constructors below use
        // status 2 and read.
        mStatus = 53
        mReadStatus = ReadStatus.UNREAD
        mSysTag = SysTag.USER
    }

    /**
     * Send-side constructor: the header fields are set first, then the builder's share values are
     * copied over, and any of them may still be null.
     */
    constructor(builder: Builder) : super(builder, "CHAT_PRIVATE", 1) {

        mIconType = IconType.GUESS_DRAW_ARTWORK_SHARE_SEND
        mContentType = ContentType.GUESS_DRAW_ARTWORK_SHARE
        mStatus = 2
        mReadStatus = ReadStatus.READ
        mSysTag = SysTag.USER

        shareUrl = builder.shareUrl
        shareTitle = builder.shareTitle
        shareContent = builder.shareContent
        openAppLink = builder.openAppLink
    }

    constructor(sender: BaseUserEntity?, sendTime: Long, extJson: String?) : super(sender, "CHAT_PRIVATE", sendTime, 1) {
        mIconType = IconType.GUESS_DRAW_ARTWORK_SHARE_SEND
        mContentType = ContentType.GUESS_DRAW_ARTWORK_SHARE
        mStatus = 2
        mReadStatus = ReadStatus.READ
        mSysTag = SysTag.USER
        // A null or empty extJson leaves all four share fields null, while a non-empty malformed
        // string makes JSONObject throw JSONException out of this constructor.
        if (!extJson.isNullOrEmpty()){
            val extJsonObj = JSONObject(extJson)
            shareUrl = extJsonObj.optString("shareUrl")
            shareTitle = extJsonObj.optString("shareTitle")
            shareContent = extJsonObj.optString("shareContent")
            openAppLink = extJsonObj.optString("openAppLink")
        }
    }

    /**
     * The share strings are checked only when the parent check passes; a single empty value, for
     * example a missing openAppLink, makes the whole message invalid.
     */
    override fun isValid(): Boolean {
        var isValid = super.isValid()
        if (isValid) {
            isValid = !TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle)
                    && !TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(openAppLink)
        }
        return isValid
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject? {
        return JSONObject().apply {
            // With org.json, putting a null value removes the key, so any null share field is
            // simply left out of the output.
            put("type", contentType.Code)
            put("shareUrl", shareUrl)
            put("shareTitle", shareTitle)
            put("shareContent", shareContent)
            put("openAppLink", openAppLink)
        }
    }

    override fun getPushDes(): String? {
        // Falls back to an empty string for a null value; a value parsed from JSON may already be
        // empty.
        return shareContent ?: ""
    }

    class Builder :
            PrivateAbstractMessage.Builder<PrivateArtworkMessage, PrivateArtworkMessage.Builder> {
        internal var shareUrl: String? = null
        internal var shareTitle: String? = null
        internal var shareContent: String? = null
        internal var openAppLink: String? = null

        /**
         * Receive-side builder: build hands the message JSON and content JSON to the parsing
         * constructor.
         */
        constructor(minVersion: Int, msgId: String?, json: JSONObject?, content: JSONObject?) : super(minVersion, msgId, json, content) {}

        override fun getSubBuilder(): PrivateArtworkMessage.Builder {
            return this
        }

        /**
         * Send-side builder with minimum version 1 and no JSON, so build takes the setter path.
         */
        constructor() : super(1) {}

        /**
         * Returns null when parsing throws, or when there is no JSON and shareUrl was never set;
         * the other share values may still be null, and only isValid catches that.
         */
        override fun build(): PrivateArtworkMessage? {
            var resultMessage: PrivateArtworkMessage? = null
            if (jsonObject != null) {
                try {
                    resultMessage = PrivateArtworkMessage(minIMVersion, jsonObject!!, jsonContentObject)
                    // Only this JSON path copies msgId from the builder onto the message.
                    resultMessage.setMsgId(msgId)
                } catch (e: JSONException) {
                }
            } else if (shareUrl != null) {
                resultMessage = PrivateArtworkMessage(this)
            }
            return resultMessage
        }

        /**
         * Each setter returns subBuilder, which is this builder, so that calls can be chained.
         */
        fun setShareUrl(shareUrl: String?): PrivateArtworkMessage.Builder {
            this.shareUrl = shareUrl
            return subBuilder
        }


        fun setShareTitle(shareTitle: String?): PrivateArtworkMessage.Builder {
            this.shareTitle = shareTitle
            return subBuilder
        }

        fun setShareContent(shareContent: String?): PrivateArtworkMessage.Builder {
            this.shareContent = shareContent
            return subBuilder
        }

        fun setOpenAppLink(openAppLink: String?): PrivateArtworkMessage.Builder {
            this.openAppLink = openAppLink
            return subBuilder
        }
    }

}
