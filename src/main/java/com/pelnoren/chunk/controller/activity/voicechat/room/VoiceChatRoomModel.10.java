package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.VoteEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Model side of the voice chat room contract. It holds one optional subscriber per concern and
 * delivers every notification to them through InnerHandler, so callbacks run on the handler's
 * looper thread.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel{

    private VoiceChatRoomContract.IModel.RoomActivitiesSubscriber mActivitiesSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber mAudioSubscriber;
    private VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber mGameBoxRoomModuleSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber mGameSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber mGiftSubscriber;
    private VoiceChatRoomContract.IModel.InitialSubscriber mInitialSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber mMembersSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber mRoomAndMessageSubscriber;
    private VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber mSingerDuelProcessSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber mTreasureBoxSubscriber;
    /**
     * Eight private chat remind counters. The remind-count message carries no payload, so the
     * handler reads all eight slots from this array at dispatch time, in index order 0 to 7.
     */
    private final long[] mPrivateChatRemindCounts = new long[8];

    /**
     * Message codes for InnerHandler. Each value only has to be distinct from the others. Reusing
     * a value would send a message to whichever case the switch lists for it, with the wrong
     * payload casts.
     */
    private static final int MESSAGE_WHAT_NOTIFY_OLD_INIT                                       = 0x01;
    private static final int MESSAGE_WHAT_NOTIFY_ON_INIT_SUCCEED                                = 0x02;
    private static final int MESSAGE_WHAT_NOTIFY_ON_INIT_FAILED                                 = 0x03;
    private static final int MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_SUCCEED                          = 0x04;
    private static final int MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_FAILED                           = 0x05;

    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTING                          = 0x06;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_DISCONNTECD                           = 0x07;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTED                           = 0x08;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GROUP_RECYCLED                             = 0x09;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SHOULD_NOT_IN_ANY_ROOM                      = 0x0A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_FIRST_SYNC_STATUS_FINISHED                  = 0x0B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SCREEN_RECORD_SWITCH_CHANGED                = 0x0C;

    private static final int MESSAGE_WHAT_NOTIFY_ON_USER_AUDIO_BLACKLIST_STATUS_UPDATED         = 0x0D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_IDENTITY_CHANGED                       = 0x0E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_NOT_IN_MEMBER_LIST                     = 0x0F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_BE_KICKED                              = 0x10;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_OWEBER_STATUS_CHANGED                  = 0x11;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_SPEEKING_STATUS_CHANGED                = 0x12;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SELF_REAL_SPEEKING_STATUS_CHANGED           = 0x13;
    private static final int MESSAGE_WHAT_NOTIFY_ON_MEMBER_LIST_CHANGED                         = 0x14;

    private static final int MESSAGE_WHAT_NOTIFY_ON_MEMBER_COUNT_CHANGED                        = 0x15;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SEAT_APPLY_COUNT_CHANGED                    = 0x16;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RTC_CONFIG_MISMATCHED                       = 0x17;
    private static final int MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_DISCONNECT_TIMEOUT             = 0x18;
    private static final int MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_CONNECTED                      = 0x19;
    private static final int MESSAGE_WHAT_NOTIFY_ON_MICROPHONE_STATUS_CHANGED                   = 0x1A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SPEAKER_STATUS_CHANGED                      = 0x1B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GROUP_CHAT_MESSAGE                 = 0x1C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRIVATE_CHAT_REMIND_COUNT_CHANGED = 0x1D;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ENTER                         = 0x1E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_OUT                           = 0x1F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHARM_REWARDS                      = 0x20;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_TOOL_MESSAGE                  = 0x21;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_NAME_PASSWORD_CHANGED         = 0x22;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PASSWORD_CHANGED              = 0x23;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MIC_PERMISSION_CHANGED        = 0x24;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_CHANGED             = 0x25;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_SEAT_MODE_CHANGED             = 0x26;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_WILL_DESTROY                  = 0x27;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_DESTROYED                     = 0x28;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOICE_CHAT_SEAT_APPLY_INFO     = 0x29;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GAME_BOX_SEAT_APPLY_INFO      = 0x2A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_FORBIDDEN_MIC_STATE_CHANGED        = 0x2B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_DOWN_MIC_BY_OWNER                  = 0x2C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_STARTED                                = 0x2D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_FINISHED                               = 0x2E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_STAGE_CHANGED                          = 0x2F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GUESS_WORD_GAME_SUBJECT_CHANGED             = 0x30;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_GAME_MESSAGE_BUT_PLAY_MODE_CHANGED = 0x31;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_HOST_EFFECT_STATUS_CHANGED         = 0x32;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_BACKGROUND_CHANGED            = 0x33;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END                   = 0x34;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CHANGED               = 0x35;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END_SPRING_FRAME      = 0x36;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VOICE_CHAT_ROOM_ANSWER_PUZZLES_MESSAGE = 0x37;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_BG_MUSIC_PLAY_FINISHED             = 0x38;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_TOOLS_VOTE_CHANGED            = 0x39;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CREATE_PUZZLE                 = 0x3A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOTE_CREATE                   = 0x3B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_PROCEDURE_TIMEOUT                      = 0x3C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_SUBJECT_ANSWER_CORRECT = 0x3D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_STYLE_CHANGED           = 0x3E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE  = 0x3F;
    /**
     * This constant and the ones after it are not in numeric order. 0x40 is declared further down
     * for the current treasure box change. Check the whole list for collisions before adding a
     * code.
     */
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE = 0x41;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_NONE_MORE_TREASURE_BOX             = 0x42;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_TIME_COUNT_DOWN_UPDATED = 0x43;
    /**
     * Uses 0x40, which fills the gap between 0x3F and 0x41 above.
     */
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CURR_TREASURE_BOX_CHANGED          = 0x40;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_STATE_MISMATCHED      = 0x44;

    private static final int MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_RECEIVE_MODE_CHANGED      = 0x45;
    private static final int MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_CAPTCHA_CHANGED            = 0x46;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_IN_PREVIEW   = 0x47;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_FINISHED_IN_PREVIEW   = 0x48;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_INSERT           = 0x49;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_REPLACE          = 0x4A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_CLEAR            = 0x4B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GIFT_RANKING_CHANGED               = 0x4C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MEMBER_INVITE                 = 0x4D;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED = 0x4E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_CLOSED              = 0x4F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SWITCH_ROOM_SUCCEED                         = 0x50;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SELF_ADMIN_STATE_CHANGED           = 0x51;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED = 0x52;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_EMOTE_MESSAGE                      = 0x53;
    private static final int MESSAGE_WHAT_NOTIFY_ON_EXCLUSIVE_LIST_CHANGED                      = 0x54;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CLOSE                 = 0x55;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRAISE_USER_EFFECT_MESSAGE         = 0x56;
    private static final int MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_SCENE_GIFT  = 0x57;

    private static final int MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_PEFECT_MATCH = 0x58;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_OPEN                         = 0x59;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CLOSE                        = 0x5A;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CHANGE                       = 0x5B;
    private static final int MESSAGE_WHAT_NOTIFY_ON_ROOM_PRIVATE_STATUS_CHANGED                 = 0x5C;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VIP_LEVEL_NOT                      = 0x5D;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_TIPS_MESSAGE             = 0x5E;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_LIKE_MESSAGE        = 0x5F;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_DRAW_STATE_CHANGE_MESSAGE    = 0x60;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SINGER_DUEL_PROCESS_CHANGE_MESSAGE = 0x61;

    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_PRECHANGED          = 0x62;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CANCEL_SEAT_APPLY_INFO        = 0x63;
    private static final int MESSAGE_WHAT_NOTIFY_ON_GAME_AUTO_OPERATED_MICROPHONE               = 0x64;
    private static final int MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_EGG_MESSAGE         = 0x65;

    // Routes each message code to the matching subscriber callback.
    private static class InnerHandler extends Handler {

        /**
         * Held weakly so that messages still queued do not keep a discarded model reachable.
         */
        private final WeakReference<VoiceChatRoomModel> mModelReference;

        @Override
        public void handleMessage(Message msg) {
            // The model may already be collected when a queued message arrives. In that case the
            // message is dropped without any callback.
            VoiceChatRoomModel model = mModelReference.get();
            if (model == null){
                return;
            }

            // Each case reads its payload from the fields the sender filled. Booleans travel as
            // arg1 or arg2 equal to 1, and any other value means false. Multi-value payloads
            // travel as an Object[] of a fixed length.
            switch (msg.what){
                case MESSAGE_WHAT_NOTIFY_OLD_INIT: {
                    // Seven-slot payload, in the order of innerInit's parameters: Long,
                    // VoiceChatRoomManager, Looper, Integer, Integer, Boolean, Integer. The casts
                    // unbox the values, so a null in an Integer, Long or Boolean slot throws here.
                    Object[] params = (Object[]) msg.obj;
                    model.innerInit((Long)params[0],
                            (VoiceChatRoomManager)params[1],
                            (Looper)params[2],
                            (Integer)params[3],
                            (Integer)params[4],
                            (Boolean)params[5],
                            (Integer)params[6]);
                    // The array is handed to recycle only after innerInit has read every slot.
                    model.recycle(params);
                    break;
                }
                case MESSAGE_WHAT_NOTIFY_ON_INIT_SUCCEED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onInitialSucceed();
                    }
                    // Runs after the subscriber has been told, and runs even when no initial
                    // subscriber is set.
                    model.processAfterCallbackInitialSucceed();
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_INIT_FAILED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onInitialFailed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_SUCCEED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onJoinGroupSucceed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_JOIN_GROUP_FAILED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onJoinGroupFailed();
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTING:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupReconnecting();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GROUP_DISCONNTECD:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupDisconnected();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GROUP_RECONNECTED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupReconnected();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GROUP_RECYCLED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onGroupRecycled();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SHOULD_NOT_IN_ANY_ROOM:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onShouldNotInAnyRoom();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_FIRST_SYNC_STATUS_FINISHED:
                    if ( model.mInitialSubscriber != null ){
                        model.mInitialSubscriber.onFirstSyncStatusFinished();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SCREEN_RECORD_SWITCH_CHANGED:
                    if ( model.mInitialSubscriber != null ){
                        // arg1 == 1 means switched on. Any other value is reported as off.
                        model.mInitialSubscriber.onScreenRecordSwitchChanged(msg.arg1 == 1);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_USER_AUDIO_BLACKLIST_STATUS_UPDATED:
                    if ( model.mMembersSubscriber != null ){
                        // arg1 carries the user value unchanged. arg2 == 1 becomes the blacklist
                        // flag.
                        model.mMembersSubscriber.onUserAudioBlacklistStatusUpdated(msg.arg1, msg.arg2 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_IDENTITY_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        // arg1 and arg2 are passed as ints, and obj must be a Boolean. Unboxing a
                        // null obj throws before the callback.
                        model.mMembersSubscriber.onSelfIdentityChanged(msg.arg1,
                                (Boolean) msg.obj,
                                msg.arg2);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_NOT_IN_MEMBER_LIST:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfNotInMemberList();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_BE_KICKED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfBeKicked(msg.arg1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_OWEBER_STATUS_CHANGED:
                    // Three Integer flags, each mapped to true only when it equals 1. Any other
                    // length is ignored silently.
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        // This case does not pass the array to recycle, unlike the member-list
                        // case below.
                        if ( objArr.length == 3 ){
                            if ( model.mMembersSubscriber != null ){
                                model.mMembersSubscriber.onSelfOwnerStatusChanged(
                                        ( (Integer) objArr[0] == 1),
                                ( (Integer) objArr[1] == 1),
                                        ( (Integer) objArr[2] == 1));
                            }
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_SPEEKING_STATUS_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfSpeakingStatusChanged( msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SELF_REAL_SPEEKING_STATUS_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSelfRealSpeakingStatusChanged( msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_MEMBER_LIST_CHANGED:
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        // Slot order differs from argument order. Slot 0 is the entity array, slot
                        // 1 is the List, slot 2 is an Integer flag and slot 3 is an int[]. The
                        // first two callback arguments come from arg1 and arg2.
                        if ( objArr.length == 4 ){
                            if ( model.mMembersSubscriber != null ){
                                model.mMembersSubscriber.onMemberListChanged( msg.arg1 == 1,
                                        msg.arg2 == 1,
                                        ( (Integer) objArr[2] == 1),
                                        (VoiceChatRoomMemberEntity[])objArr[0],
                                        (List)objArr[1],
                                        (int[]) objArr[3] );
                            }
                        }
                        // Recycled whether or not the length matched or a subscriber was present.
                        // The callback therefore must not keep objArr itself, only the values it
                        // read out of it.
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_MEMBER_COUNT_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onMemberCountChanged(msg.arg1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SEAT_APPLY_COUNT_CHANGED:
                    if ( model.mMembersSubscriber != null ){
                        model.mMembersSubscriber.onSeatApplyCountChanged(msg.arg1);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RTC_CONFIG_MISMATCHED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onRtcConfigMismatched();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_DISCONNECT_TIMEOUT:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onAudioStreamDisconnectTimeout();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_AUDIO_STREAM_CONNECTED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onAudioStreamConnected();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_MICROPHONE_STATUS_CHANGED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onMicrophoneStatusChanged(
                                msg.arg1 == 1,
                                msg.arg2 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SPEAKER_STATUS_CHANGED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onSpeakerStatusChanged( msg.arg1 == 1 );
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_AUTO_OPERATED_MICROPHONE:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onGameAutoOperatedMicrophone((VoiceChatRoomConfig.VoiceRoomPlayModeEnum) msg.obj,
                                msg.arg1 == 1,msg.arg2);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_HOST_EFFECT_STATUS_CHANGED:
                    if ( model.mAudioSubscriber != null ){
                        model.mAudioSubscriber.onReceivedHostEffectStatusChanged(
                                msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GROUP_CHAT_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedGroupChatMessage((AbsRoomChatMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRIVATE_CHAT_REMIND_COUNT_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        // Passes a snapshot of the counters as they are when the message is
                        // handled, not when it was posted. Two quick updates can collapse into two
                        // callbacks that show the same final values.
                        model.mRoomAndMessageSubscriber.onReceivedPrivateChatRemindCountChanged(
                                model.mPrivateChatRemindCounts[0],
                                model.mPrivateChatRemindCounts[1],
                                model.mPrivateChatRemindCounts[2],
                                model.mPrivateChatRemindCounts[3],
                                model.mPrivateChatRemindCounts[4],
                                model.mPrivateChatRemindCounts[5],
                                model.mPrivateChatRemindCounts[6],
                                model.mPrivateChatRemindCounts[7]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ENTER:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomEnter((RoomEnterMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_OUT:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomOut((Integer) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHARM_REWARDS:
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        // Five slots: user, List, Integer, Long and a multi-language string. The
                        // Integer and Long slots are unboxed when the callback is invoked, so they
                        // must not be null.
                        if ( objArr.length == 5 ){
                            if ( model.mRoomAndMessageSubscriber != null ){
                                model.mRoomAndMessageSubscriber.onReceivedCharmRewards(
                                        (BaseUserEntity) objArr[0],
                                        (List) objArr[1],
                                        (Integer) objArr[2],
                                        (Long)objArr[3],
                                        (MultiLanguageString) objArr[4]);
                            }
                        }
                        model.recycle(objArr);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_TOOL_MESSAGE:
                    if ( msg.obj instanceof Object[] ){
                        Object[] objArr = (Object[]) msg.obj;
                        // Two slots, a user and a String. Handled as a followed notice even though
                        // the code name mentions a tool message.
                        if ( objArr.length == 2 ){
                            if ( model.mRoomAndMessageSubscriber != null ){
                                model.mRoomAndMessageSubscriber.onReceivedBeFollowed((BaseUserEntity) objArr[0],
                                        (String) objArr[1]);
                            }
                        }
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_NAME_PASSWORD_CHANGED:
                    // Only a String payload reaches the callback. A null or other type is dropped.
                    if ( msg.obj instanceof String ){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomNameChanged((String) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PASSWORD_CHANGED:
                    // This declaration of objArr is visible to every later case, because a switch
                    // body is a single scope. Later cases assign to it rather than declaring it
                    // again. Moving or renaming it here breaks those cases.
                    Object[] objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 2){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomPasswordChanged((Boolean)objArr[0],
                                    (String) objArr[1]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MIC_PERMISSION_CHANGED:
                    if ( msg.obj instanceof VoiceChatRoomConfig.VoiceRoomMicPermissionEnum ){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomMicPermissionChanged((VoiceChatRoomConfig.VoiceRoomMicPermissionEnum) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_CHANGED:
                    // Both the subscriber check and the type check come before the array is
                    // touched. With no subscriber, the array is neither read nor recycled.
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[]){
                        Object[] params = (Object[]) msg.obj;
                        if ( params.length == 4 ){
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) params[0];
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode roomSeatMode = (VoiceChatRoomConfig.VoiceChatRoomSeatMode) params[1];
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum prePlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) params[2];
                            VoiceChatRoomGameResourceConfigEntity resourceConfig = (VoiceChatRoomGameResourceConfigEntity) params[3];
                            // prePlayMode and resourceConfig may be null and are forwarded as they
                            // are. The callback is skipped when the new play mode or the seat mode
                            // is missing.
                            if ( newPlayMode != null && roomSeatMode != null ){
                                model.mRoomAndMessageSubscriber.onReceivedRoomPlayModeChanged(prePlayMode, newPlayMode , roomSeatMode, resourceConfig);
                            }
                        }
                        // Recycled after the callback whether or not the length check passed.
                        model.recycle(params);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_SEAT_MODE_CHANGED:
                    // Three slots: play mode, seat mode and a resource config, the last of which
                    // may be null.
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[]){
                        Object[] params = (Object[]) msg.obj;
                        if ( params.length == 3 ){
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) params[0];
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode newRoomSeatMode = (VoiceChatRoomConfig.VoiceChatRoomSeatMode) params[1];
                            VoiceChatRoomGameResourceConfigEntity shortageNotice = (VoiceChatRoomGameResourceConfigEntity) params[2];
                            // Skipped unless both modes are present. The resource config is passed
                            // through even when it is null.
                            if ( newPlayMode != null && newRoomSeatMode != null ){
                                model.mRoomAndMessageSubscriber.onReceivedRoomSeatModeChanged(newPlayMode,newRoomSeatMode,shortageNotice);
                            }
                        }
                        model.recycle(params);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_WILL_DESTROY:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        // arg1 == 1 is the flag, and obj must be a Long. A null obj fails on
                        // unboxing.
                        model.mRoomAndMessageSubscriber.onReceivedRoomWillDestroy( (msg.arg1 == 1 ), (Long) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_DESTROYED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomDestroyed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOICE_CHAT_SEAT_APPLY_INFO:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomSeatApplyInfo((MicApplyUserEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GAME_BOX_SEAT_APPLY_INFO:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomSeatGuessSongApplyInfo((MicApplyUserEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CANCEL_SEAT_APPLY_INFO:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        Object obj = msg.obj;
                        if ( obj instanceof Object[] ){
                            Object[] params = (Object[]) obj;
                            if ( params.length == 2 ){
                                model.mRoomAndMessageSubscriber.onReceivedRoomCancelSeatApply((Integer) params[0],(Integer) params[1]);
                            }
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_FORBIDDEN_MIC_STATE_CHANGED:
                    // Reuses objArr from the room-password case. A null payload or a length other
                    // than 2 is ignored.
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 2){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedForbiddenMicStateChanged((Boolean)objArr[0],
                                    (VoiceChatRoomMemberEntity) objArr[1]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_DOWN_MIC_BY_OWNER:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRemoveMicByOwner(msg.arg1,msg.arg2);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_GAME_STARTED:
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) msg.obj;
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGameStarted(newPlayMode );
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_FINISHED:
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum prePlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) msg.obj;
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGameFinished( prePlayMode);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_STAGE_CHANGED:
                    // The raw String is normalised by parseGameStage before it is delivered.
                    // Parsing happens even when there is no game subscriber.
                    String currentStage = VoiceChatRoomConfig.parseGameStage((String) (msg.obj));
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGameStageChanged(currentStage);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SOME_GAME_MESSAGE_BUT_PLAY_MODE_CHANGED:
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onReceivedSomeGameMessageButPlayModeIsChat();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GUESS_WORD_GAME_SUBJECT_CHANGED:
                    if ( model.mGameSubscriber != null ){
                        model.mGameSubscriber.onGuessWordGameSubjectChanged((GuessWordGameSubjectChangeParam) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_BACKGROUND_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        // Expects a two-slot array, an Integer and a String. No length check is
                        // made here.
                        objArr = (Object[]) msg.obj;
                        model.mRoomAndMessageSubscriber.onReceivedRoomBackgroundChanged((Integer) objArr[0],
                                (String) objArr[1]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomPuzzleEnd();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CLOSE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedPuzzleClose();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomPuzzleChanged((PuzzleRootEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PUZZLES_END_SPRING_FRAME:
                    // Four slots: an Integer, the puzzle end message and two Booleans. The
                    // Booleans are unboxed when the callback runs.
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 4 ){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedRoomPuzzleEndSpringFrame((Integer)objArr[0],
                                    (VoiceChatRoomPuzzleEndMessage) objArr[1],
                                    (Boolean) objArr[2],
                                    (Boolean) objArr[3]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_PRAISE_USER_EFFECT_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[] ){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 1 ){
                            model.mRoomAndMessageSubscriber.onReceivedPraiseUserEffect((GuessSongPraiseTitleMessage) objArr[0]);
                        }
                        // Recycled only when a subscriber exists, because the whole block is
                        // guarded by the subscriber check.
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VOICE_CHAT_ROOM_ANSWER_PUZZLES_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedVoiceChatRoomAnswerPuzzle((VoiceChatRoomPuzzleAnswerMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_BG_MUSIC_PLAY_FINISHED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedBGMusicPlayFinished(msg.arg1 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_TOOLS_VOTE_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomToolsVoteChanged((ToolsVotesAbstractMessage) msg.obj);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_CREATE_PUZZLE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedVoiceChatRoomCreatePuzzleMessage((VoiceChatRoomPuzzleCreateMessage) msg.obj);
                    }
                    break;

                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_VOTE_CREATE:
                    if (model.mRoomAndMessageSubscriber != null){
                        model.mRoomAndMessageSubscriber.onRoomVoteCreate((VoteEntity) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_PROCEDURE_TIMEOUT:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onGameProcedureTimeout();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_SUBJECT_ANSWER_CORRECT:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 1 ){
                        model.mRoomAndMessageSubscriber.onReceivedGuessSongSubjectAnswerCorrect((VoiceChatRoomMemberEntity) objArr[0]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_SONG_STYLE_CHANGED:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 2 ){
                        model.mRoomAndMessageSubscriber.onReceivedGuessSongStyleChanged((GuessSongStyleEntity) objArr[0],
                                (GuessSongStyleEntity) objArr[1]);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE:
                    objArr = (Object[]) msg.obj;
                    // Seven slots: image enum, Long, Integer, user, String, multi-language string,
                    // Integer. The order must match the sender exactly, since a slot mismatch
                    // shows up as a ClassCastException here.
                    if ( objArr != null && objArr.length == 7 ){
                        if ( model.mTreasureBoxSubscriber != null ){
                            model.mTreasureBoxSubscriber.onReceivedTreasureBoxAppearedWithChange((RoomConfig.TreasureBoxImageEnum) objArr[0],
                                    (Long) objArr[1],
                                    (Integer) objArr[2],
                                    (BaseUserEntity) objArr[3],
                                    (String) objArr[4],
                                    (MultiLanguageString) objArr[5],
                                    (Integer) objArr[6]
                                    );
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CURR_TREASURE_BOX_CHANGED:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 3 ){
                        if ( model.mTreasureBoxSubscriber != null ){
                            model.mTreasureBoxSubscriber.onReceivedCurrTreasureBoxChanged((RoomConfig.TreasureBoxImageEnum) objArr[0],
                                    (Long) objArr[1],
                                    (Integer) objArr[2]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 5 ){
                        if ( model.mTreasureBoxSubscriber != null ){
                            model.mTreasureBoxSubscriber.onReceivedTreasureBoxAppearedWithoutChange(
                                    (Integer) objArr[0],
                                    (BaseUserEntity) objArr[1],
                                    (String) objArr[2],
                                    (MultiLanguageString) objArr[3],
                                    (Integer) objArr[4]
                                    );
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_NONE_MORE_TREASURE_BOX:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedNoneMoreTreasureBox();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_TIME_COUNT_DOWN_UPDATED:
                     if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxTimeCountDownUpdated((Long) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_STATE_MISMATCHED:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxStateMismatched();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_RECEIVE_MODE_CHANGED:
                     objArr = (Object[]) msg.obj;
                     if ( objArr != null && objArr.length == 2 ){
                         model.mTreasureBoxSubscriber.onRoomTreasureBoxReceiveModeChanged((VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode)objArr[0],
                                 (Boolean) objArr[1]);
                     }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_ROOM_TREASURE_BOX_CAPTCHA_CHANGED:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceiveRoomTreasureCaptchaChanged((Boolean) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_APPEARED_IN_PREVIEW:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxAppearedInPreview((RoomTreasureBoxAppearMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_TREASURE_BOX_FINISHED_IN_PREVIEW:
                    if ( model.mTreasureBoxSubscriber != null ){
                        model.mTreasureBoxSubscriber.onReceivedTreasureBoxFinishedInPreview((RoomTreasureBoxFinishMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_INSERT:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 3 ){
                        if ( model.mGiftSubscriber != null ){
                            // Three slots: the gift entity, an Integer and a Runnable. The
                            // Runnable is handed to the subscriber and is not run by the handler.
                            model.mGiftSubscriber.onReceivedRoomGiftMessageInsert((VoiceChatSendGiftEntity) objArr[0],
                                    (Integer) objArr[1],
                                    (Runnable) objArr[2]);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_REPLACE:
                    objArr = (Object[]) msg.obj;
                    if ( objArr != null && objArr.length == 3 ){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onReceivedRoomGiftMessageReplace(
                                    (VoiceChatSendGiftEntity) objArr[0],
                                    (Integer) objArr[1],
                                    (Runnable) objArr[2]
                            );
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_GIFT_MESSAGE_CLEAR:
                    if ( model.mGiftSubscriber != null ){
                        model.mGiftSubscriber.onReceivedRoomGiftClear();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GIFT_RANKING_CHANGED:
                    // Only an ArrayList payload reaches the callback. A plain List of another type
                    // is ignored.
                    if ( msg.obj instanceof ArrayList ){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onReceivedGiftRankingChanged((ArrayList) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_MEMBER_INVITE:
                    if ( msg.obj instanceof VoiceChatRoomInviteSeatMessage){
                        model.mMembersSubscriber.onVoiceChatSeatInvite((VoiceChatRoomInviteSeatMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED:
                    if ( model.mActivitiesSubscriber != null ){
                        model.mActivitiesSubscriber.onReceivedRoomActivityColdTimeCountDownUpdated((Long) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_ACTIVITY_CLOSED:
                    if ( model.mActivitiesSubscriber != null ){
                        model.mActivitiesSubscriber.onReceivedRoomActivityClosed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SWITCH_ROOM_SUCCEED:
                    if ( model.mRequestSubscriber != null ){
                        model.mRequestSubscriber.onSwitchRoomSucceed();
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SELF_ADMIN_STATE_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedSelfAdminStateChanged((Boolean)msg.obj,msg.arg1 == 1,msg.arg2 == 1);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceivedRoomExclusiveSeatSwitchChanged((Boolean) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_EMOTE_MESSAGE:
                    if ( model.mRoomAndMessageSubscriber != null ){
                        model.mRoomAndMessageSubscriber.onReceiveEmoteMessage((VoiceRoomChatEmoteMessage) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_EXCLUSIVE_LIST_CHANGED:
                    if ( msg.obj instanceof Object[] ){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 2){
                            if ( model.mMembersSubscriber != null ){
                                model.mMembersSubscriber.onExclusiveListChanged((VoiceChatRoomMemberEntity[])objArr[0],
                                        (int[]) objArr[1]);
                            }
                        }
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_SCENE_GIFT:
                    if ( msg.obj instanceof BaseUserEntity){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onShowGuessSongFollowGuideOfSceneGift((BaseUserEntity) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_SHOW_GUESS_SONG_FOLLOW_GUIDE_OF_PEFECT_MATCH:
                    if ( msg.obj instanceof Integer){
                        if ( model.mGiftSubscriber != null ){
                            model.mGiftSubscriber.onShowGuessSongFollowGuideOfPerfectMatch((Integer) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_OPEN:
                    // Two slots, a multi-language string and an Integer. The array is recycled
                    // after the length check, whatever its result.
                    if ( msg.obj instanceof Object[]){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 2){
                            model.mGameBoxRoomModuleSubscriber.onGameBoxPanelOpen((MultiLanguageString)objArr[0],
                                    (Integer)objArr[1]);
                        }
                        model.recycle(objArr);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CLOSE:
                    if ( model.mGameBoxRoomModuleSubscriber != null ){
                        model.mGameBoxRoomModuleSubscriber.onGameBoxPanelClose((MultiLanguageString) msg.obj);
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_GAME_BOX_PANEL_CHANGE:
                    if ( model.mGameBoxRoomModuleSubscriber != null ){
                        // Three slots: the panel entity, a String[] and a multi-language string.
                        // Recycling happens only when a subscriber exists.
                        if ( msg.obj instanceof Object[]){
                            objArr = (Object[]) msg.obj;
                            if ( objArr.length == 3){
                                model.mGameBoxRoomModuleSubscriber.onGameBoxPanelChange((VoiceChatRoomGameBoxPanelEntity)objArr[0],
                                        (String[])objArr[1],
                                        (MultiLanguageString) objArr[2]);
                            }
                            model.recycle(objArr);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_ROOM_PRIVATE_STATUS_CHANGED:
                    if ( msg.obj instanceof Boolean){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onRoomPrivateStateChanged((Boolean) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_VIP_LEVEL_NOT:
                    if ( msg.obj instanceof String){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedVipLevelNot((String) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_TIPS_MESSAGE:
                    if ( msg.obj instanceof ChatRoomTipsMessage){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedChatRoomTips((ChatRoomTipsMessage) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_LIKE_MESSAGE:
                    if ( msg.obj instanceof GuessDrawWorkLikeMessage){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedChatRoomWorkLike((GuessDrawWorkLikeMessage) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_GUESS_DRAW_STATE_CHANGE_MESSAGE:
                    if ( msg.obj instanceof String){
                        if ( model.mRoomAndMessageSubscriber != null ){
                            model.mRoomAndMessageSubscriber.onReceivedGuessDrawStateChange((String)msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_CHAT_ROOM_WORK_EGG_MESSAGE:
                    if ( msg.obj instanceof GuessDrawWorkEggMessage){
                        if ( model.mRequestSubscriber != null ){
                            model.mRequestSubscriber.onReceivedChatRoomWorkEgg((GuessDrawWorkEggMessage) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_SINGER_DUEL_PROCESS_CHANGE_MESSAGE:
                    if ( msg.obj instanceof Integer){
                        if ( model.mSingerDuelProcessSubscriber != null ){
                            model.mSingerDuelProcessSubscriber.onReceivedSingerDuelProcess((Integer) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_WHAT_NOTIFY_ON_RECEIVED_ROOM_PLAY_MODE_PRECHANGED:
                    if ( model.mRoomAndMessageSubscriber != null && msg.obj instanceof Object[]){
                        objArr = (Object[]) msg.obj;
                        if ( objArr.length == 4 ){
                            // Reuses the newPlayMode local declared in the game-started case,
                            // which shares this switch scope.
                            newPlayMode = (VoiceChatRoomConfig.VoiceRoomPlayModeEnum) objArr[0];
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode = (VoiceChatRoomConfig.VoiceChatRoomSeatMode) objArr[1];
                            // Unboxed into a primitive, so a null in slot 2 throws.
                            boolean immediately = (Boolean) objArr[2];
                            VoiceChatRoomGameResourceConfigEntity gameResourceConfigEntity = (VoiceChatRoomGameResourceConfigEntity) objArr[3];
                            // Unlike the play-mode-changed case, only the play mode must be
                            // non-null here. The seat mode and resource config may be null.
                            if ( newPlayMode != null ){
                                model.mRoomAndMessageSubscriber.onRoomPlayModePrechanged(immediately, newPlayMode, newSeatMode, gameResourceConfigEntity);
                            }
                        }
                        // Recycled after the callback, or after a length mismatch, once the
                        // subscriber and type checks have passed.
                        model.recycle(objArr);
                    }
                    break;
            }
        }

    }
}
