/*
 * Binds a user-sent AI chat text message into a row, showing a time header, the text, an avatar
 * with pendant and a chat bubble background. A bubble id of 0 uses a local drawable. Other ids go
 * through ChatBubbleLoadManager, whose callback applies a downloaded nine-patch and optional top
 * and bottom effects, or falls back to a larger local drawable. mHolderReferenceMessage records
 * what the row currently shows, and late results for an earlier bubble are dropped.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class AI2ChatUserContentHolder(
    itemView: View,
    clickListener: View.OnClickListener,
    longClickListener: View.OnLongClickListener,
    aiCharacter: Int
) : AbsAI2ChatDetailHolder(itemView, aiCharacter) {
    private val aiChatDetailHolder_tv_time: TextView = itemView.findViewById(R.id.aiChatDetailHolder_tv_time)
    internal val aiChatDetailHolder_tv_content: ChatBubbleView = itemView.findViewById(R.id.aiChatDetailHolder_tv_content)
    private val aiChatDetailHolder_pav_avatar: PendantAvatarView = itemView.findViewById(R.id.aiChatDetailHolder_pav_avatar)
    private val bubbleLoadManager = ChatBubbleLoadManager.Companion.getLoadManager()

    /**
     * Last message bound here; the asynchronous bubble callbacks and the cancellation checker read
     * it to tell whether a load still belongs to this row.
     */
    internal var mHolderReferenceMessage: BaseAiChatTextMessage? = null

    /**
     * Each clickable view's tag points at this holder, so a listener given only the view can reach
     * the holder and its current message.
     */
    init {
        aiChatDetailHolder_pav_avatar.tag = this
        aiChatDetailHolder_pav_avatar.setOnClickListener(clickListener)
        aiChatDetailHolder_tv_content.tag = this
        aiChatDetailHolder_tv_content.setOnLongClickListener(longClickListener)
    }

    internal fun bind(position: Int, message: AbsAIChatMessage?, preMessage: AbsAIChatMessage?, user: BaseUserEntity?, pendantUri: String?, isOptimizeSateToHideRes: Boolean) {
        // Messages that are not BaseAiChatTextMessage, including null, are ignored and the row
        // keeps its previous content.
        if (message is BaseAiChatTextMessage) {
            if (preMessage != null) {
                // The threshold is 600,000 sendTime units, which is ten minutes in milliseconds:
                // 1,000,000 followed by 1,600,000 shows the header, while a gap of 599,999 hides
                // it.
                if ((message as BaseAiChatTextMessage).sendTime - preMessage.sendTime >= 10 * 60 * 1000) {
                    aiChatDetailHolder_tv_time.text = TimeFormat.getCommonFormatTime2ByServer(message.sendTime)
                    aiChatDetailHolder_tv_time.visibility = View.VISIBLE
                } else {
                    aiChatDetailHolder_tv_time.visibility = View.GONE
                }
            } else {
                aiChatDetailHolder_tv_time.text = TimeFormat.getCommonFormatTime2ByServer((message as BaseAiChatTextMessage).sendTime)
                aiChatDetailHolder_tv_time.visibility = View.VISIBLE
            }

            // The previous reference is kept before it is overwritten, so the bubble ids can be
            // compared and an unchanged bubble is not reloaded.
            val oldRefer = mHolderReferenceMessage
            mHolderReferenceMessage = message
            val contentTv = aiChatDetailHolder_tv_content.contextView
            contentTv.text = mHolderReferenceMessage!!.text

            aiChatDetailHolder_pav_avatar.displayAvatarAndPendant(user?.portrait, pendantUri)

            val bubbleId = message.bubbleId

            // True on the first bind of this holder or when the bubble differs. For example,
            // rebinding from bubble 5 to 5 skips loading, and rebinding from 5 to 7 reloads.
            val isChange = null == oldRefer || bubbleId != oldRefer.bubbleId

            if (isChange) {
                // Clearing the stored load info stops the same-bubble branch from restarting an
                // effect of the old bubble before the new load completes.
                aiChatDetailHolder_tv_content.setTag(R.id.tag_effect, null)
                val context = aiChatDetailHolder_tv_content.context
                // Reports cancellation once the holder is bound to another bubble id or has no
                // message, so a slow nine-patch load can be recognised as stale.
                val checker: NinePatchLoadConditionChecker = object : NinePatchLoadConditionChecker {
                    override fun isCanceled(): Boolean =
                        !(mHolderReferenceMessage != null && bubbleId == mHolderReferenceMessage!!.bubbleId)
                }
                if (bubbleId == 0) {
                    //默认的
                    aiChatDetailHolder_tv_content.clearEffect()
                    LoadNinePatchImageUtil.loadResNinePatch(context, contentTv, R.drawable.ai_chat_message_background_send, true, R.color.yc_main, checker)
                } else {
                    // When the manager intercepts resource loading, the row falls back to the
                    // larger local send drawable. This interceptor allows interception only for
                    // bubbles with effects while isOptimizeSateToHideRes is set.
                    val loadInterceptor: LoadInterceptor = object : LoadInterceptor() {
                        override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                            return hasEffect && isOptimizeSateToHideRes
                        }

                        override fun onLoadCompleteWithIntercept(bubbleId: String) {
                            aiChatDetailHolder_tv_content.clearEffect()
                            LoadNinePatchImageUtil.loadResNinePatch(context, contentTv, R.drawable.ai_chat_message_background_send3x, true, R.color.yc_main, checker)
                        }
                    }
                    bubbleLoadManager.loadResource(context, bubbleId, "private_chat", object : BubbleLoadListener(loadInterceptor) {
                        override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                            // Results are applied only if the holder still shows the requested
                            // bubble; the int id is compared as a string with the loaded info's
                            // id.
                            if (mHolderReferenceMessage?.bubbleId.toString() == bubbleLoadInfo.bubbleId) {
                                aiChatDetailHolder_tv_content.setTag(R.id.tag_effect, bubbleLoadInfo)
                                val loadInfo = bubbleLoadInfo.bubbleResInfo
                                //启用资源包优化后，如果没有资源包组件（只有特效)，则默认拉一个大的片使用
                                if (loadInfo == null && isOptimizeSateToHideRes) {
                                    aiChatDetailHolder_tv_content.clearEffect()
                                    LoadNinePatchImageUtil.loadResNinePatch(context, contentTv
                                            , R.drawable.ai_chat_message_background_send3x, true, R.color.yc_main
                                            , checker)
                                    return
                                }

                                // Missing or incomplete resources also fall back to the local
                                // drawable, so a partly downloaded bubble is not drawn.
                                if (loadInfo == null || !loadInfo.isReadyAllResource()) {
                                    aiChatDetailHolder_tv_content.clearEffect()
                                    LoadNinePatchImageUtil.loadResNinePatch(context, contentTv
                                            , R.drawable.ai_chat_message_background_send3x, true, R.color.yc_main
                                            , checker)
                                    return
                                }
                                val saveFile = loadInfo.bubbleFile
                                LoadNinePatchImageUtil.load(context, contentTv, saveFile
                                        , R.drawable.ai_chat_message_background_send3x, R.color.white
                                        , true, checker)
                                // Effects are set only when the bubble has an animation that is
                                // ready. The top effect reads effectList[0], so an animated bubble
                                // is expected to list at least one effect.
                                if (bubbleLoadInfo.hasAnim() && bubbleLoadInfo.animIsReady()) {
                                    if (null != bubbleLoadInfo.videoItem1) {
                                        aiChatDetailHolder_tv_content.setTopEffect(bubbleLoadInfo.videoItem1, loadInfo.effectList[0].effectIndex)
                                    } else {
                                        aiChatDetailHolder_tv_content.clearTopEffect()
                                    }
                                    // The bottom effect needs both a second video item and a
                                    // second entry in effectList; otherwise it is cleared.
                                    if (null != bubbleLoadInfo.videoItem2 && loadInfo.effectList.size > 1) {
                                        aiChatDetailHolder_tv_content.setBottomEffect(bubbleLoadInfo.videoItem2, loadInfo.effectList[1].effectIndex)
                                    } else {
                                        aiChatDetailHolder_tv_content.clearBottomEffect()
                                    }
                                } else {
                                    aiChatDetailHolder_tv_content.clearEffect()
                                }


                            }
                        }
                    }, "im", 0, true, true)

                }
            } else {
                // The bubble is the same as before, so the background stays and only the text
                // gravity is refreshed for the new text.
                LoadNinePatchImageUtil.updateTextGravity(contentTv)
                val tag = aiChatDetailHolder_tv_content.getTag(R.id.tag_effect)
                // The animation restarts only when the stored info matches the current bubble id
                // and has an animation. Any other tag, including the null left when a reload
                // starts, clears the effects.
                if (tag is BubbleLoadInfo && TextUtils.equals(message.bubbleId.toString(),
                                tag.bubbleId) && tag.hasAnim()) {
                    aiChatDetailHolder_tv_content.startAnim()
                } else {
                    aiChatDetailHolder_tv_content.clearEffect()
                }
            }
        }
    }
}
