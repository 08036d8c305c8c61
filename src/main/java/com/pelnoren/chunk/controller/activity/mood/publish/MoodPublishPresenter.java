/*
 * Drives the screen where a recorded mood is configured and published: it takes the prepared
 * materials, fills the view from the model, and turns taps on privacy, chorus, score, HQ, cover,
 * topics, ranking and the guide-song template into model changes plus view updates. Publishing
 * flows from checkBeen through an optional storage-permission prompt to publicNext, which asks the
 * model to generate a video into a timestamped file. The model reports back through the Binder
 * callbacks, and mFlags, mCoreRunningFile, mWaitingFile and mDeprecatedFiles together allow one
 * running job and one queued job, and let a cancelled job's result be ignored. On success a draft
 * is saved and an upload task is built, which is enqueued only when the view is destroyed.
 * onIViewStarted must register the activity-result launchers before the click handlers that use
 * them run.
 */
package com.pelnoren.chunk.controller.activity.mood.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.ImageSynthesisUtil;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.VersionUtils;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodCoverGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.image.ImageCropper;
import com.pelnoren.chunk.controller.activity.mood.publish.choosecover.MVChooseCoverActivity;
import com.pelnoren.chunk.controller.activity.mood.publish.topic.BeenTopicListActivity;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodSaveDraftTask;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodUploadTask;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.share.batchinvite.ShareBatchInviteActivity;
import com.pelnoren.chunk.controller.dialog.mood.MoodPublishRankTipDialog;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity;
import com.pelnoren.chunk.model.mood.edit.MoodChorusMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.party.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Acts both as the view's presenter and as the Binder that the model reports generation start,
 * progress, cancel, failure and success to; mModel.bind(this) in onIViewCreated connects the
 * latter, and the returned Subscription is released in onIViewDestroyed.
 */
public class MoodPublishPresenter extends MoodPublishContract.IPresenter implements MoodPublishContract.IModel.Binder {
    /**
     * Handle returned by mModel.bind(this); null before onIViewCreated and again after
     * onIViewDestroyed.
     */
    private Subscription mSubscription;
    /**
     * One generator supplies every file path used here: video output, chorus audio cover, cover
     * source and cover result, and the draft-save task.
     */
    private final MoodResourcesFileGenerator mResourcesFileGenerator = new MoodResourcesFileGenerator();

    /**
     * Output files whose running generation the user cancelled; a later failure or success for one
     * of them is dropped instead of shown. Entries are matched by reference (==), not by path.
     */
    private final LinkedBlockingQueue<File> mDeprecatedFiles = new LinkedBlockingQueue<>();
    /**
     * File the model is generating right now, set in onGenerateMoodStarted and cleared on failure
     * or success; the cancel callback compares against it to tell a running job from a queued one.
     */
    private File mCoreRunningFile;

    /**
     * Each flag constant is a distinct single bit (bits 2 to 7), so they can be combined in mFlags
     * and tested independently.
     */
    private final int FLAG_GENERATE_CORE_RUNNING = 0x1 << 2;
    private final int FLAG_WAITING_GENERATE_VIDEO = 0x1 << 3;
    /**
     * Set once from the "mood_from_draft" extra; it changes the analytics branch id suffix, the
     * chorus checks, the score default, draft auto-saving and the page result.
     */
    private final int FLAG_FROM_DRAFT = 0x1 << 4;
    private final int FLAG_MARKED_MATERIALS_EDITED = 0x1 << 5;
    /**
     * Set when a denied permission prompt triggers an automatic draft save; markMaterialsEdited
     * then reports "publish_by_in_process_save_draft", and saveDraft records the draft timestamp.
     */
    private final int FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT = 0x1 << 6;
    /**
     * Set when location permission is denied and the app settings page is opened, so that
     * onIViewResumed re-checks the permission once on return.
     */
    private final int FLAG_REQUEST_LOCATION_PERMISSION_PAGE = 0x1 << 7;

    /**
     * Combination of the FLAG_ bits; starts at 0.
     */
    private int mFlags;

    /**
     * Output file of a publish that was requested while another generation was running. It is
     * cleared when the model reports that job as started or when the user cancels it, and a
     * deprecated result of the running job starts it.
     */
    private File mWaitingFile;

    /**
     * Upload task built after a successful generation and draft save; it is only enqueued in
     * onIViewDestroyed.
     */
    private MoodUploadTask mAfterDestroyUploadTask;
    /**
     * Absolute path of the PNG written in onIViewCreated for a scriptType 2 / songsMoodCharacter 1
     * mood without video; changeCover passes it as the video path for cover type 2. It stays null
     * if no source bitmap was found or writing failed.
     */
    private String chorusPlateAudioCoverPath = null;

    /**
     * Cover chooser launcher, registered once in initActivityLauncher; its callback copies and
     * renders the chosen cover on a background task.
     */
    private ActivityResultLauncher<Intent> mStartActivityLauncher = null;

    /**
     * Created in registerForActivityResult around a multi-permission launcher. publish and
     * requestLocationPermissions dereference it without a check, so onIViewStarted must run first;
     * changeCover checks it for null.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils = null;
    /**
     * Launches the batch invite screen; its result is parsed by inviteFriendToChorusContract.
     */
    private ActivityResultLauncher<Intent> inviteFriendToChorusIntent;
    /**
     * Registered in initBeenTopicLauncher; the chosen topic entity, or null, goes to the view.
     */
    private ActivityResultLauncher<Intent> mStartBeenTopicActivityLauncher = null;

    /**
     * Ranking region code and display name. resetRegion sets them to the "mars" code and the
     * localized default name, and a region read from BaseUserConfig replaces them. checkBeen
     * writes the code to the model before publishing.
     */
    private String mRankRegion;
    private String mRankRegionName;
    /**
     * Location state as used here: 1 after permission was just granted and a request started, 2
     * after a region arrived (the initial value), and 3 after locating or region parsing failed.
     * getRankTip shows the locating text only for 1, and changePrivacyType reloads the region only
     * for 2.
     */
    private int locationStatus = 2;

    /**
     * Analytics branch id last sent by branchEvent, with "_1" appended for draft moods; it is
     * passed to MoodUploadTask. It stays null if the materials never had a branch root id.
     */
    private String branchRootId;

    /**
     * The given Intent is launched unchanged. On RESULT_OK with data, the user list under "key_1"
     * is returned, or an empty list if that extra is absent. Cancellation or a null intent yields
     * null, which the callback in registerForActivityResult ignores.
     */
    private final ActivityResultContract<Intent,ArrayList<BaseUserEntity>> inviteFriendToChorusContract = new ActivityResultContract<Intent, ArrayList<BaseUserEntity>>() {
        @Override
        public Intent createIntent(@NonNull Context context, Intent input) {
            return input;
        }

        @Override
        public ArrayList<BaseUserEntity> parseResult(int resultCode, @Nullable Intent intent) {
            ArrayList<BaseUserEntity> result = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                result = intent.getParcelableArrayListExtra("key_1");
                if (result == null) {
                    result = new ArrayList<>();
                }
            }
            return result;
        }
    };

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean reentry, Bundle savedInstanceState) {
        // Result code 1 with no data is set first, so the page has a defined result even if it
        // finishes just below or the user backs out; markMaterialsEdited can replace it later.
        mView.onReceivedConfigureResultInstructions(1, null);//默认的result
        boolean configured = false;
        if (intent != null) {
            // The materials come from a static hand-off on MoodMaterials, not from the intent. The
            // intent only has to be non-null, and it supplies the draft flag and the sticker layer
            // path.
            MoodMaterials materials = MoodMaterials.provideActivityDataTransmit();
            if (materials != null) {
                mModel.saveMoodMaterials(materials);
                if (intent.getIntExtra("mood_from_draft", 0) == 1) {
                    addFlag(FLAG_FROM_DRAFT);
                }
                String stickerLayerPath = intent.getStringExtra("mood_cover_sticker_layer_path");
                mModel.saveCoverStickerLayerPath(stickerLayerPath);
                configured = true;

                // The analytics instance may be absent, and both publish events are logged only
                // when it exists.
                MoodFacebookLogManager analysisManager = MoodFacebookLogManager.currentNullableInstance();
                if (analysisManager != null) {
                    analysisManager.logFacebookEventPublish(mView.onProvideViewInstance(),
                            materials.scriptType, materials.chorusMaterials != null, hasFlag(FLAG_FROM_DRAFT));
                    analysisManager.logRecordPublish(mView.onProvideViewInstance(), materials.scriptType, materials.videoMaterials != null);
                }
            }
        }
        // Nothing on this page works without materials, so the page is told to finish.
        if (!configured) {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onIViewCreated() {
        // Binding happens before any generation can be requested, because the model delivers the
        // onGenerateMood callbacks to this presenter.
        mSubscription = mModel.bind(this);
        mView.onReceivedPrivacyTypeChanged(MoodConfig.getPrivacyTypeTitle(mModel.provideMoodPrivacyType()));
        mView.onReceivedSaveToLocalStatusChanged(mModel.provideSaveToLocal());
        mView.onReceivedMoodCoverPath(mModel.provideCoverPath());

        // The listener stays registered until onIViewDestroyed.
        LocationManager.ins().registerLocationManagerListener(mLocationManagerListener);

        MoodMaterials mMoodMaterials = mModel.provideMoodMaterials();
        // The cover can be edited when there is video, or without video for scriptType 2 with
        // songsMoodCharacter 1. && binds tighter than ||, so videoMaterials null, scriptType 2 and
        // character 1 gives true, while scriptType 2 with character 0 and no video gives false.
        boolean isCoverEditable = mMoodMaterials != null && (mMoodMaterials.videoMaterials != null ||
                                                            mMoodMaterials.scriptType == 2 &&
                                                               mMoodMaterials.songsMoodCharacter == 1);
        mView.onReceivedIsMoodCoverEditable(isCoverEditable);

        // A preset topic takes the place of the description text; otherwise the saved description
        // is shown.
        final MoodSameTopicEntity topicEntity = mModel.provideSourceBeanInfo();
        if (topicEntity != null) {
            mView.onReceivedTopicEntity(topicEntity);
        } else {
            mView.onReceivedDescriptionChanged(mModel.provideDescription());
        }

        // For a fresh mood that can show a score, the model is seeded from the user's stored
        // publish-score switch; a draft keeps its saved value.
        boolean canShowScore = mMoodMaterials != null && mMoodMaterials.canShowScore;
        if (canShowScore && !hasFlag(FLAG_FROM_DRAFT)) {
            boolean isPublishScore = HelperUtils.getHelperAppInstance().getPublishScoreSwitchStatus();
            mModel.changeShowScore(isPublishScore);
        }
        mView.onReceivedShowScoreProperty(canShowScore, mModel.provideShowScore());

        // Chorus setup runs before template and rank setup, and initChorusSupportStatus writes the
        // accompany-support and allow-chorus values to the model here.
        initChorusInfo();

        mView.onInitHQStatus(mModel.provideHQ(), mMoodMaterials != null && mMoodMaterials.videoMaterials != null);

        //无mv的“和唱”模板使用单独的封面生成规则
        if (mMoodMaterials != null && mMoodMaterials.videoMaterials == null &&
                mMoodMaterials.scriptType == 2 &&
                 mMoodMaterials.songsMoodCharacter == 1) {
            // Source image for this cover: the masked image is preferred and loaded synchronously
            // with memory and disk caching off; otherwise the first custom image is decoded and
            // cropped to the video size using its saved edges, rotation, flips and EXIF setting.
            final File audioCoverFile = mResourcesFileGenerator.generateMoodChorusAudioCoverResourceSourceFile();
            Bitmap bitmap = null;
            Bitmap targetAudioCoverBitmap = null;
            MoodImageEntity maskImageEntity = mMoodMaterials.getMaskedImage();
            if (maskImageEntity != null && maskImageEntity.getLocalFile() != null) {
                bitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(
                        maskImageEntity.getLocalFile().getAbsolutePath()), LoadImageUtils.getBuilder()
                        .cacheInMemory(false).cacheOnDisk(false).build());
            } else {
               List<MoodCustomImageEntity> imageEntities = mMoodMaterials.getCustomImages();
               if (imageEntities != null && imageEntities.size() > 0) {
                   MoodCustomImageEntity imageEntity = imageEntities.get(0);
                   ImageCropper imageCropper = new ImageCropper();
                   bitmap = imageCropper.decodeImage(imageEntity.localFile.getAbsolutePath(), mMoodMaterials.videoWidth,
                           mMoodMaterials.videoHeight, imageEntity.getLeft(), imageEntity.getRight(), imageEntity.getTop(),
                           imageEntity.getBottom(), imageEntity.getRotation(), imageEntity.isHorizontalTurnOver(), imageEntity.isVerticalTurnOver(),
                           !imageEntity.isUseExifVersion());
               }
            }
            // The bitmap is drawn onto a new ARGB_8888 bitmap and written as PNG at quality 100.
            // The path is recorded only after the write, so any exception leaves
            // chorusPlateAudioCoverPath null. Both bitmaps are recycled in finally whatever the
            // outcome.
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    targetAudioCoverBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(targetAudioCoverBitmap);
                    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
                    try (FileOutputStream out = new FileOutputStream(audioCoverFile)) {
                        targetAudioCoverBitmap.compress(Bitmap.CompressFormat.PNG,100,out);
                    }
                    chorusPlateAudioCoverPath = audioCoverFile.getAbsolutePath();
                } catch (Exception e) {

                } finally {
                    BitmapUtil.recycleBitmap(bitmap);
                    BitmapUtil.recycleBitmap(targetAudioCoverBitmap);

                }
            }
        }
        // Template, rank setup and the rank tip run last, after privacy, chorus and score state
        // are already in the model.
        initApplyTemplate();
        rankLocation();
        mView.notifyRankTip();
    }

    /**
     * Starts from the default region. When initRankStatus allows ranking, which requires privacy
     * 0, ranking is switched on unless the user has set it, and the default region code is stored.
     * It then calls setMoodRankRegion(2) and observes the region LiveData, tied to the activity's
     * lifecycle. The observer checks the privacy read at setup time, not the current privacy.
     */
    private void rankLocation() {
        resetRegion();
        if (initRankStatus()) {
            int rankType = mModel.provideMoodPrivacyType();
            if (rankType == 0) {
               if (!mModel.isUserSetRank()) {
                   mModel.changeRankStatus(true);
               }
                mModel.changeRankRegion(mRankRegion);
                FragmentActivity viewActivity = mView.onProvideViewInstance();
                // Without location permission the tip asks for it at once, and the observer below
                // repeats this whenever it fires without permission.
                if (!hasLocationPermission()) {
                    mView.onReceivedRankSelectStatus(viewActivity.getResources().getString(R.string.mood_publish_rank_without_location_permission),
                            mModel.isRank(), false);
                }
            }

            BaseUserConfig.ins().setMoodRankRegion(2);
            BaseUserConfig.ins().getMoodRankRegionLiveData().observe(mView.onProvideViewInstance(), moodRankRegionLocationEntity -> {
                if (rankType != 0) {
                    return;
                }
                final FragmentActivity viewActivity = mView.onProvideViewInstance();
                // Every delivery ends the locating indicator, whatever the result.
                mView.onReceivedRankLocationStatus(false);
                if (hasLocationPermission() && moodRankRegionLocationEntity != null) {
                    // Status 2 with region JSON that yields both a code and a localized name is
                    // the only success path; locationStatus becomes 2 in both of its branches.
                    if (moodRankRegionLocationEntity.getStatus() == 2) {
                        locationStatus = 2;
                        JSONObject regionJson = JsonUtils.getJSONObject(moodRankRegionLocationEntity.getRegion());
                        if (regionJson != null) {
                            MoodRankRegionEntity moodRankRegionEntity = new MoodRankRegionEntity(regionJson);
                            mRankRegion = moodRankRegionEntity.getCode();
                            mRankRegionName = LangManager.instance().findValidText("", moodRankRegionEntity.getRankName());
                            // Partial region data counts as failure: the region falls back to the
                            // default, the state becomes 3, and the failed tip shows the default
                            // name. Like the other failure branches, this passes true as the
                            // second argument of onReceivedHasLocationPermissionChanged.
                            if (TextUtils.isEmpty(mRankRegion) || TextUtils.isEmpty(mRankRegionName)) {
                                resetRegion();
                                locationStatus = 3;
                                mView.onReceivedRankSelectStatus(viewActivity.getResources().getString(R.string.mood_publish_rank_failed_tip, mRankRegionName),
                                        mModel.isRank(), false);
                                mView.onReceivedHasLocationPermissionChanged(true, true);
                            } else {
                                // The located code is stored in the model right away, so it is
                                // used even if the user never taps the rank row again.
                                mModel.changeRankRegion(mRankRegion);
                                mView.onReceivedRankSelectStatus(getRankTip(mRankRegionName),
                                        mModel.isRank(), false);
                                mView.onReceivedHasLocationPermissionChanged(true, false);
                            }
                        } else {
                            locationStatus = 3;
                            // With unparsable region JSON the failed tip uses whatever region name
                            // was last set.
                            mView.onReceivedRankSelectStatus(viewActivity.getResources().getString(R.string.mood_publish_rank_failed_tip, mRankRegionName), mModel.isRank(),  false);
                            mView.onReceivedHasLocationPermissionChanged(true, true);
                        }

                    } else if (moodRankRegionLocationEntity.getStatus() == 3){
                        // Status 3 adds a toast to the failed tip; any other status changes
                        // nothing but the locating indicator above.
                        locationStatus = 3;
                        mView.onReceivedToastNotify(R.string.mood_publish_location_failed);
                        mView.onReceivedRankSelectStatus(viewActivity.getResources().getString(R.string.mood_publish_rank_failed_tip, mRankRegionName),
                                mModel.isRank(),  false);
                        mView.onReceivedHasLocationPermissionChanged(true, true);
                    }
                } else {
                    // No permission or no entity: the tip asks for permission, and the first
                    // argument is true only when the current privacy is not 0.
                    mView.onReceivedRankSelectStatus(viewActivity.getResources().getString(R.string.mood_publish_rank_without_location_permission),
                            mModel.isRank(), false);
                    mView.onReceivedHasLocationPermissionChanged(mModel.provideMoodPrivacyType() != 0, false);
                }
            });
        }
    }

    private void resetRegion() {
        // Default region: the code "mars" with the localized default name. It is used before
        // locating, after permission is freshly granted, and when located data is incomplete.
        mRankRegionName = mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_rank_default_region_name);
        mRankRegion = "mars";
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // After the return from the settings page opened on denial, permission is checked once and
        // the flag is cleared; the first argument is true if permission is now granted or privacy
        // is not 0.
        if (initRankStatus() && hasFlag(FLAG_REQUEST_LOCATION_PERMISSION_PAGE)) {
            mView.onReceivedHasLocationPermissionChanged(hasLocationPermission() || mModel.provideMoodPrivacyType() != 0, false);
            removeFlag(FLAG_REQUEST_LOCATION_PERMISSION_PAGE);
        }
        // Every resume, including the first, sends an "enterReleasePage" event.
        branchEvent("enterReleasePage");
    }

    private boolean hasLocationPermission() {
        // The cast relies on the view instance being a FragmentActivity, which this presenter
        // assumes throughout.
        return PermissionsDispatcher.hasSelfLocationPermissions((FragmentActivity) mView.onProvideViewInstance());
    }

    /**
     * musicType is "video" with video materials and "audio" without. videoType comes from
     * scriptType: 4 is play, 5 and 6 are room, 0 is speak, 3 is cappella, and any other value is
     * select. mvType is "base" for songsMoodCharacter 1, and a chorus source feed id or a room
     * duet sets it to "normal"; for example scriptType 5 with roomTypeMoodIsDuet 1 gives room and
     * normal. The materials must not be null.
     */
    private void branchEvent(String event) {
        MoodMaterials materials = mModel.provideMoodMaterials();
        String musicType = "video";
        if (materials.videoMaterials != null) {
            musicType = "video";
        } else {
            musicType = "audio";
        }
        String videoType = "select";
        switch (materials.scriptType) {
            case 4:
                videoType = "play";
                break;
            case 5:
            case 6:
                videoType = "room";
                break;
            case 0:
                videoType = "speak";
                break;
            case 3:
                videoType = "cappella";
                break;
        }

        String mvType = "";
        if (materials.songsMoodCharacter != 0 && materials.songsMoodCharacter == 1) {
            mvType = "base";
        }

        if (materials.chorusMaterials != null && !TextUtils.isEmpty(materials.chorusMaterials.sourceFeedId)) {
            mvType = "normal";
        }
        if (videoType.equals("room") && materials.roomTypeMoodIsDuet == 1) {
            mvType = "normal";
        }
        // With no branch root id nothing is sent and branchRootId keeps its previous value, so the
        // upload task may receive null.
        String branch = materials.getBranchRootId();
        if (TextUtils.isEmpty(branch)) {
            return;
        }
        // Draft moods get "_1" appended, so root "abc" is sent and stored as "abc_1".
        if (hasFlag(FLAG_FROM_DRAFT)) {
            branch = branch + "_1";
        }
        branchRootId = branch;
        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branch, BaseUserConfig.ins().getUserId(),
                event, videoType, mvType, musicType);
    }

    @Override
    protected void onIViewDestroyed() {
        // Model callbacks stop first, then the pending upload starts, then the location listener
        // is detached.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        // The field is cleared before enqueueing, so a repeated destroy cannot enqueue the same
        // task twice.
        MoodUploadTask afterDestroyUploadTask = mAfterDestroyUploadTask;
        mAfterDestroyUploadTask = null;
        if (afterDestroyUploadTask != null) {
            afterDestroyUploadTask.enqueue();
        }
        // The listener field is nulled before unregistering, so a second call does nothing.
        LocationManager.ILocationManagerListener listener = mLocationManagerListener;
        mLocationManagerListener = null;
        if (listener != null) {
            LocationManager.ins().unregisterLocationManagerListener(listener);
        }
    }

    @Override
    void handleBackPressed() {
        // A back press logs "enterEditPage", stops any running generation and resets the model's
        // finish instructions before the page finishes.
        branchEditEvent();
        mModel.cancelDuringVideoGenerate();
        mModel.resetPageFinishInstructions();
        mView.onReceivedFinishInstructions();
    }

    /**
     * Uses the same derivation as branchEvent with the fixed event "enterEditPage", but it does
     * not update branchRootId.
     */
    private void branchEditEvent() {
        MoodMaterials materials = mModel.provideMoodMaterials();
        String musicType = "video";
        if (materials.videoMaterials != null) {
            musicType = "video";
        } else {
            musicType = "audio";
        }
        String videoType = "select";
        switch (materials.scriptType) {
            case 4:
                videoType = "play";
                break;
            case 5:
            case 6:
                videoType = "room";
                break;
            case 0:
                videoType = "speak";
                break;
            case 3:
                videoType = "cappella";
                break;
        }

        String mvType = "";
        if (materials.songsMoodCharacter != 0 && materials.songsMoodCharacter == 1) {
            mvType = "base";
        }

        if (materials.chorusMaterials != null && !TextUtils.isEmpty(materials.chorusMaterials.sourceFeedId)) {
            mvType = "normal";
        }

        if (videoType.equals("room") && materials.roomTypeMoodIsDuet == 1) {
            mvType = "normal";
        }
        String branch = materials.getBranchRootId();
        if (TextUtils.isEmpty(branch)) {
            return;
        }
        if (hasFlag(FLAG_FROM_DRAFT)) {
            branch = branch + "_1";
        }
        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branch, BaseUserConfig.ins().getUserId(),
                "enterEditPage", videoType, mvType, musicType);
    }

    @Override
    public void changePrivacyType() {
        // On a choice, the model and the label are updated, and chorus rules and template
        // eligibility are recomputed. Ranking follows: any non-zero privacy turns it off and lets
        // initRankStatus show the disabled tip, while privacy 0 restores the rank row if the other
        // rank conditions hold.
        mView.onReceivedShowMoodPublishDialogInstruction(mModel.provideMoodPrivacyType(),
                (int privacyType) -> {
                    mModel.changePrivacyType(privacyType);
                    mView.onReceivedPrivacyTypeChanged(MoodConfig.getPrivacyTypeTitle(privacyType));
                    updateChorusStatusByPrivacy();
                    isApplyTemplate(false);
                    if (privacyType != 0) {
                        mModel.changeRankStatus(false);
                        initRankStatus();
                    } else {
                        if (initRankStatus()) {
                            final Context context = mView.onProvideViewInstance();
                            // With permission and a region already received (state 2), the region
                            // is re-read from BaseUserConfig; missing or unparsable JSON keeps the
                            // current code and name.
                            if (hasLocationPermission()) {
                                if (locationStatus == 2) {
                                    JSONObject regionJson = JsonUtils.getJSONObject(BaseUserConfig.ins().getMoodRankRegion());
                                    if (regionJson != null) {
                                        MoodRankRegionEntity moodRankRegionEntity = new MoodRankRegionEntity(regionJson);
                                        mRankRegion = moodRankRegionEntity.getCode();
                                        mRankRegionName = LangManager.instance().findValidText("", moodRankRegionEntity.getRankName());
                                    }
                                }
                                mView.onReceivedRankSelectStatus(getRankTip(mRankRegionName),
                                        mModel.isRank(), false);
                                mView.onReceivedHasLocationPermissionChanged(true, false);
                            } else {
                                // Without permission the tip asks for it, and the permission state
                                // is reported as false.
                                mView.onReceivedRankSelectStatus(context.getResources().getString(R.string.mood_publish_rank_without_location_permission), mModel.isRank(), false);
                                mView.onReceivedHasLocationPermissionChanged(false, false);
                            }
                        }
                    }
                });
    }

    @Override
    public void publish() {
        // Before Android 10 (Q), saving to local storage needs the storage permission, so a dialog
        // gates publicNext and a denial leaves the page unchanged. On Q or later, or without local
        // saving, publishing continues directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mModel.provideSaveToLocal()) {
            mPermissionNoticeUtils.showDialogOfNew(mView.onProvideViewInstance(), PermissionsTypeV2.STORAGE_SAVE_VIDEO, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean granted, PermissionsTypeV2 type, long lastTime) {
                    if (granted) {
                        publicNext();
                    }
                }

                @Override
                public void onDismiss() {
                    
                }
            });
        } else {
            publicNext();
        }
    }

    /**
     * Starts video generation. While V2MoodUploadManger reports an upload, it refuses and clears
     * the running flag and the dialog. Otherwise it validates the description, stores its cleaned
     * text and topic ids, and creates an output file named by the current time in milliseconds. If
     * a job is already running, the new file waits in mWaitingFile; otherwise generation starts
     * now with 100 passed to the model.
     */
    public void publicNext() {
        if (V2MoodUploadManger.ins().isUpload()) {
            mView.onReceivedToastNotify(R.string.mood_uploading);
            removeFlag(FLAG_GENERATE_CORE_RUNNING);
            mView.onReceivedDismissMoodGenerateDialog();
        } else {
            String uploadDescription = mModel.provideDescription();
            if (FormatRulesUtils.checkMoodChar(uploadDescription)) {
                generateUploadDescriptionInfo();
                final File outputFile = mResourcesFileGenerator.generateMoodVideoOutputFile(Long.toString(System.currentTimeMillis()));
                // The captured file identifies the job on cancel. A running job is queued as
                // deprecated and cancelled in the model, so its later result is ignored. A waiting
                // job is just dropped. A non-cancel callback, or a file that is neither running
                // nor waiting, does nothing.
                mView.onReceivedShowMoodGenerateDialog(100, R.string.mood_publish_generating,
                        (boolean cancel) -> {
                            if (!cancel) {
                                return;
                            }
                            if (outputFile == mCoreRunningFile) {
                                mDeprecatedFiles.offer(outputFile);
                                mModel.cancelDuringVideoGenerate();
                            } else if (outputFile == mWaitingFile) {
                                removeFlag(FLAG_WAITING_GENERATE_VIDEO);
                                mWaitingFile = null;
                                mView.onReceivedDismissMoodGenerateDialog();
                            }
                        });
                // Only one generation runs at a time, and only one request is kept waiting, so a
                // newer request replaces an older waiting one.
                if (hasFlag(FLAG_GENERATE_CORE_RUNNING)) {
                    addFlag(FLAG_WAITING_GENERATE_VIDEO);
                    mWaitingFile = outputFile;
                } else {
                    // Upload analytics is logged only when generation starts here, not for a
                    // queued request.
                    MoodFacebookLogManager analysisManager = MoodFacebookLogManager.currentNullableInstance();
                    if (analysisManager != null) {
                        MoodMaterials moodMaterials = mModel.provideMoodMaterials();
                        if (moodMaterials != null) {
                            analysisManager.logFacebookEventUpload(mView.onProvideViewInstance(),
                                    moodMaterials.scriptType, moodMaterials.chorusMaterials != null, hasFlag(FLAG_FROM_DRAFT));
                        }
                    }
                    mModel.generateMoodVideo(mView.onProvideViewInstance(), mResourcesFileGenerator, 100, outputFile);
                }
            } else {
                // An invalid description stops publishing with a toast and creates no file.
                mView.onReceivedToastNotify(R.string.mood_publish_description_error);
            }
        }
    }

    private void generateUploadDescriptionInfo() {
        // The view returns [description, topic ids], and the array must have at least two
        // elements. A non-empty description is trimmed and passed through
        // FormatRulesUtils.replaceBr; null or empty is stored unchanged.
        String[] descriptionInfo = mView.provideUploadDescriptionInfo();
        String descriotion = descriptionInfo[0];
        if (!TextUtils.isEmpty(descriotion)) {
            descriotion = descriotion.trim();
            descriotion = FormatRulesUtils.replaceBr(descriotion);
        }
        mModel.changeUploadDescription(descriotion);
        mModel.changeUploadBeenTopicIDArray(descriptionInfo[1]);
    }

    @Override
    public void changeSaveToLocal() {
        // Toggle: the model is updated first, then the view gets the new value.
        boolean saveToLocal = !mModel.provideSaveToLocal();
        mModel.changeSaveToLocal(saveToLocal);
        mView.onReceivedSaveToLocalStatusChanged(saveToLocal);
    }

    /**
     * For a mood without chorus materials, decides whether chorus can be allowed, stores the
     * result and returns a reason string id, or 0. A draft whose version VersionUtils.isL_2_8_0
     * matches is never supported. For scriptType 2, character 1 is supported. Video blocks it, and
     * for audio the checks are an unusable accompaniment, then unsuitable lyrics, then privacy 2.
     * Other script types are unsupported, and null materials count as supported.
     */
    private int initChorusSupportStatus() {
        final MoodMaterials moodMaterials = mModel.provideMoodMaterials();
        final boolean bUserAllowChorus = mModel.provideIsUserSwitchAllowToChorusOn();
        boolean bAccompanySupportChorus = true;
        int nNotSupportTips = 0;
        if (moodMaterials != null) {
            if (!hasFlag(FLAG_FROM_DRAFT) || !Boolean.TRUE.equals(VersionUtils.isL_2_8_0(moodMaterials.getDraftVersionCode()))) {
                if (moodMaterials.scriptType == 2) {
                    if (moodMaterials.songsMoodCharacter == 1) {
                        //do nothing
                    } else if (moodMaterials.videoMaterials == null) {
                        if (isAccompanyNotSupportChorus(moodMaterials)) {
                            //伴奏不支持“和唱"
                            nNotSupportTips = R.string.mood_publish_accompany_not_allow_chorus;
                            bAccompanySupportChorus = false;
                        } else if (isAccompanyLyricNotSupportChorus(moodMaterials)) {
                            nNotSupportTips = R.string.mood_publish_public_accompany_lyric_at_least_1_row;
                            bAccompanySupportChorus = false;
                        } else if (mModel.provideMoodPrivacyType() == 2) {
                            nNotSupportTips = R.string.mood_publish_public_allow_chorus;
                            bAccompanySupportChorus = false;
                        }
                    } else {
                        //有video无法支持“和唱”
                        nNotSupportTips = R.string.mood_publish_not_allow_chorus;
                        bAccompanySupportChorus = false;
                    }
                } else {
                    bAccompanySupportChorus = false;
                    nNotSupportTips = R.string.mood_publish_not_allow_chorus;
                }
            } else {
                bAccompanySupportChorus = false;
                nNotSupportTips = R.string.mood_publish_accompany_not_allow_chorus;
            }
        }
        // When chorus is unsupported, the user switch is forced off as well; for example,
        // unsupported with the switch on stores false for both.
        mModel.changeIsAccompanySupportChorus(bAccompanySupportChorus);
        mModel.changeIsUserSwitchAllowToChorus(bAccompanySupportChorus && bUserAllowChorus);
        return nNotSupportTips;
    }

    /**
     * Same reasons as initChorusSupportStatus, but no state changes. The order is old-version
     * draft, then a script type other than 2, then video without character 1, then accompaniment,
     * lyrics and privacy 2. Null materials, or no matching reason, give 0.
     */
    private int getNonChorusTips() {
        final MoodMaterials moodMaterials = mModel.provideMoodMaterials();
        int nNotSupportTips = R.string.mood_publish_accompany_not_allow_chorus;
        if (moodMaterials != null) {
            if (hasFlag(FLAG_FROM_DRAFT) && Boolean.TRUE.equals(VersionUtils.isL_2_8_0(moodMaterials.getDraftVersionCode()))) {
                return nNotSupportTips;
            }

            if (moodMaterials.scriptType != 2) {
                return R.string.mood_publish_not_allow_chorus;
            }
            else if (moodMaterials.videoMaterials != null && moodMaterials.songsMoodCharacter != 1) {
                return R.string.mood_publish_not_allow_chorus;
            }
            else if (isAccompanyNotSupportChorus(moodMaterials)) {
                //伴奏不支持“和唱"
                return R.string.mood_publish_accompany_not_allow_chorus;
            } else if (isAccompanyLyricNotSupportChorus(moodMaterials)) {
                return R.string.mood_publish_public_accompany_lyric_at_least_1_row;
            }else if (mModel.provideMoodPrivacyType() == 2) {
                return R.string.mood_publish_public_allow_chorus;
            }
        }
        return 0;
    }

    private boolean isAccompanyLyricNotSupportChorus(@NonNull MoodMaterials materials) {
        // True when lyrics exist but cannot be used for chorus.
        return materials.hasAvailableLyric
                && !materials.isLyricAvailableForChorus;
    }

    private boolean isAccompanyNotSupportChorus(@NonNull MoodMaterials materials) {
        // True when there are no lyrics, no music, music id 0, or an imported accompaniment.
        // Short-circuit order keeps getMusic() from being dereferenced when it is null.
        return !materials.hasAvailableLyric//无歌词
                || materials.getMusic() == null
                || 0 == materials.getMusic().getId()
                || materials.getMusic().isImportAccompany;//外部导入的伴奏
    }

    private void initChorusInfo() {
        final MoodMaterials moodMaterials = mModel.provideMoodMaterials();
        MoodChorusMaterials chorusMaterials = moodMaterials.chorusMaterials;
        final Resources resources = mView.onProvideViewInstance().getResources();
        boolean bContainChorus = chorusMaterials != null;
        BaseUserEntity userEntity = chorusMaterials != null ? chorusMaterials.sourceUser : null;
        String nickName = userEntity != null ? userEntity.getNickname() : "";
        if (bContainChorus) {
            String text = resources.getString(R.string.mood_publish_at, nickName);
            String tips = resources.getString(R.string.mood_publish_receive_chorus_notify);
            boolean bAllow = mModel.provideIsUserSwitchAllowToChorusOn();
            mModel.changeIsAccompanySupportChorus(moodMaterials.videoMaterials == null);
            mView.onReceivedAddChorusSongsChorusProperties(text, tips, bAllow);
        } else if (moodMaterials != null) {//不包含“和唱”，判断是否可以“和唱”
            final int nSongsChorusTips = initChorusSupportStatus();
            if (moodMaterials.scriptType == 2) {
                if (moodMaterials.songsMoodCharacter == 1) {
                    //邀请静态mv好友一起“和唱”
                    final String title = resources.getString(R.string.mood_publish_invite_to_chorus);
                    final boolean allow = mModel.provideIsUserSwitchAllowToChorusOn();
                    String tips = null;
                    // For character 1, any privacy other than 0 shows the invite restriction tip
                    // and shows the switch off regardless of the stored value.
                    if (mModel.provideMoodPrivacyType() != 0) {
                        tips = resources.getString(R.string.mood_publish_public_privacy_can_invite_chorus);
                    }
                    mView.onReceivedStartChorusSongsChorusProperties(title, tips, mModel.provideMoodPrivacyType() != 0 ? false: allow);
                } else if (moodMaterials.videoMaterials != null) {
                    mView.onReceivedChorusPropertiesText(null, null);
                } else {
                    //允许和唱
                    final String title = resources.getString(R.string.mood_publish_allow_chorus);
                    final boolean bAllow = mModel.provideIsUserSwitchAllowToChorusOn();
                    String tips = null;
                    if (0 != nSongsChorusTips) {
                        tips = resources.getString(nSongsChorusTips);
                    }
                    mView.onReceivedSoloSongsChorusProperties(title, tips, bAllow);
                }
            } else {
                mView.onReceivedChorusPropertiesText(null, null);
            }
        } else {
            mView.onReceivedChorusPropertiesText(null, null);
        }
    }

    /**
     * Reapplies chorus rules after a privacy change. With chorus materials, privacy 1 or 2 forces
     * allow-chorus off. Without them, character 0 forces it off only under privacy 2 and refreshes
     * the reason tip. Character 1 under privacy other than 0 clears the invited friends and their
     * count and shows the restriction tip. Other character values change nothing.
     */
    private void updateChorusStatusByPrivacy() {
        MoodChorusMaterials chorusMaterials = mModel.provideMoodMaterials().chorusMaterials;
        boolean isChorusExist = chorusMaterials != null;
        if (isChorusExist) {
            if (mModel.provideMoodPrivacyType() == 2 || mModel.provideMoodPrivacyType() == 1) {
                mModel.changeIsUserSwitchAllowToChorus(false);
                mView.onReceivedAllowToChorusStatusChanged(false, true);
            }
        } else
        if (mModel.provideMoodMaterials().songsMoodCharacter == 0) {
            int tips = getNonChorusTips();
            if (mModel.provideMoodPrivacyType() == 2) {
                mModel.changeIsUserSwitchAllowToChorus(false);
                mView.onReceivedAllowToChorusStatusChanged(false, true);
            }
            mView.onReceivedChorusTips(tips == 0 ? null : mView.onProvideViewInstance().getResources().getString(tips));
        } else if (mModel.provideMoodMaterials().songsMoodCharacter == 1) {
            int tips = 0;
            if (mModel.provideMoodPrivacyType() == 0) {
                mView.onReceivedInviteChorusAlpha(false);
            } else {
                tips = R.string.mood_publish_public_privacy_can_invite_chorus;
                mView.onReceivedChorusPropertiesInviteFriendNum(0);
                mView.onReceivedInviteChorusAlpha(true);
                mModel.changeInvitedFriends(null);
            }
            mView.onReceivedChorusTips(tips == 0 ? null : mView.onProvideViewInstance().getResources().getString(tips));
        }
    }

    @Override
    public void changeAllowChorus() {
        // bAllow is the requested new value. With chorus materials, turning it on is refused under
        // privacy 2. Under privacy 1 it is allowed at once when the source user is the current
        // user, and otherwise the model's notify request decides. Turning it off, privacy 0 or any
        // other privacy falls through to a plain toggle.
        final MoodChorusMaterials chorusMaterials = mModel.provideMoodMaterials().chorusMaterials;
        final boolean bHasChorus = chorusMaterials != null;
        final BaseUserEntity userEntity = chorusMaterials != null ? chorusMaterials.sourceUser : null;
        final String chorusUserId = userEntity != null ? userEntity.getUserIdString() : "";
        final boolean bAllow = !mModel.provideIsUserSwitchAllowToChorusOn();
        if (bHasChorus) {
            if (bAllow) {
                int privacy = mModel.provideMoodPrivacyType();
                if (2 == privacy) {
                    mView.onReceivedToastNotify(R.string.mood_publish_public_notify);
                    mModel.changeIsUserSwitchAllowToChorus(false);
                    mView.onReceivedAllowToChorusStatusChanged(false, false);
                    return;
                } else if (1 == privacy) {
                    if (TextUtils.equals(chorusUserId, BaseUserConfig.ins().getUserId())) {
                        mModel.changeIsUserSwitchAllowToChorus(true);
                        mView.onReceivedAllowToChorusStatusChanged(true, true);
                        return;
                    } else {
                        mModel.changeAllowChorusNotify(mView.onProvideViewInstance(), chorusUserId, new MoodPublishContract.IModel.IChorusNotifyCallback() {
                            @Override
                            public void onChorusNotifyFail() {

                            }

                            @Override
                            public void onChorusNotifySuccess(int code) {
                                // Notify codes 3 and -1 allow chorus; any other code turns it off
                                // and shows the public-notify toast. A failure changes nothing, so
                                // the switch keeps its old state.
                                if (code == 3 ||
                                        code == -1) {
                                    mModel.changeIsUserSwitchAllowToChorus(true);
                                    mView.onReceivedAllowToChorusStatusChanged(true, true);
                                } else {
                                    mModel.changeIsUserSwitchAllowToChorus(false);
                                    mView.onReceivedAllowToChorusStatusChanged(false, false);
                                    mView.onReceivedToastNotify(R.string.mood_publish_public_notify);
                                }
                            }
                        });
                    }
                    // Returning here keeps the plain toggle below from overwriting the
                    // asynchronous result.
                    return;
                }
            }
            mModel.changeIsUserSwitchAllowToChorus(bAllow);
            mView.onReceivedAllowToChorusStatusChanged(bAllow, false);
        } else {
            // Without chorus materials, an unsupported accompaniment forces the switch off and
            // shows the reason. When supported, privacy 2 still forces it off and any other
            // privacy applies the toggle; the reason tip, possibly null, is refreshed in every
            // case.
            String text = null;
            boolean isAccompanySupportChorus = mModel.provideIsAccompanySupportChorus();
            if (!isAccompanySupportChorus) {
                mModel.changeIsUserSwitchAllowToChorus(false);
                mView.onReceivedAllowToChorusStatusChanged(false, false);
                int tips = getNonChorusTips();
                if (tips != 0) {
                    String accompanyTips = mView.onProvideViewInstance().getResources().getString(tips);
                    text =  accompanyTips;
                }
                mView.onReceivedChorusTips(text);
            } else {
                int tips = getNonChorusTips();
                String txt = null;
                if (tips != 0) {
                    txt = mView.onProvideViewInstance().getResources().getString(tips);
                }
                if (mModel.provideMoodPrivacyType() == 2) {
                    mModel.changeIsUserSwitchAllowToChorus(false);
                    mView.onReceivedAllowToChorusStatusChanged(false, false);
                } else {
                    mModel.changeIsUserSwitchAllowToChorus(bAllow);
                    mView.onReceivedAllowToChorusStatusChanged(bAllow, false);
                }
                text = txt;
                mView.onReceivedChorusTips(text);
            }
        }
    }

    @Override
    public void changeShowScore() {
        // Toggle: the model is updated first, then the view gets the new value.
        boolean bShowScore = !mModel.provideShowScore();
        mModel.changeShowScore(bShowScore);
        mView.onReceivedShowScoreStatusChanged(bShowScore);
    }

    @Override
    public void changeDescription(String description) {
        // Only a description change that the model reports as real marks the materials edited.
        if (mModel.changeDescription(description)) {
            markMaterialsEdited();
        }
    }

    /**
     * Listens for the whole page life. An update with a non-zero state is reported to the server
     * once, and again whenever isNeedStop() is true. A null update or state 0 clears the stored
     * rank region. hasUpload belongs to this listener instance.
     */
    private LocationManager.ILocationManagerListener mLocationManagerListener = new LocationManager.ILocationManagerListener() {
        boolean hasUpload = false;

        @Override
        public void onReceive(LocationDataInfo info) {
            if (info != null && info.getState() != 0) {
                if (!hasUpload || info.isNeedStop()) {
                    hasUpload = true;
                    new UserInformationData(mView.onProvideViewInstance()).asyncSilentReportLocation(info);
                }
                return;
            }
            BaseUserConfig.ins().setMoodRankRegion(false, "");
        }
    };

    @Override
    public void changeCover() {
        // Opens the cover chooser after two prompts, storage upload and then camera/album. When
        // both are granted, the chooser gets the video size, a source path, the current cover
        // source, the frame index and the sticker layer, and it answers through
        // mStartActivityLauncher. The cover type is 0 by default, 1 for scriptType 2 / character 1
        // with video, and 2 without video, which uses the chorus audio cover PNG.
        FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        FragmentActivity act = fragmentActivity;
        if (act.isFinishing() || act.isDestroyed()) {
            return;
        }
        if (mPermissionNoticeUtils != null) {
            mPermissionNoticeUtils.showDialogOfNew(act, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new
                    SimpleIonDialogClickListener() {
                        @Override
                        public void onPermissionResult(boolean granted, PermissionsTypeV2 type,
                                                       long time) {
                            if (granted) {
                                mPermissionNoticeUtils.showDialogOfNew(act, PermissionsTypeV2.CAMERA_CHAT_ALBUM, new SimpleIonDialogClickListener() {
                                    @Override
                                    public void onPermissionResult(boolean granted, PermissionsTypeV2 type, long time) {
                                        if (granted) {
                                            MoodMaterials moodMaterials = mModel.provideMoodMaterials();
                                            if (moodMaterials != null) {
                                                String coverPath = mModel.provideCoverSourcePath();
                                                int frameTime = mModel.provideCoverSourceVideoFrameIndex();
                                                int coverType = 0;
                                                if (moodMaterials.scriptType == 2 && moodMaterials.songsMoodCharacter == 1) {
                                                    coverType = moodMaterials.videoMaterials != null ?1 : 2;
                                                }
                                                String videoPath = coverType == 2? chorusPlateAudioCoverPath : moodMaterials.videoMaterials != null ? moodMaterials.videoMaterials.videoFilePath : "";
                                                MVChooseCoverActivity.startMVChooseCoverActivity(act, moodMaterials.videoWidth, moodMaterials.videoHeight,
                                                        videoPath, coverPath, frameTime, mModel.provideCoverStickerLayerPath(),
                                                        coverType, mStartActivityLauncher);
                                            }
                                        } else {
                                            // On denial with a time below PermissionNoticeUtils'
                                            // interval, a mood that did not come from the draft
                                            // box is saved as a draft in the background and
                                            // flagged as saved in-process.
                                            if (time < PermissionNoticeUtils.Companion.getPermissionIntervalTime() && !hasFlag(FLAG_FROM_DRAFT)) {
                                                addFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                                                saveDraft();
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (time < PermissionNoticeUtils.Companion.getPermissionIntervalTime() && !hasFlag
                                        (FLAG_FROM_DRAFT)) {
                                    addFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                                    saveDraft();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void openBeenTopicPage(String[] topicIds) {
        FragmentActivity act = mView.onProvideViewInstance();
        if (act != null && !act.isDestroyed() && !act.isFinishing()) {
            // The same topic id array goes under both "topic" and "topic_array"; the launcher
            // comes from onIViewStarted.
            Intent data = new Intent(act, BeenTopicListActivity.class);
            data.putExtra("topic", topicIds);
            data.putExtra("topic_array", topicIds);
            mStartBeenTopicActivityLauncher.launch(data);
        }
    }

    @Override
    public void calculateInputtedLength(int inputLength) {
        // The length is forwarded unchanged.
        mView.onInputtedDescriptionLengthChanged(inputLength);
    }

    @Override
    public void changeHQ() {
        boolean isHQ = mModel.provideHQ();
        mModel.changeHQ(!isHQ);
        mView.onReceivedHQChanged(!isHQ);
    }

    @Override
    public void checkBeen(String[] beenTopicIDs) {
        // The current region code is stored and "confirmRelease" logged before any check.
        mModel.changeRankRegion(mRankRegion);
        branchEvent("confirmRelease");
        // With topic ids, the model validates them under a loading indicator. Invalid ids show
        // their names as a toast and stop, an empty invalid list continues to publish, and a
        // failure only hides the loading. Without ids, publishing starts directly. A finishing or
        // destroyed activity ends the flow silently.
        if (beenTopicIDs != null && beenTopicIDs.length > 0) {
            FragmentActivity act = mView.onProvideViewInstance();
            if (act != null && !act.isDestroyed() && !act.isFinishing()) {
                mView.onReceivedDisplayLoadingInstructions();
                mModel.checkBeenTopic(act, beenTopicIDs, new MoodPublishContract.IModel.ICheckBeenCallback() {
                    @Override
                    public void onCheckBeenFail() {
                        mView.onReceivedDismissLoadingInstructions();
                    }

                    @Override
                    public void onCheckBeenSuccess(String[] invalidTopicIdArray) {
                        mView.onReceivedDismissLoadingInstructions();
                        if (invalidTopicIdArray != null && invalidTopicIdArray.length > 0) {
                            mView.onReceivedToastNotify(mView.provideBeenNameArray(invalidTopicIdArray));
                        } else {
                            publish();
                        }
                    }
                });
            }
        } else {
            publish();
        }
    }

    @Override
    public void clickToInviteFriend() {
        // Opens the batch invite screen with the current invitees; the result replaces the model's
        // list through the invite launcher.
        FragmentActivity act = mView.onProvideViewInstance();
        if (act != null && !act.isDestroyed() && !act.isFinishing()) {
            ShareBatchInviteActivity.open(act, mModel.provideInvitedFriends(), inviteFriendToChorusIntent);
        }
    }

    @Override
    public void requestLocationPermissions() {
        // Granted: the state goes to 1, the region resets, the view shows locating and a location
        // request starts. Denied: the resume re-check is armed, a draft may be saved under the
        // same rule as in changeCover, and the app's system settings page opens.
        mPermissionNoticeUtils.showDialogOfLogoLocation(mView.onProvideViewInstance(), PermissionsTypeV2.LOCATION_RANK_PUBLISH, new SimpleIonDialogClickListener() {
            @Override
            public void onPermissionResult(boolean granted, PermissionsTypeV2 type, long time) {
                if (granted) {
                    locationStatus = 1;
                    resetRegion();
                    mView.onReceivedRankLocationStatus(true);
                    mView.onReceivedRankSelectStatus(mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_rank_locate_tip, mRankRegionName),
                            mModel.isRank(), false);
                    mView.onReceivedHasLocationPermissionChanged(true, false);
                    LocationManager.ins().asyncRequest(mView.onProvideViewInstance());
                } else {
                    addFlag(FLAG_REQUEST_LOCATION_PERMISSION_PAGE);
                    if (time < PermissionNoticeUtils.Companion.getPermissionIntervalTime() && !hasFlag(FLAG_FROM_DRAFT)) {
                        addFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                        saveDraft();
                    }
                    CommonUtils.jumpAppDetailSettingIntent(mView.onProvideViewInstance());
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void showRankTipsDialog() {
        DialogHint.make(MoodPublishRankTipDialog.Companion.newInstance(mView.onProvideViewInstance())).show();
    }

    @Override
    public void onGuideSongSelectClick() {
        // Runs only when the base template condition holds. A checked template is unchecked and
        // its tip cleared. An unchecked one is requested from the server unless today's limit was
        // reached, in which case it is shown unchecked and unavailable. When the template cannot
        // be requested at all it is just unchecked. A request failure changes nothing.
        boolean ableToApplyTemplateBase = mModel.isAbleToApplyTemplateBase();
        if (ableToApplyTemplateBase) {
            boolean ableToRequest = mModel.isAbleToApplyTemplate();
            boolean isChecked = mModel.isApplyTemplate();
            boolean update = false;
            boolean clearTips = false;
            if (ableToRequest) {
                if (isChecked) {
                    mModel.changeIsApplyTemplate(false);
                    isChecked = false;
                    clearTips = true;
                    update = true;
                } else if (!mModel.provideIsApplyTemplateLimitToday()) {
                    mModel.requestApplyTemplate(mView.onProvideViewInstance(), new MoodPublishContract.IModel.RequestApplyTemplateListener() {
                        @Override
                        public void onRequestFail(int reason, String message) {
                        }

                        @Override
                        public void onRequestSuccess(boolean allow) {
                            mModel.changeIsApplyTemplate(allow);
                            // A refusal is recorded as today's limit, so later taps skip the
                            // request.
                            mModel.setIsApplyTemplateLimitToday(!allow);
                            mView.onReceivedGuideSongSelectStatus(allow, allow, true);
                            // Recomputes the conditions with tips shown; when the template was
                            // allowed, isApplyTemplate(true) can check it again.
                            isApplyTemplate(true);
                        }
                    });
                    return;
                } else {
                    mModel.changeIsApplyTemplate(false);
                    isChecked = false;
                    ableToRequest = false;
                    update = true;
                }
            } else {
                mModel.changeIsApplyTemplate(false);
                isChecked = false;
                update = true;
            }
            if (update) {
                mView.onReceivedGuideSongSelectStatus(ableToRequest, isChecked, true);
                if (clearTips) {
                    mView.onReceivedGuideSongTips(null, R.color.main_red);
                }
            }
        }
    }

    @Override
    public void onRankClick() {
        // The first manual toggle is recorded, and rankLocation only forces ranking on while it is
        // not recorded. The region code is stored together with the new state.
        if (initRankStatus()) {
            if (!mModel.isUserSetRank()) {
                mModel.changeUserSetRank(true);
            }
            Context context = mView.onProvideViewInstance();
            mModel.changeRankStatus(!mModel.isRank());
            mModel.changeRankRegion(mRankRegion);
            if (hasLocationPermission()) {
                mView.onReceivedRankSelectStatus(getRankTip(mRankRegionName),
                        mModel.isRank(), false);
            } else {
                mView.onReceivedRankSelectStatus(context.getResources().getString(R.string.mood_publish_rank_without_location_permission),
                        mModel.isRank(), false);
                mView.onReceivedHasLocationPermissionChanged(false, false);
            }
        }
    }

    /**
     * Returns whether ranking is possible and otherwise shows why, with the row disabled by the
     * third argument true. The checks run in order: songsMoodCharacter 1, then a duration below
     * the rank configuration (30000 passed), then non-zero privacy. Callers use it as a guard and
     * rely on its view updates for the disabled case.
     */
    private boolean initRankStatus() {
        final MoodMaterials moodMaterials = mModel.provideMoodMaterials();
        if (moodMaterials.songsMoodCharacter == 1) {
            mView.onReceivedRankSelectStatus(mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_rank_cannot_chorus_tip),
                    false, true);
            mView.onReceivedHasLocationPermissionChanged(true, false);
            return false;
        }
        if (moodMaterials.hasDurationLessRankConfigure(30000)) {
            mView.onReceivedRankSelectStatus(mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_rank_duration_less_tip),
                    false, true);
            mView.onReceivedHasLocationPermissionChanged(true, false);
            return false;
        }
        int currentPrivate = mModel.provideMoodPrivacyType();
        if (currentPrivate != 0) {
            mView.onReceivedRankSelectStatus(mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_public_rank_tip),
                    false, true);
            mView.onReceivedHasLocationPermissionChanged(true, false);
            return false;
        }
        return true;
    }

    /**
     * The locating text is used while the state is 1; otherwise one of four tips is chosen by
     * chorus source feed and video, each formatted with the region name.
     */
    private String getRankTip(String rankName) {
        if (locationStatus == 1) {
            return mView.onProvideViewInstance().getString(R.string.mood_publish_rank_locate_tip, rankName);
        }
        final MoodMaterials moodMaterials = mModel.provideMoodMaterials();
        if (moodMaterials.chorusMaterials != null && !TextUtils.isEmpty(moodMaterials.chorusMaterials.sourceFeedId)) {
            if (moodMaterials.videoMaterials != null) {
                return mView.onProvideViewInstance().getString(R.string.mood_rank_tip_chorus_mv, rankName);
            } else {
                return mView.onProvideViewInstance().getString(R.string.mood_rank_tip_chorus, rankName);
            }
        } else {
            if (moodMaterials.videoMaterials != null) {
                return mView.onProvideViewInstance().getString(R.string.mood_rank_tip_mv, rankName);
            } else {
                return mView.onProvideViewInstance().getString(R.string.mood_rank_tip_other, rankName);
            }
        }
    }

    @Override
    protected void onIViewStarted() {
        // Launchers are registered before super. The permission helper and the invite launcher are
        // created only once, while the topic launcher is registered again on each start.
        registerForActivityResult();
        initActivityLauncher();
        initBeenTopicLauncher();
        super.onIViewStarted();
    }

    @Override
    public void onGenerateMoodStarted(File outputFile) {
        // Marks the job as running and, if it is the queued one, clears the queue; the dialog then
        // shows its close button.
        addFlag(FLAG_GENERATE_CORE_RUNNING);
        mCoreRunningFile = outputFile;
        if (outputFile == mWaitingFile) {
            removeFlag(FLAG_WAITING_GENERATE_VIDEO);
            mWaitingFile = null;
        }
        mView.onReceivedShowMoodGenerateDialogCloseButtonInstructions();
    }

    @Override
    public void onGenerateMoodFailed(int resultCode, File outputFile) {
        // The running state is cleared. A file the user cancelled is removed from the deprecated
        // queue, with null entries pruned on the way, and a waiting request then starts. Otherwise
        // the dialog closes and a failure toast appears.
        removeFlag(FLAG_GENERATE_CORE_RUNNING);
        mCoreRunningFile = null;

        boolean deprecated = false;
        for (Iterator<File> iterator = mDeprecatedFiles.iterator(); iterator.hasNext(); ) {
            File file = iterator.next();
            if (file == null) {
                iterator.remove();
                continue;
            }
            if (outputFile == file) {
                iterator.remove();
                deprecated = true;
                break;
            }
        }
        if (!deprecated) {
            mView.onReceivedDismissMoodGenerateDialog();
            mView.onReceivedToastNotify(R.string.mood_publish_generate_failed);
        } else {
            if (hasFlag(FLAG_WAITING_GENERATE_VIDEO) && mWaitingFile != null) {
                mModel.generateMoodVideo(mView.onProvideViewInstance(), mResourcesFileGenerator, 100, mWaitingFile);
            }
        }
    }

    @Override
    public void onGenerateMoodSucceed(MoodMaterials moodMaterials, File outputFile, File audioFile, File previewFile, File coverFile) {
        // Deprecated results are handled as in onGenerateMoodFailed. A live result is first saved
        // as a draft. The upload task then uses the saved draft materials if saving succeeded, or
        // the original materials otherwise, and the page finishes with result 2 and "mood_publish"
        // set to 1.
        branchEvent("makeVideoComplete");
        removeFlag(FLAG_GENERATE_CORE_RUNNING);
        mCoreRunningFile = null;

        boolean deprecated = false;
        for (Iterator<File> iterator = mDeprecatedFiles.iterator(); iterator.hasNext(); ) {
            File file = iterator.next();
            if (file == null) {
                iterator.remove();
                continue;
            }
            if (outputFile == file) {
                iterator.remove();
                deprecated = true;
                break;
            }
        }
        if (!deprecated) {
            new MoodSaveDraftTask(mResourcesFileGenerator, BaseUserConfig.ins().getUserIdInt(), moodMaterials).enqueue((resultCode, savingDraftMaterials) -> {
                if (resultCode == MoodSaveDraftTask.RESULT_CODE_SUCCEED) {
                    // A behaviour record is saved only after a successful draft save.
                    BehaviorManager.ins().saveMoodRecord(false);
                }
                MoodUploadTask uploadTask = new MoodUploadTask(BaseUserConfig.ins().getUserIdInt(),
                        resultCode == MoodSaveDraftTask.RESULT_CODE_SUCCEED ? savingDraftMaterials : moodMaterials,
                        MoodConfig.generateMoodVideoEndingTitle(mView.onProvideViewInstance().getResources(), moodMaterials),
                        outputFile, audioFile, previewFile, coverFile, mModel.provideInvitedFriends(), branchRootId);
                // Stored rather than enqueued; onIViewDestroyed enqueues it.
                mAfterDestroyUploadTask = uploadTask;
                removeFlag(FLAG_GENERATE_CORE_RUNNING);
                Bundle extrasBundle =  new Bundle();
                extrasBundle.putInt("mood_publish", 1);
                // "beatId" is added for a non-draft scriptType 2 audio mood with a positive music
                // id, or for an audio mood with a positive script id, chorus materials and music,
                // in both cases only when the accompaniment info asks for a toast.
                if ((!hasFlag(FLAG_FROM_DRAFT) && moodMaterials.scriptType == 2 &&
                        moodMaterials.videoMaterials == null && moodMaterials.getMusic() != null &&
                        moodMaterials.getMusic().getId() > 0) ||
                        (moodMaterials.scriptId > 0 && moodMaterials.chorusMaterials != null && moodMaterials.getMusic() != null &&
                                moodMaterials.videoMaterials == null)) {
                    int musicId = moodMaterials.getMusic().getId();
                    AccompanyInfo accompanyInfo = RecordController.getInstance().getBeatInfo(musicId, true);
                    if (accompanyInfo != null && accompanyInfo.isShowToast()) {
                        extrasBundle.putInt("beatId", musicId);
                    }
                }
                mView.onReceivedFinishInstructions(2, new Intent().putExtras(extrasBundle));
            });

        } else {
            if (hasFlag(FLAG_WAITING_GENERATE_VIDEO) && mWaitingFile != null) {
                mModel.generateMoodVideo(mView.onProvideViewInstance(), mResourcesFileGenerator, 100, mWaitingFile);
            }
        }
    }

    @Override
    public void onGenerateMoodCanceled(File outputFile) {
        // Only the dialog closes; the flags and mCoreRunningFile are left unchanged here.
        mView.onReceivedDismissMoodGenerateDialog();
    }

    @Override
    public void onGenerateMoodProgressUpdate(int progress) {
        mView.onReceivedMoodGenerateDialogProgressUpdate(progress);
    }

    private void addFlag(int flag) {
        // Bit helpers; from mFlags 0, addFlag(FLAG_FROM_DRAFT) gives 16, hasFlag returns true, and
        // removeFlag returns it to 0.
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    private boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    private void markMaterialsEdited() {
        // A draft mood sets "publish_page_edit_materials" in the result once. Otherwise, after an
        // in-process draft save, "publish_by_in_process_save_draft" is set on every call.
        if (hasFlag(FLAG_FROM_DRAFT) && !hasFlag(FLAG_MARKED_MATERIALS_EDITED)) {
            Intent intent = new Intent();
            intent.putExtra("publish_page_edit_materials", 1);
            mView.onReceivedConfigureResultInstructions(1, intent);
            addFlag(FLAG_MARKED_MATERIALS_EDITED);
        } else if (hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT)) {
            Intent intent = new Intent();
            intent.putExtra("publish_by_in_process_save_draft", true);
            mView.onReceivedConfigureResultInstructions(1, intent);
        }
    }

    private void initActivityLauncher() {
        if (mStartActivityLauncher == null) {
            // Registered once. On RESULT_OK with data, the file under "data" and the frame under
            // "mood_cover_position" (-1 if absent) are processed, unless the file is missing or is
            // already the stored cover source.
            FragmentActivity act = mView.onProvideViewInstance() != null ? (FragmentActivity) mView.onProvideViewInstance() : null;
            if (act != null) {
                mStartActivityLauncher = act.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() == null)
                            return;
                        String coverSourcePath = result.getData().getStringExtra("data");
                        int videoFrameTime = result.getData().getIntExtra("mood_cover_position", -1);
                        MoodMaterials moodMaterials = mModel.provideMoodMaterials();
                        if (moodMaterials != null && !TextUtils.isEmpty(coverSourcePath)) {
                            final File coverSourceFile = new File(coverSourcePath);
                            if (coverSourceFile.exists()) {
                                final File srcCoverFile = mResourcesFileGenerator.generateMoodCoverResourceSourceFile();
                                final File destCoverFile = mResourcesFileGenerator.generateMoodCoverResourceFile();
                                if (!TextUtils.equals(coverSourceFile.getAbsolutePath(), srcCoverFile.getAbsolutePath())) {
                                    mView.onReceivedDisplayLoadingInstructions();
                                    // In the background the chosen file is copied to the cover
                                    // source path and the final cover PNG is rendered. A
                                    // scriptType 2 / character 1 mood composites the cover mask
                                    // over a bundled chorus background with nickname, title and
                                    // style; other moods use the normal generator. Any exception
                                    // leaves loaded false.
                                    new Task(-1, (task, resultCode, args) -> {
                                        boolean loaded = false;
                                        try {
                                            SDCardUtils.copyFile(coverSourceFile, srcCoverFile);
                                            boolean isChorus = moodMaterials.scriptType == 2 && moodMaterials.songsMoodCharacter == 1;
                                            if (isChorus) {//和唱
                                                Bitmap bgBitmap = BitmapFactory.decodeResource(mView.onProvideViewInstance().getResources(), R.drawable.library_chorus_empty);
                                                MoodCoverGenerator maskGenerator = new MoodCoverGenerator();
                                                Bitmap coverBitmap = maskGenerator.generateNormalMoodCoverMask(moodMaterials, videoFrameTime, srcCoverFile, null);
                                                Bitmap bitmap = ImageSynthesisUtil.compositeBitmap(mView.onProvideViewInstance(), moodMaterials.videoWidth, moodMaterials.videoHeight,
                                                        moodMaterials.getCoverNickname(), moodMaterials.getCoverTitle(), moodMaterials.getCoverStyleId(), coverBitmap, bgBitmap);
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    try (FileOutputStream out = new FileOutputStream(destCoverFile)) {
                                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                                    }
                                                    bitmap.recycle();
                                                }
                                            } else {
                                                MoodCoverGenerator coverGenerator = new MoodCoverGenerator();
                                                Bitmap cover = coverGenerator.generateNormalMoodCover(mView.onProvideViewInstance(), moodMaterials, videoFrameTime, srcCoverFile, null);
                                                if (cover != null && !cover.isRecycled()) {
                                                    try (FileOutputStream out = new FileOutputStream(destCoverFile)) {
                                                        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
                                                    }
                                                    cover.recycle();
                                                }
                                            }
                                            loaded = true;
                                        } catch (Exception e) {

                                        }
                                        // For moods with video the chooser's file is deleted after
                                        // copying, whether or not rendering worked.
                                        if (moodMaterials.videoMaterials != null) {
                                            coverSourceFile.delete();
                                        }
                                        final boolean loadSucceed = loaded;
                                        // On the UI thread the loading indicator is hidden, and
                                        // only on success does the model get the new cover, source
                                        // and frame, with the page marked edited.
                                        new Task(-1, (carryChangeCoverPathTask, resultCode1, args1) -> {
                                            mView.onReceivedDismissLoadingInstructions();
                                            if (loadSucceed) {
                                                markMaterialsEdited();
                                                String loadCoverPath = destCoverFile.getAbsolutePath();
                                                String moodCoverSourcePath = srcCoverFile.getAbsolutePath();
                                                mModel.changeCoverPath(loadCoverPath, moodCoverSourcePath, videoFrameTime);
                                                mView.onReceivedMoodCoverPath(loadCoverPath);
                                            }
                                        }).postToUI();
                                    }).postToBackground();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void registerForActivityResult() {
        if (mPermissionNoticeUtils == null) {
            // Permission results are sent to EventProxy under the helper's hashCode; the lambda
            // reads the field when the result arrives, and by then it has been assigned below.
            ActivityResultLauncher<String[]> mLauncher =
                    ((FragmentActivity)mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
                        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(),isGranted);
                    });
            mPermissionNoticeUtils = new PermissionNoticeUtils(mLauncher);
        }
        if (inviteFriendToChorusIntent == null) {
            inviteFriendToChorusIntent =
                    ((FragmentActivity)mView.onProvideViewInstance()).registerForActivityResult(inviteFriendToChorusContract, result -> {
                        if (result != null) {
                            mModel.changeInvitedFriends(result);
                            mView.onReceivedChorusPropertiesInviteFriendNum(result.size());
                        }
                    });
        }
    }

    private void initBeenTopicLauncher() {
        FragmentActivity act = mView.onProvideViewInstance();
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            return;
        }
        // The Intent is passed through, and on RESULT_OK the Parcelable under "topic" is returned,
        // or null otherwise; the view receives the result even when it is null.
        mStartBeenTopicActivityLauncher = act.registerForActivityResult(new ActivityResultContract<Intent, MoodHomeTopicsListEntity>() {
            @Override
            public Intent createIntent(@NonNull Context context, Intent intent) {
                return intent;
            }

            @Override
            public MoodHomeTopicsListEntity parseResult(int resultCode, @Nullable Intent intent) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    if (intent.hasExtra("topic")) {
                        return intent.getParcelableExtra("topic");
                    }
                }
                return null;
            }
        }, result -> {
            mView.onReceivedTopicEntity(result);
        });
    }

    private void saveDraft() {
        MoodMaterials materials = mModel.provideMoodMaterials();
        // The page result is marked first, then the draft is saved on a background task. The
        // timestamp is recorded as an in-process save only when saving succeeded, the mood is not
        // from the draft box and the in-process flag is set.
        markMaterialsEdited();
        if (materials != null) {
            new Task(1, new ITaskHandler() {
                @Override
                public void handler(Task carrier, int cmd, Object[] args) {
                    if (new MoodSaveDraftTask(mResourcesFileGenerator, BaseUserConfig.ins().getUserIdInt(), materials).execute() ==
                            MoodSaveDraftTask.RESULT_CODE_SUCCEED && !hasFlag(FLAG_FROM_DRAFT) && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT)) {
                        //草稿箱保存
                        HelperUtils.getHelperInstance().setSaveDraftByInProcess(materials.getDraftTimestamp());
                    }
                }
            }).postToBackground();
        }
    }

    private boolean isSingSolo(MoodMaterials moodMaterials) {
        // scriptType 2, no chorus materials and songsMoodCharacter 0.
        return moodMaterials != null
                && moodMaterials.scriptType == 2
                && moodMaterials.chorusMaterials == null
                && moodMaterials.songsMoodCharacter == 0;
    }

    private void initApplyTemplate() {
        MoodMaterials moodMaterials = mModel.provideMoodMaterials();
        if (isSingSolo(moodMaterials)) {
            // A solo song is eligible only with an official accompaniment and the normal sing
            // mode; getMusic() is dereferenced here. Any other mood has the template turned off
            // and the row hidden.
            boolean isAbleToApply = AccompanyConfig.isOfficeAccompany(moodMaterials.getMusic().getId()) && moodMaterials.chorusMaterials == null &&
                    TextUtils.equals(moodMaterials.singMode, RoomConfig.SingModeEnum.NORMAL.value);
            mModel.initApplyTemplate(isAbleToApply);
            mView.onReceivedGuideSongVisible(isAbleToApply);
            isApplyTemplate(false);
        } else {
            mModel.changeIsApplyTemplate(false);
            mView.onReceivedGuideSongVisible(false);
        }
    }

    private void isApplyTemplate(boolean showTips) {
        MoodMaterials moodMaterials = mModel.provideMoodMaterials();
        // Current conditions: privacy 0, tone id 1, pitch 0, voice volume above 0, and a duration
        // within 5000 ms of the accompaniment end. For example, duration 182000 with an end of
        // 185000 differs by 3000 and passes, while 179000 fails.
        boolean isAllowPublish = mModel.provideMoodPrivacyType() == 0;
        boolean isAllowPublic = false;
        //基础设置满足的情况下
        if (moodMaterials != null) {
            boolean isAllowSingMode =  moodMaterials.getToneId() == 1;
            boolean isSingFromNormal = moodMaterials.pitch == 0;
            boolean isSingAll = Math.abs(moodMaterials.getDuration() - moodMaterials.accompanyEndTimeMillis) <= 5000;
            boolean isSingSound = moodMaterials.getVoiceVolume()> 0;
            if (isAllowPublish && isAllowSingMode && isSingFromNormal && isSingAll && isSingSound) {
                isAllowPublic = true; // 满足基本条件
            }
        }
        mModel.changeIsAbleToApplyTemplate(isAllowPublic);
        // The view receives the checked state as it was before the adjustment below.
        mView.onReceivedAbleToApplyTemplateChanger(mModel.isApplyTemplate());

        boolean ableToApplyTemplateBase = mModel.isAbleToApplyTemplateBase();
        boolean isApplyTemplateLimitToday = mModel.provideIsApplyTemplateLimitToday();

        // The template is checked only when tips are requested and today's limit is not reached,
        // and it is unchecked whenever the base or current conditions fail.
        if ( ableToApplyTemplateBase && isAllowPublic) {
            if (showTips && !isApplyTemplateLimitToday) {
                mModel.changeIsApplyTemplate(true);
            }
        } else {
            mModel.changeIsApplyTemplate(false);
        }
        // With the base condition met, the view shows the limit or the available tip when showTips
        // is set, a cleared tip otherwise, and a no-condition tip when the current conditions
        // fail; with the base condition unmet it shows nothing.
        if (ableToApplyTemplateBase) {
            mView.onReceivedGuideSongSelectStatus(isAllowPublic, mModel.isApplyTemplate(), false);
            if (isAllowPublic) {
                if (showTips) {
                    if (isApplyTemplateLimitToday) {
                        mView.onReceivedGuideSongTips(mView.onProvideViewInstance().getString(R.string.mood_publish_allow_guide_song_limit),
                   R.color.yc_70b);
                    } else{
                        mView.onReceivedGuideSongTips(mView.onProvideViewInstance().getString(R.string.mood_publish_allow_guide_song_tip),
                R.color.main_red);
                    }
                } else {
                    mView.onReceivedGuideSongTips(null,
                           R.color.main_red);
                }
            } else  {
                mView.onReceivedGuideSongTips(mView.onProvideViewInstance().getString(R.string.mood_publish_allow_guide_song_no_condition),
                        R.color.yc_70b);
            }
        }

    }
}
