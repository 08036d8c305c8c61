/*
 * Presenter for the publish screen of an instrument-accompanied mood recording. It takes the
 * recorded materials from a static handoff, binds itself to the model and pushes each piece of
 * state to the view: privacy, save-to-local, cover, description or topic, rank eligibility,
 * located rank region and guide-song template. Publishing turns a description check into a video
 * generation. The bit flags in mFlags let only one generation run at a time, with at most one
 * request waiting behind it. After a successful generation a draft is saved and an upload task is
 * built, and that task is enqueued only when the presenter is destroyed.
 */
package com.pelnoren.chunk.controller.activity.mood.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.accompanied.tool.MusicInstrumentAccompaniedSaveDraftTask;
import com.pelnoren.chunk.controller.activity.mood.accompanied.tool.MusicInstrumentAccompaniedUploadTask;
import com.pelnoren.chunk.controller.activity.mood.publish.topic.BeenTopicListActivity;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodSaveDraftTask;
import com.pelnoren.chunk.controller.dialog.mood.MoodPublishRankTipDialog;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * 演奏版表态发布页面
 */
public class MusicInstrumentAccompaniedPublishPresenter extends MusicInstrumentAccompaniedPublishContract.IPresenter implements MusicInstrumentAccompaniedPublishContract.IModel.Binder {
    /**
     * Returned by mModel.bind(this) in onIViewCreated and released in onIViewDestroyed.
     */
    private Subscription mSubscription;
    /**
     * Each FLAG_ constant is a distinct single bit, so any mix of them can live in mFlags at once.
     * This one is set in onGenerateMoodStarted and cleared when generation succeeds or fails, or
     * when a publish finds an upload already in progress.
     */
    private final int FLAG_GENERATE_CORE_RUNNING = 0x0000_0004;
    /**
     * Set when publish is called while a generation is running; mWaitingFile then holds the file
     * to generate next.
     */
    private final int FLAG_WAITING_GENERATE_VIDEO = 0x0000_0008;
    private final int FLAG_FROM_DRAFT = 0x0000_0010;//草稿编辑
    private final int FLAG_MARKED_MATERIALS_EDITED = 0x0000_0020;//标记素材已编辑
    private final int FLAG_REQUEST_LOCATION_PERMISSION_PAGE = 0x0000_0040;//进入地理位置授权页
    private final int FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT = 0x0000_0080;//存储授权存草稿提示
    /**
     * Bit set of the FLAG_ constants above, changed only through addFlag, removeFlag and hasFlag.
     */
    private int mFlags;
    /**
     * Output file of the generation now running, compared by reference with files from callbacks
     * and the cancel dialog.
     */
    private File mCoreRunningFile;
    /**
     * The single output file queued behind the running generation; a newer publish overwrites it.
     */
    private File mWaitingFile;
    /**
     * Written by branchEvent with the possible draft suffix and handed to the upload task, so it
     * stays null if no event was ever reported.
     */
    private String branchRootId;

    /**
     * Created on the first onIViewStarted, so requestLocationPermissions does nothing before then.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils = null;
    /**
     * Rank region code pushed to the model by rankLocation, checkBeen and onRankClick; resetRegion
     * sets it back to the default.
     */
    private String mRankRegion;
    private String mRankRegionName;

    /**
     * Values used here: 1 after permission is granted and locating has begun, 2 when a region was
     * resolved (also the starting value), 3 when locating or parsing failed.
     */
    private int locationStatus = 2;

    /**
     * Marks the page as a draft edit when the extra equals 1, logs the publish event and stores
     * the handed-over materials in the model. It finishes the view when the intent or the
     * materials are missing.
     */
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean habitant, Bundle saved) {
        boolean dispatchLegality;
        dispatchLegality = true;
        // Default activity result is code 1 with no data; markMaterialsEdited later replaces it
        // with an intent carrying the edited-materials extra.
        mView.onReceivedConfigureResultInstructions(1, null);
        if (intent != null) {
            // The draft flag must be set before the log call below, because that call passes
            // hasFlag(FLAG_FROM_DRAFT).
            if (intent.getIntExtra("mood_from_draft", 0) == 1) {
                //草稿
                addFlag(FLAG_FROM_DRAFT);
            }
            MusicInstrumentAccompaniedMaterials musicInstrumentAccompaniedMaterials = MusicInstrumentAccompaniedMaterials.provideActivityDataTransmit();
            if (musicInstrumentAccompaniedMaterials != null) {
                MoodFacebookLogManager moodFacebookLogManager = MoodFacebookLogManager.currentNullableInstance();
                if (moodFacebookLogManager != null) {
                    moodFacebookLogManager.logFacebookEventPublish(mView.onProvideViewInstance(), 4, false, hasFlag(FLAG_FROM_DRAFT));
                }
                // Every later provideMoodMaterials call reads these materials, so the rest of the
                // presenter depends on this step.
                mModel.saveMoodMaterials(musicInstrumentAccompaniedMaterials);
            } else {
                dispatchLegality = false;
            }
        } else {
            dispatchLegality = false;
        }
        if (!dispatchLegality) {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onIViewStarted() {
        // Both launchers are registered before super.onIViewStarted so that registration happens
        // before the activity reaches STARTED, each only on the first start.
        if (mPermissionNoticeUtils == null) registerForActivityResult();
        if (mStartBeenTopicActivityLauncher == null) initBeenTopicLauncher();
        super.onIViewStarted();
    }

    private void registerForActivityResult() {
        // The permission result is posted through EventProxy under the hash code of
        // mPermissionNoticeUtils. The lambda reads that field when the result arrives, after the
        // next line has assigned it.
        ActivityResultLauncher<String[]> mActivityResultLauncher = ((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result));
        mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);
    }

    /**
     * Runs after the model holds the materials, so every provide call here reads the received
     * data. A source topic, when present, takes the place of the plain description.
     */
    @Override
    protected void onIViewCreated() {
        mSubscription = mModel.bind(this);
        mView.onReceivedPrivacyTypeChanged(MoodConfig.getPrivacyTypeTitle(mModel.provideMoodPrivacyType()));
        mView.onReceivedSaveToLocalStatusChanged(mModel.provideSaveToLocal());
        mView.onReceivedMoodCoverPath(mModel.provideCoverPath());
        LocationManager.ins().registerLocationManagerListener(mLocationManagerListener);
        MoodSameTopicEntity sourceBeanInfo = mModel.provideSourceBeanInfo();
        if (sourceBeanInfo != null)
            mView.onReceivedTopicEntity(sourceBeanInfo);
        else
            mView.onReceivedDescriptionChanged(mModel.provideDescription());
        // Template state comes before rank state. The view's guide-song status therefore reflects
        // the current privacy type before rank tips are shown.
        initApplyTemplate();
        rankLocation();
        mView.notifyRankTip();
    }

    /**
     * Fallback used whenever no valid located region is known: the default name from resources and
     * the code "mars".
     */
    private void resetRegion() {
        mRankRegionName = mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_rank_default_region_name);
        mRankRegion = "mars";
    }

    /**
     * Starts from the default region. When initRankStatus allows ranking, it restores the draft's
     * rank toggle for public moods and observes the stored rank region to update tips as locating
     * results come in.
     */
    private void rankLocation() {
        resetRegion();
        if (initRankStatus()) {
            int privacyType = mModel.provideMoodPrivacyType();
            // Privacy type 0 is the public case; initRankStatus treats every other value as not
            // rankable.
            if (privacyType == 0) {
                mModel.changeRankStatus(mModel.isDraftRank());
                mModel.changeRankRegion(mRankRegion);
                FragmentActivity activity = mView.onProvideViewInstance();
                if (!(hasLocationPermission())) {
                    mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_publish_rank_without_location_permission), mModel.isRank(), false);
                }
            }
            BaseUserConfig.ins().setMoodRankRegion(2);
            // privacyType is captured once at registration, so the early return below keeps using
            // the privacy in force when the page was created, even after changePrivacyType. The
            // observer is bound to the activity's lifecycle.
            BaseUserConfig.ins().getMoodRankRegionLiveData().observe(mView.onProvideViewInstance(), regionAndStatus -> {
                if (privacyType != 0) {
                    return;
                }
                FragmentActivity activity = mView.onProvideViewInstance();
                mView.onReceivedRankLocationStatus(false);
                if (hasLocationPermission() && regionAndStatus != null) {
                    // Status 2 carries a region JSON string: its code and localized name replace
                    // the defaults, and only a fully resolved pair is written to the model.
                    if (regionAndStatus.getStatus() == 2) {
                        locationStatus = 2;
                        JSONObject jsonObject = JsonUtils.getJSONObject(regionAndStatus.getRegion());
                        if (jsonObject != null) {
                            MoodRankRegionEntity regionEntity = new MoodRankRegionEntity(jsonObject);
                            mRankRegion = regionEntity.getCode();
                            mRankRegionName = LangManager.instance().findValidText("", regionEntity.getRankName());
                            if (!TextUtils.isEmpty(mRankRegion) && !TextUtils.isEmpty(mRankRegionName)) {
                                //获取到有效位置
                                if (locationStatus == 1) {
                                    mView.onReceivedRankSelectStatus(activity.getString(R.string.mood_publish_rank_locate_tip, mRankRegionName), mModel.isRank(), false);
                                } else {
                                    // The region reaches the model only here on this path, once
                                    // both code and name are non-empty.
                                    mModel.changeRankRegion(mRankRegion);
                                    mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_rank_tip_instrument, mRankRegionName), mModel.isRank(), false);
                                }
                                mView.onReceivedHasLocationPermissionChanged(true, false);

                            } else {
                                //无法解析具体位置名
                                resetRegion();
                                // A name that can't be resolved reverts to the default region, and
                                // the status is recorded as failed (3).
                                locationStatus = 3;
                                mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_publish_rank_failed_tip, mRankRegionName), mModel.isRank(), false);
                                mView.onReceivedHasLocationPermissionChanged(true, true);
                            }
                        } else {
                            //解析失败
                            locationStatus = 3;
                            mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_publish_rank_failed_tip, mRankRegionName), mModel.isRank(), false);
                            mView.onReceivedHasLocationPermissionChanged(true, true);
                        }
                    } else if (regionAndStatus.getStatus() == 3) {
                        locationStatus = 3;
                        //没成功就是失败
                        mView.onReceivedToastNotify(R.string.mood_publish_location_failed);
                        mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_publish_rank_failed_tip, mRankRegionName), mModel.isRank(), false);
                        mView.onReceivedHasLocationPermissionChanged(true, true);
                    }
                } else {
                    // Reached when location permission is missing or the observed value is null;
                    // the permission-changed flag is true only for non-public moods.
                    mView.onReceivedRankSelectStatus(mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_rank_without_location_permission), mModel.isRank(), false);
                    mView.onReceivedHasLocationPermissionChanged(mModel.provideMoodPrivacyType() != 0, false);
                }
            });
        }
    }


    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // FLAG_REQUEST_LOCATION_PERMISSION_PAGE is set when permission was denied and the app
        // settings page was opened. On return, the permission state is re-read once and the flag
        // is cleared so later resumes skip this step.
        if (initRankStatus()) {
            if (hasFlag(FLAG_REQUEST_LOCATION_PERMISSION_PAGE)) {
                mView.onReceivedHasLocationPermissionChanged(hasLocationPermission() || mModel.provideMoodPrivacyType() != 0, false);
                removeFlag(FLAG_REQUEST_LOCATION_PERMISSION_PAGE);
            }
        }
        // Reported on every resume, not only the first.
        branchEvent("enterReleasePage");

    }

    private boolean hasLocationPermission() {
        return PermissionsDispatcher.hasSelfLocationPermissions((FragmentActivity) mView.onProvideViewInstance());
    }

    /**
     * Does nothing when the materials carry no branch root id. Draft publishes get a "_1" suffix,
     * so root "abc" reached from a draft is reported and stored as "abc_1".
     */
    private void branchEvent(String eventName) {
        String rootId = mModel.provideMoodMaterials().getBranchRootId();
        if (TextUtils.isEmpty(rootId)) {
            return;
        }
        String reportRootId = this.branchRootId = hasFlag(FLAG_FROM_DRAFT) ? rootId + "_1" : rootId;
        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), reportRootId, BaseUserConfig.ins().getUserId(), eventName, "play", "", "audio");
    }

    @Override
    protected void onIViewDestroyed() {
        // Release order matters little, but each field is nulled before use, so a repeated destroy
        // call cannot unsubscribe, enqueue or unregister twice.
        if (null != mSubscription) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        MusicInstrumentAccompaniedUploadTask afterDestroyUploadTask = mAfterDestroyUploadTask;
        mAfterDestroyUploadTask = null;
        if (null != afterDestroyUploadTask) {
            // The upload task built in onGenerateMoodSucceed starts only here, once the page is
            // being torn down.
            afterDestroyUploadTask.enqueue();
        }
        LocationManager.ILocationManagerListener locationManagerListener = this.mLocationManagerListener;
        mLocationManagerListener = null;
        if (null != locationManagerListener) {
            LocationManager.ins().unregisterLocationManagerListener(locationManagerListener);
        }
    }

    //------------------------  i m p l e m e n t s I P r e s e n t e r ------------------------//

    @Override
    void handleBackPressed() {
        // Any running generation is cancelled and the model's finish instructions are reset before
        // the page finishes.
        mModel.cancelDuringVideoGenerate();
        mModel.resetPageFinishInstructions();

        mView.onReceivedFinishInstructions();
    }


    /**
     * Opens the privacy dialog, and on selection stores the value and re-evaluates template
     * eligibility without user tips.
     */
    @Override
    public void changePrivacyType() {
        mView.onReceivedShowMoodPublishDialogInstruction(mModel.provideMoodPrivacyType(), value -> {
            mModel.changePrivacyType(value);
            mView.onReceivedPrivacyTypeChanged(MoodConfig.getPrivacyTypeTitle(value));
            isApplyTemplate(false);

            // A non-public choice forces rank off, and initRankStatus then shows the "public only"
            // tip. A public choice rebuilds the rank tip from the current locationStatus and
            // permission.
            if (value != 0) {
                mModel.changeRankStatus(false);
                initRankStatus();
            } else if (initRankStatus()) {
                Context context = mView.onProvideViewInstance();

                if (hasLocationPermission()) {
                    if (this.locationStatus == 1) {
                        mView.onReceivedRankSelectStatus(context.getResources().getString(R.string.mood_publish_rank_locate_tip, mRankRegionName), mModel.isRank(), false);
                    } else {
                        // With a resolved region (status 2), the stored region JSON in
                        // BaseUserConfig is parsed again, so the tip shows the latest code and
                        // name.
                        if (locationStatus == 2) {
                            JSONObject jsonObject = JsonUtils.getJSONObject(BaseUserConfig.ins().getMoodRankRegion());
                            if (jsonObject != null) {
                                MoodRankRegionEntity regionEntity = new MoodRankRegionEntity(jsonObject);
                                mRankRegion = regionEntity.getCode();
                                mRankRegionName = LangManager.instance().findValidText("", regionEntity.getRankName());
                            }
                        }
                        mView.onReceivedRankSelectStatus(context.getResources().getString(R.string.mood_rank_tip_instrument, mRankRegionName), mModel.isRank(), false);
                    }
                    mView.onReceivedHasLocationPermissionChanged(true, false);

                } else {
                    mView.onReceivedRankSelectStatus(context.getResources().getString(R.string.mood_publish_rank_without_location_permission), mModel.isRank(), false);
                    mView.onReceivedHasLocationPermissionChanged(false, false);
                }
            }
        });
    }

    /**
     * Three outcomes: refusing while an upload is running, rejecting a description that fails the
     * character check, or starting or queueing a video generation.
     */
    @Override
    public void publish() {
        if (V2MoodUploadManger.ins().isUpload()) {
            mView.onReceivedToastNotify(R.string.mood_uploading);
            // Any running-generation bit is dropped here, so a later publish starts a fresh
            // generation instead of waiting.
            removeFlag(FLAG_GENERATE_CORE_RUNNING);
            mView.onReceivedDismissMoodGenerateDialog();
        } else if (FormatRulesUtils.checkMoodChar(mModel.provideDescription())) {
            generateUploadDescriptionInfo();

            // A timestamp-named output file identifies this request; the callbacks below compare
            // it by reference with mCoreRunningFile and mWaitingFile.
            File outputFile = mResourcesFileGenerator.generateMoodVideoOutputFile(Long.toString(System.currentTimeMillis()));
            mView.onReceivedShowMoodGenerateDialog(100, R.string.mood_publish_generating, value -> {
                // When the dialog reports true for the running request, its file joins
                // mDeprecatedFiles and the model generation is cancelled. For the waiting request,
                // the wait is simply dropped.
                if (value && (outputFile == mCoreRunningFile)) {
                    mDeprecatedFiles.offer(outputFile);
                    mModel.cancelDuringVideoGenerate();
                } else if (value && (outputFile == mWaitingFile)) {
                    removeFlag(FLAG_WAITING_GENERATE_VIDEO);
                    mWaitingFile = null;
                    mView.onReceivedDismissMoodGenerateDialog();
                }
            });
            // Only one generation runs at a time, so this request waits; onGenerateMoodSucceed or
            // onGenerateMoodFailed starts it after a cancelled run.
            if (hasFlag(FLAG_GENERATE_CORE_RUNNING)) {
                addFlag(FLAG_WAITING_GENERATE_VIDEO);
                mWaitingFile = outputFile;
            } else {
                MoodFacebookLogManager moodFacebookLogManager = MoodFacebookLogManager.currentNullableInstance();
                if (moodFacebookLogManager != null) {
                    MusicInstrumentAccompaniedMaterials mMustSaveMaterials = mModel.provideMoodMaterials();
                    if (mMustSaveMaterials != null)
                        moodFacebookLogManager.logFacebookEventUpload(mView.onProvideViewInstance(), 4, false, hasFlag(FLAG_FROM_DRAFT));
                }
                // The model calls back onGenerateMoodStarted, which sets
                // FLAG_GENERATE_CORE_RUNNING and records the running file.
                mModel.generateMoodVideo(mView.onProvideViewInstance(), mResourcesFileGenerator, 100, outputFile);
            }
        } else {
            mView.onReceivedToastNotify(R.string.mood_publish_description_error);
        }
    }

    private void generateUploadDescriptionInfo() {
        // Index 0 holds the description text and index 1 the topic id string; a non-empty
        // description is trimmed and its line breaks converted before storing.
        String[] descriptionInfo = mView.provideUploadDescriptionInfo();
        String description = descriptionInfo[0];
        if (!TextUtils.isEmpty(description)) {
            description = description.trim();
            description = FormatRulesUtils.replaceBr(description);
        }
        mModel.changeUploadDescription(description);
        mModel.changeUploadBeenTopicIDArray(descriptionInfo[1]);
    }

    @Override
    public void changeSaveToLocal() {
        // Flips the model value and mirrors the new value to the view.
        boolean saveToLocal = !mModel.provideSaveToLocal();
        mModel.changeSaveToLocal(saveToLocal);
        mView.onReceivedSaveToLocalStatusChanged(saveToLocal);
    }

    @Override
    public void changeDescription(String text) {
        // The draft is marked edited only when the model reports that the text actually changed.
        boolean changed = mModel.changeDescription(text);
        if (changed) {
            markMaterialsEdited();
        }
    }

    @Override
    public void openBeenTopicPage(String[] array) {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isDestroyed() || activity.isFinishing())
            return;
        // The same array goes under both extras. The result comes back through the launcher
        // created in initBeenTopicLauncher.
        Intent intent = new Intent(activity, BeenTopicListActivity.class);
        intent.putExtra("topic", array);
        intent.putExtra("topic_array", array);
        mStartBeenTopicActivityLauncher.launch(intent);

    }

    @Override
    public void calculateInputtedLength(int length) {
        mView.onInputtedDescriptionLengthChanged(length);
    }

    @Override
    public void checkBeen(String[] array) {
        // The current region is pushed to the model before publishing, whether or not any topics
        // need checking.
        mModel.changeRankRegion(mRankRegion);
        branchEvent("confirmRelease");

        if (array != null && array.length > 0) {
            FragmentActivity activity = mView.onProvideViewInstance();
            if (activity == null || activity.isDestroyed() || activity.isFinishing())
                return;
            mView.onReceivedDisplayLoadingInstructions();
            // A non-empty result lists topics that failed the check: their names are shown as a
            // toast and publish is not called. An empty or null result goes on to publish.
            mModel.checkBeenTopic(activity, array, new MusicInstrumentAccompaniedPublishContract.IModel.ICheckBeenCallback() {
                @Override
                public void onCheckBeenSuccess(String[] result) {
                    mView.onReceivedDismissLoadingInstructions();
                    if (result != null && result.length > 0) {
                        String arrStr = mView.provideBeenNameArray(result);
                        mView.onReceivedToastNotify(arrStr);
                    } else {
                        publish();
                    }
                }

                @Override
                public void onCheckBeenFail() {
                    // On failure only the loading indicator is dismissed, and publishing does not
                    // happen.
                    mView.onReceivedDismissLoadingInstructions();
                }

            });
        } else {
            publish();
        }
    }

    /**
     * Toggles the guide-song template; nothing happens unless the base template feature is
     * available.
     */
    @Override
    public void onGuideSongSelectClick() {
        if (mModel.isAbleToApplyTemplateBase()) {
            boolean changed = false;
            boolean isAbleToApplyTemplate = mModel.isAbleToApplyTemplate();
            boolean isApplyTemplate = mModel.isApplyTemplate();
            boolean couldSetLimitToday = false;
            // If already applied, it is switched off and the tip cleared. If not applied but
            // today's limit is reached, it is forced off and shown as unavailable. Otherwise the
            // server is asked whether it may apply.
            if (isAbleToApplyTemplate) {
                if (isApplyTemplate) {
                    changed = true;
                    couldSetLimitToday = true;
                    mModel.changeIsApplyTemplate(false);
                    isApplyTemplate = false;
                } else {
                    if (mModel.provideIsApplyTemplateLimitToday()) {
                        changed = true;
                        couldSetLimitToday = false;
                        mModel.changeIsApplyTemplate(false);
                        isAbleToApplyTemplate = false;
                    } else {
                        mModel.requestApplyTemplate(mView.onProvideViewInstance(), new MoodPublishContract.IModel.RequestApplyTemplateListener() {
                            @Override
                            public void onRequestSuccess(boolean isApply) {
                                // Success applies the server's answer and sets today's limit to
                                // its opposite. isApplyTemplate(true) then re-evaluates and shows
                                // user tips; with the limit now set, a refusal stays off.
                                mModel.changeIsApplyTemplate(isApply);
                                mModel.setIsApplyTemplateLimitToday(!isApply);
                                mView.onReceivedGuideSongSelectStatus(isApply, isApply, true);
                                isApplyTemplate(true);
                            }

                            @Override
                            public void onRequestFail(int errorCode, String message) {

                            }
                        });
                    }
                }
            } else {
                changed = true;
                mModel.changeIsApplyTemplate(false);
                isApplyTemplate = false;
            }

            // The asynchronous branch leaves changed false, so the view is updated only from its
            // callback.
            if (changed) {
                mView.onReceivedGuideSongSelectStatus(isAbleToApplyTemplate, isApplyTemplate, true);
                if (couldSetLimitToday) {
                    mView.onReceivedGuideSongTips(null, R.color.main_red);
                }
            }
        }
    }

    @Override
    public void showRankTipsDialog() {
        // Shows the rank explanation dialog for the current activity.
        DialogHint.make(MoodPublishRankTipDialog.Companion.newInstance(mView.onProvideViewInstance())).show();
    }

    @Override
    public void requestLocationPermissions() {
        FragmentActivity act = mView.onProvideViewInstance();
        // Skipped while the activity is closing or before onIViewStarted has created
        // mPermissionNoticeUtils.
        if (!act.isFinishing() && !act.isDestroyed() && mPermissionNoticeUtils != null)
            mPermissionNoticeUtils.showDialogOfLogoLocation(act, PermissionsTypeV2.LOCATION_RANK_PUBLISH, new SimpleIonDialogClickListener() {

                @Override
                public void onPermissionResult(boolean hasPermission, PermissionsTypeV2 permissionsType, long time) {
                    if (hasPermission) {
                        // On grant, the region resets to the default and the status becomes 1
                        // (locating). An asynchronous request then starts on LocationManager, with
                        // which mLocationManagerListener is registered.
                        locationStatus = 1;
                        resetRegion();
                        mView.onReceivedRankLocationStatus(true);
                        mView.onReceivedRankSelectStatus(act.getResources().getString(R.string.mood_publish_rank_locate_tip, MusicInstrumentAccompaniedPublishPresenter.this.mRankRegionName), mModel.isRank(), false);
                        mView.onReceivedHasLocationPermissionChanged(true, false);
                        LocationManager.ins().asyncRequest(act);
                    } else {
                        // On denial the flag makes onIViewResumed refresh permission state. A
                        // response faster than the notice interval, on a page not opened from a
                        // draft, first saves a draft in the background before the settings page
                        // opens.
                        addFlag(FLAG_REQUEST_LOCATION_PERMISSION_PAGE);
                        if (time < PermissionNoticeUtils.Companion.getPermissionIntervalTime() && !hasFlag(FLAG_FROM_DRAFT)) {
                            addFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT);
                            saveDraft();
                        }
                        //直接跳转到权限页
                        CommonUtils.jumpAppDetailSettingIntent(act);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
    }

    /**
     * Marks edits (effective only for draft pages) and saves the draft on a background Task. On
     * success, a save triggered by the permission path on a non-draft page records the draft
     * timestamp with the helper.
     */
    private void saveDraft() {
        MusicInstrumentAccompaniedMaterials materials = mModel.provideMoodMaterials();
        markMaterialsEdited();
        if (null != materials) {
            new Task(1, (task, resultCode, output) -> {
                int rst = new MusicInstrumentAccompaniedSaveDraftTask(new MoodResourcesFileGenerator(), BaseUserConfig.ins().getUserIdInt(), materials).execute();
                if (rst == MoodSaveDraftTask.RESULT_CODE_SUCCEED) {
                    if (!hasFlag(FLAG_FROM_DRAFT) && hasFlag(FLAG_STORAGE_PERMISSION_BY_IN_PROCESS_SAVE_DRAFT)) {
                        HelperUtils.getHelperInstance().setSaveDraftByInProcess(materials.getDraftTimestamp());
                    }
                }
            }).postToBackground();
        }
    }

    @Override
    public void onRankClick() {
        // Flips the rank toggle only when initRankStatus allows ranking, then shows the tip
        // matching locationStatus and permission.
        if (initRankStatus()) {
            FragmentActivity activity = mView.onProvideViewInstance();
            mModel.changeRankStatus(!mModel.isRank());
            mModel.changeRankRegion(mRankRegion);
            if (hasLocationPermission()) {
                if (this.locationStatus == 1) {
                    mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_publish_rank_locate_tip, mRankRegionName), mModel.isRank(), false);
                } else {
                    mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_rank_tip_instrument, mRankRegionName), mModel.isRank(), false);
                }
            } else {
                mView.onReceivedRankSelectStatus(activity.getResources().getString(R.string.mood_publish_rank_without_location_permission), mModel.isRank(), false);
                mView.onReceivedHasLocationPermissionChanged(false, false);
            }

        }

    }

    /**
     * Gate for every rank action, with view side effects. A duration under the 10000 rank
     * threshold, or a non-public privacy, shows a disabled tip and returns false; otherwise it
     * returns true without touching the view.
     */
    private boolean initRankStatus() {
        MusicInstrumentAccompaniedMaterials materials=mModel.provideMoodMaterials();
        if(materials.hasDurationLessRankConfigure(10000)){
            mView.onReceivedRankSelectStatus(mView.onProvideViewInstance().getResources().getString(R.string.mood_instrument_publish_rank_duration_less_tip), false, true);
            mView.onReceivedHasLocationPermissionChanged(true, false);
            return false;
        }
        if (mModel.provideMoodPrivacyType() != 0) {
            mView.onReceivedRankSelectStatus(mView.onProvideViewInstance().getResources().getString(R.string.mood_publish_public_rank_tip), false, true);
            mView.onReceivedHasLocationPermissionChanged(true, false);
            return false;
        }
        return true;
    }


    /**
     * Records the running file; if it is the one that was waiting, the wait is cleared so it isn't
     * started twice.
     */
    @Override
    public void onGenerateMoodStarted(File file) {
        addFlag(FLAG_GENERATE_CORE_RUNNING);
        mCoreRunningFile = file;
        if (file == mWaitingFile) {
            removeFlag(FLAG_WAITING_GENERATE_VIDEO);
            mWaitingFile = null;
        }
        mView.onReceivedShowMoodGenerateDialogCloseButtonInstructions();
    }

    @Override
    public void onGenerateMoodSucceed(MusicInstrumentAccompaniedMaterials materials, File outputFile, File publishCoverFile, File uploadCoverFile) {
        // The running state is cleared first, so a later publish starts immediately instead of
        // waiting.
        branchEvent("makeVideoComplete");

        removeFlag(FLAG_GENERATE_CORE_RUNNING);
        mCoreRunningFile = null;

        boolean isCanceled = false;
        // Null entries are dropped while scanning. A match means the user closed the dialog for
        // this file: it is removed and the result is discarded.
        Iterator<File> iterator = mDeprecatedFiles.iterator();
        while (iterator.hasNext()) {
            File curFile = iterator.next();
            if (null == curFile) {
                iterator.remove();
                continue;
            }

            if (outputFile == curFile) {
                iterator.remove();
                isCanceled = true;
                break;
            }
        }

        // The draft is saved first. The upload task uses the saved materials when saving
        // succeeded, otherwise the original ones, and is held until onIViewDestroyed enqueues it.
        if (!isCanceled) {
            new MusicInstrumentAccompaniedSaveDraftTask(new MoodResourcesFileGenerator(), BaseUserConfig.ins().getUserIdInt(), materials)
                    .enqueue((resultCode, savedMaterials) -> {
                        MusicInstrumentAccompaniedUploadTask uploadTask = new MusicInstrumentAccompaniedUploadTask(BaseUserConfig.ins().getUserIdInt(), (resultCode == MoodSaveDraftTask.RESULT_CODE_SUCCEED) ? savedMaterials : materials, outputFile, publishCoverFile, uploadCoverFile, branchRootId);
                        mAfterDestroyUploadTask = uploadTask;
                        removeFlag(FLAG_GENERATE_CORE_RUNNING);
                        mView.onReceivedDismissMoodGenerateDialog();
                        Bundle bundle = new Bundle();
                        bundle.putInt("mood_publish", 1);
                        // The bundle asks the home screen to show the publish result; the page
                        // then opens the main activity and closes.
                        HomeRedirection.updateHomeIntent(bundle, 30003);
                        mView.onReceivedOpenActivityInstructions(PelnoRenActivity.class, bundle, true);

                    });
        } else {
            // The output was discarded, so the waiting request, if any, starts now. Example: A is
            // closed while running, B waits, A finishes; A is found in the queue and B's
            // generation begins.
            if (hasFlag(FLAG_WAITING_GENERATE_VIDEO) && mWaitingFile != null)
                mModel.generateMoodVideo(mView.onProvideViewInstance(), mResourcesFileGenerator, 100, mWaitingFile);
        }
    }

    @Override
    public void onGenerateMoodFailed(int code, File file) {
        // Same cancel check as on success. A failure of a cancelled file shows no error and lets
        // the waiting request proceed.
        removeFlag(FLAG_GENERATE_CORE_RUNNING);
        mCoreRunningFile = null;

        boolean isCanceled = false;
        Iterator<File> iterator = mDeprecatedFiles.iterator();
        while (iterator.hasNext()) {
            File curFile = iterator.next();
            if (null == curFile) {
                iterator.remove();
                continue;
            }

            if (file == curFile) {
                iterator.remove();
                isCanceled = true;
                break;
            }
        }

        if (!isCanceled) {
            mView.onReceivedDismissMoodGenerateDialog();
            mView.onReceivedToastNotify(R.string.mood_publish_generate_failed);
        } else {
            if (hasFlag(FLAG_WAITING_GENERATE_VIDEO) && mWaitingFile != null)
                mModel.generateMoodVideo(mView.onProvideViewInstance(), mResourcesFileGenerator, 100, mWaitingFile);
        }
    }

    @Override
    public void onGenerateMoodCanceled(File file) {
        // Only the dialog is closed; flags and queues are handled in the succeed and failed
        // callbacks.
        mView.onReceivedDismissMoodGenerateDialog();
    }

    @Override
    public void onGenerateMoodProgressUpdate(int value) {
        mView.onReceivedMoodGenerateDialogProgressUpdate(value);
    }

    //--------------------------------- p r i v a t e  m e t h o d s ----------------------//
    private void addFlag(int flag) {
        // Sets the bits of flag; for example, 0x04 added to 0x10 gives 0x14.
        mFlags = mFlags | flag;
    }

    private void removeFlag(int flag) {
        // Clears only the given bits; for example, removing 0x04 from 0x14 leaves 0x10.
        mFlags = mFlags & (~flag);
    }

    private boolean hasFlag(int flag) {
        // True if any bit of flag is set; every caller passes a single bit.
        return (mFlags & flag) != 0;
    }


    /**
     * Shared by publish, which creates output files, and by the generation calls that process
     * them.
     */
    private final MusicInstrumentResourceFileGenerator mResourcesFileGenerator = new MusicInstrumentResourceFileGenerator();

    /**
     * Output files whose generation the user cancelled, matched by reference in
     * onGenerateMoodSucceed and onGenerateMoodFailed.
     */
    private final LinkedBlockingQueue<File> mDeprecatedFiles = new LinkedBlockingQueue<>();

    /**
     * A null info or state 0 clears the stored rank region. Otherwise the location is reported
     * once per listener instance, and again whenever the info says it needs stopping.
     */
    private LocationManager.ILocationManagerListener mLocationManagerListener = new LocationManager.ILocationManagerListener() {
        boolean hasUpload = false;

        @Override
        public void onReceive(LocationDataInfo info) {
            if (info == null || info.getState() == 0) {
                BaseUserConfig.ins().setMoodRankRegion(false, "");
            } else {
                if (!hasUpload || info.isNeedStop()) {
                    hasUpload = true;
                    UserInformationData model = new UserInformationData(mView.onProvideViewInstance());
                    model.asyncSilentReportLocation(info);
                }
            }
        }
    };

    private void markMaterialsEdited() {
        // Only pages opened from a draft report edits, and only once: the result intent tells the
        // caller that the materials changed.
        if (hasFlag(FLAG_MARKED_MATERIALS_EDITED) || !hasFlag(FLAG_FROM_DRAFT))
            return;
        Intent intent = new Intent();
        intent.putExtra("publish_page_edit_materials", 1);
        mView.onReceivedConfigureResultInstructions(1, intent);
        addFlag(FLAG_MARKED_MATERIALS_EDITED);
    }

    /**
     * Set after a successful generation and draft save, then enqueued and cleared in
     * onIViewDestroyed.
     */
    private MusicInstrumentAccompaniedUploadTask mAfterDestroyUploadTask;

    /**
     * Created in onIViewStarted and used by openBeenTopicPage.
     */
    private ActivityResultLauncher<Intent> mStartBeenTopicActivityLauncher = null;

    private void initBeenTopicLauncher() {
        FragmentActivity activity = mView.onProvideViewInstance();
        // When the activity is closing, registration is skipped and the field stays null, so the
        // next onIViewStarted tries again.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        mStartBeenTopicActivityLauncher = activity.registerForActivityResult(new ActivityResultContract<Intent, MoodHomeTopicsListEntity>() {
            @Override
            public Intent createIntent(Context context, Intent input) {
                return input;
            }

            @Override
            public MoodHomeTopicsListEntity parseResult(int resultCode, Intent intent) {
                // A topic parcel comes back only with RESULT_OK and a "topic" extra; any other
                // outcome yields null, which is still passed to the view.
                if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("topic")) {
                    return intent.getParcelableExtra("topic");
                }

                return null;
            }

        }, result -> {
            mView.onReceivedTopicEntity(result);
        });

    }


    private void initApplyTemplate() {
        MusicInstrumentAccompaniedMaterials materials = mModel.provideMoodMaterials();
        // Whether materials exist decides both the base template availability in the model and
        // whether the guide-song row is shown.
        boolean b = materials != null ? true : false;
        mModel.initApplyTemplate(b);
        mView.onReceivedGuideSongVisible(b);
        isApplyTemplate(false);
    }

    /**
     * Derives template eligibility. The mood must be public, use tone id 1, end with a pitch
     * record whose offset value is 0 (or have no pitch records), and have voice volume above 0.
     * For example, a last pitch value of 2 fails and forces the template off.
     */
    private void isApplyTemplate(boolean isUser) {
        MusicInstrumentAccompaniedMaterials materials = mModel.provideMoodMaterials();
        boolean isPublic = mModel.provideMoodPrivacyType() == 0;
        boolean isOk = false;
        if (materials != null) {
            boolean isToneOk = false;
            boolean isPitchInitialPosition = false;
            boolean isAccompanyOk = false;
            //检查是否是原调
            isToneOk = materials.getToneId() == 1;
            //检查是否已经回到了初始位置
            ArrayList<PitchRecordEntity> pitchRecordEntities = materials.pitchSwitchRecord;
            // A null last record counts as not at the initial pitch.
            if (!CollectionUtils.isEmpty(pitchRecordEntities)) {
                PitchRecordEntity pitchRecordEntity = pitchRecordEntities.get(pitchRecordEntities.size() - 1);
                isPitchInitialPosition = (pitchRecordEntity == null) ? false : 0 == pitchRecordEntity.pitchValueWithOffset;
            } else {
                isPitchInitialPosition = true;
            }

            //检查伴奏音量是否不为0
            isAccompanyOk = materials.getVoiceVolume() > 0;

            // Without materials isOk stays false, so the template is disabled.
            isOk = isPublic && isToneOk && isPitchInitialPosition && isAccompanyOk;
        }

        mModel.changeIsAbleToApplyTemplate(isOk);

        boolean isAbleToApplyTemplateBase = mModel.isAbleToApplyTemplateBase();
        boolean isLimitToday = mModel.provideIsApplyTemplateLimitToday();
        // Only a user-triggered check may switch the template on, and only while today's limit
        // isn't reached; an ineligible state always switches it off.
        if (isAbleToApplyTemplateBase && isOk) {
            if (isUser) {
                if (!isLimitToday) {
                    mModel.changeIsApplyTemplate(true);
                }
            }
        } else {
            mModel.changeIsApplyTemplate(false);
        }
        if (isAbleToApplyTemplateBase) {
            if (!isPublic && mModel.isApplyTemplate()) {
                mModel.changeIsApplyTemplate(false);
            }

            // User-triggered checks show the limit or music tip. Automatic checks clear the tip,
            // and an ineligible state shows the no-condition tip.
            mView.onReceivedGuideSongSelectStatus(isOk, mModel.isApplyTemplate(), false);
            if (isOk) {
                if (isUser) {
                    if (isLimitToday) {
                        mView.onReceivedGuideSongTips(mView.onProvideViewInstance().getString(R.string.mood_publish_allow_guide_song_limit), R.color.yc_70b);
                    } else {
                        mView.onReceivedGuideSongTips(mView.onProvideViewInstance().getString(R.string.mood_publish_allow_guide_song_music_tip), R.color.main_red);
                    }
                } else {
                    mView.onReceivedGuideSongTips(null, R.color.main_red);
                }
            } else {
                mView.onReceivedGuideSongTips(mView.onProvideViewInstance().getString(R.string.mood_publish_allow_guide_song_no_condition), R.color.yc_70b);
            }

        }

    }

}
