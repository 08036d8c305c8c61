/*
 * Binds one sent AI chat text message into a list row: the time label, the text, the avatar with
 * its pendant, and a chat bubble background with optional animated effects. bind keeps the last
 * bound message in mHolderReferenceMessage. A rebind with the same bubble id skips loading and
 * only restarts the animation cached in the R.id.tag_effect view tag. Otherwise, bubble id 0 gets
 * a local nine-patch, and any other id is loaded asynchronously through the shared bubble load
 * manager. A checker reads mHolderReferenceMessage when called, and the bubble load's result is
 * ignored once the holder holds a message with a different bubble id. Missing, unready or
 * intercepted bubble resources fall back to a local drawable.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.model.bubble.BubbleEffectInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class AIChatUserContentHolder(itemView: View, clickListener: View.OnClickListener, longClickListener:View.OnLongClickListener) : AbsAIChatDetailHolder(itemView) {

    /**
     * Message most recently bound here; bind reads it before replacing it to decide on reloading,
     * and the cancel checker reads it later while loads are pending.
     */
    internal var mHolderReferenceMessage: AIChatTextMessage? = null

    private val aiChatDetailHolder_tv_time: TextView = itemView.findViewById(R.id.aiChatDetailHolder_tv_time)
    private val aiChatDetailHolder_tv_content: ChatBubbleView = itemView.findViewById(R.id.aiChatDetailHolder_tv_content)
    private val aiChatDetailHolder_pav_avatar: PendantAvatarView = itemView.findViewById(R.id.aiChatDetailHolder_pav_avatar)

    private val bubbleLoadManager by lazy {
        ChatBubbleLoadManager.getLoadManager()
    }

    /**
     * Both views carry this holder as their tag, so the shared listeners passed in receive a view
     * whose tag is this row's holder.
     */
    init {
        aiChatDetailHolder_pav_avatar.tag = this
        aiChatDetailHolder_pav_avatar.setOnClickListener(clickListener)
        aiChatDetailHolder_tv_content.tag = this
        aiChatDetailHolder_tv_content.setOnLongClickListener(longClickListener)
    }

    internal fun bind(
        position: Int,
        message: AbsAIChatMessage?,
        preMessage: AbsAIChatMessage?,
        user: BaseUserEntity?,
        pendantUri: String?,
        isOptimizeSateToHideRes: Boolean
    ) {
        // Any other message type, or null, leaves the row untouched.
        if (message is AIChatTextMessage) {
            if (preMessage != null){
                // The threshold is 10 * 60 * 1000 = 600000; a gap of 600000 shows the time, 599999
                // hides it, and a message with no predecessor always shows it.
                if (message.sendTime - preMessage.sendTime >= 10 * 60 * 1000){
                    aiChatDetailHolder_tv_time.setText(TimeFormat.getCommonFormatTime2ByServer(message.sendTime))
                    aiChatDetailHolder_tv_time.setVisibility(View.VISIBLE)
                }else{
                    aiChatDetailHolder_tv_time.setVisibility(View.GONE)
                }
            }else{
                aiChatDetailHolder_tv_time.setText(TimeFormat.getCommonFormatTime2ByServer(message.sendTime))
                aiChatDetailHolder_tv_time.setVisibility(View.VISIBLE)
            }
            // Captured before overwriting, since the bubble comparison needs the previous message.
            val preReferenceHolderMessage = mHolderReferenceMessage
            mHolderReferenceMessage = message
            val contextView = aiChatDetailHolder_tv_content.contextView
            contextView.text = message.text
            aiChatDetailHolder_pav_avatar.displayAvatarAndPendant(user?.portrait,pendantUri)
            val bubbleId = message.bubbleId
            // Example: previous bubble 5 and new bubble 5 takes the cache branch; 5 then 8, or a
            // first bind, reloads.
            val needCheckBubble = preReferenceHolderMessage == null || bubbleId != preReferenceHolderMessage.bubbleId
            if (needCheckBubble) {
                // Clears cached info from the old bubble so a later cache check cannot reuse it.
                aiChatDetailHolder_tv_content.setTag(R.id.tag_effect, null)
                val context = aiChatDetailHolder_tv_content.context
                val checker = object : NinePatchLoadConditionChecker {
                    override fun isCanceled(): Boolean {
                        return mHolderReferenceMessage == null || bubbleId != mHolderReferenceMessage?.bubbleId
                    }

                }
                // Id 0 gets the plain send background from resources, with no effect.
                if (bubbleId == 0) {
                    aiChatDetailHolder_tv_content.clearEffect()
                    LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.ai_chat_message_background_send, true, R.color.yc_main, checker)
                } else {
                    var loadInterceptor = object : LoadInterceptor() {
                        // Bubbles that carry effects are intercepted when isOptimizeSateToHideRes
                        // is set; onLoadCompleteWithIntercept then shows the plain 3x background
                        // instead.
                        override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                            return hasEffect && isOptimizeSateToHideRes
                        }

                        override fun onLoadCompleteWithIntercept(bubbleId: String) {
                            aiChatDetailHolder_tv_content.clearEffect()
                            LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.ai_chat_message_background_send3x, true, R.color.yc_main, checker)
                        }
                    }
                    bubbleLoadManager.loadResource(context, bubbleId, "private_chat", object : BubbleLoadListener(loadInterceptor) {
                        override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                            // Drops the result if the holder was rebound to another bubble id
                            // meanwhile.
                            if (checker.isCanceled()) return
                            val bubbleResInfo = bubbleLoadInfo.bubbleResInfo
                            // This branch and the next fall back to the same 3x drawable and clear
                            // effects.
                            if (bubbleResInfo == null && isOptimizeSateToHideRes){
                                aiChatDetailHolder_tv_content.clearEffect()
                                LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.ai_chat_message_background_send3x, true, R.color.yc_main, checker)
                                return
                            }
                            if (bubbleResInfo == null || !bubbleResInfo.isReadyAllResource()) {
                                aiChatDetailHolder_tv_content.clearEffect()
                                LoadNinePatchImageUtil.loadResNinePatch(context, contextView, R.drawable.ai_chat_message_background_send3x, true, R.color.yc_main, checker)
                                return
                            }
                            // Stored so a later rebind with the same bubble id can restart the
                            // animation without reloading.
                            aiChatDetailHolder_tv_content.setTag(R.id.tag_effect, bubbleLoadInfo)
                            val bubbleFile = bubbleResInfo.bubbleFile
                            LoadNinePatchImageUtil.load(context, contextView, bubbleFile, R.drawable.ai_chat_message_background_send3x, R.color.white, true, checker)
                            // The bubble background stays applied even when there is no ready
                            // animation; only the effects are cleared.
                            if (!bubbleLoadInfo.hasAnim() || !bubbleLoadInfo.animIsReady()) {
                                aiChatDetailHolder_tv_content.clearEffect()
                                return
                            }
                            if (bubbleLoadInfo.videoItem1 != null) {
                                // The first effect entry supplies the index for the top animation.
                                aiChatDetailHolder_tv_content.setTopEffect(bubbleLoadInfo.videoItem1, (bubbleResInfo.effectList[0] as BubbleEffectInfo).effectIndex)
                            } else {
                                aiChatDetailHolder_tv_content.clearTopEffect()
                            }
                            // The bottom effect needs a second entry in effectList, so a one-entry
                            // list clears it.
                            if (bubbleLoadInfo.videoItem2 != null && bubbleResInfo.effectList.size > 1) {
                                aiChatDetailHolder_tv_content.setBottomEffect(bubbleLoadInfo.videoItem2, (bubbleResInfo.effectList[1] as BubbleEffectInfo).effectIndex)
                            } else {
                                aiChatDetailHolder_tv_content.clearBottomEffect()
                            }
                        }

                    }, "im", isDialogue = true, isSend = true)
                }
            } else {
                LoadNinePatchImageUtil.updateTextGravity(contextView)
                //try use cache
                var cache: Any? = aiChatDetailHolder_tv_content.getTag(R.id.tag_effect)
                // The message id is an Int and the cached id a String, so both are compared as
                // text, e.g. 7 against "7"; a match without animation clears effects.
                if (cache is BubbleLoadInfo && TextUtils.equals(message.bubbleId.toString(), cache.bubbleId) && cache.hasAnim()) {
                    aiChatDetailHolder_tv_content.startAnim()
                } else {
                    aiChatDetailHolder_tv_content.clearEffect()
                }
            }
        }
    }
}
