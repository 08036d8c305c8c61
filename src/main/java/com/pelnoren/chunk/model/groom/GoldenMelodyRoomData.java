/*
 * Sends the requests that put the current user into a grab room: quick start, random match, team
 * fight, accepting a friend's team-fight invite and moving over from a pk room. Each one hands the
 * parsed room entity, or the failure code and message, to a single callback. Each request method
 * first records a pending room with saveRequestingRoom. Its success and failure handlers call the
 * callback only when equalAndClearRequestingRoom returns true for that same room id and type. No
 * request is sent when the weakly held context has been cleared or the callback is null. Every
 * response is parsed by parseData, which also copies the logged-in member's portrait into
 * BaseUserConfig.
 */
package com.pelnoren.chunk.model.groom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomConfig;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomPageMode;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class GoldenMelodyRoomData {

    /**
     * Held weakly so a pending request does not keep an Activity alive; each request method
     * re-reads it and does nothing once it has been cleared.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Receives results only after the pending-room check in the handlers passes; when that check
     * returns false the outcome is dropped without notice.
     */
    private final GoldenMelodyRoomEntityRequestCallback mCallback;

    /**
     * Implemented by the screen that starts a match; every request method in this class reports
     * through the same two methods.
     */
    public interface GoldenMelodyRoomEntityRequestCallback {

        void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity entity);

        void onRequestGoldenMelodyRoomEntityFailed(int code, String message);
    }

    public GoldenMelodyRoomData(Context context, GoldenMelodyRoomEntityRequestCallback callback) {
        mContextRef = new WeakReference<>(context);
        mCallback = callback;
    }

    /**
     * 开启快速开始模式对战
     */
    public void requestStartWithQuickStartMode() {
        // Read once into a final local so the anonymous callback below uses this exact context for
        // its loading dialog.
        final Context context = mContextRef.get();
        if (context != null && mCallback != null) {
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null) {
                // Quick start has no room yet, so the pending record uses a null id; the handlers
                // must check with the same null id and Grab type or the callback would never fire.
                appStatusConfig.saveRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab);
            }
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldenMelodyRoomEntity>() {
                @Override
                protected void onRequestStart() {
                    // The blocking loading dialog is shown only for an Activity that is not
                    // finishing; any other kind of context just gets no dialog, and the request
                    // still runs.
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        DialogHint.makeLoadingDialog((Activity) context).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
                    }
                }

                @Override
                protected void onRequestEnd() {
                    // Pairs with the priority(-1) dialog shown in onRequestStart, so the dialog is
                    // removed on both success and failure.
                    DialogHint.hideBelowPriority(-1);
                }

                @Override
                protected void onRequestSuccess(GoldenMelodyRoomEntity entity) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        // The pending record is checked and cleared in one call; the callback
                        // fires only when it still holds the values saved before the request.
                        if (appStatusConfig.equalAndClearRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntitySucceed(entity);
                        }
                    }
                }

                @Override
                protected void onRequestFailed(int code, String message) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntityFailed(code, message);
                        }
                    }
                }

                @Override
                protected GoldenMelodyRoomEntity onParseData(JSONObject data) {
                    if (data == null) {
                        return null;
                    }
                    // Quick start parses with an UNKNOWN role, npcId -1, not entered from mode
                    // select and not an invite join.
                    return parseData(data, RoomConfig.RoleEnum.UNKNOWN, -1, false, false);
                }
            }).interfaceName("/api/grab/v2/room/join")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .filterErrorCode(440050)
                    .param("scoreMode", String.valueOf(GoldenMelodyGrabCampaignRoomConfig.Utils.getGoldenMelodyGrabCampaignScoreMode()))
                    .param("joinType", "matchQuick")
                    .isShowToast(true)
                    .buildOwn()
                    .enqueue();
        }
    }

    /**
     * 开启随机匹配模式对战
     *
     * @param styleId 房间主题 id
     */
    public void requestStartWithRandomMatchMode(final int styleId, final int scoreMode) {
        // Same flow as quick start, but the caller supplies the style id and score mode, and
        // joinType is matchRandom instead of matchQuick.
        final Context context = mContextRef.get();
        if (context != null && mCallback != null) {
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null) {
                appStatusConfig.saveRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab);
            }
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldenMelodyRoomEntity>() {
                @Override
                protected void onRequestStart() {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        DialogHint.makeLoadingDialog((Activity) context).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
                    }
                }

                @Override
                protected void onRequestEnd() {
                    DialogHint.hideBelowPriority(-1);
                }

                @Override
                protected void onRequestSuccess(GoldenMelodyRoomEntity entity) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntitySucceed(entity);
                        }
                    }
                }

                @Override
                protected void onRequestFailed(int code, String message) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntityFailed(code, message);
                        }
                    }
                }

                @Override
                protected GoldenMelodyRoomEntity onParseData(JSONObject data) {
                    if (data == null) {
                        return null;
                    }
                    // A random-match join is parsed with the VISITOR role and marked as entered
                    // from mode select.
                    return parseData(data, RoomConfig.RoleEnum.VISITOR, -1, true, false);
                }
            }).interfaceName("/api/grab/v2/room/join")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .filterErrorCode(440050)
                    .param("styleId", String.valueOf(styleId))
                    .param("scoreMode", String.valueOf(scoreMode))
                    .param("joinType", "matchRandom")
                    .isShowToast(true)
                    .buildOwn()
                    .enqueue();
        }
    }

    /**
     * 开始团战模式对战
     *
     * @param styleId 房间主题 id
     */
    public void requestStartWithTeamFightMode(final int styleId, final int scoreMode) {
        final Context context = mContextRef.get();
        if (context != null && mCallback != null) {
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null) {
                appStatusConfig.saveRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab);
            }
            // Team fight posts to /api/grab/pk rather than the join endpoint, sends no joinType
            // and no filtered error codes, and adds isPublic as "1" or "0" from the user's
            // golden-melody setting.
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldenMelodyRoomEntity>() {
                @Override
                protected void onRequestStart() {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        DialogHint.makeLoadingDialog((Activity) context).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
                    }
                }

                @Override
                protected void onRequestEnd() {
                    DialogHint.hideBelowPriority(-1);
                }

                @Override
                protected void onRequestSuccess(GoldenMelodyRoomEntity entity) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntitySucceed(entity);
                        }
                    }
                }

                @Override
                protected void onRequestFailed(int code, String message) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(null, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntityFailed(code, message);
                        }
                    }
                }

                @Override
                protected GoldenMelodyRoomEntity onParseData(JSONObject data) {
                    if (data == null) {
                        return null;
                    }
                    // The user creates this room, so the OWNER role is used; the constructor never
                    // returns null, so setting the mode on the next line is safe to do.
                    GoldenMelodyRoomEntity entity = parseData(data, RoomConfig.RoleEnum.OWNER, -1, true, false);
                    // The grab mode is overwritten with the value convertGrabRoomMode(3) gives,
                    // replacing whatever parsing set.
                    entity.setGrabRoomMode(GoldenMelodyGrabCampaignRoomPageMode.convertGrabRoomMode(3));
                    return entity;
                }
            }).interfaceName("/api/grab/pk")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("styleId", String.valueOf(styleId))
                    .param("isPublic", BaseUserConfig.ins().getGoldenMelodySettingOpen() ? "1" : "0")
                    .param("scoreMode", String.valueOf(scoreMode))
                    .isShowToast(true)
                    .buildOwn()
                    .enqueue();
        }
    }

    /**
     * 接受好友团战模式邀请
     *
     * @param roomID 房间ID
     */
    public void requestAcceptTeamFightInvite(final String roomID, final int userId, String from) {
        // Unlike the match modes, the invited room id is saved as the pending room, so only a
        // response for this roomID passes the check in the handlers.
        final Context context = mContextRef.get();
        if (context != null && mCallback != null) {
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null) {
                appStatusConfig.saveRequestingRoom(roomID, RoomConfig.RoomTypeEnum.Grab);
            }
            OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldenMelodyRoomEntity>() {
                @Override
                protected void onRequestStart() {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        DialogHint.makeLoadingDialog((Activity) context).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
                    }
                }

                @Override
                protected void onRequestEnd() {
                    DialogHint.hideBelowPriority(-1);
                }

                @Override
                protected void onRequestSuccess(GoldenMelodyRoomEntity entity) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(roomID, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntitySucceed(entity);
                        }
                    }
                }

                @Override
                protected void onRequestFailed(int code, String message) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(roomID, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntityFailed(code, message);
                        }
                    }
                }

                @Override
                protected GoldenMelodyRoomEntity onParseData(JSONObject data) {
                    if (data == null) {
                        return null;
                    }
                    // The inviter's userId is passed in the npcId slot with the MANAGER role, and
                    // isInviteJoin is true only on this path.
                    return parseData(data, RoomConfig.RoleEnum.MANAGER, userId, false, true);
                }
            }).interfaceName("/api/grab/v2/room/join")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .filterErrorCode(440048, 440050)
                    .param("roomId", roomID)
                    .param("scoreMode", String.valueOf(GoldenMelodyGrabCampaignRoomConfig.Utils.getGoldenMelodyGrabCampaignScoreMode()))
                    .param("joinType", "invite");
            // The optional from parameter is sent only when it is non-null and non-empty;
            // otherwise the request carries no from key at all.
            if (!TextUtils.isEmpty(from)) {
                ownRequestBuilder.param("from", from);
            }
            // The builder is kept in a local until here so the optional parameter can be added
            // before it is built and enqueued.
            ownRequestBuilder.isShowToast(true).buildOwn().enqueue();
        }
    }

    /**
     * Joins a known room with joinType matchStranger without any loading dialog, because
     * onRequestStart and onRequestEnd are not overridden. It shows no toast and filters no error
     * codes; intoRoomFromModeSelect is passed straight through to parsing.
     */
    public void requestJoinInTurnRoomFromPkRoom(final String roomID, final boolean intoRoomFromModeSelect) {
        final Context context = mContextRef.get();
        if (context != null && mCallback != null) {
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null) {
                appStatusConfig.saveRequestingRoom(roomID, RoomConfig.RoomTypeEnum.Grab);
            }
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldenMelodyRoomEntity>() {
                @Override
                protected void onRequestSuccess(GoldenMelodyRoomEntity entity) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(roomID, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntitySucceed(entity);
                        }
                    }
                }

                @Override
                protected void onRequestFailed(int code, String message) {
                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                    if (appStatusConfig != null) {
                        if (appStatusConfig.equalAndClearRequestingRoom(roomID, RoomConfig.RoomTypeEnum.Grab)) {
                            mCallback.onRequestGoldenMelodyRoomEntityFailed(code, message);
                        }
                    }
                }

                @Override
                protected GoldenMelodyRoomEntity onParseData(JSONObject data) {
                    if (data == null) {
                        return null;
                    }
                    return parseData(data, RoomConfig.RoleEnum.MANAGER, -1, intoRoomFromModeSelect, false);
                }
            }).interfaceName("/api/grab/v2/room/join")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("roomId", roomID)
                    .param("scoreMode", String.valueOf(GoldenMelodyGrabCampaignRoomConfig.Utils.getGoldenMelodyGrabCampaignScoreMode()))
                    .param("joinType", "matchStranger")
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
    }

    /**
     * Builds the room entity, then scans members in list order for the first one that isLogin
     * reports as the current user, and stores that member's portrait. For members [A, me with
     * portrait p, B], setUserPortrait(p) runs and B is never visited. The scan stops at that first
     * match even when its portrait is null.
     */
    private GoldenMelodyRoomEntity parseData(JSONObject data, RoomConfig.RoleEnum role, int npcId, boolean intoRoomFromModeSelect, boolean isInviteJoin) {
        GoldenMelodyRoomEntity goldenMelodyRoomEntity = new GoldenMelodyRoomEntity(data, role, npcId, intoRoomFromModeSelect, isInviteJoin);
        List<GoldenMelodyRoomMembersUserEntity> membersUserEntities = goldenMelodyRoomEntity.getMembers();
        BaseUserConfig userConfig = BaseUserConfig.ins();
        // A null or empty member list skips the portrait update and still returns the entity.
        if (membersUserEntities != null && membersUserEntities.size() > 0) {
            for (GoldenMelodyRoomMembersUserEntity item : membersUserEntities) {
                if (item != null && userConfig.isLogin(item.getUserId())) {
                    String headUrl = item.getPortrait();
                    // Only a null portrait is skipped and leaves the stored one as it was; an
                    // empty string is still stored.
                    if (headUrl != null) {
                        userConfig.setUserPortrait(headUrl);
                    }
                    break;
                }
            }
        }
        return goldenMelodyRoomEntity;
    }
}
