/*
 * Defines the MVP contract and message types for a step-by-step guess-draw guide shown as a chat.
 * The model produces guide messages by index and records the user's choices. The view inserts
 * messages, shows an answer panel with a click listener, and is told when the guide is over. The
 * presenter handles quick start and back presses. Each message type is made through its own
 * builder: the base constructor copies the shared fields, then the subclass init copies its own
 * fields from the same builder.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.BaseUserEntity
import org.json.JSONArray

interface VoiceChatRoomGuessDrawModeGuideContract {

    interface IModel : MVPFrameContract.IModel {

        fun initGuideMessage(context: Context)

        /**
         * Returns the user's recorded selections as a JSON array; the shape of its entries is
         * decided by the implementing model.
         */
        fun provideUserSelectMessageInfo(): JSONArray

        interface IAnswerDialogInfo {

            fun onAnswerDialogInfo()
        }

        /**
         * Both overloads may return null, so callers must handle the case where no message is
         * produced.
         */
        fun nextMessage(): AbsGuideMessage?

        fun nextMessage(index: Int, itemIndex: Int, appendText: CharSequence?): AbsGuideMessage?

        fun provideIsNotShowingQuestionProcess(): Boolean

        fun providePainterShow(): Boolean

        fun providePartnerShow(): Boolean

        fun provideQuestionShow(itemPosition: Int): Boolean

        /**
         * Takes the message whose answer panel is shown; the view gets the result as the panel's
         * readArray.
         */
        fun provideMessageItemsReadArray(absGuideMessage: AbsGuideMessage): IntArray

        /**
         * nextIndex is nullable, so a selection can be recorded without a follow-on index.
         */
        fun addUserSelectMessage(messageIndex: String, selectItemPosition: Int, nextIndex: Int?)

        fun reduceMessageIndex()

        fun provideIsGuideOver(): Boolean
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        interface IUserAnswerPanelListener {

            /**
             * Called with the chosen message and the clicked item position; the Boolean result
             * goes back to the view.
             */
            fun onAnswerClick(message: AbsGuideMessage, position: Int): Boolean
        }

        fun onReceivedInsertMessage(message: AbsGuideMessage)

        fun onReceivedShowUserAnswerPanel(
            message: AbsGuideMessage,
            readArray: IntArray,
            listener: IUserAnswerPanelListener
        )

        fun onReceivedGuideOver()
    }

    /**
     * An abstract class rather than an interface because it extends the base presenter class.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onQuickStartClick()

        abstract fun onBackPressed()
    }

    abstract class AbsGuideMessage {

        /**
         * With no primary constructor, the property initializers below run first, then this body.
         * The defaults (index -1, isAutoNext true, reportIndex "") are therefore always replaced
         * by the builder's values. For example, a builder with index 3 yields a message with index
         * 3, not -1.
         */
        constructor(builder: Builder<*, *>) {
            this.index = builder.index
            this.sender = builder.sender
            this.pendant = builder.pendant
            this.nextIndex = builder.nextIndex
            this.isAutoNext = builder.isAutoNext
            this.reportIndex = builder.reportIndex
        }

        var index = -1
        var sender: BaseUserEntity? = null
        var pendant: String? = null

        /**
         * Not taken from the builder, so every new message starts unread.
         */
        var isRead: Boolean = false
        var nextIndex = -1
        var isAutoNext = true
        var reportIndex = ""

        @Suppress("UNUSED")
        abstract class Builder<M : AbsGuideMessage, B : Builder<M, B>> {
            var index = -1
            var sender: BaseUserEntity? = null
            var pendant: String? = null
            var nextIndex = -1
            var isAutoNext = true
            var reportIndex = ""

            abstract fun build(): M
        }
    }

    // Text
    class TextGuideMessage(builder: Builder) : AbsGuideMessage(builder) {

        var text: CharSequence? = null
        /**
         * Read-only after construction, unlike text, which may be replaced later. Either field may
         * be null.
         */
        val textRes: Int?

        init {
            this.text = builder.text
            this.textRes = builder.textRes
        }

        class Builder : AbsGuideMessage.Builder<TextGuideMessage, Builder>() {
            var text: CharSequence? = null
            var textRes: Int? = null

            override fun build(): TextGuideMessage = TextGuideMessage(this)
        }
    }

    // Text
    class TextButtonGuideMessage(builder: Builder) : AbsGuideMessage(builder) {

        var text: CharSequence? = null
        /**
         * Set once from the builder; only text can be changed afterwards.
         */
        val textRes: Int?

        init {
            this.text = builder.text
            this.textRes = builder.textRes
        }

        class Builder : AbsGuideMessage.Builder<TextButtonGuideMessage, Builder>() {
            var text: CharSequence? = null
            var textRes: Int? = null

            override fun build(): TextButtonGuideMessage = TextButtonGuideMessage(this)
        }
    }

    // 图片消息
    class ImageGuideMessage(builder: Builder) : AbsGuideMessage(builder) {

        var imageUrl = ""
        var isBigImage = false
        /**
         * Null unless the builder set it; the enum has no default value.
         */
        var imageType: ImageType? = null

        init {
            this.imageUrl = builder.imageUrl
            this.isBigImage = builder.isBigImage
            this.imageType = builder.imageType
        }

        @Suppress("UNUSED")
        enum class ImageType {
            Drawable, Https, Svg, Gif
        }

        class Builder : AbsGuideMessage.Builder<ImageGuideMessage, Builder>() {
            var imageUrl = ""
            var isBigImage = false
            var imageType: ImageType? = null

            override fun build(): ImageGuideMessage = ImageGuideMessage(this)
        }
    }

    // 图片按钮消息
    class TextImageButtonGuideMessage(builder: Builder) : AbsGuideMessage(builder) {

        var text: CharSequence? = null
        val textRes: Int?
        var imageUrl = ""
        /**
         * Reuses the image message's ImageType enum, so both types describe images with the same
         * set of kinds.
         */
        var imageType: ImageGuideMessage.ImageType? = null
        var isBigImage = false

        init {
            this.text = builder.text
            this.textRes = builder.textRes
            this.imageUrl = builder.imageUrl
            this.imageType = builder.imageType
            this.isBigImage = builder.isBigImage
        }

        @Suppress("UNUSED")
        class Builder : AbsGuideMessage.Builder<TextImageButtonGuideMessage, Builder>() {
            var text: CharSequence? = null
            var textRes: Int? = null
            var imageUrl = ""
            var imageType: ImageGuideMessage.ImageType? = null
            var isBigImage = false

            override fun build(): TextImageButtonGuideMessage = TextImageButtonGuideMessage(this)
        }
    }

    // 选择消息
    class TextChooseGuideMessage(builder: Builder) : AbsGuideMessage(builder) {

        var title: CharSequence? = null
        /**
         * Both arrays are assigned by reference from the builder. Later changes to the builder's
         * arrays therefore show up in this message too.
         */
        var itemArray: Array<CharSequence?>? = null
        var nextIndexArray: IntArray? = null
        var isPanel = false

        init {
            this.title = builder.title
            this.itemArray = builder.itemArray
            this.nextIndexArray = builder.nextIndexArray

            // isPanel is copied like the other choice fields and keeps the builder's default of
            // false unless it was set.
            this.isPanel = builder.isPanel
        }

        class Builder : AbsGuideMessage.Builder<TextChooseGuideMessage, Builder>() {
            var title: CharSequence? = null
            var itemArray: Array<CharSequence?>? = null
            var nextIndexArray: IntArray? = null

            var isPanel = false

            override fun build(): TextChooseGuideMessage = TextChooseGuideMessage(this)
        }
    }

    /**
     * Declares no fields of its own, so it carries only the common fields set through its builder.
     */
    class InviteCardMessage(builder: Builder): AbsGuideMessage(builder) {

        class Builder : AbsGuideMessage.Builder<InviteCardMessage, Builder>() {

            override fun build(): InviteCardMessage= InviteCardMessage(this)
        }
    }
}
