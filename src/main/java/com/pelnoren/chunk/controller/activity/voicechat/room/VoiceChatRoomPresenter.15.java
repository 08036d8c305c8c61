package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.text.TextUtils;
import androidx.core.util.Pair;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.observable.BurstTreasureBoxAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.ApplyPanelCallback;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.game.singerduel.holders.mic.SingerDuelMicrophoneSwitchPopupWindow;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Presenter for the voice chat room, coordinating the model, the view, the entrance and treasure
 * box animations and the guess song team panel.
 */
final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {
    private volatile CarDecorationAnimationObservable mAnimationFactory;
    private BurstTreasureBoxAnimationObservable mTreasureBoxObservable;

    private final boolean[] hasReportVoiceRecognitionLanguage;
    private GuessSongApplyPanel guessSongApplyPanel;
    private GuessSongGameOverParam mGameOverParam;

    private final BurstTreasureBoxAnimationObservable.TreasureBoxCallback mTreasureBoxCallback;
    private final CarDecorationAnimationObservable.EnterRoomAnimationCallback mEnterRoomAnimationCallback;

    /**
     * Both animation observables are created lazily with double-checked locking; the entrance one
     * is volatile so another thread never sees it before its callback is set.
     */
    private void createAnimationFactory() {
        if (mAnimationFactory == null) {
            synchronized (this) {
                if (mAnimationFactory == null) {
                    mAnimationFactory = new CarDecorationAnimationObservable();
                    mAnimationFactory.setCallback(mEnterRoomAnimationCallback);
                }
            }
        }
        if (mTreasureBoxObservable == null) {
            synchronized (this) {
                if (mTreasureBoxObservable == null) {
                    mTreasureBoxObservable = new BurstTreasureBoxAnimationObservable();
                    mTreasureBoxObservable.setCallback(mTreasureBoxCallback);
                }
            }
        }
    }

    /**
     * Releases each observable before dropping its reference, so calling this twice or before
     * creation is harmless.
     */
    private void destroyAnimationFactory() {
        if (mAnimationFactory != null) {
            synchronized (this) {
                if (mAnimationFactory != null) {
                    mAnimationFactory.release();
                    mAnimationFactory = null;
                }
            }
        }
        if (mTreasureBoxObservable != null) {
            synchronized (this) {
                if (mTreasureBoxObservable != null) {
                    mTreasureBoxObservable.release();
                    mTreasureBoxObservable = null;
                }
            }
        }
    }

    /**
     * Entrance car animations are suppressed while a game is running in Guess and SharkBite modes.
     * In GuessDraw they are suppressed only if the room does not allow cars during that game.
     * Other modes never suppress them.
     */
    private boolean shouldIgnoreCarCarDecoration() {
        boolean result = false;
        final VoiceChatRoomConsole console = mModel.provideConsole();
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess || playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            result = console != null && console.room().isGaming();
        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            result = !mModel.provideIsShowCarInGuessDraw() && console != null && console.room().isGaming();
        }
        return result;
    }

    private void switchVoiceRecognitionLanguage(int newLanguage) {
        HelperUtils.getHelperAppInstance().updateVoiceRecognitionLanguage(newLanguage);
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            console.audio().updateVoiceRecognitionLanguage(newLanguage);
        }
        // Clearing the report flags makes each slot report again for the new language.
        Arrays.fill(hasReportVoiceRecognitionLanguage, false);
    }

    /**
     * Opens the team picker without an identity or result callback.
     */
    private void openGuessSongGameTeamSelectAfterMicrophonePermissionCheck() {
        openGuessSongGameTeamSelectAfterMicrophonePermissionCheck("", null);
    }

    private void openGuessSongGameTeamSelectAfterMicrophonePermissionCheck(final String identity, final VoiceChatRoomContract.IModel.IChangeIdentityToPlayerCallback callback) {
        // Only one apply panel may be open; the previous one is dismissed before it is replaced.
        if (guessSongApplyPanel != null) {
            guessSongApplyPanel.dismiss();
        }
        guessSongApplyPanel = new GuessSongApplyPanel();
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            final VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
            if (memberConsole != null) {
                // Pushes the current member list before the panel is shown so the seat data is
                // current.
                updateMemberChanged(memberConsole.provideMembers());
            }
        }
        guessSongApplyPanel.setDependentActivity(mView.onProvideViewInstance());
        guessSongApplyPanel.setCallback(new ApplyPanelCallback() {
            @Override
            public void onClickedBlue() {
                // With no free unlocked blue seat, holders of either of these flags are asked to
                // confirm before taking a seat; everyone else goes straight to the request.
                if (!mModel.provideBlueTeamAnyIdleNoLockSeat() && (hasFlag(8192) || hasFlag(2097152))) {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, () -> mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "blue", identity, callback), null);
                } else {
                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "blue", identity, callback);
                }
            }

            @Override
            public void onClickedRed() {
                if (!mModel.provideRedTeamAnyIdleNoLockSeat() && (hasFlag(8192) || hasFlag(2097152))) {
                    // The red side sends neither the identity nor the callback that the blue side
                    // forwards.
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, () -> mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "red"), null);
                } else {
                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "red");
                }
            }
        });
        DialogHint.make(guessSongApplyPanel).show();
    }

    private boolean isGuessSongPlayMode() {
        return mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong;
    }

    /**
     * Decides whether to show the follow guide after returning from a guess song result screen,
     * limited to a per-day count taken from the room config.
     */
    private void onResultActivityBack(String playId) {
        boolean currentUserPlayIn = false;
        int followPanelViewNum = 0;
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            followPanelViewNum = console.config().provideFollowPanelViewNum();
        }
        // A zero limit from the room config disables the follow guide entirely; a missing console
        // also lands here.
        if (followPanelViewNum == 0) {
            return;
        }
        final Pair<Long, Integer> pair = HelperUtils.getHelperAppInstance().getFollowPanelViewNum();
        // The stored pair is (last shown server time, times shown that day). The cap only applies
        // within the same server day, so a new day restarts the count without resetting the stored
        // value first.
        if (TimeFormat.isSameDay(pair.first, TimeFormat.getServerTimeByLocal())) {
            if (pair.second >= followPanelViewNum) {
                return;
            }
        }

        // The cached game-over data is consumed here even when the play id does not match or the
        // daily cap is not hit, so a later return from a different result screen cannot reuse
        // stale data.
        GuessSongGameOverParam param = mGameOverParam;
        mGameOverParam = null;
        final ArrayList<GuessSongResultUserEntity> needObtainUserInfoList = new ArrayList<>();
        if (param != null && TextUtils.equals(param.getPlayId(), playId)) {
            GuessSongResultTeamEntity team = null;
            VoiceChatRoomConfig.GuessSong.Winner winner = VoiceChatRoomConfig.GuessSong.Winner.get(param.getWinner());
            if (VoiceChatRoomConfig.GuessSong.Winner.Blue == winner) {
                team = param.getBlueTeamEntity();
            } else if (VoiceChatRoomConfig.GuessSong.Winner.Red == winner) {
                team = param.getRedTeamEntity();
            }

            if (team != null) {
                final ArrayList<GuessSongResultUserEntity> userList = team.getUserList();
                final int currentId = BaseUserConfig.ins().getUserIdInt();
                if (!CollectionUtils.isEmpty(userList)) {
                    final IMManagerPartyExtChat chat = IMManagerParty.instance().getExtChat();
                    // Only members of the winning team are considered; a draw or unknown winner
                    // leaves the team null and nothing is shown.
                    for (GuessSongResultUserEntity entity : userList) {
                        // The current user is skipped as a follow target but marks that they
                        // played on the winning team, which is required before the guide appears.
                        if (entity.getUserId() == currentId) {
                            currentUserPlayIn = true;
                            continue;
                        }
                        boolean hasFriend = chat.hasFriend(entity.getUserId());
                        boolean isInBlackList = chat.isInBlacklist(entity.getUserId());
                        // Users already befriended or blacklisted are never offered in the follow
                        // guide.
                        if (!hasFriend && !isInBlackList) {
                            needObtainUserInfoList.add(entity);
                        }
                    }
                }
            }
        }

        // The model is asked for mate info only when there is at least one candidate, and the
        // guide is shown from its callback.
        if (currentUserPlayIn && !CollectionUtils.isEmpty(needObtainUserInfoList)) {
            mModel.requestMateInfo(mView.onProvideViewInstance(), needObtainUserInfoList, listener -> {
                // The count is written only when the guide is about to show, from the pair read
                // earlier. For example, a stored (today, 1) becomes (now, 2); a stored pair from
                // an earlier day still adds to its old count rather than restarting at 1.
                Pair<Long, Integer> newPair = new Pair<>(TimeFormat.getServerTimeByLocal(), pair.second + 1);
                HelperUtils.getHelperAppInstance().setFollowPanelViewNum(newPair);
                mView.onReceivedShowFollowGuide(listener);
            });
        }
    }

    /**
     * Toggles the microphone once permission is granted. Only SingerDuel rooms get the
     * all/team/off switch popup or the singing checks; other modes toggle directly.
     */
    private void onSwitchMicrophoneStatusAfterPermissionCheck() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final VoiceChatRoomConsole console = mModel.provideConsole();
            if (console != null) {
                final VoiceChatRoomConsole.AudioConsole audioConsole = console.audio();
                // The popup is offered only when the play and seat mode has team voice and the
                // user lacks this flag; otherwise the mic toggles directly.
                if (mModel.providePlayAndSeatModeHasTeamVoice() && !hasFlag(4194304)) {
                    mView.onReceivedShowSingerDuelMicrophoneSwitchPopupWindow(audioConsole.isMicrophoneEnabled(), audioConsole.getVoiceMode() == 1, new SingerDuelMicrophoneSwitchPopupWindow.OnMicrophoneSwitchListener() {
                        @Override
                        public void onMicrophoneSwitchAll() {
                            // Each popup action first rejects users whose mic was forbidden by the
                            // owner, then rejects users who are singing in a 2v2 duel.
                            if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                                return;
                            }
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                                return;
                            }
                            mModel.requestSwitchMicrophoneAll(mView.onProvideViewInstance(), true);
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                                // Behavior reporting is sent only for 2v2 seats. The second
                                // argument separates all (0) from team (1) when the mic is on.
                                new BehaviorManager().chatMicStatusChange(true,0);
                            }
                        }

                        @Override
                        public void onMicrophoneSwitchTeam() {
                            if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                                return;
                            }
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                                return;
                            }
                            mModel.requestSwitchMicrophoneTeam(mView.onProvideViewInstance(), true);
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                                new BehaviorManager().chatMicStatusChange(true,1);
                            }
                        }

                        @Override
                        public void onMicrophoneSwitchClose() {
                            if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                                return;
                            }
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                                return;
                            }
                            mModel.requestSwitchMicrophone(mView.onProvideViewInstance(), true);
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                                new BehaviorManager().chatMicStatusChange(false,0);
                            }
                        }
                    });
                } else {
                    // In 1v1 duels, the singer cannot switch the mic without the popup.
                    if (console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                        mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                        return;
                    }
                    mModel.requestSwitchMicrophone(mView.onProvideViewInstance(), true);
                }
            }
        } else {
            mModel.requestSwitchMicrophone(mView.onProvideViewInstance(), true);
        }
    }
}
