package com.pelnoren.chunk.controller.activity.groom.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import com.pelnoren.chunk.absroom.AbsRoomContract;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.GoldenMelodyRoomTextInputActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.home.style.GoldenMelodyStyleSelectActivity;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.member.MembersDisplayActivity;
import com.pelnoren.chunk.controller.activity.share.invite.ShareInviteActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

/*
 * Presenter for the golden melody grab room: handles back presses, mode and page
 * switching, chat and at-user actions, sharing, and style/mode changes.
 */
public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber, GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {
    /**
     * Index of the fragment page last passed to switchFragmentPage; page 0 is handled apart from
     * every other index.
     */
    private int mCurrentIndex;
    /**
     * Room mode set by onModeSwitched. The values handled here are 1 to 6, and 2 and 6 share most
     * of their behaviour.
     */
    private int mCurrentMode;
    private final AbsRoomContract.IRoomModel.ChatMessagesSubscriber mChatMessageSubscriber;
    private final AbsRoomContract.IRoomModel.ChatResponseSubscriber mChatResponseSubscriber;
    private final AbsRoomContract.IRoomModel.RoomGiftsSubscriber<GoldenMelodyGrabUserEntity> mRoomGiftsSubscriber;

    /**
     * Back handling depends on the mode. Modes 5, 2 and 6 always ask for confirmation before
     * leaving. In mode 3 only the owner is asked. Mode 4 ignores the back press entirely, and any
     * other mode leaves at once.
     */
    @Override
    public void handleBackPressed(boolean isKeyEvent) {
        // Visitors and users of unknown role get the match-user wording. Every other role gets the
        // general quit hint.
        if (mCurrentMode == 5) {
            RoomConfig.RoleEnum roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
            int contentId = roleEnum != RoomConfig.RoleEnum.VISITOR && roleEnum != RoomConfig.RoleEnum.UNKNOWN ?
                    R.string.golden_melody_room_quit_hint : R.string.golden_melody_room_quit_hint_match_user;
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, contentId, R.string.exit, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    // The statistics must be read before tryRelease runs, because releasing the
                    // room may reset the state they come from. examineByQuit then works on this
                    // snapshot after the view has been told to finish.
                    ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                    tryRelease(true);
                    mView.onReceivedFinishInstructions();
                    examineByQuit(showScoreGuideRequirementStatisticsEntity);
                }
            }, null);
        } else if (mCurrentMode == 3) {
            RoomConfig.RoleEnum currentRoomRole = mModel.provideCurrentGoldenMelodyRoomRole();
            if (currentRoomRole == RoomConfig.RoleEnum.OWNER) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.golden_melody_team_fight_mode_quit_hint, R.string.exit, R.string.cancel, new HintAction() {
                    @Override
                    public void onAction() {
                        ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                        tryRelease(true);
                        mView.onReceivedFinishInstructions();
                        examineByQuit(showScoreGuideRequirementStatisticsEntity);
                    }
                }, null);
            } else {
                ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                tryRelease(true);
                mView.onReceivedFinishInstructions();
                examineByQuit(showScoreGuideRequirementStatisticsEntity);
            }
        } else if (mCurrentMode == 2 || mCurrentMode == 6) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.golden_melody_random_match_mode_quit_hint, R.string.exit, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                    tryRelease(true);
                    mView.onReceivedFinishInstructions();
                    examineByQuit(showScoreGuideRequirementStatisticsEntity);
                }
            }, null);
        } else if (mCurrentMode != 4) {
            // Leaving from an unconfirmed mode calls tryRelease(false) instead of true. The
            // score-guide check runs only when flag 268435456 is set.
            ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
            tryRelease(false);
            mView.onReceivedFinishInstructions();
            if (hasFlag(268435456)) {
                examineByQuit(showScoreGuideRequirementStatisticsEntity);
            }
        }
    }

    @Override
    protected OptimizeOpenConfig.ModuleType getCarOptimizeModule() {
        return OptimizeOpenConfig.ModuleType.Grab;
    }

    @Override
    public void onHeadsetStateChanged(boolean change) {
        GoldenMelodyGrabUserEntity singerUserEntity = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        boolean isJoined = singerUserEntity != null && BaseUserConfig.ins().isLogin(singerUserEntity.getUserId());
        mView.onReceivedHeadsetStatusChanged(isJoined, change && mModel.provideSupportLoopBackOn(), mModel.provideIsLoopBackOn());
    }

    @Override
    public void onReceivedPrivateChatUnreadCountChanged(long count, long anchorCount, long managerCount, long parliamentMemberCount, long tourCount, long unreadCountLevelThree, long unreadCountLevelFour) {
        mView.onReceivedPrivateChatUnreadCountChanged(count, anchorCount, managerCount, parliamentMemberCount, tourCount, unreadCountLevelThree, unreadCountLevelFour);
    }

    /**
     * Nothing happens while flag 256 is set. Otherwise the grab request is sent and flag 8388608
     * is always cleared afterwards.
     */
    @Override
    public void grabMic() {
        if (!hasFlag(256)) {
            mModel.requestGrabCurrentMic(mView.onProvideViewInstance());
            // The dice animation plays only when flag 4194304 is set and the user has at least one
            // grab left this round. With zero remaining grabs the request is still sent, but no
            // animation plays.
            if (hasFlag(4194304) && mModel.provideCurrentRoundSelfRemainGrabTimes() > 0) {
                mView.onReceivedShowDiceAnimInstruction();
            }
            removeFlag(8388608);
        }
    }

    /**
     * Does nothing when no song is currently being sung. The song id is sent as a string, and the
     * reason is fixed to "user_action".
     */
    @Override
    public void removeGoldenMelodySingMic() {
        GoldenMelodyNextSongEntity nextSongEntity = mModel.provideCurrentGoldenMelodyGrabCampaignSingSong();
        if (nextSongEntity != null) {
            mModel.requestRemoveGoldenMelodySingMic(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), String.valueOf(nextSongEntity.getSong().getSongId()), "user_action");
        }
    }

    /**
     * The headset state is read back from the model after the toggle instead of using the negated
     * local value. This way the view shows whatever the model actually applied.
     */
    @Override
    public void toggleLoopback() {
        boolean isLoopBackOpen = mModel.provideIsLoopBackOn();
        mModel.requestToggleLoopBack(!isLoopBackOpen, true);
        GoldenMelodyGrabUserEntity singerUserEntity = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        boolean isJoined = singerUserEntity != null && BaseUserConfig.ins().isLogin(singerUserEntity.getUserId());
        mView.onReceivedHeadsetStatusChanged(isJoined, mModel.provideHeadSetConnected() && mModel.provideSupportLoopBackOn(), mModel.provideIsLoopBackOn());
    }

    /**
     * Tear down everything the previous mode set up before mCurrentMode changes, so that
     * subscriptions and timers from the old mode never carry over into the new one. The single
     * removeFlag call clears a whole mask of bits at once.
     */
    @Override
    public void onModeSwitched(int newMode) {
        removeFlag(-2146958328);
        clearCarDecorationAnimations();
        mModel.unsubscribeChatMessages();
        mModel.unsubscribeChatResponse();
        mModel.unsubscribeRoomAnimations();
        mModel.unsubscribeRoomGifts();
        stopRandomMatchModeTimer();
        stopOwnerLeaveCountDownTask();
        mCurrentMode = newMode;
        switch (mCurrentMode) {
            case 1:
                addFlag(4);
                mView.onReceivedMelodyStyleChanged(mModel.provideRoomCurrentMelodyStyle());
                break;
            // Modes 2 and 6 share their setup, but only mode 2 runs the random-match timer.
            case 2:
            case 6:
                addFlag(4);
                if (mCurrentMode != 6) {
                    startRandomMatchModeTimer();
                }
                tryInitial();
                break;
            case 3:
                // Mode 3 sets flag 20, which covers the bits 16 and 4. Bit 4 is the same flag the
                // other modes add.
                addFlag(20);
                mView.onReceivedOperateTeamFightModePermissionChanged(mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER);
                tryInitial();
                mModel.requestOpenBarrages();
                break;
            case 4:
                addFlag(4);
                tryInitial();
                break;
            // Only mode 5 subscribes to gifts, and to animations when the optimize config does not
            // hide them. It also closes barrages and clears the chat history.
            case 5: {
                addFlag(524288);
                removeFlag(2097152);
                if (!OptimizeOpenConfig.Companion_2.checkOptimizeSateToHideRes(getCarOptimizeModule(), 8)) {
                    mModel.subscribeRoomAnimations();
                }
                ((GoldenMelodyGrabRoomContract.IModel) mModel).subscribeRoomGifts(mRoomGiftsSubscriber);
                mModel.requestCloseBarrages();
                mModel.requestClearChatHistories();
                tryInitial();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Both branches re-subscribe to chat and refresh the self state shown in the view. Only pages
     * other than 0 also restore the saved chat text.
     */
    @Override
    public void switchFragmentPage(int targetPageIndex) {
        mCurrentIndex = targetPageIndex;
        if (targetPageIndex == 0) {
            mModel.subscribeChatMessages(mChatMessageSubscriber, false);
            mModel.subscribeChatResponse(mChatResponseSubscriber);
            mView.onReceivedSelfAvatarChanged(BaseUserConfig.ins().getUserPortrait());
            mView.onReceivedSelfPassedTimesChanged(mModel.provideCurrentRoundSelfGrabPassedTimes());
            mView.onReceivedSelfRemainGrabTimesChanged(mModel.provideCurrentRoundSelfRemainGrabTimes());
        } else {
            mModel.subscribeChatMessages(mChatMessageSubscriber, false);
            mModel.subscribeChatResponse(mChatResponseSubscriber);
            mView.onReceivedSelfAvatarChanged(BaseUserConfig.ins().getUserPortrait());
            mView.onReceivedSelfPassedTimesChanged(mModel.provideCurrentRoundSelfGrabPassedTimes());
            mView.onReceivedSelfRemainGrabTimesChanged(mModel.provideCurrentRoundSelfRemainGrabTimes());
            mView.onReceivedChatTextChanged(mModel.provideSavedChatText());
        }
    }

    /**
     * Opens the text input screen with request code 1. The at-user list is added only when it is
     * non-empty, so the receiving screen must treat a missing "at_info" as no mentions.
     */
    @Override
    public void showMessageEdit(boolean grabGameStarted, boolean showFastPhraseList, int initialKeyboard) {
        SpannableStringBuilder chatText = mModel.provideSavedChatText();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("initial_text", chatText);
        bundle.putInt("initial_keyboard", initialKeyboard);
        bundle.putBoolean("auto_close", showFastPhraseList);
        bundle.putInt("high_light_link_color", mModel.provideCurrentOtherAtHighLightColor());
        bundle.putInt("input_method", 1);
        bundle.putBoolean("grab_game_started", grabGameStarted);
        ArrayList<AtUserEntity> atUserEntities = ((GoldenMelodyGrabRoomContract.IModel) mModel).provideCurrentlyAtInfo();
        if (atUserEntities != null && atUserEntities.size() > 0) {
            bundle.putParcelableArrayList("at_info", atUserEntities);
        }
        mView.onReceivedOpenActivityForResultInstructions(GoldenMelodyRoomTextInputActivity.class, bundle, 1, false);
    }

    @Override
    public void atUser(BaseUserEntity userEntity) {
        openAtItTextInput(userEntity.getUserId(), userEntity.getNickname());
    }

    @Override
    public void processMessageLongClicked(AbsRoomChatMessage chatMessage, View view) {
        if (chatMessage instanceof MemberChatMessage) {
            BaseUserEntity sender = chatMessage.getSender();
            if (sender != null && IMConstant.hasNaturalUserId(sender.getUserId()) && chatMessage.getSenderType() == 2) {
                boolean canComplain = false;
                // Complaints are offered only about other users, only in mode 6, and only when a
                // complain config exists with its switch on.
                if (BaseUserConfig.ins().getUserIdInt() != sender.getUserId() && mModel.provideCurrentGoldenMelodyGrabRoomMode() == 6) {
                    ComplainConfigInfo complainConfigInfo = mModel.provideComplainConfig();
                    if (complainConfigInfo != null && complainConfigInfo.hasConfigWitch()) {
                        canComplain = true;
                    }
                }
                mView.onReceivedShowCopyTextPopupInstructions((MemberChatMessage) chatMessage, view, canComplain);
            }
        }
    }

    /**
     * Does nothing when the user is not logged in. Empty text triggers a toast instead of a send.
     */
    @Override
    public void sendChatMessage() {
        SpannableStringBuilder savedChatText = mModel.provideSavedChatText();
        if (!BaseUserConfig.ins().isLogin()) {
            return;
        }
        if (TextUtils.isEmpty(savedChatText)) {
            mView.onReceivedToastNotify(R.string.none_message_content);
            return;
        }
        // After sending, the saved text and its at-info are cleared in the model and in the view.
        // This stops the next send from repeating the same message.
        mModel.requestSendSavedChatMessage();
        ((GoldenMelodyGrabRoomContract.IModel) mModel).saveChatText(new SpannableStringBuilder(), null);
        mView.onReceivedChatTextChanged("");
    }

    @Override
    public void resendMessage(final AbsRoomChatMessage chatMessage) {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_detail_resend_message, R.string.confirm, R.string.cancel, new HintAction() {
            @Override
            public void onAction() {
                ((GoldenMelodyGrabRoomContract.IModel) mModel).requestResendMessage(chatMessage);
            }
        }, null);
    }

    @Override
    public void copyText(MemberChatMessage messageEntity) {
        CharSequence messageContent = messageEntity.getMessage();
        if (messageContent != null) {
            Activity activity = mView.onProvideViewInstance();
            if (activity != null) {
                List<AtUserEntity> atInfo = messageEntity.getAtInfo();
                Intent extra = null;
                if (atInfo != null && atInfo.size() > 0) {
                    ArrayList<AtUserEntity> arrayList;
                    // putParcelableArrayListExtra needs an ArrayList, so any other List type is
                    // copied into one first. The class loader is set so the parcelables can be
                    // read back from the extras.
                    if (atInfo instanceof ArrayList) {
                        arrayList = (ArrayList<AtUserEntity>) atInfo;
                    } else {
                        arrayList = new ArrayList<>(atInfo);
                    }
                    extra = new Intent();
                    extra.setExtrasClassLoader(AtUserEntity.class.getClassLoader());
                    extra.putParcelableArrayListExtra("at_info", arrayList);
                }
                CommonUtils.copyToClipboardPlainTextWithAtInfo(activity, messageContent, extra);
            }
        }
    }

    @Override
    public void clearAtMeIndexes() {
        mModel.clearAtMeIndexes();
    }

    @Override
    public void showUserPanel(BaseUserEntity userEntity) {
        if (userEntity == null) {
            return;
        }
        mView.onReceiverShowUserPanelInstructions(userEntity.getUserId(), userEntity, null, true, FollowConfig.FollowSource.GRAB_OTHER_FOLLOW, null);
    }

    @Override
    public void privateChat() {
        mView.onReceivedOpenActivityInstructions(ChatDefaultActivity.class, null, false);
    }

    @Override
    public void showRoomMembers() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", mModel.provideRoomCurrentId());
        bundle.putString("roomType", mModel.provideCurrentRoomType().type);
        bundle.putInt("room_member_num", mModel.provideRoomCurrentMembersCount());
        mView.onReceivedOpenActivityInstructions(MembersDisplayActivity.class, bundle, false);
    }

    @Override
    public void shareRoom() {
        showAllInviteFlavours();
    }

    /**
     * Share entry with index 7. "is_mode_turn" is false only when the room is already in mode 6.
     */
    @Override
    public void showAllInviteFlavours() {
        RoomConfig.RoleEnum currentRole = mModel.provideCurrentGoldenMelodyRoomRole();
        Intent intent = new Intent(mView.onProvideViewInstance(), NewShareActivity.class);
        intent.putExtra("share_index", 7);
        intent.putExtra("roomId", mModel.provideRoomCurrentId());
        intent.putExtra("roomMode", currentRole.grabRoomShareMode);
        intent.putExtra("is_mode_turn", mModel.provideCurrentGoldenMelodyGrabRoomMode() != 6);
        intent.putExtra("roomType", RoomConfig.RoomTypeEnum.Grab.type);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    /**
     * Team fight sharing uses index 6 with the fixed mode "pk". The share type is passed as its
     * enum ordinal, so the receiver depends on the order of the enum constants.
     */
    @Override
    public void inviteFriendsToTeamFightWithFlavours(OtherConfig.ShareType type) {
        Intent intent = new Intent(mView.onProvideViewInstance(), NewShareActivity.class);
        intent.putExtra("share_index", 6);
        intent.putExtra("roomId", mModel.provideRoomCurrentId());
        intent.putExtra("roomMode", "pk");
        intent.putExtra("share_type", type.ordinal());
        intent.putExtra("is_mode_turn", mModel.provideCurrentGoldenMelodyGrabRoomMode() != 6);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    /**
     * Party invite always uses the MANAGER share mode, whatever the user's actual role is.
     */
    @Override
    public void inviteFriendsToTeamFightWithParty() {
        Intent intent = new Intent(mView.onProvideViewInstance(), ShareInviteActivity.class);
        intent.putExtra("roomId", mModel.provideRoomCurrentId());
        intent.putExtra("roomType", RoomConfig.RoomTypeEnum.Grab.type);
        intent.putExtra("from", 6);
        intent.putExtra("roomMode", RoomConfig.RoleEnum.MANAGER.grabRoomShareMode);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    /**
     * Only the owner can open style selection, which uses request code 2.
     */
    @Override
    public void selectGoldenMelodyStyle() {
        if (mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_1", true);
            mView.onReceivedOpenActivityForResultInstructions(GoldenMelodyStyleSelectActivity.class, bundle, 2, false);
        }
    }

    /**
     * Requests the opposite of the locally stored public setting. The stored value is updated only
     * after the request succeeds.
     */
    @Override
    public void selectGoldenMelodyChangePublic() {
        if (mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER) {
            boolean grabPublic = !BaseUserConfig.ins().getGoldenMelodySettingOpen();
            mModel.selectGoldenMelodyChangePublic(mView.onProvideViewInstance(), grabPublic);
        }
    }

    @Override
    public void onReceivedSelectGoldenMelodyChangePublicSucceed(boolean grabPublic) {
        BaseUserConfig.ins().setGoldenMelodySettingOpen(grabPublic);
        mView.onReceivedGoldenMelodyGrabPublicChanged(grabPublic);
    }

    @Override
    public boolean hasProvideCurrentGoldenMelodyRoomRole() {
        return mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER;
    }

    @Override
    public boolean getGoldenMelodyGrabPublic() {
        return mModel.getGoldenMelodyGrabPublic();
    }

    /**
     * Does nothing when no style is set. Styles that cannot be matched show a toast instead of
     * sending a request.
     */
    @Override
    public void startWithRandomMatchMode() {
        GoldenMelodyStyleEntity styleEntity = mModel.provideRoomCurrentMelodyStyle();
        if (styleEntity != null) {
            if (styleEntity.isMatchable()) {
                mModel.requestStartWithRandomMatchMode(mView.onProvideViewInstance(), styleEntity.getId(), mModel.provideGoldenMelodyGrabCampaignScoreMode());
            } else {
                mView.onReceivedToastNotify(R.string.golden_melody_room_not_matchable_hint);
            }
        }
    }

    @Override
    public void startWithTeamFightMode() {
        GoldenMelodyStyleEntity styleEntity = mModel.provideRoomCurrentMelodyStyle();
        if (styleEntity != null) {
            mModel.requestStartWithTeamFightMode(mView.onProvideViewInstance(), styleEntity.getId(), mModel.provideGoldenMelodyGrabCampaignScoreMode());
        }
    }

    @Override
    public void changeToTeamFightMode() {
        mModel.requestChangeToTeamFightMode(mView.onProvideViewInstance());
    }

    @Override
    public void changeToRandomMatchMode() {
        GoldenMelodyStyleEntity styleEntity = mModel.provideRoomCurrentMelodyStyle();
        if (styleEntity != null) {
            if (styleEntity.isMatchable()) {
                mModel.requestChangeToRandomMatchMode(mView.onProvideViewInstance(), styleEntity.getId());
            } else {
                mView.onReceivedToastNotify(R.string.golden_melody_room_not_matchable_hint);
            }
        }
    }

    @Override
    public void startGrabCampaign() {
        mModel.requestStartGrabCampaign(mView.onProvideViewInstance());
    }

    @Override
    public void followUser(BaseUserEntity userEntity, FollowConfig.FollowSource source) {
        mModel.requestFollowUser(mView.onProvideViewInstance(), userEntity, source);
    }

    @Override
    public void showUserMoreInformation(BaseUserEntity singer) {
        showUserPanel(singer);
    }

    /**
     * When there is no guide or sing song, the code reports a failure with code -1 instead of
     * sending the request.
     */
    @Override
    public void collectAccompany() {
        GoldenMelodyNextSongEntity guidBeat = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
        if (guidBeat != null) {
            mModel.requestCollectSong(mView.onProvideViewInstance(), guidBeat.getSong().getBeatIdForCollect());
        } else {
            onRequestCollectSongFailed(-1, 0, null);
        }
    }

    @Override
    public void sendFastPhrase(String phraseText) {
        mModel.requestSendChatMessage(phraseText);
    }
}
