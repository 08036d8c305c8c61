package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.os.Bundle;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.GuessDrawMyHistoryActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking.GuessDrawRankingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking.GuessSongRankingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.record.GuessSongRecordActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking.GuessWordRankingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.history.MyGuessHistoryActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.more.VoiceChatMoreDialog;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleCreatePanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleDescriptionPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomBgMusicDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomGuessPlayModeSelectDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreReportDialog;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceRecognitionLanguageDialog;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.controller.report.ReportManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {
    private PuzzleCreatePanel puzzleCreatePanel;

    @Override
    void openMore() {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console == null) {
            return;
        }
        // Snapshot taken before the dialog opens; onDismissed compares against it so the loopback
        // statistic is only sent when the user actually changed loopback while the dialog was up.
        final boolean initialLoopback = console.audio().isLoopbackEnabled();

        mView.onReceivedOpenVoiceChatRoomMoreDialogInstructions(console, new VoiceChatMoreDialog.VoiceChatMoreDialogCallback() {
            @Override
            public boolean hasGameIng() {
                // A game counts as running only while flag 1 is set and flag 4194304 is not; the
                // same flag 4194304 also makes the user count as a player below.
                return hasGameFlag(1) && !hasFlag(4194304);
            }

            @Override
            public boolean isCollect() {
                return mModel.provideCollectRoomStatus();
            }

            @Override
            public boolean isPlayer() {
                return hasFlag(64) || hasFlag(4194304);
            }

            @Override
            public void onSettingDismissed() {
                mView.onScrollToSetting();
                onDismissed();
                mView.onReceivedCloseVoiceChatRoomMoreDialog();
            }

            @Override
            public void onDismissed() {
                // If loopback ends in the same state it started (including toggled twice), nothing
                // is reported.
                boolean currentLoopback = console.audio().isLoopbackEnabled();
                if (initialLoopback == currentLoopback) {
                    return;
                }
                mModel.requestStatisticMoreDialogDismissed(mView.onProvideViewInstance(), currentLoopback, console.audio().isWiredHeadsetUsing(), console.audio().isWirelessHeadsetUsing());
            }

            @Override
            public void onClickRoomPlayMode(VoiceChatRoomConfig.RoomMorePlayEnum playEnum) {
                switch (playEnum) {
                    case ROOM_GUESS_EFFECT:
                        // The effect switch is a toggle of the user's own setting; the new value
                        // is logged both to the click report and the behavior statistic so the two
                        // stay in step.
                        boolean operateEffect = !console.audio().isUserOperateEffectEnabled();
                        console.audio().setUserOperateEffectEnabled(operateEffect);
                        if (operateEffect) {
                            XLogHelper.reportClickOfBusiness(XLogHelper.getVoiceChatRoomViewName().getEffects(), XLogHelper.getVoiceChatRoomClickName().getEffectsOpen(), null);
                        } else {
                            XLogHelper.reportClickOfBusiness(XLogHelper.getVoiceChatRoomViewName().getEffects(), XLogHelper.getVoiceChatRoomClickName().getEffectsClose(), null);
                        }
                        // Reads the room seat mode through the console captured when the dialog
                        // opened, not a fresh lookup.
                        new BehaviorManager().chatRoomEffectSwitch(operateEffect, mModel.provideRoomPlayMode().type, console.room().provideRoomSeatMode().serverName);
                        break;
                    case ROOM_GUESS_RECORD:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        MyGuessHistoryActivity.open(mView.onProvideViewInstance());
                        break;
                    case ROOM_GUESS_RANKING:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        GuessWordRankingActivity.open(mView.onProvideViewInstance());
                        break;
                    case ROOM_CHAT_PLAY_MODE:
                        // The dialog stays open here; the mode change request is sent only after a
                        // mode is picked, with no callback for its result.
                        RoomGuessPlayModeSelectDialog.Companion.show(mView.onProvideViewInstance(), mModel.provideRoomPlayMode(), roomPlayMode -> {
                            mModel.requestChangeRoomMode(mView.onProvideViewInstance(), roomPlayMode, null);
                        });
                        break;
                    case ROOM_CHAT_CHAT:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        mView.onReceivedOpenActivityInstructions(ChatDefaultActivity.class, null, false);
                        break;
                    case ROOM_CHAT_SHARE:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        inviteFriend();
                        break;
                    case ROOM_CHAT_MIC_DOWN:
                        // Leaves the mic without closing the dialog; any closing is up to
                        // processChangeIdentityToWatcher.
                        processChangeIdentityToWatcher();
                        break;
                    case ROOM_CHAT_REPORT:
                        DialogHint.make(RoomMoreReportDialog.show(mView.onProvideViewInstance(), ReportManager.ReportType.chatRoom, mModel.provideRoomId())).show();
                        break;
                    case ROOM_CHAT_COMPERE_BGS:
                        // Toggles the host effect setting, independent of the user effect toggle
                        // above.
                        boolean operateSound = !console.audio().isUserOperateHostEffectEnabled();
                        console.audio().setUserOperateHostEffectEnabled(operateSound);
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_CHAT_PUZZLE:
                        String roomId = mModel.provideRoomId();
                        // Flags 8192 or 2097152 decide who may create a puzzle; everyone else only
                        // sees the description panel. The same pair gates background music control
                        // below.
                        if (hasFlag(8192) || hasFlag(2097152)) {
                            PuzzleRootEntity puzzleRootEntity = mModel.providePuzzleEntity();
                            // Only one create panel is kept; an earlier one is dismissed before it
                            // is replaced so two never stack.
                            if (puzzleCreatePanel != null) {
                                puzzleCreatePanel.dismiss();
                            }
                            puzzleCreatePanel = new PuzzleCreatePanel();
                            puzzleCreatePanel.setDependentActivity(mView.onProvideViewInstance());
                            puzzleCreatePanel.setRoomId(roomId);

                            boolean canParticipants = mModel.provideParticipants();
                            boolean canMultiple = mModel.provideMultiple();
                            boolean canShowAnswers = mModel.provideShowAnswers();
                            int duration = mModel.provideDuration();

                            // The panel is filled from the model's current puzzle settings, so it
                            // reopens with the last chosen options.
                            puzzleCreatePanel.setPuzzleRootEntity(puzzleRootEntity, canParticipants, canMultiple, canShowAnswers, duration);
                            puzzleCreatePanel.show();
                        } else {
                            PuzzleDescriptionPanel puzzleDescriptionPanel = new PuzzleDescriptionPanel();
                            puzzleDescriptionPanel.setDependentActivity(mView.onProvideViewInstance());
                            puzzleDescriptionPanel.setRoomId(roomId);
                            puzzleDescriptionPanel.show();
                        }
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_CHAT_COLLECT:
                        collectOrCancelCollectRoom();
                        break;
                    case ROOM_CHAT_BG_MUSIC:
                        // Volume at the time the music dialog opens; onDismissed saves and reports
                        // only when the final volume differs from it.
                        final int volume = console.audio().getBGMCurrentVolume();
                        mView.onReceivedShowChatRoomBgMusicDialog(new ChatRoomBgMusicDialog.RoomBgMusicListener() {
                            @Override
                            public boolean onCurrentAccompanyClicked(AccompanyInfo accompanyInfo) {
                                if (hasFlag(8192) || hasFlag(2097152)) {
                                    // A damaged file is never played; its entry is forced to not
                                    // playing and the user is told why.
                                    if (!accompanyInfo.isAccompanyFileDamaged()) {
                                        boolean playing = accompanyInfo.isPlaying();
                                        // The playing flag is flipped before pausing or resuming,
                                        // so the entry shows the new state whichever branch runs.
                                        accompanyInfo.setPlaying(!playing);
                                        if (playing) {
                                            console.audio().pauseBGM();
                                        } else {
                                            console.audio().resumeBGM();
                                        }
                                    } else {
                                        accompanyInfo.setPlaying(false);
                                        mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
                                    }
                                    // Returning true tells the dialog the click was handled; false
                                    // (no permission) leaves its list as it was.
                                    return true;
                                } else {
                                    mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                                }
                                return false;
                            }

                            @Override
                            public boolean onAnotherAccompanyClicked(AccompanyInfo oldAccompanyInfo, AccompanyInfo newAccompanyInfo) {
                                if (hasFlag(8192) || hasFlag(2097152)) {
                                    // The old entry may be null when nothing was playing yet.
                                    if (oldAccompanyInfo != null) {
                                        oldAccompanyInfo.setPlaying(false);
                                    }
                                    // Flag 524288 is set as soon as a permitted user picks another
                                    // track, even if that track turns out to be damaged.
                                    addFlag(524288);
                                    if (!newAccompanyInfo.isAccompanyFileDamaged()) {
                                        newAccompanyInfo.setPlaying(true);
                                        console.audio().playBGM(newAccompanyInfo);
                                    } else {
                                        // Switching to a damaged track stops whatever was playing,
                                        // so the old music does not keep running under the new
                                        // selection.
                                        mModel.requestStopBgMusic(false, "change");
                                        newAccompanyInfo.setPlaying(false);
                                        mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
                                    }
                                    return true;
                                } else {
                                    mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                                }
                                return false;
                            }

                            @Override
                            public void setBgMusicVolume(int volume) {
                                console.audio().setBGMVolume(volume);
                            }

                            @Override
                            public int getBgMusicVolume() {
                                return console.audio().getBGMCurrentVolume();
                            }

                            @Override
                            public int getBgMusicDefaultVolume() {
                                return console.audio().getBGMDefaultVolume();
                            }

                            @Override
                            public int getBgMusicMaxVolume() {
                                return console.audio().getBGMMaxVolume();
                            }

                            @Override
                            public void onDismissed() {
                                int current = console.audio().getBGMCurrentVolume();
                                if (current == volume) {
                                    return;
                                }
                                // The changed volume is stored in the helper app instance before
                                // it is reported.
                                HelperUtils.getHelperAppInstance().setVoiceChatBGMVolume(current);
                                mModel.requestStatisticBGMDialogDismissed(mView.onProvideViewInstance(), current);
                            }
                        });
                        break;
                    case ROOM_GUESS_VOTE:
                        String url = mModel.provideRoomVoteUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_CHAT_LOOPBACK:
                        // Loopback can always be closed; opening needs a wired headset in use. A
                        // connected but unused wired headset and no wired headset get different
                        // messages.
                        if (console.audio().isLoopbackEnabled()) {
                            console.audio().closeLoopback();
                        } else {
                            if (console.audio().isWiredHeadsetUsing()) { //  联通有线耳机的时候
                                console.audio().openLoopback();
                            } else if (console.audio().isWiredHeadsetConnected()) {
                                mView.onReceivedToastNotify(R.string.room_bluetooth_headset_can_not_loopback);
                            } else {
                                mView.onReceivedToastNotify(R.string.tune_loopback_should_has_wired_headset);
                            }
                        }
                        // Stores the user's loopback choice after every click, including clicks
                        // that only showed a message.
                        HelperUtils.getHelperAppInstance().setVoiceChatUserOperateLoopbackEnabled(console.audio().isUserOperateLoopbackEnabled());
                        break;
                    case ROOM_GUESS_SONG_RECORD:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle songRecordBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessSongRecordActivity.class, songRecordBundle, false);
                        break;
                    case ROOM_GUESS_SONG_RANKING:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle songRankingBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessSongRankingActivity.class, songRankingBundle, false);
                        break;
                    case ROOM_WANT_PLAY:
                        mView.onReceivedOpenWantPlayDialog();
                        break;
                    case ROOM_GUESS_SPEECH_RECOGNITION:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();

                        VoiceRecognitionLanguageDialog.make(mView.onProvideViewInstance(), HelperUtils.getHelperAppInstance().getVoiceRecognitionLanguage(), new VoiceRecognitionLanguageDialog.Listener() {
                            @Override
                            public void onRecognitionSelected(VoiceRecognitionLanguageDialog self, int languageId) {
                                switchVoiceRecognitionLanguage(languageId);
                            }
                        }).show();

                        break;
                    case ROOM_DO_NOT_DISTURB:
                        mView.onReceivedOpeDoNotDisturbDialog();
                        break;
                    //打开或关闭游戏盒子
                    case ROOM_GAME_BOX:
                        // Looked up again instead of reusing the captured console; if it is gone
                        // the handler returns and the dialog is left open.
                        VoiceChatRoomConsole roomConsole = mModel.provideConsole();
                        if (roomConsole == null) {
                            return;
                        }
                        // Permission is read once when the item is clicked; the confirm callback
                        // uses that value even if permission changes while the confirm dialog is
                        // up.
                        final boolean hasPermission = roomConsole.member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt());
                        if (roomConsole.gameBox().hasGameBox()) {
                            // Closing the game box asks for confirmation first; opening it does
                            // not. The permission check happens only after confirming.
                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_close_game_box_hint, R.string.confirm, R.string.cancel, () -> {
                                if (hasPermission) {
                                    mModel.requestGameBoxClose(mView.onProvideViewInstance());
                                } else {
                                    mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                                }
                            }, null);
                        } else {
                            if (hasPermission) {
                                mModel.requestGameBoxOpen(mView.onProvideViewInstance());
                            } else {
                                mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                            }
                        }
                        // Runs on both branches, so the more dialog closes before the user answers
                        // the confirm dialog.
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_GUESS_DRAW_RECORD:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle recordBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessDrawMyHistoryActivity.class, recordBundle, false);
                        break;
                    case ROOM_GUESS_DRAW_RANKING:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle rankBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessDrawRankingActivity.class, rankBundle, false);
                        break;
                    case ROOM_DRAW_BGM_EFFECT:
                        mView.onReceivedOpenBgmAdjustPanel(mModel.provideRoomPlayMode());
                        break;
                }
            }
        });
        // Sent on every open, including before the dialog's callbacks run, so the private chat
        // count can be refreshed while the dialog is shown.
        mModel.requestNotifyPrivateChatRemindCount();
    }
}
