package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriberImp;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordDrawModuleSubscriberImp;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import org.json.JSONObject;

public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    private Subscription mGameSubscription;
    private Subscription mGuessDrawsubscription;
    private Subscription mGuessSongSubscription;
    private Subscription mSharkBiteSubscription;
    private Subscription mSingerDuelProcessSubscription;
    private VoiceChatRoomConsole mVoiceChatRoomConsole;

    /**
     * Both game subscribers forward stage changes to the handler so that the view is updated
     * through one message path, after the base class has handled the stage itself.
     */
    private final GuessSongRoomModuleSubscriberImp guessSongRoomModuleSubscriber = new GuessSongRoomModuleSubscriberImp() {
        @Override
        public void onGameStage(boolean started, String stage) {
            super.onGameStage(started, stage);
            mMessageSender.s(InnerHandler.MSG_GAME_STAGE_CHANGED, stage);
        }
    };

    private final GuessWordDrawModuleSubscriberImp guessDrawModuleSubscriber = new GuessWordDrawModuleSubscriberImp() {
        @Override
        public void onGameStage(boolean started, String stage) {
            super.onGameStage(started, stage);
            mMessageSender.s(InnerHandler.MSG_GAME_STAGE_CHANGED, stage);
        }
    };

    @Override
    public void sendChatImage(final String path) {
        // Work runs on a background task because decoding bounds and reading EXIF touch the file
        // system; the path is captured final for use inside the task.
        new Task(257, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskCode, Object[] params) {
                // Without a console the room is not set up, so nothing is sent.
                if (provideConsole() == null) {
                    return;
                }
                try {
                    //获取宽高和角度信息
                    int width = 0;
                    int height = 0;
                    int degree = 0;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    try {
                        // Bounds-only decode reads the header for outWidth and outHeight without
                        // allocating pixel memory, which matters for large camera photos.
                        options.inJustDecodeBounds = true;
                        // Preset to -1 so that a failed decode, which leaves these fields
                        // untouched, is caught by the positive-size check below instead of leaving
                        // stale values.
                        options.outWidth = -1;
                        options.outHeight = -1;
                        BitmapFactory.decodeFile(path, options);
                        ExifInterface exifInterface = new ExifInterface(path);
                        // Missing or unknown orientation tags fall through the switch and keep
                        // degree at 0, so the stored size is used unrotated.
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                    } catch (Exception ignore) {
                    }
                    // Only a decode that reported positive bounds is used; if the file is
                    // unreadable or EXIF parsing threw, width and height stay 0 and the message is
                    // still sent with 0 x 0.
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        // Degrees are 0, 90, 180 or 270, so degree / 90 % 2 is 1 only for 90 and
                        // 270, where the image is shown sideways. Example: a 4000x3000 file tagged
                        // ROTATE_90 is reported as width 3000, height 4000.
                        if (degree / 90 % 2 == 1) {
                            width = options.outHeight;
                            height = options.outWidth;
                        } else {
                            width = options.outWidth;
                            height = options.outHeight;
                        }
                    }
                    // The manager is looked up at run time rather than held, because the room may
                    // have been left while the task waited; in that case the image is dropped.
                    VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
                    if (manager != null) {
                        manager.sendImageChatMessage(path, width, height);
                    }
                } catch (Exception ignore) {
                }
            }
        }).postToBackground();
    }

    @Override
    public boolean provideIsShowCarInGuessDraw() {
        // Returns false when no room manager is active.
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        if (manager != null) {
            return manager.provideIsShowCarInGuessDrawPlaying();
        }
        return false;
    }

    @Override
    public boolean provideAutoRoom() {
        // Defaults to false while no console or room console exists yet.
        if (mVoiceChatRoomConsole != null) {
            VoiceChatRoomConsole.RoomConsole roomConsole = mVoiceChatRoomConsole.room();
            if (roomConsole != null) {
                return roomConsole.isAutoStartRoom();
            }
        }
        return false;
    }

    /**
     * 切换模式
     */
    @Override
    public void onPlayModeSwitched(VoiceChatRoomConfig.VoiceRoomPlayModeEnum preRoomPlayMode, VoiceChatRoomConfig.VoiceRoomPlayModeEnum sufRoomPlayMode) {
        VoiceChatRoomConsole console = provideConsole();
        if (console == null) {
            return;
        }
        // A null previous mode means nothing was subscribed yet, for example on first entry to the
        // room.
        if (preRoomPlayMode != null) {
            Subscription subscription = null;
            switch (preRoomPlayMode) {
                case Guess: {
                    subscription = mGameSubscription;
                    mGameSubscription = null;
                    break;
                }
                case GuessDraw: {
                    subscription = mGuessDrawsubscription;
                    mGuessDrawsubscription = null;
                    break;
                }
                case GuessSong: {
                    subscription = mGuessSongSubscription;
                    mGuessSongSubscription = null;
                    break;
                }
                case SharkBite: {
                    subscription = mSharkBiteSubscription;
                    mSharkBiteSubscription = null;
                    break;
                }
                case SingerDuel: {
                    subscription = mSingerDuelProcessSubscription;
                    mSingerDuelProcessSubscription = null;
                    break;
                }
                default:
                    break;
            }
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        // sufRoomPlayMode must not be null, because a switch on a null enum throws. Modes without
        // a game module fall into default and subscribe to nothing.
        switch (sufRoomPlayMode) {
            case Guess: {

                // Each mode stores its subscription in its own field, so the matching case above
                // can find it and release it when the mode is next switched.
                mGameSubscription = console.guessWordGame().subscribe(mGuessWordGameModuleSubscriber);
                break;
            }
            case GuessDraw: {
                mGuessDrawsubscription = console.guessDrawGame().subscribe(guessDrawModuleSubscriber);
                break;
            }
            case GuessSong: {
                mGuessSongSubscription = console.guessSongGame().subscribe(guessSongRoomModuleSubscriber);
                break;
            }
            case SharkBite: {
                mSharkBiteSubscription = console.sharkBiteGame().subscribeGameProcess(mSharkBiteGameProcessSubscriber);
                break;
            }
            case SingerDuel: {
                mSingerDuelProcessSubscription = console.singerDuelGame().subscribeGameProcess(mSingerDuelGameProcessSubscriber);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean providePlayAndSeatModeHasTeamVoice() {
        // Team voice applies only to SingerDuel played with the 2v2 seat mode; every other mode or
        // seat layout returns false.
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = provideRoomPlayMode();
        boolean hasTeam = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel;
        if (hasTeam) {
            VoiceChatRoomConsole console = provideConsole();
            // If the console is gone, the result stays true as long as the mode alone is
            // SingerDuel.
            if (console != null) {
                VoiceChatRoomConsole.RoomConsole roomConsole = console.room();
                // room() is assumed non-null here, unlike in provideAutoRoom, which checks for it.
                hasTeam = roomConsole.provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2;
            }
        }
        return hasTeam;
    }

    @Override
    public void requestChangeStyleInSingerDuelMode(Context context, final String roomId, final SingerDuelStyleEntity style) {
        // Fire-and-forget request with no loading indicator; the result is not checked. style must
        // not be null.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v3/api/singerduel/style")
                .param("roomId", roomId)
                .param("styleId", String.valueOf(style.getStyleId()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    @Override
    public void requestSharkBiteResourceDownloadSuccessReport(Context context) {
        final String roomId = provideRoomId();
        // The room id is read once before the request, so the status message names the room this
        // report was sent for even if the room changes before the reply arrives.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject data) {
                if (data != null) {
                    // Status is broadcast only when the response carries resourcePrepareStatus.
                    // Missing fields fall back to optLong's 0 and optJSONArray's null.
                    JSONObject status = data.optJSONObject("resourcePrepareStatus");
                    if (status != null) {
                        mVoiceChatRoomConsole.message().sendSharkBiteResourceDownloadStatusMessageInWaiting(roomId, status.optLong("updateTime"), status.optJSONArray("preparingUsers"));
                    }
                }
                return data;
            }
        }).httpMethodEnum(HttpMethodEnum.POST).
                interfaceName("/v3/api/sharkbite/resource/prepared").
                param("roomId", roomId).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    @Override
    public void requestFollowUser(Context context, BaseUserEntity targetUser, String source, String tipMessage, FriendsData.AttentionListener listener) {
        new FriendsData(context).addAttention(targetUser, source, tipMessage, listener);
    }

    @Override
    public void requestReportSingerDuelSnippet(Context context, final SingerDuelSingResultMessage message, final Runnable reportedAction) {
        // Nothing is reported without a context, a message, or all of room id, play id and snippet
        // id; in that case reportedAction is never run.
        if (context == null || message == null) {
            return;
        }
        String roomId = message.getRoomId();
        String playId = message.getPlayId();
        SingerDuelGameSelectSongPartEntity snippet = message.getSnippet();
        // The snippet id is turned into a string only when a snippet exists, so a missing snippet
        // is treated like a missing id.
        String snippetId = snippet == null ? null : String.valueOf(snippet.getSnippetId());
        if (roomId == null || playId == null || snippetId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object obj) {
                // The message is marked as reported only after the server accepts it, and only
                // then is the callback run; on failure the message stays unreported and can be
                // sent again.
                message.setHasReported(true);
                reportedAction.run();
            }
        }).interfaceName("/v3/api/singerduel/sing/feedback").httpMethodEnum(HttpMethodEnum.POST).isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("pipelineId", String.valueOf(message.getPipelineId()))
                .param("score", String.valueOf(message.getScore()))
                .param("snippetId", snippetId)
                .buildOwn().enqueue();
    }

    /**
     * Delivers room events on the main looper. The model is held through a weak reference so that
     * pending messages do not keep a finished model alive. Message codes are distinct ints, and
     * MSD_ and MSG_ names share one code space.
     */
    private static class InnerHandler extends Handler {
        private static final int MSD_SELF_BE_KICKED = 16;
        private static final int MSD_SELF_IDENTITY_CHANGED = 14;
        private static final int MSD_SELF_NOT_IN_MEMBER_LIST = 15;
        public static final int MSG_ACTIVITY_CLOSED = 79;
        public static final int MSG_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED = 78;
        private static final int MSG_AUDIO_STREAM_CONNECTED = 25;
        private static final int MSG_AUDIO_STREAM_DISCONNECT_TIMEOUT = 24;
        private static final int MSG_BE_FOLLOWED = 33;
        private static final int MSG_BG_MUSIC_PLAY_FINISH = 56;
        public static final int MSG_CANCEL_SEAT_APPLY = 99;
        private static final int MSG_CHARM_REWARD = 32;
        public static final int MSG_CHAT_ROOM_TIPS = 94;
        public static final int MSG_CHAT_ROOM_WORK_EGG = 101;
        public static final int MSG_CHAT_ROOM_WORK_LIKE = 95;
        private static final int MSG_CONNECT_IM_GROUP_FAILED = 5;
        private static final int MSG_CONNECT_IM_GROUP_SUCCEED = 4;
        public static final int MSG_EXCLUSIVE_LIST_CHANGED = 84;
        private static final int MSG_FIRST_SYNC_STATUS_FINISHED = 11;
        private static final int MSG_FORBIDDEN_MIC_STATE_CHANGED = 43;
        public static final int MSG_GAME_AUTO_OPERATED_MICROPHONE = 100;
        public static final int MSG_GAME_BOX_PANEL_CHANGE = 91;
        public static final int MSG_GAME_BOX_PANEL_CLOSE = 90;
        public static final int MSG_GAME_BOX_PANEL_OPEN = 89;
        private static final int MSG_GAME_FINISHED = 46;
        private static final int MSG_GAME_STAGE_CHANGED = 47;
        private static final int MSG_GAME_STARTED = 45;
        private static final int MSG_GROUP_CHAT = 28;
        public static final int MSG_GUESS_DRAW_STATE_CHANGE = 96;
        public static final int MSG_GUESS_SONG_STYLE_CHANGED = 62;
        private static final int MSG_GUESS_WORD_GAME_SUBJECT_CHANGED = 48;
        private static final int MSG_IM_GROUP_DISCONNECTED = 7;
        private static final int MSG_IM_GROUP_RECONNECTED = 8;
        private static final int MSG_IM_GROUP_RECONNECTING = 6;
        private static final int MSG_IM_GROUP_RECYCLED = 9;
        private static final int MSG_INIT_FAILED = 3;
        private static final int MSG_INIT_SUCCEED = 2;
        private static final int MSG_INNER_INIT = 1;
        public static final int MSG_IS_ROOM_PRIVATE = 92;
        public static final int MSG_IS_VIP_LEVEL_NOT = 93;
        private static final int MSG_MEMBER_COUNT_CHANGED = 21;
        private static final int MSG_MEMBER_LIST_CHANGED = 20;
        private static final int MSG_MICROPHONE_STATUS_CHANGED = 26;
        private static final int MSG_PLAY_HOST_EFFECT_CHANGE = 50;
        private static final int MSG_PLAY_MODE_MISMATCHED = 49;
        private static final int MSG_PRIVATE_CHAT_REMIND_COUNT = 29;
        public static final int MSG_RECEIVED_EMOTE_MESSAGE = 83;
        private static final int MSG_RECEIVED_GIFT_RANKING = 76;
        private static final int MSG_RECEIVED_GIFT_TRACK_CLEAR = 75;
        private static final int MSG_RECEIVED_GIFT_TRACK_INSERT = 73;
        private static final int MSG_RECEIVED_GIFT_TRACK_REPLACE = 74;
        public static final int MSG_RECEIVED_PRAISE_USER_EFFECT = 86;
        public static final int MSG_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED = 82;
        private static final int MSG_RECEIVED_SEAT_INVITE = 77;
        public static final int MSG_RECEIVED_SELF_ADMIN_STATE_CHANGED = 81;
        public static final int MSG_RECEIVED_SHOW_FOLLOW_GUIDE_PERFECT_MATCH = 88;
        public static final int MSG_RECEIVED_SHOW_FOLLOW_GUIDE_SCENE_GIFT = 87;
        private static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_IN_PREVIEW = 71;
        private static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE = 65;
        private static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE = 63;
        private static final int MSG_RECEIVED_TREASURE_BOX_CHANGED = 64;
        private static final int MSG_RECEIVED_TREASURE_BOX_FINISHED_IN_PREVIEW = 72;
        private static final int MSG_RECEIVED_TREASURE_BOX_MODE_CHANGED = 69;
        private static final int MSG_RECEIVED_TREASURE_BOX_NONE_MORE = 66;
        private static final int MSG_RECEIVED_TREASURE_BOX_STATE_MISMATCHED = 68;
        private static final int MSG_RECEIVED_TREASURE_BOX_TIME_UPDATED = 67;
        private static final int MSG_RECEIVED_TREASURE_CAPTCHA_CHANGED = 70;
        private static final int MSG_REMOVE_MIC_BY_OWNER = 44;
        private static final int MSG_ROOM_BACKGROUND_CHANGED = 51;
        private static final int MSG_ROOM_CREATE_PUZZLE_MESSAGE = 58;
        private static final int MSG_ROOM_DESTROYED = 40;
        private static final int MSG_ROOM_ENTER = 30;
        private static final int MSG_ROOM_GAME_PROCEDURE_TIMEOUT = 60;
        private static final int MSG_ROOM_GAME_SUBJECT_ANSWER_CORRECT = 61;
        private static final int MSG_ROOM_MIC_PERMISSION_CHANGED = 36;
        private static final int MSG_ROOM_NAME_CHANGED = 34;
        private static final int MSG_ROOM_OUT = 31;
        private static final int MSG_ROOM_PASSWORD_CHANGED = 35;
        private static final int MSG_ROOM_PLAY_MODE_CHANGED = 37;
        public static final int MSG_ROOM_PLAY_MODE_PRE_CHANGED = 98;
        private static final int MSG_ROOM_PUZZLE_ANSWER_PUZZLE = 55;
        private static final int MSG_ROOM_PUZZLE_CHANGED = 53;
        public static final int MSG_ROOM_PUZZLE_CLOSE = 85;
        private static final int MSG_ROOM_PUZZLE_END = 52;
        private static final int MSG_ROOM_PUZZLE_END_PUZZLE = 54;
        private static final int MSG_ROOM_SEAT_APPLY = 41;
        private static final int MSG_ROOM_SEAT_GUESS_SONG_APPLY = 42;
        public static final int MSG_ROOM_SEAT_MODE_CHANGED = 38;
        private static final int MSG_ROOM_TOOLS_VOTE_CHANGED = 57;
        private static final int MSG_ROOM_VOTE_CREATE_MESSAGE = 59;
        private static final int MSG_ROOM_WILL_DESTROY = 39;
        private static final int MSG_RTC_CONFIG_MISMATCHED = 23;
        private static final int MSG_SCREEN_RECORD_SWITCH_CHANGED = 12;
        private static final int MSG_SEAT_APPLY_COUNT_CHANGED = 22;
        private static final int MSG_SELF_OWNER_STATUS_CHANGED = 17;
        private static final int MSG_SELF_REAL_SPEAKING_STATUS_CHANGED = 19;
        private static final int MSG_SELF_SPEAKING_STATUS_CHANGED = 18;
        private static final int MSG_SHOULD_NOT_IN_ANY_ROOM = 10;
        public static final int MSG_SINGER_DUEL_PROCESS_CHANGE = 97;
        private static final int MSG_SPEAKER_STATUS_CHANGED = 27;
        private static final int MSG_SWITCH_ROOM_SUCCEED = 80;
        private static final int MSG_USER_AUDIO_BLACKLIST_STATUS_UPDATED = 13;
        private final WeakReference<VoiceChatRoomModel> mModelReference;

        /**
         * Always bound to the main looper, whichever thread creates the model, so message handling
         * can touch the UI.
         */
        private InnerHandler(VoiceChatRoomModel model) {
            super(Looper.getMainLooper());
            mModelReference = new WeakReference<>(model);
        }

    }
}
