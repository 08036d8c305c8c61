/*
 * Classifies integer IM user ids: 0 is unknown, positive ids are ordinary users, and negative ids
 * are reserved system or special accounts listed in UserID. The predicates group the reserved ids
 * into AI roles; findAiCharacter maps an id to an AICharacter code that isQuestionAiCharacter and
 * isChattingAiCharacter then test. It also holds IntDef-checked codes for chat position mode and
 * conversation list type, plus Utils factories that build user and settings entities for these
 * accounts.
 */
package com.pelnoren.chunk.app.im;

import androidx.annotation.IntDef;

import com.pelnoren.chunk.app.im.IMConstant.UserID.AICharacter;
import com.pelnoren.chunk.model.chat.ChatUserSettingsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class IMConstant {

    /**
     * Only 0 is rejected, so negative system ids such as official count as valid.
     */
    public static boolean hasValidUserId(int userId) {
        return userId != UserID.unknown;
    }

    public static boolean hasNaturalUserId(int userId) {
        return userId > 0;
    }

    public static boolean hasSystemUserId(int userId) {
        return userId < 0;
    }

    /**
     * Covers aiChat plus the three chatting characters, which is the union of isQuestionAiUser and
     * isChattingAiUser.
     */
    public static boolean hasAIChatUserId(int userId) {
        return userId == UserID.aiChat
                || userId == UserID.xiaoPa
                || userId == UserID.xiaoTi
                || userId == UserID.aiCharacter_czx;
    }

    public static boolean isChattingAiUser(int userId) {
        return userId == UserID.xiaoPa
                || userId == UserID.xiaoTi
                || userId == UserID.aiCharacter_czx;
    }

    public static boolean isMessageContentEditableAIUser(int userId) {
        return userId == UserID.xiaoPa
                || userId == UserID.xiaoTi
                || userId == UserID.aiCharacter_czx;
    }

    public static boolean isQuestionAiUser(int userId) {
        return userId == UserID.aiChat;
    }

    /**
     * Has no case that yields CHARACTER_NONE.
     */
    @AICharacter
    public static int findAiCharacter(int userId) {
        int character;
        switch (userId) {
            case UserID.xiaoPa:
                character = AICharacter.CHARACTER_XIAO_PA;
                break;
            case UserID.xiaoTi:
                character = AICharacter.CHARACTER_XIAO_TI;
                break;
            case UserID.aiCharacter_czx:
                character = AICharacter.CHARACTER_CZX;
                break;
            // Every unmatched id, including unknown 0, ordinary positive users and official -1,
            // maps to CHARACTER_AI; so isQuestionAiCharacter(findAiCharacter(-1)) is true even
            // though isQuestionAiUser(-1) is false.
            default:
                character = AICharacter.CHARACTER_AI;
                break;
        }
        return character;
    }

    public static boolean isQuestionAiCharacter(@AICharacter int character) {
        return character == AICharacter.CHARACTER_AI;
    }

    public static boolean isChattingAiCharacter(@AICharacter int character) {
        return character == AICharacter.CHARACTER_XIAO_PA
                || character == AICharacter.CHARACTER_XIAO_TI
                || character == AICharacter.CHARACTER_CZX;
    }

    /**
     * Reserved account ids; all are 0 or negative, so they never collide with positive user ids.
     */
    public interface UserID {
        int unknown = 0;
        int official = -1;
        int yacht = -2;// 游艇
        int aiChat = -3;// AI聊天
        int groupChat = -4;// 群聊
        int xiaoPa = -5;// 小帕
        int vipChat = -6;// 会员聊天
        int xiaoTi = -7;// 小梯
        int aiCharacter_czx = -8;// AI人物聊天

        /**
         * Character codes are a separate numbering from UserID: for example, xiaoPa is user -5 but
         * character 2.
         */
        @IntDef({AICharacter.CHARACTER_NONE,
                AICharacter.CHARACTER_AI,
                AICharacter.CHARACTER_XIAO_PA,
                AICharacter.CHARACTER_XIAO_TI,
                AICharacter.CHARACTER_CZX})
        @interface AICharacter {
            /**
             * 无
             */
            int CHARACTER_NONE = 0;

            /**
             * AI
             */
            int CHARACTER_AI = 1;

            /**
             * 小帕
             */
            int CHARACTER_XIAO_PA = 2;

            /**
             * 小梯
             */
            int CHARACTER_XIAO_TI = 3;

            /**
             * AI人物
             */
            int CHARACTER_CZX = 4;
        }

        final class Utils {
            private Utils() {

            }

            public static BaseUserEntity generateUser(int userId, String nickName, String avatarUrl) {
                // Only id, nickname and avatar come from the caller; every remaining numeric field
                // is filled with 0.
                return new BaseUserEntity(userId, nickName, avatarUrl, 0, 0, 0L, 0, 0L, 0, 0, 0);
            }

            /**
             * Prefers the entity held by the chat extension's friend lookup and falls back to a
             * locally built one, so the result is never null.
             */
            public static ChatBaseUserEntity getOfficialEntity() {
                ChatBaseUserEntity entity = null;
                try {
                    entity = IMManagerParty.instance()
                            .getExtChat()
                            .getFriend(UserID.official);
                } catch (Exception ignored) {
                }
                // Fallback entity uses the fixed display name and avatar URL given here with the
                // official id.
                if (entity == null)
                    entity = new ChatBaseUserEntity(UserID.official, "\u5b98\u65b9\u5c0f\u52a9\u624b"
                            , "https://static.example/song/photo/20180117/private_chat_list_official@3x.png"
                            , 1, 0, 0L, null, 0, 0L, 0, 0, 0);

                return entity;
            }

            public static ChatUserSettingsEntity generateAIChatUserSettings() {
                // Creates a fresh settings object per call, with its disturb state set through
                // updateDisturb before it is returned.
                ChatUserSettingsEntity settings = new ChatUserSettingsEntity();
                settings.updateDisturb(4, 0L);
                return settings;
            }
        }
    }

    @IntDef({ChatPositionMode.NORMAL,
            ChatPositionMode.SEARCH})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface ChatPositionModeDef {
    }

    public interface ChatPositionMode {
        int NORMAL = 0x01; // 普通模式
        int SEARCH = 0x02; // 搜索模式
    }

    @IntDef({ConversationListType.NORMAL,
            ConversationListType.STRANGER})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface ConversationListTypeDef {
    }

    public interface ConversationListType {
        int NORMAL = 0x01;// 普通会话列表
        int STRANGER = 0x02;// 陌生人会话列表
    }

}
