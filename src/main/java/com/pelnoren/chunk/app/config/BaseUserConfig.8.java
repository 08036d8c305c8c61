package com.pelnoren.chunk.app.config;
import android.text.TextUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.StickyMutableLiveData;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.XMLSPUserExtend;
import com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity;
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupConfigEntity;
import com.pelnoren.chunk.controller.activity.couple.info.CPCoupleEntity;
import com.pelnoren.chunk.controller.activity.couple.info.CoupleUserEntity;
import com.pelnoren.chunk.controller.activity.family.FamilyConfig;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.family.update.FamilyUpdatedResult;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

public final class BaseUserConfig {

    /**
     * 根据当前登录用户在情侣中的位置确定对方，并保存情侣信息
     */
    public void checkNeedUpdateCoupleEntity(CPCoupleEntity coupleInfo) {
        if (coupleInfo != null) {
            CoupleUserEntity coupleUserEntity = coupleInfo.getCoupleUserEntity();
            if (coupleUserEntity != null) {
                BaseUserEntity left = coupleUserEntity.getLeft();
                BaseUserEntity right = coupleUserEntity.getRight();
                if (left != null && right != null) {
                    //如果 本人登陆 是左 代表的就是右
                    //如果 本人登陆 是右 代表的是左
                    BaseUserEntity partnerEntity = null;

                    // If neither side is the logged-in user, no partner is found and nothing is
                    // saved.
                    if (isLogin(left.getUserId())) {
                        partnerEntity = right;
                    } else if (isLogin(right.getUserId())) {
                        partnerEntity = left;
                    }

                    if (partnerEntity != null) {
                        // Both ids are saved in left/right order whichever side is the partner.
                        setCoupleUserInfo(new UserCoupleInfo(coupleInfo.getCoupleId(), coupleInfo.getDuration(),
                                partnerEntity, left.getUserId(), right.getUserId(),
                                coupleInfo.getCoupleNum(), coupleInfo.getTokenId()));
                    }
                }
            }
        }
    }

    /**
     * 语音聊天界面的三个点是否显示update状态
     */
    public void saveVoiceChatMoreDialogStatus(int status) {
        HelperUtils.getHelperInstance().setValue("save_voice_chat_more_dialog_status", status);
    }

    /**
     * 语音聊天界面的三个点是否显示update状态
     */
    public int getVoiceChatMoreDialogStatus() {
        // This returns 2 until a status has been saved.
        return HelperUtils.getHelperInstance().getIValue("save_voice_chat_more_dialog_status", 2);
    }

    /**
     * 保存黄金旋律样式
     */
    public void saveGoldenMelodyStyle(int styleTag) {
        HelperUtils.getHelperAppInstance().setValue("save_golden_melody_style_tag", styleTag);
    }

    /**
     * @return 黄金旋律样式
     */
    public int getSaveGoldenMelodyStyle() {
        // This returns -1 until a style has been saved.
        return HelperUtils.getHelperAppInstance().getIValue("save_golden_melody_style_tag", -1);
    }

    public int getCoupleUserId() {
        return HelperUtils.getHelperInstance().getIValue("couple_UserId", 0);
    }

    public UserCoupleInfo getCoupleUserInfo() {
        String jsonObjString = HelperUtils.getHelperInstance().getSValue("couple_info", null);
        // Both a missing value and an empty string yield null.
        if (!TextUtils.isEmpty(jsonObjString)) {
            return new UserCoupleInfo(JsonUtils.getJSONObject(jsonObjString));
        }
        return null;
    }

    /**
     * 设置新用户判定失效时间.
     */
    private void setNewUserExpiredAt(long expiredAtMillis) {
        HelperUtils.getHelperInstance().setValue("new_user_expired_at", expiredAtMillis);
    }

    /**
     * 是否已经指定了新用户失效判定的时间
     */
    public boolean hasNewUserExpiredValue() {
        // 0 is the unset default, so any positive stored time counts as defined.
        return HelperUtils.getHelperInstance().getLValue("new_user_expired_at", 0L) > 0;
    }

    public boolean isDefinedNewUserIn3020() {
        // This is true only while the stored expiry is later than the current server time. With
        // nothing stored, 0 makes it false.
        return HelperUtils.getHelperInstance().getLValue("new_user_expired_at", 0L) > TimeFormat.getServerTimeByLocal();
    }

    /**
     * 修改家族信息或角色信息。 得到更新方式事件通知的结果
     *
     * @param family 家族
     * @param role   家族身份
     * @return FamilyUpdatedResult
     */
    public FamilyUpdatedResult updateUserFamily(FamilyEntity family, GroupRoleEntity role) {
        //用户游离状态。
        if (family != null && role == null && getUserFamilyRole() == null) {
            // A family with no role, while no role is stored, is ignored. Nothing is written and
            // null is returned, so the stored family stays as it was.
            return null;
        }
        //修改的通知状态。
        FamilyUpdatedResult updatedResult = null;
        // Read the old family before setUserFamily overwrites it, because the result needs both
        // the previous and the new entity.
        FamilyEntity user = getUserFamily();
        //family的修改给一个  修改通知类型的 标记。。然后到条件
        boolean isUpdated = setUserFamily(family);
        // A null family with a role, or a family with a null role while a role is stored, leaves
        // the stored role unchanged. Only both-null clears it, and only both-set replaces it.
        if (family == null && role == null) {
            setUserFamilyRole(null);
        } else if (family != null && role != null) {
            setUserFamilyRole(role);
        }
        // The fallbacks differ on purpose (-1 for no old family, -2 for no new family), so a join,
        // a leave or a switch always counts as an identity change. When both are null, -1 still
        // differs from -2, so a result holding three nulls is returned.
        if ((user == null ? -1 : user.getFamilyId()) != (family == null ? -2 : family.getFamilyId())) {
            updatedResult = new FamilyUpdatedResult(user, family, null);
        } else if (isUpdated) {
            updatedResult = new FamilyUpdatedResult(null, null, family);
        }
        return updatedResult;
    }

    /**
     * true 表示家族禁言有更新，不是脱离家族的禁言
     */
    private boolean setUserFamily(FamilyEntity familyEntity) {
        boolean isUpdated = false;
        if (familyEntity == null) {
            HelperUtils.getHelperInstance().remove("tag_family_user_entity");
        } else {
            //不可用
            if (familyEntity.isMuteUnusable()) {
                FamilyEntity preUserFamily = getUserFamily();
                //家族ID没变，获取上一次家族的mute信息,
                if (preUserFamily != null && preUserFamily.getFamilyId() == familyEntity.getFamilyId()) {
                    boolean muteTemp = preUserFamily.isMuted();
                    familyEntity.setMute(muteTemp);
                    // This runs after the mute copy, so a difference in mute alone never marks the
                    // family as updated.
                    isUpdated = !preUserFamily.equals(familyEntity);
                }
            }
            HelperUtils.getHelperInstance().setValue("tag_family_user_entity", familyEntity.toLocalJsonString());
        }
        // This is posted on both paths, including null after removal, so observers also see the
        // user leaving a family.
        mFamilyLiveData.compereAndPostValue(familyEntity);
        return isUpdated;
    }

    public StickyMutableLiveData<FamilyEntity> getFamilyLiveData() {
        return mFamilyLiveData;
    }

    //只读的 user家族数据
    public FamilyEntity getUserFamily() {
        // The value comes from the live data, not from the stored JSON, so it reflects only what
        // has been posted to mFamilyLiveData.
        return mFamilyLiveData.getValue();
    }

    private void setUserFamilyRole(GroupRoleEntity familyEntity) {
        // The role is posted before it is persisted, the reverse of setUserFamily. Observers
        // therefore receive it before the stored copy changes.
        mFamilyRoleLiveData.compereAndPostValue(familyEntity);
        if (familyEntity != null) {
            HelperUtils.getHelperInstance().setValue("tag_family_user_entity_role", familyEntity.toJsonString());
        } else {
            HelperUtils.getHelperInstance().remove("tag_family_user_entity_role");
        }
    }

    public void setUserWall(GoldenMedalPanelEntity wallEntity) {
        // Null is ignored, so a stored wall is never cleared through this setter.
        if (wallEntity != null) {
            HelperUtils.getHelperInstance().setValue("tag_user_entity_wall", wallEntity.toJsonString());
        }
    }

    public GoldenMedalPanelEntity getUserWall() {
        String wallJson = HelperUtils.getHelperInstance().getSValue("tag_user_entity_wall", null);
        // A stored value that fails to parse yields null, the same as nothing stored.
        if (wallJson != null) {
            try {
                return new GoldenMedalPanelEntity(new JSONObject(wallJson));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public StickyMutableLiveData<GroupRoleEntity> getUserFamilyRoleLiveData() {
        return mFamilyRoleLiveData;
    }

    //只读的 user身份数据
    public GroupRoleEntity getUserFamilyRole() {
        return mFamilyRoleLiveData.getValue();
    }

    public boolean hasFamilyAdministrators() {
        GroupRoleEntity familyRole = getUserFamilyRole();
        if (familyRole == null)
            return false;
        FamilyConfig.MemberRole role = FamilyConfig.MemberRole.look(familyRole.getRole());
        return (FamilyConfig.MemberRole.Owner == role || FamilyConfig.MemberRole.Deputy == role);
    }

    public void setUserFamilyConfig(ChatGroupConfigEntity groupConfigEntity) {
        // Null is ignored, so neither the cache nor the stored text can be cleared through this
        // setter.
        if (groupConfigEntity != null) {
            chatFamilyConfig = groupConfigEntity;
            HelperUtils.getHelperAppInstance().setFamilyConfigTextJSON(groupConfigEntity.toJson());
        }
    }

    public ChatGroupConfigEntity getUserFamilyConfig() {
        // The parsed config is cached after the first successful read. A parse failure leaves it
        // null, so the next call tries the stored text again.
        if (chatFamilyConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getFamilyConfigTextJSON();
            try {
                JSONObject obj = new JSONObject(confText);
                chatFamilyConfig = new ChatGroupConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return chatFamilyConfig;
    }

    public void setAiXiaoPaConfig(AIChatConfigEntity chatConfigEntity) {
        if (chatConfigEntity != null) {
            aiXiaoPaConfig = chatConfigEntity;
            // -5 is the same id special-cased in the AI intro-message key below. Each config lives
            // under its own numeric id.
            HelperUtils.getHelperAppInstance().setAICharacterConfigJson(-5, chatConfigEntity.toJson());
        }
    }

    public AIChatConfigEntity getAiXiaoPaConfig() {
        if (aiXiaoPaConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getAICharacterConfigJson(-5);
            try {
                JSONObject obj = new JSONObject(confText);
                aiXiaoPaConfig = new AIChatConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return aiXiaoPaConfig;
    }

    public void setAiXiaoTiConfig(AIChatConfigEntity chatConfigEntity) {
        if (chatConfigEntity != null) {
            aiXiaoTiConfig = chatConfigEntity;
            HelperUtils.getHelperAppInstance().setAICharacterConfigJson(-7, chatConfigEntity.toJson());
        }
    }

    public AIChatConfigEntity getAiXiaoTiConfig() {
        if (aiXiaoTiConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getAICharacterConfigJson(-7);
            try {
                JSONObject obj = new JSONObject(confText);
                aiXiaoTiConfig = new AIChatConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return aiXiaoTiConfig;
    }

    public void setAiCzxConfig(AIChatConfigEntity chatConfigEntity) {
        if (chatConfigEntity != null) {
            aiCzxConfig = chatConfigEntity;
            HelperUtils.getHelperAppInstance().setAICharacterConfigJson(-8, chatConfigEntity.toJson());
        }
    }

    public AIChatConfigEntity getAiCzxConfig() {
        if (aiCzxConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getAICharacterConfigJson(-8);
            try {
                JSONObject obj = new JSONObject(confText);
                aiCzxConfig = new AIChatConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return aiCzxConfig;
    }

    public void setDrawGuessBgm(String url) {
        HelperUtils.getHelperAppInstance().setValue("config_draw_guess_bgm", url);
    }

    public String getDrawGuessBgm() {
        return HelperUtils.getHelperAppInstance().getSValue("config_draw_guess_bgm", null);
    }

    public void setDrawGuessBgmSwitch(Boolean open) {
        HelperUtils.getHelperAppInstance().setValue("config_draw_guess_bgm_switch", open);
    }

    public boolean getDrawGuessBgmSwitch() {
        // The switch counts as on until it has been set.
        return HelperUtils.getHelperAppInstance().getBValue("config_draw_guess_bgm_switch", true);
    }

    public void setUserGroupConfig(ChatGroupConfigEntity groupConfigEntity) {
        if (groupConfigEntity != null) {
            chatGroupConfig = groupConfigEntity;
            HelperUtils.getHelperAppInstance().setGroupConfigTextJSON(groupConfigEntity.toJson());
        }
    }

    public ChatGroupConfigEntity getUserGroupConfig() {
        if (chatGroupConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getGroupConfigTextJSON();
            try {
                JSONObject obj = new JSONObject(confText);
                chatGroupConfig = new ChatGroupConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return chatGroupConfig;
    }

    public FamilyNameplateGroupEntity buildChatFamilyEntity(int type) {
        FamilyEntity familyEntity = mFamilyLiveData.getValue();
        if (familyEntity == null) {
            // The cache is dropped once the family is gone, so a later family never reuses a stale
            // nameplate.
            familyNameplateGroupEntity = null;
            return null;
        }
        if (familyNameplateGroupEntity == null) {
            // The cached nameplate is rebuilt only when id, level, nameplate id or text differ.
            // Otherwise the same instance is returned.
            familyNameplateGroupEntity = new FamilyNameplateGroupEntity(familyEntity.getFamilyId(), familyEntity.getLevel(), familyEntity.getNameplateID(), familyEntity.getNameplateText());
        } else {
            if (familyNameplateGroupEntity.getFamilyId() != familyEntity.getFamilyId() ||
                    familyNameplateGroupEntity.getLevel() != familyEntity.getLevel() ||
                    familyNameplateGroupEntity.getNameplateId() != familyEntity.getNameplateID() ||
                    !familyNameplateGroupEntity.getNameplateName().equals(familyEntity.getNameplateText())) {
                familyNameplateGroupEntity = new FamilyNameplateGroupEntity(familyEntity.getFamilyId(), familyEntity.getLevel(), familyEntity.getNameplateID(), familyEntity.getNameplateText());
            }
        }
        return familyNameplateGroupEntity;
    }

    public GroupRoleEntity buildChatFamilyRoleEntity(int type) {
        FamilyEntity familyEntity = getUserFamily();
        if (familyEntity == null) {
            // A role is returned only while a family is held, even if a role is still stored.
            return null;
        }
        return getUserFamilyRole();
    }

    public UserExtraEntity.Builder buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum roomType) {

        UserExtraEntity.Builder extraEntityBuilder = new UserExtraEntity.Builder();

        RoomConfig.RoomTypeEnum currentRoomType = RoomConfig.RoomTypeEnum.VoiceChat;

        /**
         * 聊天房
         */
        GoldenMedalPanelEntity chatGoldenMedalPanelEntity = getUserWall();
        if (chatGoldenMedalPanelEntity != null) {
            ArrayList<SimpleMedalWallEntity> list = chatGoldenMedalPanelEntity.getChatArea();
            if (list != null && list.size() != 0) {
                // Only the first chat-area medal is put on the message.
                extraEntityBuilder.setWall(list.get(0));
            }
        }
        return extraEntityBuilder;
    }

    public boolean shouldNewUserDoRegistrationReport() {
        String key = "new_user_registration_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }

    public boolean shouldNewUserDoNextDayReport() {
        boolean hasReport = false;
        XMLSPUserExtend helper = HelperUtils.getHelperInstance();
        String key = "new_user_next_day_report";
        int expect = 1;
        int fail = 0;
        // The flag is written only when the login and now fall on consecutive GMT+8 days. Calls
        // made on any other day return false and leave it unset, so they can be retried.
        if (helper.getIValue(key, fail) == fail) {
            long nowTime = TimeFormat.getServerTimeMillisByLocal();
            long loginTime = getLoginTime();
            if (TimeFormat.isNextDayInGMT8(loginTime, nowTime)) {
                HelperUtils.getHelperInstance().setValue("new_user_next_day_report", expect);
                hasReport = true;
            }
        }

        return hasReport;
    }

    public boolean shouldNewUserDoNormalRoomReport() {
        String key = "new_user_normal_room_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }

    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoNormalRoomReport() {
        String key = "old_user_normal_room_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }
    public boolean shouldNewUserDoGrabRoomReport(){
        String key = "new_user_grab_room_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }
    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoGrabRoomReport(){
        String key = "old_user_grab_room_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }
    public boolean shouldNewUserDoVoiceChatRoomReport(){
        String key = "new_user_voicechat_room_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }
    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoVoiceChatRoomReport(){
        String key = "old_user_voicechat_room_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }
    /**
     * 分支报数据，这个行为只能做一次。
     */
    public boolean shouldNewUserDoRecordMoodReport(){
        String key = "new_user_record_mood_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }
    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoPublishMoodReport(){
        String key = "old_user_publish_mood_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }

    //只执行一次
    public boolean shouldUserBuildAIChatConversation() {
        String key = String.format(Locale.ENGLISH, "has_build_ai_chat_conversation_%1$s", getUserId());
        int expect = 1;
        int fail = 0;
        return checkAppInstanceIntValueNotSetAndUpdate(key, expect, fail);
    }

    private boolean checkAppInstanceIntValueNotSetAndUpdate(String key, int expectValue, int failValue) {
        // Check-and-set on the app-level store. The first call reads 0, writes 1 and returns true;
        // every later call reads 1 and returns false. The user id in the key keeps this per user.
        final boolean hasRegistrationReport = HelperUtils.getHelperAppInstance().getIValue(key, failValue) == expectValue;
        if (!hasRegistrationReport) {
            HelperUtils.getHelperAppInstance().setValue(key, expectValue);
        }
        return !hasRegistrationReport;
    }

    //只执行一次
    public boolean shouldUserBuildAI2ChatConversation() {
        String key = String.format(Locale.ENGLISH, "has_build_ai_2_chat_conversation_%1$s", getUserId());
        int expect = 1;
        int fail = 0;
        return checkApp2InstanceIntValueNotSetAndUpdate(key, expect, fail);
    }

    public boolean shouldUserBuildAI3ChatConversation() {
        String key = String.format(Locale.ENGLISH, "has_build_ai_3_chat_conversation_%1$s", getUserId());
        int expect = 1;
        int fail = 0;
        return checkApp2InstanceIntValueNotSetAndUpdate(key, expect, fail);
    }

    private boolean checkApp2InstanceIntValueNotSetAndUpdate(String key, int expectValue, int failValue) {
        final boolean hasRegistrationReport = HelperUtils.getHelperAppInstance().getIValue(key, failValue) == expectValue;
        if (!hasRegistrationReport) {
            HelperUtils.getHelperAppInstance().setValue(key, expectValue);
        }
        return !hasRegistrationReport;
    }

    private boolean checkIntValueNotSetAndUpdate(String key, int expectValue, int failValue) {
        // The same one-shot check on the user-level store. It returns true once per key, then
        // false until the key is cleared.
        final boolean hasRegistrationReport = HelperUtils.getHelperInstance().getIValue(key, failValue) == expectValue;
        if (!hasRegistrationReport) {
            HelperUtils.getHelperInstance().setValue(key, expectValue);
        }
        return !hasRegistrationReport;
    }

    private boolean isAnotherDayBetweenPreTimeInGMT8(String key) {
        boolean isAnotherDay = false;//过去的那天还是同一天
        // The -1 default means no time has been saved, so the first call always reports and stores
        // the current server time. Later calls report again only once the GMT+8 day changes.
        long preSaveTime = HelperUtils.getHelperInstance().getLValue(key, -1);
        long saveTime = TimeFormat.getServerTimeMillisByLocal();
        if (preSaveTime < 0 || !TimeFormat.isSameDayInGMT8(preSaveTime, saveTime)) {
            HelperUtils.getHelperInstance().setValue(key, saveTime);
            isAnotherDay = true;
        }
        return isAnotherDay;
    }

    private boolean isShowRegression;
    private boolean isShowAppRatingDialog;

    public void setShowRegression(boolean isShowRegression) {
        this.isShowRegression = isShowRegression;
    }

    public boolean isShowRegression() {
        return isShowRegression;
    }

    public boolean isShowAppRatingDialog() {
        return isShowAppRatingDialog;
    }

    public void setShowAppRatingDialog(boolean showAppRatingDialog) {
        isShowAppRatingDialog = showAppRatingDialog;
    }

    /**
     * It is volatile so a flag written on one thread is seen by reads on another.
     */
    private volatile boolean singerDuelMatching;

    public boolean isSingerDuelMatching() {
        return singerDuelMatching;
    }

    public void setSingerDuelMatching(boolean singerDuelMatching) {
        this.singerDuelMatching = singerDuelMatching;
    }

    /**
     * 创建群聊的vip最小等级
     */
    public void saveCreateGroupMinVipLevel(int minVipLevel) {
        HelperUtils.getHelperAppInstance().setValue("create_group_min_vip_level", minVipLevel);
    }

    /**
     * 创建群聊的vip最小等级
     */
    public int getCreateGroupMinVipLevel() {
        // This defaults to 4 until a level has been saved. The other minimum VIP levels default to
        // 0.
        return HelperUtils.getHelperAppInstance().getIValue("create_group_min_vip_level", 4);
    }
    /**
     * 语聊房发图的vip最小等级
     */
    public void saveRoomSendImageMinVipLevel(int minVipLevel) {
        HelperUtils.getHelperAppInstance().setValue("room_send_image_min_vip_level", minVipLevel);
    }

    /**
     * 语聊房发图的vip最小等级
     */
    public int getRoomSendImageMinVipLevel() {
        return HelperUtils.getHelperAppInstance().getIValue("room_send_image_min_vip_level", 0);
    }

    /**
     * 动态置顶人的vip等级
     */
    public void saveFeedTopMinVipLevel(int minVipLevel) {
        HelperUtils.getHelperAppInstance().setValue("feed_top_min_vip_level", minVipLevel);
    }

    /**
     * 动态置顶人的vip等级
     */
    public int getFeedTopMinVipLevel() {
        return HelperUtils.getHelperAppInstance().getIValue("feed_top_min_vip_level", 0);
    }

    /**
     * 标记已经发送过AI自我介绍消息
     */
    public void setHasSendAISelfIntroductionMessage(int giftId) {
        String key = String.format(Locale.ENGLISH, "has_send_ai%1$s_intro_msg", giftId);
        // -5 and -7 map to fixed keys instead of the formatted one. The getter below must keep the
        // same mapping, or the flag is lost.
        if (giftId == -5) {
            key = "ai2_tips";
        } else if (giftId == -7) {
            key = "ai3_tips";
        }
        HelperUtils.getHelperInstance().setValue(key, true);
    }

    /**
     * 是否已经发送过AI自我介绍消息
     */
    public boolean hasSendAISelfIntroductionMessage(int giftId) {
        String key = String.format(Locale.ENGLISH, "has_send_ai%1$s_intro_msg", giftId);
        if (giftId == -5) {
            key = "ai2_tips";
        } else if (giftId == -7) {
            key = "ai3_tips";
        }
        return HelperUtils.getHelperInstance().getBValue(key, false);
    }

    public int getGameBoxTextSizeId() {
        return HelperUtils.getHelperAppInstance().getIValue("game_box_text_size_id", 0);
    }

    public void setGameBoxTextSizeId(int id) {
        HelperUtils.getHelperAppInstance().setValue("game_box_text_size_id", id);
    }

    public String getSingerDuelRankWebUrl() {
        // This returns an empty string, not null, when nothing is stored.
        return HelperUtils.getHelperInstance().getSValue("singer_duel_rank_web_url", "");
    }

    public void setSingerDuelRankWebUrl(String url) {
        HelperUtils.getHelperInstance().setValue("singer_duel_rank_web_url", url);
    }

    public interface Sex {
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {
        }

        int MALE = 1;
        int FEMALE = 2;
        /**
         * 0 is the value for an unknown sex, alongside 1 and 2.
         */
        int UNKNOWN = 0;
    }

    private ChatGroupConfigEntity chatFamilyConfig;
    private AIChatConfigEntity aiXiaoPaConfig;
    private AIChatConfigEntity aiXiaoTiConfig;
    private AIChatConfigEntity aiCzxConfig;
    private ChatGroupConfigEntity chatGroupConfig;
    private FamilyNameplateGroupEntity familyNameplateGroupEntity;
    private final StickyMutableLiveData<FamilyEntity> mFamilyLiveData;
    private final StickyMutableLiveData<GroupRoleEntity> mFamilyRoleLiveData;
}
