/*
 * Builds the localized text for chat, room and private-message display and push, with each method
 * reading a string resource through the shared getContext helper. That helper prefers the top
 * activity and falls back to the application context. Most builders return an empty string when no
 * context is available, but several room, AI, CP and invite builders return null instead, so
 * callers must handle both. Some methods do more: they pick a template from a flag or enum, fill
 * placeholders with names, times or titles, prefer server-supplied multilingual text over local
 * resources, or flatten rich text to plain text through RichTextManager.
 */
package com.pelnoren.chunk.app.im.message;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.coupling.CoupleRelationChangeReasonType;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.richtext.RichTextManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.party.R;

import java.util.Locale;

/**
 * All members are static and the class keeps no state, so each call reads resources from whichever
 * context is on top at that moment.
 */
public class ChatMessageTextUtil {
    /**
     * IM升级聊天室中online消息内容
     *
     * @return
     */
    public static String createIMOverVersionMsgText() {
        // Most builders below follow this pattern: they resolve the context at call time and
        // return "" rather than null when none exists.
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_sys_chat_room_over_version) : "";
    }

    /**
     * IM升级私聊内容
     *
     * @return
     */
    public static String createIMOverVersionPrivateMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_private_chat_room_over_version) : "";
    }

    /**
     * Returns the label shown for the owner of a mic-queue task: a fixed host label for a compere,
     * otherwise the accompany's converted name.
     */
    public static String createMicSequenceMessageAccompanyName(MicQueueAbstractMessage message) {
        String result = "";
        if (message != null) {
            MicQueueUserEntity entity = message.getTask();
            if (entity != null) {
                // The compere check comes first, so a compere task gets the host label even if it
                // also carries an accompany entity.
                if (entity.isCompere()) {
                    Context context = getContext();
                    result = context != null ? context.getString(R.string.host_compere) : "";
                } else {
                    AccompanyEntity accompanyEntity = entity.getAccompany();
                    if (accompanyEntity != null) {
                        result = accompanyEntity.convertAccompanyName();
                    }
                }
            }
        }
        // Stays "" when the message, its task or the accompany entity is null.
        return result;
    }

    /**
     * 创建带颜色请用户去房间
     *
     * @param context
     * @return
     */
    public static String createRoomInvitationColorText(Context context, String userName, String roomType) {
        if (context != null) {
            final Resources resources = context.getResources();
            if (resources != null) {
                String format;
                // Grab rooms use their own template, and every other roomType, including null or
                // unknown values, falls to the general room template. Both templates take userName
                // as their only argument.
                if (RoomConfig.RoomTypeEnum.Grab.compare(roomType)) {
                    format = resources.getString(R.string.join_grab_room_invitation_color_text, userName);
                } else {
                    format = resources.getString(R.string.join_room_invitation_color_text, userName);
                }
                return format;
            }
        }
        // Returns null, not "", when the context or its resources are missing.
        return null;
    }

    /**
     * 将请用户到房间Push文字的容进行转换，转为纯文本
     */
    public static String extractInvitationPushText(String value) {
        // RichTextManager gets the current context and the raw value, and toString keeps only the
        // plain characters of the resulting spannable. The method returns null when replace
        // returns null.
        Spannable spannable = RichTextManager.getInstance().replace(getContext(), value);
        return spannable != null ? spannable.toString() : null;
    }

    /**
     * 请用户去房间的Push文字
     *
     * @return
     */
    public static String createInvitationPushText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.private_chat_invite_notice_content) : "";
    }

    /**
     * party邀请push
     */
    public static String createInvitationPartyPushText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.invitation_party_push_text) : "";
    }

    /**
     * 创建party邀请带颜色文字
     */
    public static String createJoinPartyInvitationColorText(Context context, String name, String title, long timeInS) {
        String format = "";
        // timeInS is in seconds and is checked against server time. A party on the same day shows
        // only hour and minute, and any other day shows month, day and time. For example, a party
        // later today fills the today template with name, the HH_mm time and title, in that order.
        if (TimeFormat.isTodayByServerTime(timeInS)) {
            if (context != null) {
                format = context.getString(R.string.join_party_invitation_color_text_today);
            }
            // Formatting runs even without a context: String.format on the empty template yields
            // "", so this method never returns null. Locale.CHINA fixes the locale used for
            // formatting whatever the device language is.
            format = String.format(Locale.CHINA, format, name
                    , TimeFormat.getTime(timeInS, TimeFormat.Pattern.HH_mm), title);
        } else {

            if (context != null) {
                format = context.getString(R.string.join_party_invitation_color_text_other_day);
            }
            format = String.format(Locale.CHINA, format, name
                    , TimeFormat.getTime(timeInS, TimeFormat.Pattern.tMM_dd_hh_mm), title);
        }
        return format;
    }

    /**
     * 礼物Push文字
     *
     * @return
     */
    public static String createGiftPushText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.chat_gift_get_gift_him) : "";
    }

    /**
     * 关注push
     *
     * @return
     */
    public static String createFollowPushText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.chat_follow_get_gift_him) : "";
    }


    public static String createFollowPushOldText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.chat_follow_get_gift_him_old) : "";
    }

    public static String createFollowPushText2(String userName) {
        Context context = getContext();
        // A null or empty userName is replaced by "" so the template never prints the word null.
        return context != null ? context.getString(R.string.attention_you, TextUtils.isEmpty(userName) ? "" : userName) : "";
    }

    /**
     * 群相关--邀请push
     *
     * @return
     */
    public static String createGroupInvitePushText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.group_invite_invite_to_group) : "";
    }

    public static String createFollowPushText3() {
        Context context = getContext();
        return context != null ? context.getString(R.string.followed_you) : "";
    }


    /**
     * 创建私聊的发送图片的文本
     *
     * @return
     */
    public static String createIMOverImagePrivateMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_private_chat_image) : "";
    }

    /**
     * 创建抢我私聊的文本
     *
     * @return
     */
    public static String createIMSnatchShareImagePrivateMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_private_chat_snatch_image) : "";
    }

    /**
     * 创建私聊好友点评论后，的问好好友的文本
     *
     * @param displayUserName
     * @return
     */
    public static String createIMSnatchShareFeedCommentMsgText(String displayUserName) {
        String result = "";
        Context context = getContext();
        if (context != null) {
            result = context.getString(R.string.text_format_private_feed_comment);
        }
        // Formats with the default locale. With no context the template is "", and format returns
        // "" whatever displayUserName is.
        return String.format(result, displayUserName);
    }

    /**
     * 创建好友回复评论后
     *
     * @param displayUserName
     * @return
     */
    public static String createIMSnatchShareFeedCommentReplyMsgText(String displayUserName) {
        String result = "";
        Context context = getContext();
        if (context != null) {
            result = context.getString(R.string.text_format_private_feed_comment_reply);
        }
        // Uses the same empty-template rule as the comment builder above.
        return String.format(result, displayUserName);
    }

    /**
     * 创建好友给动态点赞后的文本
     *
     * @param displayUserName
     * @return
     */
    public static String createIMSnatchShareFeedLikeMsgText(String displayUserName) {
        String result = "";
        Context context = getContext();
        if (context != null) {
            result = context.getString(R.string.text_format_private_feed_like);
        }
        // Uses the same empty-template rule; only the resource differs.
        return String.format(result, displayUserName);
    }

    /**
     * 创建用户同意合唱后用户下发的文本
     *
     * @param displayUserName
     * @param feedName
     * @return
     */
    public static String createIMSnatchShareFeedChorusMsgText(String displayUserName, String feedName, boolean accepted) {
        String result = "";
        Context context = getContext();
        if (context != null) {
            // accepted chooses between the accepted-invite template and the sang-your-listen
            // template. Both receive displayUserName and then feedName.
            result = context.getString(accepted ? R.string.chat_chorused_accepted_your_chorus_invite : R.string.chat_chorused_sang_your_listen);
        }
        return String.format(result, displayUserName, feedName);
    }

    /**
     * 创建好友触发动态评论的点赞通知后的文本
     *
     * @param displayUserName
     * @return
     */
    public static String createIMSnatchShareFeedCommentLikeMsgText(String displayUserName) {
        String result = "";
        Context context = getContext();
        if (context != null) {
            result = context.getString(R.string.text_format_private_feed_comment_like);
        }
        return String.format(result, displayUserName);
    }

    /**
     * 动态分享push推送文案
     *
     * @return
     */
    public static String createIMSnatchFeedShareMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.chat_feed_share_text) : "";
    }

    /**
     * 心情分享push推送文案
     *
     * @return
     */
    public static String createIMMoodChorusInviteMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.mood_share_invite_text) : "";
    }

    /**
     * 创建抢视频广告的转发文本
     *
     * @return
     */
    public static String createIMVideoAdPrivateMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_private_chat_snatch_video_share) : "";
    }

    /**
     * 创建分享好物私聊内容
     * @return
     */
    public static String createIMGoodsSharePrivateMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_private_chat_snatch_goods_share) : "";
    }

    /**
     * 创建VIPGIF包的转发文本
     *
     * @return
     */
    public static String createIMVipGifPrivateMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_private_chat_snatch_vip) : "";
    }

    /**
     * 创建VIP礼包的转发文本
     *
     * @return
     */
    public static String createIMVipGiveMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.private_chat_vip_gift_message_text) : "";
    }

    /**
     * 创建抓我好物私聊推送/文本
     *
     * @param isShow
     * @return
     */
    public static String createIMClawsMsgText(boolean isShow) {
        Context context = getContext();
        // isShow selects the show-tips string; false selects the share-tips string.
        return context != null ? (isShow ? context.getString(R.string.room_claws_show_tips) : context.getString(R.string.room_claws_share_tips)) : "";
    }

    /**
     * 创建抓我心意私聊推送/文本
     *
     * @return
     */
    public static String createIMWishMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.you_already_have_wish) : "";
    }

    public static String createIMFixWishMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.you_already_have_fix_wish) : "";
    }

    /**
     * 创建抓我心意私聊推送/文本
     *
     * @return
     */
    public static String createIMGiveMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.surprised_open) : "";
    }

    /**
     * 创建私聊的发送礼物的文本
     *
     * @param giftName
     * @return
     */
    public static String createIMOverGiftPrivateMsgText(String giftName) {
        Context context = getContext();
        if (context != null) {
            // Unlike most of its neighbours, this returns null rather than "" when no context
            // exists.
            return context.getString(R.string.text_format_private_chat_gift, giftName);
        }
        return null;
    }

    /**
     * 创建电话锁内容
     *
     * @return
     */
    public static String createIMTelUnboundPrivateMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.private_chat_tel_unbound_message_text) : "";
    }

    /**
     * 创建私聊推荐指引内容
     *
     * @return
     */
    public static String createIMTelPrivateRecommendationNoticeMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.chat_chat_item_recommendation_notice) : "";
    }

    /**
     * 创建私聊邀请好友猜的内容
     *
     * @return
     */
    public static String createIMPrivateInvitationGuessMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.text_format_private_chat_invitation_guess) : "";
    }

    /**
     * 创建私聊了解更多里面推荐机会的内容
     *
     * @return
     */
    public static String createIMPrivateInvitationGuessMsgPushText(String rewardNum) {
        Context context = getContext();
        // rewardNum is passed as the template's only format argument.
        return context != null ? context.getString(R.string.invite_guess_friend_go_and_add_me, rewardNum) : "";
    }

    /**
     * 创建抓我娃娃自动分享
     *
     * @return
     */
    public static String createIMClawDollMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.doll_share_tips) : "";
    }

    /**
     * 游艇送钻
     *
     * @return
     */
    public static String createIMPrivateYachtMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.yacht_give_diamond) : "";
    }

    /**
     * 陪伴聊天分享推送Push 默认文案
     *
     * @return
     */
    public static String createIMPrivateAccompanySharePushMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.accompany_share_chat_display_txt) : "";
    }

    /**
     * 陪伴聊天分享推送显示Ui文案
     *
     * @return
     */
    public static String createIMPrivateAccompanyShareDisplayMsgText() {
        Context context = getContext();
        // Reads the same resource as the push variant above, so both return identical text.
        return context != null ? context.getString(R.string.accompany_share_chat_display_txt) : "";
    }

    /**
     * 礼物关注后的文案
     *
     * @return
     */
    public static String createGiftUnboundPrivateMsgText(String userName) {
        Context context = getContext();
        return context != null ? context.getString(R.string.chat_msg_gift_tips, userName) : "";
    }


    /**
     * 陪伴聊天分享推送显示Ui文案
     *
     * @return
     */
    public static String createIMPrivateAccompanyGroupShareDisplayMsgText() {
        Context context = getContext();
        return context != null ? context.getString(R.string.accompany_group_share_chat_display_txt) : "";
    }

    /**
     * 陪伴聊天分享推送Push文案
     *
     * @return
     */
    public static String createIMPrivateAccompanyGroupSharePushMsgText() {
        Context context = getContext();
        // Reads the same resource as the group display variant above, so both return identical
        // text.
        return context != null ? context.getString(R.string.accompany_group_share_chat_display_txt) : "";
    }

    /**
     * 创建带颜色的在线聊天，分享房间内容
     *
     * @return
     */
    public static String createChatRoomInvitationColorText(String roomPlayModeName, String roomSingerDualModName, String title) {
        Context context = getContext();
        if (context != null) {
            // look maps the server play-mode name to an enum. An unknown name gives null, and the
            // method then returns null.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(roomPlayModeName);
            if (playModeEnum != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        // Singer-duel rooms describe the seat mode instead of the room title.
                        // lookForServerName receives SINGER_DUEL_1V1 as its second argument, and
                        // the mode's localNameRes becomes the template's only argument.
                        VoiceChatRoomConfig.VoiceChatRoomSeatMode playMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(roomSingerDualModName, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1);
                        if (playMode != null) {
                            return resources.getString(R.string.singer_duel_room_share_title, resources.getString(playMode.localNameRes));
                        }
                    } else {
                        // All other modes fill the generic share template with the mode's name
                        // resource and then the room title.
                        return resources.getString(R.string.chat_room_share_title, resources.getString(playModeEnum.name), title);
                    }
                }
            }
        }
        // Reached whenever the context, resources or either lookup is missing.
        return null;
    }

    /**
     * 创建房间分享的Push的内容
     *
     * @return
     */
    public static String createChatRoomInvitationPushText(String roomPlayModeName, String roomSingerDualModName, String title) {
        Context context = getContext();
        String result = null;
        if (context != null) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(roomPlayModeName);
            if (playModeEnum != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        VoiceChatRoomConfig.VoiceChatRoomSeatMode playMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(roomSingerDualModName, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1);
                        if (playMode != null) {
                            result = resources.getString(R.string.singer_duel_room_share_title, resources.getString(playMode.localNameRes));
                        }
                    } else {
                        result = resources.getString(R.string.chat_room_share_title, resources.getString(playModeEnum.name), title);
                    }
                }
            }
        }
        // Selection matches the colour variant; the text then goes through RichTextManager to
        // strip markup for the push. If replace returns null, the unconverted result, which may
        // itself be null, is returned.
        Spannable spannable = RichTextManager.getInstance().replace(getContext(), result);
        return spannable != null ? spannable.toString() : result;
    }


    /**
     * 创建AI聊天初始化消息
     *
     * @return
     */
    public static String createAIChatInitialMessage() {
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                return resources.getString(R.string.ai_tool_pocket_txt);
            }
        }
        return null;
    }

    /**
     * 创建AI聊天初始化消息
     *
     * @return
     */
    public static String createAIChatInitialMessage(int showId) {
        Context context = getContext();
        String result = null;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // Only showId -5 and -3 map to text, and -3 gives the same string as the
                // no-argument overload. Any other id yields "". The result is null only when the
                // context or its resources are missing.
                switch (showId) {
                    case -5:
                        result = resources.getString(R.string.ai_chat_with_cheerful_txt);
                        break;
                    case -3:
                        result = resources.getString(R.string.ai_tool_pocket_txt);
                        break;
                    default:
                        result = "";
                        break;
                }
            }
        }
        return result;
    }

    /**
     * 创建私聊CP邀请的文本
     *
     * @return
     */
    public static String createIMPrivateCpInviteDisplayMsgText() {
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                return resources.getString(R.string.cp_private_chat_cp_invite);
            }
        }
        return null;
    }

    /**
     * 创建私聊CP变动的文本(自己的聊天消息)
     *
     * @param relationChangeReasonType
     * @param changeReason
     * @return
     */
    public static String createIMPrivateCpRelationChangeDisplayMsgText(@CoupleRelationChangeReasonType int relationChangeReasonType, MultiLanguageString changeReason, boolean isMe, BaseUserEntity accompanyEntity) {
        Context context = getContext();
        String result = null;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                if (changeReason != null) {
                    // Server-supplied multilingual reason text takes priority. findValidText is
                    // called with an empty first argument, and only an empty result falls through
                    // to the local strings.
                    result = LangManager.instance().findValidText("", changeReason);
                }
                if (TextUtils.isEmpty(result)) {
                    // def_string remains for any reason type other than 1 to 4.
                    int resId = R.string.def_string;
                    switch (relationChangeReasonType) {
                        case 3:
                            // Type 3 depends only on isMe.
                            if (isMe) {
                                resId = R.string.cp_private_chat_my_invite_invalid;
                            } else {
                                resId = R.string.cp_private_chat_his_invite_invalid;
                            }
                            break;
                        case 1:
                            // Types 1 and 4 compare the other party's user id with the logged-in
                            // user's id, so accompanyEntity must be non-null when the reason text
                            // is empty and the type is 1 or 4. For example, type 1 with an
                            // accompanyEntity id equal to the own id selects the refuse-his-invite
                            // string.
                            if (accompanyEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                resId = R.string.cp_private_chat_refuse_his_invite;
                            } else {
                                resId = R.string.cp_private_chat_refuse_my_invite;
                            }
                            break;
                        case 2:
                            resId = R.string.cp_private_chat_invite_accept;
                            break;
                        case 4:
                            if (accompanyEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                resId = R.string.cp_private_chat_rescind_cp_self;
                            } else {
                                resId = R.string.cp_private_chat_his_rescind_cp;
                            }
                            break;
                        default:
                            break;
                    }
                    result = resources.getString(resId);
                }

            }
        }
        return result;
    }

    /**
     * 创建私聊CP变动的文本
     *
     * @param relationChangeReasonType
     * @param changeReason
     * @param isMe
     * @return
     */
    public static String createIMPrivateCpRelationChangePushText(@CoupleRelationChangeReasonType int relationChangeReasonType, MultiLanguageString changeReason, boolean isMe, BaseUserEntity accompanyEntity) {
        Context context = getContext();
        String result = null;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                if (changeReason != null) {
                    result = LangManager.instance().findValidText("", changeReason);
                }
                if (TextUtils.isEmpty(result)) {
                    int resId = R.string.def_string;
                    // Unlike the display variant, types 1 and 4 map to one fixed string each and
                    // accompanyEntity is never read. Only type 3 still branches on isMe.
                    switch (relationChangeReasonType) {
                        case 3:
                            if (isMe) {
                                resId = R.string.cp_private_chat_my_invite_invalid;
                            } else {
                                resId = R.string.cp_private_chat_his_invite_invalid;
                            }
                            break;
                        case 1:
                            resId = R.string.cp_private_chat_refuse_my_invite;
                            break;
                        case 2:
                            resId = R.string.cp_private_chat_invite_accept;
                            break;
                        case 4:
                            resId = R.string.cp_private_chat_his_rescind_cp;
                            break;
                        default:
                            break;
                    }
                    result = resources.getString(resId);
                }
            }
        }
        return result;
    }

    /**
     * 创建KTV聚会邀请
     *
     * @param name
     * @param title
     * @return
     */
    public static String createIMPrivateRoomCollectPartyInviteDisplayMsgText(String title, String name) {
        // Order matters: first the KTV party header, then the invitee template filled with title,
        // then name appended as is. With no context the builder stays empty and "" is returned.
        final StringBuilder builder = new StringBuilder();
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                builder.append(resources.getString(R.string.mess_ktv_party_invitation));
                builder.append(resources.getString(R.string.room_collection_party_invitation_be_invitee_user, title));
                builder.append(name);
            }
        }
        return builder.toString();
    }

    /**
     * 创建语音聚会
     *
     * @param name
     * @param title
     * @return
     */
    public static String createIMPrivateVoiceCollectPartyInviteDisplayMsgText(String title, String name) {
        // Uses the same layout as the KTV version but with the talk-party header; it also returns
        // "" without a context.
        final StringBuilder builder = new StringBuilder();
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                builder.append(resources.getString(R.string.mess_talk_party_invitation));
                builder.append(resources.getString(R.string.room_collection_party_invitation_be_invitee_user, title));
                builder.append(name);
            }
        }
        return builder.toString();
    }


    /**
     * 创建私聊歌手对决的文本
     *
     * @return
     */
    public static String createIMPrivateSingerDuelInviteDisplayMsgText() {
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                return resources.getString(R.string.singer_duel_private_invite_msg_text);
            }
        }
        return null;
    }

    /**
     * 你画词，他们来猜画作
     *
     * @return
     */
    public static String createIMArtworkInviteMsgText() {
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                return resources.getString(R.string.guess_draw_artwork_invite_msg);
            }
        }
        return null;
    }

    /**
     * 获取Activity的上下文，如果失败取Application的上下文
     */
    private static Context getContext() {
        // ActivityStack.getTop yields null when no activity is on top, and the application context
        // is used then. Callers still null-check the result.
        Context context = ActivityStack.getTop();
        context = context != null ? context : PelnoRenApplication.getContext();
        return context;
    }
}
