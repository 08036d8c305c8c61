package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.voicechat.member.ChatRoomMemberActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.member.RoomMemberActivity;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomMicApplyDialogFragment;
import com.pelnoren.chunk.controller.dialog.guess.room.VoiceChatRoomNoticeDialogFragment;
import com.pelnoren.chunk.controller.dialog.room.RoomGuessMicSeatSelectDialog;
import com.pelnoren.chunk.controller.dialog.room.VoiceChatSeatOptionPanel;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    private ActivityResultLauncher<Intent> mStartActivityLauncher;

    @Override
    void onAddExclusiveSeat(final int seatIndex) {
        // Only holders of flag 2097152 or 8192 may add an exclusive seat. Everyone else only gets
        // a toast.
        if (!hasFlag(2097152) && !hasFlag(8192)) {
            mView.onReceivedToastNotify(R.string.voice_room_exclusive_tips);
            return;
        }
        mView.onReceivedPermissionCheck(new Runnable() {
            @Override
            public void run() {
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    // While a game is running with flag 64 set, some play modes refuse the change
                    // with a toast. Guess mode and the default need confirmation first.
                    if (console.room().isGaming() && hasFlag(64)) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum = console.room().provideRoomPlayMode();
                        int tips = R.string.voice_room_exclusive_seat_guess_song_notice;
                        if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                            tips = R.string.voice_room_exclusive_seat_word_song_notice;
                        } else if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            mView.onReceivedToastNotify(R.string.voice_room_exclusive_seat_guess_draw_notice);
                            return;
                        } else if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                            mView.onReceivedToastNotify(R.string.voice_room_exclusive_seat_singer_duel_notice);
                            return;
                        } else if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                            mView.onReceivedToastNotify(R.string.voice_room_exclusive_seat_shark_bite_notice);
                            return;
                        }
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, tips, R.string.yes, R.string.no, new Runnable() {
                            @Override
                            public void run() {
                                // The voice mode is read when the user confirms, not when the
                                // dialog opened.
                                mModel.requestAddExclusiveSeat(mView.onProvideViewInstance(), seatIndex, console.audio().getVoiceMode());
                            }
                        }, null);
                    } else {
                        mModel.requestAddExclusiveSeat(mView.onProvideViewInstance(), seatIndex, console.audio().getVoiceMode());
                    }
                }
            }
        });
    }

    @Override
    void followUser(BaseUserEntity followUser, String referrer) {
        new FriendsData(mView.onProvideViewInstance()).addAttention(followUser, FollowConfig.FollowSource.GUESS_FOLLOW.getSource(), referrer, null);
    }

    @Override
    void followUsers(ArrayList<BaseUserEntity> followUsers, String referrer) {
        new FriendsData(mView.onProvideViewInstance()).addAttention(FollowConfig.FollowSource.GUESS_FOLLOW.getSource(), referrer, followUsers, null);
    }

    @Override
    void processSeatClicked(final int index, final VoiceChatRoomMemberEntity seatOnMember, final boolean locked) {
        // An occupied seat always opens that member's panel; seat actions apply only to empty
        // seats.
        if (seatOnMember != null) {
            mView.onReceivedShowVoiceChatRoomUserPanelInstructions(seatOnMember.getUserId(), seatOnMember);
            return;
        }
        mView.onReceivedPermissionCheck(new Runnable() {
            @Override
            public void run() {
                if (hasFlag(8192) || hasFlag(2097152)) {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    // Without a console, the seat panel treats the room as not gaming.
                    boolean gaming = false;
                    if (console != null) {
                        gaming = console.room().isGaming();
                    }
                    DialogHint.make(VoiceChatSeatOptionPanel.Companion.make(mView.provideFragmentAct(), locked, gaming, new VoiceChatSeatOptionPanel.IActionListener() {
                        @Override
                        public void changeSeat() {
                            // A locked seat needs confirmation before taking it. Depending on flag
                            // 64, it then either moves seats directly or requests the player
                            // identity.
                            if (locked) {
                                //不是自己，需检查锁定状态，是否可以强制上座
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_seat_locked_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hasFlag(64)) {
                                            mModel.requestChangeSeat(mView.onProvideViewInstance(), index);
                                        } else {
                                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                                        }
                                    }
                                }, null);
                            } else {
                                if (hasFlag(64)) {
                                    //直接去上座
                                    mModel.requestChangeSeat(mView.onProvideViewInstance(), index);
                                } else {
                                    //经过审核去上座
                                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                                }
                            }
                        }

                        @Override
                        public void inviteSeat() {
                            Intent intent = new Intent(mView.onProvideViewInstance(), RoomMemberActivity.class);
                            intent.putExtra("room_id", mModel.provideRoomId());
                            // The member screen takes a 1-based seat number while the index here
                            // is 0-based.
                            intent.putExtra("voice_chat_seat_no", index + 1);
                            mView.onReceivedOpenActivityInstructions(intent, false);
                        }

                        @Override
                        public void lockSeat() {
                            // The request asks for the opposite of the seat's current lock state.
                            mModel.requestLockOrUnLockSeat(mView.onProvideViewInstance(), index, !locked);
                        }
                    })).show();
                } else if (hasFlag(64)) {
                    mModel.requestChangeSeat(mView.onProvideViewInstance(), index);
                } else {
                    VoiceChatRoomConfig.VoiceRoomMicPermissionEnum micPermission = mModel.provideRoomMicPermission();
                    // Free-mic rooms skip the apply dialog and request the player identity
                    // directly.
                    if (hasFlag(8192) || hasFlag(2097152) || micPermission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                    } else if (locked) {
                        mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_notice);
                    } else {
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_request_mic_apply_notice, R.string.voice_chat_room_mic_apply_access_request, R.string.cancel, new Runnable() {
                            @Override
                            public void run() {
                                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                            }
                        }, null);
                    }
                }
            }
        });
    }

    @Override
    void processTextInputFinished(boolean send, CharSequence text, List<AtUserEntity> atUsers) {
        // Sending clears the saved draft and its mentions even when the text is empty. Only
        // non-empty text is filtered and sent.
        if (send) {
            mModel.saveGroupChatText(null);
            mModel.saveGroupChatChatAt(null);
            if (text != null && text.length() > 0) {
                mModel.requestSendChatMessage(SensitiveFilter.instance().get(mView.onProvideViewInstance(), text.toString()), atUsers);
                if (!hasGameFlag(1))
                    mView.onReceivedCloseTextInputInstructions();
            }
        } else {
            // On dismiss without sending, the draft and its mentions are kept so the next open,
            // including a long-press mention, continues from them.
            mModel.saveGroupChatText(text);
            mModel.saveGroupChatChatAt(atUsers);
        }
    }

    @Override
    void processStickerBuyVipClicked() {
        Intent intent = new Intent(mView.onProvideViewInstance(), VipShopActivity.class);
        intent.putExtra("Origin", 7);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    void processStickerClicked(TextureInfo textureInfo, int type, boolean forbidden) {
        // A forbidden sticker without active VIP sends the user to the VIP shop instead of sending
        // anything.
        if (forbidden && !BaseUserConfig.ins().isVipAvailable()) {
            processStickerBuyVipClicked();
            return;
        }
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            long now = TimeFormat.getServerTimeMillisByLocal();
            // Stickers are throttled on server-adjusted time. The timestamp moves only when a
            // sticker is actually sent, so a rejected tap does not extend the wait.
            if (now - mLastSendStickerServerTimeMillis > HelperUtils.getHelperAppInstance().getNormalRoomStickerSendInterval()) {
                mLastSendStickerServerTimeMillis = now;
                console.message().sendStickerChatMessage(type, textureInfo, now);
                // While game flag 1 is set, the text input stays open after sending.
                if (!hasGameFlag(1))
                    mView.onReceivedCloseTextInputInstructions();
            } else {
                mView.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint);
            }
        }
    }

    @Override
    void processMessageLink(String url) {
        new WebIntent.Builder(mView.onProvideViewInstance()).setData(url).build().show();
    }

    private void sendImage(String imagePath) {
        mModel.sendChatImage(imagePath);
    }

    @Override
    void processSingerDuelSingResultReportClicked(SingerDuelSingResultMessage message, final Runnable reportedAction) {
        mModel.requestReportSingerDuelSnippet(mView.onProvideViewInstance(), message, new Runnable() {
            @Override
            public void run() {
                mView.onReceivedToastNotify(R.string.singer_duel_sing_result_reported);
                reportedAction.run();
            }
        });
    }

    @Override
    void processSingerDuelSingResultFollowClicked(SingerDuelSingResultMessage message, final Runnable followedAction) {
        HashMap<String, String> map = new HashMap<>();
        map.put("desc", "follow");
        XLogHelper.reportBusiness("singerDuelSingResultMsg", "click", map);
        BaseUserEntity singer = message.getSinger();
        // Nothing is requested when the message has no singer.
        if (singer != null)
            mModel.requestFollowUser(mView.onProvideViewInstance(), singer, FollowConfig.FollowSource.GUESS_FOLLOW.getSource(), "19", new FriendsData.AttentionListener() {
                @Override
                public void onSuccess(FollowResponseOfPostEntity entity) {
                    followedAction.run();
                }
            });
    }

    @Override
    void processSingerDuelSingResultSendGiftClicked(SingerDuelSingResultMessage message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("desc", "sendGift");
        XLogHelper.reportBusiness("singerDuelSingResultMsg", "click", map);
        openSendGiftPanel(message.getSinger());
    }

    @Override
    void roomNoticeClick() {
        // Holders of the management flags edit the notice through the launcher; others only view
        // it in a dialog.
        if (hasFlag(8192)
                || hasFlag(2097152)) {
            VoiceChatRoomEditNoticeActivity.open(mView.onProvideViewInstance(),
                    mModel.provideRoomNotice(), mStartActivityLauncher);
        } else {
            VoiceChatRoomNoticeDialogFragment.open(mView.onProvideViewInstance(),
                    mModel.provideRoomNotice()).show();
        }
    }

    @Override
    void roomMemberClick() {
        ChatRoomMemberActivity.openNoticeMember(
                mView.onProvideViewInstance(), mModel.provideRoomId(), mStartActivityLauncher);
    }

    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;

    @Override
    void onCloseFloatWindow() {
        // The setting is saved before cancelling the pending timeout tasks, so the float window is
        // not shown again in this kind of room.
        HelperUtils.getHelperAppInstance().setShouldNotShowFloatWindowInRoomChatVoice(true);
        mView.onReceivedDismissFloatWindow(true);
        // Each timeout task is cancelled only if it was scheduled. Otherwise it could fire after
        // the window has been closed.
        if (mFloatWindowGiftNovicePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable);
        }
        if (mFloatWindowGiftGivePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable);
        }
        if (mFloatWindowFashionsShopTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowFashionsShopTimeoutRunnable);
        }
        mModel.silenceNotifyServerFloatWindowCloseClicked(mView.onProvideViewInstance());
    }

    @Override
    void onOpenMicApplyPanel() {
        if (hasFlag(8192)
                || hasFlag(2097152)) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = mModel.provideRoomPlayMode();
            // The flag passed here is false only for the SingerDuel play mode.
            mView.onReceivedShowMicApplyDialog(mModel.provideRoomId(), playModeEnum,
                    mModel.provideRoomMicPermission(),
                    playModeEnum != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel,
                    new ChatRoomMicApplyDialogFragment.OnPlayModeListener() {
                        @Override
                        public void onPlayModeClick() {
                            // The selected position is applied as the room's mic-seat permission,
                            // not as a play mode.
                            RoomGuessMicSeatSelectDialog.show(mView.onProvideViewInstance(), mModel.provideRoomMicPermission().type,
                                    position -> mModel.modifyRoomMicSeatPermission(mView.onProvideViewInstance(), position));
                        }
                    });//这里指的是麦位权限，不要与PlayModeEnum搞混淆
        } else {
            // Users without management flags toggle their own identity: flag 64 switches to
            // watcher, otherwise a player identity is requested.
            if (hasFlag(64)) {
                processChangeIdentityToWatcher();
            } else {
                processChangeIdentityToPlayer();
            }
        }
    }

    private long mLastSendStickerServerTimeMillis;
    private boolean actorCanSendTextMessage;
    private volatile CarDecorationAnimationObservable mAnimationFactory;
    @Override
    void nextEnterRoomAnim() {
        // The volatile field is copied once so the null check and the calls below act on the same
        // instance.
        CarDecorationAnimationObservable animationFactory = mAnimationFactory;
        if (animationFactory != null) {
            if (shouldIgnoreCarCarDecoration()) {
                animationFactory.clear();
            } else {
                animationFactory.resume();
            }
            // Whether the queue is cleared or resumed, completion is always reported so the queue
            // can move on.
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    void clearEnterRoomAnim() {
        CarDecorationAnimationObservable animationFactory = mAnimationFactory;
        if (animationFactory != null) {
            animationFactory.clear();
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    void onLongClickUserAvatar(BaseUserEntity userEntity) {
        // Do nothing for a missing user, when the actor may not send text, or when long-pressing
        // one's own avatar.
        if (userEntity == null)
            return;
        if (!actorCanSendTextMessage)
            return;
        String nickName = userEntity.getNickname();
        int userId = userEntity.getUserId();
        if (BaseUserConfig.ins().getUserIdInt() == userId)
            return;
        List<AtUserEntity> members = mModel.provideSavedGroupChatAt();
        CharSequence text = mModel.provideSavedGroupChatText();

        Context context = mView.onProvideViewInstance();
        String formatedName = context.getString(R.string.at_prefix, nickName);
        // A missing draft is treated as empty so the mention can be built from scratch.
        if (text == null)
            text = "";
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // Cap the draft at 50 characters. If appending the mention would push past 50, only a
        // toast is shown, but the input is still opened below with the unchanged draft and mention
        // list.
        if (sb.length() + formatedName.length() > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint);
        } else {
            int startIndex = sb.length();
            sb.append(formatedName);
            // The mention span starts where the draft ended and covers the nickname plus two more
            // characters. For example, with a 10-character draft and a 4-character nickname, the
            // span covers 10 to 16.
            AtUserEntity entity = new AtUserEntity(userId, startIndex, startIndex + nickName.length() + 2);
            // Once the name is appended the text should already be within 50, so this is a second
            // guard. Any text past 50 characters is cut, and the mention is dropped so no span or
            // list entry points past the end of the text.
            if (sb.length() > 50) {
                CharSequence sequence = sb.subSequence(0, 50);
                if (sequence instanceof SpannableStringBuilder) {
                    sb = (SpannableStringBuilder) sequence;
                } else {
                    sb = new SpannableStringBuilder(sequence);
                }
                entity = null;
            }
            // The mention is only recorded and coloured when the full name survived. A span
            // failure is swallowed so the input still opens, just without colour.
            if (entity != null) {
                members.add(entity);
                int color = ContextCompat.getColor(context, R.color.color_71f2f2);
                try {
                    sb.setSpan(new AtUserSpan(color), entity.getStartIndex(), entity.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignored) {
                }
            }
        }
        mView.onReceivedOpenTextInputInstructions(mModel.provideRoomId(), sb, members, userEntity);
    }

    @Override
    void asyncQuitRoom() {
        // The statistics must be read before the quit request and release run. Reading them
        // afterwards could lose the data that examineByQuit checks on exit.
        addFlag(4);
        //在关闭房间前拿到统计信息
        ShowScoreGuideRequirementStatisticsEntity entity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
        //退出房间
        mModel.requestQuitRoom(mView.onProvideViewInstance(), !hasFlag(16));
        //清理资源
        processRelease();
        // The screen is finished only after resources are released. The exit check then uses the
        // statistics captured beforehand, not live room state.
        mView.onReceivedFinishInstructions();
        // 退出的时候检查
        examineByQuit(entity);
    }

}
