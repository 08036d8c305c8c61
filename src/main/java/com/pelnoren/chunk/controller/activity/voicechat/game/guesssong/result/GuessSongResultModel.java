/*
 * Supplies the data for the in-room guess-song result screen. It holds the game-over parameters,
 * or fallback room and play ids, set through setParam, and the getters answer from them. Network
 * calls fetch praise titles (after a local cache read), give a praise title, load a finished
 * game's result by room and play, or load a record detail by play id, each replying through the
 * listener passed in. Incoming praise messages update the held teams in place. Follow requests add
 * attention for one player, or for every other player who is neither a friend nor blacklisted.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongPraiseTitleEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongPraiseTitleInfo;
import com.pelnoren.chunk.model.guess.song.GuessSongRecordDetailEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GuessSongResultModel
 * 房间内猜歌结算
 */
public final class GuessSongResultModel implements GuessSongResultContract.IModel {

    /**
     * Null when the screen opens without a finished-game result; the getters then fall back to the
     * history ids or to defaults. onReceivePraiseMessage changes the teams inside this object in
     * place.
     */
    private GuessSongGameOverParam gameOverParam;
    /**
     * Read only by getParamRoomId and getParamPlayId, and only while gameOverParam is null.
     */
    private String historyRoomId;
    private String historyPlayId;
    /**
     * Copied into every GuessSongGameOverParam built from an online or record-detail response.
     */
    private boolean isAutoStart;
    /**
     * 是否在线数据模式(false - 用的游戏结束的结果参数，true - 网络获取数据)
     */
    private boolean isOnlineDataMode = false;
    /** 是否展示关注按钮 */
    private boolean showFollowButton = false;
    /** 是否是由结算记录跳入 */
    private boolean isFromRecordList;

    /**
     * Must run before the getters and requests, which read the fields it fills; it calls init last
     * so the follow-button flag is worked out from the newly stored teams.
     */
    @Override
    public void setParam(GuessSongGameOverParam gameOverParam, String historyRoomId, String historyPlayId, boolean isAutoStart, boolean isFromRecordList) {
        this.gameOverParam = gameOverParam;
        this.historyRoomId = historyRoomId;
        this.historyPlayId = historyPlayId;
        this.isAutoStart = isAutoStart;
        this.isFromRecordList = isFromRecordList;
        init();
    }

    /**
     * Merges the blue list and then the red list, and looks for the first other player who is
     * neither a friend nor blacklisted. For example, with self id 5 and players 5, 8 (a friend)
     * and 9, it skips 5, leaves the flag false at 8, sets it true at 9 and stops there.
     */
    private void init() {
        if (gameOverParam == null) {
            return;
        }
        ArrayList<GuessSongResultUserEntity> userEntities = new ArrayList<>();
        if (gameOverParam.getBlueTeamEntity().getUserList() != null) {
            userEntities.addAll(gameOverParam.getBlueTeamEntity().getUserList());
        }
        if (gameOverParam.getRedTeamEntity().getUserList() != null) {
            userEntities.addAll(gameOverParam.getRedTeamEntity().getUserList());
        }
        IMManagerPartyExtChat extChat = IMManagerParty.instance().getExtChat();
        int selfUserId = BaseUserConfig.ins().getUserIdInt();
        for (GuessSongResultUserEntity userEntity : userEntities) {
            if (selfUserId != userEntity.getUserId()) {
                if (!showFollowButton) {
                    showFollowButton = !extChat.hasFriend(userEntity.getUserId()) && !extChat.isInBlacklist(userEntity.getUserId());
                }
                if (showFollowButton) {
                    break;
                }
            }
        }
    }

    @Override
    public boolean hasGameOverParam() {
        return gameOverParam != null;
    }

    @Override
    public boolean showFollowButton() {
        return showFollowButton;
    }

    @Override
    public String getParamRoomId() {
        // Prefers the id in the game-over parameters, so the history id is used only when no
        // result was passed in.
        return gameOverParam != null ? gameOverParam.getRoomId() : historyRoomId;
    }

    @Override
    public String getParamPlayId() {
        return gameOverParam != null ? gameOverParam.getPlayId() : historyPlayId;
    }

    @Override
    public int getParamMvpUserId() {
        // Zero stands for no MVP when there are no game-over parameters.
        return gameOverParam != null ? gameOverParam.getMvpUserId() : 0;
    }

    @Override
    public GuessSongResultTeamEntity getParamRedTeamEntity() {
        return gameOverParam != null ? gameOverParam.getRedTeamEntity() : null;
    }

    @Override
    public GuessSongResultTeamEntity getParamBlueTeamEntity() {
        return gameOverParam != null ? gameOverParam.getBlueTeamEntity() : null;
    }

    @Override
    public String getParamWinner() {
        return gameOverParam != null ? gameOverParam.getWinner() : null;
    }

    @Override
    public long getParamAutoReturnEndTime() {
        if (gameOverParam == null) {
            return 0L;
        } else {
            // Milliseconds left until the automatic return, measured against the server clock and
            // clamped at zero. For example, an end time of 10000 at server time 7500 gives 2500,
            // and at 12000 it gives 0.
            long differ = (gameOverParam.getReturnEndTimeMs() - TimeFormat.getServerTimeMillisByLocal());
            return differ > 0 ? differ : 0;
        }
    }

    /**
     * 解析基础称赞数据
     */
    private List<BasePraiseTitleEntity> parseBasePraiseTitleData(JSONObject data) {
        // Returns null when data or its praiseTitles array is missing, and a list, possibly empty,
        // when the array exists. Entries that are not objects, or that fail assertSelfNonNull, are
        // dropped. Callers treat null and an empty list the same way through
        // CollectionUtils.isEmpty.
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("praiseTitles");
            if (jsonArray != null) {
                List<BasePraiseTitleEntity> tmpList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        BasePraiseTitleEntity basePraiseTitleEntity = new BasePraiseTitleEntity(json);
                        if (basePraiseTitleEntity.assertSelfNonNull()) {
                            tmpList.add(basePraiseTitleEntity);
                        }
                    }
                }
                return tmpList;
            }
        }
        return null;
    }

    @Override
    public void requestUserPraiseTitleWithLocalCache(final Context context, final IRequestUserPraiseTitleList listener) {
        // 0: 后台读取缓存, 1: 主线程回调
        new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int command, Object[] objects) {
                switch (command) {
                    case 0:
                        // When the cache yields no titles, the method falls back to a network
                        // request that replies through its own callback. Otherwise it reposts this
                        // same handler with command 1, carrying the parsed list to the listener.
                        JSONObject data = HelperUtils.getHelperAppInstance().getGuessSongTitlesCache();
                        final List<BasePraiseTitleEntity> basePraiseTitleEntities = parseBasePraiseTitleData(data);
                        if (CollectionUtils.isEmpty(basePraiseTitleEntities)) {
                            requestUserPraiseTitle(context, listener);
                        } else {
                            new Task(1, this, basePraiseTitleEntities).postToUI();
                        }
                        break;
                    case 1:
                        // Only the command 1 task posts exactly one object, the parsed list, so
                        // this check guards the cast below.
                        if (objects.length == 1) {
                            if (listener != null) {
                                listener.onSuccess((List<BasePraiseTitleEntity>) objects[0]);
                            }
                        }
                        break;
                }
            }
        }).postToBackground();
    }

    @Override
    public void requestUserPraiseTitle(Context context, final IRequestUserPraiseTitleList listener) {
        // Always fetches from the network. onParseData stores the raw response as the cache that
        // requestUserPraiseTitleWithLocalCache reads, so later calls can skip the request.
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<BasePraiseTitleEntity>>() {
            @Override
            protected void onRequestSuccess(List<BasePraiseTitleEntity> basePraiseTitleEntities) {
                if (listener != null) {
                    listener.onSuccess(basePraiseTitleEntities);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorInfo) {
                if (listener != null) {
                    listener.onFail(errorCode, errorInfo);
                }
            }

            @Override
            protected List<BasePraiseTitleEntity> onParseData(JSONObject data) {
                // The raw JSON is cached before parsing, so it is stored even when parsing yields
                // null or an empty list.
                HelperUtils.getHelperAppInstance().setGuessSongTitles(data);
                return parseBasePraiseTitleData(data);
            }
        }).interfaceName("/v3/api/songquiz/praise/titles")
                .httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        requestBuilder.buildOwn().enqueue();
    }

    @Override
    public void givePraiseTitle(Context context, String roomId, String playId, int targetUserId, int praiseTitleId, final IGiveListener listener) {
        // Posts the room, play, target user and title id. The server time reaches onGiveSuccess
        // because the request is built with buildWithSerTimeOwn.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data, long serverTime) {
                if (listener != null) {
                    listener.onGiveSuccess(serverTime);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorInfo) {
                // 称赞标题不存在时重新拉取标题列表
                if (errorCode == 443162) {
                    // Only for this one error code does it refetch the title list and hand it to
                    // onGiveFailByNotExistPraiseTitle. Any other failure, or a failed refetch,
                    // ends without a listener callback.
                    requestUserPraiseTitle(context, new IRequestUserPraiseTitleList() {
                        @Override
                        public void onSuccess(List<BasePraiseTitleEntity> basePraiseTitleEntities) {
                            if (listener != null) {
                                listener.onGiveFailByNotExistPraiseTitle(basePraiseTitleEntities);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorInfo) {
                            // no op
                        }
                    });
                }
            }
        }).interfaceName("/v3/api/songquiz/give/praise")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        builder.param("roomId", String.valueOf(roomId));
        builder.param("playId", String.valueOf(playId));
        builder.param("userId", String.valueOf(targetUserId));
        builder.param("praiseTitleId", String.valueOf(praiseTitleId));
        builder.buildWithSerTimeOwn().enqueue();
    }

    @Override
    public void onReceivePraiseMessage(GuessSongPraiseTitleMessage message) {
        // Ignores the message when no game-over parameters are held or it belongs to another play.
        // Otherwise the update lands in gameOverParam itself, so later team getters return the
        // praised state.
        if (gameOverParam != null && message.isSamePlay(gameOverParam.getPlayId())) {
            BasePraiseTitleEntity praiseTitleEntity = message.getPraiseTitleEntity();
            if (praiseTitleEntity != null) {
                // Wraps the praise title with the message's sender and send time before it is
                // attached to the target user.
                GuessSongPraiseTitleEntity praiseTitleEntity1 = new GuessSongPraiseTitleEntity(praiseTitleEntity, message.getSender(), message.getSendTime());
                gameOverParam.updateTeamEntity(message.getTargetUserId(), praiseTitleEntity1);
            }
        }
    }

    @Override
    public void setOnlineDataMode() {
        // One-way switch: nothing in this class sets the flag back to false.
        isOnlineDataMode = true;
    }

    @Override
    public boolean isOnlineDataMode() {
        return isOnlineDataMode;
    }

    @Override
    public void registerGuessSongResult(final Context context, final IRequestOnlineResult listener) {
        // Both ids are captured before the request so the success callback reports the ids that
        // were queried. If either is empty, the method returns without calling the listener.
        final String roomId = getParamRoomId();
        final String playId = getParamPlayId();
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(playId)) {
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GuessSongGameOverParam>() {
                @Override
                protected void onRequestSuccess(GuessSongGameOverParam param) {
                    if (listener != null) {
                        listener.onSuccess(param, roomId, playId);
                    }
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorInfo) {
                    if (listener != null) {
                        listener.onFail(errorCode, errorInfo);
                    }
                }

                @Override
                protected GuessSongGameOverParam onParseData(JSONObject data) {
                    if (data != null) {
                        // 游戏结束消息
                        String gameOverMessageString = data.optString("gameOverResult");
                        // The game-over result arrives as a JSON string nested in the response, so
                        // it is parsed a second time here.
                        JSONObject gameOverMessageJson = JsonUtils.getJSONObject(gameOverMessageString);
                        if (gameOverMessageJson != null) {
                            GuessSongRoomGameOverMessage.Entity entity = new GuessSongRoomGameOverMessage.Entity(gameOverMessageJson);
                            // The result is null unless the entity is valid and a userPraises
                            // array is present; an empty array is accepted and simply adds no
                            // titles.
                            if (entity.isValid()) {
                                // 评语
                                JSONArray userPraises = data.optJSONArray("userPraises");
                                if (userPraises != null) {
                                    // The room id comes from the request rather than from the
                                    // message entity, and isAutoStart comes from this model.
                                    GuessSongGameOverParam gameOverParam = new GuessSongGameOverParam(entity.getGameOverReason(), 0, 0, entity.getWinner(), entity.getMvpUserId(), entity.getRedTeamEntity(), entity.getBlueTeamEntity(), roomId, entity.getPlayId(), isAutoStart);
                                    // Praise titles are merged into the user lists of the new
                                    // parameters' teams, so the returned object already carries
                                    // them.
                                    parsePraiseTitles(userPraises, gameOverParam.getBlueTeamEntity(), gameOverParam.getRedTeamEntity());
                                    return gameOverParam;
                                }
                            }
                        }
                    }
                    return null;
                }

                // Each entry needs a positive targetUserId and a non-empty title array. Its titles
                // are built, invalid ones dropped, and each is offered to the blue team first; the
                // red team is tried only when the blue attempt returns false.
                private void parsePraiseTitles(JSONArray praiseTitles, GuessSongResultTeamEntity blueTeam, GuessSongResultTeamEntity redTeam) {
                    if (praiseTitles != null && praiseTitles.length() > 0) {
                        for (int i = 0; i < praiseTitles.length(); i++) {
                            JSONObject val = praiseTitles.optJSONObject(i);
                            int targetUserId = val.optInt("targetUserId");
                            JSONArray praiseTitleJsons = val.optJSONArray("praiseTitles");
                            if (targetUserId > 0 && praiseTitleJsons != null && praiseTitleJsons.length() > 0) {
                                List<GuessSongPraiseTitleEntity> praiseTitleEntities = new ArrayList<>();
                                for (int j = 0; j < praiseTitleJsons.length(); j++) {
                                    GuessSongPraiseTitleEntity praiseTitleEntity = new GuessSongPraiseTitleEntity(praiseTitleJsons.optJSONObject(j));
                                    if (praiseTitleEntity.assertSelfNonNull()) {
                                        praiseTitleEntities.add(praiseTitleEntity);
                                    }
                                }
                                // 赋值数据
                                for (GuessSongPraiseTitleEntity praiseTitleEntity : praiseTitleEntities) {
                                    // False from the blue team means either the user is not in
                                    // that list or nothing new was added, so the red list is also
                                    // searched in both cases.
                                    if (!parsePraiseTitles(targetUserId, blueTeam.getUserList(), praiseTitleEntity)) {
                                        parsePraiseTitles(targetUserId, redTeam.getUserList(), praiseTitleEntity);
                                    }
                                }
                            }
                        }
                    }
                }

                // Returns true only when something was added. For example, if user 9 already has
                // title 3 from user 4, title 3 from user 4 again returns false, title 3 from user
                // 6 adds user 6 and returns true, and title 7 adds a new title entry and returns
                // true.
                private boolean parsePraiseTitles(int targetUserId, ArrayList<GuessSongResultUserEntity> userEntities, GuessSongPraiseTitleEntity praiseTitleEntity) {
                    if (targetUserId > 0 && !CollectionUtils.isEmpty(userEntities) && praiseTitleEntity != null) {
                        for (GuessSongResultUserEntity userEntity : userEntities) {
                            // 赋值数据
                            if (userEntity.getUserId() == targetUserId) {
                                // 称赞条目
                                GuessSongPraiseTitleInfo praiseTitleInfo = null;
                                for (GuessSongPraiseTitleInfo tmpPraiseTitleInfo : userEntity.getPraiseTitleList()) {
                                    if (tmpPraiseTitleInfo.getPraiseTitleId() == praiseTitleEntity.getPraiseTitleId()) {
                                        praiseTitleInfo = tmpPraiseTitleInfo;
                                        break;
                                    }
                                }
                                if (praiseTitleInfo == null) {
                                    userEntity.getPraiseTitleList().add(new GuessSongPraiseTitleInfo(praiseTitleEntity));
                                    return true;
                                } else {
                                    // 称赞人
                                    GuessSongPraiseTitleInfo.GuessSongPraiseTitleUserInfo praiseTitleUserInfo = null;
                                    for (GuessSongPraiseTitleInfo.GuessSongPraiseTitleUserInfo tmpPraiseTitleUserInfo : praiseTitleInfo.getUsers()) {
                                        if (tmpPraiseTitleUserInfo.getUserId() == praiseTitleEntity.getUserId()) {
                                            praiseTitleUserInfo = tmpPraiseTitleUserInfo;
                                            break;
                                        }
                                    }
                                    if (praiseTitleUserInfo == null) {
                                        praiseTitleInfo.getUsers().add(new GuessSongPraiseTitleInfo.GuessSongPraiseTitleUserInfo(praiseTitleEntity.getUser(), praiseTitleEntity.getCreateTime()));
                                        return true;
                                    }
                                }
                                // The target user was found but this praiser is already listed for
                                // the title, so scanning stops without a change.
                                return false;
                            }
                        }
                    }
                    return false;
                }
            }).interfaceName("/v3/api/songquiz/game/result")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("roomId", roomId)
                    .param("playId", playId)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false);
            // The request carries no loading indicator and no toast, so a failure shows up only
            // through listener.onFail.
            builder.buildOwn().enqueue();
        }
    }

    @Override
    public void requestGuessSongRecordDetail(Context context, final IRequestOnlineResult listener) {
        // Unlike registerGuessSongResult, an empty play id still reaches the listener, as onFail
        // with code 0 and an empty message.
        final String playId = getParamPlayId();
        if (TextUtils.isEmpty(playId)) {
            if (listener != null) {
                listener.onFail(0, "");
            }
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GuessSongGameOverParam>() {
            @Override
            protected void onRequestSuccess(GuessSongGameOverParam param) {
                if (listener != null) {
                    // The record-detail path has no room, so the listener always receives an empty
                    // room id here.
                    listener.onSuccess(param, "", playId);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorInfo) {
                if (listener != null) {
                    listener.onFail(errorCode, errorInfo);
                }
            }

            @Override
            protected GuessSongGameOverParam onParseData(JSONObject data) {
                if (data != null) {
                    GuessSongRecordDetailEntity resultEntity = new GuessSongRecordDetailEntity(data);
                    if (resultEntity.assertSelfNonNull()) {
                        // The zero arguments and the empty room id fill fields that the record
                        // response does not provide; the play id is taken from the response, not
                        // from the request.
                        return new GuessSongGameOverParam(0, 0, 0, resultEntity.getWinner(), resultEntity.getMvpUserId(), resultEntity.getRedTeamEntity(), resultEntity.getBlueTeamEntity(), "", resultEntity.getPlayId(), isAutoStart);
                    }
                }
                return null;

            }
        }).interfaceName("/v3/api/songquiz/user/record/detail")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("playId", playId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false);
        builder.buildOwn().enqueue();
    }

    @Override
    public void requestFollowUser(Context context, BaseUserEntity userEntity, FriendsData.AttentionListener listener) {
        // Both source values are empty for follows started from the record list. Otherwise they
        // are the GUESS_FOLLOW source and type "7".
        String followSource;
        String followSourceType;
        // 如果是结算记录来的，关注特殊处理
        if (isFromRecordList) {
            followSourceType = followSource = "";
        } else {
            followSource = FollowConfig.FollowSource.GUESS_FOLLOW.getSource();
            followSourceType = "7";
        }
        new FriendsData(context).addAttention(userEntity, followSource, followSourceType, listener);
    }

    @Override
    public void requestFollowAllUser(Context context, FriendsData.IBatchFollowListener listener) {
        // Uses the same filter as init, excluding self, friends and blacklisted users, but
        // collects every match instead of stopping at the first.
        ArrayList<BaseUserEntity> userEntities = new ArrayList<>();
        if (gameOverParam != null) {
            ArrayList<GuessSongResultUserEntity> tmpUserEntities = new ArrayList<>();
            if (gameOverParam.getBlueTeamEntity().getUserList() != null) {
                tmpUserEntities.addAll(gameOverParam.getBlueTeamEntity().getUserList());
            }
            if (gameOverParam.getRedTeamEntity().getUserList() != null) {
                tmpUserEntities.addAll(gameOverParam.getRedTeamEntity().getUserList());
            }
            IMManagerPartyExtChat extChat = IMManagerParty.instance().getExtChat();
            int selfUserId = BaseUserConfig.ins().getUserIdInt();
            for (GuessSongResultUserEntity tmpUserEntity : tmpUserEntities) {
                if (selfUserId != tmpUserEntity.getUserId() && !extChat.hasFriend(tmpUserEntity.getUserId()) && !extChat.isInBlacklist(tmpUserEntity.getUserId())) {
                    userEntities.add(tmpUserEntity);
                }
            }
        }
        if (CollectionUtils.isEmpty(userEntities)) {
            // Reached when there are no game-over parameters or every player was filtered out; no
            // request is sent in that case.
            listener.onBatchFailed();
        } else {
            String followSource;
            String followSourceType;
            // 如果是结算记录来的，关注特殊处理
            if (isFromRecordList) {
                followSourceType = followSource = "";
            } else {
                followSource = FollowConfig.FollowSource.GUESS_FOLLOW.getSource();
                followSourceType = "7";
            }
            // The source values are chosen the same way as in requestFollowUser, and all collected
            // users go in a single batch call.
            new FriendsData(context).addAttention(followSource, followSourceType, userEntities, listener);
        }
    }
}
