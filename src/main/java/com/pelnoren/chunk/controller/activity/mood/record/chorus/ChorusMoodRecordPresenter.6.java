package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.content.Context;
import android.media.AudioManager;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioLinker;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.DesignV100LoadingBox1Dialog;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.mood.edit.MoodChorusMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodCharacterSwitchRecordEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordPreprocessParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;

    private String branchRootId;
    private Runnable mDismissHeadsetHintRunnable;
    private Runnable mDismissGuideSingHintRunnable;

    private MoodRecordVideoConsole recordVideoConsole;

    private int deNoiseId;

    private boolean isShowSystemVolumeTooLowToast;// 是否已经显示过系统调解音量太低popup提示

    private DesignV100LoadingBox1Dialog loadingBox1Dialog;

    private ChorusMoodRecordStopParams preRecordStopParams;
    private ChorusMoodRecordStopParams restartJumpParams;

    private void jump2MoodEditPage(final ChorusMoodRecordStopParams params) {
        // Proceeds only while flag 32 is set and flag 64 is not, so a second stop while
        // preprocessing is already running is ignored. Flag 64 marks that preprocessing is under
        // way.
        if (!hasFlag(32) || hasFlag(64)) {
            return;
        }
        // While flag 256 is set, the jump is deferred: the params are kept in restartJumpParams
        // and flag 128 records that a jump is pending.
        if (hasFlag(256)) {
            restartJumpParams = params;
            addFlag(128);
            return;
        }
        addFlag(64);
        mView.onReceivedDisplayLoadingInstructions();
        final ChorusMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        mModel.provideChorusSingParams();
        final ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        hasFlag(1048576);
        // The camera state is read here, on the calling thread, and captured as a final value so
        // the background task does not query the camera itself.
        final boolean openedCamera;
        if (recordVideoConsole != null && recordVideoConsole.camera().isCameraOpened()) {
            openedCamera = true;
        } else {
            openedCamera = false;
        }
        // The preprocessing runs on a background task because it may copy and splice audio files
        // and load the portrait synchronously; only the final hand-off is posted back to the UI
        // thread.
        final Task task = new Task(-1, (task_, what, extra) -> {
            ChorusMoodRecordPreprocessParams.Builder builder = new ChorusMoodRecordPreprocessParams.Builder();

            // 设备名称
            builder.deviceName(AudioDevice.getDeviceName());

            ArrayList<ChorusMoodCharacterSwitchRecordEntity> characterSwitchRecords = null;

            // 用户头像
            MoodImageEntity moodImageEntity = null;
            // Any Error or Exception while fetching the portrait leaves moodImageEntity null, and
            // the builder then receives null; a portrait failure never stops the jump.
            try {
                String portrait = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                File file = ImageLoader.ins().getDiskCache().get(portrait);
                // On a disk cache miss, the memory cache entry is dropped before a synchronous
                // reload, so that loadImageSync writes the image to disk and the second lookup can
                // find a file.
                if (file == null || !file.exists()) {
                    ImageLoader.ins().removeMemoryCache(portrait);
                    ImageLoader.ins().loadImageSync(portrait);
                    file = ImageLoader.ins().getDiskCache().get(portrait);
                    moodImageEntity = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                } else {
                    moodImageEntity = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                }

            } catch (Error| Exception ignored) {

            }
            builder.userPortraitImage(moodImageEntity);

            // 保存合唱伴奏文件

            boolean saveSourceSuccess;
            // Without source processing, the accompaniment voice file is copied as it is, and the
            // copy counts as success whatever its outcome.
            if (!params.processSourceVoice) {
                SDCardUtils.copyFile(accompanyParams.sourceVoiceFilePath, params.sourceOutput.getAbsolutePath());
                saveSourceSuccess = true;
            } else {
                // When the chorus skipped the opening accompaniment, the recorded source is first
                // copied to a temp file, then linked back with the skipped span from
                // sourceInputPath into sourceOutput. Only a result code of 0 counts as success.
                // The temp file is deleted whether or not the link succeeded.
                if (params.accompanySkipTimeMillis > 0) {
                    // 合唱跳过了起始伴奏，需要将数据处理一下
                    File tempSourceVoiceFile_ = mMoodResourcesFileGenerator.generateMoodVoiceRecordChorusResourceTempFile();
                    SDCardUtils.copyFile(params.sourceOutput, tempSourceVoiceFile_);
                    final AudioLinker audioLinker = new AudioLinker();
                    saveSourceSuccess = audioLinker.link(false, params.sourceOutput, tempSourceVoiceFile_.getAbsolutePath(), params.sourceInputPath, params.accompanySkipTimeMillis, false, null, 0, 0, -1, -1, null, null).code == 0;
                    audioLinker.cancel();
                    tempSourceVoiceFile_.delete();
                } else {
                    saveSourceSuccess = true;// 一定不需要保存的
                }
            }

            // 生成歌词演唱情况
            final List<NewLrcSentence> sentences = params.lyric == null ? null : params.lyric.getSentences();
            ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = null;
            if (sentences != null && sentences.size() > 0) {
                int length = sentences.size();
                // A module found by voice identification takes precedence over the chorus module
                // chosen in params.
                ChorusCharacterModule chorusCharacterModule_ = params.identifyVoiceCharacterModule == null ? params.chorusCharacterModule : params.identifyVoiceCharacterModule;
                List<ChorusCharacterModule.CharacterSwitchedLineEntity> entities = chorusCharacterModule_ == null ? null : chorusCharacterModule_.generateCharacterSwitchedLineInformation(params.getStartedLineCount());
                if (entities != null && entities.size() > 0) {
                    ChorusCharacterModule.CharacterSwitchedLineEntity entity;
                    int recordBeginTime = params.voiceStartTimeMillis;
                    NewLrcSentence sentence;
                    characterSwitchRecords = new ArrayList<>(entities.size());
                    lyricCharacterRecords = new ArrayList<>(entities.size());
                    Iterator<ChorusCharacterModule.CharacterSwitchedLineEntity> iterator = entities.iterator();

                    while (iterator.hasNext()) {
                        entity = iterator.next();
                        if (entity == null) {
                            continue;
                        }
                        // Line indexes outside the sentence list are dropped, so that neither list
                        // gets an entry for them.
                        if (entity.lineIndex >= 0 && entity.lineIndex < length) {
                            sentence = sentences.get(entity.lineIndex);
                            if (sentence != null) {
                                // Character 2 is kept as it is. Any other character is mapped
                                // relative to the recorder: 0 means the line belongs to
                                // selfRecordCharacter and 1 means the other part. Times are
                                // relative to the voice start, so a sentence at 12000 ms with
                                // voiceStartTimeMillis 10000 is stored as 2000.
                                if (entity.character == 2) {
                                    characterSwitchRecords.add(new ChorusMoodCharacterSwitchRecordEntity(entity.character, sentence.getStartTime() - recordBeginTime));
                                } else {
                                    characterSwitchRecords.add(new ChorusMoodCharacterSwitchRecordEntity(entity.character == params.selfRecordCharacter ? 0 : 1, sentence.getStartTime() - recordBeginTime));
                                }
                            }
                            // A null sentence still gets a lyric record. The index is shifted by
                            // beginLyricIndex so that it refers to the full lyric and not the
                            // recorded slice.
                            lyricCharacterRecords.add(new MoodCharacterRecordEntity(entity.character, entity.lineIndex + lyricParams.beginLyricIndex));
                        }
                    }
                }
            }
            builder.characterSwitchRecords(characterSwitchRecords);
            builder.lyricCharacterRecords(params.selfRecordCharacter, lyricCharacterRecords);

            // 检测耳机状态
            HeadsetStatusBroadcastReceiver receiver = getHeadsetStatusBroadcastReceiver();
            // Headset status codes: a wired headset counts over Bluetooth. 2 means wired, 3 means
            // Bluetooth and 1 means none.
            if (receiver.isWiredHeadsetUsing()) {
                builder.headsetStatus(2);
            } else if (receiver.isBluetoothHeadsetUsing()) {
                builder.headsetStatus(3);
            } else {
                builder.headsetStatus(1);
            }

            builder.autoSupplement(hasFlag(1024));

            builder.usedPreassemblingEffectIds(mModel.provideRecordedPreassemblingEffectIds());

            builder.cameraOpened(openedCamera);

            builder.accompanyPartInfo(lyricParams.accompanyPartInfo);

            ChorusMoodRecordPreprocessParams preprocessParams = builder.build();
            // Copied into a final local so that the UI runnable can capture it.
            final boolean succeed = saveSourceSuccess;
            mView.onPostToUi(new Runnable() {
                @Override
                public void run() {
                    if (succeed) {
                        // If flag 256 was raised while preprocessing ran, the page is not opened.
                        // Flag 128 marks the pending jump and flag 64 is cleared so that the jump
                        // can be run again later.
                        if (hasFlag(256)) {
                            addFlag(128);
                            removeFlag(64);
                        } else {
                            ChorusMoodRecordAccompanyInformationParams accompanyInfoParams = mModel.provideAccompanyParams();
                            AccompanyUtils.AccompanyAudioType originAudio = accompanyInfoParams.chorus.getBeatAudioBit();
                            // The downloading type of the accompaniment replaces the chorus beat
                            // type unless the beat type is Old.
                            if (originAudio != AccompanyUtils.AccompanyAudioType.Old && accompanyInfoParams.accompany != null) {
                                originAudio = accompanyInfoParams.accompany.getDownloadingAudioType();
                            }
                            openEditMoodPage(accompanyInfoParams.script, originAudio, params, preprocessParams);
                        }
                    } else {
                        // A failed source save clears flag 32 and resets recording, so the user
                        // records again instead of editing.
                        removeFlag(32);
                        resetRecordStatus(true);
                    }
                    mView.onReceivedDismissLoadingInstructions();
                }
            });
        });
        task.postToBackground();
    }

    private void openEditMoodPage(MoodScriptDetailEntity scriptEntity, AccompanyUtils.AccompanyAudioType originAudio, ChorusMoodRecordStopParams params, ChorusMoodRecordPreprocessParams preprocessParams) {
        // The finished line count counts only the lines sung by the recorder's own part. Character
        // 1 queries source lines and any other character queries destination lines. Without a
        // chorus module, every sung line counts.
        int finishedLyicLineCount = params.chorusCharacterModule == null ? params.getSingedLineCount() : (params.selfRecordCharacter == 1 ? params.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(params.getSingedLineCount(), false) : params.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(params.getSingedLineCount(), false));
        MoodMusicEntity musicEntity = params.music;
        MoodScoreMaterials scoreMaterials = params.canScore ? new MoodScoreMaterials(params.getSkills(), params.getTotalPitch(), params.getPitchScorePercent(), params.getStableScorePercent(), params.getBeatScorePercent(), params.getSingedLineCount(), finishedLyicLineCount, params.lyricLineCount) : null;
        MoodVideoMaterials videoMaterials;
        List<NewLrcSentence> sentences;
        int lyricFirstTime = -1;
        ChorusMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        // The first lyric time is only set when the lyric slice starts at the beginning (begin ==
        // 0); otherwise it stays -1.
        if (lyricParams != null && lyricParams.sentences != null && lyricParams.sentences.size() > 0 && lyricParams.begin == 0) {
            lyricFirstTime = lyricParams.sentences.get(0).getStartTime();
        }
        File videoOutputFile = params.videoOutput;
        VideoRecordEffectParams effectParams = params.videoEffectParams;
        sentences = params.lyric.getSentences();
        if (videoOutputFile != null && effectParams != null) {
            // With face effects disabled, the beauty values are passed as zeros and only the
            // filter is kept.
            if (effectParams.isFaceEffectEnabled) {
                videoMaterials = new MoodVideoMaterials(videoOutputFile.getAbsolutePath(), "", effectParams.complexion, effectParams.faceBeauty, effectParams.eyeEnlarge, effectParams.chin, effectParams.faceLift, effectParams.filterId, preprocessParams.usedPreassemblingEffectIds, preprocessParams.isCameraOpened);
            } else {
                videoMaterials = new MoodVideoMaterials(videoOutputFile.getAbsolutePath(), "", 0, 0, 0, 0, 0, effectParams.filterId, preprocessParams.usedPreassemblingEffectIds, preprocessParams.isCameraOpened);
            }
        } else {
            videoMaterials = null;
        }
        ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        // The tail value is clamped to the range [0, smoothTime]. It is the amount by which the
        // voice end runs past (end - smoothTime). For example, end 60000, smoothTime 2000 and
        // voiceEnd 59000 give min(max(0, 1000), 2000) = 1000.
        MoodMaterials.Builder builder = new MoodMaterials.Builder(scriptEntity.getId(), scriptEntity.getTitle(), accompanyParams.accompany == null ? 1 : 2, params.width, params.height, musicEntity == null, true, RoomConfig.SingModeEnum.NORMAL.value, params.voiceStartTimeMillis, params.accompanyEndTimeMillis, params.voiceStartTimeMillis + params.accompanySkipTimeMillis, params.voiceEndTimeMillis, 0, params.voiceStartTimeMillis, params.voiceStartTimeMillis + params.duration, Math.min(Math.max(0, params.voiceEndTimeMillis - (lyricParams.end - lyricParams.smoothTime)), lyricParams.smoothTime), params.advanceRecordOffsetTimeMillis, -1, -1, params.destinationOutput.getAbsolutePath(), "", -1, -1, Integer.MIN_VALUE, musicEntity == null ? 0 : params.frameworkGuessVoiceAlignment, params.pitch, params.duration);
        builder
                .setMusic(musicEntity)
                .setVideo(videoMaterials)
                .setScore(scoreMaterials)
                .setFont(MoodDialogueStyle.NONE)
                .setChorus(new MoodChorusMaterials(accompanyParams.firstFeedId, accompanyParams.parentFeedId, accompanyParams.sourceFeedId, accompanyParams.sourceUser, params.sourceOutput.getAbsolutePath(), "", params.processSourceVoice ? params.voiceStartTimeMillis : 0, preprocessParams.characterSwitchRecords))
                .setDialogueInitialLocation(0.5f, 0.85f)
                .setDialogues(new ArrayList<>(params.dialogues))
                .setUserPortraitImage(preprocessParams.userProtraitImage)
                .setHeadsetStatus(preprocessParams.headsetStatus)
                .setDeviceName(preprocessParams.deviceName)
                .setScriptExclusiveMusic(null)
                .setScriptExclusiveImage(null)
                .setCoverTitle(scriptEntity.getTitle())
                .setLyricAvailableForChorus(sentences != null && sentences.size() > 0, params.isLyricAvailableForChorus)
                .setCoverStyleId(MoodCoverStyle.ONE.getId())
                .autoSupplement(preprocessParams.autoSupplement)
                .lyricFirstTime(lyricFirstTime)
                .audioType(originAudio)
                .lyricCharacterRecords(preprocessParams.publisherCharacter, preprocessParams.lyricCharacterRecords)
                .setDeNoiseId(deNoiseId)
                .setBranchRootId(branchRootId);

        if (preprocessParams.accompanyPartInfo != null) {
            builder.setPartInfo(preprocessParams.accompanyPartInfo.getSongPartScenarioId(), preprocessParams.accompanyPartInfo.getSongPartStartTime(), preprocessParams.accompanyPartInfo.getSongPartEndTime(), 4);
        }

        MoodMaterials data = builder.build();
        data.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
        onCloseVipPanel();
        MoodEditActivity.openForResult(1, mView.onProvideViewInstance(), data, ignorePrivateMoodPublish(), false);

        // The params are kept after the edit page opens, so a later return from the editor can
        // refer to them.
        preRecordStopParams = params;
    }

    /**
     * 由伴奏生成录制用的剧本
     *
     * @param accompanyInfo 伴奏
     * @return 剧本
     */
    private MoodScriptDetailEntity generateAccompanyRecordScript(AccompanyInfo accompanyInfo) {
        return new MoodScriptDetailEntity(0, accompanyInfo.convertAccompanyName(), "", "", "", "");
    }

    private MoodMusicEntity generateAccompanyRecordMusic(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) {
            return null;
        }
        File accompanyFile = new File(accompanyInfo.getLocAudio());
        String md5 = accompanyInfo.getFileMd5();
        // When the accompaniment has no stored MD5, one is computed from the local file. A
        // negative beat id sets the flag that follows the duration.
        MoodMusicEntity musicEntity = new MoodMusicEntity(accompanyInfo.getBeatId(), "", (md5 == null || md5.length() <= 0 ? new HashUtils().md5File(accompanyFile) : md5), accompanyInfo.convertAccompanyName(), MoodConfig.getAudioFileDurationMilliseconds(accompanyFile), accompanyFile, false, false, accompanyInfo.getBeatId() < 0, accompanyInfo.getPartyRelationImportBeatId(), true);
        return musicEntity;
    }

    /**
     * With immediately set, the dismiss runnable is run now and clears its own state. Otherwise it
     * is only cancelled and the field is cleared here.
     */
    private void removeGuideSingHintDelayTask(boolean immediately) {
        Runnable r = mDismissGuideSingHintRunnable;
        if (r != null) {
            mModel.requestCancelDelayedTask(r);
            if (immediately) {
                r.run();
            } else {
                mDismissGuideSingHintRunnable = null;
            }
        }
    }

    private void removeHeadsetHintDelayTask(boolean immediately) {
        Runnable r = mDismissHeadsetHintRunnable;
        if (r != null) {
            mModel.requestCancelDelayedTask(r);
            if (immediately) {
                r.run();
            } else {
                mDismissHeadsetHintRunnable = null;
            }
        }
    }

    private void showSystemVolumeTooLowToast() {
        if (isShowSystemVolumeTooLowToast) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The toast is shown only at or below 20% of the maximum music volume, for example 3 of
        // 15. It is shown at most once per presenter.
        if (((float) volume / max) > 0.2f) {
            return;
        }
        if (!isShowSystemVolumeTooLowToast) {
            isShowSystemVolumeTooLowToast = true;
            mView.onReceivedToastNotify(R.string.system_volume_small_notice);
        }
    }

    private void openVideoRecord(boolean fromStart) {
        // The MV config check starts only when none of flags 8, 16, 32 and 16384 is set.
        if (!hasFlag(8) && !hasFlag(16) && !hasFlag(32) && !hasFlag(16384)) {
            checkMvConfig(fromStart);
        }
    }

    private void createLoadingDialog(boolean fromStart) {
        final FragmentActivity activity = mView.onProvideViewInstance();
        // A single dialog is reused across retries. Closing it dismisses it, clears the field and
        // finishes the page.
        if (activity.isFinishing()) {
            return;
        }
        if (loadingBox1Dialog == null) {
            loadingBox1Dialog = new DesignV100LoadingBox1Dialog();
            loadingBox1Dialog.setDependentActivity(activity);
            loadingBox1Dialog.setProgressIsReal(false);
            loadingBox1Dialog.setCallBack(new DesignV100LoadingBox1Dialog.OnLoadingCallBack() {
                @Override
                public void onRetryClick() {
                    checkMvConfig(fromStart);
                }

                @Override
                public void onCloseClick(DesignV100LoadingBox1Dialog dialog) {
                    dialog.dismiss();
                    loadingBox1Dialog = null;
                    mView.onReceivedFinishInstructions();
                }
            });
        }
        if (!loadingBox1Dialog.isShowing()) {
            DialogHint.make(loadingBox1Dialog).show();
        }
    }

    private void setDialogProgress(float progress) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.setProgress(progress);
        }
    }

    private void addDialogProgress(float progress) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.addProgress(progress);
        }
    }

    private void dismissLoadingDialog(boolean success) {
        if (loadingBox1Dialog != null) {
            if (success) {
                // On success the progress is topped up by 100 before dismissing, so the bar
                // completes.
                loadingBox1Dialog.addProgress(100f);
            }
            loadingBox1Dialog.dismiss();
            loadingBox1Dialog = null;
        }
    }

    private void showLoadingFail() {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.showFailStyle();
        }
    }
}
