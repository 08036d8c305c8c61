package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.feedback.AccompanimentQualityEvaluationDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.element.CameraReplaceElementBuilder;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDownLoadingHandler;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;
import com.pelnoren.glimage.callback.GLImageCallback;
import com.pelnoren.glimage.impl.blur.GaussianBlurImage;
import com.pelnoren.party.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {

    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;
    private MoodDownLoadingHandler loadingHandler;

    /**
     * The handler is created only once. Message 1 carries progress as a Float, 2 carries a Bundle
     * with the face-track flag and zip path, and 3 signals failure. Objects of any other type are
     * ignored.
     */
    private void createLoadingHandler() {
        if (loadingHandler == null) {
            loadingHandler = new MoodDownLoadingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Object obj = msg.obj;
                    switch (msg.what) {
                        case 1:
                            if (obj instanceof Float) {
                                Float process = (Float) obj;
                                addDialogProgress(process);
                            }
                            break;
                        case 2:
                            if (obj instanceof Bundle) {
                                Bundle bundle = (Bundle) obj;
                                boolean tryUsingFaceTrack = bundle.getBoolean("key_1");
                                String localZipPath = bundle.getString("key_2");
                                // An empty path counts as a failure even though the message
                                // reported success.
                                if (!TextUtils.isEmpty(localZipPath)) {
                                    // After success, the handler is cleared, which drops any
                                    // queued progress messages. The download callback is also
                                    // nulled, so the next check builds fresh ones.
                                    dismissLoadingDialog(true);
                                    requestCameraPermission(tryUsingFaceTrack, new File(localZipPath));
                                    clearLoadingHandler();
                                    downloadCallBack = null;
                                } else {
                                    showLoadingFail();
                                }
                            }
                            break;
                        case 3:
                            showLoadingFail();
                            break;
                    }
                }
            };
        }
    }

    private void clearLoadingHandler() {
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler = null;
        }
    }

    private void showDiskFullHint(boolean tryUsingFaceTrack) {
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (activity != null && !activity.isFinishing()) {
            DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity, activity.getString(R.string.mv_disk_size_full_hint), R.string.singer_duel_download_resource_no_storage_space_clear, () -> {
                Intent intent = new Intent(activity, CacheClearActivity.class);
                intent.putExtra("is", "1");
                intent.putExtra("key_1", tryUsingFaceTrack);
                // Prefers the result launcher when one is set. Otherwise the cache screen is
                // opened through the view.
                if (mcleanCacheActivityLauncher != null){
                    mcleanCacheActivityLauncher.launch(intent);
                }else {
                    mView.onReceivedOpenActivityInstructions(intent, false);
                }
            }, R.string.cancel, () -> {
                // Cancelling drops the launcher before finishing, so it is not used again.
                mcleanCacheActivityLauncher = null;
                mView.onReceivedFinishInstructions();
            });
        }
    }

    private void checkMvConfig(boolean tryUsingFaceTrack) {
        AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback callback = new AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback() {
            @Override
            public void onCheckStart(float process) {
                createLoadingDialog(tryUsingFaceTrack);
                createLoadingHandler();
                setDialogProgress(process);
            }

            @Override
            public void onDiskSizeFullHint() {
                showDiskFullHint(tryUsingFaceTrack);
            }

            @Override
            public void onCheckSucceed(MvConfigResDataEntity resDataEntity) {
                dismissLoadingDialog(true);
                requestCameraPermission(tryUsingFaceTrack, resDataEntity.getLocalFile());
            }

            @Override
            public void onCheckFailed() {
                // The dialog is created before showing the failure, so a failure arriving before
                // onCheckStart still has a dialog to show it in.
                createLoadingDialog(tryUsingFaceTrack);
                showLoadingFail();
            }
        };
        // The download callback is created once and reused across checks until a successful
        // download clears it.
        if (downloadCallBack == null) {
            downloadCallBack = new MoodMvDownManager.OnDownloadCallBack() {
                @Override
                public void onSuccess(File file) {
                    // Success recreates the handler if it was cleared. Progress and failure events
                    // are dropped while no handler exists.
                    if (loadingHandler == null) {
                        createLoadingHandler();
                    }
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingSucceedMsg(tryUsingFaceTrack, file.getAbsolutePath());
                    }
                }

                @Override
                public void onProgress(float process) {
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingProgressMsg(process);
                    }
                }

                @Override
                public void onFail() {
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingFailMsg();
                    }
                }
            };
        }
        mModel.checkMvRes(mView.onProvideViewInstance(), mMoodResourcesFileGenerator.generateMoodVoiceConfigResourceFile(), callback, downloadCallBack);
    }

    private void requestCameraPermission(boolean tryUsingFaceTrack, File resourceFile) {
        requestCameraPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(int requestCode, String permission, int grantResult) {
                // Only a result of 1 starts the video module. Any other result finishes the view.
                if (grantResult == 1) {
                    mView.onReceivedDisplayLoadingInstructions();
                    // This timestamp identifies the video module instance and is reported back on
                    // failures. Pause and close reset it to 0.
                    currentVideoInitialTimestamp = System.currentTimeMillis();
                    FragmentActivity activity = mView.onProvideViewInstance();
                    // Width and height are the destination area's fractions of a 1120x900 frame,
                    // rounded to the nearest pixel by adding 0.5 before truncating. For example, a
                    // width fraction of 0.5 gives 560.
                    mModel.initVideoRecordModule(activity, currentVideoInitialTimestamp, (int) (MoodConfig.MV_CHORUS_DESTINATION_AREA.width() * 1120.0F + 0.5F), (int) (MoodConfig.MV_CHORUS_DESTINATION_AREA.height() * 900.0F + 0.5F), 1120, 900, hasFlag(65536), tryUsingFaceTrack, resourceFile);
                } else {
                    mView.onReceivedFinishInstructions();
                }
            }
        });
    }

    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;
    private final AbsChorusMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber;
    private long mRecordedDuration;
    private MoodRecordVideoConsole recordVideoConsole;
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    private Subscription mFilterChangedSubscription;
    private Subscription mFaceBeautySwitchSubscription;
    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber;
    private Subscription mPreassemblingEffectChangedSubscription;
    private boolean isShowAccompanimentQualityEvaluationDialog;
    private long currentVideoInitialTimestamp;
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher;


    private void pauseVideoRecord() {
        // Current beauty values are copied into the cache before the console reference is dropped,
        // so they can be restored when recording reopens.
        if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
            MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = effectModule.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
            mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
        }
        recordVideoConsole = null;

        // The field is nulled before unsubscribing, so a re-entrant call finds nothing and cannot
        // unsubscribe twice.
        Subscription subscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        mModel.releaseVideoRecordModule();

        // Pause clears only bit 16384, while close also clears 32768.
        removeFlag(16384);

        currentVideoInitialTimestamp = 0;
    }

    private void closeVideoRecord() {
        // In any of these flag states, close does nothing. This includes not saving beauty
        // parameters and not releasing the module.
        if (hasFlag(8) || hasFlag(16) || hasFlag(32)) {
            return;
        }

        if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
            MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = effectModule.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
            mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
        }
        recordVideoConsole = null;

        Subscription subscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        mModel.releaseVideoRecordModule();

        // 49152 is 16384 + 32768, so both bits are cleared in one call.
        removeFlag(49152);

        currentVideoInitialTimestamp = 0;
    }

    private void pauseCamera() {

    }

    private void resumeCamera() {

    }

    private void subscribePreassemblingEffect() {
        // Any previous subscription is dropped first, so repeated calls never leave two
        // subscribers attached.
        unsubscribePreassemblingEffect();
        if (recordVideoConsole != null) {
            mPreassemblingEffectChangedSubscription = recordVideoConsole.effect().subscribePreasssemblingEffectChanged(mPreassemblingEffectChangedSubscriber);
        }
    }

    private void unsubscribePreassemblingEffect() {
        Subscription subscription = mPreassemblingEffectChangedSubscription;
        mPreassemblingEffectChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private BeatFeedbackParameter getBeatFeedbackParameter() {
        ChorusMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
        if (accompanyInformationParams == null) {
            // Returns null when no accompany params exist. If accompany is null, the parameter
            // carries only source and feed id.
            return null;
        }
        BeatFeedbackParameter beatFeedbackParameter = new BeatFeedbackParameter();
        beatFeedbackParameter.setSource("feedRecord");
        beatFeedbackParameter.setFeedId(accompanyInformationParams.parentFeedId);
        AccompanyInfo accompanyInfo = accompanyInformationParams.accompany;
        if (accompanyInfo != null) {
            beatFeedbackParameter.setBeatId(String.valueOf(accompanyInfo.getBeatId()));
            AccompanyUtils.AccompanyAudioType accompanyAudioType = accompanyInformationParams.chorus.getBeatAudioBit();//音质type
            if (accompanyAudioType != null) {
                beatFeedbackParameter.setAudioBit(accompanyAudioType.getType());
            } else {
                // A missing audio type falls back to Old.
                beatFeedbackParameter.setAudioBit(AccompanyUtils.AccompanyAudioType.Old.getType());
            }
            HeadsetStatusBroadcastReceiver headReceiver = getHeadsetStatusBroadcastReceiver();
            // 0 means no headset, 1 wired, and 2 Bluetooth. A wired headset takes precedence, so
            // Bluetooth is queried only when none is wired.
            int headsetStatus = 0;
            boolean usingWiredHeadset = headReceiver.isWiredHeadsetUsing();
            if (usingWiredHeadset) {
                headsetStatus = 1;
            } else {
                boolean usingBluetoothHeadset = headReceiver.isBluetoothHeadsetUsing();
                if (usingBluetoothHeadset) {
                    headsetStatus = 2;
                }
            }
            beatFeedbackParameter.setHeadsetStatus(headsetStatus);
            beatFeedbackParameter.setDuration(mRecordedDuration);
        }
        return beatFeedbackParameter;
    }

    private void checkQualityEvaluationCondition(Activity activity) {
        // Evaluation requires flag 8388608 to be set and flag 16384 to be clear.
        final boolean needEvaluation = hasFlag(8388608) && !hasFlag(16384);
        ChorusMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
        if (!isShowAccompanimentQualityEvaluationDialog &&activity != null && needEvaluation && accompanyInformationParams != null && accompanyInformationParams.accompany != null && accompanyInformationParams.accompany.isShowToast()) {
            // The guard is set before showing, so the dialog appears at most once per presenter.
            isShowAccompanimentQualityEvaluationDialog = true;
            BeatFeedbackParameter parameter = getBeatFeedbackParameter();
            AccompanimentQualityEvaluationDialogFragment.make((FragmentActivity) activity, parameter).show();
        }
    }

    private void innerOpenCamera(MoodRecordVideoConsole mVideoConsole) {
        mVideoConsole.camera().openCamera();
    }

    private void innerCloseCamera(final MoodRecordVideoConsole mVideoConsole) {
        // Runs on a background task because loadImageSync blocks. Results reach the engine
        // subscriber only through onPostToUi.
        final Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int id, Object[] args) {
                String lastUrl = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                // The avatar is loaded without memory or disk caching.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
                Bitmap originAvatarBitmap = ImageLoader.ins().loadImageSync(lastUrl, options);
                if (originAvatarBitmap == null || originAvatarBitmap.isRecycled()) {
                    // Falls back to the bundled default head drawable when the portrait cannot be
                    // loaded or is already recycled.
                    originAvatarBitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.snap_head)));
                }
                final FragmentActivity activity = mView.onProvideViewInstance();
                if (activity != null && !activity.isFinishing() && originAvatarBitmap != null && !originAvatarBitmap.isRecycled()) {
                    try {
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View mPlatterView = inflater.inflate(R.layout.part_chorus_platter, null, false);
                        ImageView mIvAvatar = (ImageView) mPlatterView.findViewById(R.id.chorusPlatter_iv_avatar);

                        // The platter is rendered as an exact 409x409 square, independent of any
                        // parent.
                        int soltWidth = View.MeasureSpec.makeMeasureSpec(409, View.MeasureSpec.EXACTLY);
                        mPlatterView.measure(soltWidth, soltWidth);
                        mPlatterView.layout(0, 0, mPlatterView.getMeasuredWidth(), mPlatterView.getMeasuredHeight());
                        // The corner radius is half the image view's height, so the view must be
                        // measured and laid out first. Before layout, getHeight() returns 0.
                        mIvAvatar.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(originAvatarBitmap, (int) (mIvAvatar.getHeight() / 2.0f + 0.5f), 0));

                        // Uses the laid-out size, so this must stay after the layout call above.
                        final Bitmap platterBitmap = Bitmap.createBitmap(mPlatterView.getWidth(), mPlatterView.getHeight(), Bitmap.Config.ARGB_8888);
                        mPlatterView.draw(new Canvas(platterBitmap));
                        // The avatar is already drawn into platterBitmap, so the view no longer
                        // needs to hold the bitmap.
                        mIvAvatar.setImageDrawable(null);

                        float destinationWidth = MoodConfig.MV_CHORUS_DESTINATION_AREA.width() * 1120.0F;
                        float destinationHeight = MoodConfig.MV_CHORUS_DESTINATION_AREA.height() * 900.0F;
                        // Diagonal of the destination area in pixels. For example, a 600x800 area
                        // gives 1000.
                        float destinationCornerLength = (float) Math.sqrt(Math.pow(destinationWidth, 2) + Math.pow(destinationHeight, 2));
                        // The avatar is scaled so its width reaches at least the larger of that
                        // diagonal and 1120. For example, with a 1000 diagonal and a
                        // 200-pixel-wide avatar, max(1000, 1120) / 200 = 5.6.
                        float scale = Math.max(destinationCornerLength, 1120.0F) / originAvatarBitmap.getWidth();

                        final GaussianBlurImage blurImage = new GaussianBlurImage(90, 50, 1.0f);
                        blurImage.process(originAvatarBitmap, false, new GLImageCallback() {
                            @Override
                            public void onProcessed(final Bitmap bitmap) {
                                Activity currentActivity = mView.onProvideViewInstance();
                                if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                                    List<CameraReplaceElementBuilder> builderList = new LinkedList<>();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        CameraReplaceElementBuilder avatarBuilder = new CameraReplaceElementBuilder(bitmap);
                                        builderList.add(avatarBuilder.scale(scale, scale).rotate(0, 0.036F));
                                    }
                                    if (platterBitmap != null && !platterBitmap.isRecycled()) {
                                        CameraReplaceElementBuilder platterBuilder = new CameraReplaceElementBuilder(platterBitmap);
                                        builderList.add(platterBuilder);
                                    }
                                    // If both bitmaps are missing, an empty array is passed to
                                    // closeCamera. toArray is skipped only in that case.
                                    CameraReplaceElementBuilder[] builderArray = new CameraReplaceElementBuilder[builderList.size()];
                                    if (builderArray.length > 0) {
                                        builderList.toArray(builderArray);
                                    }
                                    mVideoConsole.camera().closeCamera(builderArray);
                                } else {
                                    // The activity is gone and nothing else will take these
                                    // bitmaps, so they are recycled here.
                                    recycleBitmap(bitmap);
                                    recycleBitmap(platterBitmap);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while building the platter is reported as a video source
                        // failure on the UI thread. It is tagged with the current initial
                        // timestamp.
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mRecordEngineSubscriber.onVideoRecordEngineOpenVideoSourceFailed(currentVideoInitialTimestamp);
                            }
                        });
                    }
                } else {
                    mView.onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            mRecordEngineSubscriber.onVideoRecordEngineOpenVideoSourceFailed(currentVideoInitialTimestamp);
                        }
                    });
                }
            }
        });
        task.postToBackground();
    }

    @Override
    protected boolean doAccompanyLibraryCheck() {
        // The accompany library check always passes for chorus recording.
        return true;
    }

    private void syncCharacterToModuleAndView(ChorusCharacterModule module, int personRole, int position, boolean leftOwnVoiceEnabled) {
        // Position 0 maps to destination sing, 2 to chorus, and any other value to source sing.
        // For positions other than 2, leftOwnVoiceEnabled swaps the lyric view index between 0 and
        // 1.
        switch (position) {
            case 0:
                module.changeDestinationSing(personRole, true);
                if (leftOwnVoiceEnabled) {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 0);
                } else {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 1);
                }
                break;
            case 2:
                module.changeChorusSing(personRole, true);
                mView.onReceivedSyncCharacterToSingLyricView(personRole, 2);
                break;
            default:
                module.changeSourceSing(personRole, true);
                if (leftOwnVoiceEnabled) {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 1);
                } else {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 0);
                }
                break;
        }
    }
}
