package com.pelnoren.chunk.controller.activity.voicechat.room;
import android.content.Intent;
import android.content.res.Resources;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomResourceCheckRecorder;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogFragment;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadState;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter;
import com.pelnoren.chunk.game.currency.resource.dialog.AbsVoiceChatRoomGameResourceDownloadDialog;
import com.pelnoren.chunk.game.sharkbite.dialog.SharkBiteResourceDownloadDialog;
import com.pelnoren.chunk.game.singerduel.resource.SingerDuelResourceDownloadDialogFragment;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;
import com.pelnoren.party.R;

// This file shows one part of the VoiceChatRoomPresenter class. This part handles checking,
// downloading and prompting for the game resources of a voice chat room play mode.
// It uses this member, which is declared elsewhere in the class:
//   void asyncQuitRoom()
final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher;
    private DialogHint mGameResourceDownloadStorageNotEnoughDialogHint;
    private VoiceChatRoomGameResourceCheckCallbackWithDownloadState mGameResourceCheckCallback;
    private AbsVoiceChatRoomGameResourceDownloadDialog mGameResourceDownloadingDialog;
    private VoiceChatRoomResourceCheckRecorder mCurResourceCheckRecorder;

    private void checkGameResource(final boolean isSelfOperated, final boolean isRoomChanged, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, final VoiceChatRoomGameResourceConfigEntity resourceConfig, final Runnable preparedAction) {
        // Any earlier check is cancelled first, so only the callback created here is treated as
        // current.
        cancelCheckGameResource();
        mGameResourceCheckCallback = new VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter() {
            @Override
            public void onResourceCheckFailed(VoiceChatRoomGameResourceManager manager, boolean fromDownload, int errorCode, String errorMessage) {
                // a newer check has replaced this callback
                if (mGameResourceCheckCallback != this) {
                    return;
                }
                // Clearing the field marks this check as finished, so later callbacks from it are
                // ignored and a new check can start.
                mGameResourceCheckCallback = null;
                // Dialogs are shown only when the local user started the change or the room itself
                // changed mode; otherwise a failed check stays silent.
                if (isSelfOperated || isRoomChanged) {
                    dismissCurGameResourceDownloadDialog();
                    processGameResourceDownloadFailed(isSelfOperated, isRoomChanged, playMode, seatMode, resourceConfig, preparedAction);
                }
            }

            @Override
            public void onResourceNeedHigherAppVersion(VoiceChatRoomGameResourceManager manager) {
                if (mGameResourceCheckCallback != this) {
                    return;
                }
                mGameResourceCheckCallback = null;
                if (isSelfOperated || isRoomChanged) {
                    dismissCurGameResourceDownloadDialog();
                    processGameResourceDownloadAppVersionNotEnough(playMode, seatMode);
                }
            }

            @Override
            public void onResourceMismatched(VoiceChatRoomGameResourceManager manager, VoiceChatRoomGameResourceConfigEntity entity, @VoiceChatRoomGameResourceManager.ResourceMismatchedState int mismatchedState) {
                if (mGameResourceCheckCallback != this) {
                    return;
                }
                // Mismatch does not clear the callback, because the download it starts keeps
                // reporting through this same callback until it fails or is prepared.
                if (isSelfOperated || isRoomChanged) {
                    if (mismatchedState == 1) {
                        // not enough storage for the download
                        processGameResourceDownloadStorageNotEnough(isSelfOperated, isRoomChanged, playMode, seatMode, entity, preparedAction);
                    } else {
                        final AbsVoiceChatRoomGameResourceDownloadDialog currentDialog = mGameResourceDownloadingDialog;
                        if (currentDialog != null && currentDialog.isShowing()) {
                            // A download dialog for the same mode is already on screen, so the new
                            // mismatch report is ignored and no second dialog opens.
                            if (currentDialog.providePlayMode() == playMode) {
                                return;
                            }
                            // A dialog for another mode is showing: the user is told the download
                            // switched to this mode, and the old dialog is closed before the new
                            // one opens.
                            final Resources resources = mView.onProvideViewInstance().getResources();
                            final String message = resources.getString(R.string.voice_chat_room_game_resource_download_switched, resources.getString(playMode.name));
                            mView.onReceivedToastNotify(message);
                            dismissCurGameResourceDownloadDialog();
                        }
                        final AbsVoiceChatRoomGameResourceDownloadDialog.AbsVoiceChatRoomGameResourceDownloadDialogListener listener = () -> processGameResourceDownloadCanceled(isSelfOperated, playMode, seatMode);
                        final AbsVoiceChatRoomGameResourceDownloadDialog downloadDialog;
                        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                            downloadDialog = SingerDuelResourceDownloadDialogFragment.make(mView.onProvideViewInstance(), entity, listener);
                        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                            downloadDialog = SharkBiteResourceDownloadDialog.make(mView.onProvideViewInstance(), entity, false, listener);
                        } else {
                            // Only SingerDuel and SharkBite have a download dialog; any other mode
                            // falls through to the need-higher-app-version prompt below.
                            downloadDialog = null;
                        }
                        mGameResourceDownloadingDialog = downloadDialog;
                        if (downloadDialog != null) {
                            downloadDialog.show();
                        } else {
                            processGameResourceDownloadAppVersionNotEnough(playMode, seatMode);
                        }
                    }
                }
            }

            @Override
            public void onResourcePrepared(VoiceChatRoomGameResourceManager manager, boolean downloaded, VoiceChatRoomGameResourceConfigEntity entity) {
                // A replaced callback can still report a finished download: if the user started
                // it, its dialog for this mode is still showing and the room has not already
                // switched to this mode, the dialog is closed and preparedAction runs so the
                // completed download is not lost.
                if (mGameResourceCheckCallback != this) {
                    if (isSelfOperated && downloaded) {
                        final AbsVoiceChatRoomGameResourceDownloadDialog currentDialog = mGameResourceDownloadingDialog;
                        if (currentDialog != null && currentDialog.isShowing() && currentDialog.providePlayMode() == playMode) {
                            final VoiceChatRoomConsole console = mModel.provideConsole();
                            if (console != null && console.room().provideRoomPlayMode() != playMode) {
                                dismissCurGameResourceDownloadDialog();
                                if (preparedAction != null) {
                                    preparedAction.run();
                                }
                            }
                        }
                    }
                    return;
                }
                mGameResourceCheckCallback = null;
                if (isSelfOperated || isRoomChanged) {
                    // When the resource was already present and no download was needed, a dialog
                    // still showing for another mode means that download goes on in the
                    // background, so a toast says so before the dialog closes.
                    if (!downloaded) {
                        final AbsVoiceChatRoomGameResourceDownloadDialog currentDialog = mGameResourceDownloadingDialog;
                        if (currentDialog != null) {
                            final VoiceChatRoomConfig.VoiceRoomPlayModeEnum dialogPlayMode = currentDialog.providePlayMode();
                            if (dialogPlayMode != playMode) {
                                final Resources resources = mView.onProvideViewInstance().getResources();
                                final String message = resources.getString(R.string.voice_chat_room_game_resource_download_to_background, resources.getString(playMode.name), resources.getString(dialogPlayMode.name));
                                mView.onReceivedToastNotify(message);
                            }
                        }
                    }
                    dismissCurGameResourceDownloadDialog();
                }
                // preparedAction runs even when the dialog branch is skipped, so a prepared
                // resource always continues the flow for the current check.
                if (preparedAction != null) {
                    preparedAction.run();
                }
            }
        };
        VoiceChatRoomGameResourceManager.checkGameResource(mView.onProvideViewInstance(), playMode, resourceConfig, mGameResourceCheckCallback);
    }

    private void singerDuelRoomAutoOpenStyleDialogFromCreateRoomActivity(final String roomId) {
        final FragmentActivity activity = mView.provideFragmentAct();
        // The style dialog opens only while the activity is alive; otherwise the request is
        // silently skipped.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            SingerDuel1v1MatchDialogFragment.makeJustSelectStyle(activity, new SingerDuel1v1MatchDialogFragment.ISingerDuelSelectStyle() {
                @Override
                public void onSelectStyle(SingerDuelStyleEntity entity) {
                    mModel.requestChangeStyleInSingerDuelMode(activity, roomId, entity);
                }
            }).show();
        }
    }

    private void processGameResourceDownloadStorageNotEnough(final boolean isSelfOperated, final boolean isRoomChanged, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, final VoiceChatRoomGameResourceConfigEntity config, final Runnable preparedAction) {
        final FragmentActivity activity = mView.onProvideViewInstance();
        final Resources resources = activity.getResources();
        final VoiceChatRoomConsole console = mModel.provideConsole();
        // The user counts as in the room when the room already plays this mode; then the prompt is
        // high priority and the right button leaves the room, because the room cannot run without
        // the resource.
        final boolean isInRoom = console != null && console.room().provideRoomPlayMode() == playMode;

        final int priority;
        final String message;
        final int rightBtnTextRes;
        final HintAction rightAction;
        final String playModeName;
        final String seatModeName;
        playModeName = resources.getString(playMode.name);
        // Seat mode appears in the text only for SingerDuel; other modes pass an empty string to
        // the format.
        seatModeName = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ? resources.getString(seatMode.localNameRes) : "";
        final HintAction leftAction;
        if (isInRoom) {
            priority = 400;
            rightAction = this::asyncQuitRoom;
            leftAction = () -> {
                // Inside the room, the retry after clearing the cache is recorded as not
                // self-operated and as a room change, unlike the outside branch, which keeps the
                // original flags.
                mCurResourceCheckRecorder = new VoiceChatRoomResourceCheckRecorder(false, true, playMode, seatMode, config, preparedAction);
                Intent intent = new Intent(activity, CacheClearActivity.class);
                intent.putExtra("is", "1");
                mcleanCacheActivityLauncher.launch(intent);
            };
            message = resources.getString(R.string.voice_chat_game_download_resource_no_storage_space_room_after_playmode_changed, playModeName, seatModeName);
            rightBtnTextRes = R.string.singer_duel_download_resource_no_storage_space_room_after_playmode_changed_ne;
        } else {
            priority = 200;
            rightAction = null;
            leftAction = () -> {
                mCurResourceCheckRecorder = new VoiceChatRoomResourceCheckRecorder(isSelfOperated, isRoomChanged, playMode, seatMode, config, preparedAction);
                Intent intent = new Intent(activity, CacheClearActivity.class);
                intent.putExtra("is", "1");
                mcleanCacheActivityLauncher.launch(intent);
            };
            message = resources.getString(R.string.voice_chat_game_download_resource_no_storage_space_room, playModeName, seatModeName);
            rightBtnTextRes = R.string.cancel;
        }

        // Only one tracked storage prompt may be open, so an earlier one still showing is closed
        // before the new one.
        if (null != mGameResourceDownloadStorageNotEnoughDialogHint && mGameResourceDownloadStorageNotEnoughDialogHint.isShowing()) {
            mGameResourceDownloadStorageNotEnoughDialogHint.dismiss();
        }
        DialogHint dialogHint = DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity, message, R.string.singer_duel_download_resource_no_storage_space_clear, leftAction, rightBtnTextRes, rightAction).priority(priority);
        // Only the high-priority in-room prompt is kept in the field, so a later storage prompt
        // can dismiss it; a low-priority one is shown but not tracked.
        if (priority == 400) {
            mGameResourceDownloadStorageNotEnoughDialogHint = dialogHint;
        }
        dialogHint.show();
    }

    private void processGameResourceDownloadAppVersionNotEnough(final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        final Resources resources = mView.onProvideViewInstance().getResources();
        VoiceChatRoomConsole console = mModel.provideConsole();
        boolean isInRoom = console != null && console.room().provideRoomPlayMode() == playMode;
        final String message;
        final HintAction rightAction;
        final int priority;
        if (isInRoom) {
            priority = 400;
            rightAction = this::asyncQuitRoom;
            message = resources.getString(R.string.voice_chat_room_game_resource_need_higher_app_ver);
        } else {
            priority = 200;
            rightAction = null;
            message = resources.getString(R.string.voice_chat_room_switch_play_mode_need_higher_app_ver, resources.getString(playMode.name));
        }
        mView.onReceivedSingleDialogNotify(4, DialogConfig.Type.UnCancelable, priority, message, R.string.confirm, rightAction);
    }

    private DialogHint processGameResourceDownloadCanceled(final boolean isSelfOperated, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        final VoiceChatRoomConsole console = mModel.provideConsole();
        // Without a console there is no room left to return to, so the check and dialog are just
        // dropped.
        if (null == console) {
            cancelCheckGameResource();
            dismissCurGameResourceDownloadDialog();
            return null;
        }
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModeEnum = console.room().provideRoomPlayMode();
        // If another user started the mode change and the room no longer plays this mode,
        // cancelling needs no confirmation.
        if (!isSelfOperated && roomPlayModeEnum != playMode) {
            cancelCheckGameResource();
            dismissCurGameResourceDownloadDialog();
            return null;
        }

        Resources resources = mView.onProvideViewInstance().getResources();
        final boolean isInRoom = roomPlayModeEnum == playMode;
        String playModeStr;
        String seatModeStr;
        playModeStr = resources.getString(playMode.name);
        seatModeStr = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ? resources.getString(seatMode.localNameRes) : "";

        final int priority;
        final String message;
        final int exitBtnTextRes;
        final HintAction exitAction;
        final int backBtnTextRes;
        if (isInRoom) {
            priority = 400;
            backBtnTextRes = R.string.singer_duel_download_resource_room_exit_in_singer_duel_button_po;
            exitAction = () -> {
                cancelCheckGameResource();
                dismissCurGameResourceDownloadDialog();
                asyncQuitRoom();
            };
            if (isSelfOperated) {
                exitBtnTextRes = R.string.cancel;
                message = resources.getString(R.string.voice_chat_game_download_resource_room_exit_in_singer_duel, playModeStr, seatModeStr);
            } else {
                exitBtnTextRes = R.string.singer_duel_download_resource_room_exit_not_in_singer_duel_button_ne;
                message = resources.getString(R.string.voice_chat_game_download_resource_room_exit_in_singer_duel_others);
            }
        } else {
            priority = 200;
            backBtnTextRes = R.string.singer_duel_download_resource_room_exit_not_in_singer_duel_button_po;
            exitBtnTextRes = R.string.singer_duel_download_resource_room_exit_not_in_singer_duel_button_ne;
            exitAction = () -> {
                cancelCheckGameResource();
                dismissCurGameResourceDownloadDialog();
            };

            // The English string is read without format arguments, while other languages fill in
            // the play and seat mode names.
            if (LangManager.instance().getCurrentLangType() == LangTypeEnum.EN) {
                message = resources.getString(R.string.singer_duel_download_resource_room_exit_not_in_singer_duel);
            } else {
                message = resources.getString(R.string.singer_duel_download_resource_room_exit_not_in_singer_duel, playModeStr, seatModeStr);
            }
        }

        // The left button only closes the prompt and keeps the download; the right button runs
        // exitAction, which cancels the check and in the room also quits it.
        final DialogHint dialogHint = DialogHint.make(DialogConfig.Type.UnCancelable, 4, mView.onProvideViewInstance(), message, backBtnTextRes, exitAction, exitBtnTextRes, null).priority(priority);
        dialogHint.show();
        return dialogHint;
    }

    private void processGameResourceDownloadFailed(final boolean isSelfOperated, boolean isRoomChanged, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, final VoiceChatRoomGameResourceConfigEntity config, final Runnable preparedAction) {
        final Resources resources = mView.onProvideViewInstance().getResources();
        VoiceChatRoomConsole console = mModel.provideConsole();
        final boolean isInRoom = null != console && console.room().provideRoomPlayMode() == playMode;

        String playModeName = resources.getString(playMode.name);
        String seatModeName = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ? resources.getString(seatMode.localNameRes) : "";
        // Retry closes any download dialog and starts a fresh check with the same arguments, which
        // also replaces the current callback.
        final HintAction leftAction = () -> {
            dismissCurGameResourceDownloadDialog();
            checkGameResource(isSelfOperated, isRoomChanged, playMode, seatMode, config, preparedAction);
        };

        final int priority;
        final int messageRes;
        final int rightBtnTextRes;
        final HintAction rightAction;
        if (isInRoom) {
            priority = 400;
            // Inside a room that already plays this mode the download cannot be skipped, so the
            // alternative to retry is leaving the room.
            rightAction = () -> {
                dismissCurGameResourceDownloadDialog();
                asyncQuitRoom();
            };
            messageRes = R.string.voice_chat_game_download_resource_fail_room_other;
            rightBtnTextRes = R.string.singer_duel_download_resource_no_storage_space_room_after_playmode_changed_ne;
        } else {
            priority = 200;
            rightAction = this::dismissCurGameResourceDownloadDialog;
            messageRes = R.string.voie_chat_game_download_resource_fail_room;
            rightBtnTextRes = R.string.cancel;
        }

        mView.onReceivedMultiDialogNotify(4, DialogConfig.Type.UnCancelable, priority, R.string.voie_chat_game_download_resource_fail_room_button, rightBtnTextRes, leftAction, rightAction, messageRes, new Object[]{playModeName, seatModeName});
    }

    /**
     * Dropping the callback reference is how a check is cancelled: its later results fail the
     * identity test and are ignored. The saved cache-clear record is cleared too.
     */
    private void cancelCheckGameResource() {
        if (null != mGameResourceCheckCallback) {
            mGameResourceCheckCallback = null;
        }
        mCurResourceCheckRecorder = null;
    }

    private void dismissCurGameResourceDownloadDialog() {
        // The field is cleared after dismissing, so isShowing checks elsewhere never see a closed
        // dialog.
        if (null != mGameResourceDownloadingDialog) {
            mGameResourceDownloadingDialog.dismiss();
            mGameResourceDownloadingDialog = null;
        }
    }

    private static final class DelaySongquizFollowGuideRecord {
        private final BaseUserEntity target;
        private final int followType;

        public DelaySongquizFollowGuideRecord(BaseUserEntity target, int followType) {
            this.target = target;
            this.followType = followType;
        }
    }
}
