/*
 * Drives the mood edit page: it turns view actions into model calls, and it turns model and
 * playback callbacks back into view instructions. Page state lives as bits in mFlags: play state,
 * which edit panel is open, draft origin and edits, and the publishing or saving lock. Each helper
 * reads and updates those bits. onIViewReceivedIntent takes the materials from MoodMaterials'
 * static transmit holder and sets up the model. onIViewCreated then binds the play module and the
 * model and starts playback, and onIViewDestroyed undoes those bindings and deletes temporary
 * resource files. Publishing and draft saving follow the same path: screenshot callback,
 * background cover rendering, then a runnable posted to the UI that opens the publish page or
 * finishes.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.EsserTime;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.ImageSynthesisUtil;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.MoodSeekBarAnchor;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodCoverGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodVideoScreenshotCallback;
import com.pelnoren.chunk.controller.activity.mood.edit.score.MoodScoreActivity;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackUploadDrySoundDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.publish.MoodPublishActivity;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodSaveDraftTask;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.users.work.WorkInfoModel;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditDialogueContentDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditPageReturnDialog;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.party.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter, as the receiver of model and play-module callbacks, and as an event
 * observer, so every callback ends up in this one instance and shares mFlags.
 */
public class MoodEditPresenter extends MoodEditContract.IPresenter implements MoodEditContract.IModel.Binder, MoodEditContract.IModel.PlayModuleBinder, EventObserver {
    /**
     * Each flag is a distinct power of two, so several can be held together in mFlags and tested
     * with hasFlag; the values are not declared in numeric order, but none of them overlap.
     */
    private static final int FLAG_AUDIO_PLAYING = 1;//音频播放中
    private static final int FLAG_AUDIO_STOPPED = 2;//音频停止
    private static final int FLAG_LOOP_MODE = 4;//环播模式
    private static final int FLAG_RANGE_MODE = 8;//范围播放模式
    private static final int FLAG_DIALOGUE_EDIT_COMPONENT_OPENING = 16;//对白编辑面板正在打开
    private static final int FLAG_IMAGE_EDIT_COMPONENT_OPENING = 32;//图片编辑面板正在打开
    private static final int FLAG_MUSIC_EDIT_COMPONENT_OPENING = 64;//音频编辑面板正在打开
    private static final int FLAG_VOLUME_EDIT_COMPONENT_OPENING = 128;//音量编辑面板正在打开
    private static final int FLAG_STICKER_EDIT_COMPONENT_OPENING = 256;//贴纸编辑面板正在打开
    private static final int FLAG_CAN_ADD_DIALOGUE = 512;//当前持有进度可添加对白
    private static final int FLAG_DIALOGUE_BINDING = 1024;//对白绑定中
    private static final int FLAG_IGNORE_PROGRESS = 2048;//屏蔽播放进度回调
    private static final int FLAG_IGNORE_PRIVATE_MOOD_PUBLISH = 4096;//忽略发布私密心情指令
    private static final int FLAG_FROM_DRAFT = 8192;//是否草稿
    private static final int FLAG_DRAFT_EDITED = 65536;//草稿发生改变
    private static final int FLAG_SAVING_DRAFT = 32768;//保存草稿中
    private static final int FLAG_PUBLISHING = 16384;//发布中
    /**
     * Set while a publish or a draft save is in flight; back press, play toggling, opening panels
     * and saving all return early while either bit is set.
     */
    private static final int MASK_CAN_NOT_OPERATE = FLAG_PUBLISHING | FLAG_SAVING_DRAFT;//不能进行操作
    private static final int FLAG_COVER_EDIT_COMPONENT_OPENING = 131072;//封面编辑面板正在打开
    private static final int FLAG_DIALOGUE_TIME_EDIT_OPENING = 262144;//对白时间轴编辑面板正在打开
    private static final int FLAG_RELEASE_FACEBOOK_LOG_MANAGER = 524288;//是否需要销毁 MoodFacebookLogManager 对象
    private static final int FLAG_VIEW_STOPPED = 1048576;//VIEW是否停止
    /**
     * Covers the six panel flags only; the dialogue time-edit flag is separate, and
     * closeAnyComponent checks it inside the dialogue branch.
     */
    private static final int MASK_ANY_EDIT_COMPONENT_OPENING = FLAG_DIALOGUE_EDIT_COMPONENT_OPENING | FLAG_IMAGE_EDIT_COMPONENT_OPENING | FLAG_MUSIC_EDIT_COMPONENT_OPENING | FLAG_VOLUME_EDIT_COMPONENT_OPENING |
            FLAG_STICKER_EDIT_COMPONENT_OPENING | FLAG_COVER_EDIT_COMPONENT_OPENING;//任何一个操作面板在打开
    private static final int FLAG_PLAY_PAUSED_BY_AUTO_OPEN_SCORE_PAGE = 2097152;//为进入分数计算界面暂停播放标志
    private static final int FLAG_TONE_CHANGED_SYNC_VIDEO_PROGRESS = 4194304;//音效改变时主动同步视频进度
    private static final int FLAG_LYRICS_HAS_SHOW_FOR_LOOK = 8388608;//歌词标志是否展开给用户查看，未收起时，播放暂停，录音暂停和录音回放不走程序编辑流程
    private static final int FLAG_CHORUS_INTELLIGENT_RECOGNITION = 16777216;//是否合唱伴奏支持智能识谱
    private static final int FLAG_ORIGINAL_PLAYER_STATE_PLAYING = 33554432;//记录去齿音处理暂停播放时的播放状态是否为播放中
    private static final int FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT = 67108864;//添加读写权限进程保存草稿
    private static final int FLAG_NEED_RESUME_PLAYBACK = 134217728;//判断是否需要重启播放
    /**
     * Request codes that handleActivityResult uses to tell apart the album picker, the publish
     * page and the score page.
     */
    private final int REQUEST_CUSTOM_CODE = 1;
    private final int REQUEST_CODE_PUBLISH = 2;
    private final int REQUEST_CODE_SCORE = 3;

    /**
     * Starting in the stopped state makes the first play() call startPlay instead of resumePlay.
     */
    public MoodEditPresenter() {
        mFlags |= FLAG_AUDIO_STOPPED;
    }

    private int mFlags;//标志内容
    /**
     * Download callbacks compare against this field, so a result for an image that is no longer
     * the latest pick is dropped.
     */
    private MoodImageEntity mLastSelectedImage;//最后选择的图片
    private MoodMusicEntity mLastSelectedMusic;//最后选择的音乐
    /**
     * Stamped on each chorus image request; both stages of the chorus load check it, so only the
     * newest request can apply its image.
     */
    private long mLastChorusImageGenerateTimeMillis;//最后一次合唱图片操作时间

    /**
     * Holds at most one task, which is run after the score page returns while playback was paused
     * for it; a later task replaces an earlier one.
     */
    private Runnable mRunOnScorePageResultTask;//进入分数界面返回结果回调
    private Runnable mDismissVoiceAutoAlignedHintTask;
    /**
     * Produces the cover, sticker layer, chorus image and custom background paths;
     * onIViewDestroyed hands this instance's folders and files to BackgroundFileCleaner.
     */
    private final MoodResourcesFileGenerator mResourcesFileGenerator = new MoodResourcesFileGenerator();

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean recreated, Bundle savedInstanceState) {
        // The interceptors added here are removed in onIViewDestroyed, so the two calls must stay
        // balanced.
        ImmersiveHint.addInterceptor();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (null != appStatusConfig) {
            appStatusConfig.addInterceptor();
        }
        mView.onReceivedConfigureResultInstructions(1, null);
        // A recreated page or a missing intent closes at once instead of rebuilding the edit
        // state.
        if (null == intent || recreated) {
            mView.onReceivedFinishInstructions();
            return;
        }
        // The materials come from MoodMaterials' static transmit holder rather than from intent
        // extras; if the holder is empty, the page closes.
        MoodMaterials materials = MoodMaterials.provideActivityDataTransmit();
        if (null == materials) {
            mView.onReceivedFinishInstructions();
            return;
        }
        //配置频率更新
        mModel.configProgressNotifyToMainThreadInterval(32);
        // The main-thread progress interval is set to twice the internal notify interval, so the
        // view gets every other progress tick at most.
        mModel.configProgressNotifyInterval(16);
        if (0 != intent.getIntExtra("is", 0)) {
            addFlag(FLAG_IGNORE_PRIVATE_MOOD_PUBLISH);
        }
        // A draft keeps its tone and reverberation ids and strengths, so onToneIdChanged and
        // onReverberationIdChanged can restore the saved strength instead of the cached one; -1
        // means no draft value.
        if (1 == intent.getIntExtra("mood_from_draft", 0)) {
            addFlag(FLAG_FROM_DRAFT);
            mView.onReceivedOpenAnimationConfig(1);
            mDraftToneStrength = materials.getToneStrength();
            mDraftReverberationStrength = materials.getReverberationStrength();
            mDraftToneId = materials.getToneId();
            mDraftReverberationId = materials.getReverberationId();
        } else {
            mView.onReceivedOpenAnimationConfig(2);
            mDraftToneStrength = -1;
            mDraftReverberationStrength = -1;
            mDraftToneId = -1;
            mDraftReverberationId = -1;
        }
        // Script types 5 and 6 (the room types in branchEvent) create a log manager that this page
        // owns; the flag tells onIViewDestroyed to release it.
        if (materials.scriptType == 6 || materials.scriptType == 5) {
            MoodFacebookLogManager.createStartWithEditInstance();
            addFlag(FLAG_RELEASE_FACEBOOK_LOG_MANAGER);
        }

        // The manager may be absent, in which case nothing is logged.
        MoodFacebookLogManager manager = MoodFacebookLogManager.currentNullableInstance();
        if (null != manager) {
            manager.logFacebookEventEdit(mView.onProvideViewInstance(), materials.scriptType, null != materials.chorusMaterials, hasFlag(FLAG_FROM_DRAFT));
            manager.logRecordEdit(mView.onProvideViewInstance(), materials.scriptType, null != materials.videoMaterials);
        }
        MoodImageEntity image = materials.getImage();
        MoodImageEntity forceLoadImage = null;
        boolean acceptedCoverImage = false;//是否接纳封面图片作为默认图片
        // No preset image: a chorus gets a generated default chorus image, which is applied after
        // the model is initialised; otherwise the script's exclusive image or the user portrait is
        // suggested, and the cover image is accepted as default.
        if (null == image) {//未预设图片内容
            if (null != materials.chorusMaterials) {//合唱试唱
                forceLoadImage = new MoodResources().generateDefaultChorusImage(mResourcesFileGenerator);
            } else {
                if (null != materials.scriptExclusiveImage) {//默认独占脚本图片
                    materials.changeSuggestImage(materials.scriptExclusiveImage);
                } else {
                    MoodImageEntity userPortraitImage = materials.getUserPortraitImage();//默认用户头像图片
                    if (null != userPortraitImage) {
                        materials.changeSuggestImage(userPortraitImage);
                    }
                }
                acceptedCoverImage = true;
            }
        } else if (image.isScriptImage && null != materials.scriptExclusiveImage) {//脚本图片且含有独占图片
            materials.changeSuggestImage(materials.scriptExclusiveImage);
            acceptedCoverImage = true;
        } else if (image.isAvatarImage) {//用户头像图片
            materials.changeSuggestImage(materials.getUserPortraitImage());
            acceptedCoverImage = true;
        }
        // When music cannot be changed, the cover music is accepted. When it can, it is accepted
        // only if the current music is a script music and an exclusive script music exists.
        boolean acceptedCoverMusic = true;//是否接纳封面音乐
        if (materials.canChangeMusic) {//可更换音乐
            MoodMusicEntity music = materials.getMusic();
            if (null != music && music.isScriptMusic && null != materials.scriptExclusiveMusic) {//默认独占脚本音乐
                materials.changeMusic(materials.scriptExclusiveMusic);
                acceptedCoverMusic = true;
            } else {
                acceptedCoverMusic = false;
            }
        }
        MoodScoreMaterials scoreMaterials = materials.scoreMaterials;
        if (null != scoreMaterials) {

            MoodEditScoreConfig moodEditScoreConfig = HelperUtils.getHelperAppInstance().getMoodEditScoreConfig();
            float proportion = 0;//分数进度
            // proportion becomes a percentage of the best possible pitch score: 450 points over 5
            // self-sung lines gives 450 / 500 = 0.9, so 90; with zero lines it stays 0.
            if (scoreMaterials.selfSingedLineCount > 0) {
                proportion = scoreMaterials.pitchScore / (scoreMaterials.selfSingedLineCount * 100 * 1f);//自唱行分数
            }
            proportion *= 100;
            //评级
            ArrayList<MoodEditScoreConfig.Level> levels = moodEditScoreConfig.getLevels();
            if (null != levels) {
                Random random = new Random();
                // Levels are scanned in list order and the first whose threshold is at or below
                // the percentage wins, so the configuration order decides the level.
                for (int i = 0; i < levels.size(); i++) {
                    MoodEditScoreConfig.Level level = levels.get(i);
                    if (level.proportion <= proportion) {
                        if (scoreMaterials.pitchScore > 0) {
                            int score;
                            // A leading score of -1 means none was stored, so one is drawn from
                            // [min, max), which needs max > min; a stored score is reused so
                            // reopening does not reroll it.
                            if (materials.singScoreLeading == -1) {
                                // For example, min 80 and max 95 yields a score from 80 to 94.
                                score = random.nextInt(level.max - level.min) + level.min;
                                materials.setSingScoreLeading(level, score);
                            } else {
                                materials.setSingScoreLeading(level, materials.singScoreLeading);
                            }
                        } else {
                            // A zero pitch score still gets the matching level, but with a score
                            // of 0.
                            materials.setSingScoreLeading(level, 0);
                        }
                        break;
                    }
                }
            }
        }
        String nickname;
        // Each nickname over 12 characters is cut to its first 11 and wrapped in the
        // mood_edit_more format; a chorus joins both names as "mine & theirs".
        if (null != materials.chorusMaterials && null != materials.chorusMaterials.sourceUser) {
            String currentUserNickname = BaseUserConfig.ins().getUserNickname();
            if (currentUserNickname.length() > 12) {
                currentUserNickname = mView.onProvideViewInstance().getString(R.string.mood_edit_more, currentUserNickname.substring(0, 11));
            }
            String sourceUserNickname = materials.chorusMaterials.sourceUser.getNickname();
            if (sourceUserNickname.length() > 12) {
                sourceUserNickname = mView.onProvideViewInstance().getString(R.string.mood_edit_more, sourceUserNickname.substring(0, 11));
            }
            nickname = currentUserNickname + " & " + sourceUserNickname;
        } else {
            nickname = BaseUserConfig.ins().getUserNickname();
            if (nickname.length() > 12) {
                nickname = mView.onProvideViewInstance().getString(R.string.mood_edit_more, nickname.substring(0, 11));
            }
        }
        // The nickname is set before initialMoodMaterials so the model builds the cover with it.
        materials.setCoverNickname(nickname);
        mModel.initialMoodMaterials(materials, acceptedCoverImage, acceptedCoverMusic);
        // The forced chorus image is applied only after the model holds the materials, because
        // changeImage reads them from the model.
        if (null != forceLoadImage) {
            changeImage(forceLoadImage, false);
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        // Subscribed here and unsubscribed in onIViewDestroyed.
        mModel.subscribeAudioService(activity, null, null);
        int scriptId;
        MoodMusicEntity music = materials.getMusic();
        // Script type 0, or no music, reports id 0; otherwise the music's report beat id is used.
        if (materials.scriptType == 0 || null == music) {
            scriptId = 0;
        } else {
            scriptId = music.getReportBeatId();
        }
        MoodVideoMaterials videoMaterials = materials.videoMaterials;
        // Reported length in whole seconds after the skipped lead-in; integer division floors, so
        // 12900 ms minus 900 ms skip gives 12.
        int time = (mModel.provideDurationTimeMillis() - mModel.provideSkipTime()) / 1000;
        if (null != videoMaterials) {
            int effect = 0;
            // Only the last used preassembled effect id is reported, or 0 when there is none.
            if (!CollectionUtils.isEmpty(videoMaterials.usedPreassemblingEffectIds)) {
                effect = videoMaterials.usedPreassemblingEffectIds[videoMaterials.usedPreassemblingEffectIds.length - 1];
            }
            BehaviorManager.ins().editMoodRecord(scriptId, materials.getReportScriptType(),
                    hasFlag(FLAG_FROM_DRAFT) ? "draftBox" : "recordPage", true, videoMaterials.filterId, videoMaterials.isFaceBeautyClosed() ? 0 : 1, videoMaterials.eyeEnlarge,
                    videoMaterials.faceLift, videoMaterials.faceBeauty, videoMaterials.complexion, videoMaterials.chin, effect, time);
        } else {
            BehaviorManager.ins().editMoodRecord(scriptId, materials.getReportScriptType(),
                    hasFlag(FLAG_FROM_DRAFT) ? "draftBox" : "recordPage", false, 0, 0, 0, 0, 0, 0, 0, 0, time);
        }
    }

    /**
     * 打开打分配置面板
     */
    @Override
    public void openScoreConfigure(boolean nextStep) {
        // With any panel open and the lyrics not expanded, this call only closes the top panel;
        // the score page opens on a later call.
        if (hasFlag(FLAG_COVER_EDIT_COMPONENT_OPENING | MASK_ANY_EDIT_COMPONENT_OPENING) && !hasFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK)) {
            closeAnyComponent(false);
        } else {
            MoodScoreActivity.open(mView.onProvideViewInstance(), nextStep, mModel.provideMoodMaterials(), REQUEST_CODE_SCORE);
            // An automatic open pauses playback and marks it, so handleActivityResult restarts
            // playback and runs deferred work when the score page returns.
            if (!nextStep) {
                addFlag(FLAG_PLAY_PAUSED_BY_AUTO_OPEN_SCORE_PAGE);
                mModel.pausePlay();
            }
        }
    }

    /**
     * 保存草稿数据
     */
    @Override
    public void saveDraft() {
        // With no back and no settings trip, a successful save finishes the page with result 3.
        cutFirstFrameAndSaveDraftAndQuit(false, false);
        BehaviorManager.ins().saveMoodRecord(false);
    }

    private void branchEvent(String eventName) {
        // Builds an analytics event from the materials: the media type, a beat type mapped from
        // scriptType (default "select"), and a single type.
        MoodMaterials mMaterials = mModel.provideMoodMaterials();
        String mMediaType = mMaterials.videoMaterials != null ? "video" : "audio";
        String mBeatType = "select";
        switch (mMaterials.scriptType) {
            case 0:
                mBeatType = "speak";
                break;
            case 3:
                mBeatType = "cappella";
                break;
            case 4:
                mBeatType = "play";
                break;
            case 5:
            case 6:
                mBeatType = "room";
                break;
        }
        String mSingleType = "";
        // Character 1 gives "base"; any other nonzero character leaves it empty, and a chorus with
        // a source feed or a room duet overrides it with "normal".
        if (mMaterials.songsMoodCharacter != 0) {

            if (mMaterials.songsMoodCharacter == 1) {
                mSingleType = "base";
            }
        }
        if (mMaterials.chorusMaterials != null) {
            if (!TextUtils.isEmpty(mMaterials.chorusMaterials.sourceFeedId)) {
                mSingleType = "normal";
            }
        }
        if (mBeatType.equals("room")) {
            if (mMaterials.roomTypeMoodIsDuet == 1) {
                mSingleType = "normal";
            }
        }
        String mCurrentBranchId = mMaterials.getBranchRootId();
        // No branch root id means no event is sent; drafts append "_1" to the id.
        if (TextUtils.isEmpty(mCurrentBranchId))
            return;
        if (hasFlag(FLAG_FROM_DRAFT)) {
            mCurrentBranchId += "_1";
        }
        BranchAnalysis mBranchAnalysis = new BranchAnalysis();
        mBranchAnalysis.eventFeedCustom(mView.onProvideViewInstance(), mCurrentBranchId, BaseUserConfig.ins().getUserId(), eventName, mBeatType, mSingleType, mMediaType);
    }

    /**
     * 跳转开通会员页面
     */
    @Override
    public void openVip() {
        if (!mView.onProvideViewInstance().isFinishing()) {
            // Remembers whether audio was playing, so that event 73 with true resumes playback
            // only in that case.
            if (hasFlag(FLAG_AUDIO_PLAYING)) {
                addFlag(FLAG_NEED_RESUME_PLAYBACK);
            } else {
                removeFlag(FLAG_NEED_RESUME_PLAYBACK);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("Origin", 19);
            Intent intent = new Intent(mView.onProvideViewInstance(), VipShopActivity.class);
            intent.putExtras(bundle);
            mView.onReceivedOpenActivityInstructions(intent, false);
        }
    }

    /**
     * 关闭使用券提醒
     */
    @Override
    public void dismissExperienceTip() {
        if (mView != null) {
            // The tip and the video seek bar are toggled together: hiding one shows the other.
            mView.onReceivedDismissExperienceTip();
            mView.onReceivedShowOrHideVideoSeekBar(true);
        }
    }

    /**
     * 显示使用券音效改变的提醒
     */
    @Override
    public void showExperienceTip() {
        // The tip is shown only to non-VIP users, and only until it is dismissed for good on this
        // page.
        if (mView != null && !doNotShowExperienceTip && !BaseUserConfig.ins().isVipAvailable()) {
            mView.onReceivedShowExperienceTip();
            mView.onReceivedShowOrHideVideoSeekBar(false);
        }
    }

    /**
     * Set by the "do not show again" action and by event 52; it also lets openEditVolumeComponent
     * pass dialogueFlag as true.
     */
    private boolean doNotShowExperienceTip = false;//是否当前界面已经不再显示试用工具弹窗提示

    /**
     * 不在显示使用券提醒
     */
    @Override
    public void doNotShowAgainExperienceTip() {
        doNotShowExperienceTip = true;
        if (mView != null) {
            mView.onReceivedDismissExperienceTip();
            mView.onReceivedShowOrHideVideoSeekBar(true);
        }
    }

    /**
     * 展示重新录制对话框
     */
    @Override
    public void showRecordAgainHint() {

        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_edit_rerecord_hint, R.string.confirm, R.string.cancel,
                new HintAction() {
                    @Override
                    public void onAction() {
                        // Playback is stopped and unbound before the page closes with result 123,
                        // which carries the current de-noise id back to the caller.
                        mModel.stopPlay();
                        mModel.unbindPlayModule();
                        mView.onReceivedCloseAnimationConfig(2);
                        //删除草稿操作产生的文件
                        checkIsStoragePermissionByInProcessSaveDraft();
                        Intent intent = new Intent();
                        intent.putExtra("noise_id", mModel.provideDeNoiseId());
                        mView.onReceivedFinishInstructions(123, intent);

                        //用户点击重新录制
                        int duration = (mModel.provideDurationTimeMillis() - mModel.provideSkipTime()) / 1000;
                        BehaviorManager.ins().rerecordMoodRecord(duration);
                    }
                }, null);
    }

    /**
     * 打开反馈窗口
     */
    @Override
    public void openFeedbackDialog() {
        // Any dialog this page owns is hidden and playback paused before the parameters are
        // gathered; the pause happens even if the materials turn out to be missing.
        DialogHint.hideOwnDialog(mView.onProvideViewInstance());
        pause();
        final BeatFeedbackParameter parameter = new BeatFeedbackParameter();
        parameter.setSource("feedEdit");
        MoodMaterials materials = mModel.provideMoodMaterials();
        if (null == materials) {
            return;
        }
        // A chorus reports its source feed id when it has one, and its parent feed id otherwise.
        if (materials.chorusMaterials != null) {
            if (!TextUtils.isEmpty(materials.chorusMaterials.sourceFeedId)) {
                parameter.setFeedId(materials.chorusMaterials.sourceFeedId);
            } else {
                parameter.setFeedId(materials.chorusMaterials.parentFeedId);
            }
        }
        MoodMusicEntity music = materials.getMusic();
        if (null != music) {
            parameter.setBeatId(String.valueOf(music.getId()));
            // Without an audio type, the Old accompaniment type is reported.
            if (materials.audioType != null) {
                parameter.setAudioBit(materials.audioType.getType());
            } else {
                parameter.setAudioBit(AccompanyUtils.AccompanyAudioType.Old.getType());
            }
            // Headset status 2 maps to 1 and status 3 maps to 2; anything else is reported as 0.
            int ear = 0;
            if (materials.headsetStatus == 2) {
                ear = 1;
            } else if (materials.headsetStatus == 3) {
                ear = 2;
            }
            parameter.setHeadsetStatus(ear);
        }
        // Reads the system stream volume, or reports 0 when no AudioManager is available.
        AudioManager audioManager = (AudioManager) mView.onProvideViewInstance().getSystemService(Context.AUDIO_SERVICE);
        int earVolume = 0;
        if (audioManager != null) {
            earVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }
        parameter.setTuningParameters(mModel.provideCurrentVoiceVolume(), earVolume, materials.voiceStartTimeMillis, mModel.provideToneId(), mModel.provideReverberationId());
        parameter.setNoiseReductionType(MoodEditDeNoiseType.getSubmitDeNoiseType(mModel.provideDeNoiseId()));
        parameter.setRemoveDentalSounds(MoodEditDeEsserType.getSubmitDeEsserType(mModel.provideDeEsserId()));
        MoodEditToneType mToneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
        // The change-sound volume is included only when the current tone is the chorus engine.
        if (null != mToneType && mToneType.engineId == MoodEditToneType.chorusEngineId()) {
            parameter.setChangeSoundVolume(mModel.provideToneStrength());
        }
        parameter.setFilesInfo(materials.voiceFilePath, materials.getDuration(), materials.voiceFileMd5);
        parameter.setDuration(materials.getDuration());
        final RecordFeedbackDialogFragment recordFeedbackDialogFragment = RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), parameter);
        recordFeedbackDialogFragment.setMIMoodEditListener(new RecordFeedbackDialogFragment.IMoodEditListener() {
            @Override
            public void onFeedbackTypeChooseUploadDrySound(BeatFeedbackParameter mParameter) {
                recordFeedbackDialogFragment.dismissAllowingStateLoss();
                // A parameter set that was already uploaded just shows the success toast again.
                if (RecordFeedbackManager.INSTANCE.isUploaded(mParameter)) {
                    ToastUtils.showText(R.string.singing_related_feedback_success);
                    return;
                }
                // Uploading the dry sound needs consent: agreeing opens the upload dialog, and
                // declining sends the plain feedback instead.
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 200, R.string.edit_related_location_problem_upload_parameter_tip, R.string.edit_related_agree, R.string.edit_related_disagree, new HintAction() {
                    @Override
                    public void onAction() {
                        // Kept in a field so the asynchronous success and failure callbacks can
                        // dismiss the current dialog.
                        mDrySoundDialogFragment = RecordFeedbackUploadDrySoundDialogFragment.newInstance(mView.onProvideViewInstance());
                        mDrySoundDialogFragment.setMListener(new RecordFeedbackUploadDrySoundDialogFragment.IOnUploadCloseProcessListener() {
                            @Override
                            public void onUploadStart() {
                                RecordFeedbackManager.INSTANCE.startTurnDrySoundFile(mView.onProvideViewInstance(), new RecordFeedbackManager.IBeatFeedbackDryListener() {
                                    @Override
                                    public void onBeatFeedbackDrySuccess() {
                                        if (null != mDrySoundDialogFragment) {
                                            mDrySoundDialogFragment.dismissAllowingStateLoss();
                                        }
                                        ToastUtils.showText(R.string.singing_related_feedback_success);
                                    }

                                    @Override
                                    public void onBeatFeedbackDryFailed(int code, String msg) {
                                        if (null != mDrySoundDialogFragment) {
                                            mDrySoundDialogFragment.dismissAllowingStateLoss();
                                        }
                                        ToastUtils.showText(msg);

                                    }
                                }, mParameter, mDrySoundDialogFragment);
                            }

                            @Override
                            public void onUploadClose() {
                                RecordFeedbackManager.INSTANCE.stopAudioLinkerAndUpload();
                                simpleFeedback(mParameter);
                            }
                        });
                        DialogHint.make(mDrySoundDialogFragment).show();
                    }
                }, new HintAction() {
                    @Override
                    public void onAction() {
                        simpleFeedback(mParameter);
                    }
                });
            }
        });
        DialogHint.make(recordFeedbackDialogFragment).show();
    }

    /**
     * 歌词识谱展示
     */
    @Override
    public void showLyricsIdentificationVoice() {
        // Acts as a three-way toggle: with a panel open it closes that panel, otherwise it
        // collapses expanded lyrics or expands collapsed ones.
        if (hasFlag(FLAG_COVER_EDIT_COMPONENT_OPENING | MASK_ANY_EDIT_COMPONENT_OPENING) && !hasFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK)) {
            closeAnyComponent(false);
        } else if (hasFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK)) {
            removeFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK);
            mView.onReceivedChorusPlateIdentificationVoiceState(false, false);
        } else {
            addFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK);
            mView.onReceivedChorusPlateIdentificationVoiceState(true, false);
        }
    }

    private RecordFeedbackUploadDrySoundDialogFragment mDrySoundDialogFragment = null;

    /**
     * Created on the first start by registerForActivityResult; the custom image actions show an
     * error while it is still null.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils = null;

    /**
     * 耳返合唱调用参数配置接口
     */
    @Override
    public void uploadEQParams() {
        MoodEditEqualizerType mEqualizerType = mModel.provideEQ();
        // Only engine 2 with strength support posts its parameters, serialised as JSON text.
        if (null != mEqualizerType && mEqualizerType.engineId == 2 && mEqualizerType.supportStrength) {
            mModel.requestPostEditParameters(mView.onProvideViewInstance(), mEqualizerType.generateParamsToJson().toString());
        }
    }

    @Override
    protected void onIViewCreated() {
        // Listens for events 52 and 73; onIViewDestroyed removes both listeners.
        EventProxy.addEventListener(this, 52, 73);
        MoodMaterials materials = mModel.provideMoodMaterials();
        if (null != materials && null != materials.scoreMaterials) {
            mView.onReceivedLevel(materials.getSingScoreLevel(), materials.scoreMaterials.pitchScore);
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        Resources resources = activity.getResources();
        if (null == materials) {
            return;
        }
        // The label is the script name, a fixed a cappella string for type 3, or, for type 2 with
        // an imported (negative id) music, the import prefix plus the name.
        String singType = materials.scriptName;
        if (materials.scriptType == 3) {
            singType = resources.getString(R.string.accapella);
        } else if (materials.scriptType == 2) {
            MoodMusicEntity music = materials.getMusic();
            if (null != music && music.getId() < 0) {
                singType = resources.getString(R.string.selected_import) + singType;
            }
        }
        // && binds tighter than ||, so feedback is shown either for type 2 audio-only mood with
        // positive music id, or for an audio-only chorus with positive script id.
        if (materials.scriptType == 2 && materials.videoMaterials == null
                && materials.getMusic() != null && materials.getMusic().getId() > 0
                || materials.scriptId > 0 && materials.chorusMaterials != null && materials.videoMaterials == null) {
            mView.onReceivedShowOrHideFeedback(View.VISIBLE);
        } else {
            mView.onReceivedShowOrHideFeedback(View.GONE);
        }
        // Any earlier bindings are released before rebinding, so a repeated create does not leave
        // two subscriptions active.
        unbindSubscription(mPlayModuleSubscription);
        mPlayModuleSubscription = null;
        mPlayModuleSubscription = mModel.bindPlayModule(activity, this);
        mView.onReceivedRecordParams(62, mModel.provideDurationTimeMillis(), mModel.provideVideoWidth(), mModel.provideVideoHeight(),
                mModel.provideCanChangeMusic(), mModel.provideCanTune(), hasFlag(FLAG_FROM_DRAFT), mModel.provideVideoMaterials() != null, singType);
        unbindSubscription(mSubscription);
        mSubscription = null;
        mSubscription = mModel.bind(this);
        play();
        // The score page opens by itself only for new records that have a score configuration;
        // otherwise its entry is hidden or left to the user.
        if (materials.hasScoreConfigure()) {
            if (!hasFlag(FLAG_FROM_DRAFT)) {
                openScoreConfigure(false);
            }
        } else {
            mView.onReceivedGoneScoreConfigure();
        }

        //体验卡功能
        MoodEditToneType moodEditToneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
        MoodEditReverberationType moodEditReverberationType = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
        // Opening with a VIP tone or reverberation shows the trial tip at once.
        if ((moodEditToneType != null && moodEditToneType.isVipType) || (moodEditReverberationType != null && moodEditReverberationType.isVipType)) {
            showExperienceTip();
        }
        if (!hasFlag(FLAG_FROM_DRAFT)) {
            mView.onReceivedShowRecordAgain();
        } else {
            mView.onReceivedHideRecordAgain();
        }
        RecordFeedbackManager.INSTANCE.clearSaveParameter();
        // The reply arrives in onRequestEditParameters.
        mModel.requestGetEditParameters(mView.onProvideViewInstance());
        // Intelligent recognition needs a type 2 chorus accompaniment with recognition enabled and
        // a sung lyric; the lyrics then start expanded.
        boolean isChorus = materials.scriptType == 2 && materials.songsMoodCharacter == 1 && materials.isIdentificationVoice;
        if (isChorus) {
            NewLyricInfo lyricInfo = materials.getSingedLyric();
            if (lyricInfo != null) {
                addFlag(FLAG_CHORUS_INTELLIGENT_RECOGNITION);
                mView.onReceivedChorusPlateIdentificationVoice(View.VISIBLE);
                mView.onReceivedAccompanyLyricInformation(lyricInfo, BaseUserConfig.ins().getUserPortrait(), null, materials.publisherCharacter, materials.lyricCharacterRecords, materials.singedLyricStartIndex);
                addFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK);
                // When the score page opens automatically, handleActivityResult re-pushes the
                // lyric state instead of this delayed task.
                if (hasFlag(FLAG_FROM_DRAFT) || !materials.hasScoreConfigure()) {//草稿无跳转逻辑，或者歌词需要展示出来情况下，识谱二次推到给用户
                    new Task(1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int worker, Object[] params) {
                            // Runs after 600 ms on the UI thread, so it checks that the view still
                            // exists.
                            if (mView != null) {
                                mView.onReceivedChorusPlateIdentificationVoiceState(true, true);
                            }
                        }
                    }).postToUI(600L);
                }
            } else {
                mView.onReceivedChorusPlateIdentificationVoice(View.GONE);
            }
        } else {
            mView.onReceivedChorusPlateIdentificationVoice(View.GONE);
        }
        branchEvent("enterEditPage");
    }

    @Override
    protected void onIViewStarted() {
        // The permission launcher is registered once, on the first start, and kept in
        // mPermissionNoticeUtils for the life of the page.
        if (null == mPermissionNoticeUtils) {
            registerForActivityResult();
        }
        // The stopped flag is cleared before the queue is drained, so a task that reaches
        // onReceivedVoiceAutoAligned runs right away instead of being queued again.
        removeFlag(FLAG_VIEW_STOPPED);
        Runnable runnable;
        // Runs every task deferred while the page was stopped, in FIFO order, until poll returns
        // null.
        do {
            runnable = mRunOnNextStartTasks.poll();
            if (null != runnable) {
                runnable.run();
            }
        } while (null != runnable);
    }

    /**
     * Filled by onReceivedVoiceAutoAligned while FLAG_VIEW_STOPPED is set.
     */
    private final LinkedBlockingQueue<Runnable> mRunOnNextStartTasks = new LinkedBlockingQueue<>();

    @Override
    protected void onIViewStopped() {
        addFlag(FLAG_VIEW_STOPPED);
    }

    @Override
    protected void onIViewDestroyed() {
        // Reverses every registration made in onIViewReceivedIntent and onIViewCreated, then
        // deletes the temporary chorus, sticker layer, custom background and feedback dry sound
        // resources.
        EventProxy.removeEventListener(52, this);
        EventProxy.removeEventListener(73, this);
        ImmersiveHint.removeInterceptor();
        mModel.unsubscribeAudioService();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (null != appStatusConfig) {
            appStatusConfig.removeInterceptor();
        }
        unbindSubscription(mSubscription);
        mSubscription = null;
        unbindSubscription(mPlayModuleSubscription);
        mPlayModuleSubscription = null;
        new BackgroundFileCleaner().clean(new File[]{mResourcesFileGenerator.generateMoodCustomBackgroundResourcesFolder(),//自定义背景文件夹
                mResourcesFileGenerator.generateMoodCoverStickerLayerResourceFile(),//贴纸层图片资源文件
                mResourcesFileGenerator.generateMoodChorusImageResourceFolder(),//合唱图片资源文件夹
                mResourcesFileGenerator.generateMoodVoiceFeedbackDryResourceTempFile() //心情录制反馈上传干音文件
        }, false, true);
        // Only the instance this page created is released.
        if (hasFlag(FLAG_RELEASE_FACEBOOK_LOG_MANAGER)) {
            MoodFacebookLogManager.releaseInstance();
            removeFlag(FLAG_RELEASE_FACEBOOK_LOG_MANAGER);
        }
        mModel.stopVideo();
        mModel.releaseVideo();
        mModel.requestCancelAllDelayTasks();
    }

    @Override
    protected void onIViewFinishing() {
        // Video is stopped and released here already; onIViewDestroyed repeats the same two calls.
        super.onIViewFinishing();
        mModel.stopVideo();
        mModel.releaseVideo();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Album picks become MediaStore image URIs, built by appending each entity id to the
        // external content URI and skipping null entities; the result comes back in
        // onProcessCustomImagesSucceed or onProcessCustomImagesFailed.
        if (REQUEST_CUSTOM_CODE == requestCode) {//自定义
            if (resultCode == FragmentActivity.RESULT_OK) {
                ArrayList<LocalAlbumEntity> arrayList = data.getParcelableArrayListExtra("info");
                if (arrayList != null && arrayList.size() > 0) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (LocalAlbumEntity albumEntity : arrayList) {
                        if (albumEntity != null) {
                            uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumEntity.getId()));
                        }
                    }
                    if (uris.size() > 0) {
                        mModel.processSelectedCustomImages(mView.onProvideViewInstance().getContentResolver(), mResourcesFileGenerator, uris);
                    }
                }
            }
        } else if (REQUEST_CODE_PUBLISH == requestCode) {//发布
            // Publish results 2 and 3 close this page; a draft is sent on to the home activity
            // with the redirection code, and a new record returns the same result to its caller.
            if (resultCode == 2 || resultCode == 3) {//返回
                mView.onReceivedCloseAnimationConfig(0);
                if (hasFlag(FLAG_FROM_DRAFT)) {
                    data.setClass(mView.onProvideViewInstance(), PelnoRenActivity.class);
                    HomeRedirection.updateHomeIntent(data, 30003);
                    mView.onReceivedOpenActivityInstructions(data, true);
                } else {
                    mView.onReceivedFinishInstructions(resultCode, data);
                }
            } else {//草稿
                if (hasFlag(FLAG_FROM_DRAFT)) {
                    if (null != data && data.hasExtra("publish_page_edit_materials")) {
                        addFlag(FLAG_DRAFT_EDITED);
                    }
                } else {
                    if (null != data && data.hasExtra("publish_by_in_process_save_draft")) {
                        addFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                    }
                }
            }
            // Publishing ends here, whatever the result, so editing is allowed again.
            removeFlag(FLAG_PUBLISHING);
        } else if (REQUEST_CODE_SCORE == requestCode) {
            // Only a score page that was opened automatically restarts playback, runs the deferred
            // auto-aligned hint and re-expands the lyrics.
            if (hasFlag(FLAG_PLAY_PAUSED_BY_AUTO_OPEN_SCORE_PAGE)) {
                mModel.startPlay();
                removeFlag(FLAG_PLAY_PAUSED_BY_AUTO_OPEN_SCORE_PAGE);
                Runnable runnable = mRunOnScorePageResultTask;
                mRunOnScorePageResultTask = null;
                if (null != runnable) {
                    runnable.run();
                }
                if (hasFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK)) {
                    mView.onReceivedChorusPlateIdentificationVoiceState(true, true);
                }
            }
        }
    }

    @Override
    public void handleBackPressed() {
        // Back is ignored while publishing or saving; an open dialogue time editor takes the back
        // press as a cancel request.
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {
            return;
        }
        if (hasFlag(FLAG_DIALOGUE_TIME_EDIT_OPENING)) {
            cancelDialogueTimeEdit();
            return;
        }
        // An unedited draft closes at once; an edited draft asks whether to save. A new record
        // always shows the return dialog, and discarding it also deletes a permission-driven
        // draft.
        if (hasFlag(FLAG_FROM_DRAFT)) {
            if (hasFlag(FLAG_DRAFT_EDITED)) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_edit_quit_hint, R.string.mood_save, R.string.mood_not_save,
                        new HintAction() {
                            @Override
                            public void onAction() {
                                cutFirstFrameAndSaveDraftAndQuit(true, false);
                            }
                        }, new HintAction() {
                            @Override
                            public void onAction() {
                                mModel.stopPlay();
                                mModel.unbindPlayModule();
                                mView.onReceivedCloseAnimationConfig(1);
                                mView.onReceivedFinishInstructions();
                            }
                        });
            } else {
                mModel.stopPlay();
                mModel.unbindPlayModule();
                mView.onReceivedCloseAnimationConfig(1);
                mView.onReceivedFinishInstructions();
            }
        } else {
            mView.onReceivedShowReturnDialogInstructions(new MoodEditPageReturnDialog.MoodEditPageReturnDialogListener() {
                @Override
                public void onReturnClicked(boolean save) {
                    if (save) {
                        cutFirstFrameAndSaveDraftAndQuit(true, false);
                    } else {
                        mModel.stopPlay();
                        mModel.unbindPlayModule();
                        mView.onReceivedCloseAnimationConfig(2);
                        //删除草稿操作产生的文件
                        checkIsStoragePermissionByInProcessSaveDraft();
                        mView.onReceivedFinishInstructions();
                    }
                }
            });
        }
    }

    /**
     * A value of -1 means no range is active; startRangeMode sets these and stopRangeMode resets
     * them.
     */
    private int rangeStartTimeMillis = -1;
    private int rangeEndTimeMillis = -1;
    private final int loopStartTimeMillis = -1;
    private final int loopEndTimeMillis = -1;

    @Override
    public void play() {
        // Does nothing while playing; a stopped player starts from the beginning and a paused one
        // resumes. The flags themselves change later, in onPlayStarted or onPlayResumed.
        if (!hasFlag(FLAG_AUDIO_PLAYING)) {
            if (hasFlag(FLAG_AUDIO_STOPPED)) {
                mModel.startPlay();
            } else {
                mModel.resumePlay();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return hasFlag(FLAG_AUDIO_PLAYING);
    }

    /**
     * True only after playOrPause paused the audio; any play through playOrPause resets it.
     */
    private boolean isManualPause = false;//主动暂停

    @Override
    public boolean isManualPause() {
        return isManualPause;
    }

    @Override
    public void pause() {
        // Ending range mode first keeps a later range-end check from seeking back after the pause.
        if (hasFlag(FLAG_AUDIO_PLAYING)) {
            stopRangeMode();
            mModel.pausePlay();
        }
    }

    @Override
    public void playOrPause() {
        // The manual-pause marker changes only through this method, not through pause() or play().
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {
            return;
        }
        if (hasFlag(FLAG_AUDIO_PLAYING)) {
            stopRangeMode();
            pause();
            isManualPause = true;
        } else {
            play();
            isManualPause = false;
        }
    }

    @Override
    public void seekTo(int progressMillis) {
        mModel.seekTo(progressMillis);
    }

    @Override
    public void fanciedSeekTo(int msec) {
        // After the seek, add-dialogue availability is recalculated unless a dialogue is bound: at
        // or past the end it is turned off, and otherwise noneDialogueBind recomputes it when it
        // was off.
        mModel.fanciedSeekTo(msec);
        if (hasFlag(FLAG_DIALOGUE_BINDING)) return;
        int duration = mModel.provideDurationTimeMillis();
        if (msec >= duration) {//完成播放
            if (hasFlag(FLAG_CAN_ADD_DIALOGUE)) {//上次可添加对白
                removeFlag(FLAG_CAN_ADD_DIALOGUE);
                mView.onReceivedCanAddDialogueStateChanged(false);//不可添加对白
            }
        } else {
            if (!hasFlag(FLAG_CAN_ADD_DIALOGUE)) {//上次不可添加对白
                noneDialogueBind();
            }
        }
    }

    /**
     * Set once the user changes the EQ; after that, onRequestEditParameters no longer caches the
     * server's parameters.
     */
    private boolean isOpenVolumeDialog = false;//记录是否打开的是音量配置面板

    @Override
    public void publishMood() {
        MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
        MoodEditReverberationType reverberationId = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
        // The tone and reverberation lookups must find a type here, because their VIP fields are
        // read without a null check; non-VIP users with a VIP effect are sent to the VIP page
        // instead of publishing.
        if ((toneType.isVipType || reverberationId.isVipType) && !BaseUserConfig.ins().isVipAvailable()) {
            openVip();
            return;
        }
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        // The publishing flag locks other operations until the cover result is handled here or the
        // publish page returns.
        addFlag(FLAG_PUBLISHING);
        mView.onReceivedDisplayLoadingInstructions();
        mModel.pausePlay();
        // Playback is paused at position 0 before the screenshot is requested.
        mModel.seekTo(0);
        mView.onReceivedPrepareScreenshotInstructions(new MoodVideoScreenshotCallback() {
            @Override
            public void onScreenshot(final Context context) {
                // The cover is rendered on a background task, and its outcome is posted back to
                // the UI thread.
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int worker, Object[] params) {
                        MoodMaterials materials = mModel.provideMoodMaterials();
                        File file = mResourcesFileGenerator.generateMoodCoverResourceFile();//封面文件
                        File stickerLayerFile = mResourcesFileGenerator.generateMoodCoverStickerLayerResourceFile();//贴纸层图片资源文件
                        boolean coverFailed = false;
                        try {
                            // The cover file is recreated: it is created when it is missing,
                            // otherwise deleted and created again.
                            if ((!file.exists() && file.createNewFile()) || (file.delete() && file.createNewFile())) {
                                boolean chorusCover = false;
                                // A type 2 accompaniment with character 1 gets a composited cover:
                                // a placeholder drawable plus a mask that carries the sticker
                                // layer, nickname, title and style. Other moods get the
                                // generator's full cover.
                                if (materials.scriptType == 2 && materials.songsMoodCharacter == 1) {
                                    chorusCover = true;
                                }
                                if (chorusCover) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(mView.onProvideViewInstance().getResources(), R.drawable.library_chorus_empty);
                                    Bitmap mask = new MoodCoverGenerator().generateNormalMoodCoverMask(materials, -1, null, stickerLayerFile);
                                    Bitmap cover = ImageSynthesisUtil.compositeBitmap(mView.onProvideViewInstance(), materials.videoWidth, materials.videoHeight, materials.getCoverNickname(), materials.getCoverTitle(), materials.getCoverStyleId(), mask, bitmap);
                                    if (null != cover && !cover.isRecycled()) {
                                        try (FileOutputStream out = new FileOutputStream(file)) {
                                            // PNG output is lossless, so the quality argument has
                                            // no effect; the bitmap is recycled once written.
                                            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        }
                                        cover.recycle();
                                    }
                                } else {
                                    Bitmap bitmap = new MoodCoverGenerator().generateNormalMoodCover(context, materials, stickerLayerFile);
                                    if (null != bitmap && !bitmap.isRecycled()) {
                                        try (FileOutputStream out = new FileOutputStream(file)) {
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        }
                                        bitmap.recycle();
                                    }
                                }
                            }
                        } catch (Error | Exception ignored) {
                            coverFailed = true;
                        }
                        final boolean coverReady = !coverFailed;
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                if (null != materials && coverReady) {
                                    materials.setCoverFilePath(file.getAbsolutePath(), materials.getCustomCoverSourceFilePath(), materials.getCustomCoverVideoFrameIndex());
                                    Bundle bundle = new Bundle();
                                    // The materials are placed in the static transmit holder
                                    // before the publish page opens, because that page reads them
                                    // from there.
                                    MoodMaterials.buildActivityDataTransmitHolder(materials);
                                    if (hasFlag(FLAG_FROM_DRAFT)) {
                                        bundle.putInt("mood_from_draft", 1);
                                    }
                                    if (stickerLayerFile != null) {
                                        bundle.putString("mood_cover_sticker_layer_path", stickerLayerFile.getAbsolutePath());
                                    }
                                    mView.onReceivedOpenActivityForResultInstructions(MoodPublishActivity.class, bundle, REQUEST_CODE_PUBLISH, false);
                                    mView.onReceivedDismissLoadingInstructions();
                                } else {
                                    if (null != materials) {
                                        mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
                                    }
                                    mView.onReceivedDismissLoadingInstructions();
                                    // On failure the lock is released here, because the publish
                                    // page never opens.
                                    removeFlag(FLAG_PUBLISHING);
                                }
                            }
                        });
                    }
                }).postToBackground();
            }
        });
    }

    @Override
    public void openEditDialogueComponent(boolean switchOthers) {
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        // Opens only when no panel is open; with switchOthers and another panel open, this call
        // just closes that panel.
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_DIALOGUE_EDIT_COMPONENT_OPENING);
            mView.onReceivedOpenEditDialogueComponentInstruction(mModel.provideDialogues(), mModel.provideDialogueTextColors(), mModel.provideDialogueColorMode(),
                    mModel.provideMoodDialogueStyles(), mModel.provideSelectingDialogueStyle(), mModel.provideProgressTimeMillis(), mModel.provideDurationTimeMillis(),
                    mModel.provideParsedVolumes(), 62, hasFlag(FLAG_AUDIO_PLAYING), hasFlag(FLAG_CAN_ADD_DIALOGUE));
        } else if (switchOthers && !hasFlag(FLAG_DIALOGUE_EDIT_COMPONENT_OPENING)) {
            closeAnyComponent(true);
        }
        // Opening any panel collapses the expanded lyrics preview.
        checkLyricsPreviewIsHide();
    }

    @Override
    public void closeEditDialogueComponent() {
        if (hasFlag(FLAG_DIALOGUE_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_DIALOGUE_EDIT_COMPONENT_OPENING);
            stopRangeMode();
            mView.onReceivedCloseEditDialogueComponentInstruction();
            // Dialogues left without text are removed when the panel closes.
            mModel.clearEmptyDialogues();
        }
    }

    @Override
    public void openEditImageComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING);
            List<MoodImageCategoryEntity> categories = mModel.provideImageCategories();
            List<MoodCustomImageEntity> customImages = mModel.provideCustomImages();
            mView.onReceivedOpenEditImageComponentInstruction(categories, customImages);
            // Without cached categories, they are requested and the chorus swap button is
            // refreshed in onRequestImageCategoriesSucceed; otherwise it is refreshed here.
            if (null == categories || categories.size() == 0) {
                mModel.requestImageCategories(mView.onProvideViewInstance(), mResourcesFileGenerator);
            } else {
                refreshChorusImageSwitchStatus(false);
            }
        }
        checkLyricsPreviewIsHide();
    }

    @Override
    public void closeEditImageComponent() {
        if (hasFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING);
            stopRangeMode();
            mView.onReceivedCloseEditImageComponentInstruction(false);
            refreshChorusImageSwitchStatus(true);
        }
    }

    @Override
    public void openEditMusicComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_MUSIC_EDIT_COMPONENT_OPENING);
            List<MoodMusicCategoryEntity> categories = mModel.provideMusicCategories();
            mView.onReceivedOpenEditMusicComponentInstruction(categories);
            // Only a null list triggers a request here, while the image and sticker panels also
            // request on an empty list.
            if (null == categories) {
                mModel.requestMusicCategories(mView.onProvideViewInstance(), mResourcesFileGenerator);
            }
        }
        checkLyricsPreviewIsHide();
    }

    @Override
    public void closeEditMusicComponent() {
        if (hasFlag(FLAG_MUSIC_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_MUSIC_EDIT_COMPONENT_OPENING);
            stopRangeMode();
            mView.onReceivedCloseEditMusicComponentInstruction(false);
        }
    }

    @Override
    public void openEditVolumeComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING);
            MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
            MoodEditReverberationType reverberationId = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());

            MoodEditEqualizerType equalizerType = mModel.provideEQ();
            MoodEditDeEsserType deEsserType = MoodEditDeEsserType.lookForAudioEngineId(mModel.provideDeEsserId());
            MoodEditDeNoiseType deNoiseType = MoodEditDeNoiseType.lookForAudioEngineId(mModel.provideDeNoiseId());
            int alignmentMeansDials = mModel.provideVoiceAlignmentEachDialsMilliSeconds();
            boolean chorusR = mModel.provideHasChorus();
            boolean fromDraft = hasFlag(FLAG_FROM_DRAFT);
            boolean dialogueFlag = true;
            // dialogueFlag is false when a non-VIP user holds a VIP effect and the trial tip is
            // still allowed.
            if (!doNotShowExperienceTip && (toneType.isVipType || reverberationId.isVipType) && !BaseUserConfig.ins().isVipAvailable()) {
                dialogueFlag = false;
            }
            int recommendDials = mModel.provideRecommendVoiceAlignment();
            // Integer.MIN_VALUE means no recommendation; otherwise milliseconds become dial steps
            // centred on 30. With 10 ms per step, -50 ms gives -5 + 30 = 25, and division
            // truncates toward zero, so -55 ms also gives 25.
            if (recommendDials != Integer.MIN_VALUE) {
                recommendDials = recommendDials / alignmentMeansDials + 30;
            }
            mView.onReceivedOpenEditVolumeComponentInstruction(mModel.provideCanSelectedTones(), toneType,
                    mModel.provideCanSelectedReverberations(), reverberationId, mModel.provideCanSelectedEqualizers(), equalizerType,
                    mModel.provideCanSelectedDeNoise(), deNoiseType, mModel.provideCanSelectedDeEsser(), deEsserType, mModel.provideCurrentVoiceVolume(),
                    mModel.provideVoiceMaxVolume(), mModel.provideCurrentTaVoiceVolume(), mModel.provideVoiceTaMaxVolume(), mModel.provideCurrentMusicVolume(), mModel.provideMusicMaxVolume(),
                    mModel.provideCurrentVoiceAlignment() / alignmentMeansDials + 30, recommendDials, 60, alignmentMeansDials, chorusR, fromDraft, dialogueFlag);
        }
        checkLyricsPreviewIsHide();
    }

    @Override
    public void closeEditVolumeComponent() {
        // A non-VIP user with a VIP tone or reverberation cannot close the panel; a dialog offers
        // the VIP page or a reset to defaults.
        if (checkNonVipAndChooseVipSoundEffect()) {
            showNonVipDialogHint();
        } else if (hasFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditVolumeComponentInstruction(false);
        }
    }

    @Override
    public void openEditStickerComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING);
            List<MoodStickerCategoryEntity> categories = mModel.provideStickerCategories();
            mView.onReceivedOpenEditStickerComponentInstruction(categories);
            // Like the image panel, an empty or missing category list triggers a request.
            if (null == categories || categories.size() == 0) {
                mModel.requestStickerCategories(mView.onProvideViewInstance(), mResourcesFileGenerator);
            }
        }
        checkLyricsPreviewIsHide();
    }

    @Override
    public void closeEditStickerComponent() {
        if (hasFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING);
            stopRangeMode();
            mView.onReceivedCloseEditStickerComponentInstruction(false);
        }
    }

    @Override
    public void openEditCoverComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_COVER_EDIT_COMPONENT_OPENING);
            MoodCoverStyle[] styles = mModel.provideCanSelectStyles();
            MoodCoverStyle selectingStyle = mModel.provideSelectingStyleId();
            mView.onReceivedOpenEditCoverComponentInstruction(styles, selectingStyle);
        }
        checkLyricsPreviewIsHide();
    }

    @Override
    public void closeEditCoverComponent() {
        if (hasFlag(FLAG_COVER_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_COVER_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditCoverComponentInstruction(false);
        }
    }

    @Override
    public void closeAnyComponent(boolean animate) {
        if (hasFlag(FLAG_DIALOGUE_EDIT_COMPONENT_OPENING)) {
            if (hasFlag(FLAG_DIALOGUE_TIME_EDIT_OPENING)) {
                return;
            }
            removeFlag(FLAG_DIALOGUE_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditDialogueComponentInstruction();
            return;
        }
        if (hasFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditImageComponentInstruction(animate);
            refreshChorusImageSwitchStatus(true);
            return;
        }
        if (hasFlag(FLAG_MUSIC_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_MUSIC_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditMusicComponentInstruction(animate);
            return;
        }
        if (hasFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING)) {
            if (checkNonVipAndChooseVipSoundEffect()) {
                showNonVipDialogHint();
            } else {
                removeFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING);
                mView.onReceivedCloseEditVolumeComponentInstruction(animate);
            }
            return;
        }
        if (hasFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditStickerComponentInstruction(animate);
            return;
        }
        if (hasFlag(FLAG_COVER_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_COVER_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditCoverComponentInstruction(animate);
        }
    }

    @Override
    public void hasDialogueBind() {
        // While a dialogue is bound, fanciedSeekTo leaves the add state alone until
        // noneDialogueBind clears the binding.
        mView.onReceivedCanAddDialogueStateChanged(false);
        removeFlag(FLAG_CAN_ADD_DIALOGUE);
        addFlag(FLAG_DIALOGUE_BINDING);
    }

    @Override
    public void noneDialogueBind() {
        removeFlag(FLAG_DIALOGUE_BINDING);
        int progress = mModel.provideProgressTimeMillis();
        int duration = mModel.provideDurationTimeMillis();
        // At or past the end, adding is off; a null dialogue list, or a single null entry, allows
        // adding.
        if (progress >= duration) {
            mView.onReceivedCanAddDialogueStateChanged(false);//不可添加对白
            removeFlag(FLAG_CAN_ADD_DIALOGUE);
            return;
        } else {
            List<MoodDialogueEntity> dialogues = mModel.provideDialogues();
            if (null == dialogues) {//第一次可添加
                mView.onReceivedCanAddDialogueStateChanged(true);//可添加对白
                addFlag(FLAG_CAN_ADD_DIALOGUE);
            } else {
                if (dialogues.size() == 1) {//可计算
                    MoodDialogueEntity second = dialogues.get(0);
                    if (null == second) {//无需计算
                        mView.onReceivedCanAddDialogueStateChanged(true);//可添加对白
                        addFlag(FLAG_CAN_ADD_DIALOGUE);
                    } else {
                        // A single dialogue blocks adding only when the progress falls inside its
                        // inclusive start to end span.
                        if (progress >= second.getStartTime() && progress <= second.getEndTime()) {
                            mView.onReceivedCanAddDialogueStateChanged(false);//不可添加对白
                            removeFlag(FLAG_CAN_ADD_DIALOGUE);
                        } else {
                            mView.onReceivedCanAddDialogueStateChanged(true);//可添加对白
                            addFlag(FLAG_CAN_ADD_DIALOGUE);
                        }
                    }
                } else {
                    // anchor becomes the dialogue that ends last before the progress, and start
                    // the first one in list order that begins after it; the loop stops once both
                    // are found.
                    MoodDialogueEntity anchor = null, start = null;
                    for (MoodDialogueEntity entity : dialogues) {
                        if (null == entity) {
                            continue;
                        }
                        if (entity.getStartTime() < duration) {
                            duration = entity.getStartTime();
                        }
                        if (entity.getEndTime() < progress) {
                            if (null == anchor || anchor.getEndTime() < entity.getEndTime()) {
                                anchor = entity;
                            }
                        }
                        if (null == start && entity.getStartTime() > progress) {
                            start = entity;
                        }
                        if (null != anchor && null != start) {
                            break;
                        }
                    }
                    // With no dialogue after the progress, adding is allowed; this includes an
                    // empty list.
                    if (null == start) {//无后续对白
                        mView.onReceivedCanAddDialogueStateChanged(true);//可添加对白
                        addFlag(FLAG_CAN_ADD_DIALOGUE);
                        return;
                    }
                    if (null == anchor) {//无前置对白
                        if (start.getStartTime() > 0) {//可添加对白
                            mView.onReceivedCanAddDialogueStateChanged(true);//可添加对白
                            addFlag(FLAG_CAN_ADD_DIALOGUE);
                        } else {//不可添加对白
                            mView.onReceivedCanAddDialogueStateChanged(false);//不可添加对白
                            removeFlag(FLAG_CAN_ADD_DIALOGUE);
                        }
                    } else {
                        // A gap of more than 1 ms between the previous end and the next start
                        // allows adding: an end of 3000 and a start of 3002 allow it, a start of
                        // 3001 does not.
                        if (start.getStartTime() - anchor.getEndTime() > 1) {//可计算
                            mView.onReceivedCanAddDialogueStateChanged(true);//可添加对白
                            addFlag(FLAG_CAN_ADD_DIALOGUE);
                        } else {
                            mView.onReceivedCanAddDialogueStateChanged(false);//不可添加对白
                            removeFlag(FLAG_CAN_ADD_DIALOGUE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void openDialogueTimeEditArea() {
        // The dialogues are snapshotted so cancelDialogueTimeEdit can restore them; confirming
        // clears the snapshot.
        mModel.saveDialogue();
        mView.onReceivedOpenEditDialogueComponentTimeEditAreaInstruction();
        addFlag(FLAG_DIALOGUE_TIME_EDIT_OPENING);
    }

    @Override
    public void confirmDialogueTimeEdit() {
        mModel.clearDialogueSave();
        mView.onReceivedCloseEditDialogueComponentTimeEditAreaInstruction();
        removeFlag(FLAG_DIALOGUE_TIME_EDIT_OPENING);
    }

    @Override
    public void cancelDialogueTimeEdit() {
        // Only the confirm button restores the snapshot and leaves time editing; cancelling the
        // prompt keeps the editor open.
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_edit_drop_dialogue_edit, R.string.confirm, R.string.cancel,
                new HintAction() {
                    @Override
                    public void onAction() {
                        removeFlag(FLAG_DIALOGUE_TIME_EDIT_OPENING);
                        mModel.restoreDialogue();
                        mView.onReceivedCloseEditDialogueComponentTimeEditAreaInstruction();
                    }
                }, null);
    }

    @Override
    public void addDialogues() {
        // Playback is paused first so the progress value stays fixed while the slot is computed.
        pause();
        int progress = mModel.provideProgressTimeMillis();
        List<MoodDialogueEntity> dialogues = mModel.provideDialogues();
        int length = (null == dialogues) ? 0 : dialogues.size();
        int start = 0;
        int legalDuration = 0;
        for (int i = 0; i < length; i++) {
            MoodDialogueEntity dialogue = dialogues.get(i);
            if (null == dialogue) {
                continue;
            }
            // The first dialogue that starts after the progress sets the insertion index, and the
            // new one ends 1 ms before it, capped at 2000 ms. Progress 5000 with a next start of
            // 6000 gives min(2000, 999), so it ends at 5999.
            if (dialogue.getStartTime() > progress) {//后续对白，插入其前
                legalDuration = Math.min(2000, dialogue.getStartTime() - progress - 1);
                start = i;
                break;
            }
            // An earlier dialogue that has not ended by the progress overlaps it, so adding is
            // refused.
            if (dialogue.getEndTime() >= progress) {//无法添加
                mView.onReceivedToastNotify(R.string.mood_edit_dialogue_add_error_duplicate);
                return;
            }
            start = i + 1;
        }
        // With no later dialogue, the new one runs to the end, capped at 2000 ms: duration 10000
        // at progress 9000 gives 1000. At or past the end, nothing is added.
        if (start == length) {
            int duration = mModel.provideDurationTimeMillis();
            if (duration <= progress) {
                return;
            }
            legalDuration = Math.min(duration - progress, 2000);
        }
        // A following dialogue that starts 1 ms after the progress leaves no room, so nothing is
        // opened.
        if (legalDuration <= 0) {
            return;
        }
        int end = progress + legalDuration;
        final int position = start;
        mView.onReceivedOpenEditTextDialogInstructions("", 22, new MoodEditDialogueContentDialog.MoodEditDialogueContentDialogueListener() {
            @Override
            public void onTextContentEdited(String dialogueChars) {
                mModel.addDialogue(position, progress, end, dialogueChars);
                mView.onReceivedCloseEditTextDialogInstructions();
                // Every change made while editing a draft sets FLAG_DRAFT_EDITED, which makes back
                // press ask whether to save.
                if (hasFlag(FLAG_FROM_DRAFT)) {
                    addFlag(FLAG_DRAFT_EDITED);
                }
            }

            @Override
            public void onCloseClicked() {
                mView.onReceivedCloseEditTextDialogInstructions();
            }
        });
    }

    @Override
    public void timeDialogue(int position, MoodDialogueEntity dialogueEntity) {
        // If another panel is open, this call may only close it; the entity is still put into edit
        // mode and snapshotted.
        openEditDialogueComponent(true);
        dialogueEntity.setInEditMode(true);
        openDialogueTimeEditArea();
    }

    @Override
    public void editDialogueContentWithWindow(final int position, final MoodDialogueEntity dialogueEntity) {
        mView.onReceivedOpenEditTextDialogInstructions(dialogueEntity.getDialogue(), 22, new MoodEditDialogueContentDialog.MoodEditDialogueContentDialogueListener() {
            @Override
            public void onTextContentEdited(String newContent) {
                mModel.editDialogueContent(position, dialogueEntity, newContent);
                mView.onReceivedCloseEditTextDialogInstructions();
                if (hasFlag(FLAG_FROM_DRAFT)) {
                    addFlag(FLAG_DRAFT_EDITED);
                }
            }

            @Override
            public void onCloseClicked() {
                mView.onReceivedCloseEditTextDialogInstructions();
            }
        });
    }

    @Override
    public void editDialogueColor(int style, MoodDialogueColorEntity colorEntity) {
        mModel.editDialogueColor(style, colorEntity);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeDialogueColorMode(int style) {
        mModel.changeDialogueColorMode(style);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeDialogueStyle(MoodDialogueStyle style) {
        mModel.changeDialogueStyle(style);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void offsetDialogueLocation(int position, MoodDialogueEntity dialogueEntity, float offsetX, float offsetY) {
        mModel.offsetDialogueLocation(position, dialogueEntity, offsetX, offsetY);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void deleteDialogue(int position, MoodDialogueEntity dialogueEntity) {
        mModel.deleteDialogue(position, dialogueEntity);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void rangePlayChangedDialogue(MoodDialogueEntity dialogueEntity) {
        if (null == dialogueEntity) {
            return;
        }
        int duration = mModel.provideDurationTimeMillis();
        // Plays only the inside of the dialogue, each bound moved 1 ms inward and clamped to [0,
        // duration]: 1000 to 3000 plays 1001 to 2999. The draft is also marked edited.
        int start = dialogueEntity.getStartTime() + 1;
        if (start < 0) {
            start = 0;
        } else if (start > duration) {
            start = duration;
        }
        int end = dialogueEntity.getEndTime() - 1;
        if (end < 0) {
            end = 0;
        } else if (end > duration) {
            end = duration;
        }
        startRangeMode(start, end);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeImage(final MoodImageEntity entity, boolean forceReload) {
        // A chorus image loads in two stages: first a composite with the default avatar on both
        // sides, then the real avatars. Each stage applies its result only if the image and
        // request stamp are still current and no save or publish is running.
        if (entity.isChorusImage) {//满足合唱图片切换
            AssetManager assets = mView.onProvideViewInstance().getAssets();
            final MoodMaterials materials = mModel.provideMoodMaterials();
            if (null != materials && null != materials.chorusMaterials) {
                // Choosing the same chorus image again is ignored unless forceReload is set, as
                // switchChorusImageAvatar does.
                if (mLastSelectedImage == entity && !forceReload) {
                    return;
                }
                mLastSelectedImage = entity;
                final long currentTimeMillis = System.currentTimeMillis();
                mLastChorusImageGenerateTimeMillis = currentTimeMillis;
                String defaultAvatar = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.snap_head));//默认头像Uri（加载默认抓拍头像）
                // The wrapper forwards selection changes to the original entity, so the list's
                // selection state follows the composite.
                MoodImageEntity forceLoadImage = new MoodImageEntity(entity.getId(), mResourcesFileGenerator.generateMoodChorusImageResourceDefaultAvatarFile(entity.getUrl()), entity.getFirstFrameUrl()) {
                    @Override
                    public void setSelected(boolean selected) {
                        super.setSelected(selected);
                        entity.setSelected(selected);
                    }
                };
                mModel.loadChorusImageResource(assets, materials.videoWidth, materials.videoHeight, forceLoadImage, defaultAvatar, defaultAvatar, new MoodResources.ResourceLoadListenerAdapter<MoodImageEntity>() {
                    @Override
                    public void onDownloadSucceed(MoodImageEntity image, boolean forceLoad) {
                        if (mLastSelectedImage == entity && mLastChorusImageGenerateTimeMillis == currentTimeMillis && !hasFlag(FLAG_SAVING_DRAFT) && !hasFlag(FLAG_PUBLISHING)) {
                            mModel.changeImage(image);
                            if (hasFlag(FLAG_FROM_DRAFT)) {
                                addFlag(FLAG_DRAFT_EDITED);
                            }
                            String leftAvatar, rightAvatar;
                            // The avatar sides follow the chorus switch state: switched puts the
                            // source user on the left and the current user on the right.
                            if (materials.chorusMaterials.isUserAvatarSwitched()) {
                                leftAvatar = materials.chorusMaterials.sourceUser.getPortrait();
                                rightAvatar = BaseUserConfig.ins().getUserPortrait();
                            } else {
                                leftAvatar = BaseUserConfig.ins().getUserPortrait();
                                rightAvatar = materials.chorusMaterials.sourceUser.getPortrait();
                            }
                            mModel.loadChorusImageResource(assets, materials.videoWidth, materials.videoHeight, entity, leftAvatar, rightAvatar, new MoodResources.ResourceLoadListenerAdapter<MoodImageEntity>() {
                                @Override
                                public void onDownloadSucceed(MoodImageEntity image, boolean forceLoad) {
                                    if (mLastSelectedImage == image && mLastChorusImageGenerateTimeMillis == currentTimeMillis && !hasFlag(FLAG_SAVING_DRAFT) && !hasFlag(FLAG_PUBLISHING)) {
                                        mModel.changeImage(image);
                                    }
                                }

                                @Override
                                public void onDownloadFailed(MoodImageEntity image) {
                                    mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
                                }
                            });
                        }
                    }

                    @Override
                    public void onDownloadFailed(MoodImageEntity image) {
                        mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
                    }
                });
            }
        } else {
            // The latest pick is recorded even while a download is in progress, so an older pick
            // that finishes later is ignored.
            mLastSelectedImage = entity;
            if (entity.isDownloading()) {//下载中
                return;
            }
            mModel.loadMoodResource(entity, mResourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodImageEntity>() {
                @Override
                public void onDownloadStarted(MoodImageEntity entity) {

                }

                @Override
                public void onDownloadProgressChanged(MoodImageEntity entity, long downloaded, long total) {
                    // Rounds to the nearest percent and caps it at 100: 512 of 2048 gives 25. A
                    // total of zero gives infinity, which the cap turns into 100, or NaN when
                    // nothing is downloaded, which casts to 0.
                    int progress = (int) (downloaded / (total * 1f / 100) + .5f);
                    entity.setDownloadProgress(progress > 100 ? 100 : progress, 100);
                }

                @Override
                public void onDownloadSucceed(MoodImageEntity entity, boolean isLoadedFromLocal) {
                    if (!isLoadedFromLocal) {
                        // After a network download the progress is reset to 0, and the image is
                        // applied only if it is still the latest pick.
                        entity.setDownloadProgress(0, 100);
                    }
                    if (mLastSelectedImage == entity) {
                        mModel.changeImage(entity);
                        if (hasFlag(FLAG_FROM_DRAFT)) {
                            addFlag(FLAG_DRAFT_EDITED);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(MoodImageEntity entity) {
                    entity.setDownloadProgress(0, 100);
                    mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
                }

                @Override
                public void onNeedNetworkLoading(MoodImageEntity entity) {

                }
            });
        }
    }

    /**
     * 图片交换用户头像指令，交换后合成模板的左右侧图片（合唱用）
     */
    @Override
    public void switchChorusImageAvatar() {
        MoodMaterials materials = mModel.provideMoodMaterials();
        if (null != materials && null != materials.chorusMaterials) {
            // Flipping the switch and reloading with forceReload rebuilds the composite with the
            // avatar sides swapped.
            materials.chorusMaterials.updateUserAvatarSwitched(!materials.chorusMaterials.isUserAvatarSwitched());
            MoodImageEntity entity = materials.getMaskedImage();
            if (null != entity && entity.isChorusImage) {
                changeImage(entity, true);
            }
        }
    }

    private void registerForActivityResult() {
        // Registers the multiple-permissions launcher. The callback refers to the field, so the
        // field is assigned right after registration, before any result can arrive.
        ActivityResultLauncher permissionLauncher = ((FragmentActivity) mView.onProvideViewInstance()
        ).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // The permission result is broadcast under the hash code of the current
                // PermissionNoticeUtils. That instance is created once, on the first start.
                EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
            }
        });
        mPermissionNoticeUtils = new PermissionNoticeUtils(permissionLauncher);
    }

    @Override
    public void customImage() {
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (null == mPermissionNoticeUtils) {
            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
            return;
        }
        mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new SimpleIonDialogClickListener() {
            @Override
            public void onPermissionResult(boolean allow, PermissionsTypeV2 type, long time) {
                if (allow) {
                    try {
                        if (!activity.isFinishing()) {
                            int duration = mModel.provideDurationTimeMillis();
                            // Allows one image per 3000 ms after the first 2000 ms, plus one,
                            // capped at 20: 11000 ms gives 9000 / 3000 + 1 = 4, 65000 ms gives 21
                            // and so 20, and anything under 5000 ms gives 1.
                            int max = (duration - 2000) / 3000 + 1;
                            max = Math.min(max, 20);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 4);
                            bundle.putInt("max", max);
                            mView.onReceivedOpenActivityForResultInstructions(LocalAlbumActivity.class, bundle, REQUEST_CUSTOM_CODE, false);
                        }
                    } catch (Exception e) {
                        DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                    }
                } else {
                    // For a new record, a denial whose time is below PermissionNoticeUtils'
                    // interval saves a draft in-process with isToSetting, and on success keeps the
                    // page open.
                    if (time < PermissionNoticeUtils.getPermissionIntervalTime() && !hasFlag(FLAG_FROM_DRAFT)) {
                        addFlag(MoodEditPresenter.FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                        MoodEditPresenter.this.cutFirstFrameAndSaveDraftAndQuit(false, true);
                    }
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void cancelCustomImageSelect() {

    }

    @Override
    public void dropCustomImages() {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_edit_image_custom_drop_hint, R.string.confirm, R.string.cancel,
                new HintAction() {
                    @Override
                    public void onAction() {
                        mModel.dropCustomImages();
                        if (hasFlag(FLAG_FROM_DRAFT)) {
                            addFlag(FLAG_DRAFT_EDITED);
                        }
                    }
                }, null);
    }

    @Override
    public void addMoreCustomImages() {
        // Uses the same per-duration cap as customImage; the picker is offered only the remaining
        // slots, max minus existing.
        int maxCustomImagesNumber = Math.min((mModel.provideDurationTimeMillis() - 2000) / 3000 + 1, 20);
        List<MoodCustomImageEntity> images = mModel.provideCustomImages();
        int validAddSize = (null == images) ? 0 : images.size();
        if (validAddSize < maxCustomImagesNumber) {
            final FragmentActivity activity = mView.onProvideViewInstance();
            if (null == mPermissionNoticeUtils) {
                DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                return;
            }
            mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean allow, PermissionsTypeV2 type, long time) {
                    if (allow) {
                        try {
                            if (!activity.isFinishing()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 4);
                                bundle.putInt("max", maxCustomImagesNumber - validAddSize);
                                mView.onReceivedOpenActivityForResultInstructions(LocalAlbumActivity.class, bundle, REQUEST_CUSTOM_CODE, false);
                            }
                        } catch (Exception e) {
                            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                        }
                    } else {
                        if (time < PermissionNoticeUtils.getPermissionIntervalTime() && !hasFlag(FLAG_FROM_DRAFT)) {
                            addFlag(MoodEditPresenter.FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                            MoodEditPresenter.this.cutFirstFrameAndSaveDraftAndQuit(false, true);
                        }
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
        } else {
            mView.onReceivedToastNotify(R.string.mood_edit_image_custom_too_more_hint);
        }
    }

    @Override
    public void selectCustomImage(MoodCustomImageEntity entity, int position) {

    }

    @Override
    public void deleteCustomImage(MoodCustomImageEntity entity, int position) {
        List<MoodCustomImageEntity> customImages = mModel.provideCustomImages();
        // Deleting the last custom image goes through dropCustomImages and its confirmation
        // instead.
        if (null != customImages && customImages.size() == 1) {
            dropCustomImages();
            return;
        }
        mModel.deleteCustomImage(entity, position);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void rotateImage(MoodCustomImageEntity entity, int degree) {
        mModel.rotateImage(entity, degree);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void horizontalTurnOverImage(MoodCustomImageEntity entity, int position) {
        // Counts quarter turns: rotation 270 gives 3, and -90 gives abs(-1) = 1. For an odd count
        // the image sits sideways, so the requested flip is applied on the other axis.
        int count = Math.abs(entity.getRotation() / 90 % 4);
        if (count == 0 || count == 2) {//水平翻转
            mModel.horizontalTurnOverImage(entity, position);
        } else {//垂直翻转
            mModel.verticalTurnOverImage(entity, position);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void verticalTurnOverImage(MoodCustomImageEntity entity, int position) {
        int count = Math.abs(entity.getRotation() / 90 % 4);
        if (count == 0 || count == 2) {//垂直翻转
            mModel.verticalTurnOverImage(entity, position);
        } else {//水平翻转
            mModel.horizontalTurnOverImage(entity, position);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void updateImageRange(int position, MoodCustomImageEntity entity, float offsetX, float offsetY, float scaleX, float scaleY) {
        mModel.updateImageRange(position, entity, offsetX, offsetY, scaleX, scaleY);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeMusic(final MoodMusicEntity entity) {
        // Same latest-pick rule as changeImage: only the last chosen music is applied when its
        // download completes.
        mLastSelectedMusic = entity;
        if (entity.isDownloading()) {//下载中
            return;
        }
        mModel.loadMoodResource(entity, mResourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodMusicEntity>() {
            @Override
            public void onDownloadStarted(MoodMusicEntity entity) {

            }

            @Override
            public void onDownloadProgressChanged(MoodMusicEntity entity, long downloaded, long total) {
                int progress = (int) (downloaded / (total * 1f / 100) + .5f);
                entity.setDownloadProgress(progress > 100 ? 100 : progress, 100);
            }

            @Override
            public void onDownloadSucceed(MoodMusicEntity entity, boolean isLoadedFromLocal) {
                if (!isLoadedFromLocal) {
                    entity.setDownloadProgress(0, 100);
                }
                if (mLastSelectedMusic == entity) {
                    mModel.changeMusic(entity);
                    if (hasFlag(FLAG_FROM_DRAFT)) {
                        addFlag(FLAG_DRAFT_EDITED);
                    }
                }
            }

            @Override
            public void onDownloadFailed(MoodMusicEntity entity) {
                entity.setDownloadProgress(0, 100);
                mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
            }

            @Override
            public void onNeedNetworkLoading(MoodMusicEntity entity) {

            }
        });
    }

    @Override
    public void changeTone(MoodEditToneType toneType) {
        mModel.changeToneId(toneType.engineId, toneType.supportStrength);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public boolean editTune(MoodEditToneType toneType) {
        return mView.onReceivedEditTune(toneType);
    }

    @Override
    public boolean editReverberation(MoodEditReverberationType reverberationType) {
        return mView.onReceivedEditReverberation(reverberationType);
    }

    @Override
    public boolean editEqualizer(MoodEditEqualizerType equalizerType) {
        return mView.onReceivedEditEqualizer(equalizerType);
    }

    @Override
    public void changeReverberation(MoodEditReverberationType reverberationType) {
        mModel.changeReverberationId(reverberationType.engineId, reverberationType.supportStrength);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeEQ(MoodEditEqualizerType equalizerType) {
        // Re-selecting the current EQ does not change it; it opens the parameter dialog if the EQ
        // supports strength.
        isOpenVolumeDialog = true;
        MoodEditEqualizerType moodEditEqualizerType = mModel.provideEQ();
        if (moodEditEqualizerType == equalizerType) {
            if (moodEditEqualizerType.supportStrength) {
                mView.onReceivedOpenEQParamsDialogInstructions(moodEditEqualizerType);
            }
            return;
        }
        mModel.changeEQ(equalizerType);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeEQParam(MoodEditEQParams moodEditEQParams, boolean done) {
        mModel.configEQParam(moodEditEQParams);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeDeEsser(MoodEditDeEsserType deEsserType) {
        if (deEsserType != null) {
            // The loading shown here is dismissed by onDeEsserTime or onDeEsserTimeFail.
            mView.onReceivedDisplayLoadingInstructions();
            mModel.changeDeEsser(deEsserType);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeDeNoise(MoodEditDeNoiseType deNoiseType) {
        if (deNoiseType != null) {
            mModel.changeDeNoise(deNoiseType);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public boolean editDeNoise(MoodEditDeNoiseType deNoiseType) {
        return mView.onReceivedDeNoise(deNoiseType);
    }

    @Override
    public boolean editDeEsser(MoodEditDeEsserType deEsserType) {
        return mView.onReceivedDeEsser(deEsserType);
    }

    @Override
    public void changeMusicVolume(int volume) {
        mModel.changeMusicVolume(volume);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeVoiceVolume(int volume) {
        mModel.changeVoiceVolume(volume);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeVoiceAlignment(int alignment) {
        //alignment 刻度转换成对应毫秒时间
        mModel.changeVoiceAlignment((alignment - 30) * mModel.provideVoiceAlignmentEachDialsMilliSeconds());
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    /**
     * -1 means no stored strength from the draft; the ids are -1 for new records.
     */
    private int mDraftToneStrength = -1, mDraftReverberationStrength = -1;
    private int mDraftToneId, mDraftReverberationId;

    @Override
    public void changeToneStrength(int engineId, int strength, boolean addCache) {
        // Adjusting the draft's own engine drops the stored draft strength, so a later engine
        // switch uses the cached value; addCache stores the strength per engine.
        if (engineId == mDraftToneId) {
            mDraftToneStrength = -1;
        }
        mModel.configToneStrength(engineId, strength);
        if (addCache) {
            HelperUtils.getHelperAppInstance().setMoodEditToneStrength(engineId, strength);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeReverberationStrength(int engineId, int strength, boolean addCache) {
        if (engineId == mDraftReverberationId) {
            mDraftReverberationStrength = -1;
        }
        mModel.configReverberationStrength(engineId, strength);
        if (addCache) {
            HelperUtils.getHelperAppInstance().setMoodEditReverberationStrength(engineId, strength);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeSourceVoiceVolume(int volume) {
        mModel.changeTaVoiceVolume(volume);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void addSticker(final MoodStickerEntity sticker) {
        // At most 10 stickers; the limit is checked again in onProcessAddedStickerSucceed because
        // processing is asynchronous.
        if (mModel.provideAddedStickersCount() < 10) {//可添加
            if (sticker.isDownloading()) {//下载中
                return;
            }
            mModel.loadMoodResource(sticker, mResourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodStickerEntity>() {
                @Override
                public void onDownloadStarted(MoodStickerEntity entity) {

                }

                @Override
                public void onDownloadProgressChanged(MoodStickerEntity entity, long downloaded, long total) {
                    int progress = (int) (downloaded / (total * 1f / 100) + .5f);
                    entity.setDownloadProgress(progress > 100 ? 100 : progress, 100);
                }

                @Override
                public void onDownloadSucceed(MoodStickerEntity entity, boolean isLoadedFromLocal) {
                    // Only a sticker loaded from local storage is processed right away; after a
                    // network download its progress is just reset.
                    if (isLoadedFromLocal) {
                        mModel.processAddedSticker(sticker);
                    } else {
                        entity.setDownloadProgress(0, 100);
                    }
                }

                @Override
                public void onDownloadFailed(MoodStickerEntity entity) {
                    entity.setDownloadProgress(0, 100);
                    mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
                }

                @Override
                public void onNeedNetworkLoading(MoodStickerEntity entity) {

                }
            });
        } else {
            mView.onReceivedToastNotify(R.string.mood_edit_sticker_too_more_hint);
        }
    }

    @Override
    public void scaleSticker(int position, MoodAddedStickerEntity entity, float scale) {
        mModel.scaleSticker(position, entity, scale);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void rotateSticker(int position, MoodAddedStickerEntity entity, float angle) {
        mModel.rotateSticker(position, entity, angle);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void offsetStickerLocation(int position, MoodAddedStickerEntity entity, float offsetX, float offsetY, int statusBarHeight, int windowFullHeight) {
        mModel.offsetStickerLocation(position, entity, offsetX, offsetY, statusBarHeight, windowFullHeight);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void deleteSticker(int position, MoodAddedStickerEntity entity) {
        mModel.deleteSticker(position, entity);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeCoverTitle() {
        mView.onReceivedOpenEditTextDialogInstructions(mModel.provideCoverTitle(), 50, new MoodEditDialogueContentDialog.MoodEditDialogueContentDialogueListener() {
            @Override
            public void onTextContentEdited(String newContent) {
                // An empty title is rejected with a toast and the dialog stays open; an accepted
                // title restarts playback from 0.
                if (TextUtils.isEmpty(newContent)) {
                    mView.onReceivedToastNotify(R.string.mood_edit_edit_cover_title_not_empty);
                    return;
                }
                mView.onReceivedCloseEditTextDialogInstructions();
                mModel.changeCoverTitle(newContent);
                mModel.pausePlay();
                mModel.seekTo(0);
                mModel.startPlay();
                if (hasFlag(FLAG_FROM_DRAFT)) {
                    addFlag(FLAG_DRAFT_EDITED);
                }
            }

            @Override
            public void onCloseClicked() {
                mView.onReceivedCloseEditTextDialogInstructions();
            }
        });
    }

    @Override
    public void changeCoverStyle(MoodCoverStyle style) {
        mModel.pausePlay();
        mModel.seekTo(0);
        mModel.changeCoverStyle(style);
        mModel.startPlay();
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void requestImageCategories() {
        mModel.requestImageCategories(mView.onProvideViewInstance(), mResourcesFileGenerator);
    }

    @Override
    public void requestImageCategoryImages(int requestCode, MoodImageCategoryEntity categoryEntity) {
        mModel.requestImageCategoryImages(mView.onProvideViewInstance(), categoryEntity, requestCode, mResourcesFileGenerator);
    }

    @Override
    public void requestImageCategoryMoreImages(int requestCode, MoodImageCategoryEntity categoryEntity) {
        mModel.requestImageCategoryMoreImages(mView.onProvideViewInstance(), categoryEntity, requestCode, mResourcesFileGenerator);
    }

    @Override
    public void requestMusicCategories() {
        mModel.requestMusicCategories(mView.onProvideViewInstance(), mResourcesFileGenerator);
    }

    @Override
    public void requestMusicCategoryMusics(int requestCode, MoodMusicCategoryEntity categoryEntity) {
        mModel.requestMusicCategoryMusics(mView.onProvideViewInstance(), categoryEntity, requestCode, mResourcesFileGenerator);
    }

    @Override
    public void requestMusicCategoryMoreMusics(int requestCode, MoodMusicCategoryEntity categoryEntity) {
        mModel.requestMusicCategoryMoreMusics(mView.onProvideViewInstance(), categoryEntity, requestCode, mResourcesFileGenerator);
    }

    @Override
    public void requestStickerCategories() {
        mModel.requestStickerCategories(mView.onProvideViewInstance(), mResourcesFileGenerator);
    }

    @Override
    public void requestStickerCategoryStickers(int requestCode, MoodStickerCategoryEntity categoryEntity) {
        mModel.requestStickerCategoryStickers(mView.onProvideViewInstance(), categoryEntity, requestCode, mResourcesFileGenerator);
    }

    @Override
    public void requestStickerCategoryMoreStickers(int requestCode, MoodStickerCategoryEntity categoryEntity) {
        mModel.requestStickerCategoryMoreStickers(mView.onProvideViewInstance(), categoryEntity, requestCode, mResourcesFileGenerator);
    }

    @Override
    public void onReceivedDeEsserShowLoading() {
        mView.onReceivedDisplayLoadingInstructions();
    }

    @Override
    public void onReceivedVoiceAutoAligned() {//声音自动对齐
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mView.onReceivedShowVoiceAutoAlignedHintInstructions();
            }
        };
        // The hint is deferred: while stopped it is queued until the next start; while paused for
        // the score page it waits in the single slot; otherwise it shows at once.
        if (hasFlag(FLAG_VIEW_STOPPED)) {
            mRunOnNextStartTasks.offer(runnable);
        } else if (hasFlag(FLAG_PLAY_PAUSED_BY_AUTO_OPEN_SCORE_PAGE)) {
            mRunOnScorePageResultTask = runnable;
        } else {
            runnable.run();
        }
    }

    @Override
    public void onReceivedVoiceVolumes(float[] volumes) {
        mView.onReceivedVoiceVolumes(volumes, mModel.provideDurationTimeMillis());
    }

    @Override
    public void onPlayStarted() {
        addFlag(FLAG_AUDIO_PLAYING);
        removeFlag(FLAG_AUDIO_STOPPED);
        mView.onReceivedPlayStarted();
    }

    @Override
    public void onPlayStopped(boolean fromUser) {
        // Whether audio was playing is captured before the flags change; an end that the user did
        // not cause either finishes range playback at its end or restarts playback when audio was
        // playing.
        boolean playing = hasFlag(FLAG_AUDIO_PLAYING);
        addFlag(FLAG_AUDIO_STOPPED);
        removeFlag(FLAG_AUDIO_PLAYING);
        mView.onReceivedPlayStopped();
        if (fromUser) {//主动停止
        } else {
            mModel.pauseWithoutNotify();
            if (hasFlag(FLAG_RANGE_MODE) && rangeStartTimeMillis >= 0 && rangeEndTimeMillis > rangeStartTimeMillis) {
                final int duration = mModel.provideDurationTimeMillis();
                final int time = rangeEndTimeMillis;
                // The range end is shown, and then on the UI thread range mode is stopped,
                // playback paused and the position left at the range end.
                if (duration >= time) {
                    mView.onPlayProgressUpdated(rangeEndTimeMillis, true);
                    mView.onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            stopRangeMode();
                            mModel.pausePlay();
                            mModel.seekTo(time);
                            mView.onPlayProgressUpdated(time, false);
                        }
                    });
                }
            } else if (playing) {
                mModel.startPlay();
            }
        }
    }

    @Override
    public void onPlayResumed() {
        addFlag(FLAG_AUDIO_PLAYING);
        mView.onReceivedPlayStarted();
    }

    @Override
    public void onPlayPaused() {
        removeFlag(FLAG_AUDIO_PLAYING);
        mView.onReceivedPlayStopped();
    }

    @Override
    public void onPlayProgressUpdated(final int progress, boolean audio) {
        // Progress is ignored while a range correction is pending, so overshooting values do not
        // reach the view.
        if (hasFlag(FLAG_IGNORE_PROGRESS)) {
            return;
        }
        mView.onPlayProgressUpdated(progress, audio);
        if (audio) {//音频更新
            if (hasFlag(FLAG_RANGE_MODE)) {
                // Audio that passes the range end is clamped back to it, and FLAG_IGNORE_PROGRESS
                // holds until the posted correction has sought there.
                if (rangeStartTimeMillis >= 0 && rangeEndTimeMillis > rangeStartTimeMillis && progress > rangeEndTimeMillis) {
                    addFlag(FLAG_IGNORE_PROGRESS);
                    mView.onPlayProgressUpdated(rangeEndTimeMillis, true);
                    final int time = rangeEndTimeMillis;
                    mView.onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            stopRangeMode();
                            mModel.pausePlay();
                            mModel.seekTo(time);
                            mView.onPlayProgressUpdated(time, false);
                            removeFlag(FLAG_IGNORE_PROGRESS);
                        }
                    });
                }
            }
        } else if (hasFlag(FLAG_TONE_CHANGED_SYNC_VIDEO_PROGRESS)) {
            removeFlag(FLAG_TONE_CHANGED_SYNC_VIDEO_PROGRESS);
            mModel.seekVideoTo(progress);
        }
    }

    @Override
    public void onDialoguesChanged(List<MoodDialogueEntity> dialogues, float left, float sky) {
        mView.onReceivedDialogues(dialogues, left, sky, mModel.provideVideoWidth(), mModel.provideVideoHeight());
    }

    @Override
    public void onDialoguesStyleChanged(MoodDialogueColorEntity colorEntity, int colorStyle, MoodDialogueStyle fontStyle) {
        // Color style 2 fills with the text color; any other style uses the plain color.
        boolean textAspect = colorStyle == 2;
        mView.onReceivedDialogueStyles(textAspect ? colorEntity.textColor : colorEntity.color, colorEntity.color, textAspect, fontStyle);
    }

    @Override
    public void onImageChanged(File image, List<MoodCustomImageEntity> images) {
        mView.onReceivedImages(image, images);
        refreshChorusImageSwitchStatus(false);
    }

    @Override
    public void onMusicChanged(MoodMusicEntity entity) {
        mModel.stopPlay();
        // A new music track restarts playback from a full stop so the new resources take effect.
        mModel.configMusicResources(entity);
        mModel.startPlay();
    }

    @Override
    public void onStickersInitialed(List<MoodAddedStickerEntity> stickerEntities) {
        mView.onReceivedStickersInitialed(stickerEntities);
    }

    @Override
    public void onStickerAdded(MoodAddedStickerEntity entity, List<MoodAddedStickerEntity> stickerEntities) {
        mView.onReceivedStickersAdded(entity, stickerEntities);
        closeEditStickerComponent();
    }

    @Override
    public void onStickerDeleted(int position, List<MoodAddedStickerEntity> stickerEntities) {
        mView.onReceivedStickerDeleted(position, stickerEntities);
    }

    @Override
    public void onToneIdChanged(int engineId) {
        MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(engineId);
        if (null != toneType) {
            mModel.configTone(toneType.engineId, !toneType.supportStrength);
            int strength = -1;
            if (toneType.supportStrength) {
                // The draft strength is used only for the draft's own engine, and only while it is
                // not -1; otherwise the cached per-engine value or the type default is used. The
                // assignment inside the condition loads the draft strength.
                if (toneType.engineId != mDraftToneId || (strength = mDraftToneStrength) == -1) {
                    strength = HelperUtils.getHelperAppInstance().getMoodEditToneStrength(toneType.engineId, toneType.defaultStrengthValue);
                }
                mModel.configToneStrength(engineId, strength);
            }
            mView.onReceivedToneChanged(toneType, strength);
        }
        // Only on Android O and above does the next video progress tick resync the video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addFlag(FLAG_TONE_CHANGED_SYNC_VIDEO_PROGRESS);
        }
    }

    @Override
    public void onReverberationIdChanged(int engineId) {
        MoodEditReverberationType reverberationType = MoodEditReverberationType.lookForAudioEngineId(engineId);
        if (null != reverberationType) {
            mModel.configReverberation(engineId, !reverberationType.supportStrength);
            int strength = -1;
            if (reverberationType.supportStrength) {
                if (reverberationType.engineId != mDraftReverberationId || (strength = mDraftReverberationStrength) == -1) {
                    strength = HelperUtils.getHelperAppInstance().getMoodEditReverberationStrength(reverberationType.engineId, reverberationType.defaultStrengthValue);
                }
                mModel.configReverberationStrength(engineId, strength);
            }
            mView.onReceivedReverberationChanged(reverberationType, strength);
        }
    }

    @Override
    public void onEQChanged(MoodEditEqualizerType equalizerType) {
        if (null != equalizerType) {
            mView.onReceivedEQChanged(equalizerType);
            mModel.configEQ(equalizerType);
            // Engine 2 with strength support opens its parameter dialog as soon as it becomes the
            // active EQ.
            if (equalizerType.supportStrength && equalizerType.engineId == 2) {
                mView.onReceivedOpenEQParamsDialogInstructions(equalizerType);
            }
        }
    }

    @Override
    public void onDeEsserChanged(int deEsserId) {
        MoodEditDeEsserType deEsserType = MoodEditDeEsserType.lookForAudioEngineId(deEsserId);
        if (null != deEsserType) {
            mView.onReceivedDeEsserChanged(deEsserType);
        }
        // The model is configured with the id even when no matching type is found.
        mModel.configDeEsser(deEsserId);
    }

    @Override
    public void onDeEsserTime(EsserTime[] esserTimes, boolean success) {
        mView.onReceivedDismissLoadingInstructions();
        // The dialogues are snapshotted whenever de-essing results arrive.
        mModel.saveDialogue();
        if (success) {
            if (null != esserTimes && esserTimes.length > 0) {
                int skip = mModel.provideSkipTime();
                ArrayList<MoodSeekBarAnchor.AnchorEntity> anchorEntities = new ArrayList<>();
                for (EsserTime esserTime : esserTimes) {
                    MoodSeekBarAnchor.AnchorEntity anchorEntity = new MoodSeekBarAnchor.AnchorEntity();
                    // Anchors are shifted by the skipped lead-in: start 1200, duration 300 and
                    // skip 500 give an anchor from 1700 to 2000.
                    anchorEntity.setStartAnchor(esserTime.start + skip);
                    anchorEntity.setEndAnchor(esserTime.start + skip + esserTime.duration);
                    anchorEntities.add(anchorEntity);
                }
                mView.onReceivedDeEsserShowPassingAnchor(anchorEntities);
            } else {
                mView.onReceivedToastNotify(R.string.mood_edit_adjustment_panel_dental_sounds_not_detected);
                // If no sibilance is found, the de-esser is switched to its close type.
                changeDeEsser(MoodEditDeEsserType.findCloseType());
            }
        } else {
            mView.onReceivedDeEsserClearPassingAnchor();
        }
    }

    @Override
    public void onDeEsserStopPlay() {
        // Remembers whether playback ran before de-essing, so onDeEsserResumePlay restarts it; on
        // success it plays in either case.
        if (hasFlag(FLAG_AUDIO_PLAYING)) {
            addFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING);
            stopRangeMode();
            pause();
        } else {
            removeFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING);
        }
    }

    @Override
    public void onDeEsserResumePlay(boolean success) {
        if (hasFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING)) {
            removeFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING);
            play();
        } else if (success) {
            play();
        }
    }

    @Override
    public void onDeEsserTimeFail() {
        mView.onReceivedDismissLoadingInstructions();
        mView.onReceivedToastNotify(R.string.mood_edit_adjustment_panel_failed_remove_dental_sounds);
        changeDeEsser(MoodEditDeEsserType.findCloseType());
    }

    @Override
    public void onDeNoiseChanged(int deNoiseId) {
        MoodEditDeNoiseType deNoiseType = MoodEditDeNoiseType.lookForAudioEngineId(deNoiseId);
        if (null != deNoiseType) {
            mView.onReceivedDeNoiseChanged(deNoiseType);
        }
        mModel.configDeNoise(deNoiseId);
    }

    @Override
    public void onCoverStyleIdChanged(int styleId) {
        mView.onReceivedCoverStyleId(styleId);
    }

    @Override
    public void onCoverTitleChanged(String title) {
        MoodMaterials materials = mModel.provideMoodMaterials();
        mView.onReceivedCoverTitleChanged(title, null == materials ? "" : materials.getCoverNickname());
    }

    @Override
    public void onProcessCustomImagesSucceed(List<MoodCustomImageEntity> entities) {
        mModel.changeCustomImage(entities);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void onProcessCustomImagesFailed() {
        mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
    }

    @Override
    public void onProcessAddedStickerSucceed(final MoodAddedStickerEntity entity) {
        // Checks the 10-sticker cap again, since other stickers may have been added while this one
        // was processing.
        if (mModel.provideAddedStickersCount() < 10) {//可增加
            mModel.addSticker(entity);
            if (hasFlag(FLAG_FROM_DRAFT)) {
                addFlag(FLAG_DRAFT_EDITED);
            }
        } else {
            mView.onReceivedToastNotify(R.string.mood_edit_sticker_too_more_hint);
        }
    }

    @Override
    public void onProcessAddedStickerFailed() {
        mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
    }

    @Override
    public void onRequestImageCategoriesSucceed() {
        mView.onReceivedImageCategories(mModel.provideImageCategories());
        refreshChorusImageSwitchStatus(false);
    }

    @Override
    public void onRequestImageCategoriesFailed(int errCode, String msg) {
        mView.onReceivedRequestImageCategoriesFailed();
    }

    @Override
    public void onRequestImageCategoryImagesSucceed(int requestCode, MoodImageCategoryEntity categoryEntity) {
        mView.onReceivedImageCategoryImages(requestCode, categoryEntity);
    }

    @Override
    public void onRequestImageCategoryImagesFailed(int requestCode, MoodImageCategoryEntity categoryEntity, int errCode, String msg) {
        mView.onReceivedRequestImageCategoryImagesFailed(requestCode, categoryEntity);
    }

    @Override
    public void onRequestImageCategoryMoreImagesSucceed(int requestCode, MoodImageCategoryEntity categoryEntity, boolean hasMore) {
        mView.onReceivedImageCategoryMoreImages(requestCode, categoryEntity, hasMore);
    }

    @Override
    public void onRequestImageCategoryMoreImagesFailed(int requestCode, MoodImageCategoryEntity categoryEntity, int errCode, String msg) {
        mView.onReceivedRequestImageCategoryMoreImagesFailed(requestCode, categoryEntity);
    }

    @Override
    public void onRequestMusicCategoriesSucceed() {
        mView.onReceivedMusicCategories(mModel.provideMusicCategories());
    }

    @Override
    public void onRequestMusicCategoriesFailed(int errCode, String msg) {
        mView.onReceivedRequestMusicCategoriesFailed();
    }

    @Override
    public void onRequestMusicCategoryMusicsSucceed(int requestCode, MoodMusicCategoryEntity categoryEntity) {
        mView.onReceivedMusicCategoryMusics(requestCode, categoryEntity);
    }

    @Override
    public void onRequestMusicCategoryMusicsFailed(int requestCode, MoodMusicCategoryEntity categoryEntity, int errCode, String msg) {
        mView.onReceivedRequestMusicCategoryMusicsFailed(requestCode, categoryEntity);
    }

    @Override
    public void onRequestMusicCategoryMoreMusicsSucceed(int requestCode, MoodMusicCategoryEntity categoryEntity, boolean hasMore) {
        mView.onReceivedMusicCategoryMoreMusics(requestCode, categoryEntity, hasMore);
    }

    @Override
    public void onRequestMusicCategoryMoreMusicsFailed(int requestCode, MoodMusicCategoryEntity categoryEntity, int errCode, String msg) {
        mView.onReceivedRequestMusicCategoryMoreMusicsFailed(requestCode, categoryEntity);
    }

    @Override
    public void onRequestStickerCategoriesSucceed() {
        mView.onReceivedStickerCategories(mModel.provideStickerCategories());
    }

    @Override
    public void onRequestStickerCategoriesFailed(int errCode, String msg) {
        mView.onReceivedRequestStickerCategoriesFailed();
    }

    @Override
    public void onRequestStickerCategoryStickersSucceed(int requestCode, MoodStickerCategoryEntity categoryEntity) {
        mView.onReceivedMoodCategoryStickers(requestCode, categoryEntity);
    }

    @Override
    public void onRequestStickerCategoryStickersFailed(int requestCode, MoodStickerCategoryEntity categoryEntity, int errCode, String msg) {
        mView.onReceivedRequestMoodCategoryStickersFailed(requestCode, categoryEntity);
    }

    @Override
    public void onRequestStickerCategoryMoreStickersSucceed(int requestCode, MoodStickerCategoryEntity categoryEntity, boolean hasMore) {
        mView.onReceivedStickerCategoryMoreStickers(requestCode, categoryEntity, hasMore);
    }

    @Override
    public void onRequestStickerCategoryMoreStickersFailed(int requestCode, MoodStickerCategoryEntity categoryEntity, int errCode, String msg) {
        mView.onReceivedRequestStickerCategoryMoreStickersFailed(requestCode, categoryEntity);
    }

    @Override
    public void onRequestEditParameters(String source) {
        // The server's parameters are cached only until the user changes the EQ on this page; they
        // are applied only when the active EQ is not engine 2.
        if (!isOpenVolumeDialog && !TextUtils.isEmpty(source)) {
            HelperUtils.getHelperInstance().addEditParameters(source);
        }
        MoodEditEqualizerType moodEditEqualizerType = mModel.provideEQ();
        if (null == moodEditEqualizerType || moodEditEqualizerType.engineId == 2) {
            return;
        }
        MoodEditEqualizerType[] equalizerTypes = mModel.provideCanSelectedEqualizers();
        String params = HelperUtils.getHelperInstance().getEditParameters();
        if (null == equalizerTypes || TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // The JSON is parsed into the first selectable engine 2 type with strength support,
            // which is then marked as having parameters; bad JSON is logged.
            for (MoodEditEqualizerType equalizerType : equalizerTypes) {
                if (equalizerType.engineId == 2 && equalizerType.supportStrength) {
                    equalizerType.parseParamsFromJson(jsonObject);
                    equalizerType.isSetEQParams = true;
                    break;
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    private boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    private void startRangeMode(int rangeStartTimeMillis, int rangeEndTimeMillis) {
        // Needs a non-negative start and an end at or after it; it seeks to the start and resumes,
        // and onPlayProgressUpdated stops playback at the end.
        if (rangeStartTimeMillis >= 0 && rangeEndTimeMillis >= rangeStartTimeMillis) {
            addFlag(FLAG_RANGE_MODE);
            this.rangeStartTimeMillis = rangeStartTimeMillis;
            this.rangeEndTimeMillis = rangeEndTimeMillis;
            mModel.seekTo(rangeStartTimeMillis);
            mModel.resumePlay();
        }
    }

    private void stopRangeMode() {
        removeFlag(FLAG_RANGE_MODE);
        rangeStartTimeMillis = rangeEndTimeMillis = -1;
    }

    private Subscription mSubscription;
    private Subscription mPlayModuleSubscription;

    private void unbindSubscription(Subscription subscription) {
        if (null != subscription) {
            subscription.unsubscribe();
        }
    }

    private void cutFirstFrameAndSaveDraftAndQuit(final boolean back, final boolean isToSetting) {
        // A second save or a publish in flight is ignored.
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {//不能操作
            return;
        }
        branchEvent("saveDraft");
        // The analytics event and the effect notice are sent before the save, even if the save
        // fails later.
        checkNeedNotifyServerUsedPreassemblingEffectIds();
        addFlag(FLAG_SAVING_DRAFT);
        mView.onReceivedDisplayLoadingInstructions();
        mModel.pausePlay();
        mModel.seekTo(0);
        mView.onReceivedPrepareScreenshotInstructions(new MoodVideoScreenshotCallback() {
            @Override
            public void onScreenshot(final Context context) {
                // Storage space is checked before the background task; with no space, the save
                // ends at once with the storage-full toast.
                if (SDCardUtils.hasSpace(false)) {
                    new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int worker, Object[] params) {
                            final MoodMaterials materials = mModel.provideMoodMaterials();
                            File file = mResourcesFileGenerator.generateMoodCoverResourceFile();//封面文件
                            boolean coverFailed = false;
                            try {
                                // Renders the same cover as publishMood, but without the sticker
                                // layer; null materials throw inside the try and count as a failed
                                // cover.
                                if ((!file.exists() && file.createNewFile() || (file.delete() && file.createNewFile()))) {
                                    boolean chorusCover = false;
                                    if (materials.scriptType == 2 && materials.songsMoodCharacter == 1) {
                                        chorusCover = true;
                                    }
                                    if (chorusCover) {
                                        Bitmap bitmap = BitmapFactory.decodeResource(mView.onProvideViewInstance().getResources(), R.drawable.library_chorus_empty);
                                        Bitmap mask = new MoodCoverGenerator().generateNormalMoodCoverMask(materials, -1, null, null);
                                        Bitmap cover = ImageSynthesisUtil.compositeBitmap(mView.onProvideViewInstance(), materials.videoWidth, materials.videoHeight,
                                                materials.getCoverNickname(), materials.getCoverTitle(), materials.getCoverStyleId(), mask, bitmap);
                                        if (null != cover && !cover.isRecycled()) {
                                            try (FileOutputStream out = new FileOutputStream(file)) {
                                                cover.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            }
                                            cover.recycle();
                                        }
                                    } else {
                                        Bitmap bitmap = new MoodCoverGenerator().generateNormalMoodCover(context, materials, null);
                                        if (null != bitmap && !bitmap.isRecycled()) {
                                            try (FileOutputStream out = new FileOutputStream(file)) {
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            }
                                            bitmap.recycle();
                                        }
                                    }
                                }
                            } catch (Error | Exception ignored) {
                                coverFailed = true;
                            }
                            // Missing materials or a failed cover report an unknown failure and
                            // leave the page open.
                            int result = MoodSaveDraftTask.RESULT_CODE_FAILED_UNKNOWN;
                            if (null != materials && !coverFailed) {
                                materials.setCoverFilePath(file.getAbsolutePath(), materials.getCustomCoverSourceFilePath(), materials.getCustomCoverVideoFrameIndex());
                                // Only a rendered cover is saved as a draft; otherwise the result
                                // stays at failed-unknown and the page remains open.
                                result = new MoodSaveDraftTask(mResourcesFileGenerator, BaseUserConfig.ins().getUserIdInt(), materials).execute();
                            }
                            final int resultCode = result;
                            mView.onPostToUi(new Runnable() {
                                @Override
                                public void run() {
                                    mView.onReceivedDismissLoadingInstructions();
                                    // A permission-driven save that succeeds records the draft
                                    // timestamp and keeps the page open, clearing only the saving
                                    // lock.
                                    if (!hasFlag(FLAG_FROM_DRAFT) && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT) && isToSetting && null != materials && resultCode == MoodSaveDraftTask.RESULT_CODE_SUCCEED) {
                                        //保存草稿成功前往开启权限界面
                                        HelperUtils.getHelperInstance().setSaveDraftByInProcess(materials.getDraftTimestamp());
                                        removeFlag(FLAG_SAVING_DRAFT);
                                        return;
                                    } else if (!hasFlag(FLAG_FROM_DRAFT) && !isToSetting && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT) && resultCode == MoodSaveDraftTask.RESULT_CODE_SUCCEED) {
                                        //清除开启权限前往设置界面的存储信息
                                        removeFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                                        HelperUtils.getHelperInstance().setSaveDraftByInProcess(0L);
                                    }
                                    if (resultCode == MoodSaveDraftTask.RESULT_CODE_SUCCEED) {//成功
                                        mModel.unbindPlayModule();
                                        mView.onReceivedToastNotify(R.string.work_box_cache_success_edit);
                                        mView.onReceivedCloseAnimationConfig(hasFlag(FLAG_FROM_DRAFT) ? 1 : 2);
                                        // back finishes the page, a new record with result 4;
                                        // otherwise the draft is logged and the page finishes with
                                        // result 3.
                                        if (back) {
                                            if (hasFlag(FLAG_FROM_DRAFT)) {
                                                mView.onReceivedFinishInstructions();
                                            } else {
                                                mView.onReceivedFinishInstructions(4, null);
                                            }
                                        } else {
                                            MoodFacebookLogManager manager = MoodFacebookLogManager.currentNullableInstance();
                                            if (null != manager && null != materials) {
                                                manager.logFacebookEventDraft(mView.onProvideViewInstance(), materials.scriptType, null != materials.chorusMaterials, hasFlag(FLAG_FROM_DRAFT));
                                            }
                                            mView.onReceivedFinishInstructions(3, null);
                                        }
                                    } else if (resultCode == MoodSaveDraftTask.RESULT_CODE_FAILED_STORAGE_FULL) {//空间不足
                                        mView.onReceivedToastNotify(R.string.work_box_cache_fail_storage);
                                        removeFlag(FLAG_SAVING_DRAFT);
                                    } else {//保存失败
                                        mView.onReceivedToastNotify(R.string.work_box_cache_fail);
                                        removeFlag(FLAG_SAVING_DRAFT);
                                    }
                                }
                            });
                        }
                    }).postToBackground();
                } else {
                    mView.onReceivedToastNotify(R.string.work_box_cache_fail_storage);
                    mView.onReceivedDismissLoadingInstructions();
                    removeFlag(FLAG_SAVING_DRAFT);
                }
            }
        });
    }

    /**
     * 非草稿时通知服务端已使用的预置特效
     */
    private void checkNeedNotifyServerUsedPreassemblingEffectIds() {
        // Drafts are skipped; a new record with preassembled effects reports their ids to the
        // server once, when it is saved.
        if (hasFlag(FLAG_FROM_DRAFT)) {
            return;
        }
        MoodMaterials materials = mModel.provideMoodMaterials();
        if (null == materials) {
            return;
        }
        MoodVideoMaterials videoMaterials = materials.videoMaterials;
        if (null != videoMaterials && null != videoMaterials.usedPreassemblingEffectIds && videoMaterials.usedPreassemblingEffectIds.length > 0) {
            mModel.notifyServerUsedPreassemblingEffectIds(mView.onProvideViewInstance(), videoMaterials.usedPreassemblingEffectIds);
        }
    }

    /**
     * 交换图片是否显示
     */
    private void refreshChorusImageSwitchStatus(boolean hide) {
        if (hide) {
            mView.onReceivedShowOrHideSwitchChorusImageInstructions(false);
        } else {
            MoodMaterials materials = mModel.provideMoodMaterials();
            boolean visible = false;
            if (null != materials) {
                MoodImageEntity entity = materials.getMaskedImage();
                // The swap button shows only while the image panel is open, the current masked
                // image is a chorus image and chorus materials exist.
                if (null != entity && entity.isChorusImage && null != materials.chorusMaterials && hasFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING)) {
                    visible = true;
                }
            }
            mView.onReceivedShowOrHideSwitchChorusImageInstructions(visible);
        }
    }

    /**
     * 构建视频播放器
     */
    @Override
    public void buildVideoPlayer(Surface surface) {
        mModel.buildVideoPlayer(surface);
    }

    /**
     * 停止视频播放
     */
    @Override
    public void stopVideo() {
        mModel.stopVideo();
    }

    @Override
    public void releaseVideo() {
        mModel.releaseVideo();
    }

    @Override
    public void onNotify(Object sender, int eventCode, Object... data) {
        // Event 52 hides the trial tip for good, on the UI thread. Event 73 with one Boolean
        // resumes playback only if the VIP page was opened while playing, and false pauses; any
        // other payload is ignored.
        if (eventCode == 52) {
            if (mView != null) {
                mView.onPostToUi(this::doNotShowAgainExperienceTip);
            }
        } else if (eventCode == 73) {
            if (data.length == 1 && data[0] instanceof Boolean) {
                if ((boolean) data[0]) {
                    if (hasFlag(FLAG_NEED_RESUME_PLAYBACK)) {
                        play();
                    }
                } else {
                    pause();
                }
            }
        }
    }

    /**
     * 关闭歌词展开观看，恢复程序录制逻辑
     */
    @Override
    public void checkLyricsPreviewIsHide() {
        if (hasFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK)) {
            removeFlag(FLAG_LYRICS_HAS_SHOW_FOR_LOOK);
            mView.onReceivedChorusPlateIdentificationVoiceState(false, false);
        }
    }

    /**
     * 合唱伴奏智能识谱开关
     *
     * @param isShow 是否展示
     */
    @Override
    public void chorusIntelligentRecognition(boolean isShow) {
        // Ignored unless onIViewCreated turned on intelligent recognition for this chorus.
        if (hasFlag(FLAG_CHORUS_INTELLIGENT_RECOGNITION)) {
            mView.onReceivedPlateIdentificationVoice(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void simpleFeedback(final BeatFeedbackParameter mParameter) {
        FragmentActivity mActivity = mView.onProvideViewInstance();
        // Skipped once the page is finishing or when there are no parameters.
        if (mActivity.isFinishing() || null == mParameter) {
            return;
        }
        RecordFeedbackManager.INSTANCE.requestBeatFeedback(mView.onProvideViewInstance(), new RecordFeedbackManager.IBeatFeedbackListener() {
            @Override
            public void onBeatFeedbackSuccess() {
                ToastUtils.showText(R.string.singing_related_feedback_success);
            }

            @Override
            public void onBeatFeedbackFailed(int errCode, String msg) {
                ToastUtils.showText(msg);
            }
        }, mParameter, true);
    }

    /**
     * 检查是否因为权限而保存草稿，如果是删除刚创建的数据
     */
    private void checkIsStoragePermissionByInProcessSaveDraft() {
        // Removes the work entry that a permission-driven in-process save created, keyed by the
        // draft timestamp; drafts are never touched.
        if (!hasFlag(FLAG_FROM_DRAFT)
                && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT)) {
            MoodMaterials materials = mModel.provideMoodMaterials();
            if (null != materials) {
                WorkInfoModel.ins().deleteWorkInfo(materials.getDraftTimestamp());
            }
        }
    }

    /**
     * 提示用户开通会员或者恢复默认弹窗
     */
    private void showNonVipDialogHint() {
        // Restoring defaults swaps only the effects that are VIP for a non-VIP user: a VIP
        // reverberation becomes Popular and a VIP tone becomes Original.
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_edit_not_vip_use_vip_sound_effect_hint, R.string.mood_edit_open_vip, R.string.mood_edit_restore_defaults, this::openVip, () -> {//恢复默认
            //vip混响改为流行
            MoodEditReverberationType moodEditReverberationType = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
            if (moodEditReverberationType != null && moodEditReverberationType.isVipType && !BaseUserConfig.ins().isVipAvailable()) {
                changeReverberation(MoodEditReverberationType.getMoodEditReverberationTypePopular());
            }
            //vip音效改回原声
            MoodEditToneType moodEditToneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
            if (moodEditToneType != null && moodEditToneType.isVipType && !BaseUserConfig.ins().isVipAvailable()) {
                changeTone(MoodEditToneType.getMoodEditToneTypeOriginal());
            }
        });
    }

    /**
     * 检查非vip用户是否选中了vip音效或混响
     * 返回值为true 代表非vip用户使用了vip功能，需要弹窗提示
     */
    private boolean checkNonVipAndChooseVipSoundEffect() {
        // Both lookups must return a type, because their VIP fields are read without a null check.
        MoodEditToneType moodEditToneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
        MoodEditReverberationType moodEditReverberationType = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
        return (moodEditToneType.isVipType || moodEditReverberationType.isVipType) && !BaseUserConfig.ins().isVipAvailable();
    }
}
