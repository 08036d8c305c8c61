/*
 * Builds outgoing IM message objects for rooms: a quit message, family group text, sticker and
 * image chat messages, system text messages, and the Flash Duet messages (receipt, next song,
 * resource prepared, start sing, invite, invite result, user switches, skip). Chat messages come
 * from MessageFactory.instance() reuse methods, which combine caller arguments with the current
 * user's location, pendant URI, decoration and family entities read from BaseUserConfig.ins().
 * Flash Duet messages go through each message type's Builder and all get the same room tag,
 * FlashDuet room type, new sender entity and given send time. The class declares no fields of its
 * own, so its methods need no call order.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.manage.module;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomNextSongMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomReceiptMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomResourcePreparedMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomSkipMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomStartSingMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomUserSwitchsMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage;
import com.pelnoren.chunk.app.im.parser.AbsMessageParser;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import java.util.List;

public class FlashIMMessageGenerator extends AbsMessageParser{

    /**
     * Takes the send time from TimeFormat.getServerTimeMillisByLocal() instead of a parameter,
     * unlike the other generators here; the sender is a new user entity from BaseUserConfig.
     */
    public RoomQuitMessage generateRoomQuitMessage() {
        RoomQuitMessage.Builder b = new RoomQuitMessage.Builder();
        b.setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(TimeFormat.getServerTimeMillisByLocal());
        return b.build();

    }

    /**
     * Builds a family group text message with fixed type 2 and a null fourth argument. Sender,
     * content, at-list, role, extra entity, tag and isSystem come from the caller, while location,
     * pendant URI and the family nameplate and role entities built for roomId come from
     * BaseUserConfig.
     */
    public MemberChatMessage generateGroupChatMessage(String familyId, int roomId, CharSequence content, List<AtUserEntity> atUserId, long sendTimeMillis, BaseUserEntity senderEntity, int role, UserExtraEntity userExtraEntity, String mTag, boolean isSystem) {
        DressDetailsInfo decorationInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
        String decorationId = null;
        int bubbleDecorationId;
        // The bubble decoration ID is sent only when a decoration is in use and its ID is not
        // negative: ID 0 becomes "0", while ID -1 or no decoration leaves decorationId null. The
        // assignment inside the condition runs only after the null check passes.
        if(decorationInfo != null && (bubbleDecorationId = decorationInfo.getDecorationId()) >= 0) {
            decorationId = String.valueOf(bubbleDecorationId);
        }
        FamilyNameplateGroupEntity familyNameplateGroupEntity = BaseUserConfig.ins().buildChatFamilyEntity(roomId);
        GroupRoleEntity groupRoleEntity = BaseUserConfig.ins().buildChatFamilyRoleEntity(roomId);
        return MessageFactory.instance().reuseRoomChatTextMessage(2, sendTimeMillis, familyId, null, mTag
                , senderEntity, content, BaseUserConfig.ins().getChatLocation(), BaseUserConfig.ins().getUserDressPendantUri(), atUserId, role, decorationId, familyNameplateGroupEntity, groupRoleEntity, userExtraEntity, isSystem);
    }

    /**
     * Same as the full form with isSystem set to false.
     */
    public MemberChatMessage generateGroupChatMessage(String familyId, int roomId, CharSequence content, List<AtUserEntity> atUserId, long sendTimeMillis, BaseUserEntity senderEntity, int role, UserExtraEntity userExtraEntity, String mTag) {
        return generateGroupChatMessage(familyId, roomId, content, atUserId, sendTimeMillis, senderEntity, role, userExtraEntity, mTag, false);
    }

    /**
     * Builds a sticker chat message with the same fixed type 2 and family entities as the text
     * version but no bubble decoration; the sender given to the factory is a new user entity from
     * BaseUserConfig.
     */
    public RoomChatStickerMessage generateStickerChatMessage(String familyId, int roomId, int faceIndex
            , TextureInfo textureInfo, long sendTimeMillis, BaseUserEntity senderEntity
            , int role, UserExtraEntity userExtraEntity, String mTag, boolean isSystem) {
        FamilyNameplateGroupEntity familyNameplateGroupEntity = BaseUserConfig.ins().buildChatFamilyEntity(roomId);
        GroupRoleEntity groupRoleEntity = BaseUserConfig.ins().buildChatFamilyRoleEntity(roomId);
        return MessageFactory.instance().reuseRoomChatStickerMessage(2
                , sendTimeMillis, familyId, null, mTag
        , BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().getChatLocation()
        , BaseUserConfig.ins().getUserDressPendantUri(), faceIndex, textureInfo, role
        , familyNameplateGroupEntity, groupRoleEntity, userExtraEntity, isSystem);
    }

    /**
     * Same as the full sticker form with isSystem set to false.
     */
    public RoomChatStickerMessage generateStickerChatMessage(String familyId, int roomId, int faceIndex
            , TextureInfo textureInfo, long sendTimeMillis, BaseUserEntity senderEntity
            , int role, UserExtraEntity userExtraEntity, String mTag) {
        return generateStickerChatMessage(familyId, roomId, faceIndex, textureInfo, sendTimeMillis
                , senderEntity, role, userExtraEntity, mTag, false);
    }

    /**
     * Builds a system text message: the type is chosen by the caller instead of fixed at 2, the
     * sender is RoomChatMessageConfig.mFanciedSystemSender with the visitor chat role value, and
     * location, pendant, decoration and both family entities are null. It calls the 15-argument
     * reuseRoomChatTextMessage, which takes no isSystem argument.
     */
    public MemberChatMessage generateSystemGroupChatMessage(String familyId, int type, CharSequence content, List<AtUserEntity> atUserEntities, long sendTimeMillis, String mTag){
        return MessageFactory.instance().reuseRoomChatTextMessage(type, sendTimeMillis, familyId, null, mTag
                , RoomChatMessageConfig.mFanciedSystemSender, content, null, null, atUserEntities, RoomConfig.RoleEnum.VISITOR.chatMessageRoleValue, null, null, null, null);
    }

    /**
     * 生成IM房间聊天图片消息
     * @param roomId 家族Id（房间）
     * @param type 聊天房间类型
     * @param sendTimeMillis 时间
     * @param chatRoleType 成员角色
     * @param userExtraEntity 继承其他
     * @param thumbnail 缩略图url
     * @param url 图片url
     * @param width 图片宽
     * @param height 图片高
     * @param filePath 图片保存本地路径，有就传
     * @return 返回生成的Message消息
     */
    public MemberImageChatMessage generateChatImageMessage(String roomId, int type, long sendTimeMillis
            , int chatRoleType, UserExtraEntity userExtraEntity, String thumbnail, String url, int width, int height, String filePath){
        // Reads the config once and reuses it for sender, location, pendant and family entities;
        // the family entities are built from type, and the factory call passes fixed type 2 and a
        // fixed true flag ahead of thumbnail, url, width and height.
        BaseUserConfig chatUserConfig = BaseUserConfig.ins();
        FamilyNameplateGroupEntity chatFamilyEntity = chatUserConfig.buildChatFamilyEntity(type);
        GroupRoleEntity chatFamilyRoleEntity = chatUserConfig.buildChatFamilyRoleEntity(type);
        return MessageFactory.instance().reuseRoomChatImageMessage(2, sendTimeMillis, roomId, null, filePath
                , chatUserConfig.newUserEntity(), chatUserConfig.getChatLocation(), chatUserConfig.getUserDressPendantUri(), chatRoleType
                , chatFamilyEntity, chatFamilyRoleEntity, userExtraEntity, true, thumbnail, url, width, height);
    }

    /**
     * 生成FlashDuet Room 消息 Tag
     * @param roomId 房间号
     * @param seq 序列号
     * @param senderId 发送者Id
     */
    public String generateFlashDuetRoomMessageTag(String roomId, int seq, long senderId){
        // Joins the three values with hyphens: roomId "1001", seq 7 and senderId 42 give
        // "1001-7-42". A null roomId makes the StringBuilder constructor throw
        // NullPointerException.
        StringBuilder b = new StringBuilder(roomId).append("-").append(seq).append("-").append(senderId);
        return b.toString();
    }

    /**
     * 生成 Flash Duet Room 消息回执消息
     */
    public FlashDuetRoomReceiptMessage generateFlashDuetRoomReceiptMessage(String roomTag, String callId, long timeMillis){
        // Every Flash Duet generator below has this shape: the message-specific fields go into the
        // Builder constructor or setters, then the room tag, FlashDuet room type, a new sender
        // entity from BaseUserConfig and the given send time are set before build(). The receipt
        // itself carries only callId.
        FlashDuetRoomReceiptMessage.Builder b = new FlashDuetRoomReceiptMessage.Builder(callId);
        b.setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

    /**
     * 生成 Flash Duet Room 下一首歌曲消息
     * @param roomTag 房间 TAG
     * @param callId 对应通话 ID
     * @param songId 歌曲 ID
     * @param accompany 伴奏实体
     * @param seq 序列号
     * @param timeMillis 发送时间
     * @return 返回生成的消息
     */
    public FlashDuetRoomNextSongMessage generateFlashDuetRoomNextSongMessage(String roomTag, String callId, int songId, FlashDuetAccompanyEntity accompany, int seq, long timeMillis){
        // The next-song Builder takes callId, songId, the accompaniment entity and seq; the room
        // fields are then set as for the receipt.
        FlashDuetRoomNextSongMessage.Builder b = new FlashDuetRoomNextSongMessage.Builder(callId, songId, accompany, seq);
        b.setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

    /**
     * 生成 Flash Duet Room 资源准备完成消息
     * @param roomTag 房间 TAG
     * @param callId 对应通话 ID
     * @param songId 歌曲 ID
     * @param state 资源状态
     * @param timeMillis 发送时间
     * @return 返回生成的消息
     */
    public FlashDuetRoomResourcePreparedMessage generateFlashDuetRoomResourcePreparedMessage(String roomTag, String callId, int songId,
                                                                                             @FlashDuetRoomResourcePreparedMessage.State int state, long timeMillis){
        // The State annotation on the parameter marks which int values are meant; this method
        // makes no run-time check and passes state straight to the Builder.
        FlashDuetRoomResourcePreparedMessage.Builder b = new FlashDuetRoomResourcePreparedMessage.Builder(callId, songId, state);
        b.setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

    /**
     * 生成开唱的消息
     * @param roomTag 房间 TAG
     * @param callId 消息 ID
     * @param songId 歌曲 ID
     * @param startTimeMillis 录制准备时间
     * @param accompanyStartTime 伴奏起始时间（毫秒）
     * @param accompanyEndTime 伴奏结束时间（毫秒）
     * @param timeMillis 发送时间
     * @return 返回生成的消息
     */
    public FlashDuetRoomStartSingMessage generateFlashDuetRoomSingStartMessage(String roomTag, String callId, int songId,
                                                                               long startTimeMillis, int accompanyStartTime, int accompanyEndTime,
                                                                               long timeMillis){
        // startTimeMillis is a long given to the constructor, while the accompaniment start and
        // end times are int milliseconds set through setters before the shared room fields.
        FlashDuetRoomStartSingMessage.Builder b = new FlashDuetRoomStartSingMessage.Builder(callId, songId, startTimeMillis);
        b.setAccompanyStartTime(accompanyStartTime).setAccompanyEndTime(accompanyEndTime)
                .setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

    /**
     * 生成被邀请的消息
     * @param roomTag 房间 TAG
     * @param accompany 伴奏实体
     * @param callId 消息 ID
     * @param songId 歌曲 ID
     * @param timeMillis 发送时间
     * @return 返回生成的消息
     */
    public FlashDuetRoomInviteMessage generateFlashDuetRoomInviteMessage(String roomTag, FlashDuetAccompanyEntity accompany, String callId, int songId, long timeMillis){
        // Argument order differs from the next-song Builder: here the accompaniment entity comes
        // first, then callId and songId.
        FlashDuetRoomInviteMessage.Builder b = new FlashDuetRoomInviteMessage.Builder(accompany, callId, songId);
        b.setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

    /**
     * 生成邀请接收结果的消息
     * @return 返回生成的消息
     */
    public FlashDuetRoomInviteResultMessage generateFlashDuetRoomInviteResultMessage(String roomTag, FlashDuetAccompanyEntity accompany
            , String callId, int songId, int isAccept, long timeMillis){
        // isAccept is an int passed to the Builder unchanged; no boolean mapping is done here.
        FlashDuetRoomInviteResultMessage.Builder b = new FlashDuetRoomInviteResultMessage.Builder(accompany, callId, songId, isAccept);
        b.setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

    /**
     * 生成成员正在使用的开关消息
     * @param roomTag 房间 TAG
     * @param isOpenMic 是否开启麦克风
     * @param isOpenExploreLight 是否开起爆灯
     * @param timeMillis 时间
     * @return 返回生成的消息
     */
    public FlashDuetRoomUserSwitchsMessage generateFlashDuetRoomUserSwitchsMessage(String roomTag, int isOpenMic, int isOpenExploreLight, long timeMillis){
        // The mic flag goes to setMicEnable and isOpenExploreLight to setExplodeLight, both as
        // unchanged ints; this Builder takes no constructor arguments.
        FlashDuetRoomUserSwitchsMessage.Builder b = new FlashDuetRoomUserSwitchsMessage.Builder();
        b.setMicEnable(isOpenMic).setExplodeLight(isOpenExploreLight)
                .setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

    /**
     * 生成 Flash Duet 房间接歌的消息
     * @param roomTag 房间 TAG
     * @param accompanyId 伴奏 ID
     * @param timeMillis 时间
     * @return 返回生成的消息
     */
    public FlashDuetRoomSkipMessage generateFlashDuetRoomSkipMessage(String roomTag, int accompanyId, long timeMillis){
        // Carries only the accompaniment ID, plus the shared room tag, room type, sender and send
        // time.
        FlashDuetRoomSkipMessage.Builder b = new FlashDuetRoomSkipMessage.Builder(accompanyId);
        b.setRoomId(roomTag).setRoomType(RoomConfig.RoomTypeEnum.FlashDuet.type)
                .setSender(BaseUserConfig.ins().newUserEntity())
                .setSendTime(timeMillis);
        return b.build();
    }

}
