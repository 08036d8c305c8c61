package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.RoomRankListActivity;
import com.pelnoren.chunk.controller.activity.users.backpack.box.BackpackDistributeBoxActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleCreatePanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.PuzzleAnsweringPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.PuzzleAnsweringPanelCallback;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.VoiceRoomEmotePanelDialog;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemMsgEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber mMembersSubscriber;
    private boolean actorCanSendTextMessage;
    private DialogHint mWantPlayDialog;
    private PuzzleAnsweringPanel puzzleAnsweringPanel;// 猜灵谜答题面板
    private PuzzleCreatePanel puzzleCreatePanel;// 预测灵谜设置面板
    private ChatRoomGiftPanelDialog mChatRoomGiftPanelDialog;
    private volatile Runnable mDelayDismissFreeGiftHintRunnable;// 免费礼物提醒提示信息消失

    @Override
    void openGroupChat() {
        // Text input opens only when sending text is allowed. Saved draft text and @ mentions are
        // restored into the input.
        if (!actorCanSendTextMessage) {
            return;
        }
        final CharSequence savedMessage = mModel.provideSavedGroupChatText();
        final List<AtUserEntity> atList = mModel.provideSavedGroupChatAt();
        mView.onReceivedOpenTextInputInstructions(mModel.provideRoomId(), savedMessage, atList);
    }

    @Override
    void onClickedPuzzle() {
        final VoiceChatRoomConsole consoleInstance = mModel.provideConsole();
        if (consoleInstance == null) {
            return;
        }
        // The current user counts as a member only if the console finds them by their own user id.
        // This flag is handed to the answering panel.
        final boolean isMember = consoleInstance.member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) != null;
        final VoiceChatRoomConsole.RoomConsole roomConsole = consoleInstance.room();
        final String roomId = roomConsole.provideRoomId();
        roomConsole.provideRoomOwnerId();
        final PuzzleRootEntity puzzleRootEntity = mModel.providePuzzleEntity();
        // Any open puzzle panel is dismissed before a new answering panel is made, so only one is
        // shown. Without puzzle data, the view is told the click failed.
        if (puzzleRootEntity != null) {
            if (puzzleAnsweringPanel != null) {
                puzzleAnsweringPanel.dismiss();
            }
            if (puzzleCreatePanel != null) {
                puzzleCreatePanel.dismiss();
            }
            puzzleAnsweringPanel = new PuzzleAnsweringPanel();
            puzzleAnsweringPanel.setPuzzleAnsweringPanel(roomId, isMember, puzzleRootEntity, new PuzzleAnsweringPanelCallback() {
                @Override
                public void onReceivedVoiceChatRoomAnswerPuzzle(final PuzzleMessageEntity entity) {
                    mMembersSubscriber.onVoiceChatRoomAnswerPuzzle(entity);
                }

                @Override
                public int[] getControlXY() {
                    // Returns the centre of the puzzle view in screen coordinates. For example, a
                    // view at (100, 400) that is 60 by 40 gives (130, 420). The shift by 1 halves
                    // the size, dropping any odd pixel.
                    final View view = mView.getPuzzleLocationOnScreenView();
                    final int[] outLocation = new int[2];
                    view.getLocationOnScreen(outLocation);
                    final int halfViewWidth = view.getWidth() >> 1;
                    outLocation[0] += halfViewWidth;
                    final int halfViewHeight = view.getHeight() >> 1;
                    outLocation[1] += halfViewHeight;
                    return outLocation;
                }

                @Override
                public void onAnimationEnd() {
                    final View view = mView.getPuzzleLocationOnScreenView();
                    if (view != null) {
                        final View puzzleControlView = view.findViewById(R.id.voiceChatRoomMain_fl_puzzleControl);
                        if (puzzleControlView == null) {
                            return;
                        }
                        // This gives a short pulse on the puzzle control: scale goes 1 to 1.2 and
                        // back to 1 over 350 ms. Nothing runs if the view or control is absent.
                        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                puzzleControlView,
                                PropertyValuesHolder.ofFloat("scaleX", 1F, 1.2F, 1F),
                                PropertyValuesHolder.ofFloat("scaleY", 1F, 1.2F, 1F)
                        );
                        objectAnimator.setDuration(350L);
                        objectAnimator.start();
                    }
                }

                @Override
                public void openUserPanel(final BaseUserEntity targetUser) {
                    if (targetUser != null) {
                        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(targetUser.getUserId(), targetUser);
                    }
                }
            });
            puzzleAnsweringPanel.setDependentActivity(mView.onProvideViewInstance());
            puzzleAnsweringPanel.show();
        } else {
            mView.onClickedPuzzleFail();
        }
    }



    @Override
    void onRoomCompereBGSStatisticsReport() {
        final CompereBGSUsedStatisticsEntity statisticsEntity = mModel.provideCompereBGSStatistics();
        if (statisticsEntity != null) {
            final SparseArray<Integer> effectsMap = statisticsEntity.getEffectsStatisticsMap();
            final SparseArray<Integer> categoryMap = statisticsEntity.getCategoriesStatisticsMap();
            // A report is sent only when at least one of the two statistics maps has entries. Null
            // or empty maps on both sides send nothing.
            if ((effectsMap != null && effectsMap.size() > 0)
                    || (categoryMap != null && categoryMap.size() > 0)) {
                mModel.silenceNotifyServerCompereBGSUsed(mView.onProvideViewInstance(), effectsMap, categoryMap);
            }
        }
    }

    @Override
    void onConfigurationChanged(Configuration newConfig) {
        // Only the guess-song topic area reacts to configuration changes, and only while the room
        // is in GuessSong mode.
        if (null != mGuessSongTopicAreaHolder
                && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong == mModel.provideRoomPlayMode()) {
            mGuessSongTopicAreaHolder.onConfigurationChanged(newConfig);
        }
    }
    @Override
    void roomGiftRankClick() {
        final Bundle bundle = new Bundle();
        bundle.putString("roomId", mModel.provideRoomId());
        bundle.putString("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type);
        mView.onReceivedOpenActivityInstructions(RoomRankListActivity.class, bundle, false);
    }

    /**
     * Builds and shows the gift panel. Open puzzle panels are closed first so they do not overlap
     * it, and the gift list is requested again after the dialog is shown.
     */
    @Override
    void openSendGiftPanel(final BaseUserEntity hitUser) {
        // The pending hint runnable is read and cleared before use, so a second call cannot run it
        // again. It is cancelled in the model and then run at once, so the free-gift hint
        // disappears now rather than after its delay.
        final Runnable runnable = mDelayDismissFreeGiftHintRunnable;
        mDelayDismissFreeGiftHintRunnable = null;
        if (runnable != null) {
            mModel.requestCancelDelayedTask(runnable);
            runnable.run();
        }
        // Both puzzle panels are dismissed so that only the gift dialog stays on screen. The
        // fields keep their references, and dismiss is called again the next time either panel is
        // opened.
        if (puzzleAnsweringPanel != null) {
            puzzleAnsweringPanel.dismiss();
        }
        if (puzzleCreatePanel != null) {
            puzzleCreatePanel.dismiss();
        }
        final ChatRoomGiftPanelDialog.GiftPanelDialogListener listener = new ChatRoomGiftPanelDialog.GiftPanelDialogListener() {
            @Override
            public void onGiftReload() {
                mModel.requestGift(mView.onProvideViewInstance(), true);
            }

            @Override
            public void onUseBackpackItemClicked(BackpackItemDetailEntity backpackItemDetail) {
                if (null != backpackItemDetail) {
                    // Treasure items open the box distribution screen. Other items only show their
                    // message tip, if present.
                    if ("treasure".equals(backpackItemDetail.getType())) {
                        BackpackDistributeBoxActivity.open(
                                mView.onProvideViewInstance(),
                                backpackItemDetail.getIntItemId(),
                                159,
                                mModel.provideRoomCode(), true
                        );
                    } else {
                        final BackpackItemMsgEntity itemMsgEntity = backpackItemDetail.getMsg();
                        if (null != itemMsgEntity) {
                            mView.onReceivedToastNotify(itemMsgEntity.getTip());
                        }
                    }
                }
            }

            @Override
            public void onSendGiftClicked(ImagePresentEntity imagePresentEntity
                    , long totalCount
                    , ArrayList<VoiceChatRoomMemberEntity> userList) {
                if (imagePresentEntity != null && totalCount > 0) {
                    // A valid gift with no receivers selected shows a hint instead of a request.
                    // userList is assumed non-null here.
                    if(userList.size() == 0){
                        mView.onReceivedToastNotify(R.string.chat_room_gift_select_receiver);
                        return;
                    }
                    JSONArray usersArray = new JSONArray();
                    VoiceChatRoomMemberEntity memberEntity;
                    for (int i = 0; i < userList.size(); i++) {
                        memberEntity = userList.get(i);
                        // Null entries are skipped. If every entry is null, the array stays empty
                        // and no send request is made.
                        if (null != memberEntity) {
                            JSONObject user = JsonUtils.buildJsonObject("userId", memberEntity.getId());
                            // Each receiver object carries userId, seatNo and isExclusive (1 or
                            // 0). buildJsonObject with an existing object adds the key to that
                            // same object before it is put in the array.
                            JsonUtils.buildJsonObject(user, "seatNo", memberEntity.getSeatNo());
                            usersArray.put(JsonUtils.buildJsonObject(user, "isExclusive", memberEntity.isExclusiveSeat() ? 1 : 0));
                        }
                    }
                    if (usersArray.length() > 0) {
                        mModel.requestSendGift(mView.onProvideViewInstance(), imagePresentEntity.getGiftId(), totalCount, usersArray.toString());
                    }
                }
            }

            @Override
            public void onSendGiftToTargetUser(final ImagePresentEntity imagePresentEntity
                    , final long totalCount
                    , final BaseUserEntity targetUser
                    , final int targetSeatOfMic) {
                if (imagePresentEntity != null && totalCount > 0) {
                    final JSONArray usersJArray = new JSONArray();
                    JSONObject user;
                    if (null != targetUser) {
                        // A seat value of 0 means the target has no mic seat, so only userId is
                        // sent. Any other value adds seatNo to the user object.
                        if (0 != targetSeatOfMic) {
                            user = JsonUtils.buildJsonObject("userId", targetUser.getId());
                            usersJArray.put(JsonUtils.buildJsonObject(user, "seatNo", targetSeatOfMic));
                        } else {
                            user = JsonUtils.buildJsonObject("userId", targetUser.getId());
                            usersJArray.put(user);
                        }
                    }
                    // With no target user the array stays empty and no request is sent.
                    if (usersJArray.length() > 0) {
                        mModel.requestSendGift(mView.onProvideViewInstance(), imagePresentEntity.getGiftId(), totalCount, usersJArray.toString());
                    }
                }
            }

            @Override
            public void onBuyKDClicked() {
                UserAccountActivity.Companion.open(mView.onProvideViewInstance()
                        , 0
                        , mModel.provideRoomId()
                        , RoomConfig.RoomTypeEnum.VoiceChat.type);
            }
        };
        // Both conversion configs stay 0 when no console is available, and the panel is still
        // shown.
        int kd2CharmConfig = 0;
        int kd2IntegralConfig = 0;
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            final VoiceChatRoomConsole.ConfigConsole configConsole = console.config();
            kd2IntegralConfig = configConsole.provideGiftKd2IntegralConfig();
            kd2CharmConfig = configConsole.provideGiftKd2CharmlConfig();
        }
        // userList holds every non-null member, exclusive seats first and then regular seats, in
        // array order. The capacity of 8 is only an initial size.
        final ArrayList<VoiceChatRoomMemberEntity> userList = new ArrayList<>(8);
        final VoiceChatRoomConsole consoleInstance = mModel.provideConsole();
        final SparseArray<VoiceChatRoomMemberEntity> defaultMemberArr = new SparseArray<>();
        int targetSeatOfMic = 0;
        if (consoleInstance != null) {
            BaseUserEntity currentActor = null;
            // A current actor exists only in Guess play mode. In other modes actor stays null, so
            // the fallbacks decide the default target.
            if (consoleInstance.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                currentActor = consoleInstance.guessWordGame().provideCurrentActor();
            }
            final String roomOwnerId = mModel.provideRoomOwnerId();
            final VoiceChatRoomConsole.MemberConsole memberConsole = consoleInstance.member();
            final VoiceChatRoomMemberEntity[] specialSeatMembers = memberConsole.provideExclusiveMembers();
            VoiceChatRoomMemberEntity owner = null, manager = null;
            // Exclusive-seat members are scanned before regular members. Owner and manager found
            // here can later be overwritten by a regular-seat match, since the second loop reuses
            // the same variables.
            for (VoiceChatRoomMemberEntity curMember : specialSeatMembers) {
                if (curMember != null) {

                    // 所有成员
                    userList.add(curMember);

                    if (TextUtils.equals(curMember.getUserIdString(), roomOwnerId)) {
                        owner = curMember;
                    } else if (memberConsole.queryUserHasManagePermission(curMember.getUserId())) {
                        // Ties between several managers go to the larger user id. For example,
                        // managers with ids 105 and 230 leave manager at 230.
                        if (manager == null || manager.getUserId() < curMember.getUserId()) {
                            manager = curMember;
                        }
                    }

                }
            }
            final VoiceChatRoomMemberEntity[] defaultMembers = memberConsole.provideMembers();
            VoiceChatRoomMemberEntity actor = null;
            VoiceChatRoomMemberEntity lowestSeatMember = null;
            final ArrayList<VoiceChatRoomMemberEntity> compereList = new ArrayList<>();
            for (VoiceChatRoomMemberEntity curMember : defaultMembers) {
                if (curMember != null) {

                    // 所有成员
                    userList.add(curMember);

                    if (curMember.isCompere()) {
                        compereList.add(curMember);
                    }
                    // A member equal to hitUser only records its seat for targetSeatOfMic and
                    // skips every ranking check below. This keeps the clicked user out of actor,
                    // owner, manager and lowest-seat selection. The member is still added to
                    // userList and, if a compere, to compereList.
                    if (hitUser != null && hitUser.getUserId() == curMember.getUserId()) {
                        targetSeatOfMic = curMember.getSeatNo();
                        continue;
                    }
                    if (currentActor != null && curMember.getUserId() == currentActor.getUserId()) {
                        actor = curMember;
                    } else {
                        if (TextUtils.equals(curMember.getUserIdString(), roomOwnerId)) {
                            owner = curMember;
                        }

                        // The lowest seat number wins. For seats 3, 1 and 5, lowestSeatMember ends
                        // as the seat 1 member, and equal seats keep the first one seen.
                        if (lowestSeatMember == null || lowestSeatMember.getSeatNo() > curMember.getSeatNo()) {
                            lowestSeatMember = curMember;
                        }

                        if (memberConsole.queryUserHasManagePermission(curMember.getUserId())) {
                            if (manager == null || manager.getUserId() < curMember.getUserId()) {
                                manager = curMember;
                            }
                        }
                    }

                }
            }
            // Only one default gift target group is chosen. The order is: the current Guess-mode
            // actor, then every compere, then the room owner, then the manager with the largest
            // user id, then the lowest-numbered seat. Members matching hitUser were skipped in the
            // loop, so they never become a default here.
            if (actor != null) {
                defaultMemberArr.put(actor.getSeatNo(), actor);
            } else if (compereList.size() > 0) {
                for (int i = 0; i < compereList.size(); i++) {
                    VoiceChatRoomMemberEntity entity = compereList.get(i);
                    defaultMemberArr.put(entity.getSeatNo(), entity);
                }
            } else if (owner != null) {
                defaultMemberArr.put(owner.getSeatNo(), owner);
            } else if (manager != null) {
                defaultMemberArr.put(manager.getSeatNo(), manager);
            } else if (lowestSeatMember != null) {
                defaultMemberArr.put(lowestSeatMember.getSeatNo(), lowestSeatMember);
            }
        }
        DialogHint.make(mChatRoomGiftPanelDialog = ChatRoomGiftPanelDialog.Companion.make(
                mView.provideFragmentAct(),
                userList,
                listener,
                kd2IntegralConfig,
                kd2CharmConfig,
                defaultMemberArr,
                hitUser,
                targetSeatOfMic
        )).show();
        mModel.requestGift(mView.onProvideViewInstance(), true);
    }

    private volatile VoiceChatGiftTrackConfig2 trackConfig;

    @Override
    void getCurrentTreasureBox(final int bgRawRedRid, final int offsetMarginBottom, final int endX2DestPosTime, final int endX2DestPosTimeTag, final PointF destPos, final long endTimeDelay) {
        final TreasureEntity currentTreasureBoxEntity = mModel.provideCurrentTreasureBox();
        if (currentTreasureBoxEntity != null) {
            // The verifying check request is used only when the app-wide captcha switch is on and
            // the room requires safety verification. Otherwise the box is claimed directly. Both
            // paths pass the animation parameters through unchanged.
            if (HelperUtils.getHelperAppInstance().isVoiceChatRoomTreasureCaptchaSwitch()
                    && VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY == mModel.provideRoomTreasureBoxReceiveMode()) {
                mModel.requestCheckCurrentTreasureBox(mView.onProvideViewInstance(),
                        RoomConfig.RoomTypeEnum.VoiceChat.type,
                        currentTreasureBoxEntity.getTreasureId(),
                        currentTreasureBoxEntity.getTreasureType(),
                        bgRawRedRid, offsetMarginBottom, endX2DestPosTime, endX2DestPosTimeTag, destPos, endTimeDelay);
            } else {
                mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(),
                        RoomConfig.RoomTypeEnum.VoiceChat.type,
                        false,
                        currentTreasureBoxEntity.getTreasureId(),
                        currentTreasureBoxEntity.getTreasureType(),
                        bgRawRedRid, offsetMarginBottom, endX2DestPosTime, endX2DestPosTimeTag, destPos, endTimeDelay);
            }
        }
    }

    @Override
    void receivedRoomActivity() {
        final RoomActivityDelegate roomActivityDelegate = mModel.provideRoomCurrentActivity();
        if (roomActivityDelegate != null && roomActivityDelegate.activity != null) {
            // A positive remaining cooldown blocks the claim with a hint. Otherwise the user level
            // must reach the activity level before the claim request is sent.
            if (roomActivityDelegate.remindColdTimeMillis > 0) {//活动在领取冷却中
                mView.onReceivedToastNotify(R.string.room_activity_colding_hint);
            } else {
                if (BaseUserConfig.ins().getLevel() < roomActivityDelegate.activity.getLevel()) {
                    mView.onReceivedToastNotify(mView.onProvideViewInstance().getResources().getString(R.string.room_activity_level_not_enough_hint, roomActivityDelegate.activity.getLevel()));
                    return;
                }
                mModel.requestClaimRoomActivity(mView.onProvideViewInstance(), roomActivityDelegate.activity);
            }
        }
    }

    @Override
    VoiceChatGiftTrackConfig2 getTrackConfig() {
        return trackConfig;
    }

    @Override
    void openWantPlay() {
        mWantPlayDialog = new WantPlayManager().showRoomWantPlayPanel(mView.onProvideViewInstance(), mModel.provideRoomId(), "chatroomWant");
    }

    @Override
    void onShowVoiceChatRoomUserPanel(final int userId, final BaseUserEntity baseUserEntity) {
        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(userId, baseUserEntity);
    }

    @Override
    void openEmotePanel() {
        DialogHint.make(VoiceRoomEmotePanelDialog.make(mView.onProvideViewInstance(),
                mModel.provideRoomId(),
                RoomConfig.RoomTypeEnum.VoiceChat.type
        )).show();
    }

}
