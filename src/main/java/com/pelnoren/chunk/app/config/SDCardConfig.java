/*
 * Builds the storage directory paths the app uses and keeps them in public static fields that
 * other code reads directly. Class loading fills in defaults under a hidden folder on the shared
 * external storage root. init(Context) then moves most of them under the app's own external
 * directory through initWithParentFile, which also migrates an old FileCache folder to
 * files/party. init also sets the paths under the private cache and files directories, which stay
 * null until it runs. Several fields have an _OLD twin that keeps the class-load value, so clear()
 * can compare each pair and delete the abandoned directory.
 */
package com.pelnoren.chunk.app.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import java.io.File;

import party.xlog.android.sdk.LogApi;

public class SDCardConfig {

    //应用系统缓存总路径：\.PelnoRenChunK\
    public static final File ROOT = Environment.getExternalStorageDirectory();
    /**
     * Ends with a separator, so every child path below is built by plain concatenation; e.g. a
     * root of /sdcard gives /sdcard/.PelnoRenChunK/ and APPLICATION_WORKS_PATH becomes
     * /sdcard/.PelnoRenChunK/works/.
     */
    public static final String APPLICATION_SYSTEM_PATH = ROOT + File.separator + ".PelnoRenChunK" + File.separator;

    //作品路径：\.PelnoRenChunK\works\
    public static final String APPLICATION_WORKS_PATH = APPLICATION_SYSTEM_PATH + "works" + File.separator;

    /** 旧的图片缓存路径（已废弃）*/
    @Deprecated
    public static final String IMAGE_CACHE_ROOT_OLD = APPLICATION_SYSTEM_PATH + "image" + File.separator;

    /** 删除聊天图片数据缓存路径 */
    public static final String CHAT_DELETE_IMAGE = IMAGE_CACHE_ROOT_OLD + "chat" + File.separator + "delete"
            + File.separator;

    /** 旧的文件缓存路径（已废弃）*/
    @Deprecated
    public static final String FILE_CACHE_ROOT = APPLICATION_SYSTEM_PATH + "FileCache" + File.separator;

    /** IM日志保存的路径 */
    public static final String IM_LOG = APPLICATION_SYSTEM_PATH + "MessageRecorder" + File.separator;

    /** 动态中视频下载目录（已废弃）*/
    @Deprecated
    public static final String MOOD_VIDEO_DOWNLOAD_PATH = APPLICATION_SYSTEM_PATH + File.separator + "Mood" + File.separator + "Video" + File.separator;

    /**
     * Not final: initWithParentFile points this at files/party/accompany/ under the app's external
     * directory, and ACCOMPANY_LINK_IMPORT is derived from it.
     */
    public static String ACCOMPANY = APPLICATION_SYSTEM_PATH + "DownSong" + File.separator;

    /**
     * Reassigned in initWithParentFile to files/party/accompanyHost/, a different leaf name from
     * this default.
     */
    public static String ACCOMPANY_HOST = APPLICATION_SYSTEM_PATH + "DownMusic" + File.separator;

    /**
     * Reassigned in initWithParentFile to files/party/accompanyFlashDut/, keeping the same leaf
     * name as this default.
     */
    public static String ACCOMPANY_FLASH_DUT = APPLICATION_SYSTEM_PATH + "accompanyFlashDut" + File.separator;

    /** 用户下载歌曲的路径 */
    public static String DOWN_GRAB_MUSIC = APPLICATION_SYSTEM_PATH + "grab" + File.separator;

    /** 裁剪图片 */
    public static String CROP_PHOTO = APPLICATION_SYSTEM_PATH + "friend" + File.separator + "album" + File.separator;

    /** 图片缓存路径 */
    public static String IMAGE_CACHE_ROOT = IMAGE_CACHE_ROOT_OLD;

    /** 缓存在本地的gif图片 */
    @Deprecated
    public static String GIF_CACHE_ROOT = IMAGE_CACHE_ROOT + "gif" + File.separator;


    /** 聊天图片缓存路径 */
    public static String CHAT_IMAGE = IMAGE_CACHE_ROOT_OLD + "chat" + File.separator;

    /** 应用更新临时包文件 */
    public static String APP_DOWNLOAD_INSTALL_TEMP_FILE = APPLICATION_SYSTEM_PATH + "install.apk.tmp";

    /** 更新安装包  */
    public static String APP_DOWNLOAD_INSTALL_FILE = APPLICATION_SYSTEM_PATH + "install.apk";

    /** 表情动画（已废弃）*/
    @Deprecated
    public static String ANIMATION_ROOT_OLD;
    /**
     * The chained assignment gives ANIMATION_ROOT and ANIMATION_ROOT_OLD the same string;
     * initWithParentFile later changes only ANIMATION_ROOT, and clear() uses the difference to
     * decide whether to delete the old directory.
     */
    @Deprecated
    public static String ANIMATION_ROOT = ANIMATION_ROOT_OLD = FILE_CACHE_ROOT + "Anim" + File.separator;

    /** 聊天表情动画缓存路径（已废弃）*/
    @Deprecated
    public static String ANIMATION_CHAT_ROOT_OLD;
    /**
     * Same pairing as the animation root: the _OLD copy keeps the class-load path so clear() can
     * find it after the move.
     */
    @Deprecated
    public static String ANIMATION_CHAT_ROOT = ANIMATION_CHAT_ROOT_OLD = FILE_CACHE_ROOT + "AnimChat" + File.separator;

    /** AGR表情缓存 */
    public static String ANIMATION_GROOM_EMOTICON_ROOT;
    /**
     * Here the chain runs the other way, but the effect is the same: both fields start equal and
     * only ANIMATION_GROOM_EMOTICON_ROOT is moved by initWithParentFile.
     */
    @Deprecated
    public static String ANIMATION_GROOM_EMOTICON_ROOT_OLD = ANIMATION_GROOM_EMOTICON_ROOT = FILE_CACHE_ROOT + "agr" + File.separator;

    /** 广告缓存路径 */
    public static String AD_CACHE_ROOT;
    /**
     * Unlike the other _OLD fields, this one is also reassigned in initWithParentFile, to an ad
     * folder beside the new ad2 one, so clear() then removes files/party/ad.
     */
    @Deprecated
    public static String AD_CACHE_ROOT_OLD;
    static {
        // Runs after FILE_CACHE_ROOT above is assigned, because static initializers execute in
        // textual order; the ad and ad2 leaves differ, so clear() finds these two paths unequal
        // with every value assigned in this class.
        AD_CACHE_ROOT_OLD = FILE_CACHE_ROOT + "ad" + File.separator;
        AD_CACHE_ROOT = FILE_CACHE_ROOT + "ad2" + File.separator;
    }

    /** 分享图片保存路径 */
    public static String FILE_CACHE_SHARE_IMAGE = FILE_CACHE_ROOT + File.separator + "share_image" + File.separator;
    /**
     * Built from the class-load value of CHAT_IMAGE; initWithParentFile rebuilds it from the moved
     * CHAT_IMAGE.
     */
    public static String CHAT_SHARE_IMAGE_CACHE = CHAT_IMAGE + File.separator + "share_image" + File.separator;

    /**
     * 动态图片下载存储目录
     */
    public static String MOOD_CACHE_ROOT = FILE_CACHE_ROOT + "mood" + File.separator;
    //动态相关的可清理缓存
    public static String MOOD_CLEANABLE_CACHE_ROOT = FILE_CACHE_ROOT + "mood" + File.separator;

    /**
     * 猜词相关缓存
     */
    public static String GUESS_WORD_CACHE_ROOT = FILE_CACHE_ROOT + "guess" + File.separator;

    /** flashduet伴奏缓存 */
    public static String FLASH_DUET_ACCOMPANY_CACHE_ROOT = FILE_CACHE_ROOT + "flashduet" + File.separator + "acco" + File.separator;

    /** 流媒体缓存路径 */
    public static String STREAM_MEDIA_CACHE = FILE_CACHE_ROOT + "media" + File.separator;

    /** 文件缓存路径 */
    public static String FILE_CACHE = FILE_CACHE_ROOT;

    /** 表情动画资源路径（已废弃）*/
    @Deprecated
    public static String ANIMATION_RESOURCE_ROOT = ANIMATION_ROOT;

    /** 视频关键帧缓存路径 */
    public static String VIDEO_KEYFRAME_ROOT = FILE_CACHE_ROOT + "videoKeyframe" + File.separator;

    /** 录屏等拍摄到的Movie文件的缓存路径（已废弃）*/
    @Deprecated
    public static String RECORD_FILE_ROOT = FILE_CACHE_ROOT + "Movies" + File.separator;

    /**
     * Derived from ACCOMPANY as it stands at class load; initWithParentFile rebuilds it only after
     * moving ACCOMPANY, and that order must be kept.
     */
    public static String ACCOMPANY_LINK_IMPORT = ACCOMPANY + "linkImport" + File.separator;

    /** 网页图片缓存路径 */
    public static String WEB_IMAGE;
    /**
     * Default set in the static block below; initWithParentFile moves it to files/party/trtc/.
     */
    public static String TRTC;
    /**
     * Default set in the static block below; initWithParentFile moves it to files/party/asr/.
     */
    public static String ASR;
    /**
     * Derived from MOOD_CACHE_ROOT, so initWithParentFile rebuilds it after moving
     * MOOD_CACHE_ROOT.
     */
    public static String MOOD_GIFT_ANIM;
    /**
     * Defaults to FileCache/appIconSkin/ under the hidden folder; initWithParentFile moves it
     * under files/party.
     */
    public static String APP_ICON_SKIN;

    // <editor-fold desc="私有目录相关的配置">

    /** App私有缓存目录 */
    public static File PRIVATE_APP_CACHE;
    /** App私有文件目录 */
    public static File PRIVATE_APP_FILES;

    /** 动画资源路径 */
    public static String ANIMATION_RESOURCE_ROOT_V2;
    /**
     * Null until init runs, which sets it to animT/ under the private cache directory, next to the
     * anim/ of ANIMATION_RESOURCE_ROOT_V2.
     */
    public static String ANIMATION_RESOURCE_TEMP_ROOT_V2;
    /**
     * Set by init to chat/ under the private cache directory; null before that.
     */
    public static String ANIMATION_CHAT_ROOT_V2;
    /**
     * chatT/ under the private cache directory: a sibling of chat/, not a child of it.
     */
    public static String ANIMATION_CHAT_ROOT_V2_TEMP;

    /** 用户资料动效 */
    public static String USER_PROFILE_FLOAT_EFFECT;
    /**
     * bgEffect/ under PROFILE_EFFECT_ROOT, so init has to assign PROFILE_EFFECT_ROOT first.
     */
    public static String USER_PROFILE_BG_EFFECT;
    /**
     * profileFloatEffectT/ directly under the private cache, outside PROFILE_EFFECT_ROOT.
     */
    public static String USER_PROFILE_FLOAT_EFFECT_TEMP;
    /**
     * profileBgEffectT/ directly under the private cache, also outside PROFILE_EFFECT_ROOT.
     */
    public static String USER_PROFILE_BG_EFFECT_TEMP;
    /** 用户资料动效根目录 */
    public static String PROFILE_EFFECT_ROOT;

    /**
     * bubble/ under the private cache; the small, big_receive, big_send and effect folders nest
     * inside it, while CHAT_BUBBLE_TEMP is the sibling bubbleT/.
     */
    public static String CHAT_BUBBLE_ROOT;
    public static String CHAT_BUBBLE_SMALL;
    public static String CHAT_BUBBLE_BIG_RECEIVE;
    public static String CHAT_BUBBLE_BIG_SEND;
    public static String CHAT_BUBBLE_TEMP;
    /**
     * effect/ under CHAT_BUBBLE_ROOT and the parent of the big and small effect folders.
     */
    public static String CHAT_BUBBLE_EFFECT;
    public static String CHAT_BUBBLE_EFFECT_BIG;
    public static String CHAT_BUBBLE_EFFECT_SMALL;

    /**
     * memento/ under the private cache with enter/ and standby/ children; the three _TEMP fields
     * mirror that layout under mementoT/.
     */
    public static String CP_MEMENTO_ROOT;
    public static String CP_MEMENTO_ENTER;
    public static String CP_MEMENTO_STANDBY;
    public static String CP_MEMENTO_ROOT_TEMP;
    public static String CP_MEMENTO_ENTER_TEMP;
    public static String CP_MEMENTO_STANDBY_TEMP;

    /**
     * br/ under the private files directory rather than the cache, set only in init.
     */
    public static String BASE_RES_ROOT;

    /**
     * CosPlay相关
     */
    public static String COS_PLAY_DRESS_V3;
    /**
     * effect/ inside COS_PLAY_DRESS_V3; init passes COS_PLAY_DRESS_V3 to CosPlayConfig.init once
     * it is set.
     */
    public static String COS_PLAY_EFFECT_V3;
    /** @deprecated 新的版本已经不保存在这里 */
    @Deprecated
    public static String DEPRECATED_COS_PLAY_DRESS_V2;
    /** @deprecated 新的版本已经不保存在这里 */
    @Deprecated
    public static String DEPRECATED_COS_PLAY_EFFECT;

    /**
     * emotes/ under the private cache; VOICE_EMOTE_TEMP is its sibling emotesT/.
     */
    public static String VOICE_EMOTE_TARGET;
    public static String VOICE_EMOTE_TEMP;

    /**
     * frc/ under the private cache, with effect/ inside it and the temp folder frcT/ beside it.
     */
    public static String FAMILY_ROOM_CARD_ROOT;
    public static String FAMILY_ROOM_CARD_EFFECT;
    public static String FAMILY_ROOM_CARD_EFFECT_TEMP;

    /** web本地缓存根目录 */
    public static String WEB_STATICS_ROOT;
    /** web本地已解压目录 */
    public static String WEB_STATICS_UNZIP;
    /** web本地文件下载时的临时存储目录 */
    public static String WEB_STATICS_TEMP;

    /**
     * gst/ and gstT/ sit side by side under the private cache, both set in init.
     */
    public static String GUESS_SONG_NOVICE_TEACH_TARGET;
    public static String GUESS_SONG_NOVICE_TEACH_TEMP;

    /** 游戏相关缓存总目录 */
    public static String VOICE_CHAT_ROOM_GAME_RESOURCES;
    /** 歌手对唱游戏缓存目录 */
    public static String VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES;
    /** 语音房间游戏缓存 */
    public static String VOICE_CHAT_ROOM_GAME_RESOURCES_FORMATTER;

    /** 语音房间根目录缓存 */
    public static String VOICE_CHAT_ROOM_DOWNLOAD;
    /**
     * singerDuel/ under VOICE_CHAT_ROOM_DOWNLOAD. Both are set in initWithParentFile, not in init,
     * and stay null if that method returns early on a null parent.
     */
    public static String VOICE_CHAT_ROOM_SINGER_DUEL_DOWNLOAD;
    /** 语音房间游戏下载临时目录 */
    public static String VOICE_CHAT_ROOM_GAME_RESOURCES_DOWNLOAD_FORMATTER;
    /** 歌手对唱过程中音频文件的存储根目录 */
    public static String SINGER_DUEL_VOICE_CACHE_FOLDER;
    // </editor-fold>

    static {
        // Local alias for the separator; the defaults below hold until init or initWithParentFile
        // replaces them.
        String system = File.separator;
        WEB_IMAGE = APPLICATION_SYSTEM_PATH + "webImageCache" + system;//网页图片缓存路径
        TRTC = APPLICATION_SYSTEM_PATH + "trtc" + system;
        ASR = APPLICATION_SYSTEM_PATH + "asr" + system;
        // MOOD_CACHE_ROOT is already set here because its field initializer appears earlier in the
        // class.
        MOOD_GIFT_ANIM = MOOD_CACHE_ROOT + "giftAnimation" + system;
        // Spells out the FileCache folder, giving the same prefix as FILE_CACHE_ROOT.
        APP_ICON_SKIN = APPLICATION_SYSTEM_PATH + "FileCache" + system + "appIconSkin" + system;
    }

    /**
     * Points the storage fields at app-specific directories and is meant to run before they are
     * read. A null context returns at once, leaving the class-load defaults in place and every
     * other field null.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The external root is the parent of the app's external cache dir, or else of its external
        // files dir; e.g. a cache dir of /ext/app/cache gives /ext/app as the parent for
        // initWithParentFile.
        File file = context.getExternalCacheDir();
        if (file == null) {
            file = context.getExternalFilesDir(null);
        }
        if (file != null) {
            File externalSubDir = file.getParentFile();
            if (externalSubDir != null) {
                // Empty label: the label only appears in the error report for a null parent, which
                // this branch has ruled out.
                initWithParentFile(externalSubDir, "");
            } else {
                LogApi.ins().report(new Exception("SDCardConfig null @ externalSubDir"));
                // Falls back to the internal cache directory; the label tells the two fallback
                // branches apart if that directory is null too.
                initWithParentFile(context.getCacheDir(), "cacheDir0");
            }
        } else {
            LogApi.ins().report(new Exception("SDCardConfig externalSubDir null"));
            initWithParentFile(context.getCacheDir(), "cacheDir1");
        }

        // Assigned after initWithParentFile, which does not read them; every path below depends on
        // them.
        PRIVATE_APP_CACHE = context.getCacheDir();
        PRIVATE_APP_FILES = context.getFilesDir();

        // Overrides the value copied from ANIMATION_ROOT at class load, moving it under the
        // private files directory.
        ANIMATION_RESOURCE_ROOT = PRIVATE_APP_FILES + File.separator + "anim" + File.separator;
        // Splits from MOOD_CACHE_ROOT: the cleanable mood cache moves to the private cache, while
        // MOOD_CACHE_ROOT stays on external storage.
        MOOD_CLEANABLE_CACHE_ROOT = PRIVATE_APP_CACHE + File.separator + "mood" + File.separator;
        // Replaces the default assigned in the static block.
        WEB_IMAGE = PRIVATE_APP_FILES + File.separator + "webImageCache" + File.separator;
        BASE_RES_ROOT = PRIVATE_APP_FILES + File.separator + "br" + File.separator;
        ANIMATION_CHAT_ROOT_V2 = PRIVATE_APP_CACHE + File.separator + "chat" + File.separator;
        ANIMATION_CHAT_ROOT_V2_TEMP = PRIVATE_APP_CACHE + File.separator + "chatT" + File.separator;
        // Still assigned so that clear() can find and delete these directories.
        DEPRECATED_COS_PLAY_DRESS_V2 = PRIVATE_APP_CACHE + File.separator + "cos" + File.separator;
        DEPRECATED_COS_PLAY_EFFECT = DEPRECATED_COS_PLAY_DRESS_V2 + "effect" + File.separator;
        COS_PLAY_DRESS_V3 = PRIVATE_APP_CACHE + File.separator + "cos_v3" + File.separator;
        COS_PLAY_EFFECT_V3 = COS_PLAY_DRESS_V3 + "effect" + File.separator;

        ANIMATION_RESOURCE_TEMP_ROOT_V2 = PRIVATE_APP_CACHE + File.separator + "animT" + File.separator;
        ANIMATION_RESOURCE_ROOT_V2 = PRIVATE_APP_CACHE + File.separator + "anim" + File.separator;
        PROFILE_EFFECT_ROOT = PRIVATE_APP_CACHE + File.separator + "profile" + File.separator;
        USER_PROFILE_FLOAT_EFFECT = PROFILE_EFFECT_ROOT + "floatEffect" + File.separator;
        USER_PROFILE_BG_EFFECT = PROFILE_EFFECT_ROOT + "bgEffect" + File.separator;
        USER_PROFILE_FLOAT_EFFECT_TEMP = PRIVATE_APP_CACHE + File.separator + "profileFloatEffectT" + File.separator;
        USER_PROFILE_BG_EFFECT_TEMP = PRIVATE_APP_CACHE + File.separator + "profileBgEffectT" + File.separator;

        CHAT_BUBBLE_ROOT = PRIVATE_APP_CACHE + File.separator + "bubble" + File.separator;
        CHAT_BUBBLE_SMALL = CHAT_BUBBLE_ROOT + "small" + File.separator;
        CHAT_BUBBLE_BIG_RECEIVE = CHAT_BUBBLE_ROOT + "big_receive" + File.separator;
        CHAT_BUBBLE_BIG_SEND = CHAT_BUBBLE_ROOT + "big_send" + File.separator;
        CHAT_BUBBLE_TEMP = PRIVATE_APP_CACHE + File.separator + "bubbleT" + File.separator;
        CHAT_BUBBLE_EFFECT = CHAT_BUBBLE_ROOT + "effect" + File.separator;
        CHAT_BUBBLE_EFFECT_BIG = CHAT_BUBBLE_EFFECT + "big" + File.separator;
        CHAT_BUBBLE_EFFECT_SMALL = CHAT_BUBBLE_EFFECT + "small" + File.separator;

        CP_MEMENTO_ROOT = PRIVATE_APP_CACHE + File.separator + "memento" + File.separator;
        CP_MEMENTO_ENTER = CP_MEMENTO_ROOT + "enter" + File.separator;
        CP_MEMENTO_STANDBY = CP_MEMENTO_ROOT + "standby" + File.separator;
        CP_MEMENTO_ROOT_TEMP = PRIVATE_APP_CACHE + File.separator + "mementoT" + File.separator;
        CP_MEMENTO_ENTER_TEMP = CP_MEMENTO_ROOT_TEMP + "enter" + File.separator;
        CP_MEMENTO_STANDBY_TEMP = CP_MEMENTO_ROOT_TEMP + "standby" + File.separator;

        VOICE_EMOTE_TARGET = PRIVATE_APP_CACHE + File.separator + "emotes" + File.separator;
        VOICE_EMOTE_TEMP = PRIVATE_APP_CACHE + File.separator + "emotesT" + File.separator;

        FAMILY_ROOM_CARD_ROOT = PRIVATE_APP_CACHE + File.separator + "frc" + File.separator;
        FAMILY_ROOM_CARD_EFFECT = FAMILY_ROOM_CARD_ROOT + "effect" + File.separator;
        FAMILY_ROOM_CARD_EFFECT_TEMP = PRIVATE_APP_CACHE + File.separator + "frcT" + File.separator;

        WEB_STATICS_ROOT = PRIVATE_APP_CACHE + File.separator + "ws" + File.separator;
        WEB_STATICS_UNZIP = WEB_STATICS_ROOT + "wsu" + File.separator;
        WEB_STATICS_TEMP = WEB_STATICS_ROOT + "wsT" + File.separator;

        GUESS_SONG_NOVICE_TEACH_TARGET = PRIVATE_APP_CACHE + File.separator + "gst" + File.separator;
        GUESS_SONG_NOVICE_TEACH_TEMP = PRIVATE_APP_CACHE + File.separator + "gstT" + File.separator;
        VOICE_CHAT_ROOM_GAME_RESOURCES = PRIVATE_APP_FILES + File.separator + "game" + File.separator;
        VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES = VOICE_CHAT_ROOM_GAME_RESOURCES + "singerDuel" + File.separator;

        //先固定死，到使用对应gid再格式化
        VOICE_CHAT_ROOM_GAME_RESOURCES_FORMATTER = VOICE_CHAT_ROOM_GAME_RESOURCES + "%1$s" + File.separator;

        // Must follow the assignment of COS_PLAY_DRESS_V3, or CosPlayConfig would receive null.
        CosPlayConfig.init(COS_PLAY_DRESS_V3);
    }

    /**
     * Rebuilds the external paths under parentFile; varName only labels the error report. A null
     * parent leaves every field unchanged.
     */
    private static void initWithParentFile(File parentFile, String varName) {
        if (parentFile == null) {
            LogApi.ins().report(new Exception("SDCardConfig null @ " + varName));
            return;
        }
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String pre = parentFile.getAbsolutePath();
        // Guarantees exactly one trailing separator so each concatenation yields a child path,
        // e.g. /ext/app becomes /ext/app/.
        if (!pre.endsWith(File.separator)) {
            pre += File.separator;
        }

        String system = File.separator;
        FILE_CACHE = pre + "cache" + system;
        IMAGE_CACHE_ROOT = pre + "image" + system;
        GIF_CACHE_ROOT = IMAGE_CACHE_ROOT + "gif" + system;
        /*
        新版本路径变更：统一缓存的根路径到【files】下
        * */
        String OldPartyNewPath = pre + "FileCache" + system;
        String oldPartyPath = pre + "files" + system + "party" + system;
        File file = new File(OldPartyNewPath);
        File renameFile = new File(oldPartyPath);
        if (file.exists()) {
            file.renameTo(renameFile);
        }
        // Calls SDCardUtils.createNoMedia on files/party on every run, whether or not a rename
        // happened.
        SDCardUtils.createNoMedia(oldPartyPath);

        // From here most caches move under files/party; FILE_CACHE, the image roots, chat images
        // and cropped photos go directly under the root instead.
        ANIMATION_ROOT = oldPartyPath + "Anim" + system;//资源文件存储根目录files/party/Anim/
        ANIMATION_CHAT_ROOT = oldPartyPath + "AnimChat" + system;//files/party/AnimChat/
        ANIMATION_GROOM_EMOTICON_ROOT = oldPartyPath + "agr" + system;
        // Moves the _OLD ad path as well, so clear() targets files/party/ad rather than the
        // hidden-folder one.
        AD_CACHE_ROOT_OLD = oldPartyPath +  "ad" + File.separator;
        AD_CACHE_ROOT = oldPartyPath +  "ad2" + File.separator;
        DOWN_GRAB_MUSIC = oldPartyPath + "grab" + system;//用户下载歌曲地址
        MOOD_CACHE_ROOT = oldPartyPath + "mood" + system;//files/party/mood/
        GUESS_WORD_CACHE_ROOT = oldPartyPath + "guess" + system;
        FLASH_DUET_ACCOMPANY_CACHE_ROOT = oldPartyPath + "flashduet" + system + "acco" + system;
        // ACCOMPANY changes its leaf from DownSong to accompany; ACCOMPANY_LINK_IMPORT is rebuilt
        // from it further down.
        ACCOMPANY = oldPartyPath + "accompany" + system;//用户歌曲下载路径
        ACCOMPANY_HOST = oldPartyPath + "accompanyHost" + system;
        ACCOMPANY_FLASH_DUT = oldPartyPath + "accompanyFlashDut" + system;
        CHAT_IMAGE = pre + "chat" + system;
        CHAT_SHARE_IMAGE_CACHE = CHAT_IMAGE + File.separator + "share_image";
        CROP_PHOTO = pre + "friend" + system + "album" + system;
        // These paths depend on FILE_CACHE, so they must follow its assignment at the top.
        STREAM_MEDIA_CACHE = FILE_CACHE + "media" + system;//媒体资源流域缓存地址
        APP_DOWNLOAD_INSTALL_TEMP_FILE = FILE_CACHE + "install.apk.tmp";
        APP_DOWNLOAD_INSTALL_FILE = FILE_CACHE + "install.apk";
        FILE_CACHE_SHARE_IMAGE = FILE_CACHE + "shareImage" + system;
        VIDEO_KEYFRAME_ROOT = oldPartyPath + "videoKeyframe" + system;//files/party/videoKeyframe/
        ACCOMPANY_LINK_IMPORT = ACCOMPANY + "linkImport" + system;
        TRTC = oldPartyPath + "trtc" + system;
        ASR = oldPartyPath + "asr" + system;
        MOOD_GIFT_ANIM = MOOD_CACHE_ROOT + "giftAnimation" + system;
        APP_ICON_SKIN = oldPartyPath + "appIconSkin" + system;

        VOICE_CHAT_ROOM_DOWNLOAD = oldPartyPath + "voiceChat" + system;
        VOICE_CHAT_ROOM_SINGER_DUEL_DOWNLOAD = VOICE_CHAT_ROOM_DOWNLOAD + "singerDuel" + system;
        // Keeps the %1$s placeholder for String.format; e.g. formatting with 7 gives
        // .../voiceChat/7/temp/.
        VOICE_CHAT_ROOM_GAME_RESOURCES_DOWNLOAD_FORMATTER = VOICE_CHAT_ROOM_DOWNLOAD + "%1$s" + system + "temp" + system;

        SINGER_DUEL_VOICE_CACHE_FOLDER = FILE_CACHE + "singerDuel" + system;
    }

    /**
     * 迁移路径，这里需要注意一下，这里并不改变路径，只是把路径转换成后续的路径用于下一次存储
     * @param oldPath 旧路径
     * @return 新路径
     */
    public static String process2_11_14PathUpgrade(String oldPath) {
        // Null, empty and FileCache-free paths come back unchanged; otherwise replaceAll replaces
        // every occurrence, not just the first.
        if (oldPath != null && oldPath.length() > 0
                && oldPath.contains("FileCache")) {
            // A backslash-slash pair marks a JSON-escaped path. The replacement reaches replaceAll
            // as files\\/party, which writes files\/party, so a\/FileCache\/x becomes
            // a\/files\/party\/x.
            if (oldPath.contains("\\/")) {
                oldPath = oldPath.replaceAll("FileCache",
                        "files\\\\/party");
            } else {
                oldPath = oldPath.replaceAll("FileCache",
                        "files" + File.separator + "party");
            }
        }
        return oldPath;
    }

    /**
     * 清理掉重新定义的外部存储变量生成的文件
     */
    public static void clear() {
        // Only the uil-images and gif subfolders are removed from the old image root, and only
        // once initWithParentFile has moved IMAGE_CACHE_ROOT away from it.
        String imageRoot = IMAGE_CACHE_ROOT_OLD;
        if (!TextUtils.equals(imageRoot, IMAGE_CACHE_ROOT)) {
            SDCardUtils.deleteDirectory(imageRoot + "uil-images" + File.separator);
            SDCardUtils.deleteDirectory(imageRoot + "gif" + File.separator);
        }
        // Each _OLD/current pair differs only after initWithParentFile has run; before that both
        // fields hold the same string and nothing is deleted.
        if (!TextUtils.equals(ANIMATION_ROOT_OLD, ANIMATION_ROOT)) {
            SDCardUtils.deleteDirectory(ANIMATION_ROOT_OLD);
        }
        if (!TextUtils.equals(ANIMATION_CHAT_ROOT_OLD, ANIMATION_CHAT_ROOT)) {
            SDCardUtils.deleteDirectory(ANIMATION_CHAT_ROOT_OLD);
        }
        if (!TextUtils.equals(ANIMATION_GROOM_EMOTICON_ROOT_OLD, ANIMATION_GROOM_EMOTICON_ROOT)) {
            SDCardUtils.deleteDirectory(ANIMATION_GROOM_EMOTICON_ROOT_OLD);
        }
        // The ad pair differs even before init (ad versus ad2), so this deletion runs on every
        // call.
        if (!TextUtils.equals(AD_CACHE_ROOT_OLD, AD_CACHE_ROOT)) {
            SDCardUtils.deleteDirectory(new File(AD_CACHE_ROOT_OLD), false);
        }

        new MoodResourcesFileGenerator().clearDeprecatedFiles();

        //最新版本已废弃目录
        Context context = BaseApplication.getContext();
        if (context != null) {
            // init must have run for PRIVATE_APP_FILES to name the private files directory here.
            String mixPath = SDCardConfig.PRIVATE_APP_FILES + File.separator + "mix" + File.separator;
            SDCardUtils.deleteDirectory(new File(mixPath));

            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                File oldExternalSubDir = cacheDir.getParentFile();
                if (oldExternalSubDir != null) {
                    // Rebuilds the files/party root from the parent of the external cache dir, as
                    // initWithParentFile does, to remove its cos folder.
                    File deletedCos = new File(oldExternalSubDir + File.separator + "files" + File.separator + "party", "cos");
                    SDCardUtils.deleteDirectory(deletedCos);
                }
            }
        }

        // Unlike the checks above, these delete the current animation and gif directories
        // unconditionally.
        SDCardUtils.deleteDirectory(ANIMATION_ROOT);
        SDCardUtils.deleteDirectory(GIF_CACHE_ROOT);

        // These two paths are assigned only by init.
        SDCardUtils.deleteDirectory(DEPRECATED_COS_PLAY_DRESS_V2);
        SDCardUtils.deleteDirectory(DEPRECATED_COS_PLAY_EFFECT);
    }

    /**
     * 七牛DNS缓存文件
     * @return 文件
     */
    public static File getQiniuDnsCacheFile() {
        // Stays null when init has not run, because PRIVATE_APP_CACHE is only known after that.
        File file = null;
        if (PRIVATE_APP_CACHE != null) {
            try {
                file = new File(PRIVATE_APP_CACHE , "qiniu-7.5.2-dnschache");
            } catch (Exception ignore) {
            }
        }
        return file;
    }

    public static String getQiniuDnsCachePath() {
        // Absolute path of that DNS cache file, or null under the same condition.
        File file = getQiniuDnsCacheFile();
        if (file != null) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Prefers the app's external files directory, falls back to the internal one, and creates the
     * log subfolders if they are missing. Returns null when there is no Context, when both
     * directories are null, or on any exception.
     */
    public static String getGmeLogPath() {
        Context context = BaseApplication.getContext();
        if (context != null) {
            try {
                File baseFile = context.getExternalFilesDir(null);
                if (baseFile == null) {
                    baseFile = context.getFilesDir();
                }
                if (baseFile != null) {
                    File gmeLogFile = new File(baseFile, "log/tencent/tgme");
                    if (!gmeLogFile.exists()) {
                        gmeLogFile.mkdirs();
                    }
                    return gmeLogFile.getAbsolutePath();
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }
}
