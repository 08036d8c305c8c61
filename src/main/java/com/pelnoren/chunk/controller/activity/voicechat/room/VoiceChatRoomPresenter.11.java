package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.os.Bundle;
import android.view.View;
import androidx.core.content.ContextCompat;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.JumpRoomRequest;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.party.R;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    private Runnable mDelayJumpRoom;// 延迟跳入特殊房间

    private int mFlags;// 流程标记
    private static final int FLAG_WAITING_ENTER_ANY_ROOM = 1 << 3;
    private static final int FLAG_DISCONNECTED = 1 << 6;
    private static final int FLAG_JUMPING_ROOM = 1 << 9;// 跳入房间中
    private static final int FLAG_SWITCHING_ROOM = 1 << 10;// 切屏（切换房间）中

    private int mFlags2;// 流程标记2

    private int mGameFlags;// 游戏标记


    // 猜词游戏覆盖视图的holder
    private GuessWordGameHolder mGuessWordGameHolder;
    // 猜歌游戏的话题区holder
    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    // 你画我猜游戏的覆盖视图的holder
    private GuessDrawRootHolder mGuessDrawRootHolder;
    private final VoiceChatRoomGameHolderListener mGameHolderListener;// 游戏持有者回调

    /**
     * 跳转房间
     * <p>
     * 需要先处理离开前一个房间之后，才能跳转到目标房间。
     *
     */
    private void jumpRoom(EnterRoomConfig enterRoomConfig) {
        addFlag(FLAG_JUMPING_ROOM);

        // Marks a jump in progress; every callback below clears the flag, and the failure path
        // clears it only for the Normal, VoiceChat and Grab room types when no switch or
        // enter-any-room wait is pending.
        new JumpRoomRequest().jumpRoom(mView.onProvideViewInstance(), enterRoomConfig, new JumpRoomRequest.JumpRoomCallback() {
            // 已请求和设置普通房间的进入房间数据
            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, RoomEntity roomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                asyncQuitRoom();
                Bundle data = new Bundle();
                data.putParcelable("room_information", roomEntity);
                mView.onReceivedOpenActivityInstructions(RoomActivity2.class, data, true);
            }

            // 已请求抢唱房间信息
            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // The grab room is opened only after the current room has been left, so the launch
                // is parked in mDelayJumpRoom and the quit is started after it is stored.
                mDelayJumpRoom = () -> {
                    Bundle data = new Bundle();
                    data.putParcelable("room_information", goldenMelodyRoomEntity);
                    mView.onReceivedOpenActivityInstructions(GoldenMelodyRoomActivity.class, data, false);
                };
                asyncQuitRoom();
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest jumpRoomRequest, GoldenMelodyHomeStyleEntity goldenMelodyHomeStyleEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // Same deferral as the grab room case: the launch waits in mDelayJumpRoom until
                // the asynchronous quit has finished.
                mDelayJumpRoom = () -> {
                    GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), goldenMelodyHomeStyleEntity);
                };
                asyncQuitRoom();
            }

            // 已请求语音房间信息和设置语音房间进入房间数据
            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest jumpRoomRequest, VoiceChatRoomEntity voiceChatRoomEntity, VoiceChatRoomConfigEntity voiceChatRoomConfigEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // A voice chat target is entered by switching rooms inside this screen, so the
                // current room is not quit and no new activity is opened.
                mModel.switchRoom(mView.onProvideViewInstance(), VoiceChatRoomDataTransform.provideDataTransform(voiceChatRoomEntity, voiceChatRoomConfigEntity));
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest jumpRequest, ClawDollRoomInfo roomInfo, String instruction) {
                removeFlag(FLAG_JUMPING_ROOM);
                // The claw doll room is also deferred until the quit completes; roomInfo and
                // instruction are captured by the lambda.
                mDelayJumpRoom = () -> {
                    ClawDollActivity.open(mView.onProvideViewInstance(), roomInfo, instruction);
                };
                asyncQuitRoom();
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest jumpRequest, String roomId) {
                removeFlag(FLAG_JUMPING_ROOM);
                // Here the teaching activity is started before the quit is requested, unlike the
                // deferred cases.
                GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), roomId);
                asyncQuitRoom();
            }

            /**
             * 已获取到一起闪唱的房间信息
             */
            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashCarouselRoomEntity flashCarouselRoomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // The quit is requested first and the flash carousel room is opened straight away
                // without waiting for it to finish.
                asyncQuitRoom();
                FlashCarouselActivity.open(mView.onProvideViewInstance(), flashCarouselRoomEntity);
            }

            /**
             * 已获取到抢麦合唱的房间信息
             */
            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashDuetRoomEntity flashDuetRoomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                asyncQuitRoom();
                FlashDuetRoomActivity.open(mView.onProvideViewInstance(), flashDuetRoomEntity, null, null);
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest jumpRoomRequest, String s, RoomConfig.RoomTypeEnum roomTypeEnum, int i, String s1, String s2) {
                // A failure during a room switch takes priority. If the connection was also lost,
                // the disconnect handling runs instead of the "not in any room" handling.
                if (hasFlag(FLAG_SWITCHING_ROOM)) {
                    removeFlag(FLAG_SWITCHING_ROOM);
                    if (hasFlag(FLAG_DISCONNECTED)) {
                        processDisconnected();
                    } else {
                        processSelfShouldNotInAnyRoom();
                    }
                } else if (hasFlag(FLAG_WAITING_ENTER_ANY_ROOM)) {
                    removeFlag(FLAG_WAITING_ENTER_ANY_ROOM);
                    processSelfShouldNotInAnyRoom();
                } else {
                    // For a plain failed jump only these three room types clear the jumping flag;
                    // for any other type FLAG_JUMPING_ROOM stays set.
                    switch (roomTypeEnum) {
                        case Normal:
                        case VoiceChat:
                        case Grab:
                            removeFlag(FLAG_JUMPING_ROOM);
                            break;
                    }
                }
            }

            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest jumpRoomRequest) {
                // The jump ends at the resource download page, so no room is entered and nothing
                // is quit.
                removeFlag(FLAG_JUMPING_ROOM);
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest jumpRequest, String instruction, SingerDuelForInviteesEntity invitationEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                SingerDuelHomeActivity.open(mView.onProvideViewInstance(), instruction, invitationEntity);
                asyncQuitRoom();
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest jumpRequest, String instruction) {
                removeFlag(FLAG_JUMPING_ROOM);
                SharkBiteHomeActivity.open(mView.onProvideViewInstance(), instruction);
                asyncQuitRoom();
            }

        });
    }

    /**
     * Flag helpers over mFlags; a flag counts as set if any of its bits are present.
     */
    private boolean hasFlag(int flag) {
        return ((flag & mFlags) != 0);
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        // Clears only the given bits and leaves every other flag unchanged.
        mFlags &= (~flag);
    }

    private boolean hasFlag2(int flag) {
        return ((flag & mFlags2) != 0);
    }

    private void addFlag2(int flag) {
        mFlags2 |= flag;
    }

    private void removeFlag2(int flag) {
        mFlags2 &= (~flag);
    }

    private boolean hasGameFlag(int flag) {
        return ((flag & mGameFlags) != 0);
    }

    private void addGameFlag(int flag) {
        mGameFlags |= flag;
    }

    private void removeGameFlag(int flag) {
        mGameFlags &= (~flag);
    }

    private void clearGameFlags() {
        mGameFlags = 0;
    }

    /**
     * Chooses the room image and the activity background colour for the play mode. With useRemote
     * false, SingerDuel and SharkBite change only the colour.
     */
    private void changBackground(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode, boolean autoGame, boolean useRemote) {
        if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            VoiceChatRoomConfig.RoomBackground background = autoGame ?
                    VoiceChatRoomConfig.RoomBackground.GuessSongAutoStartDefault :
                    VoiceChatRoomConfig.RoomBackground.GuessSongDefault;
            mView.onGuessRoomLocalBackgroundChanged(background.drawableRes);
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        } else if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            VoiceChatRoomConfig.RoomBackground background = VoiceChatRoomConfig.RoomBackground.GuessDrawDefault;
            mView.onGuessRoomLocalBackgroundChanged(background.drawableRes);
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        } else if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            if (useRemote) {
                // The SingerDuel background is built from the game's remote resource image, so it
                // is applied only when useRemote is set.
                mView.onReceivedRoomBackgroundChanged(0, SingerDuelConfig.Resources.generateImageResourceUri("music_killers_room_bottom_bg.webp"));
            }
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        } else if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            if (useRemote) {
                // Despite the flag name, SharkBite uses a local drawable here, still gated by
                // useRemote.
                mView.onGuessRoomLocalBackgroundChanged(R.drawable.shark_bite_game_bg);
            }
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_003157));
        } else {
            // Other modes use the room's own current background, with the model given the same
            // useRemote choice.
            mView.onReceivedRoomBackgroundChanged(mModel.provideRoomCurrentBackgroundId(useRemote), mModel.provideRoomCurrentBackgroundUrl(useRemote));
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        }
    }

    /**
     * Resets the room background view's vertical offset for every mode except SharkBite, which
     * keeps whatever offset it has set.
     */
    private void initMainFragment(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode) {
        // 鲨鱼快咬模式特殊处理
        if (roomPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            View view = mGameHolderListener.onProvideRoomBackgroundView();
            // The view may be absent, so this is guarded against null.
            if (view != null) view.setTranslationY(0);
        }
    }

    /**
     * 进入到当前模式。
     *
     * @param roomPlayMode 当前模式
     */
    private boolean initialToCurrentPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode) {
        // 取消查询游戏资源
        cancelCheckGameResource();
        // Returns false only for an unknown play mode; every known mode counts as injectable.
        boolean canInject = true;
        switch (roomPlayMode) {
            case GuessDraw:
                switchToGuessDrawMode(true);
                break;
            case SingerDuel:
                switchToSingerDuelMode(true, null);
                break;
            case SharkBite:
                switchToSharkBiteMode(true, null);
                break;
            case Chat:
                switchToChatMode(true);
                break;
            case Guess:
                switchToGuessWordGameMode(true);
                break;
            case GuessSong:
                switchToGuessSongMode(true);
                break;
            default:
                canInject = false;
                processPlayModeUnknown(true);
                break;
        }
        // Game flags are cleared after the mode-specific switch has run, so whatever that switch
        // set is reset before the model is told about the new mode.
        clearGameFlags();
        // A null previous mode marks this as the first entry rather than a switch from another
        // mode.
        mModel.onPlayModeSwitched(null, roomPlayMode);

        initMainFragment(roomPlayMode);
        return canInject;
    }

    /**
     * 切换到目标房间的当前模式。
     *
     * @param targetRoomPlayMode  目标房间模式
     * @param roomGameResourceCfg 游戏资源
     */
    private void switchToCurrentPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum targetRoomPlayMode, VoiceChatRoomGameResourceConfigEntity roomGameResourceCfg) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        // With no console or no known play mode, nothing is switched and the background and game
        // flags are left as they are.
        if (console == null) {
            return;
        }
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode = console.room().provideRoomPlayMode();
        if (roomPlayMode == null) {
            return;
        }
        // Refreshes the want-play info before the background and mode switch read the room state.
        console.room().refreshCurrentPlayModeWantPlayInfo();
        changBackground(roomPlayMode, console.guessSongGame().isAutoStartGame(), false);
        // Inviting users onto seats runs only while the room is in GuessDraw mode; it is stopped
        // for every other mode.
        if (roomPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            console.guessDrawGame().stopInviteRoomOnSeat();
        } else {
            console.guessDrawGame().startInviteRoomOnSeat();
        }
        // 取消查询游戏资源
        cancelCheckGameResource();
        switch (roomPlayMode) {
            case GuessDraw:
                switchToGuessDrawMode(false);
                break;
            case SingerDuel:
                // Only this path passes the game resource config down to SingerDuel and SharkBite;
                // the room switch path passes null.
                switchToSingerDuelMode(false, roomGameResourceCfg);
                break;
            case SharkBite:
                switchToSharkBiteMode(false, roomGameResourceCfg);
                break;
            case Chat:
                switchToChatMode(false);
                break;
            case Guess:
                switchToGuessWordGameMode(false);
                break;
            case GuessSong:
                switchToGuessSongMode(false);
                break;
            default:
                processPlayModeUnknown(false);
                break;
        }
        clearGameFlags();
        mModel.onPlayModeSwitched(targetRoomPlayMode, roomPlayMode);

        initMainFragment(roomPlayMode);
    }

    /**
     * 房间切屏后，
     * 切换为当前房间的游戏模式
     * <p>
     * 检测目标房间的游戏模式，若发生变更，将进入到正确的游戏模式。
     * </p>
     *
     * @param targetRoomPlayMode 目标房间的模式
     * @return 如果游戏模式发生变更，则返回true; 否则返回false
     */
    private boolean switchToCurrentPlayModeFromRoomSwitch(VoiceChatRoomConfig.VoiceRoomPlayModeEnum targetRoomPlayMode) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console == null) {
            return false;
        }
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode = console.room().provideRoomPlayMode();
        if (roomPlayMode == null) {
            return false;
        }
        // The background is refreshed even when the mode is unchanged, because the new room may
        // use different background data.
        changBackground(roomPlayMode, console.guessSongGame().isAutoStartGame(), false);
        // 数据未变更，不用切换游戏模式
        if (targetRoomPlayMode == roomPlayMode) {
            initMainFragment(roomPlayMode);
            return false;
        }
        // 取消查询游戏资源
        cancelCheckGameResource();
        switch (roomPlayMode) {
            case GuessDraw:
                switchToGuessDrawMode(false);
                break;
            case SingerDuel:
                switchToSingerDuelMode(false, null);
                break;
            case SharkBite:
                switchToSharkBiteMode(false, null);
                break;
            case Chat:
                switchToChatMode(false);
                break;
            case Guess:
                switchToGuessWordGameMode(false);
                break;
            case GuessSong:
                switchToGuessSongMode(false);
                break;
            default:
                processPlayModeUnknown(false);
                break;
        }
        clearGameFlags();
        mModel.onPlayModeSwitched(targetRoomPlayMode, roomPlayMode);

        initMainFragment(roomPlayMode);
        return true;
    }

    /**
     * 切换游戏模式到交友房
     *
     * @param isInitial 是否初始化进入房间
     */
    private void switchToChatMode(boolean isInitial) {
        // Seat layout is updated before the game overlays are removed.
        updateChatModeSeatMode(isInitial, false);

        // 移除游戏覆盖层
        {
            // 移除猜词游戏覆盖层
            {
                // Each holder field is cleared before detach is called, so a holder cannot be
                // detached twice and no stale reference to a removed overlay is left behind.
                GuessWordGameHolder helper = mGuessWordGameHolder;
                mGuessWordGameHolder = null;
                if (helper != null) {
                    helper.detach();
                }
            }
            // 移除猜歌游戏覆盖层
            {
                GuessSongTopicAreaHolder helper = mGuessSongTopicAreaHolder;
                mGuessSongTopicAreaHolder = null;
                if (helper != null) {
                    helper.detach();
                }
            }
            // 移除你画我猜游戏覆盖层
            {
                GuessDrawRootHolder helper = mGuessDrawRootHolder;
                mGuessDrawRootHolder = null;
                if (helper != null) {
                    helper.detach();
                }
            }
        }
        VoiceChatRoomConsole helper = mModel.provideConsole();
        // Whether the game box entry shows depends on a console being present; with no console the
        // view is told there is no game box.
        mView.onReceivedPlayModeChangedToChat(helper != null && helper.gameBox().hasGameBox());
        mView.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();
    }


}
