/*
 * Backs the mood editor screen. It holds the MoodMaterials being edited, forwards edits to it, and
 * relays its change callbacks, background results and playback events to a Binder and a
 * PlayModuleBinder. initialMoodMaterials must run first. bind then registers this object on
 * fourteen MoodMaterials channels, and bindPlayModule builds the audio play manager (chorus or
 * not) and syncs stored tone, reverberation, volume, alignment, EQ, de-esser and de-noise values
 * with it, where -1 means unset. Background work (voice volumes, esser times, custom images,
 * stickers) reports through mMessageSender with MSG_ codes that InnerHandler turns into binder
 * calls on the main looper. Image, music and sticker categories come from OwnRequest calls, and
 * the restored image and music selections are re-linked to freshly loaded objects once.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.pelnoren.audioengine.model.EsserTime;
import com.pelnoren.audioengine.utils.AudioFile;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.manage.MoodAudioPlayManagerListener;
import com.pelnoren.chunk.controller.activity.mood.edit.manage.MoodAudioPlayManagerOthersImpl;
import com.pelnoren.chunk.controller.activity.mood.edit.manage.MoodAudioPlayerManager;
import com.pelnoren.chunk.controller.activity.mood.edit.manage.MoodChorusPlayManagerChorusImpl;
import com.pelnoren.chunk.controller.service.AudioService;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueStyleGenerator;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoriesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImagesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoriesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicsResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoriesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickersResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Implements the editor contract plus one MoodMaterials binder interface per change channel, so
 * this single object can be passed to each mSource.bind call in bind and relay every channel to
 * mBinder.
 */
public class MoodEditModel implements MoodEditContract.IModel, MoodMaterials.MoodMaterialsDialoguesBinder, MoodMaterials.MoodMaterialsDialogueStyleBinder, MoodMaterials.MoodMaterialsImageBinder, MoodMaterials.MoodMaterialsMusicBinder, MoodMaterials.MoodMaterialsStickerAddedBinder, MoodMaterials.MoodMaterialsStickerDeletedBinder, MoodMaterials.MoodMaterialsToneChangedBinder, MoodMaterials.MoodMaterialsReverberationChangedBinder, MoodMaterials.MoodMaterialsStickerInitialedBinder, MoodMaterials.MoodMaterialsCoverStyleBinder, MoodMaterials.MoodMaterialsCoverTitleBinder, MoodMaterials.MoodMaterialsEQChangedBinder, MoodMaterials.MoodMaterialsDeEsserChangedBinder, MoodMaterials.MoodMaterialsDeNoiseChangedBinder {

    /**
     * Codes handed to mMessageSender by worker tasks and player callbacks;
     * InnerHandler.handleMessage switches on them to pick the Binder or PlayModuleBinder callback,
     * so each must stay distinct and match the obj type its sender attaches.
     */
    private static final int MSG_PROCESS_CUSTOM_IMAGES_SUCCEED = 1;
    private static final int MSG_PROCESS_CUSTOM_IMAGES_FAILED = 2;
    private static final int MSG_PROCESS_ADDED_STICKER_SUCCEED = 3;
    private static final int MSG_PROCESS_ADDED_STICKER_FAILED = 4;
    private static final int MSG_PLAY_PROGRESS_UPDATED = 5;
    private static final int MSG_PLAY_END = 6;
    private static final int MSG_PARSE_VOLUMES_SUCCEED = 7;
    /**
     * Esser times read from the voice file by the first successful de-esser task; once
     * isSetEsserTimes is true, later de-esser changes reuse this array instead of reading the file
     * again.
     */
    private EsserTime[] mEsserTimes;
    private Context mContext;
    private Subscription mAudioServiceSubscription;
    /**
     * Minimum change in playback progress, in milliseconds, before listener forwards an update; 0
     * until configProgressNotifyInterval is called, which lets any change through.
     */
    private int mProgressNotifyInterval;
    /**
     * Progress value last sent as MSG_PLAY_PROGRESS_UPDATED; 0 means nothing sent since the last
     * start, seek, stop or end, which forces the next update to be sent.
     */
    private int mLastNotifyMainThreadPlayProgressUpdateTime;
    /**
     * Minimum gap in milliseconds between two MSG_PLAY_PROGRESS_UPDATED messages, set by
     * configProgressNotifyToMainThreadInterval.
     */
    private int mMainThreadProgressNotifyInterval;
    /**
     * Last progress in milliseconds taken from the player, seekTo or fanciedSeekTo; stopPlay
     * resets it to 0, and provideProgressTimeMillis returns it.
     */
    private int mPlayedProgress;
    /**
     * True once the restored image selection has been swapped for a matching object from a remote
     * list, or needs no swap; while false, each image request result is scanned by
     * processImageFixAfterParcelable.
     */
    private boolean imageObjectFixedAfterParcelable;
    /**
     * Same as the image flag, for the restored music selection and processMusicFixAfterParcelable.
     */
    private boolean musicObjectFixedAfterParcelable;
    /**
     * Created by initPlayInfo and released and nulled by unbindPlayModule; while it is null the
     * config methods do nothing to the engine and the provide methods fall back to mSource.
     */
    private MoodAudioPlayerManager mPlayManager;
    /**
     * Per-slice loudness of the voice file from the background task in initPlayInfo, with leading
     * zeros for a positive skip time; null until that task finishes.
     */
    private float[] mParsedVolumes;

    /**
     * Non-null only when LangManager reports isTraditionalCh; each response parser receives it, or
     * null otherwise.
     */
    private final SimplifiedConvertUtils mConvertor = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance() : null;
    private final MessageSender mMessageSender = new MessageSender();
    /**
     * Subscriptions returned by mSource.bind, kept so unbind can unbind and remove all of them.
     */
    private final LinkedBlockingQueue<DataBindingSubscription> mSubscriptions;
    /**
     * Dialogue colour choices built once; initialMoodMaterials sets their isSelected flags to
     * match the source's colour, and editDialogueColor hands these same objects to the source.
     */
    private final List<MoodDialogueColorEntity> mColors;
    /**
     * Loader for mood resources and for the chorus image category added in requestImageCategories.
     */
    private final MoodResources mDownloader;
    private final MoodDialogueStyle[] mDialogueStyles;
    private final MoodCoverStyle[] mCoverStyles;

    /**
     * Selectable effect types fetched once in the constructor; initialMoodMaterials may replace an
     * entry of mCanSelectEqualizers with the source's own EQ object.
     */
    private final MoodEditReverberationType[] mCanSelectReverberations;
    private final MoodEditToneType[] mCanSelectTones;
    private final MoodEditEqualizerType[] mCanSelectEqualizers;

    /**
     * Category lists from the latest successful request of each kind; null until then.
     */
    private List<MoodImageCategoryEntity> mImageCategories;
    private List<MoodMusicCategoryEntity> mMusicCategories;
    private List<MoodStickerCategoryEntity> mStickerCategories;

    /**
     * Selectable de-esser and de-noise types, fetched once in the constructor and returned as is
     * by their provide methods.
     */
    private final MoodEditDeEsserType[] mCanSelectDeEsser;
    private final MoodEditDeNoiseType[] mCanSelectDeNoise;

    /**
     * View-side listener set by bind and cleared by unbind; every relay and request callback
     * checks it for null first, so results arriving while unbound are dropped.
     */
    private Binder mBinder;
    /**
     * Playback listener set by bindPlayModule; it gets play state, progress, parsed volumes and
     * the auto-alignment notice.
     */
    private PlayModuleBinder mPlayModuleBinder;
    /**
     * Materials under edit, set by initialMoodMaterials; may be null, and most methods then do
     * nothing or return a default.
     */
    private MoodMaterials mSource;

    /**
     * Looping video player, created by initialMoodMaterials only when the source has video
     * materials; null otherwise, and every video method checks for that.
     */
    private MediaPlayer mMediaVideoPlayer;

    /**
     * Builds the fixed choice lists; the materials being edited arrive later through
     * initialMoodMaterials.
     */
    MoodEditModel() {
        mSubscriptions = new LinkedBlockingQueue<>();
        mColors = new MoodDialogueStyleGenerator().generateColors2();
        mDownloader = new MoodResources();
        mDialogueStyles = MoodDialogueStyle.values();
        mCoverStyles = MoodCoverStyle.values();
        mCanSelectReverberations = MoodEditReverberationType.provideRecordValues();
        mCanSelectTones = MoodEditToneType.provideToneValues();
        mCanSelectEqualizers = MoodEditEqualizerType.provideEQValues();
        mCanSelectDeEsser = MoodEditDeEsserType.provideDeEsserValues();
        mCanSelectDeNoise = MoodEditDeNoiseType.provideDeNoiseValues();
    }

    @Override
    public final void requestRunDelayedTask(Runnable task, long delayMillis) {
        // Delayed tasks go through mMessageSender, which bind sets up with an InnerHandler on the
        // main looper and unbind releases.
        mMessageSender.p(task, delayMillis);
    }

    @Override
    public final void requestCancelDelayedTask(Runnable task) {
        mMessageSender.c(task);
    }

    @Override
    public final void requestCancelAllDelayTasks() {
        mMessageSender.clear();
    }

    @Override
    public void initialMoodMaterials(MoodMaterials source, boolean imageObjectFixedAfterParcelable, boolean musicObjectFixedAfterParcelable) {
        mSource = source;
        this.imageObjectFixedAfterParcelable = imageObjectFixedAfterParcelable;
        this.musicObjectFixedAfterParcelable = musicObjectFixedAfterParcelable;
        if (source != null) {
            MoodDialogueColorEntity selectedDialogueColor = source.getDialogueColor();
            int selectedDialogueColorIndex = 0;
            boolean result = false;
            // With a stored colour, each entry equal to it ignoring the selection flag is marked
            // selected and set as the source colour, and every other entry is unmarked; without
            // one, the first entry already marked selected is adopted. Null entries are skipped.
            for (int len = mColors.size(); selectedDialogueColorIndex < len; ++selectedDialogueColorIndex) {
                MoodDialogueColorEntity itemColor = mColors.get(selectedDialogueColorIndex);
                if (itemColor == null) {
                    continue;
                }
                if (selectedDialogueColor != null) {
                    if (selectedDialogueColor.equalsIgnoreSelectStatus(itemColor)) {
                        itemColor.isSelected = true;
                        source.setDialogueColor(itemColor);
                        result = true;
                    } else {
                        itemColor.isSelected = false;
                    }
                } else if (itemColor.isSelected) {
                    source.setDialogueColor(itemColor);
                    result = true;
                    break;
                }
            }
            // Fallback when nothing matched: entry 0 is marked and set. A stored colour missing
            // from mColors leaves every entry unmarked by the loop and then selects entry 0 only.
            if (!result && mColors.size() > 0) {
                MoodDialogueColorEntity color = mColors.get(0);
                color.isSelected = true;
                source.setDialogueColor(color);
            }

            // A stored EQ replaces the offered type with the same engineId, so the selectable list
            // carries the user's tuned object; with no stored EQ the first offered type is
            // assigned through changeEQ.
            MoodEditEqualizerType editEqualizerType = source.getEQ();
            if (editEqualizerType != null) {
                for (int index = 0; index < mCanSelectEqualizers.length; index++) {
                    MoodEditEqualizerType type = mCanSelectEqualizers[index];
                    if (type != null) {
                        if (type.engineId == editEqualizerType.engineId) {
                            mCanSelectEqualizers[index] = editEqualizerType;
                            break;
                        }
                    }
                }
            } else {
                if (mCanSelectEqualizers.length > 0) {
                    source.changeEQ(mCanSelectEqualizers[0]);
                }
            }

            // The player loops on the music stream, and its prepared listener starts playback, so
            // prepareVideo leads straight into playing.
            if (source.videoMaterials != null) {
                mMediaVideoPlayer = new MediaPlayer();
                mMediaVideoPlayer.setLooping(true);
                CommonUtils.setMediaPlayerAudioStreamType(mMediaVideoPlayer, AudioManager.STREAM_MUSIC);
                mMediaVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
            }
        }
    }

    @Override
    public Subscription bind(Binder binder) {
        unbind();
        if (binder != null) {
            mBinder = binder;
            // The handler holds this model only through a WeakReference, so queued messages don't
            // keep the model reachable.
            mMessageSender.initial(new InnerHandler(MoodEditModel.this));
            if (mSource != null) {
                mSubscriptions.offer(mSource.bind(1, this, true));
                mSubscriptions.offer(mSource.bind(2, this, true));
                mSubscriptions.offer(mSource.bind(3, this, true));
                mSubscriptions.offer(mSource.bind(4, this, false));
                mSubscriptions.offer(mSource.bind(5, this, false));
                mSubscriptions.offer(mSource.bind(6, this, false));
                mSubscriptions.offer(mSource.bind(7, this, false));
                mSubscriptions.offer(mSource.bind(8, this, false));
                mSubscriptions.offer(mSource.bind(9, this, true));
                mSubscriptions.offer(mSource.bind(10, this, true));
                mSubscriptions.offer(mSource.bind(11, this, true));
                mSubscriptions.offer(mSource.bind(12, this, false));
                mSubscriptions.offer(mSource.bind(13, this, false));
                mSubscriptions.offer(mSource.bind(14, this, false));
            }
        }
        return new MoodEditModelSubscription(binder);
    }

    @Override
    public void unbind() {
        // Clears the binder, releases the message sender, then unbinds and removes every stored
        // subscription; null entries are removed as well.
        mBinder = null;
        mMessageSender.release();
        // LinkedBlockingQueue's iterator supports remove, so the queue is emptied in one pass.
        for (Iterator<DataBindingSubscription> it = mSubscriptions.iterator(); it.hasNext(); ) {
            DataBindingSubscription subscription = it.next();
            if (subscription != null) {
                subscription.unbind();
            }
            it.remove();
        }
    }

    /**
     * Builds the play manager for the current source and syncs stored settings with it. Non-chorus
     * sources get MoodAudioPlayManagerOthersImpl and the music track unless it is a room
     * accompaniment; chorus sources get MoodChorusPlayManagerChorusImpl with source voice, own
     * voice and music. A stored -1 is filled from the engine, a set value is pushed into it. Does
     * nothing when mSource or context is null.
     */
    private void initPlayInfo(Context context, final PlayModuleBinder binder) {
        if (mSource != null && context != null) {
            final String voiceFilePath = mSource.voiceFilePath;
            if (mSource.chorusMaterials == null) {
                mPlayManager = new MoodAudioPlayManagerOthersImpl(context, listener);
                mPlayManager.initOthers(voiceFilePath);
                MoodMusicEntity music = mSource.getMusic();
                if (music != null && !music.isRoomAccompany) {
                    mPlayManager.setMusicResource(music.getPath(), mSource.accompanyStartTimeMillis, mSource.voiceStartTimeMillis, mSource.autoSupplement);
                }
            } else {
                mPlayManager = new MoodChorusPlayManagerChorusImpl(context, listener);
                MoodMusicEntity music = mSource.getMusic();
                // A chorus source voice start time of -1 falls back to the accompaniment start
                // time.
                int sourceVoiceStartTimeMillis = mSource.chorusMaterials.sourceVoiceStartTimeMillis != -1 ? mSource.chorusMaterials.sourceVoiceStartTimeMillis : mSource.accompanyStartTimeMillis;
                // A missing music entity is passed as an empty path.
                mPlayManager.initChorus(mSource.chorusMaterials.sourceVoicePath, voiceFilePath, music == null ? "" : music.getPath(), mSource.accompanyStartTimeMillis, sourceVoiceStartTimeMillis, mSource.voiceStartTimeMillis, mSource.autoSupplement);
                // The chorus partner volume follows the volume rule: -1 takes the engine's value,
                // anything else is applied.
                int taVoiceVolume = mSource.getTaVoiceVolume();
                if (taVoiceVolume == -1) {
                    mSource.setTaVoiceVolume(mPlayManager.getSourceVoiceVolume());
                } else {
                    mPlayManager.setSourceVoiceVolume(taVoiceVolume);
                }
            }
            // Tone sync: -1, or an id that lookForAudioEngineId maps to engineId -1, takes the
            // engine's current tone; an id mapped to a different engineId is rewritten to that
            // engineId and given its default strength; a matching id is applied with its stored
            // strength, or the default when the stored one is -1.
            int currentToneId = mSource.getToneId();
            if (currentToneId == -1) {
                mSource.changeToneId(mPlayManager.getTone(), false);
            } else {
                MoodEditToneType type = MoodEditToneType.lookForAudioEngineId(currentToneId);
                if (type.engineId == -1) {
                    mSource.changeToneId(mPlayManager.getTone(), false);
                } else if (type.engineId != currentToneId) {
                    mSource.changeToneId(type.engineId, false);
                    mPlayManager.setTone(type.engineId);
                    if (type.supportStrength) {
                        mSource.setToneStrength(type.defaultStrengthValue);
                        mPlayManager.setToneStrength(type.defaultStrengthValue);
                    }
                } else {
                    mPlayManager.setTone(type.engineId);
                    if (type.supportStrength) {
                        int toneStrength = mSource.getToneStrength();
                        if (toneStrength == -1) {
                            toneStrength = type.defaultStrengthValue;
                            mSource.setToneStrength(toneStrength);
                        }
                        mPlayManager.setToneStrength(toneStrength);
                    }
                }
            }

            // Reverberation follows the same three cases as tone, using MoodEditReverberationType
            // and the reverberation strength.
            int currentReverberationId = mSource.getReverberationId();
            if (currentReverberationId == -1) {
                mSource.changeReverberationId(mPlayManager.getReverberation(), false);
            } else {
                MoodEditReverberationType type = MoodEditReverberationType.lookForAudioEngineId(currentReverberationId);
                if (type.engineId == -1) {
                    mSource.changeReverberationId(mPlayManager.getReverberation(), false);
                } else if (type.engineId != currentReverberationId) {
                    mSource.changeReverberationId(type.engineId, false);
                    mPlayManager.setReverberation(type.engineId);
                    if (type.supportStrength) {
                        mSource.setReverberationStrength(type.defaultStrengthValue);
                        mPlayManager.setReverberationStrength(type.defaultStrengthValue);
                    }
                } else {
                    mPlayManager.setReverberation(type.engineId);
                    // As for tone, a stored strength of -1 is replaced by the type default first.
                    if (type.supportStrength) {
                        int reverberationStrength = mSource.getReverberationStrength();
                        if (reverberationStrength == -1) {
                            reverberationStrength = type.defaultStrengthValue;
                            mSource.setReverberationStrength(reverberationStrength);
                        }
                        mPlayManager.setReverberationStrength(reverberationStrength);
                    }
                }
            }
            // Voice and music volumes: a stored -1 copies the engine's value into the source; any
            // other value is applied to the engine.
            int voiceVolume = mSource.getVoiceVolume();
            if (voiceVolume == -1) {
                mSource.setVoiceVolume(mPlayManager.getVoiceVolume());
            } else {
                mPlayManager.setVoiceVolume(voiceVolume);
            }
            int musicVolume = mSource.getMusicVolume();
            if (musicVolume == -1) {
                mSource.setMusicVolume(mPlayManager.getMusicVolume());
            } else {
                mPlayManager.setMusicVolume(musicVolume);
            }
            // Integer.MIN_VALUE marks an alignment never set. A nonzero guess is cut toward zero
            // to a multiple of the dial step, e.g. guess 137 with step 10 gives 13 * 10 = 130 (and
            // -137 gives -130), stored, applied and announced through onReceivedVoiceAutoAligned;
            // a zero guess just stores 0.
            int voiceAlignmentValue = mSource.getVoiceAlignment();
            if (voiceAlignmentValue == Integer.MIN_VALUE) {
                if (mSource.mFrameworkGuessVoiceAlignment != 0) {
                    int perVoiceAlignmentStep = mPlayManager.getVoiceAlignmentEachDialsMilliSeconds();
                    int optimizationValue = mSource.mFrameworkGuessVoiceAlignment / perVoiceAlignmentStep;
                    voiceAlignmentValue = optimizationValue * perVoiceAlignmentStep;
                    mSource.setVoiceAlignment(voiceAlignmentValue);
                    mPlayManager.setVoiceAlignment(voiceAlignmentValue);
                    if (binder != null) {
                        binder.onReceivedVoiceAutoAligned();
                    }
                } else {
                    mSource.setVoiceAlignment(0);
                }
            } else {
                mPlayManager.setVoiceAlignment(voiceAlignmentValue);
            }
            // Pitch is applied for every script type except 5 and 6.
            if (mSource.scriptType != 5 && mSource.scriptType != 6) {
                mPlayManager.setPitch(mSource.pitch);
            }
            // The engine's duration is treated as authoritative and copied into the source when
            // they differ.
            int duration = mPlayManager.getDuration();
            if (mSource.getDuration() != duration) {
                mSource.setDuration(duration);
            }
            // How far the voice starts after the accompaniment, in milliseconds; it is attachment
            // 0 of the volume task.
            final int skipTime = mSource.voiceStartTimeMillis - mSource.accompanyStartTimeMillis;
            // Reads the voice file's volumes off the main thread with the slice size 62. A
            // positive skip is turned into skip / 62 leading zero slots so the volumes line up
            // with the accompaniment: skip 500 gives 8 zeros and result[0] lands at index 8; a
            // skip under 62 adds none. The array goes to mParsedVolumes and
            // MSG_PARSE_VOLUMES_SUCCEED.
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int work, Object[] attachments) {
                    float[] result;
                    int source = (int) attachments[0];
                    result = AudioFile.getWaveFileVolumes(voiceFilePath, 62);
                    if (source > 0) {
                        int len = source / 62;
                        if (len > 0) {
                            float[] tmp = new float[len + (result == null ? 0 : result.length)];
                            for (int index = len; index < tmp.length; index++) {
                                tmp[index] = result[index - len];
                            }
                            result = tmp;
                        }
                    }
                    mParsedVolumes = result;
                    mMessageSender.s(MSG_PARSE_VOLUMES_SUCCEED, result);
                }
            }, skipTime).postToBackground();
            // The video file is prepared here, after the audio engine exists.
            if (mSource.videoMaterials != null) {
                prepareVideo(mSource.videoMaterials.videoFilePath);
            }
            // The effective EQ is marked isSetEQParams so configEQ also pushes its stored band
            // params.
            MoodEditEqualizerType editEqualizerType = provideEQ();
            if (editEqualizerType != null) {
                editEqualizerType.isSetEQParams = true;
                configEQ(editEqualizerType);
            }
            // De-esser and de-noise ids, with -1 replaced by the default type, are applied only
            // when the type lookup knows them. This configDeEsser call is not the initial one, so
            // it reports back to mBinder instead of running initPlayInfo again; cached esser times
            // make it skip the file read.
            int deEsserId = provideDeEsserId();
            MoodEditDeEsserType deEsserType = MoodEditDeEsserType.lookForAudioEngineId(deEsserId);
            if (deEsserType.engineId != -1) {
                configDeEsser(deEsserId);
            }
            int deNoiseId = provideDeNoiseId();
            MoodEditDeNoiseType deNoiseType = MoodEditDeNoiseType.lookForAudioEngineId(deNoiseId);
            if (deNoiseType.engineId != -1) {
                configDeNoise(deNoiseId);
            }
        }
    }

    @Override
    public Subscription bindPlayModule(Context context, PlayModuleBinder playModuleBinder) {
        unbindPlayModule();
        mPlayModuleBinder = playModuleBinder;
        mContext = context;
        int deEsserId = provideDeEsserId();
        if (!MoodEditDeEsserType.isCloseType(deEsserId)) {
            if (mPlayModuleBinder != null) {
                mPlayModuleBinder.onReceivedDeEsserShowLoading();
            }
            configDeEsser(deEsserId, true);
        } else {
            initPlayInfo(context, playModuleBinder);
        }
        return new PlayModuleSubscription(playModuleBinder);
    }

    /**
     * Play manager callbacks: start, resume, pause and forced stop reach mPlayModuleBinder
     * directly, while natural end and throttled progress also go through mMessageSender so
     * InnerHandler delivers them on the main looper.
     */
    private final MoodAudioPlayManagerListener listener = new MoodAudioPlayManagerListener() {
        @Override
        public void onPlayStarted() {
            if (mPlayModuleBinder != null) {
                mPlayModuleBinder.onPlayStarted();
            }
        }

        @Override
        public void onPlayResumed() {
            if (mPlayModuleBinder != null) {
                mPlayModuleBinder.onPlayResumed();
            }
        }

        @Override
        public void onPlayPaused() {
            if (mPlayModuleBinder != null) {
                mPlayModuleBinder.onPlayPaused();
            }
        }

        @Override
        public void onPlayProgressChanged(int progressMillis) {
            if (mPlayedProgress != 0) {
                if (mPlayedProgress == progressMillis) {
                    return;
                }
            }
            int abs = Math.abs(progressMillis - mPlayedProgress);
            if (abs > 0) {
                if (abs >= mProgressNotifyInterval) {
                    updateIntervalTime(progressMillis, true);
                }
            } else if (abs < 0) {
                if (abs <= mProgressNotifyInterval) {
                    updateIntervalTime(progressMillis, true);
                }
            }
        }

        @Override
        public void onPlayStopped(boolean force) {
            mLastNotifyMainThreadPlayProgressUpdateTime = 0;
            if (force) {
                if (mPlayModuleBinder != null) {
                    mPlayModuleBinder.onPlayStopped(true);
                }
            } else {
                mMessageSender.s(MSG_PLAY_END);
            }
        }
    };

    /**
     * Records the progress and tells the play binder directly, then sends
     * MSG_PLAY_PROGRESS_UPDATED only when none was sent since the last reset or the value moved at
     * least mMainThreadProgressNotifyInterval from the last one sent: with interval 500 and last
     * 1000, 1400 is skipped and 1500 is sent.
     */
    private void updateIntervalTime(int progressMillis, boolean sendMessageToMainThread) {
        mPlayedProgress = progressMillis;
        if (mPlayModuleBinder != null) {
            mPlayModuleBinder.onPlayProgressUpdated(progressMillis, sendMessageToMainThread);
        }
        if (mLastNotifyMainThreadPlayProgressUpdateTime == 0 || Math.abs(progressMillis - mLastNotifyMainThreadPlayProgressUpdateTime) >= mMainThreadProgressNotifyInterval) {
            mLastNotifyMainThreadPlayProgressUpdateTime = progressMillis;
            mMessageSender.s(MSG_PLAY_PROGRESS_UPDATED, progressMillis);
        }
    }


    @Override
    public void releaseVideo() {
        if (mMediaVideoPlayer != null) {
            mMediaVideoPlayer.release();
        }
    }

    @Override
    public void buildVideoPlayer(Surface view) {
        if (mMediaVideoPlayer != null) {
            try {
                mMediaVideoPlayer.setSurface(view);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void prepareVideo(String videoPath) {
        if (mMediaVideoPlayer != null) {
            try {
                File videoFile = new File(videoPath);
                long length = videoFile.length();
                boolean exists = videoFile.exists();
                if (!exists || videoFile.length() <= 0) {
                    throw new IllegalFileException(videoFile, exists, length);
                }
                // The stream and its descriptor are closed as soon as setDataSource returns.
                try (FileInputStream is = new FileInputStream(videoFile)) {
                    mMediaVideoPlayer.setDataSource(is.getFD());
                }
                mMediaVideoPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
            }
        }
    }

    @Override
    public void stopVideo() {
        try {
            if (mMediaVideoPlayer != null) {
                if (mMediaVideoPlayer.isPlaying()) {
                    mMediaVideoPlayer.stop();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Pauses only a video that is playing; exceptions are swallowed.
     */
    public void pauseVideo() {
        try {
            if (mMediaVideoPlayer != null) {
                if (mMediaVideoPlayer.isPlaying()) {
                    mMediaVideoPlayer.pause();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * start() continues from the current position after a pause.
     */
    private void resumeVideo() {
        if (mMediaVideoPlayer != null) {
            try {
                mMediaVideoPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restarts the video from 0: Android O and later use SEEK_CLOSEST to land on the exact frame,
     * older versions the plain seek.
     */
    public void startVideo() {
        if (mMediaVideoPlayer != null) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mMediaVideoPlayer.seekTo(0);
                } else {
                    mMediaVideoPlayer.seekTo(0, MediaPlayer.SEEK_CLOSEST);
                }
                mMediaVideoPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves the video to the given milliseconds, with SEEK_CLOSEST on Android O and later; errors
     * are ignored.
     */
    public void seekToVideo(int progressTime) {
        try {
            if (mMediaVideoPlayer != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mMediaVideoPlayer.seekTo(progressTime);
                } else {
                    mMediaVideoPlayer.seekTo(progressTime, MediaPlayer.SEEK_CLOSEST);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean provideHasChorus() {
        return mSource != null && mSource.chorusMaterials != null;
    }

    @Override
    public MoodVideoMaterials provideVideoMaterials() {
        return mSource == null ? null : mSource.videoMaterials;
    }

    @Override
    public MoodScoreMaterials provideScoreMaterials() {
        return mSource == null ? null : mSource.scoreMaterials;
    }

    @Override
    public void unbindPlayModule() {
        mPlayModuleBinder = null;
        MoodAudioPlayerManager manager = mPlayManager;
        mPlayManager = null;
        if (manager != null) {
            manager.release();
        }
    }

    @Override
    public void subscribeAudioService(Context context, String accompanyFilePath, String personalFilePath) {
        unsubscribeAudioService();
        mAudioServiceSubscription = AudioService.bind(context, new AudioService.AudioServiceConnection(accompanyFilePath, personalFilePath));
    }

    @Override
    public void unsubscribeAudioService() {
        if (mAudioServiceSubscription != null) {
            mAudioServiceSubscription.unsubscribe();
            mAudioServiceSubscription = null;
        }
    }

    @Override
    public void configProgressNotifyInterval(int progressTimeMillis) {
        mProgressNotifyInterval = progressTimeMillis;
    }

    @Override
    public void configProgressNotifyToMainThreadInterval(int mainThreadIntervalNotifyTimeMillis) {
        mMainThreadProgressNotifyInterval = mainThreadIntervalNotifyTimeMillis;
    }

    @Override
    public void configMusicResources(MoodMusicEntity destination) {
        if (destination != null && destination.haslocalFile()) {
            if (mPlayManager != null) {
                mPlayManager.setMusicResource(destination.getLocalFile().getPath(), mSource.accompanyStartTimeMillis, mSource.voiceStartTimeMillis, mSource.autoSupplement);
            }
        } else {
            if (mPlayManager != null) {
                mPlayManager.setMusicResource("", mSource.accompanyStartTimeMillis, mSource.voiceStartTimeMillis, mSource.autoSupplement);
            }
        }
    }

    @Override
    public void configTone(int type, boolean needModifyStrengthValue) {
        if (mPlayManager != null) {
            if (mPlayManager.getTone() != type) {
                mPlayManager.setTone(type);
            }
        }
        if (mSource != null && needModifyStrengthValue) {
            mSource.setToneStrength(-1);
        }
    }

    @Override
    public void configToneStrength(int toneId, int strengthValue) {
        if (mPlayManager != null) {
            if (mPlayManager.getTone() == toneId) {
                mPlayManager.setToneStrength(strengthValue);
                if (mSource != null) {
                    mSource.setToneStrength(strengthValue);
                }
            }
        }
    }

    @Override
    public void configReverberation(int category, boolean needModifyStrengthValue) {
        if (mPlayManager != null) {
            if (mPlayManager.getReverberation() != category) {
                mPlayManager.setReverberation(category);
            }
        }
        if (mSource != null && needModifyStrengthValue) {
            mSource.setReverberationStrength(-1);
        }
    }

    @Override
    public void configReverberationStrength(int category, int strengthValue) {
        if (mPlayManager != null) {
            if (mPlayManager.getReverberation() == category) {
                mPlayManager.setReverberationStrength(strengthValue);
                if (mSource != null) {
                    mSource.setReverberationStrength(strengthValue);
                }
            }
        }
    }

    @Override
    public void configEQ(MoodEditEqualizerType destination) {
        if (mPlayManager != null) {
            if (mSource != null) {
                mPlayManager.setEQ(destination, !destination.isSetEQParams);
                if (destination.supportStrength) {
                    if (destination.isSetEQParams) {
                        for (MoodEditEQParams param : destination.params) {
                            mPlayManager.setEQParams(param);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void configEQParam(MoodEditEQParams param) {
        if (mPlayManager != null) {
            mPlayManager.setEQParams(param);
        }
    }

    @Override
    public void configDeEsser(int deEsserId) {
        configDeEsser(deEsserId, false);
    }

    /**
     * isSetEsserTimes turns true once esser times were read, after which calls reuse mEsserTimes
     * and no longer stop playback; isConstraintStart records whether the stop came from the setup
     * pass. Both are written and read on different threads, hence volatile.
     */
    private volatile boolean isSetEsserTimes = false;
    private volatile boolean isConstraintStart = false;

    /**
     * Sets the engine de-esser, and before esser times exist asks mBinder to stop playback. A
     * close type reports null times at once. Otherwise a background task reads the times once and
     * a UI task then runs initPlayInfo for the setup pass, or reports times or failure to mBinder
     * and asks it to resume with isConstraintStart.
     */
    private void configDeEsser(final int deEsserId, final boolean isInitial) {
        if (mPlayManager != null) {
            mPlayManager.setDeEsserId(deEsserId);

        }
        if (!isSetEsserTimes) {
            isConstraintStart = isInitial;
            if (mBinder != null) {
                mBinder.onDeEsserStopPlay();
            }
        }

        if (MoodEditDeEsserType.isCloseType(deEsserId)) {
            if (mBinder != null) {
                mBinder.onDeEsserTime(null, false);
            }
        } else {
            new Task(1, new ITaskHandler() {
                @Override
                public void handler(Task task, int work, Object[] attachments) {
                    ITaskHandler taskHandler = new ITaskHandler() {
                        // Runs on the UI thread. attachments is expected as [Boolean success,
                        // EsserTime[] times]; any other shape counts as failure.
                        @Override
                        public void handler(Task task, int work, Object[] attachments) {
                            if (isInitial) {
                                initPlayInfo(mContext, mPlayModuleBinder);

                            } else {
                                if (mBinder != null) {
                                    if (attachments != null && attachments.length == 2 && attachments[0] instanceof Boolean) {
                                        if ((boolean) attachments[0]) {
                                            mBinder.onDeEsserTime((EsserTime[]) attachments[1], true);
                                        } else {
                                            mBinder.onDeEsserTimeFail();
                                        }
                                    } else {
                                        mBinder.onDeEsserTimeFail();
                                    }

                                    // The constraint flag is consumed by this resume, so later
                                    // resumes pass false.
                                    mBinder.onDeEsserResumePlay(isConstraintStart);
                                    isConstraintStart = false;
                                }
                            }
                        }
                    };
                    if (mSource != null) {
                        try {
                            // A failed read leaves isSetEsserTimes false, so the next call stops
                            // playback and reads again.
                            if (!isSetEsserTimes) {
                                mEsserTimes = AudioFile.getWaveFileEsserTimes(mSource.voiceFilePath);
                                isSetEsserTimes = true;
                            }
                            new Task(18, taskHandler, true, mEsserTimes).postToUI();
                        } catch (Exception e) {
                            LogUtil.e(e);
                            new Task(18, taskHandler, false, null).postToUI();
                        }
                    } else {
                        new Task(18, taskHandler, false, null).postToUI();
                    }
                }
            }).postToBackground();
        }
    }

    @Override
    public void configDeNoise(int deNoiseId) {
        if (mPlayManager != null) {
            mPlayManager.setDeNoiseId(deNoiseId);
        }
    }

    @Override
    public int provideVideoWidth() {
        return mSource == null ? 0 : mSource.videoWidth;
    }

    @Override
    public int provideVideoHeight() {
        return mSource == null ? 0 : mSource.videoHeight;
    }

    @Override
    public MoodMaterials provideMoodMaterials() {
        return mSource;
    }

    @Override
    public boolean provideCanChangeMusic() {
        return mSource != null && mSource.canChangeMusic;
    }

    @Override
    public boolean provideCanTune() {
        return mSource != null && mSource.canTune;
    }

    @Override
    public MoodEditToneType[] provideCanSelectedTones() {
        return mCanSelectTones;
    }

    @Override
    public MoodEditReverberationType[] provideCanSelectedReverberations() {
        return mCanSelectReverberations;
    }

    @Override
    public MoodEditEqualizerType[] provideCanSelectedEqualizers() {
        return mCanSelectEqualizers;
    }

    @Override
    public MoodEditDeEsserType[] provideCanSelectedDeEsser() {
        return mCanSelectDeEsser;
    }

    @Override
    public MoodEditDeNoiseType[] provideCanSelectedDeNoise() {
        return mCanSelectDeNoise;
    }

    @Override
    public int provideProgressTimeMillis() {
        return mPlayedProgress;
    }

    @Override
    public int provideDurationTimeMillis() {
        return mSource == null ? 0 : mSource.getDuration();
    }

    @Override
    public int provideToneId() {
        return mPlayManager != null ? mPlayManager.getTone() : mSource != null ? mSource.getToneId() : 0;
    }

    @Override
    public int provideToneStrength() {
        return mPlayManager != null ? mPlayManager.getToneStrength() : mSource != null ? mSource.getToneStrength() : 0;
    }

    @Override
    public int provideReverberationId() {
        return mPlayManager != null ? mPlayManager.getReverberation() : mSource != null ? mSource.getReverberationId() : 0;
    }

    @Override
    public MoodEditEqualizerType provideEQ() {
        return mSource != null ? mSource.getEQ() : mCanSelectEqualizers != null && mCanSelectEqualizers.length > 0 ? mCanSelectEqualizers[0] : null;
    }

    @Override
    public int provideDeEsserId() {
        return mSource != null ? (mSource.getDeEsserId() == -1 ? MoodEditDeEsserType.getDefaultOrFirstMoodDeEsserType().engineId : mSource.getDeEsserId()) : MoodEditDeEsserType.getDefaultOrFirstMoodDeEsserType().engineId;
    }

    @Override
    public int provideDeNoiseId() {
        return mSource != null ? (mSource.getDeNoiseId() == -1 ? MoodEditDeNoiseType.getDefaultOrFirstMoodDeNoiseType().engineId : mSource.getDeNoiseId()) : MoodEditDeNoiseType.getDefaultOrFirstMoodDeNoiseType().engineId;
    }

    @Override
    public void changeToneId(int value, boolean modifyStrength) {
        if (mSource != null) {
            mSource.changeToneId(value, modifyStrength);
        }
    }

    @Override
    public void changeReverberationId(int value, boolean modifyStrength) {
        if (mSource != null) {
            mSource.changeReverberationId(value, modifyStrength);
        }
    }

    @Override
    public void changeEQ(MoodEditEqualizerType destination) {
        if (mSource != null) {
            mSource.changeEQ(destination);
        }
    }

    @Override
    public void changeDeEsser(MoodEditDeEsserType destination) {
        if (mSource != null) {
            mSource.changeDeEsser(destination);
        }
    }

    @Override
    public void changeDeNoise(MoodEditDeNoiseType destination) {
        if (mSource != null) {
            mSource.changeDeNoise(destination);
        }
    }

    @Override
    public List<MoodDialogueEntity> provideDialogues() {
        return mSource == null ? null : mSource.dialogues;
    }

    @Override
    public float[] provideParsedVolumes() {
        return mParsedVolumes;
    }

    @Override
    public List<MoodDialogueColorEntity> provideDialogueTextColors() {
        return mColors;
    }

    @Override
    public int provideDialogueColorMode() {
        return mSource == null ? 1 : mSource.getDialogueColorMode();
    }

    @Override
    public MoodDialogueStyle[] provideMoodDialogueStyles() {
        return mDialogueStyles;
    }

    @Override
    public MoodDialogueStyle provideSelectingDialogueStyle() {
        return mSource == null ? MoodDialogueStyle.NONE : mSource.getDialogueStyle();
    }

    @Override
    public List<MoodImageCategoryEntity> provideImageCategories() {
        return mImageCategories;
    }

    @Override
    public List<MoodCustomImageEntity> provideCustomImages() {
        return mSource == null ? null : mSource.getCustomImages();
    }

    @Override
    public List<MoodMusicCategoryEntity> provideMusicCategories() {
        return mMusicCategories;
    }

    @Override
    public List<MoodStickerCategoryEntity> provideStickerCategories() {
        return mStickerCategories;
    }

    @Override
    public int provideAddedStickersCount() {
        return mSource == null ? 0 : mSource.getStickersCount();
    }

    @Override
    public int provideCurrentVoiceAlignment() {
        return mSource == null ? 0 : mSource.getVoiceAlignment();
    }

    @Override
    public int provideRecommendVoiceAlignment() {
        int result = 0;
        int voiceAlignmentValue = mSource.getVoiceAlignment();
        if (voiceAlignmentValue != Integer.MIN_VALUE && mSource.mFrameworkGuessVoiceAlignment != 0) {
            if (mPlayManager != null) {
                int perVoiceAlignmentStep = mPlayManager.getVoiceAlignmentEachDialsMilliSeconds();
                int optimizationValue = mSource.mFrameworkGuessVoiceAlignment / perVoiceAlignmentStep;
                result = optimizationValue * perVoiceAlignmentStep;
            }
        }
        return result;
    }

    @Override
    public int provideVoiceAlignmentEachDialsMilliSeconds() {
        int result = mPlayManager == null ? 0 : mPlayManager.getVoiceAlignmentEachDialsMilliSeconds();
        return result == 0 ? 10 : result;
    }

    @Override
    public int provideCurrentVoiceVolume() {
        return mSource == null ? 0 : mSource.getVoiceVolume();
    }

    @Override
    public int provideVoiceMaxVolume() {
        return EffectUtils.getVoiceVolumeMax();
    }

    @Override
    public int provideCurrentTaVoiceVolume() {
        return mSource == null ? 0 : mSource.getTaVoiceVolume();
    }

    @Override
    public int provideVoiceTaMaxVolume() {
        return EffectUtils.getChorusVolumeMax();
    }

    @Override
    public int provideCurrentMusicVolume() {
        return mSource == null ? 0 : mSource.getMusicVolume();
    }

    @Override
    public int provideMusicMaxVolume() {
        return EffectUtils.getAccoVolumeMax();
    }

    @Override
    public MoodCoverStyle[] provideCanSelectStyles() {
        return mCoverStyles;
    }

    @Override
    public MoodCoverStyle provideSelectingStyleId() {
        return MoodCoverStyle.StaticParams.look(mSource == null ? 0 : mSource.getCoverStyleId());
    }

    @Override
    public void changeCoverStyle(MoodCoverStyle style) {
        if (mSource != null) {
            mSource.changeCoverStyleId(style.getId());
        }
    }

    @Override
    public String provideCoverTitle() {
        String title = mSource == null ? "" : mSource.getCoverTitle();
        return title == null ? "" : title;
    }

    @Override
    public void changeCoverTitle(String title) {
        if (mSource != null) {
            mSource.changeCoverTitle(title == null ? "" : title);
        }
    }

    @Override
    public void startPlay() {
        mLastNotifyMainThreadPlayProgressUpdateTime = 0;
        if (mPlayManager != null) {
            mPlayManager.start();
        }
        startVideo();
    }

    @Override
    public void resumePlay() {
        if (mPlayManager != null) {
            mPlayManager.resume();
        }
        resumeVideo();
    }

    @Override
    public void pausePlay() {
        if (mPlayManager != null) {
            mPlayManager.pause();
        }
        pauseVideo();
        mMessageSender.r(MSG_PLAY_PROGRESS_UPDATED);
    }

    @Override
    public void pauseWithoutNotify() {
        if (mPlayManager != null) {
            mPlayManager.pauseWithoutNotify();
        }
    }

    @Override
    public void seekTo(int progressTimeMillis) {
        mPlayedProgress = progressTimeMillis;
        mLastNotifyMainThreadPlayProgressUpdateTime = 0;
        if (mPlayManager != null) {
            mPlayManager.seek(progressTimeMillis);
        }
        seekToVideo(progressTimeMillis);
    }

    @Override
    public void seekVideoTo(int progressTimeMillis) {
        seekToVideo(progressTimeMillis);
    }

    @Override
    public void fanciedSeekTo(int progressTimeMillis) {
        mPlayedProgress = progressTimeMillis;
        mLastNotifyMainThreadPlayProgressUpdateTime = progressTimeMillis;
        seekToVideo(progressTimeMillis);
    }

    @Override
    public void stopPlay() {
        mPlayedProgress = 0;
        mLastNotifyMainThreadPlayProgressUpdateTime = 0;
        if (mPlayManager != null) {
            mPlayManager.stop();
        }
        pauseVideo();
    }

    @Override
    public void saveDialogue() {
        if (mSource != null) {
            mSource.saveDialogue();
        }
    }

    @Override
    public void clearDialogueSave() {
        if (mSource != null) {
            mSource.clearDialogueSave();
        }
    }

    @Override
    public void restoreDialogue() {
        if (mSource != null) {
            mSource.restoreDialogue();
        }
    }

    @Override
    public void addDialogue(int color, int style, int position, String value) {
        if (mSource != null) {
            mSource.addDialogue(color, style, position, value);
        }
    }

    @Override
    public void offsetDialogueLocation(int position, MoodDialogueEntity destination, float newXOffsetPercent, float newYOffsetPercent) {
        if (mSource != null) {
            mSource.offsetDialogueLocation(position, destination, newXOffsetPercent, newYOffsetPercent);
        }
    }

    @Override
    public void deleteDialogue(int position, MoodDialogueEntity dialogue) {
        if (mSource != null) {
            mSource.deleteDialogues(position, dialogue);
        }
    }

    @Override
    public void clearEmptyDialogues() {
        if (mSource != null) {
            mSource.clearEmptyDialogues();
        }
    }

    @Override
    public void editDialogueContent(int position, MoodDialogueEntity dialogue, String newValue) {
        if (mSource != null) {
            mSource.editDialogue(position, dialogue, newValue);
        }
    }

    @Override
    public void editDialogueColor(int position, MoodDialogueColorEntity destination) {
        if (position >= 0 && destination != null && mSource != null) {
            if (mColors != null && position < mColors.size()) {
                MoodDialogueColorEntity item = mColors.get(position);
                if (item != null) {
                    if (item.equals(destination)) {
                        mSource.setDialogueColor(item);
                    }
                }
            }
        }
    }

    @Override
    public void changeDialogueColorMode(int dialogueColorMode) {
        if (mSource != null) {
            mSource.changeDialogueColorMode(dialogueColorMode);
        }
    }

    @Override
    public void changeDialogueStyle(MoodDialogueStyle newStyle) {
        if (mSource != null) {
            mSource.changeDialogueStyle(newStyle);
        }
    }

    @Override
    public void changeImage(MoodImageEntity destination) {
        if (mSource != null) {
            mSource.changeSuggestImage(destination);
        }
    }

    @Override
    public void changeCustomImage(List<MoodCustomImageEntity> destination) {
        if (mSource != null) {
            mSource.changeCustomImage(destination);
        }
    }

    @Override
    public void dropCustomImages() {
        if (mSource != null) {
            mSource.dropCustomImages();
        }
    }

    @Override
    public void processSelectedCustomImages(final ContentResolver contentResolver, final MoodResourcesFileGenerator fileGenerator, final List<Uri> files) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int work, Object[] attachments) {
                List<MoodCustomImageEntity> customImages = new ArrayList<>();
                try {
                    BitmapFactory.Options imageOption = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without allocating a
                    // bitmap; the same options object is reused for each file.
                    imageOption.inJustDecodeBounds = true;
                    for (Uri file : files) {
                        if (file == null) {
                            continue;
                        }
                        InputStream is;
                        try {
                            is = contentResolver.openInputStream(file);
                        } catch (Exception e) {
                            continue;
                        }
                        if (is == null) {
                            continue;
                        }
                        try {
                            File destinationFile = fileGenerator.generateMoodCustomBackgroundRandomFile(file);
                            boolean exists = destinationFile.exists();
                            // An existing destination file is reused and overwritten; a new one is
                            // created first.
                            if (!exists) {
                                exists = destinationFile.createNewFile();
                            }
                            if (exists) {
                                FileOutputStream os = new FileOutputStream(destinationFile);
                                if (SDCardUtils.copyStreamWithBytesBuffer(is, os)) {
                                    BitmapFactory.decodeFile(destinationFile.getAbsolutePath(), imageOption);
                                    if (imageOption.outWidth > 0 && imageOption.outHeight > 0) {
                                        MoodCustomImageEntity image = mSource.generateCustomImage(destinationFile, imageOption.outWidth, imageOption.outHeight);
                                        if (image != null) {
                                            customImages.add(image);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // The input stream is closed whether or not the copy worked.
                            is.close();
                        }
                    }
                } catch (Exception e) {
                }
                if (customImages.size() > 0) {
                    mMessageSender.s(MSG_PROCESS_CUSTOM_IMAGES_SUCCEED, customImages);
                } else {
                    mMessageSender.s(MSG_PROCESS_CUSTOM_IMAGES_FAILED);
                }
            }
        }).postToBackground();
    }

    @Override
    public void deleteCustomImage(MoodCustomImageEntity destination, int position) {
        if (mSource != null) {
            mSource.deleteCustomImage(destination, position);
        }
    }

    @Override
    public void rotateImage(MoodCustomImageEntity destination, int value) {
        if (mSource != null) {
            mSource.rotateImage(destination, value);
        }
    }

    @Override
    public void horizontalTurnOverImage(MoodCustomImageEntity destination, int position) {
        if (mSource != null) {
            mSource.horizontalTurnOverImage(destination, position);
        }
    }

    @Override
    public void verticalTurnOverImage(MoodCustomImageEntity destination, int position) {
        if (mSource != null) {
            mSource.verticalTurnOverImage(destination, position);
        }
    }

    @Override
    public void updateImageRange(int position, MoodCustomImageEntity destination, float left, float top, float right, float bottom) {
        if (mSource != null) {
            mSource.updateImageRange(position, destination, left, top, right, bottom);
        }
    }

    @Override
    public void changeMusicVolume(int volume) {
        if (mPlayManager != null) {
            mPlayManager.setMusicVolume(volume);
        }
        if (mSource != null) {
            mSource.setMusicVolume(volume);
        }
    }

    @Override
    public void changeVoiceVolume(int volume) {
        if (mPlayManager != null) {
            mPlayManager.setVoiceVolume(volume);
        }
        if (mSource != null) {
            mSource.setVoiceVolume(volume);
        }
    }

    @Override
    public void changeVoiceAlignment(int alignment) {
        if (mPlayManager != null) {
            mPlayManager.setVoiceAlignment(alignment);
        }
        if (mSource != null) {
            mSource.setVoiceAlignment(alignment);
        }
    }

    @Override
    public void changeTaVoiceVolume(int volume) {
        if (mPlayManager != null) {
            mPlayManager.setSourceVoiceVolume(volume);
        }
        if (mSource != null) {
            mSource.setTaVoiceVolume(volume);
        }
    }

    @Override
    public void changeMusic(final MoodMusicEntity destination) {
        if (mSource != null) {
            mSource.changeMusic(destination);
        }
    }

    @Override
    public void processAddedSticker(final MoodStickerEntity sticker) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int work, Object[] attachments) {
                MoodAddedStickerEntity result = null;
                if (mSource != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(sticker.getLocalFile().getAbsolutePath(), options);
                        result = mSource.generateAddedSticker(sticker, options.outWidth, options.outHeight);
                    } catch (Exception e) {
                    }
                }
                if (result != null) {
                    mMessageSender.s(MSG_PROCESS_ADDED_STICKER_SUCCEED, result);
                } else {
                    mMessageSender.s(MSG_PROCESS_ADDED_STICKER_FAILED);
                }
            }
        }).postToBackground();
    }

    @Override
    public void addSticker(MoodAddedStickerEntity sticker) {
        if (mSource != null) {
            mSource.addSticker(sticker);
        }
    }

    @Override
    public void scaleSticker(int position, MoodAddedStickerEntity destination, float newScaleValue) {
        if (mSource != null) {
            mSource.scaleSticker(position, destination, newScaleValue);
        }
    }

    @Override
    public void rotateSticker(int position, MoodAddedStickerEntity destination, float newAngle) {
        if (mSource != null) {
            mSource.rotateSticker(position, destination, newAngle);
        }
    }

    @Override
    public void offsetStickerLocation(int position, MoodAddedStickerEntity destination, float newXOffsetPercent, float newYOffsetPercent, int edgeWidth, int edgeHeight) {
        if (mSource != null) {
            mSource.offsetStickerLocation(position, destination, newXOffsetPercent, newYOffsetPercent, edgeWidth, edgeHeight);
        }
    }

    @Override
    public void deleteSticker(int position, MoodAddedStickerEntity destination) {
        if (mSource != null) {
            mSource.deleteSticker(position, destination);
        }
    }

    @Override
    public void requestImageCategories(final Context context, final MoodResourcesFileGenerator fileGenerator) {
        final SimplifiedConvertUtils convertor = mConvertor;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodImageCategoriesResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodImageCategoriesResponseEntity result) {
                List<MoodImageCategoryEntity> categories = result.getCategories();
                if (mSource != null && mSource.chorusMaterials != null) {
                    //合唱类型资源
                    Resources res = context.getResources();
                    MoodImageCategoryEntity ma = mDownloader.generateChorusImageCategory(res, fileGenerator);
                    categories.add(0, ma);
                }
                // Stops at the first category whose items contain the restored image; the flag
                // then stays true for later image requests.
                if (!imageObjectFixedAfterParcelable && mSource != null && categories != null && categories.size() > 0) {
                    for (MoodImageCategoryEntity category : categories) {
                        if (category == null) {
                            continue;
                        }
                        if (processImageFixAfterParcelable(mSource, category.getItems())) {
                            imageObjectFixedAfterParcelable = true;
                            break;
                        }
                    }
                }
                mImageCategories = categories;
                if (mBinder != null) {
                    mBinder.onRequestImageCategoriesSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mBinder != null) {
                    mBinder.onRequestImageCategoriesFailed(code, message);
                }
            }

            @Override
            protected MoodImageCategoriesResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                MoodImageCategoriesResponseEntity result = new MoodImageCategoriesResponseEntity(data, fileGenerator, convertor);
                List<MoodImageCategoryEntity> categories = result.getCategories();
                if (categories.size() > 0) {
                    MoodMaterials source = mSource;
                    MoodImageCategoryEntity category = categories.get(0);
                    List<MoodImageEntity> items = category.getItems();
                    if (items != null && source != null) {
                        // The portrait goes in first and the script-exclusive image in front of
                        // it, so the order is script-exclusive image, portrait, then server items.
                        MoodImageEntity portraitImage = source.getUserPortraitImage();
                        if (portraitImage != null) {
                            items.add(0, portraitImage);
                            category.insFanciedLocalItemSize();
                        }
                        if (source.scriptExclusiveImage != null) {
                            items.add(0, source.scriptExclusiveImage);
                            category.insFanciedLocalItemSize();
                        }
                    }
                }
                return result;
            }
        }).interfaceName("/v2/api/feed/resource/classify/lists").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("resourceType", "background").isShowToast(true).buildOwn().enqueue();
    }

    @Override
    public void requestImageCategoryImages(final Context context, final MoodImageCategoryEntity requestTarget, final int adapterPosition, final MoodResourcesFileGenerator fileGenerator) {
        if (context != null) {
            if (requestTarget != null) {
                final SimplifiedConvertUtils convertor = mConvertor;
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodImagesResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(MoodImagesResponseEntity result) {
                        List<MoodImageEntity> items = result.getResources();
                        if (!imageObjectFixedAfterParcelable && mSource != null) {
                            imageObjectFixedAfterParcelable = processImageFixAfterParcelable(mSource, items);
                        }
                        requestTarget.refreshItems(items);
                        if (mBinder != null) {
                            mBinder.onRequestImageCategoryImagesSucceed(adapterPosition, requestTarget);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mBinder != null) {
                            mBinder.onRequestImageCategoryImagesFailed(adapterPosition, requestTarget, code, message);
                        }
                    }

                    @Override
                    protected MoodImagesResponseEntity onParseData(JSONObject data) {
                        if (data == null) {
                            return null;
                        }
                        return new MoodImagesResponseEntity(data, fileGenerator, convertor);
                    }
                }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", Integer.toString(requestTarget.getId())).param("offset", "0").isShowToast(true).buildOwn().enqueue();
            }
        }
    }

    @Override
    public void requestImageCategoryMoreImages(final Context context, final MoodImageCategoryEntity requestTarget, final int adapterPosition, final MoodResourcesFileGenerator fileGenerator) {
        if (context != null) {
            if (requestTarget != null) {
                List<MoodImageEntity> items = requestTarget.getItems();
                // The offset counts only server items, so locally inserted items are subtracted:
                // 22 items with 2 local ones request from offset 20.
                final int offset = items == null ? 0 : items.size() - requestTarget.getFanciedLocalItemSize();
                final SimplifiedConvertUtils convertor = mConvertor;
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodImagesResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(MoodImagesResponseEntity result) {
                        List<MoodImageEntity> items = result.getResources();
                        // An empty or missing page means no more; items are appended and scanned
                        // only when there are some.
                        boolean more = items == null ? false : items.size() > 0;
                        if (more) {
                            if (!imageObjectFixedAfterParcelable && mSource != null) {
                                imageObjectFixedAfterParcelable = processImageFixAfterParcelable(mSource, items);
                            }
                            requestTarget.appendItems(items);
                        }
                        if (mBinder != null) {
                            mBinder.onRequestImageCategoryMoreImagesSucceed(adapterPosition, requestTarget, more);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mBinder != null) {
                            mBinder.onRequestImageCategoryMoreImagesFailed(adapterPosition, requestTarget, code, message);
                        }
                    }

                    @Override
                    protected MoodImagesResponseEntity onParseData(JSONObject data) {
                        if (data == null) {
                            return null;
                        }
                        return new MoodImagesResponseEntity(data, fileGenerator, convertor);
                    }
                }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", Integer.toString(requestTarget.getId())).param("offset", Integer.toString(offset)).isShowToast(true).buildOwn().enqueue();
            }
        }
    }

    @Override
    public void requestMusicCategories(final Context context, final MoodResourcesFileGenerator fileGenerator) {
        final SimplifiedConvertUtils convertor = mConvertor;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodMusicCategoriesResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodMusicCategoriesResponseEntity result) {
                List<MoodMusicCategoryEntity> categories = result.getCategories();
                if (!musicObjectFixedAfterParcelable && mSource != null && categories != null && categories.size() > 0) {
                    for (MoodMusicCategoryEntity category : categories) {
                        if (category == null) {
                            continue;
                        }
                        if (processMusicFixAfterParcelable(mSource, category.getItems())) {
                            musicObjectFixedAfterParcelable = true;
                            break;
                        }
                    }
                }
                mMusicCategories = categories;
                if (mMusicCategories != null && mMusicCategories.size() > 0) {
                    if (mSource != null) {
                        MoodMusicEntity scriptExclusiveMusic = mSource.scriptExclusiveMusic;
                        if (scriptExclusiveMusic != null) {
                            MoodMusicCategoryEntity category = mMusicCategories.get(0);
                            category.buildItemsWithScriptExclusiveMusic(scriptExclusiveMusic);
                        }
                    }
                }
                if (mBinder != null) {
                    mBinder.onRequestMusicCategoriesSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mBinder != null) {
                    mBinder.onRequestMusicCategoriesFailed(code, message);
                }
            }

            @Override
            protected MoodMusicCategoriesResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MoodMusicCategoriesResponseEntity(data, fileGenerator, convertor);
            }
        }).interfaceName("/v2/api/feed/resource/classify/lists").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("resourceType", "audio").isShowToast(true).buildOwn().enqueue();
    }

    @Override
    public void requestMusicCategoryMusics(final Context context, final MoodMusicCategoryEntity requestTarget, final int adapterPosition, final MoodResourcesFileGenerator fileGenerator) {
        if (context != null) {
            if (requestTarget != null) {
                final SimplifiedConvertUtils convertor = mConvertor;
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodMusicsResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(MoodMusicsResponseEntity result) {
                        List<MoodMusicEntity> items = result.getResources();
                        if (!musicObjectFixedAfterParcelable && mSource != null) {
                            musicObjectFixedAfterParcelable = processMusicFixAfterParcelable(mSource, items);
                        }
                        requestTarget.refreshItems(items);
                        if (mBinder != null) {
                            mBinder.onRequestMusicCategoryMusicsSucceed(adapterPosition, requestTarget);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mBinder != null) {
                            mBinder.onRequestMusicCategoryMusicsFailed(adapterPosition, requestTarget, code, message);
                        }
                    }

                    @Override
                    protected MoodMusicsResponseEntity onParseData(JSONObject data) {
                        if (data == null) {
                            return null;
                        }
                        return new MoodMusicsResponseEntity(data, fileGenerator, convertor);
                    }
                }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", Integer.toString(requestTarget.getId())).param("offset", "0").isShowToast(true).buildOwn().enqueue();
            }
        }
    }

    @Override
    public void requestMusicCategoryMoreMusics(final Context context, final MoodMusicCategoryEntity requestTarget, final int adapterPosition, final MoodResourcesFileGenerator fileGenerator) {
        if (context != null) {
            if (requestTarget != null) {
                List<MoodMusicEntity> items = requestTarget.getItems();
                // Music paging uses the plain item count as the offset, e.g. 20 loaded items ask
                // for offset 20.
                final int offset = items == null ? 0 : items.size();
                final SimplifiedConvertUtils convertor = mConvertor;
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodMusicsResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(MoodMusicsResponseEntity result) {
                        List<MoodMusicEntity> items = result.getResources();
                        boolean more = items == null ? false : items.size() > 0;
                        // The re-link scan runs before the emptiness check; an empty page returns
                        // false and leaves the flag unset unless no music is selected, which
                        // returns true.
                        if (!musicObjectFixedAfterParcelable && mSource != null) {
                            musicObjectFixedAfterParcelable = processMusicFixAfterParcelable(mSource, items);
                        }
                        if (more) {
                            requestTarget.appendItems(items);
                        }
                        if (mBinder != null) {
                            mBinder.onRequestMusicCategoryMoreMusicsSucceed(adapterPosition, requestTarget, more);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mBinder != null) {
                            mBinder.onRequestMusicCategoryMoreMusicsFailed(adapterPosition, requestTarget, code, message);
                        }
                    }

                    @Override
                    protected MoodMusicsResponseEntity onParseData(JSONObject data) {
                        if (data == null) {
                            return null;
                        }
                        return new MoodMusicsResponseEntity(data, fileGenerator, convertor);
                    }
                }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", Integer.toString(requestTarget.getId())).param("offset", Integer.toString(offset)).isShowToast(true).buildOwn().enqueue();
            }
        }
    }

    @Override
    public void requestStickerCategories(final Context context, final MoodResourcesFileGenerator fileGenerator) {
        final SimplifiedConvertUtils convertor = mConvertor;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodStickerCategoriesResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodStickerCategoriesResponseEntity result) {
                mStickerCategories = result.getCategories();
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoriesSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoriesFailed(code, message);
                }
            }

            @Override
            protected MoodStickerCategoriesResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MoodStickerCategoriesResponseEntity(data, fileGenerator, convertor);
            }
        }).interfaceName("/v2/api/feed/resource/classify/lists").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("resourceType", "sticker").isShowToast(true).buildOwn().enqueue();
    }

    @Override
    public void requestStickerCategoryStickers(final Context context, final MoodStickerCategoryEntity requestTarget, final int adapterPosition, final MoodResourcesFileGenerator fileGenerator) {
        if (context != null) {
            if (requestTarget != null) {
                final SimplifiedConvertUtils convertor = mConvertor;
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodStickersResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(MoodStickersResponseEntity result) {
                        requestTarget.refreshItems(result.getResources());
                        if (mBinder != null) {
                            mBinder.onRequestStickerCategoryStickersSucceed(adapterPosition, requestTarget);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mBinder != null) {
                            mBinder.onRequestStickerCategoryStickersFailed(adapterPosition, requestTarget, code, message);
                        }
                    }

                    @Override
                    protected MoodStickersResponseEntity onParseData(JSONObject data) {
                        if (data == null) {
                            return null;
                        }
                        return new MoodStickersResponseEntity(data, fileGenerator, convertor);
                    }
                }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", Integer.toString(requestTarget.getId())).param("offset", "0").isShowToast(true).buildOwn().enqueue();
            }
        }
    }

    @Override
    public void requestStickerCategoryMoreStickers(final Context context, final MoodStickerCategoryEntity requestTarget, final int adapterPosition, final MoodResourcesFileGenerator fileGenerator) {
        if (context != null) {
            if (requestTarget != null) {
                List<MoodStickerEntity> items = requestTarget.getItems();
                // Sticker paging uses the plain item count as the offset; an empty page reports no
                // more and appends nothing.
                final int offset = items == null ? 0 : items.size();
                final SimplifiedConvertUtils convertor = mConvertor;
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodStickersResponseEntity>() {
                    @Override
                    protected void onRequestSuccess(MoodStickersResponseEntity result) {
                        List<MoodStickerEntity> items = result.getResources();
                        boolean more = items == null ? false : items.size() > 0;
                        if (more) {
                            requestTarget.appendItems(items);
                        }
                        if (mBinder != null) {
                            mBinder.onRequestStickerCategoryMoreStickersSucceed(adapterPosition, requestTarget, more);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mBinder != null) {
                            mBinder.onRequestStickerCategoryMoreStickersFailed(adapterPosition, requestTarget, code, message);
                        }
                    }

                    @Override
                    protected MoodStickersResponseEntity onParseData(JSONObject data) {
                        if (data == null) {
                            return null;
                        }
                        return new MoodStickersResponseEntity(data, fileGenerator, convertor);
                    }
                }).interfaceName("/v2/api/feed/resource/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", Integer.toString(requestTarget.getId())).param("offset", Integer.toString(offset)).isShowToast(true).buildOwn().enqueue();
            }
        }
    }

    @Override
    public void requestPostEditParameters(Context context, String encryptParams) {
        if (TextUtils.isEmpty(encryptParams)) {
            return;
        }
        if (context != null) {
            HelperUtils.getHelperInstance().addEditParameters(encryptParams);
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback()).interfaceName("/v2/api/user/feed/edit/parameters").param("equalizer", encryptParams).httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
        }
    }

    @Override
    public void requestGetEditParameters(final Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<String>() {
            @Override
            protected void onRequestSuccess(String encryptParams) {
                if (mBinder != null) {
                    mBinder.onRequestEditParameters(encryptParams);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mBinder != null) {
                    mBinder.onRequestEditParameters("");
                }
            }

            @Override
            protected String onParseData(JSONObject data) {
                if (data != null) {
                    if (data.has("equalizer")) {
                        return data.optString("equalizer", "");
                    }
                }
                return "";
            }
        }).interfaceName("/v2/api/user/feed/edit/parameters").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    @Override
    public void notifyServerUsedPreassemblingEffectIds(Context context, int[] effectIds) {
        if (context != null) {
            if (effectIds != null && effectIds.length > 0) {
                StringBuilder buffer = new StringBuilder();
                boolean isFirstId = true;
                for (int id : effectIds) {
                    if (isFirstId) {
                        isFirstId = false;
                    } else {
                        buffer.append(",");
                    }
                    buffer.append(id);
                }
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback()).interfaceName("/v2/api/magic/stat").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("magicsId", buffer.toString()).param("action", "draft").isShowToast(false).buildOwn().enqueue();
            }
        }
    }

    @Override
    public int provideSkipTime() {
        if (mSource == null) {
            return 0;
        }
        return mSource.voiceStartTimeMillis - mSource.accompanyStartTimeMillis;
    }

    @Override
    public <T extends AbsMoodResourceEntity> void loadMoodResource(T destination, MoodResourcesFileGenerator fileGenerator, MoodResources.ResourceLoadListener<T> loadListener) {
        mDownloader.loadMoodResource(destination, fileGenerator, loadListener);
    }

    @Override
    public void loadChorusImageResource(AssetManager assets, int edgeWidth, int edgeHeight, MoodImageEntity destination, String chorusBgFolder, String chorusGeBgFolder, MoodResources.ResourceLoadListener<MoodImageEntity> loadListener) {
        mDownloader.loadMoodChorusImageResource(assets, edgeWidth, edgeHeight, destination, chorusBgFolder, chorusGeBgFolder, loadListener);
    }

    @Override
    public void onDialoguesChanged(List<MoodDialogueEntity> newValue, float xPercent, float yPercent) {
        if (mBinder != null) {
            mBinder.onDialoguesChanged(newValue, xPercent, yPercent);
        }
    }

    @Override
    public void onDialoguesStyleChanged(MoodDialogueColorEntity color, int colorMode, MoodDialogueStyle newStyle) {
        if (mBinder != null) {
            mBinder.onDialoguesStyleChanged(color, colorMode, newStyle);
        }
    }

    @Override
    public void onImageChanged(File imageFile, List<MoodCustomImageEntity> customImages) {
        if (mBinder != null) {
            mBinder.onImageChanged(imageFile, customImages);
        }
    }

    @Override
    public void onMusicChanged(MoodMusicEntity musicFile) {
        if (mBinder != null) {
            mBinder.onMusicChanged(musicFile);
        }
    }

    @Override
    public void onStickerAdded(MoodAddedStickerEntity destination, List<MoodAddedStickerEntity> addedStickers) {
        if (mBinder != null) {
            mBinder.onStickerAdded(destination, addedStickers);
        }
    }

    @Override
    public void onStickerDeleted(int position, List<MoodAddedStickerEntity> addedStickers) {
        if (mBinder != null) {
            mBinder.onStickerDeleted(position, addedStickers);
        }
    }

    @Override
    public void onToneIdChanged(int toneId) {
        if (mBinder != null) {
            mBinder.onToneIdChanged(toneId);
        }
    }

    @Override
    public void onReverberationIdChanged(int categoryReverberation) {
        if (mBinder != null) {
            mBinder.onReverberationIdChanged(categoryReverberation);
        }
    }

    @Override
    public void onStickerInitialed(List<MoodAddedStickerEntity> addedStickers) {
        if (mBinder != null) {
            mBinder.onStickersInitialed(addedStickers);
        }
    }

    @Override
    public void onCoverStyleIdChanged(int styleId) {
        if (mBinder != null) {
            mBinder.onCoverStyleIdChanged(styleId);
        }
    }

    @Override
    public void onCoverTitleChanged(String title) {
        if (mBinder != null) {
            mBinder.onCoverTitleChanged(title);
        }
    }

    /**
     * 约定：默认传入的materials不为null
     */
    private boolean processImageFixAfterParcelable(MoodMaterials materials, List<MoodImageEntity> remoteDatas) {
        // Returns true when no further matching is needed: no materials or no selected image.
        // Otherwise the first remote item that isSame as the restored image gets the restored
        // local file and becomes the suggested image, giving true; an empty list or no match gives
        // false.
        if (materials == null) {
            return true;
        }
        MoodImageEntity image = materials.getImage();
        if (image == null) {
            return true;
        }
        if (remoteDatas == null || remoteDatas.size() == 0) {
            return false;
        }
        boolean result = false;
        for (MoodImageEntity data : remoteDatas) {
            if (image.isSame(data)) {
                data.setResourceFile(image.getLocalFile());
                materials.changeSuggestImage(data);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 约定：默认传入的materials不为null
     */
    private boolean processMusicFixAfterParcelable(MoodMaterials materials, List<MoodMusicEntity> remoteDatas) {
        // Same rules as processImageFixAfterParcelable, for music: the first isSame item gets the
        // restored local file and replaces the source's music.
        if (materials == null) {
            return true;
        }
        MoodMusicEntity music = materials.getMusic();
        if (music == null) {
            return true;
        }
        if (remoteDatas == null || remoteDatas.size() == 0) {
            return false;
        }
        boolean result = false;
        for (MoodMusicEntity data : remoteDatas) {
            if (music.isSame(data)) {
                data.setResourceFile(music.getLocalFile());
                materials.changeMusic(data);
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onEQChanged(MoodEditEqualizerType equalizer) {
        if (mBinder != null) {
            mBinder.onEQChanged(equalizer);
        }
    }

    @Override
    public void onDeEsserChanged(int deEsserId) {
        if (mBinder != null) {
            mBinder.onDeEsserChanged(deEsserId);
        }
    }

    @Override
    public void onDeNoiseChanged(int deNoiseId) {
        if (mBinder != null) {
            mBinder.onDeNoiseChanged(deNoiseId);
        }
    }

    /**
     * Handle returned by bind and tied to one binder. It reports unsubscribed once that binder is
     * no longer current, and unsubscribe tears down the binding only when its binder is still
     * current, so an old handle cannot cancel a newer bind.
     */
    private class MoodEditModelSubscription implements Subscription {

        private Binder binder;

        private MoodEditModelSubscription(Binder binder) {
            this.binder = binder;
        }

        @Override
        public boolean isUnsubscribed() {
            return binder == null || binder != mBinder;
        }

        @Override
        public void unsubscribe() {
            if (binder == mBinder) {
                mBinder = null;
                unbind();
            }
            binder = null;
        }
    }

    /**
     * The message joins the exists flag, the length and the absolute path with commas.
     */
    static class IllegalFileException extends IllegalStateException {
        public IllegalFileException(File file, boolean exists, long length) {
            super(exists + "," + length + "," + file.getAbsolutePath());
        }
    }

    /**
     * Runs on the main looper and reads the model's binders at delivery time, so messages arriving
     * after unbind, or after the model is collected, are dropped. msg.obj is cast to the type each
     * sender attaches for that code.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<MoodEditModel> mModelRef;

        private InnerHandler(MoodEditModel model) {
            super(Looper.getMainLooper());
            mModelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            MoodEditModel model = mModelRef.get();
            if (model == null) {
                return;
            }
            Binder binder = model.mBinder;
            PlayModuleBinder playModuleBinder = model.mPlayModuleBinder;
            switch (msg.what) {
                case MSG_PROCESS_CUSTOM_IMAGES_SUCCEED:
                    if (binder != null) {
                        binder.onProcessCustomImagesSucceed((List<MoodCustomImageEntity>) msg.obj);
                    }
                    break;
                case MSG_PROCESS_CUSTOM_IMAGES_FAILED:
                    if (binder != null) {
                        binder.onProcessCustomImagesFailed();
                    }
                    break;
                case MSG_PROCESS_ADDED_STICKER_SUCCEED:
                    if (binder != null) {
                        binder.onProcessAddedStickerSucceed((MoodAddedStickerEntity) msg.obj);
                    }
                    break;
                case MSG_PROCESS_ADDED_STICKER_FAILED:
                    if (binder != null) {
                        binder.onProcessAddedStickerFailed();
                    }
                    break;
                case MSG_PLAY_PROGRESS_UPDATED:
                    if (playModuleBinder != null) {
                        playModuleBinder.onPlayProgressUpdated((int) msg.obj, false);
                    }
                    break;
                case MSG_PLAY_END:
                    if (playModuleBinder != null) {
                        playModuleBinder.onPlayStopped(false);
                    }
                    break;
                case MSG_PARSE_VOLUMES_SUCCEED:
                    if (playModuleBinder != null) {
                        playModuleBinder.onReceivedVoiceVolumes((float[]) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Handle returned by bindPlayModule with the same rules as MoodEditModelSubscription: only a
     * still-current play binder triggers unbindPlayModule, which also releases the play manager.
     */
    private class PlayModuleSubscription implements Subscription {

        private PlayModuleBinder playModuleBinder;

        private PlayModuleSubscription(PlayModuleBinder playModuleBinder) {
            this.playModuleBinder = playModuleBinder;
        }

        @Override
        public boolean isUnsubscribed() {
            return playModuleBinder == null || playModuleBinder != mPlayModuleBinder;
        }

        @Override
        public void unsubscribe() {
            if (playModuleBinder == mPlayModuleBinder) {
                mPlayModuleBinder = null;
                unbindPlayModule();
            }
            playModuleBinder = null;
        }
    }
}
