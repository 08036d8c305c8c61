/*
 * Models AI one-to-one chat room messages: a JSON-built message starts unread and takes chatId,
 * chatIdExt and its like, dislike and change state from the "content" object, while a builder-made
 * message starts read with the builder's ids and cleared state. Subclasses supply type(), preview
 * text and their own content fields, and getSubContentJson merges those with the shared fields.
 * Each update method changes state and then rebuilds rawInnerJson through toJSONObject, so
 * rawJson, which prefers that cached object, shows the change. chatId and chatIdExt order messages
 * in isEarlierThan and match them in isSame.
 */
package com.pelnoren.chunk.app.im.message.ai

import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.controller.activity.chat.ai.entity.Ai2MessageEntity
import org.json.JSONException
import org.json.JSONObject

/**
 * Ai 1v1 对话：抽象基类
 */
abstract class AbsAIChatMessage : AbsRoomMessage {
    /**
     * 注解：AI 1v1对话消息类型
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AIChatMessageType {
        companion object {
            /**
             * 版本号不支持
             */
            const val TYPE_VERSION_NOT_SUPPORT = 0

            /**
             * 文本消息
             */
            const val TYPE_TEXT = 1

            /**
             * 文本消息提示
             */
            const val TYPE_TEXT_TIPS = 2

            /**
             * 文本 Ai 问候语
             */
            const val TYPE_TEXT_GREETINGS = 3
        }
    }

    protected constructor(minIMVersion: Int, json: JSONObject?) : super(
        minIMVersion,
        json
    ){
        rawInnerJson=json
        readStatus = PrivateAbstractMessage.ReadStatus.UNREAD;
        val content = json?.optJSONObject("content")
        if (content != null) {
            chatId = content.optLong(KEY_CHAT_ID,0)
            // When either flat key is present, both are read from content and a missing one
            // becomes 0 through optInt; only when neither is present is the nested "info" object
            // used.
            if (content.has("changeTimes")||content.has("isChange")){
                info.remainChangeCount = content.optInt("changeTimes")
                info.change = content.optInt("isChange")
            }else{
                val infoJsonObject = content.optJSONObject(KEY_CHAT_INFO)
                if (infoJsonObject != null) {
                    info.initSelf(infoJsonObject)
                }
            }
            chatIdExt = content.optLong(KEY_CHAT_ID_EXT,0)
        } else {
            chatId = 0L
            chatIdExt = 0L
            info.clear()
        }
        isDeleted = false
    }

    /**
     * 生成消息时，默认已读
     */
    protected constructor(builder: Builder<*, *>) : super(
        builder,
        ACTION, VERSION
    ) {
        // No raw JSON is kept here, so rawJson serialises from toJSONObject until an update method
        // caches a result.
        rawInnerJson = null
        readStatus = PrivateAbstractMessage.ReadStatus.READ
        chatId = builder.chatId;
        chatIdExt = builder.chatIdExt
        isDeleted = false
        info.clear()
    }

    /**
     * 当前 message 的 chatId
     */
    var chatId: Long = 0L
        private set

    var chatIdExt: Long = 0L
        private set

    /**
     * 消息的 Json 对象
     */
    protected var rawInnerJson: JSONObject? = null;

    /**
     * Returns the received or last cached JSON when there is one, else serialises the current
     * state afresh.
     */
    val rawJson: JSONObject?
        get() = rawInnerJson ?: toJSONObject()

    /**
     * 当前消息在消息 DB 的行 ID
     */
    var databaseRowId = 0L

    /**
     * 当前消息的点赞或点踩情况
     */
    val info = Ai2MessageEntity()

    /**
     * 当前消息的读取状态
     */
    var readStatus: PrivateAbstractMessage.ReadStatus = PrivateAbstractMessage.ReadStatus.UNREAD

    abstract fun putValuesToContentJson(contentJson: JSONObject)

    @AIChatMessageType
    abstract fun type(): Int

    /**
     * Self-typed so that subclass builders keep their concrete type; it carries the two ids into
     * the message constructor that takes a builder.
     */
    abstract class Builder<Message : AbsAIChatMessage, Builder : AbsAIChatMessage.Builder<Message, Builder>> :
        AbsRoomMessage.Builder<Message, Builder> {
        /**
         * Builders made from JSON leave both ids at 0.
         */
        protected constructor(
            minMinIMVersion: Int,
            json: JSONObject?
        ) : super(minMinIMVersion, json) {
            this.chatId = 0L;
            this.chatIdExt = 0L;
        }

        protected constructor(
            version: Int,
            chatId: Long,
            chatIdExt: Long
        ) : super(version) {
            this.chatId = chatId;
            this.chatIdExt = chatIdExt;
        }

        internal val chatId: Long
        internal val chatIdExt: Long


    }

    /**
     * 是否删除
     */
    var isDeleted = false;

    /**
     * 点赞操作
     */
    fun updateLike() {
        info.like = 1
        // Caching the rebuilt object keeps rawJson from returning JSON that was made before the
        // vote.
        rawInnerJson = toJSONObject()
    }

    /**
     * 点踩操作
     */
    fun updateDisLike() {
        info.dislike = 1
        rawInnerJson = toJSONObject()
    }

    /**
     * 点击下次切换
     */
    fun updateChange() {
        info.change = 1.toInt()
        rawInnerJson = toJSONObject()
    }
    /**
     * 更新剩余切换次数
     */
    fun updateRemainChangeCount(remainChangeCount : Int) {
        info.remainChangeCount = remainChangeCount
        rawInnerJson = toJSONObject()
    }

    /**
     * 更新回答loading状态
     */

    fun updateChangeLoading(isLoading : Boolean) {
        info.loading = isLoading
        rawInnerJson = toJSONObject()
    }

    /**
     * 更新chatId
     */
    fun updateChatId(chatId: Long,chatIdExt : Long) {
        this.chatId = chatId
        this.chatIdExt = chatIdExt
        rawInnerJson = toJSONObject()
    }

    /**
     * 判断当前消息是否有效
     */
    override fun isValid(): Boolean {
        // Valid when the superclass check passes and either chatId is positive or info marks the
        // message as local.
        return super.isValid() && (chatIdValid() || info.localMessage == 1)
    }

    /**
     * 非本地消息时是否需满足 chatId 相关条件
     *
     */
    open fun chatIdValid(): Boolean {
        return chatId > 0L
    }

    /**
     * 判断历史记录中 chatId 与 chatIdExt 一致吗？
     * @param message
     * @return
     */
    fun isSame(message: AbsAIChatMessage?): Boolean {
        // Equal ids are not enough on their own; both messages must also have the same sender
        // userId.
        return message != null
                && message.chatId == chatId
                && message.chatIdExt == chatIdExt
                && message.sender?.userId == sender.userId
    }

    /**
     * 当前消息的 chatId 早于 [message] 的 chatId?
     *
     * @param message
     * @return
     */
    fun isEarlierThan(message: AbsAIChatMessage?): Boolean {
        if (message == null) {
            return false
        }
        // Orders by chatId, then by chatIdExt; for example, chatId 5 with ext 2 is earlier than
        // chatId 5 with ext 3, and a null message gives false.
        return if (message.chatId < chatId) {
            false
        } else if (message.chatId > chatId) {
            true
        } else { //相等
            if (message.chatIdExt > chatIdExt) { // 优先
                true
            } else if (message.chatIdExt < chatIdExt) { // 劣后
                false
            } else { //是否 Ai 个人回复
                // On a full tie, this message counts as earlier only when the other one comes from
                // a different user that IMConstant.hasAIChatUserId accepts.
                message.sender.userId != sender.userId && IMConstant.hasAIChatUserId(message.sender.userId)
            }
        }
    }


    /**
     * Subclass fields are written first, so any subclass value under type, chatId, chatIdExt or
     * info is overwritten; a JSONException yields null instead of a partial object.
     */
    final override fun getSubContentJson(): JSONObject? {
        return try {
            val jo = JSONObject()
            putValuesToContentJson(jo)
            jo.put("type", type())
            jo.put(KEY_CHAT_ID, chatId)
            jo.put(KEY_CHAT_ID_EXT, chatIdExt)
            jo.put(KEY_CHAT_INFO,info.json())
            jo
        } catch (e: JSONException) {
            null
        }
    }

    abstract fun getPreviewText(): String?



    companion object {
        const val ACTION = "CHAT_AI";
        const val KEY_TYPE: String = "type"
        const val KEY_CHAT_ID: String = "chatId"
        const val KEY_CHAT_ID_EXT: String = "chatIdExt"
        const val KEY_CHAT_INFO: String = "info"
        const val VERSION = 1;
    }

}
