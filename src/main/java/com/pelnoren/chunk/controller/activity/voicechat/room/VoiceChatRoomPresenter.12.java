package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Intent;
import androidx.activity.result.ActivityResultLauncher;
import com.pelnoren.chunk.app.base.BaseHolder;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener.GuessWordGameHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.SimpleVoiceChatBoxHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomEightMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomOneSixMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomSixMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomTwoSixMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomMicStateRecord;
import com.pelnoren.chunk.controller.fragment.guess.GuessVideoSynopsisDialogFragmentActivity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessword.GuessWordGameConfigEntity;

/**
 * Presenter that swaps the room's main area between the chat-mode seat layout (with an optional
 * game box) and the guess-word game holder; at most one game holder is kept in mCurGameHolder.
 */
final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter{
    private boolean actorCanSendTextMessage;
    private VoiceChatRoomMicStateRecord micStateRecord;
    private volatile CarDecorationAnimationObservable mAnimationFactory;
    private AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolder;
    private VoiceChatGameBoxHolder mVoiceChatGameBoxHolder;
    private BaseHolder mCurGameHolder;
    private GuessWordGameHolder mGuessWordGameHolder;
    private ActivityResultLauncher<Intent> mStartActivityLauncher;
    /**
     * Rebuilds the chat-mode seat area: any game holder is detached and cleared first, then the
     * member area is recreated for the console's seat mode. When lockSit is true and a game box
     * holder already exists, that box is kept instead of being rebuilt.
     */
    private void updateChatModeSeatMode(final boolean anim, final boolean lockSit){
        if (mCurGameHolder != null){
            mCurGameHolder.detach();
        }
        mCurGameHolder = null;
        if (mChatModeMemberAreaHolder != null){
            // The old member area is detached but the field keeps pointing at it until the switch
            // below replaces it. If the console or seat mode is null, the same detached holder is
            // attached again at the end.
            mChatModeMemberAreaHolder.detach();
        }
        Intent intent = new Intent();
        // The anim flag reaches the new holders through this Intent under the key "is"; the
        // guess-word path uses the same key.
        intent.putExtra("is",anim);

        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null){
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode mode = console.room().provideRoomSeatMode();
            if (mode != null){
                    /*开始创建具体的聊天室成员区域Holder*/
                final ChatRoomMemberAreaHolderListener listener = new ChatRoomMemberAreaHolderListener() {
                    @Override
                    public void onSeatClicked(int seatPosition, VoiceChatRoomMemberEntity entity, boolean isLock) {
                        processSeatClicked(seatPosition,entity,isLock);
                    }

                    @Override
                    public void onMemberClicked(VoiceChatRoomMemberEntity entity) {
                        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(entity.getUserId(), entity);
                    }

                    @Override
                    public void onAnimEnd() {

                    }
                };
                // Any seat mode not listed here, including ones added later, falls back to the
                // six-seat layout.
                switch (mode){
                    case ONE_SIX:
                        mChatModeMemberAreaHolder = new ChatRoomOneSixMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                    case TWO_SIX:
                        mChatModeMemberAreaHolder = new ChatRoomTwoSixMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                    case EIGHT:
                        mChatModeMemberAreaHolder = new ChatRoomEightMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                    default:
                        mChatModeMemberAreaHolder = new ChatRoomSixMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                }

                /*检查是否包含游戏盒子*/
                if (console.gameBox().hasGameBox()){
                    if (mChatModeMemberAreaHolder != null) {
                        mChatModeMemberAreaHolder.switchToChatGameBoxMode(anim);
                    }
                    /*允许重用且盒子已存在时不重建，否则释放旧盒子并重新创建*/
                    boolean createFlag = true;
                    if (lockSit){
                        if (mVoiceChatGameBoxHolder != null){
                            createFlag = false;
                        }
                    }
                    else {
                        if (mVoiceChatGameBoxHolder != null) {
                            mVoiceChatGameBoxHolder.detach();
                        }
                    }
                    if (createFlag) {
                        mVoiceChatGameBoxHolder = new VoiceChatGameBoxHolder(mView.onProvideViewInstance(), mView.onProvideChatModeGameBoxContainer(), intent, console, new SimpleVoiceChatBoxHolderListener() {
                            @Override
                            public void onBrowserBottomDialogDismissed() {
                                mView.onScrollToRoomMain();
                            }
                        });
                        mVoiceChatGameBoxHolder.attach();
                    }
                }
                else {
                    if (mChatModeMemberAreaHolder != null){
                        mChatModeMemberAreaHolder.switchToChatNormalMode(anim);
                    }
                    if (mVoiceChatGameBoxHolder != null){
                        // The field is cleared before detach, so code reached from detach sees no
                        // game box.
                        BaseHolder tmpHolder = mVoiceChatGameBoxHolder;
                        mVoiceChatGameBoxHolder = null;
                        tmpHolder.detach();
                    }
                }
                /*在之后500毫秒内清理所有的礼物表情并拦截礼物飞行特效*/
                long dismissTimestamp = System.currentTimeMillis() + 500L;
                mView.onReceivedClearAllEmoteEffect(dismissTimestamp);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(dismissTimestamp);
            }
        }
        // This attach runs even when the console or seat mode was null, in which case the holder
        // attached is the previous one.
        if (mChatModeMemberAreaHolder != null){
            mChatModeMemberAreaHolder.attach();
        }
    }

    /**
     * Enters guess-word mode. The current game holder, the member area and the game box are each
     * detached, and each field is nulled before its detach so callbacks fired during detach do not
     * see a stale holder. The new holder becomes mCurGameHolder even if the build returned null.
     */
    private void switchToGuessWordGameMode(boolean anim){
        if (mCurGameHolder != null){
            BaseHolder tmpHolder = mCurGameHolder;
            mCurGameHolder = null;
            tmpHolder.detach();
        }
        if (mChatModeMemberAreaHolder != null){
            AbsVoiceChatRoomMemberAreaHolder tmpHolder = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            tmpHolder.detach();
        }
        if (mVoiceChatGameBoxHolder != null){
            BaseHolder tmpHolder = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            tmpHolder.detach();
        }
        Intent intent = new Intent();
        intent.putExtra("is",anim);
        mGuessWordGameHolder = mModel.requestBuildGuessWordGameHolder(mView.onProvideViewInstance(),mView.onProvideGameBottomFullScreenContainer(),mView.onProvideGameResultContainer(), intent, new GuessWordGameHolderListener() {
            @Override
            public void onGuessWordOpenVideoGuide() {
                final VoiceChatRoomConsole console = mModel.provideConsole();
                if (console == null) {
                    return;
                }
                GuessWordGameConfigEntity entity = console.config().provideGuessWordGameConfig();
                if (entity == null) {
                    return;
                }
                // A mute interceptor is added before the video guide opens, so room audio stays
                // muted while the guide plays.
                final VoiceChatRoomConsole curConsole = mModel.provideConsole();
                if (curConsole != null){
                    //静音拦截序列添加
                    curConsole.audio().addMuteInterceptor();
                }
                String videoUrl = entity.getExampleVideoUrl();
                String videoPic = entity.getExampleVideoImage();
                GuessVideoSynopsisDialogFragmentActivity.open(mView.onProvideViewInstance(), videoPic, videoUrl,mStartActivityLauncher);
            }

            @Override
            public void onSelfActorStatusChanged(boolean isActor) {
                // Players who are not the actor can always type. The actor can type only when the
                // config sets getIsActorSendMessage() to 1; a missing console or config disables
                // typing.
                if (isActor){
                    final VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null){
                        GuessWordGameConfigEntity cfg = console.config().provideGuessWordGameConfig();
                        actorCanSendTextMessage = cfg != null && cfg.getIsActorSendMessage() == 1;
                    }
                    else {
                        actorCanSendTextMessage = false;
                    }
                }
                else {
                    actorCanSendTextMessage = true;
                }
                mView.onReceivedTextInputEnableChanged(actorCanSendTextMessage);
            }

            @Override
            public void onGuessWordGameNone(int localRound) {
                // The None and Waiting callbacks both clear flag 5 and resume the car animations.
                // They differ only in the waiting flag passed to the view, and only Waiting checks
                // the floating window.
                removeGameFlag(5);
                if (mAnimationFactory != null) {
                    mAnimationFactory.resume();
                }
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedGuessWordGameWaiting(localRound, false, true);
                    // The microphone is reported as on when either flag 64 or flag 4194304 is set.
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(64) || hasFlag(4194304));
                }
            }

            @Override
            public void onGuessWordGameWaiting(int localRound) {
                removeGameFlag(5);
                if (mAnimationFactory != null) {
                    mAnimationFactory.resume();
                }
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedGuessWordGameWaiting(localRound, true, true);
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(64) || hasFlag(4194304));
                }
                checkNeedShowFloatingWindow();
            }

            @Override
            public void onReceivedGamePreparing() {
                // Passing 0L clears the emote effects without blocking later ones, unlike the 500
                // ms window used for a layout switch.
                mView.onReceivedClearAllEmoteEffect(0L);
                if (mGuessWordGameHolder != null) {
                    addGameFlag(4);
                    mView.onReceivedGuessWordGamePreparing();
                    // Both the preparing and starting stages pass null to updateGameStage; only
                    // the gaming stage passes true.
                    micStateRecord.updateGameStage(null);
                }
            }

            @Override
            public void onGuessWordGameStaring() {
                // During starting, the car animations are paused and their queue cleared before
                // play begins.
                addGameFlag(3);
                //提前暂停特效动画
                if (mAnimationFactory != null) {
                    mAnimationFactory.pause();
                    mAnimationFactory.clear();
                }
                micStateRecord.updateGameStage(null);
                //准备开始时，直接隐藏浮动窗
                mView.onReceivedDismissFloatWindow(false);
            }

            @Override
            public void onGuessWordGameGaming() {
                // Flag 6 is removed and flag 1 added on entering the gaming stage. The effect
                // queue is cleared again here in case the starting callback was skipped.
                removeGameFlag(6);
                addGameFlag(1);
                if (mAnimationFactory != null) {
                    mAnimationFactory.pause();
                    mAnimationFactory.clear();
                }
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedGuessWordGameGaming(actorCanSendTextMessage);
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(64) || hasFlag(4194304));
                    micStateRecord.updateGameStage(true);
                }
                //进行游戏时，直接隐藏浮动窗
                mView.onReceivedDismissFloatWindow(false);
            }

            @Override
            public void onSeatClicked(int seatPosition, VoiceChatRoomMemberEntity entity, boolean isLock) {
                // The seat, member, disconnect and kick callbacks are ignored once
                // mGuessWordGameHolder has been cleared, so late events from a replaced holder
                // take no action.
                if (mGuessWordGameHolder != null) {
                    processSeatClicked(seatPosition,entity,isLock);
                }
            }

            @Override
            public void onMemberClicked(VoiceChatRoomMemberEntity entity) {
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(entity.getUserId(), entity);
                }
            }

            @Override
            public void onDisconnected() {
                /*处理游戏中的断线问题*/
                if (mGuessWordGameHolder != null) {
                    processDisconnected();
                }
            }

            @Override
            public void onSelfShouldNotInRoom() {
                /*处理游戏中被踢出房间问题*/
                if (mGuessWordGameHolder != null) {
                    processSelfShouldNotInAnyRoom();
                }
            }

            @Override
            public void onGuessWordGameTextAnswered(int type, long answerUserId, String avatar, boolean showPrefix) {
                mView.onReceivedGuessWordGameTextAnswered(type, answerUserId, avatar, showPrefix);
            }

            @Override
            public void onShouldHintUserJoinGame() {
                mView.onReceivedShowJoinGameHintInstructions();
            }

            @Override
            public void onInviteClick() {
                onReceivedInviteClick(false);
            }

            @Override
            public void onReceivedGameFinished() {
                tryToDismissWantPlayDialog();
            }

        });
        // The build may return null; attach only runs on a built holder.
        if (mGuessWordGameHolder != null) {
            mGuessWordGameHolder.attach();
        }
        mCurGameHolder = mGuessWordGameHolder;
        mView.onReceivedPlayModeChangedToGuessWord();
        //隐藏动画
        mView.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();
    }

}
