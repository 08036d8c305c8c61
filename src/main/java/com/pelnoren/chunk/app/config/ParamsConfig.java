/*
 * Declares only public static final String fields, no methods and no state, each holding a short
 * literal string grouped under the Chinese section comments. Every field is a compile-time
 * constant, so Java copies its value into each class that reads it, and a changed value takes
 * effect there only after that class is recompiled. Some names differ from their values and some
 * values are shared by two fields, so any string matching depends on the value, not the field
 * name.
 */
package com.pelnoren.chunk.app.config;

/**
 * Marking the class deprecated makes the compiler warn on each use of these fields from outside
 * the class, but the values stay usable and unchanged.
 */
@Deprecated
public class ParamsConfig {

    /*页面类型*/
    public static final String VALUE_TYPE_ADD = "add";
    /**
     * Each VALUE_TYPE_ field holds a lowercase word equal to the end of its name, for example
     * VALUE_TYPE_FANS is "fans".
     */
    public static final String VALUE_TYPE_LIST = "list";
    /**
     * Holds the same string as the search field further down, so equals between the two is true,
     * and because both are compile-time constants they are interned and even == is true.
     */
    public static final String VALUE_TYPE_SEARCH = "search";
    /**
     * FRIENDS_TYPE and SEARCH_TYPE hold camelCase words, unlike the lowercase words of the
     * VALUE_TYPE_ fields above them.
     */
    public static final String FRIENDS_TYPE = "friendsType";
    public static final String SEARCH_TYPE = "searchType";
    public static final String VALUE_TYPE_FANS = "fans";
    public static final String VALUE_TYPE_FOLLOW = "follow";



    /**
     * telphones, telPhone and telephone hold three different strings: "telphones", "telphone" and
     * "telephone". A match written against one of them fails against the other two.
     */
    public static final String telphones = "telphones";

    /**
     * The value is all lowercase, so a case-sensitive comparison with "nickName" does not match
     * it.
     */
    public static final String nickName = "nickname";

    public static final String info = "info";

    public static final String lyricInfo = "lyricInfo";

    public static final String portrait = "portrait";

    public static final String platform = "platform";
    public static final String intro = "intro";

    public static final String mode = "mode";


    /*login*/
    public static final String captcha = "captcha";
    public static final String userId = "userId";
    public static final String password = "password";
    /**
     * Has no second e, unlike the telephone field, which holds "telephone".
     */
    public static final String telPhone = "telphone";
    public static final String gender = "gender";
    public static final String code = "code";
    /**
     * Distinct from offsetTime and offsetId, which hold their own longer strings.
     */
    public static final String limit = "limit";
    public static final String offset = "offset";
    public static final String vendor = "vendor";
    public static final String sort = "sort";
    /**
     * A separate key from password; the two strings differ only by the "Again" suffix.
     */
    public static final String passwordAgain = "passwordAgain";
    public static final String linkmans = "linkmans";
    public static final String contact = "contact";
    public static final String content = "content";
    public static final String seatNo = "seatNo";
    public static final String micQueue = "micQueue";
    public static final String photoId = "photoId";
    public static final String image = "image";
    public static final String beatId = "beatId";
    public static final String result = "result";
    /**
     * The values match the field names letter for letter, including the spelling "Quenu".
     */
    public static final String maxQuenuNum = "maxQuenuNum";
    public static final String maxQuenuLen = "maxQuenuLen";
    public static final String noLyrics = "noLyrics";
    public static final String requestData = "requestData";
    public static final String ifJumpOver = "ifJumpOver";
    public static final String taskId = "taskId";
    public static final String cutSongCount = "cutSongCount";
    public static final String name = "name";
    public static final String currentMicId = "currentMicId";
    public static final String accompanyId = "accompanyId";
    public static final String accompanyName = "accompanyName";
    public static final String hasFinishedSong = "hasFinishedSong";
    public static final String hasmicqueue = "hasmicqueue";
    public static final String currDuration = "currDuration";
    public static final String totalTime = "totalTime";
    public static final String ifSaveRecord = "ifSaveRecord";
    public static final String module = "module";
    public static final String cover = "cover";
    public static final String data = "data";
    public static final String clientId = "clientId";
    public static final String deviceType = "deviceType";
    public static final String roomId = "roomId";
    /**
     * The value is "oauthUid", not "uid", and it equals the value of the oauthUid field, so both
     * names stand for one string.
     */
    public static final String uid = "oauthUid";
    public static final String isAnchor = "isAnchor";
    public static final String original = "original";
    public static final String localSong = "localSong";
    public static final String localLyric = "localLyric";
    /**
     * Snake_case, unlike most fields in this block, which hold camelCase values.
     */
    public static final String login_type = "login_type";


    /**
     * The value is the plural "keyWords", one letter longer than the field name.
     */
    public static final String keyWord = "keyWords";


    public static final String edit = "edit";

    public static final String pageSelectCount = "pageSelectCount";


    /*搜索*/
    public static final String search = "search";


    public static final String role = "role";


    /*第三方登录*/
    public static final String provider = "provider";
    public static final String oauthProvider = "oauthProvider";
    /**
     * Same string as uid above, so changing one of them alone leaves two keys that no longer
     * match.
     */
    public static final String oauthUid = "oauthUid";
    /**
     * The value is "unionId" without the wx prefix of the field name.
     */
    public static final String wxUnionId = "unionId";


    public static final String behavior = "behavior";
    public static final String opt = "opt";
    public static final String roomMode = "roomMode";
    public static final String silent = "silent";


    public static final String users = "users";


    public static final String anchor = "anchor";

    public static final String type = "type";
    public static final String theme = "theme";
    public static final String friend = "friend";

    public static final String telephone = "telephone";

    /**
     * app_has_guide, LYRIC_GUIDE and RIGHT_SLIP_GUIDE all hold lowercase snake_case strings,
     * whatever the case of their names.
     */
    public static final String app_has_guide = "app_has_guide";
    /*歌词界面提示*/
    public static final String LYRIC_GUIDE = "lyric_guide";

    public static final String RIGHT_SLIP_GUIDE = "right_slip_guide";
    public static final String agreement = "agreement";

    public static final String micChat = "micChat";

    public static final String artists = "artists";

    public static final String serializable = "serializable";



    // 房间
    public static final String maxMemberNum = "maxMemberNum";
    /**
     * Distinct from maxMemberNum, whose value carries the "max" prefix.
     */
    public static final String memberNum = "memberNum";

    public static final String isPrivate = "isPrivate";
    public static final String singMode = "singMode";

    // 房间内踢人
    public static final String roomKick = "roomKick";
    // 私信为其唱歌
    public static final String invite = "invite";
    // 房间内下麦用户
    public static final String onWheat = "onWheat";




    // 登录错误码
    public static final String errorCode = "errorCode";
    //token是否有效
    public static final String isInitialized = "initialized";
    // 是否在线
    public static final String online = "isOnline";

    // 唱歌时长
    public static final String duration = "duration";



    // 接收直播间通知ID
    public static final String noticeId = "noticeId";
    public static final String noticeNum = "noticeNum";
    public static final String transactionId = "transactionId";
    public static final String kdNum = "kdNum";

    public static final String charm = "charm";

    public static final String title = "title";

    /**
     * The value repeats the field name exactly, in camelCase.
     */
    public static final String isShowHeadsetState = "isShowHeadsetState";

    // 版本
    public static final String download = "download";
    public static final String url = "url";
    public static final String hd = "hd";

    public static final String roomDescription = "roomDescription";
    public static final String requireList = "requireList";
    public static final String lyricUrl = "lyricUrl";

    public static final String singingId = "singingId";

    /**
     * Both offset variants are separate strings from offset; a value of "offset" matches neither.
     */
    public static final String offsetTime = "offsetTime";
    public static final String offsetId = "offsetId";
    public static final String roomName = "roomName";
    public static final String requestSong = "requestSong";

    public static final String joinMicQueue = "joinMicQueue";


    public static final String isVip = "isVip";

    public static final String roomOwnerId = "roomOwnerId";

    public static final String hasManageMic = "hasManageMic";


    //礼品id
    public static final String giftId = "giftId";
    public static final String groupChatId = "groupChatId";



    /*录制*/
    public static final String savaRecord = "recording";

    /**
     * bind and unbind hold strings that differ only by the "un" prefix.
     */
    public static final String bind = "bind";
    public static final String unbind = "unbind";

    public static final String sendTime = "sendTime";

    public static final String position = "position";

    // 关系
    public static final String relationship = "relationship";


    public static final String keyHeight = "keyHeight";

    public static final String accompany = "accompany";
    public static final String chat = "chat";
    public static final String email = "email";
    public static final String money = "money";
    public static final String noticeType = "noticeType";
    /**
     * Distinct from pageSelectCount, which holds its own longer string.
     */
    public static final String page = "page";
    public static final String setting = "setting";
    public static final String tagId = "tagId";
    public static final String tagName = "tagName";
}
