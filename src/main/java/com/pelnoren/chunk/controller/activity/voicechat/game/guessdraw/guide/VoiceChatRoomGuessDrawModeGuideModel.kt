/*
 * Holds a fixed, branching script of chat-style guide messages for a guess-and-draw tutorial and
 * hands them out one at a time. initGuideMessage fills 47 slots, where each message's index is its
 * slot plus one and its nextIndex names the slot to show after it; lateInit then patches the
 * branch targets of the choice messages. The plain nextMessage walks that chain. The
 * three-argument nextMessage handles a user's choice or tap: it rewrites the reply text and jumps
 * to the chosen slot. Shared state records which of the two role branches and which of the five
 * questions have been seen, and sends the user back to the role choice at slot 6 or the question
 * choice at slot 38 until all are done. Answers are collected per message as letters and exported
 * as a JSON array.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide

import android.content.Context
import android.content.res.Resources
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.Arrays

import org.json.JSONArray

/**
 * initGuideMessage must run before either nextMessage; until then every slot is null and both
 * return null.
 */
class VoiceChatRoomGuessDrawModeGuideModel : VoiceChatRoomGuessDrawModeGuideContract.IModel {

    /**
     * Slots 0..46, each holding the message whose index is slot + 1. The answer handlers write
     * nextIndex and button text into these stored messages, so later visits see those edits.
     */
    private var mMessageArray: Array<VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage?> = arrayOfNulls<VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage>(47)
    /**
     * Slot that the next plain nextMessage returns; -1 or any other out-of-range value makes it
     * return null.
     */
    private var mMessageIndex: Int = 0
    /**
     * Slot of the message most recently handed out, restored by reduceMessageIndex.
     */
    private var mLastMessageIndex: Int = 0
    /**
     * Filled by addUserSelectMessage; because the value is a set, the same letter picked twice for
     * one key is recorded once.
     */
    private val mUserSelectArray: HashMap<String, HashSet<Char>> = HashMap<String, HashSet<Char>>(4)//HashMap<索引-问题id, HashSet<选中字母>>
    /**
     * Read from the app color in initGuideMessage; stays black until then.
     */
    private var colorMainV2 = Color.BLACK
    /**
     * Set to 1 only in the three-argument nextMessage when slot 7 is answered;
     * provideMessageItemsReadArray returns this same array instance for the role choice.
     */
    private val shownRole = intArrayOf(0, 0)//0->画画出题对象 1->猜画出题对象
    /**
     * Captured in initGuideMessage; while it is null, the dynamic option lists get null labels and
     * provideAnswerMessage does nothing.
     */
    private var mResources: Resources? = null
    /**
     * Sender shown on guide-side messages; messages written as the user's reply use mSenderUser
     * together with the user's pendant.
     */
    private var mSenderOffice: BaseUserEntity? = null
    private var mSenderUser: BaseUserEntity? = null
    private var mIsShowingQuestionMessage: Boolean = false//标识引导正在问题流程中
    /**
     * Only ever set, never cleared: it becomes true once the three-argument nextMessage returns a
     * message with index 46 or above.
     */
    private var mIsGuideOver: Boolean = false//标识引导是否已经全部结束
    /**
     * Entry i is marked when the plain nextMessage hands out the button at slot 40 + i.
     */
    private val shownQuestion = intArrayOf(0, 0, 0, 0, 0)//0:[未显示]；1:[已显示]

    /**
     * Branch-entry slots. Each one stays 0 until initGuideMessage assigns it, and that happens
     * after the messages that reference it are built, so lateInit has to rewrite the choice
     * targets afterwards. Final values: painter 24, partner 8.
     */
    private var mInitialDataPainterStart: Int = 0
    private var mInitialDataPartnerStart: Int = 0
    /**
     * Wrong and right answer entries: 16 and 19 for the quiz at slot 14, 31 and 35 for the quiz at
     * slot 29.
     */
    private var mInitialDataPainterAnswerWrongStart: Int = 0
    private var mInitialDataPainterAnswerRightStart: Int = 0
    private var mInitialDataPartnerAnswerWrongStart: Int = 0
    private var mInitialDataPartnerAnswerRightStart: Int = 0
    /**
     * Question button slots 40 through 44. They must stay consecutive, because the 40..44 ranges
     * and the offsets from question 1 index shownQuestion and the letters A to E.
     */
    private var mInitialDataQuestion1Start: Int = 0
    private var mInitialDataQuestion2Start: Int = 0
    private var mInitialDataQuestion3Start: Int = 0
    private var mInitialDataQuestion4Start: Int = 0
    private var mInitialDataQuestion5Start: Int = 0

    /**
     * Builds the whole script. Most nextIndex values name the following slot, with these jumps:
     * slot 18 goes to 21 and slot 34 to 37, skipping the right-answer messages; slots 23 and 37 go
     * to 38; the question buttons all go to 45; slot 46 ends the chain with -1. A second call
     * rebuilds every slot but keeps the seen-role and seen-question marks and the recorded
     * answers.
     */
    override fun initGuideMessage(context: Context) {
        colorMainV2 = ContextCompat.getColor(context, R.color.design_main_v2)
        mResources = context.resources
        mSenderOffice = BaseUserEntity(-1, context.getString(R.string.voice_chat_guess_draw_guide_title), ImageDownloader.Scheme.DRAWABLE.wrap("2131231347"), 0, 0, 0L, 1, 0L, 0, 1, 0)
        // The user's own entity and pendant URI, attached to every message written as the user's
        // reply.
        mSenderUser = BaseUserConfig.ins().newUserEntity()
        val userPendant = BaseUserConfig.ins().getUserDressPendantUri()
        mMessageArray[0] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_1), 1, 1, 1.toString())
        mMessageArray[1] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_2), 2, 2, 2.toString())
        mMessageArray[2] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_3), 3, 3, 3.toString())
        mMessageArray[3] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_4), 4, 4, 4.toString())
        mMessageArray[4] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_5), 5, 5, 5.toString())
        mMessageArray[5] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_6), 6, 6, 6.toString())
        // Role choice. Both targets are still 0 here; lateInit turns them into [24, 8], so the
        // first option leads to slot 24 and the second to slot 8.
        mMessageArray[6] = buildTextChooseMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_7), 7,
                intArrayOf(mInitialDataPainterStart, mInitialDataPartnerStart), 7,
                true, "mb1",
                context.getString(R.string.voice_chat_guess_draw_guide_msg_8),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_9))
        // Echo of the role choice. textRes 0 makes the three-argument nextMessage show the chosen
        // option text as it is, and answering this slot (nowIndex 7) is what marks a role as seen.
        mMessageArray[7] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_8), 8, 8, 7.toString(), 0)
        // Assigned only now, after slot 6 was built with 0; the same holds for the other branch
        // entries below.
        mInitialDataPartnerStart = 8
        mMessageArray[8] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_10), 9, 9, 8.toString())
        mMessageArray[9] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_11), 10, 10, 9.toString())
        mMessageArray[10] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_12), 11, 11, 10.toString())
        mMessageArray[11] = buildImageMessage(mSenderOffice, null, ImageDownloader.Scheme.DRAWABLE.wrap("2131231721"), false, 12, 12, 11.toString(), VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType.Drawable)
        mMessageArray[12] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_13), 13, 13, 12.toString())
        mMessageArray[13] = buildImageMessage(mSenderOffice, null, ImageDownloader.Scheme.DRAWABLE.wrap("2131231724"), true, 14, 14, 13.toString(), VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType.Drawable)
        // Quiz whose four options map, after lateInit, to [16, 16, 16, 19], so only the fourth
        // answer reaches the right-answer messages.
        mMessageArray[14] = buildTextChooseMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_14), 15,
                intArrayOf(mInitialDataPainterAnswerWrongStart, mInitialDataPainterAnswerWrongStart, mInitialDataPainterAnswerWrongStart, mInitialDataPainterAnswerRightStart), 15,
                true, "mb2",
                context.getString(R.string.voice_chat_guess_draw_guide_msg_15),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_16),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_17),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_18))
        // Built with an empty format argument; the three-argument nextMessage formats msg_20 again
        // with the chosen option text.
        mMessageArray[15] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_20, ""), 16, 16, 14.toString(), R.string.voice_chat_guess_draw_guide_msg_20)
        mInitialDataPainterAnswerWrongStart = 16
        mMessageArray[16] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_21), 17, 17, 15.toString())
        mMessageArray[17] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_22), 18, 18, 16.toString())
        // The wrong-answer path ends by jumping to slot 21, past the right-answer messages at 19
        // and 20.
        mMessageArray[18] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_23), 19, 21, 17.toString())
        mInitialDataPainterAnswerRightStart = 19
        mMessageArray[19] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_24), 20, 20, 18.toString())
        mMessageArray[20] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_23), 21, 21, 19.toString())
        mMessageArray[21] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_25), 22, 22, 20.toString())
        mMessageArray[22] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_26), 23, 23, 21.toString())
        // Last message of the branch that starts at slot 8. Its nextIndex 38 leads to the question
        // choice, but its index 24 equals mInitialDataPainterStart, so the plain nextMessage sends
        // the user back to slot 6 while a role is still unseen.
        mMessageArray[23] = buildImageMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_get), false, 24, 38, 22.toString(), VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType.Svg)
        mInitialDataPainterStart = 24
        mMessageArray[24] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_27), 25, 25, 23.toString())
        mMessageArray[25] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_28), 26, 26, 24.toString())
        mMessageArray[26] = buildImageMessage(mSenderOffice, null, ImageDownloader.Scheme.DRAWABLE.wrap("2131231723"), false, 27, 27, 25.toString(), VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType.Drawable)
        mMessageArray[27] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_29), 28, 28, 26.toString())
        mMessageArray[28] = buildImageMessage(mSenderOffice, null, ImageDownloader.Scheme.DRAWABLE.wrap("2131231725"), true, 29, 29, 27.toString(), VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType.Drawable)
        // Second quiz. Its targets become [31, 35, 31, 31], so only the second option is right.
        mMessageArray[29] = buildTextChooseMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_14), 30,
                intArrayOf(mInitialDataPartnerAnswerWrongStart, mInitialDataPartnerAnswerRightStart, mInitialDataPartnerAnswerWrongStart, mInitialDataPartnerAnswerWrongStart), 30,
                true, "mb3",
                context.getString(R.string.voice_chat_guess_draw_guide_msg_15),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_16),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_17),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_18))
        mMessageArray[30] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_20, ""), 31, 31, 28.toString(), R.string.voice_chat_guess_draw_guide_msg_20)
        mInitialDataPartnerAnswerWrongStart = 31
        mMessageArray[31] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_30), 32, 32, 29.toString())
        mMessageArray[32] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_31), 33, 33, 30.toString())
        mMessageArray[33] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_32), 34, 34, 31.toString())
        // Jumps to 37, skipping the right-answer messages at 35 and 36.
        mMessageArray[34] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_33), 35, 37, 32.toString())
        mInitialDataPartnerAnswerRightStart = 35
        mMessageArray[35] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_34), 36, 36, 33.toString())
        mMessageArray[36] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_33), 37, 37, 34.toString())
        // Ends the branch that starts at slot 24. Its index 38 triggers the same return to slot 6
        // as slot 23.
        mMessageArray[37] = buildImageMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_haha), false, 38, 38, 35.toString(), VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType.Svg)
        // Question choice at slot 38, with five options whose targets become 40..44. The plain
        // nextMessage always returns a rebuilt copy of it that lists only the unseen questions,
        // not this stored instance.
        mMessageArray[38] = buildTextChooseMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_35), 39,
                intArrayOf(mInitialDataQuestion1Start, mInitialDataQuestion2Start, mInitialDataQuestion3Start, mInitialDataQuestion4Start, mInitialDataQuestion5Start), 39,
                false, "wt",
                context.getString(R.string.voice_chat_guess_draw_guide_msg_36),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_37),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_38),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_39),
                context.getString(R.string.voice_chat_guess_draw_guide_msg_40))
        // Echo of the picked question: textRes 0 means the passed option text replaces msg_36. Its
        // index 40 is the one that sets mIsShowingQuestionMessage.
        mMessageArray[39] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_36), 40, 40, 36.toString(), 0)
        // Five answer buttons (slots 40 to 44), built with isAutoNext false, all leading to slot
        // 45; when the plain nextMessage reaches one, its question is marked as seen.
        mMessageArray[40] = buildTextButtonMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_41), 41, 45, "hd1")
        mMessageArray[41] = buildTextImageButtonMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_42), ImageDownloader.Scheme.DRAWABLE.wrap("2131231802"), true, VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType.Drawable, 42, 45, "hd2")
        mMessageArray[42] = buildTextButtonMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_43), 43, 45, "hd3")
        mMessageArray[43] = buildTextButtonMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_44), 44, 45, "hd4")
        mMessageArray[44] = buildTextButtonMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_45), 45, 45, "hd5")
        // Assigned after slot 38 was built with zeros; lateInit corrects its targets.
        mInitialDataQuestion1Start = 40
        mInitialDataQuestion2Start = 41
        mInitialDataQuestion3Start = 42
        mInitialDataQuestion4Start = 43
        mInitialDataQuestion5Start = 44
        mMessageArray[45] = buildTextMessage(mSenderUser, userPendant, context.getString(R.string.voice_chat_guess_draw_guide_msg_46), 46, 46, 37.toString())
        // nextIndex -1 ends the chain: the slot lookup finds nothing and the plain nextMessage
        // returns null.
        mMessageArray[46] = buildTextMessage(mSenderOffice, null, context.getString(R.string.voice_chat_guess_draw_guide_msg_47), 47, -1/*结束引导*/, 38.toString())
        // Must run last, once every branch-entry field holds its final value.
        lateInit()
    }

    /**
     * Rebuilds slot 38 with all five question options and targets, keeping its index and nextIndex
     * (or 0 if the slot is empty). Does nothing before initGuideMessage has stored mResources.
     */
    private fun provideAnswerMessage() {
        val resources = mResources
        if (resources != null)
            mMessageArray[38] = buildTextChooseMessage(mSenderOffice, null, resources.getString(R.string.voice_chat_guess_draw_guide_msg_35), mMessageArray[38]?.index
                    ?: 0,
                    intArrayOf(mInitialDataQuestion1Start,
                            mInitialDataQuestion2Start,
                            mInitialDataQuestion3Start,
                            mInitialDataQuestion4Start,
                            mInitialDataQuestion5Start),
                    mMessageArray[38]?.nextIndex ?: 0, false, "wt",
                    resources.getString(R.string.voice_chat_guess_draw_guide_msg_36),
                    resources.getString(R.string.voice_chat_guess_draw_guide_msg_37),
                    resources.getString(R.string.voice_chat_guess_draw_guide_msg_38),
                    resources.getString(R.string.voice_chat_guess_draw_guide_msg_39),
                    resources.getString(R.string.voice_chat_guess_draw_guide_msg_40))
    }

    /**
     * Replaces the target arrays of the choice messages in slots 6, 14, 29 and 38 with the branch
     * fields as they now stand; the as? casts skip any slot that does not hold a choice message.
     */
    private fun lateInit() {
        (mMessageArray[6] as? VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage)?.nextIndexArray = intArrayOf(mInitialDataPainterStart, mInitialDataPartnerStart)
        (mMessageArray[14] as? VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage)?.nextIndexArray = intArrayOf(mInitialDataPainterAnswerWrongStart, mInitialDataPainterAnswerWrongStart, mInitialDataPainterAnswerWrongStart, mInitialDataPainterAnswerRightStart)
        (mMessageArray[29] as? VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage)?.nextIndexArray = intArrayOf(mInitialDataPartnerAnswerWrongStart, mInitialDataPartnerAnswerRightStart, mInitialDataPartnerAnswerWrongStart, mInitialDataPartnerAnswerWrongStart)
        (mMessageArray[38] as? VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage)?.nextIndexArray = intArrayOf(mInitialDataQuestion1Start, mInitialDataQuestion2Start, mInitialDataQuestion3Start, mInitialDataQuestion4Start, mInitialDataQuestion5Start)
    }

    /**
     * Returns the message at mMessageIndex and moves on to its nextIndex, with three overrides.
     * The question choice is rebuilt from the unseen questions. The end of either role branch
     * loops back to slot 6 until both roles are seen. A question button marks its question and
     * loops to slot 38 until all five are seen.
     */
    override fun nextMessage(): VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage? {
        var newOne: VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage? = null
        mMessageArray.getOrNull(mMessageIndex)?.let { guideMsg ->

            //强制给出动态答案
            if (guideMsg.index - 1 == 38) {
                val optionList = mutableListOf<CharSequence?>()
                val optionNump = mutableListOf<Int>()
                // Walks slots 40..44. Each when branch matches exactly one value, and index - 40
                // is that question's entry in shownQuestion. Example: if questions 0 and 2 have
                // been seen, the options are msg_37, msg_39 and msg_40, with targets [41, 43, 44].
                for (index in mInitialDataQuestion1Start..mInitialDataQuestion5Start) {
                    when (index) {
                        mInitialDataQuestion1Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_36))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion2Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_37))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion3Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_38))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion4Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_39))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion5Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_40))
                            optionNump.add(index)
                        }
                    }
                }
                // Keeps the stored index, nextIndex and report tag. Option texts and targets stay
                // aligned by position because both lists grow together.
                newOne = buildTextChooseMessage(mSenderOffice, null, mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_35)
                        ?: "", guideMsg.index, optionNump.toIntArray(), guideMsg.nextIndex, false, guideMsg.reportIndex, *optionList.toTypedArray())
            }
            // Recorded before advancing so that reduceMessageIndex can step back to this slot.
            mLastMessageIndex = mMessageIndex
            mMessageIndex = guideMsg.nextIndex
            // Index 24 is slot 23 and index 38 is slot 37, the last messages of the two role
            // branches. Example: after the branch starting at slot 8 only shownRole[1] is 1, so
            // the next message is slot 6 again; after the other branch both entries are 1, and the
            // chain follows nextIndex 38.
            if ((guideMsg.index == mInitialDataPainterStart || guideMsg.index == 38) && (!providePainterShow() || !providePartnerShow())) {
                //强制继续显示题师对象
                mMessageIndex = 6
            }
            // Only the question buttons at slots 40 to 44 have nextIndex 45.
            if (guideMsg.nextIndex == 45) {
                var isOk = true
                // index - 41 gives the question position: slot 42 has index 43, so it marks
                // shownQuestion[2].
                shownQuestion[guideMsg.index - mInitialDataQuestion1Start - 1] = 1
                for (question in shownQuestion) {
                    if (question == 0) {
                        isOk = false
                        mMessageIndex = 38/*返回问题界面继续选择*/
                        break
                    }
                }
                // all questions shown: end the guide
                if (isOk) mMessageIndex = -1
            }
            // Based on the message actually returned, so the rebuilt question choice (index 39)
            // clears the flag.
            mIsShowingQuestionMessage = (newOne ?: guideMsg).index == 40/*问题段*/

            return newOne ?: guideMsg
        }
        return null
    }

    /**
     * textRes decides how the three-argument nextMessage rewrites the text later: null keeps the
     * text, 0 uses the chosen item text, and any other value formats that resource with the item
     * text.
     */
    private fun buildTextMessage(sender: BaseUserEntity?, pendant: String?, text: CharSequence, index: Int, nextIndex: Int, reportIndex: String, textRes: Int? = null): VoiceChatRoomGuessDrawModeGuideContract.TextGuideMessage {
        val builder = VoiceChatRoomGuessDrawModeGuideContract.TextGuideMessage.Builder()
        builder.index = index
        builder.pendant = pendant
        builder.sender = sender
        builder.text = text
        builder.nextIndex = nextIndex
        builder.textRes = textRes
        builder.reportIndex = reportIndex
        return builder.build()
    }

    private fun buildTextButtonMessage(sender: BaseUserEntity?, pendant: String?, text: CharSequence, index: Int, nextIndex: Int, reportIndex: String, textRes: Int? = null): VoiceChatRoomGuessDrawModeGuideContract.TextButtonGuideMessage {
        val builder = VoiceChatRoomGuessDrawModeGuideContract.TextButtonGuideMessage.Builder()
        builder.index = index
        builder.pendant = pendant
        builder.sender = sender
        builder.text = text
        builder.nextIndex = nextIndex
        builder.textRes = textRes
        builder.isAutoNext = false
        builder.reportIndex = reportIndex
        return builder.build()
    }

    private fun buildTextImageButtonMessage(sender: BaseUserEntity?, pendant: String?, text: CharSequence, imageUrl: String, isBigImage: Boolean, imageType: VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType, index: Int, nextIndex: Int, reportIndex: String, textRes: Int? = null): VoiceChatRoomGuessDrawModeGuideContract.TextImageButtonGuideMessage {
        val builder = VoiceChatRoomGuessDrawModeGuideContract.TextImageButtonGuideMessage.Builder()
        builder.index = index
        builder.pendant = pendant
        builder.sender = sender
        builder.text = text
        builder.nextIndex = nextIndex
        builder.textRes = textRes
        builder.imageUrl = imageUrl
        builder.imageType = imageType
        builder.isBigImage = isBigImage
        builder.isAutoNext = false
        builder.reportIndex = reportIndex
        return builder.build()
    }

    /**
     * nextIndexArray is stored as passed and may still hold zeros that lateInit replaces later.
     * The dynamic question lists pass targets and option texts in the same order.
     */
    private fun buildTextChooseMessage(sender: BaseUserEntity?, pendant: String?, text: CharSequence, index: Int, nextIndexArray: IntArray?, nextIndex: Int, isPanel: Boolean, reportIndex: String, vararg itemArray: CharSequence?): VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage {
        val builder = VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage.Builder()
        builder.index = index
        builder.pendant = pendant
        builder.sender = sender
        builder.title = text
        // Copies the vararg into a new array for the builder.
        builder.itemArray = arrayOf(*itemArray)
        builder.nextIndex = nextIndex
        builder.nextIndexArray = nextIndexArray
        builder.isAutoNext = false
        builder.isPanel = isPanel
        builder.reportIndex = reportIndex
        return builder.build()
    }

    private fun buildImageMessage(sender: BaseUserEntity?, pendant: String?, imageUrl: String, isBigImage: Boolean, index: Int, nextIndex: Int, reportIndex: String, imageType: VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.ImageType): VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage {
        val builder = VoiceChatRoomGuessDrawModeGuideContract.ImageGuideMessage.Builder()
        builder.index = index
        builder.pendant = pendant
        builder.sender = sender
        builder.imageUrl = imageUrl
        builder.isBigImage = isBigImage
        builder.nextIndex = nextIndex
        builder.reportIndex = reportIndex
        builder.imageType = imageType
        return builder.build()
    }

    /**
     * Handles a user answer on slot nowIndex. A nextIndex of 0 or more overrides where that
     * message leads and becomes the next plain slot. A negative value keeps the stored chain and
     * moves to the message's index, which is slot nowIndex + 1. Returns the message with its text
     * rebuilt from itemText; on slot 45 with a question still unseen, it returns a new question
     * choice instead. Returns null for an empty or out-of-range slot.
     */
    override fun nextMessage(nowIndex: Int, nextIndex: Int, itemText: CharSequence?): VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage? {
        var newOne: VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage? = null
        var target = mMessageArray.getOrNull(nowIndex)
        target?.let { guideMsg ->
            mLastMessageIndex = nowIndex
            // Writes into the stored message, so the choice still holds when a later plain call
            // reaches this slot.
            if (nextIndex >= 0) guideMsg.nextIndex = nextIndex
            mMessageIndex = if (nextIndex >= 0) nextIndex else guideMsg.index
            // Slot 7 echoes the role choice, and its new target tells which branch was picked.
            // Example: target 8 marks shownRole[1], target 24 marks shownRole[0], and any other
            // target marks nothing.
            if (nowIndex == 7) {
                if (guideMsg.nextIndex == mInitialDataPartnerStart) {
                    shownRole[1] = 1
                } else if (guideMsg.nextIndex == mInitialDataPainterStart) {
                    shownRole[0] = 1
                }
            }

            // Set when slot 45 is answered while any question is still unseen; the reply is then
            // replaced by the question choice, and the next plain slot is 38.
            var isRight = false
            if (nowIndex == 45) {
                for (question in shownQuestion) {
                    if (question == 0) {
                        mMessageIndex = 38/*返回问题界面继续选择*/
                        isRight = true
                        break
                    }
                }
            }

            //开始处理文本映射
            if (!isRight) {
                // Messages of other types get no rewrite here and are returned as stored.
                when (guideMsg) {
                    is VoiceChatRoomGuessDrawModeGuideContract.TextGuideMessage -> {
                        val textRes = guideMsg.textRes
                        // no resource: keep own text; resource 0: use the passed text; else format the resource with it
                        val text: CharSequence? = if (textRes == null) guideMsg.text else if (textRes != 0) mResources?.getString(textRes, itemText) else itemText
                        // If mResources is still null, a formatted resource text becomes null and
                        // ends up as an empty string.
                        newOne = buildTextMessage(guideMsg.sender, guideMsg.pendant, text ?: "", guideMsg.index, guideMsg.nextIndex, guideMsg.reportIndex, guideMsg.textRes)
                    }
                    is VoiceChatRoomGuessDrawModeGuideContract.TextButtonGuideMessage -> {
                        // The tapped text is also stored on the slot's own message, not only on
                        // the returned copy.
                        guideMsg.text = itemText
                        newOne = buildTextButtonMessage(guideMsg.sender, guideMsg.pendant, itemText ?: "", guideMsg.index, guideMsg.nextIndex, guideMsg.reportIndex, guideMsg.textRes)
                    }
                }
            } else {
                // Same unseen-question filter as the plain nextMessage, but the title, pendant,
                // panel flag and report tag come from the stored slot 38 message.
                val optionList = mutableListOf<CharSequence?>()
                val optionNump = mutableListOf<Int>()
                for (index in mInitialDataQuestion1Start..mInitialDataQuestion5Start) {
                    when (index) {
                        mInitialDataQuestion1Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_36))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion2Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_37))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion3Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_38))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion4Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_39))
                            optionNump.add(index)
                        }
                        mInitialDataQuestion5Start -> if (!provideQuestionShow(index - mInitialDataQuestion1Start)) {
                            optionList.add(mResources?.getString(R.string.voice_chat_guess_draw_guide_msg_40))
                            optionNump.add(index)
                        }
                    }
                }
                // Unchecked cast: slot 38 must hold a TextChooseGuideMessage, as initGuideMessage
                // builds it, or this throws.
                val chooseMessage = mMessageArray[38] as VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage
                newOne = buildTextChooseMessage(mSenderOffice, chooseMessage.pendant, chooseMessage.title ?: "", chooseMessage.index, optionNump.toIntArray(), chooseMessage.nextIndex, chooseMessage.isPanel, chooseMessage.reportIndex, *optionList.toTypedArray())
            }

            mIsShowingQuestionMessage = (newOne ?: guideMsg).index == 40/*问题段*/

            // Indexes 46 and 47 are slots 45 and 46, the closing messages, so returning either one
            // ends the guide as seen by provideIsGuideOver.
            if ((newOne ?: guideMsg).index >= 46) {
                mIsGuideOver = true
            }

            return newOne ?: guideMsg
        }
        return null
    }

    /**
     * Only one step back is remembered; calling it again changes nothing.
     */
    override fun reduceMessageIndex() {
        // This steps back to the slot of the message just taken, so it is offered again on the
        // next plain call.
        mMessageIndex = mLastMessageIndex
    }

    /**
     * Exports one string per key that has a non-empty letter set: the key, a dash, then the
     * letters joined by comma and space. Example: key "mb2" with {A, D} gives "mb2-A, D". HashMap
     * and HashSet fix no order for keys or letters.
     */
    override fun provideUserSelectMessageInfo(): JSONArray {
        val info = org.json.JSONArray()
        for (key in mUserSelectArray.keys) {
            val list = mUserSelectArray[key]
            if (null == list || list.isEmpty()) continue
            // Arrays.toString gives "[A, D]"; stripping the brackets leaves "A, D".
            val tag = Arrays.toString(list.toCharArray()).replace("[", "").replace("]", "")

            info.put("$key-$tag")
        }
        return info
    }

    /**
     * Records one answer letter for messageIndex, creating its set on first use. An answer that
     * targets a question button is lettered by question (40 gives A, 44 gives E) rather than by
     * list position, because the rebuilt question list drops seen entries and shifts positions.
     * Any other answer is lettered by position (0 gives A, 3 gives D).
     */
    override fun addUserSelectMessage(messageIndex: String, selectItemPosition: Int, nextIndex: Int?) {
        val list = mUserSelectArray[messageIndex] ?: let {
            val newOne = HashSet<Char>()
            mUserSelectArray[messageIndex] = newOne
            newOne
        }
        // Example: a rebuilt list showing only questions 2 and 5 puts target 44 at position 1, and
        // it is stored as E, not B.
        if (null != nextIndex && nextIndex in mInitialDataQuestion1Start..mInitialDataQuestion5Start) list.add(Char(65 + (nextIndex - mInitialDataQuestion1Start)))
        else {
            list.add(Char(65 + (selectItemPosition)))
        }
    }

    override fun providePainterShow(): Boolean {
        return shownRole[0] == 1
    }

    override fun providePartnerShow(): Boolean {
        return shownRole[1] == 1
    }

    /**
     * getOrNull makes any out-of-range position count as not seen.
     */
    override fun provideQuestionShow(itemPosition: Int): Boolean {
        return shownQuestion.getOrNull(itemPosition) == 1
    }

    /**
     * For the role choice (index 7) this returns the live shownRole array itself, so the caller
     * sees later updates and any write by the caller changes the model's state. For other choice
     * messages it returns a new array of zeros, one per option; for anything else, an empty array.
     */
    override fun provideMessageItemsReadArray(absGuideMessage: VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage): IntArray {
        return if (absGuideMessage.index == 7) shownRole
        else if (absGuideMessage is VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage) {
            IntArray(absGuideMessage.itemArray?.size ?: 0).apply {
                for (index in indices) {
                    this[index] = 0
                }
            }
        } else intArrayOf()
    }

    override fun provideIsGuideOver(): Boolean {
        return mIsGuideOver
    }

    /**
     * True whenever the last returned message was anything other than the slot 39 echo (index 40).
     */
    override fun provideIsNotShowingQuestionProcess(): Boolean {
        return !mIsShowingQuestionMessage
    }

}
