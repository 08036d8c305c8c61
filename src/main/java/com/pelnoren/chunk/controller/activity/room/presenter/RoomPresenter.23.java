package com.pelnoren.chunk.controller.activity.room.presenter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAccompanyEntity;
import com.pelnoren.chunk.model.room.duet.DuetPromptEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {
    private List<SketchyPresentRankUserEntity> mSavedGiftRanking;
    private long mPreUpdateGiftRankingTime;
    private long mPreUpdateGiftRankingTimeForRequest;
    private int mPreGiftRankingCount;
    private int mCurrentIndex;
    private int preNormalModeDuration;
    private int preProgress;
    private final DuetHalfModeAnchorPopupHintTask mDuetHalfModeAnchorPopupHintTask;
    private final DuetHalfModeDeputyPopupHintTask mDuetHalfModeDeputyPopupHintTask;


    private void openAtItTextInput(int userId, String nickname) {
        if (mCurrentIndex == 0) {
            mView.onReceivedGoMainPageInstructions();
        }
        mView.onReceivedDismissVoiceControlDialogInstructions();
        // Index 2 is the only page where the input screen is told not to close by itself after
        // sending.
        boolean mAtAutoClose = mCurrentIndex != 2;
        Bundle bundle = new Bundle();
        bundle.putInt("initial_keyboard", 1);
        bundle.putBoolean("is_support_multi_line", true);
        bundle.putBoolean("auto_close", mAtAutoClose);
        bundle.putInt("high_light_link_color", mModel.provideCurrentTextInputAtHighLightColor(mView.onProvideViewInstance()));
        // Flag 16777216 also gates pull-stream requests and voice-seat joins below; here it
        // selects input method 2 over 1.
        bundle.putInt("input_method", hasFlag(16777216) ? 2 : 1);
        ArrayList<AtUserEntity> atIdArrayList = ((RoomContract.IModel) mModel).provideCurrentlyAtInfo();
        if (atIdArrayList == null) {
            atIdArrayList = new ArrayList<>();
        }
        SpannableStringBuilder savedText = mModel.provideSavedChatText();
        String atText = mView.onProvideViewInstance().getResources().getString(R.string.at_prefix, nickname);
        // Fifty characters is the cap on the whole input text. If the saved draft plus the new
        // mention would pass it, the draft is reopened unchanged and no mention is recorded.
        if (savedText.length() + atText.length() > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint);
            bundle.putCharSequence("initial_text", savedText);
        } else {
            int start = savedText.length();
            savedText.append(atText);
            int end = start + nickname.length();
            // The mention span begins where the draft ended. It covers the nickname plus two more
            // characters, so with a draft of 10 characters and a 4-character nickname the span is
            // 10 to 16.
            AtUserEntity atUserEntity = new AtUserEntity(userId, start, end + 2);
            // This check only guards the cap again after appending. If it still truncates, the
            // mention would be cut through its middle, so its span is dropped instead of being
            // stored half-valid.
            if (savedText.length() > 50) {
                CharSequence newText = savedText.subSequence(0, 50);
                if (newText instanceof SpannableStringBuilder) {
                    savedText = (SpannableStringBuilder) newText;
                } else {
                    savedText = new SpannableStringBuilder(newText);
                }
                atUserEntity = null;
            }
            bundle.putCharSequence("initial_text", savedText);
            if (atUserEntity != null) {
                atIdArrayList.add(atUserEntity);
            }
        }
        if (atIdArrayList.size() > 0) {
            bundle.putParcelableArrayList("at_info", atIdArrayList);
        }
        mView.onReceivedOpenActivityForResultInstructions(TextInputActivity.class, bundle, 327, false);
    }

    /**
     * Throttles the weekly ranking request to at most once per ten seconds. The old timestamp is
     * passed so the model knows the window since the previous request.
     */
    private void requestGiftRanking() {
        long now = System.currentTimeMillis();
        long duration = now - mPreUpdateGiftRankingTimeForRequest;
        if (duration > 10000L) {
            final long pre = mPreUpdateGiftRankingTimeForRequest;
            mPreUpdateGiftRankingTimeForRequest = now;
            mModel.requestGiftWeekRanking(mView.onProvideViewInstance(), pre, mPreUpdateGiftRankingTimeForRequest);
        }
    }

    private void updateGiftRanking(final JSONArray rankingsJsonArray) {
        long now = System.currentTimeMillis();
        // A refresh runs when ten seconds have passed, or sooner when the ranking count changed. A
        // null array never counts as a change, so it only refreshes on the timer.
        if (now - mPreUpdateGiftRankingTime > 10000L || rankingsJsonArray != null && rankingsJsonArray.length() != mPreGiftRankingCount) {
            final long preUpdateGiftRankingTime = mPreUpdateGiftRankingTime;
            mPreGiftRankingCount = rankingsJsonArray != null ? rankingsJsonArray.length() : mPreGiftRankingCount;
            // Both timestamps move forward together, so a push-driven update also holds off the
            // next polled request.
            mPreUpdateGiftRankingTime = now;
            mPreUpdateGiftRankingTimeForRequest = now;
            // Parsing runs in the background and the result goes back on the UI thread. The saved
            // ranking is therefore only written from the UI thread.
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] objs) {
                    try {
                        final List<SketchyPresentRankUserEntity> rankings = parseRoomRanking(rankingsJsonArray);
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task parent, int preWhat, Object[] preObjs) {
                                mView.onReceivedGiftRankingChanged(rankings);
                                mSavedGiftRanking = rankings;
                            }
                        }).postToUI();
                    } catch (Exception exception) {
                        // If parsing fails, both timestamps are rolled back to their earlier
                        // values. The next push or request can then retry at once instead of
                        // waiting ten seconds.
                        mPreUpdateGiftRankingTime = preUpdateGiftRankingTime;
                        mPreUpdateGiftRankingTimeForRequest = preUpdateGiftRankingTime;
                    }
                }
            }).postToBackground();
        }
    }

    /**
     * Never returns null. A null array or empty entries give an empty or shorter list.
     */
    private ArrayList<SketchyPresentRankUserEntity> parseRoomRanking(JSONArray rankingsJsonArray) {
        ArrayList<SketchyPresentRankUserEntity> messageRankings = new ArrayList<>();
        if (rankingsJsonArray != null) {
            for (int i = 0; i < rankingsJsonArray.length(); i++) {
                JSONObject messageRanking = rankingsJsonArray.optJSONObject(i);
                if (messageRanking != null && messageRanking.length() > 0) {
                    messageRankings.add(new SketchyPresentRankUserEntity(messageRanking));
                }
            }
        }
        return messageRankings;
    }

    private void onReceivedNextSingerPreparingFancied(MicQueueUserEntity sing, DecorationEntity otherUserDecoration) {
        // When flag 16384 is set, the whole next-singer preparation is skipped.
        if (hasFlag(16384)) return;

        AudioLogManager.instance().onJoinRoom(sing.getTaskId(), mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);

        CurrentDuetDeputyUserEntity currentDuetDeputyUser = sing.getCurrentDuetDeputyUser();
        AccompanyEntity accompanyEntity = sing.getAccompany();
        int accompanyCollectStatus = accompanyEntity == null ? 0 : mModel.provideAccompanyCollectStatus(sing.getUserId(), accompanyEntity.getAccompanyId(), accompanyEntity.getBeatIdForCollect(BaseUserConfig.ins().isLogin(sing.getUserId())));
        boolean self = sing.isCompere();

        // Per-song state is reset before the view hears of the new singer, so values from the
        // previous song are not reused.
        mModel.saveAudioTaskId(0);
        mModel.setNotifyPullStreamStarted(!self);
        mModel.clearSavedLyric();

        // These flag masks clear the previous song's state bits in one step. Flag 524288 is then
        // set again only when the singer is the compere.
        removeFlag(6293888);
        removeFlag2(40964);
        if (self) {
            addFlag(524288);
        } else {
            removeFlag(524288);
        }
        if (sing.isDuetHalfSongMode()) {
            addFlag2(2048);
            // In duet half mode, the half-mode end time is stored from the half duration.
            // Otherwise -1 is stored to mark that there is none.
            mModel.saveDuetHalfSongModeEndTimeMillis(sing.getDuetHalfDuration(), false);
        } else {
            removeFlag2(2048);
            mModel.saveDuetHalfSongModeEndTimeMillis(-1, false);
        }

        if (!hasFlag(134217728)) {
            mView.onReceivedPullStreamIntercepted();
        }
        // "me" compares the user id with the logged-in user, while "self" comes from isCompere().
        // The two are tested separately.
        boolean me = sing.getUserId() == BaseUserConfig.ins().getUserIdInt();
        mView.onReceivedSingPreparing(me, sing, otherUserDecoration == null ? "" : otherUserDecoration.getSliceImage(), accompanyCollectStatus);

        mView.onReceivedGiftsPanelLeadSingerUpdated(sing);
        if (!hasFlag(16777216)) {
            mModel.requestPullStream(false, 0, null);
        }

        // Lyrics are only requested when neither flag applies.
        if (!self && !me) {
            mModel.requestSingingLyric(mModel.provideRoomCurrentSingMode(), accompanyEntity);
        }
        if (self) {
            onReceivedStreamStatusChanged(18, 2);
        }
        mModel.requestAnchorInformation(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), sing.getTaskId(), currentDuetDeputyUser != null ? currentDuetDeputyUser.getDuetId() : null);
        // -1 marks that no progress or normal-mode duration has been seen yet for this song.
        preNormalModeDuration = -1;
        preProgress = -1;

        // Any duet volume subscription from the previous song is dropped. The push-start paths
        // subscribe again when a duet begins.
        unsubscribeDuetRemoteVolume();

        GiftConfigEntity giftConfigEntity = sing.getGiftConfig();
        // The room manager may be absent, so the high-track model is only set when both it and the
        // gift config exist.
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && giftConfigEntity != null) {
            roomManager.setHighTrackModel(giftConfigEntity);
        }
    }

    private void onReceivedSelfJoinVoiceSeatByMismatched(int inviteType, VoiceSeatsUserEntity self, BaseUserEntity singer, StreamConfigEntity streamConfig) {
        // Voice-seat joins only go ahead under flag 16777216. Without a connected headset, the
        // user is taken off the seat instead of pushing audio.
        if (hasFlag(16777216)) {
            if (RoomManager.instance().isHeadsetConnected()) {
                mView.onReceivedSelfIntoOrLeaveVoiceSeat(true, hasFlag2(8));
                if (inviteType == 2) {
                    String hint = mView.onProvideViewInstance().getString(R.string.voice_seats_self_is_invited, singer == null ? "" : singer.getNickname());
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, hint);
                } else if (inviteType == 1) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_is_allowed);
                }
                AudioLogManager.instance().onJoinInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);
                int audioTaskId = mModel.provideSavedAudioTaskId();
                // A saved task id of -1 means none, and the push request is given 0 in that case.
                mModel.requestPushInteractStream(false, self, audioTaskId == -1 ? 0 : audioTaskId, streamConfig);
            } else {
                mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), self, VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset);
            }
        }
    }

    private void notifyPushStreamStarted() {
        RoomConfig.SingModeEnum mode = mModel.provideRoomCurrentSingMode();
        MicQueueUserEntity sing = mModel.provideMicSequenceCurrentFirst();
        // Only the logged-in user who is first in the mic sequence reports that the anchor
        // started.
        if (sing != null && BaseUserConfig.ins().isLogin(sing.getUserId())) {
            mModel.notifyServerAnchorStarted(mView.onProvideViewInstance(), sing.getTaskId());
            boolean isDuet = sing.isDuet();
            addFlag2(4);
            NewLyricInfo lyricInfo = mModel.provideCurrentLyric();
            AccompanyEntity accompanyEntity = sing.getAccompany();
            String accompanyName = "";
            if (accompanyEntity != null) {
                String convertAccompanyName = accompanyEntity.convertAccompanyName();
                // When the converted name is null, the error is reported to the log. The name
                // shown then stays empty rather than null.
                if (convertAccompanyName == null) {
                    HashMap map = new HashMap<>();
                    String accompanyOriginalName = accompanyEntity.convertAccompanyName();
                    map.put("error", "AccompanyEntity#convertAccompanyName() is null");
                    map.put("accompanyId", accompanyEntity.getAccompanyId());
                    map.put("accompanyOriginalName", accompanyOriginalName == null ? "null" : accompanyOriginalName);
                    LogApi.ins().report("Room", map);
                } else {
                    accompanyName = convertAccompanyName;
                }
            }
            int half = 0;
            if (lyricInfo != null) {
                addFlag(256);
                if (lyricInfo.isWordLyric()) {
                    // Only word-by-word lyrics carry a half-song value. Any other value than 0
                    // suppresses the sing-mode reminder below.
                    half = lyricInfo.getHalfSong();
                }
                NewLyricInfo beforeInfo = lyricInfo;
                if (sing.isDuetHalfSongMode()) {
                    int duetHalfModeHintLine = NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyricInfo);
                    // In duet half mode, only the lyric rows before the locked row are shown.
                    beforeInfo = lyricInfo.buildNewWithPart(0, duetHalfModeHintLine - 1);
                }
                mView.onReceivedPushStreamStartedWithLyric(sing, accompanyName, beforeInfo, !isDuet && mode == RoomConfig.SingModeEnum.REFRAIN, isDuet || mode == RoomConfig.SingModeEnum.NORMAL, mModel.provideCurrentPushInterval(), mModel.provideCurrentPushStartTime(), mModel.provideCurrentPushStreamDuration(), mModel.provideCurrentPushStreamNormalModeDuration());
            } else {
                mView.onReceivedPushStreamStartedWithoutLyric(sing, accompanyName, mModel.provideCurrentPushStreamDuration());
            }

            if (!sing.isCompere() && !isDuet && mode != RoomConfig.SingModeEnum.NORMAL && half == 0) {
                FragmentActivity activity = mView.onProvideViewInstance();
                String text = activity.getString(R.string.room_singmode_remind, activity.getString(mode.contentResId));
                showDeepGreenImmersiveHint(text);
            }

            if (sing.isDuetHalfSongMode()) {
                DuetPromptEntity duetPromt = mModel.provideDuetPromt();
                long now = TimeFormat.getServerTimeMillisByLocal();
                if (duetPromt != null && HelperUtils.getHelperAppInstance().shouldShowDuetHalfModePopup(now, duetPromt.getDayShowCount(), duetPromt.getMaxShowCount())) {
                    // The popup is scheduled so it appears showTime seconds before the half-mode
                    // end, counted from the current push start. For example, a half duration of
                    // 60000, a start of 10000 and a showTime of 5 give a delay of 45000 ms. A
                    // delay of zero or less means it is too late, and the popup is skipped.
                    long delay = sing.getDuetHalfDuration() - mModel.provideCurrentPushStartTime() - duetPromt.getShowTime() * 1000L;
                    if (delay > 0) {
                        // The shared task object holds the song's task id and timestamp, so a
                        // later schedule overwrites them.
                        mDuetHalfModeAnchorPopupHintTask.taskId = sing.getTaskId();
                        mDuetHalfModeAnchorPopupHintTask.timestamp = now;
                        mModel.requestRunDelayedTask(mDuetHalfModeAnchorPopupHintTask, delay);
                    }
                }
            }

            if (isDuet) {
                TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
                mView.onReceivedChangeRemoteAutoVolumeControlEnabled(true, tuneParametersModule != null && tuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled());
                // The anchor side also runs the deputy-preparing flow with the saved audio task id
                // before subscribing to remote volume.
                onReceivedNextDuetDeputyPreparing(sing, sing.getCurrentDuetDeputyUser(), null, mModel.provideSavedAudioTaskId());
                subscribeDuetRemoteVolume();
            }
        }
    }

    private void notifyPushDuetDeputyStreamStarted() {
        MicQueueUserEntity sing = mModel.provideMicSequenceCurrentFirst();
        CurrentDuetDeputyUserEntity currentDuetDeputyUser = sing == null ? null : sing.getCurrentDuetDeputyUser();
        // Only the logged-in deputy of the current duet reports that it started.
        if (currentDuetDeputyUser != null && BaseUserConfig.ins().isLogin(currentDuetDeputyUser.getUserId())) {
            NewLyricInfo lyricInfo = mModel.provideCurrentLyric();
            if (lyricInfo != null) {
                mModel.notifyServerDuetDeputyStarted(mView.onProvideViewInstance(), currentDuetDeputyUser.getTaskId(), currentDuetDeputyUser.getDuetId());
                String duetAccompanyName = "";
                DuetAccompanyEntity duetAccompanyEntity = currentDuetDeputyUser.getAccompany();
                if (duetAccompanyEntity != null) {
                    duetAccompanyName = AccompanyConfig.getConvertAccompanyOrSingerName(duetAccompanyEntity.getAccompanyId(), duetAccompanyEntity.getAccompanyName());
                }

                NewLyricInfo beforeInfo = lyricInfo;
                if (sing.isDuetHalfSongMode()) {
                    int duetHalfModeHintLine = NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyricInfo);
                    beforeInfo = lyricInfo.buildNewWithPart(0, duetHalfModeHintLine - 1);
                }

                mView.onReceivedPushDuetDeputyStreamStarted(sing, beforeInfo, duetAccompanyName, mModel.provideCurrentPushDuetDeputyStreamDuration(), mModel.provideCurrentPushDuetDeputyStreamNormalModeDuration());

                if (sing.isDuet()) {
                    processDuetSectionSingCharacterRecords(sing.getTaskId());
                    TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
                    mView.onReceivedChangeRemoteAutoVolumeControlEnabled(false, tuneParametersModule != null && tuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled());
                }
            } else {
                // Without lyrics, the deputy's duet cannot start, so the user is removed as if the
                // accompaniment did not exist.
                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
            }

            if (sing.isDuetHalfSongMode()) {
                DuetPromptEntity duetPromt = mModel.provideDuetPromt();
                long now = TimeFormat.getServerTimeMillisByLocal();
                if (duetPromt != null && HelperUtils.getHelperAppInstance().shouldShowDuetHalfModePopup(now, duetPromt.getDayShowCount(), duetPromt.getMaxShowCount())) {
                    // Same timing as for the anchor, but measured from the deputy's start progress
                    // rather than the push start time.
                    long delay = sing.getDuetHalfDuration() - mModel.provideCurrentPushDuetDeputyStartProgress() - duetPromt.getShowTime() * 1000L;
                    if (delay > 0) {
                        mDuetHalfModeDeputyPopupHintTask.taskId = currentDuetDeputyUser.getTaskId();
                        mDuetHalfModeDeputyPopupHintTask.duetId = currentDuetDeputyUser.getDuetId();
                        mDuetHalfModeDeputyPopupHintTask.timestamp = now;
                        mModel.requestRunDelayedTask(mDuetHalfModeDeputyPopupHintTask, delay);
                    }
                }
            }

            // The subscription happens even when lyrics were missing and removal was requested.
            subscribeDuetRemoteVolume();
        }
    }
}
