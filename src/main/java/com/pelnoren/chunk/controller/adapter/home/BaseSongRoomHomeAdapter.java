/*
 * Drives a home-page list of song rooms in which one card at a time becomes a live preview. When
 * the list's item manager activates a card, the adapter shows a loading animation and fetches room
 * info through HomeData, which must be set first with setSongRoomData. It then fills the card and,
 * if allowed, binds a single shared RoomModel that subscribes to the room's IM messages and pulls
 * its audio stream. The model's events arrive in mRoomBaseSubscriber, which writes into the card
 * held in mCurrentViewHolder; chat, gift and treasure events must also pass isSameRoom.
 * Deactivating a card, a stream stop, a card tap or releaseRoom returns the card to its default
 * look, and all but deactivation unbind the model.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberLocalSysMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.RoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.roomitem.animator.AnimatorView;
import com.pelnoren.chunk.app.widget.roomitem.chat.RoomChatView;
import com.pelnoren.chunk.app.widget.roomitem.recycleitem.RecyclerViewItemManager;
import com.pelnoren.chunk.app.widget.roomitem.textview.MarqueeTextView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.model.RoomModel;
import com.pelnoren.chunk.model.home.HomeData;
import com.pelnoren.chunk.model.home.RecommendationsInfo;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the item manager's activate and deactivate callbacks and the friend-avatar reply
 * callback. The shared fields mCurrentViewHolder, mCurrentRoomId and roomModel tie these callbacks
 * to the IM event handler, and subclasses supply the mapping from adapter positions to data.
 */
public abstract class BaseSongRoomHomeAdapter extends RecyclerView.Adapter implements RecyclerViewItemManager.IOnItemActivateListener, IMManagerPartyExtChat.IRequestFriendListener {
    /**
     * View types returned by subclasses' getItemViewType. onCreateViewHolder maps TYPE_HEAD and
     * TYPE_FOOT to fixed layouts and TYPE_NORMAL to a room card. Any other value, TYPE_AD
     * included, goes to onCreateUnknownTypeHolder.
     */
    protected final int TYPE_NORMAL = 1;//正常的数据
    protected final int TYPE_FOOT = -1;//底部尾巴
    protected final int TYPE_HEAD = 0;//头部
    protected final int TYPE_AD = -2;//广告

    protected final int FOOT_COUNT = 1;//底部尾巴个数
    protected final int HEAD_COUNT = 1;

    /**
     * Host-held gate. It is false while a tap-to-enter is in flight, so a room-info reply arriving
     * meanwhile does not bind the preview model.
     */
    private final IOnIntoRoomListener mOnIntoRoomListener;
    /**
     * Backing rows. setData replaces them as a whole, and they are handed to the abstract position
     * methods.
     */
    private final List<RecommendationsInfo> mData = new ArrayList<>();
    protected final Context mContext;
    protected final LayoutInflater mLayoutInflater;
    /**
     * Circular avatar options with the default head as placeholder, shared by every avatar load in
     * this adapter.
     */
    private final DisplayImageOptions mDisplayImageOptions;

    /**
     * Six card backgrounds; getRandomNum returns indices 0 to 5 into this array.
     */
    private final int[] resources = new int[]{
            R.drawable.room_item_bg_one, R.drawable.room_item_bg_two, R.drawable.room_item_bg_three,
            R.drawable.room_item_bg_four, R.drawable.room_item_bg_five, R.drawable.room_item_bg_six};
    private final Random mRandom;
    private final EnterRoomUtils roomUtils;
    private final Typeface font;
    /**
     * 7.5dp converted to pixels once in the constructor and used as the vertical gap between
     * cards.
     */
    private final int DP_7_5;

    private final LinearInterpolator interpolator;
    /**
     * Supplies the mute state and room-info requests. activateNewItem and the sound toggle do
     * nothing until setSongRoomData provides it.
     */
    private HomeData mHomeData;
    /**
     * Last activated card view and its position, kept so that a failed room entry can reactivate
     * the same card.
     */
    private View mCurrentView;
    private int mPosition;
    /**
     * Background index of the last bound card. The starting value of -1 matches no index, so the
     * first pick is never adjusted.
     */
    private int mCurrentIndex = -1;
    /**
     * Infinite rotation of the first singer's avatar. A non-null value means it is running, which
     * startAnimator checks so that animators do not stack.
     */
    private ObjectAnimator mAnimation;
    /**
     * Top entries of the mic queue shown on the live card. Room info sets it, top-three events
     * refill it, and it is cleared when no singer follows.
     */
    private List<MicQueueUserEntity> micQueue = null;
    /**
     * Avatar view the rotation animator targets. stopAnimator clears it so that the next mic
     * refresh restarts the rotation.
     */
    private ImageView mFirstMicAvatar;
    /**
     * One click handler shared by the card root, the sound toggle and the footer invitation view,
     * dispatched by view id.
     */
    private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (mContext != null) {
                switch (v.getId()) {
                    case R.id.rootView:
                        // Tapping a card tears its preview down first, so the rotation stops and
                        // the card is reset before the room entry starts.
                        restoreItemView(mCurrentViewHolder);
                        stopAnimator();
                        final RecommendationsInfo info = (RecommendationsInfo) v.getTag(R.id.rootView);
                        if (info != null && mOnIntoRoomListener != null) {
                            // Blocks the preview from rebinding while the entry runs. A failure
                            // re-enables the gate and reactivates the last card from mCurrentView
                            // and mPosition.
                            mOnIntoRoomListener.setCanRefreshItem(false);
                            roomUtils.enterRoom(String.valueOf(info.getRoomId()), new EnterRoomUtils.IEnterRoomListener() {
                                @Override
                                public void onSuccess(RoomEntity roomEntity) {
                                    // Passing the entered room id lets unBindRoomModel tell
                                    // releaseRoom whether the user is entering the very room this
                                    // model holds.
                                    unBindRoomModel(info.getRoomId());
                                }

                                @Override
                                public void onFailed(int errno, String errMsg, String roomId) {
                                    mOnIntoRoomListener.setCanRefreshItem(true);
                                    activateNewItem(mCurrentView, mPosition);
                                }
                            });
                        }
                        break;
                    case R.id.invitationPartyView:
                        EventProxy.notifyEvent(47);
                        break;
                    case R.id.soundImgClickArea:
                        // Flips both the stored mute flag and the engine. The icon is chosen from
                        // the old value, so it shows the new state: a card muted before the tap
                        // gets the sound icon after it.
                        if (mHomeData != null && roomModel != null) {
                            Object tag = v.getTag();
                            // soundImgClickArea carries its RoomViewHolder as its tag, which the
                            // holder constructor sets.
                            if (tag instanceof RoomViewHolder) {
                                RoomViewHolder castedHolder = (RoomViewHolder) tag;
                                boolean needShowMuteHint = mHomeData.isNeedShowMuteHint();
                                boolean isMute = mHomeData.isMute();
                                mHomeData.setMute(!isMute);
                                AudioEngine.instance().playEngine().setMute(!isMute);
                                // A pending mute hint fades out once the user has used the toggle.
                                if (needShowMuteHint) {
                                    castedHolder.fadeOutMuteHint();
                                }
                                castedHolder.soundImg.setImageResource(isMute ? R.drawable.homepage_roomcard_sound : R.drawable.homepage_roomcard_silence);
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Single preview model shared across cards. bindRoomModel creates it or switches it between
     * rooms, and unBindRoomModel sets it back to null.
     */
    private RoomModel roomModel = null;
    /**
     * Card currently showing live content. Event handlers check it for null because releaseRoom
     * clears it.
     */
    private RoomViewHolder mCurrentViewHolder = null;
    /**
     * Room id of the activated card. Room-info replies, friend replies and same-room checks
     * compare against it to drop anything for another room.
     */
    private String mCurrentRoomId = null;
    /**
     * Mic queue length shown on the live card, kept between count events and queue events.
     */
    private int currentMicNum;

    /**
     * Receives the bound model's events. Each handler either writes into mCurrentViewHolder or
     * asks roomModel to change its stream or post a system chat line.
     */
    private RoomBaseSubscriber mRoomBaseSubscriber = new RoomBaseSubscriber() {

        @Override
        public void onSwitchRoomSucceed() {
            // After switchRoom succeeds, the model joins the new room's group, and
            // onJoinGroupSuccess then starts playback.
            if (roomModel != null) {
                roomModel.joinGroup();
            }
        }

        @Override
        public void onJoinGroupSuccess() {
            if (roomModel != null) {
                // A mic-queue singer gets the normal pull. Otherwise an occupied voice seat gets
                // the interact pull, and an idle room pulls nothing.
                if (roomModel.provideMicSequenceCurrentFirst() != null) {
                    roomModel.requestPullStream(false, 0, mHomeData.isMute(), null);
                } else if (roomModel.provideVoiceSeat1User() != null || roomModel.provideVoiceSeat2User() != null) {
                    roomModel.requestPullInteractStreamByInitRoom(mHomeData.isMute());
                }
            }
        }

        @Override
        public void onReceivedNewMessage(MemberChatMessage message, boolean isWorkerThread, boolean isBarrage) {
            // Messages flagged as worker-thread deliveries, null messages and messages arriving
            // while the model is in another room are not shown.
            if (!isWorkerThread && mCurrentViewHolder != null && message != null && isSameRoom()) {
                mCurrentViewHolder.chatView.addMessage(message);
            }
        }

        @Override
        public void onReceivedGiftInLimiterMode(OtherGiftMessage msg) {
            if (mCurrentViewHolder != null) {
                if (msg != null && isSameRoom()) {
                    SketchyPresentEntity gift = msg.getGift();
                    if (gift != null) {
                        mCurrentViewHolder.animatorView.addGiftView(gift.getIconUrl());
                    }
                }
            }
        }

        @Override
        public void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage msg) {
            if (mCurrentViewHolder != null) {
                if (msg != null && isSameRoom()) {
                    ArrayList<SketchyPresentMultiMessageEntity> gifts = msg.getGifts();
                    if (!CollectionUtils.isEmpty(gifts)) {
                        // Each entity's number expands into that many posts, all with the same 100
                        // ms delay. A number of 3 adds three icons together about 100 ms later,
                        // and 0 adds none.
                        for (int i = 0; i < gifts.size(); i++) {
                            SketchyPresentMultiMessageEntity entity = gifts.get(i);
                            if (entity != null) {
                                int num = entity.getNumber();
                                for (int j = 0; j < num; j++) {
                                    final SketchyPresentMultiMessageEntity finalEntity = entity;
                                    mCurrentViewHolder.animatorView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The holder is read again at run time because
                                            // releaseRoom may have cleared it during the delay.
                                            if (mCurrentViewHolder != null && mCurrentViewHolder.animatorView != null && finalEntity != null) {
                                                mCurrentViewHolder.animatorView.addGiftView(finalEntity.getIconUrl());
                                            }
                                        }
                                    }, 100);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onReceivedTreasureBoxAppearedInLimiterMode(RoomTreasureBoxAppearMessage msg) {
            if (msg != null && isSameRoom()) {
                if (mCurrentViewHolder != null) {
                    int boxNum = msg.getTreasureNum();
                    TreasureEntity treasure = msg.getTreasure();
                    // A count of at least one with a treasure shows the badge. Exactly one hides
                    // the number label, while 3, say, shows the formatted count; anything else
                    // hides the badge.
                    if (boxNum >= 1 && treasure != null) {
                        mCurrentViewHolder.kdBoxLayoutTwo.setVisibility(View.VISIBLE);
                        if (boxNum == 1) {
                            mCurrentViewHolder.kdBoxNumTwo.setVisibility(View.GONE);
                        } else {
                            mCurrentViewHolder.kdBoxNumTwo.setVisibility(View.VISIBLE);
                            mCurrentViewHolder.kdBoxNumTwo.setText(mContext.getString(R.string.room_treasure_box_count, boxNum));
                        }
                        // The box image is left unchanged when look finds no entry for the
                        // treasure type.
                        RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum = RoomConfig.TreasureBoxImageEnum.look(treasure.getTreasureType());
                        if (treasureBoxImageEnum != null) {
                            mCurrentViewHolder.kdBoxImageTwo.setImageResource(treasureBoxImageEnum.listImageRes);
                        }
                    } else {
                        mCurrentViewHolder.kdBoxLayoutTwo.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onReceivedTreasureBoxFinishedInLimiterMode(RoomTreasureBoxFinishMessage msg) {
            // Same badge rule as the appear handler, so a finish that leaves boxes behind keeps
            // the badge shown with the remaining count.
            if (msg != null && isSameRoom()) {
                if (mCurrentViewHolder != null) {
                    int boxNum = msg.getTreasureNum();
                    TreasureEntity treasure = msg.getTreasure();
                    if (boxNum >= 1 && treasure != null) {
                        mCurrentViewHolder.kdBoxLayoutTwo.setVisibility(View.VISIBLE);
                        if (boxNum == 1) {
                            mCurrentViewHolder.kdBoxNumTwo.setVisibility(View.GONE);
                        } else {
                            mCurrentViewHolder.kdBoxNumTwo.setVisibility(View.VISIBLE);
                            mCurrentViewHolder.kdBoxNumTwo.setText(mContext.getString(R.string.room_treasure_box_count, boxNum));
                        }
                        RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum = RoomConfig.TreasureBoxImageEnum.look(treasure.getTreasureType());
                        if (treasureBoxImageEnum != null) {
                            mCurrentViewHolder.kdBoxImageTwo.setImageResource(treasureBoxImageEnum.listImageRes);
                        }
                    } else {
                        mCurrentViewHolder.kdBoxLayoutTwo.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onReceivedNextSingerPreparing(@Nullable LastTaskEntity last, @NonNull MicQueueUserEntity current, @Nullable DecorationEntity pendant, int audioTaskId, StreamConfigEntity streamConfig) {
            if (roomModel != null) {
                // The first pull argument is true when a previous task exists or a voice seat is
                // occupied. It is false only for a fresh start with both seats empty.
                if (last != null) {
                    roomModel.requestPullStream(true, audioTaskId, mHomeData.isMute(), streamConfig);
                } else {
                    if (roomModel.provideVoiceSeat1User() != null || roomModel.provideVoiceSeat2User() != null) {
                        roomModel.requestPullStream(true, audioTaskId, mHomeData.isMute(), streamConfig);
                    } else {
                        roomModel.requestPullStream(false, audioTaskId, mHomeData.isMute(), streamConfig);
                    }
                }
                // Redraws the queue with the stored count. A null holder is ignored inside
                // refreshCurrentMicView.
                refreshCurrentMicView(mCurrentViewHolder, currentMicNum);
            }
        }

        //歌曲演唱完，无下一位上麦用户
        @Override
        public void onReceivedNoneNextSinger(@NonNull LastTaskEntity last, StreamConfigEntity streamConfig) {
            if (roomModel != null) {
                // With both seats empty the stream stops; with any seat occupied it switches to
                // the interact pull instead.
                if (roomModel.provideVoiceSeat1User() == null && roomModel.provideVoiceSeat2User() == null) {
                    roomModel.requestStopPullStream(streamConfig);
                } else {
                    roomModel.requestChangeStreamMode2PullInteract(18, streamConfig);
                }
            }
            // Emptying the queue makes the following refresh show the no-mic view.
            if (micQueue != null) {
                micQueue.clear();
            }
            currentMicNum = 0;
            refreshCurrentMicView(mCurrentViewHolder, currentMicNum);
            String message = mContext.getString(R.string.room_none_mic_remind);
            if (roomModel != null) {
                roomModel.requestBuildFanciedSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
            }
            stopAnimator();
        }


        //当队列中有人退出时
        @Override
        public void onReceivedMicSequenceRemoved(int userId, String userName, int adminId, String adminName, String songName) {
            //管理员不播报自己退出麦序
            if (adminId != userId) {
                if (mContext != null) {
                    String message = mContext.getResources().getString(R.string.room_mic_exit_msg, userName, songName, adminName);
                    if (roomModel != null) {
                        roomModel.requestBuildFanciedSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
                    }
                }
            }
        }

        @Override
        public void onReceivedMicSequencePrior(int userId, String userName, int adminId, String adminName, String songName) {
            if (mContext != null) {
                String message = mContext.getResources().getString(R.string.room_mic_prior_msg, userName, songName, adminName);
                if (roomModel != null) {
                    roomModel.requestBuildFanciedSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
                }
            }
        }

        @Override
        public void onReceivedMicSequenceCountChanged(int count) {
            // Only the count label changes here; the avatars and names wait for the top-three
            // event.
            currentMicNum = count;
            if (mCurrentViewHolder != null) {
                mCurrentViewHolder.micNum.setText(mContext.getString(R.string.room_mic_length, currentMicNum));
            }
        }

        @Override
        public void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> micSequences) {
            // The queue is created lazily and refilled in place. A null or empty list leaves it
            // empty, which shows the no-mic view.
            if (micQueue == null) {
                micQueue = new ArrayList<>();
            }
            micQueue.clear();
            if (!CollectionUtils.isEmpty(micSequences)) {
                micQueue.addAll(micSequences);
            }
            currentMicNum = roomModel.provideMicSequenceCurrentCount();
            refreshCurrentMicView(mCurrentViewHolder, currentMicNum);
        }

        @Override
        public void onReceivedRoomMembersCountChanged(int count) {
            if (mCurrentViewHolder != null) {
                // Both room-count labels are updated so that either layout of the card shows the
                // new number.
                mCurrentViewHolder.btOnLineNumOne.setText(String.valueOf(count));
                mCurrentViewHolder.btOnLineNumTwo.setText(String.valueOf(count));
            }
        }

        @Override
        public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(long sendTime, int level, int userId, String userName, int criticalHitMultiple, int rewardKDNum) {
            String content = null;
            // Level 1 is posted only when the signed-in user is userId, and level 2 names the user
            // for everyone. Any other level posts nothing.
            if (level == 1) {
                if (BaseUserConfig.ins().isLogin(userId)) {
                    content = mContext.getResources().getString(R.string.room_gift_reward_critical_hit_level1, criticalHitMultiple, rewardKDNum);
                }
            } else if (level == 2) {
                content = mContext.getResources().getString(R.string.room_gift_reward_critical_hit_level2, criticalHitMultiple, userName, rewardKDNum);
            }
            if (content != null && roomModel != null) {
                roomModel.requestBuildFanciedSystemChatMessage(content, sendTime);
            }
        }

        @Override
        public void onReceivedOtherRoomGiftRewardCriticalHit(String rewardContent, long sendTime) {
            // Empty reward text is dropped.
            if (!TextUtils.isEmpty(rewardContent) && roomModel != null) {
                roomModel.requestBuildFanciedSystemChatMessage(rewardContent, sendTime);
            }
        }

        @Override
        public void onReceivedUserIntoVoiceSeats(int seatId, @NonNull VoiceSeatsUserEntity userInRoom, @Nullable BaseUserEntity admin, int joinType, StreamConfigEntity streamConfig) {
            // Seats drive the stream only while no mic-queue singer is active. needPull is true
            // when the other seat is empty, so only the first filled seat starts the interact
            // pull. Seat 2 filling while seat 1 is empty pulls; seat 2 filling beside an occupied
            // seat 1 does not. Any seat id other than 2 checks seat 2.
            if (roomModel != null && roomModel.provideMicSequenceCurrentFirst() == null) {
                boolean needPull = seatId == 2 ? roomModel.provideVoiceSeat1User() == null : roomModel.provideVoiceSeat2User() == null;
                if (needPull) {
                    //要拉流
                    roomModel.requestPullInteractStream(mHomeData.isMute(), streamConfig);
                }
            }
        }

        @Override
        public void onReceivedUserLeaveVoiceSeats(int seatId, @NonNull VoiceSeatsUserEntity userLeft, @Nullable BaseUserEntity admin, @NonNull VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason) {
            // The interact pull stops only once both seats are empty and no mic-queue singer is
            // active.
            if (roomModel != null && roomModel.provideMicSequenceCurrentFirst() == null) {
                if (roomModel.provideVoiceSeat1User() == null && roomModel.provideVoiceSeat2User() == null) {
                    //停止拉流
                    roomModel.requestStopPullInteractStream();
                }
            }
        }

        @Override
        public void onReceivedStreamStatusChanged(int playType, int message) {
            if (message == 2) {//停止播放
                // Code 0 makes onStopCurrentRoom show the load-failure view. The model is then
                // unbound with -1 in place of an entered room id.
                onStopCurrentRoom(mCurrentViewHolder, 0);
                unBindRoomModel(-1);
                stopAnimator();
            }
        }

        @Override
        public void onReceivedRoomStreamConfigChanged(StreamConfigEntity config) {
            // The pull URL changes only while something is being pulled, that is, when a singer is
            // queued or a seat is occupied.
            if (roomModel != null && (roomModel.provideMicSequenceCurrentFirst() != null || roomModel.provideVoiceSeat1User() != null || roomModel.provideVoiceSeat2User() != null)) {
                roomModel.requestChangePullUrl(config.getPlayStream());
            }
        }

        @Override
        public void onReceivedFanciedSysMessage(MemberLocalSysMessage msg) {
            if (roomModel != null) {
                String text = msg.getText();
                // The text is converted with s2t when the app language is traditional Chinese;
                // otherwise it is posted as received.
                roomModel.requestBuildFanciedSystemChatMessage(LangManager.instance().isTraditionalCh()
                        ? SimplifiedConvertUtils.getInstance().s2t(text) : text, msg.getSendTime());
            }
        }

        @Override
        public void onReceivedRoomSingModeChanged(RoomInfoChangedMessage msg, RoomConfig.SingModeEnum singMode) {
            if (msg != null && roomModel != null) {
                BaseUserEntity mender = msg.getSender();
                // A message without a sender leaves the modifier name empty in the posted line.
                String menderName = "";
                if (mender != null) {
                    menderName = mender.getNickname();
                }
                long sendTime = msg.getSendTime();
                String message = mContext.getString(R.string.text_format_sys_chat_room_sing_mode, menderName, mContext.getString(singMode.getContentResId()));
                roomModel.requestBuildFanciedSystemChatMessage(message, sendTime);
            }
        }

        @Override
        public void onReceivedRoomModeChanged(RoomInfoChangedMessage msg, RoomConfig.RoomModeEnum roomMode) {
            if (msg != null && roomModel != null) {
                BaseUserEntity mender = msg.getSender();
                String menderName = "";
                if (mender != null) {
                    menderName = mender.getNickname();
                }
                long sendTime = msg.getSendTime();
                String message = mContext.getString(R.string.text_format_sys_chat_room_mode, menderName, mContext.getString(roomMode.getContentResId()));
                roomModel.requestBuildFanciedSystemChatMessage(message, sendTime);
            }
        }

        @Override
        public void onReceivedBanMicModeChanged(RoomInfoChangedMessage msg, RoomConfig.BanMicModeEnum banMode) {
            if (roomModel != null) {
                // MEMBER selects the banned-queue text and any other mode the unbanned one. A null
                // message falls back to the local server time.
                String message = mContext.getString(banMode == RoomConfig.BanMicModeEnum.MEMBER ? R.string.text_format_sys_chat_room_ban_mic_queue_true : R.string.text_format_sys_chat_room_ban_mic_queue_false);
                roomModel.requestBuildFanciedSystemChatMessage(message, msg == null ? TimeFormat.getServerTimeMillisByLocal() : msg.getSendTime());
            }
        }

        // False when no card is active or no model is bound. Otherwise it compares the active
        // card's room id with the model's current room, and the two can differ while a switch is
        // pending.
        private boolean isSameRoom() {
            if (!TextUtils.isEmpty(mCurrentRoomId) && roomModel != null) {
                return TextUtils.equals(mCurrentRoomId, roomModel.provideRoomCurrentId());
            }
            return false;
        }
    };

    /* 判断数据是否是空 */
    public final boolean hasData() {
        return mData.size() > 0;
    }

    /* 上层调用（RecyclerView实现）获取真实数据的位置 */
    public abstract RecommendationsInfo findData(int position, List<RecommendationsInfo> data);

    /**
     * Subclasses return one of the TYPE_ constants, or a custom type that
     * onCreateUnknownTypeHolder handles.
     */
    public abstract int getItemViewType(int position);

    public abstract int calculateItemCount(List<RecommendationsInfo> data);// 获取数据大小

    /**
     * Together with isLastData, this drives the margin rule in onBindViewHolder: the first card
     * has no top gap and the last card no bottom gap.
     */
    public abstract boolean isFirstData(int position, List<RecommendationsInfo> data);

    public abstract boolean isLastData(int position, List<RecommendationsInfo> data);

    /**
     * Host-held flag that stops a room-info reply from binding the preview while a room entry is
     * in progress.
     */
    public interface IOnIntoRoomListener {
        void setCanRefreshItem(boolean canRefreshItem);

        boolean isCanRefreshItem();
    }

    /* 初始化 */
    public BaseSongRoomHomeAdapter(Context context, IOnIntoRoomListener listener) {
        // Builds the shared helpers once: the circular avatar options, the room-entry helper, the
        // bold asset font and the 7.5dp gap in pixels.
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mRandom = new Random();
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
        roomUtils = new EnterRoomUtils(context);
        interpolator = new LinearInterpolator();
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Kelson Sans Bold.ttf");
        mOnIntoRoomListener = listener;
        DP_7_5 = DipPxConversion.dip2px(context, 7.5f);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // An unrecognized type goes to the subclass hook. If the hook returns null, the code falls
        // through into the TYPE_NORMAL case and builds a room card.
        switch (viewType) {
            case TYPE_HEAD:
                View headView = mLayoutInflater.inflate(R.layout.common_header_layout, parent, false);
                viewHolder = new RoomHeadHolder(headView);
                break;
            case TYPE_FOOT:
                View footView = mLayoutInflater.inflate(R.layout.song_room_bottom_layout, parent, false);
                viewHolder = new RoomBottomHolder(footView);
                break;
            default:
                viewHolder = onCreateUnknownTypeHolder(parent, viewType);
                if (viewHolder != null) {
                    break;
                }
            case TYPE_NORMAL:
                View v = mLayoutInflater.inflate(R.layout.song_room_item_layout, parent, false);
                viewHolder = new RoomViewHolder(v);
                // The view's own tag holds the holder, which activateNewItem and deactivateOldItem
                // read back from the view.
                v.setTag(viewHolder);
                break;
        }
        return viewHolder;
    }

    /**
     * Subclass hook for extra view types; returning null yields a room card.
     */
    protected RecyclerView.ViewHolder onCreateUnknownTypeHolder(ViewGroup parent, int viewType) {
        return null;
    }

    //公有方法，对外提供根据position 获取具体的数据;
    public final RecommendationsInfo getItemData(int position) {
        return findData(position, mData);
    }

    @Override
    public final int getItemCount() {
        return calculateItemCount(mData);
    }

    @CallSuper
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RoomViewHolder) {
            RoomViewHolder roomHolder = (RoomViewHolder) holder;
            final RecommendationsInfo roomInfo = getItemData(position);
            if (roomInfo != null) {
                // Binding is skipped when the holder already shows this exact info object, so
                // rebinding the active card does not reset its background or wipe its live
                // preview.
                if (roomHolder.getTag() != roomInfo) {
                    roomHolder.setTag(roomInfo);
                    // Each bind draws a new background that always differs from the one used by
                    // the previous bind.
                    mCurrentIndex = getRandomNum(mCurrentIndex);
                    roomHolder.rootView.setBackgroundDrawable(mContext.getResources().getDrawable(resources[mCurrentIndex]));
                    // A recycled holder may still show live content from another room, so it is
                    // reset to the default state first.
                    restoreItemView(roomHolder);
                    roomHolder.btRoomNameOne.setText(roomInfo.getName());
                    roomHolder.btRoomCodeOne.setText(roomInfo.getRoomCode());
                    String memberNum = String.valueOf(roomInfo.getMemberNum());
                    roomHolder.btOnLineNumOne.setText(memberNum);
                    String portrait = roomInfo.getOwner().getPortrait();
                    ImageLoader.getInstance().displayImage(portrait, roomHolder.userHeadImgOne, mDisplayImageOptions);
                    roomHolder.btRoomNameTwo.setText(roomInfo.getName());
                    roomHolder.btRoomCodeTwo.setText(roomInfo.getRoomCode());
                    roomHolder.btOnLineNumTwo.setText(memberNum);
                    ImageLoader.getInstance().displayImage(portrait, roomHolder.userHeadImgTwo, mDisplayImageOptions);
                    // The click handler reads the room from this keyed tag.
                    roomHolder.rootView.setTag(R.id.rootView, roomInfo);
                    roomHolder.rootView.setOnClickListener(mOnBaseClickListener);
                    roomHolder.soundImgClickArea.setOnClickListener(mOnBaseClickListener);
                    if (font != null) {
                        roomHolder.firstMicName.setTypeface(font, Typeface.BOLD);
                        roomHolder.secondMicName.setTypeface(font, Typeface.BOLD);
                    }

                    // First card: gap below only. Last card: gap above only. Every other card: a
                    // 7.5dp gap on both sides.
                    if (isFirstData(position, mData)) {
                        roomHolder.marginLayoutParams.bottomMargin = DP_7_5;
                        roomHolder.marginLayoutParams.topMargin = 0;
                    } else if (isLastData(position, mData)) {
                        roomHolder.marginLayoutParams.bottomMargin = 0;
                        roomHolder.marginLayoutParams.topMargin = DP_7_5;
                    } else {
                        roomHolder.marginLayoutParams.bottomMargin = DP_7_5;
                        roomHolder.marginLayoutParams.topMargin = DP_7_5;
                    }
                }
            }
        } else if (holder instanceof RoomBottomHolder) {
            RoomBottomHolder bottomHolder = (RoomBottomHolder) holder;
            if (font != null) {
                bottomHolder.btFindParty.setTypeface(font, Typeface.BOLD);
            }
            // The footer's invitation view fires the shared click handler, which raises an app
            // event.
            bottomHolder.invitationPartyView.setOnClickListener(mOnBaseClickListener);
        }
    }

    /**
     * Copies the elements into mData, so later changes to newData are not seen. A null or empty
     * list leaves the adapter without data.
     */
    public final synchronized void setData(ArrayList<RecommendationsInfo> newData) {
        mData.clear();
        if (!CollectionUtils.isEmpty(newData)) {
            mData.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * Must be set before activation. The adapter keeps this reference, not a copy.
     */
    public final void setSongRoomData(HomeData homeData) {
        mHomeData = homeData;
    }

    @Override
    public final void activateNewItem(final View currentView, int position) {
        // Called for the card that becomes active. The loading animation runs while room info is
        // fetched, and each reply is applied only if its room id still matches mCurrentRoomId,
        // since the user may have moved on to another card.
        if (currentView != null) {
            if (mCurrentView != currentView) {
                mCurrentView = currentView;
            }
            if (mPosition != position) {
                mPosition = position;
            }
            final RecommendationsInfo info = getItemData(position);
            // Room card views carry their holder as the view tag; views without a tag give null
            // here, and then nothing happens.
            final RoomViewHolder viewHolder = (RoomViewHolder) currentView.getTag();
            if (viewHolder != null && info != null && mHomeData != null) {
                mCurrentViewHolder = viewHolder;
                viewHolder.RlDefaultView.setVisibility(View.GONE);
                viewHolder.RlCurrentView.setVisibility(View.VISIBLE);
                viewHolder.loadingImg.setBackgroundResource(R.drawable.anim_room_loading);
                // Stopping first lets start take effect even if the frame animation was already
                // running.
                final AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.loadingImg.getBackground();
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    viewHolder.loadingImg.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                }
                mCurrentRoomId = String.valueOf(info.getRoomId());
                mHomeData.requestRoomInfo(mCurrentRoomId, new HomeData.IOnRequestRoomInfoListener() {
                    @Override
                    public void onSuccess(SongRoomHomeEntity songRoomHomeEntity, String roomId) {
                        if (TextUtils.equals(mCurrentRoomId, roomId)) {
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                            }
                            viewHolder.loadingImg.setBackgroundResource(0);
                            onActiveCurrentRoom(viewHolder, songRoomHomeEntity);
                            if (mOnIntoRoomListener != null) {
                                // While a room entry is in progress, the reply only re-arms the
                                // flag instead of binding the preview model.
                                if (mOnIntoRoomListener.isCanRefreshItem()) {
                                    bindRoomModel(songRoomHomeEntity);
                                } else {
                                    mOnIntoRoomListener.setCanRefreshItem(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String roomId) {
                        if (TextUtils.equals(mCurrentRoomId, roomId)) {
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                            }
                            viewHolder.loadingImg.setBackgroundResource(0);
                            // The failure code goes to onStopCurrentRoom, which picks the password
                            // view or the failure view.
                            onStopCurrentRoom(viewHolder, code);
                            if (mOnIntoRoomListener != null) {
                                if (mOnIntoRoomListener.isCanRefreshItem()) {
                                    // Unbinding with -1 drops any preview model still held from
                                    // the previous card.
                                    unBindRoomModel(-1);
                                } else {
                                    mOnIntoRoomListener.setCanRefreshItem(true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void deactivateOldItem(View oldView, int position) {
        // Returns the card to its default look and stops the rotation. The model stays bound until
        // the next activation switches it or a release unbinds it.
        if (oldView != null) {
            RoomViewHolder viewHolder = (RoomViewHolder) oldView.getTag();
            restoreItemView(viewHolder);
            stopAnimator();
        }
    }

    /**
     * Resets a card to its idle layout, hides every live part and clears the chat; null is
     * ignored. endAllAnimations runs before muteHint is hidden, so a finishing fade cannot leave
     * the hint showing.
     */
    private synchronized void restoreItemView(RoomViewHolder viewHolder) {
        if (viewHolder != null) {
            viewHolder.RlDefaultView.setVisibility(View.VISIBLE);
            viewHolder.RlCurrentView.setVisibility(View.GONE);
            viewHolder.loadFailView.setVisibility(View.GONE);
            viewHolder.hasPasswordView.setVisibility(View.GONE);
            viewHolder.noMicView.setVisibility(View.GONE);
            viewHolder.hasMicView.setVisibility(View.GONE);
            viewHolder.animatorView.setVisibility(View.GONE);
            viewHolder.chatView.setVisibility(View.GONE);
            viewHolder.chatView.clear();
            viewHolder.soundImg.setVisibility(View.GONE);
            viewHolder.soundImgClickArea.setVisibility(View.GONE);
            viewHolder.endAllAnimations();
            viewHolder.muteHint.setVisibility(View.GONE);
            viewHolder.loadingImg.setVisibility(View.GONE);
        }
    }

    /**
     * Picks from 0 to 5 and steps past the previous value with wraparound. A previous 5 and a draw
     * of 5 gives 0; a previous 2 and a draw of 2 gives 3. A previous of -1 never collides.
     */
    private int getRandomNum(int previous) {
        int returnValue = mRandom.nextInt(6);
        if (returnValue == previous) {
            returnValue++;
            if (returnValue > 5) {
                returnValue = 0;
            }
        }
        return returnValue;
    }

    /**
     * Friend avatars reply. A stale room id or missing holder is ignored; an empty list hides the friends row.
     * Otherwise up to three avatars are shown and extra slots are hidden; count is the total and
     * may exceed the three shown.
     */
    @Override
    public final void onSuccess(String roomId, int count, List<String> data) {
        if (!(mCurrentViewHolder != null && TextUtils.equals(mCurrentRoomId, roomId) && !CollectionUtils.isEmpty(data))) {
            if (mCurrentViewHolder != null && TextUtils.equals(mCurrentRoomId, roomId)) {
                mCurrentViewHolder.friendsView.setVisibility(View.GONE);
            }
            return;
        }
        mCurrentViewHolder.friendsView.setVisibility(View.VISIBLE);
        int size = data.size();
        // The label shows the total count, even though at most three avatars follow.
        mCurrentViewHolder.btFriendsNum.setText(mContext.getString(R.string.room_on_line_friend, count));
        // The first avatar always exists here because data is non-empty.
        String avatar1 = data.get(0);
        mCurrentViewHolder.ivRankImage1View.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(avatar1, mCurrentViewHolder.ivRankImage1View, mDisplayImageOptions);
        if (size > 1) {
            String avatar2 = data.get(1);
            mCurrentViewHolder.ivRankImage2View.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(avatar2, mCurrentViewHolder.ivRankImage2View, mDisplayImageOptions);
        } else {
            mCurrentViewHolder.ivRankImage2View.setVisibility(View.GONE);
        }
        if (size > 2) {
            String avatar3 = data.get(2);
            mCurrentViewHolder.ivRankImage3View.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(avatar3, mCurrentViewHolder.ivRankImage3View, mDisplayImageOptions);
        } else {
            mCurrentViewHolder.ivRankImage3View.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the ext chat for friend avatars among the members. No request is made for an empty list
     * or when the ext chat is absent, and onSuccess matches the reply by room id.
     */
    private synchronized void getRoomMembers(List<MembersUserEntity> members, String roomId) {
        if (!CollectionUtils.isEmpty(members)) {
            IMManagerPartyExtChat iMManagerPartyExtChat = IMManagerParty.instance().getExtChat();
            if (iMManagerPartyExtChat != null) {
                iMManagerPartyExtChat.requestFriendsAvatarList(roomId, members);
            }
        }
    }

    /**
     * Fills the live card from fetched room info: member counts, the friends row, the mic queue,
     * the treasure badge, and the sound toggle with an icon matching the mute flag.
     */
    private void onActiveCurrentRoom(RoomViewHolder viewHolder, SongRoomHomeEntity songRoomHomeEntity) {
        if (viewHolder != null && songRoomHomeEntity != null) {
            viewHolder.loadingImg.setVisibility(View.GONE);
            viewHolder.loadFailView.setVisibility(View.GONE);
            viewHolder.hasPasswordView.setVisibility(View.GONE);
            // The adapter's queue becomes the entity's list, which later top-three events refill
            // in place.
            micQueue = songRoomHomeEntity.getMicQueue();
            viewHolder.btOnLineNumOne.setText(String.valueOf(songRoomHomeEntity.getMemberNum()));
            viewHolder.btOnLineNumTwo.setText(String.valueOf(songRoomHomeEntity.getMemberNum()));
            List<MembersUserEntity> members = songRoomHomeEntity.getMembers();
            if (CollectionUtils.isEmpty(members)) {
                viewHolder.friendsView.setVisibility(View.GONE);
            } else {
                // The friends row keeps its current state until the avatar reply arrives.
                getRoomMembers(members, songRoomHomeEntity.getRoomId());
            }
            refreshCurrentMicView(viewHolder, songRoomHomeEntity.getMicQueueLen());

            // Same badge rule as the treasure events: one box hides the number, more show the
            // count, and none hides the badge.
            if (songRoomHomeEntity.getTreasureNum() > 0) {
                viewHolder.kdBoxLayoutTwo.setVisibility(View.VISIBLE);
                if (songRoomHomeEntity.getTreasureNum() == 1) {
                    viewHolder.kdBoxNumTwo.setVisibility(View.GONE);
                } else {
                    viewHolder.kdBoxNumTwo.setVisibility(View.VISIBLE);
                    viewHolder.kdBoxNumTwo.setText(mContext.getString(R.string.room_treasure_box_count, songRoomHomeEntity.getTreasureNum()));
                }
                RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum = RoomConfig.TreasureBoxImageEnum.look(songRoomHomeEntity.getTreasureType());
                if (treasureBoxImageEnum != null) {
                    mCurrentViewHolder.kdBoxImageTwo.setImageResource(treasureBoxImageEnum.listImageRes);
                }
            } else {
                viewHolder.kdBoxLayoutTwo.setVisibility(View.GONE);
            }

            viewHolder.animatorView.setVisibility(View.VISIBLE);
            viewHolder.chatView.setVisibility(View.VISIBLE);
            viewHolder.soundImg.setImageResource(mHomeData.isMute() ? R.drawable.homepage_roomcard_silence : R.drawable.homepage_roomcard_sound);
            viewHolder.soundImg.setVisibility(View.VISIBLE);
            viewHolder.soundImgClickArea.setVisibility(View.VISIBLE);
            // The hint fades in only when the home data asks for it. Otherwise any running fade is
            // ended and the hint hidden.
            if (mHomeData.isNeedShowMuteHint()) {
                viewHolder.fadeInMuteHint();
            } else {
                viewHolder.endAllAnimations();
                viewHolder.muteHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the password view for the code below and the load-failure view for any other code,
     * including 0 from a stream stop, and hides every live part of the card.
     */
    private void onStopCurrentRoom(RoomViewHolder viewHolder, int code) {
        if (viewHolder != null) {
            viewHolder.loadingImg.setVisibility(View.GONE);
            // 110026: the room requires a password
            if (code == 110026) {
                viewHolder.hasPasswordView.setVisibility(View.VISIBLE);
                viewHolder.loadFailView.setVisibility(View.GONE);
            } else {
                viewHolder.hasPasswordView.setVisibility(View.GONE);
                viewHolder.loadFailView.setVisibility(View.VISIBLE);
            }
            viewHolder.noMicView.setVisibility(View.GONE);
            viewHolder.hasMicView.setVisibility(View.GONE);
            viewHolder.animatorView.setVisibility(View.GONE);
            viewHolder.chatView.setVisibility(View.GONE);
            viewHolder.soundImg.setVisibility(View.GONE);
            viewHolder.soundImgClickArea.setVisibility(View.GONE);
            viewHolder.endAllAnimations();
            viewHolder.muteHint.setVisibility(View.GONE);
            viewHolder.kdBoxLayoutTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the queue's first two entries with micCount as the label, or the no-mic view when the
     * queue is null or empty. With a single entry, the second row becomes INVISIBLE rather than
     * GONE.
     */
    private synchronized void refreshCurrentMicView(RoomViewHolder viewHolder, int micCount) {
        if (viewHolder != null) {
            if (!CollectionUtils.isEmpty(micQueue)) {
                viewHolder.micNum.setText(mContext.getString(R.string.room_mic_length, micCount));
                MicQueueUserEntity first = micQueue.get(0);
                if (first != null) {
                    ImageLoader.getInstance().displayImage(first.getPortrait(), viewHolder.firstMicAvatar, mDisplayImageOptions);
                    // The rotation starts only when the first-singer avatar view changes, so
                    // repeated refreshes on the same card do not restart it.
                    if (mFirstMicAvatar != viewHolder.firstMicAvatar) {
                        mFirstMicAvatar = viewHolder.firstMicAvatar;
                        startAnimator();
                    }
                    // A compere shows the host label instead of a song name. Without accompany
                    // data, the name keeps its previous text.
                    if (first.isCompere()) {
                        viewHolder.firstMicName.setText(mContext.getString(R.string.host_compere));
                    } else {
                        AccompanyEntity accompany = first.getAccompany();
                        if (accompany != null) {
                            viewHolder.firstMicName.setText(accompany.convertAccompanyName());
                        }
                    }
                }
                if (micQueue.size() > 1) {
                    MicQueueUserEntity second = micQueue.get(1);
                    viewHolder.secondMicView.setVisibility(View.VISIBLE);
                    if (second.isCompere()) {
                        viewHolder.secondMicName.setText(mContext.getString(R.string.host_compere));
                    } else {
                        AccompanyEntity accompany = second.getAccompany();
                        if (accompany != null) {
                            viewHolder.secondMicName.setText(accompany.convertAccompanyName());
                        }
                    }
                } else {
                    viewHolder.secondMicView.setVisibility(View.INVISIBLE);
                }
                viewHolder.noMicView.setVisibility(View.GONE);
                viewHolder.hasMicView.setVisibility(View.VISIBLE);
            } else  {
                viewHolder.noMicView.setVisibility(View.VISIBLE);
                viewHolder.hasMicView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first bind creates the model and wires it in order: subscriber, initRoom, the message
     * subscriptions, then joinGroup, whose success starts the pull. A later bind for a different
     * room stops whichever pull is running and switches rooms, and onSwitchRoomSucceed rejoins the
     * group. Binding the same room again does nothing.
     */
    private void bindRoomModel(SongRoomHomeEntity songRoomHomeEntity) {
        if (roomModel == null) {
            RoomConfig.Utils.calculateMemberDisplayCount(mContext);
            roomModel = new RoomModel();
            roomModel.setSubscriber(mRoomBaseSubscriber);
            roomModel.initRoom(songRoomHomeEntity, 0);
            roomModel.subscribeCommonMessages();
            roomModel.subscribeChatMessages(false);
            roomModel.subscribeMicSequence();
            roomModel.subscribeMicSequenceCount();
            roomModel.subscribeVoiceSeatsMessages();
            roomModel.joinGroup();
        } else if (!TextUtils.equals(songRoomHomeEntity.getRoomId(), roomModel.provideRoomCurrentId())) {
            MicQueueUserEntity currentFirst = roomModel.provideMicSequenceCurrentFirst();
            if (currentFirst != null) {
                roomModel.requestStopPullStream(null);
            } else if (roomModel.provideVoiceSeat1User() != null || roomModel.provideVoiceSeat2User() != null) {
                roomModel.requestStopPullInteractStream();
            }
            roomModel.switchRoom(songRoomHomeEntity, 0);
        }
    }

    /**
     * Detaches the subscriber first so that no event reaches the adapter during teardown, then
     * drops every subscription and releases the room. isIntoSameRoom is true when roomId equals
     * the model's current room, which makes the second releaseRoom argument false.
     */
    private synchronized void unBindRoomModel(int roomId) {
        if (roomModel != null) {
            boolean isIntoSameRoom = TextUtils.equals(roomModel.provideRoomCurrentId(), String.valueOf(roomId));
            roomModel.setSubscriber(null);
            roomModel.unsubscribeCommonMessages();
            roomModel.unsubscribeChatMessages();
            roomModel.unsubscribeMicSequence();
            roomModel.unsubscribeMicSequenceCount();
            roomModel.unsubscribeVoiceSeatsMessages();
            roomModel.releaseRoom(false, !isIntoSameRoom);
            roomModel = null;
        }
    }

    /**
     * Full teardown for the host. It resets the card, unbinds the model with the room being
     * entered, and clears the active card, view and room id so that later events and replies are
     * ignored.
     */
    public final synchronized void releaseRoom(int intoRoomId) {
        restoreItemView(mCurrentViewHolder);
        unBindRoomModel(intoRoomId);
        stopAnimator();
        mCurrentViewHolder = null;
        mCurrentRoomId = null;
        mCurrentView = null;
    }

    /**
     * Spins the first-singer avatar from 0 to 359 degrees every 4 s, repeating forever at constant
     * speed after a 0.5 s start delay. Does nothing without a target or while a rotation already
     * runs.
     */
    private synchronized void startAnimator() {
        if (mFirstMicAvatar != null && mAnimation == null) {
            mFirstMicAvatar.clearAnimation();
            mAnimation = ObjectAnimator.ofFloat(mFirstMicAvatar, "rotation", 0.0f, 359f);
            mAnimation.setDuration(4000);
            mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimation.setInterpolator(interpolator);
            mAnimation.setStartDelay(500);
            mAnimation.start();
        }
    }

    /**
     * end jumps the animator to its final value. The target is then forgotten, so the next refresh
     * restarts the rotation on whichever avatar is current.
     */
    private synchronized void stopAnimator() {
        if (mAnimation != null) {
            mAnimation.end();
            mAnimation = null;
        }
        if (mFirstMicAvatar != null) {
            mFirstMicAvatar.clearAnimation();
            mFirstMicAvatar = null;
        }
    }


    /**
     * Holds one room card's views, a default layout and a live layout with mic, chat, gift,
     * friends and treasure parts, plus the mute-hint fade animators.
     */
    protected final class RoomViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup.MarginLayoutParams marginLayoutParams;
        View rootView, RlDefaultView, RlCurrentView;
        BaseTextView btRoomNameOne, btRoomCodeOne, btOnLineNumOne, btRoomNameTwo, btRoomCodeTwo, btOnLineNumTwo, btFriendsNum,
                micNum, secondMicName;
        ImageView userHeadImgOne, ivRankImage1View, ivRankImage2View, ivRankImage3View, userHeadImgTwo,
                loadingImg, firstMicAvatar, soundImg, kdBoxImageTwo;
        MarqueeTextView firstMicName;
        View friendsView, hasPasswordView, noMicView, hasMicView, soundImgClickArea, kdBoxLayoutTwo;
        AnimatorView animatorView;
        RoomChatView chatView;
        /**
         * Created lazily on first use and reused for every later fade.
         */
        private volatile Animator mMuteHintFadeInAnim, mMuteHintFadeOutAnim;
        ImageView muteHint;
        View loadFailView;
        View secondMicView;
        BaseTextView kdBoxNumTwo;

        public RoomViewHolder(View itemView) {
            super(itemView);
            // onBindViewHolder adjusts the margins through these params; they stay null when the
            // item's params are not margin params.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            }
            rootView = itemView.findViewById(R.id.rootView);
            RlDefaultView = itemView.findViewById(R.id.RlDefaultView);
            RlCurrentView = itemView.findViewById(R.id.RlCurrentView);
            btRoomNameOne = (BaseTextView) itemView.findViewById(R.id.btRoomNameOne);
            btRoomCodeOne = (BaseTextView) itemView.findViewById(R.id.btRoomCodeOne);
            btOnLineNumOne = (BaseTextView) itemView.findViewById(R.id.btOnLineNumOne);
            userHeadImgOne = (ImageView) itemView.findViewById(R.id.userHeadImgOne);
            loadingImg = (ImageView) itemView.findViewById(R.id.loadingImg);
            btRoomNameTwo = (BaseTextView) itemView.findViewById(R.id.btRoomNameTwo);
            btRoomCodeTwo = (BaseTextView) itemView.findViewById(R.id.btRoomCodeTwo);
            btOnLineNumTwo = (BaseTextView) itemView.findViewById(R.id.btOnLineNumTwo);
            userHeadImgTwo = (ImageView) itemView.findViewById(R.id.userHeadImgTwo);
            btFriendsNum = (BaseTextView) itemView.findViewById(R.id.btFriendsNum);
            ivRankImage1View = (ImageView) itemView.findViewById(R.id.ivRankImage1View);
            ivRankImage2View = (ImageView) itemView.findViewById(R.id.ivRankImage2View);
            ivRankImage3View = (ImageView) itemView.findViewById(R.id.ivRankImage3View);
            friendsView = itemView.findViewById(R.id.friendsView);
            hasPasswordView = itemView.findViewById(R.id.hasPasswordView);
            loadFailView = itemView.findViewById(R.id.loadFailView);
            noMicView = itemView.findViewById(R.id.noMicView);
            hasMicView = itemView.findViewById(R.id.hasMicView);
            secondMicView = itemView.findViewById(R.id.secondMicView);
            micNum = (BaseTextView) itemView.findViewById(R.id.micNum);
            firstMicAvatar = (ImageView) itemView.findViewById(R.id.firstMicAvatar);
            firstMicName = (MarqueeTextView) itemView.findViewById(R.id.firstMicName);
            secondMicName = (BaseTextView) itemView.findViewById(R.id.secondMicName);
            animatorView = (AnimatorView) itemView.findViewById(R.id.animatorView);
            chatView = (RoomChatView) itemView.findViewById(R.id.chatView);
            soundImg = (ImageView) itemView.findViewById(R.id.soundImg);
            soundImgClickArea = itemView.findViewById(R.id.soundImgClickArea);
            // Lets the sound click handler find this holder from the tapped view.
            soundImgClickArea.setTag(this);
            muteHint = (ImageView) itemView.findViewById(R.id.muteHint);
            kdBoxLayoutTwo = itemView.findViewById(R.id.kdBoxLayoutTwo);
            kdBoxNumTwo = (BaseTextView) itemView.findViewById(R.id.kdBoxNumTwo);
            kdBoxImageTwo = (ImageView) itemView.findViewById(R.id.kdBoxImageTwo);
        }

        /**
         * Info object last bound, compared by reference in onBindViewHolder; this is separate from
         * the View tag.
         */
        private RecommendationsInfo tag;

        public void setTag(RecommendationsInfo tag) {
            this.tag = tag;
        }

        public RecommendationsInfo getTag() {
            return tag;
        }

        /**
         * Ending a running fade-out fires its end listener, which sets the hint GONE, so the GONE
         * check then starts the fade-in. A hint that is already visible is left alone.
         */
        private void fadeInMuteHint() {
            if (mMuteHintFadeOutAnim != null && mMuteHintFadeOutAnim.isRunning()) {
                mMuteHintFadeOutAnim.end();
            }
            if (mMuteHintFadeInAnim == null) {
                mMuteHintFadeInAnim = ObjectAnimator.ofFloat(muteHint, "alpha", 0, 1);
                mMuteHintFadeInAnim.setDuration(500);
                mMuteHintFadeInAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        muteHint.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (muteHint.getVisibility() == View.GONE) {
                mMuteHintFadeInAnim.start();
            }
        }

        /**
         * Ending a running fade-in leaves the hint visible at full alpha, so the fade-out then
         * runs. A hint that is already GONE is left alone.
         */
        private void fadeOutMuteHint() {
            if (mMuteHintFadeInAnim != null && mMuteHintFadeInAnim.isRunning()) {
                mMuteHintFadeInAnim.end();
            }
            if (mMuteHintFadeOutAnim == null) {
                mMuteHintFadeOutAnim = ObjectAnimator.ofFloat(muteHint, "alpha", 1, 0);
                mMuteHintFadeOutAnim.setDuration(500);
                mMuteHintFadeOutAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        muteHint.setVisibility(View.GONE);
                    }
                });
            }
            if (muteHint.getVisibility() == View.VISIBLE) {
                mMuteHintFadeOutAnim.start();
            }
        }

        /**
         * end jumps each running fade to its final alpha and fires its listeners, so an ended
         * fade-out leaves the hint GONE.
         */
        private void endAllAnimations() {
            if (mMuteHintFadeInAnim != null && mMuteHintFadeInAnim.isRunning()) {
                mMuteHintFadeInAnim.end();
            }
            if (mMuteHintFadeOutAnim != null && mMuteHintFadeOutAnim.isRunning()) {
                mMuteHintFadeOutAnim.end();
            }
        }
    }

    /**
     * Header row with no bound content.
     */
    protected final class RoomHeadHolder extends RecyclerView.ViewHolder {
        public RoomHeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer row: the invitation view fires the shared click handler, and the label gets the bold
     * font.
     */
    protected final class RoomBottomHolder extends RecyclerView.ViewHolder {
        View invitationPartyView;
        BaseTextView btFindParty;

        public RoomBottomHolder(View itemView) {
            super(itemView);
            btFindParty = (BaseTextView) itemView.findViewById(R.id.btFindParty);
            invitationPartyView = itemView.findViewById(R.id.invitationPartyView);
        }
    }
}
