/*
 * Builds analytics events for login, purchase, share, app start, feed making and two room games,
 * and hands each one to the BranchAnalysisTools that BranchManager provides when the object is
 * built. Each method flattens its arguments into a HashMap of string keys and values, turning
 * numbers into strings with String.valueOf. Every method except eventAppStart stamps the event
 * with TimeFormat.getServerTimeByLocal at the moment of the call. The song quiz and draw game
 * methods all go through the four-argument eventCustom with an empty operation name. They all skip
 * reporting when userId is negative or roomId is empty. The only state kept is the tools
 * reference.
 */
package com.pelnoren.chunk.branch;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.branch.analysis.BranchAnalysisTools;
import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.app.utils.TimeFormat;

import java.util.HashMap;

public class BranchAnalysis {

    /**
     * Read once in the constructor and final, so this object keeps the instance it got then and
     * shares it across every event method.
     */
    private final BranchAnalysisTools analysisTools;

    public BranchAnalysis() {
        analysisTools = BranchManager.ins().getAnalysisTools();
    }

    /**
     * 用户登陆事件
     */
    public void eventLogin(Context context, HashMap<String, String> customMap) {
        // A null context drops the login event with nothing sent. The event id is always the fixed
        // string login.
        if (context == null) { return; }
        // 登陆标记
        String id = "login";
        // 获取服务器时间戳
        long serverTime = TimeFormat.getServerTimeByLocal();
        // customMap goes through exactly as the caller gave it, including when it is null.
        analysisTools.eventLogin(context, id, serverTime, customMap);
    }

    /**
     * 购买事件
     *
     * @param context       context
     * @param feature       来源
     * @param price         价格
     * @param transactionId 交易流水
     * @param productID     商品分类
     */
    public void eventBuy(Context context, String feature, double price, String transactionId, String productID) {
        // There is no null-context check here, unlike in eventLogin and eventShare, so the context
        // reaches the tools as given.
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("feature", feature);
        // price is turned into a string with String.valueOf(double), so 5 becomes "5.0" and 0.99
        // stays "0.99". The numeric price itself is passed separately below.
        customProperties.put("price", String.valueOf(price));
        customProperties.put("payTransactionId", transactionId);
        customProperties.put("productCategory", productID);
        // productID fills both the product argument and the productCategory property. The currency
        // is always sent as USD.
        analysisTools.eventBuy(context, productID, price, "USD", transactionId, TimeFormat.getServerTimeByLocal(), customProperties);
    }

    /**
     * 分享
     *
     * @param context      context
     * @param abTestInfo   事件id，同时作为campaign上报
     * @param targetId        分享的目标id
     * @param shareChannel 分享渠道
     * @param action       分享的动作
     * @param source       分享来源
     */
    public void eventShare(Context context, String abTestInfo, String targetId, String shareChannel, String action, String source) {
        if (context == null) { return; }
        HashMap<String, String> customMap = new HashMap<>();
        // abTestInfo is used twice: it is the campaign property here and also the event id in the
        // call below.
        customMap.put("campaign", abTestInfo);
        // tags and stage are added only when their values are non-empty, so a blank targetId or
        // action leaves the key out entirely. channel and feature are always written, even when
        // null.
        if (!TextUtils.isEmpty(targetId)) {
            customMap.put("tags", targetId);
        }
        customMap.put("channel", shareChannel);
        if (!TextUtils.isEmpty(action)) {
            customMap.put("stage", action);
        }
        customMap.put("feature", source);
        long serverTime = TimeFormat.getServerTimeByLocal();
        // The operation name here is null, whereas the feed and game methods pass an empty string
        // through the four-argument eventCustom.
        analysisTools.eventCustom(context, abTestInfo, serverTime, null, customMap);
    }

    /**
     * 用户app启动统计
     *
     * @param context context
     * @param userId  要统计用户的id
     */
    public void eventAppStart(Context context, String userId) {
        if (context == null) { return; }
        // A start with no user id is not reported. For example, both null and "" return here
        // before any map is built.
        if (userId == null || userId.length() <= 0) { return; }
        HashMap<String, String> customMap = new HashMap<>();
        customMap.put("user_id", userId);
        // Sent under the fixed id start through eventWithoutCommonProperties, with user_id as the
        // only property and no timestamp argument.
        analysisTools.eventWithoutCommonProperties(context, "start", customMap);
    }


    /**
     * The shortest custom path: one feature property, a null operation name and the current
     * timestamp. It has no null-context check.
     */
    public void eventCustom(Context context, String id, String source) {
        HashMap<String, String> customMap = new HashMap<>();
        customMap.put("feature", source);
        analysisTools.eventCustom(context, id, TimeFormat.getServerTimeByLocal(), null, customMap);
    }

    /**
     * 动态制作上报事件
     *
     * @param context context
     * @param rootId   rootId
     * @param feature  feature
     * @param action   action
     * @param feedType feedType
     */
    public void eventFeedCustom(Context context, String rootId, String feature, String action, String feedType, String chorusType, String mediaType) {
        // Only rootId is checked. action, feedType, chorusType and mediaType may be null or empty
        // and still go into the map.
        if (TextUtils.isEmpty(rootId)) { return; }
        HashMap<String, String> customMap = new HashMap<>();
        customMap.put("rootId", rootId);
        customMap.put("action", action);
        customMap.put("feedType", feedType);
        customMap.put("feature", feature);
        customMap.put("chorusType", chorusType);
        customMap.put("mediaType", mediaType);
        // Reported under the fixed id feed_make_report with an empty operation name, through the
        // four-argument overload.
        eventCustom(context, "feed_make_report", "", customMap);
    }

    /**
     * 自定义事件埋点
     */
    public void eventCustom(Context context, String id, String operationName, HashMap<String, String> customProperties) {
        // Every feed and game method passes through this call. The timestamp is read here, so it
        // reflects when this method runs and not any time carried in the properties.
        analysisTools.eventCustom(context, id, TimeFormat.getServerTimeByLocal(), operationName, customProperties);
    }

    /**
     * 五元猜歌进入房间
     *
     * @param userId       用户ID (头部事件参数)
     * @param roomId       房间ID/场次ID (头部事件参数)
     * @param source       进入方式(点头列表发房/点头动态/√进入房间按钮/房间分享/其他)
     * @param styleId      歌单ID
     * @param roomStatus   房间状态（1=准备 2=开始 3=结束 4=开天窗 5=内容安全）
     * @param playId       场次ID
     * @param playNumber   场次号
     * @param seatPermission 申请上架状态
     * @param seatMember
     * @param roomMember
     * @param narrator
     */
    public void eventSongQuizEnterRoomCustom(Context context, int userId, String roomId, String source, String styleId, int roomStatus, String playId, int playNumber,
                                             int seatPermission, int seatMember, int roomMember, String narrator) {
        // This guard is shared by all game events. A userId of 0 passes and only negative values
        // stop the report; a null or empty roomId also stops it. For example, userId -1 with
        // roomId "r1" returns without sending anything.
        if (userId < 0 || TextUtils.isEmpty(roomId)) { return; }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        // Among the song quiz events, source and seatPermission are sent only by this enter-room
        // event.
        customProperties.put("source", source);
        customProperties.put("styleId", styleId);
        customProperties.put("roomStatus", String.valueOf(roomStatus));
        customProperties.put("playId", playId);
        customProperties.put("playNumber", String.valueOf(playNumber));
        customProperties.put("seatPermission", String.valueOf(seatPermission));
        customProperties.put("seatMember", String.valueOf(seatMember));
        // The narrator is stored under the generic key id, the same key the other song quiz
        // methods use for their id parameter.
        customProperties.put("id", narrator);
        customProperties.put("roomMember", String.valueOf(roomMember));
        eventCustom(context, "songquiz_EnterRoom", "", customProperties);
    }

    /**
     * 五元猜歌用户上麦
     *
     * @param userId       用户ID (头部事件参数)
     * @param roomId       房间ID/场次ID (头部事件参数)
     * @param styleId      歌单ID
     * @param roomStatus   房间状态（1=准备 2=开始 3=结束 4=开天窗 5=内容安全）
     * @param playId       场次ID
     * @param playNumber   场次号
     * @param seatMember
     * @param roomMember
     * @param narrator     报幕员ID
     */
    public void eventSongQuizSeatOnCustom(Context context, int userId, String roomId, String styleId, int roomStatus, String playId, int playNumber,
                                          int seatMember, int roomMember, String narrator) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) {
            return;
        }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("styleId", styleId);
        customProperties.put("roomStatus", String.valueOf(roomStatus));
        customProperties.put("playId", playId);
        customProperties.put("playNumber", String.valueOf(playNumber));
        customProperties.put("seatMember", String.valueOf(seatMember));
        customProperties.put("id", narrator);
        customProperties.put("roomMember", String.valueOf(roomMember));
        // The property set matches the enter-room event, minus source and seatPermission.
        eventCustom(context, "songquiz_seat_on", "", customProperties);
    }

    /**
     * 五元猜歌用户下麦
     *
     * @param userId       用户ID (头部事件参数)
     * @param roomId       房间ID/场次ID (头部事件参数)
     * @param styleId      歌单ID
     * @param roomStatus   房间状态（1=准备 2=开始 3=结束 4=开天窗 5=内容安全）
     * @param playId       场次ID
     * @param playNumber   场次号
     * @param seatMember
     * @param id           报幕员ID
     * @param roomMember
     * @param offReason    下麦原因 1表示主动下麦 2表示被强制下麦
     */
    public void eventSongQuizSeatOffCustom(Context context, int userId, String roomId, String styleId, int roomStatus, String playId, int playNumber,
                                           int seatMember, int roomMember, int offReason, String id) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) {
            return;
        }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("styleId", styleId);
        customProperties.put("roomStatus", String.valueOf(roomStatus));
        customProperties.put("playId", playId);
        customProperties.put("playNumber", String.valueOf(playNumber));
        customProperties.put("seatMember", String.valueOf(seatMember));
        customProperties.put("id", id);
        customProperties.put("roomMember", String.valueOf(roomMember));
        // offReason is sent as its decimal string, so 2 becomes "2", with no check that it is one
        // of the documented values.
        customProperties.put("offReason", String.valueOf(offReason));
        eventCustom(context, "songquiz_seat_off", "", customProperties);
    }

    /**
     * 五元猜歌准备阶段
     *
     * @param userId       用户ID (头部事件参数)
     * @param roomId       房间ID/场次ID (头部事件参数)
     * @param styleId      歌单ID
     * @param roomStatus   房间状态（1=准备 2=开始 3=结束 4=开天窗 5=内容安全）
     * @param playId       场次ID
     * @param playNumber   场次号
     * @param seatMember
     * @param roomMember
     * @param id           报幕员ID
     */
    public void eventSongQuizPreparationCustom(Context context, int userId, String roomId, String styleId, int roomStatus, String playId,
                                               int playNumber, int seatMember, int roomMember, String id) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) { return; }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("styleId", styleId);
        customProperties.put("roomStatus", String.valueOf(roomStatus));
        customProperties.put("playId", playId);
        customProperties.put("playNumber", String.valueOf(playNumber));
        customProperties.put("seatMember", String.valueOf(seatMember));
        customProperties.put("id", id);
        customProperties.put("roomMember", String.valueOf(roomMember));
        // Sends the same nine properties as the seat-on event; only the event id
        // songquiz_preparation tells them apart.
        eventCustom(context, "songquiz_preparation", "", customProperties);
    }

    /**
     * 五元猜歌开始阶段
     *
     * @param userId       用户ID (头部事件参数)
     * @param roomId       房间ID/场次ID (头部事件参数)
     * @param styleId      歌单ID
     * @param roomStatus   房间状态（1=准备 2=开始 3=结束 4=开天窗 5=内容安全）
     * @param playId       场次ID
     * @param playNumber   场次号
     * @param seatMember
     * @param roomMember
     * @param id           报幕员ID
     */
    public void eventSongQuizPlayStartCustom(Context context, int userId, String roomId, String styleId, int roomStatus, String playId, int playNumber,
                                             int seatMember, int roomMember, String id) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) { return; }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("styleId", styleId);
        customProperties.put("roomStatus", String.valueOf(roomStatus));
        customProperties.put("playId", playId);
        customProperties.put("playNumber", String.valueOf(playNumber));
        customProperties.put("seatMember", String.valueOf(seatMember));
        customProperties.put("id", id);
        customProperties.put("roomMember", String.valueOf(roomMember));
        // Sends the nine shared properties again; only the id songquiz_playStart separates it from
        // the preparation event.
        eventCustom(context, "songquiz_playStart", "", customProperties);
    }

    /**
     * 五元猜歌结束阶段
     *
     * @param userId       用户ID (头部事件参数)
     * @param roomId       房间ID/场次ID (头部事件参数)
     * @param styleId      歌单ID
     * @param roomStatus   房间状态（1=准备 2=开始 3=结束 4=开天窗 5=内容安全）
     * @param playId       场次ID
     * @param playNumber   场次号
     * @param seatMember
     * @param roomMember
     * @param endReason    结束原因，1表示猜出歌曲 2表示全部人上麦直接结束 3-内容安全
     * @param id           报幕员ID
     */
    public void eventSongQuizPlayEndCustom(Context context, int userId, String roomId, String styleId, int roomStatus, String playId, int playNumber,
                                           int seatMember, int roomMember, int endReason, String id) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) { return; }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("styleId", styleId);
        customProperties.put("roomStatus", String.valueOf(roomStatus));
        customProperties.put("playId", playId);
        customProperties.put("playNumber", String.valueOf(playNumber));
        customProperties.put("seatMember", String.valueOf(seatMember));
        customProperties.put("id", id);
        customProperties.put("roomMember", String.valueOf(roomMember));
        // endReason is the only property added beyond the shared nine. For example, 3 is sent as
        // "3".
        customProperties.put("endReason", String.valueOf(endReason));
        eventCustom(context, "songquiz_playEnds", "", customProperties);
    }

    /**
     * 五元猜歌退出房间
     * @param userId       用户ID (头部事件参数)
     * @param roomId       房间ID/场次ID (头部事件参数)
     * @param styleId      歌单ID
     * @param roomStatus   房间状态（1=准备 2=开始 3=结束 4=开天窗 5=内容安全）
     * @param playId       场次ID
     * @param playNumber   场次号
     * @param seatMember
     * @param roomMember
     * @param id           报幕员ID
     * @param quitReason    退出原因，1表示正常点击返回，2表示被迫离开(系统踢人或断麦）
     */
    public void eventSongQuizRoomQuitCustom(Context context, int userId, String roomId, String styleId, int roomStatus, String playId, int playNumber,
                                            int seatMember, int roomMember, int quitReason, String id) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) { return; }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("styleId", styleId);
        customProperties.put("roomStatus", String.valueOf(roomStatus));
        customProperties.put("playId", playId);
        customProperties.put("playNumber", String.valueOf(playNumber));
        customProperties.put("seatMember", String.valueOf(seatMember));
        customProperties.put("id", id);
        customProperties.put("roomMember", String.valueOf(roomMember));
        // quitReason is the only property added beyond the shared nine. Values 1 and 2 are not
        // enforced, and any int is turned into a string.
        customProperties.put("quitReason", String.valueOf(quitReason));
        eventCustom(context, "songquiz_roomQuit", "", customProperties);
    }

    /**
     * 你画我猜进入房间
     */
    public void eventGuessDrawRoomEnterRoom(Context context,int userId,String roomId,String playMode,
                                            int room_class,String source,int room_status,String dict_theme,
                                            int play_number,int seatMember,int roomMember,String gameMasterId){
        // Uses the same guard as the song quiz events. The draw events use ids without a prefix,
        // such as EnterRoom and playStart, so they are told apart from the song quiz ones by their
        // id strings and by playMode and roomClass, which only the draw events carry.
        if(userId<0||TextUtils.isEmpty(roomId)){
            return;
        }
        HashMap<String,String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("playMode",playMode);
        // Snake-case parameters are mapped to camelCase keys: room_class to roomClass, room_status
        // to roomStatus, dict_theme to theme and play_number to playNumber.
        customProperties.put("roomClass", String.valueOf(room_class));
        customProperties.put("source",source);
        customProperties.put("roomStatus", String.valueOf(room_status));
        customProperties.put("theme",dict_theme);
        customProperties.put("playNumber", String.valueOf(play_number));
        customProperties.put("seatMember", String.valueOf(seatMember));
        customProperties.put("roomMember", String.valueOf(roomMember));
        // No playId is sent on entering, whereas each later draw event includes one.
        customProperties.put("id",gameMasterId);
        eventCustom(context,"EnterRoom","",customProperties);

    }

    /**
     * 你画我猜准备阶段
     */
    public void eventGuessDrawRoomSeatPreparation(Context context,int userId,String roomId,String playMode,
                                                  int room_class,int room_status,String playId,
                                                  int playNumber,int seatMember,int roomMember,String guessMasterId) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) {
            return;
        }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("playMode",playMode);
        customProperties.put("roomClass",String.valueOf(room_class));
        customProperties.put("roomStatus",String.valueOf(room_status));
        customProperties.put("playId",playId);
        customProperties.put("playNumber",String.valueOf(playNumber));
        customProperties.put("seatMember",String.valueOf(seatMember));
        customProperties.put("roomMember",String.valueOf(roomMember));
        customProperties.put("id",guessMasterId);
        // The preparation and playStart events carry the same ten properties; only the event id
        // differs.
        eventCustom(context,"preparation","",customProperties);
    }

    /**
     * 你画我猜开始阶段
     */
    public void eventGuessDrawRoomSeatPlayStart(Context context,int userId,String roomId,String playMode,
                                                int room_class,int room_status,String playId,
                                                int playNumber,int seatMember,int roomMember,String guessMasterId) {
        if (userId < 0 || TextUtils.isEmpty(roomId)) {
            return;
        }
        HashMap<String, String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("playMode",playMode);
        customProperties.put("roomClass",String.valueOf(room_class));
        customProperties.put("roomStatus",String.valueOf(room_status));
        customProperties.put("playId",playId);
        customProperties.put("playNumber",String.valueOf(playNumber));
        customProperties.put("seatMember",String.valueOf(seatMember));
        customProperties.put("roomMember",String.valueOf(roomMember));
        customProperties.put("id",guessMasterId);
        eventCustom(context,"playStart","",customProperties);
    }

    /**
     * 你画我猜上麦
     */
    public void eventGuessDrawRoomSeatOn(Context context,int userId,String roomId,String playMode,
                                         int room_class,int room_status,int seatPermission,
                                         String dict_theme,String seatInfo,String playId,
                                         int playNumber,int seatMember,int roomMember,String guessMasterId){
        if(userId < 0 || TextUtils.isEmpty(roomId)){
            return;
        }
        HashMap<String,String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("playMode",playMode);
        customProperties.put("roomClass",String.valueOf(room_class));
        customProperties.put("roomStatus",String.valueOf(room_status));
        // Among the draw events, only seat_on sends seatPermission. seatInfo and theme are also
        // sent by seat_off and roomQuit, and theme by EnterRoom as well.
        customProperties.put("seatPermission",String.valueOf(seatPermission));
        customProperties.put("theme",dict_theme);
        customProperties.put("seatInfo",seatInfo);
        customProperties.put("playNumber",String.valueOf(playNumber));
        customProperties.put("seatMember",String.valueOf(seatMember));
        customProperties.put("roomMember",String.valueOf(roomMember));
        customProperties.put("playId",playId);
        customProperties.put("id",guessMasterId);

        eventCustom(context,"seat_on","",customProperties);
    }

    /**
     * 你画我猜下麦数据
     */
    public void eventGuessDrawRoomSeatOff(Context context,int userId,String roomId,String playMode,
                                          int room_class,int room_status,String dict_theme,
                                          String seatInfo,String playId,int playNumber,
                                          int seatMember,int roomMember,int offReason,int score,String guessMasterId){
        if(userId < 0 || TextUtils.isEmpty(roomId)){
            return;
        }
        HashMap<String,String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("playMode",playMode);
        customProperties.put("roomClass",String.valueOf(room_class));
        customProperties.put("roomStatus",String.valueOf(room_status));
        customProperties.put("playId",playId);
        customProperties.put("playNumber",String.valueOf(playNumber));
        customProperties.put("seatMember",String.valueOf(seatMember));
        customProperties.put("roomMember",String.valueOf(roomMember));
        customProperties.put("id",guessMasterId);
        customProperties.put("seatInfo",seatInfo);
        customProperties.put("theme",dict_theme);
        // score and offReason are turned into strings, so a score of 120 becomes "120". theme and
        // seatInfo are copied as given, null included.
        customProperties.put("score",String.valueOf(score));
        customProperties.put("offReason",String.valueOf(offReason));
        eventCustom(context,"seat_off","",customProperties);
    }

    /**
     * 你画我猜结束阶段
     */
    public void eventGuessDrawRoomSeatPlayEnds(Context context,int userId,String roomId,String playMode,
                                               int room_class,int room_status,String playId,
                                               int playNumber,int seatMember,int roomMember,
                                               int endReason,String result,String guessMasterId){
        if(userId < 0 || TextUtils.isEmpty(roomId)){
            return;
        }
        HashMap<String,String> customProperties = new HashMap<>();
        customProperties.put("userId", String.valueOf(userId));
        customProperties.put("roomId", roomId);
        customProperties.put("playMode",playMode);
        customProperties.put("roomClass",String.valueOf(room_class));
        customProperties.put("roomStatus",String.valueOf(room_status));
        customProperties.put("playId",playId);
        customProperties.put("playNumber",String.valueOf(playNumber));
        customProperties.put("seatMember",String.valueOf(seatMember));
        customProperties.put("roomMember",String.valueOf(roomMember));
        customProperties.put("endReason",String.valueOf(endReason));
        // result is copied as a string while endReason is turned into one. No theme or seatInfo is
        // sent at play end.
        customProperties.put("result",result);
        customProperties.put("id",guessMasterId);
        eventCustom(context,"playEnds","",customProperties);
    }

    /**
     * 你画我猜退出房间
     */
    public void eventGuessDrawRoomQuit(Context context,int userId,String roomId, String playMode,
                                       int room_class,int room_status,String dict_theme,
                                       String seatInfo,String playId,int playNumber,
                                       int seatMember,int roomMember,int quitReason,String guessMasterId){
        if(userId < 0 || TextUtils.isEmpty(roomId)){
            return;
        }
        HashMap<String,String> customProperties = new HashMap<>();
        customProperties.put("userId",String.valueOf(userId));
        customProperties.put("roomId",roomId);
        customProperties.put("playMode",playMode);
        customProperties.put("roomClass",String.valueOf(room_class));
        customProperties.put("roomStatus",String.valueOf(room_status));
        customProperties.put("playId",playId);
        customProperties.put("playNumber",String.valueOf(playNumber));
        customProperties.put("seatMember",String.valueOf(seatMember));
        customProperties.put("roomMember",String.valueOf(roomMember));
        customProperties.put("seatInfo",seatInfo);
        customProperties.put("theme",dict_theme);
        customProperties.put("id",guessMasterId);
        // Carries the same seat and theme details as seat_off, plus quitReason as a decimal
        // string, but no score.
        customProperties.put("quitReason",String.valueOf(quitReason));
        eventCustom(context,"roomQuit","",customProperties);
    }

}
