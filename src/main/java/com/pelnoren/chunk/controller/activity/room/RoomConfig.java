/*
 * A central table of room constants, enums and small helpers. Each enum maps a server string or
 * int to a constant that carries Android resource ids or a target Activity class, and its static
 * look method falls back to a default when nothing matches; a few of them return null instead.
 * Interface fields are implicitly public, static and final, so callers read them directly as
 * RoomConfig.X. The nested NoneStaticUtils class combines these constants with Android resources
 * to build system and notice senders, per-locale strings, a default ping config and singer profile
 * bubbles. The only mutable state is Params.MAX_DISPLAY_MEMBER_COUNT, which holds its starting
 * value of 10 until calculateMaxDisplayMemberCount overwrites it.
 */
package com.pelnoren.chunk.controller.activity.room;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.SingerAvatarFollowStatusDataPair;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.chunk.model.user.level.LevelConfigInfo;
import com.pelnoren.chunk.model.user.level.LevelConfigManager;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Because this is an interface, every field below is a constant reachable without an instance, and
 * every nested type is implicitly static and public.
 */
public interface RoomConfig {
    /**
     * These are the only two strings the RoomPlayModelDef annotation accepts, and they equal the
     * value strings of RoomPlayMode.Sing and RoomPlayMode.Duet.
     */
    interface RoomPlayModel {
        String SING_MODEL = "sing";
        String DUET_MODEL = "duet";
    }

    @SuppressWarnings("WeakerAccess")
    @StringDef({RoomPlayModel.SING_MODEL, RoomPlayModel.DUET_MODEL})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RoomPlayModelDef {
    }

    /**
     * Maps a server room type string to the Activity class that shows it. Normal and Unknown both
     * open RoomActivity2, so an unrecognised type still resolves to a launchable class.
     */
    enum RoomTypeEnum {
        Normal("normal", RoomActivity2.class),
        Grab("grab", GoldenMelodyRoomActivity.class),
        // 语音聊天房
        VoiceChat("chatRoom", VoiceChatRoomActivity.class),
        // 娃娃机房
        ClawDoll("clawDoll", ClawDollActivity.class),
        // 猜歌初级教学
        NoviceTeaching("noviceTeaching", GuessSongNoviceTeachingActivity.class),

        // 聚光灯大厅
        FlashCarousel("flashduetLobby", FlashCarouselActivity.class),
        // 聚光灯房间
        FlashDuet("flashduetRoom", FlashDuetRoomActivity.class),
        // 歌手对决大厅
        SingerDuelHome("singerDuelHome", SingerDuelHomeActivity.class),
        // 鲨语大厅
        SharkBiteHome("SharkBiteHome", SharkBiteHomeActivity.class),
        //未知
        Unknown("unknown", RoomActivity2.class),

        ;
        /**
         * Server type string, matched without regard to case, so SharkBiteHome's mixed-case value
         * also matches "sharkbitehome".
         */
        public final String type;
        /**
         * Raw Class of the Activity used for this room type; callers get no compile-time check
         * that it is an Activity.
         */
        public final Class actClass;

        RoomTypeEnum(String type, Class actClass) {
            this.type = type;
            this.actClass = actClass;
        }

        /**
         * Compares against this constant's type without regard to case; a null argument gives
         * false, because String.equalsIgnoreCase returns false for null.
         */
        public boolean compare(String type) {
            return this.type.equalsIgnoreCase(type);
        }

        /**
         * Scans values() in declaration order and returns the first case-insensitive match. Null
         * or empty input skips the scan and gives Unknown, as does any unmatched string:
         * "CHATROOM" gives VoiceChat, while "party" gives Unknown.
         */
        public static RoomTypeEnum look(String type) {
            RoomTypeEnum roomTypeEnum = Unknown;
            if (type != null && type.length() > 0) {
                for (RoomTypeEnum item : RoomTypeEnum.values()) {
                    if (type.equalsIgnoreCase(item.type)) {
                        roomTypeEnum = item;
                        break;
                    }
                }
            }
            return roomTypeEnum;
        }

        /**
         * Normal 房间返回新的类型名 room，其余返回 type
         */
        public String getNewType() {
            // Only Normal is renamed. Every other constant, Unknown included, returns its type
            // unchanged, so Unknown.getNewType() is "unknown".
            if (this == Normal) {
                return "room";
            }
            return this.type;
        }
    }

    /**
     * Match kinds for the grab room; each name field holds the same text as the constant's own
     * Enum.name().
     */
    enum GrabMatch {
        matchRandom("matchRandom"),
        matchQuick("matchQuick"),
        matchPk("matchPk"),
        ;

        public final String name;

        GrabMatch(String name) {
            this.name = name;
        }
    }

    /**
     * Background lookup with a single entry, so look returns Default whatever the id.
     */
    enum RoomBackground {
        Default(3, R.drawable.home_page_bg3),
        ;
        public final int id;
        public final int drawableRes;

        RoomBackground(int id, int drawableRes) {
            this.id = id;
            this.drawableRes = drawableRes;
        }

        /**
         * Id 3 matches Default directly; any other id, such as 0, misses and falls back to the
         * same Default.
         */
        public static RoomBackground look(int id) {
            RoomBackground roomEnum = Default;
            for (RoomBackground item : RoomBackground.values()) {
                if (item.id == id) {
                    roomEnum = item;
                    break;
                }
            }
            return roomEnum;
        }
    }

    /**
     * Duet modes, change reasons and singer positions, kept as plain ints; the IntDef annotations
     * that follow restrict parameters to these values for lint.
     */
    interface Duet {
        // 普通模式
        int DUET_MODE_NORMAL = 0;
        // 对唱模式
        int DUET_MODE_HALF = 1;
        // 是否是合唱对唱模式解析
        static int parseFromServerValue(String halfStatus) {
            // Only the exact, case-sensitive string "half" gives DUET_MODE_HALF; null, "Half" or
            // any other value gives DUET_MODE_NORMAL.
            return "half".equals(halfStatus) ? DUET_MODE_HALF : DUET_MODE_NORMAL;
        }

        /**
         * Reverses parseFromServerValue: DUET_MODE_HALF becomes "half" and every other int,
         * including out-of-range ones such as 5, becomes "normal". A round trip through both
         * methods therefore always lands on one of the two modes.
         */
        static String serverValue(int mode) {
            switch (mode) {
                case DUET_MODE_HALF:
                    return "half";
                case DUET_MODE_NORMAL:
                default:
                    return "normal";
            }
        }
        // 所唱版本改变（副麦）
        int DUET_MODE_CHANGED_REASON_DEPUTY = 0;
        // 所唱版本改变（VIP充值）
        int DUET_MODE_CHANGED_REASON_VIP_RECHARGED = 1;

        //未上麦
        int DUET_SINGER_NONE = 0;
        // 主麦
        int DUET_SINGER_ANCHOR = 1;
        // 副麦
        int DUET_SINGER_DEPUTY = 2;
    }

    /**
     * Lint-only: a value annotated with it should be DUET_MODE_CHANGED_REASON_DEPUTY (0) or
     * DUET_MODE_CHANGED_REASON_VIP_RECHARGED (1).
     */
    @IntDef({Duet.DUET_MODE_CHANGED_REASON_DEPUTY, Duet.DUET_MODE_CHANGED_REASON_VIP_RECHARGED})
    @interface DuetModeChangeReason {
    }

    // 合唱对唱模式
    @IntDef({Duet.DUET_MODE_NORMAL, Duet.DUET_MODE_HALF})
    @interface DuetMode {
    }

    // 合唱对唱身份
    @IntDef({Duet.DUET_SINGER_NONE, Duet.DUET_SINGER_ANCHOR, Duet.DUET_SINGER_DEPUTY})
    @interface DuetSinger {
    }

    /**
     * How the mic queue of a song room runs: GENERAL keeps the queue, FREE lets everyone manage it.
     */
    enum RoomModeEnum {
        GENERAL,
        FREE
    }

    /**
     * Member roles. value is the server role string; grabRoomShareMode is "pk" for OWNER and
     * MANAGER and "match" for the other two; chatMessageRoleValue is the int that
     * lookForChatMessageValue maps back from.
     */
    enum RoleEnum {
        OWNER("owner", "pk", 1),//"房主"
        MANAGER("admin", "pk", 2),//"管理员"
        VISITOR("member", "match", 0),//"游客"
        UNKNOWN("", "match", 0);//未知角色
        public final String value;
        public final String grabRoomShareMode;
        public final int chatMessageRoleValue;

        RoleEnum(String value, String grabShareMode, int chatMessageRoleValue) {
            this.value = value;
            this.grabRoomShareMode = grabShareMode;
            this.chatMessageRoleValue = chatMessageRoleValue;
        }

        /**
         * Uses exact, case-sensitive comparisons in a fixed order. Null or empty input returns
         * UNKNOWN before any comparison, and "Owner" also gives UNKNOWN because the case differs.
         */
        public static RoleEnum look(String value) {
            if (TextUtils.isEmpty(value)) {
                return UNKNOWN;
            }
            if (TextUtils.equals(value, OWNER.value)) {
                return OWNER;
            }
            if (TextUtils.equals(value, MANAGER.value)) {
                return MANAGER;
            }
            if (TextUtils.equals(value, VISITOR.value)) {
                return VISITOR;
            }
            return UNKNOWN;
        }

        /**
         * Scans values() in declaration order and stops at the first match. VISITOR and UNKNOWN
         * both carry 0 and VISITOR is declared first, so 0 maps to VISITOR. 1 gives OWNER, 2 gives
         * MANAGER, and any other int, such as 7, gives UNKNOWN.
         */
        public static RoleEnum lookForChatMessageValue(int role) {
            RoleEnum target = UNKNOWN;
            for (RoleEnum item : values()) {
                if (item.chatMessageRoleValue == role) {
                    target = item;
                    break;
                }
            }
            return target;
        }

        /**
         * True for OWNER and MANAGER only; VISITOR, UNKNOWN and null all give false.
         */
        public static boolean hasManagePermission(RoleEnum roleEnum) {
            return roleEnum == RoleEnum.OWNER || roleEnum == RoleEnum.MANAGER;
        }
    }

    /**
     * Sing modes. value is the API string; the three string resources are the full name, the short
     * name and the description; iconResId is the mode icon. UNKNOWN uses one string for all three
     * texts and reuses REFRAIN's icon.
     */
    enum SingModeEnum {
        NORMAL("modeNormal", R.string.str_normalsong, R.string.str_normalsong_short, R.string.str_normalsong_tip, R.drawable.home_room_left_sing_full),
        HALF("modeHalf", R.string.str_halfsong, R.string.str_halfsong_short, R.string.str_halfsong_tip, R.drawable.home_room_left_sing_sechalf),
        REFRAIN("modeRefrain", R.string.str_refrainsong, R.string.str_refrainsong_short, R.string.str_refrainsong_tip, R.drawable.home_room_left_sing_part),
        UNKNOWN("unknown", R.string.room_mode_unknown, R.string.room_mode_unknown, R.string.room_mode_unknown, R.drawable.home_room_left_sing_part),
        ;
        public final String value;//api返回值
        public final int contentResId;//描述名称
        public final int shortContentResId;
        public final int descResId;
        public final int iconResId;

        SingModeEnum(String value, int contentResId, int shortContentResId, int descResId, int iconResId) {
            this.value = value;
            this.contentResId = contentResId;
            this.shortContentResId = shortContentResId;
            this.descResId = descResId;
            this.iconResId = iconResId;
        }

        /**
         * Case-sensitive checks against the three known values. Null or any other string,
         * including "unknown" itself, falls through to UNKNOWN, so the result is never null.
         */
        public static SingModeEnum look(String value) {
            if (TextUtils.equals(value, NORMAL.value)) {
                return NORMAL;
            }
            if (TextUtils.equals(value, HALF.value)) {
                return HALF;
            }
            if (TextUtils.equals(value, REFRAIN.value)) {
                return REFRAIN;
            }
            return UNKNOWN;
        }
    }

    enum VoiceSeatStatusEnum {
        Active("active"),
        Inactive("inactive"),
        Ungained("ungained"),
        Unknown(""),
        ;

        public final String code;

        VoiceSeatStatusEnum(String code) {
            this.code = code;
        }

        /**
         * The chained ternaries compare with TextUtils.equals, which is case-sensitive; null, ""
         * and any unmatched code all end at Unknown.
         */
        public static VoiceSeatStatusEnum look(String code) {
            return TextUtils.equals(code, Active.code) ? Active :
                    TextUtils.equals(code, Inactive.code) ? Inactive :
                            TextUtils.equals(code, Ungained.code) ? Ungained : Unknown;
        }
    }

    /**
     * Mic-ban setting that carries the same server value in string and int form, so callers can
     * look it up from either.
     */
    enum BanMicModeEnum {
        MEMBER("1", 1, R.string.room_ban_mic_member),
        NONE("0", 0, R.string.room_ban_mic_none),
        ;

        public final String value;//api返回值
        public final int valueInt;//api返回值
        public final int contentResId;//描述名称

        BanMicModeEnum(String value, int valueInt, int contentResId) {
            this.value = value;
            this.valueInt = valueInt;
            this.contentResId = contentResId;
        }

        /**
         * String lookup: "0" gives NONE and "1" gives MEMBER. Anything else, null included,
         * returns null, so callers must handle a null result.
         */
        public static BanMicModeEnum look(String value) {
            return TextUtils.equals(NONE.value, value) ? NONE : (TextUtils.equals(MEMBER.value, value) ? MEMBER : null);
        }

        /**
         * Unlike the String overload, the int lookup never returns null: 0 gives NONE, 1 gives
         * MEMBER, and any other int, such as 2 or -1, also gives NONE.
         */
        public static BanMicModeEnum look(int valueInt) {
            return valueInt == NONE.valueInt ? NONE : (MEMBER.valueInt == valueInt ? MEMBER : NONE);
        }
    }

    /**
     * Headset kinds with one icon each. None's server value is the empty string, so "" matches
     * None directly.
     */
    enum HeadsetStatus {
        None("", R.drawable.public_room_icn_noheadphone_30),
        Wireless("bluetooth", R.drawable.public_room_icn_bluetooth_30),
        Wired("ordinary", R.drawable.public_room_icn_headphone_30);

        public final String serverValue;
        public final int iconDrawable;

        HeadsetStatus(String serverValue, int iconDrawable) {
            this.serverValue = serverValue;
            this.iconDrawable = iconDrawable;
        }

        /**
         * Exact, case-sensitive scan; null, "" and any unmatched value all resolve to None, so the
         * result is never null.
         */
        public static HeadsetStatus look(String serverValue) {
            HeadsetStatus headsetStatus = null;
            if (serverValue != null) {
                for (HeadsetStatus item : values()) {
                    if (serverValue.equals(item.serverValue)) {
                        headsetStatus = item;
                        break;
                    }
                }
            }
            if (headsetStatus == null) {
                headsetStatus = None;
            }
            return headsetStatus;
        }
    }

    /**
     * Client OS with an icon. hasIcon says whether iconDrawable holds a drawable id: Unknown
     * carries 0 and false, the other two true.
     */
    enum CliOs {
        Unknown("", 0, false),
        Android("Android", R.drawable.public_room_icn_android_30, true),
        iOS("iOS", R.drawable.public_room_icn_ios_30, true);

        public final String serverValue;
        public final int iconDrawable;
        public final boolean hasIcon;

        CliOs(String serverValue, int iconDrawable, boolean hasIcon) {
            this.serverValue = serverValue;
            this.iconDrawable = iconDrawable;
            this.hasIcon = hasIcon;
        }

        /**
         * Follows the same pattern as HeadsetStatus.look: case-sensitive match, with null or
         * unmatched input resolving to Unknown rather than null.
         */
        public static CliOs look(String serverValue) {
            CliOs cliOs = null;
            if (serverValue != null) {
                for (CliOs item : values()) {
                    if (serverValue.equals(item.serverValue)) {
                        cliOs = item;
                        break;
                    }
                }
            }
            if (cliOs == null) {
                cliOs = Unknown;
            }
            return cliOs;
        }
    }

    /**
     * Room play modes. value is the string look matches on, branchValue is a second string per
     * mode, and the resource ids give the name, the change-confirmation hint, the hint used when a
     * duet room disables singing, and the settings-page icon. ERROR reuses Sing's texts and icon.
     */
    enum RoomPlayMode {
        ERROR("error", "error", R.string.room_play_mode_sing, R.string.room_play_mode_change_sing_confirm_desc, R.string.room_play_mode_change_sing_confirm_desc_duet_room_disable_sing, R.drawable.public_room_left_icn_solo),
        Sing("sing", "solo_song_room", R.string.room_play_mode_sing, R.string.room_play_mode_change_sing_confirm_desc, R.string.room_play_mode_change_sing_confirm_desc_duet_room_disable_sing, R.drawable.public_room_left_icn_solo),
        Duet("duet", "duet_song_room", R.string.room_play_mode_duet, R.string.room_play_mode_change_duet_confirm_desc, R.string.room_play_mode_change_duet_confirm_desc_duet_room_disable_sing, R.drawable.public_room_left_icn_duet_54)
        ;

        public final String value;
        public final String branchValue;
        @StringRes
        public final int nameStringRes;
        @StringRes
        public final int hintStringRes;
        @StringRes
        public final int duetRoomDisableSingHintStringRes;
        @DrawableRes
        public final int settingsPageIconRes;

        RoomPlayMode(String value, String branchValue, @StringRes int nameStringRes, @StringRes int hintStringRes, @StringRes int duetRoomDisableSingHintStringRes, @DrawableRes int settingsPageIconRes) {
            this.value = value;
            this.branchValue = branchValue;
            this.nameStringRes = nameStringRes;
            this.hintStringRes = hintStringRes;
            this.duetRoomDisableSingHintStringRes = duetRoomDisableSingHintStringRes;
            this.settingsPageIconRes = settingsPageIconRes;
        }

        /**
         * Exact, case-sensitive match over all three constants. Null or unmatched input resolves
         * to ERROR, as does the literal "error", so the result is never null.
         */
        public static RoomPlayMode look(String value) {
            RoomPlayMode target = null;
            if (value != null) {
                for (RoomPlayMode item : values()) {
                    if (item.value.equals(value)) {
                        target = item;
                        break;
                    }
                }
            }
            if (target == null) {
                target = ERROR;
            }
            return target;
        }

        /**
         * Returns only the selectable modes, leaving out ERROR. A new array is built on each call,
         * so a caller that changes it affects no one else.
         */
        public static RoomPlayMode[] availableValues() {
            return new RoomPlayMode[]{Sing, Duet};
        }
    }

    /**
     * Sources that can open a room float window, keyed by a type name that getTypeName exposes.
     */
    enum RoomFloatWindowSourceEnum {
        Pack("pack"),
        DressShop("dressShop"),
        GoldShop("goldShop"),
        Suspension("suspension"),
        PackNovice("packNovice"),
        BackUser("regression"),
        ;
        private final String typeName;

        RoomFloatWindowSourceEnum(String type) {
            this.typeName = type;
        }

        /**
         * Case-insensitive scan; "REGRESSION" gives BackUser. Null, empty and unmatched input all
         * return null, so callers must check the result.
         */
        public static RoomFloatWindowSourceEnum parseEnum(String type) {
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            for (RoomFloatWindowSourceEnum item : RoomFloatWindowSourceEnum.values()) {
                if (item != null && item.typeName.equalsIgnoreCase(type)) {
                    return item;
                }
            }
            return null;
        }

        public String getTypeName() {
            return typeName;
        }

    }

    /**
     * Who may cut songs. For their names, ORDINARY and ADMIN reuse the BanMicModeEnum name strings
     * for NONE and MEMBER.
     */
    enum RoomCutSongMode {
        ORDINARY("ordinary", R.string.room_ban_mic_none, R.string.room_setting_cut_song_ordinary_hint, R.string.room_setting_cut_song_ordinary_message),
        ADMIN("admin", R.string.room_ban_mic_member, R.string.room_setting_cut_song_admin_hint, R.string.room_setting_cut_song_admin_message);

        public final String serverTypeValue;//api返回值
        public final int nameResId;
        public final int descResId;
        public final int message;

        RoomCutSongMode(String serverTypeValue, int nameResId, int descResId, int message) {
            this.serverTypeValue = serverTypeValue;
            this.nameResId = nameResId;
            this.descResId = descResId;
            this.message = message;
        }

        /**
         * Starts from ORDINARY: null or an unmatched value keeps it, and only an exact,
         * case-sensitive "admin" selects ADMIN.
         */
        public static RoomCutSongMode look(String value) {
            RoomCutSongMode target = ORDINARY;
            for (RoomCutSongMode item : values()) {
                if (TextUtils.equals(item.serverTypeValue, value)) {
                    target = item;
                    break;
                }
            }
            return target;
        }
    }

    //    0 top置顶 1 no disturb 不再打扰
    enum DesignV100BottomMode {
        /**
         * Each constant passes the same string resource as both name and message.
         */
        Top(0, R.string.private_chat_top_conversation, R.string.private_chat_top_conversation),
        Disturb(1, R.string.notification_sub_party_option_no_disturb, R.string.notification_sub_party_option_no_disturb);


        public final int serverTypeValue;
        public final int nameResId;
        public final int message;

        DesignV100BottomMode(int serverTypeValue, int nameResId, int message) {
            this.serverTypeValue = serverTypeValue;
            this.nameResId = nameResId;
            this.message = message;
        }

        /**
         * Only 1 gives Disturb; 0 and any other int, such as 5, keep the starting default Top.
         */
        public static DesignV100BottomMode look(int value) {
            DesignV100BottomMode target = Top;
            for (DesignV100BottomMode item : values()) {
                if (item.serverTypeValue == value) {
                    target = item;
                    break;
                }
            }
            return target;
        }
    }

    enum RoomTreasureBoxReceiveMode {
        NO_LIMIT(0, R.string.room_treasure_box_receive_no_limit, R.string.room_treasure_box_receive_no_limit_hint),
        SAFETY_VERIFY(1, R.string.room_treasure_box_receive_safety_verify, R.string.room_treasure_box_receive_safety_hint);


        public final int serverTypeValue;
        public final int nameResId;
        public final int descResId;

        RoomTreasureBoxReceiveMode(int serverTypeValue, int nameResId, int descResId) {
            this.serverTypeValue = serverTypeValue;
            this.nameResId = nameResId;
            this.descResId = descResId;
        }

        /**
         * Unmatched ints, such as 2, fall back to NO_LIMIT, so the result is never null.
         */
        public static RoomTreasureBoxReceiveMode look(int value) {
            RoomTreasureBoxReceiveMode target = NO_LIMIT;
            for (RoomTreasureBoxReceiveMode item : values()) {
                if (item.serverTypeValue == value) {
                    target = item;
                    break;
                }
            }
            return target;
        }
    }

    /**
     * Sing count limits are declared in the order None, TEN, ONE but carry server values 0, 10 and
     * 1, so ordinal() does not follow the numeric value.
     */
    enum RoomSingCountMode {
        None(0, R.string.room_restrict_mode_name_none, R.string.room_setting_sing_count_none_message),
        TEN(10, R.string.room_setting_sing_count_ten_desc, R.string.room_setting_sing_count_ten_message),
        ONE(1, R.string.room_setting_sing_count_one, R.string.room_setting_sing_count_one_message);

        public final int serverTypeValue;//api返回值
        public final int nameResId;
        public final int message;

        RoomSingCountMode(int serverTypeValue, int nameResId, int message) {
            this.serverTypeValue = serverTypeValue;
            this.nameResId = nameResId;
            this.message = message;
        }

        /**
         * Matches on serverTypeValue, not ordinal: 10 gives TEN, 1 gives ONE, and 0 or any other
         * value, such as 5, gives None.
         */
        public static RoomSingCountMode look(int value) {
            RoomSingCountMode target = None;
            for (RoomSingCountMode item : values()) {
                if (item.serverTypeValue == value) {
                    target = item;
                    break;
                }
            }
            return target;
        }
    }

    /**
     * Restriction modes; hasSubpage is true for Singers and Songs and false for None.
     */
    enum RoomRestrictMode {
        None(0, R.string.room_restrict_mode_name_none, R.string.room_restrict_mode_desc_none, false),
        Singers(1, R.string.room_restrict_mode_name_singers, R.string.room_restrict_mode_desc_singers, true),
        Songs(2, R.string.room_restrict_mode_name_songs, R.string.room_restrict_mode_desc_songs, true);


        public final int serverTypeValue;//api返回值
        public final int nameResId;
        public final int descResId;
        public final boolean hasSubpage;

        RoomRestrictMode(int serverTypeValue, int nameResId, int descResId, final boolean hasSubpage) {
            this.serverTypeValue = serverTypeValue;
            this.nameResId = nameResId;
            this.descResId = descResId;
            this.hasSubpage = hasSubpage;
        }

        /**
         * 1 gives Singers and 2 gives Songs; 0 or any unmatched int, such as 3, gives None.
         */
        public static RoomRestrictMode look(int value) {
            RoomRestrictMode target = None;
            for (RoomRestrictMode item : values()) {
                if (item.serverTypeValue == value) {
                    target = item;
                    break;
                }
            }
            return target;
        }
    }

    /**
     * An annotation type used only to hold String constants for room-entry sources; its fields are
     * implicitly public static final and it declares no annotation elements.
     */
    @interface EnterRoomSource {
        /**
         * 首页 - 房间列表（热门 | 人气）
         */
        String NORMAL_ROOM_HOME = "roomHome";
        /**
         * 首页 - 房间列表 - 更多 - 友聊推荐 || 语音聊天 - 首页：友聊推荐列表
         */
        String FRIEND_HOME = "friendHome";
        /**
         * 首页 - 房间列表 - 更多 - 我的房间 || 语音聊天 - 首页：我的房间
         */
        String MY_HOME = "myHome";
        /**
         * 首页 - 房间列表 - 更多 - 最近听歌 | 语音聊天 - 首页：最近开聊
         */
        String LAST_HOME = "lastHome";
        String ADMIN_HOME = "adminHome";
        /**
         * 首页 - 好聊室列表 - 收藏 | 语音聊天 - 首页：收藏列表
         */
        String COLLECT_HOME = "collectHome";
        String CHAT_ROOM_HOME = "chatRoomHome";

        /**
         * 搜索
         */
        String SEARCH = "search";
        /**
         * 用户信息面板
         */
        String USER_PANEL = "userPanel";
        /**
         * 首页 - 房间列表 - 更多 - 在线用户 | 语音聊天 - 首页：在线用户列表
         */
        String ON_LINE_USER_LIST = "onlineUserList";
        /**
         * 首页 - 房间列表 - 更多 - 通用的房间跳转
         */
        String RECOMMENDATION_ROOM = "recommendationRoom";
        /**
         * 首页 - 房间列表 - 更多 - 好聊室推荐里的房间跳转
         */
        String SERVER_WIDE_ROOM = "serverWideRoom";
        /**
         * 语音聊天 - 系统推荐列表
         */
        String VOICE_CHAT_CHAT = "chatRecommend";
        /**
         * 语音聊天 - 快速加入
         */
        String VOICE_CHAT_QUICK_JOIN = "quickJoin";
        /**
         * 语音聊天 - 歌曲猜
         */
        String VOICE_CHAT_GUESS_SONG = "songquizRecommend";
        /**
         * 语音聊天 - 心动速猜
         */
        String VOICE_CHAT_GUESS = "guessRecommend";
        /**
         * 语音聊天 - 我要开聊入口
         */
        String VOICE_CHAT_WANT_PLAY = "chatroomWant";
        /**
         * 好友 - 我的房间
         */
        String FRIEND_ROOM = "friendRoom";
        /**
         * 好友 - 收藏的房间
         */
        String COLLECT_ROOM = "collectRoom";
        /**
         * 好友 - 管理的房间
         */
        String ADMIN_ROOM = "adminRoom";
        String LAST_ROOM = "lastRoom";
        //语音聊天
        /**
         * 语音聊天 - 邀请列表中发起的房间的进入
         */
        String VOICE_CHAT_INVITE_CREATE = "inviteCreate";
        /**
         * 语音聊天 - 邀请列表中加入的房间的进入
         */
        String VOICE_CHAT_INVITE_JOIN = "inviteJoin";

        //其他
        /**
         * 创建房间页面
         */
        String CREATE_ROOM_ACTIVITY = "from_create_room_activity";

        String JOIN_ROOM_FRIEND = "joinRoomFriend";
        /**
         * 房间会话进入房间
         */
        String FRIEND_ROOM_CHAT = "friendRoomChat";
        /**
         * Room-chat counterparts of the list sources above, each distinguished by a "Chat" suffix
         * on the value.
         */
        String COLLECT_ROOM_CHAT = "collectRoomChat";
        String ADMIN_ROOM_CHAT = "adminRoomChat";
        String LAST_ROOM_CHAT = "lastRoomChat";
        String RECOMMEND_ROOM_CHAT = "recommendRoomChat";
        String SERVER_WIDE_ROOM_CHAT = "serverWideRoomChat";

        String RECOMMEND_ROOM = "recommendRoom";
        /**
         * 私密聊天邀请的进入房间
         */
        String PRIVATE_CHAT_INVITE = "privateChatInvite";
        String PRIVATE_CHAT_VOILE_INVITE = "partyInvite";
        /**
         * 从私聊(歌手对决)邀请进房间
         */
        String PRIVATE_CHAT_SINGER_DUEL_INVITE = "private_chat_singer_duel_invite";

        String SOURCE_SONGQUIZ_HOME = "sognquizHome";
        String SOURCE_SONGQUIZ_DESCRIPTION = "sognquizDescription";
        String ROOM_WANT_PLAY = "roomWant";
        /**
         * 派对推荐
         * */
        String PARTY_SONG_HOME = "songHome";
        /**
         * 你画我猜推荐
         * */
        String GUESS_DRAW_RECOMMEND = "drawguessRecommend";
        /**
         * 家族 - 详情
         */
        String FAMILY_DETAIL = "familyInformation";
        /**
         * 家族 - 广场
         */
        String FAMILY_PLAZA = "familySquare";
        /**
         * 家族 - 群聊
         */
        String FAMILY_GROUP_CHAT = "familyGroupChat";
        /**
         * 家族 - 活动详情
         */
        String FAMILY_ACTIVITY_DETAIL = "familyActivity";
    }

    /**
     * 房间邀请对象类型
     */
    interface RoomInviteType {
        /**
         * 座位邀请
         */
        int VOICE_SEAT_TYPE = 0;
        /**
         * 合唱邀请
         */
        int DUET_TYPE = 1;
    }

    /**
     * Int kinds of common room messages; CommonMessageTypeDef below limits annotated values to
     * these four for lint.
     */
    interface CommonMessageType {
        /**
         * 系统通知
         */
        int TYPE_SYSTEM_NOTICE = 0;
        /**
         * 房间公告
         */
        int TYPE_ROOM_NOTICE = 1;
        /**
         * 房间公告（禁用）
         */
        int TYPE_ROOM_NOTICE_DISABLE = 2;
        /**
         * 礼物公告
         */
        int TYPE_VOICE_ROOM_GIFT_NOTICE = 3;

    }

    @IntDef({CommonMessageType.TYPE_SYSTEM_NOTICE, CommonMessageType.TYPE_ROOM_NOTICE,
            CommonMessageType.TYPE_ROOM_NOTICE_DISABLE, CommonMessageType.TYPE_VOICE_ROOM_GIFT_NOTICE})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface CommonMessageTypeDef {

    }

    /**
     * 礼物消息展示等级 0: 不展示（默认） 1: 自己爆了礼物 2: 本房间里，有人爆了礼物 3: 全区房间里，有人爆了礼物
     */
    interface GiftRewardLevel {
        int UNKNOWN = 0;
        //自己爆了礼物
        int SELF = 1;
        //本房间里，有人爆了礼物
        int CURRENT_ROOM = 2;
        //全区房间里，有人爆了礼物
        int ALL_ROOM = 3;
    }

    /**
     * Gift target modes: serverValue is the API string ("all", "a", "b") and giftTrackColorRes is
     * a color resource for each mode.
     */
    enum RoomSendGiftMode {
        SEND_ALL_MIC("all", R.color.color_ff583c),//全麦（红）
        SEND_LEAD_MIC("a", R.color.color_ff3f8d),//主麦（玫）
        SEND_DEPUTY_MIC("b", R.color.color_26a8ff);//副麦（蓝）
        public final String serverValue;
        public final int giftTrackColorRes;

        RoomSendGiftMode(String serverValue, int giftTrackColorRes) {
            this.serverValue = serverValue;
            this.giftTrackColorRes = giftTrackColorRes;
        }

        /**
         * Exact, case-sensitive match; null or unmatched input returns null, so callers must
         * handle the missing case.
         */
        public static RoomSendGiftMode look(String sendGiftMode) {
            RoomSendGiftMode target = null;
            if (sendGiftMode != null) {
                for (RoomSendGiftMode item : values()) {
                    if (item.serverValue.equals(sendGiftMode)) {
                        target = item;
                        break;
                    }
                }
            }
            return target;
        }
    }

    /**
     * Treasure box visuals: three metals, each in three states. A metal's three entries share one
     * type string, so type alone can't pick an entry, and look chooses among them with the hot and
     * playCanOpen flags.
     */
    enum TreasureBoxImageEnum {
        GoldCold("gold", R.drawable.room_closed_gold_box, R.drawable.home_page_small_gold_box, R.drawable.room_gold_box_appear, R.color.yc_20b, R.drawable.shape_stroke_50b_solid_80b_90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_gold, 50, 50, false, 2500),
        GoldHotClosed("gold", R.drawable.room_closed_gold_box, R.drawable.home_page_small_gold_box, R.drawable.room_gold_box_appear, R.color.color_ff583c, R.drawable.shape_stroke_white90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_gold, 50, 50, true, 2500),
        GoldHotOpened("gold", R.drawable.room_open_gold_box, R.drawable.home_page_small_gold_box, R.drawable.room_gold_box_appear, R.color.white, R.drawable.shape_stroke_50b_solid_80b_90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_gold, 50, 50, false, 2500),
        SilverCold("silver", R.drawable.room_closed_silver_box, R.drawable.home_page_small_silver_box, R.drawable.room_silver_box_appear, R.color.yc_20b, R.drawable.shape_stroke_50b_solid_80b_90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_silver, 50, 50, false, 2000),
        SilverHotClosed("silver", R.drawable.room_closed_silver_box, R.drawable.home_page_small_silver_box, R.drawable.room_silver_box_appear, R.color.color_ff583c, R.drawable.shape_stroke_white90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_silver, 50, 50, true, 2000),
        SilverHotOpened("silver", R.drawable.room_open_silver_box, R.drawable.home_page_small_silver_box, R.drawable.room_silver_box_appear, R.color.white, R.drawable.shape_stroke_50b_solid_80b_90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_silver, 50, 50, false, 2000),
        BronzeCold("bronze", R.drawable.room_closed_copper_box, R.drawable.home_page_small_copper_box, R.drawable.room_copper_box_appear, R.color.yc_20b, R.drawable.shape_stroke_50b_solid_80b_90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_bronze, 50, 50, false, 1500),
        BronzeHotClosed("bronze", R.drawable.room_closed_copper_box, R.drawable.home_page_small_copper_box, R.drawable.room_copper_box_appear, R.color.color_ff583c, R.drawable.shape_stroke_white90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_bronze, 50, 50, true, 1500),
        BronzeHotOpened("bronze", R.drawable.room_open_copper_box, R.drawable.home_page_small_copper_box, R.drawable.room_copper_box_appear, R.color.white, R.drawable.shape_stroke_50b_solid_80b_90_radius_8dp, R.string.room_burst_treasure_box_anim_hint_bronze, 50, 50, false, 1500),
        ;

        public final String type;
        @DrawableRes
        public final int roomImageRes;
        @DrawableRes
        public final int listImageRes;
        @ColorRes
        public final int timeCountDownColorRes;
        @DrawableRes
        public final int timeCountDownBgRes;
        /**
         * Every entry uses 50 by 50 dp.
         */
        public final int widthDp;
        public final int heightDp;
        @DrawableRes
        public final int animImageRes;
        @StringRes
        public final int animHintStringRes;
        /**
         * True only for the three HotClosed entries.
         */
        public final boolean playCanOpenAnimation;
        /**
         * 2500 ms for gold, 2000 for silver and 1500 for bronze, the same across each metal's
         * three states.
         */
        public final long bombBatterWaitingTimeMillis;

        /**
         * The fourth argument is animImageRes, not the countdown color, and the assignments below
         * run in a different order from this parameter list, so match entries to parameters by
         * position here.
         */
        TreasureBoxImageEnum(String type, @DrawableRes int roomImageRes, @DrawableRes int listImageRes,
                             @DrawableRes int animImageRes, @ColorRes int timeCountDownColorRes,
                             @DrawableRes int timeCountDownBgRes, @StringRes int animHintStringRes,
                             int widthDp, int heightDp, boolean playCanOpenAnimation, long bombBatterWaitingTimeMillis) {
            this.type = type;
            this.roomImageRes = roomImageRes;
            this.listImageRes = listImageRes;
            this.timeCountDownColorRes = timeCountDownColorRes;
            this.timeCountDownBgRes = timeCountDownBgRes;
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.animImageRes = animImageRes;
            this.animHintStringRes = animHintStringRes;
            this.playCanOpenAnimation = playCanOpenAnimation;
            this.bombBatterWaitingTimeMillis = bombBatterWaitingTimeMillis;
        }

        /**
         * Picks one of nine entries in two steps. hot chooses between Cold and Hot; only when hot
         * is true does playCanOpen choose Opened over Closed. The metal comes from a
         * case-insensitive match on type, so ("Silver", true, false) gives SilverHotClosed. A null
         * or unknown type returns null, because equalsIgnoreCase(null) is false.
         */
        public static TreasureBoxImageEnum look(String type, boolean hot, boolean playCanOpen) {
            TreasureBoxImageEnum target = null;
            if (!hot) {
                if (GoldCold.type.equalsIgnoreCase(type)) {
                    target = GoldCold;
                } else if (SilverCold.type.equalsIgnoreCase(type)) {
                    target = SilverCold;
                } else if (BronzeCold.type.equalsIgnoreCase(type)) {
                    target = BronzeCold;
                }
            } else {
                if (playCanOpen) {
                    if (GoldHotOpened.type.equalsIgnoreCase(type)) {
                        target = GoldHotOpened;
                    } else if (SilverHotOpened.type.equalsIgnoreCase(type)) {
                        target = SilverHotOpened;
                    } else if (BronzeHotOpened.type.equalsIgnoreCase(type)) {
                        target = BronzeHotOpened;
                    }
                } else {
                    if (GoldHotClosed.type.equalsIgnoreCase(type)) {
                        target = GoldHotClosed;
                    } else if (SilverHotClosed.type.equalsIgnoreCase(type)) {
                        target = SilverHotClosed;
                    } else if (BronzeHotClosed.type.equalsIgnoreCase(type)) {
                        target = BronzeHotClosed;
                    }
                }
            }
            return target;
        }

        /**
         * Returns only Cold entries, the same result as look(type, false, anything); a null or
         * unknown type gives null.
         */
        public static TreasureBoxImageEnum look(String type) {
            TreasureBoxImageEnum boxEnum = null;
            if (GoldCold.type.equalsIgnoreCase(type)) {
                boxEnum = GoldCold;
            } else if (SilverCold.type.equalsIgnoreCase(type)) {
                boxEnum = SilverCold;
            } else if (BronzeCold.type.equalsIgnoreCase(type)) {
                boxEnum = BronzeCold;
            }
            return boxEnum;
        }
    }

    /**
     * String resource for each metal's display name.
     */
    enum TreasureBoxTextEnum {
        Gold("gold", R.string.treasure_box_gold),
        Silver("silver", R.string.treasure_box_silver),
        Bronze("bronze", R.string.treasure_box_bronze);

        public final String type;
        @StringRes
        public final int nameRes;

        TreasureBoxTextEnum(String type, int nameRes) {
            this.type = type;
            this.nameRes = nameRes;
        }

        /**
         * Case-insensitive lookup that returns null for a null or unmatched type.
         */
        public static TreasureBoxTextEnum look(String type) {
            for (TreasureBoxTextEnum item : TreasureBoxTextEnum.values()) {
                if (item.type.equalsIgnoreCase(type)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Ping thresholds. PING_COLOR_STR holds the same two numbers, 100 and 300, as text, and
     * buildDefaultPingConfig passes both forms, so changing one without the other makes them
     * disagree.
     */
    long PING_COLOR_RANGE_1 = 100;
    long PING_COLOR_RANGE_2 = 300;
    String PING_COLOR_STR = "100,300";
    boolean PING_DEFAULT_ENABLE = true;
    int PING_DEFAULT_INTERVAL = 2000;
    int PING_DEFAULT_POOR_NUMBER = 300;
    int PING_DEFAULT_POOR_COUNT = 10;

    /**
     * Has no fields of its own, so any instance behaves the same. The state its methods touch
     * lives elsewhere: the static Params field, the LangManager and LevelConfigManager singletons,
     * and the interface constants.
     */
    class NoneStaticUtils {
        public void calculateMaxDisplayMemberCount() {
            // Subtracts 170 dp from the device width and divides by 36 dp per member. The 1f turns
            // this into float division before the int cast truncates it. For example, a 1080 px
            // screen where the conversions return 510 and 108 gives (1080 - 510) / 108 = 5.27,
            // which becomes 5.
            Params.MAX_DISPLAY_MEMBER_COUNT = (int) ((DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(170)) * 1f / DipPxConversion.dip2px(36));
            // A width at or below about 206 dp makes the quotient zero or negative, and this clamp
            // keeps the count at least 1.
            if (Params.MAX_DISPLAY_MEMBER_COUNT <= 0) {
                Params.MAX_DISPLAY_MEMBER_COUNT = 1;
            }
        }

        public long lookAutoSendGiftDefaultInterval() {
            // Returns the last entry, which is the largest in the shown order: 500 ms.
            return AUTO_SEND_GIFT_DEFAULT_INTERVAL[AUTO_SEND_GIFT_DEFAULT_INTERVAL.length - 1];
        }

        /**
         * Steps one place toward the start of AUTO_SEND_GIFT_DEFAULT_INTERVAL: 300 gives 200 and
         * 200 gives 100. The first entry, 100, has no predecessor, and a value not in the array,
         * such as 250, never matches; both return -1.
         */
        public long lookAutoSendGiftDownedInterval(long autoSendGiftInterval) {
            long target = -1;
            for (int i = 0, len = AUTO_SEND_GIFT_DEFAULT_INTERVAL.length; i < len; i++) {
                if (AUTO_SEND_GIFT_DEFAULT_INTERVAL[i] == autoSendGiftInterval && i > 0) {
                    target = AUTO_SEND_GIFT_DEFAULT_INTERVAL[i - 1];
                    break;
                }
            }
            return target;
        }

        /**
         * Mirrors the downward step toward the end: 300 gives 500, while 500, as the last entry,
         * and any unlisted value return -1. The array's order alone defines which way is up or
         * down.
         */
        public long lookAutoSendGiftUppedInterval(long autoSendGiftInterval) {
            long target = -1;
            for (int i = 0, len = AUTO_SEND_GIFT_DEFAULT_INTERVAL.length; i < len; i++) {
                if (AUTO_SEND_GIFT_DEFAULT_INTERVAL[i] == autoSendGiftInterval && i < len - 1) {
                    target = AUTO_SEND_GIFT_DEFAULT_INTERVAL[i + 1];
                    break;
                }
            }
            return target;
        }

        public BaseUserEntity buildRoomSystemSender(Context context, RoomTypeEnum roomTypeEnum) {
            return new BaseUserEntity(RoomChatMessageConfig.SenderType.getFanciedUserId(1),
                    context.getResources().getString(R.string.system),
                    "drawable://" + (roomTypeEnum == RoomTypeEnum.Normal ? R.drawable.karaokeroom_informs : R.drawable.room_system_message_img),
                    0, 0, 0L, 0, 0L, 0, 0, 0);
        }

        /**
         * Built like buildRoomSystemSender, but with getFanciedUserId(3) and an avatar string
         * produced by ImageDownloader.Scheme.DRAWABLE.wrap around the drawable id.
         */
        public BaseUserEntity buildRoomNoticeSender(Context context, RoomTypeEnum roomTypeEnum) {
            return new BaseUserEntity(RoomChatMessageConfig.SenderType.getFanciedUserId(3),
                    context.getResources().getString(R.string.room_notice),
                    ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(roomTypeEnum == RoomTypeEnum.Normal ? R.drawable.groupchat_notice : R.drawable.snatch_sing_room_right_room_notice)),
                    0, 0, 0L, 0, 0L, 0, 0, 0);
        }

        /**
         * Uses the Normal room type's notice icon.
         */
        public BaseUserEntity buildRoomNoticeSender(Context context) {
            return buildRoomNoticeSender(context, RoomTypeEnum.Normal);
        }

        /**
         * Loads the same string resource under four fixed locales: simplified Chinese, traditional
         * Chinese, zh-HK and English. Each comes through its own configuration context, so the
         * result doesn't depend on the device's current language.
         */
        public MultiLanguageString getMultiLanguageString(Context context, @StringRes int stringResId) {
            Resources cnResources = getResourcesByLocale(context, Locale.SIMPLIFIED_CHINESE);
            Resources twResources = getResourcesByLocale(context, Locale.TRADITIONAL_CHINESE);
            Resources hkResources = getResourcesByLocale(context, new Locale("zh", "HK"));
            Resources enResources = getResourcesByLocale(context, Locale.ENGLISH);
            return new MultiLanguageString(
                    cnResources.getString(stringResId),
                    twResources.getString(stringResId),
                    hkResources.getString(stringResId),
                    enResources.getString(stringResId)
            );
        }

        /**
         * Formatting variant. Each argument that is a MultiLanguageString is replaced, per
         * language, by its matching text, so each locale's result embeds that argument in the same
         * language. For example, params ("Ann", m) format the cn text with ("Ann", m.cn) and the
         * en text with ("Ann", m.en).
         */
        public MultiLanguageString getMultiLanguageString(Context context, @StringRes int stringResId, Object... params) {
            // All four start as the caller's own array; plain arguments pass through unchanged,
            // and the shared array is never written unless it has been copied first.
            Object[] cnParams = params, twParams = params, hkParams = params, enParams = params;
            boolean copied = false;
            for (int i = 0, len = params.length; i < len; i++) {
                if (!(params[i] instanceof MultiLanguageString)) {
                    continue;
                }
                // The copies are made once, at the first MultiLanguageString found, so a call
                // without such arguments allocates nothing extra and never modifies the caller's
                // array.
                if (!copied) {
                    cnParams = Arrays.copyOf(params, params.length);
                    twParams = Arrays.copyOf(params, params.length);
                    hkParams = Arrays.copyOf(params, params.length);
                    enParams = Arrays.copyOf(params, params.length);
                    copied = true;
                }
                MultiLanguageString param = (MultiLanguageString) params[i];
                cnParams[i] = param.cn;
                twParams[i] = param.tw;
                hkParams[i] = param.hk;
                enParams[i] = param.en;
            }
            Resources cnResources = getResourcesByLocale(context, Locale.SIMPLIFIED_CHINESE);
            Resources twResources = getResourcesByLocale(context, Locale.TRADITIONAL_CHINESE);
            Resources hkResources = getResourcesByLocale(context, new Locale("zh", "HK"));
            Resources enResources = getResourcesByLocale(context, Locale.ENGLISH);
            return new MultiLanguageString(
                    cnResources.getString(stringResId, cnParams),
                    twResources.getString(stringResId, twParams),
                    hkResources.getString(stringResId, hkParams),
                    enResources.getString(stringResId, enParams)
            );
        }

        /**
         * The current Configuration is copied so the app's own configuration stays unchanged; the
         * locale is set on the copy, and createConfigurationContext returns a context whose
         * resources resolve against it. Each call builds a new context.
         */
        public Resources getResourcesByLocale(Context context, Locale locale) { // 语言
            Configuration config = new Configuration(context.getResources().getConfiguration()); // 获取当前的语言环境配置
            config.locale = locale;
            Context localeContext = context.createConfigurationContext(config); // 自定义语言环境
            return localeContext.getResources(); // 从自定义语言环境的 context 中获取 resources
        }

        /**
         * Built from the PING_ constants: enabled as 1, poor count 10, poor number 300, the
         * "100,300" string with its numeric pair, and interval 2000. The trailing -1, -1, -1 and
         * null go to the entity as given.
         */
        public PingConfigEntity buildDefaultPingConfig() {
            return new PingConfigEntity(PING_DEFAULT_ENABLE ? 1 : 0, PING_DEFAULT_POOR_COUNT,
                    PING_DEFAULT_POOR_NUMBER, PING_COLOR_STR, new long[]{PING_COLOR_RANGE_1, PING_COLOR_RANGE_2},
                    PING_DEFAULT_INTERVAL, -1, -1, -1, null);
        }

        /**
         * Builds up to three profile bubbles, filled in the priority order of steps 1 to 6 and
         * stopping once three are placed; unfilled slots stay null. Step 6 always runs while a
         * slot is free, so items[0] is never null. Example: 2 shared interests, tags [a, b], no
         * location and a zodiac sign give interests (id 1), a (id 2) and the zodiac (id 3), and
         * level and charm are skipped.
         */
        public SingerAvatarFollowStatusDataPair[] generateSingerAvatarFollowStatusDataPairs(Resources resources, SingerExtraInfoEntity singerExtraInfoEntity) {
            SingerAvatarFollowStatusDataPair[] items = new SingerAvatarFollowStatusDataPair[3];
            // 下标 id 先自增，之后 id 即为该项的序号
            int id = 0;
            // 1、相同爱好数量
            int sameInterestsCount = singerExtraInfoEntity.getSameInterestsCount();
            // A positive shared-interest count gives a bubble with heart, arrow and background
            // drawables. Otherwise one random text is tried, and if findValidText leaves it empty,
            // this step adds nothing.
            if (sameInterestsCount > 0) {
                items[id++] = new SingerAvatarFollowStatusDataPair(1,
                        resources.getString(R.string.golden_melody_room_same_interests_hint, sameInterestsCount),
                        ResourcesCompat.getDrawable(resources, R.drawable.room_bubble_common_interest_heart, null),
                        ResourcesCompat.getDrawable(resources, R.drawable.room_bubble_common_interest_arrow_right, null),
                        ResourcesCompat.getDrawable(resources, R.drawable.shape_solid_ff583c_stroke_none_radius_11_5dp, null));
            } else {
                MultiLanguageString[] randomInterestTexts = singerExtraInfoEntity.getRandomInterestTexts();
                if (randomInterestTexts != null && randomInterestTexts.length > 0) {
                    // A fresh Random on each call picks an index from 0 to length - 1.
                    MultiLanguageString randomInterestText = randomInterestTexts[new Random().nextInt(randomInterestTexts.length)];
                    if (randomInterestText.hasContent()) {
                        String validText = LangManager.instance().findValidText(randomInterestText);
                        if (!TextUtils.isEmpty(validText)) {
                            items[id++] = new SingerAvatarFollowStatusDataPair(1, validText, null, null, null);
                        }
                    }
                }
            }
            // 2、自定义个人标签
            if (id < 3) {
                MultiLanguageString[] tags = singerExtraInfoEntity.getTags();
                if (tags != null && tags.length > 0) {
                    // loop counts the tags tried so far. With no bubble yet, the first tag is
                    // tried and then the next tag fills a further slot, so at most two tags are
                    // tried; with one earlier bubble, only tags[0] is tried.
                    int loop = 0;
                    if (id == 0) {
                        MultiLanguageString tag = tags[loop++];
                        if (tag.hasContent()) {
                            String validText = LangManager.instance().findValidText(tag);
                            if (!TextUtils.isEmpty(validText)) {
                                // In items[id++] = new ...(id, ...), Java evaluates the index
                                // before the arguments, so the constructor receives the
                                // already-incremented id: the slot at index 0 gets id 1.
                                items[id++] = new SingerAvatarFollowStatusDataPair(id, validText, null, null, null);
                            }
                        }
                    }
                    // The loop < tags.length check stops a one-element array from being read past
                    // its end after its first tag was used.
                    if (id < 3 && loop < tags.length) {
                        MultiLanguageString tag = tags[loop++];
                        if (tag.hasContent()) {
                            String validText = LangManager.instance().findValidText(tag);
                            if (!TextUtils.isEmpty(validText)) {
                                items[id++] = new SingerAvatarFollowStatusDataPair(id, validText, null, null, null);
                            }
                        }
                    }
                }
            }
            // 3、(城市)地理位置
            if (id < 3) {
                // Used only when the entity's flag is set; the display location text goes in as
                // given, with a location icon.
                if (singerExtraInfoEntity.isShouldDisplayLocation()) {
                    items[id++] = new SingerAvatarFollowStatusDataPair(id, singerExtraInfoEntity.getDisplayLocation(),
                            ResourcesCompat.getDrawable(resources, R.drawable.room_bubble_location, null), null, null);
                }
            }
            // 4、星座
            if (id < 3) {
                ZodiacEnum zodic = singerExtraInfoEntity.getZodic();
                if (zodic != null) {
                    items[id++] = new SingerAvatarFollowStatusDataPair(id, resources.getString(zodic.textRes), null, null, null);
                }
            }
            // 5、等级
            if (id < 3) {
                // The level bubble needs a config entry for that level; a null result from
                // LevelConfigManager skips this step.
                LevelConfigInfo levelConfigInfo = LevelConfigManager.ins().getLevelConfigInfo(singerExtraInfoEntity.getLevel());
                if (levelConfigInfo != null) {
                    items[id++] = new SingerAvatarFollowStatusDataPair(id,
                            resources.getString(R.string.level_formatter, singerExtraInfoEntity.getLevel(), levelConfigInfo.getLevelTitle()),
                            null, null, null);
                }
            }
            // 6、魅力值
            if (id < 3) {
                // Charm is added whenever a slot remains, with no condition; the value is
                // formatted by Long.toString before it goes into the string resource.
                items[id++] = new SingerAvatarFollowStatusDataPair(id,
                        resources.getString(R.string.user_charm_num, Long.toString(singerExtraInfoEntity.getCharm())),
                        null, null, null);
            }
            return items;
        }
    }

    /**
     * 连送礼物间隔
     */
    long MULTI_SEND_GIFT_INTERVAL = 1000;
    /**
     * 自动送礼默认间隔(毫秒)
     */
    long[] AUTO_SEND_GIFT_DEFAULT_INTERVAL = new long[]{
            100,
            200,
            300,
            500
    };
    /**
     * 自动送礼轨道数
     */
    int AUTO_SEND_GIFT_TRACK_COUNT = 1;
    /**
     * 礼物轨道数
     */
    int GIFT_TRACK_COUNT = 3;
    /**
     * 贴纸轨道数
     */
    int STICKER_TRACK_COUNT = 2;
    /**
     * 礼物轨道更新频率 100ms
     */
    long GIFT_TRACK_UPDATE_INTERVAL = 100;
    /**
     * 4000 ms equals 40 periods of the 100 ms GIFT_TRACK_UPDATE_INTERVAL.
     */
    long GIFT_TRACK_DISPLAY_INTERVAL = 4000;
    /**
     * 贴纸轨道更新频率 2s
     */
    long STICKER_TRACK_UPDATE_INTERVAL = 2000;

    int GIFT_TRACK_CACHE_SIZE = 50;


    int STICKER_TRACK_CACHE_SIZE = 200;


    long TUNE_AREA_CHANGE_DURATION = 250;
    /**
     * 副歌后歌手头像翻转延迟 10s
     */
    long SINGER_AVATAR_TURNOVER_AFTER_REFRAIN_DELAY_TIME = 10000;
    /**
     * 歌手头像翻转动画占比
     */
    float SINGER_AVATAR_TURNOVER_DURATION_PERCENT = 0.3F;
    long CURRENT_MIC_AVATAR_TURN_BACK_DELAY = 13500;

    /*******************************************************************************
     *
     * @info 通用配置
     *
     ******************************************************************************/
	/*
	聊天消息长度
	 */
    int CHAT_TEXT_MAX_LENGTH = 50;
    /**
     * Barrage text has the same 50-character cap as chat text, while group chat allows 1000.
     */
    int BARRAGE_TEXT_MAX_LENGTH = 50;
    int GROUP_CHAT_TEXT_MAX_LENGTH = 1000;

	/**
	 * 更新配置限制（设置毫秒单位）
	*/
    long CONFIG_UPDATE_INTERVAL = DateUtils.HOUR_IN_MILLIS;

	/*缓存*/
    int BARRAGE_CACHE_SIZE = 50;
    int CHAT_LIST_CACHE_SIZE = 300;

    int BROADCAST_LIST_CACHE_SIZE = 20;
    int ENTER_ROOM_HINT_QUEUE_SIZE = 50;

    int RED_PACKET_ANIMATION_MAX_SIZE = 10;
    int INVALID_PROGRESS = -1;

    int BECOME_YACHT_NICKNAME_MAX_LENGTH = 6;

    int ROOM_GUIDE_COUNT = 2;

    long BGS_PLAY_TIME_INTERVAL = 500;
    long FREE_GIFT_HINT_SHOW_DURATION = 6000;
    long MOOD_GUIDE_SING_HINT_DURING_TIME = 3000;
    long NORMAL_ROOM_FLOAT_WINDOW_AUTO_SCROLL_INTERVAL = 5000;
    long SHOW_GIFT_REWARD_CRITICAL_HIT_BARRAGE_INTERVAL = 1000;
    long SINGER_NETWORK_INSTABILITY_TIME = 2000;

    /** 振动时长，单位毫秒 */
    long LONG_VIBRATE_DURATION = 1000;
    long SHORT_VIBRATE_DURATION = 500;

    int DUET_REACH_SECTION_INTERVAL = 2000;
    int DUET_SINGER_FOLLOW_SECTION_COUNTS = 3;

    /**
     * Holds the one mutable value here: interface fields are always final, so a value computed at
     * run time has to live in a class field. It starts at 10 and calculateMaxDisplayMemberCount
     * replaces it.
     */
    static class Params {
        /**
         * 可显示的最大成员数，由屏幕宽度计算
         */
        public static int MAX_DISPLAY_MEMBER_COUNT = 10;
    }

    /*******************************************************************************
     *
     * @info 聊天房房间配置
     *
     ******************************************************************************/
    /** 倒计时时长，单位毫秒 */
    int ANCHOR_COUNTDOWN_TIME = 15000;

    int DEFAULT_MUTE_LAMP_COUNT = 5;
    int SHORT_MUTE_LAMP_COUNT = 3;
    int MUTE_LAMP_EACH_DURATION_MILLISECONDS = 1000;

    /**
     * 默认延迟截止时间（毫秒）
     */
    long DEFAULT_DELAY_CUTOFF_TIME = 500;

    /**
     * Pitch runs from -5 to 5, eleven levels, with the default 0 in the middle.
     */
    int PITCH_MIN_LEVEL = -5;
    int PITCH_DEFAULT_LEVEL = 0;
    int PITCH_MAX_LEVEL = 5;
    int REVERBERATION_MAX_VOLUME = 100;
    int EQUALIZER_MAX_VOLUME = 100;
    long GOLDEN_MELODY_ROOM_STATUS_ANIM_IN_OUT_DURATION = 300;
    long GOLDEN_MELODY_ROOM_SORTING_FADE_ANIM_DURATION = 500;
    /**
     * Half of GOLDEN_MELODY_ROOM_SORTING_FADE_ANIM_DURATION (500); the two are separate literals,
     * so the ratio holds only if both are changed together.
     */
    long GOLDEN_MELODY_ROOM_SORTING_FADE_ANIM_HALF_DURATION = 250;
    /**
     * 金曲房聊天消息昵称
     * 支持汉字的最大长度
     */
    int GOLDEN_MELODY_ROOM_CHAT_NICKNAME_MAX_LENGTH = 10;
    int GOLDEN_MELODY_ROOM_DISPLAY_RESOURCE_LOADING_MEMBER_COUNT = 6;
    long GOLDEN_MELODY_ROOM_MEMBER_HOLDER_TRY_GRAB_DISPLAY_DURATION = 1750;
    long GOLDEN_MELODY_ROOM_MEMBER_HOLDER_TRY_GRAB_FADE_DURATION = 250;
    long GOLDEN_MELODY_ROOM_RESOURCE_LOAD_PROGRESS_ANIM_DURATION = 1000;
    long GOLDEN_MELODY_ROOM_PASSED_TIME_UPDATED_ANIM_DURATION = 750;
    long GOLDEN_MELODY_ROOM_PASSED_TIME_UPDATED_ANIM_TEXT_CHANGE_DURATION = 250;
    long GOLDEN_MELODY_ROOM_GRAB_MIC_BUTTON_FADE_IN_DELAY = 150;
    long GOLDEN_MELODY_ROOM_GRAB_MIC_BUTTON_FADE_IN_DURATION = 500;
    long GOLDEN_MELODY_ROOM_GRAB_MIC_BUTTON_PROGRESS_OFFSET = 3500;
    long GOLDEN_MELODY_ROOM_GRAB_MIC_BUTTON_SCALE_DURATION = 100;
    long GOLDEN_MELODY_ROOM_GRAB_MIC_BUTTON_TOUCH_DISMISS_DURATION = 300;
}
