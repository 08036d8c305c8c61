/*
 * Coordinates the editing screen for an instrument-accompanied mood recording, sitting between a
 * view (mView) and a model (mModel) and reacting to the model's playback, resource and processing
 * callbacks. Materials arrive through a static transmit holder when the view gets its intent. The
 * model is bound once the view is created, and both subscriptions and interceptors are released
 * when it is destroyed. A single bit-flag integer records playback state, which edit panel is
 * open, whether the work came from a draft and was edited, and whether a publish or draft save is
 * in progress; while either runs, most user actions are refused. Publishing and saving a draft
 * both seek to zero, wait for a screenshot of the background, render a PNG cover on a background
 * task, then continue on the UI thread.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.EsserTime;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.widget.MoodSeekBarAnchor;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.accompanied.tool.MusicInstrumentAccompaniedSaveDraftTask;
import com.pelnoren.chunk.controller.activity.mood.edit.export.InstrumentAccompaniedScreenshotCallback;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodCoverGenerator;
import com.pelnoren.chunk.controller.activity.mood.publish.MusicInstrumentAccompaniedPublishActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.users.work.WorkInfoModel;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditPageReturnDialog;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.party.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the contract's presenter and also acts as the model's Binder and PlayModuleBinder, so
 * the on* callbacks below are driven by the model; it also listens on EventProxy for event ids 52
 * and 73.
 */
public class MusicInstrumentAccompaniedEditPresenter extends MusicInstrumentAccompaniedEditContract.IPresenter
        implements MusicInstrumentAccompaniedEditContract.IModel.Binder, MusicInstrumentAccompaniedEditContract.IModel.PlayModuleBinder, EventObserver {
    /**
     * Each flag owns one distinct bit of mFlags, from 1 << 0 up to 1 << 14; hasFlag is true when
     * any bit of its argument is set, so it also works on the combined masks below.
     */
    private static final int FLAG_AUDIO_STOPPED = 1 << 1;
    private static final int FLAG_AUDIO_PLAYING = 1 << 0;
    private static final int FLAG_IMAGE_EDIT_COMPONENT_OPENING = 1 << 2;
    private static final int FLAG_VOLUME_EDIT_COMPONENT_OPENING = 1 << 3;
    private static final int FLAG_STICKER_EDIT_COMPONENT_OPENING = 1 << 4;
    private static final int FLAG_IGNORE_PROGRESS = 1 << 5;
    private static final int FLAG_IGNORE_PRIVATE_MOOD_PUBLISH = 1 << 6;
    private static final int FLAG_FROM_DRAFT = 1 << 7;
    private static final int FLAG_PUBLISHING = 1 << 8;
    private static final int FLAG_SAVING_DRAFT = 1 << 9;
    /**
     * Set only when FLAG_FROM_DRAFT is set and an edit goes through; handleBackPressed uses it to
     * choose between asking to save and leaving at once.
     */
    private static final int FLAG_DRAFT_EDITED = 1 << 10;
    /**
     * Set while the album selection is being turned into custom images; customImage and
     * addMoreCustomImages refuse to open the album again until onProcessCustomImagesSucceed or
     * onProcessCustomImagesFailed clears it.
     */
    private static final int FLAG_PROCESSING_CUSTOM_IMAGES = 1 << 11;
    /**
     * Remembers whether audio was playing when de-essing paused it, so onDeEsserResumePlay
     * restarts playback only in that case or for a preview.
     */
    private static final int FLAG_ORIGINAL_PLAYER_STATE_PLAYING = 1 << 12;
    private final MusicInstrumentResourceFileGenerator mMusicInstrumentAccompaniedResourcesFileGenerator;
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;
    /**
     * Request codes that handleActivityResult uses to tell the album picker result (1) from the
     * publish page result (2).
     */
    private final int REQUEST_CUSTOM_CODE = 1;
    private final int REQUEST_CODE_PUBLISH = 2;
    /**
     * Starts with only FLAG_AUDIO_STOPPED, so the first play() calls startPlay rather than
     * resumePlay.
     */
    private int mFlags = FLAG_AUDIO_STOPPED;
    /**
     * Latest image the user tapped; a finished download is applied only if it is still this same
     * instance, so an older download that completes late does not override a newer choice.
     */
    private MoodImageEntity mLastSelectedImage;
    private Subscription mSubscription;
    private Subscription mPlayModuleSubscription;
    /**
     * Set once the user asks not to see the VIP experience tip again; it then suppresses
     * showExperienceTip and the VIP hint flag passed to the volume panel for the rest of this
     * presenter's life.
     */
    private boolean doNotShowExperienceTip = false;
    /**
     * Tone and reverberation strengths stored in the draft materials, with -1 meaning none;
     * changeToneStrength and changeReverberationStrength reset them to -1 once the user adjusts
     * the matching engine, so later id changes read the saved preference instead.
     */
    private int mDraftToneStrength = -1;
    private int mDraftReverberationStrength = -1;
    private int mDraftToneId;
    private int mDraftReverberationId;
    /**
     * Set by openVip when audio was playing as the VIP shop opened; onNotify uses it to resume
     * playback when event 73 reports the app back in the foreground.
     */
    private static final int FLAG_NEED_RESUME_PLAYBACK = 1 << 14;
    /**
     * Marks that a draft was saved automatically after a storage permission refusal;
     * checkIsStoragePermissionByInProcessSaveDraft deletes that draft if the user then leaves
     * without saving, and a later explicit save clears it.
     */
    private static final int FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT = 1 << 13;

    /**
     * True through hasFlag when any of the three edit panels is open; the open methods check it so
     * at most one panel is open at a time.
     */
    private static final int MASK_ANY_EDIT_COMPONENT_OPENING = FLAG_IMAGE_EDIT_COMPONENT_OPENING | FLAG_VOLUME_EDIT_COMPONENT_OPENING | FLAG_STICKER_EDIT_COMPONENT_OPENING;
    /**
     * While a publish or draft save is running, back presses, play/pause, further publishing and
     * opening panels are ignored.
     */
    private static final int MASK_CAN_NOT_OPERATE = FLAG_PUBLISHING | FLAG_SAVING_DRAFT;
    /**
     * True only after playOrPause paused playback, and false again after it starts playback;
     * pauses from other paths leave it as it was.
     */
    private boolean isManualPause = false;
    /**
     * Becomes true the first time changeEQ runs; onRequestEditParameters then stops storing
     * parameters from the server response.
     */
    private boolean isOpenVolumeDialog = false;
    /**
     * Created lazily in onIViewStarted by registerForActivityResult; while it is null the album
     * methods show a warning dialog instead of asking for permission.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils = null;

    /**
     * The custom-background generator supplies the cover file and the custom image folder, and the
     * mood generator is handed to every resource download and category request.
     */
    public MusicInstrumentAccompaniedEditPresenter() {
        mMusicInstrumentAccompaniedResourcesFileGenerator = new MusicInstrumentResourceFileGenerator();
        mMoodResourcesFileGenerator = new MoodResourcesFileGenerator();
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isRecreated, Bundle savedInstanceState) {
        // Both interceptors added here are removed again in onIViewDestroyed, which keeps the add
        // and remove calls balanced for each view.
        ImmersiveHint.addInterceptor();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (null != appStatusConfig) {
            appStatusConfig.addInterceptor();
        }
        // Sent before the intent checks, so the view receives this configuration even when it is
        // about to be finished.
        mView.onReceivedConfigureResultInstructions(1, null);
        // A recreated view is finished rather than restored, and so is one without an intent; in
        // both cases the materials holder is not read.
        if (null == intent || isRecreated) {
            mView.onReceivedFinishInstructions();
            return;
        }
        // Materials come from a static holder filled by the launching screen, not from the intent;
        // without them the screen cannot edit anything and is closed.
        MusicInstrumentAccompaniedMaterials materials = MusicInstrumentAccompaniedMaterials.provideActivityDataTransmit();
        if (null == materials) {
            mView.onReceivedFinishInstructions();
            return;
        }
        // Sets the two progress notification intervals, 100 for main-thread delivery and 16 for
        // the model's own notification.
        mModel.configProgressNotifyToMainThreadInterval(100);
        mModel.configProgressNotifyInterval(16);
        if (intent.getIntExtra("is", 0) != 0) {
            addFlag(FLAG_IGNORE_PRIVATE_MOOD_PUBLISH);
        }
        boolean materialsChangedToSkin = true;
        // Draft and new-recording entries differ in their open animation (1 or 2), in the close
        // animation used later, and in whether later edits set FLAG_DRAFT_EDITED.
        if (1 == intent.getIntExtra("mood_from_draft", 0)) {
            addFlag(FLAG_FROM_DRAFT);
            mView.onReceivedOpenAnimationConfig(1);
        } else {
            mView.onReceivedOpenAnimationConfig(2);
        }
        // The draft's effect ids and strengths are kept so that onToneIdChanged and
        // onReverberationIdChanged can restore the saved strength for the same engine.
        mDraftToneStrength = materials.getToneStrength();
        mDraftReverberationStrength = materials.getReverberationStrength();
        mDraftToneId = materials.getToneId();
        mDraftReverberationId = materials.getReverberationId();
        MoodFacebookLogManager manager = MoodFacebookLogManager.currentNullableInstance();
        if (manager != null) {
            manager.logFacebookEventEdit(mView.onProvideViewInstance(), 4, false, hasFlag(FLAG_FROM_DRAFT));
        }

        // An avatar image is swapped for the user portrait, and a missing image is replaced by the
        // portrait when one exists; only a real non-avatar image clears materialsChangedToSkin, so
        // with no image and no portrait the flag still stays true.
        MoodImageEntity materialsImage = materials.getImage();
        if (null != materialsImage) {
            if (materialsImage.isAvatarImage) {
                MoodImageEntity userPortraitImage = materials.getUserPortraitImage();
                materials.changeSuggestImage(userPortraitImage);
            } else {
                materialsChangedToSkin = false;
            }
        } else {
            MoodImageEntity userPortraitImage = materials.getUserPortraitImage();
            if (null != userPortraitImage) {
                materials.changeSuggestImage(userPortraitImage);
            }
        }
        // The model copies in the materials before the audio service is subscribed and before
        // provideMaterials is read back for reporting.
        mModel.initialMaterials(materials, materialsChangedToSkin);
        FragmentActivity act = mView.onProvideViewInstance();
        mModel.subscribeAudioService(act, null, null);
        MusicInstrumentAccompaniedMaterials dataMaterials = mModel.provideMaterials();
        if (dataMaterials != null) {
            int beatId = 0;
            if (dataMaterials.music != null) {
                beatId = dataMaterials.music.getReportBeatId();
            }
            // Reports the editing session; the duration is in milliseconds and is divided down to
            // whole seconds, so 45300 becomes 45, and beatId stays 0 when the materials have no
            // music.
            BehaviorManager.ins().editMoodRecord(beatId, dataMaterials.getReportScriptType(), hasFlag(FLAG_FROM_DRAFT) ? "draftBox" : "recordPage", false, 0, 0, 0, 0, 0, 0, 0, 0, dataMaterials.getDuration() / 1000);
        }
    }

    @Override
    protected void onIViewCreated() {
        // Registers for events 52 and 73, both handled in onNotify and both removed again in
        // onIViewDestroyed.
        EventProxy.addEventListener(this, 52, 73);

        // Any previous subscription is released before binding again, so a view created again does
        // not leave the presenter bound twice to the model.
        unbindSubscription(mSubscription);
        mSubscription = null;
        mSubscription = mModel.bind(this);
        unbindSubscription(mPlayModuleSubscription);
        mPlayModuleSubscription = null;
        mPlayModuleSubscription = mModel.bindPlayModule(mView.onProvideViewInstance(), this);
        String noteName = mModel.provideNotationName();
        MusicInstrumentAccompaniedLyricEntity lyric = mModel.provideLyric();
        int currentPitch = mModel.provideCurrentPitchValueWithOffset();
        int currentChord = mModel.provideCurrentChordIndexInLyric();
        int scriptDuration = mModel.provideDurationTimeMillis();
        // Pitch is shifted by 6 before it reaches the view, as in onPitchChanged, so a model pitch
        // of -6 is shown as 0.
        mView.onReceivedRecordParams(noteName, lyric, currentPitch + 6, currentChord, scriptDuration, mModel.provideVideoSize(), hasFlag(FLAG_FROM_DRAFT));
        MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
        MoodEditReverberationType reverberationType = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
        // A draft that already uses a VIP tone or reverberation shows the experience tip at once,
        // and showExperienceTip still checks the VIP status and the do-not-show setting.
        if (toneType.isVipType || reverberationType.isVipType) {
            showExperienceTip();
        }
        // Recording again is offered only for fresh recordings; a draft hides the option.
        if (!hasFlag(FLAG_FROM_DRAFT))
            mView.onReceivedShowRecordAgain();
        else
            mView.onReceivedHideRecordAgain();
        // The reply arrives in onRequestEditParameters, which may load saved EQ parameters into
        // the selectable equalizers.
        mModel.requestGetEditParameters(mView.onProvideViewInstance());
    }

    @Override
    protected void onIViewDestroyed() {
        // Undoes onIViewCreated and onIViewReceivedIntent in turn: listeners, interceptors, the
        // audio service and both model subscriptions.
        EventProxy.removeEventListener(52, this);
        EventProxy.removeEventListener(73, this);
        ImmersiveHint.removeInterceptor();
        mModel.unsubscribeAudioService();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (null != appStatusConfig)
            appStatusConfig.removeInterceptor();
        // Unsubscribe Model.
        unbindSubscription(mSubscription);
        mSubscription = null;
        unbindSubscription(mPlayModuleSubscription);
        mPlayModuleSubscription = null;
        // Clear all custom background resources.
        BackgroundFileCleaner fileCleaner = new BackgroundFileCleaner();
        // Deletes the folder of custom background images created for this session once the view is
        // gone; the two booleans are passed to the cleaner as they are.
        fileCleaner.clean(new File[]{mMusicInstrumentAccompaniedResourcesFileGenerator.generateCustomBackgroundResourcesFolder()}, false, true);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful album pick with a non-empty list starts image processing; a cancelled
        // pick or an empty list leaves all state unchanged.
        if (REQUEST_CUSTOM_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<LocalAlbumEntity> imageList = data.getParcelableArrayListExtra("info");
                if (null != imageList && imageList.size() > 0) {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    for (LocalAlbumEntity localAlbumEntity : imageList) {
                        if (null != localAlbumEntity) {
                            // Each picked entry becomes a MediaStore content Uri by appending its
                            // id to the external images Uri, so an id of 42 gives that Uri with
                            // /42 added; null entries are skipped.
                            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localAlbumEntity.getId());
                            uriList.add(uri);
                        }
                    }
                    if (uriList.size() > 0) {
                        // The flag is set only when at least one Uri was built, so an all-null
                        // selection never blocks later album requests.
                        addFlag(FLAG_PROCESSING_CUSTOM_IMAGES);
                        mModel.processSelectedCustomImages(mView.onProvideViewInstance().getContentResolver(), mMusicInstrumentAccompaniedResourcesFileGenerator, uriList);
                    }
                }
            }
        } else if (REQUEST_CODE_PUBLISH == requestCode) {
            // Result codes 2 and 3 from the publish page close this page too and pass that result
            // and data up; any other code returns to editing.
            if (resultCode == 2 || resultCode == 3) {
                mView.onReceivedCloseAnimationConfig(0);
                mView.onReceivedFinishInstructions(resultCode, data);
            } else if (hasFlag(FLAG_FROM_DRAFT) && null != data && data.hasExtra("publish_page_edit_materials")) {
                addFlag(FLAG_DRAFT_EDITED);
            }
            // Cleared whatever the outcome, so editing is allowed again once the publish page
            // returns.
            removeFlag(FLAG_PUBLISHING);
        }
    }

    @Override
    public void handleBackPressed() {
        // Back presses are swallowed while a publish or draft save runs, so the page cannot be
        // closed halfway.
        if (hasFlag(MASK_CAN_NOT_OPERATE)) {
            return;
        }
        // Draft entries ask only when something was edited and otherwise close at once; fresh
        // recordings always show the return dialog.
        if (hasFlag(FLAG_FROM_DRAFT))
            if (hasFlag(FLAG_DRAFT_EDITED)) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200
                        , R.string.mood_edit_quit_hint, R.string.mood_save, R.string.mood_not_save, () -> {
                            cutFirstFrameAndSaveDraftAndQuit(true, false);
                        }, () -> {
                            mModel.stopPlay();
                            mModel.unbindPlayModule();
                            mView.onReceivedCloseAnimationConfig(1);
                            mView.onReceivedFinishInstructions();
                        });
            } else {
                mModel.stopPlay();
                mModel.unbindPlayModule();
                mView.onReceivedCloseAnimationConfig(1);
                mView.onReceivedFinishInstructions();
            }
        else
            mView.onReceivedShowReturnDialogInstructions(new MoodEditPageReturnDialog.MoodEditPageReturnDialogListener() {
                @Override
                public void onReturnClicked(boolean selectedSaveDraft) {
                    if (selectedSaveDraft) {
                        cutFirstFrameAndSaveDraftAndQuit(true, false);
                    } else {
                        mModel.stopPlay();
                        mModel.unbindPlayModule();
                        mView.onReceivedCloseAnimationConfig(2);
                        checkIsStoragePermissionByInProcessSaveDraft();
                        mView.onReceivedFinishInstructions();
                    }
                }
            });
    }

    @Override
    public void play() {
        // Calls resumePlay when audio was paused and startPlay when it had stopped; the flags are
        // updated later by the onPlay callbacks, not here.
        if (!hasFlag(FLAG_AUDIO_PLAYING))
            if (!hasFlag(FLAG_AUDIO_STOPPED)) {
                mModel.resumePlay();
            } else {
                mModel.startPlay();
            }
    }

    @Override
    public void pause() {
        if (hasFlag(FLAG_AUDIO_PLAYING))
            mModel.pausePlay();
    }

    @Override
    public void playOrPause() {
        // The manual-pause marker is updated only here, so isManualPause reports whether the last
        // toggle by the user paused playback.
        if (hasFlag(MASK_CAN_NOT_OPERATE))
            return;
        if (hasFlag(FLAG_AUDIO_PLAYING)) {
            pause();
            isManualPause = true;
        } else {
            play();
            isManualPause = false;
        }
    }

    @Override
    public boolean isManualPause() {
        return isManualPause;
    }

    @Override
    public void seekTo(int position) {
        mModel.seekTo(position);
    }

    @Override
    public void fanciedSeekTo(int position) {
        mModel.fanciedSeekTo(position);
    }

    @Override
    public void publishMood() {
        // The VIP check runs before the busy check, so a non-VIP user with a VIP effect is sent to
        // the VIP shop even while another operation is in progress.
        MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
        MoodEditReverberationType reverberationType = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
        if ((toneType.isVipType || reverberationType.isVipType) && !BaseUserConfig.ins().isVipAvailable()) {
            openVip();
            return;
        }

        // From here on FLAG_PUBLISHING is held until the publish page returns or cover building
        // fails.
        if (hasFlag(MASK_CAN_NOT_OPERATE))
            return;
        addFlag(FLAG_PUBLISHING);
        mView.onReceivedDisplayLoadingInstructions();
        // Playback is paused and moved to zero first so the screenshot shows the first frame; the
        // screenshot is requested only when the seek's runnable runs.
        mModel.pausePlay();
        mModel.seekTo(0);
        mModel.fanciedSeekToWithRunnable(0, () -> mView.onReceivedPrepareScreenshotInstructions(new InstrumentAccompaniedScreenshotCallback() {
            @Override
            public void onScreenshot(View background) {
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int errCode, Object[] args) {
                        MusicInstrumentAccompaniedMaterials materials = mModel.provideMaterials();
                        File coverFile;
                        boolean coverFailed = false;
                        if (null != materials) {
                            coverFile = mMusicInstrumentAccompaniedResourcesFileGenerator.generateMoodCoverResourceFile();
                            try {
                                // Java's && binds tighter than ||: a missing file is created, an
                                // existing one is deleted and created again, and when both fail no
                                // cover is written.
                                if (!coverFile.exists() && coverFile.createNewFile() || (coverFile.delete() && coverFile.createNewFile())) {
                                    Bitmap coverBitmap = buildCoverBitmap(materials, background);
                                    if (null != coverBitmap && !coverBitmap.isRecycled()) {
                                        try (FileOutputStream out = new FileOutputStream(coverFile)) {
                                            coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        }
                                        coverBitmap.recycle();
                                    }
                                }
                            } catch (Error | Exception ignored) {
                                coverFailed = true;
                            }
                        } else {
                            coverFile = null;
                        }
                        // Copied into a final local so the UI-thread runnable can read it.
                        final boolean coverReady = !coverFailed;
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                // The publish page reads the materials, now holding the cover
                                // path, from the static holder instead of the bundle; the bundle
                                // carries only the draft marker.
                                if (null != materials && coverReady) {
                                    materials.setCoverFilePath(coverFile.getAbsolutePath());
                                    MusicInstrumentAccompaniedMaterials.buildActivityDataTransmitHolder(materials);
                                    // Start publish activity.
                                    Bundle bundle = new Bundle();
                                    if (hasFlag(FLAG_FROM_DRAFT)) {
                                        bundle.putInt("mood_from_draft", 1);
                                    }
                                    mView.onReceivedOpenActivityForResultInstructions(MusicInstrumentAccompaniedPublishActivity.class
                                            , bundle, REQUEST_CODE_PUBLISH, false);
                                    mView.onReceivedDismissLoadingInstructions();
                                } else {
                                    // A toast is shown only when materials existed and cover
                                    // writing failed; in both failure cases the loading is
                                    // dismissed and publishing is unlocked.
                                    if (null != materials) {
                                        mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
                                    }
                                    mView.onReceivedDismissLoadingInstructions();
                                    removeFlag(FLAG_PUBLISHING);
                                }
                            }
                        });
                    }
                }).postToBackground();
            }
        }));
    }

    @Override
    public void openEditImageComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE))
            return;
        // Does nothing while another panel is open; the open panel must be closed first.
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING);
            List<MoodImageCategoryEntity> categories = mModel.provideImageCategories();
            mView.onReceivedOpenEditImageComponentInstruction(categories, mModel.provideCustomImages());
            // The panel is opened at once with whatever categories are cached, and an empty cache
            // triggers a request whose result reaches the view through
            // onRequestImageCategoriesSucceed.
            if (null == categories || categories.size() == 0) {
                mModel.requestImageCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
            }
        }
    }

    @Override
    public void closeEditImageComponent() {
        if (hasFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditImageComponentInstruction(false);
        }
    }

    @Override
    public void openEditVolumeComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE))
            return;
        // Collects every available effect list, the current selections, volumes and alignment in
        // one pass, because the view receives them all in a single call.
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING);
            MoodEditToneType[] tones = mModel.provideCanSelectedTones();
            MoodEditToneType selectedTone = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
            MoodEditReverberationType[] reverberations = mModel.provideCanSelectedReverberations();
            MoodEditReverberationType selectedReverberation = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
            MoodEditEqualizerType[] equalizers = mModel.provideCanSelectedEqualizers();
            MoodEditEqualizerType selectedEqualizer = mModel.provideEQ();
            MoodEditDeNoiseType[] deNoises = mModel.provideCanSelectedDeNoise();
            MoodEditDeNoiseType selectedDeNoise = MoodEditDeNoiseType.lookForAudioEngineId(mModel.provideDeNoiseId());
            MoodEditDeEsserType[] deEssers = mModel.provideCanSelectedDeEsser();
            MoodEditDeEsserType selectedDeEsser = MoodEditDeEsserType.lookForAudioEngineId(mModel.provideDeEsserId());
            int voiceScore = mModel.provideCurrentVoiceVolume();
            int voiceMaxVolume = mModel.provideVoiceMaxVolume();
            int musicScore = mModel.provideCurrentMusicVolume();
            int musicMaxVolume = mModel.provideMusicMaxVolume();
            int voiceMilliSeconds = mModel.provideCurrentVoiceAlignment();
            int eachDialsMilliSeconds = mModel.provideVoiceAlignmentEachDialsMilliSeconds();
            int dialsProgress;
            // Alignment is turned into dial progress with 30 as the zero point: -200 ms with 20 ms
            // per dial gives -10 + 30 = 20, and changeVoiceAlignment reverses it as (20 - 30) * 20
            // = -200.
            if (eachDialsMilliSeconds > 0) {
                dialsProgress = voiceMilliSeconds / eachDialsMilliSeconds + 30;
            } else {
                // A step of zero or less cannot be divided by, so the method throws and puts the
                // activity's finishing and destroyed state in the message.
                throw new IllegalStateException("MusicInstrumentAccompaniedEditPresenter eachDialsMilliSeconds == " + eachDialsMilliSeconds + " | activity.isFinishing() = " + mView.onProvideViewInstance().isFinishing() + " | activity.isDestroyed() = " + mView.onProvideViewInstance().isDestroyed());
            }
            int recommendSeconds = mModel.provideRecommendVoiceAlignment();
            boolean needToneDisplay = hasFlag(FLAG_FROM_DRAFT);
            // The view receives the negation of this value, so it is told to hide the VIP hint
            // whenever a VIP effect is not selected, the user opted out, or VIP is active.
            boolean needVipShowHint = (selectedTone.isVipType || selectedReverberation.isVipType) && !doNotShowExperienceTip && !BaseUserConfig.ins().isVipAvailable();
            mView.onReceivedOpenEditVolumeComponentInstruction(tones, selectedTone, reverberations, selectedReverberation, equalizers, selectedEqualizer, deNoises, selectedDeNoise, deEssers, selectedDeEsser, voiceScore, voiceMaxVolume, musicScore, musicMaxVolume
                    , dialsProgress, recommendSeconds, 60, eachDialsMilliSeconds, needToneDisplay, !needVipShowHint);
        }
    }

    @Override
    public void closeEditVolumeComponent() {
        // The volume panel will not close while a non-VIP user has a VIP tone or reverberation
        // selected; the dialog offers buying VIP or restoring defaults instead.
        if (checkNonVipAndChooseVipSoundEffect()) {
            showNonVipDialogHint();
            return;
        }
        if (hasFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditVolumeComponentInstruction(false);
        }
    }

    @Override
    public void openEditStickerComponent() {
        if (hasFlag(MASK_CAN_NOT_OPERATE))
            return;
        if (!hasFlag(MASK_ANY_EDIT_COMPONENT_OPENING)) {
            addFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING);
            List<MoodStickerCategoryEntity> categories = mModel.provideStickerCategories();
            mView.onReceivedOpenEditStickerComponentInstruction(categories);
            if (null == categories || categories.size() == 0) {
                mModel.requestStickerCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
            }
        }
    }

    @Override
    public void closeEditStickerComponent() {
        if (hasFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditStickerComponentInstruction(false);
        }
    }

    @Override
    public void closeAnyComponent(boolean animation) {
        // Only the first open panel, checked in the order image, volume, sticker, is closed; the
        // volume panel keeps the same VIP guard as closeEditVolumeComponent.
        if (hasFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_IMAGE_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditImageComponentInstruction(animation);
        } else if (hasFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING)) {
            if (checkNonVipAndChooseVipSoundEffect()) {
                showNonVipDialogHint();
                return;
            }
            removeFlag(FLAG_VOLUME_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditVolumeComponentInstruction(animation);
        } else if (hasFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING)) {
            removeFlag(FLAG_STICKER_EDIT_COMPONENT_OPENING);
            mView.onReceivedCloseEditStickerComponentInstruction(animation);
        }
    }

    @Override
    public void changeImage(MoodImageEntity entity) {
        // Recorded before the downloading check, so tapping an image that is still downloading
        // still makes it the one applied when that download completes.
        mLastSelectedImage = entity;
        if (entity.isDownloading()) {//正在下载
            return;
        }
        mModel.loadMoodResource(entity, mMoodResourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodImageEntity>() {
            @Override
            public void onDownloadProgressChanged(MoodImageEntity resource, long progress, long maxProgress) {
                //下载进度
                float perValue = (float) progress / (maxProgress * 1.0f / 100);
                // Rounds to the nearest whole percent and caps it at 100: 512 of 1024 gives 50.0 +
                // 0.5, truncated to 50; a maxProgress of 0 divides to infinity or NaN, which the
                // int cast turns into a large value clamped to 100, or 0.
                int value = (int) (perValue + 0.5f);
                resource.setDownloadProgress(value > 100 ? 100 : value, 100);//0-100
            }

            @Override
            public void onDownloadSucceed(MoodImageEntity resource, boolean isCacheReady) {
                //资源下载完成
                if (!isCacheReady) {
                    // Progress is reset to 0 only when isCacheReady is false.
                    resource.setDownloadProgress(0, 100);//0-100
                }
                // Identity comparison: completions for images that are no longer the latest choice
                // are dropped.
                if (mLastSelectedImage != resource) {
                    return;
                }
                mModel.changeImage(mLastSelectedImage);
                if (hasFlag(FLAG_FROM_DRAFT)) {
                    addFlag(FLAG_DRAFT_EDITED);
                }
            }

            @Override
            public void onDownloadStarted(MoodImageEntity resource) {
                //开始下载
            }

            @Override
            public void onDownloadFailed(MoodImageEntity resource) {
                //下载失败
                resource.setDownloadProgress(0, 100);//0-100
                mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
            }

            @Override
            public void onNeedNetworkLoading(MoodImageEntity resource) {
                //当前为非wifi网络，是否继续加载
            }
        });
    }

    @Override
    protected void onIViewStarted() {
        // The permission launcher is registered only once; later starts reuse the same
        // PermissionNoticeUtils.
        if (mPermissionNoticeUtils == null) registerForActivityResult();
        super.onIViewStarted();
    }

    @Override
    protected void onIViewResumed() {
        branchEvent("enterEditPage");
    }

    /**
     * The permission result map is passed on through EventProxy with the utility's hash code as
     * the event id, so only that PermissionNoticeUtils instance picks it up; the lambda reads the
     * field when the result comes, after it has been assigned.
     */
    private void registerForActivityResult() {
        FragmentActivity act = (FragmentActivity) mView.onProvideViewInstance();
        ActivityResultLauncher<String[]> mPermissionResultLauncher = act.<String[], Map<String, Boolean>>registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), map);
        });
        mPermissionNoticeUtils = new PermissionNoticeUtils(mPermissionResultLauncher);
    }

    @Override
    public void customImage() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (hasFlag(FLAG_PROCESSING_CUSTOM_IMAGES))
            return;
        // Without the permission helper the album cannot be opened, so the user gets the album
        // failure warning instead.
        if (mPermissionNoticeUtils == null) {
            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
            return;
        }
        mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new SimpleIonDialogClickListener() {
            @Override
            public void onPermissionResult(boolean isAllow, PermissionsTypeV2 permissionsType, long interval) {
                if (isAllow) {
                    try {
                        if (!activity.isFinishing()) {
                            // Checked again here because the permission result may arrive after
                            // the activity has started finishing.
                            int duration = mModel.provideDurationTimeMillis();
                            // One image per 3 seconds after the first 2 seconds, at most 20.
                            int max = Math.min((duration - 2000) / 3000 + 1, 20);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 4);
                            bundle.putInt("max", max);
                            mView.onReceivedOpenActivityForResultInstructions(LocalAlbumActivity.class, bundle, REQUEST_CUSTOM_CODE, false);
                        }
                    } catch (Exception ex) {
                        DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                    }
                } else if (interval < PermissionNoticeUtils.getPermissionIntervalTime() && !hasFlag(FLAG_FROM_DRAFT)) {
                    addFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                    cutFirstFrameAndSaveDraftAndQuit(false, true);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void dropCustomImages() {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_edit_image_custom_drop_hint, R.string.confirm, R.string.cancel, () -> {
            mModel.dropCustomImages();
            if (hasFlag(FLAG_FROM_DRAFT)) {
                addFlag(FLAG_DRAFT_EDITED);
            }
        }, null);
    }

    @Override
    public void addMoreCustomImages() {
        if (hasFlag(FLAG_PROCESSING_CUSTOM_IMAGES))
            return;
        int duration = mModel.provideDurationTimeMillis();
        // Same limit as customImage: 20000 ms gives 18000 / 3000 + 1 = 7, 70000 ms reaches the cap
        // of 20, and anything up to 2000 ms still allows 1 because the integer division truncates
        // toward zero.
        int max = Math.min((duration - 2000) / 3000 + 1, 20);
        List<MoodCustomImageEntity> images = mModel.provideCustomImages();
        int size;
        if (null == images) {
            size = 0;
        } else {
            size = images.size();
        }
        // Only the remaining slots are offered: a limit of 7 with 3 images already present lets
        // the album return at most 4 more.
        if (size < max) {
            FragmentActivity activity = mView.onProvideViewInstance();
            final int maxCount = max;
            if (mPermissionNoticeUtils == null) {
                DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                return;
            }
            mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean isAllow, PermissionsTypeV2 permissionsType, long interval) {
                    if (isAllow) {
                        try {
                            if (!activity.isFinishing()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 4);
                                // maxCount and size are captured as effectively final values, so
                                // the count reflects the list as it was before the permission
                                // dialog.
                                bundle.putInt("max", (maxCount - size));
                                mView.onReceivedOpenActivityForResultInstructions(LocalAlbumActivity.class, bundle, REQUEST_CUSTOM_CODE, false);
                            }
                        } catch (Exception ex) {
                            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                        }
                    } else if (interval < PermissionNoticeUtils.getPermissionIntervalTime() && !hasFlag(FLAG_FROM_DRAFT)) {
                        addFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                        cutFirstFrameAndSaveDraftAndQuit(false, true);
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
    public void deleteCustomImage(MoodCustomImageEntity entity, int startAnchor) {
        List<MoodCustomImageEntity> images = mModel.provideCustomImages();
        // Deleting the only custom image goes through dropCustomImages, which asks for
        // confirmation and removes the whole set instead of leaving an empty list.
        if (null != images && images.size() == 1) {
            dropCustomImages();
        } else {
            mModel.deleteCustomImage(entity, startAnchor);
            if (hasFlag(FLAG_FROM_DRAFT)) {
                addFlag(FLAG_DRAFT_EDITED);
            }
        }
    }

    @Override
    public void selectCustomImage(MoodCustomImageEntity entity, int startAnchor) {
    }

    @Override
    public void cancelCustomImageSelect() {
    }

    @Override
    public void rotateImage(MoodCustomImageEntity entity, int startAnchor) {
        mModel.rotateImage(entity, startAnchor);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void horizontalTurnOverImage(MoodCustomImageEntity entity, int startAnchor) {
        // Quarter turns are counted by integer division, so 270 gives 3 and leftCount 3, -90 gives
        // -1 and leftCount 1, and 45 gives 0; when leftCount is 1 or 3 the horizontal flip is
        // applied as a vertical one.
        int rotation = entity.getRotation();
        int quarterTurns = rotation / 90;
        int leftCount = Math.abs(quarterTurns % 4);
        // When rotated by 90 or 270 degrees the visual axes are swapped.
        if (leftCount == 0 || leftCount == 2) {
            mModel.horizontalTurnOverImage(entity, startAnchor);
        } else {
            mModel.verticalTurnOverImage(entity, startAnchor);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void verticalTurnOverImage(MoodCustomImageEntity entity, int startAnchor) {
        int rotation = entity.getRotation();
        int quarterTurns = rotation / 90;
        int leftCount = Math.abs(quarterTurns % 4);
        // Mirror of horizontalTurnOverImage: at 90 or 270 degrees, counted in whole quarter turns,
        // a vertical flip is applied along the model's horizontal axis.
        if (leftCount == 0 || leftCount == 2) {
            mModel.verticalTurnOverImage(entity, startAnchor);
        } else {
            mModel.horizontalTurnOverImage(entity, startAnchor);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void updateImageRange(int startAnchor, MoodCustomImageEntity image, float left, float top, float right, float bottom) {
        mModel.updateImageRange(startAnchor, image, left, top, right, bottom);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeTone(MoodEditToneType type) {
        mModel.changeToneId(type.engineId, type.supportStrength);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public boolean editTune(MoodEditToneType tone) {
        return mView.onReceivedEditTune(tone);
    }

    @Override
    public void changeReverberation(MoodEditReverberationType type) {
        mModel.changeReverberationId(type.engineId, type.supportStrength);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeEQ(MoodEditEqualizerType type) {
        isOpenVolumeDialog = true;
        MoodEditEqualizerType selectedEQ = mModel.provideEQ();
        // Choosing the EQ that is already selected does not change anything; if it supports
        // strength it opens the parameter dialog instead.
        if (selectedEQ == type) {
            if (type.supportStrength) {
                mView.onReceivedOpenEQParamsDialogInstructions(selectedEQ);
            }
            return;
        }
        mModel.changeEQ(type);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeEQParam(MoodEditEQParams params, boolean needUploadParams) {
        mModel.configEQParam(params);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public boolean editEqualizer(MoodEditEqualizerType type) {
        return mView.onReceivedEditEqualizer(type);
    }

    @Override
    public void changeDeEsser(MoodEditDeEsserType type) {
        // Loading is shown only when a type is given; onDeEsserTime or onDeEsserTimeFail dismisses
        // it, while a draft is marked edited even for a null type.
        if (type != null) {
            mView.onReceivedDisplayLoadingInstructions();
            mModel.changeDeEsser(type);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeDeNoise(MoodEditDeNoiseType type) {
        if (type != null) {
            mModel.changeDeNoise(type);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public boolean editDeNoise(MoodEditDeNoiseType type) {
        return mView.onReceivedDeNoise(type);
    }

    @Override
    public boolean editDeEsser(MoodEditDeEsserType type) {
        return mView.onReceivedDeEsser(type);
    }

    @Override
    public boolean editReverberation(MoodEditReverberationType type) {
        return mView.onReceivedEditReverberation(type);
    }

    @Override
    public void saveDraft() {
        cutFirstFrameAndSaveDraftAndQuit(false, true);
        BehaviorManager.ins().saveMoodRecord(false);
    }

    private void branchEvent(String event) {
        MusicInstrumentAccompaniedMaterials materials = mModel.provideMaterials();
        String beatId = materials.getBranchRootId();
        String event_click_name = event;
        String event_target_sound_id = "";
        String videoSoundId;
        if (TextUtils.isEmpty(beatId))
            return;
        if (hasFlag(FLAG_FROM_DRAFT)) {
            videoSoundId = beatId + "_1";
        } else {
            videoSoundId = beatId;
        }
        BranchAnalysis branchAnalysis = new BranchAnalysis();
        branchAnalysis.eventFeedCustom(mView.onProvideViewInstance(), videoSoundId, BaseUserConfig.ins().getUserId(), event_click_name,
                "play", event_target_sound_id, "audio");
    }

    @Override
    public void openVip() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (!activity.isFinishing()) {
            if (hasFlag(FLAG_AUDIO_PLAYING))
                addFlag(FLAG_NEED_RESUME_PLAYBACK);
            else removeFlag(FLAG_NEED_RESUME_PLAYBACK);
            Bundle bundle = new Bundle();
            bundle.putInt("Origin", 19);
            Intent intent = new Intent(activity, VipShopActivity.class);
            intent.putExtras(bundle);
            mView.onReceivedOpenActivityInstructions(intent, false);
        }
    }

    @Override
    public void dismissExperienceTip() {
        if (mView != null) {
            mView.onReceivedDismissExperienceTip();
            mView.onReceivedShowOrHideVideoSeekBar(true);
        }
    }

    @Override
    public void showExperienceTip() {
        if (mView != null) {
            if (!doNotShowExperienceTip && !BaseUserConfig.ins().isVipAvailable()) {
                mView.onReceivedShowExperienceTip();
                mView.onReceivedShowOrHideVideoSeekBar(false);
            }
        }
    }

    @Override
    public void doNotShowAgainExperienceTip() {
        doNotShowExperienceTip = true;
        if (mView != null) {
            mView.onReceivedDismissExperienceTip();
            mView.onReceivedShowOrHideVideoSeekBar(true);
        }
    }

    @Override
    public void showRecordAgainHint() {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200
                , R.string.mood_edit_rerecord_hint, R.string.confirm, R.string.cancel, () -> {
                    checkIsStoragePermissionByInProcessSaveDraft();
                    Intent intent = new Intent();
                    intent.putExtra("noise_id", mModel.provideDeNoiseId());
                    mView.onReceivedFinishInstructions(123, intent);
                    long duration = mModel.provideDurationTimeMillis() / 1000;
                    BehaviorManager.ins().rerecordMoodRecord(duration);
                }, null);
    }

    @Override
    public void uploadEQParams() {
        MoodEditEqualizerType selectedEQ = mModel.provideEQ();
        if (selectedEQ != null && selectedEQ.engineId == 2 && selectedEQ.supportStrength) {
            mModel.requestPostEditParameters(mView.onProvideViewInstance(), selectedEQ.generateParamsToJson().toString());
        }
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
    public void changeVoiceAlignment(int progress) {
        int eachDialsMilliSeconds = mModel.provideVoiceAlignmentEachDialsMilliSeconds();
        mModel.changeVoiceAlignment((progress - 30) * eachDialsMilliSeconds);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeToneStrength(int engineId, int progressStrength, boolean isProgress) {
        // Adjusting the engine that came from the draft discards the draft strength, so a later
        // onToneIdChanged for that engine reads the saved preference instead.
        if (engineId == mDraftToneId) {
            mDraftToneStrength = -1;
        }
        int milliStrength = progressStrength;
        mModel.configToneStrength(engineId, milliStrength);
        if (isProgress) {
            // Only changes made through progress are saved as the preference that onToneIdChanged
            // reads for other sessions.
            HelperUtils.getHelperAppInstance().setMoodEditToneStrength(engineId, milliStrength);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void changeReverberationStrength(int engineId, int progressStrength, boolean isProgress) {
        if (engineId == mDraftReverberationId) {
            mDraftReverberationStrength = -1;
        }
        int milliStrength = progressStrength;
        mModel.configReverberationStrength(engineId, milliStrength);
        if (isProgress) {
            // Same rule as tone strength: only progress-driven changes are saved as the
            // reverberation preference.
            HelperUtils.getHelperAppInstance().setMoodEditReverberationStrength(engineId, milliStrength);
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void addSticker(MoodStickerEntity entity) {
        // 限制最大添加贴纸数量
        if (mModel.provideAddedStickersCount() < 10) {
            if (entity.isDownloading()) {//正在下载
                return;
            }
            mModel.loadMoodResource(entity, mMoodResourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodStickerEntity>() {
                @Override
                public void onDownloadProgressChanged(MoodStickerEntity resource, long progress, long maxProgress) {
                    //下载进度
                    float perValue = (float) progress / (maxProgress * 1.0f / 100);
                    int value = (int) (perValue + 0.5f);
                    resource.setDownloadProgress(value > 100 ? 100 : value, 100);//0-100
                }

                @Override
                public void onDownloadSucceed(MoodStickerEntity resource, boolean isCacheReady) {
                    //资源下载完成
                    if (isCacheReady) {
                        // A sticker is processed only when the cache is ready; otherwise its
                        // progress goes back to 0 and nothing is added, and the added count is
                        // checked again in onProcessAddedStickerSucceed.
                        mModel.processAddedSticker(entity);
                    } else {
                        resource.setDownloadProgress(0, 100);//0-100
                    }
                }

                @Override
                public void onDownloadStarted(MoodStickerEntity resource) {
                    //开始下载
                }

                @Override
                public void onDownloadFailed(MoodStickerEntity resource) {
                    //下载失败
                    resource.setDownloadProgress(0, 100);//0-100
                    mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
                }

                @Override
                public void onNeedNetworkLoading(MoodStickerEntity resource) {
                    //当前为非wifi网络，是否继续加载
                }
            });
        } else {
            mView.onReceivedToastNotify(R.string.mood_edit_sticker_too_more_hint);
        }
    }

    @Override
    public void scaleSticker(int startAnchor, MoodAddedStickerEntity image, float deltaScale) {
        mModel.scaleSticker(startAnchor, image, deltaScale);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void rotateSticker(int startAnchor, MoodAddedStickerEntity image, float deltaDegrees) {
        mModel.rotateSticker(startAnchor, image, deltaDegrees);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void offsetStickerLocation(int startAnchor, MoodAddedStickerEntity image, float deltaX, float deltaY, int parentWidth, int parentHeight) {
        mModel.offsetStickerLocation(startAnchor, image, deltaX, deltaY, parentWidth, parentHeight);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void deleteSticker(int startAnchor, MoodAddedStickerEntity image) {
        mModel.deleteSticker(startAnchor, image);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
    }

    @Override
    public void requestImageCategories() {
        mModel.requestImageCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
    }

    @Override
    public void requestImageCategoryImages(int page, MoodImageCategoryEntity category) {
        mModel.requestImageCategoryImages(mView.onProvideViewInstance(), category, page, mMoodResourcesFileGenerator);
    }

    @Override
    public void requestImageCategoryMoreImages(int page, MoodImageCategoryEntity category) {
        mModel.requestImageCategoryMoreImages(mView.onProvideViewInstance(), category, page, mMoodResourcesFileGenerator);
    }

    @Override
    public void requestStickerCategories() {
        mModel.requestStickerCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
    }

    @Override
    public void requestStickerCategoryStickers(int page, MoodStickerCategoryEntity category) {
        mModel.requestStickerCategoryStickers(mView.onProvideViewInstance(), category, page, mMoodResourcesFileGenerator);
    }

    @Override
    public void requestStickerCategoryMoreStickers(int page, MoodStickerCategoryEntity category) {
        mModel.requestStickerCategoryMoreStickers(mView.onProvideViewInstance(), category, page, mMoodResourcesFileGenerator);
    }

    @Override
    public void onReceivedDeEsserShowLoading() {
        mView.onReceivedDisplayLoadingInstructions();
    }

    @Override
    public void onPlayStarted() {
        addFlag(FLAG_AUDIO_PLAYING);
        removeFlag(FLAG_AUDIO_STOPPED);
        mView.onReceivedPlayStarted();
    }

    @Override
    public void onPlayStopped(boolean isPlayComplete) {
        // An interrupted stop, not a natural end, is also paused in the model without notifying,
        // and playing state is read before the flags change so a stop during playback restarts it
        // with startPlay.
        if (!isPlayComplete) {
            mModel.pausePlayWithoutNotify();
        }
        boolean isPlaying = hasFlag(FLAG_AUDIO_PLAYING);
        addFlag(FLAG_AUDIO_STOPPED);
        removeFlag(FLAG_AUDIO_PLAYING);
        mView.onReceivedPlayStopped();
        // After a natural completion playback stays stopped, and the next play() calls startPlay
        // because FLAG_AUDIO_STOPPED is now set.
        if (!isPlayComplete && isPlaying) {
            mModel.startPlay();
        }
    }

    @Override
    public void onPlayResumed() {
        // Resuming does not clear FLAG_AUDIO_STOPPED; that happens only in onPlayStarted.
        addFlag(FLAG_AUDIO_PLAYING);
        mView.onReceivedPlayStarted();
    }

    @Override
    public void onPlayPaused() {
        removeFlag(FLAG_AUDIO_PLAYING);
        mView.onReceivedPlayStopped();
    }

    @Override
    public void onPlayProgressUpdated(int progress, boolean immediately) {
        // When FLAG_IGNORE_PROGRESS is set, progress updates do not reach the view.
        if (hasFlag(FLAG_IGNORE_PROGRESS))
            return;
        mView.onPlayProgressUpdated(progress, immediately);
    }


    @Override
    public void onImageChanged(File imageFile, List<MoodCustomImageEntity> customs) {
        mView.onReceivedImages(imageFile, customs);
    }

    @Override
    public void onStickersInitialed(List<MoodAddedStickerEntity> stickers) {
        mView.onReceivedStickersInitialed(stickers);
    }

    @Override
    public void onStickerAdded(MoodAddedStickerEntity sticker, List<MoodAddedStickerEntity> stickers) {
        mView.onReceivedStickersAdded(sticker, stickers);
        // Closing the sticker panel after each add returns the user to the preview once a sticker
        // appears.
        closeEditStickerComponent();
    }

    @Override
    public void onStickerDeleted(int index, List<MoodAddedStickerEntity> stickers) {
        mView.onReceivedStickerDeleted(index, stickers);
    }

    @Override
    public void onToneIdChanged(int toneId) {
        MoodEditToneType type = MoodEditToneType.lookForAudioEngineId(toneId);
        if (null != type) {
            // The second argument is true for tones without strength support; only tones with
            // strength support get a strength value, and -1 goes to the view otherwise.
            mModel.configTone(type.engineId, !type.supportStrength);
            int milliStrengthValue = -1;
            if (type.supportStrength) {
                // Short-circuit order matters: for a different engine the draft value is never
                // read; for the draft's engine, 700 is used as stored, while -1, the value left
                // after the user adjusted that engine, falls back to the saved preference or the
                // type's default.
                if (type.engineId != mDraftToneId || (milliStrengthValue = mDraftToneStrength) <= -1) {
                    milliStrengthValue = HelperUtils.getHelperAppInstance().getMoodEditToneStrength(type.engineId, type.defaultStrengthValue);
                }
                mModel.configToneStrength(toneId, milliStrengthValue);
            }
            mView.onReceivedToneChanged(type, milliStrengthValue);
        }
    }

    @Override
    public void onReverberationIdChanged(int reverberationId) {
        MoodEditReverberationType type = MoodEditReverberationType.lookForAudioEngineId(reverberationId);
        if (null != type) {
            mModel.configReverberation(reverberationId, !type.supportStrength);
            int milliStrengthValue = -1;
            if (type.supportStrength) {
                // Same choice as for tones, but only a draft strength of exactly -1 falls back to
                // the saved preference.
                if (type.engineId != mDraftReverberationId || (milliStrengthValue = mDraftReverberationStrength) == -1) {
                    milliStrengthValue = HelperUtils.getHelperAppInstance().getMoodEditReverberationStrength(type.engineId, type.defaultStrengthValue);
                }
                mModel.configReverberationStrength(reverberationId, milliStrengthValue);
            }
            mView.onReceivedReverberationChanged(type, milliStrengthValue);
        }
    }

    @Override
    public void onEQChanged(MoodEditEqualizerType type) {
        if (type != null) {
            mView.onReceivedEQChanged(type);
            mModel.configEQ(type);
            // Only an engine-2 equalizer with strength support opens the parameter dialog when the
            // model reports an EQ change.
            if (type.supportStrength && type.engineId == 2) {
                mView.onReceivedOpenEQParamsDialogInstructions(type);
            }
        }
    }

    @Override
    public void onDeEsserChanged(int id) {
        MoodEditDeEsserType type = MoodEditDeEsserType.lookForAudioEngineId(id);
        if (type != null) {
            mView.onReceivedDeEsserChanged(type);
        }
        // The model is configured with the id even when no type matches it; only the view update
        // depends on the lookup.
        mModel.configDeEsser(id);
    }

    @Override
    public void onDeEsserTime(EsserTime[] esserTime, boolean result) {
        mView.onReceivedDismissLoadingInstructions();
        if (result) {
            if (esserTime != null && esserTime.length > 0) {
                ArrayList<MoodSeekBarAnchor.AnchorEntity> anchorEntities = new ArrayList<>();
                for (EsserTime time : esserTime) {
                    MoodSeekBarAnchor.AnchorEntity anchorEntity = new MoodSeekBarAnchor.AnchorEntity();
                    // Each detected sibilance interval becomes an anchor from start to start +
                    // duration, so start 1200 and duration 300 gives 1200 to 1500.
                    anchorEntity.setStartAnchor(time.start);
                    anchorEntity.setEndAnchor(time.start + time.duration);
                    anchorEntities.add(anchorEntity);
                }
                mView.onReceivedDeEsserShowPassingAnchor(anchorEntities);
            } else {
                // A successful pass that finds nothing shows a toast and switches to the type from
                // findCloseType through changeDeEsser, which also marks a draft edited.
                mView.onReceivedToastNotify(R.string.mood_edit_adjustment_panel_dental_sounds_not_detected);
                MoodEditDeEsserType deEsserType = MoodEditDeEsserType.findCloseType();
                changeDeEsser(deEsserType);
            }
        } else {
            mView.onReceivedDeEsserClearPassingAnchor();
        }
    }

    @Override
    public void onDeEsserStopPlay() {
        // Saves whether audio was playing before de-essing pauses it;
        // FLAG_ORIGINAL_PLAYER_STATE_PLAYING is then read back by onDeEsserResumePlay.
        if (hasFlag(FLAG_AUDIO_PLAYING)) {
            addFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING);
            pause();
        } else {
            removeFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING);
        }
    }

    @Override
    public void onDeEsserResumePlay(boolean isFromPreview) {
        // Playback resumes after de-essing only if it was playing before, or when the caller asks
        // for a preview.
        if (hasFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING)) {
            removeFlag(FLAG_ORIGINAL_PLAYER_STATE_PLAYING);
            play();
        } else {
            if (isFromPreview) {
                play();
            }
        }
    }

    @Override
    public void onDeEsserTimeFail() {
        mView.onReceivedDismissLoadingInstructions();
        mView.onReceivedToastNotify(R.string.mood_edit_adjustment_panel_failed_remove_dental_sounds);
        MoodEditDeEsserType deEsserType = MoodEditDeEsserType.findCloseType();
        changeDeEsser(deEsserType);
    }

    @Override
    public void onDeNoiseChanged(int id) {
        MoodEditDeNoiseType type = MoodEditDeNoiseType.lookForAudioEngineId(id);
        if (type != null) {
            mView.onReceivedDeNoiseChanged(type);
        }
        mModel.configDeNoise(id);
    }

    @Override
    public void onLyricScrolled(int index) {
        mView.onReceivedLyricScrolled(index);
    }

    @Override
    public void onChordClicked(ChordPressRecordEntity record) {
        // Only chords with isHit false are passed to the view.
        if (!record.isHit())
            mView.onReceivedChordClicked(record.name);
    }

    @Override
    public void onPitchChanged(int pitch) {
        // Same +6 offset as the initial pitch sent in onIViewCreated, so the view's scale stays
        // consistent.
        mView.onReceivedPitchChanged(pitch + 6);
    }

    @Override
    public void onProcessCustomImagesSucceed(List<MoodCustomImageEntity> entities) {
        // The processing flag is cleared only after the model has taken the new images, so album
        // requests stay blocked until the list is updated.
        mModel.changeCustomImage(entities);
        if (hasFlag(FLAG_FROM_DRAFT)) {
            addFlag(FLAG_DRAFT_EDITED);
        }
        removeFlag(FLAG_PROCESSING_CUSTOM_IMAGES);
    }

    @Override
    public void onProcessCustomImagesFailed() {
        mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
        removeFlag(FLAG_PROCESSING_CUSTOM_IMAGES);
    }

    @Override
    public void onProcessAddedStickerSucceed(MoodAddedStickerEntity entity) {
        // 限制最大添加贴纸数量
        if (mModel.provideAddedStickersCount() < 10) {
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
    }

    @Override
    public void onRequestImageCategoriesFailed(int errorCode, String errorMessage) {
        mView.onReceivedRequestImageCategoriesFailed();
    }

    @Override
    public void onRequestImageCategoryImagesSucceed(int page, MoodImageCategoryEntity category) {
        mView.onReceivedImageCategoryImages(page, category);
    }

    @Override
    public void onRequestImageCategoryImagesFailed(int page, MoodImageCategoryEntity category, int errorCode, String errorMessage) {
        mView.onReceivedRequestImageCategoryImagesFailed(page, category);
    }

    @Override
    public void onRequestImageCategoryMoreImagesSucceed(int page, MoodImageCategoryEntity category, boolean hasMore) {
        mView.onReceivedImageCategoryMoreImages(page, category, hasMore);
    }

    @Override
    public void onRequestImageCategoryMoreImagesFailed(int page, MoodImageCategoryEntity category, int errorCode, String errorMessage) {
        mView.onReceivedRequestImageCategoryMoreImagesFailed(page, category);
    }

    @Override
    public void onRequestStickerCategoriesSucceed() {
        mView.onReceivedStickerCategories(mModel.provideStickerCategories());
    }

    @Override
    public void onRequestStickerCategoriesFailed(int errorCode, String errorMessage) {
        mView.onReceivedRequestStickerCategoriesFailed();
    }

    @Override
    public void onRequestStickerCategoryStickersSucceed(int page, MoodStickerCategoryEntity category) {
        mView.onReceivedMoodCategoryStickers(page, category);
    }

    @Override
    public void onRequestStickerCategoryStickersFailed(int page, MoodStickerCategoryEntity category, int errorCode, String errorMessage) {
        mView.onReceivedRequestMoodCategoryStickersFailed(page, category);
    }

    @Override
    public void onRequestStickerCategoryMoreStickersSucceed(int page, MoodStickerCategoryEntity category, boolean hasMore) {
        mView.onReceivedStickerCategoryMoreStickers(page, category, hasMore);
    }

    @Override
    public void onRequestStickerCategoryMoreStickersFailed(int page, MoodStickerCategoryEntity category, int errorCode, String errorMessage) {
        mView.onReceivedRequestStickerCategoryMoreStickersFailed(page, category);
    }

    @Override
    public void onRequestEditParameters(String parameters) {
        // Server parameters are stored only if the user has not picked an equalizer in this
        // session.
        if (!isOpenVolumeDialog) {
            if (!TextUtils.isEmpty(parameters)) {
                HelperUtils.getHelperInstance().addEditParameters(parameters);
            }
        }
        MoodEditEqualizerType selectedEQ = mModel.provideEQ();
        // An engine-2 equalizer that is already selected keeps its current parameters; stored JSON
        // is applied only when another EQ is active.
        if (selectedEQ.engineId == 2) {
            return;
        }
        MoodEditEqualizerType[] moodEditEqualizerType = mModel.provideCanSelectedEqualizers();

        String editParameters = HelperUtils.getHelperInstance().getEditParameters();
        // The stored JSON goes only to the first engine-2 equalizer with strength support, which
        // is then flagged as having parameters; a parse error is logged and leaves the types as
        // they were.
        if (moodEditEqualizerType != null && !TextUtils.isEmpty(editParameters)) {
            try {
                JSONObject jsonObject = new JSONObject(editParameters);
                for (MoodEditEqualizerType type : moodEditEqualizerType) {
                    if (type.engineId == 2 && type.supportStrength) {
                        type.parseParamsFromJson(jsonObject);
                        type.isSetEQParams = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Sets the given bits without touching the others; with a mask every bit in it is set.
     */
    private void addFlag(int flag) {
        mFlags |= flag;
    }

    /**
     * Clears exactly the given bits; clearing a bit that is not set changes nothing.
     */
    private void removeFlag(int resetFlag) {
        mFlags &= (~resetFlag);
    }

    /**
     * Returns true when at least one bit of the argument is set, so a mask counts as set if any of
     * its flags is.
     */
    private boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    /**
     * Null-tolerant so the lifecycle methods can release a subscription that was never bound.
     */
    private void unbindSubscription(Subscription subscription) {
        if (null != subscription)
            subscription.unsubscribe();
    }

    /**
     * isHandleBackPressed picks plain finishing over finishing with result 3, and isToSetting true
     * lets a permission-triggered save keep the page open. FLAG_SAVING_DRAFT stays set when the
     * save succeeds and the page finishes, and is cleared on every failure path.
     */
    private void cutFirstFrameAndSaveDraftAndQuit(boolean isHandleBackPressed, boolean isToSetting) {
        branchEvent("saveDraft");
        addFlag(FLAG_SAVING_DRAFT);
        mView.onReceivedDisplayLoadingInstructions();
        mModel.pausePlay();
        mModel.seekTo(0);
        mView.onReceivedPrepareScreenshotInstructions(new InstrumentAccompaniedScreenshotCallback() {
            @Override
            public void onScreenshot(View background) {
                // Free space is checked before any background work; a full card ends the save with
                // a toast and unlocks the page without writing a cover or draft.
                if (SDCardUtils.hasSpace(false)) {
                    new Task(-1, (task, errCode, args) -> {
                        MusicInstrumentAccompaniedMaterials materials = mModel.provideMaterials();
                        File coverFile;
                        int resultCode;
                        if (null != materials) {
                            coverFile = mMusicInstrumentAccompaniedResourcesFileGenerator.generateMoodCoverResourceFile();
                            try {
                                // Same create-or-recreate rule as in publishMood; here a failure
                                // is ignored and the draft is still saved with the cover path.
                                if (!coverFile.exists() && coverFile.createNewFile() || (coverFile.delete() && coverFile.createNewFile())) {
                                    Bitmap coverBitmap = buildCoverBitmap(materials, background);
                                    if (null != coverBitmap && !coverBitmap.isRecycled()) {
                                        try (FileOutputStream out = new FileOutputStream(coverFile)) {
                                            coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        }
                                        coverBitmap.recycle();
                                    }
                                }
                            } catch (Error | Exception ignored) {
                            }
                            // The path is set even if writing the cover failed, so the save task
                            // always receives materials with a cover path.
                            materials.setCoverFilePath(coverFile.getAbsolutePath());
                            // Do save draft.
                            resultCode = new MusicInstrumentAccompaniedSaveDraftTask(mMoodResourcesFileGenerator, BaseUserConfig.ins().getUserIdInt(), materials).execute();
                        } else {
                            resultCode = MusicInstrumentAccompaniedSaveDraftTask.RESULT_CODE_FAILED_UNKNOWN;
                        }
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mView.onReceivedDismissLoadingInstructions();
                                // A permission-triggered save on a fresh recording records the
                                // draft timestamp and returns early, unlocking the page without
                                // finishing it.
                                if (!hasFlag(FLAG_FROM_DRAFT) && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT) && isToSetting && null != materials &&
                                        resultCode == MusicInstrumentAccompaniedSaveDraftTask.RESULT_CODE_SUCCEED) {
                                    HelperUtils.getHelperInstance().setSaveDraftByInProcess(materials.getDraftTimestamp());
                                    removeFlag(FLAG_SAVING_DRAFT);
                                    return;
                                }
                                // A later ordinary save of that fresh recording clears the
                                // permission marker and resets the stored timestamp to 0, so the
                                // draft is no longer treated as an automatic one.
                                if (!hasFlag(FLAG_FROM_DRAFT) && !isToSetting && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT) &&
                                        resultCode == MusicInstrumentAccompaniedSaveDraftTask.RESULT_CODE_SUCCEED) {
                                    removeFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                                    HelperUtils.getHelperInstance().setSaveDraftByInProcess(0L);
                                }
                                // Unbinding the play module before the close animation stops
                                // further playback callbacks while the page finishes.
                                if (resultCode == MusicInstrumentAccompaniedSaveDraftTask.RESULT_CODE_SUCCEED) {
                                    // Unbind play module subscription.
                                    mModel.unbindPlayModule();
                                    // 开始隐藏动画
                                    mView.onReceivedToastNotify(R.string.work_box_cache_success_edit);
                                    // Uses the same close animation ids as the back-press paths: 1
                                    // for drafts, 2 for fresh recordings.
                                    mView.onReceivedCloseAnimationConfig(hasFlag(FLAG_FROM_DRAFT) ? 1 : 2);
                                    if (isHandleBackPressed) {
                                        mView.onReceivedFinishInstructions();
                                    } else {
                                        MoodFacebookLogManager manager = MoodFacebookLogManager.currentNullableInstance();
                                        if (manager != null && materials != null) {
                                            manager.logFacebookEventDraft(mView.onProvideViewInstance(), 4, false, hasFlag(FLAG_FROM_DRAFT));
                                        }
                                        mView.onReceivedFinishInstructions(3, null);
                                    }
                                } else if (resultCode == MusicInstrumentAccompaniedSaveDraftTask.RESULT_CODE_FAILED_STORAGE_FULL) {
                                    mView.onReceivedToastNotify(R.string.work_box_cache_fail_storage);
                                    removeFlag(FLAG_SAVING_DRAFT);
                                } else {
                                    mView.onReceivedToastNotify(R.string.work_box_cache_fail);
                                    removeFlag(FLAG_SAVING_DRAFT);
                                }
                            }
                        });
                    }).postToBackground();
                } else {
                    mView.onReceivedToastNotify(R.string.work_box_cache_fail_storage);
                    mView.onReceivedDismissLoadingInstructions();
                    removeFlag(FLAG_SAVING_DRAFT);
                }
            }
        });
    }

    private Bitmap buildCoverBitmap(MusicInstrumentAccompaniedMaterials materials, View background) {
        // A new cover generator is built on each call, and this method runs on the background task
        // thread in both the publish and draft flows.
        return new MoodCoverGenerator().generatePlayMoodCover(materials, background);
    }

    @Override
    public void onNotify(Object sender, int id, Object... args) {
        // Event 52 is handled on the UI thread and behaves as if the user chose not to see the tip
        // again.
        if (id == 52) {
            if (mView != null) {
                mView.onPostToUi(this::doNotShowAgainExperienceTip);
            }
        } else if (id == 73) {
            // Event 73 is handled only when it carries exactly one Boolean; false pauses playback,
            // and true resumes it only if openVip recorded that audio was playing.
            if (args.length == 1 && args[0] instanceof Boolean) {
                boolean isForeground = (boolean) args[0];
                if (isForeground) {
                    if (hasFlag(MusicInstrumentAccompaniedEditPresenter.FLAG_NEED_RESUME_PLAYBACK))
                        play();
                } else {
                    pause();
                }
            }
        }
    }

    /**
     * Deletes the draft that a permission refusal saved automatically, keyed by the materials'
     * draft timestamp; drafts opened from the draft box are never deleted here.
     */
    private void checkIsStoragePermissionByInProcessSaveDraft() {
        if (!hasFlag(FLAG_FROM_DRAFT) && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT)) {
            MusicInstrumentAccompaniedMaterials materials = mModel.provideMaterials();
            if (null != materials) {
                WorkInfoModel.ins().deleteWorkInfo(materials.getDraftTimestamp());
            }
        }
    }

    /**
     * The positive button goes to the VIP shop; the negative one restores defaults.
     */
    private void showNonVipDialogHint() {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200
                , R.string.mood_edit_not_vip_use_vip_sound_effect_hint, R.string.mood_edit_open_vip, R.string.mood_edit_restore_defaults, this::openVip, () -> {
                    // 不开通VIP时恢复为默认音效
                    MoodEditReverberationType reverberationType = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
                    // VIP status is checked again when the button is pressed, and only the VIP
                    // effect is replaced: popular reverberation for reverberation and original
                    // tone for tone.
                    if (null != reverberationType && reverberationType.isVipType && !BaseUserConfig.ins().isVipAvailable()) {
                        changeReverberation(MoodEditReverberationType.getMoodEditReverberationTypePopular());
                    }
                    MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
                    if (null != toneType && toneType.isVipType && !BaseUserConfig.ins().isVipAvailable()) {
                        changeTone(MoodEditToneType.getMoodEditToneTypeOriginal());
                    }
                });
    }

    /**
     * True when either the current tone or the current reverberation is a VIP type and the user
     * has no active VIP.
     */
    private boolean checkNonVipAndChooseVipSoundEffect() {
        MoodEditToneType toneType = MoodEditToneType.lookForAudioEngineId(mModel.provideToneId());
        MoodEditReverberationType reverberationType = MoodEditReverberationType.lookForAudioEngineId(mModel.provideReverberationId());
        return (toneType.isVipType || reverberationType.isVipType) && !BaseUserConfig.ins().isVipAvailable();
    }
}
