/*
 * Routes the user into a room screen. enterRoom first asks processRoomJumpWithExistsRooms whether
 * AppStatusConfig already reports a current room type. If it does, that room's activity is started
 * again and the listener is told of success. Otherwise a JumpRoomRequest fetches room data and
 * calls back with one method per room kind; each success method reports success, checks again for
 * a current room, and only then opens the activity for that kind. enterRoomWithTag can first show
 * a notice dialog for tagged rooms, tracked per user as a stored JSON array of tag ids, before
 * calling enterRoom.
 */
package com.pelnoren.chunk.model.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.claw.home.ClawDollHomeActivity;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.controller.dialog.SongHomeTipsDialog;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.JumpRoomRequest;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;

import org.json.JSONArray;
import org.json.JSONException;

public final class EnterRoomUtils {

    /**
     * Used to start every activity, and cast to Activity or FragmentActivity on some paths. A null
     * context makes each instance entry method return without doing anything or calling the
     * listener.
     */
    private final Context mContext;

    public EnterRoomUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns true and starts the activity of the current room type when AppStatusConfig reports
     * one. Returns false when there is no status config or no current room. The activity started
     * is chosen by the current room type, not by roomType. Each optional string is added only when
     * non-empty, so the receiver sees a missing extra rather than an empty one.
     */
    @Deprecated
    public static boolean processRoomJumpWithExistsRooms(Context context, String roomId, RoomConfig.RoomTypeEnum roomType, String shareCode, String autoOpen, String inviteUserId, String from, String source) {
        boolean res = false;
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            RoomConfig.RoomTypeEnum currentRoomTypeEnum = appStatusConfig.getCurrentRoomType();
            if (currentRoomTypeEnum != null) {
                // CLEAR_TOP removes activities stacked above an existing instance of the room
                // activity, and NEW_TASK allows starting it from a context that is not an
                // activity.
                Intent intent = new Intent(context, currentRoomTypeEnum.actClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("roomId", roomId);
                // A null roomType falls back to the Normal type code.
                intent.putExtra("roomType", roomType == null ? RoomConfig.RoomTypeEnum.Normal.type : roomType.type);
                if (!TextUtils.isEmpty(autoOpen)) {
                    intent.putExtra("auto_open", autoOpen);
                }
                if (!TextUtils.isEmpty(inviteUserId)) {
                    intent.putExtra("invite_user_id", inviteUserId);
                }
                if (!TextUtils.isEmpty(from)) {
                    intent.putExtra("from", from);
                }
                if (!TextUtils.isEmpty(shareCode)) {
                    intent.putExtra("share_code", shareCode);
                }
                if (!TextUtils.isEmpty(source)) {
                    intent.putExtra("enter_source", source);
                }
                context.startActivity(intent);

                res = true;
            }
        }
        return res;
    }

    /**
     * Uses the same current-room check as the deprecated form, but passes the whole
     * EnterRoomConfig as the room_config extra. enterRoomConfig is dereferenced once a current
     * room exists. For a NoviceTeaching request it starts nothing yet still returns true. So while
     * any room is open, enterRoom reports success for a teaching-room request without opening it.
     */
    public static boolean processRoomJumpWithExistsRooms(Context context, EnterRoomConfig enterRoomConfig) {
        boolean res = false;
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            RoomConfig.RoomTypeEnum currentRoomTypeEnum = appStatusConfig.getCurrentRoomType();
            if (currentRoomTypeEnum != null) {
                if (enterRoomConfig.getRoomType() != RoomConfig.RoomTypeEnum.NoviceTeaching) {
                    Intent intent = new Intent(context, currentRoomTypeEnum.actClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("room_config", enterRoomConfig);
                    context.startActivity(intent);
                }
                res = true;
            }
        }
        return res;
    }

    /**
     * These overloads fill their unused arguments with null (fromOutSide with false) and delegate
     * to the nine-argument enterRoom.
     */
    public void enterRoom(String roomId, RoomConfig.RoomTypeEnum roomType, String source) {
        enterRoom(roomId, roomType, null, null, false, null, null, source, null);
    }

    public void enterRoom(String roomId, RoomConfig.RoomTypeEnum roomType) {
        enterRoom(roomId, roomType, null, null, false, null, null, null, null);
    }

    public void enterRoom(String roomId, RoomConfig.RoomTypeEnum roomType, IEnterRoomListener enterRoomListener) {
        enterRoom(roomId, roomType, null, null, false, null, null, null, enterRoomListener);
    }

    public void enterRoom(String roomId, RoomConfig.RoomTypeEnum roomType, String source, IEnterRoomListener enterRoomListener) {
        enterRoom(roomId, roomType, null, null, false, null, null, source, enterRoomListener);
    }

    /**
     * Leaves from and source null.
     */
    public void enterRoom(String roomId, RoomConfig.RoomTypeEnum roomType, String shareCode, String autoOpen, boolean fromOutSide, String inviteUserId, IEnterRoomListener enterRoomListener) {
        enterRoom(roomId, roomType, shareCode, autoOpen, fromOutSide, inviteUserId, null, null, enterRoomListener);
    }

    /**
     * 进入房间
     */
    public void enterRoom(String roomId, RoomConfig.RoomTypeEnum roomType, String shareCode, String autoOpen, boolean fromOutSide, String inviteUserId, String from, String source, IEnterRoomListener enterRoomListener) {
        // A null roomType becomes Normal, so the builder always receives a type.
        if (roomType == null) {
            roomType = RoomConfig.RoomTypeEnum.Normal;
        }
        EnterRoomConfig enterRoomConfig = new EnterRoomConfig.Builder(roomId, roomType)
                .shareCode(shareCode)
                .inviteUserId(inviteUserId)
                .from(from)
                .source(source)
                .autoOpen(autoOpen)
                .fromOutSide(fromOutSide)
                .build();
        enterRoom(enterRoomConfig, enterRoomListener);
    }

    /**
     * 进入新手教学房
     */
    public void enterNoviceTeachingRoom(String source) {
        // Builds a config with no room id, so it is identified by the NoviceTeaching type alone.
        // No listener is attached, so the caller gets no success or failure report.
        EnterRoomConfig enterRoomConfig = new EnterRoomConfig.Builder(null, RoomConfig.RoomTypeEnum.NoviceTeaching)
                .source(source)
                .build();
        enterRoom(enterRoomConfig, null);
    }

    /**
     * 进入房间
     *
     * @param enterRoomConfig 进入房间配置
     */
    public void enterRoom(final EnterRoomConfig enterRoomConfig, final IEnterRoomListener enterRoomListener) {
        // These are silent returns: the listener is not called when the context or config is null,
        // or when the config fails isValid.
        if (mContext == null || enterRoomConfig == null) {
            return;
        }
        if (!enterRoomConfig.isValid()) {
            return;
        }

        // An already open room takes priority. The target room is handed to that activity through
        // room_config, and success is reported without issuing a JumpRoomRequest.
        if (processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
            if (enterRoomListener != null) {
                enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
            }
        } else {
            final JumpRoomRequest jumpRoomRequest = new JumpRoomRequest();
            // mContext is cast to Activity here, so it must be an Activity whenever no room is
            // current. Each success callback below calls onSuccess before anything is launched,
            // passing the ids from enterRoomConfig rather than the fetched data.
            jumpRoomRequest.jumpRoom((Activity) mContext, enterRoomConfig, new JumpRoomRequest.JumpRoomCallback() {
                @Override
                public void onRequestNormalRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, RoomEntity roomEntity) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }

                    // The current-room check is repeated when the callback fires. If a room has
                    // become current since the first check, that room is brought forward instead
                    // of a second room screen being opened. Otherwise the entity's converted room
                    // type picks the actClass, and the entity travels under room_information.
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        RoomConfig.RoomTypeEnum roomTypeEnum = roomEntity.convertRoomType();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("room_information", roomEntity);
                        String autoOpen = enterRoomConfig.getAutoOpen();
                        if (!TextUtils.isEmpty(autoOpen)) {
                            bundle.putString("auto_open", autoOpen);
                        }

                        Intent intent = new Intent(mContext, roomTypeEnum.actClass);
                        // NEW_TASK is added only for launches marked fromOutSide; otherwise the
                        // room opens in the caller's task.
                        if (enterRoomConfig.getFromOutSide()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        mContext.startActivity(intent.putExtras(bundle));
                    }
                }

                @Override
                public void onRequestGrabRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        GoldenMelodyRoomActivity.intoRoom(mContext, goldenMelodyRoomEntity);
                    }
                }

                @Override
                public void onGrabRoomNoNeedRequest(JumpRoomRequest jumpRoomRequest, GoldenMelodyHomeStyleEntity entity) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        GoldenMelodyRoomActivity.intoRoom(mContext, entity);
                    }
                }

                @Override
                public void onRequestVoiceChatRoomSucceed(JumpRoomRequest jumpRoomRequest, VoiceChatRoomEntity roomEntity, VoiceChatRoomConfigEntity configEntity) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        VoiceChatRoomActivity.open(mContext, roomEntity, configEntity);
                    }
                }

                @Override
                public void onRequestClawDollRoomSucceed(JumpRoomRequest jumpRoomRequest, ClawDollRoomInfo roomEntity, String from) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        ClawDollActivity.open(mContext, roomEntity, from);
                    }
                }

                @Override
                public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest jumpRoomRequest, String roomId) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        GuessSongNoviceTeachingActivity.start(mContext, enterRoomConfig.getSource());
                    }
                }

                @Override
                public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashCarouselRoomEntity flashCarouselRoomEntity) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        FlashCarouselActivity.open(mContext, flashCarouselRoomEntity);
                    }
                }

                @Override
                public void onRequestFlashDuetRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashDuetRoomEntity flashDuetRoomEntity) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        FlashDuetRoomActivity.open(mContext, flashDuetRoomEntity, null, null);
                    }
                }

                @Override
                public void onRequestJumpRoomInfoFailed(JumpRoomRequest jumpRoomRequest, String roomId, RoomConfig.RoomTypeEnum roomType, int errorCode, String errorMsg, String extMsg) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onFailed(errorCode, errorMsg, roomId);
                    }
                    switch (roomType) {
                        case ClawDoll:
                            ClawDollHomeActivity.openWithErrorHint(mContext, errorCode, errorMsg);
                            break;
                    }
                }

                @Override
                public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest jumpRoomRequest) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                }

                @Override
                public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest jumpRoomRequest, String roomId, SingerDuelForInviteesEntity entity) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        SingerDuelHomeActivity.open(mContext, roomId, entity);
                    }
                }

                @Override
                public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest request, String roomId) {
                    if (enterRoomListener != null) {
                        enterRoomListener.onSuccess(enterRoomConfig.getRoomId(), enterRoomConfig.getRoomType());
                    }
                    if (!processRoomJumpWithExistsRooms(mContext, enterRoomConfig)) {
                        SharkBiteHomeActivity.open(mContext, roomId);
                    }
                }
            });
        }
    }

    /**
     * 带标签的进入房间
     *
     * @param enterRoomConfig 进入房间配置
     */
    public void enterRoomWithTag(final EnterRoomConfig enterRoomConfig, final RoomTagsEntity tagEntity, final IEnterRoomListener enterRoomListener) {
        // May show a notice before entering a room whose tag has hasOrdinary false. The notice
        // shows once per tag per user, provided the user sets the dialog's check. Each of these
        // cases goes straight to enterRoom without a dialog: voice chat rooms, a null tag, an
        // ordinary tag, a tag already recorded, or a context that is not a FragmentActivity.
        if (mContext == null || enterRoomConfig == null) {
            return;
        }

        if (enterRoomConfig.getRoomType() != RoomConfig.RoomTypeEnum.VoiceChat) {
            if (tagEntity == null) {
                enterRoom(enterRoomConfig, enterRoomListener);
            } else {
                if (!tagEntity.hasOrdinary()) {
                    // The per-user store holds a JSON array string of tag ids already
                    // acknowledged. Null or unparsable text leaves array null, and it is then
                    // treated as an empty list.
                    String specialRoomList = HelperUtils.getHelperAppInstance().getSpecialRoomList(BaseUserConfig.ins().getUserId());
                    JSONArray array = null;
                    if (specialRoomList != null) {
                        try {
                            array = new JSONArray(specialRoomList);
                        } catch (JSONException ignored) {
                        }
                    }

                    //是否包含弹窗过的标签
                    boolean hasTag = false;
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // optInt also converts numeric strings, so tags saved below as strings
                            // still match. For example, a stored ["12"] with tag id 12 sets
                            // hasTag. A non-numeric entry reads as 0.
                            int tag = array.optInt(i);
                            if (tag == tagEntity.getTagId()) {
                                hasTag = true;
                                break;
                            }
                        }
                    }

                    if (!hasTag) {
                        if (mContext instanceof FragmentActivity) {
                            // These are captured as finals because the dialog callbacks run later
                            // and read them.
                            final boolean hasArrayNull = (array == null);
                            final JSONArray finalArray = array;

                            SongHomeTipsDialog.make(
                                    (FragmentActivity) mContext,
                                    LangManager.instance().findValidText(tagEntity.getIntoNotice()),
                                    new SongHomeTipsDialog.SongHomeTipsDialogListener() {
                                        @Override
                                        public void onCancel(boolean isVisibleCheck) {
                                            // The tag is recorded only when the dialog's check is
                                            // set. Cancelling never enters the room.
                                            if (isVisibleCheck) {
                                                String roomTag = String.valueOf(tagEntity.getTagId());
                                                // With no usable stored list, a new array holding
                                                // just this tag replaces it. Otherwise the tag is
                                                // appended to the parsed array and the whole list is
                                                // saved again.
                                                if (hasArrayNull) {
                                                    JSONArray saveArray = new JSONArray();
                                                    saveArray.put(roomTag);
                                                    HelperUtils.getHelperAppInstance().setSpecialRoomList(saveArray.toString(), BaseUserConfig.ins().getUserId());
                                                } else {
                                                    finalArray.put(roomTag);
                                                    HelperUtils.getHelperAppInstance().setSpecialRoomList(finalArray.toString(), BaseUserConfig.ins().getUserId());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onJoinRoom(boolean isVisibleCheck) {
                                            // Uses the same recording rule as onCancel, then
                                            // enters the room whether or not the check was set.
                                            if (isVisibleCheck) {
                                                String roomTag = String.valueOf(tagEntity.getTagId());
                                                if (hasArrayNull) {
                                                    JSONArray saveArray = new JSONArray();
                                                    saveArray.put(roomTag);
                                                    HelperUtils.getHelperAppInstance().setSpecialRoomList(saveArray.toString(), BaseUserConfig.ins().getUserId());
                                                } else {
                                                    finalArray.put(roomTag);
                                                    HelperUtils.getHelperAppInstance().setSpecialRoomList(finalArray.toString(), BaseUserConfig.ins().getUserId());
                                                }
                                            }
                                            enterRoom(enterRoomConfig, enterRoomListener);
                                        }
                                    }
                            ).show();
                        } else {
                            enterRoom(enterRoomConfig, enterRoomListener);
                        }
                    } else {
                        enterRoom(enterRoomConfig, enterRoomListener);
                    }
                } else {
                    enterRoom(enterRoomConfig, enterRoomListener);
                }
            }
        } else {
            enterRoom(enterRoomConfig, enterRoomListener);
        }
    }

    /**
     * onSuccess fires before any room activity is started, and also for the resources download
     * path. onFailed fires only when the jump request fails, and its third argument receives the
     * room id.
     */
    public interface IEnterRoomListener {
        void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomType);

        void onFailed(int code, String msg, String from);
    }
}
