package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.out.RoomOutRecommendedDialogFragment;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewSharePresenter;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomScreenRecorder;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {
    private int mCurrentIndex;

    private GuessDrawRootHolder mGuessDrawRootHolder;

    private GuessSongApplyPanel guessSongApplyPanel;
    private ChatRoomGiftPanelDialog mChatRoomGiftPanelDialog;

    private VoiceChatRoomScreenRecorder mScreenRecorder;

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) { // 点击猜歌别人答案信息弹出
            if (resultCode == NewSharePresenter.GUESS_RESULT_CODE && data != null) {
                Parcelable userInfoPar = data.getParcelableExtra("base_user_entity");
                if (userInfoPar instanceof BaseUserEntity) {
                    BaseUserEntity baseUserEntity = (BaseUserEntity) userInfoPar;
                    int userId = baseUserEntity.getUserId();
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(userId, baseUserEntity);
                }
            }
        } else if (requestCode == 2) { // 录屏
            // The recorder handles its own result codes; if it has not been created the result is
            // dropped.
            if (mScreenRecorder != null)
                mScreenRecorder.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 122) { // 主持背景
            if (resultCode == Activity.RESULT_OK) {
                mView.onReceivedRoomCompereBGSUpdated();
            }
        } else if (requestCode == 159) { // 背包宝箱消耗
            if (data != null) {
                Serializable serializable = data.getSerializableExtra("box_consume_info");
                // The extra is cast unchecked, so a map with other key or value types would fail
                // inside the loop; such failures are swallowed and any later entries are skipped.
                if (serializable instanceof HashMap) {
                    try {
                        HashMap<Integer, Integer> box_consume_info = (HashMap<Integer, Integer>) serializable;
                        Set<Integer> set = box_consume_info.keySet();
                        for (Integer box_id : set) {
                            if (box_id == null) continue;
                            Integer box_consume_num = box_consume_info.get(box_id);
                            if (box_consume_num == null) continue;
                            // Backpack counts are only decreased while the gift panel is showing;
                            // consumption reported with the panel closed is not applied here.
                            if (mChatRoomGiftPanelDialog != null && mChatRoomGiftPanelDialog.isShowing()) {
                                mChatRoomGiftPanelDialog.decBackpackItemCount(box_id, box_consume_num);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (requestCode == 1039) { // 相册选图
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("data");
                // A result that carries a ready path is sent at once; only results without one go
                // through the background lookup and copy below.
                if (path == null) {
                    ITaskHandler iTaskHandler = new ITaskHandler() {
                        @Override
                        public void handler(Task task, int what, Object[] objects) {
                            switch (what) {
                                case 257: { // 获取图片
                                    // The list is read from the original result Intent captured by
                                    // this handler, not from the task arguments; an empty list
                                    // ends the flow with nothing sent.
                                    ArrayList<LocalAlbumEntity> albumEntities = (ArrayList<LocalAlbumEntity>) data.getSerializableExtra("info");
                                    if (albumEntities.size() == 0) return;
                                    LocalAlbumEntity entity = albumEntities.get(0);
                                    if (entity == null) return;

                                    String path_local = null;
                                    // An entity with a media id is resolved as a content Uri under
                                    // the external images collection and copied to a local file;
                                    // otherwise its own path is used as is.
                                    if (!TextUtils.isEmpty(entity.getId())) {
                                        StringBuilder path_sb = new StringBuilder();
                                        path_sb.append(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                                                .append(File.separator).append(entity.getId());
                                        Uri uri = Uri.parse(path_sb.toString());
                                        path_local = SDCardUtils.copyAlbumFile(mView.onProvideViewInstance(), uri);
                                    } else {
                                        path_local = entity.getPath();
                                    }
                                    // Sending is posted back to the UI thread with the resolved
                                    // path as the single argument, which case 258 checks for
                                    // before sending.
                                    new Task(258, this, path_local).postToUI();
                                    break;
                                }
                                case 258: { // 发送图片
                                    if (objects == null || objects.length != 1) return;
                                    Object obj = objects[0];
                                    if (!(obj instanceof String)) return;
                                    String imagePath = (String) obj;
                                    if (TextUtils.isEmpty(imagePath)) return;
                                    sendImage(imagePath);
                                    break;
                                }
                            }
                        }
                    };
                    // The album lookup and file copy run off the UI thread because copying the
                    // picked image can take time.
                    new Task(257, iTaskHandler).postToBackground();
                } else {
                    sendImage(path);
                }
            }
        }
    }

    @Override
    void handleBackPressed() {
        // While the room guide is showing, back only dismisses the guide and nothing else is
        // checked.
        if (hasFlag2(4)) { // 房间引导显示中
            mView.onReceivedDismissRoomGuideInstructions();
        } else {
            // Index 1 is the room main page; on any other page back scrolls to it instead of
            // leaving.
            if (mCurrentIndex == 1) {
                // Each of these checks consumes the back press, in this order: the follow guide,
                // an active game flag, the guess-draw holder, then an ongoing recording.
                if (mView.closeGuessSongFollowGuide()) {
                    return;
                }
                if (hasGameFlag(2)) {
                    return;
                }
                if (mGuessDrawRootHolder != null && mGuessDrawRootHolder.onBackPressed()) {
                    return;
                }
                if (hasFlag(256)) { // 正在录音
                    mView.onReceivedToastNotify(R.string.guess_word_recording_back_tip);
                    return;
                }

                int maxJoinTimesOfRecommendRoom = HelperUtils.getHelperAppInstance().getMaxJoinTimesOfRecommendRoom();
                // Users marked as new whose room entry count is at or below the configured limit
                // quit directly; everyone else first sees the recommended-rooms dialog.
                if (BaseUserConfig.ins().isDefinedNewUserIn3020() && HelperUtils.getHelperAppInstance().getNewUserEnterRoomCounts(BaseUserConfig.ins().getUserId()) <= maxJoinTimesOfRecommendRoom) {
                    mModel.requestQuitRoomCheck(mView.onProvideViewInstance(), mModel.provideRoomId(), 0, null, false);
                } else {
                    RoomOutRecommendedDialogFragment.show(mView.onProvideViewInstance(),
                            mModel.provideRoomId(), RoomConfig.RoomTypeEnum.VoiceChat,
                            selectedRoomInfo -> {
                                // Dismissing the dialog without a selection keeps the user in the
                                // room.
                                if (selectedRoomInfo == null) return;
                                mModel.requestQuitRoomCheck(mView.onProvideViewInstance(), mModel.provideRoomId(), 0, null, false);
                            });
                }
            } else {
                mView.onScrollToRoomMain();
            }
        }
    }

    private void inviteFriend() {
        String roomId = mModel.provideRoomId();
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
        String roomName = mModel.provideRoomName();
        VoiceChatRoomConsole console = mModel.provideConsole();
        VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = null;
        if (console != null) {
            seatMode = console.room().provideRoomSeatMode();
        }

        // Sharing needs a non-empty room id and a play mode; without them nothing opens. Request
        // code 1 matches the first branch of handleActivityResult.
        if (roomId != null && roomId.length() > 0 && playMode != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("share_index", 15);
            bundle.putString("roomId", roomId);
            bundle.putString("roomMode", playMode.type);
            bundle.putString("roomName", roomName);
            if (seatMode != null) {
                bundle.putString("seatMode", seatMode.serverName);
            }
            mView.onReceivedOpenActivityForResultInstructions(NewShareActivity.class, bundle, 1, false);
        }
    }

    /**
     * 上麦逻辑
     * <p>
     * 1、惊喜车队模式且房间游戏中，按所在队伍的麦位上麦
     * 2、有空闲未锁麦位时直接上麦
     * 3、猜歌模式下打开队伍选择
     */
    private void tryOnMic(boolean fromUpperLeft, String codeFlag, VoiceChatRoomContract.IModel.IChangeIdentityToPlayerCallback callback) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console == null) {
            return;
        }

        // In SingerDuel mode during a game, seating follows the user's team, so the general seat
        // checks below are skipped.
        if (fromUpperLeft && mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                && console.room().isGaming()) {
            // 惊喜车队模式且房间游戏中
            if (!console.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt())) {
                mView.onReceivedToastNotify(R.string.singer_duel_can_not_join_mic_in_gaming);
            } else {
                SingerDuelSeatEntity query = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                // A seat index of -1 is passed when the team member has no recorded seat.
                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), query == null ? -1 : query.getSeatIndex());
            }
            return;
        }

        if (mModel.provideConsole().member().isSeatFull()) {
            mView.onReceivedToastNotify(R.string.voice_chat_room_no_available_seat);
            return;
        }

        if (hasGameFlag(1)) {
            mView.onReceivedToastNotify(R.string.voice_chat_room_turn_from_mic_gaming_tip);
            return;
        }
        // Outside the upper-left entry, or in any mode but GuessSong, the user takes any idle
        // unlocked seat; GuessSong from the upper left goes to team selection instead.
        if (!fromUpperLeft || mModel.provideRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            if (mModel.provideMemberAnyIdleNoLockSeat()) {
                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, null, codeFlag, callback);
            } else {
                // When no idle unlocked seat exists, only users with either of these flags are
                // offered a confirm dialog to unlock and take a seat; others get no feedback.
                if (hasFlag(8192) || hasFlag(2097152)) {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                            R.string.chat_room_no_seat_available_unlock_and_take_seat_notice,
                            R.string.confirm, R.string.cancel, () ->
                                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, null, codeFlag, callback), null);
                }
            }
            return;
        }
        // The apply panel is closed first so it does not stay open over the team selection.
        if (guessSongApplyPanel != null)
            guessSongApplyPanel.dismiss();
        openGuessSongGameTeamSelectAfterMicrophonePermissionCheck(codeFlag, callback);
    }

    /**
     * 切换麦克风
     */
    @Override
    void switchMicrophoneOrOnMic() {
        // All branches run only after the view's permission check calls back.
        mView.onReceivedPermissionCheck(() -> {
            // Users with either of these flags toggle the mic when already seated (flag 64 or
            // 4194304) and otherwise try to take a seat from the upper-left entry.
            if (hasFlag(8192) || hasFlag(2097152)) {
                if (hasFlag(64) || hasFlag(4194304)) {
                    if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                        mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                    } else {
                        onSwitchMicrophoneStatusAfterPermissionCheck();
                    }
                } else {
                    tryOnMic(true, null, null);
                }
            } else if (hasFlag(64)) {
                if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                    mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                } else {
                    onSwitchMicrophoneStatusAfterPermissionCheck();
                }
            }
        });
    }
}
