/*
 * Shows a guide conversation as a chat list in a RecyclerView, where messages are only ever
 * appended through onInsertMessage. getItemViewType picks a layout from the message subclass, from
 * whether the current user sent it, and for images from their type or size. onCreateViewHolder
 * maps that view type to a holder, and onBindViewHolder passes the message to the holder's
 * bindData, whose base version fills the avatar. Holders put the bound message, and for choice
 * rows also the row index, into view tags, and route clicks to one shared listener. That listener
 * is read when each holder is constructed, so setOnClickListener must be called before holders are
 * first created.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.TextButtonGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.TextGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.TextImageButtonGuideMessage
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class VoiceChatRoomGuessDrawModeGuideAdapter : BaseRecyclerViewAdapter<VoiceChatRoomGuessDrawModeGuideAdapter.AbsViewHolder>() {
    /**
     * Read only in holder constructors, never at bind time, so a holder created before
     * setOnClickListener keeps a null listener for as long as it lives.
     */
    private var mOnClickListener: View.OnClickListener? = null
    /**
     * View type ids only need to be distinct: getItemViewType returns one of them and
     * onCreateViewHolder maps it back to a layout.
     */
    private val mViewTypeTextReceive = 1
    private val mViewTypeTextSend = 2
    private val mViewTypeImageSmallReceive = 3
    private val mViewTypeImageBigReceive = 4
    private val mViewTypeInviteCard = 5
    private val mViewTypeTextChoose = 6
    private val mViewTypeTextButton = 7
    private val mViewTypeImageSend = 8
    private val mViewTypeImageSvgSend = 9
    private val mViewTypeTextImageBigButtonReceive = 10
    /**
     * Holds the messages in display order; since onInsertMessage only appends, the positions of
     * existing messages never shift.
     */
    private val mDataList = ArrayList<AbsGuideMessage>()

    override fun getItemViewType(position: Int): Int {
        val data = mDataList[position]
        // A message counts as sent only when its sender's userId equals the current user's id.
        // Anything else is laid out as received, including a message with no sender, unless
        // userIdInt is itself null.
        val isSender: Boolean = data.sender?.userId == BaseUserConfig.ins().userIdInt
        // Each is-check selects one subclass; any AbsGuideMessage that matches none of the five
        // checks falls through to the invite card type.
        return when (data) {
            is TextGuideMessage -> {
                if (isSender) mViewTypeTextSend else mViewTypeTextReceive
            }
            is ImageGuideMessage -> {
                if (isSender) {
                    when {
                        // Sent images split by imageType: Svg goes to the SVGA player holder and
                        // every other type to the GIF holder. Received images ignore imageType and
                        // split on isBigImage instead.
                        data.imageType == ImageGuideMessage.ImageType.Svg -> mViewTypeImageSvgSend
                        else -> mViewTypeImageSend
                    }
                } else {
                    if (data.isBigImage) mViewTypeImageBigReceive else mViewTypeImageSmallReceive
                }
            }
            is TextChooseGuideMessage -> {
                // Choice, button and text-image-button messages use one layout each, whoever sent
                // them.
                mViewTypeTextChoose
            }
            is TextButtonGuideMessage -> {
                mViewTypeTextButton
            }
            is TextImageButtonGuideMessage -> {
                mViewTypeTextImageBigButtonReceive
            }
            else -> {
                mViewTypeInviteCard
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsViewHolder {
        return when (viewType) {
            // Every branch inflates with attachToRoot false, because RecyclerView attaches item
            // views itself.
            mViewTypeImageSend -> {
                GifImageViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_image_send, parent,
                                false))
            }
            mViewTypeImageSvgSend -> {
                SvgImageViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_image_svg_send,
                                parent, false))
            }
            mViewTypeImageSmallReceive -> {
                ImageViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_image_small, parent,
                                false))
            }
            // Small and big received images share ImageViewHolder and differ only in the inflated
            // layout.
            mViewTypeImageBigReceive -> {
                ImageViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_image_big, parent,
                                false))
            }
            mViewTypeTextReceive -> {
                TextViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_text_receive, parent,
                                false))
            }
            mViewTypeInviteCard -> {
                InviteCardViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_invite_card, parent,
                                false))
            }
            mViewTypeTextChoose -> {
                TextChooseViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_text_choose, parent,
                                false))
            }
            mViewTypeTextButton -> {
                TextButtonViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_text_button_receive,
                                parent, false))
            }
            mViewTypeTextImageBigButtonReceive -> {
                TextImageButtonViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_text_image_button_receive,
                                parent, false))
            }
            else -> {
                // The else branch covers mViewTypeTextSend. It also covers any unrecognised value,
                // which therefore gets the sent-text layout.
                TextViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_text_send, parent,
                                false))
            }
        }
    }

    override fun onBindViewHolder(holder: AbsViewHolder, position: Int) {
        // Binding is left entirely to the holder, which type-checks the message before reading
        // subclass fields.
        holder.bindData(mDataList[position])
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        this.mOnClickListener = listener
    }

    fun onInsertMessage(message: AbsGuideMessage) {
        // The count is captured before the add so that it equals the new item's index. For
        // example, with 3 messages the new one lands at position 3 and the call is
        // notifyItemRangeInserted(3, 1).
        val itemCount = itemCount
        mDataList.add(message)
        notifyItemRangeInserted(itemCount, 1)
    }

    /**
     * Declared inner so that every holder can read mOnClickListener when it is constructed.
     * Subclasses call super.bindData first, so the avatar is filled before the content.
     */
    abstract inner class AbsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Not every item layout contains an avatar view
        private val avatarView: View? =
                itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_civ_avatar)

        /**
         * A CircleImageView gets only the portrait, and a PendantAvatarView gets the portrait plus
         * the pendant. A layout without the avatar id, or with a view of another type, is left
         * untouched.
         */
        open fun bindData(message: AbsGuideMessage) {
            if (avatarView is CircleImageView) {
                ImageLoader.ins().displayImage(message.sender?.portrait, avatarView)
            } else if (avatarView is PendantAvatarView) {
                avatarView.displayAvatarAndPendant(message.sender?.portrait, message.pendant)
            }
        }
    }

    inner class SvgImageViewHolder(itemView: View) : AbsViewHolder(itemView) {
        val imageView: SVGAImageView =
            itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_iv_msg)

        init {
            // Removes any click listener from the image, so sent SVGA images never forward clicks,
            // unlike received images.
            imageView.setOnClickListener(null)
        }

        override fun bindData(message: AbsGuideMessage) {
            super.bindData(message)
            // The tag is set before the asynchronous decode starts. onComplete compares it by
            // identity, so if the holder has been rebound to another message by then, the stale
            // result is dropped.
            imageView.tag = message
            if (message is ImageGuideMessage) {
                // The shared parser is initialised with this view's context on every bind, before
                // decodeFromAssets. imageUrl is used as the asset name.
                val parser = SVGAParser.shareParser()
                parser.init(imageView.context)
                parser.decodeFromAssets(message.imageUrl, object : SVGAParser.ParseCompletion {
                    override fun onError() {}

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // Identity check against the tag set in bindData. If the holder was
                        // recycled for message B while message A was still decoding, A's video is
                        // not shown in B's row.
                        if (imageView.tag !== message) return
                        videoItem.antiAlias = true
                        imageView.setVideoItem(videoItem)
                        imageView.drawable.let {
                            if (it is SVGADrawable) {
                                // Copies the view's scaleType onto the SVGA drawable, so the
                                // animation is scaled the way the layout configures the view.
                                it.scaleType = imageView.scaleType
                            }
                        }
                        // Playback starts only after the video item and the scale type are in
                        // place.
                        imageView.startAnimation()
                    }
                }, null)
            }
        }

    }

    inner class GifImageViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val imageView: ImageView =
                itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_iv_msg)

        init {
            // As with SVGA images, sent GIF images ignore clicks even though the message is still
            // stored in the tag.
            imageView.setOnClickListener(null)
        }

        override fun bindData(message: AbsGuideMessage) {
            super.bindData(message)
            imageView.tag = message
            if (message is ImageGuideMessage) {
                ImageLoader.ins().displayGifImage2(message.imageUrl, imageView)
            }
        }
    }

    inner class ImageViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val imageView: ImageView =
                itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_iv_msg)

        init {
            // Received images forward clicks to the shared listener, which can read the bound
            // message from the view's tag.
            imageView.setOnClickListener(mOnClickListener)
        }

        override fun bindData(message: AbsGuideMessage) {
            super.bindData(message)
            imageView.tag = message
            if (message is ImageGuideMessage) {
                // Small and big received images load the same way; only the layout size differs.
                ImageLoader.ins().displayImage(message.imageUrl, imageView)
            }
        }
    }

    inner class TextViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val textView: TextView =
                itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_tv_msg)

        override fun bindData(message: AbsGuideMessage) {
            super.bindData(message)
            if (message is TextGuideMessage) {
                // Only text messages set the text; for any other message type this holder fills
                // just the avatar.
                textView.text = message.text
            }
        }
    }

    /**
     * Has no bindData override, so binding only fills the avatar. Both buttons go to the same
     * listener with no tag set, so a click can only be told apart by the view's id.
     */
    inner class InviteCardViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val mTryToPlay: View =
                itemView.findViewById<View>(R.id.voiceChatRoomGuessDrawModeGuideActivity_tv_tryToPlay)
                        .apply {
                            setOnClickListener(mOnClickListener)
                        }
        private val mTryLater: View =
                itemView.findViewById<View>(R.id.voiceChatRoomGuessDrawModeGuideActivity_tv_cancel)
                        .apply {
                            setOnClickListener(mOnClickListener)
                        }
    }

    inner class TextChooseViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val mTitle: TextView =
                itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_tv_title)
        private val mChooseRecycler: RecyclerView =
                itemView.findViewById<RecyclerView>(R.id.voiceChatRoomGuessDrawModeGuideAdapter_rv_recycler)
                        .apply {
                            // Each holder creates its own layout manager and, in init, its own
                            // inner adapter, so nested lists are never shared between rows.
                            layoutManager = LinearLayoutManager(itemView.context)
                        }
        private val mAdapter: TextChooseItemAdapter

        init {
            // The listener captured here is handed to every choice row that this adapter creates.
            mAdapter = TextChooseItemAdapter(mOnClickListener)
            mChooseRecycler.adapter = mAdapter
        }

        override fun bindData(message: AbsGuideMessage) {
            super.bindData(message)
            if (message is TextChooseGuideMessage) {
                mTitle.text = message.title
                // Rebinding reuses the same inner adapter and swaps its message instead of
                // creating a new adapter.
                mAdapter.setData(message)
            }
        }

        inner class TextChooseItemAdapter(private val onClickListener: View.OnClickListener?) :
                BaseRecyclerViewAdapter<ChooseViewHolder>() {
            private var mMessage: TextChooseGuideMessage? = null

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseViewHolder {
                return ChooseViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_voicechatroom_guessdrawmode_guide_text_choose_adapter_item,
                                parent,
                                false), onClickListener)
            }

            /**
             * Each row receives the whole message plus its index and looks up its own item text.
             */
            override fun onBindViewHolder(holder: ChooseViewHolder, position: Int) {
                holder.bindData(mMessage, position)
            }

            override fun getItemCount(): Int {
                // The row count is the length of itemArray. It is 0 when no message has been set
                // or when the message has no itemArray.
                return when (val size = mMessage?.itemArray?.size) {
                    null -> 0
                    else -> size
                }
            }

            fun setData(message: TextChooseGuideMessage) {
                // itemCount is read before mMessage changes, because afterwards it reports the new
                // message's size. For example, replacing 3 choices with 2 passes 3 to notify.
                val oldItemCount = itemCount
                mMessage = message
                notify(oldItemCount)
            }
        }
    }

    inner class TextButtonViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val textView: TextView =
                itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_tv_msg)
        private val button: TextView =
                itemView.findViewById<TextView>(R.id.voiceChatRoomGuessDrawModeGuideAdapter_tv_know)
                        .apply {
                            // The button's tag, set in bindData, tells the shared listener which
                            // message was acknowledged.
                            setOnClickListener(
                                    mOnClickListener)
                        }

        override fun bindData(message: AbsGuideMessage) {
            super.bindData(message)
            if (message is TextButtonGuideMessage) {
                textView.text = message.text
                // isRead chooses between the two half-circle backgrounds, so the button of a read
                // message looks different from an unread one.
                button.setBackgroundResource(
                        if (message.isRead) R.drawable.shape_half_circle_solid_main_v2_50_stroke_none else R.drawable.shape_half_circle_solid_main_v2_stroke_none)
            }
            // Set outside the type check, so the button always carries whatever message was last
            // bound.
            button.tag = message
        }
    }

    inner class TextImageButtonViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val textView: TextView =
                itemView.findViewById(R.id.voiceChatRoomGuessDrawModeGuideAdapter_tv_msg)
        private val imageView: ImageView =
                itemView.findViewById<ImageView>(R.id.voiceChatRoomGuessDrawModeGuideAdapter_iv_msg)
                        .apply {
                            // The image and the button both forward to the shared listener and
                            // both carry the bound message in their tags.
                            setOnClickListener(mOnClickListener)
                        }
        private val button: TextView =
                itemView.findViewById<TextView>(R.id.voiceChatRoomGuessDrawModeGuideAdapter_tv_know)
                        .apply {
                            setOnClickListener(
                                    mOnClickListener)
                        }

        override fun bindData(message: AbsGuideMessage) {
            super.bindData(message)
            if (message is TextImageButtonGuideMessage) {
                textView.text = message.text
                // The text, image and read-state background are refreshed only for
                // TextImageButtonGuideMessage.
                ImageLoader.ins().displayImage(message.imageUrl, imageView)
                button.setBackgroundResource(
                        if (message.isRead) R.drawable.shape_half_circle_solid_main_v2_50_stroke_none else R.drawable.shape_half_circle_solid_main_v2_stroke_none)
            }
            // Both tags are set outside the type check, so they always hold the most recently
            // bound message.
            imageView.tag = message
            button.tag = message
        }
    }

    /**
     * Row of the text-choice list; nested here because an inner adapter cannot hold a nested
     * holder class.
     */
    class ChooseViewHolder(itemView: View, onClickListener: View.OnClickListener?) : RecyclerView.ViewHolder(itemView) {
        init {
            // The whole row is the click target. The listener comes from the inner adapter, which
            // got it from mOnClickListener when the enclosing holder was built.
            itemView.setOnClickListener(onClickListener)
        }

        fun bindData(data: TextChooseGuideMessage?, position: Int) {
            // The whole message goes in the default tag and the row index under R.id.tag_0, so a
            // click reveals both the message and the chosen item.
            itemView.tag = data
            itemView.setTag(R.id.tag_0, position)

            // Text is set only when the row's root view is a TextView. getOrNull returns null for
            // a missing array or an out-of-range index, which clears the text instead of throwing.
            when (val view = itemView) {
                is TextView -> {
                    view.setText(data?.itemArray?.getOrNull(position))
                }
            }
        }
    }
}
