/*
 * Requests a claw-doll room's details from the doll API before entering it and reports the result
 * through ForceRequestClawDollRoomCallback. forceRequestEnterClawDollRoom records the room as the
 * one being requested in AppStatusConfig, sends a GET with roomId and an optional prizeId, and
 * shows a non-cancelable loading dialog while it runs. A result is passed on only if
 * equalAndClearRequestingRoom returns true for this room; errors first go through
 * processEnterRoomError, which shows a dialog or a toast depending on the error code.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ClawDollRoomRequest {
    public interface ForceRequestClawDollRoomCallback {
        /**
         * 请求指定房间成功
         *
         * @param info      房间信息
         * @param namePrize 中奖之后，跳转到指定娃娃进入房间
         */
        void onRequestSucceed(ClawDollRoomInfo info, String namePrize);

        /**
         * @param code    请求失败，返回的错误码
         * @param message 请求失败，返回的错误码对应的提示
         */
        void onRequestFailed(int code, String message);
    }

    /**
     * 强制进入抓娃娃直播间请求
     */
    public void forceRequestEnterClawDollRoom(Context context, final String roomId, final String prizeId,
                                              final ForceRequestClawDollRoomCallback callback) {
        // With no callback, nothing is requested and no requesting-room state is saved.
        if (callback == null) {
            return;
        }
        // A missing context or room id fails at once with code 0 and an empty message, before any
        // state is saved.
        if (context == null || TextUtils.isEmpty(roomId)) {
            callback.onRequestFailed(0, "");
            return;
        }
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            // Saved before the request because both response handlers pass their result on only
            // when equalAndClearRequestingRoom returns true for this same roomId and type.
            appStatusConfig.saveRequestingRoom(roomId, RoomConfig.RoomTypeEnum.ClawDoll);
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("roomId", roomId);
        // prizeId is sent only when non-empty, but it is handed back unchanged as namePrize on
        // success, even when null or empty.
        if (!TextUtils.isEmpty(prizeId)) {
            param.put("prizeId", prizeId);
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ClawDollRoomInfo>() {
            @Override
            protected void onRequestStart() {
                // The dialog needs a live Activity; other contexts and finishing Activities get no
                // dialog from here.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        DialogHint.makeClawDollLoadingDialog((Activity) context)
                                .priority(-1)
                                .redefineCancelable(false)
                                .redefineCancelableOutsideTouch(false)
                                .show();
                    }
                }
            }

            @Override
            protected void onRequestSuccess(ClawDollRoomInfo info) {
                AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                if (appStatusConfig != null && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.ClawDoll)) {
                    callback.onRequestSucceed(info, prizeId);
                }
            }

            @Override
            protected void onRequestEnd() {
                if (context instanceof Activity) {
                    // Uses the same -1 priority given to the loading dialog in onRequestStart.
                    DialogHint.hideBelowPriority((Activity) context, -1);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                if (appStatusConfig != null && appStatusConfig.equalAndClearRequestingRoom(roomId, RoomConfig.RoomTypeEnum.ClawDoll)) {
                    // The error is shown to the user before the callback hears about it.
                    processEnterRoomError(context, code, msg);
                    callback.onRequestFailed(code, msg);
                }
            }

            @Override
            protected ClawDollRoomInfo onParseData(JSONObject jObj) {
                // A null body parses to null rather than to an empty ClawDollRoomInfo.
                if (jObj == null) {
                    return null;
                }
                return new ClawDollRoomInfo(jObj);
            }
        }).host(ServerConfig.getDollAPI())
                .interfaceName("/api/portal/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param(param)
                .filterErrorCode(700007, 700003)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    /**
     * 处理进入房间错误码
     */
    private void processEnterRoomError(final Context context, final int code, final String msg) {
        // 700007 shows a fixed room-disabled text and ignores msg, while 700003 shows the server's
        // msg as dialog content with a ban title and a bottom hint. Non-Activity contexts fall
        // back to a toast, and any other code toasts msg directly.
        if (code == 700007) {
            if (context instanceof Activity) {
                DialogHint.make(DialogConfig.Type.Cancelable, 3,
                        (Activity) context, R.string.claw_doll_game_claw_room_disable, R.string.claw_doll_confirm, null)
                        .show();
            } else {
                ToastUtils.showText(R.string.claw_doll_game_claw_room_disable);
            }
        } else if (code == 700003) {
            if (context instanceof Activity) {
                DialogHint.make(DialogConfig.Type.Cancelable, 3,
                        (Activity) context, msg, R.string.claw_doll_confirm, null)
                        .redefineContentTextTop(context.getResources().getDimensionPixelOffset(R.dimen.padding_huge))
                        .redefineContentTextColor(R.color.color_999999)
                        .redefineContentTextBold(true)
                        .contextGravity(Gravity.START)
                        .title(R.string.claw_doll_room_user_ban_title)
                        .extraHint(R.string.claw_doll_room_user_ban_bottom_hint)
                        .show();
            } else {
                ToastUtils.showText(msg);
            }
        } else {
            ToastUtils.showText(msg);
        }
    }
}
