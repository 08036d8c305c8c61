package com.pelnoren.chunk.controller.activity.mood.record.songs;

import androidx.fragment.app.FragmentActivity;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordPreprocessParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;

final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {

    private int mSwitchCharacter;
    private int mChorusLyricSelectType;
    private VideoSameStyleEntity mVideoSameStyle;
    private String branchRootId;
    private long currentRecordTimestamp;
    private int deNoiseId;
    private OthersMoodRecordStopParams preRecordStopParams;
    private OthersMoodRecordStopParams restartJumpParams;
    private int mCurrentAccompanyRecordMode;
    private int mHintAiIdentityProgress;
    private long mHintAiIdentityShowBubblePauseInterval;
    private long mHintAiIdentityShowBubbleStartTimeMillis;
    private Runnable mShowChorusAiIdentifyBubbleRunnable;
    private Runnable mDismissChorusAiIdentifyBubbleRunnable;
    private Runnable mDismissChorusAiIdentifySuccessRunnable;
    private final Runnable mDismissAutoSupplementHintRunnable;
    private final Runnable mDismissLowVolumeHintRunnable;

    private void initAccompany(final AccompanyInfo accompany) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int priority, Object... args) {
                accompany.getBeatId();
                MoodScriptDetailEntity script = generateAccompanyRecordScript(accompany);
                // Scoring is turned off for unknown imports and a cappella tracks.
                boolean canScore = !accompany.isUnknownImport() && !accompany.isAccapella();
                MoodMusicEntity music = generateAccompanyRecordMusic(accompany);
                String lyricPath = accompany.getLocOriginalAudio();
                String bklPath = accompany.getLocKsc();
                String smrPath = accompany.getLocMidi();
                File audioFile = null;
                // An empty or null original-audio path gives a null audio file.
                if (lyricPath != null && lyricPath.length() > 0) {
                    audioFile = new File(lyricPath);
                }
                final SongsMoodRecordAccompanyInformationParams accompanyParams = new SongsMoodRecordAccompanyInformationParams(accompany, script, music, bklPath, smrPath, audioFile, canScore);
                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread, so the model and the flags are only changed
                        // from there, even though the params are built in the background.
                        mModel.initAccompanyParams(accompanyParams);
                        addFlag(4);
                        // The resource notice goes out only once all of flags 1, 2 and 4 are
                        // present, whatever order they arrive in. Setting 4 here completes the set
                        // when the others are already in place.
                        if (hasFlag(7)) {
                            notifyResourceDownloadSucceed();
                        }
                    }
                });
            }
        }).postToBackground();
    }

    private void notifyResourceDownloadSucceed() {
        mView.onReceivedResourceDownloadSucceed();
        SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        // Replaying the video-same-style entry happens only when initial data carries one.
        VideoSameStyleEntity videoStyleEntity = holder == null ? null : holder.videoSameStyle;
        if (videoStyleEntity != null) {
            mVideoSameStyle = videoStyleEntity;
            openVideoRecord(true);
        }
    }

    /**
     * The switch is shown only for a positive beat id with a lyric whose last line ends after 0
     * ms.
     */
    private boolean isShowChorusSoloSwitchView(int beatId) {
        // 分成唱
        boolean showIcon = beatId > 0;
        if (!showIcon) {
            return false;
        }
        // 歌词
        SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        return !(lyricParams == null || lyricParams.lyric == null || lyricParams.lyricLastSentenceEndTimeMillis <= 0);
    }

    private void resetRecordStatus(boolean resetRecordFlag) {
        currentRecordTimestamp = 0;
        mModel.requestCancelDelayedTask(this.mDismissAutoSupplementHintRunnable);
        this.removeGuideSingHintDelayTask(false);
        mModel.requestCancelDelayedTask(this.mDismissLowVolumeHintRunnable);
        // AI bubble tasks exist only in AI chorus mode, so they are only cancelled there.
        if (isChorusByAI()) {
            mView.onReceivedDismissChorusAiIdentifyBubbleInstructions();
            mView.onReceivedDismissChorusAiIdentifySuccessInstructions();
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mShowChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifySuccessRunnable);
        }
        removeHeadsetHintDelayTask(true);
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        boolean isAccompanyWithChorus = false;
        AccompanyInfo accompany = null;
        if (accompanyParams != null) {
            accompany = accompanyParams.accompany;
            // Local imports and a beat id of 0 never count as chorus-capable.
            isAccompanyWithChorus = accompany != null && !accompany.isLocalImport() && accompany.getBeatId() != 0;
        }
        int beatId = accompany != null ? accompany.getBeatId() : 0;
        mView.onReceivedRecordReset(isAccompanyWithChorus, accompany != null ? accompany.getUploadUserEntity() : null, isShowChorusSoloSwitchView(beatId), mSwitchCharacter, mChorusLyricSelectType);
        mView.onReceivedCollectStatusChanged(mModel.provideCollectStatus());
        if (resetRecordFlag) {
            this.branchEvent();
        }
    }

    private void jump2MoodEditPage(final OthersMoodRecordStopParams stopParams) {
        // Flag 32 must be set before the edit page can open. Flag 64 marks a jump already in
        // progress, which keeps the preprocessing task from being started twice.
        if (!this.hasFlag(32) || this.hasFlag(64)) {
            return;
        }
        // While flag 256 is set, the stop parameters are kept and flag 128 is raised instead of
        // jumping now.
        if (this.hasFlag(256)) {
            this.restartJumpParams = stopParams;
            this.addFlag(128);
            return;
        }
        // Flag 64 is set before the background task starts, so a second call arriving meanwhile
        // returns early at the check above.
        this.addFlag(64);
        mView.onReceivedDisplayLoadingInstructions();
        final SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int priority, Object... args) {
                OthersMoodRecordPreprocessParams.Builder paramsBuilder = new OthersMoodRecordPreprocessParams.Builder();
                FragmentActivity activity = mView.onProvideViewInstance();
                if (activity != null && !activity.isFinishing()) {
                    int[] arrays = null;
                    // A failure to read the system volume is ignored, and the volume fields are
                    // left at their builder defaults.
                    try {
                        arrays = CommonUtils.getSystemVolumeArray(activity.getBaseContext());
                    } catch (Exception e) {
                    }
                    // The volume array is read as max, min and current, in that order. Any entry
                    // missing from a short array is simply not set on the builder.
                    if (arrays != null && arrays.length > 0) {
                        paramsBuilder.streamMaxVolume(arrays[0]);
                        if (arrays.length > 1) {
                            paramsBuilder.streamMinVolume(arrays[1]);
                        }
                        if (arrays.length > 2) {
                            paramsBuilder.streamVolume(arrays[2]);
                        }
                    }
                }
                paramsBuilder.agcGainVolume(AudioDevice.getAgcGain());
                paramsBuilder.deviceName(AudioDevice.getDeviceName());
                MoodImageEntity userProtraitImage = null;
                try {
                    String userProtraitId = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                    File file = ImageLoader.ins().getDiskCache().get(userProtraitId);
                    // If the avatar is not in the disk cache, the memory copy is dropped and a
                    // synchronous load fills the disk cache before it is read again. Any error,
                    // including a null file, leaves the portrait null.
                    if (file != null && file.exists()) {
                        userProtraitImage = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                    } else {
                        ImageLoader.ins().removeMemoryCache(userProtraitId);
                        ImageLoader.ins().loadImageSync(userProtraitId);
                        file = ImageLoader.ins().getDiskCache().get(userProtraitId);
                        userProtraitImage = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                    }
                } catch (Error | Exception e) {
                }
                paramsBuilder.userPortraitImage(userProtraitImage);
                ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = null;
                HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = SongsMoodRecordPresenter.this.getHeadsetStatusBroadcastReceiver();
                // 2: 有线耳机, 3: 蓝牙耳机, 1: 无耳机
                if (headsetStatusBroadcastReceiver.isWiredHeadsetUsing()) {
                    paramsBuilder.headsetStatus(2);
                } else if (headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing()) {
                    paramsBuilder.headsetStatus(3);
                } else {
                    paramsBuilder.headsetStatus(1);
                }
                paramsBuilder.autoSupplement(hasFlag(65536));
                SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
                if (holder != null) {
                    paramsBuilder.sameTopic(holder.sameTopic);
                }
                // 预组装使用
                paramsBuilder.usedPreassemblingEffectIds(mModel.provideRecordedPreassemblingEffectIds());
                // A voice-identified character module takes precedence over the chorus module
                // chosen by hand.
                ChorusCharacterModule chorusCharacterModule = stopParams.identifyVoiceCharacterModule == null ? stopParams.chorusCharacterModule : stopParams.identifyVoiceCharacterModule;
                // 自己第一句的歌词索引
                int selfSingLineIndex = -1;
                // 当前开启录制的歌词起始索引
                int start = mCurrentAccompanyRecordMode == 0 ? 0 : lyricParams.getSelectPartStartIndex();
                if (chorusCharacterModule != null) {
                    ArrayList<ChorusCharacterModule.CharacterSwitchedLineEntity> characterSwitchedLineEntities = chorusCharacterModule.generateCharacterSwitchedLineInformation(stopParams.getStartedLineCount());
                    int size = characterSwitchedLineEntities.size();
                    if (size > 0 && lyricParams != null) {
                        int index;
                        lyricCharacterRecords = new ArrayList<>();
                        for (ChorusCharacterModule.CharacterSwitchedLineEntity characterSwitchedLineEntity : characterSwitchedLineEntities) {
                            if (characterSwitchedLineEntity == null) {
                                continue;
                            }
                            // Only the first line sung by character 1 or 2 is recorded as the
                            // user's first line. Later lines of those characters do not move it.
                            if (selfSingLineIndex == -1 && (characterSwitchedLineEntity.character == 1 || characterSwitchedLineEntity.character == 2)) {
                                // 记录自己第一句的索引
                                index = characterSwitchedLineEntity.lineIndex + start;
                                selfSingLineIndex = index;
                            }
                            // Each line index is shifted by start so it refers to the full lyric
                            // rather than the selected part.
                            lyricCharacterRecords.add(new MoodCharacterRecordEntity(characterSwitchedLineEntity.character, characterSwitchedLineEntity.lineIndex + start));
                        }
                    }
                    if (selfSingLineIndex >= 0 && lyricParams != null) {
                        ArrayList<NewLrcSentence> sentences;
                        if (lyricParams.lyric == null) {
                            sentences = null;
                        } else {
                            sentences = lyricParams.lyric.getSentences();
                        }
                        // The index is checked against the sentence count before use. An index
                        // past the end leaves selfSingStartTime unset.
                        if (sentences != null && sentences.size() > selfSingLineIndex) {
                            NewLrcSentence sentence = sentences.get(selfSingLineIndex);
                            // 自己第一句的起始时刻-人声起始时刻
                            long singTime = sentence.getStartTime() - stopParams.voiceStartTimeMillis;
                            paramsBuilder.selfSingStartTime(singTime);
                        }
                    }
                }
                paramsBuilder.lyricCharacterRecords(1, lyricCharacterRecords);

                paramsBuilder.selfIgnoredLineCount(0);
                if (lyricParams != null) {
                    paramsBuilder.setLyricStartIndex(start);
                    int[] partInfo = lyricParams.getPartInfo();
                    // partInfo must have at least three entries, read as start, end and choice.
                    paramsBuilder.setPartInfo(lyricParams.officialScenarioId, partInfo[0], partInfo[1], partInfo[2]);
                }
                final OthersMoodRecordPreprocessParams preprocessParams = paramsBuilder.build();
                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        // Flag 256 may have been set while the background work ran. In that case
                        // the jump is deferred: 128 is set and 64 is cleared, so a later call can
                        // enter again.
                        if (hasFlag(256)) {
                            addFlag(128);
                            removeFlag(64);
                        } else {
                            SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
                            AccompanyInfo accompany = accompanyInformationParams.accompany;
                            AccompanyUtils.AccompanyAudioType audioType = accompany.getDownloadingAudioType();
                            openEditMoodPage(accompanyInformationParams.script, audioType, stopParams, preprocessParams);
                        }
                        mView.onReceivedDismissLoadingInstructions();
                    }
                });
            }
        }).postToBackground();
    }

    private void openEditMoodPage(MoodScriptDetailEntity script, AccompanyUtils.AccompanyAudioType audioType, OthersMoodRecordStopParams stopParams, OthersMoodRecordPreprocessParams preprocessParams) {
        MoodMusicEntity music = stopParams.music;
        MoodVideoMaterials video;
        MoodScoreMaterials score;
        MoodDialogueStyle dialogueFont = MoodDialogueStyle.NONE;
        String voiceAlignment;
        int lyricFirstTime;
        ArrayList<NewLrcSentence> sentences = null;
        File recordVideoFile = stopParams.videoOutput;
        // Text lyrics have no timed sentences, so sentence timing and the chorus lyric check treat
        // them like no lyric at all.
        if (stopParams.lyric != null && !stopParams.lyric.isTextLyric()) {
            sentences = stopParams.lyric.getSentences();
        }
        VideoRecordEffectParams videoRecordEffectParams = stopParams.videoEffectParams;
        // A video is attached only when both the output file and the effect params exist.
        if (recordVideoFile == null || videoRecordEffectParams == null) {
            video = null;
        } else {
            if (videoRecordEffectParams.isFaceEffectEnabled) {
                video = new MoodVideoMaterials(recordVideoFile.getAbsolutePath(), "", videoRecordEffectParams.complexion, videoRecordEffectParams.faceBeauty, videoRecordEffectParams.eyeEnlarge, videoRecordEffectParams.chin, videoRecordEffectParams.faceLift, videoRecordEffectParams.filterId, preprocessParams.usedPreassemblingEffectIds, true);
            } else {
                // When face effects are off, the beauty values are sent as 0 and only the filter
                // is kept.
                video = new MoodVideoMaterials(recordVideoFile.getAbsolutePath(), "", 0, 0, 0, 0, 0, videoRecordEffectParams.filterId, preprocessParams.usedPreassemblingEffectIds, true);
            }
        }
        if (stopParams.canScore) {
            // Without a chorus module, the source line count equals the sung line count. With one,
            // only the lines sung before that count are counted, plus the ignored lines, which are
            // always 0 here.
            score = new MoodScoreMaterials(stopParams.getSkills(), stopParams.getTotalPitch(), stopParams.getPitchScorePercent(), stopParams.getStableScorePercent(), stopParams.getBeatScorePercent(), stopParams.getSingedLineCount(), stopParams.chorusCharacterModule == null ? stopParams.getSingedLineCount() : stopParams.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(stopParams.getSingedLineCount(), false) + preprocessParams.selfIgnoredLineCount, stopParams.lyricLineCount);
        } else {
            score = null;
        }
        long leadingSilenceDuration;
        if (mCurrentAccompanyRecordMode == 0) {
            voiceAlignment = RoomConfig.SingModeEnum.NORMAL.value;
            lyricFirstTime = -1;
            leadingSilenceDuration = 0;
            if (sentences != null && sentences.size() > 0) {
                lyricFirstTime = sentences.get(0).getStartTime();
            }
        } else {
            voiceAlignment = RoomConfig.SingModeEnum.HALF.value;
            lyricFirstTime = -1;
            leadingSilenceDuration = 0;
            if (sentences != null && sentences.size() > 0) {
                NewLrcSentence lrcSentence = sentences.get(sentences.size() - 1);
                // Tail silence is how far the recording runs past the end of the last lyric line.
                // For example, voice start 1000 plus duration 60000, with a last line ending at
                // 58000, gives 3000.
                long tailSilence = stopParams.voiceStartTimeMillis + stopParams.duration - lrcSentence.getEndTime();
                // The value is clamped to the range 0 to 3000 ms. A recording that stops before
                // the last line ends gives 0 rather than a negative lead-in.
                leadingSilenceDuration = Math.min(Math.max(0, tailSilence), 3000);
            }
        }
        String editDraftTitle;
        if (music == null) {
            editDraftTitle = script.getTitle();
        } else {
            StringBuilder prefix = new StringBuilder();
            // A negative music id gets the "imported" string in front of its name.
            if (music.getId() < 0) {
                prefix.append(mView.onProvideViewInstance().getResources().getString(R.string.selected_import));
            }
            prefix.append(music.getName());
            editDraftTitle = AccompanyConfig.getConvertAccompanyOrSingerName(music.getId(), prefix.toString());
        }
        MoodMaterials.Builder builder;
        builder = new MoodMaterials.Builder(script.getId(), script.getTitle(),
                2,
                stopParams.width, stopParams.height,
                music == null, true, voiceAlignment,
                stopParams.voiceStartTimeMillis,
                stopParams.accompanyEndTimeMillis,
                stopParams.voiceStartTimeMillis + stopParams.accompanySkipTimeMillis,
                stopParams.voiceEndTimeMillis,
                0,
                stopParams.voiceStartTimeMillis,
                stopParams.voiceStartTimeMillis + stopParams.duration,
                (int) leadingSilenceDuration,
                stopParams.advanceRecordOffsetTimeMillis,
                -1, -1, stopParams.audioOutput.getAbsolutePath(),
                "",
                -1,
                -1,
                Integer.MIN_VALUE, (music == null || music.getId() == 0) ? 0 : stopParams.frameworkGuessVoiceAlignment, stopParams.pitch, stopParams.duration);
        builder.setMusic(music)
                .setVideo(video)
                .setScore(score)
                .setFont(dialogueFont)
                .setDialogueInitialLocation(0.5f, 0.85f)
                .setDialogues(new ArrayList<>(stopParams.dialogues))
                .setUserPortraitImage(preprocessParams.userProtraitImage)
                .setHeadsetStatus(preprocessParams.headsetStatus)
                .setDeviceName(preprocessParams.deviceName)
                .setScriptExclusiveMusic(null)
                .setScriptExclusiveImage(null)
                .setCoverTitle(editDraftTitle)
                .setLyricAvailableForChorus(sentences != null && sentences.size() > 0, stopParams.isLyricAvailableForChorus)
                .setCoverStyleId(MoodCoverStyle.ONE.getId())
                .setAndroidVolumeMax(preprocessParams.streamMaxVolume)
                .setAndroidVolumeMin(preprocessParams.streamMinVolume)
                .setAndroidVolumeCurrent(preprocessParams.streamVolume)
                .setAcGainVolume(preprocessParams.agcGainVolume)
                .autoSupplement(preprocessParams.autoSupplement)
                .sameTopic(preprocessParams.sameTopic)
                .lyricFirstTime(lyricFirstTime)
                //点歌 音频类型
                .audioType(audioType)
                .lyricCharacterRecords(preprocessParams.publisherCharacter, preprocessParams.lyricCharacterRecords)
                .songsMoodCharacter(mSwitchCharacter)
                .setIsIdentificationVoice(stopParams.identificationVoice)
                .setDeNoiseId(deNoiseId)
                .setBoardSelfSingStartTime(preprocessParams.selfSingStartTime)
                .setSingedLyric(stopParams.singedLyric, preprocessParams.lyricStartIndex)
                .setBranchRootId(branchRootId);
        // Part info only applies to part recording, that is, any mode other than 0.
        if (mCurrentAccompanyRecordMode != 0) {
            builder.setPartInfo(preprocessParams.officialScenarioId, preprocessParams.startTime, preprocessParams.endTime, preprocessParams.choose);
        }
        MoodMaterials moodMaterials = builder.build();
        moodMaterials.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
        this.onCloseVipPanel();
        MoodEditActivity.openForResult(1, mView.onProvideViewInstance(), moodMaterials, ignorePrivateMoodPublish(), false);
        // The stop params are kept after the edit page is opened, for use when it returns.
        this.preRecordStopParams = stopParams;
        // The AI identification hint state is reset and every pending bubble task is cancelled, so
        // nothing pops up over the edit page.
        if (isChorusByAI()) {
            this.mHintAiIdentityProgress = -1;
            this.mHintAiIdentityShowBubbleStartTimeMillis = mHintAiIdentityShowBubblePauseInterval = 0;
            mView.onReceivedDismissChorusAiIdentifyBubbleInstructions();
            mView.onReceivedDismissChorusAiIdentifySuccessInstructions();
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mShowChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifySuccessRunnable);
        }
    }

    private MoodScriptDetailEntity generateAccompanyRecordScript(AccompanyInfo accompany) {
        return new MoodScriptDetailEntity(0, accompany.convertAccompanyName(), "", "", "", "");
    }

}
