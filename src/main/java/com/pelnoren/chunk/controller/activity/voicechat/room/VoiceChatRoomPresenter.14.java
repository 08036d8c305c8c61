package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Intent;
import com.pelnoren.chunk.app.base.BaseHolder;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.dialog.room.ModifyRoomStatusHintDialog;
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.sharkbite.holder.SharkBiteGameHolder;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameHolder;
import com.pelnoren.chunk.model.ChatRoomPermissionHint;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    private final VoiceChatRoomGameHolderListener mGameHolderListener;

    private GuessDrawRootHolder mGuessDrawRootHolder;
    private BaseHolder mCurGameHolder;
    private AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolder;
    private VoiceChatGameBoxHolder mVoiceChatGameBoxHolder;

    private DialogHint mWantPlayDialog;

    private TimeCountDown mRoomDestroyTimeCount;
    private RoomFloatWindowManager roomFloatWindowManager;

    /**
     * Tears down whatever game, chat member area or game box is showing, then builds and attaches
     * the guess-draw root holder; isPop travels to the holder as the "is" extra of the intent.
     */
    private void switchToGuessDrawMode(boolean isPop) {
        if (mCurGameHolder != null) {
            BaseHolder mCurGameHolderNoNull = mCurGameHolder;
            mCurGameHolder = null;
            // The field is cleared before detach so that any callback fired during detach sees no
            // current holder and cannot act on or re-detach it; the same pattern repeats for every
            // holder below.
            mCurGameHolderNoNull.detach();
        }
        if (mChatModeMemberAreaHolder != null) {
            AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolderNoNull = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            mChatModeMemberAreaHolderNoNull.detach();
        }
        if (mVoiceChatGameBoxHolder != null) {
            VoiceChatGameBoxHolder mVoiceChatGameBoxHolderNoNull = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            mVoiceChatGameBoxHolderNoNull.detach();
        }

        Intent intent = new Intent();
        intent.putExtra("is", isPop);
        // The listener is built against mGuessDrawRootHolder, so callbacks that check it for null
        // ignore clicks that arrive after the holder has been replaced or cleared.
        mGuessDrawRootHolder = mModel.requestBuildGuessDrawRootHolder(mView.onProvideViewInstance(), mView.provideActivitySoftKeyboardInputTypeProvider(), mView.onProvideGameBottomFullScreenContainer(), mView.onProvideGuessDrawTitleContainer(), mView.onProvideGameTopFullScreenContainer(), mView.onProvideMainPageCenterContainer(), mView.onProvideMainPageTopContainer(), mView.onProvideMainPageMongoliaContainer(), intent, new GuessDrawRootListener() {
            @Override
            public void onStartGameFaileBecauseIsInPunish() {
                // The same flag pair (8192 or 2097152) is passed as the first argument of every
                // turn-mic request here; only the reason string differs between punishment,
                // self-exit and timeout.
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "punishment", false);
            }

            //中途退出游戏，断开麦位
            @Override
            public void onMemberEscapeMidway() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
            }

            @Override
            public void onInviteClicked() {
                onReceivedInviteClick(false);
            }

            @Override
            public void onMemberClicked(VoiceChatRoomMemberEntity data) {
                if (mGuessDrawRootHolder != null) {
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(data.getUserId(), data);
                }
            }

            @Override
            public void onSeatClicked(int seatIndex, VoiceChatRoomMemberEntity data, boolean initiativeClick) {
                if (mGuessDrawRootHolder != null) {
                    processSeatClicked(seatIndex, data, initiativeClick);
                }
            }

            @Override
            public void onGuessDrawAreaMarginTopChange(int marginTopPercent) {
                mView.onReceivedPlayModeChangedToGuessDraw(marginTopPercent);
            }

            @Override
            public void onScrollToRoomMainFragment() {
                mView.onScrollToRoomMain();
            }

            @Override
            public void guessDrawInviteRoomOnSeatOfJoinGame() {
                mView.onReceivedPermissionCheck(new Runnable() {
                    @Override
                    public void run() {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if(console != null){
                            // An idle unlocked seat lets the user sit down straight away; -1 is
                            // passed as the seat index in every identity-change request in this
                            // class.
                            if (console.member().isMemberAnyIdleNoLockSeat()) {
                                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                            } else if ((hasFlag(8192) || hasFlag(2097152)) && console.member().hasAnyLockedSeat()) {
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                                    }
                                }, null);
                            } else {
                                mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                            }
                        }
                    }
                });
            }

            @Override
            public void onExitRoomClick() {
                handleBackPressed();
            }

            @Override
            public boolean hasTreasureBox() {
                return mModel.provideCurrentTreasureBox() != null;
            }
        });
        // The model may return null, in which case mCurGameHolder also ends up null and no game
        // holder is active.
        if (mGuessDrawRootHolder != null) {
            mGuessDrawRootHolder.attach();
        }
        mCurGameHolder = mGuessDrawRootHolder;
    }

    /**
     * The holder is only switched after checkGameResource runs its callback, so nothing is torn
     * down while resources are still missing; a null console skips the switch entirely.
     */
    private void switchToSingerDuelMode(boolean isAutoPlay, VoiceChatRoomGameResourceConfigEntity entity) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            checkGameResource(false, true, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel, console.room().provideRoomSeatMode(),entity, () -> switchToSingerDuelModeImpl(isAutoPlay));
        }
    }

    private void switchToSingerDuelModeImpl(boolean isAutoPlay) {
        if (mCurGameHolder != null) {
            BaseHolder mCurGameHolderNoNull = mCurGameHolder;
            mCurGameHolder = null;
            mCurGameHolderNoNull.detach();
        }

        if (mChatModeMemberAreaHolder != null) {
            AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolderNoNull = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            mChatModeMemberAreaHolderNoNull.detach();
        }
        if (mVoiceChatGameBoxHolder != null) {
            VoiceChatGameBoxHolder mVoiceChatGameBoxHolderNoNull = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            mVoiceChatGameBoxHolderNoNull.detach();
        }
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            // The last argument is the inverse of isAutoPlay, so an auto-played switch passes
            // false.
            SingerDuelGameHolder holder = SingerDuelGameHolder.createInstance(mView.onProvideViewInstance(), mView.onProvideGameCenterAreaContainer(), mView.onProvideGameTopFullScreenContainer(), mView.onProvideMainPageMongoliaContainer(), console,!isAutoPlay);
            holder.setListener(mGameHolderListener);
            holder.attach();
            mCurGameHolder = holder;
            mView.onReceivedPlayModeChangedToWrapCenterArea(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel);
            mView.onReceivedRoomBackgroundChanged(0, SingerDuelConfig.Resources.generateImageResourceUri("music_killers_room_bottom_bg.webp"));
        }

    }

    private void switchToSharkBiteMode(boolean isAutoPlay, VoiceChatRoomGameResourceConfigEntity entity) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            checkGameResource(false, true, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite, console.room().provideRoomSeatMode(),entity, () -> {
                // The download report is sent only when flag 64 is set, and before the holder
                // switch so it precedes the new game's attach.
                if (hasFlag(64)) {
                    mModel.requestSharkBiteResourceDownloadSuccessReport(mView.provideFragmentAct());
                }
                switchToSharkBiteModeImpl(isAutoPlay);
            });
        }
    }

    private void switchToSharkBiteModeImpl(boolean isAutoPlay) {
        if (mCurGameHolder != null) {
            BaseHolder mCurGameHolderNoNull = mCurGameHolder;
            mCurGameHolder = null;
            mCurGameHolderNoNull.detach();
        }

        if (mChatModeMemberAreaHolder != null) {
            AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolderNoNull = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            mChatModeMemberAreaHolderNoNull.detach();
        }
        if (mVoiceChatGameBoxHolder != null) {
            VoiceChatGameBoxHolder mVoiceChatGameBoxHolderNoNull = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            mVoiceChatGameBoxHolderNoNull.detach();
        }
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            SharkBiteGameHolder holder = SharkBiteGameHolder.createInstance(mView.onProvideViewInstance(),mView.onProvideGameBottomFullScreenContainer(),mView.onProvideGameCenterAreaContainer(), mView.onProvideGameTopFullScreenContainer(), mView.onProvideMainPageCenterContainer(), mView.onProvideMainPageTopContainer(), mView.onProvideMainPageMongoliaContainer(), console,!isAutoPlay);
            holder.setListener(mGameHolderListener);
            holder.attach();
            mCurGameHolder = holder;
            mView.onReceivedPlayModeChangedToWrapCenterArea(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite);
            mView.onGuessRoomLocalBackgroundChanged(R.drawable.shark_bite_game_bg);

        }
    }

    /**
     * Invites the user through the model after listing room settings that could stop invitees from
     * joining; autoPop marks a system-triggered invite ("sysAuto") as opposed to a manual one.
     */
    private void onReceivedInviteClick(boolean autoPop) {
        if (mModel.canInvite()) {
            VoiceChatRoomConsole console = mModel.provideConsole();
            if(console != null){

                if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    GuessSongStyleChooseEntity guessSongStyle = console.guessSongGame().provideStyle();
                    // A style counts as chosen when either the red or the blue side is set; a
                    // manual invite in guess-song mode without one is stopped with a toast, while
                    // an automatic one goes ahead.
                    boolean hasChosen = guessSongStyle != null && (guessSongStyle.getRed() != null || guessSongStyle.getBlue() != null);
                    if (!autoPop && !hasChosen) {
                        mView.onReceivedToastNotify(R.string.want_play_invite_choice_style_and_invite);
                        return;
                    }
                }

                // Capacity 3 matches the at most three hints that can be added: password,
                // apply-for-mic permission, and idle seats that are all locked.
                List<ChatRoomPermissionHint> hintList = new ArrayList<>(3);
                if (console.room().isPasswordOn()) {
                    hintList.add(new ChatRoomPermissionHint(R.string.want_play_invite_user_permission_with_password, R.string.want_play_invite_user_permission_clear_password));
                }
                if (console.room().provideRoomRoomMicPermission() == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.ApplyWheat) {
                    hintList.add(new ChatRoomPermissionHint(R.string.want_play_invite_user_permission_mic_apply, R.string.want_play_invite_user_permission_mic_modify_to_free));
                }
                // Added only when idle seats exist but every one of them is locked.
                if (console.member().isMemberAnyIdleSeat() && !console.member().isMemberAnyIdleNoLockSeat()) {
                    hintList.add(new ChatRoomPermissionHint(R.string.want_play_invite_user_permission_idle_seat_locked, R.string.want_play_invite_user_permission_idle_seat_unlock));
                }

                String style = autoPop ? "sysAuto" : "manual";

                // With any hint, the invite waits for the user to confirm in the dialog; with none
                // it is sent at once.
                if (hintList.size() > 0) {
                    DialogHint.make(ModifyRoomStatusHintDialog.make(mView.provideFragmentAct(), hintList, () -> mModel.requestInviteUser(mView.provideFragmentAct(), style))).show();
                } else {
                    mModel.requestInviteUser(mView.provideFragmentAct(), style);
                }
            }
        }
    }

    private void tryToDismissWantPlayDialog() {
        // The field is cleared first so a second call, or one made during dismiss, finds nothing
        // to dismiss.
        DialogHint wantPlayDialog = mWantPlayDialog;
        mWantPlayDialog = null;
        if (wantPlayDialog != null && wantPlayDialog.isShowing()) {
            wantPlayDialog.dismiss();
        }
    }

    private void showRoomWillDestroyStatus(boolean isOwnerStartCount, long destroyTimestamp) {
        // Remaining time is measured against server time, not the device clock; for example a
        // destroy time 90000 ms ahead gives a 90-second countdown, while a time already passed
        // hides the status.
        long diff = destroyTimestamp - TimeFormat.getServerTimeMillisByLocal();
        if(diff > 0){
            mView.onReceivedChangeRoomWillDestroyStatus(true);
            startTimeCountDown(isOwnerStartCount, diff);
        }else{
            mView.onReceivedChangeRoomWillDestroyStatus(false);
        }
    }

    private void showMatchRoomAutoApplySeat(String blueMatchStatus, int blueTeamId) {
        if("waiting".equals(blueMatchStatus)){
            // Only a waiting match triggers the seat request, and it is skipped when the team id
            // is 1.
            if(blueTeamId != 1){
                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
            }
        }

    }

    private void startTimeCountDown(boolean isOwnerStartCount, long diff) {
        // Any running countdown is cancelled first so two timers never update the same status at
        // once.
        if(mRoomDestroyTimeCount != null){
            mRoomDestroyTimeCount.cancel();
            mRoomDestroyTimeCount = null;
        }

        mRoomDestroyTimeCount = new TimeCountDown(diff, 1000);
        mRoomDestroyTimeCount.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
            @Override
            public void onFinish() {
                mView.onReceivedChangeRoomWillDestroyStatus(false);
                // The room status is synced one second after the countdown ends, giving the server
                // time to change the room's state.
                Runnable action = () -> mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);//延迟1秒，同步房间状态
                mModel.requestRunDelayedTask(action, 1000);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down; 4999 ms shows as 4.
                int value = (int) (millisUntilFinished / 1000);
                mView.onReceivedChangeRoomWillDestroyCutDownTime(isOwnerStartCount, TimeFormat.formatDuration(value));
            }
        });
        mRoomDestroyTimeCount.start();
    }

    private void checkNeedShowFloatingWindow() {
        // The float window is set up only when the helper allows it, game flag 1 is clear and flag
        // 262144 is set; any other case dismisses it.
        if((!HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomChatVoice() && !hasGameFlag(1) && hasFlag(262144))){
            if(roomFloatWindowManager != null){
                roomFloatWindowManager.init();
            }
        }else {
            mView.onReceivedDismissFloatWindow(false);
        }
    }

    private void checkRoomOwnerInMic() {
        boolean shouldHandle = mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat &&
                                (hasFlag(8192) || hasFlag(2097152)) &&
                                (hasFlag(64) || hasFlag(4194304));
        if (shouldHandle) {
            // The condition is tested again after the 500 ms delay because mode or flags may have
            // changed in the meantime; the effect is shown only if they still hold.
            Runnable runnable = () -> {
                if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat &&
                        (hasFlag(8192) || hasFlag(2097152)) &&
                        (hasFlag(64) || hasFlag(4194304))) {
                    mView.onReceivedRoomOwnerInMicInitHostEffect();
                }
            };
            mModel.requestRunDelayedTask(runnable,500);
        }
    }

    private void hideOwnerHostEffect(boolean hide) {
        Runnable runnable = () -> {
            mView.onReceivedRoomOwnerRemoveHostEffect();
        };
        // A hide request waits 500 ms; otherwise the effect is removed on the next run of the
        // delayed queue with no wait.
        mModel.requestRunDelayedTask(runnable, hide ? 500 : 0);
    }

    /**
     * Volatile because it may be read or written from threads other than the one that ends the
     * timing here.
     */
    private volatile boolean isTimeoutTiming;

    /**
     * Ends the speech-timeout state: the flag is reset, flags 65536 and 131072 are cleared, and
     * the mic is turned off with the reason "timeout" before the request is sent.
     */
    private void onSpeechTimeOut() {
        isTimeoutTiming = false;
        removeFlag(65536);
        removeFlag(131072);
        mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "timeout", true);
    }

}
