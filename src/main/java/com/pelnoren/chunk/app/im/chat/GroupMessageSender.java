/*
 * Builds group-chat messages of many kinds (text, image, image-text, shared works, rooms,
 * accompaniments, calls, notices) and hands them to an IMManagerPartyExtChat core to send to one
 * group. Each public send method only fills a message-specific builder and passes it to innerSend.
 * innerSend takes the group's attributes from those given at construction, or else asks the core
 * for them asynchronously through findChatGroup. The two-argument innerSend then stamps group,
 * sender and decoration fields from BaseUserConfig, validates, builds and sends. Family groups are
 * sent to only when the current user's family id matches the group's family id.
 */
package com.pelnoren.chunk.app.im.chat;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.GroupConfig;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatDollMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageTextMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatNoticeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareArtWorkMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareGrabRoomMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareWorksMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class GroupMessageSender {

    private final int mUserId;
    @GroupConfig.GroupType
    private final int mGroupType;
    private final String mGroupId;
    /**
     * Set only by the attributes constructor; when null, every send looks the group up through
     * core using mGroupType and mGroupId.
     */
    private final ChatGroupAttributes chatGroupAttrs;

    /**
     * May be null; then a sender without attributes sends nothing, and one with attributes
     * validates the builder but never passes a message on.
     */
    protected final IMManagerPartyExtChat core;

    /**
     * Leaves chatGroupAttrs null, so the group is resolved again on each send instead of once
     * here.
     */
    public GroupMessageSender(int userId, @GroupConfig.GroupType int groupType, String groupId, IMManagerPartyExtChat core) {
        this.core = core;
        mUserId = userId;
        mGroupType = groupType;
        mGroupId = groupId;
        chatGroupAttrs = null;
    }

    /**
     * Type and id are read from the given attributes' chat group, so chatGroupAttrs and its chat
     * group must be non-null; the same attributes object is reused for every later send without
     * refresh.
     */
    public GroupMessageSender(int userId, ChatGroupAttributes chatGroupAttrs, IMManagerPartyExtChat core) {
        this.core = core;
        mUserId = userId;
        mGroupType = chatGroupAttrs.getChatGroup().getGroupType();
        mGroupId = chatGroupAttrs.getChatGroup().getGroupId();
        this.chatGroupAttrs = chatGroupAttrs;
    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * The builder's second argument is always null, and emoji is stored as the link; preview and
     * pushDesc are set only when non-null, so otherwise the builder keeps its own values.
     */
    public void sendTextMessage(String msg, String emoji, MultiLanguageString preview, String pushDesc) {
        GroupChatTextMessage.Builder builder = new GroupChatTextMessage.Builder(msg, null);
        builder.setLink(emoji);
        if (preview != null) {
            builder.setPreview(preview);
        }
        if (pushDesc != null) {
            builder.setPushDesc(pushDesc);
        }
        innerSend(builder);
    }

    // --------------------------------------- 发图文消息 ---------------------------------------

    /**
     * 发送图文消息。
     *
     * @param message 消息文本信息。
     * @param img     图片URL路径。
     */
    public void sendImageTextMessage(String message, String img, String emoji) {
        // As with text messages, the emoji string goes into the builder's link field.
        GroupChatImageTextMessage.Builder builder = new GroupChatImageTextMessage.Builder(message, img);
        builder.setLink(emoji);
        innerSend(builder);
    }

    // --------------------------------------- 分享作品 ---------------------------------------

    public void sendMood(String word, String avatar, BaseUserEntity singer) {
        // Delegates with textWork false, which the overload turns into work type 0.
        sendMood(word, avatar, false, singer);
    }

    public final void sendMood(String word, String avatar, boolean textWork, BaseUserEntity singer) {
        // textWork true becomes 1 and false becomes 0 in the builder's third argument.
        GroupChatShareWorksMessage.Builder builder = new GroupChatShareWorksMessage.Builder(word, avatar, textWork ? 1 : 0, singer);
        innerSend(builder);
    }

    // --------------------------------------- 分享语音包房 ---------------------------------------

    public void sendGrab(String roomId, String word, String img) {
        GroupChatShareGrabRoomMessage.Builder builder = new GroupChatShareGrabRoomMessage.Builder(word);
        // The room id travels as the message link rather than as a builder argument.
        builder.setLink(roomId);
        innerSend(builder);
    }

    // --------------------------------------- 分享娃娃机 ---------------------------------------

    /**
     * 战队聊天 分享娃娃机
     *
     * @param word    娃娃机房间 名称
     * @param roomId  房间ID
     * @param img     娃娃机背景图
     * @param content 备用字段
     */
    public void sendClawDoll(String word, String roomId, String img, String content) {
        // The fourth builder argument is fixed at 0, and the room id is carried as the link.
        FamilyChatDollMessage.Builder builder = new FamilyChatDollMessage.Builder(word, img, content, 0);
        builder.setLink(roomId);
        innerSend(builder);
    }

    // --------------------------------------- 分享伴奏 ---------------------------------------

    /**
     * 分享伴奏消息
     *
     * @param opusType 作品类型
     * @param opusId   作品Id
     * @param content  分享标题
     * @param img      图片URL
     */
    public void sendAccompany(int opusType, String opusId, String content, String img) {
        GroupChatShareAccompanyMessage.Builder builder = new GroupChatShareAccompanyMessage.Builder(opusType, opusId, content, img);
        innerSend(builder);
    }

    /**
     * @param content      分享内容
     * @param descr        分享标题
     * @param makePic      图片Url
     * @param opusCount    作品个数
     * @param holeNum      孔数
     * @param season       季数
     * @param discPkg      光盘包ID
     * @param opusIdString 作品ID
     */
    public void sendAccompanyGroup(String content, String descr, String makePic, String opusCount, int holeNum, int season, String discPkg, String opusIdString) {
        // Arguments reach the builder in a different order from this method's parameters: descr,
        // opusCount, makePic, holeNum, season, content, discPkg, then opusIdString.
        GroupChatShareAccompanyGroupMessage.Builder builder = new GroupChatShareAccompanyGroupMessage.Builder(descr, opusCount, makePic, holeNum, season, content, discPkg, opusIdString);
        innerSend(builder);
    }

    // --------------------------------------- 语音聊天 ---------------------------------------

    public void sendCallMessage(int duration, int type) {
        FamilyChatCallMessage.Builder builder = new FamilyChatCallMessage.Builder(duration, type);
        innerSend(builder);
    }

    // --------------------------------------- 图片 ---------------------------------------

    public void sendImage(ShareContract.FamilyShareImage image) {
        // image must be non-null since its fields are read directly; the builder's first flag is
        // always false here.
        GroupChatImageMessage.Builder builder = new GroupChatImageMessage.Builder(false, image.url, image.width, image.height);
        innerSend(builder);
    }

    public void sendClaws(String word, String roomId, String img) {
    }

    public void sendVideoAd(String word, String roomId, String img, String content) {
    }

    public void sendGuessDrawArtwork(String opusName, String opusLink, String nickname, String cover) {
        GroupChatShareArtWorkMessage.Builder builder = new GroupChatShareArtWorkMessage.Builder(opusName, opusLink, nickname, cover);
        innerSend(builder);
    }

    public void sendNoticeMessage(String groupId, @GroupConfig.GroupType int chatType, ChatGroupNoticeInfo info, int agreeType) {
        // Nothing is sent when groupId or info is null or the notice content is empty; edit time,
        // editor, pendant, role and title are copied from info as they are.
        if (groupId == null || info == null) {
            return;
        } else if (TextUtils.isEmpty(info.getContent())) {
            return;
        }
        GroupChatNoticeMessage.Builder builder = new GroupChatNoticeMessage.Builder(groupId, info.getContent(), info.getEditTime(), info.getEditorUser(), info.getPendant(), info.getRole(), info.getTitle(), chatType, agreeType);
        innerSend(builder);
    }

    /**
     * A null builder is ignored. With attributes from construction the send happens now; otherwise
     * it happens inside the findChatGroup callback, which may run after this method has returned.
     */
    private boolean innerSend(final AbsGroupChatMessage.Builder<?, ?> builder) {
        if (builder != null) {
            if (chatGroupAttrs != null) {
                innerSend(builder, chatGroupAttrs);
            } else if (core != null) {
                core.findChatGroup(mGroupType, mGroupId, new IMManagerPartyExtChat.GroupProvideCallback() {
                    @Override
                    public void onProvideGroup(boolean success, ChatGroupAttributes chatGroup) {
                        // A failed lookup or a null group drops the message with no log and no
                        // retry.
                        if (success && chatGroup != null) {
                            innerSend(builder, chatGroup);
                        }
                    }
                });
            }
        }
        return false;
    }

    /**
     * Fills the fields shared by all message types, then builds and sends through core, returning
     * true only when core accepted the message. chatGroup must provide both a chat group and
     * personal attributes, as neither is null-checked.
     */
    private boolean innerSend(final AbsGroupChatMessage.Builder<?, ?> builder, final ChatGroupAttributes chatGroup) {
        AbsChatGroupEntity groupEntity = chatGroup.getChatGroup();
        ChatGroupPersonalAttrsEntity personalAttrs = chatGroup.getPersonalAttrs();

        // Group id and type come from the resolved entity, not from mGroupId and mGroupType.
        builder.setGroupId(groupEntity.getGroupId());
        builder.setChatGroupType(groupEntity.getGroupType());

        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        builder.setSender(baseUserConfig.newUserEntity());
        // The role is the sender's own role in this group, taken from the personal attributes.
        builder.setGroupRole(personalAttrs.getRole());
        builder.setSendTime(TimeFormat.getServerTimeMillisByLocal());

        DressDetailsInfo decoration = baseUserConfig.getUsingBubbleDecoration();
        // The decoration id is sent as a string; with no bubble decoration in use the effect id is
        // set to null explicitly.
        if (decoration != null) {
            builder.setChatEffectId(String.valueOf(decoration.getDecorationId()));
        } else {
            builder.setChatEffectId(null);
        }

        // Only the first medal of the wall's chat area is attached; a missing wall or an empty
        // chat area leaves the wall unset.
        GoldenMedalPanelEntity userWall = baseUserConfig.getUserWall();
        if (userWall != null) {
            ArrayList<SimpleMedalWallEntity> chatArea = userWall.getChatArea();
            if (chatArea != null && !chatArea.isEmpty()) {
                builder.setWall(chatArea.get(0));
            }
        }
        builder.setPendant(baseUserConfig.getUserDressPendantUri());

        // For a family group the sender must belong to that same family. For example, user family
        // 12 against group family 12 attaches the family id, group id and the user's family role.
        // User family 7 against group 12, or no family at all, returns false before validation, so
        // nothing is built.
        if (groupEntity instanceof FamilyChatGroupEntity) {
            FamilyEntity familyEntity = baseUserConfig.getUserFamily();
            FamilyChatGroupEntity familyChatGroupEntity = (FamilyChatGroupEntity) groupEntity;
            if (familyEntity != null && familyEntity.getFamilyId() == familyChatGroupEntity.getFamilyId()) {
                builder.setFamilyInformation(familyChatGroupEntity.getFamilyId(), familyChatGroupEntity.getGroupId(), baseUserConfig.getUserFamilyRole());
            } else {
                return false;
            }
            // An invalid builder is skipped without logging, and the method ends with false.
            if (builder.isValid()) {
                try {
                    IMManagerPartyExtChat chatCore = this.core;
                    // Here build() runs only when core is non-null, because the condition
                    // short-circuits.
                    if (chatCore != null && chatCore.callSendGroupChatMessage((AbsGroupChatMessage) builder.build(), chatGroup, null, null)) {
                        return true;
                    }
                } catch (JSONException e) {
                    LogUtil.e("GroupMessageSender", "send Message failed : " + e.getMessage());
                }
            }
        } else {
            // All other group types skip the family membership check and carry no family
            // information.
            if (builder.isValid()) {
                try {
                    IMManagerPartyExtChat chatCore = this.core;
                    // the message is built even when there is no core to send it
                    AbsGroupChatMessage message = (AbsGroupChatMessage) builder.build();
                    if (chatCore != null && chatCore.callSendGroupChatMessage(message, chatGroup, null, null)) {
                        return true;
                    }
                } catch (JSONException e) {
                    // Failures in this branch are logged under a different tag than in the family
                    // branch.
                    LogUtil.e("ConversationGroupMessageSender", "send Message failed : " + e.getMessage());
                }
            }
        }
        return false;
    }
}
